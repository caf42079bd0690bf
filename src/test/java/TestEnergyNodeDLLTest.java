/*
 * Runs TestEnergyNodeDLL.main on the native library named by the ru.g4.energy.native_library
 * property, with stdin and stdout swapped for in-memory streams, and expects the whole output to
 * be one "test OK" line.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Загрузка нативной библиотеки драйверов и ее test() */
public class TestEnergyNodeDLLTest {

	@Test
	public void loadsLibraryAndRunsTest() throws Exception {
		PrintStream out = System.out;
		InputStream in = System.in;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes));
		// One newline is the whole input; the finally block puts the real streams back even if
		// main throws.
		System.setIn(new ByteArrayInputStream("\n".getBytes()));
		try {
			TestEnergyNodeDLL.main(new String[] { System.getProperty("ru.g4.energy.native_library") });
		} finally {
			System.setOut(out);
			System.setIn(in);
		}
		assertEquals("test OK" + System.lineSeparator(), bytes.toString());
	}
}
