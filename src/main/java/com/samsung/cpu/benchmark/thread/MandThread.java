package com.samsung.cpu.benchmark.thread;

import com.samsung.sdet.benchmarkcommomlib.BaseThread;

/**
 * Class to calculate a Mandelbrot set
 */
public class MandThread extends BaseThread {

    int[] pix;
    int re;
    int w = 800;
    int h = 600;
    int alpha = 0xff;
    int k;
    //the region in the complex plane to search
    final float xa = -2.0f;
    final float xb = 1.0f;
    final float ya = -1.5f;
    final float yb = 1.5f;


    /**
     * @param numberThreads Thread Number
     */
    public MandThread(int numberThreads) {
        super(numberThreads);
    }

    /**
     * @param numberThreads    Threads number
     * @param benchmarkLenghth Benchmark Length
     */
    public MandThread(int numberThreads, int benchmarkLenghth) {
        super(numberThreads, benchmarkLenghth);
    }

    @Override
    public void run() {
        int k = w * h;
        pix = new int[k];
        re = 0;
        while (re < 5) {
            int i = 0;
            // Each pass covers only the first k / threads pixels: with 4 threads, 120000 of the
            // 480000.
            while (i < k / threads) {
                // row is the x index (0 to 799) and col the y index, so i = 1605 gives row 5, col
                // 2.
                int row = i % w;
                int col = (i - row) / w;
                //calculate the current position in the complex plane
                float x0 = xa + (float) row / w * (xb - xa);
                float y0 = ya + (float) col / h * (yb - ya);

                //iterate the point
                float xr = x0;
                float yr = y0;
                int n = 0;
                int n2 = 0;
                // Points still bounded after 256 iterations leave their pixel at 0.
                while (n < 256) {
                    final float xr2 = xr * xr - yr * yr + x0;
                    yr = 2 * xr * yr + y0;
                    xr = xr2;

                    //if the  distance becomes too big, color the pixel based on how fast the distance increased

                    if (xr * xr + yr * yr > 4) {
                        n2 = n % 16;
                        // For n2 = 3 this gives alpha 0xff, red 207, green 208, blue 48.
                        pix[row + col * w] = (alpha << 24) | ((0xff - (16 * n2)) << 16) | (16 * n2) | (((16 - n2) * 16) << 8);
                        break;
                    }
                    n = n + 1;
                }
                i++;
            }
            re++;
        }
    }
}
