/*
 * Holds one playlist shared across the whole process: the song list stores it with setSongs and
 * the player reads it back. The list is kept by reference, and reads return null until the first
 * store.
 */
package com.lorsanix.android.songcollection.data;

import com.lorsanix.android.songcollection.model.Song;

import java.util.List;

/**
 * Hands the playlist from the song list to the video player.
 */
public final class SongRepository {

    private static final SongRepository INSTANCE = new SongRepository();

    private List<Song> songs;

    private SongRepository() {
    }

    public static SongRepository getInstance() {
        return INSTANCE;
    }

    public void setSongs(List<Song> songs) {
        this.songs = songs;
    }

    public List<Song> getSelectedSongs() {
        return songs;
    }
}
