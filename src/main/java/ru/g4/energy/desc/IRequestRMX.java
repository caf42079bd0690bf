/*
 * Monitoring view of a group request, given only as strings: last and next request time, window
 * start and end, status, values, type and last result.
 */
package ru.g4.energy.desc;

import ru.g4.rmx.IMonitoredObject;

/**
 * Интерфейс удаленного доступа к запросу группы для мониторинга.
 */
public interface IRequestRMX extends IMonitoredObject {
	public String getLastRequestTimeStr();

	public String getNextRequestTimeStr();

	public String getRequestEndDateStr();

	public String getRequestStartDateStr();

	public String getRequestStatusStr();

	public String getRequestValuesStr();

	public String getRequestTypeStr();

	public String getLastRequestResultStr();
}
