/*
 * Reads one task's rows batch by batch and queues each non-null batch on the write tunnel. It
 * stops early if the thread is interrupted or the job is asked to stop. A task whose reader
 * reached its end while still RUNNING is then marked PRODUCER_FINISHED.
 */
package com.veldevel.tools.migrator.core.runner;

import com.veldevel.tools.migrator.common.enums.TaskStatus;
import com.veldevel.tools.migrator.core.data.TransRows;
import com.veldevel.tools.migrator.core.handler.DataReadIterator;
import com.veldevel.tools.migrator.core.meta.TaskMeta;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadDataFromTaskRunner extends CommonRunner<TaskMeta, TransRows> {
    
    private static final Logger log = LoggerFactory.getLogger(ReadDataFromTaskRunner.class);
    
    @Override
    void run(TaskMeta taskMeta) throws Exception {
        DataReadIterator iter = DataReadIterator.buildDataReadIterator(taskMeta);
        while (!iter.isEnd()) {
            if (Thread.currentThread().isInterrupted()) {
                log.info("job isInterrupted, this thread will exit");
                break;
            }
            if (taskMeta.getJobMeta().isToStop()) {
                log.info("job is to stop");
                break;
            }
            TransRows transRows = iter.getNext();
            if (transRows != null && writeTunnel != null) {
                // The batch is recorded as pending on its task before the put, so it is already
                // registered by the time a downstream stage can take it.
                taskMeta.addPendingTransRows(transRows);
                writeTunnel.put(transRows);
            }
        }
        // After an early break the iterator is not at its end, so the task's status is left
        // unchanged.
        if (iter.isEnd() && taskMeta.getTaskStatus() == TaskStatus.RUNNING) {
            taskMeta.setTaskStatus(TaskStatus.PRODUCER_FINISHED);
            log.info(String.format("all data read, taskMeta = %s", taskMeta.toString()));
        }
    }
    
}
