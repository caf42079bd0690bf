/*
 * Checks Meter's connection state, its clock offset and its time-sync flag. Failed requests are
 * counted in a row and a success resets the count; the meter goes offline once as many errors in a
 * row as requestsCount have arrived. execute sets the sync flag, and either sync result clears it.
 */
package ru.g4.energy.desc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Связь со счетчиком, его время и признак синхронизации */
public class MeterTest {

	@Test
	public void disconnectedAfterRequestsCountErrorsInARow() {
		Meter meter = new Meter();
		assertTrue(meter.isConnected());
		meter.onRequestError();
		meter.onRequestError();
		meter.onSuccessRequest();
		// The earlier success reset the count, so these two errors alone stay below the default
		// threshold; the third in a row disconnects.
		meter.onRequestError();
		meter.onRequestError();
		assertTrue(meter.isConnected());
		meter.onRequestError();
		assertFalse(meter.isConnected());
		meter.onSuccessRequest();
		assertTrue(meter.isConnected());
		meter.setRequestsCount(1);
		meter.onRequestError();
		assertFalse(meter.isConnected());
		meter.onSuccessRequest();
		// resetConnection marks the meter offline despite the last success; only the next success
		// reconnects it.
		meter.resetConnection();
		assertFalse(meter.isConnected());
		meter.onSuccessRequest();
		assertTrue(meter.isConnected());
	}

	@Test
	public void meterTimeFollowsTimeDiff() {
		Meter meter = new Meter();
		meter.setTimeDiff(-5000);
		long diff = meter.getMeterTime() - System.currentTimeMillis();
		// A timeDiff of -5000 puts meter time about five seconds ahead of the local clock; the
		// window allows for time passing between the two reads.
		assertTrue(String.valueOf(diff), diff >= 4900 && diff <= 5000);
	}

	@Test
	public void syncFlagSetByScheduleAndClearedByResult() throws Exception {
		Meter meter = new Meter();
		assertFalse(meter.isTimeToSync());
		meter.execute(null);
		assertTrue(meter.isTimeToSync());
		meter.onSyncTimeOK();
		assertFalse(meter.isTimeToSync());
		meter.execute(null);
		meter.onSyncTimeError();
		assertFalse(meter.isTimeToSync());
		// A failed sync clears the flag too and leaves the request pause at 60000.
		assertEquals(60000, meter.getRequestsPause());
	}
}
