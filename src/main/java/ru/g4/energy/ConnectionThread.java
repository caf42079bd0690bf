/*
 * Runs the polling of every meter on one connection: a background loop sends each parameter
 * group's request through the current port, turns the values the driver reports into typed tags,
 * and writes them to the tag store. Each request result updates per-meter and per-connection link
 * state. When no meter answers, the loop switches between the main and the reserve port.
 * startThread must be called once after construction. It registers Quartz cron jobs for groups and
 * meter time sync, starts three timers that resend time and status tags, and then starts the
 * thread itself. setStopped(true) shuts these down. Parameter writes (TU) run one at a time on a
 * single-thread executor, with a read before and after each write.
 */
package ru.g4.energy;

import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.impl.StdSchedulerFactory;

import ru.g4.energy.desc.BaseParameter;
import ru.g4.energy.desc.BooleanParameter;
import ru.g4.energy.desc.FloatParameter;
import ru.g4.energy.desc.IRequest;
import ru.g4.energy.desc.LongParameter;
import ru.g4.energy.desc.Meter;
import ru.g4.energy.desc.ParametersGroup;
import ru.g4.energy.desc.ParametersQuality;
import ru.g4.energy.desc.RequestType;
import ru.g4.energy.desc.StringParameter;
import ru.g4.energy.desc.conn.Connection;
import ru.g4.energy.wrapper.ArchiveResult;
import ru.g4.energy.wrapper.CommandResult;
import ru.g4.energy.wrapper.CommandResultCodes;
import ru.g4.energy.wrapper.IProcessor;
import ru.g4.energy.wrapper.IRequestCallback;
import ru.g4.jrde.ITagStoreLocal;
import ru.g4.jrde.ITagValueListener;
import ru.g4.jrde.TagDescription;
import ru.g4.jrde.tag.BooleanTag;
import ru.g4.jrde.tag.FloatTag;
import ru.g4.jrde.tag.LongTag;
import ru.g4.jrde.tag.StringTag;
import ru.g4.jrde.tag.Tag;
import ru.g4.rmx.IMonitoredObject;
import ru.g4.utils.log.LoggingUtils;
import ru.rtec.quartz.StaticJobStorage;

/**
 * Besides being the polling thread, the class is the Comparator used to order collected tags by
 * timestamp before they are written. It is also the tag-store listener that turns incoming tag
 * values into parameter writes, and the RMX source for port and meter information.
 */
public class ConnectionThread extends Thread implements ITagValueListener, IConnectionThreadRMX, Comparator<Tag> {

    /**
     * Property key under which the unscaled source value is put on float tags, when the
     * send_source_tag_value system property is enabled.
     */
    private static final String SOURCE_VALUE_TAG_PROPERTY = "sourceValue";
    /**
     * Pause in milliseconds after each full pass over all groups and time syncs.
     */
    private static final int THREAD_SLEEP_PERIOD = 1000;
    /**
     * The three period properties are read once in startThread, with 60000 ms as the default. Each
     * value is used as both the first delay and the repeat period of its timer task.
     */
    public static final String SEND_METER_TIME_PERIOD_PROPERTY_NAME = "ru.g4.energy.send_meter_time_period";   //Период отправки тегов с временем счетчиков
    public static final String SEND_METER_STATUS_PERIOD_PROPERTY_NAME = "ru.g4.energy.send_meter_status_period";  //Период отправки тегов со связью со счетчиком
    public static final String SEND_CONNECTION_STATUS_PERIOD_PROPERTY_NAME = "ru.g4.energy.send_conn_status_period";  //Период отправки тегов со связью с приборами
    /**
     * Read once in the constructor, so changing the system property later has no effect on an
     * existing thread.
     */
    public static final String SEND_SOURCE_TAG_VALUE_PROPERTY_NAME = "ru.g4.energy.send_source_tag_value";
    /**
     * Placeholder logger; the constructor replaces it with one named after the main port.
     */
    private Logger log = Logger.getLogger("ConnectionThread");
    /**
     * Общий вид соединения
     */
    private Connection connDesc;
    /**
     * Поток для работы с портом
     */
    private PortProcessor portProc;
    /**
     * Stays null when the connection has no reserve port; processRequestResult only switches ports
     * when this is non-null.
     */
    private PortProcessor reservePortProc;
    /**
     * Volatile because it is written by the polling thread or by callers of executeOuterRequest,
     * and read by the RMX getter and the timer thread. It stays null until the first
     * getPortForRequest call.
     */
    private volatile PortProcessor currentPortProcessor;

    /**
     * Контейнер для счетчика и его статуса работы
     */
    private Map<Integer, Boolean> meterStatuses = new ConcurrentHashMap<>();
    /**
     * Признак остановки нити опроса
     */
    private volatile boolean stopped = false;
    /**
     * Every tag produced here is written through writeTagToTagStore, which passes this thread's
     * name as the writer.
     */
    private ITagStoreLocal.WriteTags tagStore;
    /**
     * Having only one worker means TU write tasks run strictly one after another, in the order
     * writeParameter submitted them.
     */
    private ExecutorService exe = Executors.newSingleThreadExecutor();
    /**
     * Значение паузы между выполнением запросов - период опроса
     */
    private long executeRequestPeriod = Long.parseLong(System.getProperty("ru.g4.energy.request_interval", "200"));
    //Порядковый номер внешних запросов
    private AtomicInteger outerRequestNumber = new AtomicInteger(1000);
    private boolean sendSourceTagValue = false;
    /**
     * Created in startThread; setStopped checks for null so stopping before startThread does not
     * throw.
     */
    private Scheduler scheduler;
    /**
     * One Timer thread runs all three status tasks, so a slow task delays the others.
     */
    private Timer timer;

    /**
     * Конструктор
     *
     * @param connDesc - описание соединения
     * @param tagStore - хранилище тегов
     * @param processor - процессор чтения и записи
     */
    public ConnectionThread(Connection connDesc, ITagStoreLocal.WriteTags tagStore, IProcessor processor) {
        // The field initializer for executeRequestPeriod has already parsed request_interval here;
        // a non-numeric value throws NumberFormatException out of this constructor. The reserve
        // processor is only fetched when a reserve port is configured.
        this.connDesc = connDesc;
        this.tagStore = tagStore;
        //Получаем процессор основного и резервного порта
        this.portProc = PortProcessor.getProcessor(connDesc.getPort(), processor);
        if (connDesc.getReservePort() != null) {
            this.reservePortProc = PortProcessor.getProcessor(connDesc.getReservePort(), processor);
        }
        // The thread name built here is also the writer name passed to tagStore.writeTag.
        log = Logger.getLogger("EN." + connDesc.getPort().getName());
        setName("EN.CT." + connDesc.getPort().getName());
        // Boolean.parseBoolean gives true only for "true" in any letter case; any other text, for
        // example "yes", leaves the source value off.
        String property = System.getProperty(SEND_SOURCE_TAG_VALUE_PROPERTY_NAME, "false");
        sendSourceTagValue = Boolean.parseBoolean(property);
    }

    /**
     * Запуск потока счетчика
     *
     * @throws EEnergyNodeException - исключение при запуске потока соединения
     */
    public void startThread() throws EEnergyNodeException {
        //Добавляем статусы для всех приборов. По умолчанию - true (доступен)
        for (Meter meter : connDesc.getMeters().values()) {
            // Every meter starts as available, so isConnected reports true until failures arrive.
            // The map is keyed by address, so two meters sharing an address share one entry.
            meterStatuses.put(meter.getAddress(), true);
        }
        //Запускаем нить опроса
        log.info("Запускаем нить опроса групп");
        try {
            // The scheduler comes from StdSchedulerFactory's default configuration; job and
            // trigger names below must be unique within it.
            SchedulerFactory factory = new StdSchedulerFactory();
            scheduler = factory.getScheduler();
            StaticJobStorage jobStorage = StaticJobStorage.getInstance();
            log.info("Запускаем расписания опроса групп.");
            //Запускаем расписание для каждой группы
            List<ParametersGroup> groups = connDesc.getGroups();
            // Only groups with a cron string get a job, named after the group in group "jobs" with
            // trigger "<name>_trigger". The polling loop in run still executes every group that
            // has a request, scheduled or not. Two groups with the same name would make Quartz
            // reject the second job, and that SchedulerException aborts startup.
            for (ParametersGroup group : groups) {
                if (group.getScheduler() != null) {
                    log.info("Запускаем расписание для группы " + group.getGroupName());

                    // The job class is ParametersGroup, and the group object itself is registered
                    // in jobStorage under this JobDetail.
                    JobDetail jobDetail = new JobDetail(group.getGroupName(), "jobs", ParametersGroup.class);
                    jobStorage.addJob(jobDetail, group);
                    CronTrigger cronTrigger;
                    try {
                        // A malformed cron string stops the whole start with an
                        // EEnergyNodeException naming the group and the string.
                        cronTrigger = new CronTrigger(group.getGroupName() + "_trigger", "triggers", jobDetail.getName(), jobDetail.getGroup(), group.getScheduler());
                    } catch (ParseException e) {
                        throw new EEnergyNodeException("Неверно задана строка расписания для группы \"" + group.getGroupName() + "\". Расписание = \"" + group.getScheduler() + "\"", e);
                    }
                    scheduler.scheduleJob(jobDetail, cronTrigger);
                    log.info("Запустили расписание для группы " + group.getGroupName() + "  " + group.getScheduler());

                } else {
                    log.info("Для \"" + group.getGroupName() + "\" группы не задано расписания");
                }
            }
            //Для каждого счетчика запускаем расписание его синхронизации времени
            log.info("Запускаем расписания синхронизации времени счетчиков.");
            // Meters without a sync cron string are skipped. The job name embeds the serial
            // number, so two meters with the same serial would collide in Quartz.
            for (Meter meter : connDesc.getMeters().values()) {
                log.info("Запускаем расписание для счетчика " + meter.getSerialNumber());
                //Расписание синхронизации времени для счетчика-----------------------------------------------------------------------
                if (meter.getSchedulerSyncTime() != null) {
                    JobDetail jobDetail = new JobDetail("meter." + meter.getSerialNumber() + ".sync", "jobs", Meter.class);
                    jobStorage.addJob(jobDetail, meter);
                    CronTrigger cronTrigger;
                    try {
                        cronTrigger = new CronTrigger("meter." + meter.getSerialNumber() + ".sync_trigger", "triggers", jobDetail.getName(), jobDetail.getGroup(), meter.getSchedulerSyncTime());
                    } catch (ParseException e) {
                        throw new EEnergyNodeException("Неверно задано расписание синхронизации для счетчика \"" + meter.getSerialNumber() + "\". Расписание = \"" + meter.getSchedulerSyncTime() + "\"", e);
                    }
                    scheduler.scheduleJob(jobDetail, cronTrigger);
                    log.info("Запустили расписание синхронизации счетчика " + meter.getSerialNumber() + "  " + meter.getSchedulerSyncTime());
                }
            }
            // The job factory is set before start so that even the first firing obtains its job
            // instance through jobStorage.
            scheduler.setJobFactory(jobStorage);
            scheduler.start();
        } catch (SchedulerException e) {
            // Any Quartz failure while creating, scheduling or starting is wrapped, so callers
            // only see EEnergyNodeException. Timers and the polling thread are not started in that
            // case.
            throw new EEnergyNodeException("Ошибка создания или запуска расписания для группы или счетчика.", e);

        }
        timer = new Timer();

        //Запускаем таймеры отправки времени счетчиков
        log.info("Запускаем таймер отправки тегов времени счетчиков.");

        // For example, "30000" sends meter time tags 30 s after start and then every 30 s. A
        // non-number like "abc" is turned into EEnergyNodeException. A zero or negative number
        // passes parsing, but Timer.schedule rejects it with IllegalArgumentException, which is
        // not caught here.
        String property = System.getProperty(SEND_METER_TIME_PERIOD_PROPERTY_NAME, "60000");
        try {
            long period = Long.parseLong(property);
            timer.schedule(new SendMeterTimeTask(), period, period);
        } catch (NumberFormatException ex) {
            throw new EEnergyNodeException("Неверно указано значение системного свойства \"" + SEND_METER_TIME_PERIOD_PROPERTY_NAME + "\"=\"" + property + "\" - не число.");
        }

        //таймер отправки тегов связи со счетчиком
        log.info("Запускаем таймер отправки тегов связи со счетчиком.");
        property = System.getProperty(SEND_METER_STATUS_PERIOD_PROPERTY_NAME, "60000");
        try {
            long period = Long.parseLong(property);
            timer.schedule(new SendMeterConnectionStateTimerTask(), period, period);
        } catch (NumberFormatException ex) {
            throw new EEnergyNodeException("Неверно указано значение системного свойства \"" + SEND_METER_STATUS_PERIOD_PROPERTY_NAME + "\"=\"" + property + "\" - не число.");
        }

        //таймер отправки тегов связи с присоединением
        log.info("Запускаем таймер отправки тегов связи со присоединением.");
        property = System.getProperty(SEND_CONNECTION_STATUS_PERIOD_PROPERTY_NAME, "60000");
        try {
            long period = Long.parseLong(property);
            timer.schedule(new SendConnectionStatusTimerTask(), period, period);
        } catch (NumberFormatException ex) {
            throw new EEnergyNodeException("Неверно указано значение системного свойства \"" + SEND_CONNECTION_STATUS_PERIOD_PROPERTY_NAME + "\"=\"" + property + "\" - не число.");
        }

        // The polling thread is started last, so any failure above leaves it unstarted. Quartz may
        // already be running by then.
        start();
    }

    /**
     * Прерывание работы потока
     *
     * @param stopped - признак остановки потока
     */
    public void setStopped(boolean stopped) {
        // The flag is only checked at the top of each loop pass in run, so a pass already in
        // progress completes unless the thread is interrupted.
        this.stopped = stopped;
        if (stopped) {
            // shutdown still lets TU tasks that are already queued run. After this,
            // writeParameter's submit is refused with RejectedExecutionException.
            exe.shutdown();
            if (timer != null) {
                timer.cancel();
            }
            try {
                if (scheduler != null) {
                    // A failure to stop Quartz is only logged, so the rest of the stop sequence is
                    // unaffected.
                    scheduler.shutdown();
                }
            } catch (SchedulerException e) {
                log.warning("Ошибка остановки расписаний.\n" + LoggingUtils.dumpThrowable(e));
            }
        }
    }

    /**
     * Нить опроса параметров
     */
    @Override
    public void run() {
        // The sequence number is only used in log lines. It cycles 1..255: after 255 the
        // pre-increment gives 256, which is reset to 1.
        int requestNumber = 1;
        while (!stopped) {
            try {
                // The connection's own group list is sorted in place on every pass, using
                // ParametersGroup's natural ordering.
                List<ParametersGroup> groups = connDesc.getGroups();
                Collections.sort(groups);
                log.fine("Проход по группам");
                log.finer("Сортировка = " + groups);
                // The port is chosen once per pass. If processRequestResult switches ports
                // mid-pass, the remaining groups of this pass still use this processor, and the
                // switch applies from the next pass.
                PortProcessor portForRequest = getPortForRequest();
                // The lock is held across all group requests and time syncs of the pass. The
                // finally block releases it even when an exception escapes.
                portForRequest.lockPort();
                try {
                    for (ParametersGroup group : groups) {
                        IRequest request = group.getRequest();
                        log.finest(group.getGroupName() + "  request = " + request);

                        if (request != null) {
                            // Values left from the previous pass are cleared before the request is
                            // executed again. A request with a null value list is executed without
                            // clearing.
                            if (request.getRequestValues() != null) {
                                request.getRequestValues().clear();
                            }
                            executeRequest(request, portForRequest, group, null, requestNumber);
                            if ((++requestNumber) > 255) {
                                requestNumber = 1;
                            }
                            // The pause applies only after groups that actually had a request.
                            // With the 200 ms default and 5 such groups, one pass takes at least 1
                            // s of pauses plus the 1 s pause at the end.
                            Thread.sleep(executeRequestPeriod);
                        }
                    }

                    // Time sync runs after all groups, still under the port lock. It runs only for
                    // meters reporting isTimeToSync.
                    for (Meter meter : connDesc.getMeters().values()) {
                        if (meter.isTimeToSync()) {
                            executeSyncTimeToMeter(meter);
                        }
                    }
                } finally {
                    portForRequest.unlockPort();
                }
                Thread.sleep(THREAD_SLEEP_PERIOD); //По завершении всех запросов, делаем паузу 1 секунда.
            } catch (InterruptedException ex) {
                log.info("Работа нити превана. Останавливаемся.");
                break;
            } catch (Throwable ex) {
                log.severe("Неожиданная ошибка в работе нити. Работа будет продолжена.\n" + LoggingUtils.dumpThrowable(ex));
            }
        }
    }

    /**
     * Вызов выполнения запроса данных
     *
     * @param request - запрос
     * @param group - группа в которой запрос содержится
     * @param callback - слушатель получения данных
     */
    public void executeOuterRequest(IRequest request, ParametersGroup group, IOuterRequestCallback callback) {
        // getAndUpdate returns the old value, so numbers run 1000..1255. When the stored value is
        // 1255, that call returns 1255 and stores 1000. The range does not overlap the 1..255 used
        // by the polling loop, so the logs tell the two kinds of request apart.
        int requestNumber = outerRequestNumber.getAndUpdate(n -> n + 1 > 1255 ? 1000 : n + 1);
        log.info("Передан на выполнение внешний запрос " + requestNumber + " " + group.getGroupName() + " " + request);
        // Without a callback the request is not executed at all, because there would be no way to
        // deliver its result.
        if (callback != null) {
            // The request runs synchronously in the caller's thread on the current port. Because a
            // callback is passed, executeRequest's reserve-channel skip does not apply.
            PortProcessor currentPortProcessor = getPortForRequest();

            executeRequest(request, currentPortProcessor, group, callback, requestNumber);
            log.info("Закончилось выполнение внешнего запроса " + requestNumber + " " + request);
        } else {
            log.severe("Передан на выполнение внешний запрос без указания Callback. Запрос выполнять не буду.");
        }
    }

    /*
     * Получение нового значения тега из TagStore.
     * Если тег есть в группе, пишем его
     */
    public void onNewTagValue(Tag tag) {
        // Tags whose name maps to no group, or to a group with no such parameter, are ignored
        // without logging.
        ParametersGroup group = connDesc.getGroupForTag(tag.getName());
        //По имени тега так же получаем параметр
        BaseParameter parameter = null;
        if (group != null) {
            parameter = group.getParameterByName(tag.getName());
        }
        if (parameter != null) {
            log.info("Получен тег из TagStore = " + tag + "  группа = " + group.getGroupName() + "   описатель = " + parameter);
            try {
                // A null callback means the value read back after the write only goes to the tag
                // store. Refusals such as a non-writable parameter or a TU already running are
                // only logged.
                writeParameter(group, parameter, tag.getValue(), null);
            } catch (EEnergyNodeException e) {
                log.warning("Не удалось записать параметр " + parameter.getValueTagName() + ". Причина: " + e.getMessage());
            }
        }
    }

    /**
     * Записывает указанное значение в указанный параметр указанной группы.
     *
     * @param group Группа, к которой относится параметр.
     * @param parToBeWritten Параметр, в который показано записать значение.
     * @param value Значение, которое должно быть записано.
     * @param callback Внешний callback, в котором ожидается результат
     * выполнения записи и выполнения опроса записанного значения. Если null,
     * то прочитанные значения пойдут не во внешний callback, а
     * только в хранилище тегов.
     * @throws EEnergyNodeException Исключение если запись невозможна
     * (параметр не записываемый или по нему уже выполняется ТУ)
     */
    public void writeParameter(ParametersGroup group, BaseParameter parToBeWritten, Object value,
            IOuterRequestCallback callback) throws EEnergyNodeException {

        // Writability is checked before taking the lock; it does not depend on the sendedTU flag.
        if (!parToBeWritten.isWritable()) {
            throw new EEnergyNodeException("Параметр не может быть записан в счетчик.");
        }
        // Locking on the parameter makes the check and set of sendedTU atomic against other
        // writers. For example, a second write to the same parameter arriving while the first is
        // queued or running is refused with EEnergyNodeException. ExecuteTUTask clears the flag in
        // its finally block under the same lock.
        synchronized (parToBeWritten) {
            if (parToBeWritten.isSendedTU()) {
                throw new EEnergyNodeException("По параметру уже выполняется ТУ.");
            }
            parToBeWritten.setSendedTU(true);
            ExecuteTUTask task = new ExecuteTUTask(parToBeWritten, group, value, callback);
            // The method returns as soon as the task is queued. The write outcome is only reported
            // through the callback and the tag store.
            exe.submit(task);
        }
    }

    /**
     * Возвращает строку, содержащую название текущего порта, через который
     * идёт опрос ( основной или резервный).
     *
     * @return Строка типа: <основной (или резервный) - [название текущего
     * порта]>
     */
    @Override
    public String getCurrentPortProcessorStr() {
        // Reports the main port whenever there is no reserve or the current processor is not the
        // reserve one. This includes the time before the first request, when currentPortProcessor
        // is still null.
        return reservePortProc == null || currentPortProcessor != reservePortProc
                ? "основной - " + connDesc.getPort().getName()
                : "резервный - " + connDesc.getReservePort().getName();
    }

    /**
     * Возвращает задание на основной канал.
     *
     * @return Строковое представление задания на основной канал.
     */
    @Override
    public String getMainPortStr() {
        return connDesc.getPort().toString();
    }

    /**
     * Возвращает задание на резервный канал.
     *
     * @return Строковое представление задания на резервный канал
     */
    @Override
    public String getReservePortStr() {
        // Returns the literal text "null" rather than a null reference when no reserve port is
        // configured.
        return connDesc.getReservePort() == null ? "null" : connDesc.getReservePort().toString();
    }

    /**
     * Возвращает название тега со статусом связи с прибором.
     *
     * @return строка типа [Название тега статуса связи с прибором]
     */
    @Override
    public String getStatusTagName() {
        // The boolean status tag name is preferred. The result is null when neither name is
        // configured.
        return (connDesc.getBoolStatusTagName() != null) ? connDesc.getBoolStatusTagName()
                : connDesc.getIntStatusTagName();
    }

    /**
     * Получение списка ключей всех счетчиков, по которым в RMI-интерфейс можно
     * получить IMonitoredObject. Подсчет ключей будет по адресам устройств.
     *
     * @return массив строк - адресов устройств
     */
    public String[] getRMXKeys() {
        // Addresses are sorted as integers before being turned into strings. For example, 10, 2
        // and 33 give "2", "10", "33", not the text order "10", "2", "33".
        Set<Integer> keySet = connDesc.getMeters().keySet();
        List<Integer> meterAddrs = new ArrayList<>(keySet);
        Collections.sort(meterAddrs);
        String[] keys = new String[meterAddrs.size()];
        for (int i = 0; i < meterAddrs.size(); i++) {
            keys[i] = meterAddrs.get(i).toString();
        }
        return keys;
    }

    /**
     * Получение элемента мониторинга по ключу RMX-интерфейса - счетчику по его
     * адресу.
     *
     * @param key - строка ключа, которая по идее должна быть адресом счетчика.
     * @return IMonitoredObject счетчика с искомом адресом
     */
    public IMonitoredObject getRMXMapElement(String key) {
        try {
            // A numeric key for an address not on this connection gives null from the meter map.
            int meterAddr = Integer.parseInt(key);
            return connDesc.getMeters().get(meterAddr);
        } catch (NumberFormatException ex) {
            // A non-numeric key is only logged, and the caller receives null.
            log.info("Пришел запрос в RMX интерфейс на счетчик с адресом " + key);
            return null;
        }
    }

    /**
     * Проверка связи всех счетчиков, подключенной к порту
     *
     * @return - true если связь есть хоть с одним счетчиком
     */
    private boolean isConnected() {
        // True when at least one meter's last known state is connected. With no meters the map is
        // empty and the result is false.
        return meterStatuses.containsValue(true);
    }

    /**
     * Выполнение запроса параметров.
     *
     * @param request запрос
     * @param currentPortProcessor порт, через который выполняется запрос
     * @param group группа, к которой относится запрос
     * @param outerCallback внешний обработчик ответа, null для регулярного опроса
     * @param requestNumber порядковый номер запроса
     */
    private void executeRequest(IRequest request, PortProcessor currentPortProcessor, ParametersGroup group,
            IOuterRequestCallback outerCallback, int requestNumber) {
        log.info("Выполняем запрос " + requestNumber + " " + group.getGroupName() + " " + request);
        // The group is skipped only in regular polling on the reserve port when the group does not
        // allow the reserve channel. Outer requests are executed on either port.
        if (!group.isRequestWithReserveChannel() && outerCallback == null && isReservePort(currentPortProcessor)) {
            log.info("Опрос ведется по резервному каналу. Группа \"" + group.getGroupName() + "\" опрошена не будет");
            //Если это запрос в группе и прибор не поддерживает опрос по резервному каналу
            return;
        }
        // The group's parameter numbers are copied into a new list, so the driver call never sees
        // later changes to the group's map.
        List<Integer> parameterNumbers = new ArrayList<>(group.getParameters().keySet());
        // Request types other than LastValue and ArchiveValue are accepted but do nothing.
        if (RequestType.LastValue.equals(request.getRequestType())) {
            executeLastValuesRequest(request, group, outerCallback, currentPortProcessor, parameterNumbers, requestNumber);
        } else if (RequestType.ArchiveValue.equals(request.getRequestType())) {
            executeArchiveRequest(request, group, outerCallback, currentPortProcessor, parameterNumbers, requestNumber);
        }
    }

    /*
     * Запрос показаний прибора, согласно описанию запроса.
     * Можно выполнить запрос списка параметров, тогда (по хорошему) должны прийти 
     * все значения, которые принадлежат группе данного запроса.
     */
    private void executeLastValuesRequest(IRequest origRequest, ParametersGroup group, IOuterRequestCallback outerCallback,
            PortProcessor currentPortProcessor, List<Integer> parameterNumbers, int requestNumber) {
        // Values are collected into a copy of the request, so the group's own request object is
        // not the one the callback fills.
        IRequest request = origRequest.makeCopy();
        CommandResult commandResult = new CommandResult();
        try {
            // The tags are read right after this call returns. The code relies on the driver
            // having finished calling the callback and setting commandResult by then. The returned
            // send time is used to compute the meter clock difference.
            long sendRequestTime = currentPortProcessor.requestParams(group.getMeter(), parameterNumbers,
                    new RequestCallback(group, request, outerCallback != null, false), commandResult);
            // Tags are written to the store, sorted by timestamp, before the group or outer
            // callback sees the result. This holds for both regular and outer requests.
            sendRequestTagsToTagStore(request);
            SimpleDateFormat format = getNewStandartFormatter();
            log.info(requestNumber + " выполнен. Результат: " + commandResult + ". Время отправки запроса - " + format.format(sendRequestTime));
            // Link state and port failover are updated before the result is delivered, so a group
            // handler already sees the new meter state.
            processRequestResult(commandResult, group.getMeter(), sendRequestTime);
            if (outerCallback == null) {
                group.onRegularRequestResult(request, commandResult);
            } else {
                try {
                    log.info("Отправляем ответ на внешний запрос " + group.getGroupName());
                    outerCallback.onLastValuesResult(request, commandResult, request.getRequestValues());
                    log.info("Отправили ответ на внешний запрос " + group.getGroupName());
                } catch (Throwable ex1) {
                    log.warning("Ошибка передачи результата запроса внешнему слушателю.\n" + LoggingUtils.dumpThrowable(ex1));
                }
            }

        } catch (Throwable ex) {
            log.info("Ошибка выполнения запроса последних значений группы " + group.getGroupName() + ".\nЗапрос: " + request + "\nОшибка: " + LoggingUtils.dumpThrowable(ex));
            // No send time is known on failure, so 0 is passed. commandResult carries whatever
            // code the driver set before throwing.
            processRequestResult(commandResult, group.getMeter(), 0);
            if (outerCallback == null) {
                group.onRegularRequestError();
            } else {
                try {
                    log.info("Отправляем внешнему слушателю сообщение об ошибке");
                    outerCallback.onExceptionResult(request, ex);
                    log.info("Отправили внешнему слушателю сообщение об ошибке");
                } catch (Throwable ex1) {
                    log.warning("Ошибка передачи результата запроса внешнему слушателю.\n" + LoggingUtils.dumpThrowable(ex1));
                }
            }
        }
    }

    private void executeArchiveRequest(IRequest origRequest, ParametersGroup group, IOuterRequestCallback outerCallback,
            PortProcessor currentPortProcessor, List<Integer> parameterNumbers, int requestNumber) {
        // As in the last-values case, values go into a copy of the request rather than into the
        // group's request.
        IRequest request = origRequest.makeCopy();
        ArchiveResult archiveResult = new ArchiveResult();
        try {
            // The last argument marks tags as archive only for non-regular requests. Tags from
            // regular archive polling therefore get no "archive" property.
            long sendRequestTime = currentPortProcessor.requestArchive(group.getMeter(), parameterNumbers, request.getRequestStartDate(),
                    request.getRequestEndDate(), new RequestCallback(group, request, outerCallback != null, !(request.isRegularRequest())), archiveResult);
            sendRequestTagsToTagStore(request);
            SimpleDateFormat format = getNewStandartFormatter();
            log.info(requestNumber + " выполнен. Результат: " + archiveResult + ". Время отправки запроса - " + format.format(sendRequestTime));
            processRequestResult(archiveResult, group.getMeter(), sendRequestTime);
            if (outerCallback == null) {
                // Regular archive polling and one-off archive requests are reported to different
                // group handlers.
                if (request.isRegularRequest()) {
                    group.onRegularArchiveRequestResult(request, archiveResult);
                } else {
                    group.onArchiveRequestResult(request, archiveResult);
                }
            } else {
                try {
                    // The outer callback gets its own list, because the request's list is cleared
                    // right after delivery.
                    List<Tag> requestTags = new ArrayList<Tag>(request.getRequestValues());
                    log.info("Отправляем ответ на внешний запрос " + group.getGroupName());
                    outerCallback.onArchiveResult(request, archiveResult, requestTags);
                    log.info("Отправили ответ на внешний запрос " + group.getGroupName());
                } catch (Throwable ex) {
                    log.warning("Ошибка передачи результата запроса внешнему слушателю.\n" + LoggingUtils.dumpThrowable(ex));
                }
            }
            // Clearing happens only on the success path. On failure the copied request keeps
            // whatever values were collected.
            request.getRequestValues().clear();
        } catch (Throwable ex) {
            log.info("Ошибка выполнения запроса архива для группы " + group.getGroupName() + ".\nЗапрос: " + request + "\nОшибка: " + LoggingUtils.dumpThrowable(ex));
            processRequestResult(archiveResult, group.getMeter(), 0);
            if (outerCallback != null) {
                try {
                    log.info("Отправляем внешнему слушателю сообщение об ошибке");
                    outerCallback.onExceptionResult(request, ex);
                    log.info("Отправили внешнему слушателю сообщение об ошибке");
                } catch (Throwable ex1) {
                    log.warning("Ошибка передачи результата запроса внешнему слушателю.\n" + LoggingUtils.dumpThrowable(ex1));
                }
            } else if (request.isRegularRequest()) {
                group.onRegularRequestError();
            } else {
                group.onArchiveRequestError();
            }
        }
    }

    /**
     * Уведомление групп о потере связи.
     *
     * @param meter - счетчик
     */
    private void sendOffLine(Meter meter, CommandResultCodes resultCode) {
        log.warning("Потеря связи : Счётчик " + meter + " не доступен.");
        // A channel error marks every group of the connection offline. Other codes affect only the
        // meter's own groups. All groups get the same timestamp.
        Collection<ParametersGroup> list = CommandResultCodes.CHANNEL_CONNECT_ERROR.equals(resultCode) ? connDesc.getGroups() : meter.getGroups().values();
        long time = System.currentTimeMillis();

        for (ParametersGroup g : list) {
            g.onOffLine(time);
        }
    }

    /**
     * Уведомление групп о появлении связи.
     *
     * @param meter - счетчик
     */
    private void sendOnLine(Meter meter, CommandResultCodes result) {
        log.finest("Востановление связи : Счётчик " + meter + " доступен.");
        long time = System.currentTimeMillis();
        // Every group of the connection is notified, not only the meter's own groups. This runs on
        // every successful request.
        for (ParametersGroup g : connDesc.getGroups()) {
            g.onOnLine(time);
        }
    }

    /**
     * Выполняет синхронизацию времени для указанного счетчика.
     *
     * @param meter счетчик, которому нужно синхронизировать время.
     */
    private void executeSyncTimeToMeter(Meter meter) {
        // The port comes from getPortForRequest at call time. After a mid-pass switch this can
        // differ from the processor that run locked for the pass.
        PortProcessor portProcessor = getPortForRequest();
        CommandResult result = new CommandResult();
        try {
            log.info("Выполняем синхронизацию времени для счетчика " + meter.getAddress());
            //запускаем синхронизацию и ждем результат
            long sendRequestTime = portProcessor.syncTime(meter, result);
            processRequestResult(result, meter, sendRequestTime);
            SimpleDateFormat format = getNewStandartFormatter();
            log.fine("Время отправки команды синхронизации " + format.format(sendRequestTime));
            // Only RESULT_OK counts as success; any other code, like an exception, reports a sync
            // error to the meter.
            if (CommandResultCodes.RESULT_OK.equals(result.getCommandResultCode())) {
                log.info("Синхронизация времени для счетчика " + meter.getAddress() + " выполнена успешно.");
                meter.onSyncTimeOK();
            } else {
                log.info("Сихронизация времени для счетчика " + meter.getAddress() + " завершилась с ошибкой. Результат выполнения - " + result.getCommandResultCodeStr());
                meter.onSyncTimeError();
            }
        } catch (Throwable ex) {
            log.warning("Ошибка выполнения синхронизации времени для счетчика. Счетчик: " + meter.getAddress() + ". Ошибка:\n" +
                    LoggingUtils.dumpThrowable(ex));
            // The failure still updates link state, with 0 as the send time.
            processRequestResult(result, meter, 0);
            meter.onSyncTimeError();
        }
    }

    /**
     * Получение порта для выполнения запроса. В случае, если на данный момент
     * текущий порт не выбран, то выбирается основной. При потере связи со
     * всеми счетчиками текущий порт переключается на другой, если резервный
     * вообще сконфигурирован.
     *
     * @return PortProcessor для выполнения запросов к приборам
     */
    private PortProcessor getPortForRequest() {
        // The main port is chosen lazily on first use. After that, only processRequestResult
        // changes the current port.
        if (currentPortProcessor == null) {
            currentPortProcessor = portProc;
        }
        return currentPortProcessor;
    }

    /**
     * Проверка на то, является ли переданный порт резервным.
     *
     * @param portProcessor
     * @return true - переданный портProcessor резервный, иначе - false
     */
    private boolean isReservePort(PortProcessor portProcessor) {
        // With no reserve configured this is always false, because the processor passed in comes
        // from getPortForRequest and is not null.
        return portProcessor == reservePortProc;
    }

    /**
     * Обработка результата выполнения запроса: обновление состояния связи со
     * счетчиком, уведомление групп и переключение порта при потере связи.
     *
     * @param commandResult - результат выполнения запроса.
     * @param meter - счетчик, к которому выполнялся запрос
     * @param sendRequestTime - время отпраки запроса
     */
    private void processRequestResult(CommandResult commandResult, Meter meter, long sendRequestTime) {
        // portConnected starts true and becomes false either on a channel error or when no meter
        // is left connected.
        boolean portConnected = true;
        boolean prevMeterConnectionState = meter.isConnected();
        CommandResultCodes resultCode = commandResult.getCommandResultCode();
        if (CommandResultCodes.RESULT_OK.equals(resultCode)) { //Если запрос выполнен успешно
            // The difference is send time minus meter time. For example, a request sent at 10000
            // ms with a meter clock reading of 9400 ms stores 600.
            meter.setTimeDiff(sendRequestTime - commandResult.getMeterTime());
            meter.onSuccessRequest();
            sendOnLine(meter, resultCode);
        } else if (CommandResultCodes.CHANNEL_CONNECT_ERROR.equals(resultCode)) {
            meter.onRequestError(); //Уведомляем счетчик об ошибке
            processPortDisconnect(); //Обрабатываем ошибку мертвого порта
            log.info("Зафиксировали разрыв связи с port от драйвера");
            portConnected = false;
            sendOffLine(meter, resultCode);
        } else { //Все остальные ошибки считаем ошибками счетчика
            // Only METER_CONNECT_ERROR takes this meter's groups offline. Other non-OK codes just
            // count as a request error on the meter.
            if (CommandResultCodes.METER_CONNECT_ERROR.equals(resultCode)) {
                sendOffLine(meter, resultCode);
            }
            meter.onRequestError(); //Уведомляем счетчик, что ошибка произошла
        }
        // Comparing the state captured before and after handling means groups and status tags are
        // notified once per actual change, not on every failed request.
        boolean currentMeterConnectionState = meter.isConnected();
        //Если состояние счетчика поменялось то нужно уведомить группы
        if (!prevMeterConnectionState && currentMeterConnectionState) {
            //Счетчик восстановил связь
            for (ParametersGroup group : meter.getGroups().values()) {
                group.onMeterConnect(meter.getMeterTime());
            }
            log.info("Зафиксировали восстановление связи с meter");
            sendMeterConnectionTag(meter); //Посылаем теги
        } else if (prevMeterConnectionState && !currentMeterConnectionState) {
            //Счетчик потерял связь
            for (ParametersGroup group : meter.getGroups().values()) {
                group.onMeterDisconnect(meter.getMeterTime());
            }
            log.info("Зафиксировали разрыв связи с meter");
            sendMeterConnectionTag(meter); //Посылаем теги
        }
        // The meter's recorded state is stored before the port check. For example, with meters A
        // and B, A failing while B is still true keeps the port connected. If B was already false,
        // the port counts as lost.
        meterStatuses.put(meter.getAddress(), currentMeterConnectionState);
        portConnected = portConnected && meterStatuses.containsValue(true);
        // Only the lost state is pushed immediately. A return to true reaches the status tags
        // through SendConnectionStatusTimerTask.
        if (!portConnected) {
            log.info("Нет связи с port");
            sendConnectionStatusTag(false); //Посылаем теги
        }
        // Without a reserve port, a lost port only produces status tags and polling stays on the
        // main port. With one, the current port toggles between main and reserve on each loss.
        if (!portConnected && reservePortProc != null) {
            //Производится переключение на другой канал
            if (currentPortProcessor == portProc) {
                currentPortProcessor = reservePortProc;
            } else {
                currentPortProcessor = portProc;
            }
            //Устанавливается состояние всем счетчикам в состояние доступности. Таким образом,
            //при первой неудаче со всеми счетчиками, на этом канале они все станут недоступны.
            for (Meter m : connDesc.getMeters().values()) {
                // Every meter is reset to available on the new channel. Another switch therefore
                // needs every meter to fail again there; one failing meter while the others are
                // untried does not switch back.
                meterStatuses.put(m.getAddress(), true);
                m.resetConnection();
            }
        }

    }

    /**
     * Обработка обрыва связи с портом. Все счетчики уведомляются, что их порт
     * исчез...
     */
    private void processPortDisconnect() {
        // All meters are marked down and reset, and each of their groups is notified of the
        // disconnect with that meter's last known time.
        for (Meter m : connDesc.getMeters().values()) {
            meterStatuses.put(m.getAddress(), false);//Если порт умер то все счетчики на нем тоже
            //Уведомляем все счетчики
            m.resetConnection();
            Map<String, ParametersGroup> groups = m.getGroups();
            long meterTime = m.getMeterTime();
            for (ParametersGroup group : groups.values()) {
                group.onMeterDisconnect(meterTime);
            }
        }

    }

    /**
     * Создание тега с типом. Обязательно для создания заполняется имя,
     * значение, качество и время.
     *
     * @param tagDesc - описание тега
     * @param value - значение тега
     * @param timestamp - время
     * @param quality - качество
     */
    private Tag createFloatTag(TagDescription tagDesc, double value, long timestamp, int quality, boolean isArchive, double sourceValue) {
        // All four tag factories set the same four fields. The float variant can additionally
        // carry the unscaled source value.
        FloatTag tag = new FloatTag();
        tag.setName(tagDesc.name);
        tag.setQuality(quality);
        tag.setTimeStamp(timestamp);
        tag.setValue(value);
        // The "archive" property is stored as the string "true" and is absent otherwise, not
        // stored as "false".
        if (isArchive) {
            tag.getProperties().put("archive", Boolean.toString(isArchive));
        }
        if (sendSourceTagValue) {
            // The source value is stored as a boxed number, not as text like the archive flag.
            tag.getProperties().put(SOURCE_VALUE_TAG_PROPERTY, sourceValue);
        }
        return tag;
    }

    /**
     * Создание тега с типом. Обязательно для создания заполняется имя,
     * значение, качество и время.
     *
     * @param tagDesc - описание тега
     * @param value - значение тега
     * @param timestamp - время
     * @param quality - качество
     */
    private Tag createBooleanTag(TagDescription tagDesc, boolean value, long timestamp, int quality, boolean isArchive) {
        // Same as the float factory, but with no source-value property.
        BooleanTag tag = new BooleanTag();//Цифровой тег
        tag.setName(tagDesc.name);
        tag.setQuality(quality);
        tag.setTimeStamp(timestamp);
        tag.setValue(value);
        if (isArchive) {
            tag.getProperties().put("archive", Boolean.toString(isArchive));
        }
        return tag;
    }

    /**
     * Создание тега с типом. Обязательно для создания заполняется имя,
     * значение, качество и время.
     *
     * @param tagDesc - описание тега
     * @param value - значение тега
     * @param timestamp - время
     * @param quality - качество
     */
    private Tag createLongTag(TagDescription tagDesc, long value, long timestamp, int quality, boolean isArchive) {

        // Used for LongParameter values. SpecialRequestCallback also uses it for float parameters
        // that the meter reports as integers.
        LongTag tag = new LongTag();//Цифровой тег
        tag.setName(tagDesc.name);
        tag.setQuality(quality);
        tag.setTimeStamp(timestamp);
        tag.setValue(value);
        if (isArchive) {
            tag.getProperties().put("archive", Boolean.toString(isArchive));
        }
        return tag;
    }

    /**
     * Создание тега с типом. Обязательно для создания заполняется имя,
     * значение, качество и время.
     *
     * @param tagDesc - описание тега
     * @param value - значение тега
     * @param timestamp - время
     * @param quality - качество
     */
    private Tag createStringTag(TagDescription tagDesc, String value, long timestamp, int quality, boolean isArchive) {
        // Used only for StringParameter values.
        StringTag tag = new StringTag();//Текстовый тег
        tag.setName(tagDesc.name);
        tag.setQuality(quality);
        tag.setTimeStamp(timestamp);
        tag.setValue(value);
        if (isArchive) {
            tag.getProperties().put("archive", Boolean.toString(isArchive));
        }
        return tag;
    }

    /**
     * Добавление свойств всем тегам. Произойдет добавление номера параметра как
     * свойство, чтобы потом сделать привязку значения к параметру
     *
     * @param tag - тег в который добавляется свойство
     * @param parAddress - номер параметра
     */
    private void fillTagProperties(Tag<?> tag, int parAddress) {
        // The parameter number is stored as a boxed Integer under "address", which lets a consumer
        // match a tag back to its parameter.
        tag.getProperties().put("address", parAddress);
    }

    /**
     * Непосредственно запиь тега в хранилище
     *
     * @param tag - запиываемый тег
     */
    private void writeTagToTagStore(Tag<?> tag) {
        try {
            // Any failure is logged and swallowed, so one bad tag does not stop the writes of the
            // following tags.
            tagStore.writeTag(tag, getName());
        } catch (Throwable ex) {
            log.warning("Ошибка записи тега в хранилище. Тег = " + tag + "\n" + LoggingUtils.dumpThrowable(ex));

        }
    }

    private void sendMeterConnectionTag(Meter meter) {
        // Either or both status tags may be sent, depending on which descriptions exist. Quality
        // is fixed at 192. The "meter" property joins address and serial, for example "7_12345".
        if (meter.getIntStatusTagDescription() != null) {
            LongTag tag = new LongTag();
            tag.setName(meter.getIntStatusTagDescription().name);
            tag.setQuality(192);
            tag.setTimeStamp(System.currentTimeMillis());
            tag.setValue(meter.isConnected() ? 1L : 0L);
            tag.getProperties().put("meter", meter.getAddress() + "_" + meter.getSerialNumber());
            writeTagToTagStore(tag);
        }
        if (meter.getBoolStatusTagDescription() != null) {
            BooleanTag tag = new BooleanTag();
            tag.setName(meter.getBoolStatusTagDescription().name);
            tag.setQuality(192);
            tag.setTimeStamp(System.currentTimeMillis());
            tag.setValue(meter.isConnected());
            tag.getProperties().put("meter", meter.getAddress() + "_" + meter.getSerialNumber());
            writeTagToTagStore(tag);
        }
    }

    private void sendConnectionStatusTag(boolean connectionStatus) {
        // Unlike the meter tags, these carry no identifying property. The value reflects the
        // connection as a whole.
        if (connDesc.getIntStatusTagDescription() != null) {
            LongTag tag = new LongTag();
            tag.setName(connDesc.getIntStatusTagDescription().name);
            tag.setQuality(192);
            tag.setTimeStamp(System.currentTimeMillis());
            tag.setValue(connectionStatus ? 1L : 0L);
            writeTagToTagStore(tag);
        }
        if (connDesc.getBoolStatusTagDescription() != null) {
            BooleanTag tag = new BooleanTag();
            tag.setName(connDesc.getBoolStatusTagDescription().name);
            tag.setQuality(192);
            tag.setTimeStamp(System.currentTimeMillis());
            tag.setValue(connectionStatus);
            writeTagToTagStore(tag);
        }
    }

    private void sendPortConnectionTag(boolean connectionStatus) {
        // The tag names come from whichever port is current. Before the first request
        // currentPortProcessor is null, so nothing is sent.
        if (currentPortProcessor != null && currentPortProcessor.getPort().getIntStatusTagDesc() != null) {
            LongTag tag = new LongTag();
            tag.setName(currentPortProcessor.getPort().getIntStatusTagDesc().name);
            tag.setQuality(192);
            tag.setTimeStamp(System.currentTimeMillis());
            tag.setValue(connectionStatus ? 1L : 0L);
            writeTagToTagStore(tag);
        }
        if (currentPortProcessor != null && currentPortProcessor.getPort().getBoolStatusTagDesc() != null) {
            BooleanTag tag = new BooleanTag();
            tag.setName(currentPortProcessor.getPort().getBoolStatusTagDesc().name);
            tag.setQuality(192);
            tag.setTimeStamp(System.currentTimeMillis());
            tag.setValue(connectionStatus);
            writeTagToTagStore(tag);
        }
    }

    private SimpleDateFormat getNewStandartFormatter() {
        // A new formatter is made on every call because SimpleDateFormat is not thread-safe, and
        // callers run on the polling, timer, executor and outer-request threads.
        return new SimpleDateFormat("yyyy.MM.dd HH.mm.ss.SSS Z");
    }

    private void sendRequestTagsToTagStore(IRequest request) {
        // The request's own list is sorted in place with this class's comparator, so tags are
        // written oldest first.
        List<Tag> requestTags = request.getRequestValues();
        Collections.sort(requestTags, this);
        for (Tag tag : requestTags) {
            writeTagToTagStore(tag);
        }
    }

    @Override
    public int compare(Tag o1, Tag o2) {
        // A null tag sorts before any non-null tag.
        if (null == o1) {
            return -1;
        }
        if (null == o2) {
            return 1;
        }
        long timeStamp1 = o1.getTimeStamp();
        long timeStamp2 = o2.getTimeStamp();
        // Math.signum reduces the millisecond difference to -1, 0 or 1. For example, 1000 vs 1500
        // gives -500, so the result is -1.
        return (int) Math.signum(timeStamp1 - timeStamp2);
    }

    /**
     * For every meter, the stored time difference is logged. A time tag is written only for meters
     * that are connected and have a time tag description.
     */
    private class SendMeterTimeTask extends TimerTask {

        @Override
        public void run() {
            for (Meter meter : connDesc.getMeters().values()) {
                log.info("meter_" + meter.getAddress() + "_timeDiff = " + meter.getTimeDiff());
                if (meter.isConnected() && meter.getTimeTagDescription() != null) {
                    LongTag tag = new LongTag();
                    tag.setName(meter.getTimeTagDescription().name);
                    tag.setQuality(192);
                    tag.setTimeStamp(System.currentTimeMillis());
                    // The value is the meter time as reported by the Meter object, with the send
                    // time as the timestamp.
                    tag.setValue(meter.getMeterTime());
                    tag.getProperties().put("meter", meter.getAddress() + "_" + meter.getSerialNumber());
                    writeTagToTagStore(tag);
                }
            }
        }
    }

    /**
     * Republishes every meter's status, so consumers get the state periodically even when it has
     * not changed.
     */
    private class SendMeterConnectionStateTimerTask extends TimerTask {

        @Override
        public void run() {
            for (Meter meter : connDesc.getMeters().values()) {
                sendMeterConnectionTag(meter);
            }
        }
    }

    /**
     * Sends connection and current-port status from meterStatuses. isConnected is evaluated
     * separately for each call.
     */
    private class SendConnectionStatusTimerTask extends TimerTask {

        @Override
        public void run() {
            sendConnectionStatusTag(isConnected());
            sendPortConnectionTag(isConnected());
        }
    }

    /**
     * Carries out one write in three steps. For float parameters it first reads the parameter to
     * learn whether the meter reports it as an integer. It then writes with the matching driver
     * call, and finally reads the value back to the tag store and the optional callback. The
     * finally block always releases the sendedTU flag, even when a step returns early.
     */
    private class ExecuteTUTask implements Runnable {

        private BaseParameter parameterToWrite;
        private ParametersGroup group;
        private Object value;
        private IOuterRequestCallback callback;

        private ExecuteTUTask(BaseParameter parToBeWritten, ParametersGroup group, Object value, IOuterRequestCallback callback) {
            this.parameterToWrite = parToBeWritten;
            this.group = group;
            this.value = value;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                Tag readTag = null;
                // Only float parameters are read before writing; other types go straight to the
                // write.
                if (parameterToWrite instanceof FloatParameter) {
                    try {
                        PortProcessor portProcessor = getPortForRequest();
                        List<Integer> params = new ArrayList<>();
                        params.add(parameterToWrite.getAddress());
                        CommandResult commandResult = new CommandResult();
                        log.fine("Читаем параметр перед записью");
                        // SpecialRequestCallback keeps just the last valid tag reported and builds
                        // it without scaling or rounding.
                        SpecialRequestCallback readAnswerCallback = new SpecialRequestCallback(group);
                        portProcessor.requestParams(group.getMeter(), params, readAnswerCallback, commandResult);
                        readTag = readAnswerCallback.getAnswerTag();
                    } catch (Throwable ex) {
                        log.warning("Ошибка во время чтения параметра перед записью в счетчик " + group.getMeter() + " параметр " + parameterToWrite + " значение=" + value + "\n" + LoggingUtils.dumpThrowable(ex));
                        if (callback != null) {
                            try {
                                log.info("Отправляем внешнему слушателю сообщение об ошибке");
                                callback.onExceptionResult(null, ex);
                                log.info("Отправили внешнему слушателю сообщение об ошибке");
                            } catch (RemoteException e) {
                                log.warning("Произошла ошибка при сообщении слушателю об ошибке выполнения записи.\n" + LoggingUtils.dumpThrowable(e));
                            }
                        }
                        // A failed pre-read aborts the task with no write. The callback gets
                        // onExceptionResult with a null request, and the finally block still
                        // clears the flag.
                        return;
                    }
                }
                CommandResult res = new CommandResult();
                try {
                    PortProcessor portProcessor = getPortForRequest();
                    log.fine("Записываем параметр " + parameterToWrite);
                    if (parameterToWrite instanceof FloatParameter) {
                        // The value must be a Double. Any other type throws ClassCastException
                        // here, which the catch below reports to the callback as a failed write.
                        double doubleToWrite = ((FloatParameter) parameterToWrite).calculateToMeterValue((Double) value);
                        // Если счетчик отдал параметр как целое, то и записываем его как целое
                        if (readTag instanceof LongTag) {
                            log.fine("Записываем Double как long " + value);
                            portProcessor.writeLongParameter(group.getMeter(), parameterToWrite.getAddress(), (long) doubleToWrite, res);
                        } else {
                            log.fine("Записываем Double как double " + value);
                            portProcessor.writeDoubleParameter(group.getMeter(), parameterToWrite.getAddress(), doubleToWrite, res);
                        }
                    } else if (parameterToWrite instanceof LongParameter) {
                        log.fine("Записываем Long");
                        portProcessor.writeLongParameter(group.getMeter(), parameterToWrite.getAddress(), (Long) value, res);
                    } else if (parameterToWrite instanceof BooleanParameter) {
                        log.fine("Записываем Boolean");
                        portProcessor.writeDiscreteParameter(group.getMeter(), parameterToWrite.getAddress(), (Boolean) value, res);
                    } else {
                        log.warning("Не могу выполнить запись для параметра указанного типа " + (parameterToWrite == null ? "null" : parameterToWrite.getClass()));
                    }
                    // A non-OK code does not stop the task. The same res is passed to the callback
                    // after the read-back.
                    if (CommandResultCodes.RESULT_OK.equals(res.getCommandResultCode())) {
                        log.info("Выполнение ТУ завершено успешно. Результат - " + res);
                    } else {
                        log.warning("Выполнение ТУ завершено с ошибкой. Результат - " + res);
                    }
                } catch (Throwable ex) {
                    log.warning("Ошибка записи параметра в счетчик " + group.getMeter() + " параметр " + parameterToWrite + " значение=" + value + "\n" + LoggingUtils.dumpThrowable(ex));
                    if (callback != null) {
                        try {
                            log.info("Отправляем внешнему слушателю сообщение об ошибке");
                            callback.onExceptionResult(null, ex);
                            log.info("Отправили внешнему слушателю сообщение об ошибке");
                        } catch (RemoteException e) {
                            log.warning("Произошла ошибка при сообщении слушателю об ошибке выполнения записи.\n" + LoggingUtils.dumpThrowable(e));
                        }
                    }
                    return;
                }
                try {
                    PortProcessor portProcessor = getPortForRequest();
                    List<Integer> params = new ArrayList<>();
                    params.add(parameterToWrite.getAddress());
                    CommandResult commandResult = new CommandResult();
                    // The read-back uses a fresh last-values request from the group, so its tags
                    // go only to this task and the tag store.
                    IRequest request = group.makeLastValuesRequest();
                    log.fine("Читаем только что записанный параметр");
                    portProcessor.requestParams(group.getMeter(), params, new RequestCallback(group, request, callback != null, false), commandResult);
                    sendRequestTagsToTagStore(request);
                    if (callback != null) {
                        // Only the first collected tag is passed on, or null when the meter
                        // returned nothing usable.
                        Tag tag = (request.getRequestValues().size() > 0) ? request.getRequestValues().get(0) : null;
                        log.info("Отправляем ответ на внешний запрос записи параметра " + parameterToWrite.getValueTagName());
                        callback.onWriteParameterResult(res, tag);
                        log.info("Отправили ответ на внешний запрос записи параметра " + parameterToWrite.getValueTagName());
                    }
                } catch (Throwable ex) {
                    log.warning("Ошибка запроса значения параметра после выполнения ТУ" + group.getMeter() + " параметр " + parameterToWrite + " значение=" + value + "\n" + LoggingUtils.dumpThrowable(ex));
                    // Even when the read-back fails, the callback still gets the write result,
                    // with a null tag.
                    if (callback != null) {
                        try {
                            log.info("Отправляем ответ на внешний запрос записи параметра " + parameterToWrite.getValueTagName());
                            callback.onWriteParameterResult(res, null);
                            log.info("Отправили ответ на внешний запрос записи параметра " + parameterToWrite.getValueTagName());
                        } catch (RemoteException ex1) {
                            log.warning("Произошла ошибка при сообщении слушателю о результате записи параметра.\n" + LoggingUtils.dumpThrowable(ex1));
                        }
                    }
                }
            } finally {
                // Clearing the flag under the same lock as writeParameter lets the next write to
                // this parameter be accepted.
                synchronized (parameterToWrite) {
                    parameterToWrite.setSendedTU(false);
                }
            }
        }
    }

    /**
     * Receives the values reported by the driver for one request. Each valid value is converted to
     * a typed tag with rounded timestamp and mapped quality, then appended to the request's value
     * list.
     */
    private class RequestCallback implements IRequestCallback {

        private ParametersGroup group;
        private IRequest request;
        private boolean outerRequest = false;
        private boolean isArchiveRequest;

        public RequestCallback(ParametersGroup group, IRequest request, boolean outerRequest, boolean archiveRequest) {
            this.group = group;
            this.request = request;
            this.outerRequest = outerRequest;
            this.isArchiveRequest = archiveRequest;
        }

        /**
         * Integer division drops the remainder; for example, time 1234 with interval 100 gives
         * 1200.
         */
        protected long roundDown(long time, long interval) {
            return (time / interval) * interval;
        }

        protected long roundUp(long time, long interval) {
            // Adding interval - 1 before dividing rounds up only when there is a remainder: 1201
            // gives 1300, while 1200 stays 1200.
            return ((time + interval - 1) / interval) * interval;

        }

        protected long roundOn(long time, long interval) {
            long down = roundDown(time, interval);
            long up = roundUp(time, interval);
            // Picks the nearer bound, and a tie goes down. For example, 1260 gives 1300 (60 > 40),
            // 1234 gives 1200, and 1250 gives 1200.
            return (time - down > up - time) ? up : down;
        }

        /**
         * An unknown round type leaves the time unchanged. With a zero interval, the three
         * rounding modes throw ArithmeticException, which the calling handler's catch logs, so the
         * value is dropped.
         */
        protected long round(long time, long interval, int type) {
            switch (type) {
                case ParametersGroup.ROUND_TIME_DOWN:
                    return roundDown(time, interval);
                case ParametersGroup.ROUND_TIME_UP:
                    return roundUp(time, interval);
                case ParametersGroup.ROUND_TIME_ON:
                    return roundOn(time, interval);
                default:
                    return time;
            }
        }

        @Override
        public void onLongParam(long value, long timeStamp, int quality, int paramNumber, boolean isArchive) {
            try {
                String timestampFormat = getNewStandartFormatter().format(timeStamp);
                log.info("OnLong paramNumber=" + paramNumber + " timestamp=" + timestampFormat + " value=" + value + " quality=" + quality);
                // Parameters are looked up by number only within this group. Numbers the group
                // does not contain are logged and dropped.
                BaseParameter baseParameter = group.getParameters().get(paramNumber);
                if (null == baseParameter) {
                    log.warning("Получен неизвестный параметр от счетчика SN=" + group.getMeter().getSerialNumber() + " с номером " + paramNumber);
                    return;
                }
                log.info("BaseParameter = " + baseParameter);
                // Driver qualities that map to a known value are replaced by its OPC value.
                // Unknown numbers pass through unchanged, and an unsupported parameter produces no
                // tag.
                ParametersQuality parQuality = ParametersQuality.getQualityByNumber(quality);
                if (parQuality != null) {
                    if (ParametersQuality.UNSUPPORTED_PARAMETER.equals(parQuality)) {
                        log.warning("Параметр с номером " + paramNumber + " в группе \"" + group.getGroupName() + "\" не поддерживается счетчиком.");
                        return;
                    } else {
                        quality = parQuality.getOpcValue();
                    }
                }
                TagDescription tagDesc = baseParameter.getValueTagDesc();
                Tag<?> tag = null;
                // Rounding uses the group's interval and type and applies equally to last-value
                // and archive data.
                timeStamp = round(timeStamp, group.getRoundInterval(), group.getRoundType());
                if (baseParameter instanceof FloatParameter) {
                    // For a float parameter the integer goes through two steps: first to the
                    // source value, then to the final value. The tag carries the final value and,
                    // if enabled, the source value.
                    double sourceValue = ((FloatParameter) baseParameter).calculateSourceParameterValue(value);
                    double calcValue = ((FloatParameter) baseParameter).calculateParameterValue(sourceValue);
                    tag = createFloatTag(tagDesc, calcValue, timeStamp, quality, isArchiveRequest, sourceValue);
                } else if (baseParameter instanceof LongParameter) {
                    tag = createLongTag(tagDesc, value, timeStamp, quality, isArchiveRequest);
                } else {
                    log.warning("Несоответствие типов Long параметра " + paramNumber + " счетчика SN=" + group.getMeter().getSerialNumber() + " и '" + tagDesc.tagClass.getSimpleName() + "' тега с именем '" + tagDesc.name + "'");
                    return;
                }
                // A tag is built and given its address even when request is null, but it is only
                // kept when there is a request.
                fillTagProperties(tag, paramNumber);
                if (request != null) {
                    request.getRequestValues().add(tag);
                }
            } catch (Throwable ex) {
                log.warning("Ошибка в методе onLongParam \n" + LoggingUtils.dumpThrowable(ex));
            }
        }

        @Override
        public void onStringParam(String value, long timeStamp, int quality, int paramNumber, boolean isArchive) {
            try {
                String timestampFormat = getNewStandartFormatter().format(timeStamp);
                log.info("OnString paramNumber=" + paramNumber + " timestamp=" + timestampFormat + " value=" + value + " quality=" + quality);
                BaseParameter baseParameter = group.getParameters().get(paramNumber);
                if (null == baseParameter) {
                    log.info("Получен неизвестный параметр от счетчика SN=" + group.getMeter().getSerialNumber() + " с номером " + paramNumber);
                    return;
                }
                ParametersQuality parQuality = ParametersQuality.getQualityByNumber(quality);
                if (parQuality != null) {
                    if (ParametersQuality.UNSUPPORTED_PARAMETER.equals(parQuality)) {
                        log.warning("Параметр с номером " + paramNumber + " в группе \"" + group.getGroupName() + "\" не поддерживается счетчиком.");
                        return;
                    } else {
                        quality = parQuality.getOpcValue();
                    }
                }
                TagDescription tagDesc = baseParameter.getValueTagDesc();
                Tag<?> tag = null;
                // Only a StringParameter accepts a string value; other parameter types log a
                // mismatch and produce no tag.
                if (!(baseParameter instanceof StringParameter)) {
                    log.warning("Несоответствие типов String параметра " + paramNumber + " счетчика SN=" + group.getMeter().getSerialNumber() + " и '" + tagDesc.tagClass.getSimpleName() + "' тега с именем '" + tagDesc.name + "'");
                    return;
                }
                timeStamp = round(timeStamp, group.getRoundInterval(), group.getRoundType());
                tag = createStringTag(tagDesc, value, timeStamp, quality, isArchiveRequest);
                fillTagProperties(tag, paramNumber);
                if (request != null) {
                    request.getRequestValues().add(tag);
                }
            } catch (Throwable ex) {
                log.warning("Ошибка в методе onStringParam \n" + LoggingUtils.dumpThrowable(ex));
            }
        }

        @Override
        public void onDiscreteParam(boolean value, long timeStamp, int quality, int paramNumber, boolean isArchive) {
            try {
                String timestampFormat = getNewStandartFormatter().format(timeStamp);
                log.info("OnDiscrete paramNumber=" + paramNumber + " timestamp=" + timestampFormat + " value=" + value + " quality=" + quality);
                BaseParameter baseParameter = group.getParameters().get(paramNumber);
                if (null == baseParameter) {
                    log.info("Получен неизвестный параметр от счетчика SN=" + group.getMeter().getSerialNumber() + " с номером " + paramNumber);
                    return;
                }
                ParametersQuality parQuality = ParametersQuality.getQualityByNumber(quality);
                if (parQuality != null) {
                    if (ParametersQuality.UNSUPPORTED_PARAMETER.equals(parQuality)) {
                        log.warning("Параметр с номером " + paramNumber + " в группе \"" + group.getGroupName() + "\" не поддерживается счетчиком.");
                        return;
                    } else {
                        quality = parQuality.getOpcValue();
                    }
                }
                TagDescription tagDesc = baseParameter.getValueTagDesc();
                Tag<?> tag = null;
                // Only a BooleanParameter accepts a discrete value.
                if (!(baseParameter instanceof BooleanParameter)) {
                    log.warning("Несоответствие типов Boolean параметра " + paramNumber + " счетчика SN=" + group.getMeter().getSerialNumber() + " и '" + tagDesc.tagClass.getSimpleName() + "' тега с именем '" + tagDesc.name + "'");
                    return;
                }
                timeStamp = round(timeStamp, group.getRoundInterval(), group.getRoundType());
                tag = createBooleanTag(tagDesc, value, timeStamp, quality, isArchiveRequest);
                fillTagProperties(tag, paramNumber);
                if (request != null) {
                    request.getRequestValues().add(tag);
                }
            } catch (Throwable ex) {
                log.warning("Ошибка в методе onDiscreteParam \n" + LoggingUtils.dumpThrowable(ex));
            }
        }

        @Override
        public void onDoubleParam(double value, long timeStamp, int quality, int paramNumber, boolean isArchive) {
            try {
                String timestampFormat = getNewStandartFormatter().format(timeStamp);
                log.info("OnDouble paramNumber=" + paramNumber + " timestamp=" + timestampFormat + " value=" + value + " quality=" + quality);
                BaseParameter baseParameter = group.getParameters().get(paramNumber);
                if (null == baseParameter) {
                    log.warning("Получен неизвестный параметр от счетчика SN=" + group.getMeter().getSerialNumber() + " с номером " + paramNumber);
                    return;
                }
                ParametersQuality parQuality = ParametersQuality.getQualityByNumber(quality);
                if (parQuality != null) {
                    if (ParametersQuality.UNSUPPORTED_PARAMETER.equals(parQuality)) {
                        log.warning("Параметр с номером " + paramNumber + " в группе \"" + group.getGroupName() + "\" не поддерживается счетчиком.");
                        return;
                    } else {
                        quality = parQuality.getOpcValue();
                    }
                }
                TagDescription tagDesc = baseParameter.getValueTagDesc();
                Tag<?> tag = null;
                timeStamp = round(timeStamp, group.getRoundInterval(), group.getRoundType());
                // Double values are accepted only for float parameters and go through the same
                // two-step conversion as integers.
                if (baseParameter instanceof FloatParameter) {
                    double sourceValue = ((FloatParameter) baseParameter).calculateSourceParameterValue(value);
                    double calcValue = ((FloatParameter) baseParameter).calculateParameterValue(sourceValue);
                    tag = createFloatTag(tagDesc, calcValue, timeStamp, quality, isArchiveRequest, sourceValue);
                } else {
                    log.warning("Несоответствие типов Double параметра " + paramNumber + " счетчика SN=" + group.getMeter().getSerialNumber() + " и '" + tagDesc.tagClass.getSimpleName() + "' тега с именем '" + tagDesc.name + "'");
                    return;
                }
                fillTagProperties(tag, paramNumber);
                if (request != null) {
                    request.getRequestValues().add(tag);
                }
            } catch (Throwable ex) {
                log.warning("Ошибка в методе onDoubleParam \n" + LoggingUtils.dumpThrowable(ex));
            }
        }

        @Override
        public void onFloatParam(float value, long timeStamp, int quality, int paramNumber, boolean isArchive) {
            try {
                String timestampFormat = getNewStandartFormatter().format(timeStamp);
                log.info("OnFloat paramNumber=" + paramNumber + " timestamp=" + timestampFormat + " value=" + value + " quality=" + quality);
                BaseParameter baseParameter = group.getParameters().get(paramNumber);
                if (null == baseParameter) {
                    log.warning("Получен неизвестный параметр от счетчика SN=" + group.getMeter().getSerialNumber() + " с номером " + paramNumber);
                    return;
                }
                ParametersQuality parQuality = ParametersQuality.getQualityByNumber(quality);
                if (parQuality != null) {
                    if (ParametersQuality.UNSUPPORTED_PARAMETER.equals(parQuality)) {
                        log.warning("Параметр с номером " + paramNumber + " в группе \"" + group.getGroupName() + "\" не поддерживается счетчиком.");
                        return;
                    } else {
                        quality = parQuality.getOpcValue();
                    }
                }
                TagDescription tagDesc = baseParameter.getValueTagDesc();
                Tag<?> tag = null;
                timeStamp = round(timeStamp, group.getRoundInterval(), group.getRoundType());
                // Float values are widened to double and go through the same conversion path as
                // doubles.
                if (baseParameter instanceof FloatParameter) {
                    double sourceValue = ((FloatParameter) baseParameter).calculateSourceParameterValue(value);
                    double calcValue = ((FloatParameter) baseParameter).calculateParameterValue(sourceValue);
                    tag = createFloatTag(tagDesc, calcValue, timeStamp, quality, isArchiveRequest, sourceValue);
                } else {
                    log.warning("Несоответствие типов Float параметра " + paramNumber + " счетчика SN=" + group.getMeter().getSerialNumber() + " и '" + tagDesc.tagClass.getSimpleName() + "' тега с именем '" + tagDesc.name + "'");
                    return;
                }
                fillTagProperties(tag, paramNumber);
                if (request != null) {
                    request.getRequestValues().add(tag);
                }
            } catch (Throwable ex) {
                log.warning("Ошибка в методе onFloatParam \n" + LoggingUtils.dumpThrowable(ex));
            }
        }
    }

    /**
     * Captures the tag for the single parameter read before a TU write. Unlike RequestCallback, it
     * skips timestamp rounding and value scaling, takes the archive flag from the driver call, and
     * only keeps the last tag reported.
     */
    private class SpecialRequestCallback implements IRequestCallback {

        private Tag answerTag = null;
        private ParametersGroup group;

        public SpecialRequestCallback(ParametersGroup group) {
            this.group = group;
        }

        /**
         * Returns null when no value was reported or every reported value was rejected.
         */
        public Tag getAnswerTag() {
            return answerTag;
        }

        @Override
        public void onDiscreteParam(boolean value, long timeStamp, int quality, int paramNumber, boolean isArchive) {
            try {
                String timestampFormat = getNewStandartFormatter().format(timeStamp);
                log.info("OnDiscrete paramNumber=" + paramNumber + " timestamp=" + timestampFormat + " value=" + value + " quality=" + quality);
                BaseParameter baseParameter = group.getParameters().get(paramNumber);
                if (null == baseParameter) {
                    log.info("Получен неизвестный параметр от счетчика SN=" + group.getMeter().getSerialNumber() + " с номером " + paramNumber);
                    return;
                }
                ParametersQuality parQuality = ParametersQuality.getQualityByNumber(quality);
                if (parQuality != null) {
                    if (ParametersQuality.UNSUPPORTED_PARAMETER.equals(parQuality)) {
                        log.warning("Параметр с номером " + paramNumber + " в группе \"" + group.getGroupName() + "\" не поддерживается счетчиком.");
                        return;
                    } else {
                        quality = parQuality.getOpcValue();
                    }
                }
                TagDescription tagDesc = baseParameter.getValueTagDesc();
                if (!(baseParameter instanceof BooleanParameter)) {
                    log.warning("Несоответствие типов Boolean параметра " + paramNumber + " счетчика SN=" + group.getMeter().getSerialNumber() + " и '" + tagDesc.tagClass.getSimpleName() + "' тега с именем '" + tagDesc.name + "'");
                    return;
                }
                // The timestamp stays unrounded, since only the tag's type matters to
                // ExecuteTUTask.
                answerTag = createBooleanTag(tagDesc, value, timeStamp, quality, isArchive);
            } catch (Throwable ex) {
                log.warning("Ошибка в методе onDiscreteParam \n" + LoggingUtils.dumpThrowable(ex));
            }
        }

        @Override
        public void onDoubleParam(double value, long timeStamp, int quality, int paramNumber, boolean isArchive) {
            try {
                String timestampFormat = getNewStandartFormatter().format(timeStamp);
                log.info("OnDouble paramNumber=" + paramNumber + " timestamp=" + timestampFormat + " value=" + value + " quality=" + quality);
                BaseParameter baseParameter = group.getParameters().get(paramNumber);
                if (null == baseParameter) {
                    log.info("Получен неизвестный параметр от счетчика SN=" + group.getMeter().getSerialNumber() + " с номером " + paramNumber);
                    return;
                }
                ParametersQuality parQuality = ParametersQuality.getQualityByNumber(quality);
                if (parQuality != null) {
                    if (ParametersQuality.UNSUPPORTED_PARAMETER.equals(parQuality)) {
                        log.warning("Параметр с номером " + paramNumber + " в группе \"" + group.getGroupName() + "\" не поддерживается счетчиком.");
                        return;
                    } else {
                        quality = parQuality.getOpcValue();
                    }
                }
                TagDescription tagDesc = baseParameter.getValueTagDesc();
                if (!(baseParameter instanceof FloatParameter)) {
                    log.warning("Несоответствие типов Float параметра " + paramNumber + " счетчика SN=" + group.getMeter().getSerialNumber() + " и '" + tagDesc.tagClass.getSimpleName() + "' тега с именем '" + tagDesc.name + "'");
                    return;
                }
                // The raw value is used both as the tag value and as its source value, without
                // scaling.
                answerTag = createFloatTag(tagDesc, value, timeStamp, quality, isArchive, value);
            } catch (Throwable ex) {
                log.warning("Ошибка в методе onDiscreteParam \n" + LoggingUtils.dumpThrowable(ex));
            }
        }

        @Override
        public void onFloatParam(float value, long timeStamp, int quality, int paramNumber, boolean isArchive) {
            try {
                String timestampFormat = getNewStandartFormatter().format(timeStamp);
                log.info("OnFloat paramNumber=" + paramNumber + " timestamp=" + timestampFormat + " value=" + value + " quality=" + quality);
                BaseParameter baseParameter = group.getParameters().get(paramNumber);
                if (null == baseParameter) {
                    log.info("Получен неизвестный параметр от счетчика SN=" + group.getMeter().getSerialNumber() + " с номером " + paramNumber);
                    return;
                }
                ParametersQuality parQuality = ParametersQuality.getQualityByNumber(quality);
                if (parQuality != null) {
                    if (ParametersQuality.UNSUPPORTED_PARAMETER.equals(parQuality)) {
                        log.warning("Параметр с номером " + paramNumber + " в группе \"" + group.getGroupName() + "\" не поддерживается счетчиком.");
                        return;
                    } else {
                        quality = parQuality.getOpcValue();
                    }
                }
                TagDescription tagDesc = baseParameter.getValueTagDesc();
                if (!(baseParameter instanceof FloatParameter)) {
                    log.warning("Несоответствие типов Float параметра " + paramNumber + " счетчика SN=" + group.getMeter().getSerialNumber() + " и '" + tagDesc.tagClass.getSimpleName() + "' тега с именем '" + tagDesc.name + "'");
                    return;
                }
                answerTag = createFloatTag(tagDesc, value, timeStamp, quality, isArchive, value);
            } catch (Throwable ex) {
                log.warning("Ошибка в методе onDiscreteParam \n" + LoggingUtils.dumpThrowable(ex));
            }
        }

        @Override
        public void onLongParam(long value, long timeStamp, int quality, int paramNumber, boolean isArchive) {
            try {
                String timestampFormat = getNewStandartFormatter().format(timeStamp);
                log.info("OnLong paramNumber=" + paramNumber + " timestamp=" + timestampFormat + " value=" + value + " quality=" + quality);
                BaseParameter baseParameter = group.getParameters().get(paramNumber);
                if (null == baseParameter) {
                    log.info("Получен неизвестный параметр от счетчика SN=" + group.getMeter().getSerialNumber() + " с номером " + paramNumber);
                    return;
                }
                ParametersQuality parQuality = ParametersQuality.getQualityByNumber(quality);
                if (parQuality != null) {
                    if (ParametersQuality.UNSUPPORTED_PARAMETER.equals(parQuality)) {
                        log.warning("Параметр с номером " + paramNumber + " в группе \"" + group.getGroupName() + "\" не поддерживается счетчиком.");
                        return;
                    } else {
                        quality = parQuality.getOpcValue();
                    }
                }
                TagDescription tagDesc = baseParameter.getValueTagDesc();
                // Float parameters are accepted here and turned into a LongTag. That LongTag is
                // the signal that makes ExecuteTUTask write the float value as an integer.
                if (!(baseParameter instanceof LongParameter || baseParameter instanceof FloatParameter)) {
                    log.warning("Несоответствие типов Long параметра " + paramNumber + " счетчика SN=" + group.getMeter().getSerialNumber() + " и '" + tagDesc.tagClass.getSimpleName() + "' тега с именем '" + tagDesc.name + "'");
                    return;
                }
                answerTag = createLongTag(tagDesc, value, timeStamp, quality, isArchive);
            } catch (Throwable ex) {
                log.warning("Ошибка в методе onDiscreteParam \n" + LoggingUtils.dumpThrowable(ex));
            }
        }

        @Override
        public void onStringParam(String value, long timeStamp, int quality, int paramNumber, boolean isArchive) {
            try {
                String timestampFormat = getNewStandartFormatter().format(timeStamp);
                log.info("OnString paramNumber=" + paramNumber + " timestamp=" + timestampFormat + " value=" + value + " quality=" + quality);
                BaseParameter baseParameter = group.getParameters().get(paramNumber);
                if (null == baseParameter) {
                    log.info("Получен неизвестный параметр от счетчика SN=" + group.getMeter().getSerialNumber() + " с номером " + paramNumber);
                    return;
                }
                ParametersQuality parQuality = ParametersQuality.getQualityByNumber(quality);
                if (parQuality != null) {
                    if (ParametersQuality.UNSUPPORTED_PARAMETER.equals(parQuality)) {
                        log.warning("Параметр с номером " + paramNumber + " в группе \"" + group.getGroupName() + "\" не поддерживается счетчиком.");
                        return;
                    } else {
                        quality = parQuality.getOpcValue();
                    }
                }
                TagDescription tagDesc = baseParameter.getValueTagDesc();
                if (!(baseParameter instanceof StringParameter)) {
                    log.warning("Несоответствие типов String параметра " + paramNumber + " счетчика SN=" + group.getMeter().getSerialNumber() + " и '" + tagDesc.tagClass.getSimpleName() + "' тега с именем '" + tagDesc.name + "'");
                    return;
                }
                // Same capture rule as the other handlers: the tag replaces any earlier answer.
                answerTag = createStringTag(tagDesc, value, timeStamp, quality, isArchive);
            } catch (Throwable ex) {
                log.warning("Ошибка в методе onDiscreteParam \n" + LoggingUtils.dumpThrowable(ex));
            }
        }
    }
}
