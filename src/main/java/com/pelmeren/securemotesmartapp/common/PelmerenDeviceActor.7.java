package com.pelmeren.securemotesmartapp.common;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.pelmeren.securemotesmartapp.main.HelpActivity;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.OperationModel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * Pelmeren Device Actor is the class which is responsible to deal with your
 * device.
 *
 */
@SuppressLint("NewApi")
public class PelmerenDeviceActor implements ScanInterface, Runnable {

	public Context mContext;
	public String commandname, OperationType;
	public byte[] configData, childDeviceData;
	public int deviceId = 0;
	public SecuRemoteSmartApp appStorage;

	public ArrayList<BDACommand> bdaCommandQueue;
	public BluetoothAdapter mBluetoothAdapter;
	/**
	 * mBluetoothDevice is used to select the device which is discover and it
	 * should be a device which user want to connect
	 ***/
	public BluetoothDevice mDevice;
	public String currentStatus = null;
	/** Timer is for the to track the particular connection is timeout or not **/
	private CountDownTimer connectionTimer;
	private ScanDevices scanKitkat;
	private ScanDevicesLollipop scanlollipop;
	private boolean isConnected = false, isRetryCommand = false,
			isRetryOnlyReadCommand = false;
	public boolean isOpeRunning = false;

	public boolean isDelay = false, isCommandWrite = false, isReadSecurityToken = false;
	public int retryCount = 0;
	public int retryAllowedCount = 3;
	public String retryCommandName = "";
	public boolean isViaProxy = false;
	/** Type of the last plug notification (motion, temperature or operation request) **/
	String strType = "";
	public Handler handlerPerformOperation = new Handler();
	public boolean isConnectUsingSRO = false;
	public boolean isConnectUsingSROForDeviceDiagnostic = false;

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
}
