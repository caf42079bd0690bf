/*
 * Заменитель (stand-in): тип периода синхронного канала сервера целостности (DI).
 */
package ru.g4.di.model.objects;

public enum ChannelPeriodType {
	Second,
	Month,
	Year
}
