package com.pelmeren.securemotesmartapp.main;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.PelmerenDeviceActor;
import com.pelmeren.securemotesmartapp.common.ConnectionTimer;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.common.ValidateLogin;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.fragment.FragmentHome;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecuRemoteSmart extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener,
		ValidateLogin.OnvalidateSuccessListener {
	
	/**
	 * This is the serial of the device currently shown. It is compared case-insensitively in
	 * getItem and must not be null there.
	 */
	public static String home_screen_device_name = "";
	/**
	 * Static, so one actor is shared by every instance of this activity and outlives any single
	 * instance.
	 */
	public static PelmerenDeviceActor BDA;
	public List<String> homeScreenSRDeviceListTemp;
	private float x1;
	private SecuRemoteSmartApp appStorage;
	private int totalItems;
	private int totalBadgeCount;
	private Dialog warningDialog;
    ProgressColors progressColors;

	public class PagesAdapter extends FragmentStatePagerAdapter {
		FragmentManager fragMgr;
		/**
		 * Weak references let getFragment return pages that are still alive without holding them
		 * in memory after the pager releases them.
		 */
		private final SparseArray<WeakReference<Fragment>> instantiatedFragments = new SparseArray<>();

		public PagesAdapter(FragmentManager fm) {
		    super(fm);
			fragMgr = fm;
		}

        @Override
        public int getCount() {
            // This must stay in step with homeScreenSRDeviceListTemp, because getItem indexes that
            // list by position.
            return totalItems;
        }
        
        // This loads the view pager.
        @Override
        public Fragment getItem(int position) {
            String setailFromList = "";
            if(appStorage.homeScreenSRDeviceList != null && appStorage.homeScreenSRDeviceList.size() > 0) {
                setailFromList = homeScreenSRDeviceListTemp.get(position);
                // When the page being built belongs to the device currently shown, its battery and
                // status are refreshed. With an empty list, the fragment gets an empty serial.
                if(setailFromList.equalsIgnoreCase(home_screen_device_name)) {
                    showBattery();
                    checkStatus();
                }
            }
            return FragmentHome.newInstance(setailFromList);
        }

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			instantiatedFragments.put(position, new WeakReference<>(fragment));
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The entry is removed before the superclass destroys the page, so getFragment never
			// returns a fragment that has been destroyed.
			instantiatedFragments.remove(position);
			super.destroyItem(container, position, object);
		}

		@Nullable
		public Fragment getFragment(int position) {
			WeakReference<Fragment> wr = instantiatedFragments.get(position);
			if (wr != null) {
				return wr.get();
			} else {
				return null;
			}
		}
	}

	/**
	 * BluetoothGatt.refresh is not public API, so it is reached through reflection. Any failure
	 * leaves the result false. The flag is reset first, so it never stays set from an earlier
	 * attempt.
	 */
	private boolean refreshDeviceCache(BluetoothGatt gatt) {
        // call BluetoothGatt.refresh () using reflection
		appStorage.isBleCacheClear = false;
        boolean isClear = false;
        BluetoothGatt gattHandle = gatt;
        try {
            Method refreshMethod = gattHandle.getClass().getMethod("refresh");
            if(refreshMethod != null) {
                isClear = ((Boolean) refreshMethod.invoke(gattHandle)).booleanValue();
                // The stack counter is advanced only after the reflective call has run without
                // throwing.
                if(BDA != null)
                	BDA.refreshBluetoothStackCounter(true);
            }
        }
        catch (Exception ignored) {}
        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SecuRemoteSmart","Is BLE Cache Cleared? = "+isClear);
        return isClear;
	}

    /**
     * Rebuilds the upgrade list and badge count from scratch on every call. Nothing is counted
     * unless firmwareInfoMap is non-null and non-empty and the device list is non-null. Any
     * exception is logged, and the badge update and flip that follow are skipped.
     */
    private void initBadge(boolean isAllowAllowFlipView) {
        try {
            List<String> deviceList = appStorage.getDbhelper().existSRDevicesList(true);
            String appVersion = "";
            String bootVersion = "";
            String networkVersion = "";
            appStorage.firmwareUpgradeDevices = new ArrayList<>();
            totalBadgeCount = 0;
            if (appStorage.firmwareInfoMap != null) {
                if(deviceList != null) {
                    if (appStorage.firmwareInfoMap.size() > 0) {
                        for (int i = 0; i < deviceList.size(); i++) {
                            Hashtable<String, String> list = appStorage.getDbhelper().getDeviceProperties(deviceList.get(i), BDA.getDeviceId());
                            if (list != null && list.size() > 0) {
                                String infoStr = Utils.getDeviceContainer(deviceList.get(i));
                                if(deviceList.get(i).startsWith("SRB-33")) {
                                    //checking whether device need to compare application and boot loader
                                    //version or Lpc version
                                    infoStr = checkisLpc(deviceList.get(i), list, infoStr);
                                }
                                if (infoStr != null && infoStr.length() > 0) {
                                    String jsonStrValue = appStorage.firmwareInfoMap.get(infoStr);
                                    if (jsonStrValue != null && jsonStrValue.length() > 0) {
                                        try {
                                            JSONObject jobj = new JSONObject(jsonStrValue);
                                            if (jobj.has("versions")) {
                                                JSONArray jInside = jobj.getJSONArray("versions");
                                                // extract application, boot and network version.
                                                String versionText = Utils.hexStringToAscii(Utils.padIt(list.get("softwareRevision"))).trim();
                                                if (versionText.length() > 7)
                                                    appVersion = versionText.substring(0, 8);

                                                if(deviceList.get(i).startsWith("SRB-33")){
                                                    if(versionText.length() >= 16)
                                                        networkVersion = versionText.substring(8, 16);
                                                    if (versionText.length() >= 24)
                                                        bootVersion = versionText.substring(16, 24);
                                                }else{
                                                    if (versionText.length() >= 16)
                                                        bootVersion = versionText.substring(8, 16);
                                                }
                                                // A "versions" array with a single element is never
                                                // compared, so such devices get no badge from this
                                                // branch.
                                                if (jInside.length() > 1) { //do not compare if only one element in JSON array.
                                                    for (int j = 0; j < jInside.length(); j++) {
                                                        //RAS; bootloader and application are compared for badge count
                                                        if (infoStr.equalsIgnoreCase("RAS")) {
                                                            JSONObject jobjVersion = jInside.getJSONObject(j);
                                                            if (jobjVersion.has("version")) {
                                                                String strVersion = jobjVersion.getString("version");
                                                                if (isHigherVersion(strVersion, appVersion)) {
                                                                    //if any of application and boot loader Higher showing badge count
                                                                    if(checkHigherVersion(jobjVersion, appVersion, bootVersion)){
                                                                        totalBadgeCount++;
                                                                        appStorage.firmwareUpgradeDevices.add(deviceList.get(i));
                                                                    }
                                                                }
                                                            }
                                                        } else if (infoStr.equalsIgnoreCase("keeler")) {//keeler; boot loader is ignored unless application is above 30100
                                                            JSONObject jobjVersion = jInside.getJSONObject(j);
                                                            if (jobjVersion.has("version")) {
                                                                String strVersion = jobjVersion.getString("version");
                                                                if (isHigherVersion(strVersion, appVersion)) { //check new version is higher than current firmware
                                                                    boolean isIgnoreBadseCount = false;
                                                                    // For keeler devices, an application version at or
                                                                    // below 30100 suppresses the badge completely.
                                                                    // bootVersion is also cleared here, before
                                                                    // checkHigherVersion runs.
                                                                    if(!isHigherVersion(appVersion, "30100")){
                                                                       isIgnoreBadseCount = true;
                                                                       bootVersion = "";
                                                                    }
                                                                    //if application or boot loader Higher showing badge count
                                                                    if(!isIgnoreBadseCount && checkHigherVersion(jobjVersion, appVersion, bootVersion)){
                                                                        totalBadgeCount++;
                                                                        appStorage.firmwareUpgradeDevices.add(deviceList.get(i));
                                                                    }
                                                                }
                                                            }
                                                        } else if(infoStr.equalsIgnoreCase("devkit")) {//Devkit
                                                            JSONObject jobjVersion = jInside.getJSONObject(j);
                                                            if (jobjVersion.has("version")) {
                                                                String strVersion = jobjVersion.getString("version");
                                                                if (isHigherVersion(strVersion, appVersion)) { //check new version is higher than current firmware
                                                                    boolean isIgnoreBadseCount = false;
                                                                    //if application or boot loader Higher showing badge count
                                                                    if(!isIgnoreBadseCount && checkHigherVersion(jobjVersion, appVersion, bootVersion)){
                                                                        totalBadgeCount++;
                                                                        appStorage.firmwareUpgradeDevices.add(deviceList.get(i));
                                                                    }
                                                                }
                                                            }
                                                        } else if(infoStr.equalsIgnoreCase(Utils.lpcFirmwareVersionCheck)) {
                                                            JSONObject jobjVersion = jInside.getJSONObject(j);
                                                            if (jobjVersion.has("version")) {
                                                                String strVersion = jobjVersion.getString("version");
                                                                // Once one entry has a higher network version, the
                                                                // device is checked and the loop breaks. This means
                                                                // an LPC device is counted at most once from this
                                                                // array.
                                                                if (isHigherVersion(strVersion, networkVersion)) { //check new version is higher than current network firmware
                                                                    //if any of lpc or app and boot loader Higher showing badge count
                                                                    boolean isAnyVersionHigher = checkHigherVersionLPC(jobjVersion, networkVersion);
                                                                    // The application and bootloader versions are
                                                                    // compared against the device's own container entry,
                                                                    // not against the LPC entry.
                                                                    String infoStrTemp = Utils.getDeviceContainer(deviceList.get(i));
                                                                    String jsonStrValueTemp = appStorage.firmwareInfoMap.get(infoStrTemp);
                                                                    JSONObject jobjTemp = new JSONObject(jsonStrValueTemp);
                                                                    boolean isAppBootHigher = checkAppBootVersion(list, deviceList.get(i), jobjTemp);
                                                                    if(isAnyVersionHigher || isAppBootHigher){
                                                                        totalBadgeCount++;
                                                                        appStorage.firmwareUpgradeDevices.add(deviceList.get(i));
                                                                    }
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }else if(list.get("softwareRevision") != null){
                                                String versionText = Utils.hexStringToAscii(Utils.padIt(list.get("softwareRevision"))).trim();
                                                if (versionText.length() > 7)
                                                    appVersion = versionText.substring(0, 8);
                                                if(deviceList.get(i).startsWith("SRB-33") || deviceList.get(i).startsWith("SRB-44")) {
                                                    if (versionText.length() >= 16)
                                                        networkVersion = versionText.substring(8, 16);
                                                    if (versionText.length() >= 24)
                                                        bootVersion = versionText.substring(16, 24);
                                                }else {
                                                    if (versionText.length() >= 16)
                                                        bootVersion = versionText.substring(8, 16);
                                                }
                                                boolean isAnyVersionHigher = checkHigherVersion(jobj, appVersion, bootVersion);
                                                if(infoStr.equalsIgnoreCase(Utils.lpcFirmwareVersionCheck) && !isAnyVersionHigher){
                                                    isAnyVersionHigher = checkHigherVersionLPC(jobj, networkVersion);
                                                }
                                                if(isAnyVersionHigher){
                                                    totalBadgeCount++;
                                                    appStorage.firmwareUpgradeDevices.add(deviceList.get(i));
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                        //users current device contains firmware update available; so auto flip to firmware screen
                        if(totalBadgeCount > 0 && isAllowAllowFlipView && appStorage.firmwareUpgradeDevices!= null && appStorage.firmwareUpgradeDevices.contains(home_screen_device_name)) {
                            flipFimrwareView();
                        }
                        updateBadgeCount();
                        if(ApacheUtils.isAllowShowExtraLog)
                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SecuRemoteSmart","Badge count = "+totalBadgeCount);
                    } else {
                        ApacheUtils.printDebugLog(5, "appStorage.firmwareInfoMap size "+appStorage.firmwareInfoMap.size());
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SecuRemoteSmart","Badge count: Exception = "+e.getMessage());
        }
    }

    /**
     * Reads the boot version from 16-24, the three-field layout used by SRB-33. The network field
     * at 8-16 is skipped here because the LPC check covers it.
     */
    private boolean checkAppBootVersion(Hashtable<String, String> list, String serialNo, JSONObject jobj){
        String currVersion = (String) list.get("softwareRevision");
        String paddedText = Utils.padIt(currVersion);
        String versionText = Utils.hexStringToAscii(paddedText).trim();
        String appVersion = "";
        String bootVersion = "";
        if(versionText.length()>7)
            appVersion = versionText.substring(0,8);
        if(versionText.length()>=24) {
            bootVersion = versionText.substring(16, 24);
        }
        boolean isAnyVersionHigher = checkHigherVersion(jobj, appVersion, bootVersion);
        return isAnyVersionHigher;
    }

	/**
	 * Switches the firmware lookup key to the LPC entry when checkVerForLPC accepts the device's
	 * network and application versions. Otherwise the key from the device container is kept.
	 */
	private String checkisLpc(String serialNo, Hashtable<String, String> list, String infoStr){
	    String currVersion = (String) list.get("softwareRevision");
        String paddedText = Utils.padIt(currVersion);
        String versionText = Utils.hexStringToAscii(paddedText).trim();
        String appVersion = "";
        String networkVersion = "";
        if(versionText.length()>7)
            appVersion = versionText.substring(0,8);
        if(versionText.length()>=16) {
            networkVersion = versionText.substring(8, 16);
        }
        boolean isValid = checkVerForLPC(serialNo, networkVersion, appVersion);
        return isValid ? Utils.lpcFirmwareVersionCheck : infoStr;
    }

    /**
     * Returns true only when an "lpc" entry exists and is numerically above a non-empty current
     * network version.
     */
    private boolean checkHigherVersionLPC(JSONObject jobjVersion, String networkVersion){
        boolean isHigherNetwork = false;
        try {
            //Checking is any version in server is higher than current version.
            if(jobjVersion.has("lpc") && networkVersion != null && networkVersion.length() > 0)
                isHigherNetwork = isHigherVersion(jobjVersion.getString("lpc"), networkVersion);
            if(isHigherNetwork){
                return true;
             }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true if either the application or the bootloader on the server is newer. A missing
     * key or an empty current version counts as not newer.
     */
    private boolean checkHigherVersion(JSONObject jobjVersion, String appVersion, String bootVersion){
        boolean isHigherApp = false;
        try {
            //Checking is any version in server is higher than current version.
            if(jobjVersion.has("application") && appVersion != null && appVersion.length() > 0)
                isHigherApp = isHigherVersion(jobjVersion.getString("application"), appVersion);
            boolean isHigherBoot = false;
            if(jobjVersion.has("bootloader") && bootVersion != null && bootVersion.length() > 0)
                isHigherBoot = isHigherVersion(jobjVersion.getString("bootloader"), bootVersion);

            if(isHigherApp || isHigherBoot){
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //Checking is any version in server is higher than current version.
	private boolean isHigherVersion(String jsonVersion, String passedVersion){
		boolean result = false;
		
		if (jsonVersion != null) {
			// Check to see if the version retrieved from the JSON file is above passed version(Current version).
			if (jsonVersion.contains(".")) 
				jsonVersion = jsonVersion.replace(".", "");
			
			if (passedVersion.contains("."))
				passedVersion = passedVersion.replace(".", "");
	
			if (!jsonVersion.equalsIgnoreCase("") && !passedVersion.equalsIgnoreCase("") && passedVersion != null) {
				try {
					if (Integer.parseInt(jsonVersion) > Integer.parseInt(passedVersion))
						result = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

    /******************************************************************************************************************
     * Method to check the Version values for the update to the device.
     * @param serailNo - serial no of the device
     * @param networkVersion - Version of the network
     * @param appVersion - Application Version
     */
    public boolean checkVerForLPC(String serailNo, String networkVersion,String appVersion) {
        // Only SRB-33 serials can qualify. Both thresholds must be met: network at least 30103 and
        // application at least 20106, compared after the dots are removed. A non-numeric version
        // throws NumberFormatException to the caller.
        if(serailNo != null && serailNo.startsWith("SRB-33")) {
            boolean isLPCUpdateAvail=false;
            if(networkVersion != null && networkVersion.length() > 0) {
                String networkDigits = networkVersion.replace(".", "").trim();
                if(Integer.parseInt(networkDigits) >= 30103) {
                    if(appVersion != null && appVersion.length() > 0) {
                        //convert into number by removing all the dots from the app version.
                        String appNumber = appVersion.replace(".", "").trim();
                        if(Integer.parseInt(appNumber) >= 20106)
                            isLPCUpdateAvail = true;
                        }
                    }
                }
            return isLPCUpdateAvail;
        }
        return false;
    }

	private void stopRefreshScreen() {
		// apply() writes asynchronously, so the reset flags may not be on disk yet when this
		// returns.
		SharedPreferences.Editor editor = appStorage.getPreferences().edit();
		editor.putString("backgroundsrdeviceremove", "0");
		editor.putString("marshmallowpermissiondeny", "0");
		editor.putBoolean("segmentuiupdate", false);
		editor.apply();
	}

    public void isVersionResponse(boolean isLatest){

    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		// Every touch-down restarts a 30-second idle timer with 1-second ticks. This happens only
		// for a connected device that is not DEVKIT. The previous timer is cancelled first, so
		// only one timer counts down. Auto-connect is turned off while the user is active.
		case MotionEvent.ACTION_DOWN:
			// The touch-down X position is kept for swipe detection.
			x1 = ev.getX();
			// restart the connection timer on every touch
			if(home_screen_device_name != null && BDA != null && BDA.isConnected() && !home_screen_device_name.startsWith("DEVKIT")) {
				if(Utils.getTimer() != null) {
					Utils.getTimer().cancel();
				}
				BDA.setIsautoConnect(false);
				CountDownTimer connectionTimer = new ConnectionTimer((SecuRemoteSmartApp)getApplicationContext(), 30000L, 1000L, home_screen_device_name).start();
				Utils.setTimer(connectionTimer);
			}
			break;
		default:
			break;
		}
		// The event is always passed on, so child views still receive every touch.
		return super.dispatchTouchEvent(ev);
	}

    private void dismissProgress(){
        if (progressColors != null && progressColors.isShowing()) {
            progressColors.cancel();
        }
    }

    private void gotoPlayStore(){
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            String name = "https://play.google.com/store/apps/details?id=";
            String url = name + this.getPackageName();
            intent.setData(Uri.parse(url));
            startActivity(intent);

        }catch(Exception e) {
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                    "SecuRemoteSmart", "play store fails="+e.getMessage());

        }
    }

    /**
     * Method to show dialog
     */
    private void showDialog(String tile, String meg, String firstLable, String secondLable, View.OnClickListener firstButton) {
        warningDialog = new Dialog(this, R.style.DialogActivity);
        warningDialog.setContentView(R.layout.custom_dialog_app_update);
        // The dialog cannot be cancelled, so only its buttons close it. The second button always
        // dismisses it. The first button's listener must dismiss it itself.
        warningDialog.setCancelable(false);
        TextView txtTitle = (TextView) warningDialog.findViewById(R.id.dialog_title);
        txtTitle.setText(tile);
        TextView txtMessage = (TextView) warningDialog.findViewById(R.id.dialog_content);
        txtMessage.setText(meg);
        Button btnFirst = (Button) warningDialog.findViewById(R.id.dialog_btn_ok);
        btnFirst.setText(firstLable);
        btnFirst.setOnClickListener(firstButton);

        Button btnSecond = (Button) warningDialog.findViewById(R.id.dialog_btn_cancel);
        btnSecond.setText(secondLable);
        btnSecond.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                warningDialog.dismiss();
            }
        });
        warningDialog.show();
    }
}
