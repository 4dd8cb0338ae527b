/*
 * Models one song: an immutable title and video id, plus a check flag that the song list sets.
 */
package com.lorsanix.android.songcollection.model;

import java.io.Serializable;

/**
 * One song of an album: its title and the id of its video. Bookmarks are saved as serialized
 * songs; a song equals another with the same title and video id, checked or not.
 */
public class Song implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String title;
    private final String videoId;
    /**
     * Transient, so a saved bookmark always comes back unchecked and the check never reaches
     * stored data.
     */
    private transient boolean checked;

    public Song(String title, String videoId) {
        this.title = title;
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoId() {
        return videoId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Song)) {
            return false;
        }
        Song song = (Song) other;
        // String.valueOf makes null fields compare as the text "null" instead of throwing. The
        // check flag is left out, so a checked song still matches its bookmark.
        return String.valueOf(title).equals(String.valueOf(song.title))
                && String.valueOf(videoId).equals(String.valueOf(song.videoId));
    }

    @Override
    public int hashCode() {
        // Uses the same String.valueOf forms as equals, so equal songs always share a hash.
        return String.valueOf(title).hashCode() * 31 + String.valueOf(videoId).hashCode();
    }
}
