/*
 * Lists device diagnostic entries of two kinds in one row layout. Error entries show error code,
 * file name, line number and time, while user entries show a user id and an optional user name.
 * Because views are recycled, getView hides the other kind's fields and separators on every bind.
 * Section titles appear only on entries flagged to show them, and isEnabled makes every row
 * unclickable. setDevicedata keeps the full list for filtering, and the filter matches user name
 * or user UUID and swaps the result into the shown list.
 */
package com.pelmeren.securemotesmartapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.model.DeviceDiagnosticInformationModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * This Class Is Used To Represent Diagnostic Information Adapter
 */
public class DeviceDiagnosticInformationAdapter extends BaseAdapter implements Filterable {

    private LayoutInflater layoutInflater;
    private List<DeviceDiagnosticInformationModel> modelList;
	/**
	 * Unfiltered source that each filter pass reads; only setDevicedata changes it.
	 */
	private List<DeviceDiagnosticInformationModel> tempModelList;
    private Context mContxt;

    public DeviceDiagnosticInformationAdapter(Context mcontext) {
        this.mContxt = mcontext;
        layoutInflater = LayoutInflater.from(mcontext);
    }

    @Override
    public int getCount() {
        return modelList.size();
    }

    @Override
    public DeviceDiagnosticInformationModel getItem(int position) {
        return modelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Both fields reference the caller's list. Call this before the adapter is shown, because
     * getCount reads modelList.
     */
    public void setDevicedata(ArrayList<DeviceDiagnosticInformationModel> mlist) {
		tempModelList = mlist;
        this.modelList = mlist;
    }

    /**
     * Every row is disabled, so the list gives no click or selection feedback.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * This Method Is Used To Represent the Layout bindings Of Devices And The Data Provided To It
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Inflates and caches all section layouts, separators and text views only when no recycled
        // view is offered.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.activity_device_diagnostic_list_item, parent, false);

            holder.layout_ErrorCode = (LinearLayout) convertView.findViewById(R.id.layout_errorcode);
            holder.latout_FileName = (LinearLayout) convertView.findViewById(R.id.layout_filename);
            holder.layout_LineNo = (LinearLayout) convertView.findViewById(R.id.layout_line_number);
            holder.layout_Time = (LinearLayout) convertView.findViewById(R.id.layout_time);

            holder.layout_UserID = (LinearLayout) convertView.findViewById(R.id.layout_id);
            holder.layout_UserName = (LinearLayout) convertView.findViewById(R.id.layout_user_name);
            
            holder.layout_Erorr_Title = (LinearLayout) convertView.findViewById(R.id.layout_errorinfo_title);
            holder.layout_User_Title = (LinearLayout) convertView.findViewById(R.id.layout_userinfo_title);
            
            holder.view1 = convertView.findViewById(R.id.view1);
            holder.view2 = convertView.findViewById(R.id.view2);
            holder.view3 = convertView.findViewById(R.id.view3);
            holder.view4 = convertView.findViewById(R.id.view4);
            holder.view5 = convertView.findViewById(R.id.view5);
            holder.view6 = convertView.findViewById(R.id.view6);
            holder.view7 = convertView.findViewById(R.id.view7);
            holder.view8 = convertView.findViewById(R.id.view8);
            
            holder.txt_Erorr_Title = (TextView) convertView.findViewById(R.id.txt_errorinfo_title);

            holder.txterrorcode = (TextView) convertView.findViewById(R.id.txt_diagnostic_errorcode_value);
            holder.txtfileName = (TextView) convertView.findViewById(R.id.txt_diagnostic_filename_value);
            holder.txtLineNumber = (TextView) convertView.findViewById(R.id.txt_diagnostic_lineno_value);
            holder.txtTime = (TextView) convertView.findViewById(R.id.txt_diagnostic_time_value);

            holder.txt_User_Title =(TextView)convertView.findViewById(R.id.txt_userinfo_title);
            holder.txtuserID = (TextView) convertView.findViewById(R.id.txt_diagnostic_user_id_value);
            holder.txtUserName = (TextView) convertView.findViewById(R.id.txt_diagnostic_username_value);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DeviceDiagnosticInformationModel model = getItem(position);

        if (model != null) {

            // The error branch is checked first, so an entry flagged as both error and user data
            // shows only its error fields.
            if (model.isErrorData()) {

                // Hides the user rows and separators view6 to view8 that a recycled user row may
                // have shown.
                holder.layout_UserID.setVisibility(View.GONE);
                holder.layout_UserName.setVisibility(View.GONE);
                holder.layout_User_Title.setVisibility(View.GONE);
                holder.view6.setVisibility(View.GONE);
                holder.view7.setVisibility(View.GONE);
                holder.view8.setVisibility(View.GONE);
                // The error title and its separator view2 show only on entries flagged for it.
                if (model.isShowErrorTitle()) {
                	holder.view2.setVisibility(View.VISIBLE);
                	holder.layout_Erorr_Title.setVisibility(View.VISIBLE);
                } else {
                	holder.view2.setVisibility(View.GONE);
                	holder.layout_Erorr_Title.setVisibility(View.GONE);
                }

                holder.layout_ErrorCode.setVisibility(View.VISIBLE);
                holder.latout_FileName.setVisibility(View.VISIBLE);

                holder.layout_LineNo.setVisibility(View.VISIBLE);
                holder.layout_Time.setVisibility(View.VISIBLE);
                holder.view1.setVisibility(View.VISIBLE);
                holder.view3.setVisibility(View.VISIBLE);
                holder.view4.setVisibility(View.VISIBLE);
                holder.view5.setVisibility(View.VISIBLE);

                // eTime is in seconds and is multiplied by 1000 for Calendar and SimpleDateFormat.
                // Zero, or any time in a year before 2015, shows the not-available string. E.g.
                // 1500000000 becomes 1500000000000 ms, which falls in 2017 and is formatted.
                long t = model.geteTime();
				t = t * 1000;
				if (model.geteTime() != 0) {
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(t);
					if (cal.get(Calendar.YEAR) < 2015) {
						// The fallback string needs a context; with a null context the time text
						// is left as it was.
						if (mContxt != null) {
							holder.txtTime.setText(mContxt.getString(R.string.smart_diagnostic_time_not_available));
						}
					} else {

						// Formats in GMT whatever the device's time zone. In an English locale,
						// 1500000000 seconds reads "Fri Jul 14 2017, 02:40:00 AM".
						SimpleDateFormat sdf = new SimpleDateFormat("E MMM dd yyyy, hh:mm:ss a");
						sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
						holder.txtTime.setText(""+sdf.format(t));
					}
				} else {
					if (mContxt != null) {
						holder.txtTime.setText(mContxt.getString(R.string.smart_diagnostic_time_not_available));
					}
				}

				// Concatenating with "" hands setText a CharSequence, so an int value is shown as
				// text rather than looked up as a string resource id.
				holder.txterrorcode.setText(""+model.getErrorCode());
                holder.txtfileName.setText(model.getFileName());
                holder.txtLineNumber.setText("" + model.getLineNo());
                
            } else if (model.isUserData()) {

            	// Hides the error fields and separators view1 to view5 that a recycled error row
            	// may have shown.
            	holder.layout_Erorr_Title.setVisibility(View.GONE);
            	holder.layout_ErrorCode.setVisibility(View.GONE);
            	holder.latout_FileName.setVisibility(View.GONE);
            	holder.layout_LineNo.setVisibility(View.GONE);
            	holder.layout_Time.setVisibility(View.GONE);
            	holder.view1.setVisibility(View.GONE);
            	holder.view2.setVisibility(View.GONE);
            	holder.view3.setVisibility(View.GONE);
            	holder.view4.setVisibility(View.GONE);
            	holder.view5.setVisibility(View.GONE);
                if (model.isShowUserTitle()) {
                	holder.view7.setVisibility(View.VISIBLE);
                	holder.layout_User_Title.setVisibility(View.VISIBLE);
                } else {
                	holder.view7.setVisibility(View.GONE);
                	holder.layout_User_Title.setVisibility(View.GONE);
                }
                // The user name row and its separator view8 appear only for a non-empty name; null
                // or "" hides both.
                if(model.getUserName() !=null && model.getUserName().length()>0){
                 	 holder.view8.setVisibility(View.VISIBLE);
                     holder.layout_UserName.setVisibility(View.VISIBLE);
                     holder.txtUserName.setText(model.getUserName());
                    } else{	
                 	holder.view8.setVisibility(View.GONE);
                     holder.layout_UserName.setVisibility(View.GONE);
                    }
                // view6, view7 and the user id row are shown for every user entry, so view7 ends
                // up visible whichever way the title check above went.
                holder.view6.setVisibility(View.VISIBLE);
             	holder.view7.setVisibility(View.VISIBLE);
             	holder.layout_UserID.setVisibility(View.VISIBLE);
             	holder.txtuserID.setText(model.getUserUUID());

            }
        }
        return convertView;
    }
    /**
     * Add Filter To userInfo List
     */
    @Override
	public Filter getFilter() {
		return new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Runs on the UI thread: replaces the shown list with the filter result and
				// redraws.
				modelList = (ArrayList<DeviceDiagnosticInformationModel>) results.values;

				setNotifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults results = new FilterResults();

				ArrayList<DeviceDiagnosticInformationModel> FilteredList = new ArrayList<>();

				// Keeps entries whose user name is non-null and whose name or user UUID contains
				// the query, ignoring case. Entries without a user name never match. E.g. query
				// "adm" keeps a user named "Admin". A null or empty query restores the full source
				// list.
				if (constraint != null && constraint.length() != 0) {

					for (int i = 0; i < tempModelList.size(); i++) {

						DeviceDiagnosticInformationModel userInfoSearchList = tempModelList.get(i);

						if (userInfoSearchList != null && userInfoSearchList.getUserName() !=null && (userInfoSearchList.getUserName().toString().toLowerCase().contains(constraint.toString().toLowerCase()) || userInfoSearchList.getUserUUID().toString().toLowerCase().contains(constraint.toString().toLowerCase()))) {
							FilteredList.add(userInfoSearchList);

						}
					}
					results.values = FilteredList;
					results.count = FilteredList.size();
				} else {
					results.values = tempModelList;
					results.count = tempModelList.size();
				}
				return results;
			}
		};
	}

    /**
     * Called by the filter's publishResults after it swaps the shown list.
     */
    public void setNotifyDataSetChanged() {
        notifyDataSetChanged();
    }

    /**
     * Holds one inflated row's section layouts, separators and text views, so recycled rows skip
     * findViewById.
     */
    static class ViewHolder {
    	
        LinearLayout layout_ErrorCode,latout_FileName,layout_LineNo,layout_Time;
        LinearLayout layout_User_Title,layout_Erorr_Title,layout_UserID,layout_UserName;

        View view1,view2,view3,view4,view5,view6,view7,view8;

        TextView txtLineNumber,txtfileName, txterrorcode, txtTime,txtuserID,txtUserName,txt_User_Title,txt_Erorr_Title;
    }

}
