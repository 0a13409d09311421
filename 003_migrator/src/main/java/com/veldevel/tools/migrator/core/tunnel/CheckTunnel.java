/*
 * Check-stage row tunnel that throttles puts by the source's row and data-size limits and takes by
 * the target's data-size limit. updateRateLimit pushes new values from the job's limiter config
 * into those same limiter objects.
 */
package com.veldevel.tools.migrator.core.tunnel;

import com.veldevel.tools.migrator.core.meta.JobMeta;
import com.veldevel.tools.migrator.core.tunnel.limiter.DataSizeRateLimiter;
import com.veldevel.tools.migrator.core.tunnel.limiter.RowRateLimiter;

/**
 * 数据校验的隧道
 *
 */
public class CheckTunnel extends TransRowsTunnel {

    public CheckTunnel(JobMeta jobMeta) {
        super(jobMeta);
        long sourceReadSizeLimit = jobMeta.getSourceLimiterConfig().getDataSizeLimit();
        long targetReadSizeLimit = jobMeta.getTargetLimiterConfig().getDataSizeLimit();
        //原端的限流信息
        this.setPutRowRateLimiter(new RowRateLimiter(jobMeta, jobMeta.getSourceLimiterConfig().getRowLimit(),
            String.format("ReadRowLimiter(%s)", jobMeta.getSourceTableMeta().getName())));
        this.setPutSizeRateLimiter(new DataSizeRateLimiter(jobMeta, sourceReadSizeLimit, "ReadDataSizeLimiter"));

        //目标端的限流
        this.setTakeSizeRateLimiter(new DataSizeRateLimiter(jobMeta, targetReadSizeLimit, "ReadDataSizeLimiter"));
    }

    /**
     * Needs the three limiters the constructor set. It reads the config again on each call, so
     * changed limits take effect without rebuilding the tunnel or its queue.
     */
    public void updateRateLimit() {
        long sourceReadSizeLimit = jobMeta.getSourceLimiterConfig().getDataSizeLimit();
        long targetReadSizeLimit = jobMeta.getTargetLimiterConfig().getDataSizeLimit();
        this.getPutRowRateLimiter().updateRate(jobMeta.getSourceLimiterConfig().getRowLimit());
        this.getPutSizeRateLimiter().updateRate(sourceReadSizeLimit);
        this.getTakeSizeRateLimiter().updateRate(targetReadSizeLimit);
    }
}
