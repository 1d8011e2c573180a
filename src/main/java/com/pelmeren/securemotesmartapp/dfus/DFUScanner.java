/*
 * Runs a one-minute Bluetooth LE scan for a device in firmware-update mode and reports the outcome
 * on an Otto bus. The constructor registers the context on the bus and starts the scan. Each
 * advertisement reaches mLeScanCallback, which first reads a number from the manufacturer data
 * with getRandomNumber. It then either searches the hex text for fixed markers (nRF52) or decodes
 * a 128-bit UUID in up to three ways and compares it with the passed UUID. A match, or the timer
 * expiring, calls stopScanning, which stops the scan and posts a ScanResponse with status 1 or -1.
 * The flags make sure only the first of these posts.
 */
package com.pelmeren.securemotesmartapp.dfus;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.wrappers.ScanResponse;
import com.squareup.otto.Bus;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class DFUScanner {


    /**
     * The callback only evaluates advertisements while this is true. stopScanning clears it, so
     * callbacks that arrive after a match or timeout do nothing.
     */
    public boolean isDFU = true;
    /**
     * When true, a UUID match counts only if the scanned random number equals passedRandom, or
     * passedRandom is 99999.
     */
    public boolean isRandomCheck = false;
    /**
     * Only limits the "random number matched" log entry to once per scanner.
     */
    private boolean isRandomMatched = false;
    /**
     * True from bus registration until the single post in sendScanResponse.
     */
    public boolean isBusRegister = false;
    public boolean isNrf52 = false;
    private String passedUUID;
    private int passedRandom;


    private Timer timer;
    private ScheduleTask scheduleTask;  // time-out period to stop scanning DFU devices
    public Context mcontext;
    public SecuRemoteSmartApp appStorage;    // provides the bus and the Bluetooth adapter
    private Bus bus;                // for posting scanning results to a subscriber


    /**
     * A null context leaves every field unset and starts no scan. Otherwise the context itself is
     * registered as the bus subscriber, and scanning starts at once.
     */
    public DFUScanner(Context context, String uuid, int randomNumber, boolean isCheckRandomNumber, boolean isNrf52) {
        if (context != null) {
            mcontext = context;
            appStorage = (SecuRemoteSmartApp) context.getApplicationContext();
            passedUUID = uuid;
            passedRandom = randomNumber;
            isRandomCheck = isCheckRandomNumber;
            bus = appStorage.provideBus();
            this.isNrf52 = isNrf52;
            if (bus != null) {
                isBusRegister = true;
                bus.register(mcontext);
            }
            scanLEDevices();
        }
    }

    /**
     * Cancels any earlier timeout before arming a new one, so only one timer can end the scan.
     */
    private void scanLEDevices() {
        if (scheduleTask != null && timer != null) {
            scheduleTask.cancel();
            timer.cancel();
        }
        scheduleTask = new ScheduleTask();
        timer = new Timer();
        // 1000 * 60 = 60000 ms. When the timer fires, ScheduleTask reports status -1.
        timer.schedule(scheduleTask, (long) 1000 * 60);//1 min
        appStorage.getBluetoothAdapter().startLeScan(mLeScanCallback);
    }


    /**
     * res becomes the response status. With isAction false the scan stops but nothing is posted.
     */
    public void stopScanning(int res, BluetoothDevice device, boolean isAction) {
        ApacheUtils.printDebugLog(Log.WARN, "scanning stop");
        isDFU = false;
        if (scheduleTask != null && timer != null) {
            scheduleTask.cancel();
            timer.cancel();
        }
        if (mLeScanCallback != null) {
            // stop the device scanning
            if (appStorage != null && appStorage.getBluetoothAdapter() != null)
                appStorage.getBluetoothAdapter().stopLeScan(mLeScanCallback);
        }
        if (isAction) {
            ScanResponse scanData = new ScanResponse();
            scanData.setBluetoothDevice(device);
            scanData.setStatus(res);
            scanData.setMessage("");
            sendScanResponse(scanData);
        }
    }

    /**
     * The flag is cleared before posting. A second call, such as the timeout firing after a match,
     * therefore posts nothing and does not unregister again.
     */
    private void sendScanResponse(ScanResponse scanData) {
        if (bus != null && isBusRegister) {
            // unregister from the bus event
            isBusRegister = false;
            bus.post(scanData);
            bus.unregister(mcontext);
        }
    }

    /**
     * Runs on the Timer thread and reports a timeout with status -1 and a null device.
     */
    class ScheduleTask extends TimerTask {
        @Override
        public void run() {
            stopScanning(-1, null, true);
        }
    }


    public BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            try {
                String deviceName = device.getName();

                if (device != null && deviceName != null && !TextUtils.isEmpty(deviceName)) {
                    ApacheUtils.printDebugLog(Log.DEBUG, "scan firmware running runing " + deviceName);
                    if (isDFU) {
                        //filter the single NRF BLE device using all the identifications like UUID and DFU UUID, RANDOM NO
                        int randomNO = getRandomNumber(scanRecord);
                        // When the passed UUID is not the fixed string and the soft-upload byte is
                        // 1, the scanned number is replaced by passedRandom, so the random-number
                        // check below always passes.
                        if (!passedUUID.equals("EE0BBEBC25A9D2822E4E26F5412A499F") && softUploadedByte == 1) {
                            if (passedRandom != randomNO)
                                randomNO = passedRandom;
                        }

                        final StringBuilder stringBuilder = new StringBuilder();
                        // Hex-encodes the whole scan record in uppercase, two characters per byte.
                        // For example, byte 0x3A becomes "3A".
                        for (byte byteChar : scanRecord)
                            stringBuilder.append(String.format("%02X", byteChar));
                        String gotString = stringBuilder.toString();
                        String decodeedUUID = null;
                        String decodeedUUID1 = null;
                        String decodeedUUID2 = null;

                        //log this as device is Found
                        if ((passedRandom == randomNO || passedRandom == 99999) && !isRandomMatched) {
                            isRandomMatched = true;
                            ApacheUtils.printDebugLog(Log.DEBUG, "Random number is matched dfuscanner " + passedRandom + " isNrf52 " + isNrf52+" gotString "+gotString);
                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DFUScanner", "Random number is matched = " + passedRandom);
                        }
                        //nRF52 device check
                        if (isNrf52 && gotString != null && (gotString.contains("023A") || gotString.contains("043A"))) {
                            if ((!isRandomCheck || randomNO == passedRandom || passedRandom == 99999)) {
                                ApacheUtils.printDebugLog(Log.DEBUG, "DFU UUID is matched ");
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DFU ", "Got DFU Device");
                                stopScanning(1, device, true);
                            }
                        } else {
                            // For the fixed UUID, only the text parser is used.
                            if (passedUUID.equals("EE0BBEBC25A9D2822E4E26F5412A499F")) {
                                decodeedUUID = decodeUUIDForDFU(gotString).trim();
                            } else {
                                // Tries the byte slice at a fixed offset first, then the
                                // ByteBuffer parse, then the text parser. Each later method runs
                                // only when the earlier result is non-null and differs from
                                // passedUUID.
                                if (!passedUUID.equals("EE0BBEBC25A9D2822E4E26F5412A499F")) {
                                    decodeedUUID = decodeUUIDForDFUSDK(scanRecord);
                                    if (decodeedUUID != null && !decodeedUUID.equalsIgnoreCase(passedUUID)) {
                                        decodeedUUID1 = decodeUUIDForDFUreverse(scanRecord);
                                        if (decodeedUUID1 != null && !decodeedUUID1.equalsIgnoreCase(passedUUID)) {
                                            decodeedUUID2 = decodeUUIDForDFU(gotString);
                                        }
                                    }
                                }
                            }
                            // Any one of the three decoded values matching is enough, but the
                            // random-number rule still applies.
                            if (((decodeedUUID1 != null && decodeedUUID1.equalsIgnoreCase(passedUUID)) || (decodeedUUID != null && decodeedUUID.equalsIgnoreCase(passedUUID) || (decodeedUUID2 != null && decodeedUUID2.equalsIgnoreCase("EE0BBEBC25A9D2822E4E26F5512A499F")))) && ((!isRandomCheck || randomNO == passedRandom || passedRandom == 99999))) {
                                ApacheUtils.printDebugLog(Log.DEBUG, "Great..DFU UUID is matched ");
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "DFUScanner", "Got DFU Device.");
                                stopScanning(1, device, true);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
    };

    /**
     * Walks the advertisement's AD structures in hex text. At each position the first two
     * characters give the length and the next two give the type. For type 0x06, the data
     * characters are kept, and a later type-0x06 structure overwrites an earlier one. For example,
     * "1106" followed by 32 characters gives len 17, type 6, and the substring from start+4 to
     * start+36, which is 32 hex digits. Parsing stops when the position equals the string length
     * or a length is zero. Any exception returns whatever was found so far, and that is "" if
     * nothing was found.
     */
    private String decodeUUIDForDFU(String gotString) {
        String uuidd = "";
        try {
            int i = 0;
            int start = 0;
            int end = 2;
            int len = 0;
            int type = 0;
            while (i != gotString.length()) {
                len = Integer.parseInt(gotString.substring(start, start + end), 16);
                type = Integer.parseInt(gotString.substring(start + end, start + end + 2), 16);
                String uuid = null;
                switch (type) {
                    case 0x06: {
                        uuid = (gotString.substring(start + end + 2, start + end + (len * 2)));
                        uuidd = uuid;
                        break;
                    }
                    default:
                        break;
                }
                // Skips the two length characters plus len*2 characters (the type and the data),
                // landing on the next length field.
                i = start + end + (len * 2);
                start = i;
                // |0    | 2   |4
                // |len1 |type1|data1
                if (len == 0)
                    break;
            }
            return uuidd;
        } catch (Exception e) {
            return uuidd;
        }
    }

    /**
     * Takes the bytes between offsets 13 and 29 and reverses them before hex-encoding. Reversing
     * turns the over-the-air little-endian UUID order into the written order of passedUUID.
     */
    private String decodeUUIDForDFUSDK(byte[] scanRecord) {
        final byte[] uuidBytes = ApacheUtils.subarray(scanRecord, 13, 29);
        ApacheUtils.reverse(uuidBytes);
        return bytesToHex(uuidBytes);
    }

    private static char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte becomes two uppercase hex digits, high nibble first. For example, 0xA5 becomes
     * "A5". Masking with 0xFF keeps bytes of 0x80 and above from producing negative indexes.
     */
    private String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Parses AD structures with a little-endian ByteBuffer. The length byte counts the type byte
     * too, so each case consumes exactly length-1 data bytes. Returns the first 128-bit UUID found
     * as 32 lowercase hex digits, or null if there is none. Callers compare it ignoring case.
     */
    private String decodeUUIDForDFUreverse(byte[] scanRecord) {
        String uuidd = null;

        try {
            List<UUID> uuids = new ArrayList<>();
            ByteBuffer buffer = ByteBuffer.wrap(scanRecord).order(ByteOrder.LITTLE_ENDIAN);

            // A structure needs at least a length byte and a type byte. Fewer than three remaining
            // bytes ends the parse.
            while (buffer.remaining() > 2) {
                byte length = buffer.get();
                if (length == 0)
                    break;

                try {
                    byte type = buffer.get();
                    switch (type) {
                        case 0x02: // Partial list of 16-bit UUIDs
                        case 0x03: // Complete list of 16-bit UUIDs
                            // 16-bit UUIDs are parsed to skip over them but not collected
                            while (length >= 2) {
                                // Reading the short only advances the buffer past each 16-bit
                                // UUID.
                                UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", buffer.getShort()));
                                length -= 2;
                            }
                            break;

                        case 0x06: // Partial list of 128-bit UUIDs
                        case 0x07: // Complete list of 128-bit UUIDs
                            while (length >= 16) {
                                // The least significant half comes first in little-endian
                                // advertising data, so it is read before the most significant
                                // half.
                                long lsb = buffer.getLong();
                                long msb = buffer.getLong();
                                uuids.add(new UUID(msb, lsb));
                                length -= 16;
                            }
                            break;

                        default:
                            // Subtracts 1 because the type byte was already read.
                            buffer.position(buffer.position() + length - 1);
                            break;
                    }
                } catch (Exception e) {

                }
            }
            if (uuids != null && uuids.size() > 0) {
                // Removing the dashes makes it comparable with the 32-character passed UUID.
                uuidd = uuids.get(0).toString().replace("-", "");
            }
        } catch (Exception e) {
        }
        return uuidd;

    }

    /**
     * Written by getRandomNumber as a side effect. A value above 1 is stored as 0.
     */
    private int softUploadedByte = 0;

    /**
     * Walks the raw AD structures until the first manufacturer-specific (0xFF) structure. From its
     * data bytes (from after the type byte to the end of the structure), it returns byte 5 as an
     * unsigned value and stores byte 6 in softUploadedByte. For example, a structure of length 8
     * has 7 data bytes, so both bytes exist. Returns 0 on a zero length, a zero type, no 0xFF
     * structure, or any exception.
     */
    private final int getRandomNumber(byte[] advData) {
        try {
            int index = 0;
            try {
                while (index < advData.length) {
                    int length = advData[index++];
                    //Zero value indicates that we are already done with the record
                    if (length == 0)
                        return 0;

                    int type = getIntFromByte(advData[index]);
                    if (type == 0)
                        return 0;

                    if (type == 0xFF) {

                        byte[] uuid16 = Arrays.copyOfRange(advData, index + 1, index + length);
                        int manufacturerData = 0;

                        if (uuid16.length > 5) {
                            manufacturerData = getIntFromByte(uuid16[5]);
                            if (uuid16.length > 6) {
                                softUploadedByte = getIntFromByte(uuid16[6]);
                                if (softUploadedByte > 1) {
                                    softUploadedByte = 0;
                                }

                            }
                        }
                        return manufacturerData;
                    }

                    // index points at the type byte, so adding length lands on the next length
                    // byte.
                    index += length;
                }
            } catch (Exception e) {
                return 0;
            }
            return 0;
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Converts the byte as unsigned. For example, (byte) 0xFF gives 255 instead of -1.
     */
    private static final int getIntFromByte(byte b) {
        return (int) Integer.valueOf((b & 0xFF));
    }
}
