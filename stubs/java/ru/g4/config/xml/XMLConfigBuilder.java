/*
 * Заменитель (stand-in): построитель объектов из XML-конфига (ru.g4.config); хранит классы описателей.
 */
package ru.g4.config.xml;

import java.util.ArrayList;
import java.util.List;

public class XMLConfigBuilder {
	private List<Class<?>> descriptors = new ArrayList<Class<?>>();

	protected void addDescriptor(Class<?> descriptor) {
		descriptors.add(descriptor);
	}
}
