/*
 * Declares the refresh and load-more callbacks that a list container reports to its owner.
 */
package com.brabevik.uread.widget.refreshlayout;

public interface LoadMoreLayout
{
    interface Callback
    {
        void onRefresh();

        void onLoadMore();
    }
}
