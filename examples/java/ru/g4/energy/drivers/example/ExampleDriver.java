/*
 * Simulates type-100 meters in memory and answers regular, archive, write, time-sync and
 * meter-time requests. Each handler first calls meter(). That method finds or creates the
 * MemoryMeter for the request's serial, and it fails with a connection error while that meter is
 * silenced. The handler then reads or changes that meter's clock offset, set point, silence
 * deadline or event journal. Every handler is synchronized on the driver, so the shared meters map
 * and each meter's state are changed by one request at a time.
 */
package ru.g4.energy.drivers.example;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.g4.energy.drivers.util.EnergyDriver;
import ru.g4.energy.drivers.util.exc.EDataMissException;
import ru.g4.energy.drivers.util.exc.EDriverError;
import ru.g4.energy.drivers.util.exc.EDriverException;
import ru.g4.energy.drivers.util.exc.EMeterConnectException;
import ru.g4.energy.drivers.util.exc.EParametersException;
import ru.g4.energy.drivers.util.msg.IArchiveRequest;
import ru.g4.energy.drivers.util.msg.IArchiveResponse;
import ru.g4.energy.drivers.util.msg.IRegularRequest;
import ru.g4.energy.drivers.util.msg.IRegularResponse;
import ru.g4.energy.drivers.util.msg.IRequest;
import ru.g4.energy.drivers.util.msg.ISyncTimeRequest;
import ru.g4.energy.drivers.util.msg.IWriteRequest;
import ru.g4.energy.drivers.util.par.ArchiveParameter;
import ru.g4.energy.drivers.util.par.IParametersManager;
import ru.g4.energy.drivers.util.par.ParametersManager;
import ru.g4.energy.drivers.util.par.RegularParameter;

/**
 * Пример драйвера: счетчик типа 100, который хранит свои значения в памяти.
 * Параметры: 1 - энергия (растет со временем), 2 - уставка (записывается),
 * 3 - журнал событий, 4 - пауза связи (записанное число секунд счетчик не отвечает).
 * Архив: 1 - энергия на каждую минуту интервала, 3 - события журнала в интервале.
 */
public class ExampleDriver extends EnergyDriver {

	/**
	 * Used both as the driver ID of the parameters manager and as that manager's key in the map
	 * init() returns.
	 */
	public static final int METER_TYPE = 100;

	/**
	 * Archive energy values are produced on a one-minute grid of absolute milliseconds.
	 */
	private static final long ARCHIVE_PERIOD = 60000;

	/**
	 * Quality code attached to every value this driver reports.
	 */
	private static final int GOOD = 192;

	/**
	 * Meters keyed by serial number; an entry is created on its first request and never removed.
	 */
	private final Map<Long, MemoryMeter> meters = new HashMap<Long, MemoryMeter>();

	/** Счетчик в памяти */
	private static class MemoryMeter {
		/** часы счетчика спешат на 5 секунд до первой синхронизации */
		long clockOffset = 5000;
		/**
		 * Changed by writing parameter 2 and read back by regular parameter 2.
		 */
		long setPoint = 0;
		/**
		 * System time in ms until which meter() refuses requests; the initial 0 never blocks.
		 */
		long silentUntil = 0;
		/**
		 * Entries are {Long time, String text} in append order, not time order: a pause write
		 * appends a future-timed "Meter ON" after "Meter OFF".
		 */
		List<Object[]> journal = new ArrayList<Object[]>();

		/**
		 * Meter clock = system clock + offset, so a new meter reads 5 s ahead until onSyncTime
		 * changes the offset.
		 */
		long time() {
			return System.currentTimeMillis() + clockOffset;
		}

		void event(long time, String text) {
			journal.add(new Object[] { time, text });
		}
	}

	/**
	 * Builds one manager for type 100 with regular parameters 1-4, of which only 2 and 4 are
	 * writable, and archive parameters 1 and 3. A parameter the manager rejects is rethrown as
	 * EDriverError.
	 */
	@Override
	protected Map<Integer, IParametersManager> init() {
		ParametersManager manager = new ParametersManager();
		manager.setDescription("Пример счетчика в памяти");
		manager.setDriverID(METER_TYPE);
		try {
			manager.add(regular(1, false));
			manager.add(regular(2, true));
			manager.add(regular(3, false));
			manager.add(regular(4, true));
			manager.add(archive(1));
			manager.add(archive(3));
		} catch (EParametersException e) {
			throw new EDriverError(e);
		}
		Map<Integer, IParametersManager> managers = new HashMap<Integer, IParametersManager>();
		managers.put(METER_TYPE, manager);
		return managers;
	}

	/**
	 * Number and inner number get the same value, so the handlers can switch on getNumber().
	 */
	private static RegularParameter regular(int number, boolean writeable) {
		RegularParameter parameter = new RegularParameter();
		parameter.setNumber(number);
		parameter.setInner(number);
		parameter.setWriteable(writeable);
		return parameter;
	}

	private static ArchiveParameter archive(int number) {
		ArchiveParameter parameter = new ArchiveParameter();
		parameter.setNumber(number);
		parameter.setInner(number);
		return parameter;
	}

	@Override
	protected String getDriverName() {
		return "example";
	}

	/**
	 * The silence check comes after creation, so a new meter (silentUntil 0) always answers. A
	 * silenced meter makes every handler fail until the pause ends, sync and meter time included.
	 */
	private MemoryMeter meter(IRequest request) throws EMeterConnectException {
		MemoryMeter meter = meters.get(request.getMeterInfo().serial);
		if (meter == null) {
			meter = new MemoryMeter();
			meters.put(request.getMeterInfo().serial, meter);
		}
		if (System.currentTimeMillis() < meter.silentUntil) {
			throw new EMeterConnectException("Счетчик " + request.getMeterInfo().serial + " не отвечает");
		}
		return meter;
	}

	/**
	 * Integer division drops the milliseconds before scaling, giving 0.01 per whole second: 90500
	 * ms gives 90 * 0.01 = 0.9.
	 */
	private static double energy(long time) {
		return time / 1000 * 0.01;
	}

	/**
	 * Parameters 1, 2 and 4 are stamped with the meter clock. Parameter 3 carries the last
	 * appended journal entry with that entry's own time and is skipped on an empty journal. Other
	 * numbers are ignored; the meter clock is returned.
	 */
	@Override
	public synchronized long onRegular(IRegularRequest request, IRegularResponse response) throws EDriverException {
		MemoryMeter meter = meter(request);
		long now = meter.time();
		for (RegularParameter parameter : request.getParameters()) {
			if (parameter.getNumber() == 1) {
				response.addValue(parameter, energy(now), now, GOOD);
			} else if (parameter.getNumber() == 2) {
				response.addValue(parameter, meter.setPoint, now, GOOD);
			} else if (parameter.getNumber() == 3 && !meter.journal.isEmpty()) {
				Object[] event = meter.journal.get(meter.journal.size() - 1);
				response.addValue(parameter, event[1], (Long) event[0], GOOD);
			} else if (parameter.getNumber() == 4) {
				// The pause parameter always reads back as 0; being a long, it is reported through
				// onLongParam.
				response.addValue(parameter, 0L, now, GOOD);
			}
		}
		return now;
	}

	/**
	 * Archive parameter 1 yields minute-grid energy values; any other parameter yields journal
	 * entries with start <= time <= end. EDataMissException is thrown only when no parameter
	 * produced a value; otherwise the meter clock is returned.
	 */
	@Override
	public synchronized long onArchive(IArchiveRequest request, IArchiveResponse response) throws EDriverException {
		MemoryMeter meter = meter(request);
		int count = 0;
		for (ArchiveParameter parameter : request.getParameters()) {
			if (parameter.getNumber() == 1) {
				// Rounds start up to a minute boundary: start 90000 gives 149999 / 60000 * 60000 =
				// 120000, while start 120000 stays 120000.
				long first = (request.getStartDate() + ARCHIVE_PERIOD - 1) / ARCHIVE_PERIOD * ARCHIVE_PERIOD;
				for (long time = first; time <= request.getEndDate(); time += ARCHIVE_PERIOD) {
					// Energy is computed from the grid time itself, without the meter clock
					// offset.
					response.addValue(parameter, energy(time), time, GOOD);
					count++;
				}
			} else {
				for (Object[] event : meter.journal) {
					long time = (Long) event[0];
					if (time >= request.getStartDate() && time <= request.getEndDate()) {
						response.addValue(parameter, event[1], time, GOOD);
						count++;
					}
				}
			}
		}
		if (count == 0) {
			throw new EDataMissException("Нет значений в архиве за интервал");
		}
		return meter.time();
	}

	/**
	 * Writing parameter 2 stores the set point. Any other writable parameter (4 here) silences the
	 * meter for value seconds and logs OFF now and ON at the end of the pause, both on the meter
	 * clock. Writing 30 blocks requests for 30000 ms; a value that is not a Number fails the cast.
	 */
	@Override
	public synchronized long onWriteRequest(IWriteRequest request) throws EDriverException {
		MemoryMeter meter = meter(request);
		long now = meter.time();
		long value = ((Number) request.getValue()).longValue();
		if (request.getParameter().getNumber() == 2) {
			meter.setPoint = value;
			meter.event(now, "6,Programming: set point " + value);
		} else {
			// The deadline uses system time to match the check in meter(), while the journal times
			// use the meter clock.
			meter.silentUntil = System.currentTimeMillis() + value * 1000;
			meter.event(now, "1,Meter OFF");
			meter.event(now + value * 1000, "2,Meter ON");
		}
		return now;
	}

	@Override
	public synchronized long onSyncTime(ISyncTimeRequest request) throws EDriverException {
		MemoryMeter meter = meter(request);
		// Read before the offset changes, so the correction entry carries the uncorrected meter
		// time.
		long oldTime = meter.time();
		// Chosen so that time() returns the requested time: a request 2000 ms ahead of system time
		// gives offset 2000.
		meter.clockOffset = request.getTime() - System.currentTimeMillis();
		// Formatted in the JVM default time zone.
		String newTime = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(request.getTime());
		meter.event(oldTime, "3,Time correction [New Time: " + newTime + "]");
		return meter.time();
	}

	/**
	 * Fails like every other handler while the meter is silenced.
	 */
	@Override
	public synchronized long onMeterTime(IRequest request) throws EDriverException {
		return meter(request).time();
	}
}
