/*
 * A saved entry pairing its source (read from the "source" key) with its favorite (read from the
 * "favorite" key), shown as brick type "collectionItem". Equality depends only on favorInfo, and
 * the tag list and create time play no part in it.
 */
package com.brabevik.uread.entity;

import com.google.gson.annotations.SerializedName;
import com.brabevik.uread.brickfw.BrickInfoProvider;
import com.brabevik.uread.brickfw.BrickInfo;

import java.util.List;

public class Collection implements BrickInfoProvider{

    public static final String TYPE = "collectionItem";
    /**
     * These defaults, 0 and 1, come from field initializers that run in the public no-arg
     * constructor. Gson reads them from keys named "tagType" and "collectionType" when those keys
     * are present.
     */
    public int tagType = 0;
    public int collectionType = 1;

    @SerializedName("createTime")
    public String createTime;

    @SerializedName("tagList")
    public List<String> tagList;

    @SerializedName("source")
    public CollectionOrigin collectionOrigin;

    @SerializedName("favorite")
    public FavorInfo favorInfo;

    public Collection(){

    }

    @Override
    public BrickInfo toBrickInfo() {
        BrickInfo brickInfo = new BrickInfo(TYPE);
        brickInfo.setData(this);
        return brickInfo;
    }

    /**
     * Compares favorInfo by FavorInfo.equals, so entries with the same queryId match; two null
     * favorInfo values also count as equal.
     */
    @Override
    public boolean equals(Object o) {
        return o!=null&&(o instanceof Collection)&&(favorInfo==((Collection) o).favorInfo
                || favorInfo!=null&&favorInfo.equals(((Collection) o).favorInfo));
    }
}
