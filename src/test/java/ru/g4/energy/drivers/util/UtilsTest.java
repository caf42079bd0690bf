/*
 * Checks how Utils builds channel parameters from an IMeter and how it rounds times to period
 * boundaries in a meter's time zone. TcpMeter is a fixed meter whose channel type, port, port
 * number and modem init string are public fields, so each test switches the channel type or breaks
 * a value and checks the port info or error message Utils produces.
 */
package ru.g4.energy.drivers.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

import ru.g4.energy.drivers.util.exc.EChannelConnectException;
import ru.g4.energy.wrapper.IMeter;
import ru.g4.phch2.ModemParameters;
import ru.g4.phch2.SerialParameters;
import ru.g4.phch2.parameters.TCPClientParameters;

/** Параметры канала по счетчику и округление времени */
public class UtilsTest {

	/** счетчик на TCP 127.0.0.1:4001, тип 0 */
	public static class TcpMeter implements IMeter {
		/**
		 * Channel type 1 gives TCP client parameters; the tests below expect 3 to be serial, 4
		 * modem and 2 UDP.
		 */
		public int channelType = 1;
		public int port = 4001;
		public int portNumber = 1;
		public String initString = "";

		public int getChannelType() { return channelType; }
		public int getGateway() { return 0; }
		public int getGlobalDelay() { return 0; }
		public String getModemInitString() { return initString; }
		public String getNumber() { return ""; }
		public String getIpAddress() { return "127.0.0.1"; }
		public int getPort() { return port; }
		public int getLocalPort() { return -1; }
		public int getPortNumber() { return portNumber; }
		public int getSpeed() { return 9600; }
		public int getDataBits() { return 7; }
		/**
		 * 3 is not a stop-bit count Utils recognises, so serial port info falls back to one stop
		 * bit.
		 */
		public int getStopBits() { return 3; }
		public int getParityCheck() { return 2; }
		public int getMeterType() { return 0; }
		public long getSerialNumber() { return 10; }
		public int getAddress() { return 1; }
		public String getPassword() { return ""; }
		public long getTimeZoneOffset() { return 3 * 3600000; }
		public boolean isSwSwitch() { return false; }
	}

	@Test
	public void portInfoForEachChannelType() throws Exception {
		TcpMeter meter = new TcpMeter();
		assertEquals(new TCPClientParameters("127.0.0.1", 4001), Utils.getPortInfo(meter));
		meter.channelType = 3;
		// Port number 1 becomes COM1 and parity 2 becomes even parity.
		SerialParameters serial = (SerialParameters) Utils.getPortInfo(meter);
		// неизвестное число стоповых бит заменяется одним
		assertEquals("COM1 9600 DATA_BITS_7 STOP_BITS_1 PARITY_CHECK_EVEN", serial.toString());
		meter.channelType = 4;
		meter.initString = "initString=ATZ, number=8123";
		// Modem port info prints the serial text followed by the init and phone values parsed from
		// the init string.
		assertEquals(" init=ATZ phone=8123", Utils.getPortInfo(meter).toString().substring(serial.toString().length()));
		assertTrue(Utils.getPortInfo(meter) instanceof ModemParameters);
		assertEquals(3 * 3600000, Utils.getMeterInfo(meter).timeZone.getRawOffset());
	}

	@Test
	public void badPortParameters() {
		TcpMeter meter = new TcpMeter();
		// 70000 is outside the 16-bit TCP port range and is refused with a channel connect error.
		meter.port = 70000;
		try {
			Utils.getPortInfo(meter);
			fail();
		} catch (EChannelConnectException ex) {
			assertEquals("не верно заданы параметры подключения: Неверный порт 70000", ex.getMessage());
		}
		// The init string is empty here, so the modem has no phone number.
		meter.channelType = 4;
		try {
			Utils.getPortInfo(meter);
			fail();
		} catch (EChannelConnectException ex) {
			assertTrue(ex.getMessage().endsWith("Не задан номер телефона"));
		}
		meter.channelType = 2;
		try {
			Utils.getPortInfo(meter);
			fail();
		} catch (Exception ex) {
			assertEquals("channelType UDP не поддерживается", ex.getMessage());
		}
	}

	@Test
	public void roundingInTimeZone() {
		TimeZone tz = Utils.getTimeZone(3 * 3600000, false);
		long hour = 3600000;
		long time = 10 * hour + 1234;
		// 10 h + 1234 ms rounds down to 10 h and up to 11 h; a value already on an hour boundary
		// is left as is by roundUp.
		assertEquals(10 * hour, Utils.roundDown(time, hour, tz));
		assertEquals(11 * hour, Utils.roundUp(time, hour, tz));
		assertEquals(10 * hour, Utils.roundUp(10 * hour, hour, tz));
		long day = 24 * hour;
		// сутки в поясе +3 начинаются в 21:00 UTC
		assertEquals(day - 3 * hour, Utils.roundUp(time, day, tz));
		// Rounding down to the day steps back to the previous 21:00 UTC, which is -3 h.
		assertEquals(-3 * hour, Utils.roundDown(time, day, tz));
	}

	@Test
	public void mainPrintsRoundedDate() {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Output is captured to compare main's printed line; the finally restores System.out even
		// if main throws.
		System.setOut(new PrintStream(bytes));
		try {
			Utils.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// main prints, as Date.toString, a fixed time rounded up to the hour in the default time
		// zone.
		assertEquals(new Date(Utils.roundUp(1316167198999L, 3600000, TimeZone.getDefault())) + System.lineSeparator(),
				bytes.toString());
	}
}
