/*
 * Checks how a group's regular request reacts to each result code from the meter. setUp parses the
 * shared test config with a request pause added, then execute(null) schedules the request that
 * getRequest exposes and the tests answer. OK finishes the request, an operation error drops it
 * and counts an attempt, and a meter connect error keeps it pending until the group goes offline.
 */
package ru.g4.energy.desc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import ru.g4.energy.ConnectionThreadTest;
import ru.g4.energy.RunningNode;
import ru.g4.energy.wrapper.CommandResult;
import ru.g4.energy.wrapper.CommandResultCodes;

/** Состояние регулярного запроса группы после ответа счетчика */
public class ParametersGroupTest {
	private ParametersGroup group;
	private IRequest request;

	@Before
	public void setUp() throws Exception {
		// Inserting the attribute just before swSwitch puts requestsPause into the same element
		// that carries swSwitch.
		group = RunningNode.parseConfig(ConnectionThreadTest.CONFIG.replace("swSwitch", "requestsPause='5000' swSwitch"))
				.getConnections().get(0).getGroups().get(0);
		group.execute(null);
		request = group.getRequest();
	}

	private static CommandResult result(CommandResultCodes code) {
		CommandResult result = new CommandResult();
		result.setResultCode(code.getIntValue());
		return result;
	}

	@Test
	public void groupsSortByStartOfRegularArchiveRequest() throws Exception {
		String archive = ConnectionThreadTest.CONFIG.replace("requestType='1'", "requestType='2'");
		ParametersGroup later = RunningNode.parseConfig(archive).getConnections().get(0).getGroups().get(0);
		// The property is set between the two parses and cleared before execute, so only the
		// second group starts its first archive request 3600000 ms further back, and later tests
		// get the default.
		System.setProperty("ru.g4.energy.desc.first_regular_request_depth", "3600000");
		ParametersGroup earlier = RunningNode.parseConfig(archive).getConnections().get(0).getGroups().get(0);
		System.clearProperty("ru.g4.energy.desc.first_regular_request_depth");
		later.execute(null);
		earlier.execute(null);
		// compareTo orders groups by the start of that request, so the deeper one sorts first.
		assertTrue(later.compareTo(earlier) > 0);
		assertTrue(earlier.compareTo(later) < 0);
	}

	@Test
	public void okFinishesRequest() {
		group.onRegularRequestResult(request, result(CommandResultCodes.RESULT_OK));
		assertNull(group.getRequest());
		assertEquals("нет", group.getCurrentRegularRequestStr());
		assertTrue(group.getLastRegularRequestStr().contains("successful = true"));
	}

	@Test
	public void errorRetriesAfterPause() {
		group.onRegularRequestResult(request, result(CommandResultCodes.OPERATION_ERROR));
		assertNull(group.getRequest());
		assertTrue(group.getCurrentRegularRequestStr().contains("попыток = 1, successful = false"));
		// Another error on the same request adds to the attempt count rather than starting over.
		group.onRegularRequestError();
		assertTrue(group.getCurrentRegularRequestStr().contains("попыток = 2"));
	}

	@Test
	public void meterConnectErrorKeepsRequestDue() {
		group.onRegularRequestResult(request, result(CommandResultCodes.METER_CONNECT_ERROR));
		assertSame(request, group.getRequest());
		// Going offline releases the pending request.
		group.onOffLine(System.currentTimeMillis());
		assertNull(group.getRequest());
	}
}
