/*
 * Gson target for app update data. The field names differ from the JSON keys: minVersion is read
 * from "android_forced", maxVersion from "android_shop", and url from "android_link".
 */
package com.brabevik.uread.entity;

import com.google.gson.annotations.SerializedName;

public class AppUpdateInfo{

    @SerializedName("android_forced_update_description")
    public String forcedDescription;//强制更新描述

    @SerializedName("android_suggest_update_description")
    public String suggestDescription;//建议更新描述

    @SerializedName("android_forced")
    public String minVersion;

    @SerializedName("android_shop")
    public String maxVersion;

    @SerializedName("android_link")
    public String url;//app更新地址

}
