/*
 * Заменитель (stand-in): физический канал связи phch2.
 */
package ru.g4.phch2;

import java.io.IOException;

public interface IPhysicalChannel {
	public void open() throws IOException;
}
