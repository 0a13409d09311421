/*
 * Reads the JVM's monotonic nanosecond clock, either raw or truncated to microseconds.
 */
package com.veldevel.tools.migrator.common.util;

public class TimeUtils {
    public static long getNanoTimeUs() {
        return System.nanoTime() / 1000;
    }

    public static long getNanoTimeNs() {
        return System.nanoTime();
    }
}
