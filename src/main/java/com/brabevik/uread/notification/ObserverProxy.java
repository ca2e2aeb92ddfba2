/*
 * Backs NotificationCenter.getObserver: getProxy lazily builds one java.lang.reflect.Proxy for the
 * interface, and invoke turns each call into a later dispatch over the shared observers map.
 */
package com.brabevik.uread.notification;

import android.os.Handler;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * Forwards every call made on the proxy to all registered observers of the
 * proxied type, posted through the handler.
 */
public class ObserverProxy<T> implements InvocationHandler {

    private Class<T> clazz;

    private Handler handler;

    private final Map<Object, Boolean> observers;

    private T proxy = null;

    public ObserverProxy(Class<T> clazz, Handler handler, Map<Object, Boolean>
            observers) {
        this.clazz = clazz;
        this.handler = handler;
        this.observers = observers;
    }

    @Override
    public Object invoke(Object proxy, final Method method, final Object[]
            args) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(method, args);
            }
        });
        // Returns before any observer runs and always hands the caller null, so observer return
        // values never come back.
        return null;
    }

    private void dispatch(Method method, Object[] args) {
        // Observers are read at dispatch time, so one added or removed between the call and the
        // post running is included or skipped accordingly; a failing observer is logged and the
        // rest still run.
        for (Object observer : observers.keySet()) {
            if (clazz.isInstance(observer)) {
                try {
                    method.invoke(observer, args);
                } catch (Exception e) {
                    Log.e("notification","invoke error, method: " + method
                            .getName(), e);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public T getProxy() {
        // Created once and cached, so later calls return the same proxy.
        if (proxy == null) {
            proxy = (T) Proxy.newProxyInstance(clazz.getClassLoader(),
                    new Class<?>[]{clazz}, this);
        }
        return proxy;
    }
}
