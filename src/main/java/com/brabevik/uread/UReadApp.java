/*
 * Application entry point that initialises the model layer, icon fonts, sharing and deep-link
 * SDKs, the brick registry, foreground monitoring, crash reporting and analytics, then starts the
 * first data loads. It also listens to the status monitor and logs each switch between foreground
 * and background.
 */
package com.brabevik.uread;

import android.util.Log;

import cn.sharesdk.framework.ShareSDK;

import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;
import com.brabevik.uread.brickfw.BrickFactory;
import com.brabevik.uread.iconfont.FontelloIconProvider;
import com.brabevik.uread.manager.ModelManager;
import com.brabevik.uread.manager.origin.OriginModel;
import com.brabevik.uread.favor.CollectionManager;
import com.brabevik.uread.util.AppStatusMonitor;
import com.mob.moblink.MobLink;
import com.tencent.bugly.crashreport.CrashReport;

public class UReadApp extends BaseApplication implements AppStatusMonitor.StatusListener{

    public static UReadApp instance = new UReadApp();

    @Override
    public void onCreate() {
        // The base class registers its activity-tracking callbacks here, so they are in place
        // before any other setup step.
        super.onCreate();

        ModelManager.INSTANCE.init(this);

        com.mikepenz.iconics.Iconics.init(getApplicationContext());
        com.mikepenz.iconics.Iconics.registerFont(new FontelloIconProvider());
        ShareSDK.initSDK(getApplicationContext());
        MobLink.initSDK(getApplicationContext(), "YOUR_MOBLINK_APP_KEY");
        BrickFactory.registerPackage(this, "com.brabevik.uread.bricks");
        // The monitor both receives lifecycle callbacks and emits onForegroundStateChanged, so it
        // is registered as a callback before this app subscribes to it.
        registerActivityLifecycleCallbacks(AppStatusMonitor.getInstance());
        AppStatusMonitor.getInstance().addStatusListener(this);

        // 初始化Bugly崩溃上报
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // 启动GrowingIO
        GrowingIO.startWithConfiguration(this, new Configuration()
                .useID()
                .trackAllFragments()
                .setChannel("XXX应用商店"));

        // Runs last, after the model manager and every SDK have been initialised, so the first
        // fetches start with everything set up.
        initServices();
    }

    public void initServices() {
        OriginModel.INSTANCE.fetchMyOrigins();
        CollectionManager.INSTANCE.loadFirstPage();
    }
    private static final String TAG = "UReadApp";
    /**
     * 记录应用前后台状态
     */
    @Override
    public void onForegroundStateChanged(AppStatusMonitor.ForegroundState state) {
        // Only logs; any exception here is caught so it is not thrown back into the monitor.
        try {
            if (AppStatusMonitor.ForegroundState.IN_FOREGROUND == state) {
                Log.i(TAG, "the app is in foreground");
            } else {
                Log.i(TAG, "the app is in background");
            }
        } catch(Exception e) {
            Log.e(TAG, "reportUserStatus exception:" + e.toString());
        }
    }
}
