/*
 * Hosts the app's four main pages in a pager that cannot be swiped, so the bottom navigation bar
 * is the only way to change page. onCreate starts an app update check and then builds the bar and
 * the pager. Update, user-info and logout callbacks arrive on this activity. The user-info and
 * logout results are passed on to the MainArticleFragment and ProfileFragment found in the support
 * fragment manager. The collection and profile tabs are refused to logged-out users, and the back
 * key needs a second press within two seconds before the task is moved to the background.
 */
package com.brabevik.uread.activity.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.brabevik.uread.R;
import com.brabevik.uread.activity.base.BaseActivity;
import com.brabevik.uread.activity.collection.CollectionFragment;
import com.brabevik.uread.activity.origin.DiscoverFragment;
import com.brabevik.uread.activity.profile.ProfileFragment;
import com.brabevik.uread.entity.UserInfo;
import com.brabevik.uread.manager.CommonModel;
import com.brabevik.uread.manager.ModelManager;
import com.brabevik.uread.callback.ConfigListeners;
import com.brabevik.uread.callback.SimpleListeners;
import com.brabevik.uread.manager.user.UserModel;
import com.brabevik.uread.util.CommonUtils;
import com.brabevik.uread.util.DialogUtils;
import com.brabevik.uread.widget.FragmentListPagerAdapter;
import com.brabevik.uread.widget.SwipeControllableViewPager;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity
        implements BottomNavigationBar.OnTabSelectedListener,
        SimpleListeners.AppUpdateListener,
        ConfigListeners.UserInfoListener,
        ConfigListeners.LogoutListener {

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no MainActivity is alive
     * and callers must check before using it.
     */
    public static MainActivity instance;

    private BottomNavigationBar bottomNavigationBar;
    private SwipeControllableViewPager viewPager;

    /**
     * Starting at 0 means the first back press always shows the hint, because the current time
     * minus 0 is far above 2000.
     */
    private long lastBackPressTime = 0;
    public static final String TAG = MainActivity.class.getSimpleName();

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        setContentView(R.layout.activity_main);

        // The update check is started before the views are built; its outcome arrives later
        // through onForceUpdate or onSuggestUpdate.
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    private void initData() {
        CommonModel.INSTANCE.checkAppUpdate();
    }

    /**
     * The order of addItem fixes the tab indexes: 0 article, 1 collection, 2 discover, 3 profile.
     * This must match the order of dataList in initViewPager and the index checks in
     * onTabSelected.
     */
    private void initBottomNavigation() {
        final int iconColor = getResources().getColor(R.color.text_light_gray);

        // Each icon is 25dp with 3dp padding on every side, so the glyph itself gets 19dp.
        final int size = 25;
        IconicsDrawable articleIcon = new IconicsDrawable(this, CommunityMaterial.Icon.cmd_book_open_page_variant)
                .color(iconColor)
                .paddingDp(3)
                .sizeDp(size);

        IconicsDrawable subscribeIcon = new IconicsDrawable(this, CommunityMaterial.Icon.cmd_star_circle)
                .color(iconColor)
                .paddingDp(3)
                .sizeDp(size);

        IconicsDrawable followOriginIcon = new IconicsDrawable(this, CommunityMaterial.Icon.cmd_binoculars)
                .color(iconColor)
                .paddingDp(3)
                .sizeDp(size);

        IconicsDrawable profileIcon = new IconicsDrawable(this, CommunityMaterial.Icon.cmd_account)
                .color(iconColor)
                .paddingDp(3)
                .sizeDp(size);

        bottomNavigationBar = (BottomNavigationBar) findViewById(R.id.bottom_navigation_bar);

        if (bottomNavigationBar != null) {
            bottomNavigationBar
                    .addItem(new BottomNavigationItem(articleIcon, R.string.tab_article))
                    .addItem(new BottomNavigationItem(subscribeIcon, R.string.tab_collection))
                    .addItem(new BottomNavigationItem(followOriginIcon, R.string.tab_origin))
                    .addItem(new BottomNavigationItem(profileIcon, R.string.tab_profile))
                    .initialise();

            // Keeps the bar visible at all times instead of letting it hide on scroll.
            bottomNavigationBar.setAutoHideEnabled(false);
            bottomNavigationBar.setTabSelectedListener(this);
        }
    }

    private void initViewPager() {
        viewPager = (SwipeControllableViewPager) findViewById(R.id.vp_content);
        // With swiping off, the page changes only through onTabSelected, so the login check there
        // cannot be skipped by dragging.
        viewPager.setSwipeEnabled(false);

        List<Fragment> dataList = new ArrayList<>();

        MainArticleFragment articleFragment = new MainArticleFragment();
        CollectionFragment subscribeFragment = new CollectionFragment();
        DiscoverFragment followOriginFragment = new DiscoverFragment();
        ProfileFragment profileFragment = new ProfileFragment();

        dataList.add(articleFragment);
        dataList.add(subscribeFragment);
        dataList.add(followOriginFragment);
        dataList.add(profileFragment);

        FragmentManager fm = getSupportFragmentManager();

        fm.beginTransaction().attach(articleFragment).commit();
        fm.beginTransaction().attach(subscribeFragment).commit();
        fm.beginTransaction().attach(followOriginFragment).commit();
        fm.beginTransaction().attach(profileFragment).commit();

        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(fm);
        adapter.setFragments(dataList);
        viewPager.setAdapter(adapter);
        // A limit of 4 keeps all four pages alive, so each page fragment stays in the fragment
        // manager where onSuccess and onLogout look for them.
        viewPager.setOffscreenPageLimit(4);
    }

    private void initViews() {
        initBottomNavigation();
        initViewPager();
    }

    @Override
    public void onTabSelected(int position) {
        // the collection and profile tabs need a logged-in user
        if (position == 1 || position == 3) {
            if (!UserModel.INSTANCE.isLoggedIn()) {
                // Reselects the tab of the page that is already showing, so the bar's highlight
                // does not move. For example, on page 0, tapping tab 3 while logged out highlights
                // tab 0 again and then shows the login dialog.
                selectTab(viewPager.getCurrentItem());
                DialogUtils.showLoginDialog(this, 0, null);
                return;
            }
        }

        viewPager.setCurrentItem(position);
    }

    @Override
    public void onTabUnselected(int position) {
    }

    @Override
    public void onTabReselected(int position) {
    }

    /**
     * Changes the selection on the bar, not on the pager directly.
     */
    public void selectTab(int position) {
        bottomNavigationBar.selectTab(position);
    }

    private void openUrl(String url) {
        CommonUtils.openUrl(this, url);
    }

    @Override
    public void onSuccess(UserInfo user) {
        // Refreshes only while a user is logged in; otherwise this result is ignored.
        if (UserModel.INSTANCE.isLoggedIn()) {
            FragmentManager fm = getSupportFragmentManager();
            List<Fragment> fragments = fm.getFragments();
            // getFragments can return null in the support library, so the loop is guarded.
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof MainArticleFragment) {
                        ((MainArticleFragment) fragment).onUserRefreshed();
                    } else if (fragment instanceof ProfileFragment) {
                        ((ProfileFragment) fragment).onUserRefreshed();
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
    }

    @Override
    public void onLogout() {
        // Acts only while logged in, so a logout notice that arrives while already logged out
        // shows no toast and changes nothing.
        if (UserModel.INSTANCE.isLoggedIn()) {
            Toast.makeText(this, getString(R.string.force_logout_toast), Toast.LENGTH_SHORT).show();

            // Logs out before notifying the fragments, so they reload against the logged-out
            // state.
            UserModel.INSTANCE.logout();

            FragmentManager fm = getSupportFragmentManager();
            List<Fragment> fragments = fm.getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof MainArticleFragment) {
                        ((MainArticleFragment) fragment).reloadData();
                    } else if (fragment instanceof ProfileFragment) {
                        ((ProfileFragment) fragment).onLoggedOut();
                    }
                }
            }
        }
    }

    @Override
    public void onForceUpdate(String message, final String url) {
        // In the forced case both dialog buttons end in exitApp; the second opens the download URL
        // first, so the app cannot be kept open without updating.
        DialogUtils.showUpdateDialog(MainActivity.this, false, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ModelManager.INSTANCE.exitApp();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openUrl(url);
                ModelManager.INSTANCE.exitApp();
            }
        });
    }

    @Override
    public void onSuggestUpdate(String message, final String url) {
        // In the suggested case the first button has no listener, and the second opens the URL
        // while the app keeps running.
        DialogUtils.showUpdateDialog(MainActivity.this, true, message, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openUrl(url);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a hint shown at t=10000 followed by a press at t=11500 gives 1500, which is
            // not above 2000, so the task moves to the back. A press at t=13000 instead shows the
            // hint again and resets the time.
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                Toast.makeText(
                        getApplicationContext(),
                        "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                // Sends the whole task to the background instead of finishing the activity.
                moveTaskToBack(true);
            }
            // Both branches consume the key, so super never handles the back press.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
