/*
 * Заменитель (stand-in): контроль четности канала phch2.
 */
package ru.g4.phch2.parameters;

public enum ParityCheck {
	PARITY_CHECK_NONE,
	PARITY_CHECK_EVEN,
	PARITY_CHECK_MARK,
	PARITY_CHECK_ODD,
	PARITY_CHECK_SPACE
}
