/*
 * Keeps one PortProcessor per port name in a static registry and sends meter requests to a shared
 * IProcessor. Each request method runs under the instance monitor, points the single inner
 * MeterPortWrapper at the given meter, and hands that wrapper to the processor. The processor
 * reads meter and port settings back through the wrapper's IMeter getters. The processor reference
 * is static and is replaced on every getProcessor call, so all instances use the most recently
 * passed one. A separate ReentrantLock is exposed through lockPort and unlockPort, and the request
 * methods do not take it.
 */
package ru.g4.energy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import ru.g4.energy.desc.Meter;
import ru.g4.energy.desc.conn.ConnectionType;
import ru.g4.energy.desc.conn.ModemParameters;
import ru.g4.energy.desc.port.ComPort;
import ru.g4.energy.desc.port.EthernetPort;
import ru.g4.energy.desc.port.Port;
import ru.g4.energy.wrapper.IArchiveResult;
import ru.g4.energy.wrapper.ICommandResult;
import ru.g4.energy.wrapper.IMeter;
import ru.g4.energy.wrapper.IProcessor;
import ru.g4.energy.wrapper.IRequestCallback;

public class PortProcessor{
	/**
	 * Read once when the class loads, from a system property that defaults to false. When true,
	 * the wrapper getters print each value they return to standard output.
	 */
	private static final boolean logDebug =
		Boolean.parseBoolean(System.getProperty("ru.g4.energy.portprocessor.log_debug_data", "false"));

	private Port port;
	private MeterPortWrapper meterPortWrapper = new MeterPortWrapper();
	/**
	 * Keyed by Port.getName().
	 */
	private static Map<String, PortProcessor> processors = new HashMap<String, PortProcessor>();
	/**
	 * Static, so it is shared by every PortProcessor and overwritten by each getProcessor call.
	 */
	private static IProcessor proc;
	/**
	 * Separate from the synchronized(this) blocks below, so holding it does not block the request
	 * methods.
	 */
	private ReentrantLock lock = new ReentrantLock();

	/**
	 * The first call for a port name creates the processor. Later calls with the same name return
	 * the existing instance and keep its first Port object, even if a different Port is passed.
	 */
	public static PortProcessor getProcessor(Port port, IProcessor processor) {
		if(processors.get(port.getName()) == null){
			processors.put(port.getName(), new PortProcessor(port));
		}
		proc = processor;
		return processors.get(port.getName());
	}

	private PortProcessor(Port port) {
		this.port = port;
	}

	public void lockPort(){
		lock.lock();
	}

	/**
	 * ReentrantLock throws IllegalMonitorStateException if the calling thread does not hold the
	 * lock.
	 */
	public void unlockPort(){
		lock.unlock();
	}

	public Port getPort() {
		return port;
	}

	/**
	 * Returns the time read just before the request was handed to the processor.
	 */
	public long requestArchive(Meter meter, List<Integer> params, long startDate, long endDate, IRequestCallback callback, IArchiveResult result){
		// The shared wrapper holds one meter at a time. The monitor stops another thread from
		// re-pointing it during the processor call.
		synchronized (this) {
			meterPortWrapper.setMeter(meter);
			long timestamp = System.currentTimeMillis();
			proc.requestArchive(meterPortWrapper, params, startDate, endDate, callback, result);
			return timestamp;
		}
	}

	public long requestParams(Meter meter, List<Integer> params, IRequestCallback callback, ICommandResult result){
		synchronized (this) {
			meterPortWrapper.setMeter(meter);
			long timestamp = System.currentTimeMillis();
			proc.requestParams(meterPortWrapper, params, callback, result);
			return timestamp;
		}
	}

	/**
	 * The same timestamp is both sent to the processor as the time to set and returned to the
	 * caller.
	 */
	public long syncTime(Meter meter, ICommandResult result){
		synchronized (this) {
			meterPortWrapper.setMeter(meter);
			long timeStamp = System.currentTimeMillis();
			proc.syncTime(meterPortWrapper, timeStamp, result);
			return timeStamp;
		}

	}

	public void writeDiscreteParameter(Meter meter, int parNumber, boolean value, ICommandResult result){
		synchronized (this) {
			meterPortWrapper.setMeter(meter);
			proc.writeDiscreteParameter(meterPortWrapper, parNumber, value, result);
		}
	}

	public void writeDoubleParameter(Meter meter, int parNumber, double value, ICommandResult result){
		synchronized (this) {
			meterPortWrapper.setMeter(meter);
			proc.writeDoubleParameter(meterPortWrapper, parNumber, value, result);
		}
	}

	public void writeLongParameter(Meter meter, int parNumber, long value, ICommandResult result){
		synchronized (this) {
			meterPortWrapper.setMeter(meter);
			proc.writeLongParameter(meterPortWrapper, parNumber, value, result);
		}
	}

	/**
	 * Meter-specific getters read the meter last set by setMeter. Channel and port getters read
	 * the enclosing processor's Port.
	 */
	private class MeterPortWrapper implements IMeter{
		Meter meter;

		public void setMeter(Meter meter) {
			this.meter = meter;
		}

		/**
		 * The connection type's numeric code, for example as returned by asNumber().
		 */
		public int getChannelType() {
			int channelType = port.getConnType().asNumber();
			logDebug("channelType = " + channelType);
			return channelType;
		}

		public int getMeterType() {
			int mtype = meter.getMeterType();
			logDebug("meterType = " + mtype);
			return mtype;
		}

		public long getSerialNumber() {
			long sn = meter.getSerialNumber();
			logDebug("serialNumber = " + sn);
			return sn;
		}

		public int getAddress() {
			int address = meter.getAddress();
			logDebug("address = " + address);
			return address;
		}

		/**
		 * The value is returned but masked in the debug output.
		 */
		public String getPassword() {
			String password = meter.getPassword();
			logDebug("password = ***");
			return password;
		}

		public long getTimeZoneOffset() {
			long offset = meter.getTimeZoneOffset();
			logDebug("timeZoneOffset = " + offset);
			return offset;
		}

		public boolean isSwSwitch() {
			boolean swSwitch = meter.isSwSwitch();
			logDebug("swSwitch = " + swSwitch);
			return swSwitch;
		}

		public int getGateway() {
			int gateway = port.getGateway();
			logDebug("gateway = " + gateway);
			return gateway;
		}

		public int getGlobalDelay() {
			int delay = port.getGlobalDelay();
			logDebug("globalDelay = " + delay);
			return delay;
		}

		/**
		 * Returns an empty string for non-Ethernet ports.
		 */
		public String getIpAddress() {
			String ip = "";
			if (port instanceof EthernetPort)
				ip = ((EthernetPort)port).getIpAddress();
			logDebug("ip = " + ip);
			return ip;
		}

		/**
		 * Returns -1 for non-Ethernet ports.
		 */
		public int getPort() {
			int portNum = -1;
			if (port instanceof EthernetPort)
				portNum = ((EthernetPort)port).getPort();
			logDebug("port = " + portNum);
			return portNum;
		}

		/**
		 * Returns -1 for non-COM ports.
		 */
		public int getPortNumber() {
			int portNum = -1;
			if (port instanceof ComPort)
				portNum = ((ComPort)port).getPortNumber();
			logDebug("portNumber (COM) = " + portNum);
			return portNum;
		}

		/**
		 * Both port types carry a speed; any other Port subtype gives -1.
		 */
		public int getSpeed() {
			int speed = -1;
			if (port instanceof ComPort){
				speed = ((ComPort)port).getSpeed();
			} else if (port instanceof EthernetPort){
				speed = ((EthernetPort)port).getSpeed();
			}
			logDebug("speed = " + speed);
			return speed;
		}

		/**
		 * Data bits, stop bits and parity exist only on ComPort; other ports give -1.
		 */
		public int getDataBits() {
			int dataBits = -1;
			if (port instanceof ComPort)
				dataBits = ((ComPort)port).getDataBits();
			logDebug("dataBits = " + dataBits);
			return dataBits;
		}

		public int getStopBits() {
			int stopBits = -1;
			if (port instanceof ComPort)
				stopBits = ((ComPort)port).getStopBits();
			logDebug("stopBits = " + stopBits);
			return stopBits;
		}

		public int getParityCheck() {
			int parityCheck = -1;
			if (port instanceof ComPort)
				parityCheck = ((ComPort)port).getParityCheck();
			logDebug("parityCheck = " + parityCheck);
			return parityCheck;
		}

		/**
		 * Filled only for a ComPort whose connection type is MODEM_DIAL_UP, from the meter's
		 * connection parameters. A missing parameter is logged as null but returned as an empty
		 * string.
		 */
		public String getModemInitString() {
			String modemInitString = "";
			if (port instanceof ComPort && ConnectionType.MODEM_DIAL_UP.equals(port.getConnType())){
				modemInitString = meter.getConnDesc().getConnectionParameters().
					getParameter(ModemParameters.InitString.asString());
			}
			logDebug("modemInitString = " + modemInitString);
			return modemInitString == null ? "" : modemInitString;
		}

		/**
		 * Same rule as the init string: dial-up COM ports only, and null is returned as an empty
		 * string.
		 */
		public String getNumber() {
			String numberAsString = "";
			if (port instanceof ComPort && ConnectionType.MODEM_DIAL_UP.equals(port.getConnType())){
				numberAsString = meter.getConnDesc().getConnectionParameters().
					getParameter(ModemParameters.Number.asString());
			}
			logDebug("ModemParameters.Number = " + numberAsString);
			return numberAsString == null ? "" : numberAsString;
		}
		
		private void logDebug(String str){
			if(logDebug){
				System.out.println(str);
			}
		}

		/**
		 * Returns the Ethernet port number only when the connection type is UDP_FIXED_PORT. Every
		 * other case returns -1.
		 */
		public int getLocalPort() {
			String portNumAsString = null;
			logDebug("Прошли проверку port=" + port + " port.getConnType() " + port.getConnType());
			if (port instanceof EthernetPort && 
					ConnectionType.UDP_FIXED_PORT.equals(port.getConnType())){
				logDebug("Прошли проверку portNumAsString=" + portNumAsString);
				EthernetPort ep = (EthernetPort)port;
				return ep.getPort();
			} else {
				logDebug("Не прошли проверку " + port);
				return -1;
			}
		}
	}

}
