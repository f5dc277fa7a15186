/*
 * Measures whole seconds since construction or reset() on the monotonic elapsedRealtime clock.
 */
package com.samsung.android.app.repaircal.control;

import android.os.SystemClock;

public class GdElapsedTimer {
    private long mStartTime;

    public GdElapsedTimer() {
        reset();
    }

    public void reset() {
        mStartTime = SystemClock.elapsedRealtime();
    }

    public int getElapsedSeconds() {
        long currentTime = SystemClock.elapsedRealtime();
        // Integer division truncates: 2999 ms gives 2, so isTimeOver(3) is still false.
        return (int)((currentTime - mStartTime) / 1000);
    }

    public boolean isTimeOver(long timeout) {
        return getElapsedSeconds() >= timeout;
    }
}
