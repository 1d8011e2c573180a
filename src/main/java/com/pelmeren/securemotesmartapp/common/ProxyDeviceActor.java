/*
 * Handles one BLE proxy device found by scanning, from its advertisement to a finished association
 * with the main device. scanRecordParseAndConnect reads the serial number, security level and flag
 * bits from the scan record. connectDevice then opens GATT, and the callback enables notifications
 * on the characteristics the database marks observable. After that, named commands run one GATT
 * operation at a time. A command waits at the head of bdaCommandQueue until a read reply or a
 * status notification on the 2c03 characteristic arrives, and CheckForNextCommand then picks the
 * next step. A Timer disconnects when a step stalls, and disconnectBle, clearResource and the
 * shared flags reset everything for the next connection.
 */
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
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.CharacteristicsModel;
import com.pelmeren.securemotesmartapp.model.OperationModel;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import com.pelmeren.securemotesmartapp.model.WebServiceResponseModel;
import com.pelmeren.securemotesmartapp.wrappers.SRDeviceInformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Implements ScanInterface so scan hits arrive in connectedDevice, WebResponseInterface so the
 * registration reply arrives in onWebResponse, and Runnable so that startThread can run
 * connectDevice on a separate thread.
 */
@SuppressLint("NewApi")
public class ProxyDeviceActor implements ScanInterface, WebResponseInterface, Runnable {
	private static final String TAG = "PDA: ";
	public SecuRemoteSmartApp appStorage;
	public Context mContext;
	/**
	 * parseDataAndRegisterDevice fills these from the database and the proxy's decrypted reply,
	 * and onWebResponse reads them back to store the registration; token holds the first 10 bytes
	 * of that reply as text.
	 */
	String accID = "",adminId ="" ,deviceName ="",location="",token = "";
	/**
	 * Hex text taken from the advertisement by manageFactoryResetToken and passed to
	 * registerSRDevice.
	 */
	public String FactoryResetToken ="";

	public BluetoothAdapter mBluetoothAdapter;
	public BluetoothDevice mDevice;
	public BluetoothGatt mBluetoothGatt;

	/**
	 * isOpeRunning is true from a successful BLE read or write request until its reply is handled,
	 * and both reply callbacks ignore data while it is false. isMacConnectionAllow picks the short
	 * AuthorizeConnection header in makeHeaderByte. isRegistrationSkip stops WriteAssociationInfo
	 * from being queued on the main device and is reset after that command.
	 */
	public boolean isOpeRunning = false, isMacConnectionAllow = false,isRegistrationSkip = false;
	/**
	 * Looked up with the key "RAS" on every new connection; the service and characteristic
	 * database lookups and stored properties are keyed by it.
	 */
	public int deviceId = 0;
	/**
	 * Created in initializVariable; the entry at index 0 is the command in progress, and its
	 * currentModel is the operation awaiting a reply.
	 */
	public ArrayList<BDACommand> bdaCommandQueue;

	public int getDeviceId() {
		return deviceId;
	}
	/**
	 * Descriptors are written one at a time: the head stays queued until onDescriptorWrite reports
	 * success, because Android's BluetoothGatt accepts only one outstanding request.
	 */
	public Queue<BluetoothGattDescriptor> descriptorWriteQueue = new LinkedList<BluetoothGattDescriptor>();

	/*PROPERTIES OF CLASS*/
	public String deviceSerialNumber,deviceMacAddress;
	private boolean isPaired;
	/**
	 * Taken from advertisement byte 23 when it is 0 to 3. A value of 1 or more adds the
	 * ReadSessionID step, and 2 or more encrypts request and reply payloads with key3.
	 */
	private int deviceSecurityType = 0;



	/*KEYS BLOCK*/
	public byte[] key1, key2, key3;

	/*FLAGS*/
	private boolean isConnected = false;

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public BluetoothGatt getmBluetoothGatt() {
		return mBluetoothGatt;
	}


	public void setmBluetoothGatt(BluetoothGatt mBluetoothGatt) {
		this.mBluetoothGatt = mBluetoothGatt;
	}
	

	public boolean isPaired() {
		return isPaired;
	}

	public void setPaired(boolean isPaired) {
		this.isPaired = isPaired;
	}

	/*GETTER SETTER Keys*/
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

	/**
	 * Set on the first STATE_CONNECTED event and cleared by clearResource; repeated connect events
	 * are ignored while it is true.
	 */
	public boolean isConnected() {
		return isConnected;
	}

	public void setConnected(boolean InRange) {
		this.isConnected = InRange;
	}
	
	public int getDeviceSecurityType() {
		return deviceSecurityType;
	}

	public void setDeviceSecurityType(int deviceSecurityType) {
		this.deviceSecurityType = deviceSecurityType;
	}

	public String getDeviceSerialNumber() {
		return deviceSerialNumber;
	}

	public void setDeviceSerialNumber(String deviceSerialNumber) {
		this.deviceSerialNumber = deviceSerialNumber;
	}
	public void setDeviceMacAddress(String deviceMacAddress) {
		this.deviceMacAddress = deviceMacAddress;
	}
	public String getDeviceMacAddress() {
		return deviceMacAddress;
	}

	/**
	 * Must run before any connection or command, because it creates bdaCommandQueue and takes the
	 * adapter from app storage. isForAsso set to true makes ReadSoftwareVersion go on to
	 * ReadDeviceRegistrationProxy when the proxy reported itself unassociated.
	 */
	public void initializVariable(Context mContext,boolean isForAsso,String homeDevice){
		this.mContext = mContext;
		this.appStorage = SecuRemoteSmartApp.get(mContext);
		this.mBluetoothAdapter = appStorage.getBluetoothAdapter();
		bdaCommandQueue = new ArrayList<BDACommand>();
		this.homeDeviceSerailNumber = homeDevice;
		this.isForAsso = isForAsso;
		ApacheUtils.printDebugLog(Log.WARN, "pda initialize");
	}

	/**
	 * Called on disconnect and from disconnectBle. It empties both queues so late callbacks find
	 * nothing to continue. It leaves mBluetoothGatt untouched; disconnectBle closes and clears
	 * that itself.
	 */
	private void clearResource(){
		stopThread();
		setConnected(false);
		isAssocitionProcessRunning= false;
		if(bdaCommandQueue != null && bdaCommandQueue.size()>0){
			bdaCommandQueue.clear();
		}

		if(descriptorWriteQueue != null && descriptorWriteQueue.size()>0){
			descriptorWriteQueue.clear();
		}

	}

	/**
	 * Drives the whole BLE conversation: connect, service discovery, descriptor writes, command
	 * replies, and the status notifications that end write operations.
	 */
	@SuppressLint("NewApi")
	public final BluetoothGattCallback mGattCallback = new BluetoothGattCallback(){
		// RSSI readings are not used.
		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		}

		// Events are ignored while the shared BDA object holds the same serial number as this
		// actor. Statuses 133 or 62 close this GATT and reconnect by the stored MAC up to three
		// times. Trace: failures raise retryCount 0→1→2→3, and the fourth failing event falls
		// through, resets it to 0 and is handled by newState. retryCount is also the command retry
		// counter in processCurrentModel.
		@SuppressLint("NewApi")
		@Override
		public void onConnectionStateChange(BluetoothGatt gattLocal, int status, int newState) {
			super.onConnectionStateChange(gattLocal, status, newState);

			ApacheUtils.printDebugLog(Log.WARN, "PDA connection state "+status+" retryCount "+retryCount);
			if(SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.getDeviceSerialNumber().equalsIgnoreCase(getDeviceSerialNumber())){
				ApacheUtils.printDebugLog(Log.WARN, "PDA connection ignore ");
			}else{
				if((status == 133 || status == 62 ) && retryCount < 3){
					gattLocal.disconnect();
					gattLocal.close();
					// Cleared so that connectDevice creates a fresh BluetoothGatt instead of
					// reusing the closed one.
					mBluetoothGatt = null;
					retryCount ++;
					String macAddress = getDeviceMacAddress();
					connectDevice(null, macAddress);
				}else{
					retryCount = 0;
					if (newState == BluetoothProfile.STATE_CONNECTED){
						try {
							ApacheUtils.printDebugLog(Log.WARN, "PDA connected......."+getDeviceSerialNumber());
							// Only the first CONNECTED event of a connection starts discovery;
							// isConnected stays true until clearResource.
							if(isConnected()){
								ApacheUtils.printDebugLog(Log.WARN, "ignore multiple connection state if found at pda");
								SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "ignore multiple connection state if found at pda");
							}else{
								SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, getDeviceSerialNumber()+" Got Connected");
								setConnected(true);
								// Stale commands or descriptors from an earlier connection would
								// otherwise be taken for this connection's work.
								if(bdaCommandQueue != null && bdaCommandQueue.size()>0){
									bdaCommandQueue.clear();
								}
								if(descriptorWriteQueue != null && descriptorWriteQueue.size()>0){
									descriptorWriteQueue.clear();
								}
								// Read before discovery because getCharacteristicOfServices uses
								// it to match the discovered services against the database.
								setDeviceId(appStorage.getDbhelper().getDeviceId("RAS"));
								boolean isServiceDiscovered = gattLocal.discoverServices();
								ApacheUtils.printDebugLog(Log.WARN, "PDA service discovery "+isServiceDiscovered);
								// A failed discovery request is only logged here; the timer armed
								// in connectDevice is still running and disconnects unless a later
								// step re-arms it.
								if(!isServiceDiscovered){
									SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "is service discover done "+isServiceDiscovered);
								}
							}
						}catch(Exception e){}

					}else if (newState == BluetoothProfile.STATE_DISCONNECTED){
						// The disconnect resets queues and flags through clearResource.
						ApacheUtils.printDebugLog(Log.DEBUG, "pda disconnected.......");
						SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, getDeviceSerialNumber()+" Got Disconnected");
						clearResource();	
					}
				}
			}
		}

		// Handles two kinds of discovery: the first after connecting, which enables notifications,
		// and the rediscovery processCurrentModel asks for after a failed send. The second re-runs
		// the remembered command by name, from its first operation. On failure,
		// intConnectionTimer(false, …) cancels the running timer and starts nothing.
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			super.onServicesDiscovered(gatt, status);
			ApacheUtils.printDebugLog(Log.WARN, "PDA onServicesDiscovered status "+status);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if(isRetryCommand){
					isRetryCommand = false;
					checkAndPerformCommand(retryCommandName);

				}else{
					getCharacteristicOfServices(gatt.getServices());
				}
			}else{
				intConnectionTimer(false, 10*1000);
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG ,"service discovery failed and retry");
			}
		}

		// Matches each discovered service and characteristic against the database for deviceId.
		// For characteristics marked observable (isObservable() == 1) it turns on local
		// notification and queues all of their descriptors, then writes the first one. With
		// nothing queued it only logs, and the command chain does not start.
		private void getCharacteristicOfServices(List<BluetoothGattService> services) {
			for(int i=0;i<services.size();i++){

				int serviceId = appStorage.getDbhelper().getServiceIdFromUUIDAndDeviceId(services.get(i).getUuid(), getDeviceId());
				if(serviceId != -1){
					Hashtable<String, CharacteristicsModel> charHas = appStorage.getDbhelper().getCharacteristicsOfService(serviceId,getDeviceId());
					ArrayList<BluetoothGattCharacteristic> gattCharacteristics = (ArrayList<BluetoothGattCharacteristic>) services.get(i).getCharacteristics();
					for(int j=0;j<gattCharacteristics.size();j++){
						String name = gattCharacteristics.get(j).getUuid().toString().trim();
						// The key is UUID.toString(), which is lower case, so the database keys
						// must be in that same form for a characteristic to match.
						if(charHas != null && charHas.containsKey(name)){
							CharacteristicsModel model = charHas.get(gattCharacteristics.get(j).getUuid().toString().trim());
							if(model.isObservable() == 1){
								// setCharacteristicNotification only enables delivery on the
								// phone; the descriptor write queued below asks the peripheral to
								// send notifications.
								boolean isNotify = getmBluetoothGatt().setCharacteristicNotification(gattCharacteristics.get(j), true);
								if(!isNotify){
									SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG ,"Characteristic notify failed : "+gattCharacteristics.get(j).getUuid().toString().trim());
								}
								ArrayList<BluetoothGattDescriptor> gattdescriptor = (ArrayList<BluetoothGattDescriptor>) gattCharacteristics.get(j).getDescriptors();
								for(int k=0;k<gattdescriptor.size();k++){
									BluetoothGattDescriptor descriptor = gattdescriptor.get(k);
									descriptorWriteQueue.add(descriptor);
								}
							}
						}
					}
				}
			}
			// element() reads the head without removing it; onDescriptorWrite removes it once the
			// write succeeds.
			if(descriptorWriteQueue.size() > 0){
				writeGattDescriptor(descriptorWriteQueue.element());
			}else{
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG ,"Descriptor not found and lost connection");
			}
		}

		// Acts only while a command is at the head and isOpeRunning is set. If the head still has
		// operations left, the value is stored (for ReadDeviceStaticProperties) and the next
		// operation is sent. Example: a command with three reads stores the first two here, and
		// the third removes the command and goes through the branches below. The status argument
		// is not consulted.
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic,int status) {
			super.onCharacteristicRead(gatt, characteristic, status);
			if(bdaCommandQueue != null && bdaCommandQueue.size()>0 && isOpeRunning){
				isOpeRunning = false;
				BDACommand bdaCommand = bdaCommandQueue.get(0);								
				String value = convertCharacteristicsValue(characteristic,bdaCommand);
				ApacheUtils.printDebugLog(Log.WARN, "PDA call read value is "+value);

				if(bdaCommand.operationSequenceList != null && bdaCommand.operationSequenceList.size() != 0){
					if(bdaCommand.commandName.equalsIgnoreCase("ReadDeviceStaticProperties")){
						updateDevicePropertyExist(bdaCommand.currentModel.getCharName(),getDeviceSerialNumber(), getDeviceId(),value);
					}
					processCommand(bdaCommandQueue.get(0));
				}else{
					bdaCommandQueue.remove(0);
					if(bdaCommand.commandName.equalsIgnoreCase("ReadSoftwareVersion")){

						if(value != null && value.length() > 0 ){
							updateDevicePropertyExist(bdaCommand.currentModel.getCharName(),getDeviceSerialNumber(), getDeviceId(),value);
						}
						// The proxy advertised itself as unassociated and this actor runs the
						// association flow, so the registration data is read next. Otherwise keys
						// are loaded and the session or pairing step follows.
						if(!isProxyAlreadyAsso && isForAsso){
							checkAndPerformCommand("ReadDeviceRegistrationProxy");
						}else{
							setKeys();
							performNextOperaton();	
						}
					}else if(bdaCommand.commandName.equalsIgnoreCase("ReadDeviceStaticProperties")){
						if(value != null && value.length() > 0 ){
							updateDevicePropertyExist(bdaCommand.currentModel.getCharName(),getDeviceSerialNumber(), getDeviceId(),value);
						}
						// Error code 0; CheckForNextCommand picks the next command by this one's
						// name.
						CheckForNextCommand(bdaCommand,0);
					}else if(bdaCommand.commandName.equalsIgnoreCase("ReadDeviceRegistrationProxy")){
						// Both the registration read and any other read are decoded by parsedata.
						parsedata(characteristic, bdaCommand);
					}else{
						parsedata(characteristic, bdaCommand);
					}
				}
			}
		}
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		}
		// Only the 2c03 characteristic is acted on; its value is an operation status for the write
		// in progress, and the other matched UUIDs have empty branches.
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic) {
			super.onCharacteristicChanged(gatt, characteristic);

			if (characteristic.getUuid().toString().equalsIgnoreCase("60312c03-45a2-4d08-9863-70c41a134cf5")) {

				BDACommand bdaCommand =null;
				if (bdaCommandQueue != null && bdaCommandQueue.size() > 0) {
					bdaCommand = bdaCommandQueue.get(0);
				}
				// bdaCommand may be null here; convertCharacteristicsValue does not dereference it
				// for this characteristic.
				value = convertCharacteristicsValue(characteristic, bdaCommand);
				ApacheUtils.printDebugLog(Log.WARN, "PDA error code " + value);
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "PDA: ", "Operation status(2c03) is: " + value);

				// Statuses "0", "00" and "11" count as success. Any other status has its top bit
				// stripped, e.g. "133" (0x85) becomes "5", and is only kept in value. The command
				// stays at the head with isOpeRunning still true, so nothing goes on until the 30
				// s timer disconnects.
				if (!value.equalsIgnoreCase("0") && !value.equalsIgnoreCase("00") && !value.equalsIgnoreCase("11")) {
					int opestats = Integer.parseInt(value);
					if(opestats>=128){
						opestats = opestats-128;
					}
					value = String.valueOf(opestats);
					retryCommandName = "";
				} else {

					// Success only counts while a write is outstanding; a second success
					// notification for the same operation is ignored.
					if (bdaCommand != null && isOpeRunning) {
						isOpeRunning = false;
						// Saves the home-to-proxy association in the database with flag 1;
						// RemoveAssociationInfo saves an empty home serial instead.
						if(bdaCommand.commandName.equalsIgnoreCase("WriteAssociationInfo")){
							if(SecuRemoteSmart.BDA != null){
								appStorage.getDbhelper().updateAssociateDevice(homeDeviceSerailNumber,getDeviceSerialNumber(),1);
							}
						}else if(bdaCommand.commandName.equalsIgnoreCase("RemoveAssociationInfo")){
							appStorage.getDbhelper().updateAssociateDevice("",getDeviceSerialNumber(),1);
						}else if(bdaCommand.commandName.equalsIgnoreCase("ReadWriteAccountIDInfo")){
							// ReadWriteAccountIDInfo is finished after its first acknowledged
							// write; any operations left in its list are dropped with it.
							if (bdaCommandQueue != null && bdaCommandQueue.size() > 0) {
								bdaCommandQueue.remove(0);
								CheckForNextCommand(bdaCommand,0);
								return;
							}
						}
						
						// Sends the next operation of the same command, or, when none are left,
						// removes the command and picks the next one.
						if (bdaCommandQueue != null && bdaCommandQueue.get(0).operationSequenceList != null && bdaCommandQueue.get(0).operationSequenceList.size()>0) {
							processCommand(bdaCommandQueue.get(0));
						}else if (bdaCommandQueue != null && bdaCommandQueue.size()>0) {
							bdaCommandQueue.remove(0);
							CheckForNextCommand(bdaCommand,0);
						}
					}
				}
			} else if (characteristic.getUuid().toString().equalsIgnoreCase("60312c04-45a2-4d08-9863-70c41a134cf5")) {
			} else if (characteristic.getUuid().toString().equalsIgnoreCase("60312c05-45a2-4d08-9863-70c41a134cf5")) {
			} else if (characteristic.getUuid().toString().equalsIgnoreCase("00002a19-0000-1000-8000-00805f9b34fb")) {
			} else if (characteristic.getUuid().toString().equalsIgnoreCase("60312c08-45a2-4d08-9863-70c41a134cf5")) {
			}
		}
		// Status 133 cancels the connection timer and stops the descriptor queue. Success removes
		// the written descriptor and writes the next. After the last one it starts the first
		// command, ReadSoftwareVersion. Any other status leaves the queue as it is, and nothing
		// more is written.
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorWrite(gatt, descriptor, status);
			ApacheUtils.printDebugLog(Log.DEBUG, "ondescripter "+status+getDeviceSerialNumber());
			if(status == 133){
				intConnectionTimer(false, 10*1000);
			}else if (status == BluetoothGatt.GATT_SUCCESS) {
				descriptorWriteQueue.remove();
				if (descriptorWriteQueue.size() > 0) {
					writeGattDescriptor(descriptorWriteQueue.element());
				} else {
					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG,"Desciptor write done...char notify done");
					ApacheUtils.printDebugLog(Log.WARN, "PDA descriptor write done");
					checkAndPerformCommand("ReadSoftwareVersion");
				}
			}
		}
	};

	/**
	 * Builds "%02X " text such as "01 A0 " from the bytes. The 2c03 and 2c07 characteristics have
	 * fixed handling. Other characteristics use the current operation's return type: "integer"
	 * parses the hex as a decimal string (0x85 → "133"), and "string" returns the spaced hex
	 * itself. The result is null for empty data or an unmatched return type.
	 */
	public String convertCharacteristicsValue(BluetoothGattCharacteristic characteristic,BDACommand bdaCommand) {
		String value = null;
		final byte[] data = characteristic.getValue();
		if (data != null && data.length > 0) {
			final StringBuilder stringBuilder = new StringBuilder(data.length);
			for (byte byteChar : data) {
				stringBuilder.append(String.format("%02X ", byteChar));
			}
			// With more than one byte, only the first two characters of Utils.padIt's result are
			// parsed. A single byte parses directly, e.g. "0B" → "11", which
			// onCharacteristicChanged treats as success.
			if (characteristic.getUuid().toString().equalsIgnoreCase("60312c03-45a2-4d08-9863-70c41a134cf5")) {
				if (data.length > 1) {
					value = String.valueOf(Long.parseLong(Utils.padIt(stringBuilder.toString().trim().trim()).substring(0, 2), 16));
				} else {
					value = String.valueOf(Long.parseLong(stringBuilder.toString().trim(), 16));
				}
			} else if (characteristic.getUuid().toString().equalsIgnoreCase("60312c07-45a2-4d08-9863-70c41a134cf5")) {
				// Several bytes are returned as Utils.padIt text; a single byte is returned as its
				// decimal value.
				if (data.length > 1) {
					value = Utils.padIt(stringBuilder.toString().trim().trim());
				} else {
					value = String.valueOf(Long.parseLong(stringBuilder.toString().trim(), 16));
				}
			} else {
				// bdaCommand must be non-null from here on, so only onCharacteristicRead, which
				// always passes the head command, reaches this branch.
				if (bdaCommand.currentModel.getCharReturnType().equalsIgnoreCase("integer")) {
					if (characteristic.getUuid().toString().equalsIgnoreCase("860b2c01-e3c5-11e2-a28f-0800200c9a66")) { 
						if (!stringBuilder.toString().trim().equalsIgnoreCase("00")) { 
							value = String.valueOf(Long.parseLong(Utils.padIt(stringBuilder.toString().trim()), 16));
						} else {
							value = String.valueOf(Long.parseLong(stringBuilder.toString().trim(), 16));
						}

					} else {
						value = String.valueOf(Long.parseLong(stringBuilder.toString().trim(), 16));
					}
				} else if (bdaCommand.currentModel.getCharReturnType().equalsIgnoreCase("string")) {
					value = stringBuilder.toString().trim();
				}
			}
		}
		return value;
	}

	/**
	 * The result of writeDescriptor is not checked; progress depends on onDescriptorWrite
	 * arriving.
	 */
	public void writeGattDescriptor(BluetoothGattDescriptor d) {
		d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		getmBluetoothGatt().writeDescriptor(d);
	}

	/**
	 * Mirrors whether the failure timer was last armed or cancelled.
	 */
	public boolean isConnectingRunning = false;
	/**
	 * Cancels any armed timer first, so at most one ConnectionFailerTask is pending. With
	 * isStartTimer true it schedules the task after connTime; connTime is ignored when cancelling.
	 * Example: a successful send arms 30 s, and with no reply in that time the task disconnects.
	 */
	private void intConnectionTimer(boolean isStartTimer,long connTime){
		if(failerTask != null && failTimer != null){
			failerTask.cancel();
			failTimer.cancel();
		}
		isConnectingRunning = isStartTimer;
		if(isStartTimer){
			failTimer = new Timer();
			failerTask = new ConnectionFailerTask();
			// The 50 s repeat does not recur, because the task's first run cancels this timer
			// through intConnectionTimer(false, …).
			failTimer.schedule(failerTask,connTime, 50*1000); 
		}
	}
	public Timer failTimer;
	public ConnectionFailerTask failerTask;
	/**
	 * Runs on the Timer's own thread, not the main thread, and cancels its timer before
	 * disconnecting.
	 */
	public class ConnectionFailerTask extends TimerTask{

		@Override
		public void run() {
			intConnectionTimer(false, 10*1000);
			disconnectBle();
		}
	}

	/**
	 * Kept between scans; a second start calls intVariable on the same scanner instead of creating
	 * another.
	 */
	private ScanDevices scanKitkat;
	/**
	 * Scan results for this serial number come back through connectedDevice; stopping only acts if
	 * a scanner already exists.
	 */
	public void scanDeviceObject(boolean isStartScan,boolean isFoundProxySerialNo){
		if(isStartScan){
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG ,"start scanning");
			if(scanKitkat == null){
				scanKitkat = new ScanDevices(getDeviceSerialNumber(),mContext, this,appStorage,false,true,isFoundProxySerialNo);
			}else{
				scanKitkat.intVariable(mContext, this,getDeviceSerialNumber(),false,true,isFoundProxySerialNo);
			}
		}else{
			if(scanKitkat != null){
				scanKitkat.stopScan();
			}
		}
	}

	/**
	 * A null device is ignored. scanRecordParseAndConnect parses the record and may stop scanning,
	 * but does not call connectDevice.
	 */
	@Override
	public void connectedDevice(BluetoothDevice device, byte[] scanRecord,boolean isProxyDevice) {
		ApacheUtils.printDebugLog(Log.WARN, "PDA proxy device found scan Record "+Utils.byteArrayToHex(scanRecord));
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "PDA proxy device found scan Record "+Utils.byteArrayToHex(scanRecord));
		if(device != null){
			mDevice = device;
			scanRecordParseAndConnect(scanRecord);
		}
	}

	/**
	 * Not used by this actor.
	 */
	@Override
	public void validationDevice(boolean isDevicevalid) {
	}

	/**
	 * Returns false without doing anything when Bluetooth is off. Otherwise it arms a 10 s failure
	 * timer and returns true, even when no device could be resolved or connectGatt threw. Replies
	 * arrive in mGattCallback.
	 */
	public boolean connectDevice(BluetoothDevice mDevice2,String macAddress) {
		boolean isConnectionCreated = false;
		if(!mBluetoothAdapter.isEnabled()){
		}else{
			intConnectionTimer(true, 10*1000);
			try {
				if(mContext != null){
					// With no device object, the stored MAC is turned into a BluetoothDevice, as
					// the reconnect in onConnectionStateChange relies on.
					if(mDevice2 == null && macAddress != null){
						mDevice2 = mBluetoothAdapter.getRemoteDevice(macAddress);
					}
					if(mDevice2 != null){
						ApacheUtils.printDebugLog(Log.WARN, "PDA connect this proxy");
						setDeviceMacAddress(mDevice2.getAddress());
						// autoConnect false asks for a direct connection attempt rather than
						// waiting in the background for the device.
						mBluetoothGatt = mDevice2.connectGatt(mContext, false, mGattCallback);
						setmBluetoothGatt(mBluetoothGatt);
					}else{
						ApacheUtils.printDebugLog(Log.WARN, "PDA ignor this proxy");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			isConnectionCreated = true;
		}
		return isConnectionCreated;
	}

	/**
	 * Turns off app scanning, then checks what is missing. With no device but a known MAC it
	 * connects. With no MAC, or no open GATT, it starts a scan. In these cases the command name is
	 * not stored, and after connecting the chain restarts from discovery and ReadSoftwareVersion.
	 * Only with a device and a GATT does it queue the command.
	 */
	public void checkAndPerformCommand(String command) {
		appStorage.setScanAllow(false);
		ApacheUtils.printDebugLog(Log.WARN, "PDA checkAndPerformCommand "+command);
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "PDA checkAndPerformCommand "+command);
		if (mDevice == null && getDeviceMacAddress() != null) {
			String macAddress = getDeviceMacAddress();
			connectDevice(mDevice, macAddress);
		} else if (mDevice == null && getDeviceMacAddress() == null) {
			scanDeviceObject(true, false);
		} else if (getmBluetoothGatt() == null) {
			scanDeviceObject(true, false);
		} else {
			performCommand(command);
		}
	}

	/**
	 * Builds a BDACommand only when the queue is empty. A request made while a command runs is
	 * logged and dropped, so the queue holds at most one entry from here.
	 */
	public void performCommand(String commandName) {
		if (bdaCommandQueue != null && bdaCommandQueue.size() != 0) {
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "PDA bdaCommandQueue(operationSequenceList) is Not zero ");
		}else{
			BDACommand bdc = new BDACommand(mContext, commandName, getDeviceId(),getDeviceSerialNumber());
			bdaCommandQueue.add(bdc);
			if (bdaCommandQueue.size() == 1) {
				processCommand(bdc);
			}
		}
	}

	/**
	 * Takes the next operation off the command's list and keeps it as currentModel for the reply
	 * callbacks. With an empty list nothing is sent, and the command stays at the head.
	 */
	private void processCommand(BDACommand bdc) {
		if (bdc.operationSequenceList != null && bdc.operationSequenceList.size() > 0) {
			if (bdc.operationSequenceList != null && bdc.operationSequenceList.size() > 0) {
				OperationModel model = bdc.operationSequenceList.get(0);
				bdc.operationSequenceList.remove(0);
				ApacheUtils.printDebugLog(Log.WARN, "PDA Ope Name: " + model.getOperationName());
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "PDA Ope Name: " + model.getOperationName());
				bdc.currentModel = model;
				processCurrentModel(model);
			}
		}
	}

	/**
	 * Looks up the service and characteristic from the operation's UUID strings; UUID.fromString
	 * throws if either is malformed. "Read" issues readCharacteristic. "Write" sends
	 * makeRequestByte's bytes, whose first byte is the numeric opcode in the operation's value. A
	 * missing service or characteristic, or any other operation name, counts as a failed send.
	 */
	private void processCurrentModel(OperationModel model) {
		boolean sendcommand  = false;
		BluetoothGattService service = null;
		UUID serviceUid = null;
		serviceUid = UUID.fromString(model.getServiceUUID());
		service = getmBluetoothGatt().getService(serviceUid);
		BluetoothGattCharacteristic characteristic = null;
		UUID characteristicUid = null;
		characteristicUid = UUID.fromString(model.getCharUUID());

		if (service != null) {
			if (characteristicUid != null) {
				characteristic = service.getCharacteristic(characteristicUid);
			}
		}
		if (characteristic != null) {
			if (model.getOperation().equalsIgnoreCase("Read")) {
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "Read Data from <" + characteristic.getUuid().toString()+">");
				ApacheUtils.printDebugLog(Log.DEBUG, "PDA Read Data from <" + characteristic.getUuid().toString()+">");
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG,  "PDA Read Data from <" + characteristic.getUuid().toString()+">");
				sendcommand = getmBluetoothGatt().readCharacteristic(characteristic);
			} else if (model.getOperation().equalsIgnoreCase("Write")) {
				byte[] byt = makeRequestByte(model.getValue(),model.getOperationName());
				characteristic.setValue(byt);
				sendcommand = getmBluetoothGatt().writeCharacteristic(characteristic);
			}
		}
		/*COMMAND SEND USING BLE*/
		if(model != null && model.getOperation() != null){
			ApacheUtils.printDebugLog(Log.WARN, "PDA is ble "+model.getOperation()+" command success ? "+sendcommand+" ");
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "PDA is ble "+model.getOperation()+" command success ? "+sendcommand+" ");
		}
		/*COMMAND failed*/
		if(!sendcommand){
			// On a failed send, the queue is emptied and the command name kept, then services are
			// rediscovered. onServicesDiscovered restarts the same command from its first
			// operation.
			isOpeRunning = false;
			ApacheUtils.printDebugLog(Log.DEBUG, "command faile "+model.getOperationName());
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA: ",  "command failed and retry count is "+retryCount);
			/*onServiceDiscover if ble command failed*/
			if(retryCount <= retryAllowedCount){
				retryCount ++;
				if(bdaCommandQueue !=null && bdaCommandQueue.size()>0){
					BDACommand bdc = bdaCommandQueue.get(0);
					bdaCommandQueue.clear();
					isRetryCommand = true;
					retryCommandName = bdc.commandName;
					boolean isServiceDiscovered = getmBluetoothGatt().discoverServices();
					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA: ",  "retry service discover.. "+isServiceDiscovered);
					ApacheUtils.printDebugLog(Log.DEBUG, "retry service discover.............................. "+isServiceDiscovered);
				}else{
					retryCount = 0;
				}
			}
		}else{
			// A reply is now expected in onCharacteristicRead or the 2c03 notification, and the 30
			// s timer disconnects if none comes.
			isOpeRunning = true;
			isRetryCommand = false;
			retryCount = 0;
			retryCommandName = "";
			/*SET CONNECTION TIME OUT*/
			intConnectionTimer(true, 30*1000);
		}
	}
	/**
	 * Serial number of the main device, set in initializVariable. It goes into the association and
	 * ConnectSRDevice payloads and is matched against the serials the proxy reports.
	 */
	String homeDeviceSerailNumber = "";
	/**
	 * Needs more than 25 bytes, since bytes 23 to 25 are read directly; manageFactoryResetToken
	 * also reads up to byte 30. A shorter record resets the scanner's isDeviceConnected and is
	 * otherwise ignored.
	 */
	public void scanRecordParseAndConnect(byte[] scanRecord){
		if(scanRecord == null || scanRecord.length <= 25){
			if(scanKitkat != null){
				scanKitkat.isDeviceConnected = false;
			}
			ApacheUtils.printDebugLog(Log.WARN, "PDA scan record too short..ignore it");
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "scan record too short..ignore it");
			return;
		}
		// Sets the serial number first, because the database checks and logs below use it.
		parseSerialNumber(scanRecord);
		String logStr = getDeviceSerialNumber() +" : ";
		// Bytes are signed in Java, so values outside 0–3, negatives included, keep the previous
		// security type.
		int deviceSecLevel = scanRecord[23];
		if (deviceSecLevel >= 0 && deviceSecLevel <= 3){
			setDeviceSecurityType(deviceSecLevel);
		}
		logStr += ", SecLevel "+deviceSecLevel;
		ApacheUtils.printDebugLog(Log.WARN, "audit count "+scanRecord[25]);
		// Byte 24 carries flags; the mask turns it into 0–255 before it is converted to a binary
		// string.
		int fact = (scanRecord[24] & 0xff);
		String binary= Integer.toBinaryString(fact);
		// Left-pads to eight digits so index 7 is the lowest bit, e.g. 0x05 → "101" → "00000101" →
		// factory reset flag true.
		for(int i=binary.length(); i<8; i++) binary="0"+binary;
		ApacheUtils.printDebugLog(Log.WARN, "PDA binary of debug bit "+binary);

		isfact_reset = false;
		if(binary.substring(7, 8).equalsIgnoreCase("1")){
			isfact_reset = true;
		}else{
			isfact_reset = false;
		}
		logStr += ", FactReset "+isfact_reset;
		// The association flag comes from Utils.getBitPosFromByte at position 6.
		if(Utils.getBitPosFromByte(scanRecord[24],6) == 1){
			isProxyAlreadyAsso = true;
		}else{
			isProxyAlreadyAsso = false;
		}
		logStr += ", ProxyDevice Associated ? "+isProxyAlreadyAsso;
		ApacheUtils.printDebugLog(Log.WARN, "PDA , ProxyDevice info  "+logStr);
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "scan record parse: "+logStr);

		// An associated proxy is accepted only when it is in the database and is the device
		// recorded for the home serial. Then the association is saved, the scan stopped (stopScan
		// also disconnects) and the MAC stored. Otherwise the scanner flag is reset. An
		// unassociated proxy gets its factory-reset token instead.
		if(isProxyAlreadyAsso){
			if(appStorage.getDbhelper().checkIsDeviceFound(getDeviceSerialNumber())){
				if(homeDeviceSerailNumber != null && homeDeviceSerailNumber.length() > 0){
					String srNo = appStorage.getDbhelper().getAssociateDeviceSRno(homeDeviceSerailNumber);
					if(srNo != null && srNo.length() > 0 && srNo.equalsIgnoreCase(getDeviceSerialNumber())){
						appStorage.getDbhelper().updateAssociateDevice(homeDeviceSerailNumber, getDeviceSerialNumber(), 1);

						stopScan();
						appStorage.getDbhelper().setDeviceMacAddress(mDevice.getAddress(), getDeviceSerialNumber());
						ApacheUtils.printDebugLog(Log.WARN, "proxy updated");
						SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "proxy updated in db");
					}else{
						if(scanKitkat != null){
							scanKitkat.isDeviceConnected = false;
						}
						ApacheUtils.printDebugLog(Log.WARN, homeDeviceSerailNumber+"is already associated with "+srNo+" but not with "+getDeviceSerialNumber());
						SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, getDeviceSerialNumber()+"is already associated");
					}
				}
			}else{
				if(scanKitkat != null){
					scanKitkat.isDeviceConnected = false;
				}
				ApacheUtils.printDebugLog(Log.WARN, "device not in db");
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "device associated but not in database..ignore it");
			}
		}else{
			/*MANAGE factory reset token*/
			manageFactoryResetToken(scanRecord);
		}

		// Runs for unassociated proxies, and for associated ones when not in association mode. It
		// stops scanning, marks the association process as running and clears
		// BDA.isAllow2SecDisconnect.
		if((!isProxyAlreadyAsso) || (isProxyAlreadyAsso && (!isForAsso))){
			if(scanKitkat != null){
				scanKitkat.stopScan();
			}
			isAssocitionProcessRunning = true;
			SecuRemoteSmart.BDA.isAllow2SecDisconnect = false;
		}
	}
	/**
	 * Set when a suitable proxy is parsed and cleared by clearResource.
	 */
	public boolean isAssocitionProcessRunning = false;
	private Thread thread;
	/**
	 * Connects with the scanned mDevice; the empty MAC string plays no part when mDevice is set.
	 */
	@Override
	public void run() {
		connectDevice(mDevice,"");
	}
	/**
	 * Each call starts a new thread; connectDevice only starts the GATT connection and returns.
	 */
	public void startThread() {
		thread = new Thread(this);
		thread.start();
	}
	/**
	 * The field is cleared before interrupting, so a later startThread always creates a fresh
	 * thread.
	 */
	public void stopThread() {
		if (thread != null) {
			Thread tempThread = thread;
			thread = null;
			tempThread.interrupt();
		}
	}

	/**
	 * Unpadded payload length set by makeHeaderByte or makeProxyRequest; makeRequestByte writes it
	 * as the request's length byte and then resets it to 0.
	 */
	public int dataLength =0;
	/**
	 * Produced from a type 9 record in parsedata, then written and cleared by opcode 10 in
	 * makeRequestByte; WriteSessionID depends on that order.
	 */
	byte[] finalSessionlData;
	/**
	 * Lowest bit of advertisement byte 24, logged by checkPairingAuthCommand.
	 */
	public boolean isfact_reset = false;

	/**
	 * Shared by connection retries (limit 3, in onConnectionStateChange) and command retries
	 * (retryAllowedCount, in processCurrentModel); a success in either path resets it.
	 */
	int retryCount = 0;
	public int retryAllowedCount = 3;
	/**
	 * isRetryCommand tells onServicesDiscovered to re-run retryCommandName. isProxyAlreadyAsso
	 * comes from the advertisement, and isForAsso from initializVariable.
	 */
	private boolean isRetryCommand = false,isProxyAlreadyAsso =false,isForAsso =false;
	public String retryCommandName = "";

	/*GET FACTORY RESET TOKEN VALUE*/
	private void manageFactoryResetToken(byte[] scanRecord) {
		// Any exception, for example from a record shorter than 31 bytes, is logged and leaves
		// FactoryResetToken unchanged.
		try {
			byte lenArray = scanRecord[3];
			// Hex text parsed back and cast to int gives the byte's signed value, e.g. 0x1C → "1c"
			// → 28. A negative byte gives "ffffffxx", which the cast turns negative again, so it
			// never exceeds 23.
			int length = (int) Long.parseLong(Integer.toHexString(lenArray),16);
			int fact = (scanRecord[24] & 0xff);
			String binary= Integer.toBinaryString(fact);
			for(int i=binary.length(); i<8; i++) binary="0"+binary;
			// With a length over 23, bytes 27 to 30 become the token as hex text; shorter records
			// get one of two fixed strings, chosen by the factory reset bit.
			if(length > 23 ){
				byte[] dataFactoryResetTokenArray = Arrays.copyOfRange(scanRecord, 27, 31);
				if(FactoryResetToken != null){
					FactoryResetToken = Utils.bytesToHex(dataFactoryResetTokenArray);
					if(binary.substring(7, 8).equalsIgnoreCase("0") && isProxyAlreadyAsso){
						FactoryResetToken = "01010101";
					}
				}
			}else {
				FactoryResetToken = "01010101";
				if(binary.substring(7, 8).equalsIgnoreCase("1")){
					FactoryResetToken = "00000000";
				}
			}
		} catch (Exception e) {
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "PDA", "@manageFactoryResetToken: Getting factory-reset token Exception: " + e.getMessage());
		}

	}

	/*PARSER METHOD*/
	private void parseSerialNumber(byte[] scanRecord){

		// Bytes 7 to 22 (16 bytes) become 32 hex characters, which are read as four 32-bit words
		// for Utils.decrypt.
		byte[] dataArray = Arrays.copyOfRange(scanRecord, 7, 23);
		String scanData = Utils.bytesToHex(dataArray);

		int data[] = new int[4];
		// Parsing as long and casting keeps the low 32 bits, so "FFFFFFFF" becomes -1 instead of
		// overflowing Integer.parseInt.
		data[0] = (int) Long.parseLong(scanData.substring(0, 8), 16);
		data[1] = (int) Long.parseLong(scanData.substring(8, 16), 16);
		data[2] = (int) Long.parseLong(scanData.substring(16, 24), 16);
		data[3] = (int) Long.parseLong(scanData.substring(24, 32), 16);
		String serialNumber  = Utils.decrypt(data);
		ApacheUtils.printDebugLog(Log.WARN, "PDA serial Number "+serialNumber);
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "PDA serial Number "+serialNumber);
		setDeviceSerialNumber(serialNumber);
	}

	/**
	 * Maps a finished command to the next one. WriteSessionID leads to Pairing. Pairing saves the
	 * MAC and paired state, then leads to ReadWriteAccountIDInfo or ReadDeviceStaticProperties.
	 * ReadDeviceStaticProperties leads to WriteAssociationInfo, and that command ends the
	 * connection after 2 s. OvertheAirUpdate disconnects at once and broadcasts an intent.
	 * Unlisted names, and null, start nothing.
	 */
	public void CheckForNextCommand(BDACommand bdaCommand,int errorCode){
		if(bdaCommand != null){

			if(bdaCommand.commandName.equalsIgnoreCase("WriteSessionID")){
				checkPairingAuthCommand();
			}else if(bdaCommand.commandName.equalsIgnoreCase("Pairing")){
				// Saves the MAC only when the scanned device object exists; connections made from
				// a stored MAC keep the saved value.
				if(mDevice != null && mDevice.getAddress() != null){
					setDeviceMacAddress(mDevice.getAddress());
					appStorage.getDbhelper().setDeviceMacAddress(getDeviceMacAddress(), getDeviceSerialNumber());
				}
				appStorage.getDbhelper().updatePairColumn(getDeviceSerialNumber());
				setPaired(true);
				ApacheUtils.printDebugLog(Log.WARN, "PDA paired successfully ");
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "PDA paired successfully ");
				// Only serials starting with "SRE-02" whose stored software revision converts to
				// 10102 or more get the account ID write first.
				if(getDeviceSerialNumber().startsWith("SRE-02") && (getFirmwareVersion(getDeviceSerialNumber()) >=10102)){
					checkAndPerformCommand("ReadWriteAccountIDInfo");
				}else{
					SecuRemoteSmart.BDA.connectionTimerReload();
					checkAndPerformCommand("ReadDeviceStaticProperties");
				}
				
			}else if(bdaCommand.commandName.equalsIgnoreCase("ReadWriteAccountIDInfo")){
				SecuRemoteSmart.BDA.connectionTimerReload();
				checkAndPerformCommand("ReadDeviceStaticProperties");
			}else if(bdaCommand.commandName.equalsIgnoreCase("AuthorizeConnection")){
				if(mDevice != null){
					setDeviceMacAddress(mDevice.getAddress());
					appStorage.getDbhelper().setDeviceMacAddress(getDeviceMacAddress(), getDeviceSerialNumber());
				}
				checkAndPerformCommand("ReadDeviceStaticProperties");
			}else if(bdaCommand.commandName.equalsIgnoreCase("ReadDeviceStaticProperties")){
				
				// A broadcast with the "checkautofirmwareupgrade" extra goes out before
				// association; association only goes ahead while the main device's BDA connection
				// is up.
				Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_FIRMWARE_SERVICE");
				intent.putExtra("errorCode", "checkautofirmwareupgrade");
				mContext.sendBroadcast(intent);

				// The main device's connection timer is reloaded before the proxy write, so the
				// main connection stays open while the proxy is written.
				if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
					SecuRemoteSmart.BDA.connectionTimerReload();
					checkAndPerformCommand("WriteAssociationInfo");
				} else {
					disconnectBle();
				}
			}else if(bdaCommand.commandName.equalsIgnoreCase("WriteAssociationInfo")){
				ApacheUtils.printDebugLog(Log.WARN, "association written to proxy device "+isRegistrationSkip);
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "PDA association written to proxy device "+isRegistrationSkip);
				
				// queue the association write on the main device too
				if(SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected() && (!isRegistrationSkip)){
					// The queue model has setAuthByPass(true), and the main device is only started
					// here if it has no local operation running. Otherwise the queued entry waits
					// for that device's own queue.
					final OperationQueueModel model = new OperationQueueModel();
					model.setOperationName("WriteAssociationInfo");
					model.setAuthByPass(true);
					SecuRemoteSmart.BDA.operationQueue.add(model);
					if (!SecuRemoteSmart.BDA.isLocalOpeRunning()) {
						SecuRemoteSmart.opeType = "";
						ApacheUtils.printDebugLog(Log.WARN, "WriteAssociationInfo for main device");
						SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "PDA WriteAssociationInfo for main device");
						SecuRemoteSmart.BDA.deviceIsReadyForCommunicationWithSRO("WriteAssociationInfo", null, SecuRemoteSmart.BDA.isConnectUsingSRO);
					}
				}
				// Reset so the next association run writes the main device again unless
				// parseDataAndRegisterDevice sets it once more.
				isRegistrationSkip = false;
				// The 2 s delayed check runs on the main thread through the main Looper.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {

						/* keep the connection while a firmware upgrade is pending for this device */
						if (appStorage.firmwareUpgradeDevices != null
								&& appStorage.firmwareUpgradeDevices.contains(getDeviceSerialNumber())) {
							// A pending firmware upgrade for this serial keeps the link for
							// another 60 s, after which the failure timer disconnects.
							intConnectionTimer(true, 60*1000);
						}else{
							disconnectBle();
						}
					}
				}, 2000);


			}else if(bdaCommand.commandName.equalsIgnoreCase("OvertheAirUpdate")){
				// The BLE link is released before the DFU-mode intent is broadcast.
				disconnectBle();
				Intent intent2 = new Intent("com.pelmeren.hickorysmart.ACTION_DFUMODE");
				mContext.sendBroadcast(intent2);
			}
		}
	}

	/**
	 * Converts the stored "softwareRevision" property of the given serial to a comparable number
	 * through Utils.
	 */
	public int getFirmwareVersion(String serailNumber){
		return  Utils.checksoftwareVerForAnySRDevice(appStorage.getDbhelper().getDeviceSoftwareProperties(serailNumber, "softwareRevision"));
	}

	
	
	/**
	 * Builds a request as opcode, length byte, payload. Opcodes 4 and 6 carry makeHeaderByte, 38,
	 * 40 and 42 makeProxyRequest, 10 the session data and 16 a DFU random; 9, 24, 32 and 39 carry
	 * no payload of their own. The total is padded to the next multiple of 20 and capped at 100.
	 * An unknown opcode yields 20 zero bytes.
	 */
	private byte[] makeRequestByte(String commandValue,String commandName) {
		byte[] request = new byte[100];
		int i = 0;
		boolean isEncryptData = false;
		byte[] headerbyte = null;

		// The operation's value must be a decimal integer string; anything else throws
		// NumberFormatException.
		switch (Integer.parseInt(commandValue)) {
		// The length byte holds the unpadded header length from makeHeaderByte, while the bytes
		// copied are the padded and possibly encrypted array.
		case 4:
			request[i] = 4;
			i++;
			headerbyte = makeHeaderByte(commandName);
			request[i] = (byte) dataLength;
			i++;

			for (int j = 0; j < headerbyte.length; j++) {
				request[j + 2] = headerbyte[j];
				i++;
			}
			dataLength = 0;
			isEncryptData = false;
			break;

		case 6:
			request[i] = 6;
			i++;
			headerbyte = makeHeaderByte(commandName);
			request[i] = (byte) dataLength;
			i++;

			for (int j = 0; j < headerbyte.length; j++) {
				request[j + 2] = headerbyte[j];
				i++;
			}
			dataLength = 0;
			isEncryptData = false;
			break;

		case 9:
			request[i] = 9;
			i++;
			request[i] = 0;
			i++;
			dataLength = 0;
			isEncryptData = true;
			break;

		case 10:

			request[i] = 10;
			i++;
			request[i] = (byte) finalSessionlData.length;
			i++;
			for (int j = 0; j < finalSessionlData.length; j++) {
				request[j + 2] = finalSessionlData[j];
				i++;
			}
			finalSessionlData = null;
			dataLength = 0;
			isEncryptData = false;
			break;

		// The length byte is fixed at 1, and the random value sits in the first byte of a 16-byte
		// block.
		case 16:
			request[i] = 16;
			i++;
			request[i] = 1;
			i++;
			headerbyte = new byte[16];
			int generatedRandom = 0;
			// Redraws until the value is neither 0 nor 100, because both are rejected here; the
			// accepted value is stored in app storage before use.
			while (generatedRandom == 100 || generatedRandom == 0) {
				generatedRandom = appStorage.generateDFURandom();
			}
			appStorage.setDfuRandom(generatedRandom);
			headerbyte[0] = (byte) (generatedRandom & 0xff);
			// For security type 2 or more the block is encrypted with key3; on failure the plain
			// block is sent.
			if (getDeviceSecurityType() >= 2){
				try {
					headerbyte = Utils.encrypt(headerbyte, getKey3());
				} catch (Exception e) {
				}
			}
			for (int j = 0; j < headerbyte.length; j++) {
				request[j + 2] = headerbyte[j];
				i++;
			}
			dataLength = 0;
			isEncryptData = false;
			break;

		case 24:
			request[i] = 24;
			i++;
			request[i] = 0;
			i++;
			dataLength = 0;
			isEncryptData = true;
			break;

		case 32:
			request[i] = 32;
			i++;
			request[i] = 0;
			i++;
			dataLength = 0;
			isEncryptData = true;
			break;

		// Opcodes 38, 40 and 42 share this layout; the payload comes from makeProxyRequest by
		// command name.
		case 38:
			request[i] = 38;
			i++;
			headerbyte = makeProxyRequest(commandName);
			request[i] = (byte) dataLength;
			i++;

			for (int j = 0; j < headerbyte.length; j++) {
				request[j + 2] = headerbyte[j];
				i++;
			}
			dataLength = 0;
			isEncryptData = false;
			break;

		// Sends only the opcode and a zero length byte; dataLength is left as it was.
		case 39:
			request[i] = 39;
			i++;
			request[i] = 0;
			i++;
			isEncryptData = false;
			break;
			
		case 40:
			request[i] = 40;
			i++;
			headerbyte = makeProxyRequest(commandName);
			request[i] = (byte) dataLength;
			i++;

			for (int j = 0; j < headerbyte.length; j++) {
				request[j + 2] = headerbyte[j];
				i++;
			}
			dataLength = 0;
			isEncryptData = false;
			break;
			
		case 42:
			request[i] = 42;
			i++;
			headerbyte = makeProxyRequest(commandName);
			request[i] = (byte) dataLength;
			i++;

			for (int j = 0; j < headerbyte.length; j++) {
				request[j + 2] = headerbyte[j];
				i++;
			}
			dataLength = 0;
			isEncryptData = false;
			break;
		}

		// For opcodes 9, 24 and 32 at security type 2 or more, a 16-byte block created zeroed and
		// encrypted with key3 goes at offset 2, while the length byte stays 0.
		if (isEncryptData && (getDeviceSecurityType() >= 2)) {
			headerbyte = new byte[16];
			try {
				headerbyte = Utils.encrypt(headerbyte, getKey3());
			} catch (Exception e) {}

			for (int j = 0; j < headerbyte.length; j++) {
				request[j + 2] = headerbyte[j];
				i++;
			}
		}
		// Always adds at least one byte: i = 18 → 20, i = 20 → 40, i = 50 → 60.
		int m = i + (20 - (i % 20));

		// Requests are capped at 100 bytes, the size of the working buffer.
		if (m <= 100) {
			headerbyte = Arrays.copyOfRange(request, 0, m);
		} else {
			headerbyte = Arrays.copyOfRange(request, 0, 100);
		}

		ApacheUtils.printDebugLog(Log.DEBUG, "Header Request To Write Data: "+ Utils.byteArrayToHex(headerbyte));
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG,  "Write final data "+Utils.makeDataFormate(Utils.byteArrayToHex(headerbyte)));

		return headerbyte;
	}

	/**
	 * Last status read from the 2c03 notification, as a decimal string.
	 */
	private String value;
	/**
	 * Reads hex text as records: two characters of type, two of length, then the payload with its
	 * length rounded up to a multiple of 16 bytes. Types 9, 39 and 40 each end the loop after
	 * their record. Any exception, such as too short a string, is caught and logged.
	 */
	private void parsedata(BluetoothGattCharacteristic characteristic,BDACommand bdaCommand){
		
		try{
		byte[] data = characteristic.getValue();
		if(data != null && data.length > 0){
			String hexData  = Utils.byteArrayToHex(data);
			int datalen = 0,type =0,i=0,j=2,commandLen =0;
			do{

				if(datalen==hexData.length()){
					return;
				}
				type = Integer.parseInt(hexData.substring(i, i+2),16);
				commandLen = Integer.parseInt(hexData.substring(i+2, i+ j+2),16);
				// Rounds the payload up to whole 16-byte blocks, e.g. 17 → 32 and 32 → 32, since
				// encrypted payloads fill complete blocks.
				if(commandLen % 16 != 0){
					commandLen = commandLen + (16 - commandLen % 16);
				}
				String convertedData = hexData.substring(i+ j+2,i+j+2+(commandLen*2));
				if(type != 9){
					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG , "Read Encrypt data "+Utils.makeDataFormate(hexData));
				}
				byte[] decrypt = null;
				// Types other than 8, 9 and 39 are decrypted with key3 at security type 2 or more;
				// if that fails, the raw bytes are kept.
				if(type != 9 && type != 8 && type != 39){
					decrypt = Utils.hexStringToByteArray(convertedData);
					if(getDeviceSecurityType() >= 2){
						try {
							decrypt = Utils.decryptbytearray(decrypt, getKey3());
							SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG,  "Read Decrypt data "+Utils.makeDataFormate(Utils.byteArrayToHex(decrypt)));
						} catch (Exception e) {
							SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "Ecxeption on decrypt in parsedata "+e.getMessage());
						}
					}
				}
				switch (type) {
				// Session step: the payload is byte-swapped, decrypted with key1, encrypted with
				// key2 and swapped back. The result is stored for WriteSessionID, which is started
				// at once, so keys must be loaded before ReadSessionID runs.
				case 9:
					/*CALCULATION FOR SESSION KEY*/
					String swap = Utils.swapString(convertedData);
					try {
						decrypt = Utils.decryptbytearray
								(Utils.hexStringToByteArray(swap), getKey1());

						decrypt = Utils.encrypt(decrypt, getKey2());
						String convertintoString = Utils.byteArrayToHex(decrypt);
						String swap1 = Utils.swapString(convertintoString);
						finalSessionlData = Utils.hexStringToByteArray(swap1);
						checkAndPerformCommand("WriteSessionID");
						commandLen = 0;

					} catch (Exception ex) {
						SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "Ecxeption on Read Session Data Parsing "+ex.getMessage());
					}

					break;
				// Registration data is de-shuffled and decrypted by Utils without key3;
				// parseDataAndRegisterDevice then reads token and serials from it.
				case 39:
					String deShuffle = Utils.swapString(convertedData);
					byte[] decryptedData = Utils.decryptDeshuffledData(deShuffle);
					if(decryptedData != null){
						parseDataAndRegisterDevice(decryptedData);
					}else{
						ApacheUtils.printDebugLog(Log.WARN, "PDA problem in decrypt data");
						SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "PDA problem in decrypt data");
					}
					commandLen = 0;
					break;
					
				// The decrypted payload needs at least two bytes. When byte 0 is 1 and the record
				// length is between 2 and the payload size, bytes 2 to length-1 are read as a
				// UTF-8 serial and only logged.
				case 40:
					int totalDevice = decrypt[1];
					ApacheUtils.printDebugLog(Log.WARN, "total device "+totalDevice);
					int deviceCount = decrypt[0];
					int deviceNo = Integer.parseInt(hexData.substring(i+2, i+j+2),16);
					if(deviceCount == 1 && deviceNo >= 2 && deviceNo <= decrypt.length){
						decrypt =  Arrays.copyOfRange(decrypt, 2, deviceNo);
						String proxySrNo = new String(decrypt,"UTF-8");
						ApacheUtils.printDebugLog(Log.WARN, "SR Device SR No " + proxySrNo);
					}
					commandLen = 0;
					break;
				}

				// Moves the index past the record just read; any other type keeps the loop going
				// with the next record.
				i = (i+j+1+(commandLen*2));
				datalen = i;
			}while(commandLen!=0);
		}
		
		}catch(Exception e){
		
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "Problem in parse data  "+e.getMessage());
		}
	}
	
	/*parse data for ProxyDevice device registration*/
	private void parseDataAndRegisterDevice(byte[] decryptedData) {
		String serialNo = "";
		// Layout: bytes 0–9 are the token, byte 10 the serial count, then 16-byte serials placed
		// 17 bytes apart. Example: a count of 2 puts serials at 11–26 and 28–43.
		byte[] tokenArray = Arrays.copyOfRange(decryptedData, 0, 10);
		token = new String(tokenArray);

		ApacheUtils.printDebugLog(Log.WARN, "PDA Token : " +token);
		int position = 10;
		// The byte is signed; a count over 10, or a negative one, finds no serial and leads to
		// disconnection.
		int totalDevice = decryptedData[position]; 
		
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "Token : " +token+" total Device "+totalDevice );
		//assume max device is 10
		boolean isValidSerialNo = false;
		if(totalDevice <=10){
			position = position + 1;
			for (int i = 0; i < totalDevice; i++) {
				// Serials are compared case-insensitively with the home device serial, and only
				// while the shared BDA object exists; the first match ends the search.
				byte[] srNoArray = Arrays.copyOfRange(decryptedData, position, position+16);
				serialNo = new String(srNoArray);
				ApacheUtils.printDebugLog(Log.WARN, "PDA serialNo : " +serialNo);
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "serialNo : " +serialNo);
				// check with main Device if found than connect and register
				if(serialNo != null && SecuRemoteSmart.BDA != null && serialNo.equalsIgnoreCase(homeDeviceSerailNumber)){
					isValidSerialNo = true;
					break;
				}
				position = position + 17;
			}
		}
		
		// Three outcomes. With the proxy in the database, association goes ahead (skipping the
		// main device when already linked), or needs a shared account. With the proxy not in the
		// database, it is registered through the web service. Without a matching serial, the proxy
		// is disconnected.
		if(isValidSerialNo){
			ApacheUtils.printDebugLog(Log.WARN, "PDA Token : " +token+" serial number " +serialNo);
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "device sr no matched  "+serialNo);
			if(appStorage.getDbhelper().checkIsDeviceFound(getDeviceSerialNumber())){
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "device already in db");
				String assoDevice = appStorage.getDbhelper().getAssociateDeviceSRno(homeDeviceSerailNumber);
				// The home device is already linked to this proxy, so only the proxy is written,
				// and isRegistrationSkip keeps the main device out of it.
				if(assoDevice != null && assoDevice.length() > 0 && assoDevice.equalsIgnoreCase(getDeviceSerialNumber())){
					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "associated device matched..do asso in proxy only");
					setKeys();
					
					if(SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()){
						isRegistrationSkip = true;
						performNextOperaton();
					}
				}else if(assoDevice == null || assoDevice.length() == 0){//check both are in same account or not
					// With no recorded association, both devices must have the same AccountID in
					// the database before keys are loaded and the flow goes on.
					String accIDMain = appStorage.getDbhelper().getFieldWebDevice("AccountID", serialNo);
					String accIDProxy = appStorage.getDbhelper().getFieldWebDevice("AccountID",getDeviceSerialNumber());
					if(accIDMain != null && accIDProxy!= null && accIDMain.equalsIgnoreCase(accIDProxy)){
						setKeys();
						SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "do asso in both devices");
						if(SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()){
							performNextOperaton();
						}
					}else{
						SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "dont configure as both are in diff acc");
					}
				}else{
					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, homeDeviceSerailNumber+" is already associated with "+assoDevice);
				}
			}else {
				// The account details come from the matched home serial; a proxy not yet in the
				// database is registered under that account.
				accID = appStorage.getDbhelper().getFieldWebDevice("AccountID", serialNo);
				adminId = appStorage.getDbhelper().getAdminIdValidatedAccounts(accID);
				deviceName = appStorage.getDbhelper().getAliasName(serialNo);
				location = appStorage.getDbhelper().getSRDeviceLocation(serialNo);
				ApacheUtils.printDebugLog(Log.WARN, "PDA accID : " + accID+" adminId "+adminId+" deviceName "+deviceName+" location "+location);
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "accID : " + accID+" adminId "+adminId+" deviceName "+deviceName+" location "+location);
				// Registration needs a validated admin id; without one the proxy is disconnected,
				// and onWebResponse continues a successful registration.
				if(adminId != null && adminId.length() > 0){
					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "go for regi of proxy");
					webServiceCall = new WebServiceCall(mContext, false,this);
					webServiceCall.registerSRDevice(adminId, accID,getDeviceSerialNumber() ,token,deviceName+"_Proxy",Utils.isNull(location),FactoryResetToken);
				}else{
					ApacheUtils.printDebugLog(Log.WARN, "PDA admin is not validated yet");
					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "admin is not validated yet");
					disconnectBle();
				}
			}
		}else{
			ApacheUtils.printDebugLog(Log.WARN, "PDA device not found to proxy..disconnecting");
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "sr device not found in proxy..disconnecting");
			disconnectBle();
		}
	}
	public WebServiceCall webServiceCall;
	/**
	 * Acts only when the result's success field equals "True" exactly. The proxy is then saved
	 * under the account, the account re-validated and the device info stored, and the keys are
	 * loaded before the flow goes on. Any other response starts nothing here.
	 */
	@Override
	public void onWebResponse(WebServiceResponseModel webResponse) {
		if(webResponse != null){
			ApacheUtils.printDebugLog(Log.WARN, "PDA onWebResponse "+webResponse.getResult());
		
			if(webResponse.getResponse().getResult().getSuccess().equals("True")){
				String emailAddress = appStorage.getDbhelper().getFieldWebDeviceFromAccountID(
						"EmailAddress", accID);
				String encodedPassword = appStorage.getDbhelper().getFieldWebDeviceFromAccountID(
						"Password", accID);

				String userName = appStorage.getDbhelper().getUserNameUsinguuid(Utils.getUdid(), accID);
				String accountNames = appStorage.getDbhelper().getFieldWebDeviceFromAccountID("AccountName", accID);
				String deviceNames = appStorage.getDbhelper().getFieldWebDeviceFromAccountID("UserDeviceName", accID);
				appStorage.getDbhelper().insertSRDeviceDetailsIntoWebDeviceInfo(
						emailAddress, encodedPassword, adminId,
						accID, accountNames, userName,
						getDeviceSerialNumber(), deviceNames);
				int rememberMe = appStorage.getDbhelper().getRememberStatus(accID);
				appStorage.getDbhelper().saveValidatedAccounts(adminId, accID,rememberMe);
				// Device rows are written only when the response includes SRDeviceInformation; the
				// keys are still loaded from the database either way.
				SRDeviceInformation srDeviceInformation = webResponse.getResponse().getSrDeviceInformation();
				if(srDeviceInformation != null){
					appStorage.getDbhelper().SRDeviceRegistrarDone(getDeviceSerialNumber());
					appStorage.getDbhelper().insertSRDeviceInfo(srDeviceInformation,token,1,"True");
					String userId = appStorage.getDbhelper().getUserIdFromSrNo(homeDeviceSerailNumber);
					appStorage.getDbhelper().insertUserDevice(accID, getDeviceSerialNumber(), userName, userId);
					appStorage.getDbhelper().insertUserDeviceInfo(accID,getDeviceSerialNumber(),
							userName, userId);
				}
				
				setKeys();
				if(appStorage.isAppRunning()){
					Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_AUTO_UNLOCK");
					intent.putExtra("errorCode", "refreshdevucelist");
					mContext.sendBroadcast(intent);
				}
				// Keys are set just above, because the session step in parsedata needs key1 and
				// key2.
				performNextOperaton();
			}
		}
	}
	
	/**
	 * A non-empty list is read in order as key1, key2, key3. A null or empty list keeps the
	 * current keys.
	 */
	private void setKeys() {
		ArrayList<byte[]> list = appStorage.getDbhelper().getcryptokey(getDeviceSerialNumber());
		if(list != null && list.size()>0){
			setKey1(list.get(0));
			setKey2(list.get(1));
			setKey3(list.get(2));
		}
	}

	/*UPDATE VALUE IN DEVICE*/
	private void updateDevicePropertyExist(String keyName,String srNo,int deviceId,String value){
		// Updates the property row if it exists and inserts it otherwise, so repeated reads never
		// duplicate a row.
		boolean isExist = appStorage.getDbhelper().isDevicePropertiesExist(keyName, srNo, deviceId);
		if(isExist){
			appStorage.getDbhelper().updateDeviceProperties(keyName, srNo, deviceId, value);
		}else{
			appStorage.getDbhelper().insertDeviceProperties(keyName, srNo, deviceId, value);
		}
	}
	
	/**
	 * Security type 1 or more reads a session ID first: its type 9 reply leads to WriteSessionID,
	 * then through CheckForNextCommand to Pairing. Type 0 goes straight to Pairing.
	 */
	public void performNextOperaton() {
		if(getDeviceSecurityType() >= 1){
			checkAndPerformCommand("ReadSessionID");
		}else{
			checkPairingAuthCommand();
		}
	}

	/**
	 * Refreshes isPaired from the database, but Pairing is requested whatever the result.
	 */
	private void checkPairingAuthCommand() {
		setPaired(appStorage.getDbhelper().isPaired(getDeviceSerialNumber()));
		ApacheUtils.printDebugLog(Log.WARN, "checkPairingAuthCommand isPaired "+isPaired()+" isFactReset "+isfact_reset);
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "checkPairingAuthCommand isPaired "+isPaired()+" isFactReset "+isfact_reset);
		checkAndPerformCommand("Pairing");
	}

	/**
	 * Stops scanning and also ends any open link, since disconnectBle is part of stopping.
	 */
	public void stopScan(){
		if(bdaCommandQueue != null){
			bdaCommandQueue.clear();
		}
		if(scanKitkat != null){
			scanKitkat.stopScan();
		}
		disconnectBle();
	}
	
	/*
	 * DISCONNECTED  BLE CONNECTION
	 */
	public void disconnectBle(){
		// Disconnects and closes the GATT, then clears the reference so checkAndPerformCommand
		// will scan or connect again. Any exception is swallowed.
		try{
			if(getmBluetoothGatt() != null){
				getmBluetoothGatt().disconnect();

				if(getmBluetoothGatt() != null){
					getmBluetoothGatt().close();
				}
				setmBluetoothGatt(null);
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "Disconnect BLE.");
			}
			// State is reset here directly instead of waiting for a disconnect callback.
			clearResource();	
			intConnectionTimer(false, 10*1000);
		}catch(Exception e){	}
	}

	/*MAKE REQUEST HEADER BYTE FOR PAIRING AND AUTHROIZE*/
	private byte[] makeHeaderByte(String commandName) {
		byte[] headerbyte = null;
		// Builds a payload in a 64-byte buffer. The content must fit in 64 bytes, since writing
		// past index 63 throws. dataLength ends as the unpadded length, which makeRequestByte uses
		// as the length byte.
		dataLength = 0;
		headerbyte = new byte[64];
		byte[] serialNumber;

		// The short form used when MAC connection is allowed holds only the device UDID and the
		// 4-byte time.
		if(isMacConnectionAllow && commandName.equalsIgnoreCase("AuthorizeConnection")){
			byte[] udid = Utils.hexStringToByteArray(Utils.getUdidForDevice().trim());
			for (int k = 0; k < udid.length; k++) {
				headerbyte[dataLength] = udid[k];
				dataLength++;
			}
			try {
				byte[] utcTime = getCurrentTimePairAuthorize();
				for (int k = 0; k < utcTime.length; k++) {
					headerbyte[dataLength] = utcTime[k];
					dataLength++;
				}
			} catch (Exception e) {}	

		}else{
			// The full form is serial bytes, the stored security token, UDID bytes and the 4-byte
			// time, in that order.
			serialNumber =  getDeviceSerialNumber().getBytes();
			ApacheUtils.printDebugLog(Log.WARN, "PDA serialNumber "+Utils.byteArrayToHex(serialNumber));
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "PDA serialNumber "+Utils.byteArrayToHex(serialNumber));
			for (int k = 0; k < serialNumber.length; k++) {
				headerbyte[dataLength] = serialNumber[k];
				dataLength++;
			}

			byte[] secToken = appStorage.getDbhelper().getSecurityToken(getDeviceSerialNumber()).getBytes();
			ApacheUtils.printDebugLog(Log.WARN, "PDA secToken length "+secToken.length);
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "PDA secToken length "+secToken.length);

			for(int k=0;k<secToken.length;k++){
				headerbyte[dataLength] = secToken[k];
				dataLength++;
			}
			ApacheUtils.printDebugLog(Log.DEBUG, "BDA: user UUID "+ Utils.getUdidForDevice().trim());
			byte[] udid = Utils.hexStringToByteArray(Utils.getUdidForDevice().trim());
			ApacheUtils.printDebugLog(Log.WARN, "udid "+Utils.getUdidForDevice().trim());
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "PDA udid "+Utils.getUdidForDevice().trim());

			for (int k = 0; k < udid.length; k++) {
				headerbyte[dataLength] = udid[k];
				dataLength++;
			}
			try {
				byte[] utcTime = getCurrentTimePairAuthorize();
				for (int k = 0; k < utcTime.length; k++) {
					headerbyte[dataLength] = utcTime[k];
					dataLength++;
				}
			} catch (Exception e) {}
		}

		/*EXTRA BYTES FOR AUTHORIZE AND PAIRING ONLY*/
		if(commandName.equalsIgnoreCase("AuthorizeConnection") || commandName.equalsIgnoreCase("Pairing")){

			// AuthorizeConnection adds one zero byte before the 5-byte bundle; Pairing adds only
			// the bundle.
			if(commandName.equalsIgnoreCase("AuthorizeConnection")){
				headerbyte[dataLength] = 0x00;
				dataLength++;
			}

			byte[] bundleByte = getComRetailBundle(commandName);

			for (int k = 0; k < bundleByte.length; k++) {
				headerbyte[dataLength] = bundleByte[k];
				dataLength++;
			}
		}
		// Always rounds up by at least one byte, e.g. 45 → 48 and 48 → 64; anything past 64 is
		// capped at 64.
		int m = dataLength + (16 - (dataLength % 16));
		ApacheUtils.printDebugLog(Log.WARN, "Header Request To Write length : "+ headerbyte.length);

		if (m <= 64) {
			headerbyte = Arrays.copyOfRange(headerbyte, 0, m);
		} else {
			headerbyte = Arrays.copyOfRange(headerbyte, 0, 64);
		}

		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG,  "Header Request To Write length : "+headerbyte.length);

		// Encrypted with key3 at security type 2 or more; if encryption fails, the buffer is
		// zero-filled.
		if (getDeviceSecurityType() >= 2) {
			try {
				headerbyte = Utils.encrypt(headerbyte, getKey3());
			} catch (Exception ex) {
				Arrays.fill(headerbyte, (byte) 0);
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "Exception on encrypt in makeHeaderByte "+ex.getMessage());
			}
		}

		return headerbyte;
	}

	/*MAKE REQUEST HEADER BYTE FOR PROXY COMMAND*/
	private byte[] makeProxyRequest(String commandName) {
		byte[] headerbyte = null;
		// Payloads by command name are padded to a multiple of 16 bytes, capped at 64, and
		// encrypted with key3 at security type 2 or more. If encryption fails, the plain bytes are
		// sent.
		dataLength=0;
		if(commandName.equalsIgnoreCase("WriteAssociationInfo")){
			// Layout: 0x02, 0x01, the home serial bytes and the account ID with dashes removed, as
			// hex bytes. A 16-byte serial and a 32-hex-digit account ID fill all 34 bytes;
			// dataLength 34 then pads to 48.
			headerbyte = new byte[34];
			byte[] serialNumber =  homeDeviceSerailNumber.getBytes();
			ApacheUtils.printDebugLog(Log.WARN, "PDA serialNumber "+Utils.byteArrayToHex(serialNumber)+" array length "+serialNumber.length);
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "serialNumber "+Utils.byteArrayToHex(serialNumber)+" array length "+serialNumber.length);

			/*Association request model*/
			headerbyte[dataLength++] = 0x02;
			headerbyte[dataLength++] = 0x01;
			for (int k = 0; k < serialNumber.length; k++) {
				headerbyte[dataLength] = serialNumber[k];
				dataLength++;
			}

			// This accID is local; the field used for registration keeps its own value.
			String accID = appStorage.getDbhelper().getAccountIDFromSerialNumber(getDeviceSerialNumber()).replace("-","");
			ApacheUtils.printDebugLog(Log.WARN, "accID write asso pda "+accID);
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "accID write asso pda "+accID);
			byte[] accountID = Utils.hexStringToByteArray(accID);

			ApacheUtils.printDebugLog(Log.WARN, "acc id lenght "+accountID.length+" datalenght is "+dataLength);
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "acc id lenght "+accountID.length+" datalenght is "+dataLength);
			for(int l=0;l<accountID.length;l++){
				headerbyte[dataLength] = accountID[l];
				dataLength++;
			}
		}else if(commandName.equalsIgnoreCase("RemoveAssociationInfo")){
			// A one-byte payload; padding turns it into 0x03 followed by 15 zero bytes, since
			// copyOfRange fills the extra bytes with zeros.
			headerbyte = new byte[]{0x03};
			dataLength++;
		}else if(commandName.equalsIgnoreCase("ConnectSRDevice")){
			// The home serial fills a 16-byte buffer, so a serial longer than 16 bytes would
			// overflow it.
			headerbyte = new byte[16];
			byte[] serialNumber =  homeDeviceSerailNumber.getBytes();
			ApacheUtils.printDebugLog(Log.WARN, "PDA ConnectSRDevice serialNumber "+homeDeviceSerailNumber+" array length "+serialNumber.length);
			for (int k = 0; k < serialNumber.length; k++) {
				headerbyte[dataLength] = serialNumber[k];
				dataLength++;
			}
		}else if(commandName.equalsIgnoreCase("GetProxyInfo")){
			headerbyte = new byte[]{0x01};
			dataLength++;
		}else if(commandName.equalsIgnoreCase("ReadWriteAccountIDInfo")){
			// 0x02 followed by the account ID bytes at index 1, so up to 16 ID bytes fit.
			headerbyte = new byte[17];
			headerbyte[0] = 0x02;
			dataLength++;

			String accID = appStorage.getDbhelper().getAccountIDFromSerialNumber(getDeviceSerialNumber()).replace("-","");
			byte[] accountID = Utils.hexStringToByteArray(accID);
			ApacheUtils.printDebugLog(Log.WARN, "ReadWriteAccountIDInfo "+accID+" "+Arrays.toString(accountID));
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAG, "ReadWriteAccountIDInfo "+accID+" "+Arrays.toString(accountID));
			for(int k=0;k<accountID.length;k++){
				headerbyte[k+1] = accountID[k];
				dataLength++;
			}
		}
		// Same rounding as makeHeaderByte: a dataLength of 1 gives 16, and 34 gives 48.
		int m = dataLength + (16 - (dataLength % 16));

		if (m <= 64) {
			headerbyte = Arrays.copyOfRange(headerbyte, 0, m);
		} else {
			headerbyte = Arrays.copyOfRange(headerbyte, 0, 64);
		}

		if (getDeviceSecurityType() >= 2) {
			try {
				headerbyte = Utils.encrypt(headerbyte, getKey3());
			} catch (Exception ex) {
			}
		}
		return headerbyte;
	}

	/**
	 * Returns the estimated epoch seconds as 4 big-endian bytes, e.g. 0x01020304 → {01, 02, 03,
	 * 04}.
	 */
	public byte[] getCurrentTimePairAuthorize() {
		long utcTime = getRealEpochTimeForWeb();

		// The cast keeps the low 32 bits of the seconds value.
		int epoch = (int) utcTime;

		byte[] utcResult = new byte[4];
		utcResult[3] = (byte) (epoch & 0xFF);
		utcResult[2] = (byte) ((epoch >> 8) & 0xFF);
		utcResult[1] = (byte) ((epoch >> 16) & 0xFF);
		utcResult[0] = (byte) ((epoch >> 24) & 0xFF);

		return utcResult;
	}

	/**
	 * Adds the whole seconds passed on the phone clock since the stored reading to the stored
	 * epoch. Example: stored epoch E read at local time T ms; at T + 90500 ms it returns E + 90.
	 */
	private long getRealEpochTimeForWeb() {
		long elapsedTime = System.currentTimeMillis() - appStorage.getGlobalCurrentUtcTime();
		return appStorage.getGlobalEpochTime() + (elapsedTime / 1000);
	}

	/*BUILD THE COM RETAIL BUNDLE BYTES*/
	private byte[] getComRetailBundle(String commandName) {
		// Bytes 1 to 4 of the 5-byte bundle stay zero; only byte 0 is set.
		byte[] authBundleByte = new byte[5];
		// Five zero bits, then the authorization, retry and DFU bits, make an eight-character
		// binary string.
		StringBuilder builder = new StringBuilder("00000");

		String noneAuthRetryBitOne = "0", authorizationBitOne = "0",dfuEnabledBitOne = "0";
		builder.append(authorizationBitOne);//6th bit

		builder.append(noneAuthRetryBitOne);//7th bit

		// Only the last bit varies. With a network it stays 0, so byte 0 is 0; without one the
		// string is "00000001", so byte 0 is 1.
		if(ApacheUtils.isNetworkAvailable(mContext)){
			dfuEnabledBitOne = "0"; 
		}else{
			dfuEnabledBitOne = "1";
		}
		builder.append(dfuEnabledBitOne);
		String secBundle = builder.toString();
		int intVal = Integer.parseInt(secBundle, 2);
		authBundleByte[0] = (byte) intVal;
		return authBundleByte;
	}
}
