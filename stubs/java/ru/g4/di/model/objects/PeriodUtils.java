/*
 * Заменитель (stand-in): расчеты периодов каналов сервера целостности (DI).
 */
package ru.g4.di.model.objects;

public class PeriodUtils {
	/** между метками пропуск данных: промежуток длиннее одного периода канала */
	public static boolean isMissData(ChannelPeriodType periodType, long period, long fromDate, long toDate) {
		if (periodType == null) {
			return false;
		}
		long day = 24L * 3600 * 1000;
		long length = periodType == ChannelPeriodType.Second ? period * 1000
				: periodType == ChannelPeriodType.Month ? period * 31 * day : period * 366 * day;
		return toDate - fromDate > length;
	}
}
