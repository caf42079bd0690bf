/*
 * Заменитель (stand-in): хост микросервера G4 (itaka2), только его часть для EnergyNode.
 * Загружает нативную библиотеку energyprocessor (java.library.path), создает модули,
 * заполняет поля @ComposeMember по ролям, проводит стадии
 * (readG4Config, checkConfiguration, capture, start), затем читает команды консоли:
 *   tag ИМЯ ЗНАЧЕНИЕ     - оператор задает значение тега в хранилище тегов;
 *   rmx [КЛЮЧ...] [МЕТОД АРГ...] - дерево мониторинга RMX от модуля EnergyNode;
 *   МЕТОД АРГ...         - метод IEnergyModuleRMX модуля EnergyNode.
 * Ключи и аргументы с пробелами берутся в кавычки. Конец ввода останавливает модули.
 */
package ru.g4.itaka2;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.g4.config.IG4Configure;
import ru.g4.di.client.DIClientModule;
import ru.g4.energy.EnergyModule;
import ru.g4.energy.IEnergyModuleRMX;
import ru.g4.energy.di.server.DIEnergyNodeModule;
import ru.g4.energy.jrparser.JournalTagsParserModule;
import ru.g4.itaka2.stages.ICaptureResources;
import ru.g4.itaka2.stages.ICheckConfigure;
import ru.g4.itaka2.stages.IStartStop;
import ru.g4.jrde.TagStore;
import ru.g4.rmx.IMonitoredObject;
import ru.g4.rmx.IMonitoredObjectMap;
import ru.g4.xjndi.XJNDI;

public class Launcher {
	private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");

	public final TagStore tagStore;
	public final EnergyModule energyModule;
	public final DIClientModule diClient;
	private final List<IModule> modules = new ArrayList<IModule>();

	/** компонует модули и проводит их стадии до старта включительно */
	public Launcher(File configDir) throws Exception {
		try {
			System.loadLibrary("energyprocessor");
		} catch (UnsatisfiedLinkError ex) {
			System.out.println("Нативная библиотека energyprocessor не загружена: " + ex.getMessage());
		}
		XJNDI.getInstance();
		tagStore = new TagStore(new File(configDir, "tags.list"));
		JournalTagsParserModule parser = new JournalTagsParserModule();
		compose(parser, "TagStore", tagStore);
		energyModule = new EnergyModule();
		compose(energyModule, "TagStore", parser);
		diClient = new DIClientModule();
		DIEnergyNodeModule diModule = new DIEnergyNodeModule();
		compose(diModule, "DIClient", diClient);
		compose(diModule, "EnergyNode", energyModule);
		add(parser, "JournalTagsParser");
		add(energyModule, "EnergyNode");
		add(diModule, "DIEnergyNode");

		for (IModule module : modules) {
			if (module instanceof IG4Configure) {
				((IG4Configure) module).readG4Config(configDir);
			}
		}
		for (IModule module : modules) {
			if (module instanceof ICheckConfigure) {
				((ICheckConfigure) module).checkConfiguration();
			}
		}
		for (IModule module : modules) {
			if (module instanceof ICaptureResources) {
				((ICaptureResources) module).capture();
			}
		}
		for (IModule module : modules) {
			if (module instanceof IStartStop) {
				((IStartStop) module).start();
			}
		}
	}

	private void add(IModule module, String role) {
		module.setRole(role);
		modules.add(module);
	}

	private static void compose(Object module, String role, Object member) throws IllegalAccessException {
		for (Class<?> c = module.getClass(); c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ComposeMember cm = field.getAnnotation(ComposeMember.class);
				if (cm != null && cm.value().equals(role) && field.getType().isInstance(member)) {
					field.setAccessible(true);
					field.set(module, member);
				}
			}
		}
	}

	public void stop() {
		for (int i = modules.size() - 1; i >= 0; i--) {
			if (modules.get(i) instanceof IStartStop) {
				((IStartStop) modules.get(i)).stop();
			}
		}
		for (int i = modules.size() - 1; i >= 0; i--) {
			if (modules.get(i) instanceof ICaptureResources) {
				((ICaptureResources) modules.get(i)).giveBack();
			}
		}
		XJNDI.getInstance().shutdown();
	}

	/** выполняет команду консоли и возвращает то, что нужно напечатать */
	public String execute(String line) throws Exception {
		List<String> words = new ArrayList<String>();
		Matcher m = TOKEN.matcher(line);
		while (m.find()) {
			words.add(m.group(1) != null ? m.group(1) : m.group(2));
		}
		if (words.isEmpty()) {
			return "";
		}
		if ("tag".equals(words.get(0)) && words.size() == 3) {
			return "Оператор: " + tagStore.setTagByOperator(words.get(1), words.get(2));
		}
		if ("rmx".equals(words.get(0))) {
			return rmx(words.subList(1, words.size()));
		}
		Object result = call(energyModule, IEnergyModuleRMX.class, words.get(0), words.subList(1, words.size()));
		return String.valueOf(result);
	}

	private String rmx(List<String> words) throws Exception {
		Object object = energyModule;
		int i = 0;
		while (i < words.size() && object instanceof IMonitoredObjectMap
				&& Arrays.asList(((IMonitoredObjectMap) object).getRMXKeys()).contains(words.get(i))) {
			object = ((IMonitoredObjectMap) object).getRMXMapElement(words.get(i++));
		}
		if (object == null) {
			return "null";
		}
		if (i < words.size()) {
			return String.valueOf(call(object, IMonitoredObject.class, words.get(i), words.subList(i + 1, words.size())));
		}
		StringBuilder sb = new StringBuilder(object.getClass().getSimpleName()).append("\n");
		if (object instanceof IMonitoredObjectMap) {
			sb.append("Ключи: ").append(Arrays.toString(((IMonitoredObjectMap) object).getRMXKeys())).append("\n");
		}
		for (Method method : rmxMethods(object, IMonitoredObject.class)) {
			if (method.getParameterTypes().length == 0 && !"getRMXKeys".equals(method.getName())) {
				sb.append(method.getName()).append(" = ").append(method.invoke(object)).append("\n");
			}
		}
		return sb.toString();
	}

	/** методы интерфейсов объекта, унаследованных от указанного интерфейса мониторинга */
	private static List<Method> rmxMethods(Object object, Class<?> rmxInterface) {
		List<Method> methods = new ArrayList<Method>();
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			for (Class<?> i : c.getInterfaces()) {
				if (rmxInterface.isAssignableFrom(i)) {
					for (Method method : i.getMethods()) {
						method.setAccessible(true);
						methods.add(method);
					}
				}
			}
		}
		return methods;
	}

	private static Object call(Object object, Class<?> rmxInterface, String name, List<String> args) throws Exception {
		for (Method method : rmxMethods(object, rmxInterface)) {
			Class<?>[] types = method.getParameterTypes();
			if (method.getName().equals(name) && types.length == args.size()) {
				Object[] values = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					values[i] = convert(types[i], args.get(i));
				}
				try {
					return method.invoke(object, values);
				} catch (InvocationTargetException ex) {
					throw (Exception) ex.getCause();
				}
			}
		}
		return "Неизвестная команда: " + name + " " + args;
	}

	private static Object convert(Class<?> type, String value) {
		if (type == int.class) return Integer.valueOf(value);
		if (type == long.class) return Long.valueOf(value);
		if (type == float.class) return Float.valueOf(value);
		if (type == double.class) return Double.valueOf(value);
		if (type == boolean.class) return Boolean.valueOf(value);
		return value;
	}

	public static void main(String[] args) throws Exception {
		Launcher launcher;
		try {
			launcher = new Launcher(new File(args.length > 0 ? args[0] : "conf"));
		} catch (Throwable ex) {
			System.out.println("Модули не запущены: " + ex.getMessage());
			for (Throwable cause = ex.getCause(); cause != null; cause = cause.getCause()) {
				System.out.println("  причина: " + cause.getMessage());
			}
			System.exit(1);
			return;
		}
		System.out.println("Модули запущены. Команды: tag ИМЯ ЗНАЧЕНИЕ | rmx [КЛЮЧ...] | МЕТОД АРГ...");
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = console.readLine()) != null) {
			try {
				System.out.println(launcher.execute(line));
			} catch (Throwable ex) {
				System.out.println("Ошибка: " + ex);
			}
		}
		launcher.stop();
		System.exit(0);
	}
}
