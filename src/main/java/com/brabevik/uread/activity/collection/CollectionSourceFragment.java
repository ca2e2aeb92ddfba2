/*
 * One page of CollectionSourceActivity, listing collections from one origin (md5Id) for the
 * sourceType given in the arguments. Page 1 is loaded on lazy load, on pull-to-refresh, on retry,
 * and, for type 0, when a collection update succeeds. List results arrive with a targetType, and
 * each page ignores results meant for the other type. Before conversion to bricks, each item has
 * its collectionType and tagType set to this page's sourceType. The loading overlay covers the
 * refresh layout, and finishRefresh stops its indicators after each list result.
 */
package com.brabevik.uread.activity.collection;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.brabevik.uread.R;
import com.brabevik.uread.activity.base.BaseLazyFragment;
import com.brabevik.uread.activity.web.WebViewActivity;
import com.brabevik.uread.brickfw.BrickActionListener;
import com.brabevik.uread.brickfw.BrickInfo;
import com.brabevik.uread.brickfw.BrickInfoConverter;
import com.brabevik.uread.brickfw.BrickRecyclerView;
import com.brabevik.uread.callback.CollectionListeners;
import com.brabevik.uread.favor.CollectionManager;
import com.brabevik.uread.entity.Collection;
import com.brabevik.uread.entity.LoadingState;
import com.brabevik.uread.widget.LoadingView;
import com.brabevik.uread.widget.refreshlayout.LoadMoreLayout;
import com.brabevik.uread.widget.refreshlayout.SwipeRefreshLayoutEx;

import java.util.List;

/**
 * This class is a child fragment from CollectionSourceActivity.
 * Intend to show my collection or others collection with specific data source.
 *
 */

public class CollectionSourceFragment extends BaseLazyFragment implements BrickActionListener, CollectionListeners.CollectionUpdateListener, CollectionListeners.CollectionSourceListener {

    public static final String TAG = CollectionSourceFragment.class.getSimpleName();

    private SwipeRefreshLayoutEx refreshLayout;
    private BrickRecyclerView recyclerView;
    private LoadingView loadingView;
    /**
     * sourceType 0 loads the user's own collections and 1 loads others'. loadFirstPage sends
     * nothing for any other value.
     */
    private int page = 1, sourceType = 0;
    private String md5Id;

    /**
     * The "type" and "md5Id" arguments are read back in initViews.
     */
    public static CollectionSourceFragment newInstance(int type, String md5Id) {
        CollectionSourceFragment fragment = new CollectionSourceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("md5Id", md5Id);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_collection_source;
    }

    @Override
    protected void initViews() {
        // The arguments are read here, so sourceType stays at its default 0 until the views are
        // set up.
        sourceType = getArguments().getInt("type");
        md5Id = getArguments().getString("md5Id");

        refreshLayout = findView(R.id.swipe);
        refreshLayout.setCallBack(new LoadMoreLayout.Callback() {
            @Override
            public void onLoadMore() {
            }

            @Override
            public void onRefresh() {
                // Pull-to-refresh always reloads from page 1.
                loadFirstPage();
            }
        });
        recyclerView = findView(R.id.recycler);
        // This fragment is the list's container and implements BrickActionListener, whose onAction
        // handles the bricks' actions.
        recyclerView.setContainer(this);
    }

    @Override
    protected void lazyLoadData() {
        Log.e("BaseLazyFragment", TAG + " BaseLazyFragment lazyLoadData");
        // The overlay is shown only while the first load is pending. Until showLoading has created
        // loadingView, updateLoadingState does nothing.
        if (isLoadPending()) {
            showLoading();
        }
        loadFirstPage();
    }

    private void loadFirstPage() {
        // Each first-page load resets the counter. The sourceType is passed through, and results
        // come back tagged with a targetType that onSuccess and onFailure match against it.
        page = 1;
        if (sourceType == 0) {
            CollectionManager.INSTANCE.loadBySource(sourceType, page, md5Id, true);
        } else if (sourceType == 1) {
            CollectionManager.INSTANCE.loadOthersBySource(sourceType, page, md5Id, true);
        }

    }

    private void showLoading() {
        if (loadingView == null) {
            // The overlay is laid over the refresh layout and made only once.
            loadingView = new LoadingView(getContext(), refreshLayout);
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
                // Retry shows the loading state again before requesting page 1.
                showLoading();
                loadFirstPage();
            }
        }).setLoadingState(LoadingState.STATE_ERROR);
    }

    /**
     * With no items, success shows the empty state and failure shows the error state. With items,
     * the overlay hides whatever the outcome, so a failed refresh keeps the old list and only
     * shows the toast.
     */
    private void updateLoadingState(boolean success) {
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


    private void finishRefresh() {
        // Stops both the refresh spinner and the load-more indicator. The null check covers a call
        // before initViews.
        if (refreshLayout != null) {
            refreshLayout.stopRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    private void appendItems(List<Collection> collectionList, boolean set) {
        page += 1;
        for (Collection collection : collectionList) {
            // The loop changes the received objects themselves. On page 1 (type 1), for example,
            // every item gets collectionType 1 and tagType 1 before BrickInfoConverter sees it.
            collection.collectionType = sourceType;
            collection.tagType = sourceType;
        }
        List<BrickInfo> brickInfoList = BrickInfoConverter.toBrickInfos(collectionList);
        if (set) {
            recyclerView.setData(brickInfoList);
        } else {
            recyclerView.addBricks(brickInfoList);
        }
    }

    @Override
    public void onAction(BrickAction action, Object object) {
        if (action == BrickAction.TO_WEB_ARTICLE) {
            Collection collection = (Collection) object;
            WebViewActivity.startWithTitle(getActivity(), collection.favorInfo.title, collection.favorInfo.sourceUrl);
        } else if (action == BrickAction.TO_TAG_PAGE) {
            CollectionTagActivity.start(getActivity(), (String) object);
        } else if (action == BrickAction.TO_CHANGE_COLLECTION) {
            Collection collection = (Collection) object;
            // The tapped collection is stored in CollectionManager before the change screen opens.
            CollectionManager.INSTANCE.setCurrent(collection);
            CustomTagActivity.startForChange(getActivity());
        }
    }

    @Override
    public void onSuccess(int targetType, List<Collection> collectionList, boolean set) {
        // Both pages get the same callbacks. The sourceType check leaves a type 1 result untouched
        // in the type 0 page.
        if (sourceType == targetType) {
            appendItems(collectionList, set);
            updateLoadingState(true);
            finishRefresh();
        }
    }

    @Override
    public void onFailure(int targetType, int code, String msg) {
        if (sourceType == targetType) {
            // The message is toasted first, and then the overlay and refresh indicators are
            // updated.
            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            updateLoadingState(false);
            finishRefresh();
        }
    }

    @Override
    public void onFailure(int code, String msg) {

    }

    @Override
    public void onSuccess(Collection updatedCollection, String message) {
        if (sourceType == 0) {//only first tab to update.
            loadFirstPage();
        }
    }

}
