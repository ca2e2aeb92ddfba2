/*
 * Screen for sending free-text feedback: the toolbar's send action hides the keyboard, rejects
 * empty input with a toast, otherwise shows a loading dialog and hands the text to CommonModel.
 * The result arrives through onSuccess, which hides the dialog, shows the message and closes the
 * screen. It can also arrive through onFailure, which hides the dialog and shows the error but
 * keeps the text for another try.
 */
package com.brabevik.uread.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brabevik.uread.R;
import com.brabevik.uread.activity.base.BaseActivity;
import com.brabevik.uread.manager.CommonModel;
import com.brabevik.uread.callback.SimpleListeners;
import com.brabevik.uread.dialog.LoadingDialog;
import com.brabevik.uread.util.KeyboardUtils;
import com.brabevik.uread.widget.ToolbarEx;
import com.brabevik.uread.widget.ThrottledClickListener;

public class FeedbackActivity extends BaseActivity implements SimpleListeners.ResultListener {
    public static final String TAG = FeedbackActivity.class.getSimpleName();
    private EditText feedbackInput;
    private LoadingDialog loadingDialog;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, FeedbackActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        initViews();
    }

    private void setupToolbar() {
        ToolbarEx toolbar = (ToolbarEx) findViewById(R.id.toolbar);
        if (toolbar != null) {

            toolbar.setLeftIconColor(getResources().getColor(R.color.white));
            toolbar.showRightText();
            toolbar.setRightTextTitle(getString(R.string.send));
            toolbar.setRightTextTitleColor(getResources().getColor(R.color.white));
            toolbar.setRightTextOnClickListener(new ThrottledClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    KeyboardUtils.hideKeyboard(feedbackInput, getBaseContext());

                    String content = feedbackInput.getText().toString();
                    // Only a truly empty string is rejected; whitespace-only text such as " "
                    // passes and is submitted.
                    if (TextUtils.isEmpty(content)) {
                        Toast.makeText(FeedbackActivity.this, getString(R.string.feedback_no_null), Toast.LENGTH_SHORT).show();
                    } else {
                        showLoading();
                        CommonModel.INSTANCE.submitFeedback(feedbackInput.getText().toString());
                    }
                }
            });

        }

        // Outside the null check, so it runs even when the layout has no toolbar.
        setSupportActionBar(toolbar);
    }

    private void initViews() {
        // The toolbar is set up before feedbackInput is looked up; the click handler reads the
        // field only when tapped, by which time it is assigned.
        setupToolbar();

        feedbackInput = (EditText) findViewById(R.id.edit_feedback);
    }

    @Override
    public void onSuccess(String message) {
        hideLoading();
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        hideLoading();
        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.newInstance();
        }
        // A dialog still showing from an earlier send is dismissed before showing again, so one
        // instance is reused instead of stacking new ones.
        if (loadingDialog.isAdded()) {
            loadingDialog.dismiss();
        }

        loadingDialog.showIn(this);
    }

    private void hideLoading() {
        // Does nothing if no send ever created the dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
