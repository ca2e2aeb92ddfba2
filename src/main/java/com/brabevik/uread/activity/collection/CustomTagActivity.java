/*
 * Lets the user save a web page as a favorite, or edit an existing one, with a title and
 * alphanumeric tags. startWithUrl opens mode 0 with url and title extras. startForChange opens
 * mode 1 and relies on CollectionManager's current collection having been set first. onCreate runs
 * initData before initView, so the title and tags are ready when the views show them. The
 * toolbar's save action checks the title, adds any pending tag text and calls addFavor or
 * modifyFavor. The result returns through onSuccess, which closes the screen, or onFailure, which
 * keeps it open. finish clears the shared current collection.
 */
package com.brabevik.uread.activity.collection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.brabevik.uread.R;
import com.brabevik.uread.activity.base.BaseActivity;
import com.brabevik.uread.callback.CollectionListeners;
import com.brabevik.uread.dialog.LoadingDialog;
import com.brabevik.uread.util.CollectionUtils;
import com.brabevik.uread.util.CommonUtils;
import com.brabevik.uread.entity.Collection;
import com.brabevik.uread.favor.CollectionManager;
import com.brabevik.uread.widget.ToolbarEx;

import java.util.ArrayList;
import java.util.List;

public class CustomTagActivity extends BaseActivity implements View.OnClickListener,
        CollectionListeners.CollectionAddListener,
        CollectionListeners.CollectionUpdateListener {

    public static final String TAG = CustomTagActivity.class.getSimpleName();

    private EditText titleInput;
    private EditText tagInput;
    private ImageView addTagButton;
    private TagContainerLayout tagContainer;
    private LoadingDialog loadingDialog;

    private int type = 0;
    private String url;
    private String title;
    /**
     * Holds only the starting tags. Once initView has run, save reads the tags from the container,
     * not from this list.
     */
    private List<String> tags = new ArrayList<>();
    private String tagsText;
    private Collection collection;

    public static void startWithUrl(Activity activity , String url, String title) {
        Intent intent = new Intent(activity, CustomTagActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("type", 0);
        activity.startActivity(intent);
    }

    public static void startForChange(Activity activity) {
        Intent intent = new Intent(activity, CustomTagActivity.class);
        intent.putExtra("type", 1);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_tag);

        initData();
        initView();
    }

    private void initData() {
        // A launch without a type extra falls back to mode 0, the add flow.
        type = getIntent().getIntExtra("type", 0);

        if (type == 0) {
            url = getIntent().getStringExtra("url");
            title = getIntent().getStringExtra("title");
        } else if (type == 1) {
            collection = CollectionManager.INSTANCE.getCurrent();

            if (collection == null) {
                // finish does not stop onCreate, so initView still runs, with a null title and no
                // tags.
                finish();
            } else {
                url = collection.favorInfo.sourceUrl;
                title = collection.favorInfo.title;

                if (!CollectionUtils.isEmpty(collection.tagList)) {
                    // Copies the existing tags so the user edits them in the container rather than
                    // in the stored collection's list.
                    tags.addAll(collection.tagList);
                }
            }
        }
    }

    private void initView() {
        initToolbar();

        tagInput = (EditText) findViewById(R.id.et_add_tag);
        titleInput = (EditText) findViewById(R.id.et_change_title);
        titleInput.setText(title);
        addTagButton = (ImageView) findViewById(R.id.iv_add_tag);
        tagContainer = (TagContainerLayout) findViewById(R.id.tag_container_layout);
        tagContainer.setTags(tags);

        addTagButton.setOnClickListener(this);
        tagContainer.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) { }

            @Override
            public void onTagLongClick(int position, String text) { }

            @Override
            public void onTagCrossClick(int position) {
                // Removing a tag through its cross icon changes only the container, and save reads
                // from there.
                tagContainer.removeTag(position);
            }
        });
    }
    private void initToolbar() {
        ToolbarEx toolbar = (ToolbarEx) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.title_custom_tag));
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
            toolbar.showLeftIcon();
            toolbar.setRightTextTitle(getString(R.string.save));
            toolbar.setRightTextOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The title is trimmed before the check, so a title of only spaces is rejected
                    // with a toast and nothing is sent.
                    if (TextUtils.isEmpty(titleInput.getText().toString().trim())) {
                        VdsAgent.showToast(Toast.makeText(CustomTagActivity.this,
                                getString(R.string.title_no_null), Toast.LENGTH_SHORT));
                    } else {
                        showLoading();

                        // Text typed but never confirmed with the add button is still saved as a
                        // tag. Empty, non-alphanumeric or duplicate text is dropped without a
                        // message.
                        addTagFromInput();
                        title = titleInput.getText().toString().trim();
                        // The tags are joined from the container's current contents, so additions
                        // and cross removals both count.
                        tagsText = CollectionManager.INSTANCE.joinTags(tagContainer.getTags());

                        if (type == 0) {
                            CollectionManager.INSTANCE.addFavor(url, title, "", tagsText);
                        } else if (type == 1) {
                            // collection is non-null in mode 1 here, because initData finishes the
                            // activity when getCurrent returns null.
                            CollectionManager.INSTANCE.modifyFavor(collection, title, tagsText);
                        }
                    }
                }
            });
        }

        setSupportActionBar(toolbar);
    }

    /**
     * Runs the same three checks as the add-button handler, but fails silently. A rejected entry
     * stays in the input field and is not saved.
     */
    private void addTagFromInput() {
        String newTag = tagInput.getText().toString().trim();

        if (!TextUtils.isEmpty(newTag)
                && CommonUtils.isAlphanumeric(newTag)
                && !tagContainer.getTags().contains(newTag)) {
            tagContainer.addTag(newTag);
            tagInput.setText("");
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_add_tag:
                // The checks run in a fixed order: empty text, then non-alphanumeric, then
                // duplicate. Only the first failing check shows its toast.
                String newTag = tagInput.getText().toString().trim();

                if (TextUtils.isEmpty(newTag)) {
                    VdsAgent.showToast(Toast.makeText(this, getString(R.string.tag_no_null), Toast.LENGTH_SHORT));
                } else if (!CommonUtils.isAlphanumeric(newTag)) {
                    VdsAgent.showToast(Toast.makeText(this, getString(R.string.has_on_symbol), Toast.LENGTH_SHORT));
                } else if (tagContainer.getTags().contains(newTag)) {
                    // The duplicate toast puts the tag itself before the message, for example
                    // "news" followed by the string resource.
                    VdsAgent.showToast(Toast.makeText(this, newTag + getString(R.string.tag_had_add), Toast.LENGTH_SHORT));
                } else {
                    tagContainer.addTag(newTag);
                    tagInput.setText("");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(Collection collection, String message) {
        VdsAgent.showToast(Toast.makeText(this, message, Toast.LENGTH_LONG));
        hideLoading();
        // Closing here also runs the overridden finish, which clears the shared current
        // collection.
        finish();
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.newInstance();
        }

        // If the dialog is already attached from an earlier tap, it is dismissed before being
        // shown again, so it is not shown twice.
        if (loadingDialog.isAdded()) {
            loadingDialog.dismiss();
        }

        loadingDialog.showIn(this);
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        // Clearing the selection means a later mode-1 launch without a new setCurrent finds null
        // and closes, instead of editing an old collection.
        CollectionManager.INSTANCE.setCurrent(null);
        super.finish();
    }

    @Override
    public void onFailure(int statusCode, String message) {
        VdsAgent.showToast(Toast.makeText(this, message, Toast.LENGTH_LONG));
        // The activity stays open after a failed save or edit so it can be retried.
        hideLoading();
    }
}
