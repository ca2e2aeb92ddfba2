/*
 * Binds an Article into the item_recommend card. It shows the author's name, company, occupation
 * and portrait from article.originInfo, along with the article title, an optional trimmed
 * description and a cover image. A tap on the ripple view sends TO_WEB_ARTICLE and the article to
 * the listener set through setContainer.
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
import com.brabevik.uread.image.ImageLoadUtils;
import com.brabevik.uread.brickfw.BrickActionListener;
import com.brabevik.uread.entity.Article;

public class RecommendBrickView extends LinearLayout
{
    private Context context;

    private ImageView ivPortrait;
    private TextView tvName;
    private TextView tvCompany;
    private TextView tvRecommend;
    private ImageView ivCover;
    private TextView tvTitle;

    private BrickActionListener container;

    public RecommendBrickView(ViewGroup parent)
    {
        this(parent.getContext());
    }

    public RecommendBrickView(Context context)
    {
        super(context);
        initView(context);
    }

    public RecommendBrickView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public void setContainer(BrickActionListener listener)
    {
        this.container = listener;
    }

    private void initView(Context context)
    {
        inflate(context, R.layout.item_recommend, this);
        this.context = context;

        ivPortrait = (ImageView)findViewById(R.id.iv_portrait);
        tvName = (TextView)findViewById(R.id.tv_name);
        tvCompany = (TextView)findViewById(R.id.tv_company);
        tvRecommend = (TextView)findViewById(R.id.tv_recommend);
        ivCover = (ImageView)findViewById(R.id.iv_cover);
        tvTitle = (TextView)findViewById(R.id.tv_title);
    }


    public void setData(final Article article)
    {
        // article.originInfo is read without a null check, so callers must pass an Article whose
        // originInfo is set.
        tvName.setText(article.originInfo.nickName);
        tvTitle.setText(article.title);

        // Joins the two fields with a spaced middle dot; for example, company "Studio" and
        // occupation "Editor" give "Studio · Editor", and a null field is printed as "null" by
        // String.format.
        tvCompany.setText(String.format("%s · %s", article.originInfo.company, article.originInfo.occupation));

        // A null or empty description hides the line with GONE so that it takes no space;
        // otherwise leading and trailing whitespace is trimmed before the text is shown.
        if (!TextUtils.isEmpty(article.description))
        {
            tvRecommend.setVisibility(VISIBLE);
            tvRecommend.setText(article.description.trim());
        }
        else
        {
            tvRecommend.setVisibility(GONE);
        }

        // A missing portrait or cover URL falls back to the launcher icon, and each branch writes
        // the image, so the picture set by a previous bind is replaced.
        if (!TextUtils.isEmpty(article.originInfo.portraitUrl))
        {
            ImageLoadUtils.loadCircleImage(this.context, article.originInfo.portraitUrl, ivPortrait);
        }
        else
        {
            ivPortrait.setImageResource(R.mipmap.ic_launcher);
        }

        if (!TextUtils.isEmpty(article.cover))
        {
            ImageLoadUtils.loadImage(this.context, article.cover, ivCover);
        }
        else
        {
            ivCover.setImageResource(R.mipmap.ic_launcher);
        }

        // Set on each bind so the click carries the article bound most recently.
        findViewById(R.id.ripple_view).setOnClickListener(new View.OnClickListener()
        {
            @Override
            @Instrumented
            public void onClick(View v)
            {
                VdsAgent.onClick(this, v);
                container.onAction(BrickActionListener.BrickAction.TO_WEB_ARTICLE, article);
            }
        });
    }
}
