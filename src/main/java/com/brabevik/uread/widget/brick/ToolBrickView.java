/*
 * Fixed entry view that inflates item_tool and wires its single click handler once at
 * construction, since the action it sends carries no data. Tapping the ripple view sends
 * TO_WEB_SHARE_GUIDE with a null payload to the listener given through setContainer.
 */
package com.brabevik.uread.widget.brick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.brabevik.uread.R;
import com.brabevik.uread.brickfw.BrickActionListener;

public class ToolBrickView extends LinearLayout
{
    private BrickActionListener container;

    public ToolBrickView(ViewGroup parent)
    {
        this(parent.getContext());
    }

    public ToolBrickView(Context context)
    {
        super(context);
        initView(context);
    }

    public ToolBrickView(Context context, AttributeSet attrs)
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
        inflate(context, R.layout.item_tool, this);

        findViewById(R.id.ripple_view).setOnClickListener(new View.OnClickListener()
        {
            @Override
            @Instrumented
            public void onClick(View v)
            {
                VdsAgent.onClick(this, v);
                // container is read when the click happens, not at construction, so setContainer
                // may be called after the view is built but has to come before the first tap.
                container.onAction(BrickActionListener.BrickAction.TO_WEB_SHARE_GUIDE, null);
            }
        });
    }
}
