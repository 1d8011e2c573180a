/*
 * Pairs a keyfob over Bluetooth LE and writes the selected device's stored crypto keys to it.
 * scanDeviceObject starts a ScanKeyFob scan, and the connectedDevice callback loads keys from the
 * database before a background thread opens the GATT connection under a 30-second timeout. From
 * there the GATT callbacks drive a fixed chain: service discovery, notification-descriptor writes
 * one at a time, reads of the keyfob's static properties, then a numbered series of encrypted
 * configuration writes, ending when a notification returns the keyfob's ID. bdaCommandQueue and
 * currentOperationReq hold the progress and are reset on disconnect; results leave as broadcast
 * intents, and the GATT handle is a static shared by every instance.
 */
package com.pelmeren.securemotesmartapp.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.CharacteristicsModel;
import com.pelmeren.securemotesmartapp.model.KeyfobUserInfo;
import com.pelmeren.securemotesmartapp.model.OperationModel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * This Class represents KeyfobDeviceActor Operation
 *
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class KeyfobDeviceActor implements ScanInterface, Runnable {

	//Variables
	public static BluetoothGatt mBluetoothGattForKeyfob;
	/**
	 * Last characteristic delivered by onCharacteristicChanged; it is overwritten on every
	 * notification.
	 */
	public BluetoothGattCharacteristic characteristic;
	private BluetoothDevice mDevice;
	private int deviceId;

	private Context mContext;
	/**
	 * Only index 0 is ever acted on, and performCommand adds a command only to an empty list, so
	 * in the shown flow it holds at most one command.
	 */
	public ArrayList<BDACommand> bdaCommandQueue;
	/**
	 * The head stays queued until onDescriptorWrite confirms it, because Android's GATT client
	 * runs one operation at a time; writing the next descriptor earlier would be dropped.
	 */
	private Queue<BluetoothGattDescriptor> descriptorWriteQueue = new LinkedList<BluetoothGattDescriptor>();
	BDACommand bdc;
	/**
	 * serialNumber keys the crypto-key lookups and packet 0; value holds the last converted
	 * notification.
	 */
	private String serialNumber, value;
	/**
	 * Loaded in connectedDevice; makeRequestByte sends them as packets 2 to 4.
	 */
	public byte[] key1, key2, key3;
	/**
	 * Index of the next configuration packet for makeRequestByte; writeCharacteristic advances it
	 * after each write callback, and a disconnect resets it to 0.
	 */
	public int currentOperationReq;
	public String keyfobUUID = "";
	public String keyfobSerialNumber = "";
	public String keyfobModelNumber = "";
	/**
	 * Created in connectDevice and cancelled on success, on disconnect, on a new scan, or by the
	 * task itself when it fires.
	 */
	public Timer timer;
	public ScanKeyFob scan;
	public ConnectionFailerTask scheduleTask;
	/**
	 * A new instance per connection receives the static-property reads; it is nulled on
	 * disconnect.
	 */
	public KeyfobUserInfo keyfobModel;
	private SecuRemoteSmartApp appStorage;
	/**
	 * stopThread nulls this before interrupting, and run checks it, so a stopped thread never
	 * connects.
	 */
	private Thread thread;
	//proxy support keyfob
	public byte[] proxyKey1, proxyKey2, proxyKey3;
	public String proxySerialNumber;
	/**
	 * Set only when the scan record flags proxy support and the database yields proxy keys; it
	 * extends the configuration packets from indices 0–5 to 0–9.
	 */
	public boolean isProxyConfigure = false;

	public byte[] getProxyKey1() {
		return proxyKey1;
	}

	public void setProxyKey1(byte[] proxyKey1) {
		this.proxyKey1 = proxyKey1;
	}

	public byte[] getProxyKey2() {
		return proxyKey2;
	}

	public void setProxyKey2(byte[] proxyKey2) {
		this.proxyKey2 = proxyKey2;
	}

	public byte[] getProxyKey3() {
		return proxyKey3;
	}

	public void setProxyKey3(byte[] proxyKey3) {
		this.proxyKey3 = proxyKey3;
	}

	public void setKey1(byte[] key) {
		key1 = key;
	}

	public void setKey2(byte[] key) {
		key2 = key;
	}

	public void setKey3(byte[] key) {
		key3 = key;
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

	//Returns current GATT instance
	public static BluetoothGatt getmBluetoothGatt() {
		return mBluetoothGattForKeyfob;
	}

	//Set Current device GATT instance
	public void setmBluetoothGatt(BluetoothGatt mBluetoothGatt) {
		mBluetoothGattForKeyfob = mBluetoothGatt;
	}

	public void setkeyfobUUID(String keyfobID) {
		keyfobUUID = keyfobID;
	}

	public String getkeyfobUUID() {
		return keyfobUUID;
	}

	public void setkeyfobSerialNumber(String serailnumber) {
		keyfobSerialNumber = serailnumber;
	}

	public String getkeyfobSerialNumber() {
		return keyfobSerialNumber;
	}

	public String getKeyfobModelNumber() {
		return keyfobModelNumber;
	}

	public void setKeyfobModelNumber(String keyfobModelNumber) {
		this.keyfobModelNumber = keyfobModelNumber;
	}

	//Initializes context, storage and command queue
	public void initializVariable(Context context) {
		mContext = context;
		// The application object supplies the database helper used for keys, device IDs and
		// service lookups.
		appStorage = (SecuRemoteSmartApp) mContext.getApplicationContext();
		bdaCommandQueue = new ArrayList<BDACommand>();
		// serialNumber is assigned only when both static fields are non-null; otherwise it keeps
		// any earlier value, which connectedDevice and packet 0 then use.
		if (SecuRemoteSmart.home_screen_device_name != null && SecuRemoteSmart.BDA != null) {
			serialNumber = SecuRemoteSmart.home_screen_device_name;
			appStorage.getDbhelper().getcryptokey(serialNumber);
		}
	}

	//Starts scanning for the keyfob.
	public void scanDeviceObject() {
		//Cancel pending timeout
		if (scheduleTask != null && timer != null) {
			scheduleTask.cancel();
			timer.cancel();
		}
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "Keyfob BDA: ", "start scanning");
		// Passing this registers the actor as the ScanInterface that receives scan results.
		scan = new ScanKeyFob(mContext, this);
	}

	//This function start bluetooth connection
	@Override
	public void connectedDevice(final BluetoothDevice mDevice, byte[] scanRecord, boolean isProxyScanRes) {
		// Kept for run, and for checkAndPerformCommand, which rescans when it is null.
		this.mDevice = mDevice;
		//getting the keys of current device from database.
		ArrayList<byte[]> arrByteKey = appStorage.getDbhelper().getcryptokey(serialNumber);
		// The lookup must return at least three entries, taken in key1, key2, key3 order.
		setKey1(arrByteKey.get(0));
		setKey2(arrByteKey.get(1));
		setKey3(arrByteKey.get(2));
		// Byte 26 of the raw advertisement equal to 1 marks a keyfob able to take proxy keys;
		// records of 26 bytes or fewer skip the check.
		if (scanRecord != null && scanRecord.length > 26 && scanRecord[26] == 1) {
			boolean isDeviceAsso = appStorage.getDbhelper().isDeviceAssociated(serialNumber);
			boolean isProxyDevice = appStorage.getDbhelper().isProxyDevice(serialNumber);
			//for Proxy support device
			if (isDeviceAsso && !isProxyDevice) {
				proxySerialNumber = appStorage.getDbhelper().getProxyAssociatedSRDevice(true, serialNumber);
				if (proxySerialNumber != null && proxySerialNumber.length() > 0) {
					//getting the keys of proxy device from database.
					arrByteKey = appStorage.getDbhelper().getcryptokey(proxySerialNumber);
					if (arrByteKey != null && arrByteKey.size() > 0) {
						isProxyConfigure = true;
						setProxyKey1(arrByteKey.get(0));
						setProxyKey2(arrByteKey.get(1));
						setProxyKey3(arrByteKey.get(2));
					}
				}
			}
		}

		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "KeyfobDeviceActor",
				"is support proxy " + isProxyConfigure);
		// Broadcast before connecting, since the connection itself runs on a separate thread.
		broadcastUpdate("com.pelmeren.hickorysmart.ACTION_KEYFOB_START_ANIM");
		//connect bluetooth
		startThread();

	}

	//Run connect bluetooth and call result
	@Override
	public void run() {
		// A no-op once stopThread has cleared the field.
		if (thread != null) {
			connectDevice(mDevice);
		}
	}

	//Start Thread
	public void startThread() {
		thread = new Thread(this);
		thread.start();
	}

	//Stop Thread
	public void stopThread() {
		Thread tempThread = thread;
		if (thread != null) {
			// The field is cleared before the interrupt so a run that has not started yet sees
			// null and skips the connection.
			thread = null;
			tempThread.interrupt();
		}
	}

	//Connect current device in background thread
	@SuppressLint("NewApi")
	public boolean connectDevice(final BluetoothDevice mDevice) {

		// Each attempt gets a new timer; ConnectionFailerTask first fires after 30 seconds and
		// cancels itself on that run, so the 50-second period never repeats it.
		timer = new Timer();
		scheduleTask = new ConnectionFailerTask();
		// schedule the task to run after delayTime(30 sec) and set next run
		// time(50 sec)
		timer.schedule(scheduleTask, 30000L, 50000L);

		// The timer is already armed, so a null device still ends in the timeout broadcast about
		// 30 seconds later.
		if (mDevice == null) {
			return false;
		}

		else {
			try {
				// Connect to GATT server.
				if (mContext != null) {
					//Connect
					mBluetoothGattForKeyfob = mDevice.connectGatt(mContext, false, mGattCallbackForKeyfob);
					setmBluetoothGatt(mBluetoothGattForKeyfob);
					keyfobModel = new KeyfobUserInfo();
					return true;
				}
			} catch (Exception e) {
				return true;
			}
			return true;
		}

	}

	//Create an callback object
	public final BluetoothGattCallback mGattCallbackForKeyfob = new BluetoothGattCallback() {
		// On connect the thread is stopped and deviceId is looked up under "Keyfob" before
		// discovery, because service matching needs it. On disconnect the timeout, queue, counter,
		// GATT handle and model are all reset before the broadcast, so the next connection starts
		// configuration from packet 0.
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			String intentAction;
			if (newState == BluetoothProfile.STATE_CONNECTED) { //Bluetooth State is connected
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "KeyfobDeviceActor",
						"Device Connected.");
				intentAction = "com.pelmeren.hickorysmart.ACTION_KEYFOB_GATT_CONNECTED";
				broadcastUpdate(intentAction);
				stopThread();
				deviceId = appStorage.getDbhelper().getDeviceId("Keyfob");
				// Attempts to discover services after successful connection.
				if (mBluetoothGattForKeyfob != null) {
					Utils.isKeyConnected = true;
					mBluetoothGattForKeyfob.discoverServices();
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) { //Bluetooth State is disconnect
				intentAction = "com.pelmeren.hickorysmart.ACTION_KEYFOB_GATT_DISCONNECTED";
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "KeyfobDeviceActor",
						"Device Disconnected.");
				if (scheduleTask != null && timer != null) {
					scheduleTask.cancel();
					timer.cancel();
				}
				bdaCommandQueue.clear();
				currentOperationReq = 0;
				if (getmBluetoothGatt() != null) {
					getmBluetoothGatt().close();
				}
				// With the static handle null, checkAndPerformCommand starts a new scan instead of
				// sending commands.
				mBluetoothGattForKeyfob = null;
				keyfobModel = null;
				stopThread();
				Utils.isKeyConnected = false;
				broadcastUpdate(intentAction);
			}

		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A failed discovery ends the chain; no descriptor write or command follows.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				getCharacteristicOfServices(gatt.getServices());
			}
		}

		// Removes the descriptor just confirmed and writes the next; when the queue empties, the
		// static-property reads start.
		public void onDescriptorWrite(android.bluetooth.BluetoothGatt gatt,
				android.bluetooth.BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorWrite(gatt, descriptor, status);
			descriptorWriteQueue.remove();
			if (descriptorWriteQueue.size() > 0) {
				writeGattDescriptor(descriptorWriteQueue.element());
			} else {
				checkAndPerformCommand("ReadKeyfobStaticProperties", null);
			}
		};

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Every read result is matched to the command at the front of the queue.
			if (bdaCommandQueue != null && bdaCommandQueue.size() > 0) {
				BDACommand bdaCommand = bdaCommandQueue.get(0);
				String value = convertCharacteristicsValue(characteristic, bdaCommand);
				// While operations remain, the read is stored by UUID and the next operation sent;
				// the read that emptied the list takes the else branch instead.
				if (bdaCommand.operationSequenceList != null && bdaCommand.operationSequenceList.size() != 0) {

					/** For Keyfob **/
					if (bdaCommand.commandName.equalsIgnoreCase("ReadKeyfobStaticProperties")) {
						if (characteristic.getUuid().toString().equalsIgnoreCase("00002a25-0000-1000-8000-00805f9b34fb")) {
							keyfobModel.setSerialNumber(value);
						} else if (characteristic.getUuid().toString().equalsIgnoreCase("00002a27-0000-1000-8000-00805f9b34fb")) {
							keyfobModel.setHardWareVer(value);
						} else if (characteristic.getUuid().toString().equalsIgnoreCase("00002a28-0000-1000-8000-00805f9b34fb")) {
							keyfobModel.setSoftWareVer(value);
						}

						if (bdaCommandQueue != null && bdaCommandQueue.size() > 0) {
							processCommand(bdaCommandQueue.get(0));
						}

					}

				} else {
					// The final static read may carry the model number; the command is then
					// removed so performCommand, which needs an empty queue, accepts
					// ConfigureKeyFobUser.
					if (bdaCommand.commandName.equalsIgnoreCase("ReadKeyfobStaticProperties")) {

						if (characteristic.getUuid().toString().equalsIgnoreCase("00002a24-0000-1000-8000-00805f9b34fb")) {
							keyfobModel.setModelNumber(value);
						}
						bdaCommandQueue.remove(0);
						// On a fresh connection currentOperationReq is 0 here, so the first
						// configuration packet has type byte 1.
						checkAndPerformCommand("ConfigureKeyFobUser", null);
						return;

					} else if (bdaCommand.commandName.equalsIgnoreCase("ConfigureKeyFobUser")) {
						Utils.hexStringToAscii(Utils.padIt(value.trim()));

						if (bdaCommandQueue != null && bdaCommandQueue.size() > 0) {
							processCommand(bdaCommandQueue.get(0));
						}

					}
				}
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Every write callback moves the configuration sequence on through
			// writeCharacteristic.
			super.onCharacteristicWrite(gatt, characteristic, status);
			writeCharacteristic();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic chara) {
			// The keyfob's reply to the configuration writes arrives as this notification.
			characteristic = chara;
			changeCharacteristic(characteristic);
		}

	};

	//Handles the notified result of the keyfob configuration.
	public void changeCharacteristic(BluetoothGattCharacteristic characteristic) {
		// The reply is parsed as the hex text that convertCharacteristicsValue builds for the
		// front command.
		if (bdaCommandQueue != null && bdaCommandQueue.size() > 0) {
			BDACommand bdaCommand = bdaCommandQueue.get(0);

			value = convertCharacteristicsValue(characteristic, bdaCommand);
			// The first two hex characters are the status byte: "00..." gives 0 and success,
			// "01..." gives 1 and a failure broadcast.
			int intValue = Integer.parseInt(value.substring(0, 2), 16);

			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "KeyfobDeviceActor",
					"Operation status is = " + intValue);
			if (intValue == 0) {

				// Characters 2 to 34 are the 32 hex digits of the 16 bytes after the status byte;
				// a reply shorter than 17 bytes throws here, before the try.
				value = value.substring(2, 34);
				try {
					//To cancle timeout counter
					if (scheduleTask != null && timer != null) {
						scheduleTask.cancel();
						timer.cancel();
					}
					// Encryptedvalue receives the output of Utils.decryptbytearray under
					// Utils.Keyfob_Key; its hex form becomes the keyfob ID via
					// Utils.makeUserDeviceID.
					byte[] Encryptedvalue = Utils.decryptbytearray(Utils.hexStringToByteArray(value),
							Utils.Keyfob_Key);
					String mhexServer = Utils.byteArrayToHex(Encryptedvalue);

					setkeyfobUUID(Utils.makeUserDeviceID(mhexServer).trim());
					// Serial and model come from the earlier static reads, so those reads must
					// have succeeded; the broadcast tells listeners all three values are ready.
					setkeyfobSerialNumber(keyfobModel.getSerialNumber().trim());
					setKeyfobModelNumber(keyfobModel.getModelNumber().trim());
					broadcastUpdate("com.pelmeren.hickorysmart.ACTION_ADD_KEYFOB_USER");

					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "KeyfobDeviceActor",
							"Keyfob configuration is done on BLE. Now, going to register on server.");

				} catch (Exception ex) {
					// Any decrypt or parse failure is reported the same way as a disconnect.
					resultFail("com.pelmeren.hickorysmart.ACTION_KEYFOB_GATT_DISCONNECTED", bdaCommand);
				}

			} else {
				resultFail("com.pelmeren.hickorysmart.ACTION_KEYFOB_GATT_DISCONNECTED", bdaCommand);
			}

		}
	}

	//This Method performs write operation
	public void writeCharacteristic() {
		// Trace without proxy: packets 0 to 5 are written; after the sixth write the counter
		// becomes 6, the test fails, and the command stays queued awaiting the notification. With
		// proxy the test holds up to 9, so packets 0 to 9 go out and it stops at 10.
		if (bdaCommandQueue.get(0).commandName.equalsIgnoreCase("ConfigureKeyFobUser")) {
			currentOperationReq++;
			if (currentOperationReq <= 5 || (isProxyConfigure && currentOperationReq <= 9)) {
				if (bdaCommandQueue != null && bdaCommandQueue.size() > 0) {
					// Removing the finished command lets performCommand rebuild
					// ConfigureKeyFobUser, which sends the next packet from its first operation.
					bdaCommandQueue.remove(0);
					checkAndPerformCommand("ConfigureKeyFobUser", null);
				}
			}

		}
	}

	//Broadcasts the failure unless the command only checks an existing configuration.
	private void resultFail(String intentAction, BDACommand bdaCommand) {
		// A null command, as passed by the timeout, always broadcasts.
		if (bdaCommand == null || !bdaCommand.commandName.equalsIgnoreCase("isKeyFobAlreadyConfigured")) {
			broadcastUpdate(intentAction);
		}
	}

	//This Method gets Characteristic value as ASCII Value.
	public String convertCharacteristicsValue(BluetoothGattCharacteristic characteristic, BDACommand bdaCommand) {

		final byte[] data = characteristic.getValue();
		// Stays null for a null or empty value, or for a return type that is neither "integer" nor
		// "string".
		String convertedStr = null;

		if (data != null && data.length > 0) {
			// Each byte becomes two upper-case hex digits and a space, e.g. {0x1A, 0x05} gives "1A
			// 05 ".
			final StringBuilder stringBuilder = new StringBuilder(data.length);

			for (byte byteChar : data) {
				stringBuilder.append(String.format("%02X ", byteChar));
			}

			if (bdaCommand.currentModel.getCharReturnType().equalsIgnoreCase("integer")) {
				// Spaces are removed and the text parsed as base 16, so "1A 05 " yields "6661".
				convertedStr = String.valueOf(Long.parseLong(stringBuilder.toString().replace(" ", ""), 16));
			} else if (bdaCommand.currentModel.getCharReturnType().equalsIgnoreCase("string")) {
				convertedStr = Utils.hexStringToAscii(Utils.padIt(stringBuilder.toString().trim()));

			}

			// For ConfigureKeyFobUser the Utils.padItkeyfob result replaces either conversion;
			// changeCharacteristic parses that text.
			if (bdaCommandQueue.get(0).commandName.equalsIgnoreCase("ConfigureKeyFobUser")) {
				convertedStr = Utils.padItkeyfob(stringBuilder.toString().trim());
			}
		}
		return convertedStr;
	}

	//Send Action
	private void broadcastUpdate(final String action) {
		// Intents carry no extras; receivers act on the action string alone.
		final Intent intent = new Intent(action);
		mContext.sendBroadcast(intent);
	}

	//This Method Gets Characteristic From Services.
	private void getCharacteristicOfServices(List<BluetoothGattService> list) {
		// Only services whose UUID the database knows for deviceId are used; -1 skips the service.
		for (int i = 0; i < list.size(); i++) {
			int serviceId = appStorage.getDbhelper().getServiceIdFromUUIDAndDeviceId(list.get(i).getUuid(), deviceId);

			if (serviceId == -1) {
				continue;
			} else {
				Hashtable<String, CharacteristicsModel> characteristicsList = appStorage.getDbhelper()
						.getCharacteristicsOfService(serviceId, deviceId);
				ArrayList<BluetoothGattCharacteristic> gattCharacteristics = (ArrayList<BluetoothGattCharacteristic>) list
						.get(i).getCharacteristics();
				for (int j = 0; j < gattCharacteristics.size(); j++) {
					String characteristicsUUID = gattCharacteristics.get(j).getUuid().toString().trim();

					// Characteristics are matched by trimmed UUID string against the database map.
					if (characteristicsList != null && characteristicsList.containsKey(characteristicsUUID)) {

						CharacteristicsModel model = characteristicsList.get(gattCharacteristics.get(j).getUuid().toString().trim());
						// An observable value of 1 enables local delivery and queues all the
						// characteristic's descriptors; the keyfob side is enabled by writing each
						// of them.
						if (model.isObservable() == 1) {
							mBluetoothGattForKeyfob.setCharacteristicNotification(gattCharacteristics.get(j), true);
							ArrayList<BluetoothGattDescriptor> gattdescriptor = (ArrayList<BluetoothGattDescriptor>) gattCharacteristics
									.get(j).getDescriptors();
							for (int k = 0; k < gattdescriptor.size(); k++) {
								BluetoothGattDescriptor d = gattdescriptor.get(k);
								descriptorWriteQueue.add(d);
							}
						}
					}

				}
			}

		}

		// Only the first write is issued here and onDescriptorWrite continues the chain; with
		// nothing observable, no write happens and the static reads never start.
		if (descriptorWriteQueue.size() > 0) {
			writeGattDescriptor(descriptorWriteQueue.element());
		}
	}

	public void writeGattDescriptor(BluetoothGattDescriptor d) {
		// The notification-enable value is written to every queued descriptor, whatever its UUID.
		d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		mBluetoothGattForKeyfob.writeDescriptor(d);
	}

	//This Method checks current device device and put command
	public void checkAndPerformCommand(String commandName, Hashtable<String, String> commandHas) {
		// Without a device or connection the command is dropped and a new scan started, with the
		// proxy flag reset for connectedDevice to decide again.
		if (mDevice == null) {
			isProxyConfigure = false;
			scan = new ScanKeyFob(mContext, this);
			return;
		} else if (mBluetoothGattForKeyfob == null) {
			isProxyConfigure = false;
			scan = new ScanKeyFob(mContext, this);
			return;
		} else {
			performCommand(commandName);
		}
	}

	//This Method performs current command on BT Device.
	public void performCommand(String commandName) {
		// A call made while another command is pending is ignored.
		if (bdaCommandQueue.isEmpty()) {
			bdc = new BDACommand(mContext, commandName, deviceId, "");
			bdaCommandQueue.add(bdc);
			if (bdaCommandQueue.size() == 1) {
				processCommand(bdc);
			}
		}
	}

	//Process Command Step By Step.
	private void processCommand(BDACommand bdc) {

		// Each call takes one OperationModel off the front and makes it currentModel, which
		// convertCharacteristicsValue reads for the return type; an empty list does nothing.
		if (bdc.operationSequenceList.size() > 0) {
			OperationModel model = bdc.operationSequenceList.get(0);
			bdc.operationSequenceList.remove(0);
			bdc.currentModel = model;
			processCurrentModel(model);
		}
	}

	//Read write opration Based on current model.
	private void processCurrentModel(OperationModel model) {

		BluetoothGattService service = null;
		if (UUID.fromString(model.getServiceUUID()) != null) {
			// If the model's service or characteristic is absent on the device nothing is sent,
			// and the chain waits for the timeout or a disconnect.
			service = mBluetoothGattForKeyfob.getService(UUID.fromString(model.getServiceUUID()));
		}

		BluetoothGattCharacteristic characteristic = null;
		if (UUID.fromString(model.getCharUUID()) != null) {
			if (service != null) {
				characteristic = service.getCharacteristic(UUID.fromString(model.getCharUUID()));
			}
		}

		if (characteristic != null) {
			if (model.getOperation().equalsIgnoreCase("Read")) {
				mBluetoothGattForKeyfob.readCharacteristic(characteristic);
			} else if (model.getOperation().equalsIgnoreCase("Write")) {
				// Only ConfigureKeyFobUser writes get a packet built from currentOperationReq;
				// other writes send the characteristic's current value.
				if (model.getOperationName().equalsIgnoreCase("ConfigureKeyFobUser")) {
					byte[] byt = makeRequestByte(currentOperationReq, model.getOperationName());
					// An encryption failure skips the write, so no write callback follows to
					// advance the sequence.
					if (byt == null) {
						return;
					}
					characteristic.setValue(byt);
				}
				getmBluetoothGatt().writeCharacteristic(characteristic);
			}

		}
	}

	//This Method Make Packet for Keyfob
	private byte[] makeRequestByte(int index, String commandName) {

		// Each payload is copied into a zeroed 16-byte block, encrypted with Utils.Keyfob_Key and
		// placed from byte 1; byte 0 is the type and unused trailing bytes stay zero. Payloads
		// must fit 16 bytes, as the copy runs before the try.
		byte[] request = new byte[20];
		byte[] Encryptvalue = new byte[16];
		// Index to type: 0 serial number gives 1, 1 fixed literal gives 2, 2–4 key1–key3 give 3–5,
		// 5 gives 6 or 7, 6–8 proxy keys give 8–10, 9 keyfob serial gives 6.
		switch (index) {
		case 0: {
			byte[] serialBytes = serialNumber.getBytes();
			for (int i = 0; i < serialBytes.length; i++) {
				Encryptvalue[i] = serialBytes[i];
			}
			try {
				Encryptvalue = Utils.encrypt(Encryptvalue, Utils.Keyfob_Key);
			} catch (Exception e) {
				return null;
			}
			request[0] = 1;
			for (int i = 0; i < Encryptvalue.length; i++) {
				request[i + 1] = Encryptvalue[i];
			}
			break;
		}
		case 1: {

			// The ten-byte literal fills the first ten bytes of the block; the remaining six stay
			// zero.
			byte[] scret = "6666666666".getBytes();
			for (int i = 0; i < scret.length; i++) {
				Encryptvalue[i] = scret[i];
			}
			try {
				Encryptvalue = Utils.encrypt(Encryptvalue, Utils.Keyfob_Key);
			} catch (Exception e) {
				return null;
			}
			request[0] = 2;
			for (int i = 0; i < Encryptvalue.length; i++) {
				request[i + 1] = Encryptvalue[i];
			}
			break;
		}

		case 2: {
			for (int i = 0; i < getKey1().length; i++) {
				Encryptvalue[i] = getKey1()[i];
			}
			try {
				Encryptvalue = Utils.encrypt(Encryptvalue, Utils.Keyfob_Key);
			} catch (Exception e) {
				return null;
			}
			request[0] = 3;
			for (int i = 0; i < Encryptvalue.length; i++) {
				request[i + 1] = Encryptvalue[i];
			}
			break;
		}

		case 3: {
			for (int i = 0; i < getKey2().length; i++) {
				Encryptvalue[i] = getKey2()[i];
			}
			try {
				Encryptvalue = Utils.encrypt(Encryptvalue, Utils.Keyfob_Key);
			} catch (Exception e) {
				return null;
			}
			request[0] = 4;
			for (int i = 0; i < Encryptvalue.length; i++) {
				request[i + 1] = Encryptvalue[i];
			}
			break;
		}
		case 4: {
			for (int i = 0; i < getKey3().length; i++) {
				Encryptvalue[i] = getKey3()[i];
			}
			try {
				Encryptvalue = Utils.encrypt(Encryptvalue, Utils.Keyfob_Key);
			} catch (Exception e) {
				return null;
			}
			request[0] = 5;
			for (int i = 0; i < Encryptvalue.length; i++) {
				request[i + 1] = Encryptvalue[i];
			}
			break;
		}

		case 5: {

			byte[] byKeyfobSerialno = keyfobModel.getSerialNumber().trim().getBytes();
			request[0] = 6;
			// With proxy, index 5 sends the proxy device's serial as type 7, and the keyfob's own
			// serial follows at index 9 as type 6.
			if (isProxyConfigure) {
				request[0] = 7;
				byKeyfobSerialno = proxySerialNumber.trim().getBytes();
			}
			for (int i = 0; i < byKeyfobSerialno.length; i++) {
				Encryptvalue[i] = byKeyfobSerialno[i];
			}
			try {
				Encryptvalue = Utils.encrypt(Encryptvalue, Utils.Keyfob_Key);
			} catch (Exception e) {
				return null;
			}
			for (int x = 0; x < Encryptvalue.length; x++) {
				request[x + 1] = Encryptvalue[x];
			}
			break;
		}
		case 6: {
			for (int i = 0; i < getProxyKey1().length; i++) {
				Encryptvalue[i] = getProxyKey1()[i];
			}
			try {
				Encryptvalue = Utils.encrypt(Encryptvalue, Utils.Keyfob_Key);
			} catch (Exception e) {
				return null;
			}
			request[0] = 8;
			for (int i = 0; i < Encryptvalue.length; i++) {
				request[i + 1] = Encryptvalue[i];
			}
			break;
		}
		case 7: {
			for (int i = 0; i < getProxyKey2().length; i++) {
				Encryptvalue[i] = getProxyKey2()[i];
			}
			try {
				Encryptvalue = Utils.encrypt(Encryptvalue, Utils.Keyfob_Key);
			} catch (Exception e) {
				return null;
			}
			request[0] = 9;
			for (int i = 0; i < Encryptvalue.length; i++) {
				request[i + 1] = Encryptvalue[i];
			}
			break;
		}
		case 8: {
			for (int i = 0; i < getProxyKey3().length; i++) {
				Encryptvalue[i] = getProxyKey3()[i];
			}
			try {
				Encryptvalue = Utils.encrypt(Encryptvalue, Utils.Keyfob_Key);
			} catch (Exception e) {
				return null;
			}
			request[0] = 10;
			for (int i = 0; i < Encryptvalue.length; i++) {
				request[i + 1] = Encryptvalue[i];
			}
			break;
		}
		case 9: {

			byte[] byKeyfobSerialno = keyfobModel.getSerialNumber().trim().getBytes();
			for (int i = 0; i < byKeyfobSerialno.length; i++) {
				Encryptvalue[i] = byKeyfobSerialno[i];
			}
			try {
				Encryptvalue = Utils.encrypt(Encryptvalue, Utils.Keyfob_Key);
			} catch (Exception e) {
				return null;
			}
			request[0] = 6;
			for (int x = 0; x < Encryptvalue.length; x++) {
				request[x + 1] = Encryptvalue[x];
			}
			break;
		}
		}
		// Logging request[0] records the order of packet types actually sent.
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "KeyfobDeviceActor : ", "Command = " + commandName + ", Write final data index " + request[0]);
		return request;
	}

	/**
	 * This class calls on connection failer
	 * 
	 */
	public class ConnectionFailerTask extends TimerTask {

		/**
		 * Runs on the Timer thread; cancelling itself and the timer limits it to one run, after
		 * which listeners get the disconnect action.
		 */
		@Override
		public void run() {
			if (scheduleTask != null && timer != null) {
				scheduleTask.cancel();
				timer.cancel();
			}
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "KeyfobDeviceActor",
					"Connection TimeOut.");
			resultFail("com.pelmeren.hickorysmart.ACTION_KEYFOB_GATT_DISCONNECTED", null);
		}

	}

	@Override
	public void validationDevice(boolean validationResult) {

	}
}
