package com.brabevik.uread.util;

import android.app.Activity;

/**
 * Activity工具类
 */
public class ActivityUtils {

    /**
     * False for a null activity, or one that is finishing or already destroyed.
     */
    public static boolean isValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
