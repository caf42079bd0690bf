/*
 * Заменитель (stand-in): объект мониторинга RMX с вложенными объектами по ключам.
 */
package ru.g4.rmx;

public interface IMonitoredObjectMap extends IMonitoredObject {
	public String[] getRMXKeys();

	public IMonitoredObject getRMXMapElement(String key);
}
