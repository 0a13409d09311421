/*
 * Deletes data partition by partition, overriding run so that neither the task generator nor any
 * tunnel is used. It asks the partition service which partitions the migrate rule affects. It then
 * keeps at most getWriterTaskCount DeleteDataRunner futures running, each given one partition
 * name, and tops them up as they finish. Polling every ten seconds, it stops when the queue is
 * drained and no runner is left, when the stop flag is set, or when the sleep is interrupted. It
 * then cancels any leftover runners and closes the JobMeta.
 */
package com.veldevel.tools.migrator.job;

import com.veldevel.tools.migrator.core.runner.DeleteDataRunner;
import com.veldevel.tools.migrator.datasource.DataSourceAdapter;
import com.veldevel.tools.migrator.partition.PartitionServiceFactory;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DirectDeleteJob extends AbstractJob {

    private static final Logger log = LoggerFactory.getLogger(DirectDeleteJob.class);

    @Override
    public void run() throws Exception {
        DataSourceAdapter sourceAdapter = jobMeta.getSourceAdapter();
        Queue<String> partitionQueue = new LinkedList<>();
        try {
            partitionQueue.addAll(PartitionServiceFactory.get(sourceAdapter.getDataBaseType()).getAffectedPartitions(jobMeta.getSourceAdapter(),
                    jobMeta.getSourceTableMeta(), jobMeta.getJobParameter().getMigrateRule()));
        } catch (Exception e) {
            log.warn("Failed to get partition names, the job will not process data by partition.", e);
            // If the lookup fails, one entry with an empty partition name is queued so that a
            // single runner still starts.
            partitionQueue.add("");
        }
        log.info("Start to delete data, partitions: {}", partitionQueue);
        while (!jobMeta.isToStop()) {
            // Fills only free slots; for example, a writer count of 4 and 10 partitions submits 4
            // runners and leaves 6 partitions queued.
            while (!partitionQueue.isEmpty() && childRunners.size() < jobMeta.getJobParameter().getWriterTaskCount()) {
                DeleteDataRunner deleteDataRunner = new DeleteDataRunner();

                deleteDataRunner.setJobMeta(jobMeta);
                deleteDataRunner.setPartName(partitionQueue.poll());

                childRunners.add(jobMeta.getExecutorService().submit(deleteDataRunner));
            }
            // Dropping finished futures frees slots, so the next round can submit runners for the
            // remaining partitions.
            childRunners.removeIf(Future::isDone);
            // Exits only when there is nothing queued and nothing running.
            if (childRunners.isEmpty() && partitionQueue.isEmpty()) {
                log.info("All partitions have been cleaned up, and the task is about to exit.");
                break;
            }
            try {
                Thread.sleep(10 * 1000);
            } catch (InterruptedException e) {
                // An interrupt ends the loop, and the code after it cancels the runners still
                // working.
                break;
            }
            jobMeta.reportStatistic();
        }
        for (Future future : childRunners) {
            if (!future.isDone()) {
                future.cancel(true);
            }
        }
        jobMeta.close();
    }

    /**
     * Left empty because the overridden run never calls processJob, so neither hook is reached.
     */
    @Override
    void processJobInternal() {

    }

    @Override
    void doTimerTask() {

    }
}
