/*
 * Write request that accepts only a parameter marked writable, together with an unchecked value.
 */
package ru.g4.energy.drivers.util.msg;

import ru.g4.energy.drivers.util.par.IParametersManager;
import ru.g4.energy.drivers.util.par.RegularParameter;
import ru.g4.phch2.factory.ChannelParameters;

public class WriteRequest extends Request implements IWriteRequest {
	private RegularParameter parameter;
	private Object value;

	/**
	 * @throws IllegalArgumentException если параметр не доступен для записи
	 */
	public WriteRequest(MeterInfo meterInfo, ChannelParameters channelParameters,
			IParametersManager parametersManager, RegularParameter parameter, Object value) {
		super(meterInfo, channelParameters, parametersManager);
		// The null check runs first, so a missing parameter raises IllegalArgumentException, with
		// "null" in the message, rather than a NullPointerException.
		if (parameter == null || !parameter.isWriteable()) {
			throw new IllegalArgumentException("Параметр " + parameter + " не доступен для записи");
		}
		this.parameter = parameter;
		// Not validated here; ExampleDriver casts it to Number.
		this.value = value;
	}

	public RegularParameter getParameter() {
		return parameter;
	}

	public Object getValue() {
		return value;
	}
}
