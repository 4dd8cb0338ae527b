/*
 * Exposes the generated R.styleable array for the custom font text view through a class that
 * cannot be instantiated, so that views read their attributes through one name.
 */
package com.lorsanix.android.songcollection;

/**
 * The attribute sets that the custom views read from their layouts.
 */
public final class AttributeIds {

    private AttributeIds() {
    }

    public static final class Styleable {

        private Styleable() {
        }

        /**
         * Index 0 is the font index that CustomFontTextView passes to FontType.fromIndex.
         */
        public static final int[] CustomFontTextView = R.styleable.CustomFontTextView;
    }
}
