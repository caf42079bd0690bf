/*
 * Checked exception under EDriverException with an optional message and cause, so callers catching
 * the base type handle it too.
 */
package ru.g4.energy.drivers.util.exc;

public class EMeterConnectException extends EDriverException {
	private static final long serialVersionUID = 794825604694912752L;

	public EMeterConnectException() {}

	public EMeterConnectException(String msg) {
		super(msg);
	}

	/**
	 * When only a cause is given, Throwable sets the message from the cause's toString().
	 */
	public EMeterConnectException(Throwable cause) {
		super(cause);
	}

	public EMeterConnectException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
