/*
 * Binds one parameters group to a data-integrity client. A background thread registers one channel
 * and one parameter for each parameter in the group, retrying every ten seconds until it succeeds
 * or is stopped. The registered channel list then drives archive polling: getArchiveInterval walks
 * the channels in turn to find the next interval to request, dropCurrentArchiveInterval releases
 * that interval on every channel, and onConnect marks a connection on each channel. The remaining
 * callbacks only log. The constructor passes this object to the group so the group can call it
 * back.
 */
package ru.g4.energy.di.parser;

import java.text.DateFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import ru.g4.di.client.IDIRegularDataClient;
import ru.g4.di.client.IDISingleModule;
import ru.g4.di.model.objects.AsyncChannel;
import ru.g4.di.model.objects.Channel;
import ru.g4.di.model.objects.ChannelPeriodType;
import ru.g4.di.model.objects.Interval;
import ru.g4.di.model.objects.Parameter;
import ru.g4.di.model.objects.SyncChannel;
import ru.g4.energy.EnergyNodeUtils;
import ru.g4.energy.desc.BaseParameter;
import ru.g4.energy.desc.ParametersGroup;
import ru.g4.energy.di.IDIEnergyNode;
import ru.g4.energy.wrapper.ArchiveResultCodes;
import ru.g4.utils.log.LoggingUtils;

public class DIParametersGroup extends Thread implements IDIEnergyNode {
	
	private Logger log;
	
	private IDIRegularDataClient diClient;
	/**
	 * Copy-on-write list, so callbacks iterating on other threads see a snapshot while the
	 * registration thread clears and refills it.
	 */
	private List<Channel> diChannels = new CopyOnWriteArrayList<Channel>();
	/**
	 * Index of the channel where the last interval search stopped; the next search starts just
	 * after it.
	 */
	private int currentGetIntervalIndex = 0;
	private Interval currentArchiveInterval;
	private boolean registered = false;
	private boolean stopped = false;
	
	private final ParametersGroup parametersGroup;
	public DIParametersGroup(IDISingleModule diClientModule, ParametersGroup parametersGroup) {
		super();
		this.parametersGroup = parametersGroup;
		this.diClient = diClientModule.getClient();
		this.log = Logger.getLogger("EN.DI." + parametersGroup.getGroupName());
		this.log.info("Создана группа для "+ parametersGroup.getGroupName());
		this.log.info("diClient = " + this.diClient);
		parametersGroup.setDIClient(this);
	}
	
	@Override
	public void run() {
		// The ten-second sleep also runs once after a successful pass, before the loop exits.
		while (!this.registered && !this.stopped) {
			try {
				ChannelPeriodType channelPeriodType;
				int archPeriodType = this.parametersGroup.getArchPeriodType();
				// An archive period type of 1 maps to Second, 2 maps to Month, and any other value
				// maps to Year.
				if (archPeriodType == 1) {
					channelPeriodType = ChannelPeriodType.Second; 
				} else if (archPeriodType == 2) {
					channelPeriodType = ChannelPeriodType.Month;
				} else {
					channelPeriodType = ChannelPeriodType.Year;
				}
				
				// Cleared on every attempt so a failed partial pass leaves no duplicates; channels
				// that were already registered are registered again on retry.
				this.diChannels.clear();
				for (BaseParameter parameter : this.parametersGroup.getParameters().values()) {
					// For example, tag "P1" gives channel "P1_ch" carrying parameter "P1".
					final String channelName = parameter.getValueTagName() + "_ch";
					final Parameter diParameter = new Parameter(parameter.getValueTagName());
					final Channel channel;
					// An archive type of 1 gives a periodic channel using the group's period; any
					// other value gives an event-driven channel.
					if (this.parametersGroup.getArchType() == 1) {
						channel = new SyncChannel(channelName, channelPeriodType, this.parametersGroup.getArchPeriod());
					} else {
						channel = new AsyncChannel(channelName);
					}
					if (this.parametersGroup.getMeter().getMeterInstallDate() != null) {
						channel.setAddDate(this.parametersGroup.getMeter().getMeterInstallDate());
					}
					this.diClient.registerChannel(channel);
					this.diClient.registerParameterForChannel(diParameter, channel.getName());
					this.diChannels.add(channel);
				}
				this.registered = true;
				this.log.info("Регистрация канала выполнена");				
			} catch(Throwable ex) {
				this.log.info("Не удалось зарегистрировать канал/параметры в сервере целостности.\n" + LoggingUtils.dumpThrowable(ex));
			}
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				this.log.info("Нить регистрации канала/параметров была прервана.\n" + LoggingUtils.dumpThrowable(e));
				// Interruption ends the loop by marking the thread stopped.
				this.stopped = true;
			}			
		}
	}
	
	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}
	
	public void dropCurrentArchiveInterval() {
		this.log.info("DropCurrentArchiveInterval");
		if (this.currentArchiveInterval != null) {
			// An interval without an id is dropped as -1.
			int intervalId = this.currentArchiveInterval.getId() != null ? this.currentArchiveInterval.getId() : -1;
			for (Channel channel : this.diChannels) {
				this.diClient.dropCurrentIntervalForChannel(channel.getName(), intervalId);
			}
		}
		this.currentArchiveInterval = null;
	}

	public Interval getArchiveInterval() {
		// Any earlier interval is forgotten without being dropped on the server.
		this.currentArchiveInterval = null;
		if (this.diChannels.size() > 0) {
			int index = this.currentGetIntervalIndex;
			do {
				// The search stops at the first non-null interval or after one full cycle. With 3
				// channels and index 0, it tries 1, 2, 0; if channel 2 answers, the index becomes
				// 2 and the next call starts at 0.
				index = (index + 1) % this.diChannels.size(); 
				Channel channel = this.diChannels.get(index);
				this.currentArchiveInterval = this.diClient.getNextRequestIntervalByChannelName(channel.getName());
			} while (index != this.currentGetIntervalIndex && this.currentArchiveInterval == null);
			this.currentGetIntervalIndex = index;
			if (this.currentArchiveInterval != null) {
				this.log.info("getArchiveInterval " + this.currentArchiveInterval);
			}
		}
		return this.currentArchiveInterval;
	}

	/**
	 * Only logs; no channel state changes.
	 */
	public void onSyncArchiveData(List<Long> timestamps) {
		this.log.info("onSyncArchiveData " + timestamps);
		
	}

	public void onSyncNoData(List<Long> timestamps) {
		this.log.info("onSyncNoData " + timestamps);
		
	}

	public void onAsyncArchiveData(long startDate, long endDate) {
		DateFormat format = EnergyNodeUtils.getStandartdateFormatter();
		this.log.info("onAsyncArchiveData " + format.format(startDate) + " - " + format.format(endDate));
	}

	public void onArchiveError(long fromDate, long toDate, ArchiveResultCodes archiveResult) {
		DateFormat format = EnergyNodeUtils.getStandartdateFormatter();
		this.log.info("onArchiveError " + format.format(fromDate) + " - " + format.format(toDate) + " archiveResult = " + archiveResult);
		
	}

	public void onConnect(long connectTime) {
		DateFormat format = EnergyNodeUtils.getStandartdateFormatter();
		this.log.info("onConnect " + format.format(connectTime));
		// Before registration the list is empty, so no connection is marked.
		for (Channel channel : this.diChannels) {
			this.diClient.markConnectForChannel(connectTime, channel);
		}
	}

	public void onRegularData(long timestamp) {
		DateFormat format = EnergyNodeUtils.getStandartdateFormatter();
		this.log.info("onRegularData " + format.format(timestamp));
	}

}
