/*
 * Заменитель (stand-in): объект, проверяющий свои ограничения (ru.g4.config).
 */
package ru.g4.config.interfaces;

public interface IConstrainCheckable {
	public void checkConstrains() throws Throwable;
}
