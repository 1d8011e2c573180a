/*
 * Stand-in for a key fob that the app reaches through Android's Bluetooth classes under Robolectric 4.18.1 (its
 * shadows). advertise() hands the app's legacy LE scans a record with the fob service ba5cf793, least significant
 * byte first. On the app's connectGatt it offers device information (2a25 serial, 2a27 hardware, 2a28 software,
 * 2a24 model) and the fob service with its write (ba5cf794) and notify (ba5cf795) characteristics, as in
 * src/main/sql/hickory_smart.sql. It takes the packets that the app writes, [index][16 bytes AES-encrypted with the
 * app's key fob key]: 1 the SR device's serial, 2 its token, 3-5 its keys, 6 the fob's serial (7-10 the serial and
 * keys of a proxy) and keeps them; after the fob's serial it notifies its status: [0][its id, encrypted], or an
 * error status alone. Every callback reaches the app later on the main looper, as Android hands them on.
 */
package hosts;

import android.bluetooth.BluetoothAdapter;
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

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class KeyFobStandIn {

    private static final UUID SERVICE = fob("3"), WRITE = fob("4"), NOTIFY = fob("5");
    private static final UUID CCCD = std("2902");
    private static final int FOB_SERIAL = 6;

    private final String serial;
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final byte[] id = new byte[16];
    private final Map<Integer, byte[]> packets = new ConcurrentHashMap<>();
    private int fobStatus;
    private volatile BluetoothGattCallback app;

    public KeyFobStandIn(String serialNumber, String macAddress) {
        serial = serialNumber;
        new SecureRandom().nextBytes(id);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setGattConnectionInterceptor(this::connect);
    }

    /** A fob that cannot take the configuration answers with this status (0 is done). */
    public KeyFobStandIn setStatus(int errorStatus) {
        fobStatus = errorStatus;
        return this;
    }

    /** The packet of the index that the app wrote, decrypted; null if none. */
    public byte[] packet(int index) {
        return packets.get(index);
    }

    /** The fob's id as the app names it: 8-4-4-4-12 hex digits. */
    public String id() {
        String hex = Utils.byteArrayToHex(id);
        return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
                + hex.substring(16, 20) + "-" + hex.substring(20);
    }

    /** Hands the record to every legacy LE scan of the adapter. */
    public void advertise() {
        ByteBuffer record = ByteBuffer.allocate(21).put(new byte[] {2, 0x01, 0x06, 17, 0x07}).order(ByteOrder.LITTLE_ENDIAN);
        record.putLong(SERVICE.getLeastSignificantBits()).putLong(SERVICE.getMostSignificantBits());
        ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(adapter.getLeScanCallbacks())) {
            callback.onLeScan(device, -50, record.array());
        }
    }

    /** One GATT connection: the app's callback wrapped, the fob's side of the link. */
    private void connect(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        app = shadow.getGattCallback();
        BluetoothGattService information = new BluetoothGattService(std("180a"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String id : new String[] {"2a25", "2a27", "2a28", "2a24"}) {
            information.addCharacteristic(characteristic(std(id), BluetoothGattCharacteristic.PROPERTY_READ));
        }
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE));
        BluetoothGattCharacteristic notify = characteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        shadow.allowCharacteristicNotification(notify);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(information);
        shadow.addDiscoverableService(service);
        shadow.setGattCallback(new BluetoothGattCallback() {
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
                main.post(() -> app.onDescriptorWrite(g, descriptor, status));
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
                main.post(() -> {
                    c.setValue(read(c.getUuid()));
                    app.onCharacteristicRead(g, c, c.getValue(), status);
                });
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] packet = c.getValue().clone();
                main.post(() -> app.onCharacteristicWrite(g, c, status));
                packets.put((int) packet[0], aes(Cipher.DECRYPT_MODE, Arrays.copyOfRange(packet, 1, 17)));
                if (packet[0] == FOB_SERIAL) {
                    byte[] answer = fobStatus == 0 ? ByteBuffer.allocate(17).put((byte) 0).put(aes(Cipher.ENCRYPT_MODE, id)).array()
                            : new byte[] {(byte) fobStatus};
                    // The status is notified whether or not the app has written the CCCD. A real
                    // peripheral notifies only after the client enables notifications on that
                    // descriptor.
                    main.post(() -> {
                        notify.setValue(answer);
                        app.onCharacteristicChanged(g, notify, answer);
                    });
                }
            }
        });
        main.post(() -> shadow.notifyConnection(device.getAddress()));
    }

    private byte[] read(UUID id) {
        String name = id.toString().substring(4, 8);
        // Hardware and software revisions both read the same fixed string, and the model is always
        // KF-1, whatever fob is imitated; only the serial comes from the constructor.
        return (name.equals("2a25") ? serial : name.equals("2a24") ? "KF-1" : "01.00.00").getBytes();
    }

    private static BluetoothGattCharacteristic characteristic(UUID id, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(id, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.setValue(new byte[2]);
        return characteristic;
    }

    /** AES/CBC with the key fob key that the fob shares with the app, and the app's IV. */
    private static byte[] aes(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(Utils.Keyfob_Key, "AES"), new IvParameterSpec(Utils.ivBytes));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static UUID fob(String last) {
        return UUID.fromString("ba5cf79" + last + "-3b12-15aa-e411-c460bce99aef");
    }

    private static UUID std(String id) {
        return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
    }
}
