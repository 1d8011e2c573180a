/*
 * Displays each UserCodeModel as a list row with its username and its code with hyphens removed.
 * Each row is inflated from adapter_usercode_list only when no recycled view is offered, and its
 * two TextViews are cached in a ViewHolder stored as the view's tag.
 */
package com.pelmeren.securemotesmartapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.model.UserCodeModel;

import java.util.ArrayList;

public class UserCodeListAdapter extends ArrayAdapter<UserCodeModel> {
    public UserCodeListAdapter(Context context, ArrayList<UserCodeModel> users) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default row.
        super(context, 0, users);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the data item for this position
		UserCodeModel user = getItem(position);
		ViewHolder viewHolder;
		// Check if an existing view is being reused, otherwise inflate the view
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_usercode_list, parent, false);
			viewHolder.txtUserName = (TextView) convertView.findViewById(R.id.txt_username);
			viewHolder.txtUserCode= (TextView) convertView.findViewById(R.id.txt_usercode);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row already carries the holder set when it was first inflated, so the
			// findViewById lookups are not repeated.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Populate the data into the template view using the data object
		viewHolder.txtUserName.setText(user.getUsername());
		String mUsrCode = user.getUsercode();
		// Every hyphen is dropped for display only, so a stored code of "12-34" shows as "1234".
		// The model keeps its value, since only the local string is replaced.
		if(mUsrCode.contains("-")) {
			mUsrCode = mUsrCode.replace("-", "");
		}
		viewHolder.txtUserCode.setText(mUsrCode);

		return convertView;
	}
	private static class ViewHolder {
		TextView txtUserName;
		TextView txtUserCode;
	}

}
