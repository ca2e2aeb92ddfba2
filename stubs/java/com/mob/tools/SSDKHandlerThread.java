/*
 * Stand-in for MobTools' SSDKHandlerThread (com.mob.tools), which can't be had here: a background
 * thread with a Handler. onStart runs once on that thread before any message; every message sent
 * through handler goes to onMessage. Written from its callers in com.mob.moblink.core.
 */
package com.mob.tools;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

public abstract class SSDKHandlerThread implements Handler.Callback {
	/** Kept outside the 2..6 codes the subclass uses. */
	private static final int MSG_START = -1;

	protected Handler handler;
	private HandlerThread thread;

	/**
	 * Starts the thread once. handler is set before this returns, and the start message is queued
	 * ahead of anything sent later.
	 */
	public synchronized void startThread() {
		if (thread != null) {
			return;
		}
		thread = new HandlerThread(getClass().getSimpleName());
		thread.start();
		handler = new Handler(thread.getLooper(), this);
		Message msg = new Message();
		msg.what = MSG_START;
		handler.sendMessageAtFrontOfQueue(msg);
	}

	@Override
	public final boolean handleMessage(Message msg) {
		try {
			if (msg.what == MSG_START) {
				onStart(msg);
			} else {
				onMessage(msg);
			}
		} catch (Throwable t) {
			Log.w("SSDKHandlerThread", t);
		}
		return true;
	}

	protected void onStart(Message msg) {
	}

	protected void onMessage(Message msg) {
	}
}
