package com.veldevel.tools.migrator.core.store;

import com.veldevel.tools.migrator.common.dto.JobStatistic;
import com.veldevel.tools.migrator.common.dto.TaskGenerator;
import com.veldevel.tools.migrator.core.meta.TaskMeta;

import java.sql.SQLException;
import java.util.List;

/**
 * Persists generator, statistic and task state by job id, so a job can resume. Every method may
 * throw SQLException.
 */
public interface IJobStore {

	/**
	 * 得到任务生成信息
	 * @param jobId
	 */
	TaskGenerator getTaskGenerator(String jobId) throws SQLException;
	/**
	 * 存储任务生成信息
	 * @param taskGenerator
	 */
	void storeTaskGenerator(TaskGenerator taskGenerator) throws SQLException;
	/**
	 * 存储任务统计信息
	 * @param jobStatistic
	 */
	void storeJobStatistic(JobStatistic jobStatistic) throws SQLException;
	/**
	 * 得到任务统计信息
	 * @param jobId
	 */
	JobStatistic getJobStatistic(String jobId) throws SQLException;
	
	/**
	 * 得到所有未完成的Task;
	 * @param generatorId
	 */
	List<TaskMeta> loadUnfinishedTask(String generatorId) throws SQLException;

	/**
	 * 存储Task信息;
	 * @param taskMeta
	 */
	void storeTaskMeta(TaskMeta taskMeta) throws SQLException;

	/**
	 * 得到JobId对应的出现异常的Task数量;
	 * @param jobId
	 */
	long getAbnormalTaskCount(String jobId) throws SQLException;

}
