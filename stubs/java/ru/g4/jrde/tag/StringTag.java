/*
 * Заменитель (stand-in): тег хранилища jrde типа String.
 */
package ru.g4.jrde.tag;

public class StringTag extends Tag<String> {
	private static final long serialVersionUID = 1L;
}
