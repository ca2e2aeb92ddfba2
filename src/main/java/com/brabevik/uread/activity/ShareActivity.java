/*
 * Form for sharing an article: title, URL and cover come from intent extras, with the URL falling
 * back to a web address taken from the clipboard. The user fills in a description. The confirm
 * action checks title, URL and description in turn, stopping at the first empty one with its own
 * toast. It then passes them with the cover to ArticleModel. Success closes the screen with a
 * message; failure only shows the error.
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
import com.brabevik.uread.manager.article.ArticleModel;
import com.brabevik.uread.callback.ArticleListeners;
import com.brabevik.uread.util.CommonUtils;
import com.brabevik.uread.widget.ToolbarEx;
import com.brabevik.uread.widget.ThrottledClickListener;

public class ShareActivity extends BaseActivity implements ArticleListeners.ArticleSaveListener {
    private EditText titleInput;
    private EditText urlInput;
    private EditText descriptionInput;

    private String title;
    private String url;
    private String description;
    /**
     * Only set from the intent, so it goes to shareArticle exactly as received and may be null.
     */
    private String cover;

    public static void start(Activity activity, String url, String title, String cover) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra("intentUrl", url);
        intent.putExtra("intentTitle", title);
        intent.putExtra("intentCover", cover);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_share);

        readIntentExtras();
        initViews();
    }

    private void readIntentExtras() {
        url = getIntent().getStringExtra("intentUrl");
        title = getIntent().getStringExtra("intentTitle");
        cover = getIntent().getStringExtra("intentCover");

        // Whenever no URL was passed, the clipboard is read and then cleared, even if its text is
        // not an HTTP URL and so goes unused; with the extra present the clipboard is left alone.
        if (TextUtils.isEmpty(url)) {
            String clipboardText = CommonUtils.getClipboardText(getApplicationContext());
            CommonUtils.clearClipboard(getApplicationContext());
            if (!TextUtils.isEmpty(clipboardText) && CommonUtils.isHttpUrl(clipboardText)) {
                url = clipboardText;
            }
        }
    }

    private void initViews() {
        setupToolbar();
        titleInput = (EditText) findViewById(R.id.edit_title);
        urlInput = (EditText) findViewById(R.id.edit_url);
        descriptionInput = (EditText) findViewById(R.id.edit_description);

        // The description field starts empty; a null title or URL simply leaves that field blank.
        titleInput.setText(title);
        urlInput.setText(url);
    }

    private void setupToolbar() {
        ToolbarEx toolbar = (ToolbarEx) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.action_share);
        toolbar.showRightText();
        toolbar.setLeftIconColor(getResources().getColor(R.color.white));
        toolbar.setRightTextTitle(getString(R.string.confirm));
        toolbar.setRightTextOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // For example, with a title but no URL only the empty-URL toast shows and nothing
                // is sent; each field is re-read here, so edits override the intent values.
                title = titleInput.getText().toString();
                if (TextUtils.isEmpty(title)) {
                    Toast.makeText(getApplicationContext(), R.string.share_empty_title, Toast.LENGTH_LONG).show();
                    return;
                }
                url = urlInput.getText().toString();
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(getApplicationContext(), R.string.share_empty_url, Toast.LENGTH_LONG).show();
                    return;
                }
                description = descriptionInput.getText().toString();
                if (TextUtils.isEmpty(description)) {
                    Toast.makeText(getApplicationContext(), R.string.share_empty_description, Toast.LENGTH_LONG).show();
                    return;
                }

                // The result comes back through onSuccess or onFailure.
                ArticleModel.INSTANCE.shareArticle(title, url, description, cover);
            }
        });
    }

    @Override
    public void onSuccess(String message) {
        // finish only schedules the close, so the toast on this activity still appears.
        finish();
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }
}
