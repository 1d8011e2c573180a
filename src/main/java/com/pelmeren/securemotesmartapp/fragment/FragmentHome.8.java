package com.pelmeren.securemotesmartapp.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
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

/**
 * Home screen fragment. Device broadcasts are routed through updateSmartReceive and drive the
 * bridge, repeater and setup views.
 */
public class FragmentHome extends Fragment implements View.OnClickListener,
		HomeDoorDevKitAdapter.itemClickListener, ValidateLogin.OnvalidateSuccessListener, NestInterface,
		ScanRegisterDevicesInBackground.ScanCompletedListener {

	private String serialNumber = "";
	private float aFloatWatt = 0;// previous

	private float dataVoltage = 0;// current
	private float dataCurrent = 0;// current

	private float dataWatt = 0;// current

	private View pagerView;
	private TextView tv_msgs, tv_re_msgs;
	private ImageView iv_setup_images;
	private ImageView iv_re_images;
	private LinearLayout ll_bridge_Device_list, ll_bridge_disconnDevice_list,
			ll_bridge_setup;
	private LinearLayout ll_repeater_list_child_devices;

	private TextView txtRepeaterInNW;
	private SecuRemoteSmartApp appStorage;
	/**
	 * Child-list bytes gathered over paged replies. Byte 2 is read as the child count after the
	 * last page.
	 */
	private byte[] totalChildData = null;
	private byte[] deviceDiagnosticsData = null;
	/**
	 * While true, the remote-status action updates the view without sending a new request.
	 */
	boolean isSetupRunning = false;
	public boolean isFailerMsgDisplay;
	public boolean isRequiredSetupPreocess;
	public boolean isDelayRunnnig;

	private boolean isEthernetCheckDone;
	private boolean isInternetCheckDone;
	private boolean isSRPConnectionDone;
	private boolean isBridgeSearchingDone;
	private boolean isReAuthorized;

	/**
	 * Dispatches on the broadcast action, then on the serial prefix of
	 * SecuRemoteSmart.home_screen_device_name. Some actions are compared ignoring case, others
	 * exactly.
	 */
	@SuppressLint("NewApi")
	private void updateSmartReceive(String action, Intent intent) {

		String errorCode = "";
		// Handled only when the home-screen device is the one the BDA serves, compared ignoring
		// case.
		if ("com.pelmeren.hickorysmart.ACTION_UPDATE_BATTERY_ICON".equalsIgnoreCase(action)) {
			if (SecuRemoteSmart.home_screen_device_name
					.equalsIgnoreCase(SecuRemoteSmart.BDA.getDeviceSerialNumber())) {
				if (SecuRemoteSmart.home_screen_device_name.startsWith("SRP-01")) {
					String type = "";
					// Without a type extra, type stays "" and falls through to the last branch.
					if (intent.getStringExtra("type") != null) {
						type = intent.getStringExtra("type");
					}
					if (type != null) {
						if (type.equalsIgnoreCase("1")) {
							detectedMotionTemprature(true, false);
						} else if (type.equalsIgnoreCase("2")) {
							detectedMotionTemprature(false, true);
						} else if (type.equalsIgnoreCase("4")) {
							byte[] energyData = intent
									.getByteArrayExtra("energyData");
							displayEnergyData(energyData);
						} else {
							detectedMotionTemprature(false, false);
						}
					}
				} else if (!serialNumber.startsWith("SRL-01")) {
					updateUiNew(SecuRemoteSmart.home_screen_device_name);
				}
			}
		} else if ("com.pelmeren.hickorysmart.ACTION_COMMUNICATING_DEVICE".equalsIgnoreCase(action)) {
			String stopstart = "";
			if (errorCode != null
					&& (errorCode.equalsIgnoreCase("startsping") || errorCode
							.equalsIgnoreCase("stopsping"))) {
				stopstart = errorCode;
				if (stopstart.equalsIgnoreCase("stopsping")) {
					if (SecuRemoteSmart.home_screen_device_name.startsWith("SRP-01")) {
						displayTemprature(SecuRemoteSmart.home_screen_device_name);

						stopSpin("normal");
					} else {
						if (SecuRemoteSmart.home_screen_device_name.startsWith("SRS-01")
								|| SecuRemoteSmart.home_screen_device_name.startsWith("SRL-01")
								|| SecuRemoteSmart.home_screen_device_name.startsWith("PDQ-00")) {
							stopSpin("disconnected");
							if (SecuRemoteSmart.home_screen_device_name.startsWith("SRS-01")
									|| SecuRemoteSmart.home_screen_device_name
											.startsWith("SRL-01")) {
								setCurrentIntensity(SecuRemoteSmart.home_screen_device_name);
							}
						} else {
							stopSpin("normal");
						}
					}
				}
			}
		} else if ("com.pelmeren.hickorysmart.ACTION_STATUS".equals(action)) {

			if (intent.getStringExtra("errorCode") != null) {
				errorCode = intent.getStringExtra("errorCode");
			}
			if (errorCode != null
					&& errorCode.equalsIgnoreCase("showremotestatus")) {

				if (SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33")) {// SRB-33
					if (isSetupRunning == false) {// Not Visible in Setup
													// Screen
						showSRNetworkAndSRDeviceStatus(serialNumber, true);

					} else { // Update SR Status only Without Sending Request
						showSRNetworkAndSRDeviceStatus(serialNumber, false);
					}
				} else if (SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01")) { // Repeater
					showSRNetworkAndSRDeviceStatus(serialNumber, true);
				} else { // Other Than Repeater And Hub
					showSRNetworkAndSRDeviceStatus(serialNumber, true);
				}

			} else if (SecuRemoteSmart.home_screen_device_name.startsWith("PAD")
					|| SecuRemoteSmart.home_screen_device_name.startsWith("SRS-01")
					|| SecuRemoteSmart.home_screen_device_name.startsWith("SRL-01")
					|| SecuRemoteSmart.home_screen_device_name.startsWith("PDQ-00")) {
				if (SecuRemoteSmart.BDA.isConnected()) {
					stopSpin("connected");
				} else {
					stopSpin("disconnected");
				}
			}

		} else if ("com.pelmeren.hickorysmart.ACTION_OPERATION_FAIL".equals(action)) {
			if (SecuRemoteSmart.home_screen_device_name.startsWith("PAD")
					|| SecuRemoteSmart.home_screen_device_name.startsWith("SRS-01")
					|| SecuRemoteSmart.home_screen_device_name.startsWith("SRL-01")
					|| SecuRemoteSmart.home_screen_device_name.startsWith("PDQ-00")) {
				stopSpin("connected");// operation failed
			}
		

			if (SecuRemoteSmart.home_screen_device_name != null && SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33")) {
							initBridgeWidget(SecuRemoteSmart.home_screen_device_name);

			}
		} else if ("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {
			if (SecuRemoteSmart.home_screen_device_name != null) {
			

				dismissProgress();
				// Drops any partly gathered child list so the next connection pages from empty.
				totalChildData = null;
				if (SecuRemoteSmart.home_screen_device_name.startsWith("SRP-01")
						&& SecuRemoteSmart.BDA.getFirmwareVersion(SecuRemoteSmart.home_screen_device_name) >= 20103) {

					dataVoltage = 0;// current
					dataCurrent = 0;// current
					dataWatt = 0;// current
					aFloatWatt = 0;// previous
					setEnergyValues();
				} else if (SecuRemoteSmart.home_screen_device_name.startsWith("DEVKIT")) {
					int isNewDev = appStorage
							.getDbhelper()
							.getIntFieldConnectedDevice(
									"isNewDevkit",
									SecuRemoteSmart.home_screen_device_name);
					// isNewDevkit stored as 1 selects the new devkit state.
					if (isNewDev == 1) {
						manageConnectionState(false, true);
					} else {
						manageConnectionState(false, false);
					}
					
				}else if(SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33")){
					disconnectBridgeAndReData();
				}else if (SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01") 
						|| SecuRemoteSmart.home_screen_device_name.startsWith("SRE-02")) {
					disconnectBridgeAndReData();
				}
			}
		} else if ("com.pelmeren.hickorysmart.ACTION_DEVKIT_OPERATION".equals(action)) { 
			// A keytype extra or a missing BDA ends handling here.
			if ((intent != null && intent.hasExtra("keytype"))
					|| SecuRemoteSmart.BDA == null) {
			} else {
				if (intent != null) { 

					if (SecuRemoteSmart.BDA.getDeviceSerialNumber().startsWith("DEVKIT")) {

						byte[] devkitdata = null;
						if (intent.getByteArrayExtra("devkitdata") != null) {
							devkitdata = intent.getByteArrayExtra("devkitdata");
						}
						// A missing or empty payload is treated as a connection-state update
						// rather than data.
						if (devkitdata == null || devkitdata.length <= 0) {
							manageConnectionState(true,
									SecuRemoteSmart.BDA.isNewDevkit());// devkitdata is
														// null
						} else if (SecuRemoteSmart.currentActivity != null
								&& SecuRemoteSmart.currentActivity == SecuRemoteSmart.class) {							
							currentActivity(SecuRemoteSmart.currentActivity, true, devkitdata);
						}
					} else if (SecuRemoteSmart.BDA.getDeviceSerialNumber().startsWith("SRE-01") 
							|| SecuRemoteSmart.BDA.getDeviceSerialNumber().startsWith("SRE-02")
							|| SecuRemoteSmart.BDA.getDeviceSerialNumber().startsWith("SRB-33")) {
						byte[] devkitdata = null;
						if (intent.getByteArrayExtra("devkitdata") != null) {
							devkitdata = intent.getByteArrayExtra("devkitdata");
						}
						// An empty payload is ignored for repeaters and the bridge.
						if (devkitdata == null || devkitdata.length <= 0) {
												// devkitdata is null
						} else {

							parseNotifiedData(devkitdata);
						}
					}
				}
			}

		} else if ("com.pelmeren.hickorysmart.ACTION_DEVICE_DIAGNOSTICS".equals(action)) {
			// Runs when no BDA exists or it is connected. A BDA that is present but disconnected
			// drops the diagnostics.
			if (SecuRemoteSmart.BDA == null || SecuRemoteSmart.BDA.isConnected()) {
				if (SecuRemoteSmart.home_screen_device_name != null) {
					if (SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33")) {
						if (intent.getByteArrayExtra("devkitdata") != null) {
							deviceDiagnosticsData = intent
									.getByteArrayExtra("devkitdata");
							// Setup starts once per run. isSetupRunning is set below, so later
							// diagnostics skip this block and only reach processDeviceDiagnostic.
							if (isRequiredSetupPreocess && !isSetupRunning) {
								if(appStorage.getDbhelper().isBridgeEthrNetMode(SecuRemoteSmart.home_screen_device_name)){
									showSetupViewOnly(true);
									ApacheUtils.printDebugLog(5,"MyTest: starting wait for setup");
									tv_msgs.setText(getString(R.string.smart_setup_connect_ethernet_msg));
									tv_msgs.setTag(1);
									((TextView) pagerView
											.findViewById(R.id.txt_device_status_new))
											.setVisibility(View.GONE);
									iv_setup_images
											.setImageResource(R.drawable.checking_ethernet);
									isDelayRunnnig = true;
									isFailerMsgDisplay = true;
									isSetupRunning = true;
								
									// Ethernet mode continues with no delay. The cellular path
									// below waits 2000 ms.
									addDelay(0, "Ethernet Wait");
								}else{
								showSetupViewOnly(true);
								ApacheUtils.printDebugLog(5,"MyTest: starting wait for GSM setup");
								tv_msgs.setText(getString(R.string.smart_setup_cellular_module_state));
								tv_msgs.setTag(1);
								((TextView) pagerView
										.findViewById(R.id.txt_device_status_new))
										.setVisibility(View.GONE);
								iv_setup_images
										.setImageResource(R.drawable.setup_cellular_checking_module_state);
								isDelayRunnnig = true;
								isFailerMsgDisplay = true;
								isSetupRunning = true;
							
								addDelay(2000L, "Module State Wait");
								}
							}
							processDeviceDiagnostic();// devkitdat is not
														// null
						
						} else {
							
							parseDeviceDiagnostics(null, null);
						}
					}else if(SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01") 
							|| SecuRemoteSmart.home_screen_device_name.startsWith("SRE-02")){
						if (intent.getByteArrayExtra("devkitdata") != null) {
							if (Utils.getChar2c08Data() != null
									&& Utils.getChar2c08Data().size() > 0) {
								updateRepeaterUI(true);
							}
						}
					}
				}
			}

		} else if ("com.pelmeren.hickorysmart.ACTION_BRIDGE_NETWORK_CONFIGURATION".equals(action)) {
			if (SecuRemoteSmart.BDA == null || SecuRemoteSmart.BDA.isConnected()) {
				if (SecuRemoteSmart.home_screen_device_name != null) {
					if (SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33")) {

						parseData(Utils.getDeviceData());

					}
				}
			}
		} else if ("com.pelmeren.hickorysmart.ACTION_BRIDGE_CHILD_DEVICE".equals(action)) {

			if (SecuRemoteSmart.home_screen_device_name == null
					|| SecuRemoteSmart.home_screen_device_name.trim().startsWith("SRE-01")
					|| SecuRemoteSmart.home_screen_device_name.startsWith("SRE-02")
					|| SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33")) {
				if (SecuRemoteSmart.BDA != null) {
					// Child-list broadcasts are handled only while a request is pending. Clearing
					// the flag makes a repeated or unrequested broadcast return early. With no BDA
					// the gate is skipped.
					if (SecuRemoteSmart.BDA.isConnected() && SecuRemoteSmart.BDA.isChildDevicePerform) {
						SecuRemoteSmart.BDA.isChildDevicePerform = false;
					} else {
						return;
					}

				}
				byte[] childData = intent.getByteArrayExtra("devkitdata");
				if (childData != null) {
					int count;
					// Byte 2 holds the child total and byte 1 the packet number. & 0xFF reads each
					// as 0 to 255 rather than as a signed byte.
					count = childData[2] & 0xFF;
					int packetNo = childData[1] & 0xFF;

					loadData(childData);

					// each packet carries up to 37 child devices
					int totalCount = count / 37;
					if (count / 37 != 0) {
						totalCount++;
					}

					// While pages remain, the next packet number is requested. The reply arrives
					// as another ACTION_BRIDGE_CHILD_DEVICE broadcast.
					if (packetNo < totalCount) {
						if (SecuRemoteSmart.BDA != null) {
							packetNo++;
								byte[] makeData = makeChildDeviceRequest(packetNo);
								// Re-arms the gate checked above so the reply to this request is
								// accepted.
								SecuRemoteSmart.BDA.isChildDevicePerform = true;
								
								if (SecuRemoteSmart.home_screen_device_name != null
										&& SecuRemoteSmart.home_screen_device_name
												.startsWith("SRB-33")) {
									OperationQueueModel model = new OperationQueueModel();
									model.setOperationName("ChildDeviceList");
									model.setData(makeData);
									// Only a bridge queues the request. A repeater relies on the
									// direct send below.
									SecuRemoteSmart.BDA.operationQueue.add(model);
								}
								// Sent at once only when no local operation is running. Otherwise
								// a repeater's request is not sent from here.
								if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isLocalOpeRunning()) {

										SecuRemoteSmart.BDA.deviceIsReadyForCommunication(
											"ChildDeviceList", makeData);

								}
						}
					} else {
											
						if (SecuRemoteSmart.BDA != null) {
							// After the last page the progress is dismissed and the gate closed,
							// so stray packets are ignored.
							SecuRemoteSmart.BDA.broadcastUpdate(
									"com.pelmeren.hickorysmart.ACTION_COMMUNICATING_DEVICE",
									"DismissProgress");
							SecuRemoteSmart.BDA.isChildDevicePerform = false;
						}
						if (SecuRemoteSmart.home_screen_device_name != null
								&& SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33")) {
							int childCount = 0;
							// The length check guards the read of byte 2. A null or short buffer
							// counts as zero children.
							if (totalChildData != null
									&& totalChildData.length > 2) {
								childCount = totalChildData[2] & 0xFF;
							}

							ApacheUtils.printDebugLog(5, "childCount "
									+ childCount);
							// With no children the setup view is hidden after 1000 ms and the
							// buffer dropped. Otherwise the list is shown at once and filled from
							// the buffer.
							if (childCount == 0) {
								final Handler childDelayHandler = new Handler();
								Runnable runnable = new Runnable() {
									public void run() {
										ll_bridge_setup
												.setVisibility(View.GONE);
										showAndCheckListViewVisibility(true);

									}
								};

								childDelayHandler.postDelayed(runnable, 1000);
								totalChildData = null;
							} else {
								ll_bridge_setup.setVisibility(View.GONE);
								showAndCheckListViewVisibility(true);
								updateChildDataBridge(totalChildData);
							}
						} else if (SecuRemoteSmart.home_screen_device_name != null
								&& (SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01")
										|| SecuRemoteSmart.home_screen_device_name.startsWith("SRE-02"))) {
							updateChildData(totalChildData);
						}
						

					}
				}
			}
		} else if ("com.pelmeren.hickorysmart.ACTION_ESTABLISH_NETWORK".equals(action)) {
			if (SecuRemoteSmart.currentActivityContext != null
					&& SecuRemoteSmart.currentActivityContext instanceof SecuRemoteSmart) {
				String startStop = "";
				if (intent.getStringExtra("errorCode") != null) {
					startStop = intent.getStringExtra("errorCode");
				}
				if (startStop != null
						&& startStop.equalsIgnoreCase("start")) {
					if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isANTNwScanStarted) {
						if (SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01")) {
							// UI changes are posted to the main thread. The flags mark a fresh
							// bridge search.
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showSetupViewOnly(true);
									ApacheUtils.printDebugLog(5,"ACTION_ESTABLISH_NETWORK: Searching for SR Bridge");
									SecuRemoteSmartApp
											.writeToFile(
													SecuRemoteSmartApp
															.getLogFilePath(),
													"FragmentHome",
													"@ACTION_ESTABLISH_NETWORK :: Start setup process for RE - Searching for RE Devices.");
									tv_re_msgs
											.setText(getString(R.string.smart_setup_re_searching));
									iv_re_images
											.setImageResource(R.drawable.searching_bridge);
									isDelayRunnnig = true;
									isFailerMsgDisplay = true;
									isSetupRunning = true;
									isBridgeSearchingDone = false;
									isReAuthorized = false;
								}
							});
						}
					}
				} else {
						dismissProgress();
				}

			} else {
				// Outside the SecuRemoteSmart screen the network-scan flag is cleared.
				SecuRemoteSmart.BDA.isANTNwScanStarted = false;
			}

		} else if ("com.pelmeren.hickorysmart.ACTION_DEVICE_NAME_CHANGED".equals(action)) {
			if (txtRepeaterInNW != null) {
				if (SecuRemoteSmart.home_screen_device_name != null
						&& (SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01") || SecuRemoteSmart.home_screen_device_name
								.startsWith("SRE-02"))) {
					txtRepeaterInNW
							.setText(String
									.format(getString(R.string.smart_help_device_diagnostic_SR_Network),
											appStorage
													.getDbhelper()
													.getAliasName(
															SecuRemoteSmart.home_screen_device_name)));
				}
			}
		} else if ("com.pelmeren.hickorysmart.ACTION_INTERNET_CONNECTION_LOST"
				.equalsIgnoreCase(action) ) { 
			showSRNetworkAndSRDeviceStatus(serialNumber, false);
		} else if ("com.pelmeren.hickorysmart.ACTION_GATT_CONNECTED".equals(action)) {
			if (SecuRemoteSmart.home_screen_device_name != null
					&& (SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33") 
							|| SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01")
							|| SecuRemoteSmart.home_screen_device_name.startsWith("SRE-02"))) {
				// A new GATT connection clears the per-step setup flags so the checks run again
				// from the start.
				isFailerMsgDisplay = false;
				isEthernetCheckDone = false;
				isInternetCheckDone = false;
				isSRPConnectionDone = false;
				isBridgeSearchingDone = false;
				isReAuthorized = false;

			}
		} else if ("com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND".equals(action)) { 
			if (SecuRemoteSmart.home_screen_device_name != null
					&& SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33")) {
				// Setup is torn down only when the device drops out while setup or its delay is
				// running.
				if (isSetupRunning || isDelayRunnnig) {
					//Stop the Setup Process
					disconnectBridgeAndReData();
				}
			}
		} else if ("com.pelmeren.hickorysmart.ACTION_UPDATE_CHILD_DEVICE".equals(action)) {
			if (SecuRemoteSmart.home_screen_device_name != null
					&& SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33")) {
				// Refresh needs a non-empty serial list, and only touches lists that already hold
				// rows.
				if (intent != null
						&& intent.hasExtra("AffectedSRSerials")
						&& intent.getStringExtra("AffectedSRSerials").length() > 0) {
					if (ll_bridge_Device_list != null
							&& ll_bridge_Device_list.getChildCount() > 0) {
						refreshChildDevices(ll_bridge_Device_list,
								intent.getStringExtra("AffectedSRSerials"));
					}
					if (ll_bridge_disconnDevice_list != null
							&& ll_bridge_disconnDevice_list.getChildCount() > 0) {
						refreshChildDevices(ll_bridge_disconnDevice_list,
								intent.getStringExtra("AffectedSRSerials"));
					}
				}
			} else if (SecuRemoteSmart.home_screen_device_name != null
					&& (SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01") || SecuRemoteSmart.home_screen_device_name
							.startsWith("SRE-02"))) {
				if (ll_repeater_list_child_devices != null
						&& ll_repeater_list_child_devices.getChildCount() > 0) {
					refreshChildDevices(ll_repeater_list_child_devices,
							intent.getStringExtra("AffectedSRSerials"));
				}
			}
		}

	}
}
