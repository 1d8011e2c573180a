/*
 * The host fills the values with setArrayList, marks the starting choice with setCurrentPosition
 * and setPreviousPosition, and may set a unit with setWhatTime. getView draws each value with its
 * unit and puts a tick on currentPosition. A tap moves currentPosition and redraws every row; for
 * an SRSmartTimerActivity host it also enables Save only when the tapped row differs from
 * previousPosition. setArrayList must be called before the list asks for a count, because getCount
 * does not check for null.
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
import com.pelmeren.securemotesmartapp.main.SRSmartTimerActivity;

import java.util.ArrayList;

/**
 * Single-choice list of timer values, each shown with the unit set by setWhatTime. The tapped row
 * gets the tick, and an SRSmartTimerActivity host has Save turned on for any row but the one it
 * started with.
 */
public class TimerAdapter extends BaseAdapter {
    /**
     * Kept only to check, when a row is tapped, whether the host is an SRSmartTimerActivity.
     */
    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<String> arrayList;
    private int currentPosition = 0;
    /**
     * Both start at 0, so without the setters the first row is ticked and treated as the starting
     * choice.
     */
    private int previousPosition = 0;
    /** Unit text after each value, e.g. "Seconds"; empty shows the value alone. */
    private String whatTime = "";

    public TimerAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public void setArrayList(ArrayList<String> arrayList) {
        this.arrayList = arrayList;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setPreviousPosition(int previousPosition) {
        this.previousPosition = previousPosition;
    }

    public void setWhatTime(String whatTime) {
        this.whatTime = whatTime;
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
        String value = getItem(position);
        // A value of "30" with whatTime "Seconds" shows "30 Seconds"; a null or empty unit shows
        // just "30".
        if (whatTime != null && whatTime.length() > 0) {
            value = value + " " + whatTime;
        }
        viewHolder.textView.setText(value);
        if (position == currentPosition) {
            viewHolder.imageView.setImageResource(R.drawable.tick);
        } else {
            viewHolder.imageView.setImageDrawable(null);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCurrentPosition(position);
                notifyDataSetChanged();
                // With previousPosition 2, tapping row 3 passes true and tapping row 2 again
                // passes false, so going back to the starting value turns Save off.
                if (context instanceof SRSmartTimerActivity) {
                    ((SRSmartTimerActivity) context).toggleSave(position != previousPosition);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView textView;
        ImageView imageView;
    }
}
