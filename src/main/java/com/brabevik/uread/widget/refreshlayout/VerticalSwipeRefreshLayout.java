/*
 * A SwipeRefreshLayout that stops intercepting a gesture once it turns horizontal, so children
 * that scroll sideways keep their touches. It can also take the can-scroll-up decision from a
 * callback. The horizontal test starts fresh on each ACTION_DOWN and compares against a 40 dp
 * threshold.
 */
package com.brabevik.uread.widget.refreshlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.brabevik.uread.util.DisplayUtils;

public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout
{
    private float initialX;
    private boolean isHorizontalDrag = false;
    private int touchSlop;
    private CanChildScrollUpCallback callback;

    public VerticalSwipeRefreshLayout(Context context)
    {
        super(context);
        initView(context);
    }

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context)
    {
        // A fixed 40 dp converted to pixels; horizontal travel beyond this turns off interception
        // for the rest of the gesture.
        touchSlop = DisplayUtils.dip2px(context, 40.0F);
    }


    public void setCanChildScrollUpCallback(CanChildScrollUpCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public boolean canChildScrollUp()
    {
        // With a callback set, its answer alone decides whether a downward pull can start a
        // refresh; without one, the parent class's default check on the child applies.
        return callback != null ? callback.canScrollUp() : super.canChildScrollUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                initialX = ev.getX();
                isHorizontalDrag = false;
                return super.onInterceptTouchEvent(ev);

            case MotionEvent.ACTION_MOVE:
                // once a horizontal drag is detected, stop intercepting for the rest of the gesture
                if (!isHorizontalDrag)
                {
                    // Measured from the x of the last ACTION_DOWN; for example, with touchSlop at
                    // 80 px, a down at x 100 and a move to x 150 gives 50 and is still judged by
                    // the parent class, while a move to x 190 gives 90 and marks the drag as
                    // horizontal.
                    float xDiff = Math.abs(ev.getX() - initialX);
                    if (xDiff > touchSlop)
                    {
                        isHorizontalDrag = true;
                    }
                    else
                    {
                        return super.onInterceptTouchEvent(ev);
                    }
                }
                break;
            default:
                return super.onInterceptTouchEvent(ev);
        }

        // Reached only for moves within a horizontal drag: returning false leaves the events with
        // the child until the next ACTION_DOWN resets the flag.
        return false;
    }

    public interface CanChildScrollUpCallback
    {
        public boolean canScrollUp();
    }
}
