package ru.g4.energy;

import java.rmi.RemoteException;
import java.util.List;

import ru.g4.energy.config.MeterTypeDescriptor;
import ru.g4.xjndi.XRemote;

public interface IEnergyModule extends XRemote {
	public final String ENERGY_MODULE_EXTERNAL_SUFFIX = "EN"; // XJNDI suffix
		
	/**
	 * Возвращает версию конфига
	 */
	public String getConfigVersion() throws RemoteException;
	

	/**
	 * Запрос на получение последних значений
	 * @param groupName - имя группы последних значений из конфига
	 * @param listener - объект, который получит результат
	 */
	public void requestLastValues(String groupName, IOuterRequestCallback listener) throws RemoteException, EEnergyNodeException;

	/**
	 * Запрос архивных значений
	 * @param groupName - имя группы арихвных значений из конфига
	 * @param startDate - начальная дата
	 * @param endDate - конечная дата
	 * @param listener - объект, который получит результат
	 */
	public void requestArchive(String groupName, long startDate, long endDate, IOuterRequestCallback listener) throws RemoteException, EEnergyNodeException;


	/**
	 * Запись дискретных значений
	 * @param tagName - имя тэга
	 * @param paramNumber - номер параметра
	 * @param value - значение
	 * @param listener - объект, который получит результат
	 */
	public void writeDiscreteTag(String tagName, int paramNumber, boolean value, IOuterRequestCallback listener) throws RemoteException, EEnergyNodeException;


	/**
	 * Запись значение типа float (double)
	 * @param tagName - имя тэга
	 * @param paramNumber - номер параметра
	 * @param value - значение
	 * @param listener - объект, который получит результат
	 */
	public void writeFloatTag(String tagName, int paramNumber, double value, IOuterRequestCallback listener) throws RemoteException, EEnergyNodeException;


	/**
	 * Запись значение типа long
	 * @param tagName - имя тэга
	 * @param paramNumber - номер параметра
	 * @param value - значение
	 * @param listener - объект, который получит результат
	 */
	public void writeLongTag(String tagName, int paramNumber, long value, IOuterRequestCallback listener) throws RemoteException, EEnergyNodeException;


	/**
	 * Возвращает доступные типы счетчиков.
	 */
	public List<MeterTypeDescriptor> getAvailableMeterTypes() throws RemoteException, EEnergyNodeException;
}
