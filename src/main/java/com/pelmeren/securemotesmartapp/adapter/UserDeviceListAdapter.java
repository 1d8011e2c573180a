/*
 * Feeds a swipe-menu list with one row per UserDeviceInformation from a list supplied through
 * setUserArrayList, mapping each device's fields onto five TextViews of listitem_user_device. Rows
 * are recycled through a ViewHolder kept in the view tag, and every row is allowed to swipe. The
 * Context passed to the constructor is also held as an onItemDelete callback, so whatever creates
 * the adapter must implement that interface.
 */
package com.pelmeren.securemotesmartapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.swipemenulistview.BaseSwipListAdapter;
import com.pelmeren.securemotesmartapp.wrappers.UserDeviceInformation;

import java.util.List;

public class UserDeviceListAdapter extends BaseSwipListAdapter {
	private LayoutInflater layoutInflater;
	onItemDelete onitemDeleteListner;
	private Context context;
	List<UserDeviceInformation> userArrayList;


	public UserDeviceListAdapter(Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		// The cast throws ClassCastException if the context does not implement onItemDelete, so
		// the adapter can only be built from such a host.
		onitemDeleteListner=(onItemDelete)context;
	}
	/**
	 * Must be called before the list view queries the adapter, because getCount and getItem read
	 * this list directly and throw NullPointerException while it is null. The reference is stored
	 * as is, so later changes to the caller's list show through.
	 */
	public void setUserArrayList(List<UserDeviceInformation> userArrayList) {
		this.userArrayList = userArrayList;
	}

	@Override
	public int getCount() {
		return userArrayList.size();
	}
	@Override
	public boolean getSwipEnableByPosition(int position) {


		// Swipe is enabled for every position without looking at the item.
		return true;
	}
	@Override
	public UserDeviceInformation getItem(int position) {
		return userArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so an item's id changes whenever items before it
		// are added or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.listitem_user_device, parent, false);
			holder.txtdevicename = (TextView) convertView.findViewById(R.id.txtdevicename);
			holder.txtostype = (TextView) convertView.findViewById(R.id.txtostype);
			holder.txtphonename = (TextView) convertView.findViewById(R.id.txtphonename);
			holder.txtphonetype = (TextView) convertView.findViewById(R.id.txtphonetype);
			holder.txtversion = (TextView) convertView.findViewById(R.id.txtversion);
			holder.ivdelete = (ImageView) convertView.findViewById(R.id.ivdelete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Fields map onto views whose ids do not match their content: type goes to txtphonetype,
		// description to txtversion, model number to txtphonename and manufacturer to txtostype.
		UserDeviceInformation model = getItem(position);
		if (model != null) {
			
				holder.txtdevicename.setText(model.getName());
				holder.txtphonetype.setText(model.getType());
				holder.txtversion.setText(model.getDescription());
				holder.txtphonename.setText(model.getModelNumber());
				holder.txtostype.setText(model.getManufacturer());

		}		
		return convertView;
	} 

	static class ViewHolder { 
		TextView txtdevicename;
		TextView txtostype;
		TextView txtphonename;
		TextView txtphonetype;
		TextView txtversion;
		ImageView ivdelete;
		
	}

	/**
	 * Callback the host implements to receive the position of a row to delete.
	 */
	public interface onItemDelete {
		void onItemDelete(int position);  
	}
	
}
