/*
 * Stand-in for androidtagview's tag (co.lujun.androidtagview.TagView): one tag shown as its text
 * followed by a cross. A tap on the tag reports onTagClick, a long tap onTagLongClick, and a tap on
 * the cross onTagCrossClick, each with the tag's position in its container.
 */
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TagView extends LinearLayout {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }

    private final String text;
    private OnTagClickListener listener;

    TagView(Context context, String text) {
        super(context);
        this.text = text;
        float density = context.getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padH = (int) (10 * density);
        int padV = (int) (5 * density);
        setPadding(padH, padV, padH / 2, padV);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(15 * density);
        // The tag's colours, corner radius and text sizes are fixed here, whereas in
        // androidtagview they follow the container's settings.
        background.setColor(0x33DDDDDD);
        background.setStroke((int) Math.max(1, density / 2), 0xFFBBBBBB);
        setBackground(background);

        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(0xFF666666);
        label.setTextSize(14);
        label.setSingleLine(true);
        addView(label, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cross = new TextView(context);
        cross.setText("\u00D7");
        cross.setTextColor(0xFF666666);
        cross.setTextSize(16);
        cross.setPadding(padH / 2, 0, padH / 2, 0);
        cross.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTagCrossClick(getPosition());
                }
            }
        });
        addView(cross, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTagClick(getPosition(), TagView.this.text);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onTagLongClick(getPosition(), TagView.this.text);
                }
                return true;
            }
        });
    }

    String getText() {
        return text;
    }

    void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    private int getPosition() {
        ViewGroup parent = (ViewGroup) getParent();
        return parent == null ? -1 : parent.indexOfChild(this);
    }
}
