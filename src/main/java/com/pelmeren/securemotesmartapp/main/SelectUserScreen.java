/*
 * Lets a person choose which account user this phone belongs to, then registers the phone and an
 * SR device with the web service and opens the device screen. The account's users come from a
 * UserList call, are cached in the database and shown in a list whose footer holds the name field
 * and the register button. That button starts one of two Retrofit chains: AddUserDevice then
 * RegisterSRDevice for one serial, or AddUserDevice then OperableSRDevices, whose results
 * manageFailureRequest works through one web call at a time. Each callback starts the next call
 * and fields carry state between them, so call order matters.
 */
package com.pelmeren.securemotesmartapp.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.adapter.SelectUserAdapter;
import com.pelmeren.securemotesmartapp.bgservice.RemoteOperationService;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.ScanRegisterDevicesInBackground;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.PassingObject;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.pelmeren.securemotesmartapp.wrappers.AddUserDevice;
import com.pelmeren.securemotesmartapp.wrappers.AuthorizedUserDevice;
import com.pelmeren.securemotesmartapp.wrappers.GroupInfo;
import com.pelmeren.securemotesmartapp.wrappers.Groups;
import com.pelmeren.securemotesmartapp.wrappers.OperableSRDeviceInformation;
import com.pelmeren.securemotesmartapp.wrappers.OperableSRDevices;
import com.pelmeren.securemotesmartapp.wrappers.RegisterSRDevice;
import com.pelmeren.securemotesmartapp.wrappers.Request;
import com.pelmeren.securemotesmartapp.wrappers.Requests;
import com.pelmeren.securemotesmartapp.wrappers.Result;
import com.pelmeren.securemotesmartapp.wrappers.SRDeviceInfo;
import com.pelmeren.securemotesmartapp.wrappers.SRDeviceInformation;
import com.pelmeren.securemotesmartapp.wrappers.SRDeviceUpdateInfo;
import com.pelmeren.securemotesmartapp.wrappers.SRDeviceUpdateInformation;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteRequest;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteResponse;
import com.pelmeren.securemotesmartapp.wrappers.UserDevice;
import com.pelmeren.securemotesmartapp.wrappers.UserDeviceInformation;
import com.pelmeren.securemotesmartapp.wrappers.UserDeviceList;
import com.pelmeren.securemotesmartapp.wrappers.UserDevices;
import com.pelmeren.securemotesmartapp.wrappers.UserInformation;
import com.pelmeren.securemotesmartapp.wrappers.UserList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;

/**
 * Implements SelectUserAdapter.SelectUser so the list adapter can report a tapped row through
 * onUserSelect, which shows the name field again for that user.
 */
public class SelectUserScreen extends Activity implements
		SelectUserAdapter.SelectUser {

	/**
	 * The application object, cast in onCreate; it supplies the database helper, preferences, the
	 * request API and the invitation and validation flags that other screens read.
	 */
	private SecuRemoteSmartApp secuRemoteSmartApp;
	/**
	 * Rebuilt on every loadUseList call; its current position picks the row whose id is sent as
	 * userId when the register button is pressed.
	 */
	private SelectUserAdapter selectuserAdapter;
	/**
	 * footerView holds the name field and the register button, footerViewAddUser the add-user
	 * link. Both are inflated again on each loadUseList call but are attached to the list only
	 * when it has no footers yet.
	 */
	private View footerView, footerViewAddUser;
	private ListView listView;
	/**
	 * Users shown in the list, read back from the database after a successful UserList call and
	 * empty otherwise; its indexes match the adapter positions used to pick userId.
	 */
	private List<UserInformation> arrayList;
	private InputMethodManager inputMethodManager;
	private EditText edtUserName;
	private ProgressColors progressColors;
	/**
	 * messagesModel holds the alert texts loaded under "commonMessages" and messagesModelProgress
	 * the progress texts under "ProgressAndToast"; both are searched by key with
	 * Utils.getMessagesByKey.
	 */
	private MessagesModel messagesModel, messagesModelProgress;
	private Dialog warningDialog;
	private TextView textUserNameTitle;
	/**
	 * Values copied from the starting intent. serialNumbers, tokens and deviceNames describe the
	 * one SR device being registered; cleareVariable sets these to null when the screen is
	 * destroyed.
	 */
	private String deviceNames = "", emailAddress = "", encodedPassword = "", adminId = "", serialNumbers = "",
			plainPassword = "", accountNames = "", accountId = "", tokens = "", userName = "";
	/**
	 * Id of the user picked in the list; set just before AddUserDevice is sent and reused when the
	 * local user-device rows are written.
	 */
	String userId = "";
	/**
	 * Read from the "RememberMe" extra; a value of 0 is turned into 2 before validated accounts
	 * are saved after a successful registration or device import.
	 */
	private int rememberMe = 0;
	TextView txtUserHeaderHint;
	/**
	 * Operable devices from the last OperableSRDevices response.
	 */
	private List<OperableSRDeviceInformation> opdeviceList;
	/**
	 * isRemoveOldData is set when the serial is already stored under another account, so a
	 * successful RegisterSRDevice deletes the old rows. isForAddUser picks the invite-code path
	 * and the navigation extras. isConnectDevice and ismutiDevice record whether one, or more than
	 * one, imported device was flagged as currently operable.
	 */
	private boolean isRemoveOldData = false, isForAddUser = false,
			isConnectDevice = false, ismutiDevice = false;
	/**
	 * Account id stored locally for serialNumbers before this registration; it names the account
	 * whose rows are deleted when isRemoveOldData is set.
	 */
	private String SRDeviceOldAccountName = "";
	/**
	 * serialNumber is the cursor of the operable-device chain and is separate from the intent's
	 * serialNumbers. enableSerialNo keeps the last imported serial flagged currently operable,
	 * used as a fallback target. lastFoundSRDevice is the last serial whose SRDeviceInfo was
	 * stored.
	 */
	String serialNumber, devicename,
			location = "", enableSerialNo = "", lastFoundSRDevice;
	/**
	 * Maps each imported serial to its CurrentlyOperableByUserDevice text while it still awaits an
	 * SRDeviceInfo call; manageFailureRequest removes entries as it goes. The Temp map keeps only
	 * the "True" entries and is used only for its size.
	 */
	private HashMap<String, String> SRDeviceInfoSerialNumberList,SRDeviceInfoSerialNumberListTemp;
	/**
	 * isReceiverUnRegister is set just before leaving for another screen so onPause unregisters
	 * the receiver; onPause then sets isReceiverRegister so a later onResume registers it again.
	 */
	private boolean isReceiverUnRegister = false;
	private boolean isReceiverRegister = false; 
	/**
	 * Account ids of imported devices for which no user-device name for this phone is stored; each
	 * gets a UserDeviceList call before any pending serial is handled.
	 */
	private ArrayList<String> AccountIDList;

	/**
	 * Request code for AddUserScreen; a RESULT_OK return reloads the user list from the web.
	 */
	public static final int ADD_USER_CALLBACK = 1009;

	/**
	 * Broadcast Receiver: For getting Broadcast Event
	 */
	private final BroadcastReceiver mDataReceiver = new BroadcastReceiver() {
		// Only the app's send-data action whose "findtoken" extra equals "findtokenscan", ignoring
		// case, is handled; every other broadcast is ignored.
		@Override
		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.pelmeren.hickorysmart.ACTION_SEND_DATA".equals(action)) {
				String scantoken = null;
				if (intent.getStringExtra("findtoken") != null)
					scantoken = intent.getStringExtra("findtoken");

				if (scantoken != null && scantoken.length() > 0
						&& scantoken.equalsIgnoreCase("findtokenscan")) {

					// The progress opened by initScanning is closed first; a new one is opened
					// only when a token came back.
					dismissProgress();


					String securityToken = "";
					if (intent.getStringExtra("scansecuritytoken") != null)
						securityToken = intent
								.getStringExtra("scansecuritytoken");
					ServerMessages serverMessages;


					// A non-empty scan token becomes the static factory reset token that register
					// puts into its request, and registration is retried with the screen's adminId
					// and accountId.
					if (securityToken != null && securityToken.length() > 0) {
						serverMessages = Utils
								.getMessagesByKey(
										messagesModelProgress.getMessages(),
										"smart_progrss_registering_srdevice");
						ShowProgress(serverMessages.getValueDevice());
						SRDeviceScreen.FactoryResetToken = securityToken;
						ApacheUtils.printDebugLog(Log.WARN,
								"SRDeviceScreen.FactoryResetToken set adminId "+adminId+" accountId "+accountId);
						register(adminId, accountId);
					} else {
						// Without a token the device was not found; when serialNumbers is
						// non-empty the alert text gets the device alias inserted by
						// Messages.getAlisWithMessage.
						serverMessages = Utils
								.getMessagesByKey(
										messagesModel.getMessages(),
										"smart_sr_not_found_sr_device");

						String str = serverMessages.getValueDevice();
						if (serialNumbers != null && serialNumbers.length() > 0) {
							str = Messages.getAlisWithMessage(true,
									serialNumbers, str);
						}
						displayAlert(serverMessages.getHeader(), str, true);
					}
				}
			}
		}
	};

	/**
	 * Call when activity first create. In this activity we can get the values
	 * pass from previous activity.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the process-wide default handler, so an uncaught exception on any thread that
		// has no handler of its own goes to ExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        setContentView(R.layout.chooseusers);
        // Android 13 added the export flag to registerReceiver; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps away from mDataReceiver, while older releases use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mDataReceiver, Utils.makeUsesIntentFilter(),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mDataReceiver, Utils.makeUsesIntentFilter());
        }
		// The message models are loaded before any branch below, because every alert and progress
		// path reads its texts from them.
		messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages(
				"commonMessages");
		messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages(
				"ProgressAndToast");

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		secuRemoteSmartApp = (SecuRemoteSmartApp) getApplicationContext();

		// getStringExtra returns null for a missing key, so accountId, accountNames, location and
		// plainPassword can be null here; with no extras at all the fields keep their empty
		// defaults and fetchUserList returns at once.
		if (getIntent().getExtras() != null) {
			PassingObject passingObject = (PassingObject) getIntent()
					.getExtras().getParcelable("PassingObjects");
			serialNumbers = passingObject.getSerialNumbers();
			tokens = passingObject.getTokens();
			deviceNames = passingObject.getDeviceNames();
			emailAddress = passingObject.getEmailAddress();
			encodedPassword = passingObject.getEncodedPassword();
			adminId = passingObject.getAdminId();
			rememberMe = getIntent().getIntExtra("RememberMe", 0);
			plainPassword = getIntent().getStringExtra("plainPassword");
			isForAddUser = getIntent().getBooleanExtra("isForAddUser", false);
			accountId = getIntent().getStringExtra("accountId");
			accountNames = getIntent().getStringExtra("accountNames");
			location = getIntent().getStringExtra("srDeviceLocation");
		}

		TextView txtBack = (TextView) findViewById(R.id.title_bar_back);
		txtBack.setText(getString(R.string.smart_back));
		// The title-bar back button reuses onBackPressed so the invitation flag is cleared the
		// same way as with the system back key.
		txtBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		TextView txtHeader = (TextView) findViewById(R.id.title_bar_header);
		txtHeader.setText(getString(R.string.smart_users));

		TextView txtHome = (TextView) findViewById(R.id.title_bar_help);
		txtHome.setVisibility(View.INVISIBLE);

		txtUserHeaderHint = (TextView) findViewById(R.id.tv_accounts);

		listView = (ListView) findViewById(R.id.listView);

		// Builds the footers and an empty list first, so the name field and the header hint exist
		// before the web response; fetchUserList then rebuilds the list from the cached users.
		loadUseList(false, false);
		// With no network only the alert is shown and the list stays empty with its footers.
		if (ApacheUtils.isNetworkAvailable(this)) {
			fetchUserList();
		} else {
			ServerMessages serverMessages = Utils.getMessagesByKey(
					messagesModel.getMessages(),
					"kMsgMegNetworkErrorInternetNotReachable");
			displayAlert(serverMessages.getHeader(), serverMessages.getValue(),
					true);
		}
	}// ENd of onCreate method.

	/**
	 * Check user add name
	 * 
	 */
	private String checkNullField() {
		// Returns an empty string when the trimmed userName has at least three characters,
		// otherwise the alert text. Examples: "" gives the enter-name text, " ab " trims to two
		// characters and gives the valid-name text, "abc" gives "". userName must not be null
		// here, since trim is called on it.
		String msg = "";
		if (userName.trim().equalsIgnoreCase("")) {
			msg = getString(R.string.smart_alert_enter_uder_device_name);
		} else if (userName.trim().length() < 3) {
			msg = getString(R.string.smart_alert_enter_uder_device_name_valid);
		}
		return msg;
	}

	/**
	 * Dismiss the progress dialog
	 */
	private void dismissProgress() {
		// Cancels only a dialog that exists and is showing, so every error branch can call it even
		// when no progress was opened.
		if (progressColors != null && progressColors.isShowing()) {
			progressColors.cancel();
		}
	}

	/**
	 * This method will call by invoking first time when perform adduser.
	 */
	private void addUserDevice(final String adminId, final String accountId,
			final String accountName, final String userName) {

		// The text goes through ShowProgress, which puts the device alias into it or swaps in the
		// searching text when there is no device name.
		ServerMessages serverMessages = Utils.getMessagesByKey(
				messagesModelProgress.getMessages(),
				"smart_progrss_registering_srdevice");

		ShowProgress(serverMessages.getValueDevice());

		if (progressColors != null)
			ProgressColors.removedHander(true);

		secuRemoteSmartApp.storeUserID(true, Utils.getUdid());

		SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
		secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol)); // smartApp
																				// protocol

		UserDevice userDevice = new UserDevice();
		// The envelope's device id is the UDID with hyphens removed, while AddUserDevice below
		// sends the raw UDID; for example "ab-cd" becomes "abcd" here but stays "ab-cd" as
		// userDeviceId.
		userDevice.setId(Utils.getUdid().replaceAll("-", "")); // smartApp
																// Device
																// id
		userDevice.setAppPlatform(getString(R.string.smart_device)); // smartApp
																		// platform
		userDevice.setAppVersion(getString(R.string.smart_app_version)); // smartApp
																			// version
		secuRemoteRequest.setUserDevice(userDevice);

		Request request = new Request();
		request.setId(ApacheUtils.getRequestId());
		request.setType("AddUserDevice");

		// Ties this phone to the chosen user: userId comes from the selected row and the name from
		// the footer field or the stored name.
		AddUserDevice addUserDevice = new AddUserDevice();
		addUserDevice.setAdminId(adminId); // admin id which pass from
											// previous screen
		addUserDevice.setUserId(userId);
		addUserDevice.setName(userName);
		addUserDevice.setUserDeviceId(Utils.getUdid()); // smartApp Device
														// id
		addUserDevice.setType(getString(R.string.smart_device_type)); // smartApp
																		// type
		addUserDevice.setDescription(getString(R.string.smart_device) + "_"
				+ android.os.Build.VERSION.SDK_INT);
		// Spaces are removed from the model, so "Pixel 7" is sent as "Pixel7"; the description is
		// the platform string, an underscore and the SDK level, such as "<platform>_33" on API 33.
		addUserDevice.setModelNumber(android.os.Build.MODEL.replaceAll(" ", "")); // smartApp
																					// model
																					// number
		addUserDevice.setManufacturer(ApacheUtils.capFirstCharOfWord(
				android.os.Build.MANUFACTURER, null)); // smartApp
														// manufacturer
		request.setAddUserDevice(addUserDevice);

		Requests requests = new Requests();
		requests.setRequest(request);
		secuRemoteRequest.setRequests(requests);

		// The checks run left to right and the first false one stops the chain; then the else
		// branch clears the invitation flag and closes the progress without sending anything.
		if (ApacheUtils.checkParam("secuRemoteSmartApp Device ID",
				Utils.getUdid(), SelectUserScreen.this)
				&& ApacheUtils.checkParam("account ID", accountId,
						SelectUserScreen.this)
				&& ApacheUtils.checkParam("admin ID", adminId,
						SelectUserScreen.this)
				&& ApacheUtils.checkParam("user Name", userName,
						SelectUserScreen.this)
				&& ApacheUtils.checkParam("Apacheutils capFirst charofWord ",
						ApacheUtils.capFirstCharOfWord(
								android.os.Build.MANUFACTURER, null),
						SelectUserScreen.this)
				&& ApacheUtils.checkParam("Apache Utils Request ID",
						ApacheUtils.getRequestId(), SelectUserScreen.this)) {
			// The single-line flag chooses between one short log line and a dump of the whole
			// request.
			if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
				SecuRemoteSmartApp.writeToFile(
						SecuRemoteSmartApp.getLogFilePath(), "SelectUserScreen",
						"WS [AddUserDevice] : Called.");
			} else {
				ApacheUtils.webRequestLogPrint(secuRemoteRequest);
			}
			// The progress stays open through this call; it is closed by an error branch or later
			// in the chain started by register.
			secuRemoteSmartApp.provideRequestApi().registerSRDevice(
					secuRemoteRequest, new Callback<SecuRemoteResponse>() {
						/**
						 * Successful HTTP response.
						 */
						@Override
						public void success(SecuRemoteResponse secuRemoteResponse,
								retrofit.client.Response response) {
							if (secuRemoteResponse != null) {
								ApacheUtils.webResponseLogPrint(secuRemoteResponse);
								com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse
										.getResponses().getResponse();
								if (secuResponse != null) {
									Result result = secuResponse.getResult();
									// Success is an exact, case-sensitive match with "True"; any
									// other value goes to the error handling.
									if (result.getSuccess().equals("True")) {

										// Before storing under the new account, checks whether the
										// serial is already saved under another one. The
										// comparison trims and ignores case: a stored "ACC1"
										// against "acc1 " counts as the same, while "ACC2" sets
										// isRemoveOldData so register deletes the old rows after
										// it succeeds.
										if (secuRemoteSmartApp.getDbhelper()
												.checkIsDeviceFound(
														serialNumbers)) {
											SRDeviceOldAccountName = secuRemoteSmartApp
													.getDbhelper()
													.getAccountIDFromSerialNumber(
															serialNumbers);
											if (SRDeviceOldAccountName != null
													&& accountId != null
													&& !SRDeviceOldAccountName
															.trim()
															.equalsIgnoreCase(
																	accountId
																			.trim())) {
												isRemoveOldData = true;
											}
										}
										// The device details are inserted, then the account's
										// stored email and password are updated; an update
										// exception is only logged and registration still goes
										// ahead.
										secuRemoteSmartApp
												.getDbhelper()
												.insertSRDeviceDetailsIntoWebDeviceInfo(
														emailAddress,
														encodedPassword,
														adminId, accountId,
														accountName,
														userName,
														serialNumbers,
														deviceNames);
										try {
											secuRemoteSmartApp.getDbhelper()
													.updateFieldWebDeviceByAccId(
															"EmailAddress",
															emailAddress,
															accountId);

											secuRemoteSmartApp.getDbhelper().updateFieldWebDeviceByAccId(
															"Password",
															encodedPassword,
															accountId);
										} catch (Exception e) {
											SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
															"SelectUserScreen",
															"WS [AddUserDevice] : @Result = TRUE. Update field by selected account: Exception = "+ e.getMessage());
										}
										// Registration of the SR device starts only after the
										// phone was accepted as a user device.
										register(adminId, accountId);

									} else {

										// UserDeviceAlreadyAssociated is handled like success: the
										// same rows are stored, but register is called only when a
										// user name is present.
										if (result.getError() != null
												&& result.getError()
														.equalsIgnoreCase(
																"UserDeviceAlreadyAssociated")) {
											if (secuRemoteSmartApp
													.getDbhelper()
													.checkIsDeviceFound(
															serialNumbers)) {
												SRDeviceOldAccountName = secuRemoteSmartApp
														.getDbhelper()
														.getAccountIDFromSerialNumber(
																serialNumbers);
												if (SRDeviceOldAccountName != null
														&& accountId != null
														&& !SRDeviceOldAccountName
																.trim()
																.equalsIgnoreCase(
																		accountId
																				.trim())) {
													isRemoveOldData = true;
												}
											}
											secuRemoteSmartApp
													.getDbhelper()
													.insertSRDeviceDetailsIntoWebDeviceInfo(
															emailAddress,
															encodedPassword,
															adminId,
															accountId,
															accountName,
															userName,
															serialNumbers,
															deviceNames);
											try {
												secuRemoteSmartApp
														.getDbhelper()
														.updateFieldWebDeviceByAccId(
																"EmailAddress",
																emailAddress,
																accountId);

												secuRemoteSmartApp.getDbhelper().updateFieldWebDeviceByAccId("Password",encodedPassword,accountId);
											} catch (Exception e) {
												SecuRemoteSmartApp.writeToFile(
														SecuRemoteSmartApp.getLogFilePath(),
														"SelectUserScreen",
														"WS [AddUserDevice] : @Result = FALSE. Update field by selected account: Exception = "
																+ e.getMessage());
											}
											if (userName != null
													&& userName.length() > 0) {
												register(adminId, accountId);

											}
										} else {
											// Any other error ends the flow with the server's own
											// message as the alert text.
											dismissProgress();
											secuRemoteSmartApp.setIsAcceptingInvitation(false);
											displayAlert("Server Alert", result.getErrorMessage(), true);
										}
									}
								}
							}
						}

						/**
						 * Unsuccessful HTTP response due to network failure, non-2XX
						 * status code, or unexpected exception.
						 */
						@Override
						public void failure(RetrofitError retrofitError) {
							// On a transport failure the Retrofit message, or a default text, is
							// logged, then the progress is closed, the invitation flag cleared and
							// the no-web-portal alert shown.
							String meg = "SRO Connection Failure";
							if (retrofitError != null)
								meg = retrofitError.getMessage();
							SecuRemoteSmartApp.writeToFile(
									SecuRemoteSmartApp.getLogFilePath(),
									"SelectUserScreen",
									"WS [AddUserDevice] : Failure response = "
											+ meg);
							dismissProgress();
							secuRemoteSmartApp
							.setIsAcceptingInvitation(false);
							ServerMessages serverMessages = Utils.getMessagesByKey(
											messagesModel.getMessages(),
											"kMsgMegNetworkErrorNoWebPortalAccess");
							displayAlert(serverMessages.getHeader(),serverMessages.getValue(), true);
						}
					});
		} else {
			secuRemoteSmartApp.setIsAcceptingInvitation(false);
			dismissProgress();
		}
	}

	/**
	 * Show the retry dialog
	 */
	private void showRetryDialog(String tile, String meg) {
		// Shown for factory-reset-token errors from RegisterSRDevice; Retry starts a device scan
		// that can supply the token, and the other button only closes the dialog.
		dismissProgress();
		warningDialog = new Dialog(SelectUserScreen.this,
				R.style.DialogActivity);
		warningDialog.setContentView(R.layout.activity_dialog);
		warningDialog.setCancelable(false);

		TextView txtTitle = (TextView) warningDialog
				.findViewById(R.id.dialog_title);
		TextView txtMessage = (TextView) warningDialog
				.findViewById(R.id.dialog_content);
		Button btnOk = (Button) warningDialog.findViewById(R.id.dialog_btn_ok);
		btnOk.setText("Retry");
		Button btnDetail = (Button) warningDialog
				.findViewById(R.id.dialog_btn_cancel);

		txtTitle.setText(tile);
		txtMessage.setText(meg);

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Initialize SecuRemoteSmart device scanning
				// procedure.
				warningDialog.dismiss();
				// Above LOLLIPOP_MR1 the location permission is checked first through
				// CheckPermission with request code 1111, and onActivityResult starts scanning
				// only on RESULT_OK; older releases start scanning at once.
				if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
					Intent permissionIntent = new Intent(
							SelectUserScreen.this,
							CheckPermission.class);
					permissionIntent.putExtra("permissiontype", "location");
					permissionIntent.putExtra(
							"marshmallowlocationcheck",
							"marshmallowlocationcheck");
					permissionIntent.putExtra(
							"marshmallowlocationcheck_scanning", true);
					startActivityForResult(permissionIntent, 1111);
				} else {
					initScanning();
				}
			}
		});

		btnDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				warningDialog.dismiss();
			}
		});
		warningDialog.show();
	}

	/**
	 * onActivityResult
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ADD_USER_CALLBACK with RESULT_OK fetches the users again so a newly added user shows up;
		// 1111 with RESULT_OK starts the scan; any other code does nothing here.
		switch (requestCode) {
			case ADD_USER_CALLBACK:
				if (resultCode == Activity.RESULT_OK) {
					if (ApacheUtils.isNetworkAvailable(this)) {
						fetchUserList();
					} else {
						ServerMessages serverMessages = Utils.getMessagesByKey(
								messagesModel.getMessages(),
								"kMsgMegNetworkErrorInternetNotReachable");
						displayAlert(serverMessages.getHeader(),
								serverMessages.getValue(), true);
					}
				}
				break;
			case 1111:
				if (resultCode == Activity.RESULT_OK) {
					initScanning();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Initialize scanning procedure
	 */
	private void initScanning() {

		// Scanning needs an adapter that exists and is enabled; otherwise the system request to
		// enable Bluetooth is started with request code 2001 and no scan begins.
		if ((secuRemoteSmartApp.getBluetoothAdapter() != null && secuRemoteSmartApp
				.getBluetoothAdapter().isEnabled())) {
			ServerMessages serverMessages = Utils
					.getMessagesByKey(messagesModelProgress.getMessages(),
							"smart_sr_back_searching");
			ShowProgress(serverMessages.getValueDevice());

			// Only the serial being registered is handed to the background scanner, as a
			// one-element list.
			ArrayList<String> mArrayList = new ArrayList<>();
			mArrayList.add(serialNumbers);

			new ScanRegisterDevicesInBackground(SelectUserScreen.this, mArrayList);

		} else {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 2001);
		}
	}

	/**
	 * Shown the progress
	 */
	private void ShowProgress(String meg) {
		// meg is used only when deviceNames is non-empty, with the alias put in by
		// Messages.getAlisWithMessage; otherwise it is replaced by the searching text. The new
		// dialog is kept in progressColors so dismissProgress can close it.
		String str = meg;
		if (deviceNames != null && deviceNames.length() > 0) {
			str = Messages.getAlisWithMessage(true, deviceNames, meg);
		} else {
			ServerMessages serverMessages = Utils
					.getMessagesByKey(messagesModelProgress.getMessages(),
							"smart_sr_back_searching");
			str = serverMessages.getValueDevice();
		}
		progressColors = ProgressColors.show(SelectUserScreen.this, str, false,
				false);
	}

	/**
	 * Register the SR device to the selected account.
	 */
	private void register(final String adminId, final String accountId) {
		// Marks an invitation as in progress for the whole RegisterSRDevice exchange; the response
		// and error branches set it back to false.
		secuRemoteSmartApp.setIsAcceptingInvitation(true);
		SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
		secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol)); // smartApp
																				// protocol

		UserDevice userDevice = new UserDevice();
		userDevice.setId(Utils.getUdid().replaceAll("-", "")); // smartApp
																// Device
																// id
		userDevice.setAppPlatform(getString(R.string.smart_device)); // smartApp
																		// platform
		userDevice.setAppVersion(getString(R.string.smart_app_version)); // smartApp
																			// version
		secuRemoteRequest.setUserDevice(userDevice);

		Request requestInner = new Request();
		requestInner.setId(ApacheUtils.getRequestId());
		requestInner.setType("RegisterSRDevice");

		// The request carries the intent's serial, security token, name and location plus the
		// static factory reset token, which keeps whatever mDataReceiver or another screen stored
		// there last.
		RegisterSRDevice registerSRDevice = new RegisterSRDevice();
		registerSRDevice.setAdminId(adminId); // admin id which pass from
												// previous screen
		registerSRDevice.setAccountId(accountId);
		registerSRDevice.setSerialNumber(serialNumbers);
		registerSRDevice.setSecurityToken(tokens);
		registerSRDevice.setName(deviceNames);
		registerSRDevice.setLocation(location);
		registerSRDevice.setFactoryResetToken(SRDeviceScreen.FactoryResetToken);

		requestInner.setRegisterSRDevice(registerSRDevice);

		Requests requestsInner = new Requests();
		requestsInner.setRequest(requestInner);
		secuRemoteRequest.setRequests(requestsInner);
		// Same short-circuit checks as for AddUserDevice, with the serial, security token and
		// device names also required before anything is sent.
		if (ApacheUtils.checkParam("secuRemoteSmartApp Device ID",
				Utils.getUdid(), SelectUserScreen.this)
				&& ApacheUtils.checkParam("account ID", accountId,
						SelectUserScreen.this)
				&& ApacheUtils.checkParam("admin ID", adminId,
						SelectUserScreen.this)
				&& ApacheUtils.checkParam("serial number", serialNumbers,
						SelectUserScreen.this)
				&& ApacheUtils.checkParam("Tokens", tokens,
						SelectUserScreen.this)
				&& ApacheUtils.checkParam("device names", deviceNames,
						SelectUserScreen.this)
				&& ApacheUtils.checkParam("Apache Utils Request ID",
						ApacheUtils.getRequestId(), SelectUserScreen.this)) {
			if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
				SecuRemoteSmartApp.writeToFile(
						SecuRemoteSmartApp.getLogFilePath(), "SelectUserScreen",
						"WS [RegisterSRDevice] : Called for - " + serialNumbers);
			} else {
				ApacheUtils.webRequestLogPrint(secuRemoteRequest);
			}
			secuRemoteSmartApp.provideRequestApi().registerSRDevice(
					secuRemoteRequest, new Callback<SecuRemoteResponse>() {
						/**
						 * Successful HTTP response.
						 */
						@Override
						public void success(SecuRemoteResponse secuRemoteResponse,
								retrofit.client.Response response) {
							if (secuRemoteResponse != null) {

								// With isShowSRDeviceInfoLog the whole response is printed;
								// otherwise one line is written here and the full response is
								// printed only when the result is not a success.
								if (ApacheUtils.isShowSRDeviceInfoLog) {
									ApacheUtils.webResponseLogPrint(secuRemoteResponse);
								} else {
									SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
											"SelectUserScreen",
											"WS [RegisterSRDevice] : Got Response for - " + serialNumbers);
								}
								com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse
										.getResponses().getResponse();
								if (secuResponse != null) {
									// The flag is cleared as soon as a response envelope arrives;
									// forcingSRDeviceInfoExistuser sets it again when that branch
									// continues.
									secuRemoteSmartApp.setIsAcceptingInvitation(false);
									Result result = secuResponse.getResult();
									if (result.getSuccess().equals("True")) {

										// Old-account rows are removed only after the new
										// registration succeeded, so a failed registration leaves
										// them in place.
										if (isRemoveOldData) {
											secuRemoteSmartApp.getDbhelper().deleteDeviceFromBLEandWeb(
															SRDeviceOldAccountName,
															serialNumbers, false);
										}

										secuRemoteSmartApp.setAdminValidated(true);

										secuRemoteSmartApp.setAccountId(accountId);
										secuRemoteSmartApp.setAdminId(adminId);

										// A rememberMe of 0 is saved as 2; any other value is
										// saved unchanged.
										if (rememberMe == 0)
											rememberMe = 2;
										secuRemoteSmartApp
												.getDbhelper()
												.saveValidatedAccounts(adminId,
														accountId, rememberMe);

										// The device info is needed to store the device; without
										// it the no-web-portal alert is shown even though the
										// server reported success.
										SRDeviceInformation srDeviceInformation = secuResponse
												.getSrDeviceInformation();
										if (srDeviceInformation != null) {

											// RemoteOperationService is started with operation
											// type "GCM" only when it is not already running.
											boolean isRemoteOpeService = secuRemoteSmartApp
													.isServiceRunning(RemoteOperationService.class);
											if (!isRemoteOpeService) {
												Intent RemoteOpeIntent = new Intent(
														SelectUserScreen.this,
														RemoteOperationService.class);
												RemoteOpeIntent.putExtra(
														"operationtype", "GCM");
												startService(RemoteOpeIntent);
											}
											// Storage order: registrar marked done, device info
											// saved with the intent's security token and status 1,
											// then the user-device rows for the chosen user;
											// goToHOmeScreen then syncs update info before
											// navigating.
											secuRemoteSmartApp
													.getDbhelper()
													.SRDeviceRegistrarDone(
															serialNumbers);
											secuRemoteSmartApp
													.getDbhelper()
													.insertSRDeviceInfo(
															srDeviceInformation,
															tokens, 1, "True");
											secuRemoteSmartApp
													.getDbhelper()
													.insertUserDevice(accountId,
															serialNumbers,
															userName, userId);

											secuRemoteSmartApp
													.getDbhelper()
													.insertUserDeviceInfo(
															accountId,
															serialNumbers,
															userName, userId);
											goToHOmeScreen();
										} else {
											SecuRemoteSmartApp
													.writeToFile(
															SecuRemoteSmartApp
																	.getLogFilePath(),
															"SelectUserScreen",
															"WS [RegisterSRDevice] : SR Device Info is not found.");
											dismissProgress();
											ServerMessages serverMessages = Utils
													.getMessagesByKey(
															messagesModel
																	.getMessages(),
															"kMsgMegNetworkErrorNoWebPortalAccess");
											displayAlert(
													serverMessages.getHeader(),
													serverMessages.getValue(),
													true);
										}
									} else {
										if (!ApacheUtils.isShowSRDeviceInfoLog) {
											ApacheUtils
													.webResponseLogPrint(secuRemoteResponse);
										}

										if (result.getError() != null) {

											// When the device is already on this account,
											// validation and the user-device info are stored and
											// the device info is fetched instead of registering
											// again; rememberMe is saved as held, without the
											// change from 0 to 2.
											if (result
																					.getError()
																					.equalsIgnoreCase(
																							"SecuRemoteDeviceAlreadyRegisteredToAccount")) {
												secuRemoteSmartApp
														.getDbhelper()
														.saveValidatedAccounts(
																adminId,
																accountId,
																rememberMe);
												secuRemoteSmartApp
														.setAdminValidated(true);
												secuRemoteSmartApp
														.setAccountId(accountId);
												secuRemoteSmartApp
														.setAdminId(adminId);
												secuRemoteSmartApp
														.getDbhelper()
														.insertUserDeviceInfo(
																accountId,
																serialNumbers,
																userName, userId);
												forcingSRDeviceInfoExistuser(serialNumbers);
											} else {
												dismissProgress();
												// A missing or mismatched factory reset token offers
												// a retry: "$SRDevice$" in the
												// device_added_another_account text is replaced by
												// the device name, so "… $SRDevice$ …" with "Front
												// Door" reads "… Front Door …".
												if (result
																						.getError()
																						.equalsIgnoreCase(
																								"FactoryResetTokenMismatch")
																					|| result
																							.getError()
																							.equalsIgnoreCase(
																									"FactoryResetTokenMissing")) {
													String s = Utils
															.getMessagesByKey(
																	messagesModel
																			.getMessages(),
																	"device_added_another_account")
															.getValue();
													s = s.replace(
															"$SRDevice$",
															deviceNames);
													showRetryDialog(
															"Server Alert", s);

												} else {
													secuRemoteSmartApp
															.setIsAcceptingInvitation(false);

													displayAlert(
															"Server Alert",
															result.getErrorMessage(),
															true);
												}
											}
										} else {
											// A failed result with no error code is logged and
											// shown as the no-web-portal alert.
											SecuRemoteSmartApp
													.writeToFile(
															SecuRemoteSmartApp
																	.getLogFilePath(),
															"SelectUserScreen",
															"WS [RegisterSRDevice] : Response is not found.");
											dismissProgress();
											secuRemoteSmartApp
											.setIsAcceptingInvitation(false);
											ServerMessages serverMessages = Utils
													.getMessagesByKey(
															messagesModel
																	.getMessages(),
															"kMsgMegNetworkErrorNoWebPortalAccess");
											displayAlert(
													serverMessages.getHeader(),
													serverMessages.getValue(),
													true);
										}
									}
								}
							}
						}

						/**
						 * Unsuccessful HTTP response due to network failure, non-2XX
						 * status code, or unexpected exception.
						 */
						@Override
						public void failure(RetrofitError error) {
							// Transport failure: logged, progress closed, flag cleared and the
							// no-web-portal alert shown.
							String meg = "SRO Connection Failure";
							if (error != null)
								meg = error.getMessage();
							SecuRemoteSmartApp
									.writeToFile(
											SecuRemoteSmartApp.getLogFilePath(),
											"SelectUserScreen",
											"WS [RegisterSRDevice] : Failure response = "
													+ meg);
							dismissProgress();
							secuRemoteSmartApp
							.setIsAcceptingInvitation(false);
							ServerMessages serverMessages = Utils
									.getMessagesByKey(
											messagesModel.getMessages(),
											"kMsgMegNetworkErrorNoWebPortalAccess");
							displayAlert(serverMessages.getHeader(),
									serverMessages.getValue(), true);
						}
					});
		} else {
			secuRemoteSmartApp.setIsAcceptingInvitation(false);
			dismissProgress();
		}
	}

	/**
	 * go for home screen
	 */
	private void goToHOmeScreen() {
		// Does not navigate directly: it requests SRDeviceUpdate for serialNumbers, and that
		// callback calls manageFailureRequest(false), which with no pending serials picks the
		// device and calls goForSecuremote.
		fetchSRDeviceUpdate(serialNumbers);
	}

	/**
	 * Disconnect the current connected SR Opearable Device
	 */
	private int disConnectHomeDevice() {
		// Returns the wait in milliseconds used by goForSecuremote: 1000 when the home device is
		// connected, after broadcasting the disconnect timer with the home device name under
		// "errorCode", and 0 otherwise. isOpeRunning and opeType are cleared whenever BDA exists.
		int timeDelay = 0;

		if (SecuRemoteSmart.BDA != null) {

			SecuRemoteSmart.BDA.isOpeRunning = false;
			SecuRemoteSmart.opeType = "";
			if (SecuRemoteSmart.BDA.isConnected()) {
				timeDelay = 1000;
				Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER");
				if (SecuRemoteSmart.home_screen_device_name != null)
					intent.putExtra("errorCode",
							SecuRemoteSmart.home_screen_device_name);
				sendBroadcast(intent);
			}
		}
		return timeDelay;
	}

	/**
     * Display Alert as per title and message parameter
     * @param title title of alert
     * @param message message of alert
     * @param isSingleButton type of alert such as single button or double button.
     */
	private void displayAlert(String title, String message, boolean isSingleButton) {
		// Alerts are a separate DialogActivity, not a dialog owned by this screen; the title,
		// content and single-button choice travel as extras.
		Intent notificationActivityIntent = new Intent(this,
				DialogActivity.class);
		notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationActivityIntent.putExtra("Title", title);
		notificationActivityIntent.putExtra("Content", message);
		notificationActivityIntent.putExtra("isSingleButton", isSingleButton);
		startActivity(notificationActivityIntent);
	}

	/**
	 * Get SR info for a device already registered to the account
	 */
	private void forcingSRDeviceInfoExistuser(final String passingSerialNumber) {

		// Used when the server says the device is already registered to the account: fetches
		// SRDeviceInfo for the given serial and stores it the same way as a fresh registration.
		secuRemoteSmartApp.setIsAcceptingInvitation(true);
		SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
		secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol)); // smartApp
																				// protocol

		UserDevice userDevice = new UserDevice();
		userDevice.setId(Utils.getUdid().replaceAll("-", "")); // smartApp
																// Device
																// id
		userDevice.setAppPlatform(getString(R.string.smart_device)); // smartApp
																		// platform
		userDevice.setAppVersion(getString(R.string.smart_app_version)); // smartApp
																			// version
		secuRemoteRequest.setUserDevice(userDevice);

		Request request = new Request();
		request.setId(ApacheUtils.getRequestId());
		request.setType("SRDeviceInfo");

		SRDeviceInfo srDeviceInfo = new SRDeviceInfo();
		srDeviceInfo.setSerialNumber(passingSerialNumber);
		request.setSrDeviceInfo(srDeviceInfo);

		Requests requests = new Requests();
		requests.setRequest(request);
		secuRemoteRequest.setRequests(requests);
		if (ApacheUtils.checkParam("secuRemoteSmartApp Device ID",
				Utils.getUdid(), SelectUserScreen.this)
				&& ApacheUtils.checkParam("passing serial Number",
						passingSerialNumber, SelectUserScreen.this)
				&& ApacheUtils.checkParam("Apache Utils Request ID",
						ApacheUtils.getRequestId(), SelectUserScreen.this)) {
			if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
				SecuRemoteSmartApp.writeToFile(
						SecuRemoteSmartApp.getLogFilePath(),
						"SelectUserScreen",
						"WS [SRDeviceInfo] : @forcingSRDeviceInfoExistuser: Called for - "
								+ passingSerialNumber);
			} else {
				ApacheUtils.webRequestLogPrint(secuRemoteRequest);
			}
			secuRemoteSmartApp.provideRequestApi().srDeviceInfo(
					secuRemoteRequest, new Callback<SecuRemoteResponse>() {
						/**
						 * Successful HTTP response.
						 */
						@Override
						public void success(SecuRemoteResponse secuRemoteResponse,
								retrofit.client.Response response) {
							if (secuRemoteResponse != null) {

								if (ApacheUtils.isShowSRDeviceInfoLog) {
									ApacheUtils
											.webResponseLogPrint(secuRemoteResponse);
								} else {
									SecuRemoteSmartApp
											.writeToFile(
													SecuRemoteSmartApp
															.getLogFilePath(),
													"SelectUserScreen",
													"WS [SRDeviceInfo] : @forcingSRDeviceInfoExistuser: Got Response for - "
															+ serialNumbers);
								}
								// The flag is cleared as soon as any response arrives, before the
								// result is checked.
								secuRemoteSmartApp
								.setIsAcceptingInvitation(false);
								com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse
										.getResponses().getResponse();
								if (secuResponse != null) {

									Result result = secuResponse.getResult();
									if (result.getSuccess().equals("True")) {

										// /// Insert into database
										SRDeviceInformation srDeviceInformation = secuResponse
												.getSrDeviceInformation();
										if (srDeviceInformation != null) {
											// The info is stored with the intent's security token,
											// status 1 and "True"; the following writes use the
											// serialNumbers field, which matches the argument
											// because register passes that field.
											secuRemoteSmartApp
													.getDbhelper()
													.insertSRDeviceInfo(
															srDeviceInformation,
															tokens, 1, "True");
											secuRemoteSmartApp
													.getDbhelper()
													.SRDeviceRegistrarDone(
															serialNumbers);
											// Bridge devices are added to the preference list used
											// for remote-operation alerts.
											if (secuRemoteSmartApp
													.getDbhelper()
													.isBridge(serialNumbers)) {
												addSRDeviceForAlertRemoteOpe(serialNumbers
														.trim());
											}
											secuRemoteSmartApp
													.setIsAcceptingInvitation(false);

											// Each group is stored under the account id read back
											// from the database by serial, so it matches the rows
											// stored earlier in this flow.
											Groups groups = srDeviceInformation
													.getGroups();
											if (groups != null) {
												List<GroupInfo> groupList = groups
														.getGroupList();
												if (groupList != null) {
													for (GroupInfo dGroup : groupList) {
														if (dGroup != null) {
															String acId = secuRemoteSmartApp
																	.getDbhelper()
																	.getAccountIDFromSerialNumber(
																			srDeviceInformation
																					.getSerialNumber());
															secuRemoteSmartApp
																	.getDbhelper()
																	.insertGroupIfNotExist(
																			dGroup,
																			acId,
																			"DeviceGroup");
															secuRemoteSmartApp
																	.getDbhelper()
																	.insertIntoDeviceGroup(
																			dGroup,
																			srDeviceInformation
																					.getSerialNumber(),
																			acId);
														}
													}
												}
											}

											// Continues with the same update-then-navigate step as
											// a fresh registration.
											goToHOmeScreen();
										} else {
											secuRemoteSmartApp
											.setIsAcceptingInvitation(false);
											dismissProgress();

											ServerMessages serverMessages = Utils
													.getMessagesByKey(
															messagesModel
																	.getMessages(),
															"kMsgMegNetworkErrorNoWebPortalAccess");
											displayAlert(
													serverMessages.getHeader(),
													serverMessages.getValue(),
													true);
										}

									} else {
										// A non-success result prints the full response when it
										// was not printed above, then ends with the server's
										// message.
										if (!ApacheUtils.isShowSRDeviceInfoLog) {
											ApacheUtils
													.webResponseLogPrint(secuRemoteResponse);
										}
										secuRemoteSmartApp
										.setIsAcceptingInvitation(false);
										dismissProgress();
										displayAlert(
												"Server Alert",
												result.getErrorMessage(), true);
									}
								}
							}
						}

						/**
						 * Unsuccessful HTTP response due to network failure, non-2XX
						 * status code, or unexpected exception.
						 */
						@Override
						public void failure(RetrofitError error) {
							String meg = "SRO Connection Failure";
							if (error != null)
								meg = error.getMessage();
							SecuRemoteSmartApp
									.writeToFile(
											SecuRemoteSmartApp.getLogFilePath(),
											"SelectUserScreen",
											"WS [SRDeviceInfo] : @forcingSRDeviceInfoExistuser: Failure response = "
													+ meg);
							secuRemoteSmartApp
									.setIsAcceptingInvitation(false);
							dismissProgress();

							ServerMessages serverMessages = Utils
									.getMessagesByKey(
											messagesModel.getMessages(),
											"kMsgMegNetworkErrorNoWebPortalAccess");
							displayAlert(serverMessages.getHeader(),
									serverMessages.getValue(), true);
						}
					});
		} else {
			secuRemoteSmartApp.setIsAcceptingInvitation(false);
			dismissProgress();
		}

	}

	/**
	 * Get SR info
	 */
	private void forcingSRDeviceInfo(final String passingSerialNumber,
			final String currentlyOperableByUserDevice) {

		// One step of the import chain: manageFailureRequest has just removed this serial from the
		// pending map and set serialNumber. Success stores the info and calls fetchSRDeviceUpdate,
		// which continues the chain; errors go to displayAlert(true, ...), which may still open
		// the last found device.
		SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
		secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol)); // smartApp
																				// protocol

		UserDevice userDevice = new UserDevice();
		userDevice.setId(Utils.getUdid().replaceAll("-", "")); // smartApp
																// Device
																// id
		userDevice.setAppPlatform(getString(R.string.smart_device)); // smartApp
																		// platform
		userDevice.setAppVersion(getString(R.string.smart_app_version)); // smartApp
																			// version
		secuRemoteRequest.setUserDevice(userDevice);

		Request request = new Request();
		request.setId(ApacheUtils.getRequestId());
		request.setType("SRDeviceInfo");

		SRDeviceInfo srDeviceInfo = new SRDeviceInfo();
		srDeviceInfo.setSerialNumber(passingSerialNumber);
		request.setSrDeviceInfo(srDeviceInfo);

		Requests requests = new Requests();
		requests.setRequest(request);
		secuRemoteRequest.setRequests(requests);
		if (ApacheUtils.checkParam("AppStorage Device ID", Utils.getUdid(),
				SelectUserScreen.this)
				&& ApacheUtils.checkParam("passingSerialNumber",
						passingSerialNumber, SelectUserScreen.this)
				&& ApacheUtils.checkParam("Apache Utils Request ID",
						ApacheUtils.getRequestId(), SelectUserScreen.this)) {
			if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
				SecuRemoteSmartApp.writeToFile(
						SecuRemoteSmartApp.getLogFilePath(), "SelectUserScreen",
						"WS [SRDeviceInfo] : Called for - " + passingSerialNumber);
			} else {
				ApacheUtils.webRequestLogPrint(secuRemoteRequest);
			}
			secuRemoteSmartApp.provideRequestApi().srDeviceInfo(
					secuRemoteRequest, new Callback<SecuRemoteResponse>() {
						/**
						 * Successful HTTP response.
						 */
						@Override
						public void success(SecuRemoteResponse secuRemoteResponse,
								retrofit.client.Response response) {
							if (secuRemoteResponse != null) {

								if (ApacheUtils.isShowSRDeviceInfoLog) {
									ApacheUtils.webResponseLogPrint(secuRemoteResponse);
								} else {
									SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
											"SelectUserScreen",
											"WS [SRDeviceInfo] : Got Response for - " + serialNumber);
								}
								com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse
										.getResponses().getResponse();
								if (secuResponse != null) {

									Result result = secuResponse.getResult();
									if (result.getSuccess().equals("True")) {
										// /// Insert into database
										SRDeviceInformation srDeviceInformation = secuResponse
												.getSrDeviceInformation();
										// Stored with a fixed token string, status 0 and the
										// server's currently-operable flag, unlike the register
										// path; the following calls use the serialNumber field,
										// which equals the argument here.
										if (srDeviceInformation != null) {
											secuRemoteSmartApp
													.getDbhelper()
													.insertSRDeviceInfo(
															srDeviceInformation,
															"6666666666",
															0,
															currentlyOperableByUserDevice);
											secuRemoteSmartApp
													.getDbhelper()
													.SRDeviceRegistrarDone(
															serialNumber);

											if (secuRemoteSmartApp
													.getDbhelper().isBridge(
															serialNumber)) {
												addSRDeviceForAlertRemoteOpe(
														serialNumber.trim());
											}

											// Remembered so that displayAlert(true, ...) can open
											// this device if a later call in the chain fails.
											lastFoundSRDevice = serialNumber;

											Groups groups = srDeviceInformation
													.getGroups();
											if (groups != null) {
												List<GroupInfo> groupList = groups
														.getGroupList();
												if (groupList != null) {
													for (GroupInfo dGroup : groupList) {
														if (dGroup != null) {
															String acId = secuRemoteSmartApp
																	.getDbhelper()
																	.getAccountIDFromSerialNumber(
																			srDeviceInformation
																					.getSerialNumber());
															secuRemoteSmartApp
																	.getDbhelper()
																	.insertGroupIfNotExist(
																			dGroup,
																			acId,
																			"DeviceGroup");
															secuRemoteSmartApp
																	.getDbhelper()
																	.insertIntoDeviceGroup(
																			dGroup,
																			srDeviceInformation
																					.getSerialNumber(),
																			acId);

														}
													}

												}
											}
											fetchSRDeviceUpdate(serialNumber);
										} else {
											// A success without device info ends in an alert when
											// an error code and message are present; otherwise it
											// is logged and the chain continues through the update
											// call, so one device does not stop the rest.
											if (result != null
												&& result.getError() != null
												&& result.getErrorMessage() != null) {
												secuRemoteSmartApp
														.setIsAcceptingInvitation(false);
												dismissProgress();
												displayAlert(true,
														result.getError(),
														result.getErrorMessage());
											} else {

												SecuRemoteSmartApp
														.writeToFile(
																SecuRemoteSmartApp
																		.getLogFilePath(),
																"SelectUserScreen",
																"WS [SRDeviceInfo] : SR Device Info is not found.");
												fetchSRDeviceUpdate(serialNumber);
											}
										}
									} else {
										if (!ApacheUtils.isShowSRDeviceInfoLog) {
											ApacheUtils.webResponseLogPrint(secuRemoteResponse);
										}

										// A non-success result is split the same way: alert with
										// the server's error, or log and continue the chain.
										if (result != null
												&& result.getError() != null
												&& result.getErrorMessage() != null) {
											secuRemoteSmartApp.setIsAcceptingInvitation(false);
											dismissProgress();
											displayAlert(
													true,
													result.getError(),
													result.getErrorMessage());
										} else {
											SecuRemoteSmartApp
													.writeToFile(
															SecuRemoteSmartApp
																	.getLogFilePath(),
															"SelectUserScreen",
															"WS [SRDeviceInfo] : Response is not found - SRO Connection Failure");
											fetchSRDeviceUpdate(serialNumber);
										}
									}
								}
							}
						}

						/**
						 * Unsuccessful HTTP response due to network failure, non-2XX
						 * status code, or unexpected exception.
						 */
						@Override
						public void failure(RetrofitError error) {
							// A transport failure goes through displayAlert(true, ...), so an
							// operable device found earlier is opened instead of showing the
							// alert.
							String meg = "SRO Connection Failure";
							if (error != null)
								meg = error.getMessage();
							SecuRemoteSmartApp
									.writeToFile(
											SecuRemoteSmartApp.getLogFilePath(),
											"SelectUserScreen",
											"WS [SRDeviceInfo] : Failure response = "
													+ meg);
							secuRemoteSmartApp
							.setIsAcceptingInvitation(false);
							dismissProgress();

							ServerMessages serverMessages = Utils
									.getMessagesByKey(
											messagesModel.getMessages(),
											"kMsgMegNetworkErrorNoWebPortalAccess");
							displayAlert(true, serverMessages.getHeader(),
									serverMessages.getValue());
						}
					});
		} else {
			secuRemoteSmartApp.setIsAcceptingInvitation(false);
			dismissProgress();
		}

	}

	private void addSRDeviceForAlertRemoteOpe(String number) {
		// Keeps a comma-separated serial list in preferences: "" plus "SR1" gives "SR1", then
		// "SR2" gives "SR1,SR2". Membership is tested with String.contains on the joined text. A
		// new serial also gets its activated-alert flag set and its deactivated-alert flag
		// cleared, and apply writes everything in the background.
		boolean isAdded = false;
		String List = secuRemoteSmartApp.getPreferences().getString(
				"SRDeviceListForRemoteOpeEnable", "").trim();
		if (!List.contains(number)) {
			if (List.length() > 0)
				List = List + ",";
			List = List.trim() + number;
			isAdded = true;
		}
		if (isAdded) {
			SharedPreferences.Editor editor = secuRemoteSmartApp.getPreferences().edit();

			editor.putBoolean("givealertforactivated_" + number,
					true);
			editor.putBoolean("givealertfordeactivated_" + number,
					false);
			editor.putString("SRDeviceListForRemoteOpeEnable",
					List.trim());

			editor.apply();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Only platforms older than ECLAIR route the back key here by hand; later ones call
		// onBackPressed themselves.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& keyEvent.getRepeatCount() == 0)
				onBackPressed();
		}
		return super.onKeyDown(keyCode, keyEvent);
	}
	
	@Override
	public void onBackPressed() {
		// Clears the invitation flag so leaving the screen does not leave an invitation marked as
		// in progress.
		secuRemoteSmartApp.setIsAcceptingInvitation(false);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Fields are cleared, then the receiver is removed; the exceptions are swallowed because
		// onPause may already have unregistered it, and unregisterReceiver throws
		// IllegalArgumentException in that case.
		cleareVariable();
		if (mDataReceiver != null) {
			try {
				unregisterReceiver(mDataReceiver);
			} catch (IllegalArgumentException ignored) {
			} catch (Exception ignored) {
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		secuRemoteSmartApp.SRAppActive();

  
	try {
			// The receiver is registered again only after onPause removed it, which happens once a
			// navigation set isReceiverUnRegister.
			if (isReceiverRegister) {
				isReceiverRegister = false;
				ApacheUtils.printDebugLog(Log.WARN,
						"onResume called select user");

				if (mDataReceiver != null)
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						registerReceiver(mDataReceiver,
								Utils.makeUsesIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
					} else {
						registerReceiver(mDataReceiver,
								Utils.makeUsesIntentFilter());
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		try {
			// The receiver is removed only when a navigation asked for it; isReceiverRegister is
			// then set so the next onResume registers it again.
			if (isReceiverUnRegister) {
				isReceiverRegister = true;
				isReceiverUnRegister = false;
				ApacheUtils.printDebugLog(Log.WARN,
						"onPause called select user");

				if (mDataReceiver != null)
					unregisterReceiver(mDataReceiver);
			}
		} catch (IllegalArgumentException ignored) {

		} catch (Exception ignored) {
		}
	}

	/**
	 * Clear all the activity variables
	 */
	private void cleareVariable() {
		// Drops the login and device values and empties the user list when the screen is
		// destroyed.
		SRDeviceOldAccountName = null;
		serialNumbers = null;
		tokens = null;
		deviceNames = null;
		emailAddress = null;
		encodedPassword = null;
		adminId = null;
		plainPassword = null;
		accountNames = null;
		accountId = null;
		rememberMe = 0;
		if (arrayList != null)
			arrayList.clear();
		arrayList = null;
	}

	/**
	 * Show or hide the user device name input
	 * 
	 * @param userInfo selected user, may be null
	 * @param isFromWeb true if the user list came from web
	 */
	private void userNameDisplay(UserInformation userInfo, boolean isFromWeb) {
		// Looks up the name field and its title in the current footerView. From a list tap
		// (isFromWeb false) the field is always shown. From the web, userName is reset and set to
		// the name stored for this phone's UDID in that user's account: with a stored name the
		// field is hidden and that name is sent; with none the field is shown.
		edtUserName = (EditText) footerView
				.findViewById(R.id.choose_userdevicename);

		textUserNameTitle = (TextView) footerView
				.findViewById(R.id.list_footer);

		if (!isFromWeb) {
			edtUserName.setVisibility(View.VISIBLE);
			textUserNameTitle.setVisibility(View.VISIBLE);
			textUserNameTitle.setText(getString(R.string.usernametitle));
			textUserNameTitle.setTextSize(
					TypedValue.COMPLEX_UNIT_DIP, 14);
		} else {
			userName = "";
			if (userInfo != null)
				userName = secuRemoteSmartApp.getDbhelper().getUserNameUsinguuid(
						Utils.getUdid(), userInfo.getAccountId());
			if (userName != null && userName.length() > 0) {
				edtUserName.setVisibility(View.GONE);
				textUserNameTitle.setVisibility(View.GONE);
			} else {
				edtUserName.setVisibility(View.VISIBLE);
				textUserNameTitle.setVisibility(View.VISIBLE);
				textUserNameTitle.setText(getString(R.string.usernametitle));
				textUserNameTitle.setTextSize(
						TypedValue.COMPLEX_UNIT_DIP, 14);
			}
		}
		// Each edit is copied into userName, which checkNullField and the requests read; the field
		// itself is never read directly.
		edtUserName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				userName = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		if (selectuserAdapter != null) {
			selectuserAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Add user via invitation code , it is call only if user selection is
	 * already exist as user selection state.
	 */
	private void addUserViaInviteCode() {
		// Invite-code path: the same AddUserDevice body as addUserDevice, sent through the
		// addUserDevice endpoint and checked only for device id, request id and manufacturer.
		// Success moves on to OperableSRDevices; errors end in displayAlert(false, ...).
		secuRemoteSmartApp.storeUserID(true, Utils.getUdid());

		SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
		secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol)); // smartApp
																				// protocol

		UserDevice userDevice = new UserDevice();
		userDevice.setId(Utils.getUdid().replaceAll("-", "")); // smartApp
																// Device
																// id
		userDevice.setAppPlatform(getString(R.string.smart_device)); // smartApp
																		// platform
		userDevice.setAppVersion(getString(R.string.smart_app_version)); // smartApp
																			// version
		secuRemoteRequest.setUserDevice(userDevice);

		Request request = new Request();
		request.setId(ApacheUtils.getRequestId());
		request.setType("AddUserDevice");

		AddUserDevice addUserDevice = new AddUserDevice();
		addUserDevice.setAdminId(adminId); // admin id which pass from
											// previous screen
		addUserDevice.setUserId(userId);
		addUserDevice.setName(userName);
		addUserDevice.setUserDeviceId(Utils.getUdid()); // smartApp Device
														// id
		addUserDevice.setType(getString(R.string.smart_device_type)); // smartApp
																		// type
		addUserDevice.setDescription(getString(R.string.smart_device) + "_"
				+ android.os.Build.VERSION.SDK_INT);
		addUserDevice.setModelNumber(android.os.Build.MODEL.replaceAll(" ", "")); // smartApp
																					// model
																					// number
		addUserDevice.setManufacturer(ApacheUtils.capFirstCharOfWord(
				android.os.Build.MANUFACTURER, null)); // smartApp
														// manufacturer
		request.setAddUserDevice(addUserDevice);

		Requests requests = new Requests();
		requests.setRequest(request);
		secuRemoteRequest.setRequests(requests);

		if (ApacheUtils.checkParam("AppStorage Device ID", Utils.getUdid(),
				SelectUserScreen.this)
				&& ApacheUtils.checkParam("ApacheUtils Request id",
						ApacheUtils.getRequestId(), SelectUserScreen.this)
				&& ApacheUtils.checkParam("ApacheUtil capFirstCharOfWord",
						ApacheUtils.capFirstCharOfWord(
								android.os.Build.MANUFACTURER, null),
						SelectUserScreen.this)) {

			if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
				SecuRemoteSmartApp.writeToFile(
						SecuRemoteSmartApp.getLogFilePath(), "SelectUserScreen",
						"WS [AddUserDevice] : Called");
			} else {
				ApacheUtils.webRequestLogPrint(secuRemoteRequest);
			}
			// A "True" result leaves the progress open and hands over to OperableSRDevices.
			secuRemoteSmartApp.provideRequestApi().addUserDevice(
					secuRemoteRequest, new Callback<SecuRemoteResponse>() {
						/**
						 * Successful HTTP response.
						 */
						@Override
						public void success(SecuRemoteResponse secuRemoteResponse,
								retrofit.client.Response response) {
							if (secuRemoteResponse != null) {
								ApacheUtils.webResponseLogPrint(secuRemoteResponse);
								com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse
										.getResponses().getResponse();
								if (secuResponse != null) {
									Result result = secuResponse.getResult();
									if (result.getSuccess().equals("True")) {
										OperableSRDevices();
									} else {
										dismissProgress();
										secuRemoteSmartApp
										.setIsAcceptingInvitation(false);
										displayAlert(false, "Server Alert",
												result.getErrorMessage());
									}
								}
							}
						}

						/**
						 * Unsuccessful HTTP response due to network failure, non-2XX
						 * status code, or unexpected exception.
						 */
						@Override
						public void failure(RetrofitError retrofitError) {
							String meg = "SRO Connection Failure";
							if (retrofitError != null)
								meg = retrofitError.getMessage();
							SecuRemoteSmartApp
									.writeToFile(
											SecuRemoteSmartApp.getLogFilePath(),
											"SelectUserScreen",
											"WS [AddUserDevice] : Failure response = "
													+ meg);
							dismissProgress();
							secuRemoteSmartApp
							.setIsAcceptingInvitation(false);
							ServerMessages serverMessages = Utils
									.getMessagesByKey(
											messagesModel.getMessages(),
											"kMsgMegNetworkErrorNoWebPortalAccess");
							displayAlert(false, serverMessages.getHeader(),
									serverMessages.getValue());
						}
					});
		} else {
			secuRemoteSmartApp.setIsAcceptingInvitation(false);
			dismissProgress();
		}
	}

	/**
	 * Get operable device for current user after based on add user with invite
	 * code
	 */
	private void OperableSRDevices() {
		// Marks an invitation as in progress for the whole import chain that this call starts.
		secuRemoteSmartApp.setIsAcceptingInvitation(true);
		SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
		secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));
		UserDevice userDevice = new UserDevice();
		userDevice.setId(Utils.getUdid().replaceAll("-", ""));
		userDevice.setAppPlatform(getString(R.string.smart_device));
		userDevice.setAppVersion(getString(R.string.smart_app_version));
		secuRemoteRequest.setUserDevice(userDevice);

		Request request = new Request();
		request.setId(ApacheUtils.getRequestId());
		request.setType("OperableSRDevices");

		Requests requests = new Requests();
		requests.setRequest(request);
		secuRemoteRequest.setRequests(requests);

		if (ApacheUtils.checkParam("secuRemoteSmartApp Device ID",
				Utils.getUdid(), SelectUserScreen.this)
				&& ApacheUtils.checkParam("Apache Utils Request ID",
						ApacheUtils.getRequestId(), SelectUserScreen.this)) {
			if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
				SecuRemoteSmartApp.writeToFile(
						SecuRemoteSmartApp.getLogFilePath(), "SelectUserScreen",
						"WS [OperableSRDevices] : Called.");
			} else {
				ApacheUtils.webRequestLogPrint(secuRemoteRequest);
			}
			secuRemoteSmartApp.provideRequestApi().OperableSRDevices(
					secuRemoteRequest, new Callback<SecuRemoteResponse>() {
						/**
						 * Successful HTTP response.
						 */
						@Override
						public void success(SecuRemoteResponse secuRemoteResponse,
								retrofit.client.Response response) {
							if (secuRemoteResponse != null) {
								ApacheUtils.webResponseLogPrint(secuRemoteResponse);
								com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse
										.getResponses().getResponse();
								if (secuResponse != null) {
									Result result = secuResponse.getResult();
									if (result.getSuccess().equals("True")) {
										OperableSRDevices operableSRDevices = secuResponse
												.getOperableSRDevices();
										if (operableSRDevices != null) {
											/**
											 * First save all the list into
											 * database
											 */
											opdeviceList = operableSRDevices
													.getOperableSRDeviceInformationList();
											// Both maps are created together only once and kept,
											// so entries from an earlier response stay until the
											// chain removes them.
											if (SRDeviceInfoSerialNumberList == null) {
												SRDeviceInfoSerialNumberList = new HashMap<>();
												SRDeviceInfoSerialNumberListTemp = new HashMap<>();
											}
											if (AccountIDList == null)
												AccountIDList = new ArrayList<>();
											if (opdeviceList != null
													&& opdeviceList.size() > 0) {
												for (OperableSRDeviceInformation operableDeviceInfoModel : opdeviceList) {
													serialNumber = operableDeviceInfoModel
															.getSerialNumber();

													// Only devices not stored yet and supported by this
													// app are imported; for a skipped device
													// serialNumber becomes empty, so the final pick in
													// manageFailureRequest does not test it.
													if (!secuRemoteSmartApp
															.getDbhelper()
															.checkIsDeviceFound(
																	serialNumber)
															&& Messages
																	.isSupportDevice(
																			serialNumber,
																			false)) {
														devicename = operableDeviceInfoModel
																.getName();
														String accountid = operableDeviceInfoModel
																.getAccountId();
														// Each device is stored under its own account id
														// from the server, with this login's email, password
														// and admin id; the app's current account is set to
														// each in turn, so the last imported device's
														// account is the one kept.
														secuRemoteSmartApp
																.getDbhelper()
																.insertSRDeviceDetailsIntoWebDeviceInfo(
																		emailAddress,
																		encodedPassword,
																		adminId,
																		accountid,
																		accountNames,
																		userName,
																		serialNumber,
																		devicename);
														secuRemoteSmartApp
																.setAdminValidated(true);
														secuRemoteSmartApp
																.setAccountId(accountid);
														secuRemoteSmartApp
																.setAdminId(adminId);
														if (rememberMe == 0)
															rememberMe = 2;
														secuRemoteSmartApp
																.getDbhelper()
																.saveValidatedAccounts(
																		adminId,
																		accountid,
																		rememberMe);

														// The user-device info and the email and password
														// updates use the screen's accountId field, while
														// the writes above use the device's own account id.
														secuRemoteSmartApp
																.getDbhelper()
																.insertUserDeviceInfo(
																		accountId,
																		serialNumber,
																		userName,
																		userId);
														try {
															secuRemoteSmartApp
																	.getDbhelper()
																	.updateFieldWebDeviceByAccId(
																			"EmailAddress",
																			emailAddress,
																			accountId);

															secuRemoteSmartApp.getDbhelper().updateFieldWebDeviceByAccId(
																			"Password",
																			encodedPassword,
																			accountId);
														} catch (Exception e) {
															SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
																			"SelectUserScreen",
																			"WS [OperableSRDevices] : @Update field by selected account: Exception = "
																			+ e.getMessage());
														}

														// This local userName hides the field; accounts
														// where this phone has no stored name are queued
														// once each in AccountIDList, so
														// manageFailureRequest fetches their user-device
														// lists first.
														String userName = secuRemoteSmartApp
																.getDbhelper()
																.getUserNameUsinguuid(
																		Utils.getUdid(),
																		accountid);
														if (userName == null
																|| userName.length() <= 0) {
															if (!AccountIDList
																	.contains(accountid))
																AccountIDList
																		.add(accountid);
														}
														// A missing flag is stored as ""; only "True",
														// ignoring case, counts as operable, puts the serial
														// into the Temp map and makes it enableSerialNo.
														String CurrentlyOperableByUserDevice = "";
														if (operableDeviceInfoModel
																.getCurrentlyOperableByUserDevice() != null)
															CurrentlyOperableByUserDevice = operableDeviceInfoModel
																	.getCurrentlyOperableByUserDevice();
														SRDeviceInfoSerialNumberList
																.put(serialNumber,
																		CurrentlyOperableByUserDevice);
														if (CurrentlyOperableByUserDevice != null
																&& CurrentlyOperableByUserDevice
																		.equalsIgnoreCase("True")) {
															SRDeviceInfoSerialNumberListTemp
																	.put(serialNumber,
																			CurrentlyOperableByUserDevice);
															enableSerialNo = serialNumber;
														}
														Groups groups = operableDeviceInfoModel
																.getGroups();
														if (groups != null) {
															List<GroupInfo> groupList = groups
																	.getGroupList();
															if (groupList != null) {
																for (GroupInfo dGroup : groupList) {
																	if (dGroup != null) {
																		secuRemoteSmartApp
																				.getDbhelper()
																				.insertGroupIfNotExist(
																						dGroup,
																						operableDeviceInfoModel
																								.getAccountId(),
																						"DeviceGroup");
																		secuRemoteSmartApp
																				.getDbhelper()
																				.insertIntoDeviceGroup(
																						dGroup,
																						operableDeviceInfoModel
																								.getSerialNumber(),
																						operableDeviceInfoModel
																								.getAccountId());
																	}
																}

															}
														}
													} else {
														serialNumber = "";
													}
												}
											}
										}
										// Example: two devices flagged "True" give a Temp size of
										// 2 and set ismutiDevice; one sets isConnectDevice; none
										// sets neither. These flags are only turned on here.
										if (SRDeviceInfoSerialNumberListTemp != null) {
											if (SRDeviceInfoSerialNumberListTemp
													.size() == 1)
												isConnectDevice = true;
											if (SRDeviceInfoSerialNumberListTemp
													.size() > 1)
												ismutiDevice = true;
										}
										// Starts the chain with pending accounts included.
										manageFailureRequest(true);
									} else {
										dismissProgress();
										secuRemoteSmartApp
										.setIsAcceptingInvitation(false);
										displayAlert(false, "Server Alert",
												result.getErrorMessage());
									}
								}
							}
						}

						/**
						 * Unsuccessful HTTP response due to network failure, non-2XX
						 * status code, or unexpected exception.
						 */
						@Override
						public void failure(RetrofitError retrofitError) {
							// Transport failure: logged only when an error object exists, then the
							// progress is closed, the flag cleared and the alert shown.
							String meg = "SRO Connection Failure";
							if (retrofitError != null)
								meg = retrofitError.getMessage();
							if (retrofitError != null)
								SecuRemoteSmartApp
										.writeToFile(
												SecuRemoteSmartApp
														.getLogFilePath(),
												"SelectUserScreen",
												"WS [OperableSRDevices] : Failure response = "
														+ meg);
							dismissProgress();
							secuRemoteSmartApp
							.setIsAcceptingInvitation(false);
							ServerMessages serverMessages = Utils
									.getMessagesByKey(
											messagesModel.getMessages(),
											"kMsgMegNetworkErrorNoWebPortalAccess");
							displayAlert(false, serverMessages.getHeader(),
									serverMessages.getValue());
						}
					});
		} else {
			secuRemoteSmartApp.setIsAcceptingInvitation(false);
			dismissProgress();
		}
	}

	/**
     * Display alert with outer parameter
     * @param isFoundNewSRDevice true to go on with the last found SR device instead of alerting
     * @param title title of alert
     * @param msg message of alert
     */
	private void displayAlert(boolean isFoundNewSRDevice, final String title, final String msg) {
		// With isFoundNewSRDevice and a found device the alert is replaced by navigation: the
		// device opens when the database says it is operable, else enableSerialNo is used; with
		// neither, the dialog depends on existAllSRDevicesList(true). Otherwise the alert is shown
		// only while the app is running, and lastFoundSRDevice is cleared.
		if (isFoundNewSRDevice && lastFoundSRDevice != null && lastFoundSRDevice.length() > 0) {
			boolean isOperable = secuRemoteSmartApp.getDbhelper().
					getIsCurrentlyOperableByUserDevice(lastFoundSRDevice);

			if (!isOperable && enableSerialNo != null && enableSerialNo.length() > 0) {
				lastFoundSRDevice = enableSerialNo;
				isOperable = true;
			}

			if (isOperable && lastFoundSRDevice != null && lastFoundSRDevice.length() > 0) {
				goForSecuremote(lastFoundSRDevice);
			} else {
				dismissProgress();
				ArrayList<String> list = secuRemoteSmartApp
						.getDbhelper().existAllSRDevicesList(true);
				if (list != null && list.size() > 0) {
					showKeyboardDialogIdAllDeviceDisable();
				} else {
					showKeyboardDialog();
				}
			}
		} else {
			dismissProgress();
			if (secuRemoteSmartApp.isAppRunning()) {
				lastFoundSRDevice = "";
				Intent notificationActivityIntent = new Intent(this,
						DialogActivity.class);
				notificationActivityIntent
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				notificationActivityIntent.putExtra("Title", title);
				notificationActivityIntent.putExtra("Content", msg);
				notificationActivityIntent.putExtra("isSingleButton", true);
				startActivity(notificationActivityIntent);
			}
		}
	}

	/**
     * In this method we will call for all database synchronization
     * @param isAllmanage true to also handle pending account ids first
     */
	private void manageFailureRequest(boolean isAllmanage) {
		// Drives the import chain: each call sends at most one web request, and the callbacks call
		// back here. Example with accounts [A] and serials {S1, S2}: UserDeviceList for A, then
		// SRDeviceInfo and SRDeviceUpdate for one serial, then for the other, then the final
		// device pick. With isAllmanage false the account queue is skipped.
		if (isAllmanage) {
			if (AccountIDList != null && AccountIDList.size() > 0) {
				String accountid = AccountIDList.get(0);
				AccountIDList.remove(0);
				fetchUserListlastExecute(accountid);
			} else {
				if (SRDeviceInfoSerialNumberList != null
						&& SRDeviceInfoSerialNumberList.size() > 0) {

					// The next serial is the first in HashMap iteration order, which is
					// unspecified; it is removed before its request so the re-entering callback
					// takes the following one.
					Map.Entry<String, String> entry = SRDeviceInfoSerialNumberList
							.entrySet().iterator().next();
					serialNumber = entry.getKey();
					String CurrentlyOperableByUserDevice = entry.getValue();
					SRDeviceInfoSerialNumberList.remove(serialNumber);

					forcingSRDeviceInfo(serialNumber,
							CurrentlyOperableByUserDevice);

				} else {
					// All work done: serialNumber, the last device processed, is opened if the
					// database says it is operable, else enableSerialNo; with neither, a non-empty
					// existAllSRDevicesList(true) gives the disabled-devices dialog and an empty
					// one the not-found dialog.
					hideSoftKeyboard();
					secuRemoteSmartApp.setIsAcceptingInvitation(false);
					boolean isOperable = false;
					if (serialNumber != null && serialNumber.length() > 0) {
						isOperable = secuRemoteSmartApp.getDbhelper().
								getIsCurrentlyOperableByUserDevice(serialNumber);
					}

					if (!isOperable && enableSerialNo != null
							&& enableSerialNo.length() > 0) {
						serialNumber = enableSerialNo;
						isOperable = true;
					}

					if (isOperable && serialNumber != null
							&& serialNumber.length() > 0) {
						goForSecuremote(serialNumber);
					} else {
						dismissProgress();
						ArrayList<String> list = secuRemoteSmartApp
								.getDbhelper().existAllSRDevicesList(true);
						if (list != null && list.size() > 0) {
							showKeyboardDialogIdAllDeviceDisable();
						} else {
							showKeyboardDialog();
						}
					}
				}
			}
		} else {
			// Reached from the update and info callbacks; it handles pending serials and the final
			// pick but leaves queued accounts alone.
			if (SRDeviceInfoSerialNumberList != null
					&& SRDeviceInfoSerialNumberList.size() > 0) {

				Map.Entry<String, String> entry = SRDeviceInfoSerialNumberList
						.entrySet().iterator().next();
				serialNumber = entry.getKey();
				String CurrentlyOperableByUserDevice = entry.getValue();
				SRDeviceInfoSerialNumberList.remove(serialNumber);

				forcingSRDeviceInfo(serialNumber,
						CurrentlyOperableByUserDevice);
			} else {
				hideSoftKeyboard();
				secuRemoteSmartApp.setIsAcceptingInvitation(false);

				boolean isOperable = false;
				if (serialNumber != null && serialNumber.length() > 0) {
					isOperable = secuRemoteSmartApp.getDbhelper().
							getIsCurrentlyOperableByUserDevice(serialNumber);
				}

				if (!isOperable && enableSerialNo != null
						&& enableSerialNo.length() > 0) {
					serialNumber = enableSerialNo;
					isOperable = true;
				}

				if (isOperable && serialNumber != null
						&& serialNumber.length() > 0) {
					goForSecuremote(serialNumber);
				} else {
					dismissProgress();
					ArrayList<String> list = secuRemoteSmartApp.getDbhelper()
							.existAllSRDevicesList(true);
					if (list != null && list.size() > 0) {
						showKeyboardDialogIdAllDeviceDisable();
					} else {
						showKeyboardDialog();
					}
				}
			}
		}
	}

	/**
	 * Open the SecuRemoteSmart screen for the given device
	 */
	private void goForSecuremote(final String serial) {
		// Navigation is posted after the delay from disConnectHomeDevice: 1000 ms when a home
		// device was connected, 0 otherwise.
		int timeDelay = disConnectHomeDevice();
		boolean isRemoteOpeService = secuRemoteSmartApp
				.isServiceRunning(RemoteOperationService.class);
		// The push-notification service is started with this device name when it is not already
		// running.
		if (!isRemoteOpeService) {
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
					"SelectUserScreen",
					"Go for push notification: Registered from Accept Invitation Code Screen.");

			Intent RemoteOpeIntent = new Intent(this,
					RemoteOperationService.class);
			RemoteOpeIntent.putExtra("remoteopedevicename", serial);
			RemoteOpeIntent.putExtra("operationtype", "GCM");
			startService(RemoteOpeIntent);
		}

		// The add-user path opens the given serial with its stored alias and the flags counted
		// during import. The other path opens the intent's serialNumbers and deviceNames instead
		// of the argument. Both clear the task so back cannot return here, and set
		// isReceiverUnRegister so onPause removes the receiver.
		if (isForAddUser) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					dismissProgress();
					isReceiverUnRegister = true;
					Intent i = new Intent(SelectUserScreen.this,
							SecuRemoteSmart.class);
					i.putExtra("serialnumber", serial);
					i.putExtra("devicename", secuRemoteSmartApp
							.getDbhelper().getAliasName(serial));
					i.putExtra("ismultidevice", ismutiDevice);
					i.putExtra("isconnect", isConnectDevice);
					i.putExtra("isForAddUserOrAccept", isForAddUser);
					i.putExtra("isFromBackground", false);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					startActivity(i);
					finish();
				}
			},timeDelay);

		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					dismissProgress();
					isReceiverUnRegister = true;

					Intent intent = new Intent(SelectUserScreen.this,
							SecuRemoteSmart.class);
					// A serial starting with "SRD-01" opens as multi-device and not connected; any
					// other opens as connected and not multi-device.
					if (serialNumbers.startsWith("SRD-01")) {
						intent.putExtra("ismultidevice", true);
						intent.putExtra("isconnect", false);
					} else {
						intent.putExtra("isconnect", true);
						intent.putExtra("ismultidevice", false);
					}
					intent.putExtra("isForAddUserOrAccept", isForAddUser);
					intent.putExtra("devicename", deviceNames);
					intent.putExtra("serialnumber", serialNumbers);
					intent.putExtra("isFromBackground", false);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}
			},timeDelay);
		}
	}

	/**
	 * Hide the soft keyboard
	 */
	private void hideSoftKeyboard() {
		// Needs edtUserName, which userNameDisplay sets. Focus is cleared, the keyboard hidden
		// through the field's window token, and the window mode set so the keyboard stays hidden
		// when the screen comes back.
		edtUserName.clearFocus();
		if (inputMethodManager != null)
			inputMethodManager.hideSoftInputFromWindow(
					edtUserName.getApplicationWindowToken(), 0);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * If user has no operable devices at this point it will open the first
	 * existing device, otherwise navigate to Add SRDevice Screen
	 */
	private void showKeyboardDialog() {

		// Shown when no operable device could be picked. The dialog cannot be cancelled and the
		// second button is hidden, so OK is the only way out: it opens the first device from
		// existSRDevicesList(true) or, with none, records isAlreadyUser and opens
		// AddSRDeviceScreen.
		isConnectDevice = false;
		ServerMessages serverMessages = Utils
				.getMessagesByKey(messagesModel.getMessages(),
						"smart_device_not_found_meg");

		final Dialog dialog = new Dialog(SelectUserScreen.this,
				R.style.DialogActivity);
		dialog.setContentView(R.layout.activity_dialog);
		dialog.setCancelable(false);

		TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView txtMessage = (TextView) dialog
				.findViewById(R.id.dialog_content);
		Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		LinearLayout linearNoThanks = (LinearLayout) dialog
				.findViewById(R.id.dialog_hide_layout);
		linearNoThanks.setVisibility(View.GONE);

		txtTitle.setText(serverMessages.getHeader());
		txtMessage.setText(serverMessages.getValue());

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				List<String> existlist = secuRemoteSmartApp.getDbhelper()
						.existSRDevicesList(true);
				if (existlist != null && existlist.size() > 0) {
					goForSecuremote(existlist.get(0));
				} else {
					SharedPreferences.Editor editor = secuRemoteSmartApp.getPreferences().edit();
					editor.putBoolean("isAlreadyUser", true);
					editor.apply();

					isReceiverUnRegister = true;
					Intent i = new Intent(SelectUserScreen.this,
							AddSRDeviceScreen.class);
					i.putExtra("BackButton", true);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					finish();
				}
			}
		});
		dialog.show();
	}

	/**
	 * If user has no operable devices at this point it will navigate to Add SRDevice Screen
	 */
	private void showKeyboardDialogIdAllDeviceDisable() {

		// Shown when stored devices exist but none could be opened; OK always records
		// isAlreadyUser and opens AddSRDeviceScreen with a cleared task.
		isConnectDevice = false;
		ServerMessages serverMessages = Utils.getMessagesByKey(
				messagesModel.getMessages(), "smart_ope_device_not_found_meg");

		final Dialog dialog = new Dialog(SelectUserScreen.this,
				R.style.DialogActivity);
		dialog.setContentView(R.layout.activity_dialog);
		dialog.setCancelable(false);

		TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView txtMessage = (TextView) dialog
				.findViewById(R.id.dialog_content);
		Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		LinearLayout linearNoThanks = (LinearLayout) dialog
				.findViewById(R.id.dialog_hide_layout);
		linearNoThanks.setVisibility(View.GONE);

		txtTitle.setText(serverMessages.getHeader());
		txtMessage.setText(serverMessages.getValue());

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				SharedPreferences.Editor editor = secuRemoteSmartApp.getPreferences().edit();
				editor.putBoolean("isAlreadyUser", true);
				editor.apply();

				isReceiverUnRegister = true;
				Intent i = new Intent(SelectUserScreen.this,
						AddSRDeviceScreen.class);
				i.putExtra("BackButton", true);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * Fetch the user device list from web
	 * 
	 * @param accountid
	 *            user acocunt id.
	 */
	private void fetchUserDeviceList(final String accountid) {

		// Fetches the user devices of one account. A non-empty list is stored both for the account
		// and for this phone's UDID, then the chain continues with accounts included; a response
		// without user devices ends in an alert or continues without accounts.
		SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
		secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol)); // smartApp
																				// protocol

		UserDevice userDevice = new UserDevice();
		userDevice.setId(Utils.getUdid().replaceAll("-", "")); // smartApp
																// Device
																// id
		userDevice.setAppPlatform(getString(R.string.smart_device)); // smartApp
																		// platform
		userDevice.setAppVersion(getString(R.string.smart_app_version)); // smartApp
																			// version
		secuRemoteRequest.setUserDevice(userDevice);

		Request request = new Request();
		request.setId(ApacheUtils.getRequestId());
		request.setType("UserDeviceList");

		UserDeviceList userDeviceList = new UserDeviceList();
		userDeviceList.setAccountId(accountid);
		request.setUserDeviceList(userDeviceList);

		Requests requests = new Requests();
		requests.setRequest(request);
		secuRemoteRequest.setRequests(requests);

		if (ApacheUtils.checkParam("secuRemoteSmartApp Device ID",
				Utils.getUdid(), SelectUserScreen.this)
				&& ApacheUtils.checkParam("Account Id", accountid,
						SelectUserScreen.this)
				&& ApacheUtils.checkParam("Apache Utils Request ID",
						ApacheUtils.getRequestId(), SelectUserScreen.this)) {
			if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
				SecuRemoteSmartApp.writeToFile(
						SecuRemoteSmartApp.getLogFilePath(),
						"SelectUserScreen",
						"WS [UserDeviceList] : Called.");
			} else {
				ApacheUtils.webRequestLogPrint(secuRemoteRequest);
			}
			secuRemoteSmartApp.provideRequestApi().userDeviceList(
					secuRemoteRequest, new Callback<SecuRemoteResponse>() {
						/**
						 * Successful HTTP response.
						 */
						@Override
						public void success(SecuRemoteResponse secuRemoteResponse,
								retrofit.client.Response response) {
							if (secuRemoteResponse != null) {
								ApacheUtils
										.webResponseLogPrint(secuRemoteResponse);
								com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse
										.getResponses().getResponse();
								if (secuResponse != null) {
									Result result = secuResponse.getResult();
									if (result.getSuccess().equals("True")) {
										UserDevices userDevices = secuResponse
												.getUserDevices();
										if (userDevices != null) {
											List<UserDeviceInformation> userDeviceInformationList = userDevices
													.getUserDeviceInformationList();

											// Both tables are filled before the chain moves on, so
											// later steps read the new user-device rows.
											if (userDeviceInformationList != null
													&& userDeviceInformationList
															.size() > 0) {

												// ///// Insert into table
												secuRemoteSmartApp
														.getDbhelper()
														.insertUserDeviceList(
																userDeviceInformationList,
																accountid);
												secuRemoteSmartApp
														.getDbhelper()
														.insertUserDeviceListForSRDevice(
																userDeviceInformationList,
																Utils.getUdid());
												manageFailureRequest(true);
											}
										} else {
											// With an error code and message the chain stops with
											// an alert; otherwise the miss is logged and the chain
											// goes on without the account queue.
											if (result != null
													&& result.getError() != null
													&& result.getErrorMessage() != null) {
												secuRemoteSmartApp
														.setIsAcceptingInvitation(false);
												dismissProgress();
												displayAlert(false,
														result.getError(),
														result.getErrorMessage());
											} else {
												SecuRemoteSmartApp
														.writeToFile(
																SecuRemoteSmartApp
																		.getLogFilePath(),
																"SelectUserScreen",
																"WS [UserDeviceList] : User records are not found.");
												manageFailureRequest(false);
											}
										}
									} else {
										// A non-success result is split the same way between an
										// alert and continuing the chain.
										if (result != null
												&& result.getError() != null
												&& result.getErrorMessage() != null) {
											secuRemoteSmartApp
													.setIsAcceptingInvitation(false);
											dismissProgress();
											displayAlert(false,
													result.getError(),
													result.getErrorMessage());
										} else {
											SecuRemoteSmartApp
													.writeToFile(
															SecuRemoteSmartApp
																	.getLogFilePath(),
															"SelectUserScreen",
															"WS [UserDeviceList]: Response is not found.");
											manageFailureRequest(false);
										}
									}
								}
							}
						}

						/**
						 * Unsuccessful HTTP response due to network failure, non-2XX
						 * status code, or unexpected exception.
						 */
						@Override
						public void failure(RetrofitError retrofitError) {
							// Transport failure stops the chain: progress closed, flag cleared and
							// the no-web-portal alert shown.
							String meg = "SRO Connection Failure";
							if (retrofitError != null)
								meg = retrofitError.getMessage();
							if (retrofitError != null)
								SecuRemoteSmartApp
										.writeToFile(
												SecuRemoteSmartApp
														.getLogFilePath(),
												"SelectUserScreen",
												"WS [UserDeviceList] : Failure response = "
														+ meg);
							dismissProgress();
							secuRemoteSmartApp
							.setIsAcceptingInvitation(false);
							ServerMessages serverMessages = Utils
									.getMessagesByKey(
											messagesModel.getMessages(),
											"kMsgMegNetworkErrorNoWebPortalAccess");
							displayAlert(false, serverMessages.getHeader(),
									serverMessages.getValue());
						}
					});
		} else {
			secuRemoteSmartApp.setIsAcceptingInvitation(false);
			dismissProgress();
		}
	}

	/**
	 * Sync latest update from web.
	 * 
	 * @param updateSRDeviceSerialNumber
	 *            forcing serial number
	 */
	private void fetchSRDeviceUpdate(final String updateSRDeviceSerialNumber) {

		// Last step for each device: refreshes the assigned bridge, local-auth and disabled
		// values, and for devices without 100-user support also stores the authorized user list,
		// the update id and the user-list state. It then continues the chain with this serial as
		// serialNumber; the progress stays open.
		SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
		secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol)); // smartApp
																				// protocol

		UserDevice userDevice = new UserDevice();
		userDevice.setId(Utils.getUdid().replaceAll("-", "")); // smartApp
																// Device
																// id
		userDevice.setAppPlatform(getString(R.string.smart_device)); // smartApp
																		// platform
		userDevice.setAppVersion(getString(R.string.smart_app_version)); // smartApp
																			// version
		secuRemoteRequest.setUserDevice(userDevice);

		Request request = new Request();
		request.setId(ApacheUtils.getRequestId());
		request.setType("SRDeviceUpdate");

		SRDeviceUpdateInfo srDeviceUpdateInfo = new SRDeviceUpdateInfo();
		srDeviceUpdateInfo.setSerialNumber(updateSRDeviceSerialNumber);
		request.setSrDeviceUpdate(srDeviceUpdateInfo);

		Requests requests = new Requests();
		requests.setRequest(request);
		secuRemoteRequest.setRequests(requests);

		if (ApacheUtils.checkParam("AppStorage Device ID", Utils.getUdid(),
				SelectUserScreen.this)
				&& ApacheUtils.checkParam("updateSRDevice Serial number",
						updateSRDeviceSerialNumber, SelectUserScreen.this)
				&& ApacheUtils.checkParam("Apache Utils Request ID",
						ApacheUtils.getRequestId(), SelectUserScreen.this)) {
			if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
				SecuRemoteSmartApp.writeToFile(
						SecuRemoteSmartApp.getLogFilePath(),
						"SelectUserScreen",
						"WS [SRDeviceUpdate] : Called for - "
								+ updateSRDeviceSerialNumber);
			} else {
				ApacheUtils.webRequestLogPrint(secuRemoteRequest);
			}
			secuRemoteSmartApp.provideRequestApi().SRDeviceUpdate(
					secuRemoteRequest, new Callback<SecuRemoteResponse>() {
						/**
						 * Successful HTTP response.
						 */
						@Override
						public void success(SecuRemoteResponse secuRemoteResponse,
								retrofit.client.Response response) {
							try {
								if (secuRemoteResponse != null) {
									ApacheUtils
											.webResponseLogPrint(secuRemoteResponse);
									com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse
											.getResponses().getResponse();
									if (secuResponse != null) {
										Result result = secuResponse.getResult();
										if (result.getSuccess().equals("True")) {
											SRDeviceUpdateInformation srDeviceUpdateInformation = secuResponse
													.getSrDeviceUpdateInformation();
											if (srDeviceUpdateInformation != null) {

												secuRemoteSmartApp
														.getDbhelper()
														.updateSRDeviceInfo1(
																updateSRDeviceSerialNumber,
																srDeviceUpdateInformation
																		.getAssignedBridge(),
																srDeviceUpdateInformation
																		.getLocalAuthEnabled(),
																srDeviceUpdateInformation
																		.getDisabled());

												// Devices for which Messages.isAllow100UsersSupport
												// is true skip the authorized-user, hash-id and
												// user-list writes.
												if (!Messages.isAllow100UsersSupport(updateSRDeviceSerialNumber)) {
													List<AuthorizedUserDevice> authorizedUserDeviceList = srDeviceUpdateInformation
															.getAuthorizedUserDevices()
															.getAuthorizedUserDeviceList();
													if (authorizedUserDeviceList != null
															&& authorizedUserDeviceList
																	.size() > 0) {
														String acid = secuRemoteSmartApp
																.getDbhelper()
																.getAccountIDFromSerialNumber(
																		updateSRDeviceSerialNumber);
														secuRemoteSmartApp
																.getDbhelper()
																.insertUpdatedUserDeviceList(
																		authorizedUserDeviceList,
																		acid,
																		updateSRDeviceSerialNumber);
													}
													String updateID = srDeviceUpdateInformation
															.getId();
													secuRemoteSmartApp
															.getDbhelper()
															.updatedHashID(
																	updateSRDeviceSerialNumber,
																	updateID);
													secuRemoteSmartApp
															.getDbhelper()
															.UserListupdateWithDevice(
																	updateSRDeviceSerialNumber,
																	1);
												}
											}
										}
										// Runs whenever a response envelope exists, whether or not
										// the result was "True", so the final pick considers this
										// device.
										serialNumber = updateSRDeviceSerialNumber;
										manageFailureRequest(false);
									}
								}
							} catch (Exception e) {
								// Any exception while storing is logged and the flag cleared; the
								// chain does not continue from here.
								SecuRemoteSmartApp
										.writeToFile(
												SecuRemoteSmartApp
														.getLogFilePath(),
												"SelectUserScreen",
												"WS [SRDeviceUpdate] : Exception = "
														+ e.getMessage());
								secuRemoteSmartApp
								.setIsAcceptingInvitation(false);
							}
						}

						/**
						 * Unsuccessful HTTP response due to network failure, non-2XX
						 * status code, or unexpected exception.
						 */
						@Override
						public void failure(RetrofitError retrofitError) {
							String meg = "SRO Connection Failure";
							if (retrofitError != null)
								meg = retrofitError.getMessage();
							SecuRemoteSmartApp
									.writeToFile(
											SecuRemoteSmartApp.getLogFilePath(),
											"SelectUserScreen",
											"WS [SRDeviceUpdate] : Failure response = "
													+ meg);
							// A transport failure continues the chain, so a missing update does
							// not block navigation.
							manageFailureRequest(false);
						}
					});
		} else {
			secuRemoteSmartApp.setIsAcceptingInvitation(false);
		}
	}

	/**
	 * Get user list
	 */
	private void fetchUserList() {
		// Without an account id nothing is fetched and the list built in onCreate stays as it is.
		if (accountId == null || accountId.equalsIgnoreCase(""))
			return;
		ServerMessages serverMessages = Utils.getMessagesByKey(
				messagesModelProgress.getMessages(),
				"smart_progrss_retrieving_user");
		// Kept in progressColors so dismissProgress can close it; it is closed as soon as any
		// response arrives.
		progressColors = ProgressColors.show(SelectUserScreen.this,
				serverMessages.getValue(), false, false);
		SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
		secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol)); // smartApp
																				// protocol

		UserDevice userDevice = new UserDevice();
		userDevice.setId(Utils.getUdid().replaceAll("-", "")); // smartApp
																// Device
																// id
		userDevice.setAppPlatform(getString(R.string.smart_device)); // smartApp
																		// platform
		userDevice.setAppVersion(getString(R.string.smart_app_version)); // smartApp
																			// version
		secuRemoteRequest.setUserDevice(userDevice);

		Request request = new Request();
		request.setId(ApacheUtils.getRequestId());
		request.setType("UserList");

		UserList userList = new UserList();
		userList.setAccountId(accountId);
		request.setUserList(userList);

		Requests requests = new Requests();
		requests.setRequest(request);
		secuRemoteRequest.setRequests(requests);

		if (ApacheUtils.checkParam("secuRemoteSmartApp Device ID",
				Utils.getUdid(), SelectUserScreen.this)
				&& ApacheUtils.checkParam("account Id", accountId,
						SelectUserScreen.this)
				&& ApacheUtils.checkParam("Apache Utils Request ID",
						ApacheUtils.getRequestId(), SelectUserScreen.this)) {
			if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
				SecuRemoteSmartApp.writeToFile(
						SecuRemoteSmartApp.getLogFilePath(), "SelectUserScreen",
						"WS [UserList] : Called.");
			} else {
				ApacheUtils.webRequestLogPrint(secuRemoteRequest);
			}
			secuRemoteSmartApp.provideRequestApi().userList(secuRemoteRequest,
					new Callback<SecuRemoteResponse>() {
						/**
						 * Successful HTTP response.
						 */
						@Override
						public void success(SecuRemoteResponse secuRemoteResponse,
								retrofit.client.Response response) {
							if (secuRemoteResponse != null) {
								ApacheUtils.webResponseLogPrint(secuRemoteResponse);
								com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse
										.getResponses().getResponse();
								dismissProgress();
								if (secuResponse != null) {
									Result result = secuResponse.getResult();
									if (result.getSuccess().equals("True")) {

										ArrayList<UserInformation> userList = (ArrayList<UserInformation>) secuResponse
												.getUsers().getUsersInformationList();

										if (userList != null
												&& userList.size() > 0) {

											// Users are stored first, then each user's groups as
											// "UserGroup" rows linked to the user id and account.
											secuRemoteSmartApp.getDbhelper()
													.insertUserList(userList,
															accountId);
											for (UserInformation userInfo : userList) {
												Groups groups = userInfo
														.getGroups();
												if (groups != null) {
													List<GroupInfo> groupList = groups
															.getGroupList();
													if (groupList != null) {
														for (GroupInfo dGroup : groupList) {
															if (dGroup != null) {
																secuRemoteSmartApp
																		.getDbhelper()
																		.insertGroupIfNotExist(
																				dGroup,
																				userInfo.getAccountId(),
																				"UserGroup");
																secuRemoteSmartApp
																		.getDbhelper()
																		.insertIntoUserGroup(
																				dGroup,
																				userInfo.getId(),
																				userInfo.getAccountId());
															}
														}
													}
												}
											}

											// loadUseList(true, true) reads the stored users back;
											// an empty list or a failed result calls
											// loadUseList(true, false), which opens AddUserScreen.
											loadUseList(true, true);
										} else {
											loadUseList(true, false);
										}
									} else {
										loadUseList(true, false);
									}
								}
							}
						}

						/**
						 * Unsuccessful HTTP response due to network failure, non-2XX
						 * status code, or unexpected exception.
						 */
						@Override
						public void failure(RetrofitError retrofitError) {
							String meg = "SRO Connection Failure";
							if (retrofitError != null)
								meg = retrofitError.getMessage();
							SecuRemoteSmartApp
									.writeToFile(
											SecuRemoteSmartApp.getLogFilePath(),
											"SelectUserScreen",
											"WS [SelectUserList] : Failure response = "
													+ meg);
							dismissProgress();
							secuRemoteSmartApp
							.setIsAcceptingInvitation(false);
							ServerMessages serverMessages = Utils
									.getMessagesByKey(
											messagesModel.getMessages(),
											"kMsgMegNetworkErrorNoWebPortalAccess");
							displayAlert(false, serverMessages.getHeader(),
									serverMessages.getValue());
							// After a transport failure the list is rebuilt empty without opening
							// AddUserScreen.
							loadUseList(false, false);
						}
					});
		} else {
			secuRemoteSmartApp.setIsAcceptingInvitation(false);
			dismissProgress();
		}
	}

	/**
	 * Load the UserList for current user device
	 * 
	 * @param isFromWeb
	 *            True if fetching data from web.
	 * @param isResponseGot
	 *            True if got a response.
	 */
	private void loadUseList(boolean isFromWeb, boolean isResponseGot) {
		// The list is always replaced; it is filled from the database only when a web response
		// with users arrived.
		arrayList = new ArrayList<>();
		if (isFromWeb) {
			if (isResponseGot) {
				arrayList = secuRemoteSmartApp.getDbhelper().getUsersList(
						accountId, false, false);
			}
		}
		footerView = getLayoutInflater().inflate(
				R.layout.activity_list_footer_button, null);
		footerViewAddUser = getLayoutInflater().inflate(
				R.layout.activity_list_footer_add_user, null);
		// Footers are added only while the list has none, so repeated calls do not stack them,
		// though the fields receive newly inflated views each time.
		int footerCount = listView.getFooterViewsCount();

		if (footerCount == 0) {
			TextView txtAddUser = (TextView) footerViewAddUser
					.findViewById(R.id.txt_add_user);

			txtAddUser.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// All login and device details go to AddUserScreen so it can carry on the same
					// flow; its result returns through ADD_USER_CALLBACK.
					Intent intentAddUser = new Intent(SelectUserScreen.this,
							AddUserScreen.class);
					intentAddUser.putExtra("isFromSelectUser", true);
					intentAddUser.putExtra("adminId", adminId);
					intentAddUser.putExtra("accountId", accountId);
					intentAddUser.putExtra("emailAddress", emailAddress);
					intentAddUser.putExtra("isForAddUser", isForAddUser);
					intentAddUser.putExtra("password", encodedPassword);
					intentAddUser.putExtra("userAcountName", accountNames);
					intentAddUser.putExtra("serialNumber", serialNumbers);
					intentAddUser.putExtra("securityToken", tokens);
					intentAddUser.putExtra("srDeviceName", deviceNames);
					intentAddUser.putExtra("srDeviceLocation", location);

					startActivityForResult(intentAddUser, ADD_USER_CALLBACK);
				}
			});
			listView.addFooterView(footerViewAddUser);
		}
		if (footerCount == 0) {
			final TextView txtRegister = (TextView) footerView
					.findViewById(R.id.choose_register);
			if (isForAddUser) {
				txtRegister.setText(getString(R.string.sr_smart_add_user_device));
			} else {
				txtRegister.setText(getString(R.string.registerdevice));
			}
			txtRegister.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Register with no users only shows the no-user alert. Otherwise a name is
					// needed: "" or "ab" shows the name alert, "abc" continues to the selected
					// user's request when the network is up.
					if (txtRegister
							.getText()
							.toString()
							.equalsIgnoreCase(
									getString(R.string.registerdevice))
							&& (arrayList == null || arrayList.size() == 0)) {

						ServerMessages serverMessages = Utils
								.getMessagesByKey(messagesModel.getMessages(),
										"no_user_found");
						displayAlert(serverMessages.getHeader(),
								serverMessages.getValue(), true);

					} else {

						String message = checkNullField();

						if (!message.equalsIgnoreCase("")
								&& (userName == null || userName.length() <= 2)) {
							displayAlert(getString(R.string.smart_alert),
									message, true);

						} else {
							if (arrayList != null && arrayList.size() > 0) {
								if (ApacheUtils.isNetworkAvailable(SelectUserScreen.this)) {

									// The selected row's id becomes userId for AddUserDevice and
									// the local rows.
									userId = arrayList.get(
											selectuserAdapter.getCurrentPosition())
											.getId();
									// The invite path shows its own progress with the user name,
									// hides the keyboard and starts AddUserDevice followed by
									// OperableSRDevices.
									if (isForAddUser) {
										ServerMessages serverMessages = Utils
												.getMessagesByKey(
														messagesModelProgress
																.getMessages(),
														"smart_add_user_device_msg");
										String msg = Messages
												.getAlisWithMessage(true,
														userName,
														serverMessages
																.getValueDevice());

										progressColors = ProgressColors.show(
												SelectUserScreen.this, msg,
												false, false);
										ProgressColors.removedHander(true);

										secuRemoteSmartApp
												.setIsAcceptingInvitation(true);
										hideSoftKeyboard();
										ApacheUtils.printDebugLog(
												3,
												"go for perform add user ");
										addUserViaInviteCode();
									} else {
										ApacheUtils.printDebugLog(
												5,
												"add user device name "
														+ userName);
										secuRemoteSmartApp
												.setIsAcceptingInvitation(true);
										addUserDevice(adminId, accountId,
												accountNames, userName);
									}
								} else {
									secuRemoteSmartApp
									.setIsAcceptingInvitation(false);
									ServerMessages serverMessages = Utils
											.getMessagesByKey(
													messagesModel
															.getMessages(),
													"kMsgMegNetworkErrorInternetNotReachable");
									displayAlert(
											serverMessages.getHeader(),
											serverMessages.getValue(), true);
								}
							}
						}
					}
				}
			});
			listView.addFooterView(footerView);
		}

		// A new adapter starts at position 0, and the name field is set up for the first user, or
		// for none when the list is empty.
		if (arrayList != null) {

			selectuserAdapter = new SelectUserAdapter(this);
			selectuserAdapter.setCurrentPosition(0);
			selectuserAdapter.setArrayList(arrayList);
			listView.setAdapter(selectuserAdapter);

			if (arrayList.size() > 0) {
				userNameDisplay(arrayList.get(0), isFromWeb);
			} else {
				userNameDisplay(null, isFromWeb);
			}
		}
		String accountStr;
		// The header names the account; a web load with no users also opens AddUserScreen at once
		// and marks the receiver for removal.
		if (isFromWeb && arrayList != null && arrayList.size() > 0) {
			accountStr = String.format(
					getString(R.string.sr_smart_select_user_text),
					accountNames);
		} else {
			accountStr = String.format(getString(R.string.sr_smart_select_no_user_text),
							accountNames);
			if (isFromWeb) {

				isReceiverUnRegister = true;

				Intent intentAddUser = new Intent(SelectUserScreen.this,
						AddUserScreen.class);
				intentAddUser.putExtra("isFromSelectUser", true);
				intentAddUser.putExtra("adminId", adminId);
				intentAddUser.putExtra("accountId", accountId);
				intentAddUser.putExtra("emailAddress", emailAddress);
				intentAddUser.putExtra("isForAddUser", isForAddUser);
				intentAddUser.putExtra("password", encodedPassword);
				intentAddUser.putExtra("userAcountName", accountNames);
				intentAddUser.putExtra("serialNumber", serialNumbers);
				intentAddUser.putExtra("securityToken", tokens);
				intentAddUser.putExtra("srDeviceName", deviceNames);
				intentAddUser.putExtra("srDeviceLocation", location);

				startActivityForResult(intentAddUser, ADD_USER_CALLBACK);
			}
		}
		txtUserHeaderHint.setText(accountStr);
	}

	/**
	 * Fetch the user device list for a pending account.
	 * 
	 * @param accountid
	 *            account id to get the user device list for.
	 */

	private void fetchUserListlastExecute(final String accountid) {

		// Same request as fetchUserDeviceList; manageFailureRequest(true) calls it for a queued
		// account, and a non-empty result returns there with true so the next account or the
		// serials follow.
		SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
		secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol)); // smartApp
																				// protocol

		UserDevice userDevice = new UserDevice();
		userDevice.setId(Utils.getUdid().replaceAll("-", "")); // smartApp
																// Device
																// id
		userDevice.setAppPlatform(getString(R.string.smart_device)); // smartApp
																		// platform
		userDevice.setAppVersion(getString(R.string.smart_app_version)); // smartApp
																			// version
		secuRemoteRequest.setUserDevice(userDevice);

		Request request = new Request();
		request.setId(ApacheUtils.getRequestId());
		request.setType("UserDeviceList");

		UserDeviceList userDeviceList = new UserDeviceList();
		userDeviceList.setAccountId(accountid);
		request.setUserDeviceList(userDeviceList);

		Requests requests = new Requests();
		requests.setRequest(request);
		secuRemoteRequest.setRequests(requests);

		if (ApacheUtils.checkParam("secuRemoteSmartApp Device ID",
				Utils.getUdid(), SelectUserScreen.this)
				&& ApacheUtils.checkParam("Account Id", accountid,
						SelectUserScreen.this)
				&& ApacheUtils.checkParam("Apache Utils Request ID",
						ApacheUtils.getRequestId(), SelectUserScreen.this)) {
			if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
				SecuRemoteSmartApp.writeToFile(
						SecuRemoteSmartApp.getLogFilePath(),
						"SelectUserScreen",
						"WS [UserDeviceList] : Called.");
			} else {
				ApacheUtils.webRequestLogPrint(secuRemoteRequest);
			}
			secuRemoteSmartApp.provideRequestApi().userDeviceList(
					secuRemoteRequest, new Callback<SecuRemoteResponse>() {
						/**
						 * Successful HTTP response.
						 */
						@Override
						public void success(SecuRemoteResponse secuRemoteResponse,
											retrofit.client.Response response) {
							if (secuRemoteResponse != null) {
								ApacheUtils
										.webResponseLogPrint(secuRemoteResponse);
								com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse
										.getResponses().getResponse();
								if (secuResponse != null) {
									Result result = secuResponse.getResult();
									if (result.getSuccess().equals("True")) {
										UserDevices userDevices = secuResponse
												.getUserDevices();
										if (userDevices != null) {
											List<UserDeviceInformation> userDeviceInformationList = userDevices
													.getUserDeviceInformationList();

											if (userDeviceInformationList != null
													&& userDeviceInformationList
													.size() > 0) {

												// ///// Insert into table
												secuRemoteSmartApp
														.getDbhelper()
														.insertUserDeviceList(
																userDeviceInformationList,
																accountid);
												secuRemoteSmartApp
														.getDbhelper()
														.insertUserDeviceListForSRDevice(
																userDeviceInformationList,
																Utils.getUdid());
												manageFailureRequest(true);
											}
										} else {
											if (result != null
													&& result.getError() != null
													&& result.getErrorMessage() != null) {
												secuRemoteSmartApp
														.setIsAcceptingInvitation(false);
												dismissProgress();
												displayAlert(false,
														result.getError(),
														result.getErrorMessage());
											} else {
												SecuRemoteSmartApp
														.writeToFile(
																SecuRemoteSmartApp
																		.getLogFilePath(),
																"SelectUserScreen",
																"WS [UserDeviceList] : User records are not found.");
												manageFailureRequest(false);
											}
										}
									} else {
										if (result != null
												&& result.getError() != null
												&& result.getErrorMessage() != null) {
											secuRemoteSmartApp
													.setIsAcceptingInvitation(false);
											dismissProgress();
											displayAlert(false,
													result.getError(),
													result.getErrorMessage());
										} else {
											SecuRemoteSmartApp
													.writeToFile(
															SecuRemoteSmartApp
																	.getLogFilePath(),
															"SelectUserScreen",
															"WS [UserDeviceList] : Response is not found.");
											manageFailureRequest(false);
										}
									}
								}
							}
						}

						/**
						 * Unsuccessful HTTP response due to network failure, non-2XX
						 * status code, or unexpected exception.
						 */
						@Override
						public void failure(RetrofitError retrofitError) {
							String meg = "SRO Connection Failure";
							if (retrofitError != null)
								meg = retrofitError.getMessage();
							if (retrofitError != null)
								SecuRemoteSmartApp
										.writeToFile(
												SecuRemoteSmartApp
														.getLogFilePath(),
												"SelectUserScreen",
												"WS [UserDeviceList] : Failure response = "
														+ meg);
							dismissProgress();
							secuRemoteSmartApp
							.setIsAcceptingInvitation(false);
							ServerMessages serverMessages = Utils
									.getMessagesByKey(
											messagesModel.getMessages(),
											"kMsgMegNetworkErrorNoWebPortalAccess");
							displayAlert(false, serverMessages.getHeader(),
									serverMessages.getValue());
						}
					});
		} else {
			secuRemoteSmartApp.setIsAcceptingInvitation(false);
			dismissProgress();
		}
	}

	/**
	 * Interface Implementation for getting the user info from adapter.
	 */
	@Override
	public void onUserSelect(UserInformation userInformation) {
		// Called by the adapter on a tap; passing false always shows the name field, even when a
		// name is already stored for that user.
		userNameDisplay(userInformation, false);
	}

}
