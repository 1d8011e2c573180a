package com.pelmeren.securemotesmartapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.adapter.HomeDoorDevKitAdapter;
import com.pelmeren.securemotesmartapp.common.ClickSpan;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.NestInterface;
import com.pelmeren.securemotesmartapp.common.ScanRegisterDevicesInBackground;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.common.ValidateLogin;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.main.SubmitIssueActivity;
import com.pelmeren.securemotesmartapp.main.ValidateAdminDetails;
import java.util.Hashtable;

public class FragmentHome extends Fragment implements View.OnClickListener,
		HomeDoorDevKitAdapter.itemClickListener, ValidateLogin.OnvalidateSuccessListener, NestInterface,
		ScanRegisterDevicesInBackground.ScanCompletedListener {
	private ProgressColors progressColors;
	private MediaPlayer mp = null;
	private static boolean isPressed = false;
	private Context fragmentContext;
	private byte[] convertValueStatus = null;
	private byte[] convertValueHumdity = null;
	private byte[] convertValueTemp = null;
	private byte[] convertValueAcc = null;
	private byte[] convertValuemotion = null;
	private byte[] convertValuewater = null;
	private byte[] convertValueBattery = null;
	private byte[] totalChildData = null;
	/**
	 * Maps each child device id to its attribute table. The whole map is replaced on each fetch.
	 */
	Hashtable<String, Hashtable<String, Object>> htSlaveKey_Value = new Hashtable<String, Hashtable<String, Object>>();

	private View pagerView;
	private TextView txtDefaultGateway, txtSubnetMask, txtIpAddress,
			txtEthernetNode, txtSRPConnection,txt_proxy_associated;
	private ImageView imgmotion;
	private AnimationDrawable animation;
	private LinearLayout srpConnectionLayout,ll_proxy_association;
	private View view_divider_proxy_associated;
	private ImageView ivStatus, ivMotion, ivWater;
	private RelativeLayout ll_Home_Segment;
	private TextView tvXValue, tvYValue, tvZValue, tvhumidity, tvBattery,
			tvTemp,txt_click_to_connect,txtRepeaterChildStatus;
	private TextView txtInternetConnectivityStatus, txtCellularModuleStrength,
			txtCellularModuleMeg;
	private LinearLayout internetConnectivityLayout;
	private SecuRemoteSmartApp appStorage;
	private LinearLayout ll_repeater_list_child_devices;

	/**
	 * When disconnected, the child list is cleared and the connect prompt replaces it. When
	 * connected and isDataFetched is false, the existing child views are kept.
	 */
	private void updateRepeaterUI(boolean isDataFetched) {
		setBTConnectivity();
		if (SecuRemoteSmart.BDA == null || SecuRemoteSmart.BDA.isConnected() == false) {
			ll_repeater_list_child_devices.removeAllViews();
			ll_repeater_list_child_devices.setVisibility(View.GONE);
			txtRepeaterChildStatus.setVisibility(View.GONE);
			txt_click_to_connect.setVisibility(View.VISIBLE);
			ll_proxy_association.setVisibility(View.GONE);
			txt_proxy_associated.setText("N/A");
			view_divider_proxy_associated.setVisibility(View.GONE);
			return;
		}
		if (Utils.aListChildDevices == null
				|| Utils.aListChildDevices.size() == 0) {
			ll_repeater_list_child_devices.removeAllViews();
			ll_repeater_list_child_devices.setVisibility(View.GONE);
			// The empty-list status appears only when the connect prompt is not showing.
			if (txt_click_to_connect.getVisibility() != View.VISIBLE) {
				txtRepeaterChildStatus.setVisibility(View.VISIBLE);
			}
		} else {
			if (isDataFetched) {
				ll_repeater_list_child_devices.setVisibility(View.VISIBLE);
				ll_repeater_list_child_devices.removeAllViews();
				txtRepeaterChildStatus.setVisibility(View.GONE);
				// Every id in aListChildDevices must have an entry holding "Alias" in this map.
				htSlaveKey_Value = Utils.getChar2c08ChildData();

				for (int len = 0; len < Utils.aListChildDevices.size(); len++) {
					addChildDeviceToView((String) htSlaveKey_Value
							.get(Utils.aListChildDevices.get(len)).get("Alias"),
							Utils.aListChildDevices.get(len)

					);

				}

			}
		}
	}

	private void setBTConnectivity() {
	}

	/**
	 * A null or empty message hides both the spacer and the message view.
	 */
	private void hideShowModuleMeg(String message) {

		if (message != null && message.length() > 0) {
			pagerView.findViewById(R.id.empty_view1).setVisibility(View.VISIBLE);
			if (txtCellularModuleMeg != null) {
				txtCellularModuleMeg.setVisibility(View.VISIBLE);
				txtCellularModuleMeg.setText(message);
			}

		} else {
			pagerView.findViewById(R.id.empty_view1).setVisibility(View.GONE);
			if (txtCellularModuleMeg != null)
				txtCellularModuleMeg.setVisibility(View.GONE);

		}
	}

	/**
	 * true hides the strength row and false shows it. message must not be null. Text containing
	 * "</font>" is rendered as HTML, and "submit an issue" is linked to SubmitIssueActivity.
	 */
	private void hideShowModuleStrength(boolean isHideShow, String message) {
		if (isHideShow) {
			pagerView.findViewById(R.id.empty_view2).setVisibility(View.GONE);
			txtCellularModuleStrength.setVisibility(View.GONE);
		} else {
			pagerView.findViewById(R.id.empty_view2).setVisibility(View.VISIBLE);
			txtCellularModuleStrength.setVisibility(View.VISIBLE);
		}
		txtCellularModuleStrength.setText(message.contains("</font>") ? Html.fromHtml(message):message);
		if(message.contains("</font>")){
			if(message.contains("submit an issue")){
				txtCellularModuleStrength.setLinkTextColor(Color.BLUE);
				clickify(txtCellularModuleStrength, "submit an issue", new ClickSpan.OnClickListener() {

					@Override
					public void onClick() {

						Intent intentSubmitIssue = new Intent(fragmentContext,
								SubmitIssueActivity.class);
						startActivity(intentSubmitIssue);

					}
				});
			}
		}
	}

	/**
	 * A blank or whitespace-only message hides the layout, but the text is still set.
	 */
	private void showHideInternetConnectivity(String message) {

		internetConnectivityLayout.setVisibility(message.trim().length() == 0 ? View.GONE : View.VISIBLE);
		txtInternetConnectivityStatus.setText(message.contains("</font>") ? Html.fromHtml(message):message);
		if(message.contains("</font>")){
			if(message.contains("submit an issue")){
				txtInternetConnectivityStatus.setLinkTextColor(Color.BLUE);
				clickify(txtInternetConnectivityStatus, "submit an issue", new ClickSpan.OnClickListener() {

					@Override
					public void onClick() {

						Intent intentSubmitIssue = new Intent(fragmentContext,
								SubmitIssueActivity.class);
						startActivity(intentSubmitIssue);

					}
				});
			}
		}

	}

	/**
	 * The issue link is attached whenever the message holds "</font>", without checking that the
	 * phrase is present.
	 */
	private void showHideSRPConnection(String message) {

		srpConnectionLayout.setVisibility(message.trim().length() == 0 ? View.GONE : View.VISIBLE);
		txtSRPConnection.setText(message.contains("</font>") ? Html.fromHtml(message):message);
		if(message.contains("</font>")){
				txtSRPConnection.setLinkTextColor(Color.BLUE);
				clickify(txtSRPConnection, "submit an issue", new ClickSpan.OnClickListener() {

					@Override
					public void onClick() {

						Intent intentSubmitIssue = new Intent(fragmentContext,
								SubmitIssueActivity.class);
						startActivity(intentSubmitIssue);

					}
				});
		}

	}

	/**
	 * Expects at least 14 bytes. Byte 1 is the addressing mode (0 means DHCP, 1 means static).
	 * Bytes 2-5 hold the IP address, 6-9 the subnet mask and 10-13 the gateway. Byte 0 is not read
	 * here. Null input shows dashes and hides the router-settings notice.
	 */
	private void parseData(byte decryptedData[]) {
		if (decryptedData != null) {
			int DHCPEnabled = decryptedData[1];
			// The & 0xFF mask reads each octet as 0-255. Without it, 0xC0 would print as -64
			// instead of 192.
			int staticIPOne = decryptedData[2] & 0xFF;
			int staticIPTwo = decryptedData[3] & 0xFF;
			int staticIPThree = decryptedData[4] & 0xFF;
			int staticIPFour = decryptedData[5] & 0xFF;

			int subnetMaskOne = decryptedData[6] & 0xFF;
			int subnetMaskTwo = decryptedData[7] & 0xFF;
			int subnetMaskThree = decryptedData[8] & 0xFF;
			int subnetMaskFour = decryptedData[9] & 0xFF;

			int defaultgatewayOne = decryptedData[10] & 0xFF;
			int defaultgatewayTwo = decryptedData[11] & 0xFF;
			int defaultgatewayThree = decryptedData[12] & 0xFF;
			int defaultgatewayFour = decryptedData[13] & 0xFF;

			String strip = staticIPOne + "." + staticIPTwo + "."
					+ staticIPThree + "." + staticIPFour;
			String strSubnetMask = subnetMaskOne + "." + subnetMaskTwo + "."
					+ subnetMaskThree + "." + subnetMaskFour;
			String strdefaultgatewayFour = defaultgatewayOne + "."
					+ defaultgatewayTwo + "." + defaultgatewayThree + "."
					+ defaultgatewayFour;

			// A mode byte other than 0 or 1 leaves the mode text and the router notice as they
			// were, but the addresses below are still updated.
			if (DHCPEnabled == 0x00) {
				txtEthernetNode.setText("DHCP");
				if (strip != null && strip.equalsIgnoreCase("0.0.0.0")) {
					String routerSettingsIssueMessage = "Please see your router settings. If your router has been configured to assign static ip to SR Bridge then please assign that static ip to %s <u><font color=#0000ff>here</font></u>";
					TextView txt_router_settings_issue = (TextView) pagerView
							.findViewById(R.id.txt_router_settings_issue);
					txt_router_settings_issue.setText(Html
							.fromHtml(String
									.format(routerSettingsIssueMessage,
											appStorage
													.getDbhelper()
													.getAliasName(
															SecuRemoteSmart.home_screen_device_name))));
					if(routerSettingsIssueMessage.contains("</font>")){
						txt_router_settings_issue.setLinkTextColor(Color.BLUE);
						clickify(txt_router_settings_issue, "here", new ClickSpan.OnClickListener() {
							
							@Override
							public void onClick() {
								// An admin who is already validated sends the bridge configuration
								// directly, or is checked online first if isCheckValidation is
								// false. Anyone else goes to ValidateAdminDetails with request
								// code 9999.
								if(appStorage.isAdminValidated()){
									if(appStorage.isCheckValidation){
										performBridgeConficCommand();
									}else{
										validateLoginOnline(SecuRemoteSmart.home_screen_device_name);
									}
								}else{
									Intent validateAdminIntent = new Intent(
											getActivity(), ValidateAdminDetails.class);
									startActivityForResult(validateAdminIntent, 9999);
								}
							}
						});
					}
					pagerView.findViewById(R.id.lay_router_setting_issue).setVisibility(View.VISIBLE);
				}else{
					pagerView.findViewById(R.id.lay_router_setting_issue).setVisibility(View.GONE);
					((TextView) pagerView.findViewById(R.id.txt_router_settings_issue)).setText("");
				}
			} else if (DHCPEnabled == 0x01) {
				txtEthernetNode.setText("Static IP");
				pagerView.findViewById(R.id.lay_router_setting_issue).setVisibility(View.GONE);
				((TextView)pagerView.findViewById(R.id.txt_router_settings_issue)).setText("");
			}

			txtDefaultGateway.setText(strdefaultgatewayFour);
			txtSubnetMask.setText(strSubnetMask);
			txtIpAddress.setText(strip);
		} else {
			txtEthernetNode.setText("-");
			txtDefaultGateway.setText("-");
			txtSubnetMask.setText("-");
			txtIpAddress.setText("-");
			pagerView.findViewById(R.id.lay_router_setting_issue).setVisibility(View.GONE);
			((TextView) pagerView.findViewById(R.id.txt_router_settings_issue)).setText("");
		}

	}

	/**
	 * Concatenates child-data chunks. The first chunk is kept whole, including its header. A
	 * 20-byte first chunk plus a 20-byte second chunk gives 37 bytes. Every later chunk must be at
	 * least 3 bytes long.
	 */
	private void loadData(byte[] childData) {
		if (totalChildData == null) {
			totalChildData = childData;
		} else {
			// Append the new chunk without its 3-byte header
			byte[] tempData = new byte[totalChildData.length + childData.length - 3];
			int jndex = 0;
			for (int iindex = 0; iindex < totalChildData.length; iindex++) {
				tempData[jndex] = totalChildData[iindex];
				jndex++;
			}
			for (int iindex = 3; iindex < childData.length; iindex++) {
				tempData[jndex] = childData[iindex];
				jndex++;
			}
			totalChildData = tempData;
		}
	}

	/**
	 * Devices with an active camera, meaning a Nest camera under a Nest login or a regular camera,
	 * skip the tag toggling: the segment is visible only for bridges. When the tag is null,
	 * nothing is changed.
	 */
	private void segmentPlugPluseUIUpdate(boolean isPlugPluseSettingsEnable,
			String serialNumber) {

		if ((appStorage.isNestLogin()  && appStorage.getDbhelper().getNestCameraStatus(serialNumber))|| appStorage.getDbhelper().getCameraStatus(serialNumber)) {
			ll_Home_Segment.setVisibility(
					appStorage.getDbhelper().isBridge(serialNumber) ? View.VISIBLE : View.GONE);
			return;
		}
		
		if (ll_Home_Segment.getTag() != null) {
			if (ll_Home_Segment.getTag().equals("first")) {
				ll_Home_Segment
						.setTag("second");
			} else if (ll_Home_Segment.getTag().equals("second")) {
				if ((!appStorage.getDbhelper().isBridge(
						serialNumber))
						|| (appStorage.getDbhelper().isBridge(
								serialNumber) && isPlugPluseSettingsEnable)) {
					ll_Home_Segment
							.setTag("first");
				}

			}
			if (appStorage.getDbhelper().isBridge(
					serialNumber)) {
				segmentUILoad(appStorage.getDbhelper()
						.isWifiSegment(serialNumber));
				ll_Home_Segment.setVisibility(View.VISIBLE);
			} else {
				ll_Home_Segment.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * SRB-33 devices pass the alias in the second slot rather than the first. While a dialog is
	 * already showing, no new one is created and the new message is not shown.
	 */
	private void showProgressBar(String message, boolean iscancelable) {

		if (SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33")) {
			if(SecuRemoteSmart.home_screen_device_alias!=null && SecuRemoteSmart.home_screen_device_alias.length()>0)
				message=Messages.getAlisWithSRMessage(true, "", SecuRemoteSmart.home_screen_device_alias, message);
		}else{
			if(SecuRemoteSmart.home_screen_device_alias!=null && SecuRemoteSmart.home_screen_device_alias.length()>0)
				message=Messages.getAlisWithSRMessage(true, SecuRemoteSmart.home_screen_device_alias, "", message);
		}
		
		if (progressColors == null || progressColors.isShowing() == false) {
            progressColors = ProgressColors.show(getActivity(), message, false, iscancelable);
        }
	}

	/**
	 * The first byte of data is the command id. Null or empty data yields id 0, which matches no
	 * case, so nothing changes. Each handled packet is also kept in its field.
	 */
	public void currentActivity(Class cName, boolean viewValue, byte[] data) {
		byte currentCmdId = 0;
		if (data != null && data.length > 0) {
			currentCmdId = data[0];
		}
		switch (currentCmdId) {

		case 10:
			if (data != null) {
				convertValuemotion = data;
				convertValueMotion(data);
			}

			break;
		case 13:
			if (data != null) {
				convertValuewater = data;
				waterDetected(data);
			}

			break;
		case 14:
			if (data != null) {
				convertValueBattery = data;
				convertValueBattery(data);
			}

			break;
		case 12:
			if (data != null) {
				convertValueHumdity = data;
				convertValueHumidity(data);
			}

			break;
		case 6:

			if (data != null) {
				convertValueAcc = data;
				convertValueAcce(data);
			}

			break;
		case 1:
			if (data != null && data.length > 1) {
				convertValueTemp = data;
				convertValueTemp(data);
			}

			break;
		case 8:
			if (data != null) {
				convertValueStatus = data;
				// A zero state byte shows the released icon. isPressed is static, so its value is
				// shared by every instance of this fragment.
				String value = String.format("%02X", data[1]);
				if (value.equalsIgnoreCase("00") || value.equalsIgnoreCase("0")) {
					ivStatus.setImageResource(R.drawable.statusicon);
					isPressed = false;
				} else {
					ivStatus.setImageResource(R.drawable.status_pressed);
					isPressed = true;
				}
			}

			break;
		}
	}

	/**
	 * A zero state byte shows the idle icon and cancels any pending motion callback. Otherwise the
	 * motion callback is restarted.
	 */
	public void convertValueMotion(byte[] data) {
		int status = Integer.parseInt(String.format("%02X", data[1]));
		if (status == 0x00) {
			ivMotion.setImageResource(R.drawable.nomotion);
			if (runMotion != null)
				handlerMotion.removeCallbacks(runMotion);
		} else {
			animateMotionTemp();
		}
	}

	/**
	 * State 0 stops and releases the alarm and drops the player, so the next detection creates a
	 * fresh one. While water is present, the player is created only once and loops, so repeated
	 * packets do not stack alarms.
	 */
	private void waterDetected(byte[] data) {
		try {
			int status = Integer.parseInt(String.format("%02X", data[1]));

			if (status == 0x00) {
				ivWater.setImageResource(R.drawable.watersensor);
				if (mp != null && mp.isPlaying()) {
					mp.stop();
					mp.release();
				}

				mp = null;

			} else {
				ivWater.setImageResource(R.drawable.water_sensor_detected);
				if (mp == null) {
					mp = MediaPlayer
							.create(fragmentContext, R.raw.alarmclock);
					mp.setLooping(true);
				}

				if (mp != null && !mp.isPlaying()) {
					mp.start();
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads data[1], so at least two bytes are required. The byte is taken as unsigned tenths of a
	 * volt: 0x21 = 33 is shown as "3.3 V".
	 */
	public void convertValueBattery(byte[] data) {
		if (data != null && data.length > 0) {
			StringBuilder sb = new StringBuilder(data.length);
			for (byte element : data) {
				sb.append(String.format("%02X ", element));
			}
			String value = String.format("%02X", data[1]);
			int batteryval = Integer.parseInt(value, 16);
			float f = Float.parseFloat(String.valueOf(batteryval));
			tvBattery.setText(String.valueOf(f / 10) + " V");
			tvBattery.setVisibility(View.VISIBLE);

		}

	}

	public void convertValueHumidity(byte[] data) {

		if (data != null && data.length > 0) {
			StringBuilder sb = new StringBuilder(data.length);
			for (byte element : data) {
				sb.append(String.format("%02X ", element));
			}
			// The byte is shown as an unsigned percentage from 0 to 255. Zero is shown as not
			// available.
			String value = String.format("%02X", data[1]);
			int humditityval = Integer.parseInt(value, 16);
			if(humditityval >0){
				tvhumidity.setText(String.valueOf(humditityval) + " %");
			}
			else{
				tvhumidity.setText(R.string.not_available);
			}
			tvhumidity.setVisibility(View.VISIBLE);

		}
	}

	public void convertValueAcce(byte[] data) {

		if (data != null && data.length > 0) {
			StringBuilder sb = new StringBuilder(data.length);
			for (byte element : data) {
				sb.append(String.format("%02X ", element));
			}
			String Xvalue = String.format("%02X", data[1])
					+ String.format("%02X", data[2]);
			String Yvalue = String.format("%02X", data[3])
					+ String.format("%02X", data[4]);
			String Zvalue = String.format("%02X", data[5])
					+ String.format("%02X", data[6]);

			Xvalue = getAccelerometerValue(Xvalue);
			Yvalue = getAccelerometerValue(Yvalue);
			Zvalue = getAccelerometerValue(Zvalue);
			
			UpdateAcclerometerUI(Xvalue, Yvalue, Zvalue);
		}
	}


	/**
	 * Parses four hex digits as a signed 16-bit reading in thousandths of g. "FF38" is 65336,
	 * above 32767, so it becomes -(65536 - 65336) / 1000 = -0.2 g; "03E8" gives 1.0 g. Unparsable
	 * input leaves gValue at 0 and returns "0.0 g".
	 */
	private String getAccelerometerValue(String xvalue) {
		float gValue = 0;
		try {
			float accleroemterval = Integer.parseInt(xvalue, 16);
			// 16-bit two's complement, in milli-g
			if (accleroemterval > 32767) {
				accleroemterval = 65536 - accleroemterval;
				if (accleroemterval != 0) {
					gValue = -(float) (accleroemterval / 1000);
				}

			} else {
				if (accleroemterval != 0) {
					gValue = (float) (accleroemterval / 1000);
				}

			}
			// Negative readings smaller than 0.1 g in magnitude, for example -0.04, are forced to
			// 0 so the display shows "0.0 g" rather than "-0.0 g".
			if (String.valueOf(gValue).startsWith("-0.0")) {
				gValue = 0;
			}
		} catch (NumberFormatException nfe) {
		}
		String accval = String.format("%.1f", gValue) + " g";
		return accval;

	}

	private void UpdateAcclerometerUI(String xvalue, String yvalue,
			String zvalue) {
		tvXValue.setText(xvalue);
		tvYValue.setText(yvalue);
		tvZValue.setText(zvalue);
	}


	private void convertValueTemp(byte[] data) {
		String msb = String.format("%02X", data[1]);
		String lsb = String.format("%02X", data[2]);
		String temp = msb + lsb;
		updateTemp(temp);

	}

	/**
	 * Treats the four hex digits as signed 16-bit hundredths of a degree Celsius. "0A28" is 2600,
	 * giving 26.0; "FF9C" is 65436, giving -(100 / 100) = -1.0. Unparsable input leaves the
	 * display unchanged.
	 */
	private void updateTemp(String value) {
		try {
			float temperatureval = Integer.parseInt(value, 16);
			float tempCheck = 0;
			// 16-bit two's complement, in hundredths of a degree Celsius
			if (temperatureval > 32767) {
				tempCheck = -(((65536 - temperatureval) / 100));
			} else {
				tempCheck = temperatureval / 100;
			}
			// The result is always shown in Fahrenheit because false is passed here.
			calculateTemperature(false, tempCheck);
		} catch (NumberFormatException nfe) {
		}

	}

	private void calculateTemperature(boolean isCelsius, float temperatureValue) {

		if (isCelsius) {
			tvTemp.setText(String.format("%.1f", temperatureValue));
		} else {
			// 26.0 °C becomes 9 * 26 / 5 + 32 = 78.8 °F.
			float tempInFaranhite = (float) (((9 * (float) temperatureValue) / 5) + 32);
			String strTemp = String.format("%.1f", tempInFaranhite)
					+ Html.fromHtml("<sup>\u2109</sup>");
			tvTemp.setText(strTemp);
		}
		tvTemp.setVisibility(View.VISIBLE);
	}

	/**
	 * Alternates two frames at one second each. After five seconds it is replaced by the static
	 * icon. The Handler binds to the calling thread's Looper, so this must run on a thread that
	 * has one.
	 */
	private void animatePP() {

		if (imgmotion != null) {

			animation = new AnimationDrawable();

			// Added each frame with duration
			animation.addFrame(
					fragmentContext.getResources().getDrawable(
							R.drawable.motion), 1000);
			animation
					.addFrame(
							fragmentContext.getResources().getDrawable(
									R.drawable.motion1), 1000);
			animation.setOneShot(false);

			// And then set that animation for a ImageView
			imgmotion.setBackgroundDrawable(animation);

			// Start the animation
			animation.start();
			Handler h = new Handler();
			h.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (animation != null) {
						animation.stop();
						animation = null;
						imgmotion.setBackgroundResource(R.drawable.plug_motion);
					}

				}
			}, 5000);
		}
	}

	Handler handlerMotion;
	Runnable runMotion;
	int motionCounter;

	/**
	 * Only acts once runMotion exists. Removing before posting keeps at most one pending callback,
	 * which restarts one second later with the counter reset.
	 */
	private void animateMotionTemp() {
		if (runMotion != null) {
			motionCounter = 0;
			handlerMotion.removeCallbacks(runMotion);
			handlerMotion.postDelayed(runMotion, 1000);
		}
	}

	
}
