/*
 * Carries the rejected parameter number so that handlers can read it back through getWrongNumber.
 */
package ru.g4.energy.drivers.util.exc;

/**
 * Исключение, бросаемое при формировании запроса, когда не актуальный номер параметра
 */
public class EWrongParameterNumberException extends EParametersException {
	
	private static final long serialVersionUID = 6334120949013908402L;
    /**
     * Both constructors set it; the one-argument form also builds the message from it.
     */
    private int num;
	
	public EWrongParameterNumberException(int num) {			
		super("Неизвестный параметр " + num);
		this.num = num;
	}
	
	public EWrongParameterNumberException(int num, String msg) {
		super(msg);
		this.num = num;
	}
	
	public int getWrongNumber() {
		return num;
	}	
}
