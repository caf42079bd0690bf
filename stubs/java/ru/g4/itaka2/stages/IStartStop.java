/*
 * Заменитель (stand-in): стадия запуска/остановки модуля микросервера G4 (itaka2).
 */
package ru.g4.itaka2.stages;

public interface IStartStop {
	public void start();

	public void stop();
}
