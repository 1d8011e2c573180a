/*
 * Renders support information rows from a list of ListItemModel, each with a label, a value, an
 * icon and a navigation image. On first inflation the holder records the value's default text
 * colors and the default visibility of the two images from the layout. Every bind restores those
 * defaults before applying the changes for the row's type code, so a recycled row never keeps
 * another type's styling. Type 1 shows a call icon, type 4 hides the value and shows the
 * navigation image, and type 0 draws the value in black.
 */
package com.pelmeren.securemotesmartapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.model.ListItemModel;

import java.util.List;

public class SupportListAdapter extends BaseAdapter {


    private Context context;
    private LayoutInflater layoutInflater;

    private List<ListItemModel> aListData;


    public SupportListAdapter(Context mContext, List<ListItemModel> aList) {
        context = mContext;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        aListData = aList;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of throwing.
        return aListData == null ? 0 : aListData.size();
    }

    @Override
    public Object getItem(int position) {
        // getView reads rows straight from aListData by position, not through this method.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * The annotation covers context.getDrawable, which needs API level 21 or higher.
     */
    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.raw_list_item, parent, false);
            viewHolder = new Holder();
            viewHolder.tvLabel =  convertView.findViewById(R.id.tv_label);
            viewHolder.tvValue = convertView.findViewById(R.id.tv_value);
            viewHolder.ivIcon = convertView.findViewById(R.id.iv_icon);
            viewHolder.ivNav = convertView.findViewById(R.id.iv_navigation);
            // Captured once from the freshly inflated layout, so they are the layout's own
            // defaults, not values left by an earlier bind.
            viewHolder.valueColors = viewHolder.tvValue.getTextColors();
            viewHolder.iconVisibility = viewHolder.ivIcon.getVisibility();
            viewHolder.navVisibility = viewHolder.ivNav.getVisibility();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (Holder) convertView.getTag();
        }
        ListItemModel dataModel = aListData.get(position);
        if (dataModel != null) {
            viewHolder.tvLabel.setText(dataModel.getStrLabel());
            viewHolder.tvValue.setText(dataModel.getStrValue());
            // Resets the value text, its color and both images' visibility to the defaults before
            // any type-specific change.
            viewHolder.tvValue.setVisibility(View.VISIBLE);
            viewHolder.tvValue.setTextColor(viewHolder.valueColors);
            viewHolder.ivIcon.setVisibility(viewHolder.iconVisibility);
            viewHolder.ivNav.setVisibility(viewHolder.navVisibility);
            if (dataModel.getType() == 1) {
                viewHolder.ivIcon.setVisibility(View.VISIBLE);
                // The icon is visible only while this row is type 1. The next bind restores the
                // recorded default visibility.
                viewHolder.ivIcon.setImageDrawable(context.getDrawable(R.drawable.ic_call_us));
            } else if (dataModel.getType() == 4) {
                viewHolder.tvValue.setVisibility(View.GONE);
                viewHolder.ivNav.setVisibility(View.VISIBLE);
            } else if (dataModel.getType() == 0) {
                viewHolder.tvValue.setTextColor(Color.BLACK);
                // For a label equal to "Days of Operation" in any case, the same prefix is
                // stripped from the value. For example, "Days of Operation: Mon-Fri" becomes
                // "Mon-Fri". getStrLabel must be non-null here.
                if (dataModel.getStrLabel().equalsIgnoreCase("Days of Operation")) {
                    viewHolder.tvValue.setText(dataModel.getStrValue().replace("Days of Operation: ", ""));
                }
            }
        }
        return convertView;
    }

    class Holder {
        TextView tvLabel, tvValue;
        ImageView ivIcon, ivNav;
        ColorStateList valueColors;
        int iconVisibility, navVisibility;

    }
}
