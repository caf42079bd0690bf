/*
 * Checks that EnergyNodeChannelManager opens the channel it hands out, lets one holder at a time
 * capture the channel for given parameters, and frees a channel whose open fails so later captures
 * try the open again.
 */
package ru.g4.energy.phch2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import ru.g4.phch2.IPhysicalChannel;
import ru.g4.phch2.factory.ChannelParameters;
import ru.g4.phch2.factory.EChannelAccessException;
import ru.g4.phch2.factory.IChannelFactory;
import ru.g4.phch2.parameters.TCPClientParameters;

/** Менеджер каналов открывает захваченный канал */
public class EnergyNodeChannelManagerTest {

	@Test
	public void capturedChannelIsOpened() throws Exception {
		final List<String> opened = new ArrayList<String>();
		// Each channel from this factory records its parameters' text when opened, so opened
		// counts the opens.
		IChannelFactory factory = new IChannelFactory() {
			public IPhysicalChannel createChannel(final ChannelParameters params) {
				return new IPhysicalChannel() {
					public void open() {
						opened.add(params.toString());
					}
				};
			}
		};
		EnergyNodeChannelManager manager = new EnergyNodeChannelManager(Collections.singletonList(factory));
		IPhysicalChannel channel = manager.captureChannel(new TCPClientParameters("127.0.0.1", 4001));
		assertEquals("[TCP 127.0.0.1:4001]", opened.toString());
		try {
			// The channel for these parameters is still held, so a non-waiting capture is refused.
			manager.tryToCaptureChannel(new TCPClientParameters("127.0.0.1", 4001));
			fail();
		} catch (EChannelAccessException ex) {
			// канал занят
		}
		manager.releaseChannel(channel);
		// After release the same channel object comes back and is opened again.
		assertSame(channel, manager.tryToCaptureChannel(new TCPClientParameters("127.0.0.1", 4001)));
		manager.releaseChannel(channel);
		manager.captureChannel(new TCPClientParameters("127.0.0.1", 4001), 100);
		// Three captures here, three opens: the channel is reopened on each capture.
		assertEquals(3, opened.size());
	}

	@Test
	public void channelFailingToOpenIsReleased() throws Exception {
		// This factory's channels throw IOException from open.
		EnergyNodeChannelManager manager = new EnergyNodeChannelManager(Collections.<IChannelFactory>singletonList(
				params -> () -> {
					throw new IOException("порт не открыт");
				}));
		TCPClientParameters params = new TCPClientParameters("127.0.0.1", 4001);
		assertThrows(IOException.class, () -> manager.captureChannel(params, 100));
		// The later captures see IOException again rather than a busy channel, so the first
		// failure released it.
		assertThrows(IOException.class, () -> manager.tryToCaptureChannel(params));
		assertThrows(IOException.class, () -> manager.captureChannel(params));
	}
}
