/*
 * Regular request carrying the parameters to read on top of the common request data.
 */
package ru.g4.energy.drivers.util.msg;

import ru.g4.energy.drivers.util.par.IParametersManager;
import ru.g4.energy.drivers.util.par.RegularParameter;
import ru.g4.phch2.factory.ChannelParameters;

public class RegularRequest extends Request implements IRegularRequest {
	private RegularParameter[] parameters;

	public RegularRequest(MeterInfo meterInfo, ChannelParameters channelParameters,
			IParametersManager parametersManager, RegularParameter[] parameters) {
		super(meterInfo, channelParameters, parametersManager);
		this.parameters = parameters;
	}

	/**
	 * Returns the array passed in; ExampleDriver iterates it and ignores numbers it does not know.
	 */
	public RegularParameter[] getParameters() {
		return parameters;
	}
}
