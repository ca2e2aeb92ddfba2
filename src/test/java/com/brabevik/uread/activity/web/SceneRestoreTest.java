package com.brabevik.uread.activity.web;

import static com.brabevik.uread.TestSupport.server;
import static com.brabevik.uread.TestSupport.settle;
import static com.brabevik.uread.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import com.brabevik.uread.R;
import com.brabevik.uread.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.concurrent.Callable;

import stubs.host.HostRunner;
import stubs.server.MobLinkService;

/**
 * On the first start after install, coming to the foreground asks MobLink's service for a
 * held scene and opens it. MobLink binds to the first Application of a sandbox as it does to the
 * one Application of a process, so this class has a sandbox of its own (an own instrumented
 * package): its test is a first start after install.
 */
@RunWith(HostRunner.class)
@Config(instrumentedPackages = "com.mob.moblink")
public class SceneRestoreTest {

    @Test
    public void firstStartOpensTheHeldSceneAndLaterStartsWithoutOneOpenNothing() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final String article = server().baseUrl() + "/o/o3/scene";
        MobLinkService.of(server()).openLink(article);

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        final WebView web = (WebView) Robolectric.buildActivity(WebViewActivity.class, waitForView(app)).setup().get().findViewById(R.id.web);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return article.equals(shadowOf(web).getLastLoadedUrl());
            }
        });

        // to the background and back: the service holds no scene now
        backgroundAndBack(splash, app);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sceneChecks() == 2;
            }
        });
        settle(200);
        assertNull(nextView(app));

        // a held link whose query has no params: its return flag is one more parameter of that query
        String link = MobLinkService.SCHEME + "open/article?data="
                + Uri.encode(Base64.encodeToString(("{\"url\":\"" + article + "\"}").getBytes("UTF-8"), Base64.NO_WRAP));
        MobLinkService.of(server()).putScene(link);
        backgroundAndBack(splash, app);
        assertEquals(link + "&up=f", waitForView(app).getDataString());
    }

    private static Intent waitForView(final Application app) throws Exception {
        final Intent[] view = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                view[0] = nextView(app);
                return view[0] != null;
            }
        });
        return view[0];
    }

    private static void backgroundAndBack(ActivityController<SplashActivity> splash, Application app) {
        splash.pause();
        setImportance(app, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        splash.stop();
        setImportance(app, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        splash.restart().resume();
    }

    private static Intent nextView(Application app) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(next.getAction())) {
                return next;
            }
        }
        return null;
    }

    private static void setImportance(Application app, int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 0, null);
        info.importance = importance;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    /** Answers of the service to restore-scene checks so far, as MobLink logs them. */
    private static int sceneChecks() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MOBLINK")) {
            if (item.msg.startsWith("getRestoreSceneData")) {
                count++;
            }
        }
        return count;
    }
}
