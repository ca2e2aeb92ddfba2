/*
 * Stand-in for GrowingIO's start configuration (com.growingio.android.sdk.collection.Configuration):
 * the fluent setters the app calls, which configure nothing.
 */
package com.growingio.android.sdk.collection;

public class Configuration {

    public Configuration useID() {
        return this;
    }

    public Configuration trackAllFragments() {
        return this;
    }

    public Configuration setChannel(String channel) {
        return this;
    }
}
