/*
 * Заменитель (stand-in): фабрика физических каналов phch2.
 */
package ru.g4.phch2.factory;

import java.io.IOException;

import ru.g4.phch2.IPhysicalChannel;

public interface IChannelFactory {
	/** создает канал для параметров, которые фабрика обслуживает, иначе null */
	public IPhysicalChannel createChannel(ChannelParameters params) throws IOException;
}
