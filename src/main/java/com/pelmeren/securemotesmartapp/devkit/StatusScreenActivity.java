/*
 * Drives a status screen that connects to the selected Bluetooth device and shows whether a switch
 * on it reads as pressed or released. onCreate registers a broadcast receiver, then
 * checkBluetoothForOperation either sends the operation at once over an existing connection or
 * goes through performCommandValidation, which checks database flags for the home-screen device
 * and may first ask RemoteOperationService for online authorization, waiting for its answer on an
 * Otto bus in remoteOpeResponse. performCommand queues the operation on the shared
 * SecuRemoteSmart.BDA object. Readings return through the public static updateStatus and
 * convertValue methods and through broadcasts, and these write to static view fields that only
 * exist after onCreate has run.
 */
package com.pelmeren.securemotesmartapp.devkit;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.bgservice.RemoteOperationService;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.main.DialogActivity;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import com.pelmeren.securemotesmartapp.model.RemoteOpeResponse;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class StatusScreenActivity extends Activity implements OnClickListener {
	private Bus secuBus;
	private ProgressColors progressColors;
	/**
	 * Public and static, so it outlives any one instance; cleared on create, on back and by
	 * broadcast types 1 and 2, and set only when convertValue decodes a reading.
	 */
	public static boolean isFirstTime = false;
	/**
	 * True only while this activity is registered on the bus, so remoteOpeResponse unregisters at
	 * most once.
	 */
	private boolean isBusRegi = false;
	/**
	 * Set by onBackPressed so that onDestroy does not unregister the receiver a second time.
	 */
	private boolean isReceiverUnRegister = false;
	static Context mcContext;

	/**
	 * Static views are filled by initalize and read by the static updateStatus and convertValue;
	 * every new instance overwrites them.
	 */
	static TextView txtcurrentswitchstatus, txtsearch, txtback;
	static ProgressBar pgsearch;
	private SecuRemoteSmartApp appStorage;
	private MessagesModel messagesModel, messagesModelProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statusscreen);
		SecuRemoteSmart.currentActivity = StatusScreenActivity.class;
		mcContext = this;
		isFirstTime = false;
		messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
		messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages("ProgressAndToast");
		initalize();
		// The receiver is registered before the first operation starts, so status broadcasts sent
		// after this point reach the screen.
		registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
		setlistener();
		checkBluetoothForOperation();
		Intent i = getIntent();
		// The launching intent may carry a reading under "value" and a connection flag under
		// "status"; updateStatus runs only when a reading is present, and after initalize so the
		// static views are set.
		if (i.getByteArrayExtra("value") != null) {
			updateStatus(i.getBooleanExtra("status", false),
					i.getByteArrayExtra("value"));
		}
	}

	private void setlistener() {
		txtsearch.setOnClickListener(this);
		txtback.setOnClickListener(this);
	}

	private void initalize() {
		appStorage = (SecuRemoteSmartApp) getApplicationContext();
		txtcurrentswitchstatus = (TextView) findViewById(R.id.txtswitchstatus);
		txtsearch = (TextView) findViewById(R.id.txtseraching);
		txtback = (TextView) findViewById(R.id.statusscreen_backscreen);
		pgsearch = (ProgressBar) findViewById(R.id.pgsearching);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtseraching:
			// A tap retries only while the label starts with "Disconnected"; a "Connected" or
			// "Searching" label makes the tap do nothing.
			if (txtsearch.getText().toString() != null
					&& txtsearch.getText().toString().startsWith("Disconnected")) {
				checkBluetoothForOperation();
			}
			break;
		case R.id.statusscreen_backscreen:
			onBackPressed();
			break;
		}
	}

	/**
	 * With a live connection the command is sent directly using the BDA's isConnectUsingSRO flag;
	 * with Bluetooth on but no connection it is validated first; otherwise the user is asked to
	 * enable Bluetooth under request code 2001.
	 */
	private void checkBluetoothForOperation() {
		if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
			txtsearch.setText("Connected");
			pgsearch.setVisibility(View.GONE);
			performCommand("1", SecuRemoteSmart.BDA.isConnectUsingSRO);
		} else {
			if (appStorage.getBluetoothAdapter() != null
					&& appStorage.getBluetoothAdapter().isEnabled()) {
				performCommandValidation("1");
			} else {
				pgsearch.setVisibility(View.GONE);
				txtsearch.setText("Disconnected - Tap to Search Again");
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, 2001);
			}
		}
	}

	/**
	 * Does nothing when BDA or the device name is null. A disabled device only gets a toast. An
	 * allow-direct device with local auth runs the command locally with allowConnection false;
	 * without local auth it needs the network for online authorization. A device without
	 * allow-direct gets either a Bluetooth-enable request or a device-not-found alert.
	 */
	private void performCommandValidation(String commandType) {
		if (SecuRemoteSmart.BDA != null
				&& SecuRemoteSmart.home_screen_device_name != null) {
			if (appStorage.getDbhelper().isDisableSRDevice(
					SecuRemoteSmart.home_screen_device_name)) {
				deviceDisableToast();
			} else {
				if (appStorage.getDbhelper().isAllowDirect(
						SecuRemoteSmart.home_screen_device_name)) {
					SecuRemoteSmartApp.writeToFile(
							SecuRemoteSmartApp.getLogFilePath(),
							"StatusScreenActivity",
							"Performing Local Operation = " + commandType
									+ ", isAllowDirect = True.");
					if (appStorage.getDbhelper().isLocalAuthEnabled(
							SecuRemoteSmart.home_screen_device_name)) {
						SecuRemoteSmartApp
						.writeToFile(
								SecuRemoteSmartApp.getLogFilePath(),
								"StatusScreenActivity",
								"Performing Local Operation = "
										+ commandType
										+ ", isLocalAuthEnabled = True.");
						performCommand(commandType, false);
					} else {
						if (ApacheUtils.isNetworkAvailable(this)) {
							performRemoteAndAutOpe(commandType);
						} else {
							ServerMessages serverMessages = Utils
									.getMessagesByKey(
											messagesModel.getMessages(),
											"kMsgMegNetworkErrorInternetNotReachable_OnlineAuthorize");
							displayAlert(serverMessages.getHeader(),
									serverMessages.getValue(), true);
						}
					}
				} else {
					if (appStorage.getBluetoothAdapter() != null
							&& !appStorage.getBluetoothAdapter().isEnabled()) {
						Intent enableIntent = new Intent(
								BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableIntent, 2001);
					} else {
						ServerMessages serverMessages = Utils
								.getMessagesByKey(
										messagesModel.getMessages(),
										"smart_alert_device_not_found");
						String str = "";
						// The alias is merged into the message text when one is known; otherwise
						// the plain device message is shown.
						if (SecuRemoteSmart.home_screen_device_alias != null) {
							str = Messages.getAlisWithMessage(false,
									SecuRemoteSmart.home_screen_device_alias,
									serverMessages.getValueDevice());
						} else {
							str = serverMessages.getValueDevice();
						}
						displayAlert(serverMessages.getHeader(), str, true);
					}
				}
			}
		}
	}

	private void dismissProgress() {
		if (progressColors != null && progressColors.isShowing()) {
			progressColors.cancel();
		}
	}

	/**
	 * The bus registration happens before the service starts, so the response event has a
	 * subscriber. If the service is already running no intent is sent, and the activity stays
	 * registered with the progress dialog showing.
	 */
	private void performRemoteAndAutOpe(String opeType) {
		if (ApacheUtils.isNetworkAvailable(this)) {
			secuBus = appStorage.provideBus();
			if (secuBus != null) {
				secuBus.register(this);
				isBusRegi = true;
			}
			progressColors = ProgressColors
					.show(this,
							Utils.getMessagesByKey(
									messagesModelProgress.getMessages(),
									"smart_progrss_auth").getValue(),
									false, false);
			boolean isRemoteOpeService = appStorage
					.isServiceRunning(RemoteOperationService.class);
			if (!isRemoteOpeService) {
				Intent RemoteOpeIntent = new Intent(StatusScreenActivity.this,
						RemoteOperationService.class);
				RemoteOpeIntent.putExtra("remoteopedevicename",
						SecuRemoteSmart.home_screen_device_name);
				RemoteOpeIntent.putExtra("operationtype", opeType);
				RemoteOpeIntent.putExtra("isremoteope", false);// Auth
				startService(RemoteOpeIntent);
			}
		} else {
			setTextFromOpeType();
			ServerMessages serverMessages = Utils.getMessagesByKey(
					messagesModel.getMessages(),
					"kMsgMegNetworkErrorInternetNotReachable");
			displayAlert(serverMessages.getHeader(),
					serverMessages.getValue(), true);
		}
	}

	/**
	 * Called on the bus with the service's result. The progress dialog is closed and the bus
	 * registration dropped first; a positive result then runs the returned operation type with
	 * allowConnection true, and a failure restores the status label and shows the error title and
	 * message.
	 */
	@Subscribe
	public void remoteOpeResponse(RemoteOpeResponse remoteOpeResponse) {
		dismissProgress();
		try {
			if (secuBus != null && isBusRegi) {
				isBusRegi = false;
				secuBus.unregister(this);
			}
		} catch (Exception e) {

		}
		if (remoteOpeResponse.isResponse()) {
			performCommand(remoteOpeResponse.getOpeType(), true);
		} else {
			setTextFromOpeType();
			displayAlert(remoteOpeResponse.getErrorTitle(),
					remoteOpeResponse.getErrorMeg(), true);
		}
	}

	private void setTextFromOpeType() {
		pgsearch.setVisibility(View.GONE);
		if (SecuRemoteSmart.BDA != null
				&& SecuRemoteSmart.BDA.isConnected()) {
			txtsearch.setText("Connected");
		} else {
			txtsearch.setText("Disconnected - Tap to Search Again");
		}
	}

	/**
	 * Integer.parseInt throws NumberFormatException on non-numeric input; of the numbers, only "1"
	 * has a case, so any other value does nothing.
	 */
	private void performCommand(String commandType, boolean isAllowConnection) {
		switch (Integer.parseInt(commandType)) {
		case 1:
			if (appStorage.getBluetoothAdapter() != null
					&& appStorage.getBluetoothAdapter().isEnabled()) {
				pgsearch.setVisibility(View.VISIBLE);
				txtsearch.setText("Searching");
				OperationQueueModel operationQueueModel = new OperationQueueModel();
				operationQueueModel.setOperationName("DevkitOperation");
				// Ten bytes are allocated, and only the first two are set here; the remaining
				// eight stay zero.
				byte[] data = new byte[10];
				data[0] = 0x08;
				data[1] = (byte) 'c';
				operationQueueModel.setData(data);
				operationQueueModel.setAuthByPass(true);
				operationQueueModel.setAllowConnection(isAllowConnection);
				// The operation is always queued first; it is also sent at once only when no local
				// operation is running, and otherwise waits in the queue.
				SecuRemoteSmart.BDA.operationQueue.add(operationQueueModel);
				if (SecuRemoteSmart.BDA != null
						&& !SecuRemoteSmart.BDA.isLocalOpeRunning()) {
					SecuRemoteSmart.BDA.deviceIsReadyForCommunicationWithSRO(
							"DevkitOperation", data, isAllowConnection);
				}
			} else {
				pgsearch.setVisibility(View.GONE);
				txtsearch.setText("Disconnected - Tap to Search Again");
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, 2001);
			}
			break;
		}
	}

	/**
	 * Alerts are shown only while appStorage reports the app as running; otherwise they are
	 * dropped. FLAG_ACTIVITY_NEW_TASK is added to the intent that starts DialogActivity.
	 */
	private void displayAlert(String title, String Content, boolean isSingleButton) {
		if(appStorage.isAppRunning()){
			Intent notificationActivityIntent = new Intent(StatusScreenActivity.this, DialogActivity.class);
			notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationActivityIntent.putExtra("Title", title);
			notificationActivityIntent.putExtra("Content", Content);
			notificationActivityIntent.putExtra("isSingleButton", isSingleButton);
			startActivity(notificationActivityIntent);
		}
	}

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Only the type extra is read: "1" and "2" both reset the screen to disconnected, "2"
			// also marks the switch status not available, "4" shows Connected, and any other value
			// is ignored.
			if ("com.pelmeren.hickorysmart.ACTION_DEVKIT_ONLINE_OPERATION".equals(action)) {
				String type = null;
				if (intent.getStringExtra("type") != null) {
					type = intent.getStringExtra("type");
				}
				if (type != null && type.length() > 0) {
					if (type.equalsIgnoreCase("1")) {
						pgsearch.setVisibility(View.GONE);
						isFirstTime = false;
						txtsearch.setText("Disconnected - Tap to Search Again");
					} else if (type.equalsIgnoreCase("2")) {
						isFirstTime = false;
						pgsearch.setVisibility(View.GONE);
						txtsearch.setText("Disconnected - Tap to Search Again");
						txtcurrentswitchstatus.setText(getResources().getString(
								R.string.notavialable));
					} else if (type.equalsIgnoreCase("4")) {
						txtsearch.setText("Connected");
						pgsearch.setVisibility(View.GONE);
					}
				}
			}
		}
	};

	private void broadcastUpdate(String action) {
		Intent intent = new Intent(action);
		// The device name is sent under the "errorCode" key.
		intent.putExtra("errorCode", SecuRemoteSmart.home_screen_device_name);
		StatusScreenActivity.this.sendBroadcast(intent);
	}

	/**
	 * Status and reading are independent: a false status shows "N/A" first, but a non-null reading
	 * then overwrites it with Pressed or Released.
	 */
	public static void updateStatus(boolean status, byte[] value) {
		pgsearch.setVisibility(View.GONE);
		if (status) {
			txtsearch.setText("Connected");
		} else {
			txtsearch.setText("Disconnected - Tap to Search Again");
			txtcurrentswitchstatus.setText("N/A");
		}
		if (value != null) {
			StatusScreenActivity.convertValue(value);
		}
	}

	/**
	 * Formats data[1] as two hex digits, so the array needs at least two bytes. For example 0x00
	 * gives "00" and shows Released, while 0x01 gives "01" and 0xFF gives "FF", both showing
	 * Pressed.
	 */
	public static void convertValue(byte[] data) {
		isFirstTime = true;
		String str = String.format("%02X", data[1]);
		if (str.equalsIgnoreCase("00") || str.equalsIgnoreCase("0")) {
			txtcurrentswitchstatus.setText("Released");
		} else {
			txtcurrentswitchstatus.setText("Pressed");
		}
	}

	/**
	 * The BDA's logical name is merged into the message when it is non-empty. Afterwards a
	 * connected device gets a disconnect-timer broadcast, and a disconnected one just resets the
	 * label.
	 */
	private void deviceDisableToast() {
		String str = "";
		if (SecuRemoteSmart.BDA.getLogicalName() != null
				&& SecuRemoteSmart.BDA.getLogicalName().length() > 0) {
			str = Messages.getAlisWithMessage(
					false,
					SecuRemoteSmart.BDA.getLogicalName(),
					Utils.getMessagesByKey(
							messagesModelProgress.getMessages(),
							"smart_toast_disabled_srdevice")
							.getValueDevice());
		} else {
			str = Utils.getMessagesByKey(
					messagesModelProgress.getMessages(),
					"smart_toast_disabled_srdevice")
					.getValueDevice();
		}
		ApacheUtils.showToast(this, str, Toast.LENGTH_SHORT);
		if (SecuRemoteSmart.BDA.isConnected()) {
			broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER");
		} else {
			pgsearch.setVisibility(View.GONE);
			txtsearch.setText("Disconnected - Tap to Search Again");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		appStorage.SRAppActive();
	}

	@Override
	protected void onDestroy() {
		// Skipped after onBackPressed, which has already unregistered the receiver.
		if (!isReceiverUnRegister) {
			unregisterReceiver(mGattUpdateReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		isFirstTime = false;
		try {
			// The flag is set before unregistering, so onDestroy skips its own unregister even if
			// this call throws; any exception here is swallowed.
			isReceiverUnRegister = true;
			if (mGattUpdateReceiver != null)
				unregisterReceiver(mGattUpdateReceiver);
		} catch (IllegalArgumentException e) {
		} catch (Exception e) {
		}
	}
}
