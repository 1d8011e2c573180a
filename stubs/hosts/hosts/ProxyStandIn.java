/*
 * Stand-in for an SR proxy (SRE-02) or repeater that brings an SR device out of the phone's range within its
 * reach. The proxy is itself an SR device stand-in (BleDeviceStandIn, with its own serial, token and keys) with
 * the proxy's commands added, and it holds the stand-in of the device registered with it, which it reaches
 * without that device advertising. ReadDeviceRegistrationProxy (39) answers the proxy's token, the count and the
 * serials registered with it (token 10 bytes, count, serials 17 bytes apart), each 16 bytes TEA-encrypted as the
 * scan record's serial; WriteAssociationInfo / RemoveAssociationInfo (40, first byte 2 or 3) keep the device it is
 * associated with, which it then advertises (flag bit 6), as the held device does for its own association.
 * GetAdvertiseData (32) for a device (first byte 2, then its serial) and ConnectSRDevice (38, after the proxy's
 * own session) open the proxy's link to the associated device, the first answering with that device's advertised
 * data, as the device itself answers GetAdvertiseData. Each relayed frame (0xF8, the write and read
 * characteristics, the answer length, then the device's frame) goes over that link to the held device, whose
 * result, lock state and data the proxy hands back as its own.
 */
package hosts;

import javax.crypto.Cipher;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class ProxyStandIn {

    private static final int GET_ADVERTISE_DATA = 32, CONNECT_SR_DEVICE = 38, REGISTRATION = 39, ASSOCIATION = 40,
            RELAY = 0xF8;
    private static final int ASSOCIATED = 0x40;
    private static final byte[] DONE = {0, 0}, REFUSED = {(byte) 0x87, 0};

    private final BleDeviceStandIn proxy;
    private final BleDeviceStandIn held;
    private volatile String associated;
    private boolean linked;

    public ProxyStandIn(BleDeviceStandIn proxy, BleDeviceStandIn held) {
        this.proxy = proxy;
        this.held = held;
        proxy.commands = this::proxyCommand;
        held.commands = this::heldCommand;
    }

    public BleDeviceStandIn getProxy() {
        return proxy;
    }

    /** The serial of the device that the app associated with the proxy, or null. */
    public String getAssociated() {
        return associated;
    }

    private byte[][] proxyCommand(byte[] frame, boolean authorized) {
        int code = frame[0] & 0xFF;
        if (code == REGISTRATION) {
            byte[] list = Arrays.copyOf(proxy.token.getBytes(), 32);
            // The list always names the held device with a count of 1, whether or not it was ever
            // associated, whereas the proxy it imitates reports the devices actually registered
            // with it.
            list[10] = 1;
            System.arraycopy(held.serial.getBytes(), 0, list, 11, 16);
            byte[] blocks = new byte[32];
            for (int i = 0; i < 32; i += 16) {
                System.arraycopy(BleDeviceStandIn.tea(Arrays.copyOfRange(list, i, i + 16)), 0, blocks, i, 16);
            }
            return new byte[][] {DONE, BleDeviceStandIn.data(REGISTRATION, BleDeviceStandIn.swapPairs(blocks)), null};
        } else if (code != ASSOCIATION && code != CONNECT_SR_DEVICE && code != RELAY && code != GET_ADVERTISE_DATA) {
            return null;
        }
        byte[] header = header(proxy, frame);
        if (code == GET_ADVERTISE_DATA && header[0] != 2) {
            return null;
        } else if (code == GET_ADVERTISE_DATA || code == CONNECT_SR_DEVICE) {
            // the proxy reaches the device asked for (the advertised data of one, from before a session)
            String serial = new String(header, code == GET_ADVERTISE_DATA ? 1 : 0, 16);
            linked = (authorized || code == GET_ADVERTISE_DATA) && held.serial.equals(associated) && held.serial.equals(serial);
            if (linked) {
                held.openRelay();
            }
            return new byte[][] {linked ? DONE : REFUSED, linked && code == GET_ADVERTISE_DATA ? advertised(held) : null, null};
        } else if (code == RELAY && linked) {
            // the device's own session keeps the relayed frames safe
            return held.relay(Arrays.copyOfRange(frame, 6, frame.length));
        } else if (code == RELAY || !authorized) {
            return new byte[][] {REFUSED, null, null};
        }
        associated = header[0] == 2 ? new String(header, 2, 16) : header[0] == 3 ? null : associated;
        proxy.flags = associated == null ? 0 : ASSOCIATED;
        return new byte[][] {DONE, null, null};
    }

    private byte[][] heldCommand(byte[] frame, boolean authorized) {
        int code = frame[0] & 0xFF;
        if (code == GET_ADVERTISE_DATA) {
            return new byte[][] {DONE, advertised(held), null};
        } else if (code == ASSOCIATION && authorized) {
            byte[] header = header(held, frame);
            held.flags = header[0] == 2 ? ASSOCIATED : header[0] == 3 ? 0 : held.flags;
        }
        return null;
    }

    /** [32][8][level][0][audit count][flags][factory reset token], as the device's scan record has them. */
    private static byte[] advertised(BleDeviceStandIn device) {
        byte[] record = device.scanRecord();
        ByteBuffer data = ByteBuffer.allocate(18).put((byte) GET_ADVERTISE_DATA).put((byte) 8);
        return data.put(record[23]).put((byte) 0).put(record[25]).put(record[24]).put(record, 27, 4).array();
    }

    /** The first 32 bytes of a frame's payload, as the device reads them (encrypted from level 2). */
    private static byte[] header(BleDeviceStandIn device, byte[] frame) {
        return device.crypt(Cipher.DECRYPT_MODE, Arrays.copyOfRange(frame, 2, 34));
    }
}
