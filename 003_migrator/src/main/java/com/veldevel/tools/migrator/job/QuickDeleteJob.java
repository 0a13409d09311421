/*
 * Deletes data without a check stage. Reader runners pass records from the TaskTunnel straight
 * into a DeleteTunnel, and getWriterTaskCount deleter runners remove them. Each timer round
 * reports on the DeleteTunnel and updates its rate limit.
 */
package com.veldevel.tools.migrator.job;

import com.veldevel.tools.migrator.core.runner.DeleteDataFromRecordRunner;
import com.veldevel.tools.migrator.core.runner.ReadDataFromTaskRunner;
import com.veldevel.tools.migrator.core.tunnel.DeleteTunnel;

public class QuickDeleteJob extends AbstractJob {

    private DeleteTunnel deleteTunnel = null;

    @Override
    void processJobInternal() {
        // Created before the readers are submitted, because they write into it and doTimerTask
        // reads it.
        deleteTunnel = new DeleteTunnel(jobMeta);

        // Read by shard.
        for (int i = 0; i < jobMeta.getReaderTaskCount(); ++i) {
            ReadDataFromTaskRunner readDataFromTaskRunner = new ReadDataFromTaskRunner();
            readDataFromTaskRunner.setReadTunnel(taskTunnel);
            readDataFromTaskRunner.setWriteTunnel(deleteTunnel);
            readDataFromTaskRunner.setName("Job-" + jobMeta.getJobId() + "-QuickDeleteReader-" + i);
            childRunners.add(getExecutorService().submit(readDataFromTaskRunner));
        }

        // Delete data and record status.
        for (int i = 0; i < jobMeta.getWriterTaskCount(); ++i) {
            DeleteDataFromRecordRunner deleteDataFromRecordRunner = new DeleteDataFromRecordRunner();
            // Deleters read straight from what the readers produce; unlike DeleteJob, no checker
            // runs in between.
            deleteDataFromRecordRunner.setReadTunnel(deleteTunnel);
            deleteDataFromRecordRunner.setName("Job-" + jobMeta.getJobId() + "-QuickDeleteDeleter-" + i);
            childRunners.add(getExecutorService().submit(deleteDataFromRecordRunner));
        }
    }

    @Override
    void doTimerTask() {
        // Reports progress first, then updates the rate limit, in every polling round.
        deleteTunnel.report();
        deleteTunnel.updateRateLimit();
    }
}
