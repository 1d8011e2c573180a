/*
 * Backs a list view of child devices. setChildDeviceList stores one list as both the full source
 * and the shown list, and getView binds each shown entry into a recycled row. The filter from
 * getFilter builds a narrowed list in the background and swaps it into the shown list. Filtering
 * never changes the source list, so clearing the query brings every entry back. A name starting
 * with "0" is shown as a serial number; any other name is treated as an alias and checked through
 * the application's database helper, so devices the user cannot operate now are marked disabled.
 */
package com.pelmeren.securemotesmartapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.ChildDeviceModel;

import java.util.ArrayList;
import java.util.List;

/**
 * This Class Is Used to Represent the Child Devices Listed
 */
public class ChildDeviceListAdapter extends BaseAdapter implements Filterable {

    private LayoutInflater layoutInflater;
    /**
     * childDeviceList is what the adapter currently shows; tempChildDeviceList keeps the
     * unfiltered source that each filter pass reads from.
     */
    List<ChildDeviceModel> childDeviceList, tempChildDeviceList;
    Context con;
    /**
     * Taken from the context's application context; the cast in the constructor throws
     * ClassCastException unless the application class is SecuRemoteSmartApp.
     */
    private SecuRemoteSmartApp appStorage;

    public ChildDeviceListAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        con = context;
        appStorage = (SecuRemoteSmartApp) context.getApplicationContext();
    }

    /**
     * Both fields reference the caller's list object. Call this before the adapter is attached,
     * because getCount reads the list directly.
     */
    public void setChildDeviceList(List<ChildDeviceModel> mChildDeviceList) {
        tempChildDeviceList = mChildDeviceList;
        childDeviceList = mChildDeviceList;
    }

    @Override
    public int getCount() {
        return childDeviceList.size();
    }

    @Override
    public ChildDeviceModel getItem(int i) {
        return childDeviceList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions in the shown list, so the same device gets a different id once a
        // filter narrows the list.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A row is inflated, and its text views cached in a ViewHolder tag, only when no recycled
        // view is offered.
        if (view == null) {
            holder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.raw_child_device_list_item,viewGroup,false);
            holder.txtNameValue = (TextView) view.findViewById(R.id.txtsrnoValue);
            holder.txtSrNoLable = (TextView) view.findViewById(R.id.txtsrno);
            holder.txtDeviceStatus = (TextView) view.findViewById(R.id.txtnwstatusValue);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ChildDeviceModel childDevice = getItem(position);
        if (childDevice != null) {
            holder.txtDeviceStatus.setText(childDevice.getDeviceStatus());

            // Names starting with "0" get the serial-number label string, and any other name gets
            // a plain "Device" label; e.g. count 3 with name "ABC" gives "3 : Device".
            if(childDevice.getDeviceName().startsWith("0")) {
                holder.txtSrNoLable.setText(childDevice.getCount() + " : "+con.getString(R.string.sr_smart_child_device_ant_sr_no));
            } else {
                holder.txtSrNoLable.setText(childDevice.getCount() + " : Device");
            }

            if (childDevice.getDeviceName() != null && childDevice.getDeviceName().length()>0) {
                if(childDevice.getDeviceName().startsWith("0")) {
                    holder.txtNameValue.setText(childDevice.getDeviceName());
                } else {
                    // The alias is mapped to a serial number. If one is found, the database says
                    // whether the user can currently operate that device, and " (Disabled)" is
                    // appended when not. An alias with no serial number is shown unchanged.
                    String serialNo = appStorage.getDbhelper().getSerialNumberFromAlias(childDevice.getDeviceName());
                    if(serialNo !=null && serialNo.length()>0){
                        boolean isOperableDevice = appStorage.getDbhelper().getIsCurrentlyOperableByUserDevice(serialNo);
                        if(!isOperableDevice){
                            holder.txtNameValue.setText(childDevice.getDeviceName()+ " (Disabled)");
                        }else{
                            holder.txtNameValue.setText(childDevice.getDeviceName());
                        }
                    }else{
                        holder.txtNameValue.setText(childDevice.getDeviceName());
                    }
                }
            }
        }
        return view;
    }
    /**
     * Add Filter To list
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread: replaces the shown list with the filter result and
                // redraws.
                childDeviceList = (ArrayList<ChildDeviceModel>) results.values;
               setNotifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<ChildDeviceModel> FilteredList = new ArrayList<>();
                // Keeps a device when the query appears anywhere in its status, name or ANT serial
                // number, ignoring case; e.g. query "on" keeps a device whose status is "Online".
                // A null or empty query returns the source list itself rather than a copy.
                if (constraint != null && constraint.length() != 0) {
                    for (int i = 0; i < tempChildDeviceList.size(); i++) {
                        ChildDeviceModel childDevice = tempChildDeviceList.get(i);
                        if (childDevice!=null && (childDevice.getDeviceStatus().toString().toLowerCase().contains(constraint.toString().toLowerCase()) ||childDevice.getDeviceName().toString().toLowerCase().contains(constraint.toString().toLowerCase()) ||
                                childDevice.getDeviceANTSrNo().toString().toLowerCase().contains(constraint.toString().toLowerCase()))) {
                            FilteredList.add(childDevice);
                        }
                    }
                    results.values = FilteredList;
                    results.count = FilteredList.size();
                } else {
                    results.values = tempChildDeviceList;
                    results.count = tempChildDeviceList.size();
                }
                return results;
            }
        };
    }

    /**
     * Called by the filter's publishResults after it swaps the shown list.
     */
    public void setNotifyDataSetChanged() {
        notifyDataSetChanged();
    }

    /**
     * Holds the three text views of one inflated row, so recycled rows skip findViewById.
     */
    public  class ViewHolder {
        TextView txtDeviceStatus;
        TextView txtNameValue;
        TextView txtSrNoLable;
    }
}
