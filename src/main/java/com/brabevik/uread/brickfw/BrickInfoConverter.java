/*
 * Maps each provider to its BrickInfo in order; when CollectionUtils.isEmpty reports the source
 * empty, a new empty list is returned instead.
 */
package com.brabevik.uread.brickfw;

import com.brabevik.uread.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * convert {@link BrickInfoProvider} to {@link BrickInfo}
 */

public class BrickInfoConverter {
    public static List<BrickInfo> toBrickInfos(List<? extends BrickInfoProvider> source) {
        List<BrickInfo> list = new ArrayList<>();
        if (!CollectionUtils.isEmpty(source)) {
            for (BrickInfoProvider provider : source) {
                list.add(provider.toBrickInfo());
            }
        }

        return list;
    }
}
