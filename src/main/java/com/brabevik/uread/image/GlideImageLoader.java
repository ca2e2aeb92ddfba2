/*
 * Image loader for the banner library that loads any path Glide accepts into the given view, which
 * must be an ImageView because displayImage casts it. It shows img_default while loading and on
 * error, caches the transformed result on disk and fades the image in.
 */
package com.brabevik.uread.image;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brabevik.uread.R;
import com.youth.banner.loader.ImageLoader;

/**
 * 自定义图片加载类
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, View imageView) {
        loadImage(context, path, (ImageView) imageView);
    }

    /**
     * 使用Glide加载图片
     */
    public void loadImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).placeholder(R.drawable.img_default) //设置占位符
                .error(R.drawable.img_default)//设置错误占位符
                .diskCacheStrategy(DiskCacheStrategy.RESULT) //设置缓存方案
                .crossFade() //设置渐入动画效果
                .into(imageView);
    }

}
