/*
 * Runs a single benchmark and records one timing value into a ResultData. Java runs are timed on
 * the wall clock around a started and joined thread. Native runs return their own value, which is
 * stored as is. The processor count goes in as the worker count, and the value is filed under the
 * first thread-number constant.
 */
package com.samsung.cpu.benchmark;

import com.samsung.benchmark.BenchmarkNDK;
import com.samsung.sdet.benchmarkcommomlib.BaseThread;
import com.samsung.sdet.benchmarkcommomlib.Constant;
import com.samsung.sdet.benchmarkcommomlib.ResultData;

import java.util.ArrayList;
import java.util.List;

public class CoreBenchWork {
	public ResultData startBenchWork(Constant.TestCommand testCommand, Constant.TestType testType) {
		// Passing null makes the main overload create a fresh ResultData for this command.
		return this.startBenchWork(testCommand, testType, null);
	}
	public ResultData startBenchWork(Constant.TestCommand testCommand, Constant.TestType testType, ResultData resultData) {
		long start;
		long style;
		
		// A ResultData supplied by the caller is reused, so repeated calls add to the same object.
		if (resultData == null) {
			resultData = new ResultData(testCommand);
		}
		
		Constant.TestThreadNum[] threads = Constant.TestThreadNum.values();
		

		start = System.currentTimeMillis();	
		int cpuCount = Runtime.getRuntime().availableProcessors();

		if (testCommand.equals(Constant.TestCommand.JAVA)) {
			doJavaBenchWork(testType, cpuCount);
			
            // Elapsed milliseconds, so a start at 1000 and a finish at 1450 gives 450.
            style =  System.currentTimeMillis() - start; //ms
		} else {
			style = doNativeBenchWork(testType, cpuCount);
		}
		// threads[0] is the first declared TestThreadNum, used whatever cpuCount was.
		resultData.addResult(testType, threads[0], style);
		return resultData;
	}
	
	
	
	private void doJavaBenchWork(Constant.TestType testType, int numberOfEachThread){
		List<BaseThread> threadList = new ArrayList<BaseThread>();	
		try {
			// One thread with a loop count of 1; join blocks until run returns, so the caller's
			// timer covers the whole run.
			BaseThread myThread = BenchThreadFactory.create(testType, numberOfEachThread, 1);
			threadList.add(myThread);
			myThread.start();
			
			for (BaseThread t:threadList) {
				t.join();
			}
		} catch (InterruptedException e) {
			// On interrupt the wait ends early, and the time taken so far is recorded.
			e.printStackTrace();
		}		
	}
	
	private long doNativeBenchWork(Constant.TestType testType, int numberOfEachThread){
		BenchmarkNDK nativeBench = new BenchmarkNDK();
		if (testType.equals(Constant.TestNativeType.FLOAT)) {
			return nativeBench.floatTest(numberOfEachThread);
		}
		else if (testType.equals(Constant.TestNativeType.PI)) {
			return nativeBench.piTest(numberOfEachThread);
		}
		else if (testType.equals(Constant.TestNativeType.MANDELBROT)) {
			return nativeBench.mandTest(numberOfEachThread);
		}
		else if (testType.equals(Constant.TestNativeType.BRANCH)) {
			return nativeBench.branchTest(numberOfEachThread);
		}
		
		// A type matching none of the four native cases records 0.
		return 0;
	}	


	
}
