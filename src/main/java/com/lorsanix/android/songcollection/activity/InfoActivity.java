/*
 * Shows the about screen by inflating its layout and filling one text view with the app name, a
 * space and the installed version name.
 */
package com.lorsanix.android.songcollection.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.lorsanix.android.songcollection.R;

/**
 * The about screen: the app's name and version.
 */
public class InfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.info_activity);
        // Stays empty if the package lookup fails, so the text then ends in a space after the app
        // name.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.info_text)).setText(getString(R.string.app_name) + " " + version);
    }
}
