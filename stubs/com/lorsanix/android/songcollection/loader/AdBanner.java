package com.lorsanix.android.songcollection.loader;

import android.app.Activity;

/**
 * Stand-in for the ad banner, an ad service that is not rebuilt here: it shows no ad.
 */
public class AdBanner {

    public AdBanner(Activity activity) {
    }

    public void destroy() {
    }
}
