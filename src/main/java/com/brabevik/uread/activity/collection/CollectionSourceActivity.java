/*
 * Shows one collection origin, named by the "title" and "md5Id" intent extras, as two pages in a
 * view pager. Page 0 and page 1 are CollectionSourceFragments of type 0 and type 1 for the same
 * md5Id. Two tab buttons stay in step with the pager: a tab click goes through selectPage to the
 * pager, and a page change calls updateTabs to restyle both tabs. onCreate reads the extras before
 * building the views, because the toolbar title and both fragments use them.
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
 * This class is use to show collection with specific origin and data type.
 * There are two child fragment to show my collection and others collection.
 *
 */
public class CollectionSourceActivity extends BaseActivity implements  View.OnClickListener {

    public static final String TAG = CollectionSourceActivity.class.getSimpleName();

    private TextView meTab, otherTab;
    private SwipeControllableViewPager viewPager;

    /**
     * Set from the intent extras. Either is null if its extra was not supplied.
     */
    private String title, md5Id;

    /**
     * The extra keys "title" and "md5Id" must match the ones readExtras reads.
     */
    public static void start(Activity activity, String title, String md5Id) {
        Intent starter = new Intent(activity, CollectionSourceActivity.class);
        starter.putExtra("title", title);
        starter.putExtra("md5Id", md5Id);
        activity.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_collection_source);
        readExtras();
        initViews();
    }

    private void initToolbar() {
        ToolbarEx toolbarEx = (ToolbarEx) findViewById(R.id.toolbar);
        if (toolbarEx != null) {
            toolbarEx.setTitle(title);
            toolbarEx.setLeftIconColor(getResources().getColor(R.color.white));
        }
        setSupportActionBar(toolbarEx);
    }

    private void readExtras() {
        title = getIntent().getStringExtra("title");
        md5Id = getIntent().getStringExtra("md5Id");
    }

    private void initViews() {
        initToolbar();
        meTab = (TextView) findViewById(R.id.tv_me_tab);
        otherTab = (TextView) findViewById(R.id.tv_other_tab);
        // Tab 0 is styled as selected before the pager exists, to match the pager's starting item
        // 0.
        updateTabs(0);
        meTab.setOnClickListener(this);
        otherTab.setOnClickListener(this);

        viewPager = (SwipeControllableViewPager) findViewById(R.id.vp_content);
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager());
        List<Fragment> fragments = new ArrayList<>();
        // Each page's index equals its fragment type (0 at index 0, 1 at index 1), and the tab
        // indices rely on this.
        fragments.add(CollectionSourceFragment.newInstance(0, md5Id));
        fragments.add(CollectionSourceFragment.newInstance(1, md5Id));
        adapter.setFragments(fragments);
        viewPager.setAdapter(adapter);
        // A limit of 2 covers both pages, so neither fragment is torn down when the user switches
        // tabs.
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
        // Nothing is done when the index is already showing. Otherwise the pager moves, and its
        // onPageSelected listener restyles the tabs.
        if (viewPager != null && viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * For 0, the me tab gets white text on the solid green background and the other tab gets green
     * text on the hollow one; 1 swaps them. Any other index leaves both hollow.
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
