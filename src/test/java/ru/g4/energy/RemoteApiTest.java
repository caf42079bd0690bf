/*
 * Calls IEnergyModule the way a remote client does: the module is found through XJNDI by its
 * external suffix and reached through an RMI proxy, and answers come back to a callback exported
 * as an RMI object. Each answer lands in a queue, so a test issues a call and then takes its
 * answer; error cases expect the call itself to be refused with an EEnergyNodeException message.
 */
package ru.g4.energy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import ru.g4.energy.config.MeterTypeDescriptor;
import ru.g4.energy.desc.IRequest;
import ru.g4.energy.wrapper.ArchiveResult;
import ru.g4.energy.wrapper.CommandResultCodes;
import ru.g4.energy.wrapper.IArchiveResult;
import ru.g4.energy.wrapper.ICommandResult;
import ru.g4.jrde.tag.Tag;
import ru.g4.xjndi.RMIProxy;
import ru.g4.xjndi.XJNDI;
import ru.g4.xjndi.XRemote;

/** Удаленные вызовы IEnergyModule так, как их видит клиент: через XJNDI и RMI */
public class RemoteApiTest {
	private static IEnergyModule module;

	/** ответы модуля: {результат, теги или тег, исключение} */
	static class Callback implements IOuterRequestCallback {
		/**
		 * Callbacks may arrive on RMI threads, so answers go into a blocking queue that the test
		 * thread takes from.
		 */
		BlockingQueue<Object[]> answers = new LinkedBlockingQueue<Object[]>();

		public void onLastValuesResult(IRequest request, ICommandResult result, List<Tag> tags) {
			answers.add(new Object[] { result, tags, null });
		}

		public void onArchiveResult(IRequest request, IArchiveResult result, List<Tag> tags) {
			answers.add(new Object[] { result, tags, null });
		}

		public void onWriteParameterResult(ICommandResult result, Tag tag) {
			answers.add(new Object[] { result, tag, null });
		}

		public void onExceptionResult(IRequest request, Throwable ex) {
			answers.add(new Object[] { null, null, ex });
		}

		Object[] next() throws InterruptedException {
			// Waits up to 30 seconds for the next answer and requires that it carries no
			// exception.
			Object[] answer = answers.poll(30, TimeUnit.SECONDS);
			assertNull(answer[2]);
			return answer;
		}
	}

	/**
	 * JUnit builds a new test object for each test, so each test exports its own fresh callback.
	 */
	private final Callback callback = new Callback();

	@BeforeClass
	public static void lookUp() throws Exception {
		RunningNode.get();
		// Takes the first object registered under the external suffix.
		Map<String, XRemote> list = XJNDI.getInstance().list(IEnergyModule.ENERGY_MODULE_EXTERNAL_SUFFIX);
		String name = list.keySet().iterator().next();
		module = (IEnergyModule) RMIProxy.getInstance().createProxy(name, list.get(name));
	}

	private Callback exported() throws RemoteException {
		// Exported on an anonymous port so the module can call back; a test exports once and
		// passes the callback directly on later calls, as in writeTags.
		UnicastRemoteObject.exportObject(callback, 0);
		return callback;
	}

	private static String names(Object tags) {
		StringBuilder sb = new StringBuilder();
		for (Object tag : (List<?>) tags) {
			sb.append(((Tag<?>) tag).getName()).append(" ");
		}
		return sb.toString();
	}

	@Test
	public void requestLastValues() throws Exception {
		module.requestLastValues("CRP447.CURR", exported());
		Object[] answer = callback.next();
		assertEquals(1, ((ICommandResult) answer[0]).getResultCode());
		// The three tags of group CRP447.CURR come back in this order.
		assertEquals("CRP447_PA CRP447_LW CRP447_FW ", names(answer[1]));
	}

	@Test
	public void requestArchive() throws Exception {
		// A three-minute archive window yields four CRP500_EN tags, and the first carries property
		// archive = "true".
		module.requestArchive("CRP500.CURR", 1236848400000L, 1236848400000L + 180000, exported());
		Object[] answer = callback.next();
		ArchiveResult result = (ArchiveResult) answer[0];
		assertEquals("Архив прочитан успешно", result.getArchiveResultCodeStr());
		assertEquals("CRP500_EN CRP500_EN CRP500_EN CRP500_EN ", names(answer[1]));
		assertEquals("true", ((Tag<?>) ((List<?>) answer[1]).get(0)).getProperties().get("archive"));
	}

	@Test
	public void writeTags() throws Exception {
		module.writeLongTag("CRP500.CURR", 2, 77, exported());
		Object[] answer = callback.next();
		assertEquals(CommandResultCodes.RESULT_OK.getIntValue(), ((ICommandResult) answer[0]).getResultCode());
		assertEquals(77L, ((Tag<?>) answer[1]).getValue());
		module.writeFloatTag("CRP447.CURR", 3, 2.5, callback);
		assertEquals(1, ((ICommandResult) callback.next()[0]).getResultCode());
		module.writeDiscreteTag("CRP447.CURR", 4, true, callback);
		assertEquals(1, ((ICommandResult) callback.next()[0]).getResultCode());
	}

	@Test
	public void meterTypesAndConfigVersion() throws Exception {
		List<MeterTypeDescriptor> types = module.getAvailableMeterTypes();
		assertEquals(2, types.size());
		assertEquals("1.0", module.getConfigVersion());
	}

	/**
	 * Call wraps any checked exception in IllegalStateException; refused unwraps it and expects an
	 * EEnergyNodeException cause with exactly the given message.
	 */
	private static void refused(Runnable call, String message) {
		try {
			call.run();
			fail();
		} catch (IllegalStateException ex) {
			assertTrue(ex.getCause().getMessage(), ex.getCause() instanceof EEnergyNodeException);
			assertEquals(message, ex.getCause().getMessage());
		}
	}

	private abstract static class Call implements Runnable {
		public void run() {
			try {
				call();
			} catch (Exception ex) {
				throw new IllegalStateException(ex);
			}
		}

		abstract void call() throws Exception;
	}

	@Test
	public void errors() throws Exception {
		final Callback cb = exported();
		refused(new Call() {
			void call() throws Exception {
				module.requestLastValues("undefined", cb);
			}
		}, "В сервере не найдена группа с именем \"undefined\"");
		refused(new Call() {
			void call() throws Exception {
				module.writeLongTag("CRP447.CURR", 99, 1, cb);
			}
		}, "В группе \"CRP447.CURR\" не найден параметр с адресом \"99\"");
		refused(new Call() {
			void call() throws Exception {
				module.writeLongTag("CRP447.CURR", 3, 1, cb);
			}
		}, "Невозможно записать значение типа long в параметр типа FloatParameter");
		refused(new Call() {
			void call() throws Exception {
				module.writeFloatTag("CRP447.CURR", 1, 1, cb);
			}
		}, "Параметр не может быть записан в счетчик.");
		// A valid float write to parameter 3 is left running so that a second write to the same
		// parameter is refused; the final next() takes the first write's answer.
		module.writeFloatTag("CRP447.CURR", 3, 1, cb);
		refused(new Call() {
			void call() throws Exception {
				module.writeFloatTag("CRP447.CURR", 3, 2, cb);
			}
		}, "По параметру уже выполняется ТУ.");
		cb.next();
	}
}
