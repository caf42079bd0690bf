/*
 * Checks which CommandResultCodes and ArchiveResultCodes EnergyDriver writes when a driver method
 * succeeds or throws. FailingDriver serves meter type 0 and, after filling any response, throws
 * whatever exception the test stored in error. The regular and archive helpers set that exception,
 * run a request for parameter 1 on a TcpMeter and return what the result holds, so each assertion
 * maps one exception class to one code.
 */
package ru.g4.energy.drivers.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import ru.g4.energy.drivers.util.exc.EChannelConnectException;
import ru.g4.energy.drivers.util.exc.EDataMissException;
import ru.g4.energy.drivers.util.exc.EDriverException;
import ru.g4.energy.drivers.util.exc.EIllegalIntervalException;
import ru.g4.energy.drivers.util.exc.EMeterConnectException;
import ru.g4.energy.drivers.util.exc.EUnsupportChannelException;
import ru.g4.energy.drivers.util.exc.EWrongParameterNumberException;
import ru.g4.energy.drivers.util.msg.IArchiveRequest;
import ru.g4.energy.drivers.util.msg.IArchiveResponse;
import ru.g4.energy.drivers.util.msg.IRegularRequest;
import ru.g4.energy.drivers.util.msg.IRegularResponse;
import ru.g4.energy.drivers.util.msg.IRequest;
import ru.g4.energy.drivers.util.msg.ISyncTimeRequest;
import ru.g4.energy.drivers.util.msg.IWriteRequest;
import ru.g4.energy.drivers.util.par.ArchiveParameter;
import ru.g4.energy.drivers.util.par.IParametersManager;
import ru.g4.energy.drivers.util.par.ParametersManager;
import ru.g4.energy.drivers.util.par.RegularParameter;
import ru.g4.energy.wrapper.ArchiveResult;
import ru.g4.energy.wrapper.ArchiveResultCodes;
import ru.g4.energy.wrapper.CommandResult;
import ru.g4.energy.wrapper.CommandResultCodes;
import ru.g4.energy.wrapper.EnergyProcessorAdapterTest;

/** Коды результата, в которые EnergyDriver переводит исключения драйвера */
public class EnergyDriverTest {

	/** драйвер типа 0 бросает заданное исключение, иначе отдает значения своих параметров */
	static class FailingDriver extends EnergyDriver {
		/**
		 * Exception every driver call throws once its response is filled; null makes calls
		 * succeed. It stays set between calls, so a value left here affects later requests on the
		 * same driver.
		 */
		EDriverException error;

		/**
		 * A single manager keyed by 0 makes type 0 the only supported meter type. Regular
		 * parameter 1 and archive parameter 1 share a number, which the manager allows across
		 * kinds; parameter 2 is the only writeable one. The checked EDriverException from add is
		 * rethrown unchecked because init declares none.
		 */
		protected Map<Integer, IParametersManager> init() {
			ParametersManager manager = new ParametersManager();
			manager.setDescription("тест");
			try {
				RegularParameter regular = new RegularParameter();
				regular.setNumber(1);
				manager.add(regular);
				RegularParameter writeable = new RegularParameter();
				writeable.setNumber(2);
				writeable.setWriteable(true);
				manager.add(writeable);
				ArchiveParameter archive = new ArchiveParameter();
				archive.setNumber(1);
				manager.add(archive);
			} catch (EDriverException e) {
				throw new IllegalStateException(e);
			}
			Map<Integer, IParametersManager> managers = new HashMap<Integer, IParametersManager>();
			managers.put(0, manager);
			return managers;
		}

		protected String getDriverName() {
			return "failing";
		}

		/**
		 * 5000 is what a successful call returns, and the wrapper reports it as the meter time.
		 */
		private long answer() throws EDriverException {
			if (error != null) {
				throw error;
			}
			return 5000;
		}

		public long onRegular(IRegularRequest request, IRegularResponse response) throws EDriverException {
			for (RegularParameter parameter : request.getParameters()) {
				// Each requested parameter gets 1.5 at time 100 with quality 192, added before
				// answer() decides between success and the stored error.
				response.addValue(parameter, 1.5f, 100, 192);
			}
			return answer();
		}

		public long onArchive(IArchiveRequest request, IArchiveResponse response) throws EDriverException {
			for (ArchiveParameter parameter : request.getParameters()) {
				// Two values per parameter, later time first, so the result interval has to come
				// from the earliest and latest times rather than from the order of adding.
				response.addValue(parameter, true, 1300, 192);
				response.addValue(parameter, "x", 1200, 192);
			}
			return answer();
		}

		public long onWriteRequest(IWriteRequest request) throws EDriverException {
			return answer();
		}

		public long onSyncTime(ISyncTimeRequest request) throws EDriverException {
			return answer();
		}

		public long onMeterTime(IRequest request) throws EDriverException {
			return answer();
		}
	}

	private final FailingDriver driver = new FailingDriver();

	/**
	 * The driver keeps the stored error, so every call to this helper sets it first.
	 */
	private CommandResultCodes regular(EDriverException error) {
		driver.error = error;
		CommandResult result = new CommandResult();
		driver.requestParams(new UtilsTest.TcpMeter(), Arrays.asList(1), new EnergyProcessorAdapterTest.Values(), result);
		return result.getCommandResultCode();
	}

	private ArchiveResult archive(EDriverException error) {
		driver.error = error;
		ArchiveResult result = new ArchiveResult();
		driver.requestArchive(new UtilsTest.TcpMeter(), Arrays.asList(1), 1000, 2000,
				new EnergyProcessorAdapterTest.Values(), result);
		return result;
	}

	@Test
	public void regularRequestCodes() {
		assertEquals(CommandResultCodes.RESULT_OK, regular(null));
		assertEquals(CommandResultCodes.UNSUPPORTED_CHANNEL_TYPE, regular(new EUnsupportChannelException()));
		assertEquals(CommandResultCodes.CHANNEL_CONNECT_ERROR, regular(new EChannelConnectException()));
		assertEquals(CommandResultCodes.METER_CONNECT_ERROR, regular(new EMeterConnectException()));
		// A wrong parameter number gets the same OPERATION_ERROR as a plain EDriverException.
		assertEquals(CommandResultCodes.OPERATION_ERROR, regular(new EWrongParameterNumberException(3)));
		assertEquals(CommandResultCodes.OPERATION_ERROR, regular(new EDriverException()));
		// Meter type 9 has no manager in init, so the request is refused with
		// UNSUPPORTED_METER_TYPE.
		UtilsTest.TcpMeter otherType = new UtilsTest.TcpMeter() {
			public int getMeterType() {
				return 9;
			}
		};
		CommandResult result = new CommandResult();
		driver.requestParams(otherType, Arrays.asList(1), null, result);
		assertEquals(CommandResultCodes.UNSUPPORTED_METER_TYPE, result.getCommandResultCode());
		driver.error = null;
		// With no parameters the driver still runs, and its return of 5000 becomes the result's
		// meter time.
		driver.requestParams(new UtilsTest.TcpMeter(), Collections.<Integer>emptyList(), null, result);
		assertEquals(5000, result.getMeterTime());
	}

	@Test
	public void archiveRequestCodesAndInterval() {
		ArchiveResult result = archive(null);
		assertEquals(CommandResultCodes.RESULT_OK, result.getCommandResultCode());
		assertEquals(ArchiveResultCodes.RESULT_OK, result.getArchiveResultCode());
		// интервал ответа - от первого до последнего значения
		assertEquals(1200, result.getStartArchiveDate());
		assertEquals(1300, result.getEndArchiveDate());
		// A data miss leaves the command successful and reports DATA_MISS as the archive code.
		result = archive(new EDataMissException("нет"));
		assertEquals(CommandResultCodes.RESULT_OK, result.getCommandResultCode());
		assertEquals(ArchiveResultCodes.DATA_MISS, result.getArchiveResultCode());
		// An illegal interval counts as DATA_NOT_READY.
		result = archive(new EIllegalIntervalException());
		assertEquals(ArchiveResultCodes.DATA_NOT_READY, result.getArchiveResultCode());
		assertEquals(CommandResultCodes.METER_CONNECT_ERROR, archive(new EMeterConnectException()).getCommandResultCode());
		assertEquals(CommandResultCodes.OPERATION_ERROR,
				archive(new EWrongParameterNumberException(3)).getCommandResultCode());
	}

	@Test
	public void writeAndSyncCodes() {
		CommandResult result = new CommandResult();
		// Parameter 2 is writeable and succeeds; parameter 1 is not, and 7 is not defined, so both
		// of those give OPERATION_ERROR.
		driver.writeLongParameter(new UtilsTest.TcpMeter(), 2, 5, result);
		assertEquals(CommandResultCodes.RESULT_OK, result.getCommandResultCode());
		result = new CommandResult();
		driver.writeDoubleParameter(new UtilsTest.TcpMeter(), 1, 5, result);
		assertEquals(CommandResultCodes.OPERATION_ERROR, result.getCommandResultCode());
		result = new CommandResult();
		driver.writeDiscreteParameter(new UtilsTest.TcpMeter(), 7, true, result);
		assertEquals(CommandResultCodes.OPERATION_ERROR, result.getCommandResultCode());
		// The error set here makes syncTime's driver call throw, giving CHANNEL_CONNECT_ERROR.
		driver.error = new EChannelConnectException();
		result = new CommandResult();
		driver.syncTime(new UtilsTest.TcpMeter(), 1, result);
		assertEquals(CommandResultCodes.CHANNEL_CONNECT_ERROR, result.getCommandResultCode());
	}
}
