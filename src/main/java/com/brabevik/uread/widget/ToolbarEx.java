/*
 * Builds a custom toolbar from an inflated layout with a left icon, centered title, two tab
 * labels, a right text button, a right icon and a search field, and exposes setters that fill in,
 * show or hide these parts. initViews binds the child views and wires the defaults: tab clicks
 * restyle the tabs and notify a TabSelectedListener, and the left icon finishes the host Activity.
 * Touches reaching onTouchEvent also feed a GestureDetector, whose double-tap callback forwards to
 * a DoubleClickListener.
 */
package com.brabevik.uread.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.brabevik.uread.R;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;

public class ToolbarEx extends Toolbar {

    public static final String TAG = ToolbarEx.class.getSimpleName();

    private Context context;
    /**
     * Holds the title after formatTitle, and getTitle returns this instead of the superclass
     * value.
     */
    private CharSequence title;

    private IconicsImageView leftIcon;
    private IconicsImageView rightIcon;
    private TextView rightTextView;
    private TextView titleView;
    private TextView tabTitle1;
    private TextView tabTitle2;
    private MaterialRippleLayout leftRipple;
    private MaterialRippleLayout rightTextRipple;
    private MaterialRippleLayout rightIconRipple;

    private SearchEditText searchView;

    /**
     * Both listeners are optional, and every call site checks them for null before use.
     */
    private TabSelectedListener tabSelectedListener;
    private DoubleClickListener doubleClickListener;

    public ToolbarEx(Context context) {
        super(context);
        initViews(context);
    }

    public ToolbarEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ToolbarEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Every constructor ends here, so the child-view fields are bound by the time construction
     * finishes. The setters that check for null views cover calls made before that point.
     */
    private void initViews(final Context context) {
        inflate(context, R.layout.view_toolbar_ex, this);

        this.context = context;

        // 消除系统默认padding
        setContentInsetsRelative(0, 0);

        leftIcon = (IconicsImageView) findViewById(R.id.iv_toolbar_left);
        leftRipple = (MaterialRippleLayout) findViewById(R.id.ripple_iv_toolbar_left);
        rightTextView = (TextView) findViewById(R.id.tv_toolbar_right);
        rightTextRipple = (MaterialRippleLayout) findViewById(R.id.ripple_tv_toolbar_right);
        rightIcon = (IconicsImageView) findViewById(R.id.iv_toolbar_right);
        rightIconRipple = (MaterialRippleLayout) findViewById(R.id.ripple_iv_toolbar_right);
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        searchView = (SearchEditText) findViewById(R.id.sv_toolbar_right);

        tabTitle1 = (TextView) findViewById(R.id.tab_title_1);
        tabTitle2 = (TextView) findViewById(R.id.tab_title_2);

        // A tab click restyles the tabs first and then notifies the listener with the tab index, 0
        // or 1. Calling selectTab directly only restyles and does not notify.
        tabTitle1.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                selectTab(0);

                if (null != tabSelectedListener) {
                    tabSelectedListener.onTabSelected(0);
                }
            }
        });

        tabTitle2.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                selectTab(1);

                if (null != tabSelectedListener) {
                    tabSelectedListener.onTabSelected(1);
                }
            }
        });

        // 默认左边是页面控制的finish
        if (context instanceof Activity) {
            // Uses the context the constructor received. When that context is not an Activity, the
            // left icon gets no default click action.
            leftRipple.setOnClickListener(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    ((Activity)context).finish();
                }
            });
        }

        // 添加双击事件
        gestureDetector = new GestureDetector(context, gestureListener);
        // doubleTapListener and gestureListener are field initializers, which run before any
        // constructor body, so both are already set when initViews builds the detector here.
        gestureDetector.setOnDoubleTapListener(doubleTapListener);
    }

    @Override
    public void setTitleTextColor(int color) {
        // Colors the inflated title view rather than passing the color to the superclass. The null
        // check covers calls made before initViews has bound the view.
        if (null != titleView) {
            titleView.setTextColor(color);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // The shortened title is both shown and stored, so getTitle returns what is displayed
        // rather than the argument.
        title = formatTitle(title);

        if (null != titleView) {
            titleView.setText(title);
        }

        this.title = title;
    }

    /**
     * 搜索时显示搜索输入框
     */
    public SearchEditText showSearch() {
        // Search replaces the centered title and both tabs. The returned field lets the caller
        // attach its own listeners.
        searchView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
        tabTitle1.setVisibility(View.GONE);
        tabTitle2.setVisibility(View.GONE);

        return searchView;
    }

    public void selectTab(int which) {
        // Colors and drawables are looked up on every call. Index 0 gives the first tab the solid
        // background with white text and the second the hollow one with green text; 1 does the
        // reverse; any other value leaves both tabs hollow.
        int white = getResources().getColor(R.color.white);
        int green = getResources().getColor(R.color.nor_green);
        Drawable solidBG = getResources().getDrawable(R.drawable.bg_green_solid_rectangle);
        Drawable hollowBG = getResources().getDrawable(R.drawable.bg_green_hollow_rectangle);

        tabTitle1.setTextColor(0 == which ? white : green);
        tabTitle1.setBackground(0 == which ? solidBG : hollowBG);
        tabTitle2.setTextColor(1 == which ? white : green);
        tabTitle2.setBackground(1 == which ? solidBG : hollowBG);
    }

    public void setTabSelectedListener(TabSelectedListener listener) {
        tabSelectedListener = listener;
    }

    public void showRightText() {
        if (null != rightTextRipple) {
            rightTextRipple.setVisibility(View.VISIBLE);
        }
    }

    public void setRightTextTitle(CharSequence title) {
        // A null or empty title hides the right text button; otherwise the button is shown with
        // the new text.
        if (TextUtils.isEmpty(title)) {
            rightTextRipple.setVisibility(View.GONE);
        } else if (null != rightTextRipple && null != rightTextView) {
            rightTextRipple.setVisibility(View.VISIBLE);
            rightTextView.setText(title);
        }
    }

    public void setRightTextTitleColor(int color) {
        if (null != rightTextRipple && null != rightTextView) {
            rightTextView.setTextColor(color);
        }
    }

    /**
     * Attaches the listener to the ripple wrapper rather than to the text view.
     */
    public void setRightTextOnClickListener(OnClickListener listener) {
        if (null != rightTextRipple) {
            rightTextRipple.setOnClickListener(listener);
        }
    }

    public void setRightIconOnClickListener(OnClickListener listener) {
        if (null != rightIconRipple) {
            rightIconRipple.setOnClickListener(listener);
        }
    }

    public void setOnDoubleClickListener(DoubleClickListener listener) {
        doubleClickListener = listener;
    }

    // 双击事件
    GestureDetector gestureDetector;
    /**
     * Only onDoubleTap acts. It returns false, like every callback here, and onTouchEvent ignores
     * the detector's return value anyway.
     */
    GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }
        public boolean onDoubleTap(MotionEvent e) {
            if (null != doubleClickListener) {
                doubleClickListener.onDoubleClick();
            }
            return false;
        }
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }
    };
    /**
     * Needed by the GestureDetector constructor; every callback here does nothing and returns
     * false.
     */
    GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }
        @Override
        public void onShowPress(MotionEvent motionEvent) {}
        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }
        @Override
        public void onLongPress(MotionEvent motionEvent) {}
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector only observes touches, while the superclass still handles the event and
        // supplies the return value. The null check covers events that arrive before initViews
        // creates the detector.
        if (null != gestureDetector) {
            gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    public interface DoubleClickListener {
        void onDoubleClick();
    }

    public interface TabSelectedListener {
        void onTabSelected(int which);
    }

    public void setLeftIconColor(int color) {
        // Setting the color also makes the left icon visible.
        if (null != leftRipple && null != leftIcon) {
            leftIcon.setColor(color);
            leftRipple.setVisibility(View.VISIBLE);
        }
    }

    public void showLeftIcon() {
        if (null != leftRipple) {
            leftRipple.setVisibility(View.VISIBLE);
        }
    }

    public void setRightIcon(GoogleMaterial.Icon icon) {
        if (null != rightIconRipple && null != rightIcon) {
            // The icon is always tinted with the white color resource, and the right icon is made
            // visible.
            rightIcon.setImageDrawable(new IconicsDrawable(context, icon).colorRes(R.color.white));
            rightIconRipple.setVisibility(View.VISIBLE);
        }
    }

    public void showRightIcon() {
        if (null != rightIconRipple) {
            rightIconRipple.setVisibility(View.VISIBLE);
        }
    }

    public void hideRightIcon() {
        if (null != rightIconRipple) {
            rightIconRipple.setVisibility(View.GONE);
        }
    }

    /**
     * 超过13字符的以...结尾
     * @param title 要显示的题目
     * @return 返回的题目
     */
    private CharSequence formatTitle(CharSequence title) {
        // A 20-character title becomes its first 13 characters plus "...", 16 characters in all,
        // while a 13-character or null title passes through unchanged. The concatenation turns the
        // result into a plain String, dropping any spans.
        if (null != title && title.length() > 13) {
            // 说明超过了比较合适的长度
            title = title.subSequence(0, 13) + "...";
        }

        return title;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    public void setTextColor(int color){
        // Unlike setTitleTextColor, this has no null check, so initViews must have run first.
        titleView.setTextColor(color);
    }

}
