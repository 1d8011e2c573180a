package com.pelmeren.securemotesmartapp.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.activity.DeviceHistoryActivity;
import com.pelmeren.securemotesmartapp.activity.FirstWatchUserCodeList;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.PelmerenDeviceActor;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.common.ValidateLogin;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import java.util.Hashtable;

public class SecuRemoteSmart extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
		View.OnClickListener, ValidateLogin.OnvalidateSuccessListener {

	public static PelmerenDeviceActor BDA;
	private ImageView btnStatus;
	private Boolean mb_is_spinning;
	public static String home_screen_device_name = "";
	public static String home_screen_device_alias = "";
	public static Activity currentActivityContext = null;
	private Handler handlerStatusNormal;
	private Runnable runnableStatusNormal;
	private boolean isStatusSet;
	public static String opeType = "";

	private Hashtable<String, Boolean> htKeyValue;
	ProgressColors progressColors;
	private SecuRemoteSmartApp appStorage;
	public static int dimmerChangeIntensity = 0;
	public static boolean isAllowRefereshIntensity = false;
	private boolean isShowRetriveMsg;
	private MessagesModel messagesModelProgress;
	private boolean isAllowToShowProgress;

	private void checkValidationRequired(String str) {
		// Without validated admin details the admin screen opens first (request 9999). With
		// validation already checked, the screen opens at once; otherwise an online check runs and
		// onValidateCompleted continues.
		if (appStorage.isAdminValidated()) {
			if (appStorage.isCheckValidation) {
				gotoScreen();

			} else {
				validateLoginOnline(home_screen_device_name);
			}
		} else {
			Intent validateAdminIntent = new Intent(SecuRemoteSmart.this, ValidateAdminDetails.class);
			startActivityForResult(validateAdminIntent, 9999);
		}
	}

	protected void gotoScreen() {

		if (htKeyValue != null) {
			// Checks run in order, so AccessCode wins over AuditTrail, Users and Settings when
			// more than one flag is set.
			if (htKeyValue.get("AccessCode") != null && htKeyValue.get("AccessCode")) {
				// Access codes are read only for these device families; any other device does
				// nothing here.
				if (home_screen_device_name != null && (home_screen_device_name.startsWith("SRD-11")
						|| home_screen_device_name.startsWith("SRD-22") || home_screen_device_name.startsWith("SRD-33")
						|| home_screen_device_name.startsWith("SAF-11") || home_screen_device_name.startsWith("SAF-22"))) {
					if (BDA != null && (BDA.isConnected() || BDA.isLocalOpeRunning())) {
						isShowRetriveMsg = true;
					} else {
						isShowRetriveMsg = false;
					}
					/* SRD-33 and SAF devices read all user codes, the others a single one */
					if (home_screen_device_name.startsWith("SRD-33")
							|| home_screen_device_name.startsWith("SAF-11")
							|| home_screen_device_name.startsWith("SAF-22")) {
						performCommand("ReadAllUserCode");
					} else {
						performCommand("UserCode");
					}

				}

			} else if (htKeyValue.get("AuditTrail") != null && htKeyValue.get("AuditTrail")) {
				gotoAuditTrail();
			} else if (htKeyValue.get("Users") != null && htKeyValue.get("Users")) {
				Intent userListIntent = new Intent(SecuRemoteSmart.this, UserListScreen.class);
				startActivityForResult(userListIntent, 10004);
			} else if (htKeyValue.get("Settings") != null && htKeyValue.get("Settings")) {
				if (BDA != null) {
					if (BDA.isPaired() || BDA.isConnected()
							|| appStorage.getDbhelper().isPaired(home_screen_device_name)) {
						if (htKeyValue != null) {
							// Clearing the flags first stops stopSpin from reopening a progress
							// dialog after leaving for settings.
							htKeyValue.clear();
						}
						Intent settingIntent = new Intent(SecuRemoteSmart.this, SRSmartDeviceSettingsActivity.class);
						startActivityForResult(settingIntent, 10004);
					} else {
						// Not paired: scan for the device unless a local operation already holds
						// it.
						if (!BDA.isLocalOpeRunning()) {
							BDA.scanDeviceObject(true, false);
						}
					}
				}
			}
		}
	}

	private boolean performProgressBar() {
		boolean flag = false;
		// Progress is shown only while this screen is the current activity.
		if (currentActivityContext != null && currentActivityContext instanceof SecuRemoteSmart) {
			if (htKeyValue != null) {
				if ((htKeyValue.get("AuditTrail") != null && htKeyValue.get("AuditTrail"))
						|| (htKeyValue.get("AccessCode") != null && htKeyValue.get("AccessCode"))) {

					if (BDA != null && BDA.isConnected()) {
						isShowRetriveMsg = true;
					} else {
						isShowRetriveMsg = false;
					}
					if (isShowRetriveMsg && (home_screen_device_name.startsWith("SRD-11")
							|| home_screen_device_name.startsWith("SRD-22"))) {
						// The retrieving message is shown once per connection, then the flag is
						// cleared so later calls show the connecting message.
						isShowRetriveMsg = false;
						showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(),
								"smart_progrss_retrieving_code").getValue(), true);

					} else if (isShowRetriveMsg && (home_screen_device_name.startsWith("SRD-33")
							|| home_screen_device_name.startsWith("SAF-11")
							|| home_screen_device_name.startsWith("SAF-22"))) {
						isShowRetriveMsg = false;
						showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(),
								"smart_progrss_retrieving_usercode").getValue(), true);

					} else if (home_screen_device_name.startsWith("SRB-33")) {
						showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(),
								"smart_progrss_connecting_bridge").getValueBridge(), true);

					} else {
						showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(),
								"smart_progrss_connecting").getValueDevice(), true);
					}

				} else if (htKeyValue.get("Settings") != null && htKeyValue.get("Settings")) {
					if (home_screen_device_name.startsWith("SRB-33")) {
						showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(),
								"smart_progrss_connecting_bridge").getValueBridge(), true);
					} else {
						showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(),
								"smart_progrss_connecting").getValueDevice(), true);
					}
				}
				// True whenever a flag table exists, even when no flag matched and no dialog was
				// shown.
				flag = true;
			}
		}

		return flag;
	}

	private void showProgressBar(String progressMeg, boolean isShowCancel) {
		String strMessage = "";
		if (home_screen_device_name.startsWith("SRB-33")) {
			// A bridge alias goes in the second slot of the message, any other device alias in the
			// first.
			if (home_screen_device_alias != null && home_screen_device_alias.length() > 0) {
				strMessage = Messages.getAlisWithSRMessage(true, "", home_screen_device_alias, progressMeg);
			} else {
				strMessage = progressMeg;
			}
		} else {
			if (home_screen_device_alias != null && home_screen_device_alias.length() > 0) {
				strMessage = Messages.getAlisWithSRMessage(true, home_screen_device_alias, "", progressMeg);
			} else {
				strMessage = progressMeg;
			}
		}

		// An open dialog only gets its text replaced, so repeated calls never stack dialogs.
		if (progressColors != null && progressColors.isShowing()) {
			progressColors.setMessage(strMessage);
		} else {
			progressColors = ProgressColors.show(SecuRemoteSmart.this, strMessage, false, isShowCancel);
		}

	}

	/**
	 * Queue a user code read command and send it when no local operation is running
	 * 
	 * @param name
	 *            command name
	 */
	private void userCodePro(String name) {
		OperationQueueModel operationQueue = new OperationQueueModel();
		// The user code request always carries the single byte 0x01.
		byte data[] = { 0x01 };
		operationQueue.setOperationName(name);
		operationQueue.setData(data);
		// The request is always queued; it is sent at once only when no local operation is
		// running.
		BDA.operationQueue.add(operationQueue);
		if (BDA != null && !BDA.isLocalOpeRunning()) {
			opeType = "";
			BDA.deviceIsReadyForCommunication(name, data);
		}
	}

	/**
	 * validate Login online
	 * 
	 * @param passingSerialNumber
	 *            device number
	 */
	protected void validateLoginOnline(String passingSerialNumber) {
		try {
			ValidateLogin validateLogin = new ValidateLogin(SecuRemoteSmart.this, passingSerialNumber, this);
			validateLogin.validateLoginOnline();
		} catch (Exception e) {
			e.printStackTrace();
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SecuRemoteSmart",
					"Validate login Online: Exception = " + e.getMessage());
		}
	}

	@Override
	public void onValidateCompleted(boolean isValidated, String status) {
		if (isValidated) {
			gotoScreen();
		} else {
			// A failed check with a null or empty status shows no alert.
			if (status != null && status.length() > 0)
				displayAlert(getString(R.string.smart_alert), status, true);
		}

	}

	private void displayAlert(String title, String msg, boolean isSingleButton) {
		// Alerts are shown only while the app is running. Pending audit trail, settings or access
		// code requests are dropped and their progress closed first.
		if (appStorage.isAppRunning()) {
			if (htKeyValue != null) {
				if ((htKeyValue.get("AuditTrail") != null && htKeyValue.get("AuditTrail"))
						|| (htKeyValue.get("Settings") != null && htKeyValue.get("Settings"))
						|| (htKeyValue.get("AccessCode") != null && htKeyValue.get("AccessCode"))) {
					htKeyValue.clear();
					dismissProgress();
				}
			}
			Intent notificationActivityIntent = new Intent(SecuRemoteSmart.this, DialogActivity.class);
			// Needed because the dialog may be started while this activity is not in front.
			notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationActivityIntent.putExtra("Title", title);
			notificationActivityIntent.putExtra("Content", msg);
			notificationActivityIntent.putExtra("isSingleButton", isSingleButton);
			startActivity(notificationActivityIntent);
		}

	}

	/**
	 * Go to audit trail
	 */
	private void gotoAuditTrail() {
		// Clearing the flags keeps stopSpin from reopening progress for this finished request.
		htKeyValue.clear();
		dismissProgress();
		Intent intent = new Intent(SecuRemoteSmart.this, DeviceHistoryActivity.class);
		intent.putExtra("deviceserialnumber", home_screen_device_name);
		intent.putExtra("Title", "Events");
		intent.putExtra("Url", "https://portal.smartlock.example/Authenticate?redirectAfterLogin=Events");
		startActivityForResult(intent, 5555);
	}

	private void gotoAccessCode(byte[] mCodeByte) {
		htKeyValue.clear();
		dismissProgress();
		// Devices at firmware version 8257 or above that support the FirstWatch changes get
		// FirstWatchUserCodeList; the rest get AccessCodeActivity.
		if (BDA != null && BDA.getFirmwareVersion(home_screen_device_name) >= 8257
           && Utils.isSupportFirstWatchChanges(home_screen_device_name)) {

			Intent noteIntent = new Intent(SecuRemoteSmart.this, FirstWatchUserCodeList.class);
			noteIntent.putExtra("code_byte", mCodeByte);
			startActivity(noteIntent);

		} else {
			Intent noteIntent = new Intent(SecuRemoteSmart.this, AccessCodeActivity.class);
			noteIntent.putExtra("set_title", getString(R.string.sr_key_codes));
			noteIntent.putExtra("code_byte", mCodeByte);
			startActivity(noteIntent);
		}
	}

	/**
	 * @param cmd
	 *            command to perform on the home screen device
	 */
	private void performCommand(String cmd) {

		// While a remote operation is in progress every command is refused with a toast.
		if (appStorage.isRemoteOperationInProgress) {
			ApacheUtils.showToast(SecuRemoteSmart.this,
					Utils.getMessagesByKey(messagesModelProgress.getMessages(),
							"smart_app_running_operation_any").getValue(),
					Toast.LENGTH_SHORT);
		} else if (cmd.equalsIgnoreCase("Status")) {
			// If connected with a local operation running, a Status request does nothing.
			if (BDA.isConnected()) {
				if (!BDA.isLocalOpeRunning()) {
					String strMessage = "";
					if (home_screen_device_name.startsWith("DEVKIT")
							|| home_screen_device_name.startsWith("PDQ-00")
							|| home_screen_device_name.startsWith("SAF-11")
							|| home_screen_device_name.startsWith("SAF-22") || home_screen_device_name.startsWith("PAD")
							|| home_screen_device_name.startsWith("SRS-01") || home_screen_device_name.startsWith("SRL-01")) {
						if (BDA.getLogicalName() != null && BDA.getLogicalName().length() > 0) {
							strMessage = Messages.getAlisWithMessage(false, BDA.getLogicalName(), Utils
									.getMessagesByKey(messagesModelProgress.getMessages(),
											"smart_Toast_already_connected")
									.getValueDevice());

						} else {
							strMessage = Utils.getMessagesByKey(messagesModelProgress.getMessages(),
									"smart_Toast_already_connected").getValueDevice();
						}
						ApacheUtils.showToast(SecuRemoteSmart.this, strMessage, Toast.LENGTH_SHORT);
					} else if (home_screen_device_name.startsWith("SRB-33")
							|| home_screen_device_name.startsWith("SRE-01")
							|| home_screen_device_name.trim().startsWith("SRE-02")) {
						if (BDA.isConnected()) {
							if (BDA.getLogicalName() != null && BDA.getLogicalName().length() > 0) {
								strMessage = Messages.getAlisWithMessage(false, BDA.getLogicalName(), Utils
										.getMessagesByKey(messagesModelProgress.getMessages(),
												"smart_Toast_already_connected_Bridge")
										.getValueDevice());

							} else {
								strMessage = Utils.getMessagesByKey(messagesModelProgress.getMessages(),
										"smart_Toast_already_connected_Bridge").getValueDevice();
							}
							ApacheUtils.showToast(SecuRemoteSmart.this, strMessage, Toast.LENGTH_SHORT);
						} else {
							operateDevice(cmd);
						}
					} else {
						operateDevice(cmd);
					}
				}
			} else {
				operateDevice(cmd);
			}
		} else if (cmd.equalsIgnoreCase("UserCode")) {
			isAllowToShowProgress = true;
			userCodePro("UserCode");

		} else if (cmd.equalsIgnoreCase("ReadAllUserCode")) {
			isAllowToShowProgress = true;
			userCodePro("ReadAllUserCode");

		} else {
			int isActiveNumber = appStorage.getDbhelper().getIntFieldConnectedDevice("UserPinEnable",
					home_screen_device_name);
			boolean isUserPinEnable = isActiveNumber == 1 ? true : false;
			// When UserPinEnable is 1 the command is not sent from here.
			if (!isUserPinEnable) {
				operateDevice(cmd);
			}
		}
	}

	/**
	 * @param cmd
	 *            command to send to the device
	 */
	private void operateDevice(String cmd) {
		boolean isWifiSegmentEnable = appStorage.getDbhelper().isWifiSegment(home_screen_device_name);
		OperationQueueModel operationQueue = new OperationQueueModel();
		if (home_screen_device_name.startsWith("SRB-44") || home_screen_device_name.startsWith("SRG-01")) {
			if (home_screen_device_name == null || BDA == null) {
				return;
			}
			operationQueue.setOperationName(cmd);
			if (!isWifiSegmentEnable) {
				// Queued only for local (non-segment) sends, and only when no local operation is
				// running or the connection is already done; otherwise the command is not queued.
				if (!BDA.isLocalOpeRunning() || BDA.isConectionDone) {
					BDA.operationQueue.add(operationQueue);
				}
			}
			// In a Wi-Fi segment the command goes through a remote operation request instead of
			// the local queue.
			if (isWifiSegmentEnable) {
				BDA.askRemoteOperation("allowsegment", cmd, false);
			} else {
				if (!BDA.isLocalOpeRunning()) {
					BDA.deviceIsReadyForCommunication(cmd, null);
				}
			}
		}
		else if (home_screen_device_name.startsWith("SRS-01") || home_screen_device_name.startsWith("SRL-01")) {
			// For dimmers, Unlock becomes SetDimmerIntensity and Status becomes
			// GetDimmerIntensity; any other command sends nothing.
			if (cmd.equalsIgnoreCase("Unlock")) {
				// The dimmer level is sent as one byte, so only its low 8 bits survive, e.g. 200
				// is sent as 0xC8.
				byte dimmer[] = { (byte) dimmerChangeIntensity };
				operationQueue.setOperationName("SetDimmerIntensity");
				operationQueue.setData(dimmer);
				if (!isWifiSegmentEnable) {
					if (!BDA.isLocalOpeRunning() || BDA.isConectionDone) {
						BDA.operationQueue.add(operationQueue);
					}
				}
				if (isWifiSegmentEnable) {
					BDA.askRemoteOperation("allowsegment", cmd, false);
				} else {
					if (!BDA.isLocalOpeRunning()) {
						BDA.deviceIsReadyForCommunication("SetDimmerIntensity", dimmer);
					}
				}
			} else if (cmd.equalsIgnoreCase("Status")) {
				operationQueue.setOperationName("GetDimmerIntensity");
				if (!isWifiSegmentEnable) {
					if (!BDA.isLocalOpeRunning() || BDA.isConectionDone) {
						BDA.operationQueue.add(operationQueue);
					}
				}
				if (isWifiSegmentEnable) {
					BDA.askRemoteOperation("allowsegment", cmd, false);
				} else {
					if (!BDA.isLocalOpeRunning()) {
						BDA.deviceIsReadyForCommunication("GetDimmerIntensity", null);
					}
				}
			}
		} else if (home_screen_device_name.startsWith("SRB-33") || home_screen_device_name.startsWith("SRE-01")
				|| home_screen_device_name.trim().startsWith("SRE-02")) {
			if (home_screen_device_name.startsWith("SRB-33")) {
				performDeviceDiagnosticCommand();
			} else if (home_screen_device_name.startsWith("SRE-01")
					|| home_screen_device_name.trim().startsWith("SRE-02")) {
				// The debug request skips authentication and is queued and sent at once, but only
				// when no local operation is running; otherwise nothing is sent.
				if (BDA != null && !BDA.isLocalOpeRunning()) {
					operationQueue = new OperationQueueModel();
					operationQueue.setAuthByPass(true);
					operationQueue.setOperationName("DebugInformation");
					BDA.operationQueue.add(operationQueue);
					BDA.deviceIsReadyForCommunication("DebugInformation", null);
				}

			}
		} else {
			if (home_screen_device_name.startsWith("PAD") && BDA != null) {
				if (!BDA.isConnected()) {
					if (BDA.isAutoUnlockEnable()) {
						// A PAD lock that is not connected and has auto unlock enabled gets
						// Unlock, whatever command was asked for.
						cmd = "Unlock";
					}
				}
			}
			operationQueue.setOperationName(cmd);

			if (!isWifiSegmentEnable) {
				if (!BDA.isLocalOpeRunning() || BDA.isConectionDone) {
					BDA.operationQueue.add(operationQueue);
				}
			}
			if (isWifiSegmentEnable) {
				BDA.askRemoteOperation("allowsegment", cmd, false);
			} else {
				if (!BDA.isLocalOpeRunning()) {
					BDA.deviceIsReadyForCommunication(cmd, null);
				}
			}
		}
	}

	private void performDeviceDiagnosticCommand() {
		OperationQueueModel operationQueue = new OperationQueueModel();
		operationQueue.setOperationName("DeviceDiagnostics");

		opeType = "";
		// The diagnostics request skips authentication and goes through SRO only when the bridge
		// is connected and the connection is done; otherwise it is a plain local send.
		if (BDA.isConnected() && BDA.isConectionDone) {
			// connected: send the request through SRO
			operationQueue.setAuthByPass(true);
			// While a local operation runs, the request is only queued so it does not interrupt
			// that operation.
			if (!BDA.isLocalOpeRunning()) {
				BDA.deviceIsReadyForCommunicationWithSRO("DeviceDiagnostics", null, BDA.isConnectUsingSRO);
			} else {
				BDA.operationQueue.add(operationQueue);
			}
		} else {
			if (!BDA.isLocalOpeRunning()) {
				BDA.deviceIsReadyForCommunication("DeviceDiagnostics", null);
			} else {
				BDA.operationQueue.add(operationQueue);
			}
		}
	}

	/**
	 * to start wait rotation method
	 */
	public void startSpin() {
		// A new spin clears the intensity refresh permission and the status set flag before the
		// animation starts.
		isAllowRefereshIntensity = false;
		isStatusSet = false;
		startSpin(R.drawable.animations);
	}

	/**
	 * Start rotate status button
	 * 
	 * @param anim_id
	 *            Animation id
	 */
	public void startSpin(int anim_id) {
		// Ignored while already spinning, so the progress dialog and animation start only once.
		if (!mb_is_spinning) {
			performProgressBar();
			btnStatus.clearAnimation();
			mb_is_spinning = true;
			if (btnStatus != null) {
				btnStatus.setImageResource(anim_id);
				AnimationDrawable frameAnimation = (AnimationDrawable) btnStatus.getDrawable();
				frameAnimation.start();
			}
		}
	}

	public void stopSpin(String status) {
		// The local operation flag is released when the device is not connected or the connection
		// handshake is done.
		if (BDA != null && (!BDA.isConnected() || BDA.isConectionDone)) {
			BDA.setLocalOpeRunning(false);
		}
		// A pending audit trail or access code request keeps its progress dialog unless the device
		// dropped; Settings always keeps it. With no pending request the dialog closes.
		if (htKeyValue != null
				&& ((htKeyValue.get("AuditTrail") != null && htKeyValue.get("AuditTrail"))
						|| (htKeyValue.get("AccessCode") != null && htKeyValue.get("AccessCode")))
				&& !status.equals("disconnected")) {
			if (appStorage.isCheckValidation) {
				performProgressBar();
			}
		} else if (htKeyValue != null && htKeyValue.get("Settings") != null && htKeyValue.get("Settings")) {
			performProgressBar();
		} else {

			dismissProgress();
		}

		// Garage door families report lock states, shown here as close for locked and open for
		// unlocked.
		if (home_screen_device_name.startsWith("SRB-44") || home_screen_device_name.startsWith("SRG-01")) {
			if (status.equals("locked.")) {
				status = "close";
			}
			if (status.equals("unlocked.")) {
				status = "open";
			}
		} else if (home_screen_device_name.startsWith("SRS-00") || home_screen_device_name.startsWith("SRP-00")
				|| home_screen_device_name.startsWith("SRP-01")) {
			// Switch families show locked as on and unlocked as off.
			if (status.equals("locked.")) {
				status = "on";
			}
			if (status.equals("unlocked.")) {
				status = "off";
			}
		} else if (home_screen_device_name.startsWith("SRS-01") || home_screen_device_name.startsWith("SRL-01")) {
			if (status.equalsIgnoreCase("connected")) {
				setCurrentIntensity();
				if (btnStatus.getResources().getDrawable(R.drawable.status_connected)
						.equals(R.drawable.status_connected) && !mb_is_spinning)
					return;
			} else if ((BDA != null && !BDA.isConnected()) && status.equalsIgnoreCase("normal")) {
				// do not show intensity as connected
				status = "disconnected";
			}
			if (status.equalsIgnoreCase("disconnected") && !isAllowRefereshIntensity)
				setCurrentIntensity();
		}

		mb_is_spinning = false;
		if (btnStatus != null) {
			boolean flag = false;
			// A status matching none of these strings leaves the icon unchanged. Only state icons
			// set flag, which arms the reset timer below.
			if (status.equals("locked.")) {
				flag = true;
				btnStatus.setImageResource(R.drawable.home_door_locked);
			} else if (status.equals("unlocked.")) {
				flag = true;
				btnStatus.setImageResource(R.drawable.home_door_unlocked);
			} else if (status.equals("unknown")) {
				flag = true;
				btnStatus.setImageResource(R.drawable.status_na);
			} else if (status.equals("normal")) {
				btnStatus.setImageResource(0);
			} else if (status.equals("connected")) {
				btnStatus.setImageResource(R.drawable.status_connected);
			} else if (status.equals("disconnected")) {
				btnStatus.setImageResource(R.drawable.status_disconnected);
			} else if (status.equals("open")) {
				flag = true;
				btnStatus.setImageResource(R.drawable.gdo_status_open);
			} else if (status.equals("close")) {
				flag = true;
				btnStatus.setImageResource(R.drawable.gdo_status_close);
			} else if (status.equals("on")) {
				flag = true;
				btnStatus.setImageResource(R.drawable.status_switch_on);
			} else if (status.equals("off")) {
				flag = true;
				btnStatus.setImageResource(R.drawable.status_switch_off);
			}
			if (flag) {
				if (!BDA.isConnected()) {
					isStatusSet = true;
					if (runnableStatusNormal != null) {
						handlerStatusNormal.removeCallbacks(runnableStatusNormal);
					}
					// Only one reset is pending at a time: an earlier one is removed first. Thirty
					// seconds (30000 ms) after a door, garage or switch state icon is shown while
					// disconnected, runnableStatusNormal runs.
					handlerStatusNormal.postDelayed(runnableStatusNormal, 30000L);

				}

			}
		}

	}

}
