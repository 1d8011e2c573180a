/*
 * Stand-in: the answers of an SR BLE device that BleDeviceStandIn leaves to a plain success (keypad codes, USB keys,
 * dev kit sensors and actuators) or gives without errors (diagnostic records). It sits between the stand-in's GATT
 * link and the app: it records each frame [code][length][payload] that the app writes to 60312c01, and for a code
 * given an answer the next read of 60312c02 / 60312c07 returns that answer ([type][length][data], or the dev kit's
 * raw bytes) instead of the stand-in's empty one. Data go unencrypted, as at security level 1, the level that the
 * web service stand-in gives a device.
 */
package hosts;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class BleAnswers {

    private static final UUID COMMAND = sr("2c01"), READ = sr("2c02"), LONG_READ = sr("2c07");
    // OperationSequence.Value in hickory_smart.sql
    public static final int USER_CODE = 28, READ_ALL_USER_CODE = 48, USB_KEY = 49, DIAGNOSTIC_INFORMATION = 19;

    private final Map<Integer, Function<byte[], byte[]>> answers = new ConcurrentHashMap<>();
    private final List<byte[]> frames = Collections.synchronizedList(new ArrayList<byte[]>());
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile BluetoothGattCallback app;

    /** Put between the device and the app before the app connects. */
    public BleAnswers(BleDeviceStandIn device) {
        ShadowBluetoothDevice shadow = Shadow.extract(device.getDevice());
        ShadowBluetoothDevice.BluetoothGattConnectionInterceptor link =
                ReflectionHelpers.getField(shadow, "bluetoothGattConnectionInterceptor");
        shadow.setGattConnectionInterceptor(connection -> {
            ShadowBluetoothGatt shadowGatt = Shadow.extract(connection);
            app = shadowGatt.getGattCallback();
            link.onNewGattConnection(connection);
            shadowGatt.setGattCallback(new Filter(shadowGatt.getGattCallback()));
        });
    }

    /** The answer to each frame of the command code: the whole value read back, or null for the plain one. */
    public BleAnswers answer(int code, Function<byte[], byte[]> answer) {
        answers.put(code, answer);
        return this;
    }

    /** The payloads of the frames of the command code written so far. */
    public List<byte[]> frames(int code) {
        List<byte[]> payloads = new ArrayList<>();
        synchronized (frames) {
            for (byte[] frame : frames) {
                if ((frame[0] & 0xFF) == code) {
                    payloads.add(Arrays.copyOfRange(frame, 2, frame.length));
                }
            }
        }
        return payloads;
    }

    /**
     * A keypad lock's codes (UserCode): request 1 reads [type 28][length][0, key count, single count, the 6-digit
     * programming code, 10 key code slots of 6, single-entry slots of 4]; 2 sets the programming code, 3 the key
     * codes and 4 the single-entry codes ([type, 1, 1, count, count, codes]), 5 clears the codes.
     */
    public BleAnswers keypad(String programmingCode, String... keyCodes) {
        String[] master = {programmingCode};
        List<String> keys = new ArrayList<>(Arrays.asList(keyCodes));
        List<String> singles = new ArrayList<>();
        return answer(USER_CODE, frame -> {
            int type = frame[2];
            if (type == 2) {
                master[0] = new String(frame, 7, 6);
            } else if (type == 3 || type == 4) {
                List<String> codes = type == 3 ? keys : singles;
                int size = type == 3 ? 6 : 4;
                codes.clear();
                for (int i = 0; i < frame[6]; i++) {
                    codes.add(new String(frame, 7 + i * size, size).replace("-", ""));
                }
            } else if (type == 5) {
                keys.clear();
                singles.clear();
            } else {
                byte[] block = new byte[96];
                block[1] = (byte) keys.size();
                block[2] = (byte) singles.size();
                System.arraycopy(master[0].getBytes(), 0, block, 3, 6);
                for (int i = 0; i < keys.size(); i++) {
                    // Key codes are left-padded with '-' to six characters, so "12" is stored as
                    // "----12"; the set request strips the dashes again.
                    String code = ("------" + keys.get(i)).substring(keys.get(i).length());
                    System.arraycopy(code.getBytes(), 0, block, 9 + i * 6, 6);
                }
                for (int i = 0; i < singles.size(); i++) {
                    System.arraycopy(singles.get(i).getBytes(), 0, block, 69 + i * 4, 4);
                }
                return data(USER_CODE, block);
            }
            return null;
        });
    }

    /**
     * A FirstWatch lock's user codes (ReadAllUserCode): the 8-character programming code and 10 records of 35 bytes
     * [id, code 8 ('-' filled), name 16, schedule type, schedule value, start 4, end 4]. Request 1 reads the first
     * 176 bytes of [0, 0, 0, programming code, records], request 2 the rest after one byte; request 4 writes the
     * records in five packets [4, 5, packet 1-5, 2, 10, two records].
     */
    public byte[] firstWatch(String programmingCode) {
        byte[] codes = new byte[3 + 8 + 10 * 35];
        System.arraycopy(programmingCode.getBytes(), 0, codes, 3, 8);
        for (int id = 1; id <= 10; id++) {
            codes[11 + (id - 1) * 35] = (byte) id;
            System.arraycopy("--------".getBytes(), 0, codes, 12 + (id - 1) * 35, 8);
        }
        answer(READ_ALL_USER_CODE, frame -> {
            if (frame[2] == 1) {
                return data(READ_ALL_USER_CODE, Arrays.copyOf(codes, 176));
            } else if (frame[2] == 2) {
                byte[] rest = new byte[192];
                System.arraycopy(codes, 176, rest, 1, codes.length - 176);
                return data(READ_ALL_USER_CODE, rest);
            } else if (frame[2] == 4) {
                // Each write packet n carries 70 bytes, two records, placed from offset 11 + (n -
                // 1) * 70, so packet 5 fills the records up to the end at 361.
                System.arraycopy(frame, 7, codes, 11 + (frame[4] - 1) * 70, 70);
            }
            return null;
        });
        return codes;
    }

    /**
     * A safe's two USB key slots (USBKey): request 1 reads [1, 1 if key 1 is set, its name 16, 2 if key 2 is set,
     * its name 16]; 2 sets slot n [2, n, name 16], 3 clears it [3, n].
     */
    public byte[] usbKeys() {
        byte[] keys = new byte[48];
        keys[0] = 1;
        answer(USB_KEY, frame -> {
            int slot = frame[3];
            if (frame[2] == 1) {
                return data(USB_KEY, keys.clone());
            } else if (slot == 1 || slot == 2) {
                // Slot 1 keeps its flag at 1 and its name at 2, and slot 2 keeps them at 18 and
                // 19; clearing copies 16 zero bytes over the name.
                keys[slot == 1 ? 1 : 18] = (byte) (frame[2] == 2 ? slot : 0);
                System.arraycopy(frame[2] == 2 ? frame : new byte[20], 4, keys, slot == 1 ? 2 : 19, 16);
            }
            return null;
        });
        return keys;
    }

    /**
     * The device's diagnostic records (DeviceDiagnosticInformation), one packet of each kind: request [1, packet]
     * reads [1, packets 1, packet 1, 1 record, time LE, error code LE, line LE, file name 20]; [2, packet] reads
     * [2, 1, 1, 1 record, the phone id 16] of a phone that operated the device.
     */
    public BleAnswers diagnostics(int errorCode, String fileName, byte[] phoneId) {
        return answer(DIAGNOSTIC_INFORMATION, frame -> {
            // Whatever packet number is asked for, the same single packet comes back, with
            // errorCode cut to one byte at offset 8.
            byte[] packet = new byte[frame[2] == 1 ? 48 : 32];
            packet[0] = frame[2];
            packet[1] = packet[2] = packet[3] = 1;
            if (frame[2] == 1) {
                packet[8] = (byte) errorCode;
                System.arraycopy(fileName.getBytes(), 0, packet, 16, fileName.length());
            } else {
                System.arraycopy(phoneId, 0, packet, 4, 16);
            }
            return data(DIAGNOSTIC_INFORMATION, packet);
        });
    }

    /** [type][length][data]. */
    public static byte[] data(int type, byte... data) {
        byte[] value = new byte[2 + data.length];
        value[0] = (byte) type;
        value[1] = (byte) data.length;
        System.arraycopy(data, 0, value, 2, data.length);
        return value;
    }

    /** Hands on all that passes between the link and the app, and answers the reads of a command given an answer. */
    private final class Filter extends BluetoothGattCallback {
        private final BluetoothGattCallback link;
        private volatile byte[] pending;

        Filter(BluetoothGattCallback link) {
            this.link = link;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            link.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            link.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            link.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            link.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (characteristic.getUuid().equals(COMMAND)) {
                byte[] frame = characteristic.getValue().clone();
                frames.add(frame);
                Function<byte[], byte[]> answer = answers.get(frame[0] & 0xFF);
                // Only one answer is held: a later write replaces it before it is read, and a null
                // answer lets the next read go through to the link unchanged.
                pending = answer == null ? null : answer.apply(frame);
            }
            link.onCharacteristicWrite(g, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            byte[] answer = pending;
            UUID id = characteristic.getUuid();
            if (answer != null && (id.equals(READ) || id.equals(LONG_READ))) {
                pending = null;
                // The answer skips the link and goes straight to the app's own callback, posted to
                // the main looper, so it reaches the app only when the test runs that looper, for
                // example through AndroidHost.idle.
                main.post(() -> {
                    characteristic.setValue(answer);
                    app.onCharacteristicRead(g, characteristic, answer, status);
                });
            } else {
                link.onCharacteristicRead(g, characteristic, value, status);
            }
        }
    }

    private static UUID sr(String id) {
        return UUID.fromString("6031" + id + "-45a2-4d08-9863-70c41a134cf5");
    }
}
