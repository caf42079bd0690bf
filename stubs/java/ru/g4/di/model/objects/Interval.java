/*
 * Заменитель (stand-in): интервал канала сервера целостности (DI).
 */
package ru.g4.di.model.objects;

public class Interval {
	private Integer id;
	private final Long fromDate;
	private final Long toDate;
	private final IntervalStatus status;

	public Interval(Long fromDate, Long toDate, IntervalStatus status) {
		this.fromDate = fromDate;
		this.toDate = toDate;
		this.status = status;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Long getFromDate() {
		return fromDate;
	}

	public Long getToDate() {
		return toDate;
	}

	@Override
	public String toString() {
		return "Interval{id=" + id + ", " + fromDate + " - " + toDate + ", " + status + "}";
	}
}
