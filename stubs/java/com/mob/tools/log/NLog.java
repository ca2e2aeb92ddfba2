/*
 * Stand-in for MobTools' NLog (com.mob.tools.log.NLog), which can't be had here: a per-SDK logger
 * writing to android.util.Log under the SDK's tag. A logger registers itself under its tag when it
 * gets a collector.
 */
package com.mob.tools.log;

import android.util.Log;

import com.mob.commons.logcollector.LogsCollector;

import java.util.HashMap;

public abstract class NLog {
	private static final HashMap<String, NLog> loggers = new HashMap<String, NLog>();
	private LogsCollector collector;

	protected abstract String getSDKTag();

	/** Keeps the collector and makes this the logger getInstanceForSDK returns for tag. */
	public void setCollector(String tag, LogsCollector collector) {
		this.collector = collector;
		synchronized (loggers) {
			loggers.put(tag, this);
		}
	}

	/**
	 * The logger registered for tag. When there is none and createIfMissing is true, a plain
	 * logger for tag is made and registered, so this never returns null then.
	 */
	public static NLog getInstanceForSDK(final String tag, boolean createIfMissing) {
		synchronized (loggers) {
			NLog log = loggers.get(tag);
			if (log == null && createIfMissing) {
				log = new NLog() {
					@Override
					protected String getSDKTag() {
						return tag;
					}
				};
				loggers.put(tag, log);
			}
			return log;
		}
	}

	public void d(Throwable t) {
		Log.d(getSDKTag(), "", t);
	}

	public void e(Throwable t) {
		Log.e(getSDKTag(), "", t);
	}

	public void e(String msg) {
		Log.e(getSDKTag(), String.valueOf(msg));
	}
}
