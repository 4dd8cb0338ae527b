package com.lorsanix.android.songcollection.lyrics;

/**
 * Told by FileDownloader when a download ends.
 */
public interface DownloadListener {

    /**
     * @param status 2 once the file is written, 4 when it could not be fetched
     * @param tag    the tag that the FileDownloader was given
     * @param path   the file that the download was written to
     */
    void onDownloadFinished(int status, int tag, String path);
}
