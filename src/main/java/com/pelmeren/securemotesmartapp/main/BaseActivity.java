/*
 * On each touch-down, while SecuRemoteSmart.BDA is connected to a device whose name does not start
 * with "DEVKIT", replaces the timer shared through Utils with a new ConnectionTimer. The new timer
 * runs 30 seconds and ticks every second, so user activity keeps pushing its expiry back. The
 * event is always passed on to normal dispatch.
 */
package com.pelmeren.securemotesmartapp.main;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.MotionEvent;

import com.pelmeren.securemotesmartapp.common.ConnectionTimer;
import com.pelmeren.securemotesmartapp.common.Utils;

/*
 * 
 * This activity class is responsible for detecting user touch event and restarting the connection timer based on device connect status & device type.
 * 
 */
public class BaseActivity extends Activity
{
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev)
  {
    switch (ev.getAction())
    {
      case MotionEvent.ACTION_DOWN:
        // Skips DEVKIT devices.
        if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()
            && SecuRemoteSmart.home_screen_device_name != null && !SecuRemoteSmart.home_screen_device_name.startsWith("DEVKIT"))
        {

          // Cancels the previous countdown first, so only one timer is active at a time.
          if (Utils.getTimer() != null)
          {
            Utils.getTimer().cancel();
          }
          // Disconnects after 30 seconds.
          SecuRemoteSmart.BDA.setIsautoConnect(false);
          // 30000 ms total with a 1000 ms tick. Auto-connect is switched off before the timer
          // starts.
          CountDownTimer timer = new ConnectionTimer((SecuRemoteSmartApp) getApplicationContext(), 30000L, 1000L, SecuRemoteSmart.home_screen_device_name).start();
          Utils.setTimer(timer);

        }
        break;
    }

    return super.dispatchTouchEvent(ev);
  }

}
