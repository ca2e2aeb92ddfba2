/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK), the social sign-in and share SDK: a plain
 * stand-in with no network and no platform app behind it. A share or a sign-in (showUser) answers
 * through the PlatformActionListener on the main thread, as a platform would: onComplete unless a
 * test asked for the next answer to be a cancel (cancelNext) or an error (failNext).
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {

    static final int ANSWER_COMPLETE = 0;
    static final int ANSWER_CANCEL = 1;
    static final int ANSWER_ERROR = 2;

    private static Context context;
    private static final HashMap<String, Platform> platforms = new HashMap<>();
    private static int nextAnswer = ANSWER_COMPLETE;
    private static Throwable nextError;

    public static void initSDK(Context ctx) {
        context = ctx.getApplicationContext();
        // a new app process: platforms are made again on this context, reading its preferences
        platforms.clear();
    }

    /**
     * One platform object per name, so its db keeps the user of an earlier sign-in.
     */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(context, name);
            platforms.put(name, platform);
        }
        return platform;
    }

    /**
     * Test hook: the next share or sign-in, on any platform, answers onCancel.
     */
    public static synchronized void cancelNext() {
        nextAnswer = ANSWER_CANCEL;
        nextError = null;
    }

    /**
     * Test hook: the next share or sign-in, on any platform, answers onError with this error (a
     * generic one when null).
     */
    public static synchronized void failNext(Throwable error) {
        nextAnswer = ANSWER_ERROR;
        nextError = error != null ? error : new Throwable("platform error");
    }

    /**
     * Test hook: the next share or sign-in answers onComplete again (the default).
     */
    public static synchronized void completeNext() {
        nextAnswer = ANSWER_COMPLETE;
        nextError = null;
    }

    static synchronized int takeAnswer() {
        int answer = nextAnswer;
        nextAnswer = ANSWER_COMPLETE;
        return answer;
    }

    static synchronized Throwable takeError() {
        Throwable error = nextError;
        nextError = null;
        return error;
    }
}
