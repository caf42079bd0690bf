/*
 * Stands in for a meter processor without contacting any device: each request is logged and
 * answered with OK result codes. Read requests feed synthetic readings to the callback, each with
 * value 0 and the current time, numbered by a counter that both read methods share. Writes, time
 * sync and test only log. The read methods sleep between readings, so they block the caller longer
 * as the parameter list grows.
 */
package ru.g4.energy.wrapper;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.logging.Logger;

import ru.g4.energy.config.MeterTypesList;

public class TestEnergyProcessorWrapper implements IProcessor
{
    private Logger log = Logger.getLogger("EN.EnergyProcessorWrapper");

    /**
     * Formats the long millisecond arguments directly, since SimpleDateFormat accepts a Number as
     * a date.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

    /**
     * Passed as the first callback argument and never reset, so the numbers keep rising across
     * requests and across both read methods.
     */
    private int counter = 0;

    @Override
    public void requestArchive(IMeter meter, List<Integer> params, long startDate,
            long endDate, IRequestCallback callback, IArchiveResult result)
    {
        try
        {
            log.info("requestArchive meter="+meter.getSerialNumber()+" params = "+params+" startDate = "+format.format(startDate)+" endDate = "+format.format(endDate));

            for(Integer param : params)
            {
                // Four readings per parameter (i runs from 1 to 4), 250 ms apart; two params give
                // eight callbacks and take about two seconds.
                for (int i = 1; i < 5; i++)
                {
                    // The timestamp is the current time, not a time within startDate..endDate.
                    callback.onLongParam(counter++, System.currentTimeMillis(), 0, param,
                            false);

                    Thread.sleep(250);
                }
            }

            // Reached only if no interrupt occurred; on interrupt the result is left unset.
            result.setArchiveCode(ArchiveResultCodes.RESULT_OK.getIntValue());
            result.setEndArchiveDate(endDate);
            result.setStartArchiveDate(startDate);

            result.setResultCode(CommandResultCodes.RESULT_OK.getIntValue());
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
            // Restores the interrupt flag, which is cleared when InterruptedException is thrown,
            // so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void requestParams(IMeter meter, List<Integer> params, IRequestCallback callback, ICommandResult result)
    {
        try
        {
            log.info("requestParams meter="+meter.getSerialNumber()+" params = "+params);

            for(Integer param : params)
            {
                // An empty list skips the loop and returns OK at once.
                Thread.sleep(250);

                callback.onLongParam(counter++, System.currentTimeMillis(), 0, param, false);
            }

            result.setResultCode(CommandResultCodes.RESULT_OK.getIntValue());
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void syncTime(IMeter meter, long time, ICommandResult result)
    {
        log.info("syncTime meter="+meter.getSerialNumber()+" time = "+format.format(time));

        result.setResultCode(CommandResultCodes.RESULT_OK.getIntValue());
    }

    @Override
    public void writeDiscreteParameter(IMeter meter, int parNumber, boolean value, ICommandResult result)
    {
        log.info("writeDiscreteParameter meter="+meter.getSerialNumber()+" parNumber = "+parNumber+"  value = "+value);

        result.setResultCode(CommandResultCodes.RESULT_OK.getIntValue());
    }

    @Override
    public void writeLongParameter(IMeter meter, int parNumber, long value, ICommandResult result)
    {
        log.info("writeLongParameter meter="+meter.getSerialNumber()+" parNumber = "+parNumber+"  value = "+value);

        result.setResultCode(CommandResultCodes.RESULT_OK.getIntValue());
    }

    @Override
    public void test()
    {
        log.info("test");
    }

    @Override
    public void writeDoubleParameter(IMeter meter, int parNumber, double value, ICommandResult result){

    }

    @Override

    public void getAvailableMeterTypes(MeterTypesList meterTypesList) {
        // Registers a single meter type, with id 0.
        meterTypesList.addMeterType(0, "Все типы счетчиков", "1.0.0.0");

    }

}
