/*
 * Groups songs under an album name and answers whether the whole album is checked, reading the
 * songs' own flags.
 */
package com.lorsanix.android.songcollection.model;

import java.util.List;

/**
 * An album: its name, its songs and the position that its line in the song list gives.
 */
public class SongGroup {

    private final String name;
    private final List<Song> songs;
    private final int position;

    public SongGroup(String name, List<Song> songs, int position) {
        this.name = name;
        this.songs = songs;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public List<Song> getSongs() {
        return songs;
    }

    /**
     * True when every song of the album is checked.
     */
    public boolean allChecked() {
        // An empty album has no unchecked song, so it counts as all checked.
        for (Song song : songs) {
            if (!song.isChecked()) {
                return false;
            }
        }
        return true;
    }
}
