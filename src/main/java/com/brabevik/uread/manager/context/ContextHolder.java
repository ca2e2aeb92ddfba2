package com.brabevik.uread.manager.context;

import android.content.Context;

/**
 * Holds the application context that ModelManager sets at startup; UserModel receives this
 * instance.
 */
public enum ContextHolder {

    INSTANCE;

    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
