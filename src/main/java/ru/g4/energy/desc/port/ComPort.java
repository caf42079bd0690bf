/*
 * Describes a serial port by number, speed, data bits, stop bits and parity code, on top of the
 * fields shared in Port. getName builds the name from the port number, so portNumber 3 gives
 * "COM3".
 */
package ru.g4.energy.desc.port;

import ru.g4.energy.desc.conn.ConnectionType;


public class ComPort extends Port {
	
	/**
	 * These ints stay 0 until set, so an unconfigured port is named "COM0".
	 */
	private int portNumber;
	private int speed;
	private int dataBits;
	private int stopBits;
	private int parityCheck;
	
	public ComPort(ConnectionType connType) {
		super(connType);
	}

	public int getPortNumber() {
		return portNumber;
	}

	public int getSpeed() {
		return speed;
	}

	public int getDataBits() {
		return dataBits;
	}

	public int getStopBits() {
		return stopBits;
	}

	public int getParityCheck() {
		return parityCheck;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void setDataBits(int dataBits) {
		this.dataBits = dataBits;
	}

	public void setStopBits(int stopBits) {
		this.stopBits = stopBits;
	}

	public void setParityCheck(int parityCheck) {
		this.parityCheck = parityCheck;
	}		
	
	@Override
	public String getName() {
		return "COM" + portNumber;
	}
	
	@Override
	public String toString() {
		// Reads the inherited id, intStatusTagName and connType directly, since Port declares them
		// protected.
		return this.getClass().getSimpleName() + "{id=" + id + ", port=" + portNumber + 
				", speed=" + speed + ", dataBits=" + dataBits + ", stopBits=" + stopBits +
				", parityCheck=" + parityCheck + ", statusTag=" + intStatusTagName + ", type=" + connType + "}";		
	}	
}
