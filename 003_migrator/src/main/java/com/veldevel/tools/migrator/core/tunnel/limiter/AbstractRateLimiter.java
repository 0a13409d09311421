/*
 * Throttles callers to a number of permits per second through Guava's RateLimiter, where the rate
 * can change at runtime while other threads block in acquire. A rate of zero works as a pause:
 * acquire sleeps in ten-second steps until the rate turns positive, the job is flagged to stop, or
 * the thread is interrupted.
 */
package com.veldevel.tools.migrator.core.tunnel.limiter;

import com.google.common.util.concurrent.RateLimiter;
import com.veldevel.tools.migrator.common.exception.UnExpectedException;
import com.veldevel.tools.migrator.core.meta.JobMeta;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: 限流器
 */
public abstract class AbstractRateLimiter {

    private static final Logger log = LoggerFactory.getLogger(AbstractRateLimiter.class);
    protected JobMeta jobMeta = null;

    // Volatile, since updateRate is called from another thread than acquire.
    protected volatile RateLimiter rateLimiter = null;
    /**
     * Zero means paused. The constructor rejects negatives, and acquire re-reads this field on
     * every pass of its wait loop.
     */
    protected volatile long rate = 0;

    private String limiterName;

    /**
     * A default rate of zero leaves rateLimiter null until updateRate is given a positive rate.
     */
    protected AbstractRateLimiter(JobMeta jobMeta, long defaultRate, String limiterName) {
        if (defaultRate < 0) {
            throw new UnExpectedException(String.format("invalid rate, rate = %d", defaultRate));
        }

        this.limiterName = limiterName;
        this.jobMeta = jobMeta;
        this.rate = defaultRate;
        if (defaultRate > 0) {
            this.rateLimiter = RateLimiter.create(defaultRate);
        }
    }

    public void acquire(int permits) {
        // The loop re-reads the volatile rate, so a positive updateRate from another thread ends
        // the wait within one ten-second sleep. On stop or interrupt the loop only exits, and the
        // permits are still taken below if a limiter exists.
        while (rate == 0) {
            try {
                if (!jobMeta.isToStop()) {
                    int sleepTime = 10;
                    log.info("{} Current Rate Limit is active, Sleep {} S", limiterName, sleepTime);
                    Thread.sleep(sleepTime * 1000L);
                } else {
                    break;
                }
            } catch (InterruptedException ignored) {
                break;
            }
        }

        if (null != rateLimiter) {
            double sleepSeconds = rateLimiter.acquire(permits);
            // Only waits longer than one second are logged, to keep normal throttling out of the
            // log.
            if (sleepSeconds > 1) {
                log.info("{} Reach Rate Limit And Sleep {} S", limiterName, sleepSeconds);
            }
        }
    }

    /**
     * A rate of zero is stored without touching the limiter, which makes the next acquire wait. A
     * positive rate updates the existing limiter in place, or creates one when it started at zero.
     */
    public void updateRate(long rate) {
        this.rate = rate;
        if (rate > 0) {
            if (rateLimiter != null) {
                rateLimiter.setRate(rate);
            } else {
                this.rateLimiter = RateLimiter.create(rate);
            }
        }
    }
}
