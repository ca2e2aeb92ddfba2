/*
 * A favorite record identified by queryId. Equality and hash both depend on queryId alone,
 * Collection.equals relies on this, and toBrickInfo wraps the record as "favorItem". The
 * Article(FavorInfo) constructor copies its title and sourceUrl.
 */
package com.brabevik.uread.entity;

import com.google.gson.annotations.SerializedName;
import com.brabevik.uread.brickfw.BrickInfoProvider;
import com.brabevik.uread.brickfw.BrickInfo;

public class FavorInfo implements BrickInfoProvider{

    public static final String TYPE = "favorItem";

    @SerializedName("queryId")
    public String queryId;

    @SerializedName("title")
    public String title;

    @SerializedName("sourceUrl")
    public String sourceUrl;

    @SerializedName("createTime")
    public String createTime;

    public FavorInfo(){

    }

    @Override
    public BrickInfo toBrickInfo() {
        BrickInfo brickInfo = new BrickInfo(TYPE);
        brickInfo.setData(this);
        return brickInfo;
    }

    @Override
    public int hashCode() {
        // The hash uses queryId alone, matching equals, so two favorites with the same queryId but
        // different titles fall into the same bucket and count as one.
        return queryId.hashCode();
    }

    /**
     * Equal whenever the queryIds are equal; title, sourceUrl and createTime are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        return obj!=null&&(obj instanceof FavorInfo)&&this.queryId.equals(((FavorInfo) obj).queryId);
    }
}
