package com.mob.moblink.core;

import android.content.Context;

import com.mob.tools.log.NLog;

public class MoblinkLog extends NLog {

	/**
	 * Registers a collector under the "MOBLINK" tag, which tags this logger's output with the
	 * given SDK version and app key.
	 */
	private MoblinkLog(Context context, int sdkver, String appkey) {
		setCollector("MOBLINK", new LogCollector(this, context, sdkver, appkey));
	}

	@Override
	protected String getSDKTag() {
		return "MOBLINK";
	}

	public static MoblinkLog create(Context context, int sdkver, String appkey) {
		return new MoblinkLog(context, sdkver, appkey);
	}

	public static NLog getInstance() {
		return getInstanceForSDK("MOBLINK", true);
	}

}
