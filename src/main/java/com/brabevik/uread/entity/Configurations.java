/*
 * Server configuration read by Gson. SocialStatus holds one int each for the JSON keys "QQ",
 * "WeiBo" and "Phone", and each stays 0 when its key is absent.
 */
package com.brabevik.uread.entity;

import com.google.gson.annotations.SerializedName;

public class Configurations {

    public static class SocialStatus{
        @SerializedName("QQ")
        public int qqStatus = 0;

        @SerializedName("WeiBo")
        public int weiboStatus = 0;

        @SerializedName("Phone")
        public int mobileStatus = 0;
    }

    @SerializedName("socialStatus")
    public SocialStatus socialStatus;
}
