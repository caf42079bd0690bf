/*
 * Заменитель (stand-in): параметры последовательного порта phch2.
 */
package ru.g4.phch2;

import ru.g4.phch2.factory.ChannelParameters;
import ru.g4.phch2.parameters.DataBits;
import ru.g4.phch2.parameters.ParityCheck;
import ru.g4.phch2.parameters.StopBits;

public class SerialParameters extends ChannelParameters {
	private final int portNumber;
	private final int speed;
	private final DataBits dataBits;
	private final StopBits stopBits;
	private final ParityCheck parity;

	public SerialParameters(int portNumber, int speed, DataBits dataBits, StopBits stopBits, ParityCheck parity) {
		this.portNumber = portNumber;
		this.speed = speed;
		this.dataBits = dataBits;
		this.stopBits = stopBits;
		this.parity = parity;
	}

	public void checkConstrains() throws Throwable {
		if (portNumber < 0) {
			throw new IllegalArgumentException("Неверный номер порта " + portNumber);
		}
		if (speed <= 0) {
			throw new IllegalArgumentException("Неверная скорость " + speed);
		}
	}

	@Override
	public String toString() {
		return "COM" + portNumber + " " + speed + " " + dataBits + " " + stopBits + " " + parity;
	}
}
