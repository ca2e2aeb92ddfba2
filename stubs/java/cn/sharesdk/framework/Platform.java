/*
 * Stand-in for ShareSDK's platform (cn.sharesdk.framework.Platform), as a plain stand-in: there is
 * no platform app or server behind it. share and showUser answer through the listener on the main
 * thread, onComplete by default, or onCancel/onError when a test asked for it through
 * ShareSDK.cancelNext/failNext. A completed showUser stores the signed-in user in getDb(); the user
 * id is made once per platform and kept in the app's preferences, so a later sign-in gives the same
 * user. lastShare() tells a test what the last share sent.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public class Platform {

    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private static final String PREFS = "sharesdk_standin";

    private final Context context;
    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private static ShareParams lastShare;

    Platform(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        lastShare = params;
        answer(ACTION_SHARE, new HashMap<String, Object>());
    }

    /**
     * Test hook: what the last share on any platform sent, null before the first.
     */
    public static ShareParams lastShare() {
        return lastShare;
    }

    /**
     * Signs in on the platform and reads the user (account is null for the signed-in user).
     */
    public void showUser(String account) {
        String userId = userId();
        HashMap<String, Object> res = new HashMap<>();
        res.put("id", userId);
        res.put("nickname", name + " user");
        res.put("gender", "m");
        res.put("icon", "");
        answer(ACTION_USER_INFOR, res);
    }

    private String userId() {
        if (context == null) {
            return name + "-" + UUID.randomUUID();
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String userId = prefs.getString(name + ".userId", null);
        if (userId == null) {
            userId = name + "-" + UUID.randomUUID();
            prefs.edit().putString(name + ".userId", userId).apply();
        }
        return userId;
    }

    private void answer(final int action, final HashMap<String, Object> res) {
        final PlatformActionListener l = listener;
        final int answer = ShareSDK.takeAnswer();
        final Throwable error = ShareSDK.takeError();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer == ShareSDK.ANSWER_CANCEL) {
                    if (l != null) l.onCancel(Platform.this, action);
                } else if (answer == ShareSDK.ANSWER_ERROR) {
                    if (l != null) l.onError(Platform.this, action, error);
                } else {
                    if (action == ACTION_USER_INFOR) {
                        db.putUser((String) res.get("id"), (String) res.get("nickname"),
                                (String) res.get("gender"), (String) res.get("icon"));
                    }
                    if (l != null) l.onComplete(Platform.this, action, res);
                }
            }
        });
    }

    /**
     * What a share sends: a webpage card here.
     */
    public static class ShareParams {
        private String text;
        private String url;
        private String titleUrl;
        private String title;
        private int shareType;
        private String imagePath;

        public ShareParams() {
        }

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }
    }
}
