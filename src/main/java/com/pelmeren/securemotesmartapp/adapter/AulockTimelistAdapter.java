/*
 * Draws each time string with a tick on selectedPosition only. The adapter has no click handling,
 * so the host changes the selection with setSelectedPosition. The setter does not call
 * notifyDataSetChanged, so the rows must be redrawn before the new tick shows.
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

import java.util.ArrayList;

/**
 * Time choices for the auto-lock and LAN scan timers. The selected row shows the tick; a selected
 * position of -1 ticks no row. Taps are handled by the list's item click listener in the host.
 */
public class AulockTimelistAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<String> arrayList;
    /**
     * Starts at 0, so the first time is ticked until the host sets another index.
     */
    private int selectedPosition = 0;

    /**
     * The list must not be null, because getCount reads its size without a check.
     */
    public AulockTimelistAdapter(Context context, ArrayList<String> arrayList) {
        layoutInflater = LayoutInflater.from(context);
        this.arrayList = arrayList;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public String getItem(int position) {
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
            convertView = layoutInflater.inflate(R.layout.adapter_check_row, parent, false);
            holder.txtTime = (TextView) convertView.findViewById(R.id.txtRowName);
            holder.imgTick = (ImageView) convertView.findViewById(R.id.imgRowCheck);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.txtTime.setText(getItem(position));
        if (position == selectedPosition) {
            holder.imgTick.setImageResource(R.drawable.tick);
        } else {
            // Clears a tick that a recycled row may carry from the selected position it showed
            // before.
            holder.imgTick.setImageDrawable(null);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView txtTime;
        ImageView imgTick;
    }
}
