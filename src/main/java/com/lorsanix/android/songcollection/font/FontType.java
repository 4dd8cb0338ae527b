/*
 * Lists the fonts that custom text views can use and maps a layout's index to one of them.
 */
package com.lorsanix.android.songcollection.font;

/**
 * The fonts that a CustomFontTextView can take. A layout names one by its index.
 */
public enum FontType {
    ROBOTO_LIGHT;

    /**
     * An index with no font, such as the default 10, gives ROBOTO_LIGHT.
     */
    public static FontType fromIndex(int index) {
        FontType[] types = values();
        // Index 0 gives ROBOTO_LIGHT directly, and -1 or 1 fall back to it.
        return index >= 0 && index < types.length ? types[index] : ROBOTO_LIGHT;
    }
}
