package com.obvivan.sdk.utils;

/**
 * 防止连点：两次调用间隔小于 1 秒时返回 true。
 */
public class CheckDoubleClick {
    private static final long MIN_INTERVAL = 1000;
    private static long sLastClickTime = 0;

    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        long interval = now - sLastClickTime;
        sLastClickTime = now;
        return interval >= 0 && interval < MIN_INTERVAL;
    }
}
