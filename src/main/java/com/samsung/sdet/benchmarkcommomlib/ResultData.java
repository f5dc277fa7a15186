/*
 * Stores benchmark times per test type and thread count, then turns them into CSV rows and a
 * printable table with scores. addResult fills a two-level TreeMap, keyed first by type and then
 * by thread count. getStringListForCSV walks the mode's test types in declaration order and maps
 * each type and thread count to a row and column of the weight and reference tables. For each type
 * it emits one row of times and one row of scores. For native runs it also accumulates, emits and
 * then clears the static totals, and getStringListForPrint reformats these CSV rows.
 */
package com.samsung.sdet.benchmarkcommomlib;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 
 * Result Data Structure
 * 
 */
public class ResultData implements Serializable {

	private static final long serialVersionUID = 3289803580379211571L;
	// running totals, shared by all instances and reset after a native report
	static long totalTime;
	static long totalScore;
	final int STANDARD_WEIGHT = 1000;
	/**
	 * Rows are selected by the type index x100 and columns by the thread index y100, both computed
	 * in getStringListForCSV, so each table needs 10 rows of 5 entries.
	 */
	final float Thread_weight[][]= { { 1, 1, 1, 1, 1} , { 2, 2, 2, 2, 2}, { 0.5f, 0.5f, 0.25f, 0.25f, 0.25f},
			{ 0.5f, 0.5f, 0.5f, 0.5f, 0.5f }, { 1, 1, 1, 1, 1 }, { 0.15f, 0.15f, 0.15f, 0.15f, 0.15f}, {0.6f, 0.8f, 1.6f, 1.6f, 1.6f},
			{1.4f, 2, 2.6f, 2.6f, 2.6f}, { 0.3f, 0.4f, 0.15f, 0.15f, 0.15f}, { 0.5f, 0.5f, 0.5f, 0.5f, 0.5f} };
	
	final int[][] STANDARD_TEST_VALUE= { {23000, 23000, 23000, 23000, 23000}, {21000 ,21000 ,21000 ,21000 ,21000}, {5000 ,5000 ,5000 ,5000 ,5000}, 
		{8000, 8000 ,8000 ,8000 ,8000}, {14000 ,14000 ,14000 ,14000 ,14000}, {1200 ,1200, 1200 ,1200 ,1200}, {47000 ,47000 ,47000 ,47000 ,47000}, {1700 ,1700 ,1700 ,1700 ,1700}, 
		{45000, 45000, 45000, 45000, 45000}, {31000, 31000, 31000 ,31000 ,31000} };
	// test mode (Java, Native)
	private Constant.TestCommand command = null;
	// e.g. | Type | Thread | the time |
	private Map<Constant.TestType, InnerResultData> resultMap = null;

	public ResultData(Constant.TestCommand command) {
		
		super();
		
		this.command = command;
		resultMap = new TreeMap<Constant.TestType, InnerResultData>();
	}

	public Constant.TestCommand getMode() {
		return command;
	}

	public void addResult(Constant.TestType type,
			Constant.TestThreadNum testThreadNum, long time) {

		// A repeated type and thread count replaces the earlier time rather than adding to it.
		if (resultMap.get(type) == null) {
			resultMap.put(type, new InnerResultData(testThreadNum, time));
		} else {
			resultMap.get(type).addResultInnerData(testThreadNum, time);
		}
	}

	public Long getResult(Constant.TestType type,
			Constant.TestThreadNum testThreadNum) {
		
		// Throws NullPointerException if the type was never added, and returns null if only the
		// thread count is missing.
		return (Long) resultMap.get(type).getValue(testThreadNum);
	}

	public Set<Constant.TestType> getTypesOfResult() {
		// Returns the map's live key view, not a copy.
		return resultMap.keySet();
	}

	public Set<Constant.TestThreadNum> getThreadNumsOfResult(
			Constant.TestType type) {

		return resultMap.get(type).getThreadNumsOfResult();
	}

	public boolean hasResult(Constant.TestType type) {
		return resultMap.containsKey(type);
	}
	
	public boolean hasResult() {
		
		if(resultMap.isEmpty())
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public class InnerResultData implements Serializable {

		private static final long serialVersionUID = 6603517669580731300L;
		// e.g. | Thread Num | the time |
		private Map<Constant.TestThreadNum, Long> innerResultMap = null;

		public InnerResultData(Constant.TestThreadNum testThreadNum, Long time) {
			
			super();
			
			innerResultMap = new TreeMap<Constant.TestThreadNum, Long>();
			
			this.addResultInnerData(testThreadNum, time);
		}

		public void addResultInnerData(Constant.TestThreadNum testThreadNum,
				Long time) {
			
			innerResultMap.put(testThreadNum, time);
		}

		public Long getValue(Constant.TestThreadNum testThreadNum) {
			
			return innerResultMap.get(testThreadNum);
		}

		public Set<Constant.TestThreadNum> getThreadNumsOfResult() {
			
			return innerResultMap.keySet();
		}

		@Override
		public String toString() {
			
			return innerResultMap.toString();
		}
	}

	@Override
	public String toString() {
		
		return "[command : " + command + "] " + resultMap.toString();
	}

	// print format for table
	public List<String> getStringListForPrint() {
		
		// Building the print list regenerates the CSV rows, so for native data it also adds to and
		// then clears the static totals.
		List<String> input = getStringListForCSV();
		List<String> output = new ArrayList<String>();

		StringBuilder b = new StringBuilder();
		
		for (Iterator<String> it = input.iterator(); it.hasNext();) {

			String tmp = it.next();
			
			String[] split = tmp.split(",");
			
			// A type row such as NATIVE,FLOAT,1234ms,567ms becomes [NATIVE>FLOAT], a tab, then
			// 1234ms, 567ms, with a trailing separator.
			if (split.length > 2) {
				
				b.append("[").append(split[0]).append(">").append(split[1]).append("]\t");
				b.append(getResultForPrint(split, 2, split.length, ", "));
				output.add(b.toString());
				b.setLength(0);
				
			} else if (split.length == 2) {
				
				b.append(split[0]).append("\t").append(split[1]).append(", ");
				output.add(b.toString());
				b.setLength(0);
				
			} else {
				
				output.add(it.next());
			}
		}

		return output;
	}

	/**
	 * Appends split[start_index] through split[limit - 1], each followed by the separator, so the
	 * last value also ends with one.
	 */
	private String getResultForPrint(String[] split, int start_index, int limit, String separator) {

		int index = start_index;
		StringBuilder builder = new StringBuilder();
		
		while (index < limit) {
			builder.append(split[index]).append(separator);
			index++;
		}
		return builder.toString();
	}

	// import format for chart
	public List<String> getStringListForCSV() {
		
		Util u = Util.getInstance();
		List<String> output = new ArrayList<String>();

		Collection<Constant.TestType> list = new ArrayList<Constant.TestType>();
		
		if(this.command.equals(Constant.TestCommand.JAVA)) {
			
			list = Arrays.<Constant.TestType>asList(Constant.TestJavaType.values());
			
		} else if(this.command.equals(Constant.TestCommand.NATIVE)) {
			
			list = Arrays.<Constant.TestType>asList(Constant.TestNativeType.values());
		}
		
		for(Constant.TestType type : list) {
			
			if (this.hasResult(type)) {

				String valueResult1 = null;
				String valueResult2 = null;
				
				// The inner map is a TreeMap over the enum, so times come out in ascending thread
				// order.
				for (Constant.TestThreadNum i : this.getThreadNumsOfResult(type)) {
					
					Long time = (Long) this.getResult(type, i);
					int	x100=-1, y100=-1;
					
					// Example: a Java MANDELBROT result at 1 thread gives x100 = 2 and y100 = 0,
					// selecting weight 0.5 and reference 5000.
					if (this.command.equals(Constant.TestCommand.JAVA) ) {
						if (type.toString().equals("INT")){
							x100 = 0;

						}else if(type.toString().equals("FLOAT")){
							x100 = 1;

						}else if (type.toString().equals("MANDELBROT")){
							x100 = 2;

						}else if (type.toString().equals("BRANCH")){
							x100 = 3;

						}else if (type.toString().equals("STRING")){
							x100 = 4;
						}
					}
					
					else if (this.command.equals(Constant.TestCommand.NATIVE)) {
						if (type.toString().equals("INT")){
							x100 = 5;

						}else if(type.toString().equals("FLOAT")){
							x100 = 6;

						}else if (type.toString().equals("PI")){
							x100 = 7;

						}else if (type.toString().equals("MANDELBROT")){
							x100 = 8;

						}else if (type.toString().equals("BRANCH")){
							x100 = 9;
						}
					}

					if (i.getThreadNum() == 8){
						y100 = 4;
						
					}if (i.getThreadNum() == 6){
						y100 = 3;

					}if (i.getThreadNum() == 4){
						y100 = 2;

					}if (i.getThreadNum() == 2){
						y100 = 1;
						
					}if (i.getThreadNum() == 1){
						y100 = 0;
					}
					Log.v("SDETBench CPU_Start Cal: ", x100+", "+y100);
					
					// join skips a leading null, so the first time yields 1000, the next gives
					// 1000ms,800, and the ms added after the loop closes the last value.
					valueResult1 = u.join("ms,", valueResult1, time);
					// Only native results add to these static totals, which the native report
					// below clears.
					if (command.equals(Constant.TestCommand.NATIVE)) {
						totalTime += time;
					}
					
					// score = weight * reference value * 1000 / measured time
					Long score = (long) (int) (((this.Thread_weight[x100][y100]*this.STANDARD_TEST_VALUE[x100][y100]*this.STANDARD_WEIGHT)/time));
					if (command.equals(Constant.TestCommand.NATIVE)) {
						totalScore += score;
					}
					valueResult2 = u.join(",", valueResult2, score);
				}
				Log.v("SDETBench CPU_Result: ", ""+valueResult2);

				valueResult1 = valueResult1 + "ms";
				// Each type yields two rows, for example JAVA,MANDELBROT,1000ms followed by
				// JAVA,MANDELBROT,2500.
				output.add(u.join(",", command, type, valueResult1));
				output.add(u.join(",", command, type, valueResult2));
			}
		}
		
		// Totals are written and reset only for native runs.
		if(command.equals(Constant.TestCommand.NATIVE)){
			
			output.add(u.join(",", "Total Result", totalTime+"ms"));
			output.add(u.join(",", "Total Result", totalScore));
			
			totalTime = 0;
			totalScore = 0;
		}

		return output;
	}
}
