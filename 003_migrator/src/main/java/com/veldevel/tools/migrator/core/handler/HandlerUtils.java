/*
 * Runs an IHandler with bounded retries on SQLException, doubling the sleep between attempts up to
 * a cap. The three shortcut methods fix the attempt count and delays. A successful run returns its
 * result at once. The last failure, or any failure whose message mentions an interrupt, is thrown
 * to the caller.
 */
package com.veldevel.tools.migrator.core.handler;

import java.sql.SQLException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HandlerUtils {
    private final static Logger log = LoggerFactory.getLogger(HandlerUtils.class);

    /**
     * retryCount is the total number of attempts, not the number of extra ones. If it is zero or
     * less, the loop never runs and null is returned.
     */
    public static Object runWithRetry(IHandler handler, int retryCount, int initSleepTimeMs, int maxSleepTimeMs) throws SQLException {
        Object retObj = null;
        int sleepTimeMs = initSleepTimeMs;
        for (int i = 0; i < retryCount; ++i) {
            try {
                retObj = handler.run();
                break;
            } catch (SQLException e) {
                // Zeroing retryCount makes the i < retryCount - 1 test below fail, so this error
                // is thrown at once unless the interrupt branch throws it first.
                if(e.getErrorCode() == 1048){
                    // 1048: column cannot be null, retrying will not help
                    retryCount = 0;
                }
                if (StringUtils.containsIgnoreCase(e.getMessage(), "interrupt")) {
                    log.warn("InterruptedException comes", e);
                    throw e;
                } else if (i < retryCount - 1) {
                    log.warn(String.format("exception comes, will retry, %d/%d", i + 1, retryCount), e);
                    log.info(String.format("will sleep for %d ms", sleepTimeMs));
                    try {
                        Thread.sleep(sleepTimeMs);
                    } catch (InterruptedException interruptedException) {
                        log.info("interrupted", interruptedException);
                        // No result came: the last failure goes to the caller with the flag kept.
                        Thread.currentThread().interrupt();
                        throw e;
                    }
                    // Delays double after each failure and are capped. With the defaults the
                    // sleeps are 1000, 2000, 4000 and 8000 ms, then 10000 ms for each remaining
                    // sleep.
                    sleepTimeMs = Math.min(sleepTimeMs * 2, maxSleepTimeMs);
                } else {
                    log.warn("exception comes, this is the last round", e);
                    throw e;
                }
            }
        }
        return retObj;
    }

    public static Object runWithRetry(IHandler handler) throws SQLException {
        // Ten attempts give nine sleeps, 65000 ms in total at worst.
        int retryCount = 10;
        int initSleepTimeMs = 1000;
        int maxSleepTimeMs = 10000;
        return runWithRetry(handler, retryCount, initSleepTimeMs, maxSleepTimeMs);
    }

    /**
     * Two attempts with one 500 ms sleep between them.
     */
    public static Object runWithSimpleRetry(IHandler handler) throws SQLException {
        int retryCount = 2;
        int initSleepTimeMs = 500;
        int maxSleepTimeMs = 1000;
        return runWithRetry(handler, retryCount, initSleepTimeMs, maxSleepTimeMs);
    }

    public static Object runWithoutRetry(IHandler handler) throws SQLException {
        // A single attempt: the first failure is thrown without sleeping.
        int retryCount = 1;
        int initSleepTimeMs = 500;
        int maxSleepTimeMs = 1000;
        return runWithRetry(handler, retryCount, initSleepTimeMs, maxSleepTimeMs);
    }
}
