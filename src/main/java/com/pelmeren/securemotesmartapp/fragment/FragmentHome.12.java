package com.pelmeren.securemotesmartapp.fragment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * Home screen fragment showing the status of bridge and repeater devices.
 */
public class FragmentHome extends Fragment implements View.OnClickListener,
		HomeDoorDevKitAdapter.itemClickListener, ValidateLogin.OnvalidateSuccessListener, NestInterface,
		ScanRegisterDevicesInBackground.ScanCompletedListener {

	private TextView tv_msgs, tv_re_msgs, txtCellularModuleState;
	LinearLayout lay_bridge_connected_devices, lay_bridge_disconnected_devices;
	private LinearLayout ll_re_setup;
	private LinearLayout ll_bridge_setup;
	private LinearLayout ll_cellular_state_status;
	private ImageView imgRepeaterInNW, imgCellularModuleState;
	private ImageView imgSRPConnection;
	private ImageView imgCellularModuleStrength;
	private ImageView imgInternetConnectivity;
	/**
	 * Maps a child serial to "Active" or "InActive" for bridge children.
	 */
	private Hashtable<String, String> htChild_Status;
	public int iIsREInNW;
	private SecuRemoteSmartApp appStorage;

	Hashtable<String, Object> htMasterKey_Value = new Hashtable<String, Object>();
	Hashtable<String, Hashtable<String, Object>> htSlaveKey_Value = new Hashtable<String, Hashtable<String, Object>>();

	private ScanRegisterDevicesInBackground objScanRegDevInBg;
	private int totalDBChild;
	public boolean isFailerMsgDisplay;
	private View pagerView;
	private LinearLayout ll_repeater_child_devices;

	/**
	 * Serials of stored children; setup completes once every one of them has been seen in a scan.
	 */
	List<String> lsTotalDBChild;

	private void completeRESetup() {
		// The failure-message flag is reset before the screen is cleared so the next setup starts
		// without a failure shown.
		isFailerMsgDisplay = false;

		goToClearSetup();
	}

	/**
	 * Update UI on either Setup Screen only or not
	 * 
	 * @param showSetupView whether only the setup view is shown
	 */
	private void showSetupViewOnly(boolean showSetupView) {
		// Does nothing when no device is selected or showSetupView is false.
		if (SecuRemoteSmart.home_screen_device_name != null) {

			if (showSetupView) {
				if (SecuRemoteSmart.home_screen_device_name
						.startsWith("SRB-33")) {
					if (appStorage
							.getDbhelper()
							.isPaired(
									SecuRemoteSmart.home_screen_device_name)
							|| (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected())) {
						((TextView) pagerView.findViewById(R.id.txt_device_status_new))
								.setVisibility(View.GONE);
					}
					ll_bridge_setup.setVisibility(View.VISIBLE);
					lay_bridge_disconnected_devices.setVisibility(View.GONE);
					lay_bridge_connected_devices.setVisibility(View.GONE);
					// The bridge setup view stops any background scan so its results no longer
					// update the home lists.
					stopBgScanning();
				} else if (SecuRemoteSmart.home_screen_device_name
						.startsWith("SRE-01")
						|| SecuRemoteSmart.home_screen_device_name
								.startsWith("SRE-02")) {
					if (appStorage
							.getDbhelper()
							.isPaired(
									SecuRemoteSmart.home_screen_device_name)
							|| (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected())) {
						((LinearLayout) pagerView
								.findViewById(R.id.lay_repeater_status))
								.setVisibility(View.GONE);
						((LinearLayout) pagerView
								.findViewById(R.id.lay_repeater_diagnostic))
								.setVisibility(View.VISIBLE);
					}
					ll_re_setup.setVisibility(View.VISIBLE);
					ll_repeater_child_devices.setVisibility(View.GONE);
				}
			}
		}
	}

	private void stopBgScanning() {
		if (objScanRegDevInBg != null) {
			// isForceStop is set before stopping so the scanner can tell a forced stop from a
			// completed scan. Nulling the field makes repeated calls do nothing.
			objScanRegDevInBg.isForceStop = true;
			objScanRegDevInBg.stopScasn();
			objScanRegDevInBg = null;
		}
	}

	Handler handlerDelay;

	private void removeDelayCallbacks() {
		if (handlerDelay != null) {
			ApacheUtils.printDebugLog(4, "@removeDelayCallbacks");
			handlerDelay.removeCallbacksAndMessages(null);
		}
	}

	private void addDelay (long delay, String msg) {
	
		// "RE_Searching_devices" delays stack on top of pending ones. Any other message, including
		// null, first cancels every pending delay. handlerDelay must be set before this is called.
		if (msg == null || !msg.equalsIgnoreCase("RE_Searching_devices")) {
			removeDelayCallbacks();
		}
		SecuRemoteSmartApp.writeToFile(
				SecuRemoteSmartApp.getLogFilePath(), FragmentHome.class
						.getSimpleName(), delay + " Delay added for " + msg);
		ApacheUtils.printDebugLog(5, "MyTest: @addDelay: Delay = " + delay + " Msg = " + msg);
		Message message = new Message();
		// The handler reads the message text from obj to decide what the delay was for.
		message.obj = msg;
		handlerDelay.sendMessageDelayed (message, delay);	

	}

	private void setConfigurations(int cell_strength,
			int internetConnectivity, int srpConnection, String ipAddress) {
		if (SecuRemoteSmart.home_screen_device_name != null
				&& SecuRemoteSmart.home_screen_device_name
						.startsWith("SRB-33")) {
			// A null BDA falls through to the else branch and is drawn from the codes. Only a
			// known disconnected BDA blanks every indicator.
			if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isConnected()) {
				imgCellularModuleState.setImageResource(R.drawable.not_applicable);
				imgCellularModuleStrength.setImageLevel(0);
				hideShowModuleStrength(true, "");
				hideShowModuleMeg(null);
				imgInternetConnectivity.setImageResource(R.drawable.not_applicable);
				showHideInternetConnectivity("");
				imgSRPConnection.setImageResource(R.drawable.not_applicable);
				showHideSRPConnection("");
			} else {
				String msg = "";
				if (appStorage.getDbhelper().isBridgeEthrNetMode(
						SecuRemoteSmart.home_screen_device_name)) {
					// In Ethernet mode, code 8 means the cable is unplugged and 9 means it is
					// plugged in. Any other code is shown as not applicable.
					switch (cell_strength) {
					case 8:
						imgCellularModuleState.setImageResource(R.drawable.close);
						((TextView) pagerView
								.findViewById(R.id.txt_eth_cable_status))
								.setText(String
										.format("Please make sure the Ethernet cable is connected with %s.",
												appStorage
														.getDbhelper()
														.getAliasName(
																SecuRemoteSmart.home_screen_device_name)));
						ll_cellular_state_status.setVisibility(View.VISIBLE);
						break;

					case 9:
						imgCellularModuleState.setImageResource(R.drawable.active);
						((TextView) pagerView
								.findViewById(R.id.txt_eth_cable_status)).setText("");
						ll_cellular_state_status.setVisibility(View.GONE);
						break;
					default:
						imgCellularModuleState.setImageResource(R.drawable.not_applicable);
						break;
					}
					txtCellularModuleState.setText("ETH Cable Connectivity");

					String internetNetConMsg = "";
					// Internet code 1 is connected and 2 is not connected. An empty message hides
					// the advice text.
					switch (internetConnectivity) {
					case 1:
						imgInternetConnectivity
								.setImageResource(R.drawable.active);
						break;

					case 2:
						imgInternetConnectivity
								.setImageResource(R.drawable.close);
						internetNetConMsg = "There is no internet connectivity. Please check your internet connection.";

						break;

					default:
						imgInternetConnectivity
								.setImageResource(R.drawable.not_applicable);
						break;
					}
					showHideInternetConnectivity(internetNetConMsg);

				} else {
					// In cellular mode, 0 to 5 are signal levels, with 1 and 2 weak enough to show
					// advice. 6 and 7 are module errors that also set the status message.
					switch (cell_strength) {
					case 0:
						imgCellularModuleStrength.setImageLevel(0);
						hideShowModuleStrength(true, "-");
						break;
					case 1:
					case 2:
						imgCellularModuleStrength.setImageLevel(cell_strength);
						hideShowModuleStrength(false, String
								.format("Please make sure the cellular antenna is fully tightened. Please rotate cellular antenna on the %s or Please move %s to some other place to access cellular network",
										SecuRemoteSmart.home_screen_device_alias,
										SecuRemoteSmart.home_screen_device_alias));
						break;
					case 3:
						imgCellularModuleStrength.setImageLevel(3);
						hideShowModuleStrength(false, "Medium");
						break;
					case 4:
						imgCellularModuleStrength.setImageLevel(4);
						hideShowModuleStrength(false, "Good");
						break;
					case 5:
						imgCellularModuleStrength.setImageLevel(5);
						hideShowModuleStrength(false, "Strong");
						break;
					case 6:
						msg = "Cannot turn on Cellular Module";
						imgCellularModuleStrength.setImageLevel(0);
						hideShowModuleStrength(false, "Please wait for a minute. If problem persist, please <u><font color=#0000ff>submit an issue</font></u>");
						break;
					case 7:
						msg = "Cannot Remove Module from Airplane Mode";
						imgCellularModuleStrength.setImageLevel(0);
						hideShowModuleStrength(false, "Please wait for a minute. If problem persist, please <u><font color=#0000ff>submit an issue</font></u>");
						break;
					default:
						imgCellularModuleStrength.setImageLevel(0);
						hideShowModuleStrength(true, "");
						break;
					}

					hideShowModuleMeg(msg);

					String internetNetConMsg = "";

					switch (internetConnectivity) {
					case 1:
						imgInternetConnectivity
								.setImageResource(R.drawable.active);

						break;

					case 2:
						imgInternetConnectivity
								.setImageResource(R.drawable.close);
						internetNetConMsg = String
								.format("Please turn OFF %s and turn it ON. Please wait for 15 mins. If problem persist, please <u><font color=#0000ff>submit an issue</font></u>",
										appStorage
												.getDbhelper()
												.getAliasName(
														SecuRemoteSmart.home_screen_device_name));
						break;

					default:
						imgInternetConnectivity
								.setImageResource(R.drawable.not_applicable);
						break;
					}
					showHideInternetConnectivity(internetNetConMsg);
				}
				setSRPortalConnectivity(srpConnection);
			}
		}
	}
	
	private void setSRPortalConnectivity(int srpConnection) {
		String msg = "Please <u><font color=#0000ff>submit an issue</font></u>";
		// Portal codes 1 and 3 show failure and 2 shows success with no message. An unknown code
		// keeps the "submit an issue" text.
		switch (srpConnection) {
		case 1:
			imgSRPConnection.setImageResource(R.drawable.close);
			break;
		case 2:
			imgSRPConnection.setImageResource(R.drawable.active);
			msg = "";
			break;
		case 3:
			imgSRPConnection.setImageResource(R.drawable.close);
			break;

		default:
			imgSRPConnection.setImageResource(R.drawable.not_applicable);
			break;
		}
		showHideSRPConnection(msg);
	}

	private boolean isRssiSupported(byte nByte) {
		// Checks the eighth digit of the zero-padded binary form
		String string = Integer.toBinaryString(nByte);

		// Left-pads to 8 digits, so 5 becomes "00000101" and character 7 is the lowest bit, giving
		// true. A negative byte yields 32 digits with no padding, so character 7 is a
		// sign-extension '1'.
		for (int i = string.length(); i < 8; i++) {
			string = "0" + string;
		}

		return string.substring(7, 8).equalsIgnoreCase("1") ? true : false;
	}

	private void parseNotifiedData(byte[] arrBytRepeaterData) {

		int iIndex = 0;
		int iIsInNetwork = 0;
		int iANTRSSI = 0;
		int iDeviceType = 0; //1- parent ,2- child
		if(ApacheUtils.DEBUG){
			ApacheUtils.printDebugLog(5, "@parseNotifiedData :: Data = " + Utils.byteArrayToHex(arrBytRepeaterData));
		}

		// Status is refreshed unless a bridge sent type 3 data or an SRE-01 connection is already done
		if (arrBytRepeaterData == null
				|| (!SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33") || arrBytRepeaterData[0] != 3)
				&& (!SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01") || !SecuRemoteSmart.BDA.isConectionDone)) {
			updateDeviceStatus (SecuRemoteSmart.home_screen_device_name, true, true);
		}

		setBTConnectivity();

		if (arrBytRepeaterData != null) {

			iDeviceType = arrBytRepeaterData[iIndex++];

			byte bytRSSI = arrBytRepeaterData[iIndex++];
			// Masks to unsigned, so a raw byte of -60 becomes 196. The parent map stores this int,
			// while the child map below stores the signed byte as it was received.
			iANTRSSI = 0xFF & bytRSSI;

			iIsInNetwork = arrBytRepeaterData[iIndex++];

			// Bytes 3 to 6 are the ANT serial as 8 hex characters. The "iIndex += 4" runs after
			// iIndex is read as the start, so the range is 3 to 7 and iIndex ends at 7.
			// copyOfRange zero-fills if the array is shorter than 7 bytes.
			String strANTSerial = Utils.byteArrayToHex(Arrays.copyOfRange(
					arrBytRepeaterData, iIndex, iIndex += 4));

			if (SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01")
					|| SecuRemoteSmart.home_screen_device_name
							.startsWith("SRE-02")) {
				// Only state 0 shows the repeater as in the network. State 13 and every other
				// value show it as out.
				if (imgRepeaterInNW != null && iIsInNetwork == 0) {
					imgRepeaterInNW.setImageResource(R.drawable.active);
				} else if (imgRepeaterInNW != null && iIsInNetwork == 13) {
					imgRepeaterInNW.setImageResource(R.drawable.close);
				} else if (imgRepeaterInNW != null){
					imgRepeaterInNW.setImageResource(R.drawable.close);
				}

				iIsREInNW = iIsInNetwork;
				if (iDeviceType == 1 && SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isANTNwScanStarted) {
					displaySetupImagesRepeater(iIsInNetwork, SecuRemoteSmart.home_screen_device_name);
				}
				
				if (iIsInNetwork == 0) {
					dismissProgress();
				}
			}

			if (iDeviceType == 1) {

				if (htMasterKey_Value == null) {
					htMasterKey_Value = new Hashtable<String, Object>();
				}

				// ANTRSSI is kept only for network state 0 or 13
				if (iIsInNetwork == 0 || iIsInNetwork == 13) {
					htMasterKey_Value.put("ANTRSSI", iANTRSSI);

				} else {
					htMasterKey_Value.remove("ANTRSSI");
				}

				String strParentAlias = null;

				// A missing or all-zero serial means the parent is looked up by device name
				// instead of by serial.
				if (strANTSerial == null || strANTSerial.length() <= 0
						|| strANTSerial.equalsIgnoreCase("00000000")) {
					// Without a serial number, look up the alias by
					// home_screen_device_name
					strParentAlias = appStorage.getDbhelper().getParentAlias(
							null, SecuRemoteSmart.home_screen_device_name);
				} else {
					strANTSerial = strANTSerial.toUpperCase();
					strParentAlias = appStorage.getDbhelper().getParentAlias(
							strANTSerial, null);
				}

				htMasterKey_Value.put("ParentName", strParentAlias);
				htMasterKey_Value.put("IsDeviceInANTNetwork", iIsInNetwork);
				htMasterKey_Value.put("AntSR", strANTSerial);

				// A copy is passed, so later puts and removes on htMasterKey_Value are not seen
				// through the stored reference.
				Utils.setChar2c08Data(new Hashtable<String, Object>(
						htMasterKey_Value));

				if (SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01")
						|| SecuRemoteSmart.home_screen_device_name.startsWith("SRE-02")) {
					updateRepeaterUI(false);
				}

			} else if (iDeviceType == 2) {

				if (htSlaveKey_Value == null) {
					htSlaveKey_Value = new Hashtable<String, Hashtable<String, Object>>();
				}

				Hashtable<String, Object> htKey_Value = new Hashtable<String, Object>();
				htKey_Value.put("ANTRSSI", bytRSSI);

				if (strANTSerial == null || strANTSerial.length() <= 0
						|| strANTSerial.equalsIgnoreCase("00000000")) {
					htKey_Value.remove("Alias");

				} else {
					strANTSerial = strANTSerial.toUpperCase();
					String strAlias = appStorage.getDbhelper().getParentAlias(
							strANTSerial, null);
					htKey_Value.put("Alias", strAlias);
				}

				htKey_Value.put("AntSR", strANTSerial);
				// With no alias, or with the generic "SR Bridge" alias, the child is shown by its
				// serial instead.
				if (htKey_Value.get("Alias") == null
						|| ((String)htKey_Value.get("Alias")).equalsIgnoreCase("SR Bridge")){
					if (strANTSerial != null) {
						htKey_Value.put("Alias", strANTSerial);
					}
				}
				
				htKey_Value.put("IsDeviceInANTNetwork", iIsInNetwork);
				htKey_Value.put("ShowTower", true);

				if (strANTSerial != null && strANTSerial.length() > 0 ) {

					if (SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01") || 
							SecuRemoteSmart.home_screen_device_name.startsWith("SRE-02")) {

						// Entries are keyed by serial, so a repeated notification for the same
						// child replaces its earlier entry.
						htSlaveKey_Value.put(strANTSerial, htKey_Value);

						Utils.setChar2c08ChildData(new Hashtable<String, Hashtable<String, Object>>(
								htSlaveKey_Value));
						// The first sighting of a serial adds a view, and later sightings only
						// update that view, so the list never holds a serial twice.
						if (!Utils.aListChildDevices.contains(strANTSerial)) {
							Utils.aListChildDevices.add(strANTSerial);
							addChildDeviceToView ((String)htKey_Value.get("Alias"), strANTSerial);
						} else {
							updateChildDeviceView ((String)htKey_Value.get("Alias"), strANTSerial);
						}

						if (tv_re_msgs != null 
								&& tv_re_msgs.getText().toString().contains(SecuRemoteSmart.currentActivityContext.getString(R.string.smart_setup_searching_device_re))) {
							/* Display msg only if Alias is not updated already */
							if (!tv_re_msgs.getText().toString().contains((String)htKey_Value.get("Alias"))) {
							tv_re_msgs
							.append("\n" + (String)htKey_Value.get("Alias") 
									+ " - Connected");
							}
						} 
					} else if (SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33")) {
						htSlaveKey_Value.put(strANTSerial, htKey_Value);

						if (!Utils.aListChildDevices.contains(strANTSerial)) {
							Utils.aListChildDevices.add(strANTSerial);
						}

						// Network state 0 means the child is in the network. The connected and
						// disconnected lists are kept mutually exclusive for each serial.
						if (iIsInNetwork == 0) {

							htChild_Status.put(strANTSerial, "Active");							
							
							if (!Utils.lsConnectedChildDevices.contains(strANTSerial)){
								Utils.lsConnectedChildDevices.add(strANTSerial);
							}

							if (Utils.lsDisconnectedChildDevices.contains(strANTSerial)){
								Utils.lsDisconnectedChildDevices.remove(strANTSerial);
							}
							
							if (tv_msgs != null) { 
								
								if (tv_msgs
										.getText()
										.toString()
										.contains(SecuRemoteSmart.currentActivityContext
												.getString(R.string.smart_setup_searching_device)) 

										|| tv_msgs
										.getText()
										.toString()
										.contains(SecuRemoteSmart.currentActivityContext
												.getString(R.string.smart_setup_cellular_searching_device)))

										if (!tv_msgs.getText().toString().contains((String)htKey_Value.get("Alias"))){
											tv_msgs
											.append("\n" + (String) htKey_Value.get("Alias")
													+ " - Connected");
										}
							}

							addUpdateChildDeviceToViewBridgeConnected(
									(String) htKey_Value.get("Alias"),
									strANTSerial, false);
						} else {

							htChild_Status.put(strANTSerial,
									"InActive");
							if (!Utils.lsDisconnectedChildDevices
									.contains(strANTSerial)){
								Utils.lsDisconnectedChildDevices
										.add(strANTSerial);
							}

							if (Utils.lsConnectedChildDevices
									.contains(strANTSerial)){
								Utils.lsConnectedChildDevices
										.remove(strANTSerial);
							}

							addChildDeviceToViewBridgeDisConnected(
									(String) htKey_Value.get("Alias"),
									strANTSerial);
						}

						if(ApacheUtils.DEBUG){
						}
						SecuRemoteSmartApp.writeToFile(
								SecuRemoteSmartApp.getLogFilePath(),
								FragmentHome.class.getSimpleName(),
								"@parseNotifiedData :: Child Devices found = "
										+ Utils.aListChildDevices);
						SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp
								.getLogFilePath(), FragmentHome.class
								.getSimpleName(),
								"@parseNotifiedData :: DB Battery Operated devices = "
										+ lsTotalDBChild);

						// Setup completes only when the set of found children equals the stored
						// list. Both the size and the contents must match. Because stopBgScanning
						// nulls objScanRegDevInBg, this runs at most once per scan.
						if (objScanRegDevInBg != null
								&& totalDBChild == Utils.aListChildDevices
										.size()
								&& Utils.aListChildDevices
										.containsAll(lsTotalDBChild)) {
							stopBgScanning();
							completeSetupProcess();
						}
					}
				} 

				if (SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01")
						|| SecuRemoteSmart.home_screen_device_name.startsWith("SRE-02")) {
					updateRepeaterUI(false);
				}
			}
		}

	}
	
    private void sendWriteConfigDataTostopAnt (){
        byte strArray[] = new byte[1];
        strArray[0] = getWriteConfigForStopAnt();                      

        OperationQueueModel model = new OperationQueueModel();
        model.setOperationName("WriteConfiguration");
        model.setData(strArray);
        
        OperationQueueModel modelRead1 = new OperationQueueModel();
        modelRead1.setOperationName("ReadConfiguration");
        
        // The status broadcast fires 1500 ms later and only if the device is still connected then.
        // new Handler() needs a Looper on the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected())
                    SecuRemoteSmart.BDA.broadcastUpdate("com.pelmeren.hickorysmart.ACTION_STATUS");
            }
        },1500);
        
        // The write and follow-up read are queued only when no local operation is running or the
        // connection is done. Otherwise this request is dropped.
        if (!SecuRemoteSmart.BDA.isLocalOpeRunning() || SecuRemoteSmart.BDA.isConectionDone) {
            SecuRemoteSmart.BDA.operationQueue.add(model);
            SecuRemoteSmart.BDA.operationQueue.add(modelRead1);
        }
        // With no local operation in progress the write is started at once. Otherwise it waits in
        // the queue for the current operation to finish.
        if (!SecuRemoteSmart.BDA.isLocalOpeRunning())
            SecuRemoteSmart.BDA.deviceIsReadyForCommunication(
            		"WriteConfiguration", strArray);
        
        // Clearing this flag stops parseNotifiedData from redrawing the repeater setup images on
        // later parent notifications.
        SecuRemoteSmart.BDA.isANTNwScanStarted = false;
        
    }

    // Builds the configuration byte from fixed leading bits and the stored antenna value
    private byte getWriteConfigForStopAnt() {
    	int value = appStorage.getDbhelper().getIntFieldConnectedDevice("AntenaValue", SecuRemoteSmart.home_screen_device_name);
    	String antsettings = "0000001";
    	// The stored antenna value is appended as the eighth binary digit, so it must be 0 or 1: 0
    	// gives "00000010" = 2 and 1 gives "00000011" = 3. A digit such as 5 makes parseInt throw
    	// NumberFormatException.
    	return (byte) Integer.parseInt(antsettings+value, 2);
    }

}
