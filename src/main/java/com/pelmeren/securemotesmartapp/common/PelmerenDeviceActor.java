package com.pelmeren.securemotesmartapp.common;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;
import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.activity.SRDeviceListActivity;
import com.pelmeren.securemotesmartapp.devkit.StatusScreenActivity;
import com.pelmeren.securemotesmartapp.dfus.AzureDfuActivity;
import com.pelmeren.securemotesmartapp.dfus.DfuActivity;
import com.pelmeren.securemotesmartapp.fragment.FragmentHome;
import com.pelmeren.securemotesmartapp.main.AboutSRDevice;
import com.pelmeren.securemotesmartapp.main.AddUSBKey;
import com.pelmeren.securemotesmartapp.main.CheckPermission;
import com.pelmeren.securemotesmartapp.main.ChildDeviceListActivity;
import com.pelmeren.securemotesmartapp.main.DeveloperOptionsActivity;
import com.pelmeren.securemotesmartapp.main.DeviceDiagnosticInformationActivity;
import com.pelmeren.securemotesmartapp.main.DialogActivity;
import com.pelmeren.securemotesmartapp.main.DialogActivityForFactoryReset;
import com.pelmeren.securemotesmartapp.main.HelpActivity;
import com.pelmeren.securemotesmartapp.main.OperationSROValidation;
import com.pelmeren.securemotesmartapp.main.SRSmartDeviceSettingsActivity;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.AuditModel;
import com.pelmeren.securemotesmartapp.model.CharacteristicsModel;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.OperationModel;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import com.pelmeren.securemotesmartapp.model.SRDeviceInfoModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;

/**
 * This suppresses lint warnings for API-level-specific calls, such as the separate KitKat and
 * Lollipop scanners.
 *
 * Holds the connection state for one lock device and drives its scan, connect and command flow.
 * appStorage, mContext and bdaCommandQueue stay null until initializVariable runs.
 *
 * Device command flow: lock and unlock toasts, queued operations, broadcasts
 * and Bluetooth GATT error handling.
 *
 * Pelmeren Device Actor is the class which is responsible to deal with your
 * device.
 *
 * Builds fixed-layout command frames for the device and keeps the state those frames read, such as
 * proxy flags, pending payloads and the user-list packet id.
 *
 * Parsers for replies from a connected unit. The public flags steer them: islocalindirect keeps
 * settings unchanged, and isViaProxy switches the serial used for audit records.
 *
 * Drives one device's Bluetooth session: scanning or a direct connection, validation, command
 * dispatch and audit logging.
 */
@SuppressLint("NewApi")
public class PelmerenDeviceActor implements ScanInterface, Runnable {
    private static final String TAG = "BDA: ";

    public BluetoothAdapter mBluetoothAdapter;
    /**
     * mBluetoothDevice is used to select the device which is discover and it
     * should be a device which user want to connect
     */
    public BluetoothDevice mDevice;
    public BluetoothGatt mBluetoothGatt;

    public Context mContext;
    public Intent remoteOpeServiceIntent;
    public SecuRemoteSmartApp appStorage;
    public String currentStatus = null;

    private ScanDevices scanKitkat;
    private ScanDevicesLollipop scanlollipop;

    public String logicalName = "";
    /**
     * A security type of 0 sends performNextOperaton down the pairing path.
     */
    private int deviceSecurityType = 0;
    private int serverSecurityType = 0;

    /**
     * Stays at 100 until a battery level is set.
     */
    private int batteryLevel = 100;

    public String deviceMacAddress;
    public String deviceSerialNumber;

    private int AdvInterval;
    public String OperationType; // operation type as a lock unlock etc..
    private int TxPower;
    private int autoLockTimer;
    public ArrayList<BDACommand> bdaCommandQueue; // command list for connected
    public byte[] childDeviceData;
    public String commandname;
    public byte[] configData;
    /** Timer is for the to track the particular connection is timeout or not **/
    private CountDownTimer connectionTimer;
    public Timer failTimer;
    public ConnectionFailerTask failerTask;
    //LPC firmware upgrade operation
    public byte[] firmwareFileData; //firmware data
    public long firmwareFileSize;
    public boolean isFactoryResetSkip;
    private boolean isPaired; // status chck on pairing failed or not
    public byte[] key1;
    public byte[] key2;
    public byte[] key3;
    /**
     * Bytes sent in the current chunk; reset once its CRC is appended.
     */
    private int mBytesChunkCountr;
    /**
     * Offset in firmwareFileData of the next byte to send.
     */
    private int mBytesSent;
    private int previous;
    public ArrayList<String> sameNWIDSRDeviceList;
    private Thread thread;
    private StatusThumb thumbTask;
    private Timer thumbTimer;
    ArrayList<String> userList;
    private String value;
    public int deviceId = 0;
    public String KeelerBattery = "Alkaline";
    private boolean isConnected = false;
    public boolean isConectionDone = false;
    private boolean isKeelerAudio = true;
    private boolean isExteriorEnable = false;
    private boolean isMotionEnable = false;
    private boolean isAutoUnlockEnable = false;
    private boolean isAutoLockEnable = false;
    public boolean isWriteRange = false;
    public boolean isDebugInformation = true;
    public boolean isConfigureAntNetworkID = false;
    public boolean isAntNWID = false;

    public boolean isOpeRunning = false;
    private boolean isAuditTrailReadingDone = true; // For knowing that audit trail is read or not
    private boolean isReplaceBattery = false; // for checking battery replace status
    public boolean isfact_reset = false;
    public boolean isant_nwid = false;
    public boolean isauth_command = false;
    private boolean isRetryCommand = false;
    private boolean isRetryOnlyReadCommand = false;
    public boolean isNewKeelerBDA = false;
    public boolean isConnectionClosePerform = false;
    public boolean isDelay = false;
    public boolean isCommandWrite = false;
    public boolean isAllow2SecDisconnect = false; //for operation wheher allow to 2 sec disconnect or not
    public boolean isChildDevicePerform = false;
    public boolean isANTNwScanStarted = false;
    public boolean isAdvDataCommandDone = false;

    private boolean isautoConnect = false;
    private boolean isProximityEnable = false;
    private ArrayList<Integer> rssiCountList = new ArrayList<>();
    private boolean isRssiInRange = false;
    private int currentRSSI = 0;

    public int retryCount = 0;
    /**
     * Number of retries allowed before the failure broadcast, not the total number of attempts.
     * Reset to 3 on every connect.
     * The device-not-found path in broadcastUpdateGattErrorCode needs 4 or more; the initial 3
     * does not reach it.
     */
    public int retryAllowedCount = 3;
    /**
     * Expected audit records in the current batch, compared with the number of row ids collected.
     */
    public int audittrailccount = 0;

    public boolean isReadSecurityToken = false;
    public String retryCommandName = "";
    public int totalPacket = 0;
    /**
     * A 1-based page index shared by the paged user and account commands. It is reset to 1 on
     * connect.
     * This is the 1-based user-list packet id. Command 41 sends it, command 45 may rewrite it, and
     * command 48 uses it to pick the data window.
     * Selects the ReadWriteAccountIDInfo packet. 2 writes the account ID, and any other value
     * reads.
     */
    public int UserListPacketID = 1;
    public int totalaudit = 0;
    /**
     * Length byte for helper-built payloads. Every command resets it to 0 after use, except
     * command 8.
     */
    public int dataLength = 0;
    /**
     * Stays at -1 until setvariable loads the firmware version.
     */
    public int softwareVer = -1;
    public String antNWID = "";
    public String SRDeviceCurrentFrequency = "";
    private boolean isForError8 = false;
    private boolean isForError7 = false;

    /**
     * Command 10 sends this data and then sets it to null.
     */
    byte[] finalSessionlData;

    public boolean isProxyAlreadyAsso = true;
    public boolean isExplicitRemove = false;
    public boolean isExplicitGetProxyCommand = false;
    public boolean isConnectDevicePerformed = false;
    public boolean isViaProxy = false;
    private ProxyDeviceActor proxyBDA = null;
    public int totalChunkPacket = 0; //total number of packets in the current chunk
    public int currentChunkPacket = 1; //number of the current packet in the chunk
    /**
     * Chunk index; getbeginAddress multiplies it by the chunk size.
     */
    public double beginAddress = 0.0;
    private double chunkPacketSizeFromSRDevice = 0.0; //size of chunk

    private boolean isTimer5000 = false;

    public boolean isDisAllowCommandClear = false;

    public boolean localOpeRunning = false;
    /** Type of the last plug notification (motion, temperature or operation request) **/
    String strType = "";

    private MessagesModel messagesModel;
    private MessagesModel messagesModelProgress;

    public Handler handlerPerformOperation = new Handler();

    /* Retries the first queued command; after retryAllowedCount attempts it gives up and reports the failure. */
    public Runnable runnablePerformOperation = new Runnable() {

        @Override
        public void run() {
            // With a null or empty queue this does nothing, and retryCount stays unchanged.
            if (bdaCommandQueue!= null && bdaCommandQueue.size()>0) {
                // The count goes up before it is compared, so with retryAllowedCount 3 the runs at
                // counts 1, 2 and 3 retry and the fourth run gives up.
                retryCount = retryCount + 1;
                if (retryCount > retryAllowedCount) {
                    // Resetting to 0 lets the next failure sequence get the full number of retries
                    // again.
                    retryCount = 0;
                    // This stores the four-letter string "null", not a null reference.
                    Utils.setpadserial("null");
                    // Auto-connecting devices whose serial starts with "RAS" get a
                    // disconnect-timer broadcast; every other device is reported as GATT error
                    // code 133.
                    if (isIsautoConnect() && getDeviceSerialNumber().startsWith("RAS")) {

                        broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", getDeviceSerialNumber());
                    } else {
                        broadcastUpdateGattErrorCode("133");
                    }
                } else {
                    // The device is marked disconnected before the retry, so the command goes
                    // through the connection path again.
                    setConnected(false);
                    // The first command is read before the queue is cleared, because only that
                    // command is retried. Any later queued commands are dropped.
                    BDACommand bdc = bdaCommandQueue.get(0);
                    bdaCommandQueue.clear();
                    // The retry flag and name are set before checkAndPerformCommand, so that call
                    // can see it is handling a retry.
                    isRetryCommand = true;
                    retryCommandName = bdc.commandName;
                    ApacheUtils.printDebugLog(Log.DEBUG, "handler call and retry command is " + retryCommandName);
                    checkAndPerformCommand(retryCommandName);
                }
            }
        }
    };

    public int isBle =  0;
    public int serverDeviceType =  0;
    public boolean isNewDevkit = false;

    /**
     * The head is the descriptor currently being written, and it is removed only when its write
     * completes.
     * Emptied by clearData at the start of each scan.
     */
    public Queue<BluetoothGattDescriptor> descriptorWriteQueue = new LinkedList<>();
    public List<OperationQueueModel> operationQueue = new ArrayList<>();

    public boolean isSoundPlay = false;

    /*=====STATUS THUMB TASK=======*/
    /**
     * This runs on a Timer thread, not the main thread. It disconnects the device and only then
     * broadcasts the status for that serial.
     */
    private class StatusThumb extends TimerTask {

        String serial;

        StatusThumb(String serial) {
            this.serial = serial;
        }

        /**
         * Runs once, 30 s after a status-all connection: it disconnects this serial and refreshes
         * the device list.
         * After the delay, the device is disconnected and the list shows the thumb status.
         */
        @Override
        public void run() {

            // The thumb is disconnected before the device list is told to refresh its status.
            SRDeviceListActivity.disConnect(serial);
            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_STATUS_THUMB_DEVICE_LIST", serial);
        }

    }

    /**
     * Holds successful audit records made while audit trail reading is pending.
     */
    private ArrayList<AuditModel> auditTrailModelList = new ArrayList<AuditModel>();
    public boolean islocalindirect = false;
    public boolean isMacConnectionAllow = false;
    public boolean isConnectUsingSRO = false;
    public boolean isConnectUsingSROForDeviceDiagnostic = false;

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
                                    // early, depending on configData[0]; a request without data that came in
                                    // while this one ran leaves configData null.
                                    if (bdaCommandQueue != null && bdaCommandQueue.get(0).operationSequenceList != null && bdaCommandQueue.get(0).operationSequenceList.size() > 0) {
                                        // UserCode with config byte 2 to 5 ends after this write,
                                        // even though sequence steps remain.
                                        if (bdaCommand.commandName.equalsIgnoreCase("UserCode") && configData != null && (configData[0] == 2 || configData[0] == 3 || configData[0] == 4 || configData[0] == 5)) {
                                            bdaCommandQueue.remove(0);
                                            CheckForNextCommand(bdaCommand, 0);
                                        } else if (bdaCommand.commandName.equalsIgnoreCase("ReadAllUserCode") && configData != null && (configData[0] == 3 || configData[0] == 4 || configData[0] == 5)) {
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
                                                        // Add layout: config[1] (the slot number, which is
                                                        // also the slot's marker) and the 16-byte name go to
                                                        // index 1 for slot 1 and to index 18 for slot 2.
                                                        if (configData[0] == 2) {
                                                            if (configData.length > 1) {
                                                                if (configData[1] == 1) {
                                                                    isAllowUpdate = true;
                                                                    usbKeyCodes[1] = 1;
                                                                    System.arraycopy(configData, 1, usbKeyCodes, 1, configData.length - 1);
                                                                } else if (configData[1] == 2) {
                                                                    isAllowUpdate = true;
                                                                    usbKeyCodes[18] = 2;
                                                                    System.arraycopy(configData, 1, usbKeyCodes, 18, configData.length - 1);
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
                                            if (UserListPacketID < totalPacket) {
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
                        ApacheUtils.printDebugLog(Log.INFO, "0x2C08: Data : " + Utils.printByteArrayToHex(characteristic.getValue()));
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

	/**
	 * Row ids, as text, of audit records inserted in the current batch.
	 */
	private ArrayList<String> insertedRecordList = new ArrayList<String>();
	
	byte[] bytTempData = null;
	
	public ProxyDeviceActor getProxyBDA() {
		return proxyBDA;
	}

	public void setProxyBDA(ProxyDeviceActor prodyBDA) {
		this.proxyBDA = prodyBDA;
	}

	public void setKey1(byte[] key1) {
		this.key1 = key1;
	}
	public void setKey2(byte[] key2) {
		this.key2 = key2;
	}
	public void setKey3(byte[] key3) {
		this.key3 = key3;
	}
	public byte[] getKey1() {
		return key1;
	}
	public byte[] getKey2() {
		return key2;
	}
	public byte[] getKey3() {
		return key3;
	}

	public boolean isLocalOpeRunning() {
		return localOpeRunning;
	}

	public void setLocalOpeRunning(boolean isLocalOpeRunning) {
		this.localOpeRunning = isLocalOpeRunning;
	}

	public int getIsBle() {
		return isBle;
	}

	/**
	 * Returns the value it was given.
	 */
	public int setIsBle(int isBle) {
		this.isBle = isBle;
		return isBle;
	}

	public int getServerDeviceType() {
		return serverDeviceType;
	}

	public void setServerDeviceType(int serverDeviceType) {
		this.serverDeviceType = serverDeviceType;
	}

	public boolean isKeelerAudio() {
		return isKeelerAudio;
	}

	public void setKeelerAudio(boolean isKeelerAudio) {
		this.isKeelerAudio = isKeelerAudio;
	}

	public int getAutoLockTimer() {
		return autoLockTimer;
	}

	public void setAutoLockTimer(int autoLockTimer) {
		this.autoLockTimer = autoLockTimer;
	}

	public int getTxPower() {
		return TxPower;
	}

	public void setTxPower(int txPower) {
		this.TxPower = txPower;
	}

	public int getAdvInterval() {
		return AdvInterval;
	}

	public void setAdvInterval(int advInterval) {
		this.AdvInterval = advInterval;
	}

	public boolean isProximityEnable() {
		return isProximityEnable;
	}

	public void setProximityEnable(boolean isProximityEnable) {
		this.isProximityEnable = isProximityEnable;
	}

	public boolean isMotionEnable() {
		return isMotionEnable;
	}

	public void setMotionEnable(boolean isMotionEnable) {
		this.isMotionEnable = isMotionEnable;
	}

	public boolean isAutoUnlockEnable() {
		return isAutoUnlockEnable;
	}

	public void setAutoUnlockEnable(boolean isAutoUnlockEnable) {
		this.isAutoUnlockEnable = isAutoUnlockEnable;
	}

	public boolean isAutoLockEnable() {
		return isAutoLockEnable;
	}

	public void setAutoLockEnable(boolean isAutoLockEnable) {
		this.isAutoLockEnable = isAutoLockEnable;
	}
	
	public String getCurrentStatus() {
		return currentStatus;
	}

	public boolean isNewDevkit() {
		return isNewDevkit;
	}

	public void setNewDevkit(boolean isNewDevkit) {
		this.isNewDevkit = isNewDevkit;
	}
	
	/**
	 * A non-empty alias stored in the database for this serial wins over logicalName. Each call
	 * queries the database.
	 */
	public String getLogicalName() {
		
		String alis=appStorage.getDbhelper().getAliasName(getDeviceSerialNumber());
		if(alis==null || alis.length()<=0)
		{
			alis=logicalName;
		}
	
		return alis;
	}

	public void setLogicalName(String logicalName) {
		this.logicalName = logicalName;
	}

	public int getBatteryLevel() {
		return batteryLevel;
	}

	public void setBatteryLevel(int batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

	public int getDeviceSecurityType() {
		return deviceSecurityType;
	}

	public void setDeviceSecurityType(int deviceSecurityType) {
		this.deviceSecurityType = deviceSecurityType;
	}

	public int getServerSecurityType() {
		return serverSecurityType;
	}

	public void setServerSecurityType(int serverSecurityType) {
		this.serverSecurityType = serverSecurityType;
	}

	public boolean isPaired() {
		return isPaired;
	}

	public void setPaired(boolean isPaired) {
		this.isPaired = isPaired;
	}

	public String getDeviceSerialNumber() {
		return deviceSerialNumber;
	}

	public void setDeviceSerialNumber(String deviceSerialNumber) {
		this.deviceSerialNumber = deviceSerialNumber;
	}

	public boolean isExteriorEnable() {
		return isExteriorEnable;
	}

	public void setExteriorEnable(boolean isExteriorEnable) {
		this.isExteriorEnable = isExteriorEnable;
	}

	public boolean isIsautoConnect() {
		return isautoConnect;
	}

	public void setIsautoConnect(boolean isautoConnect) {
		this.isautoConnect = isautoConnect;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public BluetoothGatt getmBluetoothGatt() {
		return mBluetoothGatt;
	}

	public void setmBluetoothGatt(BluetoothGatt mBluetoothGatt) {
		this.mBluetoothGatt = mBluetoothGatt;
	}

	public BluetoothDevice getmDevice() {
		return mDevice;
	}

	public void setDeviceMacAddress(String macAddress) {
		this.deviceMacAddress = macAddress;
	}

	public String getDeviceMacAddress() {
		return deviceMacAddress;
	}

	public String getKeelerBatteryType() {
		return KeelerBattery;
	}

	public void setKeelerBatteryType(String KeelerBattery) {
		this.KeelerBattery = KeelerBattery;
	}

	
	public boolean isConnected() {
		return isConnected;
	}

	public void setConnected(boolean isInRange) {
		this.isConnected = isInRange;
	}

	public boolean isRssiInRange() {
		return isRssiInRange;
	}

	public void setRssiInRange(boolean isInRange) {
		this.isRssiInRange = isInRange;
	}   
	
	public boolean isSoundPlay() {
		return isSoundPlay;
	}

	public void setSoundPlay(boolean isSoundPlay) {
		this.isSoundPlay = isSoundPlay;
	}

	/**
	 * Must run before any scan or connect call, since almost every method uses appStorage. Each
	 * call starts a new empty command queue.
	 */
	public void initializVariable(Context context) {
		this.mContext = context;
		appStorage = SecuRemoteSmartApp.get(context);
		mBluetoothAdapter = appStorage.getBluetoothAdapter();
		bdaCommandQueue = new ArrayList<BDACommand>();
		remoteOpeServiceIntent = null;
		messagesModel = SecuRemoteSmartApp.get(context).getScreenMessages("commonMessages");	
		messagesModelProgress = SecuRemoteSmartApp.get(context).getScreenMessages("ProgressAndToast");

	}
	
	/**
	 * Also resets the operation type, retry count and advertise-data flag. softwareVer is reloaded
	 * for the new serial.
	 */
	public void setvariable(String deviceserialnumber,
			BluetoothGatt bluetoothGatt, boolean isExteriorEnable,
			boolean isAutoUnlockEnable, boolean isPaired, String logicalName,
			String deviceMacAd) {
		setDeviceSerialNumber(deviceserialnumber);
		setmBluetoothGatt(bluetoothGatt);
		setExteriorEnable(isExteriorEnable);
		setAutoUnlockEnable(isAutoUnlockEnable);
		setPaired(isPaired);
		setLogicalName(logicalName);
		setDeviceMacAddress(deviceMacAd);
		OperationType = "";
		retryCount = 0;
		isAdvDataCommandDone = false;

		int fw_version = -1;
		fw_version = getFirmwareVersion(deviceserialnumber);
		this.softwareVer = fw_version;

	}

	/**
	 * checkOnlyValidation picks the path. Status 1 only shows a disabled-device toast, 2 scans in
	 * diagnostic mode, 3 also marks the SRO connection, and any other value broadcasts a
	 * device-list or not-found action depending on isStatusAll.
	 */
	public void scanDeviceObject(boolean isStartSCan, boolean isAllowLocalDummyConnection) {
		
		 // Reset on every call so a diagnostic flag left by an earlier status 2 or 3 does not
		 // carry over.
		 isConnectUsingSROForDeviceDiagnostic = false;
		 
		if (isStartSCan) {
			appStorage.setCurrCommand(null);
			appStorage.setCurrData(null);
			appStorage.setAllowLocalDummyConnection(isAllowLocalDummyConnection);
			// Runs before validation so that queued commands, descriptor writes and the worker
			// thread from a previous session are gone.
			clearData(isStartSCan);
			if (isAllowLocalDummyConnection) {
				isConnectUsingSRO = false;
				int status = checkOnlyValidation(getDeviceSerialNumber(), false);
				if (status == 1)
				{
					String deviceName = "";
					if (getLogicalName() != null && getLogicalName().length() > 0)
						deviceName = Messages.getAlisWithMessage(false,getLogicalName(),Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_toast_disabled_srdevice").getValueDevice());
						else
							deviceName = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_toast_disabled_srdevice").getValueDevice();
					ApacheUtils.showToast(mContext, deviceName, Toast.LENGTH_SHORT);
				} else if (status == 2)
				{
					isConnectUsingSROForDeviceDiagnostic = true;
					scanStartStop(isStartSCan, isAllowLocalDummyConnection);
					
				} else if (status == 3)
				{
					isConnectUsingSRO = true;
					isConnectUsingSROForDeviceDiagnostic = true;
					scanStartStop(isStartSCan, isAllowLocalDummyConnection);
				} else {
					SecuRemoteSmart.opeType = "";
					if(appStorage.isStatusAll())
						broadcastUpdate(
								"com.pelmeren.hickorysmart.ACTION_STATUS_THUMB_DEVICE_LIST",getDeviceSerialNumber());
					else
						broadcastUpdate(
							"com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND",getDeviceSerialNumber());
				}
			} else {
				validation("", null);
			}
		} else
			scanStartStop(isStartSCan, false);
	}
	
	private void clearData(boolean isStartScan) {

		// Scanning stays allowed only for a status-all start; every other call turns it off.
		if (appStorage.isScanAllow()&& (!appStorage.isStatusAll || !isStartScan))
			appStorage.setScanAllow(false);

		SecuRemoteSmart.opeType = "";
		this.currentStatus = "";
		this.commandname ="";
		OperationType = "";
		intConnectionTimer(false, 10000L);
		if (bdaCommandQueue != null)
			bdaCommandQueue.clear();
		if(descriptorWriteQueue != null){
			descriptorWriteQueue.clear();
		}
		stopThread();
	}


	@Override
	public void connectedDevice(BluetoothDevice mDevice, byte[] scanRecord,boolean isProxyScanRes) {

		// The actor is reused across connections, so the per-connection flags are reset before any
		// branch reads them.
		isTimer5000 = false;
		isDisAllowCommandClear = false;
		isAdvDataCommandDone = false;
		intConnectionTimer(true, 10000L);
		isConectionDone = false;
		islocalindirect=false;

		// A remote serial swaps this actor's serial for the remote one. The home-screen device is
		// kept in CURRENT_SERIAL_NUMBER so reconnectHomeDevice can restore it.
		if(Utils.REMOTE_DEVICE_SERIAL_NUMBER !=null && Utils.REMOTE_DEVICE_SERIAL_NUMBER.length()>0){
			if(!isViaProxy){
				Utils.CURRENT_SERIAL_NUMBER = SecuRemoteSmart.home_screen_device_name;
				setDeviceSerialNumber(Utils.REMOTE_DEVICE_SERIAL_NUMBER);

				islocalindirect=true;
				isMacConnectionAllow = false;
			}
		}


		// The return value is not used.
		appStorage.getDbhelper().isInRange(getDeviceSerialNumber());

		if (islocalindirect || appStorage.isStatusAll()) {
			
			isConnectUsingSROForDeviceDiagnostic = false;
			 isConnectUsingSRO=false;
			 
			// Statuses 2 and 3 leave the flow running. Any other status during a status-all pass
			// only reads the lock status and returns before the scan record is parsed.
			int status = checkOnlyValidation(getDeviceSerialNumber(), true);
			if (islocalindirect || appStorage.isStatusAll()) {
				
				if(status == 3){ //SRO =>  reopen dummy connection
					 isConnectUsingSRO=true;
					 
				}else if (appStorage.isStatusAll()) {//home device status connection => want lockstatus
					if(status!=2){
						checkLockStatus("");
						return;
					}
				}
			}
			
		}

		if (ApacheUtils.isAllowShowExtraLog)
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "@connectedDevice: Scan records = " + Arrays.toString(scanRecord));

		scanRecoedParse(scanRecord);
		
		// proxy not associated yet: reconnect the home device directly
		if (!isProxyAlreadyAsso && isViaProxy && !isConnectDevicePerformed) {

			reconnectHomeDevice();

		}else if(isfact_reset && isViaProxy && !getDeviceSerialNumber().startsWith("SRE-02")){
			reconnectHomeDevice();
			appStorage.getDbhelper().updateAssociateDevice("", getDeviceSerialNumber(), 0);
		} else {
			if(isfact_reset && !getDeviceSerialNumber().startsWith("SRE-02"))
			{
				ApacheUtils.printDebugLog(Log.WARN, "BDA : removed association bca device is factory reset");
				appStorage.getDbhelper().updateAssociateDevice("", getDeviceSerialNumber(), 0);
			}
				
			if (sameNWIDSRDeviceList != null && sameNWIDSRDeviceList.size() > 0)
				sameNWIDSRDeviceList.clear();
				// When the stored list is non-empty it must hold at least three entries, because
				// indexes 0, 1 and 2 are read unconditionally.
				ArrayList<byte[]> crypto=appStorage.getDbhelper().getcryptokey(getDeviceSerialNumber());
				if(crypto !=null){
					if(crypto.size()>0){
						setKey1(crypto.get(0));
						setKey2(crypto.get(1));
						setKey3(crypto.get(2));
				}}
				this.mDevice = mDevice;
			
				isFactoryResetSkip = appStorage.getDbhelper().isFactoryResetSkip(getDeviceSerialNumber());
				String factResetValidStrTemp = " islocalindirect ? "+islocalindirect+", isStatusAll ? "+appStorage.isStatusAll+", isFacotryResetValidated ? "+appStorage.isFactoryResetValidated()+", currentComand ? "
							+appStorage.getCurrCommand()+", isFactoryResetSkip ? "+isFactoryResetSkip+", Is AutoConnect ? "+isIsautoConnect();					
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Factory Reset Flow Validations Check: "+factResetValidStrTemp);
				
		// The factory-reset dialog is shown only when every guard holds: reset not skipped for
		// this serial, not a local-indirect connect, not a status-all pass, the device flagged as
		// reset, not already validated, and no FactoryReset command in progress. A null current
		// command counts as "not FactoryReset".
		if (!isFactoryResetSkip && !islocalindirect &&  !appStorage.isStatusAll() && isfact_reset
				&& !appStorage.isFactoryResetValidated() && (appStorage.getCurrCommand() == null || !appStorage.getCurrCommand().equalsIgnoreCase("FactoryReset"))) {
		
			// Passes false while the user answers the dialog, the opposite of the true passed when
			// the connection began.
			intConnectionTimer(false, 10000L);
			broadcastUpdate("com.pelmeren.hickorysmart.ACTION_COMMUNICATING_DEVICE","stopsping");
			manageFactoryResetToken(scanRecord);
			// Follows isMacConnectionAllow here; the MAC path in handleScanRecord always sets it
			// to true.
			isDisAllowCommandClear = isMacConnectionAllow;
			if(appStorage.isAdminValidated()){
				Intent intent=new Intent(mContext, DialogActivityForFactoryReset.class);
				// NEW_TASK is required because mContext is not necessarily an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("isAdmin", true);
				mContext.startActivity(intent);
			}else{
				Intent intent1=new Intent(mContext, DialogActivityForFactoryReset.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent1.putExtra("isAdmin", false);
				mContext.startActivity(intent1);
			}
		} else {
			// Cleared so that the next connection runs the factory-reset check again.
			appStorage.setFactoryResetValidated(false);
			startThread();
		}
	}
	}
	/**
	 * MAC-connection counterpart of connectedDevice. It skips the connection timer and the
	 * status-all check, does not set mDevice, and ends in performNextOperaton instead of
	 * startThread.
	 */
	private void handleScanRecord(byte[] scanRecord) {

		isConectionDone = false;
		islocalindirect=false;

		if(Utils.REMOTE_DEVICE_SERIAL_NUMBER !=null && Utils.REMOTE_DEVICE_SERIAL_NUMBER.length()>0){
			if(!isViaProxy){
				Utils.CURRENT_SERIAL_NUMBER = SecuRemoteSmart.home_screen_device_name;
				setDeviceSerialNumber(Utils.REMOTE_DEVICE_SERIAL_NUMBER);
				islocalindirect=true;
			}
		}

		appStorage.getDbhelper().isInRange(getDeviceSerialNumber());

		if (ApacheUtils.isAllowShowExtraLog)
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "@handleScanRecord: Scan records = " + Arrays.toString(scanRecord));

		scanRecoedParseFromRequest(scanRecord);
		
		// proxy not associated yet: reconnect the home device directly
		if (!isProxyAlreadyAsso && isViaProxy && !isConnectDevicePerformed) {

			reconnectHomeDevice();

		} else if(isfact_reset && isViaProxy && !getDeviceSerialNumber().startsWith("SRE-02")){
			reconnectHomeDevice();
			appStorage.getDbhelper().updateAssociateDevice("", getDeviceSerialNumber(), 0);
		}else{
			if (sameNWIDSRDeviceList != null && sameNWIDSRDeviceList.size() > 0)
				sameNWIDSRDeviceList.clear();

			ArrayList<byte[]> crypto = appStorage.getDbhelper().getcryptokey(getDeviceSerialNumber());
			if (crypto != null) {
				if (crypto.size() > 0) {
					setKey1(crypto.get(0));
					setKey2(crypto.get(1));
					setKey3(crypto.get(2));
				}
			}

			isFactoryResetSkip = appStorage.getDbhelper().isFactoryResetSkip(getDeviceSerialNumber());
			String factResetValidStrTemp = " islocalindirect ? "+islocalindirect+", isStatusAll ? "+appStorage.isStatusAll+", isFacotryResetValidated ? "+appStorage.isFactoryResetValidated()+", currentComand ? "
						+appStorage.getCurrCommand()+", isFactoryResetSkip ? "+isFactoryResetSkip+", Is AutoConnect ? "+isIsautoConnect();					
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Factory Reset Flow Validation Check(Connect via MAC): "+factResetValidStrTemp);

			if (!isFactoryResetSkip && !islocalindirect && isfact_reset && !appStorage.isFactoryResetValidated()
				&& (appStorage.getCurrCommand() == null || !appStorage.getCurrCommand().equalsIgnoreCase("FactoryReset"))) {

				intConnectionTimer(false, 10000L);
				broadcastUpdate("com.pelmeren.hickorysmart.ACTION_COMMUNICATING_DEVICE", "stopsping");
				manageFactoryResetTokenMac(scanRecord);
				isDisAllowCommandClear = true;

				if (appStorage.isAdminValidated()) {
					Intent intent = new Intent(mContext, DialogActivityForFactoryReset.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("isAdmin", true);
					// Tells the dialog that this reset came from the MAC path.
					intent.putExtra("isMacConnectionAllow", true);
					mContext.startActivity(intent);
				} else {
					Intent intent1 = new Intent(mContext, DialogActivityForFactoryReset.class);
					intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent1.putExtra("isAdmin", false);
					intent1.putExtra("isMacConnectionAllow", true);
					mContext.startActivity(intent1);
				}
			} else {
				appStorage.setFactoryResetValidated(false);
				performNextOperaton();
			}
		}
	}

	/**
	 * Disconnects, restores the home serial and waits 2 s before a direct connect. The sleep
	 * blocks the calling thread, and an interrupt is only logged before the flow continues.
	 */
	private void reconnectHomeDevice() {
		disconnectBle();
		setDeviceSerialNumber(Utils.CURRENT_SERIAL_NUMBER);
		try {
			Thread.sleep(2000);
		} catch (Exception e) {
			e.printStackTrace();
		}


		ApacheUtils.printDebugLog(Log.WARN,"go to direct connect");
		checkProxyConnection(false);
	}

	/**
	 * The order is significant. An SRE-02 serial reached via proxy is checked first, then any
	 * nonzero security type reads the session ID, and type 0 falls through to pairing.
	 */
	public void performNextOperaton() {
		if (getDeviceSerialNumber().startsWith("SRE-02") && isViaProxy) {
			setDeviceSerialNumber(Utils.CURRENT_SERIAL_NUMBER);
			// Marking this true stops the "proxy not associated" branch in connectedDevice from
			// reconnecting the home device again.
			isConnectDevicePerformed = true;
			checkAndPerformCommand("GetAdvertiseData");
		} else if (getDeviceSecurityType() >= 1) {
			checkAndPerformCommand("ReadSessionID");
		} else
			checkPairingAuthCommand();
	}
	
	private void manageFactoryResetTokenMac(byte[] scanRecord){
		
		try{
			byte[] lenArray = new byte[1];
			lenArray[0] = scanRecord[1];
			// The hex round trip gives back the signed byte value. For example, 0x0A gives "a" and
			// then 10, while a byte of 0xFF comes back as -1.
			String hexVal = Integer.toHexString(lenArray[0]);
			int length = (int) Long.parseLong(hexVal, 16);
			int fact = scanRecord[5] & 0xFF;
			String binary = Integer.toBinaryString(fact);
			// Left-padding to eight digits makes index 7 the lowest bit, 6 bit one, 5 bit two and
			// 2 bit five. For example, 0x05 gives "101", padded to "00000101", so bit zero is 1.
			for (int i = binary.length(); i < 8; i++) {
				binary = "0" + binary;
			}
			if(length >= 8){  // hex length
				// Bytes 6 to 9 are taken as the token, which gives eight hex characters.
				byte[] dataFactoryResetTokenArray = Arrays.copyOfRange(scanRecord, 6, 10);
				// The token is overwritten only if one is already set. Any index past the record's
				// end is caught below and leaves the token unchanged.
				if(DialogActivityForFactoryReset.FactoryResetToken != null){
					DialogActivityForFactoryReset.FactoryResetToken = Utils.bytesToHex(dataFactoryResetTokenArray);
					// When bit zero is clear, the copied token is replaced by the fixed value.
					if(binary.substring(7,8).equalsIgnoreCase("0"))
						DialogActivityForFactoryReset.FactoryResetToken = "01010101";					
				}	
				
			}else{
				// A short record never reads token bytes. The token comes from bit zero alone.
				DialogActivityForFactoryReset.FactoryResetToken = "01010101";				
				if(binary.substring(7,8).equalsIgnoreCase("1")){
					DialogActivityForFactoryReset.FactoryResetToken = "00000000";
				}
			}
			
		}catch(Exception e){
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "@manageFactoryResetTokenMAC: Getting factory-reset token Exception: " + e.getMessage());
		}
	}
	
	private void manageFactoryResetToken(byte[] scanRecord){
		
		try{
			byte[] lenArray = new byte[1];
			lenArray[0] = scanRecord[3];
			String hexVal = Integer.toHexString(lenArray[0]);
			int length = (int) Long.parseLong(hexVal, 16);
			int fact = scanRecord[24] & 0xFF;
			String binary = Integer.toBinaryString(fact);
			for (int i = binary.length(); i < 8; i++) {
				binary = "0" + binary;
			}
			if(length > 23){  // hex length
				// This uses the same token rule as the shorter layout, but with the length at byte
				// 3, flags at byte 24 and the token in bytes 27 to 30.
				byte[] dataFactoryResetTokenArray = Arrays.copyOfRange(scanRecord, 27, 31);
				if(DialogActivityForFactoryReset.FactoryResetToken != null){
					DialogActivityForFactoryReset.FactoryResetToken = Utils.bytesToHex(dataFactoryResetTokenArray);
					if(binary.substring(7,8).equalsIgnoreCase("0"))
						DialogActivityForFactoryReset.FactoryResetToken = "01010101";					
				}	
				
			}else{

				DialogActivityForFactoryReset.FactoryResetToken = "01010101";				
				if(binary.substring(7,8).equalsIgnoreCase("1")){
					DialogActivityForFactoryReset.FactoryResetToken = "00000000";
				}
			}
			
		}catch(Exception e){
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "@manageFactoryResetToken: Getting factory-reset token Exception: " + e.getMessage());
		}
	}
	
	public void scanRecoedParseFromRequest(byte[] scanRecord) {
		String log = getDeviceSerialNumber() + ": ";
		
		int deviceSecLevel = 0;
		
	
		// The byte is signed, so only 0 to 3 are stored. Other values are logged, and the previous
		// security type stays.
		deviceSecLevel = scanRecord[2];
		
		if(deviceSecLevel >= 0 && deviceSecLevel <= 3){
			setDeviceSecurityType(deviceSecLevel);	
		}
		
		log += "Security Level = "+deviceSecLevel;
		
		// This is also a signed byte, so counts above 127 show up as negative.
		audittrailccount = scanRecord[4];
		
		ApacheUtils.printDebugLog(Log.DEBUG, "audit count " + audittrailccount);
		
		log += ", Audit Count = "+audittrailccount;
		
		int fact = scanRecord[5] & 0xFF;
		String binary = Integer.toBinaryString(fact);
		for (int i = binary.length(); i < 8; i++) {
			binary = "0" + binary;
		}
			isfact_reset = false;
			
				if (binary.substring(7, 8).equalsIgnoreCase("1")) {  // 7 index is factory-reset
					isfact_reset = true;
				} else {
					isfact_reset = false;
				}
		
		log += ", is Fact-Reset? = "+isfact_reset;
		
			isant_nwid = false;
			if (binary.substring(6, 7).equalsIgnoreCase("1")) {
				isant_nwid = true;
			} else {
				isant_nwid = false;
			}
			
			log += ", is Ant NWID? = "+isant_nwid;
		
			isauth_command = false;
			// authorize command 
			if (binary.substring(5, 6).equalsIgnoreCase("0")) {
				
				isauth_command = true;
			} else {
				isauth_command = false;
			}
			
			
			log += ", Is auth command? = "+isauth_command;
			
		
		int SRO532Board = 0;
		// The board bit is read and written to the database only for serials starting "PDQ-00",
		// and it is rewritten on every parse.
		if(getDeviceSerialNumber().startsWith("PDQ-00")){
	
			if (binary.substring(2, 3).equalsIgnoreCase("1")) {
				SRO532Board = 1;
			} else {
				SRO532Board = 0;
			}
			ApacheUtils.printDebugLog(Log.DEBUG, "is SRO532Board " + SRO532Board);
			appStorage.getDbhelper().updateSRDeviceBoardType(getDeviceSerialNumber(), SRO532Board);
			log += ", SRO532Board = "+SRO532Board;
		}
		
		
		// Without version support, proxy association is always reported as false, whatever the
		// advertisement says.
		if(versionValidation(getDeviceSerialNumber(), "ProxySupport")){
			if(Utils.getBitPosFromByte(scanRecord[5], 6) == 1 ){  // proxy association bit
				isProxyAlreadyAsso = true;
			}else{			
				// not associated available advertise
				isProxyAlreadyAsso = false;
			}
			
			log += ", ProxyDevice Associated ? "+isProxyAlreadyAsso;
		}else{			
			// not associated available advertise
			isProxyAlreadyAsso = false;
		}
		
		ApacheUtils.printDebugLog(Log.WARN, " scan record debug command parse "+log);
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "@scanRecoedParseFromRequest: Scan Record For: " + log);
	}
	
	public void scanRecoedParse(byte[] scanRecord) {
		String log = getDeviceSerialNumber() + ": ";
		
		int deviceSecLevel = 0;
	
		// Compared with scanRecoedParseFromRequest, the offsets here are 23 for security, 24 for
		// flags and 25 for audit count. A shorter record throws here uncaught.
		deviceSecLevel = scanRecord[23];
		
		if(deviceSecLevel >= 0 && deviceSecLevel <= 3){
			setDeviceSecurityType(deviceSecLevel);	
		}
		
		log += ", Security Level = "+deviceSecLevel;
		
		audittrailccount = scanRecord[25];
		
		ApacheUtils.printDebugLog(Log.DEBUG, "audit count " + audittrailccount);
		
		log += ", Audit Count = "+audittrailccount;
		
		int fact = scanRecord[24] & 0xFF;
		String binary = Integer.toBinaryString(fact);
		for (int i = binary.length(); i < 8; i++) {
			binary = "0" + binary;
		}
		
		
		ApacheUtils.printDebugLog(Log.WARN, "scanrecord binary " + binary);
				isfact_reset = false;
				// When reached through a proxy before connectDevice has run, the factory-reset bit
				// is ignored and the flag stays false.
				if(isViaProxy && !isConnectDevicePerformed){
										
				}else{					
					if (binary.substring(7, 8).equalsIgnoreCase("1")) {
						// 7 index is factory-reset
						isfact_reset = true;
					} else {
						isfact_reset = false;
					}
				}
		
		log += ", Is Fact-Reset? = "+isfact_reset;
		
		ApacheUtils.printDebugLog(Log.DEBUG, "is factory reset " + isfact_reset);
		
			isant_nwid = false;
			if (binary.substring(6, 7).equalsIgnoreCase("1")) {
				isant_nwid = true;
			} else {
				isant_nwid = false;
			}
			
			ApacheUtils.printDebugLog(Log.DEBUG, "ant flag " + isant_nwid);
			
			log += ", Is Ant NWID? = "+isant_nwid;
		
			isauth_command = false;
			// authorize command
			if (binary.substring(5, 6).equalsIgnoreCase("0")) {
				
				isauth_command = true;
			} else {
				
				isauth_command = false;
			}
			
			
			ApacheUtils.printDebugLog(Log.DEBUG, "is auth flag " + isauth_command);

			log += ", Is auth command? = "+isauth_command;
			
		int SRO532Board = 0;
		if(getDeviceSerialNumber().startsWith("PDQ-00")){
			if (binary.substring(2, 3).equalsIgnoreCase("1")) {
				SRO532Board = 1;
			} else {
				SRO532Board = 0;
			}
			ApacheUtils.printDebugLog(Log.DEBUG, "is SRO532Board " + SRO532Board);
			appStorage.getDbhelper().updateSRDeviceBoardType(getDeviceSerialNumber(), SRO532Board);
			log += ", SRO532Board = "+SRO532Board;
		}
		
		if(Utils.getBitPosFromByte(scanRecord[24], 6) == 1 ){  // proxy association bit
			isProxyAlreadyAsso = true;
		}else{			
			// not associated available advertise
			isProxyAlreadyAsso = false;
		}
		
		
		
		log += ", ProxyDevice Associated ? "+isProxyAlreadyAsso;

		
		ApacheUtils.printDebugLog(Log.WARN, " scan record debug command parse "+log);
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "@scanRecoedParse: Scan Record For: " + log);
	}
	
	@Override
	public void run() {
		connectDevice(mDevice);
	}

	public void startThread() {
		
		thread = new Thread(this);
		thread.start();

	}
	
	public void stopThread() {
		if (thread != null) {
			// The field is cleared before interrupting, so a later startThread makes a fresh
			// thread. connectDevice never checks the interrupt.
			Thread moribund = thread;
			thread = null;
			moribund.interrupt();
		}
	}
	
	public boolean connectDevice(BluetoothDevice device) {
		// The failure timer starts before connecting, so it fires even if connectGatt throws or
		// mContext is null. The result is always true.
		intConnectionTimer(true,1000*10);
		try {
			if(mContext != null){
				appStorage.isAllowBLEConnection = true;
				mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
				setmBluetoothGatt(mBluetoothGatt);		
			}
		} catch (Exception e) {
			
		}
		return true;
	}


	
	private void updateBLESRDeviceStatus(String currentStatus) {
		// "SRS-01" and "SRL-01" devices are skipped. Only "1" to "4" change the stored status, and
		// other values leave it as it was.
		if (!getDeviceSerialNumber().startsWith("SRS-01") && !getDeviceSerialNumber().startsWith("SRL-01")) {
			if (currentStatus != null && currentStatus.length() > 0) {
				if (currentStatus.equalsIgnoreCase("1") || currentStatus.equalsIgnoreCase("3")) // un-lock
					appStorage.getDbhelper().updateCommanConnectedDeviceDataString("SRDeviceStatus", "Device unlocked",
							getDeviceSerialNumber());
				else if (currentStatus.equalsIgnoreCase("2") || currentStatus.equalsIgnoreCase("4")) // lock
					appStorage.getDbhelper().updateCommanConnectedDeviceDataString("SRDeviceStatus", "Device locked",
							getDeviceSerialNumber());
			} 
		}
	}

	
	  public void gotoProxyDeviceScan(boolean isForAsso, String ProxyDeviceName) {

			ApacheUtils.printDebugLog(Log.WARN,"go for proxy");
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA: ", "Go for proxy isForAssociation ? "+isForAsso+" "+ProxyDeviceName);
			
			// Any earlier proxy scan is stopped before it is replaced.
			if (getProxyBDA() != null)
				getProxyBDA().scanDeviceObject(false, false);
			
			ProxyDeviceActor pda = new ProxyDeviceActor();
			pda.initializVariable(mContext, isForAsso, getDeviceSerialNumber());
			// With a proxy name, the scan targets that serial, and without one it scans generally.
			if (ProxyDeviceName != null && ProxyDeviceName.length() > 0) {				
				pda.setDeviceSerialNumber(ProxyDeviceName);
				pda.scanDeviceObject(true, true);
				
			} else {				
				pda.scanDeviceObject(true, false);
			}
			setProxyBDA(pda);

		}
	private void firmwareUpgradeUsingLPC(BDACommand bdaCommand) {

		// Packets are counted from 1 up to totalPacket. The call after the last one resets all
		// upgrade state and moves to the next command.
		if (totalPacket != UserListPacketID) {

			UserListPacketID++;
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "LPC Firmware Upgrade: Current packet = " + UserListPacketID);
			
			currentChunkPacket = 1;
			beginAddress++;	
			int progress = 0;
			try {
				// Only the last packet recomputes its chunk count, as the ceiling of the remaining
				// bytes over 83. For example, 200 bytes remaining gives 2 full chunks plus 1, so
				// 3.
				if (totalPacket == UserListPacketID) {
				double remainingBytes = firmwareFileData.length - mBytesSent;
			    float tPacket = (float) (remainingBytes / 83);
			    totalChunkPacket = (int) tPacket;
			    if (remainingBytes % 83 != 0) {
			        totalChunkPacket++;
			    }
				}
				makeFirmwareUpgraderequest();
				checkAndPerformCommand("FirmwareUpgrade");
				// For example, 41500 of 83000 bytes sent gives 50. A value of 0 is not sent.
				progress = (int) (100.0F * mBytesSent / firmwareFileSize);
				if (progress > 0) {
					sendProgressUpdaste(String.valueOf(progress));
				}
				
				
			} catch (Exception e) {
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "LPC Firmware Upgrade: Exception = " + e.getMessage());
				ApacheUtils.printDebugLog(Log.WARN, "Exception in LPC firmware firmwareUpgradeUsingLPC: " + e.getMessage());
			}

		} else {
			firmwareFileData = null;
			beginAddress = 0;
			UserListPacketID = 1;
			currentChunkPacket = 1;
			totalPacket = 0;
			totalChunkPacket = 0;
			CheckForNextCommand(bdaCommand, 0);
		}

	}
	private void performWriteRangeCommand(){		
		
		
		OperationQueueModel model = new OperationQueueModel();
		model.setOperationName("WriteRange");
		// The operation goes on the queue held by SecuRemoteSmart.BDA, not on this instance.
		SecuRemoteSmart.BDA.operationQueue.add(model);

		if(localOpeRunning == false){// run the queued command now if no local operation is running
			checkAndPerformCommand("WriteRange");
		}
	}
	
	//-----------Timer tasks-------------------------------------

	private void intConnectionTimer(boolean isStartTimer,long connTime){
		
		// Any pending failure task is cancelled first, so only one is ever scheduled. A cancelled
		// Timer cannot be reused, so a new one is built.
		if(failerTask != null && failTimer != null){
			failerTask.cancel();
			failTimer.cancel();
		}
		if(isStartTimer){
			// With MAC connection allowed, the caller's time is replaced by 10 s, or 5 s via
			// proxy.
			if(isMacConnectionAllow){ 
				
				connTime = 1000 * 10;
				
				if(isViaProxy){
					connTime = 1000 * 5;
				}
				
			}else{				
				isTimer5000 = false;
			}
		    failTimer = new Timer();
		    failerTask = new ConnectionFailerTask();  

		    // schedule the timer, after the first connTime ms the TimerTask will run every 50000ms
		    failTimer.schedule(failerTask, connTime, 1000 * 50);

		}
	}
	
	private void checkPairingAuthCommand(){
		
		setPaired(appStorage.getDbhelper().isPaired(getDeviceSerialNumber()));
		// On the local indirect path, a connection using SRO always authorizes, even after a
		// factory reset.
		if(islocalindirect){
			if(isConnectUsingSRO){	
				checkAndPerformCommand("AuthorizeConnection");
			}else{
				
				if(!appStorage.getDbhelper().isPaired(getDeviceSerialNumber()) || isfact_reset)
					checkAndPerformCommand("Pairing");
				else{					
					checkAndPerformCommand("AuthorizeConnection");			
				}
			} 
		}else{
			// An "SRB-33" device always pairs on the direct path.
			if(this.getDeviceSerialNumber().startsWith("SRB-33")){
				checkAndPerformCommand("Pairing");
			}else{
				// On the direct path, a factory reset forces pairing even with SRO or a stored
				// pairing.
				if(isConnectUsingSRO && !isfact_reset){
					
						checkAndPerformCommand("AuthorizeConnection");						
					
				}else{
					if(isPaired() && !isfact_reset){
					checkAndPerformCommand("AuthorizeConnection");					
					
					}else{
						checkAndPerformCommand("Pairing");
					}
				}
			}
		
		}
	
	}
	
	//==============Device property==============================================
	
	private void updateDevicePropertyExist(String property,String serialNumber,int securityType,String value){
		
		// The property row is updated if it exists and inserted if it does not.
		boolean isExist = appStorage.getDbhelper().isDevicePropertiesExist(property, serialNumber, securityType);
		if(isExist){
			appStorage.getDbhelper().updateDeviceProperties(property, serialNumber, securityType, value);
		}else{			
			appStorage.getDbhelper().insertDeviceProperties(property, serialNumber, securityType, value);
		}
		
		// The value must be a decimal integer here, or parseInt throws. It is applied only off the
		// local indirect path.
		if(property.equalsIgnoreCase("batteryLevel") && !islocalindirect){			// battery 			
			setBatteryLevel(Integer.parseInt(value));
		}
		
		
		// The logged value is the hex value decoded to ASCII, and null or empty values are logged
		// unchanged.
		String tempValue="";
		if(value != null && value.length() > 0 ){
			tempValue = Utils.hexStringToAscii(Utils.padIt(value).trim());
		}else{
			tempValue = value;
		}
			
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", serialNumber + ": " + property + " = " + tempValue);
	}
	
	public void checkLockStatus(String value){		 // -- check lock - unlock status
		// A null or empty value is handled as an operation failure.
		if(value != null && value.length() > 0){
			if(value.equalsIgnoreCase("1") || value.equalsIgnoreCase("01") || value.equalsIgnoreCase("3") || value.equalsIgnoreCase("03")){
				if(appStorage.isStatusAll()){
					broadcastUpdate("com.pelmeren.hickorysmart.ACTION_STATUS_UNLOCK_DEVICE_LIST",getDeviceSerialNumber());
				}else{
					broadcastUpdate("com.pelmeren.hickorysmart.ACTION_STATUS");
				}
			}else if (value.equalsIgnoreCase("2") || value.equalsIgnoreCase("02") || value.equalsIgnoreCase("4") || value.equalsIgnoreCase("04")) // lock  // 4 - bolt lock
			{
				if(appStorage.isStatusAll()){
					broadcastUpdate("com.pelmeren.hickorysmart.ACTION_STATUS_LOCK_DEVICE_LIST",getDeviceSerialNumber());
				}
				else
					broadcastUpdate("com.pelmeren.hickorysmart.ACTION_STATUS");
			}else if (value.equalsIgnoreCase("5") || value.equalsIgnoreCase("05")) // un-defined
			{
				if(appStorage.isStatusAll()){
					broadcastUpdate("com.pelmeren.hickorysmart.ACTION_STATUS_UNDEFINE_DEVICE_LIST",getDeviceSerialNumber());
				}
				else
					broadcastUpdate("com.pelmeren.hickorysmart.ACTION_STATUS");
			}
			else{  // operation fail
				if(appStorage.isStatusAll())
					broadcastUpdate("com.pelmeren.hickorysmart.ACTION_STATUS_THUMB_DEVICE_LIST",getDeviceSerialNumber());
				else
					broadcastUpdate("com.pelmeren.hickorysmart.ACTION_OPERATION_FAIL");
			}
		}else{  // operation fail
			if(appStorage.isStatusAll())
				broadcastUpdate("com.pelmeren.hickorysmart.ACTION_STATUS_THUMB_DEVICE_LIST",getDeviceSerialNumber());
			else
				broadcastUpdate("com.pelmeren.hickorysmart.ACTION_OPERATION_FAIL");
		}
		
		if(appStorage.isStatusAll()){
			
			// A new 30 s thumb timer is scheduled only when one already exists, so this never
			// starts the first one.
			if(thumbTask != null && thumbTimer != null){
				thumbTask.cancel();
				thumbTimer.cancel();

				thumbTimer = new Timer();
				thumbTask = new StatusThumb(getDeviceSerialNumber());
			    thumbTimer.schedule(thumbTask, 1000 * 30);
			}
			
		}
		
	}

    /**
     * Dispatcher called when a device command finishes; it picks the next command from the
     * finished command's name, compared case-insensitively. A null command does nothing. errorCode
     * only decides whether the lock or unlock success toast is shown. Names with no branch
     * continue the remaining commands while isDebugInformation is set, and otherwise go back to
     * the operation queue.
     */
    public void CheckForNextCommand(BDACommand bdaCommand, int errorCode) {

        if (bdaCommand != null) {
            if (bdaCommand.commandName.equalsIgnoreCase("WriteSessionID")) {

                checkPairingAuthCommand();

            } else if (bdaCommand.commandName.equalsIgnoreCase("Pairing")) {
                // When the user asked to scan, a finished pairing or authorization only resumes
                // the scan.
                if (commandname != null && commandname.length() > 0 && commandname.equalsIgnoreCase("StartScan")) {

                    checkAndPerformCommand("StartScan");
                } else {
                    updateMacAddress();
                    if (!isPaired()) {
                        appStorage.getDbhelper().updatePairColumn(getDeviceSerialNumber());
                        // SRP-01 devices get motion enabled on their first pairing, both in memory
                        // and in the database.
                        if (getDeviceSerialNumber().startsWith("SRP-01")) {
                            setMotionEnable(true);
                            appStorage.getDbhelper().updateMotionOnColumn(getDeviceSerialNumber());

                        }

                    }

                    checkSetLocationAndStartProxyAsso();
                    if (versionValidation(getDeviceSerialNumber(), "CheckAccountIDInfoCommand")) {
                        if (isfact_reset && audittrailccount > 0) {

                            // At most 7 audit entries are read after a factory reset: a count of
                            // 12 gives totalaudit 7, and a count of 3 gives 3.
                            if (audittrailccount > 7) {
                                totalaudit = 7;
                            } else {
                                totalaudit = audittrailccount;
                            }
                            dataLength = 0;
                            checkAndPerformCommand("ReadAuditTrail");
                        } else {
                            UserListPacketID = 2;
                            checkAndPerformCommand("ReadWriteAccountIDInfo");
                        }

                    } else {

                        performAfterPairingCommand(bdaCommand);
                    }
                }

            } else if (bdaCommand.commandName.equalsIgnoreCase("ReadWriteAccountIDInfo")) {
                // Restores the packet and audit counters to 1 after the account-ID exchange, which
                // used packet 2.
                UserListPacketID = 1;
                totalaudit = 1;
                audittrailccount = 1;
                performAfterPairingCommand(bdaCommand);

            } else if (bdaCommand.commandName.equalsIgnoreCase("AuthorizeConnection")) {
                if (commandname != null && commandname.length() > 0 && commandname.equalsIgnoreCase("StartScan")) {

                    checkAndPerformCommand("StartScan");
                } else {
                    updateMacAddress();
                    checkSetLocationAndStartProxyAsso();

                    if (isMacConnectionAllow) {
                        // Over a proxy, DOOR-33 devices check their software version before any
                        // lock handling.
                        if (isViaProxy&&getDeviceSerialNumber().startsWith("DOOR-33")) {
                            checksoftwareVer();
                        }
                        if (isAllowLockUnlockOPe()) {
                            isAllow2SecDisconnect = true;
                            lowBatteryAlert();
                            if (errorCode == 0) {
                                if (commandname.equalsIgnoreCase("Lock")) {
                                    lockToastMessage();
                                } else {
                                    unlockToastMessage();
                                }
                            }
                            // Cleared after the toast so that later checks of commandname
                            // (StartScan, Status, OvertheAirUpdate) do not match the lock or
                            // unlock that just finished.
                            commandname = "";


                            checkLockStatus(currentStatus);

                        } else if (commandname != null && commandname.length() > 0 && commandname.equalsIgnoreCase("Status")) {
                            isAllow2SecDisconnect = true;

                            checkLockStatus(currentStatus);
                        }
                    }
                    if (islocalindirect || appStorage.isStatusAll()) {
                        checkAndPerformCommand("ReadDeviceStaticProperties");
                    } else {
                        if (isViaProxy && !isConnectDevicePerformed) {
                            if (ApacheUtils.isNetworkAvailable(mContext) && appStorage.getDbhelper().isUserListupdate(getDeviceSerialNumber())) {
                                performUpdateUserAccessDevice();
                            } else {
                                readSoftwareverInfo();
                            }
                        } else {
                            checkANTNWID(false);
                            // SRB-33 and SRB-44 never get ConfigureAntNetworkID. Other devices get
                            // it when the database marks the ID as pending, or after a factory
                            // reset with isAntNWID set. checkANTNWID runs first, before this test
                            // reads isAntNWID.
                            if (!getDeviceSerialNumber().startsWith("SRB-33") && !getDeviceSerialNumber().startsWith("SRB-44") && (appStorage.getDbhelper().isANTNWIDupdated(getDeviceSerialNumber()) || (isAntNWID && isfact_reset))) {

                                checkAndPerformCommand("ConfigureAntNetworkID");
                            } else {
                                if (ApacheUtils.isNetworkAvailable(mContext) && appStorage.getDbhelper().isUserListupdate(getDeviceSerialNumber())) {
                                    performUpdateUserAccessDevice();
                                } else {
                                    readSoftwareverInfo();
                                }
                            }
                        }
                    }

                }
            } else if (bdaCommand.commandName.equalsIgnoreCase("ConnectSRDevice")) {
                ApacheUtils.printDebugLog(Log.WARN, "ConnectSRDevice with proxy done");
                setDeviceSerialNumber(Utils.CURRENT_SERIAL_NUMBER);
                isConnectDevicePerformed = true;
                checkAndPerformCommand("GetAdvertiseData");

            } else if (bdaCommand.commandName.equalsIgnoreCase("ConfigureAntNetworkID")) {
                appStorage.getDbhelper().ANTNWIDupdateDone(getDeviceSerialNumber());
                // isConfigureAntNetworkID is consumed here, so the audit-trail path runs once per
                // set. Without it, the user list is pushed only with a network and a reason: a
                // factory reset, a pending error 7 or 8 retry, or a pending list in the database.
                if (isConfigureAntNetworkID) {
                    isDebugInformation = false;
                    isConfigureAntNetworkID = false;
                    checkAndReadAuditTrail();
                } else {

                    if (ApacheUtils.isNetworkAvailable(mContext) && ((isfact_reset || isForError8 || isForError7) || appStorage.getDbhelper().isUserListupdate(getDeviceSerialNumber()))) {
                        performUpdateUserAccessDevice();

                    } else {
                        readSoftwareverInfo();
                    }
                }
            } else if (bdaCommand.commandName.equalsIgnoreCase("UpdateUserAccessDevice")) {
                // After a successful user-list push, the retry flags, packet counters and cached
                // list are reset, and the database is marked as synced. userList must be non-null
                // here.
                isForError8 = false;
                isForError7 = false;
                UserListPacketID = 1;
                totalPacket = 0;
                if (userList.size() > 0) {
                    userList.clear();
                }
                appStorage.getDbhelper().UserListupdateWithDevice(getDeviceSerialNumber(), 0);
                readSoftwareverInfo();
            } else if (bdaCommand.commandName.equalsIgnoreCase("ReadDeviceStaticProperties")) {
                performReadConfigurationCommand();
            } else if (bdaCommand.commandName.equalsIgnoreCase("ReadFirmwareVersionInfo")) {

                performReadConfigurationCommand();
            } else if (bdaCommand.commandName.equalsIgnoreCase("ReadConfiguration")) {
                // On a later read the queue simply continues. On the first connection, the
                // security level is aligned with the server first, then an update runs (SRE-02
                // only, and only if requested), and otherwise the meter reading.
                if (isConectionDone) {
                    broadcastUpdate("com.pelmeren.hickorysmart.ACTION_OPERATION_QUEUE");
                } else {
                    refreshBluetoothStackCounter(true);
                    if (getDeviceSecurityType() != getServerSecurityType()) {
                        checkAndPerformCommand("ChangeSecurityLevelInDevice");
                    } else if (commandname != null && commandname.equalsIgnoreCase("OvertheAirUpdate") && getDeviceSerialNumber().startsWith("SRE-02")) {
                        checkAndPerformCommand("OvertheAirUpdate");
                    } else {
                        checkMeterReading();
                    }
                }

            } else if (bdaCommand.commandName.equalsIgnoreCase("ChangeSecurityLevelInDevice")) {
                // The database and the in-memory value are both set to the server level, so the
                // next comparison at ReadConfiguration matches.
                appStorage.getDbhelper().updateDeviceSecurityType(getServerSecurityType(), getDeviceSerialNumber());
                setDeviceSecurityType(getServerSecurityType());

                if (commandname != null && commandname.equalsIgnoreCase("OvertheAirUpdate") && getDeviceSerialNumber().startsWith("SRE-02")) {
                    checkAndPerformCommand("OvertheAirUpdate");
                } else {
                    checkMeterReading();
                }

            } else if (bdaCommand.commandName.equalsIgnoreCase("MeeterReading")) {
                performCurrentOperation();
            } else if (bdaCommand.commandName.equalsIgnoreCase("ANTAsyncDebugInformation") && getDeviceSerialNumber().startsWith("SRB-33")) {
                performCurrentOperation();
            } else if (bdaCommand.commandName.equalsIgnoreCase("Lock")) {
                isConectionDone = true;
                isAllow2SecDisconnect = true;
                lowBatteryAlert();
                if (errorCode == 0) {
                    lockToastMessage();
                }
                remainingCommandPerform();
            } else if (bdaCommand.commandName.equalsIgnoreCase("Unlock")) {
                isConectionDone = true;
                isAllow2SecDisconnect = true;
                lowBatteryAlert();
                if (errorCode == 0) {
                    unlockToastMessage();
                }

                remainingCommandPerform();

            } else if (bdaCommand.commandName.equalsIgnoreCase("WriteConfiguration") || bdaCommand.commandName.equalsIgnoreCase("UserCode") || bdaCommand.commandName.equalsIgnoreCase("ReadAllUserCode")) {

                if (bdaCommand.commandName.equalsIgnoreCase("UserCode")) {

                    if (configData != null) {
                        // configData[0] selects the user-code mode. Value 5 shows the cleared-code
                        // toast, and every value except 1 refreshes the configuration screen.
                        if (configData[0] == 5) {
                            toastMeg(false, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "sr_clear_code").getValue());
                        }
                        if (configData[0] != 1) {
                            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_WRITE_CONFIGURATION");
                        }
                    }

                } else if (bdaCommand.commandName.equalsIgnoreCase("ReadAllUserCode")) {
                    if (configData != null) {
                        if (configData[0] == 5) {
                            toastMeg(false, "Codes are deleted successfully");
                        }
                        // For ReadAllUserCode only values above 2 refresh the screen; value 4 also
                        // shows the saved toast.
                        if (configData[0] > 2) {
                            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_WRITE_CONFIGURATION");
                            if (configData[0] == 4) {
                                toastMeg(false, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_app_usercode_saved").getValue());
                            }
                        }
                    }

                } else {
                    broadcastUpdate("com.pelmeren.hickorysmart.ACTION_WRITE_CONFIGURATION");
                }
                // Marks the connection as done, so a later ReadConfiguration goes straight back to
                // the queue.
                isConectionDone = true;

                broadcastUpdate("com.pelmeren.hickorysmart.ACTION_OPERATION_QUEUE");


            } else if (bdaCommand.commandName.equalsIgnoreCase("ReadAuditTrail")) {
                totalaudit = 0;
                totalPacket = 0;

                // Factory-reset pairing runs Pairing, then ReadAuditTrail, then
                // ReadWriteAccountIDInfo, and that last one continues with
                // performAfterPairingCommand. Once the connection is done, the audit read hands
                // off to the auto-connect commands instead.
                if (!isConectionDone && isfact_reset) {
                    UserListPacketID = 2;
                    checkAndPerformCommand("ReadWriteAccountIDInfo");
                } else if (isConectionDone) {

                    manageAutoConnectCommand();
                } else {
                    performAfterPairingCommand(bdaCommand);
                }
            } else if (bdaCommand.commandName.equalsIgnoreCase("SetDimmerIntensity")) {
                isConectionDone = true;

                // configData must hold at least one byte; its first byte is stored as the
                // intensity.
                appStorage.getDbhelper().updateCommanConnectedDeviceData("Intensity", configData[0], getDeviceSerialNumber());
                checkLockStatus(currentStatus);
                broadcastUpdate("com.pelmeren.hickorysmart.ACTION_OPERATION_QUEUE");
            } else if (bdaCommand.commandName.equalsIgnoreCase("GetDimmerIntensity")) {
                isConectionDone = true;
                checkLockStatus(currentStatus);
                broadcastUpdate("com.pelmeren.hickorysmart.ACTION_OPERATION_QUEUE");

            } else if (bdaCommand.commandName.equalsIgnoreCase("DebugInformation")) {

                isDebugInformation = false;
                isConectionDone = true;
                checkAndReadAuditTrail();
            } else if (bdaCommand.commandName.equalsIgnoreCase("CloseConnection")) {
                isConnectionClosePerform = false;
                performDisconnectBLE(true);
            } else if (bdaCommand.commandName.equalsIgnoreCase("OvertheAirUpdate")) {
                checkLockStatus(currentStatus);
                // The queue is emptied before disconnecting, so no queued operation is sent once
                // the device switches to update mode.
                if (operationQueue != null) {
                    operationQueue.clear();
                }

                performDisconnectBLE(true);

                broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DFUMODE");
            } else if (bdaCommand.commandName.equalsIgnoreCase("BatteryConfig")) {
                checkAndPerformCommand("BatteryInformation");
            } else if (bdaCommand.commandName.equalsIgnoreCase("RemoteOperation")) {
                if (operationQueue != null) {
                    operationQueue.clear();
                }
                checkLockStatus(currentStatus);
                isNewKeelerBDA = false;
                // OperationType must be non-null here; only Lock and Unlock produce a toast.
                if (OperationType.equalsIgnoreCase("Lock")) {
                    lockToastMessage();
                } else if (OperationType.equalsIgnoreCase("Unlock")) {
                    unlockToastMessage();
                }
                // Blocks the calling thread for one second before the disconnect timer starts. An
                // interrupt is only logged, and the broadcast is still sent.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", getDeviceSerialNumber());
            } else if (bdaCommand.commandName.equalsIgnoreCase("BatteryReplace")) {
                isReplaceBattery = true;
                checkAndPerformCommand("ReadDeviceStaticProperties");
            } else if (bdaCommand.commandName.equalsIgnoreCase("FactoryReset")) {

                toastMeg(true, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_about_factory_reset_success_toast").getValueDevice());

                // The progress bar is removed only when the About screen is in front.
                if (SecuRemoteSmart.currentActivityContext != null && SecuRemoteSmart.currentActivityContext instanceof AboutSRDevice) {
                    broadcastUpdate("com.pelmeren.hickorysmart.ACTION_REMOVE_PROGRESSBAR");
                }

                performDisconnectBLE(true);

            } else if (bdaCommand.commandName.equalsIgnoreCase("WriteConfigureBridge")) {
                broadcastUpdate("com.pelmeren.hickorysmart.ACTION_BRIDGE_NETWORK_CONFIGURATION");
                broadcastUpdate("com.pelmeren.hickorysmart.ACTION_OPERATION_QUEUE");
            } else if (bdaCommand.commandName.equalsIgnoreCase("Calibration")) {
                toastMeg(false, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_calibration_perfrom_successfully").getValue());

                // A calibration done during factory-reset pairing resumes the post-pairing flow
                // with commandname cleared; otherwise the remaining commands continue.
                if (!isConectionDone && isfact_reset && Messages.isAllowCalibration(getDeviceSerialNumber())) {
                    commandname = "";
                    performOperationAfterPair();
                } else {
                    remainingCommandPerform();
                }
            } else if (bdaCommand.commandName.equalsIgnoreCase("FirmwareUpgrade")) {
                if (operationQueue != null) {
                    operationQueue.clear();
                }
                performDisconnectBLE(true);
                sendProgressUpdaste("1001");
            } else if (bdaCommand.commandName.equalsIgnoreCase("StartScan")) {
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", bdaCommand.commandName + " is command perform successfully");
                setSoundPlay(false);
                disconnectBle();
            } else if (isDebugInformation) {
                remainingCommandPerform();
            } else {
                broadcastUpdate("com.pelmeren.hickorysmart.ACTION_OPERATION_QUEUE");
            }


        }

    }

    /**
     * A proxy scan is requested only for a direct, non-SRE-02 connection outside status-all, with
     * no proxy associated and firmware that supports proxies. Otherwise the deciding flags are
     * logged.
     */
    private void startBLEScanningForProxy() {
        if (!getDeviceSerialNumber().startsWith("SRE-02") && !appStorage.isStatusAll() && !islocalindirect && !isProxyAlreadyAsso && !isViaProxy) {
            if (versionValidation(getDeviceSerialNumber(), "ProxySupport")) {

                broadcastUpdate("com.pelmeren.hickorysmart.ACTION_LOCAL_INDIRECT_OPERATION", "scanproxydevice");
            }
        } else {
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "ignore check proxy device process " + islocalindirect + " " + appStorage.isStatusAll() + " " + isProxyAlreadyAsso + " " + isViaProxy);
        }
    }

    /**
     * The error 7 and 8 retry flags end here. After a battery replacement the flow stops at a
     * screen refresh without ReadConfiguration. Through a proxy, ConnectSRDevice runs first; its
     * completion sets isConnectDevicePerformed, so the next call goes to ReadConfiguration.
     */
    private void performReadConfigurationCommand() {
        isForError8 = false;
        isForError7 = false;
        if (isReplaceBattery) {
            isReplaceBattery = false;
            checkLockStatus(currentStatus);

            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_UPDATE_BATTERY_ICON");

            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_OPERATION_QUEUE");
        } else if (isViaProxy && !isConnectDevicePerformed) {

            checkAndPerformCommand("ConnectSRDevice");
        } else {
            checkAndPerformCommand("ReadConfiguration");
        }
    }

    /**
     * Pairing toasts are skipped while the device list screen is in front. Bridge-type serials
     * toast only on a first pair or after a reset. Local indirect connections never set the paired
     * flag. performOperationAfterPair always runs at the end.
     */
    private void performAfterPairingCommand(BDACommand bdaCommand) {
        if (SecuRemoteSmart.currentActivityContext == null || !(SecuRemoteSmart.currentActivityContext instanceof SRDeviceListActivity)) {
            if (getDeviceSerialNumber().startsWith("SRB-33") || getDeviceSerialNumber().startsWith("SRE-01") || (!isViaProxy && getDeviceSerialNumber().startsWith("SRE-02"))) {
                if (!isPaired() || isfact_reset) {
                    toastMeg(true, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_toast_srbrgidge_paired").getValueDevice());
                }

            } else if (!isViaProxy) {
                if (appStorage.isAppRunning()) {
                    toastMeg(true, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_toast_srdevice_paired").getValueDevice());
                }

                if (getDeviceSerialNumber().startsWith("DOOR-33") && isNewKeelerBDA && !appStorage.isStatusAll()) {
                    playSound(R.raw.pair);
                }
            }
        }

        if (!islocalindirect) {
            setPaired(true);
        }


        if (appStorage.isAppRunning() && !islocalindirect && !appStorage.isStatusAll() && isfact_reset && Messages.isAllowCalibration(getDeviceSerialNumber())) {

            // After an automatic firmware upgrade that skipped the factory reset, calibration is
            // deferred through a flag instead of prompting now.
            if (isFactoryResetSkip && appStorage.firmwareUpgradeDevices != null && appStorage.firmwareUpgradeDevices.contains(getDeviceSerialNumber())) {
                appStorage.isCalibrationAfterAutoFirmwareUpgrade = true;
            } else {
                showMeg("69", bdaCommand.commandName);
            }
        }

        performOperationAfterPair();
    }

    public void performOperationAfterPair() {
        if (islocalindirect || appStorage.isStatusAll()) {
            checkAndPerformCommand("ReadDeviceStaticProperties");
        } else {
            checkANTNWID(false);
            if (!getDeviceSerialNumber().startsWith("SRB-33") && !getDeviceSerialNumber().startsWith("SRB-44") && (appStorage.getDbhelper().isANTNWIDupdated(getDeviceSerialNumber()) || (isAntNWID && isfact_reset))) {
                checkAndPerformCommand("ConfigureAntNetworkID");
            } else {
                // The software version is read unless there was a factory reset or the user list
                // needs pushing. For example, with no reset and no network it reads the version,
                // and with a reset it always pushes the list.
                if (!isfact_reset && (!ApacheUtils.isNetworkAvailable(mContext) || (!isForError8 && !appStorage.getDbhelper().isUserListupdate(getDeviceSerialNumber())))) {
                    readSoftwareverInfo();
                } else {
                    performUpdateUserAccessDevice();
                }
            }
        }
    }

    /**
     * GetProxyInfo is sent only when the device is marked proxy-associated, has no association in
     * the database, and supports proxies. The return keeps ReadDeviceStaticProperties from also
     * being sent.
     */
    private void readSoftwareverInfo() {
        if (isViaProxy) {
            checkAndPerformCommand("ReadFirmwareVersionInfo");
        } else {
            if (isProxyAlreadyAsso) {
                boolean isDeviceAsso = appStorage.getDbhelper().isDeviceAssociated(getDeviceSerialNumber());
                if (isDeviceAsso) {
                    ApacheUtils.printDebugLog(Log.WARN, "proxy already asso in db");
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA: ", "proxy already association in db");
                } else {
                    boolean isSupportProxy = versionValidation(getDeviceSerialNumber(), "ProxySupport");

                    if (isSupportProxy) {
                        checkAndPerformCommand("GetProxyInfo");
                        return;
                    }
                }
            }
            checkAndPerformCommand("ReadDeviceStaticProperties");
        }
    }

    private void updateMacAddress() {
        if (mDevice != null && mDevice.getAddress() != null) {
            setDeviceMacAddress(mDevice.getAddress());
            if (isViaProxy) {

                // Through a proxy, the address is stored under the remote device's serial instead
                // of the current one.
                appStorage.getDbhelper().setDeviceMacAddress(getDeviceMacAddress(), Utils.REMOTE_DEVICE_SERIAL_NUMBER);
            } else {
                appStorage.getDbhelper().setDeviceMacAddress(getDeviceMacAddress(), getDeviceSerialNumber());
            }
        }
    }

    public void checkSetLocationAndStartProxyAsso() {
        if (isFactoryResetSkip && appStorage.firmwareUpgradeDevices != null && appStorage.firmwareUpgradeDevices.contains(getDeviceSerialNumber())) {
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA: ", "ignore proxy association due to auto firmware upgrade pafter pair");
        } else {
            if (!isProxyAlreadyAsso) {
                startBLEScanningForProxy();
            }
        }

        // The pair or location broadcast is skipped for status-all. It is sent for a direct
        // connection after a factory reset, or when the device has no geofence entry, but only for
        // serials allowed to set a location.
        if (!appStorage.isStatusAll() && ((!isConnectUsingSRO && isfact_reset) || !appStorage.getDbhelper().isDeviceExistsForGeofence(getDeviceSerialNumber())) && Messages.isAllowToSetLocation(getDeviceSerialNumber().trim())) {
            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_PAIR", getDeviceSerialNumber());
        }
    }

	public void remainingCommandPerform() {
		// Debug information is read once per connection, and never for SRB-44, SRB-33 or PAD.
		// After it, the audit trail is read.
		if (!isDebugInformation
				|| (getDeviceSerialNumber().startsWith("SRB-44") || getDeviceSerialNumber().startsWith("SRB-33")
				|| getDeviceSerialNumber().startsWith("PAD"))) {
			isDebugInformation = false;
			checkAndReadAuditTrail();
		} else {
			checkAndPerformCommand("DebugInformation");
		}
	}

	private void lowBatteryAlert() {
		ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),
				"smart_alert_low_battery_20");

		// The alert fires at 20 percent or less, and only for the listed prefixes.
		if (getBatteryLevel() <= 20 && (getDeviceSerialNumber().startsWith("RAS")
				|| getDeviceSerialNumber().startsWith("DOOR-33") || getDeviceSerialNumber().startsWith("SRD-11")
				|| getDeviceSerialNumber().startsWith("SRD-22") || getDeviceSerialNumber().startsWith("SRD-33")
				|| getDeviceSerialNumber().startsWith("SAF-11") || getDeviceSerialNumber().startsWith("SAF-22")
				|| getDeviceSerialNumber().startsWith("PDQ-00"))) {
			String str;
			if (getLogicalName() != null) {
				str = Messages.getAlisWithMessage(false, getLogicalName(), serverMessages.getValueDevice());
			} else {
				str = serverMessages.getValueDevice();
			}
			alertMeg(serverMessages.getHeader(), str, true);
		}
	}

	private void checkMeterReading() {
		// SRB-33 on a direct, single-device connection reads ANT async debug information before
		// the current operation.
		if (getDeviceSerialNumber().startsWith("SRP-01") && versionValidation(getDeviceSerialNumber(), "meeterReadingCompatibility")) {
			checkAndPerformCommand("MeeterReading");
		} else {
			if (islocalindirect || appStorage.isStatusAll()
					|| !getDeviceSerialNumber().startsWith("SRB-33")) {
				performCurrentOperation();
			} else {
				checkAndPerformCommand("ANTAsyncDebugInformation");
			}
		}
	}

	private void unlockToastMessage() {
		String alis;
		// An empty logical name falls back to "SR Device" here. lockToastMessage falls back only
		// on null.
		if (getLogicalName() != null && getLogicalName().length() > 0) {
			alis = getLogicalName();
		} else {
			alis = "SR Device";
		}
		if (getDeviceSerialNumber().startsWith("SRS-01")
				|| getDeviceSerialNumber().startsWith("SRL-01")) {
			checkLockStatus(currentStatus);
		} else if (getDeviceSerialNumber().startsWith("PAD")) {
			// No toast or auto-unlock disconnect happens while the device list screen is in front.
			if (SecuRemoteSmart.currentActivityContext != null
					&& (SecuRemoteSmart.currentActivityContext instanceof SRDeviceListActivity)) {
				// do not give popup meg
			} else {
				if (appStorage.isAppRunning()) {
					String str = Utils.getMessagesByKey(messagesModelProgress.getMessages(),
							"smart_padlock_unlock_successfuly_meg").getValue();
					// The generic fallback name is shown as "SR Padlock" in the padlock message.
					if (alis != null && !alis.trim().equalsIgnoreCase("SR Device".trim())) {
						str = str.replace("$SRPadlock$", alis);
					} else {
						str = str.replace("$SRPadlock$", "SR Padlock");
					}
					toastMeg(false, str);
				}
				if (isAutoUnlockEnable) {
					performDisconnectBLE(true);
				}
			}
		} else if (getDeviceSerialNumber().startsWith("SRS-00")
				|| getDeviceSerialNumber().startsWith("SRP-00")
				|| getDeviceSerialNumber().startsWith("SRP-01")) {
			toastMeg(false, Messages.getReplaceSRDevicee(
					Utils.getMessagesByKey(messagesModelProgress.getMessages(),
							"smart_device_off").getValue(),
					alis));
		} else if (getDeviceSerialNumber().startsWith("SRB-44")
				|| getDeviceSerialNumber().startsWith("SRG-01")) {
			toastMeg(false, Messages.getReplaceSRDevicee(
					Utils.getMessagesByKey(messagesModelProgress.getMessages(),
							"smart_device_open").getValue(),
					alis));
		} else {
			// The unlock sound needs both DOOR-33 and isNewKeelerBDA. The toast is shown either
			// way.
			if (getDeviceSerialNumber().startsWith("DOOR-33")) {
				if (isNewKeelerBDA) {
					playSound(R.raw.unlock);
				}
			}

			toastMeg(false, Messages.getReplaceSRDevicee(
					Utils.getMessagesByKey(messagesModelProgress.getMessages(),
							"smart_device_unlock").getValue(),
					alis));
		}
	}

	private void lockToastMessage() {
		String alis;
		if (getLogicalName() != null) {
			alis = getLogicalName();
		} else {
			alis = "SR Device";
		}
		if (getDeviceSerialNumber().startsWith("SRS-00")
				|| getDeviceSerialNumber().startsWith("SRP-00")
				|| getDeviceSerialNumber().startsWith("SRP-01")) {
			toastMeg(false, Messages.getReplaceSRDevicee(Utils.getMessagesByKey(messagesModelProgress.getMessages(),
					"smart_device_on").getValue(), alis));
		} else if (getDeviceSerialNumber().startsWith("SRB-44")
				|| getDeviceSerialNumber().startsWith("SRG-01")) {
			toastMeg(false,
					Messages.getReplaceSRDevicee(
							Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_device_close").getValue(), alis));
		} else {
			if (getDeviceSerialNumber().startsWith("DOOR-33")) {
				if (isNewKeelerBDA) {
					playSound(R.raw.lock);
				}
			}
			toastMeg(false,
					Messages.getReplaceSRDevicee(
							Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_device_lock").getValue(), alis));
		}
	}

	public void toastMeg(boolean isMakeCustiomMeg, final String meg) {
		final String str = isMakeCustiomMeg && getLogicalName() != null
				? Messages.getAlisWithMessage(false, getLogicalName(), meg)
				: meg;
		// Toasts must be shown on a Looper thread, so this is posted to the main thread and can be
		// called from BLE callbacks.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				ApacheUtils.showToast(mContext, str, Toast.LENGTH_LONG);
			}
		});
	}

	private void alertMeg(String title, String meg, boolean isalert) {
		if (appStorage.isAppRunning()) {
			Intent allMessageIntent = new Intent(mContext, DialogActivity.class);
			// This flag is needed to start an activity from a context that is not an Activity.
			allMessageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			allMessageIntent.putExtra("Title", title);
			allMessageIntent.putExtra("Content", meg);
			allMessageIntent.putExtra("isSingleButton", isalert);
			mContext.startActivity(allMessageIntent);
		}
	}

	public void performNonLockUnlockCommand() {
		boolean isCheckQueue = true;
		if (commandname != null && commandname.length() > 0) {
			isCheckQueue = false;
			// commandname is cleared before the call, so a nested call does not run the same
			// command again.
			String c = commandname;
			commandname = "";
			checkAndPerformCommand(c);
		} else if (getDeviceSerialNumber().startsWith("SRD-01")) {
			isCheckQueue = false;
			if (checksoftwareVer()) {
				checkAndPerformCommand("CloseConnection");
			} else {
				performDisconnectBLE(true);
			}
		}
		// The operation queue broadcast is sent only when no named command ran and the device is
		// not SRD-01.
		if (isCheckQueue) {
			broadcastUpdate("com.pelmeren.hickorysmart.ACTION_OPERATION_QUEUE");
		}
	}

	public void performDisconnectBLE(boolean isAllowSoundPlay) {
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Performing - Disconnect BLE.");
		if (operationQueue != null) {
			operationQueue.clear();
		}
		intConnectionTimer(false, 10000L);
		disconnectBle();
		setLocalOpeRunning(false);
		// The disconnect sound plays at most once per sound flag, and only when the caller allows
		// it.
		if (isSoundPlay() && isAllowSoundPlay) {
			setSoundPlay(false);
			playSound(R.raw.disconnect);
		}
		currentStatus = "";
		isConectionDone = false;
		firmwareFileData = null;
		// The transfer counters return to their starting values, with packet IDs at 1 and totals
		// at 0.
		beginAddress = 0;
		UserListPacketID = 1;
		currentChunkPacket = 1;
		totalPacket = 0;
		totalChunkPacket = 0;
	}

	public void disconnectBle() {
		try {
			// The connection is closed after disconnect, and the reference is cleared.
			// setConnected(false) runs even when no connection object existed. Exceptions are
			// swallowed.
			if (getmBluetoothGatt() != null) {
				getmBluetoothGatt().disconnect();
				if (getmBluetoothGatt() != null) {
					getmBluetoothGatt().close();
				}
				setmBluetoothGatt(null);
			}
			setConnected(false);
		} catch (Exception e) {
		}
	}

	private void performUpdateUserAccessDevice() {
		String type = "0";
		// Type "1" is used for RAS authentication without a factory reset, or for devices with
		// 100-user support. Otherwise type "0" is used.
		if (!isfact_reset && isauth_command && getDeviceSerialNumber().startsWith("RAS")) {
			type = "1";
		}
		if (Messages.isAllow100UsersSupport(getDeviceSerialNumber())) {
			type = "1";
		}
		if (userList == null) {
			userList = new ArrayList<>();
		} else if (userList != null && userList.size() > 0) {
			userList.clear();
		}
		userList = appStorage.getDbhelper().getUpdatedUserListTosendSRDevice(getDeviceSerialNumber(), type);

		int totalUserDump = 0;
		if (userList != null && userList.size() > 0) {
			totalUserDump = userList.size();
		}
		// RAS during authentication always sends the user list, even with zero users. Other
		// devices skip to the static properties read when the list is empty.
		if (getDeviceSerialNumber().startsWith("RAS") && isauth_command) {
			if (totalUserDump > 0) {
				Collections.reverse(userList);
			}
			totalPacket = gettotalPacket(totalUserDump);

			UserListPacketID = 1;
			checkAndPerformCommand("UpdateUserAccessDevice");
		} else {
			if (totalUserDump > 0) {
				totalPacket = gettotalPacket(totalUserDump);

				UserListPacketID = 1;
				checkAndPerformCommand("UpdateUserAccessDevice");
			} else {
				checkAndPerformCommand("ReadDeviceStaticProperties");
			}
		}
	}

	private void performCurrentOperation() {
		broadcastUpdate("com.pelmeren.hickorysmart.ACTION_UPDATE_BATTERY_ICON", strType);
		UserListPacketID = 1;

		if (islocalindirect) {
			// A local indirect link only takes Lock, Unlock or Status. Any other operation is
			// reported as GATT error "133".
			if (OperationType != null && OperationType.length() > 0 && (OperationType.equalsIgnoreCase("Lock")
					|| OperationType.equalsIgnoreCase("Unlock") || OperationType.equalsIgnoreCase("Status"))) {
				isDebugInformation = false;
				isAuditTrailReadingDone = false;
				checkAndPerformCommand("RemoteOperation");
				currentStatus = "";
				commandname = "";
			} else {
				retryCount = 0;
				broadcastUpdateGattErrorCode("133");
			}
		} else {
			isConectionDone = true;
			if (appStorage.isStatusAll()) {
				isDebugInformation = false;
				isAuditTrailReadingDone = false;
				// For DEVKIT, state "2" is forced before the status is reported.
				if (getDeviceSerialNumber().startsWith("DEVKIT")) {
					currentStatus = "2";
				}
				checkLockStatus(currentStatus);
			} else if (isautoConnect) {
				checkLockStatus(currentStatus);
				checkAndPerformCommand("DebugInformation");
			} else {
				if (getDeviceSerialNumber().startsWith("PAD") && isAutoUnlockEnable()) {
					isDebugInformation = false;
					commandname = "Unlock";
				}
				// Both earlier flags are already false here, so only the SRB-33 prefix decides.
				// For SRB-33 no debug commands are queued. When audit records are pending, any
				// commandname set above waits until remainingCommandPerform has run.
				if (!islocalindirect && !appStorage.isStatusAll()
						&& getDeviceSerialNumber().startsWith("SRB-33")) {
					if (audittrailccount > 0) {
						remainingCommandPerform();
						return;
					}
				} else {
					addDebugCommandInQueue();
				}
				if (commandname != null && commandname.length() > 0 && !commandname.equalsIgnoreCase("Status")) {
					checkAndPerformCommand(commandname);
					commandname = "";
				} else {
					boolean isAssignNewCommand = false;
					// A Status request counts as answered when these prefixes already report lock
					// state on connect. For other devices it counts only when currentStatus is
					// non-empty. Only an answered Status lets the next queued operation be picked
					// below.
					if (commandname != null && commandname.length() > 0 && commandname.equalsIgnoreCase("Status")) {
						if (getDeviceSerialNumber().startsWith("DEVKIT") || getDeviceSerialNumber().startsWith("PAD")
								|| getDeviceSerialNumber().startsWith("SRS-01")
								|| getDeviceSerialNumber().startsWith("SRL-01")
								|| getDeviceSerialNumber().startsWith("SAF-11")
								|| getDeviceSerialNumber().startsWith("SAF-22")
								|| getDeviceSerialNumber().startsWith("PDQ-00")) {
							commandname = "";
							isAssignNewCommand = true;
							checkLockStatus(currentStatus);
						} else {
							if (currentStatus != null && currentStatus.length() > 0) {
								commandname = "";
								isAssignNewCommand = true;
							}
						}
						// A leading queued Status is dropped once answered, so it is not sent a
						// second time.
						if ((commandname == null || commandname.length() == 0) && operationQueue != null
								&& operationQueue.size() > 0 && operationQueue.get(0).getOperationName() != null
								&& operationQueue.get(0).getOperationName().equalsIgnoreCase("Status")) {
							operationQueue.remove(0);
						}
					}
					// The head entry is read but not removed here. Lock, Unlock and dimmer
					// commands run at once; any other command waits behind the debug and audit
					// trail reads.
					if (operationQueue != null && operationQueue.size() > 0 && isAssignNewCommand) {
						OperationType = commandname = operationQueue.get(0).getOperationName();
						configData = operationQueue.get(0).getData();
						if (isAllowLockUnlockOPe()) {
							checkAndPerformCommand(commandname);
							commandname = "";
						} else {
							if (commandname != null && commandname.equalsIgnoreCase("ChildDeviceList")) {
								childDeviceData = configData;
							}
							remainingCommandPerform();
						}
					} else {
						remainingCommandPerform();
					}
				}
			}
		}
	}

	/**
	 * Order matters, because the queue runs front to back. For SRE-01 and SRE-02 the ANT debug
	 * pair comes first. For other devices except SRB-33 it comes last. SRB-33 never gets it here.
	 */
	private void addDebugCommandInQueue() {
		OperationQueueModel m = new OperationQueueModel();
		if ((getDeviceSerialNumber().startsWith("SRE-01"))
				|| (getDeviceSerialNumber().startsWith("SRE-02"))) {
			antDebugCommand();
		}
		if ((getDeviceSerialNumber().startsWith("SRE-01"))
				|| (!isViaProxy && (getDeviceSerialNumber().startsWith("SRE-02")))) {
			// ChildDeviceList is queued only while the home screen activity is in front.
			if (SecuRemoteSmart.currentActivityContext != null
					&& SecuRemoteSmart.currentActivityContext instanceof SecuRemoteSmart) {
				byte[] temp = {1, 1};
				m.setData(temp);
				m.setAuthByPass(true);
				m.setOperationName("ChildDeviceList");
				operationQueue.add(m);
			}
		}
		if (isViaProxy && !(getDeviceSerialNumber().startsWith("SRE-02"))) {
			OperationQueueModel m1 = new OperationQueueModel();
			m1.setAuthByPass(true);
			m1.setOperationName("BatteryInformation");
			operationQueue.add(m1);
			OperationQueueModel m2 = new OperationQueueModel();
			m2.setAuthByPass(true);
			m2.setOperationName("deviceDiagnosticAntLogProxy");
			operationQueue.add(m2);
		}
		if (!(getDeviceSerialNumber().startsWith("SRE-01")) && !(getDeviceSerialNumber().startsWith("SRE-02")
				|| getDeviceSerialNumber().startsWith("SRB-33"))) {
			antDebugCommand();
		}
	}

	private void antDebugCommand() {
		OperationQueueModel m2 = new OperationQueueModel();
		m2.setAuthByPass(true);
		m2.setOperationName("ANTDebugInformation");
		operationQueue.add(m2);
		OperationQueueModel m3 = new OperationQueueModel();
		m3.setAuthByPass(true);
		m3.setOperationName("ANTAsyncDebugInformation");
		operationQueue.add(m3);
	}

	/**
	 * This is always false in status-all mode.
	 */
	public boolean isAllowLockUnlockOPe() {
		return commandname != null && commandname.length() > 0 && !appStorage.isStatusAll()
				&& (commandname.equalsIgnoreCase("Lock") || commandname.equalsIgnoreCase("Unlock") || commandname.equalsIgnoreCase("GetDimmerIntensity") || commandname.equalsIgnoreCase("SetDimmerIntensity"));
	}

	private void sendProgressUpdaste(String progress) {
		Intent broadcast = new Intent("com.pelmeren.hickorysmart.ACTION_NOTIFY_DATA_CONSTANT");
		broadcast.putExtra("progress_data", progress);
		mContext.sendBroadcast(broadcast);
	}

	private void broadcastUpdatewithValue(String action, byte[] dataValue) {
		// Only the device shown on the home screen broadcasts. The single-argument broadcastUpdate
		// also passes in status-all mode and for the DFU mode action.
		if (getDeviceSerialNumber().equalsIgnoreCase(SecuRemoteSmart.home_screen_device_name)) {
			final Intent intent = new Intent(action);
			intent.putExtra("devkitdata", dataValue);
			mContext.sendBroadcast(intent);
		}
	}

	public void broadcastUpdate(final String action) {
		if (getDeviceSerialNumber().equalsIgnoreCase(SecuRemoteSmart.home_screen_device_name) || appStorage.isStatusAll()
				|| action.equalsIgnoreCase("com.pelmeren.hickorysmart.ACTION_DFUMODE")) {
			final Intent intent = new Intent(action);
			mContext.sendBroadcast(intent);
		}
	}

	private void broadcastUpdateMulti(final String action, String type) {
		if (getDeviceSerialNumber().equalsIgnoreCase(SecuRemoteSmart.home_screen_device_name)) {
			final Intent intent = new Intent(action);
			intent.putExtra("type", type);
			mContext.sendBroadcast(intent);
		}
	}

	/**
	 * While a security token is read, only these three failure actions produce a broadcast, and
	 * any other action is dropped. disconnectBle leaves operationQueue untouched.
	 */
	public void broadcastUpdate(final String action, String errorCode) {
		if (isReadSecurityToken) {
			if (action.equalsIgnoreCase("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER")
					|| action.equalsIgnoreCase("com.pelmeren.hickorysmart.ACTION_SR_ERROR_CODE_MEG")
					|| action.equalsIgnoreCase("com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND")) {
				disconnectBle();
				Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_SEND_DATA");
				intent.putExtra("securitytoken", "security_token_failed");
				mContext.sendBroadcast(intent);
			}
		} else {
			// A disconnect timer ends the session, so pending operations are dropped before
			// listeners hear of it.
			if (action.equalsIgnoreCase("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER")) {
				if (operationQueue != null) {
					operationQueue.clear();
				}
			}
			final Intent intent = new Intent(action);
			intent.putExtra("errorCode", errorCode);
			mContext.sendBroadcast(intent);
		}
	}

	/**
	 * During a security token read, any GATT error ends the read with one failure broadcast and
	 * nothing else. Otherwise retryCount is reset, and the code is replaced with "258" while an
	 * operation runs, or with "133" when it is null or empty.
	 */
	private void broadcastUpdateGattErrorCode(String gatErrorCode) {

		if (isReadSecurityToken) {
			disconnectBle();
			Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_SEND_DATA");
			intent.putExtra("securitytoken", "security_token_failed");
			mContext.sendBroadcast(intent);
		} else {
			// The literal text "null" is stored here, not a null reference.
			String padSerial = "null";

			Utils.setpadserial(padSerial);

			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Retry Count = " + retryCount + ", Error Code = " + gatErrorCode);
			ApacheUtils.printDebugLog(Log.DEBUG, "after retry communication count " + retryCount);
			retryCount = 0;
			if (Utils.CURRENT_SERIAL_NUMBER != null && Utils.CURRENT_SERIAL_NUMBER.length() > 0) {
				setDeviceSerialNumber(Utils.CURRENT_SERIAL_NUMBER);
			}
			if (isOpeRunning) {
				gatErrorCode = "258";
				refreshBluetoothStackCounter(false);
			} else if (gatErrorCode != null && gatErrorCode.length() > 0) {
				if (isMacConnectionAllow) {
					// This branch returns early, so the message, the isOpeRunning reset and the
					// disconnect timer broadcast below are skipped.
					if (retryAllowedCount >= 4 && gatErrorCode.equalsIgnoreCase("133")) {
						broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND", deviceSerialNumber);
						performDisconnectBLE(true);
						return;
					}
				}
			} else {
				gatErrorCode = "133";
			}
			ApacheUtils.printDebugLog(Log.WARN, "broadcastUpdateGattErrorCode");
			if (appStorage.isClickSubmitIssueClick && SecuRemoteSmart.currentActivityContext != null
					&& SecuRemoteSmart.currentActivityContext instanceof HelpActivity) {
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Don't show bluetooth related issue message bcz user click on submit issue");
			} else {
				showMeg(gatErrorCode, "bluetoothgatterror");
			}
			isOpeRunning = false;
			performDisconnectBLE(true);
			// This broadcast carries the serial number in its errorCode extra. With
			// isReadSecurityToken false it also clears operationQueue, which performDisconnectBLE
			// has already emptied.
			broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", getDeviceSerialNumber());
		}
	}

	/**
	 * Resulet fail is used to send all the erro details of the BLE device **
	 */
	private void resultFail(String intentName, String opetionName, String errorCodeOrMsg) {
		// A failed security-token read closes the link and reports the token failure instead of an
		// error code.
		if (isReadSecurityToken) {
			disconnectBle();
			Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_SEND_DATA");
			intent.putExtra("securitytoken", "security_token_failed");
			mContext.sendBroadcast(intent);
		} else if (appStorage.isStatusAll()) {
			// In status-all mode a known status is re-reported; only without one is the error
			// forwarded.
			if (currentStatus != null && currentStatus.trim().length() > 0) {
				checkLockStatus(currentStatus);
			} else {
				broadcastUpdate("com.pelmeren.hickorysmart.ACTION_STATUS_THUMB_DEVICE_LIST", errorCodeOrMsg);
			}
			return;
		} else {

			if ("com.pelmeren.hickorysmart.ACTION_SR_ERROR_CODE_MEG".equals(intentName)) {
				// The message is suppressed while the user is on HelpActivity after submitting an
				// issue; the broadcast below still goes out.
				if (appStorage.isClickSubmitIssueClick && SecuRemoteSmart.currentActivityContext != null
						&& SecuRemoteSmart.currentActivityContext instanceof HelpActivity) {
					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA",
							"Don't show message bcz user click on submit issue");
				} else {
					showMeg(errorCodeOrMsg, opetionName);
				}
			}

			// Errors are broadcast only for the device shown on the home screen.
			if (getDeviceSerialNumber().equalsIgnoreCase(SecuRemoteSmart.home_screen_device_name)) {
				if (errorCodeOrMsg != null && errorCodeOrMsg.length() > 0) {
					int errCode = Integer.parseInt(errorCodeOrMsg);
					// Taken together these tests drop only error codes 6 and 9 for the home screen
					// device; every other code is broadcast.
					if (errCode != 257 && errCode != 258 && errCode != 259 && errCode != 260
							&& (errCode == 6 || errCode == 9)) {
						return;
					}
				}
				Intent intent = new Intent(intentName);
				intent.putExtra("Opename", opetionName);
				intent.putExtra("errorCode", errorCodeOrMsg);
				mContext.sendBroadcast(intent);
			}
		}
	}

	public String convertCharacteristicsValue(BluetoothGattCharacteristic characteristic,
	                                   BDACommand bdaCommand) {
		final byte[] data = characteristic.getValue();
		String characteristicsValue = null;

		if (data != null && data.length > 0) {
			final StringBuilder stringBuilder = new StringBuilder(data.length);
			for (byte byteChar : data) {
				// Each byte becomes two uppercase hex digits and a space, negative bytes included,
				// e.g. {5, -1} gives "05 FF ".
				stringBuilder.append(String.format("%02X ", byteChar));
			}

			if (characteristic.getUuid().toString().equalsIgnoreCase("60312c03-45a2-4d08-9863-70c41a134cf5")) {
				if (getDeviceSerialNumber().startsWith("SRP-01")) {
					characteristicsValue = Utils.padIt(stringBuilder.toString().trim().trim());
					if (bdaCommand != null && bdaCommand.commandName.equalsIgnoreCase("remoteoperation")) {
						// Only the first byte is kept, e.g. "05 02 1A" yields 5.
						characteristicsValue = String.valueOf(Long.parseLong(characteristicsValue.substring(0, 2), 16));
					} else {
						if (data != null) {
							String type = "-1";
							// The second byte selects the notification type: 1, 2 or 4; any other
							// value leaves the type "-1".
							if (data[1] == 1) {
								type = "1";
							}
							if (data[1] == 2) {
								if (characteristicsValue != null && characteristicsValue.length() > 5) {
									type = "2";
									String Temprature = String.valueOf(Long.parseLong(characteristicsValue.substring(4, 6), 16));
									saveNotifyTemprature(Integer.valueOf(Temprature));
									ApacheUtils.printDebugLog(Log.DEBUG, "BDA temprature is " + Temprature);
								}
							} else if (data[1] == 4) {
								type = "4";
								readOperationRequestChar();
							}
							strType = type;
							ApacheUtils.printDebugLog(Log.DEBUG, "plug + detect motion and temprature " + type);
							if (ApacheUtils.isAllowShowExtraLog) {
								SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA",
										"Detect MOTION and TEMPERATURE data = " + Arrays.toString(data));
							}
							if (data[1] == 1 || data[1] == 2) {
								// Marks the next Read to wait 500 ms or the next Write to wait
								// 1000 ms before it is sent.
								isDelay = true;
								broadcastUpdateMulti("com.pelmeren.hickorysmart.ACTION_UPDATE_BATTERY_ICON", type);
							}
						}

						characteristicsValue = String.valueOf(Long.parseLong(characteristicsValue.substring(0, 2), 16));
					}
				} else {
					if (data.length > 1)
						characteristicsValue = String.valueOf(Long.parseLong(Utils.padIt(stringBuilder.toString().trim().trim()).substring(0, 2), 16));
					else
						characteristicsValue = String.valueOf(Long.parseLong(stringBuilder.toString().trim(), 16));
				}
			} else {
				if (bdaCommand.currentModel.getCharReturnType().equalsIgnoreCase("integer")) {

					if (characteristic.getUuid().toString().equalsIgnoreCase("860b2c01-e3c5-11e2-a28f-0800200c9a66")) {
						if (!stringBuilder.toString().trim().equalsIgnoreCase("00")) {
							characteristicsValue = String.valueOf(Long.parseLong(Utils.padIt(stringBuilder.toString().trim()), 16));
						} else {
							characteristicsValue = String.valueOf(Long.parseLong(stringBuilder.toString().trim(), 16));
						}
					} else {
						characteristicsValue = String.valueOf(Long.parseLong(stringBuilder.toString().trim(), 16));
					}

				} else if (bdaCommand.currentModel.getCharReturnType().equalsIgnoreCase("string")) {
					characteristicsValue = stringBuilder.toString().trim();
				}
			}

		}
		return characteristicsValue;
	}

	private void readOperationRequestChar() {

		BluetoothGattService service;
		BluetoothGattCharacteristic gattChar = null;
		UUID CharstUUID = UUID
				.fromString("60312c07-45a2-4d08-9863-70c41a134cf5");
		UUID ServiceUUID = UUID
				.fromString("60316469-45a2-4d08-9863-70c41a134cf5");

		service = getmBluetoothGatt().getService(ServiceUUID);

		if (service != null && CharstUUID != null)
			gattChar = service.getCharacteristic(CharstUUID);

		getmBluetoothGatt().readCharacteristic(gattChar);
		// Records the operation-request type after the read is issued.
		strType = "4";
	}

	private void saveNotifyTemprature(int Temprature) {
		// value is a signed byte in Celsius; stored in Fahrenheit with a -2 offset
		if (Temprature > 128) {
			// Raw values above 128 are folded into negatives, e.g. 250 becomes (256 - 250) * -1 =
			// -6.
			Temprature = (256 - Temprature) * -1;
		}
		ApacheUtils.printDebugLog(Log.DEBUG, "c " + Temprature);
		// The Fahrenheit conversion truncates toward zero: -6 C gives -6 * 9 / 5 + 32 - 2 = 19.2,
		// stored as 19; 25 C gives 75.
		Temprature = (int) (Temprature * 9.0F / 5.0F + 32.0F - 2.0F);
		appStorage.getDbhelper().updateCommanConnectedDeviceData("Temprature", Temprature, getDeviceSerialNumber());
		ApacheUtils.printDebugLog(Log.DEBUG, "f " + Temprature);
	}

	public void writeGattDescriptor(BluetoothGattDescriptor d) {
		// Enables notifications rather than indications on this descriptor.
		d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		getmBluetoothGatt().writeDescriptor(d);
	}

	// Call from sro list
	public void deviceIsReadyForCommunicationWithSRO(String commandname, byte[] data,
	                                                 boolean isConnectUsingSRO) {

		// Proceeds unless the device is an SRB-33 with a retry or a queued command still pending.
		if (!(isRetryCommand || (bdaCommandQueue != null && bdaCommandQueue.size() != 0)) || !getDeviceSerialNumber().startsWith("SRB-33")) {
			SecuRemoteSmartApp.isAlreadyConnected = isConnected();
			SecuRemoteSmartApp.isCancelledPressed = false;

			// While a scan is running the request is dropped without storing the command or data.
			if ((scanKitkat != null && scanKitkat.isScanning) || (scanlollipop != null && scanlollipop.isScanning)) {
				// App is already scanning the device.

			} else {

				isConnectUsingSROForDeviceDiagnostic = false;
				// The SRO flag changes only while disconnected, and is set only when
				// versionValidation passes.
				if (!isConnected()) {
					this.isConnectUsingSRO = false;
					if (versionValidation(getDeviceSerialNumber(),
							"authorized")) {
						this.isConnectUsingSRO = isConnectUsingSRO;
					}
				}

				appStorage.setCurrCommand(commandname);
				appStorage.setCurrData(data);
				appStorage.setScanAllow(false);
				this.commandname = commandname;
				this.OperationType = commandname;
				this.configData = data;

				if (commandname != null) {
					if (commandname.equalsIgnoreCase("ChildDeviceList")) {
						// Holds the same array as configData, not a copy.
						this.childDeviceData = this.configData;
					}
					if (commandname.length() > 0) {
						checkAndPerformCommand(commandname);
					}
				}
			}
		}
	}

	public void checkAndPerformCommand(String commandname) {

		appStorage.setScanAllow(false);
		// check macaddress is null or not
		if (mDevice == null && getDeviceMacAddress() != null) {
			String address = getDeviceMacAddress();
			mDevice = mBluetoothAdapter.getRemoteDevice(address);
			scanStartStop(true, false);
		} else if (mDevice == null && getDeviceMacAddress() == null) {
			scanStartStop(true, false);
		} else if (getmBluetoothGatt() == null) {
			scanStartStop(true, false);
		} else {
			checkLowBattery(commandname);
		}
	}

	// ................. LOW Battery warning.............
	private void checkLowBattery(String commandname) {
		boolean isAllowOpe = true;
		// Below 11 percent, SRD and SAF devices refuse only Lock, RAS, DOOR-33 and PDQ-00 refuse
		// both Lock and Unlock, and other devices are not limited.
		if ((getBatteryLevel() <= 10)
				&& (commandname.equalsIgnoreCase("Lock") || commandname
				.equalsIgnoreCase("Unlock"))) {
			if (getDeviceSerialNumber().startsWith("SRD-11") || getDeviceSerialNumber().startsWith("SRD-22") || getDeviceSerialNumber().startsWith("SRD-33") ||
					getDeviceSerialNumber().startsWith("SAF-11") || getDeviceSerialNumber().startsWith("SAF-22")) {

				if (commandname.equalsIgnoreCase("Lock")) {
					isAllowOpe = false;
				}
			} else if (getDeviceSerialNumber().startsWith("RAS") || getDeviceSerialNumber().startsWith("DOOR-33") || getDeviceSerialNumber().startsWith("PDQ-00")) {
				isAllowOpe = false;
			}
		}

		if (isAllowOpe) {
			performCommand(commandname);
		} else {
			broadcastUpdate("com.pelmeren.hickorysmart.ACTION_OPERATION_QUEUE");
			broadcastUpdate("com.pelmeren.hickorysmart.ACTION_VERY_LOW_BATTERY");
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA",
					getDeviceSerialNumber() + ": Battery is Very Low. Battery Level = "
							+ getBatteryLevel());
			// The blocked command is reported by re-sending the last known lock status.
			checkLockStatus(currentStatus);
		}
	}

	public void performCommand(String localOperationName) {
		// A new command is queued only when nothing is pending; otherwise manageCommandQueue
		// decides what happens to it.
		if (bdaCommandQueue == null || bdaCommandQueue.size() == 0) {
			BDACommand currentBDA = new BDACommand(mContext, localOperationName, getDeviceId(), getDeviceSerialNumber());
			bdaCommandQueue.add(currentBDA);
			if (bdaCommandQueue.size() == 1) {
				processCommand(currentBDA);
			}
		} else {
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA",
					"BDA => bdaCommandQueue(operationSequenceList) size is not zero.");
			manageCommandQueue(localOperationName);
		}
	}

	private void manageCommandQueue(String localOperationName) {
		// Does nothing while disconnected, so the incoming command is dropped.
		if (bdaCommandQueue != null && bdaCommandQueue.size() > 0 && isConnected()) {
			BDACommand bdaCmd = bdaCommandQueue.get(0);
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA",
					"@manageCommandQueue: Command = " + bdaCmd.commandName + " " + localOperationName);
			if (localOperationName != null && localOperationName.length() > 0 && bdaCmd.commandName != null && bdaCmd.commandName.length() > 0) {
				// SRB44
				if (getDeviceSerialNumber().startsWith("SRB-44")
						&& (localOperationName.equalsIgnoreCase("Unlock") || localOperationName.equalsIgnoreCase("Lock"))
						&& (bdaCmd.commandName.equalsIgnoreCase("Unlock") || bdaCmd.commandName.equalsIgnoreCase("Lock"))) {
					// On an SRB-44 a new Lock or Unlock replaces a pending Lock or Unlock: the
					// pending command is discarded and the new one started.
					if (bdaCommandQueue != null && bdaCommandQueue.size() > 0) {
						bdaCommandQueue.clear();
					}
					if (bdaCmd.operationSequenceList != null && bdaCmd.operationSequenceList.size() > 0) {
						bdaCmd.operationSequenceList.clear();
					}
					performCommand(localOperationName);

				} else if (bdaCmd.commandName.equalsIgnoreCase("ReadAuditTrail")
						|| bdaCmd.commandName.equalsIgnoreCase("DebugInformation")) {
					// During an audit trail or debug read the new command is not queued; only the
					// local running flag is set.
					setLocalOpeRunning(true);
				}
			} else {
				// With an empty incoming or pending name the whole queue is discarded.
				if (bdaCommandQueue != null) {
					bdaCommandQueue.clear();
				}
			}
		}
	}

	private void processCommand(BDACommand currentBDA) {
		if (currentBDA.operationSequenceList == null || currentBDA.operationSequenceList.size() <= 0) {
			manageCommandQueue(commandname);
			return;
		} else {
			if (currentBDA.commandName.equalsIgnoreCase("ReadAuditTrail")) {
				// Set only after a failed Read of the audit trail and consumed once here.
				if (isRetryOnlyReadCommand) {
					isRetryOnlyReadCommand = false;
					for (int i = 0; i < currentBDA.operationSequenceList.size(); i++) {
						OperationModel opm = currentBDA.operationSequenceList.get(0);
						if (!opm.getOperation().equalsIgnoreCase("Read")) {
							currentBDA.operationSequenceList.remove(0);
						}
					}
				}
			}

			if (currentBDA.operationSequenceList == null || currentBDA.operationSequenceList.size() <= 0) {
				manageCommandQueue(commandname);
				return;
			}
		}


		// Operations are consumed from the head, one per call; the current model is kept on the
		// command so its response can be decoded by convertCharacteristicsValue.
		OperationModel currentModel = currentBDA.operationSequenceList.get(0);
		currentBDA.operationSequenceList.remove(0);
		ApacheUtils.printDebugLog(Log.WARN, "Ope Name: "
				+ currentModel.getOperationName() + " Serial "
				+ getDeviceSerialNumber() + " is via proxy "
				+ isViaProxy);

		currentBDA.currentModel = currentModel;

		processCurrentModel(currentModel);
	}

	private void processCurrentModel(OperationModel currentModel) {
		UUID ServiceUUID = UUID.fromString(currentModel.getServiceUUID());
		UUID CharstUUID = UUID.fromString(currentModel.getCharUUID());
		BluetoothGattService service;
		BluetoothGattCharacteristic gattChar = null;
		boolean sendcommand = false;

		service = getmBluetoothGatt().getService(ServiceUUID);

		if (service != null && CharstUUID != null) {
			gattChar = service.getCharacteristic(CharstUUID);
		}

		if (gattChar != null) {
			if (currentModel.getOperation().equalsIgnoreCase("Read")) {
				if (isDelay) {
					isDelay = false;
					try {
						// Sleeps on the calling thread, blocking it for the delay.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA",
						"Command = " + currentModel.getOperationName() + ", Read Data from <" + gattChar.getUuid().toString() + ">");
				sendcommand = getmBluetoothGatt().readCharacteristic(gattChar);
				isCommandWrite = true;
				// For SRP-01 reads a single follow-up is scheduled 3 seconds later; any earlier
				// one is removed first.
				if (sendcommand && getDeviceSerialNumber().startsWith("SRP-01")) {
					if (runnablePerformOperation != null) {
						handlerPerformOperation.removeCallbacks(runnablePerformOperation);
					}
					handlerPerformOperation.postDelayed(runnablePerformOperation, 3000);
				}
			} else if (currentModel.getOperation().equalsIgnoreCase("Write")) {

				byte[] byt = makeRequestByte(currentModel.getValue(), currentModel.getOperationName(), currentModel);
				if (isDelay) {
					isDelay = false;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				gattChar.setValue(byt);
				sendcommand = getmBluetoothGatt().writeCharacteristic(gattChar);
				isCommandWrite = true;
			}
		}
		ApacheUtils.printDebugLog(Log.DEBUG, "is ble command " + currentModel.getOperation() + " success ? " + sendcommand);
		if (!sendcommand) {
			isOpeRunning = false;
			ApacheUtils.printDebugLog(Log.DEBUG, "command faile " + currentModel.getOperationName());
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA",
					"Command FAILED. Retry count = " + retryCount);

			// retryCount starts at 0 and grows by one per failure, so with retryAllowedCount 3 the
			// first four failures retry and the fifth reports 260 for a Read or 259 for a Write.
			if (retryCount > retryAllowedCount) {
				if (currentModel.getOperation().equalsIgnoreCase("Read")) {
					OperationType = commandname;
					broadcastUpdateGattErrorCode("260");

				} else if (currentModel.getOperation().equalsIgnoreCase("Write")) {
					OperationType = commandname;
					broadcastUpdateGattErrorCode("259");
				}
			} else {
				retryCount++;
				if (bdaCommandQueue != null && bdaCommandQueue.size() > 0) {
					BDACommand currentBDA = bdaCommandQueue.get(0);
					// The whole command is dropped and restarted by rediscovering services; the
					// retry flags record what to resume.
					bdaCommandQueue.clear();
					if (currentBDA.commandName.equalsIgnoreCase("ReadAuditTrail")) {
						// If a read of the audit trail fails, retry only the read operations
						if (currentModel.getOperation().equalsIgnoreCase("Read")) {
							isRetryOnlyReadCommand = true;
						} else {
							isRetryOnlyReadCommand = false;
						}
					} else {
						isRetryOnlyReadCommand = false;
					}

					isRetryCommand = true;
					retryCommandName = currentBDA.commandName;
					boolean writeChar = getmBluetoothGatt().discoverServices();
					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA",
							"Retry - services discovered? = " + writeChar);
					ApacheUtils.printDebugLog(Log.DEBUG, "retry service discover.............................. " + writeChar);
				} else {
					// With no command queued there is nothing to retry, so the count is reset and
					// the failure reported at once.
					retryCount = 0;
					if (isIsautoConnect() && getDeviceSerialNumber().startsWith("RAS")) {
						broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", getDeviceSerialNumber());
					} else {
						OperationType = commandname;
						broadcastUpdateGattErrorCode("133");
					}
					SecuRemoteSmart.BDA.setIsautoConnect(false);
				}
			}
		} else if (currentModel.getOperationName().equalsIgnoreCase("StartScan")) {
			// A successful StartScan ends the session: the link is closed 2 seconds later instead
			// of starting the idle timer.
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", " StartScan command perform and go to disconnect");
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

				@Override
				public void run() {
					if (isConnected()) {
						disconnectBle();
					}
					setSoundPlay(false);
				}
			}, 2000);
		} else {
			// Success resets all retry state so the next failure starts counting from zero.
			isOpeRunning = true;
			isRetryCommand = false;
			isRetryOnlyReadCommand = false;
			retryCount = 0;
			retryCommandName = "";
			connectionTimerReload();
		}
	}

	/*
	 * Proxy packet: byte 0 is the proxy opcode, bytes 1-4 hold the short UUIDs of the
	 * write and read characteristics, byte 5 the response length, then the command data.
	 */
	private byte[] addProxyPadding(byte[] byt, OperationModel currentModel) {
		// Six header bytes precede the command, so a 10-byte command becomes a 16-byte packet.
		byte[] proxyCammandData = new byte[byt.length + 6];
		proxyCammandData[0] = (byte) 248;
		ArrayList<OperationModel> operationseq = appStorage.getDbhelper().performOperation(currentModel.getOperationName(), deviceId);
		byte[] charUUIDs = getCharBytes(operationseq);
		System.arraycopy(charUUIDs, 0, proxyCammandData, 1, charUUIDs.length);

		// set commad byt
		if (operationseq != null && operationseq.size() > 1) {
			proxyCammandData[5] = (byte) operationseq.get(1).getCharLength();
		} else {

			proxyCammandData[5] = (byte) currentModel.getCharLength();
		}

		System.arraycopy(byt, 0, proxyCammandData, 6, byt.length);

		return proxyCammandData;
	}

	private byte[] getCharBytes(ArrayList<OperationModel> operationseq) {
		byte[] uuid = new byte[4];
		if (operationseq != null && operationseq.size() > 0) {
			// The write characteristic fills bytes 0-1 and the read characteristic bytes 2-3; with
			// a single operation bytes 2-3 stay zero.
			if (operationseq.size() > 1) {
				// Characters 4-8 of the UUID string are its 16-bit part, e.g. "60312c07-..." gives
				// "2c07", then bytes 0x2C 0x07.
				String uuidStrW = operationseq.get(0).getCharUUID().substring(4, 8);
				byte[] uuidW = Utils.hexStringToByteArray(uuidStrW);
				String uuidStrR = operationseq.get(1).getCharUUID().substring(4, 8);
				byte[] uuidR = Utils.hexStringToByteArray(uuidStrR);
				System.arraycopy(uuidW, 0, uuid, 0, uuidW.length);
				System.arraycopy(uuidR, 0, uuid, uuidW.length, uuidR.length);
			} else if (operationseq.size() == 1) {
				String uuidStrW = operationseq.get(0).getCharUUID().substring(4, 8);
				byte[] uuidW = Utils.hexStringToByteArray(uuidStrW);
				System.arraycopy(uuidW, 0, uuid, 0, uuidW.length);
			}
		}
		return uuid;
	}

	public void connectionTimerReload() {
		// No idle timer is started in status-all mode.
		if (appStorage.isStatusAll()) {
			return;
		}
		// Runs on the main looper because a CountDownTimer needs a Looper on the thread that
		// creates it.
		new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				// Cancels the shared timer first so only one connection timer runs at a time.
				if (Utils.getTimer() != null) {
					Utils.getTimer().cancel();
				}

				if (isConnected()) {
					if (isIsautoConnect() && getDeviceSerialNumber().startsWith("RAS")) {
						// RAS auto-connect uses the stored AutoLockTimer in minutes, defaulting to
						// 1; e.g. 5 gives 300000 ms. Other devices get 30 seconds.
						int time = 1 * 60 * 1000;
						int user_time = appStorage.getDbhelper()
								.getIntFieldConnectedDevice(
										"AutoLockTimer",
										getDeviceSerialNumber());
						if (user_time >= 1) {
							time = user_time * 60 * 1000;
						}
						connectionTimer = new ConnectionTimer(mContext, time, 1000, getDeviceSerialNumber());
						connectionTimer.start();
					} else {
						connectionTimer = new ConnectionTimer(mContext, 30 * 1000, 1000, getDeviceSerialNumber());
						connectionTimer.start();
					}
					Utils.setTimer(connectionTimer);
				}
			}
		});
	}

	// Builds the byte request sent to the device for the given command, encrypting and padding the payload as needed.
	private byte[] makeRequestByte(String commandValue, String commandName, OperationModel model) {
		// Every frame has the command code at byte 0, a length byte at byte 1 and the payload from
		// byte 2. Payload writes use i + 2 directly, while index counts the bytes meant to be sent
		// and drives the final trim.
		byte[] request = new byte[100];
		int i, index = 0;
		byte[] headerbyte;
		boolean isEncryptData = false;
		// commandValue must be a decimal integer, or parseInt throws NumberFormatException. An
		// unknown code leaves index at 0, so without proxy padding a 20-byte all-zero frame is
		// returned.
		int command = Integer.parseInt(commandValue);
		switch (command) {

		case 1:
			request[index] = (byte) (1);
			index++;
			request[index] = (byte) 0x00;
			index++;
			dataLength =0;
			isEncryptData = true;
			break;

		case 2:
			request[index] = (byte) (2);
			index++;
			request[index] = (byte) (configData.length);
			index++;
			headerbyte = new byte[16];
			// configData must be at most 16 bytes, or the copy overruns the block and throws.
			// Shorter data is zero-filled to 16.
			for (i = 0; i < configData.length; i++) {
				headerbyte[i] = configData[i];
			}
			if (getDeviceSecurityType() >= 2) {
				headerbyte = encryptHeader(headerbyte);
			}
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 4:
			request[index] = (byte) (4);
			index++;
			headerbyte = makeHeaderByte(commandName);
			// dataLength is read after makeHeaderByte returns, so it holds whatever the helper
			// leaves there for this command.
			request[index] = (byte) (dataLength);
			index++;
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 5:
			request[index] = (byte) (5);
			index++;
			// Without a user list, a fixed 16-byte block 1, 1, 0 is sent, and its length byte is
			// 16, not dataLength.
			if (userList != null && userList.size() > 0) {
				headerbyte = updateUserheaderByte(commandName);
				request[index] = (byte) (dataLength);
				index++;
				for (i = 0; i < headerbyte.length; i++) {
					request[i + 2] = headerbyte[i];
					index++;
				}
			} else {
				headerbyte = new byte[16];
				headerbyte[0] = 1;
				headerbyte[1] = 1;
				headerbyte[2] = 0;
				if (getDeviceSecurityType() >= 2) {
					headerbyte = encryptHeader(headerbyte);
				}
				request[index] = (byte) (headerbyte.length);
				index++;
				for (i = 0; i < headerbyte.length; i++) {
					request[i + 2] = headerbyte[i];
					index++;
				}
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 6:
			// With MAC connection allowed and not in local indirect mode, code 33 is sent in place
			// of 6. The payload is built the same way.
			if (isMacConnectionAllow && !islocalindirect) {
				request[index] = (byte) (33);
				index++;
			} else {
				request[index] = (byte) (6);
				index++;
			}
			headerbyte = makeHeaderByte(commandName);
			request[index] = (byte) (dataLength);
			index++;
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 8:
			request[index] = (byte) (8);
			index++;
			// dataLength is neither set nor reset here, so the length byte is whatever an earlier
			// step left, and it stays set after this request.
			request[index] = (byte) (dataLength);
			index++;
			isEncryptData = true;
			break;

		case 9:
			request[index] = (byte) (9);
			index++;
			request[index] = 0;
			index++;
			dataLength =0;
			isEncryptData = true;
			break;

		case 10:
			request[index] = (byte) (10);
			index++;
			request[index] = (byte) (finalSessionlData.length);
			index++;

			for (i = 0; i < finalSessionlData.length; i++) {
				request[i + 2] = finalSessionlData[i];
				index++;
			}
			// The session data is sent once, without encryptHeader, then cleared, so a later
			// command 10 needs fresh data. If it is null at this point, the call throws.
			finalSessionlData = null;
			dataLength =0;
			isEncryptData = false;
			break;

		case 11:
			request[index] = (byte) (11);
			index++;
			headerbyte = makeHeaderByte(commandName);
			request[index] = (byte) (dataLength);
			index++;
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 12:
			request[index] = (byte) (12);
			index++;
			headerbyte = makeHeaderByte(commandName);
			request[index] = (byte) (dataLength);
			index++;
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 13:
			request[index] = (byte) (13);
			index++;
			request[index] = 0;
			index++;
			dataLength =0;
			isEncryptData = true;
			break;

		case 14:
			request[index] = (byte) (14);
			index++;
			headerbyte = makeHeaderByte(commandName);
			request[index] = (byte) (dataLength);
			index++;
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 15:
			request[index] = (byte) (15);
			index++;
			headerbyte = makeHeaderByte(commandName);
			request[index] = (byte) (dataLength);
			index++;
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 16:
			request[index] = (byte) (16);
			index++;
			request[index] = (byte) 1;
			index++;
			headerbyte = new byte[16];

			// Draw a DFU random that is neither 0 nor 100
			int generatedRandom = 0;
			while (generatedRandom == 100 || generatedRandom == 0) {
				generatedRandom = appStorage.generateDFURandom();
			}
			// The full value is stored, but only its low byte is sent, so 300 would go out as
			// 0x2C.
			appStorage.setDfuRandom(generatedRandom);
			headerbyte[0] = (byte) (generatedRandom & 0xFF);
			if (getDeviceSecurityType() >= 2) {
				headerbyte = encryptHeader(headerbyte);
			}
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 17:
			request[index] = (byte) (17);
			index++;
			request[index] = 0;
			index++;
			dataLength =0;
			isEncryptData = true;
			break;

		case 18:
			request[index] = (byte) (18);
			index++;
			request[index] = 0;
			index++;
			dataLength =0;
			isEncryptData = true;
			break;

		case 19:
			request[index] = (byte) (19);
			index++;
			// The length byte is fixed at 2 whatever the length of configData.
			request[index] = 2;
			index++;
			headerbyte = new byte[16];
			for (i = 0; i < configData.length; i++) {
				headerbyte[i] = configData[i];
			}
			if (getDeviceSecurityType() >= 2) {
				headerbyte = encryptHeader(headerbyte);
			}
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 20:
			request[index] = (byte) (20);
			index++;
			request[index] = (byte) (configData.length);
			index++;

			headerbyte = new byte[16];
			for (i = 0; i < configData.length; i++) {
				headerbyte[i] = configData[i];
			}
			if (getDeviceSecurityType() >= 2) {
				headerbyte = encryptHeader(headerbyte);
			}
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 21:
			request[index] = (byte) (21);
			index++;
			request[index] = (byte) (childDeviceData.length);
			index++;

			headerbyte = new byte[16];
			for (i = 0; i < childDeviceData.length; i++) {
				headerbyte[i] = childDeviceData[i];
			}
			if (getDeviceSecurityType() >= 2) {
				headerbyte = encryptHeader(headerbyte);
			}
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 22:
			request[index] = (byte) (22);
			index++;
			request[index] = (byte) (configData.length);
			index++;
			headerbyte = new byte[16];
			for (i = 0; i < configData.length; i++) {
				headerbyte[i] = configData[i];
			}
			if (getDeviceSecurityType() >= 2) {
				headerbyte = encryptHeader(headerbyte);
			}
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 23:
			request[index] = (byte) 23;
			index++;
			request[index] = (byte) 0x00;
			index++;
			dataLength = 0;
			isEncryptData = true;
			break;

		case 24:
			request[index] = (byte) 24;
			index++;
			request[index] = (byte) 0x00;
			index++;
			dataLength =0;
			isEncryptData = true;
			break;

		case 25:
			request[index] = (byte) 25;
			index++;
			request[index] = (byte) 0x00;
			index++;
			dataLength =0;
			isEncryptData = true;
			break;

		case 26:
			request[index] = (byte) 26;
			index++;
			request[index] = (byte) 1;
			index++;
			headerbyte = new byte[16];

			// Only a leading 2 is passed through. Any other value, or no configData, sends 1.
			if (configData != null && configData.length > 0
					&& (int) configData[0] == 2) {
				headerbyte[0] = configData[0];
				index++;
			} else {
				headerbyte[0] = (byte) 1;
				index++;
			}

			if (getDeviceSecurityType() >= 2) {
				headerbyte = encryptHeader(headerbyte);
			}
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 28:
			request[index] = (byte) (28);
			index++;
			request[index] = (byte) (configData.length);
			index++;
			int macroLength = configData.length;
			if (configData.length % 16 != 0) {
				// This rounds up to a multiple of 16, so 20 bytes give 32. The payload starts at
				// byte 2 of a 100-byte buffer, so a padded block over 98 bytes does not fit and
				// throws.
				macroLength = configData.length + (16 - configData.length % 16);
			}
			headerbyte = new byte[macroLength];
			for (i = 0; i < configData.length; i++) {
				headerbyte[i] = configData[i];
			}
			if (getDeviceSecurityType() >= 2) {
				headerbyte = encryptHeader(headerbyte);
			}
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 29:
			request[index] = (byte) (29);
			index++;
			request[index] = (byte) (configData.length);
			index++;

			headerbyte = new byte[16];
			for (i = 0; i < configData.length; i++) {
				headerbyte[i] = configData[i];
			}
			if (getDeviceSecurityType() >= 2) {
				headerbyte = encryptHeader(headerbyte);
			}
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 30:
			request[index] = (byte) (30);
			index++;
			request[index] = (byte) (configData.length);
			index++;
			headerbyte = new byte[16];
			if (configData.length > 0) {
				for (i = 0; i < configData.length; i++) {
					headerbyte[i] = configData[i];
				}
			}
			if (getDeviceSecurityType() >= 2) {
				headerbyte = encryptHeader(headerbyte);
			}
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 31:
			request[index] = (byte) (31);
			index++;
			request[index] = (byte) (configData.length);
			index++;
			int len = configData.length;
			if (configData.length % 16 != 0) {
				len = configData.length + (16 - configData.length % 16);
			}
			headerbyte = new byte[len];
			for (i = 0; i < configData.length; i++) {
				headerbyte[i] = configData[i];
			}
			if (getDeviceSecurityType() >= 2) {
				headerbyte = encryptHeader(headerbyte);
			}
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 32:
			request[index] = (byte) 32;
			index++;
			// Only serial numbers starting with "SRE-02" get a payload from prepareAdvReq. All
			// others send an empty frame that is encrypted.
			if (getDeviceSerialNumber().startsWith("SRE-02")) {
				headerbyte = prepareAdvReq(commandName);
				request[index] = (byte) dataLength;
				index++;
				for (i = 0; i < headerbyte.length; i++) {
					request[i + 2] = headerbyte[i];
					index++;
				}
				isEncryptData = false;
			} else {
				request[index] = (byte) 0x00;
				index++;
				isEncryptData = true;
			}
			dataLength =0;
			break;

		case 35:
			request[index] = (byte) 35;
			index++;
			request[index] = 0;
			index++;
			dataLength =0;
			isEncryptData = true;
			break;

		case 36:
			request[index] = (byte) (36);
			index++;
			request[index] = 0;
			index++;
			dataLength = 0;
			isEncryptData = true;
			break;

		case 38:
			request[index] = (byte) 38;
			index++;
			headerbyte = makeProxyRequest(commandName);
			request[index] = (byte) dataLength;
			index++;

			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 39:
			request[index] = 39;
			index++;
			request[index] = 0;
			index++;
			dataLength =0;
			isEncryptData = false;
			break;

		case 40:
			request[index] = 40;
			index++;
			headerbyte = makeProxyRequest(commandName);
			request[index] = (byte) dataLength;
			index++;

			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 41:
			request[index] = (byte) 41;
			index++;
			request[index] = 1;
			index++;
			headerbyte = new byte[16];
			headerbyte[0] = (byte) UserListPacketID;
			index++;
			if (getDeviceSecurityType() >= 2) {
				headerbyte = encryptHeader(headerbyte);
			}
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 42:
			request[index] = (byte) (42);
			index++;
			headerbyte = makeProxyRequest(commandName);
			request[index] = (byte) (dataLength);
			index++;
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 44:
			request[index] = (byte) (44);
			index++;
			request[index] = 0;
			index++;
			dataLength =0;
			isEncryptData = true;
			break;

		case 45:

			request[index] = (byte) (45);
			index++;
			request[index] = 1;
			index++;

			// Any packet id other than 7 or 8 becomes 6, and the new value stays in
			// UserListPacketID for later requests. This block does not go through encryptHeader.
			if (UserListPacketID != 7 && UserListPacketID != 8) {
				UserListPacketID = 6;
			}
			headerbyte = new byte[16];
			headerbyte[0] = (byte) UserListPacketID;
			index++;
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 48:
			request[index] = (byte) (48);
			index++;
			byte[] temp = Arrays.copyOf(configData, configData.length);
			if (configData[0] == (byte) 0x04) {
				temp = new byte[75];
				System.arraycopy(configData, 0, temp, 0, 5);
				temp[2] = (byte) UserListPacketID;
				// For data starting with 4, only one 70-byte window is sent, after the first 5
				// bytes with byte 2 replaced by the packet id. Id 1 copies from offset 5 and id 3
				// from offset 145, so configData must hold at least id * 70 + 5 bytes.
				System.arraycopy(configData, (UserListPacketID - 1) * 35 * 2 + 5, temp, 5, 70);
			}

			request[index] = (byte) (temp.length);
			index++;

			// The payload is padded to a multiple of 16 for block encryption, so 75 bytes become
			// 80. The length byte keeps the unpadded 75.
			int length = temp.length;
			if (temp.length % 16 != 0) {
				length = temp.length + (16 - temp.length % 16);
			}

			headerbyte = new byte[length];
			for (i = 0; i < temp.length; i++) {
				headerbyte[i] = temp[i];
			}
			if (getDeviceSecurityType() >= 2) {
				headerbyte = encryptHeader(headerbyte);
			}
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 49:
			request[index] = (byte) 49;
			index++;

			request[index] = (byte) configData.length;
			index++;

			// Up to 16 bytes fit in one block and 17 to 32 in two. More than 32 throws.
			if (configData.length > 16) {
				headerbyte = new byte[32];
			} else {
				headerbyte = new byte[16];
			}

			for (i = 0; i < configData.length; i++) {
				headerbyte[i] = configData[i];
			}

			if (getDeviceSecurityType() >= 2) {
				headerbyte = encryptHeader(headerbyte);
			}

			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = headerbyte[i];
				index++;
			}
			ApacheUtils.printDebugLog(Log.WARN, "USBKey"+ Utils.byteArrayToHex(request));
			dataLength =0;
			isEncryptData = false;
			break;

		case 51:
			request[index] = 51;
			index++;
			request[index] = 0;
			index++;
			dataLength =0;
			isEncryptData = true;
			break;

		case 52:
			request[index] = (byte) (52);
			index++;
			request[index] = 0;
			index++;
			dataLength =0;
			isEncryptData = true;
			break;

		case 56:
			request[index] = 56;
			index++;
			headerbyte = makeHeaderByte(commandName);
			request[index] = (byte) (dataLength);
			index++;
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 57:
			request[index] = 57;
			index++;
			headerbyte = makeHeaderByte(commandName);
			request[index] = (byte) (dataLength);
			index++;
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 58:
			request[index] = (byte) (58);
			index++;
			request[index] = 0;
			index++;
			dataLength =0;
			isEncryptData = true;
			break;

		default:
			break;
		}
		// When the security type is 2 or more, commands without a payload still carry one
		// encrypted all-zero 16-byte block. If Utils.encrypt throws, the plain zero block is
		// written.
		if (isEncryptData
				&& getDeviceSecurityType() >= 2) {
			byte[] header = new byte[16];
			try {
				header = Utils.encrypt(header, getKey3());
			} catch (Exception e) {
			}
			for (i = 0; i < header.length; i++) {
				request[i + 2] = header[i];
				index++;
			}
		}

		// Only after a connect has been performed, proxy framing adds 6 bytes, so index grows by 6
		// before the trim.
		if (isViaProxy && isConnectDevicePerformed) {
			request = addProxyPadding(request, model);
			index = index + 6;
		}

		// The frame is cut to the next multiple of 20 above index, at most 100 bytes. Index 18
		// gives 20, index 24 gives 40, and an exact 20 still grows to 40. Bytes past index stay
		// zero.
		int m = (index + (20 - (index % 20)));
		if (m <= 100) {
			request = Arrays.copyOfRange(request, 0, m);
		} else {
			request = Arrays.copyOfRange(request, 0, 100);
		}
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),"BDA: ",
				"Command = " + commandName + ", Write final data "
						+ Utils.makeDataFormate(Utils.byteArrayToHex(request)));
		return request;
	}

	// Encrypts the block with key 3; if encryption fails the block is zeroed so its contents are never sent as is.
	private byte[] encryptHeader(byte[] data) {
		try {
			return Utils.encrypt(data, getKey3());
		} catch (Exception e) {
			Arrays.fill(data, (byte) 0);
			return data;
		}
	}

    private byte[] prepareAdvReq(String commandName) {
        // dataLength is a shared field that every builder resets first, so two builders must not
        // run at the same time on one instance.
        dataLength = 0;
        byte[] headerByte = null;
        if (commandName.equalsIgnoreCase("GetAdvertiseData")) {
            if (isViaProxy) {
                // Room for the 0x02 marker and at most 17 serial-number bytes; a longer serial
                // makes the copy throw.
                headerByte = new byte[18];
                headerByte[dataLength++] = 0x02;
                if (Utils.CURRENT_SERIAL_NUMBER != null && Utils.CURRENT_SERIAL_NUMBER.length() > 0) {
                    byte[] serailNumber = Utils.CURRENT_SERIAL_NUMBER.getBytes();
                    for (int i = 0; i < serailNumber.length; i++) {
                        headerByte[dataLength] = serailNumber[i];
                        dataLength++;
                    }
                }
            } else {
                headerByte = new byte[1];
                headerByte[dataLength] = 0x01;
                dataLength++;
            }
        }

        int newLegnth = dataLength + (16 - (dataLength % 16));

        if (newLegnth <= 64) {
            headerByte = Arrays.copyOfRange(headerByte, 0, newLegnth);
        } else {
            headerByte = Arrays.copyOfRange(headerByte, 0, 64);
        }
        // The level here comes from the device's stored server security type; level 2 and above
        // encrypt the padded block with getKey3().
        int lastSecurityLevel=appStorage.getDbhelper().getDeviceServerSecurityType(getDeviceSerialNumber());
        ApacheUtils.printDebugLog(Log.WARN, "last sl level " +lastSecurityLevel);
        if (lastSecurityLevel>=2) {
            try {
                headerByte = Utils.encrypt(headerByte, getKey3());
            } catch (Exception e) {

            }
        }
        return headerByte;
    }

    private void makeFirmwareUpgraderequest() {
        try{
            // Layout: 0x02, 4-byte begin address, 2-byte total packet count, 2-byte packet
            // counter, 1-byte chunk packet total, 1-byte current chunk packet, up to 83 data
            // bytes, then the chunk CRC on the chunk's last packet. The 11 header bytes plus 83
            // data bytes leave 6 bytes for the CRC.
            byte[] headerByte = new byte[100];
            dataLength=0;
            headerByte[dataLength] = 0x02;
            dataLength++;
            //4 byte of begin address
            byte[] beginAddressByte=getbeginAddress();
            for (int i = 0; i < beginAddressByte.length; i++) {
                headerByte[dataLength] = beginAddressByte[i];
                dataLength++;
            }
            //total packet count
            byte[] sizeOfPacket=Utils.intTo2Bytes(totalPacket);
            for (int i = 0; i < sizeOfPacket.length; i++) {
                headerByte[dataLength] = sizeOfPacket[i];
                dataLength++;
            }
            //packet counter
            byte[] packetCounter=Utils.intTo2Bytes(UserListPacketID);
            for (int i = 0; i < packetCounter.length; i++) {
                headerByte[dataLength] = packetCounter[i];
                dataLength++;
            }
            //total packets in chunk
            headerByte[dataLength] = (byte) totalChunkPacket;
            dataLength++;
            //current packet in chunk
            headerByte[dataLength] = (byte) currentChunkPacket;
            dataLength++;
            //get actual packet data from total data
            byte[] actualPacket=getDataFromActualPacket();
            for (int i = 0; i < actualPacket.length; i++) {
                headerByte[dataLength] = actualPacket[i];
                dataLength++;
            }

            //check current chunk packet and total chunk packet are same
            if(totalChunkPacket==currentChunkPacket){
                // The CRC covers the whole chunk, which loadChunkData reads back using the
                // counters advanced by getDataFromActualPacket, so this must come after the packet
                // data is taken.
                byte[] chunkDataCRC=loadChunkData();
                byte[] chunkCRCResult=Utils.calculateFirmwareCRC(chunkDataCRC,0,0);
                //crc result of chunk data
                for (int i = 0; i < chunkCRCResult.length; i++) {
                    headerByte[dataLength] = chunkCRCResult[i];
                    dataLength++;
                }
                // Reset only after the CRC, so the next chunk's CRC and last-packet size start
                // from zero.
                mBytesChunkCountr=0;
            }
            // This request is trimmed to its exact length and is neither padded nor encrypted
            // here.
            configData = new byte[dataLength];
            System.arraycopy(headerByte, 0, configData, 0, dataLength);
            dataLength=0;
        }catch (Exception e){
            ApacheUtils.printDebugLog(Log.WARN,"Exception in LPC firmware makeFirmwareUpgraderequest: "+e.getMessage());
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "@makeFirmwareUpgraderequest: LPC Firmware Upgrade Exception = " + e.getMessage());

        }
    }

    private byte[] updateUserheaderByte(String commandName) {
        dataLength = 0;
        byte[] headerByte = new byte[96];
        int sizeOfList = userList.size();
        int enderIndex;
        int startIndex;
        if (isViaProxy && isConnectDevicePerformed) {
            // Users per packet are 4 via proxy after connect, otherwise 5. Packet 3 at 5 per
            // packet starts at user 10.
            enderIndex = 4;
            startIndex = (UserListPacketID - 1) * 4;
        } else {
            enderIndex = 5;
            startIndex = (UserListPacketID - 1) * 5;
        }

        // The last packet carries only the users left: with 12 users, packet 3 at 5 per packet
        // sends 2.
        if ((startIndex + enderIndex) > sizeOfList) {
            enderIndex = sizeOfList - startIndex;
        }


        // Packet layout: packet id, total packets, user count, then each user id's bytes.
        headerByte[dataLength] = (byte) (UserListPacketID);
        dataLength++;
        headerByte[dataLength] = (byte) (totalPacket);
        dataLength++;
        byte totaluser = (byte) (enderIndex);
        headerByte[dataLength] = totaluser;
        dataLength++;
        for (int i = 0; i < enderIndex; i++) {
            String uuid = userList.get(i + startIndex);
            byte[] bytes = Utils.hexStringToByteArray(uuid);
            for (int j = 0; j < bytes.length; j++) {
                headerByte[dataLength] = bytes[j];
                dataLength++;
            }
        }
        int newLegnth = dataLength + (16 - (dataLength % 16));

        if (newLegnth <= 96) {
            headerByte = Arrays.copyOfRange(headerByte, 0, newLegnth);
        } else {
            headerByte = Arrays.copyOfRange(headerByte, 0, 96);
        }
        if (getDeviceSecurityType() >= 2) {
            try {
                headerByte = Utils.encrypt(headerByte, getKey3());
            } catch (Exception e) {

            }
        }
        return headerByte;
    }

    private byte[] makeHeaderByte(String commandName) {
        dataLength = 0;
        byte[] headerByte = new byte[64];
        if (commandName.equalsIgnoreCase("RemoteOperation")) {
            // RemoteOperation layout: serial, security token, device id, 4-byte time, ANT serial,
            // 0x00, then the operation code. An OperationType other than Unlock, Lock or Status
            // adds no code byte.
            byte[] serailNumber = Utils.CURRENT_SERIAL_NUMBER.getBytes();
            for (int i = 0; i < serailNumber.length; i++) {
                headerByte[dataLength] = serailNumber[i];
                dataLength++;
            }
            byte[] securityBytes = appStorage.getDbhelper().getSecurityToken(Utils.CURRENT_SERIAL_NUMBER).getBytes();
            for (int i = 0; i < securityBytes.length; i++) {
                headerByte[dataLength] = securityBytes[i];
                dataLength++;
            }
            byte[] uuidBytes = Utils.hexStringToByteArray(Utils.getUdidForDevice().trim());
            for (int i = 0; i < uuidBytes.length; i++) {
                headerByte[dataLength] = uuidBytes[i];
                dataLength++;
            }
            byte[] authBundle = getCurrentTimePairAuthorize();
            for (int i = 0; i < authBundle.length; i++) {
                headerByte[dataLength] = authBundle[i];
                dataLength++;
            }
            String antSerialNumber = appStorage.getDbhelper().getANTSerailNumber(Utils.CURRENT_SERIAL_NUMBER).trim();
            byte[] antSerailNumberBytes = Utils.hexStringToByteArray(antSerialNumber);
            for (int i = 0; i < antSerailNumberBytes.length; i++) {
                headerByte[dataLength] = antSerailNumberBytes[i];
                dataLength++;
            }
            headerByte[dataLength] = 0x00;
            dataLength++;
            if (OperationType.equalsIgnoreCase("Unlock")) {
                headerByte[dataLength] = 0x01;
                dataLength++;
            } else if (OperationType.equalsIgnoreCase("Lock")) {
                headerByte[dataLength] = 0x02;
                dataLength++;
            } else if (OperationType.equalsIgnoreCase("Status")) {
                headerByte[dataLength] = 0x0D;
                dataLength++;
            }
        } else {

            // With MAC connection allowed on a non-indirect link, AuthorizeConnection sends only
            // the device id and time, without serial or token.
            if (isMacConnectionAllow && !islocalindirect && commandName.equalsIgnoreCase("AuthorizeConnection")) {
                byte[] uuidBytes = Utils.hexStringToByteArray(Utils.getUdidForDevice().trim());
                for (int i = 0; i < uuidBytes.length; i++) {
                    headerByte[dataLength] = uuidBytes[i];
                    dataLength++;
                }
                try {
                    byte[] authBundle = getCurrentTimePairAuthorize();
                    for (int i = 0; i < authBundle.length; i++) {
                        headerByte[dataLength] = authBundle[i];
                        dataLength++;
                    }
                } catch (Exception e) {

                }
            } else {
                byte[] serailNumber = getDeviceSerialNumber().getBytes();
                for (int i = 0; i < serailNumber.length; i++) {
                    headerByte[dataLength] = serailNumber[i];
                    dataLength++;
                }
                byte[] securityBytes = appStorage.getDbhelper().getSecurityToken(getDeviceSerialNumber()).getBytes();
                for (int i = 0; i < securityBytes.length; i++) {
                    headerByte[dataLength] = securityBytes[i];
                    dataLength++;
                }

                byte[] uuidBytes = Utils.hexStringToByteArray(Utils.getUdidForDevice().trim());
                for (int i = 0; i < uuidBytes.length; i++) {
                    headerByte[dataLength] = uuidBytes[i];
                    dataLength++;
                }
                try {
                    byte[] authBundle = getCurrentTimePairAuthorize();
                    for (int i = 0; i < authBundle.length; i++) {
                        headerByte[dataLength] = authBundle[i];
                        dataLength++;
                    }
                } catch (Exception e) {

                }
            }

            if (commandName.equalsIgnoreCase("AuthorizeConnection") || commandName.equalsIgnoreCase("Pairing")) {

                if (commandName.equalsIgnoreCase("AuthorizeConnection")) {
                    if (isMacConnectionAllow && !islocalindirect) {
                        // Flag byte in this mode: 0x34 for unlock, 0x33 for lock, 0x00 otherwise.
                        // In the other modes, 0x01 marks auto-connect.
                        if (OperationType.equalsIgnoreCase("Unlock")) {
                            headerByte[dataLength] = 0x34;
                            dataLength++;
                        } else if (OperationType.equalsIgnoreCase("Lock")) {
                            headerByte[dataLength] = 0x33;
                            dataLength++;
                        }else{
                            headerByte[dataLength] = 0x00;
                            dataLength++;
                        }
                    } else if (isautoConnect) {
                        headerByte[dataLength] = 0x01;
                        dataLength++;
                    } else {
                        headerByte[dataLength] = 0x00;
                        dataLength++;
                    }
                }
                byte[] authBundle = getComRetailBundle(commandName);
                for (int i = 0; i < authBundle.length; i++) {
                    headerByte[dataLength] = authBundle[i];
                    dataLength++;
                }
                // If the time difference throws, it is logged and left out, so the packet is
                // shorter.
                try {
                    if(Utils.isSupportFirstWatchChanges(getDeviceSerialNumber())) {
                        byte[] diffTime = getDifferenceUTCTime();
                        for (int i = 0; i < diffTime.length; i++) {
                            headerByte[dataLength] = diffTime[i];
                            dataLength++;
                        }
                    }
                } catch (Exception e) {
                    ApacheUtils.printDebugLog(Log.WARN, "difference Exception " + e.getMessage());
                }

            } else if (commandName.equalsIgnoreCase("BatteryConfig")) {
                headerByte[dataLength] = (byte) 0xE8;
                dataLength++;
                headerByte[dataLength] = (byte) 0xFD;
                dataLength++;
                headerByte[dataLength] = 0x00;
                dataLength++;
                headerByte[dataLength] = 0x00;
                dataLength++;
                headerByte[dataLength] = 0x04;
                dataLength++;
                headerByte[dataLength] = 0x00;
                dataLength++;
            } else if (commandName.equalsIgnoreCase("WriteRange")) {
                if (isRssiInRange) {
                    headerByte[dataLength] = 0x01;
                    dataLength++;
                } else {
                    headerByte[dataLength] = 0x00;
                    dataLength++;
                }
            } else if (commandName.equalsIgnoreCase("BatteryReplace")) {
                headerByte[dataLength] = 0x01;
                dataLength++;

            } else if (commandName.equalsIgnoreCase("ConfigureAntNetworkID")) {
                // Swaps the two byte pairs so the low byte goes first: "1234" becomes "3412", i.e.
                // 0x34 0x12. antNWID needs at least four characters, or substring throws.
                String s = antNWID.substring(2, 4) + antNWID.substring(0, 2);
                byte[] antNwidBytes = Utils.hexStringToByteArray(s);
                for (int i = 0; i < antNwidBytes.length; i++) {
                    headerByte[dataLength] = antNwidBytes[i];
                    dataLength++;
                }
            } else if (commandName.equalsIgnoreCase("ChangeSecurityLevelInDevice")) {
                int typeLevel=getServerSecurityType();
                headerByte[dataLength] = (byte)typeLevel;
                dataLength++;
            } else if (commandName.equalsIgnoreCase("DevkitOperation")) {
                // configData is copied as is and must fit in the space left in the 64-byte buffer.
                if (configData.length > 0) {
                    for (int i = 0; i < configData.length; i++) {
                        headerByte[dataLength] = configData[i];
                        dataLength++;
                    }
                }
            }
        }
        // Rounds up to the next 16-byte boundary and always adds padding: 1 byte becomes 16, 16
        // becomes 32. Bytes past the written data are zeros from the buffer or from copyOfRange.
        int newLegnth = dataLength + (16 - (dataLength % 16));

        // Content of 49 to 63 bytes rounds to 64; exactly 64 bytes would round to 80 and is held
        // at 64 here, so the 64-byte buffer is the real bound.
        if (newLegnth <= 64) {
            headerByte = Arrays.copyOfRange(headerByte, 0, newLegnth);
        } else {
            headerByte = Arrays.copyOfRange(headerByte, 0, 64);
        }
        if (getDeviceSecurityType() >= 2) {
            headerByte = encryptHeader(headerByte);
        }
        return headerByte;
    }

    public byte[] getCurrentTimePairAuthorize() {
        long actualGlobalEpoch = getRealEpochTimeForWeb();
        // The cast keeps only the low 32 bits of the epoch value.
        int time = (int) actualGlobalEpoch;
        byte[] ret = new byte[4];
        // Big-endian order: 0x5F5E1000 becomes 5F 5E 10 00.
        ret[3] = (byte) (time & 0xFF);
        ret[2] = (byte) ((time >> 8) & 0xFF);
        ret[1] = (byte) ((time >> 16) & 0xFF);
        ret[0] = (byte) ((time >> 24) & 0xFF);
        return ret;
    }

    //firmware upgrade directly
    private byte[] getbeginAddress(){
        byte[] bundleBytes = null;
        try {
            bundleBytes = new byte[4];
            if(beginAddress>0){
                // The address is the chunk index times the chunk size, e.g. 3 * 4096 = 12288. The
                // cast drops any fraction, and an index of 0 leaves four zero bytes.
                double addresCount = beginAddress * chunkPacketSizeFromSRDevice;
                bundleBytes=Utils.intTo4Bytes((int) addresCount);
            }

        }catch (Exception e){
            ApacheUtils.printDebugLog(Log.WARN,"Exception in LPC firmware getbeginAddress: "+e.getMessage());
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "@getbeginAddress: LPC Firmware Upgarde Exception = " + e.getMessage());
        }
        return bundleBytes;
    }

    /**
     * Returns the next packet's firmware bytes, at most 83.
     */
    private byte[] getDataFromActualPacket() {
        byte[] bundleBytes = null;
        try {
            int lastEndIndex = 83;
            if (mBytesSent + 83 > firmwareFileData.length) {
                lastEndIndex = firmwareFileData.length - mBytesSent;
            } else if (totalChunkPacket == currentChunkPacket) {
                // On the last packet of a chunk, only the bytes still owed to that chunk are sent,
                // so the chunk ends exactly on its size. For example, a 512-byte chunk with
                // 83-byte packets sends 6 full packets (498 bytes) and then 14. The end-of-file
                // check above takes precedence.
                lastEndIndex = (int) (chunkPacketSizeFromSRDevice - mBytesChunkCountr);
            }
            bundleBytes = new byte[lastEndIndex];
            int chunkSize = lastEndIndex + mBytesSent;
            int byteInx = 0;
            // Both counters advance here, so each call consumes the bytes it returns; calling it
            // twice for one packet skips data.
            for (int index = mBytesSent; index < chunkSize; index++) {
                mBytesSent++;
                mBytesChunkCountr++;
                bundleBytes[byteInx] = firmwareFileData[index];
                byteInx++;
            }
        } catch (Exception e) {
            ApacheUtils.printDebugLog(Log.WARN, "Exception in LPC firmware getDataFromActualPacket: " + e.getMessage());
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "@getDataFromActualPacket: LPC Firmware Upgarde Exception = " + e.getMessage());

        }
        return bundleBytes;
    }

    private byte[] loadChunkData() {
        // The current chunk is the last mBytesChunkCountr bytes before mBytesSent.
        int strtIndex = mBytesSent - mBytesChunkCountr;
        byte[] bundleBytes = new byte[mBytesChunkCountr];
        int byteInx = 0;
        for (int i = strtIndex; i < mBytesSent; i++) {
            bundleBytes[byteInx] = firmwareFileData[i];
            byteInx++;
        }
        return bundleBytes;
    }

    private byte[] getComRetailBundle(String commandName) {
        byte[] bundleBytes;
        if (Utils.isSupportFirstWatchChanges(getDeviceSerialNumber())&&commandName.equalsIgnoreCase("Pairing")) {
            // Only the first byte is set; the remaining 4 or 6 bytes go out as zeros.
            bundleBytes = new byte[7];
        } else {
            bundleBytes = new byte[5];
        }
        String makeByte = "00000";
        if (isConnectUsingSRO) {
            makeByte = makeByte + "" + 1;
        } else {
            makeByte = makeByte + "" + 0;
        }
        if (appStorage.getDbhelper().isAllowDirect(getDeviceSerialNumber())) {
            makeByte = makeByte + "" + 0;
        } else {
            makeByte = makeByte + "" + 1;
        }

        if (!ApacheUtils.isNetworkAvailable(mContext)) {
            // While offline, an AuthorizeConnection after error 7 or 8 clears the offline bit.
            if (commandName.equalsIgnoreCase("AuthorizeConnection") && (isForError8 || isForError7)) {
                makeByte = makeByte + "" + 0;
            } else {
                makeByte = makeByte + "" + 1;

            }
        } else {
            makeByte = makeByte + "" + 0;
        }
        // Reads the eight characters as a binary byte: five zero bits, then the SRO,
        // direct-not-allowed and offline bits. For example, SRO on, direct allowed and online
        // gives "00000100" = 4.
        bundleBytes[0] = (byte) Integer.parseInt(makeByte, 2);
        return bundleBytes;
    }

    /**
     * Parse received data from SRDevice
     * @param characteristic characteristic holding the received packets
     * @param bdaCommand command the received data answers
     */

    private void parsedata(BluetoothGattCharacteristic characteristic, BDACommand bdaCommand) {
        int datalen = 0;
        int index = 0;
        int dataTypelength = 2;
        int length;
        String convertedData;
        int datatype;
        Exception decryptException = null;
        try {
            byte[] data = characteristic.getValue();

            if ((data != null) && (data.length > 0)) {
                String hexData = Utils.byteArrayToHex(data);
                while (datalen != hexData.length()) {
                    datatype = Integer.parseInt(hexData.substring(index, index + 2), 16);
                    length = Integer.parseInt(hexData.substring((index + 2), index + dataTypelength + 2), 16);
                    if (bdaCommand != null && bdaCommand.commandName.equalsIgnoreCase("ReadAuditTrail") && datatype != 8) {
                        CheckForNextCommand(bdaCommand, 0);
                        return;
                    }

                    byte[] decrypteddata = null;
                    if (length % 16 != 0) {
                        length = length + (16 - (length % 16));
                    }
                    convertedData = hexData.substring(index + dataTypelength + 2, index + dataTypelength + 2 + (length * 2));
                    if (datatype != 9)
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Read Encrypt data " + Utils.makeDataFormate(hexData));
                    boolean isException = false;
                    if (datatype != 39 && datatype != 9 && datatype != 8 && datatype != 35 && datatype != 32 && datatype != 45) {
                        decrypteddata = Utils.hexStringToByteArray(convertedData);
                        if (getDeviceSecurityType() >= 2) {
                            try {
                                decrypteddata = Utils.decryptbytearray(decrypteddata, getKey3());
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Read Decrypt data " + Utils.makeDataFormate(Utils.byteArrayToHex(decrypteddata)));
                            } catch (Exception e) {
                                decryptException = e;
                                isException = true;
                            }
                        }
                    }

                    // A failed decryption is logged and the packet is not handled
                    if (isException) {
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Decrypt Exception = " + decryptException.getMessage());
                        return;
                    }

                    switch (datatype) {

                        case 1: {
                            try {
                                if (getDeviceSerialNumber().startsWith("DEVKIT")) {
                                    broadcastUpdatewithValue("com.pelmeren.hickorysmart.ACTION_DEVKIT_OPERATION", decrypteddata);
                                    String buildHex = "0";
                                    if (decrypteddata != null && decrypteddata.length >= 15 && decrypteddata[7] > 0 && decrypteddata[8] > 0) {
                                        byte[] build = {decrypteddata[7], decrypteddata[8]};
                                        buildHex = Utils.byteArrayToHex(build);
                                    }
                                    appStorage.getDbhelper().insertBuildVersion(getDeviceSerialNumber(), buildHex);
                                } else {
                                    parseConfigurationData(decrypteddata);
                                }
                                CheckForNextCommand(bdaCommand, 0);
                                length = 0;
                            } catch (Exception e) {
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Read Configuration value Data Parsing: Exception = " + e.getMessage());
                            }
                            break;
                        }
                        case 8: { //AUDIT trail
                            try {
                                int seconddatalength = Integer.parseInt(hexData.substring(6, 8), 16);
                                if (seconddatalength % 16 != 0) {
                                    seconddatalength = seconddatalength + (16 - (seconddatalength % 16));
                                }

                                convertedData = hexData.substring(8, (seconddatalength * 2) + 8);
                                decrypteddata = Utils.hexStringToByteArray(convertedData);
                                if (getDeviceSecurityType() >= 2) {
                                    {
                                        decrypteddata = Utils.decryptbytearray(decrypteddata, getKey3());
                                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Read Decrypt data " + convertedData);
                                    }
                                }

                                convertedData = Utils.byteArrayToHex(decrypteddata);
                                length = 0;
                                for (int i = 1; i <= totalaudit; i++) {
                                    int end = i * 22 * 2;
                                    int start = (i - 1) * 22 * 2;
                                    String subString = convertedData.substring(start, end);
                                    long lint = getRealEpochTimeForWeb();
                                    try {
                                        if (checksoftwareVer() || isNewDevices()) {

                                            String lpart1 = subString.substring(0, 8);
                                            if (lpart1 != null && lpart1.length() > 0) {
                                                lpart1 = lpart1.substring(6, 8) + lpart1.substring(4, 6) + lpart1.substring(2, 4) + lpart1.substring(0, 2);
                                                int lintInHexaString = Integer.parseInt(lpart1, 16);
                                                if (lintInHexaString > 0) {
                                                    boolean isCorrectYear = getEpochYear(lintInHexaString);
                                                    if (isCorrectYear) {
                                                        lint = lintInHexaString;
                                                    }

                                                }
                                            } else {
                                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "AuditTrail time is not given by Device.");
                                            }
                                        }
                                    } catch (Exception e) {

                                    }
                                    String userId = subString.substring(8, 40);
                                    String type = subString.substring(40, 42);
                                    int opeType = Integer.parseInt(type, 16);
                                    type = subString.substring(42, 44);
                                    int status = Integer.parseInt(type, 16);

                                    if (status >= 128) {
                                        status = status - 128;
                                    }

                                    AddAuditLogforWeb(String.valueOf(opeType), String.valueOf(status), i, userId, lint);
                                }

                                if (audittrailccount > 7 && dataLength == 0) {
                                    if (audittrailccount == 8) {
                                        totalaudit = 1;
                                    }
                                    if (audittrailccount == 9) {
                                        totalaudit = 2;
                                    }
                                    if (audittrailccount == 10) {
                                        totalaudit = 3;
                                    }

                                    dataLength = dataLength + 1;
                                    checkAndPerformCommand("ReadAuditTrail");
                                } else {
                                    CheckForNextCommand(bdaCommand, 0);
                                }
                            } catch (Exception e) {
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Read AuditTrail Data Parsing: Exception = " + e.getMessage());
                            }
                            break;
                        }
                        case 9: { //Session data

                            convertedData = Utils.swapString(convertedData);
                            try {
                                if (isViaProxy && isConnectDevicePerformed) {
                                    ArrayList<byte[]> cryptolist = appStorage.getDbhelper().getcryptokey(Utils.CURRENT_SERIAL_NUMBER);
                                    if (cryptolist != null && cryptolist.size() > 0) {
                                        setKey1(cryptolist.get(0));
                                        setKey2(cryptolist.get(1));
                                        setKey3(cryptolist.get(2));
                                    }
                                }
                                byte[] decrypt = Utils.decryptbytearray(Utils.hexStringToByteArray(convertedData), getKey1());
                                byte[] encryptData = Utils.encrypt(decrypt, getKey2());
                                String convertintoString = Utils.byteArrayToHex(encryptData);
                                convertintoString = Utils.swapString(convertintoString);
                                finalSessionlData = Utils.hexStringToByteArray(convertintoString);
                                checkAndPerformCommand("WriteSessionID");
                                length = 0;
                            } catch (Exception e) {
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA: ", "Ecxeption on Read Session Data Parsing " + e.getMessage());

                            }
                            break;
                        }
                        case 17: { //Debug info:
                            try {
                                int green = Integer.parseInt(hexData.substring(index + dataTypelength, index + dataTypelength + 2), 16);
                                if (green > 2) {
                                    if (getDeviceSecurityType() >= 2) {
                                        convertedData = Utils.byteArrayToHex(decrypteddata);
                                    }

                                    checkANTNWID(false);
                                    byte[] decryData = new byte[decrypteddata.length + 1];
                                    decryData[0] = data[1];

                                    for (int c = 0; c < decrypteddata.length; c++) {
                                        decryData[c + 1] = decrypteddata[c];
                                    }

                                    broadcastUpdatewithValue("com.pelmeren.hickorysmart.ACTION_DEVICE_DIAGNOSTICS", decryData);

                                    String antString = convertedData.substring(0, 4);
                                    if (antString != null && !antString.equalsIgnoreCase("0000")) {
                                        antString = antString.toLowerCase().trim();
                                    }

                                    SRDeviceCurrentFrequency = "";
                                    if (decryData[0] > 6) {
                                        convertedData = Utils.byteArrayToHex(decryData);

                                        String lpart1 = convertedData.substring(6, 8);
                                        int batteryLevel = Integer.parseInt(lpart1, 16);
                                        if (batteryLevel >= 128) {
                                            batteryLevel = batteryLevel - 128;
                                        }

                                        String lpart2 = convertedData.substring(14, 16);
                                        int currentFrequencyLevel = Integer.parseInt(lpart2, 16);
                                        if (batteryLevel == 0) {
                                            if (currentFrequencyLevel == 0x15 || currentFrequencyLevel == 0x13 || currentFrequencyLevel == 0x19) {
                                                SRDeviceCurrentFrequency = "Connected with Bridge";
                                            } else if (currentFrequencyLevel == 0x45 || currentFrequencyLevel == 0x47 || currentFrequencyLevel == 0x2f) {
                                                SRDeviceCurrentFrequency = "Connected with Range Extender";
                                            }
                                        }


                                    }

                                    isConfigureAntNetworkID = false;
                                    if (appStorage.getDbhelper().isBridge(getDeviceSerialNumber())) {
                                        if ((isAntNWID) && (!antNWID.equalsIgnoreCase(antString))) {
                                            isConfigureAntNetworkID = true;
                                            setLocalOpeRunning(true);
                                            checkAndPerformCommand("ConfigureAntNetworkID");
                                        } else {
                                            CheckForNextCommand(bdaCommand, 0);
                                        }

                                    } else {
                                        if (antString != null && (!antString.contains("0000"))) {
                                            isConfigureAntNetworkID = true;
                                            antNWID = "0000";
                                            setLocalOpeRunning(true);
                                            checkAndPerformCommand("ConfigureAntNetworkID");
                                        } else {
                                            CheckForNextCommand(bdaCommand, 0);
                                        }
                                    }
                                } else {
                                    CheckForNextCommand(bdaCommand, 0);
                                }
                                length = 0;
                            } catch (Exception e) {
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Debug Information Data Parsing: Exception = " + e.getMessage());
                            }
                            break;
                        }
                        case 18: { //Device diagnostics:
                            try {
                                broadcastUpdatewithValue("com.pelmeren.hickorysmart.ACTION_DEVICE_DIAGNOSTICS", decrypteddata);
                                CheckForNextCommand(bdaCommand, 0);
                                length = 0;
                            } catch (Exception e) {
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Device Diagnostics Data Parsing: Exception = " + e.getMessage());
                            }
                            break;
                        }


                        case 19: { //Device diagnostics information:
                            try {
                                broadcastUpdatewithValue("com.pelmeren.hickorysmart.ACTION_DEVICE_DIAGNOSTICS_INFORMATION", decrypteddata);
                                if (decrypteddata[0] == 2 && (decrypteddata[1] == decrypteddata[2])) {
                                    UserListPacketID = 1;
                                    CheckForNextCommand(bdaCommand, 0);
                                } else {
                                    if (operationQueue != null && operationQueue.size() > 0) {
                                        if (operationQueue.get(0).getOperationName() != null && operationQueue.get(0).getOperationName().equalsIgnoreCase("DeviceDiagnosticInformation")) {
                                            operationQueue.remove(0);
                                        }
                                    }

                                }
                                length = 0;

                            } catch (Exception e) {
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Device Diagnostics Information Data Parsing: Exception = " + e.getMessage());
                            }
                            break;
                        }

                        case 20: { //Network config:
                            try {
                                Utils.setDeviceData(decrypteddata);
                                broadcastUpdateMulti("com.pelmeren.hickorysmart.ACTION_BRIDGE_NETWORK_CONFIGURATION", "ReadConfigBridgeDone");
                                CheckForNextCommand(bdaCommand, 0);
                                length = 0;
                            } catch (Exception e) {
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Network Config Data Parsing: Exception = " + e.getMessage());
                            }

                            break;
                        }

                        case 21: { //Device Child:
                            try {
                                int bcount = Integer.parseInt(hexData.substring(index + 2, index + dataTypelength + 2), 16);
                                convertedData = Utils.byteArrayToHex(decrypteddata);
                                convertedData = convertedData.substring(0, (bcount * 2));
                                decrypteddata = Utils.hexStringToByteArray(convertedData);
                                broadcastUpdatewithValue("com.pelmeren.hickorysmart.ACTION_BRIDGE_CHILD_DEVICE", decrypteddata);
                                CheckForNextCommand(bdaCommand, 0);
                                length = 0;
                            } catch (Exception e) {
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Device Child Data Parsing: Exception = " + e.getMessage());
                            }

                            break;
                        }
                        case 23: { // intensity
                            try {
                                int data1 = decrypteddata[0];
                                if (data1 < 0)
                                    data1 = 0;
                                appStorage.getDbhelper().updateCommanConnectedDeviceData("Intensity", data1, this.getDeviceSerialNumber());
                                CheckForNextCommand(bdaCommand, 0);
                                length = 0;
                            } catch (Exception e) {
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Intensity Data Parsing: Exception = " + e.getMessage());
                            }
                            break;
                        }
                        case 26: { //Energy meter:
                            try {
                                if (this.getDeviceSerialNumber().equalsIgnoreCase(SecuRemoteSmart.home_screen_device_name)) {
                                    Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_UPDATE_BATTERY_ICON");
                                    intent.putExtra("energyData", decrypteddata);
                                    intent.putExtra("type", strType);
                                    mContext.sendBroadcast(intent);
                                }
                                CheckForNextCommand(bdaCommand, 0);
                                length = 0;
                            } catch (Exception e) {
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Energy Meter Data Parsing: Exception = " + e.getMessage());
                            }

                            break;
                        }
                        case 28: { //Access Code:
                            try {
                                boolean isCalibrationMode = false;
                                if (operationQueue != null && operationQueue.size() > 0) {
                                    if (operationQueue.get(0).getOperationName() != null && operationQueue.get(0).isCalibration()) {
                                        operationQueue.remove(0);
                                        isCalibrationMode = true;
                                    } else {
                                        CheckForNextCommand(bdaCommand, 0);
                                    }
                                } else {
                                    CheckForNextCommand(bdaCommand, 0);
                                }

                                if (isCalibrationMode) {
                                    byte[] mProgByte1 = new byte[6];
                                    System.arraycopy(decrypteddata, 3, mProgByte1, 0, mProgByte1.length);
                                    configData = mProgByte1;
                                    checkAndPerformCommand("Calibration");
                                } else {
                                    Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_DEVKIT_OPERATION");
                                    intent.putExtra("codes", decrypteddata);
                                    intent.putExtra("programmingcodematch", "gotonextscreen");
                                    mContext.sendBroadcast(intent);
                                }
                                length = 0;
                            } catch (Exception e) {
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Access Code Data Parsing: Exception = " + e.getMessage());
                            }
                            break;
                        }
                        case 31: {
                            String firmdata = Utils.byteArrayToHex(decrypteddata);
                            ApacheUtils.printDebugLog(Log.WARN, "FirmwareUpgrade..... " + firmdata);
                            int error = Integer.parseInt(firmdata.substring(2, 4), 16);
                            if (error == 0) {
                                byte[] chunkByte = new byte[2];
                                chunkByte[0] = decrypteddata[2];
                                chunkByte[1] = decrypteddata[3];
                                String chunk = Utils.byteArrayToHex(chunkByte);
                                chunkPacketSizeFromSRDevice = Long.parseLong(chunk, 16);


                                byte[] beginAddressByte = new byte[4];
                                beginAddressByte[0] = decrypteddata[4];
                                beginAddressByte[1] = decrypteddata[5];
                                beginAddressByte[2] = decrypteddata[6];
                                beginAddressByte[3] = decrypteddata[7];

                                String beginAddressHexaString = Utils.byteArrayToHex(beginAddressByte);
                                beginAddress = Long.parseLong(beginAddressHexaString, 16);

                                mBytesChunkCountr = 0;
                                currentChunkPacket = 1;

                                if (beginAddress > 0) {
                                    mBytesSent = (int) beginAddress;
                                    double tPacket = (beginAddress / chunkPacketSizeFromSRDevice);
                                    beginAddress = UserListPacketID = (int) (tPacket);
                                    if (((beginAddress) / chunkPacketSizeFromSRDevice) != 0) {
                                        UserListPacketID++;
                                    }

                                    double actualPacketSize = firmwareFileSize / chunkPacketSizeFromSRDevice;
                                    if (((actualPacketSize) / chunkPacketSizeFromSRDevice) != 0) {
                                        actualPacketSize++;
                                    }

                                    if (actualPacketSize > UserListPacketID) { //packet size not mismatches.
                                        if (chunkPacketSizeFromSRDevice > (firmwareFileData.length - mBytesSent)) {
                                            int tempRemainingBytesCount = firmwareFileData.length - mBytesSent;
                                            if (tempRemainingBytesCount > 83) { //adds packet of remaining bytes
                                                double tempTotalChunkPacket = ((float) (tempRemainingBytesCount / 83.0));
                                                totalChunkPacket = (int) tempTotalChunkPacket;
                                                if ((totalChunkPacket % 83) != 0) {
                                                    totalChunkPacket = totalChunkPacket + 1;
                                                }

                                            } else { //adds only one chunk packet
                                                totalChunkPacket = 1;
                                            }
                                        } else {
                                            double tempTotalChunkPacket = ((float) (chunkPacketSizeFromSRDevice / 83.0f));
                                            totalChunkPacket = (int) tempTotalChunkPacket;
                                            if ((chunkPacketSizeFromSRDevice % 83) != 0) {
                                                totalChunkPacket = totalChunkPacket + 1;
                                            }
                                        }

                                    } else {

                                        String logParameters = "LPC FirmwareUpgrade: Found bytes are mismatched: Actual Packet Size = " + actualPacketSize + ", calculated Total Packet = " + UserListPacketID;
                                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", logParameters);
                                        ServerMessages serverMessages = Utils.getMessagesByKey(this.messagesModel.getMessages(), "sr_smart_lpc_data_mismatch");
                                        alertMeg(serverMessages.getHeader(), serverMessages.getValue(), true);
                                        broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", getDeviceSerialNumber());
                                    }

                                } else {
                                    mBytesSent = 0;
                                    beginAddress = 0;
                                    UserListPacketID = 1;
                                    double tempTotalChunkPacket = ((float) (chunkPacketSizeFromSRDevice / 83.0f));
                                    totalChunkPacket = (int) tempTotalChunkPacket;
                                    if ((chunkPacketSizeFromSRDevice % 83) != 0) {
                                        totalChunkPacket = totalChunkPacket + 1;
                                    }
                                }

                                double tPacket = (firmwareFileSize / chunkPacketSizeFromSRDevice);
                                totalPacket = (int) tPacket;
                                if ((firmwareFileSize % chunkPacketSizeFromSRDevice) != 0) {
                                    totalPacket++;
                                }
                                String logParametersData = "LPC Chunk Packet Size From SRDevice = " + chunkPacketSizeFromSRDevice + ", LPC Actual firmware FileSize = " + firmwareFileSize + ", LPC Total Packet = " + totalPacket + ", LPC Total Chunk Packet = " + totalChunkPacket + ", LPC Begin Address = " + beginAddress + ", LPC Bytes Sent = " + mBytesSent + ", LPC InterMediate Start Packet Number = " + UserListPacketID;
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "LPC Data = " + logParametersData);
                                ApacheUtils.printDebugLog(Log.WARN, logParametersData + "");

                                makeFirmwareUpgraderequest();
                                if (isConnected()) {
                                    sendProgressUpdaste("" + 0);
                                    checkAndPerformCommand("FirmwareUpgrade");
                                }
                            } else {
                                // Post Error message for LPC
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "LPC FirmwareUpgrade: Found error = " + error);

                                ApacheUtils.printDebugLog(Log.WARN, "FirmwareUpgrade found error..... " + error);
                                resultFail("com.pelmeren.hickorysmart.ACTION_SR_ERROR_CODE_MEG", "EX", String.valueOf(error));
                            }
                            length = 0;
                            break;
                        }
                        case 32: {
                            handleScanRecord(Utils.hexStringToByteArray(hexData));
                            length = 0;
                            break;
                        }
                        case 35: {
                            int bcount = Integer.parseInt(hexData.substring(index + 2, index + dataTypelength + 2), 16);
                            bcount = bcount * 2;
                            convertedData = convertedData.substring(0, bcount);
                            if (appStorage.getDbhelper().isDeviceDebugPropertiesExist("ANTDebuginfo", this.getDeviceSerialNumber())) {
                                appStorage.getDbhelper().updateDeviceDebugProperties("ANTDebuginfo", this.getDeviceSerialNumber(), convertedData);
                            } else {
                                appStorage.getDbhelper().insertDeviceDebugProperties("ANTDebuginfo", this.getDeviceSerialNumber(), convertedData);
                            }
                            UserListPacketID = 1;
                            CheckForNextCommand(bdaCommand, 0);
                            length = 0;
                            break;
                        }
                        case 40: {
                            ApacheUtils.printDebugLog(Log.WARN, "total device " + decrypteddata[1]);
                            if (decrypteddata[0] == 1) {
                                int totalDevice = decrypteddata[1];
                                int nexttypeToCall = Integer.parseInt(hexData.substring(index + 2, index + dataTypelength + 2), 16);
                                if (totalDevice == 1) {
                                    nexttypeToCall = 18;
                                }
                                decrypteddata = Arrays.copyOfRange(decrypteddata, 2, nexttypeToCall);
                                String mProgramCodeInString = new String(decrypteddata, "UTF-8");
                                ApacheUtils.printDebugLog(Log.WARN, "proxy SR No " + mProgramCodeInString);
                                String logParametersData = "found SR No = " + mProgramCodeInString;
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", logParametersData);
                                manageProxyDevice(mProgramCodeInString);
                            }

                            if (!isConectionDone) {
                                checkAndPerformCommand("ReadDeviceStaticProperties");
                            }
                            length = 0;
                            break;
                        }
                        case 41: {
                            if (decrypteddata != null) {
                                convertedData = Utils.byteArrayToHex(decrypteddata);

                                int packetlength = Integer.parseInt(hexData.substring(index + 2, index + dataTypelength + 2), 16);
                                packetlength = packetlength * 2;
                                convertedData = convertedData.substring(2, packetlength);
                                String propertyName = "ANTAsyncDebug_" + decrypteddata[0];

                                if (appStorage.getDbhelper().isDeviceDebugPropertiesExist(propertyName, this.getDeviceSerialNumber())) {
                                    appStorage.getDbhelper().updateDeviceDebugProperties(propertyName, this.getDeviceSerialNumber(), convertedData);
                                } else {
                                    appStorage.getDbhelper().insertDeviceDebugProperties(propertyName, this.getDeviceSerialNumber(), convertedData);
                                }

                                if (this.getDeviceSerialNumber().startsWith("SRB-33")) {
                                    if (decrypteddata[0] < 3 && UserListPacketID < 3) {
                                        if (UserListPacketID == 1) {
                                            String deviceVersion = Utils.getDeviceSRBridgeVersion(2, this.getDeviceSerialNumber(), appStorage);
                                            int versionNumber = Integer.parseInt(deviceVersion);
                                            if (versionNumber >= 40105) {
                                                UserListPacketID++;
                                                checkAndPerformCommand("ANTAsyncDebugInformation");
                                            } else {
                                                UserListPacketID = 1;
                                                CheckForNextCommand(bdaCommand, 0);
                                            }
                                        } else {
                                            UserListPacketID++;
                                            checkAndPerformCommand("ANTAsyncDebugInformation");
                                        }
                                    } else {
                                        UserListPacketID = 1;
                                        CheckForNextCommand(bdaCommand, 0);
                                    }
                                } else {
                                    UserListPacketID = 1;
                                    CheckForNextCommand(bdaCommand, 0);
                                }
                            } else {
                                CheckForNextCommand(bdaCommand, 0);
                            }
                            length = 0;
                            break;
                        }

                        case 42: {
                            int packettype = decrypteddata[0];
                            if (packettype == 1) {
                                int packetlength = Integer.parseInt(hexData.substring(index + 2, index + dataTypelength + 2), 16);
                                decrypteddata = Arrays.copyOfRange(decrypteddata, 1, packetlength);
                                Utils.setDeviceData(decrypteddata);
                                ApacheUtils.printDebugLog(Log.WARN, "get account ID " + Arrays.toString(decrypteddata));
                            }
                            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_OPERATION_QUEUE");
                            UserListPacketID = 1;
                            length = 0;
                            break;
                        }

                        case 45: {
                            try {
                                if (UserListPacketID == 6) {
                                    UserListPacketID++;
                                    checkAndPerformCommand("deviceDiagnosticAntLogProxy");
                                } else if (UserListPacketID == 7) {
                                    UserListPacketID++;
                                    checkAndPerformCommand("deviceDiagnosticAntLogProxy");
                                } else {
                                    int type = Integer.parseInt(convertedData.substring(index, index + 2), 16);
                                    if (type == 8 && isViaProxy) {
                                        convertedData = convertedData.substring(2, 36);
                                        Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_DEVKIT_OPERATION");
                                        intent.putExtra("keytype", "proxyrssi");
                                        intent.putExtra("keyvalue", convertedData);
                                        mContext.sendBroadcast(intent);
                                    }
                                    UserListPacketID = 1;
                                    CheckForNextCommand(bdaCommand, 0);
                                }
                            } catch (Exception e) {

                            }
                            length = 0;
                            break;
                        }

                        case 48: {
                            try {
                                ApacheUtils.printDebugLog(Log.WARN, "ReadAllUserCode :: Data length = " + (decrypteddata == null ? 0 : decrypteddata.length));
                                if (configData != null && configData.length > 0 && configData[0] == 1) {
                                    configData[0] = 2;
                                    checkAndPerformCommand("ReadAllUserCode");
                                    this.bytTempData = Arrays.copyOf(decrypteddata, Integer.parseInt(hexData.substring(2, 4), 16));
                                } else {
                                    byte[] tmpBytes = null;
                                    if (decrypteddata != null) {
                                        int srcOffset = 0;
                                        int destOffset = 0;
                                        int lenToCopy = decrypteddata.length;
                                        tmpBytes = new byte[lenToCopy];

                                        // Second packet: append it, without its first byte, to the stored first packet
                                        if (configData != null && configData.length > 0 && configData[0] < 3 && this.bytTempData != null) {
                                            lenToCopy = lenToCopy - 1;
                                            tmpBytes = new byte[lenToCopy + (this.bytTempData != null ? this.bytTempData.length : 0)];
                                            destOffset = destOffset + this.bytTempData.length;
                                            System.arraycopy(this.bytTempData, 0, tmpBytes, 0, destOffset);
                                            srcOffset = 1;
                                        }
                                        System.arraycopy(decrypteddata, srcOffset, tmpBytes, destOffset, lenToCopy);

                                    }
                                    ApacheUtils.printDebugLog(Log.INFO, "ReadAllUserCode :: Final Data length = " + (tmpBytes == null ? 0 : tmpBytes.length));
                                    this.bytTempData = null;
                                    boolean isCalibrationMode = false;

                                    if (operationQueue != null && operationQueue.size() > 0) {
                                        if (operationQueue.get(0).getOperationName() != null && operationQueue.get(0).isCalibration()) {
                                            operationQueue.remove(0);
                                            isCalibrationMode = true;
                                        } else {
                                            CheckForNextCommand(bdaCommand, 0);
                                        }
                                    } else {
                                        CheckForNextCommand(bdaCommand, 0);
                                    }


                                    if (((SecuRemoteSmart.currentActivityContext != null) && (!isCalibrationMode)) && Utils.isSupportFirstWatchChanges(this.getDeviceSerialNumber())) {
                                        Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_DEVKIT_OPERATION");
                                        intent.putExtra("codes", tmpBytes);
                                        intent.putExtra("programmingcodematch", "gotonextscreen");
                                        mContext.sendBroadcast(intent);
                                    } else {
                                        byte[] mProgByte1 = new byte[8];
                                        System.arraycopy(tmpBytes, 3, mProgByte1, 0, mProgByte1.length);
                                        configData = mProgByte1;
                                        checkAndPerformCommand("Calibration");
                                    }
                                }
                            } catch (Exception e) {

                            }
                            length = 0;
                            break;
                        }

                        case 49: {
                            try {
                                if (decrypteddata != null && decrypteddata[0] > 0) {
                                    if (decrypteddata[0] == 0x01) {
                                        ApacheUtils.printDebugLog(Log.WARN, " usbkey code received");
                                        if (appStorage.getDbhelper().isDevicePropertiesExist("usbKey", deviceSerialNumber, 3)) {
                                            appStorage.getDbhelper().updateDeviceProperties("usbKey", deviceSerialNumber, 3, Utils.byteArrayToHex(decrypteddata));
                                        } else {
                                            appStorage.getDbhelper().insertDeviceProperties("usbKey", deviceSerialNumber, 3, Utils.byteArrayToHex(decrypteddata));
                                        }
                                    }
                                }
                                if ((SecuRemoteSmart.currentActivityContext != null) && (SecuRemoteSmart.currentActivityContext instanceof AddUSBKey)) {
                                    Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_DEVKIT_OPERATION");
                                    intent.putExtra("usbkey", "usbkeycode");
                                    mContext.sendBroadcast(intent);
                                }
                                CheckForNextCommand(bdaCommand, 0);
                            } catch (Exception e) {

                            }
                            length = 0;
                            break;
                        }

                        case 39: { //Read Security Token
                            decrypteddata = Utils.decryptDeshuffledData(Utils.swapString(convertedData));
                            final Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_SEND_DATA");
                            if (decrypteddata != null) {
                                byte[] tdecryData = Arrays.copyOfRange(decrypteddata, 0, 10);
                                String tsTokenstr = new String(tdecryData);
                                if (tsTokenstr != null && tsTokenstr.length() > 0) {
                                    intent.putExtra("securitytoken", tsTokenstr);
                                } else {
                                    intent.putExtra("securitytoken", "security_token_failed");
                                }
                                ApacheUtils.printDebugLog(Log.WARN, "ReadSecurityToken :: token length = " + tsTokenstr.length());
                            }
                            mContext.sendBroadcast(intent);
                            disconnectBle();
                            length = 0;
                            break;
                        }
                        case 44: { //ReadInformationDevice
                            try {
                                String manufactureName = null;
                                String modelNumber = null;
                                String hardwareRevision = null;
                                String softwareRevision = null;
                                if (decrypteddata != null && decrypteddata[0] > 0) {
                                    // Entries are: length byte, type byte, (length - 1) value bytes
                                    int i = 0;
                                    while (i < length) {
                                        int fieldLength = (decrypteddata[i++] & 0xff);
                                        if (fieldLength <= 0) {
                                            break;
                                        }
                                        if (fieldLength > 0) {
                                            if (decrypteddata[i] == 1) {
                                                // manufacture name
                                                int start = i + 1;
                                                i = start + (fieldLength - 1);
                                                manufactureName = Utils.byteArrayToHex(Arrays.copyOfRange(decrypteddata, start, i));
                                                if (manufactureName != null && manufactureName.length() > 0) {
                                                    updateDevicePropertyExist("manufactureName", this.getDeviceSerialNumber(), this.getDeviceId(),
                                                            manufactureName);
                                                }
                                            } else if (decrypteddata[i] == 2) {
                                                // modelNumber
                                                int start = i + 1;
                                                i = start + (fieldLength - 1);
                                                modelNumber = Utils.byteArrayToHex(Arrays.copyOfRange(decrypteddata, start, i));
                                                if (modelNumber != null && modelNumber.length() > 0) {
                                                    updateDevicePropertyExist("modelNumber", this.getDeviceSerialNumber(), this.getDeviceId(),
                                                            modelNumber);
                                                }
                                            } else if (decrypteddata[i] == 3) {
                                                // hardware revision
                                                int start = i + 1;
                                                i = start + (fieldLength - 1);
                                                hardwareRevision = Utils.byteArrayToHex(Arrays.copyOfRange(decrypteddata, start, i));
                                                if (hardwareRevision != null && hardwareRevision.length() > 0) {
                                                    updateDevicePropertyExist("hardwareRevision", this.getDeviceSerialNumber(), this.getDeviceId(),
                                                            hardwareRevision);
                                                }
                                            } else if (decrypteddata[i] == 4) {
                                                int start = i + 1;
                                                i = start + (fieldLength - 1);
                                                softwareRevision = Utils.byteArrayToHex(Arrays.copyOfRange(decrypteddata, start, i));
                                                if (softwareRevision != null && softwareRevision.length() > 0) {
                                                    updateDevicePropertyExist("softwareRevision", this.getDeviceSerialNumber(), this.getDeviceId(),
                                                            softwareRevision);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {

                            }
                            CheckForNextCommand(bdaCommand, 0);
                            length = 0;
                            break;
                        }
                        case 58: {

                            try {
                                byte[] decryData = new byte[data[1]];
                                for (int i = 0; i < decryData.length; i++) {
                                    decryData[i] = decrypteddata[i];
                                }
                                Utils.setDeviceData(decryData);
                                broadcastUpdate("com.pelmeren.hickorysmart.ACTION_REPLACE_INFO");
                                if (isViaProxy) {
                                    int battery = 0;
                                    if (decryData[0] == 0 || decryData[0] == 1) {
                                        if (decrypteddata[1] > 0) {
                                            battery = decrypteddata[1];
                                        }
                                    }
                                    if (decryData[0] >= 0) {
                                        updateDevicePropertyExist("batteryLevel", this.getDeviceSerialNumber(), this.getDeviceId(), battery + "");
                                    }
                                    broadcastUpdate("com.pelmeren.hickorysmart.ACTION_UPDATE_BATTERY_ICON");
                                }
                                CheckForNextCommand(bdaCommand, 0);
                                length = 0;
                            } catch (Exception e) {
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Battery Information Data Parsing: Exception = " + e.getMessage());
                            }
                            break;
                        }
                        default: {
                            ApacheUtils.printDebugLog(Log.WARN, "called parse() for default ");
                            CheckForNextCommand(bdaCommand, 0);
                            length = 0;
                            break;
                        }
                    }

                    index = index + dataTypelength + 1 + (length * 2);
                    datalen = datalen + dataTypelength + 1 + (length * 2);
                    if (length == 0) {
                        break;
                    }

                }

            }
        } catch (Exception e) {
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "@parsedata: Exception = " + e.getMessage());
        }
    }

    /*
     * proxy broadcaster of Operation credential then update local db
     */
    private void manageProxyDevice(String proxySrNo) {

        // check request for info update or auto request(operation complete)
        if (isExplicitGetProxyCommand && isConectionDone) {
            ApacheUtils.printDebugLog(Log.WARN, "update asso device broadcaster " + proxySrNo.trim());
            // The flag is cleared first, so the next proxy reply goes to the local db path below
            // unless a new explicit request sets it again.
            isExplicitGetProxyCommand = false;
            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_GET_ASSO_DEVICE", proxySrNo.trim());
            // When isDebugInformation is set, the remaining commands run here, and the operation
            // queue broadcast is sent only when it is not.
            if (isDebugInformation) {
                remainingCommandPerform();

            } else {
                broadcastUpdate("com.pelmeren.hickorysmart.ACTION_OPERATION_QUEUE");
            }

        } else {

            // Only a proxy already in the local db gets linked to this device. An unknown serial
            // is logged and dropped.
            if (appStorage.getDbhelper().checkIsDeviceFound(proxySrNo)) {
                appStorage.getDbhelper().updateAssociateDevice(proxySrNo, getDeviceSerialNumber(), 0);
                broadcastUpdate("com.pelmeren.hickorysmart.ACTION_LOCAL_INDIRECT_OPERATION", proxySrNo);
            } else {
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA: ", "proxy sr is " + proxySrNo + " not found in local db");
                ApacheUtils.printDebugLog(Log.WARN, proxySrNo + " is not found in local db..nthing to do");
            }
        }
    }

    /*
     * check new generation devices
     */
    private boolean isNewDevices() {
        // Prefix list of newer models, checked with startsWith. A new model family needs an entry
        // here.
        return getDeviceSerialNumber().startsWith("SRB-33") || getDeviceSerialNumber().startsWith("SRB-44")
                || getDeviceSerialNumber().startsWith("SRP-00") || getDeviceSerialNumber().startsWith("SRP-01")
                || getDeviceSerialNumber().startsWith("SRS-00") || getDeviceSerialNumber().startsWith("SRS-01")
                || getDeviceSerialNumber().startsWith("SRL-01") || getDeviceSerialNumber().startsWith("SRD-01")
                || getDeviceSerialNumber().startsWith("SRG-01") || getDeviceSerialNumber().startsWith("SRD-11")
                || getDeviceSerialNumber().startsWith("SRD-22") || getDeviceSerialNumber().startsWith("SRD-33")
                || getDeviceSerialNumber().startsWith("SAF-11") || getDeviceSerialNumber().startsWith("SAF-22") || getDeviceSerialNumber().startsWith("PDQ-00");
    }

    /*
     * Store audit trails
     */
    private void AddAuditLogforWeb(String opeType, String status, int auditCount, String uuid, long unixtime) {

        AuditModel audittrail = new AuditModel();
        if (isViaProxy) {
            // Via proxy, the record and every prefix check below use Utils.CURRENT_SERIAL_NUMBER
            // instead of this device's serial.
            audittrail.setSerailNumber(Utils.CURRENT_SERIAL_NUMBER);
        } else {
            audittrail.setSerailNumber(getDeviceSerialNumber());
        }
        audittrail.setTime(getTimeOpe());

        audittrail.setActualGlobalEpoch(unixtime);

        audittrail.setCommandName(opeType);
        audittrail.setType(status);
        audittrail.setIsSync(0);

        // Command names must be numeric text, or parseInt throws. Key fob codes 51 and 52 become 2
        // and 1, or 4 and 3 on SRB-44 and SRG-01.
        if (Integer.parseInt(audittrail.getCommandName()) == 51
                || Integer.parseInt(audittrail.getCommandName()) == 52) {

            if (Integer.parseInt(audittrail.getCommandName()) == 51) {
                if (audittrail.getSerailNumber().startsWith("SRB-44") || audittrail.getSerailNumber().startsWith("SRG-01")) {
                    audittrail.setCommandName("4");
                } else {
                    audittrail.setCommandName("2");
                }
            } else if (Integer.parseInt(audittrail.getCommandName()) == 52) {
                if (audittrail.getSerailNumber().startsWith("SRB-44") || audittrail.getSerailNumber().startsWith("SRG-01")) {
                    audittrail.setCommandName("3");
                } else {
                    audittrail.setCommandName("1");
                }
            }

            audittrail.setUserName("KeyFob");
            // A key fob UUID shorter than 32 characters, or null, is replaced by this phone's id,
            // and the name stays "KeyFob".
            if (uuid != null && uuid.length() >= 32) {
                audittrail.setUserUUID(Utils.makeUserDeviceID(uuid));
                String keyfobname = appStorage.getDbhelper().getUserNameUsinguuid(audittrail.getUserUUID(), appStorage.getDbhelper().getAccountIDFromSerialNumber(audittrail.getSerailNumber()));
                if (keyfobname != null && keyfobname.length() > 0) {
                    audittrail.setUserName(keyfobname);
                }
            } else {
                audittrail.setUserUUID(Utils.getUdid());
            }
        } else if (Integer.parseInt(audittrail.getCommandName()) == 31) {
            //set UUID
            audittrail.setUserUUID(Utils.getUdid());
            // For command 31, uuid must hold at least 14 hex characters. The first two give the
            // code type (1 master, 2 key, 3 single entry), and the next twelve are six ASCII
            // characters of the code.
            int codeType = Integer.parseInt(uuid.substring(0, 2), 16);
            String code = Utils.hexStringToAscii(uuid.substring(2, 14));
            if (code != null && code.contains("-")) {
                code = code.replace("-", "").trim();
            }

            String opeName = "Manual : " + code;
            if (codeType == 1) {
                opeName = mContext.getString(R.string.sr_master_code) + " : " + code;
            } else if (codeType == 2) {
                opeName = mContext.getString(R.string.sr_key_codes) + " : " + code;
            } else if (codeType == 3) {
                opeName = mContext.getString(R.string.sr_single_entry_codes) + " : " + code;
            }

            //set username
            audittrail.setUserName(opeName);
        } else {
            //set UUID
            audittrail.setUserUUID(Utils.getUdid());
            //set username
            audittrail.setUserName("Manual");
        }

        // Types 0, 1, 60 and 61 count as success and are stored as "0". Command 33 gets no status
        // text. Any other type keeps its number in the error status and message.
        if (Integer.parseInt(audittrail.getType()) == 0 || Integer.parseInt(audittrail.getType()) == 1
                || Integer.parseInt(audittrail.getType()) == 60 || Integer.parseInt(audittrail.getType()) == 61) {
            if (Integer.parseInt(audittrail.getCommandName()) != 33) {
                audittrail.setStatus("Success");

            }
            audittrail.setType("0");
        } else {
            audittrail.setStatus("Error Code " + audittrail.getType());
            audittrail.setOpeerrormsg(Messages.getRemoteOperationMessages(Integer.parseInt(audittrail.getType()), false, audittrail.getSerailNumber(), mContext));
        }

        if (audittrail.getSerailNumber().startsWith("SRS-00")) {
            // SRS-00 reads its operation name from the alternate table, selected by the true flag.
            audittrail.setCommandAlis(Messages.getOperationType(Integer.parseInt(audittrail.getCommandName()), true));
        } else {
            audittrail.setCommandAlis(Messages.getOperationType(Integer.parseInt(audittrail.getCommandName()), false));
        }

        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "AuditTrial SR# = " + audittrail.getSerailNumber() + ", Operation Type = " + opeType + ", Operation Status = " + status + ", UUID = " + audittrail.getUserUUID());
        long inseted = appStorage.getDbhelper().insertauditrecord(audittrail);

        // Row ids are gathered only while auditCount is within totalaudit. When audittrailccount
        // of them are in, the queued models are written, both lists cleared and one update
        // broadcast sent.
        if (auditCount <= totalaudit) {
            insertedRecordList.add(String.valueOf(inseted));
        }

        if (insertedRecordList != null && insertedRecordList.size() > 0) {
            if (insertedRecordList.size() == audittrailccount) {
                if (auditTrailModelList != null && auditTrailModelList.size() > 0) {
                    for (AuditModel model : auditTrailModelList) {
                        appStorage.getDbhelper().insertauditrecord(model);
                    }
                    auditTrailModelList.clear();
                }
                insertedRecordList.clear();

                // The expected count is reset only while connected. Otherwise the next batch is
                // compared against the same count.
                if (isConectionDone) {
                    audittrailccount = 0;
                }
                broadcastUpdate("com.pelmeren.hickorysmart.ACTION_AUDIR_TRAIL", "updateAudit");
            }
        }
        // The upload flag is set after every record, whether or not a batch completed.
        SharedPreferences.Editor editor = appStorage.getPreferences().edit();
        editor.putString("UploadAuditTrailService_Running", "1");
        editor.apply();
    }

    /*
     * parsing network configuration read parsing
     */
    private void parseConfigurationData(byte[] decrypt) {
        SRDeviceInfoModel model = new SRDeviceInfoModel();
        // Bytes up to index 13 are read, so a null reply or one shorter than 15 bytes is ignored
        // and nothing is written to the db.
        if (decrypt != null && decrypt.length >= 15) {

            if (getDeviceSerialNumber().startsWith("DOOR-33")) {
                int firstByte = decrypt[0];
                String bin = Integer.toBinaryString(firstByte);
                int i = bin.length();
                for (; i < 8; i++) {
                    bin = "0" + bin;
                }
                // A new Keeler BDA only reports the battery type, and its audio bit is not read.
                if (!isNewKeelerBDA) {
                    // Bits 2-1 hold the battery type: 00 is Alkaline, 01 is Lithium, 10 is Mains.
                    // A value of 11 leaves it unset, so setKeelerBatteryType is not called.
                    if (bin.substring(5, 7).equalsIgnoreCase("00")) {
                        model.setIsKeelerBatteryType("Alkaline");
                    } else if (bin.substring(5, 7).equalsIgnoreCase("01")) {
                        model.setIsKeelerBatteryType("Lithium");
                    } else if (bin.substring(5, 7).equalsIgnoreCase("10")) {
                        model.setIsKeelerBatteryType("Mains");
                    }

                    if (bin.substring(7, 8).equalsIgnoreCase("1")) {
                        model.setIsAudioEnable(1);
                        // While islocalindirect is set, only the model and db are updated, and
                        // this actor's own settings are left as they were.
                        if (!islocalindirect) {
                            setKeelerAudio(true);
                        }
                    } else {
                        model.setIsAudioEnable(0);
                        if (!islocalindirect) {
                            setKeelerAudio(false);
                        }
                    }
                } else {
                    if (bin.substring(5, 7).equalsIgnoreCase("00")) {
                        model.setIsKeelerBatteryType("Alkaline");
                    } else if (bin.substring(5, 7).equalsIgnoreCase("01")) {
                        model.setIsKeelerBatteryType("Lithium");
                    } else if (bin.substring(5, 7).equalsIgnoreCase("10")) {
                        model.setIsKeelerBatteryType("Mains");
                    }
                }
                // An auto lock timer of 0 or 1 is raised to 2. The change is made inside decrypt,
                // so the caller's array also changes, and the raised value is what gets saved and
                // sent to setAutoLockTimer.
                if (decrypt[3] == 1 || decrypt[3] == 0) {
                    decrypt[3] = 2;
                }
                model.setAutoLockTimer(decrypt[3]);
                if (!islocalindirect) {
                    setAutoLockTimer(decrypt[3]);
                    if (model.getIsKeelerBatteryType() != null && model.getIsKeelerBatteryType().length() > 0) {
                        this.setKeelerBatteryType(model.getIsKeelerBatteryType());
                    }
                }
            } else if (getDeviceSerialNumber().startsWith("RAS")) {

                int firstByte = decrypt[0];
                String bin = Integer.toBinaryString(firstByte);
                int i = bin.length();
                for (; i < 8; i++) {
                    bin = "0" + bin;
                }
                // RAS flag bits are bit 3 exterior, bit 2 auto unlock, bit 1 auto lock and bit 0
                // motion. The timer byte is stored as is, with no minimum.
                if (bin.substring(4, 5).equalsIgnoreCase("1")) {
                    model.setIsExteriorEnable(1);
                    if (!islocalindirect) {
                        setExteriorEnable(true);
                    }
                } else {
                    model.setIsExteriorEnable(0);
                    if (!islocalindirect) {
                        setExteriorEnable(false);
                    }
                }
                // skip pad
                if (!getDeviceSerialNumber().startsWith("PAD")) {
                    if (bin.substring(5, 6).equalsIgnoreCase("1")) {
                        model.setIsAutoUnlockEnable(1);
                        if (!islocalindirect) {
                            setAutoUnlockEnable(true);
                        }
                    } else {
                        model.setIsAutoUnlockEnable(0);
                        if (!islocalindirect) {
                            setAutoUnlockEnable(false);
                        }
                    }
                }
                if (bin.substring(6, 7).equalsIgnoreCase("1")) {
                    model.setIsAutoLockEnable(1);
                    if (!islocalindirect) {
                        setAutoLockEnable(true);
                    }
                } else {
                    model.setIsAutoLockEnable(0);
                    if (!islocalindirect) {
                        setAutoLockEnable(false);
                    }
                }
                if (bin.substring(7, 8).equalsIgnoreCase("1")) {
                    model.setIsMotionEnable(1);
                    if (!islocalindirect) {
                        setMotionEnable(true);
                    }
                } else {
                    model.setIsMotionEnable(0);
                    if (!islocalindirect) {
                        setMotionEnable(false);
                    }
                }
                model.setAutoLockTimer(decrypt[3]);

            } else if (getDeviceSerialNumber().startsWith("SRD-11") || getDeviceSerialNumber().startsWith("SRD-22") || getDeviceSerialNumber().startsWith("SRD-33") || getDeviceSerialNumber().startsWith("SAF-11") || getDeviceSerialNumber().startsWith("SAF-22")) {


                // Masking with 0xff keeps a negative byte to eight digits, so charAt(0) is bit 7
                // and charAt(7) is bit 0. For example, 0x05 gives "00000101": auto lock 1, buzzer
                // 0, keypad 1, vacation 0.
                String s = String.format("%8s", Integer.toBinaryString(decrypt[0] & 0xff)).replace(' ', '0');

                model.setIsAutoLockEnable(Integer.parseInt(String.valueOf(s.charAt(7))));
                model.setIsBuzzerEnable(Integer.parseInt(String.valueOf(s.charAt(6))));
                model.setIsKeypadEnable(Integer.parseInt(String.valueOf(s.charAt(5))));
                model.setIsVacationEnable(Integer.parseInt(String.valueOf(s.charAt(4))));
                model.setIsSingleController(Integer.parseInt(String.valueOf(s.charAt(3))));
                if (getDeviceSerialNumber().startsWith("SRD-33") || getDeviceSerialNumber().startsWith("SAF-11") || getDeviceSerialNumber().startsWith("SAF-22")) {

                    model.setIsSPYProtectionEnable(Integer.parseInt(String.valueOf(s.charAt(2))));
                    model.setIsVibrationSensorOn(Integer.parseInt(String.valueOf(s.charAt(0))));
                    model.setIsKeyCodeLCDOn(Integer.parseInt(String.valueOf(s.charAt(1))));
                    // On these models bit 4 (charAt(3)) is stored twice, as single controller
                    // above and as event log here.
                    model.setIsEventLogOn(Integer.parseInt(String.valueOf(s.charAt(3))));
                }
                model.setAutoLockTimer(decrypt[3]);
                model.setOperationTime(decrypt[9]);


            } else if (getDeviceSerialNumber().startsWith("PDQ-00")) {

                int firstByte = decrypt[0];
                String bin = Integer.toBinaryString(firstByte);
                int i = bin.length();
                for (; i < 8; i++) {
                    bin = "0" + bin;
                }
                if (bin.substring(7, 8).equalsIgnoreCase("1")) {
                    model.setIsAutoLockEnable(1);
                } else {
                    model.setIsAutoLockEnable(0);
                }
                if (bin.substring(5, 7).equalsIgnoreCase("00")) {
                    model.setIsKeelerBatteryType("Alkaline");
                } else if (bin.substring(5, 7).equalsIgnoreCase("01")) {
                    model.setIsKeelerBatteryType("Lithium");
                } else if (bin.substring(5, 7).equalsIgnoreCase("10")) {
                    model.setIsKeelerBatteryType("Mains");
                }
                if (model.getIsKeelerBatteryType() != null && model.getIsKeelerBatteryType().length() > 0) {
                    this.setKeelerBatteryType(model.getIsKeelerBatteryType());
                }

                // The PDQ auto lock timer is two bytes with decrypt[3] as the high byte. For
                // example, 0x01 0x2C reads as 300.
                byte autoLock[] = {decrypt[3], decrypt[4]};
                String autoLockHex = Utils.byteArrayToHex(autoLock);
                int autolock = Integer.parseInt(autoLockHex, 16);
                model.setAutoLockTimer(autolock);

                byte rotation[] = {decrypt[9], decrypt[10]};
                String rotationHex = Utils.byteArrayToHex(rotation);
                int rotationTime = Integer.parseInt(rotationHex, 16);
                model.setMotorRotationTime(rotationTime);

            } else if (getDeviceSerialNumber().startsWith("SRP-01")) {
                //with temperature

                int firstByte = decrypt[9];
                // SRP-01 keeps its flags in byte 9, not byte 0: bit 0 is motion, bit 1 is the
                // light sensor, bit 2 is the temperature sensor.
                String bin = Integer.toBinaryString(firstByte);
                int i = bin.length();
                for (; i < 8; i++) {
                    bin = "0" + bin;
                }
                if (bin.substring(7, 8).equalsIgnoreCase("1")) {
                    model.setIsMotionEnable(1);
                    if (!islocalindirect) {
                        setMotionEnable(true);
                    }
                } else {
                    model.setIsMotionEnable(0);
                    if (!islocalindirect) {
                        setMotionEnable(false);
                    }

                }
                if (bin.substring(6, 7).equalsIgnoreCase("1")) {
                    model.setIsLightSensorEnable(1);
                } else {
                    model.setIsLightSensorEnable(0);
                }
                if (bin.substring(5, 6).equalsIgnoreCase("1")) {
                    model.setIsTempratureSensorEnable(1);
                } else {
                    model.setIsTempratureSensorEnable(0);
                }
                // The disable timer is stored low byte first, so decrypt[11] goes in front. For
                // example, bytes 10 and 11 of 0x2C 0x01 give 0x012C, which is 300.
                byte disableTimeerByte[] = new byte[2];
                disableTimeerByte[0] = decrypt[11];
                disableTimeerByte[1] = decrypt[10];

                String sToken = Utils.byteArrayToHex(disableTimeerByte);
                long disableTimer = Long.parseLong(sToken, 16);
                int timer = Integer.parseInt(String.valueOf(disableTimer));

                model.setDisableTimer(timer);

                int lowTemperature = decrypt[12];
                //Low fahrenheit
                if (lowTemperature > 128) {
                    lowTemperature = (256 - lowTemperature) * -1;
                }
                // This is Celsius to Fahrenheit in integer arithmetic, and the division truncates.
                // For example, 25 gives 77, -10 gives 14, and 21 gives 69 rather than 69.8.
                lowTemperature = ((9 * lowTemperature) / 5) + 32;
                model.setLow(lowTemperature);

                int highTemperature = decrypt[13];
                if (highTemperature > 128) {
                    highTemperature = (256 - highTemperature) * -1;
                }
                highTemperature = ((9 * highTemperature) / 5) + 32;
                model.setHigh(highTemperature);

            }
            // PDQ uses bytes 3-4 and 9-10 as two-byte values, so byte 4 is the low half of the
            // auto lock timer there, not tx power. Net config is left unset for it as well.
            if (!getDeviceSerialNumber().startsWith("PDQ-00")) {
                model.setNetConfigValue(decrypt[2]);
                model.setTxpower(decrypt[4]);
            }
            model.setAdvInterval(decrypt[5]);
            model.setSRLanScanl(decrypt[6]);
            //build version

            model.setBuildVersion("0");

            // The version is kept as the hex text of bytes 7 and 8, and it stays "0" when both
            // bytes are zero.
            byte builtvar[] = {decrypt[7], decrypt[8]};
            int builtVer = Integer.parseInt(Utils.byteArrayToHex(builtvar), 16);
            if (builtVer > 0) {
                model.setBuildVersion(Utils.byteArrayToHex(builtvar));
            }

            if (getDeviceSerialNumber().startsWith("SRG-01") || getDeviceSerialNumber().startsWith("SRL-01")
			|| getDeviceSerialNumber().startsWith("SRE-01") || getDeviceSerialNumber().startsWith("SRE-02")) {
                if (getDeviceSerialNumber().startsWith("SRG-01")) {
                    if (decrypt[3] == 1) {
                        model.setIsAudioEnable(1);
                        if (!islocalindirect) {
                            this.setKeelerAudio(true);
                        }
                    } else {
                        model.setIsAudioEnable(0);
                        if (!islocalindirect) {
                            this.setKeelerAudio(false);
                        }
                    }
                }
                model.setNetConfigValue(decrypt[2]);

            }
            // The configuration is saved before the bridge and antenna steps. An exception in the
            // try block below is only logged, and the saved values stay.
            appStorage.getDbhelper().updateConfigurationValue(model, getDeviceSerialNumber());

            try {
                if (getDeviceSerialNumber() != null && getDeviceSerialNumber().startsWith("SRB-33")) {
                    if (decrypt.length > 10) {
                        // Ethernet mode is written to the db only when byte 10 is 1, but the
                        // global bridge flag is set either way. Byte 9 equal to 1 marks the
                        // antenna.
                        if (decrypt[10] == 1) {
                            appStorage.getDbhelper().updateIsEthernetMode(getDeviceSerialNumber(), 1);
                            Utils.setIsBridgeEtherNetMode(true);
                        } else {
                            Utils.setIsBridgeEtherNetMode(false);
                        }
                        int isAntenna = 0;
                        if (decrypt[9] == 1) {
                            isAntenna = 1;
                        }
                        appStorage.getDbhelper().updateCommanConnectedDeviceData("AntenaValue", isAntenna, getDeviceSerialNumber());
                    }
                } else if (getDeviceSerialNumber() != null && (getDeviceSerialNumber().startsWith("SRE-01") || getDeviceSerialNumber().startsWith("SRE-02") || getDeviceSerialNumber().startsWith("SRL-01") || getDeviceSerialNumber().startsWith("SRG-01"))) {

                    int firstByte = decrypt[0];
                    String bin = Integer.toBinaryString(firstByte);
                    int i = bin.length();
                    for (; i < 8; i++) {
                        bin = "0" + bin;
                    }

                    if (ApacheUtils.isAllowShowExtraLog) {
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "RE ReadConfig: Config bits of first byte = " + bin);
                    }

                    if (versionValidation(getDeviceSerialNumber(), "antenaSelection")) {
                        int isAntenna = 0;
                        if (bin.substring(7, 8).equalsIgnoreCase("1")) {
                            isAntenna = 1;
                        }
                        appStorage.getDbhelper().updateCommanConnectedDeviceData("AntenaValue", isAntenna, getDeviceSerialNumber());
                    }

                    if (versionValidation(getDeviceSerialNumber(), "NetworkEstablishMsg")) {
                        int networkEstablishValue = 1;
                        ApacheUtils.printDebugLog(Log.INFO, "network esta binary.substring(6, 7) " + bin.substring(6, 7));
                        // A zero in bit 1 means the network is not established. Establishment
                        // starts only for SRE-01, or for SRE-02 when not via proxy, and never
                        // during status-all or local indirect reads. The value is saved in every
                        // case.
                        if (bin.substring(6, 7).equalsIgnoreCase("0")) {
							networkEstablishValue = 0;
                            if ((getDeviceSerialNumber().startsWith("SRE-02") && !isViaProxy) || getDeviceSerialNumber().startsWith("SRE-01")) {
                                if (!appStorage.isStatusAll && !islocalindirect) {
                                    FragmentHome.isNetworkEstablishedAlready = false;
                                    this.isANTNwScanStarted = true;
                                    broadcastUpdate("com.pelmeren.hickorysmart.ACTION_ESTABLISH_NETWORK", "start");
                                }
                            }
                        } else {
                            FragmentHome.isNetworkEstablishedAlready = true;
                            this.isANTNwScanStarted = false;
                        }
                        appStorage.getDbhelper().updateCommanConnectedDeviceData("NetworkEstablishValue", networkEstablishValue, getDeviceSerialNumber());
                    }
                }
            } catch (Exception e) {
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "@parseConfigurationData: Exception = " + e.getMessage());
            }
        }
    }

    /**
     * Add audit entry in audit table
     *
     * @param commandName
     *            - information about command string
     */
    private void AddAuditLog(String commandName , String value, String type)
    {
        AuditModel auditTrailModel = new AuditModel();
        
        // Via a proxy the record belongs to Utils.CURRENT_SERIAL_NUMBER rather than this actor's
        // device.
        if(isViaProxy)
        {
            auditTrailModel.setSerailNumber(Utils.CURRENT_SERIAL_NUMBER);
        }else{
            auditTrailModel.setSerailNumber(getDeviceSerialNumber());
        }
        
        auditTrailModel.setCommandName(commandName);
        auditTrailModel.setType(type);
        auditTrailModel.setValue(value);
        auditTrailModel.setUserUUID(Utils.getUdid());
        
        // "0" and "00" both mean success. Any other value is parsed as an integer to look up the
        // operation message and is stored as the error code.
        if (auditTrailModel.getValue().equalsIgnoreCase("0") || auditTrailModel.getValue().equalsIgnoreCase("00"))
        {
            auditTrailModel.setStatus("Success");
            auditTrailModel.setError("0");
            
        }
        else if (auditTrailModel.getValue() != null)
        {
            if (auditTrailModel.getSerailNumber().startsWith("SRB-44"))
            {
                auditTrailModel.setOpeerrormsg(Messages.getRemoteOperationMessages(Integer.parseInt(auditTrailModel.getValue()), true, auditTrailModel.getSerailNumber(), mContext));
                
            }else{
                auditTrailModel.setOpeerrormsg(Messages.getRemoteOperationMessages(Integer.parseInt(auditTrailModel.getValue()), false, auditTrailModel.getSerailNumber(), mContext));
            }
           
            auditTrailModel.setStatus("Error Code " + auditTrailModel.getValue());
            auditTrailModel.setError(auditTrailModel.getValue());
           
        }
        
        auditTrailModel.setTime(getTimeOpe());      
       
        auditTrailModel.setActualGlobalEpoch(getRealEpochTimeForWeb());
     
        
        if (auditTrailModel.getSerailNumber().startsWith("DEVKIT") && auditTrailModel.getCommandName().equalsIgnoreCase("DevkitOperation")) {
            if (auditTrailModel.getType() != null) {
                auditTrailModel.setCommandAlis(Utils.getAuditLogmegDevkit(Integer.parseInt(auditTrailModel.getType())));
            }
        }
        else if(auditTrailModel.getSerailNumber().startsWith("SRS-00") || auditTrailModel.getSerailNumber().startsWith("SRP-00") || auditTrailModel.getSerailNumber().startsWith("SRP-01")){
            if(auditTrailModel.getType().equalsIgnoreCase("2")){
                auditTrailModel.setType("10");
                
            }
            else if(auditTrailModel.getType().equalsIgnoreCase("1")){
                auditTrailModel.setType("11");
            }
        }
        else if (auditTrailModel.getSerailNumber().startsWith("PAD") && auditTrailModel.getCommandName().equalsIgnoreCase("Unlock")) {
            auditTrailModel.setType("1");
        }
       
        // A remote operation is logged under the user-facing operation: Status is stored as type
        // 99 with the alias "Status", while Lock and Unlock replace the command name itself.
        if (auditTrailModel.getCommandName().equalsIgnoreCase("remoteoperation") && OperationType != null
                && (OperationType.equalsIgnoreCase("Lock") || OperationType.equalsIgnoreCase("Unlock") || OperationType.equalsIgnoreCase("Status"))) {
            if (OperationType.equalsIgnoreCase("Status")) {
                auditTrailModel.setType("99");
                auditTrailModel.setCommandAlis(OperationType);
            }
            else{
                commandName = OperationType;
                auditTrailModel.setCommandName(OperationType);
            }
            if (!auditTrailModel.getValue().equalsIgnoreCase("0") && !auditTrailModel.getValue().equalsIgnoreCase("00")) {
                auditTrailModel.setOpeerrormsg("  Local Indirect Mode - " + auditTrailModel.getOpeerrormsg());
            }
          
        }
        
        if(auditTrailModel.getCommandName().equalsIgnoreCase("Pairing") || auditTrailModel.getCommandName().equalsIgnoreCase("ChangeSecurityLevelInDevice")
                || auditTrailModel.getCommandName().equalsIgnoreCase("WriteConfiguration") || auditTrailModel.getCommandName().equalsIgnoreCase("Lock")
                || auditTrailModel.getCommandName().equalsIgnoreCase("Unlock") || auditTrailModel.getCommandName().equalsIgnoreCase("Close")
                || auditTrailModel.getCommandName().equalsIgnoreCase("Open") || auditTrailModel.getCommandName().equalsIgnoreCase("WriteConfigureBridge")){
            auditTrailModel.setCommandAlis(Utils.getAuditLogmeg(auditTrailModel.getCommandName(),auditTrailModel.getSerailNumber()));
        }
        else if(auditTrailModel.getCommandName().equalsIgnoreCase("SetDimmerIntensity")){
            // configData must hold at least one byte, and its first byte is appended to the alias.
            auditTrailModel.setCommandAlis(Utils.getAuditLogmeg(auditTrailModel.getCommandName(),auditTrailModel.getSerailNumber()) + "  :  " + configData[0]);
        }
        else if(auditTrailModel.getCommandName().equalsIgnoreCase("AuthorizeConnection"))
        {
            auditTrailModel.setCommandAlis(Utils.getAuditLogmeg(auditTrailModel.getCommandName(),auditTrailModel.getSerailNumber()));
        }
    
        auditTrailModel.setAccountID(appStorage.getDbhelper().getAccountIDFromSerialNumber(auditTrailModel.getSerailNumber()));

        // If the UUID lookup finds no name, the name linked to the serial number is used.
        String username = appStorage.getDbhelper().getUserNameUsinguuid(auditTrailModel.getUserUUID(), auditTrailModel.getAccountID());
        if (username == null || username.length() == 0) {
            username = appStorage.getDbhelper().getUserNameFromSrNo(auditTrailModel.getSerailNumber());
        } 
        auditTrailModel.setUserName(username);
       
        
        if(Utils.isCheckSyncAuditTrail(commandName)){
            auditTrailModel.setCommandName(type);
            auditTrailModel.setIsSync(0);
        }
        else{
            auditTrailModel.setIsSync(1);
        }
        
        
        // Records are written at once only when no audit trail is pending (audittrailccount == 0)
        // or the value is an error. Successful records made while a read is pending are kept in
        // auditTrailModelList instead of the table.
        if (audittrailccount == 0 || (!auditTrailModel.getValue().equalsIgnoreCase("0") && !auditTrailModel.getValue().equalsIgnoreCase("00"))) {
            appStorage.getDbhelper().insertauditrecord(auditTrailModel);
            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_AUDIR_TRAIL", "updateAudit");
            
            // Marks the audit upload service as needing to run after a record is inserted.
            SharedPreferences.Editor edit = appStorage.getPreferences().edit();
            edit.putString("UploadAuditTrailService_Running", "1");
            edit.apply();
            
        }else{
            auditTrailModelList.add(auditTrailModel);
        }        
        
    }
    
    /**
     * Proxy association records are always logged as successes with an empty type, and they are
     * written immediately rather than buffered.
     */
    private void AddAuditLogProxyAsso(String serialNumber, String staus){
        
        AuditModel auditTrailModel = new AuditModel();
        auditTrailModel.setSerailNumber(serialNumber);
        auditTrailModel.setType("");
        auditTrailModel.setCommandName(staus);
        
        auditTrailModel.setUserUUID(Utils.getUdid());
        
        auditTrailModel.setStatus("Success");
        auditTrailModel.setError("0");
        
        
        auditTrailModel.setTime(getTimeOpe());      
       
        auditTrailModel.setActualGlobalEpoch(getRealEpochTimeForWeb());
        
        auditTrailModel.setCommandAlis(staus);
    
        auditTrailModel.setAccountID(appStorage.getDbhelper().getAccountIDFromSerialNumber(auditTrailModel.getSerailNumber()));

        String username = appStorage.getDbhelper().getUserNameUsinguuid(auditTrailModel.getUserUUID(), auditTrailModel.getAccountID());
        if (username == null || username.length() == 0) {
            username = appStorage.getDbhelper().getUserNameFromSrNo(auditTrailModel.getSerailNumber());
        } 
        auditTrailModel.setUserName(username);
       
        
        if(Utils.isCheckSyncAuditTrail("")){
            auditTrailModel.setCommandName("");
            auditTrailModel.setIsSync(0);
        }
        else{
            auditTrailModel.setIsSync(1);
        }
       appStorage.getDbhelper().insertauditrecord(auditTrailModel);
        
    }
    
    /**
     * The stored global epoch (seconds) plus the whole seconds elapsed since the stored UTC millis
     * reading. For example, epoch 1000 with 5500 ms elapsed gives 1005, because the remainder is
     * truncated.
     */
    private long getRealEpochTimeForWeb() {

        long realEpochTime = 0l;
        long diffMillis = System.currentTimeMillis() - appStorage.getGlobalCurrentUtcTime();
        realEpochTime = appStorage.getGlobalEpochTime() + (diffMillis / 1000);
        return realEpochTime;
    }
    
    public boolean getEpochYear(int optEpochTime){
        
        if(optEpochTime > 0){
            try {
                // Multiplying by 1000L makes the product a long; int seconds times 1000 would
                // overflow for any current epoch.
                Date dt = new Date(optEpochTime * 1000L );

                SimpleDateFormat simpDate = new SimpleDateFormat("yyyy");
                String currentYear = simpDate.format(dt.getTime());
                // True only for years after 2015. Zero, negative or unparsable times return false.
                if(Integer.valueOf(currentYear) > 2015){
                    return true;
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        return false;
    }
    
    private void playSound(int keeper_siren)
    {
    }
    
    private String getTimeOpe()
    {
        long curTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(curTime);
        SimpleDateFormat mFormat;
        boolean is24h = android.text.format.DateFormat.is24HourFormat(mContext);
        if (is24h)
        {
            // The 24-hour pattern is fixed to US day and month names, while the 12-hour pattern
            // uses the default locale.
            mFormat = new SimpleDateFormat("EEE MMM dd yyyy, HH:mm", Locale.US);
            
        }
        else
        {
            mFormat = new SimpleDateFormat("EEE MMM dd yyyy, hh:mm a");
        }   
        return mFormat.format(calendar.getTime());
      
        
    }
    
    /**
     * Ceiling division by 5, e.g. 12 gives 3, 10 gives 2 and 0 gives 0.
     */
    public int gettotalPacket(int userlist)
    {
        int total;
        total = userlist / 5;
        if (total * 5 != userlist)
        {
            total++;
        }
        return total;
    }
    
    
    
    private void checkAndReadAuditTrail()
    {
    	checkLockStatus(currentStatus);
    	boolean isCheckQueue = true;
        // isAuditTrailReadingDone acts as a one-shot guard: only the first call starts reading.
        // Later calls, while it is false, only broadcast the operation queue update.
        if (isAuditTrailReadingDone)
        {
        	isCheckQueue = false;
            isAuditTrailReadingDone = false;
            // Each ReadAuditTrail reads at most 7 records, so 20 pending gives a batch of 7 and 3
            // pending gives 3. With none pending, the flow goes straight to the auto-connect
            // handling.
            if(audittrailccount > 0)
            {
                // audit trail is read at most 7 records at a time
                if(audittrailccount > 7)
                {
                    totalaudit = 7;
                }
                else
                {
                    totalaudit = audittrailccount;
                }
                dataLength = 0 ;
                checkAndPerformCommand("ReadAuditTrail");
                
            }else{
                manageAutoConnectCommand(); 
            }           
        }
        
        if(isCheckQueue){
        	broadcastUpdate("com.pelmeren.hickorysmart.ACTION_OPERATION_QUEUE");
        }
    }

    private void manageAutoConnectCommand()
    {
        // With proximity enabled, only an RSSI read is requested here, and WriteRange is not sent
        // from this path. Without proximity, the range is treated as in range and WriteRange runs
        // directly.
        if(isautoConnect)
        {
            isWriteRange = true;
            if(isProximityEnable())
            {
                getmBluetoothGatt().readRemoteRssi();
                
            }
            else
            {
                isRssiInRange = true;
                checkAndPerformCommand("WriteRange");
            }
            
        }else{
            performNonLockUnlockCommand();
        }
    }
    
    
    public boolean checksoftwareVer() {
        boolean isvalidate = false;
        isNewKeelerBDA = false;

        if (getDeviceSerialNumber().startsWith("DOOR-33") || getDeviceSerialNumber().startsWith("RAS")
                || getDeviceSerialNumber().startsWith("DEVKIT") 
                || getDeviceSerialNumber().startsWith("SRD-01") 
                || getDeviceSerialNumber().startsWith("PAD") 
                || getDeviceSerialNumber().startsWith("SRG-01")) {
            int v = Utils
                    .checksoftwareVerForAnySRDevice(appStorage.getDbhelper().getDeviceSoftwareProperties(getDeviceSerialNumber(), "softwareRevision"));
            // Only DOOR-33, RAS and DEVKIT at or above their thresholds set isNewKeelerBDA. PAD
            // only passes validation. Serial prefixes not listed here always return false.
            if (getDeviceSerialNumber().startsWith("DOOR-33"))
            {
                if (v >= 30000) {
                    isvalidate = true;
                    isNewKeelerBDA = true;
                }
            } 
            else if (getDeviceSerialNumber().startsWith("RAS")) {
                if (v >= 60000) {
                    isvalidate = true;
                    isNewKeelerBDA = true;
                }
            }
            else if (getDeviceSerialNumber().startsWith("DEVKIT")) {
                if (v >= 50000) {
                    isvalidate = true;
                    isNewKeelerBDA = true;
                }
            }else if (getDeviceSerialNumber().startsWith("SRD-01")) {
                // For SRD-01 and SRG-01, every revision except exactly 4161 passes. SRD-01 also
                // sets isConnectionClosePerform to match.
                if (v == 4161)
                {
                    isvalidate = false;
                    isConnectionClosePerform= false;
                }
                else
                {
                    isvalidate = true;
                    isConnectionClosePerform= true;
                }
            }else if (getDeviceSerialNumber().startsWith("PAD")) {
               
                if (v >= 8256)
                {
                    isvalidate = true;
                    
                }
            }else if (getDeviceSerialNumber().startsWith("SRG-01")) {
                if (v == 4161)
                {
                    isvalidate = false;
                   
                }
                else
                {
                    isvalidate = true;
                   
                }
            }
        }
        return isvalidate;

    }
    
    public void checkANTNWID(boolean isAll)
    {
        isAntNWID = false;
        antNWID = "";
        antNWID = appStorage.getDbhelper().getANTNWID(getDeviceSerialNumber());
        // An empty value or "0000" means the device has no ANT network ID, and isAntNWID stays
        // false.
        if (antNWID != null && antNWID.length() > 0 && !antNWID.equalsIgnoreCase("0000")) {
            if(isAll){
            isLocalRemoteOpeAllow();
            if (islocalindirect) {
                sameNWIDSRDeviceList = appStorage.getDbhelper().getSameANTDeviceList(antNWID, true, false);
                if (sameNWIDSRDeviceList != null && sameNWIDSRDeviceList.size() > 0) {
                    ArrayList<String> sameNWIDSRDeviceListFilter = new ArrayList<>();
                    // Only bridges and SRB-33 or SRB-44 devices whose checkOnlyValidation result
                    // is 2 or 3 remain as candidates for local indirect operation.
                    for (String serail : sameNWIDSRDeviceList) {
                        if (appStorage.getDbhelper().isBridge(serail) || serail.startsWith("SRB-33") || serail.startsWith("SRB-44")) {
                            int type = checkOnlyValidation(serail, false);                          
                            if(type == 2 || type == 3){
                                sameNWIDSRDeviceListFilter.add(serail);
                            }
                        }
                    }
                    sameNWIDSRDeviceList = sameNWIDSRDeviceListFilter;                  
                }
                // Local indirect mode stays on only if this device is in the list with at least
                // one other peer. This device is then removed, so the list holds only the other
                // peers.
                if (sameNWIDSRDeviceList != null && sameNWIDSRDeviceList.size() > 1 && sameNWIDSRDeviceList.contains(getDeviceSerialNumber())) {
                    
                    sameNWIDSRDeviceList.remove(getDeviceSerialNumber());                 
                }
                else{
                    islocalindirect = false;
                }
            }
            }
            // The stored ID keeps everything after its first two characters, lowercased and
            // trimmed.
            antNWID = antNWID.substring(2, antNWID.length());
            antNWID = antNWID.toLowerCase().trim();
            isAntNWID = true;
        }
    }
    
    private void isLocalRemoteOpeAllow()
    {
        // This can only set islocalindirect to true, so callers must reset it first, as
        // scanStartStop does before checkANTNWID. Operations other than Lock, Unlock, Status and
        // the dimmer commands clear SecuRemoteSmart.opeType.
        if (OperationType != null && OperationType.length() > 0) {
            if (OperationType.equalsIgnoreCase("Lock") || OperationType.equalsIgnoreCase("Unlock") || OperationType.equalsIgnoreCase("Status")) {
                if (!getDeviceSerialNumber().startsWith("DEVKIT") 
                 && !getDeviceSerialNumber().startsWith("PAD") 
                 && !getDeviceSerialNumber().startsWith("SRB-44") 
                 && !getDeviceSerialNumber().startsWith("SRB-33") 
                 && !getDeviceSerialNumber().startsWith("SRS-01") 
                 && !getDeviceSerialNumber().startsWith("SRL-01") 
                 && !getDeviceSerialNumber().startsWith("SRG-01") 
                 && !getDeviceSerialNumber().startsWith("SRE-01") 
                 && !getDeviceSerialNumber().startsWith("SRE-02")) {
                    islocalindirect = true;
                }
            } else if (!OperationType.equalsIgnoreCase("SetDimmerIntensity") && !OperationType.equalsIgnoreCase("GetDimmerIntensity")) {
                SecuRemoteSmart.opeType = "";
            }
        }
    }
    
    
 
    
    public void scanStartStop(boolean isStartScan,boolean isConnectDirectAllow)
    {
        retryCount = 0;
        // Each scan start or stop resets the retry count and connection flags, so the new attempt
        // does not inherit the previous one's state.
        isConnectionClosePerform = false;
        isConectionDone = false;
        SecuRemoteSmartApp.isAlreadyConnected = isConnected();        
        SecuRemoteSmartApp.isCancelledPressed = false;
        if (isStartScan)
        {
            // A running background padlock scan is stopped and flagged before this device's scan
            // begins.
            if(appStorage.backgroundScanSRDeviceList != null &&  appStorage.backgroundScanSRDeviceList.size() > 0)
            {
                if(appStorage.padlockScan != null){
                    appStorage.padlockScan.scanLEDevicesStop();
                }
                appStorage.setPadLockGeneralScanning(true);
            }
            
            islocalindirect = false;
            if (!appStorage.isStatusAll() && appStorage.getDbhelper().isBridge(getDeviceSerialNumber())) {
                checkANTNWID(true);
            } 

                // From API 23 on, scanning is not started here. CheckPermission is launched to
                // confirm location access and carries isConnectDirectAllow forward. Older versions
                // scan directly.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                {
                    appStorage.isMarshmallowLocationPermissionAllow = false;
                    appStorage.isLocationServiceEnable = false;
                    
                    Intent intent = new Intent(mContext, CheckPermission.class);
                    intent.putExtra("permissiontype", "location"); 
                    intent.putExtra("marshmallowlocationcheck", "marshmallowlocationcheck"); 
                    intent.putExtra("marshmallowlocationcheck_bda", true);
                    intent.putExtra("isConnectDirectAllow", isConnectDirectAllow); 
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }else{
                    initScanning(isConnectDirectAllow);  
                }    
            
            		

        }
        else
        {
            // Stopping discards every pending queued operation.
            if(operationQueue != null){
                operationQueue.clear();

            }
           

            // Uses the same test as goForScanning, so the scanner that was started is the one that
            // gets stopped.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && isPaired && !islocalindirect)
            {
                if (scanlollipop != null)
                   scanlollipop.stopScan();
               
            }
            else
            {
                if (scanKitkat != null)
                    scanKitkat.stopScan();
            }

            if(getProxyBDA() != null){
                getProxyBDA().scanDeviceObject(false,false);
            }

        }
    }
    
    public void initScanning(final boolean isConnectDirectAllow)
    {
        isMacConnectionAllow = versionValidation(getDeviceSerialNumber(), "directConnectAllow");
        
        setDeviceMacAddress(appStorage.getDbhelper().getMacFromSerailNumber(getDeviceSerialNumber()));
        
        ApacheUtils.printDebugLog(Log.WARN, "isMacConnectionAllow ? " + isMacConnectionAllow + " isConnectDirectAllow " + isConnectDirectAllow + " getDeviceSerialNumber() " + getDeviceSerialNumber());
        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", getDeviceSerialNumber() + ": MAC Address = " + getDeviceMacAddress() + ", Is MAC connection allowed? = " + isMacConnectionAllow + ", Is connect_direct Allowed? = " + isConnectDirectAllow);
        
        // A direct MAC connection needs all of the following: a proxy route, a stored MAC, no
        // direct-connect request from the caller, and a firmware version that allows it. Otherwise
        // the device is found by scanning.
        if(isViaProxy && getDeviceMacAddress() != null && getDeviceMacAddress().length() > 0 && !isConnectDirectAllow && isMacConnectionAllow)          
        {
            String macAddress = getDeviceMacAddress();
            mDevice = mBluetoothAdapter.getRemoteDevice(macAddress);
            if (mDevice != null)
            {             
                // The direct MAC path allows one more retry than the default of 3.
                retryAllowedCount = 4 ;
                broadcastUpdate("com.pelmeren.hickorysmart.ACTION_COMMUNICATING_DEVICE", getDeviceSerialNumber());
                ApacheUtils.printDebugLog(Log.WARN, "initScanning:  go for connect directly");  
               
                appStorage.setFactoryResetValidated(false);
                ArrayList<byte[]> listKey = appStorage.getDbhelper().getcryptokey(getDeviceSerialNumber());
                // The three crypto keys are loaded before the connection thread starts, in the
                // order key1, key2, key3.
                if(listKey != null && listKey.size() > 0){
                setKey1(listKey.get(0));
                setKey2(listKey.get(1));
                setKey3(listKey.get(2));
                }
                startThread();
            }else{  
                goForScanning(false);   
            }
        }else {  
            goForScanning(false);
        }
        
    }

    public void goForScanning(boolean localINdirect)
    {
        
        // The Lollipop scanner is used only on API above KitKat, for a paired device, when neither
        // the field nor the parameter requests local indirect mode. Existing scanner instances are
        // reinitialised rather than recreated.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && isPaired && !islocalindirect && !localINdirect)
        {
        	if (scanlollipop == null)
            {
                scanlollipop = new ScanDevicesLollipop(getDeviceSerialNumber(), mContext, this, appStorage);
            }else{
                scanlollipop.intVariable(mContext, this,getDeviceSerialNumber());
            }    	}
        else
        {
            if (scanKitkat == null)
            {
                scanKitkat = new ScanDevices(getDeviceSerialNumber(), mContext, this, appStorage, localINdirect,false);
            }else{
                scanKitkat.intVariable(mContext, this,getDeviceSerialNumber(),localINdirect,false);
            }    		
        }
    }
    
    public void deviceIsReadyForCommunication( String commandname , byte[] configData ) {
    	
        // SRB-33 devices ignore new commands while a retry is in progress or commands are queued.
        // Every other series always proceeds.
        if( (!isRetryCommand && (bdaCommandQueue == null || bdaCommandQueue.size() == 0)) || !getDeviceSerialNumber().startsWith("SRB-33") )         
        {     
            SecuRemoteSmartApp.isAlreadyConnected = isConnected();
            SecuRemoteSmartApp.isCancelledPressed = false;
            // Commands are dropped while either scanner is still scanning.
            if( ( scanKitkat == null  || !scanKitkat.isScanning ) && ( scanlollipop == null  || !scanlollipop.isScanning ) )	
            {            	
                isConnectUsingSROForDeviceDiagnostic = false;
                this.appStorage.setScanAllow(false);
                this.commandname = commandname ;
                this.OperationType = commandname;
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Performing Local Operation = " + commandname);
                this.configData = configData ;
                // ChildDeviceList data is also kept in childDeviceData.
                if (this.commandname != null && this.commandname.equalsIgnoreCase("ChildDeviceList")) {
                this.childDeviceData = this.configData;
                }
                // In status-all mode the command runs without SRO validation. Otherwise the
                // command and data are saved in appStorage and the validation screen is launched,
                // whose result returns through validationDevice.
                if(appStorage.isStatusAll()){					
                    if(this.commandname != null && this.commandname.length() > 0){
                        checkAndPerformCommand(this.commandname);
                    }					
                }else{  
                    appStorage.setCurrCommand(commandname);
                    appStorage.setCurrData(configData);
                    validation(commandname, configData);                    
                }
            }            
        }	    	
    
    }
    
    public void validation(String operationName , byte[] configData) 
    {
        Intent intent = new Intent(mContext, OperationSROValidation.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("serialnumber",getDeviceSerialNumber());
        intent.putExtra("alis",getLogicalName());
        intent.putExtra("operationname",operationName);
        intent.putExtra("operationdata",configData);
        mContext.startActivity(intent);
    }
    
    @Override
    public void validationDevice(boolean isValidation) {
        ApacheUtils.printDebugLog(Log.WARN, "get validation response BDA: " + isValidation + " isProxyAsso " + isProxyAlreadyAsso);
       
        // The validation outcome decides whether the connection uses SRO, and it is recorded
        // before the proxy connection check.
        isConnectUsingSRO = isValidation;
        checkProxyConnection(true);
    }

    private void checkProxyConnection(boolean isConnectToProxy) {
        if (isConnected()) {
            // SRB-33 devices get no ping-start broadcast when already connected.
            if (!getDeviceSerialNumber().startsWith("SRB-33"))
                broadcastUpdate("com.pelmeren.hickorysmart.ACTION_COMMUNICATING_DEVICE", "startsping");
        } else {
            if (isConnectToProxy) {
                boolean isDeviceAsso = appStorage.getDbhelper().isDeviceAssociated(getDeviceSerialNumber());
                boolean isProxyDevice = appStorage.getDbhelper().isProxyDevice(getDeviceSerialNumber());
                ApacheUtils.printDebugLog(Log.WARN, "isDeviceAsso " + isDeviceAsso + " isProxyDevice " + isProxyDevice + " Utils.isFirmwareButtonPressed " + Utils.isFirmwareButtonPressed);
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
                        ApacheUtils.printDebugLog(Log.WARN, "bda isViaproxy " + isViaProxy + " Utils.REMOTE_DEVICE_SERIAL_NUMBER " + Utils.REMOTE_DEVICE_SERIAL_NUMBER);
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
                ApacheUtils.printDebugLog(Log.WARN, "ignore Proxy association process ? " + SecuRemoteSmart.currentActivityContext + " " + Utils.isFirmwareButtonPressed);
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
        return Utils.checksoftwareVerForAnySRDevice(softwareVersion);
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
                ApacheUtils.printDebugLog(Log.WARN, "BDA serialNumber " + getProxyBDA().getDeviceSerialNumber() + " array length " + mprocyDeviceSerial.length);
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
                ApacheUtils.printDebugLog(Log.WARN, "accID write asso " + accID);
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
            ApacheUtils.printDebugLog(Log.WARN, "isExplicitRemove " + isExplicitRemove);
            if (isExplicitRemove) {
                key[1] = 2; //Explicit
            } else {
                key[1] = 1; //Implicit
            }
            dataLength++;
            String accID = appStorage.getDbhelper().getAccountIDFromSerialNumber(getDeviceSerialNumber());
            accID = accID.replace("-", "");
            ApacheUtils.printDebugLog(Log.WARN, "accID remove asso " + accID);
            byte[] accIdInHex = Utils.hexStringToByteArray(accID);
            for (int i = 0; i < accIdInHex.length; i++) {
                key[dataLength] = accIdInHex[i];
                dataLength++;
            }
            ApacheUtils.printDebugLog(Log.WARN, "accID remove asso " + Utils.byteArrayToHex(key));
        } else if (commandName.equalsIgnoreCase("ConnectSRDevice")) {
            key = new byte[16];
            // The serial must fit in 16 bytes. Exactly 16 pads to 32.
            byte[] mprocyDeviceSerial = Utils.CURRENT_SERIAL_NUMBER.getBytes();
            ApacheUtils.printDebugLog(Log.WARN, "ConnectSRDevice serialNumber " + Utils.CURRENT_SERIAL_NUMBER + " array length " + mprocyDeviceSerial.length);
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
                ApacheUtils.printDebugLog(Log.WARN, "account id in arrays " + accID);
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
        return ByteBuffer.allocate(4).putInt(per.toStandardSeconds().getSeconds()).array();
    }

    public class ConnectionFailerTask extends TimerTask {

        @Override
        public void run() {
            intConnectionTimer(false, 10*1000l);
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Connection TimeOut.");
            if (isMacConnectionAllow) {
                disconnectBle();
                ApacheUtils.printDebugLog(Log.WARN, " retryCount ConnectionFailerTask " + retryCount);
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
