/*
 * Time-sync request carrying the target meter time in ms. ExampleDriver sets its clock offset so
 * that the meter time equals this value.
 */
package ru.g4.energy.drivers.util.msg;

import ru.g4.energy.drivers.util.par.IParametersManager;
import ru.g4.phch2.factory.ChannelParameters;

public class SyncTimeRequest extends Request implements ISyncTimeRequest {
	private long time;

	public SyncTimeRequest(MeterInfo meterInfo, ChannelParameters channelParameters,
			IParametersManager parametersManager, long time) {
		super(meterInfo, channelParameters, parametersManager);
		this.time = time;
	}

	public long getTime() {
		return time;
	}
}
