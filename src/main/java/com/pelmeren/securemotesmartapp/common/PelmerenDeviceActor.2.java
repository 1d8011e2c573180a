package com.pelmeren.securemotesmartapp.common;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.activity.SRDeviceListActivity;
import com.pelmeren.securemotesmartapp.devkit.StatusScreenActivity;
import com.pelmeren.securemotesmartapp.dfus.AzureDfuActivity;
import com.pelmeren.securemotesmartapp.dfus.DfuActivity;
import com.pelmeren.securemotesmartapp.main.AboutSRDevice;
import com.pelmeren.securemotesmartapp.main.AddUSBKey;
import com.pelmeren.securemotesmartapp.main.DeveloperOptionsActivity;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.AuditModel;
import com.pelmeren.securemotesmartapp.model.CharacteristicsModel;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class PelmerenDeviceActor implements ScanInterface, Runnable {
    public SecuRemoteSmartApp appStorage;
    public Context mContext;
    public String deviceSerialNumber;
    public BluetoothDevice mDevice;
    public ArrayList<BDACommand> bdaCommandQueue; // command list for connected
    public String commandname;
    public String OperationType; // operation type as a lock unlock etc..
    public byte[] configData;
    public String currentStatus = null;
    public boolean isOpeRunning = false;
    public boolean isConectionDone = false;
    public boolean isWriteRange = false;
    public boolean isFactoryResetSkip;
    public boolean isAllow2SecDisconnect = false; //for operation wheher allow to 2 sec disconnect or not
    public boolean isfact_reset = false;
    private boolean isPaired; // status chck on pairing failed or not
    private boolean isConnected = false;
    private boolean isProximityEnable = false;
    private boolean isReplaceBattery = false; // for checking battery replace status
    private boolean isRssiInRange = false;
    private boolean isRetryCommand = false;
    private boolean isTimer5000 = false;
    private boolean isForError8 = false;
    private boolean isForError7 = false;
    private boolean isAuditTrailReadingDone = true; // For knowing that audit trail is read or not
    private int currentRSSI = 0;
    private int previous;
    private int mBytesSent;
    private ArrayList<Integer> rssiCountList = new ArrayList<Integer>();
    private Timer thumbTimer;
    private StatusThumb thumbTask;
    private MessagesModel messagesModelProgress;
    private String value;
    private ArrayList<AuditModel> auditTrailModelList = new ArrayList<AuditModel>();
    public byte[] firmwareFileData;
    public ArrayList<String> sameNWIDSRDeviceList;
    public boolean isDebugInformation = true;
    public boolean isConfigureAntNetworkID = false;
    public boolean isCommandWrite = false;
    public boolean isChildDevicePerform = false;
    public boolean isAdvDataCommandDone = false;
    public int retryCount = 0;
    /**
     * Reset to 3 on every connect.
     */
    public int retryAllowedCount = 3;
    public boolean isReadSecurityToken = false;
    public String retryCommandName = "";
    public int totalPacket = 0;
    /**
     * A 1-based page index shared by the paged user and account commands. It is reset to 1 on
     * connect.
     */
    public int UserListPacketID = 1;
    public int totalaudit = 0;
    public int dataLength = 0;
    public int softwareVer = -1;
    public String antNWID = "";
    public String SRDeviceCurrentFrequency = "";
    public boolean isExplicitRemove = false;
    public boolean isConnectDevicePerformed = false;
    public boolean isViaProxy = false;
    public int totalChunkPacket = 0;
    public int currentChunkPacket = 1;
    public boolean isDisAllowCommandClear = false;
    String strType = "";
    public Handler handlerPerformOperation = new Handler();
    public boolean isNewDevkit = false;
    /**
     * The head is the descriptor currently being written, and it is removed only when its write
     * completes.
     */
    public Queue<BluetoothGattDescriptor> descriptorWriteQueue = new LinkedList<>();
    public List<OperationQueueModel> operationQueue = new ArrayList<>();
    public boolean isSoundPlay = false;
    public boolean islocalindirect = false;
    public boolean isMacConnectionAllow = false;
    public boolean isConnectUsingSRO = false;
    public boolean isConnectUsingSROForDeviceDiagnostic = false;

    /*=====STATUS THUMB TASK=======*/
    private class StatusThumb extends TimerTask {

        String serial;

        StatusThumb(String serialnumber) {
            this.serial = serialnumber;
        }

        /**
         * Runs once, 30 s after a status-all connection: it disconnects this serial and refreshes
         * the device list.
         */
        @Override
        public void run() {
            SRDeviceListActivity.disConnect(serial);
            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_STATUS_THUMB_DEVICE_LIST", serial);
        }
    }

    /**
     * Drives the command queue. The head of bdaCommandQueue is the command in flight, and
     * isOpeRunning marks that a response is awaited.
     */
    @SuppressLint("NewApi")
    public final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            if (isWriteRange) {
                // Samples are taken in batches of 20. Each callback requests the next reading, so
                // sampling continues only while isWriteRange is set and a gatt is present.
                if (rssiCountList != null && rssiCountList.size() < 20) {
                    rssiCountList.add(rssi);
                    if (rssiCountList.size() == 20) {
                        int totalRSSI = 0;
                        for (int i = 0; i < rssiCountList.size(); i++) {
                            // RSSI readings are negative, so subtracting each one sums their
                            // magnitudes. For example, twenty readings of -58 give 1160, and 1160
                            // / 20 = 58, which counts as in range. The average is a magnitude, so
                            // a larger number means a weaker signal, and the integer division
                            // truncates.
                            totalRSSI = totalRSSI - rssiCountList.get(i);
                        }
                        int averageRSSI = Math.abs(totalRSSI);
                        averageRSSI = averageRSSI / 20;
                        // previous keeps the last window's average so the out-of-range check at
                        // 152 can compare two consecutive windows.
                        previous = currentRSSI;
                        currentRSSI = averageRSSI;
                        // Hysteresis. In-range is entered when the average magnitude is below 60.
                        // Out-of-range needs an average above 65 and a previous 20-sample window
                        // above 80. Averages from 60 to 65 never change the state, and the range
                        // command is only sent when isRssiInRange flips.
                        if (averageRSSI < 60) {
                            if (!isRssiInRange) {
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "@onReadRemoteRssi: Proximity (In-range) = " + averageRSSI);
                                isRssiInRange = true;
                                performWriteRangeCommand();
                            }
                        } else if (averageRSSI > 65) {
                            if (previous > 80 && isRssiInRange) {
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "@onReadRemoteRssi: Proximity (Out-range) = " + averageRSSI);
                                isRssiInRange = false;
                                performWriteRangeCommand();
                            }
                        }
                        rssiCountList.clear();
                        if (gatt != null) {
                            gatt.readRemoteRssi();
                        }
                    } else {
                        if (gatt != null) {
                            gatt.readRemoteRssi();
                        }
                    }
                }
            } else {
                // Outside range-write mode, RAS devices are treated as in range. The range command
                // is sent only when proximity is not enabled.
                if (getDeviceSerialNumber().startsWith("RAS")) {
                    isRssiInRange = true;
                    if (!isProximityEnable())
                        performWriteRangeCommand();
                }
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            ApacheUtils.printDebugLog(Log.INFO, "connection state " + status + " retryAllowedCount " + retryAllowedCount + " retryCount " + retryCount);
            if (status == 133 || status == 62) {
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Connection State Changes to new state = " + newState);
                // If both isMacConnectionAllow and isTimer5000 are set, the failure status is
                // ignored here and no retry or error follows.
                if (!isMacConnectionAllow || !isTimer5000) {
                    intConnectionTimer(false, 10000L);
                    // This sets the retry limit. Each retry through retryConnection increments
                    // retryCount, and giving up needs retryCount above the limit. With
                    // retryAllowedCount = 3: a plain connection gets 4 retries (limit 3), a MAC
                    // connection gets 2 (limit 1), and a local-indirect MAC connection gets 1
                    // (limit 0).
                    int countForInDirect;
                    if (isMacConnectionAllow) {
                        if (islocalindirect)
                            countForInDirect = retryAllowedCount - 3;
                        else
                            countForInDirect = retryAllowedCount - 2;
                    } else
                        countForInDirect = retryAllowedCount;

                    if (retryCount > countForInDirect) {
                        isTimer5000 = false;
                        retryCount = 0;
                        Utils.setpadserial("null");
                        // For these prefixes a failed Status only clears the operation names. It
                        // then falls through to the error broadcasts below.
                        if ((getDeviceSerialNumber().startsWith("PDQ-00") || getDeviceSerialNumber().startsWith("SAF-11") || getDeviceSerialNumber().startsWith("SAF-22")) && commandname.equalsIgnoreCase("Status")) {
                            SecuRemoteSmart.opeType = "";
                            commandname = "";
                        } else if (isMacConnectionAllow && sameNWIDSRDeviceList != null && sameNWIDSRDeviceList.size() > 0 && !isViaProxy) {
                            islocalindirect = true;
                            Utils.isFirmwareButtonPressed = false;
                            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_LOCAL_INDIRECT_OPERATION", "performlocalindirect");
                            return;
                        } else if (isViaProxy) {
                            isViaProxy = false;
                            disconnectBle();
                            setDeviceSerialNumber(Utils.CURRENT_SERIAL_NUMBER);
                            checkProxyConnection(false);
                            return;
                        }

                        if (isIsautoConnect() && getDeviceSerialNumber().startsWith("RAS")) {
                            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", getDeviceSerialNumber());
                        } else if (isMacConnectionAllow) {
                            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND", deviceSerialNumber);
                            performDisconnectBLE(true);
                        } else {
                            broadcastUpdateGattErrorCode("133");
                        }
                    } else {
                        // The old gatt is closed and cleared before retrying, so the next attempt
                        // starts from a fresh connection object.
                        gatt.disconnect();
                        gatt.close();
                        setmBluetoothGatt(null);
                        retryConnection();
                    }
                }
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (Utils.aListChildDevices != null)
                    Utils.aListChildDevices.clear();
                isDisAllowCommandClear = false;
                isTimer5000 = false;
                retryAllowedCount = 3;//reset
                String intentAction = "com.pelmeren.hickorysmart.ACTION_GATT_CONNECTED";
                Utils.setChar2c08Data(new Hashtable<>());
                Utils.setChar2c08ChildData(new Hashtable<>());
                try {
                    ApacheUtils.printDebugLog(Log.DEBUG, "connected.......");
                    // Guards against repeated STATE_CONNECTED callbacks. The per-connection reset
                    // below runs only once, until a disconnect clears the connected flag. The
                    // child-data tables above are reset on every callback.
                    if (isConnected()) {
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Ignore multiple connection states if found.");
                    } else {
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", getDeviceSerialNumber() + " Got Connected");
                        setConnected(true);
                        currentStatus = "";
                        isOpeRunning = false;
                        isReplaceBattery = false;
                        SRDeviceCurrentFrequency = "";
                        Utils.setDeviceData(null);
                        isConectionDone = false;
                        setRssiInRange(false);
                        isWriteRange = false;
                        isConfigureAntNetworkID = false;
                        UserListPacketID = 1;
                        isAllow2SecDisconnect = false;
                        if (bdaCommandQueue != null && bdaCommandQueue.size() > 0) {
                            bdaCommandQueue.clear();
                        }
                        if (descriptorWriteQueue != null && descriptorWriteQueue.size() > 0) {
                            descriptorWriteQueue.clear();
                        }

                        intConnectionTimer(false, 10000L);

                        // In status-all mode, a 30-second timer is created once per actor. It
                        // replaces this device's entry in the status-all timer list, and that
                        // entry is cancelled.
                        if (appStorage.isStatusAll()) {
                            if (SRDeviceListActivity.mStatusAllTimerLst != null && thumbTimer == null) {
                                thumbTimer = new Timer();
                                thumbTask = new StatusThumb(getDeviceSerialNumber());
                                thumbTimer.schedule(thumbTask, 30000L);
                                SRDeviceListActivity.mStatusAllTimerLst.get(getDeviceSerialNumber()).cancel();
                            }
                            // Status-all skips debug information and leaves the audit trail marked
                            // unread.
                            isDebugInformation = false;
                            isAuditTrailReadingDone = false;
                        } else {
                            // SRE-01 always handles child devices, and SRE-02 only when connected
                            // directly, except on the developer or DFU screens. SRB-33 leaves
                            // these flags as they are.
                            if (getDeviceSerialNumber().startsWith("SRE-01") || (!isViaProxy && getDeviceSerialNumber().startsWith("SRE-02"))) {
                                if (SecuRemoteSmart.currentActivityContext instanceof DeveloperOptionsActivity || SecuRemoteSmart.currentActivityContext instanceof DfuActivity || SecuRemoteSmart.currentActivityContext instanceof AzureDfuActivity) {
                                    isChildDevicePerform = false;
                                } else {
                                    isChildDevicePerform = true;
                                }
                            } else if (!getDeviceSerialNumber().startsWith("SRB-33")) {
                                appStorage.isAllowToShowChildDevice = false;
                                isChildDevicePerform = false;
                            }
                            intConnectionTimer(true, 10000L);
                            // The connect sound plays only if the sound flag is not already set.
                            if (!isSoundPlay()) {
                                setSoundPlay(true);
                                playSound(R.raw.connect);
                            }
                            isDebugInformation = true;
                            isAuditTrailReadingDone = true;
                        }

                        if (auditTrailModelList != null)
                            auditTrailModelList.clear();
                        broadcastUpdate(intentAction, getDeviceSerialNumber());
                        // While a security token is being read, the server security type is not
                        // reloaded from the database.
                        if (!isReadSecurityToken)
                            setServerSecurityType(appStorage.getDbhelper().getDeviceServerSecurityType(getDeviceSerialNumber()));
                        stopThread();
                        setDeviceId(appStorage.getDbhelper().getDeviceId("RAS"));

                        // To search for services.
                        boolean isServicesDiscovered = gatt.discoverServices();
                        // Setup continues in onServicesDiscovered. A false return here is only
                        // logged, and no retry starts.
                        if (!isServicesDiscovered) {
                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Is service discovered? = " + (isServicesDiscovered));
                        }
                        Utils.setpadserial("null");
                    }
                } catch (Exception e) {
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                ApacheUtils.printDebugLog(Log.DEBUG, "bda disconnected.......");
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", getDeviceSerialNumber() + " Got Disconnected");
                Utils.setChar2c08Data(new Hashtable<>());
                Utils.setChar2c08ChildData(new Hashtable<>());
                retryCount = 0;
                if (appStorage.isStatusAll()) {
                    checkLockStatus("");
                } else if (isConnected()) {
                    broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", SecuRemoteSmart.home_screen_device_name);
                }

                Utils.setpadserial("null");
                setConnected(false);
                setRssiInRange(false);
                isWriteRange = false;
                setIsautoConnect(false);
                Utils.CURRENT_SERIAL_NUMBER = "";
                Utils.REMOTE_DEVICE_SERIAL_NUMBER = "";
                antNWID = "";
                dataLength = totalaudit = totalPacket = 0;
                intConnectionTimer(false, 10000L);

                if (bdaCommandQueue != null && bdaCommandQueue.size() > 0) {
                    bdaCommandQueue.clear();
                }
                if (descriptorWriteQueue != null && descriptorWriteQueue.size() > 0) {
                    descriptorWriteQueue.clear();
                }

                ApacheUtils.printDebugLog(Log.DEBUG, "bda disconnected....... isDisAllowCommandClear " + isDisAllowCommandClear);
                // isDisAllowCommandClear keeps commandname across a disconnect. The flag is reset
                // to false on the next connect.
                if (!isDisAllowCommandClear) {
                    commandname = "";
                }
                currentStatus = "";
                stopThread();
            }
        }

        private void retryConnection() {
            try {
                // SRP-01 waits 1000 ms before reconnecting and other devices wait 30 ms. The sleep
                // blocks the callback thread.
                long delay = 30L;
                if (getDeviceSerialNumber().startsWith("SRP-01")) {
                    delay = 1000L;
                }
                Thread.sleep(delay);
                setmBluetoothGatt(null);
                setConnected(false);
                // Without a device object a new scan is started instead. A retry is counted only
                // while BLE connections are allowed; otherwise the counter is reset and no
                // reconnect starts.
                if (mDevice != null) {
                    stopThread();
                    if (appStorage.isAllowBLEConnection) {
                        retryCount++;
                        startThread();
                    } else {
                        retryCount = 0;
                    }
                } else {
                    scanStartStop(true, false);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // After a reconnect triggered for a retry, the retry command runs straight away
                // and notification setup is skipped.
                if (isRetryCommand) {
                    isRetryCommand = false;
                    checkAndPerformCommand(retryCommandName);
                } else {
                    getCharacteristicOfServices(gatt.getServices());
                }
            } else {
                intConnectionTimer(false, 10000L);
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Service discovery FAILED. Retrying...");
                // Service-discovery failures use the full retryAllowedCount, not the reduced limit
                // used for connection failures.
                if (retryCount > retryAllowedCount) {
                    retryCount = 0;
                    Utils.setpadserial("null");
                    broadcastUpdateGattErrorCode("257");
                } else {
                    gatt.disconnect();
                    gatt.close();
                    setmBluetoothGatt(null);
                    retryConnection();
                }
            }
        }

        private void getCharacteristicOfServices(
                List<BluetoothGattService> mBluetoothGattServices) {
            for (int i = 0; i < mBluetoothGattServices.size(); i++) {
                int serviceId = appStorage.getDbhelper().getServiceIdFromUUIDAndDeviceId(mBluetoothGattServices.get(i).getUuid(), getDeviceId());
                if (serviceId != -1) {
                    Hashtable<String, CharacteristicsModel> hashtableChar = appStorage.getDbhelper().getCharacteristicsOfService(serviceId, getDeviceId());
                    ArrayList<BluetoothGattCharacteristic> mCharacteristics = (ArrayList<BluetoothGattCharacteristic>) mBluetoothGattServices.get(i).getCharacteristics();
                    for (int j = 0; j < mCharacteristics.size(); j++) {
                        String charUUID = mCharacteristics.get(j).getUuid().toString().trim();
                        boolean isCharacteristicsNotify;
                        if (hashtableChar != null && hashtableChar.containsKey(charUUID)) {
                            CharacteristicsModel characteristicsModel = hashtableChar.get(mCharacteristics.get(j).getUuid().toString().trim());
                            // Only characteristics the database marks observable (1) get
                            // notifications. Every descriptor of such a characteristic is queued
                            // for writing.
                            if (characteristicsModel.isObservable() == 1) {
                                isCharacteristicsNotify = getmBluetoothGatt().setCharacteristicNotification(mCharacteristics.get(j), true);
                                if (!isCharacteristicsNotify) {
                                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Setting Characteristic to notify = FAILED: " + mCharacteristics.get(j).getUuid().toString().trim());
                                }
                                ArrayList<BluetoothGattDescriptor> descriptors = (ArrayList<BluetoothGattDescriptor>) mCharacteristics.get(j).getDescriptors();
                                for (int k = 0; k < descriptors.size(); k++) {
                                    BluetoothGattDescriptor mBluetoothGattDescriptor = descriptors.get(k);
                                    descriptorWriteQueue.add(mBluetoothGattDescriptor);
                                }
                            }
                        }
                    }
                }
            }
            // Descriptors are written one at a time. onDescriptorWrite removes the head and writes
            // the next. If no observable characteristic matched, setup cannot continue and error
            // 257 is reported.
            if (descriptorWriteQueue.size() > 0) {
                writeGattDescriptor(descriptorWriteQueue.element());
            } else {
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Descriptor not found and lost connection.");
                broadcastUpdateGattErrorCode("257");
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            ApacheUtils.printDebugLog(Log.DEBUG, "call read char " + characteristic.getUuid());
            // On SRP-01, any read response cancels the pending runnablePerformOperation.
            if (runnablePerformOperation != null && getDeviceSerialNumber().startsWith("SRP-01")) {
                handlerPerformOperation.removeCallbacks(runnablePerformOperation);
            }
            // A read is consumed only while a command is running. isOpeRunning is cleared first,
            // so a repeated callback is not processed twice.
            if (bdaCommandQueue != null && bdaCommandQueue.size() > 0 && isOpeRunning) {
                isOpeRunning = false;
                BDACommand bdaCommand = bdaCommandQueue.get(0);
                String value = convertCharacteristicsValue(characteristic, bdaCommand);
                // Commands with no sequence steps left are removed before handling. Multi-step
                // commands stay at the head, and processCommand continues them, as at 505.
                if (bdaCommand.operationSequenceList == null || bdaCommand.operationSequenceList.size() == 0) {
                    bdaCommandQueue.remove(0);
                    if (bdaCommand.commandName.equalsIgnoreCase("ReadSoftwareVersion")) {
                        if (value != null && value.length() > 0) {
                            updateDevicePropertyExist(bdaCommand.currentModel.getCharName(), getDeviceSerialNumber(), getDeviceId(), value);
                        }

                        if (!islocalindirect && !appStorage.isStatusAll()) {
                            if (isFactoryResetSkip)
                                broadcastUpdate("com.pelmeren.hickorysmart.ACTION_FIRMWARE_SERVICE", "checkautofirmwareupgrade");

                            if (!isViaProxy)
                                softwareVer = getFirmwareVersion(getDeviceSerialNumber());
                        }

                        if (isConnectUsingSRO) {
                            isConnectUsingSRO = versionValidation(getDeviceSerialNumber(), "authorized");
                        }
                        if (getDeviceSerialNumber().startsWith("DEVKIT")) {
                            isNewDevkit = versionValidation(getDeviceSerialNumber(), "isNewDevkit");
                            if (isNewDevkit) {
                                appStorage.getDbhelper().updateCommanConnectedDeviceData("isNewDevkit", 1, getDeviceSerialNumber());
                                broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DEVKIT_OPERATION");
                            }
                        } else if (getDeviceSerialNumber().startsWith("DOOR-33")) {
                            checksoftwareVer();
                        }

                        // A proxy connection with MAC reads the advertise data before any other
                        // operation.
                        if (isMacConnectionAllow && isViaProxy) {
                            checkAndPerformCommand("GetAdvertiseData");
                        } else {
                            performNextOperaton();
                        }

                    } else if (bdaCommand.commandName.equalsIgnoreCase("ReadDeviceStaticProperties")) {
                        // Through a proxy, after connect has been performed, read values are not
                        // written to the device properties.
                        if (value != null && value.length() > 0 && (!isViaProxy || !isConnectDevicePerformed)) {
                            updateDevicePropertyExist(bdaCommand.currentModel.getCharName(), getDeviceSerialNumber(), getDeviceId(), value);
                        }
                        CheckForNextCommand(bdaCommand, 0);
                    } else if (bdaCommand.commandName.equalsIgnoreCase("GetAdvertiseData")) {
                        parsedata(characteristic, bdaCommand);
                    } else if (bdaCommand.commandName.equalsIgnoreCase("DevkitOperation")) {
                        broadcastUpdatewithValue("com.pelmeren.hickorysmart.ACTION_DEVKIT_OPERATION", characteristic.getValue());
                        CheckForNextCommand(bdaCommand, 0);
                    } else {
                        parsedata(characteristic, bdaCommand);
                    }
                } else {
                    if (bdaCommand.commandName.equalsIgnoreCase("ReadAuditTrail")) {
                        parsedata(characteristic, bdaCommand);
                    } else {
                        if (!isViaProxy || !isConnectDevicePerformed) {
                            updateDevicePropertyExist(bdaCommand.currentModel.getCharName(), getDeviceSerialNumber(), getDeviceId(), value);
                        }
                        processCommand(bdaCommandQueue.get(0));
                    }
                }
            } else if (strType != null && strType.equalsIgnoreCase("4")) {
                parsedata(characteristic, null);
            } else {
                isCommandWrite = false;
                ApacheUtils.printDebugLog(Log.DEBUG, "call read char but command quew is 0 so perform retry command" + retryCommandName);
                if (retryCommandName != null && retryCommandName.length() > 0) {
                    checkAndPerformCommand(retryCommandName);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            if (characteristic.getUuid().toString().equalsIgnoreCase("60312c03-45a2-4d08-9863-70c41a134cf5")) {
                BDACommand bdaCommand = null;
                if (bdaCommandQueue != null && bdaCommandQueue.size() > 0) {
                    bdaCommand = bdaCommandQueue.get(0);
                } else {
                    isCommandWrite = false;
                }
                value = convertCharacteristicsValue(characteristic, bdaCommand);
                ApacheUtils.printDebugLog(Log.DEBUG, "error code " + value);
                // On SRP-01 an operation status is handled only while a command write is pending.
                // Other devices always handle it.
                if (isCommandWrite || !getDeviceSerialNumber().startsWith("SRP-01")) {
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Operation status(2c03) is = " + value);
                    if (value.equalsIgnoreCase("0") || value.equalsIgnoreCase("00")) {
                        if (bdaCommand != null && isOpeRunning) {
                            // A successful local-indirect remote operation switches this actor to
                            // the target: the MAC comes from the database and the serial from
                            // CURRENT_SERIAL_NUMBER. The command stays queued and isOpeRunning
                            // stays set.
                            if (islocalindirect && bdaCommand.commandName.equalsIgnoreCase("remoteoperation")) {
                                islocalindirect = false;
                                isConectionDone = true;
                                Utils.isFirmwareButtonPressed = false;
                                setDeviceMacAddress(appStorage.getDbhelper().getMacFromSerailNumber(getDeviceSerialNumber()));
                                setDeviceSerialNumber(Utils.CURRENT_SERIAL_NUMBER);
                            } else {
                                isOpeRunning = false;
                                // These five commands never reach the general audit branch below.
                                // Most other commands are logged only in the specific cases
                                // listed.
                                if (!bdaCommand.commandName.equalsIgnoreCase("Pairing")
                                        && !bdaCommand.commandName.equalsIgnoreCase("ChangeSecurityLevelInDevice")
                                        && !bdaCommand.commandName.equalsIgnoreCase("WriteConfiguration")
                                        && !bdaCommand.commandName.equalsIgnoreCase("remoteoperation")
                                        && !bdaCommand.commandName.equalsIgnoreCase("WriteConfigureBridge")) {
                                    // The audit type comes from the first two config bytes. A
                                    // result of 0 means no audit entry is written.
                                    if (bdaCommand.commandName.equalsIgnoreCase("DevkitOperation") && configData != null && configData.length > 1) {
                                        int opeType = Utils.getOpeTypeOfDevkit(configData[0], String.valueOf(configData[1]));
                                        if (opeType != 0)
                                            AddAuditLog(bdaCommand.commandName, value, String.valueOf(opeType));
                                    } else if (bdaCommand.commandName.equalsIgnoreCase("AuthorizeConnection") && isMacConnectionAllow && isAllowLockUnlockOPe()) {
                                        AddAuditLog(commandname, value, SecuRemoteSmart.opeType);
                                    } else if (bdaCommand.commandName.equalsIgnoreCase("WriteAssociationInfo")) {
                                        if (getProxyBDA() != null) {
                                            appStorage.getDbhelper().updateAssociateDevice(getProxyBDA().getDeviceSerialNumber(), getDeviceSerialNumber(), 0);
                                            ApacheUtils.printDebugLog(Log.WARN, "add audit trial");
                                            AddAuditLogProxyAsso(getDeviceSerialNumber(), mContext.getString(R.string.app_association));
                                            if (appStorage.firmwareUpgradeDevices != null) {
                                                if (appStorage.firmwareUpgradeDevices.contains(getProxyBDA().getDeviceSerialNumber())) {
                                                    if (isFactoryResetSkip && appStorage.firmwareUpgradeDevices.contains(getDeviceSerialNumber())) {
                                                        ApacheUtils.printDebugLog(Log.WARN, "ignore auto firmware upgrade for proxy");
                                                        // Returning here leaves isOpeRunning false and the
                                                        // command at the head of the queue.
                                                        return;
                                                    }
                                                    if (appStorage.isAppRunning()) {
                                                        Intent i = new Intent(mContext, AboutSRDevice.class);
                                                        i.putExtra("askForFirmwareUpdate", true);
                                                        i.putExtra("proxyserialnumber", getProxyBDA().getDeviceSerialNumber());
                                                        mContext.startActivity(i);
                                                    } else if (getProxyBDA().isConnected()) {
                                                        getProxyBDA().disconnectBle();
                                                    }

                                                }
                                            }
                                        }

                                    } else if (bdaCommand.commandName.equalsIgnoreCase("RemoveAssociationInfo") && isExplicitRemove) {
                                        ApacheUtils.printDebugLog(Log.WARN, "assoc removed");
                                        appStorage.getDbhelper().updateAssociateDevice("", getDeviceSerialNumber(), 0);
                                        broadcastUpdate("com.pelmeren.hickorysmart.ACTION_GET_ASSO_DEVICE", "removedAssociation");
                                    }
                                } else if (getDeviceSerialNumber().startsWith("SRB-33") && bdaCommand.commandName.equalsIgnoreCase("Pairing")) {
                                    // SRB-33 pairing is logged only when the device was not
                                    // already paired, or during a factory reset.
                                    if (!isPaired() || isfact_reset) {
                                        AddAuditLog(bdaCommand.commandName, value, SecuRemoteSmart.opeType);
                                    }
                                } else {
                                    AddAuditLog(bdaCommand.commandName, value, SecuRemoteSmart.opeType);
                                }

                                if (!bdaCommand.commandName.equalsIgnoreCase("Status")) {
                                    // A head command with sequence steps left normally continues
                                    // through processCommand. The branches below end some of them
                                    // early, depending on configData[0].
                                    if (bdaCommandQueue != null && bdaCommandQueue.get(0).operationSequenceList != null && bdaCommandQueue.get(0).operationSequenceList.size() > 0) {
                                        // UserCode with config byte 2 to 5 ends after this write,
                                        // even though sequence steps remain.
                                        if (bdaCommand.commandName.equalsIgnoreCase("UserCode") && (configData[0] == 2 || configData[0] == 3 || configData[0] == 4 || configData[0] == 5)) {
                                            bdaCommandQueue.remove(0);
                                            CheckForNextCommand(bdaCommand, 0);
                                        } else if (bdaCommand.commandName.equalsIgnoreCase("ReadAllUserCode") && (configData[0] == 3 || configData[0] == 4 || configData[0] == 5)) {
                                            // read the user list packet by packet
                                            if (configData[0] == 4 && UserListPacketID < 5) {
                                                // Paged read for config byte 4. UserListPacketID
                                                // goes 1, 2, 3, 4, 5, and the command is re-issued
                                                // while it is below 5, so five pages are read in
                                                // total. It is then reset to 1. Config bytes 3 and 5
                                                // read a single page.
                                                UserListPacketID++;
                                                bdaCommandQueue.remove(0);
                                                checkAndPerformCommand("ReadAllUserCode");
                                            } else {
                                                UserListPacketID = 1;
                                                bdaCommandQueue.remove(0);
                                                CheckForNextCommand(bdaCommand, 0);
                                            }
                                        } else if (bdaCommand.commandName.equalsIgnoreCase("FirmwareUpgrade")) {
                                            // Config byte 1 continues the sequence. Byte 2
                                            // switches to chunked LPC transfer, and only while
                                            // connected.
                                            if (configData != null) {
                                                if (configData[0] == 1) {
                                                    processCommand(bdaCommandQueue.get(0));
                                                } else if (configData[0] == 2 && isConnected()) {
                                                    bdaCommandQueue.remove(0);
                                                    firmwareUpgradeUsingLPC(bdaCommand);
                                                }
                                            }
                                        } else if (bdaCommand.commandName.equalsIgnoreCase("ReadWriteAccountIDInfo")) {
                                            // Finishes only when UserListPacketID is 2. Either way
                                            // the ID is reset to 1.
                                            if (UserListPacketID == 2) {
                                                bdaCommandQueue.remove(0);
                                                UserListPacketID = 1;
                                                CheckForNextCommand(bdaCommand, 0);
                                            } else {
                                                UserListPacketID = 1;
                                                processCommand(bdaCommandQueue.get(0));
                                            }
                                        } else if (bdaCommand.commandName.equalsIgnoreCase("USBKey")) {
                                            // Config byte 1 only continues the sequence. Bytes 2
                                            // (add) and 3 (delete) update the stored 35-byte USB
                                            // key record below.
                                            if (configData != null && configData.length > 0) {
                                                if (configData[0] == 1) {
                                                    processCommand(bdaCommandQueue.get(0));
                                                    return;
                                                }
                                                try {
                                                    String usbKey = appStorage.getDbhelper().getDeviceSoftwareProperties(SecuRemoteSmart.home_screen_device_name, "usbKey");
                                                    if (usbKey != null && usbKey.length() > 0) {
                                                        // A stored record shorter than 35 bytes is
                                                        // zero-padded to 35. A longer one is used as it is.
                                                        byte[] usbKeyCodes = new byte[35];
                                                        byte[] savedUsbKeyCodes = Utils.hexStringToByteArray(usbKey);
                                                        if (savedUsbKeyCodes.length >= 35) {
                                                            usbKeyCodes = savedUsbKeyCodes;
                                                        } else {
                                                            System.arraycopy(savedUsbKeyCodes, 0, usbKeyCodes, 0, savedUsbKeyCodes.length);
                                                        }
                                                        boolean isAllowUpdate = false;
                                                        // Add layout: slot 1 starts at index 1 with config
                                                        // bytes copied from config[1]. Slot 2 has marker 2
                                                        // at index 18 and config bytes from index 19. For
                                                        // slot 2, configData longer than 17 bytes overruns
                                                        // the 35-byte array. The exception is caught and
                                                        // logged below, and nothing is stored.
                                                        if (configData[0] == 2) {
                                                            if (configData.length > 1) {
                                                                if (configData[1] == 1) {
                                                                    isAllowUpdate = true;
                                                                    usbKeyCodes[1] = 1;
                                                                    System.arraycopy(configData, 1, usbKeyCodes, 1, configData.length - 1);
                                                                } else if (configData[1] == 2) {
                                                                    isAllowUpdate = true;
                                                                    usbKeyCodes[18] = 2;
                                                                    System.arraycopy(configData, 1, usbKeyCodes, 19, configData.length - 1);
                                                                }
                                                            }
                                                        } else if (configData[0] == 3) {
                                                            // Delete sets byte 0 to 1 and clears slot marker 1
                                                            // (index 1), slot marker 2 (index 18), or both. With
                                                            // a one-byte configData only byte 0 changes.
                                                            isAllowUpdate = true;
                                                            usbKeyCodes[0] = 1;
                                                            if (configData.length > 1) {
                                                                if (configData[1] == 1) {
                                                                    usbKeyCodes[1] = 0;
                                                                } else if (configData[1] == 2) {
                                                                    usbKeyCodes[18] = 0;
                                                                } else {
                                                                    usbKeyCodes[1] = 0;
                                                                    usbKeyCodes[18] = 0;
                                                                }
                                                            }
                                                        }
                                                        if (isAllowUpdate) {
                                                            boolean isExistUSBKey = appStorage.getDbhelper().isDevicePropertiesExist("usbKey", deviceSerialNumber, 3);
                                                            if (isExistUSBKey) {
                                                                appStorage.getDbhelper().updateDeviceProperties("usbKey", deviceSerialNumber, 3, Utils.byteArrayToHex(usbKeyCodes));
                                                            } else {
                                                                appStorage.getDbhelper().insertDeviceProperties("usbKey", deviceSerialNumber, 3, Utils.byteArrayToHex(usbKeyCodes));
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    ApacheUtils.printDebugLog(Log.WARN, "Exception Update USB KEY " + e.getMessage());
                                                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA: ", "Exception on Add/Delete USB Key " + e.getMessage());
                                                }
                                                // The toast and refresh broadcast are sent only
                                                // while the AddUSBKey screen is current.
                                                if (SecuRemoteSmart.currentActivityContext != null && SecuRemoteSmart.currentActivityContext instanceof AddUSBKey) {
                                                    String message = "";
                                                    if (configData[0] == 2) {
                                                        message = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_app_usb_add_success").getValue();
                                                    } else if (configData[0] == 3) {
                                                        message = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_app_usb_delete_success").getValue();
                                                    }
                                                    if (message != null && message.length() > 0) {
                                                        final String finalMessage = message;
                                                        // GATT callbacks arrive off the main thread, so the
                                                        // toast is posted to the main looper.
                                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                toastMeg(false, finalMessage);
                                                            }
                                                        }, 20L);
                                                    }
                                                    Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_DEVKIT_OPERATION");
                                                    intent.putExtra("usbkey", "usbkeycode");
                                                    mContext.sendBroadcast(intent);
                                                }
                                            }
                                            // The USB key command is removed and the next one
                                            // started only if the link is still up.
                                            if (isConnected()) {
                                                bdaCommandQueue.remove(0);
                                                CheckForNextCommand(bdaCommand, 0);
                                            }
                                        } else {
                                            processCommand(bdaCommandQueue.get(0));
                                        }
                                    } else if (bdaCommandQueue != null && bdaCommandQueue.size() > 0) {
                                        bdaCommandQueue.remove(0);
                                        // Paged writes run with UserListPacketID from its current
                                        // value up to totalPacket. With totalPacket 3, starting at
                                        // 1, it runs for 1, 2 and 3.
                                        if (bdaCommand.commandName.equalsIgnoreCase("UpdateUserAccessDevice")) {
                                            if (UserListPacketID != totalPacket) {
                                                UserListPacketID++;
                                                checkAndPerformCommand("UpdateUserAccessDevice");
                                            } else {
                                                CheckForNextCommand(bdaCommand, 0);
                                            }
                                        } else {
                                            // Lock, Unlock and SetDimmerIntensity are audited
                                            // here, because the branch at 543 has no case for
                                            // them.
                                            if (bdaCommand.commandName.equalsIgnoreCase("Lock")
                                                    || bdaCommand.commandName.equalsIgnoreCase("Unlock")
                                                    || bdaCommand.commandName.equalsIgnoreCase("SetDimmerIntensity")) {
                                                AddAuditLog(bdaCommand.commandName, value, SecuRemoteSmart.opeType);
                                            }
                                            if (!bdaCommand.commandName.equalsIgnoreCase("Pairing")
                                                    && !bdaCommand.commandName.equalsIgnoreCase("AuthorizeConnection")) {
                                                CheckForNextCommand(bdaCommand, 0);
                                            } else {
                                                // after pairing or authorization the next command goes with a short delay
                                                final BDACommand finalBdaCommand = bdaCommand;
                                                // The next command after pairing or authorization is
                                                // delayed 50 ms on the main looper.
                                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        CheckForNextCommand(finalBdaCommand, 0);
                                                    }
                                                }, 50L);
                                            }
                                        }
                                    }
                                } else if (bdaCommand.commandName.equalsIgnoreCase("Status")) {
                                    // A successful Status allows the two-second disconnect.
                                    isAllow2SecDisconnect = true;
                                    bdaCommandQueue.remove(0);
                                    CheckForNextCommand(bdaCommand, 0);
                                }
                            }
                        }
                    } else {
                        // Codes of 128 or more have 128 subtracted, so a raw 135 becomes error 7
                        // and a raw 182 becomes 54.
                        int errorCode = Integer.parseInt(value);
                        if (errorCode >= 128) {
                            errorCode = errorCode - 128;
                        }
                        // on these error codes through a proxy, reconnect the home screen device
                        if (isViaProxy && (errorCode == 3 || errorCode == 73 || errorCode == 74 || errorCode == 75)) {
                            // The failed command stays at the head of the queue, and no error
                            // result is broadcast on this path.
                            reconnectHomeDevice();

                            if (errorCode == 73 || errorCode == 74 || errorCode == 75) {
                                appStorage.isErrorMsgProxy = true;
                                appStorage.errorCodeProxy = errorCode;
                                ApacheUtils.printDebugLog(Log.WARN, "error 73 74 75");
                            } else if (errorCode == 3) {
                                appStorage.getDbhelper().updateAssociateDevice("", getDeviceSerialNumber(), 0);
                            }

                        } else {
                            // From here on, value holds the reduced code, so logs, audit entries
                            // and the 54-61 check at 908 all see the reduced number.
                            value = String.valueOf(errorCode);
                            if (getDeviceSerialNumber().startsWith("RAS")) {
                                if (errorCode == 60 || errorCode == 61) {
                                    performDisconnectBLE(true);
                                }
                            }
                            // Errors are acted on only while an operation is running.
                            // retryCommandName is cleared so a later callback does not re-issue
                            // the failed command.
                            if (bdaCommand != null && isOpeRunning) {
                                isOpeRunning = false;
                                retryCommandName = "";
                                // For these diagnostic commands the error code is passed on and
                                // the sequence continues instead of stopping.
                                if (bdaCommand.commandName.equalsIgnoreCase("ANTDebugInformation")
                                        || bdaCommand.commandName.equalsIgnoreCase("ANTAsyncDebugInformation")
                                        || bdaCommand.commandName.equalsIgnoreCase("ReadFirmwareVersionInfo")
                                        || bdaCommand.commandName.equalsIgnoreCase("deviceDiagnosticAntLogProxy")) {
                                    bdaCommandQueue.remove(0);
                                    CheckForNextCommand(bdaCommand, errorCode);
                                } else if (bdaCommand.commandName.equalsIgnoreCase("remoteoperation")) {
                                    AddAuditLog(bdaCommand.commandName, value, SecuRemoteSmart.opeType);
                                    if (errorCode == 69) {
                                        islocalindirect = true;
                                    }
                                    resultFail("com.pelmeren.hickorysmart.ACTION_SR_ERROR_CODE_MEG", bdaCommand.commandName, value);

                                    // Blocks the GATT callback thread for one second before the
                                    // disconnect-timer broadcast.
                                    try {
                                        Thread.sleep(1000L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", getDeviceSerialNumber());
                                } else if (!isMacConnectionAllow && (bdaCommand.commandName.equalsIgnoreCase("AuthorizeConnection") || bdaCommand.commandName.equalsIgnoreCase("Pairing"))) {
                                    if (bdaCommand.commandName.equalsIgnoreCase("Pairing") || bdaCommand.commandName.equalsIgnoreCase("AuthorizeConnection")) {
                                        if (!isConnectUsingSRO) {
                                            isConnectUsingSRO = versionValidation(getDeviceSerialNumber(), "authorized");
                                        }
                                        // with SRO, authorization is retried once on error 7 or 8
                                        if (isConnectUsingSRO && ApacheUtils.isNetworkAvailable(mContext)) {
                                            // The retry-once flags are reset only at the end of
                                            // descriptor setup, as noted at 1055.
                                            if (!isForError8 && errorCode == 8) {
                                                bdaCommandQueue.remove(0);
                                                isForError8 = true;
                                                checkAndPerformCommand("AuthorizeConnection");
                                                return;
                                            } else if (!isForError7 && errorCode == 7) {
                                                bdaCommandQueue.remove(0);
                                                isForError7 = true;
                                                checkAndPerformCommand("AuthorizeConnection");
                                                return;
                                            }
                                        }
                                        if (bdaCommand.commandName.equalsIgnoreCase("Pairing")) {
                                            AddAuditLog(bdaCommand.commandName, value, SecuRemoteSmart.opeType);
                                        }
                                        // Authorization and pairing failures are reported under
                                        // "BluetoothDisconnect" instead of the command name.
                                        resultFail("com.pelmeren.hickorysmart.ACTION_SR_ERROR_CODE_MEG", "BluetoothDisconnect", value);

                                    } else {
                                        resultFail("com.pelmeren.hickorysmart.ACTION_SR_ERROR_CODE_MEG", "EX", value);
                                    }
                                } else {
                                    if (bdaCommand.commandName.equalsIgnoreCase("Pairing") || bdaCommand.commandName.equalsIgnoreCase("AuthorizeConnection")) {
                                        if (!isConnectUsingSRO) {
                                            isConnectUsingSRO = versionValidation(getDeviceSerialNumber(), "authorized");
                                        }
                                        // with SRO, authorization is retried once on error 7 or 8
                                        if (isConnectUsingSRO && ApacheUtils.isNetworkAvailable(mContext)) {
                                            if (!isForError8 && errorCode == 8) {
                                                bdaCommandQueue.remove(0);
                                                isForError8 = true;
                                                checkAndPerformCommand("AuthorizeConnection");
                                                return;
                                            } else if (!isForError7 && errorCode == 7) {
                                                bdaCommandQueue.remove(0);
                                                isForError7 = true;
                                                checkAndPerformCommand("AuthorizeConnection");
                                                return;
                                            }
                                        }
                                    }
                                    resultFail("com.pelmeren.hickorysmart.ACTION_SR_ERROR_CODE_MEG", bdaCommand.commandName, value);
                                    if (isConectionDone)
                                        checkLockStatus(currentStatus);

                                    // Without MAC connection, a failure ends the connection in
                                    // status-all mode or when the failed command is not the
                                    // requested operation. DevkitOperation never takes this path.
                                    if (!isMacConnectionAllow && (appStorage.isStatusAll() || !bdaCommand.commandName.equalsIgnoreCase(OperationType)) && !bdaCommand.commandName.equalsIgnoreCase("DevkitOperation")) {
                                        broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", getDeviceSerialNumber());
                                    } else {
                                        if (bdaCommand.commandName.equalsIgnoreCase("DevkitOperation")) {
                                            if (configData != null && configData.length > 1) {
                                                int opeType = Utils.getOpeTypeOfDevkit(configData[0], String.valueOf(configData[1]));
                                                if (opeType != 0)
                                                    AddAuditLog(bdaCommand.commandName, value, String.valueOf(opeType));
                                            }
                                        } else if (errorCode == 69) {
                                            if (bdaCommand.commandName.equalsIgnoreCase("Lock")
                                                    || bdaCommand.commandName.equalsIgnoreCase("Unlock")
                                                    || bdaCommand.commandName.equalsIgnoreCase("Status")) {
                                                OperationType = "";
                                                commandname = "";
                                            }
                                        } else if (isMacConnectionAllow) {
                                            if (bdaCommand.commandName.equalsIgnoreCase("AuthorizeConnection") && (errorCode == 7 || errorCode == 35 || errorCode == 42 || errorCode == 43 || errorCode == 51)) {
                                                AddAuditLog(bdaCommand.commandName, value, SecuRemoteSmart.opeType);
                                            } else if (bdaCommand.commandName.equalsIgnoreCase("Pairing")) {
                                                AddAuditLog(bdaCommand.commandName, value, SecuRemoteSmart.opeType);
                                            } else if (isAllowLockUnlockOPe()) {
                                                AddAuditLog(commandname, value, SecuRemoteSmart.opeType);
                                            } else if (bdaCommand.commandName.equalsIgnoreCase("Calibration") && errorCode == 71 && !isConectionDone) {
                                                // skip the calibration and go on with the authorize connection
                                                bdaCommand.commandName = "AuthorizeConnection";
                                                commandname = "";
                                                bdaCommandQueue.remove(0);
                                                CheckForNextCommand(bdaCommand, 0);
                                                return;
                                            }
                                        } else if (errorCode != 71 && !bdaCommand.commandName.equalsIgnoreCase("FirmwareUpgrade")) {
                                            AddAuditLog(bdaCommand.commandName, value, SecuRemoteSmart.opeType);
                                        }
                                        bdaCommandQueue.remove(0);
                                        boolean isAllowNextOpe = false;
                                        // For the listed codes the pending operationQueue is kept
                                        // and the next operation may run. Any other code drops all
                                        // queued operations.
                                        if (errorCode != 9 && errorCode != 52 && errorCode != 53 && errorCode != 63 && errorCode != 64
                                                && errorCode != 66 && errorCode != 67 && errorCode != 68 && errorCode != 69
                                                && errorCode != 72) {
                                            if (operationQueue != null && operationQueue.size() > 0) {
                                                operationQueue.clear();
                                            }
                                        } else {
                                            isAllowNextOpe = true;
                                        }
                                        // On a DOOR-33 error 6, only the running flag is cleared
                                        // and no follow-up command is sent.
                                        if (errorCode == 6 && getDeviceSerialNumber().startsWith("DOOR-33")) {
                                            isOpeRunning = false;
                                        } else if (isMacConnectionAllow) {
                                            // With a MAC connection, the next queued operation
                                            // starts only after a lock or unlock operation, and
                                            // only for the codes kept at 879 or for error 6.
                                            if ((isAllowNextOpe || errorCode == 6) && isAllowLockUnlockOPe()) {
                                                commandname = "";
                                                checkLockStatus(currentStatus);
                                                CheckForNextCommand(bdaCommand, errorCode);
                                            }
                                        } else if (isDebugInformation
                                                && !getDeviceSerialNumber().startsWith("SRB-44")
                                                && !getDeviceSerialNumber().startsWith("PAD")
                                                && !getDeviceSerialNumber().startsWith("SRB-33")) {
                                            // After a failed operation, debug information is read
                                            // first, except for the excluded prefixes. Otherwise
                                            // the audit trail is read, except on DEVKIT.
                                            checkAndPerformCommand("DebugInformation");
                                        } else if (!getDeviceSerialNumber().startsWith("DEVKIT")) {
                                            checkAndReadAuditTrail();
                                        }
                                    }
                                }
                            } else {
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Unexpectedly 2c03 called. Values = " + value);
                                // A status arriving with no running command: reduced codes 54 to
                                // 61 are shown as an error. For example, a raw 182 becomes 54. Any
                                // other code re-issues the retry command.
                                if (value.equalsIgnoreCase("54")
                                        || value.equalsIgnoreCase("55")
                                        || value.equalsIgnoreCase("56")
                                        || value.equalsIgnoreCase("57")
                                        || value.equalsIgnoreCase("58")
                                        || value.equalsIgnoreCase("59")
                                        || value.equalsIgnoreCase("60")
                                        || value.equalsIgnoreCase("61")
                                        ) {
                                    resultFail("com.pelmeren.hickorysmart.ACTION_SR_ERROR_CODE_MEG", "EX", value);
                                } else {
                                    ApacheUtils.printDebugLog(Log.INFO, "call 2c03 and command queue is 0 so check if any retry command " + retryCommandName);
                                    // Authorization and pairing are never re-issued from an
                                    // unexpected status.
                                    if (retryCommandName != null && retryCommandName.length() > 0) {
                                        if (!retryCommandName.equalsIgnoreCase("AuthorizeConnection") && !retryCommandName.equalsIgnoreCase("Pairing")) {
                                            checkAndPerformCommand(retryCommandName);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (characteristic.getUuid().toString().equalsIgnoreCase("60312c04-45a2-4d08-9863-70c41a134cf5")) {
                byte[] data = characteristic.getValue();
                ApacheUtils.printDebugLog(Log.DEBUG, "status..............: " + Arrays.toString(data));
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "SR Device Status(2c04) is = " + Arrays.toString(data));
                if (data != null && data.length > 0) {
                    String status = "";
                    // For SRD-11, SRD-22 and SRD-33, a status byte of 0x80 or above is flagged
                    // invalid and reduced by 128. For example, 0x85 becomes "5" and shows a toast,
                    // outside status-all and local indirect.
                    if (getDeviceSerialNumber().startsWith("SRD-11") || getDeviceSerialNumber().startsWith("SRD-22") || getDeviceSerialNumber().startsWith("SRD-33")) {
                        StringBuilder stringBuilder = new StringBuilder(data.length);
                        for (byte byteChar : data)
                            stringBuilder.append(String.format("%02X ", byteChar));
                        if (stringBuilder != null && stringBuilder.length() > 0) {
                            int value = (int) Long.parseLong(stringBuilder.toString().trim(), 16);
                            if (value >= 128) {
                                status = String.valueOf(value - 128);
                                if (!appStorage.isStatusAll() && !islocalindirect) {
                                    toastMeg(true, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_toast_fuhsing_status_invalid").getValueDevice());
                                }
                            } else {
                                // Below 128 the raw signed byte is used.
                                status = String.valueOf(data[0]);
                            }
                        }

                    } else {
                        // Other devices use the signed first byte as it is, so 0x85 would give
                        // "-123".
                        status = String.valueOf(data[0]);
                    }
                    currentStatus = String.valueOf(status);
                    updateBLESRDeviceStatus(currentStatus);
                }

                // Once the connection is done, every status notification reloads the connection
                // timer. On SRS-01 and SRL-01 the status is also stored as the intensity.
                if (isConectionDone) {
                    connectionTimerReload();
                    if (getDeviceSerialNumber().startsWith("SRS-01") || getDeviceSerialNumber().startsWith("SRL-01"))
                        appStorage.getDbhelper().updateCommanConnectedDeviceData("Intensity", Integer.parseInt(currentStatus), getDeviceSerialNumber());
                    checkLockStatus(currentStatus);
                }
                // For a remote Status operation, this notification is the result, so the link is
                // released after 500 ms.
                if (bdaCommandQueue != null && bdaCommandQueue.size() > 0 && bdaCommandQueue.get(0).commandName.equalsIgnoreCase("remoteoperation") && OperationType.equalsIgnoreCase("Status")) {
                    isOpeRunning = false;
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", getDeviceSerialNumber());
                }
            } else if (characteristic.getUuid().toString().equalsIgnoreCase("60312c05-45a2-4d08-9863-70c41a134cf5")) {
                if (ApacheUtils.isAllowShowExtraLog)
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "@onCharacteristicChanged: 2c05 called. Values = " + Arrays.toString(characteristic.getValue()));
                // Devkit notifications are always forwarded. The lines below only add the
                // operation-type lookup for selected first and second bytes.
                broadcastUpdatewithValue("com.pelmeren.hickorysmart.ACTION_DEVKIT_OPERATION", characteristic.getValue());

                //Devkit mode notify
                byte[] data = characteristic.getValue();
                if (data != null && data.length > 1) {
                    if (data[0] == 8) {
                        if (StatusScreenActivity.isFirstTime && (data[1] == 1 || data[1] == 0)) {
                            Utils.getOpeTypeOfDevkit(data[0], String.valueOf(data[1]));
                        }
                    } else if (data[1] == 1 && (data[0] == 10 || data[0] == 13)) {
                        Utils.getOpeTypeOfDevkit(data[0], String.valueOf(data[1]));
                    }
                }
            } else if (characteristic.getUuid().toString().equalsIgnoreCase("00002a19-0000-1000-8000-00805f9b34fb")) {
                byte[] data = characteristic.getValue();
                StringBuilder stringBuilder = null;
                if (data != null && data.length > 0) {
                    stringBuilder = new StringBuilder(data.length);
                    for (byte byteChar : data)
                        stringBuilder.append(String.format("%02X ", byteChar));
                }
                // The battery byte is parsed as hex, so 0x64 gives a level of 100.
                String value = String.valueOf(Long.parseLong(stringBuilder.toString().trim(), 16));
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "@onCharacteristicChanged: 2a19 called. Battery level = " + value);
                updateDevicePropertyExist("batteryLevel", getDeviceSerialNumber(), getDeviceId(), value);

                // During local indirect operations the level is stored but the battery icon is not
                // updated.
                if (!islocalindirect) {
                    setBatteryLevel(Integer.parseInt(value));
                    broadcastUpdate("com.pelmeren.hickorysmart.ACTION_UPDATE_BATTERY_ICON");
                }

            } else if (characteristic.getUuid().toString().equalsIgnoreCase("60312c08-45a2-4d08-9863-70c41a134cf5")) {
                // 2c08 is handled only for SRE-01, SRE-02 and SRB-33. It reloads the connection
                // timer unless a local operation is running.
                if (getDeviceSerialNumber().startsWith("SRE-01") || getDeviceSerialNumber().startsWith("SRE-02") || getDeviceSerialNumber().startsWith("SRB-33")) {
                    if (ApacheUtils.isAllowShowExtraLog)
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "@onCharacteristicChanged: 2c08 called. Values = " + Utils.printByteArrayToHex(characteristic.getValue()));
                    if (ApacheUtils.DEBUG)
                        ApacheUtils.printDebugLog(4, "0x2C08: Data : " + Utils.printByteArrayToHex(characteristic.getValue()));
                    broadcastUpdatewithValue("com.pelmeren.hickorysmart.ACTION_DEVKIT_OPERATION", characteristic.getValue());
                    if (!isLocalOpeRunning())
                        connectionTimerReload();
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            // Status 133 on a descriptor write follows the same close-and-retry policy as a
            // connection failure, with the full retryAllowedCount.
            if (status == 133) {
                intConnectionTimer(false, 10000L);
                if (retryCount > retryAllowedCount) {
                    retryCount = 0;
                    Utils.setpadserial("null");
                    if (isIsautoConnect() && getDeviceSerialNumber().startsWith("RAS")) {
                        broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", getDeviceSerialNumber());
                    } else {
                        broadcastUpdateGattErrorCode("133");
                    }
                } else {
                    gatt.disconnect();
                    gatt.close();
                    setmBluetoothGatt(null);
                    retryConnection();
                }
            } else {
                // Removes the descriptor just written and starts the next one, so only one
                // descriptor write is outstanding at a time.
                descriptorWriteQueue.remove();
                if (descriptorWriteQueue.size() > 0) {
                    writeGattDescriptor(descriptorWriteQueue.element());
                } else if (commandname != null && commandname.equalsIgnoreCase("ReadSecurityToken")) {
                    // A pending security-token read takes priority over the normal start sequence.
                    intConnectionTimer(false, 10000L);
                    checkAndPerformCommand("ReadSecurityToken");
                } else {
                    appStorage.bleConnectionCounter = 0;
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Descriptor write done. Characteristic notify done.");
                    // In BLE-cache-clear mode, a finished setup ends the connection instead of
                    // running commands.
                    if (appStorage.isBleCacheClear) {
                        broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", getDeviceSerialNumber());
                        toastMeg(false, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_toast_ble_cache_clear").getValue());

                    } else {
                        // The retry-once flags for errors 7 and 8 are cleared only here, once
                        // notification setup has finished. Each of those errors can therefore
                        // trigger one re-authorization per connection.
                        isForError8 = false;
                        isForError7 = false;
                        if (bdaCommandQueue != null && bdaCommandQueue.size() > 0) {
                            bdaCommandQueue.clear();
                        }
                        // && binds tighter than ||. The test reads: device diagnostic, or (SRO and
                        // (local indirect or status-all)). In those cases the software-version
                        // read is skipped and the next operation runs directly.
                        if (!isMacConnectionAllow && (isConnectUsingSROForDeviceDiagnostic || isConnectUsingSRO && (islocalindirect || appStorage.isStatusAll()))) {
                            performNextOperaton();
                        } else if (isMacConnectionAllow && isAdvDataCommandDone) {
                            // The advertise-data path starts the next operation once, then clears
                            // the flag.
                            isAdvDataCommandDone = false;
                            performNextOperaton();
                        } else {
                            // The default start after notifications are set up.
                            // ReadSoftwareVersion is handled in onCharacteristicRead, which then
                            // moves on to the next operation or the advertise-data read.
                            checkAndPerformCommand("ReadSoftwareVersion");
                        }
                        intConnectionTimer(false, 10000L);
                    }
                }

            }
        }

        //LPC
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            // Write acknowledgements drive the LPC firmware transfer only. Other writes are not
            // handled here.
            if (bdaCommandQueue != null && bdaCommandQueue.size() > 0) {
                BDACommand bdc = bdaCommandQueue.get(0);
                if (bdc.commandName.equalsIgnoreCase("FirmwareUpgrade") && configData != null && configData[0] == 2) {
                    // While chunks remain and the file is not fully sent, the next chunk is
                    // prepared 100 ms later on the main looper. Chunk counters are 1-based, and
                    // the last chunk's acknowledgement ends LPC upgrade mode.
                    if (totalChunkPacket != currentChunkPacket) {
                        //after finish current chunk now ready fo new chunk
                        if (mBytesSent != firmwareFileData.length) {
                            // The queue is cleared so that FirmwareUpgrade is rebuilt for the new
                            // chunk. It is re-issued only if still connected.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bdaCommandQueue.clear();
                                    currentChunkPacket++;
                                    makeFirmwareUpgraderequest();
                                    if (isConnected()) {
                                        checkAndPerformCommand("FirmwareUpgrade");
                                    }
                                }
                            }, 100L);
                        }
                    } else {
                        appStorage.isLPCFirmwareUpgrade = false;
                    }

                }
            }
        }
    };

}
