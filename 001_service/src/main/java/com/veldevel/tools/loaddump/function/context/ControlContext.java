package com.veldevel.tools.loaddump.function.context;

/**
 * Controls the running load of one table: once stopped, its threads read and insert no more rows.
 */
public class ControlContext {

    /**
     * Volatile, so a stop from any thread reaches the reader and workers without a lock.
     */
    private volatile boolean stopped;

    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }
}
