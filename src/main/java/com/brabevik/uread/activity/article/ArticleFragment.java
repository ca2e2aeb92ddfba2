/*
 * Shows a paged article list in a swipe-to-refresh recycler. It fetches history articles through
 * ArticleModel when a user is logged in and public articles otherwise. Pull-to-refresh and
 * load-more share the page counter and the fetching flag. ArticleModel answers through onSuccess
 * or onFailure, which fill the list, set the loading view's state and stop both refresh
 * animations. Reloads start from lazyLoadData, from onUserRefreshed and onLoggedOut, and when the
 * origins hash changes while the fragment is visible.
 */
package com.brabevik.uread.activity.article;

import android.util.Log;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.brabevik.uread.R;
import com.brabevik.uread.activity.base.BaseLazyFragment;
import com.brabevik.uread.activity.main.MainActivity;
import com.brabevik.uread.activity.web.WebViewActivity;
import com.brabevik.uread.brickfw.BrickActionListener;
import com.brabevik.uread.brickfw.BrickInfo;
import com.brabevik.uread.brickfw.BrickInfoConverter;
import com.brabevik.uread.brickfw.BrickRecyclerView;
import com.brabevik.uread.entity.Article;
import com.brabevik.uread.entity.LoadingState;
import com.brabevik.uread.manager.article.ArticleModel;
import com.brabevik.uread.callback.ArticleListeners;
import com.brabevik.uread.callback.ConfigListeners;
import com.brabevik.uread.manager.origin.OriginModel;
import com.brabevik.uread.manager.user.UserModel;
import com.brabevik.uread.notification.NotificationCenter;
import com.brabevik.uread.util.DialogUtils;
import com.brabevik.uread.widget.LoadingView;
import com.brabevik.uread.widget.refreshlayout.SwipeRefreshLayoutEx;

import java.util.List;

public class ArticleFragment extends BaseLazyFragment implements BrickActionListener,
        ArticleListeners.ArticleLoadListener, ArticleListeners.HistoryArticleListener
{
    public static final String TAG = ArticleFragment.class.getSimpleName();


    private SwipeRefreshLayoutEx refreshLayout;
    private BrickRecyclerView recyclerView;
    private LoadingView loadingView;
    /**
     * Next page to request. refreshData resets it to 1 and appendArticles adds one after each
     * success, so a successful refresh leaves it at 2 and the next loadMore asks for page 2. A
     * failure leaves it unchanged, so the next load-more asks for the same page again.
     */
    private int page = 1;
    /**
     * Taken when the fragment object is built. setUserVisibleHint compares it with the current
     * hash to notice origin changes, and stores the new value only once a reload has started.
     */
    private int lastOriginsHash = OriginModel.INSTANCE.originsHash();

    @Override
    protected int getLayoutId() {
        return R.layout.layout_swipe_recycler;
    }

    @Override
    protected void initViews() {
        refreshLayout = findView(R.id.swipe);
        // Both gestures go through the fetching guard in refreshData and loadMore, so a pull made
        // during a load-more, or the reverse, is ignored.
        refreshLayout.setCallBack(new com.brabevik.uread.widget.refreshlayout.LoadMoreLayout.Callback()
        {
            @Override
            public void onRefresh()
            {
                refreshData();
            }

            @Override
            public void onLoadMore()
            {
                loadMore();
            }
        });

        recyclerView = findView(R.id.recycler);
        // Registers this fragment so brick clicks reach onAction.
        recyclerView.setContainer(this);
    }

    @Override
    protected void lazyLoadData()
    {
        Log.e("BaseLazyFragment", TAG + " BaseLazyFragment lazyLoadData");

        // The overlay is created only for a pending load. Otherwise loadingView can stay null, and
        // updateLoadingState then leaves the overlay alone.
        if (isLoadPending())
        {
            showLoading();
        }

        refreshData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads only after the first load, while visible, with a view, and only if the origins
        // hash differs from the stored one. Becoming visible with the same hash keeps the current
        // list.
        if (!isLoadPending() && isVisibleToUser() && isViewCreated() &&
                lastOriginsHash != OriginModel.INSTANCE.originsHash())
        {
            reloadIfVisible();
            lastOriginsHash = OriginModel.INSTANCE.originsHash();
        }
    }

    /**
     * fetching is set before each fetch and cleared by every load callback, so a refresh or
     * load-more asked for while one is running is dropped, not queued. Page resets to 1 here.
     */
    private void refreshData()
    {
        if (!fetching)
        {
            fetching = true;
            page = 1;

            if (UserModel.INSTANCE.isLoggedIn())
            {
                // true here and false in loadMore mark the request kind. onSuccess's refresh
                // argument decides whether the list is replaced or extended.
                ArticleModel.INSTANCE.fetchHistoryArticles(page, true);
            }
            else
            {
                ArticleModel.INSTANCE.fetchPublicArticles(page, true);
            }
        }
    }

    /**
     * Unlike refreshData, this keeps page as it is and asks for the page after the last one
     * loaded.
     */
    private void loadMore()
    {
        if (!fetching)
        {
            fetching = true;

            if (UserModel.INSTANCE.isLoggedIn())
            {
                ArticleModel.INSTANCE.fetchHistoryArticles(page, false);
            }
            else
            {
                ArticleModel.INSTANCE.fetchPublicArticles(page, false);
            }
        }
    }


    /**
     * 显示加载页
     */
    private void showLoading()
    {
        if (loadingView == null)
        {
            // Built once over refreshLayout and reused for every later state change.
            loadingView = new LoadingView(getActivity(), refreshLayout);
        }

        loadingView.setLoadingState(LoadingState.STATE_LOADING);
    }

    /**
     * 显示“没有订阅提示”
     */
    private void showEmptyState()
    {
        if (UserModel.INSTANCE.isLoggedIn())
        {
            // Logged-in users get a button that switches the host to tab index 2. The cast
            // requires the host activity to be MainActivity.
            loadingView.setOnRetryListener(new LoadingView.OnRetryListener()
            {
                @Override
                public void onRetry()
                {
                    ((MainActivity) getActivity()).selectTab(2);
                }
            });

            loadingView.setEmptyButtonVisible(true);
            loadingView.setEmptyButtonText(R.string.click_subscribe);
        }
        else
        {
            // Guests get only the message, with no button.
            loadingView.setEmptyButtonVisible(false);
        }

        loadingView.setEmptyMessage(R.string.no_subscribe);
        loadingView.setLoadingState(LoadingState.STATE_EMPTY);
    }

    /**
     * 显示出错提示
     */
    private void showErrorState()
    {
        // Retry restarts from page 1 behind the loading overlay.
        loadingView.setOnRetryListener(new LoadingView.OnRetryListener()
                {
                    @Override
                    public void onRetry()
                    {
                        showLoading();
                        refreshData();
                    }
                })
                .setLoadingState(LoadingState.STATE_ERROR);
    }

    /**
     * 显示加载状态
     */
    private void updateLoadingState(boolean success)
    {
        if (loadingView != null)
        {
            // With an empty list, a successful load shows the empty state and a failed one the
            // error state. With items already shown, the overlay is hidden, so a failed load-more
            // keeps the loaded articles visible.
            if (recyclerView.getCount() <= 0)
            {
                if (success)
                {
                    showEmptyState();
                }
                else
                {
                    showErrorState();
                }
            }
            else
            {
                loadingView.setLoadingState(LoadingState.STATE_HIDE);
            }
        }
    }

    private void showLossEffect()
    {
        if (loadingView != null)
        {
            // Guests are asked to log in. Logged-in users get a reload, which still needs the
            // fragment to be visible.
            loadingView.setOnRetryListener(new LoadingView.OnRetryListener()
            {
                @Override
                public void onRetry()
                {
                    if (!UserModel.INSTANCE.isLoggedIn())
                    {
                        DialogUtils.showLoginDialog(getActivity(), 0, null);
                    }
                    else
                    {
                        reloadIfVisible();
                    }
                }
            }).setLoadingState(LoadingState.STATE_LOSS_EFFECT);
        }
    }


    private void finishRefresh()
    {
        if (refreshLayout != null)
        {
            // The same callbacks serve pull and load-more, so both indicators are stopped and
            // whichever is running ends.
            refreshLayout.stopRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    private void appendArticles(List<Article> articles, boolean refresh)
    {
        // Counts the page as loaded even when the list it returned is empty.
        page++;
        List<BrickInfo> infos = BrickInfoConverter.toBrickInfos(articles);

        if (refresh)
        {
            // A refresh replaces all bricks, and a load-more appends to them.
            recyclerView.setData(infos);
        }
        else
        {
            recyclerView.addBricks(infos);
        }
    }


    //-------- ArticleListeners --------//

    @Override
    public void onSuccess(List<Article> articles, String message, boolean refresh)
    {
        appendArticles(articles, refresh);
        updateLoadingState(true);
        finishRefresh();

        // Cleared last and on every callback path; if a path skipped it, later refresh and
        // load-more calls would be ignored.
        fetching = false;
    }

    @Override
    public void onFailure(int code, String message)
    {
        VdsAgent.showToast(Toast.makeText(getContext(), message, Toast.LENGTH_LONG));
        // 9997 表示登录失效
        if (code == 9997)
        {
            // Observers of LogoutListener are told first. The loss state then replaces the empty
            // or error choice, whatever the list holds.
            NotificationCenter.INSTANCE.getObserver(ConfigListeners.LogoutListener.class).onLogout();
            showLossEffect();
        }
        else
        {
            updateLoadingState(false);
        }
        finishRefresh();

        fetching = false;
    }

    //-------- BrickActionListener--------//

    /**
     * 砖块点击事件
     */
    @Override
    public void onAction(BrickAction action, Object data)
    {
        // Only TO_WEB_ARTICLE is handled, and its data must be an Article. The web page opens with
        // no cover.
        if (action == BrickAction.TO_WEB_ARTICLE)
        {
            Article article = (Article) data;
            WebViewActivity.startWithDetails(getActivity(), article.id, article.title, article.url, null);
        }
    }

    /**
     * Calls reloadIfVisible, so it has no effect while the fragment is hidden or before its first
     * load.
     */
    public void onUserRefreshed()
    {
        reloadIfVisible();
    }

    public void onLoggedOut()
    {
        reloadIfVisible();
    }


    private void clearRecycler()
    {
        if (recyclerView != null)
        {
            recyclerView.clearBricks();
        }
    }

    private void reloadIfVisible()
    {
        // Does nothing unless the view exists, the fragment is visible and the first load has
        // run. Otherwise the current list stays.
        if (!isLoadPending() && isVisibleToUser() && isViewCreated())
        {
            // The list is cleared first, so after the new data arrives updateLoadingState judges
            // only that data.
            clearRecycler();
            showLoading();

            refreshData();
        }
    }

}
