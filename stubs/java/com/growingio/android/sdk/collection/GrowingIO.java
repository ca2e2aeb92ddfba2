/*
 * Stand-in for GrowingIO's analytics SDK (com.growingio.android.sdk.collection.GrowingIO): a plain
 * stand-in. Starting it collects and sends nothing.
 */
package com.growingio.android.sdk.collection;

import android.app.Application;

public class GrowingIO {

    private static final GrowingIO INSTANCE = new GrowingIO();

    private GrowingIO() {
    }

    public static GrowingIO startWithConfiguration(Application application, Configuration configuration) {
        return INSTANCE;
    }
}
