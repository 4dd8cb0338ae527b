package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the YouTube Android player's view, which no registry serves. It shows a black
 * area and starts a stand-in player: no video is fetched or drawn.
 */
public class YouTubePlayerView extends FrameLayout implements c.h {

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Answers on the main thread, after the caller returns: a(player, false), or a(result) when
     * the key is empty.
     */
    @Override
    public void a(final String key, final c.c_2 listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Any key that is not empty succeeds; the stub checks it against nothing.
                if (key == null || key.isEmpty()) {
                    listener.a(new b("no developer key", false));
                } else {
                    listener.a(new c(), false);
                }
            }
        });
    }
}
