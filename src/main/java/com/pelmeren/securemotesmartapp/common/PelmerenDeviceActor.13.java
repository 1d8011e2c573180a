package com.pelmeren.securemotesmartapp.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import com.pelmeren.securemotesmartapp.activity.SRDeviceListActivity;
import com.pelmeren.securemotesmartapp.dfus.AzureDfuActivity;
import com.pelmeren.securemotesmartapp.dfus.DfuActivity;
import com.pelmeren.securemotesmartapp.main.ChildDeviceListActivity;
import com.pelmeren.securemotesmartapp.main.DeveloperOptionsActivity;
import com.pelmeren.securemotesmartapp.main.DeviceDiagnosticInformationActivity;
import com.pelmeren.securemotesmartapp.main.DialogActivity;
import com.pelmeren.securemotesmartapp.main.OperationSROValidation;
import com.pelmeren.securemotesmartapp.main.SRSmartDeviceSettingsActivity;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimerTask;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;

@SuppressLint("NewApi")
public class PelmerenDeviceActor implements ScanInterface, Runnable {

    private boolean isConnected = false;
    public SecuRemoteSmartApp appStorage;
    public String deviceSerialNumber;
    public Context mContext;
    public boolean isNewKeelerBDA = false;
    public int retryCount = 0;
    /**
     * Selects the ReadWriteAccountIDInfo packet. 2 writes the account ID, and any other value
     * reads.
     */
    public int UserListPacketID = 1;
    public int dataLength = 0;
    public boolean isExplicitRemove = false;

    public String commandname;

    public boolean isViaProxy = false;

    private boolean isTimer5000 = false;

    public ArrayList<String> sameNWIDSRDeviceList;

    public boolean islocalindirect = false;

    public boolean isMacConnectionAllow = false;

    private void checkProxyConnection(boolean isConnectToProxy) {
        if (isConnected()) {
            // SRB-33 devices get no ping-start broadcast when already connected.
            if (!getDeviceSerialNumber().startsWith("SRB-33"))
                broadcastUpdate("com.pelmeren.hickorysmart.ACTION_COMMUNICATING_DEVICE", "startsping");
        } else {
            if (isConnectToProxy) {
                boolean isDeviceAsso = appStorage.getDbhelper().isDeviceAssociated(getDeviceSerialNumber());
                boolean isProxyDevice = appStorage.getDbhelper().isProxyDevice(getDeviceSerialNumber());
                ApacheUtils.printDebugLog(5, "isDeviceAsso " + isDeviceAsso + " isProxyDevice " + isProxyDevice + " Utils.isFirmwareButtonPressed " + Utils.isFirmwareButtonPressed);
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA: ", "isDeviceAsso " + isDeviceAsso + " isProxyDevice " + isProxyDevice + " Utils.isFirmwareButtonPressed " + Utils.isFirmwareButtonPressed);

                // Proxy routing needs an associated device that is not itself a proxy, with the
                // firmware button flag clear.
                if (isDeviceAsso && !isProxyDevice && !Utils.isFirmwareButtonPressed) {
                    if (checkForProxyOperation()) {
                        String proxySR = appStorage.getDbhelper().getAssociateDeviceSRno(getDeviceSerialNumber());
                        //is there is proxy available for this device
                        //now use proxy SR as current SR and try connect
                        Utils.REMOTE_DEVICE_SERIAL_NUMBER = proxySR;
                        // Save the original target before the serial is overwritten with the
                        // proxy's. The ConnectSRDevice packet and the timeout fallback read it
                        // back from here.
                        Utils.CURRENT_SERIAL_NUMBER = getDeviceSerialNumber();
                        setDeviceSerialNumber(proxySR);
                        isViaProxy = true;
                        ApacheUtils.printDebugLog(5, "bda isViaproxy " + isViaProxy + " Utils.REMOTE_DEVICE_SERIAL_NUMBER " + Utils.REMOTE_DEVICE_SERIAL_NUMBER);
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA: ", "isViaproxy " + isViaProxy + " Utils.REMOTE_DEVICE_SERIAL_NUMBER " + Utils.REMOTE_DEVICE_SERIAL_NUMBER);
                    }
                }
            } else {
                Utils.REMOTE_DEVICE_SERIAL_NUMBER = "";
                Utils.CURRENT_SERIAL_NUMBER = "";
                isViaProxy = false;
            }
        }

        // A pending command runs right away. With none, state is cleared and a scan starts
        // instead.
        if (commandname != null && commandname.length() > 0) {
            checkAndPerformCommand(commandname);
        } else {
            clearData(true);
            // Not allowing connect directly.
            scanStartStop(true, false);
        }

    }

    //now for this validation Read User and status operation work on proxy,
    // other SRO Operations first via Bluetooth
    private boolean checkForProxyOperation() {
        boolean isCurrentPage = false;
        if (commandname != null && commandname.length() > 0) {
            // Lock, unlock and status always qualify for the proxy.
            if (commandname.equalsIgnoreCase("Unlock") || commandname.equalsIgnoreCase("Lock") || commandname.equalsIgnoreCase("Status")) {
                return true;
            } else if (commandname.equalsIgnoreCase("ReadAllUserCode") || commandname.equalsIgnoreCase("UserCode")) {
                String proxySerialNumber = appStorage.getDbhelper().getProxyAssociatedSRDevice(true, getDeviceSerialNumber());
                // User code reads qualify only when an associated proxy has firmware 10109 or
                // later. In that case the answer is just whether the main screen is current, and
                // the settings screen check below is not reached.
                if (proxySerialNumber != null && proxySerialNumber.length() > 0 && (getFirmwareVersion(proxySerialNumber) >= 10109)) {
                    return SecuRemoteSmart.currentActivityContext != null && SecuRemoteSmart.currentActivityContext instanceof SecuRemoteSmart;
                }
            }
        }
        // Any other command, including an empty one, uses the proxy only from the device settings
        // screen.
        if (SecuRemoteSmart.currentActivityContext != null && SecuRemoteSmart.currentActivityContext instanceof SRSmartDeviceSettingsActivity) {
            isCurrentPage = true;
        }
        return isCurrentPage;
    }

    /**
     * Opens the remote operation validation screen.
     *
     * @param commandType    String
     * @param command        Command name
     * @param retryOperation operation is retry or not
     */
    public void askRemoteOperation(String commandType, String command, boolean retryOperation) {
        Intent intent = new Intent(mContext, OperationSROValidation.class);
        // NEW_TASK allows starting the screen from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("retryremoteoperation", retryOperation);
        intent.putExtra("serialnumber", getDeviceSerialNumber());
        intent.putExtra("alis", getLogicalName());
        intent.putExtra("whichoperation", commandType);
        intent.putExtra("operationname", command);
        mContext.startActivity(intent);
    }

    /**
     * Function to check validation of Proxy/Self loking and version check
     *
     * @param serialNumber String
     * @param isAuthCall   boolean
     * @return int type
     * 1<--Remote
     * 2<--Local
     * 3<--Local Auth
     * 4<--Not allowed direct
     */
    public int checkOnlyValidation(String serialNumber, boolean isAuthCall) {
        int type = 0;
        // Auth calls skip the disabled and allow-direct checks and start from Local (2).
        if (isAuthCall) {
            type = 2;
            // Local Auth (3) is given only when local auth is not already enabled and the firmware
            // supports the authorized feature.
            if (!appStorage.getDbhelper().isLocalAuthEnabled(serialNumber)) {
                //checking is access auth allow
                if (versionValidation(serialNumber, "authorized")) {
                    type = 3;
                }
            }
        } else {
            // A disabled device always goes Remote (1), whatever its direct or auth settings.
            if (appStorage.getDbhelper().isDisableSRDevice(serialNumber)) {
                //proxy(Remote) support
                type = 1;
            } else {
                if (appStorage.getDbhelper().isAllowDirect(serialNumber)) {
                    //now next Checking for according firmware version availability
                    type = 2;
                    if (!appStorage.getDbhelper().isLocalAuthEnabled(serialNumber)) {
                        //checking is access auth allow
                        if (versionValidation(serialNumber, "authorized")) {
                            type = 3;
                        }
                    }
                } else {
                    type = 4;
                }
            }
        }
        return type;
    }

    /**
     * Function to check validation for each features OF Doors
     *
     * @param serialNumber String
     * @param commandType  feature name
     * @return boolean
     * isSupported
     */
    public boolean versionValidation(String serialNumber, String commandType) {
        boolean isSupported = false;
        // Some checks in this method test getDeviceSerialNumber() instead of serialNumber, so for
        // those prefixes the result follows this actor's current serial, not the argument. SRE-02
        // counts as authorized only when not routed via a proxy.
        if (commandType.equalsIgnoreCase("authorized")) {
            //now all this version support Auth call so no need to check firmware version
            if (serialNumber.startsWith("SRD-11") || serialNumber.startsWith("SRD-22") ||
                    getDeviceSerialNumber().startsWith("SRD-33") || getDeviceSerialNumber().startsWith("SAF-11") ||
                    getDeviceSerialNumber().startsWith("SAF-22") || serialNumber.startsWith("PDQ-00") || (serialNumber.startsWith("SRE-02") && !isViaProxy)) {
                isSupported = true;
            } else {
                int version = getFirmwareVersion(serialNumber);
                if ((serialNumber.startsWith("DOOR-33") && version >= 40104)
                        || (serialNumber.startsWith("SRB-44") && version >= 20103)
                        || (serialNumber.startsWith("SRG-01") && version >= 10103)
                        || (serialNumber.startsWith("SRE-01") && version >= 10103)
                        || (serialNumber.startsWith("SRL-01") && version >= 10103) ||
                        (serialNumber.startsWith("DEVKIT") && version >= 60002)) {
                    isSupported = true;
                }
            }
        } else if (commandType.equalsIgnoreCase("meeterReadingCompatibility")) {
            int version = getFirmwareVersion(serialNumber);
            if (version >= 20103) {
                isSupported = true;
            }
        } else if (commandType.equalsIgnoreCase("isNewDevkit")) {
            if (getFirmwareVersion(serialNumber) >= 60002) {
                isSupported = true;
            }
        } else if (commandType.equalsIgnoreCase("directConnectAllow")) {
            //now for mac connection also check device support mac connect operation or not
            if (serialNumber.startsWith("SRE-02") || serialNumber.startsWith("SRE-01") ||
                    serialNumber.startsWith("SRD-33") || serialNumber.startsWith("SAF-11") || serialNumber.startsWith("SAF-22")) {
                isSupported = true;
            } else {
                int version = getFirmwareVersion(serialNumber);
                if (((serialNumber.startsWith("SRD-22") && version >= 10106)
                        || (serialNumber.startsWith("SRD-11") && version >= 10106)
                        || serialNumber.startsWith("PDQ-00") && version >= 10111)
                        || (serialNumber.startsWith("DOOR-33") && version >= 40107)
                        || (serialNumber.startsWith("SRG-01") && version >= 10109)) {
                    isSupported = true;
                }
            }
        } else if (commandType.equalsIgnoreCase("NetworkEstablishMsg")) {
            if ((serialNumber.startsWith("SRE-01") || serialNumber.startsWith("SRE-02") ||
                    serialNumber.startsWith("SRG-01") || serialNumber.startsWith("SRL-01"))
                    && getFirmwareVersion(serialNumber) >= 10107) {
                isSupported = true;
            }
        } else if (commandType.equalsIgnoreCase("antenaSelection")) {
            if ((serialNumber.startsWith("SRE-01") ||
                    serialNumber.startsWith("SRG-01") || serialNumber.startsWith("SRL-01"))
                    && getFirmwareVersion(serialNumber) >= 10107) {
                isSupported = true;
            }
        } else if (commandType.equalsIgnoreCase("ProxySupport")) {
            // Proxy association is skipped while the firmware button flag is set or no activity is
            // current. It is also skipped while a firmware update, diagnostic, child device or
            // developer screen is showing.
            if (!Utils.isFirmwareButtonPressed && SecuRemoteSmart.currentActivityContext != null && !(SecuRemoteSmart.currentActivityContext instanceof DfuActivity)
                    && !(SecuRemoteSmart.currentActivityContext instanceof AzureDfuActivity)
                    && !(SecuRemoteSmart.currentActivityContext instanceof DeviceDiagnosticInformationActivity)
                    && !(SecuRemoteSmart.currentActivityContext instanceof ChildDeviceListActivity)
                    && !(SecuRemoteSmart.currentActivityContext instanceof DeveloperOptionsActivity)) {
                int version = getFirmwareVersion(serialNumber);
                // When already routed via a proxy, support is reported whatever the prefix or
                // version.
                if (isViaProxy || (serialNumber.startsWith("SRD-11")
                        || (serialNumber.startsWith("SRD-22") && version >= 20103)
                        || (getDeviceSerialNumber().startsWith("SRD-33") && version >= 10106))
                        || (serialNumber.startsWith("SAF-11") || serialNumber.startsWith("SAF-22") && version >= 10108)
                        || (getDeviceSerialNumber().startsWith("PDQ-00") && version >= 20103)
                        || (getDeviceSerialNumber().startsWith("SRE-02") && !isViaProxy)
                        || (getDeviceSerialNumber().startsWith("DOOR-33") && version >= 50101)) {
                    isSupported = true;
                }
            } else {
                ApacheUtils.printDebugLog(5, "ignore Proxy association process ? " + SecuRemoteSmart.currentActivityContext + " " + Utils.isFirmwareButtonPressed);
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA: ", "ignore Proxy association process ? " + SecuRemoteSmart.currentActivityContext + " " + Utils.isFirmwareButtonPressed);
            }
        } else if (commandType.equalsIgnoreCase("CheckAccountIDInfoCommand")) {
            int version = getFirmwareVersion(serialNumber);
            if ((serialNumber.startsWith("SRD-22") && version >= 20103)
                    || (serialNumber.startsWith("SRD-11") && version >= 20103)
                    || (serialNumber.startsWith("PDQ-00") && version >= 20103)
                    || (serialNumber.startsWith("SRD-33") && version >= 10106)
                    || (serialNumber.startsWith("SAF-11") && version >= 10108)
                    || (serialNumber.startsWith("SAF-22") && version >= 10108)
                    || (serialNumber.startsWith("DOOR-33") && version >= 50101)
                    || (serialNumber.startsWith("SRE-02") && version >= 10102)) {
                isSupported = true;
            }
        }
        return isSupported;
    }

    public int getFirmwareVersion(String serailNumber) {
        String softwareVersion = appStorage.getDbhelper().getDeviceSoftwareProperties(serailNumber, "softwareRevision");
        // The version is an int built from the stored softwareRevision property. The minimums in
        // versionValidation are compared against it.
        int version = Utils.checksoftwareVerForAnySRDevice(softwareVersion);
        return version;
    }

    public void showMeg(String errorCode, String opeName) {
        // No dialog is shown after a cancel or while the app is not running.
        if (!SecuRemoteSmartApp.isCancelledPressed) {
            if (appStorage.isAppRunning()) {
                Intent intent = new Intent(mContext, DialogActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("serialnumber", getDeviceSerialNumber());
                intent.putExtra("alis", getLogicalName());
                intent.putExtra("errorcode", errorCode);
                intent.putExtra("Openamestring", opeName);
                intent.putExtra("isCheckMeg", true);
                intent.putExtra("isnewkeeler", isNewKeelerBDA);
                mContext.startActivity(intent);
            }
        }
    }

    private void askUser(boolean isCalibration, byte[] receiveData) {
        if (appStorage.isAppRunning()) {
            Intent intent = new Intent(mContext, DialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("serialnumber", getDeviceSerialNumber());
            intent.putExtra("alis", getLogicalName());
            intent.putExtra("isaskprogrammingcode", true);
            intent.putExtra("iscalibration", isCalibration);
            intent.putExtra("userdata", receiveData);
            mContext.startActivity(intent);
        }
    }

    public void refreshBluetoothStackCounter(boolean isDeviceConnect) {
        if (isDeviceConnect) {
            SharedPreferences.Editor edit = appStorage.getPreferences().edit();
            edit.putString("refreshbluetoothstack", "0");
            edit.apply();
        } else {
            String counter = appStorage.getPreferences().getString("refreshbluetoothstack", "0");
            int stackCounter = Integer.parseInt(counter);
            stackCounter = stackCounter + 1;
            // The counter is kept as a string and reset to "0" on every connect. On the third
            // failure in a row the cache clear flag is set and the count is not stored. It stays
            // at 2, so each later failure sets the flag again until a connect resets it.
            if (stackCounter >= 3) {
                appStorage.isBleCacheClear = true;
            } else {
                SharedPreferences.Editor edit = appStorage.getPreferences().edit();
                edit.putString("refreshbluetoothstack", String.valueOf(stackCounter));
                edit.apply();
            }
        }
    }

    private String getTimeEpoch(int timeEpoc) {
        String timeFormat = "";
        try {
            // Input is in seconds. The long literal makes the multiplication run in long, so large
            // values do not overflow int.
            Date d = new Date((timeEpoc) * 1000L);
            SimpleDateFormat dt;
            boolean is24HourFormat = DateFormat.is24HourFormat(mContext);
            if (is24HourFormat) {
                dt = new SimpleDateFormat("EEE MMM dd yyyy, HH:mm", Locale.US);
            } else {
                // Only the 24-hour pattern pins Locale.US. This one uses the default locale, so
                // day names and the AM/PM marker follow the phone language.
                dt = new SimpleDateFormat("EEE MMM dd yyyy, hh:mm a");
            }
            String format = dt.format(d.getTime());
            timeFormat = format;
        } catch (Exception e) {
        }
        // An empty string is returned if formatting throws.
        return timeFormat;
    }

    private byte[] makeProxyRequest(String commandName) {
        // dataLength is a field. It is the write index for the byte loops below and the base for
        // the padding, so it must start at zero for each packet.
        dataLength = 0;
        byte[] key = null;
        if (commandName.equalsIgnoreCase("WriteAssociationInfo")) {
            if (getProxyBDA() != null && getProxyBDA().getDeviceSerialNumber() != null) {
                key = new byte[34];
                // Serial bytes use the platform default charset. The 34-byte buffer holds 2 header
                // bytes, the proxy serial and the account ID, so serial and account together must
                // not exceed 32 bytes.
                byte[] mprocyDeviceSerial = getProxyBDA().getDeviceSerialNumber().getBytes();
                ApacheUtils.printDebugLog(5, "BDA serialNumber " + getProxyBDA().getDeviceSerialNumber() + " array length " + mprocyDeviceSerial.length);
                key[0] = 2;
                dataLength++;
                key[1] = 1;
                dataLength++;
                for (int i = 0; i < mprocyDeviceSerial.length; i++) {
                    key[dataLength] = mprocyDeviceSerial[i];
                    dataLength++;
                }
                String accID = appStorage.getDbhelper().getAccountIDFromSerialNumber(getDeviceSerialNumber());
                // Dashes are removed so only hex digits reach the decoder. Each pair becomes one
                // byte, so a 32-digit ID gives 16 bytes.
                accID = accID.replace("-", "");
                ApacheUtils.printDebugLog(5, "accID write asso " + accID);
                byte[] accIdInHex = Utils.hexStringToByteArray(accID);
                for (int i = 0; i < accIdInHex.length; i++) {
                    key[dataLength] = accIdInHex[i];
                    dataLength++;
                }
            }
        } else if (commandName.equalsIgnoreCase("RemoveAssociationInfo")) {
            // 2 header bytes plus a 16-byte account ID make 18, which pads to 32.
            key = new byte[18];
            key[0] = 3;
            dataLength++;
            ApacheUtils.printDebugLog(5, "isExplicitRemove " + isExplicitRemove);
            if (isExplicitRemove) {
                key[1] = 2; //Explicit
            } else {
                key[1] = 1; //Implicit
            }
            dataLength++;
            String accID = appStorage.getDbhelper().getAccountIDFromSerialNumber(getDeviceSerialNumber());
            accID = accID.replace("-", "");
            ApacheUtils.printDebugLog(5, "accID remove asso " + accID);
            byte[] accIdInHex = Utils.hexStringToByteArray(accID);
            for (int i = 0; i < accIdInHex.length; i++) {
                key[dataLength] = accIdInHex[i];
                dataLength++;
            }
            ApacheUtils.printDebugLog(5, "accID remove asso " + Utils.byteArrayToHex(key));
        } else if (commandName.equalsIgnoreCase("ConnectSRDevice")) {
            key = new byte[16];
            // The serial must fit in 16 bytes. Exactly 16 pads to 32.
            byte[] mprocyDeviceSerial = Utils.CURRENT_SERIAL_NUMBER.getBytes();
            ApacheUtils.printDebugLog(5, "ConnectSRDevice serialNumber " + Utils.CURRENT_SERIAL_NUMBER + " array length " + mprocyDeviceSerial.length);
            for (int i = 0; i < mprocyDeviceSerial.length; i++) {
                key[dataLength] = mprocyDeviceSerial[i];
                dataLength++;
            }
        } else if (commandName.equalsIgnoreCase("GetProxyInfo")) {

            key = new byte[1];
            key[0] = 1;
            dataLength++;

        } else if (commandName.equalsIgnoreCase("ReadWriteAccountIDInfo")) {
            if (UserListPacketID == 2) {
                // Packet 2 writes the account ID after a one-byte marker: 1 + 16 = 17, padded to
                // 32. Any other packet ID sends a one-byte read request, padded to 16.
                key = new byte[17];
                key[0] = 2;
                dataLength++;
                String accID = appStorage.getDbhelper().getAccountIDFromSerialNumber(getDeviceSerialNumber());
                accID = accID.replace("-", "");
                byte[] accInHex = Utils.hexStringToByteArray(accID);
                ApacheUtils.printDebugLog(5, "account id in arrays " + accID);
                for (int i = 0; i < accInHex.length; i++) {
                    key[i + 1] = accInHex[i];
                    dataLength++;
                }
            } else {
                key = new byte[1];
                key[0] = 1;
                dataLength++;
            }
        }
        // pad to the next 16 byte block, at most 64 bytes
        int available = 16 - dataLength % 16;
        // The remainder step always adds at least one byte. A length already on a 16-byte boundary
        // gets a whole extra block, so 0 becomes 16 and 16 becomes 32. Likewise 1 becomes 16, 17
        // and 18 become 32, and 34 becomes 48.
        int paddedLength = dataLength + available;
        if (paddedLength <= 64) {
            // When paddedLength runs past the end of the built buffer, copyOfRange fills the added
            // bytes with zeros. A shorter padded length cuts off the unused tail.
            key = Arrays.copyOfRange(key, 0, paddedLength);
        } else {
            // Above 64 the packet is cut to 64 bytes, and anything past that is dropped.
            key = Arrays.copyOfRange(key, 0, 64);
        }
        // Padding comes first so the cipher input is always whole 16-byte blocks.
        if (getDeviceSecurityType() >= 2) {
            //aes connection all packets exchnage sent withEncryption
            try {
                key = Utils.encrypt(key, getKey3());
            } catch (Exception e) {
            }
        }
        return key;
    }

    private byte[] getDifferenceUTCTime() throws IOException {
        DateTime nowHere = DateTime.now();
        DateTime nowZur = nowHere.withZone(DateTimeZone.UTC);
        Period per = new Period(nowZur.toLocalDateTime(), nowHere.toLocalDateTime());
        // The period between one instant read as UTC wall time and as local wall time is the zone
        // offset in seconds. It is written as a 4-byte big-endian signed int. For UTC+05:30 that
        // is 19800, bytes 00 00 4D 58, and zones west of UTC give a negative value.
        byte[] diff = ByteBuffer.allocate(4).putInt(per.toStandardSeconds().getSeconds()).array();
        return diff;
    }

    private class StatusThumb extends TimerTask {
        String serial;

        StatusThumb(String serial) {
            this.serial = serial;
        }

        @Override
        public void run() {
            // The thumb is disconnected before the device list is told to refresh its status.
            SRDeviceListActivity.disConnect(serial);
            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_STATUS_THUMB_DEVICE_LIST", serial);
        }
    }

    public class ConnectionFailerTask extends TimerTask {

        @Override
        public void run() {
            intConnectionTimer(false, 10*1000l);
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Connection TimeOut.");
            if (isMacConnectionAllow) {
                disconnectBle();
                ApacheUtils.printDebugLog(5, " retryCount ConnectionFailerTask " + retryCount);
                retryCount = 0;
                Utils.setpadserial("null");
                //in case of proxy or both Device And dual association device got same nwid
                // so in that time it happen like try AB if failed try CD till it getting data
                if (isViaProxy) {
                    isViaProxy = false;
                    // The original target must be restored from Utils.CURRENT_SERIAL_NUMBER before
                    // checkProxyConnection(false) runs, because that call empties it.
                    setDeviceSerialNumber(Utils.CURRENT_SERIAL_NUMBER);
                    // Retries the same command directly without the proxy. The return skips the
                    // isTimer5000 reset at the end.
                    checkProxyConnection(false);
                    return;
                } else {
                    // This path needs commandname to be non-null. A timed-out Status on these
                    // prefixes is not retried: the command is cleared and the not-found broadcast
                    // below is sent.
                    if ((getDeviceSerialNumber().startsWith("PDQ-00") || getDeviceSerialNumber().startsWith("SAF-11") || getDeviceSerialNumber().startsWith("SAF-22"))
                            && commandname.equalsIgnoreCase("Status")) {
                        //because this is local SRO operation and it don't retry in this case just give msg to user
                        SecuRemoteSmart.opeType = "";
                        commandname = "";
                    } else {
                        // When other devices share the network ID, hand over to the local indirect
                        // path and return before the not-found broadcast.
                        if (sameNWIDSRDeviceList != null && sameNWIDSRDeviceList.size() > 0) {
                            islocalindirect = true;
                            //now start commands again for same Serial Number's device and when it scan then perform operation
                            Utils.isFirmwareButtonPressed = false;
                            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_LOCAL_INDIRECT_OPERATION", "performlocalindirect");
                            return;
                        }
                    }
                    broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND", deviceSerialNumber);
                }
            } else if (isIsautoConnect() && getDeviceSerialNumber().startsWith("RAS")) {
                // Connection time out on an auto connect thumb: let the activity start pinging again
                broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", getDeviceSerialNumber());
            } else {
                // Timeouts without MAC connection are reported as GATT error 133.
                broadcastUpdateGattErrorCode("133");
            }
            // This is reached only on paths that do not return early.
            isTimer5000 = false;
        }

    }
}
