/*
 * Заменитель (stand-in): прокси удаленных объектов XJNDI; здесь отдает заглушку RMI как есть.
 */
package ru.g4.xjndi;

public class RMIProxy {
	private static final RMIProxy instance = new RMIProxy();

	public static RMIProxy getInstance() {
		return instance;
	}

	public XRemote createProxy(String url, XRemote remote) {
		return remote;
	}
}
