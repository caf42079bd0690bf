/*
 * Routes each meter operation to a driver chosen by the meter's type number, falling back to the
 * native-backed processor singleton when no driver is registered for that type. The routing table
 * is filled once by a constructor. The input is either an explicit type-to-class-name map or a
 * list of driver class names whose supported types are asked from each driver. Drivers are created
 * by reflection, and one instance per class name is shared by all the types it serves. Classes
 * that fail to load are logged and skipped instead of aborting construction.
 */
package ru.g4.energy.wrapper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import ru.g4.energy.EEnergyNodeException;
import ru.g4.energy.config.MeterTypeDescriptor;
import ru.g4.energy.config.MeterTypesList;
import ru.g4.utils.log.LoggingUtils;

/**
 * Адаптер для {@link EnergyProcessorWrapper}.
 * Позволяет указывать классы драйверов, которые нужно использовать вместо 
 * {@link EnergyProcessorWrapper} для разных типов счетчиков.
 */
public final class EnergyProcessorAdapter implements IProcessor {
  private final Logger log = Logger.getLogger("EN." + this.getClass().getSimpleName());

  /** Соответствие "тип счётчика - класс драйвера" */
  private final Map<Integer, IProcessor> drivers = new HashMap<Integer, IProcessor>();

  /**
   * Драйвер по умолчанию, {@link EnergyProcessorWrapper}
   */
  private static final EnergyProcessorWrapper defaultProc = EnergyProcessorWrapper.getInstance();

  /**
   * @param meterList соответствие "тип счётчика - имя класса драйвера".
   */
  public EnergyProcessorAdapter(Map<Integer, String> meterList) {
    // A null map leaves the table empty, so every meter type goes to the default processor.
    if (meterList != null) {
      Map<String, IProcessor> buffer = new HashMap<String, IProcessor>();
      for (Integer key : meterList.keySet()) {
        String className = meterList.get(key);
        // Reusing the instance already built for this class name makes meter types mapped to the
        // same class share one driver object.
        IProcessor proc = buffer.get(className);

        if (proc == null) {
          proc = newInstance(className);
          buffer.put(className, proc);
        }

        // A class that could not be loaded yields null, and its meter type stays unmapped, so it
        // falls back to the default processor.
        if (proc != null) {
          drivers.put(key, proc);
          log.info("Драйвер для счётчика " + key + " = " + proc);
        }
      }
    }
  }

  /**
   * Конструктор по списку классов драйверов. Типы счетчиков, обслуживаемые драйвером,
   * запрашиваются у самого драйвера.
   * 
   * @param driverClassesList список имен классов драйверов
   * @throws EEnergyNodeException если тип счетчика обслуживается несколькими драйверами или dll
   */
  public EnergyProcessorAdapter(List<String> driverClassesList) throws EEnergyNodeException {
    initDriversMap(driverClassesList);
  }

  private void initDriversMap(List<String> driverClassesList) throws EEnergyNodeException {
    // Meter types reported by the native library; a driver claiming any of them is rejected below.
    Set<Integer> dllMeterTypes = new HashSet<Integer>();
    try {
      MeterTypesList meterTypesList = new MeterTypesList();
      defaultProc.getAvailableMeterTypes(meterTypesList);
      for (MeterTypeDescriptor meterTypeDesc : meterTypesList) {
        dllMeterTypes.add(meterTypeDesc.getMeterTypeNumber());
      }
    } catch (Throwable ex) {
      // If this query fails the set stays empty, so no driver is then rejected for overlapping the
      // library.
      log.warning("Ошибка запроса списка поддерживаемых счетчиков из dll.\n"
          + LoggingUtils.dumpThrowable(ex));
    }

    Map<String, IProcessor> buffer = new HashMap<String, IProcessor>();
    for (String className : driverClassesList) {
      // A class name listed twice finds its instance here and is skipped, so its types are not
      // registered again.
      IProcessor proc = buffer.get(className);

      if (proc == null) {
        proc = newInstance(className);

        if (proc != null) {
          buffer.put(className, proc);

          // составляем список драйверов
          MeterTypesList meterTypesList = new MeterTypesList();
          proc.getAvailableMeterTypes(meterTypesList);
          log.info("Поддерживаемые счетчики: " + meterTypesList);
          for (MeterTypeDescriptor meterTypeDesc : meterTypesList) {
            int meterTypeNumber = meterTypeDesc.getMeterTypeNumber();
            // валидируем на возможные дублирующие драйвера под одним и тем же типом счетчика
            IProcessor existsProcessor = drivers.get(meterTypeNumber);
            // A driver reporting one type twice matches its own class name and passes. A type
            // claimed by two different classes aborts construction, e.g. type 5 held by class A
            // and then listed by class B.
            if (existsProcessor != null
                && !existsProcessor.getClass().getName().equals(proc.getClass().getName())) {
              throw new EEnergyNodeException(
                  "Ошибка конфигурирования драйверов. Счетчик с номером " + meterTypeNumber
                      + " обслуживается одновременно драйверами " + proc.getClass().getName()
                      + " и " + existsProcessor.getClass().getName());
            }

            // This check makes a type listed by the library impossible for a driver to take over.
            if (dllMeterTypes.contains(meterTypeNumber)) {
              throw new EEnergyNodeException("Ошибка конфигурирования драйверов. "
                  + "Счетчик с номером " + meterTypeNumber + " обслуживается одновременно dll и "
                  + "драйвером " + proc.getClass().getName());
            }

            // сопоставляем счетчика и драйвер
            drivers.put(meterTypeNumber, proc);
            log.info("Драйвер для счётчика " + meterTypeNumber + " ("
                + meterTypeDesc.getMeterTypeDescription() + ")" + " = " + proc);
          }
        }
      }
    }
  }

  private IProcessor newInstance(String className) {

    try {
      // This needs a no-argument constructor; a class not implementing IProcessor fails the cast,
      // which is caught below like any load error.
      return (IProcessor) Class.forName(className).newInstance();
    } catch (Throwable e) {
      log.warning("Драйвер " + className + " не может быть загружен.\n"
          + LoggingUtils.dumpThrowable(e));
      return null;
    }
  }

  private IProcessor getDriver(int meterType) {
    IProcessor result = drivers.get(meterType);
    return result == null ? defaultProc : result;
  }

  /**
   * Each operation below picks its driver by the meter's type and passes every argument through
   * unchanged, so results and callbacks are filled in by that driver.
   */
  public void requestArchive(IMeter meter, List<Integer> params, long startDate, long endDate,
      IRequestCallback callback, IArchiveResult result) {
    getDriver(meter.getMeterType()).requestArchive(meter, params, startDate, endDate, callback,
        result);
  }

  public void requestParams(IMeter meter, List<Integer> params, IRequestCallback callback,
      ICommandResult result) {
    getDriver(meter.getMeterType()).requestParams(meter, params, callback, result);
  }

  public void syncTime(IMeter meter, long time, ICommandResult result) {
    getDriver(meter.getMeterType()).syncTime(meter, time, result);

  }

  @Override
  public void getAvailableMeterTypes(MeterTypesList meterTypesList) {
    try {
      // Library types are added first; a failure there is only logged, so driver types are still
      // reported.
      defaultProc.getAvailableMeterTypes(meterTypesList);
    } catch (Throwable ex) {
      log.warning("Вызов метода getAvaliableMeterTypes() в dll вызвал ошибку\n"
          + LoggingUtils.dumpThrowable(ex));
    }

    // Several types can map to one driver instance; this set lets each instance report once.
    Set<IProcessor> processed = new HashSet<IProcessor>();

    for (Integer meterType : drivers.keySet()) {
      IProcessor processor = drivers.get(meterType);
      if (processor != null && !processed.contains(processor)) {
        try {
          processor.getAvailableMeterTypes(meterTypesList);
          // The driver is marked only after success, so one that throws is called again for each
          // further type mapped to it.
          processed.add(processor);
        } catch (Throwable ex) {
          log.warning("Вызов метода getAvaliableMeterTypes() в драйвере "
              + processor.getClass().getName() + " вызвал ошибку\n"
              + LoggingUtils.dumpThrowable(ex));
        }
      }
    }
  }

  @Override
  public void test() {
    defaultProc.test();
    // This iterates mappings, not distinct drivers, so a driver serving several types has test()
    // called once per type.
    for (IProcessor proc : this.drivers.values()) {
      proc.test();
    }
  }

  @Override
  public void writeDiscreteParameter(IMeter meter, int parNumber, boolean value,
      ICommandResult result) {
    getDriver(meter.getMeterType()).writeDiscreteParameter(meter, parNumber, value, result);

  }

  @Override
  public void writeLongParameter(IMeter meter, int parNumber, long value, ICommandResult result) {
    getDriver(meter.getMeterType()).writeLongParameter(meter, parNumber, value, result);

  }

  @Override
  public void writeDoubleParameter(IMeter meter, int parNumber, double value, ICommandResult result) {
    getDriver(meter.getMeterType()).writeDoubleParameter(meter, parNumber, value, result);
  }
}
