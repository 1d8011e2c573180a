/*
 * Confirmation dialog for stopping a firmware upload. Each button sends one action to the DFU
 * service as a local broadcast. Yes also calls the hosting activity back through
 * CancelFragmentListener, so the activity can update its screen.
 */
package com.pelmeren.securemotesmartapp.dfus.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.pelmeren.securemotesmartapp.R;

/**
 * Asks whether to cancel the firmware upload, which the DFU screens pause before showing this.
 * Yes aborts the upload and tells the screen; No resumes it.
 */
public class UploadCancelFragment extends DialogFragment {

    public interface CancelFragmentListener {
        void onCancelUpload();
    }

    /**
     * The hosting activity, cast in onAttach. An activity that doesn't implement
     * CancelFragmentListener fails there with a ClassCastException.
     */
    private CancelFragmentListener mListener;

    public static UploadCancelFragment getInstance() {
        return new UploadCancelFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (CancelFragmentListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses and outside touches don't close the dialog, so the paused upload only
        // leaves that state through Yes or No.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.smart_alert)
                .setMessage(R.string.validatelogin_dfu_cancel_message)
                .setPositiveButton(R.string.smart_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The abort is sent before the listener runs, so the service is told
                        // first.
                        sendAction(2);
                        if (mListener != null) {
                            mListener.onCancelUpload();
                        }
                    }
                })
                .setNegativeButton(R.string.smart_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resumes the upload. The listener isn't called.
                        sendAction(1);
                    }
                })
                .create();
    }

    /**
     * 0 pauses, 1 resumes and 2 aborts the running DFU service.
     */
    private void sendAction(int action) {
        Intent intent = new Intent("no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION");
        intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_ACTION", action);
        // Sent through LocalBroadcastManager, so only receivers registered with it in this app's
        // process get it.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }
}
