package com.mob.moblink.core;

import android.content.Context;

import com.mob.commons.logcollector.LogsCollector;

/**
 * Supplies the SDK version, tag and app key that the shared collector attaches to logs. The tag is
 * the same "MOBLINK" that MobLinkLog uses.
 */
class LogCollector extends LogsCollector {

	final int sdkVersion;
	final String appKey;
	final MobLinkLog owner;

	LogCollector(MobLinkLog owner, Context context, int sdkver, String appkey) {
		super(context);
		this.owner = owner;
		sdkVersion = sdkver;
		appKey = appkey;
	}

	@Override
	protected int getSDKVersion() {
		return sdkVersion;
	}

	@Override
	protected String getSDKTag() {
		return "MOBLINK";
	}

	@Override
	protected String getAppkey() {
		return appKey;
	}

}
