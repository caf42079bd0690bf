/*
 * Checks how EnergyProcessorAdapter loads driver classes by name and routes each call to the
 * driver serving the meter's type. Two drivers claiming the same type make construction fail,
 * while blank or unknown class names still let it succeed with the valid drivers. Requests for
 * type 100 reach ExampleDriver and those for type 0 reach TestEnergyProcessorWrapper.
 */
package ru.g4.energy.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import ru.g4.energy.EEnergyNodeException;
import ru.g4.energy.config.MeterTypeDescriptor;
import ru.g4.energy.config.MeterTypesList;
import ru.g4.energy.drivers.example.ExampleDriver;

/** Выбор драйвера по типу счетчика */
public class EnergyProcessorAdapterTest {

	/** второй драйвер, который заявляет тип 0, как и TestEnergyProcessorWrapper */
	public static class SameTypeDriver extends TestEnergyProcessorWrapper {
	}

	/**
	 * A TcpMeter whose meter type is fixed per instance, so one test can address several drivers.
	 */
	static class Meter extends ru.g4.energy.drivers.util.UtilsTest.TcpMeter {
		private final int type;

		Meter(int type) {
			this.type = type;
		}

		@Override
		public int getMeterType() {
			return type;
		}
	}

	/**
	 * Collects every delivered value, whatever its type, in arrival order; time, quality, number
	 * and the archive flag are ignored.
	 */
	public static class Values implements IRequestCallback {
		List<Object> values = new ArrayList<Object>();

		public void onLongParam(long value, long time, int quality, int number, boolean archive) {
			values.add(value);
		}

		public void onDiscreteParam(boolean value, long time, int quality, int number, boolean archive) {
			values.add(value);
		}

		public void onDoubleParam(double value, long time, int quality, int number, boolean archive) {
			values.add(value);
		}

		public void onFloatParam(float value, long time, int quality, int number, boolean archive) {
			values.add(value);
		}

		public void onStringParam(String value, long time, int quality, int number, boolean archive) {
			values.add(value);
		}
	}

	@Test
	public void meterTypeClaimedByTwoDriversIsRefused() {
		try {
			new EnergyProcessorAdapter(Arrays.asList(TestEnergyProcessorWrapper.class.getName(),
					SameTypeDriver.class.getName()));
			fail();
		} catch (EEnergyNodeException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains("Счетчик с номером 0 обслуживается одновременно"));
		}
	}

	@Test
	public void eachMeterTypeGoesToItsDriver() throws Exception {
		EnergyProcessorAdapter adapter = new EnergyProcessorAdapter(Arrays.asList(
				TestEnergyProcessorWrapper.class.getName(), ExampleDriver.class.getName(), "", "no.such.Driver"));
		MeterTypesList types = new MeterTypesList();
		adapter.getAvailableMeterTypes(types);
		List<MeterTypeDescriptor> list = types.getMeterTypes();
		// Sorting makes the order independent of how the adapter gathers the types.
		Collections.sort(list);
		assertEquals("[0 - Все типы счетчиков (версия 1.0.0.0), 100 - Пример счетчика в памяти (версия 1.0.0.0)]",
				list.toString());

		Values values = new Values();
		CommandResult result = new CommandResult();
		// ExampleDriver keeps written values in memory, so reading parameter 2 back returns 55 as
		// a long.
		adapter.writeLongParameter(new Meter(100), 2, 55, result);
		adapter.requestParams(new Meter(100), Arrays.asList(2), values, result);
		assertEquals(CommandResultCodes.RESULT_OK, result.getCommandResultCode());
		assertEquals(Arrays.<Object>asList(55L), values.values);

		values = new Values();
		// Type 0 goes to TestEnergyProcessorWrapper, which gives one value for parameter 9.
		adapter.requestParams(new Meter(0), Arrays.asList(9), values, new CommandResult());
		assertEquals(1, values.values.size());
	}
}
