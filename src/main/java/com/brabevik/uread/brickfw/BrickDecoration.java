/*
 * Draws splitter strips under each child and sets item offsets in a RecyclerView that must be a
 * BrickRecyclerView, since parent is cast to it. Both passes fill one shared BrickDecorationInfo
 * after reset(). Its layout info comes from the view's adapter position, or from a blank
 * BrickLayoutInfo when there is none. The holder's updateDecoration may then change the edges,
 * offsets and margins.
 */
package com.brabevik.uread.brickfw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brabevik.uread.R;

/**
 * Brick列表中，即卡片中的列表装饰器
 */

class BrickDecoration extends RecyclerView.ItemDecoration {

    /**
     * Recoloured from R.color.splitter on every draw pass, then given new bounds for each child.
     */
    private ColorDrawable splitterDrawable = new ColorDrawable();

    private Context context;

    /**
     * One instance reused for every child in both passes; it is reset before each use so nothing
     * carries over from the previous child.
     */
    private BrickDecorationInfo decorationInfo = new BrickDecorationInfo();
    public BrickDecoration(Context context) {
        this.context = context;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawSplitters(c, parent);
    }

    private void drawSplitters(Canvas canvas, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        splitterDrawable.setColor(context.getResources().getColor(R.color.splitter));
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (child != null) {
                final BrickViewHolder holder = (BrickViewHolder) parent.getChildViewHolder(child);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                decorationInfo.reset();
                decorationInfo.layoutInfo = ((BrickRecyclerView)parent).getLayoutInfo(holder);
                if (decorationInfo.layoutInfo == null) {
                    decorationInfo.layoutInfo = new BrickLayoutInfo();
                }
                // Top, bottom and baseBottom start at the child's bottom edge plus its bottom
                // margin, so the strip has zero height and draws nothing unless updateDecoration
                // moves bottom down; e.g. bottom 300, margin 0 and a holder that sets bottom to
                // 302 give a 2px line.
                decorationInfo.top = child.getBottom() + params.bottomMargin;
                decorationInfo.bottom = decorationInfo.top;
                decorationInfo.baseBottom = decorationInfo.top;
                decorationInfo.right = child.getRight() + params.rightMargin;
                decorationInfo.left = decorationInfo.right;
                if (holder != null) {
                    holder.updateDecoration(decorationInfo);
                }
                // The strip's width spans the child plus its left and right margins.
                splitterDrawable.setBounds(
                        child.getLeft() - params.leftMargin,
                        decorationInfo.top,
                        child.getRight() + params.rightMargin,
                        decorationInfo.bottom);
                splitterDrawable.draw(canvas);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        final BrickViewHolder holder = (BrickViewHolder) parent.getChildViewHolder(view);
        decorationInfo.reset();
        decorationInfo.layoutInfo = ((BrickRecyclerView)parent).getLayoutInfo(holder);
        if (decorationInfo.layoutInfo == null) {
            decorationInfo.layoutInfo = new BrickLayoutInfo();
        }

        // Offsets start at zero each time, so a holder adds only what it needs; each side's inset
        // is offset plus margin, e.g. offsetBottom 4 and marginBottom 8 give 12.
        decorationInfo.offsetLeft = 0;
        decorationInfo.offsetTop = 0;
        decorationInfo.offsetRight = 0;
        decorationInfo.offsetBottom = 0;

        if (holder != null) {
            holder.updateDecoration(decorationInfo);
        }

        outRect.set(decorationInfo.offsetLeft + decorationInfo.marginLeft,
                decorationInfo.offsetTop + decorationInfo.marginTop,
                decorationInfo.offsetRight + decorationInfo.marginRight,
                decorationInfo.offsetBottom + decorationInfo.marginBottom);

    }
}
