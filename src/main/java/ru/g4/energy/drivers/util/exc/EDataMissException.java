package ru.g4.energy.drivers.util.exc;

/**
 * Ошибка, когда интервал можно считать нулевым потому, что все данные равны 0
 *
 */
public class EDataMissException extends EIllegalIntervalException {
	
	private static final long serialVersionUID = -2229818571157822467L;

	public EDataMissException(String string) {
		super(string);
	}

}
