/*
 * Draws a vertical column of letters, each centred in an equal-height cell, and reports the letter
 * under the finger as a touch goes down and moves. onDraw and onTouchEvent both divide the view's
 * height by the list size, so a touch inside a drawn cell maps to that cell's letter. currentIndex
 * suppresses repeat callbacks while the finger stays in one cell; it is reset when the touch ends
 * or a new list is set.
 */
package com.brabevik.uread.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.brabevik.uread.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 字母索引条：字母自上而下等高排列，按下或滑动到某个字母时回调
 */
public class IndexBar extends View {

    public interface OnLetterChangeListener {
        void onLetterChanged(int index, String letter);
    }

    private List<String> letters = new ArrayList<>();
    private OnLetterChangeListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The index last reported during the current touch, -1 when none.
     */
    private int currentIndex = -1;

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.text_gray));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setLetters(List<String> letters) {
        // A null list becomes an empty one, so onDraw and onTouchEvent can call isEmpty without a
        // null check.
        this.letters = letters != null ? letters : new ArrayList<String>();
        // Clears the last index so the first touch on the new list always reports, even at a
        // position that matched before.
        currentIndex = -1;
        invalidate();
    }

    public void setOnLetterChangeListener(OnLetterChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.isEmpty()) {
            return;
        }
        float cellHeight = (float) getHeight() / letters.size();
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centres each letter vertically in its cell.
        float baselineOffset = cellHeight / 2 - (fm.ascent + fm.descent) / 2;
        for (int i = 0; i < letters.size(); i++) {
            canvas.drawText(letters.get(i), getWidth() / 2f, cellHeight * i + baselineOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (!letters.isEmpty() && getHeight() > 0) {
                    // Maps y to a cell: with 20 letters and height 400, y = 130 gives 130 / 400 *
                    // 20 = 6.5, truncated to 6.
                    int index = (int) (event.getY() / getHeight() * letters.size());
                    // A move above the top or below the bottom gives a negative or too-large
                    // index, clamped here to the first or last letter.
                    index = Math.max(0, Math.min(letters.size() - 1, index));
                    if (index != currentIndex) {
                        currentIndex = index;
                        if (listener != null) {
                            listener.onLetterChanged(index, letters.get(index));
                        }
                    }
                }
                // Down and move are consumed even when there are no letters, so the view keeps
                // receiving the rest of the gesture.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                currentIndex = -1;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
