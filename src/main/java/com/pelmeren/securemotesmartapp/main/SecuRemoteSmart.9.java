package com.pelmeren.securemotesmartapp.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.activity.SRDeviceListActivity;
import com.pelmeren.securemotesmartapp.bgservice.RemoteOperationService;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.PelmerenDeviceActor;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.common.ValidateLogin;
import com.pelmeren.securemotesmartapp.data.MjpegView;
import com.pelmeren.securemotesmartapp.devkit.AccelerometerScreenActivity;
import com.pelmeren.securemotesmartapp.devkit.BatteryScreenActivity;
import com.pelmeren.securemotesmartapp.devkit.HumiditySensorScreenActivity;
import com.pelmeren.securemotesmartapp.devkit.LightScreenActivity;
import com.pelmeren.securemotesmartapp.devkit.MotionScreenActivity;
import com.pelmeren.securemotesmartapp.devkit.MotorScreenActivity;
import com.pelmeren.securemotesmartapp.devkit.ProximityScreenAcitivty;
import com.pelmeren.securemotesmartapp.devkit.RelayScreenActivity;
import com.pelmeren.securemotesmartapp.devkit.SolenoidScreenActivity;
import com.pelmeren.securemotesmartapp.devkit.StatusScreenActivity;
import com.pelmeren.securemotesmartapp.devkit.TemperatureScreenActivity;
import com.pelmeren.securemotesmartapp.devkit.WaterSensorScreenActivity;
import com.pelmeren.securemotesmartapp.fragment.FragmentHome;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import java.util.Enumeration;
import java.util.Hashtable;

public class SecuRemoteSmart extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
		View.OnClickListener, ValidateLogin.OnvalidateSuccessListener {
	// UI Objects
	private TextView txtLogicalName;
	private ViewPager pager;
	private Boolean mb_is_spinning;
	private Dialog dialog;
	private Dialog warningDialog;

	// member variable
	private int nextMoveBy;
	private boolean isNavDialogShowing;
	public static Class currentActivity = SecuRemoteSmart.class;
	private Hashtable<String, Boolean> htKeyValue;
	public static String home_screen_device_name = "",home_screen_device_alias="";
	public static String opeType = "";

	// BLE
	public static PelmerenDeviceActor BDA;
	private SecuRemoteSmartApp appStorage;
	private final BroadcastReceiver mGattUpdateReceiver;
	private final BroadcastReceiver mAppUpdateReceiver;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 27:
				ApacheUtils.printDebugLog(5, "finger request");
				break;
			case 3333:
				boolean isNotShowRssi;
				if (resultCode == RESULT_OK) {
					if (data != null) {
						isNotShowRssi = data.getBooleanExtra("notshowrssialert", false);
						appStorage.getDbhelper().updateCommanConnectedDeviceData("IsAllowToShowAlert", isNotShowRssi ? 0 : 1, home_screen_device_name);

					}
				}
				break;
			case 2001:
				if (resultCode == RESULT_OK) {
					padlockManageServiceList(true);
				}
				break;

			case 4444:
				if (resultCode == RESULT_OK) {
					updateNavigationMenu();
				}
				break;
			case 9999:
				if (resultCode == RESULT_CANCELED) {
					// The stored value is a Boolean, so it is checked for null before unboxing.
					if (htKeyValue != null && htKeyValue.get("Settings") != null && htKeyValue.get("Settings")) {
						dismissProgress();
					}
					if (htKeyValue != null)
						htKeyValue.clear();
				}
				// This runs for any result code, so navigation continues whenever the admin has
				// been validated and a check was requested.
				if (appStorage.isAdminValidated() && appStorage.isCheckValidation) {
					gotoScreen();
				}
				break;
			case 10001:
				initBadge(false);
				if (BDA != null) {
					BDA.setPaired(appStorage.getDbhelper().isPaired(home_screen_device_name));
				}
				if (resultCode == RESULT_OK) {
					// With RESULT_OK this request expects a non-null intent that carries extras. A
					// missing flag reads as false.
					Boolean isBridge = data.getExtras().getBoolean("isbridge");
					if (isBridge) {
						onBackPressed();
					} else {
						final Boolean updateuserlist = data.getExtras().getBoolean("ischange");

						if (updateuserlist) {
							appStorage.isCalibrationAfterAutoFirmwareUpgrade = false;
							opeType = "";

							// The actor is rebuilt before the screen, the status and the
							// listeners, because those steps use BDA.
							makeBDA();
							initScreen(true, true, true);
							showSRNetworkAndSRDeviceStatus(false,500);
							setListener();
							componentManagement(home_screen_device_name);
							if (appStorage.isCalledBackgroundWebService)
								appStorage.callWebService();
						} else {

							showBattery();
						}
					}
				}
				break;
			case 10003:
				// Devices whose names start with these prefixes skip the refresh and the Nest
				// re-initialisation.
				if(!home_screen_device_name.startsWith("SRB-33") && !home_screen_device_name.startsWith("SRE-01") && !home_screen_device_name.startsWith("SRE-02")) {
					initScreen(true, false, true);
					if (appStorage.isNestLogin() && appStorage.getNestUpdate()!=null && !appStorage.getNestUpdate().isAuthSuccess) {
						if(appStorage.getNestUpdate().isNestCameraEnable || appStorage.getNestUpdate().isThermostateEnable || appStorage.getNestUpdate().isProtectEnable)
							appStorage.getNestUpdate().initializeNest();
					}
					showSRNetworkAndSRDeviceStatus(false,100);
				}

				break;
			case 10004:
				showStatus();
				break;
			case 10005:
				if (resultCode == RESULT_OK) {
					if (data != null && data.getExtras() != null) {
						String serialNumber = data.getStringExtra("setlocationserialnumber");

						if (serialNumber != null && serialNumber.length() > 0) {
							intGoogleClient(serialNumber);
						}
					}
				}
				break;
			case 10019:
				txtLogicalName.setText(home_screen_device_alias);
				break;
		}
	}

	private void showStatus() {
		if (BDA != null && BDA.isConnected()) {
			// While a local operation is still spinning and the connection is not finished, no
			// status check is started. Otherwise the current status is checked again.
			if ((mb_is_spinning && BDA.isLocalOpeRunning() && !BDA.isConectionDone)) {
				return;
			} else {
				BDA.checkLockStatus(BDA.currentStatus);
			}
		}

	}

	public void currentActivity(Class activityVar, boolean isForced, byte[] value) {
		byte labTemp = 0;
		// A packet starting with 0x0F is a hardware configuration report. It is read at indexes 2
		// to 5, so such a packet must be at least 6 bytes long.
		if (value != null && value.length > 0 && value[0] == (byte) 0x0F) {
			SharedPreferences.Editor pedit = appStorage.getPreferences().edit();
			labTemp = value[2];
			boolean isHumiditySensorOnApp = appStorage.getPreferences().getBoolean("isHumiditySensorOn", false);
			boolean isHumiditySensorOnMobile;
			// Only the exact byte 0x01 counts as on. Any other value switches the stored flag off.
			if (labTemp == 0x01 || labTemp == (byte) 0x01) {
				pedit.putBoolean("isHumiditySensorOn", true);
				isHumiditySensorOnMobile = true;
			} else {
				pedit.putBoolean("isHumiditySensorOn", false);
				isHumiditySensorOnMobile = false;
			}

			boolean isMotionSensorOnApp = appStorage.getPreferences().getBoolean("isMotionSensorOn", false);
			boolean isMotionSensorOnMobile;
			labTemp = value[4];
			if (labTemp == 0x01 || labTemp == (byte) 0x01) {
				pedit.putBoolean("isMotionSensorOn", true);
				isMotionSensorOnMobile = true;
			} else {
				pedit.putBoolean("isMotionSensorOn", false);
				isMotionSensorOnMobile = false;
			}

			labTemp = value[3];
			// The signed byte is widened to an int before it is stored. A raw byte 0xF6 is saved
			// as -10, not 246.
			pedit.putInt("TxPowerValue", labTemp);
			labTemp = value[5];
			pedit.putInt("AntennaValue", labTemp);
			pedit.apply();

			if (value[0] == (byte) 0x0F) {
				if (activityVar == DevKitSettingsActivity.class) {
					broadcastUpdatewithValue("com.pelmeren.hickorysmart.ACTION_DEVKIT_OPERATION_HARDWARE_CONFIGURATION", value);
				}
			}
			
			/* refresh screen if a sensor was switched on/off */
			if ((isHumiditySensorOnApp != isHumiditySensorOnMobile) || (isMotionSensorOnApp != isMotionSensorOnMobile)) {
				// The old flags were read before apply(), so this compares the previous state with
				// the new packet. The screen is rebuilt only when a sensor was actually switched
				// on or off.
				initScreen(true, false, true);
			}
		} else {

			// For a null or empty packet, labTemp stays 0 and no screen below that needs a nonzero
			// code is updated. The proximity screen is updated whatever the first byte is.
			if (activityVar != SecuRemoteSmart.class) {
				if (value != null && value.length > 0) {
					labTemp = value[0];
				}
				if (activityVar == RelayScreenActivity.class) {
					if (labTemp == 5) {
						RelayScreenActivity.updateStatus(isForced, value);
					}
				} else if (activityVar == SolenoidScreenActivity.class) {
					if (labTemp == 2) {
						SolenoidScreenActivity.updateStatus(isForced, value);
					}
				} else if (activityVar == MotorScreenActivity.class) {
					if (labTemp == 3) {
						MotorScreenActivity.updateStatus(isForced, value);
					}
				} else if (activityVar == StatusScreenActivity.class) {
					if (labTemp == 8) {
						StatusScreenActivity.updateStatus(isForced, value);
						FragmentHome.updateStatus(isForced, value);
					}
				} else if (activityVar == TemperatureScreenActivity.class) {
					if (labTemp == 1) {
						TemperatureScreenActivity.updateStatus(isForced, value);
					}
				} else if (activityVar == LightScreenActivity.class) {
					if (labTemp == 4) {
						LightScreenActivity.updateStatus(isForced, value);
					}
				} else if (activityVar == AccelerometerScreenActivity.class) {
					if (labTemp == 6) {
						AccelerometerScreenActivity.updateStatus(isForced, value);
					}
				} else if (activityVar == ProximityScreenAcitivty.class) {
					ProximityScreenAcitivty.updateStatus(isForced, value);
				} else if (activityVar == HumiditySensorScreenActivity.class) {
					if (labTemp == 12) {
						HumiditySensorScreenActivity.updateStatus(isForced, value);
					}
				} else if (activityVar == WaterSensorScreenActivity.class) {
					if (labTemp == 13) {
						WaterSensorScreenActivity.updateStatus(isForced, value);
					}
				} else if (activityVar == BatteryScreenActivity.class) {
					if (labTemp == 14) {
						BatteryScreenActivity.updateStatus(isForced, value);
					}
				} else if (activityVar == MotionScreenActivity.class) {
					if (labTemp == 10) {
						MotionScreenActivity.updateStatus(isForced, value);
					}
				} else if (Utils.getTimer() != null) {
					Utils.getTimer().cancel();
				}
	   		} else {
				if (Utils.getTimer() != null) {
					Utils.getTimer().cancel();
				}
			}
		}
	}

	public void commanWarningDialog(String title, String message){
		warningDialog = new Dialog(SecuRemoteSmart.this, R.style.DialogActivity);
		warningDialog.setContentView(R.layout.activity_dialog);
		warningDialog.setCancelable(false);

		TextView txtTitle = (TextView) warningDialog.findViewById(R.id.dialog_title);
		TextView txtMessage = (TextView) warningDialog.findViewById(R.id.dialog_content);
		Button btnOk = (Button) warningDialog.findViewById(R.id.dialog_btn_ok);
		btnOk.setText("Yes");
		Button btnDetail = (Button) warningDialog.findViewById(R.id.dialog_btn_cancel);
		btnDetail.setText("No");
		txtTitle.setText(title);
		txtMessage.setText(message);

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				warningDialog.cancel();
				startSpin();
				OperationQueueModel model = new OperationQueueModel();
				model.setOperationName("BatteryReplace");

				// The operation is always queued. Communication starts here only when no local
				// operation is running.
				BDA.operationQueue.add(model);
				if (BDA != null && !BDA.isLocalOpeRunning()) {
					BDA.deviceIsReadyForCommunication("BatteryReplace", null);
				}
			}
		});

		btnDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				warningDialog.cancel();

			}
		});

		warningDialog.show();
	}

	private void showNavigateDialog(String title, String message, final String typenavi) {

		dialog = new Dialog(SecuRemoteSmart.this, R.style.DialogActivity);

		dialog.setContentView(R.layout.activity_dialog);

		dialog.setCancelable(false);

		// This flag stays true until one of the two buttons is pressed, because the dialog cannot
		// be cancelled any other way.
		isNavDialogShowing = true;

		TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView txtMessage = (TextView) dialog.findViewById(R.id.dialog_content);
		Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		Button btnDetail = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
		txtTitle.setText(title);
		txtMessage.setText(message);
		btnDetail.setText(getString(R.string.smart_cancel));
		btnOk.setText(getString(R.string.smart_navigate));
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The remote operation service is stopped before navigating, so the new screen
				// does not run alongside it.
				appStorage.isRemoteOperationInProgress = false;
				boolean isBleScanService = appStorage.isServiceRunning(RemoteOperationService.class);
				if (isBleScanService) {
					try {
						if (BDA != null && BDA.remoteOpeServiceIntent != null) {
							stopService(BDA.remoteOpeServiceIntent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// For a swipe, the disconnect timer broadcast is sent before the pager moves.
				if (typenavi.equalsIgnoreCase("AllowSwipe")) {

					updateBroadCast("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", home_screen_device_name);

				}
				dialog.cancel();
				gotoNavigate(typenavi);
				isNavDialogShowing = false;
				if (BDA != null) {
					// The intent is cleared after the service has been stopped, so later teardown
					// does not stop it again.
					BDA.remoteOpeServiceIntent = null;
					BDA.broadcastUpdate("com.pelmeren.hickorysmart.ACTION_STATUS");
				}

			}
		});

		btnDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				isNavDialogShowing = false;
			}
		});

		dialog.show();

	}

	private void gotoNavigate(String typenavi) {
		// Camera fetching stops on every navigation request, including types that match no branch.
		MjpegView.isAllowFetchingCamera = false;
		if (typenavi.equalsIgnoreCase("SetupSRProduct")) {
			Intent intentSetup = new Intent(this, AddSRDeviceScreen.class);
			intentSetup.putExtra("isalreadyaddedsrdevice", true);
			intentSetup.putExtra("BackButton", true);
			startActivityForResult(intentSetup, 2222);

		} else if (typenavi.equalsIgnoreCase("Devices")) {
			Intent iHomeDevices = new Intent(SecuRemoteSmart.this, SRDeviceListActivity.class);
			iHomeDevices.putExtra("forbridge", false);
			startActivityForResult(iHomeDevices, 10001);

		} else if (typenavi.equalsIgnoreCase("Users") || typenavi.equalsIgnoreCase("AccessCode") || typenavi.equalsIgnoreCase("AuditTrail")
				|| typenavi.equalsIgnoreCase("Settings")) {
			// The table holds exactly one key, the section last requested. The RESULT_CANCELED
			// branch of request 9999 reads "Settings" from it to decide whether to dismiss the
			// progress indicator.
			htKeyValue.clear();
			htKeyValue.put(typenavi, true);
			checkValidationRequired(typenavi);
		} else if (typenavi.equalsIgnoreCase("ThirdPartyProduct")) {
			Intent intent = new Intent(this, DeveloperOptionsActivity.class);
			intent.putExtra("MenuCall", true);
			startActivityForResult(intent, 10003);
		} else if (typenavi.equalsIgnoreCase("Help")) {
			Intent sndMsgIntent2 = new Intent(this, HelpActivity.class);
			startActivityForResult(sndMsgIntent2, 10003);
		} else if (typenavi.equalsIgnoreCase("DeviceName")) {
			Intent nameIntent = new Intent(SecuRemoteSmart.this, SRDeviceNameSettings.class);
			nameIntent.putExtra("isFromHome", true);
			startActivityForResult(nameIntent, 10019);
		} else if (typenavi.equalsIgnoreCase("AllowSwipe")) {
			// nextMoveBy is a page offset. From page 2 with nextMoveBy = -1 the pager moves to
			// page 1.
			pager.setCurrentItem(pager.getCurrentItem() + nextMoveBy);
		} else if (typenavi.equalsIgnoreCase("AcceptInvitation")) {
			Intent intent = new Intent(this, AcceptInvitationCodeScreen.class);
			startActivity(intent);
		} else if (typenavi.equalsIgnoreCase("SRAppSettings")) {
			Intent intent = new Intent(this, SRSmartAppSettingsActivity.class);
			startActivityForResult(intent, 5555);

		} else if (typenavi.equalsIgnoreCase("Login")) {
			Intent validateAdminIntent = new Intent(this, ValidateAdminDetails.class);
			startActivityForResult(validateAdminIntent, 4444);
		}

	}



	private void updateBroadCast(String action, String value) {
		try {

			Intent intent = new Intent(action);
			intent.putExtra("type", value);
			// Broadcast failures are caught here. updateBroadCastErroCode and
			// broadcastUpdatewithValue do not catch them.
			sendBroadcast(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void updateBroadCastErroCode(String action, String value) {

		Intent intent = new Intent(action);
		intent.putExtra("errorCode", value);
		sendBroadcast(intent);
	}

	private void broadcastUpdatewithValue(final String action, byte[] value) {
		final Intent intent = new Intent(action);
		intent.putExtra("devkitdata", value);
		sendBroadcast(intent);
	}

	private void completeDisconnect() {
		if (Utils.getTimer() != null) {
			Utils.getTimer().cancel();
		}

		try {
			// Disconnect comes first, then the optional cache refresh, then close. The refresh
			// needs the handle before close() releases it.
			if (BDA.getmBluetoothGatt() != null) {
				BDA.getmBluetoothGatt().disconnect();

				if (appStorage.isBleCacheClear) {
					refreshDeviceCache(BDA.getmBluetoothGatt());
				}
				BDA.getmBluetoothGatt().close();

				updateBroadCast("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", home_screen_device_name);
			}
		} catch (Exception e) {

		}
		// This runs outside the try, so BDA must be non-null when completeDisconnect is called.
		BDA.setmBluetoothGatt(null);
		if (BDA != null && BDA.failerTask != null && BDA.failTimer != null) {
			BDA.failerTask.cancel();
			BDA.failTimer.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		// The base class handles the back press first. The cleanup below still runs, and finish()
		// closes the activity at the end.
		super.onBackPressed();
		appStorage.checkSRAppState = false;
		Utils.setDeviceData(null);
		appStorage.isRemoteOperationInProgress = false;
		if (BDA != null) {
			// The actor is pointed back at the home device before its MAC is looked up, because
			// the lookup uses the actor's serial number.
			if (!home_screen_device_name.equalsIgnoreCase(BDA.getDeviceSerialNumber())) {
				BDA.setDeviceSerialNumber(home_screen_device_name);
			}
			BDA.setDeviceMacAddress(appStorage.getDbhelper().getMacFromSerailNumber(BDA.getDeviceSerialNumber()));

			BDA.setConnected(false);
			BDA.remoteOpeServiceIntent = null;
			appStorage.setScanAllow(false);
			BDA.scanDeviceObject(false, false);
			BDA.isConnectUsingSRO = false;
			BDA.performDisconnectBLE(false);

		}
		appStorage.setPadLockGeneralScanning(false);
		try {
			// Failures in the teardown are ignored, so the receivers are still removed and
			// finish() still runs.
			destroyBDA();
			boolean isRemoteServiceRunning = appStorage.isServiceRunning(RemoteOperationService.class);
			if (isRemoteServiceRunning) {
				Intent remoteService = new Intent(SecuRemoteSmart.this, RemoteOperationService.class);
				stopService(remoteService);
			}

			manageStatus(false);

		} catch (Exception ex) {

		}
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SecuRemoteSmart", "SR App Closed.");
		removeBrocaster();

		Utils.REMOTE_DEVICE_SERIAL_NUMBER = "";
		Utils.CURRENT_SERIAL_NUMBER = "";
		opeType = "";
		if (htKeyValue != null) {
			htKeyValue.clear();
		}
		appStorage.appGoesInBackground();
		finish();

	}

	@SuppressLint("NewApi")
	private void destroyBDA() {
		appStorage.isLPCFirmwareUpgrade = false;
		Utils.setpadserial("null");
		Utils.setChar2c08Data(new Hashtable<>());
		Utils.setChar2c08ChildData(new Hashtable<>());
		if (BDA != null && BDA.isSoundPlay()) {

			BDA.setSoundPlay(false);
			// The disconnect sound plays only once, because the flag is cleared before the
			// connections are torn down.
			playSound(R.raw.disconnect);
		}
		completeDisconnect();
		if (Utils.getHashconnectedbda() != null && Utils.getHashconnectedbda().size() > 0) {

			Enumeration e = Utils.getHashconnectedbda().keys();

			// Each connected actor is closed in its own try. A failure on one device does not stop
			// the remaining ones from being closed and cleared.
			while (e.hasMoreElements()) {
				Object object = e.nextElement();

				PelmerenDeviceActor bda = (PelmerenDeviceActor) Utils.getHashconnectedbda().get(object);
				BluetoothGatt mbluetoothgatt = bda.getmBluetoothGatt();
				if (mbluetoothgatt != null) {
					try {
						mbluetoothgatt.disconnect();
						if (appStorage.isBleCacheClear) {
							refreshDeviceCache(mbluetoothgatt);
						}
						mbluetoothgatt.close();
						bda.setmBluetoothGatt(null);
						// Every closed device sends the disconnect-timer broadcast with the home
						// device's serial number, not its own.
						updateBroadCast("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", home_screen_device_name);
					} catch (Exception ignored) {

					}
				}

			}

		}

	}

	@Override
	protected void onDestroy() {
		removeBrocaster();
		super.onDestroy();
	}

	private void removeBrocaster() {
		try {
			if (BDA != null) {
				// The retry count is reset before disconnecting, so the disconnect does not start
				// with a leftover count.
				BDA.retryCount = 0;
				BDA.disconnectBle();
			}
			if (mGattUpdateReceiver != null) {
				unregisterReceiver(mGattUpdateReceiver);
			}
			if (mAppUpdateReceiver != null) {
				unregisterReceiver(mAppUpdateReceiver);
			}

		} catch (IllegalArgumentException e) {

		} catch (Exception ignored) {

		}
	}



}
