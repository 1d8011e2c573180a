package com.pelmeren.securemotesmartapp.fragment;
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
import java.util.Hashtable;

/**
 * Home screen for the selected bridge or repeater. It shows setup, connectivity and child-device
 * state based on pairing and the live connection in SecuRemoteSmart.BDA.
 */
public class FragmentHome extends Fragment implements View.OnClickListener, HomeDoorDevKitAdapter.itemClickListener, ValidateLogin.OnvalidateSuccessListener, NestInterface, ScanRegisterDevicesInBackground.ScanCompletedListener {

	private View pagerView;
	private LinearLayout ll_bridge_setup, ll_re_setup, ll_BT_Status, ll_bridge_Device_list, ll_bridge_disconnDevice_list, ll_bridge_info, ll_cellular_state, ll_cellular_state_status,
	ll_repeater_child_devices, lay_repeater_disconnected_devices, ll_repeater_list_child_devices,ll_proxy_association;
	private SecuRemoteSmartApp appStorage;
	private TextView txt_proxy_associated;
	private ImageView imgBTConnectivity, imgSRPConnection, imgRepeaterInNW, imgRepeaterParent;
	private TextView txtCellularModuleMeg, txtCellularModuleStrength, txtInternetConnectivity, txt_click_to_connect, txtInternetConnectivityStatus,  txtCellularModuleState;
	private TextView txtEthernetNode, txtIpAddress, txtSubnetMask, txtDefaultGateway, txtRepeaterInNW, txtRepeaterNWStatus, txtRepeaterParent, txtRepeaterChildStatus, txt_bridge_disconnectchild_status;
	
	private ImageView imgCellularModuleState, imgCellularModuleStrength, imgInternetConnectivity;
	private LinearLayout internetConnectivityLayout, srpConnectionLayout;
	boolean isSetupRunning = false;
	private Hashtable<String, String> htChild_Status;
	public boolean isFailerMsgDisplay;
	private TextView txtSRPConnection;
	public boolean isRequiredSetupPreocess;
	LinearLayout lay_bridge_connected_devices, lay_bridge_disconnected_devices;
	private TextView txt_bridge_child_status;

	
	private void initBridgeWidget(String serailNumber) {
		
		ll_bridge_setup = (LinearLayout)pagerView.findViewById(R.id.ll_bridge_setup);
		internetConnectivityLayout = (LinearLayout)pagerView.findViewById(R.id.lay_internet_connectivity_issue);
		srpConnectionLayout = (LinearLayout)pagerView.findViewById(R.id.srp_connection_layout);
		
		//image

 		imgBTConnectivity = (ImageView)pagerView.findViewById(R.id.img_bt_connectivity);
		imgCellularModuleState = (ImageView)pagerView.findViewById(R.id.img_cellular_state);
		imgCellularModuleStrength = (ImageView)pagerView.findViewById(R.id.img_cellular_strength);

		imgInternetConnectivity = (ImageView)pagerView.findViewById(R.id.img_internet_connectivity);
		imgSRPConnection = (ImageView)pagerView.findViewById(R.id.img_srp_connection);
		txtSRPConnection = (TextView)pagerView.findViewById(R.id.txt_srp_connection);

		
		ll_bridge_Device_list = (LinearLayout)pagerView.findViewById(R.id.ll_bridge_Device_list);
		ll_bridge_disconnDevice_list = (LinearLayout)pagerView.findViewById(R.id.ll_bridge_disconnDevice_list);
		txt_bridge_child_status  = (TextView)pagerView.findViewById(R.id.txt_bridge_child_status);
		txt_bridge_disconnectchild_status = (TextView)pagerView.findViewById(R.id.txt_bridge_disconnectchild_status);
		
		
		txtInternetConnectivity = (TextView)pagerView.findViewById(R.id.txt_internet_connectivity);
		txtInternetConnectivityStatus = (TextView)pagerView.findViewById(R.id.txt_internet_connectivity_status);
		txtCellularModuleStrength = (TextView)pagerView.findViewById(R.id.txt_cellular_strength);
		txtCellularModuleMeg = (TextView)pagerView.findViewById(R.id.txt_cellular_module_meg);
		txtEthernetNode= (TextView)pagerView.findViewById(R.id.txtEthernetNode);
	
		txtIpAddress= (TextView)pagerView.findViewById(R.id.txtIpAddress);
		txtSubnetMask= (TextView)pagerView.findViewById(R.id.txtSubnetMask);
		txtDefaultGateway= (TextView)pagerView.findViewById(R.id.txtDefaultGateway);
		txtCellularModuleState= (TextView)pagerView.findViewById(R.id.txtCellularModuleState);

		LinearLayout layChildDevices= (LinearLayout)pagerView.findViewById(R.id.layout_child_devices);
		layChildDevices.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToChildDevices();
			}
		});
		
		// Ethernet mode decides which panels are shown. Cellular strength and bridge info are
		// mutually exclusive.
		boolean isBridgeEthernetMode = appStorage.getDbhelper().isBridgeEthrNetMode(serailNumber);

		LinearLayout ll_celular_strenght = (LinearLayout)pagerView.findViewById(R.id.ll_celular_strenght);
		ll_celular_strenght.setVisibility(!isBridgeEthernetMode ? View.VISIBLE : View.GONE);
		ll_bridge_info = (LinearLayout)pagerView.findViewById(R.id.ll_bridge_info);
		ll_bridge_info.setVisibility(!isBridgeEthernetMode ? View.GONE : View.VISIBLE);

		ll_BT_Status = (LinearLayout)pagerView.findViewById(R.id.lay_bt_connectivity_issue);
		ll_cellular_state = (LinearLayout)pagerView.findViewById(R.id.lay_cellular_state);
		ll_cellular_state_status = (LinearLayout)pagerView.findViewById(R.id.lay_eth_cable_connectivity_issue);
		
		// Without Ethernet the state row is hidden. In Ethernet mode the same row is shown and
		// relabelled for cable connectivity.
		if(!isBridgeEthernetMode) {
			ll_cellular_state.setVisibility(View.GONE);
			txtInternetConnectivity.setText(getString(R.string.smart_help_device_diagnostic_gsm_internet_connectivity));
		}else {
			txtInternetConnectivity.setText(getString(R.string.smart_help_device_diagnostic_internet_connectivity));
			ll_cellular_state.setVisibility(View.VISIBLE);
			
			txtCellularModuleState.setText("ETH Cable Connectivity");
		}
	}
	
	
	private void initRepeaterWidget(String strSerial) {
		
		ll_re_setup = (LinearLayout)pagerView.findViewById(R.id.ll_re_setup);
		ll_repeater_child_devices = (LinearLayout)pagerView.findViewById(R.id.lay_repeater_connected_devices);
		lay_repeater_disconnected_devices = (LinearLayout)pagerView.findViewById(R.id.lay_repeater_disconnected_devices);
		ll_repeater_list_child_devices = (LinearLayout)pagerView.findViewById(R.id.ll_repeater_Device_list);
		lay_repeater_disconnected_devices.setVisibility(View.GONE);
		
		// These assignments replace the bridge views set in initBridgeWidget. Whichever init
		// method ran last owns ll_BT_Status and imgBTConnectivity.
		ll_BT_Status = (LinearLayout)pagerView.findViewById(R.id.lay_repeater_bt_connectivity_issue);
		txtRepeaterInNW = (TextView)pagerView.findViewById(R.id.txt_repeater_SR_Network);
		txtRepeaterNWStatus= (TextView)pagerView.findViewById(R.id.txt_repeater_current_status);
		txtRepeaterParent = (TextView)pagerView.findViewById(R.id.txt_repeater_parent);
		
		txtRepeaterParent.setText("SR Bridge");
		
		txtRepeaterChildStatus = (TextView)pagerView.findViewById(R.id.txt_repeater_child_status);
		txtRepeaterInNW.setText(String.format(getString(R.string.smart_help_device_diagnostic_SR_Network), appStorage.getDbhelper().getAliasName(strSerial)));
		
		imgBTConnectivity = (ImageView)pagerView.findViewById(R.id.img_repeater_bt_connectivity);
		imgRepeaterInNW = (ImageView)pagerView.findViewById(R.id.img_repeater_nw_status);
		imgRepeaterParent = (ImageView)pagerView.findViewById(R.id.img_repeater_parent_status);
	}
	
	
	

	private void checkSetupProcessRequirement(){
		
		if(appStorage.getDbhelper().isPaired(SecuRemoteSmart.home_screen_device_name) ||
				(SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected())) {

			ApacheUtils.printDebugLog(4, "SecuRemoteSmart.BDA.isConectionDone = "+SecuRemoteSmart.BDA.isConectionDone);
		
			// Devices without the "SRE-01" prefix clear the flag only while no setup is running.
			// An "SRE-01" device clears it only once the connection is done and no ANT network
			// scan has started. In all other cases the flag keeps its previous value.
			if(!SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01")) {
				
				if(!isSetupRunning)
					isRequiredSetupPreocess = false;
			}else if(SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01") && SecuRemoteSmart.BDA.isConectionDone && !SecuRemoteSmart.BDA.isANTNwScanStarted){

				isRequiredSetupPreocess = false;
			}
				
		}  else  {
			
			// Reached only when the device is neither paired nor connected. Setup is required only
			// for a non-null token that differs, ignoring case, from "6666666666"; a null token
			// means no setup.
			String token = appStorage.getDbhelper().getSecurityToken(SecuRemoteSmart.home_screen_device_name);
			
			if(token != null && !token.equalsIgnoreCase("6666666666"))
				isRequiredSetupPreocess = true;
			else
				isRequiredSetupPreocess = false;
		}
	}
	
	
	
	/**
	 * Recomputes the setup flag before touching any views. Only "SRB-33", "SRE-01" and "SRE-02"
	 * serials change the views; a null or other serial only refreshes the flag.
	 */
	public void updateDeviceStatus(String serialNumber, boolean isNotifiedData, boolean isFromDeviceDiag) {
		checkSetupProcessRequirement();
		
		if (serialNumber != null && serialNumber.startsWith("SRB-33") && !isSetupRunning) {
			
			// The setup panel stays visible while a failure message is being shown.
			if(!isFailerMsgDisplay)
				ll_bridge_setup.setVisibility(View.GONE);
			
			// A device that is unpaired and has no live connection gets only a status line with
			// its alias; both child lists are hidden.
			if(!appStorage.getDbhelper().isPaired(serialNumber) && (SecuRemoteSmart.BDA == null || !SecuRemoteSmart.BDA.isConnected())) {
				
				ll_bridge_setup.setVisibility(View.GONE);
				lay_bridge_connected_devices.setVisibility(View.GONE);
				lay_bridge_disconnected_devices.setVisibility(View.GONE);
				
				((TextView)pagerView.findViewById(R.id.txt_device_status_new)).setVisibility(View.VISIBLE);
				
				((TextView)pagerView.findViewById(R.id.txt_device_status_new)).setText(String.format(getString(R.string.smart_help_device_diagnostic_device_status), appStorage.getDbhelper().getAliasName(serialNumber)));
				
			}  else  {
				showAndCheckListViewVisibility(true);
				((TextView)pagerView.findViewById(R.id.txt_device_status_new)).setVisibility(View.GONE);
			}
			
		} else if (serialNumber != null && (serialNumber.startsWith("SRE-01") || serialNumber.startsWith("SRE-02"))) {

			if(!isSetupRunning) {
				
				LinearLayout layStatus = (LinearLayout)pagerView.findViewById(R.id.lay_repeater_status);
				LinearLayout layData = (LinearLayout)pagerView.findViewById(R.id.lay_repeater_diagnostic);
				
				if(!isFailerMsgDisplay)
					ll_re_setup.setVisibility(View.GONE);
				
				if(appStorage.getDbhelper().isPaired(serialNumber) || (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected())) {
					
					ll_repeater_child_devices.setVisibility(View.VISIBLE);
					// The click-to-connect hint is hidden only when the connection is live and
					// also marked done.
					txt_click_to_connect.setVisibility(SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected() && SecuRemoteSmart.BDA.isConectionDone ? View.GONE : View.VISIBLE);
					
					// Proxy association applies only to "SRE-02", and its row is shown only while
					// connected.
					if(serialNumber.startsWith("SRE-02")) {
					
						ll_proxy_association.setVisibility(SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected() ?View.VISIBLE:View.GONE);
						
						txt_proxy_associated.setText(appStorage.getDbhelper().getProxyAssociatedSRDevice(false, SecuRemoteSmart.home_screen_device_name));
					}
				} else {
					layData.setVisibility(View.GONE);
					layStatus.setVisibility(View.VISIBLE);
					((TextView)pagerView.findViewById(R.id.txt_repeater_status)).setText(String.format(getString(R.string.smart_help_device_diagnostic_device_status), appStorage.getDbhelper().getAliasName(serialNumber)));
							
					ll_repeater_child_devices.setVisibility(View.GONE);
					lay_repeater_disconnected_devices.setVisibility(View.GONE);
				}
			
				// Data that does not come from a notification rebuilds the child list from empty.
				// Both the shared list and the view rows are cleared; notified updates keep the
				// existing rows.
				if(!isNotifiedData) {
					
					if(Utils.aListChildDevices != null)
						Utils.aListChildDevices.clear();
					
					ll_repeater_list_child_devices.removeAllViews();
				}
			}
		} 
	}
	
	
	
	private void addUpdateChildDeviceToViewBridgeConnected( String strDeviceName, String strAntSerialNo, boolean isServerData) {
		
		// Skipped entirely while the fragment is not attached, because the views and resources may
		// be unavailable.
		if(isAdded()) {
			if(strDeviceName != null) {
				
				ll_bridge_Device_list.setVisibility(View.VISIBLE);
				txt_bridge_child_status.setVisibility(View.GONE);
				// a connected child no longer belongs in the disconnected list

				if(strAntSerialNo != null && Utils.lsConnectedChildDevices.contains(strAntSerialNo) && SecuRemoteSmart.BDA != null &&  
						SecuRemoteSmart.BDA.isConnected()) {
					removeViewFrom("Disconnected", strDeviceName, strAntSerialNo, ll_bridge_disconnDevice_list);
				}

				// When updateChildDeviceView returns false, a row is added only for server data or
				// a child whose status is "Active", ignoring case. A missing status table or entry
				// adds nothing.
				if(!updateChildDeviceView( strDeviceName, strAntSerialNo)) {
					if(isServerData || (htChild_Status != null && htChild_Status.get(strAntSerialNo) != null 
							&& htChild_Status.get(strAntSerialNo).equalsIgnoreCase("Active"))) {

						addNewView(ll_bridge_Device_list, strDeviceName, strAntSerialNo);
					}
				} 
				
			}
			
			// Runs even when strDeviceName is null, so list visibility is refreshed on every call
			// while the fragment is added.
			updateBridgeChildListViews();
		}
	}
	

	
}
