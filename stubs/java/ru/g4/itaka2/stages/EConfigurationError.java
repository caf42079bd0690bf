/*
 * Заменитель (stand-in): ошибка конфигурирования модуля микросервера G4 (itaka2).
 */
package ru.g4.itaka2.stages;

import ru.g4.itaka2.EItakaError;

public class EConfigurationError extends EItakaError {
	private static final long serialVersionUID = 1L;

	public EConfigurationError(String message) {
		super(message);
	}

	public EConfigurationError(String message, Throwable cause) {
		super(message, cause);
	}
}
