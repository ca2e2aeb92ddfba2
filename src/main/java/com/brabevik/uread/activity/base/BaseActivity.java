/*
 * Base activity that registers itself with NotificationCenter and AppStatusMonitor in onCreate and
 * removes both registrations in onDestroy, so they last as long as the activity does. It also
 * keeps a stopped flag that subclasses read through isStopped.
 */
package com.brabevik.uread.activity.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.brabevik.uread.notification.NotificationCenter;
import com.brabevik.uread.util.AppStatusMonitor;

public class BaseActivity extends AppCompatActivity implements AppStatusMonitor.StatusListener {

    /**
     * True from onStop or finish until the next onResume, and false before the first onResume.
     */
    private boolean stopped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotificationCenter.INSTANCE.addObserver(this);
        AppStatusMonitor.getInstance().addStatusListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        NotificationCenter.INSTANCE.removeObserver(this);
        AppStatusMonitor.getInstance().removeStatusListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.stopped = false;
    }

    @Override
    protected void onStop() {
        // Set before super.onStop runs, so the flag is already true during the rest of the stop.
        this.stopped = true;
        super.onStop();
    }

    @Override
    public void finish() {
        this.stopped = true;
        super.finish();
    }

    public boolean isStopped() {
        return stopped;
    }

    @Override
    public void onForegroundStateChanged(AppStatusMonitor.ForegroundState foregroundState) {
        if (AppStatusMonitor.ForegroundState.IN_FOREGROUND == foregroundState) {

        }
    }
}
