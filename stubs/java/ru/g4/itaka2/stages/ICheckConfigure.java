/*
 * Заменитель (stand-in): стадия проверки конфигурации модуля микросервера G4 (itaka2).
 */
package ru.g4.itaka2.stages;

public interface ICheckConfigure {
	public void checkConfiguration();
}
