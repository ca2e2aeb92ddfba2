/*
 * Builds a two-page inner pager, with followed articles at index 0 and recommendations at index 1,
 * under a TabLayout the first time a lazy load is pending. It also relays visibility, user-refresh
 * and logout events to those pages, finding them by type in the child fragment manager.
 */
package com.brabevik.uread.activity.main;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.brabevik.uread.R;
import com.brabevik.uread.activity.article.ArticleFragment;
import com.brabevik.uread.activity.article.RecommendFragment;
import com.brabevik.uread.activity.base.BaseLazyFragment;
import com.brabevik.uread.widget.FragmentListPagerAdapter;
import com.brabevik.uread.widget.SwipeControllableViewPager;

import java.util.ArrayList;
import java.util.List;

public class MainArticleFragment extends BaseLazyFragment {

    public static final String TAG = MainArticleFragment.class.getSimpleName();

    private SwipeControllableViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_article;
    }

    @Override
    protected void initViews() {
        viewPager = findView(R.id.vp_content);
        tabLayout = findView(R.id.main_fragment_tabs);
    }

    @Override
    protected void lazyLoadData() {
        Log.e("BaseLazyFragment", TAG + " BaseLazyFragment lazyLoadData");
        // Builds the pages only when the base class reports a pending load; running this a second
        // time would add two more tabs to the same TabLayout.
        if (!isLoadPending()) {
            return;
        }

        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getChildFragmentManager());
        List<Fragment> dataList = new ArrayList<>();

        // Each fragment is added right before its tab, so tab index, page index and the type
        // mapping in getFragmentAt stay the same: 0 is ArticleFragment and 1 is RecommendFragment.
        Fragment followedArticleFragment = new ArticleFragment();
        dataList.add(followedArticleFragment);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_subscribe)));
        Fragment recommendFragment = new RecommendFragment();
        dataList.add(recommendFragment);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_recommend)));

        adapter.setFragments(dataList);
        viewPager.setAdapter(adapter);
        // A limit of 2 keeps both pages alive, so the broadcasts in onUserRefreshed and reloadData
        // reach both of them.
        viewPager.setOffscreenPageLimit(2);
        // This listener moves the tab highlight when the pager changes, and the tab listener below
        // moves the pager when a tab is tapped, keeping the two in step both ways.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // viewPager is assigned in initViews, so nothing is forwarded before the view exists.
        // Afterwards only the child on the current page gets the new visibility.
        if (isViewCreated()) {
            Fragment fragment = getFragmentAt(viewPager.getCurrentItem());
            if (fragment != null) {
                fragment.setUserVisibleHint(isVisibleToUser);
            }
        }
    }

    /**
     * Finds a child by type instead of by adapter position. Any index other than 0 or 1, or a
     * child that has not been added yet, returns null.
     */
    public Fragment getFragmentAt(int index) {
        Fragment targetFragment = null;
        FragmentManager manager = getChildFragmentManager();
        List<Fragment> list = manager.getFragments();
        for (Fragment fragment : list) {
            if (index == 0 && fragment instanceof ArticleFragment) {
                targetFragment = fragment;
                break;
            }
            if (index == 1 && fragment instanceof RecommendFragment) {
                targetFragment = fragment;
                break;
            }
        }
        return targetFragment;
    }

    /**
     * Passes a refreshed user on to every article and recommendation child that exists.
     */
    public void onUserRefreshed() {
        FragmentManager fm = getChildFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof ArticleFragment) {
                ((ArticleFragment) fragment).onUserRefreshed();
            } else if (fragment instanceof RecommendFragment) {
                ((RecommendFragment) fragment).onUserRefreshed();
            }
        }
    }

    /**
     * Called after a logout; both kinds of child are told to drop their logged-in state.
     */
    public void reloadData() {
        FragmentManager fm = getChildFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof ArticleFragment) {
                ((ArticleFragment) fragment).onLoggedOut();
            } else if (fragment instanceof RecommendFragment) {
                ((RecommendFragment) fragment).onLoggedOut();
            }
        }
    }
}
