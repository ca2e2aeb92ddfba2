/*
 * Shows whether QQ, Weibo and phone accounts are linked to the signed-in user, and lets the user
 * bind or unbind each one. On create it uses configurations already held by UserModel, or else
 * fetches them and waits for the load callbacks to fill the three labels. A click binds the phone
 * through a login dialog. For QQ or Weibo, the user profile flow runs first; its completion
 * requests an SSO token, and the token is sent with a bind request. If the account is bound and at
 * least one other account is too, the click unbinds it instead. currentPlatform records which row
 * started the pending request, so the later callbacks know which status to change. A loading
 * dialog is shown before each asynchronous request and hidden in its callbacks.
 */
package com.brabevik.uread.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.brabevik.uread.R;
import com.brabevik.uread.activity.base.BaseActivity;
import com.brabevik.uread.dialog.LoadingDialog;
import com.brabevik.uread.dialog.LoginDialog;
import com.brabevik.uread.entity.Configurations;
import com.brabevik.uread.callback.ConfigListeners;
import com.brabevik.uread.manager.callback.UserListeners;
import com.brabevik.uread.manager.user.UserModel;
import com.brabevik.uread.util.CommonUtils;
import com.brabevik.uread.util.DialogUtils;
import com.brabevik.uread.util.Md5Utils;
import com.brabevik.uread.util.ShareUtils;
import com.brabevik.uread.widget.ToolbarEx;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class AccountBindActivity extends BaseActivity
        implements View.OnClickListener, UserListeners.BindPhoneListener,
        ConfigListeners.UnbindListener, ConfigListeners.ConfigLoadListener,
        ConfigListeners.SsoBindListener, UserListeners.SsoTokenListener {
    /**
     * onBindPhoneError compares against this tag, so the screen only reacts to errors raised for
     * its own requests.
     */
    public static final String TAG = AccountBindActivity.class.getSimpleName();
    private TextView qqBindView;
    private TextView weiboBindView;
    private TextView mobileBindView;
    /**
     * Stays null until configurations are available, and bindOrUnbind ignores clicks until then.
     * Statuses are ints: setBindText treats any nonzero value as bound, while isBound requires
     * exactly 1.
     */
    private Configurations.SocialStatus socialStatus;
    private LoadingDialog loadingDialog;
    /**
     * Set when the third-party profile flow completes and read in onSsoTokenSuccess, so the token
     * must arrive after that flow has finished.
     */
    private String platformUserId;
    /**
     * Holds "QQ", "WeiBo" or "Phone" and is overwritten on every click, so only the most recent
     * request is tracked by the completion callbacks.
     */
    private String currentPlatform;

    /**
     * First stage of a QQ or Weibo bind: on success it keeps the platform user id and asks for an
     * SSO token. On error or cancel it only clears the loading dialog.
     */
    private PlatformActionListener platformListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
            platformUserId = ShareUtils.getUserId(platform.getName());
            UserModel.INSTANCE.fetchSsoToken();
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            hideLoading();
            Toast.makeText(AccountBindActivity.this, throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(Platform platform, int action) {
            hideLoading();
        }
    };

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AccountBindActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_bind);
        initViews();
        loadSocialStatus();
    }

    private void initViews() {
        initToolbar();
        qqBindView = (TextView)findViewById(R.id.tv_bind_qq);
        weiboBindView = (TextView)findViewById(R.id.tv_bind_weibo);
        mobileBindView = (TextView)findViewById(R.id.tv_bind_mobile);

        qqBindView.setOnClickListener(this);
        weiboBindView.setOnClickListener(this);
        mobileBindView.setOnClickListener(this);
    }

    private void initToolbar() {
        ToolbarEx toolbarEx = (ToolbarEx) findViewById(R.id.toolbar);
        if(toolbarEx != null) {
            toolbarEx.setLeftIconColor(getResources().getColor(R.color.white));
            toolbarEx.setTitle(getString(R.string.title_account_bind));
        }
        setSupportActionBar(toolbarEx);
    }

    /**
     * Keeps the reference even when it is null, but refreshes the labels only for a non-null
     * status.
     */
    private void updateBindStatus(Configurations.SocialStatus socialStatus) {
        this.socialStatus = socialStatus;
        if(socialStatus != null) {
            setBindText(qqBindView, socialStatus.qqStatus);
            setBindText(weiboBindView, socialStatus.weiboStatus);
            setBindText(mobileBindView, socialStatus.mobileStatus);
        }
    }

    private void setBindText(TextView textView, int status) {
        if(status == 0) {
            textView.setText(R.string.no_bind);
        } else {
            textView.setText(R.string.bound);
        }
    }

    /**
     * Cached configurations avoid a request. Otherwise the loading dialog stays up until onSuccess
     * or onFailure arrives.
     */
    private void loadSocialStatus() {
        if(UserModel.INSTANCE.getConfigurations() != null) {
            updateBindStatus(UserModel.INSTANCE.getConfigurations().socialStatus);
        } else {
            showLoading();
            UserModel.INSTANCE.fetchConfigurations();
        }
    }

    @Override
    public void onSuccess(Configurations config) {
        hideLoading();
        updateBindStatus(config.socialStatus);
    }

    @Override
    public void onFailure(int code, String message) {
        hideLoading();
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Any other type string falls through and returns false. Expects socialStatus to be non-null.
     */
    private boolean isBound(String type) {
        boolean bound = false;
        switch (type) {
            case "QQ":
                bound = socialStatus.qqStatus == 1;
                break;
            case "WeiBo":
                bound = socialStatus.weiboStatus == 1;
                break;
            case "Phone":
                bound = socialStatus.mobileStatus == 1;
                break;
        }
        return bound;
    }

    // Unbinding is only allowed while more than one account is bound
    private boolean hasMultipleBound() {
        // Sums the three 0/1 flags. For example, QQ=1, Weibo=0 and phone=1 gives 2, so unbinding
        // is allowed; a single bound account gives 1 and is refused.
        return (socialStatus.qqStatus + socialStatus.weiboStatus + socialStatus.mobileStatus) > 1;
    }

    /**
     * The bound state decides between unbind and bind. Unbinding is blocked with a toast when this
     * is the only bound account.
     */
    private void bindOrUnbind(String loginType) {
        if(socialStatus != null) {
            currentPlatform = loginType;
            if(isBound(loginType)) {
                if(hasMultipleBound()) {
                    showLoading();
                    UserModel.INSTANCE.unbindPlatform(loginType);
                } else {
                    Toast.makeText(this, getText(R.string.bound_less_one), Toast.LENGTH_LONG).show();
                }
            } else {
                if(loginType.equals("Phone")) {
                    bindMobile();
                } else {
                    showLoading();
                    // Weibo is mapped to the SinaWeibo platform name, while "QQ" is passed
                    // unchanged as the platform name.
                    ShareUtils.showUserProfile(loginType.equals("WeiBo") ? SinaWeibo.NAME : loginType, platformListener);
                }
            }
        }
    }

    private void bindMobile() {
        // When the dialog finishes, the phone is marked bound locally and the configurations are
        // not reloaded.
        DialogUtils.showLoginDialog(this, 2, new LoginDialog.LoginCallback() {
            @Override
            public void onFinish() {
                socialStatus.mobileStatus = 1;
                updateBindStatus(socialStatus);
                Toast.makeText(AccountBindActivity.this, getText(R.string.bind_success), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_bind_qq:
                bindOrUnbind("QQ");
                break;
            case R.id.tv_bind_weibo:
                bindOrUnbind("WeiBo");
                break;
            case R.id.tv_bind_mobile:
                bindOrUnbind("Phone");
                break;
        }
    }

    @Override
    public void onSsoTokenSuccess(String token) {
        try {
            // The bind payload is the platform user id combined with the token through xorEncrypt,
            // plus an MD5 of the token followed by the user id. On an encoding failure only the
            // stack trace is printed and bindSso is not called.
            String sso = CommonUtils.xorEncrypt(platformUserId, token);
            String signature = Md5Utils.md5(token + platformUserId);
            String platformDisplayName = ShareUtils.toPlatformDisplayName(currentPlatform);
            UserModel.INSTANCE.bindSso(sso, signature, platformDisplayName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSsoTokenError(int code, String message) {
        hideLoading();
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Runs when the SSO bind finishes. Only QQ and Weibo are switched here, because the phone is
     * bound through the login dialog or onBindPhoneSuccess.
     */
    @Override
    public void onComplete() {
        hideLoading();
        switch (currentPlatform) {
            case "QQ":
                socialStatus.qqStatus = 1;
                break;
            case "WeiBo":
                socialStatus.weiboStatus = 1;
                break;
        }
        updateBindStatus(socialStatus);
        Toast.makeText(this, getText(R.string.bind_success), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBindPhoneSuccess(String message) {
        hideLoading();
        socialStatus.mobileStatus = 1;
        updateBindStatus(socialStatus);
        Toast.makeText(this, getText(R.string.bind_success), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBindPhoneError(String tag, int code, String message) {
        if(TAG.equals(tag)) {
            hideLoading();
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs when an unbind finishes, and clears the flag of whichever platform currentPlatform
     * names.
     */
    @Override
    public void onSuccess() {
        hideLoading();
        switch (currentPlatform) {
            case "QQ":
                socialStatus.qqStatus = 0;
                break;
            case "WeiBo":
                socialStatus.weiboStatus = 0;
                break;
            case "Phone":
                socialStatus.mobileStatus = 0;
                break;
        }
        updateBindStatus(socialStatus);
        Toast.makeText(this, getText(R.string.unbind_success), Toast.LENGTH_LONG).show();
    }

    /**
     * A single dialog instance is reused. If it is already attached it is dismissed before being
     * shown again, so repeated calls do not stack dialogs.
     */
    private void showLoading() {
        if(loadingDialog == null) {
            loadingDialog = LoadingDialog.newInstance();
        }
        if(loadingDialog.isAdded()) {
            loadingDialog.dismiss();
        }
        loadingDialog.showIn(this);
    }

    private void hideLoading() {
        if(loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
