/*
 * Shows a FavorInfo's title, and a tap anywhere on the view sends TO_WEB_FAVOR with that FavorInfo
 * to the container set through setContainer.
 */
package com.brabevik.uread.widget.brick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.brabevik.uread.R;
import com.brabevik.uread.brickfw.BrickActionListener;
import com.brabevik.uread.entity.FavorInfo;

public class FavorBrickView extends LinearLayout {

    private BrickActionListener container;
    private TextView titleView;

    public FavorBrickView(ViewGroup parent) {
        this(parent.getContext());
    }

    public FavorBrickView(Context context) {
        super(context);
        initViews(context);
    }

    public FavorBrickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void setContainer(BrickActionListener container) {
        this.container = container;
    }

    /**
     * Only the title view is bound; the layout is inflated as this view's children.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.item_favor, this);

        titleView = (TextView) findViewById(R.id.tv_title);
    }

    public void setData(final FavorInfo favorInfo) {
        titleView.setText(favorInfo.title);

        // The listener sits on the view itself and is replaced on each setData, so taps report the
        // latest item. container must be set before the first tap.
        setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                container.onAction(BrickActionListener.BrickAction.TO_WEB_FAVOR, favorInfo);
            }
        });
    }

}
