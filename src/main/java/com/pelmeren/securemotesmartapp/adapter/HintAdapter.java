/*
 * Passes both the closed spinner view and its drop-down rows through tint, which recolors them
 * after ArrayAdapter has built them.
 */
package com.pelmeren.securemotesmartapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter whose first entry can be shown as a hint: when isFirstHint is set, that entry
 * (for example "Group : All") is drawn in gray, both in the spinner and in its drop-down. It stays
 * a normal, selectable entry.
 */
public class HintAdapter extends ArrayAdapter<String> {
    private boolean isFirstHint;

    /**
     * The list comes before the layout id here, unlike in ArrayAdapter's own constructor; the same
     * layout id serves both the spinner and its drop-down rows.
     */
    public HintAdapter(Context context, List<String> objects, int resource, boolean isFirstHint) {
        super(context, resource, objects);
        this.isFirstHint = isFirstHint;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return tint(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return tint(position, super.getDropDownView(position, convertView, parent));
    }

    private View tint(int position, View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(isFirstHint && position == 0 ? Color.GRAY : Color.BLACK);
        }
        return view;
    }
}
