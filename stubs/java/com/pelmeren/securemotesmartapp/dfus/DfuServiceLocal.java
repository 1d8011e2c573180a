// Stand-in for the DFU service that Nordic's DFU library (not served by Maven Central) provides,
// written from what the DFU screens send and read. It opens the firmware file that
// DfuServiceInitiator names (of a zip, the first .bin image in it), connects to the device in
// bootloader mode, finds the DFU service with the UUIDs given and sends the image in a small
// protocol of its own: on the control point [1 start][image size, uint32 LE], which the device
// answers with a notification [0x10][1][status]; then the image in 20-byte writes to the packet
// characteristic, with a receipt [0x11][bytes received, uint32 LE] awaited every n packets when
// the initiator enables packet receipts (asked for with [8][n, uint16 LE] before the start); the
// device answers [0x10][3][status] once the size told has come in; then [4] validate, answered
// [0x10][4][status], and [5] activate, on which the device resets. Status 1 is success.
// It broadcasts BROADCAST_PROGRESS with -1 connecting, -2 starting, the percent as packets go,
// -4 validating, -5 disconnecting, -6 completed or -7 aborted, and BROADCAST_ERROR with one of
// the codes below, or ERROR_DEVICE | status when the device answers with an error. EXTRA_ACTION
// on BROADCAST_ACTION: 0 pauses, 1 resumes, 2 aborts. Left out: the init packet (.dat) and its
// signature, secure DFU's own protocol (the same small one runs on the secure UUIDs), Intel HEX
// files, and zips of several parts (soft device, bootloader).
package com.pelmeren.securemotesmartapp.dfus;

import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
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

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DfuServiceLocal extends IntentService {

    static final String BROADCAST_PROGRESS = "no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS";
    static final String BROADCAST_ERROR = "no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR";
    static final String BROADCAST_ACTION = "no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION";
    static final String EXTRA_DATA = "no.nordicsemi.android.dfu.extra.EXTRA_DATA";
    static final String EXTRA_ACTION = "no.nordicsemi.android.dfu.extra.EXTRA_ACTION";

    static final int PROGRESS_CONNECTING = -1;
    static final int PROGRESS_STARTING = -2;
    static final int PROGRESS_VALIDATING = -4;
    static final int PROGRESS_DISCONNECTING = -5;
    static final int PROGRESS_COMPLETED = -6;
    static final int PROGRESS_ABORTED = -7;
    static final int ACTION_PAUSE = 0;
    static final int ACTION_RESUME = 1;
    static final int ACTION_ABORT = 2;

    static final int ERROR_FILE_NOT_FOUND = 1;
    static final int ERROR_CONNECTION = 2;
    static final int ERROR_SERVICE_NOT_FOUND = 3;
    static final int ERROR_FILE_INVALID = 4;
    static final int ERROR_DEVICE = 0x100;

    private static final int OP_START = 1, OP_RECEIVE = 3, OP_VALIDATE = 4, OP_ACTIVATE = 5, OP_RECEIPTS = 8,
            OP_RESPONSE = 0x10, OP_RECEIPT = 0x11, SUCCESS = 1;
    private static final int PACKET_SIZE = 20;
    private static final long TIMEOUT_MILLIS = 20000;
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private volatile boolean aborted;
    private volatile boolean paused;
    private volatile boolean connected;
    /** A permit for each GATT operation that the device has completed. */
    private final Semaphore completed = new Semaphore(0);
    private final BlockingQueue<byte[]> notifications = new LinkedBlockingQueue<>();

    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int action = intent.getIntExtra(EXTRA_ACTION, -1);
            aborted |= action == ACTION_ABORT;
            paused = action == ACTION_PAUSE || (paused && action != ACTION_RESUME);
        }
    };

    /** The transfer ends with the given error code. */
    private static final class Failure extends Exception {
        final int code;

        Failure(int code) {
            this.code = code;
        }
    }

    public DfuServiceLocal() {
        super("DfuServiceLocal");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        aborted = false;
        paused = false;
        connected = false;
        completed.drainPermits();
        notifications.clear();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(actionReceiver, new IntentFilter(BROADCAST_ACTION));
        BluetoothGatt gatt = null;
        try {
            String address = intent.getStringExtra(DfuServiceInitiator.EXTRA_DEVICE_ADDRESS);
            log("Starting DFU for " + intent.getStringExtra(DfuServiceInitiator.EXTRA_DEVICE_NAME) + " (" + address + ")");
            // No notification is shown as progress goes; Nordic's service posts one unless the
            // initiator disables it.
            sendProgress(PROGRESS_CONNECTING);
            byte[] image = readImage((Uri) intent.getParcelableExtra(DfuServiceInitiator.EXTRA_FILE_URI),
                    intent.getStringExtra(DfuServiceInitiator.EXTRA_FILE_PATH), intent.getIntExtra(DfuServiceInitiator.EXTRA_FILE_TYPE, 0));
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
            if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
                throw new Failure(ERROR_CONNECTION);
            }
            gatt = adapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
            await(ERROR_CONNECTION);
            if (!connected || !gatt.discoverServices()) {
                throw new Failure(ERROR_CONNECTION);
            }
            await(ERROR_CONNECTION);
            UUID serviceUuid = (UUID) intent.getSerializableExtra(DfuServiceInitiator.EXTRA_SERVICE_UUID);
            BluetoothGattService dfuService = serviceUuid != null ? gatt.getService(serviceUuid) : null;
            BluetoothGattCharacteristic controlPoint = dfuService == null ? null
                    : dfuService.getCharacteristic((UUID) intent.getSerializableExtra(DfuServiceInitiator.EXTRA_CONTROL_POINT_UUID));
            BluetoothGattCharacteristic packet = dfuService == null ? null
                    : dfuService.getCharacteristic((UUID) intent.getSerializableExtra(DfuServiceInitiator.EXTRA_PACKET_UUID));
            if (controlPoint == null || packet == null || controlPoint.getDescriptor(CCCD) == null
                    || !gatt.setCharacteristicNotification(controlPoint, true)) {
                throw new Failure(ERROR_SERVICE_NOT_FOUND);
            }
            sendProgress(PROGRESS_STARTING);
            BluetoothGattDescriptor cccd = controlPoint.getDescriptor(CCCD);
            cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(cccd);
            await(ERROR_CONNECTION);
            int receipts = intent.getBooleanExtra(DfuServiceInitiator.EXTRA_PRN_ENABLED, false)
                    ? intent.getIntExtra(DfuServiceInitiator.EXTRA_PRN_VALUE, 0) : 0;
            if (receipts > 0) {
                write(gatt, controlPoint, new byte[] {OP_RECEIPTS, (byte) receipts, (byte) (receipts >> 8)});
            }
            write(gatt, controlPoint, new byte[] {OP_START, (byte) image.length, (byte) (image.length >> 8),
                    (byte) (image.length >> 16), (byte) (image.length >> 24)});
            answer(OP_START);
            int lastPercent = -1;
            for (int offset = 0, packets = 0; offset < image.length; ) {
                while (paused && !aborted) {
                    Thread.sleep(50);
                }
                int end = Math.min(image.length, offset + PACKET_SIZE);
                write(gatt, packet, Arrays.copyOfRange(image, offset, end));
                offset = end;
                if (receipts > 0 && ++packets % receipts == 0 && offset < image.length) {
                    byte[] receipt = next();
                    // Only the opcode is checked, and the byte count in the receipt is not read;
                    // Nordic's service compares that count with the bytes it has sent.
                    if (receipt[0] != OP_RECEIPT) {
                        throw new Failure(ERROR_DEVICE | (receipt.length > 2 ? receipt[2] : 0));
                    }
                }
                int percent = (int) (offset * 100L / image.length);
                if (percent != lastPercent) {
                    sendProgress(percent);
                    lastPercent = percent;
                }
            }
            answer(OP_RECEIVE);
            sendProgress(PROGRESS_VALIDATING);
            write(gatt, controlPoint, new byte[] {OP_VALIDATE});
            answer(OP_VALIDATE);
            // No answer is awaited, and the link is dropped from this side at once; Nordic's
            // service waits for the device to disconnect as it resets.
            write(gatt, controlPoint, new byte[] {OP_ACTIVATE});
            sendProgress(PROGRESS_DISCONNECTING);
            gatt.disconnect();
            sendProgress(PROGRESS_COMPLETED);
        } catch (Failure failure) {
            if (aborted) {
                sendProgress(PROGRESS_ABORTED);
            } else {
                sendError(failure.code);
            }
        } catch (InterruptedException | SecurityException e) {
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
            connected = status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED;
            completed.release();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            completed.release();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            completed.release();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Every status releases a permit, as in the other callbacks; Nordic's service ends the
            // transfer with a connection error when the status is not GATT_SUCCESS.
            completed.release();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            notifications.add(value.clone());
        }
    };

    /** Waits for the device to complete the last GATT operation; fails with the code on an abort, a timeout or a lost link. */
    private void await(int code) throws Failure, InterruptedException {
        for (long end = System.currentTimeMillis() + TIMEOUT_MILLIS; !aborted && System.currentTimeMillis() < end; ) {
            if (completed.tryAcquire(50, TimeUnit.MILLISECONDS)) {
                return;
            }
        }
        throw new Failure(code);
    }

    private void write(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) throws Failure, InterruptedException {
        characteristic.setValue(value);
        if (aborted || !connected || !gatt.writeCharacteristic(characteristic)) {
            throw new Failure(ERROR_CONNECTION);
        }
        await(ERROR_CONNECTION);
    }

    /** The device's next notification on the control point. */
    private byte[] next() throws Failure, InterruptedException {
        for (long end = System.currentTimeMillis() + TIMEOUT_MILLIS; !aborted && System.currentTimeMillis() < end; ) {
            byte[] value = notifications.poll(50, TimeUnit.MILLISECONDS);
            if (value != null && value.length > 0) {
                return value;
            }
        }
        throw new Failure(ERROR_CONNECTION);
    }

    /** Waits for the device's answer to the operation; fails unless it is a success. */
    private void answer(int operation) throws Failure, InterruptedException {
        byte[] value;
        do {
            value = next();
        } while (value[0] != OP_RESPONSE || value.length < 3 || value[1] != operation);
        if (value[2] != SUCCESS) {
            log("The device answered operation " + operation + " with status " + value[2]);
            throw new Failure(ERROR_DEVICE | value[2]);
        }
    }

    /** The image to send: the file itself, or of a zip (type 0) the first .bin file in it. */
    private byte[] readImage(Uri uri, String path, int fileType) throws Failure {
        try (InputStream file = uri != null ? getContentResolver().openInputStream(uri) : new FileInputStream(path)) {
            InputStream in = file;
            if (fileType == 0) {
                ZipInputStream zip = new ZipInputStream(file);
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null && !entry.getName().endsWith(".bin")) {
                    // the manifest and the init packet are not sent
                }
                if (entry == null) {
                    throw new Failure(ERROR_FILE_INVALID);
                }
                in = zip;
            }
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                image.write(buffer, 0, n);
            }
            if (image.size() == 0) {
                throw new Failure(ERROR_FILE_INVALID);
            }
            return image.toByteArray();
        } catch (IOException | RuntimeException e) {
            log("Firmware file not readable: " + e.getMessage());
            throw new Failure(ERROR_FILE_NOT_FOUND);
        }
    }

    private void sendProgress(int progress) {
        // Only EXTRA_DATA is sent; Nordic's progress broadcasts also carry the device address, the
        // part numbers and the transfer speeds.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BROADCAST_PROGRESS).putExtra(EXTRA_DATA, progress));
    }

    private void sendError(int error) {
        log("DFU error " + error);
        // Nordic's error broadcast also carries the device address and an error type; receivers
        // here get only the code.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BROADCAST_ERROR).putExtra(EXTRA_DATA, error));
    }

    private void log(String message) {
        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DfuServiceLocal", message);
    }
}
