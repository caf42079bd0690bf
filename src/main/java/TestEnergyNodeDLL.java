/*
 * Loads the native library whose path is the first argument, runs the wrapper's self-test, prints
 * the outcome, then waits for one byte of input.
 */
import java.io.IOException;

import ru.g4.energy.wrapper.EnergyProcessorWrapper;

public class TestEnergyNodeDLL {
	public static void main(String[] args) throws IOException {
		try {
			System.load(args[0]);
			EnergyProcessorWrapper wrapper = EnergyProcessorWrapper.getInstance();
			wrapper.test();
			System.out.println("test OK");
		} catch (Throwable ex) {
			System.out.println("Error");
			ex.printStackTrace();
		}
		System.in.read();
	}
}
