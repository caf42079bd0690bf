/*
 * Checks, on the shared running node, the string answers of the module's request, write and info
 * methods, and walks the monitoring tree through the host console's rmx command, matching
 * fragments of the text.
 */
package ru.g4.energy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import ru.g4.itaka2.Launcher;

/** Мониторинг: строковые методы IEnergyModuleRMX и дерево RMX (через консоль хоста) */
public class MonitoringTest {
	private static Launcher node;
	private static EnergyModule module;

	@BeforeClass
	public static void start() throws Exception {
		node = RunningNode.get();
		module = node.energyModule;
	}

	private static void contains(String text, String part) {
		assertTrue(text, text.contains(part));
	}

	@Test
	public void requestsWithAndWithoutTimeout() {
		contains(module.requestLastValues("CRP447.CURR"), "resultCode = RESULT_OK");
		String answer = module.requestLastValues("CRP447.CURR", 20);
		// With a timeout argument the answer starts with the result code, meterTime = 0 and the
		// tag list, beginning with CRP447_PA.
		assertTrue(answer, answer.startsWith("resultCode = RESULT_OK meterTime = 0\nТеги:\nFloatTag{CRP447_PA = "));
		contains(module.requestArchive("CRP500.CURR", 60000, 120000), "archiveCode = RESULT_OK\nТеги:\nFloatTag{CRP500_EN");
		// Archive group CRP500.JR over the 0 to 1 ms window reports DATA_MISS.
		contains(module.requestArchive("CRP500.JR", 0, 1, 20), "archiveCode = DATA_MISS");
	}

	@Test
	public void writes() {
		contains(module.writeLongParameter("CRP500.CURR", 2, 31), "LongTag{CRP500_SP = 31,");
		contains(module.writeFloatParameter("CRP447.CURR", 3, 1.5f, 20), "resultCode = RESULT_OK");
		contains(module.writeDiscreteParameter("CRP447.CURR", 4, false), "resultCode = RESULT_OK");
	}

	@Test
	public void versionAndMeterTypes() throws Exception {
		assertEquals("1.0", module.getConfigVersion());
		assertEquals("0 - Все типы счетчиков (версия 1.0.0.0)\n100 - Пример счетчика в памяти (версия 1.0.0.0)\n",
				module.getAvailableMeterTypesStr());
	}

	@Test
	public void errorStrings() {
		contains(module.requestLastValues("undefined"), "EEnergyNodeException: В сервере не найдена группа с именем");
		// A timeout of 0 returns only the timeout message, quoting 0 seconds.
		assertEquals("Вышел таймаут на ожидание ответа = 0 секунд", module.requestArchive("CRP447.COM", 0, 60000, 0));
	}

	@Test
	public void treeDownToGroupRequests() throws Exception {
		contains(node.execute("rmx"), "Ключи: [ETH_127.0.0.1_4001]");
		contains(node.execute("rmx ETH_127.0.0.1_4001"), "getReservePortStr = ComPort{id=2");
		contains(node.execute("rmx ETH_127.0.0.1_4001 1"), "Ключи: [CRP447.COM, CRP447.CURR, CRP447.JR]");
		// Regular requests run on the scheduler, so the status is polled until PERFORMED shows.
		RunningNode.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return node.execute("rmx ETH_127.0.0.1_4001 1 CRP447.CURR \"Последний регулярный запрос\"")
						.contains("getRequestStatusStr = PERFORMED");
			}
		});
	}

	@Test
	public void addArchiveRequestRuns() throws Exception {
		// The console answers OK as soon as the archive request is added; it runs later, so the
		// test waits until the last archive request shows one successful attempt.
		assertEquals("OK", node.execute("rmx ETH_127.0.0.1_4001 1 CRP447.JR addArchiveRequest 60000 120000"));
		RunningNode.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return node.execute("rmx ETH_127.0.0.1_4001 1 CRP447.JR getLastArchiveRequestStr")
						.contains("попыток = 1, successful = true");
			}
		});
	}
}
