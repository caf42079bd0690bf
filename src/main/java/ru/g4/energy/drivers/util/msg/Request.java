/*
 * Base request holding the meter data, channel parameters and parameters manager, which subclasses
 * extend with their own payload.
 */
package ru.g4.energy.drivers.util.msg;

import ru.g4.energy.drivers.util.par.IParametersManager;
import ru.g4.phch2.factory.ChannelParameters;

public class Request implements IRequest {
	private MeterInfo meterInfo;
	private ChannelParameters channelParameters;
	private IParametersManager parametersManager;

	/**
	 * Stores the three references as given; the getters return them unchanged.
	 */
	public Request(MeterInfo meterInfo, ChannelParameters channelParameters, IParametersManager parametersManager) {
		this.meterInfo = meterInfo;
		this.channelParameters = channelParameters;
		this.parametersManager = parametersManager;
	}

	public MeterInfo getMeterInfo() {
		return meterInfo;
	}

	public ChannelParameters getChannelParameters() {
		return channelParameters;
	}

	public IParametersManager getParametersManager() {
		return parametersManager;
	}
}
