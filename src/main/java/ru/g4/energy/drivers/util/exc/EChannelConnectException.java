/*
 * Checked exception under EDriverException with an optional message and cause, so handlers
 * catching the base type also catch it.
 */
package ru.g4.energy.drivers.util.exc;

public class EChannelConnectException extends EDriverException {
	private static final long serialVersionUID = -8019247685015200064L;

	/**
	 * Leaves both message and cause null, as Throwable's no-argument constructor does.
	 */
	public EChannelConnectException() {}

	public EChannelConnectException(String msg) {
		super(msg);
	}

	public EChannelConnectException(Throwable cause) {
		super(cause);
	}

	public EChannelConnectException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
