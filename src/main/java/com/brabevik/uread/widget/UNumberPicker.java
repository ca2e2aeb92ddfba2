package com.brabevik.uread.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.brabevik.uread.R;

import java.lang.reflect.Field;

/**
 * NumberPicker whose selection divider takes the app's primary colour
 */
public class UNumberPicker extends NumberPicker {

    public UNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The divider drawable has no public setter, so it is replaced through its private field. Where
     * that field can't be reached, the picker keeps its default divider.
     */
    public void setNumberPickerDividerColor(NumberPicker picker) {
        try {
            Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
            field.setAccessible(true);
            field.set(picker, new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
            picker.invalidate();
        } catch (Exception e) {
            // Keeps the default divider.
        }
    }
}
