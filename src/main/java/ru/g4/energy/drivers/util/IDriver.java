package ru.g4.energy.drivers.util;

import ru.g4.energy.drivers.util.exc.EDriverException;
import ru.g4.energy.drivers.util.msg.IArchiveRequest;
import ru.g4.energy.drivers.util.msg.IArchiveResponse;
import ru.g4.energy.drivers.util.msg.IRegularRequest;
import ru.g4.energy.drivers.util.msg.IRegularResponse;
import ru.g4.energy.drivers.util.msg.IRequest;
import ru.g4.energy.drivers.util.msg.ISyncTimeRequest;
import ru.g4.energy.drivers.util.msg.IWriteRequest;

public interface IDriver {
	
	/**
	 * Запрос текущих (регламентных) параметров.
	 * @param request запрос на получение набора данных 
	 * @param response структура для сохранения принятых данных
	 * @throws EDriverException
	 */
	public long onRegular(IRegularRequest request, IRegularResponse response) throws EDriverException;
	
	/**
	 * Запрос архивных параметров.
	 * @param request запрос на получение архивной записи
	 * @param response структура для записи полученной архивной записи
	 * @throws EDriverException
	 */		
	public long onArchive(IArchiveRequest request, IArchiveResponse response) throws EDriverException;
	
	/**
	 * Запрос на запись параметров в счетчик
	 * @param request запрос на запись параметров
	 * @throws EDriverException
	 */
	public long onWriteRequest(IWriteRequest request) throws EDriverException;
	
	/**
	 * Запрос на установку корректного времени
	 * @param request запрос на установку корректного времени
	 * @throws EDriverException
	 */
	public long onSyncTime(ISyncTimeRequest request) throws EDriverException;
	
	/**
	* Получение параметров настройки часов счетчика 
	* @param request структура на запрос параметров
	* @return время, когда корректные данные были прочитаны
	*/
	public long onMeterTime(IRequest request) throws EDriverException;	
}
