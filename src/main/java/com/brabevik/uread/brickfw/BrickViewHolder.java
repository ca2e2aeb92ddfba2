/*
 * Base holder for bricks. It captures the parent BrickRecyclerView's action listener once, at
 * construction, and holds null for any other parent. It receives its BrickInfo in setBrickInfo and
 * adjusts the shared decoration info in updateDecoration during both decoration passes.
 */
package com.brabevik.uread.brickfw;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class BrickViewHolder extends RecyclerView.ViewHolder {

    private BrickActionListener mContainer;

    public BrickViewHolder(@NonNull View itemView, ViewGroup parent) {
        super(itemView);
        if(parent instanceof BrickRecyclerView) {
            mContainer = ((BrickRecyclerView) parent).getContainer();
        }
    }

    public BrickActionListener getContainer() {
        return mContainer;
    }

    public abstract void setBrickInfo(BrickInfo info);

    /**
     * You can change other margin/offsets here.
     * @return If true, means something is changed.
     */
    public abstract boolean updateDecoration(BrickDecorationInfo decoration);
}
