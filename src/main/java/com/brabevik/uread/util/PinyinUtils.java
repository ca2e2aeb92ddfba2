/*
 * Returns the first letter of the first pinyin reading of a string's first character, or that
 * character unchanged when pinyin4j has no reading for it, building the result in a static buffer
 * cleared on each call.
 */
package com.brabevik.uread.util;

public class PinyinUtils {
    public static StringBuffer buffer = new StringBuffer();

    public static String getPinyinInitial(String text){
        buffer.setLength(0);

        // An empty text throws StringIndexOutOfBoundsException.
        char ch = text.charAt(0);
        String[] charSet = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(ch);
        if(null != charSet){
            buffer.append(charSet[0].charAt(0));
        }else{
            buffer.append(ch);
        }

        return buffer.toString();
    }
}
