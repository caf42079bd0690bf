package ru.g4.energy;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

import ru.g4.energy.desc.IRequest;
import ru.g4.energy.wrapper.IArchiveResult;
import ru.g4.energy.wrapper.ICommandResult;
import ru.g4.jrde.tag.Tag;

public interface IOuterRequestCallback extends Remote {
	
	/**
	 * Результат по запросу последних значений<br>
	 * Информация о <b>всех счетчиках</b><br>
	 * <br>
	 * Лучше не держать результат как в memory, т.к. на его размер не 
	 * влияют параметры запроса.<br>
	 * Все счетчики в одном потоке выполнения, поэтому сохраняйте сразу в
	 * архив или что-то вроде того.
	 * @param request
	 * @param result
	 * @param requestTags
	 * @throws RemoteException
	 */
	public void onLastValuesResult(IRequest request, ICommandResult result, List<Tag> requestTags) throws RemoteException;	

	/**
	 * Результат по архивному запросу. Информация об <b>одном</b> счетчике
	 * @param request
	 * @param result
	 * @param requestTags
	 * @throws RemoteException
	 */
	public void onArchiveResult(IRequest request, IArchiveResult result, List<Tag> requestTags) throws RemoteException;

	/**
	 * Результат по команде записи параметров в прибор
	 * @param result
	 * @param tag
	 * @throws RemoteException
	 */
	public void onWriteParameterResult(ICommandResult result, Tag tag) throws RemoteException;
	
	public void onExceptionResult(IRequest request, Throwable ex) throws RemoteException;
}
