/*
 * Stand-in for the guide library's screen (com.chechezhi.ui.guide.AbsGuideActivity). It builds its
 * own UI in onCreate: a ViewPager with the id the subclass gives (getPagerId), paging through the
 * subclass's pages (an image page shows its Drawable full screen, a fragment page shows its
 * Fragment), and, when drawDot() is true, a row of dots drawn from dotDefault()/dotSelected().
 */
package com.chechezhi.ui.guide;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsGuideActivity extends FragmentActivity {

    private List<SinglePage> pages;
    private List<ImageView> dots = new ArrayList<>();
    private Bitmap dotDefault;
    private Bitmap dotSelected;

    public abstract List<SinglePage> buildGuideContent();

    public abstract boolean drawDot();

    public abstract Bitmap dotDefault();

    public abstract Bitmap dotSelected();

    public abstract int getPagerId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pages = buildGuideContent();
        if (pages == null) {
            pages = new ArrayList<>();
        }

        FrameLayout root = new FrameLayout(this);
        ViewPager pager = new ViewPager(this);
        pager.setId(getPagerId());
        pager.setAdapter(new GuidePagerAdapter(getSupportFragmentManager()));
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        if (drawDot()) {
            dotDefault = dotDefault();
            dotSelected = dotSelected();
            LinearLayout dotRow = new LinearLayout(this);
            dotRow.setOrientation(LinearLayout.HORIZONTAL);
            int gap = (int) (6 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < pages.size(); i++) {
                ImageView dot = new ImageView(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(gap, 0, gap, 0);
                dotRow.addView(dot, lp);
                dots.add(dot);
            }
            FrameLayout.LayoutParams rowParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            rowParams.bottomMargin = gap * 4;
            root.addView(dotRow, rowParams);
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    selectDot(position);
                }
            });
            selectDot(pager.getCurrentItem());
        }

        setContentView(root);
    }

    private void selectDot(int position) {
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setImageBitmap(i == position ? dotSelected : dotDefault);
        }
    }

    private class GuidePagerAdapter extends FragmentPagerAdapter {

        GuidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            SinglePage page = pages.get(position);
            if (page.mCustomFragment != null) {
                return page.mCustomFragment;
            }
            return ImagePageFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }

    /**
     * An image page. It takes its Drawable from the hosting guide screen by page index, so it also
     * shows after the activity is recreated.
     */
    public static class ImagePageFragment extends Fragment {

        static ImagePageFragment newInstance(int position) {
            ImagePageFragment fragment = new ImagePageFragment();
            Bundle args = new Bundle();
            args.putInt("position", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView image = new ImageView(getActivity());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            List<SinglePage> pages = ((AbsGuideActivity) getActivity()).pages;
            int position = getArguments().getInt("position");
            if (pages != null && position < pages.size()) {
                image.setImageDrawable(pages.get(position).mBackground);
            }
            return image;
        }
    }
}
