/*
 * Keeps a process-wide record of live activities through lifecycle callbacks registered in
 * onCreate. Creating an activity pushes a weak reference onto the front of a list and bumps a
 * counter. Destroying one decrements the counter, removes the matching reference and logs an error
 * whenever the two disagree. Resume and pause keep the latest resumed activity and a foreground
 * flag current.
 */
package com.brabevik.uread;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class BaseApplication extends Application {
    /**
     * Replaced on every resume, but on creation only when no live activity is held, so a new
     * activity becomes current once it resumes.
     */
    private WeakReference<Activity> currentActivity;
    private int activityCount = 0;
    private boolean isForeground = false;
    /**
     * Newest first; weak references, so the list does not keep destroyed activities reachable.
     */
    private LinkedList<WeakReference<Activity>> activities = new LinkedList<>();
    @Override
    public void onCreate() {
        super.onCreate();

        // 增加简单的Activity生命周期监听，以便获得最新栈顶Activity
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityCount += 1;
                activities.addFirst(new WeakReference<>(activity));
                if (null == currentActivity || null == currentActivity.get()) {
                    currentActivity = new WeakReference<>(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                isForeground = true;
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                isForeground = false;
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityCount -= 1;
                WeakReference<Activity> weakRef = findActivityReference(activity);
                if (null != weakRef) {
                    activities.remove(weakRef);
                }

                // Count and list drift apart when a destroyed activity's entry could not be found,
                // since the counter still drops by one.
                if (activityCount != activities.size()) {
                    Log.e("BaseApplication", String.format("ActivitiesCount[%d] is not equal Activities.size()[%d]", activityCount, activities.size()));
                }
            }
        });
    }

    /**
     * Matches by identity on the referent and returns null when nothing matches, including when an
     * entry's referent is already cleared.
     */
    private WeakReference<Activity> findActivityReference(Activity activity) {
        for (WeakReference<Activity> weakRef : activities) {
            if (weakRef.get() == activity) {
                return weakRef;
            }
        }
        return null;
    }

}
