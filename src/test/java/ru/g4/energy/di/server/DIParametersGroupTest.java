/*
 * Checks how DIParametersGroup marks intervals on the integrity server client for an archive
 * group, and that the running node asks for archive over a lost link. setUp records regular data
 * at 1000 and a connect at 400000, which opens an archive interval from 1000; each test then feeds
 * archive results and reads back the markInterval calls the client logged. The last test instead
 * drives the shared running node and waits on its client's marks.
 */
package ru.g4.energy.di.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;

import ru.g4.di.client.DIClientModule;
import ru.g4.energy.ConnectionThreadTest;
import ru.g4.energy.RunningNode;
import ru.g4.energy.desc.ParametersGroup;
import ru.g4.energy.wrapper.ArchiveResultCodes;
import ru.g4.itaka2.Launcher;

/** Разметка интервалов в сервере целостности и запрос архива за пропуск связи */
public class DIParametersGroupTest {
	private final DIClientModule client = new DIClientModule();
	private DIParametersGroup diGroup;

	@Before
	public void setUp() throws Exception {
		ParametersGroup group = RunningNode.parseConfig(ConnectionThreadTest.CONFIG.replace("requestType='1'",
				"requestType='2' archType='1' archPeriodType='1' archPeriod='60'")).getConnections().get(0)
				.getGroups().get(0);
		diGroup = new DIParametersGroup(client, group);
		diGroup.start();
		// Events are fed only after the group has registered its parameter with the client, which
		// happens some time after start.
		RunningNode.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return client.getMarks().contains("registerParameter T G_ch");
			}
		});
		diGroup.onRegularData(1000);
		diGroup.onConnect(400000);
		assertEquals(1000, (long) diGroup.getArchiveInterval().getFromDate());
	}

	private List<String> intervalMarks() {
		List<String> marks = new ArrayList<String>();
		for (String mark : client.getMarks()) {
			if (mark.startsWith("markInterval")) {
				// Keeps the text after the first comma and drops the closing character, leaving
				// the interval and its kind.
				marks.add(mark.substring(mark.indexOf(", ") + 2, mark.length() - 1));
			}
		}
		return marks;
	}

	@Test
	public void syncArchiveDataMarksLeadingMissAndSplitsAtGap() {
		// Timestamps arrive unsorted and are ordered first: from the interval start 1000 up to the
		// first value 60000 is a Miss, 60000 to 120000 is one Archive run, and the jump to 300000
		// starts a new run, with no mark for the gap between.
		diGroup.onSyncArchiveData(new ArrayList<Long>(Arrays.asList(300000L, 60000L, 120000L, 360000L)));
		assertEquals("[1000 - 60000, Miss, 60000 - 120000, Archive, 300000 - 360000, Archive]",
				intervalMarks().toString());
	}

	@Test
	public void syncNoData() {
		diGroup.onSyncNoData(new ArrayList<Long>(Arrays.asList(120000L, 60000L, 300000L)));
		// After sorting, 60000 and 120000 form one Miss run; the lone 300000 gives a zero-length
		// one.
		assertEquals("[60000 - 120000, Miss, 300000 - 300000, Miss]", intervalMarks().toString());
	}

	@Test
	public void asyncArchiveDataAndInvalidInterval() {
		diGroup.onAsyncArchiveData(5000, 9000);
		assertEquals("[1000 - 5000, Miss, 5000 - 9000, Archive]", intervalMarks().toString());
		// A reversed interval, 9000 before 5000, is marked Miss over the whole span from the
		// interval start 1000.
		diGroup.onAsyncArchiveData(9000, 5000);
		assertEquals("[1000 - 5000, Miss, 5000 - 9000, Archive, 1000 - 9000, Miss]", intervalMarks().toString());
	}

	@Test
	public void archiveErrorMarksMissOnlyForDataMiss() {
		// DATA_NOT_READY marks nothing; only DATA_MISS marks its range as Miss.
		diGroup.onArchiveError(1000, 2000, ArchiveResultCodes.DATA_NOT_READY);
		diGroup.onArchiveError(1000, 2000, ArchiveResultCodes.DATA_MISS);
		assertEquals("[1000 - 2000, Miss]", intervalMarks().toString());
		diGroup.dropCurrentArchiveInterval();
		assertEquals(null, diGroup.getArchiveInterval());
	}

	@Test
	public void meterLostAndBackGetsArchiveForTheGap() throws Exception {
		Launcher node = RunningNode.get();
		final DIClientModule nodeClient = node.diClient;
		RunningNode.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				List<String> marks = nodeClient.getMarks();
				return marks.contains("registerChannel AsyncChannel{CRP500.CURR_ch}")
						&& marks.toString().contains("markRegularData CRP500.CURR_ch");
			}
		});
		// The test then waits for the node to drop interval 1 and checks it had first requested
		// archive for that interval and marked the result.
		node.execute("tag CRP500_PAUSE 6");
		String marks = RunningNode.waitFor(new Callable<String>() {
			public String call() {
				String marks = nodeClient.getMarks().toString();
				return marks.contains("dropInterval CRP500.CURR_ch 1") ? marks : null;
			}
		});
		int interval = marks.indexOf("newRequestInterval CRP500.CURR_ch Interval{id=1");
		assertTrue(marks, interval > 0);
		assertTrue(marks, marks.indexOf("markInterval CRP500.CURR_ch", interval) > interval);
	}
}
