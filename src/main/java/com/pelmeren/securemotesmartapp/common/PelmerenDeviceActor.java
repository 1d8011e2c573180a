package com.pelmeren.securemotesmartapp.common;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import com.pelmeren.securemotesmartapp.activity.SRDeviceListActivity;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This suppresses lint warnings for API-level-specific calls, such as the separate KitKat and
 * Lollipop scanners.
 */
@SuppressLint("NewApi")
public class PelmerenDeviceActor implements ScanInterface, Runnable {
    private static final String TAG = "BDA: ";

    public BluetoothAdapter mBluetoothAdapter;
    public BluetoothDevice mDevice;
    public BluetoothGatt mBluetoothGatt;

    public Context mContext;
    public Intent remoteOpeServiceIntent;
    public SecuRemoteSmartApp appStorage;
    public String currentStatus = null;

    private ScanDevices scanKitkat;
    private ScanDevicesLollipop scanlollipop;

    public String logicalName = "";
    private int deviceSecurityType = 0;
    private int serverSecurityType = 0;

    private int batteryLevel = 100;

    public String deviceMacAddress;
    public String deviceSerialNumber;

    private int AdvInterval;
    public String OperationType;
    private int TxPower;
    private int autoLockTimer;
    public ArrayList<BDACommand> bdaCommandQueue;
    public byte[] childDeviceData;
    public String commandname;
    public byte[] configData;
    private CountDownTimer connectionTimer;
    public Timer failTimer;
    public ConnectionFailerTask failerTask;
    public byte[] firmwareFileData;
    public long firmwareFileSize;
    public boolean isFactoryResetSkip;
    private boolean isPaired;
    public byte[] key1;
    public byte[] key2;
    public byte[] key3;
    private int mBytesChunkCountr;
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
    private boolean isAuditTrailReadingDone = true;
    private boolean isReplaceBattery = false;
    public boolean isfact_reset = false;
    public boolean isant_nwid = false;
    public boolean isauth_command = false;
    private boolean isRetryCommand = false;
    private boolean isRetryOnlyReadCommand = false;
    public boolean isNewKeelerBDA = false;
    public boolean isConnectionClosePerform = false;
    public boolean isDelay = false;
    public boolean isCommandWrite = false;
    public boolean isAllow2SecDisconnect = false;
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
     */
    public int retryAllowedCount = 3;
    public int audittrailccount = 0;

    public boolean isReadSecurityToken = false;
    public String retryCommandName = "";
    public int totalPacket = 0;
    public int UserListPacketID = 1;
    public int totalaudit = 0;
    public int dataLength = 0;
    public int softwareVer = -1;
    public String antNWID = "";
    public String SRDeviceCurrentFrequency = "";
    private boolean isForError8 = false;
    private boolean isForError7 = false;

    byte[] finalSessionlData;

    public boolean isProxyAlreadyAsso = true;
    public boolean isExplicitRemove = false;
    public boolean isExplicitGetProxyCommand = false;
    public boolean isConnectDevicePerformed = false;
    public boolean isViaProxy = false;
    private ProxyDeviceActor proxyBDA = null;
    public int totalChunkPacket = 0;
    public int currentChunkPacket = 1;
    public double beginAddress = 0.0;
    private double chunkPacketSizeFromSRDevice = 0.0;

    private boolean isTimer5000 = false;

    public boolean isDisAllowCommandClear = false;

    public boolean localOpeRunning = false;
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
                    ApacheUtils.printDebugLog(3, "handler call and retry command is " + retryCommandName);
                    checkAndPerformCommand(retryCommandName);
                }
            }
        }
    };

    public int isBle =  0;
    public int serverDeviceType =  0;
    public boolean isNewDevkit = false;

    public Queue<BluetoothGattDescriptor> descriptorWriteQueue = new LinkedList<>();
    public List<OperationQueueModel> operationQueue = new ArrayList<>();

    public boolean isSoundPlay = false;

    /**
     * This runs on a Timer thread, not the main thread. It disconnects the device and only then
     * broadcasts the status for that serial.
     */
    private class StatusThumb extends TimerTask {

        String serial;

        StatusThumb(String serial) {
            this.serial = serial;
        }

        @Override
        public void run() {

            SRDeviceListActivity.disConnect(serial);
            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_STATUS_THUMB_DEVICE_LIST", serial);
        }

    }

}
