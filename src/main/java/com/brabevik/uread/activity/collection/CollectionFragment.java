/*
 * Tab that hosts a pager of two child fragments: the search page at index 0 and the full
 * collection list at index 1. The pager is built on the tab's first lazy load. Visibility hints
 * given to this tab are passed to the child on the current page, so the children's own lazy
 * loading follows what the user actually sees.
 */
package com.brabevik.uread.activity.collection;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.brabevik.uread.R;
import com.brabevik.uread.activity.base.BaseLazyFragment;
import com.brabevik.uread.widget.FragmentListPagerAdapter;
import com.brabevik.uread.widget.SwipeControllableViewPager;
import com.brabevik.uread.widget.ToolbarEx;

import java.util.ArrayList;
import java.util.List;

public class CollectionFragment extends BaseLazyFragment {

    public static final String TAG = CollectionFragment.class.getSimpleName();
    private SwipeControllableViewPager viewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_collection;
    }

    @Override
    protected void initViews() {
        initToolbar();
        viewPager = findView(R.id.vp_content);
    }

    private void initToolbar() {
        ToolbarEx toolbar = findView(R.id.toolbar);
        if (null != toolbar) {
            toolbar.setTitle(getString(R.string.title_tab_collection));
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    }

    @Override
    protected void lazyLoadData() {
        Log.e("BaseLazyFragment", TAG + " BaseLazyFragment lazyLoadData");

        if (isLoadPending()) {
            List<Fragment> fragments = new ArrayList<>();

            CollectionSearchFragment searchFragment = CollectionSearchFragment.newInstance();
            CollectionAllFragment allFragment = CollectionAllFragment.newInstance();
            fragments.add(searchFragment);
            fragments.add(allFragment);

            // Child fragments still in the manager, such as those from a previous view, are
            // removed before the new pair is added.
            FragmentManager fm = getChildFragmentManager();
            if (fm.getFragments() != null) {
                for (Fragment f : fm.getFragments()) {
                    fm.beginTransaction().remove(f).commit();
                }
            }

            fm.beginTransaction().attach(searchFragment).commit();
            fm.beginTransaction().attach(allFragment).commit();

            FragmentListPagerAdapter pagerAdapter = new FragmentListPagerAdapter(fm);
            pagerAdapter.setFragments(fragments);
            viewPager.setAdapter(pagerAdapter);
            // Keeps up to two pages on each side alive, so both children keep their views when the
            // page changes.
            viewPager.setOffscreenPageLimit(2);

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // super runs first because, through tryLazyLoad, it may build the pager. That lets the
        // current child be found below on the first visible hint.
        super.setUserVisibleHint(isVisibleToUser);

        // Before the view exists viewPager is null, so nothing is forwarded.
        if (isViewCreated()) {
            Fragment f = getFragment(viewPager.getCurrentItem());
            if (f != null) {
                f.setUserVisibleHint(isVisibleToUser);
            }
        }
    }


    public Fragment getFragment(int index) {

        // Children are found by type, not by adapter position. Index 0 yields a
        // CollectionSearchFragment and index 1 a CollectionAllFragment; any other index, or no
        // match, returns null.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (index == 0 && f instanceof CollectionSearchFragment) {
                    return f;
                } else if (index == 1 && f instanceof CollectionAllFragment) {
                    return f;
                }
            }
        }

        return null;
    }
}
