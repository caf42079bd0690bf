package ru.g4.energy.drivers.util.par;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.g4.energy.drivers.util.exc.EDriverError;

/**
 * Составной параметр, значение которого собирается из значений нескольких других параметров
 *
 */
public class FragmentedParameter extends DriverParameter {
	
	/** Дефрагментатор значений этого параметра */
	private IDefragmenter defrag = null;

	/** Упорядоченный набор номеров runtime параметров, из которых этот параметр 
	получается с помощью defrag */
	private List<Integer> subParams = new ArrayList<Integer>();
	
	@Override
	public void checkConstrains() throws Throwable {
		if(getDefrag() == null){
			throw new NullPointerException("defrag is Null");
		} 
		super.checkConstrains();
	}
	
	public void setDefrag(IDefragmenter defr){
		defrag = defr;
	}
	
	public IDefragmenter getDefrag(){
		return defrag;
	}
	
	/** установить номер параметра, из которого собираем значение; возвращает прежний номер.
	Внимание! index должен уже существовать в списке subParams.*/
	public int setSubParameter(int index, int energyNumber) {
		return subParams.set(index, energyNumber);
	}
	
	public List<Integer> getSubParameters(){
		return subParams;
	}
	
	/**
	 * Распаковка данных из регулярного опроса в данные времянки.
	 * 
	 * @param rawData
	 *            - Map из regular параметров. В этой мапе должны быть все
	 *            параметры по ссылкам из subParams. В противном случае -
	 *            эксепшн.
	 * @return значение fragmented параметра, собранное defrag'ом из значений regular параметров.
	 * @throws IllegalArgumentException 
	 *             - Если в rawData нет значения одного из sub-параметров.
	 */
	public Object defragment(Map<Integer, Object> rawData) throws IllegalArgumentException {

		Object[] subVals = new Object[subParams.size()];
		for (int i = 0; i < subParams.size(); i++) {
			int paramNum = subParams.get(i);
			Object subVal = rawData.get(paramNum);

			if (subVal == null)
				throw new IllegalArgumentException("Defrag для " + getNumber()
						+ " : значение Null параметра " + paramNum);
			else
				subVals[i] = subVal;
		}
		
		Object defragement = defrag.defragment(subVals);
		if (defragement == null)
			throw new EDriverError("Составное параметр " + getInner() + " вернул значение null");
		else
			return defragement;
	}


}
