/*
 * Shows the origins of one catalogue as a brick list that always ends with a single tool row,
 * using the catalogue index and title passed in the Intent by start. Taps on rows come back
 * through onAction, which opens an origin's detail page, follows or unfollows it through
 * OriginModel after a login check, or opens the subscribe screen. Follow and unfollow put up a
 * loading dialog first, and the model's success and failure callbacks refresh the rows and dismiss
 * that dialog.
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
import com.brabevik.uread.brickfw.BrickInfoConverter;
import com.brabevik.uread.brickfw.BrickRecyclerView;
import com.brabevik.uread.callback.ConfigListeners;
import com.brabevik.uread.callback.OriginListeners;
import com.brabevik.uread.dialog.LoadingDialog;
import com.brabevik.uread.entity.Catalogue;
import com.brabevik.uread.entity.Discover;
import com.brabevik.uread.entity.Origin;
import com.brabevik.uread.entity.UserInfo;
import com.brabevik.uread.manager.origin.OriginModel;
import com.brabevik.uread.manager.user.UserModel;
import com.brabevik.uread.util.DialogUtils;
import com.brabevik.uread.widget.ToolbarEx;

import java.util.ArrayList;
import java.util.List;

// 公众号列表页
public class OriginActivity extends BaseActivity implements
        BrickActionListener, OriginListeners.OriginActionListener, OriginListeners.OriginSaveListener,
        OriginListeners.OriginListListener, ConfigListeners.UserInfoListener {

    public static final String TAG = OriginActivity.class.getSimpleName();

    private BrickRecyclerView recyclerView;

    /* 底部工具BrickInfo */
    private BrickInfo toolItem = new BrickInfo("tool");

    /* Loading Dialog */
    private LoadingDialog loadingDialog;

    /**
     * The "index" and "title" extra keys must match the ones read in loadOrigins and initToolbar.
     */
    public static void start(Activity context, int catalogueIndex, String catalogueTitle) {
        Intent intent = new Intent(context, OriginActivity.class);
        intent.putExtra("index", catalogueIndex);
        intent.putExtra("title", catalogueTitle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_origin);

        initView();
        // Runs after initView because showList writes into recyclerView, which initView looks up.
        loadOrigins();
    }

    protected void initView() {
        initToolbar();
        recyclerView = (BrickRecyclerView) findViewById(R.id.recycler);
        recyclerView.setContainer(this);
    }

    /**
     * 初始化公众号列表Toolbar
     */
    private void initToolbar() {
        ToolbarEx toolbar = (ToolbarEx) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setLeftIconColor(getResources().getColor(R.color.white));
            toolbar.setTitle(getIntent().getStringExtra("title"));
        }
        setSupportActionBar(toolbar);
    }

    /**
     * 加载数据
     */
    private void loadOrigins() {
        List<Origin> origins = new ArrayList<Origin>();
        // Without the extra the index falls back to 0, the first catalogue.
        int catalogueIndex = getIntent().getIntExtra("index", 0);
        Discover discover = OriginModel.INSTANCE.getDiscover();
        // If the discover data or the catalogue at this index is null, origins stays empty and the
        // list shows only the tool row.
        if (discover != null) {
            Catalogue catalogue = discover.getCatalogue(catalogueIndex);
            if (catalogue != null) {
                origins.addAll(catalogue.origins);
            }
        }
        List<BrickInfo> brickInfos = BrickInfoConverter.toBrickInfos(origins);
        brickInfos.add(toolItem);
        showList(brickInfos);
    }

    /**
     * 显示公众号列表
     */
    private void showList(List<BrickInfo> list) {
        recyclerView.setData(list);
    }

    @Override
    public void onAction(BrickActionListener.BrickAction action, Object obj) {
        // The cast of obj to Origin in the follow, unfollow and detail branches relies on the
        // brick sending the Origin along with these actions.
        if (action == BrickActionListener.BrickAction.TO_ORIGIN_PAGE) {
            OriginDetailActivity.start(this, ((Origin) obj).id);
        } else if (action == BrickActionListener.BrickAction.FOLLOW_ORIGIN) {
            // When not logged in, the login-gated branches show the login dialog and send no
            // request.
            if (!UserModel.INSTANCE.isLoggedIn()) {
                DialogUtils.showLoginDialog(this, 0, null);
            } else {
                // The dialog goes up before the request so that whichever callback answers can
                // dismiss it.
                showFollowLoading(true);
                Origin origin = (Origin) obj;
                OriginModel.INSTANCE.followOrigin(origin);
            }
        } else if (action == BrickActionListener.BrickAction.TO_WEB_SHARE_GUIDE) {
            if (!UserModel.INSTANCE.isLoggedIn()) {
                DialogUtils.showLoginDialog(this, 0, null);
            } else {
                SubscribeOriginActivity.start(this);
            }
        } else if (action == BrickActionListener.BrickAction.CANCEL_FOLLOW_ORIGIN) {
            if (!UserModel.INSTANCE.isLoggedIn()) {
                DialogUtils.showLoginDialog(this, 0, null);
            } else {
                showFollowLoading(false);
                Origin origin = (Origin) obj;
                OriginModel.INSTANCE.unfollowOrigin(origin);
            }
        }
    }

    @Override
    public void onSuccess(Origin origin, String message) {
        // refreshList redraws the rows already set and does not call loadOrigins again.
        refreshList();
        hideLoading();
    }

    @Override
    public void onFailure(int status, String message) {
        // Shows the failure message in a long toast before the dialog is closed.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        hideLoading();
    }

    public void refreshList() {
        recyclerView.refresh();
    }

    @Override
    public void onSuccess(String message) {
        refreshList();
        hideLoading();
    }

    @Override
    public void onSuccess(List<Origin> origins, String message) {
        // Refreshes the rows without touching the loading dialog.
        refreshList();
    }

    /**
     * Each call dismisses any earlier dialog and shows a new one with the text for isFollow.
     */
    private void showFollowLoading(boolean isFollow) {
        // Dismisses any dialog still showing before the field is pointed at a new one, so the old
        // one is not left open.
        hideLoading();
        if (isFollow) {
            loadingDialog = LoadingDialog.newInstance(getString(R.string.following_origin));
        } else {
            loadingDialog = LoadingDialog.newInstance(getString(R.string.un_following_origin));
        }
        loadingDialog.showIn(this);
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(UserInfo userInfo) {
        // A user-info update only refreshes the rows already shown.
        refreshList();
    }
}
