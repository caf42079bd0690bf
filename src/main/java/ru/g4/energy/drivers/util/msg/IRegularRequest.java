/*
 * Regular request: the current values of the listed parameters.
 */
package ru.g4.energy.drivers.util.msg;

import ru.g4.energy.drivers.util.par.RegularParameter;

public interface IRegularRequest extends IRequest {
	public RegularParameter[] getParameters();
}
