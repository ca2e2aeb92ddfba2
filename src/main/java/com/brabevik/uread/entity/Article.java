/*
 * Article is both a Gson model and an ORMLite row whose primary key is articleId. Fields without
 * DatabaseField, such as saveId, publishTime, type and originInfo, travel only through JSON and
 * are not stored in the table. toBrickInfo wraps the article as brick type "articleItem" with
 * itself as data. Equality and hash both depend only on id, so duplicates can be removed by id in
 * sets and lists. Both Article and its nested OriginInfo are Serializable, so the whole object can
 * be serialized.
 */
package com.brabevik.uread.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.brabevik.uread.brickfw.BrickInfoProvider;
import com.brabevik.uread.brickfw.BrickInfo;

import java.io.Serializable;

public class Article implements BrickInfoProvider, Serializable {

    public static final String BRICK_TYPE = "articleItem";

    /**
     * Has no DatabaseField, so it is never stored; it starts at 0 unless a caller or matching JSON
     * sets it.
     */
    public int type = 0;

    @SerializedName("saveId")
    public long saveId;

    @SerializedName("articleId")
    @DatabaseField(columnName = "articleId", id = true)
    public String id;

    @SerializedName("publishTime")
    public String publishTime;

    @SerializedName("articleTitle")
    @DatabaseField(columnName = "articleTitle")
    public String title;

    @SerializedName("articleDescription")
    @DatabaseField(columnName = "articleDescription")
    public String description;

    @SerializedName("articleUrl")
    @DatabaseField(columnName = "articleUrl")
    public String url;

    @SerializedName("articleCoverImg")
    @DatabaseField(columnName = "articleCoverImg")
    public String cover;

    @SerializedName("interesting")
    @DatabaseField(columnName = "interesting")
    public int interesting;

    @SerializedName("articleAuthor")
    @DatabaseField(columnName = "articleAuthor")
    public String author;

    @SerializedName("articleTag")
    @DatabaseField(columnName = "articleTag")
    public String tag;

    @SerializedName("articleTime")
    @DatabaseField(columnName = "articleTime")
    public String time;

    @SerializedName("originInfo")
    public OriginInfo originInfo;

    public Article() {

    }

    /**
     * Builds a partial article from a favorite by copying only sourceUrl into url, and title. id
     * stays null, so by equals it matches any other article whose id is null.
     */
    public Article(FavorInfo favorInfo) {
        this.url = favorInfo.sourceUrl;
        this.title = favorInfo.title;
    }

    /**
     * This is an inner, non-static class, so serializing an OriginInfo also serializes the Article
     * that encloses it.
     */
    public class OriginInfo implements Serializable {
        @SerializedName("openId")
        @DatabaseField(columnName = "openId")
        public String openId;

        @SerializedName("originId")
        @DatabaseField(columnName = "originId")
        public String originId;

        @SerializedName("nickName")
        @DatabaseField(columnName = "nickName")
        public String nickName;

        @SerializedName("originPortrait")
        @DatabaseField(columnName = "portraitUrl")
        public String originPortrait;

        @SerializedName("portraitUrl")
        @DatabaseField(columnName = "portraitUrl")
        public String portraitUrl;

        @SerializedName("originName")
        @DatabaseField(columnName = "originName")
        public String originName;

        @SerializedName("originType")
        @DatabaseField(columnName = "originType")
        public String originType;

        @SerializedName("originIdentification")
        @DatabaseField(columnName = "originIdentification")
        public String originIdentification;

        @SerializedName("originDescription")
        @DatabaseField(columnName = "originDescription")
        public String originDescription;

        @SerializedName("occupation")
        @DatabaseField(columnName = "occupation")
        public String occupation;

        @SerializedName("company")
        @DatabaseField(columnName = "company")
        public String company;

        @SerializedName("graduationYear")
        @DatabaseField(columnName = "graduationYear")
        public String graduationYear;
    }

    @Override
    public BrickInfo toBrickInfo() {
        BrickInfo brickInfo = new BrickInfo(BRICK_TYPE);
        brickInfo.setData(this);
        return brickInfo;
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null ids as equal. Because the check uses instanceof, a
        // RecommendArticle with id "7" equals a plain Article with id "7".
        return o instanceof Article && TextUtils.equals(((Article) o).id, this.id);
    }

    /**
     * By id, as equals is, so equal articles share a hash.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
