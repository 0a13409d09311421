/*
 * Write-stage row tunnel that throttles puts by the source's row and data-size limits and takes by
 * the target's data-size limit. updateRateLimit reapplies the current config to those limiters.
 */
package com.veldevel.tools.migrator.core.tunnel;

import com.veldevel.tools.migrator.core.meta.JobMeta;
import com.veldevel.tools.migrator.core.tunnel.limiter.DataSizeRateLimiter;
import com.veldevel.tools.migrator.core.tunnel.limiter.RowRateLimiter;

public class WriteTunnel extends TransRowsTunnel {
    public WriteTunnel(JobMeta jobMeta) {
        super(jobMeta);
        long sourceReadSizeLimit = jobMeta.getSourceLimiterConfig().getDataSizeLimit();
        long targetWriteSizeLimit = jobMeta.getTargetLimiterConfig().getDataSizeLimit();
        this.setPutRowRateLimiter(new RowRateLimiter(jobMeta, jobMeta.getSourceLimiterConfig().getRowLimit(),
            String.format("ReadRowLimiter(%s)", jobMeta.getSourceTableMeta().getName())));
        this.setPutSizeRateLimiter(new DataSizeRateLimiter(jobMeta, sourceReadSizeLimit, "ReadDataSizeLimiter"));
        this.setTakeSizeRateLimiter(new DataSizeRateLimiter(jobMeta, targetWriteSizeLimit, "WriteDataSizeLimiter"));
    }

    /**
     * Needs the constructor's three limiters. No take-side row limiter exists here, so only three
     * rates are reloaded, from the config as read at call time.
     */
    public void updateRateLimit() {
        long sourceReadSizeLimit = jobMeta.getSourceLimiterConfig().getDataSizeLimit();
        long targetWriteSizeLimit = jobMeta.getTargetLimiterConfig().getDataSizeLimit();
        this.getPutRowRateLimiter().updateRate(jobMeta.getSourceLimiterConfig().getRowLimit());
        this.getPutSizeRateLimiter().updateRate(sourceReadSizeLimit);
        this.getTakeSizeRateLimiter().updateRate(targetWriteSizeLimit);
    }
}
