/*
 * Backs a FragmentPagerAdapter with a list of fragments supplied by the caller. setFragments hands
 * over the list, and getItem and getCount read it directly, so the page count follows the list's
 * current size. Page titles are looked up by the same position in a separate titles list.
 */
package com.brabevik.uread.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private List<String> titles;

    public FragmentListPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        if (null != fragments && position >= 0 && position < fragments.size()) {
            return fragments.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        // A null list reports zero pages, for example before setFragments has been called.
        return null == fragments ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Uses the same bounds check as getItem, so a null or too-short titles list yields no
        // title instead of throwing.
        if (null != titles && position >= 0 && position < titles.size()) {
            return titles.get(position);
        } else {
            return null;
        }
    }
}
