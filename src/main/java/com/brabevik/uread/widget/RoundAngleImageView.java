/*
 * Rounds each of the four corners of an image view with its own radius. draw renders the normal
 * image into an offscreen ARGB bitmap, erases the area outside each corner arc with a DST_OUT
 * paint, and copies the bitmap onto the real canvas with a plain paint. Radii come from XML
 * attributes in pixels and default to 0, which leaves that corner square.
 */
package com.brabevik.uread.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.brabevik.uread.R;

/*
 * Description: 圆角图片
 */
public class RoundAngleImageView extends AppCompatImageView {

    private Paint paint;

    private int topLeftRadius = 0;
    private int topRightRadius = 0;
    private int bottomLeftRadius = 0;
    private int bottomRightRadius = 0;

    //绘制图层用的画笔
    private Paint layerPaint;

    public RoundAngleImageView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * 初始化参数信息
     * @param context Context
     * @param attrs AttributeSet
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
            // The current radius is the fallback when an attribute is absent.
            topLeftRadius = typedArray.getDimensionPixelSize(R.styleable.RoundAngleImageView_topLeftRadius, topLeftRadius);
            topRightRadius = typedArray.getDimensionPixelSize(R.styleable.RoundAngleImageView_topRightRadius, topRightRadius);
            bottomLeftRadius = typedArray.getDimensionPixelSize(R.styleable.RoundAngleImageView_bottomLeftRadius, bottomLeftRadius);
            bottomRightRadius = typedArray.getDimensionPixelSize(R.styleable.RoundAngleImageView_bottomRightRadius, bottomRightRadius);
        } else {
            final float scale = context.getResources().getDisplayMetrics().density;
            topLeftRadius = (int) (topLeftRadius * scale);
            topRightRadius = (int) (topRightRadius * scale);
            bottomLeftRadius = (int) (bottomLeftRadius * scale);
            bottomRightRadius = (int) (bottomRightRadius * scale);
        }
        //初始化画笔
        paint = new Paint();
        // With DST_OUT only the source alpha matters: every pixel the opaque paint covers becomes
        // transparent in the layer, whatever its colour.
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        //做相交取非运算
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        //初始化图层画笔
        layerPaint = new Paint();
        //不使用图形混合模式
        layerPaint.setXfermode(null);
    }

    @Override
    public void draw(Canvas canvas) {
        //创建layer
        Bitmap layerBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing into a separate bitmap is what lets DST_OUT cut real transparent holes; the
        // bitmap is sized to the current view and recycled once copied.
        Canvas layerCanvas = new Canvas(layerBitmap);
        //将图像画到layerCanvas中，裁掉四角后再画到canvas中
        super.draw(layerCanvas);

        drawTopLeftCorner(layerCanvas);
        drawBottomLeftCorner(layerCanvas);
        drawTopRightCorner(layerCanvas);
        drawBottomRightCorner(layerCanvas);

        // layerPaint has no xfermode, so the layer is composited normally and the cut corners show
        // whatever lies beneath the view.
        canvas.drawBitmap(layerBitmap, 0, 0, layerPaint);
        layerBitmap.recycle();
    }

    /**
     * 画左上角
     * @param layerCanvas Canvas
     */
    private void drawTopLeftCorner(Canvas layerCanvas) {
        // The path runs from (0, r) up to the corner, across to (r, 0), then along the quarter arc
        // of the 2r oval back to (0, r); closed, it is the sliver between the square corner and
        // the arc. With r = 10 the oval spans 0 to 20 and the arc goes from (10, 0) to (0, 10).
        Path path = new Path();
        path.moveTo(0, topLeftRadius);
        path.lineTo(0, 0);
        path.lineTo(topLeftRadius, 0);
        path.arcTo(new RectF(0, 0, topLeftRadius * 2, topLeftRadius * 2), -90, -90);
        path.close();
        layerCanvas.drawPath(path, paint);
    }

    /**
     * 画右上角
     * @param layerCanvas Canvas
     */
    private void drawTopRightCorner(Canvas layerCanvas) {
        // Mirror of the top-left corner: the arc starts at the top of the oval (-90 degrees) and
        // sweeps 90 degrees clockwise to its right side at (width, r).
        Path path = new Path();
        path.moveTo(getWidth(), topRightRadius);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - topRightRadius, 0);
        path.arcTo(new RectF(getWidth() - topRightRadius * 2, 0, getWidth(), topRightRadius * 2), -90, 90);
        path.close();
        layerCanvas.drawPath(path, paint);
    }

    /**
     * 画右下角
     * @param layerCanvas Canvas
     */
    private void drawBottomRightCorner(Canvas layerCanvas) {
        // Starts at (width - r, height), goes to the corner and up to (width, height - r), then
        // the arc from 0 to 90 degrees curves back to the start point.
        Path path = new Path();
        path.moveTo(getWidth() - bottomRightRadius, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight() - bottomRightRadius);
        path.arcTo(new RectF(
                        getWidth() - bottomRightRadius * 2,
                        getHeight() - bottomRightRadius * 2,
                        getWidth(),
                        getHeight()
                ),
                0, 90);
        path.close();
        layerCanvas.drawPath(path, paint);
    }

    /**
     * 画左下角
     * @param layerCanvas Canvas
     */
    private void drawBottomLeftCorner(Canvas layerCanvas) {
        // The arc from 90 to 180 degrees runs from the oval's bottom at (r, height) to its left
        // side at (0, height - r), closing the bottom-left sliver.
        Path path = new Path();
        path.moveTo(0, getHeight() - bottomLeftRadius);
        path.lineTo(0, getHeight());
        path.lineTo(bottomLeftRadius, getHeight());
        path.arcTo(new RectF(
                        0, getHeight() - bottomLeftRadius * 2,
                        bottomLeftRadius * 2,
                        getHeight()),
                90, 90);
        path.close();
        layerCanvas.drawPath(path, paint);
    }

}
