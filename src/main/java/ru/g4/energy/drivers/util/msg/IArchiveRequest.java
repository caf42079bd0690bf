/*
 * Archive request: inclusive date range plus the archive parameters to read.
 */
package ru.g4.energy.drivers.util.msg;

import ru.g4.energy.drivers.util.par.ArchiveParameter;

public interface IArchiveRequest extends IRequest {
	public long getStartDate();

	public long getEndDate();

	public ArchiveParameter[] getParameters();
}
