/*
 * Screen offering two actions. The first copies a fixed id to the clipboard and offers to open an
 * external app by its launcher component. The second fetches a bind code through UserModel and
 * passes it, with the current user's name, to ShareUtils.bindWechat. A LoadingDialog covers the
 * code request from the tap until either callback arrives, and wxBindListener reports the bind
 * outcome only as a toast.
 */
package com.brabevik.uread.activity.collection;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.brabevik.uread.R;
import com.brabevik.uread.activity.base.BaseActivity;
import com.brabevik.uread.callback.ConfigListeners;
import com.brabevik.uread.dialog.LoadingDialog;
import com.brabevik.uread.manager.user.UserModel;
import com.brabevik.uread.util.CommonUtils;
import com.brabevik.uread.util.DialogUtils;
import com.brabevik.uread.util.ShareUtils;
import com.brabevik.uread.widget.ToolbarEx;

import java.util.HashMap;

public class CollectionAssistantActivity extends BaseActivity implements View.OnClickListener, ConfigListeners.WechatBindCodeListener {

    private TextView sendCodeView;
    private TextView copyWxIdView;
    /**
     * Created on first use and reused for every later request.
     */
    private LoadingDialog loadingDialog;

    /**
     * Receives the result of the bind started in onSuccess. Each outcome only shows a toast.
     */
    private PlatformActionListener wxBindListener = new PlatformActionListener() {

        @Override
        public void onError(Platform plat, int action, Throwable t) {
            // The failure text includes the action code and the throwable's message.
            Toast.makeText(getApplicationContext(),
                    getString(R.string.wx_bind_failed, action, t.getMessage()), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.wx_bind_success), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(Platform plat, int action) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.wx_bind_cancel), Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_assistant);
        initViews();
    }

    private void initViews() {
        initToolbar();
        copyWxIdView = (TextView) findViewById(R.id.tv_copy_wxid);
        sendCodeView = (TextView) findViewById(R.id.tv_send_code);

        copyWxIdView.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
    }

    private void initToolbar() {
        ToolbarEx toolbar = (ToolbarEx) findViewById(R.id.toolbar);
        if (null != toolbar) {
            toolbar.setTitle(getString(R.string.title_collection_assistant));
            toolbar.setLeftIconColor(getResources().getColor(R.color.white));
        }
        setSupportActionBar(toolbar);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_copy_wxid:
                // The copy happens before the dialog opens, so the id stays on the clipboard
                // whichever button is chosen.
                CommonUtils.copyToClipboard(this, "sample_wxid");
                DialogUtils.showWechatDialog(this, new DialogInterface.OnClickListener() {
                    // This button's listener does nothing of its own.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Explicit launcher intent for the app's main activity.
                            // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setComponent(cmp);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // Reached when no activity matches the component, for example when the
                            // app is not installed. The user then gets a toast instead of a crash.
                            Toast.makeText(CollectionAssistantActivity.this, getString(R.string.no_found_wx), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                break;
            case R.id.tv_send_code:
                // The dialog shown here is hidden in both onSuccess and onFailure.
                showLoading();
                UserModel.INSTANCE.fetchWechatBindCode();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(String code) {
        // TextUtils.isEmpty covers both null and empty codes. Either case ends with a toast and no
        // bind attempt.
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, getString(R.string.get_code_fail), Toast.LENGTH_SHORT).show();
        } else {
            ShareUtils.bindWechat(this, code, UserModel.INSTANCE.getUser().name, wxBindListener);
        }
        // The dialog is hidden in both branches, after the bind has been started.
        hideLoading();
    }

    @Override
    public void onFailure(int err, String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        hideLoading();
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.newInstance();
        }

        // An instance still added from an earlier tap is dismissed first, so showIn does not add
        // it a second time.
        if (loadingDialog.isAdded()) {
            loadingDialog.dismiss();
        }
        loadingDialog.showIn(this);
    }

    private void hideLoading() {
        // Skips hiding if a callback arrives before any dialog was created.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
