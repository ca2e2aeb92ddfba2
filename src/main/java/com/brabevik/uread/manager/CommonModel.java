/*
 * Sends user feedback and checks the server's version configuration, reporting each outcome to the
 * listener that NotificationCenter returns for the matching listener class. init must run before
 * either call, because both read the stored ApiClient and the update check also reads the stored
 * Context. Feedback also reads the user id from the stored UserStore.
 */
package com.brabevik.uread.manager;

import android.content.Context;
import android.util.Log;

import com.brabevik.uread.callback.SimpleListeners;
import com.brabevik.uread.manager.network.ApiClient;
import com.brabevik.uread.manager.user.UserStore;
import com.brabevik.uread.entity.AppUpdateInfo;
import com.brabevik.uread.notification.NotificationCenter;
import com.brabevik.uread.util.CommonUtils;
import com.brabevik.uread.util.GsonHelper;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

public enum CommonModel {

    INSTANCE;

    private Context context;
    private ApiClient httpClient;
    private UserStore userSession;

    public void init(Context context, ApiClient client, UserStore userSession) {
        this.context = context;
        this.httpClient = client;
        this.userSession = userSession;
    }

    /**
     * Posts the user id and text to the feedback endpoint. Unlike the article and origin requests,
     * it makes no login check before reading getUser().id.
     */
    public void submitFeedback(String content) {

        Map<String, String> params = new HashMap<>();
        params.put("userId", userSession.getUser().id);
        params.put("content", content);

        httpClient.post("/mail/addition", params, new ApiClient.PostCallback() {

            @Override
            public void onFailure(int code, String message) {
                NotificationCenter.INSTANCE.getObserver(SimpleListeners.ResultListener.class).onFailure(code, message);
            }

            @Override
            public void onSuccess(String result, String message) {
                NotificationCenter.INSTANCE.getObserver(SimpleListeners.ResultListener.class).onSuccess(message);
            }
        });
    }

    public void checkAppUpdate() {

        httpClient.get("/config/version", null, new ApiClient.GetCallback() {

            // A failed version request notifies no listener, so no update prompt appears.
            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onSuccess(String result, String message) {

                // The update fields sit under "configurations" in the response and are mapped onto
                // AppUpdateInfo.
                JsonElement config = GsonHelper.getJsonElement(result, "configurations");
                AppUpdateInfo updateInfo = GsonHelper.fromJsonElement(config, AppUpdateInfo.class);
                String version = CommonUtils.getVersionName(context);

                // Without an installed version name the check ends here and neither prompt fires.
                if (version != null) {

                    // The forced check runs first, so a version that compareVersion ranks under
                    // both minVersion and maxVersion gets only the forced prompt. A version at or
                    // above maxVersion gets no prompt.
                    if (CommonUtils.compareVersion(version, updateInfo.minVersion) < 0) {

                        Log.v("CommonModel", "getAppInfo forcedDescription : " + updateInfo.forcedDescription);
                        NotificationCenter.INSTANCE.getObserver(SimpleListeners.AppUpdateListener.class)
                                .onForceUpdate(updateInfo.forcedDescription, updateInfo.url);

                    } else if (CommonUtils.compareVersion(version, updateInfo.maxVersion) < 0) {

                        Log.v("CommonModel", "getAppInfo suggestDescription : " + updateInfo.suggestDescription);
                        NotificationCenter.INSTANCE.getObserver(SimpleListeners.AppUpdateListener.class)
                                .onSuggestUpdate(updateInfo.suggestDescription, updateInfo.url);
                    }
                }
            }
        });
    }
}
