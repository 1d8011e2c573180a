package com.pelmeren.securemotesmartapp.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.activity.SRDeviceListActivity;
import com.pelmeren.securemotesmartapp.main.DialogActivity;
import com.pelmeren.securemotesmartapp.main.HelpActivity;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Device command flow: lock and unlock toasts, queued operations, broadcasts
 * and Bluetooth GATT error handling.
 */
@SuppressLint("NewApi")
public class PelmerenDeviceActor implements ScanInterface, Runnable {

	public boolean isConectionDone = false;

	public SecuRemoteSmartApp appStorage;

	private boolean isAutoUnlockEnable = false;
	private boolean isautoConnect = false;
	public boolean isDebugInformation = true;
	public boolean isOpeRunning = false;

	private boolean isAuditTrailReadingDone = true;
	public boolean isfact_reset = false;
	public boolean isauth_command = false;
	public boolean isNewKeelerBDA = false;
	/**
	 * The device-not-found path in broadcastUpdateGattErrorCode needs 4 or more; the initial 3
	 * does not reach it.
	 */
	public int retryAllowedCount = 3;

	public int audittrailccount = 0;
	public boolean isReadSecurityToken = false;
	public int totalPacket = 0;
	public int UserListPacketID = 1;
	public boolean isViaProxy = false;

	public int totalChunkPacket = 0;
	public int currentChunkPacket = 1;
	public double beginAddress = 0;
	String strType = "";

	public List<OperationQueueModel> operationQueue = new ArrayList<OperationQueueModel>();
	public boolean isSoundPlay = false;

	public boolean isMacConnectionAllow = false;

	public String currentStatus = null;
	private String value;

	public byte[] childDeviceData;
	public boolean islocalindirect = false;

	public int retryCount = 0;

	private MessagesModel messagesModel;
	private MessagesModel messagesModelProgress;
	ArrayList<String> userList;
	public String OperationType;
	public byte[] configData;
	public String commandname;
	public Context mContext;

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
			intent.putExtra("devkitdata", (byte[]) dataValue);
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
			ApacheUtils.printDebugLog(3, "after retry communication count " + retryCount);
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
			ApacheUtils.printDebugLog(5, "broadcastUpdateGattErrorCode");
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

	public byte[] firmwareFileData;
	public String deviceSerialNumber;
}
