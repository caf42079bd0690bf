/*
 * Заменитель (stand-in): тег хранилища jrde: имя, значение, качество, время и свойства.
 */
package ru.g4.jrde.tag;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Tag<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private T value;
	private int quality;
	private long timeStamp;
	private Map<String, Object> properties = new HashMap<String, Object>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{" + name + " = " + value + ", quality=" + quality + ", time="
				+ timeStamp + (properties.isEmpty() ? "" : ", " + properties) + "}";
	}
}
