/*
 * Заменитель (stand-in): утилиты логирования G4.
 */
package ru.g4.utils.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class LoggingUtils {
	public static String dumpThrowable(Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	public static DateFormat getNewStandartFormatterWithZone() {
		return new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS Z");
	}
}
