/*
 * Runs the splash screen three times and checks where it routes: to the guide on a first start, to
 * the main screen on a repeat start, and to the guide again after an older version is saved.
 * launch() builds a fresh splash each time and steps the main looper past its delay. The only
 * state carried from one launch to the next is the app configuration kept through PreferenceUtils,
 * which the splash rewrites to "1.0". So the order of the launches, and the save of "0.9" between
 * them, is what makes each expected route hold.
 */
package com.brabevik.uread.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.brabevik.uread.R;
import com.brabevik.uread.TestSupport;
import com.brabevik.uread.activity.main.MainActivity;
import com.brabevik.uread.entity.AppConfigure;
import com.brabevik.uread.util.PreferenceUtils;
import com.mikepenz.iconics.Iconics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.host.HostRunner;

@RunWith(HostRunner.class)
public class LaunchTest {

    /** Opens the splash and returns the screen it routes to after its second. */
    private static Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing has started after 900 ms, and 150 ms more (1050 in all) must reach the routing,
        // so the splash waits for a time between those two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsTheGuideWhoseEntryOpensMainLaterStartsOpenMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = launch();
        // With no saved configuration the splash routes to the guide and saves version "1.0".
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1.0", PreferenceUtils.getAppConfigure(app).versionName);

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_container);
        assertEquals(4, pager.getAdapter().getCount());
        // Item 3 is the last of the four pages, which holds tv_entry; settle lets the page change
        // run before the click.
        pager.setCurrentItem(3);
        TestSupport.settle(50);
        guide.findViewById(R.id.tv_entry).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // The saved version now matches, so the same splash goes straight to the main screen.
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        // an upgrade from an older saved version shows the guide again
        PreferenceUtils.saveAppConfigure(app, AppConfigure.getInstance("0.9"));
        assertEquals(GuideActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals("1.0", PreferenceUtils.getAppConfigure(app).versionName);
        // the icon font the app registers is found by its icons' names
        assertTrue(Iconics.iconExists(app, "met_compass"));
    }
}
