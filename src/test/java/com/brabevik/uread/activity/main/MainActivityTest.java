/*
 * Robolectric tests of the main screen: the login gate on the bottom tabs, the double back press
 * that leaves the app, and the update prompt that follows the version check against the test
 * server. Helpers find the login dialog by its fragment tag and the update prompt by walking each
 * shown dialog's context back to the screen. Other helpers tap a button and read the next activity
 * the screen started. The version tests set the server's minimum and maximum before building the
 * screen. They always put both back to 1.0 in finally, because the server and its bounds outlive
 * each test.
 */
package com.brabevik.uread.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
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
import com.brabevik.uread.dialog.LoginDialog;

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

    /**
     * Clicks the bar item at that index, then settles 50 ms so the tab change, and any login
     * dialog it opens, are processed before the caller asserts.
     */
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
        // a login dialog an earlier test left open on its own screen
        LoginDialog.isShowing = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_content);
        BottomNavigationBar bar = (BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar);
        // Tab 2 opens for a guest, so the pager follows the click.
        clickTab(main, 2);
        assertEquals(2, pager.getCurrentItem());
        // For a guest, tabs 1 and 3 leave both pager and bar on tab 2 and show the login dialog
        // instead; each pass dismisses it and checks it is gone, so the next click has to show a
        // new one.
        for (int tab : new int[]{1, 3}) {
            clickTab(main, tab);
            assertEquals(2, pager.getCurrentItem());
            assertEquals(2, bar.getCurrentSelectedPosition());
            loginDialog(main).dismiss();
            // Dismissing a dialog fragment commits its removal asynchronously, so without this
            // wait the tag lookup below could still find it.
            TestSupport.settle(50);
            assertNull(loginDialog(main));
        }

        // Once logged in, the same tabs switch the pager and open no dialog.
        TestSupport.login();
        clickTab(main, 3);
        assertEquals(3, pager.getCurrentItem());
        clickTab(main, 1);
        assertEquals(1, pager.getCurrentItem());
        assertNull(loginDialog(main));

        // The first back press only shows the exit toast and keeps the task in front; the second,
        // while that toast is still recent, moves the task to the back.
        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        back(main);
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    /**
     * The update prompt the screen shows, if any. Main screens of earlier tests still listen, and
     * show their own prompts, so the dialog is found by its screen.
     */
    private static AlertDialog promptOf(MainActivity main) {
        // A dialog's context is usually a wrapper around its activity, so each context is
        // unwrapped until it is this screen or no longer a wrapper; prompts of other screens never
        // match, and dismissed ones are skipped by the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (context != main && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context == main && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** Opens the main screen with the server's bounds set, once the version check came back. */
    private static MainActivity openMain(String min, String max) throws Exception {
        TestSupport.server().setVersion(min, max);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With both bounds at 1.0 no prompt is expected, so there is nothing to poll for and a
        // fixed 500 ms lets the check come back; any other bounds wait until this screen's prompt
        // appears.
        if (min.equals("1.0") && max.equals("1.0")) {
            TestSupport.settle(500);
        } else {
            TestSupport.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return promptOf(main) != null;
                }
            });
        }
        return main;
    }

    /** Taps a button of the screen's prompt and returns the page it opened, if any. */
    private static Intent tap(MainActivity main, int button) throws Exception {
        // A button that opens no page leaves no started activity, so the result is null in that
        // case.
        promptOf(main).getButton(button).performClick();
        TestSupport.settle(50);
        return shadowOf(main).getNextStartedActivity();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void updateCheckSuggestsBelowTheMaximumOnly() throws Exception {
        try {
            // No prompt for 1.0/1.0; a maximum of 1.1 gives a cancelable suggestion whose positive
            // button views the download page without ending the process.
            assertNull(promptOf(openMain("1.0", "1.0")));
            MainActivity main = openMain("1.0", "1.1");
            assertEquals("新版本已发布，优化了阅读体验。", message(promptOf(main)));
            assertTrue(shadowOf(promptOf(main)).isCancelable());
            Intent page = tap(main, DialogInterface.BUTTON_POSITIVE);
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
            // A minimum of 1.1 makes the prompt forced: it cannot be cancelled, and the negative
            // button kills the process.
            MainActivity main = openMain("1.1", "1.2");
            assertEquals("当前版本过低，请更新后继续使用。", message(promptOf(main)));
            assertFalse(shadowOf(promptOf(main)).isCancelable());
            tap(main, DialogInterface.BUTTON_NEGATIVE);
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));

            // Clears the recorded kill so the next check only reflects the second prompt.
            ShadowProcess.clearKilledProcesses();
            // Equal bounds of 1.1 are still forced; the positive button opens the download page
            // and also ends the process.
            main = openMain("1.1", "1.1");
            Intent page = tap(main, DialogInterface.BUTTON_POSITIVE);
            assertEquals(TestSupport.server().baseUrl() + "/page/download", page.getDataString());
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        } finally {
            TestSupport.server().setVersion("1.0", "1.0");
        }
    }
}
