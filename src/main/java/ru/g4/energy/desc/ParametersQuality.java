package ru.g4.energy.desc;

/**
 * Особые коды качества параметра от драйвера. Коды OPC (0..255) передаются как есть.
 */
public enum ParametersQuality {
	/** параметр не поддерживается счетчиком */
	UNSUPPORTED_PARAMETER(256, 0);

	private int number;
	private int opcValue;

	ParametersQuality(int number, int opcValue) {
		this.number = number;
		this.opcValue = opcValue;
	}

	public int getOpcValue() {
		return opcValue;
	}

	public static ParametersQuality getQualityByNumber(int number) {
		for (ParametersQuality quality : values()) {
			if (quality.number == number) {
				return quality;
			}
		}
		return null;
	}
}
