/*
 * Carries the time range and archive parameters of one archive request on top of the common
 * request data. ExampleDriver treats both dates as inclusive millisecond bounds.
 */
package ru.g4.energy.drivers.util.msg;

import ru.g4.energy.drivers.util.par.ArchiveParameter;
import ru.g4.energy.drivers.util.par.IParametersManager;
import ru.g4.phch2.factory.ChannelParameters;

public class ArchiveRequest extends Request implements IArchiveRequest {
	private long startDate;
	private long endDate;
	private ArchiveParameter[] parameters;

	public ArchiveRequest(MeterInfo meterInfo, ChannelParameters channelParameters,
			IParametersManager parametersManager, long startDate, long endDate, ArchiveParameter[] parameters) {
		super(meterInfo, channelParameters, parametersManager);
		this.startDate = startDate;
		this.endDate = endDate;
		this.parameters = parameters;
	}

	public long getStartDate() {
		return startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	/**
	 * Returns the array passed to the constructor, not a copy made here.
	 */
	public ArchiveParameter[] getParameters() {
		return parameters;
	}
}
