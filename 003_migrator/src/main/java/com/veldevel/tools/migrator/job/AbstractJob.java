/*
 * Runs the lifecycle shared by the job types. run checks that a JobMeta is set and starts a task
 * generator, which reads from a JobTunnel and writes shard tasks into a TaskTunnel. It then lets
 * the subclass start its own runners through processJobInternal and polls every ten seconds until
 * the TaskTunnel reports finished. Each poll reports progress, monitors the task thread pool,
 * calls the subclass's doTimerTask and rethrows any error recorded in the JobMeta. Every submitted
 * Future is kept in childRunners, so run's finally block and stop can cancel them. Only after a
 * clean finish with no abnormal tasks does processAfterJobFinished run.
 */
package com.veldevel.tools.migrator.job;

import com.veldevel.tools.migrator.common.enums.ErrorCode;
import com.veldevel.tools.migrator.common.exception.DefinedException;
import com.veldevel.tools.migrator.core.meta.BoundPrimaryKey;
import com.veldevel.tools.migrator.core.meta.JobMeta;
import com.veldevel.tools.migrator.core.runner.TaskGeneratorRunner;
import com.veldevel.tools.migrator.core.tunnel.JobTunnel;
import com.veldevel.tools.migrator.core.tunnel.TaskTunnel;
import com.veldevel.tools.migrator.sql.SqlUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractJob implements Job {

    private static final Logger log = LoggerFactory.getLogger(AbstractJob.class);

    // 任务元数据
    protected JobMeta jobMeta = null;
    /**
     * Created in processJob before processJobInternal is called, so subclasses can wire their
     * readers to it.
     */
    protected TaskTunnel taskTunnel = null;
    /**
     * Holds the Future of every runner submitted, the generator included, so all of them can be
     * cancelled together.
     */
    protected List<Future> childRunners = new LinkedList<>();

    /**
     * desc: 执行任务
     *
     */
    @Override
    public void run() throws Exception {
        // setJobMeta must be called before run; this check happens before the try, so nothing is
        // closed on this path.
        if (jobMeta == null) {
            throw new RuntimeException("jobMeta is null");
        }
        try {
            processJob();
        } catch (Exception ex) {
            log.error("Job run failed.", ex);
            throw ex;
        } finally {
            // Runs on both success and failure: interrupts any runner still working, then closes
            // the JobMeta.
            for (Future future : childRunners) {
                if (!future.isDone()) {
                    future.cancel(true);
                }
            }
            jobMeta.close();
        }
    }

    private void processJob() throws Exception {
        log.info("Start to init task generator.");

        // 任务生成器的channel
        JobTunnel jobTunnel = new JobTunnel(jobMeta);
        // 任务执行的channel
        taskTunnel = new TaskTunnel(jobMeta);
        // 初始化任务生成器
        TaskGeneratorRunner taskGeneratorRunner = new TaskGeneratorRunner();
        taskGeneratorRunner.setReadTunnel(jobTunnel);
        taskGeneratorRunner.setWriteTunnel(taskTunnel);
        taskGeneratorRunner.setName("Job-" + jobMeta.getJobId() + "-TaskGenerator");
        // The generator is submitted before processJobInternal so tasks start flowing into the
        // TaskTunnel while the subclass starts its consumers.
        childRunners.add(jobMeta.getExecutorService().submit(taskGeneratorRunner));
        log.info("Task generator is started.");

        processJobInternal();

        while (!taskTunnel.isFinished()) {
            taskTunnel.report();
            jobMeta.reportStatistic();
            // 监控任务线程池
            jobMeta.monitorTaskThreadPool();
            // 定时任务的处理逻辑
            doTimerTask();

            // An error recorded by any runner aborts the loop in the next round instead of waiting
            // for the tunnel to finish.
            if (jobMeta.getJobError() != null) {
                throw jobMeta.getJobError();
            }
            Thread.sleep(10 * 1000);
        }
        // Checked again after the loop, because an error may be recorded during the last interval
        // before the tunnel finished.
        if (jobMeta.getJobError() != null) {
            throw jobMeta.getJobError();
        }
        log.info("Job finish and start to check point.");
        // Any abnormal shard fails the job with TASK_SHARD_EXECUTION_FAILED, so post-processing
        // runs only when every shard succeeded.
        if (jobMeta.getAbnormalTaskCount() > 0) {
            log.warn("Job has {} abnormal tasks.", jobMeta.getAbnormalTaskCount());
            throw new DefinedException(ErrorCode.TASK_SHARD_EXECUTION_FAILED);
        }
        // Do post operation.
        processAfterJobFinished();
    }

    @Override
    public void stop() {
        // Sets the stop flag first, then cancels every future; cancel on a future that has already
        // completed has no effect.
        jobMeta.setToStop(true);
        childRunners.forEach(future -> future.cancel(true));
        jobMeta.close();
    }

    /**
     * desc: job 执行结束
     *
     */
    public void processAfterJobFinished() {
        // A partition with neither a min nor a max key recorded was never read, so both get an
        // empty BoundPrimaryKey and it is logged as empty.
        jobMeta.getJobParameter().getMigratePartitions().forEach(partName -> {
            if (!jobMeta.getGenerator().getPartName2MinKey().containsKey(partName) && !jobMeta.getGenerator().getPartName2MaxKey().containsKey(partName)) {
                jobMeta.getGenerator().getPartName2MinKey().put(partName, new BoundPrimaryKey());
                jobMeta.getGenerator().getPartName2MaxKey().put(partName, new BoundPrimaryKey());
                log.info("Empty partition found,partName={}", partName);
            }
        });

        // The drop needs all three conditions: the delete flag is on, the name is non-empty, and
        // the name starts with "bak_odc".
        if (jobMeta.getJobParameter().isDeleteTempTableAfterDelete() && StringUtils.isNotEmpty(jobMeta.getJobParameter().getTempTableName())
                && jobMeta.getJobParameter().getTempTableName().startsWith("bak_odc")) {
            try (Connection conn = jobMeta.getSourceAdapter().getConnection(); PreparedStatement ps = conn.prepareStatement("DROP TABLE" +
                    SqlUtils.quoteIdentifier(jobMeta.getJobParameter().getTempTableName(), jobMeta.getSourceAdapter().getDataBaseType()))) {
                ps.execute();
                log.info("Delete temporary table success,tempTableName={}", jobMeta.getJobParameter().getTempTableName());
            } catch (Exception e) {
                // A failed drop is only logged as a warning and does not fail the job.
                log.warn("Delete temporary table failed,tempTableName={},errorMsg={}", jobMeta.getJobParameter().getTempTableName(), e.getMessage());
            }
        }
    }

    public JobMeta getJobMeta() {
        return jobMeta;
    }

    public void setJobMeta(JobMeta jobMeta) {
        this.jobMeta = jobMeta;
    }

    /**
     * Shares the executor held by the JobMeta, the same pool the task generator runs on.
     */
    public ExecutorService getExecutorService() {
        return jobMeta.getExecutorService();
    }

    /**
     * desc: 启动不同 Job 之间不同的子任务
     *
     */
    abstract void processJobInternal();

    /**
     * desc: 每一轮 job 中的定时任务逻辑
     */
    abstract void doTimerTask();
}
