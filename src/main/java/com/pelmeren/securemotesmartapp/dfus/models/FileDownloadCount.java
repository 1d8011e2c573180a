/*
 * Holds one int with a getter and a setter. A reader tells a failure from progress by the -1.
 */
package com.pelmeren.securemotesmartapp.dfus.models;

/**
 * Posted on the bus by FileDownloadService: the number of files downloaded so far, or -1 when a
 * download failed.
 */
public class FileDownloadCount {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
