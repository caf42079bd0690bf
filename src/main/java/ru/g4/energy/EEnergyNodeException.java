/*
 * Checked exception for energy node failures, whose four constructors pass an optional message and
 * cause straight to Exception.
 */
package ru.g4.energy;

public class EEnergyNodeException extends Exception {
	private static final long serialVersionUID = -8914373354650542022L;
	
	public EEnergyNodeException() {
		super();
	}

	public EEnergyNodeException(String message, Throwable cause) {
		super(message, cause);
	}

	public EEnergyNodeException(String message) {
		super(message);
	}

	public EEnergyNodeException(Throwable cause) {
		super(cause);
	}
}
