/*
 * Loads meter-driver class names and an XML description of connections, ports, meters and
 * parameter groups from a configuration directory. It checks every referenced tag against the tag
 * store and creates one ConnectionThread per connection, keyed by its main port name. The code
 * needs this call order: readG4Config fills connections, ports and groups, which
 * checkConfiguration, capture and start then use. External read and archive requests find their
 * group by name, then the thread that owns the group's connection, and run on the shared pool,
 * with results sent to a callback. The RMX variants block on a semaphore until that callback fires
 * and return the outcome as text.
 */
package ru.g4.energy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import ru.g4.config.IG4Configure;
import ru.g4.energy.config.EnergyNodeConfigXMLHandler;
import ru.g4.energy.config.MeterTypeDescriptor;
import ru.g4.energy.config.MeterTypesList;
import ru.g4.energy.desc.BaseParameter;
import ru.g4.energy.desc.BooleanParameter;
import ru.g4.energy.desc.CfgParameter;
import ru.g4.energy.desc.FloatParameter;
import ru.g4.energy.desc.IRequest;
import ru.g4.energy.desc.LongParameter;
import ru.g4.energy.desc.Meter;
import ru.g4.energy.desc.MeterTypeUtils;
import ru.g4.energy.desc.ParametersGroup;
import ru.g4.energy.desc.StringParameter;
import ru.g4.energy.desc.conn.Connection;
import ru.g4.energy.desc.port.Port;
import ru.g4.energy.wrapper.EnergyProcessorAdapter;
import ru.g4.energy.wrapper.IArchiveResult;
import ru.g4.energy.wrapper.ICommandResult;
import ru.g4.energy.wrapper.IProcessor;
import ru.g4.itaka2.ComposeMember;
import ru.g4.itaka2.EItakaError;
import ru.g4.itaka2.IModule;
import ru.g4.itaka2.stages.EConfigurationError;
import ru.g4.itaka2.stages.ICaptureResources;
import ru.g4.itaka2.stages.ICheckConfigure;
import ru.g4.itaka2.stages.IStartStop;
import ru.g4.jrde.ITagStoreLocal;
import ru.g4.jrde.TagDeliveryType;
import ru.g4.jrde.TagDescription;
import ru.g4.jrde.tag.BooleanTag;
import ru.g4.jrde.tag.FloatTag;
import ru.g4.jrde.tag.LongTag;
import ru.g4.jrde.tag.StringTag;
import ru.g4.jrde.tag.Tag;
import ru.g4.log.L3Handler;
import ru.g4.rmx.IMonitoredObject;
import ru.g4.utils.log.LoggingUtils;
import ru.g4.utils.log.StandartLogFormater;
import ru.g4.xjndi.XJNDI;

/**
 * Модуль микросервера EnergyNode
 */
public class EnergyModule extends UnicastRemoteObject
	implements IModule
		, IStartStop
		, IG4Configure
		, ICheckConfigure
		, ICaptureResources
		, IEnergyModule
		, IEnergyModuleRMX
		, IEnergyModuleInner
		{

	private static final long serialVersionUID = 8474562862073063995L;

	/**
	 * Child of the "EN" logger, so once initLog has attached its file handler these messages also
	 * reach logs/Energy/main.log.
	 */
	private Logger log = Logger.getLogger("EN.EnergyModule");

	/**
	 * Only stored and returned through the accessors; nothing else in this class reads it.
	 */
	private String role;

	/**
	 * Used to resolve tag names to descriptions in checkConfiguration and
	 * createParametersForGroup; nothing in this class assigns it, so it must be set before
	 * checkConfiguration runs.
	 */
	@ComposeMember("TagStore")
	private ITagStoreLocal.Config tagStoreConfig;

	/**
	 * Every ConnectionThread is registered as a tag listener here in capture and removed again in
	 * giveBack.
	 */
	@ComposeMember("TagStore")
	private ITagStoreLocal.ReadTags tagStoreRead;

	/**
	 * Handed to each ConnectionThread in capture.
	 */
	@ComposeMember("TagStore")
	private ITagStoreLocal.WriteTags tagStoreWrite;

	/** перечень всех подсоединений */
	private List<Connection> connections;

	/**
	 * Every port declared in config.xml, by id, including ports no connection refers to;
	 * checkConfiguration uses it to warn about those.
	 */
	private Map<Integer, Port> portsById;

	/**
	 * Taken from config.xml; stays null until readG4Config has parsed the file.
	 */
	private String configVersion;

	/** Карта ключ = имя порта подсоединения */
	private Map<String, ConnectionThread> connectionThreads = new HashMap<String, ConnectionThread>();

	/** Все группы опроса по именам */
	private Map<String, ParametersGroup> groupsByName = new HashMap<String, ParametersGroup>();

	/**
	 * Runs the outer read and archive tasks; capture replaces it with a fresh pool because
	 * giveBack shuts the old one down.
	 */
	private ExecutorService exe = Executors.newCachedThreadPool();

	/**
	 * Built in readG4Config from the drivers.list class names, then shared by all connection
	 * threads and by getAvailableMeterTypes.
	 */
	private IProcessor processor;

	/**
	 * The UnicastRemoteObject constructor exports this object for RMI as soon as it is created.
	 */
	public EnergyModule() throws RemoteException {
		super();
	}

	@Override
	public String getConfigVersion() throws RemoteException {
		return configVersion;
	}


	/**
	 * Lookup failures are thrown to the caller at once; once the task is queued, every result or
	 * error arrives only through the callback, from a pool thread.
	 */
	@Override
	public void requestLastValues(String groupName, IOuterRequestCallback callback) throws RemoteException, EEnergyNodeException {
		ParametersGroup group = groupsByName.get(groupName);
		if (group == null) {
			throw new EEnergyNodeException("В сервере не найдена группа с именем \"" + groupName + "\"");
		}

		// Threads are keyed by the main port name, so the lookup always uses the main port even
		// when the connection also has a reserve port.
		Connection conn = group.getMeter().getConnDesc();
		ConnectionThread connThread = connectionThreads.get(conn.getPort().getName());
		if (connThread == null) {
			throw new EEnergyNodeException("Не удалось найти нить для работы с подсоединением \"" + conn.toString() + "\"");
		}

		OuterLastValuesRequestExecutor task = new OuterLastValuesRequestExecutor(group, connThread, callback);
		exe.execute(task);
	}

	/**
	 * Same lookup as requestLastValues; fromDate and toDate go unchanged to
	 * ParametersGroup.makeArchiveRequest on the pool thread.
	 */
	@Override
	public void requestArchive(String groupName, long fromDate, long toDate, IOuterRequestCallback callback) throws RemoteException, EEnergyNodeException {
		ParametersGroup group = groupsByName.get(groupName);
		if (group == null) {
			throw new EEnergyNodeException("В сервере не найдена группа с именем \"" + groupName + "\"");
		}

		Connection conn = group.getMeter().getConnDesc();
		ConnectionThread connThread = connectionThreads.get(conn.getPort().getName());
		if (connThread == null) {
			throw new EEnergyNodeException(
					"Не удалось найти нить для работы с подсоединением \"" + conn.toString() + "\"");
		}

		OuterArchiveRequestExecutor task = new OuterArchiveRequestExecutor(group, connThread, fromDate, toDate,
				callback);
		exe.execute(task);
	}

	/**
	 * Unlike the reads, writes are handed straight to ConnectionThread.writeParameter on the
	 * caller's thread rather than queued on the pool.
	 */
	@Override
	public void writeDiscreteTag(String groupName, int parNumber, boolean value, IOuterRequestCallback callback)
			throws RemoteException,	EEnergyNodeException {
		log.info("пришел запрос на запись тега Boolean. " + "Группа = " + groupName + " parNumber=" + parNumber
				+ " value=" + value);

		ParametersGroup group = groupsByName.get(groupName);
		if (group == null) {
			throw new EEnergyNodeException("В сервере не найдена группа с именем \"" + groupName + "\"");
		}

		Connection conn = group.getMeter().getConnDesc();
		ConnectionThread connThread = connectionThreads.get(conn.getPort().getName());
		if (connThread == null) {
			throw new EEnergyNodeException(
					"Не удалось найти нить для работы с подсоединением \"" + conn.toString() + "\"");
		}

		// checkConfiguration must have run first: it replaces the group's CfgParameter entries
		// with typed parameters, and before that the instanceof check below cannot pass.
		BaseParameter parameter = group.getParameters().get(parNumber);
		if (parameter == null) {
			throw new EEnergyNodeException("В группе \"" + groupName + "\" не найден параметр с адресом \""
					+ parNumber + "\"");
		}

		// The parameter's class was chosen from its tag's class, so only a BooleanTag-backed
		// parameter accepts a boolean value.
		if (!(parameter instanceof BooleanParameter)) {
			throw new EEnergyNodeException("Невозможно записать значение типа boolean в параметр типа "
					+ parameter.getClass().getSimpleName());
		}

		connThread.writeParameter(group, parameter, value, callback);
	}

	/**
	 * The RMX writeFloatParameter passes a float here, widened to double.
	 */
	@Override
	public void writeFloatTag(String groupName, int parNumber, double value, IOuterRequestCallback callback)
			throws RemoteException, EEnergyNodeException {
		log.info("пришел запрос на запись тега Float. " + "Группа = " + groupName + " parNumber=" + parNumber
				+ " value=" + value);

		ParametersGroup group = groupsByName.get(groupName);
		if (group == null) {
			throw new EEnergyNodeException("В сервере не найдена группа с именем \"" + groupName + "\"");
		}

		Connection conn = group.getMeter().getConnDesc();
		ConnectionThread connThread = connectionThreads.get(conn.getPort().getName());
		if (connThread == null) {
			throw new EEnergyNodeException(
					"Не удалось найти нить для работы с подсоединением \"" + conn.toString() + "\"");
		}

		BaseParameter parameter = group.getParameters().get(parNumber);
		if (parameter == null) {
			throw new EEnergyNodeException("В группе \"" + groupName + "\" не найден параметр с адресом \""
					+ parNumber + "\"");
		}

		if (!(parameter instanceof FloatParameter)) {
			throw new EEnergyNodeException("Невозможно записать значение типа float в параметр типа "
					+ parameter.getClass().getSimpleName());
		}

		connThread.writeParameter(group, parameter, value, callback);
	}

	/**
	 * Only a parameter built for a LongTag passes the type check below.
	 */
	@Override
	public void writeLongTag(String groupName, int parNumber, long value, IOuterRequestCallback callback)
			throws RemoteException,	EEnergyNodeException {
		log.info("пришел запрос на запись тега Long. " + "Группа = " + groupName + " parNumber=" + parNumber
				+ " value=" + value);

		ParametersGroup group = groupsByName.get(groupName);
		if (group == null) {
			throw new EEnergyNodeException("В сервере не найдена группа с именем \"" + groupName + "\"");
		}

		Connection conn = group.getMeter().getConnDesc();
		ConnectionThread connThread = connectionThreads.get(conn.getPort().getName());
		if (connThread == null) {
			throw new EEnergyNodeException(
					"Не удалось найти нить для работы с подсоединением \"" + conn.toString() + "\"");
		}

		BaseParameter parameter = group.getParameters().get(parNumber);
		if (parameter == null) {
			throw new EEnergyNodeException("В группе \"" + groupName + "\" не найден параметр с адресом \""
					+ parNumber + "\"");
		}

		if (!(parameter instanceof LongParameter)) {
			throw new EEnergyNodeException("Невозможно записать значение типа long в параметр типа "
					+ parameter.getClass().getSimpleName());
		}

		connThread.writeParameter(group, parameter, value, callback);
	}

	/**
	 * Does nothing; a call that returns normally only shows that the remote object can be reached.
	 */
	public void ping() throws RemoteException {
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	/**
	 * Name of the configuration section this module reads.
	 */
	public String getG4SectionName() {
		return "Energy";
	}

	/**
	 * Any EEnergyNodeException from building the driver adapter becomes an EConfigurationError, so
	 * both configuration steps fail the same way.
	 */
	public void readG4Config(File configDir) {
		List<String> driverClassesConfig = readDriverClassesConfig(configDir);
		try {
			processor = new EnergyProcessorAdapter(driverClassesConfig);
		} catch (EEnergyNodeException ex) {
			throw new EConfigurationError("Ошибка конфигурирования драйверов счетчиков", ex);
		}
		readMetersConfig(configDir);
	}

	/**
	 * Each line of drivers.list, including blank ones, is kept exactly as read, with no trimming
	 * and no comment skipping; a missing file or a read error becomes an EConfigurationError.
	 */
	private List<String> readDriverClassesConfig(File configDir) {
		List<String> driverClassNames = new ArrayList<String>();
		File cFile = new File(configDir.getAbsolutePath() + File.separator + "drivers.list");
		if (!cFile.exists()) {
			throw new EConfigurationError(
					"Не найден конфигурационный файл списка драйверов счетчиков."
							+ cFile.getAbsolutePath());
		}
		try {
			BufferedReader reader = new BufferedReader(new FileReader(cFile));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					driverClassNames.add(line);
				}
			} finally {
				reader.close();
			}
		} catch (IOException ex) {
			throw new EConfigurationError("Ошибка чтения файла конфига " + cFile.getAbsolutePath(), ex);
		}

		return driverClassNames;
	}

	/**
	 * After this returns, connections, portsById, configVersion and groupsByName are filled and
	 * the loggers are set up.
	 */
	private void readMetersConfig(File configDir) throws EConfigurationError, EItakaError {
		File configFile = new File(configDir.getAbsolutePath() + File.separator + "config.xml");
		if (!configFile.exists()) {
			throw new EConfigurationError("Не найден файл конфигурации модуля EnergyNode. Файл - "
					+ configFile.getAbsolutePath());
		}

		try {
			FileInputStream in = new FileInputStream(configFile);
			try {
				EnergyNodeConfigXMLHandler handler = new EnergyNodeConfigXMLHandler();
				InputSource is = new InputSource(in);
				// Creates the platform default SAX parser; the handler fed below collects the
				// connections, ports and version.
				XMLReader sax = XMLReaderFactory.createXMLReader();
				// внешние сущности в конфиге не подгружаем
				sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
				sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// One handler object receives DTD, content and error events, so it decides how
				// parse errors are reported.
				sax.setDTDHandler(handler);
				sax.setContentHandler(handler);
				sax.setErrorHandler(handler);
				sax.parse(is);
				connections = handler.getConnections();
				portsById = handler.getPortsMap();
				configVersion = handler.getConfigVersion();


				// добавим группы каждого счетчика в единый набор
				for (Connection conn : connections) {
					for (Meter meter : conn.getMeters().values()) {
						// Group names form one namespace across all meters: if two meters share a
						// group name, putAll keeps the one met last.
						groupsByName.putAll(meter.getGroups());
					}
				}

			} catch (Throwable e) {
				// Any failure while parsing, including one thrown by the handler, is wrapped with
				// its text in the message.
				throw new EConfigurationError("Ошибка разбора конфиг файла. " + e.toString(), e);
			} finally {
				in.close();
			}

			// Must run after parsing, because initLog creates one log directory and logger per
			// connection read above.
			initLog();
		} catch (EConfigurationError ex) {
			// Rethrown unchanged so the outer catch does not rewrap it; other failures here, such
			// as a close or initLog error, become EItakaError.
			throw ex;
		} catch (Throwable ex) {
			throw new EItakaError("Ошибка при разбора конфига моделя EnergyNode", ex);
		}
	}

	/**
	 * Reads lines of the form number=name[;driver] from meterTypes.list. For example,
	 * "12=TypeA;DriverX" maps 12 to TypeA for MeterTypeUtils and 12 to DriverX in the returned
	 * map. A missing file returns an empty map and leaves MeterTypeUtils untouched.
	 */
	private Map<Integer, String> readMeterTypesConfig(File configDir) throws EConfigurationError {
		Map<Integer, String> meterTypeNumberToMeterTypeName = new HashMap<Integer, String>();

		Map<Integer, String> drivers = new HashMap<Integer, String>();
		File cFile = new File(configDir.getAbsolutePath() + File.separator + "meterTypes.list");
		if (cFile.exists()) {
			try {
				LineNumberReader reader = new LineNumberReader(new FileReader(cFile));
				try {
					String line;
					int meterTypeNumber;
					String meterTypeName;
					while ((line = reader.readLine()) != null) {
						if (line.startsWith("#")) {
							continue;
						}
						int indexOf = line.indexOf("=");
						// Lines with no '=' or with '=' as the first character are skipped
						// silently; the number is parsed without trimming, so " 12=TypeA" fails.
						if (indexOf > 0) {
							try {
								meterTypeNumber = Integer.parseInt(line.substring(0, indexOf));
							} catch (NumberFormatException ex) {
								throw new EConfigurationError("Неверный формат файла " + cFile.getAbsolutePath()
										+ ". Ошибка в строке \"" + line
										+ "\". Формат строки: \"№_типа_счетчика=название_типа_счетчика"
										+ "[;драйвер_протокола]\"");
							}
							// String.split drops trailing empty strings, so "12=TypeA;" gives one
							// element and no driver entry; "12=TypeA;;x" gives an empty second
							// element, which the check below also skips.
							String[] strs = line.substring(indexOf + 1).split(";");
							meterTypeName = strs[0];
							meterTypeNumberToMeterTypeName.put(meterTypeNumber, meterTypeName);
							if (strs.length > 1 && !"".equals(strs[1])) {
								drivers.put(meterTypeNumber, strs[1]);
							}
						}
					}
				} finally {
					reader.close();
				}
			} catch (IOException e) {
				throw new EConfigurationError("Ошибка чтения конфигурационного файла " + cFile.getAbsolutePath(),
						e);
			}

			// Reached only when the file exists.
			MeterTypeUtils.setMeterTypesDesriptions(meterTypeNumberToMeterTypeName);
		}

		return drivers;
	}

	/**
	 * Проверка конфигурации: предупреждает о неиспользуемых портах, проверяет теги состояний
	 * и создаёт параметры групп
	 */
	public void checkConfiguration() {
		// Starts from every declared port id and removes each one used as a main or reserve port.
		// For example, ports {1, 2, 3} with one connection on main 1 and reserve 2 leave only 3 to
		// be warned about.
		Set<Integer> unusedPortsId = new HashSet<Integer>(portsById.keySet());
		for (Connection conn : connections) {
			unusedPortsId.remove(conn.getPort().getId());
			if (conn.getReservePort() != null)
				unusedPortsId.remove(conn.getReservePort().getId());
		}

		for (Integer portId : unusedPortsId) {
			Port port = portsById.get(portId);
			log.warning("Порт " + port.getClass().getSimpleName() + " с идентификатором \"" + portId
					+ "\" нигде не используется.");
		}

		// Each status or time tag name that is set must exist in the tag store with exactly the
		// expected class; the first mismatch throws EConfigurationError and ends the check.
		// Resolved descriptions are stored on the owning object.
		for (Connection connection : connections) {
			String intStatusTagName = connection.getIntStatusTagName();
			if (intStatusTagName != null) {
				TagDescription tagDesc = checkTagExistsAndType(intStatusTagName,
						"состояния связи с подсоединением", LongTag.class);
				connection.setIntStatusTagDescription(tagDesc);
			}

			String boolStatusTagName = connection.getBoolStatusTagName();
			if (boolStatusTagName != null) {
				TagDescription tagDesc = checkTagExistsAndType(boolStatusTagName,
						"состояния связи с подсоединением", BooleanTag.class);
				connection.setBoolStatusTagDescription(tagDesc);
			}

			// The main port is used without a null check, so every connection must have one; the
			// reserve port below is optional.
			Port mainPort = connection.getPort();
			if (mainPort.getIntStatusTagName() != null) {
				TagDescription tagDesc = checkTagExistsAndType(mainPort.getIntStatusTagName(),
						"состояния связи с портом", LongTag.class);
				mainPort.setIntStatusTagDesc(tagDesc);
			}
			if (mainPort.getBoolStatusTagName() != null) {
				TagDescription tagDesc = checkTagExistsAndType(mainPort.getBoolStatusTagName(),
						"состояния связи с портом", BooleanTag.class);
				mainPort.setBoolStatusTagDesc(tagDesc);
			}

			Port reservePort = connection.getReservePort();
			if (reservePort != null) {
				if (reservePort.getIntStatusTagName() != null) {
					TagDescription tagDesc = checkTagExistsAndType(reservePort.getIntStatusTagName(),
							"состояния связи с портом", LongTag.class);
					reservePort.setIntStatusTagDesc(tagDesc);
				}
				if (reservePort.getBoolStatusTagName() != null) {
					TagDescription tagDesc = checkTagExistsAndType(reservePort.getBoolStatusTagName(),
							"состояния связи с портом", BooleanTag.class);
					reservePort.setBoolStatusTagDesc(tagDesc);
				}
			}

			for (Meter meter : connection.getMeters().values()) {
				String meterIntStatusTagName = meter.getIntStatusTagName();
				if (meterIntStatusTagName != null) {
					TagDescription tagDesc = checkTagExistsAndType(meterIntStatusTagName,
							"состояния связи со счетчиком", LongTag.class);
					meter.setIntStatusTagDescription(tagDesc);
				}

				String meterBoolStatusTagName = meter.getBoolStatusTagName();
				if (meterBoolStatusTagName != null) {
					TagDescription tagDesc = checkTagExistsAndType(meterBoolStatusTagName,
							"состояния связи со счетчиком", BooleanTag.class);
					meter.setBoolStatusTagDescription(tagDesc);
				}

				// The meter time tag must be a LongTag.
				String meterTimeTagName = meter.getTimeTagName();
				if (meterTimeTagName != null) {
					TagDescription tagDesc = checkTagExistsAndType(meterTimeTagName,
							"времени счетчика", LongTag.class);
					meter.setTimeTagDescription(tagDesc);
				}

				for (ParametersGroup group : meter.getGroups().values()) {
					// создаём параметры каждой группы
					createParametersForGroup(group);
				}
			}
		}
	}

	/**
	 * Builds a fresh pool so capture also works after an earlier giveBack shut the previous one
	 * down. If two connections share a main port name, the later thread replaces the earlier one
	 * in the map, although both stay registered as listeners.
	 */
	public void capture() {
		exe = Executors.newCachedThreadPool();
		for (Connection conn : connections) {
			ConnectionThread connThread = new ConnectionThread(conn, tagStoreWrite, processor);
			connectionThreads.put(conn.getPort().getName(), connThread);
			tagStoreRead.addTagListener(connThread);
		}
	}

	/**
	 * Stops tag delivery to the threads and lets queued tasks finish while refusing new ones;
	 * connectionThreads is not cleared and the threads are not stopped here.
	 */
	public void giveBack() {
		for (ConnectionThread connThread : connectionThreads.values()) {
			tagStoreRead.removeTagListener(connThread);
		}
		exe.shutdown();
	}

	/**
	 * If one thread fails to start, the loop ends and the error becomes EItakaError; threads
	 * already started keep running, and registration under "EN" is skipped.
	 */
	public void start() {
		try {
			for (ConnectionThread connectionThread : connectionThreads.values()) {
				connectionThread.startThread();
			}
		} catch (EEnergyNodeException e) {
			throw new EItakaError("Не удалось стартовать нити ", e);
		}
		XJNDI xjndi = XJNDI.getInstance();
		xjndi.register("EN", this);
	}

	/**
	 * The stop flag is set before the interrupt, so a thread woken from a blocking wait can see
	 * it; this method does not wait for the threads to end.
	 */
	public void stop() {
		for (ConnectionThread connectionThread : connectionThreads.values()) {
			connectionThread.setStopped(true);
			connectionThread.interrupt();
		}
	}

	/**
	 * Main port names of all connection threads, sorted for a stable display order.
	 */
	public String[] getRMXKeys() {
		List<String> keys = new ArrayList<String>(connectionThreads.keySet());
		Collections.sort(keys);
		return keys.toArray(new String[keys.size()]);
	}

	/**
	 * Returns null for an unknown key.
	 */
	public IMonitoredObject getRMXMapElement(String key) {
		return connectionThreads.get(key);
	}

	// RMX методы

	@Override
	public String requestArchive(String groupName, long fromDate, long toDate) {
		// Uses a default wait of 30 seconds.
		return requestArchive(groupName, fromDate, toDate, 30);
	}

	@Override
	public String requestLastValues(String groupName) {
		return requestLastValues(groupName, 30);
	}

	/**
	 * Never throws: synchronous lookup errors, timeouts and asynchronous failures all come back as
	 * text.
	 */
	@Override
	public String requestArchive(String groupName, long fromDate, long toDate, long timeout) {
		String result = "";

		RMXOuterRequestExecutor callback = new RMXOuterRequestExecutor();
		try {
			requestArchive(groupName, fromDate, toDate, callback);
		} catch (Throwable e) {
			result = LoggingUtils.dumpThrowable(e);
			log.info("Возвращает результат = " + result);
			return result;
		}

		result = waitRequestResult(callback, timeout);

		log.info("Возвращает результат = " + result);
		return result;

	}

	@Override
	public String requestLastValues(String groupName, long timeout) {
		RMXOuterRequestExecutor callback = new RMXOuterRequestExecutor();
		try {
			requestLastValues(groupName, callback);
		} catch (Throwable e) {
			return LoggingUtils.dumpThrowable(e);
		}

		return waitRequestResult(callback, timeout);
	}

	/**
	 * The write itself runs on this thread, but its outcome still arrives through the callback, so
	 * the wait below is still needed.
	 */
	@Override
	public String writeDiscreteParameter(String groupName, int parNumber, boolean value, long timeout) {
		RMXOuterRequestExecutor callback = new RMXOuterRequestExecutor();
		try {
			writeDiscreteTag(groupName, parNumber, value, callback);
		} catch (Throwable e) {
			return LoggingUtils.dumpThrowable(e);
		}
		return waitRequestResult(callback, timeout);
	}

	@Override
	public String writeDiscreteParameter(String groupName, int parNumber, boolean value) {
		return writeDiscreteParameter(groupName, parNumber, value, 30);
	}

	/**
	 * The float value is widened to double when passed to writeFloatTag.
	 */
	@Override
	public String writeFloatParameter(String groupName, int parNumber, float value, long timeout) {
		RMXOuterRequestExecutor callback = new RMXOuterRequestExecutor();
		try {
			writeFloatTag(groupName, parNumber, value, callback);
		} catch (Throwable e) {
			return LoggingUtils.dumpThrowable(e);
		}
		return waitRequestResult(callback, timeout);

	}

	@Override
	public String writeFloatParameter(String groupName, int parNumber, float value) {
		return writeFloatParameter(groupName, parNumber, value, 30);
	}

	@Override
	public String writeLongParameter(String groupName, int parNumber, long value, long timeout) {
		RMXOuterRequestExecutor callback = new RMXOuterRequestExecutor();
		try {
			writeLongTag(groupName, parNumber, value, callback);
		} catch (Throwable e) {
			return LoggingUtils.dumpThrowable(e);
		}
		return waitRequestResult(callback, timeout);
	}

	@Override
	public String writeLongParameter(String groupName, int parNumber, long value) {
		return writeLongParameter(groupName, parNumber, value, 30);
	}


	/**
	 * Returns the live map, not a copy.
	 */
	@Override
	public Map<String, ParametersGroup> getGroupsByName() {
		return groupsByName;
	}

	@Override
	public List<Connection> getModuleConfiguration() {
		return connections;
	}

	/**
	 * The processor fills the MeterTypesList passed in. Any throwable, including a
	 * NullPointerException when called before readG4Config, is logged and rethrown as
	 * EEnergyNodeException.
	 */
	@Override
	public List<MeterTypeDescriptor> getAvailableMeterTypes() throws RemoteException, EEnergyNodeException {
		try {
			MeterTypesList meterTypesList = new MeterTypesList();
			processor.getAvailableMeterTypes(meterTypesList);
			return meterTypesList.getMeterTypes();
		} catch (Throwable ex) {
			log.warning("Ошибка запроса поддерживаемых типов счетчиков.\n" + LoggingUtils.dumpThrowable(ex));
			throw new EEnergyNodeException("Ошибка выполнения запроса", ex);
		}
	}

	/**
	 * Collections.sort orders the returned list in place using MeterTypeDescriptor's natural
	 * ordering; any failure becomes the returned text.
	 */
	@Override
	public String getAvailableMeterTypesStr() {
		try {
			log.info("Зашли в метод getAvailableMeterTypesStr()");
			List<MeterTypeDescriptor> availableMeterTypes = getAvailableMeterTypes();
			Collections.sort(availableMeterTypes);
			StringBuilder sb = new StringBuilder();
			for (MeterTypeDescriptor mtd : availableMeterTypes) {
				sb.append(mtd).append("\n");
				log.info(mtd.toString());
			}
			return sb.toString();
		} catch (Throwable e) {
			return "Ошибка запроса:\n" + LoggingUtils.dumpThrowable(e);
		}
	}

	/**
	 * The semaphore starts with zero permits, so tryAcquire waits up to timeout seconds until a
	 * callback releases it. For example, a timeout of 30 with no answer returns the timeout
	 * message, while the request keeps running and its later callback goes unused. An error result
	 * takes precedence over command results and tags.
	 */
	private String waitRequestResult(RMXOuterRequestExecutor callback, long timeout) {
        log.info("Включили ожидание результата внешнего запроса");
		boolean tryAcquire;
		try {
			// The semaphore release in the callback and this acquire order the memory effects, so
			// the callback's field writes are visible here.
			tryAcquire = callback.semaphore.tryAcquire(timeout, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			return LoggingUtils.dumpThrowable(e);
		}
        log.info("Ожидание вышло tryAcquire = " + tryAcquire);
		if (!tryAcquire) {
			return "Вышел таймаут на ожидание ответа = " + timeout + " секунд";
		}
		if (callback.error != null) {
			return LoggingUtils.dumpThrowable(callback.error);
		}

		StringBuilder sb = new StringBuilder();
		sb.append(callback.commandResult).append("\n");
		sb.append("Теги:\n");
		if (callback.tags != null) {
			for (Tag tag : callback.tags) {
				sb.append(tag).append("\n");
			}
		}
		return sb.toString();
	}

	/**
	 * Only CfgParameter entries come back after clearParameters, so any other parameter type in
	 * the group is dropped. Each CfgParameter is rebuilt as a Float, Long, String or Boolean
	 * parameter chosen from its value tag's class, or from its scaling attributes.
	 */
	private void createParametersForGroup(ParametersGroup group) throws EConfigurationError {
		List<BaseParameter> parameters = new ArrayList<BaseParameter>(group.getParameters().values());
		group.clearParameters();

		for (BaseParameter baseParameter : parameters) {
			if (baseParameter instanceof CfgParameter) {
				CfgParameter par = (CfgParameter) baseParameter;
				String tagName = par.getValueTagName();
				TagDescription tagDesc = tagStoreConfig.getTagDescription(tagName);
				if (tagDesc == null) {
					throw new EConfigurationError("Тег значения параметра счетчика " + tagName
							+ " не найден в базе тегов.");
				}

				BaseParameter newParameter = null;
				// Scaling applies when any koef is set to something other than 1 or any offset or
				// shift to something other than 0. For example, koef 1, offset 0 and shift unset
				// on a LongTag give a LongParameter, while koef 2 on a LongTag throws.
				if ((par.getKoef() != null && par.getKoef() != 1f)
						|| (par.getOffset() != null && par.getOffset() != 0f)
						|| (par.getShift() != null && par.getShift() != 0)
						|| (par.getProtocolKoef() != null && par.getProtocolKoef() != 1f)
						|| (par.getProtocolOffset() != null && par.getProtocolOffset() != 0f)
						|| (par.getProtocolShift() != null && par.getProtocolShift() != 0)) {
					if (!tagDesc.tagClass.equals(FloatTag.class)) {
						throw new EConfigurationError("Для параметра " + tagName
								+ " с конфиге заданы значения для "
								+ "атрибутов shift, koef, offset, поэтому тип "
								+ "результирующего тега должен быть Float. "
								+ "В базе тегов тип тега описан как "
								+ tagDesc.tagClass.getSimpleName());
					}
					// Only attributes present in the config are copied; the rest keep
					// FloatParameter's own defaults.
					FloatParameter parameter = new FloatParameter();
					if (par.getProtocolKoef() != null) {
						parameter.setProtocolKoef(par.getProtocolKoef());
					}
					if (par.getProtocolShift() != null) {
						parameter.setProtocolShift(par.getProtocolShift());
					}
					if (par.getProtocolOffset() != null) {
						parameter.setProtocolOffset(par.getProtocolOffset());
					}
					if (par.getKoef() != null) {
						parameter.setKoef(par.getKoef());
					}
					if (par.getShift() != null) {
						parameter.setShift(par.getShift());
					}
					if (par.getOffset() != null) {
						parameter.setOffset(par.getOffset());
					}
					newParameter = parameter;
				} else if (tagDesc.tagClass.equals(FloatTag.class)) {
					newParameter = new FloatParameter();
				} else if (tagDesc.tagClass.equals(LongTag.class)) {
					newParameter = new LongParameter();
				} else if (tagDesc.tagClass.equals(StringTag.class)) {
					newParameter = new StringParameter();
				} else if (tagDesc.tagClass.equals(BooleanTag.class)) {
					newParameter = new BooleanParameter();
				} else {
					throw new EConfigurationError("Для параметра прописан тег " + tagName
							+ " типа " + tagDesc.tagClass.getSimpleName() + ". Сервер не поддерживает значения "
							+ "параметра такого типа.");
				}

				// Only long, boolean and float parameters may be writable; a delivery type other
				// than IN_TU only logs a warning.
				if (par.isWritable()) {
					if (!(newParameter instanceof LongParameter)
							&& !(newParameter instanceof BooleanParameter)
							&& !(newParameter instanceof FloatParameter)) {
						throw new EConfigurationError("Тег " + tagName + " типа "
								+ tagDesc.tagClass.getSimpleName() + " не может быть writable.");
					}
					if (!TagDeliveryType.IN_TU.equals(tagDesc.deliveryType)) {
						log.warning("Тег \"" + tagName + "\" объявлен как ТУ "
								+ "(writable=true), но тип доставки тега "
								+ "не in-tu.");
					}
				}

				// Address, tag name, description and writable flag are copied from the config
				// entry, and the new parameter goes back into the cleared group.
				newParameter.setAddress(par.getAddress());
				newParameter.setValueTagName(tagName);
				newParameter.setValueTagDesc(tagDesc);
				newParameter.setWritable(par.isWritable());
				group.addParameter(newParameter);
			}
		}
	}

	/**
	 * Compares classes with equals, so a subclass of the required tag class is rejected too.
	 */
	private TagDescription checkTagExistsAndType(String tagName, String desc, Class<? extends Tag> tagClass) {
		TagDescription tagDesc = tagStoreConfig.getTagDescription(tagName);
		if (tagDesc == null) {
			throw new EConfigurationError("Тег " + desc + " \"" + tagName + "\" типа "
					+ tagClass.getSimpleName() + " не найден в базе тегов.");
		}
		if (!tagDesc.tagClass.equals(tagClass)) {
			throw new EConfigurationError("В качестве тега " + desc + " задан тег " + tagName + " типа "
					+ tagDesc.tagClass.getSimpleName() + ". Необходим тег типа " + tagClass.getSimpleName());
		}
		return tagDesc;
	}

	/**
	 * Paths are relative to the working directory. Each FileHandler rotates through 10 files of
	 * 3145728 bytes (3 MiB) and appends to existing ones. Calling this again adds further handlers
	 * to the same loggers.
	 */
	private void initLog() throws EEnergyNodeException {
		try {
			//создадим логгер
			String logDirStr = ".." + File.separator + "logs" + File.separator + "Energy";
			File logDir = new File(logDirStr);
			if(!(logDir.exists() && logDir.isDirectory())) {
				logDir.mkdirs();
			}
			String fileStr = logDirStr + File.separator + "main.log";
			Logger rootLog = Logger.getLogger("EN");
			FileHandler handler = new FileHandler(fileStr, 3145728, 10, true);
			handler.setFormatter(new StandartLogFormater());
			rootLog.addHandler(handler);
			// "EN" messages also reach the parent handlers, as well as main.log.
			rootLog.setUseParentHandlers(true);
			//создадим логгеры на каждое подсоединение
			for (Connection conn : connections) {
				String connLogDirStr = logDirStr + File.separator + "#" + conn.getPort().getName();
				File connLogDir = new File(connLogDirStr);
				if(!(connLogDir.exists() && connLogDir.isDirectory())) {
					connLogDir.mkdirs();
				}
				String fileConnStr = connLogDirStr + File.separator + "main.log";
				FileHandler connHandler = new FileHandler(fileConnStr, 3145728, 10, true);
				connHandler.setFormatter(new StandartLogFormater());
				// A per-connection logger named "EN." plus the port name writes to its own file
				// and to L3Handler. Parent handlers are off, so its messages stay out of the
				// module's main.log.
				Logger connLogger = Logger.getLogger("EN." + conn.getPort().getName());
				connLogger.addHandler(connHandler);
				connLogger.addHandler(L3Handler.getL3Handler());
				connLogger.setUseParentHandlers(false);
			}
		} catch (IOException e) {
			throw new EEnergyNodeException("Ошибка при инициализации логгеров", e);
		}
	}


	/**
	 * Нужен для RMX-вызовов методов. Возвращаемое значение методов формируется в catch exception и return result. Поэтому
	 * метод всегда возвращает при любой ошибке результат в виде строки, а не ошибку.
	 */
	private class RMXOuterRequestExecutor implements IOuterRequestCallback {
		/**
		 * Each callback below sets its fields first and releases last, so a waiter that acquires
		 * the permit sees complete values.
		 */
		public Semaphore semaphore = new Semaphore(0);
		public ICommandResult commandResult;
		public List<Tag> tags;
		public Throwable error;

		@Override
		public void onArchiveResult(IRequest request, IArchiveResult result, List<Tag> requestTags) throws RemoteException {
            log.info("Получили результат выполнения внешнего запроса onArchiveResult");
			commandResult = result;
			tags = requestTags;
			semaphore.release();
		}

		@Override
		public void onExceptionResult(IRequest request, Throwable ex) throws RemoteException {
            log.info("Получили результат выполнения внешнего запроса onExceptionResult");
			error = ex;
			semaphore.release();
		}

		@Override
		public void onLastValuesResult(IRequest request, ICommandResult result, List<Tag> requestTags) throws RemoteException {
            log.info("Получили результат выполнения внешнего запроса onLastValuesResult");
			commandResult = result;
			tags = requestTags;
			semaphore.release();
		}

		/**
		 * The single written tag is wrapped in a list so waitRequestResult formats it like the
		 * tags of a read.
		 */
		@Override
		public void onWriteParameterResult(ICommandResult result, Tag tag) {
            log.info("Получили результат выполнения внешнего запроса onWriteParameterResult");
			commandResult = result;
			tags = new ArrayList<Tag>();
			tags.add(tag);
			semaphore.release();
		}
	}

	/**
	 * Runs one last-values request on the pool so the remote caller is not blocked by the
	 * connection thread.
	 */
	private class OuterLastValuesRequestExecutor implements Runnable {
		private ParametersGroup group;
		private ConnectionThread connThread;
		private IOuterRequestCallback callback;

		private OuterLastValuesRequestExecutor(ParametersGroup group, ConnectionThread connThread, IOuterRequestCallback callback) {
			this.group = group;
			this.connThread = connThread;
			this.callback = callback;
		}

		@Override
		public void run() {
			IRequest request = null;
			try {
				// If building the request throws, request is still null when the error is passed
				// to onExceptionResult.
				request = group.makeLastValuesRequest();
				connThread.executeOuterRequest(request, group, callback);
			} catch (Throwable ex) {
				try {
	                log.info("Отправляем внешнему слушателю сообщение об ошибке");
					callback.onExceptionResult(request, ex);
	                log.info("Отправили внешнему слушателю сообщение об ошибке");
				} catch (RemoteException e) {
					log.info("Произошла ошибка при оповещении внешнего слушателя об ошибке выполнения запроса.\n"
							+ LoggingUtils.dumpThrowable(e));
				}
			}
		}
	}

	/**
	 * Same flow as OuterLastValuesRequestExecutor, with the date range given to
	 * makeArchiveRequest.
	 */
	private class OuterArchiveRequestExecutor implements Runnable {
		private ParametersGroup group;
		private ConnectionThread connThread;
		private long fromDate;
		private long toDate;
		private IOuterRequestCallback callback;

		private OuterArchiveRequestExecutor(ParametersGroup group, ConnectionThread connThread, long fromDate, long toDate, IOuterRequestCallback callback) {
			this.group = group;
			this.connThread = connThread;
			this.fromDate = fromDate;
			this.toDate = toDate;
			this.callback = callback;
		}

		@Override
		public void run() {
			IRequest request = null;
			try {
				// If this throws, onExceptionResult receives a null request.
				request = group.makeArchiveRequest(fromDate, toDate);
				connThread.executeOuterRequest(request, group, callback);
			} catch (Throwable ex) {
				try {
	                log.info("Отправляем внешнему слушателю сообщение об ошибке");
					callback.onExceptionResult(request, ex);
	                log.info("Отправили внешнему слушателю сообщение об ошибке");
				} catch (RemoteException e) {
					log.info("Произошла ошибка при оповещении внешнего слушателя об ошибке выполнения запроса.\n"
							+ LoggingUtils.dumpThrowable(e));
				}
			}
		}
	}

}
