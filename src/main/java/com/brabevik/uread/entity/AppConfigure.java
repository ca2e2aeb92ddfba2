/*
 * Holds a version name that Gson writes under "versionName"; getInstance builds one through the
 * setter, which returns the same object so calls can be chained.
 */
package com.brabevik.uread.entity;

import com.google.gson.annotations.SerializedName;

public class AppConfigure{

    @SerializedName("versionName")
    public String versionName;

    public AppConfigure setVersionName(String versionName){
        this.versionName = versionName;
        return this;
    }

    public static AppConfigure getInstance(String versionName){
        AppConfigure appConfigure = new AppConfigure();
        appConfigure.setVersionName(versionName);
        return appConfigure;
    }

}
