/*
 * Checks the share screen. When it opens, it takes a link from the clipboard into the url field
 * and always empties the clipboard. start() prefills the title and url fields. Confirm checks the
 * fields and shows a toast for the first empty one, and a share that succeeds shows up at the head
 * of the server's recommendations. Every screen is opened through open(), so closeAll can tear it
 * down after each test.
 */
package com.brabevik.uread.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.brabevik.uread.R;
import com.brabevik.uread.TestSupport;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.host.HostRunner;

@RunWith(HostRunner.class)
public class ShareActivityTest {
    /**
     * Controllers for every screen this test opened, kept so that closeAll can take each one
     * through pause, stop and destroy.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeAll() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    private ShareActivity open(Intent intent) {
        // setup() runs the screen up to resumed, so its clipboard handling has already happened
        // when the caller reads the fields.
        ActivityController<ShareActivity> c = Robolectric.buildActivity(ShareActivity.class, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Opened as a discover banner naming the class opens it: a plain intent without extras. */
    private ShareActivity openFromBanner() {
        return open(new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class));
    }

    private static ClipboardManager clipboard() {
        return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    private static void fill(Activity screen, String title, String url, String description) {
        ((EditText) screen.findViewById(R.id.edit_title)).setText(title);
        ((EditText) screen.findViewById(R.id.edit_url)).setText(url);
        ((EditText) screen.findViewById(R.id.edit_description)).setText(description);
    }

    private static void confirm(Activity screen) throws Exception {
        // tv_toolbar_right serves as the confirm button; the 50 ms settle runs what the click
        // posts, so the toast can be read right after.
        screen.findViewById(R.id.tv_toolbar_right).performClick();
        TestSupport.settle(50);
    }

    @Test
    public void recommendingALinkFromTheClipboardReachesTheRecommendations() throws Exception {
        TestSupport.login();
        // A link under the in-process server's own address, so the share refers to something that
        // server knows.
        String link = TestSupport.server().baseUrl() + "/a/o5-05";
        clipboard().setText(link);
        final ShareActivity screen = openFromBanner();
        assertEquals(link, text(screen, R.id.edit_url));
        // The screen empties the clipboard once it has taken the link.
        assertEquals("", clipboard().getText().toString());

        // The nanoTime suffix keeps the title distinct from any earlier share, so the first
        // recommendation can only match this one.
        String title = "值得一读 " + System.nanoTime();
        fill(screen, title, link, "讲得很清楚");
        confirm(screen);
        // Finishing the screen is the sign of success; waitUntil keeps the looper running while
        // the request goes out and comes back.
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // Read without logging in: this test expects the newest share to be first on page 1 of the
        // public recommendations.
        JsonObject first = TestSupport.serverGet("/article/recommand_unlogin?pageIndex=1")
                .getAsJsonArray("content").get(0).getAsJsonObject();
        assertEquals(title, first.get("articleTitle").getAsString());
        assertEquals(link, first.get("articleUrl").getAsString());
        assertEquals("讲得很清楚", first.get("articleDescription").getAsString());
    }

    @Test
    public void confirmChecksTitleThenUrlThenDescription() throws Exception {
        // Text that is not a link leaves the url field empty, yet the clipboard is still emptied.
        clipboard().setText("不是链接");
        ShareActivity screen = openFromBanner();
        assertEquals("", text(screen, R.id.edit_url));
        assertEquals("", clipboard().getText().toString());
        confirm(screen);
        // With all three fields empty, the title is checked first.
        assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());

        // A bare Activity acts as the caller, so the intent that start() builds can be caught and
        // then opened as its own screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareActivity.start(host, "http://example.invalid/p", "标题", null);
        screen = open(shadowOf(host).getNextStartedActivity());
        assertEquals("标题", text(screen, R.id.edit_title));
        assertEquals("http://example.invalid/p", text(screen, R.id.edit_url));
        confirm(screen);
        // Title and url come from start() and the description is empty, so the description message
        // is the one shown.
        assertEquals("请填写推荐理由", ShadowToast.getTextOfLatestToast());

        screen = openFromBanner();
        fill(screen, "标题", "", "理由");
        confirm(screen);
        // With the title and description filled but no url, the url message is shown.
        assertEquals("请填写链接", ShadowToast.getTextOfLatestToast());

        // all filled but logged out: the model's answer is shown and the screen stays
        screen = openFromBanner();
        fill(screen, "标题", "http://example.invalid/p", "理由");
        confirm(screen);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
