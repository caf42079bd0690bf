/*
 * Заменитель (stand-in): описание тега из базы тегов jrde.
 */
package ru.g4.jrde;

import java.io.Serializable;

import ru.g4.jrde.tag.Tag;

public class TagDescription implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public Class<? extends Tag> tagClass;
	public TagDeliveryType deliveryType;

	public TagDescription(String name, Class<? extends Tag> tagClass, TagDeliveryType deliveryType) {
		this.name = name;
		this.tagClass = tagClass;
		this.deliveryType = deliveryType;
	}
}
