/*
 * Feeds a swipeable list of devices, device-type header rows and groups to a list view, and
 * filters that list by search text. setDeviceListData stores one list as both the full source and
 * the shown list. The Filter reads only the full source; on publish it swaps the shown list for
 * its result and refreshes, so getCount, getItem and getView follow the last published filter.
 * getView picks a title layout or a status layout for each row and decorates device rows using
 * serial-number prefixes, status codes and the app's firmware-upgrade list. Taps on the upgrade
 * badge are forwarded to the host Context, which the constructor requires to implement
 * OnBadgeClickListener.
 */
package com.pelmeren.securemotesmartapp.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.BadgeView;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.DeviceListModel;
import com.pelmeren.securemotesmartapp.swipemenulistview.BaseSwipListAdapter;

import java.util.ArrayList;

/**
 * Class for showing list of all device and group for particular user<br>
 */
public class DeviceListAdapter extends BaseSwipListAdapter implements Filterable {

	private LayoutInflater layoutInflater;
	/**
	 * deviceListData is what the list shows and may be a filtered result; tempDeviceList keeps the
	 * full list set by setDeviceListData and is the only input the filter reads.
	 */
	private ArrayList<DeviceListModel> deviceListData, tempDeviceList;
	/**
	 * App-wide object whose firmware-upgrade serial list decides which device rows get a "!" badge
	 * in getView.
	 */
	SecuRemoteSmartApp appStorage;
	Context con;
	/**
	 * Receives the row position when a firmware-upgrade badge or its container is tapped.
	 */
	public OnBadgeClickListener onBadgeClickListener;

	/**
	 * The context must implement OnBadgeClickListener; otherwise the cast at the end throws
	 * ClassCastException, so the adapter can only be built from such a host.
	 */
	public DeviceListAdapter(Context context) {
		
		layoutInflater = LayoutInflater.from(context);
		appStorage = SecuRemoteSmartApp.get(context);
		con = context;
		onBadgeClickListener = (OnBadgeClickListener)con;
	}

	/**
	 * Both fields point at the same list object, so the caller's later changes to it show in the
	 * unfiltered view and in later searches; this does not redraw by itself,
	 * setNotifyDataSetChanged does.
	 */
	public void setDeviceListData(ArrayList<DeviceListModel> deviceList) {

		this.tempDeviceList = deviceList;
		this.deviceListData = deviceList;
	}

	public ArrayList<DeviceListModel> getDeviceListData() {

		return deviceListData;
	}

	/**
	 * Counts the shown list, which after a search is the filtered list; setDeviceListData must run
	 * before the list is drawn, or this throws NullPointerException.
	 */
	@Override
	public int getCount() {
		return deviceListData.size();
	}

	@Override
	public DeviceListModel getItem(int position) {
		return deviceListData.get(position);
	}

	@Override
	public int getViewTypeCount() {
		return deviceListData.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Header rows and the group title row (group name "SR GROUP LIST", any case) cannot be swiped;
	 * every other row can.
	 */
	@Override
	public boolean getSwipEnableByPosition(int position) {
		if (getItem(position).isHeader()) {
			return false;
		} else if (getItem(position).getGroupName() != null
				&& getItem(position).getGroupName().equalsIgnoreCase("SR GROUP LIST")) {
			return false;
		}
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row gets its holder and badge built once; the BadgeView is built against the
		// hidden imgDummy view and is then shown or hidden per row.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.activity_device_list_item, parent, false);
			holder.layoutStatus = (LinearLayout) convertView.findViewById(R.id.llStatus);
			holder.layoutTitle = (LinearLayout) convertView.findViewById(R.id.llTitle);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			holder.txtHeader = (TextView) convertView.findViewById(R.id.devicelistscreen_title);
			holder.imgStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
			holder.imgDevice = (ImageView) convertView.findViewById(R.id.imgDevice);
			holder.imgArrow = (ImageView) convertView.findViewById(R.id.imgarrowstatus);
			holder.rl_deviec_container = (RelativeLayout) convertView.findViewById(R.id.rl_deviec_container);
			holder.llbadge = (LinearLayout) convertView.findViewById(R.id.llbadge);
			holder.imgDummy = (ImageView) convertView.findViewById(R.id.imgDummy);
			holder.badge = new BadgeView(con, holder.imgDummy);
			convertView.setTag(holder);
		} else {
			// A recycled row may still carry a previous row's status icon and spinning animation,
			// so both are cleared before the row is bound again.
			holder = (ViewHolder) convertView.getTag();
			holder.imgStatus.setVisibility(View.GONE);
			holder.imgStatus.setImageResource(0);
			holder.imgStatus.setAnimation(null);
		}
		// A null entry leaves the row exactly as inflated or recycled.
		DeviceListModel dm = deviceListData.get(position);
		if (dm != null) {
			// Group entries split into title rows (headers or the "SR GROUP LIST" row) and
			// ordinary groups, which show the group icon and a badge with getFirmBadgeCount when
			// that count is not zero.
			if (dm.isGroup()) {
				if (dm.isHeader() || (dm.getGroupName() != null && dm.getGroupName().equalsIgnoreCase("SR GROUP LIST"))) {
					holder.layoutStatus.setVisibility(View.GONE);
					holder.layoutTitle.setVisibility(View.VISIBLE);
					holder.txtHeader.setText(dm.getGroupName());
					holder.txtHeader.setTextColor(con.getResources().getColor(R.color.colorNewDark));
					
				} else {
					holder.layoutStatus.setVisibility(View.VISIBLE);
					holder.layoutTitle.setVisibility(View.GONE);
					holder.imgStatus.setVisibility(View.GONE);
					holder.imgDevice.setImageResource(R.drawable.group);
					holder.txtName.setText(dm.getGroupCount());
					
					if (dm.getFirmBadgeCount() != 0) {
						holder.llbadge.setVisibility(View.VISIBLE);
						holder.badge.setText("" + dm.getFirmBadgeCount());
						holder.badge.setBadgePosition(2);
						holder.badge.setHeight(64);
						holder.badge.setWidth(64);
						holder.badge.setGravity(Gravity.CENTER);
						holder.badge.show();
						// The group badge gets an empty click handler, so tapping it calls back
						// nothing.
						holder.badge.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
							}
						});
					} else {
						holder.badge.hide();
						holder.llbadge.setVisibility(View.GONE);
					}
				}
			} else if (dm.isHeader()) {
				if (holder.txtHeader != null) {
					holder.llbadge.setVisibility(View.GONE);
					holder.layoutStatus.setVisibility(View.GONE);
					holder.layoutTitle.setVisibility(View.VISIBLE);
					holder.txtHeader.setText(deviceType(dm.getDeviceType()).toUpperCase());
					holder.txtHeader.setTextColor(con.getResources().getColor(R.color.colorNewDark));
				}
			} else {
				if (holder.txtName != null && holder.imgStatus != null) {
					holder.layoutStatus.setVisibility(View.VISIBLE);
					holder.layoutTitle.setVisibility(View.GONE);
					holder.txtName.setText(dm.getLogicalName().trim());
					holder.imgDevice.setImageResource(R.drawable.doorlock);

					// A device whose serial number is in the app's firmware-upgrade list gets a
					// "!" badge; tapping the badge or its container calls onBadgeClicked with this
					// row's position, so the host can look the row up with getItem.
					if(appStorage.getFirmwareUpgradeDevices() != null && appStorage.getFirmwareUpgradeDevices().size() > 0){
						if(appStorage.getFirmwareUpgradeDevices().contains(dm.getSerialNo())){
							holder.llbadge.setVisibility(View.VISIBLE);
							holder.badge.setText("!");
							holder.badge.setBadgePosition(5);
							holder.badge.setHeight(64);
							holder.badge.setWidth(64);
							holder.badge.setGravity(Gravity.CENTER);
							holder.badge.show();
							holder.badge.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									onBadgeClickListener.onBadgeClicked(position);
								}
							});
							holder.llbadge.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									onBadgeClickListener.onBadgeClicked(position);
								}
							});
						}else{
							holder.badge.hide();
							holder.llbadge.setVisibility(View.GONE);
						}
					}

					// Serial numbers with these prefixes show no status icon; the prefixes tested
					// after trim() also match with leading spaces, the others only without.
					if(dm.getSerialNo().startsWith("SRB-33") || dm.getSerialNo().startsWith("SRD-01") || dm.getSerialNo().startsWith("SRE-01") || dm.getSerialNo().startsWith("SRE-02") || dm.getSerialNo().startsWith("DEVKIT") 
							|| dm.getSerialNo().trim().startsWith("SRS-01") ||dm.getSerialNo().trim().startsWith("SRL-01") ||dm.getSerialNo().trim().startsWith("PAD") || dm.getSerialNo().startsWith("PDQ-00")){
						holder.imgStatus.setVisibility(View.GONE);
					}else{
						holder.imgStatus.setVisibility(View.VISIBLE);
						// When the device is not busy, the icon comes from the status code and
						// serial prefix: status 0 and 3 have one icon each, while 1 and 2 pick an
						// open/closed pair by prefix. For example, status 2 shows gdo_status_close
						// on an SRB-44 serial, status_switch_on on SRS-00 and home_door_locked on
						// any unlisted serial; any other code leaves the icon blank.
						if (!dm.isRotating()) {
							holder.imgStatus.setImageResource(0);
							holder.imgStatus.setAnimation(null);
							if (dm.getStatus() == 0) {
								holder.imgStatus.setImageResource(R.drawable.status_known_round);

							} else if (dm.getStatus() == 1) {
								if(dm.getSerialNo().trim().startsWith("SRB-44") || dm.getSerialNo().trim().startsWith("SRG-01")){
									holder.imgStatus.setImageResource(R.drawable.gdo_status_open);
								} else if(dm.getSerialNo().trim().startsWith("DEVKIT") ||  dm.getSerialNo().trim().startsWith("PAD") || dm.getSerialNo().trim().startsWith("SRS-01") || dm.getSerialNo().trim().startsWith("SRL-01")){
									holder.imgStatus.setImageResource(R.drawable.status_connected);
								} else if(dm.getSerialNo().trim().startsWith("SRS-00") ||  dm.getSerialNo().trim().startsWith("SRP-00") || dm.getSerialNo().trim().startsWith("SRP-01")){
									holder.imgStatus.setImageResource(R.drawable.status_switch_off);
								}else{
									holder.imgStatus.setImageResource(R.drawable.home_door_unlocked);
								}
							} else if (dm.getStatus() == 2) {
								if(dm.getSerialNo().trim().startsWith("SRB-44") || dm.getSerialNo().trim().startsWith("SRG-01")){
									holder.imgStatus.setImageResource(R.drawable.gdo_status_close);
								} else if(dm.getSerialNo().trim().startsWith("DEVKIT") ||  dm.getSerialNo().trim().startsWith("PAD") || dm.getSerialNo().trim().startsWith("SRS-01") || dm.getSerialNo().trim().startsWith("SRL-01")){
									holder.imgStatus.setImageResource(R.drawable.status_connected);
								} else if(dm.getSerialNo().trim().startsWith("SRS-00") ||  dm.getSerialNo().trim().startsWith("SRP-00")|| dm.getSerialNo().trim().startsWith("SRP-01")){
									holder.imgStatus.setImageResource(R.drawable.status_switch_on);
								}else{									
									holder.imgStatus.setImageResource(R.drawable.home_door_locked);
								}

							} else if (dm.getStatus() == 3) {
								holder.imgStatus.setImageResource(R.drawable.status_na);
							}
						} else {
							// While isRotating is set the operating icon spins about its centre,
							// one full turn per 1000 ms with a linear interpolator for constant
							// speed; a repeat count of -1 is Animation.INFINITE, so it turns until
							// cleared on rebind.
							holder.imgStatus.setImageResource(0);
							holder.imgStatus.setImageResource(R.drawable.operating_animation_android_11);
							RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f,
									Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
							rotateAnimation.setInterpolator(new LinearInterpolator());
							rotateAnimation.setRepeatCount(-1);
							rotateAnimation.setDuration(1000);
							if(dm.getSerialNo().startsWith("SRB-33") || dm.getSerialNo().startsWith("SRD-01") || dm.getSerialNo().startsWith("SRE-01") || dm.getSerialNo().startsWith("SRE-02") || dm.getSerialNo().startsWith("DEVKIT") 
									|| dm.getSerialNo().trim().startsWith("SRS-01")||dm.getSerialNo().trim().startsWith("SRL-01")||dm.getSerialNo().trim().startsWith("PAD") || dm.getSerialNo().startsWith("PDQ-00")){
								holder.imgStatus.setImageResource(0);
								holder.imgStatus.setAnimation(null);
							}else{
								holder.imgStatus.setAnimation(rotateAnimation);
								holder.imgStatus.startAnimation(rotateAnimation);
							}
							

						}
					}

					
				}
			}
		}
		return convertView;
	}

	/**
	 * Redraws from deviceListData; publishResults calls it right after swapping in the filtered
	 * list.
	 */
	public void setNotifyDataSetChanged() {
		notifyDataSetChanged();

	}

	/**
	 * Each call builds a new Filter; it never modifies tempDeviceList, and its publishResults
	 * makes the result the shown list.
	 */
	@Override
	public Filter getFilter() {

		return new Filter() {

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

				// From here on getCount and getView use the result; an empty search hands back
				// tempDeviceList itself, restoring the full list.
				deviceListData = (ArrayList<DeviceListModel>) results.values;
				setNotifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults results = new FilterResults();
				ArrayList<DeviceListModel> FilteredList = new ArrayList<>();

				// A null or empty search returns the full list object unchanged.
				if (constraint == null || constraint.length() == 0) {
					results.values = tempDeviceList;
					results.count = tempDeviceList.size();
					return results;
				} else {
					DeviceListModel dm;
					for (int i = 0; i < tempDeviceList.size(); i++) {
						dm = tempDeviceList.get(i);
						// Entries with a logical name, of any kind, match on logical name or
						// serial number; e.g. search "door" keeps a device named "Front Door".
						if (dm != null && dm.getLogicalName() != null) {
							if (dm.getLogicalName().trim().toString().toLowerCase()
									.contains(constraint.toString().toLowerCase())
									|| dm.getSerialNo().trim().toString().toLowerCase()
											.contains(constraint.toString().toLowerCase())) {

								// Before the first match of a device type is added, a row for that
								// type goes in front of it: the first entry in tempDeviceList with
								// the same type, which is the header when headers precede their
								// devices.
								boolean isHeaderAdded = false;
								if (FilteredList != null && FilteredList.size() > 0) {
									for (int j = 0; j < FilteredList.size(); j++) {
										if (FilteredList.get(j).getDeviceType() == dm.getDeviceType()) {// check if header exist.
											isHeaderAdded = true;
											break;
										}
									}

									// Add header if the searched data is not
									// match with header.
									if (isHeaderAdded == false) {
										DeviceListModel dmToAdd = null;
										for (int k = 0; k < tempDeviceList.size(); k++) {
											dmToAdd = tempDeviceList.get(k);
											if (dmToAdd.getDeviceType() == dm.getDeviceType()) {
												break;
											}
										}
										if (dmToAdd != null) {
											FilteredList.add(dmToAdd);
										}
									}

								} else { // if list size is zero Add header for
											// searched data.

									DeviceListModel dmToAdd = null;
									for (int k = 0; k < tempDeviceList.size(); k++) {
										dmToAdd = tempDeviceList.get(k);
										if (dmToAdd.getDeviceType() == dm.getDeviceType()) {
											break;
										}
									}
									if (dmToAdd != null) {
										FilteredList.add(dmToAdd);
									}
								}

								// Finally add searched data.
								FilteredList.add(dm);

							}
						} else if (dm != null && dm.isGroup()) { // for group
																	// data
							if (dm.getGroupName().trim().toString().toLowerCase()
									.contains(constraint.toString().toLowerCase())) {

								boolean isHeaderAdded = false;
								if (FilteredList != null && FilteredList.size() > 0) {
									for (int j = 0; j < FilteredList.size(); j++) {
										if ((FilteredList.get(j).isGroup() && FilteredList.get(j).getGroupName() != null && FilteredList.get(j).getGroupName().equalsIgnoreCase("SR GROUP LIST"))) {
											isHeaderAdded = true;
											break;
										}
									}

									// Add header if the searched data is not
									// match with header.
									if (isHeaderAdded == false) {
										
										//check if any matching group is available; if so add main header
										boolean isMoreThanOneGroupExist = false; 
										for (int k = 0; k < tempDeviceList.size(); k++) {
											DeviceListModel groupData = tempDeviceList.get(k);
											if (groupData != null && groupData.isGroup() && groupData.getGroupName() != null && !groupData.getGroupName().equalsIgnoreCase("SR GROUP LIST")) {
												if (groupData.getGroupName().trim().toString().toLowerCase()
														.contains(constraint.toString().toLowerCase())) {
													isMoreThanOneGroupExist = true;
												}
											}
										}
										
										
										if(isMoreThanOneGroupExist){
											DeviceListModel dmToAdd = null;
											for (int k = 0; k < tempDeviceList.size(); k++) {
												dmToAdd = tempDeviceList.get(k);
												if (dmToAdd.isGroup() && dmToAdd.getGroupName() != null && dmToAdd.getGroupName().equalsIgnoreCase("SR GROUP LIST")) {
													break;
												}
											}
											if (dmToAdd != null) {
												FilteredList.add(dmToAdd);
											}
										}
										
									}

								} else { // if list size is zero Add header for
											// searched data.
									
									//check if any matching group is available; if so add main header
									boolean isMoreThanOneGroupExist = false; 
									for (int k = 0; k < tempDeviceList.size(); k++) {
										DeviceListModel groupData = tempDeviceList.get(k);
										if (groupData != null && groupData.isGroup() && groupData.getGroupName() != null && !groupData.getGroupName().equalsIgnoreCase("SR GROUP LIST")) {
											if (groupData.getGroupName().trim().toString().toLowerCase()
													.contains(constraint.toString().toLowerCase())) {
												isMoreThanOneGroupExist = true;
											}
										}
									}
									
									if(isMoreThanOneGroupExist){
										DeviceListModel dmToAdd = null;
										for (int k = 0; k < tempDeviceList.size(); k++) {
											dmToAdd = tempDeviceList.get(k);
											if (dmToAdd.isGroup() && dmToAdd.getGroupName() != null && dmToAdd.getGroupName().equalsIgnoreCase("SR GROUP LIST")) {
												break;
											}
										}
										if (dmToAdd != null) {
											FilteredList.add(dmToAdd);
										}
									}
									
								}

								// Finally add searched data.
								if (dm.isGroup() && !dm.getGroupName().equalsIgnoreCase("SR GROUP LIST")) {
									FilteredList.add(dm);
								}
								
							}
						} else if (dm != null && dm.isHeader()) {
							boolean containHeader = false;
							int deviceType = dm.getDeviceType();
							DeviceListModel dataByHeader = null;
							for (int j = 0; j < tempDeviceList.size(); j++) {
								dataByHeader = tempDeviceList.get(j);
								if (dataByHeader != null && !dataByHeader.isGroup() && !dataByHeader.isHeader()) {
									if (dataByHeader.getLogicalName() != null && deviceType == dataByHeader.getDeviceType()
											&& dataByHeader.getLogicalName().trim().toString().toLowerCase()
											.contains(constraint.toString().toLowerCase())) {
										containHeader = true;
										break;
									}
								}

							}

							// check if list contains the data related to searched header List;
							if (containHeader) {
								boolean isHeaderAdded = false;

								if (FilteredList != null && FilteredList.size() > 0) {
									for (int j = 0; j < FilteredList.size(); j++) {
										if (FilteredList.get(j).getDeviceType() == dm.getDeviceType()) {
											isHeaderAdded = true;
											break;
										}
									}
								}

								if (isHeaderAdded == false) {
									FilteredList.add(dm);
								}

							}

						}
					}
				}
				results.values = FilteredList;
				results.count = FilteredList.size();

				return results;
			}
		};
	}
	

	/**
	 * Maps a device-type code to its header title; codes 16 and 17 share a title, and any code
	 * outside 1 to 21, e.g. 0 or 22, falls back to "SR Device List", so the result is never null.
	 */
	public String deviceType(int deviceType) {
		String logicalName = null;
		switch (deviceType) {
		case 1:
			logicalName = "SR Ras List";
			break;
		case 2:
			logicalName = "SR Keeler List";
			break;
		case 3:
			logicalName = "SR Garage Door Opener List";
			break;
		case 4:
			logicalName = "SR Devkit List";
			break;
		case 5:
			logicalName = "SR PadLock List";
			break;
		case 6:
			logicalName = "SR Dimmer List";
			break;
		case 7:
			logicalName = "SR SmartPlug List";
			break;
		case 8:
			logicalName = "SR Plug List";
			break;
		case 9:
			logicalName = "SR Switch List";
			break;
		case 10:
			logicalName = "SR New Garage List";
			break;
		case 11:
			logicalName = "SR Lit List";
			break;
		case 12:
			logicalName = "SR PDQ List";
			break;
		case 13:
			logicalName = "SR Bridge List";
			break;
		case 14:
			logicalName = "SR DoorGuard List";
			break;
		case 15:
			logicalName = "SR Repeater List";
			break;
		case 16:
			logicalName = "SR Electronic Keypad Lock List";
			break;
		case 17:
			logicalName = "SR Electronic Keypad Lock List";
			break;
		case 18:
			logicalName = "SR FirstWatch Lock List";
			break;
		case 19:
			logicalName = "SR Proxy List";
			break;
		case 20:
			logicalName = "SR Safe Lock With LCD";
			break;
		case 21:
			logicalName = "SR Safe Lock Without LCD";
			break;
		default:
			logicalName = "SR Device List";
			break;

		}
		return logicalName;
	}

	/**
	 * Caches a row's child views in the row's tag so getView does not call findViewById on each
	 * rebind.
	 */
	static class ViewHolder {
		TextView txtName;
		TextView txtHeader;
		ImageView imgStatus;
		ImageView imgDevice;
		ImageView imgDummy;
		ImageView imgArrow;
		LinearLayout layoutStatus;
		LinearLayout layoutTitle;
		RelativeLayout rl_deviec_container;
		LinearLayout llbadge;
		BadgeView badge;
	}
	
	/**
	 * Implemented by the Context passed to the constructor; receives the adapter position of the
	 * device row whose firmware badge or badge container was tapped.
	 */
	public interface OnBadgeClickListener {
        public void onBadgeClicked(int position);
    }

	
}
