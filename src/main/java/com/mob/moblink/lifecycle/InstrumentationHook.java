/*
 * Instrumentation subclass that LifecycleDispatcher installs on releases before Ice Cream
 * Sandwich, in place of the process's own instrumentation. It forwards six activity lifecycle
 * calls to the dispatcher.
 */
package com.mob.moblink.lifecycle;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;

/**
 * Hook Activity in Instrumentation, Similar to probe
 */
public class InstrumentationHook extends Instrumentation {

    /**
     * Fixed at construction; each override forwards to this dispatcher and no other.
     */
    private LifecycleDispatcher dispatcher;

    public InstrumentationHook(LifecycleDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        // super runs first in every override, so listeners are notified only after the activity's
        // own callback has completed.
        super.callActivityOnCreate(activity, icicle);
        dispatcher.dispatchCreated(activity, icicle);
    }

    @Override
    public void callActivityOnPause(Activity activity) {
        super.callActivityOnPause(activity);
        dispatcher.dispatchPaused(activity);
    }

    @Override
    public void callActivityOnDestroy(Activity activity) {
        super.callActivityOnDestroy(activity);
        dispatcher.dispatchDestroyed(activity);
    }

    @Override
    public void callActivityOnResume(Activity activity) {
        super.callActivityOnResume(activity);
        dispatcher.dispatchResumed(activity);
    }

    @Override
    public void callActivityOnStart(Activity activity) {
        super.callActivityOnStart(activity);
        dispatcher.dispatchStarted(activity);
    }

    @Override
    public void callActivityOnStop(Activity activity) {
        super.callActivityOnStop(activity);
        dispatcher.dispatchStopped(activity);
    }

}
