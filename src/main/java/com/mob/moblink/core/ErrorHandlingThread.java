/*
 * Abstract thread whose final run calls doWork and passes any Throwable it throws, errors
 * included, to onWorkError instead of letting it escape the thread.
 */
package com.mob.moblink.core;

/**
 * 任何异常和错误可以捕获的线程
 */
public abstract class ErrorHandlingThread extends Thread {

	public ErrorHandlingThread(String threadName) {
		super(threadName);
	}

	@Override
	public final void run() {
		try {
			doWork();
		} catch (Throwable e) {
			onWorkError(e);
		}
	}

	protected abstract void doWork() throws Throwable;
	protected abstract void onWorkError(Throwable e);

}
