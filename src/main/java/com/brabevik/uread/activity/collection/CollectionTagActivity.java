/*
 * Shows the collections for one tag, passed as the "tag" intent extra, as two pages in a view
 * pager. Page 0 and page 1 are CollectionTagFragments of type 0 and type 1 for that tag. The tag
 * is the toolbar title, so it is read before the views are built. Tab clicks move the pager
 * through selectPage, and page changes restyle the tabs through updateTabs.
 */
package com.brabevik.uread.activity.collection;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.brabevik.uread.R;
import com.brabevik.uread.activity.base.BaseActivity;
import com.brabevik.uread.widget.FragmentListPagerAdapter;
import com.brabevik.uread.widget.SwipeControllableViewPager;
import com.brabevik.uread.widget.ToolbarEx;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is use to show collection with specific tag and data type.
 * There are two child fragment to show my collection and others collection.
 *
 */
public class CollectionTagActivity extends BaseActivity implements View.OnClickListener{

    public static final String TAG = CollectionTagActivity.class.getSimpleName();

    private TextView meTab, otherTab;
    private SwipeControllableViewPager viewPager;

    /**
     * Read from the "tag" extra, and null if none was supplied.
     */
    private String tag;

    /**
     * The extra key "tag" must match the one readExtras reads.
     */
    public static void start(Activity activity, String tag) {
        Intent starter = new Intent(activity, CollectionTagActivity.class);
        starter.putExtra("tag", tag);
        activity.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_collection_tag);
        readExtras();
        initViews();
    }

    private void initToolbar() {
        ToolbarEx toolbarEx = (ToolbarEx) findViewById(R.id.toolbar);
        if (toolbarEx != null) {
            toolbarEx.setTitle(tag);
            toolbarEx.setLeftIconColor(getResources().getColor(R.color.white));
        }
        setSupportActionBar(toolbarEx);
    }

    private void readExtras() {
        tag = getIntent().getStringExtra("tag");
    }

    private void initViews() {
        initToolbar();
        meTab = (TextView) findViewById(R.id.tv_me_tab);
        otherTab = (TextView) findViewById(R.id.tv_other_tab);
        // Tab 0 is styled as selected before the pager exists, to match its starting item 0.
        updateTabs(0);
        meTab.setOnClickListener(this);
        otherTab.setOnClickListener(this);

        viewPager = (SwipeControllableViewPager) findViewById(R.id.vp_content);
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager());
        List<Fragment> fragments = new ArrayList<>();
        // Each page's index equals its fragment type, which the tab indices in onClick and
        // updateTabs rely on.
        fragments.add(CollectionTagFragment.newInstance(0, tag));
        fragments.add(CollectionTagFragment.newInstance(1, tag));
        adapter.setFragments(fragments);
        viewPager.setAdapter(adapter);
        // Both of the two pages are kept alive while the user switches between them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void selectPage(int index) {
        // Skipped when the index is already current. A real move fires onPageSelected, which
        // restyles the tabs.
        if (viewPager != null && viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * The selected tab gets white text on solid green and the other gets green text on the hollow
     * background. An index other than 0 or 1 leaves both unselected.
     */
    private void updateTabs(int currentItem) {
        int white = getResources().getColor(R.color.white), green = getResources().getColor(R.color.nor_green);
        Drawable greenBg = getResources().getDrawable(R.drawable.bg_green_solid_rectangle), whiteBg = getResources().getDrawable(R.drawable.bg_green_hollow_rectangle);
        meTab.setTextColor(currentItem == 0 ? white : green);
        meTab.setBackground(currentItem == 0 ? greenBg : whiteBg);
        otherTab.setTextColor(currentItem == 1 ? white : green);
        otherTab.setBackground(currentItem == 1 ? greenBg : whiteBg);
    }

    @Override
    public void onClick(View view) {
        // Only the two tab buttons are handled.
        switch (view.getId()) {
            case R.id.tv_me_tab:
                selectPage(0);
                break;
            case R.id.tv_other_tab:
                selectPage(1);
                break;
        }
    }

}
