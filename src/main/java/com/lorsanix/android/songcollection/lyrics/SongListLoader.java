/*
 * Builds the list of singers by reading the unpacked catalog file line by line and keeping only
 * well-formed entries.
 */
package com.lorsanix.android.songcollection.lyrics;

import android.content.Context;

import com.lorsanix.android.songcollection.activity.SongItem;
import com.lorsanix.android.songcollection.util.StoragePaths;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the catalog of singers that the base archive brings.
 */
public final class SongListLoader {

    private SongListLoader() {
    }

    /**
     * One entry per "name**id" line: the singer's name and the download id of the singer's lyrics
     * archive. With no catalog the list is empty.
     */
    public static List<SongItem> loadSongList(Context context) {
        List<SongItem> items = new ArrayList<>();
        // A missing catalog throws on open and ends in the empty list; a read error part way
        // through keeps the entries read so far.
        try (BufferedReader reader = new BufferedReader(new FileReader(StoragePaths.getStagingDirPath(context)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // For example, "Singer B**lyricsB" splits into "Singer B" and "lyricsB". A line
                // with no separator gives one part and a line with two separators gives three, and
                // both are skipped.
                String[] parts = line.trim().split("\\*\\*");
                if (parts.length == 2) {
                    items.add(new SongItem(parts[0], parts[1]));
                }
            }
        } catch (IOException e) {
            // No catalog yet: the list stays empty.
        }
        return items;
    }
}
