/*
 * Stand-in for the guide library's page (com.chechezhi.ui.guide.SinglePage): one page of a guide,
 * either an image shown full screen (mBackground) or a fragment of its own (mCustomFragment).
 */
package com.chechezhi.ui.guide;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

public class SinglePage {

    public Drawable mBackground;

    public Fragment mCustomFragment;
}
