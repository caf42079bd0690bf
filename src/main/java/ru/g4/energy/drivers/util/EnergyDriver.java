/*
 * Abstract base for meter drivers that turns the framework's archive, regular-parameter, time-sync
 * and write calls into typed request objects and hands them to subclass hooks. The constructor
 * sets up two file loggers named after getDriverName() and stores the
 * meter-type-to-parameter-manager map returned by init(). Each public entry point logs the call,
 * resolves meter and port info and looks up the manager by meter type. It then builds a request
 * (and, for reads, a response wrapping the result and callback) and calls the matching on* hook.
 * The hook's returned time and a command result code go into the caller's result object, and
 * exceptions are mapped to result codes instead of being thrown.
 */
package ru.g4.energy.drivers.util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

import ru.g4.energy.config.MeterTypesList;
import ru.g4.energy.drivers.util.exc.EChannelConnectException;
import ru.g4.energy.drivers.util.exc.EDataMissException;
import ru.g4.energy.drivers.util.exc.EDriverError;
import ru.g4.energy.drivers.util.exc.EDriverException;
import ru.g4.energy.drivers.util.exc.EIllegalIntervalException;
import ru.g4.energy.drivers.util.exc.EMeterConnectException;
import ru.g4.energy.drivers.util.exc.EUnsupportChannelException;
import ru.g4.energy.drivers.util.exc.EWrongParameterNumberException;
import ru.g4.energy.drivers.util.msg.ArchiveRequest;
import ru.g4.energy.drivers.util.msg.ArchiveResponse;
import ru.g4.energy.drivers.util.msg.IArchiveRequest;
import ru.g4.energy.drivers.util.msg.IArchiveResponse;
import ru.g4.energy.drivers.util.msg.IRegularRequest;
import ru.g4.energy.drivers.util.msg.IRegularResponse;
import ru.g4.energy.drivers.util.msg.IRequest;
import ru.g4.energy.drivers.util.msg.ISyncTimeRequest;
import ru.g4.energy.drivers.util.msg.IWriteRequest;
import ru.g4.energy.drivers.util.msg.MeterInfo;
import ru.g4.energy.drivers.util.msg.RegularRequest;
import ru.g4.energy.drivers.util.msg.RegularResponse;
import ru.g4.energy.drivers.util.msg.Request;
import ru.g4.energy.drivers.util.msg.SyncTimeRequest;
import ru.g4.energy.drivers.util.msg.WriteRequest;
import ru.g4.energy.drivers.util.par.ArchiveParameter;
import ru.g4.energy.drivers.util.par.IParametersManager;
import ru.g4.energy.drivers.util.par.RegularParameter;
import ru.g4.energy.wrapper.ArchiveResultCodes;
import ru.g4.energy.wrapper.CommandResultCodes;
import ru.g4.energy.wrapper.IArchiveResult;
import ru.g4.energy.wrapper.ICommandResult;
import ru.g4.energy.wrapper.IMeter;
import ru.g4.energy.wrapper.IProcessor;
import ru.g4.energy.wrapper.IRequestCallback;
import ru.g4.phch2.factory.ChannelParameters;
import ru.g4.utils.log.LoggingUtils;
import ru.g4.utils.log.StandartLogFormater;

/**
 * Предок драйверов счетчиков.
 */
public abstract class EnergyDriver implements IProcessor, IDriver {
	/**
	 * Driver-level logger named "EN.Driver." plus the upper-cased driver name; initLogger assigns
	 * it before creating any handler, so both its own catch block and the rest of the constructor
	 * can use it.
	 */
	protected Logger log;

	/**
	 * getDriverName() and init() run while the superclass is still being constructed, before
	 * subclass field initializers, so their implementations can rely only on constants or static
	 * state. Logging setup comes first because the result of init() is logged straight after.
	 */
	public EnergyDriver() {
		this.initLogger(getDriverName());
		this.managers = init();
		log.info("mngs=" + managers);
	}

	/**
	 * Returns the elements of c that are instances of type, in their original order, as an array
	 * whose runtime component type is type. Nulls are dropped because isInstance(null) is false,
	 * and an empty or fully filtered input yields a zero-length array. Example: filter(new
	 * Object[]{"a", 1, "b"}, String.class) gives {"a", "b"}.
	 */
	public static <U> U[] filter(Object[] c, Class<U> type) {
		List<U> result = new ArrayList<U>();
		for (Object obj : c) {
			if (type.isInstance(obj))
				result.add(type.cast(obj));
		}
		// The zero-length array from Array.newInstance fixes the runtime element type, and toArray
		// allocates a correctly sized array of that same type, which is why the unchecked cast to
		// U[] holds.
		return result.toArray((U[]) Array.newInstance(type, 0));
	}

	@Override
	public void getAvailableMeterTypes(MeterTypesList meterTypesList) {
		for (Integer meterType : managers.keySet()) {
			IParametersManager parametersManager = managers.get(meterType);
			meterTypesList.addMeterType(meterType, parametersManager.getDescription(), "1.0.0.0");
		}
	}

	/**
	 * Настраивает логгеры по имени драйвера:
	 * &lt;имя&gt;_drv.log - лог драйвера, &lt;имя&gt;.log - лог протокола
	 */
	private void initLogger(String driverName) {
		try {
			// The log directory is resolved against the process working directory: one level up,
			// then logs/Energy. If mkdirs cannot create it, for example because a plain file has
			// that name, the FileHandler constructor below raises IOException, which is caught.
			String logDirStr = ".." + File.separator + "logs" + File.separator + "Energy";
			File logDir = new File(logDirStr);
			if (!logDir.exists() || !logDir.isDirectory()) {
				logDir.mkdirs();
			}

			String fileStr = logDirStr + File.separator + driverName + "_drv.log";
			String fileProto = logDirStr + File.separator + driverName + ".log";
			log = Logger.getLogger("EN.Driver." + driverName.toUpperCase());
			// Each handler appends to its file and rotates across 10 files of up to 3145728 bytes
			// (3 MiB). The pattern has no %g, so java.util.logging adds the generation number
			// after a dot, e.g. name_drv.log.0.
			FileHandler handler = new FileHandler(fileStr, 3145728, 10, true);
			handler.setFormatter(new StandartLogFormater());
			log.addHandler(handler);
			// Records also go to the parent handlers, so driver messages reach both this file and
			// whatever the root logger writes to.
			log.setUseParentHandlers(true);

			// Nothing in this class logs to this logger after setup. Because Logger.getLogger
			// returns a shared instance per name, any code asking for the upper-cased driver name
			// gets this logger and its protocol file handler.
			Logger driverLog = Logger.getLogger(driverName.toUpperCase());
			handler = new FileHandler(fileProto, 3145728, 10, true);
			handler.setFormatter(new StandartLogFormater());
			driverLog.addHandler(handler);
			driverLog.setUseParentHandlers(true);
		}
		catch (IOException e) {
			// Only the FileHandler constructors throw IOException here, and they run after log is
			// assigned. A failure leaves the driver without the missing file handler but does not
			// stop construction.
			log.warning("Ошибка при инициализации логгеров.");
		}
	}

	/**
	 * Возвращает соответствие: тип энергосчётчика - менеджер параметров
	 */
	protected abstract Map<Integer, IParametersManager> init();

	/**
	 * Supplies the base of both logger names and log file names, e.g. "abc" yields abc_drv.log and
	 * abc.log plus loggers EN.Driver.ABC and ABC; also named in unsupported-type warnings.
	 */
	protected abstract String getDriverName();

	/**
	 * Set once by the constructor from init(). Every entry point treats a null lookup for a meter
	 * type as the signal to report UNSUPPORTED_METER_TYPE.
	 */
	private Map<Integer, IParametersManager> managers;

	/**
	 * Reads archive values for the given parameter numbers between startDate and endDate. Values
	 * reach the caller through the ArchiveResponse built from result and callback, while this
	 * method itself sets only codes, dates and meter time.
	 */
	@Override
	public void requestArchive(IMeter meter, List<Integer> params, long startDate, long endDate,
			IRequestCallback callback, IArchiveResult result) {
		// Captured only so the illegal-interval warning can show the current time next to the
		// requested range.
		long now = System.currentTimeMillis();
		try {
			log.config("ARC: " + startDate + " -> " + endDate + " meter=" + meter.getMeterType() + "\\"
					+ meter.getSerialNumber() + " params=" + params);
			// Meter and port info are resolved before the manager check, so anything they throw is
			// mapped by the catch chain below even when the meter type is unsupported.
			MeterInfo m = Utils.getMeterInfo(meter);
			ChannelParameters p = Utils.getPortInfo(meter);
			IParametersManager mng = managers.get(meter.getMeterType());
			if (mng == null) {
				log.warning("Драйвер " + this.getClass().getSimpleName() + "\\" + this.getDriverName()
						+ " не поддерживает тип счётчика " + meter.getMeterType());
				result.setResultCode(CommandResultCodes.UNSUPPORTED_METER_TYPE.getIntValue());
				return;
			}
			if (params == null || params.isEmpty()) {
				// без параметров запрашивается только время счётчика
				long time = onMeterTime(new Request(m, p, mng));
				// The archive code is RESULT_OK and the requested dates are echoed back unchanged,
				// so the caller gets a successful outcome for its interval with only the meter
				// time filled in.
				result.setMeterTime(time);
				result.setResultCode(CommandResultCodes.RESULT_OK.getIntValue());
				result.setArchiveCode(ArchiveResultCodes.RESULT_OK.getIntValue());
				result.setStartArchiveDate(startDate);
				result.setEndArchiveDate(endDate);
				return;
			}
			// Maps each requested number to the manager's ArchiveParameter, e.g. params [5, 7] are
			// passed as Integer[]{5, 7}. An unknown number raises EWrongParameterNumberException
			// before any meter exchange, so the whole request ends as OPERATION_ERROR even if
			// other numbers are valid.
			ArchiveParameter[] parameters = mng.archives(params.toArray(new Integer[0]));
			IArchiveRequest request = new ArchiveRequest(m, p, mng, startDate, endDate, parameters);
			IArchiveResponse response = new ArchiveResponse(result, callback);
			result.setEndArchiveDate(startDate);
			result.setStartArchiveDate(endDate);
			// The hook performs the meter exchange and reports values through response. Its return
			// value becomes the result's meter time, and RESULT_OK is set only if it returns
			// normally.
			long time = onArchive(request, response);
			result.setResultCode(CommandResultCodes.RESULT_OK.getIntValue());
			result.setMeterTime(time);
			log.config("ARC : ok");
		}
		catch (EWrongParameterNumberException e) {
			log.warning("Неизвестный архивный параметр с номером " + e.getWrongNumber());
			result.setResultCode(CommandResultCodes.OPERATION_ERROR.getIntValue());
		}
		catch (EUnsupportChannelException e) {
			log.warning("Тип соединения " + meter.getChannelType() + " не поддерживается драйвером.");
			result.setResultCode(CommandResultCodes.UNSUPPORTED_CHANNEL_TYPE.getIntValue());
		}
		catch (EChannelConnectException e) {
			log.warning("Не удалось открыть подключение " + meter + "\n" + e.getMessage() + " "
					+ LoggingUtils.dumpThrowable(e));
			result.setResultCode(CommandResultCodes.CHANNEL_CONNECT_ERROR.getIntValue());
		}
		catch (EMeterConnectException e) {
			log.warning("Устройство не отвечает " + Utils.getMeterInfo(meter));
			result.setResultCode(CommandResultCodes.METER_CONNECT_ERROR.getIntValue());
		}
		catch (EDataMissException e) {
			// A data miss here, like the illegal interval below, is not a command failure: the
			// command code stays RESULT_OK and only the archive code (DATA_MISS or DATA_NOT_READY)
			// carries the condition.
			log.info("Запрос архива вернул DATA_MISS " + e.getMessage());
			result.setArchiveCode(ArchiveResultCodes.DATA_MISS.getIntValue());
			result.setResultCode(CommandResultCodes.RESULT_OK.getIntValue());
		}
		catch (EIllegalIntervalException e) {
			log.warning("Для запроса архивных значений передан некорректный интервал. "
					+ startDate + " -> " + endDate + " (сейчас " + now + ")");
			result.setArchiveCode(ArchiveResultCodes.DATA_NOT_READY.getIntValue());
			result.setResultCode(CommandResultCodes.RESULT_OK.getIntValue());
		}
		catch (EDriverException e) {
			log.warning("Не удалось выполнить запрос. " + e.getMessage());
			result.setResultCode(CommandResultCodes.OPERATION_ERROR.getIntValue());
		}
		catch (EDriverError e) {
			log.severe("Фатальная ошибка драйвера.\n" + LoggingUtils.dumpThrowable(e));
			result.setResultCode(CommandResultCodes.OPERATION_ERROR.getIntValue());
		}
		catch (Throwable e) {
			log.severe("Программная ошибка в драйвере.\n" + LoggingUtils.dumpThrowable(e));
			result.setResultCode(CommandResultCodes.OPERATION_ERROR.getIntValue());
		}
	}

	/**
	 * Regular-parameter read with the same lookup and exception mapping as requestArchive, except
	 * that parameters come from mng.regulars and there is no archive code or date to set.
	 */
	@Override
	public void requestParams(IMeter meter, List<Integer> params, IRequestCallback callback, ICommandResult result) {
		try {
			log.config("REG: meter=" + meter.getMeterType() + "\\" + meter.getSerialNumber() + " params=" + params);
			MeterInfo m = Utils.getMeterInfo(meter);
			ChannelParameters p = Utils.getPortInfo(meter);
			IParametersManager mng = managers.get(meter.getMeterType());
			if (mng == null) {
				log.warning("Драйвер " + this.getClass().getSimpleName() + "\\" + this.getDriverName()
						+ " не поддерживает тип счётчика " + meter.getMeterType());
				result.setResultCode(CommandResultCodes.UNSUPPORTED_METER_TYPE.getIntValue());
				return;
			}
			// With no parameter numbers only the meter clock is read, and RESULT_OK is returned
			// with that time.
			if (params == null || params.isEmpty()) {
				long time = onMeterTime(new Request(m, p, mng));
				result.setMeterTime(time);
				result.setResultCode(CommandResultCodes.RESULT_OK.getIntValue());
				return;
			}
			// An unknown number raises EWrongParameterNumberException before onRegular is called,
			// so no meter exchange happens and the request fails with OPERATION_ERROR.
			RegularParameter[] parameters = mng.regulars(params.toArray(new Integer[0]));
			IRegularRequest request = new RegularRequest(m, p, mng, parameters);
			IRegularResponse response = new RegularResponse(result, callback);
			// Values are delivered through response; the hook's return value is stored as meter
			// time once the command code is set to RESULT_OK.
			long time = onRegular(request, response);
			result.setResultCode(CommandResultCodes.RESULT_OK.getIntValue());
			result.setMeterTime(time);
			log.config("REG : ok");
		}
		catch (EWrongParameterNumberException e) {
			log.warning("Неизвестный регулярный параметр с номером " + e.getWrongNumber());
			result.setResultCode(CommandResultCodes.OPERATION_ERROR.getIntValue());
		}
		catch (EUnsupportChannelException e) {
			log.warning("Тип соединения " + meter.getChannelType() + " не поддерживается драйвером.");
			result.setResultCode(CommandResultCodes.UNSUPPORTED_CHANNEL_TYPE.getIntValue());
		}
		catch (EChannelConnectException e) {
			log.warning("Не удалось открыть подключение " + meter + "\n" + e.getMessage() + " "
					+ LoggingUtils.dumpThrowable(e));
			result.setResultCode(CommandResultCodes.CHANNEL_CONNECT_ERROR.getIntValue());
		}
		catch (EMeterConnectException e) {
			log.warning("Устройство не отвечает " + Utils.getMeterInfo(meter));
			result.setResultCode(CommandResultCodes.METER_CONNECT_ERROR.getIntValue());
		}
		catch (EDriverException e) {
			log.warning("Не удалось выполнить запрос. " + e.getMessage());
			result.setResultCode(CommandResultCodes.OPERATION_ERROR.getIntValue());
		}
		catch (EDriverError e) {
			log.severe("Фатальная ошибка драйвера.\n" + LoggingUtils.dumpThrowable(e));
			result.setResultCode(CommandResultCodes.OPERATION_ERROR.getIntValue());
		}
		catch (Throwable e) {
			log.severe("Программная ошибка в драйвере.\n" + LoggingUtils.dumpThrowable(e));
			result.setResultCode(CommandResultCodes.OPERATION_ERROR.getIntValue());
		}

	}

	/**
	 * Sends the target time to the meter via onSyncTime. The meter time written back is whatever
	 * the hook returns, not the requested time. No parameter numbers are involved, so there is no
	 * EWrongParameterNumberException branch.
	 */
	@Override
	public void syncTime(IMeter meter, long time, ICommandResult result) {
		try {
			log.config("SYNC: meter=" + meter.getMeterType() + "\\" + meter.getSerialNumber() + " time=" + time);
			MeterInfo m = Utils.getMeterInfo(meter);
			ChannelParameters p = Utils.getPortInfo(meter);
			IParametersManager mng = managers.get(meter.getMeterType());
			if (mng == null) {
				log.warning("Драйвер " + this.getClass().getSimpleName() + "\\" + this.getDriverName()
						+ " не поддерживает тип счётчика " + meter.getMeterType());
				result.setResultCode(CommandResultCodes.UNSUPPORTED_METER_TYPE.getIntValue());
				return;
			}
			ISyncTimeRequest request = new SyncTimeRequest(m, p, mng, time);
			long meterTime = onSyncTime(request);
			result.setResultCode(CommandResultCodes.RESULT_OK.getIntValue());
			result.setMeterTime(meterTime);
			log.config("SYNC: ok");
		}
		catch (EUnsupportChannelException e) {
			log.warning("Тип соединения " + meter.getChannelType() + " не поддерживается драйвером.");
			result.setResultCode(CommandResultCodes.UNSUPPORTED_CHANNEL_TYPE.getIntValue());
		}
		catch (EChannelConnectException e) {
			log.warning("Не удалось открыть подключение " + meter + "\n" + e.getMessage());
			result.setResultCode(CommandResultCodes.CHANNEL_CONNECT_ERROR.getIntValue());
		}
		catch (EMeterConnectException e) {
			log.warning("Устройство не отвечает " + Utils.getMeterInfo(meter));
			result.setResultCode(CommandResultCodes.METER_CONNECT_ERROR.getIntValue());
		}
		catch (EDriverException e) {
			log.warning("Не удалось выполнить запрос. " + e.getMessage());
			result.setResultCode(CommandResultCodes.OPERATION_ERROR.getIntValue());
		}
		catch (EDriverError e) {
			log.severe("Фатальная ошибка драйвера.\n" + LoggingUtils.dumpThrowable(e));
			result.setResultCode(CommandResultCodes.OPERATION_ERROR.getIntValue());
		}
		catch (Throwable e) {
			log.severe("Программная ошибка в драйвере.\n" + LoggingUtils.dumpThrowable(e));
			result.setResultCode(CommandResultCodes.OPERATION_ERROR.getIntValue());
		}

	}

	/**
	 * Does nothing in this base class; subclasses may override it.
	 */
	@Override
	public void test() {}

	/**
	 * The three typed setters box the value as Boolean, Double or Long and share one write path,
	 * so the runtime type reaching WriteRequest depends on which setter the framework called.
	 */
	@Override
	public void writeDiscreteParameter(IMeter meter, int parNumber, boolean value, ICommandResult result) {
		writeParameter(meter, parNumber, value, result);
	}

	@Override
	public void writeDoubleParameter(IMeter meter, int parNumber, double value, ICommandResult result) {
		writeParameter(meter, parNumber, value, result);
	}

	@Override
	public void writeLongParameter(IMeter meter, int parNumber, long value, ICommandResult result) {
		writeParameter(meter, parNumber, value, result);
	}

	/**
	 * Each setup step runs in its own try block and returns early with its own code. A port lookup
	 * failure gives CHANNEL_CONNECT_ERROR; an unknown number or a rejected WriteRequest gives
	 * OPERATION_ERROR.
	 */
	public void writeParameter(IMeter meter, int parNumber, Object value, ICommandResult result) {
		log.config("WRT: meter=" + meter.getMeterType() + "\\" + meter.getSerialNumber() + " param=" + parNumber
				+ " val=" + value);
		MeterInfo m = Utils.getMeterInfo(meter);
		IParametersManager mng = managers.get(meter.getMeterType());
		if (mng == null) {
			log.warning("Драйвер " + this.getClass().getSimpleName() + "\\" + this.getDriverName()
					+ " не поддерживает тип счётчика " + meter.getMeterType());
			result.setResultCode(CommandResultCodes.UNSUPPORTED_METER_TYPE.getIntValue());
			return;
		}
		ChannelParameters p;
		RegularParameter param;
		try {
			p = Utils.getPortInfo(meter);
		}
		catch (EChannelConnectException e) {
			log.warning("Не удалось открыть подключение " + meter + "\n" + e.getMessage());
			result.setResultCode(CommandResultCodes.CHANNEL_CONNECT_ERROR.getIntValue());
			return;
		}
		IWriteRequest request;
		try {
			// Writes look up the number among regular parameters, so only numbers the manager
			// resolves as regular can be written.
			param = mng.regular(parNumber);
		}
		catch (EWrongParameterNumberException e1) {
			log.warning("Неизвестный параметр с номером " + parNumber);
			result.setResultCode(CommandResultCodes.OPERATION_ERROR.getIntValue());
			return;
		}
		try {
			// Any IllegalArgumentException from the WriteRequest constructor is logged as an
			// attempt to write a read-only parameter, whatever its actual cause.
			request = new WriteRequest(m, p, mng, param, value);
		}
		catch (IllegalArgumentException e) {
			log.warning("Попытка записать read-only параметер " + parNumber);
			result.setResultCode(CommandResultCodes.OPERATION_ERROR.getIntValue());
			return;
		}

		try {
			// Only the meter exchange runs under the full exception chain, with the same mapping
			// to result codes as the other entry points.
			long time = onWriteRequest(request);
			result.setResultCode(CommandResultCodes.RESULT_OK.getIntValue());
			result.setMeterTime(time);
			log.config("WRT: ok");
		}
		catch (EUnsupportChannelException e) {
			log.warning("Тип соединения " + meter.getChannelType() + " не поддерживается драйвером.");
			result.setResultCode(CommandResultCodes.UNSUPPORTED_CHANNEL_TYPE.getIntValue());
		}
		catch (EChannelConnectException e) {
			log.warning("Не удалось открыть подключение " + meter + "\n" + e.getMessage());
			result.setResultCode(CommandResultCodes.CHANNEL_CONNECT_ERROR.getIntValue());
		}
		catch (EMeterConnectException e) {
			log.warning("Устройство не отвечает " + Utils.getMeterInfo(meter));
			result.setResultCode(CommandResultCodes.METER_CONNECT_ERROR.getIntValue());
		}
		catch (EDriverException e) {
			log.warning("Не удалось выполнить запрос. " + e.getMessage());
			result.setResultCode(CommandResultCodes.OPERATION_ERROR.getIntValue());
		}
		catch (EDriverError e) {
			log.severe("Фатальная ошибка драйвера.\n" + LoggingUtils.dumpThrowable(e));
			result.setResultCode(CommandResultCodes.OPERATION_ERROR.getIntValue());
		}
		catch (Throwable e) {
			log.severe("Программная ошибка в драйвере.\n" + LoggingUtils.dumpThrowable(e));
			result.setResultCode(CommandResultCodes.OPERATION_ERROR.getIntValue());
		}
	}

	/**
	 * Subclass hooks that carry out the exchange with the meter. Each returns the value stored as
	 * meter time, and anything they throw is caught by the public methods above and turned into a
	 * result code.
	 */
	@Override
	public abstract long onArchive(IArchiveRequest request, IArchiveResponse response) throws EDriverException;

	@Override
	public abstract long onMeterTime(IRequest request) throws EDriverException;

	@Override
	public abstract long onRegular(IRegularRequest request, IRegularResponse response) throws EDriverException;

	@Override
	public abstract long onSyncTime(ISyncTimeRequest request) throws EDriverException;

	@Override
	public abstract long onWriteRequest(IWriteRequest request) throws EDriverException;
}
