/*
 * Shows a sound-details screen where each play icon passes one raw sound resource id to playSound,
 * with a back link in the title bar. onCreate first binds views and listeners in settingComponent.
 * Then checkSoftwareRevision uses the home-screen serial and the BDA software check to decide
 * whether the pair, lock, unlock, low-battery and deadbolt rows and their dividers stay shown.
 * Those layout fields are filled only in settingComponent, so hideViews depends on that call
 * having run first. onResume reports the app as active to the application object.
 */
package com.pelmeren.securemotesmartapp.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;

public class SoundNotification extends BaseActivity {

	private LinearLayout ll_sound_pair;
	private LinearLayout ll_sound_lock;
	private LinearLayout ll_sound_unlock;
	private LinearLayout ll_sound_lowbattery;
	private LinearLayout ll_sound_deadbolt;

	private View view_below_dis;
	private View view_below_pair;
	private View view_below_lock;
	private View view_below_unlock;
	private View view_below_battery;
	private SecuRemoteSmartApp appStorage;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installed before the layout is set, so an uncaught exception on any thread from here on
		// goes to an ExceptionHandler bound to this activity.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.sound_notification);
		appStorage = (SecuRemoteSmartApp) getApplicationContext();

		// Read from a static on SecuRemoteSmart rather than from the intent; it must be non-null,
		// since checkSoftwareRevision calls startsWith on it.
		final String serialNumber= SecuRemoteSmart.home_screen_device_name;


		// Must come before checkSoftwareRevision, because the row and divider fields used by
		// hideViews are assigned only here.
		settingComponent();

		checkSoftwareRevision(serialNumber);

	}

	/**
	 * Keeps the extra rows only when the serial starts with DOOR-33 and BDA reports a passing
	 * software check. A DOOR-33 serial with checksoftwareVer false hides them, and any other
	 * prefix hides them without asking BDA.
	 */
	private void checkSoftwareRevision(String serialNumber) {

		if(serialNumber.startsWith("DOOR-33")){
			if(!SecuRemoteSmart.BDA.checksoftwareVer()){
				hideViews();
			}
		}else {
			hideViews();
		}
	}

	/**
	 * Hides five feature rows and five divider views; the connect, failure and disconnect play
	 * icons are not touched here.
	 */
	private void hideViews(){
		ll_sound_pair.setVisibility(View.GONE);
		ll_sound_lock.setVisibility(View.GONE);
		ll_sound_unlock.setVisibility(View.GONE);
		ll_sound_lowbattery.setVisibility(View.GONE);
		ll_sound_deadbolt.setVisibility(View.GONE);

		view_below_dis.setVisibility(View.GONE);
		view_below_pair.setVisibility(View.GONE);
		view_below_lock.setVisibility(View.GONE);
		view_below_unlock.setVisibility(View.GONE);
		view_below_battery.setVisibility(View.GONE);
	}

	private void settingComponent() {
		TextView txtBack = (TextView) findViewById(R.id.title_bar_back);
		TextView txtTitle = (TextView) findViewById(R.id.title_bar_header);
		TextView txtHelp = (TextView) findViewById(R.id.title_bar_help);

		txtBack.setText(getString(R.string.smart_back));
		txtTitle.setText(getString(R.string.app_sound_details));
		// INVISIBLE rather than GONE keeps the help view's space in the title bar, so the title
		// keeps its layout position.
		txtHelp.setVisibility(View.INVISIBLE);

		txtBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onBackPressed();
			}
		});

		// Each of the eight play icons gets its own listener that passes exactly one R.raw id to
		// playSound.
		ImageView imgConnectPlay 		= (ImageView)findViewById(R.id._connect_play);
		imgConnectPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playSound(R.raw.connect);

			}
		});
		ImageView imgFailurePlay 		= (ImageView)findViewById(R.id._failure_play);
		imgFailurePlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playSound(R.raw.error);

			}
		});
		ImageView imgDisconnectPlay 	= (ImageView)findViewById(R.id._disconnect_play);
		imgDisconnectPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				playSound(R.raw.disconnect);

			}
		});
		ImageView imgPairPlay 			= (ImageView)findViewById(R.id._pair_play);
		imgPairPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playSound(R.raw.pair);

			}
		});
		ImageView imgLockPlay 			= (ImageView)findViewById(R.id._lock_play);
		imgLockPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playSound(R.raw.lock);

			}
		});
		ImageView imgUnlockPlay 		= (ImageView)findViewById(R.id._unlock_play);
		imgUnlockPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playSound(R.raw.unlock);

			}
		});
		ImageView imgLowBatteryPlay 	= (ImageView)findViewById(R.id._low_battery_play);
		imgLowBatteryPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playSound(R.raw.low_battery);

			}
		});
		ImageView imgDeadboltJammedPlay = (ImageView)findViewById(R.id._deadbolt_jammed_play);
		imgDeadboltJammedPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playSound(R.raw.deadbolt_jamb);

			}
		});

		// These are the views hideViews changes; they are assigned after the listeners.
		ll_sound_pair 			= (LinearLayout)findViewById(R.id.ll_sound_pair);
		ll_sound_lock 			= (LinearLayout)findViewById(R.id.ll_sound_lock);
		ll_sound_unlock 		= (LinearLayout)findViewById(R.id.ll_sound_unlock);
		ll_sound_lowbattery 	= (LinearLayout)findViewById(R.id.ll_sound_lowbattery);
		ll_sound_deadbolt 		= (LinearLayout)findViewById(R.id.ll_sound_deadbolt);

		view_below_dis          = findViewById(R.id.view_below_dis);
		view_below_pair 		= findViewById(R.id.view_below_pair);
		view_below_lock 		= findViewById(R.id.view_below_lock);
		view_below_unlock 		= findViewById(R.id.view_below_unlock);
		view_below_battery 		= findViewById(R.id.view_below_battery);

	}

	private void playSound(int id){

	}


	@Override
	protected void onResume() {
		super.onResume();
		// Marks the app active each time this screen comes back to the foreground.
		appStorage.SRAppActive();
	}

}
