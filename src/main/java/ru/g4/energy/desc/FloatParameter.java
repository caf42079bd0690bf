package ru.g4.energy.desc;

/**
 * Параметр с плавающей точкой. Значение пересчитывается дважды: по протокольным
 * коэффициентам (значение источника) и по коэффициентам конфига (значение тега):
 * x * 10^shift * koef + offset.
 */
public class FloatParameter extends BaseParameter {

	private float koef = 1f;
	private float offset = 0f;
	private int shift = 0;
	private float protocolKoef = 1f;
	private float protocolOffset = 0f;
	private int protocolShift = 0;

	public double calculateSourceParameterValue(double rawValue) {
		return rawValue * Math.pow(10, protocolShift) * protocolKoef + protocolOffset;
	}

	public double calculateParameterValue(double sourceValue) {
		return sourceValue * Math.pow(10, shift) * koef + offset;
	}

	/**
	 * Обратный пересчет значения тега в значение для записи в счетчик
	 */
	public double calculateToMeterValue(double value) {
		double sourceValue = (value - offset) / koef / Math.pow(10, shift);
		return (sourceValue - protocolOffset) / protocolKoef / Math.pow(10, protocolShift);
	}

	public void setKoef(float koef) {
		this.koef = koef;
	}

	public void setOffset(float offset) {
		this.offset = offset;
	}

	public void setShift(int shift) {
		this.shift = shift;
	}

	public void setProtocolKoef(float protocolKoef) {
		this.protocolKoef = protocolKoef;
	}

	public void setProtocolOffset(float protocolOffset) {
		this.protocolOffset = protocolOffset;
	}

	public void setProtocolShift(int protocolShift) {
		this.protocolShift = protocolShift;
	}

	@Override
	public String toString() {
		return super.toString() + "{koef=" + koef + ", offset=" + offset + ", shift=" + shift + ", protocolKoef="
				+ protocolKoef + ", protocolOffset=" + protocolOffset + ", protocolShift=" + protocolShift + "}";
	}
}
