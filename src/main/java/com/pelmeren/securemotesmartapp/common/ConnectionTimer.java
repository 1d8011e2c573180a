/*
 * Counts down a connection time limit. When it finishes, it broadcasts ACTION_DISCONNECTTIMER with
 * the device serial in the errorCode extra. Before broadcasting it resets the shared BDA retry
 * count. It sends nothing when the home-screen device is a DEVKIT, no operation is running, and
 * this timer belongs to that same device.
 */
package com.pelmeren.securemotesmartapp.common;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;

public class ConnectionTimer extends CountDownTimer {
    Context context;
    public String deviceSerail;

    public ConnectionTimer(long startTime, long interval) {
        super(startTime, interval);

    }

    /**
     * Only this constructor sets context and deviceSerail, which onFinish uses to send the
     * broadcast.
     */
    public ConnectionTimer(Context mContext, long counttime, long countinterval,String Serial) {
        super(counttime, countinterval);
        context = mContext;
        deviceSerail=Serial;
    }

    @Override
    public void onFinish() {
        ApacheUtils.printDebugLog(Log.WARN," 30sec timer called");
        if(SecuRemoteSmart.BDA!=null)
        {
            SecuRemoteSmart.BDA.retryCount = 0;
            // no disconnect broadcast for an idle dev kit shown on the home screen
            if(SecuRemoteSmart.home_screen_device_name.startsWith("DEVKIT") && !SecuRemoteSmart.BDA.isOpeRunning)
            {
                ApacheUtils.printDebugLog(Log.DEBUG,"30sec timer cancel dew to devkit");
                // Returns only when this timer's serial matches the home-screen name, ignoring
                // case. A timer for another serial still broadcasts.
                if(deviceSerail.equalsIgnoreCase(SecuRemoteSmart.home_screen_device_name))
                    return;
            }
        }
        Intent broadcastIntent = new Intent("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER");
        broadcastIntent.putExtra("errorCode",deviceSerail);
        context.sendBroadcast(broadcastIntent);


    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

}
