/*
 * Заменитель (stand-in): параметры TCP-клиента phch2.
 */
package ru.g4.phch2.parameters;

import ru.g4.phch2.factory.ChannelParameters;

public class TCPClientParameters extends ChannelParameters {
	private final String host;
	private final int port;

	public TCPClientParameters(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public void checkConstrains() throws Throwable {
		if (host == null || host.isEmpty()) {
			throw new IllegalArgumentException("Не задан адрес");
		}
		if (port < 1 || port > 65535) {
			throw new IllegalArgumentException("Неверный порт " + port);
		}
	}

	@Override
	public String toString() {
		return "TCP " + host + ":" + port;
	}
}
