/*
 * Forwards each value to the callback method for its runtime type, passing the parameter number
 * and whether the response is an archive.
 */
package ru.g4.energy.drivers.util.msg;

import ru.g4.energy.drivers.util.par.DriverParameter;
import ru.g4.energy.wrapper.ICommandResult;
import ru.g4.energy.wrapper.IRequestCallback;

public class RegularResponse implements IRegularResponse {
	private IRequestCallback callback;

	public RegularResponse(ICommandResult result, IRequestCallback callback) {
		this.callback = callback;
	}

	/**
	 * Double and Float are checked before the general Number case, so they keep their type; other
	 * numbers such as Integer or Long go through longValue(). Booleans go to the discrete
	 * callback. Anything else, null included, becomes a string via String.valueOf, giving "null"
	 * for null.
	 */
	public void addValue(DriverParameter parameter, Object value, long time, int quality) {
		int number = parameter.getNumber();
		boolean archive = isArchive();
		if (value instanceof Double) {
			callback.onDoubleParam((Double) value, time, quality, number, archive);
		} else if (value instanceof Float) {
			callback.onFloatParam((Float) value, time, quality, number, archive);
		} else if (value instanceof Number) {
			callback.onLongParam(((Number) value).longValue(), time, quality, number, archive);
		} else if (value instanceof Boolean) {
			callback.onDiscreteParam((Boolean) value, time, quality, number, archive);
		} else {
			callback.onStringParam(String.valueOf(value), time, quality, number, archive);
		}
	}

	/**
	 * ArchiveResponse overrides this to flag archive values.
	 */
	protected boolean isArchive() {
		return false;
	}
}
