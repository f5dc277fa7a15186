/*
 * Thread base holding a thread count and an optional CPU number, which is -1 unless given.
 */
package com.samsung.sdet.benchmarkcommomlib;

public abstract class BaseThread extends Thread {

	protected int threads;
	protected int cpu = -1;

	public BaseThread(int udtTh) {

		super();
		threads = udtTh;
	}

	public BaseThread(int udtTh, int udtCpu) {

		super();
		threads = udtTh;
		cpu = udtCpu;
	}

	@Override
	public abstract void run();
}
