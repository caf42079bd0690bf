/*
 * Заменитель (stand-in): неверный объект сервера целостности (DI).
 */
package ru.g4.di.model.objects;

public class EInvalidObject extends Exception {
	private static final long serialVersionUID = 1L;

	public EInvalidObject(String message) {
		super(message);
	}
}
