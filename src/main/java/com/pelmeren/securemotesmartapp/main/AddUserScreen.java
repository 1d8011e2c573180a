/*
 * Adds a user to an account, edits an existing one, or, in the account-creation and select-user
 * flows, creates the user and then registers this phone and an SR device. isValid snapshots
 * trimmed field values, addMe or updateMe sends the request, and the Retrofit callback passes the
 * new user to addOrUpdateUserDone. That continues to an invite code, to registerUserDevice then
 * registerSRDevice, or to OperableSRDevices. manageFailureRequest then drains queued accounts and
 * serial numbers one call at a time before goForSecuremote opens the main screen. Callbacks share
 * mutable fields such as serialNumber, the queues and the progress dialog, so the steps must run
 * in this order.
 */
package com.pelmeren.securemotesmartapp.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.bgservice.RemoteOperationService;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.ScanRegisterDevicesInBackground;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.common.ValidateLogin;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.pelmeren.securemotesmartapp.wrappers.AddUser;
import com.pelmeren.securemotesmartapp.wrappers.AddUserDevice;
import com.pelmeren.securemotesmartapp.wrappers.AuthorizedUserDevice;
import com.pelmeren.securemotesmartapp.wrappers.GroupInfo;
import com.pelmeren.securemotesmartapp.wrappers.Groups;
import com.pelmeren.securemotesmartapp.wrappers.Invite;
import com.pelmeren.securemotesmartapp.wrappers.InviteUserDevice;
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
import com.pelmeren.securemotesmartapp.wrappers.UpdateUser;
import com.pelmeren.securemotesmartapp.wrappers.UserDevice;
import com.pelmeren.securemotesmartapp.wrappers.UserDeviceInformation;
import com.pelmeren.securemotesmartapp.wrappers.UserDeviceList;
import com.pelmeren.securemotesmartapp.wrappers.UserDevices;
import com.pelmeren.securemotesmartapp.wrappers.UserInformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements the ValidateLogin success listener so that the online admin check started by
 * validateLoginOnline can report back through onValidateCompleted and continue the invite.
 */
public class AddUserScreen extends BaseActivity implements
		ValidateLogin.OnvalidateSuccessListener {
	/**
	 * Form inputs. isValid reads and trims all six, and in update mode every text change is
	 * compared against userinfo to decide whether the Done button is enabled.
	 */
	private EditText edtFname, edtMname, edtLname, edtEmail, edtDept, edtTitle;
	/**
	 * Salutation sent with AddUser and UpdateUser. onCreate sets it to the Mr string, then
	 * onRadioButtonClicked or setSalutation replace it; isValid rejects the form while it is null
	 * or empty.
	 */
	private String strsatu;
	/**
	 * Trimmed copies of the inputs written by isValid. addMe and updateMe read these rather than
	 * the views, so they hold whatever the last successful validation saw. strAccountEmail comes
	 * from the intent instead and is stored with the registered device.
	 */
	private String strFname = "", strMname = "", strLname = "",
			strAccountEmail = "", strEmail = "", strDept = "", strTitle = "";
	private SecuRemoteSmartApp secuRemoteSmartApp;
	TextView txtDone;
	/**
	 * Home SR device serial resolved by checkHomeSerialNumber. addMe and updateMe use it to decide
	 * whether the admin is validated and which account the user belongs to.
	 */
	private String homeDeviceSerialNumber = "";
	/**
	 * Set only when the intent carries UserInfo. A non-null value puts the screen in update mode,
	 * supplies userid for UpdateUser and is the baseline for change detection.
	 */
	UserInformation userinfo;
	String userid = "";
	/**
	 * Message catalogs looked up by key: commonMessages for alert headers and texts,
	 * ProgressAndToast for progress and toast wording.
	 */
	private MessagesModel messagesModel;
	private MessagesModel messagesModelProgress;
	/**
	 * The one progress dialog handle shared by every step. dismissProgress and showProgressBar act
	 * on whichever instance is current, and ShowProgress replaces it with a new one.
	 */
	private ProgressColors progressColors;
	/**
	 * Set by flows that leave this screen so the next onPause unregisters mDataReceiver. onPause
	 * then raises isReceiverRegister so that onResume registers it again if the user comes back.
	 */
	private boolean isReceiverUnRegister = false;
	private boolean isReceiverRegister = false;
	/**
	 * Raised in user-list mode when the invite request fails. By then addMe has already created
	 * the user on the server, so the confirm button calls generateInviteCode again instead of
	 * adding the user a second time.
	 */
	private boolean isInvitationFailed = false;
	/**
	 * Resumes SR device registration after a scan. A broadcast tagged findtokenscan that carries a
	 * scan security token stores it as SRDeviceScreen.FactoryResetToken, which registerSRDevice
	 * sends, and the registration is retried with the user saved in userInfoRetry.
	 */
	private final BroadcastReceiver mDataReceiver = new BroadcastReceiver() {
		@SuppressLint("NewApi")
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Any received broadcast closes the current progress dialog first, including
			// broadcasts with other actions.
			dismissProgress();
			if ("com.pelmeren.hickorysmart.ACTION_SEND_DATA".equals(action)) {
				String scantoken = null;
				if (intent.getStringExtra("findtoken") != null) {
					scantoken = intent.getStringExtra("findtoken");
				}
				// Only the scan-result marker is handled. Other findtoken values are ignored once
				// the progress dialog has been closed.
				if (scantoken != null && scantoken.length() > 0
						&& scantoken.equalsIgnoreCase("findtokenscan")) {
					dismissProgress();
					String securityToken = "";
					if (intent.getStringExtra("scansecuritytoken") != null) {
						securityToken = intent
								.getStringExtra("scansecuritytoken");
					}
					// An empty or missing token means no usable scan result, so the not-found
					// alert is shown instead. When a serial number is known, it is combined with
					// the alert text through Messages.getAlisWithMessage.
					if (securityToken != null && securityToken.length() > 0) {
						SRDeviceScreen.FactoryResetToken = securityToken;
						ShowProgress(Utils.getMessagesByKey(
								messagesModelProgress.getMessages(),
								"smart_progrss_registering_srdevice")
								.getValueDevice());
						// userInfoRetry is set by registerSRDevice's factory-reset-token branch.
						// Passing null makes the success path skip the local user and user-device
						// records.
						if (userInfoRetry != null) {
							registerSRDevice(userInfoRetry);
						} else {
							registerSRDevice(null);
						}
					} else {
						ServerMessages serverMessages = Utils
								.getMessagesByKey(
										messagesModel.getMessages(),
										"smart_sr_not_found_sr_device");
						String alertMessage = serverMessages.getValueDevice();
						if (serialNumber != null && serialNumber.length() > 0) {
							alertMessage = Messages.getAlisWithMessage(true,
									serialNumber, alertMessage);
						}
						displayAlert(serverMessages.getHeader(), alertMessage,
								true);
					}
				}

			}
		}
	};
	TextView txtContinue, txtConfirm, tv_add_user;
	CheckBox chkContact;
	LinearLayout llInvite;
	ImageView ivSelectContact;
	RelativeLayout rlPhoneNumber;
	EditText edtPhoneNumber, edtUserDeviceName;
	/**
	 * Screen modes from the intent. Select-user shows the footer continue button and a user device
	 * name field, and user-list shows the invite panel. With neither flag set, the Add or Done
	 * header button is used.
	 */
	boolean isFromSelectUser = false, isFromUserList = false;
	/**
	 * Admin and account IDs passed in by the account-creation and select-user flows. In those
	 * modes addMe uses them instead of the validated admin state, and the device registration
	 * calls always send them.
	 */
	String addId = "", accId = "";
	/**
	 * Last serial number that OperableSRDevices saw marked as currently operable by this phone.
	 * manageFailureRequest falls back to it when the final serialNumber is not operable according
	 * to the database.
	 */
	String enableSerialNo = "";
	String lastFoundSRDevice = "";
	/**
	 * Registration data carried in by the intent for the SR device and the account;
	 * registerSRDevice and the stored web-device records use them. serialNumber is also
	 * overwritten while OperableSRDevices and manageFailureRequest walk the device list.
	 */
	String serialNumber = "", securityToken = "", srDeviceName = "",
			srDeviecLocation = "", userAcountName = "", password = "",
			userDeviceName = "";

	/**
	 * Remember-me value from the intent. Before validated accounts are saved, a zero is replaced
	 * by 2.
	 */
	int rememberMe = 0;
	/**
	 * User passed to the last registerSRDevice call that failed with a factory-reset-token error.
	 * It is kept so the broadcast receiver can retry the registration with the same user.
	 */
	private UserInformation userInfoRetry;
	ValidateLogin validateLogin = null;

	/**
	 * Request code for ValidateAdminDetails as launched by addMe and updateMe. onActivityResult
	 * reruns the add or update when that screen returns with the admin validated.
	 */
	private static final int CALLBACK_VALIDATE_ADMIN = 2222;

	/**
	 * Retry dialog shown after a factory-reset-token error. It is held in a field so its own
	 * button handlers can cancel it.
	 */
	private Dialog warningDialog;

	/**
	 * Cancels only a dialog that is currently showing, so repeated calls from several error paths
	 * do nothing once it is gone.
	 */
	private void dismissProgress() {
		if (progressColors != null && progressColors.isShowing()) {
			progressColors.cancel();
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installs the app's ExceptionHandler as the default handler for uncaught exceptions on
		// any thread, before the layout is built.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				AddUserScreen.this));
		setContentView(R.layout.add_user_screen);
		// The application object holds app-wide state: admin and account IDs, the database helper,
		// preferences and the request API are all reached through it.
		secuRemoteSmartApp = (SecuRemoteSmartApp) getApplicationContext();
		messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages(
				"commonMessages");
		messagesModelProgress = SecuRemoteSmartApp.get(this)
				.getScreenMessages("ProgressAndToast");
		// From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts from
		// other apps do not reach it; older versions lack that parameter. onResume repeats the
		// same branch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mDataReceiver, Utils.makeUsesIntentFilter(),
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mDataReceiver, Utils.makeUsesIntentFilter());
		}
		// All flow flags and registration data come from extras. Missing string extras leave those
		// fields null, and later null tests and checkParam calls see them as such.
		if (getIntent() != null) {
			isFromSelectUser = getIntent().getBooleanExtra("isFromSelectUser",
					false);
			isFromCreateAcc = getIntent().getBooleanExtra("isFromCreateAcc",
					false);
			isFromUserList = getIntent().getBooleanExtra("isFromUserList",
					false);
			addId = getIntent().getStringExtra("adminId");
			accId = getIntent().getStringExtra("accountId");
			isForAddUser = getIntent().getBooleanExtra("isForAddUser", false);

			strAccountEmail = getIntent().getStringExtra("emailAddress");
			password = getIntent().getStringExtra("password");
			serialNumber = getIntent().getStringExtra("serialNumber");
			securityToken = getIntent().getStringExtra("securityToken");
			srDeviceName = getIntent().getStringExtra("srDeviceName");
			srDeviecLocation = getIntent().getStringExtra("srDeviceLocation");
			userAcountName = getIntent().getStringExtra("userAcountName");
			rememberMe = getIntent().getIntExtra("rememberme", 0);
			userDeviceName = getIntent().getStringExtra("userDeviceName");
		}
		// Default salutation. In update mode setSalutation replaces it with the stored one.
		strsatu = getString(R.string.salutation_mr);
		// The home serial must be resolved before settingComponents runs and before any add or
		// update request reads it.
		checkHomeSerialNumber();
		settingComponents();
	}

	/**
	 * Binds views and listeners, then picks one of three layouts: update mode when userinfo is
	 * present, the invite panel in user-list mode, or the footer with a user device name field in
	 * select-user mode. The mode checks run after the userinfo block, so a user-list or
	 * select-user intent hides the Add and Done buttons even when a user was passed.
	 */
	private void settingComponents() {
		TextView txtBack = (TextView) findViewById(R.id.txtback);
		TextView txtTitle = (TextView) findViewById(R.id.txttitle);
		tv_add_user = (TextView) findViewById(R.id.tv_add_user);
		txtDone = (TextView) findViewById(R.id.txtDone);
		txtBack.setText(getString(R.string.smart_back));
		txtBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In select-user mode the caller gets RESULT_CANCELED. Otherwise onBackPressed
				// runs and reports RESULT_OK, because the select-user flag is false on this path.
				if (isFromSelectUser) {
					Intent intent = new Intent();
					setResult(RESULT_CANCELED, intent);
					finish();
				} else {
					onBackPressed();
				}
			}
		});

		txtTitle.setText(getString(R.string.sr_smart_add_user));
		tv_add_user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Add and Done both validate first, because isValid also copies the trimmed inputs
				// that addMe and updateMe send.
				if (isValid()) {
					addMe();
				}
			}
		});

		txtDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isValid()) {
					updateMe();
				}
			}
		});

		edtDept = (EditText) findViewById(R.id.etdepatment);
		edtEmail = (EditText) findViewById(R.id.edtemailid);
		edtFname = (EditText) findViewById(R.id.edtfname);
		edtLname = (EditText) findViewById(R.id.edtlname);
		edtMname = (EditText) findViewById(R.id.edtmname);
		edtTitle = (EditText) findViewById(R.id.edtitle);

		userinfo = (UserInformation) getIntent().getSerializableExtra(
				"UserInfo");

		// Update mode: the fields are prefilled and the title changes. Done starts disabled until
		// checkIsDataChangedCaseSensitive sees a difference.
		if (userinfo != null) {

			edtEmail.setText(userinfo.getEmailAddress());
			edtLname.setText(userinfo.getLastName());
			edtDept.setText(userinfo.getDepartment());
			edtTitle.setText(userinfo.getTitle());
			// A null middle initial is shown as empty text.
			edtMname.setText(userinfo.getMiddleInitial() != null ? userinfo.getMiddleInitial().trim() : "");
			edtFname.setText(userinfo.getFirstName());
			userid = userinfo.getId();

			tv_add_user.setVisibility(View.GONE);
			txtTitle.setText(getString(R.string.sr_smart_update_user_detail));
			txtDone.setVisibility(View.VISIBLE);
			txtDone.setTextColor(getResources()
					.getColor(R.color.colorNewDark));

			txtDone.setEnabled(false);
			// this is to set the focus and cursor at the end of edit text field
			edtFname.requestFocus();
			edtFname.setSelection(edtFname.length());

			// to set the salutation at the time of update
			setSalutation(userinfo);

		} else {
			txtDone.setVisibility(View.GONE);
			tv_add_user.setVisibility(View.VISIBLE);
		}

		// The watchers are attached after prefilling, so loading userinfo does not trigger change
		// detection or the leading-space clearing.
		edtFname.addTextChangedListener(new GenericTextWatcher(edtFname));
		edtMname.addTextChangedListener(new GenericTextWatcher(edtMname));
		edtLname.addTextChangedListener(new GenericTextWatcher(edtLname));
		edtDept.addTextChangedListener(new GenericTextWatcher(edtDept));
		edtTitle.addTextChangedListener(new GenericTextWatcher(edtTitle));
		edtEmail.addTextChangedListener(new GenericTextWatcher(edtEmail));

		chkContact = (CheckBox) findViewById(R.id.check_box_phone);
		llInvite = (LinearLayout) findViewById(R.id.ll_invite);
		rlPhoneNumber = (RelativeLayout) findViewById(R.id.ll_phone);
		edtPhoneNumber = (EditText) findViewById(R.id.edt_phone);
		ivSelectContact = (ImageView) findViewById(R.id.iv_select_contact);
		// The contact picker stays disabled until the SMS checkbox is ticked and, on API 23 and
		// later, CheckPermission returns OK for request 1003.
		ivSelectContact.setEnabled(false);
		txtConfirm = (TextView) findViewById(R.id.tv_confirm);
		txtContinue = (TextView) findViewById(R.id.choose_register);
		txtContinue.setText(getString(R.string.smart_validate_admin_validate_cont));
		chkContact
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// API 23 and later goes through CheckPermission for the SMS permission.
						// onActivityResult enables the phone row on OK, or unticks the box on any
						// other result. Older versions enable the row at once.
						if (chkContact.isChecked()) {
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
								Intent permissionIntent = new Intent(
										AddUserScreen.this,
										CheckPermission.class);
								permissionIntent.putExtra("permissiontype",
										"sms");
								startActivityForResult(permissionIntent,
										1003);
							} else {
								edtPhoneNumber.setEnabled(true);
								ivSelectContact.setEnabled(true);
								rlPhoneNumber.setAlpha(1);
							}

						} else {
							// Unticking disables input and dims the phone row to half opacity. The
							// typed number is kept, but isValid and showInviteCodeToUser ignore it
							// while the box is unticked.
							edtPhoneNumber.setEnabled(false);
							ivSelectContact.setEnabled(false);
							rlPhoneNumber.setAlpha(0.5f);
						}
					}
				});
		ivSelectContact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The contacts permission is requested first on API 23 and later; request 1002
				// returning OK then opens the picker.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
					Intent permissionIntent = new Intent(AddUserScreen.this,
							CheckPermission.class);
					permissionIntent.putExtra("permissiontype",
							"contact");
					startActivityForResult(permissionIntent,
							1002);
				} else {
					gotoOpenContactScreen();
				}
			}
		});

		txtConfirm.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The confirm button acts only in user-list mode, and only while it still shows
				// the get-invite-code label.
				if (isFromUserList
						&& txtConfirm.getText().toString()
								.equalsIgnoreCase(getString(R.string.getinvitecode))) {
					if (isValid()) {
						// After a failed invite the user already exists, so only the invite is
						// requested again.
						if (isInvitationFailed) {
							generateInviteCode();
						} else {
							addMe();
						}
					}
				}

			}
		});
		txtContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Continue belongs to the select-user footer; in other modes the click does
				// nothing.
				if (isFromSelectUser) {
					if (isValid()) {
						addMe();
					}
				}

			}
		});

		if (isFromUserList) {
			txtDone.setVisibility(View.GONE);
			tv_add_user.setVisibility(View.GONE);
			llInvite.setVisibility(View.VISIBLE);
		} else if (isFromSelectUser) {
			txtDone.setVisibility(View.GONE);
			tv_add_user.setVisibility(View.GONE);
			LinearLayout llfooter = (LinearLayout) findViewById(R.id.ll_footer_button);
			llfooter.setVisibility(View.VISIBLE);
			edtUserDeviceName = (EditText) findViewById(R.id.choose_userdevicename);
			edtUserDeviceName.setVisibility(View.VISIBLE);
			// The title field now hands focus on to the user device name field, which becomes the
			// last field with the Done IME action.
			edtTitle.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			edtUserDeviceName.setImeOptions(EditorInfo.IME_ACTION_DONE);
			TextView textUserNameTitle = (TextView) findViewById(R.id.list_footer);
			textUserNameTitle.setVisibility(View.VISIBLE);
			textUserNameTitle.setText(getString(R.string.usernametitle));
			textUserNameTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			edtUserDeviceName
					.addTextChangedListener(new GenericTextWatcher(
							edtUserDeviceName));
		}

	}

	/**
	 * Sets the app's allow-reset-admin-info flag while the external picker is open.
	 * onActivityResult clears it when a contact is returned, and showInviteCodeToUser clears it as
	 * well.
	 */
	private void gotoOpenContactScreen() {
		secuRemoteSmartApp.setAllowResetAdminInfo(true);
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(contactPickerIntent, 1001);
	}

	/**
	 * Name sent with InviteUserDevice and checked against local user names: the trimmed first name
	 * plus the upper-cased first letter of the trimmed last name.
	 */
	String inviteeName;

	/**
	 * Builds inviteeName, rejects it if the account already has that user name, then makes sure
	 * the admin is validated before manageAdminValidateResponse sends the invite. Example: first
	 * name " Ab " and last name "cd" give "AbC". charAt(0) needs a non-empty last name, which
	 * isValid checks before addMe or the confirm button get here.
	 */
	private void generateInviteCode() {
		inviteeName = (edtFname.getText().toString().trim())
				+ (edtLname.getText().toString().trim().charAt(0) + "")
						.toUpperCase();

		// check whether the entered name already exists
		boolean isEnteredNameIsExists = secuRemoteSmartApp.getDbhelper()
				.isUsernameExists(secuRemoteSmartApp.getAccountId(),
						inviteeName);

		if (isEnteredNameIsExists) {
			displayAlert(getString(R.string.smart_alert),
					Messages.getUserNameAlreadyExistsMessage(inviteeName), true);
		} else {
			// A validated admin either goes straight to the invite, when the app's
			// isCheckValidation flag is set, or is first re-validated online. An unvalidated admin
			// is sent to ValidateAdminDetails.
			if (secuRemoteSmartApp.isAdminValidated()) {
				if (secuRemoteSmartApp.isCheckValidation) {
					manageAdminValidateResponse();
				} else {
					validateLoginOnline(homeDeviceSerialNumber);// validate
																// online
				}
			} else {
				Intent isAdmin = new Intent(this, ValidateAdminDetails.class);
				startActivityForResult(isAdmin, 9999);
			}
		}
	}

	/**
	 * Creates a ValidateLogin for the given serial, with this activity as context, and starts the
	 * online check. An exception is only logged, so no invite follows in that case.
	 */
	protected void validateLoginOnline(String passingSerialNumber) {
		try {
			validateLogin = new ValidateLogin(AddUserScreen.this,
					passingSerialNumber, null);
			validateLogin.validateLoginOnline();
		} catch (Exception e) {
			e.printStackTrace();
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
					"SRSmartDeviceSettingsActivity",
					"Validate login Online: Exception = " + e.getMessage());
		}
	}

	@Override
	public void onValidateCompleted(boolean isValidated, String errorMsg) {
		if (isValidated) {
			manageAdminValidateResponse();
		} else if (errorMsg != null && errorMsg.length() > 0) {
			displayAlert(getString(R.string.smart_alert), errorMsg, true);
		}
	}

	/**
	 * Sends InviteUserDevice for NewUserID when the app's account matches the account stored for
	 * the home device. The home serial is read from SecuRemoteSmart.home_screen_device_name here,
	 * not homeDeviceSerialNumber, and nothing happens if it is null. On an account mismatch the
	 * admin state is cleared and ValidateAdminDetails is started without a request code.
	 */
	protected void manageAdminValidateResponse() {
		String newSerialNumber = SecuRemoteSmart.home_screen_device_name;
		if (newSerialNumber != null) {
			String newAccountId = secuRemoteSmartApp.getDbhelper()
					.getFieldWebDevice("AccountID", newSerialNumber);

			if (secuRemoteSmartApp.getAccountId() != null
					&& newAccountId != null
					&& secuRemoteSmartApp.getAccountId().equals(newAccountId)) {
				if (ApacheUtils.isNetworkAvailable(AddUserScreen.this)) {

					progressColors = ProgressColors
							.show(AddUserScreen.this,
									Utils.getMessagesByKey(
											messagesModelProgress.getMessages(),
											"smart_progrss_inviting_user")
											.getValue(), false, false);

					SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
					secuRemoteRequest
							.setProtocolVer(getString(R.string.smart_protocol));

					UserDevice userDevice = new UserDevice();
					userDevice.setId(Utils.getUdid().replaceAll("-", ""));
					userDevice.setAppPlatform(getString(R.string.smart_device));
					userDevice
							.setAppVersion(getString(R.string.smart_app_version));
					secuRemoteRequest.setUserDevice(userDevice);

					Request request = new Request();
					request.setId(ApacheUtils.getRequestId());
					request.setType("InviteUserDevice");

					InviteUserDevice inviteUserDevice = new InviteUserDevice();

					// Admin ID fallback order: the app's admin ID, then the AdminID column for the
					// home device, then the validated-accounts table for the home device's
					// account.
					String passingAdminId;
					if (secuRemoteSmartApp.getAdminId() == null) {
						passingAdminId = secuRemoteSmartApp.getDbhelper()
								.getFieldWebDevice("AdminID", newSerialNumber);

						if (passingAdminId == null && newAccountId != null) {
							passingAdminId = secuRemoteSmartApp.getDbhelper()
									.getAdminIdValidatedAccounts(newAccountId);
						}

					} else {
						passingAdminId = secuRemoteSmartApp.getAdminId();
					}

					inviteUserDevice.setAdminId(passingAdminId);
					// NewUserID is set by addOrUpdateUserDone from the AddUser response just
					// before generateInviteCode runs.
					inviteUserDevice.setUserId(NewUserID);
					inviteUserDevice.setName(inviteeName);

					request.setInviteUserDevice(inviteUserDevice);

					Requests requests = new Requests();
					requests.setRequest(request);

					secuRemoteRequest.setRequests(requests);

					// Every required value goes through ApacheUtils.checkParam. If any check
					// fails, the request is not sent and only the progress dialog is closed.
					if (ApacheUtils.checkParam("AppStorage Device ID",
							Utils.getUdid(), AddUserScreen.this)
							&& ApacheUtils.checkParam("ApacheUtils Request ID",
									ApacheUtils.getRequestId(),
									AddUserScreen.this)
							&& ApacheUtils.checkParam("PAssing Admin ID",
									passingAdminId, AddUserScreen.this)
							&& ApacheUtils.checkParam(
									"AppStorage Account id",
									secuRemoteSmartApp.getAccountId(),
									AddUserScreen.this)
							&& ApacheUtils.checkParam("edtName", inviteeName,
									AddUserScreen.this)) {
						// With single-line logging only a marker is written to the log file;
						// otherwise the whole request is printed.
						if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
							SecuRemoteSmartApp.writeToFile(
									SecuRemoteSmartApp.getLogFilePath(),
									"AddUserScreen",
									"WS [InviteUserDevice] : Called.");
						} else {
							ApacheUtils.webRequestLogPrint(secuRemoteRequest);
						}

						secuRemoteSmartApp
								.provideRequestApi()
								.inviteUserDevice(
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
														dismissProgress();
														Result result = secuResponse
																.getResult();
														// Success is the exact string True. The invite code
														// goes to showInviteCodeToUser, which finishes this
														// screen.
														if (result.getSuccess()
																.equals("True")) {
															Invite invite = secuResponse
																	.getInvite();
															if (invite != null) {
																showInviteCodeToUser(invite
																		.getCode());
															}
														} else {
															if (isFromUserList) {
																isInvitationFailed = true;
															}
															// AdministratorInsufficientSecurity resets the app's
															// admin state. The state is reloaded from the local
															// record when amIValidated holds for the home
															// serial; otherwise it is cleared, so the next
															// invite attempt asks for validation again.
															if (result
																	.getError() != null
																	&& result.getError().equals(
																			"AdministratorInsufficientSecurity")) {
																String serialNumber = SecuRemoteSmart.home_screen_device_name;
																boolean isValidated = secuRemoteSmartApp
																		.amIValidated(serialNumber);

																if (isValidated) {
																	secuRemoteSmartApp
																			.setAdminDetails(serialNumber);
																} else {
																	secuRemoteSmartApp
																			.setAdminValidated(false);
																	secuRemoteSmartApp
																			.setAdminId("");
																	secuRemoteSmartApp
																			.setAccountId("");
																}
															}
															displayAlert(
																	"Server Alert",
																	result.getErrorMessage(),
																	true);
														}
													}
												}
											}

											@Override
											public void failure(
													RetrofitError retrofitError) {
												// A transport failure also marks the invite as
												// failed in user-list mode. It then logs the
												// Retrofit message and shows the no-portal-access
												// alert.
												if (isFromUserList) {
													isInvitationFailed = true;
												}
												String meg = "SRO Connection Failure";
												if (retrofitError != null) {
													meg = retrofitError
															.getMessage();
												}
												SecuRemoteSmartApp
														.writeToFile(
																SecuRemoteSmartApp
																		.getLogFilePath(),
																"AddUserScreen",
																"WS [InviteUserDevice] : Failure response = "
																		+ meg);
												dismissProgress();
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
						dismissProgress();
					}

				} else {
					// Without network no request is built and no progress dialog has been opened,
					// so only the alert is shown.
					ServerMessages serverMessages = Utils.getMessagesByKey(
							messagesModel.getMessages(),
							"kMsgMegNetworkErrorInternetNotReachable");
					displayAlert(serverMessages.getHeader(),
							serverMessages.getValue(), true);
				}
			} else {
				secuRemoteSmartApp.setAdminValidated(false);
				secuRemoteSmartApp.setAdminId("");
				secuRemoteSmartApp.setAccountId("");
				Intent isAdmin = new Intent(this, ValidateAdminDetails.class);
				startActivity(isAdmin);
			}
		}
	}

	/**
	 * Reports RESULT_OK to the caller, then opens InviteUserScreenCode with the code and finishes.
	 * With the SMS box ticked and a number entered, it also passes this phone's user name in the
	 * account as AdminName, passes the number, and sets NotifyUser.
	 */
	private void showInviteCodeToUser(String inviteCode) {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		secuRemoteSmartApp.setAllowResetAdminInfo(false);

		if (chkContact.isChecked()
				&& edtPhoneNumber.getText().toString().trim().length() > 0) {
			String adminName = secuRemoteSmartApp.getDbhelper()
					.getUserNameUsinguuid(Utils.getUdid(),
							secuRemoteSmartApp.getAccountId());
			String passingNumberForSMS = edtPhoneNumber.getText().toString()
					.trim();
			Intent codeIntent = new Intent(this, InviteUserScreenCode.class);

			codeIntent.putExtra("Code", inviteCode);
			codeIntent.putExtra("NotifyUser", true);
			codeIntent.putExtra("AdminName", adminName);
			codeIntent.putExtra("passingNumberForSMS", passingNumberForSMS);
			startActivity(codeIntent);
			finish();
		} else {
			Intent codeIntent = new Intent(this, InviteUserScreenCode.class);
			codeIntent.putExtra("Code", inviteCode);
			startActivity(codeIntent);
			finish();
		}
	}

	/**
	 * Bound from the layout's radio buttons. Any id other than Mrs, Ms and Miss, including Mr,
	 * selects the Mr string. In update mode the new choice is compared against the stored user at
	 * once.
	 */
	public void onRadioButtonClicked(View view) {
		ApacheUtils.printDebugLog(Log.WARN, "onRadioButtonClicked");
		switch (view.getId()) {
		case R.id.salutation_mrs:
			strsatu = getString(R.string.salutation_mrs);
			break;
		case R.id.salutation_ms:
			strsatu = getString(R.string.salutation_ms);
			break;
		case R.id.salutation_miss:
			strsatu = getString(R.string.salutation_miss);
			break;
		default:
			strsatu = getString(R.string.salutation_mr);
			break;
		}

		if (userinfo != null) {
			checkIsDataChangedCaseSensitive();
		}
		ApacheUtils.printDebugLog(Log.DEBUG, "strsatu==" + strsatu);

	}

	/**
	 * Enables Done, shown in blue, when the salutation or any field differs from userinfo. The
	 * comparison is case-sensitive, and a stored null field is never counted. Example: stored
	 * first name "Ab" with typed "ab" enables Done, while clearing a field whose stored value is
	 * null does not.
	 */
	private void checkIsDataChangedCaseSensitive() {
		boolean isTextChanged = false;
		if ((userinfo.getSalutation() != null && strsatu != null && !strsatu
				.equals(userinfo.getSalutation()))
				|| (userinfo.getFirstName() != null && !edtFname.getText()
						.toString().equals(userinfo.getFirstName()))
				|| (userinfo.getLastName() != null && !edtLname.getText()
						.toString().equals(userinfo.getLastName()))
				|| (userinfo.getMiddleInitial() != null && !edtMname.getText()
						.toString().equals(userinfo.getMiddleInitial()))
				|| (userinfo.getDepartment() != null && !edtDept.getText()
						.toString().equals(userinfo.getDepartment()))
				|| (userinfo.getTitle() != null && !edtTitle.getText()
						.toString().equals(userinfo.getTitle()))
				|| (userinfo.getEmailAddress() != null && !edtEmail.getText()
						.toString().equals(userinfo.getEmailAddress()))) {
			isTextChanged = true;
		}

		if (isTextChanged) {
			txtDone.setEnabled(true);
			txtDone.setTextColor(getResources().getColor(R.color.blue));
		} else {
			txtDone.setEnabled(false);
			txtDone.setTextColor(getResources()
					.getColor(R.color.colorNewDark));
		}
	}

	/**
	 * Checks the matching radio button by child index, testing Mrs before Ms and Miss; anything
	 * else checks the first child. The stored salutation must be non-null here, because contains
	 * is called on it directly.
	 */
	private void setSalutation(UserInformation userinfo) {
		strsatu = userinfo.getSalutation();
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.salutationgroup);
		if (strsatu.contains("Mrs")) {
			((RadioButton) radioGroup.getChildAt(1)).setChecked(true);
		} else if (strsatu.contains("Ms")) {
			((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
		} else if (strsatu.contains("Miss")) {
			((RadioButton) radioGroup.getChildAt(3)).setChecked(true);
			ApacheUtils.printDebugLog(Log.DEBUG, "strsatu3=" + strsatu);
		} else {

			((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
		}

	}

	/**
	 * Resolves the home serial in order of preference: the saved home_screen_device_name
	 * preference, then SecuRemoteSmart.home_screen_device_name, then the serial of
	 * SecuRemoteSmart.BDA. If all of these are missing, it stays empty.
	 */
	private void checkHomeSerialNumber() {
		homeDeviceSerialNumber = secuRemoteSmartApp.getPreferences().getString(
				"home_screen_device_name", "");
		if (homeDeviceSerialNumber != null && homeDeviceSerialNumber.length() > 0) {
		} else {
			if (SecuRemoteSmart.home_screen_device_name != null
					&& SecuRemoteSmart.home_screen_device_name.length() > 0) {
				homeDeviceSerialNumber = SecuRemoteSmart.home_screen_device_name;
			} else if (SecuRemoteSmart.BDA != null) {
				if (SecuRemoteSmart.BDA.getDeviceSerialNumber() != null) {
					homeDeviceSerialNumber = SecuRemoteSmart.BDA
							.getDeviceSerialNumber();
				}
			}

		}
	}

	// Validations of user inputs
	private boolean isValid() {
		// Checks, in order: salutation, first name, last name, email format when an email is
		// given, the phone in user-list mode with SMS ticked, and the user device name in
		// select-user mode. The first failure shows an alert and returns false. It also stores the
		// trimmed inputs and, in select-user mode, userDeviceName, which later requests read.
		boolean valid = false;

		strFname = edtFname.getText().toString().trim();
		strLname = edtLname.getText().toString().trim();
		strMname = edtMname.getText().toString().trim();
		strEmail = edtEmail.getText().toString().trim();
		strTitle = edtTitle.getText().toString().trim();
		strDept = edtDept.getText().toString().trim();

		if ((strsatu == null) || (strsatu.length() == 0)) {
			displayAlert(getString(R.string.smart_alert),
					getString(R.string.sr_smart_add_user_toast_satu), true);
		} else if ((strFname == null) || (strFname.length() < 1)) {
			displayAlert(getString(R.string.smart_alert),
					getString(R.string.sr_smart_add_user_toast_fname), true);
			edtFname.requestFocus();
		} else if ((strLname == null) || (strLname.length() < 1)) {
			displayAlert(getString(R.string.smart_alert),
					getString(R.string.sr_smart_add_user_toast_lname), true);
			edtLname.requestFocus();
		} else if ((strEmail != null)
				&& ((strEmail.length() > 0) && !ApacheUtils
						.validateEmailAddress(edtEmail.getText().toString()
								.trim()))) {
			displayAlert(getString(R.string.smart_alert),
					getString(R.string.smart_error_provide_valid_email), true);
			edtEmail.requestFocus();
		} else {
			if (isFromUserList && chkContact.isChecked()) {
				String enteredPhone = edtPhoneNumber.getText().toString()
						.trim();
				if (enteredPhone.length() == 0) {
					displayAlert(getString(R.string.smart_alert),
							getString(R.string.smart_error_provide_phone),
							true);
					edtPhoneNumber.requestFocus();
					return valid;
				}
			}

			// The user device name must have at least three characters after trimming, so "ab" is
			// rejected and "abc" passes. edtUserDeviceName exists only in select-user mode, which
			// is why the check is gated on that flag.
			if (isFromSelectUser) {
				String msg = null;
				userDeviceName = edtUserDeviceName.getText().toString().trim();

				if (userDeviceName.equalsIgnoreCase("")) {
					msg = getString(R.string.smart_alert_enter_uder_device_name);
				} else if (userDeviceName.length() < 3) {
					msg = getString(R.string.smart_alert_enter_uder_device_name_valid);
				}
				if (msg != null && !msg.trim().equalsIgnoreCase("")) {
					displayAlert(getString(R.string.smart_alert), msg, true);
					return valid;
				}
			}
			valid = true;
		}

		return valid;
	}

	/**
	 * Clears a field whose text starts with a space; otherwise re-checks
	 * whether the user details were changed.
	 */
	private class GenericTextWatcher implements TextWatcher {
		private View view;

		private GenericTextWatcher(View view) {
			this.view = view;
		}

		public void beforeTextChanged(CharSequence charSequence, int start,
				int count, int after) {

		}

		public void onTextChanged(CharSequence charSequence, int start,
				int before, int count) {

		}

		/**
		 * Clearing with setText("") re-enters this method with empty text, which then takes the
		 * change-detection branch. A leading space therefore never survives in any watched field.
		 */
		public void afterTextChanged(Editable editable) {
			String text = editable.toString();

			if (text != null) {
				if (text.length() > 0 && text.charAt(0) == ' ') {
					switch (view.getId()) {
					case R.id.choose_userdevicename:
						if (text != null) {
							edtUserDeviceName.setText("");
						}
						break;
					case R.id.edtfname:
						if (text != null) {
							edtFname.setText("");
						}
						break;
					case R.id.edtmname:
						if (text != null) {
							edtMname.setText("");
						}
						break;
					case R.id.edtlname:
						if (text != null) {
							edtLname.setText("");
						}
						break;
					case R.id.edtemailid:
						if (text != null) {
							edtEmail.setText("");
						}
						break;
					case R.id.etdepatment:
						if (text != null) {
							edtDept.setText("");
						}
						break;
					case R.id.edtitle:
						if (text != null) {
							edtTitle.setText("");
						}
						break;

					default:
						break;
					}

				} else {
					// Change detection runs only while Done is visible, which happens in update
					// mode without the user-list or select-user flags.
					if (txtDone != null && txtDone.getVisibility() == View.VISIBLE) {
						checkIsDataChangedCaseSensitive();
					}

				}

			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		secuRemoteSmartApp.SRAppActive();
		// Re-registers the receiver only after onPause has unregistered it. The flag is cleared
		// before the attempt, and registration exceptions are ignored.
		if (isReceiverRegister) {
			try {
				isReceiverRegister = false;
				if (mDataReceiver != null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						registerReceiver(mDataReceiver, Utils.makeUsesIntentFilter(),
								Context.RECEIVER_NOT_EXPORTED);
					} else {
						registerReceiver(mDataReceiver, Utils.makeUsesIntentFilter());
					}
				}
			} catch (IllegalArgumentException ignore) {
			} catch (Exception ignore) {
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the progress dialog before the window goes away.
		dismissProgress();
		super.onDestroy();
	}

	/**
	 * Set from the intent. When true, registerUserDevice continues with OperableSRDevices instead
	 * of registerSRDevice, and goForSecuremote passes the value on as isForAddUserOrAccept.
	 */
	private boolean isForAddUser = false;
	/**
	 * Account-creation flow flag. Like isFromSelectUser, it lets addMe use the passed admin and
	 * account IDs, and addOrUpdateUserDone then registers this phone.
	 */
	boolean isFromCreateAcc = false;

	/**
	 * Sends AddUser with the validated inputs. It proceeds when the admin is validated for the
	 * home device and the app's account matches that device's account, or when the
	 * account-creation or select-user flow passed both IDs. Otherwise the admin state is refreshed
	 * or cleared, and ValidateAdminDetails is started for CALLBACK_VALIDATE_ADMIN. The
	 * accepting-invitation flag is raised before the request and lowered on each failure path.
	 */
	private void addMe() {

		if (ApacheUtils.isNetworkAvailable(AddUserScreen.this)) {
			if (secuRemoteSmartApp.isAdminValidated(homeDeviceSerialNumber)
					|| ((isFromCreateAcc || isFromSelectUser) && addId != null && accId != null)) {

				String newAccountId = secuRemoteSmartApp.getDbhelper()
						.getFieldWebDevice("AccountID", homeDeviceSerialNumber);

				if ((secuRemoteSmartApp.getAccountId() != null && newAccountId != null
						&& secuRemoteSmartApp.getAccountId().equals(
								newAccountId))
						|| ((isFromCreateAcc || isFromSelectUser) && addId != null && accId != null)) {

					showProgressBar(Utils.getMessagesByKey(
							messagesModelProgress.getMessages(),
							"sr_smart_add_user_toast_adding_user").getValue());
					secuRemoteSmartApp.setIsAcceptingInvitation(true);
					SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
					secuRemoteRequest
							.setProtocolVer(getString(R.string.smart_protocol));

					UserDevice userDevice = new UserDevice();
					userDevice.setId(Utils.getUdid().replaceAll("-", ""));
					userDevice.setAppPlatform(getString(R.string.smart_device));
					userDevice
							.setAppVersion(getString(R.string.smart_app_version));
					secuRemoteRequest.setUserDevice(userDevice);

					Request request = new Request();
					request.setId(ApacheUtils.getRequestId());
					request.setType("AddUser");

					AddUser addUser = new AddUser();

					// Passed-in IDs win in the account-creation and select-user flows. Otherwise
					// the account comes from the home device record, and a missing app admin ID is
					// looked up from the validated accounts and written back to the app.
					if (isFromSelectUser || isFromCreateAcc) {

						addUser.setAccountId(accId);
						addUser.setAdminId(addId);
					} else {
						addUser.setAccountId(newAccountId);
						if (secuRemoteSmartApp.getAdminId() != null
								&& secuRemoteSmartApp.getAdminId().length() > 0) {
							addUser.setAdminId(secuRemoteSmartApp.getAdminId());
						} else {
							if (newAccountId != null) {
								String tempAdminId = secuRemoteSmartApp
										.getDbhelper()
										.getAdminIdValidatedAccounts(
												newAccountId);
								secuRemoteSmartApp.setAdminId(tempAdminId);
							}
							addUser.setAdminId(secuRemoteSmartApp.getAdminId());
						}
					}

					addUser.setDepartment(strDept);
					addUser.setTitle(strTitle);
					addUser.setEmailAddress(strEmail);

					addUser.setFirstName(strFname);

					// The middle initial is left unset when empty, rather than sent as an empty
					// string.
					if (strMname != null && strMname.length() > 0) {
						addUser.setMiddleInitial(strMname);
					}

					addUser.setLastName(strLname);
					addUser.setSalutation(strsatu);

					request.setAddUser(addUser);

					Requests requests = new Requests();
					requests.setRequest(request);

					secuRemoteRequest.setRequests(requests);

					// The device ID is checked first. Each nested failure below lowers the
					// accepting-invitation flag and closes the progress dialog without sending
					// anything.
					if (ApacheUtils.checkParam("secuRemoteSmartApp Device ID",
							Utils.getUdid(), AddUserScreen.this)) {

						// Mirrors the ID choice above, so checkParam validates the same account
						// and admin IDs that were put in the request.
						if (isFromSelectUser || isFromCreateAcc) {
							newAccountId = accId;
						}
						if (ApacheUtils.checkParam("acc id ", newAccountId,
								AddUserScreen.this)) {
							String admnid = "";
							if (isFromSelectUser || isFromCreateAcc) {
								admnid = addId;
							} else {
								admnid = secuRemoteSmartApp.getAdminId();
							}
							if (ApacheUtils.checkParam("admin id ", admnid,
									AddUserScreen.this)) {

								if (ApacheUtils.checkParam("First name",
										strFname, AddUserScreen.this)
										&& ApacheUtils.checkParam("Last name",
												strLname, AddUserScreen.this)
										&& ApacheUtils.checkParam("Salutation",
												strsatu, AddUserScreen.this)
										&& ApacheUtils.checkParam(
												"Apache Utils Request ID",
												ApacheUtils.getRequestId(),
												AddUserScreen.this)) {
									if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
										SecuRemoteSmartApp
												.writeToFile(
														SecuRemoteSmartApp
																.getLogFilePath(),
														"AddUserScreen",
														"@addMe(): WS [AddUser] : Called.");
									} else {
										ApacheUtils
												.webRequestLogPrint(secuRemoteRequest);
									}

									secuRemoteSmartApp
											.provideRequestApi()
											.addUser(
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
																	Result result = secuResponse
																			.getResult();
																	if (result
																			.getSuccess()
																			.equals("True")) {
																		UserInformation userInfo = secuResponse
																				.getUserInformation();
																		// In select-user mode the progress dialog stays up
																		// because registration continues in
																		// registerUserDevice.
																		if (!isFromSelectUser) {
																			dismissProgress();
																		}
																		addOrUpdateUserDone(
																				false,
																				userInfo);
																	} else {
																		secuRemoteSmartApp
																				.setIsAcceptingInvitation(false);
																		dismissProgress();
																		displayAlert(
																				"Server Alert",
																				result.getErrorMessage(),
																				true);
																	}
																}
															}
														}

														@Override
														public void failure(
																RetrofitError retrofitError) {
															String meg = "SRO Connection Failure";
															if (retrofitError != null) {
																meg = retrofitError
																		.getMessage();
															}
															secuRemoteSmartApp
																	.setIsAcceptingInvitation(false);
															SecuRemoteSmartApp
																	.writeToFile(
																			SecuRemoteSmartApp
																					.getLogFilePath(),
																			"AddUserScreen",
																			"@addMe(): WS [AddUser] : Failure response = "
																					+ meg);
															dismissProgress();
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
									secuRemoteSmartApp
											.setIsAcceptingInvitation(false);
									dismissProgress();
								}
							} else {
								secuRemoteSmartApp.setIsAcceptingInvitation(false);
								dismissProgress();
							}
						} else {
							secuRemoteSmartApp.setIsAcceptingInvitation(false);
							dismissProgress();
						}
					} else {
						secuRemoteSmartApp.setIsAcceptingInvitation(false);
						dismissProgress();
					}
				} else {

					// Account mismatch: amIValidated decides whether the admin details for the
					// home device are reloaded or the admin state is cleared. The user is then
					// asked to validate again.
					boolean isValidated = secuRemoteSmartApp
							.amIValidated(homeDeviceSerialNumber);

					if (isValidated) {
						secuRemoteSmartApp
								.setAdminDetails(homeDeviceSerialNumber);
					} else {
						secuRemoteSmartApp.setAdminValidated(false);
						secuRemoteSmartApp.setAdminId("");
						secuRemoteSmartApp.setAccountId("");
					}
					secuRemoteSmartApp.setIsAcceptingInvitation(false);
					Intent isAdmin = new Intent(AddUserScreen.this,
							ValidateAdminDetails.class);
					startActivityForResult(isAdmin,
							CALLBACK_VALIDATE_ADMIN);
				}

			} else {

				// Not validated and no passed IDs: the add is resumed from onActivityResult once
				// ValidateAdminDetails returns.
				secuRemoteSmartApp.setIsAcceptingInvitation(false);
				Intent isAdmin = new Intent(AddUserScreen.this,
						ValidateAdminDetails.class);
				startActivityForResult(isAdmin,
						CALLBACK_VALIDATE_ADMIN);
			}

		} else {
			secuRemoteSmartApp.setIsAcceptingInvitation(false);
			ServerMessages serverMessages = Utils
					.getMessagesByKey(messagesModel.getMessages(),
							"kMsgMegNetworkErrorInternetNotReachable");
			displayAlert(serverMessages.getHeader(),
					serverMessages.getValue(), false);
		}

	}

	// update me
	private void updateMe() {
		// Sends UpdateUser for userid with the validated inputs. It needs network, a validated
		// admin for the home device and a non-empty userid; otherwise it refreshes the admin state
		// and asks for validation. Unlike addMe, it never uses the passed-in IDs and does not
		// touch the accepting-invitation flag.
		if (ApacheUtils.isNetworkAvailable(AddUserScreen.this)) {
			if (secuRemoteSmartApp.isAdminValidated(homeDeviceSerialNumber)) {
				// userid comes from userinfo, so an empty value sends the flow to the same
				// admin-validation path as an account mismatch.
				if (userid != null && userid.length() > 0) {
					showProgressBar(Utils.getMessagesByKey(
							messagesModelProgress.getMessages(),
							"sr_smart_add_user_toast_updating_user").getValue());
					SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
					secuRemoteRequest
							.setProtocolVer(getString(R.string.smart_protocol));

					UserDevice userDevice = new UserDevice();
					userDevice.setId(Utils.getUdid().replaceAll("-", ""));
					userDevice.setAppPlatform(getString(R.string.smart_device));
					userDevice
							.setAppVersion(getString(R.string.smart_app_version));
					secuRemoteRequest.setUserDevice(userDevice);

					Request request = new Request();
					request.setId(ApacheUtils.getRequestId());
					request.setType("UpdateUser");

					UpdateUser updateUser = new UpdateUser();
					updateUser.setUserId(userid);

					// Same admin ID fallback as addMe: the app's value, or else the one saved for
					// the home device's account, which is written back to the app first.
					if (secuRemoteSmartApp.getAdminId() != null
							&& secuRemoteSmartApp.getAdminId().length() > 0) {
						updateUser.setAdminId(secuRemoteSmartApp.getAdminId());
					} else {
						String newAccountId = secuRemoteSmartApp.getDbhelper()
								.getFieldWebDevice("AccountID",
										homeDeviceSerialNumber);

						if (newAccountId != null) {
							String tempAdminId = secuRemoteSmartApp
									.getDbhelper().getAdminIdValidatedAccounts(
											newAccountId);
							secuRemoteSmartApp.setAdminId(tempAdminId);
						}
						updateUser.setAdminId(secuRemoteSmartApp.getAdminId());
					}

					updateUser.setDepartment(strDept);
					updateUser.setTitle(strTitle);
					updateUser.setEmailAddress(strEmail);

					updateUser.setFirstName(strFname);

					if (strMname != null && strMname.length() > 0) {
						updateUser.setMiddleInitial(strMname);
					}
					updateUser.setLastName(strLname);

					updateUser.setSalutation(strsatu);

					request.setUpdateUser(updateUser);

					Requests requests = new Requests();
					requests.setRequest(request);

					secuRemoteRequest.setRequests(requests);

					// Same guard chain as addMe, without the account and admin ID checks. A failed
					// check only closes the progress dialog.
					if (ApacheUtils.checkParam("secuRemoteSmartApp Device ID",
							Utils.getUdid(), AddUserScreen.this)) {

						if (ApacheUtils.checkParam("First name", strFname,
								AddUserScreen.this)
								&& ApacheUtils.checkParam("Last name",
										strLname, AddUserScreen.this)
								&& ApacheUtils.checkParam("Salutation", strsatu,
										AddUserScreen.this)
								&& ApacheUtils.checkParam(
										"Apache Utils Request ID",
										ApacheUtils.getRequestId(),
										AddUserScreen.this)) {
							if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
								SecuRemoteSmartApp
										.writeToFile(
												SecuRemoteSmartApp
														.getLogFilePath(),
												"AddUserScreen",
												"WS [AddUser] : Called.");
							} else {
								ApacheUtils.webRequestLogPrint(secuRemoteRequest);
							}

							secuRemoteSmartApp
									.provideRequestApi()
									.updateUser(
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
															Result result = secuResponse
																	.getResult();
															if (result
																	.getSuccess()
																	.equals("True")) {
																// The update result carries no user, so null is
																// passed, and addOrUpdateUserDone only shows the
																// toast and navigates.
																addOrUpdateUserDone(
																		true,
																		null);
															} else {
																dismissProgress();
																displayAlert(
																		"Server Alert",
																		result.getErrorMessage(),
																		true);
															}
														}
													}
												}

												@Override
												public void failure(
														RetrofitError retrofitError) {
													String meg = "SRO Connection Failure";
													if (retrofitError != null) {
														meg = retrofitError
																.getMessage();
													}
													SecuRemoteSmartApp
															.writeToFile(
																	SecuRemoteSmartApp
																			.getLogFilePath(),
																	"AddUserScreen",
																	"WS [AddUser] : Failure response = "
																			+ meg);
													dismissProgress();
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
							dismissProgress();
						}
					} else {
						dismissProgress();
					}
				} else {

					boolean isValidated = secuRemoteSmartApp
							.amIValidated(homeDeviceSerialNumber);

					if (isValidated) {
						secuRemoteSmartApp
								.setAdminDetails(homeDeviceSerialNumber);
					} else {
						secuRemoteSmartApp.setAdminValidated(false);
						secuRemoteSmartApp.setAdminId("");
						secuRemoteSmartApp.setAccountId("");
					}
					Intent isAdmin = new Intent(AddUserScreen.this,
							ValidateAdminDetails.class);
					startActivityForResult(isAdmin,
							CALLBACK_VALIDATE_ADMIN);
				}
			} else {

				Intent isAdmin = new Intent(AddUserScreen.this,
						ValidateAdminDetails.class);
				startActivityForResult(isAdmin,
						CALLBACK_VALIDATE_ADMIN);
			}

		} else {
			ServerMessages serverMessages = Utils
					.getMessagesByKey(messagesModel.getMessages(),
							"kMsgMegNetworkErrorInternetNotReachable");
			displayAlert(serverMessages.getHeader(),
					serverMessages.getValue(), false);
		}

	}

	/**
	 * Routes after a successful add or update. Account creation registers this phone for the new
	 * user, user-list mode saves the new ID and requests an invite, and select-user mode registers
	 * this phone. A plain update returns to UserListScreen, clearing the activities above it;
	 * other adds report RESULT_OK and go back.
	 */
	private void addOrUpdateUserDone(boolean isForUpdate, UserInformation userInfo) {
		if (isFromCreateAcc) {
			if (userInfo != null) {
				ShowProgress(Utils.getMessagesByKey(
						messagesModelProgress.getMessages(),
						"smart_progrss_registering_srdevice").getValueDevice());
				registerUserDevice(userInfo);
			}
		} else {
			// Marks the receiver for removal at the next onPause, because this screen is about to
			// be left.
			isReceiverUnRegister = true;
			if (isForUpdate) {
				ApacheUtils.showToast(
						AddUserScreen.this,
						Utils.getMessagesByKey(
								messagesModelProgress.getMessages(),
								"sr_smart_add_user_toast_user_update_success")
								.getValue(), Toast.LENGTH_SHORT);
			} else {
				if (isFromUserList && userInfo != null) {
					NewUserID = userInfo.getId();
					generateInviteCode();
					return;
				} else if (isFromSelectUser && userInfo != null) {
					registerUserDevice(userInfo);
					return;
				} else {
					ApacheUtils.showToast(AddUserScreen.this,
							getString(R.string.sr_smart_add_user_toast_user_added_success),
							Toast.LENGTH_SHORT);
				}
			}

			if (!isFromSelectUser && !isFromUserList && isForUpdate) {
				secuRemoteSmartApp.setIsAcceptingInvitation(false);
				Intent intentUserList = new Intent(AddUserScreen.this,
						UserListScreen.class);
				intentUserList.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentUserList);
				finish();
			} else {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				onBackPressed();
			}

		}
	}

	/**
	 * Reuses a visible progress dialog by changing its text, so consecutive steps do not stack
	 * dialogs; otherwise it opens a new one.
	 */
	private void showProgressBar(String progressMeg) {
		if (progressColors != null && progressColors.isShowing()) {
			progressColors.setMessage(progressMeg);
		} else {
			progressColors = ProgressColors.show(AddUserScreen.this,
					progressMeg, false, false);
		}
	}

	/**
	 * Handles results by request code: 1003 for the SMS permission, 1002 for the contacts
	 * permission, 1001 for the picked contact, CALLBACK_VALIDATE_ADMIN for admin validation, and
	 * 1111 for the location permission before a rescan. Only RESULT_OK results are acted on,
	 * except that any other result for 1003 unticks the SMS box.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1003:
				edtPhoneNumber.setEnabled(true);
				ivSelectContact.setEnabled(true);
				rlPhoneNumber.setAlpha(1);
				break;
			case 1002:
				gotoOpenContactScreen();
				break;
			case 1001:
				// The picked contact replaces any earlier one. The phone and name fields are
				// cleared before reading, so a contact without a name row or a phone leaves them
				// empty.
				if (data != null) {
					secuRemoteSmartApp.setAllowResetAdminInfo(false);
						edtPhoneNumber.setText("");
						edtFname.setText("");
						edtMname.setText("");
						edtLname.setText("");

							Uri uri = data.getData();
							if (uri != null) {
								// The picked URI yields the contact _ID. The name parts are then
								// read from that contact's StructuredName data row, and the number
								// from its first phone row.
								Cursor cont = getContentResolver().query(uri,
										null, null, null, null);
								if (cont.moveToNext()) {
									String stringContactId = cont.getString(cont
											.getColumnIndex(ContactsContract.Contacts._ID));
									if (stringContactId != null
											&& stringContactId.trim().length() > 0) {
										Cursor cursor = getContentResolver()
												.query(ContactsContract.Data.CONTENT_URI,
														null,
														ContactsContract.Data.MIMETYPE
																+ " = ? AND "
																+ ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID
																+ "= ?",
														new String[] {
																ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
																stringContactId },
														null);

										if (cursor != null
												&& cursor.getCount() > 0) {
											cursor.moveToFirst();
											String DISPLAY_NAME = cursor
													.getString(cursor
															.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
											String GIVEN_NAME = cursor
													.getString(cursor
															.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
											String MIDDLE_NAME = cursor
													.getString(cursor
															.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
											String FAMILY_NAME = cursor
													.getString(cursor
															.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));

											Log.e("Test", "DISPLAY_NAME = "
													+ DISPLAY_NAME
													+ " | GIVEN_NAME = "
													+ GIVEN_NAME
													+ " | MIDDLE_NAME = "
													+ MIDDLE_NAME
													+ " | FAMILY_NAME = "
													+ FAMILY_NAME);
											// Missing name parts become empty text. The last name
											// may end up empty, which isValid then rejects.
											edtFname.setText(GIVEN_NAME == null ? ""
													: GIVEN_NAME);
											edtMname.setText(MIDDLE_NAME == null ? ""
													: MIDDLE_NAME);
											edtLname.setText(FAMILY_NAME == null ? ""
													: FAMILY_NAME);
											edtFname.setSelection(edtFname
													.getText().toString()
													.length());
											edtFname.clearFocus();

										}
										if (cursor != null) {
											cursor.close();
										}
										Cursor cursorPhone = getContentResolver()
												.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
														null,
														ContactsContract.CommonDataKinds.Phone.CONTACT_ID
																+ " = ?",
														new String[] { stringContactId },
														null);

										// Only the first phone row is used when the contact has
										// several numbers.
										if (cursorPhone != null
												&& cursorPhone.getCount() > 0) {
											cursorPhone.moveToFirst();
											String phonenumber = cursorPhone
													.getString(cursorPhone
															.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
											cursorPhone.close();
											edtPhoneNumber.setText(phonenumber);
										}

									}
								}
								cont.close();
							}
				}
				break;

			case CALLBACK_VALIDATE_ADMIN:
				// After validation, the visible Done button decides between rerunning the update
				// and the add. Both reuse the inputs stored by the last isValid call. If the admin
				// is still not validated, the validation screen is opened again.
				if (data != null) {
					if (secuRemoteSmartApp.isAdminValidated()) {
						if (txtDone != null && txtDone.getVisibility() == View.VISIBLE) {
							updateMe();
						} else {
							addMe();
						}
					} else {
						Intent validateAdminIntent = new Intent(
								AddUserScreen.this, ValidateAdminDetails.class);
						startActivityForResult(validateAdminIntent,
								CALLBACK_VALIDATE_ADMIN);
					}
				}
				break;

			case 1111:
				if (resultCode == RESULT_OK) {
					initScanning();
				}
				break;
			default:
				break;

			}
		} else {
			if (requestCode == 1003) {
				chkContact.setChecked(false);
				edtPhoneNumber.setEnabled(false);
				ivSelectContact.setEnabled(false);
				rlPhoneNumber.setAlpha(0.5f);

			}
		}

	}

	/**
	 * Leaving always clears the accepting-invitation flag and schedules receiver removal.
	 * RESULT_OK is set unless both the select-user and user-list flags are set.
	 */
	@Override
	public void onBackPressed() {
		isReceiverUnRegister = true;
		secuRemoteSmartApp.setIsAcceptingInvitation(false);
		if (!isFromSelectUser || !isFromUserList) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
		}
		super.onBackPressed();
	}

	/**
	 * In select-user mode the hardware back key cancels with RESULT_CANCELED and finishes
	 * directly, bypassing onBackPressed. Other keys use the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && isFromSelectUser) {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		} else {
			handled = super.onKeyDown(keyCode, event);

		}
		return handled;
	}

	/**
	 * ID of the user created in user-list mode. It is set before generateInviteCode and sent as
	 * the invitee's user ID.
	 */
	String NewUserID;

	// registers this phone as a user device of the given user
	private void registerUserDevice(final UserInformation userInfo) {
		// Sends AddUserDevice with the passed admin ID and the device name from the form. On
		// success the chain continues with OperableSRDevices in add-user mode and with
		// registerSRDevice otherwise. Outside add-user mode, UserDeviceAlreadyAssociated is
		// treated as success when a device name is set.
		secuRemoteSmartApp.storeUserID(true, Utils.getUdid());
		SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
		secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));

		UserDevice userDevice = new UserDevice();
		userDevice.setId(Utils.getUdid().replaceAll("-", ""));
		userDevice.setAppPlatform(getString(R.string.smart_device));
		userDevice.setAppVersion(getString(R.string.smart_app_version));
		secuRemoteRequest.setUserDevice(userDevice);

		Request request = new Request();
		request.setId(ApacheUtils.getRequestId());
		request.setType("AddUserDevice");

		AddUserDevice addUserDevice = new AddUserDevice();
		addUserDevice.setAdminId(addId);
		addUserDevice.setName(userDeviceName);

		// userId is kept in a field because OperableSRDevices later stores user device rows with
		// it.
		userId = userInfo.getId();
		addUserDevice.setUserId(userId);

		addUserDevice.setUserDeviceId(Utils.getUdid());
		addUserDevice.setType(getString(R.string.smart_device_type));
		// The description is the platform string and the SDK level joined by an underscore, so
		// platform X on API 33 gives X_33. The model has its spaces removed, so "AB 12" becomes
		// "AB12".
		addUserDevice.setDescription(getString(R.string.smart_device) + "_"
				+ Build.VERSION.SDK_INT);
		addUserDevice.setModelNumber(Build.MODEL.replaceAll(" ", ""));
		addUserDevice.setManufacturer(ApacheUtils.capFirstCharOfWord(
				Build.MANUFACTURER, null));
		request.setAddUserDevice(addUserDevice);

		Requests requests = new Requests();
		requests.setRequest(request);

		secuRemoteRequest.setRequests(requests);

		if (ApacheUtils.checkParam("AppStorage Device ID", Utils.getUdid(),
				AddUserScreen.this)
				&& ApacheUtils.checkParam("Administrator ID", addId,
						AddUserScreen.this)
				&& ApacheUtils.checkParam("userDeviceName Name",
						userDeviceName, AddUserScreen.this)
				&& ApacheUtils.checkParam("AccountInformationID", accId,
						AddUserScreen.this)
				&& ApacheUtils.checkParam("Apache Utils Request ID",
						ApacheUtils.getRequestId(), AddUserScreen.this)) {
			if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
				SecuRemoteSmartApp.writeToFile(
						SecuRemoteSmartApp.getLogFilePath(), "AddUserScreen",
						"WS [AddUserDevice] : Called.");
			} else {
				ApacheUtils.webRequestLogPrint(secuRemoteRequest);
			}
			// The flag is raised only once all parameters have passed. The failure callback and
			// the generic error branch lower it again.
			secuRemoteSmartApp.setIsAcceptingInvitation(true);
			secuRemoteSmartApp.provideRequestApi().addUserDevice(
					secuRemoteRequest, new Callback<SecuRemoteResponse>() {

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
									if (result.getSuccess().equals("True")) {
										secuRemoteSmartApp
												.getDbhelper()
												.insertUserNameusingAccountID(
														accId, srDeviceName);
										// isForAddUser picks the next step: fetching the operable
										// devices, or registering the SR device from the intent.
										if (isForAddUser) {
											OperableSRDevices();
										} else {
											registerSRDevice(userInfo);
										}
									} else {
										if (!isForAddUser
												&& result.getError() != null
												&& result.getError().equalsIgnoreCase(
														"UserDeviceAlreadyAssociated")) {

											if (userDeviceName != null
													&& userDeviceName.length() > 0) {
												registerSRDevice(userInfo);
											}

										} else {
											dismissProgress();
											secuRemoteSmartApp
													.setIsAcceptingInvitation(false);
											displayAlert("Server Alert",
													result.getErrorMessage(),
													true);
										}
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
							SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
									"AddUserScreen", "WS [AddUserDevice] : Failure response = "
											+ meg);
							dismissProgress();
							secuRemoteSmartApp.setIsAcceptingInvitation(false);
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
	 * Registers the SR device from the intent under the passed admin and account, including the
	 * factory-reset token from SRDeviceScreen. On success with device info, it waits out the home
	 * device disconnect, rewrites the local records, marks the admin validated and restarts
	 * SecuRemoteSmart on a cleared task. A FactoryResetTokenMismatch or FactoryResetTokenMissing
	 * error keeps the user in userInfoRetry and offers a rescan; other errors show the server
	 * message.
	 */
	private void registerSRDevice(UserInformation userInformation) {
		secuRemoteSmartApp.storeUserID(true, Utils.getUdid());
		SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
		secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));

		UserDevice userDevice = new UserDevice();
		userDevice.setId(Utils.getUdid().replaceAll("-", ""));
		userDevice.setAppPlatform(getString(R.string.smart_device));
		userDevice.setAppVersion(getString(R.string.smart_app_version));
		secuRemoteRequest.setUserDevice(userDevice);

		Request requestInner = new Request();
		requestInner.setId(ApacheUtils.getRequestId());
		requestInner.setType("RegisterSRDevice");
		RegisterSRDevice registerSRDevice = new RegisterSRDevice();
		registerSRDevice.setAdminId(addId);
		registerSRDevice.setAccountId(accId);
		registerSRDevice.setSerialNumber(serialNumber);
		registerSRDevice.setSecurityToken(securityToken);
		registerSRDevice.setName(srDeviceName);
		registerSRDevice.setLocation(srDeviecLocation);
		// Read from the static field that mDataReceiver fills after a scan result carrying a
		// token.
		registerSRDevice.setFactoryResetToken(SRDeviceScreen.FactoryResetToken);

		requestInner.setRegisterSRDevice(registerSRDevice);

		Requests requestsInner = new Requests();
		requestsInner.setRequest(requestInner);

		secuRemoteRequest.setRequests(requestsInner);
		if (ApacheUtils.checkParam("AppStorage Device ID", Utils.getUdid(),
				AddUserScreen.this)
				&& ApacheUtils.checkParam("Administrator ID", addId,
						AddUserScreen.this)
				&& ApacheUtils.checkParam("serial Number", serialNumber,
						AddUserScreen.this)
				&& ApacheUtils.checkParam("security Token", securityToken,
						AddUserScreen.this)
				&& ApacheUtils.checkParam("srDevice Name", srDeviceName,
						AddUserScreen.this)
				&& ApacheUtils.checkParam("AccountInformationID", accId,
						AddUserScreen.this)
				&& ApacheUtils.checkParam("Apache Utils Request ID",
						ApacheUtils.getRequestId(), AddUserScreen.this)) {
			if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
				SecuRemoteSmartApp.writeToFile(
						SecuRemoteSmartApp.getLogFilePath(), "AddUserScreen",
						"WS [RegisterSRDevice] : Called - " + serialNumber);
			} else {
				ApacheUtils.webRequestLogPrint(secuRemoteRequest);
			}

			secuRemoteSmartApp.provideRequestApi().registerSRDevice(
					secuRemoteRequest, new Callback<SecuRemoteResponse>() {

						@Override
						public void success(
								SecuRemoteResponse secuRemoteResponse,
								Response response) {
							if (secuRemoteResponse != null) {
								if (ApacheUtils.isShowSRDeviceInfoLog) {
									ApacheUtils.webResponseLogPrint(secuRemoteResponse);
								} else {
									SecuRemoteSmartApp.writeToFile(
											SecuRemoteSmartApp.getLogFilePath(),
											"AddUserScreen", "WS [RegisterSRDevice] : Response received for - "
											+ serialNumber);
								}

								com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse
										.getResponses().getResponse();
								if (secuResponse != null) {
									Result result = secuResponse.getResult();
									if (result.getSuccess().equals("True")) {
										secuRemoteSmartApp
												.setIsAcceptingInvitation(false);
										final SRDeviceInformation srDeviceInformation = secuResponse
												.getSrDeviceInformation();
										if (srDeviceInformation != null) {
											dismissProgress();

											// The delay from disConnectHomeDevice is 1000 ms if
											// the home device was connected and 20 ms otherwise.
											// The local records are written only after that delay.
											int timeDelay = disConnectHomeDevice();

											new Handler()
													.postDelayed(
															new Runnable() {
																public void run() {
																	boolean isRemoteOpeService = secuRemoteSmartApp
																			.isServiceRunning(RemoteOperationService.class);
																	if (!isRemoteOpeService) {
																		Intent RemoteOpeIntent = new Intent(
																				AddUserScreen.this,
																				RemoteOperationService.class);
																		RemoteOpeIntent
																				.putExtra(
																						"operationtype",
																						"GCM");
																		startService(RemoteOpeIntent);
																	}

																	// Any existing local record for this serial is
																	// deleted first, so the fresh registration data
																	// replaces it.
																	if (secuRemoteSmartApp
																			.getDbhelper()
																			.checkIsDeviceFound(
																					serialNumber)) {
																		secuRemoteSmartApp
																				.getDbhelper()
																				.deleteDeviceFromBLEandWeb(
																						secuRemoteSmartApp
																								.getDbhelper()
																								.getAccountIDFromSerialNumber(
																										serialNumber),
																						serialNumber,
																						true);
																	}
																	secuRemoteSmartApp
																			.getDbhelper()
																			.insertSRDeviceDetailsIntoWebDeviceInfo(
																					strAccountEmail,
																					password,
																					addId,
																					accId,
																					userAcountName,
																					userDeviceName,
																					serialNumber,
																					srDeviceName);
																	try {
																		// Email and password are written to the account's
																		// web-device records. A failure here is only logged,
																		// and the flow continues.
																		secuRemoteSmartApp
																				.getDbhelper()
																				.updateFieldWebDeviceByAccId(
																						"EmailAddress",
																						strAccountEmail,
																						accId);

																		secuRemoteSmartApp
																				.getDbhelper()
																				.updateFieldWebDeviceByAccId(
																						"Password",
																						password,
																						accId);
																	} catch (Exception e) {
																		SecuRemoteSmartApp
																				.writeToFile(
																						SecuRemoteSmartApp
																								.getLogFilePath(),
																						"AddUserScreen",
																						"WS [RegisterSRDevice] : @Update fields by selected account: Exception = "
																								+ e.getMessage());
																	}

																	// Stored with the real security token and flag 1,
																	// unlike the entries written by forcingSRDeviceInfo.
																	secuRemoteSmartApp
																			.getDbhelper()
																			.insertSRDeviceInfo(
																					srDeviceInformation,
																					securityToken,
																					1,
																					"True");
																	// Local user and user device rows are written only
																	// when a user was passed. Retries from the receiver
																	// without userInfoRetry skip them.
																	if (userInformation != null) {
																		ArrayList<UserInformation> ulist = new ArrayList<UserInformation>();
																		ulist.add(userInformation);
																		secuRemoteSmartApp
																				.getDbhelper()
																				.inserUserListRecord(
																						ulist);
																		secuRemoteSmartApp
																				.getDbhelper()
																				.insertUserDevice(
																						accId,
																						serialNumber,
																						userDeviceName,
																						userInformation
																								.getId());
																		secuRemoteSmartApp
																				.getDbhelper()
																				.insertUserDeviceInfo(
																						accId,
																						serialNumber,
																						userDeviceName,
																						userInformation
																								.getId());
																	}
																	Utils.encodeBase64pass(password);

																	secuRemoteSmartApp
																			.getDbhelper()
																			.SRDeviceRegistrarDone(
																					serialNumber);

																	isReceiverUnRegister = true;

																	// A remember-me value of 0 is saved as 2, the same
																	// rule OperableSRDevices applies.
																	if (rememberMe == 0) {
																		rememberMe = 2;
																	}
																	secuRemoteSmartApp
																			.getDbhelper()
																			.saveValidatedAccounts(
																					addId,
																					accId,
																					rememberMe);
																	secuRemoteSmartApp
																			.setAdminValidated(true);
																	secuRemoteSmartApp
																			.setAdminId(addId);
																	secuRemoteSmartApp
																			.setAccountId(accId);

																	Intent intent = new Intent(
																			AddUserScreen.this,
																			SecuRemoteSmart.class);
																	intent.putExtra(
																			"serialnumber",
																			serialNumber);
																	intent.putExtra(
																			"devicename",
																			srDeviceName);
																	intent.putExtra(
																			"isFromBackground",
																			false);

																	// Serials starting with SRD-01 open as multi-device
																	// without an immediate connect; all others connect
																	// directly.
																	if (serialNumber
																			.trim()
																			.startsWith(
																					"SRD-01")) {
																		intent.putExtra(
																				"ismultidevice",
																				true);
																		intent.putExtra(
																				"isconnect",
																				false);
																	} else {
																		intent.putExtra(
																				"ismultidevice",
																				false);
																		intent.putExtra(
																				"isconnect",
																				true);
																	}
																	// CLEAR_TASK together with NEW_TASK makes
																	// SecuRemoteSmart the only activity left in the
																	// task.
																	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
																			| Intent.FLAG_ACTIVITY_CLEAR_TASK);
																	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																	startActivity(intent);

																	finish();

																}
															}, timeDelay);
										} else {
											SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
													"AddUserScreen", "WS [RegisterSRDevice] : SR Device Info is not found.");
											dismissProgress();
											secuRemoteSmartApp.setIsAcceptingInvitation(false);
											ServerMessages serverMessages = Utils
													.getMessagesByKey(
															messagesModel.getMessages(),
															"kMsgMegNetworkErrorNoWebPortalAccess");
											displayAlert(
													serverMessages.getHeader(),
													serverMessages.getValue(),
													true);
										}
									} else {
										// When full SR device logging is off, the response was not
										// printed earlier, so the error response is printed here.
										if (!ApacheUtils.isShowSRDeviceInfoLog) {
											ApacheUtils.webResponseLogPrint(secuRemoteResponse);
										}
										secuRemoteSmartApp
												.setIsAcceptingInvitation(false);
										dismissProgress();
										// Token errors offer Retry, which rescans for this serial
										// to obtain a new token. The message names the device by
										// replacing $SRDevice$ with srDeviceName.
										if (result.getError() != null
												&& (result
														.getError()
														.equalsIgnoreCase(
																"FactoryResetTokenMismatch") || result
														.getError()
														.equalsIgnoreCase(
																"FactoryResetTokenMissing"))) {
											String retryMessage = Utils
													.getMessagesByKey(
															messagesModel
																	.getMessages(),
															"device_added_another_account")
													.getValue();
											retryMessage = retryMessage
													.replace(
															"$SRDevice$",
															srDeviceName);
											userInfoRetry = userInformation;
											showRetryDialog("Server Alert",
													retryMessage);

										} else {
											displayAlert("Server Alert",
													result.getErrorMessage(),
													true);
										}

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
							SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
									"AddUserScreen", "WS [RegisterSRDevice] : Failure response = "
											+ meg);
							dismissProgress();
							secuRemoteSmartApp.setIsAcceptingInvitation(false);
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
	 * Set by OperableSRDevices from the count of currently operable devices and passed to
	 * SecuRemoteSmart. Exactly one such device sets isConnectDevice, and more than one sets
	 * ismutiDevice.
	 */
	private boolean ismutiDevice = false, isConnectDevice = false;

	/*
	 * Fetches the SR devices this user device may operate and stores them.
	 */
	private void OperableSRDevices() {
		// Raises the accepting-invitation flag for the whole chain. Each listed device that is
		// supported and not stored locally gets web-device, validated-account, user-device and
		// group records, and is queued in SRDeviceInfoSerialNumberList. Accounts where this phone
		// has no user name are queued in AccountIDList, and manageFailureRequest(true) then works
		// through both queues.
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
		// Only the device and request IDs are checked, because this request carries nothing
		// besides its type.
		if (ApacheUtils.checkParam("secuRemoteSmartApp Device ID", Utils.getUdid(),
				AddUserScreen.this)
				&& ApacheUtils.checkParam("Apache Utils Request ID", ApacheUtils.getRequestId(),
						AddUserScreen.this)) {
			if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
						"AddUserScreen", "WS [OperableSRDevices] : Called.");
			} else {
				ApacheUtils.webRequestLogPrint(secuRemoteRequest);
			}

			secuRemoteSmartApp.provideRequestApi().OperableSRDevices(
					secuRemoteRequest, new Callback<SecuRemoteResponse>() {

						@Override
						public void success(
								SecuRemoteResponse secuRemoteResponse,
								Response response) {
							if (secuRemoteResponse != null) {
								ApacheUtils.webResponseLogPrint(secuRemoteResponse);
								com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse
										.getResponses().getResponse();
								if (secuResponse != null) {
									Result result = secuResponse.getResult();
									if (result.getSuccess().equals("True")) {

										OperableSRDevices operableDevices = secuResponse
												.getOperableSRDevices();
										if (operableDevices != null) {

											opdeviceList = operableDevices
													.getOperableSRDeviceInformationList();

											// Both maps are created together on the first response
											// and kept afterwards, so entries from earlier calls
											// remain.
											if (SRDeviceInfoSerialNumberList == null) {
												SRDeviceInfoSerialNumberList = new HashMap<String, String>();
												SRDeviceInfoSerialNumberListTemp = new HashMap<String, String>();
											}

											if (AccountIDList == null) {
												AccountIDList = new ArrayList<String>();
											}
											if (opdeviceList != null && opdeviceList.size() > 0) {

												for (OperableSRDeviceInformation operableDeviceInfoModel : opdeviceList) {
													// serialNumber is reused as the loop variable and
													// set empty for skipped devices. After the loop it
													// holds the last device's value, or empty if that
													// device was skipped.
													serialNumber = operableDeviceInfoModel
															.getSerialNumber();
													if (!secuRemoteSmartApp
															.getDbhelper()
															.checkIsDeviceFound(
																	serialNumber)
															&& Messages
																	.isSupportDevice(
																			serialNumber,
																			false)) {

														String devicename = operableDeviceInfoModel
																.getName();
														String accountid = operableDeviceInfoModel
																.getAccountId();
														secuRemoteSmartApp
																.getDbhelper()
																.insertSRDeviceDetailsIntoWebDeviceInfo(
																		strAccountEmail,
																		password,
																		addId,
																		accountid,
																		userAcountName,
																		userDeviceName,
																		serialNumber,
																		devicename);
														// Each accepted device sets the app's account to its
														// own account ID, so the last accepted device's
														// account ends up in the app.
														secuRemoteSmartApp
																.setAdminValidated(true);
														secuRemoteSmartApp
																.setAccountId(accountid);
														secuRemoteSmartApp
																.setAdminId(addId);
														if (rememberMe == 0) {
															rememberMe = 2;
														}

														secuRemoteSmartApp
																.getDbhelper()
																.saveValidatedAccounts(
																		addId,
																		accountid,
																		rememberMe);
														// User device rows use accId from the intent and
														// userId from registerUserDevice, not the device's
														// own account ID.
														secuRemoteSmartApp
																.getDbhelper()
																.insertUserDeviceInfo(
																		accId,
																		serialNumber,
																		userDeviceName,
																		userId);
														try {
															secuRemoteSmartApp
																	.getDbhelper()
																	.updateFieldWebDeviceByAccId(
																			"EmailAddress",
																			strAccountEmail,
																			accId);

															secuRemoteSmartApp
																	.getDbhelper()
																	.updateFieldWebDeviceByAccId(
																			"Password",
																			password,
																			accId);
														} catch (Exception e) {
															SecuRemoteSmartApp
																	.writeToFile(
																			SecuRemoteSmartApp
																					.getLogFilePath(),
																			"AddUserScreen",
																			"WS [OperableSRDevices] : @Update field by selected account: Exception = "
																					+ e.getMessage());
														}

														String userName = secuRemoteSmartApp
																.getDbhelper()
																.getUserNameUsinguuid(
																		Utils.getUdid(),
																		accId);
														// The intent's account is queued once for a user
														// device list fetch when this phone has no stored
														// user name in it.
														if ((userName == null || userName.length() <= 0)
																&& !AccountIDList
																		.contains(accId)) {
															AccountIDList
																	.add(accId);
														}
														String CurrentlyOperableByUserDevice = "";
														if (operableDeviceInfoModel
																.getCurrentlyOperableByUserDevice() != null) {
															CurrentlyOperableByUserDevice = operableDeviceInfoModel
																	.getCurrentlyOperableByUserDevice();
														}
														SRDeviceInfoSerialNumberList
																.put(serialNumber,
																		CurrentlyOperableByUserDevice);
														// Devices marked operable with a case-insensitive
														// True also go into the temp map, whose size picks
														// single or multi-device mode. The last such serial
														// becomes the enableSerialNo fallback.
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

										// Example: one device reported True sets isConnectDevice,
										// two or more set ismutiDevice, and none leaves both
										// false.
										if (SRDeviceInfoSerialNumberListTemp != null) {
											if (SRDeviceInfoSerialNumberListTemp
													.size() == 1) {
												isConnectDevice = true;

											}
											if (SRDeviceInfoSerialNumberListTemp
													.size() > 1) {
												ismutiDevice = true;

											}
										}
										// Starts draining the queues. Accounts are fetched before
										// serials because isAllmanage is true.
										manageFailureRequest(true);
									} else {
										dismissProgress();
										secuRemoteSmartApp
												.setIsAcceptingInvitation(false);
										displayAlert("Server Alert",
												result.getErrorMessage(), true);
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
							if (retrofitError != null) {
								SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
										"AddUserScreen",
										"WS [OperableSRDevices] : Failure response = " + meg);
							}
							dismissProgress();
							secuRemoteSmartApp.setIsAcceptingInvitation(false);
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
			secuRemoteSmartApp.setIsAcceptingInvitation(false);
		}
	}

	private List<OperableSRDeviceInformation> opdeviceList;
	/**
	 * Pending serial numbers, each mapped to its CurrentlyOperableByUserDevice value.
	 * manageFailureRequest removes one entry per SRDeviceInfo call; the temp map only counts
	 * operable ones.
	 */
	private HashMap<String, String> SRDeviceInfoSerialNumberList,
			SRDeviceInfoSerialNumberListTemp;
	/**
	 * Pending account IDs for UserDeviceList fetches, consumed from the front of the list.
	 */
	private ArrayList<String> AccountIDList;
	/**
	 * User ID from the last registerUserDevice call.
	 */
	String userId = "";

	/**
	 * Fetches the account's user device list, stores it for the account and for this phone's UDID,
	 * and returns to manageFailureRequest(true) for the next queued item. An error with both a
	 * code and a message stops the chain with an alert. Without them, the chain moves on through
	 * manageFailureRequest(false), which skips any remaining accounts.
	 */
	private void fetchUserListlastExecute(final String accountid) {
		SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
		secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));

		UserDevice userDevice = new UserDevice();
		userDevice.setId(Utils.getUdid().replaceAll("-", ""));
		userDevice.setAppPlatform(getString(R.string.smart_device));
		userDevice.setAppVersion(getString(R.string.smart_app_version));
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
		if (ApacheUtils.checkParam("secuRemoteSmartApp Device ID", Utils.getUdid(),
				AddUserScreen.this)
				&& ApacheUtils.checkParam("Account Id", accountid, AddUserScreen.this)
				&& ApacheUtils.checkParam("Apache Utils Request ID", ApacheUtils.getRequestId(),
						AddUserScreen.this)) {
			if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
						"AddUserScreen", "WS [UserDeviceList] : Called.");
			} else {
				ApacheUtils.webRequestLogPrint(secuRemoteRequest);
			}
			secuRemoteSmartApp.provideRequestApi().userDeviceList(
					secuRemoteRequest, new Callback<SecuRemoteResponse>() {

						@Override
						public void success(
								SecuRemoteResponse secuRemoteResponse,
								Response response) {
							if (secuRemoteResponse != null) {
								ApacheUtils.webResponseLogPrint(secuRemoteResponse);
								com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse
										.getResponses().getResponse();
								if (secuResponse != null) {
									Result result = secuResponse.getResult();
									if (result.getSuccess().equals("True")) {
										UserDevices userDevices = secuResponse
												.getUserDevices();
										if (userDevices != null) {
											List<UserDeviceInformation> userList = userDevices
													.getUserDeviceInformationList();
											if (userList != null
													&& userList.size() > 0) {
												secuRemoteSmartApp
														.getDbhelper()
														.insertUserDeviceList(
																userList,
																accountid);
												secuRemoteSmartApp
														.getDbhelper()
														.insertUserDeviceListForSRDevice(
																userList,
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
												displayAlert(result.getError(),
														result.getErrorMessage(),
														true);

											} else {
												SecuRemoteSmartApp
														.writeToFile(
																SecuRemoteSmartApp
																		.getLogFilePath(),
																"AddUserScreen",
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
											displayAlert(result.getError(),
													result.getErrorMessage(),
													true);

										} else {
											SecuRemoteSmartApp
													.writeToFile(
															SecuRemoteSmartApp
																	.getLogFilePath(),
															"AddUserScreen",
															"WS [UserDeviceList] : Response is not found.");
											manageFailureRequest(false);
										}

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
							if (retrofitError != null) {
								SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
										"AddUserScreen",
										"WS [UserDeviceList] : Failure response = " + meg);
							}
							dismissProgress();
							secuRemoteSmartApp.setIsAcceptingInvitation(false);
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
	 * Fetches full info for one queued serial and stores it with the operable value it was queued
	 * with. It then marks registration done, enables remote-operation alerts for bridges, records
	 * the device's groups under its locally stored account, and calls fetchSRDeviceUpdate. The
	 * follow-up calls use the serialNumber field, which manageFailureRequest set to the same
	 * serial just before.
	 */
	private void forcingSRDeviceInfo(final String passingSerialNumber,
			final String currentlyOperableByUserDevice) {
		SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
		secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));

		UserDevice userDevice = new UserDevice();
		userDevice.setId(Utils.getUdid().replaceAll("-", ""));
		userDevice.setAppPlatform(getString(R.string.smart_device));
		userDevice.setAppVersion(getString(R.string.smart_app_version));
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
				AddUserScreen.this)
				&& ApacheUtils.checkParam("passingSerialNumber",
						passingSerialNumber, AddUserScreen.this)
				&& ApacheUtils.checkParam("Apache Utils Request ID",
						ApacheUtils.getRequestId(), AddUserScreen.this)) {
			if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
						"AddUserScreen", "WS [SRDeviceInfo] : Called for - "
								+ passingSerialNumber);
			} else {
				ApacheUtils.webRequestLogPrint(secuRemoteRequest);
			}

			secuRemoteSmartApp.provideRequestApi().srDeviceInfo(
					secuRemoteRequest, new Callback<SecuRemoteResponse>() {

						@Override
						public void success(
								SecuRemoteResponse secuRemoteResponse,
								Response response) {
							if (secuRemoteResponse != null) {
								if (ApacheUtils.isShowSRDeviceInfoLog) {
									ApacheUtils
											.webResponseLogPrint(secuRemoteResponse);
								} else {
									SecuRemoteSmartApp.writeToFile(
											SecuRemoteSmartApp.getLogFilePath(),
											"AddUserScreen",
											"WS [SRDeviceInfo] : Got Response for - "
													+ serialNumber);
								}
								com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse
										.getResponses().getResponse();
								if (secuResponse != null) {
									Result result = secuResponse.getResult();
									if (result.getSuccess().equals("True")) {
										SRDeviceInformation srDeviceInformation = secuResponse
												.getSrDeviceInformation();
										if (srDeviceInformation != null) {
											// The fixed token argument and flag 0 differ from
											// registerSRDevice's entry, which stores the real
											// token and 1.
											secuRemoteSmartApp
													.getDbhelper()
													.insertSRDeviceInfo(
															srDeviceInformation,
															"6666666666", 0,
															currentlyOperableByUserDevice);

											secuRemoteSmartApp
													.getDbhelper()
													.SRDeviceRegistrarDone(
															serialNumber);

											if (secuRemoteSmartApp
													.getDbhelper().isBridge(
															serialNumber)) {
												addSRDeviceForAlertRemoteOpe(serialNumber
														.trim());
											}
											lastFoundSRDevice = serialNumber;
											Groups groups = srDeviceInformation
													.getGroups();
											if (groups != null) {
												List<GroupInfo> groupList = groups
														.getGroupList();
												if (groupList != null) {
													for (GroupInfo dGroup : groupList) {
														if (dGroup != null) {
															String accId = secuRemoteSmartApp
																	.getDbhelper()
																	.getAccountIDFromSerialNumber(srDeviceInformation
																			.getSerialNumber());
															secuRemoteSmartApp
																	.getDbhelper()
																	.insertGroupIfNotExist(
																			dGroup,
																			accId,
																			"DeviceGroup");
															secuRemoteSmartApp
																	.getDbhelper()
																	.insertIntoDeviceGroup(
																			dGroup,
																			srDeviceInformation
																					.getSerialNumber(),
																			accId);
														}

													}
												}
											}
											fetchSRDeviceUpdate(serialNumber);
										} else {
											// Missing info with full error details stops the
											// chain. Without details, the chain still continues to
											// the update step.
											if (result != null
													&& result.getError() != null
													&& result.getErrorMessage() != null) {
												secuRemoteSmartApp
														.setIsAcceptingInvitation(false);
												dismissProgress();
												displayAlert(result.getError(),
														result.getErrorMessage(),
														true);

											} else {
												SecuRemoteSmartApp
														.writeToFile(
																SecuRemoteSmartApp
																		.getLogFilePath(),
																"AddUserScreen",
																"WS [SRDeviceInfo] : SR Device Info is not found.");
												fetchSRDeviceUpdate(serialNumber);
											}
										}
									} else {
										if (!ApacheUtils.isShowSRDeviceInfoLog) {
											ApacheUtils.webResponseLogPrint(secuRemoteResponse);
										}
										// A failed result with both error code and message stops
										// the chain with an alert; otherwise the update is fetched
										// anyway.
										if (result != null
												&& result.getError() != null
												&& result.getErrorMessage() != null) {
											secuRemoteSmartApp
													.setIsAcceptingInvitation(false);
											dismissProgress();
											displayAlert(result.getError(),
													result.getErrorMessage(),
													true);

										} else {
											SecuRemoteSmartApp
													.writeToFile(
															SecuRemoteSmartApp
																	.getLogFilePath(),
															"AddUserScreen",
															"WS [SRDeviceInfo] : Response is not found - ");
											fetchSRDeviceUpdate(serialNumber);
										}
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
							SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
									"AddUserScreen",
									"WS [SRDeviceInfo] : Failure response = " + meg);
							secuRemoteSmartApp.setIsAcceptingInvitation(false);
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

	// calls the SR device update web service
	private void fetchSRDeviceUpdate(final String updateSRDeviceSerialNumber) {
		// Applies the SR device update to the stored device: bridge assignment, local auth and
		// disabled state. For devices without 100-user support it also stores the authorized user
		// devices, the hash ID and the user-list flag. Any parsed response sets serialNumber and
		// continues with manageFailureRequest(false); a transport failure also continues, so one
		// failed update does not stop the queue.
		SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
		secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));

		UserDevice userDevice = new UserDevice();
		userDevice.setId(Utils.getUdid().replaceAll("-", ""));
		userDevice.setAppPlatform(getString(R.string.smart_device));
		userDevice.setAppVersion(getString(R.string.smart_app_version));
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
				AddUserScreen.this)
				&& ApacheUtils.checkParam("updateSRDevice Serial number",
						updateSRDeviceSerialNumber, AddUserScreen.this)
				&& ApacheUtils.checkParam("Apache Utils Request ID",
						ApacheUtils.getRequestId(), AddUserScreen.this)) {
			if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
						"AddUserScreen", "WS [SRDeviceUpdate] : Called for - "
								+ updateSRDeviceSerialNumber);
			} else {
				ApacheUtils.webRequestLogPrint(secuRemoteRequest);
			}

			secuRemoteSmartApp.provideRequestApi().SRDeviceUpdate(
					secuRemoteRequest, new Callback<SecuRemoteResponse>() {

						@Override
						public void success(
								SecuRemoteResponse secuRemoteResponse,
								Response response) {

							try {
								if (secuRemoteResponse != null) {
									ApacheUtils.webResponseLogPrint(secuRemoteResponse);
									com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse
											.getResponses().getResponse();
									if (secuResponse != null) {
										Result result = secuResponse
												.getResult();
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

												// authorized user devices are only stored for
												// devices without 100 users support
												if (!Messages
														.isAllow100UsersSupport(updateSRDeviceSerialNumber)) {
													List<AuthorizedUserDevice> authorizedUserDeviceList = srDeviceUpdateInformation
															.getAuthorizedUserDevices()
															.getAuthorizedUserDeviceList();
													if (authorizedUserDeviceList != null
															&& authorizedUserDeviceList
																	.size() > 0) {
														String acid = secuRemoteSmartApp
																.getDbhelper()
																.getAccountIDFromSerialNumber(updateSRDeviceSerialNumber);

														secuRemoteSmartApp
																.getDbhelper()
																.insertUpdatedUserDeviceList(
																		authorizedUserDeviceList,
																		acid,
																		updateSRDeviceSerialNumber);
													}

													// Update hash id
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
										serialNumber = updateSRDeviceSerialNumber;
										manageFailureRequest(false);
									}
								}
							} catch (Exception e) {
								// An exception thrown while storing the update is logged, and the
								// accepting-invitation flag is cleared.
								SecuRemoteSmartApp
										.writeToFile(SecuRemoteSmartApp
														.getLogFilePath(),
												"AddUserScreen",
												"WS [SRDeviceUpdate] : Exception = "
														+ e.getMessage());
								secuRemoteSmartApp
										.setIsAcceptingInvitation(false);
							}

						}

						@Override
						public void failure(RetrofitError retrofitError) {
							String meg = "SRO Connection Failure";
							if (retrofitError != null) {
								meg = retrofitError.getMessage();
							}
							SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
									"AddUserScreen",
									"WS [SRDeviceUpdate] : Failure response = " + meg);
							manageFailureRequest(false);
						}
					});
		}
	}

	/**
	 * Drives the post-registration queue one request at a time, with each callback calling back in
	 * here when done. With isAllmanage true, queued accounts are fetched first and then queued
	 * serials; with false, only serials. Once both queues are empty, it opens serialNumber if the
	 * database marks it operable, else enableSerialNo, else a dialog. Example: accounts [A] and
	 * serials {S1, S2} run UserDeviceList A, SRDeviceInfo S1, update S1, then S2 the same way.
	 */
	private void manageFailureRequest(boolean isAllmanage) {
		if (isAllmanage) {
			if (AccountIDList != null && AccountIDList.size() > 0) {
				String accountid = AccountIDList.get(0);
				AccountIDList.remove(0);
				fetchUserListlastExecute(accountid);
			} else if (SRDeviceInfoSerialNumberList != null
					&& SRDeviceInfoSerialNumberList.size() > 0) {
				// HashMap iteration order is unspecified, so serials are taken in no particular
				// order. Each entry is removed before its request, so it is never fetched twice.
				Map.Entry<String, String> entry = SRDeviceInfoSerialNumberList
						.entrySet().iterator().next();

				serialNumber = entry.getKey();
				String CurrentlyOperableByUserDevice = entry.getValue();
				SRDeviceInfoSerialNumberList.remove(serialNumber);
				forcingSRDeviceInfo(serialNumber,
						CurrentlyOperableByUserDevice);
			} else {
				secuRemoteSmartApp.setIsAcceptingInvitation(false);
				boolean isOperable = false;
				if (serialNumber != null && serialNumber.length() > 0) {
					isOperable = secuRemoteSmartApp.getDbhelper()
							.getIsCurrentlyOperableByUserDevice(serialNumber);
				}
				// The database answer for the last processed serial wins; enableSerialNo is only
				// the fallback.
				if (isOperable == false && enableSerialNo != null
						&& enableSerialNo.length() > 0) {
					serialNumber = enableSerialNo;
					isOperable = true;
				}
				if (isOperable && serialNumber != null
						&& serialNumber.length() > 0) {
					goForSecuremote(serialNumber);
				} else {
					// No device can be opened. The dialog depends on whether any SR device is
					// stored locally at all.
					dismissProgress();
					ArrayList<String> list = secuRemoteSmartApp.getDbhelper()
							.existAllSRDevicesList(true);// all SR device
															// list
					if (list != null && list.size() > 0) {
						showKeyboardDialogIdAllDeviceDisable();
					} else {
						showKeyboardDialog();
					}

				}
			}
		} else {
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
				secuRemoteSmartApp.setIsAcceptingInvitation(false);
				boolean isOperable = false;
				if (serialNumber != null && serialNumber.length() > 0) {
					isOperable = secuRemoteSmartApp.getDbhelper()
							.getIsCurrentlyOperableByUserDevice(serialNumber);
				}
				if (isOperable == false && enableSerialNo != null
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
							.existAllSRDevicesList(true);// all SR device
															// list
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
	 * After the home device disconnect delay, starts RemoteOperationService for this serial if it
	 * is not already running. It then opens SecuRemoteSmart for the device on a fresh task, with
	 * the single or multi-device flags set by OperableSRDevices, and finishes.
	 */
	private void goForSecuremote(final String serial) {

		int timeDelay = disConnectHomeDevice();
		new Handler().postDelayed(new Runnable() {
			public void run() {

				boolean isRemoteOpeService = secuRemoteSmartApp
						.isServiceRunning(RemoteOperationService.class);
				if (!isRemoteOpeService) {
					SecuRemoteSmartApp
							.writeToFile(
									SecuRemoteSmartApp.getLogFilePath(),
									"AddUserScreen",
									"Go for push notification: Registered from Accept Invitation Code Screen.");
					Intent RemoteOpeIntent = new Intent(AddUserScreen.this,
							RemoteOperationService.class);
					RemoteOpeIntent.putExtra("remoteopedevicename", serial);
					RemoteOpeIntent.putExtra("operationtype",
							"GCM");
					startService(RemoteOpeIntent);
				}
				dismissProgress();

				isReceiverUnRegister = true;

				Intent intent = new Intent(AddUserScreen.this,
						SecuRemoteSmart.class);
				intent.putExtra(
						"serialnumber",
						serial);
				intent.putExtra("devicename",
						secuRemoteSmartApp.getDbhelper().getAliasName(serial));
				intent.putExtra("ismultidevice", ismutiDevice);
				intent.putExtra("isconnect", isConnectDevice);
				intent.putExtra("isForAddUserOrAccept", isForAddUser);
				intent.putExtra("isFromBackground", false);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();

			}
		}, timeDelay);

	}

	// shows the dialog when no operable SR device was found
	private void showKeyboardDialog() {
		// OK opens the first stored SR device if there is one. Otherwise it records isAlreadyUser
		// in preferences and opens AddSRDeviceScreen on a fresh task. The dialog cannot be
		// cancelled with back.
		isConnectDevice = false;

		ServerMessages serverMessages = Utils.getMessagesByKey(
				messagesModel.getMessages(), "smart_device_not_found_meg");

		final Dialog dialog = new Dialog(AddUserScreen.this,
				R.style.DialogActivity);
		dialog.setContentView(R.layout.activity_dialog);
		dialog.setCancelable(false);
		TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView txtMessage = (TextView) dialog
				.findViewById(R.id.dialog_content);
		Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		LinearLayout llhideLayout = (LinearLayout) dialog
				.findViewById(R.id.dialog_hide_layout);
		llhideLayout.setVisibility(View.GONE);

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

					Intent intent = new Intent(AddUserScreen.this,
							AddSRDeviceScreen.class);
					intent.putExtra("BackButton", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);

					finish();
				}

			}
		});
		dialog.show();
	}

	// shows the dialog when SR devices exist but none of them is operable
	private void showKeyboardDialogIdAllDeviceDisable() {
		// Unlike showKeyboardDialog, OK always records isAlreadyUser and goes to
		// AddSRDeviceScreen, without looking for a stored device.
		isConnectDevice = false;

		ServerMessages serverMessages = Utils.getMessagesByKey(
				messagesModel.getMessages(), "smart_ope_device_not_found_meg");

		final Dialog dialog = new Dialog(AddUserScreen.this,
				R.style.DialogActivity);
		dialog.setContentView(R.layout.activity_dialog);
		dialog.setCancelable(false);
		TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView txtMessage = (TextView) dialog
				.findViewById(R.id.dialog_content);
		Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		LinearLayout llhideLayout = (LinearLayout) dialog
				.findViewById(R.id.dialog_hide_layout);
		llhideLayout.setVisibility(View.GONE);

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

				Intent intent = new Intent(AddUserScreen.this,
						AddSRDeviceScreen.class);
				intent.putExtra("BackButton", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

				finish();

			}
		});
		dialog.show();
	}

	/**
	 * Unregisters mDataReceiver only when a leaving flow has set isReceiverUnRegister, so the
	 * receiver stays registered across ordinary pauses such as the permission, contact picker and
	 * validation screens. Swapping the two flags lets onResume register it again.
	 */
	public void onPause() {
		super.onPause();
		// Unregister the broadcast receivers.
		ApacheUtils.printDebugLog(Log.WARN, "onPause of adduser screen");

		if (isReceiverUnRegister) {
			isReceiverRegister = true;
			isReceiverUnRegister = false;
			try {
				if (mDataReceiver != null) {
					unregisterReceiver(mDataReceiver);
				}
			} catch (IllegalArgumentException ignore) {
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Stops any running operation on SecuRemoteSmart.BDA. If the device is connected, it
	 * broadcasts the disconnect-timer action carrying the home device name. It returns the delay
	 * callers wait before leaving: 1000 ms after a disconnect request, otherwise 20 ms.
	 */
	private int disConnectHomeDevice() {
		int timeDelay = 20;
		if (SecuRemoteSmart.BDA != null) {
			SecuRemoteSmart.BDA.isOpeRunning = false;
			SecuRemoteSmart.opeType = "";
			if (SecuRemoteSmart.BDA.isConnected()) {
				timeDelay = 1000;
				Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER");
				if (SecuRemoteSmart.home_screen_device_name != null) {
					intent.putExtra("errorCode",
							SecuRemoteSmart.home_screen_device_name);
				}
				sendBroadcast(intent);
			}
		}
		return timeDelay;
	}

	/**
	 * On API 23 and later, Retry goes through CheckPermission for location, and request 1111
	 * returning OK leads to initScanning; older versions scan at once. The second button only
	 * closes the dialog.
	 */
	private void showRetryDialog(String tile, String meg) {
		warningDialog = new Dialog(AddUserScreen.this, R.style.DialogActivity);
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
			public void onClick(View v) {
				warningDialog.cancel();
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
					Intent permissionIntent = new Intent(AddUserScreen.this,
							CheckPermission.class);
					permissionIntent.putExtra("permissiontype",
							"location");
					permissionIntent.putExtra("marshmallowlocationcheck",
							"marshmallowlocationcheck");
					permissionIntent.putExtra("marshmallowlocationcheck_scanning",
							true);
					startActivityForResult(permissionIntent,
							1111);
				} else {
					initScanning();
				}
			}
		});

		btnDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				warningDialog.cancel();
			}
		});

		warningDialog.show();
	}

	/**
	 * With Bluetooth enabled, shows a searching progress dialog and starts
	 * ScanRegisterDevicesInBackground for the current serialNumber alone. With Bluetooth off, it
	 * asks the system to enable it using request code 2001.
	 */
	private void initScanning() {
		if (secuRemoteSmartApp.getBluetoothAdapter() != null
				&& secuRemoteSmartApp.getBluetoothAdapter().isEnabled()) {
			ShowProgress(Utils.getMessagesByKey(
					messagesModelProgress.getMessages(),
					"smart_sr_back_searching").getValueDevice());
			ArrayList<String> mArrayList = new ArrayList<String>();
			mArrayList.add(serialNumber);
			new ScanRegisterDevicesInBackground(AddUserScreen.this, mArrayList);
		} else {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent,
					2001);
		}
	}

	/**
	 * Always opens a new progress dialog and replaces the reference in progressColors. The message
	 * is combined with srDeviceName through Messages.getAlisWithMessage; without a device name,
	 * the generic searching text is used instead of meg.
	 */
	private void ShowProgress(String meg) {
		String progressText;
		if (srDeviceName != null && srDeviceName.length() > 0) {
			progressText = Messages.getAlisWithMessage(true, srDeviceName, meg);
		} else {
			progressText = Utils.getMessagesByKey(
					messagesModelProgress.getMessages(),
					"smart_sr_back_searching").getValueDevice();
		}
		progressColors = ProgressColors.show(AddUserScreen.this, progressText,
				false, false);
	}

	/**
	 * Appends the serial to the comma-separated SRDeviceListForRemoteOpeEnable preference and
	 * turns its activation alert on and its deactivation alert off. Example: "A1" plus "B2" gives
	 * "A1,B2". Presence is tested with String.contains on the whole list text, and a serial
	 * already present leaves its alert flags unchanged.
	 */
	private void addSRDeviceForAlertRemoteOpe(final String number) {
		String List = secuRemoteSmartApp.getPreferences()
				.getString(
						"SRDeviceListForRemoteOpeEnable",
						"").trim();
		if (!List.contains(number)) {
			if (List.length() > 0) {
				List += ",";
			}
			List = List.trim() + number;
			SharedPreferences.Editor editor = secuRemoteSmartApp.getPreferences().edit();
			editor.putBoolean("givealertforactivated_" + number, true);
			editor.putBoolean("givealertfordeactivated_" + number, false);
			editor.putString(
					"SRDeviceListForRemoteOpeEnable",
					List.trim());
			editor.apply();
		}
	}

	/**
	 * Shows the alert as a separate DialogActivity started with NEW_TASK, and only while the app
	 * reports itself running; otherwise the message is dropped. isSingleButton is passed through
	 * to that activity.
	 */
	private void displayAlert(String title, String msg, boolean isSingleButton) {
		if (secuRemoteSmartApp.isAppRunning()) {
			Intent notificationActivityIntent = new Intent(AddUserScreen.this,
					DialogActivity.class);
			notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationActivityIntent.putExtra("Title", title);
			notificationActivityIntent.putExtra("Content", msg);
			notificationActivityIntent.putExtra("isSingleButton",
					isSingleButton);
			startActivity(notificationActivityIntent);
		}
	}
}
