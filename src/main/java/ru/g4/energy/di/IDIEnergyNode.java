/*
 * Callbacks for an energy node: connection, regular-data and archive events, including sync
 * results, no-data timestamps and archive errors. It also exposes an archive interval and an
 * operation to drop the current one.
 */
package ru.g4.energy.di;

import java.util.List;

import ru.g4.di.model.objects.Interval;
import ru.g4.energy.wrapper.ArchiveResultCodes;

public interface IDIEnergyNode {
	void onAsyncArchiveData(long startDate, long endDate);
	void onConnect(long connectTime);
	Interval getArchiveInterval();
	void dropCurrentArchiveInterval();
	void onSyncNoData(List<Long> timestamps);
	void onSyncArchiveData(List<Long> timestamps);
	void onRegularData(long timestamp);
	/**
	 * Reports the archive result code for the range fromDate to toDate.
	 */
	void onArchiveError(long fromDate, long toDate, ArchiveResultCodes archiveResult);

}
