package com.brabevik.uread.brickfw;

import com.google.gson.annotations.SerializedName;

public class BrickInfo {

    @SerializedName("type")
    private String type;
    private BrickInfoProvider brickInfo;

    public BrickInfo(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public BrickInfoProvider getData() {
        return brickInfo;
    }

    public void setBrickInfo(BrickInfoProvider info) {
        this.brickInfo = info;
    }
}
