/*
 * Lists the user's followed origins, drawing first on the list OriginModel already holds and
 * fetching with fetchMyOrigins only when that list gives nothing. Pull-to-refresh fetches again.
 * Brick taps open an origin page, or follow or unfollow an origin behind a LoadingDialog. The
 * listener callbacks close the dialog and either refresh or rebind the list.
 */
package com.brabevik.uread.activity.origin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.brabevik.uread.R;
import com.brabevik.uread.activity.base.BaseActivity;
import com.brabevik.uread.brickfw.BrickActionListener;
import com.brabevik.uread.brickfw.BrickInfo;
import com.brabevik.uread.brickfw.BrickRecyclerView;
import com.brabevik.uread.dialog.LoadingDialog;
import com.brabevik.uread.entity.Origin;
import com.brabevik.uread.callback.OriginListeners;
import com.brabevik.uread.manager.origin.OriginModel;
import com.brabevik.uread.util.CollectionUtils;
import com.brabevik.uread.widget.ToolbarEx;
import com.brabevik.uread.widget.refreshlayout.LoadMoreLayout;
import com.brabevik.uread.widget.refreshlayout.SwipeRefreshLayoutEx;

import java.util.ArrayList;
import java.util.List;

public class FollowOriginsActivity extends BaseActivity
        implements BrickActionListener,
        OriginListeners.OriginActionListener,
        OriginListeners.OriginSaveListener,
        OriginListeners.OriginListListener {

    private SwipeRefreshLayoutEx swipeRefreshLayout;
    private BrickRecyclerView recyclerView;

    /**
     * Holds at most one progress dialog; showFollowDialog closes the old one before replacing it.
     */
    private LoadingDialog loadingDialog;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, FollowOriginsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_origins);

        initViews();
        // Runs after initViews because bindOrigins writes into recyclerView.
        loadOriginsIfEmpty();
    }

    private void initViews() {
        initToolbar();

        recyclerView = (BrickRecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            recyclerView.setContainer(this);
        }

        swipeRefreshLayout = (SwipeRefreshLayoutEx) findViewById(R.id.swipe);
        swipeRefreshLayout.setCallBack(new LoadMoreLayout.Callback() {
            @Override
            public void onRefresh() {
                loadFollowedOrigins();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    private void loadFollowedOrigins() {
        OriginModel.INSTANCE.fetchMyOrigins();
    }

    private void loadOriginsIfEmpty() {
        // Cached origins appear at once, and the network is used only when there are none.
        if (!bindOrigins()) {
            loadFollowedOrigins();
        }
    }

    /**
     * Always sets data, even an empty list, so stale items are cleared, and returns whether
     * anything is shown. Example: a null cache makes toBrickInfos return null, which gives an
     * empty list and a result of false, so loadOriginsIfEmpty fetches.
     */
    private boolean bindOrigins() {
        List<BrickInfo> items = toBrickInfos(OriginModel.INSTANCE.getOrigins());
        if (items == null) {
            items = new ArrayList<>();
        }
        recyclerView.setData(items);

        return !CollectionUtils.isEmpty(items);
    }

    /**
     * Returns null, not an empty list, for null or empty input, so callers must handle null.
     */
    private List<BrickInfo> toBrickInfos(List<Origin> origins) {
        List<BrickInfo> infos;
        if (!CollectionUtils.isEmpty(origins)) {
            infos = new ArrayList<>();
            for (Origin origin : origins) {
                infos.add(origin.toBrickInfo());
            }
        } else {
            infos = null;
        }
        return infos;
    }

    private void initToolbar() {
        ToolbarEx toolbar = (ToolbarEx) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setLeftIconColor(getResources().getColor(R.color.white));
            toolbar.setTitle(getString(R.string.title_follow_origins));
        }
        setSupportActionBar(toolbar);
    }

    private void finishRefresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.finishLoadMore();
            swipeRefreshLayout.stopRefresh();
        }
    }

    @Override
    public void onSuccess(List<Origin> origins, String message) {
        // Rebinds from OriginModel's current list rather than from the origins parameter.
        bindOrigins();
        finishRefresh();
    }

    public void refreshList() {
        // Redraws the data already set without rebinding it from OriginModel.
        recyclerView.refresh();
    }

    @Override
    public void onAction(BrickActionListener.BrickAction action, Object extra) {
        // The type of extra depends on the action; all three branches here expect an Origin.
        if (action == BrickAction.TO_ORIGIN_PAGE) {
            OriginDetailActivity.start(this, ((Origin) extra).id);
        } else if (action == BrickAction.FOLLOW_ORIGIN) {
            // The dialog is shown before the request starts, so the result callback always has a
            // dialog to close.
            showFollowDialog(true);
            OriginModel.INSTANCE.followOrigin((Origin) extra);
        } else if (action == BrickAction.CANCEL_FOLLOW_ORIGIN) {
            showFollowDialog(false);
            OriginModel.INSTANCE.unfollowOrigin((Origin) extra);
        }
    }

    @Override
    public void onSuccess(Origin origin, String message) {
        // Both success callbacks close the dialog and redraw the list so the changed follow state
        // shows.
        dismissLoading();

        refreshList();
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        dismissLoading();

        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSuccess(String message) {
        dismissLoading();

        refreshList();
    }

    private void showFollowDialog(boolean isFollow) {
        // Closes any earlier dialog first, so a second tap does not leave one open underneath.
        dismissLoading();
        if (isFollow) {
            loadingDialog = LoadingDialog.newInstance(getString(R.string.following_origin));
        } else {
            loadingDialog = LoadingDialog.newInstance(getString(R.string.un_following_origin));
        }
        loadingDialog.showIn(this);
    }

    private void dismissLoading() {
        // The field is null until the first follow or unfollow action.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
