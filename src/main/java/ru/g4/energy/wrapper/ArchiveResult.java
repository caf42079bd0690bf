/*
 * Holds an archive request's start time, end time and raw archive result code, on top of the meter
 * time and command code inherited from the command result. The raw int is the stored value; the
 * enum form is resolved from it lazily and cached until the code is set again.
 */
package ru.g4.energy.wrapper;

import java.io.Serializable;

/**
 * Результат архивного запроса.
 */
public class ArchiveResult extends CommandResult implements IArchiveResult, Serializable {

  private static final long serialVersionUID = 1331030189330187356L;

  /** Начало архивного запроса */
  private long startArchiveDate;

  /** Конец архивного запроса */
  private long endArchiveDate;

  /** Код результата архивного запроса */
  private int archiveCodeInt;

  /** Код результата архивного запроса */
  private ArchiveResultCodes archiveResultCode;

  @Override
  public int getArchiveCode() {
    return archiveCodeInt;
  }

  @Override
  public void setArchiveCode(int archiveCode) {
    this.archiveCodeInt = archiveCode;
    // Dropping the cached enum makes the next getArchiveResultCode() resolve the new number
    // instead of returning the old constant.
    this.archiveResultCode = null;
  }

  @Override
  public long getEndArchiveDate() {
    return endArchiveDate;
  }

  @Override
  public void setEndArchiveDate(long endArchiveDate) {
    this.endArchiveDate = endArchiveDate;
  }

  @Override
  public long getStartArchiveDate() {
    return startArchiveDate;
  }

  @Override
  public void setStartArchiveDate(long startArchiveDate) {
    this.startArchiveDate = startArchiveDate;
  }

  public ArchiveResultCodes getArchiveResultCode() {
    if (this.archiveResultCode == null) {
      // An unknown number maps to null, which is not cached and is looked up again on each call;
      // e.g. 2 yields DATA_MISS, 7 yields null.
      archiveResultCode = ArchiveResultCodes.getArchiveResultByCode(archiveCodeInt);
    }
    return archiveResultCode;
  }

  public String getArchiveResultCodeStr() {
    // For a code with no enum constant the text carries the raw number, so 7 gives "неизвестный
    // код результата - 7".
    return getArchiveResultCode() != null ? getArchiveResultCode().getMessage()
        : "неизвестный код результата - " + archiveCodeInt;
  }

  @Override
  public String toString() {
    return super.toString() + " start = " + startArchiveDate +
        " end = " + endArchiveDate +
        "  archiveCode = " + (getArchiveResultCode() == null ? archiveCodeInt
        : getArchiveResultCode());
  }
}
