/*
 * Derives every file and folder path the app uses from one root on external storage. The base
 * paths are fixed names under that root. A singer's song list and lyrics paths are named by the
 * MD5 of a singer's name, so any name maps to a fixed 32-character file name.
 */
package com.lorsanix.android.songcollection.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Where the app keeps its data: one folder on external storage, which a refresh wipes.
 */
public final class StoragePaths {

    /**
     * The stored singer's default: none is chosen yet.
     */
    public static final String noKey = null;

    private StoragePaths() {
    }

    public static String getAppRoot(Context context) {
        return new File(Environment.getExternalStorageDirectory(), "SongCollection").getPath();
    }

    /**
     * The downloaded base archive.
     */
    public static String getBaseZipPath(Context context) {
        return getAppRoot(context) + File.separator + "base.zip";
    }

    /**
     * The folder that the base archive unpacks into.
     */
    public static String getBaseDirPath(Context context) {
        return getAppRoot(context) + File.separator + "base";
    }

    /**
     * The catalog of singers, unpacked from the base archive's "catalog.txt".
     */
    public static String getStagingDirPath(Context context) {
        return getBaseDirPath(context) + File.separator + "catalog";
    }

    /**
     * The singer's encrypted song list in the base folder, named by the MD5 of the singer's name.
     */
    public static String getHashedPath(Context context, String key) {
        return getBaseDirPath(context) + File.separator + md5(key);
    }

    /**
     * The decrypted song list, which AppUtils.loadSongs deletes after reading.
     */
    public static String getDataFilePath(Context context) {
        return getAppRoot(context) + File.separator + "songs.tmp";
    }

    /**
     * The stored singer's lyrics folder.
     */
    public static String getSongDirPath(Context context) {
        // Reads "k2" on every call, so storing another singer moves the lyrics folder at once; the
        // tests store "k2" before asking for this path.
        return getAppRoot(context) + File.separator + "lyrics_" + md5(Prefs.getString(context, "k2", noKey));
    }

    /**
     * The stored singer's lyrics archive, which unpacks into getSongDirPath.
     */
    public static String getSongZipPath(Context context) {
        // Gives a sibling of the lyrics folder: lyrics_<hash>.zip next to lyrics_<hash>.
        return getSongDirPath(context) + ".zip";
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // Signum 1 keeps the number positive and %032x pads it with zeros, so a digest whose
            // first byte is 0x0a still gives 32 digits, starting with "0a".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Every Java platform must offer MD5 and UTF-8, so neither exception is expected, and
            // either is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
