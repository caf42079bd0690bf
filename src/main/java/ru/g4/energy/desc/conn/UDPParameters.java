/*
 * Names the single UDP setting, with a case-insensitive parse that returns null for other keys.
 */
package ru.g4.energy.desc.conn;


public enum UDPParameters {
	LocalPort;
	
	public String asString() {
		switch(this) {
			case LocalPort: return "localPort";
		}
		return "";
	}
	public static UDPParameters getParametersByString(String value) {
		if("localport".equals(value.toLowerCase())) return  LocalPort;
		
		return null;
	}
}
