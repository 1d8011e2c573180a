package com.pelmeren.securemotesmartapp.fragment;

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

public class FragmentHome extends Fragment implements View.OnClickListener, HomeDoorDevKitAdapter.itemClickListener, ValidateLogin.OnvalidateSuccessListener, NestInterface, ScanRegisterDevicesInBackground.ScanCompletedListener {
	private ImageView iv_setup_images;
	private TextView tv_msgs; 
	private byte[] deviceDiagnosticsData = null;
	boolean isSetupRunning = false;
	private ScanRegisterDevicesInBackground objScanRegDevInBg;
	public boolean isFailerMsgDisplay;
	public boolean isRequiredSetupPreocess;
	public boolean isGotSRPFailed ;

	private SecuRemoteSmartApp appStorage;
	public boolean isDelayRunnnig;
	private boolean isEthernetCheckDone;
	private boolean isInternetCheckDone;
	private boolean isSRPConnectionDone;

	/**
	 * Updates the setup screen from bridge diagnostics. Only the low nibble of the first three
	 * bytes is read, so value needs at least 3 bytes. A null value leaves all three at 0, which
	 * counts as no internet.
	 */
	private void displaySetupImages(byte[] value, String bridgeSerialNo){
		int signalStrength = 0;
		int internetConnectivity = 0;
		int srpConnection = 0;

		if(value!= null){
			signalStrength = value[0] & 0x0F;
			internetConnectivity = value[1] & 0x0F;
			srpConnection = value[2] & 0x0F;
			ApacheUtils.printDebugLog(5, "signalStrength = " + signalStrength +", internetConnectivity = "+ internetConnectivity +", srpConnection = "+srpConnection + ", is delay set? = " + isDelayRunnnig);
		}
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FragmentHome", "@displaySetupImages :: isDelayRunnnig? = "+isDelayRunnnig+
				"|  Message tag = " + tv_msgs.getTag() + " | isGotSRPFailed = "+isGotSRPFailed+" | isFailerMsgDisplay = "+isFailerMsgDisplay+" | isSetupPreocess = "+isRequiredSetupPreocess);
		ApacheUtils.printDebugLog(5, "@displaySetupImages :: isDelayRunnnig? = "+isDelayRunnnig+
				"|  Message tag = " + tv_msgs.getTag() + " | isGotSRPFailed = "+isGotSRPFailed+" | isFailerMsgDisplay = "+isFailerMsgDisplay+" | isSetupPreocess = "+isRequiredSetupPreocess);

		if(appStorage.getDbhelper().isBridgeEthrNetMode(bridgeSerialNo)){
			if(signalStrength == 8){
				isGotSRPFailed = true;
				isInternetCheckDone = false;
				isSRPConnectionDone = false;
				// Ethernet has failed after having passed, so drop the pending delay and show the
				// failure now.
				if(isEthernetCheckDone && isDelayRunnnig)
					isDelayRunnnig = false;

				if(!isDelayRunnnig){
					showSetupViewOnly(true);
					stopBgScanning();
					tv_msgs.setText(getString(R.string.smart_setup_connect_no_ethernet));
					tv_msgs.setTag(0);
					iv_setup_images.setImageResource(R.drawable.checking_ethernet);
					isEthernetCheckDone = false;
					isSetupRunning = true;
					isDelayRunnnig =true;
					isFailerMsgDisplay = true;
					addDelay(1000,"Ethernet Failed");
				}
				return;
			}else if(signalStrength == 9){
				// First time Ethernet is seen up: cancel pending delays and schedule a 1 s
				// callback.
				if( !isEthernetCheckDone ){
					isDelayRunnnig = false; 
					removeDelayCallbacks();
					isEthernetCheckDone = true;
					addDelay(1000,"CallBack");
					// setup view is active: wait for the next diagnostics update
					if(isRequiredSetupPreocess || isFailerMsgDisplay)
						return;
				}
				// The tag holds the step on screen: 0 for a failure, 2 for internet, 3 for
				// authorizing. The tag < 2 check keeps the screen from going back from step 3. Any
				// tag set here must be an Integer.
				if(isEthernetCheckDone && !isDelayRunnnig && ((tv_msgs.getTag()== null || (Integer)tv_msgs.getTag()  < 2) && ( isRequiredSetupPreocess || isFailerMsgDisplay ))){
					showSetupViewOnly(true);
					ApacheUtils.printDebugLog(5, "MyTest: step 2 of 4");
					tv_msgs.setText(getString(R.string.smart_setup_waiting_internet));
					tv_msgs.setTag(2);
					iv_setup_images.setImageResource(R.drawable.checking_internet);
					isSetupRunning = true;
					isDelayRunnnig =true;
					isFailerMsgDisplay = true;
					isEthernetCheckDone = true;
					addDelay(60000,"Internet Wait");
					return;
				}
			}
		}
		// Any value other than 1 is a failure, including a null value.
		if(internetConnectivity != 1){
			ApacheUtils.printDebugLog(5, "MyTest: internet not connected");
			// Resetting the tag lets the later steps show again once internet returns.
			tv_msgs.setTag(0);
			isGotSRPFailed = true;
			isSRPConnectionDone = false;
			// Internet has failed after having passed, so drop the pending delay and show the
			// failure now.
			if(isInternetCheckDone && isDelayRunnnig)
				isDelayRunnnig = false;
			if(!isDelayRunnnig){
				stopBgScanning();
				showSetupViewOnly(true);
				tv_msgs.setText(getString(R.string.smart_setup_no_internet));
				iv_setup_images.setImageResource(R.drawable.checking_internet);
				isInternetCheckDone = false;
				isDelayRunnnig =true;
				isSetupRunning = true;
				isFailerMsgDisplay = true;
				addDelay(1000,"Internet Failed");
			}
		}else{
			if( !isInternetCheckDone ){
				isDelayRunnnig = false;
				removeDelayCallbacks();
				isInternetCheckDone = true;
				addDelay(1000,"CallBack");
				// setup view is active: wait for the next diagnostics update
				if(isRequiredSetupPreocess || isFailerMsgDisplay)
					return;
			}
			if(isInternetCheckDone && !isDelayRunnnig && ((tv_msgs.getTag()== null || (Integer)tv_msgs.getTag()  < 3) && ( isRequiredSetupPreocess || isFailerMsgDisplay ))){
				showSetupViewOnly(true);
				ApacheUtils.printDebugLog(5, "MyTest: step 3 of 4");

				tv_msgs.setText(String.format(getString(R.string.smart_setup_auth_msg),SecuRemoteSmart.home_screen_device_alias != null && !SecuRemoteSmart.home_screen_device_alias.trim().equalsIgnoreCase("")?SecuRemoteSmart.home_screen_device_alias:"SR Device"));
				tv_msgs.setTag(3);
				iv_setup_images.setImageResource(R.drawable.authorizing);
				isSetupRunning = true;
				isDelayRunnnig =true;
				isFailerMsgDisplay = true;
				addDelay(60000,"SRP Wait");
			}else if (isEthernetCheckDone && isInternetCheckDone){
				int bleVersion = 0, lpcVersion =0 ;
				try {
					String bleAppVerison = Utils.getDeviceSRBridgeVersion(0, bridgeSerialNo, appStorage);
					// first 6 digits: BLE version, next 6 digits: LPC version
					if(bleAppVerison != null && bleAppVerison.length() > 6){
						String srbVersion = bleAppVerison.substring(0, 6);
						bleVersion = Integer.parseInt(srbVersion);
						// A version string of 7 to 11 characters gives LPC 0, which the SRP check
						// treats like a new LPC. If parsing fails, the versions stay 0, so only
						// code 2 counts as connected.
						String lpcversionString = bleAppVerison.length() >= 12 ? bleAppVerison.substring(6, 12): "0"; 
						lpcVersion = Integer.parseInt(lpcversionString);

					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FragmentHome", "lpcVersion = "+lpcVersion+" | bleVersion = "+bleVersion );
				ApacheUtils.printDebugLog(5, "MyTest: lpcVersion = "+lpcVersion+" | bleVersion = "+bleVersion);

				// the SRP "connected" status code depends on the bridge firmware versions
				if(((lpcVersion < 40106 && lpcVersion != 0) || bleVersion < 30105 || srpConnection != 8) && (lpcVersion >= 40106 || bleVersion >= 40105 || srpConnection != 2)){
					ApacheUtils.printDebugLog(5, "MyTest: srp not connected");
					isGotSRPFailed = true;
					if(!isDelayRunnnig){
						isSRPConnectionDone = false;
						showSetupViewOnly(true);
						ApacheUtils.printDebugLog(5, "MyTest: Step 3 of 4 continue. ");
						tv_msgs.setText(String.format(getString(R.string.smart_setup_auth_msg),SecuRemoteSmart.home_screen_device_alias != null && !SecuRemoteSmart.home_screen_device_alias.trim().equalsIgnoreCase("")?SecuRemoteSmart.home_screen_device_alias:"SR Device"));
						tv_msgs.setTag(3);
						iv_setup_images.setImageResource(R.drawable.authorizing);
						isDelayRunnnig =true;
						isSetupRunning = true;
						isFailerMsgDisplay = true;
						stopBgScanning();
						addDelay(60000,"SRP Failed");

					}						
				}else{
					// The first SRP success only cancels the delay. While the setup view is
					// active, the next update finishes the setup.
					if(!isSRPConnectionDone){
						isSRPConnectionDone = true;
						isDelayRunnnig = false;
						removeDelayCallbacks();
						if(isRequiredSetupPreocess || isFailerMsgDisplay)
							return;		
					}
					try {		
						boolean isSetupShow = false;		
						// Setup is complete only outside a required setup, and when SRP never
						// failed or no failure message is shown.
						if(!isRequiredSetupPreocess && (!isGotSRPFailed || !isFailerMsgDisplay)){							
							ApacheUtils.printDebugLog(5,"Go to perform ChildDeviceList command if not send once");
							SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FragmentHome",  "Setup Completed.");
							isSetupShow = true;

						}
						if(isSetupShow) {
							isDelayRunnnig = false;
							removeDelayCallbacks();
							stopBgScanning();
							tv_msgs.setTag(0);
							goToClearSetup();
						}else{
							appStorage.isAllowToShowChildDevice = false;
							// The background scan starts only once, and only when BDA is set.
							if(SecuRemoteSmart.BDA != null && objScanRegDevInBg == null){
								startSearchingForDevice();

							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
