/*
 * Registers a bundled icon font with Iconics: the enum maps each icon name to its character. The
 * provider exposes the name prefix, looks icons up by enum name, builds the name-to-character map
 * and loads the font file from assets once per process. Each icon hands back a lazily created
 * provider of its own, which shares the same static cached typeface.
 */
package com.brabevik.uread.iconfont;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.Collection;
import java.util.HashMap;

public class FontelloIconProvider implements ITypeface {

    @Override
    public String getMappingPrefix() {
        // Icon keys for this font start with this prefix, as every FontelloIcon name does.
        return "met";
    }

    @Override
    public IIcon getIcon(String key) {
        // Uses enum valueOf, so a key that is not an exact constant name throws
        // IllegalArgumentException.
        return FontelloIcon.valueOf(key);
    }

    @Override
    public Typeface getTypeface(Context context) {
        // A failed load returns null and leaves the cache empty, so the next call tries again.
        try {
            if (cachedTypeface == null)
                cachedTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/fontello.ttf");
        } catch (Exception e) {
            return null;
        }
        return cachedTypeface;
    }

    private static Typeface cachedTypeface = null;

    @Override
    public HashMap<String, Character> getCharacters() {
        HashMap<String, Character> characters = new HashMap<>();
        // Builds a new map on each call, and getIcons goes through here too.
        for (FontelloIcon icon : FontelloIcon.values()) characters.put(icon.name(), icon.codePoint);
        return characters;
    }

    @Override
    public String getFontName() { return "Fontello"; }

    @Override
    public String getVersion() { return "1.0"; }

    /**
     * Counts the enum constants, 11 here, matching the size of getCharacters.
     */
    @Override
    public int getIconCount() { return FontelloIcon.values().length; }

    @Override
    public Collection<String> getIcons() { return getCharacters().keySet(); }

    @Override
    public String getAuthor() { return ""; }

    @Override
    public String getUrl() { return ""; }

    @Override
    public String getDescription() { return ""; }

    @Override
    public String getLicense() { return ""; }

    @Override
    public String getLicenseUrl() { return ""; }

    // An enum for all icons
    public enum FontelloIcon implements IIcon {
        met_windy_rain_inv('\ue800'), met_snow_inv('\ue801'), met_snow_heavy_inv('\ue802'), met_hail_inv('\ue803'), met_clouds_inv('\ue804'), met_clouds_flash_inv('\ue805'), met_temperature('\ue806'), met_compass('\ue807'), met_na('\ue808'), met_celcius('\ue809'), met_fahrenheit('\ue80a');

        private static ITypeface iconProvider;
        char codePoint;

        FontelloIcon(char codePoint) {
            this.codePoint = codePoint;
        }

        /**
         * Wraps the name in braces, e.g. met_compass becomes {met_compass}.
         */
        @Override
        public String getFormattedName() { return "{" + name() + "}"; }

        @Override
        public String getName() { return name(); }

        @Override
        public char getCharacter() {
            return codePoint;
        }

        @Override
        public ITypeface getTypeface() {
            if (iconProvider == null) {
                iconProvider = new FontelloIconProvider();
            }
            return iconProvider;
        }
    }
}
