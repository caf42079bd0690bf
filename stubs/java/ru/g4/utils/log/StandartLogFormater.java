/*
 * Заменитель (stand-in): стандартный формат записей лога G4.
 */
package ru.g4.utils.log;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class StandartLogFormater extends Formatter {
	@Override
	public String format(LogRecord record) {
		String text = LoggingUtils.getNewStandartFormatterWithZone().format(record.getMillis()) + " "
				+ record.getLevel() + " [" + record.getLoggerName() + "] " + formatMessage(record) + "\n";
		if (record.getThrown() != null) {
			text += LoggingUtils.dumpThrowable(record.getThrown());
		}
		return text;
	}
}
