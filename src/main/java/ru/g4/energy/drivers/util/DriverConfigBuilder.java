/*
 * Builds an XML configuration reader that knows about the archive, regular and manager parameter
 * classes by registering them when constructed.
 */
package ru.g4.energy.drivers.util;

import ru.g4.config.xml.XMLConfigBuilder;
import ru.g4.energy.drivers.util.par.ArchiveParameter;
import ru.g4.energy.drivers.util.par.ParametersManager;
import ru.g4.energy.drivers.util.par.RegularParameter;

public class DriverConfigBuilder extends XMLConfigBuilder {

	/**
	 * Each new builder registers the three parameter classes on the inherited XMLConfigBuilder
	 * before it can be used.
	 */
	public DriverConfigBuilder() {
		addDescriptor(ArchiveParameter.class);
		addDescriptor(RegularParameter.class);
		addDescriptor(ParametersManager.class);
	}	
}
