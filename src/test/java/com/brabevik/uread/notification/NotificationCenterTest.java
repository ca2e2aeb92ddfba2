/*
 * Checks that a call made from a background thread on the object NotificationCenter.getObserver
 * returns reaches the registered observers of that listener type, on the main thread and only
 * after the main looper runs. An observer that was removed, and one of another listener type, hear
 * nothing. The finally removes what the test added; HostRunner's afterTest also clears the
 * center's observers map after each test.
 */
package com.brabevik.uread.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.brabevik.uread.TestSupport;
import com.brabevik.uread.callback.SimpleListeners;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.host.HostRunner;

@RunWith(HostRunner.class)
public class NotificationCenterTest {

    /**
     * Written from the main thread by the callbacks and read by the test thread, hence a
     * CopyOnWriteArrayList.
     */
    private final List<String> heard = new CopyOnWriteArrayList<String>();

    private SimpleListeners.ResultListener resultListener(final String name) {
        return new SimpleListeners.ResultListener() {
            @Override
            public void onSuccess(String responseText) {
                // The " on main" tag lets the expected string prove which thread delivered the
                // call.
                heard.add(name + " " + responseText + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : ""));
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                heard.add(name + " failure");
            }
        };
    }

    @Test
    public void anEventReachesOnlyObserversOfItsTypeOnTheMainThread() throws Exception {
        SimpleListeners.ResultListener result = resultListener("result");
        SimpleListeners.ResultListener removed = resultListener("removed");
        SimpleListeners.AppUpdateListener update = new SimpleListeners.AppUpdateListener() {
            @Override
            public void onForceUpdate(String description, String url) {
                heard.add("update");
            }

            @Override
            public void onSuggestUpdate(String description, String url) {
                heard.add("update");
            }
        };
        NotificationCenter center = NotificationCenter.INSTANCE;
        center.addObserver(result);
        center.addObserver(removed);
        center.addObserver(update);
        // "removed" is added and then removed, so its silence shows that removal works; "update"
        // stays registered but has another listener type.
        center.removeObserver(removed);
        try {
            Thread sender = new Thread() {
                @Override
                public void run() {
                    NotificationCenter.INSTANCE.getObserver(SimpleListeners.ResultListener.class).onSuccess("sent");
                }
            };
            sender.start();
            // join makes sure the sender's call has returned before the list is checked.
            sender.join();
            // The list is still empty right after the call returned, so delivery did not run on
            // the sender's thread.
            assertTrue(heard.isEmpty());
            TestSupport.settle(20);
            // Exactly one entry: the removed observer and the update observer heard nothing.
            assertEquals(Collections.singletonList("result sent on main"), heard);
        } finally {
            center.removeObserver(result);
            center.removeObserver(update);
        }
    }
}
