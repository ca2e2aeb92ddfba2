/*
 * Shows one CollectionOrigin as a row with a rounded portrait, its title and a count. Tapping the
 * row's ripple view sends TO_COLLECTION_ORIGIN_PAGE with the origin to the container. initViews
 * binds the children once, and setData refills them and rebinds the tap for each origin.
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
import com.brabevik.uread.brickfw.BrickActionListener;
import com.brabevik.uread.entity.CollectionOrigin;
import com.brabevik.uread.image.ImageLoadUtils;

public class CollectionOriginBrickView extends LinearLayout {

    public static final String TAG = CollectionOriginBrickView.class.getSimpleName();

    private BrickActionListener container;
    private Context context;
    private ImageView portraitView;
    private TextView titleView;
    private TextView countView;

    public CollectionOriginBrickView(ViewGroup parent) {
        this(parent.getContext());
    }

    public CollectionOriginBrickView(Context context) {
        super(context);
        initViews(context);
    }

    public CollectionOriginBrickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void setContainer(BrickActionListener container) {
        this.container = container;
    }

    private void initViews(Context context) {
        inflate(context, R.layout.item_collection_origin, this);

        this.context = context;

        portraitView = (ImageView) findViewById(R.id.iv_portrait);
        titleView = (TextView) findViewById(R.id.tv_collection_origin_title);
        countView = (TextView) findViewById(R.id.tv_collection_origin_count);
    }

    public void setData(final CollectionOrigin collectionOrigin) {
        ImageLoadUtils.loadRoundedImage(context, collectionOrigin.portraitUrl, portraitView);
        titleView.setText(collectionOrigin.title);
        // The count is converted to text first, because TextView.setText with an int would treat
        // it as a string resource id; a count of 42 shows as "42".
        countView.setText(String.valueOf(collectionOrigin.count));

        // Rebinding on each setData keeps the tap tied to the current origin. container is read
        // only at tap time, so setContainer must come before the first tap.
        findViewById(R.id.ripple_view).setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                container.onAction(BrickActionListener.BrickAction.TO_COLLECTION_ORIGIN_PAGE, collectionOrigin);
            }
        });
    }

}
