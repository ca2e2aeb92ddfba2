/*
 * Stand-in for banner 1.x's image loader (com.youth.banner.loader.ImageLoader): the app's subclass
 * puts one image (path as given to Banner.setImages) into the view the banner made for it, which
 * is always an ImageView.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, View imageView);
}
