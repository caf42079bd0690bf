/*
 * Заменитель (stand-in): слушатель новых значений тегов хранилища jrde.
 */
package ru.g4.jrde;

import ru.g4.jrde.tag.Tag;

public interface ITagValueListener {
	public void onNewTagValue(Tag tag);
}
