/*
 * Holds the data for one pop-up entry; its fields are package-private, so QuickAction reads them
 * directly.
 */
package com.lorsanix.android.widget.quickaction;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction: the id that its listener is given, a title and an icon.
 */
public class ActionItem {

    final int id;
    final String title;
    final Drawable icon;

    public ActionItem(int id, String title, Drawable icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }
}
