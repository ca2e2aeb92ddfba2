/*
 * Glide transformation that repaints the whole source into a bitmap of the same size with rounded
 * corners, converting the radius from dp with the system display density. getId appends the
 * rounded pixel radius, so different radii get separate cache entries.
 */
package com.brabevik.uread.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 圆角Transformation
 */

public class RoundedCornersTransformation extends BitmapTransformation {

    private float radius = 0f;

    public RoundedCornersTransformation(Context context) {
        this(context, 4);
    }

    /**
     * @param dp 单位是dp，会按屏幕密度换算成像素
     */
    public RoundedCornersTransformation(Context context, int dp) {
        super(context);
        // E.g. 4dp at density 3.0 gives a 12px radius and an id ending in "12".
        this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundedCorners(pool, toTransform);
    }

    private Bitmap roundedCorners(BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        // The pool is asked for a bitmap of the source size first; a new ARGB_8888 bitmap is made
        // only when the pool has none.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // The rect covers the full source, so only the four corners are cut.
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        return getClass().getName() + Math.round(radius);
    }
}
