/*
 * Declares two accessors: parameter groups keyed by name, and a list of Connection objects.
 */
package ru.g4.energy;

import java.util.List;
import java.util.Map;

import ru.g4.energy.desc.ParametersGroup;
import ru.g4.energy.desc.conn.Connection;

public interface IEnergyModuleInner {
	public Map<String, ParametersGroup> getGroupsByName();
	public List<Connection> getModuleConfiguration();
}
