/*
 * Takes a link and asks OriginModel to follow the origin it points to. Each onResume reads the
 * clipboard, and if it holds an http link, it fills the link field and enables the subscribe
 * button. Pressing the button shows a loading dialog and sends the trimmed field text, and the
 * success and failure callbacks each show a toast and dismiss the dialog. The toolbar's right text
 * opens a guide page in WebViewActivity.
 */
package com.brabevik.uread.activity.origin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brabevik.uread.R;
import com.brabevik.uread.activity.base.BaseActivity;
import com.brabevik.uread.activity.web.WebViewActivity;
import com.brabevik.uread.callback.OriginListeners;
import com.brabevik.uread.dialog.LoadingDialog;
import com.brabevik.uread.manager.origin.OriginModel;
import com.brabevik.uread.util.CommonUtils;
import com.brabevik.uread.widget.ToolbarEx;

// 订阅公众号Activity
public class SubscribeOriginActivity extends BaseActivity implements View.OnClickListener,
        OriginListeners.OriginSimpleListener {

    private EditText linkEditText;
    private TextView subscribeButton;
    /**
     * A single dialog instance is kept for the life of the activity and reused by showLoading.
     */
    private LoadingDialog loadingDialog;

    /**
     * Set in onResume from the clipboard. An http link is put into the field, whose text onClick
     * sends to followOriginByUrl.
     */
    private String link;

    public static void start(Activity context) {
        Intent intent = new Intent(context, SubscribeOriginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_subscribe_origin);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        link = CommonUtils.getClipboardText(getApplicationContext());
        // An empty or non-http clipboard leaves the field and the button as they were. Because
        // this runs on every resume, returning to the screen overwrites any edits with a new
        // clipboard link.
        if (!TextUtils.isEmpty(link) && CommonUtils.isHttpLink(link) && linkEditText != null) {
            linkEditText.setText(link);
            subscribeButton.setEnabled(true);
        }
    }

    private void initView() {
        initToolbar();

        subscribeButton = (TextView) findViewById(R.id.tv_subscribe_origin);
        linkEditText = (EditText) findViewById(R.id.et_subscribe_origin_link);
        // Long links are cut off with an ellipsis at the end.
        linkEditText.setEllipsize(TextUtils.TruncateAt.END);
        subscribeButton.setOnClickListener(this);
    }

    private void initToolbar() {
        ToolbarEx toolbar = (ToolbarEx) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.title_subscribe_origins));
            toolbar.showRightText();
            toolbar.setLeftIconColor(getResources().getColor(R.color.white));
            toolbar.setRightTextTitle(getString(R.string.subscribe_origin_course));
            // The right-hand toolbar text opens a fixed guide page in the in-app web view.
            toolbar.setRightTextOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewActivity.startWithUrl(SubscribeOriginActivity.this,
                            "http://demo.example/share_guide.html");
                }
            });
        }
        setSupportActionBar(toolbar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_subscribe_origin: {
                // The loading dialog is shown before the request. Both onSuccess and onFailure
                // dismiss it.
                showLoading(getString(R.string.do_subscribe_origin));
                // Sends what the field holds now, trimmed of surrounding spaces, which may differ
                // from link if the user edited it.
                OriginModel.INSTANCE.followOriginByUrl(linkEditText.getText().toString().trim());
            }
            break;
        }
    }

    /**
     * The dialog is created once, with the message from the first call, and reused. If it is
     * already added, it is dismissed before showIn so it is not attached twice.
     */
    private void showLoading(String loadingMessage) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.newInstance(loadingMessage);
        }
        if (loadingDialog.isAdded()) {
            loadingDialog.dismiss();
        }
        loadingDialog.showIn(this);
    }

    private void hideLoading() {
        // The dialog is null if showLoading was never called.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(String message) {
        // Shows the server's message, then closes the loading dialog.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        hideLoading();
    }

    @Override
    public void onFailure(int status, String message) {
        // Failure is reported the same way as success: a short toast with the message, then the
        // dialog is dismissed.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        hideLoading();
    }
}
