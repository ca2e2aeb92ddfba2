package com.brabevik.uread.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the app comes to the foreground or goes to the background. It counts
 * started activities: the first start means foreground, the last stop means background. The app
 * registers it with registerActivityLifecycleCallbacks.
 */
public class AppStatusMonitor implements Application.ActivityLifecycleCallbacks {

    public enum ForegroundState {
        IN_FOREGROUND, IN_BACKGROUND
    }

    public interface StatusListener {
        void onForegroundStateChanged(ForegroundState state);
    }

    private static final AppStatusMonitor instance = new AppStatusMonitor();

    /**
     * A listener may remove itself while being told, so the list is copied on write.
     */
    private final List<StatusListener> listeners = new CopyOnWriteArrayList<>();

    private int startedCount = 0;

    public static AppStatusMonitor getInstance() {
        return instance;
    }

    public void addStatusListener(StatusListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeStatusListener(StatusListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(ForegroundState state) {
        for (StatusListener listener : listeners) {
            listener.onForegroundStateChanged(state);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (startedCount == 1) {
            notifyListeners(ForegroundState.IN_FOREGROUND);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0) {
            startedCount--;
            if (startedCount == 0) {
                notifyListeners(ForegroundState.IN_BACKGROUND);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
