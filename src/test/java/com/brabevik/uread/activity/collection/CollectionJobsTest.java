/*
 * These tests drive the collections tab and the screens it opens (search, source, tag, edit,
 * assistant, origin index) as Robolectric activities against the in-process server, and check
 * rendered rows, started intents and toasts. Each test logs in and seeds favourites through favour
 * or addUrl, which block until CollectionManager's list grows, and then opens screens through
 * open. open records every controller so closeScreens can pause, stop and destroy them after the
 * test. Asynchronous results are awaited with waitUntil over small Callable predicates. row lays a
 * list out tall enough to bind its holders, and next pops the next started intent and checks its
 * target class.
 */
package com.brabevik.uread.activity.collection;

import static com.brabevik.uread.TestSupport.settle;
import static com.brabevik.uread.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabevik.uread.R;
import com.brabevik.uread.TestSupport;
import com.brabevik.uread.activity.main.MainActivity;
import com.brabevik.uread.activity.origin.DiscoverFragment;
import com.brabevik.uread.activity.web.WebViewActivity;
import com.brabevik.uread.brickfw.BrickRecyclerView;
import com.brabevik.uread.entity.Collection;
import com.brabevik.uread.entity.CollectionOrigin;
import com.brabevik.uread.favor.CollectionManager;
import com.brabevik.uread.manager.network.ApiClient;
import com.brabevik.uread.manager.user.UserModel;
import com.brabevik.uread.util.GsonHelper;
import com.brabevik.uread.widget.IndexBar;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import co.lujun.androidtagview.TagContainerLayout;
import stubs.host.HostRunner;

/** The collections tab and the screens it leads to, against the in-process server. */
@RunWith(HostRunner.class)
public class CollectionJobsTest {

    @Test
    public void myCollectionsListFollowsChangesAndOpensArticleTagAndEdit() throws Exception {
        // Logging in comes first in every test, since api and the seeded favourites both work for
        // the current UserModel user.
        TestSupport.login();
        MainActivity main = open(MainActivity.class, null);
        CollectionFragment tab = collectionTab(main);
        ((ViewPager) tab.getView().findViewById(R.id.vp_content)).setCurrentItem(1);
        settle(200);
        View page = tab.getFragment(1).getView();
        BrickRecyclerView list = page.findViewById(R.id.recycler);
        // The empty-state text must show before anything is favoured, so the row counts below
        // start from zero.
        waitText(page, R.id.tv_load, "暂无相关收藏");

        // Tags go in as one space-separated string with outer blanks; the row shows them trimmed
        // and split, so " 科技 芯片 " becomes the two tag views "科技" and "芯片".
        favour("o1-02", "芯片新闻21", " 科技 芯片 ");
        waitRows(list, 1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.swipe).getVisibility());
        View row = row(list, 0);
        assertEquals("芯片新闻21", text(row, R.id.tv_collection_title));
        ViewGroup tags = row.findViewById(R.id.ll_collection_tag);
        assertEquals(Arrays.asList("科技", "芯片"), texts(tags));

        // Clicking the row starts WebViewActivity with the favourite's full article URL, base URL
        // plus "/a/o1-02".
        row.findViewById(R.id.ripple_view).performClick();
        Intent started = next(main, WebViewActivity.class);
        assertEquals(TestSupport.server().baseUrl() + "/a/o1-02", started.getStringExtra("url"));
        // Clicking the second tag view opens the tag screen for that tag's text.
        tags.getChildAt(1).performClick();
        assertEquals("芯片", next(main, CollectionTagActivity.class).getStringExtra("tag"));
        // The edit icon starts CustomTagActivity with type 1 and also makes this favourite
        // CollectionManager's current entry, as the next assertion checks.
        row.findViewById(R.id.iv_collection_change).performClick();
        assertEquals(1, next(main, CustomTagActivity.class).getIntExtra("type", 0));
        assertEquals("芯片新闻21", CollectionManager.INSTANCE.getCurrent().favorInfo.title);

        // Adds a favourite straight on the server, outside CollectionManager, so the list shows it
        // only after a refresh.
        api(true, "/favorite/addition", "articleUrl", TestSupport.server().baseUrl() + "/a/o2-03",
                "title", "另一台设备21", "tags", "编程");
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(page.findViewById(R.id.swipe), "mListener")).onRefresh();
        // The refresh is triggered by calling the SwipeRefreshLayout's private mListener directly.
        // Afterwards the server-side entry is newest and comes first, and the older one moves to
        // row 1.
        waitRows(list, 2);
        assertEquals("另一台设备21", text(row(list, 0), R.id.tv_collection_title));
        assertEquals("科技前沿", text(row(list, 1), R.id.tv_collection_source));

        // Deleting through the manager removes index 0, the newest entry, and the list follows
        // without any refresh.
        CollectionManager.INSTANCE.deleteFavor(CollectionManager.INSTANCE.getCollections().get(0));
        waitRows(list, 1);
        assertEquals("芯片新闻21", text(row(list, 0), R.id.tv_collection_title));

        // the page's view is destroyed and made anew while the page is kept: the new list is filled again
        Fragment all = tab.getFragment(1);
        tab.getChildFragmentManager().beginTransaction().detach(all).commitNow();
        tab.getChildFragmentManager().beginTransaction().attach(all).commitNow();
        // The old list belongs to the destroyed view, so the recycler must be looked up again in
        // the rebuilt one.
        list = all.getView().findViewById(R.id.recycler);
        waitRows(list, 1);
        assertEquals("芯片新闻21", text(row(list, 0), R.id.tv_collection_title));
    }

    @Test
    public void searchFindsOwnFavouritesByTitle() throws Exception {
        TestSupport.login();
        favour("o1-03", "量子芯片22", "科技");
        favour("o2-04", "数据库调优22", "编程");
        MainActivity main = open(MainActivity.class, null);
        collectionTab(main).getFragment(0).getView().findViewById(R.id.rl_collection_search).performClick();
        CollectionSearchActivity search = open(CollectionSearchActivity.class, next(main, CollectionSearchActivity.class));
        EditText box = search.findViewById(R.id.sv_toolbar_right);
        BrickRecyclerView list = search.findViewById(R.id.recycler);

        // Input of blanks only is rejected with a toast rather than searched.
        enter(box, "   ");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        enter(box, "芯片22");
        waitRows(list, 1);
        assertEquals("量子芯片22", text(row(list, 0), R.id.tv_collection_title));
        row(list, 0).findViewById(R.id.ripple_view).performClick();
        assertTrue(next(search, WebViewActivity.class).getStringExtra("url").endsWith("/a/o1-03"));
        // A title that matches nothing swaps the list for the empty-state text.
        enter(box, "没有这个标题");
        waitText(search.getWindow().getDecorView(), R.id.tv_load, "暂无相关收藏");

        // Appending "/down" to the uread.server property makes the next search fail, as the
        // awaited error text shows. The finally block restores the address so the retry below, and
        // later tests, reach the server again.
        String server = System.getProperty("uread.server");
        System.setProperty("uread.server", server + "/down");
        try {
            enter(box, "调优");
            waitText(search.getWindow().getDecorView(), R.id.tv_load, "数据加载失败，请重试...");
        } finally {
            System.setProperty("uread.server", server);
        }
        // The retry button repeats the last query, "调优", now against the restored address.
        search.findViewById(R.id.btn_load).performClick();
        waitRows(list, 1);
        assertEquals("数据库调优22", text(row(list, 0), R.id.tv_collection_title));
    }

    @Test
    public void bySourceTopRowOpensSourceScreenWithMineAndOthers() throws Exception {
        TestSupport.login();
        favour("o1-06", "科技一23", "科技");
        favour("o1-07", "科技二23", "科技");
        favour("o2-05", "码农23", "编程");
        MainActivity main = open(MainActivity.class, null);
        // The strip of the user's sources sits on the first page of the tab.
        LinearLayout top = collectionTab(main).getFragment(0).getView().findViewById(R.id.ll_collection_origin);
        // Two seeded sources plus the trailing "全部来源" entry give three children. The two o1
        // favourites make the first source's count "2".
        waitUntil(childCount(top, 3));
        assertEquals("科技前沿", text(top.getChildAt(0), R.id.tv_origin_name));
        assertEquals("2", text(top.getChildAt(0), R.id.tv_origin_count));
        assertEquals("码农日报", text(top.getChildAt(1), R.id.tv_origin_name));
        assertEquals("全部来源", text(top.getChildAt(2), R.id.tv_origin_name));
        // The last entry opens the full origin index instead of a single source.
        top.getChildAt(2).performClick();
        next(main, CollectionOriginIndexActivity.class);

        top.getChildAt(0).performClick();
        Intent intent = next(main, CollectionSourceActivity.class);
        assertEquals("科技前沿", intent.getStringExtra("title"));
        CollectionSourceActivity source = open(CollectionSourceActivity.class, intent);
        // tabList waits for at least two rows on the "mine" tab; the newest favourite comes first,
        // so "科技二23" precedes "科技一23".
        List<String> mine = titles(tabList(source, 0, 2));
        assertEquals(Arrays.asList("科技二23", "科技一23"), mine);
        // On the others tab the user's own favourites are left out. Rows there hide the edit icon
        // and disable their tag views.
        source.findViewById(R.id.tv_other_tab).performClick();
        BrickRecyclerView others = tabList(source, 1, 3);
        assertFalse(titles(others).contains("科技一23"));
        View row = row(others, 0);
        assertEquals(View.GONE, row.findViewById(R.id.iv_collection_change).getVisibility());
        assertFalse(((ViewGroup) row.findViewById(R.id.ll_collection_tag)).getChildAt(0).isEnabled());
    }

    @Test
    public void byTagShowsMineAndOthersInTwoTabs() throws Exception {
        TestSupport.login();
        favour("o4-03", "理财一24", "理财 利率");
        favour("o5-03", "理财二24", "理财");
        favour("o7-03", "美食24", "美食");
        // The tag screen is opened directly with a "tag" extra, without going through the tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectionTagActivity.class).putExtra("tag", "理财");
        CollectionTagActivity tag = open(CollectionTagActivity.class, intent);
        BrickRecyclerView mine = tabList(tag, 0, 2);
        // Only the two favourites tagged "理财" appear, newest first; the "美食" one is excluded.
        assertEquals(Arrays.asList("理财二24", "理财一24"), titles(mine));
        assertEquals(View.VISIBLE, row(mine, 0).findViewById(R.id.iv_collection_change).getVisibility());
        tag.findViewById(R.id.tv_other_tab).performClick();
        BrickRecyclerView others = tabList(tag, 1, 1);
        // The others tab must hold at least one row, and none of them may be the user's own.
        assertTrue(titles(others).size() >= 1);
        assertFalse(titles(others).contains("理财一24"));
        assertEquals(View.GONE, row(others, 0).findViewById(R.id.iv_collection_change).getVisibility());
    }

    @Test
    public void editFavouriteSavesTitleAndTagsAndListsRefresh() throws Exception {
        TestSupport.login();
        favour("o3-05", "旧标题25", " 产品 ");
        MainActivity main = open(MainActivity.class, null);
        CollectionFragment tab = collectionTab(main);
        ((ViewPager) tab.getView().findViewById(R.id.vp_content)).setCurrentItem(1);
        BrickRecyclerView list = tab.getFragment(1).getView().findViewById(R.id.recycler);
        waitRows(list, 1);
        // The tag screen for "产品" is opened before editing, so the test can check later that it
        // drops the row once that tag is removed.
        Intent byTag = new Intent(RuntimeEnvironment.getApplication(), CollectionTagActivity.class).putExtra("tag", "产品");
        BrickRecyclerView tagMine = tabList(open(CollectionTagActivity.class, byTag), 0, 1);
        row(list, 0).findViewById(R.id.iv_collection_change).performClick();
        CustomTagActivity edit = open(CustomTagActivity.class, next(main, CustomTagActivity.class));
        EditText title = edit.findViewById(R.id.et_change_title);
        TagContainerLayout tags = edit.findViewById(R.id.tag_container_layout);
        assertEquals("旧标题25", title.getText().toString());
        // The edit screen shows the stored tag trimmed, without the blanks given to favour.
        assertEquals(Arrays.asList("产品"), tags.getTags());

        title.setText("新标题25");
        ((EditText) edit.findViewById(R.id.et_add_tag)).setText("增长");
        edit.findViewById(R.id.iv_add_tag).performClick();
        ((ViewGroup) tags.getChildAt(0)).getChildAt(1).performClick();
        edit.findViewById(R.id.tv_toolbar_right).performClick();
        waitUntil(finishing(edit));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The "all" list on the tab picks up the new title without being refreshed.
        waitUntil(rowTitle(list, "新标题25"));
        assertEquals(Arrays.asList("增长"), texts((ViewGroup) row(list, 0).findViewById(R.id.ll_collection_tag)));
        // The tag screen for "产品" empties because the edited favourite no longer carries that tag.
        waitRows(tagMine, 0);
        // The edit is read back from the server's list through api, not from the app's cache.
        List<Collection> held = GsonHelper.fromJsonToken(GsonHelper.getJsonElement(
                api(false, "/favorite/list/me/by_all", "pageIndex", "1"), "contentList"), new TypeToken<ArrayList<Collection>>() {
        });
        assertEquals("新标题25", held.get(0).favorInfo.title);
        assertEquals(Arrays.asList("增长"), held.get(0).tagList);
    }

    @Test
    public void assistantFromBannerCopiesWechatIdAndSharesBindCode() throws Exception {
        TestSupport.login();
        MainActivity main = open(MainActivity.class, null);
        // Tab index 2 is the discover tab, whose first brick holds the banner.
        main.onTabSelected(2);
        DiscoverFragment discover = fragment(main, DiscoverFragment.class);
        final BrickRecyclerView bricks = discover.getView().findViewById(R.id.recycler);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bricks.getCount() > 0;
            }
        });
        // The banner's image views are read from its private imageViews field, and the fourth one
        // is clicked.
        List<View> banners = ReflectionHelpers.getField(row(bricks, 0).findViewById(R.id.banner_discover), "imageViews");
        banners.get(3).performClick();
        CollectionAssistantActivity assistant = open(CollectionAssistantActivity.class, next(main, CollectionAssistantActivity.class));

        // With checkActivities(true), Robolectric throws when a started intent resolves to no
        // activity; that is what leads to the "未安装微信" toast after the dialog's positive button.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assistant.findViewById(R.id.tv_copy_wxid).performClick();
        ClipboardManager clipboard = (ClipboardManager) assistant.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("sample_wxid", clipboard.getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(50);
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

        // Sharing goes through the ShareSDK stub; Platform.lastShare returns what was shared,
        // whose text ends with the user's name.
        assistant.findViewById(R.id.tv_send_code).performClick();
        waitUntil(toast("已发送绑定请求"));
        Platform.ShareParams shared = Platform.lastShare();
        assertTrue(shared.getText().endsWith(UserModel.INSTANCE.getUser().name));
        // The shared URL is fetched for real, and the page must contain the user's id.
        assertTrue(fetch(shared.getUrl()).contains(UserModel.INSTANCE.getUser().id));

        // failNext makes the next share fail with this throwable; its message shows up in the
        // failure toast.
        ShareSDK.failNext(new Throwable("微信未响应"));
        assistant.findViewById(R.id.tv_send_code).performClick();
        waitUntil(toast("绑定失败（9）：微信未响应"));
    }

    @Test
    public void originIndexGroupsSourcesByPinyinInitialAndIndexBarJumps() throws Exception {
        TestSupport.login();
        String[] urls = {"/a/o10-04", "/a/o2-06", "/a/o1-08", "/a/o3-06", "/a/o4-06"};
        for (String url : urls) {
            // substring(3) strips "/a/", so "/a/o10-04" is favoured as "o10-04".
            favour(url.substring(3), "来源" + url, "");
        }
        // Two non-seed URLs with no tags; the index shows their host names as source titles.
        addUrl("http://36kr.example/p/1");
        addUrl("http://apple.example/news/1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectionOriginIndexActivity.class);
        CollectionOriginIndexActivity index = open(CollectionOriginIndexActivity.class, intent);
        BrickRecyclerView list = index.findViewById(R.id.recycler);
        // Thirteen rows are six letter headers plus seven sources: five seeded sources and two
        // hosts.
        waitRows(list, 13);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = row(list, i);
            TextView letter = row.findViewById(R.id.tv_letter);
            // Header rows carry tv_letter and source rows do not; this collects whichever text
            // each row shows.
            shown.add(letter != null ? letter.getText().toString() : text(row, R.id.tv_collection_origin_title));
        }
        List<String> expected = Arrays.asList("A", "apple.example", "C", "产品观察", "财经早知道", "D", "读书会",
                "K", "科技前沿", "M", "码农日报", "#", "36kr.example");
        // The test checks the same members and size, then the exact order outside positions 3 and
        // 4. The two "C" sources there may come in either order.
        assertTrue(shown.toString(), shown.containsAll(expected) && shown.size() == expected.size());
        assertEquals(expected.subList(0, 3), shown.subList(0, 3));
        assertEquals(expected.subList(5, 13), shown.subList(5, 13));
        // The activity's private letters list holds one entry per header, in display order, with
        // "#" last for the name starting with a digit.
        assertEquals(Arrays.asList("A", "C", "D", "K", "M", "#"), ReflectionHelpers.getField(index, "letters"));

        IndexBar bar = index.findViewById(R.id.index_bar);
        // The bar has six letters, so 3.5/6 of its height is the middle of the fourth slot: A, C,
        // D, then K.
        float y = bar.getHeight() * 3.5f / 6;
        bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        ViewGroup frame = (ViewGroup) bar.getParent();
        TextView hint = (TextView) frame.getChildAt(frame.getChildCount() - 1);
        assertEquals("K", hint.getText().toString());
        assertEquals(View.VISIBLE, hint.getVisibility());
        // A 100-pixel-high layout shows whether the jump scrolled. K's header is row 7 (A 0, apple
        // 1, C 2, two C sources 3–4, D 5, 读书会 6), so it must be first visible.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 100);
        assertEquals(7, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        // The letter hint hides again once 600 ms have passed after the touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.INVISIBLE, hint.getVisibility());

        // Row 8 is the source directly below the K header.
        row(list, 8).findViewById(R.id.ripple_view).performClick();
        assertEquals("科技前沿", next(index, CollectionSourceActivity.class).getStringExtra("title"));
    }

    @Test
    public void mineAndOthersTabsGetTheirOwnListsWhileSourceAndTagScreensAreOpen() throws Exception {
        TestSupport.login();
        favour("o1-09", "我的科技R", "芯片");
        favour("o2-09", "我的码农R", "芯片");
        // sourceIntent supplies the md5Id that CollectionSourceActivity needs beside the title.
        Intent bySource = sourceIntent("科技前沿");
        CollectionSourceActivity source = open(CollectionSourceActivity.class, bySource);
        BrickRecyclerView sourceMine = tabList(source, 0, 1);
        source.findViewById(R.id.tv_other_tab).performClick();
        BrickRecyclerView sourceOthers = tabList(source, 1, 2);
        Intent byTag = new Intent(RuntimeEnvironment.getApplication(), CollectionTagActivity.class).putExtra("tag", "芯片");
        CollectionTagActivity tag = open(CollectionTagActivity.class, byTag);
        BrickRecyclerView tagMine = tabList(tag, 0, 2);
        tag.findViewById(R.id.tv_other_tab).performClick();
        BrickRecyclerView tagOthers = tabList(tag, 1, 1);
        // Both screens stay open together. The assertions that follow show that opening the tag
        // screen did not overwrite the lists the source screen's tabs already hold.
        settle(300);

        assertEquals(Arrays.asList("我的科技R"), titles(sourceMine));
        assertEquals(Arrays.asList("我的码农R", "我的科技R"), titles(tagMine));
        assertFalse(titles(sourceOthers).contains("我的科技R"));
        assertFalse(titles(tagOthers).contains("我的码农R"));
    }

    // ------------------------------------------------------------------------------------ helpers

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Ends the screens a test opened, so they stop observing the models in later tests. */
    @After
    public void closeScreens() {
        // Each controller is driven through pause, stop and destroy in the order it was opened.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and a visible
        // window before it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** What CollectionSourceActivity.start sends for one of the user's sources. */
    private static Intent sourceIntent(String title) throws Exception {
        // Reads the user's sources from the server. If several share the title the last md5Id
        // wins, and if none matches the intent carries only the title.
        List<CollectionOrigin> origins = GsonHelper.fromJsonToken(GsonHelper.getJsonElement(
                api(false, "/favorite/sources/me", "pageIndex", "1"), "sortSourceList"), new TypeToken<ArrayList<CollectionOrigin>>() {
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectionSourceActivity.class).putExtra("title", title);
        for (CollectionOrigin origin : origins) {
            if (origin.title.equals(title)) {
                intent.putExtra("md5Id", origin.md5Id);
            }
        }
        return intent;
    }

    private static CollectionFragment collectionTab(MainActivity main) throws Exception {
        // Selecting tab 1 and settling lets the collection fragment be added before it is searched
        // for.
        main.onTabSelected(1);
        settle(300);
        return fragment(main, CollectionFragment.class);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        // Returns the first fragment of the type; if none is added, the AssertionError names the
        // missing class.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not added");
    }

    /** The list of a source or tag screen's tab, once it shows at least min rows. */
    private static BrickRecyclerView tabList(Activity activity, int tab, int min) throws Exception {
        settle(200);
        ViewPager pager = activity.findViewById(R.id.vp_content);
        List<Fragment> pages = ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments();
        BrickRecyclerView list = null;
        for (Fragment f : pages) {
            // Pages are matched by their "type" argument, which equals the tab index; the last
            // matching fragment's recycler is used.
            if (f.getArguments() != null && f.getArguments().getInt("type") == tab) {
                list = f.getView().findViewById(R.id.recycler);
            }
        }
        // The click or default selection must already have moved the pager to this tab.
        assertEquals(tab, pager.getCurrentItem());
        final BrickRecyclerView found = list;
        final int least = min;
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return found.getCount() >= least;
            }
        });
        return found;
    }

    /** Adds a favourite of a seed article the way the app's screens do and waits for the server's answer. */
    private static void favour(String article, String title, String tags) throws Exception {
        // Waits until the manager's list is larger than before, which is how the server's answer
        // shows up here.
        final int before = CollectionManager.INSTANCE.getCollections().size();
        CollectionManager.INSTANCE.addFavor(TestSupport.server().baseUrl() + "/a/" + article, title, "", tags);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CollectionManager.INSTANCE.getCollections().size() > before;
            }
        });
    }

    private static void addUrl(String url) throws Exception {
        final int before = CollectionManager.INSTANCE.getCollections().size();
        // The URL doubles as the title, and no tags are given.
        CollectionManager.INSTANCE.addFavor(url, url, "", "");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CollectionManager.INSTANCE.getCollections().size() > before;
            }
        });
    }

    /** Calls the server for the logged-in user as another device would (not through the app's cache); the answer's body. */
    private static String api(boolean post, String path, String... keyValues) throws Exception {
        Map<String, String> params = new HashMap<>();
        // userId is put first, so a "userId" pair in keyValues overrides it. keyValues must have
        // even length; an odd one makes keyValues[i + 1] throw.
        params.put("userId", UserModel.INSTANCE.getUser().id);
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        // A one-element array lets the anonymous callbacks store the answer, since they cannot
        // assign a local.
        final String[] answer = new String[1];
        ApiClient.PostCallback callback = new ApiClient.PostCallback() {
            @Override
            public void onSuccess(String result, String message) {
                answer[0] = result;
            }

            @Override
            public void onFailure(int code, String message) {
                // A failure is turned into an "error code message" string, so callers always get
                // text back and the wait below also ends on failure.
                answer[0] = "error " + code + " " + message;
            }
        };
        if (post) {
            ApiClient.INSTANCE.post(path, params, callback);
        } else {
            // GET answers come through a GetCallback that forwards to the same PostCallback, so
            // both paths fill answer[0] the same way.
            final ApiClient.PostCallback c = callback;
            ApiClient.INSTANCE.get(path, params, new ApiClient.GetCallback() {
                @Override
                public void onSuccess(String result, String message) {
                    c.onSuccess(result, message);
                }

                @Override
                public void onFailure(int code, String message) {
                    c.onFailure(code, message);
                }
            });
        }
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        return answer[0];
    }

    private static String fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            // The \A delimiter makes the whole stream one token; an empty body makes next() throw
            // NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }

    private static Intent next(Activity activity, Class<?> type) {
        // getNextStartedActivity removes the intent it returns, so repeated calls walk through
        // started activities in order. When nothing was started it returns null, and getComponent
        // then throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void enter(EditText box, String text) throws Exception {
        box.setText(text);
        // Sends Enter as a down and an up event, then settles briefly so the search or its toast
        // can happen.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        settle(50);
    }

    private static View row(RecyclerView list, int position) {
        // A 30000-pixel-high layout binds every row that fits within that height; for a position
        // beyond it, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 30000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static List<String> titles(BrickRecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(text(row(list, i), R.id.tv_collection_title));
        }
        return titles;
    }

    private static void waitRows(final BrickRecyclerView list, final int rows) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == rows;
            }
        });
    }

    private static void waitText(final View parent, final int id, final String expected) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView view = parent.findViewById(id);
                // isShown also requires every ancestor to be visible, so hidden placeholder text
                // does not count.
                return view != null && view.isShown() && expected.equals(view.getText().toString());
            }
        });
    }

    private static Callable<Boolean> childCount(final ViewGroup group, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return group.getChildCount() == count;
            }
        };
    }

    private static Callable<Boolean> rowTitle(final BrickRecyclerView list, final String title) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Checks only the first row, which holds the most recent favourite.
                return list.getCount() > 0 && title.equals(text(row(list, 0), R.id.tv_collection_title));
            }
        };
    }

    private static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares with the latest toast only; an earlier matching toast followed by
                // another does not count.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }
}
