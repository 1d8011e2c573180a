/*
 * Edits an operation timeout in seconds, prefilled from the "WhatTime" extra and returned under
 * the same key with RESULT_OK. A text watcher keeps the field below 21 while the user types, and
 * the keyboard's Done action calls saveData, which accepts only 1 to 20. An out-of-range or empty
 * entry instead opens a dialog whose OK button refocuses the field and reopens the keyboard. Back
 * finishes without setting a result.
 */
package com.pelmeren.securemotesmartapp.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;

public class OperationTimeScreen extends Activity {

	private TextView txtTitle, txtBack, txt_interval, txtHelp;
	private EditText edt_interval;
	String WhatTime = "";

	private SecuRemoteSmartApp appStorage;

	private String preNum = "";
	/**
	 * Raised just before the watcher calls setText itself, so the nested onTextChanged that this
	 * causes returns at once instead of re-validating or looping.
	 */
	boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				OperationTimeScreen.this));
		setContentView(R.layout.activity_interval_screen);
		appStorage = (SecuRemoteSmartApp) getApplicationContext();

		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {

			WhatTime = mBundle.getString("WhatTime");

		}
		initComponent();
		setComponent();
	}

	private void initComponent() {

		txtBack = (TextView) findViewById(R.id.title_bar_back);
		txtTitle = (TextView) findViewById(R.id.title_bar_header);
		txtHelp = (TextView) findViewById(R.id.title_bar_help);
		txtHelp.setVisibility(View.VISIBLE);
		txt_interval = (TextView) findViewById(R.id.txt_adv_int);
		edt_interval = (EditText) findViewById(R.id.edt_adv_int);
	}

	private void setComponent() {
		txtTitle.setText(getString(R.string.sr_operation_timeout_settings));
		txtBack.setText(getString(R.string.smart_back));
		txtBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		txt_interval
				.setText("This option allows user to set Operation Timeout in seconds for SR Device");

		// Set before the watcher is attached, so the starting value is not filtered.
		edt_interval.setText(WhatTime + "");

		// Caps input at two characters, so the highest value the watcher ever parses is 99.
		edt_interval.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				2) });

		edt_interval.setSelection(edt_interval.getText().length());

		edt_interval.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {

					saveData();

				}
				// Returns true for every action, so the editor consumes even the actions that are
				// not Done.
				return true;
			}
		});

		edt_interval.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (flag == true) {
					flag = false;
					return;
				}

				String strEnteredVal = edt_interval.getText().toString();

				if (strEnteredVal.equals("")) {
					return;
				}

				// For example, with "5" shown, typing "2" gives "52", which is 21 or more, so "5"
				// is restored from preNum; "07" is under 21, so it is rewritten as "7" and stored
				// as the last accepted text.
				int num = Integer.parseInt(strEnteredVal);
				flag = true;
				if (num < 21) {

					edt_interval.setText("" + num);
					preNum = strEnteredVal;
				} else {
					edt_interval.setText(preNum);
				}

				// Moves the cursor to the end, since replacing the text would otherwise leave it
				// elsewhere.
				edt_interval.setSelection(edt_interval.getText().length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		appStorage.SRAppActive();
	}

	private void saveData() {

		String rtime = edt_interval.getText().toString();
		if (rtime == null || rtime.equalsIgnoreCase("")) {
			showKeyboardDialog(getString(R.string.smart_alert), "Please enter Operation Timeout");
			return;
		}

		int value = Integer.valueOf(rtime);

		// The watcher already stops values of 21 or more, so this mainly catches 0, which takes
		// the "< 1" branch.
		if (value >= 1 && value <= 20) {

			Intent mIntent = new Intent();
			mIntent.putExtra("WhatTime", edt_interval.getText().toString().trim());
			setResult(RESULT_OK, mIntent);
			finish();
		} else if (value < 1) {
			showKeyboardDialog(getString(R.string.smart_alert), "Operation Timeout must be greater than 1 Second");
		} else if (value > 20) {
			showKeyboardDialog(getString(R.string.smart_alert), "Operation Timeout must be less than 21 Second");
		}
	}

	/**
	 * Builds a non-cancelable dialog with a single OK button by hiding dialog_hide_layout. OK
	 * closes it, returns focus to the timeout field and, after 200 ms, asks the input method
	 * manager to show the keyboard for that field.
	 */
	private void showKeyboardDialog(String title, String msg) {
		final Dialog dialog = new Dialog(this, R.style.DialogActivity);
		dialog.setContentView(R.layout.activity_dialog);
		dialog.setCancelable(false);

		TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView txtMessage = (TextView) dialog
				.findViewById(R.id.dialog_content);
		Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		LinearLayout layout = (LinearLayout) dialog
				.findViewById(R.id.dialog_hide_layout);

		layout.setVisibility(View.GONE);

		txtTitle.setText(title);
		txtMessage.setText(msg);

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				edt_interval.requestFocus();
				edt_interval.setSelection(edt_interval.getText().length());

				// Reopen the soft keyboard shortly after the dialog is dismissed
				edt_interval.postDelayed(new Runnable() {
					@Override
					public void run() {
						InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						keyboard.showSoftInput(edt_interval, 0);
					}
				}, 200);
			}
		});

		dialog.show();
	}


}
