/*
 * Names the modem settings and maps them to and from string keys; parsing ignores case.
 */
package ru.g4.energy.desc.conn;


public enum ModemParameters {
	InitString,
	Number;
	
	public String asString() {
		switch(this) {
			case InitString: return "initString";
			case Number: return "number";
		}
		return "";
	}
	
	public static ModemParameters getParametersByString(String value) {
		// value must be non-null; unknown keys give null.
		if("initstring".equals(value.toLowerCase())) return  InitString;
		if("number".equals(value.toLowerCase())) return  Number;
		
		return null;
	}
}
