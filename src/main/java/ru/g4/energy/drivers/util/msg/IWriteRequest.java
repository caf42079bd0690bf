/*
 * Write request: one parameter and the value to write to it.
 */
package ru.g4.energy.drivers.util.msg;

import ru.g4.energy.drivers.util.par.RegularParameter;

public interface IWriteRequest extends IRequest {
	public RegularParameter getParameter();

	public Object getValue();
}
