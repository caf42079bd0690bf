/*
 * Keeps a meter driver's parameter descriptions in two maps keyed by parameter number, one for
 * archive parameters and one for regular parameters, filled through add or the array constructor.
 * Lookups by number return null for unknown numbers, and the batch lookups drop unknown numbers
 * and log them. checkConstrains validates the driver id, the description and that some parameter
 * exists, so it is meaningful only after the setters and adds have run.
 */
package ru.g4.energy.drivers.util.par;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import ru.g4.config.ex.EConfigurationException;
import ru.g4.energy.drivers.util.exc.EParametersException;
import ru.g4.energy.drivers.util.exc.EWrongParameterNumberException;

/**
 * Хранилище параметров счетчика. Параметры
 * раскладываются по двум Map: для archive-параметров и для regular-параметров.
 * 
 */
public class ParametersManager implements IParametersManager {
	
    /**
     * Used only to log unknown numbers at info level in the batch lookups.
     */
    private Logger log = Logger.getLogger(getClass().getName());
    
	/** параметры, которые получаются из счетчика в архиве */
	private Map<Integer, ArchiveParameter> archMap = new HashMap<Integer, ArchiveParameter>();
	
	/** НЕ архивные параметры */
	private Map<Integer, RegularParameter> regularMap = new HashMap<Integer, RegularParameter>(); 
	
	/**
	 * код счетчика, для которого работает этот менеджер параметров
	 */
	private int driverId = -1;
	
	private String description = null;
	
	public ParametersManager(){
	}
	
	/** Здесь предусмотрел возможность указания всех параметров сразу */
	public ParametersManager(DriverParameter[] params) throws EParametersException{
		// Stops at the first duplicate number with an EParametersException; parameters added
		// before it stay in the maps.
		setParameters(params);
	}
	
	public void setDescription(String descr) {
		description = descr;
	}
	
	@Override
	public String getDescription(){
		return description;
	}
	
	public void add(RegularParameter parameter) throws EParametersException {
		// putIfAbsent keeps the first parameter for a number, so a duplicate leaves the map
		// unchanged and raises the exception. The two maps are separate, so a regular and an
		// archive parameter may share a number.
		RegularParameter old = regularMap.putIfAbsent(parameter.getNumber(), parameter);
		if(old != null) throw new EParametersException("Нарушена уникальность номеров параметров: " + parameter.getNumber());
	}

	public void add(ArchiveParameter parameter) throws EParametersException {
		ArchiveParameter old = archMap.putIfAbsent(parameter.getNumber(), parameter);
		if(old != null) throw new EParametersException("Нарушена уникальность номеров параметров: " + parameter.getNumber());
	}
	
	
	protected void setParameters(DriverParameter[] params) throws EParametersException {
		for(DriverParameter dp : params){
			// Archive is tested first; elements of neither type are skipped silently.
			if(dp instanceof ArchiveParameter){
				add((ArchiveParameter) dp);
			} else if(dp instanceof RegularParameter){
				add((RegularParameter) dp);
			}
		}
	}
	
	@Override
	public RegularParameter regular(int num) throws EWrongParameterNumberException {
		// Returns null for an unknown number rather than throwing.
		RegularParameter p = regularMap.get(num);
		if(p != null)
			return p;
		else
			return null;
	}

	@Override
	public RegularParameter[] regulars(Integer... nums) throws EWrongParameterNumberException {
        List<RegularParameter> resultList = new ArrayList<RegularParameter>();
        for (int i=0; i<nums.length; i++) {
            // Unknown numbers are logged and left out, so the result can be shorter than the input
            // and positions shift: for numbers 1, 99, 3 with 99 unknown the array is [p1, p3].
            RegularParameter regular = regular(nums[i]);
            if (regular != null)
                resultList.add(regular);
            else
                log.info("Найден неизвестный параметр с номером " + nums[i]);
        }
        return resultList.toArray(new RegularParameter[resultList.size()]);
	}

	
	@Override
	public ArchiveParameter archive(int num) throws EWrongParameterNumberException {
		ArchiveParameter p = archMap.get(num);
		if(p != null)
			return p;
		else
			return null;
	}

    @Override
    public ArchiveParameter[] archives(Integer... nums) throws EWrongParameterNumberException {
        List<ArchiveParameter> resultList = new ArrayList<ArchiveParameter>();
        for (int i=0; i<nums.length; i++) {
            ArchiveParameter archive = archive(nums[i]);
            if (archive != null)
                resultList.add(archive);
            else
                log.info("Найден неизвестный архивный параметр с номером " + nums[i]);
        }
        return resultList.toArray(new ArchiveParameter[resultList.size()]);
    }

	
	@Override
	public Map<Integer, ArchiveParameter> getArchivesMap() {
		// Returns the internal map itself, so changes made by the caller alter this manager.
		return archMap;
	}

	@Override
	public Map<Integer, RegularParameter> getRegularsMap() {
		return regularMap;
	}

	
	@Override
	public int getDriverID() {
		return driverId;
	}

	
	public void setDriverID(int id){
		driverId = id;
	}
	
	protected void checkConstrains() throws EConfigurationException {
		// The default of -1 fails this check, so setDriverID must have been called with a value of
		// at least 1.
		if(driverId < 1){
			throw new EConfigurationException("Не задан тип счетчика для менеждера параметров.");
		}
		
		if((description == null) || ("".equals(description))){
			throw new EConfigurationException("Не задано описание счетчика " + driverId + ".");
		} else {
			// Either map alone is enough; only both being empty fails.
			if((regularMap.size() == 0) && (archMap.size() == 0)){
				throw new EConfigurationException("Для менеждера " + driverId + " не описан ни один параметр.");
			}
		}
	}
}
