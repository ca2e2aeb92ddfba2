/*
 * Shows one origin as a header row followed by its articles, fetched by id through OriginModel.
 * onCreate reads the id and starts the fetch, then builds the views and covers them with a loading
 * overlay. The result arrives in onSuccess or onFailure, which fill the list, switch the overlay
 * to empty, error or hidden depending on the row count, and stop the pull-to-refresh indicator.
 * Pulling down and pressing retry both call loadOrigin again with the same id, and tapping an
 * article opens it in WebViewActivity.
 */
package com.brabevik.uread.activity.origin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.brabevik.uread.R;
import com.brabevik.uread.activity.base.BaseActivity;
import com.brabevik.uread.activity.web.WebViewActivity;
import com.brabevik.uread.brickfw.BrickActionListener;
import com.brabevik.uread.brickfw.BrickInfo;
import com.brabevik.uread.brickfw.BrickInfoConverter;
import com.brabevik.uread.brickfw.BrickRecyclerView;
import com.brabevik.uread.callback.OriginListeners;
import com.brabevik.uread.entity.Article;
import com.brabevik.uread.entity.LoadingState;
import com.brabevik.uread.entity.Origin;
import com.brabevik.uread.manager.origin.OriginModel;
import com.brabevik.uread.widget.LoadingView;
import com.brabevik.uread.widget.ToolbarEx;
import com.brabevik.uread.widget.refreshlayout.LoadMoreLayout;
import com.brabevik.uread.widget.refreshlayout.SwipeRefreshLayoutEx;

import java.util.ArrayList;
import java.util.List;

/**
 * 公众号详情页
 */
public class OriginDetailActivity extends BaseActivity implements BrickActionListener,
        OriginListeners.OriginDetailListener {

    public static final String TAG = OriginDetailActivity.class.getSimpleName();

    private BrickRecyclerView recyclerView;
    private SwipeRefreshLayoutEx swipeRefreshLayout;
    private LoadingView loadingView;
    /**
     * Read once from the Intent and reused by every loadOrigin call, including refresh and retry.
     */
    private String originId;

    public static void start(Activity context, String originId) {
        Intent intent = new Intent(context, OriginDetailActivity.class);
        intent.putExtra("originId", originId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_origin_detail);

        readIntentAndLoad();

        initView();
        showLoadingView();
    }

    protected void initView() {
        initToolbar();
        swipeRefreshLayout = (SwipeRefreshLayoutEx) findViewById(R.id.swipe);
        swipeRefreshLayout.setCallBack(new LoadMoreLayout.Callback() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh fetches the whole detail again, and the reply replaces the list
                // through onSuccess.
                loadOrigin();
            }

            @Override
            public void onLoadMore() {
            }
        });
        recyclerView = (BrickRecyclerView) findViewById(R.id.recycler);
        recyclerView.setContainer(this);
    }

    private void initToolbar() {
        ToolbarEx toolbar = (ToolbarEx) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setLeftIconColor(getResources().getColor(R.color.white));
            toolbar.setTitle(getString(R.string.title_origin_detail));
        }
        setSupportActionBar(toolbar);
    }

    private void readIntentAndLoad() {
        originId = getIntent().getStringExtra("originId");

        loadOrigin();
    }

    private void loadOrigin() {
        OriginModel.INSTANCE.fetchOriginDetail(originId);
    }

    //**************************** loading state ***************************

    /**
     * 显示正在加载
     */
    private void showLoadingView() {
        // Created once and attached to swipeRefreshLayout, so it needs initView to have run first.
        if (loadingView == null) {
            loadingView = new LoadingView(getBaseContext(), swipeRefreshLayout);
        }

        loadingView.setLoadingState(LoadingState.STATE_LOADING);
    }

    /**
     * 显示没有数据
     */
    private void showEmptyView() {
        // Called only through updateLoadingState, which checks loadingView before this.
        loadingView.setEmptyButtonVisible(false);
        loadingView.setEmptyMessage(R.string.no_origin);
        loadingView.setLoadingState(LoadingState.STATE_EMPTY);
    }

    /**
     * 显示服务器错误
     */
    private void showErrorView() {
        // Each error state sets a retry listener that shows the loading state and then fetches the
        // same origin again.
        loadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                showLoadingView();
                loadOrigin();
            }
        }).setLoadingState(LoadingState.STATE_ERROR);
    }

    /**
     * 设置State
     */
    private void updateLoadingState(boolean success) {
        if (loadingView != null) {
            // The row count decides the overlay, not only the outcome. With zero rows, success
            // gives the empty view and failure the error view. With any rows, for example 5 left
            // from an earlier load, the overlay is hidden even after a failure, so old data stays
            // visible and only the toast reports the error.
            if (recyclerView.getCount() <= 0) {
                if (success) {
                    showEmptyView();
                } else {
                    showErrorView();
                }
            } else {
                loadingView.setLoadingState(LoadingState.STATE_HIDE);
            }
        }
    }

    /**
     * 完成展示
     */
    private void finishRefresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.stopRefresh();
            // Both are stopped whichever gesture started the load.
            swipeRefreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onAction(BrickAction action, Object object) {
        if (action == BrickAction.TO_WEB_ARTICLE) {
            // The cast relies on the article brick sending its Article with this action.
            Article article = (Article) object;
            WebViewActivity.startWithDetails(this,
                    article.id,
                    article.title,
                    article.url,
                    null);
        }
    }

    private void showOrigin(Origin origin) {
        // A null origin leaves the current rows as they are, and updateLoadingState then judges by
        // that old count.
        if (origin != null) {
            List<BrickInfo> list = new ArrayList<>();
            // The origin's flag and each article's type are set to 1 on the objects themselves
            // before conversion, so anything else holding the same objects sees the change.
            origin.flag = 1;
            list.add(origin.toBrickInfo());
            // With no article list, only the header row is shown.
            if (origin.articleList != null) {
                for (Article article : origin.articleList) {
                    article.type = 1;
                }
                list.addAll(BrickInfoConverter.toBrickInfos(origin.articleList));
            }
            // Replaces all rows, so a refresh does not append to the previous list.
            recyclerView.setData(list);
        }
    }

    @Override
    public void onSuccess(Origin origin) {
        showOrigin(origin);
        updateLoadingState(true);
        finishRefresh();
    }

    @Override
    public void onFailure(int status, String message) {
        // Shows the failure message before the overlay and refresh indicator are updated.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        updateLoadingState(false);
        finishRefresh();
    }
}
