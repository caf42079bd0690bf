package ru.g4.energy.wrapper;

/**
 * Интерфейс для callback. Служит для асинхронной передачи результатов запроса в вызвающий код. 
 *
 */
public interface IRequestCallback {

  /**
   * Передать целочисленные данные в вызывающий код
   * @param value значение
   * @param dateTime метка времени
   * @param codeParameter код параметра
   * @param resultCode код результата
   * @param mTimeMode режим времени
   */
  void onLongParam(long value, long dateTime, int codeParameter, int resultCode, boolean mTimeMode);

  /**
   * Передать булевское значение в вызывающий код
   * @param value значение
   * @param dateTime метка времени
   * @param codeParameter код параметра
   * @param resultCode код результата
   * @param mTimeMode режим времени
   */
  void onDiscreteParam(boolean value, long dateTime, int codeParameter, int resultCode,
      boolean mTimeMode);

  /**
   * Передать значение с плавающей точкой в вызывающий код
   * @param value значение
   * @param dateTime метка времени
   * @param codeParameter код параметра
   * @param resultCode код результата
   * @param mTimeMode режим времени
   */
  void onDoubleParam(double value, long dateTime, int codeParameter, int resultCode,
      boolean mTimeMode);

  /**
   * Передать значение с плавающей точкой одинарной точности в вызывающий код
   * @param value значение
   * @param dateTime метка времени
   * @param codeParameter код параметра
   * @param resultCode код результата
   * @param mTimeMode режим времени
   */
  void onFloatParam(float value, long dateTime, int codeParameter, int resultCode, boolean mTimeMode);

  /**
   * Передать строковое значение в вызывающий код
   * @param value значение
   * @param dateTime метка времени
   * @param codeParameter код параметра
   * @param resultCode код результата
   * @param mTimeMode режим времени
   */
  void onStringParam(String value, long dateTime, int codeParameter, int resultCode, boolean mTimeMode);
  
}
