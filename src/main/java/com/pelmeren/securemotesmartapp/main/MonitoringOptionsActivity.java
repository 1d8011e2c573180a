/*
 * Lets the user choose a monitoring mode, BLE or GPS, from a single-choice list and stores the
 * choice by its row index. onCreate opens the "ISSKEY-prefs" preferences, wires the views in
 * initComponent, and hands the two-row list to TxPowerValueAdapter, preselecting the saved index
 * (0 if none is stored). Done writes the adapter's current position under "MonitoringOptions" and
 * returns RESULT_OK. Back finishes with the RESULT_CANCELED set in onCreate and saves nothing.
 */
package com.pelmeren.securemotesmartapp.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.adapter.TxPowerValueAdapter;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.model.DevKitModel;

import java.util.ArrayList;

public class MonitoringOptionsActivity extends BaseActivity implements View.OnClickListener {

	private SharedPreferences sharedPreferences;
	private TxPowerValueAdapter txPowerValueAdapter;
	/**
	 * The same list the adapter shows; onClick checks it again before saving.
	 */
	private ArrayList<DevKitModel> arrayList;
	private ListView txPowerList;
	private SecuRemoteSmartApp appStorage;

	/**
	 * Function to create Monitoring Options value List
	 */
	private ArrayList<DevKitModel> getTxPowerModeList() {
		// The order of the rows fixes what each stored number means: 0 is BLE and 1 is GPS.
		ArrayList<DevKitModel> arrayList = new ArrayList<DevKitModel>();
		DevKitModel devKitModel = new DevKitModel();
		devKitModel.setName(getString(R.string.app_ble));
		arrayList.add(devKitModel);

		devKitModel = new DevKitModel();
		devKitModel.setName(getString(R.string.app_gps));
		arrayList.add(devKitModel);
		return arrayList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.txpower_value_settings);// set main view
		setResult(Activity.RESULT_CANCELED);
		appStorage = (SecuRemoteSmartApp) getApplicationContext();

		sharedPreferences = getSharedPreferences("ISSKEY-prefs", MODE_PRIVATE);
		// This must run before the adapter block below, because it assigns txPowerList.
		initComponent();// init components

		arrayList = getTxPowerModeList();
		// getTxPowerModeList always returns two rows, so this branch always runs, and
		// txPowerValueAdapter is set before Done can use it.
		if (arrayList != null && arrayList.size() > 0) {
			txPowerValueAdapter = new TxPowerValueAdapter(MonitoringOptionsActivity.this);
			// The saved index is passed to the adapter as it is; a first run gets 0, which selects
			// BLE.
			txPowerValueAdapter.setCurrentPosition(sharedPreferences.getInt("MonitoringOptions", 0));
			txPowerValueAdapter.setArrayList(arrayList);
			txPowerList.setAdapter(txPowerValueAdapter);
			txPowerValueAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Function to get the component from main screen
	 */
	private void initComponent() {
		TextView txtBack = (TextView) findViewById(R.id.txtBack);// titlebar back button
		txtBack.setOnClickListener(this);

		TextView txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);
		txtHeaderTitle.setText(getString(R.string.monitoring_options));

		TextView txtDone = (TextView) findViewById(R.id.txtDone);// titlebar done button
		txtDone.setOnClickListener(this);

		txPowerList = (ListView) findViewById(R.id.txPowerList);// ListView

		TextView txtInfos = (TextView) findViewById(R.id.txtInfos);// info text
		txtInfos.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.txtBack:// actionbar back option click
				onBackPressed();
				break;
			case R.id.txtDone:// actionbar done option click
				if (arrayList != null && arrayList.size() > 0) {
					// For example, if the user taps GPS the adapter position is 1, 1 is stored,
					// and GPS is preselected the next time the screen opens.
					savePreferenceData("MonitoringOptions", txPowerValueAdapter.getCurrentPosition());
				}
				Intent intent = new Intent();
				// The Intent carries no extras, so the caller learns only that the user pressed
				// Done and must read the preference itself.
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Method to save pre-defined data for particular key
	 */
	private void savePreferenceData(String key, int value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so a later getInt already sees the new value.
		editor.apply();

	}

	@Override
	protected void onResume() {
		super.onResume();
		appStorage.SRAppActive();
	}

	// Handle the hardware back key on old platforms
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Only platforms older than Eclair need this, because they never call onBackPressed on
		// their own.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR){
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				onBackPressed();
			}
		} 
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Finishes without calling super and without saving, so the result stays RESULT_CANCELED.
		finish();
	}
}
