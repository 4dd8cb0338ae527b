/*
 * Checks the app's parsing and download rules without the screens. Each song test writes an
 * encrypted list at the path the app derives for the singer X, reads it back through
 * AppUtils.loadSongs and checks the albums that result. The download test runs FileDownloader on
 * the test thread against the files the fixture serves, and reads the status and tag handed to its
 * callback.
 */
package com.lorsanix.android.songcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorsanix.android.songcollection.lyrics.FileDownloader;
import com.lorsanix.android.songcollection.model.Song;
import com.lorsanix.android.songcollection.model.SongGroup;
import com.lorsanix.android.songcollection.util.AppUtils;
import com.lorsanix.android.songcollection.util.Prefs;
import com.lorsanix.android.songcollection.util.StoragePaths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The rules that the screens rest on: parsing the decrypted song lists and the downloader's statuses.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Rule
    public final AppFixture fixture = new AppFixture();

    /**
     * Writes the bytes to the file StoragePaths derives for the name X, so that loadSongs for X
     * reads exactly them; mkdirs is needed because a fresh app has no such folder yet.
     */
    private List<SongGroup> load(byte[] encrypted) throws Exception {
        File file = new File(StoragePaths.getHashedPath(fixture.app, "X"));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(encrypted);
        }
        return AppUtils.loadSongs("X", fixture.app);
    }

    @Test
    public void songListParsingKeepsElevenCharacterIdsAndDropsEmptyAlbums() throws Exception {
        // The count of 3 and the last group show that, of the appended lines, only Encore is kept,
        // trimmed of its spaces and put under Other; the line with three parts and the
        // twelve-character id are not kept.
        List<SongGroup> groups = load(AppFixture.encrypt(AppFixture.SONGS
                + "Live***\n  Encore**efghijklmno  \nToo**many**parts\nTwelve**fghijklmnopq\n"));
        assertEquals(3, groups.size());
        assertEquals(Arrays.asList(new Song("Third Song", "cdefghijklm")), groups.get(1).getSongs());
        assertEquals("Other", groups.get(2).getName());
        assertEquals(Arrays.asList(new Song("Encore", "efghijklmno")), groups.get(2).getSongs());
        // Parsing must leave no decrypted data file behind.
        assertFalse(new File(StoragePaths.getDataFilePath(fixture.app)).exists());
    }

    @Test
    public void unreadableOrMissingSongListGivesNoAlbums() throws Exception {
        // Bytes that do not decrypt give an empty list rather than an exception, and so does a
        // name with no file at all.
        assertTrue(load("not a des file".getBytes()).isEmpty());
        assertFalse(new File(StoragePaths.getDataFilePath(fixture.app)).exists());
        assertTrue(AppUtils.loadSongs("Nobody", fixture.app).isEmpty());
    }

    @Test
    public void downloaderReportsWrittenRefusedAndHttpError() throws Exception {
        String base = Prefs.getString(fixture.app, "download_url", null);
        File target = File.createTempFile("download", ".zip");
        // A lambda cannot assign locals, so the callback writes into an array: slot 0 holds the
        // status and slot 1 the tag given to the constructor.
        int[] result = new int[2];
        new FileDownloader(new URL(base + "lyricsA"), (status, tag, path) -> {
            result[0] = status;
            result[1] = tag;
        }, target.getPath(), 7).run();
        // Status 2 marks a written file, and the tag 7 comes back unchanged.
        assertEquals(2, result[0]);
        assertEquals(7, result[1]);
        assertTrue(Arrays.equals(fixture.files.get("lyricsA"), Files.readAllBytes(target.toPath())));

        new FileDownloader(new URL(base + "missing"), (status, tag, path) -> result[0] = status, target.getPath(), 7).run();
        // An HTTP error and, below, a refused connection both report status 4.
        assertEquals(4, result[0]);

        int closedPort;
        // Port 0 lets the system pick a free port; closing the socket at once leaves a loopback
        // port with nothing listening, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // The reset makes a callback that never fires fail the assert, instead of passing on the
        // earlier 4.
        result[0] = 0;
        new FileDownloader(new URL("http://127.0.0.1:" + closedPort + "/"), (status, tag, path) -> result[0] = status, target.getPath(), 7).run();
        assertEquals(4, result[0]);
    }
}
