package com.brabevik.uread.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.brabevik.uread.R;
import com.brabevik.uread.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubs.host.HostRunner;

@RunWith(HostRunner.class)
public class MainActivityTest {

    private static void clickTab(MainActivity main, int position) throws Exception {
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.bottom_navigation_bar_item_container);
        tabs.getChildAt(position).performClick();
        TestSupport.settle(50);
    }

    private static DialogFragment loginDialog(MainActivity main) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("LoginDialog");
    }

    private static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void tabsAskALoggedOutUserToLogInAndBackTwiceLeaves() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_content);
        BottomNavigationBar bar = (BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar);
        clickTab(main, 2);
        assertEquals(2, pager.getCurrentItem());
        for (int tab : new int[]{1, 3}) {
            clickTab(main, tab);
            assertEquals(2, pager.getCurrentItem());
            assertEquals(2, bar.getCurrentSelectedPosition());
            loginDialog(main).dismiss();
            TestSupport.settle(50);
            assertNull(loginDialog(main));
        }

        TestSupport.login();
        clickTab(main, 3);
        assertEquals(3, pager.getCurrentItem());
        clickTab(main, 1);
        assertEquals(1, pager.getCurrentItem());
        assertNull(loginDialog(main));

        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        back(main);
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    /** Opens the main screen with the server's bounds set, and returns the prompt it shows, if any. */
    private static AlertDialog openMain(String min, String max) throws Exception {
        TestSupport.server().setVersion(min, max);
        final Dialog before = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(MainActivity.class).setup();
        if (min.equals("1.0") && max.equals("1.0")) {
            TestSupport.settle(500);
        } else {
            TestSupport.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() != before;
                }
            });
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != before && latest.isShowing() ? (AlertDialog) latest : null;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void updateCheckSuggestsBelowTheMaximumOnly() throws Exception {
        try {
            assertNull(openMain("1.0", "1.0"));
            AlertDialog suggested = openMain("1.0", "1.1");
            assertEquals("新版本已发布，优化了阅读体验。", message(suggested));
            assertTrue(shadowOf(suggested).isCancelable());
            suggested.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.settle(50);
            Intent page = shadowOf(MainActivity.instance).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(TestSupport.server().baseUrl() + "/page/download", page.getDataString());
            assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        } finally {
            TestSupport.server().setVersion("1.0", "1.0");
        }
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndEitherButtonLeavesTheApp() throws Exception {
        try {
            AlertDialog forced = openMain("1.1", "1.2");
            assertEquals("当前版本过低，请更新后继续使用。", message(forced));
            assertFalse(shadowOf(forced).isCancelable());
            forced.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            TestSupport.settle(50);
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));

            ShadowProcess.clearKilledProcesses();
            forced = openMain("1.1", "1.1");
            forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.settle(50);
            Intent page = shadowOf(MainActivity.instance).getNextStartedActivity();
            assertEquals(TestSupport.server().baseUrl() + "/page/download", page.getDataString());
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        } finally {
            TestSupport.server().setVersion("1.0", "1.0");
        }
    }
}
