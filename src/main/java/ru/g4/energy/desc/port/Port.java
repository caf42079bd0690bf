/*
 * Abstract base for a communication port. It holds an id, a connection type fixed at construction,
 * int and bool status tag names with their descriptions, and gateway and delay values. Subclasses
 * supply getName. ComPort, for example, derives it from its port number and reads these protected
 * fields in its toString.
 */
package ru.g4.energy.desc.port;

import ru.g4.energy.desc.conn.ConnectionType;
import ru.g4.jrde.TagDescription;


public abstract class Port {
	protected int id;
	/**
	 * Has no setter, so the type chosen in the constructor stays for the port's lifetime.
	 */
	protected ConnectionType connType;
	protected String intStatusTagName;
	protected TagDescription intStatusTagDesc;
	protected String boolStatusTagName;
	protected TagDescription boolStatusTagDesc;
	/**
	 * Plain ints that default to 0 when unset; nothing here interprets them.
	 */
	protected int gateway;
	protected int globalDelay;
		
	public Port(ConnectionType connType) {
		this.connType = connType;
	}

	/**
	 * Each subclass defines its own display name.
	 */
	public abstract String getName();
	
	public ConnectionType getConnType() {
		return connType;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIntStatusTagName() {
		return intStatusTagName;
	}

	public void setIntStatusTagName(String portConnectionTagName) {
		this.intStatusTagName = portConnectionTagName;
	}		

	public String getBoolStatusTagName() {
		return boolStatusTagName;
	}

	public void setBoolStatusTagName(String portConnectionBoolTagName) {
		this.boolStatusTagName = portConnectionBoolTagName;
	}

	public TagDescription getIntStatusTagDesc() {
		return intStatusTagDesc;
	}

	public void setIntStatusTagDesc(TagDescription portConnectionTagDesc) {
		this.intStatusTagDesc = portConnectionTagDesc;
	}

	public TagDescription getBoolStatusTagDesc() {
		return boolStatusTagDesc;
	}

	public void setBoolStatusTagDesc(TagDescription portConnectionBoolTagDesc) {
		this.boolStatusTagDesc = portConnectionBoolTagDesc;
	}
	
	public int getGateway() {
		return gateway;
	}

	public void setGateway(int gateway) {
		this.gateway = gateway;
	}

	public int getGlobalDelay() {
		return globalDelay;
	}

	public void setGlobalDelay(int globalDelay) {
		this.globalDelay = globalDelay;
	}	
}
