package com.pelmeren.securemotesmartapp.fragment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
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

public class FragmentHome extends Fragment implements View.OnClickListener, HomeDoorDevKitAdapter.itemClickListener, ValidateLogin.OnvalidateSuccessListener, NestInterface, ScanRegisterDevicesInBackground.ScanCompletedListener {
	private SecuRemoteSmartApp appStorage;
	private View pagerView;

	private LinearLayout ll_repeater_list_child_devices,ll_bridge_disconnDevice_list;
	private LinearLayout ll_proxy_association;
	private LinearLayout ll_bridge_Device_list,ll_bridge_setup;

	private TextView txt_click_to_connect,txtRepeaterChildStatus;
	private LinearLayout ll_re_setup;
	private View view_divider_proxy_associated;

	private byte[] totalChildData = null,deviceDiagnosticsData = null;

	boolean isSetupRunning = false;

	Hashtable<String, Hashtable<String,Object>> htSlaveKey_Value = new Hashtable<String, Hashtable<String,Object>>();

	private int count;
	private Hashtable<String, String> htChild_Status;
	
	/**
	 * affectedSRSerials must be non-null. It is split on commas, and each part must equal a stored
	 * serial exactly, since nothing is trimmed.
	 */
	private void refreshChildDevices(LinearLayout llParentView, String affectedSRSerials) {
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),"FragmentHome", "@refreshChildDevices :: Affected Serials[Enable/Disable] = "+affectedSRSerials);
		List<String> lsTemp = Arrays.asList(affectedSRSerials.split(","));
		if (llParentView != null && llParentView.getChildCount() > 0) {
			for (int i = 0; i < llParentView.getChildCount(); i++) {
				if (llParentView.getChildAt(i) instanceof LinearLayout) {
					LinearLayout ll = (LinearLayout) llParentView.getChildAt(i);
					if (ll != null && ll.getChildCount() > 0) {
						// A row tag is {label, ANT serial}. Tags whose serial starts with "0x" are
						// not looked up.
						String[] tags =ll.getTag() == null ? null : (String[])ll.getTag();
						if (tags != null && tags[1] != null && !tags[1].startsWith("0x")) {
							String serialNo = appStorage.getDbhelper().getSerialNumberFromAntSerial(tags[1]);
							if (serialNo != null && serialNo.length() > 0 && lsTemp.contains(serialNo)) {
								boolean isOperableDevice = appStorage.getDbhelper().getIsCurrentlyOperableByUserDevice(serialNo);
								// A child the user cannot operate keeps its label with "
								// (Disabled)" added.
								if (!isOperableDevice) {
									((TextView) ll.getChildAt(0)).setText(tags[0]+" (Disabled)");
								} else {
									((TextView) ll.getChildAt(0)).setText(tags[0]);
								}
								ll.invalidate();
							}
						}
					}
				}
			}
			llParentView.invalidate();
		}
	}


	private void updateChildDataBridge(byte[] arrBytChildData) {
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),"FragmentHome", "@updateChildDataBridge:: Connected = "+Utils.lsConnectedChildDevices+" | Disconnected = "+Utils.lsDisconnectedChildDevices);

		// Null data means there is no child list, so all shared child lists and the connected rows
		// are cleared before anything is rebuilt.
		if (arrBytChildData == null) {
			if(htChild_Status != null)
				htChild_Status.clear();
			Utils.aListChildDevices.clear();
			Utils.lsConnectedChildDevices.clear();
			Utils.lsDisconnectedChildDevices.clear();
			if (ll_bridge_Device_list != null) {
				ll_bridge_Device_list.removeAllViews();
			}
		}

		// With no live bridge connection, rows are built only from the database. A device is
		// active only if it is operable and also in the connected list.
		if (SecuRemoteSmart.BDA == null || !SecuRemoteSmart.BDA.isConnected()) {
			// Load all devices
			if (ll_bridge_disconnDevice_list != null) {
				ll_bridge_disconnDevice_list.removeAllViews();
			}
			List<String> allSerialNumberList = appStorage.getDbhelper().getdeviceList(SecuRemoteSmart.home_screen_device_name, false);
			List<String> connectedSerialList = appStorage.getDbhelper().getdeviceList(SecuRemoteSmart.home_screen_device_name, true);

			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),"FragmentHome", "@updateChildDataBridge:: All serial  = "+allSerialNumberList+" | Connected serials = "+connectedSerialList);

			for (String serialNumner : allSerialNumberList) {
				// Serials with these prefixes never get a child row.
				if (serialNumner.startsWith("SRB-33") || serialNumner.startsWith("SRB-44")) { // If serial number starts with SRB-33 or SRB-44 do not add into list.
					continue;
				}
				String[] data = appStorage.getDbhelper().getAliasAndAntSR(serialNumner);
				String aliasName = data == null ? null : data[0];
				String AntSR = data == null ? null : data[1];

				if (aliasName != null && aliasName.length() > 0) {
					boolean isOpreable = showLinkStatus(false,serialNumner);
					if (isOpreable && connectedSerialList.contains(serialNumner)) {
						// Active
						if (!Utils.aListChildDevices.contains(AntSR)) {
							Utils.aListChildDevices.add(AntSR);
						}
						// 1 marks the child active and 0 inactive in the server status table.
						Utils.ht_ServerChildStatus.put(AntSR,1);
						addUpdateChildDeviceToViewBridgeConnected(aliasName, AntSR,true);
					} else {
						if (!Utils.aListChildDevices.contains(AntSR)) {
							Utils.aListChildDevices.add(AntSR);
						}
						Utils.ht_ServerChildStatus.put(AntSR,0);
						addChildDeviceToViewBridgeDisConnected(aliasName, AntSR);
					}
				}
			}
		}
		// The views are refreshed here from the database pass, and again after the packet is
		// parsed.
		updateBridgeChildListViews();
		int startIndex = 3, lastIndexToCopy, childCount, count = 0, srDeviceStatus;
		String antSrNo, aliasName, serialNo;

		if (arrBytChildData != null && arrBytChildData.length > 0) {
			// Byte 2 holds the child count, read unsigned (0..255). The count is not checked
			// against the array length.
			childCount = arrBytChildData[2] & (0xFF);
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),"FragmentHome", "@updateChildDataBridge:: Child Call:: Child Count From BLE = "+childCount);
			// Load all devices
			List<String> allSerialNumberList = appStorage.getDbhelper().getdeviceList(SecuRemoteSmart.home_screen_device_name, false);
			// While bridge setup is showing or running, the rows from the database are left alone.
			// Otherwise every stored device is first marked inactive, and the records in this
			// packet then set the active ones.
			if (ll_bridge_setup.getVisibility()!= View.VISIBLE && !isSetupRunning) {
				if (ll_bridge_disconnDevice_list != null) {
					ll_bridge_disconnDevice_list.removeAllViews();
				}

				if (allSerialNumberList != null && allSerialNumberList.size()>0) {
					for (String serialNumner : allSerialNumberList) {
						String[] data = appStorage.getDbhelper().getAliasAndAntSR(serialNumner);
						aliasName = data == null ? null : data[0];
						String AntSR = data == null ? null : data[1];
						htChild_Status.put(AntSR,"InActive");
						//Add it to disconnected devices aListChild devices
						if (!Utils.lsDisconnectedChildDevices.contains(AntSR)) {
							Utils.lsDisconnectedChildDevices.add(AntSR);
						}
						//Remove from connected devices aListChild devices
						if (Utils.lsConnectedChildDevices.contains(AntSR)) {
							Utils.lsConnectedChildDevices.remove(AntSR);
						}

						if (!Utils.aListChildDevices.contains(AntSR)) {
							Utils.aListChildDevices.add(AntSR);
						}
						addChildDeviceToViewBridgeDisConnected(aliasName, AntSR);
					}
				}
			}

			for (int i = 0; i < childCount; i++) {
				lastIndexToCopy = startIndex + 5;
				// A record that would run past the end of the array is skipped. startIndex then
				// stops advancing, so every later record is skipped too.
				if (arrBytChildData.length >= lastIndexToCopy) {
					// Each child record is 5 bytes from index 3: four bytes of ANT serial, then
					// one status byte. For example, the first record's serial is bytes 3..6 and
					// its status is byte 7; the next record starts at 8.
					byte[] srNoData = Arrays.copyOfRange(arrBytChildData, startIndex, lastIndexToCopy - 1);
					antSrNo = Utils.byteArrayToHex(srNoData);
					antSrNo = antSrNo.toUpperCase();
					count = count + 1;
					aliasName = appStorage.getDbhelper().getAliasNameFromAntSerailNumber(String.valueOf(antSrNo));
					serialNo = appStorage.getDbhelper().getSerialNumberFromAntSerial(String.valueOf(antSrNo));
					if (aliasName == null || aliasName.trim().length() <= 0) {
						aliasName = antSrNo;
					}

					// Status 2 means active and 3 means inactive. Any other value changes no list
					// and no view.
					srDeviceStatus = arrBytChildData[lastIndexToCopy - 1] & 0xff;
					if (srDeviceStatus == 2) {
						// Active
						htChild_Status.put(antSrNo,"Active");
						if (!Utils.aListChildDevices.contains(antSrNo)) {
							Utils.aListChildDevices.add(antSrNo);
						}

						if (!Utils.lsConnectedChildDevices.contains(antSrNo)) {
							Utils.lsConnectedChildDevices.add(antSrNo);
						}

						if (Utils.lsDisconnectedChildDevices.contains(antSrNo)) {
							Utils.lsDisconnectedChildDevices.remove(antSrNo);
						}

						if (antSrNo != null && htSlaveKey_Value.get(antSrNo) == null) {
							Hashtable<String,Object> ht = new Hashtable<String,Object>();
							ht.put("Alias",  aliasName);
							htSlaveKey_Value.put(antSrNo, ht);
						}
						addUpdateChildDeviceToViewBridgeConnected(aliasName, antSrNo,false);
					} else if (srDeviceStatus == 3) {
						// InActive
						htChild_Status.put(antSrNo,"InActive");
						// Add it to disconnected devices aListChild devices
						if (!Utils.lsDisconnectedChildDevices.contains(antSrNo)) {
							Utils.lsDisconnectedChildDevices.add(antSrNo);
						}
						// Remove from connected devices aListChild devices
						if (Utils.lsConnectedChildDevices.contains(antSrNo)) {
							Utils.lsConnectedChildDevices.remove(antSrNo);
						}
						if (!Utils.aListChildDevices.contains(antSrNo)) {
							Utils.aListChildDevices.add(antSrNo);
						}

						addChildDeviceToViewBridgeDisConnected(aliasName, antSrNo);
					}
					//Remove from original list
					if (allSerialNumberList != null && allSerialNumberList.size()>0 && serialNo != null && allSerialNumberList.contains(serialNo)) {
						allSerialNumberList.remove(serialNo);
					}
					startIndex = lastIndexToCopy;
				}
			}
		}
		updateBridgeChildListViews();
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),"FragmentHome", "@updateChildDataBridge:: After GUI Update :: Connected = "+Utils.lsConnectedChildDevices+" | Disconnected = "+Utils.lsDisconnectedChildDevices);
	}


	//Handler & Runnable for Connect & Disconnect Child devices
	long DELAY_CHILD_COMMAND;
	Handler handlerChildCommand;
	Runnable runnableChildDevice;
	/**
	 * Any pending runnable is always removed first, so repeated calls leave at most one pending.
	 * It is posted again only when blnStart is true, the app is running, the home device is
	 * SRE-01, and the bridge is connected with its connection done.
	 */
	private void setCallingChildDeviceHandler(boolean blnStart) {
		ApacheUtils.printDebugLog(Log.INFO, "@setCallingChildDeviceHandler = "+blnStart);
		if (handlerChildCommand != null) {
			if (runnableChildDevice != null) {
				handlerChildCommand.removeCallbacks(runnableChildDevice);
			}
			if (appStorage.isAppRunning() && SecuRemoteSmart.home_screen_device_name != null && SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01") && blnStart && SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected() && SecuRemoteSmart.BDA.isConectionDone) {
				if (runnableChildDevice != null) {
					handlerChildCommand.postDelayed(runnableChildDevice, DELAY_CHILD_COMMAND);
				}
			}
		}
	}
	
	
	public boolean isRequiredSetupPreocess, isDelayRunnnig;
	/**
	 * Repeater variant: only active (status 2) children are added. A child's view is added only
	 * the first time its serial enters aListChildDevices, so repeated packets add no duplicate
	 * rows.
	 */
	private void updateChildData(byte[] arrBytChildData) {
		int startIndex = 3, lastIndexToCopy, childCount, count = 0;
		String antSrNo, aliasName;
		if (arrBytChildData != null && arrBytChildData.length > 0) {
			childCount = arrBytChildData[2] & (0xFF);
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),"FragmentHome", "@updateChildData :: Child Count = "+childCount);
			
			updateDeviceStatus(SecuRemoteSmart.home_screen_device_name,false,false);
			txt_click_to_connect.setVisibility(View.GONE);
			((LinearLayout) pagerView.findViewById(R.id.lay_repeater_status)).setVisibility(View.GONE);
			((LinearLayout) pagerView.findViewById(R.id.lay_repeater_diagnostic)).setVisibility(View.VISIBLE);
			if (childCount > 0) {
				ll_repeater_list_child_devices.setVisibility(View.VISIBLE);
				txtRepeaterChildStatus.setVisibility(View.GONE);
			} else {
				ll_repeater_list_child_devices.setVisibility(View.GONE);
				txtRepeaterChildStatus.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < childCount; i++) {
				lastIndexToCopy = startIndex + 5;
				if (arrBytChildData.length >= lastIndexToCopy) {
					byte[] srNoData = Arrays.copyOfRange(arrBytChildData, startIndex, lastIndexToCopy - 1);
					antSrNo = Utils.byteArrayToHex(srNoData);
					antSrNo = antSrNo.toUpperCase();
					count = count + 1;
					aliasName = appStorage.getDbhelper().getAliasNameFromAntSerailNumber(String.valueOf(antSrNo));
					if (aliasName == null || aliasName.trim().length() <= 0) {
						aliasName = antSrNo;
					}
					if ((arrBytChildData[lastIndexToCopy - 1] & 0xff) == 2) { // Active
						if (!Utils.aListChildDevices.contains(antSrNo)) {
							Utils.aListChildDevices.add(antSrNo);
							addChildDeviceToView(aliasName, antSrNo);
						}
					}
					startIndex = lastIndexToCopy;
				}
			}
		}
		// Visibility here follows the number of rows actually shown, not childCount. It is skipped
		// only while setup is required and the re-setup panel is visible.
		if (!isRequiredSetupPreocess || ll_re_setup.getVisibility() != View.VISIBLE) {
			if (ll_repeater_list_child_devices.getChildCount() <= 0) {
				ll_repeater_list_child_devices.setVisibility(View.GONE);
				txtRepeaterChildStatus.setVisibility(View.VISIBLE);
			} else {
				ll_repeater_list_child_devices.setVisibility(View.VISIBLE);
				txtRepeaterChildStatus.setVisibility(View.GONE);
			}

			if (SecuRemoteSmart.home_screen_device_name.startsWith("SRE-02")) {
				view_divider_proxy_associated.setVisibility(ll_proxy_association.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
			}
		}
		// Buffered child data is always dropped after one pass.
		totalChildData = null;
	}
	
	
	/**
	 * The queue is cleared so the diagnostics request is the only queued operation. It is sent at
	 * once only when no local operation is running.
	 */
	private void performDeviceDiagnosticCommand() {
		if(SecuRemoteSmart.BDA != null) {
			SecuRemoteSmart.opeType = "";
			OperationQueueModel model = new OperationQueueModel();
			model.setOperationName("DeviceDiagnostics");
			model.setAuthByPass(true);
			if (SecuRemoteSmart.BDA.operationQueue!=null) {
				SecuRemoteSmart.BDA.operationQueue.clear();
			}
			SecuRemoteSmart.BDA.operationQueue.add(model);

			if(!SecuRemoteSmart.BDA.isLocalOpeRunning()) {
				SecuRemoteSmart.BDA.deviceIsReadyForCommunicationWithSRO("DeviceDiagnostics",null,SecuRemoteSmart.BDA.isConnectUsingSRO);
			}
		}
	}


	/**
	 * Cached diagnostics are parsed instead of asking the device again. With no cache, a new
	 * diagnostics request is sent.
	 */
	private void processDeviceDiagnostic() {
		if(deviceDiagnosticsData != null) {
			parseDeviceDiagnostics(deviceDiagnosticsData, Utils.byteArrayToHex(deviceDiagnosticsData));

			if (SecuRemoteSmart.BDA.operationQueue!=null) {
				SecuRemoteSmart.BDA.operationQueue.clear();
			}

			// After diagnostics, the flow goes either to the child device screen or to a
			// ReadConfigureBridge request with a single 0x00 data byte.
			if (SecuRemoteSmart.BDA.isChildDevicePerform) {
				if (appStorage.isAllowToShowChildDevice) {
					goToChildDevices();
				}
			}
			else {
				if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
					byte[] bData = {0x00};
					OperationQueueModel model = new OperationQueueModel();
					model.setOperationName("ReadConfigureBridge");
					model.setData(bData);
					model.setAuthByPass(true);
					model.setAllowConnection(SecuRemoteSmart.BDA.isConnectUsingSRO);
					SecuRemoteSmart.BDA.operationQueue.add(model);
					if(SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isLocalOpeRunning()) {
						SecuRemoteSmart.BDA.deviceIsReadyForCommunicationWithSRO("ReadConfigureBridge", bData,SecuRemoteSmart.BDA.isConnectUsingSRO);
					}
				}
			}
		}
		else {
			performDeviceDiagnosticCommand();
		}
	}


	private void parseDeviceDiagnostics(byte[] deviceDiagnosticsData, String deviceDiagnosticsDataInHex) {
		int signalStrength = 0,internetConnectivity = 0,srpConnection = 0,deviceRegistered = 0,moduleState = 0,deviceFunction = 0;
		String ipAddress = "";

		if (deviceDiagnosticsData != null) {
			// Bytes 0..5 are read as signed bytes, so a value of 0x80 or higher is logged as
			// negative.
			signalStrength = (deviceDiagnosticsData[0]);
			internetConnectivity = (deviceDiagnosticsData[1]);
			srpConnection = (deviceDiagnosticsData[2]);
			deviceRegistered = (deviceDiagnosticsData[3]);
			moduleState = (deviceDiagnosticsData[4]);
			deviceFunction = (deviceDiagnosticsData[5]);

			int ipAddressPart1 = Integer.parseInt(String.valueOf(Long.parseLong(deviceDiagnosticsDataInHex.substring(12, 14), 16)));
			int ipAddressPart2 = Integer.parseInt(String.valueOf(Long.parseLong(deviceDiagnosticsDataInHex.substring(14, 16), 16)));
			int ipAddressPart3 = Integer.parseInt(String.valueOf(Long.parseLong(deviceDiagnosticsDataInHex.substring(16, 18), 16)));
			int ipAddressPart4 = Integer.parseInt(String.valueOf(Long.parseLong(deviceDiagnosticsDataInHex.substring(18, 20), 16)));
			ipAddress = String.format("%d.%d.%d.%d", ipAddressPart1, ipAddressPart2, ipAddressPart3, ipAddressPart4);
		}

		String strLog = SecuRemoteSmart.home_screen_device_name + ": ";
		strLog += "Signal Strength = " + signalStrength + ", ";
		strLog += "Internet Connectivity = " + internetConnectivity + ", ";
		strLog += "SRP Connectivity = " + srpConnection + ", ";
		strLog += "Device Registered = " + deviceRegistered + ", ";
		strLog += "CellularModuleState = " + moduleState + ", ";
		strLog += "DeviceFunction = " + deviceFunction + ", ";
		strLog += "Device IPAddress = " + ipAddress;
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),"FragmentHome", strLog);
		
		if(deviceDiagnosticsData != null) {
			// Ethernet-mode bridges get the Ethernet setup images, and all others get the cellular
			// ones.
			if (appStorage.getDbhelper().isBridgeEthrNetMode(SecuRemoteSmart.home_screen_device_name)) {
				displaySetupImages(deviceDiagnosticsData,SecuRemoteSmart.home_screen_device_name);
			}
			else {
				displayCellularSetupImages(deviceDiagnosticsData,SecuRemoteSmart.home_screen_device_name);
			}
		}
		// While the delay runs, the device status is not updated. The third argument is true only
		// when diagnostics data was present.
		if (!isDelayRunnnig) {
			if (deviceDiagnosticsData == null) {
				updateDeviceStatus(SecuRemoteSmart.home_screen_device_name,false,false);
			}
			else {
				updateDeviceStatus(SecuRemoteSmart.home_screen_device_name,false,true);
			}
		}
	}
}
