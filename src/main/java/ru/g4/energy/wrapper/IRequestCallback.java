package ru.g4.energy.wrapper;

/**
 * Интерфейс для callback. Служит для асинхронной передачи результатов запроса в вызвающий код. 
 *
 */
public interface IRequestCallback {

  /**
   * Передать целочисленные данные в вызывающий код
   * @param value значение
   * @param timeStamp метка времени
   * @param quality код качества
   * @param paramNumber номер параметра
   * @param isArchive признак архивного значения
   */
  void onLongParam(long value, long timeStamp, int quality, int paramNumber, boolean isArchive);

  /**
   * Передать булевское значение в вызывающий код
   * @param value значение
   * @param timeStamp метка времени
   * @param quality код качества
   * @param paramNumber номер параметра
   * @param isArchive признак архивного значения
   */
  void onDiscreteParam(boolean value, long timeStamp, int quality, int paramNumber,
      boolean isArchive);

  /**
   * Передать значение с плавающей точкой в вызывающий код
   * @param value значение
   * @param timeStamp метка времени
   * @param quality код качества
   * @param paramNumber номер параметра
   * @param isArchive признак архивного значения
   */
  void onDoubleParam(double value, long timeStamp, int quality, int paramNumber,
      boolean isArchive);

  /**
   * Передать значение с плавающей точкой одинарной точности в вызывающий код
   * @param value значение
   * @param timeStamp метка времени
   * @param quality код качества
   * @param paramNumber номер параметра
   * @param isArchive признак архивного значения
   */
  void onFloatParam(float value, long timeStamp, int quality, int paramNumber, boolean isArchive);

  /**
   * Передать строковое значение в вызывающий код
   * @param value значение
   * @param timeStamp метка времени
   * @param quality код качества
   * @param paramNumber номер параметра
   * @param isArchive признак архивного значения
   */
  void onStringParam(String value, long timeStamp, int quality, int paramNumber, boolean isArchive);
  
}
