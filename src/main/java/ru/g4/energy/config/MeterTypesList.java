/*
 * Collects meter-type descriptors in insertion order, duplicates included, and exposes them as a
 * list and for iteration.
 */
package ru.g4.energy.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Список типов счетчиков, который заполняют драйверы
 */
public class MeterTypesList implements Serializable, Iterable<MeterTypeDescriptor> {

	private static final long serialVersionUID = -5226101738571920474L;

	private List<MeterTypeDescriptor> meterTypes = new ArrayList<MeterTypeDescriptor>();

	public void addMeterType(int meterTypeNumber, String description, String version) {
		meterTypes.add(new MeterTypeDescriptor(meterTypeNumber, description, version));
	}

	/**
	 * Returns the backing list itself, so a caller's changes alter this object.
	 */
	public List<MeterTypeDescriptor> getMeterTypes() {
		return meterTypes;
	}

	/**
	 * Iterates the same backing list in insertion order.
	 */
	public Iterator<MeterTypeDescriptor> iterator() {
		return meterTypes.iterator();
	}

	@Override
	public String toString() {
		return meterTypes.toString();
	}
}
