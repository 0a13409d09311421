/*
 * Task queue that marks each taken task as running and keeps it in a locked list. report polls
 * those tasks, stores their state through the job and drops the finished ones. The tunnel counts
 * as finished only once producers are gone, the buffer is empty and no task is still running.
 */
package com.veldevel.tools.migrator.core.tunnel;

import com.veldevel.tools.migrator.common.enums.TaskStatus;
import com.veldevel.tools.migrator.core.meta.JobMeta;
import com.veldevel.tools.migrator.core.meta.TaskMeta;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 任务的隧道，能够维护任务的执行状态
 *
 */
public class TaskTunnel extends BufferTunnel<TaskMeta> {

    private static final Logger log = LoggerFactory.getLogger(TaskTunnel.class);

    public TaskTunnel(JobMeta jobMeta) {
        super(jobMeta);
    }

    private final List<TaskMeta> runningTasks = new LinkedList<TaskMeta>();

    @Override
    public TaskMeta takeInternal() throws InterruptedException {
        TaskMeta taskMeta = super.takeInternal();
        // Null means producers are gone and nothing was queued, so nothing is tracked.
        if (taskMeta != null) {
            taskMeta.setTaskStatus(TaskStatus.RUNNING);
            log.info(String.format("task is ready to run, taskMeta = %s", taskMeta.toString()));
            synchronized (runningTasks) {
                runningTasks.add(taskMeta);
            }
        }
        return taskMeta;
    }

    @Override
    public void report() {
        synchronized (runningTasks) {
            Iterator<TaskMeta> taskIter = runningTasks.iterator();
            while (taskIter.hasNext()) {
                TaskMeta taskMeta = taskIter.next();
                // Errors are caught per task, so one failure does not stop the rest. The failing
                // task stays listed and is checked again on the next report.
                try {
                    taskMeta.checkFinished();
                    jobMeta.storeTaskMeta(taskMeta);
                    if (taskMeta.getTaskStatus().isTaskFinished()) {
                        taskIter.remove();
                    }
                } catch (Exception e) {
                    log.warn("fail to update task", e);
                }
            }
        }
    }

    @Override
    public boolean isFinished() {
        // The list is read under the lock the takers hold when they add to it.
        synchronized (runningTasks) {
            return super.isFinished() && runningTasks.isEmpty();
        }
    }

}
