/*
 * Drives one ConnectionThread over a connection with a main Ethernet port and a reserve COM port,
 * using a fake driver whose result code, value time and delay each test sets. Requests go through
 * executeOuterRequest, whose callback has already fired when it returns, so tests read results at
 * once; other tests start the thread and watch its state. They check how value times are rounded,
 * when the current port flips between main and reserve, that a stopped poll gives its port lock
 * back, and how the meter status tag follows the port.
 */
package ru.g4.energy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import ru.g4.energy.config.MeterTypesList;
import ru.g4.energy.desc.IRequest;
import ru.g4.energy.desc.LongParameter;
import ru.g4.energy.desc.ParametersGroup;
import ru.g4.energy.desc.conn.Connection;
import ru.g4.energy.wrapper.CommandResultCodes;
import ru.g4.energy.wrapper.EnergyProcessorAdapter;
import ru.g4.energy.wrapper.IArchiveResult;
import ru.g4.energy.wrapper.ICommandResult;
import ru.g4.energy.wrapper.IMeter;
import ru.g4.energy.wrapper.IProcessor;
import ru.g4.energy.wrapper.IRequestCallback;
import ru.g4.jrde.TagDeliveryType;
import ru.g4.jrde.TagDescription;
import ru.g4.jrde.TagStore;
import ru.g4.jrde.tag.LongTag;
import ru.g4.jrde.tag.Tag;

/** Округление времени значений и переключение на резервный порт */
public class ConnectionThreadTest {
	/**
	 * One Ethernet port (id 1) as main and one COM port (id 2) as reserve, one meter at address 1
	 * with group G of request type 1 holding parameter 1 bound to tag T.
	 */
	public static final String CONFIG = "<Energy version='1'>"
			+ "<EthernetPort id='1' type='1' ipAddress='127.0.0.1' port='4001'/>"
			+ "<COMPort id='2' port='1' connectionType='1' speed='9600' dataBits='8' stopBits='1' parityCheck='1'/>"
			+ "<Connection portId='1' reservePort='2'>"
			+ "<Meter meterType='0' serialNumber='1' address='1' password='1' timeZoneOffset='0' swSwitch='false'>"
			+ "<ParametersGroup name='G' requestType='1'><Parameter address='1' valueTag='T'/></ParametersGroup>"
			+ "</Meter></Connection></Energy>";

	/** драйвер отвечает заданным кодом и значением параметра с заданным временем, через delay мс */
	static class FakeProcessor implements IProcessor {
		/**
		 * Code reported by every command; tests set it before a request and read the port or
		 * status change after it.
		 */
		int resultCode = 1;
		long valueTime;
		long delay;
		/**
		 * Incremented by the polling thread and read by the test thread while it waits, hence
		 * volatile.
		 */
		volatile int calls;

		public void requestParams(IMeter meter, List<Integer> params, IRequestCallback callback, ICommandResult result) {
			calls++;
			try {
				// A long delay keeps the call blocked so a test can stop the thread mid-request;
				// an interrupt ends the sleep early and the interrupt flag is set again before the
				// answer goes out.
				Thread.sleep(delay);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
			// Answers value 7 with quality 192 at valueTime for the first requested parameter,
			// before the result code is set.
			callback.onLongParam(7, valueTime, 192, params.get(0), false);
			result.setResultCode(resultCode);
		}

		public void requestArchive(IMeter meter, List<Integer> params, long start, long end, IRequestCallback callback,
				IArchiveResult result) {
			result.setResultCode(resultCode);
		}

		public void syncTime(IMeter meter, long time, ICommandResult result) {
			result.setResultCode(resultCode);
		}

		public void writeLongParameter(IMeter meter, int number, long value, ICommandResult result) {
		}

		public void writeDoubleParameter(IMeter meter, int number, double value, ICommandResult result) {
		}

		public void writeDiscreteParameter(IMeter meter, int number, boolean value, ICommandResult result) {
		}

		public void getAvailableMeterTypes(MeterTypesList meterTypesList) {
		}

		public void test() {
		}
	}

	/**
	 * Keeps the last values result and all its tags, and any exception in error; other answers are
	 * ignored.
	 */
	static class Callback implements IOuterRequestCallback {
		List<Tag> tags = new ArrayList<Tag>();
		Throwable error;
		ICommandResult result;

		public void onLastValuesResult(IRequest request, ICommandResult result, List<Tag> requestTags) {
			this.result = result;
			tags.addAll(requestTags);
		}

		public void onArchiveResult(IRequest request, IArchiveResult result, List<Tag> requestTags) {
		}

		public void onWriteParameterResult(ICommandResult result, Tag tag) {
		}

		public void onExceptionResult(IRequest request, Throwable ex) {
			error = ex;
		}
	}

	private FakeProcessor processor = new FakeProcessor();
	private ParametersGroup group;
	private ConnectionThread thread;

	@Before
	public void setUp() throws Exception {
		// The parsed group's parameters are replaced by a LongParameter whose tag description is
		// set by hand, because this thread gets no TagStore to look tag T up in.
		Connection conn = RunningNode.parseConfig(CONFIG).getConnections().get(0);
		group = conn.getGroups().get(0);
		group.clearParameters();
		LongParameter parameter = new LongParameter();
		parameter.setAddress(1);
		parameter.setValueTagName("T");
		parameter.setValueTagDesc(new TagDescription("T", LongTag.class, TagDeliveryType.IN));
		group.addParameter(parameter);
		thread = new ConnectionThread(conn, null, processor);
	}

	/**
	 * Sets rounding to a 1000 ms interval of the given type, makes the driver stamp its value with
	 * valueTime, and returns the timestamp the tag ends up with.
	 */
	private long timeOfValue(int roundType, long valueTime) {
		group.setRoundType(roundType);
		group.setRoundInterval(1000);
		processor.valueTime = valueTime;
		Callback callback = new Callback();
		thread.executeOuterRequest(group.makeLastValuesRequest(), group, callback);
		return callback.tags.get(0).getTimeStamp();
	}

	@Test
	public void roundTypes() {
		// With 1000 ms steps, 1400 stays 1400 when rounding is off, goes down to 1000, up to 2000,
		// or to the nearest second (1400 to 1000, 1600 to 2000); 3000, already on a step, stays
		// 3000 when rounding up.
		assertEquals(1400, timeOfValue(ParametersGroup.ROUND_TIME_OFF, 1400));
		assertEquals(1000, timeOfValue(ParametersGroup.ROUND_TIME_DOWN, 1400));
		assertEquals(2000, timeOfValue(ParametersGroup.ROUND_TIME_UP, 1400));
		assertEquals(1000, timeOfValue(ParametersGroup.ROUND_TIME_ON, 1400));
		assertEquals(2000, timeOfValue(ParametersGroup.ROUND_TIME_ON, 1600));
		assertEquals(3000, timeOfValue(ParametersGroup.ROUND_TIME_UP, 3000));
	}

	@Test
	public void channelConnectErrorSwitchesPortBackAndForth() {
		// Code 1 keeps the main port; each request answered with code 7 flips the current port,
		// first to reserve COM1, then back to main.
		processor.resultCode = 1;
		thread.executeOuterRequest(group.makeLastValuesRequest(), group, new Callback());
		assertTrue(thread.getCurrentPortProcessorStr().startsWith("основной"));
		processor.resultCode = 7;
		thread.executeOuterRequest(group.makeLastValuesRequest(), group, new Callback());
		assertEquals("резервный - COM1", thread.getCurrentPortProcessorStr());
		thread.executeOuterRequest(group.makeLastValuesRequest(), group, new Callback());
		assertTrue(thread.getCurrentPortProcessorStr().startsWith("основной"));
	}

	@Test
	public void losingEveryMeterSwitchesPort() {
		// With code 2 the port is still main after one request and is reserve after three.
		processor.resultCode = 2;
		thread.executeOuterRequest(group.makeLastValuesRequest(), group, new Callback());
		assertTrue(thread.getCurrentPortProcessorStr().startsWith("основной"));
		thread.executeOuterRequest(group.makeLastValuesRequest(), group, new Callback());
		thread.executeOuterRequest(group.makeLastValuesRequest(), group, new Callback());
		assertEquals("резервный - COM1", thread.getCurrentPortProcessorStr());
	}

	@Test
	public void groupWithoutReserveChannelIsNotPolledOnReservePort() throws Exception {
		// Code 7 moves the thread to the reserve port after one driver call; with the group barred
		// from the reserve channel and then execute(null), the started thread reaches
		// TIMED_WAITING without a second call.
		processor.resultCode = 7;
		thread.executeOuterRequest(group.makeLastValuesRequest(), group, new Callback());
		group.setRequestWithReserveChannel(false);
		group.execute(null);
		thread.start();
		RunningNode.waitFor(() -> thread.getState() == Thread.State.TIMED_WAITING);
		thread.setStopped(true);
		assertEquals(1, processor.calls);
	}

	@Test
	public void pollingStoppedMidRequestReleasesPort() throws Exception {
		// The driver blocks for 60 s so the thread is caught inside a request; after stop,
		// interrupt and join, a helper thread must lock and unlock the same PortProcessor within 5
		// s, which needs the stopped poll to have released it. The helper is a daemon so a held
		// lock cannot keep the JVM running.
		processor.delay = 60000;
		group.execute(null);
		thread.start();
		RunningNode.waitFor(() -> processor.calls > 0);
		thread.setStopped(true);
		thread.interrupt();
		thread.join(5000);
		PortProcessor port = PortProcessor.getProcessor(group.getMeter().getConnDesc().getPort(), processor);
		Thread other = new Thread(() -> {
			port.lockPort();
			port.unlockPort();
		});
		other.setDaemon(true);
		other.start();
		other.join(5000);
		assertFalse(thread.isAlive() || other.isAlive());
	}

	@Test
	public void meterAnsweringOnReservePortIsReportedConnected() throws Exception {
		// A temporary tags.list defines long tag ST as the meter's status tag; code 7 leaves
		// status 0, then code 1 on the reserve port, which stays current, sets it to 1.
		File tags = File.createTempFile("tags", ".list");
		Files.write(tags.toPath(), "ST Long".getBytes(StandardCharsets.UTF_8));
		TagStore tagStore = new TagStore(tags);
		Connection conn = RunningNode.parseConfig(CONFIG).getConnections().get(0);
		conn.getMeters().values().iterator().next()
				.setIntStatusTagDescription(new TagDescription("ST", LongTag.class, TagDeliveryType.IN));
		ConnectionThread reserveThread = new ConnectionThread(conn, tagStore, processor);
		processor.resultCode = 7;
		reserveThread.executeOuterRequest(conn.getGroups().get(0).makeLastValuesRequest(), conn.getGroups().get(0),
				new Callback());
		assertEquals(0L, tagStore.getLastTagValue("ST").getValue());
		processor.resultCode = 1;
		reserveThread.executeOuterRequest(conn.getGroups().get(0).makeLastValuesRequest(), conn.getGroups().get(0),
				new Callback());
		assertEquals("резервный - COM1", reserveThread.getCurrentPortProcessorStr());
		assertEquals(1L, tagStore.getLastTagValue("ST").getValue());
	}

	@Test
	public void typeWithoutJavaDriverIsUnsupportedByNativeLibrary() throws Exception {
		// Needs the energyprocessor library on java.library.path; with meter type 7 and an adapter
		// built from an empty list the result must be UNSUPPORTED_METER_TYPE.
		System.loadLibrary("energyprocessor");
		Connection conn = RunningNode.parseConfig(CONFIG.replace("meterType='0'", "meterType='7'")).getConnections()
				.get(0);
		ConnectionThread nativeThread = new ConnectionThread(conn, null, new EnergyProcessorAdapter(
				Collections.<String>emptyList()));
		Callback callback = new Callback();
		nativeThread.executeOuterRequest(conn.getGroups().get(0).makeLastValuesRequest(), conn.getGroups().get(0),
				callback);
		assertEquals(CommandResultCodes.UNSUPPORTED_METER_TYPE.getIntValue(), callback.result.getResultCode());
	}
}
