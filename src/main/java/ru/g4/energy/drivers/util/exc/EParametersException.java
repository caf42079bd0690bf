/*
 * Checked exception under EDriverException with an optional message and cause, so handlers of the
 * base type receive it.
 */
package ru.g4.energy.drivers.util.exc;

public class EParametersException extends EDriverException {
	private static final long serialVersionUID = 3242484092221825195L;

	public EParametersException() {}

	public EParametersException(String msg) {
		super(msg);
	}

	public EParametersException(Throwable cause) {
		super(cause);
	}

	/**
	 * Passes both message and cause up, keeping the original exception in the stack trace.
	 */
	public EParametersException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
