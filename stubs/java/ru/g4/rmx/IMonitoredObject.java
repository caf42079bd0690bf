/*
 * Заменитель (stand-in): объект мониторинга RMX.
 */
package ru.g4.rmx;

public interface IMonitoredObject {
}
