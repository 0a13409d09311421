/*
 * Adds nothing to AbstractRateLimiter. The caller decides what one permit counts, and the
 * constructor passes its arguments through.
 */
package com.veldevel.tools.migrator.core.tunnel.limiter;

import com.veldevel.tools.migrator.core.meta.JobMeta;

public class DataSizeRateLimiter extends AbstractRateLimiter {

    public DataSizeRateLimiter(JobMeta jobMeta, long defaultRate, String limiterName) {
        super(jobMeta, defaultRate, limiterName);
    }
}
