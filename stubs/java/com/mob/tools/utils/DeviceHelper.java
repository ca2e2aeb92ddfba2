/*
 * Stand-in for MobTools' DeviceHelper (com.mob.tools.utils.DeviceHelper), which can't be had here:
 * the device and app facts the MobLink tasks send. No method throws; a fact that can't be read is
 * null.
 */
package com.mob.tools.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceHelper {
	private static DeviceHelper instance;
	private final Context context;

	private DeviceHelper(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized DeviceHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceHelper(context);
		}
		return instance;
	}

	public String getOSVersionName() {
		return Build.VERSION.RELEASE;
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getPackageName() {
		return context.getPackageName();
	}

	public String getAppVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Throwable t) {
			return null;
		}
	}

	/** "none", "wifi", or the mobile subtype name in lower case (for example "lte"). */
	public String getDetailNetworkTypeForStatic() {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return "none";
			}
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return "wifi";
			}
			String sub = info.getSubtypeName();
			return sub != null && sub.length() > 0 ? sub.toLowerCase() : info.getTypeName().toLowerCase();
		} catch (Throwable t) {
			return null;
		}
	}

	/** The operator's MCC+MNC, or null when there is none. */
	public String getCarrier() {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String op = tm.getSimOperator();
			return op != null && op.length() > 0 ? op : null;
		} catch (Throwable t) {
			return null;
		}
	}
}
