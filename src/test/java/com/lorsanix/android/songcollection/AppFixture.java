/*
 * Runs as a JUnit rule around each test. before starts a loopback HTTP server that answers id=
 * queries from the files map, points the app's download_url setting at it and grants storage
 * permissions; after stops the server. Tests may add or replace entries in files before the app
 * asks for them. The helpers build zip and DES payloads, step the looper until a condition holds,
 * and tap entries of the latest QuickAction pop-up.
 */
package com.lorsanix.android.songcollection;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsanix.android.songcollection.activity.ActivityMain;
import com.lorsanix.android.songcollection.util.Prefs;
import com.lorsanix.android.songcollection.util.StoragePaths;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The test's own data, served on loopback through the download-address setting: a base archive
 * with a catalog of two singers and their encrypted song lists, and Singer A's lyrics archive.
 */
public final class AppFixture extends ExternalResource {

    public static final String SINGER = "Singer A";
    /**
     * Album lines end in ***number and song lines are title**videoId. The data holds an album with
     * no songs and one song whose id has five characters instead of eleven.
     */
    public static final String SONGS = "Album One***1\nFirst Song**abcdefghijk\nSecond Song**bcdefghijkl\n"
            + "Empty Album***2\nAlbum Two***3\nThird Song**cdefghijklm\nBad Song**short\n";

    public final Map<String, byte[]> files = new HashMap<>();
    public Application app;
    private HttpServer server;

    @Override
    protected void before() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each singer's encrypted song list is stored under the hashed name that StoragePaths
        // derives, so the names match getHashedPath.
        files.put("YOUR_DRIVE_FILE_ID", zip("Data/Catalog.TXT", "Singer A**lyricsA\nSinger B**lyricsB\n".getBytes(),
                hashedName(SINGER), encrypt(SONGS), hashedName("Singer B"), encrypt("Solo***1\nOnly Song**defghijklmn\n")));
        files.put("lyricsA", zip("Lyrics/FirstSong.TXT", "la la la\nlo lo lo\n".getBytes()));
        // Port 0 lets the system pick a free port, which is read back when the setting is built
        // below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A request for /uc?id=lyricsA looks up "lyricsA"; an unknown id gets 404 with length
            // -1, which means no body.
            byte[] body = files.get(exchange.getRequestURI().getQuery().substring("id=".length()));
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        // The setting ends in "id=", so appending a file id gives exactly the query that the
        // handler parses.
        Prefs.putString(app, "download_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/uc?id=");
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @Override
    protected void after() {
        server.stop(0);
    }

    public String hashedName(String singer) {
        return new File(StoragePaths.getHashedPath(app, singer)).getName();
    }

    /** Launches the app with a singer already stored and waits until the songs and lyrics are in. */
    public ActivityMain launchWithSongs() {
        // Stored before the activity is built, so the singer is already set when it starts.
        Prefs.putString(app, "k2", SINGER);
        final ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        waitFor(() -> lyricsDir().list() != null && lyricsDir().list().length > 0);
        return activity;
    }

    public File lyricsDir() {
        return new File(StoragePaths.getSongDirPath(app));
    }

    /** Runs the main looper, its clock and the download threads until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Each round advances the looper clock by 10 ms and sleeps 5 ms of real time so that
        // download threads can run; 1000 rounds give 10 s of looper time.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more after the loop, so a condition reached in the last round still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }

    /** Taps the entry of the open quick-action pop-up that has the given title. */
    public static void tapQuickAction(String title) {
        // The pop-up's content is the ScrollView that QuickAction builds, and its only child holds
        // the entries.
        ViewGroup track = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
        for (int i = 0; i < track.getChildCount(); i++) {
            View entry = track.getChildAt(i);
            if (((TextView) entry).getText().toString().equals(title)) {
                // performClick runs the entry's handler, which closes the pop-up and then calls
                // the listener.
                entry.performClick();
                return;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    public static byte[] encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec("PLACEHOLDER_DES_KEY".getBytes())));
        return cipher.doFinal(text.getBytes());
    }

    /** A zip of name, content pairs. */
    public static byte[] zip(Object... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The bytes are taken only after the stream is closed, because closing writes the zip's
        // central directory.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Arguments alternate, so zip("a", bytesA, "b", bytesB) gives two entries; an odd
            // count fails on the missing content.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) entries[i]));
                zip.write((byte[]) entries[i + 1]);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
