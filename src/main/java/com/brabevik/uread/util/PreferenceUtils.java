/*
 * Stores the user info and the app configuration as JSON strings in one private SharedPreferences
 * file, converting through GsonHelper both ways. Each save writes one key with apply(), which
 * writes to disk in the background, and each get reads the same key back.
 */
package com.brabevik.uread.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brabevik.uread.entity.AppConfigure;
import com.brabevik.uread.entity.UserInfo;

public class PreferenceUtils {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("UReadSharePreference",
                Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    public static void saveUserInfo(Context context, UserInfo info) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString("userInfo", GsonHelper.toJson(info));
        editor.apply();
    }

    public static UserInfo getUserInfo(Context context) {
        // Before any save, the default "" reaches Gson, which reads an empty document as null, so
        // callers get null; a corrupt string also yields null through GsonHelper's fallback.
        return GsonHelper.fromJson(
                getPreferences(context).getString("userInfo", ""),
                UserInfo.class);
    }

    public static void saveAppConfigure(Context context, AppConfigure appConfigure) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString("AppConfigure", GsonHelper.toJson(appConfigure));
        editor.apply();
    }

    public static AppConfigure getAppConfigure(Context context) {
        return GsonHelper.fromJson(
                getPreferences(context).getString("AppConfigure", ""),
                AppConfigure.class);
    }

}
