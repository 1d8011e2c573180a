/*
 * Gets camera frames one request at a time. Each fetchFrame opens a new HTTP connection through
 * MjpegInputStream.read, reads a single frame from the answer, and closes the stream, so no
 * connection stays open between frames.
 */
package com.pelmeren.securemotesmartapp.data;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * For cameras set to "force fetch": instead of one long stream, each frame is a new request to
 * the camera's URL, whose answer holds one JPEG (or the first frame of a stream).
 */
public class MjpegForceFetcher {

    private String url;
    private String userName;
    private String password;

    public MjpegForceFetcher(String url, String userName, String password) {
        this.url = url;
        this.userName = userName;
        this.password = password;
    }

    /** Fetches one frame; null if it doesn't decode. Throws when the camera can't be reached. */
    public Bitmap fetchFrame() throws IOException {
        // read returns null both when the camera cannot be reached and when it answers with
        // anything other than 200. Both cases become the IOException below.
        MjpegInputStream in = MjpegInputStream.read(url, userName, password);
        if (in == null) {
            throw new IOException("Camera not reachable: " + url);
        }
        try {
            return in.readMjpegFrame();
        } finally {
            in.close();
        }
    }
}
