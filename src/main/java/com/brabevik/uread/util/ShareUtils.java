/*
 * Wraps ShareSDK to share a web page to a named platform, to send a WeChat bind link, and to read
 * the profile ShareSDK stores for a platform. The share methods fill a ShareParams with text,
 * link, title and the logo path from StorageUtils, attach the caller's listener and call share(),
 * so the outcome reaches the listener, not a return value. Each call looks the platform up again
 * by its ShareSDK name.
 */
package com.brabevik.uread.util;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.brabevik.uread.R;

public class ShareUtils {

    public static void bindWechat(Context context, String url, String userName, PlatformActionListener listener){
        Platform.ShareParams sp = new Platform.ShareParams();
        // The text is the bind_wechat string followed directly by userName, with no separator.
        sp.setText(context.getString(R.string.bind_wechat) + userName);
        sp.setUrl(url);
        sp.setTitleUrl(url);
        sp.setTitle(context.getString(R.string.bind_wechat_account));
        sp.setShareType(Platform.SHARE_WEBPAGE);
        // getLogoPath may first write the bundled logo to storage, and returns null if that logo
        // cannot be decoded.
        sp.setImagePath(StorageUtils.getLogoPath(context));

        Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
        weixin.setPlatformActionListener(listener); // 设置分享事件回调
        // 执行图文分享
        weixin.share(sp);
    }

    /**
     * platformName goes straight to ShareSDK.getPlatform. title must not be null, because
     * formatShareTitle calls replaceAll on it.
     */
    public static void shareToPlatform(Context context,String platformName, String title, String url, PlatformActionListener listener) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(context.getString(R.string.share_text));
        sp.setUrl(url);
        sp.setTitleUrl(url);
        sp.setTitle(formatShareTitle(title));
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setImagePath(StorageUtils.getLogoPath(context));

        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(listener); // 设置分享事件回调
        // 执行图文分享
        platform.share(sp);
    }

    public static void showUserProfile(String platformName, PlatformActionListener listener){
        Platform plat = ShareSDK.getPlatform(platformName);
        plat.setPlatformActionListener(listener);
        // null asks for the signed-in user's own profile, which arrives through the listener.
        plat.showUser(null);
    }

    public static String getUserId(String platformName){
        Platform plat = ShareSDK.getPlatform(platformName);
        // Reads the platform's locally stored record, not the network; the getters below do the
        // same.
        return plat.getDb().getUserId();
    }

    public static String getUserName(String platformName){
        Platform plat = ShareSDK.getPlatform(platformName);
        return plat.getDb().getUserName();
    }

    public static String getUserGender(String platformName){
        Platform plat = ShareSDK.getPlatform(platformName);
        return plat.getDb().getUserGender();
    }

    public static String getUserIcon(String platformName){
        Platform plat = ShareSDK.getPlatform(platformName);
        return plat.getDb().getUserIcon();
    }

    public static String toPlatformDisplayName(String platformName){
        // Only Sina Weibo gets a different label; any other name, null included, is returned as
        // given.
        if(TextUtils.equals(platformName, SinaWeibo.NAME)){
            return "WeiBo";
        }else{
            return platformName;
        }
    }

    private static String formatShareTitle(String title) {
        String formattedTitle = title;
        // replaceAll takes these as regexes, but they hold no special characters and match
        // literally; "  Title - 简书" becomes "  Title", then "Title-优读".
        formattedTitle = formattedTitle.replaceAll(" - 简书", "");
        formattedTitle = formattedTitle.replaceAll("- 掘金", "");
        formattedTitle = formattedTitle.replaceAll("-今日头条", "");
        formattedTitle = formattedTitle.trim() + "-优读";
        return formattedTitle;
    }
}
