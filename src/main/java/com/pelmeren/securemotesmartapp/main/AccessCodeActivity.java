/*
 * Shows and edits a lock's access codes in three tabs: one master code, and a list of key codes
 * and single-entry codes. A raw code record arrives in the launching intent and later in read
 * broadcasts. codeListManagement and updateLatestCode split that record into fixed-width ASCII
 * slots, fill the static lists lstCode and lstCopyCode plus the adapter rows in
 * currentCodeModelList, and sync them with the local database. Adds, edits and swipe-deletes
 * change only the in-memory lists and enable Save. Save builds a packet in
 * getFuHusingConfigurationByte and queues it through callBLE. The write-configuration broadcast
 * then stores the lists, updates the record's count bytes and clears the pending flags.
 */
package com.pelmeren.securemotesmartapp.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.model.AuditModel;
import com.pelmeren.securemotesmartapp.model.KeypadCodeModel;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.pelmeren.securemotesmartapp.swipemenulistview.BaseSwipListAdapter;
import com.pelmeren.securemotesmartapp.swipemenulistview.SwipeMenu;
import com.pelmeren.securemotesmartapp.swipemenulistview.SwipeMenuCreator;
import com.pelmeren.securemotesmartapp.swipemenulistview.SwipeMenuItem;
import com.pelmeren.securemotesmartapp.swipemenulistview.SwipeMenuListView;
import com.pelmeren.securemotesmartapp.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;

public class AccessCodeActivity extends Activity implements OnClickListener {

	/**
	 * View-type ids returned by the adapter; header rows and code rows inflate different layouts.
	 */
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_HEADER = 1;

	Button tabMasterCode, tabKeyCode, tabSingleEntryCode, btnDeleteCode;
	LinearLayout layoutMaster, layoutCodeList;
	SwipeMenuListView lstucode;
	UserCodeAdapter mUserCodeAdapter;
	/**
	 * Application object that supplies the database helper and the Bluetooth adapter used
	 * throughout the screen.
	 */
	private SecuRemoteSmartApp appStorage;

	private ImageView ivAdd;
	private MessagesModel messagesModelProgress;

	/**
	 * Set when the user confirms clearing all codes; the next write-configuration broadcast then
	 * shrinks mCodeByte so that both code counts read as zero.
	 */
	private boolean isDeleteCodePerform = false;

	/** Code edit view. */
	EditText edtCurrentCode, edtUpdatedCode, edtConfirmCode;

	/** Full Screen Header related. */
	TextView txtBack, txtTitle;
	private Button btnSave;
	private InputMethodManager inputMethodManager;

	/**
	 * Raw code record as this class reads it: byte 1 holds the key-code count, byte 2 the
	 * single-entry count, the master code starts at byte 3, key codes sit in 6-byte slots from
	 * byte 9, and single-entry codes sit in 4-byte slots from byte 69.
	 */
	byte[] mCodeByte;

	Button btnMasterCancel, btnMasterSave;

	private MessagesModel messagesModel;
	private ProgressColors progressColors;

	/**
	 * Static, so the lists outlive one instance of the screen; codeListManagement creates or
	 * clears both before refilling them. In the master tab lstCode holds key and single-entry
	 * codes together, which the master-save duplicate check relies on.
	 */
	public static ArrayList<String> lstCode = null;
	public static ArrayList<String> lstCopyCode = null;
	/**
	 * Current master code as trimmed text; the current-code check in codeValidation compares
	 * against it, the add dialog refuses it as a new code, and it is replaced by the confirmed
	 * value after a successful master update.
	 */
	static String progCode = "";
	private Dialog dialog, alertDialog;

	/**
	 * True when opened from device settings; the current-code field is then hidden, the master
	 * code becomes 8 characters and the add icon is hidden.
	 */
	boolean isHideCurrentMasterCode = false;

	/**
	 * Selected tab, compared case-insensitively with string resources; almost every branch in this
	 * class, including packet building and progress text, keys off it.
	 */
	String strTitleType = "";

	/**
	 * Adapter backing list laid out as key-code header, key-code rows, single-entry header,
	 * single-entry rows; each code row's index points into lstCode or lstCopyCode.
	 */
	public ArrayList<KeypadCodeModel> currentCodeModelList = new ArrayList<KeypadCodeModel>();

	/**
	 * Pending-save flags; both can be set at once, in which case the key codes are written first
	 * and the single-entry write is chained from the write-configuration handler.
	 */
	public boolean isKeyCodeSave = false;
	public boolean isSignleEntryCodeSave = false;
	/**
	 * Position of the single-entry header in currentCodeModelList; new key codes are inserted at
	 * it and it is incremented, and a key-code delete decrements it. Example: three key codes put
	 * the header at 4.
	 */
	private int singleCodeHeaderPosition;

	/**
	 * Master code length: 6 by default, 8 from device settings; it also picks the command name in
	 * callBLE and the packet size for a master update.
	 */
	private int lengthMasterCode = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the process-wide handler for uncaught exceptions on any thread.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.activity_access_code);

		SecuRemoteSmart.currentActivityContext = this;

		appStorage = (SecuRemoteSmartApp) getApplicationContext();
		// Registered here and unregistered in onDestroy; it receives the read, write and error
		// results of the Bluetooth operations this screen queues.
		registerReceiver(mGattUpdateReceiver,
				Utils.makeGattUpdateIntentFilter());

		messagesModel = SecuRemoteSmartApp.get(AccessCodeActivity.this)
				.getScreenMessages("commonMessages");
		messagesModelProgress = SecuRemoteSmartApp
				.get(AccessCodeActivity.this).getScreenMessages(
						"ProgressAndToast");

		// The master-code tab is the default unless the intent names another tab in set_title.
		strTitleType = getResources().getString(R.string.sr_master_code);
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			if (mBundle.getByteArray("code_byte") != null) {
				mCodeByte = mBundle.getByteArray("code_byte");
			}
			if (mBundle.getString("set_title") != null) {
				strTitleType = mBundle.getString("set_title");
			}
			if (mBundle.containsKey("FromDeviceSettings")
					&& mBundle.getBoolean("FromDeviceSettings", false)) {
				// Opening from device settings switches to the 8-character master code and hides
				// the current-code entry.
				lengthMasterCode = 8;
				isHideCurrentMasterCode = true;
			}
		}

		TextView textView = (TextView) findViewById(R.id.tv_master_code_desc);
		if (textView != null) {
			// The description text is used as a format pattern and filled with the code length,
			// e.g. 6 or 8.
			textView.setText(String.format(textView.getText().toString(),
					lengthMasterCode));
		}

		// Call once per page load
		codeListManagement(true);

		// The views are looked up only after the lists are built; setValue, tabManagement and
		// setListner all use fields set here, so this order is needed.
		Memory_Allocation();
		setValue();
		tabManagement();
		setListner();
	}

	/**
	 * Switches the visible tab: it disables the active tab's button so it cannot be reselected,
	 * marks it bold and blue, and shows either the code list or the master-code form. The list
	 * tabs show a disabled Save; the master tab hides that Save and resets its own form.
	 */
	private void tabManagement() {

		if (strTitleType.equalsIgnoreCase(getString(R.string.sr_key_codes))) {
			btnSave.setVisibility(View.VISIBLE);
			// toggleSave(false) also clears the unsaved-change flag, so switching to a list tab
			// drops the exit prompt; the onClick handler then reloads the lists, which resets the
			// pending flags too.
			toggleSave(false);
			layoutMaster.setVisibility(View.GONE);
			layoutCodeList.setVisibility(View.VISIBLE);
			tabKeyCode.setEnabled(false);
			tabMasterCode.setEnabled(true);
			tabSingleEntryCode.setEnabled(true);
			tabKeyCode.setTextColor(getResources().getColor(R.color.blue));
			tabMasterCode.setTextColor(getResources().getColor(
					R.color.colorNewDark));
			tabSingleEntryCode.setTextColor(getResources().getColor(
					R.color.colorNewDark));
			tabKeyCode.setTypeface(Typeface.DEFAULT_BOLD);
			tabMasterCode.setTypeface(Typeface.DEFAULT);
			tabSingleEntryCode.setTypeface(Typeface.DEFAULT);

			hideSoftKeyboard();

		} else if (strTitleType.equalsIgnoreCase(getString(R.string.sr_single_entry_codes))) {
			btnSave.setVisibility(View.VISIBLE);
			toggleSave(false);
			layoutMaster.setVisibility(View.GONE);
			layoutCodeList.setVisibility(View.VISIBLE);
			tabSingleEntryCode.setEnabled(false);
			tabMasterCode.setEnabled(true);
			tabKeyCode.setEnabled(true);
			tabSingleEntryCode.setTextColor(getResources()
					.getColor(R.color.blue));
			tabMasterCode.setTextColor(getResources().getColor(
					R.color.colorNewDark));
			tabKeyCode.setTextColor(getResources().getColor(
					R.color.colorNewDark));
			tabSingleEntryCode.setTypeface(Typeface.DEFAULT_BOLD);
			tabMasterCode.setTypeface(Typeface.DEFAULT);
			tabKeyCode.setTypeface(Typeface.DEFAULT);
			hideSoftKeyboard();
		} else {
			btnSave.setVisibility(View.INVISIBLE);
			txtTitle.setText(getString(R.string.sr_master_code));
			layoutCodeList.setVisibility(View.GONE);
			layoutMaster.setVisibility(View.VISIBLE);
			tabMasterCode.setEnabled(false);
			tabKeyCode.setEnabled(true);
			tabSingleEntryCode.setEnabled(true);
			// Clearing the fields fires the text watchers once setListner has run;
			// toggleSaveButton(false) afterwards leaves the master Save disabled either way.
			edtCurrentCode.setText("");
			edtUpdatedCode.setText("");
			edtConfirmCode.setText("");
			toggleSaveButton(false);
			tabMasterCode.setTextColor(getResources().getColor(R.color.blue));
			tabKeyCode.setTextColor(getResources().getColor(
					R.color.colorNewDark));
			tabSingleEntryCode.setTextColor(getResources().getColor(
					R.color.colorNewDark));
			tabMasterCode.setTypeface(Typeface.DEFAULT_BOLD);
			tabKeyCode.setTypeface(Typeface.DEFAULT);
			tabSingleEntryCode.setTypeface(Typeface.DEFAULT);
			// Focus goes to the first visible field, which is the new-code field when the
			// current-code row is hidden.
			if (isHideCurrentMasterCode) {
				edtUpdatedCode.requestFocus();
			} else
				edtCurrentCode.requestFocus();
		}
	}

	/**
	 * Rebuilds lstCode, lstCopyCode and currentCodeModelList for the current tab. With
	 * isLoadListFromDB true, the rows stored for the device are read back from the database. With
	 * false, the codes are decoded straight from mCodeByte, aliases stored in the database are
	 * merged in, and the database is rewritten. The master tab only runs updateLatestCode(true).
	 */
	private void codeListManagement(boolean isLoadListFromDB) {
		byte[] usersByte;
		Hashtable<String, String> exstingAccessCode;
		ArrayList<KeypadCodeModel> list = new ArrayList<KeypadCodeModel>();

		// Rebuilding discards any unsaved list edits, so the pending-save flags are reset with
		// them.
		isKeyCodeSave = false;
		isSignleEntryCodeSave = false;

		// clear all existing user code object
		currentCodeModelList.clear();

		if (lstCode == null)
			lstCode = new ArrayList<String>();
		else {
			lstCode.clear();
		}
		if (lstCopyCode == null) {
			lstCopyCode = new ArrayList<String>();
		} else {
			lstCopyCode.clear();
		}
		// Copies up to lengthMasterCode bytes starting at byte 3; Math.min limits the copy for a
		// short record. Example: a 7-byte record with a 6-character code copies 4 bytes. A record
		// of 3 bytes or fewer copies nothing.
		byte[] mByte1 = new byte[lengthMasterCode];

		if (mCodeByte.length > 3) {
			System.arraycopy(mCodeByte, 3, mByte1, 0,
					Math.min(mByte1.length, mCodeByte.length - 3));
		}
		// Bytes go to hex and then to text, and the result is trimmed so that padding whitespace
		// does not break the current-code comparison.
		progCode = Utils.byteArrayToHex(mByte1);
		progCode = Utils.hexStringToAscii(progCode).trim();
		ApacheUtils.printDebugLog(Log.WARN, "programing code loaded");
		if (strTitleType.equalsIgnoreCase(getString(R.string.sr_master_code))) {
			updateLatestCode(true);
		} else if (strTitleType.equalsIgnoreCase(getString(R.string.sr_key_codes))) {
			// The key-code tab first writes the codes decoded from mCodeByte to the database
			// through updateLatestCode(false), which leaves the lists untouched, then reads every
			// stored row for the device and splits the rows by type.
			if (isLoadListFromDB) { // DB operation only perform
				updateLatestCode(false);
				ArrayList<KeypadCodeModel> codeList = appStorage.getDbhelper()
						.getKeypadCodeModelList(
								SecuRemoteSmart.home_screen_device_name);

				// Separate out Key Codes and single entry code objects
				ArrayList<KeypadCodeModel> keyCodeList = new ArrayList<KeypadCodeModel>();
				ArrayList<KeypadCodeModel> singleCodeList = new ArrayList<KeypadCodeModel>();
				// Separate counters give each row its position within its own list, so a row's
				// index matches lstCode or lstCopyCode.
				int ii = 0, jj = 0;
				for (int i = 0; i < codeList.size(); i++) {
					KeypadCodeModel model = codeList.get(i);
					if (model.getCodeType().equalsIgnoreCase(
							getString(R.string.sr_key_codes))) {
						lstCode.add(model.getCodeValues());
						model.setIndex(ii);
						keyCodeList.add(model);
						ii++;
					} else if (model.getCodeType().equalsIgnoreCase(
							getString(R.string.sr_single_entry_codes))) {
						lstCopyCode.add(model.getCodeValues());
						model.setIndex(jj);
						singleCodeList.add(model);
						jj++;
					}
				}

				// Header rows carry only an alias; the adapter draws them with the header layout
				// and disables swiping on them.
				KeypadCodeModel keyCodeHeader = new KeypadCodeModel();
				keyCodeHeader.setHeader(true);
				keyCodeHeader.setAlias(getString(R.string.sr_key_codes));

				currentCodeModelList.add(keyCodeHeader);
				currentCodeModelList.addAll(keyCodeList);

				// The single-entry header goes right after the key-code rows. Example: a header
				// plus three key codes puts it at 4.
				singleCodeHeaderPosition = currentCodeModelList.size();

				// Single Entry Key Codes
				KeypadCodeModel singleCodeHeader = new KeypadCodeModel();
				singleCodeHeader.setHeader(true);
				singleCodeHeader.setAlias(getString(R.string.sr_single_entry_codes));

				currentCodeModelList.add(singleCodeHeader);
				currentCodeModelList.addAll(singleCodeList);
			} else { // Read user codes (Key Codes and Single Entry Codes)
				// Number of key codes to read: byte 1 of the record, capped by how many 6-byte
				// slots fit after byte 9.
				int keyCodeCount = getCodeCount(1, 9, 6);
				usersByte = new byte[keyCodeCount * 6];
				if (usersByte != null && usersByte.length > 0) {
					// A zero count gives an empty array, and the loop below is skipped.
					System.arraycopy(mCodeByte, 9, usersByte, 0,
							usersByte.length);
					exstingAccessCode = appStorage.getDbhelper()
							.getKeypadCodeList(
									SecuRemoteSmart.home_screen_device_name,
									getString(R.string.sr_key_codes));
					int i = 1, j = 0;
					while (i <= keyCodeCount) {
						byte[] tempByte = new byte[6];
						System.arraycopy(usersByte, j, tempByte, 0, 6);
						String str = Utils.byteArrayToHex(tempByte);
						str = Utils.hexStringToAscii(str);
						// Key codes shorter than six characters are left-padded with '-' when sent
						// to the lock, so the dashes are removed here. Example: "--1234" becomes
						// "1234".
						str = str.replaceAll("-", "");
						KeypadCodeModel m = new KeypadCodeModel();
						m.setCodeValues(str);
						m.setSerialNumber(SecuRemoteSmart.home_screen_device_name);
						m.setCodeType(getString(R.string.sr_key_codes));
						// A stored alias is kept unless it equals the generic type label; codes
						// with no stored row get the generic label.
						if (exstingAccessCode != null
								&& exstingAccessCode.containsKey(str)) {
							if (!exstingAccessCode.get(str).equalsIgnoreCase(
									getString(R.string.sr_key_codes)))
								m.setAlias(exstingAccessCode.get(str));
							else
								m.setAlias(getString(R.string.sr_key_codes));
						} else {
							m.setAlias(getString(R.string.sr_key_codes));
						}
						m.setIndex(i - 1);
						list.add(m);

						lstCode.add(str);
						i = i + 1;
						j = j + 6;
					}
				}
				// Writes the decoded key codes for this device and type to the database.
				appStorage.getDbhelper().insertKeypadCode(
						SecuRemoteSmart.home_screen_device_name,
						getString(R.string.sr_key_codes), list);

				KeypadCodeModel keyCodeHeader = new KeypadCodeModel();
				keyCodeHeader.setHeader(true);
				keyCodeHeader.setAlias(getString(R.string.sr_key_codes));

				currentCodeModelList.add(keyCodeHeader);
				currentCodeModelList.addAll(list);

				// addAll copied the references into currentCodeModelList, so clearing list here
				// leaves those rows in place and lets list be reused for the single-entry pass.
				list.clear();

				// Now fetch Single Entry codes
				int singleCodeCount = getCodeCount(2, 69, 4);
				// Single-entry codes: the count is in byte 2, and the codes are 4-byte slots from
				// byte 69; no dash stripping is applied to them.
				usersByte = new byte[singleCodeCount * 4];
				if (usersByte != null && usersByte.length > 0) {
					System.arraycopy(mCodeByte, 69, usersByte, 0,
							usersByte.length);
					exstingAccessCode = appStorage.getDbhelper()
							.getKeypadCodeList(
									SecuRemoteSmart.home_screen_device_name,
									getString(R.string.sr_single_entry_codes));
					int i = 1, j = 0;
					while (i <= singleCodeCount) {
						byte[] tempByte = new byte[4];
						System.arraycopy(usersByte, j, tempByte, 0, 4);
						String str = Utils.byteArrayToHex(tempByte);
						str = Utils.hexStringToAscii(str);
						KeypadCodeModel m = new KeypadCodeModel();
						m.setCodeValues(str);
						m.setSerialNumber(SecuRemoteSmart.home_screen_device_name);
						m.setCodeType(getString(R.string.sr_single_entry_codes));
						if (exstingAccessCode != null && exstingAccessCode.containsKey(str)) {
							m.setAlias(exstingAccessCode.get(str));
						} else
							m.setAlias(getString(R.string.sr_single_entry_codes));
						m.setIndex(i - 1);
						list.add(m);

						lstCopyCode.add(str);
						i = i + 1;
						j = j + 4;
					}
				}

				appStorage.getDbhelper().insertKeypadCode(
						SecuRemoteSmart.home_screen_device_name,
						getString(R.string.sr_single_entry_codes), list);

				singleCodeHeaderPosition = currentCodeModelList.size();

				// Single Entry Key Codes
				KeypadCodeModel singleCodeHeader = new KeypadCodeModel();
				singleCodeHeader.setHeader(true);
				singleCodeHeader.setAlias(getString(R.string.sr_single_entry_codes));

				currentCodeModelList.add(singleCodeHeader);
				currentCodeModelList.addAll(list);

				list.clear();
			}
		} else if (strTitleType.equalsIgnoreCase(getString(R.string.sr_single_entry_codes))) {
			// Database path for the single-entry tab; unlike the key-code tab it does not call
			// updateLatestCode first, and it derives each index from the list size after the add.
			if (isLoadListFromDB) { // DB operation only perform
				ArrayList<KeypadCodeModel> codeList = appStorage.getDbhelper()
						.getKeypadCodeModelList(
								SecuRemoteSmart.home_screen_device_name);
				// Separate out Key Codes and single entry code objects
				ArrayList<KeypadCodeModel> keyCodeList = new ArrayList<KeypadCodeModel>();
				ArrayList<KeypadCodeModel> singleCodeList = new ArrayList<KeypadCodeModel>();
				for (int i = 0; i < codeList.size(); i++) {
					KeypadCodeModel model = codeList.get(i);
					if (model.getCodeType().equalsIgnoreCase(
							getString(R.string.sr_key_codes))) {
						lstCode.add(model.getCodeValues());
						model.setIndex(lstCode.size() - 1);
						keyCodeList.add(model);
					} else if (model.getCodeType().equalsIgnoreCase(
							getString(R.string.sr_single_entry_codes))) {
						lstCopyCode.add(model.getCodeValues());
						model.setIndex(lstCopyCode.size() - 1);
						singleCodeList.add(model);
					}
				}

				KeypadCodeModel keyCodeHeader = new KeypadCodeModel();
				keyCodeHeader.setHeader(true);
				keyCodeHeader.setAlias(getString(R.string.sr_key_codes));

				currentCodeModelList.add(keyCodeHeader);
				currentCodeModelList.addAll(keyCodeList);

				singleCodeHeaderPosition = currentCodeModelList.size();

				// Single Entry Key Codes
				KeypadCodeModel singleCodeHeader = new KeypadCodeModel();
				singleCodeHeader.setHeader(true);
				singleCodeHeader
						.setAlias(getString(R.string.sr_single_entry_codes));

				currentCodeModelList.add(singleCodeHeader);
				currentCodeModelList.addAll(singleCodeList);
			} else { // Read user codes (Single Entry Codes and Key Codes)
				// Decode path for the single-entry tab; it builds the same row layout, but the
				// single-entry header is added before the loop and each decoded code is appended
				// inside it.
				int keyCodeCount = getCodeCount(1, 9, 6);
				usersByte = new byte[keyCodeCount * 6];
				if (usersByte != null && usersByte.length > 0) {
					System.arraycopy(mCodeByte, 9, usersByte, 0,
							usersByte.length);
					exstingAccessCode = appStorage.getDbhelper()
							.getKeypadCodeList(
									SecuRemoteSmart.home_screen_device_name,
									getString(R.string.sr_key_codes));
					int i = 1, j = 0;
					while (i <= keyCodeCount) {
						byte[] tempByte = new byte[6];
						System.arraycopy(usersByte, j, tempByte, 0, 6);
						String str = Utils.byteArrayToHex(tempByte);
						str = Utils.hexStringToAscii(str);
						str = str.replaceAll("-", "");
						KeypadCodeModel m = new KeypadCodeModel();
						m.setCodeValues(str);
						m.setSerialNumber(SecuRemoteSmart.home_screen_device_name);
						m.setCodeType(getString(R.string.sr_key_codes));
						// In this branch a stored alias is used as it is, even when it equals the
						// generic label.
						if (exstingAccessCode != null && exstingAccessCode.containsKey(str))
							m.setAlias(exstingAccessCode.get(str));
						else
							m.setAlias(getString(R.string.sr_key_codes));
						m.setIndex(i - 1);
						list.add(m);

						lstCode.add(str);
						i = i + 1;
						j = j + 6;
					}
				}
				appStorage.getDbhelper().insertKeypadCode(
						SecuRemoteSmart.home_screen_device_name,
						getString(R.string.sr_key_codes), list);

				KeypadCodeModel keyCodeHeader = new KeypadCodeModel();
				keyCodeHeader.setHeader(true);
				keyCodeHeader.setAlias(getString(R.string.sr_key_codes));

				currentCodeModelList.add(keyCodeHeader);
				currentCodeModelList.addAll(list);

				list.clear();

				singleCodeHeaderPosition = currentCodeModelList.size();

				// Single Entry Key Codes
				KeypadCodeModel singleCodeHeader = new KeypadCodeModel();
				singleCodeHeader.setHeader(true);
				singleCodeHeader.setAlias(getString(R.string.sr_single_entry_codes));
				currentCodeModelList.add(singleCodeHeader);

				// Now fetch Single Entry codes
				int singleCodeCount = getCodeCount(2, 69, 4);
				usersByte = new byte[singleCodeCount * 4];
				if (usersByte != null && usersByte.length > 0) {
					System.arraycopy(mCodeByte, 69, usersByte, 0, usersByte.length);
					exstingAccessCode = appStorage.getDbhelper().getKeypadCodeList(
							SecuRemoteSmart.home_screen_device_name,
							getString(R.string.sr_single_entry_codes));
					int i = 1, j = 0;
					while (i <= singleCodeCount) {
						byte[] tempByte = new byte[4];
						System.arraycopy(usersByte, j, tempByte, 0, 4);
						String str = Utils.byteArrayToHex(tempByte);
						str = Utils.hexStringToAscii(str);
						KeypadCodeModel m = new KeypadCodeModel();
						m.setCodeValues(str);
						m.setSerialNumber(SecuRemoteSmart.home_screen_device_name);
						m.setCodeType(getString(R.string.sr_single_entry_codes));
						if (exstingAccessCode != null && exstingAccessCode.containsKey(str)) {
							if (!exstingAccessCode.get(str).equalsIgnoreCase(getString(
									R.string.sr_single_entry_codes))) {
								m.setAlias(exstingAccessCode.get(str));
							} else
								m.setAlias(getString(R.string.sr_single_entry_codes));
						} else {
							m.setAlias(getString(R.string.sr_single_entry_codes));
						}
						m.setIndex(i - 1);
						list.add(m);

						// Single-entry rows are appended directly, since their header is already
						// in place.
						currentCodeModelList.add(m);
						lstCopyCode.add(str);
						i = i + 1;
						j = j + 4;
					}
				}
				appStorage.getDbhelper().insertKeypadCode(
						SecuRemoteSmart.home_screen_device_name,
						getString(R.string.sr_single_entry_codes), list);
				list.clear();
			}
		}
	}

	/**
	 * Decodes both code kinds from mCodeByte, merges the stored aliases and writes them back to
	 * the database, without setting row indices. With isForMasterCode true, both kinds are
	 * appended to lstCode so that a new master code equal to any stored code can be rejected.
	 */
	private void updateLatestCode(boolean isForMasterCode) {
		byte[] usersByte;
		Hashtable<String, String> exstingAccessCode;
		ArrayList<KeypadCodeModel> list = new ArrayList<KeypadCodeModel>();

		int keyCodeCount = getCodeCount(1, 9, 6);
		usersByte = new byte[keyCodeCount * 6];
		// The copy is skipped when the count is zero, which would otherwise still copy an empty
		// range.
		if (usersByte.length > 0)
			System.arraycopy(mCodeByte, 9, usersByte, 0, usersByte.length);
		exstingAccessCode = appStorage.getDbhelper().getKeypadCodeList(SecuRemoteSmart.home_screen_device_name,
				getString(R.string.sr_key_codes));
		int i = 1, j = 0;
		while (i <= keyCodeCount) {
			byte[] tempByte = new byte[6];
			System.arraycopy(usersByte, j, tempByte, 0, 6);
			String str = Utils.byteArrayToHex(tempByte);
			str = Utils.hexStringToAscii(str);
			str = str.replaceAll("-", "");
			KeypadCodeModel m = new KeypadCodeModel();
			m.setCodeValues(str);
			m.setSerialNumber(SecuRemoteSmart.home_screen_device_name);
			m.setCodeType(getString(R.string.sr_key_codes));
			if (exstingAccessCode != null && exstingAccessCode.containsKey(str)) {
				m.setAlias(exstingAccessCode.get(str));
			} else
				m.setAlias(getString(R.string.sr_key_codes));
			list.add(m);
			// Only the master tab fills lstCode here; the key-code tab fills the lists from the
			// database afterwards.
			if (isForMasterCode)
				lstCode.add(str);
			i = i + 1;
			j = j + 6;
		}
		appStorage.getDbhelper().insertKeypadCode(
				SecuRemoteSmart.home_screen_device_name,
				getString(R.string.sr_key_codes), list);
		list.clear();

		// Now fetch Single Entry codes
		int singleCodeCount = getCodeCount(2, 69, 4);
		usersByte = new byte[singleCodeCount * 4];
		if (usersByte.length > 0)
			System.arraycopy(mCodeByte, 69, usersByte, 0, usersByte.length);
		exstingAccessCode = appStorage.getDbhelper().getKeypadCodeList(SecuRemoteSmart.home_screen_device_name,
				getString(R.string.sr_single_entry_codes));
		i = 1;
		j = 0;
		while (i <= singleCodeCount) {
			byte[] tempByte = new byte[4];
			System.arraycopy(usersByte, j, tempByte, 0, 4);
			String str = Utils.byteArrayToHex(tempByte);
			str = Utils.hexStringToAscii(str);
			KeypadCodeModel m = new KeypadCodeModel();
			m.setCodeValues(str);
			m.setSerialNumber(SecuRemoteSmart.home_screen_device_name);
			m.setCodeType(getString(R.string.sr_single_entry_codes));
			if (exstingAccessCode != null && exstingAccessCode.containsKey(str)) {
				m.setAlias(exstingAccessCode.get(str));
			} else
				m.setAlias(getString(R.string.sr_single_entry_codes));
			list.add(m);
			if (isForMasterCode) {
				lstCode.add(str);
			}
			i = i + 1;
			j = j + 4;
		}
		appStorage.getDbhelper().insertKeypadCode(
				SecuRemoteSmart.home_screen_device_name,
				getString(R.string.sr_single_entry_codes), list);
		list.clear();
	}

	/**
	 * Returns how many codes to read: the count byte at countIndex, limited to the number of whole
	 * slots after offset. Example: a 40-byte record with count 10, offset 9 and length 6 gives
	 * min(10, 31/6 = 5) = 5. It returns 0 for a null or too-short record or a count of 0 or less.
	 */
	private int getCodeCount(int countIndex, int offset, int codeLength) {
		if (mCodeByte == null || mCodeByte.length <= countIndex || mCodeByte.length <= offset) {
			return 0;
		}
		// Java bytes are signed, so a stored count of 128 or more reads as negative and yields 0.
		int count = mCodeByte[countIndex];
		if (count <= 0) {
			return 0;
		}
		return Math.min(count, (mCodeByte.length - offset) / codeLength);
	}

	/**
	 * Looks up the views and sets the initial visibility of the add icon, the current-code row and
	 * the title. It also caps the three master fields at lengthMasterCode characters.
	 */
	private void Memory_Allocation() {

		findViewById(R.id.title_bar_help).setVisibility(View.GONE);
		txtBack = (TextView) findViewById(R.id.title_bar_back);
		txtTitle = (TextView) findViewById(R.id.title_bar_header);
		btnSave = (Button) findViewById(R.id.btn_save);
		btnSave.setText(getString(R.string.smart_save));
		ivAdd = (ImageView) findViewById(R.id.iv_refresh);

		if (strTitleType.equalsIgnoreCase(getString(R.string.sr_master_code)))
			ivAdd.setVisibility(View.INVISIBLE);
		else if (isHideCurrentMasterCode)
			ivAdd.setVisibility(View.INVISIBLE);
		else {
			ivAdd.setVisibility(View.VISIBLE);
			txtTitle.setText(getString(R.string.sr_codes));
		}

		ivAdd.setImageResource(R.drawable.ic_add_usercode);
		ivAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The add dialog opens when either list has room (fewer than 10 key codes or fewer
				// than 5 single-entry codes); otherwise a limit alert from the server messages is
				// shown. The dialog itself enforces the per-type limit.
				if ((lstCode != null && lstCode.size() < 10)
						|| (lstCopyCode != null && lstCopyCode.size() < 5)) {
					CustomAlertDialog(false, "", "");
				} else {
					ServerMessages serverMessages = Utils.getMessagesByKey(
							messagesModel.getMessages(), "code_limit_exceeded");
					displayAlert(serverMessages.getHeader(),
							serverMessages.getValue(), true, false, "", "");
				}
			}
		});

		tabMasterCode = (Button) findViewById(R.id.btn_master_code);
		tabKeyCode = (Button) findViewById(R.id.btn_key_code);
		tabSingleEntryCode = (Button) findViewById(R.id.btn_single_entry_code);
		btnDeleteCode = (Button) findViewById(R.id.btdeletecode);

		edtCurrentCode = (EditText) findViewById(R.id.edt_current_code);
		// Length filters keep the master fields to lengthMasterCode characters, which
		// getFuHusingConfigurationByte relies on to fit the code into its fixed packet.
		setEditTextMaxLength(lengthMasterCode, edtCurrentCode);

		edtUpdatedCode = (EditText) findViewById(R.id.edt_new_code);
		setEditTextMaxLength(lengthMasterCode, edtUpdatedCode);

		edtConfirmCode = (EditText) findViewById(R.id.edt_confirm_code);
		setEditTextMaxLength(lengthMasterCode, edtConfirmCode);

		btnMasterCancel = (Button) findViewById(R.id.btn_master_cancel);
		btnMasterSave = (Button) findViewById(R.id.btn_master_save);

		layoutMaster = (LinearLayout) findViewById(R.id.ll_master);
		layoutCodeList = (LinearLayout) findViewById(R.id.ll_code_list);

		lstucode = (SwipeMenuListView) findViewById(R.id.listcode);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		RelativeLayout layoutCurrentMasterCode = (RelativeLayout) findViewById(R.id.ll_current_mastercode);
		// The current-code row is hidden in device-settings mode, and codeValidation and the save
		// checks skip it then.
		if (isHideCurrentMasterCode) {
			layoutCurrentMasterCode.setVisibility(View.GONE);
		} else {
			layoutCurrentMasterCode.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Wires this activity as click handler for the header and tab buttons, attaches the adapter,
	 * and installs a swipe menu with one delete action for code rows.
	 */
	private void setValue() {
		txtBack.setOnClickListener(this);
		txtBack.setText(getString(R.string.smart_back));
		btnSave.setOnClickListener(this);
		tabMasterCode.setOnClickListener(this);
		tabKeyCode.setOnClickListener(this);
		tabSingleEntryCode.setOnClickListener(this);
		btnDeleteCode.setOnClickListener(this);
		btnMasterCancel.setOnClickListener(this);
		btnMasterSave.setOnClickListener(this);
		mUserCodeAdapter = new UserCodeAdapter(this);
		lstucode.setAdapter(mUserCodeAdapter);
		// create menu to delete user code

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
						37)));
				// A 90dp-wide red delete item; dp2px converts the width to pixels for the current
				// screen density.
				deleteItem.setWidth(dp2px(90));
				deleteItem.setTitle("Delete");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		lstucode.setMenuCreator(creator);
		lstucode.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// Index 0 is the only item created by the menu creator above.
				switch (index) {
				case 0:
					// Header rows cannot be swiped, so position always refers to a code row. A key
					// code is located in lstCode by value, since the add dialog refuses
					// duplicates. Its row sits before the single-entry header, so that header's
					// position drops by one.
					if (currentCodeModelList.get(position).getCodeType().equalsIgnoreCase(getString(R.string.sr_key_codes))) {
						isKeyCodeSave = true;
						// remove in main list
						ApacheUtils.printDebugLog(Log.WARN, "index=" + currentCodeModelList.get(position).getIndex());
						int indexDelete = lstCode.indexOf(currentCodeModelList
							.get(position).getCodeValues());
						lstCode.remove(indexDelete);
						singleCodeHeaderPosition--;
					} else {
						isSignleEntryCodeSave = true;
						// A single-entry code is removed by its stored index, which matches its
						// lstCopyCode slot.
						lstCopyCode.remove(currentCodeModelList.get(position).getIndex());
					}
					toggleSave(true);
					// The row is removed only after its type has been read above.
					currentCodeModelList.remove(position);
					// Now change index accordingly
					int singleCodeIndex = 0, keyCodeIndex = 0;
					// Renumbers every code row so its index again matches its slot after the
					// removal. Example: deleting key code b from [a, b, c] gives c index 1.
					for (KeypadCodeModel model : currentCodeModelList) {
						if (!model.isHeader()) {
							if (model.getCodeType().equalsIgnoreCase(
									getString(R.string.sr_key_codes))) {
								model.setIndex(keyCodeIndex++);
							} else if (model.getCodeType()
									.equalsIgnoreCase(
											getString(R.string.sr_single_entry_codes))) {
								model.setIndex(singleCodeIndex++);
							}
						}
					}
					// Setting the adapter again redraws the list from the changed model.
					lstucode.setAdapter(mUserCodeAdapter);
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Enables or disables the list-tab Save and sets the unsaved-change flag that onBackPressed
	 * checks; toggleSaveButton shares the flag, so the last call decides it.
	 */
	private void toggleSave(boolean isEnabled) {
		if (isEnabled) {
			isSettingChangeRemainingToSave = true;
			btnSave.setEnabled(true);
			btnSave.setTextColor(getResources().getColor(R.color.blue));
		} else {
			isSettingChangeRemainingToSave = false;
			btnSave.setEnabled(false);
			btnSave.setTextColor(getResources().getColor(R.color.colorNewDark));
		}
	}

	/**
	 * Same for the master-code Save, which is also dimmed to half opacity when disabled.
	 */
	private void toggleSaveButton(boolean isEnabled) {
		if (isEnabled) {
			isSettingChangeRemainingToSave = true;
			btnMasterSave.setEnabled(true);
			btnMasterSave.setAlpha(1.0f);
			btnMasterSave.setTextColor(getResources().getColor(R.color.blue));
		} else {
			isSettingChangeRemainingToSave = false;
			btnMasterSave.setEnabled(false);
			btnMasterSave.setAlpha(0.5f);
			btnMasterSave.setTextColor(getResources().getColor(
					R.color.colorNewDark));
		}
	}

	/**
	 * Any edit in the three master fields reruns codeValidation, so the master Save tracks the
	 * field contents as the user types.
	 */
	public void setListner() {
		edtCurrentCode.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				codeValidation();
			}
		});

		edtUpdatedCode.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				codeValidation();
			}
		});

		edtConfirmCode.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				codeValidation();
			}
		});

	}

	/**
	 * Enables the master Save once every visible field has at least lengthMasterCode characters;
	 * in the normal mode the current code must also match progCode, ignoring case and whitespace.
	 * Example: progCode "123456", current "123456", new and confirm of six characters gives
	 * enabled. Whether new and confirm match is checked only on click.
	 */
	private void codeValidation() {
		String currentCode = null, updateCode = null, updateConfirmCode = null;
		if (isHideCurrentMasterCode) {
			updateCode = edtUpdatedCode.getText().toString();
			updateConfirmCode = edtConfirmCode.getText().toString();
			if ((updateCode.length() >= lengthMasterCode)
					&& (updateConfirmCode.length() >= lengthMasterCode)
					&& (progCode != null)) {
				toggleSaveButton(true);
			} else {
				toggleSaveButton(false);
			}
		} else {
			currentCode = edtCurrentCode.getText().toString();
			updateCode = edtUpdatedCode.getText().toString();
			updateConfirmCode = edtConfirmCode.getText().toString();
			if ((currentCode.length() >= lengthMasterCode)
					&& (updateCode.length() >= lengthMasterCode)
					&& (updateConfirmCode.length() >= lengthMasterCode)
					&& (progCode != null)
					&& (progCode.trim().equalsIgnoreCase(currentCode.trim()))) {
				toggleSaveButton(true);
			} else {
				toggleSaveButton(false);
			}
		}

	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		// Tab buttons set strTitleType, redraw the tabs and then ask the lock for that tab's data;
		// the list tabs also rebuild from the database first so the rows show before the reply
		// arrives.
		switch (v.getId()) {
		case R.id.title_bar_back:
			onBackPressed();
			break;

		case R.id.btn_master_code:
			strTitleType = getString(R.string.sr_master_code);
			tabManagement();
			callBLE(strTitleType, false);
			break;

		case R.id.btn_key_code:
			strTitleType = getString(R.string.sr_key_codes);
			tabManagement();
			codeListManagement(true);
			mUserCodeAdapter.notifyDataSetChanged();
			callBLE(strTitleType, false);
			break;

		case R.id.btn_single_entry_code:
			strTitleType = getString(R.string.sr_single_entry_codes);
			tabManagement();
			codeListManagement(true);
			mUserCodeAdapter.notifyDataSetChanged();
			// For a read request the flag is ignored; it affects only update_code packets.
			callBLE(strTitleType, true);
			break;

		case R.id.btn_master_cancel:
			onBackPressed();
			break;

		// Checks run in order, and the first failing check's message is shown and the save stops.
		// The last two checks refuse a new code equal to the current code or to any code in
		// lstCode; in the master tab lstCode holds both code kinds.
		case R.id.btn_master_save:
			String message = null;
			ServerMessages serverMessages = Utils.getMessagesByKey(
					messagesModel.getMessages(), "sr_code_added");
			if ((!isHideCurrentMasterCode)
					&& ((edtCurrentCode.getText() == null) || (edtCurrentCode
					.getText().toString().trim().length() == 0))) {
				message = "Please enter current code.";
			} else if ((!isHideCurrentMasterCode)
					&& ((edtCurrentCode.getText().toString().trim().length()) != lengthMasterCode)) {
				message = "Current code must be " + lengthMasterCode + "-digit value. Please enter valid current code.";
			} else if ((edtUpdatedCode.getText() == null) || (edtUpdatedCode
					.getText().toString().trim().length() == 0)) {
				message = "Please enter update code.";
			} else if ((edtUpdatedCode.getText().toString().trim().length()) != lengthMasterCode) {
				message = "Updated code must be " + lengthMasterCode
						+ "-digit value. Please enter valid updated code.";
			} else if ((edtConfirmCode.getText() == null)
					|| (edtConfirmCode.getText().toString().trim().length() == 0)) {
				message = "Please confirm update code.";
			} else if ((edtConfirmCode.getText().toString().trim().length()) != lengthMasterCode) {
				message = "Confirm code must be " + lengthMasterCode
						+ "-digit value. Please enter valid confirm code.";
			} else if (!((edtConfirmCode.getText().toString().trim())
					.equalsIgnoreCase(edtUpdatedCode.getText().toString().trim()))) {
				message = "Updated Code and Confirm Code does not match";
			} else if (!isHideCurrentMasterCode
					&& edtCurrentCode.getText().toString().trim()
					.equals(edtConfirmCode.getText().toString().trim())) {
				message = serverMessages.getValueDevice();
			} else if ((lstCode != null)
					&& (lstCode.contains(edtConfirmCode.getText().toString().trim()))) {
				message = serverMessages.getValueDevice();
			}
			if (message != null) {
				displayAlertMeg(getString(R.string.smart_alert), message, true);
				return;
			}
			callBLE("update_code", false);
			break;

		// Asks for confirmation; the Yes button in displayAlert starts the clear when the title
		// matches the clear-codes title.
		case R.id.btdeletecode:
			ServerMessages serverMessages1 = Utils.getMessagesByKey(
					messagesModel.getMessages(), "device_codes_clear_meg");
			displayAlert(serverMessages1.getHeader(),
					serverMessages1.getValue(), false, false, "", "");
			break;

		// Key codes are sent first; if single-entry codes are also pending, the
		// write-configuration handler sends them after the first write succeeds.
		case R.id.btn_save:
			if (appStorage.getBluetoothAdapter().isEnabled()) {
				if (isKeyCodeSave)
					callBLE("update_code", false);
				else if (isSignleEntryCodeSave)
					callBLE("update_code", true);
			} else {
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// Request code 2001 asks the user to turn Bluetooth on; onActivityResult does not
				// handle it.
				startActivityForResult(enableIntent, 2001);
			}
			break;
		case R.id.btnadd:
			// Both branches allow an add only for device names with the listed prefixes; any other
			// name goes to the limit alert.
			if (strTitleType.equalsIgnoreCase(getString(R.string.sr_key_codes))) {
				if ((SecuRemoteSmart.home_screen_device_name
						.startsWith("SRD-11") && lstCode != null && lstCode
						.size() < 10)
						|| (SecuRemoteSmart.home_screen_device_name
						.startsWith("SRD-22") && lstCode != null && lstCode
						.size() < 10)
						|| (SecuRemoteSmart.home_screen_device_name
						.startsWith("SRD-33") && lstCode != null && lstCode
						.size() < 10)
						|| (SecuRemoteSmart.home_screen_device_name
						.startsWith("SAF-11") && lstCode != null && lstCode
						.size() < 10)
						|| (SecuRemoteSmart.home_screen_device_name
						.startsWith("SAF-22") && lstCode != null && lstCode
						.size() < 10)) {
					CustomAlertDialog(false, "", "");
				} else {
					ServerMessages serverMessages2 = Utils.getMessagesByKey(
							messagesModel.getMessages(), "sr_code_limit_exceeded");
					displayAlert(serverMessages2.getHeader(),
							"Key Codes " + serverMessages2.getValue(), true, false, "", "");
				}
			} else {
				if ((SecuRemoteSmart.home_screen_device_name
						.startsWith("SRD-11") && lstCode != null && lstCode
						.size() < 5)
						|| (SecuRemoteSmart.home_screen_device_name
						.startsWith("SRD-22") && lstCode != null && lstCode
						.size() < 5)
						|| (SecuRemoteSmart.home_screen_device_name
						.startsWith("SRD-33") && lstCode != null && lstCode
						.size() < 5)
						|| (SecuRemoteSmart.home_screen_device_name
						.startsWith("SAF-11") && lstCode != null && lstCode
						.size() < 5)
						|| (SecuRemoteSmart.home_screen_device_name
						.startsWith("SAF-22") && lstCode != null && lstCode
						.size() < 5)) {
					CustomAlertDialog(false, "", "");
				} else {
					ServerMessages serverMessages2 = Utils.getMessagesByKey(
							messagesModel.getMessages(), "sr_code_limit_exceeded");
					displayAlert(serverMessages2.getHeader(),
							"Single-entry Key Codes " + serverMessages2.getValue(), true, false, "", "");
				}
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tells the application object that the app is active.
		appStorage.SRAppActive();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result from the code editor started by a row click with request code 123. set_pos must
		// be a decimal string, since parseInt throws otherwise. The row and the list slot at the
		// row's index take the new value, the matching pending flag is set and Save is enabled.
		if (requestCode == 123) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle mBundle = data.getExtras();
				if (mBundle != null) {
					int pos = Integer.parseInt(mBundle.getString("set_pos"));
					String value = mBundle.getString("set_value");
					currentCodeModelList.get(pos).setCodeValues(value);
					mUserCodeAdapter.notifyDataSetChanged();
					String type = mBundle.getString("set_title");
					if (type != null) {
						if (type.equalsIgnoreCase(getString(R.string.sr_key_codes))) {
							isKeyCodeSave = true;
							lstCode.set(currentCodeModelList.get(pos).getIndex(), value);
						} else if (type
								.equalsIgnoreCase(getString(R.string.sr_single_entry_codes))) {
							isSignleEntryCodeSave = true;
							lstCopyCode.set(currentCodeModelList.get(pos).getIndex(), value);
						}
					}
					toggleSave(true);
				}
			}
		}
	}

	/**
	 * Reacts to the Bluetooth operation results that this screen's requests produce.
	 */
	BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.pelmeren.hickorysmart.ACTION_DEVKIT_OPERATION".equals(action)) {
				// Read result: mCodeByte is replaced only when the operation reports
				// gotonextscreen, carries codes and the device is still connected. The lists are
				// rebuilt from mCodeByte in every case.
				dismissProgress();
				String operationType = "";
				if (intent.getStringExtra("programmingcodematch") != null)
					operationType = intent.getStringExtra("programmingcodematch");

				if ((operationType != null) && (operationType.length() > 0) && (operationType.equalsIgnoreCase("gotonextscreen"))) {
					if ((intent.getExtras() != null)
							&& (intent.getExtras().getByteArray("codes") != null)) {
						if ((SecuRemoteSmart.BDA != null) && (SecuRemoteSmart.BDA.isConnected())) {
							mCodeByte = intent.getExtras().getByteArray("codes");
						}
					}
				}

				codeListManagement(false);
				mUserCodeAdapter.notifyDataSetChanged();
			} else if ("com.pelmeren.hickorysmart.ACTION_WRITE_CONFIGURATION".equals(action)) {
				try {
					dismissProgress();
					if (isDeleteCodePerform) {
						// After a clear, a 9-byte record with bytes 3 to 8 kept leaves both count
						// bytes at zero, so the rebuild yields empty lists and the database is
						// rewritten with no codes.
						byte[] mByte = new byte[9];
						System.arraycopy(mCodeByte, 3, mByte, 3, 6);
						mCodeByte = mByte;
						codeListManagement(false);
						mUserCodeAdapter.notifyDataSetChanged();
					} else if (strTitleType.equalsIgnoreCase(getString(R.string.sr_master_code))) {
						// progCode takes the confirmed value so that the next current-code check
						// compares against the new master code.
						progCode = edtConfirmCode.getText().toString();
						edtCurrentCode.setText("");
						edtUpdatedCode.setText("");
						edtConfirmCode.setText("");
						toggleSaveButton(false);
						// The audit record is written only for device names with these prefixes.
						if (SecuRemoteSmart.home_screen_device_name.startsWith("SRD-11") ||
								SecuRemoteSmart.home_screen_device_name.startsWith("SRD-22")) {
							AddAuditLog(SecuRemoteSmart.home_screen_device_name,
									getString(R.string.smart_master_code_changed));
						}

						if (isHideCurrentMasterCode) {
							edtUpdatedCode.requestFocus();
						} else
							edtCurrentCode.requestFocus();

						ApacheUtils.showToast(
								AccessCodeActivity.this,
								Utils.getMessagesByKey(
										messagesModelProgress
												.getMessages(),
										"smart_master_code_updated")
										.getValue(), Toast.LENGTH_LONG);
					} else if (isKeyCodeSave) {
						// Rebuilds the key-code database rows from lstCode using each row's index.
						// An alias containing the generic label is stored as the generic label.
						isKeyCodeSave = false;
						ArrayList<KeypadCodeModel> list = new ArrayList<KeypadCodeModel>();
						if (lstCode != null && lstCode.size() > 0) {
							for (int i = 0; i < currentCodeModelList.size(); i++) {
								if (!currentCodeModelList.get(i).isHeader()
										&& (currentCodeModelList.get(i).getCodeType() != null)) {
									if (currentCodeModelList.get(i).getCodeType().equalsIgnoreCase(
											getString(R.string.sr_key_codes))) {
										KeypadCodeModel m = new KeypadCodeModel();
										m.setCodeValues(lstCode.get(currentCodeModelList.get(i).getIndex()));
										m.setSerialNumber(SecuRemoteSmart.home_screen_device_name);
										m.setCodeType(getString(R.string.sr_key_codes));
										if (!currentCodeModelList.get(i).getAlias().contains(
												getString(R.string.sr_key_codes)))
											m.setAlias(currentCodeModelList.get(i).getAlias());
										else
											m.setAlias(getString(R.string.sr_key_codes));
										list.add(m);
									}
								}
							}
						}

						// Updates count byte 1 so that a later decode of mCodeByte reads the new
						// number of codes. Example: three key codes set byte 1 to 3.
						loadActualIndex(1);
						appStorage.getDbhelper().insertKeypadCode(
								SecuRemoteSmart.home_screen_device_name,
								getString(R.string.sr_key_codes), list);
						list.clear();
						// The chained single-entry write ends in another write-configuration
						// broadcast, which the next branch handles now that isKeyCodeSave is
						// false.
						if (isSignleEntryCodeSave)
							callBLE("update_code", true);
						else {
							ApacheUtils.showToast(
									AccessCodeActivity.this,
									Utils.getMessagesByKey(
											messagesModelProgress.getMessages(),
											"smart_code_save_successfully")
											.getValue(), Toast.LENGTH_LONG);
						}
					} else if (isSignleEntryCodeSave) {
						isSignleEntryCodeSave = false;
						ArrayList<KeypadCodeModel> list = new ArrayList<KeypadCodeModel>();
						if (lstCopyCode != null && lstCopyCode.size() > 0) {
							for (int i = 0; i < currentCodeModelList.size(); i++) {
								if (!currentCodeModelList.get(i).isHeader()
										&& (currentCodeModelList.get(i).getCodeType() != null)) {
									if (currentCodeModelList.get(i).getCodeType().equalsIgnoreCase(
											getString(R.string.sr_single_entry_codes))) {
										KeypadCodeModel m = new KeypadCodeModel();
										m.setCodeValues(lstCopyCode.get(currentCodeModelList.get(i).getIndex()));
										m.setSerialNumber(SecuRemoteSmart.home_screen_device_name);
										m.setCodeType(getString(R.string.sr_single_entry_codes));
										if (!currentCodeModelList.get(i).getAlias().contains(getString(
												R.string.sr_single_entry_codes)))
											m.setAlias(currentCodeModelList.get(i).getAlias());
										else
											m.setAlias(getString(R.string.sr_single_entry_codes));
										list.add(m);
									}
								}
							}
						}

						// Updates count byte 2 of mCodeByte through loadActualIndex.
						loadActualIndex(2);
						appStorage.getDbhelper().insertKeypadCode(
								SecuRemoteSmart.home_screen_device_name,
								getString(R.string.sr_single_entry_codes), list);
						list.clear();
						ApacheUtils.showToast(
								AccessCodeActivity.this,
								Utils.getMessagesByKey(
										messagesModelProgress
												.getMessages(),
										"smart_code_save_successfully")
										.getValue(), Toast.LENGTH_LONG);
					}
					// Any write result clears the unsaved state and the delete flag.
					toggleSave(false);
					isDeleteCodePerform = false;
				} catch (Exception e) {
					// Exceptions are printed and swallowed; the progress dialog was already
					// dismissed above.
					e.printStackTrace();
				}
			} else if ("com.pelmeren.hickorysmart.ACTION_SR_ERROR_CODE_MEG".equals(action)
					|| ("com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND".equals(action))
					|| ("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action))) {
				// Error, not-found and timeout results close the progress and cancel a pending
				// clear; a timeout also stops scanning.
				dismissProgress();
				isDeleteCodePerform = false;
				if ("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {
					if (SecuRemoteSmart.BDA != null)
						SecuRemoteSmart.BDA.scanStartStop(false, false);
				}
			} else if ("com.pelmeren.hickorysmart.ACTION_REMOVE_PROGRESSBAR".equals(action)) {
				dismissProgress();
				isDeleteCodePerform = false;
			}
		}
	};

	/**
	 * Copies mCodeByte, writing lstCode.size() into the byte at index and keeping every other
	 * byte. Only that count byte changes; the code slots are not rewritten.
	 */
	private void loadActualIndex(int index) {
		if (mCodeByte != null) {
			byte[] mByte = new byte[mCodeByte.length];
			for (int i = 0; i < mCodeByte.length; i++) {
				if (i == index) {
					mByte[i] = (byte) lstCode.size();
				} else {
					mByte[i] = mCodeByte[i];
				}
			}
			mCodeByte = mByte;
		}
	}

	/**
	 * Single-button alert for the master-save checks; closing it returns focus to the first
	 * visible master field.
	 */
	private void displayAlertMeg(String title, String message, boolean isSingleButton) {
		final Dialog dialog = new Dialog(this, R.style.DialogActivity);
		dialog.setContentView(R.layout.activity_dialog);
		dialog.setCancelable(false);
		TextView textViewTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		textViewTitle.setText(title);
		TextView textViewMessage = (TextView) dialog.findViewById(R.id.dialog_content);
		textViewMessage.setText(message);
		Button btnOK = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		Button button = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
				if (isHideCurrentMasterCode) {
					edtUpdatedCode.requestFocus();
				} else
					edtCurrentCode.requestFocus();
			}
		});

		LinearLayout hideLayout = (LinearLayout) dialog.findViewById(R.id.dialog_hide_layout);
		// For single-button alerts dialog_hide_layout is hidden.
		if (isSingleButton) {
			hideLayout.setVisibility(View.GONE);
		}
		dialog.show();
	}

	public void showKeyboard(final EditText ettext) {

		ettext.requestFocus();
		// Showing the keyboard 200 ms after requesting focus lets the focus change complete first.
		ettext.postDelayed(new Runnable() {
			@Override
			public void run() {
				inputMethodManager.showSoftInput(ettext, 0);
			}
		}, 200);
	}

	/**
	 * Row view cache; header rows fill only txtUserCode.
	 */
	public static class viewHolderUCItem {
		TextView txtUserCode;
		TextView txtCode;
		LinearLayout llusercode;
		ImageView btnadd;
	}

	/**
	 * Draws currentCodeModelList with one layout for header rows and one for code rows; getItem
	 * and getItemId are not used by this screen's own code.
	 */
	public class UserCodeAdapter extends BaseSwipListAdapter {

		private LayoutInflater mLayoutInflater;

		public UserCodeAdapter(Context context) {
			mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return currentCodeModelList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// The view type follows the model's header flag, so recycled views always match their
			// layout.
			return (currentCodeModelList.get(position).isHeader() ? TYPE_HEADER
					: TYPE_ITEM);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Turning off swiping on headers keeps the delete menu to code rows.
		 */
		@Override
		public boolean getSwipEnableByPosition(int position) {
			if (currentCodeModelList.get(position).isHeader()) {
				return false;
			}
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolderUCItem holder;
			if (convertView == null) {
				holder = new viewHolderUCItem();

				if (getItemViewType(position) == TYPE_HEADER) {
					convertView = mLayoutInflater.inflate(
							R.layout.adapter_keycode_header, parent, false);
					holder.txtUserCode = (TextView) convertView
							.findViewById(R.id.keycode_header);
				} else {
					convertView = mLayoutInflater.inflate(
							R.layout.activity_usercode_list_item, parent,
							false);
					holder.txtUserCode = (TextView) convertView
							.findViewById(R.id.txtusercode);
					holder.txtCode = (TextView) convertView
							.findViewById(R.id.txtcode);
					holder.llusercode = (LinearLayout) convertView
							.findViewById(R.id.llusercode);
					holder.btnadd = (ImageView) convertView
							.findViewById(R.id.btnadd);
				}

				convertView.setTag(holder);
			} else {
				holder = (viewHolderUCItem) convertView.getTag();
			}

			if (getItemViewType(position) == TYPE_HEADER) {
				holder.txtUserCode.setText(currentCodeModelList.get(position)
						.getAlias());
			} else {
				// A generic alias gets the row's 1-based number appended. Example: index 2 shows
				// the label followed by " : 3".
				String strCodeAlias = currentCodeModelList.get(position).getAlias();
				if (strCodeAlias != null
						&& (strCodeAlias.equalsIgnoreCase(getString(R.string.sr_key_codes)) ||
						strCodeAlias.equalsIgnoreCase(getString(R.string.sr_single_entry_codes)))) {
					strCodeAlias += " : " + (currentCodeModelList.get(position).getIndex() + 1);
				}
				holder.txtUserCode.setText(strCodeAlias);
				String strCode = currentCodeModelList.get(position).getCodeValues();
				holder.txtCode.setText(strCode);
				holder.llusercode.setVisibility(View.VISIBLE);

				final viewHolderUCItem item = holder;
				// Opens the editor with the type, the shown value and the row position; the result
				// comes back to onActivityResult under request code 123.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent(AccessCodeActivity.this, UsercodeValueActivity.class);
						if (currentCodeModelList.get(position).getCodeType()
								.equalsIgnoreCase(getString(R.string.sr_key_codes))) {
							mIntent.putExtra("set_title", getString(R.string.sr_key_codes));
						} else
							mIntent.putExtra("set_title", getString(R.string.sr_single_entry_codes));
						mIntent.putExtra("set_value", item.txtCode.getText().toString());
						mIntent.putExtra("set_position", String.valueOf(position));
						startActivityForResult(mIntent, 123);
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * When Bluetooth is on, it shows progress, builds the packet and queues it as an operation. If
	 * the link is connected and set up, the send starts through the SRO path with auth bypass;
	 * otherwise a connect starts. In both cases nothing is started while a local operation runs,
	 * but the model is still added to the queue.
	 */
	private void callBLE(String strValue, boolean requestType) {
		if (appStorage.getBluetoothAdapter().isEnabled()) {
			displayProgress(strValue);
			byte[] makeData = getFuHusingConfigurationByte(strValue, requestType);
			SecuRemoteSmart.opeType = "";
			OperationQueueModel model = new OperationQueueModel();
			String commandName = "";
			// The command name depends on the master-code length, 8 or 6.
			if (lengthMasterCode == 8) {
				commandName = "ReadAllUserCode";
			} else
				commandName = "UserCode";
			model.setOperationName(commandName.trim());
			model.setData(makeData);
			if (SecuRemoteSmart.BDA.isConnected() && SecuRemoteSmart.BDA.isConectionDone) {
				model.setAuthByPass(true);
				if ((SecuRemoteSmart.BDA != null) && (!SecuRemoteSmart.BDA.isLocalOpeRunning())) {
					SecuRemoteSmart.BDA.deviceIsReadyForCommunicationWithSRO(commandName.trim(), makeData,
							SecuRemoteSmart.BDA.isConnectUsingSRO);
				}
			} else {
				if ((SecuRemoteSmart.BDA != null) && (!SecuRemoteSmart.BDA.isLocalOpeRunning())) {
					SecuRemoteSmart.BDA.deviceIsReadyForCommunication(commandName.trim(), makeData);
				}
			}
			SecuRemoteSmart.BDA.operationQueue.add(model);
		} else {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 2001);
		}
	}

	/**
	 * Create Byte to be pass on GATT Service
	 *
	 * @param str_code
	 *            : String value which representation code type from code list
	 * @return Byte Array of user code
	 */
	private byte[] getFuHusingConfigurationByte(String str_code, boolean requestType) {
		// Tab names and unknown strings give the one-byte packet 0x01, and clear_code gives 0x05.
		// update_code for the master tab gives 11 bytes (6-character code) or 13 bytes
		// (8-character code): a command byte, four 0x01 bytes, then the code's ASCII bytes.
		byte[] bees = {0x01};
		if (str_code.equalsIgnoreCase(getString(R.string.sr_master_code))) { // Master
			// code
			bees[0] = 0x01;
		} else if (str_code.equalsIgnoreCase(getString(R.string.sr_key_codes))) { // Key code
			bees[0] = 0x01;
		} else if (str_code.equalsIgnoreCase(getString(R.string.sr_single_entry_codes))) { // Single
			// entry code
			bees[0] = 0x01;
		} else if (str_code.equalsIgnoreCase("clear_code")) { // delete code
			bees[0] = 0x05;
		} else if (str_code.equalsIgnoreCase("update_code")) {
			if (strTitleType.equalsIgnoreCase(getString(R.string.sr_master_code))) {
				byte[] bees1 = Utils.hexStringToByteArray(Utils
						.asciiToHex(edtUpdatedCode.getText().toString()
								.trim()));
				if (lengthMasterCode == 8) {
					bees = new byte[13];
					bees[0] = 0x03;
					bees[1] = 0x01;
					bees[2] = 0x01;
					bees[3] = 0x01;
					bees[4] = 0x01;
				} else {
					bees = new byte[11];
					bees[0] = 0x02;
					bees[1] = 0x01;
					bees[2] = 0x01;
					bees[3] = 0x01;
					bees[4] = 0x01;
				}
				// The input filter keeps the code to lengthMasterCode characters, which exactly
				// fills the bytes after the 5-byte prefix.
				for (int i = 0; i < bees1.length; i++) {
					bees[i + 5] = bees1[i];
				}
			} else {
				// List update packet: command (0x03 for key codes, 0x04 for single-entry), 0x01,
				// 0x01, the count twice, then the concatenated code text. Example: lstCode
				// ["1234", "987654"] sends "--1234987654", 5 + 12 = 17 bytes.
				int index = 0;
				byte[] mReq = new byte[100];
				if (!requestType) {
					mReq[0] = 0x03; // Command
					index++;
				} else {
					mReq[0] = 0x04; // Command
					index++;
				}
				int userCount = lstCode.size();
				if (requestType) {
					userCount = lstCopyCode.size();
				}
				mReq[1] = 0x01;
				index++;
				mReq[2] = 0x01;
				index++;
				mReq[3] = (byte) userCount; // Max is 10 for Key Code and 5 for Single-entry code
				index++;
				mReq[4] = (byte) userCount;
				index++;
				String code = "";
				// The loop bound is the count byte written above, so it equals the list size for
				// the 10 and 5 code limits.
				for (int i = 0; i < mReq[4]; i++) {
					if (requestType) {
						code = code + lstCopyCode.get(i).trim();
					} else {
						String str = lstCode.get(i).trim();
						// Key codes are left-padded with '-' to six characters so that each one
						// fills a 6-byte slot; codeListManagement strips the dashes when decoding.
						if (str.length() == 4) {
							str = "--" + str;
						} else if (str.length() == 5) {
							str = "-" + str;
						}
						code = code.trim() + str.trim();
					}
				}

				if ((code != null) && (code.length() > 0)) {
					byte[] bees1 = Utils.hexStringToByteArray(Utils
							.asciiToHex(code).trim());
					for (int j = 0; j < bees1.length; j++) {
						mReq[index] = bees1[j];
						index++;
					}
				}
				// Trims the 100-byte work buffer to the bytes actually written; ten 6-character
				// key codes use 65.
				byte[] mTempReq = new byte[index];
				for (int i = 0; i < index; i++) {
					mTempReq[i] = mReq[i];
				}
				bees = mTempReq;
			}
		}
		return bees;
	}

	/**
	 * While connected the message names the operation, and for update_code the tab; otherwise a
	 * connecting message is used, prefixed with the device alias when one is set. An open progress
	 * dialog is reused by changing its text.
	 */
	private void displayProgress(String strValue) {
		String str = "";

		if ((SecuRemoteSmart.BDA != null)
				&& (SecuRemoteSmart.BDA.isConnected())) {
			if (strValue.equalsIgnoreCase("update_code")) {
				if (strTitleType.equalsIgnoreCase(getString(R.string.sr_master_code)))
					str = Utils.getMessagesByKey(
							messagesModelProgress.getMessages(),
							"smart_progrss_updating_master_code").getValue();
				else if (strTitleType.equalsIgnoreCase(getString(R.string.sr_key_codes)))
					str = Utils.getMessagesByKey(
							messagesModelProgress.getMessages(),
							"smart_progrss_saving_code").getValue();
				else if (strTitleType.equalsIgnoreCase(getString(R.string.sr_single_entry_codes)))
					str = Utils.getMessagesByKey(
							messagesModelProgress.getMessages(),
							"smart_progrss_saving_code").getValue();
			} else if (strValue.equalsIgnoreCase(getString(R.string.sr_master_code))) {
				str = Utils.getMessagesByKey(
						messagesModelProgress.getMessages(),
						"smart_progrss_retrieving_master_code").getValue();
			} else if (strValue.equalsIgnoreCase(getString(R.string.sr_key_codes))) {
				str = Utils.getMessagesByKey(
						messagesModelProgress.getMessages(),
						"smart_progrss_retrieving_key_code").getValue();
			} else if (strValue.equalsIgnoreCase(getString(R.string.sr_single_entry_codes))) {
				str = Utils.getMessagesByKey(
						messagesModelProgress.getMessages(),
						"smart_progrss_retrieving_single_enter_code").getValue();
			} else if (strValue.equalsIgnoreCase("clear_code")) {
				str = Utils.getMessagesByKey(
						messagesModelProgress.getMessages(),
						"smart_progrss_clearing_all_codes").getValue();
			}
		} else {
			if ((SecuRemoteSmart.home_screen_device_alias != null)
					&& (SecuRemoteSmart.home_screen_device_alias.length() > 0)) {
				str = Messages.getAlisWithSRMessage(
						true,
						SecuRemoteSmart.home_screen_device_alias,
						"",
						Utils.getMessagesByKey(
								messagesModelProgress.getMessages(),
								"smart_progrss_connecting")
								.getValueDevice());
			} else {
				str = Utils.getMessagesByKey(
						messagesModelProgress.getMessages(),
						"smart_progrss_connecting").getValueDevice();
			}
		}

		if ((progressColors != null) && (progressColors.isShowing())) {
			progressColors.setMessage(str);
		} else {
			progressColors = ProgressColors.show(this, str, false, true);
		}
	}

	/**
	 * Cancels the progress dialog only when it is showing.
	 */
	private void dismissProgress() {
		if ((progressColors != null) && (progressColors.isShowing())) {
			progressColors.cancel();
		}

	}

	/**
	 * Add-code dialog. When reopened after a failed check (isAllowOpenDialog true), it restores
	 * the code and alias entered before. The radio group picks the code type and sets the input
	 * limit: 6 characters for key codes, 4 for single-entry codes.
	 */
	private void CustomAlertDialog(boolean isAllowOpenDialog, String code, String alias) {

		final Dialog dialog = new Dialog(this, R.style.DialogActivity);
		dialog.setContentView(R.layout.dialog_keycode);
		dialog.setCancelable(false);
		final EditText edtAlias = (EditText) dialog.findViewById(R.id.edtalias);
		edtAlias.setVisibility(View.VISIBLE);
		edtAlias.setTextSize(16);
		edtAlias.setHint(getResources().getString(
				R.string.smart_access_code_hint));
		if (isAllowOpenDialog) {
			if (alias != null && alias.length() > 0)
				edtAlias.setText(alias);
		}
		final EditText edtvalue = (EditText) dialog.findViewById(R.id.edtvalue);
		edtvalue.setVisibility(View.VISIBLE);
		edtvalue.setTextSize(16);
		edtvalue.setHint("Enter " + strTitleType.replace("(s)", ""));
		if (isAllowOpenDialog) {
			if (code != null && code.length() > 0) {
				edtvalue.setText(code.trim());
				edtvalue.requestFocus();
				edtvalue.setSelection(code.length());
			}
		}

		dialog.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		final RadioGroup codetype = (RadioGroup) dialog.findViewById(R.id.codetype);
		codetype.setVisibility(View.VISIBLE);
		final TextView dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
		final TextView dialog_content = (TextView) dialog.findViewById(R.id.dialog_content);
		Button dialog_btn_ok = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		Button dialog_btn_cancel = (Button) dialog.findViewById(R.id.dialog_btn_cancel);

		codetype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radio_keycode) {
					setEditTextMaxLength(6, edtvalue);
					dialog_title.setText(getString(R.string.sr_key_codes).replace("(s)", ""));
					dialog_content.setText(getString(R.string.enter_key_code));
				} else {
					setEditTextMaxLength(4, edtvalue);
					dialog_title.setText(getString(R.string.sr_single_entry_codes)
							.replace("(s)", ""));
					dialog_content.setText(getString(R.string.enter_single_entry_code));
				}
				edtvalue.setHint("Enter " + dialog_title.getText().toString());
			}
		});

		// Initial limits and texts follow the current tab; after that, changing the radio
		// selection takes over.
		if (strTitleType.equalsIgnoreCase(getString(R.string.sr_key_codes))) {
			setEditTextMaxLength(6, edtvalue);
			dialog_title.setText(getString(R.string.sr_key_codes).replace("(s)", ""));
			dialog_content.setText(getString(R.string.enter_key_code));
		} else if (strTitleType.equalsIgnoreCase(getString(R.string.sr_single_entry_codes))) {
			setEditTextMaxLength(4, edtvalue);
			dialog_title.setText(getString(R.string.sr_single_entry_codes)
					.replace("(s)", ""));
			dialog_content.setText(getString(R.string.enter_single_entry_code));
		}

		dialog_btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// len is taken before trimming and value after. A key code needs more than 3
				// characters, so 4 to 6 with the filter; a single-entry code needs exactly 4. A
				// value already in either list or equal to the master code is refused. Most
				// failures reopen this dialog with the entered values after the alert; the limit
				// alerts do not.
				int checkId = codetype.getCheckedRadioButtonId();
				int len = edtvalue.getText().toString().length();
				String value = edtvalue.getText().toString().trim();
				String str = "";
				boolean flag = false;
				ServerMessages serverMessages = Utils.getMessagesByKey(
						messagesModel.getMessages(), "sr_code_added");
				if (checkId == R.id.radio_keycode) {
					if (len <= 3) {
						dialog.dismiss();
						displayAlert(getString(R.string.smart_alert),
								getString(R.string.enter_key_code), true, true, value,
								edtAlias.getText().toString().trim());
					} else if (lstCode != null && lstCopyCode != null) {
						if (!lstCode.contains(value) && !lstCopyCode.contains(value)
								&& (progCode == null || !progCode.equalsIgnoreCase(value))) {
							// Up to 10 key codes are allowed; the single-entry branch below allows
							// up to 5.
							if (lstCode.size() < 10) {
								str = getString(R.string.sr_key_codes);
								flag = true;
							} else {
								dialog.dismiss();
								ServerMessages serverMessages4 = Utils.getMessagesByKey(
										messagesModel.getMessages(), "sr_code_limit_exceeded");
								displayAlert(serverMessages4.getHeader(), "Key Codes " + serverMessages4.getValue(),
										true, flag, "", "");
							}
						} else {
							dialog.dismiss();
							displayAlert(
									serverMessages.getHeader(),
									serverMessages.getValue(), true, true, value,
									edtAlias.getText().toString().trim());
						}
					}

				} else {
					if (len != 4) {
						dialog.dismiss();
						displayAlert(getString(R.string.smart_alert),
								getString(R.string.enter_single_entry_code), true, true, value,
								edtAlias.getText().toString().trim());
					} else if (lstCode != null && lstCopyCode != null) {
						if (!lstCode.contains(value) && !lstCopyCode.contains(value)
								&& (progCode == null || !progCode.equalsIgnoreCase(value))) {
							if (lstCopyCode.size() < 5) {
								str = getString(R.string.sr_single_entry_codes);
								flag = true;
							} else {
								dialog.dismiss();
								ServerMessages serverMessages5 = Utils.getMessagesByKey(
										messagesModel.getMessages(), "sr_code_limit_exceeded");
								displayAlert(serverMessages5.getHeader(), "Single-entry Key Codes " +
												serverMessages5.getValue(), true, flag, "", "");
							}
						} else {
							dialog.dismiss();
							displayAlert(
									serverMessages.getHeader(),
									serverMessages.getValue(), true, true, value,
									edtAlias.getText().toString().trim());
						}
					}
				}

				// The alias defaults to the type label. A key code is inserted just before the
				// single-entry header to keep the grouping; a single-entry code is appended at the
				// end. Both lists and the pending flags change here, and nothing is sent until
				// Save.
				if (flag) {
					if (edtAlias.getText().toString().trim().length() > 0)
						str = edtAlias.getText().toString().trim();
					KeypadCodeModel m = new KeypadCodeModel();
					m.setCodeValues(edtvalue.getText().toString().trim());
					m.setAlias(str);
					m.setSerialNumber(SecuRemoteSmart.home_screen_device_name);
					if (checkId == R.id.radio_keycode) {
						m.setCodeType(getString(R.string.sr_key_codes));
						lstCode.add(edtvalue.getText().toString().trim());
						m.setIndex(lstCode.size() - 1);
						currentCodeModelList.add(singleCodeHeaderPosition, m);
						singleCodeHeaderPosition++;
						isKeyCodeSave = true;
					} else {
						m.setCodeType(getString(R.string.sr_single_entry_codes));
						lstCopyCode.add(edtvalue.getText().toString().trim());
						m.setIndex(lstCopyCode.size() - 1);
						currentCodeModelList.add(m);
						isSignleEntryCodeSave = true;
					}
					dialog.dismiss();
					toggleSave(true);
					mUserCodeAdapter.notifyDataSetChanged();
				}
			}
		});
		dialog_btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				hideSoftKeyboard();
			}
		});
		dialog.show();
	}

	/**
	 * True while edits are unsaved; onBackPressed then asks before leaving.
	 */
	boolean isSettingChangeRemainingToSave = false;

	@Override
	public void onBackPressed() {
		if (isSettingChangeRemainingToSave) {
			ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),
					"smart_alert_exit_without_save");
			// A header of "Undefined error" means the message lookup failed, so built-in text is
			// shown instead.
			if (serverMessages.getHeader().equalsIgnoreCase("Undefined error")) {
				showAlertDialog("Warning", "You have made some changes. " +
								"Would you like to save new changes before exiting?",
						true, "ask_user_discard_changes");
			} else {
				showAlertDialog(serverMessages.getHeader(),
						serverMessages.getValue(), true, "ask_user_discard_changes");
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * For the discard prompt, OK becomes Exit and finishes the screen, and Cancel becomes Save and
	 * clicks the Save button of the current tab.
	 */
	private void showAlertDialog(String title, String message, boolean isShowCancleButton, final String type) {
		alertDialog = new Dialog(AccessCodeActivity.this, R.style.SciterDialog);
		alertDialog.setContentView(R.layout.activity_dialog);
		alertDialog.setCancelable(false);
		TextView txtTitle = (TextView) alertDialog.findViewById(R.id.dialog_title);
		txtTitle.setText(title);
		TextView txtMessage = (TextView) alertDialog.findViewById(R.id.dialog_content);
		txtMessage.setText(message);
		Button btnOk = (Button) alertDialog.findViewById(R.id.dialog_btn_ok);
		Button btnCancel = (Button) alertDialog.findViewById(R.id.dialog_btn_cancel);
		if (!isShowCancleButton) {
			LinearLayout hideLayout = (LinearLayout) alertDialog.findViewById(R.id.dialog_hide_layout);
			hideLayout.setVisibility(View.GONE);
		}
		if (type != null && type.length() > 0) {
			if (type.equalsIgnoreCase("ask_user_discard_changes")) {
				btnOk.setText("Exit");
				btnCancel.setText("Save");
			}
		}
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				if (type != null && type.length() > 0) {
					if (type.equalsIgnoreCase("ask_user_discard_changes")) {
						finish();
					}
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				if (type != null && type.length() > 0) {
					if (type.equalsIgnoreCase("ask_user_discard_changes")) {
						if (strTitleType.equalsIgnoreCase(getString(R.string.sr_master_code))) {
							btnMasterSave.callOnClick();
						} else
							btnSave.callOnClick();
					}
				}
			}
		});
		alertDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate.
		unregistered();
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
	 * that and any other exception are ignored.
	 */
	private void unregistered() {
		try {
			if (mGattUpdateReceiver != null) {
				unregisterReceiver(mGattUpdateReceiver);
			}
		} catch (IllegalArgumentException e) {
		} catch (Exception e) {
		}
	}

	/**
	 * Writes a success audit record for the device with the current time and a server-aligned
	 * epoch. The user name is looked up by this app instance's id and account, falling back to the
	 * name stored for the serial number. When the sync check passes, the command name is blanked
	 * and the record is stored with sync flag 0.
	 */
	private void AddAuditLog(String serialNumber, String status) {
		AuditModel model = new AuditModel();
		model.setSerailNumber(serialNumber);
		model.setType("");
		model.setUserUUID(Utils.getUdid());
		model.setStatus("Success");
		model.setError("0");
		model.setTime(getTimeOpe());
		model.setActualGlobalEpoch(getRealEpochTimeForWeb());
		model.setCommandAlis(status);
		model.setCommandName(status);
		model.setAccountID(appStorage.getDbhelper().getAccountIDFromSerialNumber(model.getSerailNumber()));
		String username = appStorage.getDbhelper().getUserNameUsinguuid(
				model.getUserUUID(), model.getAccountID());
		if ((username == null) || (username.length() == 0)) {
			username = appStorage.getDbhelper().getUserNameFromSrNo(
					model.getSerailNumber());
		}
		model.setUserName(username);
		if (Utils.isCheckSyncAuditTrail("")) {
			model.setCommandName("");
			model.setIsSync(0);
		} else
			model.setIsSync(1);
		appStorage.getDbhelper().insertauditrecord(model);
	}

	/**
	 * Get String value for current time, formatted with 24-hour or 12-hour
	 * clock according to the device setting.
	 *
	 * @return String which is current time in
	 * EEE MMM dd yyyy, HH:mm or EEE MMM dd yyyy, hh:mm a format.
	 */
	private String getTimeOpe() {
		long timeInMillis = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeInMillis);
		boolean is24HourFormat = DateFormat.is24HourFormat(appStorage);
		SimpleDateFormat format;
		if (is24HourFormat) {
			format = new SimpleDateFormat("EEE MMM dd yyyy, HH:mm", Locale.US);
		} else {
			// The 12-hour pattern uses the default locale, so day names and the AM/PM marker
			// follow the device language.
			format = new SimpleDateFormat("EEE MMM dd yyyy, hh:mm a");
		}
		return format.format(calendar.getTime());
	}

	/**
	 * Gets real epoch time for web.
	 *
	 * @return the real epoch time for web
	 */
	private long getRealEpochTimeForWeb() {
		// Adds the whole seconds elapsed since the stored UTC reference, read as milliseconds, to
		// the stored epoch. Example: stored epoch 1000 and 5000 ms elapsed give 1005.
		long diffInMs = System.currentTimeMillis()
				- appStorage.getGlobalCurrentUtcTime();
		return appStorage.getGlobalEpochTime() + (diffInMs / 1000);
	}

	private int dp2px (int dp) {
		// Example: 90dp at a display density of 2.0 gives 180 pixels.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	/**
	 * Generic alert stored in the dialog field. OK either reopens the add dialog with the given
	 * code and alias, or, when the title is the clear-codes title, flags a delete and sends
	 * clear_code; that title also relabels the buttons Yes and No.
	 */
	private void displayAlert(String title, String message, boolean isSingleButton,
							  final boolean isOpenDialogAfterError, final String code, final String alias) {
		dialog = new Dialog(this, R.style.DialogActivity);
		dialog.setContentView(R.layout.activity_dialog);
		dialog.setCancelable(false);
		TextView textViewTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		textViewTitle.setText(title);
		TextView textViewMessage = (TextView) dialog.findViewById(R.id.dialog_content);
		textViewMessage.setText(message);
		Button btnOK = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		Button btnCancel = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
		if (title.equalsIgnoreCase(getString(R.string.device_codes_clear_title))) {
			btnOK.setText("Yes");
			btnCancel.setText("No");
		}
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
				if (isOpenDialogAfterError) {
					CustomAlertDialog(true, code, alias);
				} else if (title.equalsIgnoreCase(getString(R.string.device_codes_clear_title))) {
					isDeleteCodePerform = true;
					callBLE("clear_code", false);
				}
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		LinearLayout hideLayout = (LinearLayout) dialog
				.findViewById(R.id.dialog_hide_layout);
		if (isSingleButton) {
			hideLayout.setVisibility(View.GONE);
		}
		dialog.show();
	}

	public void setEditTextMaxLength(int length, EditText edt_adv_int) {
		InputFilter[] FilterArray = new InputFilter[1];
		// Replaces any filters already on the field with a single length limit.
		FilterArray[0] = new InputFilter.LengthFilter(length);
		edt_adv_int.setFilters(FilterArray);
	}

	/**
	 * Hides the keyboard from all three master fields and sets the window so it starts hidden.
	 */
	private void hideSoftKeyboard() {
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(edtCurrentCode.getApplicationWindowToken(), 0);
			inputMethodManager.hideSoftInputFromWindow(edtUpdatedCode.getApplicationWindowToken(), 0);
			inputMethodManager.hideSoftInputFromWindow(edtConfirmCode.getApplicationWindowToken(), 0);
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
}
