/*
 * Archive response: each value goes through RegularResponse with the archive flag set, marks the
 * result OK and widens the result's date range to cover the value's time.
 */
package ru.g4.energy.drivers.util.msg;

import ru.g4.energy.drivers.util.par.DriverParameter;
import ru.g4.energy.wrapper.ArchiveResultCodes;
import ru.g4.energy.wrapper.IArchiveResult;
import ru.g4.energy.wrapper.IRequestCallback;

public class ArchiveResponse extends RegularResponse implements IArchiveResponse {
	private IArchiveResult archiveResult;

	public ArchiveResponse(IArchiveResult result, IRequestCallback callback) {
		super(result, callback);
		this.archiveResult = result;
	}

	@Override
	public void addValue(DriverParameter parameter, Object value, long time, int quality) {
		super.addValue(parameter, value, time, quality);
		// Set on every value, so one value is enough to mark the result OK; a response with no
		// values leaves the code untouched here.
		archiveResult.setArchiveCode(ArchiveResultCodes.RESULT_OK.getIntValue());
		// интервал ответа расширяется до времени каждого значения
		archiveResult.setStartArchiveDate(Math.min(archiveResult.getStartArchiveDate(), time));
		archiveResult.setEndArchiveDate(Math.max(archiveResult.getEndArchiveDate(), time));
	}

	@Override
	protected boolean isArchive() {
		return true;
	}
}
