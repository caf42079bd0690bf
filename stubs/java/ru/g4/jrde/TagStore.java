/*
 * Заменитель (stand-in): хранилище тегов jrde в памяти. Описания тегов читает из файла базы тегов
 * (строка: ИМЯ ТИП [ДОСТАВКА], тип Float/Long/String/Boolean), хранит последние значения,
 * печатает каждый записанный тег и передает слушателям значения, заданные оператором.
 */
package ru.g4.jrde;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.g4.jrde.tag.BooleanTag;
import ru.g4.jrde.tag.FloatTag;
import ru.g4.jrde.tag.LongTag;
import ru.g4.jrde.tag.StringTag;
import ru.g4.jrde.tag.Tag;
import ru.g4.util.ITagQueueStateListener;

public class TagStore implements ITagStoreLocal.Config, ITagStoreLocal.ReadTags, ITagStoreLocal.WriteTags {

	private final Map<String, TagContainer> tags = new LinkedHashMap<String, TagContainer>();
	private final Map<String, TagDescription> descriptions = new LinkedHashMap<String, TagDescription>();
	private final List<ITagValueListener> listeners = new CopyOnWriteArrayList<ITagValueListener>();

	public TagStore(File tagList) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(tagList), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] parts = line.split("\\s+");
				TagDeliveryType delivery = parts.length > 2 ? TagDeliveryType.valueOf(parts[2]) : TagDeliveryType.IN;
				TagDescription desc = new TagDescription(parts[0], tagClass(parts[1]), delivery);
				descriptions.put(desc.name, desc);
				tags.put(desc.name, new TagContainer(desc));
			}
		} finally {
			reader.close();
		}
	}

	private static Class<? extends Tag> tagClass(String type) {
		if ("Float".equals(type)) return FloatTag.class;
		if ("Long".equals(type)) return LongTag.class;
		if ("String".equals(type)) return StringTag.class;
		if ("Boolean".equals(type)) return BooleanTag.class;
		throw new IllegalArgumentException("Неизвестный тип тега " + type);
	}

	public void writeTag(Tag tag, String parent) {
		TagContainer container = tags.get(tag.getName());
		if (container == null) {
			System.out.println("TAG? [" + parent + "] тег не описан в базе тегов: " + tag);
			return;
		}
		container.lastValue = tag;
		System.out.println("TAG [" + parent + "] " + tag);
	}

	/**
	 * Оператор задает значение тега: значение передается слушателям хранилища.
	 */
	public Tag setTagByOperator(String name, String value) {
		TagDescription desc = descriptions.get(name);
		if (desc == null) {
			throw new IllegalArgumentException("Тег " + name + " не описан в базе тегов");
		}
		Tag tag;
		if (desc.tagClass == FloatTag.class) {
			FloatTag t = new FloatTag();
			t.setValue(Double.valueOf(value));
			tag = t;
		} else if (desc.tagClass == LongTag.class) {
			LongTag t = new LongTag();
			t.setValue(Long.valueOf(value));
			tag = t;
		} else if (desc.tagClass == BooleanTag.class) {
			BooleanTag t = new BooleanTag();
			t.setValue(Boolean.valueOf(value));
			tag = t;
		} else {
			StringTag t = new StringTag();
			t.setValue(value);
			tag = t;
		}
		tag.setName(name);
		tag.setQuality(192);
		tag.setTimeStamp(System.currentTimeMillis());
		for (ITagValueListener listener : listeners) {
			listener.onNewTagValue(tag);
		}
		return tag;
	}

	public Map<String, TagDescription> getConfigTagList() {
		return descriptions;
	}

	public TagDescription getTagDescription(String name) {
		return descriptions.get(name);
	}

	public int size() {
		return tags.size();
	}

	public Iterator<TagContainer> iterator() {
		return tags.values().iterator();
	}

	public void addLocalTagsListener(ITagValueListener listener) throws NullPointerException {
		addTagListener(listener);
	}

	public void addTagListener(ITagValueListener listener) throws NullPointerException {
		if (listener == null) {
			throw new NullPointerException();
		}
		listeners.add(listener);
	}

	public void removeTagListener(ITagValueListener listener) throws NullPointerException {
		listeners.remove(listener);
	}

	public Tag getLastTagValue(String name) {
		TagContainer container = tags.get(name);
		return container == null ? null : container.lastValue;
	}

	public Tag readTagValue(String name) {
		return getLastTagValue(name);
	}

	public IInternalTagBuffer registerInternalTagBuffer(String moduleName) {
		return new IInternalTagBuffer() {
		};
	}

	public void addTagDeliveryListener(ITagDeliveryListener listener) throws NullPointerException {
	}

	public void removeTagDeliveryListener(ITagDeliveryListener listener) {
	}

	public void addTagQueueStateListener(ITagQueueStateListener listener) {
	}

	public void removeTagQueueStateListener(ITagQueueStateListener listener) {
	}
}
