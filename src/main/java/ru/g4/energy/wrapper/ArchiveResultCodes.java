package ru.g4.energy.wrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * КОды результата архивного запроса.
 * <br/>
 */
public enum ArchiveResultCodes {
  /** Код успешного окончания */
  RESULT_OK(1, "Архив прочитан успешно"),
  /** При выполнении запроса истории произошла потеря части данных */
  DATA_MISS(2, "Данные потеряны"),
  /** Данные еще не готовы */
  DATA_NOT_READY(3, "Данные еще не готовы");


  private static Map<Integer, ArchiveResultCodes> valuesByCode =
      new HashMap<Integer, ArchiveResultCodes>();

  private int intValue;
  private String message;


  static {
    for (ArchiveResultCodes type : ArchiveResultCodes.values()) {
      valuesByCode.put(type.getIntValue(), type);
    }
  }

  ArchiveResultCodes(int intValue, String message) {
    this.intValue = intValue;
    this.message = message;
  }

  public int getIntValue() {
    return intValue;
  }

  public String getMessage() {
    return message;
  }

  public static ArchiveResultCodes getArchiveResultByCode(int code) {
    return valuesByCode.get(code);
  }
}
