/*
 * Wraps an auto-playing image banner for one BannerItem. initViews sets a 2000 ms slide interval
 * and a Glide-based image loader once. setData supplies the images, routes taps to the
 * BrickActionListener and starts playback.
 */
package com.brabevik.uread.widget.brick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brabevik.uread.R;
import com.brabevik.uread.brickfw.BrickActionListener;
import com.brabevik.uread.entity.BannerItem;
import com.brabevik.uread.image.GlideImageLoader;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

public class BannerBrickView extends LinearLayout {

    private BrickActionListener container;
    private Banner banner;

    public BannerBrickView(ViewGroup parent) {
        this(parent.getContext());
    }

    public BannerBrickView(Context context) {
        super(context);
        initViews(context);
    }

    public BannerBrickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void setContainer(BrickActionListener container) {
        this.container = container;
    }

    private void initViews(Context context) {
        inflate(context, R.layout.item_banner, this);

        banner = (Banner) findViewById(R.id.banner_discover);

        // 时间间隔
        banner.setDelayTime(2000);
        // 加载图片
        banner.setImageLoader(new GlideImageLoader());
    }

    public void setData(final BannerItem bannerItem) {
        // When explorers is null, nothing changes and the banner keeps whatever it showed before.
        if (null == bannerItem.explorers) {
            return;
        }

        banner.setImages(bannerItem.getBannerImages());

        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int which) {
                // The tapped position indexes explorers directly, and the matching explorer is
                // sent with DO_BANNER_ACTION. container is read at tap time, so it must be set
                // before the first tap.
                container.onAction(BrickActionListener.BrickAction.DO_BANNER_ACTION, bannerItem.explorers.get(which));
            }
        });

        // 自动轮播
        banner.isAutoPlay(true);

        // Called last, after the images, listener and autoplay are configured.
        banner.start();
    }

}
