/*
 * Shows a dev kit's battery voltage and connection state, using the shared Bluetooth device object
 * SecuRemoteSmart.BDA. On creation it registers a broadcast receiver, loads message texts, wires
 * the views and checks Bluetooth. If the device is connected, the read is queued at once. If the
 * adapter is enabled, per-device database checks run first and may require online authorization
 * through RemoteOperationService, with the reply arriving on an Otto bus. If the adapter is off,
 * the user is asked to enable it. Results reach the same static views through the launch intent,
 * the static updateStatus/convertValue pair, or the receiver's type codes.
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
import android.widget.Button;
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

public class BatteryScreenActivity extends Activity {
	private SecuRemoteSmartApp appStorage;
	/**
	 * These views are static so the static updateStatus and convertValue can reach them without an
	 * instance; each onCreate reassigns them to the newest screen's views.
	 */
	static Button btnbatteryval;
	static TextView txtsearch;
	static ProgressBar pgsearch;
	static TextView txtback;
	private MessagesModel messagesModel,messagesModelProgress;;
	byte data[] = null;
	private ProgressColors progressColors;
	private Bus secuBus;
	/**
	 * Records whether this instance is registered on the bus, so the response handler unregisters
	 * at most once.
	 */
	private boolean isBusRegi = false;
	/**
	 * Set in onBackPressed so that onDestroy does not unregister the receiver a second time.
	 */
	private boolean isReceiverUnRegister = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.batteryscreen);
		// Marks this screen as the current activity in the shared SecuRemoteSmart state.
		SecuRemoteSmart.currentActivity = BatteryScreenActivity.class;
		// First - The Devkit Disconnected Broadcast Processing
		registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
		messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
		messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages("ProgressAndToast");
		// intialize must run before checkBluetoothForOperation, because the check writes to the
		// views and reads appStorage.
		intialize();
		checkBluetoothForOperation();
		Intent i = getIntent();
		// When launched with a "value" byte array, the voltage is shown immediately; a missing
		// "status" extra defaults to false, which shows Disconnected.
		if (i.getByteArrayExtra("value") != null) {
			updateStatus(i.getBooleanExtra("status", false),
					i.getByteArrayExtra("value"));
		}
	}
	/*
	 * ***========= Inialize the views with resp data
	 */
	private void intialize() {
		appStorage = (SecuRemoteSmartApp) getApplicationContext();
		btnbatteryval = (Button) findViewById(R.id.btnbatteryval);
		txtsearch = (TextView) findViewById(R.id.txtseraching);
		pgsearch = (ProgressBar) findViewById(R.id.pgsearching);
		txtback = (TextView) findViewById(R.id.batteryscreen_backscreen);

		txtback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		txtsearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a Disconnected label reacts to a tap, so tapping while the label reads
				// Searching or Connected does not queue another read.
				if(txtsearch.getText().toString()!=null&&txtsearch.getText().toString().startsWith("Disconnected")){
					checkBluetoothForOperation();
				}
			}
		});
	}

	/*
	 * ***===== Check the bluetooth connectivity for the operation
	 */
	private void checkBluetoothForOperation() {
		// There are three cases. A connected device reads directly, passing its isConnectUsingSRO
		// flag as allowConnection. An enabled adapter goes through performCommandValidation.
		// Otherwise enabling Bluetooth is requested with request code 2001.
		if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
			txtsearch.setText("Connected");
			pgsearch.setVisibility(View.GONE);
			performCommand("1", SecuRemoteSmart.BDA.isConnectUsingSRO);
		} else if (appStorage.getBluetoothAdapter() != null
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
	private void performCommandValidation(String s) {
		// Does nothing unless both the device object and the home-screen device name exist. A
		// disabled device only gets a toast. A device allowed direct access either reads locally
		// or needs online authorization. Any other device triggers an enable request or a
		// device-not-found broadcast.
		if(SecuRemoteSmart.BDA!=null&&SecuRemoteSmart.home_screen_device_name!=null){
			// perform Local Operation
			if (appStorage.getDbhelper().isDisableSRDevice(SecuRemoteSmart.home_screen_device_name)) {
				deviceDisableToast();
			} else if (appStorage.getDbhelper().isAllowDirect(
					SecuRemoteSmart.home_screen_device_name)) {
				SecuRemoteSmartApp.writeToFile(
						SecuRemoteSmartApp.getLogFilePath(), "BatteryScreenActivity",
						"Performing Local Operation = " + s + ", isAllowDirect = True.");
				if (appStorage.getDbhelper().isLocalAuthEnabled(
						SecuRemoteSmart.home_screen_device_name)) {
					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp
							.getLogFilePath(), "BatteryScreenActivity",
							"Performing Local Operation = " + s
									+ ", isLocalAuthEnabled = True.");
					// With local authentication the read is queued with allowConnection false; the
					// online path passes true once the server approves.
					performCommand(s, false);
				} else {
					if (ApacheUtils.isNetworkAvailable(BatteryScreenActivity.this)) {
						performRemoteAndAutOpe(s);
					} else {
						// A missing network on this path shows the online-authorize variant of the
						// network error rather than attempting the remote call.
						String val = "kMsgMegNetworkErrorInternetNotReachable_OnlineAuthorize";
						ServerMessages serverMessages = Utils
								.getMessagesByKey(messagesModel.getMessages(), val);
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
					// Clears the shared operation type, then broadcasts device-not-found carrying
					// the device name under "errorCode".
					SecuRemoteSmart.opeType = "";
					broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND");
				}
			}
		}
	}
	/*
	 * *****========= PErfomr OPeration    /Online And SRO Operations
	 */

	private void dismissProgress() {
		if (progressColors != null && progressColors.isShowing()) {
			progressColors.cancel();
		}
	}
	/**
	 * Registers on the bus before the service starts, so the RemoteOpeResponse can be delivered
	 * here. The progress dialog stays open until remoteOpeResponse dismisses it. If the service is
	 * already running, no new intent is sent.
	 */
	private void performRemoteAndAutOpe(String opeType) {
		if (ApacheUtils.isNetworkAvailable(this)) {
			secuBus = appStorage.provideBus();
			if (secuBus != null) {
				secuBus.register(this);
				isBusRegi = true;
			}
			progressColors = ProgressColors.show(
					BatteryScreenActivity.this,
					Utils.getMessagesByKey(messagesModelProgress.getMessages(),
							"smart_progrss_auth").getValue(), false, false);

			// Start The Remote Ope Services
			boolean isRemoteOpeService = appStorage
					.isServiceRunning(RemoteOperationService.class);
			if (!isRemoteOpeService) {
				Intent RemoteOpeIntent = new Intent(BatteryScreenActivity.this,
						RemoteOperationService.class);
				RemoteOpeIntent.putExtra("remoteopedevicename",
						SecuRemoteSmart.home_screen_device_name);
				RemoteOpeIntent.putExtra("operationtype", opeType);
				RemoteOpeIntent.putExtra("isremoteope", false);
				startService(RemoteOpeIntent);
			}
		} else {
			setTextFromOpeType();
			String val = "kMsgMegNetworkErrorInternetNotReachable";
			ServerMessages serverMessages = Utils.getMessagesByKey(
					messagesModel.getMessages(), val);
			displayAlert(serverMessages.getHeader(), serverMessages.getValue(),
					true);
		}

	}
	/**
	 * Remote operation response will be received
	 * 
	 * @param remoteOpeResponse
	 */
	@Subscribe
	public void remoteOpeResponse(RemoteOpeResponse remoteOpeResponse) {
		// Dismiss the progress
		dismissProgress();
		// The isBusRegi check makes the unregister happen at most once; any exception it throws is
		// ignored.
		try {
			if (secuBus != null && isBusRegi) {
				isBusRegi = false;
				secuBus.unregister(this);
			}
		} catch (Exception e) {
		}
		// On success the read runs with allowConnection true; on failure the label is reset from
		// the live connection state and the server's error title and message are shown.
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
		if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
			txtsearch.setText("Connected");
		} else {
			txtsearch
					.setText("Disconnected - Tap to Search Again");
		}
	}
	private void performCommand(String s, boolean isAllowConnection) {
		// Only "1" is handled; other numeric codes do nothing, and a non-numeric string throws
		// NumberFormatException.
		switch (Integer.parseInt(s)) {
		case 1:
			if (appStorage.getBluetoothAdapter() != null
					&& appStorage.getBluetoothAdapter().isEnabled()) {
				pgsearch.setVisibility(View.VISIBLE);
				txtsearch.setText("Searching");
				// Builds a 10-byte frame; only the first two bytes are set and the rest stay zero.
				byte[] data = new byte[10];
				data[0] = (byte) 0x0E;
				data[1] = (byte) 0x63;
				OperationQueueModel model = new OperationQueueModel();
				model.setOperationName("DevkitOperation");
				model.setData(data);
				model.setAuthByPass(true);
				model.setAllowConnection(isAllowConnection);
				// The model is always queued first; the direct call starts only when no local
				// operation is running, otherwise the queued entry waits its turn.
				SecuRemoteSmart.BDA.operationQueue.add(model);
				if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isLocalOpeRunning()) {
					SecuRemoteSmart.BDA
							.deviceIsReadyForCommunicationWithSRO("DevkitOperation", data,isAllowConnection);
				}
			} else {

				pgsearch.setVisibility(View.GONE);
				txtsearch.setText("Disconnected - Tap to Search Again");
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, 2001);
			}

			break;

		default:
			break;
		}
	}
	private void displayAlert(String title, String msg, boolean isSingleButton) {
		// The dialog is started only while the app reports itself running; NEW_TASK is added to
		// the intent before launching it.
		if (appStorage.isAppRunning()) {
			Intent notificationActivityIntent = new Intent(
					BatteryScreenActivity.this, DialogActivity.class);
			notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationActivityIntent.putExtra("Title", title);
			notificationActivityIntent.putExtra("Content", msg);
			notificationActivityIntent.putExtra("isSingleButton",
					isSingleButton);
			startActivity(notificationActivityIntent);
		}
	}
	private void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		intent.putExtra("errorCode",SecuRemoteSmart.home_screen_device_name);
		sendBroadcast(intent);
	}
	/*
	 * *****========= Updates Methiods for intializing The Connect Devkit
	 */
	public static void updateStatus(boolean con, byte[] val) {
		 // Reachable from other classes without an instance, and relies on the static views
		 // already set by intialize.
		 pgsearch.setVisibility(View.GONE);
		 if(con){
			 txtsearch.setText("Connected");
		 }else{
			 txtsearch.setText("Disconnected - Tap to Search Again");
		 }
		 if (val != null) {
		 convertValue(val);
		 }
	}
	public static void convertValue(byte[] data){
		if(data!=null&&data.length>0){
			final StringBuilder stringBuilder = new StringBuilder(data.length);
			for(byte byteChar : data){
				stringBuilder.append(String.format("%02X ", byteChar));
			}
			// The voltage comes from the second byte alone. Formatting it as two hex digits and
			// parsing back in base 16 gives its unsigned value. For example, 0x7B gives 123 and is
			// shown as "12.3 V"; 0xFF gives 255 rather than -1 and is shown as "25.5 V".
			int interger_value=Integer.parseInt(String.format("%02X", data[1]), 16);
			float b_value=Float.parseFloat(String.valueOf(interger_value));
			btnbatteryval.setText(String.valueOf(b_value/10.0f)+" V");
		}
	}
	/*
	 * BroadCast Reciver For GattServer
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Only the devkit online-operation action is handled. Type "1" shows Disconnected, "2"
			// also sets the not-available voltage text, and "4" shows Connected; any other type is
			// ignored.
			if ("com.pelmeren.hickorysmart.ACTION_DEVKIT_ONLINE_OPERATION".equals(action)) {
				String type = null;
				if (intent.getStringExtra("type") != null) {
					type = intent.getStringExtra("type");
				}
				if (type != null && type.length() > 0) {
					if (type.equalsIgnoreCase("1")) {//Disconnected
						pgsearch.setVisibility(View.GONE);
						txtsearch.setText("Disconnected - Tap to Search Again");
					}else if(type.equalsIgnoreCase("2")){//Failed
						pgsearch.setVisibility(View.GONE);
						btnbatteryval.setText(getResources().getString(R.string.notavialable));
						txtsearch.setText("Disconnected - Tap to Search Again");
					}else if(type.equalsIgnoreCase("4")){//success
						txtsearch.setText("Connected");
						pgsearch.setVisibility(View.GONE);
					
					}
				}
			}
		}
	};
	private void deviceDisableToast() {
		String val = null;
		// A non-empty logical name is merged into the disabled-device message; otherwise the plain
		// device message is used.
		if(SecuRemoteSmart.BDA.getLogicalName() != null && SecuRemoteSmart.BDA.getLogicalName().length() >0){
			val = Messages.getAlisWithMessage(false, SecuRemoteSmart.BDA.getLogicalName(), Utils
				.getMessagesByKey(messagesModelProgress.getMessages(),
						"smart_toast_disabled_srdevice").getValueDevice());
		}else{
			val = Utils
				.getMessagesByKey(messagesModelProgress.getMessages(),
						"smart_toast_disabled_srdevice").getValueDevice();
		}
		ApacheUtils.showToast(BatteryScreenActivity.this, val,
				Toast.LENGTH_SHORT);
		// When connected, the disconnect timer is requested by broadcast and the labels are left
		// unchanged; when not connected, the label shows Disconnected.
		if (SecuRemoteSmart.BDA.isConnected()) {
			broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER");
		} else {
			pgsearch.setVisibility(View.GONE);
			txtsearch
					.setText("Disconnected - Tap to Search Again");

		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Marks the app active on every resume.
		appStorage.SRAppActive();
	}
	@Override
	protected void onDestroy() {
		if (!isReceiverUnRegister) {
			unregisterReceiver(mGattUpdateReceiver);
		}
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		// The receiver is unregistered here, or else in onDestroy; the IllegalArgumentException
		// raised when it is already unregistered is ignored.
		super.onBackPressed();
		 try {
			// The flag is set before the unregister call, so onDestroy skips its own unregister
			// even if this one throws.
			isReceiverUnRegister = true;
			if (mGattUpdateReceiver != null) {
				unregisterReceiver(mGattUpdateReceiver);
			}
		} catch (IllegalArgumentException e) {
		} catch (Exception e) {
		}
	}
}
