package com.veldevel.odc.service.cloud.loaddata.task;

import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * Task to execute csv record loading
 */
public interface RecordLoadTask {

    Long getId();

    /**
     * Runs the load on the given executor and returns its Context.
     */
    Context submit(ThreadPoolTaskExecutor taskExecutor);

}
