package com.pelmeren.securemotesmartapp.common;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.activity.SRDeviceListActivity;
import com.pelmeren.securemotesmartapp.main.AboutSRDevice;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PelmerenDeviceActor implements ScanInterface, Runnable {

    public String OperationType;
    public List<OperationQueueModel> operationQueue = new ArrayList<OperationQueueModel>();
    public byte[] configData;

    public String currentStatus = null;
    public boolean isConectionDone = false;
    public boolean isDebugInformation = true;
    public boolean isConfigureAntNetworkID = false;
    public Context mContext;
    public boolean isAntNWID = false;
    private boolean isReplaceBattery = false;
    public SecuRemoteSmartApp appStorage;
    public String commandname;
    public boolean isfact_reset = false;
    private MessagesModel messagesModelProgress;
    public boolean isNewKeelerBDA = false;
    public boolean isConnectionClosePerform = false;
    public boolean isAllow2SecDisconnect = false;
    public int audittrailccount = 0;
    public int totalPacket = 0;
    public int UserListPacketID = 1;
    public int totalaudit = 0;
    public int dataLength = 0;
    ArrayList<String> userList;
    public boolean isFactoryResetSkip;
    private boolean isPaired;
    private boolean isForError8 = false;
    private boolean isForError7 = false;
    public boolean isProxyAlreadyAsso = true;
    public boolean islocalindirect = false;
    public boolean isConnectDevicePerformed = false;
    public boolean isViaProxy = false;
    public BluetoothDevice mDevice;
    public boolean isMacConnectionAllow = false;
    public boolean isConnectUsingSRO = false;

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
                ApacheUtils.printDebugLog(5, "ConnectSRDevice with proxy done");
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
                    ApacheUtils.printDebugLog(5, "proxy already asso in db");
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
}
