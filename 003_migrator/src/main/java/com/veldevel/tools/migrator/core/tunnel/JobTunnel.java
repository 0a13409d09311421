/*
 * Single-slot tunnel preloaded with its own job, so the first take returns it at once.
 */
package com.veldevel.tools.migrator.core.tunnel;

import com.veldevel.tools.migrator.core.meta.JobMeta;

/**
 * 任务的隧道，只有一个元素
 *
 */
public class JobTunnel extends BufferTunnel<JobMeta> {
    public JobTunnel(JobMeta jobMeta) throws InterruptedException {
        super(jobMeta, 1);
        super.putInternal(jobMeta);
    }
}
