/*
 * Holds the context passed to init in its single enum instance.
 */
package com.brabevik.uread.manager.article;

import android.content.Context;

public enum ArticleContext {

    INSTANCE;

    private Context context;

    public void init(Context context) {
        this.context = context;
    }
}
