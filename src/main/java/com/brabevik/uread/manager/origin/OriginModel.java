/*
 * Manages content origins: it fetches recommended origins, the user's followed list and single
 * origin details, and follows or unfollows origins, all through ApiClient. Follow and unfollow
 * edit the list in OriginCache directly, a follow by URL refetches the whole list, and getOrigins
 * and originsHash read that cache. Every result goes to the listener class NotificationCenter
 * returns for that operation. User-bound calls stop with code -1 and the warn_un_login string when
 * userSession has no logged-in user. init must run before any call.
 */
package com.brabevik.uread.manager.origin;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.brabevik.uread.R;
import com.brabevik.uread.callback.OriginListeners;
import com.brabevik.uread.manager.network.ApiClient;
import com.brabevik.uread.manager.user.UserStore;
import com.brabevik.uread.entity.Discover;
import com.brabevik.uread.entity.Origin;
import com.brabevik.uread.notification.NotificationCenter;
import com.brabevik.uread.util.GsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum OriginModel {

    INSTANCE;

    private Context context;
    private OriginCache originCache;
    private UserStore userSession;
    private ApiClient httpClient;

    public void init(Context context, ApiClient httpClient, UserStore session, OriginCache originCache) {

        this.context = context;
        this.httpClient = httpClient;
        this.originCache = originCache;
        this.userSession = session;
    }

    /**
     * Returns the live cached list, not a copy, so changes made by a caller alter the cache.
     */
    public List<Origin> getOrigins() {
        return originCache.getOrigins();
    }

    /**
     * Uses the List hashCode contract, which combines element hashes in order. An empty list gives
     * 1, and adding, removing or reordering origins normally changes the value, so it can act as a
     * cheap change marker.
     */
    public int originsHash() {
        return getOrigins().hashCode();
    }

    /**
     * Discover is only read and written through the cache here; fetchRecommendedOrigins does not
     * store its result there.
     */
    public Discover getDiscover() {
        return originCache.getDiscover();
    }

    public void setDiscover(Discover discover) {
        originCache.setDiscover(discover);
    }

    /**
     * 获取源页面的接口
     */
    public void fetchRecommendedOrigins() {

        Log.v("OriginModel", "getRecommendOriginList");

        // This request sends no parameters and needs no login.
        httpClient.get("/origin/recommendation", null, new ApiClient.GetCallback() {

            @Override
            public void onFailure(int code, String message) {
                NotificationCenter.INSTANCE.getObserver(OriginListeners.DiscoverListener.class).onFailure(code, message);
            }

            @Override
            public void onSuccess(String result, String message) {

                // The Discover object sits under "data" in the reply.
                JsonElement discoverJson = GsonHelper.getJsonElement(result, "data");
                Discover discover = GsonHelper.fromJsonElement(discoverJson, Discover.class);

                // A reply that parses to null produces no callback at all, neither success nor
                // failure.
                if (discover != null) {
                    NotificationCenter.INSTANCE.getObserver(OriginListeners.DiscoverListener.class).onSuccess(discover);
                }
            }
        });
    }

    /**
     * 关注源，成功后加入本地缓存，不重新拉取我的列表
     */
    public void followOrigin(final Origin origin) {

        // Checked before reading origin.id or the user id, so a logged-out call sends nothing.
        if (!userSession.isLoggedIn()) {

            NotificationCenter.INSTANCE.getObserver(OriginListeners.OriginSaveListener.class)
                    .onFailure(-1, context.getString(R.string.warn_un_login));
            return;
        }

        Log.v("OriginModel", "followOrigin originId:" + origin.id);

        Map<String, String> params = new HashMap<String, String>();
        params.put("originId", origin.id);
        params.put("userId", userSession.getUser().id);

        httpClient.post("/origin/follow_by_id", params, new ApiClient.PostCallback() {

            @Override
            public void onFailure(int code, String message) {
                NotificationCenter.INSTANCE.getObserver(OriginListeners.OriginSaveListener.class).onFailure(code, message);
            }

            @Override
            public void onSuccess(String result, String message) {

                // The origin object passed in is appended as is, without checking whether it is
                // already cached.
                OriginCache.INSTANCE.addOrigin(origin);

                NotificationCenter.INSTANCE.getObserver(OriginListeners.OriginSaveListener.class).onSuccess(origin, message);
            }
        });
    }

    /**
     * 取消订阅某个源
     */
    public void unfollowOrigin(final Origin origin) {

        // A logged-out unfollow reports to OriginActionListener, the same listener that receives
        // the server outcome.
        if (!userSession.isLoggedIn()) {
            NotificationCenter.INSTANCE.getObserver(OriginListeners.OriginActionListener.class)
                    .onFailure(-1, context.getString(R.string.warn_un_login));
            return;
        }

        Log.v("OriginModel", "cancelFollowOrigin originId:" + origin.id);

        Map<String, String> params = new HashMap<String, String>();
        params.put("originId", origin.id);
        params.put("userId", userSession.getUser().id);

        httpClient.post("/origin/cancel_follow", params, new ApiClient.PostCallback() {

            @Override
            public void onFailure(int code, String message) {
                NotificationCenter.INSTANCE.getObserver(OriginListeners.OriginActionListener.class).onFailure(code, message);
            }

            @Override
            public void onSuccess(String result, String message) {

                // Removal depends on Origin.equals matching the cached entry. If none matches, the
                // cache is left unchanged but the listener still gets success.
                OriginCache.INSTANCE.removeOrigin(origin);

                NotificationCenter.INSTANCE.getObserver(OriginListeners.OriginActionListener.class).onSuccess(message);
            }
        });
    }

    /**
     * 用户获取自己关注的列表
     */
    public void fetchMyOrigins() {

        if (!userSession.isLoggedIn()) {
            NotificationCenter.INSTANCE.getObserver(OriginListeners.OriginListListener.class)
                    .onFailure(-1, context.getString(R.string.warn_un_login));
            return;
        }

        Log.v("OriginModel", "getMyOriginListNet userId:" + userSession.getUser().id);

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userSession.getUser().id);

        httpClient.get("/origin/me/list", params, new ApiClient.GetCallback() {

            @Override
            public void onFailure(int code, String message) {
                NotificationCenter.INSTANCE.getObserver(OriginListeners.OriginListListener.class).onFailure(code, message);
            }

            @Override
            public void onSuccess(String result, String message) {

                List<Origin> origins = parseOriginList(result);

                // The parsed list replaces the cache wholesale, dropping any local follow edits.
                // If parsing yields null, getOrigins later substitutes an empty list while the
                // listener still receives the null.
                OriginCache.INSTANCE.setOrigins(origins);
                NotificationCenter.INSTANCE.getObserver(OriginListeners.OriginListListener.class).onSuccess(origins, message);
            }
        });
    }

    /**
     * Deserializes the "originList" field into a list of Origin, using an anonymous TypeToken so
     * Gson keeps the element type.
     */
    private List<Origin> parseOriginList(String result) {

        JsonElement originListJson = GsonHelper.getJsonElement(result, "originList");
        return GsonHelper.fromJsonToken(originListJson, new TypeToken<ArrayList<Origin>>() {
        });
    }

    /**
     * 根据文章地址关注它的源，成功后刷新我的列表
     */
    public void followOriginByUrl(String url) {

        if (!userSession.isLoggedIn()) {
            NotificationCenter.INSTANCE.getObserver(OriginListeners.OriginSimpleListener.class)
                    .onFailure(-1, context.getString(R.string.warn_un_login));
            return;
        }

        Log.v("OriginModel", "followOriginByUrl userId:" + userSession.getUser().id);

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userSession.getUser().id);
        params.put("articleUrl", url);

        httpClient.post("/origin/follow_by_url", params, new ApiClient.PostCallback() {

            @Override
            public void onFailure(int code, String message) {
                NotificationCenter.INSTANCE.getObserver(OriginListeners.OriginSimpleListener.class).onFailure(code, message);
            }

            @Override
            public void onSuccess(String result, String message) {

                // This starts a full list refresh whose outcome reaches OriginListListener.
                // OriginSimpleListener receives its own success separately on the next line.
                OriginModel.this.fetchMyOrigins();
                NotificationCenter.INSTANCE.getObserver(OriginListeners.OriginSimpleListener.class).onSuccess(message);
            }
        });
    }

    /**
     * 拉取源的详情
     */
    public void fetchOriginDetail(String originId) {

        // Only originId is sent, with no login check or user id.
        Map<String, String> params = new HashMap<String, String>();
        params.put("originId", originId);

        httpClient.post("/origin/detail", params, new ApiClient.PostCallback() {

            @Override
            public void onFailure(int code, String message) {
                NotificationCenter.INSTANCE.getObserver(OriginListeners.OriginDetailListener.class).onFailure(code, message);
            }

            @Override
            public void onSuccess(String result, String message) {

                JsonElement detailResult = GsonHelper.getJsonElement(result, "originDetail");
                // Unlike the Discover fetch, a null parse result is still passed to
                // OriginDetailListener.
                Origin detail = GsonHelper.fromJsonElement(detailResult, Origin.class);
                NotificationCenter.INSTANCE.getObserver(OriginListeners.OriginDetailListener.class).onSuccess(detail);
            }
        });
    }
}
