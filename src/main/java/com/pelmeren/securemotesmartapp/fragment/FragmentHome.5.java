package com.pelmeren.securemotesmartapp.fragment;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.adapter.HomeDoorDevKitAdapter;
import com.pelmeren.securemotesmartapp.common.NestInterface;
import com.pelmeren.securemotesmartapp.common.ScanRegisterDevicesInBackground;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.common.ValidateLogin;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import java.util.Hashtable;

/**
 * Home screen fragment that builds the bridge and repeater child-device lists at runtime. Each row
 * is a LinearLayout tagged with String[]{name, ANT serial}, and rows are separated by plain
 * divider Views. Lookup and removal find rows by tag[1] and tell rows from dividers by whether a
 * child is a LinearLayout.
 */
public class FragmentHome extends Fragment implements View.OnClickListener,
		HomeDoorDevKitAdapter.itemClickListener, ValidateLogin.OnvalidateSuccessListener, NestInterface,
		ScanRegisterDevicesInBackground.ScanCompletedListener {

	private Context fragmentContext;
	private LinearLayout ll_proxy_association;
	private LinearLayout ll_repeater_list_child_devices;
	private View view_divider_proxy_associated;
	/**
	 * When either flag is set, updateBridgeChildListViews leaves the connected and disconnected
	 * section visibility alone.
	 */
	public boolean isFailerMsgDisplay, isDelayRunnnig;
	private SecuRemoteSmartApp appStorage;
	private LinearLayout ll_bridge_disconnDevice_list;
	private TextView txt_bridge_disconnectchild_status;
	private TextView txt_bridge_child_status;
	LinearLayout lay_bridge_connected_devices;
	LinearLayout lay_bridge_disconnected_devices;
	private LinearLayout ll_bridge_Device_list;
	/**
	 * Per-device data keyed by ANT serial. Keys read here are "IsDeviceInANTNetwork" (Integer),
	 * "ANTRSSI" (Byte) and "ShowTower" (Boolean). A value of any other type fails the cast.
	 */
	Hashtable<String, Hashtable<String, Object>> htSlaveKey_Value = new Hashtable<>();

/**
 * Adds a row to the disconnected bridge list, unless the bridge is connected and reports this
 * serial as connected. In that case the row leaves the disconnected list instead. A device sits in
 * at most one of the two lists.
 */
private void addChildDeviceToViewBridgeDisConnected(String strDeviceName,
			String strAntSerialNo) {

		if (isAdded()) {
			if (strDeviceName != null) {

				ll_bridge_disconnDevice_list
						.setVisibility(android.view.View.VISIBLE);

				txt_bridge_disconnectchild_status
						.setVisibility(android.view.View.GONE);

				if (strAntSerialNo != null) {
					// Connected device: drop any stale disconnected row and stop. Otherwise drop
					// its connected row before adding it here.
					if (SecuRemoteSmart.BDA != null
							&& SecuRemoteSmart.BDA.isConnected()
							&& Utils.lsConnectedChildDevices
									.contains(strAntSerialNo)) {
						removeViewFrom("Disconnected", strDeviceName,
								strAntSerialNo, ll_bridge_disconnDevice_list);
						return;
					} else {
						removeViewFrom("Connected", strDeviceName,
								strAntSerialNo, ll_bridge_Device_list);
					}
				}

				// A serial that already has a disconnected row is never added twice.
				String[] ss = null;
				if (ll_bridge_disconnDevice_list != null
						&& ll_bridge_disconnDevice_list.getChildCount() > 0) {
					for (int i = 0; i < ll_bridge_disconnDevice_list
							.getChildCount(); i++) {
						if (ll_bridge_disconnDevice_list.getChildAt(i) != null
								&& ll_bridge_disconnDevice_list.getChildAt(i) instanceof LinearLayout) {
							LinearLayout ll = (LinearLayout) ll_bridge_disconnDevice_list
									.getChildAt(i);

							ss = ll.getTag() == null ? null : (String[]) ll
									.getTag();
							if (ss != null && ss[1].equals(strAntSerialNo)) {
								SecuRemoteSmartApp
										.writeToFile(
												SecuRemoteSmartApp
														.getLogFilePath(),
												"FragmentHome",
												"@Disconnected :: Already in list ");
								return;
							}
						}
					}
				}

				// The divider goes before the new row only when the list already has children, so
				// the list never starts with a divider.
				if (ll_bridge_disconnDevice_list != null
						&& ll_bridge_disconnDevice_list.getChildCount() > 0) {
					View view_divider = new View(fragmentContext);
					view_divider
							.setLayoutParams(new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT, getResources()
											.getDimensionPixelSize(
													R.dimen.height_child_list_divider)));
					view_divider
							.setBackgroundColor(getResources().getColor(
									R.color._gray));

					if (ll_bridge_disconnDevice_list != null) {
						ll_bridge_disconnDevice_list.addView(view_divider);
						ll_bridge_disconnDevice_list.invalidate();
					}
				}

				try {

					LinearLayout layout = new LinearLayout(fragmentContext);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							getResources().getDimensionPixelSize(
									R.dimen.height_rLayout));
					layout.setLayoutParams(params);
					layout.setWeightSum(1);
					layout.setGravity(Gravity.CENTER_VERTICAL);
					layout.setTag(new String[] { strDeviceName,
							strAntSerialNo });

					SecuRemoteSmartApp
							.writeToFile(
									SecuRemoteSmartApp.getLogFilePath(),
									"FragmentHome",
									"@Disconnected :: ADDING :: Name = "
											+ strDeviceName + ", ANT Sr = "
											+ strAntSerialNo);
					if (ll_bridge_disconnDevice_list != null) {
						ll_bridge_disconnDevice_list.addView(layout);
						ll_bridge_disconnDevice_list.invalidate();
					}

					TextView tv = new TextView(fragmentContext);
					LinearLayout.LayoutParams ptv = new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.MATCH_PARENT, 1);
					tv.setLayoutParams(ptv);
					tv.setGravity(Gravity.CENTER_VERTICAL);
					tv.setSingleLine(false);
					tv.setTextColor(getResources().getColor(R.color.black));
					tv.setTextSize(18);
					tv.setPadding(getResources().getDimensionPixelSize(
									R.dimen.padding_left_child_list), 0, 0, 0);
					tv.setTextAppearance(fragmentContext, 0);
					tv.setText(strDeviceName);

					// Serials starting with "0x" skip the database lookup and show the bare name.
					// If no serial number is found, the name is also left unmarked.
					if (!strAntSerialNo.startsWith("0x")) {
						String serialNo = appStorage
								.getDbhelper()
								.getSerialNumberFromAntSerial(strAntSerialNo);
						if (serialNo != null && serialNo.length() > 0) {
							boolean isOperableDevice = appStorage
									.getDbhelper()
									.getIsCurrentlyOperableByUserDevice(
											serialNo);
							if (!isOperableDevice) {
								tv.setText(strDeviceName + " (Disabled)");
							}
						}
					}

					if (layout != null) {
						layout.addView(tv);
						layout.invalidate();
					}

				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}

			}

			// Visibility is refreshed even when strDeviceName is null and nothing was added.
			updateBridgeChildListViews();
		}
	}

/**
 * Each list is shown only while it has children, and its status text only while it is empty.
 */
private void updateBridgeChildListViews() {

		ll_bridge_Device_list
				.setVisibility(ll_bridge_Device_list.getChildCount() > 0 ? View.VISIBLE
						: View.GONE);
		txt_bridge_child_status
				.setVisibility(ll_bridge_Device_list.getChildCount() > 0 ? View.GONE
						: View.VISIBLE);
		ll_bridge_disconnDevice_list
				.setVisibility(ll_bridge_disconnDevice_list.getChildCount() > 0 ? View.VISIBLE
						: View.GONE);
		txt_bridge_disconnectchild_status
				.setVisibility(ll_bridge_disconnDevice_list.getChildCount() > 0 ? View.GONE
						: View.VISIBLE);
		if (!isFailerMsgDisplay && !isDelayRunnnig)
			showAndCheckListViewVisibility(false);
	}

/**
 * The disconnected section is shown only if the connected section is visible and the disconnected
 * list has rows. Passing false never hides the connected section.
 */
private void showAndCheckListViewVisibility(boolean setVisibleForConnected) {
		if (setVisibleForConnected)
			lay_bridge_connected_devices.setVisibility(View.VISIBLE);

		if (ll_bridge_disconnDevice_list != null
				&& ll_bridge_disconnDevice_list.getChildCount() > 0
				&& lay_bridge_connected_devices.getVisibility() == View.VISIBLE)
			lay_bridge_disconnected_devices.setVisibility(View.VISIBLE);
		else
			lay_bridge_disconnected_devices.setVisibility(View.GONE);
	}

/**
 * Removes the first row whose tag[1] equals strAntSerialNo, plus the divider next to it, then
 * drops the serial from the matching Utils list. Any child that is not a LinearLayout counts as a
 * divider.
 */
private void removeViewFrom(String listType, String strDeviceName,
			String strAntSerialNo, LinearLayout ll_bridge_list) {
		if (ll_bridge_list != null && ll_bridge_list.getChildCount() > 0) {
			String[] tags = null;
			for (int i = 0; i < ll_bridge_list.getChildCount(); i++) {
				if (ll_bridge_list.getChildAt(i) != null
						&& ll_bridge_list.getChildAt(i) instanceof LinearLayout) {
					LinearLayout ll = (LinearLayout) ll_bridge_list
							.getChildAt(i);

					tags = ll.getTag() == null ? null : (String[]) ll.getTag();
					if (tags != null && tags[1].equals(strAntSerialNo)) {
						SecuRemoteSmartApp
								.writeToFile(
										SecuRemoteSmartApp.getLogFilePath(),
										"FragmentHome",
										"@removeViewFrom :: " + listType
												+ " :: Removing :: Name = "
												+ strDeviceName
												+ ", ANT Sr = " + strAntSerialNo);
						ll_bridge_list.removeViewAt(i);
						// Remove the divider that preceded the removed row
						if (i > 0
								&& !(ll_bridge_list.getChildAt(i - 1) instanceof LinearLayout)
								&& ll_bridge_list.getChildAt(i - 1) instanceof View)
							ll_bridge_list.removeViewAt(i - 1);

						// For [A, div, B], removing B at 2 leaves the divider at 1, which the step
						// above removes. Removing A at 0 leaves [div, B], so the leading divider
						// is removed next.
						ll_bridge_list.invalidate();

						if (ll_bridge_list.getChildCount() > 0
								&& !(ll_bridge_list.getChildAt(0) instanceof LinearLayout)
								&& ll_bridge_list.getChildAt(0) instanceof View) {
							ll_bridge_list.removeViewAt(0);
							ll_bridge_list.invalidate();
						}

						// The disconnected section is hidden as soon as its list empties. The
						// connected list's visibility is left to updateBridgeChildListViews.
						if (listType.equalsIgnoreCase("Disconnected")) {

							Utils.lsDisconnectedChildDevices
									.remove(strAntSerialNo);
							if (ll_bridge_disconnDevice_list != null
									&& ll_bridge_disconnDevice_list
											.getChildCount() == 0)
								lay_bridge_disconnected_devices
										.setVisibility(View.GONE);
						} else if (listType.equalsIgnoreCase("Connected"))
							Utils.lsConnectedChildDevices.remove(strAntSerialNo);

						break;
					}
				}
			}
		}
	}
/**
 * Adds a repeater child row. For an SRE-02 home device, the divider below the proxy association
 * section follows that section's visibility. Exceptions, including a null home device name, are
 * printed and ignored.
 */
private void addChildDeviceToView(String strDeviceName, String strAntSerialNo) {

		if (isAdded()) {
			if (strDeviceName != null) {
				
				addNewView(ll_repeater_list_child_devices, strDeviceName,
							strAntSerialNo);
				
				try {
					if (SecuRemoteSmart.home_screen_device_name
							.startsWith("SRE-02")) {
						view_divider_proxy_associated
								.setVisibility(ll_proxy_association
										.getVisibility() == View.VISIBLE ? View.VISIBLE
										: View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
/**
 * Builds one row: [0] name TextView with weight 1, and [1] signal RelativeLayout tagged with the
 * serial, holding [0] tower ImageView and [1] RSSI TextView. updateChildDeviceView and the click
 * handler rely on this child order. No duplicate check happens here, so a second call with the
 * same serial adds a second row. Any exception stops the build partway, and parts already attached
 * stay.
 */
private void addNewView(LinearLayout parentLayout, String strDeviceName,
			String strAntSerialNo) {

		try {

			// To add space between the list items
			if (parentLayout != null && parentLayout.getChildCount() > 0) {
				View view_divider = new View(fragmentContext);
				view_divider
						.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, getResources()
										.getDimensionPixelSize(
												R.dimen.height_child_list_divider)));
				view_divider
						.setBackgroundColor(getResources().getColor(
								R.color._gray));

				if (parentLayout != null) {
					parentLayout.addView(view_divider);
					parentLayout.invalidate();
				}
			}

			LinearLayout layout = new LinearLayout(fragmentContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					getResources()
							.getDimensionPixelSize(R.dimen.height_rLayout));
			layout.setLayoutParams(params);
			layout.setWeightSum(1);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			layout.setTag(new String[] { strDeviceName, strAntSerialNo });

			SecuRemoteSmartApp.writeToFile(
					SecuRemoteSmartApp.getLogFilePath(), "FragmentHome",
					"@Connected :: ADDING :: Name = " + strDeviceName
							+ ", ANT Sr = " + strAntSerialNo);
			if (parentLayout != null) {
				parentLayout.addView(layout);
				parentLayout.invalidate();
			}

			TextView tv = new TextView(fragmentContext);
			LinearLayout.LayoutParams ptv = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			tv.setLayoutParams(ptv);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setSingleLine(true);
			tv.setTextColor(getResources().getColor(R.color.black));
			tv.setTextSize(18);
			tv.setPadding(
					getResources().getDimensionPixelSize(
							R.dimen.padding_left_child_list), 0, 0, 0);
			tv.setTextAppearance(fragmentContext, 0);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setText(strDeviceName);

			if (!strAntSerialNo.startsWith("0x")) {
				String serialNo = appStorage.getDbhelper()
						.getSerialNumberFromAntSerial(strAntSerialNo);
				if (serialNo != null && serialNo.length() > 0) {
					boolean isOperableDevice = appStorage.getDbhelper()
							.getIsCurrentlyOperableByUserDevice(serialNo);
					if (!isOperableDevice) {
						tv.setText(strDeviceName + " (Disabled)");
					}
				}
			}

			if (layout != null) {
				layout.addView(tv);
				layout.invalidate();
			}

			Hashtable<String, Object> htData = null;

			if (strAntSerialNo != null && htSlaveKey_Value != null
					&& htSlaveKey_Value.get(strAntSerialNo) != null) {
				htData = htSlaveKey_Value.get(strAntSerialNo);
			}
			RelativeLayout rLayout = new RelativeLayout(fragmentContext);
			LinearLayout.LayoutParams rparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,getResources().getDimensionPixelSize(R.dimen.height_rLayout));
			rLayout.setLayoutParams(rparams);
			rLayout.setGravity(Gravity.CENTER_VERTICAL);
			// INVISIBLE rather than GONE, so the area keeps its place in the row. It becomes
			// visible only for a device with IsDeviceInANTNetwork == 0 and an ANTRSSI value.
			rLayout.setVisibility(View.INVISIBLE);
			rLayout.setTag(strAntSerialNo);

			if (htData != null && htData.get("IsDeviceInANTNetwork") != null
					&& ((Integer) htData.get("IsDeviceInANTNetwork")) == 0) {
				if (htData.get("ANTRSSI") != null) {
					rLayout.setVisibility(View.VISIBLE);
				}
			}

			if (layout != null) {
				layout.addView(rLayout);
				layout.invalidate();
			}

			ImageView iv = new ImageView(fragmentContext);
			LinearLayout.LayoutParams piv = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dimen_rssi_iv), getResources().getDimensionPixelSize(R.dimen.dimen_rssi_iv), 0);
			iv.setLayoutParams(piv);
			iv.setAdjustViewBounds(true);
			iv.setContentDescription(getString(R.string.smart_app_name));
			iv.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_iv),getResources().getDimensionPixelSize(R.dimen.padding_iv),getResources().getDimensionPixelSize(R.dimen.padding_iv),getResources().getDimensionPixelSize(R.dimen.padding_iv));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setVisibility(View.GONE);

			if (htData != null && htData.get("IsDeviceInANTNetwork") != null
					&& ((Integer) htData.get("IsDeviceInANTNetwork")) == 0) {

				if (htData.get("ANTRSSI") != null) {
					// The image lookup takes the RSSI byte as unsigned, 0 to 255. A stored byte of
					// 60 gives 60 here, and the text below shows "-60 dBm".
					iv.setImageResource((int) Utils
							.getImageForRSSI((0xFF & (Byte) htData
									.get("ANTRSSI"))));
					// The icon is shown unless ShowTower is explicitly false. The RSSI text below
					// is shown only when it is explicitly false, so exactly one of the two
					// appears.
					iv.setVisibility(htData.get("ShowTower") != null
							&& ((Boolean) htData.get("ShowTower"))==false ? View.GONE
							: View.VISIBLE);
				}
			}

			if (rLayout != null) {
				rLayout.addView(iv);
				rLayout.invalidate();
			}

			TextView tvRssi = new TextView(fragmentContext);
			LinearLayout.LayoutParams ptvRssi = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0);
			tvRssi.setLayoutParams(ptvRssi);
			tvRssi.setGravity(Gravity.CENTER_VERTICAL);
			tvRssi.setSingleLine(false);
			tvRssi.setTextColor(getResources().getColor(R.color.black));
			tvRssi.setTextSize(18);
			tvRssi.setPadding(
					getResources().getDimensionPixelSize(
							R.dimen.padding_rssi_left),
					0,
					getResources()
							.getDimensionPixelSize(R.dimen.padding_iv), 0);
			tvRssi.setTextAppearance(fragmentContext, 0);
			tvRssi.setVisibility(View.GONE);
			// With no data or no ANTRSSI, the text reads "-0 dBm".
			tvRssi.setText("-"
					+ (htData == null || htData.get("ANTRSSI") == null ? 0
							: (int) ((Byte) htData.get("ANTRSSI")).byteValue())
					+ " " + "dBm");

			if (htData != null && htData.get("IsDeviceInANTNetwork") != null
					&& ((Integer) htData.get("IsDeviceInANTNetwork")) == 0) {
				tvRssi.setVisibility(htData.get("ShowTower") != null
						&& ((Boolean) htData.get("ShowTower"))==false ? View.VISIBLE
						: View.GONE);
			}

			if (rLayout != null) {
				rLayout.addView(tvRssi);
				rLayout.invalidate();
			}

			// Tapping the signal area toggles between the tower icon and the RSSI value
			rLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					RelativeLayout tempLayout = (RelativeLayout) v;
					if (tempLayout.getVisibility() == View.VISIBLE) {

						String antSR = null;
						if (tempLayout.getTag() != null) {
							antSR = (String) tempLayout.getTag();
						}

						Hashtable<String, Object> htData = null;

						if (antSR != null && htSlaveKey_Value != null) {
							htData = htSlaveKey_Value.get(antSR);

						}

						if (htData != null && htData.get("ShowTower") != null) {
							htData.put("ShowTower",!(Boolean) htData.get("ShowTower"));
							// Children are swapped only when both icon and text are present.
							if(tempLayout.getChildCount() == 2){
							tempLayout.getChildAt(0)
									.setVisibility(
											((Boolean) htData
													.get("ShowTower")) ? View.VISIBLE
													: View.GONE);

							tempLayout.getChildAt(1)
									.setVisibility(
											((Boolean) htData
													.get("ShowTower")) ? View.GONE
													: View.VISIBLE);
							}
							htSlaveKey_Value.put(antSR, htData);
							// Publishes a copy of the map. The inner per-device tables are still
							// shared.
							Utils.setChar2c08ChildData(new Hashtable<>(htSlaveKey_Value));

						}

					}

				}
			});

		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

/**
 * Returns true if a row for this serial exists in the list that matches the home device: SRB-33
 * uses the bridge list, SRE-01 and SRE-02 use the repeater list. It returns true even when no
 * field changed. Any other device, an empty list or no match returns false, and the caller can
 * then add a new row.
 */
private boolean updateChildDeviceView(String strDeviceName,
			String strAntSerialNo) {

		LinearLayout llParent = null;

		if (SecuRemoteSmart.home_screen_device_name
				.startsWith("SRB-33"))
			llParent = ll_bridge_Device_list;
		else if (SecuRemoteSmart.home_screen_device_name
				.startsWith("SRE-01")
				|| SecuRemoteSmart.home_screen_device_name
						.startsWith("SRE-02"))
			llParent = ll_repeater_list_child_devices;

		if (llParent != null && llParent.getChildCount() > 0) {
			for (int i = 0; i < llParent.getChildCount(); i++) {
				if (llParent.getChildAt(i) != null
						&& llParent.getChildAt(i) instanceof LinearLayout) {
					LinearLayout ll = (LinearLayout) llParent.getChildAt(i);
					String[] tags = ll.getTag() == null ? null
							: (String[]) ll.getTag();
					if (tags != null && tags[1].equals(strAntSerialNo)
							&& ll.getChildCount() > 0) {

						// The name text changes only when a serial number is found. For "0x"
						// serials or unknown serials, the current text is kept.
						if (!strAntSerialNo.startsWith("0x")) {
							String serialNo = appStorage
									.getDbhelper()
									.getSerialNumberFromAntSerial(
											strAntSerialNo);
							if (serialNo != null && serialNo.length() > 0) {
								boolean isOperableDevice = appStorage
										.getDbhelper()
										.getIsCurrentlyOperableByUserDevice(
												serialNo);
								if (!isOperableDevice) {
									((TextView) ll.getChildAt(0))
											.setText(strDeviceName
													+ " (Disabled)");
								} else {
									((TextView) ll.getChildAt(0))
											.setText(strDeviceName);
								}
							}
						}

					// The signal area needs both of its children and an entry in htSlaveKey_Value.
					// Otherwise it is left exactly as it was.
					if (ll.getChildCount() > 1) {
						RelativeLayout relativeLayout = (RelativeLayout) ll
								.getChildAt(1);
						if (relativeLayout != null
								&& relativeLayout.getChildCount() >= 2
								&& strAntSerialNo != null && htSlaveKey_Value != null
								&& htSlaveKey_Value.get(strAntSerialNo) != null )
						{
							Hashtable<String, Object> htData = htSlaveKey_Value
									.get(strAntSerialNo);

							if (htData != null
									&& htData.get("IsDeviceInANTNetwork") != null
									&& ((Integer) htData.get("IsDeviceInANTNetwork")) == 0
									&& htData.get("ANTRSSI") != null) {
									ImageView iv = (ImageView) relativeLayout
											.getChildAt(0);
									iv.setImageResource((int) Utils
											.getImageForRSSI((0xFF & (Byte) htData
													.get("ANTRSSI"))));
									iv.setVisibility(htData.get("ShowTower") != null
											&& (Boolean) htData
													.get("ShowTower")==false ? View.GONE
													: View.VISIBLE);

									iv.invalidate();

									TextView tvRssi = (TextView) relativeLayout
											.getChildAt(1);

									int val = htData == null
											|| htData.get("ANTRSSI") == null ? 0
											: (int) ((Byte) htData
													.get("ANTRSSI")).byteValue();
									tvRssi.setText("-" + val + " "
											+ "dBm");
									
									tvRssi
											.setVisibility(htData.get("ShowTower") != null
													&& (Boolean) htData
															.get("ShowTower") ==false ? View.VISIBLE
													: View.GONE);
									// Shown only for a device in the network with an RSSI value.
									// Any other state hides it but keeps its space.
									relativeLayout.setVisibility(View.VISIBLE);
								} else
									relativeLayout
											.setVisibility(View.INVISIBLE);

							relativeLayout.invalidate();

							tags[1] = strAntSerialNo;
							ll.setTag(tags);
							ll.invalidate();
							llParent.invalidate();
								
							}

						}

					return true;
					}
				}
			}
		}
		return false;
	}

}
