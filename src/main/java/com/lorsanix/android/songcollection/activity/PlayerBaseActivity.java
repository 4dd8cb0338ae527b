/*
 * Base for player screens. It holds the key passed to the player view and turns the result
 * delivered to a(b) into either the dialog returned by result.a(this) or a toast built from the
 * error_player format. It repeats the player view's a(DEVELOPER_KEY, this) call when an activity
 * result with request code 1 arrives. Subclasses supply that view through getPlayerView().
 */
package com.lorsanix.android.songcollection.activity;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.b;
import com.google.android.youtube.player.c;
import com.lorsanix.android.songcollection.R;

public abstract class PlayerBaseActivity extends YouTubeBaseActivity implements c.c_2 {

    // Replace with a YouTube API key before running.
    protected static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";

    @Override
    public final void a(b result) {
        if (result.a()) {
            result.a(this).show();
        } else {
            Toast.makeText(this, String.format(getString(R.string.error_player), result.toString()),
                Toast.LENGTH_LONG).show();
        }
    }

    protected abstract c.h getPlayerView();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 1 repeats the call; any other result is ignored here.
        if (requestCode == 1) {
            getPlayerView().a(DEVELOPER_KEY, this);
        }
    }
}
