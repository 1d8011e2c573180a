/*
 * Shows the access codes stored on a lock as an editable swipe list and writes the edited list
 * back over Bluetooth. onCreate reads a raw byte block and a screen title from the intent.
 * Memory_Allocation splits the block into the editable codes (lstCode with labels in lstUserCode)
 * and the codes used only for duplicate checks (lstCopyCode); which kind is editable depends on
 * whether the title matches the key-codes string. Adding, deleting and editing rows change the
 * static lists and enable Save. Save queues a "UserCode" operation built from lstCode, and
 * mGattUpdateReceiver closes the progress dialog when the device answers.
 */
package com.pelmeren.securemotesmartapp.main;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.pelmeren.securemotesmartapp.swipemenulistview.BaseSwipListAdapter;
import com.pelmeren.securemotesmartapp.swipemenulistview.SwipeMenu;
import com.pelmeren.securemotesmartapp.swipemenulistview.SwipeMenuCreator;
import com.pelmeren.securemotesmartapp.swipemenulistview.SwipeMenuItem;
import com.pelmeren.securemotesmartapp.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;

/**
 * Key-codes mode and single-entry mode share one layout and code path, switched by comparing
 * strtitle to R.string.sr_key_codes.
 */
public class UserCodeActivity extends BaseActivity {
	SwipeMenuListView lstucode;
	UserCodeAdapter mUserCodeAdapter;
	/**
	 * The three lists are static, so every instance shares them; Memory_Allocation empties them on
	 * each create. lstUserCode and lstCode must stay the same length, because the adapter takes
	 * its row count from lstCode and its labels from lstUserCode.
	 */
	public static ArrayList<String> lstUserCode = null;
	public static ArrayList<String> lstCode = null;
	public static ArrayList<String> lstCopyCode = null;
	private SecuRemoteSmartApp appStorage;
	private Dialog dialog;
	private ProgressColors progressColors;

	TextView txtBack, txtTitle, txtHelp;
	private MessagesModel messagesModel;
	private MessagesModel messagesModelProgress;
	private String strtitle = "";
	/**
	 * Byte layout as parsed below: byte 1 is the six-byte code count, byte 2 is the four-byte code
	 * count, bytes 3–8 are one extra six-byte value, six-byte codes start at 9 and four-byte codes
	 * start at 69.
	 */
	byte[] mCodeByte;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(UserCodeActivity.this));
		setContentView(R.layout.activity_usercode_screen);

		// The extras must be read before Memory_Allocation, because parsing needs both mCodeByte
		// and strtitle.
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			if (mBundle.getByteArray("code_byte") != null)
				mCodeByte = mBundle.getByteArray("code_byte");
			if (mBundle.getString("set_title") != null) {
				strtitle = mBundle.getString("set_title");
			}
		}

		messagesModel = SecuRemoteSmartApp.get(UserCodeActivity.this).getScreenMessages("commonMessages");
		messagesModelProgress = SecuRemoteSmartApp.get(UserCodeActivity.this).getScreenMessages("ProgressAndToast");

		// Order matters: the views are looked up first, setListner registers the receiver, and
		// setValue then fills the views and binds the adapter.
		Memory_Allocation();
		setListner();
		setValue();
	}

	void Memory_Allocation() {
		appStorage = (SecuRemoteSmartApp) getApplicationContext();

		txtBack = (TextView) findViewById(R.id.title_bar_back);
		txtTitle = (TextView) findViewById(R.id.title_bar_header);
		txtHelp = (TextView) findViewById(R.id.title_bar_help);
		lstucode = (SwipeMenuListView) findViewById(R.id.lstucode);

		if (lstUserCode == null) {
			lstUserCode = new ArrayList<String>();
		} else {
			lstUserCode.clear();
		}
		if (lstCode == null) {
			lstCode = new ArrayList<String>();
		} else {
			lstCode.clear();
		}

		if (lstCopyCode == null) {
			lstCopyCode = new ArrayList<String>();
		} else {
			lstCopyCode.clear();
		}

		// Nine bytes are needed to copy bytes 3–8; that value is only checked for duplicates and
		// is never shown as a row.
		if (mCodeByte != null && mCodeByte.length >= 9) {
			byte[] mByte1 = new byte[6];
			System.arraycopy(mCodeByte, 3, mByte1, 0, mByte1.length);
			String str_value = Utils.hexStringToAscii(Utils.byteArrayToHex(mByte1));

			lstCopyCode.add(str_value);
		}
		// The counts are clamped to what the array can hold. For example, with 100 bytes and byte
		// 1 = 12, (100−9)/6 = 15, so 12 codes are read.
		int userCount = readCount(mCodeByte, 1, 9, 6);
		int singleCount = readCount(mCodeByte, 2, 69, 4);
		// In key-codes mode the six-byte codes become the editable rows and the four-byte codes go
		// to lstCopyCode.
		if (strtitle.equalsIgnoreCase(getString(R.string.sr_key_codes))) {
			byte[] usersByte = new byte[userCount * 6];

			// With a count of 0 the array is empty, so the copy and loop are skipped.
			if (usersByte != null && usersByte.length > 0) {
				System.arraycopy(mCodeByte, 9, usersByte, 0, usersByte.length);

				int i = 1;
				for (int j = 0; i <= userCount; i++, j = j + 6) {

					lstUserCode.add("Access Code : " + i);

					byte[] tempByte = new byte[6];
					System.arraycopy(usersByte, j, tempByte, 0, 6);

					String str = Utils.hexStringToAscii(Utils.byteArrayToHex(tempByte));
					// Dashes are removed so that padded short codes show as typed;
					// getFuHusingConfigurationByte adds them back.
					str = str.replaceAll("-", "");
					lstCode.add(str);
				}
			}

			usersByte = new byte[singleCount * 4];
			if (usersByte != null && usersByte.length > 0) {
				System.arraycopy(mCodeByte, 69, usersByte, 0, usersByte.length);

				int i = 1;
				for (int j = 0; i <= singleCount; i++, j = j + 4) {

					byte[] tempByte = new byte[4];
					System.arraycopy(usersByte, j, tempByte, 0, 4);

					String str = Utils.hexStringToAscii(Utils.byteArrayToHex(tempByte));
					lstCopyCode.add(str);
				}
			}

		} else {
			// In single-entry mode the roles are reversed: the six-byte codes are only checked for
			// duplicates, and the four-byte codes are the editable rows.
			byte[] usersByte = new byte[userCount * 6];
			if (usersByte != null && usersByte.length > 0) {
				System.arraycopy(mCodeByte, 9, usersByte, 0, usersByte.length);

				int i = 1;
				for (int j = 0; i <= userCount; i++, j = j + 6) {

					byte[] tempByte = new byte[6];
					System.arraycopy(usersByte, j, tempByte, 0, 6);

					String str = Utils.hexStringToAscii(Utils.byteArrayToHex(tempByte));
					str = str.replaceAll("-", "");
					lstCopyCode.add(str);
				}
			}

			usersByte = new byte[singleCount * 4];
			if (usersByte != null && usersByte.length > 0) {
				System.arraycopy(mCodeByte, 69, usersByte, 0, usersByte.length);

				int i = 1;
				for (int j = 0; i <= singleCount; i++, j = j + 4) {

					lstUserCode.add("Single-entry Access Code : " + i);

					byte[] tempByte = new byte[4];
					System.arraycopy(usersByte, j, tempByte, 0, 4);

					String str = Utils.hexStringToAscii(Utils.byteArrayToHex(tempByte));
					lstCode.add(str);
				}
			}

		}

	}

	/**
	 * Returns the count byte at countIndex, limited to the number of whole size-byte records after
	 * offset. It returns 0 for a null or short array or a non-positive count; a count byte above
	 * 127 is negative as a Java byte and also gives 0.
	 */
	private static int readCount(byte[] data, int countIndex, int offset, int size) {
		if (data == null || data.length <= countIndex) {
			return 0;
		}
		int count = data[countIndex];
		if (count <= 0 || data.length <= offset) {
			return 0;
		}
		return Math.min(count, (data.length - offset) / size);
	}

	void setListner() {
		txtBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		txtHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callBLE();
			}
		});

		// The receiver is registered on every create and unregistered in onBackPressed or onDestroy.
		registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
	}

	/**
	 * Listens for Bluetooth operation results. The toast and the disabling of Save happen only
	 * after a successful configuration write; error, device-not-found and timeout results only
	 * close the progress dialog.
	 */
	BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if ("com.pelmeren.hickorysmart.ACTION_WRITE_CONFIGURATION".equals(action)) {

				dismissProgress();
				if (strtitle.equalsIgnoreCase(getString(R.string.sr_key_codes))) {
					ApacheUtils.showToast(
							UserCodeActivity.this,
							Utils.getMessagesByKey(messagesModelProgress.getMessages(),
									"smart_code_save_successfully").getValue(), 1);
				} else {
					ApacheUtils.showToast(
							UserCodeActivity.this,
							Utils.getMessagesByKey(messagesModelProgress.getMessages(),
									"smart_code_save_successfully").getValue(), 1);
				}
				toggleSave(false);

			} else if ("com.pelmeren.hickorysmart.ACTION_SR_ERROR_CODE_MEG".equals(action)
					|| "com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND".equals(action)
					|| "com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {
				
				dismissProgress();
				if ("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {
					// On a disconnect timeout the scan is also stopped, if the shared Bluetooth
					// object exists.
					if (SecuRemoteSmart.BDA != null) {
						SecuRemoteSmart.BDA.scanStartStop(false, false);
					}
				}
			}else if ("com.pelmeren.hickorysmart.ACTION_REMOVE_PROGRESSBAR".equals(action)) {
				
				dismissProgress();
			}

		}
	};

	/**
	 * Both branches use the same message key, so the progress text is the same in both modes.
	 */
	private void callBLE() {
		String str = "";
		if (strtitle.equalsIgnoreCase(getString(R.string.sr_key_codes))) {
			str = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_saving_code")
					.getValue();
		} else {
			str = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_saving_code")
					.getValue();
		}

		progressColors = ProgressColors.show(UserCodeActivity.this, str, false, true);
		performUserCode();
	}

	/**
	 * Adds the request to the shared operation queue. If no local operation is running, it also
	 * starts it at once with the same name and payload.
	 */
	private void performUserCode() {

		byte[] makeData = getFuHusingConfigurationByte();

		String commandName = "UserCode";

		SecuRemoteSmart.opeType = "";

		OperationQueueModel model = new OperationQueueModel();
		model.setOperationName(commandName.trim());
		model.setData(makeData);

		if (SecuRemoteSmart.BDA != null) {
			SecuRemoteSmart.BDA.operationQueue.add(model);
		}

		if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isLocalOpeRunning() == false) {
			SecuRemoteSmart.BDA.deviceIsReadyForCommunication(commandName.trim(), makeData);
		}
	}

	private byte[] getFuHusingConfigurationByte() {
		// 100 bytes covers the 5 header bytes plus 10 six-byte codes (65 bytes); the buffer is
		// trimmed to the used length at the end.
		byte[] mReq = new byte[100];
		int index = 0;

		byte[] mTempReq;

		// The first byte selects the code kind: 3 for key codes, 4 for single-entry codes.
		if (strtitle.equalsIgnoreCase(getString(R.string.sr_key_codes))) {
			mReq[index] = 3;
			index++;
		} else {
			mReq[index] = 4;
			index++;
		}

		mReq[index] = 1;
		index++;
		// Byte 2 copies byte 1, so it is always 1.
		mReq[index] = mReq[1];
		index++;

		// Bytes 3 and 4 both hold the code count, and byte 4 also bounds the loop below.
		mReq[index] = (byte) lstCode.size();
		index++;

		mReq[index] = (byte) lstCode.size();
		index++;

		int i = 0;
		String code = "";
		for (i = 0; i < mReq[4]; i++) {

			if (strtitle.equalsIgnoreCase(getString(R.string.sr_key_codes))) {
				String str = lstCode.get(i).trim();
				// Key codes are padded with leading dashes to six characters, so each takes a
				// fixed slot. For example, "1234" and "56789" give "--1234-56789", 12 bytes, for a
				// 17-byte request. Single-entry codes are joined without padding.
				if (str.length() == 4) {
					str = "--" + str;
				} else if (str.length() == 5) {
					str = "-" + str;
				}
				code = code.trim() + str.trim();
			} else {
				code = code + lstCode.get(i).trim();
			}

		}

		// The joined text is turned into bytes through its ASCII hex form; with no codes the
		// request is only the 5 header bytes.
		if (code != null && code.length() > 0) {
			code = Utils.asciiToHex(code).trim();
			byte[] codeBytes = Utils.hexStringToByteArray(code);
			for (i = 0; i < codeBytes.length; i++) {
				mReq[index] = codeBytes[i];
				index++;
			}
		}

		mTempReq = new byte[index];
		for (i = 0; i < index; i++) {
			mTempReq[i] = mReq[i];
		}
		return mTempReq;
	}

	private void dismissProgress() {

		// Safe to call when no progress dialog was ever shown, since progressColors starts as
		// null.
		if (progressColors != null && progressColors.isShowing()) {
			progressColors.cancel();
		}

	}

	private void setValue() {
		txtBack.setText(getString(R.string.smart_back));
		txtTitle.setText(strtitle);
		txtHelp.setText(getString(R.string.smart_save));
		// Save stays disabled until a row is added, deleted or edited.
		toggleSave(false);
		mUserCodeAdapter = new UserCodeAdapter(UserCodeActivity.this);
		lstucode.setAdapter(mUserCodeAdapter);

		LayoutInflater inflater = getLayoutInflater();
		ViewGroup header;

		// The header row holds the add button. It is passed with isSelectable false at
		// addHeaderView, so it is not a list item.
		header = (ViewGroup) inflater.inflate(R.layout.header_usercode_list_item, lstucode, false);
		ImageView btnadd = (ImageView) header.findViewById(R.id.btnadd);
		btnadd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),
						"sr_code_limit_exceeded");

				if (strtitle.equalsIgnoreCase(getString(R.string.sr_key_codes))) {

					// && binds tighter than ||, so each clause pairs one device-name prefix with
					// the size check. Adding is allowed below 10 key codes for the five listed
					// prefixes; any other device name gets the limit alert.
					if (SecuRemoteSmart.home_screen_device_name.startsWith("SRD-11") && lstCode != null
							&& lstCode.size() < 10 || SecuRemoteSmart.home_screen_device_name.startsWith("SRD-22")
							&& lstCode != null && lstCode.size() < 10
							|| SecuRemoteSmart.home_screen_device_name.startsWith("SRD-33") && lstCode != null
							&& lstCode.size() < 10 || SecuRemoteSmart.home_screen_device_name.startsWith("SAF-11")
							&& lstCode != null && lstCode.size() < 10
							|| SecuRemoteSmart.home_screen_device_name.startsWith("SAF-22") && lstCode != null
							&& lstCode.size() < 10) {

						CustomAlertDialog(false, "");
					} else {

						displayAlert(serverMessages.getHeader(), "Key Codes " + serverMessages.getValue(), true, false,
								"");
					}
				} else {

					// Single-entry codes are limited to 5 here, for the four prefixes listed.
					if (SecuRemoteSmart.home_screen_device_name.startsWith("SRD-11") && lstCode != null
							&& lstCode.size() < 5 || SecuRemoteSmart.home_screen_device_name.startsWith("SRD-22")
							&& lstCode != null && lstCode.size() < 5
							|| SecuRemoteSmart.home_screen_device_name.startsWith("SRD-33") && lstCode != null
							&& lstCode.size() < 5 || SecuRemoteSmart.home_screen_device_name.startsWith("SAF-11")
							&& lstCode != null && lstCode.size() < 5) {

						CustomAlertDialog(false, "");
					} else {

						displayAlert(serverMessages.getHeader(), "Single-entry Key Codes " + serverMessages.getValue(),
								true, false, "");
					}
				}

			}
		});
		lstucode.addHeaderView(header, null, false);
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set item title
				deleteItem.setTitle("Delete");
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);

			}
		};
		// set creator
		lstucode.setMenuCreator(creator);
		lstucode.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

				switch (index) {
				case 0:

					// The last label is removed, not the one at position, because labels are
					// numbered 1..n and the numbering must stay in order after a delete.
					lstUserCode.remove((lstUserCode.size() - 1));
					lstCode.remove(position);
					toggleSave(true);
					// Setting the adapter again redraws the list and closes the open swipe menu.
					lstucode.setAdapter(mUserCodeAdapter);

					break;
				}

				return false;
			}
		});
	}

	/**
	 * Converts density-independent pixels to pixels for the current screen.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	private void displayAlert(String title, String message, boolean isSingleButton, final boolean isOpenDialogAfterError, final String code) {
		dialog = new Dialog(UserCodeActivity.this, R.style.DialogActivity);
		dialog.setContentView(R.layout.activity_dialog);
		dialog.setCancelable(false);

		TextView textViewTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		textViewTitle.setText(title);

		TextView textViewMessage = (TextView) dialog.findViewById(R.id.dialog_content);
		textViewMessage.setText(message);

		Button btnOK = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		Button button = (Button) dialog.findViewById(R.id.dialog_btn_cancel);

		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.cancel();

				// When isOpenDialogAfterError is true, OK reopens the entry dialog with the
				// rejected value, so the user can correct it.
				if (isOpenDialogAfterError) {
					CustomAlertDialog(true, code);
				}

			}
		});

		LinearLayout hideLayout = (LinearLayout) dialog.findViewById(R.id.dialog_hide_layout);

		// With one button, the layout holding the second button is hidden.
		if (isSingleButton) {
			hideLayout.setVisibility(View.GONE);
		}

		dialog.show();
	}

	private void CustomAlertDialog(final boolean isAllowOpenDialog, final String code) {

		final Dialog dialog = new Dialog(UserCodeActivity.this, R.style.DialogActivity);
		dialog.setContentView(R.layout.activity_dialog);
		dialog.setCancelable(false);

		final EditText edtvalue = (EditText) dialog.findViewById(R.id.edtvalue);
		edtvalue.setVisibility(View.VISIBLE);

		// Prefills the field only when reopening after an error.
		if (isAllowOpenDialog && code != null && code.length() > 0) {
			edtvalue.setText(code.trim());
			edtvalue.setSelection(code.length());
		}

		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		TextView dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView dialog_content = (TextView) dialog.findViewById(R.id.dialog_content);
		Button dialog_btn_ok = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		Button dialog_btn_cancel = (Button) dialog.findViewById(R.id.dialog_btn_cancel);

		// The input length is capped at 6 characters for key codes and 4 for single-entry codes,
		// matching the record sizes in the byte block.
		if (strtitle.equalsIgnoreCase(getString(R.string.sr_key_codes))) {
			setEditTextMaxLength(6, edtvalue);
			dialog_title.setText(getString(R.string.sr_key_codes));
			dialog_content.setText(getString(R.string.enter_key_code));
		} else {
			setEditTextMaxLength(4, edtvalue);
			dialog_title.setText(getString(R.string.sr_single_entry_codes));
			dialog_content.setText(getString(R.string.enter_single_entry_code));
		}
		dialog_btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The length is measured before trimming, while the stored value is trimmed.
				// Anything of 3 characters or fewer is rejected with a prompt that reopens the
				// dialog.
				int len = edtvalue.getText().toString().length();
				String value = edtvalue.getText().toString().trim();

				String str = "";
				boolean flag = false;
				ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),
						"sr_code_added");

				if (strtitle.equalsIgnoreCase(getString(R.string.sr_key_codes))) {
					if (len <= 3) {
						dialog.dismiss();
						displayAlert(UserCodeActivity.this.getString(R.string.smart_alert),
								UserCodeActivity.this.getString(R.string.enter_key_code), true, true, value);
					} else if (lstCode != null && lstCopyCode != null) {
						
						// check duplicate
						if (lstCode.contains(value) || lstCopyCode.contains(value)) {
							// The entry is rejected if it matches an editable code or any code in
							// lstCopyCode, including the other kind of code and the value from
							// bytes 3–8.
							dialog.dismiss();
							
							displayAlert(serverMessages.getHeader(), serverMessages.getValue(), true, true, value);
						} else {

							// This repeats the add-button limit of 10, because the dialog may have
							// been reopened after an error.
							if (SecuRemoteSmart.home_screen_device_name.startsWith("SRD-11") && lstCode.size() < 10
									|| SecuRemoteSmart.home_screen_device_name.startsWith("SRD-22")
									&& lstCode.size() < 10
									|| SecuRemoteSmart.home_screen_device_name.startsWith("SRD-33")
									&& lstCode.size() < 10
									|| SecuRemoteSmart.home_screen_device_name.startsWith("SAF-11")
									&& lstCode.size() < 10
									|| SecuRemoteSmart.home_screen_device_name.startsWith("SAF-22")
									&& lstCode.size() < 10) {

								str = "Key Code : ";
								flag = true;
							} else {
								dialog.dismiss();

								ServerMessages serverMessages1 = Utils.getMessagesByKey(messagesModel.getMessages(),
										"sr_code_limit_exceeded");
								// flag is still false here, so the limit alert does not reopen the
								// entry dialog.
								displayAlert(serverMessages1.getHeader(), "Key Codes " + serverMessages1.getValue(),
										true, flag, "");
							}
						}

					}
				} else {
					
					if (len <= 3) {
						dialog.dismiss();
						displayAlert(UserCodeActivity.this.getString(R.string.smart_alert),
								UserCodeActivity.this.getString(R.string.enter_single_entry_code), true, true, value);
					} else if (lstCode != null && lstCopyCode != null) {
						
						// check duplicate
						if (lstCode.contains(value) || lstCopyCode.contains(value)) {
							dialog.dismiss();
							displayAlert(serverMessages.getHeader(), serverMessages.getValue(), true, true, value);
						} else {
							// This check lists five prefixes with a limit of 5, while the
							// add-button check lists four.
							if (SecuRemoteSmart.home_screen_device_name.startsWith("SRD-11") && lstCode.size() < 5
									|| SecuRemoteSmart.home_screen_device_name.startsWith("SRD-22")
									&& lstCode.size() < 5
									|| SecuRemoteSmart.home_screen_device_name.startsWith("SRD-33")
									&& lstCode.size() < 5
									|| SecuRemoteSmart.home_screen_device_name.startsWith("SAF-11")
									&& lstCode.size() < 5
									|| SecuRemoteSmart.home_screen_device_name.startsWith("SAF-22")
									&& lstCode.size() < 5) {

								str = "Single-entry Key Code : ";
								flag = true;

							} else {
								dialog.dismiss();

								ServerMessages serverMessages1 = Utils.getMessagesByKey(messagesModel.getMessages(),
										"sr_code_limit_exceeded");
								displayAlert(serverMessages1.getHeader(), "Single-entry Key Codes "
										+ serverMessages1.getValue(), true, flag, "");
							}
						}

					}
				}


				// flag is set only when every check passed. Label and code are appended together
				// so the two lists stay the same length.
				if (flag) {
					lstUserCode.add(str + (lstUserCode.size() + 1));
					dialog.dismiss();
					lstCode.add(edtvalue.getText().toString().trim());
					toggleSave(true);
					mUserCodeAdapter.notifyDataSetChanged();
				}
			}
		});
		dialog_btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Replaces any existing input filters with a single length limit.
	 */
	public void setEditTextMaxLength(int length, EditText edt_adv_int) {
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(length);
		edt_adv_int.setFilters(FilterArray);
	}

	/**
	 * Enables or disables the Save text button and changes its colour to match.
	 */
	private void toggleSave(boolean save) {
		if (save) {
			txtHelp.setEnabled(true);
			txtHelp.setTextColor(getResources().getColor(R.color.blue));
		} else {
			txtHelp.setEnabled(false);
			txtHelp.setTextColor(getResources().getColor(R.color.colorNewDark));
		}
	}

	/**
	 * Builds rows from the shared static lists and holds no data of its own. getItem and getItemId
	 * return placeholders.
	 */
	class UserCodeAdapter extends BaseSwipListAdapter {

		private LayoutInflater mLayoutInflater;

		public UserCodeAdapter(Context context) {
			mLayoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {

			return lstCode.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final viewHolderUCItem item;

			if (convertView == null) {
				item = new viewHolderUCItem();
				convertView = mLayoutInflater.inflate(R.layout.activity_usercode_list_item, parent, false);
				item.txtUserCode = (TextView) convertView.findViewById(R.id.txtusercode);
				item.txtCode = (TextView) convertView.findViewById(R.id.txtcode);
				item.llusercode = (LinearLayout) convertView.findViewById(R.id.llusercode);
				item.btnadd = (ImageView) convertView.findViewById(R.id.btnadd);

				convertView.setTag(item);
			} else {

				item = (viewHolderUCItem) convertView.getTag();
			}

			// Assumes lstUserCode and lstCode are the same length, as the add and delete paths
			// keep them.
			String strUsercode = lstUserCode.get(position);
			String strcode = lstCode.get(position);

			item.txtUserCode.setText(strUsercode);
			item.txtCode.setText(strcode);
			item.llusercode.setVisibility(View.VISIBLE);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Opens the single-code editor with the mode title, the shown value and the
					// row position. The answer comes back in onActivityResult with request code
					// 123.
					Intent mIntent = new Intent(UserCodeActivity.this, UsercodeValueActivity.class);

					if (strtitle.equalsIgnoreCase(getString(R.string.sr_key_codes))) {
						mIntent.putExtra("set_title", getString(R.string.sr_key_codes));
					} else {
						mIntent.putExtra("set_title", getString(R.string.sr_single_entry_codes));
					}

					mIntent.putExtra("set_value", item.txtCode.getText().toString());
					mIntent.putExtra("set_position", String.valueOf(position));
					startActivityForResult(mIntent, 123);

				}
			});

			return convertView;
		}

		@Override
		public boolean getSwipEnableByPosition(int position) {
			return true;
		}

		class viewHolderUCItem {

			LinearLayout llusercode;
			TextView txtUserCode;
			TextView txtCode;
			ImageView btnadd;
		}
	}

	/**
	 * Unregisters the receiver before finish. Any exception is ignored, for example when the
	 * receiver is already unregistered.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		try {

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
		// Called after onBackPressed has already unregistered the receiver; the
		// IllegalArgumentException from a second unregister is caught here.
		try {
			unregisterReceiver(mGattUpdateReceiver);
		} catch (IllegalArgumentException e) {
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the code editor.
		appStorage.SRAppActive();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 123) {
			if (resultCode == RESULT_OK) {
				int pos = 0;
				String value = "";
				Bundle mBundle = data.getExtras();
				if (mBundle != null) {
					// The editor returns the position as a string under "set_pos" and the new code
					// under "set_value".
					pos = Integer.parseInt(mBundle.getString("set_pos"));
					value = mBundle.getString("set_value");

				}

				toggleSave(true);
				// Only the code is replaced; the label at that position stays the same.
				lstCode.set(pos, value);
				mUserCodeAdapter.notifyDataSetChanged();

			}
		}
	}
}
