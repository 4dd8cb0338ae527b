package com.lorsanix.android.songcollection.activity;

/**
 * Pairs a video id with its title.
 */
public final class SongItem {
    public String videoId;
    public String title;

    /**
     * Both fields are public and mutable and stored as given.
     */
    public SongItem(String videoId, String title) {
        this.videoId = videoId;
        this.title = title;
    }
}
