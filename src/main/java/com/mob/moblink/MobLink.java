package com.mob.moblink;

import android.content.Context;
import android.content.Intent;

import com.mob.moblink.core.LinkManager;
import com.mob.moblink.core.MobLinkLog;

/**
 * Entry point of the deep-link SDK.
 */
public class MobLink {
    private static final int SDK_VERSION = 110;
    private static Context context;
    private static String appKey;

    /**
     * Creates the link manager and starts its thread, so its handler exists before any link or
     * scene check is posted. Later calls do nothing.
     */
    public static synchronized void initSDK(Context ctx, String key) {
        if (context != null) {
            return;
        }
        context = ctx.getApplicationContext();
        appKey = key;
        MobLinkLog.create(context, SDK_VERSION, key);
        LinkManager.getInstance(context, key).startThread();
    }

    /**
     * Hands a link intent to the manager; the listener gets the decoded link. A null intent, or a
     * call before initSDK, does nothing.
     */
    public static void setIntentHandler(Intent intent, ActionListener listener) {
        if (intent == null || context == null) {
            return;
        }
        LinkManager.getInstance(context, appKey).handleNewIntent(intent, listener);
    }
}
