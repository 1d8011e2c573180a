// Stand-in for the DFU service that Nordic's DFU library (not served by Maven Central) provides.
// It reports on the library's local broadcasts as the DFU screens expect: it checks the firmware
// file, connects to the device in bootloader mode over BLE and looks for the DFU service with
// the UUIDs given by DfuServiceInitiator. The bootloader's transfer protocol comes with the
// library and is not in this build, so the upload then ends with ERROR_TRANSFER_NOT_AVAILABLE;
// an abort (EXTRA_ACTION 2) ends it as aborted.
package com.pelmeren.securemotesmartapp.dfus;

import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;

import java.io.File;
import java.io.InputStream;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DfuServiceLocal extends IntentService {

    static final String BROADCAST_PROGRESS = "no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS";
    static final String BROADCAST_ERROR = "no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR";
    static final String BROADCAST_ACTION = "no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION";
    static final String EXTRA_DATA = "no.nordicsemi.android.dfu.extra.EXTRA_DATA";
    static final String EXTRA_ACTION = "no.nordicsemi.android.dfu.extra.EXTRA_ACTION";

    static final int PROGRESS_CONNECTING = -1;
    static final int PROGRESS_STARTING = -2;
    static final int PROGRESS_ABORTED = -7;
    static final int ACTION_ABORT = 2;

    static final int ERROR_FILE_NOT_FOUND = 1;
    static final int ERROR_CONNECTION = 2;
    static final int ERROR_SERVICE_NOT_FOUND = 3;
    static final int ERROR_TRANSFER_NOT_AVAILABLE = 4;

    private static final long CONNECT_TIMEOUT_SECONDS = 20;

    private volatile boolean aborted;
    private volatile boolean servicesDiscovered;
    private CountDownLatch latch;

    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra(EXTRA_ACTION, 0) == ACTION_ABORT) {
                aborted = true;
                if (latch != null) {
                    latch.countDown();
                }
            }
        }
    };

    public DfuServiceLocal() {
        super("DfuServiceLocal");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        aborted = false;
        servicesDiscovered = false;
        latch = new CountDownLatch(1);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(actionReceiver, new IntentFilter(BROADCAST_ACTION));
        BluetoothGatt gatt = null;
        try {
            String address = intent.getStringExtra(DfuServiceInitiator.EXTRA_DEVICE_ADDRESS);
            log("Starting DFU for " + intent.getStringExtra(DfuServiceInitiator.EXTRA_DEVICE_NAME) + " (" + address + ")");
            sendProgress(PROGRESS_CONNECTING);
            if (!isFileReadable((Uri) intent.getParcelableExtra(DfuServiceInitiator.EXTRA_FILE_URI),
                    intent.getStringExtra(DfuServiceInitiator.EXTRA_FILE_PATH))) {
                sendError(ERROR_FILE_NOT_FOUND);
                return;
            }
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
            if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
                sendError(ERROR_CONNECTION);
                return;
            }
            gatt = adapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
            latch.await(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (aborted) {
                sendProgress(PROGRESS_ABORTED);
            } else if (!servicesDiscovered || gatt == null) {
                sendError(ERROR_CONNECTION);
            } else {
                UUID serviceUuid = (UUID) intent.getSerializableExtra(DfuServiceInitiator.EXTRA_SERVICE_UUID);
                BluetoothGattService dfuService = serviceUuid != null ? gatt.getService(serviceUuid) : null;
                if (dfuService == null
                        || dfuService.getCharacteristic((UUID) intent.getSerializableExtra(DfuServiceInitiator.EXTRA_CONTROL_POINT_UUID)) == null
                        || dfuService.getCharacteristic((UUID) intent.getSerializableExtra(DfuServiceInitiator.EXTRA_PACKET_UUID)) == null) {
                    sendError(ERROR_SERVICE_NOT_FOUND);
                } else {
                    sendProgress(PROGRESS_STARTING);
                    log("DFU service found; the bootloader transfer is not available in this build.");
                    sendError(ERROR_TRANSFER_NOT_AVAILABLE);
                }
            }
        } catch (InterruptedException e) {
            sendError(ERROR_CONNECTION);
        } catch (SecurityException e) {
            sendError(ERROR_CONNECTION);
        } finally {
            broadcastManager.unregisterReceiver(actionReceiver);
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else {
                latch.countDown();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            servicesDiscovered = status == BluetoothGatt.GATT_SUCCESS;
            latch.countDown();
        }
    };

    private boolean isFileReadable(Uri uri, String path) {
        if (uri != null) {
            try {
                InputStream inputStream = getContentResolver().openInputStream(uri);
                if (inputStream != null) {
                    inputStream.close();
                    return true;
                }
            } catch (Exception e) {
                log("Firmware file not readable: " + e.getMessage());
            }
        }
        return path != null && new File(path).canRead();
    }

    private void sendProgress(int progress) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BROADCAST_PROGRESS).putExtra(EXTRA_DATA, progress));
    }

    private void sendError(int error) {
        log("DFU error " + error);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BROADCAST_ERROR).putExtra(EXTRA_DATA, error));
    }

    private void log(String message) {
        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DfuServiceLocal", message);
    }
}
