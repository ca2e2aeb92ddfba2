/*
 * Builds one brick type's view holder; one column by default.
 */
package com.brabevik.uread.brickfw;

import android.view.ViewGroup;

public abstract class BrickCreator {
    public abstract BrickViewHolder create(ViewGroup group);

    public int getColumns() {
        return 1;
    }
}
