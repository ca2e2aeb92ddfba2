/*
 * Placeholder holder that BrickFactory returns for types with no registered creator: a blank View
 * that ignores its data and leaves the decoration unchanged.
 */
package com.brabevik.uread.brickfw;

import android.view.View;
import android.view.ViewGroup;

public class EmptyBrick extends BrickViewHolder {
    private String type;
    public EmptyBrick(ViewGroup parent, String type) {
        super(new View(parent.getContext()), parent);
        this.type = type;
    }

    @Override
    public void setBrickInfo(BrickInfo data) {

    }

    @Override
    public boolean updateDecoration(BrickDecorationInfo decoration) {
        return false;
    }
}
