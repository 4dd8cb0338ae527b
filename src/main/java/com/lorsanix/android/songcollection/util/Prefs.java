/*
 * Wraps reads and writes of single string values in the default shared preferences.
 */
package com.lorsanix.android.songcollection.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * String settings in the default shared preferences, the store that also keeps "k3".
 */
public final class Prefs {

    private Prefs() {
    }

    public static String getString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    /**
     * A null value removes the key, so that its default comes back.
     */
    public static void putString(Context context, String key, String value) {
        // commit writes synchronously before it returns, so a read right after sees the value; its
        // success flag is ignored.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }
}
