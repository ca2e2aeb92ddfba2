/*
 * One list item: a type string, read by Gson from "type", that picks the brick, plus an optional
 * BrickInfoProvider as its payload.
 */
package com.brabevik.uread.brickfw;

import com.google.gson.annotations.SerializedName;

public class BrickInfo {

    @SerializedName("type")
    private String type;
    private BrickInfoProvider data;

    public BrickInfo(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public BrickInfoProvider getData() {
        return data;
    }

    public void setData(BrickInfoProvider data) {
        this.data = data;
    }
}
