/*
 * Заменитель (stand-in): параметры модема на последовательном порту phch2.
 */
package ru.g4.phch2;

import ru.g4.phch2.parameters.DataBits;
import ru.g4.phch2.parameters.ParityCheck;
import ru.g4.phch2.parameters.StopBits;

public class ModemParameters extends SerialParameters {
	private final String initString;
	private final String phone;

	public ModemParameters(int portNumber, int speed, DataBits dataBits, StopBits stopBits, ParityCheck parity,
			String initString, String phone) {
		super(portNumber, speed, dataBits, stopBits, parity);
		this.initString = initString;
		this.phone = phone;
	}

	@Override
	public void checkConstrains() throws Throwable {
		super.checkConstrains();
		if (phone == null || phone.isEmpty()) {
			throw new IllegalArgumentException("Не задан номер телефона");
		}
	}

	@Override
	public String toString() {
		return super.toString() + " init=" + initString + " phone=" + phone;
	}
}
