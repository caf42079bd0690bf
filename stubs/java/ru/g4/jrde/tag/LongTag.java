/*
 * Заменитель (stand-in): тег хранилища jrde типа Long.
 */
package ru.g4.jrde.tag;

public class LongTag extends Tag<Long> {
	private static final long serialVersionUID = 1L;
}
