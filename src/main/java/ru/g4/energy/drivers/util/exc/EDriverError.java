/*
 * Unchecked Error subtype with an optional message and cause; catch blocks for Exception or
 * EDriverException do not intercept it.
 */
package ru.g4.energy.drivers.util.exc;

public class EDriverError extends Error {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as this value stays the
	 * same.
	 */
	private static final long serialVersionUID = -7283340273520609052L;

	public EDriverError() {}

	public EDriverError(String msg) {
		super(msg);
	}

	public EDriverError(Throwable cause) {
		super(cause);
	}

	public EDriverError(String msg, Throwable cause) {
		super(msg, cause);
	}
	
}
