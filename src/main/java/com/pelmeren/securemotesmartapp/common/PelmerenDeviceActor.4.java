package com.pelmeren.securemotesmartapp.common;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.util.Log;
import com.pelmeren.securemotesmartapp.activity.SRDeviceListActivity;
import com.pelmeren.securemotesmartapp.main.DialogActivityForFactoryReset;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class PelmerenDeviceActor implements ScanInterface,Runnable{

	public BluetoothDevice mDevice;
	
	public BluetoothGatt mBluetoothGatt;

	public boolean isfact_reset = false;
	
	public boolean isant_nwid = false;
	
	public boolean isauth_command = false;
	
	public int audittrailccount = 0; 
	
	public Context mContext;
	
	public SecuRemoteSmartApp appStorage;
	
	public int totalPacket = 0;
	
	public int UserListPacketID  =1;
	
	public byte[] firmwareFileData;
	
	public long firmwareFileSize;
	
	private boolean isPaired;
	
	private int mBytesSent;
	
	public boolean isProxyAlreadyAsso=true;
	
	public boolean isConnectDevicePerformed = false;
	
	public boolean isViaProxy = false;
	
	public int totalChunkPacket = 0;
	
	public int currentChunkPacket = 1;
	
	public double beginAddress = 0.0;
	
	public boolean localOpeRunning = false;
	
	public boolean islocalindirect = false;
	
	public boolean isMacConnectionAllow = false;
	
	public boolean isConnectUsingSRO = false;
		
	private Thread thread;
	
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
		
		ApacheUtils.printDebugLog(Log.DEBUG, "audit count " + (int) audittrailccount);
		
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
		
		ApacheUtils.printDebugLog(Log.DEBUG, "audit count " + (int) audittrailccount);
		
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
	public Timer failTimer;

	public ConnectionFailerTask failerTask;
	private boolean isTimer5000 = false;
	
	private Timer thumbTimer;
	private StatusThumb thumbTask;
	
	private class StatusThumb extends TimerTask {
		
		String serial = "";
		
		StatusThumb(String serialNumber){
			serial = serialNumber;
		}
		
        /**
         * After the delay, the device is disconnected and the list shows the thumb status.
         */
        public void run() {

    		SRDeviceListActivity.disConnect(serial);
    		broadcastUpdate("com.pelmeren.hickorysmart.ACTION_STATUS_THUMB_DEVICE_LIST", serial);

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
}
