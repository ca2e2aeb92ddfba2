package com.brabevik.uread.widget.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.brabevik.uread.util.DisplayUtils;
import com.brabevik.uread.widget.ExcerptView;

/**
 * 阅读页WebView，可把选中的文字生成书摘图片
 */
public class UReadWebView extends WebView {

    public UReadWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Renders an ExcerptView of the text, signed with name, naming this page (its title, or its
     * url when there is none) and carrying a QR code of the url, and returns it as a Bitmap as wide
     * as the screen.
     */
    public Bitmap createExcerpt(String name, String text) {
        ExcerptView excerptView = new ExcerptView(getContext());
        excerptView.setName(name);
        excerptView.setDescription(text);
        excerptView.setOrigin(TextUtils.isEmpty(getTitle()) ? getUrl() : getTitle());
        excerptView.setQRCode(getUrl());

        int width = DisplayUtils.getScreenWidth(getContext());
        excerptView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        excerptView.layout(0, 0, excerptView.getMeasuredWidth(), excerptView.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(excerptView.getMeasuredWidth(),
                excerptView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        excerptView.draw(new Canvas(bitmap));
        return bitmap;
    }
}
