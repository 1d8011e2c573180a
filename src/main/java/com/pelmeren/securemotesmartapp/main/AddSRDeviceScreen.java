/*
 * Drives the add-device screen. From here the user can redeem an invite code, start a QR scan,
 * enter a device by hand, sign in, or pick a nearby device found by a Bluetooth scan. A redeemed
 * invite code starts a chain of asynchronous web calls, each launched from the previous callback.
 * The chain stores operable devices, users, user devices and per-device details in the local
 * database, then ends in goforNext. The chain shares the progress dialog, serialNumber,
 * enableSerialNo and three serial/account maps. A scanned device is asked for a security token,
 * and the broadcast reply leads to a confirmation dialog.
 */
package com.pelmeren.securemotesmartapp.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.adapter.ScanSRDeviceListAdapter;
import com.pelmeren.securemotesmartapp.bgservice.RemoteOperationService;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.PelmerenDeviceActor;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.ScanRegisterDevicesInBackground;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.ScanDeviceModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.pelmeren.securemotesmartapp.wrappers.AddUserDevice;
import com.pelmeren.securemotesmartapp.wrappers.AuthorizedUserDevice;
import com.pelmeren.securemotesmartapp.wrappers.GroupInfo;
import com.pelmeren.securemotesmartapp.wrappers.Groups;
import com.pelmeren.securemotesmartapp.wrappers.OperableSRDeviceInformation;
import com.pelmeren.securemotesmartapp.wrappers.OperableSRDevices;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Add SR device screen for android
 * 
 */
public class AddSRDeviceScreen extends BaseActivity implements View.OnClickListener,
		ScanRegisterDevicesInBackground.ScanCompletedListener {

	/**
	 * Bound to the same layout id as ll_scan_device, so both fields refer to the scan result
	 * container.
	 */
	public LinearLayout llScanList;

	/**
	 * Visibility of these rows is switched by createAccountManagementScreen and by the branches in
	 * settingComponents, which gives the new-user, manual-add and existing-user layouts.
	 */
	public LinearLayout layoutScanQR, layoutManually, layoutInvitecode, llLogin;
	public TextView txtScanQR, txtManually, txtInviteCode, txtSignIn,
			txtScanQRInfo, txtInviteCodeInfo, txtEnterManually,
			txtManuallyTitleHint, txtManuallyHint, txtBack, txtTitle;
	public ImageView  imgInfo;
	EditText edtinviteCode;
	/**
	 * The invite-code chain overwrites serialNumber at every step, and goforNext reads its final
	 * value. lastFoundSRDevice is set once SRDeviceInfo has stored a device, and
	 * displayAlert(true, ...) reads it.
	 */
	String devicename, invitecode, accountid, serialNumber,lastFoundSRDevice;
	/**
	 * isAllowAddSRDevice_ScanQR_Manully makes manual entry a two-step flow. The first tap on
	 * txtmanually only switches the layout and sets it, the second opens SRDeviceScreen, and
	 * onBackPressed resets it to return to the first layout.
	 */
	boolean isBackButtonEnable = false, isAllowAddSRDevice_ScanQR_Manully = false,isAleradyAddedSRDevices = false,
			isAlreadyUser=false;
	/**
	 * Holds the last serial from OperableSRDevices whose CurrentlyOperableByUserDevice was "True".
	 * goforNext and displayAlert use it as a fallback target when the current device is not
	 * operable.
	 */
	String enableSerialNo = "" ;
	private List<OperableSRDeviceInformation> opdeviceList;
	private InputMethodManager inputMethodManager;
	private SecuRemoteSmartApp appStorage;
	private ProgressColors progressColors;
	/**
	 * SRDeviceInfoSerialNumberList maps serial to operable flag and is drained one entry per
	 * SRDeviceInfo round. The Temp map keeps only "True" entries, and its size sets
	 * isConnectDevice or ismutiDevice. AccountIDList maps serial to account id and is emptied by
	 * fetchUserDeviceList.
	 */
	private HashMap<String, String> SRDeviceInfoSerialNumberList,
			SRDeviceInfoSerialNumberListTemp, AccountIDList;
	/**
	 * Loaded in onCreate and used through Utils.getMessagesByKey for every alert title and text on
	 * this screen, so no handler may run before onCreate fills them.
	 */
	private MessagesModel  messagesModel,
			messagesModelProgress;
	private ScanSRDeviceListAdapter scanDeviceListAdapter;
    private ListView mScanDeviceList;
	/**
	 * Replaced with a new instance on every gotoScanForAddDevice call while Bluetooth is on; only
	 * the latest instance is stopped by the click and back handlers.
	 */
	private ScanRegisterDevicesInBackground scanRegisterDevicesInBackground;
	private  LinearLayout ll_scan_device;
	/**
	 * ismutiDevice and isConnectDevice are forwarded to SecuRemoteSmart. isShowScanDevice stays
	 * true until the first tap on txtscandevice reveals the list. isCallFromSetup comes from the
	 * "CallForSetup" intent extra.
	 */
	private boolean ismutiDevice = false,isConnectDevice = false,isShowScanDevice = true,isCallFromSetup = false;
	/**
	 * Only assigned on the already-added path in onCreate, which is also the only place
	 * mDataReceiver gets registered.
	 */
	IntentFilter intentFilter = null;
	/**
	 * Set when a scanned row is tapped and cleared when the token broadcast arrives, so
	 * mDataReceiver ignores tokens it did not ask for.
	 */
	public boolean isGotoConnectScanDevice = false;

	/**
	 * onCreate of Activity Life Cycle
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Replaces the process-wide default handler for uncaught exceptions with an
		// ExceptionHandler bound to this activity.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.adddevicescreen);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Must run before the checks below: it assigns appStorage and reads the intent flags they
		// test, and appStorage is used straight after on the next lines.
		settingComponents();
		// Set active activity for SecuRemote screen in order to show alert
		if(isBackButtonEnable == false) {
			SecuRemoteSmart.currentActivityContext = AddSRDeviceScreen.this;
			showAlertForRemoveUser();
		}
		appStorage.setIsAcceptingInvitation(false);
		// Both message models are needed by every alert path, including the invite-code callbacks,
		// so they are loaded before any user input is possible.
		messagesModelProgress  = SecuRemoteSmartApp.get(AddSRDeviceScreen.this).getScreenMessages("ProgressAndToast");
		messagesModel = SecuRemoteSmartApp.get(AddSRDeviceScreen.this).getScreenMessages("commonMessages");
		// Runtime permission prompts apply only above LOLLIPOP_MR1, that is API 23 and later.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			checkPermisionForMarshmallow();
		}
		SharedPreferences pref = appStorage.getPreferences();
		// A crash earlier in the app leaves "IsCrashCaught" set in preferences, and the user is
		// offered to report it on this screen.
		if (pref!=null&&pref.getBoolean("IsCrashCaught", false)) {
			ApacheUtils.printDebugLog(Log.WARN, "IsCrashCaught: Display alert");
			Utils.displayAlertToReportCrash(AddSRDeviceScreen.this);
		}
		// The adapter and item listener are attached here, after settingComponents has already
		// looked up mScanDeviceList, so scan results have somewhere to go before a scan starts.
		scanDeviceListAdapter = new ScanSRDeviceListAdapter(this);
		ll_scan_device = (LinearLayout) findViewById(R.id.ll_scan_device);
		mScanDeviceList = (ListView) findViewById(R.id.device_list);
		mScanDeviceList.setAdapter(scanDeviceListAdapter);
		mScanDeviceList.setOnItemClickListener(onItemClickListener);
		// Setup and already-added flows hide the invite-code row and show the back button, because
		// those users already have an account.
		if (isCallFromSetup || isAleradyAddedSRDevices) {
			LinearLayout  ll_invitecode = (LinearLayout) findViewById(R.id.ll_invitecode);
			ll_invitecode.setVisibility(View.GONE);
			backButtonSettings(true);
			// The already-added path listens for token broadcasts and scans at once. On API 23+
			// the scan waits for the location check, whose result comes back as request 3333.
			if (isAleradyAddedSRDevices) {
				intentFilter = new IntentFilter();
				intentFilter.addAction("com.pelmeren.hickorysmart.ACTION_SEND_DATA");
				registerReceiver(mDataReceiver, intentFilter);
				if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
					Intent i = new Intent(AddSRDeviceScreen.this, CheckPermission.class);
					i.putExtra("permissiontype", "location");
					i.putExtra("marshmallowlocationcheck", "marshmallowlocationcheck");
					i.putExtra("marshmallowlocationcheck_scanning", true);
					startActivityForResult(i, 3333);
				} else {
					gotoScanForAddDevice();
				}
			}
		}
	}

	/**
	 * Runs only while the preference "checkmarshmallowpermission" is "1". The storage permission
	 * result, request 2222, writes it back to "0", so the prompt is not repeated on later
	 * launches.
	 */
	private void checkPermisionForMarshmallow() {

		String permissionStatus = appStorage.getPreferences().getString(
				"checkmarshmallowpermission", "0");
		if (permissionStatus != null
				&& permissionStatus.equalsIgnoreCase("1")) {

			// The 200 ms delay posts the permission screen after the current layout pass; the
			// Handler is created on the main thread during onCreate.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent i = new Intent(AddSRDeviceScreen.this,
							CheckPermission.class);
					i.putExtra("permissiontype", "storage");
					i.putExtra("type", "askpermission");
					startActivityForResult(i, 2222);
				}
			}, 200);

		}

	}

	/**
	 * "UserRemovedMeg" holds a comma-separated list of removed accounts. For example, "a,b," is
	 * trimmed, loses its trailing comma to become "a,b", splits into two names, and gives "Users
	 * a,b are removed from account".
	 */
	private void showAlertForRemoveUser(){
		String removedAccount = appStorage.getPreferences().getString("UserRemovedMeg", "");
		if (removedAccount != null && removedAccount.length()> 0 && !removedAccount.equalsIgnoreCase("")) {
			// The three preferences are cleared before the alert is shown, so the removal message
			// appears only once even if the screen is recreated.
			SharedPreferences.Editor edit = appStorage.getPreferences().edit();
			edit.putString("AddSRDeviceList", "");
			edit.putString("RemoveSRDeviceList", "");
			edit.putString("UserRemovedMeg", "");
			edit.apply();
			removedAccount = removedAccount.trim();
			// Only one trailing comma is stripped; the length check above ensures the string is
			// not empty before trimming.
			if (removedAccount.charAt(removedAccount.length() - 1) == ',') {
				removedAccount =  removedAccount.substring(0, removedAccount.length() - 1);
			}
			List<String> accountRemoveList = Arrays.asList(removedAccount.split(","));
			String meg = "User " + removedAccount + " is removed from account" ;
			if (accountRemoveList != null && accountRemoveList.size() > 1) {
			 	meg = "Users " + removedAccount + " are removed from account" ;
			}
			displayAlert(getString(R.string.smart_alert),meg, true);
		} else {
			// With no removal pending, add/remove-device messages are left to Utils unless the
			// "isDisplayAlertForAddRemoveSRDevice" preference has been set to false.
			boolean isalert = appStorage.getPreferences().getBoolean("isDisplayAlertForAddRemoveSRDevice", true);
			if (isalert) {
				Utils.checkGiveMegAddRemoveSRDevice(AddSRDeviceScreen.this, appStorage);
			}
		}
	}

	/**
	 * Resume the Life Cycle of Activity
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// While a storage permission prompt is pending ("1"), SRAppActive is skipped; it runs only
		// once the preference reads "0".
		String permissionStatus = appStorage.getPreferences().getString(
				"checkmarshmallowpermission", "0");
		if(permissionStatus!=null&&permissionStatus.equalsIgnoreCase("0")){
			appStorage.SRAppActive();
		}
		// Set to true here and to false in onPause, so appStorage tracks whether this screen is in
		// the foreground.
		appStorage.setCurrentActivityState(true);
		// Once any navigation click has set isBackButtonEnable, this screen stops reclaiming the
		// alert context on resume.
		if(isBackButtonEnable == false){
			SecuRemoteSmart.currentActivityContext = AddSRDeviceScreen.this;
		}

	}

	/**
	 * Pause the Life Cycle of Activity
	 */
	@Override
	protected void onPause() {
		super.onPause();
		appStorage.setCurrentActivityState(false);
	}

	/**
	 * Initialize the UI components
	 */
	private void settingComponents() {

		// appStorage is the application object; every later step reads preferences and the
		// database through it, so it is assigned first.
		appStorage = (SecuRemoteSmartApp) getApplicationContext();
		edtinviteCode =(EditText) findViewById(R.id.code);
		// The watcher forces the invite code to upper case as the user types.
		edtinviteCode.addTextChangedListener(textWatcher);
		// Check if user pressed back button then this boolean is true.
		if (getIntent().getExtras() != null){
			isBackButtonEnable = getIntent().getBooleanExtra("BackButton", false);
			// Check if SR devices is already added then this boolean is true.
			isAleradyAddedSRDevices = getIntent().getBooleanExtra("isalreadyaddedsrdevice", false);
			isCallFromSetup = getIntent() != null && getIntent().getBooleanExtra("CallForSetup", false);
		}
		SharedPreferences pref = appStorage.getPreferences();
		if(pref!=null){
			// isAlreadyUser is written to true by the OK button of
			// showKeyboardDialogIdAllDeviceDisable, so a user who once reached that dialog gets
			// the existing-user layout.
			isAlreadyUser = pref.getBoolean("isAlreadyUser", false);
		}

		txtBack = (TextView) findViewById(R.id.title_bar_back);
		txtTitle = (TextView) findViewById(R.id.title_bar_header);
		TextView txtHelp = (TextView) findViewById(R.id.title_bar_help);
		txtBack.setText(getString(R.string.smart_back));
		txtBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		txtHelp.setText(getString(R.string.smart_help));
		txtHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(AddSRDeviceScreen.this, HelpActivity.class);
				intent.putExtra("isAddDeviceScreen", true);
				startActivity(intent);
			}
		});
		imgInfo = (ImageView) findViewById(R.id.iv_info);
		imgInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = "App Version : " + getString(R.string.smart_app_version)+  "<br>Build Version : " + getString(R.string.smart_build_version);
				displayAlert(getString(R.string.smart_app_info), msg , true);
			}
		});
		layoutScanQR = (LinearLayout) findViewById(R.id.ll_scan_qr);
		layoutManually = (LinearLayout) findViewById(R.id.ll_manually);
		layoutInvitecode = (LinearLayout) findViewById(R.id.ll_invitecode);
		txtScanQR = (TextView) findViewById(R.id.scan_qr);
		txtManually = (TextView) findViewById(R.id.txtmanually);
		txtInviteCode = (TextView) findViewById(R.id.txtinvitecode);
		llLogin = (LinearLayout) findViewById(R.id.ll_login);
		txtSignIn = (TextView) findViewById(R.id.txt_signin);
		txtEnterManually = (TextView) findViewById(R.id.txt_manually);
		txtScanQRInfo = (TextView) findViewById(R.id.txt_scan_qr_info);
		txtInviteCodeInfo = (TextView) findViewById(R.id.txt_invitecode_info);
		llScanList = (LinearLayout) findViewById(R.id.ll_scan_device);
		mScanDeviceList = (ListView) findViewById(R.id.device_list);
		txtScanQR.setOnClickListener(this);
		txtManually.setOnClickListener(this);
		txtInviteCode.setOnClickListener(this);
		txtSignIn.setOnClickListener(this);
		txtEnterManually.setOnClickListener(this);
		// The second backButtonSettings call leaves the back button shown only when isAlreadyUser
		// is false. Already-added devices or an existing user show invite code, QR and manual-add
		// hints; otherwise the account-management layout hides the invite code.
		if (isBackButtonEnable || isAlreadyUser) {
			if (isAleradyAddedSRDevices) {
				backButtonSettings(true);
			}
			backButtonSettings(!isAlreadyUser);
			if (isAleradyAddedSRDevices || isAlreadyUser) {
				layoutInvitecode.setVisibility(View.VISIBLE);
				layoutScanQR.setVisibility(View.VISIBLE);
				txtManuallyTitleHint = (TextView) findViewById(R.id.txtxtitlehint);
				txtManuallyTitleHint.setText(getString(R.string.smart_add_new_sr_device_manually_hint_top));
				txtManually.setText(getString(R.string.smart_add_new_sr_device_manually));
				txtManuallyHint = (TextView) findViewById(R.id.txtxhint);
				txtManuallyHint.setText(getString(R.string.smart_add_new_sr_device_manually_hint_bottom));
			} else {
				createAccountManagementScreen(true);
			}
		} else {
			// A first-time user with no flags gets the sign-up layout: back hidden, info icon
			// visible, sign-in row shown and manual-add row hidden.
			backButtonSettings(false);
			createAccountManagementScreen(false);
		}

		// Tapping the right drawable of the invite code field submits the code
		edtinviteCode.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				if(event.getAction() == MotionEvent.ACTION_UP){
					// Index 2 of getCompoundDrawables is the right-hand drawable. A release whose
					// raw X lies within that drawable's width of the field's right edge counts as
					// tapping the submit icon.
					if(event.getRawX() >= (edtinviteCode.getRight() - edtinviteCode.getCompoundDrawables()[2].getBounds().width())){
						verfiyUserToServer();
						// Returning true consumes the up event only for the icon tap; other
						// touches fall through to normal text editing.
						flag=true;
					}
				}
				return flag;
			}
		});
		edtinviteCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				// The keyboard's Done action submits too; returning false leaves the event
				// unconsumed so the framework's default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					verfiyUserToServer();
				}
				return false;
			}
		});
	}

	/**
	 * Enabled shows a blue back button and the add-device title and hides the info icon. Disabled
	 * hides back and shows the info icon, with the app name as title unless isAlreadyUser is set.
	 */
	private void backButtonSettings(boolean isEnable){
		if (isEnable) {
			txtBack.setEnabled(true);
			txtTitle.setText(getString(R.string.smart_add_sr_device));
			txtBack.setTextColor(getResources().getColor(R.color.blue));
			txtBack.setVisibility(View.VISIBLE);
			imgInfo.setVisibility(View.GONE);
		} else {
			txtBack.setEnabled(false);
			txtTitle.setText(getString(R.string.smart_app_name));
			txtBack.setTextColor(getResources().getColor(R.color.colorNewDark));
			txtBack.setVisibility(View.GONE);
			imgInfo.setVisibility(View.VISIBLE);
			if (isAlreadyUser) {
				txtTitle.setText(getString(R.string.smart_add_sr_device));
			}
		}
	}

	/**
	 * Create Screen for account management via pairing.
	 *
	 * @param isAllowAccountManagement
	 */
	public void createAccountManagementScreen(boolean isAllowAccountManagement) {
		// true is the second step of the manual flow: invite code hidden, QR and manual-add text
		// shown. false restores the first-time sign-up layout with the sign-in row and no
		// manual-add row.
		if (isAllowAccountManagement) {
			layoutInvitecode.setVisibility(View.GONE);
			layoutScanQR.setVisibility(View.VISIBLE);
			txtManuallyTitleHint = (TextView) findViewById(R.id.txtxtitlehint);
			txtManuallyTitleHint.setText(getString(R.string.smart_sign_up_user_hit_title));
			txtManually.setText(getString(R.string.smart_add_new_sr_device_manually));
			txtManuallyHint = (TextView) findViewById(R.id.txtxhint);
			txtManuallyHint.setText(getString(R.string.smart_sign_up_user_hint));
		} else {
			txtManuallyTitleHint = (TextView) findViewById(R.id.txtxtitlehint);
			txtManuallyTitleHint.setText(getString(R.string.smart_sign_up_user_hit_title));
			txtManually.setText(getString(R.string.smart_sign_up_user_pair_sr_device));
			txtManuallyHint = (TextView) findViewById(R.id.txtxhint);
			txtManuallyHint.setText(getString(R.string.smart_sign_up_user_hint));
			txtScanQRInfo.setVisibility(View.GONE);
			txtInviteCodeInfo.setVisibility(View.GONE);
			txtEnterManually.setVisibility(View.VISIBLE);
			llLogin.setVisibility(View.VISIBLE);
			layoutManually.setVisibility(View.GONE);
			layoutInvitecode.setVisibility(View.VISIBLE);
			layoutScanQR.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Perform click operations
	 *
	 * @param view clicked view's reference
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.txtinvitecode:
				// Every navigation case sets isBackButtonEnable before leaving, which stops
				// onResume from making this screen the alert context again.
				isBackButtonEnable = true;
				Intent accept = new Intent(AddSRDeviceScreen.this,
						AcceptInvitationCodeScreen.class);
				startActivity(accept);
				break;
			case R.id.txtmanually:
				isBackButtonEnable = true;
				// Existing users go straight to SRDeviceScreen. A new user's first tap only
				// switches the layout, and a second tap opens SRDeviceScreen with
				// isalreadyaddedsrdevice true.
				if (isAleradyAddedSRDevices || isAlreadyUser) {
					gotoSRDeviceScreen(false);
				} else {
					if (isAllowAddSRDevice_ScanQR_Manully) {
						gotoSRDeviceScreen(true);
					} else {
						backButtonSettings(true);
						createAccountManagementScreen(true);
					}
					isAllowAddSRDevice_ScanQR_Manully = true;
				}
				break;
			case R.id.scan_qr:
				isBackButtonEnable = true;
				// On API 23+ the camera permission is checked first through request 1111, and the
				// scanner opens only when that returns RESULT_OK.
				if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
					Intent i = new Intent(this, CheckPermission.class);
					i.putExtra("permissiontype", "camera");
					startActivityForResult(i, 1111);
				} else {
					gotoBarcodeScannerScreen();
				}
				break;
			case R.id.txt_manually:
				isBackButtonEnable = true;
				gotoSRDeviceScreen(false);
				break;
			case R.id.txtscandevice:
				// The first tap only reveals the list. Later taps stop the running scan and clear
				// old rows. Either way a fresh scan is started below.
				if (isShowScanDevice) {
					isShowScanDevice = false;
					LinearLayout ll_scan_device_list = (LinearLayout) findViewById(R.id
							.ll_scan_device_list);
					ll_scan_device_list.setVisibility(View.VISIBLE);
				}else{
					if (scanRegisterDevicesInBackground != null) {
						scanRegisterDevicesInBackground.stopScasn();
					}
					if (scanDeviceListAdapter != null) {
						scanDeviceListAdapter.clearScanDeviceList();
					}
				}
				gotoScanForAddDevice();
				break;
			case R.id.txt_signin:
				isBackButtonEnable = true;
				Intent signUpIntent = new Intent(this, ValidateAdminDetails.class);
				String appUid = appStorage.getPreferences().getString("AppUDID", "");
				// An empty "AppUDID" means no app identity is stored yet, so sign-in runs in
				// restore mode and marks an invitation as being accepted.
				if (appUid.trim().length() == 0) {
					ApacheUtils.printDebugLog(Log.INFO, "App UUID found check for " +
							"restore senario");
					appStorage.isRestoreAccountRunning = true;
					appStorage.setIsAcceptingInvitation(true);
					signUpIntent.putExtra("isAllowRestoreAccount", true);
				}
				signUpIntent.putExtra("isForAddUser", true);
				startActivity(signUpIntent);
				break;
			default:
				break;
		}
	}

	/**
	 * onActivityResult
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes pair with the startActivityForResult calls in this class: 1111 camera,
		// 2222 storage, 3333 location before scanning, 2001 Bluetooth enable.
		switch (requestCode) {
		case 1111: {
			if (resultCode == RESULT_OK) {
				gotoBarcodeScannerScreen();
			}
			break;
		}
		case 2222: {
			// The storage case runs whatever the result and always resets the preference to "0".
			// On RESULT_OK it clears logs and runs first-launch validation; otherwise it only
			// creates the user UUID.
			SecuRemoteSmartApp.isMarshmallowStoragePermissionAllow = true;
			SharedPreferences.Editor editor = appStorage.getPreferences().edit();
			editor.putString("checkmarshmallowpermission", "0");
			editor.apply();
			if (resultCode == RESULT_OK) {
				appStorage.clearLogs();
				appStorage.checkMarshmallowValidationFirstLaunch();
			} else {
				appStorage.makeUserUUID();
			}
			break;
		}
		// Both the location check and the Bluetooth enable request retry the scan only on
		// RESULT_OK; a refusal leaves the screen idle.
		case 3333 : {
			if (resultCode == RESULT_OK) {
				gotoScanForAddDevice();
			}
			break;
		}
		case 2001 : {
			if (resultCode == RESULT_OK) {
				gotoScanForAddDevice();
			}
			break;
		}
		}
	}

	private void gotoSRDeviceScreen(boolean isalreadyaddedSRDevice) {
		Intent signUpIntent = new Intent(AddSRDeviceScreen.this,
				SRDeviceScreen.class);
		signUpIntent.putExtra("isalreadyaddedsrdevice", isalreadyaddedSRDevice);
		startActivity(signUpIntent);
	}

	private void gotoBarcodeScannerScreen() {
		Intent scanQR = new Intent(AddSRDeviceScreen.this,
				BarcodeScannerScreen.class);
		scanQR.putExtra("isAddSRDeviceScreen", true);
		// The extra is the inverse of the two flags: it is true only for a new user who has
		// neither already-added devices nor the isAlreadyUser preference.
		scanQR.putExtra("isAleradyAddedSRDevices", isAleradyAddedSRDevices||isAlreadyUser?false:true);
		startActivity(scanQR);
	}

	private void displayAlert(String title, String content, boolean isSingleButton) {

		// Nothing is shown, and the invite field is not cleared, when appStorage reports the app
		// is not running.
		if (appStorage.isAppRunning()) {
			edtinviteCode.setText("");
			Intent notification = new Intent(AddSRDeviceScreen.this,
					DialogActivity.class);
			// DialogActivity is started with FLAG_ACTIVITY_NEW_TASK, and it receives the title,
			// content and button mode as extras.
			notification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notification.putExtra("Title", title);
			notification.putExtra("Content", content);
			notification.putExtra("isSingleButton", isSingleButton);
			startActivity(notification);
		}
	}

	/**
	 * With isFoundNewSRDevice true and a stored lastFoundSRDevice, title and content are not
	 * shown. Instead the code navigates to that device, or to enableSerialNo when the device is
	 * not operable. Every other case dismisses progress and shows the text.
	 */
	private void displayAlert(boolean isFoundNewSRDevice, String title,
			String content) {
		boolean isOperable = false;
		edtinviteCode.setText("");
		// The database decides operability for the device last stored by SRDeviceInfo, not the
		// server flag held in the maps.
		if (isFoundNewSRDevice && (lastFoundSRDevice != null && lastFoundSRDevice
				.length() > 0)) {
			isOperable = appStorage.getDbhelper()
					.getIsCurrentlyOperableByUserDevice(lastFoundSRDevice);
			if (!isOperable && (enableSerialNo != null && enableSerialNo
					.length() > 0)) {
				lastFoundSRDevice = enableSerialNo;
			}
			goForSecuremote(lastFoundSRDevice);
		} else {
			dismissProgress();
			if (appStorage.isAppRunning()) {
				// Cleared whenever an alert is shown, so a later displayAlert(true, ...) cannot
				// navigate to a device from an earlier attempt.
				lastFoundSRDevice = "";
				Intent notification = new Intent(AddSRDeviceScreen.this,
						DialogActivity.class);
				notification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				notification.putExtra("Title", title);
				notification.putExtra("Content", content);
				notification.putExtra("isSingleButton", true);
				startActivity(notification);

			}
		}
	}

	/**
	 * On Press of back button it is on finish() Initialization
	 */
	@Override
	public void onBackPressed() {
		// Back first undoes the second step of the manual-add flow without leaving the screen;
		// only a second back press exits.
		if (isAllowAddSRDevice_ScanQR_Manully) {
			isAllowAddSRDevice_ScanQR_Manully = false;
			backButtonSettings(false);
			createAccountManagementScreen(false);
		} else {
			appStorage.setIsAcceptingInvitation(false);
			// Only the setup and already-added flows may have a scan or mDataReceiver active, so
			// only they stop the scan and unregister before finishing.
			if (isCallFromSetup || isAleradyAddedSRDevices) {
			 	if (scanRegisterDevicesInBackground != null) {
					scanRegisterDevicesInBackground.stopScasn();
				}
				removeBrocaster();
			}
			super.onBackPressed();
		}
	}

	/**
	 * Verifying the invite-code
	 */
	private void verfiyUserToServer() {
		// The empty check uses the untrimmed text; the trimmed value is what is stored in
		// invitecode and sent to the server.
		if (edtinviteCode.getText().toString().equalsIgnoreCase(""))

			displayAlert(false, getString(R.string.smart_alert),
					getString(R.string.smart_acceptinvitation_invitecode_message));

		else if (ApacheUtils.isNetworkAvailable(this)) {
			// The progress dialog stays up for the whole chain and is closed by dismissProgress on
			// an error, a dialog or navigation.
			progressColors = ProgressColors.show(this, Utils.getMessagesByKey
					(messagesModelProgress.getMessages(),"smart_progrss_validating_invite_code").getValue(), false, false);
			ProgressColors.removedHander(true);
			// The accepting-invitation flag stays set until a failure callback or goforNext clears
			// it.
			appStorage.setIsAcceptingInvitation(true);
			invitecode = edtinviteCode.getText().toString().trim();
			hideSoftKeyboard();
			ApacheUtils.printDebugLog(Log.DEBUG, "go for perform add user ");
			addUserViaInviteCode();
		} else {
			ServerMessages sm = Utils.getMessagesByKey(messagesModel.getMessages(),"kMsgMegNetworkErrorInternetNotReachable");
			displayAlert(false,sm.getHeader(), sm.getValue());
		}
	}

	/**
	 * Hide the soft-keyboard
	 */
	private void hideSoftKeyboard() {
		// Besides hiding the keyboard, this resets admin details in appStorage, so both
		// verfiyUserToServer and goforNext perform that reset.
		edtinviteCode.clearFocus();
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(
					edtinviteCode.getApplicationWindowToken(), 0);
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		appStorage.resetAdminDetails();
	}

	/**
	 * Go for securemote screen
	 */
	private void goForSecuremote(final String devicename) {
		// The delay is 1000 ms when a home device was connected and has been told to disconnect,
		// otherwise 0. The service start and screen switch only run after that delay.
		final int timedelay = disConnectHomeDevice();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				boolean isRemoteOpeService =appStorage.isServiceRunning(RemoteOperationService.class);
				// RemoteOperationService is started with operation type "GCM" only when it is not
				// already running, so a running instance is never sent this device name.
				if (!isRemoteOpeService) {
					SecuRemoteSmartApp
							.writeToFile(
									SecuRemoteSmartApp.getLogFilePath(),
									"AddSRDeviceScreen",
									"Go for push notification: Registered from " +
											"Accept Invitation Code Screen.");
					Intent i = new Intent(AddSRDeviceScreen.this,
							RemoteOperationService.class);
					i.putExtra("remoteopedevicename", devicename);
					i.putExtra("operationtype", "GCM");
					startService(i);
				}
				dismissProgress();
				Intent i = new Intent(AddSRDeviceScreen.this, SecuRemoteSmart.class);
				i.putExtra("serialnumber", devicename);
				i.putExtra("devicename",appStorage.getDbhelper().getAliasName(devicename));
				i.putExtra("ismultidevice", ismutiDevice);
				i.putExtra("isconnect", isConnectDevice);
				i.putExtra("isForAddUserOrAccept",true);
				i.putExtra("isFromBackground",false);
				// CLEAR_TASK together with NEW_TASK discards the current task, so back from
				// SecuRemoteSmart does not return here; finish() also ends this activity.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |	Intent
						.FLAG_ACTIVITY_CLEAR_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				finish();
			}
		}, timedelay);
	}

	/**
	 * Resets the shared operation state on SecuRemoteSmart.BDA whether or not it is connected.
	 * Only a live connection triggers the disconnect broadcast, carrying the home device name
	 * under "errorCode", and returns 1000.
	 */
	private int disConnectHomeDevice() {
		int time = 0;
		if (SecuRemoteSmart.BDA != null) {
			SecuRemoteSmart.BDA.isOpeRunning = false;
			SecuRemoteSmart.opeType = "";
			boolean isconnect = SecuRemoteSmart.BDA.isConnected();
			if (isconnect) {
				time = 1000;
				Intent i = new Intent("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER");
				if (SecuRemoteSmart.home_screen_device_name != null) {
					i.putExtra("errorCode",SecuRemoteSmart.home_screen_device_name );
				}
				sendBroadcast(i);
			}
		}
		return time;
	}
	/**
	 * Web API's call to add SR device via InviteCode
	 */
	private void addUserViaInviteCode() {
		// Every request in this chain uses the same envelope: protocol version plus a UserDevice
		// with the UDID with hyphens removed, the platform and the app version.
		appStorage.storeUserID(true, Utils.getUdid());
		SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
		secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));

		UserDevice userDevice = new UserDevice();
		// Hyphens are removed only for the envelope id: "ab-cd" becomes "abcd", while
		// setUserDeviceId below sends the UDID unchanged.
		userDevice.setId(Utils.getUdid().replaceAll("-", ""));
		userDevice.setAppPlatform(getString(R.string.smart_device));
		userDevice.setAppVersion(getString(R.string.smart_app_version));
		secuRemoteRequest.setUserDevice(userDevice);

		Request request = new Request();
		request.setId(ApacheUtils.getRequestId());
		request.setType("AddUserDevice");

		AddUserDevice addUserDevice = new AddUserDevice();

		addUserDevice.setInviteCode(invitecode);
		addUserDevice.setUserDeviceId(Utils.getUdid());
		addUserDevice.setType(getString(R.string.smart_device_type));
		// The description joins the device string and the SDK level, for example "<device
		// string>_30" on API 30; spaces are removed from the model name below.
		addUserDevice.setDescription(getString(R.string.smart_device)	+ "_" + android.os.Build.VERSION.SDK_INT);
		addUserDevice.setModelNumber(Build.MODEL.replaceAll(" ", ""));
		addUserDevice.setManufacturer(ApacheUtils.capFirstCharOfWord(Build.MANUFACTURER, null));

		request.setAddUserDevice(addUserDevice);

		Requests requests = new Requests();
		requests.setRequest(request);

		secuRemoteRequest.setRequests(requests);
		// The four checks run in order and stop at the first that fails. If any fails, no request
		// is sent and only the progress dialog is closed.
		if (ApacheUtils.checkParam("AppStorage Device ID", Utils.getUdid(), AddSRDeviceScreen.this)
				&& ApacheUtils.checkParam("ApacheUtils Request id", ApacheUtils.getRequestId(), AddSRDeviceScreen.this)
				&& ApacheUtils.checkParam("ApacheUtil capFirstCharOfWord", ApacheUtils.capFirstCharOfWord(Build.MANUFACTURER, null), AddSRDeviceScreen.this)
				&& ApacheUtils.checkParam("Invite Code", invitecode, AddSRDeviceScreen.this)) {
			// A global switch chooses between a one-line log entry and a full dump of the request.
			if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
				SecuRemoteSmartApp.writeToFile(
						SecuRemoteSmartApp.getLogFilePath(),
						"AddSRDeviceScreen", "WS [AddUserDevice] : Called.");
			} else {
				ApacheUtils.webRequestLogPrint(secuRemoteRequest);
			}

			appStorage.provideRequestApi().addUserDevice(secuRemoteRequest, new Callback<SecuRemoteResponse>() {
				@Override
				public void success(SecuRemoteResponse secuRemoteResponse, Response response) {
					if (secuRemoteResponse != null) {
						ApacheUtils.webResponseLogPrint(secuRemoteResponse);
						com.pelmeren.securemotesmartapp.wrappers.Response webResponse = secuRemoteResponse
								.getResponses().getResponse();
						if (webResponse != null) {
							Result result = webResponse.getResult();
							// Only the exact string "True" continues to OperableSRDevices; any
							// other value ends the chain with the server's error message.
							if (result.getSuccess().equals("True")) {
								OperableSRDevices();
							} else {
								dismissProgress();
								appStorage.setIsAcceptingInvitation(false);
								displayAlert(false, "Server Alert",
										result.getErrorMessage());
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
					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp
									.getLogFilePath(), "AddSRDeviceScreen",
							"WS [AddUserDevice] : Failure response = " + meg);
					dismissProgress();
					appStorage.setIsAcceptingInvitation(false);
					ServerMessages sm = Utils.getMessagesByKey(messagesModel.getMessages(),
							"kMsgMegNetworkErrorNoWebPortalAccess");
					displayAlert(false, sm.getHeader(), sm.getValue());
				}
			});
		} else {
			dismissProgress();
		}
	}

	/**
	 * Fetching the SR devices record
	 */
	private void OperableSRDevices() {
		// Second step of the chain: lists the devices this phone may operate and records every
		// new, supported one locally before the per-account and per-device steps.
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

		if (ApacheUtils.checkParam("AppStorage Device ID", Utils.getUdid(), AddSRDeviceScreen.this)
				&& ApacheUtils.checkParam("Apache Utils Request ID", ApacheUtils.getRequestId(), AddSRDeviceScreen.this)) {
			if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
				SecuRemoteSmartApp.writeToFile(
						SecuRemoteSmartApp.getLogFilePath(),
						"AddSRDeviceScreen",
						"WS [OperableSRDevices] : Called.");
			} else {
				ApacheUtils.webRequestLogPrint(secuRemoteRequest);
			}
			appStorage.provideRequestApi().OperableSRDevices(secuRemoteRequest, new Callback<SecuRemoteResponse>() {
				@Override
				public void success(SecuRemoteResponse secuRemoteResponse, Response response) {
					if (secuRemoteResponse != null) {
						ApacheUtils.webResponseLogPrint(secuRemoteResponse);
						com.pelmeren.securemotesmartapp.wrappers.Response webResponse = secuRemoteResponse
								.getResponses().getResponse();
						if (webResponse != null) {
							Result result = webResponse.getResult();
							if (result.getSuccess().equals("True")) {
								OperableSRDevices operableSRDevices = webResponse
										.getOperableSRDevices();
								if(operableSRDevices!=null){
									opdeviceList = operableSRDevices.getOperableSRDeviceInformationList();
									// The maps are created on the first success only and reused by
									// later invite codes during the same activity, so leftover
									// entries from a previous run would carry over.
									if (SRDeviceInfoSerialNumberList == null) {
										SRDeviceInfoSerialNumberList = new HashMap<>();
										SRDeviceInfoSerialNumberListTemp = new HashMap<>();
									}
									if (AccountIDList == null) {
										AccountIDList = new HashMap<>();
									}
									if (opdeviceList != null && opdeviceList.size() > 0) {
										for (OperableSRDeviceInformation operableDeviceInfoModel : opdeviceList) {
											serialNumber = operableDeviceInfoModel.getSerialNumber();
											// Devices already in the database or not supported by
											// Messages.isSupportDevice are skipped and
											// serialNumber is set to "". After the loop it holds
											// the last serial processed, or "" if that one was
											// skipped.
											if (!appStorage.getDbhelper().checkIsDeviceFound(serialNumber)
													&& Messages.isSupportDevice(serialNumber,false)) {
												devicename = operableDeviceInfoModel.getName();
												accountid = operableDeviceInfoModel.getAccountId();
												appStorage.getDbhelper().insertOperableWebDeviceInfoList(serialNumber,
														devicename, Utils.getUdid(), accountid);
												AccountIDList.put(serialNumber, accountid);
												String CurrentlyOperableByUserDevice = "";
												if (operableDeviceInfoModel
														.getCurrentlyOperableByUserDevice() != null) {
													CurrentlyOperableByUserDevice = operableDeviceInfoModel
															.getCurrentlyOperableByUserDevice();
												}
												SRDeviceInfoSerialNumberList.put(serialNumber,
														CurrentlyOperableByUserDevice);
												// The Temp map keeps only devices the server marks
												// operable for this phone; enableSerialNo ends as
												// the last such serial in list order.
												if(CurrentlyOperableByUserDevice != null
														&&CurrentlyOperableByUserDevice.equalsIgnoreCase("True")){
													SRDeviceInfoSerialNumberListTemp.put(serialNumber,
															CurrentlyOperableByUserDevice);
													enableSerialNo = serialNumber;
												}
												// Device groups are inserted under the device's
												// account as "DeviceGroup" and linked to its serial.
												Groups groups = operableDeviceInfoModel.getGroups();
												if (groups != null) {
													List<GroupInfo> groupList = groups.getGroupList();
													if (groupList != null) {
														for (GroupInfo dGroup : groupList) {
															if (dGroup != null) {
																appStorage.getDbhelper().insertGroupIfNotExist(
																		dGroup, operableDeviceInfoModel.getAccountId(),
																		"DeviceGroup");
																appStorage.getDbhelper().insertIntoDeviceGroup(dGroup,
																		operableDeviceInfoModel.getSerialNumber(),
																		operableDeviceInfoModel.getAccountId());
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
								// One operable device sets isConnectDevice, two or more set
								// ismutiDevice, and none leaves both false.
								if (SRDeviceInfoSerialNumberListTemp != null && SRDeviceInfoSerialNumberListTemp.size() > 0) {
									if (SRDeviceInfoSerialNumberListTemp.size() == 1) {
										isConnectDevice = true;
									}
									if (SRDeviceInfoSerialNumberListTemp.size() > 1) {
										ismutiDevice = true;
									}
								}
								// Runs even when nothing new was found, in which case
								// manageFailureRequest goes straight to goforNext.
								manageFailureRequest(true);
							} else {
								dismissProgress();
								appStorage.setIsAcceptingInvitation(false);
								displayAlert(false, "Server Alert", result.getErrorMessage());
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
						SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp
										.getLogFilePath(), "AddSRDeviceScreen",
								"WS [OperableSRDevices] : Failure response = " +
										meg);
					}
					dismissProgress();
					appStorage.setIsAcceptingInvitation(false);
					ServerMessages sm = Utils.getMessagesByKey(messagesModel.getMessages(),
							"kMsgMegNetworkErrorNoWebPortalAccess");
					displayAlert(false, sm.getHeader(), sm.getValue());
				}

			});
		} else {
			dismissProgress();
		}
	}

	/**
	 * Dispatches the next step. With true, a pending account fetches its users first. Otherwise
	 * one serial is taken from the map and removed before its SRDeviceInfo call, so each device is
	 * requested once. An empty map ends in goforNext.
	 */
	private void manageFailureRequest(boolean isallmanage){
		if (isallmanage) {
			if (AccountIDList != null && AccountIDList.size() > 0) {
				// HashMap iteration order is not defined, so which account or serial goes first is
				// arbitrary. For example, devices A and B trigger one user fetch, then A and B in
				// some order, then goforNext.
				Map.Entry<String, String> entry = AccountIDList.entrySet().iterator().next();
				String sr = entry.getKey();
				String accid = entry.getValue();
				fetchUserList(accid, sr);
			} else {
				if (SRDeviceInfoSerialNumberList != null && SRDeviceInfoSerialNumberList.size() > 0) {
					Map.Entry<String, String> entry = SRDeviceInfoSerialNumberList.entrySet().iterator().next();
					serialNumber = entry.getKey();
					String CurrentlyOperableByUserDevice = entry.getValue();
					SRDeviceInfoSerialNumberList.remove(serialNumber);
					forcingSRDeviceInfo(serialNumber, CurrentlyOperableByUserDevice);
				} else {
					goforNext();
				}
			}
		} else {
			if (SRDeviceInfoSerialNumberList != null && SRDeviceInfoSerialNumberList.size() > 0) {
				Map.Entry<String, String> entry = SRDeviceInfoSerialNumberList.entrySet().iterator().next();
				serialNumber = entry.getKey();
				String CurrentlyOperableByUserDevice = entry.getValue();
				SRDeviceInfoSerialNumberList.remove(serialNumber);
				forcingSRDeviceInfo(serialNumber, CurrentlyOperableByUserDevice);
			} else {
				goforNext();
			}
		}
	}

	/**
	 * Fetches full details for one device and stores them with the operable flag recorded by
	 * OperableSRDevices, then continues with fetchSRDeviceUpdate for the same serial.
	 */
	private void forcingSRDeviceInfo(final String passingSerialNumber,final String currentlyOperableByUserDevice) {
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

		if (ApacheUtils.checkParam("AppStorage Device ID", Utils.getUdid(), AddSRDeviceScreen.this) &&
				ApacheUtils.checkParam("passingSerialNumber", passingSerialNumber, AddSRDeviceScreen.this) &&
				ApacheUtils.checkParam("Apache Utils Request ID", ApacheUtils.getRequestId(), AddSRDeviceScreen.this)) {

			if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp
								.getLogFilePath(), "AddSrDeviceScreen",
						"WS [SRDeviceInfo] : Called - " + passingSerialNumber);
			} else {
				ApacheUtils.webRequestLogPrint(secuRemoteRequest);
			}
			appStorage.provideRequestApi().srDeviceInfo(secuRemoteRequest, new Callback<SecuRemoteResponse>() {
				@Override
				public void success(SecuRemoteResponse secuRemoteResponse, Response response) {
					if (secuRemoteResponse != null) {
						if (ApacheUtils.isShowSRDeviceInfoLog) {
							ApacheUtils.webResponseLogPrint(secuRemoteResponse);
						} else {
							SecuRemoteSmartApp
									.writeToFile(
											SecuRemoteSmartApp.getLogFilePath(),
											"AddSrDeviceScreen",
											"WS [SRDeviceInfo] : Got Response for - "
													+ serialNumber);
						}

						com.pelmeren.securemotesmartapp.wrappers.Response webResponse = secuRemoteResponse
								.getResponses().getResponse();
						if (webResponse != null) {
							Result result = webResponse.getResult();
							if (result.getSuccess().equals("True")) {
								SRDeviceInformation srDeviceInformation = webResponse
										.getSrDeviceInformation();
								if (srDeviceInformation != null) {
									// Stores the server's device record along with fixed arguments
									// and the operable flag carried over from the
									// OperableSRDevices list.
									appStorage.getDbhelper()
											.insertSRDeviceInfo(
													srDeviceInformation,
													"6666666666",
													0,
													currentlyOperableByUserDevice);
									// Uses the serialNumber field, which manageFailureRequest set
									// to the same value as passingSerialNumber just before this
									// request.
									appStorage.getDbhelper().SRDeviceRegistrarDone(serialNumber);
									// Bridge devices are added to the remote-operation alert list
									// kept in preferences.
									if (appStorage.getDbhelper().isBridge(serialNumber)) {
										addSRDeviceForAlertRemoteOpe(serialNumber.trim());
									}
									lastFoundSRDevice = serialNumber;
									Groups groups = srDeviceInformation.getGroups();
									if (groups != null) {
										List<GroupInfo> groupList = groups.getGroupList();
										if (groupList != null) {
											for (GroupInfo dGroup : groupList) {
												if (dGroup != null) {
													// The account id comes from the database row written
													// by insertOperableWebDeviceInfoList, not from this
													// response.
													String accId =appStorage
															.getDbhelper()
															.getAccountIDFromSerialNumber(
																	srDeviceInformation.getSerialNumber());
													appStorage.getDbhelper().
															insertGroupIfNotExist(dGroup,accId,"DeviceGroup"	);
													appStorage.getDbhelper().
															insertIntoDeviceGroup(dGroup, srDeviceInformation.getSerialNumber(),accId);
												}
											}
										}
									}
									fetchSRDeviceUpdate(serialNumber);
								} else if (result != null && result.getError() != null && result.getErrorMessage() != null) {
									appStorage.setIsAcceptingInvitation(false);
									dismissProgress();
									displayAlert(true,result.getError(), result.getErrorMessage());
								} else {
									// Without an error message, a missing record is only logged
									// and the chain continues with the update step.
									SecuRemoteSmartApp
											.writeToFile(
													SecuRemoteSmartApp.getLogFilePath(),
													"AddSrDeviceScreen",
													"WS [SRDeviceInfo] : SR Device Info is not found.");
									fetchSRDeviceUpdate(serialNumber);
								}
							} else {
								// The full response is logged here unless it was already logged
								// above.
								if (!ApacheUtils.isShowSRDeviceInfoLog) {
									ApacheUtils.webResponseLogPrint(secuRemoteResponse);
								}
								// As in the success branch, a server error with a message stops
								// the chain, and other failures are logged and skipped.
								if (result != null && result.getError() != null
										&& result.getErrorMessage() != null) {
									appStorage.setIsAcceptingInvitation(false);
									dismissProgress();
									displayAlert(true, result.getError(),
											result.getErrorMessage());
								} else {
									SecuRemoteSmartApp
											.writeToFile(
													SecuRemoteSmartApp.getLogFilePath(),
													"AddSrDeviceScreen",
													"WS [SRDeviceInfo] : Response is not found " +
															"- SRO Connection Failure");
									fetchSRDeviceUpdate(serialNumber);
								}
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
					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AddSrDeviceScreen",
							"WS [SRDeviceInfo] : Failure response = " + meg);
					// A network failure stops the chain with the generic no-portal-access message,
					// unlike the SRDeviceUpdate failure, which is skipped.
					appStorage.setIsAcceptingInvitation(false);
					dismissProgress();
					ServerMessages sm = Utils.getMessagesByKey(messagesModel.getMessages(),
							"kMsgMegNetworkErrorNoWebPortalAccess");
					displayAlert(false, sm.getHeader(), sm.getValue());
				}
			});
		} else {
			dismissProgress();
		}
	}

	/**
	 * Fetches the update record for one device and stores bridge, local auth and disabled state.
	 * For devices outside Messages.isAllow100UsersSupport it also stores authorized user devices,
	 * the update id and the user-list marker 1.
	 */
	private void fetchSRDeviceUpdate(final String updateSRDeviceSerialNumber) {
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

		if (ApacheUtils.checkParam("AppStorage Device ID", Utils.getUdid(), AddSRDeviceScreen.this) &&
				ApacheUtils.checkParam("updateSRDevice Serial number", updateSRDeviceSerialNumber, AddSRDeviceScreen.this) &&
				ApacheUtils.checkParam("Apache Utils Request ID", ApacheUtils.getRequestId(), AddSRDeviceScreen.this)) {

			if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
				SecuRemoteSmartApp
						.writeToFile(
								SecuRemoteSmartApp.getLogFilePath(),
								"AddSrDeviceScreen",
								"WS [SRDeviceUpdate] : Background call for - "
										+ updateSRDeviceSerialNumber);
			} else {
				ApacheUtils.webRequestLogPrint(secuRemoteRequest);
			}
			appStorage.provideRequestApi().SRDeviceUpdate(secuRemoteRequest,
					new Callback<SecuRemoteResponse>() {
						@Override
						public void success(SecuRemoteResponse secuRemoteResponse, Response response) {
							// Any exception in this callback is only logged; the chain does not
							// continue from here.
							try {
								if (secuRemoteResponse != null) {
									ApacheUtils.webResponseLogPrint(secuRemoteResponse);
									com.pelmeren.securemotesmartapp.wrappers.Response webResponse = secuRemoteResponse
											.getResponses().getResponse();
									if (webResponse != null) {
										Result result = webResponse.getResult();
										if (result.getSuccess().equals("True")) {
											SRDeviceUpdateInformation srDeviceUpdateInformation = webResponse
													.getSrDeviceUpdateInformation();
											if (srDeviceUpdateInformation != null) {
												appStorage.getDbhelper().updateSRDeviceInfo1(updateSRDeviceSerialNumber, srDeviceUpdateInformation.getAssignedBridge(), srDeviceUpdateInformation.getLocalAuthEnabled(), srDeviceUpdateInformation.getDisabled());
												if (!Messages.isAllow100UsersSupport(updateSRDeviceSerialNumber)) {
													List<AuthorizedUserDevice> authorizedUserDeviceList = srDeviceUpdateInformation.getAuthorizedUserDevices().getAuthorizedUserDeviceList();
													if (authorizedUserDeviceList != null && authorizedUserDeviceList.size() > 0) {
														String acid = appStorage.getDbhelper()
																.getAccountIDFromSerialNumber(updateSRDeviceSerialNumber);
														appStorage.getDbhelper().insertUpdatedUserDeviceList(authorizedUserDeviceList, acid, updateSRDeviceSerialNumber);
													}
													String updateID = srDeviceUpdateInformation.getId();
													appStorage.getDbhelper().updatedHashID(updateSRDeviceSerialNumber, updateID);
													appStorage.getDbhelper().UserListupdateWithDevice(updateSRDeviceSerialNumber, 1);
												}
											}
										}
										// When webResponse is present the chain continues, even on
										// a result other than "True". serialNumber is reset to
										// this device so goforNext checks it if this was the last
										// one.
										serialNumber = updateSRDeviceSerialNumber;
										manageFailureRequest(false);
									}
								}
							} catch (Exception e) {
								SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp
										.getLogFilePath(), "AddSrDeviceScreen", "WS [SRDeviceUpdate] : Exception" +
										" = " + e.getMessage());
							}
						}

						@Override
						public void failure(RetrofitError retrofitError) {
							String meg = "SRO Connection Failure";
							if (retrofitError != null) {
								meg = retrofitError.getMessage();
							}
							SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp
											.getLogFilePath(), "AddSrDeviceScreen",
									"WS [SRDeviceUpdate] : Failure response = " + meg);
							// A network failure here is logged and skipped, and the next queued
							// device is processed.
							manageFailureRequest(false);
						}
					});
		}
	}

	/**
	 * Stores all users of the account and their "UserGroup" memberships, then requests that
	 * account's user devices; the chain continues only on a "True" result.
	 */
	private void fetchUserList(final String accId,final String serialNumber){

		SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
		secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));

		UserDevice userDevice = new UserDevice();
		userDevice.setId(Utils.getUdid().replaceAll("-", ""));
		userDevice.setAppPlatform(getString(R.string.smart_device));
		userDevice.setAppVersion(getString(R.string.smart_app_version));
		secuRemoteRequest.setUserDevice(userDevice);

		Request request = new Request();
		request.setId(ApacheUtils.getRequestId());
		request.setType("UserList");
		UserList userList = new UserList();
		userList.setAccountId(accId);
		request.setUserList(userList);


		Requests requests = new Requests();
		requests.setRequest(request);

		secuRemoteRequest.setRequests(requests);

		if (ApacheUtils.checkParam("secuRemoteSmartApp Device ID", Utils.getUdid(), AddSRDeviceScreen.this) &&
				ApacheUtils.checkParam("Apache Utils Request ID", ApacheUtils.getRequestId(), AddSRDeviceScreen.this)) {

			if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp
								.getLogFilePath(), "AddSrDeviceScreen",
						"WS [UserList] : Called.");
			} else {
				ApacheUtils.webRequestLogPrint(secuRemoteRequest);
			}
			appStorage.provideRequestApi().userList(secuRemoteRequest, new Callback<SecuRemoteResponse>() {
				@Override
				public void success(SecuRemoteResponse secuRemoteResponse, Response response) {
					if (secuRemoteResponse != null) {
						ApacheUtils.webResponseLogPrint(secuRemoteResponse);
						com.pelmeren.securemotesmartapp.wrappers.Response webResponse = secuRemoteResponse
								.getResponses().getResponse();
						if (webResponse != null) {
							Result result = webResponse.getResult();
							if (result.getSuccess().equals("True")) {
								ArrayList<UserInformation> userList = (ArrayList<UserInformation>) webResponse.getUsers()
										.getUsersInformationList();
								if (userList != null && userList.size() > 0) {
									// Users are inserted once for the whole list, then each user's
									// groups are created if missing and linked to the user id.
									appStorage.getDbhelper().insertUserList(userList, accId);
									for (UserInformation userInfo : userList) {
										Groups groups = userInfo.getGroups();
										if (groups != null) {
											List<GroupInfo> groupList = groups
													.getGroupList();
											if (groupList != null) {
												for (GroupInfo dGroup : groupList) {
													if (dGroup != null) {
														appStorage.getDbhelper().insertGroupIfNotExist(dGroup,userInfo.getAccountId(),"UserGroup");
														appStorage.getDbhelper().insertIntoUserGroup(dGroup, userInfo.getId(), userInfo.getAccountId());
													}
												}
											}
										}
									}
								}
								fetchUserDeviceList(accId,serialNumber);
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
					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp
									.getLogFilePath(), "AddSrDeviceScreen",
							"WS [UserList] : Failure response = " + meg);
					dismissProgress();
					appStorage.setIsAcceptingInvitation(false);
					ServerMessages sm = Utils.getMessagesByKey(messagesModel.getMessages(),
							"kMsgMegNetworkErrorNoWebPortalAccess");
					displayAlert(false, sm.getHeader(), sm.getValue());
				}
			});
		} else {
			dismissProgress();
		}
	}

	/**
	 * Stores the account's user devices and finds this phone's entry to get its device name and
	 * user id. It then links that name and user id to every pending serial and returns to
	 * manageFailureRequest(true), which now takes the per-device step.
	 */
	private void fetchUserDeviceList(final String accountid ,final String serialNumber) {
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

		if (ApacheUtils.checkParam("AppStorage Device ID", Utils.getUdid(), AddSRDeviceScreen.this) &&
				ApacheUtils.checkParam("Account Id", accountid, AddSRDeviceScreen.this) &&
				ApacheUtils.checkParam("Apache Utils Request ID", ApacheUtils.getRequestId(), AddSRDeviceScreen.this)) {

			if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp
								.getLogFilePath(), "AddSrDeviceScreen",
						"WS [UserDeviceList] : Called.");
			} else {
				ApacheUtils.webRequestLogPrint(secuRemoteRequest);
			}
			appStorage.provideRequestApi().userDeviceList(secuRemoteRequest, new Callback<SecuRemoteResponse>() {
				@Override
				public void success(SecuRemoteResponse secuRemoteResponse, Response response) {
					if (secuRemoteResponse != null) {
						ApacheUtils.webResponseLogPrint(secuRemoteResponse);
						com.pelmeren.securemotesmartapp.wrappers.Response webResponse = secuRemoteResponse
								.getResponses().getResponse();
						if (webResponse != null) {
							Result result = webResponse.getResult();
							if (result.getSuccess().equals("True")) {
								UserDevices userDevices = webResponse.getUserDevices();
								if (userDevices != null) {
									List<UserDeviceInformation> userDeviceInformationList = userDevices
											.getUserDeviceInformationList();
									if (userDeviceInformationList != null && userDeviceInformationList.size() > 0) {
										appStorage.getDbhelper().insertUserDeviceList(userDeviceInformationList, accountid);
										appStorage.getDbhelper().insertUserDeviceListForSRDevice(userDeviceInformationList, Utils.getUdid());
										int listSize = userDeviceInformationList.size();
										String deviceName = "";
										String userId = "";
										for (int i = 0; i < listSize; i++) {
											String id = userDeviceInformationList.get(i).getId();
											// The phone's entry is matched by comparing each id
											// with the UDID ignoring case. If there is no match,
											// deviceName and userId stay "".
											if (id != null && id.equalsIgnoreCase(Utils.getUdid())) {
												deviceName = userDeviceInformationList.get(i).getName();
												userId = userDeviceInformationList.get(i).getUserId();
												break;
											}
										}
										// listSize is taken before the loop, and each pass takes
										// and removes the current first entry. For example, 3
										// pending serials give 3 passes and an empty map, so the
										// next manageFailureRequest(true) skips the account step.
										listSize = AccountIDList.size();
										for (int i = 0; i < listSize; i++) {
 											Map.Entry<String, String> entry = AccountIDList.entrySet().iterator().next();
											String sNno = entry.getKey();
											String acId = entry.getValue() ;
											AccountIDList.remove(sNno);
											appStorage.getDbhelper().insertUserDeviceInfo(acId,sNno,deviceName, userId);
										}
										// The explicit return keeps this branch from falling
										// through to the else-if chain below.
										manageFailureRequest(true);
										return;
									}
								} else if (result != null && result.getError() != null && result.getErrorMessage() != null) {
									appStorage.setIsAcceptingInvitation(false);
									dismissProgress();
									displayAlert(false, result.getError(),
											result.getErrorMessage());
								} else {
									SecuRemoteSmartApp
											.writeToFile(
													SecuRemoteSmartApp.getLogFilePath(),
													"AddSrDeviceScreen",
													"WS [UserDeviceList] : User records are not found.");
									manageFailureRequest(false);
								}
							} else if (result != null && result.getError() != null && result.getErrorMessage() != null) {
								appStorage.setIsAcceptingInvitation(false);
								dismissProgress();
								displayAlert(false, result.getError(),
										result.getErrorMessage());
							} else {
								SecuRemoteSmartApp
										.writeToFile(
												SecuRemoteSmartApp.getLogFilePath(),
												"AddSrDeviceScreen",
												"WS [UserDeviceList] : Response is not found.");
								manageFailureRequest(false);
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
						SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp
										.getLogFilePath(), "AddSrDeviceScreen",
								"WS [UserDeviceList] : Failure response = " +
										meg);
					}
					dismissProgress();
					appStorage.setIsAcceptingInvitation(false);
					ServerMessages sm = Utils.getMessagesByKey(messagesModel.getMessages(),
							"kMsgMegNetworkErrorNoWebPortalAccess");
					displayAlert(false, sm.getHeader(), sm.getValue());
				}
			});
		} else{
			dismissProgress();
		}
	}

	/**
	 * The preference is a comma-separated serial list. Presence is tested with String.contains on
	 * the whole string. For example, "" plus "X" gives "X", and "X" plus "Y" gives "X,Y".
	 */
	private void addSRDeviceForAlertRemoteOpe(String number) {
		String  List = appStorage.getPreferences().getString(
				"SRDeviceListForRemoteOpeEnable", "");
		List = List.trim();
		if (!List.contains(number)) {
			if (List.length() > 0) {
				List = List + ",";
			}
			List = List.trim() + number;
			SharedPreferences.Editor editor = appStorage.getPreferences().edit();
			// A newly listed device is set to raise the activated alert and not the deactivated
			// one.
			editor.putBoolean("givealertforactivated_" + number, true);
			editor.putBoolean("givealertfordeactivated_" + number, false);
			editor.putString("SRDeviceListForRemoteOpeEnable", List.trim());
			editor.apply();
		}
	}

	/**
	 * End of the invite-code chain. It navigates to the current serialNumber if the database marks
	 * it operable, otherwise to enableSerialNo. For example, A not operable and enableSerialNo B
	 * opens B; with neither it shows a dialog.
	 */
	private void goforNext() {
		hideSoftKeyboard();
		appStorage.setIsAcceptingInvitation(false);
		boolean isOperable = false;
		if (serialNumber != null && serialNumber.length() > 0) {
			isOperable = appStorage.getDbhelper()
					.getIsCurrentlyOperableByUserDevice(serialNumber);
		}
		if (!isOperable && (enableSerialNo != null && enableSerialNo
				.length() > 0)) {
			serialNumber = enableSerialNo;
			isOperable = true;
		}
		if (isOperable && (serialNumber != null && serialNumber.length() > 0)) {
			goForSecuremote(serialNumber);
		} else {
			dismissProgress();
			// With a serial but nothing operable, a non-empty existAllSRDevicesList(true) gives
			// the all-disabled dialog; otherwise the not-found dialog is shown.
			if (serialNumber != null && serialNumber.length() > 0) {
				ArrayList<String> list = appStorage
						.getDbhelper().existAllSRDevicesList(
								true);
				if (list != null && list.size() > 0) {
					showKeyboardDialogIdAllDeviceDisable();
				} else {
					showKeyboardDialog();
				}
			} else {
				showKeyboardDialog();
			}
		}
	}

	/**
	 * Shown when devices exist but none is operable. Pressing OK stores "isAlreadyUser", so this
	 * screen later opens with the existing-user layout.
	 */
	private void showKeyboardDialogIdAllDeviceDisable() {
		ApacheUtils.printDebugLog(Log.DEBUG, "showKeyboardDialogIdAllDeviceDisable");
		ServerMessages sm = Utils.getMessagesByKey(messagesModel.getMessages(),
				"smart_ope_device_not_found_meg");
		edtinviteCode.setText("");
		isConnectDevice = false;
			final Dialog dialog = new Dialog(AddSRDeviceScreen.this,
					R.style.DialogActivity);
			dialog.setContentView(R.layout.activity_dialog);
			dialog.setCancelable(false);
			TextView txtDialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
			TextView txtDialogContent = (TextView) dialog.findViewById(R.id.dialog_content);
			Button btnOK = (Button) dialog.findViewById(R.id.dialog_btn_ok);
			LinearLayout btnLayout = (LinearLayout) dialog.findViewById(R.id.dialog_hide_layout);
			// Hiding the layout with id dialog_hide_layout leaves only the OK button, and
			// setCancelable(false) makes OK the only way out.
			btnLayout.setVisibility(View.GONE);
			txtDialogTitle.setText(sm.getHeader());
			txtDialogContent.setText(sm.getValue());
			btnOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					SharedPreferences.Editor editor = appStorage.getPreferences().edit();
					editor.putBoolean("isAlreadyUser",true);
					editor.apply();
				}
			});
			dialog.show();
	}

	/**
	 * Asks the user to confirm adding a scanned device. OK opens SRDeviceScreen with its serial
	 * and security token only for type "adddevice", and Cancel only dismisses.
	 */
	private void askToUserForAddSRDevice(String title, String message
			, final String serailNo,final String token,final String type) {
		final Dialog dialog = new Dialog(AddSRDeviceScreen.this, R.style.DialogActivity);
		dialog.setContentView(R.layout.activity_dialog);
		dialog.setCancelable(false);
		TextView txtDialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView txtDialogContent = (TextView) dialog.findViewById(R.id.dialog_content);
		Button btnOK = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		Button btnNo = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
		txtDialogTitle.setText(title);
		txtDialogContent.setText(message);
		btnNo.setText("Cancel");
		btnOK.setText("Ok");
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (type != null && type.equalsIgnoreCase("adddevice") ) {
					Intent signUpIntent = new Intent(AddSRDeviceScreen.this, SRDeviceScreen.class);
					signUpIntent.putExtra("serialNumber", serailNo);
					signUpIntent.putExtra("securityToken", token);
					signUpIntent.putExtra("isalreadyaddedsrdevice",isAleradyAddedSRDevices );
					startActivity(signUpIntent);
				}
			}
		});
		btnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Shown when no new operable device was found. It hides the sign-in row, and OK opens the
	 * first device from existSRDevicesList(true) if any exists.
	 */
	private void showKeyboardDialog() {

		edtinviteCode.setText("");
		isConnectDevice = false;
		if (llLogin != null) {
			llLogin.setVisibility(View.GONE);
			this.txtTitle.setText(getString(R.string.smart_add_sr_device));
		}
			ServerMessages sm = Utils.getMessagesByKey(messagesModel.getMessages(),
					"smart_device_not_found_meg");
			final Dialog dialog = new Dialog(AddSRDeviceScreen.this,
					R.style.DialogActivity);
			dialog.setContentView(R.layout.activity_dialog);
			dialog.setCancelable(false);
			TextView txtDialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
			TextView txtDialogContent = (TextView) dialog.findViewById(R.id.dialog_content);
			Button btnOK = (Button) dialog.findViewById(R.id.dialog_btn_ok);
			LinearLayout btnLayout  = (LinearLayout) dialog.findViewById(R.id.dialog_hide_layout);
			btnLayout.setVisibility(View.GONE);
			txtDialogTitle.setText(sm.getHeader());
			txtDialogContent.setText(sm.getValue());
			btnOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					List<String> existlist = appStorage
							.getDbhelper().existSRDevicesList(
									true);
					if (existlist != null
							&& existlist.size() > 0) {
						goForSecuremote(existlist.get(0));
					}
				}
			});
			// The dialog is skipped once the activity is finishing, since showing a dialog on a
			// finishing window can fail.
			if(!isFinishing())
			dialog.show();

	}

	/*
	 * Dismiss Progress Dialog
	 */
	private void dismissProgress() {
		// Only cancels a dialog that is showing, so the many error and finish paths can call this
		// repeatedly.
		if (progressColors != null && progressColors.isShowing()) {
			progressColors.cancel();
		}
	}

	private void gotoScanForAddDevice() {
		// Scanning starts only with an enabled adapter. Otherwise the system enable request is
		// sent as 2001, and onActivityResult retries on RESULT_OK.
		if (appStorage.getBluetoothAdapter() != null && appStorage
				.getBluetoothAdapter().isEnabled()) {
			scanRegisterDevicesInBackground = new ScanRegisterDevicesInBackground(
					this, true, this);
		} else {
			Intent enableBT = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBT,2001);
		}
	}


	@Override
	public void onScanCompleted(String serialNumber) {
	}

	@Override
	public void scanDevice(ScanDeviceModel scanDeviceModel) {

		// Until the list has been revealed, the first device found only stops the scan and shows
		// the scan container. After the first txtscandevice tap, each device is added as a list
		// row.
		if (isShowScanDevice) {
			if (scanRegisterDevicesInBackground != null) {
				scanRegisterDevicesInBackground.stopScasn();
			}
			ll_scan_device.setVisibility(View.VISIBLE);
		} else {
			scanDeviceListAdapter.addItem(scanDeviceModel);
		}
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only rows of view type 0 start a token read; other row types ignore the tap.
			int isSRDeviceType = scanDeviceListAdapter.getItemViewType(position);
			if(isSRDeviceType == 0){
				// The scan is stopped before a connection is made, and serialNumber is set here so
				// the confirmation message can name the device.
				if (scanRegisterDevicesInBackground != null) {
					scanRegisterDevicesInBackground.stopScasn();
				}
				isGotoConnectScanDevice = true;
				progressColors = ProgressColors.show(AddSRDeviceScreen.this,
						"Retrieving Device Details", false, false);
				ScanDeviceModel scanModel = scanDeviceListAdapter.getItem(position);
				serialNumber = scanModel.getSerialNumber();
				// A new PelmerenDeviceActor is configured with the serial, the "RAS" device id,
				// the ReadSecurityToken command, the Bluetooth device, its address and its scan
				// record. The result arrives through mDataReceiver, not as a return value.
				PelmerenDeviceActor  BDA = new PelmerenDeviceActor();
				BDA.initializVariable(AddSRDeviceScreen.this);
				BDA.setSoundPlay(false);
				BDA.isReadSecurityToken = true;
				BDA.setDeviceSerialNumber(scanModel.getSerialNumber());

				BDA.setDeviceId(appStorage
						.getDbhelper().getDeviceId("RAS"));
				BDA.commandname = "ReadSecurityToken";
				BDA.mDevice = scanModel.getmDevice();
				BDA.setDeviceMacAddress(BDA.mDevice.getAddress());
				BDA.scanRecoedParse(scanModel.getScanDeviceRecord());
				BDA.startThread();
			}
		}
	};

	/**
	 * Acts only when a token was requested from this screen and the token is non-empty.
	 * "security_token_failed" shows an error. Any other token replaces $SerialNo$ in the
	 * "isCorrectSerialNo" message and asks the user to confirm.
	 */
	private final BroadcastReceiver mDataReceiver = new BroadcastReceiver() {
		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.pelmeren.hickorysmart.ACTION_SEND_DATA".equals(action)) {
				String securityToken = null;
				if (intent.getStringExtra("securitytoken") != null) {
					securityToken = intent.getStringExtra("securitytoken");
				}
				if (isGotoConnectScanDevice && (securityToken != null && securityToken.length() > 0)) {
					isGotoConnectScanDevice = false;
					dismissProgress();
					if (!securityToken.equalsIgnoreCase("security_token_failed")) {
						ServerMessages sm = Utils.getMessagesByKey(messagesModel.getMessages(),
								"isCorrectSerialNo");
						String message = sm.getValue().replace("$SerialNo$",serialNumber);
						askToUserForAddSRDevice(sm.getHeader(), message, serialNumber,securityToken,"adddevice");
					} else {
						displayAlert(getString(R.string.smart_alert),getString(R
										.string.smart_error_retrieving_token),
								true);

					}
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Progress is closed and the receiver unregistered here as well, covering exits that did
		// not go through onBackPressed.
		super.onDestroy();
		dismissProgress();
		removeBrocaster();
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered.
	 * Swallowing it lets onBackPressed and onDestroy both call this, including on paths that never
	 * registered.
	 */
	private void removeBrocaster() {
		try {
			if (mDataReceiver != null) {
				unregisterReceiver(mDataReceiver);
			}
		} catch (IllegalArgumentException e) {
		} catch (Exception e) {
		}
	}
	/**
	 * Set the character case capitalized
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		// Upper-cases and trims the text, then puts the cursor at the end, for example "ab "
		// becomes "AB" at position 2. The setText call fires this watcher again, but the text is
		// then already upper case, so it stops.
		public void afterTextChanged(Editable s) {
			if (edtinviteCode.getText() != null && edtinviteCode.getText().length() > 0) {
				String text = edtinviteCode.getText().toString().trim();
				if (!text.equals(text.toUpperCase())) {
					edtinviteCode.setText(text.toUpperCase());
					edtinviteCode.setSelection(text.length());
				}
			}

		}
	};
}
