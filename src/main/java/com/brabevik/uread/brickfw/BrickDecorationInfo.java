package com.brabevik.uread.brickfw;

/**
 * The decoration values BrickDecoration hands to each holder's updateDecoration. top/bottom/left/
 * right bound the splitter under the child, baseBottom is the y the splitter starts at, and the
 * offsets and margins add up to the item offsets.
 */
public class BrickDecorationInfo {

    public BrickLayoutInfo layoutInfo;

    public int top;
    public int bottom;
    public int left;
    public int right;

    public int baseBottom;
    public int dividerHeight;

    public int offsetLeft;
    public int offsetTop;
    public int offsetRight;
    public int offsetBottom;

    public int marginLeft;
    public int marginTop;
    public int marginRight;
    public int marginBottom;

    /**
     * Clears every value, so nothing carries over from the previous child.
     */
    public void reset() {
        layoutInfo = null;
        top = 0;
        bottom = 0;
        left = 0;
        right = 0;
        baseBottom = 0;
        dividerHeight = 0;
        offsetLeft = 0;
        offsetTop = 0;
        offsetRight = 0;
        offsetBottom = 0;
        marginLeft = 0;
        marginTop = 0;
        marginRight = 0;
        marginBottom = 0;
    }
}
