/*
 * Stand-in for banner 1.x's click listener (com.youth.banner.listener.OnBannerListener): told the
 * position, in the image list, of the image tapped.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
