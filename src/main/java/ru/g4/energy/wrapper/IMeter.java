package ru.g4.energy.wrapper;

/**
 * Параметры счетчика и подключения к нему.
 */
public interface IMeter {

  /**
   * Возвращает тип канала
   */
  int getChannelType();

  /**
   * Возвращает шлюз
   */
  int getGateway();

  /**
   * Возвращает глобальную задержку
   */
  int getGlobalDelay();

  /**
   * Возвращает строку для инициализации модема
   */
  String getModemInitString();

  /**
   * Возвращает номер
   */
  String getNumber();

  /**
   * Возвращает IP адрес
   */
  String getIpAddress();

  /**
   * Возвращает порт
   */
  int getPort();

  /**
   * Возвращает локальный порт
   */
  int getLocalPort();

  /**
   * Возвращает номер последовательного порта
   */
  int getPortNumber();

  /**
   * Возвращает скорость
   */
  int getSpeed();

  /**
   * Возвращает число бит данных
   */
  int getDataBits();

  /**
   * Возвращает число стоповых битов
   */
  int getStopBits();

  /**
   * Возвращает контроль четности
   */
  int getParityCheck();

  /**
   * Тип счетчика
   */
  int getMeterType();

  /**
   * Возвращает серийный номер счетчика
   */
  long getSerialNumber();

  /**
   * Возвращает адрес
   */
  int getAddress();

  /**
   * Пароль доступа к счетчику
   */
  String getPassword();

  /**
   * Смещение часового пояса
   */
  long getTimeZoneOffset();

  /**
   * Возвращает признак SwSwitch.
   */
  boolean isSwSwitch(); 
}
