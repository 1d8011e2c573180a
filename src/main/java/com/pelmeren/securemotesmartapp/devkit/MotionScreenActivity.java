/*
 * Shows the motion state reported by a Bluetooth devkit device and sends it a motion command
 * frame. onCreate registers a broadcast receiver and then calls checkBluetoothForOperation. That
 * method queues the command in performCommand when a link exists. Otherwise
 * performCommandValidation checks the device's stored flags, and may first get authorization
 * through RemoteOperationService, whose bus reply reaches remoteOpeResponse. Status bytes come in
 * through the static updateStatus and convertValue, which work on static view fields and a shared
 * Timer. The receiver is unregistered exactly once, in onBackPressed or else in onDestroy.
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
import android.os.Build;
import android.os.Bundle;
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

import java.util.Timer;
import java.util.TimerTask;

public class MotionScreenActivity extends Activity implements View.OnClickListener {

	/**
	 * Assigned in intialize and static so that the static status methods can reach them; they
	 * point at the views of the most recently created instance, and static callers need onCreate
	 * to have run first.
	 */
	static TextView txtsearch, txtback, txtmotionoff;
	/**
	 * At most one timer is kept live: convertValue cancels the previous one before creating a new
	 * one.
	 */
	private static Timer motionTimer;

	private static MotionTask motiontimertask;

	static ImageView imgmotionplay;

	static ProgressBar pgsearch;
	/**
	 * Created by startAnimation and stopped by the off button, by back, and by a false status.
	 */
	static AnimationDrawable animation;
	/**
	 * Used by stopTimer to post to the UI thread and by startAnimation to load drawables, so it
	 * must hold an Activity.
	 */
	static Context mcontext;
	/**
	 * Makes the sensor-initialized toast appear at most once per activity instance.
	 */
	private boolean isDisplayIntToastMeg = true;

	static byte[] data = null;

	private SecuRemoteSmartApp appStorage;

	private MessagesModel messagesModel, messagesModelProgress;
	private ProgressColors progressColors;

	private Bus secuBus;

	/**
	 * Guards the bus unregister so remoteOpeResponse does it only once per registration.
	 */
	private boolean isBusRegi = false;
	/**
	 * Set by onBackPressed so onDestroy does not unregister the receiver a second time.
	 */
	private boolean isReceiverUnRegister = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.motionlayout);
		SecuRemoteSmart.currentActivity = MotionScreenActivity.class;
		// Registered before the command is sent, so broadcasts that arrive after the command still
		// reach this screen.
		registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
		messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
		messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages("ProgressAndToast");
		// Must run before setlisenter and checkBluetoothForOperation, which use the views and
		// appStorage it assigns.
		intialize();
		setlisenter();
		checkBluetoothForOperation();

		Intent intent = getIntent();
		// The launching status is applied only when a value byte array came with it.
		if (intent.getByteArrayExtra("value") != null) {
			updateStatus(intent.getBooleanExtra("status", false), intent.getByteArrayExtra("value"));
		}
	}

	private void setlisenter() {
		txtsearch.setOnClickListener(this);
		txtmotionoff.setOnClickListener(this);
		txtback.setOnClickListener(this);

	}

	private void intialize() {
		appStorage = (SecuRemoteSmartApp) getApplicationContext();
		txtsearch = (TextView) findViewById(R.id.txtseraching);
		txtback = (TextView) findViewById(R.id.motionscreen_backscreen);
		txtmotionoff = (TextView) findViewById(R.id.txtOffmotion);
		imgmotionplay = (ImageView) findViewById(R.id.imgMotionplay);
		pgsearch = (ProgressBar) findViewById(R.id.pgsearching);
		mcontext = this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtseraching:
			// A tap retries only while the label shows the disconnected text; taps while it reads
			// "Connected" or "Searching" do nothing.
			if (txtsearch.getText().toString() != null && txtsearch.getText().toString().startsWith("Disconnected")) {
				checkBluetoothForOperation();
			}
			break;
		case R.id.motionscreen_backscreen:
			onBackPressed();
			break;
		case R.id.txtOffmotion:
			// stopTimer also resets the image and hides this off label.
			if (animation != null) {
				animation.stop();
			}
			stopTimer();
			break;

		default:
			break;
		}

	}

	private void checkBluetoothForOperation() {

		// With a live link the command goes out at once, with the link's isConnectUsingSRO flag
		// passed as the allow-connection flag.
		if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
			txtsearch.setText("Connected");
			pgsearch.setVisibility(View.GONE);

			performCommand("1",
					SecuRemoteSmart.BDA.isConnectUsingSRO ? true : false);
		} else {
			// With no link, validation runs only when the adapter is on; otherwise the user is
			// asked to enable Bluetooth under request code 2001.
			if (appStorage.getBluetoothAdapter() != null && appStorage.getBluetoothAdapter().isEnabled()) {
				performCommandValidation("1");
			} else {
				pgsearch.setVisibility(View.GONE);
				txtsearch.setText("Disconnected - Tap to Search Again");
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, 2001);
			}
		}

	}

	private void performCommandValidation(String commandType) {
		// Nothing happens when there is no device object or no device name.
		if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.home_screen_device_name != null) {

			// Checks run in order. A disabled device stops with a toast. A direct-access device
			// with local auth sends at once, and one without local auth needs the network for
			// remote authorization. Any other device either prompts for Bluetooth or broadcasts
			// device-not-found.
			if (appStorage.getDbhelper().isDisableSRDevice(SecuRemoteSmart.home_screen_device_name)) {
				deviceDisableToast();
			} else if (appStorage.getDbhelper().isAllowDirect(SecuRemoteSmart.home_screen_device_name)) {

				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "MotionScreenActivity",
						"Performing Local Operation = " + commandType + ", isAllowDirect = True.");

				if (appStorage.getDbhelper().isLocalAuthEnabled(SecuRemoteSmart.home_screen_device_name)) {

					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "MotionScreenActivity",
							"Performing Local Operation = " + commandType + ", isLocalAuthEnabled = True.");

					performCommand(commandType, false);
				} else {

					if (ApacheUtils.isNetworkAvailable(this)) {
						performRemoteAndAutOpe(commandType);
					} else {
						ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),
								"kMsgMegNetworkErrorInternetNotReachable_OnlineAuthorize");
						displayAlert(serverMessages.getHeader(), serverMessages.getValue(), true);
					}
				}
			} else if (appStorage.getBluetoothAdapter() != null && !appStorage.getBluetoothAdapter().isEnabled()) {
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, 2001);
			} else {
				SecuRemoteSmart.opeType = "";
				// broadcastUpdate attaches the device name to this broadcast.
				broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND");
			}
		}
	}

	private void dismissProgress() {
		// Cancels only a dialog that is still on screen, so a second call is harmless.
		if (progressColors != null && progressColors.isShowing()) {
			progressColors.cancel();
		}
	}

	// remote operation

	private void performRemoteAndAutOpe(String opeType) {
		// Registers on the bus before starting the service, so the RemoteOpeResponse can be
		// delivered to remoteOpeResponse. The service is started only when it is not already
		// running.
		if (ApacheUtils.isNetworkAvailable(this)) {
			secuBus = appStorage.provideBus();
			if (secuBus != null) {
				secuBus.register(this);
				isBusRegi = true;
			}
			progressColors = ProgressColors.show(this,
					Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_auth").getValue(), false,
					false);

			boolean isRemoteOpeService = appStorage.isServiceRunning(RemoteOperationService.class);
			if (!isRemoteOpeService) {
				Intent RemoteOpeIntent = new Intent(this, RemoteOperationService.class);
				RemoteOpeIntent.putExtra("remoteopedevicename", SecuRemoteSmart.home_screen_device_name);
				RemoteOpeIntent.putExtra("operationtype", opeType);
				RemoteOpeIntent.putExtra("isremoteope", false);
				startService(RemoteOpeIntent);
			}
		} else {
			// Offline path: the progress bar is hidden and the label shows the link state before
			// the alert.
			setTextFromOpeType();
			ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),
					"kMsgMegNetworkErrorNoWebPortalAccess");
			displayAlert(serverMessages.getHeader(), serverMessages.getValue(), true);
		}

	}

	@Subscribe
	public void remoteOpeResponse(RemoteOpeResponse remoteOpeResponse) {
		dismissProgress();
		try {
			if (secuBus != null && isBusRegi) {
				isBusRegi = false;
				secuBus.unregister(this);
			}
		} catch (Exception ex) {
		}

		if (remoteOpeResponse.isResponse()) {
			performCommand(remoteOpeResponse.getOpeType(), true);
		} else {
			setTextFromOpeType();
			displayAlert(remoteOpeResponse.getErrorTitle(), remoteOpeResponse.getErrorMeg(), true);
		}
	}

	/**
	 * Hides the progress bar and sets the label from whether the link is currently connected.
	 */
	private void setTextFromOpeType() {
		pgsearch.setVisibility(View.GONE);
		if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
			txtsearch.setText("Connected");
		} else {
			txtsearch.setText("Disconnected - Tap to Search Again");
		}
	}

	// Operation Start
	private void performCommand(String commandType, boolean isAllowConnection) {
		// commandType must be numeric, or parseInt throws NumberFormatException; only 1 has any
		// effect.
		switch (Integer.parseInt(commandType)) {
		case 1:
			if (appStorage.getBluetoothAdapter() != null && appStorage.getBluetoothAdapter().isEnabled()) {
				pgsearch.setVisibility(View.VISIBLE);
				txtsearch.setText("Searching");

				// devkit motion command frame, queued for the connected device
				byte[] data = new byte[10];
				data[0] = 0x0A;
				data[1] = 0x63;
				OperationQueueModel model = new OperationQueueModel();
				model.setOperationName("DevkitOperation");
				model.setData(data);
				model.setAuthByPass(true);
				model.setAllowConnection(isAllowConnection);
				// The frame is always queued. It is also sent immediately only when no local
				// operation is running; otherwise the queued copy waits.
				SecuRemoteSmart.BDA.operationQueue.add(model);
				if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isLocalOpeRunning()) {

					SecuRemoteSmart.BDA.deviceIsReadyForCommunicationWithSRO("DevkitOperation", data,
							isAllowConnection);
				}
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

	private void displayAlert(String title, String msg, boolean isSingleButton) {
		// No dialog is shown unless the app reports itself running. The new-task flag lets the
		// dialog activity start in its own task.
		if (appStorage.isAppRunning()) {
			Intent notificationActivityIntent = new Intent(this, DialogActivity.class);
			notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationActivityIntent.putExtra("Title", title);
			notificationActivityIntent.putExtra("Content", msg);
			notificationActivityIntent.putExtra("isSingleButton", isSingleButton);
			startActivity(notificationActivityIntent);
		}
	}

	// broadcast recever

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Only this action is handled. Type "1" clears the motion image and shows
			// disconnected, "2" shows disconnected, and "4" shows connected plus the one-time
			// toast. Other types are ignored.
			if ("com.pelmeren.hickorysmart.ACTION_DEVKIT_ONLINE_OPERATION".equals(action)) {
				String type = null;
				if (intent.getStringExtra("type") != null) {
					type = intent.getStringExtra("type");
				}

				if (type != null && type.length() > 0) {
					if (type.equalsIgnoreCase("1")) {

						imgmotionplay.setBackgroundResource(R.drawable.nomotion);
						txtmotionoff.setVisibility(View.GONE);
						pgsearch.setVisibility(View.GONE);
						txtsearch.setText("Disconnected - Tap to Search Again");
					} else if (type.equalsIgnoreCase("2")) {
						pgsearch.setVisibility(View.GONE);
						txtsearch.setText("Disconnected - Tap to Search Again");
					} else if (type.equalsIgnoreCase("4")) {
						txtsearch.setText("Connected");
						pgsearch.setVisibility(View.GONE);
						showMotionIntMeg();
					}
				}
			}
		}
	};

	/**
	 * Fires once the 30 s delay has passed and calls stopTimer, which cancels the timer, so the 1
	 * s repeat never gets a second run.
	 */
	static class MotionTask extends TimerTask {

		@Override
		public void run() {
			stopTimer();

		}

	};

	/**
	 * Callable from the timer thread, so the view changes are posted with runOnUiThread. The cast
	 * requires mcontext to be an Activity.
	 */
	private static void stopTimer() {
		if (motionTimer != null) {
			motionTimer.cancel();
		}

		if (motiontimertask != null) {
			motiontimertask.cancel();
		}

		((Activity) mcontext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				txtmotionoff.setVisibility(View.GONE);
				imgmotionplay.setBackgroundResource(R.drawable.nomotion);
			}
		});

	}

	/**
	 * Builds a new looping two-frame drawable, 1000 ms per frame, and installs it as the image
	 * background, replacing any earlier one.
	 */
	private static void startAnimation() {
		animation = new AnimationDrawable();
		animation.addFrame(mcontext.getResources().getDrawable(R.drawable.motion), 1000);
		animation.addFrame(mcontext.getResources().getDrawable(R.drawable.motion1), 1000);
		animation.setOneShot(false);
		imgmotionplay.setBackgroundDrawable(animation);
		animation.start();
	}

	/* ACTIVITY LIFCYCE here */
	@Override
	protected void onResume() {
		super.onResume();
		appStorage.SRAppActive();
	}

	@Override
	protected void onDestroy() {
		// Skipped when onBackPressed already unregistered.
		if (!isReceiverUnRegister) {
			unregisterReceiver(mGattUpdateReceiver);
		}
		super.onDestroy();
	}

	/**
	 * A true status changes the UI only when the link is connected and the connection is done; a
	 * false status always resets everything. The value is decoded under the same link conditions,
	 * so a value that arrives while disconnected is dropped.
	 */
	public static void updateStatus(boolean status, byte[] value) {
		if (status) {
			if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected() && SecuRemoteSmart.BDA.isConectionDone) {
				pgsearch.setVisibility(View.GONE);
				txtsearch.setText("Connected");
				startAnimation();
			}
		} else {
			if (animation != null) {
				animation.stop();
			}
			pgsearch.setVisibility(View.GONE);
			imgmotionplay.setBackgroundResource(R.drawable.nomotion);
			txtsearch.setText("Disconnected - Tap to Search Again");
			txtmotionoff.setVisibility(View.GONE);
		}
		if (value != null && SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()
				&& SecuRemoteSmart.BDA.isConectionDone) {
			convertValue(value);
		}
	}

	/**
	 * A zero status clears the motion indication. Any nonzero status starts the animation and
	 * restarts the 30 s clear timer.
	 */
	public static void convertValue(final byte[] data) {
		// The status byte is written as two hex digits and then read back as a hexadecimal number.
		// For example, 0x00 gives "00" and so 0, and 0x12 gives "12" and so 18. data must hold at
		// least two bytes.
		final int status = Integer.parseInt(String.format("%02X", data[1]), 16);

		if (status == 0) {
			stopTimer();
			txtmotionoff.setVisibility(View.GONE);
			imgmotionplay.setBackgroundResource(R.drawable.nomotion);
		} else {
			startAnimation();
			// Cancelling the old Timer also discards its pending task. For example, readings of
			// 0x01 at 0 s and again at 20 s leave one timer, which clears the indicator at 50 s.
			if (motionTimer != null) {
				motionTimer.cancel();
			}
			motionTimer = new Timer();
			motiontimertask = new MotionTask();

			// motion indication is cleared after 30 seconds
			motionTimer.schedule(motiontimertask, 30000, 1000);

			txtmotionoff.setVisibility(View.VISIBLE);

		}
	}

	private void showMotionIntMeg() {
		if (isDisplayIntToastMeg) {
			isDisplayIntToastMeg = false;
			ApacheUtils.showToast(this, Utils
					.getMessagesByKey(messagesModelProgress.getMessages(), "smart_toast_motion_sensor_initialized")
					.getValue(), Toast.LENGTH_SHORT);
		}
	}

	private void deviceDisableToast() {

		String toastMessage = "";
		// The device's logical name, when present, is combined with the disabled-device message;
		// otherwise the plain message is used.
		if (SecuRemoteSmart.BDA.getLogicalName() != null && SecuRemoteSmart.BDA.getLogicalName().length() > 0) {
			toastMessage = Messages.getAlisWithMessage(false, SecuRemoteSmart.BDA.getLogicalName(), Utils
					.getMessagesByKey(messagesModelProgress.getMessages(), "smart_toast_disabled_srdevice")
					.getValueDevice());
		} else {
			toastMessage = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_toast_disabled_srdevice")
					.getValueDevice();
		}
		ApacheUtils.showToast(this, toastMessage, Toast.LENGTH_SHORT);

		// A connected device gets the disconnect-timer broadcast; a disconnected one only gets its
		// label reset.
		if (SecuRemoteSmart.BDA.isConnected()) {
			broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER");
		} else {
			pgsearch.setVisibility(View.GONE);
			txtsearch.setText("Disconnected - Tap to Search Again");
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (animation != null) {
			animation.stop();
		}
		try {
			// The receiver is unregistered here, or else in onDestroy. The catch covers an earlier
			// unregister, which throws IllegalArgumentException.
			isReceiverUnRegister = true;
			if (mGattUpdateReceiver != null) {
				unregisterReceiver(mGattUpdateReceiver);
			}
		} catch (IllegalArgumentException localIllegalArgumentException) {
		} catch (Exception localException) {
		}
	}

	private void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		// The device name travels under the "errorCode" key for every action sent from this
		// screen.
		intent.putExtra("errorCode", SecuRemoteSmart.home_screen_device_name);
		sendBroadcast(intent);
	}
}
