/*
 * Completes a scene check started by LinkManager.handleSceneCheck: it clears the pending flag,
 * signals the listener, and, when arg1 is 1 with a URL in obj, either decodes the link for the
 * listener or reopens it as a VIEW intent. The decode path mirrors LinkManager.handleDecodedLink
 * but drops mobid and reports nothing; the relaunch path marks the URL with up=f so
 * LinkManager.handleIntent skips the link report.
 */
package com.mob.moblink.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.mob.tools.utils.Data;

import java.util.HashMap;
import java.util.Map;

class SceneRestoreCallback implements Handler.Callback {

	final LinkManager manager;

	SceneRestoreCallback(LinkManager manager) {
		this.manager = manager;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Cleared first, so a new scene check can be queued even when the work below fails.
		manager.sceneCheckPending = false;
		if (manager.restoreSceneListener != null) {
			manager.restoreSceneListener.onFinishCheckScene();
		}
		if (null != msg && msg.arg1 == 1 && msg.obj != null) {
			String url = String.valueOf(msg.obj);
			Uri uri = Uri.parse(url);
			if (!TextUtils.isEmpty(url)) {
				// When isCloseRestoreScene is true, the data goes straight to the listener and no
				// activity is started.
				if (manager.restoreSceneListener != null && manager.restoreSceneListener.isCloseRestoreScene()) {
					HashMap<String, Object> pushParams = new HashMap<String, Object>();
					String param = uri.getQueryParameter("params");
					String data = uri.getQueryParameter("data");
					try {
						if (!TextUtils.isEmpty(param)) {
							String encodedParams = new String(param.getBytes(), "utf-8");
							encodedParams = encodedParams.replace(" ", "+");
							String json = Data.AES128Decode("moblink.sdk.link", Base64.decode(encodedParams, Base64.NO_WRAP));
							pushParams = manager.hashon.fromJson(json);
							pushParams.remove("mobid");
						}
						if (!TextUtils.isEmpty(data)) {
							String encodedData = new String(data.getBytes(), "utf-8");
							encodedData = encodedData.replace(" ", "+");
							String json = new String(Base64.decode(encodedData, Base64.NO_WRAP));
							HashMap<String, Object> dataParams = manager.hashon.fromJson(json);
							HashMap<String, Object> existingParams = null;
							try {
								existingParams = (HashMap) pushParams.remove("params");
							} catch (Throwable t) {
							}
							if (existingParams == null) {
								pushParams.put("params", dataParams);
							} else {
								for (Map.Entry<String, Object> entry : dataParams.entrySet()) {
									existingParams.put(entry.getKey(), entry.getValue());
								}
								pushParams.put("params", existingParams);
							}
						}
						// With neither params nor data present, the listener gets an empty map; if
						// any decode step throws, it gets nothing.
						if (manager.restoreSceneListener != null) {
							manager.restoreSceneListener.onReturnSceneData(pushParams);
						}
					} catch (Throwable t) {
						MobLinkLog.getInstance().d(t);
					}
				} else {
					try {
						// The flag is a new query when the link has none, else one more parameter.
						if (uri.getQuery() == null) {
							url += "?up=f";
						} else {
							url += "&up=f";
						}
						Intent intent = new Intent();
						intent.setData(Uri.parse(url));
						intent.setAction(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// FLAG_ACTIVITY_NEW_TASK is required because manager.context is the
						// application context, not an activity.
						manager.context.startActivity(intent);
					} catch (Throwable t) {
						MobLinkLog.getInstance().d(t);
					}
				}
			}
		}
		// Returning false marks the message as not fully handled by this callback.
		return false;
	}

}
