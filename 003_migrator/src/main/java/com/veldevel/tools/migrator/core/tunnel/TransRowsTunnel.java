/*
 * Row-batch queue whose puts and takes can each be throttled by optional row-count and data-size
 * limiters. Subclasses install the limiters they need through the setters, and a null limiter
 * means no throttling on that side.
 */
package com.veldevel.tools.migrator.core.tunnel;

import com.veldevel.tools.migrator.common.util.TimeClicker;
import com.veldevel.tools.migrator.core.data.TransRows;
import com.veldevel.tools.migrator.core.meta.JobMeta;
import com.veldevel.tools.migrator.core.tunnel.limiter.AbstractRateLimiter;

/**
 * 带有限速器的隧道 使用这个类，读取的数据源会进行限速处理
 *
 */
public class TransRowsTunnel extends BufferTunnel<TransRows> {

    private AbstractRateLimiter putRowRateLimiter = null;
    private AbstractRateLimiter putSizeRateLimiter = null;
    private AbstractRateLimiter takeRowRateLimiter = null;
    private AbstractRateLimiter takeSizeRateLimiter = null;

    public TransRowsTunnel(JobMeta jobMeta) {
        super(jobMeta);
    }

    @Override
    public void putInternal(TransRows rows) throws InterruptedException {
        TimeClicker clicker = new TimeClicker();
        // The batch is queued before the limiters wait, so throttling delays this producer's next
        // put rather than this batch.
        super.putInternal(rows);
        if (putRowRateLimiter != null) {
            clicker.click();
            putRowRateLimiter.acquire(rows.getReadRowCount());
        }
        if (putSizeRateLimiter != null) {
            clicker.click();
            // The size is cast to int and then divided, giving whole kilobytes rounded down; for
            // example, 2500 bytes gives 2. A result at or below zero, such as 0 from 300 bytes, is
            // charged as 1, so each batch takes at least one permit.
            int dataSizeKb = (int) rows.getDataSize() / (1024);
            if (dataSizeKb <= 0) {
                dataSizeKb = 1;
            }
            putSizeRateLimiter.acquire(dataSizeKb);
        }
    }

    @Override
    public TransRows takeInternal() throws InterruptedException {
        TimeClicker clicker = new TimeClicker();
        TransRows rows = super.takeInternal();
        // A null batch, returned once producers are gone and the buffer is drained, passes through
        // without acquiring permits.
        if (rows != null) {
            if (takeRowRateLimiter != null) {
                clicker.click();
                takeRowRateLimiter.acquire(rows.getReadRowCount());
            }
            if (takeSizeRateLimiter != null) {
                clicker.click();
                // Same kilobyte rounding and minimum of 1 as on the put side.
                int dataSizeKb = (int) rows.getDataSize() / (1024);
                if (dataSizeKb <= 0) {
                    dataSizeKb = 1;
                }
                takeSizeRateLimiter.acquire(dataSizeKb);
            }
        }
        return rows;
    }

    public void setPutRowRateLimiter(AbstractRateLimiter putRowRateLimiter) {
        this.putRowRateLimiter = putRowRateLimiter;
    }

    public void setPutSizeRateLimiter(AbstractRateLimiter putSizeRateLimiter) {
        this.putSizeRateLimiter = putSizeRateLimiter;
    }

    public void setTakeRowRateLimiter(AbstractRateLimiter takeRowRateLimiter) {
        this.takeRowRateLimiter = takeRowRateLimiter;
    }

    public void setTakeSizeRateLimiter(AbstractRateLimiter takeSizeRateLimiter) {
        this.takeSizeRateLimiter = takeSizeRateLimiter;
    }

    public AbstractRateLimiter getPutRowRateLimiter() {
        return putRowRateLimiter;
    }

    public AbstractRateLimiter getPutSizeRateLimiter() {
        return putSizeRateLimiter;
    }

    public AbstractRateLimiter getTakeRowRateLimiter() {
        return takeRowRateLimiter;
    }

    public AbstractRateLimiter getTakeSizeRateLimiter() {
        return takeSizeRateLimiter;
    }

    /**
     * Hook for subclasses to reload limits from the job config. This class has no limiters of its
     * own to update.
     */
    public void updateRateLimit() {

    }
}
