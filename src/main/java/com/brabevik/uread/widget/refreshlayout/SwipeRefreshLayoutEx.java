/*
 * Extends SwipeRefreshLayout with load-more at the bottom of its list child. setCallBack installs
 * both the pull-to-refresh listener and a scroll listener on a RecyclerView, ListView or GridView
 * child, so it has to be called after that child is in place. The refreshing and loadingMore flags
 * keep the two operations apart: a load starts only when neither flag is set, and the owner clears
 * them through stopRefresh and finishLoadMore. The empty and error views live in this layout's
 * parent, while the loading-more footer is added to the grandparent.
 */
package com.brabevik.uread.widget.refreshlayout;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.brabevik.uread.R;

public class SwipeRefreshLayoutEx extends SwipeRefreshLayout implements LoadMoreLayout
{
    /**
     * Mirrors the value passed to setRefreshing so that the scroll listeners can block load-more
     * while a refresh runs.
     */
    private boolean refreshing;
    /**
     * True from the call to onLoadMore until finishLoadMore, which stops repeated loads while the
     * owner is still fetching.
     */
    private boolean loadingMore;
    /**
     * Cleared by the owner when nothing more can be loaded, and checked before each load.
     */
    private boolean canLoadMore = true;
    /**
     * Holds the direction of the latest RecyclerView scroll step; only the RecyclerView listener
     * reads it.
     */
    private boolean scrolledDown = false;
    private LoadMoreLayout.Callback callBack;

    private View emptyView;
    private View errorView;
    private View loadingMoreView;

    public SwipeRefreshLayoutEx(Context context)
    {
        super(context);
        initView(context);
    }

    public SwipeRefreshLayoutEx(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context)
    {
        setColorSchemeResources(R.color.colorPrimary);
        // Inflated once without a parent and then reused: showLoadingMore and hideLoadingMore add
        // and remove this same instance.
        loadingMoreView = LayoutInflater.from(context).inflate(R.layout.view_loading_more, null);
    }

    private void addScrollListener()
    {
        // Index 1 is the content view because SwipeRefreshLayout adds its own progress circle as
        // child 0; a child of any other type gets no load-more listener.
        View frameChild = getChildAt(1);
        if (frameChild instanceof RecyclerView)
        {
            final RecyclerView recyclerView = (RecyclerView)frameChild;
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState)
                {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Loads more only after scrolling settles, when the list cannot scroll further
                    // down (direction 1) and the last step moved down; for example, a scroll
                    // ending at the bottom with a last dy of 12 triggers a load, while a list that
                    // never scrolls keeps scrolledDown false and loads nothing from here.
                    if (callBack != null && newState == RecyclerView.SCROLL_STATE_IDLE && !refreshing && !loadingMore && canLoadMore && !ViewCompat.canScrollVertically(recyclerView, 1) && scrolledDown)
                    {
                        // The flag is set before calling out, so a scroll event raised during
                        // onLoadMore is already blocked.
                        loadingMore = true;
                        callBack.onLoadMore();
                        showLoadingMore();
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                {
                    super.onScrolled(recyclerView, dx, dy);
                    // Overwritten on every scroll step, so only the final movement before the list
                    // goes idle counts.
                    scrolledDown = dy > 0;
                }
            });

        }
        else if (frameChild instanceof ListView)
        {
            final ListView listView = (ListView)frameChild;
            listView.setOnScrollListener(new AbsListView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState)
                {
                    // There is no direction check here, unlike the RecyclerView path.
                    if (callBack != null && scrollState == SCROLL_STATE_IDLE && !refreshing && !loadingMore && canLoadMore && !ViewCompat.canScrollVertically(listView, 1))
                    {
                        // This path sets the flag and calls back without adding the loading
                        // footer.
                        loadingMore = true;
                        callBack.onLoadMore();
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                {

                }
            });
        }
        else if (frameChild instanceof GridView)
        {
            final GridView gridView = (GridView)frameChild;
            gridView.setOnScrollListener(new AbsListView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState)
                {
                    // Uses the same checks as the ListView path, with no direction test, and it
                    // also shows no footer.
                    if (callBack != null && scrollState == SCROLL_STATE_IDLE && !refreshing && !loadingMore && canLoadMore && !ViewCompat.canScrollVertically(gridView, 1))
                    {
                        loadingMore = true;
                        callBack.onLoadMore();
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                {

                }
            });
        }
    }

    /**
     * The footer goes two levels up, so this layout must sit inside a ViewGroup that itself has a
     * ViewGroup parent.
     */
    private void showLoadingMore()
    {
        // Removing the footer first keeps addView from failing when it is still attached from an
        // earlier load, because a view can have only one parent.
        hideLoadingMore();
        ((ViewGroup)getParent().getParent()).addView(loadingMoreView);
    }

    private void hideLoadingMore()
    {
        ((ViewGroup)getParent().getParent()).removeView(loadingMoreView);
    }

    public void setCanLoadMore(boolean canLoadMore)
    {
        this.canLoadMore = canLoadMore;
    }

    /**
     * Goes through the overridden setRefreshing, so the refreshing flag is cleared as well and
     * load-more can start again.
     */
    public void stopRefresh()
    {
        setRefreshing(false);
    }

    public void finishLoadMore()
    {
        // Must be called after each onLoadMore, whether the load succeeded or failed, since
        // nothing else resets loadingMore.
        loadingMore = false;
        hideLoadingMore();
    }

    public void setEmptyView(View emptyView)
    {
        this.emptyView = emptyView;
    }

    public void setEmptyText(String text)
    {

    }

    /**
     * Works only if setEmptyView was called first, because the listener is attached straight to
     * that view and not stored.
     */
    public void setEmptyViewListener(OnClickListener listener)
    {
        if (this.emptyView != null)
        {
            emptyView.setOnClickListener(listener);
        }
    }

    public void setErrorView(View errorView)
    {
        this.errorView = errorView;
    }

    public void setErrorText(String text)
    {

    }

    /**
     * Like setEmptyViewListener, this needs setErrorView to have been called first.
     */
    public void setErrorViewListener(OnClickListener listener)
    {
        if (errorView != null)
        {
            errorView.setOnClickListener(listener);
        }
    }

    public void setCallBack(LoadMoreLayout.Callback callBack)
    {
        this.callBack = callBack;

        // The refresh listener goes through onRefreshTriggered and not straight to the callback,
        // so the status views are cleared and the flag is set before the owner reloads.
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                SwipeRefreshLayoutEx.this.onRefreshTriggered();
            }
        });

        // The list child has to be added already, since getChildAt(1) is read only once, here.
        addScrollListener();
    }

    /**
     * Overridden so that every path that changes the spinner, including stopRefresh and
     * onRefreshTriggered, also updates the flag the scroll listeners read.
     */
    @Override
    public void setRefreshing(boolean refreshing)
    {
        super.setRefreshing(refreshing);
        this.refreshing = refreshing;
    }

    private void onRefreshTriggered()
    {
        removeStatusViews();
        // Sets refreshing before calling out, so no load-more can start while the owner handles
        // onRefresh.
        setRefreshing(true);
        callBack.onRefresh();
    }

    private void removeStatusViews()
    {
        // The empty and error views are removed from the direct parent, where they sit beside this
        // layout; removeView does nothing for a view that is not attached there.
        ViewGroup parent = (ViewGroup)getParent();
        if (errorView != null)
        {
            parent.removeView(errorView);
        }

        if (emptyView != null)
        {
            parent.removeView(emptyView);
        }
    }
}
