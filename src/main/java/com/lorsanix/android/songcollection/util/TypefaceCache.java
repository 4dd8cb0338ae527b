/*
 * Caches one Typeface per FontType in an EnumMap, so every view with the same font gets the very
 * same instance.
 */
package com.lorsanix.android.songcollection.util;

import android.graphics.Typeface;

import com.lorsanix.android.songcollection.font.FontType;

import java.util.EnumMap;
import java.util.Map;

/**
 * Creates each font's Typeface once, from the system's fonts, and hands out the same one after.
 */
public final class TypefaceCache {

    private static final Map<FontType, Typeface> CACHE = new EnumMap<>(FontType.class);

    private TypefaceCache() {
    }

    /**
     * Synchronized so that two threads asking at once still create only one instance; the tests
     * compare typefaces by identity.
     */
    public static synchronized Typeface getTypeface(FontType type) {
        Typeface typeface = CACHE.get(type);
        if (typeface == null) {
            // ROBOTO_LIGHT, the only type, is the system's light sans-serif.
            typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
            CACHE.put(type, typeface);
        }
        return typeface;
    }
}
