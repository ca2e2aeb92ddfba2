/*
 * NLog subclass that, when built through create, attaches a LogCollector carrying the SDK version
 * and app key under the MOBLINK tag; getInstance returns the shared logger for that tag.
 */
package com.mob.moblink.core;

import android.content.Context;

import com.mob.tools.log.NLog;

public class MobLinkLog extends NLog {

	private MobLinkLog(Context context, int sdkver, String appkey) {
		setCollector("MOBLINK", new LogCollector(this, context, sdkver, appkey));
	}

	@Override
	protected String getSDKTag() {
		return "MOBLINK";
	}

	public static MobLinkLog create(Context context, int sdkver, String appkey) {
		return new MobLinkLog(context, sdkver, appkey);
	}

	public static NLog getInstance() {
		return getInstanceForSDK("MOBLINK", true);
	}

}
