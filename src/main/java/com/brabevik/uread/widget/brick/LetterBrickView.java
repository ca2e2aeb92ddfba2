/*
 * Displays one Letter as a row: each constructor inflates item_letter into this LinearLayout and
 * caches its text view, and setData then writes the letter's text into that view.
 */
package com.brabevik.uread.widget.brick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabevik.uread.R;
import com.brabevik.uread.brickfw.BrickActionListener;
import com.brabevik.uread.entity.Letter;

public class LetterBrickView extends LinearLayout
{
    public final static String TAG = LetterBrickView.class.getSimpleName();

    private TextView tvLetter;
    private BrickActionListener container;

    /**
     * Takes only the parent's Context, so the new view is not attached to the parent and its
     * layout params are left to whoever adds it.
     */
    public LetterBrickView(ViewGroup parent)
    {
        this(parent.getContext());
    }

    public LetterBrickView(Context context)
    {
        super(context);
        initView(context);
    }

    public LetterBrickView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public void setContainer(BrickActionListener listener)
    {
        this.container = listener;
    }

    private void initView(Context context)
    {
        // Inflating with this as root makes the layout's views children of this view, so the
        // findViewById below can find them; setData relies on tvLetter being set here.
        inflate(context, R.layout.item_letter, this);

        tvLetter = (TextView)findViewById(R.id.tv_letter);
    }

    public void setData(Letter letter)
    {
        tvLetter.setText(letter.letter);
    }
}
