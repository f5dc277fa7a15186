/*
 * Fills a fixed array with pseudo-random values, then makes three compare-and-assign passes over
 * it with different thresholds. The outer pass count shrinks as the inherited threads value grows.
 */
package com.samsung.cpu.benchmark.thread;

import com.samsung.sdet.benchmarkcommomlib.BaseThread;

import java.util.Random;

// Branch Test
public class BranchThread extends BaseThread { 
	public BranchThread(int numberOfEachThread) { super(numberOfEachThread); }
	public BranchThread(int numberOfEachThread, int loopOfTest) { super(numberOfEachThread, loopOfTest); }
	
	public void run(){
		int i, j;
		int[] array = new int[32768];
		// Seed 0 makes the array the same on every run.
		Random r = new Random(0);
		int rand = r.nextInt();
		
		for(i=0; i<32768; i++) {
			// The product may overflow or be negative, and Java's remainder keeps the sign, so
			// entries lie in -255..255.
			array[i] = (rand * (i+1)) % 256;
		}

		// With threads at 4 this gives 1500 outer passes.
		for(i=0; i<6000/threads; i++) {
			// Highly Predictable branch...
			for(j=0; j<32768; j++) {
				if(array[j]>=256) {
					rand = array[j];
				}
			}
			// Less predictable branch...
			for(j=0; j<32768; j++) {
				if(array[j]>=128) {
					rand = array[j];
				}
			}
			// Unpredictable branch...
			for(j=0; j<32768; j++) {
				if(array[j]>=0) {
					rand = array[j];
				}
			}
		}
	}
}
