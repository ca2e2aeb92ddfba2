/*
 * A category as Gson reads it: its index, name, cover image and its Origin list from "oList". It
 * is wrapped as brick type "catalogueItem", and Discover.getCatalogue finds it by index.
 */
package com.brabevik.uread.entity;

import com.google.gson.annotations.SerializedName;
import com.brabevik.uread.brickfw.BrickInfoProvider;
import com.brabevik.uread.brickfw.BrickInfo;

import java.util.List;

public class Catalogue implements BrickInfoProvider{

    public static final String BRICK_TYPE = "catalogueItem";

    @SerializedName("index")
    public int index;

    @SerializedName("catalogue")
    public String catalogue;

    @SerializedName("coverImage")
    public String coverImage;

    /**
     * Gson leaves this null when "oList" is absent.
     */
    @SerializedName("oList")
    public List<Origin> origins;

    @Override
    public BrickInfo toBrickInfo() {
        BrickInfo brickInfo = new BrickInfo(BRICK_TYPE);
        brickInfo.setData(this);
        return brickInfo;
    }

}
