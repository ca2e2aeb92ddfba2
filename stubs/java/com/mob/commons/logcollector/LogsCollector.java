/*
 * Stand-in for MobCommons' LogsCollector (com.mob.commons.logcollector.LogsCollector), which can't
 * be had here. It carries the SDK version, tag and app key a subclass supplies; this stand-in
 * uploads nothing.
 */
package com.mob.commons.logcollector;

import android.content.Context;

public abstract class LogsCollector {
	protected final Context context;

	public LogsCollector(Context context) {
		this.context = context;
	}

	protected abstract int getSDKVersion();

	protected abstract String getSDKTag();

	protected abstract String getAppkey();
}
