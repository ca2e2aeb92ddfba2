/*
 * Loads paged article lists and performs article sharing and share-link extraction over ApiClient,
 * parsing JSON replies with GsonHelper. Each request reports through its own listener class looked
 * up in NotificationCenter, so a failure or result reaches only the listener paired with that
 * request. Calls that need a user first check UserModel.INSTANCE.isLoggedIn(). When no one is
 * logged in, they report code -1 with the warn_un_login string without contacting the server. init
 * must run before any call, since the client, session and context are read from the stored fields.
 */
package com.brabevik.uread.manager.article;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.brabevik.uread.R;
import com.brabevik.uread.callback.ArticleListeners;
import com.brabevik.uread.manager.network.ApiClient;
import com.brabevik.uread.manager.user.UserModel;
import com.brabevik.uread.manager.user.UserStore;
import com.brabevik.uread.entity.Article;
import com.brabevik.uread.entity.RecommendArticle;
import com.brabevik.uread.notification.NotificationCenter;
import com.brabevik.uread.util.GsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single enum instance shared by all callers; its fields stay null until init runs.
 */
public enum ArticleModel {

    INSTANCE;

    /**
     * Log tag for the request traces below, equal to the class's simple name.
     */
    public static final String TAG = ArticleModel.class.getSimpleName();

    private Context context;
    private UserStore userSession;
    private ArticleContext articleContext;
    private ApiClient httpClient;

    public void init(Context context, ApiClient httpClient, UserStore userSession, ArticleContext articleContext) {

        this.context = context;
        this.httpClient = httpClient;
        this.userSession = userSession;
        this.articleContext = articleContext;
    }

    /**
     * Reads the named field from the reply and deserializes it into a list of Article. The
     * anonymous TypeToken subclass keeps the ArrayList<Article> element type available to Gson at
     * runtime.
     */
    private List<Article> parseArticles(String field, String result) {

        JsonElement articlesJson = GsonHelper.getJsonElement(result, field);
        return GsonHelper.fromJsonToken(articlesJson, new TypeToken<ArrayList<Article>>() {
        });
    }

    /**
     * Same as parseArticles but typed for RecommendArticle, the element type the recommendation
     * endpoints return.
     */
    private List<RecommendArticle> parseRecommendArticles(String field, String result) {

        JsonElement articlesJson = GsonHelper.getJsonElement(result, field);
        return GsonHelper.fromJsonToken(articlesJson, new TypeToken<ArrayList<RecommendArticle>>() {
        });
    }

    /**
     * 获取公共的Rss文章列表
     */
    public void fetchPublicArticles(int index, final boolean refresh) {

        // refresh is never sent. It is only passed back to the observer with the loaded list.
        Log.v(TAG, "getPublicArticles index" + index);

        // pageIndex travels as a decimal string, so index 3 is sent as "3"; the caller chooses the
        // page numbering.
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageIndex", String.valueOf(index));

        // This endpoint takes no user id, so no login check precedes it.
        httpClient.get("/article/rss_unlogin", params, new ApiClient.GetCallback() {

            @Override
            public void onFailure(int code, String message) {
                NotificationCenter.INSTANCE.getObserver(ArticleListeners.ArticleLoadListener.class).onFailure(code, message);
            }

            @Override
            public void onSuccess(String result, String message) {

                List<Article> articles = parseArticles("content", result);
                // The list comes from the reply's "content" field and goes to ArticleLoadListener
                // together with the caller's refresh flag.
                NotificationCenter.INSTANCE.getObserver(ArticleListeners.ArticleLoadListener.class).onSuccess(articles, message, refresh);
            }
        });
    }

    /**
     * 获取用户推荐页面的历史信息
     */
    public void fetchRecommendHistory(int index, final boolean refresh) {

        if (!UserModel.INSTANCE.isLoggedIn()) {
            NotificationCenter.INSTANCE.getObserver(ArticleListeners.RecommendLoadListener.class).onFailure(-1, context.getString(R.string.warn_un_login));
            return;
        }

        Log.v(TAG, "getRecommendHistoryArticle index" + index);

        Map<String, String> params = new HashMap<String, String>();
        params.put("pageIndex", String.valueOf(index));
        // The id comes from userSession, whereas the login test above asks UserModel.INSTANCE.
        params.put("userId", userSession.getUser().id);

        // Personal recommendation history: its replies use the RecommendArticle shape and go to
        // RecommendLoadListener.
        httpClient.get("/article/recommand_me", params, new ApiClient.GetCallback() {

            @Override
            public void onFailure(int code, String message) {
                NotificationCenter.INSTANCE.getObserver(ArticleListeners.RecommendLoadListener.class).onFailure(code, message);
            }

            @Override
            public void onSuccess(String result, String message) {

                List<RecommendArticle> articles = parseRecommendArticles("content", result);
                NotificationCenter.INSTANCE.getObserver(ArticleListeners.RecommendLoadListener.class).onSuccess(articles, message, refresh);
            }
        });
    }

    /**
     * 获取公共推荐的列表信息
     */
    public void fetchRecommendPublic(int index, final boolean refresh) {

        Log.v(TAG, "getRecommendPublicArticle index" + index);

        Map<String, String> params = new HashMap<String, String>();
        params.put("pageIndex", String.valueOf(index));

        // Public recommendations need no user. Results go to RecommendArticleListener, a different
        // listener from the one used by the logged-in history above.
        httpClient.get("/article/recommand_unlogin", params, new ApiClient.GetCallback() {

            @Override
            public void onFailure(int code, String message) {
                NotificationCenter.INSTANCE.getObserver(ArticleListeners.RecommendArticleListener.class).onFailure(code, message);
            }

            @Override
            public void onSuccess(String result, String message) {

                List<RecommendArticle> articles = parseRecommendArticles("content", result);
                NotificationCenter.INSTANCE.getObserver(ArticleListeners.RecommendArticleListener.class).onSuccess(articles, message, refresh);
            }
        });
    }

    /**
     * 获取我订阅的文章列表
     */
    public void fetchHistoryArticles(int index, final boolean refresh) {

        // Same gate as fetchRecommendHistory, but the failure goes to HistoryArticleListener.
        if (!UserModel.INSTANCE.isLoggedIn()) {
            NotificationCenter.INSTANCE.getObserver(ArticleListeners.HistoryArticleListener.class).onFailure(-1, context.getString(R.string.warn_un_login));
            return;
        }

        Log.v(TAG, "getHistoryArticles index" + index);

        Map<String, String> params = new HashMap<String, String>();
        params.put("pageIndex", String.valueOf(index));
        params.put("userId", userSession.getUser().id);

        // The user's own subscribed feed is parsed as Article, like the public feed, but reported
        // to HistoryArticleListener.
        httpClient.get("/article/rss_me", params, new ApiClient.GetCallback() {

            @Override
            public void onFailure(int code, String message) {
                NotificationCenter.INSTANCE.getObserver(ArticleListeners.HistoryArticleListener.class).onFailure(code, message);
            }

            @Override
            public void onSuccess(String result, String message) {

                List<Article> articles = parseArticles("content", result);
                NotificationCenter.INSTANCE.getObserver(ArticleListeners.HistoryArticleListener.class).onSuccess(articles, message, refresh);
            }
        });
    }

    /**
     * 分享文章
     */
    public void shareArticle(String articleTitle, String articleUrl, String articleDescription, String articleCoverImg) {

        // Sharing requires a user. The gate reports through ArticleSaveListener, the same listener
        // as a server failure, so both arrive as onFailure.
        if (!UserModel.INSTANCE.isLoggedIn()) {
            NotificationCenter.INSTANCE.getObserver(ArticleListeners.ArticleSaveListener.class).onFailure(-1, context.getString(R.string.warn_un_login));
            return;
        }

        // All four article fields are passed through as given, next to the user id; no field is
        // checked here.
        Map<String, String> params = new HashMap<String, String>();
        params.put("articleTitle", articleTitle);
        params.put("articleUrl", articleUrl);
        params.put("articleDescription", articleDescription);
        params.put("articleCoverImg", articleCoverImg);
        params.put("userId", userSession.getUser().id);

        // Sharing goes to a root-level path, unlike the /article/ paths used by the other calls.
        httpClient.post("/share_article", params, new ApiClient.PostCallback() {

            @Override
            public void onFailure(int code, String message) {
                NotificationCenter.INSTANCE.getObserver(ArticleListeners.ArticleSaveListener.class).onFailure(code, message);
            }

            // Success forwards only the server message to ArticleSaveListener; the reply body is
            // not read.
            @Override
            public void onSuccess(String result, String message) {
                NotificationCenter.INSTANCE.getObserver(ArticleListeners.ArticleSaveListener.class).onSuccess(message);
            }
        });
    }

    /**
     * 生成文章的分享链接
     */
    public void extractArticle(final String platform, String articleUrl, String articleId) {

        // platform is never sent. It is held by the callback and returned together with the
        // sharing link.
        if (!UserModel.INSTANCE.isLoggedIn()) {
            // The -1 code signals the missing login to ArticleActionListener, the listener that
            // otherwise receives the platform and link.
            NotificationCenter.INSTANCE.getObserver(ArticleListeners.ArticleActionListener.class).onFailure(-1, context.getString(R.string.warn_un_login));
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("articleId", articleId);
        params.put("articleUrl", articleUrl);
        params.put("userId", userSession.getUser().id);

        // Extraction is a POST with the user id, and its reply holds a link rather than a list.
        httpClient.post("/article/extraction", params, new ApiClient.PostCallback() {

            @Override
            public void onFailure(int code, String message) {
                NotificationCenter.INSTANCE.getObserver(ArticleListeners.ArticleActionListener.class).onFailure(code, message);
            }

            @Override
            public void onSuccess(String result, String message) {

                // The link is read from the top-level "sharingUrl" string of the reply.
                String sharingUrl = GsonHelper.getJsonString(result, "sharingUrl");
                NotificationCenter.INSTANCE.getObserver(ArticleListeners.ArticleActionListener.class).onSuccess(platform, sharingUrl);
            }
        });
    }
}
