/*
 * Заменитель (stand-in): ошибка конфигурации (ru.g4.config).
 */
package ru.g4.config.ex;

public class EConfigurationException extends Exception {
	private static final long serialVersionUID = 1L;

	public EConfigurationException(String message) {
		super(message);
	}
}
