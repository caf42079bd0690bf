/*
 * Describes a TCP/IP port by address, port number and speed on top of the common Port data.
 */
package ru.g4.energy.desc.port;

import ru.g4.energy.desc.conn.ConnectionType;


public class EthernetPort extends Port {

	private String ipAddress;
	private int port;
	private int speed;

	public EthernetPort(ConnectionType connType) {
		super(connType);
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	/**
	 * Built from address and port only, so two ports with the same address and port get the same
	 * name whatever their speed.
	 */
	@Override
	public String getName() {
		return "ETH_" + ipAddress + "_" + port;
	}

	/**
	 * Also prints id, status tag and connection type inherited from Port.
	 */
	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "{id=" + id + ", ipAddress=" + ipAddress + ", port=" + port +
				", speed=" + speed + ", statusTag=" + intStatusTagName + ", type=" + connType + "}";
	}
}
