/*
 * Asks for an administrator email and password, checks them with the remote service through an
 * AdministratorLookup request, and then forwards to account selection, marks the current device
 * account as validated, or, during account restore, follows up with an OperableSRDevices request
 * before starting the app's web-service sync. onCreate turns intent extras into mode flags and
 * resolves currentDeviceAccountId. settingComponents uses that ID to prefill the fields and wire
 * the buttons, and rememberMeOptions uses it to load the remember state. The validate click sends
 * the lookup, and its callback routes through gotoSelectAccount or through OperableSRDevices and
 * checkAccountRestore. In restore mode a broadcast receiver registered at click time reports
 * failures, and it is unregistered on back or destroy. The result stays RESULT_CANCELED unless
 * validation of the device account succeeds or the bypass dialog's yes is pressed.
 */
package com.pelmeren.securemotesmartapp.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.model.DevKitModel;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.PassingObject;
import com.pelmeren.securemotesmartapp.model.ScreenModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.pelmeren.securemotesmartapp.wrappers.AccountInformation;
import com.pelmeren.securemotesmartapp.wrappers.Accounts;
import com.pelmeren.securemotesmartapp.wrappers.AdministratorInformation;
import com.pelmeren.securemotesmartapp.wrappers.AdministratorLookup;
import com.pelmeren.securemotesmartapp.wrappers.OperableSRDeviceInformation;
import com.pelmeren.securemotesmartapp.wrappers.OperableSRDevices;
import com.pelmeren.securemotesmartapp.wrappers.Request;
import com.pelmeren.securemotesmartapp.wrappers.Requests;
import com.pelmeren.securemotesmartapp.wrappers.Result;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteRequest;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteResponse;
import com.pelmeren.securemotesmartapp.wrappers.UserDevice;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ValidateAdminDetails extends BaseActivity {
	private EditText edtEmail, edtPassword;
	private SeekBar seekBar;
	private ImageView imgRememberMe;
	private ScreenModel screenModel;
	private MessagesModel messagesModel, messagesModelProgress;
	private SecuRemoteSmartApp secuRemoteSmartApp;
	private ProgressColors progressColors;
	private InputMethodManager inputMethodManager;
	/**
	 * Filled only by checkHomeSerialNumber, which runs only in the plain validation mode; in every
	 * other mode it stays "" while still being used as the key for amIValidated, setAdminDetails
	 * and getAliasName.
	 */
	private String homeDeviceSerialNumber = "";
	/**
	 * Accounts from the latest successful AdministratorLookup; gotoSelectAccount iterates it
	 * without a null check, so it must only be called after the callback has confirmed this list
	 * is non-null.
	 */
	private ArrayList<AccountInformation> adminAccountList;
	/**
	 * Prefill values computed in settingComponents; checkFocus reads them afterwards to decide
	 * which field gets focus.
	 */
	String emailId = "", password = "";
	public String email;
	/**
	 * Mode flags copied from intent extras in onCreate; they stay false when the intent carries no
	 * extras.
	 */
	public boolean isFromSelectAccount = false, isForDeleteDevice = false,
			isForAddUser = false;
	public String location = "";
	/**
	 * pwd is the Base64-encoded password passed in by the caller and takes precedence over the
	 * stored one in select-account mode; AccountId is the caller-supplied account used in delete
	 * and select modes.
	 */
	private String pwd = "", AccountId = null;
	/**
	 * currentDeviceAccountId is the account being validated and stays null when no mode resolves
	 * one, for example add-user mode. serialNumber, token and deviceName are only forwarded in the
	 * PassingObject.
	 */
	private String currentDeviceAccountId, serialNumber = "", token = "",
			deviceName = "";
	/**
	 * Account IDs the administrator owns; built only in restore mode and intersected with
	 * opdeviceAccountList in checkAccountRestore.
	 */
	List<String> accountList;
	private boolean isStart = false;
	/**
	 * Three values are used: 1 means the user switched it on, 0 means off, and 2 is what
	 * gotoSelectAccount saves when a validation succeeds while the value is 0. Both 0 and 2 show
	 * the off icon, but only 0 clears the prefilled password.
	 */
	private int rememberMe = 0;
	/**
	 * Account IDs of operable devices from the OperableSRDevices response; reset to a new list on
	 * every successful callback.
	 */
	List<String> opdeviceAccountList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the process-wide default handler, so uncaught exceptions on any thread go to
		// ExceptionHandler from this point on.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.validate_admin_details);
		// Every exit defaults to cancelled; only gotoSelectAccount's validated branch and the
		// bypass dialog's yes button replace this with RESULT_OK.
		setResult(RESULT_CANCELED);
		secuRemoteSmartApp = (SecuRemoteSmartApp) getApplicationContext();
		messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages(
				"commonMessages");
		messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages(
				"ProgressAndToast");
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// getStringExtra returns null for a missing key, so serialNumber, email, pwd, AccountId
		// and location may become null here even though some start as "".
		if (getIntent().getExtras() != null) {
			serialNumber = getIntent().getStringExtra("SerialNumbers");
			token = getIntent().getStringExtra("Tokens");
			deviceName = getIntent().getStringExtra("DeviceNames");
			isStart = getIntent().getBooleanExtra("isStart", false);
			isFromSelectAccount = getIntent().getBooleanExtra(
					"isFromSelectAccount", false);
			// The restore flag lives on the application object, so it is shared with other
			// components; onBackPressed resets it to false.
			secuRemoteSmartApp.isRestoreAccountRunning = getIntent()
					.getBooleanExtra("isAllowRestoreAccount", false);
			isForDeleteDevice = getIntent().getBooleanExtra("isForDeleteDevice",
					false);
			email = getIntent().getStringExtra("Email");
			pwd = getIntent().getStringExtra("Password");
			AccountId = getIntent().getStringExtra("AccountId");
			isForAddUser = getIntent().getBooleanExtra("isForAddUser", false);
			location = getIntent().getStringExtra("srDeviceLocation");
		}

		// To retrieve user information of allowed admin
		if (secuRemoteSmartApp.isRestoreAccountRunning) {
			// Only restore mode builds this filter; the validate click registers it together with
			// Utils.makeFirmwareUpgradeIntentFilter, and only in that mode.
			intentFilter = new IntentFilter();
			intentFilter.addAction("com.pelmeren.hickorysmart.ACTION_UPDATE_SERVICE_FAIL");
		} else if (isForDeleteDevice) {
			if (AccountId != null) {
				currentDeviceAccountId = AccountId;
			} else {
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp
						.getLogFilePath(), "ValidateAdminDetails",
						"To Delete Device: AccountID = NULL, EmailID = "
								+ email);
			}
		}
		// To select another account
		else if (isFromSelectAccount) {
			if (AccountId != null) {
				currentDeviceAccountId = AccountId;
			} else {
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp
						.getLogFilePath(), "ValidateAdminDetails",
						"From Select Account: AccountID = NULL, EmailID = "
								+ email);
			}
		} else if (!isForAddUser) {
			// Must run before the lookup below, because it supplies the serial number that the
			// database query uses as its key.
			checkHomeSerialNumber();
			// To perform client validation
			currentDeviceAccountId = secuRemoteSmartApp.getDbhelper()
					.getFieldWebDevice("AccountID", homeDeviceSerialNumber);
		}
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
				"ValidateAdminDetails", "Called: To delete Device? = "
						+ isForDeleteDevice + ", To select account? = "
						+ isFromSelectAccount + ", Current Device AccountId = "
						+ currentDeviceAccountId + ", To Restore Account ? = "
						+ secuRemoteSmartApp.isRestoreAccountRunning);
		// Called last because the prefill and remember-me logic depend on the mode flags and
		// currentDeviceAccountId resolved above.
		settingComponents();
	}

	/**
	 * Resolves the serial number of the device shown on the home screen,
	 * falling back to the values held by SecuRemoteSmart.
	 */
	private void checkHomeSerialNumber() {
		// Lookup order is the stored preference, then the static home_screen_device_name, then the
		// BDA serial number. If none yields a value, the field stays blank.
		homeDeviceSerialNumber = secuRemoteSmartApp.getPreferences().getString(
				"home_screen_device_name", "");
		if (homeDeviceSerialNumber == null
				|| !(homeDeviceSerialNumber.length() > 0)) {
			if (SecuRemoteSmart.home_screen_device_name != null
					&& SecuRemoteSmart.home_screen_device_name.length() > 0) {
				homeDeviceSerialNumber = SecuRemoteSmart.home_screen_device_name;
			} else if (SecuRemoteSmart.BDA != null
					&& SecuRemoteSmart.BDA.getDeviceSerialNumber() != null) {
				homeDeviceSerialNumber = SecuRemoteSmart.BDA
						.getDeviceSerialNumber();
			}
		}
	}

	/**
	 * Wires the title bar, the prefill, the show/hide toggle, the validate action and the
	 * text-size bar, then applies the saved text size, the remember-me state and focus. The last
	 * three must follow the prefill: rememberMeOptions may clear the password set here, and
	 * checkFocus reads the rememberMe value it loads.
	 */
	private void settingComponents() {
		TextView txtBack = (TextView) findViewById(R.id.title_bar_back);
		TextView txtTitle = (TextView) findViewById(R.id.title_bar_header);
		TextView txtHelp = (TextView) findViewById(R.id.title_bar_help);
		txtBack.setText(getString(R.string.smart_back));
		txtBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears focus and hides the keyboard before leaving, so the keyboard does not
				// linger over the previous screen.
				edtEmail.clearFocus();
				edtPassword.clearFocus();
				if (inputMethodManager != null) {
					inputMethodManager.hideSoftInputFromWindow(getWindow()
							.getDecorView().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Goes through the overridden onBackPressed, which also unregisters the receiver
				// and resets the restore flag.
				onBackPressed();
			}
		});
		txtTitle.setText(getString(R.string.smart_validate_admin));
		txtHelp.setText(getString(R.string.smart_help));
		txtHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent helpIntent = new Intent(ValidateAdminDetails.this,
						HelpTopicActivity.class);
				startActivity(helpIntent);
			}
		});
		edtEmail = (EditText) findViewById(R.id.edt_email);
		edtPassword = (EditText) findViewById(R.id.edt_password);
		emailId = "";
		// In select-account mode the email comes from the extras, and the password comes from the
		// pwd extra or, failing that, from the stored encoded password for that email. All other
		// modes read both values from the database by currentDeviceAccountId.
		if (isFromSelectAccount) {
			emailId = email;
			String encodedpassword = secuRemoteSmartApp.getDbhelper()
					.getPasswordFromEmail(email);
			if (pwd != null) {
				password = Utils.decodeBase64pass(pwd);
			} else if (encodedpassword != null) {
				password = Utils.decodeBase64pass(encodedpassword);
			}
		} else {
			if (currentDeviceAccountId != null
					&& currentDeviceAccountId.trim().length() > 0)
				emailId = secuRemoteSmartApp.getDbhelper()
						.getFieldWebDeviceFromAccountID("EmailAddress",
								currentDeviceAccountId);

			// Without an account ID the password keeps its field initializer value, so the
			// password box starts empty.
			if (currentDeviceAccountId != null
					&& currentDeviceAccountId.trim().length() > 0) {
				password = secuRemoteSmartApp.getDbhelper()
						.getFieldWebDeviceFromAccountID("Password",
								currentDeviceAccountId);
				password = Utils.decodeBase64pass(password);
			}
		}
		edtEmail.setText(emailId);
		edtEmail.setSelection(edtEmail.getText().toString().trim().length());
		// This may be cleared again by rememberMeOptions when the remember state is 0.
		edtPassword.setText(password);

		TextView tvForgotPwd = (TextView) findViewById(R.id.tv_forgot_pwd);
		tvForgotPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "https://portal.lockvendor.example/Authenticate/Password-Recovery";
				// Hands the recovery address to whatever app handles ACTION_VIEW for it, usually a
				// browser.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		seekBar = (SeekBar) findViewById(R.id.seekbar);
		final Button btnShow = (Button) findViewById(R.id.btn_show_hide);
		btnShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The button label is the state: "Show" means the password is currently masked, so
				// a tap unmasks it and relabels the button "Hide"; any other label masks it again.
				if (btnShow.getText().toString().trim().equals("Show")) {
					btnShow.setText("Hide");
					edtPassword
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				} else {
					btnShow.setText("Show");
					edtPassword
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}
				// Moves the cursor back to the end after the transformation method is swapped.
				edtPassword.setSelection(edtPassword.getText().toString().trim()
						.length());
			}
		});
		TextView txtValidateAdmin = (TextView) findViewById(R.id.validate_admin);
		txtValidateAdmin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// checkNullField returns "" when the input passes; otherwise it returns the first
				// failing rule's message, which is shown without any network call.
				String message = checkNullField();
				if (message.trim().length() == 0) {
					if (ApacheUtils.isNetworkAvailable(ValidateAdminDetails.this)) {
						// The receiver is registered before the request so that a failure reported
						// later by the web-service sync started in checkAccountRestore reaches
						// this screen. isBrdocasterRegister lets removedBrodecaster unregister it
						// once; unregisterReceiver drops both filter registrations together.
						if (secuRemoteSmartApp.isRestoreAccountRunning) {
							ValidateAdminDetails.this.registerReceiver(
									mGattUpdateReceiver,
									Utils.makeFirmwareUpgradeIntentFilter());
							ValidateAdminDetails.this.registerReceiver(
									mGattUpdateReceiver, intentFilter);
							isBrdocasterRegister = true;
						}

						// The progress dialog stays up across the asynchronous call and is closed
						// by dismissProgress, which every alert path also calls.
						progressColors = ProgressColors
								.show(ValidateAdminDetails.this,
										Utils.getMessagesByKey(
												messagesModelProgress
														.getMessages(),
												"smart_progrss_validating_administrator")
												.getValue(), false, false);
						ProgressColors.removedHander(true);
						SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
						secuRemoteRequest
								.setProtocolVer(getString(R.string.smart_protocol));
						UserDevice userDevice = new UserDevice();
						// The device ID is sent with its dashes removed; OperableSRDevices builds
						// the same stripped form, while checkParam below checks the raw value.
						userDevice.setId(Utils.getUdid().replaceAll("-", ""));
						userDevice.setAppPlatform(getString(R.string.smart_device));
						userDevice
								.setAppVersion(getString((R.string.smart_app_version)));
						secuRemoteRequest.setUserDevice(userDevice);
						Request request = new Request();
						request.setId(ApacheUtils.getRequestId());
						request.setType("AdministratorLookup");
						AdministratorLookup administratorLookup = new AdministratorLookup();
						administratorLookup.setEmailAddress(edtEmail.getText()
								.toString().trim());
						// Both forms are captured for the callbacks. The Base64 form goes to the
						// server and into the database, and the trimmed plain form is forwarded to
						// ChooseExistingAccountActivity.
						final String plainPassword = edtPassword.getText().toString()
								.trim();
						final String encodedPassword = ApacheUtils
								.encodeBase64password(plainPassword);
						administratorLookup.setPassword(encodedPassword);
						request.setAdministratorLookup(administratorLookup);
						Requests requests = new Requests();
						requests.setRequest(request);
						secuRemoteRequest.setRequests(requests);
						// Every parameter must pass checkParam before anything is sent; if one
						// fails, the request is dropped and only the progress dialog is closed.
						if (ApacheUtils.checkParam(
								"secuRemoteSmartApp Device ID", Utils.getUdid(),
								ValidateAdminDetails.this)
								&& ApacheUtils.checkParam(
										"edt email getText", edtEmail.getText()
												.toString(),
										ValidateAdminDetails.this)
								&& ApacheUtils.checkParam(
										"edt password gettText",
										edtPassword.getText().toString(),
										ValidateAdminDetails.this)
								&& ApacheUtils.checkParam("encodedPassword",
										encodedPassword,
										ValidateAdminDetails.this)
								&& ApacheUtils.checkParam(
										"Apache Utils Request ID",
										ApacheUtils.getRequestId(),
										ValidateAdminDetails.this)) {
							// isShowSRDeviceInfoLog chooses between dumping the full request and
							// writing a one-line log entry.
							if (ApacheUtils.isShowSRDeviceInfoLog) {
								ApacheUtils.webRequestLogPrint(secuRemoteRequest);
							} else {
								SecuRemoteSmartApp
										.writeToFile(
												SecuRemoteSmartApp
														.getLogFilePath(),
												"ValidateAdminDetails",
												"WS [AdministratorLookup] : Called.");
							}
							secuRemoteSmartApp
									.provideRequestApi()
									.administratorLookup(
											secuRemoteRequest,
											new Callback<SecuRemoteResponse>() {
												@Override
												public void success(
														SecuRemoteResponse secuRemoteResponse,
														Response response) {
													if (secuRemoteResponse != null) {
														ApacheUtils
																.webResponseLogPrint(secuRemoteResponse);

														com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse
																.getResponses()
																.getResponse();
														if (secuResponse != null) {
															// In restore mode the progress dialog stays open
															// because the OperableSRDevices call follows;
															// checkAccountRestore, a failure callback or the
															// receiver closes it later.
															if (!secuRemoteSmartApp.isRestoreAccountRunning)
																dismissProgress();
															Result result = secuResponse
																	.getResult();
															// The comparison is case-sensitive against "True";
															// any other value, including "true", takes the error
															// branch.
															if (result
																	.getSuccess()
																	.equals("True")) {
																AdministratorInformation administratorInformation = secuResponse
																		.getAdministratorInformation();
																if (administratorInformation != null) {
																	String adminId = administratorInformation
																			.getAdminId();
																	String emailAddress = administratorInformation
																			.getEmailAddress();
																	Accounts accounts = administratorInformation
																			.getAccounts();
																	// A missing Accounts block is treated as "account
																	// not found"; a present block with a null list does
																	// nothing further.
																	if (accounts != null) {
																		adminAccountList = (ArrayList<AccountInformation>) accounts
																				.getAccountInformationList();
																		if (adminAccountList != null) {
																			ApacheUtils
																					.printDebugLog(
																							5,
																							"got response of AdministratorLookup "
																									+ secuRemoteSmartApp.isRestoreAccountRunning);
																			// Restore mode first collects the administrator's
																			// account IDs for the intersection in
																			// checkAccountRestore; otherwise the result goes
																			// straight to gotoSelectAccount.
																			if (secuRemoteSmartApp.isRestoreAccountRunning) {
																				ApacheUtils
																						.printDebugLog(
																								4,
																								"admim lookup- account restore");
																				accountList = new ArrayList<String>();
																				for (AccountInformation accountInfo : adminAccountList) {
																					accountList
																							.add(accountInfo
																									.getAccountId());
																				}
																				OperableSRDevices(
																						emailAddress,
																						encodedPassword,
																						adminId,
																						plainPassword);
																			} else
																				gotoSelectAccount(
																						emailAddress,
																						encodedPassword,
																						adminId,
																						plainPassword);
																		}
																	} else {
																		// account
																		// not
																		// found
																		if (isStart) {
																			// When started with isStart, the not-found dialog
																			// offers yes or no, so the caller can proceed with
																			// the typed credentials; otherwise an OK-only dialog
																			// explains that the details are invalid for the
																			// device.
																			ServerMessages serverMessages = Utils
																					.getMessagesByKey(
																							messagesModel
																									.getMessages(),
																							"smart_error_account_not_found");
																			showBypassDialog(
																					serverMessages
																							.getHeader(),
																					serverMessages
																							.getValue());
																		} else {
																			ServerMessages serverMessages = Utils
																					.getMessagesByKey(
																							messagesModel
																									.getMessages(),
																							"smart_invalide_admin_info");

																			String str;
																			// The device's logical name is merged into the
																			// message only when BDA exists and has a non-empty
																			// name; otherwise the device template text is shown
																			// unchanged.
																			if (SecuRemoteSmart.BDA != null
																					&& SecuRemoteSmart.BDA
																					.getLogicalName() != null
																					&& SecuRemoteSmart.BDA
																							.getLogicalName()
																							.length() > 0) {
																				str = Messages
																						.getAlisWithMessage(
																								false,
																								SecuRemoteSmart.BDA
																										.getLogicalName(),
																								serverMessages
																										.getValueDevice());
																			} else {
																				str = serverMessages
																						.getValueDevice();
																			}

																			showBypassDialog(
																					serverMessages
																							.getHeader(),
																					str);
																		}
																	}
																}
															} else {
																// The server's own error text is shown. For
																// AdministratorInsufficientSecurity the app-level
																// admin state is either reloaded for the home
																// device, when it was validated before, or cleared.
																hideSoftKeyboard();
																displayAlert(
																		"Server Alert",
																		result.getErrorMessage(),
																		true);

																if (result
																		.getError() != null
																		&& result
																				.getError()
																				.equals("AdministratorInsufficientSecurity")) {
																	// This uses homeDeviceSerialNumber, which is blank
																	// unless the screen opened in plain validation mode.
																	boolean isValidated = secuRemoteSmartApp
																			.amIValidated(homeDeviceSerialNumber);

																	if (isValidated) {
																		// account
																		// already
																		// validated
																		secuRemoteSmartApp
																				.setAdminDetails(homeDeviceSerialNumber);

																	} else {
																		secuRemoteSmartApp
																				.setAccountId("");
																		secuRemoteSmartApp
																				.setAdminValidated(false);
																		secuRemoteSmartApp
																				.setAdminId("");
																	}
																}
															}
														}
													}
												}

												@Override
												public void failure(
														RetrofitError error) {
													// Used when Retrofit delivers no error object, so
													// the log line always has text.
													String meg = "SRO Connection Failure";
													if (error != null)
														meg = error.getMessage();
													SecuRemoteSmartApp
															.writeToFile(
																	SecuRemoteSmartApp
																			.getLogFilePath(),
																	"ValidateAdminDetails",
																	"WS [AdministratorLookup] : Failure response = "
																			+ meg);
													// displayAlert dismisses the progress dialog as
													// well; the second call does nothing because
													// dismissProgress checks isShowing first.
													dismissProgress();
													hideSoftKeyboard();
													ServerMessages serverMessages = Utils
															.getMessagesByKey(
																	messagesModel
																			.getMessages(),
																	"kMsgMegNetworkErrorNoWebPortalAccess");
													displayAlert(
															serverMessages
																	.getHeader(),
															serverMessages
																	.getValue(),
															true);
												}
											});
						} else {
							// A parameter check failed and nothing was sent, so only the progress
							// dialog needs closing.
							dismissProgress();
						}
					} else {
						// Without network no progress dialog was shown; only the keyboard is
						// hidden and the alert raised.
						hideSoftKeyboard();
						ServerMessages serverMessages = Utils.getMessagesByKey(
								messagesModel.getMessages(),
								"kMsgMegNetworkErrorInternetNotReachable");
						displayAlert(serverMessages.getHeader(),
								serverMessages.getValue(), true);
					}
				} else {
					// Local input validation failed; the message comes from checkNullField.
					displayAlert(getString(R.string.smart_alert), message, true);
				}
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress is saved only when the drag ends, not on every step; setPrefTextSize
				// reads it back on the next open.
				SharedPreferences.Editor editor = secuRemoteSmartApp
						.getPreferences().edit();
				editor.putInt("ValidateAdminDetailsTextPref",
						seekBar.getProgress());
				editor.apply();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser) {
					// The text size is 11 plus the bar position in sp; position 8 gives 19. Only
					// user drags resize here, because setPrefTextSize applies sizes itself after
					// its programmatic setProgress.
					float textSize = (float) (11 + progress);

					edtEmail.setTextSize(textSize);
					edtPassword.setTextSize(textSize);
				}
			}
		});

		setPrefTextSize();

		rememberMeOptions();

		checkFocus();
	}

	/**
	 * First records in isCheckValidation whether the current device's account is among the
	 * administrator's accounts. Add-user mode, or any non-delete mode with a serial number, then
	 * forwards to account selection. Otherwise, on a match, it saves the credentials and returns
	 * RESULT_OK; without a match it shows the invalid-admin alert and keeps the screen open for
	 * another try.
	 */
	private void gotoSelectAccount(String emailAddress,
			String encodedPassword, String adminId, String plainPassword) {
		ApacheUtils.printDebugLog(Log.INFO, "gotoSelectAccount");
		boolean isFoundMe = false;
		for (AccountInformation accountInformation : adminAccountList) {
			// A null currentDeviceAccountId never equals an account ID, so add-user mode always
			// ends with isFoundMe false.
			if (accountInformation.getAccountId()
					.equals(currentDeviceAccountId)) {
				isFoundMe = true;
				break;
			}
		}
		secuRemoteSmartApp.isCheckValidation = isFoundMe;
		// Delete-device mode skips forwarding even with a serial number and always takes the
		// validation branch.
		if (isForAddUser || (!isForDeleteDevice && serialNumber != null
				&& serialNumber.trim().length() > 0)) {
			ArrayList<DevKitModel> arrayList = new ArrayList<DevKitModel>();
			for (AccountInformation accountInformation : adminAccountList) {
				arrayList.add(new DevKitModel(accountInformation.getName(),
						accountInformation.getAccountId()));
			}
			Intent chooseExistingIntent = new Intent(ValidateAdminDetails.this,
					ChooseExistingAccountActivity.class);
			PassingObject passingObject = new PassingObject(serialNumber,
					token, deviceName, emailAddress, encodedPassword, adminId,
					arrayList);
			// The PassingObject carries the encoded password and the account list, while the plain
			// password and the current remember state go as separate extras.
			chooseExistingIntent.putExtra("PassingObjects", passingObject);
			chooseExistingIntent.putExtra("RememberMe", rememberMe);
			chooseExistingIntent.putExtra("plainPassword", plainPassword);
			chooseExistingIntent.putExtra("isForAddUser", isForAddUser);
			chooseExistingIntent.putExtra("srDeviceLocation", location);
			startActivity(chooseExistingIntent);
			// The screen finishes with the result still cancelled; the next activity takes over
			// the flow.
			finish();
		} else {
			if (isFoundMe) {
				// Overwrites the stored email and encoded password for this account with the
				// values that just passed the lookup.
				secuRemoteSmartApp.getDbhelper().updateFieldWebDeviceByAccId(
						"EmailAddress", edtEmail.getText().toString().trim(),
						currentDeviceAccountId);
				secuRemoteSmartApp.getDbhelper().updateFieldWebDeviceByAccId(
						"Password", encodedPassword, currentDeviceAccountId);
				SecuRemoteSmartApp.writeToFile(
						SecuRemoteSmartApp.getLogFilePath(),
						"ValidateAdminDetails",
						"WS [AdministratorLookup] : Current Device AccountID = "
								+ currentDeviceAccountId);
				SecuRemoteSmartApp.writeToFile(
						SecuRemoteSmartApp.getLogFilePath(),
						"ValidateAdminDetails",
						"WS [AdministratorLookup] : Remember me? = "
								+ rememberMe);

				// App-level validation state is set only when both IDs are non-empty. A remember
				// state of 0 is promoted to 2 before saving, while 1 is kept; the record is saved
				// in both branches.
				if (adminId != null && adminId.length() > 0
						&& currentDeviceAccountId != null
						&& currentDeviceAccountId.length() > 0) {
					secuRemoteSmartApp.setAccountId(currentDeviceAccountId);
					secuRemoteSmartApp.setAdminValidated(true);
					secuRemoteSmartApp.setAdminId(adminId);
					if (rememberMe == 0)
						rememberMe = 2;
					secuRemoteSmartApp.getDbhelper().saveValidatedAccounts(
							adminId, currentDeviceAccountId, rememberMe);
				} else {
					secuRemoteSmartApp.getDbhelper().saveValidatedAccounts(
							adminId, currentDeviceAccountId, rememberMe);
				}
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			} else {
				// The administrator does not own the current device's account, so the alert names
				// the home device's alias.
				String home_screen_device_alias = secuRemoteSmartApp
						.getDbhelper().getAliasName(homeDeviceSerialNumber);
				ServerMessages serverMessages = Utils.getMessagesByKey(
						messagesModel.getMessages(), "smart_invalide_admin_info");
				String msgWithDevice = Messages.getAlisWithMessage(false,
						home_screen_device_alias, serverMessages.getValueDevice());
				displayAlert(serverMessages.getHeader(), msgWithDevice, true);
			}
		}
	}

	/**
	 * With a prefilled email, the password field gets focus unless a password is present and
	 * remember is nonzero. For example, with an email present, a password present and remember at
	 * 0, focus still goes to the password field; without an email, focus goes to the email field.
	 */
	private void checkFocus() {
		if (emailId != null && emailId.trim().length() > 0) {
			edtEmail.clearFocus();
			if (password != null && password.length() > 0 && rememberMe != 0)
				edtPassword.clearFocus();
			else
				edtPassword.requestFocus();
		} else
			edtEmail.requestFocus();
	}

	/**
	 * Select-account mode without an email forces 0. Otherwise the stored status for the current
	 * account is used, with -1 from the database mapped to 0, and 0 is used when there is no
	 * account.
	 */
	private void rememberMeOptions() {
		imgRememberMe = (ImageView) findViewById(R.id.img_remember_me);
		if (isFromSelectAccount
				&& (emailId == null || emailId.length() == 0)) {
			SecuRemoteSmartApp.writeToFile(
					SecuRemoteSmartApp.getLogFilePath(), "ValidateAdminDetails",
					"@rememberMeOptions: is from 'Select Account'? = "
							+ isFromSelectAccount);
			rememberMe = 0;
		}else if(currentDeviceAccountId != null
				&& currentDeviceAccountId.length() > 0){
			rememberMe = secuRemoteSmartApp.getDbhelper()
					.getRememberStatus(currentDeviceAccountId);
			if(rememberMe==-1)
				rememberMe=0;
		}else
			rememberMe = 0;
		
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
				"ValidateAdminDetails", "@rememberMeOptions: Remember me? = "
						+ rememberMe);
		toggleRememberMe(rememberMe);

		// With remember off, the prefilled password is wiped so it must be retyped. Otherwise the
		// keyboard is kept hidden, since both fields are already filled.
		if(rememberMe==0){
			edtPassword.setText("");
		}else{
			try {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		imgRememberMe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A tap cycles 0 or 2 to 1 and 1 to 0, so a saved 2 becomes 1 on the first tap.
				if (rememberMe == 0 || rememberMe == 2) {
					rememberMe = 1;
				} else if (rememberMe == 1) {
					rememberMe = 0;
				}
				toggleRememberMe(rememberMe);
			}
		});
	}

	/**
	 * Only the value 1 shows the on image; 0 and 2 both show off.
	 */
	private void toggleRememberMe(int passed) {
		imgRememberMe
				.setImageResource(passed == 1 ? R.drawable.on_btn : R.drawable.off_btn);
	}

	private void setPrefTextSize() {
		// The default position 8 gives a 19sp starting size when nothing has been saved yet.
		int progress = secuRemoteSmartApp.getPreferences().getInt(
				"ValidateAdminDetailsTextPref", 8);
		float textSize = (float) (11 + progress);

		seekBar.setProgress(progress);
		edtEmail.setTextSize(textSize);
		edtPassword.setTextSize(textSize);
	}

	/**
	 * Rules are checked in order and the first failure wins. Emptiness is checked on trimmed text,
	 * but the minimum of 8 is checked on the untrimmed text.
	 */
	private String checkNullField() {
		String message = "";
		if (edtEmail.getText().toString().trim().length() == 0) {
			message = getString(R.string.smart_error_provide_email);
		} else if (!ApacheUtils.validateEmailAddress(edtEmail.getText().toString().trim())) {
			message = getString(R.string.smart_error_provide_valid_email);
		} else if (edtPassword.getText().toString().trim().length() == 0) {
			message = getString(R.string.smart_error_enter_password);
		} else if (edtPassword.getText().toString().length() < 8) {
			message = getString(R.string.smart_error_enter_password_length_must_be);
		}
		return message;
	}

	/**
	 * If any operable device's account is also one of the administrator's accounts, the app UDID
	 * is recorded and the sync is started with the progress dialog left open for the receiver to
	 * handle. Otherwise the progress dialog closes and the normal gotoSelectAccount path runs. If
	 * either list is null, nothing happens.
	 */
	private void checkAccountRestore(String emailAddress,
			String encodedPassword, String adminId, String plainPassword) {
		if (accountList != null && opdeviceAccountList != null) {
			boolean isFountAccount = false;
			for (String account : opdeviceAccountList) {
				if (accountList.contains(account)) {
					ApacheUtils.printDebugLog(Log.WARN, "You are already user so start account restore process!!!");
					isFountAccount = true;
					break;
				}
			}
			if (isFountAccount) {
				ApacheUtils.printDebugLog(Log.WARN, "called callWebService from ValidateAdminDetails screen");
				// The UDID preference is written only when it is blank and Utils.getUdid yields a
				// value; storeUserID below runs either way.
				String deviceId = secuRemoteSmartApp.getPreferences().getString("AppUDID", "");
				if (deviceId.trim().length() == 0 && Utils.getUdid() != null
						&& Utils.getUdid().length() > 0) {
					SharedPreferences.Editor editor = secuRemoteSmartApp
							.getPreferences().edit();
					editor.putString("AppUDID", Utils.getUdid());
					editor.apply();
				}
				secuRemoteSmartApp.storeUserID(true, Utils.getUdid());
				secuRemoteSmartApp.setIsAcceptingInvitation(false);
				secuRemoteSmartApp.callWebService();
			} else {
				dismissProgress();
				ApacheUtils.printDebugLog(Log.INFO, "account not found size");
				gotoSelectAccount(emailAddress, encodedPassword, adminId,
						plainPassword);
			}
		}
	}

	/**
	 * Sends a request that carries only the device and request IDs, then hands the collected
	 * account IDs to checkAccountRestore.
	 */
	private void OperableSRDevices(final String emailAddress,
			final String encodedPassword, final String adminId,
			final String plainPassword) {
		SecuRemoteRequest securemoteRequest = new SecuRemoteRequest();
		securemoteRequest.setProtocolVer(getString(R.string.smart_protocol));

		UserDevice userDevice = new UserDevice();
		userDevice.setId(Utils.getUdid().replaceAll("-", ""));
		userDevice.setAppPlatform(getString(R.string.smart_device));
		userDevice.setAppVersion(getString((R.string.smart_app_version)));
		securemoteRequest.setUserDevice(userDevice);

		Request request = new Request();
		request.setId(ApacheUtils.getRequestId());
		request.setType("OperableSRDevices");

		Requests requests = new Requests();
		requests.setRequest(request);

		securemoteRequest.setRequests(requests);

		if (ApacheUtils.checkParam("secuRemoteSmartApp Device ID",
				Utils.getUdid(), ValidateAdminDetails.this)
				&& ApacheUtils.checkParam("Apache Utils Request ID",
						ApacheUtils.getRequestId(), ValidateAdminDetails.this)) {
			// This logging flag works the other way round from the lookup's: when set, only the
			// one-line entry is written.
			if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
				SecuRemoteSmartApp.writeToFile(
						SecuRemoteSmartApp.getLogFilePath(),
						"ValidateAdminDetails",
						"WS [OperableSRDevices] : Called.");
			} else {
				ApacheUtils.webRequestLogPrint(securemoteRequest);
			}
			secuRemoteSmartApp.provideRequestApi().OperableSRDevices(
					securemoteRequest, new Callback<SecuRemoteResponse>() {
						@Override
						public void success(
								SecuRemoteResponse secuRemoteResponse,
								Response response) {
							if (secuRemoteResponse != null) {
								ApacheUtils
										.webResponseLogPrint(secuRemoteResponse);

								com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse
										.getResponses().getResponse();
								if (secuResponse != null) {
									Result result = secuResponse.getResult();
									ApacheUtils.printDebugLog(Log.DEBUG,
											"OperableSRDevices response "
													+ result.getSuccess());
									// The list is reset before the success check, so a non-"True"
									// result or an empty device list leaves it empty.
									// checkAccountRestore then finds no match and falls back to
									// gotoSelectAccount.
									opdeviceAccountList = new ArrayList<String>();
									if (result.getSuccess()
											.equals("True")) {
										OperableSRDevices operableSRDevices = secuResponse
												.getOperableSRDevices();
										if (operableSRDevices != null) {
											List<OperableSRDeviceInformation> opdeviceList = operableSRDevices
													.getOperableSRDeviceInformationList();
											if (opdeviceList != null
													&& opdeviceList.size() > 0) {
												for (OperableSRDeviceInformation operableSRDeviceInformation : opdeviceList) {
													opdeviceAccountList
															.add(operableSRDeviceInformation
																	.getAccountId());
												}
											}
										}
									}
									checkAccountRestore(emailAddress,
											encodedPassword, adminId,
											plainPassword);
								}
							}
						}

						@Override
						public void failure(RetrofitError retrofitError) {
							String meg = "SRO Connection Failure";
							if (retrofitError != null)
								meg = retrofitError.getMessage();
							// The failure is written to the log file only when an error object
							// exists; the debug log below records it either way.
							if (retrofitError != null) {
								SecuRemoteSmartApp.writeToFile(
										SecuRemoteSmartApp.getLogFilePath(),
										"ValidateAdminDetails",
										"WS [OperableSRDevices] : Failure response = "
												+ meg);
							}
							ApacheUtils.printDebugLog(Log.DEBUG,
									"Timeout OperableSRDevices " + meg);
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
			dismissProgress();
		}
	}

	/**
	 * Always closes the progress dialog first. The message is shown through DialogActivity in a
	 * new task, and only while isAppRunning reports true; otherwise it is dropped.
	 */
	private void displayAlert(String title, String message, boolean isSingleButton) {
		dismissProgress();
		if (secuRemoteSmartApp.isAppRunning()) {
			Intent notificationActivityIntent = new Intent(this,
					DialogActivity.class);
			notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationActivityIntent.putExtra("Title", title);
			notificationActivityIntent.putExtra("Content", message);
			notificationActivityIntent.putExtra("isSingleButton", isSingleButton);
			startActivity(notificationActivityIntent);
		}
	}

	/**
	 * Shows an in-screen dialog that cannot be cancelled. With isStart it offers yes or no, and no
	 * closes the screen through onBackPressed with the result still cancelled; without isStart it
	 * shows a single OK button.
	 */
	private void showBypassDialog(String title, String msg) {
		final Dialog dialog = new Dialog(ValidateAdminDetails.this,
				R.style.DialogActivity);
		dialog.setContentView(R.layout.activity_dialog);
		dialog.setCancelable(false);
		TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView txtMessage = (TextView) dialog
				.findViewById(R.id.dialog_content);
		txtTitle.setText(title);
		txtMessage.setText(msg);
		Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		LinearLayout hideLayout = (LinearLayout) dialog
				.findViewById(R.id.dialog_hide_layout);
		// The hidden layout holds the cancel button, so it is shown only when a two-button choice
		// is offered.
		if (!isStart) {
			btnOk.setText(getString(R.string.smart_ok));
			hideLayout.setVisibility(View.GONE);
		} else {
			btnOk.setText(getString(R.string.smart_yes));
			hideLayout.setVisibility(View.VISIBLE);
			Button btnCancel = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
			btnCancel.setText(getString(R.string.smart_no));
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					onBackPressed();
				}
			});
		}

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				// Yes returns RESULT_OK with PressedYes and the typed email and trimmed plain
				// password; without isStart, OK only closes the dialog.
				if (isStart) {
					Intent passingIntent = new Intent();
					passingIntent.putExtra("PressedYes", true);
					passingIntent.putExtra("PassingEmail", edtEmail.getText()
							.toString().trim());
					passingIntent.putExtra("PassingPassword", edtPassword
							.getText().toString().trim());
					setResult(RESULT_OK, passingIntent);
					ValidateAdminDetails.this.onBackPressed();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Hides the keyboard by changing the window's soft-input state rather than calling the input
	 * method manager, after clearing focus from both fields.
	 */
	private void hideSoftKeyboard() {
		edtEmail.clearFocus();
		edtPassword.clearFocus();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Below ECLAIR the platform does not dispatch onBackPressed, so the first back press is
		// routed there by hand; newer versions reach it through the superclass.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK
				&& keyEvent.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	public void onBackPressed() {
		// Must run before the flag reset below, because removedBrodecaster only unregisters while
		// the restore flag is still true.
		removedBrodecaster();
		secuRemoteSmartApp.isRestoreAccountRunning = false;
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports the app as active to the application object each time this screen comes to the
		// foreground.
		secuRemoteSmartApp.SRAppActive();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// It unregisters only if restore is still flagged and the receiver is registered; the
		// progress dialog is closed so it does not outlive the activity.
		removedBrodecaster();
		dismissProgress();
	}

	/*************************************
	 * Progress Dialog Dismiss
	 *************************************/
	private void dismissProgress() {
		// Guards against a dialog that was never created or is already closed, so every path may
		// call this freely.
		if (progressColors != null && progressColors.isShowing()) {
			progressColors.cancel();
		}
	}

	/**
	 * Set at validate time in restore mode and cleared just before unregistering, so repeated
	 * calls unregister only once.
	 */
	boolean isBrdocasterRegister = false;
	IntentFilter intentFilter = null;

	// Unregister Broadcast receiver

	private void removedBrodecaster() {
		// Any exception from unregistering, such as IllegalArgumentException for a receiver that
		// is not registered, is swallowed.
		try {
			if (secuRemoteSmartApp.isRestoreAccountRunning
					&& isBrdocasterRegister && mGattUpdateReceiver != null) {
				isBrdocasterRegister = false;
				unregisterReceiver(mGattUpdateReceiver);
			}
		} catch (IllegalArgumentException ex) {

		} catch (Exception e) {
		}
	}
	
	/**
	 * Handles two actions during restore; which ones arrive depends on the filters registered at
	 * validate time.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@SuppressLint("NewApi") @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// A service failure unregisters the receiver. The alert appears only if the progress
			// dialog is still showing, so a late broadcast after the flow has finished stays
			// silent.
			if ("com.pelmeren.hickorysmart.ACTION_UPDATE_SERVICE_FAIL".equals(action)) {
				removedBrodecaster();
				if (progressColors != null && progressColors.isShowing()) {
					dismissProgress();
				String msg = "";
				if (intent.getStringExtra("errorCode") != null) {
					msg = intent.getStringExtra("errorCode");
				}
				// A missing or empty errorCode extra falls back to a fixed message.
				if (msg == null || !(msg.length() > 0)) {
					msg = "Could Not retrive info";
				}
				displayAlert(getString(R.string.smart_alert), msg, true);
				}
			} else if ("com.pelmeren.hickorysmart.ACTION_INTERNET_CONNECTION_LOST".equalsIgnoreCase(action)) {
				// A lost connection also unregisters, and it alerts even when no progress dialog
				// is showing.
				removedBrodecaster();
				ServerMessages serverMessages = Utils.getMessagesByKey(
						messagesModel.getMessages(),
						"kMsgMegNetworkErrorNoWebPortalAccess");
				displayAlert(serverMessages.getHeader(), serverMessages.getValue(), true);
			}
		}
	};
}
