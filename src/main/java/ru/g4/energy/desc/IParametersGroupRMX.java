/*
 * Exposes a parameter group's request state as strings for remote monitoring, and lets the monitor
 * request an archive for a date range.
 */
package ru.g4.energy.desc;

import ru.g4.rmx.IMonitoredObjectMap;

/**
 * Интерфейс удаленного доступа к группе параметров для мониторинга.
 */
public interface IParametersGroupRMX extends IMonitoredObjectMap {
	public String getArchPeriodTypeStr();

	public String getArchTypeStr();

	public String getRequestTypeStr();

	public String getCurrentArchiveRequestStr();

	public String getCurrentRegularRequestStr();

	public String getLastArchiveRequestStr();

	public String getLastRegularRequestStr();

	/**
	 * Takes the range as two long dates and answers with a string.
	 */
	public String addArchiveRequest(long fromDate, long toDate);
}
