/*
 * The user's profile, read by Gson and stored by ORMLite with userId as primary key. password and
 * phone carry no SerializedName, so Gson maps them by their field names. Equality and hash depend
 * on id, and copy gives a shallow clone.
 */
package com.brabevik.uread.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

public class UserInfo implements Cloneable {

    @SerializedName("userId")
    @DatabaseField(columnName = "userId", id = true)
    public String id;

    @SerializedName("nickName")
    @DatabaseField(columnName = "name")
    public String name;

    @DatabaseField(columnName = "password")
    public String password;

    @SerializedName("portraitUrl")
    @DatabaseField(columnName = "portraitUrl")
    public String portrait;

    @SerializedName("openId")
    @DatabaseField(columnName = "openId")
    public String openId;

    @SerializedName("gender")
    @DatabaseField(columnName = "gender")
    public int gender;

    @DatabaseField(columnName = "phone")
    public String phone;

    @SerializedName("company")
    @DatabaseField(columnName = "company")
    public String company;

    @SerializedName("occupation")
    @DatabaseField(columnName = "occupation")
    public String occupation;

    @SerializedName("graduationYear")
    @DatabaseField(columnName = "graduationYear")
    public int graduationYear;

    @SerializedName("token")
    @DatabaseField(columnName = "token")
    public String token;

    public UserInfo() {

    }

    /**
     * super.clone succeeds because the class implements Cloneable. The copy is shallow, but every
     * field is a String or an int, so the copy shares no mutable state with the original. If clone
     * threw, the stack trace would be printed and null returned.
     */
    public UserInfo copy() {
        Object object = null;
        try {
            object = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return (UserInfo) object;
    }

    /**
     * Code 0 maps to "女" and any other code maps to "男". getGenderCode is the inverse: it returns
     * 0 only for exactly "女" and 1 for anything else, null included, so a code of 2 round-trips to
     * 1.
     */
    public String getGenderStr() {
        return gender==0 ? "女" : "男";
    }

    public static int getGenderCode(String gender) {
        return TextUtils.equals(gender, "女")?0:1;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UserInfo && TextUtils.equals(((UserInfo) o).id, this.id);
    }

    /**
     * By userId, as equals is, so equal users share a hash.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
