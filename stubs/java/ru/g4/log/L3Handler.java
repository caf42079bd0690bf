/*
 * Заменитель (stand-in): обработчик лога G4 L3; здесь пишет в консоль.
 */
package ru.g4.log;

import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;

import ru.g4.utils.log.StandartLogFormater;

public class L3Handler {
	private static Handler handler;

	public static synchronized Handler getL3Handler() {
		if (handler == null) {
			handler = new ConsoleHandler();
			handler.setFormatter(new StandartLogFormater());
		}
		return handler;
	}
}
