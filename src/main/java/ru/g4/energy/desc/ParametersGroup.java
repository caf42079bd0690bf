/*
 * Tracks the request state of one group of meter parameters: a regular request driven by a Quartz
 * schedule, and an archive request built from gaps that the integrity client (diClient) reports.
 * execute() creates the current regular request, or stretches its end up to the fire time. Polling
 * code calls getRequest() to pick whichever request is due, regular first and then archive. The
 * on*Result and on*Error callbacks count tries, set the next due time, and report received
 * timestamps or ranges to diClient. They then drop the request or roll it forward. getRequest and
 * execute take requestsLock around the shared current/previous request fields and the regular
 * window bounds.
 */
package ru.g4.energy.desc;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

import ru.g4.di.model.objects.Interval;
import ru.g4.energy.EnergyNodeUtils;
import ru.g4.energy.di.IDIEnergyNode;
import ru.g4.energy.wrapper.ArchiveResult;
import ru.g4.energy.wrapper.ArchiveResultCodes;
import ru.g4.energy.wrapper.CommandResult;
import ru.g4.energy.wrapper.CommandResultCodes;
import ru.g4.energy.wrapper.ICommandResult;
import ru.g4.jrde.tag.Tag;
import ru.g4.rmx.IMonitoredObject;
import ru.g4.utils.log.LoggingUtils;

/**
 * As a Quartz Job, execute() is the schedule hook; ordering through Comparable depends on which
 * request each group currently has due.
 */
public class ParametersGroup implements Job, Comparable<ParametersGroup>, IParametersGroupRMX {

	private static final String RMX_CURR_ARCHIVE_REQUEST_KEY = "Текущий архивный запрос";

	private static final String RMX_CURR_REGULAR_REQUEST_KEY = "Текущий регулярный запрос";

	private static final String RMX_LAST_ARCHIVE_REQUEST_KEY = "Последний архивный запрос";

	private static final String RMX_LAST_REGULAR_REQUEST_KEY = "Последний регулярный запрос";

	/**
	 * Rounding modes stored in roundType; isRounded treats any value above ROUND_TIME_OFF as
	 * rounding on, but only together with a positive roundInterval.
	 */
	public static final int ROUND_TIME_OFF = 0;

	public static final int ROUND_TIME_DOWN = 1;

	public static final int ROUND_TIME_UP = 2;

	public static final int ROUND_TIME_ON = 3;

	/**
	 * System property read once per instance into markEachRegularData, defaulting to true when
	 * unset.
	 */
	public static final String MARK_EACH_REGULAR_DATA_PROPERTY_NAME = "ru.g4.energy.mark_all_regular_data";

	private Logger log = Logger.getAnonymousLogger();

	public void setDIClient(IDIEnergyNode diClient) {
		this.diClient = diClient;
	}

	private Meter meter;

	private String groupName;

	private String scheduler;

	private long requestInterval;// мсек

	private int roundType = ROUND_TIME_OFF;
	private int roundInterval = 0;

	/**
	 * Default 604800000 ms is 7 days; initMaxRequestLength uses it as the window cap for every
	 * archType other than 1.
	 */
	private long maxAsyncChannelRequestPeriod = Long.parseLong(System.getProperty("ru.g4.energy.desc.async_chanel_max_request_period", "604800000"));// мсек

	/**
	 * For archType 1 the window cap is this record count times one archive period in milliseconds.
	 */
	private int maxRequestRecordsCount = Integer.parseInt(System.getProperty("ru.g4.energy.desc.max_request_records_count", "50"));

	/**
	 * Default 1800000 ms is 30 minutes; the first regular window starts this far before
	 * construction time.
	 */
	private long firstRegularRequestDepth = Long.parseLong(System.getProperty("ru.g4.energy.desc.first_regular_request_depth", "1800000"));// мсек

	/**
	 * Null until initMaxRequestLength computes it on first use; a value given to the setter skips
	 * that computation. A value of zero or less means windows are not capped.
	 */
	private Long maxRequestLength = null;

	private RequestType requestType;

	/**
	 * 1 and 2 are the labelled values; 2 switches regular marking to the aggregated maximum
	 * timestamp when markEachRegularData is false.
	 */
	private int archType;// синхр-асинхр.

	private long archPeriod;

	/**
	 * 1, 2 and 3 select seconds, 31-day months or 365-day years in initMaxRequestLength; any other
	 * value gives a zero period.
	 */
	private int archPeriodType;// секунды, месяц, год.

	private long archControlLength;// мсек.

	private boolean requestWithReserveChannel = true;

	private boolean onLine = true;

	/**
	 * Both maps index the same parameters, one by address and one by value tag name; a duplicate
	 * key in either map replaces the earlier entry there only.
	 */
	private Map<Integer, BaseParameter> parameters = new HashMap<Integer, BaseParameter>();

	private Map<String, BaseParameter> parametersByTagName = new HashMap<String, BaseParameter>();

	private ReentrantLock requestsLock = new ReentrantLock();

	// Запросы

	private Request predRegularRequest;

	/**
	 * The pred* fields hold the last finished request of each kind and the current* fields hold
	 * the one in progress; all four are exposed through the RMX keys.
	 */
	private Request predArchiveRequest;

	private Request currentRegularRequest;

	private Request currentArchiveRequest;

	// Регулярные запросы

	private long regularRequestStartTime = System.currentTimeMillis() - firstRegularRequestDepth;

	/**
	 * regularRequestStartTime is moved to one past each received archive end date; this end bound
	 * is set to the schedule fire time in execute.
	 */
	private long regularRequestEndTime = 0;

	/**
	 * Time of the last schedule fire; getRequest clears both current requests once more than
	 * requestInterval has passed since it. It starts at 0, so any positive interval yields no
	 * request before the first fire.
	 */
	private long scheduleExecuteTime = 0;

	private IDIEnergyNode diClient;

	private boolean markEachRegularData = Boolean.parseBoolean(System.getProperty(MARK_EACH_REGULAR_DATA_PROPERTY_NAME, "true"));

	/**
	 * Reset to 0 at each getRequest poll, then raised by onRegularData when archType is 2 and
	 * per-tag marking is off.
	 */
	private long maxRegularRequestTimestamp = 0;

	public void clearParameters() {
		parameters.clear();
		parametersByTagName.clear();
	}

	public void addParameter(BaseParameter param) {
		parameters.put(param.getAddress(), param);
		parametersByTagName.put(param.getValueTagName(), param);
	}

	public Map<Integer, BaseParameter> getParameters() {
		return parameters;
	}

	public BaseParameter getParameterByName(String tagName) {
		return parametersByTagName.get(tagName);
	}

	public Meter getMeter() {
		return meter;
	}

	public void setMeter(Meter meter) {
		this.meter = meter;
	}

	public long getArchPeriod() {
		return archPeriod;
	}

	public void setArchPeriod(long archPeriod) {
		this.archPeriod = archPeriod;
	}

	public int getArchPeriodType() {
		return archPeriodType;
	}

	public void setArchPeriodType(int archPeriodType) {
		this.archPeriodType = archPeriodType;
	}

	public int getArchType() {
		return archType;
	}

	public void setArchType(int archType) {
		this.archType = archType;
	}

	public long getArchControlLength() {
		return archControlLength;
	}

	public void setArchControlLength(long archControlLength) {
		this.archControlLength = archControlLength;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;

		// meter must be set before this call, since the logger name is built from the meter's port
		// name.
		log = Logger.getLogger("EN." + meter.getConnDesc().getPort().getName() + "." + groupName);
	}

	public long getRequestInterval() {
		return requestInterval;
	}

	public void setRequestDuration(long requestInterval) {
		this.requestInterval = requestInterval;
	}

	/**
	 * Computes the cap lazily, so archType, archPeriodType and archPeriod must already be set when
	 * it is first read.
	 */
	public long getMaxRequestLength() {
		if (maxRequestLength == null) {
			initMaxRequestLength();
		}

		return maxRequestLength;
	}

	public void setMaxRequestLength(long maxRequestLength) {
		this.maxRequestLength = maxRequestLength;
	}

	public RequestType getRequestType() {
		return requestType;
	}

	public void setRequestType(RequestType requestType) {
		this.requestType = requestType;
	}

	public String getScheduler() {
		return scheduler;
	}

	public void setScheduler(String scheduler) {
		this.scheduler = scheduler;
	}

	public boolean isRequestWithReserveChannel() {
		return requestWithReserveChannel;
	}

	public void setRequestWithReserveChannel(boolean requestWithReserveChannel) {
		this.requestWithReserveChannel = requestWithReserveChannel;
	}

	public void setOnLine(boolean onLine) {
		this.onLine = onLine;
	}

	public boolean isOnLine() {
		return onLine;
	}

	public IRequest getRequest() {
		requestsLock.lock();
		try {
			maxRegularRequestTimestamp = 0;

			// Staleness check. For example, with requestInterval 60000 and the last fire at T, a
			// poll at T+61000 discards both requests and returns null until execute fires again.
			if (requestInterval > 0 && scheduleExecuteTime + requestInterval < System.currentTimeMillis()) {
				if (currentArchiveRequest != null || currentRegularRequest != null) {
					currentRegularRequest = null;
					currentArchiveRequest = null;
				}
				return null;
			}

			// The regular request takes precedence and is returned only once its nextRequestTime
			// has passed; it is returned even while offline.
			if (currentRegularRequest != null) {
				if (currentRegularRequest.nextRequestTime <= System.currentTimeMillis()) {
					return currentRegularRequest;
				}
			}

			// Being offline only holds back archive work; the regular request was already offered
			// above.
			if (!isOnLine()) {
				return null;
			}
			// An archive request is created lazily from the interval diClient currently reports;
			// with no client or no interval, only regular requests are offered.
			if (currentArchiveRequest == null) {
				if (diClient != null) {
					Interval archiveInterval = diClient.getArchiveInterval();
					if (archiveInterval != null) {
						currentArchiveRequest = createNewArchiveRequest(archiveInterval.getFromDate(), archiveInterval.getToDate());
					}
				}
			}
			if (currentArchiveRequest != null) {
				if (currentArchiveRequest.nextRequestTime <= System.currentTimeMillis()) {
					return currentArchiveRequest;
				}
			}
			return null;
		} finally {
			requestsLock.unlock();
		}
	}

	/**
	 * Either folds the tag time into the running maximum (asynchronous archive with aggregated
	 * marking), or reports it to diClient right away when the group reads archive values.
	 */
	public void onRegularData(Tag tag) {
		log.finer("onRegularData " + tag);
		if (diClient != null) {
			if (archType == 2 && !markEachRegularData) {
				maxRegularRequestTimestamp = Math.max(maxRegularRequestTimestamp, tag.getTimeStamp());
			} else if (RequestType.ArchiveValue.equals(requestType)) {
				diClient.onRegularData(tag.getTimeStamp());
			}
		}
	}

	/**
	 * currentRegularRequest must be non-null here. On a meter or channel connect error,
	 * nextRequestTime is left unchanged, so the request stays due at the next poll. Other failures
	 * wait one meter request pause.
	 */
	public void onRegularRequestResult(IRequest request, CommandResult result) {
		log.finer("onRegularRequestResult " + result);
		for (Tag tag : request.getRequestValues()) {
			onRegularData(tag);
		}
		currentRegularRequest.requestStatus = RequestStatus.PERFORMED;
		currentRegularRequest.lastRequestTime = System.currentTimeMillis();
		currentRegularRequest.incrementTryCount();
		currentRegularRequest.setLastRequestResult(result);
		CommandResultCodes resultCode = result.getCommandResultCode();
		if (CommandResultCodes.RESULT_OK.equals(resultCode)) {
			currentRegularRequest.lastRequestSuccessful = true;
			currentRegularRequest.nextRequestTime = 0;
			markRegularData(result);
			predRegularRequest = currentRegularRequest;
			log.finer("onRegularRequestResult запрос выполнен сбрасываем");
			currentRegularRequest = null;
		} else if (CommandResultCodes.METER_CONNECT_ERROR.equals(resultCode) || CommandResultCodes.CHANNEL_CONNECT_ERROR.equals(resultCode)) {
			currentRegularRequest.lastRequestSuccessful = false;
		} else {
			currentRegularRequest.lastRequestSuccessful = false;
			currentRegularRequest.nextRequestTime = currentRegularRequest.lastRequestTime + meter.getRequestsPause();
		}
	}

	/**
	 * Same retry rules as onRegularRequestResult, plus archive codes. For example, with start
	 * 10:00, end 12:00 and a 1 h cap, a result ending at 10:59:59.999 moves the start to 11:00 and
	 * chains a new 11:00–12:00 request.
	 */
	public void onRegularArchiveRequestResult(IRequest request, ArchiveResult result) {
		log.finer("onRegularArchiveRequestResult result = " + result);
		for (Tag tag : request.getRequestValues()) {
			onRegularData(tag);
		}
		currentRegularRequest.requestStatus = RequestStatus.PERFORMED;
		currentRegularRequest.lastRequestTime = System.currentTimeMillis();
		currentRegularRequest.incrementTryCount();
		currentRegularRequest.setLastRequestResult(result);
		CommandResultCodes resultCode = result.getCommandResultCode();
		ArchiveResultCodes archiveResultCode = result.getArchiveResultCode();
		if (CommandResultCodes.RESULT_OK.equals(resultCode)) {
			if (ArchiveResultCodes.RESULT_OK.equals(archiveResultCode)) {
				currentRegularRequest.lastRequestSuccessful = true;
				currentRegularRequest.nextRequestTime = 0;
				markRegularArchiveResult(request, result);
				regularRequestStartTime = result.getEndArchiveDate() + 1;
				if (regularRequestStartTime < regularRequestEndTime) {
					predRegularRequest = currentRegularRequest;
					currentRegularRequest = createNewRegularRequest();
				} else {
					log.finer("onRegularArchiveRequestResult сбрасываем запрос - нечего больше запрашивать");
					predRegularRequest = currentRegularRequest;
					currentRegularRequest = null;
				}
			} else if (ArchiveResultCodes.DATA_MISS.equals(archiveResultCode)) {
				currentRegularRequest.lastRequestSuccessful = true;
				currentRegularRequest.nextRequestTime = 0;
				markRegularArchiveResult(request, result);
				// On DATA_MISS the window start jumps past the requested end rather than the
				// returned end, so the empty span is not requested again.
				regularRequestStartTime = request.getRequestEndDate() + 1;
				predRegularRequest = currentRegularRequest;
				log.finer("onRegularArchiveRequestResult сбрасываем запрос - нечего больше запрашивать");
				currentRegularRequest = null;
			} else {
				currentRegularRequest.lastRequestSuccessful = false;
				currentRegularRequest.nextRequestTime = currentRegularRequest.lastRequestTime + meter.getRequestsPause();
			}
		} else if (CommandResultCodes.METER_CONNECT_ERROR.equals(resultCode) || CommandResultCodes.CHANNEL_CONNECT_ERROR.equals(resultCode)) {
			currentRegularRequest.lastRequestSuccessful = false;
		} else {
			currentRegularRequest.lastRequestSuccessful = false;
			currentRegularRequest.nextRequestTime = currentRegularRequest.lastRequestTime + meter.getRequestsPause();
		}
	}

	/**
	 * Pushes the pending regular request one request pause past the offline moment.
	 */
	public void onOffLine(long time) {
		setOnLine(false);

		if (currentRegularRequest != null) {
			currentRegularRequest.nextRequestTime = time + meter.getRequestsPause();
		}
	}

	/**
	 * Acts only on a real offline-to-online transition, making the pending regular request due at
	 * once.
	 */
	public void onOnLine(long time) {
		if (!isOnLine()) {
			setOnLine(true);
			if (currentRegularRequest != null) {
				currentRegularRequest.nextRequestTime = time;
			}
		}
	}

	/**
	 * Every outcome ends the archive request and asks diClient to drop its current interval, so
	 * the next getRequest fetches a new interval. Only RESULT_OK and DATA_MISS are marked.
	 */
	public void onArchiveRequestResult(IRequest request, ArchiveResult result) {
		log.finer("onArchiveRequestResult result = " + result);

		currentArchiveRequest.requestStatus = RequestStatus.PERFORMED;
		currentArchiveRequest.lastRequestTime = System.currentTimeMillis();
		currentArchiveRequest.incrementTryCount();
		currentArchiveRequest.setLastRequestResult(result);
		CommandResultCodes resultCode = result.getCommandResultCode();
		ArchiveResultCodes archiveResultCode = result.getArchiveResultCode();
		if (CommandResultCodes.RESULT_OK.equals(resultCode)) {
			if (ArchiveResultCodes.RESULT_OK.equals(archiveResultCode) || ArchiveResultCodes.DATA_MISS.equals(archiveResultCode)) {
				currentArchiveRequest.lastRequestSuccessful = true;
				currentArchiveRequest.nextRequestTime = 0;
				markArchiveRequestResult(request, result);
				dropCurrentArchiveInterval();
				predArchiveRequest = currentArchiveRequest;
				currentArchiveRequest = null;
			} else {
				currentArchiveRequest.lastRequestSuccessful = false;
				currentArchiveRequest.nextRequestTime = 0;
				dropCurrentArchiveInterval();
				predArchiveRequest = currentArchiveRequest;
				currentArchiveRequest = null;
			}
		} else {
			currentArchiveRequest.lastRequestSuccessful = false;
			currentArchiveRequest.nextRequestTime = 0;
			dropCurrentArchiveInterval();
			predArchiveRequest = currentArchiveRequest;
			currentArchiveRequest = null;
		}
	}

	/**
	 * currentRegularRequest must be non-null; the request is retried one meter request pause after
	 * now.
	 */
	public void onRegularRequestError() {
		log.finer("currentRegularRequest " + (currentRegularRequest == null ? " null" : "OK"));
		currentRegularRequest.lastRequestTime = System.currentTimeMillis();
		currentRegularRequest.lastRequestSuccessful = false;
		currentRegularRequest.incrementTryCount();
		currentRegularRequest.nextRequestTime = currentRegularRequest.lastRequestTime + meter.getRequestsPause();
	}

	public void onArchiveRequestError() {
		currentArchiveRequest.lastRequestTime = System.currentTimeMillis();
		currentArchiveRequest.lastRequestSuccessful = false;
		currentArchiveRequest.incrementTryCount();
		currentArchiveRequest.nextRequestTime = currentArchiveRequest.lastRequestTime + meter.getRequestsPause();
	}

	public void onMeterConnect(long meterTime) {
		if (diClient != null) {
			diClient.onConnect(System.currentTimeMillis());
		}
	}

	public void onMeterDisconnect(long meterTime) {
	}

	/**
	 * Builds a standalone request that is never stored as current, so its results do not go
	 * through the group's result callbacks.
	 */
	public IRequest makeLastValuesRequest() {
		Request request = createNewRequest();
		request.regularRequest = true;
		request.requestType = RequestType.LastValue;
		return request;
	}

	public IRequest makeArchiveRequest(long fromDate, long toDate) {
		Request request = createNewRequest();
		request.regularRequest = false;
		request.requestType = RequestType.ArchiveValue;
		request.requestStartDate = fromDate;
		request.requestEndDate = toDate;
		return request;
	}

	/**
	 * Calls getRequest on both groups, so comparing has its side effects: the running maximum is
	 * reset, an archive request may be created, and stale requests may be cleared. Groups with a
	 * due request sort first. Two regular requests sort by start date, and a regular request sorts
	 * before an archive one (0 - 1 = -1).
	 */
	public int compareTo(ParametersGroup other) {
		IRequest request = getRequest();
		IRequest otherRequest = other.getRequest();
		if (request == null) {
			return otherRequest == null ? 0 : 1;
		}
		if (otherRequest == null) {
			return -1;
		}
		if (request.isRegularRequest() && otherRequest.isRegularRequest()) {
			return (int) Math.signum(request.getRequestStartDate() - otherRequest.getRequestStartDate());
		}
		return (request.isRegularRequest() ? 0 : 1) - (otherRequest.isRegularRequest() ? 0 : 1);
	}

	/**
	 * On each fire, regularRequestEndTime becomes now. An existing regular request keeps its start
	 * and has its end stretched to now, capped by maxRequestLength. Any Throwable is logged and
	 * not passed back to Quartz.
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {
			log.fine("Сработало расписание группы start");

			requestsLock.lock();
			try {
				regularRequestEndTime = System.currentTimeMillis();
				if (currentRegularRequest == null) {
					currentRegularRequest = createNewRegularRequest();
				} else {
					if (maxRequestLength == null) {
						initMaxRequestLength();
					}
					if (maxRequestLength > 0) {
						currentRegularRequest.requestEndDate = Math.min(currentRegularRequest.requestStartDate + maxRequestLength, regularRequestEndTime);
					} else {
						currentRegularRequest.requestEndDate = regularRequestEndTime;
					}
				}
				scheduleExecuteTime = regularRequestEndTime;
				log.fine("end");
			} finally {
				requestsLock.unlock();
			}
		} catch (Throwable ex) {
			log.warning("Ошибка расписания " + LoggingUtils.dumpThrowable(ex));
		}
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "{" + "name=" + groupName + ", scheduler=\"" + scheduler + "\", requestInterval=" + requestInterval + ", maxRequestLength=" + maxRequestLength
				+ ", requestType=" + requestType + ", requestAtReservePort = " + requestWithReserveChannel + ", archType=" + archType + ", archPeriodType=" + archPeriodType + ", archPeriod="
				+ archPeriod + ", archControlLength=" + archControlLength + "}";
	}

	public String getArchPeriodTypeStr() {
		return (archPeriodType == 1 ? "Секунды" : (archPeriodType == 2 ? "Месяцы" : (archPeriodType == 3 ? "Годы" : "неизвестно " + archPeriodType)));
	}

	public String getArchTypeStr() {
		return (archType == 1 ? "синхронный" : archType == 2 ? "асинхронный" : "неизвестно " + archType);
	}

	public String getRequestTypeStr() {
		return requestType.toString();
	}

	public String getCurrentArchiveRequestStr() {
		return currentArchiveRequest == null ? "нет" : currentArchiveRequest.toString(true);
	}

	public String getCurrentRegularRequestStr() {
		return currentRegularRequest == null ? "нет" : currentRegularRequest.toString(true);
	}

	public String getLastArchiveRequestStr() {
		return predArchiveRequest == null ? "нет" : predArchiveRequest.toString(true);
	}

	public String getLastRegularRequestStr() {
		return predRegularRequest == null ? "нет" : predRegularRequest.toString(true);
	}

	/**
	 * Manual archive request from monitoring; it is refused while one is pending and replaced by
	 * nothing until that one finishes.
	 */
	public String addArchiveRequest(long fromDate, long toDate) {
		if (currentArchiveRequest != null) {
			return "В группе уже есть архивный запрос";
		}
		Request archiveRequest = createNewArchiveRequest(fromDate, toDate);
		archiveRequest.regularRequest = false;
		currentArchiveRequest = archiveRequest;

		return "OK";
	}

	/**
	 * Mutable state of one request. The group sets its fields directly, and the request driver
	 * fills values and reads the dates.
	 */
	private static class Request implements IRequest, IRequestRMX, Serializable {

		private static final long serialVersionUID = -3286770755460028138L;

		private RequestStatus requestStatus;

		private RequestType requestType;

		private boolean regularRequest;

		private long requestStartDate;

		private long requestEndDate;

		private long lastRequestTime;

		private long nextRequestTime;

		private boolean lastRequestSuccessful;

		private ICommandResult lastRequestResult;

		// Количество попыток
		private AtomicInteger tryCount = new AtomicInteger(0);

		private List<Tag> values;

		public RequestStatus getRequestStatus() {
			return requestStatus;
		}

		public RequestType getRequestType() {
			return requestType;
		}

		public boolean isRegularRequest() {
			return regularRequest;
		}

		public long getRequestStartDate() {
			return requestStartDate;
		}

		public long getRequestEndDate() {
			return requestEndDate;
		}

		public long getLastRequestTime() {
			return lastRequestTime;
		}

		public long getNextRequestTime() {
			return nextRequestTime;
		}

		public boolean isLastRequestSuccessful() {
			return lastRequestSuccessful;
		}

		public int getTryCount() {
			return tryCount.get();
		}

		public List<Tag> getRequestValues() {
			return values;
		}

		public void incrementTryCount() {
			int tryCountValue = tryCount.get();
			tryCount.compareAndSet(tryCountValue, tryCountValue + 1);
		}

		public ICommandResult getLastRequestResult() {
			return lastRequestResult;
		}

		public void setLastRequestResult(ICommandResult lastRequestResult) {
			this.lastRequestResult = lastRequestResult;
		}

		@Override
		public String toString() {
			return toString(false);
		}

		/**
		 * debug appends success flag and last/next request times; dated ranges are shown for
		 * archive requests and for regular ArchiveValue requests.
		 */
		public String toString(boolean debug) {
			DateFormat format = EnergyNodeUtils.getStandartdateFormatter();
			String requestStr = "Request{ ";
			requestStr += (regularRequest ? "регулярный" : "архивный") + ", ";
			if (regularRequest) {
				requestStr += this.requestType + ", ";
			}
			if (!regularRequest || RequestType.ArchiveValue.equals(this.requestType)) {
				requestStr += "от " + format.format(requestStartDate) + " до " + format.format(requestEndDate) + ", ";
			}
			requestStr += "попыток = " + tryCount + ", ";
			if (debug) {
				requestStr += "successful = " + lastRequestSuccessful;
				requestStr += "lastRequestTime = " + format.format(lastRequestTime) + ", ";
				requestStr += "nextRequestTime = " + format.format(nextRequestTime);
			}
			return requestStr + "}";
		}

		public String getLastRequestTimeStr() {
			return EnergyNodeUtils.getStandartdateFormatter().format(getLastRequestTime());
		}

		public String getNextRequestTimeStr() {
			return EnergyNodeUtils.getStandartdateFormatter().format(getNextRequestTime());
		}

		public String getRequestEndDateStr() {
			return EnergyNodeUtils.getStandartdateFormatter().format(getRequestEndDate());
		}

		public String getRequestStartDateStr() {
			return EnergyNodeUtils.getStandartdateFormatter().format(getRequestStartDate());
		}

		public String getRequestStatusStr() {
			return getRequestStatus().toString();
		}

		public String getRequestValuesStr() {
			if (values == null) {
				return "";
			}
			StringBuilder sb = new StringBuilder();

			for (Tag tag : values) {
				sb.append(tag).append("\n");
			}
			return sb.toString();
		}

		public String getRequestTypeStr() {
			return getRequestType().toString();
		}

		public String getLastRequestResultStr() {
			return lastRequestResult == null ? "нет" : lastRequestResult.toString();
		}

		/**
		 * The copy shares the tryCount counter and the values list with this request, so
		 * increments or added tags show on both.
		 */
		public IRequest makeCopy() {
			Request copy = new Request();
			copy.lastRequestResult = lastRequestResult;
			copy.lastRequestSuccessful = lastRequestSuccessful;
			copy.lastRequestTime = lastRequestTime;
			copy.nextRequestTime = nextRequestTime;
			copy.regularRequest = regularRequest;
			copy.requestEndDate = requestEndDate;
			copy.requestStartDate = requestStartDate;
			copy.requestStatus = requestStatus;
			copy.requestType = requestType;
			copy.tryCount = tryCount;
			copy.values = values;

			return copy;
		}

	}

	public String[] getRMXKeys() {
		return new String[] { RMX_LAST_REGULAR_REQUEST_KEY, RMX_LAST_ARCHIVE_REQUEST_KEY, RMX_CURR_REGULAR_REQUEST_KEY, RMX_CURR_ARCHIVE_REQUEST_KEY };
	}

	/**
	 * Returns null for an unknown key, and also when the requested slot is empty.
	 */
	public IMonitoredObject getRMXMapElement(String key) {
		if (RMX_LAST_REGULAR_REQUEST_KEY.equals(key)) {
			return predRegularRequest;
		}
		if (RMX_LAST_ARCHIVE_REQUEST_KEY.equals(key)) {
			return predArchiveRequest;
		}
		if (RMX_CURR_REGULAR_REQUEST_KEY.equals(key)) {
			return currentRegularRequest;
		}
		if (RMX_CURR_ARCHIVE_REQUEST_KEY.equals(key)) {
			return currentArchiveRequest;
		}
		return null;
	}

	/**
	 * Failures from diClient are logged and swallowed so that result handling can finish resetting
	 * the request.
	 */
	private void dropCurrentArchiveInterval() {
		if (diClient != null) {
			try {
				diClient.dropCurrentArchiveInterval();
			} catch (Throwable e) {
				log.info("Ошибка сброса запроса на архив в сервере целостности.\nПричина:" + LoggingUtils.dumpThrowable(e));
			}
		}
	}

	/**
	 * Synchronous archives, or per-tag marking, report every tag; otherwise one call reports the
	 * maximum timestamp gathered by onRegularData.
	 */
	private void markRegularData(ICommandResult commandResult) {
		if (diClient != null) {
			if (archType == 1) {
				markEachRegularTag();
			} else {
				if (markEachRegularData) {
					markEachRegularTag();
				} else {
					diClient.onRegularData(maxRegularRequestTimestamp);
				}
			}
		}
	}

	/**
	 * Timestamps are reported in ascending order; duplicate times are reported more than once.
	 */
	private void markEachRegularTag() {
		List<Long> timestamps = new ArrayList<Long>();
		for (Tag tag : currentRegularRequest.values) {
			timestamps.add(tag.getTimeStamp());
		}
		Collections.sort(timestamps);
		for (Long timestamp : timestamps) {
			diClient.onRegularData(timestamp);
		}
	}

	/**
	 * Any archive code other than RESULT_OK, DATA_MISS included, is reported as an archive error
	 * over the requested range. Asynchronous archives report the returned date range, and
	 * synchronous ones report the distinct tag timestamps.
	 */
	private void markArchiveRequestResult(IRequest request, ArchiveResult result) {
		if (diClient != null) {
			if (!ArchiveResultCodes.RESULT_OK.equals(result.getArchiveResultCode())) {
				diClient.onArchiveError(request.getRequestStartDate(), request.getRequestEndDate(), result.getArchiveResultCode());
			} else {
				if (archType == 2) {
					diClient.onAsyncArchiveData(result.getStartArchiveDate(), result.getEndArchiveDate());
				} else {
					Set<Long> timestamps = new HashSet<Long>();
					for (Tag tag : currentArchiveRequest.values) {
						timestamps.add(tag.getTimeStamp());
					}
					diClient.onSyncArchiveData(new ArrayList<Long>(timestamps));
				}
				diClient.dropCurrentArchiveInterval();
			}
		}
	}

	/**
	 * Only a RESULT_OK result with an aggregated maximum above 0, on an asynchronous group without
	 * per-tag marking, is reported as regular data.
	 */
	private void markRegularArchiveResult(IRequest request, ArchiveResult result) {
		if (diClient != null) {
			log.info("Размечает архив в DI " + result.getArchiveResultCode());
			if (!ArchiveResultCodes.RESULT_OK.equals(result.getArchiveResultCode())) {
				log.info("OnArchiveError");
				diClient.onArchiveError(request.getRequestStartDate(), request.getRequestEndDate(), result.getArchiveResultCode());
			} else {
				if (ArchiveResultCodes.RESULT_OK.equals(result.getArchiveResultCode())) {
					if (archType == 2 && !markEachRegularData && maxRegularRequestTimestamp > 0) {
						log.info("onArchiveOK  markRegularData");
						diClient.onRegularData(maxRegularRequestTimestamp);
					}
				}

			}
		}
	}

	/**
	 * Only ArchiveValue groups get a date window, running from regularRequestStartTime to the
	 * smaller of start plus cap and regularRequestEndTime.
	 */
	private Request createNewRegularRequest() {
		Request newRequest = createNewRequest();
		newRequest.regularRequest = true;
		if (RequestType.ArchiveValue.equals(newRequest.requestType)) {
			newRequest.requestStartDate = regularRequestStartTime;
			if (maxRequestLength == null) {
				initMaxRequestLength();
			}
			if (maxRequestLength > 0) {
				newRequest.requestEndDate = Math.min(newRequest.requestStartDate + maxRequestLength, regularRequestEndTime);
			} else {
				newRequest.requestEndDate = regularRequestEndTime;
			}
		}
		return newRequest;
	}

	/**
	 * The window end is capped. For example, with a 7-day cap and a 30-day gap, the request covers
	 * the first 7 days only.
	 */
	private Request createNewArchiveRequest(long fromDate, long toDate) {
		Request newRequest = createNewRequest();
		newRequest.regularRequest = false;
		newRequest.requestType = RequestType.ArchiveValue;
		newRequest.requestStartDate = fromDate;
		if (maxRequestLength == null) {
			initMaxRequestLength();
		}
		if (maxRequestLength > 0) {
			newRequest.requestEndDate = Math.min(newRequest.requestStartDate + maxRequestLength, toDate);
		} else {
			newRequest.requestEndDate = toDate;
		}
		return newRequest;
	}

	/**
	 * Example: archType 1, archPeriodType 1, archPeriod 1800 gives 1800000 ms per record, and with
	 * 50 records the cap is 90000000 ms (25 h). An unknown period type leaves the period at 0,
	 * which means no cap.
	 */
	private void initMaxRequestLength() {
		if (maxRequestLength == null) {
			if (archType == 1) {
				long channelPeriod = 0;
				switch (archPeriodType) {
				case 1:
					channelPeriod = archPeriod * 1000;
					break;
				case 2:
					channelPeriod = archPeriod * 31 * 24 * 60 * 60 * 1000;
					break;
				case 3:
					channelPeriod = archPeriod * 365 * 24 * 60 * 60 * 1000;
					break;
				}
				maxRequestLength = maxRequestRecordsCount * channelPeriod;
			} else {
				maxRequestLength = maxAsyncChannelRequestPeriod;
			}
		}
	}

	/**
	 * New requests are due immediately, in WAIT status, with the group's request type and an empty
	 * value list.
	 */
	private Request createNewRequest() {
		Request newRequest = new Request();
		newRequest.lastRequestSuccessful = false;
		newRequest.lastRequestTime = 0;
		newRequest.nextRequestTime = System.currentTimeMillis();
		newRequest.requestType = this.requestType;
		newRequest.requestStatus = RequestStatus.WAIT;
		newRequest.values = new ArrayList<Tag>();
		return newRequest;
	}

	public void setRoundType(int roundType) {
		this.roundType = roundType;
	}

	public int getRoundType() {
		return roundType;
	}

	public void setRoundInterval(int roundInterval) {
		this.roundInterval = roundInterval;
	}

	public int getRoundInterval() {
		return roundInterval;
	}

	public boolean isRounded() {
		return roundInterval > 0 && roundType > ROUND_TIME_OFF;
	}
}
