/*
 * Times RowRateLimiter.acquire with System.nanoTime. It checks that updateRate changes the pace of
 * later calls and that a zero rate blocks a caller until that caller is interrupted.
 */
package com.veldevel.tools.migrator.core.tunnel.limiter;

import static org.junit.jupiter.api.Assertions.*;

import com.veldevel.tools.migrator.core.meta.JobMeta;

import org.junit.jupiter.api.Test;

class RateLimiterTest {

    private static long millis(Runnable action) {
        long start = System.nanoTime();
        action.run();
        // Nanoseconds divided by 1,000,000 give whole milliseconds.
        return (System.nanoTime() - start) / 1_000_000;
    }

    @Test
    void updatedRateTakesEffect() {
        RowRateLimiter limiter = new RowRateLimiter(new JobMeta(), 2, "rows");
        limiter.acquire(2);
        // the two permits taken at 2 per second hold the next caller for about a second
        assertTrue(millis(() -> limiter.acquire(1)) >= 700);

        limiter.updateRate(10_000);
        limiter.acquire(1);
        // 100 permits at 10,000 per second come to 10 ms, well under the 300 ms bound.
        assertTrue(millis(() -> limiter.acquire(100)) < 300);
    }

    @Test
    void zeroRatePausesUntilInterrupted() throws Exception {
        RowRateLimiter limiter = new RowRateLimiter(new JobMeta(), 100, "rows");
        limiter.updateRate(0);
        Thread caller = new Thread(() -> limiter.acquire(1));
        caller.start();
        // Still alive after 500 ms shows that a zero rate blocks rather than returning.
        caller.join(500);
        assertTrue(caller.isAlive());

        // The interrupt must end the wait: the thread finishes within two seconds, whether acquire
        // returns or throws.
        caller.interrupt();
        caller.join(2000);
        assertFalse(caller.isAlive());
    }
}
