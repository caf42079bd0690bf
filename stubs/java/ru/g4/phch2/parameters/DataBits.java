/*
 * Заменитель (stand-in): число бит данных канала phch2.
 */
package ru.g4.phch2.parameters;

public enum DataBits {
	DATA_BITS_7,
	DATA_BITS_8
}
