/*
 * Checks the lyrics screen against lyrics files written straight into the stored singer's folder,
 * with no server involved. The first test covers the retry while the folder is empty. The second
 * covers the message for a title that has no file.
 */
package com.lorsanix.android.songcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsanix.android.songcollection.activity.LyricsActivity;
import com.lorsanix.android.songcollection.font.FontType;
import com.lorsanix.android.songcollection.util.Prefs;
import com.lorsanix.android.songcollection.util.StoragePaths;
import com.lorsanix.android.songcollection.util.TypefaceCache;
import com.lorsanix.android.songcollection.view.CustomFontTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

/**
 * The lyrics screen and the custom font of its lines.
 */
@RunWith(RobolectricTestRunner.class)
public class LyricsTest {

    private File lyricsDir;

    @Before
    public void setUp() {
        // Stored first, because the lyrics folder path is derived from this setting.
        Prefs.putString(RuntimeEnvironment.getApplication(), "k2", AppFixture.SINGER);
        lyricsDir = new File(StoragePaths.getSongDirPath(RuntimeEnvironment.getApplication()));
    }

    private LyricsActivity open(String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LyricsActivity.class).putExtra("song_title", title);
        return Robolectric.buildActivity(LyricsActivity.class, intent).setup().get();
    }

    private static TextView line(LyricsActivity activity, int index) {
        // Each lyrics line is one child view of this layout, so index i is line i.
        return (TextView) ((LinearLayout) activity.findViewById(R.id.linear_lyric_layout)).getChildAt(index);
    }

    private void writeLyrics(String name, String text) throws Exception {
        lyricsDir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(lyricsDir, name))) {
            writer.write(text);
        }
    }

    @Test
    public void lyricsAreRetriedEverySecondUntilUnpacked() throws Exception {
        LyricsActivity activity = open("First Song");
        assertEquals("First Song", ((TextView) activity.findViewById(R.id.tv_lyric_title_upper)).getText().toString());
        assertEquals(activity.getString(R.string.not_ready), line(activity, 0).getText().toString());

        // The file takes the name expected for "First Song", and writing it after the screen opens
        // exercises the retry.
        writeLyrics("firstsong", "la la la\nlo lo lo\n");
        // One second of looper time lets the screen's pending retry run once and pick up the new
        // file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("lo lo lo", line(activity, 1).getText().toString());
        // This is identity, not equality: the line must use the cached instance from
        // TypefaceCache.
        assertSame(TypefaceCache.getTypeface(FontType.ROBOTO_LIGHT), ((CustomFontTextView) line(activity, 0)).getTypeface());
    }

    @Test
    public void songWithoutLyricsInAFilledFolderIsUnableToFetch() throws Exception {
        // An unrelated file makes the folder non-empty, so the missing song gives unable_to_fetch
        // rather than not_ready.
        writeLyrics("othersong", "x");
        LyricsActivity activity = open("First Song [live]");
        assertEquals(activity.getString(R.string.unable_to_fetch), line(activity, 0).getText().toString());
    }
}
