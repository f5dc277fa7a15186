/*
 * Measures milliseconds between start and stop on the clock counted from boot, and formats the
 * last stopped span.
 */
package com.samsung.android.app.repaircal.utils;

import android.os.SystemClock;

/**
 * This class provides methods which count the measured time
 */
public class GdStopWatch 
{
	private long mStartTime = 0;
	private long mDiff = 0;
	
	public void start()
	{
		mStartTime = SystemClock.elapsedRealtime();
	}
	
	public long stop()
	{
		return (mDiff = (SystemClock.elapsedRealtime() - mStartTime));
	}
	
	public String formatmmss()
	{
		int time = (int)(mDiff / 1000);
		int min = time / 60;
		int sec = time % 60;
		// Seconds are not zero-padded: 125000 ms gives "2.5".
		return String.format("%d.%d", min, sec);
	}
}
