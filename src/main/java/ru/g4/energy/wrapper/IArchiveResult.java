package ru.g4.energy.wrapper;

/**
 * Вспомогательный класс для получения данных об архивном запросе
 *  
 */
public interface IArchiveResult extends ICommandResult {

  /**
   * Начало архивного запроса
   * @return начало архивного запроса
   */
  long getStartArchiveDate();

  /**
   * Конец архивного запроса
   * @return конец архивного запроса
   */
  long getEndArchiveDate();

  /**
   * Код результата архивного запроса.
   * @return код результата
   */
  int getArchiveCode();

  /**
   * Устанавливает конец архивного запроса
   * @param endArchiveDate конец архивного запроса
   */
  void setEndArchiveDate(long endArchiveDate);

  /**
   * Устанавливает начало архивного запроса
   * @param startArchiveDate начало архивного запроса
   */
  void setStartArchiveDate(long startArchiveDate);

  /**
   * Устанавливает код результата архивного запроса
   * @param archiveCode код результата
   */
  void setArchiveCode(int archiveCode);
}
