/*
 * Заменитель (stand-in): клиент сервера целостности (DI) в памяти. Печатает каждый вызов,
 * помнит последнюю метку регулярных данных канала, промежуток от нее до более поздней
 * метки подключения делает интервалом для запроса архива, отдает самый старый интервал
 * и забывает его при сбросе.
 */
package ru.g4.di.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.g4.di.model.objects.Channel;
import ru.g4.di.model.objects.EInvalidObject;
import ru.g4.di.model.objects.Interval;
import ru.g4.di.model.objects.IntervalStatus;
import ru.g4.di.model.objects.Parameter;

public class DIClientModule implements IDISingleModule, IDIRegularDataClient {
	private final Map<String, Long> lastRegularMarks = new HashMap<String, Long>();
	private final Map<String, List<Interval>> requestIntervals = new HashMap<String, List<Interval>>();
	private final List<String> marks = new ArrayList<String>();
	private int nextId = 1;

	public IDIRegularDataClient getClient() {
		return this;
	}

	private void print(String text) {
		marks.add(text);
		System.out.println("DI " + text);
	}

	/** все вызовы клиента в порядке поступления */
	public synchronized List<String> getMarks() {
		return new ArrayList<String>(marks);
	}

	public synchronized void registerChannel(Channel channel) {
		print("registerChannel " + channel);
		requestIntervals.put(channel.getName(), new ArrayList<Interval>());
	}

	public synchronized void registerParameterForChannel(Parameter parameter, String channelName) {
		print("registerParameter " + parameter.getName() + " " + channelName);
	}

	public synchronized void markRegularDataForChannel(long timestamp, Channel channel) {
		print("markRegularData " + channel.getName() + " " + timestamp);
		lastRegularMarks.put(channel.getName(), timestamp);
	}

	public synchronized void markConnectForChannel(long connectTime, Channel channel) {
		print("markConnect " + channel.getName() + " " + connectTime);
		Long last = lastRegularMarks.get(channel.getName());
		List<Interval> intervals = requestIntervals.get(channel.getName());
		if (last != null && last < connectTime && intervals != null) {
			Interval interval = new Interval(last, connectTime, IntervalStatus.Request);
			interval.setId(nextId++);
			intervals.add(interval);
			print("newRequestInterval " + channel.getName() + " " + interval);
		}
	}

	public synchronized void markIntervalForChannel(Interval interval, Channel channel) throws EInvalidObject {
		if (interval.getToDate() < interval.getFromDate()) {
			throw new EInvalidObject("Конец интервала раньше начала: " + interval);
		}
		print("markInterval " + channel.getName() + " " + interval);
	}

	public synchronized Interval getNextRequestIntervalByChannelName(String channelName) {
		List<Interval> intervals = requestIntervals.get(channelName);
		return intervals == null || intervals.isEmpty() ? null : intervals.get(0);
	}

	public synchronized void dropCurrentIntervalForChannel(String channelName, Integer intervalId) {
		print("dropInterval " + channelName + " " + intervalId);
		List<Interval> intervals = requestIntervals.get(channelName);
		if (intervals != null) {
			for (Interval interval : intervals) {
				if (interval.getId().equals(intervalId)) {
					intervals.remove(interval);
					break;
				}
			}
		}
	}
}
