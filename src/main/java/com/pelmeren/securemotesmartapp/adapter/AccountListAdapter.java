/*
 * Keeps one selected index, currentPosition, which starts at 0, so the first row is ticked until
 * the host sets another. Each getView draws the tick only on that index. A tap stores the row's
 * index and calls notifyDataSetChanged, so every visible row redraws and the old tick disappears.
 * The list may be set after the adapter is attached, because a null list counts as empty.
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
 * Single-choice list showing each DevKitModel's email (an account, or an option text). The tapped
 * row gets the tick; the host reads the choice back with getCurrentPosition.
 */
public class AccountListAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<DevKitModel> arrayList;
    /**
     * Not checked against the list size; an index outside it simply ticks no row.
     */
    private int currentPosition = 0;

    public AccountListAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    public void setArrayList(ArrayList<DevKitModel> arrayList) {
        this.arrayList = arrayList;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public int getCurrentPosition() {
        return currentPosition;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.adapter_check_row, parent, false);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.txtRowName);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imgRowCheck);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.textView.setText(getItem(position).getEmail());
        if (position == currentPosition) {
            viewHolder.imageView.setImageResource(R.drawable.tick);
        } else {
            // Clearing is needed because a recycled row may still show the tick from the position
            // it held before.
            viewHolder.imageView.setImageDrawable(null);
        }
        // A new listener is set on every bind, replacing the one a recycled row carried, so a tap
        // always reports the position the row now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCurrentPosition(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView textView;
        ImageView imageView;
    }
}
