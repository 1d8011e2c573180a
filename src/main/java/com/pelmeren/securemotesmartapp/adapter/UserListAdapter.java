/*
 * Renders a plain list of UserDeviceInformation rows from activity_list_item. Each row shows
 * either a device name or, for items flagged with isAddFooter, the same name in a separate
 * selection TextView. Items whose type is "smalltext" get a smaller density-scaled text size and
 * lose their compound drawables. The list must be set with setUserArrayList before the adapter is
 * used, since getCount and getItem read it directly.
 */
package com.pelmeren.securemotesmartapp.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.wrappers.UserDeviceInformation;

import java.util.List;

public class UserListAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater layoutInflater;
	List<UserDeviceInformation> userArrayList;


	public UserListAdapter(Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}
	public void setUserArrayList(List<UserDeviceInformation> userArrayList) {
		this.userArrayList = userArrayList;
	}

	@Override
	public int getCount() {
		return userArrayList.size();
	}
	@Override
	public UserDeviceInformation getItem(int position) {
		return userArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.activity_list_item, parent, false);
			holder.deviceName = (TextView) convertView.findViewById(R.id.txtdevicename);
			holder.userSelectList = (TextView) convertView.findViewById(R.id.txtselectuserlist);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserDeviceInformation model = getItem(position);
		if (model != null) {
			// The name is set before the footer check so that the non-footer branch only has to
			// adjust visibility.
			holder.deviceName.setText(model.getName());
				// Both branches set the visibility of both views because a recycled row may have
				// been shown as the other kind.
				if(model.isAddFooter()){
					holder.deviceName.setVisibility(View.GONE);
					holder.userSelectList.setVisibility(View.VISIBLE);
					holder.userSelectList.setText(model.getName());
				}else {
					holder.deviceName.setVisibility(View.VISIBLE);
					if(model.getType()!=null && model.getType().length()>0
							&& model.getType().equalsIgnoreCase("smalltext")){
						DisplayMetrics metrics = context.getResources().getDisplayMetrics();
						float fpixels = metrics.density * 3.2f;
						// The size is 3 plus 3.2 times the screen density, truncated: at density
						// 2.0 this is 3 + 6.4 = 9.4, giving 9, which setTextSize applies in scaled
						// pixels.
						int pixels = (int) (3f + fpixels);
						holder.deviceName.setTextSize(pixels);
						try {
							// Passing 0 for all four resources removes any left, top, right and
							// bottom drawables from the name view.
							holder.deviceName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					holder.userSelectList.setVisibility(View.GONE);
				}

		}		
		return convertView;
	}

	static class ViewHolder { 
		TextView deviceName;
		TextView userSelectList;
		
	}
}
