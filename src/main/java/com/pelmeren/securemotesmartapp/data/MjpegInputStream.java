/*
 * Reads JPEG frames out of an IP camera's HTTP body. read opens the connection, with optional
 * basic authentication, and wraps the body. readMjpegFrame then scans byte by byte for the start
 * marker and collects the part headers that came before it. The frame is taken either by its
 * Content-Length or by scanning to the end marker, and is then decoded. Each call leaves the
 * stream just after the frame it read, so the next call continues with the next part.
 */
package com.pelmeren.securemotesmartapp.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The body of an HTTP answer from an IP camera. For a video stream (multipart JPEG frames, or a
 * single JPEG) readMjpegFrame gives the frames one by one; for a control request the body is read
 * as plain text.
 */
public class MjpegInputStream extends DataInputStream {

    private static final int CONNECT_TIMEOUT = 10000;
    /** A stalled stream ends after this long, so the caller can restart it. */
    private static final int READ_TIMEOUT = 15000;
    /** Bytes of part headers (boundary, Content-Type, Content-Length) allowed before a frame. */
    private static final int MAX_HEADER_LENGTH = 100000;
    /**
     * At most nine digits are captured, so parseInt cannot overflow. Even 999999999 is below the
     * int limit.
     */
    private static final Pattern CONTENT_LENGTH =
            Pattern.compile("Content-Length\\s*:\\s*(\\d{1,9})", Pattern.CASE_INSENSITIVE);

    public MjpegInputStream(InputStream in) {
        // The bytes are read one at a time, so the buffer keeps each read from going to the
        // connection.
        super(new BufferedInputStream(in));
    }

    /**
     * Opens url with a GET, with basic authentication when a user name is given. Returns null when
     * the camera can't be reached or doesn't answer 200.
     */
    public static MjpegInputStream read(String url, String userName, String password) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            if (userName != null && userName.length() > 0) {
                // A null password is sent as empty. NO_WRAP keeps the encoded value on one line,
                // as a header value must be.
                String credentials = userName + ":" + (password == null ? "" : password);
                connection.setRequestProperty("Authorization", "Basic "
                        + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return null;
            }
            return new MjpegInputStream(connection.getInputStream());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads the next JPEG frame: skips to its start marker (FF D8), then takes Content-Length
     * bytes when the part's headers give it, else everything up to the end marker (FF D9).
     * Returns null for a frame that doesn't decode; throws EOFException at the stream's end.
     */
    public Bitmap readMjpegFrame() throws IOException {
        // Everything before the start marker is kept, so the Content-Length of the part's headers
        // can be found in it.
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        int previous = -1;
        int current;
        while (true) {
            current = nextByte();
            if (previous == 0xFF && current == 0xD8) {
                break;
            }
            // The FF of the start marker is written here, before the next byte shows it was a
            // marker. The D8 byte is never written.
            header.write(current);
            // More than 100000 bytes without a start marker ends the call with an IOException, so
            // a non-JPEG body cannot grow this buffer without limit.
            if (header.size() > MAX_HEADER_LENGTH) {
                throw new IOException("No JPEG frame in the stream");
            }
            previous = current;
        }

        byte[] frame;
        // ISO-8859-1 maps each byte to exactly one character, so the header text matches the raw
        // bytes whatever they hold.
        Matcher matcher = CONTENT_LENGTH.matcher(header.toString("ISO-8859-1"));
        int length = 0;
        while (matcher.find()) {
            // The last one found belongs to this frame's part.
            length = Integer.parseInt(matcher.group(1));
        }
        // The length counts the two marker bytes already consumed. For example, a Content-Length
        // of 5000 makes a 5000-byte array, of which 4998 bytes are read in from index 2. A length
        // of 2 or less falls back to scanning for the end marker.
        if (length > 2) {
            frame = new byte[length];
            // readFully throws EOFException if the stream ends before the full length has arrived.
            readFully(frame, 2, length - 2);
        } else {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(0xFF);
            body.write(0xD8);
            previous = -1;
            // Bytes are copied until the first FF D9 pair, and that pair is copied too. The frame
            // ends at the first such pair in its data.
            do {
                current = nextByte();
                body.write(current);
                if (previous == 0xFF && current == 0xD9) {
                    break;
                }
                previous = current;
            } while (true);
            frame = body.toByteArray();
        }
        // The start marker consumed during the search is put back, so the array is a complete
        // JPEG. In the scanning branch these two bytes are already set.
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xD8;
        // decodeByteArray gives null for data that is not a valid image, which is how a bad frame
        // reaches the caller.
        return BitmapFactory.decodeByteArray(frame, 0, frame.length);
    }

    /**
     * Turns the -1 of end of stream into an EOFException, so the scanning loops never treat -1 as
     * data.
     */
    private int nextByte() throws IOException {
        int b = read();
        if (b < 0) {
            throw new EOFException("End of the camera stream");
        }
        return b;
    }
}
