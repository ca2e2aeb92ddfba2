/*
 * Shows the user's saved collections in a brick list. It uses the list CollectionManager already
 * holds, and asks it for page 1 only when that list is empty or the user pulls to refresh. Page
 * results replace or append bricks, advance the page counter and then set the LoadingView overlay
 * from the brick count. Save, tag-change and delete callbacks refresh the list from local data or
 * from page 1. Brick taps go through onAction to other screens.
 */
package com.brabevik.uread.activity.collection;

import android.util.Log;
import android.widget.Toast;

import com.brabevik.uread.R;
import com.brabevik.uread.activity.base.BaseLazyFragment;
import com.brabevik.uread.activity.web.WebViewActivity;
import com.brabevik.uread.brickfw.BrickActionListener;
import com.brabevik.uread.brickfw.BrickActionListener.BrickAction;
import com.brabevik.uread.brickfw.BrickInfo;
import com.brabevik.uread.brickfw.BrickInfoConverter;
import com.brabevik.uread.brickfw.BrickRecyclerView;
import com.brabevik.uread.callback.CollectionListeners;
import com.brabevik.uread.entity.Collection;
import com.brabevik.uread.entity.LoadingState;
import com.brabevik.uread.favor.CollectionManager;
import com.brabevik.uread.util.CollectionUtils;
import com.brabevik.uread.widget.LoadingView;
import com.brabevik.uread.widget.refreshlayout.LoadMoreLayout;
import com.brabevik.uread.widget.refreshlayout.SwipeRefreshLayoutEx;

import java.util.List;

public class CollectionAllFragment extends BaseLazyFragment implements BrickActionListener, CollectionListeners.CollectionAddListener, CollectionListeners.CollectionUpdateListener, CollectionListeners.CollectionDeleteListener, CollectionListeners.CollectionPageListener {

    public static final String TAG = CollectionAllFragment.class.getSimpleName();

    private BrickRecyclerView recyclerView;
    private SwipeRefreshLayoutEx swipeRefresh;
    private LoadingView loadingView;
    /**
     * Next page number. requestFirstPage resets it to 1 and every successful page adds one, so
     * after page 1 arrives it is 2.
     */
    private int page = 1;

    public static CollectionAllFragment newInstance() {
        return new CollectionAllFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_collection_all;
    }

    @Override
    protected void initViews() {
        recyclerView = findView(R.id.recycler);
        if (null != recyclerView) {
            // Makes this fragment the receiver of brick taps through onAction.
            recyclerView.setContainer(this);
        }

        swipeRefresh = findView(R.id.swipe);
        // swipeRefresh is used without a null check, so the layout must contain R.id.swipe.
        swipeRefresh.setCallBack(new LoadMoreLayout.Callback() {
            @Override
            public void onRefresh() {
                requestFirstPage();
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    @Override
    protected void lazyLoadData() {
        Log.e("BaseLazyFragment", TAG + " BaseLazyFragment lazyLoadData");

        // Local collections are shown at once; the loading overlay and the network request run
        // only when none are held locally.
        if (!loadLocalData()) {
            if (isLoadPending()) {
                // Only show loading for the first time
                showLoading();
            }
            requestFirstPage();
        }
    }

    private boolean loadLocalData() {
        List<Collection> collections = CollectionManager.INSTANCE.getCollections();
        // Every entry gets collectionType 0 before conversion, as in updateData, so local and
        // fetched lists convert alike.
        for (Collection col : collections) {
            col.collectionType = 0;
        }

        List<BrickInfo> brickInfos = BrickInfoConverter.toBrickInfos(collections);
        // Returns true when at least one brick was built. An empty result clears any bricks
        // already shown.
        boolean hasData = false;
        if (!CollectionUtils.isEmpty(brickInfos)) {
            recyclerView.setData(brickInfos);
            hasData = true;
        } else {
            recyclerView.clearBricks();
        }

        return hasData;
    }

    private void updateData(List<Collection> items, boolean isRefresh) {
        this.page++;
        for (Collection col : items) {
            col.collectionType = 0;
        }

        List<BrickInfo> brickInfos = BrickInfoConverter.toBrickInfos(items);
        // A refresh replaces all bricks; any other page is appended after the existing ones.
        if (isRefresh) {
            recyclerView.setData(brickInfos);
        } else {
            recyclerView.addBricks(brickInfos);
        }
    }

    private void requestFirstPage() {
        this.page = 1;
        CollectionManager.INSTANCE.loadPage(this.page, true);
    }

    private void showLoading() {
        // The overlay is created once, over swipeRefresh, and then reused. showEmpty and showError
        // depend on it existing.
        if (null == loadingView) {
            loadingView = new LoadingView(getContext(), swipeRefresh);
        }

        loadingView.setLoadingState(LoadingState.STATE_LOADING);
    }

    private void showEmpty() {
        loadingView.setEmptyButtonVisible(false);
        loadingView.setEmptyMessage(R.string.no_relate_collection);
        loadingView.setLoadingState(LoadingState.STATE_EMPTY);
    }

    private void showError() {
        loadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                showLoading();
                requestFirstPage();
            }
        }).setLoadingState(LoadingState.STATE_ERROR);
    }

    private void updateLoadingState(boolean success) {
        // If no overlay was ever created, because local data was shown on the first load, results
        // change nothing here. Otherwise the overlay hides when bricks are present. With no bricks
        // it shows the empty message on success, or an error with retry on failure. Example: a
        // successful refresh that returns zero items leaves the count at 0 and shows the empty
        // message.
        if (loadingView != null) {
            if (recyclerView.getCount() <= 0) {
                if (success) {
                    showEmpty();
                } else {
                    showError();
                }
            } else {
                loadingView.setLoadingState(LoadingState.STATE_HIDE);
            }
        }
    }

    private void stopRefreshing() {
        if (swipeRefresh != null) {
            swipeRefresh.finishLoadMore();
            swipeRefresh.stopRefresh();
        }
    }

    @Override
    public void onAction(BrickAction action, Object data) {
        // The data type depends on the action: a Collection for the article and change actions,
        // and a tag String for the tag page.
        if (action == BrickAction.TO_WEB_ARTICLE) {
            Collection article = (Collection) data;
            WebViewActivity.startWithTitle(getActivity(), article.favorInfo.title, article.favorInfo.sourceUrl);
        } else if (action == BrickAction.TO_TAG_PAGE) {
            String tag = (String) data;
            CollectionTagActivity.start(getActivity(), tag);
        } else if (action == BrickAction.TO_CHANGE_COLLECTION) {
            Collection collection = (Collection) data;
            // The chosen collection is stored in CollectionManager, because CustomTagActivity is
            // started with only the activity as an argument.
            CollectionManager.INSTANCE.setCurrent(collection);
            CustomTagActivity.startForChange(getActivity());
        }
    }

    @Override
    public void onSuccess(List<Collection> items, boolean isRefresh) {
        // Bricks are updated before updateLoadingState reads their count, so the overlay reflects
        // this page.
        updateData(items, isRefresh);
        updateLoadingState(true);
        stopRefreshing();
    }

    @Override
    public void onFailure(int state, String message) {
        // The refresh indicator stops first. The overlay is then set from the bricks already
        // shown, and the message appears as a toast.
        stopRefreshing();
        updateLoadingState(false);
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSuccess(Collection item, String message) {
        // A save or a tag change re-reads local data and updates the overlay. A deletion
        // re-requests page 1 instead.
        loadLocalData();
        updateLoadingState(true);
    }

    @Override
    public void onSuccess(String message) {
        requestFirstPage();
    }
}
