package ru.g4.energy.wrapper;

import java.io.Serializable;

/**
 * Результат выполнения команды.
 * <br/>
 */
public class CommandResult implements ICommandResult, Serializable {

  private static final long serialVersionUID = -6787448103043830876L;

  /** Время счетчика */
  private long meterTime;

  /** Код результата */
  private int resultCodeInt;

  /** Код результата */
  private CommandResultCodes resultCode;

  /**
   * Время счетчика
   * @return время счетчика
   */
  public long getMeterTime() {
    return meterTime;
  }

  public int getResultCode() {
    return resultCodeInt;
  }

  @Override
  public void setMeterTime(long meterTime) {
    this.meterTime = meterTime;
  }

  @Override
  public void setResultCode(int resultCode) {
    // Clearing the cached enum makes the next getCommandResultCode() resolve the new number.
    this.resultCodeInt = resultCode;
    this.resultCode = null;
  }

  public CommandResultCodes getCommandResultCode() {
    if (this.resultCode == null) {
      resultCode = CommandResultCodes.getCommandResultByCode(resultCodeInt);
    }
    return resultCode;
  }

  /**
   * Расшифровка кода возврата в виде строки
   * @return строка
   */
  public String getCommandResultCodeStr() {
    // For UNDEFINED the raw number is appended to the message, so different unknown codes can
    // still be told apart in logs.
    String str = getCommandResultCode().getMessage();
    if (CommandResultCodes.UNDEFINED.equals(getCommandResultCode())) {
      str += " " + resultCodeInt;
    }

    return str;
  }

  /**
   * Формирование строки описания результата для логгирования
   * @return строка описания
   */
  @Override
  public String toString() {
    // Prints the raw number when nothing resolves. For UNDEFINED it prints the resolved value
    // followed by the raw number, e.g. code 57 gives UNDEFINED then "(57)".
    return "resultCode = "
        + (getCommandResultCode() == null ? resultCodeInt :

        CommandResultCodes.UNDEFINED.equals(getCommandResultCode()) ? getCommandResultCode() + "("
            + resultCodeInt + ")" : getCommandResultCode())
        + " meterTime = " + meterTime;
  }

}
