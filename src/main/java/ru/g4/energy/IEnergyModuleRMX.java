package ru.g4.energy;

import java.rmi.RemoteException;

import ru.g4.rmx.IMonitoredObjectMap;

/**
 * Интерфейс удаленного доступа к модулю энергопотребления<br>
 * для мониторинга.
 * 
 * @see IConnectionThreadRMX
 * @see ConnectionThreadRMX
 */
public interface IEnergyModuleRMX extends IMonitoredObjectMap {

  /**
   * Запрос на получение последних значений по имени группы параметров.
   * <p>
   * Если была удачная нициализация ConnectionThreadRMX'ов - вернет строку вида:
   * <br>
   * GroupName1, группы параметров -> <br>
   * 0: ParName 1 == ParValue 1 Type 1 <br>
   * . . . <br>
   * N: ParName N == ParValue N Type N;
   * и т.д. для всех нужных групп
   * <p>
   * Если возникли проблемы - вернет строку описания причины исключения.
   * @param groupName имя группы последних значений из конфига
   */
  public String requestLastValues(String groupName);

  /**
   * Запрос на получение архивных самых свежих значений по имени группы
   * параметров.
   * <p>
   * Если была удачная нициализация ConnectionThreadRMX'ов - вернет строку вида:
   * <br>
   * GroupName1, группы параметров -> <br>
   * 0: Date N == ParName 1 == ParValue 1 Type 1 <br>
   * . . . <br>
   * N: Date N == ParName N == ParValue N Type N;
   * и т.д. для всех нужных групп
   * <p>
   * Если возникли проблемы - вернет строку описания причины исключения.
   * @param groupName имя группы арихвных значений из конфига
   * @param startDate начальная дата
   * @param endDate конечная дата
   */
  public String requestArchive(String groupName, long startDate, long endDate);

  /**
   * Запрос на получение последних значений по имени группы параметров.
   * <p>
   * В случае успеха - вернет строку вида: idCallback <br>
   * 
   * В случае неудачи: exception <br>
   * idCallback exception
   * <p>
   * Объект, который слушает результат - реализует интерфейс
   * {@link IOuterRequestCallback}.
   * @param groupName имя группы последних значений из конфига
   * @param idCallback уникальный идентификатор объекта, который ожидает ответ
   */
  public String requestLastValues(String groupName, long idCallback);

  /**
   * Запрос на получение архивных самых свежих значений по имени группы
   * параметров.
   * <p>
   * В случае успеха - вернет строку вида: idCallback <br>
   * 
   * В случае неудачи: exception <br>
   * idCallback exception
   * <p>
   * Объект, который слушает результат - реализует интерфейс
   * {@link IOuterRequestCallback}.
   * @param groupName имя группы арихвных значений из конфига
   * @param startDate начальная дата
   * @param endDate конечная дата
   * @param idCallback уникальный идентификатор объекта, который ожидает ответ
   */
  public String requestArchive(String groupName, long startDate, long endDate, long idCallback);

  /**
   * Запись значения типа long
   * @param tagName - имя тэга
   * @param paramNumber - номер параметра
   * @param value - значение
   */
  public String writeLongParameter(String tagName, int paramNumber, long value);

  /**
   * Запись значения типа long
   * <p>
   * В случае успеха - вернет строку вида: idCallback <br>
   * 
   * В случае неудачи: exception <br>
   * idCallback exception
   * <p>
   * Объект, который слушает результат - реализует интерфейс
   * {@link IOuterRequestCallback}.
   * @param tagName - имя тэга
   * @param paramNumber - номер параметра
   * @param value - значение
   * @param idCallback - уникальный идентификатор объекта, который ожидает ответ
   */
  public String writeLongParameter(String tagName, int paramNumber, long value, long idCallback);

  /**
   * Запись значения типа Discrete (boolean)
   * @param tagName - имя тэга
   * @param paramNumber - номер параметра
   * @param value - значение
   */
  public String writeDiscreteParameter(String tagName, int paramNumber, boolean value);

  /**
   * Запись значения типа Discrete (boolean)
   * <p>
   * В случае успеха - вернет строку вида: idCallback <br>
   * 
   * В случае неудачи: exception <br>
   * idCallback exception
   * <p>
   * Объект, который слушает результат - реализует интерфейс
   * {@link IOuterRequestCallback}.
   * @param tagName - имя тэга
   * @param paramNumber - номер параметра
   * @param value - значение
   * @param idCallback - уникальный идентификатор объекта, который ожидает ответ
   */
  public String writeDiscreteParameter(String tagName, int paramNumber, boolean value, long idCallback);

  /**
   * Запись значения типа float
   * @param tagName - имя тэга
   * @param paramNumber - номер параметра
   * @param value - значение
   */
  public String writeFloatParameter(String tagName, int paramNumber, float value);

  /**
   * Запись значения типа float
   * <p>
   * В случае успеха - вернет строку вида: idCallback <br>
   * 
   * В случае неудачи: exception <br>
   * idCallback exception
   * <p>
   * Объект, который слушает результат - реализует интерфейс
   * {@link IOuterRequestCallback}.
   * @param tagName - имя тэга
   * @param paramNumber - номер параметра
   * @param value - значение
   * @param idCallback - уникальный идентификатор объекта, который ожидает ответ
   */
  public String writeFloatParameter(String tagName, int paramNumber, float value, long idCallback);

  /**
   * Возвращает версию конфига
   */
  public String getConfigVersion() throws RemoteException;

  /**
   * Возвращает доступные типы счетчиков
   */
  public String getAvailableMeterTypesStr();
}
