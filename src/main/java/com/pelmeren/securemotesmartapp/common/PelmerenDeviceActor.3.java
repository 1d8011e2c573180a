package com.pelmeren.securemotesmartapp.common;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;
import com.pelmeren.securemotesmartapp.main.DialogActivityForFactoryReset;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.AuditModel;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Holds the connection state for one lock device and drives its scan, connect and command flow.
 * appStorage, mContext and bdaCommandQueue stay null until initializVariable runs.
 */
@SuppressLint("NewApi")
public class PelmerenDeviceActor implements ScanInterface, Runnable {

	public String deviceMacAddress;
	public String deviceSerialNumber;
	public BluetoothDevice mDevice;
	public BluetoothGatt mBluetoothGatt;
	public Context mContext;
	public BluetoothAdapter mBluetoothAdapter;
	public Intent remoteOpeServiceIntent;
	private MessagesModel messagesModel;
	private MessagesModel messagesModelProgress;

	private boolean isPaired;
	/**
	 * A security type of 0 sends performNextOperaton down the pairing path.
	 */
	private int deviceSecurityType= 0, serverSecurityType = 0;

	public String OperationType;
	public ArrayList<BDACommand> bdaCommandQueue;
	public SecuRemoteSmartApp appStorage;
	public ArrayList<String> sameNWIDSRDeviceList;
	private ArrayList<String> insertedRecordList = new ArrayList<String>();
	private ArrayList<AuditModel> auditTrailModelList = new ArrayList<AuditModel>();
	/**
	 * Emptied by clearData at the start of each scan.
	 */
	public Queue<BluetoothGattDescriptor> descriptorWriteQueue = new LinkedList<BluetoothGattDescriptor>();

	private int autoLockTimer;
	private int TxPower;
	private int AdvInterval;
	
	private ProxyDeviceActor proxyBDA = null;
	
	byte[] bytTempData = null;
	private boolean isExteriorEnable = false, isMotionEnable = false,
			isAutoUnlockEnable = false, isAutoLockEnable = false,
			isautoConnect = false;
	public String currentStatus,commandname;
	private boolean isConnected = false;
	private boolean isRssiInRange = false;
	/**
	 * Stays at 100 until a battery level is set.
	 */
	private int batteryLevel = 100;
	public int deviceId = 0;
	public int retryCount = 0;
	/**
	 * Stays at -1 until setvariable loads the firmware version.
	 */
	public int softwareVer =-1;
	private boolean isTimer5000 =false;

	public byte[] key1,key2,key3;
	
	private boolean isKeelerAudio = true;
	public boolean isFactoryResetSkip;
	public boolean isAdvDataCommandDone = false;
	public boolean isConectionDone=false;
	public boolean isDisAllowCommandClear=false;
	public String logicalName = "",KeelerBattery = "Alkaline";
	public int serverDeviceType = 0;
	public int isBle = 0;
	private boolean isProximityEnable = false;
	public boolean isfact_reset = false;
	public boolean isNewDevkit = false;
	public boolean isSoundPlay = false;
	public boolean localOpeRunning = false;
	public boolean isProxyAlreadyAsso = true;
	public boolean isConnectDevicePerformed = false;
	public boolean isViaProxy = false;
	public boolean islocalindirect = false;
	public boolean isMacConnectionAllow = false;
	public boolean isConnectUsingSRO = false;
	public boolean isConnectUsingSROForDeviceDiagnostic = false;
	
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
				ApacheUtils.printDebugLog(5, "BDA : removed association bca device is factory reset");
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


		ApacheUtils.printDebugLog(5,"go to direct connect");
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
}
