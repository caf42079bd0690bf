/*
 * Each call returns a new formatter obtained from LoggingUtils.getNewStandartFormatterWithZone.
 */
package ru.g4.energy;

import java.text.DateFormat;

import ru.g4.utils.log.LoggingUtils;

public class EnergyNodeUtils {
	public static DateFormat getStandartdateFormatter() {
		return LoggingUtils.getNewStandartFormatterWithZone();
	}
}
