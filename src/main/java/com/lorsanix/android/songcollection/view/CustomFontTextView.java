/*
 * A TextView that sets its typeface at construction from TypefaceCache. The font is read from an
 * integer XML attribute mapped through FontType.fromIndex. When there are no attributes at all,
 * ROBOTO_LIGHT is used, and in the layout editor the default typeface is kept.
 */
package com.lorsanix.android.songcollection.view;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorsanix.android.songcollection.AttributeIds;
import com.lorsanix.android.songcollection.font.FontType;
import com.lorsanix.android.songcollection.util.TypefaceCache;

public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(attrs);
    }

    private void applyCustomFont(AttributeSet attrs) {

        // The layout preview skips font loading and keeps the default typeface.
        if (isInEditMode()) {
            return;
        }

        if (attrs != null) {
            Theme theme = getContext().getTheme();
            TypedArray array = theme.obtainStyledAttributes(attrs, AttributeIds.Styleable.CustomFontTextView, 0, 0);
            try {
                // Reads the first attribute of the CustomFontTextView styleable; when it is not
                // set in XML, index 10 is used.
                int fontIndex = array.getInteger(0, 10);
                setTypeface(TypefaceCache.getTypeface(FontType.fromIndex(fontIndex)));
            } finally {
                // Recycling in finally releases the TypedArray even when the font lookup throws.
                array.recycle();
            }
        } else {
            setTypeface(TypefaceCache.getTypeface(FontType.ROBOTO_LIGHT));
        }
    }

}
