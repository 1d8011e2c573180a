/*
 * Provides a modal progress dialog that callers open through the static show method. show stores
 * the new dialog in dialogPro and schedules a shared 120-second timer that dismisses whatever
 * dialogPro holds, and every dismissal goes through the overridden dismiss, which cancels that
 * timer. The close button, when shown, resets operation state on SecuRemoteSmart.BDA and sends one
 * of two broadcasts, depending on whether the app reports a live connection. Because the dialog
 * and timer are static, a second show replaces the first dialog in dialogPro and restarts the
 * timer.
 */
package com.pelmeren.securemotesmartapp.customs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;

/**
 * Progress bar screen custom class
 */
public class ProgressColors extends Dialog {
    /**
     * Latest dialog created by show; the timer and the close button act on this instance, not on
     * the one they were set up for.
     */
    public static ProgressColors dialogPro;
    /**
     * The no-argument Handler binds to the looper of the thread that loads this class, so the
     * timer runs on that thread.
     */
    private static Handler mHandler = new Handler();

    public ProgressColors(Context context) {
        super(context);
    }

    public ProgressColors(Context context, int theme) {
        super(context, theme);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * A null or empty message leaves the views unchanged; otherwise the progress view and the
     * message are made visible and the text is trimmed, so "  Saving  " shows as "Saving".
     */
    public void setMessage(CharSequence message) {
        if (message != null && message.length() > 0) {
            findViewById(R.id.progress_).setVisibility(View.VISIBLE);
            TextView txt = (TextView) findViewById(R.id.progress_hud_msg);
            txt.setVisibility(View.VISIBLE);
            txt.setText(message.toString().trim());
            txt.invalidate();
        }
    }

    /**
     * Show dialog with message and TextView
     *
     * @param context
     * @param message
     * @param cancelable
     * @param isShowCancelBtn
     * @return
     */
    public static ProgressColors show(Context context, CharSequence message, boolean cancelable, boolean isShowCancelBtn) {
        // Any pending timer is removed before a new one is posted, so only one is ever queued;
        // 120000 ms is two minutes.
        if (backgroundTask != null) {
            mHandler.removeCallbacks(backgroundTask);
        }
        mHandler.postDelayed(backgroundTask, 120000);

        dialogPro = new ProgressColors(context, R.style.DialogActivity);
        dialogPro.setTitle("");
        dialogPro.setContentView(R.layout.activity_progress_);
        // GONE rather than INVISIBLE, so an empty message takes no room in the layout.
        if (message == null || message.length() == 0) {
            dialogPro.findViewById(R.id.progress_hud_msg).setVisibility(View.GONE);
        } else {
            TextView txt = (TextView) dialogPro.findViewById(R.id.progress_hud_msg);
            txt.setText(message);
        }
        dialogPro.setCancelable(cancelable);

        ImageView ivCloseImg = (ImageView) dialogPro.findViewById(R.id.ivclose);
        // The listener is attached even when the button is hidden; INVISIBLE keeps the button's
        // space in the layout.
        if (isShowCancelBtn) {
            ivCloseImg.setVisibility(View.VISIBLE);
        } else {
            ivCloseImg.setVisibility(View.INVISIBLE);
        }
        ivCloseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When connected, only the progress is removed and BDA's queued commands are
                // cleared; otherwise the operation state is reset and the disconnect-timer
                // broadcast is sent.
                if (SecuRemoteSmartApp.isAlreadyConnected) {
                    ApacheUtils.printDebugLog(Log.WARN, "Remove Progress");
                    broadcastUpdate("com.pelmeren.hickorysmart.ACTION_REMOVE_PROGRESSBAR", context);
                    if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
                        SecuRemoteSmart.BDA.retryCommandName = "";
                        SecuRemoteSmart.BDA.isOpeRunning = false;
                        SecuRemoteSmart.BDA.localOpeRunning = false;
                        SecuRemoteSmart.BDA.commandname = SecuRemoteSmart.BDA.OperationType = "";
                        if (SecuRemoteSmart.BDA.bdaCommandQueue != null) SecuRemoteSmart.BDA.bdaCommandQueue.clear();
                        if (SecuRemoteSmart.BDA.operationQueue != null) SecuRemoteSmart.BDA.operationQueue.clear();
                    }
                } else {
                    ApacheUtils.printDebugLog(Log.WARN, "disconnect timer");
                    // Set before the broadcast so receivers can read it.
                    SecuRemoteSmartApp.isCancelledPressed = true;
                    if (SecuRemoteSmart.BDA != null) {
                        SecuRemoteSmart.opeType = "";
                        SecuRemoteSmart.BDA.currentStatus = SecuRemoteSmart.BDA.retryCommandName = "";
                        SecuRemoteSmart.BDA.isOpeRunning = false;
                        SecuRemoteSmart.BDA.localOpeRunning = false;
                        SecuRemoteSmart.BDA.commandname = SecuRemoteSmart.BDA.OperationType = "";
                    }
                    broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", context);
                }
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ProgressColors", "ProgressBar cancel button is pressed.");
                // Dismisses the dialog held in dialogPro at click time, which also cancels the
                // timer.
                dialogPro.dismiss();
            }
        });

        // The attributes object is edited in place and then reapplied; assigning flags replaces
        // every existing window flag with FLAG_DIM_BEHIND, dimming the screen behind to 40
        // percent.
        dialogPro.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialogPro.getWindow().getAttributes();
        lp.dimAmount = 0.4f;
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialogPro.getWindow().setAttributes(lp);

        dialogPro.show();

        return dialogPro;
    }

    /**
     * Runs two minutes after the latest show unless dismiss or removedHander cancels it first.
     */
    private static Runnable backgroundTask = new Runnable() {
        public void run() {
            if (dialogPro != null) {
                ApacheUtils.printDebugLog(Log.WARN, "handler called for dismiss progress");
                dialogPro.dismiss();
            }
        }
    };

    /**
     * Cancels the pending timer only when isAllow is true; false does nothing.
     */
    public static void removedHander(boolean isAllow) {
        if (isAllow) {
            if (backgroundTask != null) {
                mHandler.removeCallbacks(backgroundTask);
            }
        }
    }

    /**
     * Sending intent to specified action.
     *
     * @param action
     * @param context
     */
    public static void broadcastUpdate(final String action, Context context) {
        ApacheUtils.printDebugLog(Log.WARN, "SecuRemoteSmart.home_screen_device_name " + SecuRemoteSmart.home_screen_device_name);
        final Intent intent = new Intent(action);
        // The device name travels in an extra keyed "errorCode".
        intent.putExtra("errorCode", SecuRemoteSmart.home_screen_device_name);
        context.sendBroadcast(intent);
    }

    @Override
    public void dismiss() {
        // Dialog.cancel also ends up here, so every close path cancels the timer.
        super.dismiss();
        if (backgroundTask != null) {
            mHandler.removeCallbacks(backgroundTask);
        }
    }
}
