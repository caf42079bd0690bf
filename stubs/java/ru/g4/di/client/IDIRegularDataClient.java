/*
 * Заменитель (stand-in): клиент сервера целостности (DI).
 */
package ru.g4.di.client;

import ru.g4.di.model.objects.Channel;
import ru.g4.di.model.objects.EInvalidObject;
import ru.g4.di.model.objects.Interval;
import ru.g4.di.model.objects.Parameter;

public interface IDIRegularDataClient {
	public void registerChannel(Channel channel);

	public void registerParameterForChannel(Parameter parameter, String channelName);

	public void markRegularDataForChannel(long timestamp, Channel channel);

	public void markConnectForChannel(long connectTime, Channel channel);

	public void markIntervalForChannel(Interval interval, Channel channel) throws EInvalidObject;

	public Interval getNextRequestIntervalByChannelName(String channelName);

	public void dropCurrentIntervalForChannel(String channelName, Integer intervalId);
}
