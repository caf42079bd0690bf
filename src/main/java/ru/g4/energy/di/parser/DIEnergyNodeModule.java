/*
 * Bridges the energy module to the DI client. capture takes the energy module's groups by name and
 * wraps each group whose archive type is 1 or 2 in a DIParametersGroup bound to the DI client.
 * start then starts every wrapper, and stop flags each one as stopped and interrupts it. capture
 * must run before start or stop, because the wrapper list is null until then.
 */
package ru.g4.energy.di.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import ru.g4.di.client.IDISingleModule;
import ru.g4.energy.IEnergyModuleInner;
import ru.g4.energy.desc.ParametersGroup;
import ru.g4.itaka2.ComposeMember;
import ru.g4.itaka2.IModule;
import ru.g4.itaka2.stages.ICaptureResources;
import ru.g4.itaka2.stages.IStartStop;

public class DIEnergyNodeModule implements IModule, ICaptureResources, IStartStop {
	
	private Logger log = Logger.getLogger("EN.DI.Module");
	
	private String role;

	@ComposeMember("DIClient")
	private IDISingleModule diSingleModule;
	
	@ComposeMember("EnergyNode")
	private IEnergyModuleInner energyModule;
	
	public String getRole() {
		return this.role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	/**
	 * Null until capture, which replaces it with a new list each time it runs.
	 */
	private List<DIParametersGroup> groups;

	public void capture() {
		this.groups = new ArrayList<DIParametersGroup>();
		
		Map<String, ParametersGroup> groupsByName = this.energyModule.getGroupsByName();
		this.log.info("Начинаем формировать группы");
		for (ParametersGroup group : groupsByName.values()) {
			this.log.info("обрабатываем группу " + group.getGroupName() + " archType = " + group.getArchTypeStr());
			// Groups with any other archive type get no wrapper, so start and stop never touch
			// them.
			if (!((group.getArchType() == 1) || (group.getArchType() == 2))) continue; 
			DIParametersGroup diGroup = new DIParametersGroup(this.diSingleModule, group);
			this.groups.add(diGroup);
		}
	}
	/**
	 * Releases nothing; the wrappers stay in the list after this call.
	 */
	public void giveBack() {
		
		
	}

	public void start() {
		for (DIParametersGroup group : this.groups) {
			group.start();
		}
		
	}

	/**
	 * Sets the stop flag on each group before interrupting it.
	 */
	public void stop() {
		for (DIParametersGroup group : this.groups) {
			group.setStopped(true);
			group.interrupt();
		}
	}

}
