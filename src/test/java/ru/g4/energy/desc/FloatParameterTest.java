/*
 * Checks the two-stage scaling of a float parameter: the protocol koef, shift and offset turn a
 * raw meter reading into a source value, the config ones turn that into the parameter value, and
 * calculateToMeterValue runs both stages back.
 */
package ru.g4.energy.desc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Пересчет значений параметра с плавающей точкой */
public class FloatParameterTest {

	@Test
	public void neutralByDefault() {
		FloatParameter parameter = new FloatParameter();
		assertEquals(12.5, parameter.calculateParameterValue(parameter.calculateSourceParameterValue(12.5)), 1e-9);
		assertEquals(12.5, parameter.calculateToMeterValue(12.5), 1e-9);
	}

	@Test
	public void protocolThenConfigScalingAndInverse() {
		FloatParameter parameter = new FloatParameter();
		parameter.setProtocolKoef(2f);
		parameter.setProtocolShift(-1);
		parameter.setProtocolOffset(1f);
		parameter.setKoef(0.5f);
		parameter.setShift(3);
		parameter.setOffset(-4f);
		double source = parameter.calculateSourceParameterValue(30);
		// 30 × 0.1 × 2 + 1 = 7: a shift of -1 scales by ten to the power -1 before the koef and
		// offset apply.
		assertEquals(30 * 0.1 * 2 + 1, source, 1e-9);
		double value = parameter.calculateParameterValue(source);
		// 7 × 1000 × 0.5 − 4 = 3496, the config shift 3 giving the factor 1000.
		assertEquals(7 * 1000 * 0.5 - 4, value, 1e-6);
		assertEquals(30, parameter.calculateToMeterValue(value), 1e-6);
	}
}
