/*
 * Makes a short plain GATT connection to a Bluetooth device and then drops it. The constructor
 * starts a worker thread whose run calls connectDevice. connectDevice arms a Timer and calls
 * connectGatt with the callback held in mGattCallbackConnection. When the callback reports a
 * connection, it logs the serial and posts disConnect two seconds later on the main thread. A
 * reported disconnection calls disConnect at once. disConnect clears the thread reference, closes
 * and nulls the GATT handle, and cancels the timer.
 */
package com.pelmeren.securemotesmartapp.common;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;

import java.util.Timer;
import java.util.TimerTask;

public class BLEPlainConnect implements Runnable{
    public Timer timer;
    private Thread thread;
    public ConnectionFailerTask scheduleTask;
    public BluetoothDevice mDevice;
    public BluetoothGatt mBluetoothGatt;
    public Context mContext;
    private static final String TAG = BLEPlainConnect.class.getSimpleName();
    /**
     * Used only in log lines, to tell which device a connect or disconnect belongs to.
     */
    String serialNo = null;

    public BLEPlainConnect(Context context, BluetoothDevice device,String serialNumber){
        mContext = context;
        mDevice = device;
        serialNo = serialNumber;
        startThread();
    }

    @Override
    public void run() {
            // Skips the connection when stopThread cleared the reference before the worker got to
            // run.
            if (thread != null) {
                connectDevice(mDevice);
            }
    }
    public void startThread(){
        thread = new Thread(this);
        thread.start();
    }

    public void stopThread(){
        if (thread != null) {
            // The field is cleared before the interrupt, so a run that has not started yet sees
            // null and does not connect.
            Thread thTemp = thread;
            thread = null;
            thTemp.interrupt();
        }
    }
    @SuppressLint("NewApi")
    public boolean connectDevice(BluetoothDevice device) {
        timer = new Timer();
        scheduleTask = new ConnectionFailerTask();
        // First run comes after 10 seconds and then every 50 seconds. ConnectionFailerTask cancels
        // both the task and the timer on its first run, so it fires once.
        timer.schedule(scheduleTask, 10000, 50000);

        try {
            if (mContext != null) {
                // autoConnect false requests a direct connection. With a null context no
                // connection is attempted and mBluetoothGatt keeps its previous value.
                mBluetoothGatt = device.connectGatt(mContext, false, mGattCallbackConnection);
            }

        } catch (Exception e) {

        }

        // Returns true in every case, including when connectGatt threw or was skipped.
        return true;
    }
    /**
     * Only stops its own timer when it fires; it does not touch the GATT connection.
     */
    public class ConnectionFailerTask extends TimerTask {

        @Override
        public void run() {
            if(scheduleTask!=null && timer!=null)
            {
                scheduleTask.cancel();
                timer.cancel();
            }
        }
    }

    public final BluetoothGattCallback mGattCallbackConnection = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                ApacheUtils.printDebugLog(Log.WARN,"plain device connected "+serialNo);
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "Connected Device's serial = " + serialNo);
                // disconnect again shortly after the plain connection is made
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        disConnect();
                    }
                }, 2000);

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                disConnect();
            } else {
                // Intermediate states are only logged, together with the GATT status code.
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG,serialNo + "Bluetooth New State = " + newState + " | Status = " + status);
            }
        }
    };

    /**
     * May run twice, once from the delayed post and once from the disconnect callback. A second
     * call finds thread and mBluetoothGatt already null and only cancels the timer again, which
     * has no further effect.
     */
    public void disConnect() {
        try {
            ApacheUtils.printDebugLog(Log.WARN,"plain device disconnected "+serialNo);
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "Disconnected Device's serial = " + serialNo);
            stopThread();
            if(mBluetoothGatt!=null) {
                mBluetoothGatt.close();
            }
            mBluetoothGatt=null;
            if(scheduleTask!=null && timer!=null)
            {
                scheduleTask.cancel();
                timer.cancel();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

}
