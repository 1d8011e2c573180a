/*
 * Shows whether a development kit is reachable over Bluetooth and sends it a "DevkitOperation"
 * command. onCreate registers a broadcast receiver, binds the views, then calls
 * checkBluetoothForOperation. If SecuRemoteSmart.BDA is already connected, the command is queued
 * at once. Otherwise, with Bluetooth on, performCommandValidation reads database flags for the
 * home-screen device and does one of three things: it queues the command locally, it asks
 * RemoteOperationService for authorization and waits for an Otto bus event, or it broadcasts
 * device-not-found. Later broadcasts carrying a "type" extra switch the UI between a looping
 * connected animation and the disconnected state, using views kept in static fields.
 */
package com.pelmeren.securemotesmartapp.devkit;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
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

public class ProximityScreenAcitivty extends Activity implements
		View.OnClickListener {
	/**
	 * The two frames that startAnimation alternates; they are loaded in onCreate and are static so
	 * the static helpers can reach them.
	 */
	static Drawable d, d1;
	static AnimationDrawable animation;
	static ImageView imgproximity;
	/**
	 * Set in initalize and read by the static startAnimation and disconnectedUI, so those helpers
	 * only work once onCreate has run.
	 */
	static TextView txtproximitystatus, txtsearch;
	private SecuRemoteSmartApp appStorage;
	private MessagesModel messagesModel, messagesModelProgress;
	private ProgressColors progressColors;
	/**
	 * True only between the register call in performRemoteAndAutOpe and the unregister in
	 * remoteOpeResponse, so each registration is unregistered at most once.
	 */
	private boolean isBusRegi = false;
	/**
	 * Set by onBackPressed so that onDestroy skips a second unregisterReceiver, which would throw
	 * IllegalArgumentException for a receiver that is no longer registered.
	 */
	private boolean isReceiverUnRegister = false;
	private Bus secuBus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.proximityscreen);
		messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages(
				"commonMessages");
		messagesModelProgress = SecuRemoteSmartApp.get(this)
				.getScreenMessages("ProgressAndToast");
		d = getResources().getDrawable(R.drawable.proximity1);
		d1 = getResources().getDrawable(R.drawable.proximity2);
		SecuRemoteSmart.currentActivity = ProximityScreenAcitivty.class;
		// This receiver is unregistered in onBackPressed, or else in onDestroy.
		registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
		// Must run before checkBluetoothForOperation, which uses appStorage, txtsearch and
		// pgsearch.
		initalize();
		checkBluetoothForOperation();
	}

	private void initalize() {
		appStorage = (SecuRemoteSmartApp) getApplicationContext();
		imgproximity = (ImageView) findViewById(R.id.imgProximity);
		txtproximitystatus = (TextView) findViewById(R.id.txtproximitystatus);
		txtsearch = (TextView) findViewById(R.id.txtseraching);
		pgsearch = (ProgressBar) findViewById(R.id.pgsearching);
		txtsearch.setOnClickListener(this);
		txtback = (TextView) findViewById(R.id.proximityscreen_backscreen);
		txtback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtseraching:
			// A tap retries only while the label shows the disconnected text; taps while it reads
			// "Searching" or "Connected" do nothing.
			if (txtsearch.getText().toString() != null
					&& txtsearch.getText().toString()
							.startsWith("Disconnected"))
				checkBluetoothForOperation();
			break;
		case R.id.proximityscreen_backscreen:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	private void checkBluetoothForOperation() {
		if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
			// already connected
			txtsearch.setText("Connected");
			pgsearch.setVisibility(View.GONE);
			// Command "1" is the only type performCommand acts on; the device's isConnectUsingSRO
			// flag is passed on as isAllowConnection.
			performCommand("1",
					SecuRemoteSmart.BDA.isConnectUsingSRO);
		} else {
			// May not connected or not connectable.
			if (appStorage.getBluetoothAdapter() != null
					&& appStorage.getBluetoothAdapter().isEnabled()) {
				// Bluetooth is enable.
				performCommandValidation("1");
			} else {
				pgsearch.setVisibility(View.GONE);
				txtsearch.setText("Disconnected - Tap to Search Again");
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// Asks the system to turn Bluetooth on and leaves the disconnected label in place,
				// so the user can tap it to retry.
				startActivityForResult(enableIntent, 2001);
			}
		}
	}

	/**
	 * Does nothing when BDA or home_screen_device_name is null. The disabled flag is checked
	 * before allow-direct, so a disabled device only gets the toast, even if direct use is
	 * allowed.
	 */
	private void performCommandValidation(String commandType) {
		if (SecuRemoteSmart.BDA != null) {
			if (SecuRemoteSmart.home_screen_device_name != null) {
				if (appStorage.getDbhelper().isDisableSRDevice(
						SecuRemoteSmart.home_screen_device_name)) {
					// SR Devkit is disable.
					deviceDisableToast();
				} else if (appStorage.getDbhelper().isAllowDirect(
						SecuRemoteSmart.home_screen_device_name)) {
					// Allow Direct.
					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
							"ProximityScreenAcitivty",
							"Performing Local Operation = " + commandType
									+ ", isAllowDirect = True.");
					if (appStorage.getDbhelper().isLocalAuthEnabled(
							SecuRemoteSmart.home_screen_device_name)) {
						// Local Authentication
						SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
								"ProximityScreenAcitivty",
								"Performing Local Operation = " + commandType
										+ ", isLocalAuthEnabled = True.");
						// Local authentication sends the command with isAllowConnection false,
						// whereas a server-approved command in remoteOpeResponse passes true.
						performCommand(commandType, false);
					} else {
						// Not Local Authentication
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
					// A null adapter does not reach the enable request; it falls through to the
					// device-not-found broadcast, as does an enabled adapter.
					if (appStorage.getBluetoothAdapter() != null
							&& !appStorage.getBluetoothAdapter().isEnabled()) {
						Intent enableIntent = new Intent(
								BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableIntent, 2001);
					} else {
						SecuRemoteSmart.opeType= "";
						broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND");
					}
				}
			}
		}
	}

	private void dismissProgress() {
		if (progressColors != null && progressColors.isShowing())
			progressColors.cancel();
	}

	/**
	 * The bus is registered before the service starts, so the RemoteOpeResponse posted on it can
	 * reach this screen. If RemoteOperationService is already running, no new intent is sent, and
	 * the progress dialog stays until some response arrives.
	 */
	private void performRemoteAndAutOpe(String opeType) {
		if (ApacheUtils.isNetworkAvailable(this)) {
			secuBus = appStorage.provideBus();
			if (secuBus != null) {
				secuBus.register(this);
				isBusRegi = true;
			}
			// Closed by dismissProgress when remoteOpeResponse runs.
			progressColors = ProgressColors.show(
					this,
					Utils.getMessagesByKey(messagesModelProgress.getMessages(),
							"smart_progrss_auth").getValue(), false, false);
			boolean isRemoteOpeService = appStorage
					.isServiceRunning(RemoteOperationService.class);
			if (!isRemoteOpeService) {
				Intent RemoteOpeIntent = new Intent(this,
						RemoteOperationService.class);
				RemoteOpeIntent.putExtra("remoteopedevicename",
						SecuRemoteSmart.home_screen_device_name);
				RemoteOpeIntent.putExtra("operationtype", opeType);
				RemoteOpeIntent.putExtra("isremoteope", false);
				startService(RemoteOpeIntent);
			}
		} else {
			setTextFromOpeType();
			ServerMessages serverMessages = Utils.getMessagesByKey(
					messagesModel.getMessages(),
					"kMsgMegNetworkErrorInternetNotReachable");
			displayAlert(serverMessages.getHeader(), serverMessages.getValue(),
					true);
		}
	}

	/**
	 * Otto subscriber. It closes the progress dialog and unregisters first, so one registration
	 * handles one response. A positive response runs the returned operation type with connection
	 * allowed; a negative one resets the label and shows the server's error.
	 */
	@Subscribe
	public void remoteOpeResponse(RemoteOpeResponse remoteOpeResponse) {
		dismissProgress();
		// Failures while unregistering are ignored, so the response is still handled.
		try {
			if (secuBus != null && isBusRegi) {
				isBusRegi = false;
				secuBus.unregister(this);
			}
		} catch (Exception e) {
		}
		if (remoteOpeResponse.isResponse()) {
			// Allow to do the operation.
			performCommand(remoteOpeResponse.getOpeType(), true);
		} else {
			// Not allow to do the operation
			setTextFromOpeType();
			displayAlert(remoteOpeResponse.getErrorTitle(),
					remoteOpeResponse.getErrorMeg(), true);
		}

	}

	private void setTextFromOpeType() {
		pgsearch.setVisibility(View.GONE);
		if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
			// already connected
			txtsearch.setText("Connected");
		} else {
			txtsearch.setText("Disconnected - Tap to Search Again");
		}
	}

	/**
	 * Integer.parseInt throws NumberFormatException on a non-numeric type. Any value other than 1
	 * falls to default and does nothing.
	 */
	private void performCommand(String commandType, boolean isAllowConnection) {
		switch (Integer.parseInt(commandType)) {
		case 1:
			// DevKit Online.
			if (appStorage.getBluetoothAdapter() != null
					&& appStorage.getBluetoothAdapter().isEnabled()) {
				// Bluetooth is enable.
				pgsearch.setVisibility(View.VISIBLE);
				txtsearch.setText("Searching");
				// The payload is 10 bytes, for example {0x03, 0, 0, 0, 0, 0, 0, 0, 0, 0}, with
				// only the first byte set.
				byte[] data = new byte[10];
				data[0] = 0x03;
				OperationQueueModel model = new OperationQueueModel();
				model.setOperationName("DevkitOperation");
				model.setData(data);
				model.setAuthByPass(true);
				model.setAllowConnection(isAllowConnection);
				// The model is always queued, but it is sent at once only when no local operation
				// is running; otherwise it waits in operationQueue.
				SecuRemoteSmart.BDA.operationQueue.add(model);
				if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isLocalOpeRunning())
					SecuRemoteSmart.BDA.deviceIsReadyForCommunicationWithSRO(
							"DevkitOperation", data,
							isAllowConnection);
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

	/**
	 * Nothing is shown while appStorage.isAppRunning() is false, so the message is dropped.
	 * FLAG_ACTIVITY_NEW_TASK lets DialogActivity start as a new task.
	 */
	private void displayAlert(String title, String msg, boolean isSingleButton) {
		if (appStorage.isAppRunning()) {
			Intent notificationActivityIntent = new Intent(this,
					DialogActivity.class);
			notificationActivityIntent
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationActivityIntent.putExtra("Title", title);
			notificationActivityIntent.putExtra("Content", msg);
			notificationActivityIntent.putExtra("isSingleButton", isSingleButton);
			startActivity(notificationActivityIntent);
		}
	}

	static TextView txtback;
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		@Override
		public void onReceive(Context context, Intent intent) {
			// For the devkit action, "type" values "1" and "2" both show the disconnected UI and
			// "4" shows connected with the animation. Any other value, an empty one, or a missing
			// extra leaves the screen unchanged.
			final String action = intent.getAction();
			if ("com.pelmeren.hickorysmart.ACTION_DEVKIT_ONLINE_OPERATION"
					.equals(action)) {
				String disconnected = null;
				if (intent
						.getStringExtra("type") != null) {
					disconnected = intent
							.getStringExtra("type");
				}
				if (disconnected != null && disconnected.length() > 0) {
					if (disconnected
							.equalsIgnoreCase("1")) {
						disconnectedUI();
					} else if (disconnected
							.equalsIgnoreCase("2")) {
						disconnectedUI();
					} else if (disconnected
							.equalsIgnoreCase("4")) {
						txtsearch.setText("Connected");
						pgsearch.setVisibility(View.GONE);
						startAnimation();
					}
				}
			}
		}
	};

	/**
	 * Two frames of 1000 ms each, looped by setOneShot(false), give a 2-second cycle that runs
	 * until disconnectedUI stops it.
	 */
	private static void startAnimation() {
		txtproximitystatus.setText("Connected to SR DEVKIT");
		animation = new AnimationDrawable();
		animation.addFrame(d, 1000);
		animation.addFrame(d1, 1000);
		animation.setOneShot(false);
		imgproximity.setBackgroundDrawable(animation);
		animation.start();
	}

	public static void updateStatus(boolean status, byte[] data) {

	}

	static ProgressBar pgsearch;
	private static void disconnectedUI() {
		// animation stays null until startAnimation first runs, hence the check.
		if (animation != null)
			animation.stop();
		pgsearch.setVisibility(View.GONE);
		imgproximity.setBackgroundResource(R.drawable.noproximity);
		txtsearch.setText("Disconnected - Tap to Search Again");
		txtproximitystatus.setText("Disconnected to SR DEVKIT");
	}

	/**
	 * This is used to display toast of device disable.
	 */
	private void deviceDisableToast() {
		// When the device has a non-empty logical name, Messages.getAlisWithMessage combines it
		// with the disabled-device text; otherwise the plain text is used.
		String message = "";
		if (SecuRemoteSmart.BDA.getLogicalName() != null && SecuRemoteSmart.BDA.getLogicalName().length() > 0)
			message = Messages.getAlisWithMessage(
					false,
					SecuRemoteSmart.BDA.getLogicalName(),
					Utils.getMessagesByKey(messagesModelProgress.getMessages(),
							"smart_toast_disabled_srdevice").getValueDevice());
		else
			message = Utils.getMessagesByKey(
					messagesModelProgress.getMessages(),
					"smart_toast_disabled_srdevice").getValueDevice();
		ApacheUtils.showToast(this, message, Toast.LENGTH_SHORT);
		// A connected device gets a disconnect-timer broadcast; otherwise only the label is reset
		// here.
		if (SecuRemoteSmart.BDA.isConnected()) {
			broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER");
		} else {
			pgsearch.setVisibility(View.GONE);
			txtsearch.setText("Disconnected - Tap to Search Again");
		}
	}

	private void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		// The extra named "errorCode" carries the home-screen device name.
		intent.putExtra("errorCode", SecuRemoteSmart.home_screen_device_name);
		sendBroadcast(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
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
		super.onBackPressed();
		try {
			// Set before the unregister call, so even if that call throws, onDestroy will not try
			// again.
			isReceiverUnRegister = true;
			if (mGattUpdateReceiver != null) {
				unregisterReceiver(mGattUpdateReceiver);
			}
		} catch (IllegalArgumentException e) {
		} catch (Exception e) {
		}

		// The disconnected UI is applied 100 ms later through the static view fields, which still
		// point at this screen's views.
		Handler handl = new Handler();
		handl.postDelayed(new Runnable() {
			@Override
			public void run() {
				disconnectedUI();
			}
		}, 100);
	}

}
