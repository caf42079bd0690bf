/*
 * Starts one node for all tests through Launcher on a temporary copy of conf, and gives helpers to
 * build such copies, parse config XML with the module's own handler, and poll a condition until it
 * holds.
 */
package ru.g4.energy;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import ru.g4.energy.config.EnergyNodeConfigXMLHandler;
import ru.g4.itaka2.Launcher;

/**
 * Узел, запущенный заменителем хоста на копии conf/, где время синхронизируется и журнал
 * читается каждые 3 секунды.
 * Один на все тесты.
 */
public class RunningNode {
	private static Launcher launcher;

	/**
	 * Synchronized so concurrent callers still get a single Launcher; the three period properties
	 * are set to 1000 before it is built.
	 */
	public static synchronized Launcher get() throws Exception {
		if (launcher == null) {
			System.setProperty(ConnectionThread.SEND_METER_TIME_PERIOD_PROPERTY_NAME, "1000");
			System.setProperty(ConnectionThread.SEND_METER_STATUS_PERIOD_PROPERTY_NAME, "1000");
			System.setProperty(ConnectionThread.SEND_CONNECTION_STATUS_PERIOD_PROPERTY_NAME, "1000");
			launcher = new Launcher(configDir());
		}
		return launcher;
	}

	/** копия conf/ с частыми синхронизацией и журналом; пары строк заменяются в config.xml и tags.list */
	public static File configDir(String... replacements) throws IOException {
		// conf is looked up under the basedir property, or under .. when that is unset.
		File conf = new File(System.getProperty("basedir", ".."), "conf");
		File dir = Files.createTempDirectory("conf").toFile();
		for (String name : new String[] { "drivers.list", "tags.list", "config.xml" }) {
			String text = new String(Files.readAllBytes(new File(conf, name).toPath()), StandardCharsets.UTF_8);
			// The literal 15-second scheduler becomes 3 seconds, and every schedulerSyncTime,
			// whatever its value, is set to every 3 seconds, in all three files.
			text = text.replace("scheduler=\"0/15 * * * * ?\"", "scheduler=\"0/3 * * * * ?\"")
					.replaceAll("schedulerSyncTime=\"[^\"]*\"", "schedulerSyncTime=\"0/3 * * * * ?\"");
			// Replacements come in literal (old, new) pairs; an odd count would index past the
			// array.
			for (int i = 0; i < replacements.length; i += 2) {
				text = text.replace(replacements[i], replacements[i + 1]);
			}
			Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
		}
		return dir;
	}

	/** разбирает конфиг модуля так же, как модуль */
	public static EnergyNodeConfigXMLHandler parseConfig(String xml) throws Exception {
		EnergyNodeConfigXMLHandler handler = new EnergyNodeConfigXMLHandler();
		XMLReader sax = XMLReaderFactory.createXMLReader();
		sax.setContentHandler(handler);
		sax.setErrorHandler(handler);
		sax.parse(new InputSource(new StringReader(xml)));
		return handler;
	}

	/** ждет, пока условие не вернет не null и не false */
	public static <T> T waitFor(Callable<T> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			T value = condition.call();
			// Any value but null or Boolean.FALSE counts as done and is returned, so a
			// Callable<Tag> waits for a tag and a Callable<Boolean> for true.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(100);
		}
		fail("Условие не выполнилось за 60 секунд");
		// fail throws, so this return is never reached.
		return null;
	}
}
