package net.jalvinex.wansviewplus.support.tools;

import android.os.SystemClock;

/**
 * Drops taps that come less than 500 ms after the last marked click.
 */
public class ClickThrottle {
    private static final long MIN_INTERVAL_MS = 500;
    private long lastClickTime;

    public boolean isFastClick() {
        return lastClickTime != 0 && SystemClock.elapsedRealtime() - lastClickTime < MIN_INTERVAL_MS;
    }

    public void markClick() {
        lastClickTime = SystemClock.elapsedRealtime();
    }
}
