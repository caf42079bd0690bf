package ru.g4.energy.wrapper;

import java.util.List;

import ru.g4.energy.config.MeterTypesList;

/**
 * Драйвер счетчиков.
 */
public interface IProcessor {

  /**
   * Синхронизировать время в счетчике с опорным временем.
   * 
   * @param meterObj объект счетчика
   * @param timeForLibIn время для синхронизации
   * @param commandResult результат команды
   */
  void syncTime(IMeter meterObj, long timeForLibIn, ICommandResult commandResult);

  /**
   * Запросить параметры счетчика
   * 
   * @param meterObj объект счетчика
   * @param parameterTypeList список требуемых параметров
   * @param callback метод которому передаются значения параметров по мере получения
   * @param commandResult общий код результата
   */
  void requestParams(IMeter meterObj, List<Integer> parameterTypeList, IRequestCallback callback,
      ICommandResult commandResult);

  /**
   * Запросить архив
   * 
   * @param meterObj объект счетчика
   * @param parameterTypesList список требуемых параметров
   * @param archStartDateForLibIn начальное время для архивного запроса
   * @param archEndDateForLibIn конечное время для архивного запроса
   * @param callback метод которому передаются значения параметров по мере получения
   * @param commandResult общий код результата
   */
  void requestArchive(IMeter meterObj, List<Integer> parameterTypesList, long archStartDateForLibIn,
      long archEndDateForLibIn, IRequestCallback callback, IArchiveResult commandResult);

  /**
   * Записать счетчику целочисленный параметр
   * 
   * @param meterObj объект счетчика
   * @param parameterTypeId Код параметра согласно классификатору
   * @param parameterValue Значение
   * @param commandResult общий код результата
   */
  void writeLongParameter(IMeter meterObj, int parameterTypeId, long parameterValue,
      ICommandResult commandResult);

  /**
   * Записать счетчику параметр с плавающей запятой.
   * 
   * @param meterObj объект счетчика
   * @param parameterTypeId Код параметра согласно классификатору
   * @param parameterValue Значение
   * @param commandResult общий код результата
   */
  void writeDoubleParameter(IMeter meterObj, int parameterTypeId, double parameterValue,
      ICommandResult commandResult);

  /**
   * Записать счетчику булевский параметр.
   * 
   * @param meterObj объект счетчика
   * @param parameterTypeId Код параметра согласно классификатору
   * @param parameterValue Значение
   * @param commandResult общий код результата
   */
  void writeDiscreteParameter(IMeter meterObj, int parameterTypeId, boolean parameterValue,
      ICommandResult commandResult);

  /**
   * Вернуть список поддерживаемых счетчиков
   * @param meterTypesList список, в который добавляются поддерживаемые типы счетчиков
   */
  void getAvailableMeterTypes(MeterTypesList meterTypesList);

  /**
   * Тестовый вызов
   */
  void test();

}
