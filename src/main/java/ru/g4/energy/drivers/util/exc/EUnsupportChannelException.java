/*
 * Checked exception under EDriverException with an optional message and cause, so callers catching
 * the base type handle it too.
 */
package ru.g4.energy.drivers.util.exc;

public class EUnsupportChannelException extends EDriverException {
	private static final long serialVersionUID = 8181668070237085841L;

	public EUnsupportChannelException() {}

	public EUnsupportChannelException(String msg) {
		super(msg);
	}

	/**
	 * When only a cause is given, Throwable sets the message from the cause's toString().
	 */
	public EUnsupportChannelException(Throwable cause) {
		super(cause);
	}

	public EUnsupportChannelException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
