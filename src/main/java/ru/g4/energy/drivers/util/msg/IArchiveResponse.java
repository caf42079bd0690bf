package ru.g4.energy.drivers.util.msg;

/**
 * Ответ драйвера на архивный запрос
 */
public interface IArchiveResponse extends IRegularResponse {
}
