/*
 * Meter identity in driver terms. The fields are public and mutable; only meterType is set by the
 * constructor, the rest stay 0 or null until assigned. ExampleDriver keys its meters by serial.
 */
package ru.g4.energy.drivers.util.msg;

import java.util.TimeZone;

/**
 * Данные счетчика в виде, понятном драйверу
 */
public class MeterInfo {
	public int meterType;
	public int address;
	public String password;
	public long serial;
	public TimeZone timeZone;

	public MeterInfo(int meterType) {
		this.meterType = meterType;
	}

	/**
	 * Leaves out password and time zone.
	 */
	@Override
	public String toString() {
		return "MeterInfo{type=" + meterType + ", address=" + address + ", serial=" + serial + "}";
	}
}
