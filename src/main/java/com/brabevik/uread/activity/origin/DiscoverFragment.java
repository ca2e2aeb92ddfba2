/*
 * Shows the discover page: a banner brick followed by catalogue bricks in a BrickRecyclerView. The
 * data comes from OriginModel.fetchRecommendedOrigins and arrives back through onSuccess or
 * onFailure. A LoadingView laid over the swipe layout shows the loading, empty and error states,
 * and pull-to-refresh fetches again. Brick taps arrive in onAction and open an origin list, a web
 * page, or an activity whose class name is inside the banner action. The toolbar's add button
 * needs a logged-in user.
 */
package com.brabevik.uread.activity.origin;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.brabevik.uread.R;
import com.brabevik.uread.activity.base.BaseLazyFragment;
import com.brabevik.uread.activity.web.WebViewActivity;
import com.brabevik.uread.brickfw.BrickActionListener;
import com.brabevik.uread.brickfw.BrickInfo;
import com.brabevik.uread.brickfw.BrickInfoConverter;
import com.brabevik.uread.brickfw.BrickRecyclerView;
import com.brabevik.uread.entity.BannerItem;
import com.brabevik.uread.entity.Catalogue;
import com.brabevik.uread.entity.Discover;
import com.brabevik.uread.entity.Explorer;
import com.brabevik.uread.entity.LoadingState;
import com.brabevik.uread.callback.OriginListeners;
import com.brabevik.uread.manager.origin.OriginModel;
import com.brabevik.uread.manager.user.UserModel;
import com.brabevik.uread.util.CommonUtils;
import com.brabevik.uread.util.DialogUtils;
import com.brabevik.uread.widget.ThrottledClickListener;
import com.brabevik.uread.widget.LoadingView;
import com.brabevik.uread.widget.ToolbarEx;
import com.brabevik.uread.widget.refreshlayout.LoadMoreLayout;
import com.brabevik.uread.widget.refreshlayout.SwipeRefreshLayoutEx;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFragment extends BaseLazyFragment
        implements BrickActionListener,
        OriginListeners.DiscoverListener {

    public static final String TAG = DiscoverFragment.class.getSimpleName();

    private SwipeRefreshLayoutEx swipeRefreshLayout;
    private BrickRecyclerView recyclerView;

    private LoadingView loadingView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discover;
    }

    @Override
    protected void initViews() {
        initToolbar();

        swipeRefreshLayout = findView(R.id.swipe);
        // Only pull-to-refresh does anything; load-more has no handler, because the whole page
        // comes from one fetch.
        swipeRefreshLayout.setCallBack(new LoadMoreLayout.Callback() {
            @Override
            public void onRefresh() {
                loadOrigins();
            }

            @Override
            public void onLoadMore() {

            }
        });

        recyclerView = findView(R.id.recycler);
        // Makes this fragment the receiver of brick actions, so taps on bricks arrive in onAction.
        recyclerView.setContainer(this);
    }

    private void initToolbar() {
        ToolbarEx toolbar = findView(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.title_tab_origin));

            toolbar.setRightIcon(GoogleMaterial.Icon.gmd_add);
            toolbar.setRightIconOnClickListener(new ThrottledClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Logged-out users get the login dialog instead of the subscribe screen.
                    if (!UserModel.INSTANCE.isLoggedIn()) {
                        DialogUtils.showLoginDialog(getActivity(), 0, null);
                    } else {
                        SubscribeOriginActivity.start(getActivity());
                    }
                }
            });
        }

        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
    }

    @Override
    protected void lazyLoadData() {
        Log.e("BaseLazyFragment", TAG + " BaseLazyFragment lazyLoadData");
        // The loading overlay is shown only when the base class reports a pending load; other lazy
        // loads fetch again without covering the existing content.
        if (isLoadPending()) {
            showLoading();
        }
        loadOrigins();
    }

    private void loadOrigins() {
        OriginModel.INSTANCE.fetchRecommendedOrigins();
    }

    private void showLoading() {
        // The LoadingView is created once, wrapped around the swipe layout, and reused for every
        // later state change.
        if (loadingView == null) {
            loadingView = new LoadingView(getContext(), findView(R.id.swipe));
        }
        loadingView.setLoadingState(LoadingState.STATE_LOADING);
    }

    /**
     * An empty result shows only the message, with no action button.
     */
    private void showEmpty() {
        loadingView.setEmptyButtonVisible(false);
        loadingView.setEmptyMessage(R.string.no_origin);
        loadingView.setLoadingState(LoadingState.STATE_EMPTY);
    }

    private void showError() {
        // Retry shows the loading overlay and fetches again; the result comes back through
        // onSuccess or onFailure as before.
        loadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                showLoading();
                loadOrigins();
            }
        }).setLoadingState(LoadingState.STATE_ERROR);
    }

    /**
     * Chooses the overlay from the item count. Success with 0 items shows the empty state, failure
     * with 0 items shows the error state, and any items hide the overlay, even after a failure, so
     * a failed refresh keeps the old list. Nothing happens if the overlay was never created.
     */
    private void updateLoadingState(boolean isSuccess) {
        if (loadingView != null) {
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

    private void finishRefresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.stopRefresh();
            swipeRefreshLayout.finishLoadMore();
        }
    }

    /**
     * A null result leaves the current list as it is. Otherwise the result is stored in
     * OriginModel and the whole list is replaced.
     */
    private void bindDiscover(Discover discover) {
        if (discover != null) {
            OriginModel.INSTANCE.setDiscover(discover);

            List<BrickInfo> infos = new ArrayList<>();
            // All explorers go into one banner brick at the top, and the catalogue bricks follow
            // it in their given order.
            if (discover.explorers != null) {
                BannerItem banner = new BannerItem();
                banner.explorers = discover.explorers;
                infos.add(banner.toBrickInfo());
            }
            if (discover.catalogues != null) {
                infos.addAll(BrickInfoConverter.toBrickInfos(discover.catalogues));
            }

            recyclerView.setData(infos);
        }
    }

    @Override
    public void onSuccess(Discover discover) {
        bindDiscover(discover);

        // This runs after bindDiscover because the state choice reads the new item count.
        updateLoadingState(true);
        finishRefresh();
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        // The message from the failed request is shown to the user as it is.
        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();

        updateLoadingState(false);
        finishRefresh();
    }

    @Override
    public void onAction(BrickActionListener.BrickAction action, Object extra) {
        if (action == BrickAction.TO_ORIGIN_LIST) {
            // The type of extra depends on the action, so each cast must match the action it is
            // checked under.
            Catalogue catalogue = (Catalogue) extra;
            OriginActivity.start(getActivity(), catalogue.index, catalogue.catalogue);
        } else if (action == BrickAction.DO_BANNER_ACTION) {
            Explorer explorer = (Explorer) extra;
            String actionVal = explorer.action;
            if (!TextUtils.isEmpty(actionVal)) {
                // http links open in the in-app web view; other actions are checked for the custom
                // scheme.
                if (CommonUtils.isHttpLink(actionVal)) {
                    WebViewActivity.startWithUrl(getActivity(), actionVal);
                } else if (actionVal.contains("uread://")) {
                    // the activity class name follows the last '$' of the action
                    String[] elements = actionVal.split("\\$");
                    // For an action of the form prefix$a.b.C, the last element after splitting is
                    // a.b.C, which is loaded as the target activity class. An action with no '$'
                    // uses the whole string as the class name.
                    Class clazz = null;
                    try {
                        clazz = Class.forName(elements[elements.length - 1]);
                        if (clazz != null) {
                            Intent jump = new Intent(getActivity(), clazz);
                            getActivity().startActivity(jump);
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
