// Stand-in for the Samsung SDK's SsdkVendorCheck (not served by Maven Central).
package com.samsung.android.sdk;

import android.os.Build;

public class SsdkVendorCheck {

    public static boolean isSamsungDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
