/*
 * Runs an empty countdown loop of 2000000/threads steps, using the threads value inherited from
 * BaseThread.
 */
package com.samsung.cpu.benchmark.thread;

import com.samsung.sdet.benchmarkcommomlib.BaseThread;

public class FloatThread extends BaseThread { 
	public FloatThread(int numberOfEachThread) { super(numberOfEachThread); }
	public FloatThread(int numberOfEachThread, int loopOfTest) { super(numberOfEachThread, loopOfTest); }
	
	public void run(){

		for(int i=2000000/threads; i>0; i--) {}
		
	}
}
