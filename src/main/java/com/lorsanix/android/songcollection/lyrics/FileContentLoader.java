/*
 * Reads a song's lyrics line by line from the folder of the currently stored singer. When that
 * folder is empty, or the song's file cannot be read, it gives a one-line message instead. The
 * folder comes from StoragePaths and the file name from AppUtils.sanitizeName.
 */
package com.lorsanix.android.songcollection.lyrics;

import android.content.Context;

import com.lorsanix.android.songcollection.R;
import com.lorsanix.android.songcollection.util.AppUtils;
import com.lorsanix.android.songcollection.util.StoragePaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads a song's lyrics from the stored singer's unpacked lyrics archive.
 */
public final class FileContentLoader {

    private static final FileContentLoader INSTANCE = new FileContentLoader();

    private FileContentLoader() {
    }

    public static FileContentLoader getInstance() {
        return INSTANCE;
    }

    /**
     * The lines of the song's lyrics. While the lyrics folder is still empty the one line is
     * not_ready; when the song has no file in it, unable_to_fetch.
     */
    public static List<String> loadLines(Context context, String songTitle) {
        File dir = new File(StoragePaths.getSongDirPath(context));
        String[] names = dir.list();
        // A null list means the folder does not exist yet, and that case is treated like an empty
        // folder.
        if (names == null || names.length == 0) {
            return Collections.singletonList(context.getString(R.string.not_ready));
        }
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(new File(dir, AppUtils.sanitizeName(songTitle))))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            // Any read error, a missing file included, drops the lines read so far and gives only
            // the message; an empty file gives an empty list.
            return Collections.singletonList(context.getString(R.string.unable_to_fetch));
        }
        return lines;
    }
}
