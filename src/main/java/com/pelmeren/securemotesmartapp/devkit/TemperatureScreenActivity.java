/*
 * Shows a temperature reading from a Bluetooth device and lets the user switch the display between
 * Celsius and Fahrenheit. On creation it registers a receiver for connection-state broadcasts,
 * restores the saved unit from shared preferences and asks for a reading. It asks directly when
 * the shared device link is connected; otherwise it goes through a validation path that may first
 * authorize online through RemoteOperationService, whose reply comes back over an Otto bus.
 * Readings arrive through the static updateStatus, which decodes a two-byte signed value and
 * writes it to the temperature button. Static fields hold the last reading and the views, so the
 * static callers and the unit toggles share them.
 */
package com.pelmeren.securemotesmartapp.devkit;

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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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

public class TemperatureScreenActivity extends Activity {

	private ImageView imgTempCel, imgTempFah;
	/**
	 * True only after a reading of at least three bytes has been decoded; the unit toggles redraw
	 * the value only while this is set, and initialize and onBackPressed clear it.
	 */
	private static boolean isValueCaptured = false;
	/**
	 * Last decoded reading, always in Celsius (for example 25.0), so a unit toggle can convert it
	 * again without a new reading.
	 */
	private static float whatValue = 0.0f;
	TextView txtTemperatureType;
	/**
	 * These views are static so the static updateStatus path can reach them; each initialize call
	 * points them at the views of the newest instance.
	 */
	static Button btnTemperature;
	static TextView txtsearch, txtBack;
	static ProgressBar pgsearch;
	static SharedPreferences mySharedPrefs;
	private SecuRemoteSmartApp appStorage;
	SharedPreferences.Editor editor;

	private ProgressColors progressColors;
	private MessagesModel messagesModel, messagesModelProgress;

	private Bus secuBus;
	/**
	 * Guards the bus so the reply handler unregisters this activity at most once per registration.
	 */
	private boolean isBusRegi = false;
	/**
	 * Set by onBackPressed so that onDestroy does not unregister the receiver a second time.
	 */
	private boolean isReceiverUnRegister = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tempraturescreen);
		// Records which screen is in front for code elsewhere that reads
		// SecuRemoteSmart.currentActivity.
		SecuRemoteSmart.currentActivity = TemperatureScreenActivity.class;
		// The receiver is registered before initialize assigns the views it touches; this works
		// because broadcasts are delivered on the main thread, which cannot happen until onCreate
		// returns.
		registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());

		messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
		messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages("ProgressAndToast");

		initialize();
		checkBluetoothForOperation();

		Intent intent = getIntent();

		// The launching intent may already carry a reading; when it does, the status extra
		// (default false) and the bytes are shown at once.
		if (intent.getByteArrayExtra("value") != null) {

			updateStatus(intent.getBooleanExtra("status", false), intent.getByteArrayExtra("value"));

		}
	}

	private void initialize() {
		appStorage = (SecuRemoteSmartApp) getApplicationContext();

		imgTempCel = (ImageView) findViewById(R.id.imgCel);
		imgTempFah = (ImageView) findViewById(R.id.imgFah);

		btnTemperature = (Button) findViewById(R.id.btntempvalue);
		txtTemperatureType = (TextView) findViewById(R.id.txttemptype);

		txtsearch = (TextView) findViewById(R.id.txtseraching);
		txtBack = (TextView) findViewById(R.id.tempscreen_backscreen);

		pgsearch = (ProgressBar) findViewById(R.id.pgsearching);

		// The key "celcius" stores the chosen unit as "celcius" or "fernhit"; when the key is
		// missing, Celsius is shown.
		mySharedPrefs = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
		String tempType = mySharedPrefs.getString("celcius", "celcius");

		if (tempType != null && tempType.equalsIgnoreCase("celcius")) {
			imgTempCel.setImageResource(R.drawable.switch_c_selected);
			imgTempFah.setImageResource(R.drawable.switch_f_not_selected);
			txtTemperatureType.setText(R.string.celcius);
		} else {
			imgTempCel.setImageResource(R.drawable.switch_c_not_selected);
			imgTempFah.setImageResource(R.drawable.switch_f_selected);
			txtTemperatureType.setText(R.string.fenhit);
		}
		// Reset because the flag is static and may still be true from an earlier instance of this
		// screen.
		isValueCaptured = false;
		editor = mySharedPrefs.edit();

		imgTempCel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only when the stored unit is "fernhit", so tapping the unit that is already
				// selected changes nothing.
				String type = mySharedPrefs.getString("celcius", "fernhit");
				if (type != null && type.equalsIgnoreCase("fernhit")) {
					imgTempCel.setImageResource(R.drawable.switch_c_selected);
					imgTempFah.setImageResource(R.drawable.switch_f_not_selected);
					txtTemperatureType.setText(R.string.celcius);
					editor.putString("celcius", "celcius");
					editor.apply();
					// Redraws the stored Celsius reading in the new unit only when a reading
					// exists, so the button keeps its placeholder text otherwise.
					if (isValueCaptured) {
						calculateTemperature(true, whatValue);
					}
				}
			}
		});

		imgTempFah.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String type = mySharedPrefs.getString("celcius", "celcius");
				if (type != null && type.equalsIgnoreCase("celcius")) {
					imgTempCel.setImageResource(R.drawable.switch_c_not_selected);
					imgTempFah.setImageResource(R.drawable.switch_f_selected);
					txtTemperatureType.setText(R.string.fenhit);
					editor.putString("celcius", "fernhit");
					editor.apply();
					if (isValueCaptured) {
						calculateTemperature(false, whatValue);
					}
				}
			}
		});

		txtsearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A retry is started only while the label shows the disconnected text that this
				// class sets; taps in any other state are ignored.
				if (txtsearch.getText().toString().trim().startsWith("Disconnected")) {
					checkBluetoothForOperation();
				}
			}
		});

		txtBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	/**
	 * Picks one of three paths: an already connected link requests at once; enabled Bluetooth goes
	 * through device validation; otherwise the user is asked to enable Bluetooth with request code
	 * 2001.
	 */
	private void checkBluetoothForOperation() {

		if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
			txtsearch.setText("Connected");
			pgsearch.setVisibility(View.GONE);
			// The link's isConnectUsingSRO value is passed on as the allow-connection flag of the
			// queued operation.
			performCommand("1", SecuRemoteSmart.BDA.isConnectUsingSRO);
		} else if (appStorage.getBluetoothAdapter() != null && appStorage.getBluetoothAdapter().isEnabled()) {
			performCommandValidation("1");
		} else {

			pgsearch.setVisibility(View.GONE);
			txtsearch.setText("Disconnected - Tap to Search Again");
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 2001);

		}

	}

	/**
	 * Does nothing when there is no device link or no selected device name; otherwise the checks
	 * run in order: disabled device, direct use allowed (with local or online authorization), and
	 * finally Bluetooth state.
	 */
	private void performCommandValidation(String commandType) {

		if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.home_screen_device_name != null) {
			if (appStorage.getDbhelper().isDisableSRDevice(SecuRemoteSmart.home_screen_device_name)) {
				deviceDisableToast();
			} else if (appStorage.getDbhelper().isAllowDirect(SecuRemoteSmart.home_screen_device_name)) {
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "TemperatureScreenActivity",
						"Performing Local Operation = " + commandType + ", isAllowDirect = True.");
				if (appStorage.getDbhelper().isLocalAuthEnabled(SecuRemoteSmart.home_screen_device_name)) {
					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "TemperatureScreenActivity",
							"Performing Local Operation = " + commandType + ", isLocalAuthEnabled = True.");
					// With local authorization enabled the command runs without an online check
					// and with the allow-connection flag false.
					performCommand(commandType, false);

				} else {

					if (ApacheUtils.isNetworkAvailable(TemperatureScreenActivity.this)) {
						performRemoteAndAutOpe(commandType);
					} else {
						ServerMessages aMessages = Utils.getMessagesByKey(messagesModel.getMessages(),
								"kMsgMegNetworkErrorInternetNotReachable_OnlineAuthorize");
						displayAlert(aMessages.getHeader(), aMessages.getValue(), true);
					}
				}

			} else {

				if (appStorage.getBluetoothAdapter() != null && !appStorage.getBluetoothAdapter().isEnabled()) {
					Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableIntent, 2001);
				} else {
					// Clears the shared operation type, then announces that the device was not
					// found, carrying the device name.
					SecuRemoteSmart.opeType = "";
					broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND");
				}

			}
		}

	}

	private void dismissProgress() {
		if (progressColors != null && progressColors.isShowing())
			progressColors.cancel();
	}

	/**
	 * Registers on the bus before starting the service so that its reply reaches
	 * remoteOpeResponse; when the service is already running, no new intent is sent and the
	 * progress dialog waits for that service's reply.
	 */
	private void performRemoteAndAutOpe(String opeType) {

		if (ApacheUtils.isNetworkAvailable(this)) {
			secuBus = appStorage.provideBus();
			if (secuBus != null) {
				secuBus.register(this);
				isBusRegi = true;
			}

			progressColors = ProgressColors.show(this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_auth").getValue(), false, false);
			boolean isRemoteOpeService = appStorage.isServiceRunning(RemoteOperationService.class);
			if (!isRemoteOpeService) {
				Intent RemoteOpeIntent = new Intent(TemperatureScreenActivity.this, RemoteOperationService.class);
				RemoteOpeIntent.putExtra("remoteopedevicename", SecuRemoteSmart.home_screen_device_name);
				RemoteOpeIntent.putExtra("operationtype", opeType);
				// Marks the service request as an authorization for a local operation rather than
				// a remote one.
				RemoteOpeIntent.putExtra("isremoteope", false);
				startService(RemoteOpeIntent);
			}

		} else {

			// Without a network the label is reset from the link state and the not-reachable
			// message is shown.
			setTextFromOpeType();
			ServerMessages aMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorInternetNotReachable");
			displayAlert(aMessages.getHeader(), aMessages.getValue(), true);
		}

	}

	/*
	 * Bus Subscribe from RemoteOperationService
	 */
	@Subscribe
	public void remoteOpeResponse(final RemoteOpeResponse remoteOpeResponse) {
		// The progress dialog is closed and the bus released before the result is handled, so a
		// failure still leaves no dialog or registration behind.
		dismissProgress();

		try {
			if (secuBus != null && isBusRegi) {
				isBusRegi = false;
				secuBus.unregister(this);
			}
		} catch (Exception e) {

		}
		if (remoteOpeResponse.isResponse()) {
			// A successful authorization runs the returned operation type with the
			// allow-connection flag true.
			performCommand(remoteOpeResponse.getOpeType(), true);

		} else {
			setTextFromOpeType();
			displayAlert(remoteOpeResponse.getErrorTitle(), remoteOpeResponse.getErrorMeg(), true);
		}
	}

	private void setTextFromOpeType() {
		pgsearch.setVisibility(View.GONE);
		if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
			txtsearch.setText("Connected");
		} else {
			txtsearch.setText("Disconnected - Tap to Search Again");
		}

	}

	/**
	 * Integer.parseInt throws NumberFormatException for a non-numeric type; only type 1 does
	 * anything and every other number is ignored.
	 */
	private void performCommand(String commandType, boolean isAllowConnection) {
		switch (Integer.parseInt(commandType)) {

		case 1:

			if (appStorage.getBluetoothAdapter() != null && appStorage.getBluetoothAdapter().isEnabled()) {
				pgsearch.setVisibility(View.VISIBLE);
				txtsearch.setText("Searching");

				// Ten-byte payload in which only the first two bytes are set and the remaining
				// eight stay zero.
				byte[] data = new byte[10];
				data[0] = 0x01;
				data[1] = 0x63;
				OperationQueueModel operationModel = new OperationQueueModel();
				operationModel.setOperationName("DevkitOperation");
				operationModel.setData(data);
				operationModel.setAuthByPass(true);
				operationModel.setAllowConnection(isAllowConnection);
				// The operation is always queued; it is also started directly only when no local
				// operation is running, and otherwise it stays in the queue.
				SecuRemoteSmart.BDA.operationQueue.add(operationModel);

				if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isLocalOpeRunning())
					SecuRemoteSmart.BDA.deviceIsReadyForCommunicationWithSRO("DevkitOperation", data, isAllowConnection);

			} else {

				pgsearch.setVisibility(View.GONE);
				txtsearch.setText("Disconnected - Tap to Search Again");

				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, 2001);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Shows the alert through DialogActivity only while the app reports itself running; the
	 * NEW_TASK flag lets it start from callbacks such as the bus reply.
	 */
	private void displayAlert(String title, String msg, boolean isSingleButton) {

		if (appStorage.isAppRunning()) {
			Intent notificationActivityIntent = new Intent(this, DialogActivity.class);
			notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationActivityIntent.putExtra("Title", title);
			notificationActivityIntent.putExtra("Content", msg);
			notificationActivityIntent.putExtra("isSingleButton", isSingleButton);
			startActivity(notificationActivityIntent);
		}

	}

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

		@Override
		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Only devkit online-operation broadcasts are handled; a missing or empty "type" extra
			// is ignored, and values other than "1", "2" and "4" change nothing.
			if ("com.pelmeren.hickorysmart.ACTION_DEVKIT_ONLINE_OPERATION".equals(action)) {
				String disconnected = null;
				if (intent.getStringExtra("type") != null) {
					disconnected = intent.getStringExtra("type");
				}
				if (disconnected != null && disconnected.length() > 0) {
					if (disconnected != null && disconnected.equalsIgnoreCase("1")) {
						pgsearch.setVisibility(View.GONE);
						txtsearch.setText("Disconnected - Tap to Search Again");

					} else if (disconnected.equalsIgnoreCase("2")) {
						pgsearch.setVisibility(View.GONE);
						// Type "2" also replaces the shown reading with the not-available text.
						btnTemperature.setText(getResources().getString(R.string.notavialable));
						txtsearch.setText("Disconnected - Tap to Search Again");
					} else if (disconnected != null && disconnected.equalsIgnoreCase("4")) {
						txtsearch.setText("Connected");
						pgsearch.setVisibility(View.GONE);
					}

				}
			}
		}
	};

	private void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		// The device name travels in the extra named "errorCode".
		intent.putExtra("errorCode", SecuRemoteSmart.home_screen_device_name);
		sendBroadcast(intent);
	}

	/**
	 * Static so that code without this instance can push a connection status and raw bytes; the
	 * value needs more than two bytes because bytes 1 and 2 are read, while byte 0 is ignored.
	 */
	public static void updateStatus(boolean status, byte[] value) {
		pgsearch.setVisibility(View.GONE);
		if (status)
			txtsearch.setText("Connected");
		else {
			txtsearch.setText("Disconnected - Tap to Search Again");
		}
		if (value != null && value.length > 2) {
			isValueCaptured = true;
			convertValue(value);
		}
	}

	private static void convertValue(byte[] data) {
		// Formatting a byte with %02X always yields two hex digits, with negative bytes shown
		// unsigned, so bytes 0x09 and 0xC4 become "09C4".
		String msb = String.format("%02X", data[1]);
		String lsb = String.format("%02X", data[2]);

		final String temp = msb + lsb;
		updateTemp(temp);
	}

	private static void updateTemp(String temperatureValue) {
		// Four hex digits parse to 0 to 65535; a parse failure is caught and leaves the display
		// unchanged.
		try {
			float rawValue = Integer.parseInt(temperatureValue, 16);

			// Raw value is a signed 16-bit reading in hundredths of a degree Celsius
			float celsiusValue;
			// Values above 32767 are negative in two's complement; "FF38" is 65336, 65536 - 65336
			// = 200, giving -2.00; "09C4" is 2500, giving 25.00.
			if (rawValue > Short.MAX_VALUE) {
				celsiusValue = -((65536 - rawValue) / 100);
			} else {
				celsiusValue = rawValue / 100;
			}

			// Stored in Celsius so that later unit toggles convert from the same base.
			whatValue = celsiusValue;

			String type = mySharedPrefs.getString("celcius", "celcius");
			if (type != null && type.equalsIgnoreCase("celcius")) {

				calculateTemperature(true, celsiusValue);
			} else {
				calculateTemperature(false, celsiusValue);

			}

		} catch (NumberFormatException e) {
		}
	}

	/**
	 * Shows one decimal place using the default locale; in Fahrenheit, 25.0 becomes 9 * 25 / 5 +
	 * 32 = 77.0.
	 */
	private static void calculateTemperature(boolean isCelsius, float temperatureValue) {
		float fahrenheitValue;
		if (isCelsius) {
			btnTemperature.setText(String.format("%.1f", temperatureValue));
		} else {
			fahrenheitValue = (((9 * temperatureValue) / 5) + 32);
			btnTemperature.setText(String.format("%.1f", fahrenheitValue));
		}

	}

	/**
	 * Builds the disabled-device message, prefixed with the device's logical name when it has one,
	 * and shows it as a short toast.
	 */
	private void deviceDisableToast() {

		String msg = "";

		if (SecuRemoteSmart.BDA.getLogicalName() != null && SecuRemoteSmart.BDA.getLogicalName().length() > 0) {
			msg = Messages.getAlisWithMessage(false, SecuRemoteSmart.BDA.getLogicalName(), Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_toast_disabled_srdevice").getValueDevice());
		} else
			msg = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_toast_disabled_srdevice").getValueDevice();

		ApacheUtils.showToast(this, msg, Toast.LENGTH_SHORT);

		// A connected link gets a disconnect-timer broadcast; otherwise the label switches to the
		// disconnected state directly.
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

		// Tells the application object that it is active again each time this screen returns to
		// the front.
		appStorage.SRAppActive();

	}

	@Override
	protected void onDestroy() {
		// Skips unregistering when onBackPressed has already done it.
		if (!isReceiverUnRegister) {
			unregisterReceiver(mGattUpdateReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Cleared so that the static flag does not let the next instance's toggles redraw this
		// screen's reading.
		isValueCaptured = false;
		// The receiver is unregistered here, or else in onDestroy. An IllegalArgumentException
		// from a second unregister is ignored.
		try {
			isReceiverUnRegister = true;
			if (mGattUpdateReceiver != null) {
				unregisterReceiver(mGattUpdateReceiver);
			}
		} catch (IllegalArgumentException e) {

		} catch (Exception e) {
		}
	}
}
