/*
 * Checked base exception that the six other exception classes in this package extend, so one catch
 * clause handles any of them.
 */
package ru.g4.energy.drivers.util.exc;

public class EDriverException extends Exception {
	private static final long serialVersionUID = -2657265236656253169L;

	public EDriverException() {}

	public EDriverException(String msg) {
		super(msg);
	}

	public EDriverException(Throwable cause) {
		super(cause);
	}

	public EDriverException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
}
