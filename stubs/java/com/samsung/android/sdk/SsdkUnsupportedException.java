// Stand-in for the Samsung SDK's SsdkUnsupportedException (not served by Maven Central).
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {

    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
