/*
 * Process-wide wrapper over one SharePrefrenceHelper store named MOBLINK. It holds the persisted
 * install and YingYongBao flags, the request timeout, the link scheme and the server URLs. Each
 * accessor locks on the helper object, so reads and writes from different threads run one at a
 * time.
 */
package com.mob.moblink.prefs;

import android.content.Context;

import com.mob.tools.utils.SharePrefrenceHelper;

public class SettingsStore {

	private SharePrefrenceHelper preferences;
	private static SettingsStore sInstance;

	/**
	 * The first caller's context builds the store, and contexts passed later are ignored.
	 */
	public static SettingsStore getInstance(Context context) {
		if(sInstance == null) {
			sInstance = new SettingsStore(context, "MOBLINK");
		}
		return sInstance;
	}

	private SettingsStore(Context context, String name) {
		preferences = new SharePrefrenceHelper(context.getApplicationContext());
		preferences.open(name, 1);
	}

	public void setYingYongBao(boolean yingYongBao){
		synchronized (preferences) {
			preferences.putBoolean("yingYongBao", yingYongBao);
		}
	}

	public boolean isYingYongBao() {
		synchronized (preferences) {
			return preferences.getBoolean("yingYongBao");
		}
	}

	public int getReqTimeout() {
		synchronized (preferences) {
			int reqTimeout =  preferences.getInt("reqTimeout");
			// Values of zero or below fall back to 5. Example: a stored -3 gives 5, and a stored 8
			// gives 8.
			return reqTimeout > 0 ? reqTimeout : 5;
		}
	}

	public void setReqTimeout(int reqTimeout) {
		synchronized (preferences){
			preferences.putInt("reqTimeout", reqTimeout);
		}
	}

	public boolean isAppInstall() {
		synchronized (preferences) {
			return preferences.getBoolean("appInstall");
		}
	}

	public void setAppInstall(boolean appInstall){
		synchronized (preferences){
			preferences.putBoolean("appInstall",appInstall);
		}
	}

	public void setScheme(String scheme){
		synchronized (preferences) {
			preferences.putString("scheme", scheme);
		}
	}

	public String getScheme(){
		synchronized (preferences) {
			return preferences.getString("scheme");
		}
	}

	/**
	 * Saving a server URL also clears debuggable, which getServerUrl checks before returning the
	 * URL.
	 */
	public void setServerUrl(String serverUrl) {
		synchronized (preferences) {
			preferences.putString("serverUrl", serverUrl);
			preferences.putBoolean("debuggable", false);
		}
	}

	public String getServerUrl() {
		synchronized (preferences) {
			// While debuggable is set, the stored URL is hidden and null is returned instead.
			if (preferences.getBoolean("debuggable")) {
				return null;
			}
			return preferences.getString("serverUrl");
		}
	}

	public void setLogServerUrl(String logServerUrl) {
		synchronized (preferences) {
			preferences.putString("logServerUrl", logServerUrl);
		}
	}

	public String getLogServerUrl() {
		synchronized (preferences) {
			return preferences.getString("logServerUrl");
		}
	}


}
