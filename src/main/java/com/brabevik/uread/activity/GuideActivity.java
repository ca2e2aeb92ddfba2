package com.brabevik.uread.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import com.chechezhi.ui.guide.AbsGuideActivity;
import com.chechezhi.ui.guide.b_2;
import com.brabevik.uread.R;
import com.brabevik.uread.activity.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Intro pages shown on first launch or after an upgrade, as decided by SplashActivity.
 */
public class GuideActivity extends AbsGuideActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, GuideActivity.class));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        // Hides the status bar while the guide is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public List<b_2> a() {
        // Three image pages followed by EntryFragment, whose button leaves the guide. The fragment
        // page must stay last.
        List<b_2> pages = new ArrayList<>();
        b_2 page1 = new b_2();
        page1.a = getResources().getDrawable(R.mipmap.launch1);
        pages.add(page1);

        b_2 page2 = new b_2();
        page2.a= getResources().getDrawable(R.mipmap.launch2);
        pages.add(page2);

        b_2 page3 = new b_2();
        page3.a = getResources().getDrawable(R.mipmap.launch3);
        pages.add(page3);

        b_2 page4 = new b_2();
        page4.c = new EntryFragment();
        pages.add(page4);
        return pages;
    }

    @Override
    public boolean b() {
        return true;
    }

    @Override
    public Bitmap c() {
        return BitmapFactory.decodeResource(getResources(), R.mipmap.ic_dot_default);
    }

    @Override
    public Bitmap d() {
        return BitmapFactory.decodeResource(getResources(), R.mipmap.ic_dot_selected);
    }

    @Override
    public int e() {
        return R.id.guide_container;
    }

    public void openMainActivity() {
        // Finishing afterwards means Back from MainActivity does not return to the guide.
        MainActivity.start(this);
        finish();
    }
}
