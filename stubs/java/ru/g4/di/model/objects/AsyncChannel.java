/*
 * Заменитель (stand-in): асинхронный канал сервера целостности (DI).
 */
package ru.g4.di.model.objects;

public class AsyncChannel extends Channel {
	public AsyncChannel(String name) {
		super(name);
	}
}
