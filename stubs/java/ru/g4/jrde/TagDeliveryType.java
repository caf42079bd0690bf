/*
 * Заменитель (stand-in): тип доставки тега хранилища jrde.
 */
package ru.g4.jrde;

public enum TagDeliveryType {
	IN,
	OUT,
	IN_TU
}
