/*
 * First-run walkthrough on a guide base activity: it supplies three full-screen image pages
 * followed by an EntryFragment page. It turns on page-indicator dots with their two bitmaps and
 * names the container the pager uses. The entry page calls openMainActivity, which starts the main
 * screen and closes the guide.
 */
package com.brabevik.uread.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import com.chechezhi.ui.guide.AbsGuideActivity;
import com.chechezhi.ui.guide.SinglePage;
import com.brabevik.uread.R;
import com.brabevik.uread.activity.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends AbsGuideActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, GuideActivity.class));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied after super.onCreate; hides the status bar for the whole walkthrough.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public List<SinglePage> buildGuideContent() {
        List<SinglePage> pages = new ArrayList<>();
        SinglePage page1 = new SinglePage();
        page1.mBackground = getResources().getDrawable(R.mipmap.launch1);
        pages.add(page1);

        SinglePage page2 = new SinglePage();
        page2.mBackground= getResources().getDrawable(R.mipmap.launch2);
        pages.add(page2);

        SinglePage page3 = new SinglePage();
        page3.mBackground = getResources().getDrawable(R.mipmap.launch3);
        pages.add(page3);

        SinglePage page4 = new SinglePage();
        // The final page is the entry fragment, whose button leaves the guide; the image pages
        // have no such action.
        page4.mCustomFragment = new EntryFragment();
        pages.add(page4);
        return pages;
    }

    @Override
    public boolean drawDot() {
        return true;
    }

    @Override
    public Bitmap dotDefault() {
        // Decodes a new bitmap on every call, as does dotSelected.
        return BitmapFactory.decodeResource(getResources(), R.mipmap.ic_dot_default);
    }

    @Override
    public Bitmap dotSelected() {
        return BitmapFactory.decodeResource(getResources(), R.mipmap.ic_dot_selected);
    }

    @Override
    public int getPagerId() {
        return R.id.guide_container;
    }

    public void openMainActivity() {
        MainActivity.start(this);
        // Finishing removes the guide from the back stack, so Back from the main screen does not
        // return here.
        finish();
    }
}
