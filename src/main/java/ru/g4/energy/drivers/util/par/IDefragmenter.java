package ru.g4.energy.drivers.util.par;

/**
 * Сборщик составных параметров FragmentedParameter. 
 * Задачей сборщика является объединение значений нескольких параметров в одно.
 * 
 * Если результат собрать не удалось, defragment() возвращает null.
 *
 */
public interface IDefragmenter {
	
	/** Вернуть объединенное значение набора параметров. */
	public Object defragment(Object ... parameters) throws IllegalArgumentException;
	
	/**
	 * Метод, обратный defragment(). Раскладывает значение составного параметра
	 * на значения соответствующих sub-параметров.
	 * @return  значения sub-параметров, соответствующие указанному value составного параметра
	 */
	public Object[] fragment(Object value) throws IllegalArgumentException;
	

}
