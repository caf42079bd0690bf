/*
 * Заменитель (stand-in): параметры физического канала phch2; равные параметры - один канал.
 */
package ru.g4.phch2.factory;

import ru.g4.config.interfaces.IConstrainCheckable;

public abstract class ChannelParameters implements IConstrainCheckable {

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass() && obj.toString().equals(toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
}
