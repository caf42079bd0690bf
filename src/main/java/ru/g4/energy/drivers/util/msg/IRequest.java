package ru.g4.energy.drivers.util.msg;

import ru.g4.energy.drivers.util.par.IParametersManager;
import ru.g4.phch2.factory.ChannelParameters;

/**
 * Запрос к драйверу: счетчик, параметры канала и менеджер параметров его типа
 */
public interface IRequest {
	public MeterInfo getMeterInfo();

	public ChannelParameters getChannelParameters();

	public IParametersManager getParametersManager();
}
