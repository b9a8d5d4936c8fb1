package com.evrelio.android.app.util;

/**
 * 时间工具类
 */
public class TimeUtils {

    private static final long ONE_DAY = 24L * 60 * 60 * 1000;

    /**
     * 从 startTime 到 now 是否已满一天；startTime 为0（从未记录）时视为已超时
     */
    public static boolean isTimeout(long startTime, long now) {
        // A gap of exactly 86,400,000 ms already counts as timed out. If now is earlier than
        // startTime, the difference is negative and it does not.
        return startTime == 0 || now - startTime >= ONE_DAY;
    }
}
