package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the YouTube Android player, which no registry serves. It plays no video: it keeps
 * the loaded video id, whether it plays and its position, which advances on the main thread's
 * clock until DURATION, and calls its listeners as a player would.
 */
public class c {

    /** Every video's length in milliseconds. */
    public static final int DURATION = 60000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<e> stateListeners = new ArrayList<>();
    private final List<d> playbackListeners = new ArrayList<>();
    private String videoId;
    private boolean playing;
    private boolean fullScreen;
    private int position;
    private long playedSince;

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            position = DURATION;
            playing = false;
            for (e listener : new ArrayList<>(stateListeners)) {
                listener.d();
            }
            for (d listener : new ArrayList<>(playbackListeners)) {
                listener.c();
            }
        }
    };

    /** Sets the player's style; the stand-in draws no controls in any style. */
    public void a(f style) {
    }

    /** Playlist events: the stand-in plays single videos and has none. */
    public void a(g listener) {
    }

    public void a(e listener) {
        stateListeners.add(listener);
    }

    public void a(d listener) {
        playbackListeners.add(listener);
    }

    /** Full-screen events: the stand-in reports none. */
    public void a(b listener) {
    }

    /** Called once the listeners are set; the stand-in has nothing to prepare. */
    public void e() {
    }

    /** Loads a video at its start: loading, then loaded. */
    public void a(String videoId) {
        handler.removeCallbacks(end);
        this.videoId = videoId;
        playing = false;
        position = 0;
        for (e listener : new ArrayList<>(stateListeners)) {
            listener.a();
        }
        for (e listener : new ArrayList<>(stateListeners)) {
            listener.a(videoId);
        }
    }

    /** Plays from the current position, or from the start once the video has ended. */
    public void a() {
        playFrom(c() >= DURATION ? 0 : c());
        for (d listener : new ArrayList<>(playbackListeners)) {
            listener.a();
        }
    }

    private void playFrom(int millis) {
        position = millis;
        playedSince = SystemClock.uptimeMillis();
        playing = true;
        handler.removeCallbacks(end);
        // The end runs on the main looper, so a test sees the video end only when it advances the
        // looper's clock by the time left, for example 45000 ms after playing from 15000.
        handler.postDelayed(end, DURATION - position);
    }

    /** Pauses. */
    public void b() {
        position = c();
        playing = false;
        handler.removeCallbacks(end);
        for (d listener : new ArrayList<>(playbackListeners)) {
            listener.b();
        }
    }

    /** The position in milliseconds. */
    public int c() {
        if (!playing) {
            return position;
        }
        // While playing, the position is worked out from uptime rather than stored, and it is
        // capped at DURATION.
        return (int) Math.min(DURATION, position + SystemClock.uptimeMillis() - playedSince);
    }

    /** The duration in milliseconds. */
    public int d() {
        return DURATION;
    }

    /** Seeks to the given millisecond. */
    public void a(int millis) {
        if (playing) {
            playFrom(millis);
        } else {
            position = millis;
        }
    }

    /**
     * Only the flag is kept: no view changes and no full-screen listener is called.
     */
    public void a(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /** Answers the start of a player: the player, or why it could not start. */
    public interface c_2 {
        void a(c player, boolean wasRestored);

        void a(com.google.android.youtube.player.b result);
    }

    /** A view that starts a player. */
    public interface h {
        void a(String key, c_2 listener);
    }

    public enum f {
        CHROMELESS
    }

    public enum a {
        UNEXPECTED_SERVICE_DISCONNECTION
    }

    /** Playlist events. */
    public interface g {
    }

    /** Full-screen events. */
    public interface b {
    }

    /** Video state: loading, loaded, ad started, video started, video ended, error. */
    public interface e {
        void a();

        void a(String videoId);

        void b();

        void c();

        void d();

        void a(a errorReason);
    }

    /** Playback: playing, paused, stopped, buffering. */
    public interface d {
        void a();

        void b();

        void c();

        void a(boolean isBuffering);
    }
}
