/*
 * Runs the screen that pairs a Bluetooth LE key fob with the device chosen on the home screen and
 * then registers it with the web server. Setup goes through three steps: Bluetooth enablement, an
 * instruction dialog, and admin validation. manageAdminValidateResponse then creates the shared
 * static KeyfobDeviceActor and starts scanning. From then on, progress arrives as broadcasts
 * handled by mKeyfobUpdateReceiver. ADD_KEYFOB_USER stores the fob locally and, when online,
 * chains AddUser into AddUserDevice. Every outcome that reaches addkeyfobSuccess then disconnects,
 * blinks green and shows a final dialog that finishes with RESULT_OK. The static flags
 * isKeyFobConfig and isKeyFobConfigSuccessFullyWeb carry state between the receiver, the web
 * callbacks and the final message.
 */
package com.pelmeren.securemotesmartapp.main;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ConnectionTimer;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.KeyfobDeviceActor;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.model.KeyfobModel;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.pelmeren.securemotesmartapp.wrappers.AddUser;
import com.pelmeren.securemotesmartapp.wrappers.AddUserDevice;
import com.pelmeren.securemotesmartapp.wrappers.Invite;
import com.pelmeren.securemotesmartapp.wrappers.InviteUserDevice;
import com.pelmeren.securemotesmartapp.wrappers.Request;
import com.pelmeren.securemotesmartapp.wrappers.Requests;
import com.pelmeren.securemotesmartapp.wrappers.Result;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteRequest;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteResponse;
import com.pelmeren.securemotesmartapp.wrappers.UserDevice;
import com.pelmeren.securemotesmartapp.wrappers.UserInformation;

import java.lang.reflect.Method;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Marks the class as calling API level 18 Bluetooth LE classes such as BluetoothGatt, so lint does
 * not flag those calls.
 */
@TargetApi(18)
public class AddKeyfob extends BaseActivity {

	private ImageView imgKeyfob;
	/**
	 * Shared static actor for the fob being configured; it is replaced with a new instance in
	 * manageAdminValidateResponse. The receiver branches, request builders and keyfobaded
	 * dereference it without their own null check, so they rely on that method having run first.
	 */
	public static KeyfobDeviceActor KDA;
	/**
	 * Message sets are loaded in onCreate by screen name, and individual texts are looked up by
	 * key through Utils.getMessagesByKey.
	 */
	private MessagesModel messagesModel;
	private MessagesModel messagesModelProgress;
	private MessagesModel messagesModelScreen;
	/**
	 * The single progress dialog of this screen; it is shown before callApiAddUser and closed
	 * through dismissProgress.
	 */
	private ProgressColors progressColors;
	private RelativeLayout rl;
	private ImageView imgrotate;
	private RelativeLayout reltop;

	private TextView textview;
	private TextView txtsearch;
	private String deviceName;
	/**
	 * Static, so its value survives from one instance of this activity to the next;
	 * manageAdminValidateResponse sets it to true again before each scan.
	 */
	public static Boolean isKeyFobConfig = true;
	/**
	 * True means the server registration did not complete, and showkeyfobsuccess then appends the
	 * registration-failed note. Every call to addkeyfobSuccess is preceded by an assignment to
	 * this flag, because a value left over from an earlier run would otherwise decide the message.
	 */
	public static Boolean isKeyFobConfigSuccessFullyWeb = false;
	/**
	 * Runnable that starts the current blink animation. The receiver and keyfobaded only re-post
	 * it when it is non-null, which first happens in manageAdminValidateResponse.
	 */
	Starter starterRunnable;
	private String inviteCode = "";

	/**
	 * Filled from intent extras in onCreate; getStringExtra returns null for a missing extra, so
	 * these may become null despite the empty defaults. They feed the web requests, while the
	 * local keyfob row takes its ids from appStorage.
	 */
	private String adId = "";
	private String accId = "";
	private String UserId = "";
	/**
	 * Current frame animation on imgKeyfob. It is replaced at each stage (red/green while
	 * searching, blue once connected, green when done), and Starter starts whichever one is
	 * current when it runs.
	 */
	AnimationDrawable animation;
	private SecuRemoteSmartApp appStorage;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installs the handler for uncaught exceptions on every thread of the process, not only
		// for this activity.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.addkeyfob);
		appStorage = (SecuRemoteSmartApp) getApplicationContext();
		TextView txtBack = (TextView) findViewById(R.id.txt_back);
		txtBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		imgKeyfob = (ImageView) findViewById(R.id.addKeyfob_image);
		textview = (TextView) findViewById(R.id.textView2);
		txtsearch = (TextView) findViewById(R.id.textseraching);
		rl = (RelativeLayout) findViewById(R.id.relativekeyfob);
		imgrotate = (ImageView) findViewById(R.id.anirotate);
		reltop = (RelativeLayout) findViewById(R.id.reltop);
		messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
		messagesModelScreen = SecuRemoteSmartApp.get(this).getScreenMessages("AddKeyfob");
		messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages("ProgressAndToast");

		Intent intent = getIntent();
		if (intent != null) {
			adId = intent.getStringExtra("AdminID");
			accId = intent.getStringExtra("AccountID");
			// This reads a fresh getIntent() instead of the null-checked local variable, but both
			// refer to the same intent.
			UserId = getIntent().getStringExtra("UserID");
		}

		// The receiver is registered before the Bluetooth check and its early return, so
		// clearListener always has a registration to undo when the screen closes.
		registerReceiver(mKeyfobUpdateReceiver, Utils.makeKeyfobUpdateIntentFilter());


		// Display name of the home-screen device, derived through its device type; keyfobaded
		// inserts it into the green-blink instruction text.
		deviceName = Messages.getDeviceName(Messages.getDeviceType(SecuRemoteSmart.home_screen_device_name));

		textview.setText(getString(R.string.smart_user_hold_instruction));
		// With no adapter, or with Bluetooth off, the system enable request is launched under code
		// 2001. onActivityResult shows the instruction dialog on RESULT_OK and finishes the screen
		// otherwise.
		if (appStorage.getBluetoothAdapter() == null || !appStorage.getBluetoothAdapter().isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 2001);
			return;
		} else {
			// With Bluetooth already on, the instruction dialog is shown right away, as in the
			// 2001 branch of onActivityResult.
			ServerMessages serverMessages = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_user_keyfob_dialog_instruction");
			showKeyfobDialog(serverMessages.getHeader(), serverMessages.getValue(), "", null);
		}
	}

	/**
	 * Shows a non-cancelable instruction dialog with only an OK button. OK re-checks Bluetooth,
	 * because it may have been switched off while the dialog was open. It then either continues
	 * straight to manageAdminValidateResponse when the admin is already validated, or launches
	 * ValidateAdminDetails under code 9999, whose result onActivityResult handles.
	 */
	private void showKeyfobDialog(String title, String msg, String dialogType, final byte[] devkitdata) {
		final Dialog dialog = new Dialog(this, R.style.DialogActivity);
		dialog.setContentView(R.layout.activity_dialog);
		dialog.setCancelable(false);

		TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView txtMessage = (TextView) dialog.findViewById(R.id.dialog_content);
		Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);

		LinearLayout hideLayout = (LinearLayout) dialog.findViewById(R.id.dialog_hide_layout);

		// Hiding this layout leaves OK as the only action in the shared dialog layout.
		hideLayout.setVisibility(View.GONE);

		txtTitle.setText(title);
		txtMessage.setText(msg);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				if (appStorage.getBluetoothAdapter() == null || !appStorage.getBluetoothAdapter().isEnabled()) {
					Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableIntent, 2001);
				} else {
					if (appStorage.isAdminValidated()) {
						manageAdminValidateResponse();
					} else {
						Intent isAdmin = new Intent(AddKeyfob.this, ValidateAdminDetails.class);
						startActivityForResult(isAdmin, 9999);
					}
				}
			}
		});
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		appStorage.SRAppActive();
	}

	public void startSpin() {
		startSpin(R.drawable.animations);

	}

	/**
	 * Shows a spinner that turns about its own centre (pivot 0.5, 0.5 relative to the view) once
	 * every 1000 ms. It repeats without end at even speed because of the linear interpolator, and
	 * keyfobaded hides it by hiding reltop.
	 */
	public void startSpin(int animation_id) {
		imgrotate.setImageResource(R.drawable.operating_animation_android_11);

		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setDuration(1000);
		imgrotate.setAnimation(rotate);

		imgrotate.startAnimation(rotate);
	}


	/**
	 * Drives the screen from the fob actor's broadcasts, matched by action string; actions other
	 * than those listed below only restart the connection timer.
	 */
	private final BroadcastReceiver mKeyfobUpdateReceiver = new BroadcastReceiver() {
		@TargetApi(18)
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();

			// every action except the timer and connection state events restarts the connection timer
			if ("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action) || "com.pelmeren.hickorysmart.ACTION_KEYFOB_GATT_DISCONNECTED".equals(action) || "com.pelmeren.hickorysmart.ACTION_KEYFOB_GATT_CONNECTED".equals(action)) {
			} else {
				if (Utils.getTimer() != null) {
					Utils.getTimer().cancel();
				}
				// Starts a new 30000 ms countdown with 1000 ms ticks after cancelling the previous
				// one, so the window is measured from the latest event. Utils keeps the timer so
				// that the next event and disConnect can cancel it.
				CountDownTimer timer = new ConnectionTimer(appStorage, 30000, 1000, SecuRemoteSmart.home_screen_device_name).start();
				Utils.setTimer(timer);
			}
			if ("com.pelmeren.hickorysmart.ACTION_KEYFOB_GATT_CONNECTED".equals(action)) {
				// On connect the blink switches to blue. A new AnimationDrawable only runs once
				// Starter has run, so any pending post of the old runnable is removed and a new
				// one is posted.
				imgKeyfob.clearAnimation();
				animation = new AnimationDrawable();
				animation.addFrame(getResources().getDrawable(R.drawable.keyfob_blue), 500);
				animation.addFrame(getResources().getDrawable(R.drawable.keyfob_no_led), 500);
				animation.setOneShot(false);
				imgKeyfob.setBackgroundDrawable(animation);
				if (starterRunnable != null) {
					imgKeyfob.removeCallbacks(starterRunnable);
					starterRunnable = new Starter();
					imgKeyfob.post(starterRunnable);
				}
			} else if ("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {
			} else if ("com.pelmeren.hickorysmart.ACTION_KEYFOB_GATT_DISCONNECTED".equals(action)) {
				// isKeyFobConfig is set when a key fob's set-up starts and cleared when ADD_KEYFOB_USER
				// is handled. A disconnect after that point, including the one made by disConnect,
				// does not show the failure alert.
				if (isKeyFobConfig) {
					// DisplayALert starts a separate DialogActivity with FLAG_ACTIVITY_NEW_TASK,
					// so the alert stays up while this screen finishes on the next line.
					ServerMessages serverMessages = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_keyfob_configuration_failed_message");
					DisplayALert(serverMessages.getHeader(), serverMessages.getValue(), true);
					finish();
				}
			} else if ("com.pelmeren.hickorysmart.ACTION_KEYFOB_NOT_FOUND".equals(action)) {
				// When no fob is found, the fob area is hidden and the screen closes without an
				// alert from this branch.
				rl.setVisibility(View.GONE);
				finish();
			} else if ("com.pelmeren.hickorysmart.ACTION_KEYFOB_START_ANIM".equals(action)) {
				// Shows the top panel with the configuring text and starts the rotating spinner in
				// it.
				reltop.setVisibility(View.VISIBLE);
				txtsearch.setText(getString(R.string.smart_progrss_configuring_keyfob));

				startSpin();
			} else if ("com.pelmeren.hickorysmart.ACTION_ADD_KEYFOB_USER".equals(action)) {
				// Both the UUID and the serial number must be non-blank after trimming. For
				// example, a serial of "   " fails here and goes to the else branch, which inserts
				// no local row and ends with the registration-failed note.
				if (KDA != null && KDA.getkeyfobUUID() != null && KDA.getkeyfobUUID().trim().length() > 0 && KDA.getkeyfobSerialNumber() != null && KDA.getkeyfobSerialNumber().trim().length() > 0) {
					KeyfobModel keyfob = new KeyfobModel();
					keyfob.setAdminId(appStorage.getAdminId());
					keyfob.setAccountId(appStorage.getAccountId());
					if (KDA.getkeyfobUUID() != null && KDA.getkeyfobUUID().length() > 0) {
						keyfob.setKeyfobId(KDA.getkeyfobUUID().toString().trim());
					}
					keyfob.setKeyfobName(KDA.getkeyfobSerialNumber().trim());
					keyfob.setModelNumber(getModelNumber());
					// The user id stays empty until AddUser succeeds and updateKeyfob stores the
					// server's id for this UUID.
					keyfob.setUserId("");
					// The row is inserted before any network call, so the fob stays recorded
					// locally when registration fails. Each path that counts as registered later
					// deletes it by UUID.
					appStorage.getDbhelper().insertKeyfob(keyfob);
					isKeyFobConfig = false;
					// Online, the progress dialog opens and the AddUser chain begins; offline, the
					// fob is finished locally with the failed-registration note.
					if (ApacheUtils.isNetworkAvailable(AddKeyfob.this)) {
						progressColors = ProgressColors.show(AddKeyfob.this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_registering_keyfob").getValue(), false, false);
						callApiAddUser();
					} else {
						isKeyFobConfigSuccessFullyWeb = true;
						addkeyfobSuccess();
					}
				} else {
					isKeyFobConfigSuccessFullyWeb = true;
					addkeyfobSuccess();
				}
			}
		}
	};

	/**
	 * Runs on the UI thread through View.post, after the drawable has been set as the view's
	 * background.
	 */
	class Starter implements Runnable {

		public void run() {
			animation.start();

		}
	}

	/**
	 * Defaults to the phone's Build.MODEL with spaces removed ("A B 1" becomes "AB1"), and uses
	 * the fob's own model number instead whenever the actor reports one.
	 */
	private String getModelNumber() {
		String modelNu = android.os.Build.MODEL.replaceAll(" ", "");
		if (KDA != null && KDA.getKeyfobModelNumber() != null) {
			modelNu = KDA.getKeyfobModelNumber();
		}
		return modelNu;
	}

	/**
	 * Builds the closing text. A home device with a logical name gets that name merged into the
	 * message, using the open/close wording for serials that start with SRB-44 or SRG-01 and the
	 * general wording otherwise; without a name the plain device text is used. SecuRemoteSmart.BDA
	 * must be non-null here.
	 */
	private void showkeyfobsuccess() {
		ServerMessages serverMessages = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_keyfob_activated_title_messages");
		String title = "";
		String message = "";
		ServerMessages serverMessagesOpenClose = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_keyfob_activated_title_messages_open_close");
		ServerMessages serverMessagesRegisteringFailed = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_keyfob_activated_title_messages_SRO_registering_failed");
		if (SecuRemoteSmart.BDA.getLogicalName() != null && SecuRemoteSmart.BDA.getLogicalName().length() > 0) {
			if (SecuRemoteSmart.home_screen_device_name.startsWith("SRB-44") || SecuRemoteSmart.home_screen_device_name.startsWith("SRG-01")) {
				title = serverMessagesOpenClose.getHeader();
				message = Messages.getAlisWithMessage(false, SecuRemoteSmart.BDA.getLogicalName(), serverMessagesOpenClose.getValueDevice());
			} else {
				title = serverMessages.getHeader();
				message = Messages.getAlisWithMessage(false, SecuRemoteSmart.BDA.getLogicalName(), serverMessages.getValueDevice());
			}

		} else {
			title = serverMessages.getHeader();
			message = serverMessages.getValueDevice();
		}
		// On a failed registration the title is replaced and the failure note is added after a
		// blank line. For example, "Activated" becomes "Activated\n\n" followed by the note, under
		// the failure title.
		if (isKeyFobConfigSuccessFullyWeb) {
			title = serverMessagesRegisteringFailed.getHeader();
			message = message + "\n\n" + serverMessagesRegisteringFailed.getValueDevice();
		}
		showkeyfobsuccessNew(title, message);
	}

	/**
	 * Despite the parameter names, this shows the success or partial-success result. OK hides the
	 * spinner panel, closes the dialog and finishes with RESULT_OK.
	 */
	private void showkeyfobsuccessNew(final String error, final String errorMessage) {
		final Dialog dialog = new Dialog(this, R.style.DialogActivity);
		dialog.setContentView(R.layout.activity_dialog);
		dialog.setCancelable(false);

		TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView txtMessage = (TextView) dialog.findViewById(R.id.dialog_content);
		Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);

		LinearLayout hideLayout = (LinearLayout) dialog.findViewById(R.id.dialog_hide_layout);

		hideLayout.setVisibility(View.GONE);

		txtTitle.setText(error);
		txtMessage.setText(errorMessage);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (reltop != null)
					reltop.setVisibility(View.GONE);
				dialog.dismiss();
				setResult(RESULT_OK);
				finish();
			}
		});

		dialog.show();
	}

	/**
	 * Reuses the visible progress dialog by changing its text, and only creates a new one when
	 * none is showing.
	 */
	private void showProgressBar(final String progressMeg) {
		if (progressColors != null && progressColors.isShowing()) {
			progressColors.setMessage(progressMeg);
		} else {
			progressColors = ProgressColors.show(this, progressMeg, false, false);
		}
	}

	/**
	 * Registers the fob on the server as a user whose first name is KEYFOB and whose last name is
	 * the serial with "KEYFOB-" removed ("KEYFOB-A1" gives "A1"). On success the returned user id
	 * is passed to addUserViaInviteCode.
	 */
	private void callApiAddUser() {
		ApacheUtils.printDebugLog(Log.WARN, "callApiAddUser");
		if (ApacheUtils.isNetworkAvailable(this)) {
			// Set before the request; the failure branches below set it back to false.
			appStorage.setIsAcceptingInvitation(true);

			SecuRemoteRequest request = new SecuRemoteRequest();
			request.setProtocolVer(getString(R.string.smart_protocol));
			UserDevice userDevice = new UserDevice();
			// Every request in this class identifies the phone by its udid with the hyphens
			// removed.
			userDevice.setId(Utils.getUdid().replaceAll("-", ""));
			userDevice.setAppPlatform(getString(R.string.smart_device));
			userDevice.setAppVersion(getString(R.string.smart_app_version));
			request.setUserDevice(userDevice);

			Request requestObj = new Request();
			requestObj.setId(ApacheUtils.getRequestId());
			requestObj.setType("AddUser");
			AddUser addUser = new AddUser();
			addUser.setAccountId(accId);
			addUser.setAdminId(adId);
			addUser.setDepartment("");
			addUser.setTitle("");
			addUser.setEmailAddress("");
			addUser.setFirstName("KEYFOB");
			addUser.setMiddleInitial("-");
			addUser.setLastName(KDA.getkeyfobSerialNumber().replace("KEYFOB-", ""));
			addUser.setSalutation("Mr.");
			requestObj.setAddUser(addUser);
			Requests requests = new Requests();
			requests.setRequest(requestObj);
			request.setRequests(requests);

			// Either a single line goes to the log file, or the full request is printed.
			if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AddUserScreen", "@addMe(): WS [AddUser] : Called.");
			} else {
				ApacheUtils.webRequestLogPrint(request);
			}
			appStorage.provideRequestApi().addUser(request, new Callback<SecuRemoteResponse>() {
				@Override
				public void success(SecuRemoteResponse responseObject, Response response) {
					SecuRemoteResponse res = null;
					if (responseObject != null) {
						res = responseObject;
						ApacheUtils.webResponseLogPrint(responseObject);
						// getResponses() and getResult() are dereferenced without checks, so the
						// server is expected to always send them.
						com.pelmeren.securemotesmartapp.wrappers.Response responseData1 = res.getResponses().getResponse();
						if (responseData1 != null) {
							Result result = responseData1.getResult();
							// Success is an exact, case-sensitive match with "True"; "true" falls
							// into the error branches.
							if (result.getSuccess().equals("True")) {
								UserInformation userInformation = responseData1.getUserInformation();
								String userId = userInformation.getId();

								// Links the local row to the server user id before the device is
								// added, so the row carries the id if AddUserDevice fails later.
								appStorage.getDbhelper().updateKeyfob(KDA.getkeyfobUUID(), userId);
								addUserViaInviteCode(userId);
							} else if (!result.getSuccess().equals("True") && result.getError() != null) {


								// An existing user is treated as done: the flag is cleared and the
								// local row is deleted. The UI steps of addkeyfobSuccess are
								// delayed, so deleting after the call has no visible effect on
								// order.
								if (result.getError().equalsIgnoreCase("UserAlreadyExists")) {
									isKeyFobConfigSuccessFullyWeb = false;
									addkeyfobSuccess();
									final KeyfobModel keyfob = new KeyfobModel();
									keyfob.setKeyfobId(KDA.getkeyfobUUID().trim());
									appStorage.getDbhelper().deleteKeyfob(keyfob);
								} else {
									isKeyFobConfigSuccessFullyWeb = true;
									addkeyfobSuccess();
									final ServerMessages serverMessagesNetworkError = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorNoWebPortalAccess");
									String meg = serverMessagesNetworkError.getValue();

									// A server-supplied error message replaces the stock
									// no-portal-access text.
									if (result.getErrorMessage() != null) {
										meg = result.getErrorMessage();
									}
									appStorage.setIsAcceptingInvitation(false);
									DisplayALert("Server Alert", meg, true);
								}
							} else {
								isKeyFobConfigSuccessFullyWeb = true;
								addkeyfobSuccess();
								return;
							}
						}
					}

				}

				@Override
				public void failure(RetrofitError error) {
					// The Retrofit message only goes to the log file; the user sees the stock
					// network text. Unlike the success-callback branches, this path does not call
					// addkeyfobSuccess.
					String meg = "SRO Connection Failure";
					if (error != null) {
						meg = error.getMessage();
					}
					appStorage.setIsAcceptingInvitation(false);
					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AddUserScreen", "@addMe(): WS [AddUser] : Failure response = " + meg);
					dismissProgress();
					final ServerMessages serverMessagesNetworkError = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorNoWebPortalAccess");
					// displayAlert does not close the progress dialog itself, which is why
					// dismissProgress runs first.
					displayAlert(serverMessagesNetworkError.getHeader(), serverMessagesNetworkError.getValue(), true);
				}
			});
		} else {
			// Offline at this point, only an alert is shown and addkeyfobSuccess is not called.
			appStorage.setIsAcceptingInvitation(false);
			ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorInternetNotReachable");
			displayAlert(serverMessages.getHeader(), serverMessages.getValue(), false);
		}
	}

	/**
	 * Asks the server for an invite for the fob, using the admin id, the trimmed serial as name
	 * and UserId from the intent. On success the invite code is passed to addUserViaInviteCode as
	 * the user id.
	 */
	private void inviteUser() {
		SecuRemoteRequest request = new SecuRemoteRequest();
		request.setProtocolVer(getString(R.string.smart_protocol));
		UserDevice userDevice = new UserDevice();
		userDevice.setId(Utils.getUdid().replaceAll("-", ""));
		userDevice.setAppPlatform(getString(R.string.smart_device));
		userDevice.setAppVersion(getString(R.string.smart_app_version));
		request.setUserDevice(userDevice);

		Request requestObj = new Request();
		requestObj.setId(ApacheUtils.getRequestId());
		requestObj.setType("InviteUserDevice");
		InviteUserDevice inviteUser = new InviteUserDevice();
		inviteUser.setAdminId(adId);
		inviteUser.setName(KDA.getkeyfobSerialNumber().toString().trim());
		inviteUser.setUserId(UserId);
		requestObj.setInviteUserDevice(inviteUser);
		Requests requests = new Requests();
		requests.setRequest(requestObj);
		request.setRequests(requests);
		// The chain stops at the first failing check, and this method then only closes the
		// progress dialog. ApacheUtils.getRequestId() is called again here, separately from the id
		// placed in the request.
		if (ApacheUtils.checkParam("AppStorage Device ID", Utils.getUdid(), this) &&
				ApacheUtils.checkParam("ApacheUtils Request id", ApacheUtils.getRequestId(), this) &&
				ApacheUtils.checkParam("appStorage Admin id", appStorage.getAdminId(), this) &&
				ApacheUtils.checkParam("appStorage Account id", appStorage.getAccountId(), this) &&
				ApacheUtils.checkParam("keyfob name", KDA.getkeyfobSerialNumber().toString(), this)
				) {

			if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AddKeyfob", "WS [InviteUserDevice] : Called.");
			} else {
				ApacheUtils.webRequestLogPrint(request);
			}
			appStorage.provideRequestApi().inviteUserDevice(request, new Callback<SecuRemoteResponse>() {
				@Override
				public void success(SecuRemoteResponse responseObject, Response response) {
					SecuRemoteResponse res = null;
					res = responseObject;
					if (res != null) {
						ApacheUtils.webResponseLogPrint(res);
						com.pelmeren.securemotesmartapp.wrappers.Response responseData = res.getResponses().getResponse();
						if (responseData != null) {
							Result result = responseData.getResult();
							if (result.getSuccess().equals("True")) {
								Invite invite = responseData.getInvite();

								if (invite != null) {
									inviteCode = invite.getCode().toString().trim();
									addUserViaInviteCode(inviteCode);
								}
							} else {
								dismissProgress();
								// On insufficient admin security, the admin validation for the
								// home device is checked again. Either the stored admin details
								// are restored, or they are cleared so that the next attempt's
								// showKeyfobDialog sends the user through ValidateAdminDetails.
								if (result.getError() != null && result.getError().equals("AdministratorInsufficientSecurity")) {
									String serialNumber = SecuRemoteSmart.home_screen_device_name;
									boolean isValid = appStorage.amIValidated(serialNumber);
									if (isValid) {
										appStorage.setAdminDetails(serialNumber);
									}
									else {
										appStorage.setAdminValidated(false);
										appStorage.setAdminId("");
										appStorage.setAccountId("");
									}
								}


								final ServerMessages serverMessagesNetworkError = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorNoWebPortalAccess");
								String meg = serverMessagesNetworkError.getValue();
								// The title defaults to "Server Alert" and becomes the server's
								// error code when one is given.
								String title = "Server Alert";
								if (result.getErrorMessage() != null) {
									meg = result.getErrorMessage();
								}
								if (result.getError() != null) {
									title = result.getError();
								}
								DisplayALert(title, meg, true);
								isKeyFobConfigSuccessFullyWeb = true;
								addkeyfobSuccess();

							}
						}

					}
				}

				@Override
				public void failure(RetrofitError error) {
					String meg = "SRO Connection Failure";
					if (error != null) {
						meg = error.getMessage();
					}

					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AddKeyfob", "WS [InviteUserDevice] : Failure response = " + meg);

					dismissProgress();
					final ServerMessages serverMessagesNetworkError = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorNoWebPortalAccess");
					// As in callApiAddUser, the Retrofit message only reaches the log, and the
					// user sees the stock text.
					meg = serverMessagesNetworkError.getValue();
					DisplayALert(serverMessagesNetworkError.getHeader(), meg, true);
					isKeyFobConfigSuccessFullyWeb = true;
					addkeyfobSuccess();

				}
			});
		} else {
			dismissProgress();

		}
	}

	/**
	 * Associates the fob's UUID with a server user id as a device of type Keyfob. The id is the
	 * user id from AddUser, or an invite code when called from inviteUser.
	 */
	private void addUserViaInviteCode(final String id) {
		SecuRemoteRequest requestObj = new SecuRemoteRequest();
		requestObj.setProtocolVer(getString(R.string.smart_protocol));
		UserDevice userDevice = new UserDevice();
		userDevice.setId(Utils.getUdid().replaceAll("-", ""));
		userDevice.setAppPlatform(getString(R.string.smart_device));
		userDevice.setAppVersion(getString(R.string.smart_app_version));
		requestObj.setUserDevice(userDevice);
		Request request = new Request();
		request.setId(ApacheUtils.getRequestId());
		request.setType("AddUserDevice");

		AddUserDevice addUserDevice = new AddUserDevice();
		addUserDevice.setName(KDA.getkeyfobSerialNumber());
		addUserDevice.setAdminId(adId);
		addUserDevice.setUserId(id);
		addUserDevice.setUserDeviceId(KDA.getkeyfobUUID().toString().trim());
		addUserDevice.setType("Keyfob");
		addUserDevice.setDescription("SecuRemote Keyfob");
		addUserDevice.setModelNumber(getModelNumber());
		addUserDevice.setManufacturer("SecuRemote");
		request.setAddUserDevice(addUserDevice);

		Requests requests = new Requests();
		requests.setRequest(request);
		requestObj.setRequests(requests);

		// If any check fails, no request is sent and only the progress dialog is closed.
		if (ApacheUtils.checkParam("AppStorage Device ID", Utils.getUdid(), this) &&
				ApacheUtils.checkParam("ApacheUtils Request id", ApacheUtils.getRequestId(), this) &&
				ApacheUtils.checkParam("keyfob uuid", KDA.getkeyfobUUID().toString().trim(), this)
				) {

			if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AddKeyfob", "WS [InviteUserDevice] : Called.");
			} else {
				ApacheUtils.webRequestLogPrint(requestObj);
			}
			appStorage.provideRequestApi().addUserDevice(requestObj, new Callback<SecuRemoteResponse>() {
				@Override
				public void success(SecuRemoteResponse responseObject, Response response) {
					SecuRemoteResponse res = null;
					res = responseObject;
					if (res != null) {
						ApacheUtils.webResponseLogPrint(res);
						com.pelmeren.securemotesmartapp.wrappers.Response responseData = res.getResponses().getResponse();
						if (responseData != null) {
							// The progress dialog closes as soon as any response body arrives,
							// before the result is inspected.
							dismissProgress();
							Result result = responseData.getResult();
							if (result.getSuccess().equals("True")) {
								// A registered fob's local row is deleted, so a row is left only
								// when the server did not confirm the device.
								final KeyfobModel keyfob = new KeyfobModel();
								keyfob.setKeyfobId(KDA.getkeyfobUUID().trim());
								appStorage.getDbhelper().deleteKeyfob(keyfob);
								isKeyFobConfigSuccessFullyWeb = false;
								addkeyfobSuccess();
							} else if (!result.getSuccess().equals("True") && result.getError() != null) {

								// A device already associated on the server is treated like a
								// success: the flag is cleared and the row is deleted.
								if (result.getError().equalsIgnoreCase("UserDeviceAlreadyAssociated")) {
									isKeyFobConfigSuccessFullyWeb = false;
									addkeyfobSuccess();
									final KeyfobModel keyfob = new KeyfobModel();
									keyfob.setKeyfobId(KDA.getkeyfobUUID().trim());
									appStorage.getDbhelper().deleteKeyfob(keyfob);
								} else {
									isKeyFobConfigSuccessFullyWeb = true;
									addkeyfobSuccess();
									final ServerMessages serverMessagesNetworkError = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorNoWebPortalAccess");
									String meg = serverMessagesNetworkError.getValue();

									if (result.getErrorMessage() != null) {
										meg = result.getErrorMessage();
									}
									appStorage.setIsAcceptingInvitation(false);
									DisplayALert("Server Alert", meg, true);


								}
							} else {
								// A result that is neither "True" nor carries an error code ends
								// as a failed registration.
								isKeyFobConfigSuccessFullyWeb = true;
								addkeyfobSuccess();
							}
						}
					}
				}

				@Override
				public void failure(RetrofitError retrofitError) {
					String meg = "SRO Connection Failure";
					if (retrofitError != null) {
						meg = retrofitError.getMessage();
					}
					// The RetrofitError text is only written to the log file; the alert uses the
					// stock message.
					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AddKeyfob", "Ws [AddUserDevice] : Failure response = " + meg);

					dismissProgress();
					appStorage.setIsAcceptingInvitation(false);
					final ServerMessages serverMessagesNetworkError = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorNoWebPortalAccess");
					meg = serverMessagesNetworkError.getValue();
					DisplayALert(serverMessagesNetworkError.getHeader(), meg, true);
					isKeyFobConfigSuccessFullyWeb = true;
					addkeyfobSuccess();

				}
			});
		} else {
			dismissProgress();
		}
	}

	/**
	 * Only cancels a dialog that exists and is showing, so it can be called from several paths in
	 * a row.
	 */
	private void dismissProgress() {
		if (progressColors != null && progressColors.isShowing()) {
			progressColors.cancel();
		}
	}

	/**
	 * Disconnects right away and runs keyfobaded after 1500 ms, so the final dialog appears about
	 * 4500 ms after this call (1500 ms here plus 3000 ms in keyfobaded). new Handler() binds to
	 * the calling thread's looper, and exceptions in the delayed step are swallowed.
	 */
	private void addkeyfobSuccess() {
		disConnect();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				try {
					keyfobaded();
				} catch (Exception e) {
				}
			}
		}, 1500);
	}

	private void keyfobaded() {
		// The actor's scheduled task and timer are cancelled only when both exist.
		if (KDA.scheduleTask != null && KDA.timer != null) {
			KDA.scheduleTask.cancel();
			KDA.timer.cancel();
		}
		reltop.setVisibility(View.GONE);
		imgKeyfob.clearAnimation();
		animation = new AnimationDrawable();
		animation.addFrame(getResources().getDrawable(R.drawable.keyfob_green), 500);
		animation.addFrame(getResources().getDrawable(R.drawable.keyfob_no_led), 500);
		animation.setOneShot(false);
		// The green blink replaces the current animation and is started through a re-posted
		// Starter, as in the connect branch.
		imgKeyfob.setBackgroundDrawable(animation);
		if (starterRunnable != null) {
			imgKeyfob.removeCallbacks(starterRunnable);
			starterRunnable = new Starter();
			imgKeyfob.post(starterRunnable);
		}
		txtsearch.setVisibility(View.GONE);
		textview.setText("");
		// The %s is filled with deviceName, the home-screen device's display name.
		textview.setText(Messages.getFormattedString("Green blinks twice:\nKeyfob button is configured to operate the %s", deviceName));
		Handler handler = new Handler();
		// The result dialog follows 3000 ms later, giving the user time to watch the green blinks
		// first.
		handler.postDelayed(new Runnable() {
			public void run() {
				try {
					showkeyfobsuccess();
				} catch (Exception e) {
				}
			}
		}, 3000);

		final ServerMessages serverMessagesSuccess = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_toast_Keyfob_configured_successfully");
		ApacheUtils.showToast(this, serverMessagesSuccess.getValue(), Toast.LENGTH_SHORT);
	}

	/**
	 * Cancels the connection timer so it cannot fire after the work is done. It then disconnects
	 * and closes the actor's shared GATT client.
	 */
	private void disConnect() {
		if (Utils.getTimer() != null)
			Utils.getTimer().cancel();

		BluetoothGatt gatt = KeyfobDeviceActor.getmBluetoothGatt();
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
			// hidden API that clears the cached GATT services
			try {
				Method localMethod = gatt.getClass().getMethod("refresh");
				if (localMethod != null) {
					// The refresh result is not used, and any failure, including the method not
					// existing, is ignored.
					boolean bool = ((Boolean) localMethod.invoke(gatt)).booleanValue();
				}
			} catch (Exception localException) {
			}
		}
	}

	/**
	 * Closes the progress dialog, then shows the alert as its own DialogActivity. Nothing is shown
	 * when appStorage reports the app is not running.
	 */
	private void DisplayALert(String tittle, String content, boolean isSingleButton) {
		dismissProgress();
		if (appStorage.isAppRunning()) {
			Intent notificationActivityIntent = new Intent(this, DialogActivity.class);
			notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationActivityIntent.putExtra("Title", tittle);
			notificationActivityIntent.putExtra("Content", content);
			notificationActivityIntent.putExtra("isSingleButton", isSingleButton);
			startActivity(notificationActivityIntent);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 2001 is the Bluetooth enable request and code 9999 is ValidateAdminDetails. A
		// failed validation leaves the screen open without showing the dialog again.
		switch (requestCode) {
			case 2001:
				if (resultCode == RESULT_OK) {
					ServerMessages serverMessages = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_user_keyfob_dialog_instruction");
					showKeyfobDialog(serverMessages.getHeader(), serverMessages.getValue(), "", null);
				} else {
					finish();
				}
				break;
		case 9999:
			if (appStorage.isAdminValidated()) {
				manageAdminValidateResponse();
			}
			break;
			default:
				break;
		}
	}

	/**
	 * Must run only after Bluetooth is on and the admin is validated. It creates a new actor for
	 * this activity, sets isKeyFobConfig so that a disconnect during setup shows the failure
	 * alert, and starts the red/green blink. Scanning starts last, so the views are ready when the
	 * first broadcasts arrive.
	 */
	protected void manageAdminValidateResponse() {
		textview.setText(getString(R.string.smart_user_blinking_red_green_inst));
		KDA = new KeyfobDeviceActor();
		KDA.initializVariable(this);
		isKeyFobConfig = true;

		rl.setVisibility(View.VISIBLE);
		animation = new AnimationDrawable();
		animation.addFrame(getResources().getDrawable(R.drawable.keyfob_red_green), 500);
		animation.addFrame(getResources().getDrawable(R.drawable.keyfob_no_led), 500);
		animation.setOneShot(false);
		imgKeyfob.setBackgroundDrawable(animation);
		imgKeyfob.clearAnimation();
		// This is the first point where starterRunnable becomes non-null, which lets the later
		// receiver branches re-post it.
		starterRunnable = new Starter();
		imgKeyfob.post(starterRunnable);
		KDA.scanDeviceObject();

	}


	@Override
	public void onBackPressed() {
		// RESULT_OK is returned even when the user leaves without adding a fob.
		clearListener();
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After onBackPressed has already unregistered, this second unregisterReceiver throws
		// IllegalArgumentException, which clearListener catches.
		clearListener();
	}

	private void clearListener() {
		try {

			if (mKeyfobUpdateReceiver != null) {
				unregisterReceiver(mKeyfobUpdateReceiver);
			}

			// Stops an LE scan that is still running, so scanning does not continue after the
			// screen closes.
			if (KDA != null && KDA.scan != null) {
				KDA.scan.stopLEScan();
			}
		} catch (final IllegalArgumentException e) {
		} catch (final Exception e) {
		}
	}

	/**
	 * Same as DisplayALert but leaves the progress dialog alone; its callers close it first.
	 */
	private void displayAlert(String tittle, String content, boolean isSingleButton) {

		if (appStorage.isAppRunning()) {
			Intent notificationActivityIntent = new Intent(this, DialogActivity.class);
			notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationActivityIntent.putExtra("Title", tittle);
			notificationActivityIntent.putExtra("Content", content);
			notificationActivityIntent.putExtra("isSingleButton", isSingleButton);
			startActivity(notificationActivityIntent);

		}
	}
}
