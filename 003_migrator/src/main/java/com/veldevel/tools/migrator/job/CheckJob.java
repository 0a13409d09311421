/*
 * Checks data in two stages behind the task generator. Reader runners take shard tasks from the
 * TaskTunnel and push records into a CheckTunnel, and checker runners consume them. The reader
 * count comes from getReaderTaskCount and the checker count from getWriterTaskCount.
 */
package com.veldevel.tools.migrator.job;

import com.veldevel.tools.migrator.core.runner.CheckDataFromRecordRunner;
import com.veldevel.tools.migrator.core.runner.ReadDataFromTaskRunner;
import com.veldevel.tools.migrator.core.tunnel.CheckTunnel;

public class CheckJob extends AbstractJob {

    // data check 的所有 shard info 队列
    private CheckTunnel checkTunnel = null;

    @Override
    void processJobInternal() {
        // Created before any runner is submitted, because the readers write to it and doTimerTask
        // reads it in every polling round.
        checkTunnel = new CheckTunnel(jobMeta);

        // Read by shard.
        for (int i = 0; i < jobMeta.getReaderTaskCount(); ++i) {
            ReadDataFromTaskRunner readDataFromTaskRunner = new ReadDataFromTaskRunner();
            readDataFromTaskRunner.setReadTunnel(taskTunnel);
            readDataFromTaskRunner.setWriteTunnel(checkTunnel);
            readDataFromTaskRunner.setName("Job-" + jobMeta.getJobId() + "-CheckReader-" + i);
            childRunners.add(getExecutorService().submit(readDataFromTaskRunner));
        }

        // Compare datas and check point status.
        for (int i = 0; i < jobMeta.getWriterTaskCount(); ++i) {
            CheckDataFromRecordRunner checkDataFromRecordRunner = new CheckDataFromRecordRunner();
            // Checkers get no write tunnel; they are the last stage of this job.
            checkDataFromRecordRunner.setReadTunnel(checkTunnel);
            checkDataFromRecordRunner.setName("Job-" + jobMeta.getJobId() + "-CheckChecker-" + i);
            childRunners.add(getExecutorService().submit(checkDataFromRecordRunner));
        }
    }

    @Override
    void doTimerTask() {
        // Report here for displaying different job status.
        checkTunnel.report();

        checkTunnel.updateRateLimit();
    }
}
