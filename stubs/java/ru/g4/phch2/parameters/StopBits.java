/*
 * Заменитель (stand-in): число стоповых бит канала phch2.
 */
package ru.g4.phch2.parameters;

public enum StopBits {
	STOP_BITS_1,
	STOP_BITS_2
}
