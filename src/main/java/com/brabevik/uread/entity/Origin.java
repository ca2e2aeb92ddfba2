/*
 * A content source that is both a Gson model and an ORMLite row keyed by originId. flag and
 * articleList have no DatabaseField, so they are not stored with the row. Equality depends on id
 * alone, and toBrickInfo wraps the source as "originItem". Catalogue holds lists of these.
 */
package com.brabevik.uread.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.brabevik.uread.brickfw.BrickInfoProvider;
import com.brabevik.uread.brickfw.BrickInfo;

import java.util.List;

public class Origin implements BrickInfoProvider {

    public final static String TYPE = "originItem";

    /**
     * Starts at 0; it is neither persisted nor given a SerializedName, so Gson reads it only from
     * a key literally named "flag".
     */
    public int flag = 0;

    @SerializedName("originId")
    @DatabaseField(columnName = "originId",id = true)
    public String id;

    @SerializedName("originName")
    @DatabaseField(columnName = "originName")
    public String name;

    @SerializedName("originUrl")
    @DatabaseField(columnName = "originUrl")
    public String url;

    @SerializedName("originPortrait")
    @DatabaseField(columnName = "originPortrait")
    public String portrait;

    @SerializedName("originType")
    @DatabaseField(columnName = "originType")
    public String type;

    @SerializedName("originDescription")
    @DatabaseField(columnName = "originDescription")
    public String description;

    @SerializedName("originIdentification")
    @DatabaseField(columnName = "originIdentification")
    public String identification;

    @SerializedName("articleList")
    public List<Article> articleList;

    /**
     * A no-arg constructor that lets Gson and ORMLite create instances before they fill in the
     * fields.
     */
    public Origin() {

    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null ids as equal, so two origins that have no id compare
        // equal. The instanceof check also lets subclass instances match.
        return o instanceof Origin && TextUtils.equals(((Origin) o).id, this.id);
    }

    @Override
    public BrickInfo toBrickInfo() {
        BrickInfo brickInfo = new BrickInfo(TYPE);
        brickInfo.setData(this);
        return brickInfo;
    }

}
