/*
 * Fills a popup menu list: each row shows one PopupMenuModel's name and icon, with the name grey
 * when the item is disabled and black otherwise. Rows reuse inflated views through a ViewHolder
 * stored as the view's tag.
 */
package com.pelmeren.securemotesmartapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.model.PopupMenuModel;

import java.util.ArrayList;
import java.util.List;

public class PopMenuAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<PopupMenuModel> data;
	private LayoutInflater layoutInflater;
	
	public PopMenuAdapter(Context context, List<PopupMenuModel> data) {
		this.mContext = context;
		// The cast requires the caller to pass an ArrayList; any other List implementation throws
		// ClassCastException here. The adapter keeps that same list object, so changes to it show
		// up after notifyDataSetChanged.
		this.data = (ArrayList<PopupMenuModel>) data;
		layoutInflater  = LayoutInflater.from(mContext);
	}

	public int getCount() {
		return data.size();
	}

	public PopupMenuModel getItem(int i) {
		return data.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		PopupMenuModel item = null;
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = layoutInflater.inflate(R.layout.listitem_device, parent, false);
			
			holder.name = (TextView) convertView.findViewById(R.id.txtdevicename);
			holder.imgIcon = (ImageView)convertView.findViewById(R.id.imgaulocktime_tick);
			
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		item = data.get(position);
		
		holder.name.setText(item.getMenuName());
		holder.imgIcon.setImageResource(item.getResourceId());
		// Both colors are set explicitly, because a recycled row still has the color of the item
		// it showed before.
		if(item.isDisable()) {
			holder.name.setTextColor(Color.GRAY);	
		} else {
			holder.name.setTextColor(Color.BLACK);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		ImageView imgIcon;
	}
}
