/*
 * Runs one Bluetooth LE scan per intent and reports the result on the Otto bus as a single
 * ScanResponse. onHandleIntent copies the extras into fields, posts a timeout runnable and starts
 * the scan. For each named device, mLeScanCallback compares the scan record with the passed UUID
 * using three decoders. When random checking is on, it also compares the passed random number with
 * the one getRandomNumber reads. The first match stops the scan, cancels the timeout and posts
 * status 1 with the device; if the timeout runs first, it stops the scan and posts status 0 with
 * DeviceNotFound. The static isDFU flag gates the callback: once it is false, later callbacks only
 * stop the scan.
 */
package com.pelmeren.securemotesmartapp.dfus.services;

import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.wrappers.ScanResponse;
import com.squareup.otto.Bus;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BLEScanService extends IntentService {

    /**
     * Timeouts in milliseconds for handler.postDelayed: 10 seconds when isDFU is false, 60 seconds
     * in the DFU case.
     */
    private static final long SCAN_PERIOD = 10000;
    private static final long SCAN_PERIOD_DFU = 60000;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Bound to the main looper in onCreate, so the timeout runnable runs on the main thread and
     * not on the worker thread that handles the intent.
     */
    private Handler handler;
    /**
     * Static, so all instances share it and other classes can read it; set from the intent and
     * cleared on a match or timeout, after which onLeScan no longer looks for a device.
     */
    public static boolean isDFU = false;
    private Bus bus;
    private String passingSerialNumber;
    private String passedUUID;
    private int passedRandom;
    public boolean isNrf52 = false;
    /**
     * When true, a UUID match also needs fetchedNumber to equal passedRandom, unless passedRandom
     * is 99999.
     */
    public static boolean isRandomCheck = false;
    private SecuRemoteSmartApp sciterNRFToolbox;
    /**
     * True once a random-number match has been logged in the current scan.
     */
    private boolean isRandomMatched = false;

    public BLEScanService() {
        super("BLEScanService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sciterNRFToolbox = SecuRemoteSmartApp.get(this);
        bluetoothAdapter = sciterNRFToolbox.getBluetoothAdapter();
        handler = new Handler(getMainLooper());
        bus = sciterNRFToolbox.provideBus();
        // Registered here and unregistered in sendScanResponse after the one response is posted;
        // with a null bus no response is ever delivered.
        if (bus != null) {
            bus.register(this);
        }
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        if (workIntent.getExtras() != null) {
            passingSerialNumber = workIntent.getStringExtra("SerialNumber");
            isDFU = workIntent.getBooleanExtra("isDFU", false);
            // PassedScanServiceUUID is required whenever extras exist: a missing extra gives null
            // and trim throws.
            passedUUID = workIntent.getStringExtra("PassedScanServiceUUID").trim();
            passedRandom = workIntent.getIntExtra("RandomNumber", 0);
            isRandomCheck = workIntent.getBooleanExtra("isRandomCheck", false);
            isNrf52 = workIntent.getBooleanExtra("isNrf52", false);
            // Reset for each intent so a match logged in an earlier scan does not suppress this
            // scan's log line.
            isRandomMatched = false;
            // The timeout is posted before the scan starts, so even with a null or disabled
            // adapter the caller still gets a DeviceNotFound response when the period ends.
            if (isDFU) {
                handler.postDelayed(stopLeScanRunnable, SCAN_PERIOD_DFU);
            } else {
                handler.postDelayed(stopLeScanRunnable, SCAN_PERIOD);
            }
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                // Results arrive on mLeScanCallback; onHandleIntent returns right away and does
                // not wait for them.
                bluetoothAdapter.startLeScan(mLeScanCallback);
                ApacheUtils.printDebugLog(Log.DEBUG, "DFU Scanning start " + isDFU);
            }
        }
    }

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                byte[] scanRecord) {
            try {

                final String deviceName = device.getName();
                // Devices without a name are ignored entirely, even by the stop branch below.
                if (deviceName != null && !TextUtils.isEmpty(deviceName)) {
                    if (isDFU) {
                        // Also sets softUploadedByte as a side effect, which the next lines read.
                        int fetchedNumber = getRandomNumber(scanRecord);
                        // For any passed UUID other than the fixed one, a softUploadedByte of 1
                        // replaces the advertised number with passedRandom, so the random check
                        // below always passes for that device.
                        if (!passedUUID.equals("EE0BBEBC25A9D2822E4E26F5412A499F")) {
                            if (softUploadedByte == 1) {
                                fetchedNumber = passedRandom;
                            }
                        }
                        // Hex of the whole raw record, two uppercase digits per byte, used by
                        // decodeUUIDForDFU and by the substring test below.
                        StringBuilder sb = new StringBuilder();
                        for (byte bees : scanRecord) {
                            sb.append(String.format("%02X", bees));
                        }
                        String gotString = sb.toString();
                        String dfuUUID = null;
                        String dfusndkUUID = null;
                        String dfuUUIDNew = null;
                        // 99999 acts as a wildcard that matches any fetched number.
                        if ((passedRandom == fetchedNumber || passedRandom == 99999) && !isRandomMatched) {
                            isRandomMatched = true;
                            ApacheUtils.printDebugLog(Log.DEBUG, "Random number is matched BLEScan service " + passedRandom + " isNrf52 " + isNrf52 + " gotString " + gotString);
                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BLEScanService", "Random number is matched = " + passedRandom);
                        }
                        // The fixed UUID is read from the hex string. Any other UUID is tried
                        // first with the offset decoder and then with the little-endian AD
                        // decoder. Only when that decoder returns a different non-null UUID is the
                        // hex decoder tried, and its result is compared with a second fixed string
                        // rather than with passedUUID.
                        if (passedUUID.equals("EE0BBEBC25A9D2822E4E26F5412A499F")) {
                            dfuUUID = decodeUUIDForDFU(gotString).trim();
                        } else if (!passedUUID.equals("EE0BBEBC25A9D2822E4E26F5412A499F")) {
                            dfuUUID = decodeUUIDForDFUSDK(scanRecord);
                            if (dfuUUID == null || !dfuUUID.equalsIgnoreCase(passedUUID)) {
                                dfuUUIDNew = decodeUUIDForDFUreverse(scanRecord);
                                if (dfuUUIDNew != null && !dfuUUIDNew.equalsIgnoreCase(passedUUID)) {
                                    dfusndkUUID = decodeUUIDForDFU(gotString);
                                }
                            }
                        }
                        // Any one test is enough: on nRF52 the hex record contains 023A or 043A
                        // anywhere, or a decoded UUID equals passedUUID, or the hex-decoded one
                        // equals the second fixed string; all comparisons ignore case.
                        if ((isNrf52 && (gotString != null && (gotString.contains("023A") || gotString.contains("043A")))) || (dfuUUIDNew != null && dfuUUIDNew.equalsIgnoreCase(passedUUID)) || (dfuUUID != null && dfuUUID.equalsIgnoreCase(passedUUID)) || (dfusndkUUID != null && dfusndkUUID.equalsIgnoreCase("EE0BBEBC25A9D2822E4E26F5512A499F"))) {
                            if (!isRandomCheck || (fetchedNumber == passedRandom || passedRandom == 99999)) {
                                // Cleared first, so callbacks that arrive before the scan actually
                                // stops fall into the else branch and post nothing more.
                                isDFU = false;
                                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                                    bluetoothAdapter.stopLeScan(mLeScanCallback);
                                }
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BLEScanService", "Got DFU Device.");
                                // Removing the timeout keeps it from posting a second,
                                // DeviceNotFound response after this success.
                                if (stopLeScanRunnable != null) {
                                    handler.removeCallbacks(stopLeScanRunnable);
                                    stopLeScanRunnable = null;
                                }
                                ScanResponse scanResponse = new ScanResponse();
                                scanResponse.setBluetoothDevice(device);
                                scanResponse.setSerialNumber(passingSerialNumber);
                                scanResponse.setStatus(1);
                                scanResponse.setMessage("");
                                sendScanResponse(scanResponse);
                            }
                        }
                    } else {
                        // Reached after a match or timeout, or when the intent set isDFU false;
                        // this branch only stops the scan and posts no response.
                        ApacheUtils.printDebugLog(Log.WARN, "LE scan stop when isDFU flag is false ");
                        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                            bluetoothAdapter.stopLeScan(mLeScanCallback);
                        }
                        if (stopLeScanRunnable != null) {
                            handler.removeCallbacks(stopLeScanRunnable);
                            stopLeScanRunnable = null;
                        }
                    }
                }
            } catch (Exception e) {
                // An exception while handling one record is logged and only that device is
                // skipped; scanning continues.
                ApacheUtils.printDebugLog(Log.WARN, "exception when device is scanning " + e.getMessage());
            }
        }

    };

    /**
     * Stops the scan after the timeout and reports that no device was found.
     */
    private Runnable stopLeScanRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared so that late callbacks only stop the scan and cannot report a match after
            // the failure.
            isDFU = false;
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.stopLeScan(mLeScanCallback);
            }
            ApacheUtils.printDebugLog(Log.WARN, "LE scan stop in betweeen ");
            // Status 0 with a null device marks failure; the serial number is echoed so the
            // receiver can tell which request ended.
            ScanResponse scanResponse = new ScanResponse();
            scanResponse.setBluetoothDevice(null);
            scanResponse.setSerialNumber(passingSerialNumber);
            scanResponse.setStatus(0);
            scanResponse.setMessage("DeviceNotFound");
            sendScanResponse(scanResponse);
        }
    };

    /**
     * Posts the scan response on the bus and unregisters from it.
     */
    private void sendScanResponse(ScanResponse scanResponse) {
        // Unregisters right after posting, so this service gets no bus events once its result is
        // out; with no bus nothing is sent.
        if (bus != null) {
            bus.post(scanResponse);
            bus.unregister(this);
        }
    }

    final private static char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte is masked to 0-255 and split into two nibbles; for example (byte)0xA5 gives v 165,
     * high nibble 10 and low nibble 5, so 'A' then '5'.
     */
    private String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    private String decrypt(int[] v) {
        int delta = 0x9e3779b9, sum = delta << 5;

        int k0 = -774724700;
        int k1 = -1243023930;
        int k2 = -499168648;
        int k3 = 256797945;
        byte newByte[] = sciterNRFToolbox.getNewByte();
        for (int i = 0; i < 32; i++) {
            v[1] -= ((v[0] << 4) + k2) ^ (v[0] + sum) ^ ((v[0] >>> 5) + k3);
            v[0] -= ((v[1] << 4) + k0) ^ (v[1] + sum) ^ ((v[1] >>> 5) + k1);
            sum -= delta;
        }
        newByte[0] = (byte) ((v[0] >>> 24) & 0xFF);
        newByte[1] = (byte) ((v[0] >>> 16) & 0xFF);
        newByte[2] = (byte) ((v[0] >>> 8) & 0xFF);
        newByte[3] = (byte) ((v[0]) & 0xFF);

        newByte[4] = (byte) ((v[1] >>> 24) & 0xFF);
        newByte[5] = (byte) ((v[1] >>> 16) & 0xFF);
        newByte[6] = (byte) ((v[1] >>> 8) & 0xFF);
        newByte[7] = (byte) ((v[1]) & 0xFF);

        sum = delta << 5;
        for (int i = 0; i < 32; i++) {
            v[3] -= ((v[2] << 4) + k2) ^ (v[2] + sum) ^ ((v[2] >>> 5) + k3);
            v[2] -= ((v[3] << 4) + k0) ^ (v[3] + sum) ^ ((v[3] >>> 5) + k1);
            sum -= delta;
        }

        newByte[8] = (byte) ((v[2] >>> 24) & 0xFF);
        newByte[9] = (byte) ((v[2] >>> 16) & 0xFF);
        newByte[10] = (byte) ((v[2] >>> 8) & 0xFF);
        newByte[11] = (byte) ((v[2]) & 0xFF);

        newByte[12] = (byte) ((v[3] >>> 24) & 0xFF);
        newByte[13] = (byte) ((v[3] >>> 16) & 0xFF);
        newByte[14] = (byte) ((v[3] >>> 8) & 0xFF);
        newByte[15] = (byte) (v[3] & 0xFF);
        return new String(newByte);
    }

    /**
     * Walks the advertising data as length-type-value structures and returns the first 128-bit
     * service UUID without dashes, or null if none is found or the outer parse throws. The
     * little-endian buffer makes the first eight value bytes the UUID's low half and the next
     * eight its high half.
     */
    private String decodeUUIDForDFUreverse(final byte[] data) {
        try {
            List<UUID> serviceUuids = new ArrayList<>();
            ByteBuffer scanRecord = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            // Needs at least a length byte, a type byte and one more byte; a zero length marks the
            // end of the significant data.
            while (scanRecord.remaining() > 2) {
                byte length = scanRecord.get();
                if (length == 0)
                    break;
                // A failure inside one structure, such as a short read, is swallowed, and the loop
                // goes on from wherever the buffer position has reached.
                try {
                    byte type = scanRecord.get();
                    switch (type) {
                        case 0x02: // Partial list of 16-bit UUIDs
                        case 0x03: // Complete list of 16-bit UUIDs
                            // 16-bit UUIDs are read past but not collected
                            while (length >= 2) {
                                UUID.fromString(String.format(
                                        "%08x-0000-1000-8000-00805f9b34fb", scanRecord.getShort()));
                                length -= 2;
                            }
                            break;

                        case 0x06: // Partial list of 128-bit UUIDs
                        case 0x07: // Complete list of 128-bit UUIDs
                            while (length >= 16) {
                                long lsb = scanRecord.getLong();
                                long msb = scanRecord.getLong();
                                serviceUuids.add(new UUID(msb, lsb));
                                length -= 16;
                            }
                            break;
                        default:
                            ((Buffer) scanRecord).position(scanRecord.position() + length - 1);
                            break;
                    }
                } catch (Exception ex) {
                }
            }
            if (serviceUuids != null && serviceUuids.size() > 0) {
                return serviceUuids.get(0).toString().replace("-", "");
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Parses the uppercase hex string two digits per byte and returns the value hex of the last
     * type-6 structure, in the order the bytes were sent, or an empty string if there is none. For
     * "1106" followed by 32 digits, size is 17, code becomes those 32 digits, and start moves on
     * by 36 to the next structure.
     */
    private String decodeUUIDForDFU(String scanReco) {
        String code = "";
        try {
            int size = 0;
            int type = 0;
            int start = 0;
            do {
                // Stops at the end of the string, and a zero size also ends the loop; a malformed
                // or truncated structure throws into the empty catch, which keeps the last code
                // found.
                if (start == scanReco.length()) {
                    break;
                }
                size = Integer.parseInt(scanReco.substring(start, (start + 2)), 16);
                type = Integer.parseInt(scanReco.substring((start + 2), (start + 2 + 2)), 16);
                switch (type) {
                    case 6:
                        code = scanReco.substring(start + 2 + 2, (start + 2 + size * 2));
                        break;
                    default:
                        break;
                }
                start = start + 2 + size * 2;
            }
            while (size != 0);
        } catch (Exception ex) {
        }
        return code;
    }

    /**
     * Takes the 16 bytes starting at index 13 of the raw record and reverses them, so bytes sent
     * least significant first come out as hex in normal UUID order, without dashes.
     */
    private String decodeUUIDForDFUSDK(final byte[] scanRecord) {
        int startByte = 13;
        byte[] sub = ApacheUtils.subarray(scanRecord, startByte, startByte + 16);
        ApacheUtils.reverse(sub);
        return bytesToHex(sub);
    }

    /**
     * Written by getRandomNumber and read by onLeScan; it keeps its previous value when a record
     * has fewer than seven manufacturer data bytes.
     */
    private int softUploadedByte = 0;

    /**
     * To Get Random Number from the manufacturer specific data of the scan record
     */
    private final int getRandomNumber(final byte[] data) {

        int pos = 0;
        int randomnumber = 0;
        try {
            while (pos < data.length) {

                // Each structure is a length byte followed by a type byte and length - 1 value
                // bytes.
                int fieldLength = data[pos++];
                if (fieldLength == 0) {
                    break;
                }
                int fieldName = getIntFromByte(data[pos]);
                if (fieldName == 0) {
                    break;
                }
                // Type 255 is manufacturer specific data; only the first such structure is read,
                // then the loop stops.
                if (fieldName == 255) {
                    // Copies the value bytes after the type byte, fieldLength - 1 of them.
                    byte manufacturerData[] = Arrays.copyOfRange(data, pos + 1, pos + fieldLength);
                    if (manufacturerData.length > 5) {
                        // Value byte 5 is the random number, 0 to 255, and byte 6 is
                        // softUploadedByte, where any value above 1 becomes 0; value bytes 00 00
                        // 00 00 00 2A 01 give 42 and 1.
                        randomnumber = getIntFromByte(manufacturerData[5]);
                        if (manufacturerData.length > 6) {
                            softUploadedByte = getIntFromByte(manufacturerData[6]);
                            if (softUploadedByte > 1) {
                                softUploadedByte = 0;
                            }
                        }
                    }
                    break;
                }
                pos += fieldLength;
            }
        } catch (Exception e) {
        }
        // 0 when no manufacturer data with at least six value bytes is present, or when parsing
        // throws.
        return randomnumber;
    }

    /**
     * To Convert Byte to Int
     */
    private static final int getIntFromByte(byte b) {
        // Masking maps the signed byte to 0-255, so (byte)-1 becomes 255.
        return Integer.valueOf(b & 0xFF);
    }

}
