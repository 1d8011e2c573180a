// Stand-in for the DfuServiceInitiator of Nordic's DFU library (not served by Maven Central).
// Collects what the DFU screens set and starts the given DFU service with it as extras: the device,
// the DFU UUIDs, the firmware file and its type (0 a zip) and the packet receipt setting. Bonding,
// forced DFU, the buttonless service and the notification are accepted and not used.
package com.pelmeren.securemotesmartapp.dfus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.UUID;

public class DfuServiceInitiator {

    static final String EXTRA_DEVICE_ADDRESS = "dfu.extra.DEVICE_ADDRESS";
    static final String EXTRA_DEVICE_NAME = "dfu.extra.DEVICE_NAME";
    static final String EXTRA_SERVICE_UUID = "dfu.extra.SERVICE_UUID";
    static final String EXTRA_CONTROL_POINT_UUID = "dfu.extra.CONTROL_POINT_UUID";
    static final String EXTRA_PACKET_UUID = "dfu.extra.PACKET_UUID";
    static final String EXTRA_FILE_URI = "dfu.extra.FILE_URI";
    static final String EXTRA_FILE_PATH = "dfu.extra.FILE_PATH";
    static final String EXTRA_FILE_TYPE = "dfu.extra.FILE_TYPE";
    static final String EXTRA_PRN_ENABLED = "dfu.extra.PRN_ENABLED";
    static final String EXTRA_PRN_VALUE = "dfu.extra.PRN_VALUE";

    private final Bundle extras = new Bundle();

    public DfuServiceInitiator(String deviceAddress) {
        extras.putString(EXTRA_DEVICE_ADDRESS, deviceAddress);
    }

    public DfuServiceInitiator setDeviceName(String name) {
        extras.putString(EXTRA_DEVICE_NAME, name);
        return this;
    }

    public DfuServiceInitiator setKeepBond(boolean keepBond) {
        return this;
    }

    public DfuServiceInitiator setForceDfu(boolean forceDfu) {
        return this;
    }

    public DfuServiceInitiator setPacketsReceiptNotificationsEnabled(boolean enabled) {
        extras.putBoolean(EXTRA_PRN_ENABLED, enabled);
        return this;
    }

    public DfuServiceInitiator setPacketsReceiptNotificationsValue(int number) {
        extras.putInt(EXTRA_PRN_VALUE, number);
        return this;
    }

    public DfuServiceInitiator setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(boolean enabled) {
        return this;
    }

    public DfuServiceInitiator setDisableNotification(boolean disable) {
        return this;
    }

    public DfuServiceInitiator setCustomUuidsForSecureDfu(UUID serviceUuid, UUID controlPointUuid, UUID packetUuid) {
        extras.putSerializable(EXTRA_SERVICE_UUID, serviceUuid);
        extras.putSerializable(EXTRA_CONTROL_POINT_UUID, controlPointUuid);
        extras.putSerializable(EXTRA_PACKET_UUID, packetUuid);
        return this;
    }

    public DfuServiceInitiator setCustomUuidsForLegacyDfu(UUID serviceUuid, UUID controlPointUuid, UUID packetUuid, UUID versionUuid) {
        // versionUuid is dropped, and legacy UUIDs share the secure keys; Nordic's initiator keeps
        // the legacy set apart.
        return setCustomUuidsForSecureDfu(serviceUuid, controlPointUuid, packetUuid);
    }

    public DfuServiceInitiator setZip(Uri uri, String path) {
        return setBinOrHex(0, uri, path);
    }

    public DfuServiceInitiator setBinOrHex(int fileType, Uri uri, String path) {
        extras.putInt(EXTRA_FILE_TYPE, fileType);
        extras.putParcelable(EXTRA_FILE_URI, uri);
        extras.putString(EXTRA_FILE_PATH, path);
        return this;
    }

    public DfuServiceInitiator setInitFile(Uri uri, String path) {
        // The init file is dropped; Nordic's initiator passes it to the service, which sends it
        // before the image.
        return this;
    }

    /**
     * Nothing is returned here; Nordic's start returns a DfuServiceController for pausing and
     * aborting, which this service takes through BROADCAST_ACTION instead.
     */
    public void start(Context context, Class<? extends DfuServiceLocal> service) {
        Intent intent = new Intent(context, service);
        intent.putExtras(extras);
        context.startService(intent);
    }
}
