/*
 * Adds up the time across start/stop laps using the monotonic elapsedRealtime clock, and reports
 * the total in whole seconds.
 */
package com.samsung.android.app.repaircal.control;

import android.os.SystemClock;
import android.util.Log;

public class GdLapTimer {
    private static final String TAG = "GdLapTimer";
    private long mStartTime;
    private long mLapTimeSum;

    public GdLapTimer() {
        reset();
        mLapTimeSum = 0;
    }

    public void reset() {
        mStartTime = 0;
        mLapTimeSum = 0;
    }

    /**
     * Calling start twice without stop discards the first lap's time.
     */
    public synchronized void start() {
        mStartTime = SystemClock.elapsedRealtime();
    }

    public synchronized void stop() {
        // A stop with no running lap is ignored, so repeated stops add nothing.
        if (mStartTime == 0) {
            return;
        }
        long laptime = SystemClock.elapsedRealtime() - mStartTime;
        mLapTimeSum += laptime;
        Log.i(TAG, "stop laptimeSum=" + mLapTimeSum);
        mStartTime = 0;
    }

    /**
     * Truncates; for example, 2999 ms gives 2.
     */
    public int getElapsedSeconds() {
        if (mLapTimeSum <= 0) {
            return 0;
        }
        return (int) (mLapTimeSum / 1000);
    }

    public String formatss() {
        String timeStr = Integer.toString((int) (mLapTimeSum / 1000));
        Log.i(TAG, "formatss laptimeSum=" + timeStr);
        return timeStr;
    }
}
