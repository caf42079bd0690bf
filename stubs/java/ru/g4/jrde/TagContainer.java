/*
 * Заменитель (stand-in): запись базы тегов jrde: описание тега и его последнее значение.
 */
package ru.g4.jrde;

import ru.g4.jrde.tag.Tag;

public class TagContainer {
	public final TagDescription description;
	public volatile Tag lastValue;

	public TagContainer(TagDescription description) {
		this.description = description;
	}
}
