/*
 * Checked exception under EDriverException with an optional message and cause, caught wherever the
 * base type is caught.
 */
package ru.g4.energy.drivers.util.exc;

public class EOperationErrorException extends EDriverException {
	private static final long serialVersionUID = 4602230632201319283L;

	/**
	 * Leaves both message and cause null, as Throwable's no-argument constructor does.
	 */
	public EOperationErrorException() { }

	public EOperationErrorException(String msg) {
		super(msg);
	}

	public EOperationErrorException(Throwable cause) {
		super(cause);
	}

	public EOperationErrorException(String msg, Throwable cause) {
		super(msg, cause);
	}

	
}
