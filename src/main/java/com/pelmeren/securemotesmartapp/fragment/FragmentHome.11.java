package com.pelmeren.securemotesmartapp.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.adapter.HomeDoorDevKitAdapter;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.NestInterface;
import com.pelmeren.securemotesmartapp.common.ScanRegisterDevicesInBackground;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.common.ValidateLogin;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;

public class FragmentHome extends Fragment implements View.OnClickListener, HomeDoorDevKitAdapter.itemClickListener,
		ValidateLogin.OnvalidateSuccessListener, NestInterface, ScanRegisterDevicesInBackground.ScanCompletedListener {

	private byte[] deviceDiagnosticsData = null;
	/**
	 * The tag on tv_msgs holds the last step number shown: 0 after a reset, 2 to 4 for the checks,
	 * and 5 for the cellular device search. The step conditions compare against it so a step is
	 * not redrawn.
	 */
	private ImageView iv_setup_images,iv_re_images;
	private TextView tv_msgs,tv_re_msgs;

	private Context fragmentContext;
	private SecuRemoteSmartApp appStorage;
	boolean isSetupRunning = false;
	private ScanRegisterDevicesInBackground objScanRegDevInBg;
	public boolean isFailerMsgDisplay,isRequiredSetupPreocess,isGotSRPFailed,isDelayRunnnig;
	private boolean isInternetCheckDone,isSRPConnectionDone,isModuleStateChecked;
	private boolean isSignalChecked,isBridgeSearchingDone,isReAuthorized;
	
	/**
	 * Walks the cellular setup through module state, signal, internet and SRP, then starts the
	 * device search. Each call advances at most one step, and a step is not shown again while
	 * isDelayRunnnig is set. Null data leaves every value at 0, which takes the module-state
	 * failure path without setting any message.
	 */
	private void displayCellularSetupImages(byte[] deviceDiagnosticsData,String serialNo){
		int signalStrength = 0,internetConnectivity = 0,srpConnection = 0,moduleState = 0;
		if(deviceDiagnosticsData != null ){
			// Only the low four bits of each byte are used, so 0x21 reads as 1. Byte 3 is not
			// read.
			signalStrength = deviceDiagnosticsData[0] & 0x0F;
			internetConnectivity = deviceDiagnosticsData[1] & 0x0F;
			srpConnection = deviceDiagnosticsData[2] & 0x0F;
			moduleState = deviceDiagnosticsData[4] & 0x0F;
			String ss ="@displayCellularSetupImages ::"+" signalStrength = "+signalStrength+", internetConnectivity = "+internetConnectivity+", srpConnection = "+srpConnection+", moduleState = "+moduleState+", is delay set? = "+isDelayRunnnig;
			ApacheUtils.printDebugLog(5,ss);
		}
		
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FragmentHome", "@displayCellularSetupImages :: isDelayRunning? = "+isDelayRunnnig+"|  Message tag = "+tv_msgs.getTag()+" | isGotSRPFailed = "+isGotSRPFailed+" | isFailerMsgDisplay = "+isFailerMsgDisplay+" | isSetupPreocess = "+isRequiredSetupPreocess);
		
		ApacheUtils.printDebugLog(5,"@displayCellularSetupImages :: isDelayRunning? = "+isDelayRunnnig+"|  Message tag = "+tv_msgs.getTag()+" | isGotSRPFailed = "+isGotSRPFailed+" | isFailerMsgDisplay = "+isFailerMsgDisplay+" | isSetupPreocess = "+isRequiredSetupPreocess);
		// Step 1: Checking Module State
		if(moduleState != 1){
			
			// Any module state other than 1 clears all progress flags, so every later step starts
			// over once the module recovers.
			isModuleStateChecked = false;
			isSignalChecked = false;
			isInternetCheckDone = false;
			isSRPConnectionDone = false;
			isGotSRPFailed = true;
			
			// While a delay is pending, repeated reports only update the flags. This stops the
			// message from being redrawn and the delay from being rescheduled.
			if(!isDelayRunnnig){
				stopBgScanning();
				showSetupViewOnly(true);
				tv_msgs.setTag(0);
				isDelayRunnnig = true;
				isSetupRunning = true;
				isFailerMsgDisplay = true;
				
				if(moduleState == 2){
					tv_msgs.setText(getString(R.string.smart_setup_cellular_module_state_off));
					iv_setup_images.setImageResource(R.drawable.setup_cellular_checking_module_state);
					addDelay(1000,"CELLULAR_MODULE_OFF");
				}else if(moduleState == 3){
					tv_msgs.setText(getString(R.string.smart_setup_cellular_module_state_sprint));
					iv_setup_images.setImageResource(R.drawable.setup_cellular_checking_module_state);
					addDelay(1000,"NOT_IN_SPRINT_NW");
				}
				
			}
		}else {
			// On the first good report for a step, the pending delay is cancelled and a 1 s
			// "CallBack" is queued. During setup or a failure display the method then returns, and
			// the next report shows the following step.
			if( !isModuleStateChecked ){
				isDelayRunnnig = false;
				removeDelayCallbacks();
				isModuleStateChecked = true;
				addDelay(1000,"CallBack");
				
				if(isRequiredSetupPreocess || isFailerMsgDisplay){
					return ;
				}
			}
			// Step 2: Checking Signal Strength
			if(isModuleStateChecked && !isSignalChecked && !isDelayRunnnig && 
					( tv_msgs.getTag() == null || (int)tv_msgs.getTag() < 2) &&
					(isRequiredSetupPreocess || isFailerMsgDisplay) ){
				// Tag 2 marks this step as shown, so the tag < 2 check keeps it from being drawn
				// twice.
				showSetupViewOnly(true);
				ApacheUtils.printDebugLog(5,"MyTest: step 2 of 5");
				tv_msgs.setText(getString(R.string.smart_setup_cellular_signal_strength));
				tv_msgs.setTag(2);
				iv_setup_images.setImageResource(R.drawable.setup_cellular_checking_module_state);
				isSetupRunning = true;
				isDelayRunnnig = true;
				isFailerMsgDisplay = true;
				addDelay(20000,"SIGNAL_STRENGTH");
			}else if(signalStrength != 1 && signalStrength != 7){
				// Signal values 1 (no signal) and 7 (airplane mode) are the failures handled
				// below.
				if( !isSignalChecked ){
					isDelayRunnnig = false;
					removeDelayCallbacks();
					isSignalChecked = true;
					addDelay(1000,"CallBack");
					
					if(isRequiredSetupPreocess || isFailerMsgDisplay){
						return ;
					}
				}
				
				// Step 3: Checking Internet Connectivity
				if(isSignalChecked && isInternetCheckDone && !isDelayRunnnig && 
						( tv_msgs.getTag() == null || (int)tv_msgs.getTag() < 3) &&
						(isRequiredSetupPreocess || isFailerMsgDisplay) ){
					showSetupViewOnly(true);
					ApacheUtils.printDebugLog(5,"MyTest: step 3 of 5");
					tv_msgs.setText(getString(R.string.smart_setup_cellular_connectivity));
					tv_msgs.setTag(3);
					iv_setup_images.setImageResource(R.drawable.setup_cellular_checking_internet_connectivity);
					isSetupRunning = true;
					isDelayRunnnig = true;
					isFailerMsgDisplay = true;
					addDelay(60000,"SIGNAL_STRENGTH");
				}else if(internetConnectivity != 2 && internetConnectivity != 3 && internetConnectivity != 4 ){
					// Connectivity values 2, 3 and 4 are the failures handled below.
					if( !isInternetCheckDone ){
						isDelayRunnnig = false;
						removeDelayCallbacks();
						isInternetCheckDone = true;
						addDelay(1000,"CallBack");

						if(isRequiredSetupPreocess || isFailerMsgDisplay){
							return ;
						}
					}
					
					// Step 4: Checking SRP Connection
					if(isInternetCheckDone && !isDelayRunnnig && 
							( tv_msgs.getTag() == null || (int)tv_msgs.getTag() < 4) &&
							(isRequiredSetupPreocess || isFailerMsgDisplay) ){
						showSetupViewOnly(true);
						ApacheUtils.printDebugLog(5,"MyTest: step 4 of 5");
						tv_msgs.setText(getString(R.string.smart_setup_cellular_authorization));
						tv_msgs.setTag(4);
						iv_setup_images.setImageResource(R.drawable.authorizing);
						isSetupRunning = true;
						isDelayRunnnig = true;
						isFailerMsgDisplay = true;
						addDelay(60000,"AUTHORIZATION");
					}else if((isModuleStateChecked && isSignalChecked) && isInternetCheckDone ){
						//check for srp connection state
						
						int lpcVersion = 0,bleVersion = 0;
						try {
							// The first six characters are parsed as the BLE version and
							// characters 6 to 12 as the LPC version, so "030105040106" gives 30105
							// and 40106. A string of six characters or fewer, or a parse error,
							// leaves both at 0.
							String srBridgeVer = Utils.getDeviceSRBridgeVersion(0,serialNo,appStorage);
							if(srBridgeVer != null && srBridgeVer.length() > 6){
								bleVersion = Integer.parseInt(srBridgeVer.substring(0,6));
								if(srBridgeVer.length() >= 12)
									lpcVersion = Integer.parseInt(srBridgeVer.substring(6,12));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FragmentHome", "lpcVersion = "+lpcVersion+" | bleVersion = "+bleVersion );
						
						ApacheUtils.printDebugLog(5,"MyTest: lpcVersion = "+lpcVersion+" | bleVersion = "+bleVersion);
						
						// SRP counts as connected in two cases. In the first, LPC is 0 or at least
						// 40106, BLE is at least 30105 and srpConnection is 8. In the second, LPC
						// is below 40106, BLE is below 40105 and srpConnection is 2. For example,
						// lpc 40000, ble 30105 and srp 8 fails, while the same versions with srp 2
						// pass.
						if(((lpcVersion < 40106 && lpcVersion != 0) || bleVersion < 30105 || srpConnection != 8) &&
							( lpcVersion >= 40106 || bleVersion >= 40105 || srpConnection != 2)){
							ApacheUtils.printDebugLog(5,"MyTest: srp not connected");
							
							isGotSRPFailed = true;
							
							// A failed SRP check is retried through the 60 s "SRP Failed" delay.
							// Background scanning is stopped meanwhile.
							if(!isDelayRunnnig){
								isSRPConnectionDone = false;
								
								showSetupViewOnly(true);
								ApacheUtils.printDebugLog(5,"MyTest: Step 4 of 5 continue. ");
								tv_msgs.setText(getString(R.string.smart_setup_cellular_authorization));
								tv_msgs.setTag(4);
								iv_setup_images.setImageResource(R.drawable.authorizing);
								isDelayRunnnig = true;
								isSetupRunning = true;
								isFailerMsgDisplay = true;
								stopBgScanning();
								addDelay(60000,"SRP Failed");
							}
						}else{
							ApacheUtils.printDebugLog(5,"MyTest: srp connected tag = "+tv_msgs.getTag()+" isSRPConnectionDone = "+isSRPConnectionDone+" isDelayRunnnig = "+isDelayRunnnig);
							// The first connected report only cancels the pending delay during
							// setup. The device search or setup completion happens on the next
							// report.
							if(!isSRPConnectionDone){
								isSRPConnectionDone = true;
								isDelayRunnnig = false;
								removeDelayCallbacks();
								
								if(isRequiredSetupPreocess || isFailerMsgDisplay){
									return ;
								}
							}
							
							try{
								ApacheUtils.printDebugLog(5,"MyTest: isGotSRPFailed = "+isGotSRPFailed+" | isFailerMsgDisplay = "+isFailerMsgDisplay+" | isRequiredSetupPreocess = "+isRequiredSetupPreocess);
								/*
								 * SRP is found connected; so, start searching for devices or finish the setup
								 * */
								if(isRequiredSetupPreocess || (isGotSRPFailed && isFailerMsgDisplay) ){
									// A non-null objScanRegDevInBg means a scan is already
									// running, so only one search is started. No search starts
									// while BDA is null.
									appStorage.isAllowToShowChildDevice = false;
									
									if( SecuRemoteSmart.BDA != null ) {
										if(objScanRegDevInBg == null){
											startSearchingForDevice();
										}
									}
								}else{
									ApacheUtils.printDebugLog(5,"Go to perform ChildDeviceList command if not send once");
									SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FragmentHome", "Setup Completed.");
									
									// Resetting the tag to 0 lets a later failure redraw every
									// step from the start.
									isDelayRunnnig = false;
									removeDelayCallbacks();
									stopBgScanning();
									tv_msgs.setTag(0);
									goToClearSetup();
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}
				}else{
					ApacheUtils.printDebugLog(5,"MyTest: internet not connected");
					
					isGotSRPFailed = true;
					isSRPConnectionDone = false;

					// If the internet check had passed, the pending delay belongs to a later step,
					// so it is dropped to show this failure at once.
					if( isInternetCheckDone && isDelayRunnnig){
						isDelayRunnnig = false;
					}
					
					if ( !isDelayRunnnig ){

						stopBgScanning();
						showSetupViewOnly(true);
						tv_msgs.setTag(3);
						isInternetCheckDone = false;
						isDelayRunnnig = true;
						isSetupRunning = true;
						isFailerMsgDisplay = true;
						
						/**
						 *  Check Internet Connectivity - error codes
						 *  2 - No connectivity
						 *  3 - Not Configured In Sprint NW
						 *  4 - Not In Home NW
						 */
						
						if( internetConnectivity == 2 ){
							tv_msgs.setText(getString(R.string.smart_setup_cellular_no_connectivity));
							iv_setup_images.setImageResource(R.drawable.setup_cellular_checking_internet_connectivity);
							addDelay(1000,"NO_CONNECTIVITY");
						}
						else if( internetConnectivity == 3 ){
							tv_msgs.setText(getString(R.string.smart_setup_cellular_not_configured));
							iv_setup_images.setImageResource(R.drawable.setup_cellular_checking_internet_connectivity);
							addDelay(1000,"NOT_CONFIGURED_IN_SPRINT_NW");
						}
						else if( internetConnectivity == 4 ){
							tv_msgs.setText(getString(R.string.smart_setup_cellular_not_home_nw));
							iv_setup_images.setImageResource(R.drawable.setup_cellular_checking_internet_connectivity);
							addDelay(1000,"NOT_IN_HOME_NW");
						}
					}
				}
			}else{
				//If signal strength is not acceptable
				isSignalChecked = false;
				ApacheUtils.printDebugLog(5,"MyTest: internet not connected");
				
				isGotSRPFailed = true;
				isInternetCheckDone = false;
				isSRPConnectionDone = false;
				
				if( isSignalChecked && isDelayRunnnig){
					isDelayRunnnig = false;
				}
				
				if ( !isDelayRunnnig ){
					
					stopBgScanning();
					showSetupViewOnly(true);
					tv_msgs.setTag(2);
					isSignalChecked = false;
					isDelayRunnnig = true;
					isSetupRunning = true;
					isFailerMsgDisplay = true;
					
					if( signalStrength == 1 ){
						tv_msgs.setText(getString(R.string.smart_setup_cellular_no_signal_strength));
						iv_setup_images.setImageResource(R.drawable.setup_cellular_checking_module_state);
						addDelay(1000,"NO_SIGNAL");
					}
					else if( signalStrength == 7 ){
						tv_msgs.setText(getString(R.string.smart_setup_cellular_airplane_mode));
						iv_setup_images.setImageResource(R.drawable.setup_cellular_checking_module_state);
						addDelay(1000,"MODULE_IN_AIRPLANE_MODE");
					}
				}
			}
		}
	}
	/**
	 * Arms a 60 s timeout before creating the background scanner. The scanner reports back to this
	 * fragment. In Ethernet mode the tag is 4, otherwise 5.
	 */
	private void startSearchingForDevice(){
		timeOutSetupProcess(false);
		
		addDelay(60000,"Searching Devices");
		
		if(appStorage.getDbhelper().isBridgeEthrNetMode(SecuRemoteSmart.home_screen_device_name)){
			tv_msgs.setText(getString(R.string.smart_setup_searching_device));
			tv_msgs.setTag(4);
		}else{
			tv_msgs.setText(getString(R.string.smart_setup_cellular_searching_device));
			tv_msgs.setTag(5);
		}
		
		iv_setup_images.setImageResource(R.drawable.searching_device);
		
		ApacheUtils.printDebugLog(5,"MyTest: Go for scanning");
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FragmentHome", "Bridge reconnected. Go for device search..");
		objScanRegDevInBg = new ScanRegisterDevicesInBackground(fragmentContext,SecuRemoteSmart.home_screen_device_name,true,FragmentHome.this);
	}
	/**
	 * Handles network codes for the repeater setup. Code 16 means the bridge was not found, 13
	 * means authorizing, and 0 means found and authorized. Code 7 continues the device search once
	 * the bridge has been found.
	 */
	private void displaySetupImagesRepeater(int code,String serialNo){
		ApacheUtils.printDebugLog(5,"RE Setup: isRequiredSetupPreocess = "+isRequiredSetupPreocess+" | isSetupRunning = "+isSetupRunning+" | Code = "+code+" ***********************");
		ApacheUtils.printDebugLog(5,"RE Setup: BDA.isANTNwScanStarted = "+(SecuRemoteSmart.BDA!= null && SecuRemoteSmart.BDA.isANTNwScanStarted)+" | isDelayRunnnig = "+isDelayRunnnig);
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FragmentHome", "RE Setup Done [Reported]: "+(SecuRemoteSmart.BDA== null || !SecuRemoteSmart.BDA.isANTNwScanStarted)+" | isBridgeSearchingDone = "+isBridgeSearchingDone+" | isReAuthorized = "+isReAuthorized+" | isRequiredSetupPreocess = "+isRequiredSetupPreocess+" | isSetupRunning = "+isSetupRunning+" | NW Code = "+code);
		if(code == 16){
			isBridgeSearchingDone = false;
			isReAuthorized = false;
			
			stopBgScanning();
			showSetupViewOnly(true);
			stopBgScanning();
			ApacheUtils.printDebugLog(5,"RE: SR Bridge not found.");
			tv_re_msgs.setText(getString(R.string.smart_srbridge_not_found_meg));
			iv_re_images.setImageResource(R.drawable.searching_bridge);
			isSetupRunning = true;
			isDelayRunnnig = true;
			removeDelayCallbacks();
			// A 2 s delay follows the bridge-not-found message. Any running ANT scan is then told
			// to stop.
			addDelay(2000,"Bridge_NOT_Found");
			
			if( SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isANTNwScanStarted ){
				sendWriteConfigDataTostopAnt();
			}
		}
		else if(code == 13 && !isBridgeSearchingDone){
			// Code 13 is acted on only before the bridge has been found. After that it falls
			// through to the un-authorized path.
			ApacheUtils.printDebugLog(5,"RE: Authorizing.");
			
			if(isRequiredSetupPreocess || isFailerMsgDisplay){
					showSetupViewOnly(true);
					
					tv_re_msgs.setText(String.format(getString(R.string.smart_alert_bridge_authorizing_re), (SecuRemoteSmart.home_screen_device_alias != null && !SecuRemoteSmart.home_screen_device_alias.trim().equalsIgnoreCase("")) ? SecuRemoteSmart.home_screen_device_alias : "SR Device"));
					iv_re_images.setImageResource(R.drawable.authorizing);
					isDelayRunnnig = true;
					isFailerMsgDisplay = true;
					isSetupRunning = true;
					isBridgeSearchingDone = true;
					isReAuthorized = false;
					
					stopBgScanning();
					
					removeDelayCallbacks();
					addDelay(2000,"RECallBack");
			}
		}else{
			if(code == 0){
				// Waits 77 s when an ANT network scan is running and 72 s otherwise, so 77 gives
				// 77000 ms.
				int i = SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isANTNwScanStarted ? 77 : 72;
				isBridgeSearchingDone = true;
				isReAuthorized = true;
				if(isRequiredSetupPreocess || isFailerMsgDisplay){
					showSetupViewOnly(true);
					ApacheUtils.printDebugLog(5,"RE: SR Bridge Found and Authorized");
					tv_re_msgs.setText(getString(R.string.smart_setup_searching_device_re));
					iv_re_images.setImageResource(R.drawable.re_searching_devices);
					isDelayRunnnig = true;
					isFailerMsgDisplay = true;
					isSetupRunning = true;
					
					addDelay(i*1000L,"RE_Searching_devices");
				}
				if( SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isANTNwScanStarted ){
					sendWriteConfigDataTostopAnt();
				}
			}
			
			if(isBridgeSearchingDone){
				if(isReAuthorized && ( code <= 0 || code == 7)){
						if(isReAuthorized){
							if(isFailerMsgDisplay){
								if(objScanRegDevInBg == null){
									try{
									ApacheUtils.printDebugLog(5,"RE: Scanning started for child devices");
									SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FragmentHome", "RE: Scanning started for child devices..");
									objScanRegDevInBg = new ScanRegisterDevicesInBackground(fragmentContext,SecuRemoteSmart.home_screen_device_name,true,FragmentHome.this);
									}catch(Exception e){
										e.printStackTrace();
									}
								}
							}else{
								SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FragmentHome", "RE: Completing Setup Process");
								completeRESetup();
							}
						}
				}else {
					// Any code other than 0 or 7 after the bridge is found counts as lost
					// authorization, and a 60 s retry is shown.
					stopBgScanning();
					if (code != 7){
						ApacheUtils.printDebugLog(5,"RE: Un-authorized");
						isReAuthorized = false;
						isFailerMsgDisplay = true;
						if(isRequiredSetupPreocess || isFailerMsgDisplay){
							showSetupViewOnly(true);
							iv_re_images.setImageResource(R.drawable.authorizing);
							tv_re_msgs.setText(String.format(getString(R.string.smart_alert_bridge_authorizing_re), (SecuRemoteSmart.home_screen_device_alias != null && !SecuRemoteSmart.home_screen_device_alias.trim().equalsIgnoreCase("")) ? SecuRemoteSmart.home_screen_device_alias : "SR Device"));
							isDelayRunnnig = true;
							isSetupRunning = true;
							
							removeDelayCallbacks();
							addDelay(60000,"Authorization Failed");
						}
					}else if (isFailerMsgDisplay && !isReAuthorized){
							showSetupViewOnly(true);
							ApacheUtils.printDebugLog(5,"RE: Searching for SR Devices in range");
							tv_re_msgs.setText(getString(R.string.smart_setup_searching_device_re));
							iv_re_images.setImageResource(R.drawable.re_searching_devices);
							isDelayRunnnig = true;
							isSetupRunning = true;
							
							removeDelayCallbacks();
							isReAuthorized = true;
							// The 100 ms "RECallBack" moves the flow on quickly, while the 62 s
							// delay bounds the device search.
							addDelay(100,"RECallBack");
							addDelay(62000,"RE_Searching_devices");
					}
				}
			}else{
				// Before the bridge is found, other codes show the searching message without
				// scheduling a delay.
				showSetupViewOnly(true);
				stopBgScanning();
				ApacheUtils.printDebugLog(5,"RE: Searching for SR Bridge");
				tv_re_msgs.setText(getString(R.string.smart_setup_re_searching));
				iv_re_images.setImageResource(R.drawable.searching_bridge);
				isDelayRunnnig = true;
				isFailerMsgDisplay = true;
				isSetupRunning = true;
				isReAuthorized = false;
			}
		}
	}

}
