/*
 * Searches collections by title and lists the results. The toolbar's search field trims its text,
 * and a non-empty keyword shows the loading overlay, empties the list and asks the
 * CollectionManager singleton for page 1. Results arrive through onSuccess and onFailure from
 * CollectionListLoadListener. Successful results are turned into bricks and replace or extend the
 * list, and updateLoadingState then picks the empty, error or hidden overlay from the item count.
 * Brick actions open the article in a web view or open the tag screen.
 */
package com.brabevik.uread.activity.collection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.brabevik.uread.R;
import com.brabevik.uread.activity.base.BaseActivity;
import com.brabevik.uread.activity.web.WebViewActivity;
import com.brabevik.uread.brickfw.BrickActionListener;
import com.brabevik.uread.brickfw.BrickInfo;
import com.brabevik.uread.brickfw.BrickInfoConverter;
import com.brabevik.uread.brickfw.BrickRecyclerView;
import com.brabevik.uread.callback.CollectionListeners;
import com.brabevik.uread.favor.CollectionManager;
import com.brabevik.uread.entity.Collection;
import com.brabevik.uread.entity.LoadingState;
import com.brabevik.uread.util.KeyboardUtils;
import com.brabevik.uread.widget.LoadingView;
import com.brabevik.uread.widget.SearchEditText;
import com.brabevik.uread.widget.ToolbarEx;

import java.util.List;

/**
 * This class to search collection result by title.
 */

public class CollectionSearchActivity extends BaseActivity implements BrickActionListener, CollectionListeners.CollectionListLoadListener {

    public static final String TAG = CollectionSearchActivity.class.getSimpleName();

    private SearchEditText searchEdit;
    private BrickRecyclerView recyclerView;
    private LoadingView loadingView;

    /**
     * Reset to 1 by each doSearch and raised by one for every batch that appendOrSetData receives,
     * so after the first result it is 2.
     */
    private int page = 1;
    /**
     * The last trimmed search text. The retry handler in showError searches again with it, so a
     * retry repeats the search that failed.
     */
    private String keyword;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, CollectionSearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_collection_search);
        initViews();
    }

    private void initViews() {
        initToolbar();
        recyclerView = (BrickRecyclerView) findViewById(R.id.recycler);
        // Only a found list gets this activity as its container. This activity implements
        // BrickActionListener, whose onAction is below.
        if (recyclerView != null) {
            recyclerView.setContainer(this);
        }
    }

    private void initToolbar() {
        ToolbarEx toolbarEx = (ToolbarEx) findViewById(R.id.toolbar);
        if (toolbarEx != null) {
            toolbarEx.setLeftIconColor(getResources().getColor(R.color.white));
            // Kept in a field because the click handler reads its text and finish uses it to hide
            // the keyboard.
            searchEdit = toolbarEx.showSearch();
            searchEdit.setOnSearchClickListener(new SearchEditText.OnSearchClickListener() {
                @Override
                public void onSearchClick(View view) {
                    // Trimming makes whitespace-only input count as empty: "  " becomes "", so
                    // only the toast is shown and no request is sent.
                    keyword = searchEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        Toast.makeText(CollectionSearchActivity.this, getString(R.string.search_word_empty), Toast.LENGTH_SHORT).show();
                    } else {
                        // The overlay is set up first and the list is then cleared, so the count
                        // check in updateLoadingState sees only the new results.
                        showLoading();
                        recyclerView.clearBricks();
                        doSearch();
                    }
                }
            });
        }
        setSupportActionBar(toolbarEx);
    }

    private void doSearch() {
        page = 1;
        CollectionManager.INSTANCE.loadByTitle(page, keyword, true);
    }

    private void showLoading() {
        // The overlay is made on the first search. Before that, updateLoadingState has no overlay
        // and does nothing.
        if (loadingView == null) {
            loadingView = new LoadingView(this, recyclerView);
        }
        loadingView.setLoadingState(LoadingState.STATE_LOADING);
    }

    private void showEmpty() {
        loadingView.setEmptyButtonVisible(false);
        loadingView.setEmptyMessage(R.string.no_relate_collection);
        loadingView.setLoadingState(LoadingState.STATE_EMPTY);
    }

    private void showError() {
        // The retry listener is set again each time the error state is shown. The error state is
        // only reached with an empty list, so retry needs no clearBricks.
        loadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                loadingView.setLoadingState(LoadingState.STATE_LOADING);
                doSearch();
            }
        }).setLoadingState(LoadingState.STATE_ERROR);
    }

    /**
     * With no items, success shows the empty state and failure shows the error state. With any
     * items, the overlay is hidden whatever the outcome, so a failed later load keeps the loaded
     * items on screen.
     */
    private void updateLoadingState(boolean success) {
        if (loadingView != null) {
            if (recyclerView.getCount() <= 0) {
                if (success) {
                    showEmpty();
                } else {
                    showError();
                }
            } else {
                loadingView.setLoadingState(LoadingState.STATE_HIDE);
            }
        }
    }

    @Override
    public void onAction(BrickAction action, Object object) {
        if (action == BrickAction.TO_WEB_ARTICLE) {
            // The object passed depends on the action: a Collection for TO_WEB_ARTICLE and a
            // String tag for TO_TAG_PAGE. Other actions are ignored.
            Collection collection = (Collection) object;
            WebViewActivity.startWithTitle(this, collection.favorInfo.title, collection.favorInfo.sourceUrl);
        } else if (action == BrickAction.TO_TAG_PAGE) {
            CollectionTagActivity.start(this, (String) object);
        }
    }

    private void appendOrSetData(List<Collection> collectionList, boolean set) {
        // The page counter rises before the conversion and for every batch, including an empty
        // one.
        page += 1;
        List<BrickInfo> brickInfoList = BrickInfoConverter.toBrickInfos(collectionList);
        // When set is true the new bricks replace the list, and otherwise they are added after the
        // existing ones.
        if (set) {
            recyclerView.setData(brickInfoList);
        } else {
            recyclerView.addBricks(brickInfoList);
        }
    }

    @Override
    public void onSuccess(List<Collection> collectionList, boolean set) {
        appendOrSetData(collectionList, set);
        updateLoadingState(true);
    }

    @Override
    public void onFailure(int code, String msg) {
        // The overlay is updated first, and then the server's message is shown as a long toast.
        updateLoadingState(false);
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void finish() {
        // The keyboard is hidden through the search field before the activity closes.
        KeyboardUtils.hideKeyboard(searchEdit, this);
        super.finish();
    }
}
