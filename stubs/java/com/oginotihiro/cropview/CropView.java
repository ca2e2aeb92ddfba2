/*
 * Stand-in for cropview's CropView (com.oginotihiro.cropview.CropView): shows an image with a crop
 * frame of a fixed aspect, centred and as large as the image allows; the frame can be dragged over
 * the image. of(uri).withAspect(x, y).withOutputSize(w, h).initialize(context) loads the image;
 * getOutput() gives the framed part, scaled down to fit the output size, and touches no view, so
 * it may run on a worker thread.
 */
package com.oginotihiro.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the chosen image at about 2048 pixels a side at most, by doubling the sample size, and
 * keeps the crop frame in bitmap pixels. Each draw and each touch maps the frame to the view
 * again, so layoutShown must run before shown is used. A drag moves the frame by the finger's
 * travel divided by the fit scale, clamped so the frame stays inside the bitmap. The frame's size
 * changes only in initialize. Each method reads the volatile bitmap once into a local, so a worker
 * thread calling getOutput works on a single image throughout.
 */
public class CropView extends View {

    private static final int MAX_DECODE_SIZE = 2048;

    private Uri source;
    private int aspectX;
    private int aspectY;
    private int outputWidth;
    private int outputHeight;

    private volatile Bitmap bitmap;
    /** The crop frame, in bitmap pixels. */
    private final RectF crop = new RectF();

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF shown = new RectF();
    private float lastX;
    private float lastY;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public Extensions of(Uri source) {
        this.source = source;
        return new Extensions();
    }

    public class Extensions {

        public Extensions withAspect(int x, int y) {
            aspectX = x;
            aspectY = y;
            return this;
        }

        public Extensions withOutputSize(int width, int height) {
            outputWidth = width;
            outputHeight = height;
            return this;
        }

        public void initialize(Context context) {
            bitmap = decode(context, source);
            resetCrop();
            invalidate();
        }
    }

    private static Bitmap decode(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                in.close();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (bounds.outWidth / options.inSampleSize > MAX_DECODE_SIZE
                    || bounds.outHeight / options.inSampleSize > MAX_DECODE_SIZE) {
                options.inSampleSize *= 2;
            }
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private void resetCrop() {
        Bitmap b = bitmap;
        if (b == null) {
            crop.setEmpty();
            return;
        }
        float w = b.getWidth();
        float h = b.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            float ratio = (float) aspectX / aspectY;
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        float left = (b.getWidth() - w) / 2f;
        float top = (b.getHeight() - h) / 2f;
        crop.set(left, top, left + w, top + h);
    }

    /**
     * The framed part of the image, scaled down to fit the output size; null before an image loaded.
     */
    public Bitmap getOutput() {
        Bitmap b = bitmap;
        if (b == null || crop.isEmpty()) {
            return null;
        }
        Rect r = new Rect();
        crop.round(r);
        r.intersect(0, 0, b.getWidth(), b.getHeight());
        if (r.width() <= 0 || r.height() <= 0) {
            return null;
        }
        Bitmap cropped = Bitmap.createBitmap(b, r.left, r.top, r.width(), r.height());
        float scale = 1f;
        if (outputWidth > 0 && outputHeight > 0) {
            scale = Math.min(1f, Math.min((float) outputWidth / r.width(), (float) outputHeight / r.height()));
        }
        if (scale < 1f) {
            int w = Math.max(1, Math.round(r.width() * scale));
            int h = Math.max(1, Math.round(r.height() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(cropped, w, h, true);
            if (scaled != cropped) {
                cropped.recycle();
            }
            return scaled;
        }
        return cropped;
    }

    /** Where the bitmap is drawn: fitted to the view and centred. Returns the scale, or 0 if none. */
    private float layoutShown() {
        Bitmap b = bitmap;
        if (b == null || getWidth() == 0 || getHeight() == 0) {
            return 0f;
        }
        float scale = Math.min((float) getWidth() / b.getWidth(), (float) getHeight() / b.getHeight());
        float w = b.getWidth() * scale;
        float h = b.getHeight() * scale;
        float left = (getWidth() - w) / 2f;
        float top = (getHeight() - h) / 2f;
        shown.set(left, top, left + w, top + h);
        return scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float scale = layoutShown();
        Bitmap b = bitmap;
        if (scale == 0f || b == null) {
            return;
        }
        canvas.drawBitmap(b, null, shown, bitmapPaint);
        RectF frame = new RectF(shown.left + crop.left * scale, shown.top + crop.top * scale,
                shown.left + crop.right * scale, shown.top + crop.bottom * scale);
        canvas.drawRect(0, 0, getWidth(), frame.top, dimPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, dimPaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float scale = layoutShown();
        Bitmap b = bitmap;
        if (scale == 0f || b == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = (event.getX() - lastX) / scale;
                float dy = (event.getY() - lastY) / scale;
                dx = Math.max(-crop.left, Math.min(dx, b.getWidth() - crop.right));
                dy = Math.max(-crop.top, Math.min(dy, b.getHeight() - crop.bottom));
                crop.offset(dx, dy);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
