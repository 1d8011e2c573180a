/*
 * Fills a recycled check-row layout with each MultiItemAdapterModel's name. The host sets the list
 * with setArrayList, and a null list counts as empty, so the adapter can be attached first. Item
 * ids are the positions.
 */
package com.pelmeren.securemotesmartapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.model.MultiItemAdapterModel;
import com.pelmeren.securemotesmartapp.swipemenulistview.BaseSwipListAdapter;

import java.util.ArrayList;

/**
 * The USB keys stored on the device, one row per key showing its name. Rows are swiped open in
 * the host's SwipeMenuListView to delete a key.
 */
public class USBKeyListAdapter extends BaseSwipListAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<MultiItemAdapterModel> arrayList;

    public USBKeyListAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    public void setArrayList(ArrayList<MultiItemAdapterModel> arrayList) {
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public MultiItemAdapterModel getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused without a ViewHolder, so the name view is looked up again on every bind.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_check_row, parent, false);
        }
        // Only the name view is filled; this adapter never sets the row's check image.
        TextView txtName = (TextView) convertView.findViewById(R.id.txtRowName);
        txtName.setText(getItem(position).getName());
        return convertView;
    }
}
