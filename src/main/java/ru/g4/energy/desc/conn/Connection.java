/*
 * Describes one connection: a primary port, an optional reserve port, status tag names and
 * descriptions, meters keyed by address, and the parameter groups taken from those meters.
 * addMeter is the only method that fills the meter and group collections, and it also builds the
 * tag-name index used by getGroupForTag. The getters return the fields themselves, so callers that
 * change those collections change this object.
 */
package ru.g4.energy.desc.conn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.g4.energy.desc.BaseParameter;
import ru.g4.energy.desc.Meter;
import ru.g4.energy.desc.ParametersGroup;
import ru.g4.energy.desc.port.Port;
import ru.g4.jrde.TagDescription;


public class Connection {
	
	private Port port;
	private Port reservePort;
	private String intStatusTagName;
	private TagDescription intStatusTagDescription;
	private String boolStatusTagName;
	private TagDescription boolStatusTagDescription;
	/**
	 * Keyed by meter address, so adding a second meter with the same address replaces the first
	 * one here.
	 */
	private Map<Integer, Meter> meters = new HashMap<Integer, Meter>();
	private List<ParametersGroup> groups = new ArrayList<>();
	/**
	 * Maps a parameter's value tag name to the group holding it. If two parameters share a tag
	 * name, the group indexed last wins.
	 */
	private Map<String, ParametersGroup> groupsByTagName = new HashMap<String, ParametersGroup>();
	private ConnectionParameters connectionParameters;
	
	public void addMeter(Meter meter) {
		meters.put(meter.getAddress(), meter);
		// Groups are appended without a duplicate check, so adding the same meter twice lists its
		// groups twice.
		groups.addAll(meter.getGroups().values());
		// The loop walks every group gathered so far, not only the new meter's, and rewrites
		// earlier entries with the same values. With three one-group meters, the third call visits
		// three groups.
		for (ParametersGroup group : groups) {
			for (BaseParameter par : group.getParameters().values()) {
				groupsByTagName.put(par.getValueTagName(), group);
			}
		}
	}
	
	public List<ParametersGroup> getGroups() {
		return groups;
	}
	
	public Map<Integer, Meter> getMeters() {
		return meters;
	}

	/**
	 * Returns null for an unknown tag, and for any tag before the first addMeter.
	 */
	public ParametersGroup getGroupForTag(String tagName) {
		return groupsByTagName.get(tagName);
	}
	
	public Port getPort() {
		return port;
	}

	public void setPort(Port port) {
		this.port = port;
	}

	public Port getReservePort() {
		return reservePort;
	}

	public void setReservePort(Port reservePort) {
		this.reservePort = reservePort;
	}

	public String getIntStatusTagName() {
		return intStatusTagName;
	}
		
	public void setIntStatusTagName(String statusTagName) {
		this.intStatusTagName = statusTagName;
	}

	public String getBoolStatusTagName() {
		return boolStatusTagName;
	}
		
	public void setBoolStatusTagName(String boolStatusTagName) {
		this.boolStatusTagName = boolStatusTagName;
	}

	public TagDescription getBoolStatusTagDescription() {
		return boolStatusTagDescription;
	}

	public void setBoolStatusTagDescription(TagDescription boolStatusTagDescription) {
		this.boolStatusTagDescription = boolStatusTagDescription;
	}

	public TagDescription getIntStatusTagDescription() {
		return intStatusTagDescription;
	}

	public void setIntStatusTagDescription(TagDescription statusTagDescription) {
		this.intStatusTagDescription = statusTagDescription;
	}

	public void setConnectionParameters(ConnectionParameters connectionParameters) {
		this.connectionParameters = connectionParameters;
	}

	public ConnectionParameters getConnectionParameters() {
		return connectionParameters;
	}
	
	@Override
	public String toString() {
		// Needs port to be set, since port.getId() is called unconditionally; a null reservePort
		// prints as "null".
		return this.getClass().getSimpleName() + "{port=" + port.getId()
				+ ", reservePort=" + (reservePort == null ? "null" : reservePort.getId())			
				+ ", statusTag=" + intStatusTagName
				+ ", connectionParameters=" + connectionParameters + "}";		
	}
}
