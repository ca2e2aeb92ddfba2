/*
 * Stand-in for iconics-views' IconicsImageView (com.mikepenz.iconics.view.IconicsImageView), whose
 * 2.9.x release is not served: an ImageView that shows an IconicsDrawable. From XML it takes the
 * icon, colour, size and padding through iconics-core's own attributes (app:ico_icon, app:ico_color,
 * app:ico_size, app:ico_padding, ...); setColor tints the icon it shows.
 */
package com.mikepenz.iconics.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.context.IconicsAttrsApplier;

public class IconicsImageView extends AppCompatImageView {

    public IconicsImageView(Context context) {
        this(context, null);
    }

    public IconicsImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconicsImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            IconicsDrawable icon = IconicsAttrsApplier.getIconicsDrawable(context, attrs);
            if (icon != null) {
                setImageDrawable(icon);
            }
        }
    }

    public void setColor(int color) {
        Drawable drawable = getDrawable();
        if (drawable instanceof IconicsDrawable) {
            ((IconicsDrawable) drawable).color(color);
            invalidate();
        } else {
            setColorFilter(color);
        }
    }
}
