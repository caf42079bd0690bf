/*
 * Заменитель (stand-in): менеджер физических каналов phch2: один канал на равные
 * параметры, захватывается одним пользователем за раз.
 */
package ru.g4.phch2.factory;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.g4.phch2.IPhysicalChannel;
import ru.g4.phch2.error.CaptureChannelTimeoutException;

public class PhysicalChannelManager {
	private final List<IChannelFactory> factoryList;
	private final Map<ChannelParameters, IPhysicalChannel> channels = new HashMap<ChannelParameters, IPhysicalChannel>();
	private final Set<IPhysicalChannel> captured = new HashSet<IPhysicalChannel>();

	public PhysicalChannelManager(List<IChannelFactory> factoryList) {
		this.factoryList = factoryList;
	}

	private IPhysicalChannel getChannel(ChannelParameters params) throws IOException {
		IPhysicalChannel channel = channels.get(params);
		if (channel == null) {
			for (IChannelFactory factory : factoryList) {
				channel = factory.createChannel(params);
				if (channel != null) {
					break;
				}
			}
			if (channel == null) {
				throw new IOException("Нет фабрики для канала " + params);
			}
			channels.put(params, channel);
		}
		return channel;
	}

	public synchronized IPhysicalChannel captureChannel(ChannelParameters params, long timeout)
			throws IOException, InterruptedException, CaptureChannelTimeoutException {
		IPhysicalChannel channel = getChannel(params);
		long end = System.currentTimeMillis() + timeout;
		while (captured.contains(channel)) {
			long rest = end - System.currentTimeMillis();
			if (rest <= 0) {
				throw new CaptureChannelTimeoutException("Канал " + params + " занят");
			}
			wait(rest);
		}
		captured.add(channel);
		return channel;
	}

	public synchronized IPhysicalChannel captureChannel(ChannelParameters params) throws IOException,
			InterruptedException {
		IPhysicalChannel channel = getChannel(params);
		while (captured.contains(channel)) {
			wait();
		}
		captured.add(channel);
		return channel;
	}

	public synchronized IPhysicalChannel tryToCaptureChannel(ChannelParameters params) throws IOException,
			EChannelAccessException {
		IPhysicalChannel channel = getChannel(params);
		if (captured.contains(channel)) {
			throw new EChannelAccessException("Канал " + params + " занят");
		}
		captured.add(channel);
		return channel;
	}

	public synchronized void releaseChannel(IPhysicalChannel channel) {
		captured.remove(channel);
		notifyAll();
	}
}
