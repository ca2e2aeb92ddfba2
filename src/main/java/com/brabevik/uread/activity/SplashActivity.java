/*
 * Launch screen that waits one second on the main thread, then opens the guide or the main screen
 * depending on the stored app version. It then records the current version and closes itself. The
 * decision reads the stored version before it is overwritten, so it always compares against the
 * previous launch.
 */
package com.brabevik.uread.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;

import com.brabevik.uread.R;
import com.brabevik.uread.activity.base.BaseActivity;
import com.brabevik.uread.activity.main.MainActivity;
import com.brabevik.uread.util.CommonUtils;
import com.brabevik.uread.util.PreferenceUtils;
import com.brabevik.uread.entity.AppConfigure;

public class SplashActivity extends BaseActivity {
    public static final String TAG = SplashActivity.class.getSimpleName();

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SplashActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Handler handler = new Handler(Looper.getMainLooper());
        // finish runs after the next screen starts, so the splash does not stay in the back stack.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 根据不同场景启动跳转不同屏幕
                String nextScreen = resolveNextScreen();
                if (nextScreen.equals(GuideActivity.class.getSimpleName())) {
                    GuideActivity.start(SplashActivity.this);
                } else if (nextScreen.equals(MainActivity.class.getSimpleName())) {
                    MainActivity.start(SplashActivity.this);
                }

                // Must follow resolveNextScreen; saving first would compare the current version
                // with itself.
                saveVersion();
                finish();
            }
        }, 1000);

    }

    private String resolveNextScreen() {
        // Default for a first launch with no saved configuration or an empty saved version.
        String nextScreen = GuideActivity.class.getSimpleName();
        AppConfigure appConfigure = PreferenceUtils.getAppConfigure(this);
        if (appConfigure != null && !TextUtils.isEmpty(appConfigure.versionName)) {
            // 本地版本与保存版本对比
            String curVersion = CommonUtils.getVersionName(this);

            int result = CommonUtils.compareVersion(curVersion, appConfigure.versionName);
            // Only a result of 1 keeps the guide; any other result, such as 0 or -1, goes to the
            // main screen.
            if (result != 1) {
                nextScreen = MainActivity.class.getSimpleName();
            }
        }
        return nextScreen;
    }

    private void saveVersion() {
        AppConfigure appConfigure = PreferenceUtils.getAppConfigure(this);
        if (appConfigure == null) {
            appConfigure = new AppConfigure();
        }
        String versionName = CommonUtils.getVersionName(this);
        // An empty current version keeps the stored one, yet the configuration is still saved,
        // creating a fresh one on first run.
        if (!TextUtils.isEmpty(versionName)) {
            appConfigure.versionName = versionName;
        }
        PreferenceUtils.saveAppConfigure(this, appConfigure);
    }
}
