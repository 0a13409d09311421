/*
 * Runs a rollback job by first forcing the job's insert action to INSERT_IGNORE and then building
 * a two-stage pipeline. Reader runners pull from the inherited taskTunnel into one shared
 * WriteTunnel, and writer runners drain that WriteTunnel through the job's data writer. Every
 * runner is submitted to the inherited executor, and its future is kept in childRunners. The timer
 * task reports on and retunes the rate limit of that same WriteTunnel, so it relies on
 * processJobInternal having created the tunnel first, since the field starts as null.
 */
package com.veldevel.tools.migrator.job;

import com.veldevel.tools.migrator.common.enums.MigrationInsertAction;
import com.veldevel.tools.migrator.core.runner.ReadDataFromTaskRunner;
import com.veldevel.tools.migrator.core.runner.WriteDataFromRecordRunner;
import com.veldevel.tools.migrator.core.tunnel.ConvertTunnel;
import com.veldevel.tools.migrator.core.tunnel.WriteTunnel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 回滚任务
 * 以INSERT_IGNORE的方式回写记录
 */
public class RollbackJob extends AbstractJob {
    private static final Logger log = LoggerFactory.getLogger(RollbackJob.class);
    private WriteTunnel writeTunnel = null;
    private ConvertTunnel convertTunnel = null;

    @Override
    void processJobInternal() {
        log.info("Rollback job set MigrationInsertAction INSERT_IGNORE");
        // The insert action is set before any tunnel or runner is created from jobMeta, so
        // everything built below sees INSERT_IGNORE.
        jobMeta.getJobParameter().setMigrationInsertAction(MigrationInsertAction.INSERT_IGNORE);
        writeTunnel = new WriteTunnel(jobMeta);
        //创建Reader作业
        for (int i = 0; i < jobMeta.getReaderTaskCount(); i++) {
            ReadDataFromTaskRunner readDataFromTaskRunner = new ReadDataFromTaskRunner();
            readDataFromTaskRunner.setReadTunnel(taskTunnel);
            readDataFromTaskRunner.setWriteTunnel(writeTunnel);
            readDataFromTaskRunner.setName("Job-" + jobMeta.getJobId() + "-RollbackReader-" + i);
            childRunners.add(getExecutorService().submit(readDataFromTaskRunner));
        }
        //创建Writer作业
        for (int i = 0; i < jobMeta.getWriterTaskCount(); i++) {
            WriteDataFromRecordRunner writeDataFromRecordRunner = new WriteDataFromRecordRunner(jobMeta.getDataWriter());
            writeDataFromRecordRunner.setReadTunnel(writeTunnel);
            writeDataFromRecordRunner.setName("Job-" + jobMeta.getJobId() + "-RollbackWriter-" + i);
            childRunners.add(getExecutorService().submit(writeDataFromRecordRunner));
        }
    }

    @Override
    void doTimerTask() {
        writeTunnel.report();
        writeTunnel.updateRateLimit();
    }
}
