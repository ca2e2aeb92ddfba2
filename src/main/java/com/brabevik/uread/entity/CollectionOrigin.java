/*
 * Summary of a collection source: an md5Id, title, color, portrait URL and item count, read by
 * Gson and shown as brick type "collectionOriginItem". It overrides neither equals nor hashCode,
 * so two instances are equal only if they are the same object.
 */
package com.brabevik.uread.entity;

import com.google.gson.annotations.SerializedName;
import com.brabevik.uread.brickfw.BrickInfoProvider;
import com.brabevik.uread.brickfw.BrickInfo;

public class CollectionOrigin implements BrickInfoProvider {

    public static final String TYPE = "collectionOriginItem";

    @SerializedName("md5Id")
    public String md5Id;

    @SerializedName("title")
    public String title;

    @SerializedName("color")
    public String color;

    @SerializedName("portraitUrl")
    public String portraitUrl;

    @SerializedName("count")
    public int count;

    public CollectionOrigin(){

    }

    @Override
    public BrickInfo toBrickInfo() {
        BrickInfo brickInfo = new BrickInfo(TYPE);
        brickInfo.setData(this);
        return brickInfo;
    }
}
