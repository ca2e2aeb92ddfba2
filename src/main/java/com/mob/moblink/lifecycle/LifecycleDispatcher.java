/*
 * Fans activity lifecycle events out to registered ActivityListeners. On Ice Cream Sandwich and
 * later it registers an ActivityCallbackBridge with the Application; on older releases it replaces
 * the process's Instrumentation with an InstrumentationHook by reflection. Both paths call the
 * package-private dispatch methods, which loop over the listener list. That list is a plain
 * ArrayList with no locking.
 */
package com.mob.moblink.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * load and send Lifecycle
 */
public class LifecycleDispatcher {

    /**
     * Null until the first addListener; every dispatch method skips its loop while it is null.
     */
    private ArrayList<ActivityListener> callbacks;

    public LifecycleDispatcher(Application application) {
        install(application);
    }

    /**
     * Both branches keep a reference to this dispatcher, reachable from the Application or from
     * the ActivityThread.
     */
    protected void install(Application application) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            application.registerActivityLifecycleCallbacks(new ActivityCallbackBridge());
        } else {
            installInstrumentation(new InstrumentationHook(this));
        }
    }

    /**
     * Gets the current ActivityThread through its static currentActivityThread method and
     * overwrites its private mInstrumentation field; any reflection failure is only printed, and
     * no events are delivered on this path.
     */
    private static void installInstrumentation(InstrumentationHook hook) {
        try {
            Class<?> clazz = Class.forName("android.app.ActivityThread");
            Method method = clazz.getDeclaredMethod("currentActivityThread");
            Object thread = method.invoke(null);

            Field field = clazz.getDeclaredField("mInstrumentation");
            field.setAccessible(true);
            field.set(thread, hook);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adding or removing a listener from inside a callback during this loop makes the ArrayList
     * iterator throw ConcurrentModificationException.
     */
    void dispatchCreated(Activity activity, Bundle savedInstanceState) {
        if (callbacks != null) {
            for (ActivityListener cb : callbacks) {
                cb.onCreated(activity, savedInstanceState);
            }
        }
    }

    void dispatchStarted(Activity activity) {
        if (callbacks != null) {
            for (ActivityListener cb : callbacks) {
                cb.onStarted(activity);
            }
        }
    }

    void dispatchResumed(Activity activity) {
        if (callbacks != null) {
            for (ActivityListener cb : callbacks) {
                cb.onResumed(activity);
            }
        }
    }

    void dispatchPaused(Activity activity) {
        if (callbacks != null) {
            for (ActivityListener cb : callbacks) {
                cb.onPaused(activity);
            }
        }
    }

    void dispatchStopped(Activity activity) {
        if (callbacks != null) {
            for (ActivityListener cb : callbacks) {
                cb.onStopped(activity);
            }
        }
    }

    void dispatchDestroyed(Activity activity) {
        if (callbacks != null) {
            for (ActivityListener cb : callbacks) {
                cb.onDestroyed(activity);
            }
        }
    }

    /**
     * Duplicates are rejected by equals, so a listener is never notified twice per event; returns
     * true only when the listener was newly added.
     */
    public boolean addListener(ActivityListener listener) {
        if (callbacks == null) {
            callbacks = new ArrayList<ActivityListener>(10);
        }
        return !callbacks.contains(listener) && callbacks.add(listener);
    }

    /**
     * Returns false when no list exists yet or the listener was not registered.
     */
    public boolean removeListener(ActivityListener listener) {
        return callbacks != null && callbacks.remove(listener);
    }

    /**
     * Forwards every framework callback except onActivitySaveInstanceState, for which
     * ActivityListener has no method.
     */
    class ActivityCallbackBridge implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            dispatchCreated(activity, savedInstanceState);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            dispatchStarted(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            dispatchResumed(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            dispatchPaused(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            dispatchStopped(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            //no need
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            dispatchDestroyed(activity);
        }

    }

    /**
     * Implementations must supply all six methods; LinkManager acts only on resume and stop.
     */
    public interface ActivityListener {

        void onStarted(Activity activity);

        void onCreated(Activity activity, Bundle savedInstanceState);

        void onResumed(Activity activity);

        void onPaused(Activity activity);

        void onStopped(Activity activity);

        void onDestroyed(Activity activity);

    }

}
