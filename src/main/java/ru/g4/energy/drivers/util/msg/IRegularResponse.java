package ru.g4.energy.drivers.util.msg;

import ru.g4.energy.drivers.util.par.DriverParameter;

/**
 * Ответ драйвера на регулярный запрос
 */
public interface IRegularResponse {
	/**
	 * Передать значение параметра
	 * @param parameter параметр
	 * @param value значение (Long, Integer, Double, Float, Boolean или String)
	 * @param time метка времени значения
	 * @param quality качество значения
	 */
	public void addValue(DriverParameter parameter, Object value, long time, int quality);
}
