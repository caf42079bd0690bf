/*
 * Заменитель (stand-in): состояние интервала канала сервера целостности (DI).
 */
package ru.g4.di.model.objects;

public enum IntervalStatus {
	Archive,
	Miss,
	Request
}
