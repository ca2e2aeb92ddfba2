/*
 * Tests drive the account flows through activities, fragments and the login dialog against a test
 * server reached through TestSupport: phone login with an SMS code, platform login, expiry of a
 * saved session, logout from settings, and binding and unbinding accounts. Each test starts
 * activities through start, which records their controllers so closeActivities tears them down
 * afterwards. waitUntil polls for background results and settle lets main-looper work run before
 * an assertion. The dialog helpers find views inside the LoginDialog fragment, and smsArrives
 * reads the code the server generated for a phone so the test can enter it as a user would.
 */
package com.brabevik.uread;

import static com.brabevik.uread.TestSupport.server;
import static com.brabevik.uread.TestSupport.settle;
import static com.brabevik.uread.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.brabevik.uread.activity.article.ArticleFragment;
import com.brabevik.uread.activity.main.MainActivity;
import com.brabevik.uread.activity.main.MainArticleFragment;
import com.brabevik.uread.activity.profile.ProfileFragment;
import com.brabevik.uread.activity.setting.AccountBindActivity;
import com.brabevik.uread.activity.setting.SettingActivity;
import com.brabevik.uread.dialog.LoginDialog;
import com.brabevik.uread.entity.Origin;
import com.brabevik.uread.entity.UserInfo;
import com.brabevik.uread.favor.CollectionCache;
import com.brabevik.uread.favor.CollectionManager;
import com.brabevik.uread.manager.origin.OriginModel;
import com.brabevik.uread.manager.sms.SmsVerifier;
import com.brabevik.uread.manager.user.UserModel;
import com.brabevik.uread.util.DialogUtils;
import com.brabevik.uread.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.host.HostRunner;

/** Login by phone or platform, session expiry, logout, account binding. */
@RunWith(HostRunner.class)
public class AccountJobsTest {

    private static final String TAG = "AccountJobsTest";
    /**
     * Set by the LoginCallback that openLogin registers; a one-element array so the anonymous
     * class can write it. JUnit creates a new instance per test, so it starts false in each.
     */
    private final boolean[] callbackRan = new boolean[1];
    /**
     * Every activity built by start, so closeActivities can pause, stop and destroy each one after
     * the test.
     */
    private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    /**
     * Static state outlives each test in the same JVM, so both the dialog flag and SmsVerifier's
     * countdown are reset before every test; a remaining time of zero idles for nothing.
     */
    @Before
    public void freshProcess() {
        // a new app process starts without a login dialog on screen
        LoginDialog.isShowing = false;
        // nor a resend countdown: let one left by an earlier test in this JVM run out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(SmsVerifier.INSTANCE.getRemainingSeconds()));
    }

    @Test
    public void phoneLoginFillsSmsCodeAndReloadsMain() throws Exception {
        // The guest feed must load first, so the later switch to the empty subscribed state is a
        // change the test can observe.
        final MainActivity main = start(MainActivity.class, null);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return articles(main).getCount() > 0;
            }
        });
        final LoginDialog dialog = openLogin(main, 0);
        // Clicking the mobile icon must show the phone form and its verify button and raise the
        // soft keyboard.
        click(dialog, R.id.iv_login_mobile);
        assertEquals(View.VISIBLE, find(dialog, R.id.ll_dialog_mobile).getVisibility());
        assertEquals(View.VISIBLE, find(dialog, R.id.tv_login_verify).getVisibility());
        assertTrue(shadowOf((InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

        final String phone = TestSupport.newPhone();
        type(dialog, R.id.edit_login_phone, phone);
        click(dialog, R.id.tv_login_verify);
        TextView countDown = (TextView) find(dialog, R.id.tv_login_count_down);
        assertEquals(View.VISIBLE, countDown.getVisibility());
        // Only a short settle has passed since the click, so the countdown has ticked at most once
        // and reads 60 or 59 seconds.
        assertTrue(countDown.getText().toString(), countDown.getText().toString().matches("(60|59)秒后重新获取"));
        final String code = smsArrives(phone);

        // Delivers the code as an incoming text message; the dialog must pick the code out of the
        // body and fill the code field without typing.
        receiveSms("10690000", "【优读】您的验证码是" + code + "，10分钟内有效。");
        assertEquals(code, text(dialog, R.id.edit_login_verify));

        find(dialog, R.id.tv_click_verify).performClick();
        // The button switches to the in-progress text at once, before the login request returns.
        assertEquals(getString(R.string.in_verify), text(dialog, R.id.tv_click_verify));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dialog.isAdded();
            }
        });
        assertEquals(getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertTrue(callbackRan[0]);
        assertEquals(phone, UserModel.INSTANCE.getUser().phone);
        // The default nickname uses the last four digits: for a phone such as 13800138000,
        // substring(7) gives 8000.
        assertEquals("用户" + phone.substring(7), ((TextView) profile(main).getView().findViewById(R.id.tv_nick)).getText().toString());
        // a new user follows nothing: the subscribed feed reloads into its logged-in empty state
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return articles(main).getCount() == 0 && getString(R.string.click_subscribe).equals(
                        ((TextView) article(main).getView().findViewById(R.id.btn_load)).getText().toString());
            }
        });
    }

    @Test
    public void qqLoginThroughPlatformAndSsoToken() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        // The platform authorizes without user input here; the dialog must hide the icons, show
        // the login progress, then close once the server login finishes.
        final LoginDialog dialog = openLogin(main, 0);
        find(dialog, R.id.iv_login_qq).performClick();
        assertEquals(View.VISIBLE, find(dialog, R.id.ll_dialog_login).getVisibility());
        assertEquals(View.GONE, find(dialog, R.id.ll_dialog_sns).getVisibility());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dialog.isAdded();
            }
        });
        assertEquals(getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertTrue(callbackRan[0]);
        // The saved user's openId must equal the user id the QQ platform stored in its db while
        // authorizing.
        assertEquals(ShareSDK.getPlatform(QQ.NAME).getDb().getUserId(), UserModel.INSTANCE.getUser().openId);
        assertEquals("QQ user", ((TextView) profile(main).getView().findViewById(R.id.tv_nick)).getText().toString());
    }

    @Test
    public void cancelledOrFailedPlatformReturnsToIcons() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        LoginDialog dialog = openLogin(main, 0);
        // cancelNext and failNext affect only the next platform authorization, so each click tests
        // one outcome and the icons must come back after both.
        ShareSDK.cancelNext();
        click(dialog, R.id.iv_login_weibo);
        assertEquals(View.VISIBLE, find(dialog, R.id.ll_dialog_sns).getVisibility());
        assertEquals(View.GONE, find(dialog, R.id.ll_dialog_login).getVisibility());

        ShareSDK.failNext(new Throwable("授权失败"));
        click(dialog, R.id.iv_login_qq);
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, find(dialog, R.id.ll_dialog_sns).getVisibility());
        assertEquals(View.GONE, find(dialog, R.id.ll_dialog_login).getVisibility());
        // Waits a little longer to show the dialog does not close late after a failed
        // authorization.
        settle(200);
        assertTrue(dialog.isAdded());
        assertFalse(UserModel.INSTANCE.isLoggedIn());
    }

    @Test
    public void expiredSessionLogsOutAndReloadsAsGuest() throws Exception {
        // the saved session names a user the server no longer knows: it answers 9997
        UserInfo stale = new UserInfo();
        stale.id = "u-expired";
        stale.name = "旧用户";
        // Saving before start means the app launches already logged in as the stale user.
        UserModel.INSTANCE.saveUser(stale);
        final MainActivity main = start(MainActivity.class, null);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return articles(main).getCount() > 0;
            }
        });
        // Checked only after the feed has loaded, by which point the rejection must have logged
        // the user out and shown the forced-logout toast.
        assertFalse(UserModel.INSTANCE.isLoggedIn());
        assertEquals(getString(R.string.force_logout_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(getString(R.string.un_login), ((TextView) profile(main).getView().findViewById(R.id.tv_nick)).getText().toString());
    }

    @Test
    public void settingsLogoutAsksThenLeavesNoUserData() throws Exception {
        // Fills each piece of user data that logout must clear: a followed origin, a favourite,
        // the configurations and the occupation tags; the wait makes sure each is present so the
        // later empty checks prove logout removed them.
        TestSupport.login();
        Origin origin = new Origin();
        origin.id = "o1";
        OriginModel.INSTANCE.followOrigin(origin);
        // The nanoTime suffix gives a URL not used by any earlier add in this JVM, so the
        // favourite is new.
        CollectionManager.INSTANCE.addFavor("https://example.org/logout-" + System.nanoTime(), "收藏", "", "");
        UserModel.INSTANCE.fetchConfigurations();
        UserModel.INSTANCE.fetchOccupationTags(TAG);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !OriginModel.INSTANCE.getOrigins().isEmpty() && !CollectionCache.INSTANCE.getCollections().isEmpty()
                        && UserModel.INSTANCE.getConfigurations() != null && UserModel.INSTANCE.getIndustries() != null;
            }
        });
        MainActivity main = start(MainActivity.class, null);
        // The settings row in the profile fragment starts SettingActivity; the test builds it from
        // the intent that click produced.
        profile(main).getView().findViewById(R.id.ll_setting).performClick();
        SettingActivity setting = start(SettingActivity.class, shadowOf(main).getNextStartedActivity());

        setting.findViewById(R.id.ll_setting_logout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(getString(R.string.do_logout), ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        // The negative button must leave the session and the activity untouched.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(100);
        assertTrue(UserModel.INSTANCE.isLoggedIn());
        assertFalse(setting.isFinishing());

        // The second attempt confirms; logout must then finish SettingActivity, clear the session
        // in memory and in preferences along with followed origins, favourites, configurations and
        // industries, and show the logged-out nickname on the profile.
        setting.findViewById(R.id.ll_setting_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        assertTrue(setting.isFinishing());
        assertFalse(UserModel.INSTANCE.isLoggedIn());
        assertNull(PreferenceUtils.getUserInfo(setting));
        assertTrue(OriginModel.INSTANCE.getOrigins().isEmpty());
        assertTrue(CollectionCache.INSTANCE.getCollections().isEmpty());
        assertNull(UserModel.INSTANCE.getConfigurations());
        assertNull(UserModel.INSTANCE.getIndustries());
        assertEquals(getString(R.string.un_login), ((TextView) profile(main).getView().findViewById(R.id.tv_nick)).getText().toString());
    }

    @Test
    public void accountBindingBindsAndUnbinds() throws Exception {
        TestSupport.login();
        // The session comes from a phone login, so the mobile row reads bound and the QQ and Weibo
        // rows unbound.
        SettingActivity setting = start(SettingActivity.class, null);
        setting.findViewById(R.id.ll_setting_bind).performClick();
        final AccountBindActivity bind = start(AccountBindActivity.class, shadowOf(setting).getNextStartedActivity());
        waitForRow(bind, R.id.tv_bind_mobile, R.string.bound);
        assertEquals(getString(R.string.no_bind), row(bind, R.id.tv_bind_qq));
        assertEquals(getString(R.string.no_bind), row(bind, R.id.tv_bind_weibo));

        bind.findViewById(R.id.tv_bind_qq).performClick();
        waitForRow(bind, R.id.tv_bind_qq, R.string.bound);
        assertEquals(getString(R.string.bind_success), ShadowToast.getTextOfLatestToast());
        // Checks the server's own record as well as the screen: the configurations response holds
        // a "QQ":1 entry once bound.
        assertTrue(serverStatus().contains("\"QQ\":1"));

        // Unbinding the phone succeeds here while QQ is also bound; lastBindingIsKept shows the
        // same click refused when the phone is the only binding.
        bind.findViewById(R.id.tv_bind_mobile).performClick();
        waitForRow(bind, R.id.tv_bind_mobile, R.string.no_bind);
        assertEquals(getString(R.string.unbind_success), ShadowToast.getTextOfLatestToast());
        assertTrue(serverStatus().contains("\"Phone\":0"));

        // Clicking the now unbound mobile row opens the login dialog for binding, labelled with
        // the bind-mobile text.
        bind.findViewById(R.id.tv_bind_mobile).performClick();
        settle(50);
        LoginDialog dialog = (LoginDialog) bind.getSupportFragmentManager().findFragmentByTag("LoginDialog");
        assertEquals(getString(R.string.bind_mobile), text(dialog, R.id.tv_login_register));
        // the user waits out the resend countdown of the login code
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The verify button is visible again once the countdown has run out.
        assertEquals(View.VISIBLE, find(dialog, R.id.tv_login_verify).getVisibility());
        String phone = TestSupport.newPhone();
        type(dialog, R.id.edit_login_phone, phone);
        click(dialog, R.id.tv_login_verify);
        // The code is typed by hand here rather than delivered through an SMS broadcast.
        type(dialog, R.id.edit_login_verify, smsArrives(phone));
        click(dialog, R.id.tv_click_verify);
        waitForRow(bind, R.id.tv_bind_mobile, R.string.bound);
        // A successful bind must close the dialog, update the user's phone and set "Phone":1 on
        // the server.
        assertFalse(dialog.isAdded());
        assertEquals(getString(R.string.bind_success), ShadowToast.getTextOfLatestToast());
        assertEquals(phone, UserModel.INSTANCE.getUser().phone);
        assertTrue(serverStatus().contains("\"Phone\":1"));
    }

    @Test
    public void invalidPhoneAndWrongCodeAreRefused() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        LoginDialog dialog = openLogin(main, 1);
        // Seven digits fail the phone check, so no code is requested and the server holds none for
        // that number.
        type(dialog, R.id.edit_login_phone, "1380013");
        click(dialog, R.id.tv_login_verify);
        assertEquals(getString(R.string.warn_register_error_number), ShadowToast.getTextOfLatestToast());
        assertNull(server().smsCode("1380013"));
        ShadowToast.reset();
        // Verifying with the same short number is refused by the same phone check before any code
        // is looked at.
        click(dialog, R.id.tv_click_verify);
        assertEquals(getString(R.string.warn_register_error_number), ShadowToast.getTextOfLatestToast());

        String phone = TestSupport.newPhone();
        type(dialog, R.id.edit_login_phone, phone);
        // A valid number with the code field still empty is refused locally with the wrong-code
        // warning.
        click(dialog, R.id.tv_click_verify);
        assertEquals(getString(R.string.warn_error_code), ShadowToast.getTextOfLatestToast());
        // Lets any running resend countdown expire so the next verify click requests a code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        click(dialog, R.id.tv_login_verify);
        String code = smsArrives(phone);
        // Types a six-digit code that differs from the real one: if the server sent 000000, 111111
        // is typed, otherwise 000000.
        type(dialog, R.id.edit_login_verify, code.equals("000000") ? "111111" : "000000");
        click(dialog, R.id.tv_click_verify);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls for the refusal toast, since it appears only after the verify request
                // returns.
                return "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(dialog.isAdded());
        // After the refusal the button returns to its idle text and is enabled again so the user
        // can retry.
        assertEquals(getString(R.string.click_verify), text(dialog, R.id.tv_click_verify));
        assertTrue(find(dialog, R.id.tv_click_verify).isEnabled());
        assertFalse(UserModel.INSTANCE.isLoggedIn());
    }

    @Test
    public void lastBindingIsKept() throws Exception {
        // With the phone as the only binding, unbinding it must be refused with a toast while both
        // the row and the server keep it bound.
        TestSupport.login();
        AccountBindActivity bind = start(AccountBindActivity.class, null);
        waitForRow(bind, R.id.tv_bind_mobile, R.string.bound);
        bind.findViewById(R.id.tv_bind_mobile).performClick();
        settle(300);
        assertEquals(getString(R.string.bound_less_one), ShadowToast.getTextOfLatestToast());
        assertEquals(getString(R.string.bound), row(bind, R.id.tv_bind_mobile));
        assertTrue(serverStatus().contains("\"Phone\":1"));
    }

    // ---------------------------------------------------------------------------------- helpers

    private <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        // setup() drives the activity through create, start and resume and makes it visible; the
        // short settle lets posted work run before the test touches views.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        settle(50);
        return controller.get();
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> controller : started) {
            // Tears down in lifecycle order so each activity's stop and destroy callbacks run
            // before the next test starts.
            controller.pause().stop().destroy();
        }
    }

    private static String row(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Polls until the row's text equals the given string resource, for rows that change only after
     * a server reply.
     */
    private static void waitForRow(final Activity activity, final int id, final int text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return getString(text).equals(row(activity, id));
            }
        });
    }

    /** The binding state the server holds for the logged-in user. */
    private static String serverStatus() throws Exception {
        // Requires a logged-in user, since it reads getUser().id; the response is the raw JSON
        // text that the tests search for binding flags.
        URL url = new URL(server().baseUrl() + "/user/configurations?userId=" + UserModel.INSTANCE.getUser().id);
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }


    /**
     * Shows the dialog through the app's own helper with a callback that sets callbackRan, then
     * finds it by its LoginDialog tag and fails the test if it was not added.
     */
    private LoginDialog openLogin(FragmentActivity activity, int mode) throws InterruptedException {
        DialogUtils.showLoginDialog(activity, mode, new LoginDialog.LoginCallback() {
            @Override
            public void onFinish() {
                callbackRan[0] = true;
            }
        });
        settle(50);
        LoginDialog dialog = (LoginDialog) activity.getSupportFragmentManager().findFragmentByTag("LoginDialog");
        assertNotNull(dialog);
        return dialog;
    }

    private static View find(LoginDialog dialog, int id) {
        return dialog.getView().findViewById(id);
    }

    private static String text(LoginDialog dialog, int id) {
        return ((TextView) find(dialog, id)).getText().toString();
    }

    /**
     * setText notifies the field's text watchers, so the dialog sees the value as entered text.
     */
    private static void type(LoginDialog dialog, int id, String value) {
        ((TextView) find(dialog, id)).setText(value);
    }

    /**
     * Each click is followed by a short settle so posted UI work and toasts are in place for the
     * next assertion.
     */
    private static void click(LoginDialog dialog, int id) throws InterruptedException {
        find(dialog, id).performClick();
        settle(50);
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The code the server texted to the phone, as the user reads it there. */
    private static String smsArrives(final String phone) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The code may be generated after the request returns, so it is polled for until
                // the server holds one.
                return server().smsCode(phone) != null;
            }
        });
        return server().smsCode(phone);
    }

    /** The system's SMS_RECEIVED broadcast for one GSM text (SMS-DELIVER PDU, UCS-2 body). */
    private static void receiveSms(String from, String body) throws InterruptedException {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC address
        pdu.write(0x04); // SMS-DELIVER
        // The sender's length counts digits, not bytes.
        pdu.write(from.length());
        pdu.write(0x81);
        // Packs the digits two per byte, low nibble first, padding an odd count with 0xF: 12345
        // becomes 0x21, 0x43, 0xF5.
        for (int i = 0; i < from.length(); i += 2) {
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0x0F;
            pdu.write((high << 4) | (from.charAt(i) - '0'));
        }
        pdu.write(0x00); // protocol id
        pdu.write(0x08); // UCS-2
        byte[] time = {0x42, 0x10, 0x10, 0x00, 0x00, 0x00, 0x00};
        pdu.write(time, 0, time.length);
        // The body is written as big-endian UTF-16 bytes, and the length byte before it counts
        // those bytes: 20 characters give 40, and pdu.write keeps only the low byte of the length.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The pdus and format extras are what the platform's SMS parsing reads from this
        // broadcast.
        intent.putExtra("pdus", new Object[]{pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        settle(50);
    }

    private static Fragment mainFragment(MainActivity main, Class<?> type) {
        // Returns the first fragment of the given class among those the activity's fragment
        // manager holds, or null when none matches.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    private static ProfileFragment profile(MainActivity main) {
        return (ProfileFragment) mainFragment(main, ProfileFragment.class);
    }

    private static ArticleFragment article(MainActivity main) {
        // The first page of the main article fragment holds the feed that articles reads its
        // recycler from.
        return (ArticleFragment) ((MainArticleFragment) mainFragment(main, MainArticleFragment.class)).getFragmentAt(0);
    }

    private static com.brabevik.uread.brickfw.BrickRecyclerView articles(MainActivity main) {
        return (com.brabevik.uread.brickfw.BrickRecyclerView) article(main).getView().findViewById(R.id.recycler);
    }
}
