/*
 * Turns meter settings read through IMeter into driver-side objects, and aligns timestamps to
 * period boundaries in a meter's time zone. Static tables, filled once in the static initializer,
 * map the meter's numeric channel, parity, data-bit and stop-bit codes to channel-library enums.
 * getPortInfo uses these tables to build and validate serial, TCP or modem parameters. roundDown
 * and roundUp shift a time to local wall-clock milliseconds, snap it to a period multiple and
 * convert it back through a Calendar in the same zone.
 */
package ru.g4.energy.drivers.util;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import ru.g4.energy.desc.conn.ConnectionType;
import ru.g4.energy.drivers.util.exc.EChannelConnectException;
import ru.g4.energy.drivers.util.msg.MeterInfo;
import ru.g4.energy.wrapper.IMeter;
import ru.g4.phch2.ModemParameters;
import ru.g4.phch2.SerialParameters;
import ru.g4.phch2.factory.ChannelParameters;
import ru.g4.phch2.parameters.DataBits;
import ru.g4.phch2.parameters.ParityCheck;
import ru.g4.phch2.parameters.StopBits;
import ru.g4.phch2.parameters.TCPClientParameters;

@SuppressWarnings("nls")
public class Utils {

	public static final String INIT_STRING = "initString";
	
	public static final String NUMBER = "number";	
	
	@SuppressWarnings("boxing")
	private static Map<Integer, ConnectionType> cashType = new HashMap<Integer, ConnectionType>();
	
	@SuppressWarnings("boxing")
	private static Map<Integer, ParityCheck> cashParity = new HashMap<Integer, ParityCheck>();
	
	@SuppressWarnings("boxing")
	private static Map<Integer, DataBits> cashData = new HashMap<Integer, DataBits>();
	
	@SuppressWarnings("boxing")
	private static Map<Integer, StopBits> cashStop = new HashMap<Integer, StopBits>();
	
	static {
		// Keys are each type's own asNumber code, so the table follows the enum without a
		// hand-kept list.
		for (ConnectionType type : ConnectionType.values()) {
			cashType.put(type.asNumber(), type);
 		}
		
		// Codes 1 to 5 are none, even, mark, odd and space; any other code misses, and getPortInfo
		// falls back to no parity.
		cashParity.put(1, ParityCheck.PARITY_CHECK_NONE);
		cashParity.put(2, ParityCheck.PARITY_CHECK_EVEN);
		cashParity.put(3, ParityCheck.PARITY_CHECK_MARK);
		cashParity.put(4, ParityCheck.PARITY_CHECK_ODD);
		cashParity.put(5, ParityCheck.PARITY_CHECK_SPACE);
		
		cashData.put(7, DataBits.DATA_BITS_7);
		cashData.put(8, DataBits.DATA_BITS_8);
		
		cashStop.put(1, StopBits.STOP_BITS_1);
		cashStop.put(2, StopBits.STOP_BITS_2);
	}
	
	/**
	 * Найти для смещения в millis часовой пояс
	 * @param timeOffset смещение в миллисекундах
	 * @param switchFlag флаг переключения на sw
	 */
	public static TimeZone getTimeZone(long timeOffset, boolean switchFlag) {
		// Without the switch flag the zone is a fixed offset with no daylight-saving rules, e.g.
		// 10800000 gives a constant +3:00.
		if (!switchFlag) {			
			return new SimpleTimeZone((int) timeOffset, "MeterTimeZone");
		}
		TimeZone defTZ = TimeZone.getTimeZone("Europe/Moscow");
		
		long defOffset = defTZ.getRawOffset();
		// When the raw offset differs, a clone takes the meter's raw offset and keeps the zone's
		// other rules.
		if (defOffset != timeOffset) {
			TimeZone def = (TimeZone) defTZ.clone();
			def.setRawOffset((int) timeOffset);		
			return def;
		}
		return defTZ;
	}
	
	/**
	 * Преобразование ответа от MeterWrapper к формату, понятному драйверу
	 * @param meter счетчик
	 * @return данные, понятные драйверу
	 */
	public static MeterInfo getMeterInfo(IMeter meter) {
		MeterInfo result = new MeterInfo(meter.getMeterType());
		result.address = meter.getAddress();
		result.password = meter.getPassword();
		result.serial = meter.getSerialNumber();
		result.timeZone = Utils.getTimeZone(meter.getTimeZoneOffset(), meter.isSwSwitch());
		return result;
	}
	
	/**
	 * Получение ChannelParameters по IMeter
	 * @param meter счетчик
	 * @return ChannelParameters
	 * @throws EChannelConnectException
	 */
	public static ChannelParameters getPortInfo(IMeter meter) throws EChannelConnectException {
		// An unmapped channel code is rejected with IllegalArgumentException, not with
		// EChannelConnectException.
		ConnectionType type = cashType.get(meter.getChannelType());
		if (type == null) {
			throw new IllegalArgumentException("Неизвестный channelType");
		}
		ChannelParameters channelParameters;
		if (type == ConnectionType.COM) {
			// Unmapped data, stop or parity codes fall back to 8 data bits, 1 stop bit and no
			// parity.
			DataBits dBits = cashData.get(meter.getDataBits());
			StopBits sBits = cashStop.get(meter.getStopBits());
			ParityCheck parity = cashParity.get(meter.getParityCheck());
			
			channelParameters = new SerialParameters(meter.getPortNumber(), meter.getSpeed(), 
					dBits == null ? DataBits.DATA_BITS_8 : dBits,
					sBits == null ? StopBits.STOP_BITS_1 : sBits,
					parity == null ? ParityCheck.PARITY_CHECK_NONE : parity);
		} else if (type == ConnectionType.TCP) {
			channelParameters = new TCPClientParameters(meter.getIpAddress(), meter.getPort());
		} else if (type == ConnectionType.MODEM_PLC || 
				type == ConnectionType.MODEM_RADIO ||
				type == ConnectionType.MODEM_DIAL_UP) {
			String params = meter.getModemInitString();
			// The modem string holds comma-separated key-value pairs, and substring skips the key
			// plus one separator character, so " initString=ATZ, number=123" gives init string ATZ
			// and phone 123; a repeated key keeps its last value.
			String[] strs = params.split(",");
			String initStr = "";
			String phone = "";
			
			for (String s : strs) {
				s = s.trim();
				if (s.startsWith(INIT_STRING)) {
					initStr = s.substring(INIT_STRING.length() + 1);
				}
				if (s.startsWith(NUMBER)) {
					phone = s.substring(NUMBER.length() + 1);
				}
			}
			DataBits dBits = cashData.get(meter.getDataBits());
			StopBits sBits = cashStop.get(meter.getStopBits());
			ParityCheck parity = cashParity.get(meter.getParityCheck());
			
			channelParameters = new ModemParameters(meter.getPortNumber(), meter.getSpeed(),
					dBits == null ? DataBits.DATA_BITS_8 : dBits,
					sBits == null ? StopBits.STOP_BITS_1 : sBits,
					parity == null ? ParityCheck.PARITY_CHECK_NONE : parity,
					initStr, phone);
		} else {
			throw new IllegalArgumentException("channelType " + type + " не поддерживается");
		}
		
		try {
			// Any Throwable from validation, runtime errors included, is rewrapped, so callers see
			// one checked exception that carries the original message.
			channelParameters.checkConstrains();
		} catch (Throwable e) {
			throw new EChannelConnectException("не верно заданы параметры подключения: " + e.getMessage(), e);
		}
		
		return channelParameters;
	}
	
	/**
	 * Найти ближайший снизу период в зависимости от time и часового пояса
	 * 
	 * @param time время
	 * @param period период в ms
	 * @param tz фиксированный тайм-зона
	 */
	public static long roundDown(long time, long period, TimeZone tz) {
		// The offset is taken at the input instant, so time + offset is local wall-clock
		// milliseconds, which are floored to a period multiple.
		long offset = tz.getOffset(time);
		long rounded = ((time + offset) / period) * period;
		
		// Setting the rounded local value as a date in tz applies the offset in force at the
		// rounded time; e.g. a +3:00 zone, time 7200000 and a one-day period give local 18000000,
		// rounded 0, result -10800000.
		Calendar c = Calendar.getInstance(tz);
		c.set(1970, 0, 1, 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		long days = rounded / (24 * 3600 * 1000);
		long millis = rounded % (24 * 3600 * 1000);
		// Calendar is lenient by default, so day numbers past the year's end and milliseconds past
		// 999 roll over into later fields.
		c.set(Calendar.DAY_OF_YEAR, (int) days + 1);
		c.set(Calendar.MILLISECOND, (int) millis);
		return c.getTimeInMillis();
	}
	
	/**
	 * Найти ближайший сверху период в зависимости от time и часового пояса
	 * 
	 * @param time время
	 * @param period период в ms
	 * @param tz фиксированный тайм-зона
	 */
	public static long roundUp(long time, long period, TimeZone tz) {
		long offset = tz.getOffset(time);
		// Subtracting 1 before dividing keeps an exact boundary in place: local 7200000 with hour
		// periods stays 7200000, while 7200001 goes to 10800000.
		long rounded = ((time + offset - 1) / period + 1)* period;
		
		Calendar c = Calendar.getInstance(tz);
		c.set(1970, 0, 1, 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		long days = rounded / (24 * 3600 * 1000);
		long millis = rounded % (24 * 3600 * 1000);
		c.set(Calendar.DAY_OF_YEAR, (int) days + 1);
		c.set(Calendar.MILLISECOND, (int) millis);
		return c.getTimeInMillis();
	}
	
	/**
	 * Для тестирования
	 */
	public static void main(String[] args) {
		// Prints the next hour boundary after a fixed instant in the default zone.
		System.out.println(new Date(Utils.roundUp(1316167198999L, 3600000, TimeZone.getDefault())));
	}
}
