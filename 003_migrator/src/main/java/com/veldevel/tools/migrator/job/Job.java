/*
 * Contract shared by the job types: give a job its JobMeta, run it, and stop it.
 */
package com.veldevel.tools.migrator.job;

import com.veldevel.tools.migrator.core.meta.JobMeta;

public interface Job {
    void run() throws Exception;
    void stop();
    void setJobMeta(JobMeta jobMeta);
    JobMeta getJobMeta();
}
