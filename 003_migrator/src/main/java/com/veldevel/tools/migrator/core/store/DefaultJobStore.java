/*
 * Implements the job store without any storage. Every store method discards its argument, and
 * every read returns null, an empty list or zero, whatever id is passed.
 */
package com.veldevel.tools.migrator.core.store;

import com.veldevel.tools.migrator.common.dto.JobStatistic;
import com.veldevel.tools.migrator.common.dto.TaskGenerator;
import com.veldevel.tools.migrator.core.meta.TaskMeta;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * IJobStore的默认实现，不存储任何信息;
 *
 */
public class DefaultJobStore implements IJobStore {

	@Override
	public TaskGenerator getTaskGenerator(String jobId) throws SQLException {
		// Callers always get null here, meaning no saved generator state for any job.
		return null;
	}

	@Override
	public void storeTaskGenerator(TaskGenerator taskGenerator) throws SQLException {

	}

	@Override
	public void storeJobStatistic(JobStatistic jobStatistic) throws SQLException {

	}

	@Override
	public JobStatistic getJobStatistic(String jobId) throws SQLException {
		return null;
	}

	@Override
	public List<TaskMeta> loadUnfinishedTask(String generatorId) throws SQLException {
		// An empty list rather than null, so callers can iterate it directly.
		return Collections.emptyList();
	}

	@Override
	public void storeTaskMeta(TaskMeta taskMeta) throws SQLException {

	}

	@Override
	public long getAbnormalTaskCount(String jobId) throws SQLException {
		// Reports zero abnormal tasks for every job.
		return 0;
	}
}
