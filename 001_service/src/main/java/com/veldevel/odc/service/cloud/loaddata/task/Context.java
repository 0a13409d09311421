package com.veldevel.odc.service.cloud.loaddata.task;

import com.veldevel.odc.service.cloud.loaddata.model.CloudTaskModel.TaskStatus;
import com.veldevel.tools.loaddump.common.model.ObjectStatus;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;

import lombok.AllArgsConstructor;

/**
 * What {@link RecordLoadTask#submit} returns for a submitted load: the load running on the
 * executor, its state, and the status of each table it loads, read while it runs.
 */
@AllArgsConstructor
public class Context {

    private final Future<?> future;
    /**
     * Kept as a supplier, so each read shows the statuses as they stand now rather than as they
     * were at submit.
     */
    private final Supplier<List<ObjectStatus>> results;

    public List<ObjectStatus> getResults() {
        return results.get();
    }

    /**
     * RUNNING until the load ends; then FAILED when it broke off or a table failed, else DONE.
     */
    public TaskStatus getStatus() {
        if (!future.isDone()) {
            return TaskStatus.RUNNING;
        }
        try {
            // On a done future this returns at once. It is called only to learn whether the load
            // threw or was cancelled.
            future.get();
        } catch (ExecutionException | CancellationException | InterruptedException e) {
            return TaskStatus.FAILED;
        }
        // A load that ended normally still counts as FAILED when any one table failed.
        return getResults().stream().anyMatch(status -> status.getStatus() == ObjectStatus.Status.FAILURE)
                ? TaskStatus.FAILED
                : TaskStatus.DONE;
    }

    /**
     * Waits for the load to end and returns the status of each table.
     */
    public List<ObjectStatus> get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        // Throws TimeoutException if the load is still running after the timeout, and
        // ExecutionException if it threw.
        future.get(timeout, unit);
        return getResults();
    }
}
