/*
 * Checks that ParametersManager rejects a second parameter with a used number and that
 * FragmentedParameter refuses to assemble a value while a sub-parameter is missing.
 */
package ru.g4.energy.drivers.util.par;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import ru.g4.energy.drivers.util.exc.EParametersException;

/** Менеджер параметров драйвера и составные параметры */
public class ParametersTest {

	private static RegularParameter regular(int number) {
		RegularParameter parameter = new RegularParameter();
		parameter.setNumber(number);
		return parameter;
	}

	@Test
	public void managerRefusesDuplicateNumbers() throws Exception {
		ArchiveParameter archive = new ArchiveParameter();
		archive.setNumber(1);
		// Regular 1 and archive 1 coexist, so numbers only have to be unique within one kind.
		ParametersManager manager = new ParametersManager(new DriverParameter[] { regular(1), regular(2), archive });
		// Asking for regulars 2, 5 and 1 yields an array of two, one shorter than the request, and
		// only 5 is not registered.
		assertEquals(1, manager.regulars(2, 5, 1).length - 1);
		assertEquals(1, manager.archives(1, 2).length);
		try {
			manager.add(regular(2));
			fail();
		} catch (EParametersException ex) {
			assertEquals("Нарушена уникальность номеров параметров: 2", ex.getMessage());
		}
	}

	@Test
	public void defragmentNeedsEverySubParameter() {
		FragmentedParameter parameter = new FragmentedParameter();
		parameter.setNumber(10);
		parameter.getSubParameters().add(1);
		parameter.getSubParameters().add(2);
		parameter.setDefrag(new IDefragmenter() {
			public Object defragment(Object... parameters) {
				// Sub-parameter values arrive in the order of getSubParameters: 3 × 1000 + 4 =
				// 3004.
				return (Long) parameters[0] * 1000 + (Long) parameters[1];
			}

			public Object[] fragment(Object value) {
				return null;
			}
		});
		Map<Integer, Object> raw = new HashMap<Integer, Object>();
		raw.put(1, 3L);
		try {
			// Only sub-parameter 1 has a value, so defragment fails with a message naming
			// parameter 10 and the missing 2.
			parameter.defragment(raw);
			fail();
		} catch (IllegalArgumentException ex) {
			assertEquals("Defrag для 10 : значение Null параметра 2", ex.getMessage());
		}
		raw.put(2, 4L);
		assertEquals(3004L, parameter.defragment(raw));
	}
}
