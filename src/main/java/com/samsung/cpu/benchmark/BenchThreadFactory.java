/*
 * Maps a Java test type to the thread subclass that runs that benchmark, for the caller to start
 * and join. Both overloads check the same four types in the same order. They differ only in
 * whether a loop count is passed on to the thread constructor.
 */
package com.samsung.cpu.benchmark;

import com.samsung.cpu.benchmark.thread.BranchThread;
import com.samsung.cpu.benchmark.thread.FloatThread;
import com.samsung.cpu.benchmark.thread.MandThread;
import com.samsung.cpu.benchmark.thread.StringThread;
import com.samsung.sdet.benchmarkcommomlib.BaseThread;
import com.samsung.sdet.benchmarkcommomlib.Constant;

public class BenchThreadFactory {
	public static BaseThread create(Constant.TestType testType, int numberOfEachThread) {
		// A null type gets an IllegalArgumentException here instead of a NullPointerException from
		// the equals calls below.
		if (testType == null) {
			throw new IllegalArgumentException("TestType is null or invalid ");
		}
		if (testType.equals(Constant.TestJavaType.FLOAT)) {
			return new FloatThread(numberOfEachThread);
		} else if (testType.equals(Constant.TestJavaType.MANDELBROT)) {
			return new MandThread(numberOfEachThread);
		} else if (testType.equals(Constant.TestJavaType.BRANCH)) {
			return new BranchThread(numberOfEachThread);
		} else if (testType.equals(Constant.TestJavaType.STRING)) {
			return new StringThread(numberOfEachThread);
		} else {
			// Any value equal to none of the four Java types ends here, so callers must pass one
			// of those.
			throw new IllegalArgumentException("invalid TestType : " + testType);
		}
	}
	
	/**
	 * Same mapping, but loopOfTest is also forwarded to each thread.
	 */
	public static BaseThread create(Constant.TestType testType, int numberOfEachThread, int loopOfTest) {
		if (testType == null) {
			throw new IllegalArgumentException("TestType is null or invalid ");
		}
		if (testType.equals(Constant.TestJavaType.FLOAT)) {
			return new FloatThread(numberOfEachThread, loopOfTest);
		} else if (testType.equals(Constant.TestJavaType.MANDELBROT)) {
			return new MandThread(numberOfEachThread, loopOfTest);
		} else if (testType.equals(Constant.TestJavaType.BRANCH)) {
			return new BranchThread(numberOfEachThread, loopOfTest);
		} else if (testType.equals(Constant.TestJavaType.STRING)) {
			return new StringThread(numberOfEachThread, loopOfTest);
		} else {
			throw new IllegalArgumentException("invalid TestType : " + testType);
		}
	}
}
