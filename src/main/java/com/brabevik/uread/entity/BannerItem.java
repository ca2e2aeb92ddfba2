/*
 * Banner data wrapped as brick type "bannerItem". It turns a list of Explorer entries into image
 * URLs for display and looks up an action string by position.
 */
package com.brabevik.uread.entity;

import com.brabevik.uread.brickfw.BrickInfoProvider;
import com.brabevik.uread.brickfw.BrickInfo;

import java.util.ArrayList;
import java.util.List;

public class BannerItem implements BrickInfoProvider {

    public final static String BRICK_TYPE = "bannerItem";

    public List<Explorer> explorers;

    /**
     * Builds a fresh list holding one imageUrl per explorer, in list order, with null URLs kept.
     * When explorers is null the list is empty.
     */
    public List<String> getBannerImages(){
        List<String> bannerImages = new ArrayList<>();
        if (explorers!=null) {
            for (Explorer explorer : explorers) {
                bannerImages.add(explorer.imageUrl);
            }
        }
        return bannerImages;
    }

    public String getAction(int position){
        String action = "";
        // Out-of-range positions keep "". For example, with 3 explorers, position 3 or -1 returns
        // "".
        if (position>=0&&position<explorers.size()) {
            Explorer explorer = explorers.get(position);
            if (explorer!=null) {
                action = explorer.action;
            }
        }
        return action;
    }

    @Override
    public BrickInfo toBrickInfo() {
        BrickInfo brickInfo = new BrickInfo(BRICK_TYPE);
        brickInfo.setData(this);
        return brickInfo;
    }
}
