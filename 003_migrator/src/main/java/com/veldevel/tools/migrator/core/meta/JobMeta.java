/*
 * Carries the state one migration job shares among its tasks: parameters, data source adapters,
 * table metadata, statistics, the task generator, the writer and the worker pool. reportStatistic
 * logs the statistics, then persists them and the generator's processed counters through the job
 * store. close runs that report, closes the writer and shuts the pool down. Repeated calls to
 * monitorTaskThreadPool track how long the pool has had no active threads and set a job error once
 * that passes 120 seconds. Unfinished tasks are reloaded from the store by generator id and bound
 * back to this instance.
 */
package com.veldevel.tools.migrator.core.meta;

import com.veldevel.tools.migrator.common.dto.JobParameter;
import com.veldevel.tools.migrator.common.dto.JobStatistic;
import com.veldevel.tools.migrator.common.dto.TaskGenerator;
import com.veldevel.tools.migrator.common.enums.JobType;
import com.veldevel.tools.migrator.common.meta.TableMeta;
import com.veldevel.tools.migrator.core.store.IJobStore;
import com.veldevel.tools.migrator.core.writer.IDataWriter;
import com.veldevel.tools.migrator.datasource.DataSourceAdapter;
import com.veldevel.tools.migrator.limiter.LimiterConfig;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Job meta
 *
 */
@Data
public class JobMeta {

    private static final Logger log = LoggerFactory.getLogger(JobMeta.class);
    // job meta
    private String jobId = "-1";
    private JobType jobType;
    private JobStatistic jobStatistic;
    private JobParameter jobParameter;
    private boolean toStop = false;
    /**
     * Written both by monitorTaskThreadPool, through the generated setter, and by setError.
     */
    private Exception jobError = null;
    private TaskGenerator generator;
    private DataSourceAdapter sourceAdapter = null;
    private DataSourceAdapter targetAdapter = null;
    private IDataWriter dataWriter;
    private LimiterConfig sourceLimiterConfig;
    private LimiterConfig targetLimiterConfig;
    private TableMeta sourceTableMeta = null;
    private TableMeta targetTableMeta = null;
    private Boolean needPrintSqlTrace = false;
    private IJobStore jobStore;
    private ExecutorService executorService;
    /**
     * Zero means the last pool check found active threads or none was made; otherwise it is the
     * time in milliseconds when the pool was first seen idle.
     */
    private long preNoWorkingThreadTimestamp = 0L;

    /**
     * report job statistic
     */
    public void reportStatistic() {
        jobStatistic.refresh();
        StringBuilder sb = new StringBuilder();
        sb.append("JobId=").append(jobId).append(";");
        sb.append("JobType=").append(jobType).append(";");
        sb.append("Condition=").append(jobParameter.getMigrateRule()).append(";");
        sb.append("Strategy=").append(jobParameter.getShardingStrategy()).append(";");
        sb.append(sourceLimiterConfig).append(";");
        sb.append(jobStatistic);
        log.info(sb.toString());
        // The generator takes the processed byte and row totals before it is stored, so the stored
        // generator carries them. An SQLException from either store call is only logged, while
        // other exceptions reach the caller.
        try {
            jobStore.storeJobStatistic(jobStatistic);
            generator.setProcessedDataSize(jobStatistic.getDataSize().get());
            generator.setProcessedRowCount(jobStatistic.getRowCount().get());
            storeTaskGenerator();
        } catch (SQLException e) {
            log.warn("report generator statistic failed.", e);
        }
    }

    public void monitorTaskThreadPool() {
        // A null executor casts to null and the method does nothing; any other executor must be a
        // ThreadPoolExecutor.
        ThreadPoolExecutor target = (ThreadPoolExecutor) executorService;
        if (null != target) {
            log.info("JobId={},Active:[{}],CorePoolSize:[{}]",
                    jobId,
                    target.getActiveCount(),
                    target.getCorePoolSize());
            // Example: the first idle check stores its time t; an idle check at t+130000 ms finds
            // 130000 > 120000 and sets the job error, and every later idle check sets it again; a
            // check with active threads resets the timestamp to zero.
            if (target.getActiveCount() == 0) {
                if (preNoWorkingThreadTimestamp == 0) {
                    preNoWorkingThreadTimestamp = System.currentTimeMillis();
                    log.warn("Task thread pool is empty,current time is {}",
                            preNoWorkingThreadTimestamp);
                } else if (preNoWorkingThreadTimestamp > 0) {
                    if (System.currentTimeMillis() - preNoWorkingThreadTimestamp > 120 * 1000) {
                        log.warn("Task thread pool is empty for more than 120s, job will be stop.");
                        setJobError(new Exception("Worker thread pool is empty for more than 120s."));
                    }
                }
            } else {
                preNoWorkingThreadTimestamp = 0;
            }
        }
    }

    /**
     * set job error
     */
    public void setError(Exception exception) {
        jobError = exception;
    }


    /**
     * These getters read from jobParameter, which must be set before any of them is called.
     */
    public int getCheckMultigetBatchSize() {
        return jobParameter.getMultiGetBatchSize();
    }

    public int getReaderTaskCount() {
        return jobParameter.getReaderTaskCount();
    }

    public int getWriterTaskCount() {
        return jobParameter.getWriterTaskCount();
    }


    public String getMigrateRule() {
        return getJobParameter().getMigrateRule();
    }

    public int getReaderBatchSize() {
        return jobParameter.getReaderBatchSize();
    }

    public int getWriterBatchSize() {
        return jobParameter.getWriterBatchSize();
    }


    /**
     * A store failure yields zero, so callers see no abnormal tasks rather than an exception.
     */
    public long getAbnormalTaskCount() {
        try {
            return jobStore.getAbnormalTaskCount(jobId);
        } catch (Exception e) {
            log.warn("Get abnormal task count failed and will be ignore it,errorMsg=", e);
            return 0L;
        }
    }

    /**
     * destroy job meta
     */
    public void close() {
        // The report is guarded so that a failed report still lets the writer close and the pool
        // shut down.
        try {
            reportStatistic();
        } catch (Exception e) {
            log.warn("report statistic failed.", e);
        }
        dataWriter.close();
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
            try {
                // With a zero timeout this returns at once, so tasks still running are not waited
                // for.
                executorService.awaitTermination(0, TimeUnit.SECONDS);
                log.info("destroy executor success.");
            } catch (InterruptedException e) {
                log.warn("destroy executor failed.", e);
            }
        }
    }

    /**
     * store task meta into state store
     */
    public void storeTaskMeta(TaskMeta task) throws SQLException {
        jobStore.storeTaskMeta(task);
    }

    public List<TaskMeta> loadUnfinishedTask() throws SQLException {
        try {
            // Loaded tasks are re-bound to this job meta. A failure goes to the caller, since an
            // empty list would leave the unfinished tasks never rerun.
            List<TaskMeta> taskMetas = jobStore.loadUnfinishedTask(generator.getId());
            taskMetas.forEach(task -> task.setJobMeta(this));
            return taskMetas;
        } catch (Exception e) {
            log.warn("Load unfinished task failed.", e);
            throw e;
        }
    }

    /**
     * store task generator into state store
     */
    public synchronized void storeTaskGenerator() throws SQLException {
        // The method is synchronized, so stores of the shared generator on this instance,
        // including the one from reportStatistic, run one at a time.
        jobStore.storeTaskGenerator(generator);
    }

}
