/*
 * Plays an MJPEG camera feed on a SurfaceView. setSource or setForceFetcher stores the input and
 * calls startPlayback, which stops any running PlaybackThread and starts a new one over whichever
 * input forceFramePull selects. The thread loops: it reads a Bitmap, keeps it as the last frame,
 * updates an fps text once a second and hands both to drawFrame. The surface callbacks flip
 * surfaceDone under the holder's lock, so drawing happens only while the surface exists. init must
 * come first, because it sets up the fps paint and the context that sends the restart broadcast
 * when a read fails.
 */
package com.pelmeren.securemotesmartapp.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelmeren.securemotesmartapp.common.Utils;

import java.io.IOException;

/**
 * Shows an IP camera's video: a thread reads the frames (from an MjpegInputStream, or one request
 * a frame through an MjpegForceFetcher when forceFramePull is set) and draws each on the surface.
 * When the stream ends or fails, and init asked for it, an ACTION_DEVICE_CHANGED broadcast with
 * whichtype "restartcamera" tells the camera screens to start it again.
 */
public class MjpegView extends SurfaceView implements SurfaceHolder.Callback {

    /** Display mode: the frame scaled to fit the view, keeping its proportions. */
    public static final int SIZE_BEST_FIT = 4;

    /** Cleared while the user swipes the home pages or leaves the camera: no frames are read then. */
    public static volatile boolean isAllowFetchingCamera = true;

    /** Set before setForceFetcher to pull frame by frame; cleared before setSource. */
    public boolean forceFramePull = false;

    /**
     * Set by init. While it is null, a failed read sends no restart broadcast.
     */
    private Context context;
    private boolean restartOnEnd;
    private MjpegInputStream source;
    private MjpegForceFetcher forceFetcher;
    private PlaybackThread thread;
    /**
     * True between surfaceCreated and surfaceDestroyed, and only read or written under the
     * holder's lock.
     */
    private boolean surfaceDone;
    private int displayMode = SIZE_BEST_FIT;
    private boolean showFps;
    /**
     * Created by init. While it is null, drawFrame skips the fps text even when showFps is set.
     */
    private Paint fpsPaint;
    /**
     * Written by the playback thread and read from other threads through getBitMap, hence
     * volatile.
     */
    private volatile Bitmap bitmap;

    public MjpegView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public MjpegView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * Sets the context that the restart broadcast is sent from, and whether the end of a stream
     * sends it.
     */
    public void init(Context context, boolean restartOnEnd) {
        this.context = context;
        this.restartOnEnd = restartOnEnd;
        fpsPaint = new Paint();
        fpsPaint.setColor(Color.WHITE);
        fpsPaint.setTextSize(28);
    }

    /** Starts playing the stream, in place of whatever played before. */
    public void setSource(MjpegInputStream source) {
        this.source = source;
        startPlayback();
    }

    /** Starts pulling frames one request at a time, in place of whatever played before. */
    public void setForceFetcher(MjpegForceFetcher forceFetcher) {
        this.forceFetcher = forceFetcher;
        startPlayback();
    }

    /**
     * Synchronized with stopPlayback, so two calls can't both start a thread. The old thread is
     * always stopped first, so at most one thread draws.
     */
    private synchronized void startPlayback() {
        stopPlayback();
        // The input that forceFramePull picks must be set, otherwise playback stays stopped. For
        // example, forceFramePull true with only a source set starts no thread.
        if (forceFramePull ? forceFetcher == null : source == null) {
            return;
        }
        thread = forceFramePull ? new PlaybackThread(null, forceFetcher)
                : new PlaybackThread(source, null);
        thread.start();
    }

    /**
     * Stops the playing thread. It leaves (and closes its stream) once its current read returns,
     * without sending the restart broadcast.
     */
    public synchronized void stopPlayback() {
        if (thread != null) {
            // running goes false before the interrupt, so any IOException that follows is taken as
            // a stop rather than a failure and sends no broadcast.
            thread.running = false;
            thread.interrupt();
            thread = null;
        }
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void showFps(boolean showFps) {
        this.showFps = showFps;
    }

    /** The last frame read, or null before the first one. */
    public Bitmap getBitMap() {
        return bitmap;
    }

    public void setBitMap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Locks the same holder as drawFrame, so the flag can't change while a frame is being
        // drawn.
        synchronized (holder) {
            surfaceDone = true;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Waits for any drawFrame in progress to finish, so no canvas is locked after the surface
        // is gone.
        synchronized (holder) {
            surfaceDone = false;
        }
    }

    private void drawFrame(Bitmap frame, String fpsText) {
        SurfaceHolder holder = getHolder();
        synchronized (holder) {
            // Before surfaceCreated or after surfaceDestroyed the frame is not drawn. It is still
            // kept in bitmap.
            if (!surfaceDone) {
                return;
            }
            Canvas canvas = holder.lockCanvas();
            // lockCanvas can return null when the surface isn't ready, and the frame is then
            // skipped.
            if (canvas == null) {
                return;
            }
            try {
                // Black goes down first, so the bars that best fit leaves empty don't show the
                // previous frame.
                canvas.drawColor(Color.BLACK);
                canvas.drawBitmap(frame, null, destRect(frame.getWidth(), frame.getHeight(),
                        canvas.getWidth(), canvas.getHeight()), null);
                if (showFps && fpsPaint != null) {
                    canvas.drawText(fpsText, 10, 10 + fpsPaint.getTextSize(), fpsPaint);
                }
            } finally {
                // Posted in finally, so an exception while drawing doesn't leave the canvas
                // locked.
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /** Best fit centres the frame at the largest size that keeps its proportions; else it fills. */
    private Rect destRect(int frameWidth, int frameHeight, int width, int height) {
        // Other modes, or a frame with no size, fill the whole view. The size check also keeps the
        // division below from dividing by zero.
        if (displayMode != SIZE_BEST_FIT || frameWidth <= 0 || frameHeight <= 0) {
            return new Rect(0, 0, width, height);
        }
        // The smaller ratio makes the frame fit both ways. Example: a 640x480 frame in a 1080x1920
        // view gives scale min(1.6875, 4.0) = 1.6875 and size 1080x810, with left 0 and top
        // (1920-810)/2 = 555, so Rect(0, 555, 1080, 1365).
        float scale = Math.min((float) width / frameWidth, (float) height / frameHeight);
        int w = Math.round(frameWidth * scale);
        int h = Math.round(frameHeight * scale);
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    private class PlaybackThread extends Thread {
        /**
         * Cleared by stopPlayback from another thread and by the thread itself when it ends, hence
         * volatile.
         */
        volatile boolean running = true;
        /**
         * Exactly one of in and fetcher is non-null, and run uses fetcher when it is set.
         */
        private final MjpegInputStream in;
        private final MjpegForceFetcher fetcher;

        PlaybackThread(MjpegInputStream in, MjpegForceFetcher fetcher) {
            super("MjpegView");
            this.in = in;
            this.fetcher = fetcher;
        }

        @Override
        public void run() {
            long fpsStart = System.currentTimeMillis();
            int frames = 0;
            String fpsText = "";
            try {
                while (running) {
                    // While fetching is paused, the thread polls every 100 ms. An interrupt during
                    // the sleep ends the thread.
                    if (!isAllowFetchingCamera) {
                        Thread.sleep(100);
                        continue;
                    }
                    Bitmap frame = fetcher != null ? fetcher.fetchFrame() : in.readMjpegFrame();
                    // A null frame is skipped, and so is a frame read after stopPlayback, so a
                    // stopped view draws nothing new.
                    if (frame == null || !running) {
                        continue;
                    }
                    bitmap = frame;
                    frames++;
                    long now = System.currentTimeMillis();
                    if (now - fpsStart >= 1000) {
                        // Integer rate over the elapsed window: 25 frames in 1040 ms give 25000 /
                        // 1040 = 24 fps. The text changes once a second and stays empty for the
                        // first second.
                        fpsText = frames * 1000 / (now - fpsStart) + " fps";
                        frames = 0;
                        fpsStart = now;
                    }
                    drawFrame(frame, fpsText);
                }
            } catch (InterruptedException e) {
                // stopPlayback
            } catch (IOException e) {
                // Only a failure while still running, with restartOnEnd set and a context from
                // init, sends the restart.
                if (running && restartOnEnd && context != null) {
                    Intent intent = new Intent(Utils.ACTION_DEVICE_CHANGEd);
                    intent.putExtra("whichtype", "restartcamera");
                    context.sendBroadcast(intent);
                }
            } finally {
                // Marks the thread as done whichever way it left the loop, then closes the stream
                // if there is one.
                running = false;
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // already closed
                    }
                }
            }
        }
    }
}
