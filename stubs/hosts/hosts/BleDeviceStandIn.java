/*
 * Stand-in for an SR BLE device (lock, plug, bridge ...) that the app reaches through Android's
 * Bluetooth classes under Robolectric 4.18.1 (its shadows). advertise() hands the app's active scans
 * the scan record that its scanners decode: the serial TEA-encrypted with a zero key in bytes 7-22,
 * then security level, flags (bit 7 token present, bit 0 factory reset), audit count and the
 * factory-reset token in bytes 27-30. On the app's connectGatt it offers the services and
 * characteristics of the asset database (src/main/sql/hickory_smart.sql) and answers each frame
 * [code][length][payload] that PelmerenDeviceActor writes to 60312c01 with the result on 60312c03
 * (0, or 0x80 | error), the lock state on 60312c04 (1 unlocked, 2 locked) and the command's data on
 * the next read of 60312c02 / 60312c07. Pairing and AuthorizeConnection pass with its serial once
 * the session is done from level 1 (an invited phone never holds the token), and with serial and
 * token at level 0. AuthorizeConnection in MAC mode (code 33, whose header starts with the phone id
 * in place of serial and token) passes for a phone that has paired or authorised so, after the
 * session from level 1, and locks or unlocks as it asks. A proxy stand-in may add commands and hand
 * it frames over a link of its own. It keeps its state: paired or factory reset, the phones it knows,
 * locked, configuration, session, security level, the audit records not yet read, its battery record
 * and its diagnostics. OvertheAirUpdate or restartInBootloader() hands it to its DFU bootloader
 * (DfuBootloaderStandIn) until a new image is activated. Every callback reaches the app later on the
 * main looper, as Android hands them on, so a test idles the main looper.
 * Serials are 16 characters and tokens 10, as the app reads them.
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
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiFunction;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class BleDeviceStandIn {

    private static final UUID SR_SERVICE = sr("6469");
    private static final UUID COMMAND = sr("2c01"), READ = sr("2c02"), RESULT = sr("2c03"), STATE = sr("2c04"),
            LONG_READ = sr("2c07"), BATTERY = std("2a19"), MODEL = std("2a24"), SOFTWARE = std("2a28");
    private static final List<UUID> NOTIFYING = Arrays.asList(RESULT, STATE, sr("2c05"), sr("2c08"), BATTERY);
    private static final UUID CCCD = std("2902");
    // Command codes: OperationSequence.Value in hickory_smart.sql.
    private static final int READ_CONFIGURATION = 1, WRITE_CONFIGURATION = 2, PAIRING = 4, AUTHORIZE = 6, READ_AUDIT = 8,
            READ_SESSION = 9, WRITE_SESSION = 10, CHANGE_SECURITY_LEVEL = 11, STATUS = 13, FACTORY_RESET = 24,
            CLOSE_CONNECTION = 25, AUTHORIZE_MAC = 33, READ_SECURITY_TOKEN = 39, LOCK = 51, UNLOCK = 52, DEVICE_DIAGNOSTICS = 18,
            DIAGNOSTIC_INFORMATION = 19, OVER_THE_AIR_UPDATE = 16, CONFIGURE_BRIDGE = 20, CHILD_DEVICE_LIST = 21,
            BATTERY_REPLACE = 56, BATTERY_CONFIG = 57, BATTERY_INFORMATION = 58, ACCOUNT_ID = 42;
    private static final int AUTHORIZATION_FAILED = 7;

    final String serial;
    final String token;
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private final byte[] resetToken = new byte[4];
    private final byte[] configuration = new byte[16];
    private final List<byte[]> audit = new ArrayList<>();
    private final List<Integer> received = Collections.synchronizedList(new ArrayList<Integer>());
    private byte[][] keys;
    private int securityLevel;
    private int battery = 100;
    private boolean paired = true;
    private boolean locked = true;
    private String softwareVersion = "01.01.05";
    // the firmware's build number, which ReadConfiguration reports in bytes 7-8
    private int build;
    // The battery record: of the pack in use and of the one before (type 0 alkaline, 1 lithium, 2 mains, -1 none;
    // level; life, the hours used on the newer models, as BatteryConfig sets it; operations); the level in use is battery.
    private int batteryType = 1, batteryLife = 1200, operations = 340;
    private int[] previousBattery = {-1, 0, 0, 0};
    // DeviceDiagnostics: signal strength, internet, portal connection, registered, module state, function, IP address
    private final byte[] diagnostics = {4, 1, 2, 1, 1, 1, 10, 0, 0, 2};
    // the ids of the phones it let in, which AuthorizeConnection in MAC mode and DeviceDiagnosticInformation read
    private final Set<ByteBuffer> phones = Collections.synchronizedSet(new LinkedHashSet<ByteBuffer>());
    private volatile Link link;
    // A bridge: the network configuration that WriteConfigureBridge wrote [1, mode, IP, mask, gateway] and the
    // devices that joined it, 5 bytes each (ANT serial 4, status).
    private final byte[] network = new byte[16];
    private final List<byte[]> children = new ArrayList<>();
    private Link relayed;
    /** Flags advertised besides paired and factory reset, e.g. bit 6: associated with a proxy. */
    volatile int flags;
    /** Codes of a kind of device (a proxy's), tried first: frame and authorized to {result, data, state} or null. */
    BiFunction<byte[], Boolean, byte[][]> commands;
    private volatile DfuBootloaderStandIn bootloader;

    public BleDeviceStandIn(String serialNumber, String securityToken, String macAddress) {
        serial = serialNumber;
        token = securityToken;
        random.nextBytes(resetToken);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setGattConnectionInterceptor(gatt -> {
            if (bootloader != null) {
                bootloader.connect(gatt);
            } else {
                link = new Link(gatt);
            }
        });
    }

    /** The device restarts in its DFU bootloader (DfuBootloaderStandIn) until a new image is activated. */
    public DfuBootloaderStandIn restartInBootloader() {
        bootloader = new DfuBootloaderStandIn(device, serial, version -> {
            softwareVersion = version != null ? version : softwareVersion;
            bootloader = null;
        });
        return bootloader;
    }

    /** Factory reset: unpaired, the token readable, the reset token advertised. */
    public BleDeviceStandIn setFactoryReset(boolean factoryReset) {
        paired = !factoryReset;
        return this;
    }

    public BleDeviceStandIn setBatteryLevel(int level) {
        battery = level;
        return this;
    }

    public BleDeviceStandIn setLocked(boolean isLocked) {
        locked = isLocked;
        return this;
    }

    /** The device's state as DeviceDiagnostics reports it, in the order of the diagnostics field. */
    public BleDeviceStandIn setDiagnostics(int... state) {
        for (int i = 0; i < state.length; i++) {
            diagnostics[i] = (byte) state[i];
        }
        return this;
    }

    /** As the device reports it in 2a28, e.g. "01.01.05". */
    public BleDeviceStandIn setSoftwareVersion(String version) {
        softwareVersion = version;
        return this;
    }

    public BleDeviceStandIn setBuild(int number) {
        build = number;
        return this;
    }

    /** Level 1 and up need the session keys, 2 and up encrypt with key 3; Base64 as in SRDeviceInfo. */
    public BleDeviceStandIn setSecurity(int level, String cryptoKey1, String cryptoKey2, String cryptoKey3) {
        securityLevel = level;
        keys = new byte[][] {Base64.getMimeDecoder().decode(cryptoKey1), Base64.getMimeDecoder().decode(cryptoKey2),
                Base64.getMimeDecoder().decode(cryptoKey3)};
        return this;
    }

    /** The lock turned from inside: the state changes and an audit record waits to be read. */
    public BleDeviceStandIn operateByHand(boolean lock) {
        locked = lock;
        audit.add(auditRecord(lock ? 12 : 13));
        Link current = link;
        if (current != null && current.authorized) {
            current.send(STATE, state());
        }
        return this;
    }

    /** An audit record: time LE, user id, the operation type (12 internal lock, 36 registered in a new account), status. */
    private static byte[] auditRecord(int type) {
        ByteBuffer record = ByteBuffer.allocate(22).order(ByteOrder.LITTLE_ENDIAN);
        record.putInt((int) (System.currentTimeMillis() / 1000L)).position(20);
        return record.put((byte) type).put((byte) 0).array();
    }

    /** A bridge on Ethernet (byte 10 of its configuration). */
    public BleDeviceStandIn setEthernet() {
        configuration[10] = 1;
        return this;
    }

    /** A device that joined the bridge: its ANT serial number and status (1 registered ... 6 authorisation pending). */
    public BleDeviceStandIn holdChild(int antSerial, int status) {
        children.add(ByteBuffer.allocate(5).putInt(antSerial).put((byte) status).array());
        return this;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isPaired() {
        return paired;
    }

    public boolean isConnected() {
        Link current = link;
        return current != null && current.open;
    }

    /** The command codes received, in order. */
    public List<Integer> received() {
        return new ArrayList<>(received);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** Hands the scan record to every active scan of the adapter, new and legacy. */
    public void advertise() {
        DfuBootloaderStandIn dfu = bootloader;
        byte[] record = dfu != null ? dfu.scanRecord() : scanRecord();
        // The RSSI is fixed at -50 here; on a real link the receiving phone measures it, and it
        // changes with distance and surroundings.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), -50, SystemClock.elapsedRealtimeNanos());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            ShadowBluetoothLeScanner shadowScanner = Shadow.extract(scanner);
            for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadowScanner.getActiveScans())) {
                List<ScanFilter> filters = scan.scanFilters();
                if (scan.scanCallback() != null && (filters == null || filters.isEmpty()
                        || filters.stream().anyMatch(filter -> filter.matches(result)))) {
                    // Every matching scan gets onScanResult with CALLBACK_TYPE_ALL_MATCHES,
                    // whatever its ScanSettings say. On Android, a scan started with a report
                    // delay above zero, on hardware that supports batching, gets its results
                    // through onBatchScanResults instead.
                    scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
        }
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowAdapter.getLeScanCallbacks())) {
            callback.onLeScan(device, -50, record);
        }
    }

    /** A proxy opens its own link to this device, and hands it frames: {result, data to read, state or null}. */
    void openRelay() {
        relayed = new Link(null);
    }

    byte[][] relay(byte[] frame) {
        return relayed.relay(frame);
    }

    byte[] scanRecord() {
        ByteBuffer record = ByteBuffer.allocate(49);
        // flags; manufacturer data (27 bytes, company 0xFFFF)
        record.put(new byte[] {2, 0x01, 0x06, 27, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF});
        record.put(tea(block(serial)));
        record.put((byte) securityLevel).put((byte) ((paired ? 0x80 : 0x81) | flags)).put((byte) audit.size()).put((byte) 0);
        record.put(resetToken);
        // complete list of 128-bit service UUIDs
        record.put((byte) 17).put((byte) 0x07).order(ByteOrder.LITTLE_ENDIAN);
        record.putLong(SR_SERVICE.getLeastSignificantBits()).putLong(SR_SERVICE.getMostSignificantBits());
        return record.array();
    }

    private byte[] state() {
        return new byte[] {(byte) (locked ? 2 : 1)};
    }

    /** One GATT connection: the app's callback wrapped, the device's side of the link. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final BluetoothGattCallback app;
        private final ShadowBluetoothGatt shadow;
        private final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();
        private final Set<UUID> notifying = Collections.synchronizedSet(new HashSet<UUID>());
        private volatile boolean open = true;
        private boolean authorized;
        private boolean sessionDone;
        private byte[] session;
        private byte[] answer;
        private final Map<UUID, byte[]> sent = new HashMap<>();

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            if (gatt == null) {
                // a link through a proxy: what the device sends, the proxy hands back
                shadow = null;
                app = null;
                return;
            }
            shadow = Shadow.extract(gatt);
            app = shadow.getGattCallback();
            shadow.setGattCallback(this);
            service(std("180a"), std("2a29"), MODEL, std("2a27"), SOFTWARE);
            service(std("180f"), BATTERY);
            service(SR_SERVICE, COMMAND, READ, RESULT, STATE, sr("2c05"), LONG_READ, sr("2c08"));
            main.post(() -> shadow.notifyConnection(device.getAddress()));
        }

        private void service(UUID uuid, UUID... ids) {
            BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (UUID id : ids) {
                int properties = id.equals(COMMAND) ? BluetoothGattCharacteristic.PROPERTY_WRITE
                        : BluetoothGattCharacteristic.PROPERTY_READ | (NOTIFYING.contains(id) ? BluetoothGattCharacteristic.PROPERTY_NOTIFY : 0);
                BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(id, properties,
                        BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
                characteristic.setValue(new byte[2]);
                if (NOTIFYING.contains(id)) {
                    characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                            BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                    shadow.allowCharacteristicNotification(characteristic);
                }
                service.addCharacteristic(characteristic);
                characteristics.put(id, characteristic);
            }
            shadow.addDiscoverableService(service);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                open = false;
            }
            main.post(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                notifying.add(descriptor.getCharacteristic().getUuid());
            }
            main.post(() -> app.onDescriptorWrite(g, descriptor, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] frame = characteristic.getValue().clone();
            main.post(() -> app.onCharacteristicWrite(g, characteristic, status));
            if (characteristic.getUuid().equals(COMMAND)) {
                command(frame);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            main.post(() -> {
                characteristic.setValue(read(characteristic.getUuid()));
                app.onCharacteristicRead(g, characteristic, characteristic.getValue(), status);
            });
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            main.post(() -> app.onReadRemoteRssi(g, rssi, status));
        }

        byte[][] relay(byte[] frame) {
            sent.clear();
            command(frame);
            return new byte[][] {sent.get(RESULT), answer, sent.get(STATE)};
        }

        void send(UUID id, byte... value) {
            if (gatt == null) {
                sent.put(id, value);
                return;
            }
            main.post(() -> {
                BluetoothGattCharacteristic characteristic = characteristics.get(id);
                if (open && notifying.contains(id)) {
                    characteristic.setValue(value);
                    app.onCharacteristicChanged(gatt, characteristic, value);
                }
            });
        }

        private byte[] read(UUID id) {
            if (id.equals(READ) || id.equals(LONG_READ)) {
                // a command without data of its own: type 0, which the app's parser takes as done
                return answer != null ? answer : new byte[2];
            } else if (id.equals(BATTERY)) {
                return new byte[] {(byte) battery};
            } else if (id.equals(SOFTWARE)) {
                return softwareVersion.getBytes();
            } else if (id.equals(MODEL)) {
                return serial.split("-")[0].getBytes();
            }
            return (id.equals(std("2a29")) ? "SR stand-in" : "01.00.00").getBytes();
        }

        private void command(byte[] frame) {
            int code = frame[0] & 0xFF;
            int length = frame[1] & 0xFF;
            int error = 0;
            int newLevel = -1;
            received.add(code);
            answer = null;
            byte[][] extra = commands == null ? null : commands.apply(frame, authorized);
            if (extra != null) {
                answer = extra[1];
                if (extra[2] != null) {
                    send(STATE, extra[2]);
                }
                send(RESULT, extra[0]);
                return;
            }
            if (code == READ_SECURITY_TOKEN) {
                if (paired) {
                    error = AUTHORIZATION_FAILED;
                } else {
                    answer = data(READ_SECURITY_TOKEN, swapPairs(tea(block(token))));
                }
            } else if (code == AUTHORIZE_MAC) {
                // MAC mode: the header holds the phone id, time and flags, no serial or token; the phone must be
                // one that has paired or authorised here with them, and from level 1 have done the session.
                boolean known = paired && (securityLevel == 0 || sessionDone)
                        && phones.contains(ByteBuffer.wrap(Arrays.copyOf(header(frame, length), 16)));
                authorized = known;
                if (known) {
                    // after the phone's id and time, the lock or unlock asked for
                    byte asked = header(frame, length)[20];
                    locked = asked == LOCK || asked == UNLOCK ? asked == LOCK : locked;
                    send(STATE, state());
                } else {
                    error = AUTHORIZATION_FAILED;
                }
            } else if (code == PAIRING || code == AUTHORIZE) {
                // From level 1 the session proves the account's keys, and a phone that was invited (and so
                // never saw the token) sends the app's placeholder token; level 0 needs the token itself.
                byte[] header = header(frame, length);
                boolean known = securityLevel == 0 ? startsWith(header, (serial + token).getBytes())
                        : sessionDone && startsWith(header, serial.getBytes());
                if (known && (code == PAIRING || paired)) {
                    paired = true;
                    authorized = true;
                    // the phone id follows the serial and the token
                    phones.add(ByteBuffer.wrap(Arrays.copyOfRange(header, 26, 42)));
                    send(STATE, state());
                } else {
                    error = AUTHORIZATION_FAILED;
                }
            } else if (code == READ_SESSION) {
                session = new byte[16];
                random.nextBytes(session);
                answer = data(READ_SESSION, swapPairs(aes(Cipher.ENCRYPT_MODE, keys[0], session)));
            } else if (code == WRITE_SESSION) {
                sessionDone = session != null && Arrays.equals(swapPairs(Arrays.copyOfRange(frame, 2, 2 + length)),
                        aes(Cipher.ENCRYPT_MODE, keys[1], session));
                error = sessionDone ? 0 : AUTHORIZATION_FAILED;
            } else if (!authorized) {
                error = AUTHORIZATION_FAILED;
            } else {
                switch (code) {
                    case OVER_THE_AIR_UPDATE:
                        // header: the DFU random, which the bootloader advertises
                        restartInBootloader().random = header(frame, length)[0] & 0xFF;
                        break;
                    case LOCK:
                    case UNLOCK:
                        locked = code == LOCK;
                        send(STATE, state());
                        break;
                    case STATUS:
                        send(STATE, state());
                        break;
                    case READ_CONFIGURATION:
                        byte[] reported = configuration.clone();
                        if (serial.matches("(DOOR-33|PDQ-00).*")) {
                            // these report their battery's type in bits 2-1 of the first byte
                            reported[0] = (byte) (reported[0] & ~6 | batteryType << 1);
                        }
                        if (build != 0) {
                            reported[7] = (byte) (build >> 8);
                            reported[8] = (byte) build;
                        }
                        answer = data(READ_CONFIGURATION, crypt(Cipher.ENCRYPT_MODE, reported));
                        break;
                    case WRITE_CONFIGURATION:
                        System.arraycopy(crypt(Cipher.DECRYPT_MODE, Arrays.copyOfRange(frame, 2, 18)), 0, configuration, 0,
                                Math.min(length, 16));
                        break;
                    case CHANGE_SECURITY_LEVEL:
                        // header: serial, token, phone id, time, then the level as its last byte
                        newLevel = header(frame, length)[length - 1];
                        break;
                    case READ_AUDIT:
                        answer = auditAnswer();
                        break;
                    case ACCOUNT_ID:
                        // [2, account id]: registered in the account, which it records in its audit trail
                        if (header(frame, length)[0] == 2) {
                            audit.add(auditRecord(36));
                        }
                        break;
                    case FACTORY_RESET:
                        paired = false;
                        phones.clear();
                        random.nextBytes(resetToken);
                        break;
                    case CLOSE_CONNECTION:
                        authorized = false;
                        break;
                    case DEVICE_DIAGNOSTICS:
                        answer = data(DEVICE_DIAGNOSTICS, crypt(Cipher.ENCRYPT_MODE, Arrays.copyOf(diagnostics, 16)));
                        break;
                    case DIAGNOSTIC_INFORMATION:
                        // [1, packet]: the error records, [2, packet]: the phones; each in one packet
                        // [kind, packets, packet, count, records], a phone's record its id
                        byte kind = header(frame, length)[0];
                        ByteBuffer packet = ByteBuffer.allocate(round16(4 + 16 * phones.size()));
                        packet.put(kind).put((byte) 1).put((byte) 1);
                        if (kind == 2) {
                            packet.put((byte) phones.size());
                            phones.forEach(phone -> packet.put(phone.array()));
                        }
                        answer = data(DIAGNOSTIC_INFORMATION, crypt(Cipher.ENCRYPT_MODE, packet.array()));
                        break;
                    case BATTERY_INFORMATION:
                        byte[] record = batteryRecord();
                        answer = data(BATTERY_INFORMATION, crypt(Cipher.ENCRYPT_MODE, Arrays.copyOf(record, 32)));
                        answer[1] = (byte) record.length;
                        break;
                    case BATTERY_CONFIG:
                        // header: serial, token, phone id, time, then the life (LE)
                        batteryLife = ByteBuffer.wrap(header(frame, length), 46, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                        break;
                    case BATTERY_REPLACE:
                        // header: serial, token, phone id, time, then the type of the new pack
                        previousBattery = new int[] {batteryType, battery, batteryLife, operations};
                        batteryType = header(frame, length)[46];
                        battery = 100;
                        operations = 0;
                        break;
                    case CONFIGURE_BRIDGE:
                        // [0] reads the network configuration, [1, mode, IP, mask, gateway] writes it
                        byte[] request = header(frame, length);
                        if (request[0] == 1) {
                            System.arraycopy(request, 0, network, 0, 14);
                        } else {
                            answer = data(CONFIGURE_BRIDGE, crypt(Cipher.ENCRYPT_MODE, network));
                        }
                        break;
                    case CHILD_DEVICE_LIST:
                        // [1, packet] reads a page of 37: [1, packet, count of all, the page's devices]
                        byte[] ask = header(frame, length);
                        if (ask[0] != 1) {
                            break;
                        }
                        int number = ask[1] & 0xFF;
                        ByteBuffer page = ByteBuffer.allocate(round16(3 + 5 * 37)).put((byte) 1).put((byte) number)
                                .put((byte) children.size());
                        children.stream().skip(37L * (number - 1)).limit(37).forEach(page::put);
                        answer = ByteBuffer.allocate(2 + round16(page.position())).put((byte) CHILD_DEVICE_LIST)
                                .put((byte) page.position()).put(crypt(Cipher.ENCRYPT_MODE,
                                        Arrays.copyOf(page.array(), round16(page.position())))).array();
                        break;
                    default:
                        // any other command of the table: a plain success
                        break;
                }
            }
            send(RESULT, (byte) (error == 0 ? 0 : 0x80 | error), (byte) 0);
            if (newLevel >= 0) {
                securityLevel = newLevel;
            }
        }

        /** [8][length][count][records length][records, 22 bytes each: time LE, user id, type, status]. */
        private byte[] auditAnswer() {
            int count = Math.min(7, audit.size());
            ByteBuffer records = ByteBuffer.allocate(round16(22 * count));
            for (int i = 0; i < count; i++) {
                records.put(audit.remove(0));
            }
            byte[] block = crypt(Cipher.ENCRYPT_MODE, records.array());
            ByteBuffer reply = ByteBuffer.allocate(2 + round16(2 + block.length));
            reply.put((byte) READ_AUDIT).put((byte) (2 + block.length)).put((byte) count).put((byte) (22 * count)).put(block);
            return reply.array();
        }

        /**
         * The packs in use and before: [type, level, life LE, operations LE, voltage in tenths] each, then the
         * reset counts (2 bytes, PIC 1) on the newer models; [type, level, life, life left, operations] (LE) on the older.
         */
        private byte[] batteryRecord() {
            boolean newer = serial.matches("(RAS|SRD-11|SRD-22|SRD-33|SAF-11|SAF-22|PDQ-00).*")
                    || serial.startsWith("DOOR-33") && softwareVersion.compareTo("03") >= 0;
            ByteBuffer record = ByteBuffer.allocate(newer ? 25 : 28).order(ByteOrder.LITTLE_ENDIAN);
            for (int[] pack : new int[][] {{batteryType, battery, batteryLife, operations}, previousBattery}) {
                record.put((byte) pack[0]).put((byte) pack[1]).putInt(pack[2]);
                if (newer) {
                    record.putInt(pack[3]).put((byte) (pack[0] == -1 ? 0 : 60));
                } else {
                    record.putInt(pack[2] - pack[3]).putInt(pack[3]);
                }
            }
            return record.array();
        }

        /** The header of a frame: its length rounded up to the next 16 (at most 64), encrypted from level 2. */
        private byte[] header(byte[] frame, int length) {
            return crypt(Cipher.DECRYPT_MODE, Arrays.copyOfRange(frame, 2, 2 + Math.min(64, length + 16 - length % 16)));
        }
    }

    byte[] crypt(int mode, byte[] data) {
        return securityLevel < 2 || data.length == 0 ? data : aes(mode, keys[2], data);
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) {
        try {
            byte[] iv = new byte[16];
            for (int i = 0; i < iv.length; i++) {
                iv[i] = (byte) i;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** TEA with a zero key, the inverse of the app's Utils.decrypt, on two big-endian 8-byte halves. */
    static byte[] tea(byte[] plain) {
        ByteBuffer in = ByteBuffer.wrap(plain);
        ByteBuffer out = ByteBuffer.allocate(16);
        for (int half = 0; half < 2; half++) {
            int v0 = in.getInt();
            int v1 = in.getInt();
            int sum = 0;
            for (int i = 0; i < 32; i++) {
                sum += 0x9E3779B9;
                v0 += (v1 << 4) ^ (v1 + sum) ^ (v1 >>> 5);
                v1 += (v0 << 4) ^ (v0 + sum) ^ (v0 >>> 5);
            }
            out.putInt(v0).putInt(v1);
        }
        return out.array();
    }

    /** Swaps each pair of bytes, as the app's Utils.swapString does on hex text. */
    static byte[] swapPairs(byte[] data) {
        byte[] swapped = data.clone();
        for (int i = 0; i + 1 < data.length; i += 2) {
            swapped[i] = data[i + 1];
            swapped[i + 1] = data[i];
        }
        return swapped;
    }

    private static byte[] block(String text) {
        return Arrays.copyOf(text.getBytes(), 16);
    }

    static byte[] data(int type, byte[] payload) {
        ByteBuffer data = ByteBuffer.allocate(2 + payload.length);
        return data.put((byte) type).put((byte) payload.length).put(payload).array();
    }

    private static boolean startsWith(byte[] data, byte[] prefix) {
        return data.length >= prefix.length && Arrays.equals(Arrays.copyOf(data, prefix.length), prefix);
    }

    private static int round16(int length) {
        return (length + 15) / 16 * 16;
    }

    private static UUID sr(String id) {
        return UUID.fromString("6031" + id + "-45a2-4d08-9863-70c41a134cf5");
    }

    private static UUID std(String id) {
        return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
    }
}
