/*
 * Shared constants for the benchmark: enums for run mode, test kinds and thread counts, plus a
 * helper that lists the test names for a mode. The TestType marker lets ResultData key Java and
 * native tests in one map.
 */
package com.samsung.sdet.benchmarkcommomlib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class Constant {
	
	public enum TestCommand {
		JAVA, NATIVE
	}

	public static interface TestType {

	}

	// Java Test List
	public static enum TestJavaType implements TestType {
		
		FLOAT, MANDELBROT, BRANCH, STRING
	}

	// Native Test List
	public static enum TestNativeType implements TestType {

		FLOAT, PI, MANDELBROT, BRANCH
	}
	
	// Third-Party Test List
	public static enum TestThirdPartyType implements TestType {
		
		GLBenchmark
	}

	// Thread Num
	public static enum TestThreadNum {

		/**
		 * Declaration order also sets sort order, because ResultData keys these in a TreeMap, so
		 * results iterate from 1 to 8 threads.
		 */
		THREAD_1(1), THREAD_2(2), THREAD_4(4), THREAD_6(6), THREAD_8(8);

		private int threadNum;

		TestThreadNum(int threadNum) {
			this.threadNum = threadNum;
		}

		public int getThreadNum() {
			return threadNum;
		}
	};

	public static final String MODE = "mode";
	public static final String TMP_SERIAL_FILE = ".tmpCPU.sr";
	
	public static List<String> getTypeNameArray( TestCommand mode ) {
		
		List<String> nameList;
		Collection<TestType> list = new ArrayList<TestType>();
		
		// Any mode other than JAVA gets the native names; JAVA gives FLOAT, MANDELBROT, BRANCH,
		// STRING.
		if(mode.equals(TestCommand.JAVA)) {
			list = Arrays.<TestType>asList(TestJavaType.values());
		} else {
			list = Arrays.<TestType>asList(TestNativeType.values());
		}
		
		nameList = new ArrayList<String>();
		
		for(TestType type : list) {
			nameList.add(type.toString());
		}
		
		return nameList;
	}
}
