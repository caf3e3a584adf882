/*
 * Keeps one end time in this process-wide instance: init() moves it a day ahead once it has
 * passed, and the screen reads the seconds left and formats them for display.
 */
package com.zenvidor.hongyan.android.manager;

import java.util.Locale;

/**
 * The time-limited offer that users who are not VIP see on the purchase screen: it runs for a day
 * from its start, and starts again once it has run out.
 */
public class CountdownManager {

    private static final long PERIOD = 24 * 60 * 60 * 1000L;

    private static CountdownManager instance;

    private long endTime;

    public static synchronized CountdownManager getInstance() {
        if (instance == null) {
            instance = new CountdownManager();
        }
        return instance;
    }

    /** Starts the countdown unless one is running. */
    public void init() {
        long now = System.currentTimeMillis();
        // endTime starts at 0, so the first call always starts a countdown; a countdown still
        // running is left as it is.
        if (endTime <= now) {
            endTime = now + PERIOD;
        }
    }

    /** Seconds left. */
    public long getRemainingTime() {
        // Whole seconds, truncated: 1999 ms left gives 1, and after the end it stays at 0.
        return Math.max(0, (endTime - System.currentTimeMillis()) / 1000);
    }

    /** "HH：MM：SS", with full-width colons. */
    public String formatTime(long seconds) {
        // 3725 seconds gives "01：02：05"; hours do not wrap, so a full day shows "24：00：00".
        return String.format(Locale.US, "%02d：%02d：%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
