package ru.g4.energy;

import ru.g4.rmx.IMonitoredObjectMap;

/**
* Интерфейс удаленного доступа к объекту {@link ConnectionThread}<br>
* для мониторинга.
* 
* @see IEnergyModuleRMX
* @see EnergyModuleRMX
*/
public interface IConnectionThreadRMX extends IMonitoredObjectMap {
	public String getMainPortStr();
	
	public String getReservePortStr();
	
	public String getStatusTagName();
	
	public String getCurrentPortProcessorStr();
}
