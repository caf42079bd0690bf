/*
 * Заменитель (stand-in): синхронный (периодический) канал сервера целостности (DI).
 */
package ru.g4.di.model.objects;

public class SyncChannel extends Channel {
	private final ChannelPeriodType periodType;
	private final long period;

	public SyncChannel(String name, ChannelPeriodType periodType, long period) {
		super(name);
		this.periodType = periodType;
		this.period = period;
	}

	@Override
	public ChannelPeriodType getPeriodType() {
		return periodType;
	}

	@Override
	public long getPeriod() {
		return period;
	}
}
