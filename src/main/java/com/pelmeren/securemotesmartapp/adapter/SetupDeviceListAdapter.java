/*
 * Binds a list of SetupDeviceModel entries to a RecyclerView, one row per entry, showing its
 * device type as text and its image resource as the icon. The constructor stores the list it is
 * given without copying it, so changes to that list show after the adapter is notified.
 */
package com.pelmeren.securemotesmartapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.model.SetupDeviceModel;

import java.util.ArrayList;

public class SetupDeviceListAdapter extends RecyclerView.Adapter<SetupDeviceListAdapter.MyViewHolder> {
    public ArrayList<SetupDeviceModel> deviceList = null;

    public SetupDeviceListAdapter(ArrayList<SetupDeviceModel> productCatalogueList) {
        this.deviceList = productCatalogueList;
    }


    /**
     * Looks up the two child views once per inflated row, so onBindViewHolder only assigns values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgDevice;
        public TextView txtName;

        public MyViewHolder(View itemView) {
            super(itemView);
            imgDevice = (ImageView) itemView.findViewById(R.id.imgDevice);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
        }

    }

    @Override
    public int getItemCount() {
        // A null list passed to the constructor makes this throw.
        return deviceList.size();
    }

    @Override
    public SetupDeviceListAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_device_list_setup, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SetupDeviceListAdapter.MyViewHolder holder, int position) {
        // Each bind sets both the text and the image, so recycled rows never keep another entry's
        // values.
        SetupDeviceModel product = deviceList.get(position);
        holder.txtName.setText(product.getDeviceType());
        holder.imgDevice.setImageResource(product.getImageResource());
    }
}
