/*
 * Adds Bluetooth hooks to DFU control: a GATT callback accessor, whose class adds an empty
 * disconnect hook, and bond-state change notification.
 */
package com.pelmeren.securemotesmartapp.dfus;

import android.bluetooth.BluetoothGattCallback;

/**
 * The callback interface that handles Bluetooth events.
 */
interface DfuCallback extends DfuController {

    DfuGattCallback getGattCallback();

    void onBondStateChanged(int bondState);

    class DfuGattCallback extends BluetoothGattCallback {
        public void onDisconnected() {}
    }
}
