/*
 * Runs at launch to choose the first real screen. When the device supports Bluetooth LE, it clears
 * two preference flags and starts whichever of the remote-operation, update and firmware-version
 * services are not already running. After an optional one-second delay it picks a serial from the
 * local database and opens SecuRemoteSmart for it, or AddSRDeviceScreen when none is usable.
 * Without BLE it shows a blocking dialog whose OK button closes the activity. isBackButtonPress is
 * shared between onBackPressed and the delayed runnable, so backing out during the delay stops the
 * navigation.
 */
package com.pelmeren.securemotesmartapp.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.bgservice.RemoteOperationService;
import com.pelmeren.securemotesmartapp.bgservice.UpdateBackgroundService;
import com.pelmeren.securemotesmartapp.bgservice.VersionCheckServiceFirmwareUpgrade;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.model.DeviceListModel;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.List;

public class SplashScreen extends Activity{

	private SecuRemoteSmartApp appStorage;
	GoogleApiAvailability apiAvailability;

	private MessagesModel messagesModel;

	private boolean isBackButtonPress=false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/** To handle Exception */
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.splashscreenlayout);

		// Loaded before the BLE check because the no-BLE branch reads its message from this model.
		messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");


		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SplashScreen", "SR App onCreate.");

		boolean isBLESupported = getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
		if (isBLESupported) {

			// Assigned only in the BLE branch, so every later use of appStorage, starting with
			// stopRefreshScreen, relies on this path.
			appStorage = (SecuRemoteSmartApp) getApplicationContext();


			stopRefreshScreen();

			//Check if Background services are working properly

			SharedPreferences pref = getApplicationContext().getSharedPreferences("RegIdPref", Context.MODE_PRIVATE);
			String token = pref.getString("regId", "");

			// The remote-operation service is considered only when a registration id is stored; an
			// empty or missing regId skips it.
			if(token.length()>0){

				boolean isRemoteOpeService=appStorage.isServiceRunning(RemoteOperationService.class);

				if(!isRemoteOpeService){

					//Start Remote Operation Service
					Intent RemoteOpeIntent=new Intent(SplashScreen.this,com.pelmeren.securemotesmartapp.bgservice.RemoteOperationService.class);
					RemoteOpeIntent.putExtra("operationtype", "GCM");
					RemoteOpeIntent.putExtra("isForceUpdate", true);
					startService(RemoteOpeIntent);

				}
			}

			// Each service is started only if isServiceRunning reports it absent, so a relaunch
			// sends no new start request to a running service.
			boolean isRunning = appStorage.isServiceRunning(UpdateBackgroundService.class);
			if(!isRunning){
				Intent updateService = new Intent(SplashScreen.this, UpdateBackgroundService.class);
				startService(updateService);
			}

			boolean isFirmwareBadgeServiceRunning = appStorage.isServiceRunning(VersionCheckServiceFirmwareUpgrade.class);
			if(!isFirmwareBadgeServiceRunning){
				Intent firmwareService = new Intent(SplashScreen.this, VersionCheckServiceFirmwareUpgrade.class);
				startService(firmwareService);
			}

			checkType();

		}  else {
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SplashScreen", "BLE is not supported by this android device.");
			ServerMessages serverMessages=Utils.getMessagesByKey(messagesModel.getMessages(),"smart_error_no_ble_message");
			showFeatureDialog(serverMessages.getHeader(),serverMessages.getValue());
		}
	}

	/**
	 * Resets the backgroundsrdeviceremove and marshmallowpermissiondeny preference strings to 0 on
	 * each BLE launch; apply writes them asynchronously.
	 */
	private void stopRefreshScreen() {
		SharedPreferences.Editor editor=appStorage.getPreferences().edit();
		editor.putString("backgroundsrdeviceremove", "0");
		editor.putString("marshmallowpermissiondeny", "0");
		editor.apply();
	}

	//Proceeds at once on a reload, otherwise after a short delay
	private void checkType() {
		// The extra defaults to false, so a plain launch waits 1000 ms before checkSRDevice, while
		// an intent with issplacescreload true goes straight on.
		boolean issplace=getIntent().getBooleanExtra("issplacescreload", false);

		if(!issplace){
			Handler handler = new Handler();

			Runnable runnable = new Runnable() {
				public void run() {

					// Set by onBackPressed; if the user left during the delay, nothing is started
					// and finish has already run.
					if (!isBackButtonPress) {

						String strPref = appStorage.getPreferences().getString("AppUDID", "");

						// The web service call is posted a further 500 ms later only when no
						// SecuRemoteSmart context is current and an AppUDID is stored; otherwise
						// isCalledBackgroundWebService is set instead. checkSRDevice runs right
						// after, so navigation does not wait for the call.
						if ((SecuRemoteSmart.currentActivityContext) == null && strPref != null && strPref.length() > 0) {
							//Call Web Service

							Handler h = new Handler();

							h.postDelayed(new Runnable() {

								@Override
								public void run() {
									appStorage.callWebService();
								}
							}, 500);
						}else{
							appStorage.isCalledBackgroundWebService=true;
						}

						checkSRDevice();

					}
				}
			};
			handler.postDelayed(runnable, 1000);
		}else{

			checkSRDevice();
		}

	}

	//Picks the SR device to open from the local database
	private void checkSRDevice(){

		// Admin state is cleared here and rebuilt at the end from whatever home_screen_device_name
		// holds by then.
		appStorage.setAllowResetAdminInfo(false);
		appStorage.resetAdminDetails();
		appStorage.setIsStatusAll(false);


		boolean isRemoveSRDeviceFromPreference=false;
		String serialnumber="";
		String tempSerialNumber = "";
		boolean isClearStack=true;
		boolean isNonHomeScreenDevice;

		Intent intent;


		// Both isdeviceAvailable and a non-empty existlist are needed; otherwise the outer else
		// opens the invitation screen and the stored home device name is cleared.
		List<String> existlist=appStorage.getDbhelper().existSRDevicesList(true);

		if(appStorage.getDbhelper().isdeviceAvailable() && existlist.size()>0){


			serialnumber=appStorage.getPreferences().getString("home_screen_device_name", "");

			isNonHomeScreenDevice=Messages.isNonHomeScreenDevice(serialnumber);

			// For a non-home-screen serial, a non-empty stored home_serial_number_temp replaces
			// it.
			if(serialnumber!=null && isNonHomeScreenDevice){

				tempSerialNumber=appStorage.getPreferences().getString("home_serial_number_temp", "");

				if(tempSerialNumber!=null && tempSerialNumber.length()>0){
					serialnumber=tempSerialNumber;
				}
			}

			// Falls back to another device when the chosen serial is not in the database or not
			// currently operable by the user. Example: stored serial A is not found, the
			// home-screen list is [B, C], and A is a home-screen device; the loop takes B and
			// stops.
			if(serialnumber!=null && (!appStorage.getDbhelper().checkIsDeviceFound(serialnumber) || !appStorage.getDbhelper().getIsCurrentlyOperableByUserDevice(serialnumber))){


				// Stays true only if every visible device is non-operable; one operable serial
				// clears it and ends the scan, and an empty list leaves it true.
				boolean isVisibleOnlyNonOperableDevice=true;
				List<DeviceListModel> visibleDeviceList = appStorage.getDbhelper().getAllDeviceVisibleList();
				for (DeviceListModel deviceListModel : visibleDeviceList) {
					String serialno = deviceListModel.getSerialNo();
					if (!Messages.isNonOperableDeviece(serialno)) {
						isVisibleOnlyNonOperableDevice=false;
						break;
					}
				}

				appStorage.updateIsNonOperableOnly(isVisibleOnlyNonOperableDevice);

				appStorage.homeScreenSRDeviceList=appStorage.getDbhelper().existSRDevicesList(false);

				if(appStorage.homeScreenSRDeviceList!=null && appStorage.homeScreenSRDeviceList.size()>0){
					for(String serial : appStorage.homeScreenSRDeviceList){
						// isNonHomeScreenDevice does not change inside the loop. For a
						// non-home-screen device the loop never breaks, so tempSerialNumber ends as the last
						// serial in the list.
						if(!isNonHomeScreenDevice){
							serialnumber=serial;
							break;
						}else{
							tempSerialNumber=serial;
						}
					}
				}else if(existlist!=null && existlist.size()>0){

					// Reached only when the home-screen list is null or empty; existlist is
					// already known to be non-empty here, so the same selection runs over it.
					for(String serial : existlist){
						if(!isNonHomeScreenDevice){
							serialnumber=serial;
							break;
						}else{
							tempSerialNumber=serial;
						}
					}

				}
			}

			// A non-empty tempSerialNumber overrides the serial. This includes a temporary serial read above
			// even when the stored serial was kept.
			if(tempSerialNumber!=null && tempSerialNumber.length()>0){
				serialnumber=tempSerialNumber;
			}

			// An empty serial at this point sends the user to the invitation screen in the else
			// branch.
			if (serialnumber != null && serialnumber.length() > 0) {
				//Open home screen
				SecuRemoteSmart.home_screen_device_name=serialnumber;

				// The static name and alias are set before launch, so SecuRemoteSmart and
				// setAdminDetails below read the chosen serial.
				SecuRemoteSmart.home_screen_device_alias=appStorage.getDbhelper().getAliasName(serialnumber);

				intent = new Intent(SplashScreen.this,SecuRemoteSmart.class);
				intent.putExtra("serialnumber", serialnumber);
				intent.putExtra("isFromBackground", false);

				if(isNonHomeScreenDevice) {
					// For a non-home-screen device the back stack is cleared only when
					// SecuRemoteSmart is already the base of a running task; home-screen devices
					// keep the stack.
					isClearStack=isActivityRunning(SecuRemoteSmart.class);

					if(SecuRemoteSmart.BDA!=null && SecuRemoteSmart.BDA.isConnected()){


						// A live BDA connection is sent a disconnect-timer broadcast before the
						// forbridge launch.
						broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER");

					}

					intent.putExtra("forbridge", true);
					
				}else{
					isClearStack=false;
					
					intent.putExtra("forbridge", false);
				}

			} else {
				//No Record found in local database
				//Open Invitation screen
				appStorage.setIsAcceptingInvitation(true);
				// Set so that home_screen_device_name is emptied once the intent is chosen.
				isRemoveSRDeviceFromPreference = true;
				intent = new Intent(SplashScreen.this,AddSRDeviceScreen.class);
				intent.putExtra("BackButton", false);
			}

			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
					"Splash Screen", "Current Serial Number = "+ serialnumber);
		} else {
			//No Record found in local database
			//Open Invitation screen
			appStorage.setIsAcceptingInvitation(true);
			isRemoveSRDeviceFromPreference = true;
			intent = new Intent(SplashScreen.this,AddSRDeviceScreen.class);
			intent.putExtra("BackButton", false);
		}

		// Runs in every branch; in the invitation branches it uses whatever static name
		// SecuRemoteSmart already held.
		appStorage.setAdminDetails(SecuRemoteSmart.home_screen_device_name);


		if (isRemoveSRDeviceFromPreference) {
			SharedPreferences.Editor editor = appStorage.getPreferences().edit();
			editor.putString("home_screen_device_name", "");
			editor.apply();
		}

		if(isClearStack) {
			// FLAG_ACTIVITY_CLEAR_TASK takes effect only together with FLAG_ACTIVITY_NEW_TASK, so
			// both are added whenever the stack is cleared.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		startActivity(intent);
		// Finishing removes the splash, so pressing back on the next screen does not return here.
		finish();



	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1111 closes the splash when its result comes back; every other code is
		// ignored.
		switch (requestCode) {
			case 1111:
				finish();
				break;
			default:
				break;
		}
	}


	/**
	 * Scans every running task and compares the class's canonical name with each task's base
	 * activity, ignoring case. It returns true on the first match and false when none matches.
	 */
	protected Boolean isActivityRunning(Class activityClass)
	{
		ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

		for (ActivityManager.RunningTaskInfo task : tasks) {
			if (activityClass.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName()))
				return true;
		}

		return false;
	}

	private void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	/**
	 * The dialog cannot be cancelled, so only OK dismisses it, and OK also finishes the activity;
	 * the hide layout is removed from view.
	 */
	private void showFeatureDialog(String title,String msg){

		final Dialog dialog=new Dialog(this,R.style.DialogActivity);

		dialog.setContentView(R.layout.activity_dialog);
		dialog.setCancelable(false);

		TextView txtTitle = (TextView)dialog.findViewById(R.id.dialog_title);
		TextView txtMessage = (TextView)dialog.findViewById(R.id.dialog_content);
		Button btnOk = (Button)dialog.findViewById(R.id.dialog_btn_ok);
		LinearLayout lnrHideLayout = (LinearLayout)dialog.findViewById(R.id.dialog_hide_layout);
		lnrHideLayout.setVisibility(View.GONE);

		txtTitle.setText(title);
		txtMessage.setText(msg);

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				finish();
			}
		});

		dialog.show();
	}


	@Override
	protected void onResume() {
		super.onResume();

	}

	@SuppressWarnings("deprecation")
	public boolean onKeyDown(int iKeyCode, KeyEvent event)
	{
		// On SDK levels below ECLAIR, the first non-repeated back key press is routed to
		// onBackPressed; the event is still passed on to super.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && iKeyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0)
		{
			onBackPressed();
		}

		return super.onKeyDown(iKeyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Set before finish so the pending runnable in checkType skips the device lookup and the
		// launch.
		isBackButtonPress=true;

		finish();

	}

}
