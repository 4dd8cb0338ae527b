/*
 * Copies a URL's body into a local file on whatever thread runs it. It then reports the outcome to
 * its listener with a status, the caller's tag and the file path.
 */
package com.lorsanix.android.songcollection.lyrics;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Fetches a URL into a file on the thread that runs it, then tells the listener how it went.
 */
public class FileDownloader implements Runnable {

    private final URL url;
    private final DownloadListener listener;
    private final String path;
    private final int tag;

    public FileDownloader(URL url, DownloadListener listener, String path, int tag) {
        this.url = url;
        this.listener = listener;
        this.path = path;
        this.tag = tag;
    }

    @Override
    public void run() {
        // Stays 4 unless the whole body is copied. The input stream opens before the file does, so
        // a failed fetch never creates or truncates the file, while a failure part way through the
        // copy leaves a partial file with status 4.
        int status = 4;
        // An HTTP error makes openStream throw, as a refused connection does.
        try (InputStream in = url.openStream(); OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            status = 2;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs after both streams are closed and on the downloading thread, for success and
        // failure alike.
        listener.onDownloadFinished(status, tag, path);
    }
}
