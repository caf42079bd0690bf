/*
 * Заменитель (stand-in): параметр канала сервера целостности (DI).
 */
package ru.g4.di.model.objects;

public class Parameter {
	private final String name;

	public Parameter(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
