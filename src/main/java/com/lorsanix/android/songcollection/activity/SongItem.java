package com.lorsanix.android.songcollection.activity;

/**
 * A catalog entry: a singer's name and the download id of the singer's lyrics archive.
 */
public final class SongItem {
    public String name;
    public String downloadId;

    /**
     * Both fields are public and mutable and stored as given.
     */
    public SongItem(String name, String downloadId) {
        this.name = name;
        this.downloadId = downloadId;
    }
}
