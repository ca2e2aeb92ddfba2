/*
 * These tests open CustomTagActivity the way a reader does, by long-pressing the favourite button
 * on an article page, and then check how tags and the title are edited and saved. openFromArticle
 * starts WebViewActivity from a plain host activity, holds the touch past the long-press timeout,
 * and opens the intent the web screen starts. Every controller is recorded in opened so closeAll
 * can tear it down after each test. The web screen stays in the web field, so a test can check its
 * button colour after saving.
 */
package com.brabevik.uread.activity.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.brabevik.uread.R;
import com.brabevik.uread.TestSupport;
import com.brabevik.uread.activity.web.WebViewActivity;
import com.brabevik.uread.manager.user.UserModel;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mikepenz.iconics.IconicsDrawable;

import co.lujun.androidtagview.TagContainerLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.host.HostRunner;

@RunWith(HostRunner.class)
public class CustomTagActivityTest {
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Kept so a test can check the web screen's favourite button after the tag screen saves.
     */
    private WebViewActivity web;

    @After
    public void closeAll() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Long-presses the favourite button of an article page, finger down then up, which opens the tag screen. */
    private CustomTagActivity openFromArticle(String id, String title) {
        // A bare Activity serves only as the caller for startWithDetails, so its started intent
        // can be captured.
        Activity host = open(Activity.class, null);
        WebViewActivity.startWithDetails(host, id, title, url(id), null);
        web = open(WebViewActivity.class, shadowOf(host).getNextStartedActivity());
        View fab = web.findViewById(R.id.fab);
        long down = SystemClock.uptimeMillis();
        fab.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fab.getWidth() / 2f, fab.getHeight() / 2f, 0));
        // Idling the main looper past the long-press timeout, plus 100 ms, lets the long press
        // fire before the finger is lifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        fab.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, fab.getWidth() / 2f, fab.getHeight() / 2f, 0));
        // The web screen's next started intent is the tag screen opened by the long press.
        return open(CustomTagActivity.class, shadowOf(web).getNextStartedActivity());
    }

    private static String url(String id) {
        return TestSupport.server().baseUrl() + "/a/" + id;
    }

    private static void addTag(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.et_add_tag)).setText(text);
        screen.findViewById(R.id.iv_add_tag).performClick();
    }

    private static List<String> tags(Activity screen) {
        return ((TagContainerLayout) screen.findViewById(R.id.tag_container_layout)).getTags();
    }

    @Test
    public void favouriteWithTitleAndTagsIsSavedOnTheServer() throws Exception {
        TestSupport.login();
        final CustomTagActivity screen = openFromArticle("o3-01", "原来的标题");
        EditText title = screen.findViewById(R.id.et_change_title);
        assertEquals("原来的标题", title.getText().toString());
        title.setText("我的标题");
        addTag(screen, "安卓");
        addTag(screen, "临时");
        // Surrounding blanks are trimmed, so this tag is stored as "java".
        addTag(screen, " java ");
        // the cross of the second tag removes it
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.tag_container_layout)).getChildAt(1)).getChildAt(1).performClick();
        assertEquals(Arrays.asList("安卓", "java"), tags(screen));
        // a tag still in the input is kept on save
        ((EditText) screen.findViewById(R.id.et_add_tag)).setText("ui");
        screen.findViewById(R.id.tv_toolbar_right).performClick();
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // After saving, the favourite button's icon takes colorPrimary.
        assertEquals(web.getResources().getColor(R.color.colorPrimary),
                ((IconicsDrawable) ((ImageView) web.findViewById(R.id.fab)).getDrawable()).getColor());

        JsonObject saved = null;
        // The entry is found by its favorite.sourceUrl; if none matches, saved stays null and
        // assertNotNull fails.
        for (JsonElement e : TestSupport.serverGet("/favorite/list/me/by_all?pageIndex=1&userId="
                + UserModel.INSTANCE.getUser().id).getAsJsonArray("contentList")) {
            if (url("o3-01").equals(e.getAsJsonObject().getAsJsonObject("favorite").get("sourceUrl").getAsString())) {
                saved = e.getAsJsonObject();
            }
        }
        assertNotNull(saved);
        assertEquals("我的标题", saved.getAsJsonObject("favorite").get("title").getAsString());
        // Text left in the tag input is appended after the existing tags, giving three tags in
        // this order.
        assertEquals("[\"安卓\",\"java\",\"ui\"]", saved.getAsJsonArray("tagList").toString());
    }

    @Test
    public void tagsAreCheckedForEmptySymbolsAndDuplicatesAndTheTitleMayNotBeEmpty() throws Exception {
        TestSupport.login();
        CustomTagActivity screen = openFromArticle("o3-02", "标题");
        addTag(screen, "安卓");
        // A tag of blanks only is refused with a toast.
        addTag(screen, "   ");
        assertEquals("标签不能为空", ShadowToast.getTextOfLatestToast());
        // A tag with symbols is refused, and the input keeps the text so it can be corrected.
        addTag(screen, "c++");
        assertEquals("标签只能包含中文、字母和数字", ShadowToast.getTextOfLatestToast());
        assertEquals("c++", ((EditText) screen.findViewById(R.id.et_add_tag)).getText().toString());
        // Adding a tag that already exists leaves the list unchanged and says so in a toast.
        addTag(screen, "安卓");
        assertEquals("安卓已添加", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("安卓"), tags(screen));

        ((EditText) screen.findViewById(R.id.et_change_title)).setText("  ");
        // A blank title blocks saving: a toast appears and the screen stays open.
        screen.findViewById(R.id.tv_toolbar_right).performClick();
        TestSupport.settle(200);
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
