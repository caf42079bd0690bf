package ru.g4.energy.drivers.util.par;

import ru.g4.config.interfaces.IConstrainCheckable;

/**
 * Общий предок всех параметров драйвера.
 * В ParametersManager параметры раскладываются по двум Map в соответствии с типом параметра
 *
 */
public abstract class DriverParameter implements IConstrainCheckable {
	
	/** номер параметра */
	private int number = -1;
	
	/** внутренний номер параметра */
	private int inner = -1;
	
	public void setNumber(int number){
		this.number = number;
	}
	
	public int getNumber(){
		return number;
	}
	
	public void setInner(int inner){
		this.inner = inner;
	}
	
	public int getInner(){
		return inner;
	}

	@Override
	public void checkConstrains() throws Throwable {
		if(inner < 0)
			throw new IllegalArgumentException("Значение inner должно быть определено и неотрицательно.");
		
		if(number < 0)
			throw new IllegalArgumentException("Значение number должно быть определено и неотрицательно.");
		
	}
}
