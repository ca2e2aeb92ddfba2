/*
 * Gathers stateless helpers the app calls directly: opening links and a Baidu search through
 * ACTION_VIEW intents, reading the app's version name, comparing dotted version strings, using the
 * plain-text clipboard, a byte-wise XOR transform and simple string tests. compareVersion hands
 * each dot-separated piece to parseVersionPart, which returns the piece's value and the index
 * where it stopped, so the loop can resume one past the dot.
 */
package com.brabevik.uread.util;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.regex.Pattern;

public class CommonUtils {

    /**
     * Case-sensitive prefix test: any string beginning with "http" passes, even "httpfoo", and a
     * null url throws NullPointerException.
     */
    public static boolean isHttpUrl(String url){
        return url.startsWith("https") || url.startsWith("http");
    }

    public static  void openUrl(Context context, String url){
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    public static  void searchBaidu(Context context, String keyword){
        // The keyword is encoded as a query value, so characters like # and & stay in it.
        Uri uri = Uri.parse("http://www.baidu.com/s?wd=" + Uri.encode(keyword));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    public static String getVersionName(Context context){
        // Stays null when the package lookup throws, so callers get null rather than an exception.
        String versionName = null;
        try{
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        }catch (Exception e){
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 版本号比较
     *
     * @exception 参数错误时抛出该异常
     * 0代表相等，1代表version1大于version2，-1代表version1小于version2
     */
    public static int compareVersion(String version1, String version2) {
        if (version1 == null || version1.length() == 0 || version2 == null
                || version2.length() == 0) {
            throw new IllegalArgumentException("Invalid parameter!");
        }

        // Pieces are compared as numbers from left to right and the first unequal pair decides;
        // for "1.2.10" against "1.2.9", 10 > 9 gives 1, where comparing the text would give the
        // opposite.
        int res = 0;
        int index1 = 0;
        int index2 = 0;
        while (index1 < version1.length() && index2 < version2.length()) {
            int[] number1 = parseVersionPart(version1, index1);
            int[] number2 = parseVersionPart(version2, index2);
            if (number1[0] < number2[0]) {
                res = -1;
                break;
            } else if (number1[0] > number2[0]) {
                res = 1;
                break;
            } else {
                // Adding 1 skips the dot; a piece that ran to the end leaves the index one past
                // the length, which also ends the loop.
                index1 = number1[1] + 1;
                index2 = number2[1] + 1;
            }
        }
        // When every shared piece matched, the string with text left over is larger: for "1.2"
        // against "1.2.0", index1 reaches 4, past length 3, while index2 stops at 4 of 5, so the
        // result is -1.
        if (res == 0) {
            if (index1 < version1.length() || index2 < version2.length()) {
                res = index1 < version1.length() ? 1 : -1;
            }
        }
        return res;
    }

    /**
     * 获得一个子版本号
     *
     * @param version
     *            版本号
     * @param index
     *            版本信息的开始index
     * @return 第一个元素是版本号中的一部分，第二个元素是点的位置
     */
    private static int[] parseVersionPart(String version, int index) {
        int[] number = new int[2];
        StringBuilder sb = new StringBuilder();
        int i = index;
        // Collects characters up to the next dot or the end; an empty piece as in "1..2", or a
        // non-digit as in "1.2b", makes parseInt throw NumberFormatException, which compareVersion
        // does not catch.
        while (i < version.length() && version.charAt(i) != '.') {
            sb.append(version.charAt(i));
            i++;
        }
        number[0] = Integer.parseInt(sb.toString());
        number[1] = i;
        return number;
    }

    public static void copyToClipboard(Context context, String text){
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
    }

    public static String getClipboardText(Context context){
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns an empty string rather than null when there is no clipboard service or no text
        // on it.
        if(null != clipboardManager && null != clipboardManager.getText()){
            return clipboardManager.getText().toString();
        }else{
            return  "";
        }

    }

    public static void clearClipboard(Context context) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if(null != clipboardManager){
            clipboardManager.setText("");
        }
    }

    public static int getCurrentYear(){
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.YEAR);
    }

    // 弱加密：按字节与密钥循环异或
    public static String xorEncrypt(String str, String key)
            throws UnsupportedEncodingException {
        byte[] using = str.getBytes("UTF-8");
        byte[] keybs = key.getBytes("UTF-8");
        int keybsLen = keybs.length;
        int i = 0;
        // Byte i is XORed with key byte i mod key length, so a 3-byte key repeats every 3 bytes; a
        // non-empty str needs a key of at least one byte or the modulo throws ArithmeticException,
        // and the result is decoded with the platform default charset, not UTF-8.
        while (i < using.length) {
            using[i] ^= keybs[i % keybsLen];
            i++;
        }
        return new String(using);
    }

    public static boolean startsWithDigit(String str){
        // The pattern is matched against the first character alone, so the result is true only
        // when that character is an ASCII digit; an empty str throws
        // StringIndexOutOfBoundsException.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str.charAt(0) + "").matches();
    }

    public static boolean isAlphanumeric(String str){
        // Accepts one or more ASCII letters, ASCII digits or CJK ideographs from U+4E00 to U+9FA5;
        // spaces, punctuation and the empty string fail.
        String regex="^[a-zA-Z0-9\u4E00-\u9FA5]+$";
        return str.matches(regex);
    }

    public static boolean isHttpLink(String str){
        return str.toLowerCase().startsWith("http://") || str.toLowerCase().startsWith("https://");
    }
}
