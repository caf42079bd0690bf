/*
 * Holds one meter's configuration, its parameter groups, and the runtime state of its link and
 * clock. Link state counts consecutive failed requests: onRequestError marks the meter
 * disconnected once requestsCount is reached, and onSuccessRequest clears both the count and the
 * flag. As a Quartz job, execute() only raises timeToSync, which stays set until onSyncTimeOK or
 * onSyncTimeError clears it. The link methods are synchronized on the meter; the time and
 * sync-flag accessors are not. Groups are published to the monitor by name, sorted.
 */
package ru.g4.energy.desc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

import ru.g4.energy.desc.conn.Connection;
import ru.g4.jrde.TagDescription;
import ru.g4.rmx.IMonitoredObject;
import ru.g4.rmx.IMonitoredObjectMap;

/**
 * Счетчик: параметры подключения, состояние связи, расхождение времени и
 * расписание синхронизации времени (quartz-задание).
 */
public class Meter implements Job, IMonitoredObjectMap {

	private int address;
	private Connection connDesc;
	private String password;
	private int meterType;
	private long serialNumber;
	private long timeZoneOffset;
	private boolean swSwitch;
	private String intStatusTagName;
	private TagDescription intStatusTagDescription;
	private String boolStatusTagName;
	private TagDescription boolStatusTagDescription;
	private String timeTagName;
	private TagDescription timeTagDescription;
	private String schedulerSyncTime;
	/**
	 * Boxed, so it stays null when not set.
	 */
	private Long meterInstallDate;

	/** число ошибок подряд, после которого связь со счетчиком считается потерянной */
	private int requestsCount = 3;

	/** пауза после неудачного запроса, мсек */
	private long requestsPause = 60000;

	/**
	 * Keyed by group name, so adding a group with an existing name replaces the earlier one.
	 */
	private Map<String, ParametersGroup> groups = new HashMap<String, ParametersGroup>();

	/**
	 * Starts true, so a new meter counts as connected until enough errors arrive.
	 */
	private boolean connected = true;
	/**
	 * Consecutive failed requests since the last success or reset.
	 */
	private int errorsCount = 0;
	/**
	 * System time minus meter time: a meter 5 s ahead has timeDiff -5000.
	 */
	private long timeDiff = 0;
	/**
	 * Raised by the scheduler in execute() and cleared by either sync outcome.
	 */
	private boolean timeToSync = false;

	public void addGroup(ParametersGroup group) {
		groups.put(group.getGroupName(), group);
	}

	public Map<String, ParametersGroup> getGroups() {
		return groups;
	}

	public synchronized boolean isConnected() {
		return connected;
	}

	/**
	 * With the default count of 3, the first two errors leave the meter connected and the third
	 * disconnects it. Later errors keep it disconnected and keep incrementing the counter.
	 */
	public synchronized void onRequestError() {
		errorsCount++;
		if (errorsCount >= requestsCount) {
			connected = false;
		}
	}

	/**
	 * A single success restores the link at once, however many errors preceded it.
	 */
	public synchronized void onSuccessRequest() {
		errorsCount = 0;
		connected = true;
	}

	/**
	 * Marks the meter disconnected but clears the error count, so the next success reconnects it.
	 */
	public synchronized void resetConnection() {
		errorsCount = 0;
		connected = false;
	}

	public long getTimeDiff() {
		return timeDiff;
	}

	public void setTimeDiff(long timeDiff) {
		this.timeDiff = timeDiff;
	}

	/** текущее время счетчика */
	public long getMeterTime() {
		// Example: timeDiff -5000 gives system time + 5000.
		return System.currentTimeMillis() - timeDiff;
	}

	/** сработало расписание синхронизации времени */
	public void execute(JobExecutionContext context) throws JobExecutionException {
		// Only raises the flag and performs no sync itself.
		timeToSync = true;
	}

	public boolean isTimeToSync() {
		return timeToSync;
	}

	public void onSyncTimeOK() {
		timeToSync = false;
	}

	/**
	 * Clears the flag like a success does, so a failed sync waits for the next trigger.
	 */
	public void onSyncTimeError() {
		timeToSync = false;
	}

	/**
	 * Group names sorted alphabetically, giving the monitor a stable order.
	 */
	public String[] getRMXKeys() {
		List<String> keys = new ArrayList<String>(groups.keySet());
		Collections.sort(keys);
		return keys.toArray(new String[keys.size()]);
	}

	/**
	 * Null for an unknown group name.
	 */
	public IMonitoredObject getRMXMapElement(String key) {
		return groups.get(key);
	}

	public int getAddress() {
		return address;
	}

	public void setAddress(int address) {
		this.address = address;
	}

	public Connection getConnDesc() {
		return connDesc;
	}

	public void setConnDesc(Connection connDesc) {
		this.connDesc = connDesc;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getMeterType() {
		return meterType;
	}

	public void setMeterType(int meterType) {
		this.meterType = meterType;
	}

	public long getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(long serialNumber) {
		this.serialNumber = serialNumber;
	}

	public long getTimeZoneOffset() {
		return timeZoneOffset;
	}

	public void setTimeZoneOffset(long timeZoneOffset) {
		this.timeZoneOffset = timeZoneOffset;
	}

	public boolean isSwSwitch() {
		return swSwitch;
	}

	public void setSwSwitch(boolean swSwitch) {
		this.swSwitch = swSwitch;
	}

	public String getIntStatusTagName() {
		return intStatusTagName;
	}

	public void setIntStatusTagName(String intStatusTagName) {
		this.intStatusTagName = intStatusTagName;
	}

	public TagDescription getIntStatusTagDescription() {
		return intStatusTagDescription;
	}

	public void setIntStatusTagDescription(TagDescription intStatusTagDescription) {
		this.intStatusTagDescription = intStatusTagDescription;
	}

	public String getBoolStatusTagName() {
		return boolStatusTagName;
	}

	public void setBoolStatusTagName(String boolStatusTagName) {
		this.boolStatusTagName = boolStatusTagName;
	}

	public TagDescription getBoolStatusTagDescription() {
		return boolStatusTagDescription;
	}

	public void setBoolStatusTagDescription(TagDescription boolStatusTagDescription) {
		this.boolStatusTagDescription = boolStatusTagDescription;
	}

	public String getTimeTagName() {
		return timeTagName;
	}

	public void setTimeTagName(String timeTagName) {
		this.timeTagName = timeTagName;
	}

	public TagDescription getTimeTagDescription() {
		return timeTagDescription;
	}

	public void setTimeTagDescription(TagDescription timeTagDescription) {
		this.timeTagDescription = timeTagDescription;
	}

	public String getSchedulerSyncTime() {
		return schedulerSyncTime;
	}

	public void setSchedulerSyncTime(String schedulerSyncTime) {
		this.schedulerSyncTime = schedulerSyncTime;
	}

	public Long getMeterInstallDate() {
		return meterInstallDate;
	}

	public void setMeterInstallDate(Long meterInstallDate) {
		this.meterInstallDate = meterInstallDate;
	}

	/**
	 * With a value of 1 or less, the first error disconnects; a changed value takes effect at the
	 * next error.
	 */
	public void setRequestsCount(int requestsCount) {
		this.requestsCount = requestsCount;
	}

	public long getRequestsPause() {
		return requestsPause;
	}

	/**
	 * Pause after a failed request in ms; 60000 unless set.
	 */
	public void setRequestsPause(long requestsPause) {
		this.requestsPause = requestsPause;
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "{address=" + address + ", serialNumber=" + serialNumber
				+ ", meterType=" + meterType + ", connected=" + connected + "}";
	}
}
