/*
 * Holds conversion attributes exactly as configured. Boxed fields stay null when an attribute is
 * absent, unlike FloatParameter's primitive defaults of 1, 0 and 0.
 */
package ru.g4.energy.desc;

/**
 * Параметр в том виде, в котором он прочитан из конфига. Незаданные атрибуты - null.
 */
public class CfgParameter extends BaseParameter {

	/**
	 * Scale, offset and decimal shift applied to the tag value; each is null if unset.
	 */
	private Float koef;
	private Float offset;
	private Integer shift;
	/**
	 * Protocol-side scale, offset and shift; each is null if unset.
	 */
	private Float protocolKoef;
	private Float protocolOffset;
	private Integer protocolShift;

	public Float getKoef() {
		return koef;
	}

	public void setKoef(Float koef) {
		this.koef = koef;
	}

	public Float getOffset() {
		return offset;
	}

	public void setOffset(Float offset) {
		this.offset = offset;
	}

	public Integer getShift() {
		return shift;
	}

	public void setShift(Integer shift) {
		this.shift = shift;
	}

	public Float getProtocolKoef() {
		return protocolKoef;
	}

	public void setProtocolKoef(Float protocolKoef) {
		this.protocolKoef = protocolKoef;
	}

	public Float getProtocolOffset() {
		return protocolOffset;
	}

	public void setProtocolOffset(Float protocolOffset) {
		this.protocolOffset = protocolOffset;
	}

	public Integer getProtocolShift() {
		return protocolShift;
	}

	public void setProtocolShift(Integer protocolShift) {
		this.protocolShift = protocolShift;
	}
}
