/*
 * Exercises WebViewActivity as a reader uses it: opening an article the way a feed row does, title
 * shortening, toolbar buttons, closing, text-selection actions, favourites against the test
 * server, and sharing through the option dialog. Activities opened through open are recorded so
 * closeAll tears them down after each test. openArticle starts the page from a bare host activity
 * and replays the intent that host asked to start. Favourite state is checked through both the
 * button's icon colour and the server's list. Many steps finish asynchronously, so tests wait for
 * a colour or a toast before asserting.
 */
package com.brabevik.uread.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.brabevik.uread.R;
import com.brabevik.uread.TestSupport;
import com.brabevik.uread.activity.SplashActivity;
import com.brabevik.uread.activity.main.MainActivity;
import com.brabevik.uread.dialog.OptionDialog;
import com.brabevik.uread.manager.user.UserModel;
import com.google.gson.JsonElement;
import com.mikepenz.iconics.IconicsDrawable;

import cn.sharesdk.framework.ShareSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.host.HostRunner;

@RunWith(HostRunner.class)
public class WebViewActivityTest {
    /**
     * Controllers of every activity opened through open, in order.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Pauses, stops and destroys each recorded controller but does not empty the list; the
     * favourite test clears it itself after calling this mid-test.
     */
    @After
    public void closeAll() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    /**
     * For example, id "o1-01" gives the server's base URL plus "/a/o1-01".
     */
    static String articleUrl(String id) {
        return TestSupport.server().baseUrl() + "/a/" + id;
    }

    /**
     * setup runs the activity through create, start and resume before the controller is recorded.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Opens the page the way a feed row does (WebViewActivity.startWithDetails). */
    private WebViewActivity openArticle(String id, String url, String title) {
        // The host gets a null intent; startWithDetails only records the intent on the host's
        // shadow, which the next line then opens.
        Activity host = open(Activity.class, null);
        WebViewActivity.startWithDetails(host, id, title, url, null);
        return open(WebViewActivity.class, shadowOf(host).getNextStartedActivity());
    }

    private static ShadowWebView page(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.web));
    }

    private static int fabColor(Activity web) {
        // Assumes the fab's drawable is an IconicsDrawable; any other drawable would make the cast
        // throw.
        return ((IconicsDrawable) ((android.widget.ImageView) web.findViewById(R.id.fab)).getDrawable()).getColor();
    }

    /** The sourceUrls of the logged-in user's favourites, as the server holds them. */
    static List<String> favouriteUrls() throws Exception {
        List<String> urls = new ArrayList<>();
        // Reads page 1 only and needs a logged-in user, since the request carries UserModel's user
        // id.
        for (JsonElement e : TestSupport.serverGet("/favorite/list/me/by_all?pageIndex=1&userId="
                + UserModel.INSTANCE.getUser().id).getAsJsonArray("contentList")) {
            // Each list entry's URL sits at favorite.sourceUrl.
            urls.add(e.getAsJsonObject().getAsJsonObject("favorite").get("sourceUrl").getAsString());
        }
        return urls;
    }

    private static void waitForToast(final String text) throws Exception {
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, so a text that was shown and then replaced is
                // missed.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void readingAnArticleShowsItsUrlTitleFavouriteAndShare() throws Exception {
        WebViewActivity web = openArticle("o1-01", articleUrl("o1-01"), "好产品从一句话需求开始");
        // The URL passed to startWithDetails is loaded unchanged.
        assertEquals(articleUrl("o1-01"), page(web).getLastLoadedUrl());
        // Calls the chrome client's title callback directly, as the page would on load.
        page(web).getWebChromeClient().onReceivedTitle((WebView) web.findViewById(R.id.web), "一二三四五六七八九十一二三四五");
        // Worked case: a 15-character title is cut to its first 13 characters plus "...".
        assertEquals("一二三四五六七八九十一二三...", ((TextView) web.findViewById(R.id.tv_toolbar_title)).getText().toString());
        // Articles show both the favourite button and the share icon, unlike the help page below.
        assertEquals(View.VISIBLE, web.findViewById(R.id.fab).getVisibility());
        assertEquals(View.VISIBLE, web.findViewById(R.id.ripple_iv_toolbar_right).getVisibility());
    }

    @Test
    public void helpOpensAPlainPageAndClosingStartsTheSplashOnlyWhenMainIsGone() throws Exception {
        // The main screen stays alive for the first half; settle gives its startup work time to
        // run.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle(200);
        main.get().findViewById(R.id.ll_help).performClick();
        WebViewActivity help = open(WebViewActivity.class, shadowOf(main.get()).getNextStartedActivity());
        // Help loads a fixed support page, with favourite and share hidden.
        assertEquals("https://support.app.example/", page(help).getLastLoadedUrl());
        assertEquals(View.GONE, help.findViewById(R.id.fab).getVisibility());
        assertEquals(View.GONE, help.findViewById(R.id.ripple_iv_toolbar_right).getVisibility());
        help.findViewById(R.id.iv_toolbar_left).performClick();
        assertTrue(help.isFinishing());
        // While MainActivity exists, closing help starts nothing.
        assertNull(shadowOf(help).getNextStartedActivity());

        // main was not opened through open, so it is torn down here by hand; after that, closing
        // an article starts SplashActivity.
        main.pause().stop().destroy();
        WebViewActivity web = openArticle("o1-02", articleUrl("o1-02"), "t");
        web.findViewById(R.id.iv_toolbar_left).performClick();
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Starts text selection on the page as a long press does, and gives the menu the screen put up. */
    private static Menu select(Activity web) {
        // The callback adds no items and returns false on clicks, so every item in the menu comes
        // from the screen itself.
        ActionMode mode = web.findViewById(R.id.web).startActionMode(new ActionMode.Callback2() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        }, ActionMode.TYPE_FLOATING);
        return mode.getMenu();
    }

    /** Taps a menu item (the menu's own invoke), then the page answers the selection script. */
    private static void tap(Activity web, MenuItem item, String selectionJson) throws Exception {
        // invoke is called by reflection because the MenuItem interface does not declare it; it
        // runs the item's action as a real tap does.
        item.getClass().getMethod("invoke").invoke(item);
        assertEquals("window.getSelection().toString()", page(web).getLastEvaluatedJavascript());
        // The value is a JSON string literal, quotes and escapes included, as evaluateJavascript
        // delivers it.
        page(web).getLastEvaluatedJavascriptCallback().onReceiveValue(selectionJson);
    }

    @Test
    public void selectionToolsSearchCopyAndSaveAnExcerpt() throws Exception {
        WebViewActivity web = openArticle("o1-03", articleUrl("o1-03"), "从零理解浏览器渲染流程");
        Menu menu = select(web);
        assertEquals(3, menu.size());
        assertEquals("搜索", menu.getItem(0).getTitle());
        assertEquals("复制", menu.getItem(1).getTitle());
        assertEquals("摘抄", menu.getItem(2).getTitle());

        // The '#' and '&' would break the query if not encoded; getQueryParameter decodes them
        // back, so the equality shows the text was encoded.
        tap(web, menu.getItem(0), "\"C# & Java\"");
        Uri search = shadowOf(web).getNextStartedActivity().getData();
        assertTrue(search.toString().startsWith("http://www.baidu.com/s?wd="));
        assertEquals("C# & Java", search.getQueryParameter("wd"));

        tap(web, menu.getItem(1), "\"他说 \\\"你好\\\"\\n\\t\\u7b2c二行\"");
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("他说 \"你好\"\n\t第二行", clipboard.getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());

        tap(web, menu.getItem(2), "\"浏览器把页面画到屏幕上\"");
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("摘抄已保存到 "));
        // The toast ends with the saved file's path, taken after the fixed prefix.
        File png = new File(toast.substring("摘抄已保存到 ".length()));
        assertTrue(png.getPath(), png.isFile() && png.getPath().endsWith(".png"));
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(png)) {
            assertEquals(4, in.read(head));
        }
        // Bytes 1 to 3 of every PNG signature are the ASCII letters PNG.
        assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
    }

    @Test
    public void favouriteButtonAddsToTheServerAndAsksLoggedOutUsersToLogIn() throws Exception {
        final WebViewActivity out = openArticle("o2-01", articleUrl("o2-01"), "t");
        out.findViewById(R.id.fab).performClick();
        TestSupport.settle(100);
        // Logged out, the click opens the login dialog instead of adding a favourite.
        assertNotNull(out.getSupportFragmentManager().findFragmentByTag("LoginDialog"));
        // Tears down the logged-out page and empties the list so teardown after the test does not
        // repeat on it.
        closeAll();
        opened.clear();

        TestSupport.login();
        final WebViewActivity web = openArticle("o2-01", articleUrl("o2-01"), "t");
        // Logged in and not yet a favourite, the icon starts gray.
        assertEquals(web.getResources().getColor(R.color.text_light_gray), fabColor(web));
        web.findViewById(R.id.fab).performClick();
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fabColor(web) == web.getResources().getColor(R.color.colorPrimary);
            }
        });
        assertTrue(favouriteUrls().contains(articleUrl("o2-01")));
    }

    @Test
    public void favouriteStateFollowsAddRemoveAndAddAgain() throws Exception {
        TestSupport.login();
        final WebViewActivity web = openArticle("o2-02", articleUrl("o2-02"), "t");
        final int coloured = web.getResources().getColor(R.color.colorPrimary);
        final int gray = web.getResources().getColor(R.color.text_light_gray);
        // Three clicks: add, remove, add again; each waits for the colour, then checks the server
        // list and the loading text match that step.
        for (final int expected : new int[]{coloured, gray, coloured}) {
            web.findViewById(R.id.fab).performClick();
            TestSupport.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return fabColor(web) == expected;
                }
            });
            assertEquals(expected == coloured, favouriteUrls().contains(articleUrl("o2-02")));
            assertEquals(expected == coloured ? "正在收藏…" : "正在取消收藏…", TestSupport.loadingText());
        }
    }

    private static void share(Activity web, int option) throws Exception {
        web.findViewById(R.id.iv_toolbar_right).performClick();
        // The dialog needs a moment to be attached before its fragment can be found.
        TestSupport.settle(50);
        OptionDialog dialog = null;
        // If several option dialogs are attached, the last one in the list is used.
        for (Fragment f : ((WebViewActivity) web).getSupportFragmentManager().getFragments()) {
            if (f instanceof OptionDialog) {
                dialog = (OptionDialog) f;
            }
        }
        assertNotNull(dialog);
        ListView options = dialog.getView().findViewById(R.id.lv_options);
        // Position and id are both the option index; getChildAt needs that row to be laid out
        // already.
        options.performItemClick(options.getChildAt(option), option, option);
    }

    @Test
    public void sharingAsksForTheSharingUrlThenShares() throws Exception {
        TestSupport.login();
        WebViewActivity web = openArticle("o7-11", articleUrl("o7-11"), "一篇文章 - 简书");
        share(web, 0);
        waitForToast("分享成功");
        // A 200 from the share page shows the sharing URL was requested from the server before
        // sharing.
        HttpURLConnection page = (HttpURLConnection) new URL(TestSupport.server().baseUrl() + "/s/o7-11").openConnection();
        assertEquals(200, page.getResponseCode());
    }

    @Test
    public void sharingReportsCancelFailureAndAMissingUrl() throws Exception {
        TestSupport.login();
        WebViewActivity web = openArticle("o7-12", articleUrl("o7-12"), "t");
        // cancelNext and failNext set the outcome of the next share; the failure toast carries a
        // code in parentheses and the Throwable's message.
        ShareSDK.cancelNext();
        share(web, 1);
        waitForToast("分享已取消");
        ShareSDK.failNext(new Throwable("没有安装"));
        share(web, 2);
        waitForToast("分享失败（9）：没有安装");

        WebViewActivity empty = openArticle("o7-12", "", "t");
        share(empty, 0);
        // With an empty URL the toast comes at once, so it is checked without waiting.
        assertEquals("链接为空，无法分享", ShadowToast.getTextOfLatestToast());
    }
}
