/*
 * Renders one Article as a list row in one of two layouts chosen by article.type, and reports taps
 * to the BrickActionListener set through setContainer. initViews binds the children of both
 * layouts once. setData toggles which layout is visible, fills it and rebinds the tap handler, so
 * a reused view shows and reports the latest article.
 */
package com.brabevik.uread.widget.brick;

import android.content.Context;
import android.text.TextUtils;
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
import com.brabevik.uread.entity.Article;
import com.brabevik.uread.image.ImageLoadUtils;

public class ArticleBrickView extends LinearLayout {

    private View normalArticle;
    private View originArticle;

    private Context context;
    private BrickActionListener container;

    private TextView titleView;
    private TextView sourceView;
    private ImageView headView;

    private TextView originTitleView;
    private TextView originTimeView;

    /**
     * Takes only the parent's Context; the view is not attached to the parent here.
     */
    public ArticleBrickView(ViewGroup parent) {
        this(parent.getContext());
    }

    public ArticleBrickView(Context context) {
        super(context);
        initViews(context);
    }

    public ArticleBrickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void setContainer(BrickActionListener container) {
        this.container = container;
    }

    private void initViews(Context context) {
        inflate(context, R.layout.item_article, this);

        this.context = context;

        normalArticle = findViewById(R.id.normal_article);
        titleView = (TextView) findViewById(R.id.tv_title);
        sourceView = (TextView) findViewById(R.id.tv_source);
        headView = (ImageView) findViewById(R.id.iv_head);

        originArticle = findViewById(R.id.origin_article);
        originTitleView = (TextView) findViewById(R.id.tv_origin_article_title);
        originTimeView = (TextView) findViewById(R.id.tv_origin_article_time);
    }

    public void setData(final Article article) {
        // Type 0 shows the normal layout with source name and portrait, and type 1 shows the
        // origin layout with title and time. Any other type leaves both layouts' visibility and
        // text as they were from the previous bind.
        if (article.type == 0) {
            normalArticle.setVisibility(View.VISIBLE);
            originArticle.setVisibility(View.GONE);

            titleView.setText(article.title);

            // originInfo is dereferenced without a null check, so a type-0 article needs it set. A
            // missing name falls back to the unknown_origin string, and a missing portrait falls
            // back to the launcher icon.
            if (TextUtils.isEmpty(article.originInfo.originName)) {
                sourceView.setText(R.string.unknown_origin);
            } else {
                sourceView.setText(article.originInfo.originName);
            }

            if (TextUtils.isEmpty(article.originInfo.originPortrait)) {
                headView.setImageResource(R.mipmap.ic_launcher);
            } else {
                ImageLoadUtils.loadCircleImage(context, article.originInfo.originPortrait, headView);
            }
        } else if (article.type == 1) {
            normalArticle.setVisibility(View.GONE);
            originArticle.setVisibility(View.VISIBLE);

            originTitleView.setText(article.title);
            originTimeView.setText(article.time);
        }

        // The listener is replaced on every bind so it captures the current article. container is
        // read at tap time, so setContainer must be called before the first tap.
        findViewById(R.id.ripple_view).setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                container.onAction(BrickActionListener.BrickAction.TO_WEB_ARTICLE, article);
            }
        });

    }
}
