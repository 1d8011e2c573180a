package com.pelmeren.securemotesmartapp.main;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.PelmerenDeviceActor;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.common.ValidateLogin;
import com.pelmeren.securemotesmartapp.data.MjpegView;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import java.util.ArrayList;
import java.util.List;

public class SecuRemoteSmart extends AppCompatActivity implements
		NavigationView.OnNavigationItemSelectedListener,View.OnClickListener,ValidateLogin.OnvalidateSuccessListener{

	public List<String> homeScreenSRDeviceListTemp;
	public static PelmerenDeviceActor BDA;
	public static SharedPreferences mySharedPrefs;
	public static String home_screen_device_name = "";
	public static String home_screen_device_alias = "";
	public static String user_passwd = "1234";
	public static int currentIndex = 0;
	public PagesAdapter homePageAdapter;
	private SecuRemoteSmartApp appStorage;
	private ImageView imguserlist, imgSettings, imgAuditTrail,imgAccessCode, imgHelpCenter;
	private ViewPager pager;
	private float x1, x2;
	private int nextMoveBy;
	private TextView txtLogicalName;
	private ImageView btnStatus;
	private int actualNumCount, totalItems;
	private boolean isNavDialogShowing;
	private MessagesModel messagesModel;
	private Boolean mb_is_spinning;
	private LinearLayout home_door_top_bar, ll_flip_layout;
	private ImageView ivSwipeLeft, ivSwipeRight;
	private boolean isViewFlipping ;
	private boolean isFlipCanceled ;
	private boolean isFlipViewVissible;
	private boolean isStatusSet;
	private Handler handlerStatusNormal;
	private Runnable runnableStatusNormal;


	/** Manage the indexing and other initialization details
	 * of view pager.
	 * @param setIndex true to set the currentItem
	 */
	private void viewPagerIndexUpdate(boolean isAllowSetCurrentItem, boolean setIndex, boolean isMakeIndex){
		// Rebuild only when the stored device is in the list. Otherwise the current pages and
		// counts are kept.
		if(isMakeIndex && appStorage.homeScreenSRDeviceList!=null && home_screen_device_name!=null &&
				appStorage.homeScreenSRDeviceList.contains(home_screen_device_name)){

			actualNumCount = appStorage.homeScreenSRDeviceList.size();

			//clear existing pager data
			if (homeScreenSRDeviceListTemp != null)
				homeScreenSRDeviceListTemp.clear();
			if(homeScreenSRDeviceListTemp==null)
				homeScreenSRDeviceListTemp = new ArrayList<>();
			// A single device is not repeated, and the swipe arrows are hidden.
			if(actualNumCount==1){
				totalItems  = actualNumCount;
				ivSwipeLeft.setVisibility(View.GONE);
				ivSwipeRight.setVisibility(View.GONE);
			}else{
				// With more than one device the list repeats 200 times, so the pager seems endless
				// in both directions. For example, 3 devices give 600 pages.
				totalItems  = actualNumCount * 200;
				ivSwipeLeft.setVisibility(View.VISIBLE);
				ivSwipeRight.setVisibility(View.VISIBLE);
			}
			for(int i=0;i<totalItems;i++){
				// Page i shows device i % actualNumCount, so every block keeps the stored device
				// order.
				int posToInsert = i%actualNumCount;
				homeScreenSRDeviceListTemp.add(appStorage.homeScreenSRDeviceList.get(posToInsert));
			}
		}

		if(isAllowSetCurrentItem && homeScreenSRDeviceListTemp!=null && home_screen_device_name!=null && homeScreenSRDeviceListTemp.contains(home_screen_device_name)){

			ApacheUtils.printDebugLog(5, "Home SR NO " + home_screen_device_name + " index is: " + currentIndex);
			if(actualNumCount==1){
				 currentIndex = appStorage.homeScreenSRDeviceList.indexOf(home_screen_device_name);
			}else{
				int currentIndexTemp = appStorage.homeScreenSRDeviceList.indexOf(home_screen_device_name);
				// Start in the middle block so there is room to swipe either way. For example, 3
				// devices with the current one at index 2 give page 302, and 302 % 3 = 2 maps back
				// to that device.
				currentIndex = actualNumCount*100 + currentIndexTemp;
			}
			if(setIndex)
				pager.setCurrentItem(currentIndex);

			homePageAdapter.notifyDataSetChanged();

		}
	}
	/**Initialize the top and bottom bar for pager
	 * if isOnCreate == true it will cover view pager initialization and all the components*/
	private void intTopButtomBar(boolean isOnCreate, boolean isPagerAdapterUpdate, boolean isAllowSetCurrentItem){
		// On create, the page list is built before the adapter is attached, so the adapter sees
		// the full count.
		if(isOnCreate) {
			viewPagerIndexUpdate(false, false, true);
			if (isPagerAdapterUpdate)
				homePageAdapter = new PagesAdapter(getSupportFragmentManager());
			pager.setAdapter(homePageAdapter);
			// Keeps only one page on each side alive.
			pager.setOffscreenPageLimit(1);
		}

		// Runs on every call. It recomputes currentIndex and, when allowed, moves the pager there.
		viewPagerIndexUpdate(isAllowSetCurrentItem, isAllowSetCurrentItem, false);
		pager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean willProvideScrollFunctionality = false;
				boolean willEnableSwipe= false;
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {

						// Camera fetching stays paused while a finger is down or moving. It is
						// re-enabled only on release.
						MjpegView.isAllowFetchingCamera=false;
						x1 = event.getX();
						break;
					}
					case MotionEvent.ACTION_UP: {
						x2 = event.getX();
						float deltaX = x2 - x1;
						int moveDis =(int) Math.abs(deltaX);
						// Swipes of 700 px or more keep camera fetching off. Only moves over 150
						// px set a direction.
						if(moveDis<700)
							MjpegView.isAllowFetchingCamera=true;
						else
							MjpegView.isAllowFetchingCamera=false;
						if (moveDis != 0) {
							willEnableSwipe = true;
						}
						if(moveDis >150)
						{
							if (x1 > x2) { // swipe left
								nextMoveBy = 1;
							} else if(x1 < x2) {// swipe right
								nextMoveBy = -1;
							}
						}
						// Reset so the next gesture starts from fresh coordinates.
						x1 = x2 = 0;
						break;
					}
					case MotionEvent.ACTION_MOVE:
						MjpegView.isAllowFetchingCamera=false;
						break;
				}
				// While a remote operation runs, any touch that moved shows the navigation dialog,
				// unless one is already showing.
				if (appStorage.isRemoteOperationInProgress) {
					willProvideScrollFunctionality = true;
					if (!isNavDialogShowing && willEnableSwipe) {
						ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),"smart_alert_remote_navigation_meg");
						showNavigateDialog(serverMessages.getHeader(),serverMessages.getValue(),"AllowSwipe");
					}
				}else if(BDA!=null){
					// A dropped link means a new connection must be made before the next
					// operation.
					if(!BDA.isConnected())
						BDA.isConectionDone = false;

					if (mb_is_spinning){
						willProvideScrollFunctionality=true;
					}else{
						willProvideScrollFunctionality=false;
					}
				}

				// Returning true consumes the touch and stops the pager from paging. This happens
				// while a remote operation is running, or when mb_is_spinning is true with BDA
				// set.
				return willProvideScrollFunctionality;
			}
		});

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Ignore reselection of the same page and events that come before the list is
				// built.
				if(currentIndex!=position && (homeScreenSRDeviceListTemp != null && homeScreenSRDeviceListTemp.size() >0)) {
					if(!appStorage.getPreferences().getBoolean("isOnlyNonOperableDevice",false)) {
						if (Messages.isNonHomeScreenDevice(home_screen_device_name) &&
								appStorage.getDbhelper().isHomeScreenDeviceFound())
							appStorage.isHomeNonOperableDevice = true;
						else
							appStorage.isHomeNonOperableDevice = false;
						cameraLoadingStop();
					}
					// Update the name first. makeBDA, showBattery and the checks below all read
					// home_screen_device_name.
					home_screen_device_name = homeScreenSRDeviceListTemp
							.get(position);
					home_screen_device_alias = appStorage.getDbhelper()
							.getAliasName(home_screen_device_name);
					txtLogicalName.setText(home_screen_device_alias);
					savePreferences();
					currentIndex = position;
					makeBDA();
					showBattery();
					componentManagement(home_screen_device_name);
					try {
						validateCurrentAccount(home_screen_device_name);
						if(appStorage.firmwareUpgradeDevices!=null && appStorage.firmwareUpgradeDevices.size() >0){
							if(appStorage.firmwareUpgradeDevices.contains(home_screen_device_name)
									&& !isViewFlipping){
								isFlipCanceled = false;
								flipFimrwareView();
							}
							else if (isFlipViewVissible){
								isFlipCanceled = true;
								clearFlipAnim();
							}
						}
					}catch (Exception e){
						SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SecuRemoteSmart", "@intTopButtomBar: Exception = "+e.getMessage());
					}
					updateNavigationMenu();
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// In SETTLING the pager is moving to a new device. The queued operations, scanning
				// and the GATT link of the old device are dropped here.
				if (state == ViewPager.SCROLL_STATE_SETTLING) {
					try {
						setContinuousCallingHandler(false);
						// The disconnect-timer broadcast is posted 100 ms later and carries
						// whatever device name is current by then.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								updateBroadCast("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER",home_screen_device_name);
							}
						}, 100);

						if(BDA!=null) {
							if (BDA.operationQueue != null)
								BDA.operationQueue.clear();

							appStorage.setScanAllow(false);
							appStorage.isAllowBLEConnection = false;
							BDA.scanDeviceObject(false, false);
							if (BDA.isConnected()) {
								try {
									if (BDA.getmBluetoothGatt() != null) {
										// The getter is checked again before close because
										// disconnect may already have cleared the GATT.
										BDA.getmBluetoothGatt().disconnect();
										if (BDA.getmBluetoothGatt() != null)
											BDA.getmBluetoothGatt().close();

										BDA.setConnected(false);
										BDA.setmBluetoothGatt(null);
									}
								} catch (Exception e) {

								}
								if (BDA.isSoundPlay()) {
									BDA.setSoundPlay(false);
									playSound(R.raw.disconnect);
								}
							} else {
								if (isStatusSet && runnableStatusNormal != null) {
									handlerStatusNormal.removeCallbacks(runnableStatusNormal);
								}
								isStatusSet = false;
							}
						}

						SecuRemoteSmartApp.cameraFailedMeg = true;

						appStorage.isAskDeveloperPIN = false;
						appStorage.isCheckValidation = false;
						if (appStorage.isCalledBackgroundWebService)
							appStorage.callWebService();
					}catch (Exception e){

					}
				}
				if(state == ViewPager.SCROLL_STATE_IDLE && homeScreenSRDeviceListTemp!=null && homeScreenSRDeviceListTemp.contains(home_screen_device_name)) {
					// Once the pager is idle, a device marked non-operable forces a reload of the
					// list and a rebuild of the screen.
					if(appStorage.isHomeNonOperableDevice){
						appStorage.isHomeNonOperableDevice = false;
						appStorage.homeScreenSRDeviceList =	appStorage.getDbhelper().existSRDevicesList(false);
						initScreen(true,true,true);
						showSRNetworkAndSRDeviceStatus(false,0);
					} else {
						// When the pager settles on the first or last page, it jumps without
						// animation so swiping can go on. The false argument keeps the jump from
						// being seen.
						int lastPosition = pager.getAdapter().getCount()-1;
						if(currentIndex == lastPosition ){
							currentIndex = totalItems/actualNumCount;
							int currentIndexTemp = appStorage.homeScreenSRDeviceList.indexOf(home_screen_device_name);
							currentIndex = currentIndex + currentIndexTemp;
							pager.setCurrentItem(currentIndex,false);
						}else 	if(currentIndex == 0 ) {
							pager.setCurrentItem(lastPosition, false);
						}
					}

				}
			}
		});
	}

	private void cameraLoadingStop(){
		SecuRemoteSmartApp.cameraFailedMeg = false;

		// The device name goes with the broadcast so its camera stream is the one stopped. Nest
		// cameras get their own stop type when logged in.
		Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_DEVICE_CHANGED");
		intent.putExtra("type",home_screen_device_name);
		if(appStorage.getDbhelper().getNestCameraStatus(home_screen_device_name) && appStorage.isNestLogin())
			intent.putExtra("whichtype","stopnestcamera");
		else
			intent.putExtra("whichtype","stopcamera");

		this.sendBroadcast(intent);
	}
	private void clearFlipAnim(){
		ll_flip_layout.clearAnimation();
		home_door_top_bar.clearAnimation();
		ll_flip_layout.setVisibility(View.GONE);
		home_door_top_bar.setVisibility(View.VISIBLE);
	}
	/**
	 * Set the click listeners of the top and bottom bar controls
	 **/
	private void setListener() {


		btnStatus.setOnClickListener(SecuRemoteSmart.this);
		imguserlist.setOnClickListener(SecuRemoteSmart.this);
		imgSettings.setOnClickListener(SecuRemoteSmart.this);
		txtLogicalName.setOnClickListener(SecuRemoteSmart.this);
		imgAuditTrail.setOnClickListener(SecuRemoteSmart.this);
		imgAccessCode.setOnClickListener(SecuRemoteSmart.this);
		imgHelpCenter.setOnClickListener(SecuRemoteSmart.this);

	}


	/**
	 * Helper method to save the preferences for further use
	 **/
	public static void savePreferences() {
		// apply() updates the in-memory preferences at once, so the loadPreferences call right
		// after reads back the values just saved.
		SharedPreferences.Editor editor = mySharedPrefs.edit();
		editor.putString("home_screen_device_alias", home_screen_device_alias);
		editor.putString("home_screen_device_name", home_screen_device_name);
		editor.putString("user_passwd", user_passwd);
		editor.apply();
		loadPreferences();
	}

	/**
	 * Helper method to load the preferences for further use
	 **/
	public static void loadPreferences() {

		home_screen_device_name = mySharedPrefs.getString(
				"home_screen_device_name", "");
		home_screen_device_alias = mySharedPrefs.getString(
				"home_screen_device_alias", "");
		// With nothing stored, the password falls back to the same default as the field.
		user_passwd = mySharedPrefs.getString("user_passwd", "1234");

	}

	/**
	 * Function to check and validate the user account
	 */
	private void validateCurrentAccount(String serialNumber) {
		// Admin details are loaded only for a validated account.
		boolean isValidated = appStorage.amIValidated(serialNumber);
		if (isValidated) {
			appStorage.setAdminDetails(serialNumber);
		}
	}


	private void showRemoteNotificationAlert() {
		// These checks run 1200 ms after the call, not at once.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				boolean isalert = mySharedPrefs.getBoolean("isdisplayremoteopealert", false);
				if (isalert) {
					SharedPreferences.Editor editor;
					editor = mySharedPrefs.edit();
					// The flag is cleared before the alert is shown, so it appears only once.
					editor.putBoolean("isdisplayremoteopealert", false);
					editor.apply();
					displayAlertSingleButton(getString(R.string.smart_alert_sro_remotemode_title), mySharedPrefs.getString("meg", ""), true);
				}
				// These alerts default to on until the preference is written.
				boolean isalertSRDevice = appStorage.getPreferences().getBoolean("isDisplayAlertForAddRemoveSRDevice", true);
				if (isalertSRDevice) {
					Utils.checkGiveMegAddRemoveSRDevice(SecuRemoteSmart.this, appStorage);
				}
				boolean isalertEnableDiable = appStorage.getPreferences().getBoolean("isDisplayAlertForEnableDisableSRDevice", true);
				if (isalertEnableDiable && appStorage.getDbhelper().isdeviceAvailable()) {
					Utils.checkGiveMegEnableDisableSRDevice(SecuRemoteSmart.this, appStorage);
				}
			}
		}, 1200);
	}


	/**
	 * Helper method to get the shortcut click event serialnumber to find device
	 * name
	 */
	private void getserialNo() {

		if (getIntent().getExtras() != null) {

			if (getIntent().getStringExtra("serialnumber") != null) {
				home_screen_device_name = getIntent().getStringExtra(
						"serialnumber");
			}

			if (getIntent().getStringExtra("notification") != null) {

				// With one device there is no repeated list, so the plain index is the page.
				if(appStorage.homeScreenSRDeviceList.size() ==1){
					currentIndex = appStorage.homeScreenSRDeviceList.indexOf(home_screen_device_name);
				}else {
					// A notification for another device disconnects the current one first, then
					// moves the pager to the device in the notification.
					if(!home_screen_device_name.trim().equals(getIntent().getStringExtra("notification").trim())) {
						if (BDA != null && BDA.isConnected()) {
							try {
								if (BDA.getmBluetoothGatt() != null) {
									BDA.getmBluetoothGatt().disconnect();

									if (BDA.getmBluetoothGatt() != null)
										BDA.getmBluetoothGatt().close();

									BDA.setConnected(false);
									BDA.setmBluetoothGatt(null);
								}
							} catch (Exception e) {

							}
							if (BDA.isSoundPlay()) {
								BDA.setSoundPlay(false);
								playSound(R.raw.disconnect);
							}
						} else {
							if (isStatusSet && runnableStatusNormal != null) {
								handlerStatusNormal.removeCallbacks(runnableStatusNormal);
							}
							isStatusSet = false;
						}
						// The pager change is posted, so it runs after this method has returned.
						new Handler().post(new Runnable() {

							@Override
							public void run() {

								SecuRemoteSmart.home_screen_device_name = getIntent().getStringExtra("notification");

								int currentIndexTemp = appStorage.homeScreenSRDeviceList.indexOf(home_screen_device_name);
								// Uses the same middle-block formula as viewPagerIndexUpdate: list
								// size * 100 + device index.
								currentIndexTemp = currentIndexTemp + (appStorage.homeScreenSRDeviceList.size()*100);
								pager.setCurrentItem(currentIndexTemp,false);
								homePageAdapter.notifyDataSetChanged();
							}
						});
					} else {
						if (BDA != null && BDA.isConnected()) {
							try {
								if(BDA.getmBluetoothGatt()!=null) {
									BDA.getmBluetoothGatt().disconnect();
									if(BDA.getmBluetoothGatt()!=null)
										BDA.getmBluetoothGatt().close();
									BDA.setConnected(false);
									BDA.setmBluetoothGatt(null);
								}
							}catch (Exception e) {
							}
							if (BDA.isSoundPlay()) {
								BDA.setSoundPlay(false);
								playSound(R.raw.disconnect);
							}
						}else{
							if(isStatusSet && runnableStatusNormal!=null){
								handlerStatusNormal.removeCallbacks(runnableStatusNormal);
							}
							isStatusSet = false;
						}

					}
				}
			}


			if (getIntent().getStringExtra("devicename") != null) {
				home_screen_device_alias = getIntent().getStringExtra(
						"devicename");
			} else {
				home_screen_device_alias = appStorage.getDbhelper()
						.getAliasName(home_screen_device_name);
			}
		}else {
			// With no stored device and no intent extras, the first existing device becomes the
			// home device.
			if(home_screen_device_name.trim().equalsIgnoreCase("") || home_screen_device_name.length()==0) {
				List<String> existlist = appStorage.getDbhelper().existSRDevicesList(false);
				if (existlist != null && existlist.size() > 0) {
					home_screen_device_name = existlist.get(0);
					home_screen_device_alias = appStorage.getDbhelper().getAliasName(home_screen_device_name);
				}
			}
		}


	}

}
