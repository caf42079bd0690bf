package ru.g4.energy.wrapper;

/**
 * Этот класс предназначен для получения результата выполнения команды
 *
 */
public interface ICommandResult {

  /**
   * Возвращает метку времени счетчика.
   * 
   * @return метка времени
   */
  long getMeterTime();

  /**
   * Возвращает код результата команды.
   * @return код результата
   */
  int getResultCode();
  
  /**
   * Устанавливает значение метки времени 
   * @param value - метка времени
   */
  void setMeterTime(long value);

  /**
   * Устанавливает код результата команды.
   * @param resultCodeValue код результата
   */
  void setResultCode(int resultCodeValue);
}
