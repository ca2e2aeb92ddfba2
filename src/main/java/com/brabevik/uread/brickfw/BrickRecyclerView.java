/*
 * A RecyclerView on a three-span grid that shows a list of BrickInfo through its own BrickAdapter
 * and BrickDecoration. Every change to the list goes through setCompletedData. That method first
 * recomputes each position's group layout info, then hands the list to the adapter and redraws
 * everything. The decoration reads that layout info for each holder, and the span lookup asks
 * BrickFactory how many columns each item's type wants.
 */
package com.brabevik.uread.brickfw;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class BrickRecyclerView extends RecyclerView {

    private BrickAdapter adapter;
    /**
     * After setData this is the caller's own list, so clearBricks and addBricks change that list
     * in place; setData must not receive null, because computeLayoutInfos calls size() on it.
     */
    private List<BrickInfo> bricks = new ArrayList<>();
    private SparseArray<BrickLayoutInfo> layoutInfos = new SparseArray<>();
    public BrickRecyclerView(Context context) {
        super(context);
        init(context, null);
    }

    public BrickRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BrickRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }


    public void setData(List<BrickInfo> list) {
        this.bricks = list;
        setCompletedData(bricks);
    }

    public int getCount() {
        return adapter.getItemCount();
    }

    public void refresh() {
        setCompletedData(bricks);
    }


    public void clearBricks() {
        bricks.clear();
        setCompletedData(bricks);
    }

    public void addBricks(List<BrickInfo> newBricks) {
        bricks.addAll(newBricks);
        setCompletedData(bricks);
    }

    private void setCompletedData(List<BrickInfo> bricks) {
        // Layout infos are rebuilt before the adapter is notified, so they are in place when
        // notifyDataSetChanged triggers the next layout and decoration pass.
        computeLayoutInfos(bricks);
        adapter.setData(bricks);
        adapter.notifyDataSetChanged();
    }

    /**
     * 计算整个列表的布局信息
     */
    private void computeLayoutInfos(List<BrickInfo> bricks) {
        // Rebuilt from scratch on each change; keys are list positions.
        layoutInfos.clear();

        int groupSize = 0;
        int indexInGroup = 0;
        for (int i = 0; i < bricks.size(); i++) {
            final BrickInfo currentBrick = bricks.get(i);
            // At the start of a group, count the run of consecutive bricks with the same type;
            // that run length is the group size. Types A,A,A,B,A give sizes 3,3,3,1,1 and indexes
            // 0,1,2,0,0. A null brick ends the run, and is a group of its own.
            if (groupSize == 0) {
                groupSize++;
                for (int j = i + 1; j < bricks.size(); j++) {
                    BrickInfo nextBrick = bricks.get(j);
                    if (currentBrick == null || nextBrick == null || !TextUtils.equals(nextBrick.getType(), currentBrick.getType())) {
                        break;
                    } else {
                        groupSize++;
                    }
                }
            }

            final BrickLayoutInfo layoutInfo = new BrickLayoutInfo();
            layoutInfo.setPosition(i);
            layoutInfo.setIndexInGroup(indexInGroup);
            layoutInfo.setGroupSize(groupSize);
            layoutInfos.put(i, layoutInfo);

            indexInGroup++;
            // When the last brick of a group has been placed, both counters reset, so the next
            // brick starts a new count.
            if (indexInGroup == groupSize) {
                indexInGroup = 0;
                groupSize = 0;
            }
        }
    }

    private BrickActionListener container;
    /**
     * Holders read the container only in their constructor, so it must be set before bricks are
     * shown; holders already created keep the old value.
     */
    public void setContainer(BrickActionListener container) {
        this.container = container;

    }

    public BrickActionListener getContainer() {
        return container;
    }

    /**
     * Null for a null holder or one without an adapter position; the decoration then uses a blank
     * BrickLayoutInfo.
     */
    public BrickLayoutInfo getLayoutInfo(BrickViewHolder holder) {
        if (holder != null) {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                return layoutInfos.get(position);
            }
        }

        return null;
    }

    // 始终返回false，不向外报告嵌套滚动已被分发
    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, @Nullable int[] offsetInWindow) {
        super.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
        return false;
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        // The adapter is created before the layout manager, whose span lookup reads it.
        adapter = new BrickAdapter();
        setLayoutManager(createLayoutManager(context));
        setAdapter(adapter);
        this.addItemDecoration(new BrickDecoration(context));
    }

    private LayoutManager createLayoutManager(Context context) {
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Of three spans, 1 column takes 3, 2 columns take 3/2 = 1, 3 columns take 1 and
                // more than 3 take 1, while a null item or a non-positive count takes the full 3.
                int spanSize = 3;
                BrickInfo brickInfo = adapter.getBrick(position);
                if (brickInfo != null) {
                    int columns = BrickFactory.getColumns(brickInfo.getType());
                    if (columns > 0) {
                        if (columns <= 3) {
                            spanSize = 3 / columns;
                        } else {
                            spanSize = 1;
                        }
                    }
                }

                return spanSize;
            }
        });
        return layoutManager;
    }
}
