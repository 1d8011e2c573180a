/*
 * Shows four devkit settings (humidity sensor, motion sensor, TX power level and antenna type),
 * loads them from shared preferences, and sends edited values to the device as a 10-byte
 * configuration packet. The two sensors are toggled in place. TX power and antenna are picked in
 * TxPowerSettingsActivity and come back through onActivityResult. After each edit the current
 * values are compared with the loaded ones, and Save is enabled only if something changed. Save
 * checks Bluetooth and the device's database flags, and may first get remote authorization through
 * RemoteOperationService, whose answer arrives on the Otto bus. It then queues the packet on
 * SecuRemoteSmart.BDA, and mGattUpdateReceiver handles the resulting broadcasts to close progress,
 * disable Save and show a confirmation toast.
 */
package com.pelmeren.securemotesmartapp.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.bgservice.RemoteOperationService;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import com.pelmeren.securemotesmartapp.model.RemoteOpeResponse;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

/**
 * This activity is used to set and save device kit settings
 */
public class DevKitSettingsActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView imgHumiditySensorSwitch, imgMotionSensorSwitch;
	/**
	 * isTxPower records which picker was last opened; ismegShow lets the confirmation toast appear
	 * once per save; isManageSaveSetting is set when saving starts while the device is
	 * disconnected, so the first configuration broadcast only clears it.
	 */
	private boolean isTxPower = false, ismegShow = true, isManageSaveSetting = false;
	private SharedPreferences sharedPreferences;
	private SecuRemoteSmartApp appStorage;
	/**
	 * The "Previous" fields hold the values loaded from preferences and the plain fields hold the
	 * edited values; devkitAllowSave compares the two. txPowerValue is 0-based, 0 to 3.
	 */
	private int txPowerValue = 0, txPreviousPowerValue = 0, txAntennaValue = 0,
			txPreviousAntennaValue = 0;
	private ProgressColors progressColors;
	private Bus secuBus;
	private TextView txtTxPowerValue, txtAntennaValue, txtSave;
	/**
	 * isBusRegi makes sure the bus is unregistered only once, either in remoteOpeResponse or in
	 * onDestroy.
	 */
	private boolean isHumiditySensorOn = false, isPreviousHumiditySensorOn = false,
			isMotionSensorOn = false, isPreviousMotionSensorOn = false, isBusRegi = false;
	/**
	 * messagesModel holds the common alert texts and messagesModelProgress holds the progress and
	 * toast texts, both looked up by key through Utils.getMessagesByKey.
	 */
	private MessagesModel messagesModel, messagesModelProgress;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installs ExceptionHandler as the default handler for uncaught exceptions on threads that
		// have no handler of their own.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		setContentView(R.layout.devkit_settings);
		appStorage = (SecuRemoteSmartApp) getApplicationContext();
		SecuRemoteSmart.currentActivity = DevKitSettingsActivity.class;
		sharedPreferences = appStorage.getPreferences();
		// get the label message for keys
		messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
		messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages("ProgressAndToast");
		// initComponent must run before setDevKitSavedSettings, because the setters write into the
		// views it looks up.
		initComponent();
		setDevKitSavedSettings();

		// Registered here and unregistered in onDestroy.
		registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
		initInfo();
	}

    /**
     * Connects with xml id and set up with tap listener
     */
	private void initComponent() {
		TextView txtSettings = (TextView) findViewById(R.id.txtSettings);
		txtSettings.setOnClickListener(this);

		txtSave = (TextView) findViewById(R.id.txtSave);
		txtSave.setOnClickListener(this);

		imgHumiditySensorSwitch = (ImageView) findViewById(R.id.imgHumiditySensorSwitch);
		imgHumiditySensorSwitch.setOnClickListener(this);

		imgMotionSensorSwitch = (ImageView) findViewById(R.id.imgMotionSensorSwitch);
		imgMotionSensorSwitch.setOnClickListener(this);

		LinearLayout txPowerValueLayout = (LinearLayout) findViewById(R.id.txPowerValueLayout);
		txPowerValueLayout.setOnClickListener(this);

		LinearLayout antennaLayout = (LinearLayout) findViewById(R.id.antennaLayout);
		antennaLayout.setOnClickListener(this);

		txtTxPowerValue = (TextView) findViewById(R.id.txtTxPowerValue);
		txtAntennaValue = (TextView) findViewById(R.id.txtAntennaType);

		// Save starts disabled and is enabled only when an edit differs from the saved values.
		toggleSave(false);
	}

	/**
	 * It sets the saved devkit's settings value
	 */
	private void setDevKitSavedSettings() {
		// Check whether Humidity sensor setting is on
		isPreviousHumiditySensorOn = sharedPreferences.getBoolean(
				"isHumiditySensorOn", false);
		// Current and previous values are equal after loading, so devkitAllowSave returns false
		// until the user changes something.
		isHumiditySensorOn = isPreviousHumiditySensorOn;
		setHumiditySettings();

		// Check whether Motion sensor setting is on
		isPreviousMotionSensorOn = sharedPreferences.getBoolean(
				"isMotionSensorOn", false);
		isMotionSensorOn = isPreviousMotionSensorOn;
		setMotionSettings();

		// Get saved TX power level (stored 1-based, shown 0-based)
		int txvalues = sharedPreferences.getInt("TxPowerValue", 3);
		// With the default stored value 3, txPowerValue becomes 2, which setTxPowerValueSettings
		// shows as "Medium".
		txPreviousPowerValue = txvalues - 1;
		txPowerValue = txPreviousPowerValue;
		setTxPowerValueSettings();

		// Get saved antenna value
		txPreviousAntennaValue = sharedPreferences.getInt("AntennaValue", 0);
		// Stored as is, without the 1-based shift used for TX power.
		txAntennaValue = txPreviousAntennaValue;
		setAntennaValueSettings();
	}

	/**
	 * It set the saved motion settings
	 */
	private void setMotionSettings() {

		if (isMotionSensorOn) {
			imgMotionSensorSwitch.setImageResource(R.drawable.on_btn);
		} else {
			imgMotionSensorSwitch.setImageResource(R.drawable.off_btn);
		}
	}

	/**
	 * It set the saved Humidity settings
	 */
	private void setHumiditySettings() {
		if (isHumiditySensorOn) {
			imgHumiditySensorSwitch.setImageResource(R.drawable.on_btn);
		} else {
			imgHumiditySensorSwitch.setImageResource(R.drawable.off_btn);
		}
	}

	/**
	 * It set the saved TX power value settings
	 */
	private void setTxPowerValueSettings() {
		// A value outside 0 to 3 leaves the label text unchanged.
		if (txPowerValue == 0) {
			txtTxPowerValue.setText("Proximity");
		} else if (txPowerValue == 1) {
			txtTxPowerValue.setText("Low");
		} else if (txPowerValue == 2) {
			txtTxPowerValue.setText("Medium");
		} else if (txPowerValue == 3) {
			txtTxPowerValue.setText("High");
		}
	}

	/**
	 * It set the saved antenna value settings
	 */
	private void setAntennaValueSettings() {
		// An antenna value other than 0 or 1 leaves the label text unchanged.
		if (txAntennaValue == 0) {
			txtAntennaValue.setText("Chip");
		} else if (txAntennaValue == 1) {
			txtAntennaValue.setText("UFL");
		}
	}

	// Handling single click events
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {

		case R.id.txtSettings:
		 onBackPressed();
			break;

		case R.id.txtSave:
            // If there is no adapter or it is off, the user is asked to enable Bluetooth; if that
            // is refused, the result for request 2001 restores the saved values.
            if (appStorage.getBluetoothAdapter() == null || !appStorage.getBluetoothAdapter().isEnabled()) {
                intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, 2001);
            } else {
                // "1" is the operation type passed on to the log and to RemoteOperationService.
                performCommandValidation("1");
            }
			break;

		case R.id.imgMotionSensorSwitch:
			// Toggling twice returns to the saved state, so devkitAllowSave then disables Save
			// again.
			isMotionSensorOn = !isMotionSensorOn;
			setMotionSettings();
			toggleSave(devkitAllowSave());
			break;

		case R.id.imgHumiditySensorSwitch:
			isHumiditySensorOn = !isHumiditySensorOn;
			setHumiditySettings();
			toggleSave(devkitAllowSave());
			break;

		case R.id.txPowerValueLayout:
			intent = new Intent(this, TxPowerSettingsActivity.class);
			// The current 0-based level goes out under "txvalues"; the picker's answer comes back
			// as request 101.
			isTxPower = true;
			intent.putExtra("istxpower", isTxPower);
			intent.putExtra("txvalues", txPowerValue);
			startActivityForResult(intent, 101);
			break;

		case R.id.antennaLayout:
			intent = new Intent(this, TxPowerSettingsActivity.class);
			// The same picker is opened in antenna mode; the answer comes back as request 102.
			isTxPower = false;
			intent.putExtra("istxpower", isTxPower);
			intent.putExtra("antenavalue", txAntennaValue);
			startActivityForResult(intent, 102);
			break;
		default:
			break;
		}
	}

	/**
	 * Performing command validations
	 * 
	 * @param commandType type of the command to perform
	 */
	private void performCommandValidation(String commandType) {
		
		// Without a device object or a home-screen device name, the method does nothing and shows
		// no message.
		if (SecuRemoteSmart.BDA == null || SecuRemoteSmart.home_screen_device_name == null) {
			return;
		}
		//Check device enable or disable
         if(appStorage.getDbhelper().isDisableSRDevice(SecuRemoteSmart.home_screen_device_name)){
        	 // A disabled device only gets a toast, with the alias put in front when the alias is
        	 // not empty.
        	 String displayMeg = ""; 
        	 if (SecuRemoteSmart.home_screen_device_alias != null && SecuRemoteSmart.home_screen_device_alias.length() > 0) {
					displayMeg = Messages.getAlisWithMessage(false, SecuRemoteSmart.home_screen_device_alias, Utils.getMessagesByKey(messagesModelProgress.getMessages(),"smart_toast_disabled_srdevice").getValueDevice());
				} else {
					displayMeg =Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_toast_disabled_srdevice").getValueDevice();
				}
            ApacheUtils.showToast(this,displayMeg,Toast.LENGTH_SHORT);
        }else{
        // For devices that allow direct operation, local auth lets the settings be saved at once
        // with isAllowConnection false; otherwise network access is required for remote
        // authorization first.
        if (appStorage.getDbhelper().isAllowDirect(SecuRemoteSmart.home_screen_device_name)) {
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                    "DevKitSettingsActivity", "Performing Local Operation = "+commandType+", isAllowDirect = True.");

            if (appStorage.getDbhelper().isLocalAuthEnabled(SecuRemoteSmart.home_screen_device_name)) {
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                        "DevKitSettingsActivity", "Performing Local Operation = "+commandType+", isLocalAuthEnabled = True.");

                saveSettings(false);

            } else {
                if (ApacheUtils.isNetworkAvailable(this)) {
                    performRemoteAndAutOpe(commandType);
                } else {
                    ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorInternetNotReachable_OnlineAuthorize");
                    displayAlert(serverMessages.getHeader(), serverMessages.getValue(), true);
                }
            }

        } else {
            // For devices without direct operation, Bluetooth is requested if it is off; otherwise
            // opeType is cleared and a device-not-found alert is shown.
            if (appStorage.getBluetoothAdapter() != null && !appStorage.getBluetoothAdapter().isEnabled()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, 2001);
            } else{
                SecuRemoteSmart.opeType = "";
                ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_alert_device_not_found");
                String displayMeg = "";
                if (SecuRemoteSmart.home_screen_device_alias != null) {
                    displayMeg = Messages.getAlisWithMessage(false, SecuRemoteSmart.home_screen_device_alias, serverMessages.getValueDevice());
                } else {
                    displayMeg =serverMessages.getValueDevice();
                }
                displayAlert(serverMessages.getHeader(), displayMeg, true);
            }
        }
    }
	}

    /**
     * Dismiss the progress if shown
     */
	private void dismissProgress() {

		// Does nothing when no dialog was created or it is already closed, so the broadcast
		// handlers can call it freely.
		if (progressColors != null && progressColors.isShowing()) {
			progressColors.cancel();
		}
	}

	/**
	 * This will call the remote server
	 * 
	 * @param optype operation type sent to the remote operation service
	 */
	private void performRemoteAndAutOpe(String optype) {

		// Network is checked again here because this method can be reached without the caller's
		// check.
		if (ApacheUtils.isNetworkAvailable(this)) {
			secuBus = appStorage.provideBus();
			if (secuBus != null) {
				// Registering lets remoteOpeResponse receive the RemoteOpeResponse posted by the
				// service.
				secuBus.register(this);
				isBusRegi = true;
			}
			progressColors = ProgressColors
					.show(this,
							Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_auth")
									.getValue(), false, false);
			boolean isRemoteOpeService = appStorage
					.isServiceRunning(RemoteOperationService.class);
			// The service is started only if it is not already running; in either case the
			// progress dialog stays up until a response arrives on the bus.
			if (!isRemoteOpeService) {
				Intent RemoteOpeIntent = new Intent(this,
						RemoteOperationService.class);
				RemoteOpeIntent.putExtra("remoteopedevicename",	SecuRemoteSmart.home_screen_device_name);
				RemoteOpeIntent.putExtra("operationtype", optype);
				RemoteOpeIntent.putExtra("isremoteope", false);
				startService(RemoteOpeIntent);
			}
		} else {
		    ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorInternetNotReachable");
			displayAlert(serverMessages.getHeader(), serverMessages.getValue(), true);
		}
	}
	
	/**
	 * This will get executed from results of remote operation
	 * 
	 * @param remoteOpeResponse result of the remote operation
	 */
	@Subscribe
	public void remoteOpeResponse(RemoteOpeResponse remoteOpeResponse) {
		/** Dismiss the progress */
		dismissProgress();
		try {
			/** Un-register the bus if registered. */
			if (secuBus != null && isBusRegi) {
				// The flag is cleared before unregistering, so onDestroy does not unregister
				// again.
				isBusRegi = false;
				secuBus.unregister(this);
			}
		} catch (Exception e) {
		}
		// Success saves with isAllowConnection true; failure shows the title and message supplied
		// by the service.
		if (remoteOpeResponse.isResponse()) {
			/** Remote performed the operation sucessfully. */
			saveSettings(true);

		} else {
			displayAlert(remoteOpeResponse.getErrorTitle(), remoteOpeResponse.getErrorMeg(), true);
		}
	}

	private void displayAlert(String title, String msg, boolean isSingleButton) {
		// While the app is not running, nothing is shown and the message is dropped.
		if (appStorage.isAppRunning()) {
			Intent notificationActivityIntent = new Intent(this,
					DialogActivity.class);
			// The NEW_TASK flag is added to the DialogActivity intent.
			notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationActivityIntent.putExtra("Title", title);
			notificationActivityIntent.putExtra("Content", msg);
			notificationActivityIntent.putExtra("isSingleButton", isSingleButton);
			startActivity(notificationActivityIntent);
		}
	}

	/**
	 * It check the devkit settings validation and set the setting to the logic
	 * board if connected
	 * 
	 * @param isAllowConnection whether a connection to the device may be made
	 */
	private void saveSettings(boolean isAllowConnection) {

		// Needs both a device object and an enabled adapter; otherwise the user is asked to enable
		// Bluetooth (request 2001).
		if (SecuRemoteSmart.BDA != null && appStorage.getBluetoothAdapter().isEnabled()) {
			
			showProgressBar(getString(R.string.smart_progrss_save_srdevice_setting),true);
			final byte[] data = getConfigurationByte();
			// Reset so the next configuration broadcast shows the confirmation toast once.
			ismegShow = true;
			// A disconnected device makes the first configuration broadcast keep the progress
			// dialog open and skip reloading.
			if (!SecuRemoteSmart.BDA.isConnected()) {
				isManageSaveSetting = true;
			}
			
			// The packet is queued with auth bypass set; the operation name is given as
			// "DebugInformation".
			OperationQueueModel operationQueueModel = new OperationQueueModel();
			operationQueueModel.setOperationName("DebugInformation");
			operationQueueModel.setData(data);
			operationQueueModel.setAuthByPass(true);
			SecuRemoteSmart.BDA.operationQueue.add(operationQueueModel);
			
			// If a local operation is already running, only the queue entry is added and
			// communication is not started here.
			if (!SecuRemoteSmart.BDA.isLocalOpeRunning()) {
				SecuRemoteSmart.BDA.deviceIsReadyForCommunicationWithSRO("DevkitOperation", data, isAllowConnection);
			}

		} else {
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(intent, 2001);
		}
	}

	/**
	 * receive the bluetooth LE communication data
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		@Override
		public void onReceive(Context context, Intent intent) {
			// Five broadcast actions are handled: the hardware-configuration result, three that
			// end with only closing progress, and one that removes progress.
			final String action = intent.getAction();
			if ("com.pelmeren.hickorysmart.ACTION_DEVKIT_OPERATION_HARDWARE_CONFIGURATION"
					.equals(action)) {
				// Configuration results are ignored while a local operation is still running.
				if (!SecuRemoteSmart.BDA.isLocalOpeRunning()) {
					// The deferred case (isManageSaveSetting) only clears the flag. Otherwise
					// progress is closed and all fields and views are reloaded from preferences,
					// which also resets the previous values.
					if (!isManageSaveSetting) {
						dismissProgress();
						// Set Settings value to device
						setDevKitSavedSettings();
					} else {
						isManageSaveSetting = false;
					}
					// Save is disabled after every accepted configuration result, whatever the
					// branch above.
					txtSave.setEnabled(false);
					txtSave.setTextColor(getResources().getColor(R.color.colorNewDark));
					// Cancels the shared timer held by Utils, if one exists.
					if (Utils.getTimer() != null) {
						Utils.getTimer().cancel();
					}
					// ismegShow limits the toast to the first result after each saveSettings call.
					if (ismegShow) {
						String displayMeg = "";
						ismegShow = false;
						if (SecuRemoteSmart.home_screen_device_alias != null && SecuRemoteSmart.home_screen_device_alias.length() > 0) {
							displayMeg = Messages.getAlisWithMessage(false, SecuRemoteSmart.home_screen_device_alias, Utils.getMessagesByKey(messagesModelProgress.getMessages(),"smart_Toast_SRDevice_setting_changed").getValueDevice());
						} else {
							displayMeg =Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_Toast_SRDevice_setting_changed").getValueDevice();
						}
						ApacheUtils.showToast(DevKitSettingsActivity.this,displayMeg,Toast.LENGTH_SHORT);
					}
				}
			}else if("com.pelmeren.hickorysmart.ACTION_SR_ERROR_CODE_MEG".equals(action) || "com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND".equals(action) || "com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)){
				dismissProgress();
				if ("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {
					if(SecuRemoteSmart.BDA != null){
						SecuRemoteSmart.BDA.scanStartStop(false,false);
				}
			}
			  } else if ("com.pelmeren.hickorysmart.ACTION_REMOVE_PROGRESSBAR".equals(action)) {
				dismissProgress();
			}
		}
	};

	/**
	 * This will return the devkit configuration bytes
	 * 
	 * @return configuration data to send to the device
	 */
	private byte[] getConfigurationByte() {
		// Bytes 7 to 9 are never assigned and stay zero by Java array default.
		byte[] data = new byte[10];
		data[0] = (byte) 0x0f;
		data[1] = (byte) 0x0c;
		data[2] = (byte) 0x00;
		// Byte 3 is 1 when humidity is on and 0 when off; byte 5 does the same for motion.
		if (isHumiditySensorOn) {
			data[3] = (byte) 0x01;
		} else {
			data[3] = (byte) 0x00;
		}
		// device expects the TX power level 1-based
		data[4] = Utils.getDataInByte(String.valueOf(txPowerValue + 1));
		if (isMotionSensorOn) {
			data[5] = (byte) 0x01;
		} else {
			data[5] = (byte) 0x00;
		}
		// The antenna index, 0 or 1, is converted without any offset.
		data[6] = Utils.getDataInByte(String.valueOf(txAntennaValue));
		return data;
	}

	@Override
	protected void onResume() {
		super.onResume();
		appStorage.SRAppActive();
	}

	private void showProgressBar(String meg , boolean isShowCancel) {
		String megShow = meg;
		// Nothing is shown and progressColors is left unchanged when there is no device name.
		if(SecuRemoteSmart.home_screen_device_name != null){
			// Names starting with "SRB-33" pass the alias as the third argument of
			// getAlisWithSRMessage; other names pass it as the second. With an empty alias the
			// plain message is used.
			if (SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33")) {
				if (SecuRemoteSmart.home_screen_device_alias != null && SecuRemoteSmart.home_screen_device_alias.length() > 0) {
					megShow = Messages.getAlisWithSRMessage(true,"", SecuRemoteSmart.home_screen_device_alias, meg);
				} 
			} else {
				if (SecuRemoteSmart.home_screen_device_alias != null && SecuRemoteSmart.home_screen_device_alias.length() > 0) {
					megShow = Messages.getAlisWithSRMessage(true, SecuRemoteSmart.home_screen_device_alias, "", meg);
				} 
			}
			progressColors = ProgressColors.show(this, megShow, false, isShowCancel);
		}
	}
	
	private boolean devkitAllowSave(){
		// Returns true if any of the four edited values differs from its loaded value. For
		// example, changing TX power from 2 to 3 and back to 2 gives false.
		if (txAntennaValue != txPreviousAntennaValue || txPowerValue != txPreviousPowerValue || isHumiditySensorOn != isPreviousHumiditySensorOn || isMotionSensorOn != isPreviousMotionSensorOn) {
			return true;
		}
		return false;
	}
	
	private void toggleSave(boolean isEnbale){
		// Enabled Save is shown in blue and disabled Save in colorNewDark.
		if (isEnbale) {
			txtSave.setEnabled(true);
			txtSave.setTextColor(getResources().getColor(R.color.blue));

		} else {
			txtSave.setEnabled(false);
			txtSave.setTextColor(getResources().getColor(R.color.colorNewDark));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
			// Falls back to 3 ("High") if the picker result has no "txPower" extra.
			txPowerValue = data.getIntExtra("txPower", 3);
			setTxPowerValueSettings();
			toggleSave(devkitAllowSave());
		}

		if (requestCode == 102 && resultCode == Activity.RESULT_OK && data != null) {
			// Falls back to 0 ("Chip") if the result has no "antenavalue" extra.
			txAntennaValue = data.getIntExtra("antenavalue", 0);
			setAntennaValueSettings();
			toggleSave(devkitAllowSave());
		}

		// Any non-OK result for the Bluetooth enable request rebuilds the views and reloads the
		// saved values, discarding unsaved edits and disabling Save.
		if (requestCode == 2001 && resultCode != Activity.RESULT_OK) {
			initComponent();
			setDevKitSavedSettings();
		}
	}
	
	/**
	 * Each info icon opens the help screen with its own setting code.
	 */
	private void initInfo(){
		ImageView imgMotionInfo  = (ImageView) findViewById(R.id._motion_info);
		imgMotionInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDeviceSpecificInfo("501");
			}
		});
		
		ImageView imgHumidityInfo = (ImageView) findViewById(R.id._humidity_info);
		imgHumidityInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDeviceSpecificInfo("507");
			}
		});
		
		ImageView imgTxpowerInfo  = (ImageView) findViewById(R.id._txpower_info);
		imgTxpowerInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDeviceSpecificInfo("508");
			}
		});
		
		ImageView imgAntennaInfo  = (ImageView) findViewById(R.id._txantenna_info);
		imgAntennaInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDeviceSpecificInfo("509");
			}
		});
	}
	
	/**
	 * The setting code is passed with isSettingsInfo true so HelpTopicActivity shows settings
	 * help.
	 */
	private void getDeviceSpecificInfo(String settingcode) {
		Intent intent = new Intent(this,HelpTopicActivity.class);
		intent.putExtra("isSettingsInfo", true);
		intent.putExtra("settingCode", settingcode);
		startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Below Eclair, only the first Back press calls onBackPressed; repeated key events are
		// passed straight to the superclass.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		// Leaving the screen drops unsaved edits.
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the receiver registration made in onCreate.
		if (mGattUpdateReceiver != null) {
			unregisterReceiver(mGattUpdateReceiver);
		}
		// The bus is unregistered only if remoteOpeResponse has not already done it.
		if (secuBus != null && isBusRegi) {
			isBusRegi = false;
			secuBus.unregister(this);
		}
	}
	
}
