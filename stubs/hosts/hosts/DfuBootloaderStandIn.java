/*
 * Stand-in for the DFU bootloader of an SR device, which BleDeviceStandIn restarts into to take a new
 * firmware image. It advertises under the name DfuTarg the DFU random that the device was sent (the last
 * of 6 bytes of manufacturer data) and the DFU service of the device's family, which the app names for
 * its serial and version (Utils.getDFUScanUuid: 9f492a41-... for most, 9f492af1-... for SRD-11,
 * 00003a02-... for SRD-33 ...; a partial list of 128-bit UUIDs, from byte 13), and on connectGatt offers
 * that service with the control point (write and notify) and packet characteristic that the app hands the
 * DFU library for it: legacy 9f492a43 and 9f492a42, or secure 8ec90001 and 8ec90002 (Utils.isNrf2Device).
 * It answers the small protocol of the DFU stand-in (stubs/java DfuServiceLocal): [1][size, uint32 LE] is
 * answered [0x10][1][status], 4 when the image would not fit in the application area (IMAGE_LIMIT);
 * [8][n, uint16 LE] asks for a receipt [0x11][bytes received, uint32 LE] every n packets; once the size
 * told has come in, [0x10][3][status], 5 when more came than told; [4] validates, [0x10][4][status]; [5]
 * activates: the link drops and the device comes back as the app, reporting in 2a28 the version that the
 * image names as the firmware files are named (..._app_010200: 01.02.00). Status 1 is success, 2 an
 * operation out of turn. It keeps the last image activated.
 */
package hosts;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DfuBootloaderStandIn {

    /** The application area of the device's flash. */
    public static final int IMAGE_LIMIT = 256 * 1024;
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int START = 1, RECEIVE = 3, VALIDATE = 4, ACTIVATE = 5, RECEIPTS = 8, RESPONSE = 0x10, RECEIPT = 0x11;
    private static final int SUCCESS = 1, NOT_PERMITTED = 2, TOO_LARGE = 4, SIZE_MISMATCH = 5;

    private final BluetoothDevice device;
    private final UUID service, packet, controlPoint;
    private final Consumer<String> restart;
    private final String appName;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    int random;
    private int size = -1;
    private int receipts;
    private int packets;
    private boolean validated;
    private volatile byte[] image;

    /** The device restarts in its bootloader; restart gets the new image's version once it is activated. */
    DfuBootloaderStandIn(BluetoothDevice device, String serial, Consumer<String> restart) {
        this.device = device;
        service = Utils.getDFUScanUuid(serial, (SecuRemoteSmartApp) RuntimeEnvironment.getApplication());
        boolean secure = Utils.isNrf2Device(serial);
        // The secure UUIDs get the same legacy-style opcodes below. Nordic's secure DFU bootloader
        // instead speaks an object-based protocol on its control point (create, set receipts,
        // checksum, execute).
        controlPoint = secure ? Utils.DEFAULT_DFU_CONTROL_POINT_UUID_SECURE : Utils.DEFAULT_DFU_CONTROL_POINT_UUID_LEGACY;
        packet = secure ? Utils.DEFAULT_DFU_PACKET_UUID_SECURE : Utils.DEFAULT_DFU_PACKET_UUID_LEGACY;
        this.restart = restart;
        appName = device.getName();
        ((ShadowBluetoothDevice) Shadow.extract(device)).setName("DfuTarg");
    }

    /** The image last activated, or null. */
    public byte[] image() {
        return image;
    }

    byte[] scanRecord() {
        ByteBuffer record = ByteBuffer.allocate(29).order(ByteOrder.LITTLE_ENDIAN);
        record.put(new byte[] {2, 0x01, 0x06, 7, (byte) 0xFF, 0, 0, 0, 0, 0, (byte) random, 17, 0x06});
        return record.putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits()).array();
    }

    void connect(BluetoothGatt gatt) {
        new Link(gatt);
    }

    /** One GATT connection: the app's callback wrapped, the bootloader's side of the link. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final ShadowBluetoothGatt shadow;
        private final BluetoothGattCallback app;
        private final BluetoothGattCharacteristic control = new BluetoothGattCharacteristic(controlPoint,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        private volatile boolean notifying;

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            shadow = Shadow.extract(gatt);
            app = shadow.getGattCallback();
            shadow.setGattCallback(this);
            BluetoothGattService dfu = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            control.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            dfu.addCharacteristic(control);
            dfu.addCharacteristic(new BluetoothGattCharacteristic(packet,
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            shadow.allowCharacteristicNotification(control);
            shadow.addDiscoverableService(dfu);
            main.post(() -> shadow.notifyConnection(device.getAddress()));
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            main.post(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            notifying = descriptor.getValue() != null && descriptor.getValue()[0] == 1;
            main.post(() -> app.onDescriptorWrite(g, descriptor, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue().clone();
            main.post(() -> app.onCharacteristicWrite(g, characteristic, status));
            if (characteristic.getUuid().equals(packet)) {
                packet(value);
            } else if (value[0] == START) {
                // The image size comes in the Start write itself. In Nordic's legacy DFU, Start
                // carries only the image type, and the three sizes (softdevice, bootloader,
                // application) follow on the packet characteristic.
                size = ByteBuffer.wrap(value, 1, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                received.reset();
                packets = 0;
                validated = false;
                send(RESPONSE, START, size > 0 && size <= IMAGE_LIMIT ? SUCCESS : TOO_LARGE);
                size = size <= IMAGE_LIMIT ? size : -1;
            } else if (value[0] == RECEIPTS) {
                receipts = (value[1] & 0xFF) | (value[2] & 0xFF) << 8;
            } else if (value[0] == VALIDATE) {
                validated = size > 0 && received.size() == size;
                send(RESPONSE, VALIDATE, validated ? SUCCESS : NOT_PERMITTED);
            } else if (value[0] == ACTIVATE && validated) {
                image = received.toByteArray();
                ((ShadowBluetoothDevice) Shadow.extract(device)).setName(appName);
                main.post(() -> shadow.notifyDisconnection(device.getAddress()));
                restart.accept(version(image));
            }
        }

        private void packet(byte[] value) {
            if (size < 0) {
                return;
            }
            received.write(value, 0, value.length);
            packets++;
            if (received.size() >= size) {
                // Status 5 here means more bytes came in than were announced; in Nordic's legacy
                // DFU, 5 reports a CRC error.
                send(RESPONSE, RECEIVE, received.size() == size ? SUCCESS : SIZE_MISMATCH);
            } else if (receipts > 0 && packets % receipts == 0) {
                int count = received.size();
                send(RECEIPT, count, count >> 8, count >> 16, count >> 24);
            }
        }

        private void send(int... bytes) {
            byte[] value = new byte[bytes.length];
            for (int i = 0; i < bytes.length; i++) {
                value[i] = (byte) bytes[i];
            }
            main.post(() -> {
                if (notifying) {
                    control.setValue(value);
                    app.onCharacteristicChanged(gatt, control, value);
                }
            });
        }
    }

    /** The version that the image names: ..._app_010200 is 01.02.00; null if it names none. */
    private static String version(byte[] image) {
        Matcher name = Pattern.compile("_app_(\\d\\d)(\\d\\d)(\\d\\d)").matcher(new String(image, StandardCharsets.ISO_8859_1));
        return name.find() ? name.group(1) + "." + name.group(2) + "." + name.group(3) : null;
    }
}
