/*
 * Opens MainActivity, finds its articles fragment, and checks the two sub-tabs against data
 * fetched straight from the same server with serverGet: the subscribed feed at index 0 and the
 * recommendations at index 1. The checks cover what a row shows, what a click starts, following an
 * origin, picking an occupation, paging and refresh, and retrying after a failed load. Most
 * helpers wait by running the looper. list() waits until the list holds an exact row count with
 * the overlay hidden, and waitForOverlay() waits until the overlay shows a given message. row()
 * scrolls a position into view before reading it, and find() walks the view tree for dialogs and
 * pickers. controller and main are set by openMain and torn down after every test.
 */
package com.brabevik.uread.activity.article;

import static com.brabevik.uread.TestSupport.login;
import static com.brabevik.uread.TestSupport.serverGet;
import static com.brabevik.uread.TestSupport.settle;
import static com.brabevik.uread.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.WheelView;
import com.brabevik.uread.R;
import com.brabevik.uread.activity.main.MainActivity;
import com.brabevik.uread.activity.main.MainArticleFragment;
import com.brabevik.uread.activity.web.WebViewActivity;
import com.brabevik.uread.brickfw.BrickRecyclerView;
import com.brabevik.uread.dialog.LoadingDialog;
import com.brabevik.uread.entity.Origin;
import com.brabevik.uread.manager.origin.OriginModel;
import com.brabevik.uread.manager.user.UserModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.host.HostRunner;

/** The subscribed feed, the recommendations and choosing an occupation, in MainActivity's articles tab. */
@RunWith(HostRunner.class)
public class ArticleFeedsTest {

    /**
     * Set only by openMain, so it stays null when a test fails before opening the screen;
     * closeMain checks for that.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @After
    public void closeMain() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void guestSeesPublicFeedAndOpensAnArticle() throws Exception {
        // Waits for the 10 rows of the guest feed's first page.
        BrickRecyclerView list = list(openMain().getFragmentAt(0), 10);
        // Fetched from the server directly, so the expected row text comes from the same data the
        // app loaded.
        JsonObject first = serverGet("/article/rss_unlogin?pageIndex=1").getAsJsonArray("content").get(0).getAsJsonObject();

        View row = row(list, 0);
        assertEquals(first.get("articleTitle").getAsString(), text(row, R.id.tv_title));
        assertEquals(first.getAsJsonObject("originInfo").get("originName").getAsString(), text(row, R.id.tv_source));
        // The click starts WebViewActivity with the article's url and id and a type of 0.
        row.findViewById(R.id.ripple_view).performClick();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(first.get("articleUrl").getAsString(), started.getStringExtra("url"));
        assertEquals(first.get("articleId").getAsString(), started.getStringExtra("id"));
        assertEquals(0, started.getIntExtra("type", -1));
    }

    @Test
    public void userWithoutFollowsIsSentToDiscoverThenSeesFollowedOrigin() throws Exception {
        login();
        MainArticleFragment articles = openMain();
        Fragment feed = articles.getFragmentAt(0);
        // A user who has just logged in follows nothing, so the feed shows the no_subscribe
        // overlay, and its button switches vp_content to page 2.
        waitForOverlay(feed, R.string.no_subscribe);
        assertEquals(main.getString(R.string.click_subscribe), text(feed.getView(), R.id.btn_load));
        feed.getView().findViewById(R.id.btn_load).performClick();
        settle(100);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.vp_content)).getCurrentItem());

        // The hash is taken before following, so waitUntil can tell when the model has taken in
        // the new follow.
        final int before = OriginModel.INSTANCE.originsHash();
        Origin origin = new Origin();
        origin.id = "o5";
        OriginModel.INSTANCE.followOrigin(origin);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return OriginModel.INSTANCE.originsHash() != before;
            }
        });
        main.selectTab(0);
        // After returning to tab 0, each of the first 10 rows must name the one followed origin as
        // its source.
        BrickRecyclerView list = list(feed, 10);
        for (int i = 0; i < 10; i++) {
            assertEquals("创业笔记", text(row(list, i), R.id.tv_source));
        }
    }

    @Test
    public void recommendationsShowSharerAndReasonAndOpenWithCover() throws Exception {
        MainArticleFragment articles = openMain();
        // Index 1 of the sub-tabs is the recommendations list.
        selectSubTab(articles, 1);
        BrickRecyclerView list = list(articles.getFragmentAt(1), 10);
        JsonObject first = serverGet("/article/recommand_unlogin?pageIndex=1").getAsJsonArray("content").get(0).getAsJsonObject();
        JsonObject sharer = first.getAsJsonObject("originInfo");

        View row = row(list, 0);
        assertEquals(sharer.get("nickName").getAsString(), text(row, R.id.tv_name));
        // Company and occupation are shown joined by " · ".
        assertEquals(sharer.get("company").getAsString() + " · " + sharer.get("occupation").getAsString(), text(row, R.id.tv_company));
        // The reason is shown with surrounding whitespace trimmed.
        assertEquals(first.get("articleDescription").getAsString().trim(), text(row, R.id.tv_recommend));
        assertEquals(first.get("articleTitle").getAsString(), text(row, R.id.tv_title));
        row.findViewById(R.id.ripple_view).performClick();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(first.get("articleUrl").getAsString(), started.getStringExtra("url"));
        // Recommendations also pass the cover image to the opened screen, which the feed test does
        // not check.
        assertEquals(first.get("articleCoverImg").getAsString(), started.getStringExtra("cover"));
    }

    @Test
    public void choosingAnOccupationSavesItAndLoadsItsRecommendations() throws Exception {
        login();
        MainArticleFragment articles = openMain();
        selectSubTab(articles, 1);
        Fragment recommend = articles.getFragmentAt(1);
        // A new user gets the no_recommend overlay here, and its button opens a picker made of
        // three WheelViews.
        waitForOverlay(recommend, R.string.no_recommend);
        assertEquals(main.getString(R.string.click_recommend), text(recommend.getView(), R.id.btn_load));
        recommend.getView().findViewById(R.id.btn_load).performClick();

        final ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<WheelView> shown = find(decor, WheelView.class);
                // The wheels must also be laid out, because scrollDown drags by a share of each
                // wheel's height.
                return shown.size() == 3 && shown.get(0).getHeight() > 0;
            }
        });
        List<WheelView> wheels = find(decor, WheelView.class);
        scrollDown(wheels.get(0), 1);                       // 金融
        scrollDown(wheels.get(1), 2);                       // 会计
        // After two steps, the second wheel shows the entry that the trailing comment names.
        assertEquals("会计", wheels.get(1).getDisplayedValues()[wheels.get(1).getValue()]);
        clickText(decor, "确定");

        final String userId = UserModel.INSTANCE.getUser().id;
        // The local user holds "2-3" as soon as the picker is confirmed, but the server may get it
        // later, hence the wait on its user info.
        assertEquals("2-3", UserModel.INSTANCE.getUser().occupation);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "2-3".equals(serverGet("/user/info?userId=" + userId).getAsJsonObject("userInfo").get("occupation").getAsString());
            }
        });
        // With the occupation stored, the server's own recommendations for this user give the
        // expected rows and their count.
        JsonArray expected = serverGet("/article/recommand_me?pageIndex=1&userId=" + userId).getAsJsonArray("content");
        assertTrue(expected.size() > 0);
        BrickRecyclerView list = list(recommend, expected.size());
        assertEquals(title(expected, 0), text(row(list, 0), R.id.tv_title));
        // Once loaded, both the picker and the loading dialog are gone.
        assertTrue(find(decor, WheelView.class).isEmpty());
        assertNull(recommend.getFragmentManager().findFragmentByTag(LoadingDialog.TAG));
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageAndPullingDownReplacesTheList() throws Exception {
        MainArticleFragment articles = openMain();
        // The guest feed and the recommendations are paged and refreshed the same way, each
        // against its own unlogged path.
        pageThenRefresh(articles.getFragmentAt(0), "/article/rss_unlogin");
        selectSubTab(articles, 1);
        pageThenRefresh(articles.getFragmentAt(1), "/article/recommand_unlogin");
    }

    @Test
    public void failedLoadOffersRetry() throws Exception {
        String address = System.getProperty("uread.server");
        // The address points at a "/down" path only while main opens, so the first load fails; the
        // finally restores it before the retry click, so the retry reaches the working server.
        System.setProperty("uread.server", address + "/down");
        MainArticleFragment articles;
        try {
            articles = openMain();
            waitForOverlay(articles.getFragmentAt(0), "数据加载失败，请重试...");
        } finally {
            System.setProperty("uread.server", address);
        }
        // The failure toast includes the path of the request that failed.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("rss_unlogin"));
        articles.getFragmentAt(0).getView().findViewById(R.id.btn_load).performClick();
        list(articles.getFragmentAt(0), 10);
    }

    // ---------------------------------------------------------------------------------------------

    private MainArticleFragment openMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The articles tab is found by its type among the activity's fragments.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainArticleFragment) {
                return (MainArticleFragment) fragment;
            }
        }
        throw new AssertionError("no articles tab");
    }

    private static void selectSubTab(MainArticleFragment articles, int index) throws Exception {
        ((TabLayout) articles.getView().findViewById(R.id.main_fragment_tabs)).getTabAt(index).select();
        // settle runs the tab change before the caller reads the fragment.
        settle(50);
    }

    /** The fragment's list once it holds count rows, with the overlay gone. */
    private static BrickRecyclerView list(final Fragment fragment, final int count) throws Exception {
        final BrickRecyclerView list = (BrickRecyclerView) fragment.getView().findViewById(R.id.recycler);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View overlay = fragment.getView().findViewById(R.id.lin_load);
                // The count must match exactly, and the list must be shown and laid out with any
                // overlay hidden, so rows can be bound and read.
                return list.getCount() == count && list.isShown() && list.getHeight() > 0
                        && (overlay == null || !overlay.isShown());
            }
        });
        return list;
    }

    private static void waitForOverlay(Fragment fragment, int message) throws Exception {
        // Resolves the string resource first and then compares its text.
        waitForOverlay(fragment, fragment.getString(message));
    }

    private static void waitForOverlay(final Fragment fragment, final String message) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View overlay = fragment.getView().findViewById(R.id.lin_load);
                // The overlay may be absent; it counts only when lin_load is shown and tv_load
                // holds the message.
                return overlay != null && overlay.isShown() && message.equals(text(fragment.getView(), R.id.tv_load));
            }
        });
    }

    /** Twice: the end of the list loads page 2 below page 1, then a pull shows page 1 alone again. */
    private static void pageThenRefresh(Fragment fragment, String path) throws Exception {
        // Pages 1 and 2 are fetched directly so the expected titles and sizes do not depend on the
        // app.
        JsonArray page1 = serverGet(path + "?pageIndex=1").getAsJsonArray("content");
        JsonArray page2 = serverGet(path + "?pageIndex=2").getAsJsonArray("content");
        BrickRecyclerView list = list(fragment, page1.size());
        // Runs two rounds to show that after a refresh, paging starts again from page 2; with 10
        // rows per page, the list goes from 10 to 20 and back to 10 each round.
        for (int round = 0; round < 2; round++) {
            // A scroll far past the end reaches the last row, which should start the load of the
            // next page.
            list.smoothScrollBy(0, 100000);
            list(fragment, page1.size() + page2.size());
            // The row at index page1.size() is the first one of page 2.
            assertEquals(title(page2, 0), text(row(list, page1.size()), R.id.tv_title));
            // The list is back at its top before the pull, since the pull is made from there.
            list.scrollToPosition(0);
            settle(100);
            pullDown(fragment.getView().findViewById(R.id.swipe));
            list(fragment, page1.size());
            assertEquals(title(page1, 0), text(row(list, 0), R.id.tv_title));
        }
    }

    private static String title(JsonArray articles, int index) {
        return articles.get(index).getAsJsonObject().get("articleTitle").getAsString();
    }

    private static View row(BrickRecyclerView list, int position) throws Exception {
        // Scrolls first, because RecyclerView only binds rows near the visible area; a row that is
        // not bound would give a null view holder.
        list.scrollToPosition(position);
        settle(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A drag on the wheel that moves it down by the given number of items, as a finger would. */
    private static void scrollDown(WheelView wheel, int items) throws Exception {
        for (int i = 0; i < items; i++) {
            wheel.scrollBy(0, -wheel.getHeight() / 3);
            // Settling after each step lets the wheel handle one drag before the next.
            settle(20);
        }
    }

    /**
     * A finger pulling the list down from its top and letting go. The host draws no frames, so the
     * spinner's animation is ended as its last frame would end it (the spinner is brought to the front).
     */
    private static void pullDown(View layout) throws Exception {
        long t = SystemClock.uptimeMillis();
        // Goes down near the top, moves in 40 px steps to y=400 with matching times, then lifts at
        // 400, a pull of 380 px.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 400; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, 100, 400, 0));
        // A pull this long must have set the layout refreshing on release.
        assertTrue(((SwipeRefreshLayout) layout).isRefreshing());
        // The spinner is taken as the layout's last child; its onAnimationEnd is found by name and
        // called through reflection.
        View spinner = ((ViewGroup) layout).getChildAt(((ViewGroup) layout).getChildCount() - 1);
        Method end = spinner.getClass().getMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner);
        settle(50);
    }

    private static void clickText(View root, String text) {
        for (TextView view : find(root, TextView.class)) {
            // Hidden views with the same text are skipped, and only the first match is clicked.
            if (text.equals(view.getText().toString()) && view.isShown()) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /**
     * Depth-first and root first, so the list follows tree order; that is why wheels.get(0) is the
     * first wheel.
     */
    private static <T> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
