/*
 * Shows a paged list of collections for one tag, in one of two modes picked by the "type"
 * argument. newInstance stores the tag and type as arguments, initViews reads them and wires
 * pull-to-refresh and the list, and lazyLoadData asks the CollectionManager singleton for page
 * one. Results come back through the onSuccess and onFailure callbacks, which ignore responses for
 * another collection type, then convert the items to bricks, update the loading overlay and stop
 * the refresh spinner. The page field is shared state: loadFirstPage resets it to 1 and each
 * successful delivery increments it.
 */
package com.brabevik.uread.activity.collection;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.brabevik.uread.R;
import com.brabevik.uread.activity.base.BaseLazyFragment;
import com.brabevik.uread.activity.web.WebViewActivity;
import com.brabevik.uread.brickfw.BrickActionListener;
import com.brabevik.uread.brickfw.BrickInfo;
import com.brabevik.uread.brickfw.BrickInfoConverter;
import com.brabevik.uread.brickfw.BrickRecyclerView;
import com.brabevik.uread.callback.CollectionListeners;
import com.brabevik.uread.entity.Collection;
import com.brabevik.uread.entity.LoadingState;
import com.brabevik.uread.favor.CollectionManager;
import com.brabevik.uread.widget.LoadingView;
import com.brabevik.uread.widget.refreshlayout.LoadMoreLayout;
import com.brabevik.uread.widget.refreshlayout.SwipeRefreshLayoutEx;

import java.util.List;

public class CollectionTagFragment extends BaseLazyFragment
        implements BrickActionListener,
        CollectionListeners.CollectionUpdateListener,
        CollectionListeners.CollectionTagListener {

    public static final String TAG = CollectionTagFragment.class.getSimpleName();

    private BrickRecyclerView recyclerView;
    private SwipeRefreshLayoutEx swipeLayout;
    private LoadingView loadingView;

    /**
     * Next page to request. loadFirstPage resets it to 1 and appendOrSetData increments it on each
     * successful result.
     */
    private int page = 1;
    private String tag;
    /**
     * Mode 0 loads through loadByTag and mode 1 through loadOthersByTag. Any other value requests
     * nothing.
     */
    private int type = 0;

    public static CollectionTagFragment newInstance(int type, String tag) {
        CollectionTagFragment fragment = new CollectionTagFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_collection_tag;
    }

    @Override
    protected void initViews() {
        // Arguments are only present when the fragment was built by newInstance, so getArguments()
        // is not null-checked here.
        type = getArguments().getInt("type");
        tag = getArguments().getString("tag");

        swipeLayout = findView(R.id.swipe);
        swipeLayout.setCallBack(new LoadMoreLayout.Callback() {
            @Override
            public void onRefresh() {
                loadFirstPage();
            }

            @Override
            public void onLoadMore() { }
        });

        recyclerView = findView(R.id.recycler);
        recyclerView.setContainer(this);
    }

    @Override
    protected void lazyLoadData() {
        Log.e("BaseLazyFragment", TAG + " BaseLazyFragment lazyLoadData");

        // The overlay is created only by showLoading, so until this branch or a retry runs,
        // updateLoadingState leaves the screen alone.
        if (isLoadPending()) {
            showLoading();
        }

        loadFirstPage();
    }

    private void loadFirstPage() {
        page = 1;

        if (type == 0) {
            CollectionManager.INSTANCE.loadByTag(type, page, tag, true);
        } else if (type == 1) {
            CollectionManager.INSTANCE.loadOthersByTag(type, page, tag, true);
        }
    }

    private void showLoading() {
        if (loadingView == null) {
            loadingView = new LoadingView(getContext(), swipeLayout);
        }
        loadingView.setLoadingState(LoadingState.STATE_LOADING);
    }

    private void showEmpty() {
        // Called only from updateLoadingState after its null check, so loadingView is non-null
        // here.
        loadingView.setEmptyButtonVisible(false);
        loadingView.setEmptyMessage(R.string.no_relate_collection);
        loadingView.setLoadingState(LoadingState.STATE_EMPTY);
    }

    private void showError() {
        loadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                showLoading();
                loadFirstPage();
            }
        }).setLoadingState(LoadingState.STATE_ERROR);
    }

    private void updateLoadingState(boolean isSuccess) {
        if (loadingView != null) {
            // The overlay decision depends on what is already listed. A success with zero items
            // shows the empty message. A failure with zero items shows a retry screen. Any result
            // while items remain just hides the overlay.
            if (recyclerView.getCount() <= 0) {
                if (isSuccess) {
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
        if (swipeLayout != null) {
            swipeLayout.stopRefresh();
            swipeLayout.finishLoadMore();
        }
    }

    private void appendOrSetData(List<Collection> data, boolean setNew) {
        // The page count rises even when the list is replaced, so after page one arrives the next
        // request would be page 2.
        page++;

        for (Collection collection : data) {
            // Every item is stamped with tagType 1 and this fragment's type before it is converted
            // to bricks.
            collection.tagType = 1;
            collection.collectionType = type;
        }

        List<BrickInfo> bricks = BrickInfoConverter.toBrickInfos(data);

        if (setNew) {
            recyclerView.setData(bricks);
        } else {
            recyclerView.addBricks(bricks);
        }
    }

    @Override
    public void onAction(BrickAction action, Object data) {
        if (action == BrickAction.TO_WEB_ARTICLE) {
            // Both actions cast the payload to Collection, so bricks must send a Collection with
            // them.
            Collection collection = (Collection) data;
            WebViewActivity.startWithTitle(getActivity(),
                    collection.favorInfo.title,
                    collection.favorInfo.sourceUrl);
        } else if (action == BrickAction.TO_CHANGE_COLLECTION) {
            Collection collection = (Collection) data;
            // CustomTagActivity picks up this selection in initData through getCurrent and clears
            // it again in finish.
            CollectionManager.INSTANCE.setCurrent(collection);
            CustomTagActivity.startForChange(getActivity());
        }
    }

    @Override
    public void onSuccess(int collectionType, List<Collection> data, boolean setNew) {
        // Several fragments can get the same callback, so each keeps only the results for its own
        // type.
        if (type == collectionType) {
            appendOrSetData(data, setNew);
            updateLoadingState(true);
            stopRefreshing();
        }
    }

    @Override
    public void onFailure(int collectionType, int errorCode, String message) {
        if (type == collectionType) {
            VdsAgent.showToast(Toast.makeText(getContext(), message, Toast.LENGTH_LONG));
            updateLoadingState(false);
            stopRefreshing();
        }
    }

    @Override
    public void onSuccess(Collection collection, String message) {
        // A successful change to a single collection reloads from page one, but only in mode 0.
        if (type == 0) {
            loadFirstPage();
        }
    }

    @Override
    public void onFailure(int errorCode, String message) {

    }
}
