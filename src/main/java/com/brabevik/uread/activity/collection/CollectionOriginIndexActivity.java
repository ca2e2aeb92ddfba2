/*
 * Lists every collection origin under letter headers, with an alphabet IndexBar beside the list.
 * onCreate builds the views and requests all origins from CollectionManager while a loading
 * overlay shows. On success the origins are grouped under headers and handed to the brick list,
 * the header letters go to the IndexBar, and the overlay is set from the brick count. Dragging the
 * IndexBar scrolls to the matching header and shows the letter in a hint view for 600 ms. Tapping
 * an origin opens CollectionSourceActivity.
 */
package com.brabevik.uread.activity.collection;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brabevik.uread.R;
import com.brabevik.uread.activity.base.BaseActivity;
import com.brabevik.uread.brickfw.BrickActionListener;
import com.brabevik.uread.brickfw.BrickActionListener.BrickAction;
import com.brabevik.uread.brickfw.BrickInfo;
import com.brabevik.uread.brickfw.BrickInfoConverter;
import com.brabevik.uread.brickfw.BrickInfoProvider;
import com.brabevik.uread.brickfw.BrickRecyclerView;
import com.brabevik.uread.callback.CollectionOriginListeners;
import com.brabevik.uread.entity.CollectionOrigin;
import com.brabevik.uread.entity.Letter;
import com.brabevik.uread.entity.LoadingState;
import com.brabevik.uread.favor.CollectionManager;
import com.brabevik.uread.util.CommonUtils;
import com.brabevik.uread.util.PinyinUtils;
import com.brabevik.uread.widget.IndexBar;
import com.brabevik.uread.widget.LoadingView;
import com.brabevik.uread.widget.ToolbarEx;

import java.util.ArrayList;
import java.util.List;

public class CollectionOriginIndexActivity extends BaseActivity implements
        BrickActionListener, CollectionOriginListeners.OriginAllListener {

    public static final String TAG = CollectionOriginIndexActivity.class.getSimpleName();

    private BrickRecyclerView recyclerView;
    private LoadingView loadingView;
    /**
     * Created during field initialisation, so it posts to the looper of the thread that constructs
     * the activity, which is the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Letters that have a header, in list order. buildIndexedList rebuilds this list and hands it
     * to the IndexBar.
     */
    private List<String> letters = new ArrayList<>();

    private IndexBar indexBar;
    private TextView letterHint;

    public static void start(Fragment fragment) {
        Intent intent = new Intent(fragment.getContext(), CollectionOriginIndexActivity.class);
        fragment.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_origin_index);

        initViews();
        // loadData creates the loading overlay first, so a later result finds an overlay to
        // update.
        loadData();
    }


    private void initViews() {
        initToolbar();
        recyclerView = (BrickRecyclerView) findViewById(R.id.recycler);
        recyclerView.setContainer(this);

        indexBar = (IndexBar) findViewById(R.id.index_bar);
        letterHint = (TextView) findViewById(R.id.tv_letter);
    }

    private void initToolbar() {
        ToolbarEx toolbar = (ToolbarEx) findViewById(R.id.toolbar);
        if (null != toolbar) {
            toolbar.setTitle(getString(R.string.title_collection_origins));
            toolbar.setLeftIconColor(getResources().getColor(R.color.white));
        }
        setSupportActionBar(toolbar);
    }

    private void showLoading() {
        if (null == loadingView) {
            loadingView = new LoadingView(this, recyclerView);
        }

        loadingView.setLoadingState(LoadingState.STATE_LOADING);
    }

    private void showEmpty() {
        loadingView.setEmptyButtonVisible(false);
        loadingView.setEmptyMessage(R.string.no_relate_collection_source);
        loadingView.setLoadingState(LoadingState.STATE_EMPTY);
    }

    private void showError() {
        loadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        }).setLoadingState(LoadingState.STATE_ERROR);
    }

    private void updateLoadingState(boolean success) {
        if (loadingView != null) {
            // With bricks present the overlay hides. With none, success shows the empty message
            // and failure shows an error with retry.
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

    private void loadData() {
        showLoading();
        requestOrigins();
    }

    /**
     * 给数据添加首字母索引
     */
    private void buildIndexedList(List<CollectionOrigin> origins) {
        final List<BrickInfoProvider> items = new ArrayList<>();
        letters.clear();
        // All origins are scanned once for each letter from A to Z, which makes 26 passes over the
        // list. Origins therefore come out grouped by uppercase pinyin initial, in input order
        // within each group.
        for (char i = 'A'; i <= 'Z'; i++) {
            for (CollectionOrigin origin : origins) {
                String firstChar = PinyinUtils.getPinyinInitial(origin.title).toUpperCase();
                if (firstChar.equals(String.valueOf(i))) {
                    Letter letter = new Letter();
                    // position is the index the header takes, so the IndexBar can scroll to it. A
                    // header is added only if items holds no equal Letter yet. Example: two
                    // origins with initials A and B give header A at 0, the first origin at 1,
                    // header B at 2 and the second origin at 3.
                    letter.position = items.size();
                    letter.letter = firstChar;
                    if (!items.contains(letter)) {
                        items.add(letter);
                        letters.add(String.valueOf(i));
                    }

                    items.add(origin);
                }
            }
        }
        // #
        for (CollectionOrigin origin : origins) {
            String title = origin.title;
            // Titles starting with a digit go under a single '#' header after Z. An origin whose
            // initial is not A–Z and whose title does not start with a digit is left out of the
            // list.
            if (CommonUtils.startsWithDigit(title)) {
                Letter letter = new Letter();
                letter.position = items.size();
                letter.letter = "#";
                if (!items.contains(letter)) {
                    items.add(letter);
                    letters.add("#");
                }

                items.add(origin);
            }
        }

        List<BrickInfo> brickInfos = BrickInfoConverter.toBrickInfos(items);
        recyclerView.setData(brickInfos);

        setupIndexBar(items);
    }

    private void setupIndexBar(final List<BrickInfoProvider> items) {
        indexBar.setLetters(letters);
        indexBar.setOnLetterChangeListener(new IndexBar.OnLetterChangeListener() {

            @Override
            public void onLetterChanged(int index, String letter) {
                // Every header whose letter matches triggers a scroll to its stored position with
                // offset 0, which puts that header at the top.
                showLetterHint(letter);
                for (BrickInfoProvider item : items) {
                    if (item instanceof Letter) {
                        if (((Letter) item).letter.equals(letter)) {
                            LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                            llm.scrollToPositionWithOffset(((Letter) item).position, 0);
                        }
                    }
                }
            }
        });
    }

    private void requestOrigins() {
        CollectionManager.INSTANCE.loadAllOrigins();
    }

    protected void showLetterHint(String letter) {
        letterHint.setVisibility(View.VISIBLE);
        letterHint.setText(letter);
        // Cancels the hide still pending from an earlier change, so during a drag the hint stays
        // visible until 600 ms after the last letter.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                letterHint.setVisibility(View.INVISIBLE);
            }
        }, 600);
    }

    @Override
    public void onAction(BrickAction action, Object data) {
        if (action == BrickAction.TO_COLLECTION_ORIGIN_PAGE) {
            // Only origin taps are handled; the origin's title and md5Id are passed to the source
            // screen.
            CollectionOrigin origin = (CollectionOrigin) data;
            CollectionSourceActivity.start(this, origin.title, origin.md5Id);
        }
    }

    @Override
    public void onSuccess(List<CollectionOrigin> items, String message) {
        // The list is rebuilt before the overlay reads the brick count.
        buildIndexedList(items);
        updateLoadingState(true);
    }

    @Override
    public void onFailure(int state, String message) {
        // A failure keeps any bricks from an earlier load; the overlay shows the error only if no
        // bricks are shown.
        updateLoadingState(false);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
