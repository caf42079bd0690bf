/*
 * Lists the transport kinds of a connection. asNumber gives each kind a numeric code, and two
 * lookups turn configuration codes back into kinds, one for network settings and one for serial
 * settings. The two lookups reuse the same codes, so 1 means TCP in one and COM in the other.
 */
package ru.g4.energy.desc.conn;


public enum ConnectionType {
	TCP,
	UDP,
	UDP_FIXED_PORT,
	COM,
	MODEM_DIAL_UP,
	MODEM_PLC,
	MODEM_RADIO,
	
	MODBUS_TCP;
	/**
	 * These codes differ from the configuration codes: MODBUS_TCP is 7 here but 3 in
	 * getEthernetConnTypeByConfigValue.
	 */
	public int asNumber() {
		switch(this) {
			case TCP: return  1;
			case UDP: return 2;
			case COM: return 3;
			case MODEM_DIAL_UP: return 4;
			case MODEM_PLC: return 5;
			case MODEM_RADIO: return 6;
			case MODBUS_TCP: return 7;
			case UDP_FIXED_PORT: return 8;
		}				
		return 0;
	}

	/**
	 * Any code other than 1, 2, 3 or 8 gives null.
	 */
	public static ConnectionType getEthernetConnTypeByConfigValue(int configConnType) {
		if(configConnType == 1) return TCP;
		if(configConnType == 2) return UDP;
		if(configConnType == 3) return MODBUS_TCP;
		if(configConnType == 8) return UDP_FIXED_PORT;
		
		return null;
	}

	public static ConnectionType getCOMConnTypeByConfigValue(int configConnType) {
		if(configConnType == 1) return COM;
		if(configConnType == 2) return MODEM_DIAL_UP;
		if(configConnType == 3) return MODEM_PLC;
		if(configConnType == 4) return MODEM_RADIO;
		
		return null;
	}
	
	/**
	 * True only for the three MODEM_ kinds.
	 */
	public boolean isModem() {
		return MODEM_DIAL_UP.equals(this) ||
				MODEM_PLC.equals(this) ||
				MODEM_RADIO.equals(this);
	}
}
