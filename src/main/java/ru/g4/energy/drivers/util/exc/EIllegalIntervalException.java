/*
 * Checked exception under EDriverException with an optional message and cause, caught by any
 * handler of the base type.
 */
package ru.g4.energy.drivers.util.exc;

public class EIllegalIntervalException extends EDriverException {
	private static final long serialVersionUID = -8557882725403365789L;

	public EIllegalIntervalException() {}

	public EIllegalIntervalException(String msg) {
		super(msg);
	}

	public EIllegalIntervalException(Throwable cause) {
		super(cause);
	}

	/**
	 * Passes both message and cause up, keeping the wrapped exception in the stack trace.
	 */
	public EIllegalIntervalException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
