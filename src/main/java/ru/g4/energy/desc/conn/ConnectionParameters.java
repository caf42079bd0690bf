/*
 * Keeps the name/value pairs of the connParameters attribute in insertion order. Repeating a name
 * replaces its value but keeps its first position, and an unknown name reads as null.
 */
package ru.g4.energy.desc.conn;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Параметры запросов подсоединения (атрибут connParameters: "пар1=значение1,пар2=значение2")
 */
public class ConnectionParameters {

	private Map<String, String> parameters = new LinkedHashMap<String, String>();

	public void addParameter(String name, String value) {
		parameters.put(name, value);
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	@Override
	public String toString() {
		return parameters.toString();
	}
}
