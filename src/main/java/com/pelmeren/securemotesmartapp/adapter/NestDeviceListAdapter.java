/*
 * Renders a sectioned list of Nest devices: header rows carry an on/off toggle for a device
 * category (type 1 "Camera", 2 "Thermostat", 3 "Protect"), and child rows list that category's
 * devices, with a tick on the selected one. Drawing the selected child row has side effects:
 * getView writes that device's ID into the shared nest update object and into the database, keyed
 * by the serial number. Tapping a child row only records its position and calls
 * notifyDataSetChanged, so the redraw does the saving. Tapping a header toggle flips the category
 * flag in memory and in the database, then sends a broadcast. setNestList has to be called before
 * the list is shown, because getCount calls size() on it.
 */
package com.pelmeren.securemotesmartapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.CamInfo;
import com.pelmeren.securemotesmartapp.model.NestDeviceListModel;

import java.util.ArrayList;

public class NestDeviceListAdapter  extends BaseAdapter{
	private ArrayList<NestDeviceListModel> nestList;
	private Context context;
	private LayoutInflater layoutInflater;
	private Resources resources;
	private SecuRemoteSmartApp appStorage;
	/**
	 * Serial number passed to the constructor; it is the key for every database write this adapter
	 * makes.
	 */
	private String serailNumber = "";
	/**
	 * Positions of the camera, thermostat and protect header rows. A header's toggle acts only
	 * when the tapped row's position equals the index for its category.
	 */
	private int indexCamSettings = 0;
	private int indexThermostatSettings = 0;
	private int indexsProtectSettings = 0;
	/**
	 * Position of the selected child row for each category. Each starts at 0, so no child of a
	 * category is ticked until a tap sets it, unless row 0 happens to be one of its children.
	 */
	private int currentPosCam = 0;
	private int currentPosThermostat = 0;
	private int currentPosProtect = 0;
	
	public NestDeviceListAdapter(Context context,String serailNo) {
		this.context = context;
		layoutInflater  = LayoutInflater.from(context);
		resources  = context.getResources();
		appStorage = (SecuRemoteSmartApp)this.context.getApplicationContext();
		this.serailNumber = serailNo; 
	}

	public int getIndexsProtectSettings() {
		return indexsProtectSettings;
	}

	public void setIndexsProtectSettings(int indexsProtectSettings) {
		this.indexsProtectSettings = indexsProtectSettings;
	}

	public int getIndexThermostatSettings() {
		return indexThermostatSettings;
	}

	public void setIndexThermostatSettings(int indexThermostatSettings) {
		this.indexThermostatSettings = indexThermostatSettings;
	}

	public int getIndexCamSettings() {
		return indexCamSettings;
	}

	public void setIndexCamSettings(int indexCamSettings) {
		this.indexCamSettings = indexCamSettings;
	}

	public ArrayList<NestDeviceListModel> getNestList() {
		return nestList;
	}

	public void setNestList(ArrayList<NestDeviceListModel> nestList) {
		this.nestList = nestList;
	}
	
	public int getCurrentPosCam() {
		return currentPosCam;
	}

	public void setCurrentPosCam(int currentPosCam) {
		this.currentPosCam = currentPosCam;
	}
	
	public int getCurrentPosThermostat() {
		return currentPosThermostat;
	}

	public void setCurrentPosThermostat(int currentPosThermostat) {
		this.currentPosThermostat = currentPosThermostat;
	}

	public int getCurrentPosProtect() {
		return currentPosProtect;
	}

	public void setCurrentPosProtect(int currentPosProtect) {
		this.currentPosProtect = currentPosProtect;
	}

	/**
	 * Saves a CamInfo whose status is "off" for this serial. It is called only when the Nest
	 * camera category is switched on.
	 */
	private void offFoscameCamera() {
		CamInfo camInfo = new CamInfo();
        camInfo.setCamstatus("off");
		appStorage.getDbhelper().updatecamState(this.serailNumber,
                camInfo, null);
	}
	
	/**
	 * Holds the row's child views so a recycled row skips findViewById. It is stored as the view's
	 * tag.
	 */
	static class ViewHolder {
		ImageView imageViewSelect;
		TextView txtheadertitle;
		ImageView imageViewnestsetting;
		LinearLayout layenablesettings;
		LinearLayout laychild;
		TextView textView;
	}

	@Override
	public int getCount() {
		// Returns the list size, so it throws if setNestList was never called.
		return getNestList().size();
	}

	@Override
	public NestDeviceListModel getItem(int position) {
		return getNestList().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the ID, so IDs change whenever rows are inserted or removed.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.nest_settings_row, parent, false);
			
			holder.layenablesettings = (LinearLayout) convertView
					.findViewById(R.id.laynestcamera);
			holder.laychild = (LinearLayout) convertView
					.findViewById(R.id.layoutchild);
			holder.imageViewnestsetting = (ImageView) convertView
					.findViewById(R.id.nest_camera_setting);
			holder.textView = (TextView) convertView
					.findViewById(R.id.txtchildname);
			holder.txtheadertitle = (TextView) convertView
					.findViewById(R.id.txtheadertitle);
			holder.imageViewSelect = (ImageView) convertView
					.findViewById(R.id.imageView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final NestDeviceListModel model = getItem(position);
		
		// A null model leaves a recycled view as it was, including its old texts, visibility and
		// click listeners.
		if(model != null) {
			
			// Header rows hide the child layout and show the toggle layout. The button image
			// mirrors the category's enable flag in the shared nest update object.
			if (model.isHeader()) {
				if (model.getIsNestDeviceType() == 1) {
					holder.laychild.setVisibility(View.GONE);
					holder.layenablesettings.setVisibility(View.VISIBLE);
					holder.txtheadertitle.setText("Camera");
					if(appStorage.getNestUpdate().isNestCameraEnable) {
						holder.imageViewnestsetting.setImageResource(R.drawable.on_btn);
					}else {
						holder.imageViewnestsetting.setImageResource(R.drawable.off_btn);
					}
				} else if (model.getIsNestDeviceType() == 2) {
					holder.laychild.setVisibility(View.GONE);
					holder.layenablesettings.setVisibility(View.VISIBLE);
					holder.txtheadertitle.setText("Thermostat");
					if(appStorage.getNestUpdate().isThermostateEnable) {
						holder.imageViewnestsetting.setImageResource(R.drawable.on_btn);
					}else {
						holder.imageViewnestsetting.setImageResource(R.drawable.off_btn);
					}
				} else if (model.getIsNestDeviceType() == 3) {
					holder.laychild.setVisibility(View.GONE);
					holder.layenablesettings.setVisibility(View.VISIBLE);
					holder.txtheadertitle.setText("Protect");
					if(appStorage.getNestUpdate().isProtectEnable) {
						holder.imageViewnestsetting.setImageResource(R.drawable.on_btn);
					}else {
						holder.imageViewnestsetting.setImageResource(R.drawable.off_btn);
					}
					
				}

			} else {
				// A child row is shown only while its category is enabled. Otherwise both layouts
				// are GONE, so the row collapses to nothing.
				if (model.getIsNestDeviceType() == 1 ) {
					
					if(appStorage.getNestUpdate().isNestCameraEnable) {
						holder.layenablesettings.setVisibility(View.GONE);
						holder.laychild.setVisibility(View.VISIBLE);
						holder.textView.setText(model.getNestDeviceName());
						
						// This row is the selected one for its category. Each time it is drawn,
						// the device ID is written to memory and to the database again, so
						// scrolling it back into view repeats the writes.
						if(getCurrentPosCam() == position) {
							if(model.getNestDeviceID() != null && model.getNestDeviceID().length() > 0){
								if(appStorage.getNestUpdate() != null) {
									appStorage.getNestUpdate().camDeviceID = model.getNestDeviceID();
								}
								appStorage.getDbhelper().updateCommanConnectedDeviceDataString("CameraDeviceID", model.getNestDeviceID(), serailNumber);
								holder.imageViewSelect.setImageDrawable(resources
										.getDrawable(R.drawable.tick));
							}
						} else {
							holder.imageViewSelect.setImageDrawable(null);
						}
					}else {
						holder.layenablesettings.setVisibility(View.GONE);
						holder.laychild.setVisibility(View.GONE);
					}
					
				} else if (model.getIsNestDeviceType() == 2) {
					
					if(appStorage.getNestUpdate().isThermostateEnable) {
						holder.layenablesettings.setVisibility(View.GONE);
						holder.laychild.setVisibility(View.VISIBLE);
						holder.textView.setText(model.getNestDeviceName());
						
						if(getCurrentPosThermostat() == position) {
							if(model.getNestDeviceID() != null && model.getNestDeviceID().length() > 0){
								if(appStorage.getNestUpdate() != null) {
									appStorage.getNestUpdate().ThermostatDeviceID = model.getNestDeviceID();
								}
								
								appStorage.getDbhelper().updateCommanConnectedDeviceDataString("ThermostateDeviceID", model.getNestDeviceID(), serailNumber);
								// Loads the cached ambient temperature for the selected thermostat
								// into the shared object, so other screens read the value for this
								// device.
								appStorage.getNestUpdate().mNestObjAmbientTemperatureF = appStorage.getDbhelper().getNestAmbientTemp(model.getNestDeviceID());
								holder.imageViewSelect.setImageDrawable(resources
										.getDrawable(R.drawable.tick));
							}
						} else {
							holder.imageViewSelect.setImageDrawable(null);
						}
					}else {
						holder.layenablesettings.setVisibility(View.GONE);
						holder.laychild.setVisibility(View.GONE);
					}
				
				} else if (model.getIsNestDeviceType() == 3) {
					
					if(appStorage.getNestUpdate().isProtectEnable) {
						holder.layenablesettings.setVisibility(View.GONE);
						holder.laychild.setVisibility(View.VISIBLE);
						holder.textView.setText(model.getNestDeviceName());
							
						if(getCurrentPosProtect() == position) {
							if(model.getNestDeviceID() != null && model.getNestDeviceID().length() > 0){
								if(appStorage.getNestUpdate() != null) {
									appStorage.getNestUpdate().ProtectDeviceID = model.getNestDeviceID();
								}
								appStorage.getDbhelper().updateCommanConnectedDeviceDataString("ProtectDeviceID", model.getNestDeviceID(), serailNumber);
								// Loads the stored UI color state of the selected protect device
								// into the shared object.
								appStorage.getNestUpdate().mNestObjUIColorState = appStorage.getDbhelper().getNestUIColorState(model.getNestDeviceID());
								holder.imageViewSelect.setImageDrawable(resources
										.getDrawable(R.drawable.tick));
							}
						} else {
							holder.imageViewSelect.setImageDrawable(null);
						}
					}else {
						holder.layenablesettings.setVisibility(View.GONE);
						holder.laychild.setVisibility(View.GONE);
					}
				}else {
					holder.layenablesettings.setVisibility(View.GONE);
					holder.laychild.setVisibility(View.GONE);
				}
			}
			
			// Listeners are set again on every bind because holders are reused. The final position
			// and model captured here make each click act on the row now shown. A child click
			// stores its position as the selection for its category, and the redraw then saves and
			// ticks it; a header click only triggers a redraw.
			holder.imageViewSelect.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ApacheUtils.printDebugLog(Log.WARN, "position " + position);
					if (!model.isHeader()) {
						if( model.getIsNestDeviceType() == 1 ){
							setCurrentPosCam(position);
						}else if (model.getIsNestDeviceType() == 2 ) {
							setCurrentPosThermostat(position);
						} else if (model.getIsNestDeviceType() == 3 ) {
							setCurrentPosProtect(position);
						}
						
					}
					notifyDataSetChanged();
				}
			});
			
			final ViewHolder rowHolder = holder;
			// Tapping anywhere on the child layout runs the same handler as tapping the tick
			// image.
			holder.laychild.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					rowHolder.imageViewSelect.callOnClick();
				}
			});
			
			// Header toggle handler. A tap on a child row's toggle image does nothing, because of
			// the isHeader check.
			holder.imageViewnestsetting.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (model.isHeader()) {
						boolean isAllowUpdateList = false;
						// Acts only when this header sits at the index recorded for its category.
						// Example: if setIndexCamSettings(0) was called, a type-1 header at
						// position 3 is ignored and the list is merely redrawn.
						if (getIndexCamSettings() == position
								&& model.getIsNestDeviceType() == 1) {
							isAllowUpdateList = true;
							if(appStorage.getNestUpdate().isNestCameraEnable) {
								appStorage.getNestUpdate().isNestCameraEnable = false;
								appStorage.getDbhelper().updateCommanConnectedDeviceData(
										"isNestCameraEnable",
										0, serailNumber);
								
							}else{
								// Switching the camera on also updates the camera view state for
								// SecuRemoteSmart.home_screen_device_name and calls
								// offFoscameCamera. Switching it off only clears the flag.
								appStorage.getDbhelper().updateCommanConnectedDeviceData(
										"isNestCameraEnable",
										1, serailNumber);
								appStorage.getNestUpdate().isNestCameraEnable = true;
								appStorage.getDbhelper().updateCameraViewState(SecuRemoteSmart.home_screen_device_name, true);
								offFoscameCamera();
							}
							
						} else if (getIndexThermostatSettings() == position
								&& model.getIsNestDeviceType() == 2) {
							isAllowUpdateList = true;
							if(appStorage.getNestUpdate().isThermostateEnable) {
								appStorage.getDbhelper().updateCommanConnectedDeviceData(
										"isThermostatEnable",
										0, serailNumber);
								appStorage.getNestUpdate().isThermostateEnable = false;
							} else {
								appStorage.getDbhelper().updateCommanConnectedDeviceData(
										"isThermostatEnable",
										1, serailNumber);
								appStorage.getNestUpdate().isThermostateEnable = true;
							}
							
						}else if (getIndexsProtectSettings() == position
								&& model.getIsNestDeviceType() == 3) {
							isAllowUpdateList = true;
							if(appStorage.getNestUpdate().isProtectEnable) {
								appStorage.getDbhelper().updateCommanConnectedDeviceData(
										"isProtectEnable",
										0, serailNumber);
								appStorage.getNestUpdate().isProtectEnable = false;
							} else {
								appStorage.getDbhelper().updateCommanConnectedDeviceData(
										"isProtectEnable",
										1, serailNumber);
								appStorage.getNestUpdate().isProtectEnable = true;
							}
						}

						// The redraw always runs, so child rows appear or vanish at once. The
						// broadcast goes out only when a flag actually changed, which lets the
						// listener re-count the visible rows.
						notifyDataSetChanged();
						if (isAllowUpdateList) {
							Intent local = new Intent();
							local.setAction("com.pelmeren.hickorysmart.ACTION_SEND_DATA");
							local.putExtra("updatenest", "updatelistviewcount");
							context.sendBroadcast(local);
						}
					}
				}
			});
		}
		return convertView;
	}
}
