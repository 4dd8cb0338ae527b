/*
 * Saves and loads the bookmark list as one serialized object in a single file under the app's
 * files directory.
 */
package com.lorsanix.android.songcollection.util;

import android.content.Context;

import com.lorsanix.android.songcollection.model.Song;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the bookmarked songs in the app's private files, outside the folder that a refresh wipes.
 */
public final class ObjectStore {

    private ObjectStore() {
    }

    /**
     * A list that the caller may change; empty when nothing is saved.
     */
    @SuppressWarnings("unchecked")
    public static List<Song> loadBookmarks(Context context) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(bookmarksFile(context)))) {
            // The cast is not checked at run time; saveBookmarks always writes an ArrayList, which
            // is what makes the result changeable.
            return (List<Song>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // A missing file, a read error or an unknown class all give a new empty list.
            return new ArrayList<>();
        }
    }

    public static void saveBookmarks(List<Song> songs, Context context) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(bookmarksFile(context)))) {
            // Copying into an ArrayList makes the saved object an ArrayList, whatever list the
            // caller passes. Opening the stream empties the file first, so a write that fails part
            // way leaves a file that loads as empty.
            out.writeObject(new ArrayList<>(songs));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static File bookmarksFile(Context context) {
        return new File(context.getFilesDir(), "bookmarks");
    }
}
