/*
 * Drops clicks that arrive within one second of the last accepted click. Subclasses put their
 * handling in onDebouncedClick, which runs only for accepted clicks.
 */
package com.brabevik.uread.widget;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.Calendar;

public abstract class ThrottledClickListener implements View.OnClickListener {
    private long lastClickTime = 0;

    public abstract void onDebouncedClick(View v);

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        long nowTime = Calendar.getInstance().getTimeInMillis();
        // The gap must be strictly more than 1000 ms. With an accepted click at t=0, clicks at 500
        // and 1000 are dropped and a click at 1001 passes. Dropped clicks do not move the window.
        if (nowTime - lastClickTime > 1000L) {
            lastClickTime = nowTime;
            onDebouncedClick(v);
        }
    }
}
