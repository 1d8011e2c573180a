/*
 * Lists up to two named USB keys stored for the current home-screen device and lets an
 * administrator add or delete them over Bluetooth LE. showUsbKey rebuilds the list from a
 * hex-encoded device property in the local database, both at start and when a broadcast reports a
 * finished key operation. Add and delete requests first pass a network check, a Bluetooth check
 * and admin validation (cached, online, or through a separate screen). They then go through a
 * chain of dialogs whose OK buttons end in callBLE. callBLE shows progress, builds a byte command
 * with makeCommand and queues it on the shared connection in SecuRemoteSmart.BDA, while
 * adminValidateFor carries the requested action across the asynchronous validation steps.
 */
package com.pelmeren.securemotesmartapp.main;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.adapter.USBKeyListAdapter;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.common.ValidateLogin;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.MultiItemAdapterModel;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.pelmeren.securemotesmartapp.swipemenulistview.SwipeMenu;
import com.pelmeren.securemotesmartapp.swipemenulistview.SwipeMenuCreator;
import com.pelmeren.securemotesmartapp.swipemenulistview.SwipeMenuItem;
import com.pelmeren.securemotesmartapp.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;

public class AddUSBKey extends BaseActivity implements View.OnClickListener, ValidateLogin.OnvalidateSuccessListener {
	/**
	 * Request code for the admin validation screen; it is the only request code that
	 * onActivityResult acts on.
	 */
	private static final int CALLBACK_VALIDATE_ADMIN_USBKEY = 1111;
	private SwipeMenuListView lstdevices;
	private ImageView imgView;
	private USBKeyListAdapter usbListAdapter;
	private Dialog dialog;
	private MessagesModel messagesModel, messagesModelProgress, messagesModelScreen;
	private SecuRemoteSmartApp appStorage;
	/**
	 * Pending action kept across validation. It is "AddUSB" from the header button, or the row
	 * position "0" or "1" from a swipe delete.
	 */
	private String adminValidateFor = "";
	/**
	 * Set by showUsbKey from the stored record; the alias dialog uses them to pick the first free
	 * slot.
	 */
	private boolean isUSBKey1Enable = false, isUSBKey2Enable = false;
	/**
	 * Backs the adapter and is cleared and refilled in place by showUsbKey.
	 */
	private ArrayList<MultiItemAdapterModel> arrayListUSBKey = new ArrayList<>();
	private ProgressColors progressColors;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installs ExceptionHandler as the default handler for uncaught exceptions on every thread
		// of the process.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.activity_sr_smart_usbkey);
		messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
		messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages("ProgressAndToast");
		messagesModelScreen = SecuRemoteSmartApp.get(this).getScreenMessages("SecuRemoteSmart");
		SecuRemoteSmart.currentActivityContext = this;
		settingComponent();
		// An empty type makes makeCommand return its two-byte default {0x01, 0x00}, which is sent
		// when the screen opens. showUsbKey then fills the list from the stored property without
		// waiting for a reply.
		callBLE("", "");
		showUsbKey();
	}

	private void settingComponent() {
		appStorage = (SecuRemoteSmartApp) getApplicationContext();
		findViewById(R.id.title_bar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		imgView = (ImageView) findViewById(R.id.iv_header_add);
		imgView.setOnClickListener(this);
		lstdevices = (SwipeMenuListView) findViewById(R.id.listView);
		usbListAdapter = new USBKeyListAdapter(this);
		usbListAdapter.setArrayList(arrayListUSBKey);
		lstdevices.setAdapter(usbListAdapter);
		// The swipe menu has a single Delete item, so the click listener only needs to handle
		// index 0.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// 90 dp becomes 180 px on a screen with density 2.0.
				deleteItem.setWidth(dp2px(90));
				deleteItem.setTitle("Delete");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		lstdevices.setMenuCreator(creator);
		lstdevices.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// The row position is passed as text. manageAdminValidateResponse maps "0" or
					// "1" back to the list entry to delete.
					AddUsbKey("" + position);
					break;
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on each resume, but only unregistered in cleareData on back press or destroy.
		registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
		appStorage.SRAppActive();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_header_add:
			AddUsbKey("AddUSB");
			break;
		}
	}

	private void toggleSaveFirstWatch(boolean isEnabled) {
		if (isEnabled) {
			imgView.setEnabled(true);
			imgView.setImageResource(R.drawable.ic_add_usercode);
		} else {
			imgView.setEnabled(false);
			imgView.setImageResource(R.drawable.ic_add_usercode_disable);
		}
	}

	/**
	 * Parses the stored hex record into list entries and slot flags, then sets the add icon from
	 * the entry count.
	 */
	private void showUsbKey() {
		try {
			if (arrayListUSBKey != null) {
				arrayListUSBKey.clear();
			}
			String usbkey = appStorage.getDbhelper().getDeviceSoftwareProperties(SecuRemoteSmart.home_screen_device_name, "usbKey");
			if (usbkey != null && usbkey.length() > 0) {
				byte[] usbkeycodes = Utils.hexStringToByteArray(usbkey);
				if (usbkeycodes != null && usbkeycodes.length > 0) {
					// Byte 0 must be 1 for either slot to be read.
					if ((usbkeycodes[0] & 0xff) == 1) {
						// Layout: byte 1 is 1 when key 1 is set and bytes 2 to 17 hold its name.
						// Byte 18 is 2 when key 2 is set and bytes 19 to 34 hold its name, so a
						// full record is 35 bytes.
						if (usbkeycodes.length > 1 && (usbkeycodes[1] & 0xff) == 1) { // Key 1 is Enabled
							isUSBKey1Enable = true;
							byte[] usbkey1 = new byte[16];
							System.arraycopy(usbkeycodes, 2, usbkey1, 0, usbkey1.length);
							String USBName1 = Utils.byteArrayToHex(usbkey1);
							USBName1 = Utils.hexStringToAscii(USBName1);
							if (USBName1 != null && USBName1.length() > 0) {
								USBName1 = USBName1.trim();
								MultiItemAdapterModel model = new MultiItemAdapterModel();
								// The type records the slot number. It is later appended to
								// "DELETEUSBKey" to form the delete command type.
								model.setType("1");
								model.setName(USBName1);
								arrayListUSBKey.add(model);
							}
						} else
							isUSBKey1Enable = false;
						if (usbkeycodes.length > 2 && (usbkeycodes[18] & 0xff) == 2) { // Key 2 is Enabled
							isUSBKey2Enable = true;
							byte[] usbkey2 = new byte[16];
							System.arraycopy(usbkeycodes, 19, usbkey2, 0, usbkey2.length);
							String USBName2 = Utils.byteArrayToHex(usbkey2);
							USBName2 = Utils.hexStringToAscii(USBName2);
							if (USBName2 != null && USBName2.length() > 0) {
								USBName2 = USBName2.trim();
								MultiItemAdapterModel model = new MultiItemAdapterModel();
								model.setType("2");
								model.setName(USBName2);
								arrayListUSBKey.add(model);
							}
						} else
							isUSBKey2Enable = false;
					}

				} else {
					isUSBKey1Enable = false;
					isUSBKey2Enable = false;
				}
			} else {
				isUSBKey1Enable = false;
				isUSBKey2Enable = false;
			}
		} catch (Exception e) {
			
		}
		// Reached even after a parse exception, with the list holding any entries added before it.
		// Two entries mean both slots are used, so adding is disabled; with zero or one entry it
		// is enabled.
		if (arrayListUSBKey != null) {
			if (arrayListUSBKey.size() > 0) {
				if (arrayListUSBKey.size() == 2) {
					toggleSaveFirstWatch(false);
				} else {
					toggleSaveFirstWatch(true);
				}
				usbListAdapter.setArrayList(arrayListUSBKey);
				usbListAdapter.notifyDataSetChanged();
			} else {
				toggleSaveFirstWatch(true);
				usbListAdapter.setArrayList(arrayListUSBKey);
				usbListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Gate for add and delete actions. type is "AddUSB" or a row position, and nothing proceeds
	 * without network and an enabled Bluetooth adapter.
	 */
	private void AddUsbKey(String type) {
		if (ApacheUtils.isNetworkAvailable(this)) {
			if (appStorage.getBluetoothAdapter() == null || !appStorage.getBluetoothAdapter().isEnabled()) {
				// If Bluetooth is not on, request that it be enabled.
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// Request code 2001 is not handled in onActivityResult, so the user taps again
				// after Bluetooth is turned on.
				startActivityForResult(enableIntent, 2001);
			} else {
				adminValidateFor = type;
				if (appStorage.isAdminValidated()) {
					// With isCheckValidation set, the cached admin validation is trusted directly;
					// otherwise an online check runs and its result arrives in
					// onValidateCompleted.
					if (appStorage.isCheckValidation) {
						manageAdminValidateResponse();
					} else {
						validateLoginOnline();
					}
				} else {
					Intent validateAdminIntent = new Intent(this, ValidateAdminDetails.class);
					startActivityForResult(validateAdminIntent, CALLBACK_VALIDATE_ADMIN_USBKEY);
				}
			}
		} else {
			ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),
					"kMsgMegNetworkErrorInternetNotReachable");

			displayAlert(serverMessages.getHeader(), serverMessages.getValue(), "OK", "", "", "");
		}
	}

	ValidateLogin validateLogin = null;

	/**
	 * Any exception while starting the online check is logged to the app log file, and no dialog
	 * follows.
	 */
	protected void validateLoginOnline() {
		try {
			validateLogin = new ValidateLogin(this, SecuRemoteSmart.home_screen_device_name, null);
			validateLogin.validateLoginOnline();
		} catch (Exception e) {
			e.printStackTrace();
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "UserDeviceListScreen",
					"Validate Login Online: Exception = " + e.getMessage());
		}
	}

	@Override
	public void onValidateCompleted(boolean isValidated, String errorMsg) {

		// A failed validation with an empty error message shows nothing and leaves
		// adminValidateFor as it is.
		if (isValidated) {
			manageAdminValidateResponse();
		} else if (errorMsg != null && errorMsg.length() > 0) {
			displayAlert(getString(R.string.smart_alert), errorMsg, true);
		} 
	}

	/**
	 * Continues the action saved in adminValidateFor once admin validation has passed. "AddUSB"
	 * opens the alias dialog, "0" and "1" open a delete confirmation, and any other value is sent
	 * to the device as a command type.
	 */
	protected void manageAdminValidateResponse() {
		if (adminValidateFor != null && adminValidateFor.length() > 0) {
			if (adminValidateFor.equalsIgnoreCase("AddUSB")) {
				displayAlert(getString(R.string.sr_smart_usbkey), getString(R.string.smart_access_code_hint), "OK",
						"Cancel", adminValidateFor, "");
			} else if (adminValidateFor.equalsIgnoreCase("0")) {
				ServerMessages serverMessages = Utils.getMessagesByKey(messagesModelScreen.getMessages(),
						"Delete_USB_Key");
				// Example: if only key 2 is set, row 0 holds the entry with type "2". The
				// confirmation then carries type "DELETEUSBKey2" and the key name as alias, which
				// the progress text uses.
				MultiItemAdapterModel mod = arrayListUSBKey.get(0);
				displayAlert(serverMessages.getHeader(),
						serverMessages.getValue().replace("$KeyNumber$", " " + mod.getName()), "Yes", "No",
						"DELETEUSBKey" + mod.getType(), mod.getName());
			} else if (adminValidateFor.equalsIgnoreCase("1")) {
				ServerMessages serverMessages = Utils.getMessagesByKey(messagesModelScreen.getMessages(),
						"Delete_USB_Key");
				MultiItemAdapterModel mod = arrayListUSBKey.get(1);
				displayAlert(serverMessages.getHeader(),
						serverMessages.getValue().replace("$KeyNumber$", " " + mod.getName()), "Yes", "No",
						"DELETEUSBKey" + mod.getType(), mod.getName());
			} else {
				callBLE(adminValidateFor, "");
			}
		}

	}

	/**
	 * Shows the progress message first, then builds the command and hands it to the connection's
	 * operation queue.
	 */
	private void callBLE(String type, String usbName) {
		userCodeProgressConnect(type, usbName);
		byte[] makeData = makeCommand(type, usbName);
		OperationQueueModel model = new OperationQueueModel();
		model.setOperationName("USBKey");
		// The command is queued whenever a device connection exists. It is only sent right away
		// when no local operation is running.
		model.setData(makeData);
		if (SecuRemoteSmart.BDA != null)
			SecuRemoteSmart.BDA.operationQueue.add(model);
		// If another local operation is running, the command waits in the queue. Without a
		// connection object nothing is queued or sent, and the progress dialog stays until a
		// broadcast dismisses it.
		if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isLocalOpeRunning()) {
			SecuRemoteSmart.opeType = "";
			SecuRemoteSmart.BDA.deviceIsReadyForCommunication("USBKey", makeData);
		}
	}

	/**
	 * Command layout: byte 0 is the operation (0x01 default, 0x02 add, 0x03 delete) and byte 1 is
	 * the slot. Add commands carry the name in bytes 2 to 17.
	 */
	private byte[] makeCommand(String str_code, String usbName) {
		byte[] command = new byte[2];
		command[0] = 0x01;
		if (str_code != null && str_code.length() > 0) {
			try {
				if (str_code.equalsIgnoreCase("AddUSBKey1")) {
					command = new byte[18];
					command[0] = 0x02;
					command[1] = 0x01;
					String name = "USB Key 1";
					if (usbName != null && usbName.length() > 0) {
						name = usbName;
					}
					// Uses the platform default charset, and unused tail bytes stay zero. Example:
					// alias "Car" for slot 1 gives {0x02, 0x01, 'C', 'a', 'r', 0, ..., 0}, 18
					// bytes in all.
					byte[] NameByte = name.getBytes();
					System.arraycopy(NameByte, 0, command, 2, NameByte.length);
				} else if (str_code.equalsIgnoreCase("AddUSBKey2")) {
					command = new byte[18];
					command[0] = 0x02;
					command[1] = 0x02;
					String name = "USB Key 2";
					if (usbName != null && usbName.length() > 0) {
						name = usbName;
					}
					byte[] NameByte = name.getBytes();
					System.arraycopy(NameByte, 0, command, 2, NameByte.length);
				} else if (str_code.equalsIgnoreCase("DELETEUSBKey1")) {
					command = new byte[18];
					command[0] = 0x03;
					command[1] = 0x01;
				} else if (str_code.equalsIgnoreCase("DELETEUSBKey2")) {
					command = new byte[18];
					command[0] = 0x03;
					command[1] = 0x02;
				} else if (str_code.equalsIgnoreCase("DELETEUSBKey")) {
					// Keeps the two-byte array, giving {0x03, 0x00} with no slot.
					command[0] = 0x03;
				}
			} catch (Exception e) {
				// The exception is only logged; the command built so far is still returned and
				// sent.
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AddUSBKey: ",
						"Exception on make USB Key request " + e.getMessage());
			}
		}
		return command;
	}

	/**
	 * Chooses the progress text for the command type and replaces $KeyNumber$ with the key name.
	 * Any other type keeps the generic info message.
	 */
	private void userCodeProgressConnect(String type, String usbName) {
		String meg = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_app_usb_info").getValue();
		ApacheUtils.printDebugLog(Log.WARN, "key type for progress " + type);
		if (type != null && type.length() > 0) {
			if (type.equalsIgnoreCase("DELETEUSBKey1")) {
				meg = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_app_usb_delete").getValue()
						.replace("$KeyNumber$", usbName);
			} else if (type.equalsIgnoreCase("DELETEUSBKey2")) {
				meg = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_app_usb_delete").getValue()
						.replace("$KeyNumber$", usbName);
			} else if (type.equalsIgnoreCase("AddUSBKey1")) {
				meg = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_app_usb_add").getValue()
						.replace("$KeyNumber$", usbName);
			} else if (type.equalsIgnoreCase("AddUSBKey2")) {
				meg = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_app_usb_add").getValue()
						.replace("$KeyNumber$", usbName);
			} else if (type.equalsIgnoreCase("DELETEUSBKey")) {
				progressColors = ProgressColors.show(this, Utils
						.getMessagesByKey(messagesModelProgress.getMessages(), "smart_app_usb_delete_all").getValue(),
						false, true);
			}
		}
		// Reuses a dialog that is already showing, so successive commands only change its text
		// instead of stacking dialogs.
		if (progressColors != null && progressColors.isShowing()) {
			progressColors.setMessage(meg);
		} else {
			progressColors = ProgressColors.show(this, meg, false, true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case CALLBACK_VALIDATE_ADMIN_USBKEY:
				if (data != null) {
					// Checks validation again after the screen returns. If it is still not
					// validated, the screen is started once more under the same request code.
					if (appStorage.isAdminValidated()) {

						if (appStorage.isCheckValidation) {
							manageAdminValidateResponse();
						} else {
							validateLoginOnline();
						}
					} else {
						Intent validateAdminIntent = new Intent(this, ValidateAdminDetails.class);
						startActivityForResult(validateAdminIntent, CALLBACK_VALIDATE_ADMIN_USBKEY);
					}
				}
				break;
			}
		}
	}

	/**
	 * Clears the web-service flag only when a progress dialog is actually showing.
	 */
	private void dismissProgress() {
		if (progressColors != null && progressColors.isShowing()) {
			appStorage.isWebServiceIsRunning = false;
			progressColors.cancel();
		}
	}


	/**
	 * type selects what OK does and alias carries the key name to callBLE. An empty cancel text
	 * gives a single-button dialog.
	 */
	private void displayAlert(String title, String message, String txtBtnYes, String txtBtnCancel, final String type,
			final String alias) {
		dialog = new Dialog(this, R.style.DialogActivity);
		dialog.setContentView(R.layout.activity_dialog);
		dialog.setCancelable(false);
		TextView textViewTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		textViewTitle.setText(title);

		TextView textViewMessage = (TextView) dialog.findViewById(R.id.dialog_content);
		textViewMessage.setText(message);

		Button btnOK = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		btnOK.setText(txtBtnYes);
		final EditText edtAlias = (EditText) dialog.findViewById(R.id.edtalias);
		if (type != null && type.equalsIgnoreCase(("AddUSB"))) {
			edtAlias.setVisibility(View.VISIBLE);
			edtAlias.setHint(getResources().getString(R.string.smart_access_code_hint));
			// The 16-character limit matches the 16-byte name field in the add command.
			edtAlias.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Cancelled first because the listener reads the dialog field, which the nested
				// displayAlert below replaces with a new dialog.
				dialog.cancel();
				if (type != null && type.equalsIgnoreCase(("AddUSB"))) {
					// The length is taken before trimming, so an alias of only spaces passes the
					// blank check. Its trimmed value "" then makes makeCommand use the default
					// "USB Key 1" or "USB Key 2".
					int len = edtAlias.getText().toString().length();
					String value = edtAlias.getText().toString().trim();
					if (len == 0) {

						displayAlert(getString(R.string.smart_alert), "Alias name should not be blank", true);

					} else if (isUSBKey1Enable == false) {

						// Slot 1 is tried before slot 2; if both flags are set, no further dialog
						// opens.
						ServerMessages serverMessages = Utils.getMessagesByKey(messagesModelScreen.getMessages(),
								"Insert_USB_Key");
						// This prompt's OK falls into the else branch below and calls
						// callBLE("AddUSBKey1", value).
						displayAlert(serverMessages.getHeader(), serverMessages.getValue(), "OK", "", "AddUSBKey1",
								value);

					} else if (isUSBKey2Enable == false) {

						ServerMessages serverMessages = Utils.getMessagesByKey(messagesModelScreen.getMessages(),
								"Insert_USB_Key");
						displayAlert(serverMessages.getHeader(), serverMessages.getValue(), "OK", "", "AddUSBKey2",
								value);

					}
				} else
					callBLE(type, alias);
			}

		});

		LinearLayout hideLayout = (LinearLayout) dialog.findViewById(R.id.dialog_hide_layout);

		// Without cancel text the cancel button's layout is hidden, leaving only OK.
		if (txtBtnCancel != null && txtBtnCancel.length() != 0) {
			Button btnCancel = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
			btnCancel.setText(txtBtnCancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		} else {
			hideLayout.setVisibility(View.GONE);
		}

		dialog.show();
	}

	// Method is use for notification display
	private void displayAlert(String title, String msg, boolean isSingleButton) {
		// Shown only while the app is running. DialogActivity is started in a new task because the
		// call can come from outside the normal screen flow.
		if (appStorage.isAppRunning()) {
			Intent notificationActivityIntent = new Intent(this, DialogActivity.class);
			notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationActivityIntent.putExtra("Title", title);
			notificationActivityIntent.putExtra("Content", msg);
			notificationActivityIntent.putExtra("isSingleButton", isSingleButton);
			startActivity(notificationActivityIntent);
		}
	}

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	// Handles the BLE status broadcasts for this screen.
	BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.pelmeren.hickorysmart.ACTION_SR_ERROR_CODE_MEG".equals(action)
					|| "com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND".equals(action)
					|| "com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {
				// The progress dialog stays up while a web-service call is marked running.
				if (!appStorage.isWebServiceIsRunning)
					dismissProgress();
				// On a disconnect timeout, scanning on the shared connection is also stopped.
				if ("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action) && SecuRemoteSmart.BDA != null)
					SecuRemoteSmart.BDA.scanStartStop(false, false);
			} else if ("com.pelmeren.hickorysmart.ACTION_AUDIR_TRAIL".equals(action)) {
				String str_code = "";
				if (intent.getStringExtra("errorCode") != null)
					str_code = intent.getStringExtra("errorCode");
				// Only an "auditDone" code closes the progress dialog; other audit-trail codes are
				// ignored here.
				if (str_code != null && str_code.equalsIgnoreCase("auditDone") && !appStorage.isWebServiceIsRunning){
					dismissProgress();
				}
			} else if ("com.pelmeren.hickorysmart.ACTION_DEVKIT_OPERATION".equals(action)) {
				if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected() && intent != null) {
					// Reloads the list only for broadcasts carrying a "usbkey" extra while the
					// device is still connected.
					if (intent.hasExtra("usbkey")) {
						showUsbKey();
					}

				}
			} else if ("com.pelmeren.hickorysmart.ACTION_REMOVE_PROGRESSBAR".equals(action)) {
				// Closes progress and reloads the list from the stored property.
				dismissProgress();
				showUsbKey();
			}
		}
	};

	/**
	 * Runs on both back press and destroy, so the second unregister throws
	 * IllegalArgumentException, which is swallowed here.
	 */
	private void cleareData() {
		try {
			appStorage.isWebServiceIsRunning = false;
			if (mGattUpdateReceiver != null)
				unregisterReceiver(mGattUpdateReceiver);
		} catch (IllegalArgumentException e) {
		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		cleareData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cleareData();
	}


}
