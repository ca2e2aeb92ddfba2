/*
 * Builds the app's singleton managers once from an Application and hands the shared ApiClient,
 * UserStore and caches to the models that use them. It keeps a reference to each one in its
 * fields. Every component is given context.getApplicationContext(), and exitApp ends the whole
 * process.
 */
package com.brabevik.uread.manager;

import android.app.Application;

import com.brabevik.uread.manager.context.ContextHolder;
import com.brabevik.uread.manager.network.ApiClient;
import com.brabevik.uread.manager.sms.SmsVerifier;
import com.brabevik.uread.manager.user.UserModel;
import com.brabevik.uread.manager.user.UserStore;
import com.brabevik.uread.favor.CollectionCache;
import com.brabevik.uread.favor.CollectionManager;
import com.brabevik.uread.manager.article.ArticleContext;
import com.brabevik.uread.manager.article.ArticleModel;
import com.brabevik.uread.manager.origin.OriginCache;
import com.brabevik.uread.manager.origin.OriginModel;

public enum ModelManager {

    INSTANCE;

    private ApiClient httpClient;
    private CommonModel commonModel;
    private ContextHolder contextHolder;
    private UserStore userSession;
    private OriginModel originModel;
    private OriginCache originCache;
    private CollectionManager collectionManager;
    private UserModel userModel;
    private SmsVerifier smsVerifier;
    private ArticleModel articleModel;
    private CollectionCache collectionCache;
    private ArticleContext articleContext;

    /**
     * 初始化Manager
     */
    public void init(Application context) {
        // Client, context holder and session are set up first because the model init calls below take
        // them as arguments.
        httpClient = ApiClient.INSTANCE;
        httpClient.init(context.getApplicationContext());

        contextHolder = ContextHolder.INSTANCE;
        contextHolder.setContext(context.getApplicationContext());

        userSession = UserStore.INSTANCE;
        userSession.setContext(context.getApplicationContext());

        // The caches are configured before the models, because OriginModel, ArticleModel and
        // CollectionManager take originCache, articleContext and collectionCache as init
        // arguments.
        originCache = OriginCache.INSTANCE;
        originCache.init(context.getApplicationContext());

        articleContext = ArticleContext.INSTANCE;
        articleContext.init(context.getApplicationContext());

        collectionCache = CollectionCache.INSTANCE;
        collectionCache.setContext(context.getApplicationContext());

        // SmsVerifier is initialised with the context alone and is not passed to any model in this
        // method.
        smsVerifier = SmsVerifier.INSTANCE;
        smsVerifier.init(context.getApplicationContext());

        userModel = UserModel.INSTANCE;
        userModel.init(context.getApplicationContext(), httpClient, contextHolder, userSession);

        originModel = OriginModel.INSTANCE;
        originModel.init(context.getApplicationContext(), httpClient, userSession, originCache);

        articleModel = ArticleModel.INSTANCE;
        articleModel.init(context.getApplicationContext(), httpClient, userSession, articleContext);

        commonModel = CommonModel.INSTANCE;
        commonModel.init(context.getApplicationContext(), httpClient, userSession);

        // CollectionManager takes its arguments in a different order from the other models:
        // session before client, then its cache.
        collectionManager = CollectionManager.INSTANCE;
        collectionManager.init(context.getApplicationContext(), userSession, httpClient, collectionCache);
    }

    /**
     * 退出应用，结束当前进程
     */
    public void exitApp() {

        // killProcess on the app's own pid ends the process at once, and nothing in this method
        // saves state or closes the singletons first.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
