/*
 * Builds a shareable excerpt card by inflating the view_excerpt layout into this LinearLayout and
 * exposing setters that fill its name, description, origin and QR code views. Both constructors
 * run initViews, so the four view references are set before any setter can be called.
 */
package com.brabevik.uread.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabevik.uread.R;
import com.brabevik.uread.util.DisplayUtils;
import com.brabevik.uread.util.QrCodeUtils;

/**
 * 书摘分享布局
 */

public class ExcerptView extends LinearLayout {

    private TextView nameView, descriptionView, originView;
    private ImageView qrCodeView;

    public ExcerptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ExcerptView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_excerpt, this);

        nameView = (TextView) findViewById(R.id.tv_name);
        descriptionView = (TextView) findViewById(R.id.tv_description);
        originView = (TextView) findViewById(R.id.tv_origin);
        qrCodeView = (ImageView) findViewById(R.id.iv_code);

        // The description is sized to the screen width less 40dp, so its width follows the device
        // rather than the layout file.
        descriptionView.getLayoutParams().width =
                DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dpToPx(40);
    }

    public void setName(String name) {
        nameView.setText(getContext().getString(R.string.excerpt_name, name));
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
    }

    public void setOrigin(String origin) {
        originView.setText(getContext().getString(R.string.excerpt_origin, origin));
    }

    public void setQRCode(String code) {
        Bitmap bmp = QrCodeUtils.createQrCode(code, DisplayUtils.dpToPx(60), DisplayUtils.dpToPx(60));
        // A null bitmap from QrCodeUtils is skipped, leaving whatever image the view already
        // showed.
        if (bmp != null) {
            qrCodeView.setImageBitmap(bmp);
        }
    }

}
