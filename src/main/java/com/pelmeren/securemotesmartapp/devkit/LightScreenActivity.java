/*
 * Drives a light-control screen for the selected device: the on, off and intensity controls and a
 * status line. Each command is routed by the stored operation mode and the device's database
 * flags, either into the shared device object's operation queue as a ten-byte packet or to
 * RemoteOperationService. Authorized operations subscribe this activity to the app's Otto bus,
 * start the service and continue in remoteOpeResponse, which then queues the local packet matching
 * opeType. Remote operations first ask for confirmation in a Yes/No dialog. The broadcast receiver
 * and the static updateStatus/convertValue pair refresh the status text, buttons and seek bar,
 * while opeType, currentLight and isStatusAuth carry a pending request from the call that starts
 * it to the response that finishes it.
 */
package com.pelmeren.securemotesmartapp.devkit;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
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

/**
 * The widgets are static so the static updateStatus and convertValue can reach them without an
 * instance; each onCreate overwrites them with the newest screen's views.
 */
public class LightScreenActivity extends Activity implements OnClickListener {
	public static Button btnlighton, btnlightoff;
	static SeekBar lightseek;
	static TextView txtsearch, txtback;
	TextView txtintensityVal;
	static ProgressBar pgsearch;
	byte[] data = null;
	private SecuRemoteSmartApp appStorage;
	/**
	 * Operation mode: 0 = local over Bluetooth, 1 = remote mode, 2 = authorized operation.
	 */
	int opemode = -1;
	/**
	 * opeType is the code handed to RemoteOperationService and read back in remoteOpeResponse: "5"
	 * on, "6" off, "7" intensity, "10"/"11" remote on/off, empty for none; currentLight keeps the
	 * percentage digits of the last intensity request so they can be resent after authorization.
	 */
	private String opeType = "", currentLight = "";
	private Dialog dialog;
	/**
	 * Set when a pending authorization was started for a status read rather than a user command,
	 * so remoteOpeResponse queues the 4/99 packet instead of the one chosen by opeType.
	 */
	private boolean isStatusAuth = false;

	private ProgressColors progressColors;
	private Bus secuBus;
	/**
	 * Tracks whether this activity is subscribed to secuBus, so remoteOpeResponse and onDestroy
	 * unregister it only once.
	 */
	private boolean isBusRegi = false;
	/**
	 * Set by onBackPressed after it unregisters the receiver, so onDestroy does not unregister it
	 * a second time.
	 */
	private boolean isReceiverUnRegister = false;
	private MessagesModel messagesModel, messagesModelProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lightcontrolscreen);
		SecuRemoteSmart.currentActivity = LightScreenActivity.class;
		// Registered before any command can run, so broadcasts caused by the first status request
		// reach this screen.
		registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
		messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
		messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages("ProgressAndToast");
		intitialization();
		setlistener();
		// The mode is stored per device under the light-control string with spaces removed, an
		// underscore and the device name; 0 is used when nothing is stored.
		opemode = appStorage
				.getPreferences()
				.getInt(getString(R.string.lightcontrol).replaceAll(" ", "") + "_"
						+ SecuRemoteSmart.home_screen_device_name, 0);

		// With a live connection the status is requested at once (unless in remote mode);
		// otherwise the spinner shows and performCommand decides how to reach the device.
		if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
			setTextFromOpeType(true);
		} else {

			pgsearch.setVisibility(View.VISIBLE);
			performCommand();
		}

	}

	/**
	 * Chooses how to read the device's state: disabled devices only get a toast; devices allowing
	 * direct access with local auth follow opemode (0 Bluetooth status read, 1 remote-mode text
	 * only, 2 authorization through the service, any other value nothing); direct devices without
	 * local auth always authorize first; all others get the not-found alert.
	 */
	private void performCommand() {
		isStatusAuth = false;
		if (appStorage.getDbhelper().isDisableSRDevice(SecuRemoteSmart.home_screen_device_name)) {
			deviceDisableToast();
		} else {
			opeType = "";

			if (appStorage.getDbhelper().isAllowDirect(SecuRemoteSmart.home_screen_device_name)) {

				if (appStorage.getDbhelper().isLocalAuthEnabled(SecuRemoteSmart.home_screen_device_name)) {
					if (opemode == 0) {
						performStatusCommand(false, true);

					} else if (opemode == 1) {
						setTextFromOpeType(false);
					} else if (opemode == 2) {

						isStatusAuth = true;
						performRemoteAndAutOpe(false);
					}
				} else {

					isStatusAuth = true;
					performRemoteAndAutOpe(false);
				}
			} else {
				deviceNotFound(false);
			}
		}
	}

	/**
	 * Queues the status request (byte 0 is 4, byte 1 is 99, the rest zero) when Bluetooth is on;
	 * otherwise refreshes the status text and, if isblecheck is set, asks the user to enable
	 * Bluetooth.
	 */
	private void performStatusCommand(boolean isAllowConnection, boolean isblecheck) {
		if (appStorage.getBluetoothAdapter() != null && appStorage.getBluetoothAdapter().isEnabled()) {
			byte[] data = new byte[10];
			data[0] = 4;
			data[1] = 99;
			addOperationInQueue(data, isAllowConnection);
		} else {
			setTextFromOpeType(false);
			if (isblecheck) {
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, 2001);
			}

		}
	}

	private void setlistener() {
		btnlighton.setOnClickListener(this);
		btnlightoff.setOnClickListener(this);
		txtback.setOnClickListener(this);
		txtsearch.setOnClickListener(this);
		// pgsearch is looked up here rather than in intitialization, so this must run before any
		// path that touches the spinner; onCreate calls setlistener before performCommand.
		pgsearch = (ProgressBar) findViewById(R.id.pgsearching);
		lightseek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Sends the intensity only when the finger lifts, reading it back from the label
				// that onProgressChanged keeps as "N%"; for example "42%" gives intesity 42 and
				// currentLight "42".
				if (appStorage.getDbhelper().isDisableSRDevice(SecuRemoteSmart.home_screen_device_name)) {
					deviceDisableToast();
				} else {
					isStatusAuth = false;
					String intensityvalue = txtintensityVal.getText().toString().trim();
					int intesity = Integer.parseInt(intensityvalue.substring(0, intensityvalue.indexOf("%")));
					currentLight = intensityvalue.substring(0, intensityvalue.indexOf("%"));
					byte[] data = new byte[10];
					data[0] = (byte) intesity;
					if (appStorage.getDbhelper().isAllowDirect(SecuRemoteSmart.home_screen_device_name)) {
						if (appStorage.getDbhelper().isLocalAuthEnabled(SecuRemoteSmart.home_screen_device_name)) {
							// Mode 1 has no case in this switch, so in remote mode releasing the
							// bar sends nothing.
							if (opemode > -1) {
								switch (opemode) {

								case 0:
									opeType = "7";
									if (appStorage.getBluetoothAdapter() != null
											&& appStorage.getBluetoothAdapter().isEnabled()) {
										// Packet layout: byte 0 is 4, byte 1 is 7 and byte 2
										// carries the intensity.
										byte[] data1 = new byte[10];
										data1[0] = 4;
										data1[1] = 7;
										data1[2] = (byte) intesity;
										addOperationInQueue(data1, false);
									} else {
										deviceNotFound(false);
									}
									break;
								// Authorization runs through the service first; remoteOpeResponse
								// then builds the same 4/7/intensity packet from currentLight.
								case 2: {

									opeType = "7";
									performRemoteAndAutOpe(false);

								}
									break;
								}
							}
						} else {
							opeType = "7";
							performRemoteAndAutOpe(false);

						}
					} else {
						deviceNotFound(false);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Keeps the label in "N%" form, which onStopTrackingTouch parses up to the percent
				// sign; this also fires when convertValue sets the progress from device data.
				txtintensityVal.setText("" + progress + "%");

			}
		});

	}

	private void intitialization() {

		appStorage = (SecuRemoteSmartApp) getApplicationContext();
		btnlighton = (Button) findViewById(R.id.btnon);
		btnlightoff = (Button) findViewById(R.id.btnoff);
		lightseek = (SeekBar) findViewById(R.id.seekintensity);
		txtintensityVal = (TextView) findViewById(R.id.txtintensityvalue);
		txtsearch = (TextView) findViewById(R.id.txtseraching);
		txtback = (TextView) findViewById(R.id.lightscreen_backscreen);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtseraching:
			if (appStorage.getBluetoothAdapter() != null && appStorage.getBluetoothAdapter().isEnabled()) {
				isStatusAuth = false;
				// A new search is only started while the status line begins with "Disconnected";
				// taps in any other state are ignored, and taps during a remote operation show a
				// toast instead.
				if (txtsearch.getText().toString() != null
						&& txtsearch.getText().toString().startsWith("Disconnected")) {
					if (appStorage.isRemoteOperationInProgress) {
						ApacheUtils.showToast(
								this,
								Utils.getMessagesByKey(messagesModelProgress.getMessages(),
										"smart_app_running_operation_any")
										.getValue(), Toast.LENGTH_SHORT);
					} else {
						performCommand();
					}
				}
			} else {
				// With Bluetooth off the tap only asks the user to enable it, under request code
				// 2001, the same code every enable request in this class uses.
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, 2001);
			}
			break;
		case R.id.lightscreen_backscreen:
			onBackPressed();
			break;
		case R.id.btnon:
			performOnOffCommand(true);
			break;
		case R.id.btnoff:
			performOnOffCommand(false);
			break;

		default:
			break;
		}
	}

	/**
	 * Routes an on/off press: mode 0 queues 4 then 5 (on) or 6 (off) over Bluetooth, or falls back
	 * to remote when Bluetooth is off; mode 1 needs a bridge; mode 2 and devices without local
	 * auth authorize through the service; devices without direct access go remote through a bridge
	 * or get the not-found alert.
	 */
	private void performOnOffCommand(boolean isOnCommand) {
		if (appStorage.isRemoteOperationInProgress) {
			ApacheUtils.showToast(
					this,
					Utils.getMessagesByKey(messagesModelProgress.getMessages(),
							"smart_app_running_operation_any")
							.getValue(), Toast.LENGTH_SHORT);
		} else {

			isStatusAuth = false;
			if (appStorage.getDbhelper().isDisableSRDevice(SecuRemoteSmart.home_screen_device_name)) {
				deviceDisableToast();
			} else {
				if (appStorage.getDbhelper().isAllowDirect(SecuRemoteSmart.home_screen_device_name)) {
					if (appStorage.getDbhelper().isLocalAuthEnabled(SecuRemoteSmart.home_screen_device_name)) {

						if (opemode > -1) {
							switch (opemode) {
							case 0:
								if (appStorage.getBluetoothAdapter() != null
										&& appStorage.getBluetoothAdapter().isEnabled()) {
									onOffAccess(true);
									byte[] data = new byte[10];
									data[0] = 4;
									if (isOnCommand) {
										opeType = "5";
										data[1] = 5;
									} else {
										opeType = "6";
										data[1] = 6;
									}
									addOperationInQueue(data, false);
								} else {
									// remote checks the bridge flag itself and shows the not-found
									// alert when there is none.
									remote(false, isOnCommand, true);
								}
								break;
							case 1:

								if (appStorage.getDbhelper().isBridge(SecuRemoteSmart.home_screen_device_name)) {
									remote(true, isOnCommand, true);
								} else {
									// true selects the bridge-not-assigned alert rather than the
									// not-found one.
									deviceNotFound(true);
								}
								break;
							case 2:
								authorized(isOnCommand);
								break;
							}
						}
					} else {
						authorized(isOnCommand);
					}
				} else {
					if (appStorage.getDbhelper().isBridge(SecuRemoteSmart.home_screen_device_name)) {
						remote(true, isOnCommand, true);
					} else {
						deviceNotFound(false);
					}
				}
			}

		}
	}

	/**
	 * Prefixes the toast with the connected device's logical name when it has one, then broadcasts
	 * the disconnect-timer action for a live connection or just resets the status text.
	 */
	private void deviceDisableToast() {
		String str;
		if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.getLogicalName() != null
				&& SecuRemoteSmart.BDA.getLogicalName().length() > 0) {
			str = Messages.getAlisWithMessage(
					false,
					SecuRemoteSmart.BDA.getLogicalName(),
					Utils.getMessagesByKey(messagesModelProgress.getMessages(),
							"smart_toast_disabled_srdevice").getValueDevice());
		} else {

			str = Utils.getMessagesByKey(messagesModelProgress.getMessages(),
					"smart_toast_disabled_srdevice").getValueDevice();
		}
		ApacheUtils.showToast(this, str, Toast.LENGTH_SHORT);

		if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
			broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER");
		} else {
			setTextFromOpeType(false);
		}
	}

	/**
	 * Only sets opeType and starts an authorized, non-remote operation; the packet itself is
	 * queued later by remoteOpeResponse.
	 */
	private void authorized(boolean isOnCommand) {
		if (isOnCommand) {
			opeType = "5";
		} else {
			opeType = "6";
		}
		performRemoteAndAutOpe(false);

	}

	/**
	 * isBridge lets callers skip the database lookup when they already checked it. With
	 * isAskWarning the Yes/No dialog runs first and its Yes button calls
	 * performRemoteAndAutOpe(true); every caller in this class passes true.
	 */
	private void remote(boolean isBridge, boolean isOnCommand, boolean isAskWarning) {
		if (isBridge || appStorage.getDbhelper().isBridge(SecuRemoteSmart.home_screen_device_name)) {
			if (isOnCommand) {
				opeType = "10";
			} else {
				opeType = "11";
			}
			if (isAskWarning) {
				worningforRemteOperation();
			} else {
				performRemoteAndAutOpe(true);

			}

		} else {
			deviceNotFound(false);
		}
	}

	/**
	 * Without a network it resets the status line and shows the unreachable alert. A remote
	 * operation only sets the in-progress flag and shows a warning toast; an authorized one
	 * subscribes to the bus so remoteOpeResponse receives the result, and shows a progress dialog.
	 * The service gets device name, opeType and the remote flag, and is started only when not
	 * already running.
	 */
	private void performRemoteAndAutOpe(boolean isRemoteOpe) {
		if (ApacheUtils.isNetworkAvailable(this)) {

			if (isRemoteOpe) {

				appStorage.isRemoteOperationInProgress = true;
				ApacheUtils.showToast(
						this,
						Utils.getMessagesByKey(messagesModelProgress.getMessages(),
								"remote_operation_warning").getValue(), Toast.LENGTH_SHORT);

			} else {
				secuBus = appStorage.provideBus();
				if (secuBus != null) {
					ApacheUtils.printDebugLog(Log.DEBUG, "bus regi from securemote");
					secuBus.register(this);
					isBusRegi = true;
				}

				onOffAccess(true);
				appStorage.isRemoteOperationInProgress = false;
				progressColors = ProgressColors.show(
						this,
						Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_auth")
								.getValue(), false, false);
			}
			boolean isRemoteOpeService = appStorage.isServiceRunning(RemoteOperationService.class);
			if (!isRemoteOpeService) {
				Intent RemoteOpeIntent = new Intent(this, RemoteOperationService.class);
				RemoteOpeIntent.putExtra("remoteopedevicename", SecuRemoteSmart.home_screen_device_name);
				RemoteOpeIntent.putExtra("operationtype", opeType);
				RemoteOpeIntent.putExtra("isremoteope", isRemoteOpe);
				startService(RemoteOpeIntent);
			}
		} else {

			setTextFromOpeType(false);
			ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),
					"kMsgMegNetworkErrorInternetNotReachable");
			DisplayALert(serverMessages.getHeader(), serverMessages.getValue(), true);
		}
	}

	/**
	 * Receives the service's result over the bus. The progress dialog closes and the subscription
	 * is dropped first, so one response is handled per registration; remote results only clear the
	 * in-progress flag here, since devkitRemoteOperation handles them through the broadcast
	 * receiver.
	 */
	@Subscribe
	public void remoteOpeResponse(RemoteOpeResponse remoteOpeResponse) {
		ApacheUtils.printDebugLog(Log.VERBOSE, "light isremote ope " + remoteOpeResponse.isIsremoteope());
		dismissProgress();
		onOffAccess(false);
		try {
			if (secuBus != null && isBusRegi) {
				isBusRegi = false;
				secuBus.unregister(this);
			}
		} catch (Exception e) {
		}

		if (!remoteOpeResponse.isIsremoteope()) {
			// A successful authorization continues locally unless an on/off command is pending and
			// the device is in remote mode or Bluetooth is off, in which case giveMeg offers the
			// remote path.
			if (remoteOpeResponse.isResponse() && opeType != null) {
				if (opeType.length() > 0
						&& !opeType.equalsIgnoreCase("7")
						&& (opemode == 1 || (appStorage.getBluetoothAdapter() != null && !appStorage
								.getBluetoothAdapter().isEnabled()))) {
					giveMeg(true);
				} else {
					if (appStorage.getBluetoothAdapter() != null && appStorage.getBluetoothAdapter().isEnabled()) {
						// isLocalAuth ends up true only when local auth is disabled for the
						// device, and becomes the queued model's allow-connection flag.
						boolean isLocalAuth = true;
						if (appStorage.getDbhelper().isLocalAuthEnabled(SecuRemoteSmart.home_screen_device_name)) {
							isLocalAuth = false;
						}
						byte[] data = new byte[10];
						data[0] = 4;
						// Rebuilds the packet for the pending request: 4/99 for a status read, 4/5
						// or 4/6 for on/off, 4/7 plus currentLight parsed as an integer for
						// intensity; with an empty opeType only byte 0 is set.
						if (isStatusAuth) {
							data[1] = 99;
						} else {

							if (opeType.equalsIgnoreCase("5")) {
								data[1] = 5;
							} else if (opeType.equalsIgnoreCase("6")) {
								data[1] = 6;
							} else if (opeType.equalsIgnoreCase("7")) {
								data[1] = 7;
								data[2] = (byte) Integer.parseInt(currentLight);
							}
						}

						addOperationInQueue(data, isLocalAuth);
					} else {
						setTextFromOpeType(false);
						// In remote mode the enable-Bluetooth prompt is skipped.
						if (opemode != 1) {
							Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
							startActivityForResult(enableIntent, 2001);
						}
					}

				}

			} else {

				// A failed authorization shows the error title and message carried by the
				// response.
				setTextFromOpeType(false);
				DisplayALert(remoteOpeResponse.getErrorTitle(), remoteOpeResponse.getErrorMeg(), true);

			}
		}
		// Cleared on every path, including remote results, so later on/off presses and searches
		// are accepted again.
		appStorage.isRemoteOperationInProgress = false;
	}

	/**
	 * Hides the spinner and writes the status line: the remote-mode string for mode 1, otherwise
	 * "Connected" or "Disconnected - Tap to Search Again" from the shared device object.
	 * isAllowLocalOpe additionally queues a status read without the Bluetooth prompt.
	 */
	private void setTextFromOpeType(boolean isAllowLocalOpe) {
		pgsearch.setVisibility(View.GONE);
		if (opemode == 1) {
			txtsearch.setText(getString(R.string.smart_devkit_remote_mode_activated));
		} else {

			if (isAllowLocalOpe)
				performStatusCommand(false, false);
			if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected())
				txtsearch.setText("Connected");
			else
				txtsearch.setText("Disconnected - Tap to Search Again");
		}
	}

	/**
	 * Static entry point for device events. The status line is left unchanged while it shows
	 * "Remote mode is activated now."; values longer than two bytes go on to convertValue.
	 */
	public static void updateStatus(boolean status, byte[] value) {
		pgsearch.setVisibility(View.GONE);
		onOffAccess(false);
		String s = txtsearch.getText().toString().trim();
		if (s != null && !s.equalsIgnoreCase("Remote mode is activated now.")) {
			if (status)
				txtsearch.setText("Connected");
			else
				txtsearch.setText("Disconnected - Tap to Search Again");
		}
		if (value != null && value.length > 2) {
			convertValue(value);
		}

	}

	private void dismissProgress() {
		if (progressColors != null) {
			if (progressColors.isShowing()) {
				progressColors.cancel();
			}
		}
	}

	/**
	 * Reads byte 1 as the on/off state and byte 2 as the intensity, negative bytes counting as 0.
	 * Each is formatted as two hex digits and parsed back, giving the same number: byte 2 of 50
	 * becomes "32" and then 50 for the seek bar. State 0 fills the off button and outlines the on
	 * button; any other state does the reverse.
	 */
	public static void convertValue(byte[] data) {
		String intensity = "";
		int status = 0;
		if (data != null && data.length > 0) {
			status = Integer.parseInt(String.format("%02X", data[1] > -1 ? data[1] : 0), 16);
			intensity = String.format("%02X", (data[2] > -1 ? data[2] : 0));
		}

		if (status == 0) {
			btnlightoff.setBackgroundResource(R.drawable.circlefilled);
			btnlightoff.setTextColor(Color.WHITE);
			btnlighton.setBackgroundResource(R.drawable.circle);
			btnlighton.setTextColor(Color.parseColor("#0281A4"));
		} else {
			btnlighton.setBackgroundResource(R.drawable.circlefilled);
			btnlighton.setTextColor(Color.WHITE);
			btnlightoff.setBackgroundResource(R.drawable.circle);
			btnlightoff.setTextColor(Color.parseColor("#0281A4"));

		}
		int i = Integer.parseInt(intensity, 16);
		lightseek.setProgress(i);
	}

	/**
	 * With isNotAssignBridge it only shows the bridge-not-assigned alert for the alias, defaulting
	 * to "SR Device". Otherwise it clears the pending opeType, resets the status text and shows
	 * the not-found alert, prefixed with the alias when there is one, or asks to enable Bluetooth
	 * when it is off.
	 */
	private void deviceNotFound(boolean isNotAssignBridge) {
		if (isNotAssignBridge) {
			String str = "SR Device";
			if (SecuRemoteSmart.home_screen_device_alias != null) {
				str = SecuRemoteSmart.home_screen_device_alias;
			}

			str = Messages.getBridgeNotAssignMessage(str, this);
			DisplayALert(getString(R.string.smart_alert), str, true);
		} else {
			opeType = "";
			setTextFromOpeType(false);
			if (appStorage.getBluetoothAdapter() != null && appStorage.getBluetoothAdapter().isEnabled()) {
				ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),
						"smart_alert_device_not_found");

				String str;
				if (SecuRemoteSmart.home_screen_device_alias != null) {
					str = Messages.getAlisWithMessage(false, SecuRemoteSmart.home_screen_device_alias,
							serverMessages.getValueDevice());
				} else {
					str = serverMessages.getValueDevice();
				}
				DisplayALert(serverMessages.getHeader(), str, true);
			} else {
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, 2001);
			}
		}
	}

	/**
	 * Handles three broadcasts: online-operation results by their "type" extra ("1" resets status
	 * and offers the remote path through giveMeg without an alert, "2" and "4" only reset status),
	 * the communicating-device action by showing the spinner and "Searching", and the remote-stop
	 * action for task "remoteoperationresponse" by passing the stored response to
	 * devkitRemoteOperation.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.pelmeren.hickorysmart.ACTION_DEVKIT_ONLINE_OPERATION".equals(action)) {
				onOffAccess(false);
				String disconnected = null;
				if (intent.getStringExtra("type") != null) {
					disconnected = intent.getStringExtra("type");
				}
				if (disconnected != null && disconnected.length() > 0) {
					if (disconnected.equalsIgnoreCase("1")) {
						setTextFromOpeType(false);
						giveMeg(false);
					} else if (disconnected.equalsIgnoreCase("2")) {
						setTextFromOpeType(false);
					} else if (disconnected.equalsIgnoreCase("4")) {

						setTextFromOpeType(false);

					}
				}

			} else if ("com.pelmeren.hickorysmart.ACTION_COMMUNICATING_DEVICE".equalsIgnoreCase(action)) {
				pgsearch.setVisibility(View.VISIBLE);
				txtsearch.setText("Searching");
			} 
			else if ("com.pelmeren.hickorysmart.ACTION_REMOTE_OPERATION_STOP".equals(action)) {
				String tasktype = "";
				if (intent.getStringExtra("taskname") != null)
					tasktype = intent.getStringExtra("taskname");
				if (tasktype != null && tasktype.length() > 0) {
					if (tasktype.equalsIgnoreCase("remoteoperationresponse") && Utils.getResponseRemoteOpe() != null) {

						devkitRemoteOperation(Utils.getResponseRemoteOpe());

					}
				}
			}
		}
	};

	/**
	 * The model is added to the queue when a device object exists. Sending starts straight away
	 * only when no local operation is running; otherwise the item stays queued behind the running
	 * one.
	 */
	private void addOperationInQueue(byte[] data, boolean isLocalAuth) {
		OperationQueueModel model = new OperationQueueModel();
		model.setOperationName("DevkitOperation");
		model.setData(data);
		model.setAuthByPass(true);
		model.setAllowConnection(isLocalAuth);
		if (SecuRemoteSmart.BDA != null)
			SecuRemoteSmart.BDA.operationQueue.add(model);
		if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isLocalOpeRunning()) {
			SecuRemoteSmart.BDA.deviceIsReadyForCommunicationWithSRO("DevkitOperation", data, isLocalAuth);
		}
	}

	/**
	 * Builds the warning text from opeType and the device type stored for the device, parsed as an
	 * integer.
	 */
	private void worningforRemteOperation() {
		warningDialog(getString(R.string.smart_alert_remotemode_title),
				Messages.getRemoteOpeMegUsingDeviceType(opeType,
						Integer.parseInt(appStorage.getDbhelper().getDeviceType(
								SecuRemoteSmart.home_screen_device_name)), SecuRemoteSmart.home_screen_device_alias,
						this));

	}

	/**
	 * Kept in a field so onDestroy can cancel it; it is not cancelable, so the user must pick Yes,
	 * which starts the remote operation, or No, which only closes it.
	 */
	public void warningDialog(String title, String msg) {
		dialog = new Dialog(this, R.style.DialogActivity);
		dialog.setContentView(R.layout.activity_dialog);
		dialog.setCancelable(false);
		TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView txtMessage = (TextView) dialog.findViewById(R.id.dialog_content);

		Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		btnOk.setText("Yes");

		Button btnDetail = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
		btnDetail.setText("No");

		txtTitle.setText(title);
		txtMessage.setText(msg);

		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				performRemoteAndAutOpe(true);
			}
		});

		btnDetail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();

			}
		});

		dialog.show();

	}

	/**
	 * Resets the status line only for a remote operation that came back unsuccessful; other
	 * responses leave the screen as it is.
	 */
	private void devkitRemoteOperation(RemoteOpeResponse remoteOpeResponse) {
		if (remoteOpeResponse.isIsremoteope() && !remoteOpeResponse.isResponse()) {
			setTextFromOpeType(false);

		}
	}

	/**
	 * Offers the remote warning dialog when the device has a bridge and an on/off command is
	 * pending; otherwise shows the not-found alert only if isGiveAlert is set.
	 */
	private void giveMeg(boolean isGiveAlert) {
		if (appStorage.getDbhelper().isBridge(SecuRemoteSmart.home_screen_device_name) && opeType != null
				&& opeType.length() > 0 && opeType.equalsIgnoreCase("7") == false) {
			worningforRemteOperation();
		} else if (isGiveAlert) {
			deviceNotFound(false);
		}
	}

	/**
	 * Only logs whether controls are locked or released; no view state changes.
	 */
	private static void onOffAccess(boolean isOffAccess) {
		if (isOffAccess) {
			ApacheUtils.printDebugLog(Log.DEBUG, "Access Off");
		} else {
			ApacheUtils.printDebugLog(Log.DEBUG, "Access On");
		}
	}

	/**
	 * Shows the alert through DialogActivity in a new task, and only while the app is running and
	 * the message is non-empty; isalert is passed as isSingleButton.
	 */
	private void DisplayALert(String title, String msg, boolean isalert) {
		if (appStorage.isAppRunning()) {
			if (msg != null && msg.length() > 0) {
				Intent notificationActivityIntent = new Intent(this, DialogActivity.class);
				notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				notificationActivityIntent.putExtra("Title", title);
				notificationActivityIntent.putExtra("Content", msg);
				notificationActivityIntent.putExtra("isSingleButton", isalert);
				startActivity(notificationActivityIntent);
			}
		}
	}

	private void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		// The device name travels in the "errorCode" extra.
		intent.putExtra("errorCode", SecuRemoteSmart.home_screen_device_name);
		sendBroadcast(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		appStorage.SRAppActive();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		try {
			isReceiverUnRegister = true;
			if (mGattUpdateReceiver != null) {
				unregisterReceiver(mGattUpdateReceiver);
			}
		} catch (IllegalArgumentException e) {
		} catch (Exception e) {
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}

		if (!isReceiverUnRegister) {
			unregisterReceiver(mGattUpdateReceiver);
		}

		try {
			if (secuBus != null && isBusRegi) {
				isBusRegi = false;
				secuBus.unregister(this);
			}
		} catch (Exception e) {
		}
	}
}
