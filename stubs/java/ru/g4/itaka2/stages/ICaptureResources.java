/*
 * Заменитель (stand-in): стадия захвата ресурсов модуля микросервера G4 (itaka2).
 */
package ru.g4.itaka2.stages;

public interface ICaptureResources {
	public void capture();

	public void giveBack();
}
