/*
 * Заменитель (stand-in): тег хранилища jrde типа Float.
 */
package ru.g4.jrde.tag;

public class FloatTag extends Tag<Double> {
	private static final long serialVersionUID = 1L;
}
