/*
 * Drives the video player screen with three songs put in SongRepository before it starts, and a
 * lyrics file for the first song only. The tests step the main looper's clock to move playback.
 * They then check the seek bar, the chooser position and the title above the lyrics. They also
 * cover full-screen back handling, recreation, lost service, an empty playlist and start errors.
 */
package com.lorsanix.android.songcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerView;
import com.google.android.youtube.player.b;
import com.google.android.youtube.player.c;
import com.lorsanix.android.songcollection.activity.VideoPlayerActivity;
import com.lorsanix.android.songcollection.data.SongRepository;
import com.lorsanix.android.songcollection.model.Song;
import com.lorsanix.android.songcollection.util.Prefs;
import com.lorsanix.android.songcollection.util.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The video player with three chosen songs, the first of which has lyrics.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private ActivityController<VideoPlayerActivity> controller;
    private VideoPlayerActivity activity;
    private SeekBar seekBar;
    private Spinner chooser;

    @Before
    public void setUp() throws Exception {
        // The singer is stored before the lyrics path is built, since that path depends on it.
        Prefs.putString(RuntimeEnvironment.getApplication(), "k2", AppFixture.SINGER);
        File lyrics = new File(StoragePaths.getSongDirPath(RuntimeEnvironment.getApplication()));
        lyrics.mkdirs();
        try (FileWriter writer = new FileWriter(new File(lyrics, "firstsong"))) {
            writer.write("la la la\n");
        }
        // Set before the activity is built, so it reads these three songs when it starts.
        SongRepository.getInstance().setSongs(Arrays.asList(new Song("First Song", "abcdefghijk"),
                new Song("Second Song", "bcdefghijkl"), new Song("Third Song", "cdefghijklm")));
        controller = Robolectric.buildActivity(VideoPlayerActivity.class).setup();
        activity = controller.get();
        seekBar = activity.findViewById(R.id.seek_bar);
        chooser = activity.findViewById(R.id.video_chooser);
        // Runs the work posted during setup without moving the clock.
        advance(0);
    }

    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstSongPlaysWithItsLyricsAndPausesAndSeeks() {
        assertEquals(3, chooser.getCount());
        assertEquals("First Song", text(R.id.tv_lyric_title_upper));
        assertEquals("la la la", ((TextView) ((LinearLayout) activity.findViewById(R.id.linear_lyric_layout)).getChildAt(0)).getText().toString());
        advance(30);
        // 30 of 60 s is 50 %.
        assertEquals(50, seekBar.getProgress());
        activity.onPauseClick(null);
        advance(12);
        // While paused, the twelve seconds add nothing.
        assertEquals(50, seekBar.getProgress());
        activity.onPlayClick(null);
        advance(6);
        // Six more playing seconds make 36 of 60 s, which is 60 %.
        assertEquals(60, seekBar.getProgress());
        // 25 % of the 60 s video is 15 s; a second later the bar shows 16 s, 26 %.
        seekBar.setProgress(25);
        activity.onStopTrackingTouch(seekBar);
        advance(1);
        // 16 of 60 s is 26.7 %, so the bar truncates rather than rounds.
        assertEquals(26, seekBar.getProgress());
    }

    @Test
    public void nextAndPreviousWrapAndBackLeavesFullScreenFirst() {
        activity.onNextClick(null);
        assertEquals(1, chooser.getSelectedItemPosition());
        assertEquals("Second Song", text(R.id.tv_lyric_title_upper));
        activity.onPreviousClick(null);
        // From 1, two steps back go to 0 and then wrap to the last song, 2; next from 2 wraps to
        // 0.
        activity.onPreviousClick(null);
        assertEquals(2, chooser.getSelectedItemPosition());
        activity.onNextClick(null);
        assertEquals(0, chooser.getSelectedItemPosition());

        activity.onFullScreenClick(null);
        activity.onNextClick(null);
        // The first back only leaves full screen and keeps the song chosen there; the second
        // finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("Second Song", text(R.id.tv_lyric_title_upper));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotationKeepsTheCurrentSongsLyrics() {
        activity.onNextClick(null);
        // recreate rebuilds the activity as a rotation does, and the fresh instance must show the
        // song chosen before.
        activity = controller.recreate().get();
        advance(0);
        assertEquals("Second Song", text(R.id.tv_lyric_title_upper));
    }

    @Test
    public void lostServiceOrEmptySelectionCrashesNothing() throws Exception {
        // The private stateListener field is read by reflection, and its a method is called with
        // UNEXPECTED_SERVICE_DISCONNECTION; two seconds later the seek bar must be disabled.
        Field listener = VideoPlayerActivity.class.getDeclaredField("stateListener");
        listener.setAccessible(true);
        ((c.e) listener.get(activity)).a(c.a.UNEXPECTED_SERVICE_DISCONNECTION);
        advance(2);
        assertFalse(seekBar.isEnabled());

        // With an empty playlist, next and recreation must not throw, and the chooser stays empty.
        SongRepository.getInstance().setSongs(new ArrayList<Song>());
        ActivityController<VideoPlayerActivity> empty = Robolectric.buildActivity(VideoPlayerActivity.class).setup();
        advance(0);
        empty.get().onNextClick(null);
        empty.recreate();
        advance(0);
        assertEquals(0, ((Spinner) empty.get().findViewById(R.id.video_chooser)).getCount());
    }

    @Test
    public void nextSongStartsWhenOneEndsAndAStoppedVideoResumes() {
        advance(60);
        // After the 60 s of the first song, the chooser has moved to the second.
        assertEquals(1, chooser.getSelectedItemPosition());
        // The stop that follows the end halts the progress until the resume check plays again.
        advance(6);
        // 6 of the new song's 60 s is 10 %.
        assertEquals(10, seekBar.getProgress());
    }

    @Test
    public void failedStartShowsItsToastOrItsDialog() {
        ((YouTubePlayerView) activity.findViewById(R.id.youtube_view)).a("", activity);
        advance(0);
        // After the view's a is called with an empty string, the latest toast must be error_player
        // filled with "no developer key".
        assertEquals(activity.getString(R.string.error_player, "no developer key"), ShadowToast.getTextOfLatestToast());
        // The activity's a, given a b made from a message and true, must leave a dialog showing.
        activity.a(new b("update the player", true));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
