/*
 * Connects one parameter group to an integrity-server client. It builds a sync or async channel
 * from the group's archive settings, registers the channel and its parameters on a background
 * thread, and turns archive and connection events into marked intervals on that channel. Archive
 * reads follow a cycle: getArchiveInterval fetches and stores the next requested interval, the
 * archive-data callbacks mark Archive or Miss ranges against it, and dropCurrentArchiveInterval
 * releases it. The stored currentArchiveInterval is the state shared by these calls. The callbacks
 * that read its start need getArchiveInterval to have returned a non-null interval first.
 */
package ru.g4.energy.di.server;

import java.text.DateFormat;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import ru.g4.di.client.IDIRegularDataClient;
import ru.g4.di.client.IDISingleModule;
import ru.g4.di.model.objects.AsyncChannel;
import ru.g4.di.model.objects.Channel;
import ru.g4.di.model.objects.ChannelPeriodType;
import ru.g4.di.model.objects.EInvalidObject;
import ru.g4.di.model.objects.Interval;
import ru.g4.di.model.objects.IntervalStatus;
import ru.g4.di.model.objects.Parameter;
import ru.g4.di.model.objects.PeriodUtils;
import ru.g4.di.model.objects.SyncChannel;
import ru.g4.energy.EnergyNodeUtils;
import ru.g4.energy.desc.BaseParameter;
import ru.g4.energy.desc.ParametersGroup;
import ru.g4.energy.di.IDIEnergyNode;
import ru.g4.energy.wrapper.ArchiveResultCodes;
import ru.g4.utils.log.LoggingUtils;

public class DIParametersGroup extends Thread implements IDIEnergyNode {

	private Logger log;

	/**
	 * Имя канала
	 */
	private String channelName;

	/**
	 * Канал в терминах DiServer
	 */
	private Channel channel;

	/**
	 * Interval most recently returned by getArchiveInterval. Its start date is the point from
	 * which missing data before the first received timestamp is measured. It is null after
	 * dropCurrentArchiveInterval or when the client has no request pending.
	 */
	private Interval currentArchiveInterval;

	private ParametersGroup parametersGroup;

	private IDIRegularDataClient diClient;

	/**
	 * Set only once the channel and every parameter have registered; together with stopped it ends
	 * the retry loop in run.
	 */
	private boolean registered = false;
	private boolean stopped = false;

	public DIParametersGroup(IDISingleModule diClientModule,
			ParametersGroup parametersGroup) {
		this.parametersGroup = parametersGroup;
		diClient = diClientModule.getClient();
		// генерим имя канала
		channelName = parametersGroup.getGroupName() + "_ch";
		log = Logger.getLogger("EN.DI." + channelName);
		log.info("Создана группа для канала " + channelName);
		log.info("diClient = " + diClient);
		// формируем сам канал
		if (parametersGroup.getArchType() == 1) {
			ChannelPeriodType channelPeriodType;
			if (parametersGroup.getArchPeriodType() == 1) {
				channelPeriodType = ChannelPeriodType.Second;
			} else if (parametersGroup.getArchPeriodType() == 2) {
				channelPeriodType = ChannelPeriodType.Month;
			} else {
				channelPeriodType = ChannelPeriodType.Year;
			}
			channel = new SyncChannel(channelName, channelPeriodType,
					parametersGroup.getArchPeriod());
		} else {
			channel = new AsyncChannel(channelName);
		}
		// говорим группе, что мы - ее клиент сервер целостности
		parametersGroup.setDIClient(this);
	}

	@Override
	public void run() {
		// регаем все парметры в диКлиенте
		while (!registered && !stopped) {
			try {
				// Each attempt registers the channel and all parameters again from the start, so a
				// failure partway through retries the whole set. Any Throwable is logged and the
				// loop continues.
				diClient.registerChannel(channel);
				for (BaseParameter par : parametersGroup.getParameters()
						.values()) {
					Parameter parameter = new Parameter(par.getValueTagName());
					diClient.registerParameterForChannel(parameter,
							channel.getName());
				}
				registered = true;
				log.info("Регистрация канала выполнена");
			} catch (Throwable ex) {
				log.info("Не удалось зарегистрировать канал/параметры в сервере целостности.\n"
						+ LoggingUtils.dumpThrowable(ex));
			}
			// повторим еще раз через 10 секунд
			try {
				// This pause also runs after a successful registration, so the thread ends only
				// after these 10 seconds. An interrupt sets stopped, which ends the loop without
				// registering.
				sleep(10000);
			} catch (InterruptedException ex) {
				log.info("Нить регистрации канала/параметров была прервана.\n"
						+ LoggingUtils.dumpThrowable(ex));
				stopped = true;
			}
		}
	}

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	// IDIEnergyNode Implementation
	public void dropCurrentArchiveInterval() {
		log.info("DropCurrentArchiveInterval");
		// Only an interval that is held is reported to the client, but the field is cleared in
		// every case so the next getArchiveInterval starts fresh.
		if (currentArchiveInterval != null) {
			diClient.dropCurrentIntervalForChannel(channelName,
					currentArchiveInterval.getId());
		}
		currentArchiveInterval = null;
	}

	public Interval getArchiveInterval() {
		currentArchiveInterval = diClient
				.getNextRequestIntervalByChannelName(channelName);
		if (currentArchiveInterval != null) {
			log.info("getArchiveInterval " + currentArchiveInterval);
		}
		return currentArchiveInterval;
	}

	public void onSyncArchiveData(List<Long> timestamps) {
		log.info("onSyncArchiveData " + timestamps);
		// Sorts the caller's list in place; the run grouping below relies on ascending order.
		Collections.sort(timestamps);
		Long fromDate = null;
		Long toDate = null;
		// проверяем, не было ли промежутка между началом интервала
		// и первой меткой времени
		if (timestamps.size() > 0) {
			Long time = timestamps.get(0);
			// A current interval is required here. If the earliest timestamp lies after the
			// interval start, the stretch from the start up to that timestamp is marked Miss.
			if (currentArchiveInterval.getFromDate() < time) {
				DateFormat format = EnergyNodeUtils
						.getStandartdateFormatter();
				log.info("Размечаем начальный miss от "
						+ format.format(currentArchiveInterval
								.getFromDate())
						+ " до " + format.format(time));
				markMissInterval(currentArchiveInterval.getFromDate(), time);
			}
		}

		// Groups sorted timestamps into runs. When isMissData reports a gap between the run's last
		// time and the next time, the run is marked Archive and a new run begins. Example: times
		// t1, t2, t4 with a gap only between t2 and t4 mark Archive t1 to t2, and after the loop
		// mark t4 to t4.
		for (Long time : timestamps) {
			if (fromDate == null) {
				// начало первой последовательности
				fromDate = time;
				toDate = time;
			} else {
				// вычисляем, есть ли Miss
				boolean missData = PeriodUtils.isMissData(
						channel.getPeriodType(), channel.getPeriod(),
						toDate, time);
				if (missData) {
					DateFormat format = EnergyNodeUtils
							.getStandartdateFormatter();
					log.info("markArchive " + format.format(fromDate) + " - "
							+ format.format(toDate));
					markArchiveInterval(fromDate, toDate);
					// начало следующей последовательности
					toDate = time;
					fromDate = time;
				} else {
					toDate = time;
				}
			}
		}
		// осталась последняя интервальная последовательность
		if ((fromDate != null) && (toDate != null)) {
			// Marks the last open run. With an empty list fromDate stays null, so nothing is
			// marked.
			DateFormat format = EnergyNodeUtils
					.getStandartdateFormatter();
			log.info("markArchive " + format.format(fromDate) + " - "
					+ format.format(toDate));
			markArchiveInterval(fromDate, toDate);
		}
	}

	public void onSyncNoData(List<Long> timestamps) {
		log.info("onSyncNoData " + timestamps);
		Collections.sort(timestamps);
		Long fromDate = null;
		Long toDate = null;
		// Same run grouping as onSyncArchiveData, but each run is marked Miss. The interval start
		// is never read, so this method does not need a current interval.
		for (Long time : timestamps) {
			if (fromDate == null) {
				// начало первой последовательности
				fromDate = time;
				toDate = time;
			} else {
				// вычисляем, есть ли Miss
				boolean missData = PeriodUtils.isMissData(
						channel.getPeriodType(), channel.getPeriod(),
						toDate, time);
				if (missData) {
					markMissInterval(fromDate, toDate);
					// начало следующей последовательности
					toDate = time;
					fromDate = time;
				} else {
					toDate = time;
				}
			}
		}
		// осталась последняя интервальная последовательность
		if ((fromDate != null) && (toDate != null)) {
			markMissInterval(fromDate, toDate);
		}
	}

	public void onAsyncArchiveData(long startDate, long endDate) {
		// A current interval must be held here, because its start is read below.
		DateFormat format = EnergyNodeUtils.getStandartdateFormatter();
		log.info("onAsyncArchiveData " + format.format(startDate) + " - "
				+ format.format(endDate));

		// проверяем, не было ли промежутка между началом интервала
		// и первой меткой времени
		if (currentArchiveInterval.getFromDate() < startDate) {
			log.info("markStart Miss "
					+ format.format(currentArchiveInterval.getFromDate())
					+ " - " + format.format(startDate));
			markMissInterval(currentArchiveInterval.getFromDate(), startDate);
		}

		// The whole reported range is marked Archive as one interval.
		log.info("markArchive " + format.format(startDate) + " - "
				+ format.format(endDate));
		markArchiveInterval(startDate, endDate);
	}

	public void onArchiveError(long fromDate, long toDate,
			ArchiveResultCodes archiveResult) {
		DateFormat format = EnergyNodeUtils.getStandartdateFormatter();
		log.info("onArchiveError " + format.format(fromDate) + " - "
				+ format.format(toDate) + " archiveResult = " + archiveResult);

		// Only DATA_MISS marks the range as Miss; any other result code is only logged.
		if (ArchiveResultCodes.DATA_MISS.equals(archiveResult)) {
			markMissInterval(fromDate, toDate);
		}
	}

	public void onConnect(long connectTime) {
		DateFormat format = EnergyNodeUtils.getStandartdateFormatter();
		log.info("onConnect " + format.format(connectTime));
		// Connect and regular-data events go straight to the client with the channel and do not
		// touch the current interval.
		diClient.markConnectForChannel(connectTime, channel);
	}

	public void onRegularData(long timestamp) {
		DateFormat format = EnergyNodeUtils.getStandartdateFormatter();
		log.info("onRegularData " + format.format(timestamp));
		diClient.markRegularDataForChannel(timestamp, channel);
	}

	private void markArchiveInterval(Long fromDate, Long toDate) {
		markInterval(fromDate, toDate, IntervalStatus.Archive);
	}

	private void markMissInterval(Long fromDate, Long toDate) {
		markInterval(fromDate, toDate, IntervalStatus.Miss);
	}

	/**
	 * Builds one interval with the given status and sends it for this channel. EInvalidObject is
	 * logged as a warning and swallowed; other exceptions reach the caller.
	 */
	private void markInterval(Long fromDate, Long toDate, IntervalStatus status) {
		Interval interval = new Interval(fromDate, toDate, status);
		try {
			diClient.markIntervalForChannel(interval, channel);
		} catch (EInvalidObject e) {
			log.warning("Не удалось разметить интервал по каналу " + channelName
					+ "\n" + LoggingUtils.dumpThrowable(e));
		}
	}
}
