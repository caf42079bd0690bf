package ru.g4.energy.drivers.util.msg;

/**
 * Time sync request: only the target clock value is added to IRequest.
 */
public interface ISyncTimeRequest extends IRequest {
	/** время, которое нужно установить в счетчике */
	public long getTime();
}
