/*
 * Заменитель (stand-in): тег хранилища jrde типа Boolean.
 */
package ru.g4.jrde.tag;

public class BooleanTag extends Tag<Boolean> {
	private static final long serialVersionUID = 1L;
}
