/*
 * Заменитель (stand-in): служба имен XJNDI поверх реестра java.rmi по адресу
 * ru.g4.xjndi.java.naming.provider.url.list.write (host:port, по умолчанию 127.0.0.1:1099).
 * Если там никто не отвечает, реестр создается в этом процессе. Серверные сокеты RMI
 * слушают только адрес этого хоста. Имена: <ru.g4.xjndi.node.name>/<суффикс>.
 */
package ru.g4.xjndi;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMISocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.LinkedHashMap;
import java.util.Map;

public class XJNDI {
	private static XJNDI instance;

	private final String nodeName;
	private final Registry registry;
	private Registry ownRegistry;

	public static synchronized XJNDI getInstance() {
		if (instance == null) {
			instance = new XJNDI();
		}
		return instance;
	}

	private XJNDI() {
		String address = System.getProperty("ru.g4.xjndi.java.naming.provider.url.list.write", "127.0.0.1:1099");
		final String host = address.substring(0, address.lastIndexOf(':'));
		int port = Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
		nodeName = System.getProperty("ru.g4.xjndi.node.name", "g4.node");
		if (System.getProperty("java.rmi.server.hostname") == null) {
			System.setProperty("java.rmi.server.hostname", host);
		}
		try {
			final InetAddress bindAddress = InetAddress.getByName(host);
			RMISocketFactory.setSocketFactory(new RMISocketFactory() {
				public Socket createSocket(String h, int p) throws IOException {
					return new Socket(h, p);
				}

				public ServerSocket createServerSocket(int p) throws IOException {
					return new ServerSocket(p, 50, bindAddress);
				}
			});
		} catch (IOException ex) {
			throw new IllegalStateException("Не удалось задать адрес RMI " + host, ex);
		}
		Registry found;
		try {
			found = LocateRegistry.getRegistry(host, port);
			found.list();
		} catch (RemoteException ex) {
			try {
				ownRegistry = LocateRegistry.createRegistry(port);
				found = ownRegistry;
			} catch (RemoteException e) {
				throw new IllegalStateException("Не удалось создать реестр RMI на " + address, e);
			}
		}
		registry = found;
	}

	public void register(String suffix, XRemote object) {
		try {
			registry.rebind(nodeName + "/" + suffix, object);
		} catch (RemoteException ex) {
			throw new IllegalStateException("Не удалось зарегистрировать " + suffix, ex);
		}
	}

	public Map<String, XRemote> list(String suffix) {
		Map<String, XRemote> result = new LinkedHashMap<String, XRemote>();
		try {
			for (String name : registry.list()) {
				if (name.endsWith(suffix)) {
					result.put(name, (XRemote) registry.lookup(name));
				}
			}
		} catch (Exception ex) {
			throw new IllegalStateException("Ошибка чтения реестра RMI", ex);
		}
		return result;
	}

	/** снимает регистрацию имен этого узла с указанным суффиксом */
	public void unbind(String suffix) {
		try {
			for (String name : registry.list()) {
				if (name.startsWith(nodeName + "/") && name.endsWith(suffix)) {
					registry.unbind(name);
				}
			}
		} catch (Exception ex) {
			throw new IllegalStateException("Ошибка снятия регистрации в реестре RMI", ex);
		}
	}

	public void shutdown() {
		unbind("");
		if (ownRegistry != null) {
			try {
				UnicastRemoteObject.unexportObject(ownRegistry, true);
			} catch (RemoteException ex) {
				// реестр уже снят
			}
		}
	}
}
