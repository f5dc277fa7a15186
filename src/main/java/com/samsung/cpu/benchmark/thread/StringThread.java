package com.samsung.cpu.benchmark.thread;

import com.samsung.sdet.benchmarkcommomlib.BaseThread;

// String Test
public class StringThread extends BaseThread {
	public StringThread(int numberOfEachThread) { super(numberOfEachThread); }
	public StringThread(int numberOfEachThread, int loopOfTest) { super(numberOfEachThread, loopOfTest); }

	public void run(){
		// Integer division, as in the sibling threads: threads 4 gives 500 passes, and threads 0
		// throws ArithmeticException.
		for(int i=2000/threads; i>0; i--) {
			StringBuilder builder = new StringBuilder();
			for(int j=0; j<256; j++) {
				builder.append(j);
			}
			String text = builder.toString();
			// Search, replace and case change over the whole text on every pass.
			text.indexOf("255");
			text = text.replace('1', 'a').toUpperCase();
			text.compareTo(builder.reverse().toString());
		}
	}
}
