/*
 * The profile tab, showing the current user's nickname and portrait, with rows for profile
 * editing, followed origins, feedback, help and settings. Every row except help first checks
 * UserModel.isLoggedIn and shows the login dialog instead when nobody is logged in. The header is
 * redrawn through bindUser when the lazy load runs, when the user logs out or is refreshed, and
 * when a profile modify succeeds.
 */
package com.brabevik.uread.activity.profile;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.brabevik.uread.R;
import com.brabevik.uread.activity.FeedbackActivity;
import com.brabevik.uread.activity.base.BaseLazyFragment;
import com.brabevik.uread.activity.origin.FollowOriginsActivity;
import com.brabevik.uread.activity.setting.SettingActivity;
import com.brabevik.uread.activity.web.WebViewActivity;
import com.brabevik.uread.entity.UserInfo;
import com.brabevik.uread.image.ImageLoadUtils;
import com.brabevik.uread.callback.ConfigListeners;
import com.brabevik.uread.manager.user.UserModel;
import com.brabevik.uread.util.DialogUtils;
import com.brabevik.uread.widget.ToolbarEx;

public class ProfileFragment extends BaseLazyFragment implements View.OnClickListener,
    ConfigListeners.UserInfoSyncListener, ConfigListeners.UserInfoModifyListener {

    public static final String TAG = ProfileFragment.class.getSimpleName();

    private TextView tvNick;

    private ImageView ivHead;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_profile;
    }

    @Override
    protected void initViews() {
        setupToolbar();
        tvNick = findView(R.id.tv_nick);
        ivHead = findView(R.id.iv_head);
        // Each row is handled in onClick by its view id.
        findView(R.id.ll_profile).setOnClickListener(this);
        findView(R.id.ll_follow).setOnClickListener(this);
        findView(R.id.ll_feedback).setOnClickListener(this);
        findView(R.id.ll_help).setOnClickListener(this);
        findView(R.id.ll_setting).setOnClickListener(this);
    }

    private void setupToolbar() {
        ToolbarEx toolbar = findView(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.title_tab_profile));
        }
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
    }

    @Override
    protected void lazyLoadData() {
        if (UserModel.INSTANCE.getUser() != null) {
            bindUser(UserModel.INSTANCE.getUser());
        }
    }

    /**
     * A null user gets the not-logged-in text and the launcher icon. Otherwise the header shows
     * the name and a rounded portrait.
     */
    private void bindUser(UserInfo userInfo) {
        if (userInfo == null) {
            tvNick.setText(R.string.un_login);
            ivHead.setImageResource(R.mipmap.ic_launcher);
        } else {
            tvNick.setText(userInfo.name);
            ImageLoadUtils.loadRoundedImage(getContext(), userInfo.portrait, ivHead);
        }
    }

    private void logout() {
        UserModel.INSTANCE.logout();
    }


    private void showLoginDialog() {
        DialogUtils.showLoginDialog(getActivity(), 0, null);
    }

    private void openEditProfile() {
        EditUserInfoActivity.start(ProfileFragment.this);
    }

    private void openFollowOrigins() {
        FollowOriginsActivity.start(getActivity());
    }

    private void openHelp() {
        // Help opens a web page and needs no login.
        WebViewActivity.startWithUrl(getActivity(), "https://support.app.example/");
    }

    /**
     * Same gate as the follow, feedback and setting rows: the target opens only for a logged-in
     * user, otherwise the login dialog appears.
     */
    private void onProfileClick() {
        if (UserModel.INSTANCE.isLoggedIn()) {
            openEditProfile();
        } else {
            showLoginDialog();
        }
    }

    private void onFollowClick() {
        if (UserModel.INSTANCE.isLoggedIn()) {
            openFollowOrigins();
        } else {
            showLoginDialog();
        }
    }

    private void onFeedbackClick() {
        if (UserModel.INSTANCE.isLoggedIn()) {
            FeedbackActivity.start(getActivity());
        } else {
            showLoginDialog();
        }
    }

    private void onSettingClick() {
        if (UserModel.INSTANCE.isLoggedIn()) {
            SettingActivity.start(getActivity());
        } else {
            showLoginDialog();
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            default:
                break;
            case R.id.ll_profile:
                onProfileClick();
                break;
            case R.id.ll_follow:
                onFollowClick();
                break;
            case R.id.ll_help:
                openHelp();
                break;
            case R.id.ll_feedback:
                onFeedbackClick();
                break;
            case R.id.ll_setting:
                onSettingClick();
                break;
        }
    }

    /**
     * Rebinds from UserModel. If UserModel no longer holds a user, the header shows the
     * not-logged-in placeholder.
     */
    public void onLoggedOut() {
        bindUser(UserModel.INSTANCE.getUser());
    }

    public void onUserRefreshed() {
        bindUser(UserModel.INSTANCE.getUser());
    }

    /**
     * Called when a profile modify succeeds, so the header picks up a changed nickname or
     * portrait.
     */
    @Override
    public void onSuccess() {
        bindUser(UserModel.INSTANCE.getUser());
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {

    }
}
