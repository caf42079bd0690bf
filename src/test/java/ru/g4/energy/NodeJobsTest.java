/*
 * Checks jobs of the module started by the shared node: config errors at start, scheduled group
 * polling with its scaling and rounding, status and meter time tags, clock sync, operator writes
 * and journal tags. Most checks wait on the last value in the TagStore, because the jobs run on
 * schedules.
 */
package ru.g4.energy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static ru.g4.energy.RunningNode.waitFor;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import ru.g4.itaka2.Launcher;
import ru.g4.itaka2.stages.EConfigurationError;
import ru.g4.jrde.TagStore;
import ru.g4.jrde.tag.Tag;

/**
 * Работы модуля, запущенного хостом: старт, опрос групп, теги состояний,
 * синхронизация времени, ТУ от оператора, теги журналов.
 */
public class NodeJobsTest {
	private static Launcher node;
	private static TagStore store;

	@BeforeClass
	public static void start() throws Exception {
		node = RunningNode.get();
		store = node.tagStore;
	}

	/**
	 * A condition giving the tag's last stored value, null until one arrives, for use with
	 * waitFor.
	 */
	private static Callable<Tag> tag(final String name) {
		return new Callable<Tag>() {
			public Tag call() {
				return store.getLastTagValue(name);
			}
		};
	}

	@Test
	public void badConfigStopsWithModuleMessage() throws Exception {
		try {
			// Deleting the tags.list line of CRP447_LW leaves the config pointing at an unknown
			// tag, which must stop the launch with exactly this message.
			new Launcher(RunningNode.configDir("CRP447_LW Long IN_TU", ""));
			fail();
		} catch (EConfigurationError ex) {
			assertEquals("Тег значения параметра счетчика CRP447_LW не найден в базе тегов.", ex.getMessage());
		}
		try {
			// A non-numeric meterType must also stop the launch.
			new Launcher(RunningNode.configDir("<Meter meterType=\"0\"", "<Meter meterType=\"x\""));
			fail();
		} catch (EConfigurationError ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains("\"meterType\"=\"x\" - не число"));
		}
	}

	@Test
	public void lastValuesAreScaledAndRounded() throws Exception {
		Tag tag = waitFor(tag("CRP447_PA"));
		// Undoes the scale of 0.5 and offset 10 the test expects from config; a value of 13.5
		// gives raw 7, and the raw reading must be whole.
		double raw = ((Double) tag.getValue() - 10) / 0.5;
		assertEquals(Math.rint(raw), raw, 1e-9);
		// Value times must fall on whole seconds.
		assertEquals(0, tag.getTimeStamp() % 1000);
		assertEquals(1, tag.getProperties().get("address"));
		assertNotNull(waitFor(tag("CRP500_EN")));
	}

	@Test
	public void regularArchiveWindowsArePolled() throws Exception {
		waitFor(tag("CRP447_COM"));
		String last = node.execute("rmx ETH_127.0.0.1_4001 1 CRP447.COM getLastRegularRequestStr");
		assertTrue(last, last.startsWith("Request{ регулярный, ArchiveValue, от "));
	}

	@Test
	public void statusAndMeterTimeTagsAreSent() throws Exception {
		for (String name : new String[] { "CONN_ST", "CONN_OK", "PORT1_ST", "PORT1_OK", "CRP447_ST", "CRP447_OK",
				"CRP500_ST", "CRP500_TIME" }) {
			waitFor(tag(name));
		}
		assertEquals(true, store.getLastTagValue("CONN_OK").getValue());
		assertEquals(1L, store.getLastTagValue("CRP500_ST").getValue());
	}

	@Test
	public void meterClockIsSyncedOnSchedule() throws Exception {
		// часы примера счетчика спешат на 5 секунд до первой синхронизации
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Tag tag = store.getLastTagValue("CRP500_TIME");
				// Synced once the meter time carried by CRP500_TIME is within one second of the
				// tag's timestamp.
				return tag != null && Math.abs((Long) tag.getValue() - tag.getTimeStamp()) < 1000;
			}
		});
	}

	@Test
	public void operatorWriteGoesToMeterAndIsReadBack() throws Exception {
		// Writes 42 to CRP500_SP through the host console and waits until the value read back from
		// the meter is 42.
		node.execute("tag CRP500_SP 42");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Tag tag = store.getLastTagValue("CRP500_SP");
				return tag != null && Long.valueOf(42).equals(tag.getValue());
			}
		});
	}

	@Test
	public void journalTagReachesStoreAsEventTag() throws Exception {
		Tag tag = waitFor(tag("CRP500_#TMCOR"));
		// коррекция часов, спешивших на 5 секунд, или следующая (новое время - с точностью до секунды)
		long delta = (Long) tag.getValue();
		assertTrue(String.valueOf(delta), delta > -6500 && delta < 1000);
	}
}
