/*
 * Maps command result codes to constants that each carry a numeric code, a message and three flags
 * sorting a failure into connection, configuration or operation errors. A static map built once
 * when the class loads lets getCommandResultByCode turn a stored or received integer back into its
 * constant.
 */
package ru.g4.energy.wrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * КОды результата выполнения команды.
 * <p/>
 */
public enum CommandResultCodes {
  /** Неизвестный код результата */
  UNDEFINED(0, "Неизвестный код результата", false, false, true),

  /** Успех */
  RESULT_OK(1, "Команда выполнена успешно.", false, false, false),

  /** Нет связи со счетчиком */
  METER_CONNECT_ERROR(2, "Нет связи со счетчиком.", true, false, false),

  /** Ошибка выполнения команды */
  OPERATION_ERROR(3, "Ошибка выполнения команды.", false, false, true),

  /** Неподдерживаемый архивный запрос */
  UNSUPPORTED_ARCHIVE_REQUEST(4, "Неподдерживаемый архивный запрос.", false, true, false),

  /** Неподдерживаемый тип порта */
  UNSUPPORTED_CHANNEL_TYPE(5, "Неподдерживаемый тип порта.", false, true, false),

  /** Неподдерживаемый тип счетчика */
  UNSUPPORTED_METER_TYPE(6, "Неподдерживаемый тип счетчика", false, true, false),

  /** Нет связи с присоединением */
  CHANNEL_CONNECT_ERROR(7, "Нет связи с присоединением.", true, false, false);


  /**
   * Keyed by intValue and filled only by the static block below.
   */
  private static Map<Integer, CommandResultCodes> valuesByCode = new HashMap<Integer, CommandResultCodes>();

  private int intValue;
  private String message;
  private boolean connectionError;
  private boolean configurationError;
  private boolean operationError;


  static {
    // Enum constants are created before this block runs, so values() already holds all eight.
    for (CommandResultCodes type : CommandResultCodes.values()) {
      valuesByCode.put(type.getIntValue(), type);
    }
  }

  /**
   * Each constant sets at most one flag to true, and RESULT_OK sets none, so a caller can tell
   * success from the kind of failure.
   */
  CommandResultCodes(int intValue, String message, boolean connectionError, boolean configError,
      boolean operationError) {
    this.intValue = intValue;
    this.message = message;
    this.connectionError = connectionError;
    this.configurationError = configError;
    this.operationError = operationError;
  }

  public int getIntValue() {
    return intValue;
  }

  public String getMessage() {
    return message;
  }

  public boolean isConnectionError() {
    return connectionError;
  }

  public boolean isConfigurationError() {
    return configurationError;
  }

  public boolean isOperationError() {
    return operationError;
  }

  /**
   * Never returns null: code 3 gives OPERATION_ERROR, while an unknown code such as 9 gives
   * UNDEFINED, the same as code 0.
   */
  public static CommandResultCodes getCommandResultByCode(int code) {
    CommandResultCodes result = valuesByCode.get(code);
    return result == null ? UNDEFINED : result;
  }

}
