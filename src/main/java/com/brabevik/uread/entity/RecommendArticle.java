/*
 * An Article shown under brick type "recommendItem" instead of "articleItem". It inherits every
 * field, along with equality and hash by id, so it equals an Article that has the same id.
 */
package com.brabevik.uread.entity;

import com.brabevik.uread.brickfw.BrickInfo;

public class RecommendArticle extends Article {

    public static final String BRICK_TYPE = "recommendItem";

    @Override
    public BrickInfo toBrickInfo() {
        BrickInfo brickInfo = new BrickInfo(BRICK_TYPE);
        brickInfo.setData(this);
        return brickInfo;
    }
}
