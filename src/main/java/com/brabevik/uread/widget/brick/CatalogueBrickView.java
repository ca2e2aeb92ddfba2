/*
 * Shows one Catalogue as a tappable tile with its name and a rounded cover image; a tap anywhere
 * on it reports TO_ORIGIN_LIST and the catalogue to the container. Views are bound once in
 * initViews and refilled by each setData call.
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
import com.brabevik.uread.entity.Catalogue;
import com.brabevik.uread.image.ImageLoadUtils;

public class CatalogueBrickView extends LinearLayout {

    public static final String TAG = CatalogueBrickView.class.getSimpleName();

    /**
     * Saved in initViews so setData can pass it to the image loader.
     */
    private Context context;

    private BrickActionListener container;
    private TextView nameView;
    private ImageView logoView;

    public CatalogueBrickView(ViewGroup parent) {
        this(parent.getContext());
    }

    public CatalogueBrickView(Context context) {
        super(context);
        initViews(context);
    }

    public CatalogueBrickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void setContainer(BrickActionListener container) {
        this.container = container;
    }

    private void initViews(Context context) {
        inflate(context, R.layout.item_catalogue, this);

        this.context = context;

        nameView = (TextView) findViewById(R.id.tv_catalogue_name);
        logoView = (ImageView) findViewById(R.id.iv_catalogue_logo);
    }

    public void setData(final Catalogue catalogue) {

        nameView.setText(catalogue.catalogue);
        ImageLoadUtils.loadRoundedImage(context, catalogue.coverImage, logoView);

        // The listener sits on this view itself, so the whole tile is the tap target. Each setData
        // replaces it so taps report the latest catalogue, and setContainer must come before the
        // first tap.
        setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                container.onAction(BrickActionListener.BrickAction.TO_ORIGIN_LIST, catalogue);
            }
        });
    }
}
