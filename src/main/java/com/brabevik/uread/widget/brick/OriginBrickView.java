/*
 * Renders an Origin in one of two layouts held inside item_origin: a list row with nickname,
 * description, rounded portrait and follow labels, or a detail header with name, description and
 * circular portrait. setData chooses the layout from origin.flag and hides the other one. In list
 * mode the follow state is read at bind time from the shared OriginModel.INSTANCE list. Taps are
 * forwarded as BrickAction values, together with the Origin, to the listener given through
 * setContainer, so that listener has to be set before any tap is handled.
 */
package com.brabevik.uread.widget.brick;

import android.content.Context;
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
import com.brabevik.uread.manager.origin.OriginModel;
import com.brabevik.uread.entity.Origin;
import com.brabevik.uread.util.CollectionUtils;

import java.util.List;

public class OriginBrickView extends LinearLayout
{
    /**
     * Kept from initView so the image loads in setData use the Context the view was built with.
     */
    private Context context;

    private View originList;
    private TextView tvNick;
    private TextView tvDescription;
    private TextView tvAddFollow;
    private TextView tvFollowed;
    private ImageView ivPortrait;

    private View originDetail;
    private TextView tvOriginDetailName;
    private TextView tvOriginDetailDes;
    private ImageView ivOriginDetailPortrait;

    private BrickActionListener container;

    public OriginBrickView(ViewGroup parent)
    {
        this(parent.getContext());
    }

    public OriginBrickView(Context context)
    {
        super(context);
        initView(context);
    }

    public OriginBrickView(Context context, AttributeSet attrs)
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
        inflate(context, R.layout.item_origin, this);
        this.context = context;

        originList = findViewById(R.id.origin_list);
        tvNick = (TextView)findViewById(R.id.tv_nick);
        tvDescription = (TextView)findViewById(R.id.tv_description);
        tvAddFollow = (TextView)findViewById(R.id.tv_add_follow);
        tvFollowed = (TextView)findViewById(R.id.tv_followed);
        ivPortrait = (ImageView)findViewById(R.id.iv_portrait);

        originDetail = findViewById(R.id.origin_detail);
        tvOriginDetailName = (TextView)findViewById(R.id.tv_origin_detail_name);
        tvOriginDetailDes = (TextView)findViewById(R.id.tv_origin_detail_des);
        ivOriginDetailPortrait = (ImageView)findViewById(R.id.iv_origin_detail_portrait);
    }

    /**
     * Exactly one of the two follow labels is visible after this call: true shows the followed
     * label, false shows the add-follow label.
     */
    private void updateFollowState(boolean follow)
    {
        if (follow)
        {
            tvAddFollow.setVisibility(GONE);
            tvFollowed.setVisibility(VISIBLE);
        }
        else
        {
            tvAddFollow.setVisibility(VISIBLE);
            tvFollowed.setVisibility(GONE);
        }
    }

    public void setData(final Origin origin)
    {
        // A flag of 0 shows the list row and wires its click handlers, and a flag of 1 shows only
        // the detail header; any other value leaves the visibility and content from the previous
        // bind as they were.
        if (origin.flag == 0)
        {
            originList.setVisibility(VISIBLE);
            originDetail.setVisibility(GONE);

            tvNick.setText(origin.name);
            tvDescription.setText(origin.description);
            ImageLoadUtils.loadRoundedImage(this.context, origin.portrait, ivPortrait);

            // 根据model中的数据更新UI
            List<Origin> followData = OriginModel.INSTANCE.getOrigins();
            // The origin counts as followed when the model's list contains it, which compares
            // through Origin's equals; an empty list means not followed.
            if (!CollectionUtils.isEmpty(followData) && followData.contains(origin))
            {
                updateFollowState(true);
            }
            else
            {
                updateFollowState(false);
            }

            // The listeners are set anew on every bind so that each anonymous class captures the
            // origin bound now; a reused view would otherwise report the item bound earlier.
            tvAddFollow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                @Instrumented
                public void onClick(View v)
                {
                    VdsAgent.onClick(this, v);
                    // The labels are not switched here: updateFollowState is called only from
                    // setData, so the shown state changes only when the view is bound again.
                    container.onAction(BrickActionListener.BrickAction.FOLLOW_ORIGIN, origin);
                }
            });

            tvFollowed.setOnClickListener(new View.OnClickListener()
            {
                @Override
                @Instrumented
                public void onClick(View v)
                {
                    VdsAgent.onClick(this, v);
                    container.onAction(BrickActionListener.BrickAction.CANCEL_FOLLOW_ORIGIN, origin);
                }
            });

            // A tap anywhere on the ripple area of the row opens the origin's page through
            // TO_ORIGIN_PAGE.
            findViewById(R.id.ripple_view).setOnClickListener(new View.OnClickListener()
            {
                @Override
                @Instrumented
                public void onClick(View v)
                {
                    VdsAgent.onClick(this, v);
                    container.onAction(BrickActionListener.BrickAction.TO_ORIGIN_PAGE, origin);
                }
            });
        }
        else if (origin.flag == 1)
        {
            // Detail mode uses a circular crop where list mode uses a rounded one, and it attaches
            // no click handlers.
            originList.setVisibility(GONE);
            originDetail.setVisibility(VISIBLE);

            tvOriginDetailName.setText(origin.name);
            tvOriginDetailDes.setText(origin.description);
            ImageLoadUtils.loadCircleImage(this.context, origin.portrait, ivOriginDetailPortrait);
        }
    }
}
