// Stand-in for Samsung Pass (the Samsung fingerprint service, not served by Maven Central).
// A plain host: it answers that Samsung Pass is not supported on this phone.
package com.samsung.android.sdk.pass;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Spass {

    /**
     * Always throws here, unlike the real SDK on supported phones.
     */
    public void initialize(Context context) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("Samsung Pass is not supported on this device");
    }

    public boolean isFeatureEnabled(int type) {
        return false;
    }
}
