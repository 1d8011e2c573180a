/*
 * Gates entry to another screen, or to an over-the-air update, behind a PIN. onCreate picks the
 * expected PIN and its length from the "PinType" extra: Admin and User read shared preferences,
 * and Developer uses a fixed six-digit value. A text watcher checks the input as soon as the
 * trimmed text reaches the expected length. A match either starts the activity named by the
 * "ClassName" extra or, with "isDFU" set, makes sure Bluetooth is on and tells SecuRemoteSmart.BDA
 * the device is ready for "OvertheAirUpdate". A mismatch shows a dialog that clears the field and
 * reopens the keyboard, and the editor action path runs a similar check that answers with toasts.
 */
package com.pelmeren.securemotesmartapp.main;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.model.MessagesModel;

public class AskPinActivity extends BaseActivity {

	/**
	 * Defaults used when no extras arrive or PinType is none of the three known kinds.
	 */
	private int adminPinLength = 4;
	private String adminPin = "1234", pinType = "Admin", className = "";
	private InputMethodManager inputMethodManager;
	private EditText edtAskPin;
	private boolean isDFU = false;
	private SecuRemoteSmartApp appStorage;
	private Handler handler;
	private MessagesModel messagesModelProgress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));	
		setContentView(R.layout.activity_ask_pin);

		inputMethodManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		handler = new Handler(getMainLooper());
		appStorage = (SecuRemoteSmartApp)getApplicationContext();
		messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages("ProgressAndToast");
		if(getIntent().getExtras() != null)
		{
			// Extras replace the defaults, and the values are also written to the app log file.
			pinType = getIntent().getStringExtra("PinType");
			className = getIntent().getStringExtra("ClassName");
			isDFU = getIntent().getBooleanExtra("isDFU", false);
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AskPinActivity", "Pin Type = " + pinType + ", Class Name = " + className + ", is DFU? = " + isDFU);
		}

		SecuRemoteSmartApp mRemoteSmartApp = (SecuRemoteSmartApp) getApplicationContext();
		SharedPreferences mSharedPreferences = mRemoteSmartApp.getPreferences();
		// Stored PINs fall back to "1234" with length 4 when the preference keys are absent.
		if (pinType.equals("Admin")) {
			adminPin = mSharedPreferences.getString("adminPIN", "1234");
			adminPinLength = mSharedPreferences.getInt("AdminPinLength", 4);
		} else if (pinType.equals("User")) {
			adminPin = mSharedPreferences.getString("user_passwd", "1234");
			adminPinLength = mSharedPreferences.getInt("UserPinLength", 4);
		} else if (pinType.equals("Developer")) {
			adminPin = "123456";
			adminPinLength = 6;
		}

		TextView txtAskBack = (TextView) findViewById(R.id.txt_ask_back);
		txtAskBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		TextView txtAskHeader = (TextView) findViewById(R.id.txt_ask_title);
		TextView txtAskPin = (TextView) findViewById(R.id.txt_ask_pin);

		edtAskPin = (EditText) findViewById(R.id.edt_ask_pin);

		// Admin keeps the header and prompt text from the layout; only User and Developer replace
		// them.
		if(pinType.equals("User")) {
			txtAskHeader.setText("User PIN");
			txtAskPin.setText("Enter User PIN. \n\nDefault User PIN: 1234. Change the default to your own secure PIN.");
		} else if (pinType.equals("Developer")) {
			String deviceName = "SR Device";
			// The developer message names the home-screen alias when one is set, otherwise a
			// generic device name.
			if(SecuRemoteSmart.home_screen_device_alias != null && SecuRemoteSmart.home_screen_device_alias.length() > 0)
				deviceName = SecuRemoteSmart.home_screen_device_alias;

			txtAskHeader.setText("Developer PIN");
			txtAskPin.setText(Messages.getDeveloperPinMessage(deviceName));
		}

		edtAskPin.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {

				// Runs after every edit, including the clear done by the dialog. Nothing happens
				// until the trimmed input has exactly adminPinLength characters: with length 4,
				// typing "12" is ignored and the fourth digit triggers the comparison.
				String adminPins = edtAskPin.getText().toString().trim();
				int length = adminPins.length();
				if(length == adminPinLength) {
					if(adminPin.trim().equals(adminPins)) {
						if(!isDFU) {
							try {
								// The flag is set on the shared application object before the next
								// screen is launched.
								if(pinType.equals("Developer"))
									appStorage.isAskDeveloperPIN = true;
								
								// className must be a fully qualified class name; if it cannot be
								// loaded the error is logged and the user stays on this screen.
								Intent moveIntent = new Intent(AskPinActivity.this, Class.forName(className));
								startActivity(moveIntent);
								finish();
							} catch (ClassNotFoundException e) {
								ApacheUtils.printDebugLog(Log.WARN, "ask PIN screen first "+e.getMessage());
							}

						} else {

							// Request code 2001 ties the enable prompt to onActivityResult, which
							// finishes the same update step once Bluetooth is on.
							if (!appStorage.getBluetoothAdapter().isEnabled()) {
								Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
								startActivityForResult(enableBtIntent, 2001);
							} else {
								if(SecuRemoteSmart.BDA != null)
									SecuRemoteSmart.BDA.deviceIsReadyForCommunication("OvertheAirUpdate", null);
								
								finish();
							}
						}
					} else {
						// Wrong PIN of the right length; the dialog's OK clears the field so the
						// user can try again.
						if(pinType.equals("Developer"))
							showKeyboardDialog(getString(R.string.smart_alert), getString(R.string.smart_validation_admin_pin_message));
						else
							showKeyboardDialog(getString(R.string.smart_alert), "Invalid User PIN");
					}
				}
			}
		});


		edtAskPin.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {

				// Reacts only to an Enter key event, or to a done action that arrives together
				// with a key event.
				if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE)) {
					String adminPins = edtAskPin.getText().toString().trim();
					int length = adminPins.length();
					// This path launches className whatever isDFU is. It reports a wrong PIN and a
					// wrong length with the same toast text, looked up by key in the progress and
					// toast messages.
					if(length == adminPinLength) {
						if(adminPin.trim().equals(adminPins)) {
							try {
								ApacheUtils.printDebugLog(Log.WARN, "ask PIN screen second " + pinType);
								
								if(pinType.equals("Developer"))
									appStorage.isAskDeveloperPIN = true;
								
								Intent moveIntent = new Intent(AskPinActivity.this, Class.forName(className));
								startActivity(moveIntent);
								finish();
							} catch (ClassNotFoundException e) {} 

						} else{
							ApacheUtils.showToast(AskPinActivity.this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_invalid_user_pin").getValue(), Toast.LENGTH_SHORT);
						}
					} else {
						ApacheUtils.showToast(AskPinActivity.this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_invalid_user_pin").getValue(), Toast.LENGTH_SHORT);
					}
				}
				// Returning true consumes the editor action in every case.
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		appStorage.SRAppActive();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2001:
			// If Bluetooth is still off after the prompt, the activity stays open and nothing is
			// sent.
			if((appStorage.getBluetoothAdapter() != null) && appStorage.getBluetoothAdapter().isEnabled()) {
				if(SecuRemoteSmart.BDA != null)
					SecuRemoteSmart.BDA.deviceIsReadyForCommunication("OvertheAirUpdate", null);
				
				finish();
			}
			break;
		}
	}
	
	private void showKeyboardDialog(String title,String msg) {
		final Dialog dialog = new Dialog(this, R.style.DialogActivity);
		dialog.setContentView(R.layout.activity_dialog);
		// Not cancelable, so OK is the only way out, and OK drives the retry.
		dialog.setCancelable(false);
		TextView txtTitle = (TextView)dialog.findViewById(R.id.dialog_title);
		TextView txtMessage = (TextView)dialog.findViewById(R.id.dialog_content);
		Button btnOk = (Button)dialog.findViewById(R.id.dialog_btn_ok);
		final LinearLayout hideLayout = (LinearLayout)dialog.findViewById(R.id.dialog_hide_layout);
		hideLayout.setVisibility(View.GONE);
		txtTitle.setText(title);
		txtMessage.setText(msg);
		btnOk.setOnClickListener(new OnClickListener() { @Override public void onClick(View v) {
			dialog.cancel();
			// The field reset, focus and soft keyboard are posted 100 ms later on the main-looper
			// handler rather than run inside the click.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					edtAskPin.setText("");
					edtAskPin.requestFocus();
					if (inputMethodManager !=null) {
						inputMethodManager.showSoftInput(edtAskPin, InputMethodManager.SHOW_IMPLICIT);
					}
				}
			}, 100);
		}});

		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Only on platforms older than Eclair is the back key routed by hand; newer ones call
		// onBackPressed themselves.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, keyEvent);
	}
	@Override
	public void onBackPressed() {
		// Back simply closes this screen without setting a result.
		finish();
	}

}
