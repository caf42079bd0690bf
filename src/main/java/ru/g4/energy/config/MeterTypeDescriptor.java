/*
 * Describes one meter type by number, description and version, and orders types by number alone.
 */
package ru.g4.energy.config;

import java.io.Serializable;

/**
 * Описание типа счетчика, поддерживаемого драйвером
 */
public class MeterTypeDescriptor implements Serializable, Comparable<MeterTypeDescriptor> {

	private static final long serialVersionUID = 2481239826713645812L;

	private int meterTypeNumber;
	private String meterTypeDescription;
	private String version;

	public MeterTypeDescriptor(int meterTypeNumber, String meterTypeDescription, String version) {
		this.meterTypeNumber = meterTypeNumber;
		this.meterTypeDescription = meterTypeDescription;
		this.version = version;
	}

	public int getMeterTypeNumber() {
		return meterTypeNumber;
	}

	public String getMeterTypeDescription() {
		return meterTypeDescription;
	}

	/**
	 * Explicit comparisons avoid subtraction overflow; two descriptors with the same number
	 * compare as 0 even when their descriptions or versions differ.
	 */
	public int compareTo(MeterTypeDescriptor other) {
		return meterTypeNumber < other.meterTypeNumber ? -1 : (meterTypeNumber == other.meterTypeNumber ? 0 : 1);
	}

	@Override
	public String toString() {
		// Formats as "number - description (версия version)".
		return meterTypeNumber + " - " + meterTypeDescription + " (версия " + version + ")";
	}
}
