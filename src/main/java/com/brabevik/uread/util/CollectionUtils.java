/*
 * Treats a null collection and one with no elements alike, answering true for both.
 */
package com.brabevik.uread.util;

import java.util.Collection;

/**
 * Collection工具类
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection collection)
    {
        return (null == collection || 0 == collection.size());
    }
}
