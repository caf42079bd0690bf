/*
 * Turns a SAX parse of an XML configuration into objects: ports, connections that use those ports,
 * meters on each connection, parameter groups on each meter and parameters in each group. The SAX
 * callbacks drive a small state machine. currentStates holds the tags allowed next, and any start
 * or end tag outside that set stops parsing with a SAXException. Each accepted start tag passes
 * its attributes to a create method, which reads them with fillAttributes, validates them with the
 * check helpers, builds the object and links it to the enclosing object held in currentConnection,
 * currentMeter or currentGroup. After parsing, callers read the result through the getters.
 */
package ru.g4.energy.config;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ru.g4.energy.desc.BaseParameter;
import ru.g4.energy.desc.CfgParameter;
import ru.g4.energy.desc.Meter;
import ru.g4.energy.desc.ParametersGroup;
import ru.g4.energy.desc.RequestType;
import ru.g4.energy.desc.conn.Connection;
import ru.g4.energy.desc.conn.ConnectionParameters;
import ru.g4.energy.desc.conn.ConnectionType;
import ru.g4.energy.desc.port.ComPort;
import ru.g4.energy.desc.port.EthernetPort;
import ru.g4.energy.desc.port.Port;

/**
 * Use one instance per document: startDocument resets only the allowed-tag set, so the collected
 * ports, connections, group names and serial numbers from a previous parse stay and are checked
 * against.
 */
public class EnergyNodeConfigXMLHandler extends DefaultHandler {
	
	private static final String METER_INSTALL_DATE_FORMAT_PATTERN = "dd.MM.yyyy HH:mm";
	/**
	 * Parses meterInstallDate as day.month.year hour:minute, read in the JVM default time zone;
	 * this one static instance is shared by every handler instance.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat(METER_INSTALL_DATE_FORMAT_PATTERN);

	/**
	 * Tag names are compared with equalsIgnoreCase against the element's local name, so "meter"
	 * and "METER" both match METER_TAG; attribute names are matched case-sensitively in
	 * fillAttributes.
	 */
	private static final String ENERGY_TAG = "Energy";
	private static final String ETHERNET_PORT_TAG = "EthernetPort";
	private static final String COM_PORT_TAG = "COMPort";
	private static final String CONNECTION_TAG = "Connection";
	private static final String METER_TAG = "Meter";
	private static final String PARAMETERS_GROUP_TAG = "ParametersGroup";
	private static final String PARAMETER_TAG = "Parameter";

	// выходные данные обработчика
	private List<Connection> connections = new ArrayList<Connection>();
	/**
	 * Both Ethernet and COM ports share this map keyed by their id, so an EthernetPort and a
	 * COMPort may not use the same id; Connection tags resolve portId and reservePort through it.
	 */
	private Map<Integer, Port> portsMap = new HashMap<Integer, Port>();
	/**
	 * Group names must be unique across the whole document, not just within one meter.
	 */
	private Set<String> groupNames = new HashSet<String>();
	/**
	 * Meter serial numbers must be unique across all connections in the document.
	 */
	private Set<Long> meterSerialNumbers = new HashSet<Long>();
	/**
	 * Stays null until the opening Energy tag has been read; once parsing succeeds it is never
	 * null or empty, because readConfigVersion requires the attribute.
	 */
	private String configVersion = null; 
	
	/**
	 * Each value names an event that may come next: a start or end of one tag, or FINISH once
	 * Energy is closed. Several values can be allowed at once, which is why the current state is a
	 * set rather than a single value.
	 */
	private enum HandlerStates {
		ENERGY_START,
		ETHERNET_PORT_START,
		ETHERNET_PORT_END,
		COM_PORT_START,
		COM_PORT_END,
		CONNECTION_START,
		METER_START,
		PARAMETERS_GROUP_START,
		PARAMETER_START,
		PARAMETER_END,
		PARAMETERS_GROUP_END,
		METER_END,
		CONNECTION_END,
		ENERGY_END,
		FINISH
	}
	
	/**
	 * These three hold the chain of open elements. The state machine guarantees each is set before
	 * a child tag needs it. The Meter and ParametersGroup end tags and the Connection end tag
	 * reset the matching field to null.
	 */
	private Connection currentConnection;
	private Meter currentMeter;
	private ParametersGroup currentGroup;
	
	/**
	 * Holds the events accepted next. Every branch in startElement and endElement clears it and
	 * then adds the successors, so it never keeps stale entries from an earlier tag.
	 */
	private Set<HandlerStates> currentStates = new HashSet<HandlerStates>();

	@Override
	public void startDocument() throws SAXException {
		// Only the Energy start tag is accepted as the root; any other first element fails in
		// startElement.
		currentStates.clear();
		currentStates.add(HandlerStates.ENERGY_START);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Inside Energy, ports and connections may come in any order until the first Connection
		// ends; after that only further Connection tags or the Energy close are allowed, so every
		// port must be declared before the first connection closes.
		if (ENERGY_TAG.equalsIgnoreCase(localName) && currentStates.contains(HandlerStates.ENERGY_START)) {
			readConfigVersion(attributes);
			currentStates.clear();
			currentStates.add(HandlerStates.ETHERNET_PORT_START);
			currentStates.add(HandlerStates.COM_PORT_START);
			currentStates.add(HandlerStates.CONNECTION_START);
			currentStates.add(HandlerStates.ENERGY_END);
		} else if (ETHERNET_PORT_TAG.equalsIgnoreCase(localName) && currentStates.contains(HandlerStates.ETHERNET_PORT_START)) {
			// Port tags have no children: only their own closing tag is accepted next, so any
			// nested element is rejected.
			createEthernetPort(attributes);
			currentStates.clear();
			currentStates.add(HandlerStates.ETHERNET_PORT_END);
		} else if (COM_PORT_TAG.equalsIgnoreCase(localName) && currentStates.contains(HandlerStates.COM_PORT_START)) {
			createComPort(attributes);
			currentStates.clear();
			currentStates.add(HandlerStates.COM_PORT_END);
		} else if (CONNECTION_TAG.equalsIgnoreCase(localName) && currentStates.contains(HandlerStates.CONNECTION_START)) {
			// The Connection stays open for zero or more Meter tags; closing it straight away is
			// also allowed, which gives a connection with no meters.
			createConnection(attributes);
			currentStates.clear();
			currentStates.add(HandlerStates.METER_START);
			currentStates.add(HandlerStates.CONNECTION_END);
		} else if (METER_TAG.equalsIgnoreCase(localName) && currentStates.contains(HandlerStates.METER_START)) {
			// A meter may hold zero or more ParametersGroup tags before it closes.
			createMeter(attributes);
			currentStates.clear();
			currentStates.add(HandlerStates.PARAMETERS_GROUP_START);
			currentStates.add(HandlerStates.METER_END);
		} else if (PARAMETERS_GROUP_TAG.equalsIgnoreCase(localName) && currentStates.contains(HandlerStates.PARAMETERS_GROUP_START)) {
			createParametersGroup(attributes);
			currentStates.clear();
			currentStates.add(HandlerStates.PARAMETER_START);
			currentStates.add(HandlerStates.PARAMETERS_GROUP_END);
		} else if (PARAMETER_TAG.equalsIgnoreCase(localName) && currentStates.contains(HandlerStates.PARAMETER_START)) {
			createParameter(attributes);
			currentStates.clear();
			currentStates.add(HandlerStates.PARAMETER_END);
		} else {
			// Reached both for unknown tags and for known tags in the wrong place, such as a Meter
			// directly under Energy; the message lists the events that were expected.
			throw new SAXException("Встретился открывающий тег \"" + localName + "\" в то время как ожидались элементы " + currentStates);
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// FINISH is the only state that endDocument accepts. Nothing matches it in startElement,
		// so any element after the closing Energy tag is rejected.
		if (ENERGY_TAG.equalsIgnoreCase(localName) && currentStates.contains(HandlerStates.ENERGY_END)) {
			currentStates.clear();
			currentStates.add(HandlerStates.FINISH);
		} else if (ETHERNET_PORT_TAG.equalsIgnoreCase(localName) && currentStates.contains(HandlerStates.ETHERNET_PORT_END)) {
			// Closing a port returns to the same allowed set that opening Energy produced, so more
			// ports, connections or the Energy close may follow.
			currentStates.clear();
			currentStates.add(HandlerStates.ETHERNET_PORT_START);
			currentStates.add(HandlerStates.COM_PORT_START);
			currentStates.add(HandlerStates.CONNECTION_START);
			currentStates.add(HandlerStates.ENERGY_END);
		} else if (COM_PORT_TAG.equalsIgnoreCase(localName) && currentStates.contains(HandlerStates.COM_PORT_END)) {
			currentStates.clear();
			currentStates.add(HandlerStates.ETHERNET_PORT_START);
			currentStates.add(HandlerStates.COM_PORT_START);
			currentStates.add(HandlerStates.CONNECTION_START);
			currentStates.add(HandlerStates.ENERGY_END);
		} else if (CONNECTION_TAG.equalsIgnoreCase(localName) && currentStates.contains(HandlerStates.CONNECTION_END)) {
			// ETHERNET_PORT_START and COM_PORT_START are not re-added here, which is what forbids
			// port tags after a connection has closed.
			currentStates.clear();
			currentStates.add(HandlerStates.CONNECTION_START);
			currentStates.add(HandlerStates.ENERGY_END);
			currentConnection = null;
		} else if (METER_TAG.equalsIgnoreCase(localName) && currentStates.contains(HandlerStates.METER_END)) {
			currentStates.clear();
			currentStates.add(HandlerStates.METER_START);
			currentStates.add(HandlerStates.CONNECTION_END);
			// The meter is attached to its connection only when its closing tag arrives, so by
			// then it already holds all of its groups. The address check in createMeter therefore
			// sees only meters that were closed earlier.
			currentConnection.addMeter(currentMeter);
			currentMeter = null;
		} else if (PARAMETERS_GROUP_TAG.equalsIgnoreCase(localName) && currentStates.contains(HandlerStates.PARAMETERS_GROUP_END)) {
			currentStates.clear();
			currentStates.add(HandlerStates.PARAMETERS_GROUP_START);
			currentStates.add(HandlerStates.METER_END);
			// The group was already added to its meter in createParametersGroup, so only the
			// reference is dropped here.
			currentGroup = null;
		} else if (PARAMETER_TAG.equalsIgnoreCase(localName) && currentStates.contains(HandlerStates.PARAMETER_END)) {
			// Parameters have no children and are attached on their start tag, so closing one only
			// reopens the choice between another Parameter and closing the group.
			currentStates.clear();
			currentStates.add(HandlerStates.PARAMETER_START);
			currentStates.add(HandlerStates.PARAMETERS_GROUP_END);
		} else {
			throw new SAXException("Встретился закрывающий тег \"" + localName + "\" в то время как ожидались элементы " + currentStates);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		// Catches a document that ends before the Energy root is closed; the message lists the
		// states that were still expected.
		if (!currentStates.contains(HandlerStates.FINISH)) {
			throw new SAXException("Неожиданный конец документа. Ожидались состояния: " + currentStates);
		}
	}
	


	/**
	 * Reads the required version attribute of the root tag. A missing, empty or whitespace-only
	 * value fails, because fillAttributes trims values before checkAttrNotEmpty sees them.
	 */
	private void readConfigVersion(Attributes attrs) throws SAXException {
		final String tagName = ENERGY_TAG;
		final String versionAttr = "version";
		//читаем атрибуты
		String[] values = fillAttributes(attrs, 
			new String[] {
				versionAttr
			}
		);
		String versionValue = values[0];
		//проверяем атрибуты
		checkAttrNotEmpty(tagName, versionAttr, versionValue);
		//заполняем поля
		configVersion = versionValue;
	}
	
	/**
	 * Builds an EthernetPort from its attributes and registers it by id. id, type, ipAddress and
	 * port are required integers or strings. The status tags, gateway, speed and globalDelay are
	 * optional, but if present they must not be empty.
	 */
	private void createEthernetPort(Attributes attrs) throws SAXException {
		final String tagName = ETHERNET_PORT_TAG;
		final String idAttr = "id";
		final String typeAttr = "type";
		final String ipAddressAttr = "ipAddress";
		final String portAttr = "port";
		final String intStatusTagNameAttr = "statusTag";
		final String boolStatusTagNameAttr = "boolStatusTag";
		final String gatewayAttr = "gateway";
		final String globalDelayAttr = "globalDelay";
		final String speedAttr = "speed";
		
		//читаем атрибуты
		String[] values = fillAttributes(attrs, 
			new String[] {
				idAttr, typeAttr, ipAddressAttr, portAttr, intStatusTagNameAttr, boolStatusTagNameAttr, gatewayAttr, speedAttr,
				globalDelayAttr
			}
		);
		// The indexes follow the order of the names array passed to fillAttributes, which differs
		// from the order of the declarations above (speed comes before globalDelay); the two must
		// be kept in step when an attribute is added.
		String idValue = values[0];
		String typeValue = values[1];
		String ipAddressValue = values[2];
		String portValue = values[3];
		String intStatusTagNameValue = values[4];
		String boolStatusTagNameValue = values[5];
		String gatewayStrValue = values[6];
		String speedStr = values[7];
		String globalDelayStr = values[8];

		//проверяем атрибуты
		int id = checkIntAndParse(tagName, idAttr, idValue);
		// The type number is only parsed here; whether it names a valid Ethernet connection type
		// is decided below by ConnectionType.
		int type = checkIntAndParse(tagName, typeAttr, typeValue);
		checkAttrNotEmpty(tagName, ipAddressAttr, ipAddressValue);
		int port = checkIntAndParse(tagName, portAttr, portValue);
		checkOptionalAttrNotEmpty(tagName, intStatusTagNameAttr, intStatusTagNameValue);
		checkOptionalAttrNotEmpty(tagName, boolStatusTagNameAttr, boolStatusTagNameValue);
		// Absent optional numbers come back as null and are skipped when building the port, so the
		// port keeps whatever default its class sets.
		Integer gateway = checkOptionalIntAndParse(tagName, gatewayAttr, gatewayStrValue);
		Integer globalDelay = checkOptionalIntAndParse(tagName, globalDelayAttr, globalDelayStr);
		
		//проверка типа соединения Ethernet
		ConnectionType connType = ConnectionType.getEthernetConnTypeByConfigValue(type);
		// The allowed values in the message are written in by hand and are not read from
		// ConnectionType; if the mapping changes, the message must be updated with it.
		if (connType == null) {
			throw new SAXException("В теге " + "\"" + tagName + "\""
					+ " неверно задано значение атрибута " + "\"" + typeAttr + "\"" + "=\"" + type + "\""
							+ ". Допустимые значения атрибута: "
							+ " [" + 1
							+ ", " + 2
							+  "]."
					);
		}
		
		//создаем оборудование
		Integer speed = checkOptionalIntAndParse(tagName, speedAttr, speedStr);
		// The speed attribute is parsed only after the type check, so an invalid type is reported
		// before an invalid speed.
		EthernetPort ethernetPort = new EthernetPort(connType);
		ethernetPort.setId(id);
		ethernetPort.setIntStatusTagName(intStatusTagNameValue);
		ethernetPort.setBoolStatusTagName(boolStatusTagNameValue);
		ethernetPort.setIpAddress(ipAddressValue);
		ethernetPort.setPort(port);
		// Optional numeric setters are called only when the attribute was given, while the status
		// tag names are passed even when null.
		if (gateway != null) ethernetPort.setGateway(gateway);
		if (speed != null) ethernetPort.setSpeed(speed);
		if (globalDelay != null) ethernetPort.setGlobalDelay(globalDelay);

		//проверка уникальности ID оборудования
		if (portsMap.containsKey(ethernetPort.getId())) {
			throw new SAXException("Найдено более одного порта с одинаковым идентификатором = \"" + id + "\"");
		}	
		
		// The duplicate check above runs before this put, so an existing port is never replaced; a
		// duplicate id stops the whole parse instead.
		portsMap.put(ethernetPort.getId(), ethernetPort);
	}
	
	/**
	 * Builds a ComPort and registers it in the same id map as the Ethernet ports. Unlike the
	 * Ethernet tag, speed, dataBits, stopBits and parityCheck are all required, and each is
	 * checked against a fixed range before the port is created.
	 */
	private void createComPort(Attributes attrs) throws SAXException {
		final String tagName = COM_PORT_TAG;
		final String idAttr = "id";
		final String portAttr = "port";
		final String typeAttr = "connectionType";
		final String speedAttr = "speed";
		final String dataBitsAttr = "dataBits";
		final String stopBitsAttr = "stopBits";
		final String parityCheckAttr = "parityCheck";
		final String intStatusTagNameAttr = "statusTag";
		final String boolStatusTagNameAttr = "boolStatusTag";
		final String gatewayAttr = "gateway";
		final String globalDelayAttr = "globalDelay";
		
		//читаем атрибуты
		String[] values = fillAttributes(attrs, 
			new String[] {
				idAttr, portAttr, typeAttr, speedAttr, dataBitsAttr, stopBitsAttr, parityCheckAttr,
				intStatusTagNameAttr, boolStatusTagNameAttr, gatewayAttr, globalDelayAttr
			}
		);
		String idValue = values[0];
		String portValue = values[1];
		String typeValue = values[2];
		String speedValue = values[3];
		String dataBitsValue = values[4];
		String stopBitsValue = values[5];
		String parityCheckValue = values[6];
		String intStatusTagNameValue = values[7];
		String boolStatusTagNameValue = values[8];
		String gatewayStrValue = values[9];
		String globalDelayStrValue = values[10];

		//проверяем атрибуты
		int id = checkIntAndParse(tagName, idAttr, idValue);
		// The connection type attribute here is named connectionType rather than type, and it is
		// validated below by ConnectionType's COM lookup.
		int type = checkIntAndParse(tagName, typeAttr, typeValue);
		int port = checkIntAndParse(tagName, portAttr, portValue);
		int speed = checkIntAndParse(tagName, speedAttr, speedValue);
		int dataBits = checkIntAndParse(tagName, dataBitsAttr, dataBitsValue);
		int stopBits = checkIntAndParse(tagName, stopBitsAttr, stopBitsValue);
		int parityCheck = checkIntAndParse(tagName, parityCheckAttr, parityCheckValue);
		checkOptionalAttrNotEmpty(tagName, intStatusTagNameAttr, intStatusTagNameValue);
		checkOptionalAttrNotEmpty(tagName, boolStatusTagNameAttr, boolStatusTagNameValue);
		Integer gateway = checkOptionalIntAndParse(tagName, gatewayAttr, gatewayStrValue);
		Integer globalDelay = checkOptionalIntAndParse(tagName, globalDelayAttr, globalDelayStrValue);
		
		//проверка типа соединения COM
		ConnectionType connType = ConnectionType.getCOMConnTypeByConfigValue(type);
		// The message lists 1 to 4 by hand; it is not derived from ConnectionType.
		if (connType == null) {
			throw new SAXException("В теге " + "\"" + tagName + "\""
					+ " неверно задано значение атрибута " + "\"" + typeAttr + "\"" + "=\"" + type + "\""
							+ ". Допустимые значения атрибута: "
							+ " [" + 1
							+ ", " + 2
							+ ", " + 3
							+ ", " + 4
							+  "]."
					);
		}

		//проверка dataBits
		if (!(dataBits==7 || dataBits==8)) {
			// Only 7 or 8 data bits are accepted; for example, dataBits="9" parses as a number but
			// fails here.
			throw new SAXException("В теге " + "\"" + tagName + "\""
					+ " неверно задано значение атрибута " + "\"" + dataBitsAttr + "\"" + "=\"" + dataBits + "\""
							+ ". Допустимые значения атрибута: "
							+ " [" + 7
							+ ", " + 8 
							+  "]."
					);
		}
		
		//проверка stopBits
		if (!(stopBits==1 || stopBits==2)) {
			throw new SAXException("В теге " + "\"" + tagName + "\""
					+ " неверно задано значение атрибута " + "\"" + stopBitsAttr + "\"" + "=\"" + stopBits + "\""
							+ ". Допустимые значения атрибута: "
							+ " [" + 1
							+ ", " + 2
							+  "]."
					);
		}
		
		//проверка parityCheck
		if (!(parityCheck >= 1 && parityCheck <= 5)) {
			// parityCheck must lie in 1..5 inclusive, so "0" and "6" are rejected.
			throw new SAXException("В теге " + "\"" + tagName + "\""
					+ " неверно задано значение атрибута " + "\"" + parityCheckAttr + "\"" + "=\"" + parityCheck + "\""
							+ ". Допустимые значения атрибута: "
							+ " [" + 1
							+ ", " + 2
							+ ", " + 3
							+ ", " + 4
							+ ", " + 5
							+  "]."
					);
		}

		//создаем оборудование
		ComPort comPort = new ComPort(connType);
		// The parsed port attribute becomes the port number, while id becomes the key in portsMap.
		comPort.setId(id);
		comPort.setPortNumber(port);
		comPort.setSpeed(speed);
		comPort.setDataBits(dataBits);
		comPort.setStopBits(stopBits);
		comPort.setParityCheck(parityCheck);
		comPort.setIntStatusTagName(intStatusTagNameValue);
		comPort.setBoolStatusTagName(boolStatusTagNameValue);
		if (gateway != null) comPort.setGateway(gateway);
		if (globalDelay != null) comPort.setGlobalDelay(globalDelay);

		//проверка уникальности ID оборудования
		if (portsMap.containsKey(comPort.getId())) {
			// The port is fully built before this check, but it is only stored after the check
			// passes.
			throw new SAXException("Найдено более одного порта с одинаковым идентификатором = \"" + id + "\"");
		}		
		
		portsMap.put(comPort.getId(), comPort);
	}
	
	/**
	 * Creates a Connection on an already declared port. It resolves portId, and reservePort if
	 * given, through portsMap, parses connParameters into name=value pairs, appends the connection
	 * to the output list and makes it the current connection for the Meter tags that follow.
	 */
	private void createConnection(Attributes attrs) throws SAXException {
		final String tagName = CONNECTION_TAG;
		final String portIdAttr = "portId";
		final String reservePortIdAttr = "reservePort";
		final String intStatusTagAttr = "statusTag";
		final String boolStatusTagAttr = "boolStatusTag";
		final String connParametersAttr = "connParameters";
		
		//читаем атрибуты
		String[] values = fillAttributes(attrs, 
			new String[] {
				portIdAttr, reservePortIdAttr, intStatusTagAttr, boolStatusTagAttr, connParametersAttr
			}
		);
		String portIdValue = values[0];
		String reservePortIdValue = values[1];
		String intStatusTagNameValue = values[2];
		String boolStatusTagNameValue = values[3];
		String connParametersValue = values[4];
		
		//проверяем атрибуты
		int portId = checkIntAndParse(tagName, portIdAttr, portIdValue);
		// reservePort is optional, but when present it must be a non-empty integer; it is parsed
		// only if the attribute exists.
		checkOptionalAttrNotEmpty(tagName, reservePortIdAttr, reservePortIdValue);
		Integer reservePortId = null;
		if (reservePortIdValue != null) {
			reservePortId = checkIntAndParse(tagName, reservePortIdAttr, reservePortIdValue);
		}
		checkOptionalAttrNotEmpty(tagName, intStatusTagAttr, intStatusTagNameValue);
		checkOptionalAttrNotEmpty(tagName, boolStatusTagAttr, boolStatusTagNameValue);
		// проверка и чтение параметров запросов соединения
		ConnectionParameters connParameters = new ConnectionParameters();
		// connParameters skips the empty-value check, so connParameters="" is accepted and gives
		// an empty parameter set. Pieces are split on commas, and String.split drops trailing
		// empty pieces, so "a=1," is accepted while "a=1,,b=2" fails on the empty middle piece.
		if (connParametersValue != null && !"".equals(connParametersValue)) {
			String[] split = connParametersValue.split(",");
			for (String parStr : split) {
				// The first '=' splits name from value, so "k=1=2" gives name "k" and value "1=2";
				// a piece with no '=' at all stops the parse.
				int indexOf = parStr.indexOf("=");
				if (indexOf < 0) {
					throw new SAXException(
						"В теге " + "\"" + tagName + "\"" + " portId=\"" + portId + "\"" +
							" неверно задана строка параметров " +
							"запроса = \"" + connParametersValue + "\". Формат строки параметров: " +
							"\"пар1=значение1,пар2=значение2\""
					);
				}
				// Whitespace around both parts is trimmed: " speed = 9600 " yields name "speed"
				// and value "9600". A value may be empty ("k=" gives ""), but a name may not.
				String parName = parStr.substring(0, indexOf).trim();
				String parValue = parStr.substring(indexOf + 1).trim();
				if ("".equals(parName)) {
					throw new SAXException(
						"В теге " + "\"" + tagName + "\"" + " portId=\"" + portId + "\"" +
							" неверно задана строка параметров " +
							"запроса = \"" + connParametersValue + "\"" +
							" - найден параметр с пустым именем. " +
							"Формат строки параметров: " +
							"\"пар1=значение1,пар2=значение2\""
					);
				}
				connParameters.addParameter(parName, parValue);
			}
		}
		System.out.println("Прочитали параметры connection = " + connParameters);
		
		//проверка наличия порта с таким ID
		Port mainPort = portsMap.get(portId);
		// Ports must appear earlier in the document, because lookup happens now, while the
		// Connection start tag is being read; a later port with this id would not be found.
		if (mainPort == null) {
			throw new SAXException("Для подсоединения в конфиге не найден описатель порта с идентификатором \"" + portId + "\".");
		}		
		Port reservePort = null;
		// An unknown reserve port id fails the same way as an unknown main port id, and a null
		// reserve port is stored when the attribute is absent.
		if (reservePortId != null) {
			reservePort = portsMap.get(reservePortId);
			if (reservePort == null) {
				throw new SAXException("Для подсоединения в конфиге не найден описатель порта с идентификатором \"" + reservePortId + "\".");
			}
		}
		
		// создание соединения
		Connection conn = new Connection();
		conn.setPort(mainPort);
		conn.setReservePort(reservePort);
		conn.setIntStatusTagName(intStatusTagNameValue);
		conn.setBoolStatusTagName(boolStatusTagNameValue);
		conn.setConnectionParameters(connParameters);
		// The connection joins the output list at its start tag and is filled with meters as their
		// end tags arrive.
		connections.add(conn);
		
		currentConnection = conn;
	}
	
	/**
	 * Builds a Meter under the current connection. It enforces required type, serialNumber,
	 * address, password, timeZoneOffset and swSwitch, and parses the optional install date. It
	 * checks that the serial number is unique in the document and the address is unique in the
	 * connection, and then keeps the meter as currentMeter. It is not attached to the connection
	 * until its end tag.
	 */
	private void createMeter(Attributes attrs) throws SAXException {
		final String tagName = METER_TAG;
		final String meterTypeAttr = "meterType";
		final String serialNumberAttr = "serialNumber";
		final String addressAttr = "address";
		final String passwordAttr = "password";
		final String timeZoneOffsetAttr = "timeZoneOffset";
		final String swSwitchAttr = "swSwitch";
		final String intStatusTagAttr = "statusTag";
		final String boolStatusTagAttr = "boolStatusTag";
		final String timeTagAttr = "timeTag";
		final String requestsCountAttr = "requestsCount";
		final String requestsPauseAttr = "requestsPause";
		final String schedulerSyncTimeAttr = "schedulerSyncTime";
		final String meterInstallDateAttr = "meterInstallDate";
		
		//читаем атрибуты
		String[] values = fillAttributes(attrs, 
			new String[] {
				meterTypeAttr, serialNumberAttr, addressAttr, passwordAttr, timeZoneOffsetAttr, 
				swSwitchAttr, intStatusTagAttr, boolStatusTagAttr, timeTagAttr,
				requestsCountAttr, requestsPauseAttr, schedulerSyncTimeAttr,
				meterInstallDateAttr
			}
		);
		String meterTypeStr = values[0];
		String serialNumberStr = values[1];
		String addressStr = values[2];
		String password = values[3];
		String timeZoneOffsetStr = values[4];
		String swSwitchStr = values[5];
		String intStatusTagName = values[6];
		String boolStatusTagName = values[7];
		String timeTagName = values[8];
		String requestsCountStr = values[9];
		String requestsPauseStr = values[10];
		String schedulerSyncTime = values[11];
		String meterInstallDateStr = values[12];
		
		//проверяем атрибуты
		int meterTypeNumber = checkIntAndParse(tagName, meterTypeAttr, meterTypeStr);
		// Serial numbers are parsed as long, so values above the int range such as 3000000000 are
		// accepted; values beyond the long range fail as "not a number".
		long serialNumber = checkLongAndParse(tagName, serialNumberAttr, serialNumberStr);
		int address = checkIntAndParse(tagName, addressAttr, addressStr);
		checkAttrNotEmpty(tagName, passwordAttr, password);
		// timeZoneOffset is required and parsed as a signed long; its unit is whatever Meter
		// expects.
		long timeZoneOffset = checkLongAndParse(tagName, timeZoneOffsetAttr, timeZoneOffsetStr);
		// swSwitch only has to be non-empty here; its value is turned into a boolean further down.
		checkAttrNotEmpty(tagName, swSwitchAttr, swSwitchStr);
		checkOptionalAttrNotEmpty(tagName, intStatusTagAttr, intStatusTagName);
		checkOptionalAttrNotEmpty(tagName, boolStatusTagAttr, boolStatusTagName);
		checkOptionalAttrNotEmpty(tagName, timeTagAttr, timeTagName);
		Integer requestsCount = checkOptionalIntAndParse(tagName, requestsCountAttr, requestsCountStr);
		Integer requestsPause = checkOptionalIntAndParse(tagName, requestsPauseAttr, requestsPauseStr);
		checkOptionalAttrNotEmpty(tagName, schedulerSyncTimeAttr, schedulerSyncTime);
		checkOptionalAttrNotEmpty(tagName, meterInstallDateAttr, meterInstallDateStr);
		Date meterInstallDate = null;
		// Only parsed when present. A text the format cannot read becomes a SAXException that
		// quotes the required pattern.
		if (meterInstallDateStr != null) {
			try {
				meterInstallDate = dateFormat.parse(meterInstallDateStr);
			} catch (ParseException e) {
				throw new SAXException(
					"В теге " + "\"" + tagName + "\" " + "неверно задано значение атрибута "
					+ "\"" + meterInstallDateAttr + "\"" + "=\"" + meterInstallDateStr + "\". "
					+ "Требуемый формат даты: " + METER_INSTALL_DATE_FORMAT_PATTERN
				);
			}
		}
		
		//создаем счетчик
		Meter meter = new Meter();
		meter.setAddress(address);
		// The meter keeps a reference back to its connection, while the connection gets the meter
		// only at the Meter end tag.
		meter.setConnDesc(currentConnection);
		meter.setPassword(password);
		if (requestsCount != null) meter.setRequestsCount(requestsCount);
		if (requestsPause != null) meter.setRequestsPause(requestsPause);
		meter.setSchedulerSyncTime(schedulerSyncTime);
		meter.setMeterType(meterTypeNumber);
		meter.setSerialNumber(serialNumber);
		meter.setIntStatusTagName(intStatusTagName);
		meter.setBoolStatusTagName(boolStatusTagName);
		// Boolean.parseBoolean yields true only for "true" in any letter case; any other non-empty
		// text, such as "yes" or "1", becomes false without an error.
		meter.setSwSwitch(Boolean.parseBoolean(swSwitchStr));
		meter.setTimeTagName(timeTagName);
		meter.setTimeZoneOffset(timeZoneOffset);
		// Stored as epoch milliseconds of the parsed moment.
		if (meterInstallDate != null) meter.setMeterInstallDate(meterInstallDate.getTime());
		
		//проверка уникальности серийника
		if (meterSerialNumbers.contains(meter.getSerialNumber())) {
			throw new SAXException(
				"В конфиге найдено несколько счетчиков с одинаковым серийным номером \"" + meter.getSerialNumber() + "\"."
			);
		}
		// The serial number is recorded before the address check; a failure there still ends the
		// whole parse, so the early record does no harm.
		meterSerialNumbers.add(meter.getSerialNumber());
		
		//проверка уникальности адреса
		Meter existingMeter = currentConnection.getMeters().get(meter.getAddress());
		// Looks up the connection's meters by address. For example, two meters with address 5 on
		// the same portId fail here, while the same address on different connections is allowed.
		if (existingMeter != null) {
			throw new SAXException("В теге " + "\"" + CONNECTION_TAG + "\""
					+ " portId=" + currentConnection.getPort().getId() + " найдено более одного счетчика с сетевым адресом " + meter.getAddress()
					);
		}
		
		// createParametersGroup reads this field to attach each following group to the meter.
		currentMeter = meter;
	}
	
	/**
	 * Builds a ParametersGroup for currentMeter. It requires name and requestType, and validates
	 * the archive settings: archType 1 requires archPeriodType in 1..3 and archPeriod, while
	 * archType 2 ignores both. It also checks roundType and roundInterval and the document-wide
	 * uniqueness of the name, then attaches the group to the meter and makes it current.
	 */
	private void createParametersGroup(Attributes attrs) throws SAXException {
		final String tagName = PARAMETERS_GROUP_TAG;
		final String nameAttr = "name";
		final String schedulerAttr = "scheduler";
		final String requestDurationAttr = "requestDuration";
		final String maxRequestLengthAttr = "maxRequestLength";
		final String requestTypeAttr = "requestType";
		final String archTypeAttr = "archType";
		final String archPeriodTypeAttr = "archPeriodType";
		final String archPeriodAttr = "archPeriod";
		final String archControlLengthAttr = "archControlLength";
		final String requestAtReservePortAttr = "requestAtReservePort";
		final String roundTypeAttr = "roundType";
		final String roundIntervalAttr = "roundInterval";
		
		// читаем атрибуты
		String[] values = fillAttributes(attrs, 
			new String[] {
				nameAttr, schedulerAttr, requestDurationAttr, maxRequestLengthAttr, requestTypeAttr,
				archTypeAttr, archPeriodTypeAttr, archPeriodAttr, archControlLengthAttr,
				requestAtReservePortAttr, roundTypeAttr, roundIntervalAttr
			}
		);
		String name = values[0];
		String schedulerStr = values[1];
		String requestDurationStr = values[2];
		String maxRequestLengthStr = values[3];
		String requestTypeStr = values[4];
		String archTypeStr = values[5];
		String archPeriodTypeStr = values[6];
		String archPeriodStr = values[7];
		String archControlLengthStr = values[8];
		String requestAtReservePortStr = values[9];
		String roundTypeString = values[10];
		String roundIntervalString = values[11];
		
		//проверяем атрибуты
		checkAttrNotEmpty(tagName, nameAttr, name);
		checkOptionalAttrNotEmpty(tagName, schedulerAttr, schedulerStr);
		// requestDuration and maxRequestLength are parsed as long, so a large duration such as
		// 5000000000 is accepted.
		Long requestDuration = checkOptionalLongAndParse(tagName, requestDurationAttr, requestDurationStr);
		Long maxRequestLength = checkOptionalLongAndParse(tagName, maxRequestLengthAttr, maxRequestLengthStr);
		int requestTypeNumber = checkIntAndParse(tagName, requestTypeAttr, requestTypeStr);
		// The requestType number must map to a RequestType; any number the mapping does not know,
		// such as 3, ends parsing with the allowed list 1 and 2.
		RequestType requestType = RequestType.requestTypeByNumber(requestTypeNumber);
		if (requestType == null) {
			throw new SAXException("В теге " + "\"" + tagName + "\" неверно указано значение атрибута "
					+ "\"" + requestTypeAttr + "\"" + "=\"" + requestTypeNumber + "\". Допустимые значения: "
					+ "[" + 1 + ", " + 2 + "]."
					);
		}
		checkOptionalAttrNotEmpty(tagName, requestAtReservePortAttr, requestAtReservePortStr);
		Boolean requestAtReservePort = null;
		// Absent means null, and the setter is skipped. Present means true only for "true" in any
		// case, and any other non-empty text means false.
		if (requestAtReservePortStr != null) {
			requestAtReservePort = Boolean.parseBoolean(requestAtReservePortStr);
		}
		Integer archType = checkOptionalIntAndParse(tagName, archTypeAttr, archTypeStr);
		Integer archPeriodType = null;
		Integer archPeriod = null;
		Long archControlLength = null;
		// archPeriodType, archPeriod and archControlLength are read only when archType is given;
		// without archType they are ignored even if present or malformed.
		if (archType != null) {
			if (archType != 1 && archType != 2) {
				throw new SAXException("В теге " + "\"" + tagName + "\" name=\"" + name + "\" неверно указано значение атрибута "
						+ "\"" + archTypeAttr + "\"" + "=\"" + archType + "\". Допустимые значения: "
						+ "[" + 1 + ", " + 2 + "]."
						);
			}
			// With archType 1, both archPeriodType and archPeriod must be present. For example,
			// archType="1" with only archPeriod="30" fails because archPeriodType is missing.
			if (archType == 1) {
				archPeriodType = checkOptionalIntAndParse(tagName, archPeriodTypeAttr, archPeriodTypeStr);
				archPeriod = checkOptionalIntAndParse(tagName, archPeriodAttr, archPeriodStr);
				if (archPeriodType == null || archPeriod == null) {
					throw new SAXException("В теге " + "\"" + tagName + "\" name=\"" + name + "\" указан синхронный тип канала "
							+ "\"" + archTypeAttr + "\"" + "=\"" + archType + "\", для синхронного канала необходимо "
							+ "указать значения \"" + archPeriodTypeAttr + "\" и \"" + archPeriodAttr + "\"."
							);
				}
				// Range check for archPeriodType: 1, 2 or 3. archPeriod itself is not
				// range-checked.
				if (archPeriodType < 1 || archPeriodType > 3) {
					throw new SAXException("В теге " + "\"" + tagName + "\" name=\"" + name + "\" неверно указано значение атрибута "
							+ "\"" + archPeriodTypeAttr + "\"" + "=\"" + archPeriodType + "\". Допустимые значения: "
							+ "[" + 1 + ", " + 2 + ", " + 3 + "]."
							);
				}
			}
			// archControlLength is read for both archType values, and only when archType is set.
			archControlLength = checkOptionalLongAndParse(tagName, archControlLengthAttr, archControlLengthStr);
		}
		
		//создаем группу параметров
		ParametersGroup group = new ParametersGroup();
		// The group points back to its meter, and the meter gets the group below, after all checks
		// pass.
		group.setMeter(currentMeter);
		group.setGroupName(name);
		group.setScheduler(schedulerStr);
		if (requestDuration != null) group.setRequestDuration(requestDuration);
		if (maxRequestLength != null) group.setMaxRequestLength(maxRequestLength);
		group.setRequestType(requestType);
		if (requestAtReservePort != null) group.setRequestWithReserveChannel(requestAtReservePort);
		if (archType != null) group.setArchType(archType);
		if (archPeriodType != null) group.setArchPeriodType(archPeriodType);
		if (archPeriod != null) group.setArchPeriod(archPeriod);
		if (archControlLength != null) group.setArchControlLength(archControlLength);
		
		// roundType is checked after the group object is built, so the error message can use the
		// group name. It must lie between ParametersGroup.ROUND_TIME_OFF and ROUND_TIME_ON
		// inclusive.
		Integer roundType = checkOptionalIntAndParse(tagName, roundTypeAttr, roundTypeString);
		if (roundType != null) {
			if (roundType < ParametersGroup.ROUND_TIME_OFF || roundType > ParametersGroup.ROUND_TIME_ON) {
				throw new SAXException("В группе " + group.getGroupName() + " не верно указан тип округления. " + roundType);
			}
			group.setRoundType(roundType);
		}
		
		Integer roundInterval = checkOptionalIntAndParse(tagName, roundIntervalAttr, roundIntervalString);
		if (roundInterval != null) {
			// Zero is accepted as a rounding interval; only negative values are rejected.
			if (roundInterval < 0) {
				throw new SAXException("В группе " + group.getGroupName() + " не верно указан интервал округления. " + roundInterval);
			}
			group.setRoundInterval(roundInterval);
		}
		
		//проверка уникальности имени группы
		if (groupNames.contains(group.getGroupName())) {
			// Names are compared exactly, so "Group1" and "group1" count as different groups.
			throw new SAXException(
				"Найдено 2 группы с одинаковым именем " + "\"" + group.getGroupName() + "\"" + ". Имя группы должно быть уникально."
			);
		}
		groupNames.add(group.getGroupName());
		// A group is attached at its start tag, before its parameters are read, and parameters are
		// then added to it through currentGroup.
		currentMeter.addGroup(group);
		//добавляем группу в объект счетчика, только если все поля корректно заполнены
		currentGroup = group;
	}
	
	/**
	 * Builds a CfgParameter in currentGroup from its required address and valueTag and its
	 * optional scaling attributes, then rejects a second parameter with the same address in that
	 * group.
	 */
	private void createParameter(Attributes attrs) throws SAXException {
		final String tagName = PARAMETER_TAG;
		final String addressAttr = "address";
		final String valueTagAttr = "valueTag";
		final String shiftAttr = "shift";
		final String koefAttr = "koef";
		final String offsetAttr = "offset";
		final String protocolShiftAttr = "protocolShift";
		final String protocolKoefAttr = "protocolKoef";
		final String protocolOffsetAttr = "protocolOffset";
		final String writableAttr = "writable";
		
		//читаем атрибуты
		String[] values = fillAttributes(attrs, 
			new String[] {
				addressAttr, valueTagAttr, shiftAttr, koefAttr, offsetAttr,
				protocolShiftAttr, protocolKoefAttr, protocolOffsetAttr, writableAttr
			}
		);
		String addressStr = values[0];
		String valueTagName = values[1];
		String shiftStr = values[2];
		String koefStr = values[3];
		String offsetStr = values[4];
		String protocolShiftStr = values[5];
		String protocolKoefStr = values[6];
		String protocolOffsetStr = values[7];			
		String writableStr = values[8];			

		//проверяем атрибуты
		int address = checkIntAndParse(tagName, addressAttr, addressStr);
		checkAttrNotEmpty(tagName, valueTagAttr, valueTagName);
		// The shift values are optional integers, and the koef and offset values are optional
		// floats; each becomes null when absent and fails when present but empty or not a number.
		Integer shift = checkOptionalIntAndParse(tagName, shiftAttr, shiftStr);
		Float koef = checkOptionalFloatAndParse(tagName, koefAttr, koefStr);
		Float offset = checkOptionalFloatAndParse(tagName, offsetAttr, offsetStr);
		Integer protocolShift = checkOptionalIntAndParse(tagName, protocolShiftAttr, protocolShiftStr);
		Float protocolKoef = checkOptionalFloatAndParse(tagName, protocolKoefAttr, protocolKoefStr);
		Float protocolOffset = checkOptionalFloatAndParse(tagName, protocolOffsetAttr, protocolOffsetStr);
		checkOptionalAttrNotEmpty(tagName, writableAttr, writableStr);
		
		// создание параметра
		CfgParameter par = new CfgParameter();
		par.setAddress(address);
		par.setValueTagName(valueTagName);
		// если атрибут не задан, значение по умолчанию false
		par.setWritable(Boolean.parseBoolean(writableStr));
		// These setters receive null for absent attributes, unlike the group and meter code, which
		// skips the setter.
		par.setKoef(koef);
		par.setOffset(offset);
		par.setShift(shift);
		par.setProtocolKoef(protocolKoef);
		par.setProtocolOffset(protocolOffset);
		par.setProtocolShift(protocolShift);
		
		//проверка уникальности адреса
		BaseParameter existingPar = currentGroup.getParameters().get(par.getAddress());
		// Addresses only need to be unique within one group: address 10 may appear in two
		// different groups. The message names both value tags to help locate the conflict.
		if (existingPar != null) {
			throw new SAXException("В теге ParametersGroup name=\"" + currentGroup.getGroupName() + "\" найдено 2 параметра с " 
				+ "одинаковым адресом address=\""
				+ par.getAddress() + "\". Параметры: " + par.getValueTagName() + " и " + existingPar.getValueTagName());
		}
		// Only reached when every check above passed, so a rejected parameter never enters the
		// group.
		currentGroup.addParameter(par);
	}
	
	
	//общие методы
	
	private String[] fillAttributes(Attributes attrs, String[] attrNames) {
		// Returns one slot per requested name, in the order given. A slot stays null when the
		// attribute is absent, and attributes with names not requested are silently ignored.
		String[] values = new String[attrNames.length];
		for (int i = 0; i < attrs.getLength(); i++) {
			String attrName = attrs.getLocalName(i);
			// Values are trimmed, so value="  " becomes "" and then fails the empty checks, and "
			// 42 " parses as 42.
			String attrValue = attrs.getValue(i).trim();
			for (int j = 0; j < attrNames.length; j++) {
				String name = attrNames[j];
				// Name comparison is exact and case-sensitive, and uses the attribute's local
				// name; an attribute spelled "ID" is not found for "id" and is treated as absent.
				if (name.equals(attrName)) {
					values[j] = attrValue;
					break;
				}
			}
		}
		return values;
	}
	
	/**
	 * Combines the presence check and integer parsing. Null or "" gives the "not set" error, while
	 * text such as "12a", or a number outside the int range such as "3000000000", gives the "not a
	 * number" error.
	 */
	private int checkIntAndParse(String tagName, String attrName, String attrValue) throws SAXException {
		checkAttrNotEmpty(tagName, attrName, attrValue);
		try {
			// Decimal only, with an optional sign: "+7" becomes 7 and "010" becomes 10, but hex
			// forms like "0x10" fail.
			return Integer.parseInt(attrValue, 10);
		} catch (NumberFormatException ex) {
			throw new SAXException("В теге " + "\"" + tagName + "\""
					+ " неверно задано значение атрибута " + "\"" + attrName + "\"" + "=\"" + attrValue + "\""
							+ " - не число.")
							;
		}
	}

	/**
	 * Absent (null) means no value; a present value goes through the same checks as a required
	 * one, so an empty string still fails.
	 */
	private Integer checkOptionalIntAndParse(String tagName, String attrName, String attrValue) throws SAXException {
		if (attrValue == null) return null;
		return checkIntAndParse(tagName, attrName, attrValue);
	}
	
	/**
	 * Same as checkIntAndParse but with long range, used for serial numbers, time zone offsets and
	 * durations.
	 */
	private long checkLongAndParse(String tagName, String attrName, String attrValue) throws SAXException {
		checkAttrNotEmpty(tagName, attrName, attrValue);
		try {
			return Long.parseLong(attrValue, 10);
		} catch (NumberFormatException ex) {
			throw new SAXException("В теге " + "\"" + tagName + "\""
					+ " неверно задано значение атрибута " + "\"" + attrName + "\"" + "=\"" + attrValue + "\""
							+ " - не число.")
							;
		}
	}
	
	/**
	 * Null for an absent attribute; otherwise the same rules as checkLongAndParse.
	 */
	private Long checkOptionalLongAndParse(String tagName, String attrName, String attrValue) throws SAXException {
		if (attrValue == null) return null;
		return checkLongAndParse(tagName, attrName, attrValue);
	}
	
	/**
	 * Float version of the optional parser. There is no required float variant, because every
	 * float attribute here is optional.
	 */
	private Float checkOptionalFloatAndParse(String tagName, String attrName, String attrValue) throws SAXException {
		if (attrValue == null) return null;
		// Turns a present but empty value into the "not set" error before parsing, so it is
		// reported the same way as an empty required attribute.
		checkAttrNotEmpty(tagName, attrName, attrValue);
		try {
			return Float.parseFloat(attrValue);
		} catch (NumberFormatException ex) {
			throw new SAXException("В теге " + "\"" + tagName + "\""
					+ " неверно задано значение атрибута " + "\"" + attrName + "\"" + "=\"" + attrValue + "\""
							+ " - не число.")
							;
		}
	}
	
	
	/**
	 * Used for required attributes; a missing attribute and an empty one give the same message.
	 */
	private void checkAttrNotEmpty(String tagName, String attrName, String attrValue) throws SAXException {
		if (attrValue == null || "".equals(attrValue)) {
			throw new SAXException("В теге \"" + tagName + "\""
					+ " не задан атрибут \"" + attrName + "\" или его значение - пустая строка."
				);
		}
	}

	/**
	 * Optional attributes may be absent, but an empty value is rejected rather than treated as
	 * absent. For example, statusTag="" fails, while leaving statusTag out passes.
	 */
	private void checkOptionalAttrNotEmpty(String tagName, String attrName, String attrValue) throws SAXException {
		if (attrValue == null) return;
		if ("".equals(attrValue)) {
			throw new SAXException("В теге " + "\"" + tagName + "\"" + " значение атрибута " + "\"" + attrName + "\""
					+ " равно пустой строке. Атрибут необязательный и должен либо вообще отсутствовать либо быть непустым.");
		}
	}
	

	/**
	 * Returns the handler's own list, in document order of the Connection tags, so callers see and
	 * share the same instance.
	 */
	public List<Connection> getConnections() {
		return connections;
	}

	/**
	 * Returns the internal id-to-port map holding both Ethernet and COM ports, including ports
	 * that no connection uses.
	 */
	public Map<Integer, Port> getPortsMap() {
		return portsMap;
	}
	
	/**
	 * Null if called before a successful parse has read the Energy tag.
	 */
	public String getConfigVersion() {
		return configVersion;
	}
}
