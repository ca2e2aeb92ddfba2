/*
 * A search field that shows a magnifier icon on the left and a cancel icon on the right for
 * clearing, with icon and hint centred while unfocused. It registers itself as its own focus, key
 * and text listener: text changes add or drop the clear icon, a touch released on the icon's strip
 * empties the text, and Enter key-up hides the soft keyboard and calls the search listener. onDraw
 * reads the shared focused flag and clearIcon on each frame and installs them as compound
 * drawables.
 */
package com.brabevik.uread.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.brabevik.uread.R;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

public class SearchEditText extends AppCompatEditText implements
        TextWatcher, View.OnFocusChangeListener, View.OnKeyListener {

    private static final String TAG = SearchEditText.class.getSimpleName();

    private IconicsDrawable searchIcon;
    private IconicsDrawable clearIcon;
    private int iconColor;
    private int focusedIconColor;
    private int clearIconColor;

    /**
     * Drives the centred layout in onDraw; updated only while the field is empty and Enter was not
     * the last key.
     */
    private boolean focused = false;
    /**
     * True only after an Enter key-up; the next key event of any kind resets it.
     */
    private boolean enterPressed = false;
    private int eventX, eventY;
    private Rect clearIconBounds;

    private OnSearchClickListener searchListener;

    public SearchEditText(Context context) {
        this(context, null);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        initView(context, attrs);

    }

    private void initView(Context context, AttributeSet attrs) {

        setOnFocusChangeListener(this);
        setOnKeyListener(this);
        addTextChangedListener(this);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SearchEditText);
            iconColor = a.getColor(R.styleable.SearchEditText_iconColor,
                    getResources().getColor(R.color.text_gray));
            focusedIconColor = a.getColor(R.styleable.SearchEditText_focusedIconColor,
                    getResources().getColor(R.color.colorPrimary));
            clearIconColor = a.getColor(R.styleable.SearchEditText_clearIconColor,
                    getResources().getColor(R.color.image_gray));
            a.recycle();
        } else {
            iconColor = getResources().getColor(R.color.text_gray);
            focusedIconColor = getResources().getColor(R.color.colorPrimary);
            clearIconColor = getResources().getColor(R.color.image_gray);
        }
        searchIcon = new IconicsDrawable(getContext(), GoogleMaterial.Icon.gmd_search).sizeDp(14);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (focused) {
            if (length() < 1) {
                // 未输入内容时，隐藏删除按钮
                clearIcon = null;
            }
            searchIcon.color(focusedIconColor);
        } else {
            searchIcon.color(iconColor);
            // 未获取焦点时，使搜索框提示和图标整体居中
            float hintWidth = getPaint().measureText(getHint().toString());
            int paddingWidth = getCompoundDrawablePadding();
            float totalWidth = hintWidth + searchIcon.getIntrinsicWidth() + paddingWidth;
            // Shifts the canvas so hint, icon and padding sit in the middle of the padded width.
            // With width 300, paddings 20 and 20, hint 100, icon 40 and padding 10 this gives (300
            // - 150 - 40) / 2 = 55 pixels.
            canvas.translate((getWidth() - totalWidth - getPaddingLeft() - getPaddingRight()) / 2, 0);
        }
        // The drawables are set on every draw, so changes to the icon colour or to clearIcon
        // appear on the next frame.
        setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, clearIcon, null);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // 松开
        if (clearIcon != null && event.getAction() == MotionEvent.ACTION_UP) {

            // Raw touch coordinates are tested against the rightmost strip of the view's global
            // visible rect, as wide as the clear icon; a release inside it empties the text.
            eventX = (int) event.getRawX();
            eventY = (int) event.getRawY();
            Log.i(TAG, "eventX = " + eventX + "; eventY = " + eventY);
            if (clearIconBounds == null) {
                clearIconBounds = new Rect();
            }

            getGlobalVisibleRect(clearIconBounds);
            clearIconBounds.left = clearIconBounds.right - clearIcon.getIntrinsicWidth();

            if (clearIconBounds.contains(eventX, eventY)) {
                // 点击删除按钮时清空输入
                setText("");
            }

        }

        // 按下
        if (clearIcon != null && event.getAction() == MotionEvent.ACTION_DOWN) {

            eventX = (int) event.getRawX();
            eventY = (int) event.getRawY();

            Log.i(TAG, "eventX = " + eventX + "; eventY = " + eventY);
            if (clearIconBounds == null) {
                clearIconBounds = new Rect();
            }

            getGlobalVisibleRect(clearIconBounds);
            clearIconBounds.left = clearIconBounds.right - clearIcon.getIntrinsicWidth();

            if (clearIconBounds.contains(eventX, eventY)) {
                clearIcon = new IconicsDrawable(getContext(), GoogleMaterial.Icon.gmd_cancel)
                        .color(clearIconColor)
                        .sizeDp(15);
            }
        } else {
            // This branch runs whenever the down test above fails: for any non-down event, or a
            // down while no clear icon exists, the clear icon is rebuilt, and onDraw drops it
            // again while focused with empty text.
            clearIcon = new IconicsDrawable(getContext(), GoogleMaterial.Icon.gmd_cancel)
                    .color(clearIconColor)
                    .sizeDp(15);
        }

        // The event always continues to the default EditText handling as well.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // While text is present or Enter was just pressed, focus changes are ignored, so losing
        // focus does not re-centre the icon over existing text.
        if (enterPressed || !TextUtils.isEmpty(getText().toString())) {
            // Do nothing!
        } else {
            focused = hasFocus;
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

        enterPressed = keyCode == KeyEvent.KEYCODE_ENTER
                && keyEvent.getAction() == KeyEvent.ACTION_UP;

        // Without a listener Enter only sets the flag; with one, the soft keyboard is hidden first
        // if the input method is active, then the listener runs.
        if (enterPressed && searchListener != null) {

            InputMethodManager imm = (InputMethodManager)
                    view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
            searchListener.onSearchClick(view);

        }

        // Returning false lets the key reach the normal EditText handling too.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs after every edit, including setText("") from a clear tap, so the clear icon follows
     * whether any text remains.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (length() < 1) {
            // 未输入内容时，隐藏删除按钮
            clearIcon = null;
        } else {
            clearIcon = new IconicsDrawable(getContext(), GoogleMaterial.Icon.gmd_cancel)
                    .color(clearIconColor)
                    .sizeDp(15);
        }
    }

    public interface OnSearchClickListener {
        void onSearchClick(View view);
    }

    /**
     * Only one listener is kept; a new call replaces it, and null turns the Enter callback off.
     */
    public void setOnSearchClickListener(OnSearchClickListener li) {
        searchListener = li;
    }

}
