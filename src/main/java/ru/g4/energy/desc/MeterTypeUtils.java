/*
 * Keeps a static map of meter-type descriptions by number, replaced as a whole by the setter.
 */
package ru.g4.energy.desc;

import java.util.Map;

/**
 * Описания типов счетчиков (из meterTypes.list)
 */
public class MeterTypeUtils {

	private static Map<Integer, String> meterTypesDescriptions;

	public static void setMeterTypesDesriptions(Map<Integer, String> descriptions) {
		meterTypesDescriptions = descriptions;
	}
}
