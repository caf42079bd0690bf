/*
 * Opens each channel immediately after the inherited capture logic obtains it, so callers get a
 * channel that is both held and open. All three capture methods follow the same steps. They
 * delegate to the superclass, call open(), and on an IOException hand the channel back through the
 * superclass release before rethrowing. Releasing is passed straight to the superclass.
 */
package ru.g4.energy.phch2;

import java.io.IOException;
import java.util.List;

import ru.g4.phch2.IPhysicalChannel;
import ru.g4.phch2.error.CaptureChannelTimeoutException;
import ru.g4.phch2.factory.ChannelParameters;
import ru.g4.phch2.factory.EChannelAccessException;
import ru.g4.phch2.factory.IChannelFactory;
import ru.g4.phch2.factory.PhysicalChannelManager;

/**
 * Менеджер каналов для энергошлюза.
 * <br/>
 * Отличается от {@link PhysicalChannelManager} тем что дополнительно вызывает
 * метод  {@link IPhysicalChannel#open()}.
 */
public class EnergyNodeChannelManager extends PhysicalChannelManager {

  /**
   * Constructor 
   * @param factoryList list of factory
   */
  public EnergyNodeChannelManager(List<IChannelFactory> factoryList) {
    super(factoryList);
  }

  @Override
  public IPhysicalChannel captureChannel(ChannelParameters params, long timeout)
      throws IOException, InterruptedException, CaptureChannelTimeoutException {
    IPhysicalChannel channel = super.captureChannel(params, timeout);
    try {
      // Only an IOException from open() is handled here; any other throwable passes up without the
      // release below.
      channel.open();
    } catch (IOException ex) {
      // Releasing before rethrowing means the caller gets the original exception while the channel
      // is returned to the manager rather than left captured.
      super.releaseChannel(channel);
      throw ex;
    }
    return channel;
  }

  @Override
  public IPhysicalChannel captureChannel(ChannelParameters params) throws IOException,
      InterruptedException {
    IPhysicalChannel channel = super.captureChannel(params);
    try {
      channel.open();
    } catch (IOException ex) {
      super.releaseChannel(channel);
      throw ex;
    }
    return channel;
  }

  @Override
  public void releaseChannel(IPhysicalChannel channel) {
    super.releaseChannel(channel);
  }

  @Override
  public IPhysicalChannel tryToCaptureChannel(ChannelParameters params) throws IOException,
      EChannelAccessException {
    IPhysicalChannel channel = super.tryToCaptureChannel(params);
    try {
      channel.open();
    } catch (IOException ex) {
      super.releaseChannel(channel);
      throw ex;
    }
    return channel;
  }
}
