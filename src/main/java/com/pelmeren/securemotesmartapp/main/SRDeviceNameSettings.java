/*
 * Lets the user rename a device's alias, either a device picked from a list (serial number and
 * current alias arrive as intent extras) or the home-screen device held in static fields of
 * SecuRemoteSmart. initialization reads the extras, prefills the name, keeps Save disabled until
 * the first edit and shows a read-only location row when the database has one. Save accepts a
 * trimmed name of at least three characters. saveSRDeviceName then renames the device in the
 * database, keeps the home-screen alias and preferences in step, broadcasts the change and closes
 * the screen.
 */
package com.pelmeren.securemotesmartapp.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Messages;

public class SRDeviceNameSettings extends BaseActivity {

	private TextView txtSave;
	private TextView txtCancel;
	private EditText edtaliasPin;
	private SecuRemoteSmartApp appStorage;
	/**
	 * Set from the "isFromListScreen" extra; it chooses the device that is both prefilled and
	 * renamed on save.
	 */
	boolean isFromListScreen = false;
	/**
	 * Guards the text watcher so Save is enabled and recoloured only on the first text change.
	 */
	private boolean isTouched = false;
	/**
	 * Stays empty unless the list path supplies it; getStringExtra can yield null, hence the null
	 * checks wherever it is used.
	 */
	private String DeviceSerialNumber = "";
	RelativeLayout reldevicelocation;
	TextView txtdevicelocation;
	private EditText edtSrDeviceLocation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.srdevicaaliasscreen);
		// Cancel, back and the home-screen save path all finish with this cancelled result; only
		// the list-path save replaces it with RESULT_OK.
		setResult(RESULT_CANCELED);
		isTouched = false;
		// Must run before the listeners are attached, because it assigns txtSave and txtCancel.
		initialization();
		txtCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		txtSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String alias = edtaliasPin.getText().toString().trim();
				if (alias != null && alias.length() > 0) {
					// The length is measured after trimming, so "  ab " counts as 2 and is
					// rejected while "abc" is saved.
					if (alias.length() >= 3) {
						saveSRDeviceName(alias);
					} else {
						// Save is re-enabled with its active colour so the user can retry after
						// the alert.
						txtSave.setEnabled(true);
						txtSave.setTextColor(Color.parseColor("#519AEC"));
						DisplayALert(getString(R.string.smart_alert),
								getString(R.string.smart_alert_enter_device_name_valid), true);
					}
				} else {
					txtSave.setEnabled(true);
					txtSave.setTextColor(Color.parseColor("#519AEC"));
					DisplayALert(getString(R.string.smart_alert),
							getString(R.string.smart_alert_enter_device_name), true);
				}

			}

		});
	}

	private void saveSRDeviceName(String passedName) {
		// On the list path an empty or null serial makes Save do nothing, and the screen stays
		// open.
		if (isFromListScreen) {
			if (DeviceSerialNumber != null && !DeviceSerialNumber.equalsIgnoreCase("")) {
				appStorage.getDbhelper().renameDevice(DeviceSerialNumber, passedName);
				// Renaming the device shown on the home screen also updates its static alias so
				// both views agree.
				if (DeviceSerialNumber.equalsIgnoreCase(SecuRemoteSmart.home_screen_device_name)) {
					SecuRemoteSmart.home_screen_device_alias = passedName;
					SecuRemoteSmart.savePreferences();
				}
				updateBroadCast("com.pelmeren.hickorysmart.ACTION_DEVICE_NAME_CHANGED", null);
				ApacheUtils.showToast(this, Messages.getAliasNameChangedMessage(passedName, this), 0);
				setResult(RESULT_OK);
				finish();
			}
		} else {
			// On the home path nothing happens unless a home-screen device name is set.
			if (SecuRemoteSmart.home_screen_device_name != null) {
				appStorage.getDbhelper().renameDevice(SecuRemoteSmart.home_screen_device_name, passedName);
				ApacheUtils.showToast(this, Messages.getAliasNameChangedMessage(passedName, this), 0);
				updateBroadCast("com.pelmeren.hickorysmart.ACTION_DEVICE_NAME_CHANGED", null);
				SecuRemoteSmart.home_screen_device_alias = passedName;
				SecuRemoteSmart.savePreferences();
				finish();
			}
		}
	}

	private void initialization() {
		txtSave = (TextView) findViewById(R.id.srdevicealiassetting_txt_save);
		edtaliasPin = (EditText) findViewById(R.id.srdevicealiasscreen_edtaliasname);
		txtCancel = (TextView) findViewById(R.id.createaccountscreen_backscreen);
		appStorage = (SecuRemoteSmartApp) getApplicationContext();
		reldevicelocation = (RelativeLayout) findViewById(R.id.reldevicelocation);
		txtdevicelocation = (TextView) findViewById(R.id.txtdevicelocation);
		edtSrDeviceLocation = (EditText) findViewById(R.id.srdevicealiasscreen_edtlocation);

		// Without any extras the screen falls back to editing the home-screen device.
		if (getIntent().getExtras() != null) {
			isFromListScreen = getIntent().getBooleanExtra("isFromListScreen", false);
			if (isFromListScreen) {
				DeviceSerialNumber = getIntent().getStringExtra("DeviceSerialNumber");
				String DeviceAliasName = getIntent().getStringExtra("DeviceAliasName");
				edtaliasPin.setText(DeviceAliasName);
			} else {
				edtaliasPin.setText(SecuRemoteSmart.home_screen_device_alias);
			}
		} else {
			edtaliasPin.setText(SecuRemoteSmart.home_screen_device_alias);
		}

		// Puts the cursor at the trimmed length, which is the end of the text unless the alias has
		// trailing spaces.
		edtaliasPin.setSelection(edtaliasPin.getText().toString().trim().length());
		// The watcher is added only after setText above, so prefilling the name does not count as
		// an edit.
		txtSave.setEnabled(false);
		txtSave.setTextColor(getResources().getColor(R.color.colorNewDark));

		// Save becomes active on the first edit of the name
		edtaliasPin.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!isTouched) {
					isTouched = true;
					txtSave.setEnabled(true);
					txtSave.setTextColor(Color.parseColor("#519AEC"));
				}
			}
		});

		String srDeviceLocation;
		// A list-path launch with no serial looks up the home-screen device's location instead.
		if (isFromListScreen) {
			if (DeviceSerialNumber != null && !DeviceSerialNumber.equalsIgnoreCase("")) {
				srDeviceLocation = appStorage.getDbhelper().getSRDeviceLocation(DeviceSerialNumber);
			} else {
				srDeviceLocation = appStorage.getDbhelper().getSRDeviceLocation(SecuRemoteSmart.home_screen_device_name);
			}
		} else {
			srDeviceLocation = appStorage.getDbhelper().getSRDeviceLocation(SecuRemoteSmart.home_screen_device_name);
		}
		// A stored location is shown but not editable; without one both location views are removed
		// from the layout.
		if (srDeviceLocation != null && srDeviceLocation.length() > 0) {
			reldevicelocation.setVisibility(View.VISIBLE);
			txtdevicelocation.setVisibility(View.VISIBLE);
			edtSrDeviceLocation.setText(srDeviceLocation);
			edtSrDeviceLocation.setEnabled(false);
		} else {
			reldevicelocation.setVisibility(View.GONE);
			txtdevicelocation.setVisibility(View.GONE);
		}

	}

	private void DisplayALert(String title, String msg, boolean isalert) {
		// When the application object reports it is not running, no alert is shown at all.
		if (appStorage.isAppRunning()) {
			Intent notificationActivityIntent = new Intent(SRDeviceNameSettings.this,
					DialogActivity.class);
			notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationActivityIntent.putExtra("Title", title);
			notificationActivityIntent.putExtra("Content", msg);
			notificationActivityIntent.putExtra("isSingleButton", isalert);
			startActivity(notificationActivityIntent);
		}

	}

	private void updateBroadCast(String action, String value) {
		try {
			Intent intent = new Intent(action);
			// Both callers pass null, so the "type" extra is always null here.
			intent.putExtra("type", value);
			sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Notifies the application object each time this screen comes back to the foreground.
		appStorage.SRAppActive();
	}

}
