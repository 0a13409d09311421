/*
 * Delete-stage row tunnel that throttles only the take side, by row count and data size, both
 * taken from the job's source limiter config.
 */
package com.veldevel.tools.migrator.core.tunnel;

import com.veldevel.tools.migrator.core.meta.JobMeta;
import com.veldevel.tools.migrator.core.tunnel.limiter.DataSizeRateLimiter;
import com.veldevel.tools.migrator.core.tunnel.limiter.RowRateLimiter;

public class DeleteTunnel extends TransRowsTunnel {

    public DeleteTunnel(JobMeta jobMeta) {
        super(jobMeta);
        this.setTakeRowRateLimiter(new RowRateLimiter(jobMeta, jobMeta.getSourceLimiterConfig().getRowLimit(),
            String.format("WriteRowLimiter(%s)", jobMeta.getSourceTableMeta().getName())));
        this.setTakeSizeRateLimiter(
                new DataSizeRateLimiter(jobMeta, jobMeta.getSourceLimiterConfig().getDataSizeLimit(), "WriteDataSizeLimiter"));
    }

    /**
     * Reloads both take limits from the source config. It relies on the constructor's limiters,
     * since the put side has none.
     */
    public void updateRateLimit() {
        this.getTakeRowRateLimiter().updateRate(jobMeta.getSourceLimiterConfig().getRowLimit());
        this.getTakeSizeRateLimiter().updateRate(jobMeta.getSourceLimiterConfig().getDataSizeLimit());
    }
}
