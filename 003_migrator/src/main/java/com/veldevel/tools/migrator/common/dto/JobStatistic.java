/*
 * Tracks running counters for one migration job and turns them into per-second rates. Workers add
 * to the AtomicLong counters, so concurrent increments are not lost. refresh compares the current
 * totals with the snapshot taken on its previous call to get the rates. The rate and snapshot
 * fields are plain fields written by refresh without locking.
 */
package com.veldevel.tools.migrator.common.dto;

import java.util.concurrent.atomic.AtomicLong;

import lombok.Data;

@Data
public class JobStatistic {

    private String jobId;
    private Long totalRowCount = 0L;

    private AtomicLong dataSize = new AtomicLong();
    private AtomicLong rowCount = new AtomicLong();
    private AtomicLong readRowCount = new AtomicLong();
    private AtomicLong unmatchedRowCount = new AtomicLong();
    private AtomicLong dirtyRowCount = new AtomicLong(0);
    private AtomicLong ignoredDirtyRowCount = new AtomicLong(0);

    private Long dataSizePerSeconds = 0L;
    private Long rowCountPerSeconds = 0L;
    private Long readRowCountPerSeconds = 0L;
    private long elapsedTime = 0L;

    private long lastDataSize = 0L;
    private long lastRowCount = 0L;
    private long lastReadRowCount = 0L;
    private long lastReportTimeMillis = 0L;


    /**
     * Each of these setters installs a new AtomicLong rather than updating the existing one, and
     * treats null as zero.
     */
    public void setDataSize(Long val) {
        if (val == null) {
            this.dataSize = new AtomicLong(0L);
        } else {
            this.dataSize = new AtomicLong(val);
        }
    }

    public void setReadRowCount(Long val) {
        if (val == null) {
            this.readRowCount = new AtomicLong(0L);
        } else {
            this.readRowCount = new AtomicLong(val);
        }
    }

    public void setRowCount(Long val) {
        if (val == null) {
            this.rowCount = new AtomicLong(0L);
        } else {
            this.rowCount = new AtomicLong(val);
        }
    }

    public void addDataSize(long val) {
        this.dataSize.addAndGet(val);
    }

    public void addRowCount(long val) {
        this.rowCount.addAndGet(val);
    }

    public void addReadRowCount(long val) {
        this.readRowCount.addAndGet(val);
    }

    public void addDirtyRowCount(long val) {
        this.dirtyRowCount.addAndGet(val);
    }

    public void addIgnoredDirtyRowCount(long val) {
        this.ignoredDirtyRowCount.addAndGet(val);
    }

    public void addUnMatchedRowCount(long val) {
        this.unmatchedRowCount.addAndGet(val);
    }


    public void refresh() {
        long now = System.currentTimeMillis();
        // Whole seconds since the last refresh, rounded down; anything under one second becomes 1
        // to avoid dividing by zero. For example, 2500 ms gives 2, so 3000 new rows give 1500 per
        // second. On the first call lastReportTimeMillis is 0, so the interval spans epoch seconds
        // and the rates come out near zero.
        long interval = (now - lastReportTimeMillis) / 1000;
        interval = interval > 0 ? interval : 1;
        this.dataSizePerSeconds = (this.dataSize.get() - lastDataSize) / interval;
        this.rowCountPerSeconds = (this.rowCount.get() - lastRowCount) / interval;
        this.readRowCountPerSeconds = (this.readRowCount.get() - lastReadRowCount) / interval;
        // The snapshot is taken after the rates, so the next call measures from this point.
        this.lastDataSize = this.dataSize.get();
        this.lastRowCount = this.rowCount.get();
        this.lastReadRowCount = this.readRowCount.get();
        this.lastReportTimeMillis = now;
    }
}
