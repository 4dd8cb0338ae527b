package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Stand-in for the YouTube Android player's base activity, which no registry serves: a plain
 * Activity.
 */
public class YouTubeBaseActivity extends Activity {
}
