/*
 * Заменитель (stand-in): ошибка модуля микросервера G4 (itaka2).
 */
package ru.g4.itaka2;

public class EItakaError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public EItakaError(String message) {
		super(message);
	}

	public EItakaError(String message, Throwable cause) {
		super(message, cause);
	}
}
