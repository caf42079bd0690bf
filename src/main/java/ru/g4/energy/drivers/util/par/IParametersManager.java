package ru.g4.energy.drivers.util.par;

import java.util.Map;

import ru.g4.energy.drivers.util.exc.EWrongParameterNumberException;

/**
 * Менеджер параметров счетчика. По номеру параметра возвращает описание этого параметра.
 * 
 */
public interface IParametersManager {
	
	/** вернуть regular параметр по номеру */
	public RegularParameter regular(int number) throws EWrongParameterNumberException;

	/** вернуть массив regular параметров по их номерам */
	public RegularParameter[] regulars(Integer ... paramsList) throws EWrongParameterNumberException;
	
	/** вернуть архивный параметр по номеру */
	public ArchiveParameter archive(int number) throws EWrongParameterNumberException;

	public ArchiveParameter[] archives(Integer... codes) throws EWrongParameterNumberException;
	
	public Map<Integer, RegularParameter> getRegularsMap();
	
	public Map<Integer, ArchiveParameter> getArchivesMap();
	
	/** возвращает описание счетчика */
	public String getDescription();

	public int getDriverID();
	
}
