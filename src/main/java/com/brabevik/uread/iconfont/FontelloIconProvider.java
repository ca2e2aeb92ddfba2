package com.brabevik.uread.iconfont;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.a.a_2;
import com.mikepenz.iconics.a.b_2;

public class FontelloIconProvider implements b_2 {

    @Override
    public String getMappingPrefix() {
        // Icon keys for this font start with this prefix.
        return "fon";
    }

    @Override
    public a_2 getIcon(String key) {
        // Enum.valueOf throws IllegalArgumentException for an unknown key and NullPointerException
        // for a null key.
        return FontelloIcon.valueOf(key);
    }

    @Override
    public Typeface getTypeface(Context context) {
        // The typeface is cached in a static field and loaded once per process. If loading fails,
        // this returns null and the cache stays empty, so the next call tries again.
        try {
            if (cachedTypeface == null)
                cachedTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/fontello.ttf");
        } catch (Exception e) {
            return null;
        }
        return cachedTypeface;
    }

    private static Typeface cachedTypeface = null;

    // An enum for all icons
    public enum FontelloIcon implements a_2 {
        met_windy_rain_inv('\ue800'), met_snow_inv('\ue801'), met_snow_heavy_inv('\ue802'), met_hail_inv('\ue803'), met_clouds_inv('\ue804'), met_clouds_flash_inv('\ue805'), met_temperature('\ue806'), met_compass('\ue807'), met_na('\ue808'), met_celcius('\ue809'), met_fahrenheit('\ue80a');

        private static b_2 iconProvider;
        char codePoint;

        FontelloIcon(char codePoint) {
            this.codePoint = codePoint;
        }

        @Override
        public char a() {
            return codePoint;
        }

        @Override
        public b_2 b() {
            // Created lazily and shared by all constants.
            if (iconProvider == null) {
                iconProvider = new FontelloIconProvider();
            }
            return iconProvider;
        }
    }
}
