/*
 * Builds DI parameter groups from the energy node's parameter groups, pairing each chosen group
 * with the DI client, then starts and stops them together. capture must run before start or stop,
 * since it creates the list both of them walk; each call to capture replaces that list with a new
 * one.
 */
package ru.g4.energy.di.server;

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

public class DIEnergyNodeModule implements IModule, ICaptureResources,
		IStartStop {

	private Logger log;
	private String role;

	@ComposeMember("DIClient")
	private IDISingleModule diSingleModule;

	@ComposeMember("EnergyNode")
	private IEnergyModuleInner energyModule;

	/**
	 * Filled only by capture and holds just the groups whose archive type is 1 or 2.
	 */
	private List<DIParametersGroup> groups;

	public DIEnergyNodeModule() {
		log = Logger.getLogger("EN.DI.Module");
	}

	@Override
	public String getRole() {
		return role;
	}

	@Override
	public void setRole(String role) {
		this.role = role;
	}

	@Override
	public void capture() {
		groups = new ArrayList<DIParametersGroup>();
		Map<String, ParametersGroup> groupsByName = energyModule
				.getGroupsByName();

		log.info("Начинаем формировать группы");

		for (ParametersGroup group : groupsByName.values()) {
			log.info("обрабатываем группу " + group.getGroupName()
					+ " archType = " + group.getArchTypeStr());
			// Groups with any other archive type get no DI group, so start and stop never reach
			// them.
			if (group.getArchType() == 1 || group.getArchType() == 2) {
				DIParametersGroup diGroup = new DIParametersGroup(
						diSingleModule, group);
				groups.add(diGroup);
			}
		}

	}

	@Override
	public void giveBack() {

	}

	@Override
	public void start() {
		for (DIParametersGroup group : groups) {
			group.start();
		}
	}

	@Override
	public void stop() {
		for (DIParametersGroup group : groups) {
			// Every captured group gets the stopped flag first and is then interrupted.
			group.setStopped(true);
			group.interrupt();
		}
	}
}
