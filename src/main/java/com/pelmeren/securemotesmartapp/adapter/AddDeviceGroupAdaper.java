/*
 * The host passes a list in with setDeviceListData and later reads the same list back with
 * getDeviceListData. Taps change the models' visible flags in place, so that list holds the
 * selection state. Each tap updates only its own row's image, without notifyDataSetChanged, and
 * then reports the row's new state through the callback, leaving any select-all bookkeeping to the
 * host.
 */
package com.pelmeren.securemotesmartapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.model.DevKitModel;

import java.util.ArrayList;

/**
 * Devices that can be put in a group, each with a check mark. A DevKitModel's visible flag is its
 * selection: tapping a row flips it and tells the host (which must implement SelectAllListner)
 * the new state and the device's serial number.
 */
public class AddDeviceGroupAdaper extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<DevKitModel> deviceListData;
    private SelectAllListner selectAllListner;

    public AddDeviceGroupAdaper(Context context) {
        layoutInflater = LayoutInflater.from(context);
        // The context is cast here, so a host that does not implement SelectAllListner fails with
        // a ClassCastException when the adapter is created, not on the first tap.
        selectAllListner = (SelectAllListner) context;
    }

    public void setDeviceListData(ArrayList<DevKitModel> deviceListData) {
        this.deviceListData = deviceListData;
    }

    public ArrayList<DevKitModel> getDeviceListData() {
        return deviceListData;
    }

    @Override
    public int getCount() {
        return deviceListData == null ? 0 : deviceListData.size();
    }

    @Override
    public DevKitModel getItem(int position) {
        return deviceListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.adapter_check_row, parent, false);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtRowName);
            holder.imgCheck = (ImageView) convertView.findViewById(R.id.imgRowCheck);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DevKitModel model = getItem(position);
        holder.txtName.setText(model.getName());
        // Redrawn from the model on every bind, because a recycled row may still show another
        // device's state.
        showCheck(holder.imgCheck, model.isVisible());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // holder belongs to this convertView, and the listener is replaced whenever the
                // view is rebound, so the image changed here is always the tapped row's.
                model.setVisible(!model.isVisible());
                showCheck(holder.imgCheck, model.isVisible());
                // The first argument is this row's new state, true after ticking and false after
                // unticking, not whether all rows are selected.
                selectAllListner.isAllSelected(model.isVisible(), model.getSerailNumber());
            }
        });
        return convertView;
    }

    private void showCheck(ImageView imageView, boolean isSelected) {
        imageView.setImageResource(isSelected ? R.drawable.group_selected : R.drawable.group_select);
    }

    public interface SelectAllListner {
        void isAllSelected(boolean isAllSeleted, String serailNUmber);
    }

    static class ViewHolder {
        TextView txtName;
        ImageView imgCheck;
    }
}
