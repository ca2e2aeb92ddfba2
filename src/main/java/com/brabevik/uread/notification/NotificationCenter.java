/*
 * Process-wide observer registry: objects register with addObserver, and
 * getObserver(SomeInterface.class) returns a proxy whose calls are delivered on the main thread to
 * each registered object implementing that interface. Additions and removals made on other threads
 * are posted to the main looper and take effect later; calls made on the main thread apply at
 * once. One ObserverProxy per interface is cached, and all of them share the same observers map.
 */
package com.brabevik.uread.notification;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum NotificationCenter {


    INSTANCE;

    private Map<Class<?>, ObserverProxy> proxies;

    /**
     * Used as a set of observers; the concurrent map lets ObserverProxy iterate it while
     * registrations change.
     */
    private Map<Object, Boolean> observers;

    private Handler handler;

    /**
     * Thread id of the main looper, compared against the current thread in isMainThread.
     */
    private long mainThreadId;

    NotificationCenter() {
        proxies = new HashMap<>();
        observers = new ConcurrentHashMap<>();

        final Looper mainLooper = Looper.getMainLooper();
        handler = new Handler(mainLooper);
        mainThreadId = mainLooper.getThread().getId();
    }


    @SuppressWarnings("unchecked")
    public void addObserver(final Object observer) {
        if (!isMainThread()) {
            Log.w("notification",String.format(
                    "trying to add observer in non main thread: " + observer
                            .getClass()));
            // Off the main thread registration is deferred, so notifications dispatched before the
            // post runs skip this observer.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    doAddObserver(observer);
                }
            });
        } else {
            doAddObserver(observer);
        }
    }

    private boolean isMainThread() {
        return Thread.currentThread().getId() == mainThreadId;
    }

    @SuppressWarnings("unchecked")
    private void doAddObserver(Object o) {
        // Adding the same object again only overwrites its entry, so it is still notified once per
        // call.
        observers.put(o, true);
    }

    public void removeObserver(Object o) {
        if (!isMainThread()) {
            Log.w("notification",String.format(
                    "trying to remove observer in non main thread: " + o
                            .getClass()));
            postRemoveObserver(o);
        } else {
            doRemoveObserver(o);
        }
    }

    private void postRemoveObserver(final Object o) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                doRemoveObserver(o);
            }
        });
    }

    private void doRemoveObserver(Object o) {
        observers.remove(o);
    }

    @SuppressWarnings("unchecked")
    private <T> ObserverProxy<T> proxyOf(Class<T> clazz) {
        ObserverProxy proxy = proxies.get(clazz);
        // createProxy checks the map again before building, so repeated calls reuse the cached
        // proxy.
        if (proxy == null) {
            proxy = createProxy(clazz);
        }
        return proxy;
    }

    private <T> ObserverProxy<T> createProxy(Class<T> clz) {
        ObserverProxy<T> proxy = proxies.get(clz);
        if (proxy == null) {
            proxy = new ObserverProxy<T>(clz, handler, observers);
            proxies.put(clz, proxy);
        }
        return proxy;
    }

    @SuppressWarnings("unchecked")
    public <T> T getObserver(Class<T> clazz) {
        // clazz must be an interface, because Proxy.newProxyInstance accepts only interfaces.
        return proxyOf(clazz).getProxy();
    }
}
