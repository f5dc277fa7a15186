/*
 * Declares native benchmark entry points that take a thread count and return a long; the static
 * block loads their library.
 */
package com.samsung.benchmark;

public class BenchmarkNDK {
   public native long floatTest(int nthread);  
   public native long piTest(int nthread);
   public native long mandTest(int nthread);
   public native long branchTest(int nthread);  
   public native long intTest(int nthread);
   static {

	   System.loadLibrary("realbench");
   }
}
