/*
 * One banner entry with an index, image URL, description and action string, as Gson reads them.
 * BannerItem takes imageUrl and action from these entries, and toBrickInfo wraps one as
 * "explorerItem".
 */
package com.brabevik.uread.entity;

import com.google.gson.annotations.SerializedName;
import com.brabevik.uread.brickfw.BrickInfoProvider;
import com.brabevik.uread.brickfw.BrickInfo;

public class Explorer implements BrickInfoProvider{

    public final static String BRICK_TYPE = "explorerItem";

    @SerializedName("index")
    public int index;

    @SerializedName("imageUrl")
    public String imageUrl;

    @SerializedName("description")
    public String description;

    @SerializedName("action")
    public String action;

    public Explorer() {

    }

    @Override
    public BrickInfo toBrickInfo() {
        BrickInfo brickInfo = new BrickInfo(BRICK_TYPE);
        brickInfo.setData(this);
        return brickInfo;
    }
}
