/*
 * Заменитель (stand-in): модуль клиента сервера целостности (DI).
 */
package ru.g4.di.client;

public interface IDISingleModule {
	public IDIRegularDataClient getClient();
}
