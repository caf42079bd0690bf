/*
 * Заменитель (stand-in): канал phch2 занят другим пользователем.
 */
package ru.g4.phch2.factory;

public class EChannelAccessException extends Exception {
	private static final long serialVersionUID = 1L;

	public EChannelAccessException(String message) {
		super(message);
	}
}
