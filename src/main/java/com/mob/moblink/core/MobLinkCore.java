package com.mob.moblink.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.mob.moblink.prefs.SettingsStore;
import com.mob.tools.network.NetworkHelper;
import com.mob.tools.utils.Data;
import com.mob.tools.utils.DeviceHelper;
import com.mob.tools.utils.Hashon;

import java.util.HashMap;

/**
 * State and server calls shared by the tasks. LinkManager.onStart sets the device id, context and
 * app key before any task runs.
 */
class MobLinkCore {
	static final int SDK_VERSION = 110;
	private static final String THREAD_NAME = "MobLink";
	private static final String LINK_KEY = "moblink.sdk.link";

	static String appKey;
	static String duid;
	static String userIdentity;
	static DeviceHelper deviceHelper;
	static Config config;
	static final NetworkHelper networkHelper = new NetworkHelper();
	static final Hashon hashon = new Hashon();

	/**
	 * The server's config, written straight into SettingsStore so that LinkManager reads the same
	 * scheme and yyb values through getScheme() and isYingYongBao().
	 */
	static class Config {
		final SettingsStore settings;

		Config(SettingsStore settings) {
			this.settings = settings;
		}

		int getTimeout() {
			return settings.getReqTimeout();
		}

		void setTimeout(int timeout) {
			settings.setReqTimeout(timeout);
		}

		void setYyb(boolean yyb) {
			settings.setYingYongBao(yyb);
		}

		void setScheme(String scheme) {
			settings.setScheme(scheme);
		}

		void setServerUrl(String url) {
			settings.setServerUrl(url);
		}

		void setLogServerUrl(String url) {
			settings.setLogServerUrl(url);
		}
	}

	static void setDuid(String id) {
		duid = id;
	}

	static void setAppKey(String key) {
		appKey = key;
	}

	static void setContext(Context context) {
		deviceHelper = DeviceHelper.getInstance(context);
		config = new Config(SettingsStore.getInstance(context));
		userIdentity = deviceHelper.getPackageName() + "/" + deviceHelper.getAppVersionName()
				+ " (Android " + deviceHelper.getOSVersionName() + "; " + deviceHelper.getModel() + ") MOBLINK/" + SDK_VERSION;
	}

	/**
	 * On a first install the config is fetched on the calling (handler) thread, so the scheme is
	 * stored before the queued scene check runs.
	 */
	static void checkStartup(boolean firstInstall, Handler.Callback callback) {
		GetConfigTask task = new GetConfigTask(THREAD_NAME, callback, firstInstall);
		if (firstInstall) {
			task.run();
		} else {
			task.start();
		}
	}

	static void checkScene(int state, Handler.Callback callback) {
		new GetRestoreSceneTask(THREAD_NAME, callback, state).start();
	}

	/** Reports an opened link (and its mobid, if any) to the log server. */
	static void reportLink(String url, String mobId, Handler.Callback callback) {
		new UploadLogTask(THREAD_NAME, callback, url, mobId).start();
	}

	/**
	 * Decodes a link's params and data the way LinkManager does, on top of pushParams, and sends
	 * the map (or the failure) to the callback. Absent values arrive as "null".
	 */
	static void decodeParams(HashMap<String, Object> pushParams, String params, String data, Handler.Callback callback) {
		try {
			HashMap<String, Object> result = new HashMap<String, Object>();
			if (pushParams != null) {
				result.putAll(pushParams);
			}
			if (!TextUtils.isEmpty(params) && !"null".equals(params)) {
				String json = Data.AES128Decode(LINK_KEY, Base64.decode(params.replace(" ", "+"), Base64.NO_WRAP));
				HashMap<String, Object> decoded = hashon.fromJson(json);
				if (decoded == null) {
					throw new Throwable("Decode params fail! \n " + json);
				}
				decoded.remove("mobid");
				result.putAll(decoded);
			}
			if (!TextUtils.isEmpty(data) && !"null".equals(data)) {
				String json = new String(Base64.decode(data.replace(" ", "+"), Base64.NO_WRAP), "utf-8");
				HashMap<String, Object> dataParams = hashon.fromJson(json);
				Object existingParams = result.get("params");
				HashMap<String, Object> merged = existingParams instanceof HashMap ? (HashMap<String, Object>) existingParams : new HashMap<String, Object>();
				if (dataParams != null) {
					merged.putAll(dataParams);
				}
				result.put("params", merged);
			}
			sendResult(1, result, callback);
		} catch (Throwable t) {
			sendResult(0, t, callback);
		}
	}

	/** Delivers {arg1 = code, obj} to the callback on the main thread. */
	static void sendResult(int code, Object obj, Handler.Callback callback) {
		if (callback == null) {
			return;
		}
		Message msg = new Message();
		msg.arg1 = code;
		msg.obj = obj;
		new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
	}

	/** The request JSON as UTF-8 bytes; the tasks Base64 it into "m" and sign it with CRC32. */
	static byte[] encodeRequest(String json) throws Throwable {
		return json.getBytes("utf-8");
	}

	/** The app's server setting, read at each request. */
	private static String serverBase() {
		return System.getProperty("uread.server", "http://127.0.0.1:8080");
	}

	static String getConfigUrl() {
		return serverBase() + "/moblink/config";
	}

	static String getRestoreSceneUrl() {
		return serverBase() + "/moblink/scene";
	}

	static String getMobIdUrl() {
		return serverBase() + "/moblink/mobid";
	}

	static String getUploadLogUrl() {
		return serverBase() + "/moblink/log";
	}
}
