/*
 * Static helpers that load a URL into an ImageView with Glide and do nothing when the URL is empty
 * or the view is null. Every public method ends in loadWithGlideOptions with cross-fade on. The
 * circle and rounded variants add the matching transformation. The Activity overload first checks
 * the activity with ActivityUtils.isValid and ties the request to it.
 */
package com.brabevik.uread.image;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brabevik.uread.R;
import com.brabevik.uread.util.ActivityUtils;

/**
 * 图片loader封装
 */

public class ImageLoadUtils {


    private static boolean isActivityValid(Activity activity) {
        return ActivityUtils.isValid(activity);
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        if (!TextUtils.isEmpty(url) && imageView != null) {
            loadWithGlide(context, Glide.with(context), url, imageView);
        }
    }

    public static void loadImage(Activity activity, String url, ImageView imageView) {
        if (isActivityValid(activity) && !TextUtils.isEmpty(url) && imageView != null) {
            // The transformations get the activity's base context, while the request itself is
            // bound to the activity through Glide.with.
            loadWithGlide(activity.getBaseContext(), Glide.with(activity), url, imageView);
        }
    }

    public static void loadCircleImage(Context context, String url, ImageView imageView) {
        if (!TextUtils.isEmpty(url) && imageView != null) {
            loadWithGlideOptions(context, Glide.with(context), url, imageView, true, true, false);
        }
    }

    public static void loadRoundedImage(Context context, String url, ImageView imageView) {
        if (!TextUtils.isEmpty(url) && imageView != null) {
            loadWithGlideOptions(context, Glide.with(context), url, imageView, true, false, true);
        }
    }

    private static void loadWithGlide(Context context, RequestManager glide, String url, ImageView imageView) {
        loadWithGlideOptions(context, glide, url, imageView, true, false, false);
    }

    private static void loadWithGlideOptions(Context context, RequestManager glide, String url, ImageView imageView,
                                              boolean crossFade, final boolean circle, final boolean rounded) {
        if (glide != null && !TextUtils.isEmpty(url) && imageView != null) {
            // Cross-fade is set first and is turned off with dontAnimate only when crossFade is
            // false; the launcher icon shows while loading and on error.
            DrawableRequestBuilder<String> glideOption = glide.load(url)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT) //设置缓存方案
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .crossFade();
            if (!crossFade) {
                glideOption.dontAnimate();
            }
            // Each flag adds its own transformation; the public callers set at most one of them.
            if (circle) {
                glideOption.transform(new CircleCropTransformation(context));
            }
            if (rounded) {
                glideOption.transform(new RoundedCornersTransformation(context));
            }
            glideOption.into(imageView);
        }
    }
}
