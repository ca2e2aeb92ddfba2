/*
 * Adapts a list of BrickInfo to a RecyclerView, turning each item's type string into a view type
 * through its hashCode. setData records every type string in a static table shared by all
 * adapters, so onCreateViewHolder can turn the integer back into the string and ask BrickFactory
 * for a holder. onBindViewHolder then hands the item at that position to the holder. setData must
 * run before items are shown, since a hash with no recorded name resolves to no type.
 */
package com.brabevik.uread.brickfw;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BrickAdapter extends RecyclerView.Adapter {

    private List<BrickInfo> bricks;
    /**
     * Keyed by type hashCode; the first string seen for a hash is kept, and entries are never
     * removed.
     */
    private static final Map<Integer, String> typeNames = new ConcurrentHashMap<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BrickViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBrickViewHolder(parent, viewType);
    }

    public void setData(List<BrickInfo> list) {
        registerBrickTypes(list);
        this.bricks = list;
    }

    public BrickViewHolder createBrickViewHolder(ViewGroup parent, int viewType) {
        return BrickFactory.createBrick(parent, getBrickType(viewType));
    }

    public void bindViewHolder(BrickViewHolder holder, int position) {
        if (holder != null) {
            holder.setBrickInfo(getBrick(position));
        }
    }

    @Override
    public int getItemCount() {
        return bricks == null ? 0 : bricks.size();
    }

    @Override
    public int getItemViewType(int position) {
        BrickInfo brickInfo = getBrick(position);
        // A null item or type yields -1, which getBrickType resolves to null unless a registered
        // type hashes to -1, so BrickFactory returns an EmptyBrick.
        return brickInfo == null || brickInfo.getType() == null ? -1 : brickInfo.getType().hashCode();
    }

    /**
     * Get the BrickInfo in a array. If the position is invalid, it returns null.
     *
     * @see {@link #getItemCount()}
     */
    public BrickInfo getBrick(int position) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        } else {
            return bricks.get(position);
        }
    }

    private void registerBrickTypes(List<BrickInfo> bricks) {
        if (bricks != null) {
            for (BrickInfo brick : bricks) {
                if (brick != null && brick.getType() != null) {
                    if (!typeNames.containsKey(brick.getType().hashCode())) {
                        typeNames.put(brick.getType().hashCode(), brick.getType());
                    }
                }
            }
        }
    }

    public String getBrickType(int typeHashCode) {
        return typeNames.get(typeHashCode);
    }

}
