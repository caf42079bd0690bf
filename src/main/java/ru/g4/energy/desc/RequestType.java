/*
 * Maps request numbers 1 and 2 to LastValue and ArchiveValue; any other number gives null.
 */
package ru.g4.energy.desc;

public enum RequestType {
	LastValue,
	ArchiveValue;

	public static RequestType requestTypeByNumber(int number) {
		if (number == 1) return LastValue;
		if (number == 2) return ArchiveValue;

		return null;
	}
}
