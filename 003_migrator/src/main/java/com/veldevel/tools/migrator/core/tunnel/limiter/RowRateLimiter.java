/*
 * Adds nothing to AbstractRateLimiter. The caller decides what one permit counts, and the
 * constructor passes its arguments through.
 */
package com.veldevel.tools.migrator.core.tunnel.limiter;

import com.veldevel.tools.migrator.core.meta.JobMeta;

/**
 * @description: 限流器
 */
public class RowRateLimiter extends AbstractRateLimiter {

    public RowRateLimiter(JobMeta jobMeta, long defaultRate, String limiterName) {
        super(jobMeta, defaultRate, limiterName);
    }
}
