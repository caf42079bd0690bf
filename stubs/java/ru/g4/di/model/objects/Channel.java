/*
 * Заменитель (stand-in): канал сервера целостности (DI).
 */
package ru.g4.di.model.objects;

public abstract class Channel {
	private final String name;
	private Long addDate;

	protected Channel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public ChannelPeriodType getPeriodType() {
		return null;
	}

	public long getPeriod() {
		return 0;
	}

	public void setAddDate(Long addDate) {
		this.addDate = addDate;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{" + name + "}";
	}
}
