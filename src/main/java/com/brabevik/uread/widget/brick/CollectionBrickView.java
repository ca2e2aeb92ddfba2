/*
 * Renders a Collection as a list row: source portrait, name and color, a title, a row of tag
 * labels and an optional change button. setData refills each part for the given collection and
 * rebinds its tap targets. Each target reports a different BrickAction, carrying the collection or
 * tag, to the container set through setContainer.
 */
package com.brabevik.uread.widget.brick;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.brabevik.uread.R;
import com.brabevik.uread.brickfw.BrickActionListener;
import com.brabevik.uread.entity.Collection;
import com.brabevik.uread.image.ImageLoadUtils;
import com.brabevik.uread.widget.ThrottledClickListener;

public class CollectionBrickView extends LinearLayout {

    public static final String TAG = CollectionBrickView.class.getSimpleName();

    private BrickActionListener container;
    private Context context;
    private ImageView headView;
    private ImageView changeView;
    private TextView sourceView;
    private TextView titleView;
    private LinearLayout tagContainer;

    public CollectionBrickView(ViewGroup parent) {
        this(parent.getContext());
    }

    public CollectionBrickView(Context context) {
        super(context);
        initViews(context);
    }

    public CollectionBrickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void setContainer(BrickActionListener container) {
        this.container = container;
    }

    private void initViews(Context context) {
        inflate(context, R.layout.item_collection, this);

        this.context = context;
        headView = (ImageView) findViewById(R.id.iv_collection_head);
        changeView = (ImageView) findViewById(R.id.iv_collection_change);
        sourceView = (TextView) findViewById(R.id.tv_collection_source);
        titleView = (TextView) findViewById(R.id.tv_collection_title);
        tagContainer = (LinearLayout) findViewById(R.id.ll_collection_tag);
    }

    public void setData(final Collection collection) {
        // 看是否要添加换一换按钮
        if (collection.collectionType == 0) {
            // Only collectionType 0 gets the change button, and tapping it reports
            // TO_CHANGE_COLLECTION. Any other type hides the button.
            changeView.setVisibility(View.VISIBLE);
            changeView.setOnClickListener(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    container.onAction(BrickActionListener.BrickAction.TO_CHANGE_COLLECTION, collection);
                }
            });
        } else {
            changeView.setVisibility(View.GONE);
        }

        if (collection.collectionOrigin != null) {
            ImageLoadUtils.loadCircleImage(context, collection.collectionOrigin.portraitUrl, headView);
            sourceView.setText(collection.collectionOrigin.title);
            // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
            // for a string it cannot parse.
            sourceView.setTextColor(Color.parseColor(collection.collectionOrigin.color));
        } else {
            // Without an origin, the source falls back to the unknown_origin text in gray, and
            // this branch leaves the portrait untouched.
            sourceView.setText(R.string.unknown_origin);
            sourceView.setTextColor(getResources().getColor(R.color.text_gray));
        }

        if (collection.favorInfo != null) {
            titleView.setText(collection.favorInfo.title);
        } else {
            // The view is reused, so a collection without favorInfo clears the last title.
            titleView.setText(null);
        }

        // 添加标签数据
        if (collection.tagList != null) {
            // Clearing first keeps tags from an earlier bind of this reused view from piling up.
            tagContainer.removeAllViews();
            tagContainer.setVisibility(View.VISIBLE);

            for (final String tag : collection.tagList) {
                // Inflated with no parent, so its layout params come from the code below. Each tag
                // has 10 px margins on both sides, which puts 20 px between neighbouring tags.
                TextView tagView = (TextView) inflate(context, R.layout.item_collection_tag, null);

                tagView.setText(tag);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(10, 0, 10, 0);
                tagView.setLayoutParams(params);

                // tagType 0 makes each tag tappable, reporting TO_TAG_PAGE with the tag text.
                // tagType 1 shows the tags disabled, with the enable_no_green text color and a
                // gray hollow background. Any other value keeps the inflated default look with no
                // listener.
                if (collection.tagType == 0) {
                    tagView.setOnClickListener(new OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            container.onAction(BrickActionListener.BrickAction.TO_TAG_PAGE, tag);
                        }
                    });
                } else if (collection.tagType == 1) {
                    tagView.setTextColor(getResources().getColor(R.color.enable_no_green));
                    tagView.setBackground(getResources().getDrawable(R.drawable.bg_gray_hollow_rectangle));
                    tagView.setEnabled(false);
                }

                tagContainer.addView(tagView);
            }
        } else {
            // A null tagList hides the row without removing its old children.
            tagContainer.setVisibility(View.GONE);
        }

        // The row tap goes through ThrottledClickListener, so repeated taps within one second open
        // the article only once.
        findViewById(R.id.ripple_view).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                container.onAction(BrickActionListener.BrickAction.TO_WEB_ARTICLE, collection);
            }
        });

    }
}
