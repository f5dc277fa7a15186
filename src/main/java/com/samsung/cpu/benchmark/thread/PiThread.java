/*
 * Estimates pi by Monte Carlo sampling: run tests a share of one million random points in the
 * square from -1 to 1 against the unit circle and passes four times the inside fraction to sync,
 * which stores the first estimate and averages each later one into it.
 */
package com.samsung.cpu.benchmark.thread;

import com.samsung.sdet.benchmarkcommomlib.BaseThread;

/**
 * This class calculates the value of pi
 */
public class PiThread extends BaseThread {
    private float pi = 0;
    private int allFinished = 0;
    private static final int iterations = 1000000;

    public PiThread(int numberThreads) {
        super(numberThreads);
    }

    @Override
    public void run() {
        int i = 0;

        int inCircle = 0;

        for (i = 0; i < iterations / threads; i++) {
            float randomX = (float) ((Math.random() * 2) - 1);
            float randomY = (float) ((Math.random() * 2) - 1);

            double distanceFromCenter = Math.sqrt(randomX * randomX
                    + randomY * randomY);
            if (distanceFromCenter < 1) {
                inCircle++;
            }
        }

        // With threads at 4 the divisor is 250000, so 196350 points inside give 785400 / 250000 =
        // 3.1416.
        float piEstimate = (float) ((4.0 * inCircle) / (iterations / threads));

        sync(piEstimate);
    }

    public synchronized void sync(float newestEstimate) {
        if (allFinished == 0) {
            pi = newestEstimate;
        } else {
            // Each later call halves the weight of all earlier estimates.
            pi = (pi + newestEstimate) / 2;
        }
        allFinished++;
    }
}
