// Stand-in for Fabric's kit loader (not served by Maven Central). A plain crash reporting host:
// the kits it is given need no start-up.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * Empty here; real Fabric starts the given kits.
     */
    public static void with(Context context, Object... kits) {
    }
}
