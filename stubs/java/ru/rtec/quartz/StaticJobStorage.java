/*
 * Заменитель (stand-in): хранилище экземпляров заданий quartz: фабрика заданий отдает
 * quartz тот самый экземпляр, который был добавлен для задания.
 */
package ru.rtec.quartz;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.SchedulerException;
import org.quartz.spi.JobFactory;
import org.quartz.spi.TriggerFiredBundle;

public class StaticJobStorage implements JobFactory {
	private static final StaticJobStorage instance = new StaticJobStorage();

	private final Map<String, Job> jobs = new ConcurrentHashMap<String, Job>();

	public static StaticJobStorage getInstance() {
		return instance;
	}

	public void addJob(JobDetail jobDetail, Job job) {
		jobs.put(jobDetail.getFullName(), job);
	}

	public Job newJob(TriggerFiredBundle bundle) throws SchedulerException {
		Job job = jobs.get(bundle.getJobDetail().getFullName());
		if (job == null) {
			throw new SchedulerException("Не найден экземпляр задания " + bundle.getJobDetail().getFullName());
		}
		return job;
	}
}
