/*
 * Hashes a string with MD5 and writes the 16-byte digest as 32 lowercase hex characters, two per
 * byte, in bytesToHex.
 */
package com.brabevik.uread.util;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Utils {
    public static String md5(String str) {
        String strMD5 = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");

            // getBytes() uses the platform default charset, so the same text can hash differently
            // where that charset differs.
            byte[] byteArray = digest.digest(str.getBytes());
            strMD5 = bytesToHex(byteArray);
        } catch (NoSuchAlgorithmException e) {
            Log.e("MD5Util", "getMD5String failed!" + ",Exception=%s"
                    + e.toString());
        }
        return strMD5;
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder md5str = new StringBuilder();
        if (null != bytes) {
            // 把数组每一字节换成16进制连成md5字符串
            int digital;
            for (int i = 0; i < bytes.length; i++) {
                digital = bytes[i];
                // A byte of -1 becomes 255 and prints "ff"; a byte of 10 is below 16, gets a
                // leading "0" and prints "0a", so every byte takes two characters.
                if (digital < 0) {
                    digital += 256;
                }
                if (digital < 16) {
                    md5str.append("0");
                }
                md5str.append(Integer.toString(digital, 16));
            }
        }
        return md5str.toString();
    }

}
