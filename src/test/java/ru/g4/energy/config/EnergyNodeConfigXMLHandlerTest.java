/*
 * Parses config.xml text through the module's handler: one full config whose values are read back,
 * then single changes to it, each of which must make parsing fail with a SAXException whose
 * message holds the expected text.
 */
package ru.g4.energy.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.xml.sax.SAXException;

import ru.g4.energy.RunningNode;
import ru.g4.energy.desc.CfgParameter;
import ru.g4.energy.desc.Meter;
import ru.g4.energy.desc.ParametersGroup;
import ru.g4.energy.desc.RequestType;
import ru.g4.energy.desc.conn.Connection;
import ru.g4.energy.desc.port.EthernetPort;

/** Разбор config.xml */
public class EnergyNodeConfigXMLHandlerTest {
	private static final String PORTS = "<EthernetPort id='1' type='1' ipAddress='127.0.0.1' port='4001' gateway='3'/>"
			+ "<COMPort id='2' port='1' connectionType='2' speed='9600' dataBits='8' stopBits='1' parityCheck='1'/>";
	/**
	 * Meter at address 1, serial 10, with archive group G (request type 2, 1800 s period, round
	 * type 1) holding parameter 1 with koef and shift and writable parameter 2.
	 */
	private static final String METER = "<Meter meterType='5' serialNumber='10' address='1' password='p' "
			+ "timeZoneOffset='0' swSwitch='true' requestsCount='4' meterInstallDate='01.02.2010 10:20'>"
			+ "<ParametersGroup name='G' requestType='2' archType='1' archPeriodType='1' archPeriod='1800' "
			+ "scheduler='0 * * * * ?' maxRequestLength='60000' roundType='1' roundInterval='1000'>"
			+ "<Parameter address='1' valueTag='A' koef='2.5' shift='-1'/>"
			+ "<Parameter address='2' valueTag='B' writable='true'/>" + "</ParametersGroup></Meter>";
	/**
	 * Connection on port 1 with reserve port 2 and connection parameters given as comma-separated
	 * name=value pairs.
	 */
	private static final String GOOD = "<Energy version='7'>" + PORTS
			+ "<Connection portId='1' reservePort='2' connParameters='number=123, initString=AT'>" + METER
			+ "</Connection></Energy>";

	@Test
	public void goodConfig() throws Exception {
		EnergyNodeConfigXMLHandler handler = RunningNode.parseConfig(GOOD);
		assertEquals("7", handler.getConfigVersion());
		assertEquals(2, handler.getPortsMap().size());
		Connection conn = handler.getConnections().get(0);
		assertEquals(3, ((EthernetPort) conn.getPort()).getGateway());
		assertEquals("COM1", conn.getReservePort().getName());
		assertEquals("123", conn.getConnectionParameters().getParameter("number"));
		// Meters are looked up by network address, and a group's parameters by parameter address.
		Meter meter = conn.getMeters().get(1);
		assertEquals(5, meter.getMeterType());
		assertTrue(meter.isSwSwitch());
		assertEquals(new SimpleDateFormat("dd.MM.yyyy HH:mm").parse("01.02.2010 10:20").getTime(),
				(long) meter.getMeterInstallDate());
		ParametersGroup group = meter.getGroups().get("G");
		assertEquals(RequestType.ArchiveValue, group.getRequestType());
		assertEquals(60000, group.getMaxRequestLength());
		assertEquals(1800, group.getArchPeriod());
		assertEquals(1, group.getRoundType());
		assertEquals(group, conn.getGroupForTag("B"));
		CfgParameter a = (CfgParameter) group.getParameters().get(1);
		assertEquals(2.5f, a.getKoef(), 0);
		assertEquals(-1, (int) a.getShift());
		// An attribute left out, like offset here, reads as null.
		assertNull(a.getOffset());
		assertTrue(group.getParameters().get(2).isWritable());
	}

	/**
	 * Parsing errors must come out as SAXException; a parse that passes fails the test, naming the
	 * expected message.
	 */
	private static void fails(String xml, String message) throws Exception {
		try {
			RunningNode.parseConfig(xml);
			fail("Нет ошибки: " + message);
		} catch (SAXException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains(message));
		}
	}

	@Test
	public void errors() throws Exception {
		// Elements must nest in order: a Meter outside a Connection and a port after a Connection
		// are both rejected.
		fails("<Energy version='1'>" + METER + "</Energy>", "Встретился открывающий тег \"Meter\"");
		fails("<Energy version='1'>" + PORTS + "<Connection portId='1'></Connection>" + PORTS + "</Energy>",
				"Встретился открывающий тег \"EthernetPort\"");
		// An unclosed root gets the XML parser's own error.
		fails("<Energy version='1'>" + PORTS, "XML document structures must start and end within the same entity");
		fails(GOOD.replace("password='p' ", ""), "не задан атрибут \"password\"");
		fails(GOOD.replace("address='1' password", "address='x' password"), "\"address\"=\"x\" - не число.");
		fails(GOOD.replace("koef='2.5'", "koef='k'"), "\"koef\"=\"k\" - не число.");
		fails(GOOD.replace("reservePort='2'", "reservePort=''"), "значение атрибута \"reservePort\" равно пустой строке");
		// Giving the COM port id 1 makes two ports share it.
		fails(GOOD.replace("id='2'", "id='1'"), "более одного порта с одинаковым идентификатором = \"1\"");
		// A second meter is added with one key kept equal each time: group name G, serial 10, or
		// address 1, and each fails.
		fails(GOOD.replace(METER, METER + METER.replace("serialNumber='10' address='1'", "serialNumber='11' address='2'")),
				"Найдено 2 группы с одинаковым именем \"G\"");
		fails(GOOD.replace(METER, METER + METER.replace("address='1'", "address='2'").replace("'G'", "'H'")),
				"несколько счетчиков с одинаковым серийным номером \"10\"");
		fails(GOOD.replace(METER, METER + METER.replace("serialNumber='10'", "serialNumber='11'").replace("'G'", "'H'")),
				"найдено более одного счетчика с сетевым адресом 1");
		// Both parameters at address 1; the message names the later parameter first.
		fails(GOOD.replace("address='2' valueTag='B'", "address='1' valueTag='B'"),
				"найдено 2 параметра с одинаковым адресом address=\"1\". Параметры: B и A");
		fails(GOOD.replace("reservePort='2'", "reservePort='9'"), "не найден описатель порта с идентификатором \"9\"");
		// Only request types 1 and 2 are allowed.
		fails(GOOD.replace("requestType='2'", "requestType='3'"), "\"requestType\"=\"3\". Допустимые значения: [1, 2]");
		// An archive group without archPeriod fails.
		fails(GOOD.replace("archPeriod='1800' ", ""), "для синхронного канала необходимо указать значения");
		fails(GOOD.replace("roundType='1'", "roundType='4'"), "не верно указан тип округления");
		fails(GOOD.replace("dataBits='8'", "dataBits='9'"), "\"dataBits\"=\"9\"");
		// Only the Ethernet port's type attribute matches, since the other attributes ending in
		// Type spell it with a capital T.
		fails(GOOD.replace("type='1'", "type='5'"), "\"type\"=\"5\"");
		fails(GOOD.replace("meterInstallDate='01.02.2010 10:20'", "meterInstallDate='2010'"),
				"Требуемый формат даты: dd.MM.yyyy HH:mm");
	}
}
