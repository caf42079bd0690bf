/*
 * Заменитель (stand-in): локальный интерфейс хранилища тегов jrde.
 */
package ru.g4.jrde;

import java.util.Map;

import ru.g4.jrde.tag.Tag;
import ru.g4.util.ITagQueueStateListener;

public interface ITagStoreLocal {

	public interface Config extends Iterable<TagContainer> {
		public Map<String, TagDescription> getConfigTagList();

		public TagDescription getTagDescription(String name);

		public int size();
	}

	public interface ReadTags {
		public void addLocalTagsListener(ITagValueListener listener) throws NullPointerException;

		public void addTagListener(ITagValueListener listener) throws NullPointerException;

		public void removeTagListener(ITagValueListener listener) throws NullPointerException;

		public Tag getLastTagValue(String name);

		public Tag readTagValue(String name);

		public IInternalTagBuffer registerInternalTagBuffer(String moduleName);
	}

	public interface WriteTags {
		public void writeTag(Tag tag, String parent);

		public void addTagDeliveryListener(ITagDeliveryListener listener) throws NullPointerException;

		public void removeTagDeliveryListener(ITagDeliveryListener listener);

		public void addTagQueueStateListener(ITagQueueStateListener listener);

		public void removeTagQueueStateListener(ITagQueueStateListener listener);
	}
}
