/*
 * Measures elapsed microseconds between successive click calls; the first click counts from
 * construction.
 */
package com.veldevel.tools.migrator.common.util;

public class TimeClicker {
    private long lastClickTimeUs = 0;

    public TimeClicker() {
        lastClickTimeUs = TimeUtils.getNanoTimeUs();
    }

    /**
     * 返回上次 click 至今的时间
     * @return 单位为微秒
     */
    public long click() {
        long currTimeUs = TimeUtils.getNanoTimeUs();
        long diffTimeUs = currTimeUs - lastClickTimeUs;
        // Resetting here makes each interval start where the previous one ended.
        lastClickTimeUs = currTimeUs;
        return diffTimeUs;
    }
}
