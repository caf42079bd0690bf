package ru.g4.energy.wrapper;

import java.util.List;

import ru.g4.energy.config.MeterTypesList;

/**
 * Энергопроцессор это класс который может выполнять следующие функции
 * <ul>
 * <li>Синхронизировать время в счетчиков с опорным временем
 * <li>Запросить измеренный параметры счетчика
 * <li>Запросить архив счетчика
 * <li>Записать параметры счетчика
 * <li>Вернуть типы счетчиков которые он умеет обрабатывать
 * </ul>
 * Реализация методов находится в нативной библиотеке.
 */
public class EnergyProcessorWrapper implements IProcessor {

  /**
   * единственный экземпляр (singlton)
   */
  private static EnergyProcessorWrapper instance = new EnergyProcessorWrapper();

  /**
   * Энергопроцессор является singleton
   */
  private EnergyProcessorWrapper() {}

  /**
   * Возвращает единый экземпляр процессора
   * @return экземпляр Синглтона {@link EnergyProcessorWrapper}
   */
  public static EnergyProcessorWrapper getInstance() {
    return instance;
  }

  @Override
  public native void syncTime(IMeter meterObj, long timeForLibIn, ICommandResult result);

  @Override
  public native void requestParams(IMeter meterObj, List<Integer> parameterTypeList,
      IRequestCallback callback, ICommandResult commandResult);

  @Override
  public native void requestArchive(IMeter meterObj, List<Integer> parameterTypesList,
      long archStartDateForLibIn, long archEndDateForLibIn, IRequestCallback callback,
      IArchiveResult commandResult);

  @Override
  public native void writeDiscreteParameter(IMeter meterObj, int parameterTypeId,
      boolean parameterValue, ICommandResult commandResult);

  @Override
  public native void writeLongParameter(IMeter meterObj, int parameterTypeId, long parameterValue,
      ICommandResult commandResult);

  @Override
  public native void writeDoubleParameter(IMeter meterObj, int parameterTypeId,
      double parameterValue, ICommandResult commandResult);

  @Override
  public native void getAvailableMeterTypes(MeterTypesList meterTypesList);

  @Override
  public native void test();
}
