/*
 * A ViewPager whose paging can be switched off at runtime. While swipeEnabled is false, both touch
 * interception and touch handling return false, so drags reach child views instead of turning
 * pages.
 */
package com.brabevik.uread.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipeControllableViewPager extends ViewPager {

    private boolean swipeEnabled = true;

    public SwipeControllableViewPager(Context context) {
        this(context, null);
    }

    public SwipeControllableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 设置是否能够滑动
    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = false;
        try {
            // The && short-circuits, so when swiping is off the superclass never sees the event.
            // Any exception the superclass throws is printed, and the event is treated as not
            // intercepted.
            intercepted = swipeEnabled && super.onInterceptTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onTouchEvent(event);
    }



}
