/*
 * Sends the account requests of the app's user through ApiClient and republishes every answer to
 * the NotificationCenter observer of the matching listener type. init must run first, since every
 * method reads the session store or the client it sets. Most requests take the user id from
 * UserStore at call time. A successful answer may replace the stored user, fill the cached
 * configurations or industries, or pass a single payload key on. logout clears both caches along
 * with the session. The occupation helpers turn an industry list into picker columns, codes and
 * display names.
 */
package com.brabevik.uread.manager.user;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.brabevik.uread.R;
import com.brabevik.uread.callback.ConfigListeners;
import com.brabevik.uread.entity.Configurations;
import com.brabevik.uread.entity.Industry;
import com.brabevik.uread.entity.UserInfo;
import com.brabevik.uread.favor.CollectionCache;
import com.brabevik.uread.favor.CollectionManager;
import com.brabevik.uread.manager.callback.UserListeners;
import com.brabevik.uread.manager.context.ContextHolder;
import com.brabevik.uread.manager.network.ApiClient;
import com.brabevik.uread.manager.origin.OriginCache;
import com.brabevik.uread.manager.origin.OriginModel;
import com.brabevik.uread.notification.NotificationCenter;
import com.brabevik.uread.util.GsonHelper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Login, account binding and profile requests. The session itself lives in UserStore. Results
 * reach NotificationCenter observers, not return values. Calls that need a user fail at once with
 * code -1 and the localized warning when logged out, and nothing is sent.
 */
public enum UserModel {

    INSTANCE;

    public static final String TAG = UserModel.class.getSimpleName();

    /**
     * Read here only to look up the not-logged-in warning text.
     */
    private Context context;
    private ApiClient httpClient;
    private ContextHolder contextHolder;
    private UserStore userSession;
    /**
     * Both caches are filled only by a successful fetch and set back to null by logout.
     */
    private Configurations configurations;
    private List<Industry> industries;

    /**
     * Must run before any other method: isLoggedIn reads userSession, and every request goes
     * through httpClient.
     */
    public void init(Context context, ApiClient httpClient, ContextHolder contextHolder, UserStore userSession) {
        this.context = context;
        this.httpClient = httpClient;
        this.contextHolder = contextHolder;
        this.userSession = userSession;
    }

    public boolean isLoggedIn() {
        return userSession.isLoggedIn();
    }

    /**
     * Null when logged out.
     */
    public UserInfo getUser() {
        return userSession.getUser();
    }

    public void saveUser(UserInfo userInfo) {
        userSession.setUser(userInfo);
    }

    /**
     * Ends the session and drops everything cached for this user.
     */
    public void logout() {
        // After this, getConfigurations and getIndustries return null until they are fetched
        // again, and the favorites and followed-origin caches start empty for the next user.
        userSession.clear();
        configurations = null;
        industries = null;
        CollectionCache.INSTANCE.clear();
        OriginCache.INSTANCE.clearOrigins();
    }

    private String unLoginMessage() {
        // Every logged-out failure pairs this same text with code -1.
        return context.getString(R.string.warn_un_login);
    }

    private UserInfo parseUser(String result) {
        // Reads the "userInfo" key of the whole response body that ApiClient hands to onSuccess.
        return GsonHelper.fromJsonElement(GsonHelper.getJsonElement(result, "userInfo"), UserInfo.class);
    }

    /**
     * Keeps the user the server sent back, or the given one when the answer carries none.
     */
    private void saveReturnedUser(String result, UserInfo fallback) {
        // The modify calls pass the edited user as fallback, so local edits survive an answer
        // without "userInfo". The bind calls pass null, so the stored user changes only if the
        // server sends one.
        UserInfo user = parseUser(result);
        if (user != null) {
            saveUser(user);
        } else if (fallback != null) {
            saveUser(fallback);
        }
    }

    /**
     * 获取单点登录用的一次性token
     */
    public void fetchSsoToken() {

        // No login check and no params, so this works while logged out and the GET goes to the
        // bare path. The token comes from the "ssoToken" key.
        httpClient.get("/user/sso_token", null, new ApiClient.GetCallback() {

            @Override
            public void onSuccess(String result, String message) {
                NotificationCenter.INSTANCE.getObserver(UserListeners.SsoTokenListener.class)
                        .onSsoTokenSuccess(GsonHelper.getJsonString(result, "ssoToken"));
            }

            @Override
            public void onFailure(int code, String message) {
                NotificationCenter.INSTANCE.getObserver(UserListeners.SsoTokenListener.class).onSsoTokenError(code, message);
            }
        });
    }

    /**
     * 第三方账号登录
     */
    public void loginBySso(String sso, String sign, String platform, String portrait, String userName) {

        Log.v(TAG, "loginBySso platform:" + platform);

        Map<String, String> params = new HashMap<String, String>();
        params.put("sso", sso);
        params.put("sign", sign);
        params.put("platform", platform);
        params.put("portraitUrl", portrait);
        // portrait and userName may be null; the client sends a null value as an empty string.
        params.put("nickName", userName);

        // A fresh LoginCallback per request. It holds no state of its own, only the outer model's.
        httpClient.post("/user/login_by_sso", params, new LoginCallback());
    }

    /**
     * 手机号和验证码登录，新号码即注册
     */
    public void loginByPhone(String phone, String verifyCode) {

        Log.v(TAG, "loginByPhone");

        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("verifyCode", verifyCode);

        // Shares LoginCallback with the SSO login, so both routes store and publish a user the
        // same way.
        httpClient.post("/user/login_by_phone", params, new LoginCallback());
    }

    /**
     * Both logins end here. The user is stored, the followed origins and the favorites of the new
     * user are loaded as at app start, and then the login is published.
     */
    private class LoginCallback implements ApiClient.PostCallback {

        @Override
        public void onSuccess(String result, String message) {

            // In this order: the user is saved, then the follow-up loads start, then observers
            // hear of the login.
            UserInfo user = parseUser(result);
            saveUser(user);

            // Each of these calls only starts its request. Their results go to their own
            // observers, not back here.
            OriginModel.INSTANCE.fetchMyOrigins();
            CollectionManager.INSTANCE.loadFirstPage();

            NotificationCenter.INSTANCE.getObserver(ConfigListeners.UserInfoListener.class).onSuccess(user);
        }

        @Override
        public void onFailure(int code, String message) {
            // A failed login stores nothing and leaves the current session as it was.
            NotificationCenter.INSTANCE.getObserver(ConfigListeners.UserInfoListener.class).onFailure(code, message);
        }
    }

    /**
     * 绑定手机号，tag原样回传
     */
    public void bindPhone(final String tag, String phone, String verifyCode) {

        // Every logged-out check reports synchronously on the calling thread, before the method
        // returns. Server answers, by contrast, arrive later on the main thread.
        if (!isLoggedIn()) {
            NotificationCenter.INSTANCE.getObserver(UserListeners.BindPhoneListener.class)
                    .onBindPhoneError(tag, -1, unLoginMessage());
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        // The user id is taken at call time. A logout before the answer arrives does not cancel
        // the request.
        params.put("userId", userSession.getUser().id);
        params.put("phone", phone);
        params.put("verifyCode", verifyCode);

        httpClient.post("/user/bind_phone", params, new ApiClient.PostCallback() {

            @Override
            public void onSuccess(String result, String message) {
                // With a null fallback, the stored user changes only when the answer carries
                // "userInfo".
                saveReturnedUser(result, null);
                NotificationCenter.INSTANCE.getObserver(UserListeners.BindPhoneListener.class).onBindPhoneSuccess(tag);
            }

            @Override
            public void onFailure(int code, String message) {
                NotificationCenter.INSTANCE.getObserver(UserListeners.BindPhoneListener.class).onBindPhoneError(tag, code, message);
            }
        });
    }

    /**
     * 绑定第三方账号
     */
    public void bindSso(String sso, String sign, String platform) {

        if (!isLoggedIn()) {
            NotificationCenter.INSTANCE.getObserver(ConfigListeners.SsoBindListener.class)
                    .onFailure(-1, unLoginMessage());
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userSession.getUser().id);
        params.put("sso", sso);
        params.put("sign", sign);
        params.put("platform", platform);

        httpClient.post("/user/bind_sso", params, new ApiClient.PostCallback() {

            @Override
            public void onSuccess(String result, String message) {
                // Same rule as bindPhone: the stored user is replaced only by one the server
                // returns.
                saveReturnedUser(result, null);
                NotificationCenter.INSTANCE.getObserver(ConfigListeners.SsoBindListener.class).onComplete();
            }

            @Override
            public void onFailure(int code, String message) {
                NotificationCenter.INSTANCE.getObserver(ConfigListeners.SsoBindListener.class).onFailure(code, message);
            }
        });
    }

    /**
     * 解绑，platform为QQ、WeiBo或Phone
     */
    public void unbindPlatform(String platform) {

        if (!isLoggedIn()) {
            NotificationCenter.INSTANCE.getObserver(ConfigListeners.UnbindListener.class)
                    .onFailure(-1, unLoginMessage());
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userSession.getUser().id);
        params.put("platform", platform);

        httpClient.post("/user/unbind", params, new ApiClient.PostCallback() {

            @Override
            public void onSuccess(String result, String message) {
                // Unbinding leaves the stored user and the cached configurations untouched; they
                // show the old binding until fetched again.
                NotificationCenter.INSTANCE.getObserver(ConfigListeners.UnbindListener.class).onSuccess();
            }

            @Override
            public void onFailure(int code, String message) {
                NotificationCenter.INSTANCE.getObserver(ConfigListeners.UnbindListener.class).onFailure(code, message);
            }
        });
    }

    /**
     * The last fetched configurations; null until fetched and after logout.
     */
    public Configurations getConfigurations() {
        return configurations;
    }

    /**
     * 拉取账号的绑定状态
     */
    public void fetchConfigurations() {

        if (!isLoggedIn()) {
            NotificationCenter.INSTANCE.getObserver(ConfigListeners.ConfigLoadListener.class)
                    .onFailure(-1, unLoginMessage());
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userSession.getUser().id);

        httpClient.get("/user/configurations", params, new ApiClient.GetCallback() {

            @Override
            public void onSuccess(String result, String message) {
                // Replaced only on success; a failure keeps the previous value. Observers receive
                // the same object that getConfigurations returns.
                configurations = GsonHelper.fromJsonElement(GsonHelper.getJsonElement(result, "configurations"), Configurations.class);
                NotificationCenter.INSTANCE.getObserver(ConfigListeners.ConfigLoadListener.class).onSuccess(configurations);
            }

            @Override
            public void onFailure(int code, String message) {
                NotificationCenter.INSTANCE.getObserver(ConfigListeners.ConfigLoadListener.class).onFailure(code, message);
            }
        });
    }

    /**
     * 获取微信绑定码
     */
    public void fetchWechatBindCode() {

        if (!isLoggedIn()) {
            NotificationCenter.INSTANCE.getObserver(ConfigListeners.WechatBindCodeListener.class)
                    .onFailure(-1, unLoginMessage());
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userSession.getUser().id);

        httpClient.get("/user/wechat_bind_code", params, new ApiClient.GetCallback() {

            @Override
            public void onSuccess(String result, String message) {
                // Only the "bindCode" string of the answer is passed on; nothing is cached.
                NotificationCenter.INSTANCE.getObserver(ConfigListeners.WechatBindCodeListener.class)
                        .onSuccess(GsonHelper.getJsonString(result, "bindCode"));
            }

            @Override
            public void onFailure(int code, String message) {
                NotificationCenter.INSTANCE.getObserver(ConfigListeners.WechatBindCodeListener.class).onFailure(code, message);
            }
        });
    }

    /**
     * The last fetched industries; null until fetched and after logout.
     */
    public List<Industry> getIndustries() {
        return industries;
    }

    /**
     * 拉取行业和职业列表，tag原样回传
     */
    public void fetchOccupationTags(final String tag) {

        // No login check and no user id, so industries can be fetched while logged out.
        httpClient.get("/config/industries", null, new ApiClient.GetCallback() {

            @Override
            public void onSuccess(String result, String message) {
                // The TypeToken subclass keeps the generic type ArrayList<Industry> at runtime for
                // Gson. Observers get the same list that is cached.
                industries = GsonHelper.fromJsonToken(GsonHelper.getJsonElement(result, "industries"), new TypeToken<ArrayList<Industry>>() {
                });
                NotificationCenter.INSTANCE.getObserver(ConfigListeners.IndustryListener.class).onSuccess(tag, industries);
            }

            @Override
            public void onFailure(int code, String message) {
                NotificationCenter.INSTANCE.getObserver(ConfigListeners.IndustryListener.class).onFailure(tag, code, message);
            }
        });
    }

    /**
     * The occupation names of each industry, in the same order, for the picker's second column.
     */
    public List<List<String>> getOccupationNames(List<Industry> industries) {
        // Works on the list passed in, not on the cache, so industries must not be null. An
        // industry with null occupations still gets an empty inner list, so index i always matches
        // industry i. Example: A with occupations x and y, and B with none, gives [[x, y], []].
        List<List<String>> names = new ArrayList<List<String>>();
        for (Industry industry : industries) {
            List<String> occupationNames = new ArrayList<String>();
            if (industry.occupations != null) {
                for (Industry.Occupation occupation : industry.occupations) {
                    occupationNames.add(occupation.occupationName);
                }
            }
            names.add(occupationNames);
        }
        return names;
    }

    /**
     * The code stored in UserInfo.occupation: "industryId-occupationId".
     */
    public String getOccupationCode(List<Industry> industries, int industryIndex, int occupationIndex) {
        Industry industry = industries.get(industryIndex);
        // Example: industry id 3 with occupation id 12 gives "3-12". Both indexes must be in range
        // and occupations must be non-null, or the list access throws.
        return industry.industryId + "-" + industry.occupations.get(occupationIndex).occupationId;
    }

    /**
     * "industryName-occupationName" for a code, or "" when no entry has that code.
     */
    public String getOccupationName(List<Industry> industries, String code) {
        if (industries != null && code != null) {
            for (Industry industry : industries) {
                if (industry.occupations != null) {
                    for (Industry.Occupation occupation : industry.occupations) {
                        // Rebuilds each code in getOccupationCode's format and compares. The first
                        // match wins, so with industry "Tech" and occupation "Developer", "3-12"
                        // gives "Tech-Developer".
                        if (code.equals(industry.industryId + "-" + occupation.occupationId)) {
                            return industry.industryName + "-" + occupation.occupationName;
                        }
                    }
                }
            }
        }
        // A null list, a null code or no match all give "".
        return "";
    }

    /**
     * 修改职业，tag原样回传
     */
    public void modifyOccupation(final String tag, final UserInfo userInfo) {

        if (!isLoggedIn()) {
            NotificationCenter.INSTANCE.getObserver(ConfigListeners.OccupationChangeListener.class)
                    .onFailure(tag, -1, unLoginMessage());
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userSession.getUser().id);
        // Only the occupation field is sent. The rest of userInfo matters only as the fallback
        // saved on success.
        params.put("occupation", userInfo.occupation);

        httpClient.post("/user/occupation", params, new ApiClient.PostCallback() {

            @Override
            public void onSuccess(String result, String message) {
                // If the answer carries no "userInfo", the passed userInfo object itself becomes
                // the stored user.
                saveReturnedUser(result, userInfo);
                NotificationCenter.INSTANCE.getObserver(ConfigListeners.OccupationChangeListener.class).onSuccess(tag);
            }

            @Override
            public void onFailure(int code, String message) {
                NotificationCenter.INSTANCE.getObserver(ConfigListeners.OccupationChangeListener.class).onFailure(tag, code, message);
            }
        });
    }

    /**
     * 修改个人资料，成功后保存并通知资料页刷新
     */
    public void modifyUserInfo(final UserInfo userInfo) {

        if (!isLoggedIn()) {
            NotificationCenter.INSTANCE.getObserver(ConfigListeners.UserInfoModifyListener.class)
                    .onFailure(-1, unLoginMessage());
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userSession.getUser().id);
        params.put("nickName", userInfo.name);
        // String.valueOf sends gender and graduationYear as text. Null string fields go out as
        // empty strings.
        params.put("gender", String.valueOf(userInfo.gender));
        params.put("company", userInfo.company);
        params.put("occupation", userInfo.occupation);
        params.put("graduationYear", String.valueOf(userInfo.graduationYear));
        params.put("portraitUrl", userInfo.portrait);

        httpClient.post("/user/modification", params, new ApiClient.PostCallback() {

            @Override
            public void onSuccess(String result, String message) {
                saveReturnedUser(result, userInfo);
                // Both observers run after the user is saved, so a sync listener that reads
                // getUser sees the new values.
                NotificationCenter.INSTANCE.getObserver(ConfigListeners.UserInfoModifyListener.class).onSuccess();
                NotificationCenter.INSTANCE.getObserver(ConfigListeners.UserInfoSyncListener.class).onSuccess();
            }

            @Override
            public void onFailure(int code, String message) {
                NotificationCenter.INSTANCE.getObserver(ConfigListeners.UserInfoModifyListener.class).onFailure(code, message);
            }
        });
    }

    /**
     * 上传头像，图片以base64发送，成功后回传头像地址
     */
    public void uploadPortrait(String filePath) {

        if (!isLoggedIn()) {
            NotificationCenter.INSTANCE.getObserver(ConfigListeners.PortraitUploadListener.class)
                    .onFailure(-1, unLoginMessage());
            return;
        }

        // The file is read on the calling thread, before any request is sent.
        String image;
        try {
            File file = new File(filePath);
            // The whole file is held in memory, with its length cast to int. readFully throws
            // EOFException, an IOException, if the file is shorter than that length, so it ends in
            // the catch below.
            byte[] bytes = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                in.readFully(bytes);
            } finally {
                in.close();
            }
            // NO_WRAP keeps line breaks out of the encoding. Form encoding then escapes its '+',
            // '/' and '=' characters.
            image = Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (IOException e) {
            Log.e(TAG, "uploadPortrait read " + filePath, e);
            // Read failures reuse code -2 with the exception's message. String.valueOf gives
            // "null" when that message is null.
            NotificationCenter.INSTANCE.getObserver(ConfigListeners.PortraitUploadListener.class)
                    .onFailure(-2, String.valueOf(e.getMessage()));
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userSession.getUser().id);
        params.put("image", image);

        httpClient.post("/user/portrait", params, new ApiClient.PostCallback() {

            @Override
            public void onSuccess(String result, String message) {
                // Only the returned "portraitUrl" is passed on. The stored user's portrait is not
                // updated here.
                NotificationCenter.INSTANCE.getObserver(ConfigListeners.PortraitUploadListener.class)
                        .onSuccess(GsonHelper.getJsonString(result, "portraitUrl"));
            }

            @Override
            public void onFailure(int code, String message) {
                NotificationCenter.INSTANCE.getObserver(ConfigListeners.PortraitUploadListener.class).onFailure(code, message);
            }
        });
    }
}
