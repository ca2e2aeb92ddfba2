/*
 * Robolectric tests of the origin screens against the test server. They cover the discover tab's
 * banner and catalogue grid, a catalogue's origin list, following and unfollowing with the login
 * gate, the followed list, origin detail with its error state, and subscribing by an article link.
 * The helpers at the end select the discover tab, wait for and lay out lists, and fetch row views
 * by adapter position. They also pull a list to refresh through its listener and read the next
 * activity a screen started. Screens reached by a click are built from the intent their parent
 * recorded, so they receive the same extras a real start would carry. Login, the origin cache and
 * the login dialog flag are shared state that lasts from test to test, and some tests set them
 * first.
 */
package com.brabevik.uread.activity.origin;

import static com.brabevik.uread.TestSupport.loadingText;
import static com.brabevik.uread.TestSupport.login;
import static com.brabevik.uread.TestSupport.server;
import static com.brabevik.uread.TestSupport.settle;
import static com.brabevik.uread.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.brabevik.uread.R;
import com.brabevik.uread.activity.main.MainActivity;
import com.brabevik.uread.activity.web.WebViewActivity;
import com.brabevik.uread.brickfw.BrickRecyclerView;
import com.brabevik.uread.dialog.LoginDialog;
import com.brabevik.uread.manager.origin.OriginCache;
import com.mob.moblink.prefs.SettingsStore;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.host.HostRunner;

/** Discover origins, follow and unfollow, origin detail, follow by article link. */
@RunWith(HostRunner.class)
public class OriginJobsTest {

    @Test
    public void discoverPlaysBannerAndOpensACatalogueFromTheGrid() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BrickRecyclerView grid = discover(main);
        // Row 0 is the banner and rows 1 to 4 are catalogues, five in all.
        assertEquals(5, grid.getCount());
        // The banner's first child is its page view, which holds four pages.
        ViewPager pager = (ViewPager) ((Banner) row(grid, 0).findViewById(R.id.banner_discover)).getChildAt(0);
        assertEquals(4, pager.getAdapter().getCount());
        int shown = pager.getCurrentItem();
        // Advancing the main looper 2000 ms must turn the banner exactly one page; the modulo
        // covers the wrap, e.g. from page 3 back to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals((shown + 1) % 4, pager.getCurrentItem());
        // three catalogues to a row, the fourth starts the next one
        assertEquals(row(grid, 1).getTop(), row(grid, 3).getTop());
        assertTrue(row(grid, 1).getLeft() < row(grid, 2).getLeft() && row(grid, 2).getLeft() < row(grid, 3).getLeft());
        assertEquals(row(grid, 1).getLeft(), row(grid, 4).getLeft());
        assertTrue(row(grid, 4).getTop() > row(grid, 1).getTop());
        assertEquals("财经职场", text(row(grid, 2), R.id.tv_catalogue_name));

        // The catalogue click starts the origin list, which is built from that recorded intent so
        // it loads this catalogue's origins.
        row(grid, 2).performClick();
        BrickRecyclerView origins = recycler(Robolectric.buildActivity(OriginActivity.class, started(main)).setup().get());
        assertEquals(4, origins.getCount());
        assertEquals("财经早知道", text(row(origins, 0), R.id.tv_nick));
        assertEquals("职场进阶", text(row(origins, 2), R.id.tv_nick));
    }

    @Test
    public void discoverLoadErrorOffersRetry() throws Exception {
        // MobLink fetches its config once per process from the same server: let it finish first
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SettingsStore.getInstance(RuntimeEnvironment.getApplication()).getScheme() != null;
            }
        });
        // Pointing the server property at a path the server does not serve makes the tab's load
        // fail; it is restored in finally, before the retry, so the retry and later tests reach
        // the real server.
        String base = System.getProperty("uread.server");
        System.setProperty("uread.server", base + "/unavailable");
        final View page;
        try {
            page = discoverPage(Robolectric.buildActivity(MainActivity.class).setup().get()).getView();
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return page.findViewById(R.id.btn_load) != null && page.findViewById(R.id.btn_load).isShown();
                }
            });
        } finally {
            System.setProperty("uread.server", base);
        }
        // The error state hides the list's swipe layout and shows the retry button.
        assertEquals(View.GONE, page.findViewById(R.id.swipe).getVisibility());
        page.findViewById(R.id.btn_load).performClick();
        // Retrying shows the loading view at once, before any answer, and the list comes back with
        // its five rows.
        assertTrue(page.findViewById(R.id.lin_loading).isShown());
        final BrickRecyclerView grid = (BrickRecyclerView) page.findViewById(R.id.recycler);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getCount() == 5;
            }
        });
        assertEquals(View.VISIBLE, page.findViewById(R.id.swipe).getVisibility());
    }

    @Test
    public void bannerOpensAnHttpActionInTheWebViewAndAScreenActionAsThatScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Banner banner = (Banner) row(discover(main), 0).findViewById(R.id.banner_discover);
        // Auto-play is stopped so the pager cannot turn while clickBanner lines up and taps a
        // page.
        banner.stopAutoPlay();

        // Banner page 0 carries an http action: it opens the web view with the page's URL and type
        // 1.
        clickBanner(banner, 0);
        Intent web = started(main);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server().baseUrl() + "/page/welcome", web.getStringExtra("url"));
        assertEquals(1, web.getIntExtra("type", -1));

        // Banner page 1 carries a screen action and starts the subscribe screen itself.
        clickBanner(banner, 1);
        assertEquals(SubscribeOriginActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void followAsksAGuestToLogInThenFollowsAndTheFollowedListShowsIt() throws Exception {
        LoginDialog.isShowing = false; // no dialog left from an earlier test
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(discover(main), 1).performClick();
        OriginActivity list = Robolectric.buildActivity(OriginActivity.class, started(main)).setup().get();
        final BrickRecyclerView origins = recycler(list);

        // A guest's follow tap shows the login dialog in the origin list's own fragment manager
        // instead of following.
        row(origins, 1).findViewById(R.id.tv_add_follow).performClick();
        settle(100);
        DialogFragment dialog = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("LoginDialog");
        assertTrue(dialog.isAdded());
        dialog.dismiss();

        login();
        // After login the same tap follows, and the row swaps its follow button for the followed
        // one once the server answers.
        row(origins, 1).findViewById(R.id.tv_add_follow).performClick();
        waitUntil(shown(origins, 1, R.id.tv_followed));
        // A new followed list, once refreshed, holds just the origin followed above.
        FollowOriginsActivity follows = Robolectric.buildActivity(FollowOriginsActivity.class).setup().get();
        BrickRecyclerView followed = refreshed(follows);
        assertEquals(1, followed.getCount());
        assertEquals("码农日报", text(row(followed, 0), R.id.tv_nick));
        // unfollow and follow again from the followed list; each shows its own loading text
        row(followed, 0).findViewById(R.id.tv_followed).performClick();
        waitUntil(shown(followed, 0, R.id.tv_add_follow));
        row(followed, 0).findViewById(R.id.tv_add_follow).performClick();
        waitUntil(shown(followed, 0, R.id.tv_followed));
        // The loading text is read after the second follow, so it must be the follow text, not the
        // unfollow one.
        assertEquals("正在关注…", loadingText());

        // The test expects row 3's ripple view to start the subscribe screen.
        row(origins, 3).findViewById(R.id.ripple_view).performClick();
        assertEquals(SubscribeOriginActivity.class.getName(), started(list).getComponent().getClassName());
    }

    @Test
    public void followStateKeepsToTheServerThroughFollowRefreshAndUnfollow() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(discover(main), 1).performClick();
        final BrickRecyclerView origins = recycler(Robolectric.buildActivity(OriginActivity.class, started(main)).setup().get());
        // Row 2 starts out not followed for this user.
        assertTrue(row(origins, 2).findViewById(R.id.tv_add_follow).isShown());

        // as a followed-list reply without its list leaves it: no list cached
        OriginCache.INSTANCE.setOrigins(null);
        row(origins, 2).findViewById(R.id.tv_add_follow).performClick();
        waitUntil(shown(origins, 2, R.id.tv_followed));
        // Following fills the cache with the one origin even when no list was cached before.
        assertEquals(1, OriginCache.INSTANCE.getOrigins().size());
        // the refresh swaps the followed list for the server's copies, and the row stays followed
        FollowOriginsActivity follows = Robolectric.buildActivity(FollowOriginsActivity.class).setup().get();
        assertEquals(1, refreshed(follows).getCount());
        // Gives the catalogue list time to rebind after the refresh replaced the cached origins.
        settle(100);
        assertTrue(row(origins, 2).findViewById(R.id.tv_followed).isShown());

        row(origins, 2).findViewById(R.id.tv_followed).performClick();
        waitUntil(shown(origins, 2, R.id.tv_add_follow));
        assertEquals("正在取消关注…", loadingText());
        // After the unfollow a refresh of the followed list finds it empty.
        assertEquals(0, refreshed(follows).getCount());
    }

    @Test
    public void originDetailShowsLoadingThenItsHeaderAndArticles() throws Exception {
        // Only create runs here, so the state before the request starts can be checked: loading
        // shown, list hidden.
        ActivityController<OriginDetailActivity> controller = Robolectric.buildActivity(OriginDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OriginDetailActivity.class).putExtra("originId", "o2")).create();
        OriginDetailActivity detail = controller.get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.lin_loading).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.swipe).getVisibility());
        controller.start().resume().visible();
        final BrickRecyclerView rows = recycler(detail);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Thirteen rows are expected, with the origin's header at row 0 and articles from
                // row 1.
                return rows.getCount() == 13;
            }
        });
        assertTrue(rows.isShown());
        assertEquals("码农日报", text(row(rows, 0), R.id.tv_origin_detail_name));
        assertEquals("写给程序员的技术笔记", text(row(rows, 0), R.id.tv_origin_detail_des));
        assertEquals("写好单元测试的七个习惯", text(row(rows, 1), R.id.tv_origin_article_title));

        row(rows, 1).findViewById(R.id.ripple_view).performClick();
        Intent article = started(detail);
        assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
        // An article opens the web view with its URL, its id and type 0, where the banner's web
        // page used type 1.
        assertEquals(server().baseUrl() + "/a/o2-01", article.getStringExtra("url"));
        assertEquals("o2-01", article.getStringExtra("id"));
        assertEquals(0, article.getIntExtra("type", -1));
        assertEquals(13, refreshed(detail).getCount());
    }

    @Test
    public void originDetailOfAnUnknownOriginShowsAnErrorWithRetry() throws Exception {
        // An origin id the server does not know, so the load ends in the error state.
        final OriginDetailActivity detail = Robolectric.buildActivity(OriginDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OriginDetailActivity.class).putExtra("originId", "none")).setup().get();
        // One condition serves both the first error and the one after retrying.
        Callable<Boolean> error = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.btn_load).isShown();
            }
        };
        waitUntil(error);
        assertEquals("该来源不存在", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.btn_load).performClick();
        // Retrying shows the loading view at once, and the same unknown id leads back to the
        // error.
        assertTrue(detail.findViewById(R.id.lin_loading).isShown());
        waitUntil(error);
    }

    @Test
    public void subscribeSendsTheLinkInTheFieldAndTheFollowedListHoldsItsOrigin() throws Exception {
        login();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        String link = server().baseUrl() + "/a/o7-01";
        // The link is put on the clipboard before the screen opens, so the screen can fill its
        // field from it.
        clipboard.setText(link);
        ActivityController<SubscribeOriginActivity> controller = Robolectric.buildActivity(SubscribeOriginActivity.class).setup();
        SubscribeOriginActivity subscribe = controller.get();
        assertEquals(link, text(subscribe.getWindow().getDecorView(), R.id.et_subscribe_origin_link));
        // the user copies something else meanwhile and comes back: the field keeps the link
        clipboard.setText("a note");
        controller.pause().resume();
        assertEquals(link, text(subscribe.getWindow().getDecorView(), R.id.et_subscribe_origin_link));

        // Only a toast shown after this count counts as the answer, so toasts left by earlier
        // steps are ignored.
        final int toasts = ShadowToast.shownToastCount();
        subscribe.findViewById(R.id.tv_subscribe_origin).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > toasts;
            }
        });
        assertEquals("订阅成功：美食笔记", ShadowToast.getTextOfLatestToast());
        // The followed list loads on its own and must come to hold the subscribed origin.
        final BrickRecyclerView followed = recycler(Robolectric.buildActivity(FollowOriginsActivity.class).setup().get());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return followed.getCount() == 1;
            }
        });
        // Lets the loaded row lay out so its view holder exists for row().
        settle(100);
        assertEquals("美食笔记", text(row(followed, 0), R.id.tv_nick));

        // The toolbar's right button opens the share guide page.
        subscribe.findViewById(R.id.tv_toolbar_right).performClick();
        assertEquals("http://demo.example/share_guide.html", started(subscribe).getStringExtra("url"));
    }

    private static Fragment discoverPage(MainActivity main) {
        // Tab 2 is the discover tab; the fragment is then found by type, and the test fails if
        // none is attached.
        main.selectTab(2);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DiscoverFragment) {
                return fragment;
            }
        }
        throw new AssertionError("no discover tab");
    }

    /** The discover tab's list once loaded and laid out. */
    private static BrickRecyclerView discover(MainActivity main) throws Exception {
        // Waits for the first rows, then settles 100 ms so they are laid out and row() finds their
        // view holders.
        final BrickRecyclerView grid = (BrickRecyclerView) discoverPage(main).getView().findViewById(R.id.recycler);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getCount() > 0;
            }
        });
        settle(100);
        return grid;
    }

    private static BrickRecyclerView recycler(Activity activity) throws InterruptedException {
        // Settles first so pending loads and layout run before the list is looked up.
        settle(100);
        return (BrickRecyclerView) activity.findViewById(R.id.recycler);
    }

    /** Pulls the screen's list to refresh, as a user's swipe would, and waits for the answer. */
    private static BrickRecyclerView refreshed(Activity activity) throws Exception {
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe);
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling it runs
        // the screen's own refresh as a swipe would, and this breaks if that field is renamed.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Calling the listener does not set the spinner by itself, so this checks that the screen
        // turned it on; the wait then ends when the screen's answer turns it off.
        assertTrue(swipe.isRefreshing());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !swipe.isRefreshing();
            }
        });
        return recycler(activity);
    }

    private static View row(BrickRecyclerView list, int position) {
        // Only positions that are laid out have a view holder; for any other position this throws
        // a NullPointerException, which is why callers settle first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Callable<Boolean> shown(final BrickRecyclerView list, final int position, final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The row is looked up again on each poll, as the list may rebind or replace its
                // views while the request is running.
                return row(list, position).findViewById(id).isShown();
            }
        };
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Turns the banner to the page and taps its image. */
    private static void clickBanner(Banner banner, int page) throws InterruptedException {
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        // Jumps without smooth scrolling, then settles so the pager lays the page out.
        pager.setCurrentItem(page, false);
        settle(50);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Child order need not match page order, so the page on screen is the child whose left
            // edge equals the pager's scroll offset; if none does, the test fails.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("page " + page + " not shown");
    }
}
