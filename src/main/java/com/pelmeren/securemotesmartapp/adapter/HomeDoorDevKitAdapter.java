/*
 * The host sets the models with setArrayList and supplies the click callback in the constructor.
 * Each bind fills a recycled cell's icon and name, then sets the cell's visibility from the model.
 * A null list counts as empty, and a null listener is allowed, in which case taps do nothing.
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
 * Grid of the dev kit's functions on the home screen, each an icon with its name. A tap on a cell
 * hands its DevKitModel to the itemClickListener; cells whose model is not visible are left blank.
 */
public class HomeDoorDevKitAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private itemClickListener listener;
    private ArrayList<DevKitModel> arrayList;

    public HomeDoorDevKitAdapter(Context context, itemClickListener listener) {
        layoutInflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public void setArrayList(ArrayList<DevKitModel> arrayList) {
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public DevKitModel getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.adapter_devkit_grid_item, parent, false);
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgDevKit);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtDevKitName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DevKitModel model = getItem(position);
        // getImageResource must return a drawable resource id, since it is passed straight to
        // setImageResource.
        holder.imgIcon.setImageResource(model.getImageResource());
        holder.txtName.setText(model.getName());
        // INVISIBLE rather than GONE keeps the empty cell's space, so the other functions stay at
        // their grid positions.
        convertView.setVisibility(model.isVisible() ? View.VISIBLE : View.INVISIBLE);
        // The listener is replaced on each bind, so a recycled cell always reports the model it
        // now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility is read from the model at tap time, so a model made invisible after
                // the cell was bound gets no callback.
                if (listener != null && model.isVisible()) {
                    listener.onItemClick(model);
                }
            }
        });
        return convertView;
    }

    public interface itemClickListener {
        void onItemClick(DevKitModel dModel);
    }

    static class ViewHolder {
        ImageView imgIcon;
        TextView txtName;
    }
}
