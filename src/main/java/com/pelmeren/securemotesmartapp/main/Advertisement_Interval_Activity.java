/*
 * Lets the user pick an advertisement interval from twenty fixed steps, 50 to 1000 msec, and hands
 * the choice back to the calling activity. onCreate reads the current label from the "WhichTime"
 * extra and the home device serial, then builds the list, marks the matching row and wires the
 * buttons. The inner adapter holds the selected index. Row taps move it and enable Save only when
 * it differs from the starting label. Back stores the index under "adv_interval_pos" in
 * "ISSKEY-prefs" and returns the label in the "advTime" extra with RESULT_OK.
 */
package com.pelmeren.securemotesmartapp.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;

import java.util.ArrayList;

public class Advertisement_Interval_Activity extends Activity {

	TextView txtBack,txtClick,txtSave;
	ListView lst_adv_interval;
	ArrayList<String> mlstInterval=null;
	private SecuRemoteSmartApp appStorage; 
	SharedPreferences mSharedPreferences = null;
	SharedPreferences.Editor mEditor = null;
	IntervalAdapter   mIntervalAdapter=null;
	String advTime="";
	/**
	 * Default selected index when the incoming label matches no row; index 4 is the "250 msec"
	 * entry.
	 */
	int pos=4;
	String homeDeviceSerialNumber="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));	
		setContentView(R.layout.activity_advertisement_interval);
		appStorage=(SecuRemoteSmartApp)getApplicationContext();
		Bundle mBundle=getIntent().getExtras();
		if(mBundle!=null)
			advTime=mBundle.getString("WhichTime");
		// Serial of the home device, later used only to pick a help topic code by its prefix.
		homeDeviceSerialNumber=appStorage.getPreferences().getString("home_screen_device_name","");
		initComponent();
		setComponent();

	}

	private void initComponent()
	{
		txtBack=(TextView) findViewById(R.id.txt_back);
		txtSave=(TextView) findViewById(R.id.txt_save);		
		txtSave.setVisibility(View.INVISIBLE);
		txtClick=(TextView) findViewById(R.id.txt_click);
		// Save starts disabled and grey; only a row tap that changes the interval enables it
		// again.
		toggleSave(false);
		lst_adv_interval=(ListView) findViewById(R.id.lst_adv_interval);	
		mlstInterval=new ArrayList<String>();	
		// Opened before setComponent builds the adapter, because the adapter's field initializer
		// reads this preference file.
		mSharedPreferences = getSharedPreferences("ISSKEY-prefs", MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();
		setList();

	}

	// Intervals from 50 to 1000 msec in steps of 50
	private void setList()
	{
		// j grows by 50 before each label, so i=0 gives "50 msec" and i=19 gives "1000 msec". The
		// match against the incoming label ignores case but is otherwise exact, so "250 msec" sets
		// pos to 4.
		int j=0;
		for(int i=0;i<20;i++)
		{
			j+=50;
			String str=j +" msec";
			mlstInterval.add(str);
			if(advTime.equalsIgnoreCase(str))
			{
				pos=i;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		appStorage.SRAppActive();
	}


	private void toggleSave(boolean isEnabled) {
		if(isEnabled) {
			txtSave.setEnabled(true);
			txtSave.setTextColor(getResources().getColor(R.color.blue));
		} else {
			txtSave.setEnabled(false);
			txtSave.setTextColor(getResources().getColor(R.color.colorNewDark));
		}
	}
	
	private void setComponent()
	{
		txtBack.setText(getString(R.string.smart_back));
		txtBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mEditor!=null && mIntervalAdapter!=null)
				{
					// The index, not the label, is persisted, and commit writes it synchronously
					// before the activity finishes.
					mEditor.putInt("adv_interval_pos", mIntervalAdapter.getCurrentPosition());
					mEditor.commit();
				}
				Intent mIntent = new Intent();
				// The caller receives the label text of the selected row, e.g. "300 msec" for
				// index 5.
				mIntent.putExtra("advTime",mlstInterval.get(mIntervalAdapter.getCurrentPosition()));
				setResult(RESULT_OK,mIntent);
				finish();
			}
		});

		mIntervalAdapter=new IntervalAdapter();
		lst_adv_interval.setAdapter(mIntervalAdapter);
		// Replaces the index the adapter read from preferences at construction with the one
		// derived from the incoming label.
		mIntervalAdapter.setCurrentPosition(pos);


		txtClick.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Chooses a help topic code by serial prefix; an empty or unmatched serial falls
				// through to the last branch.
				if(homeDeviceSerialNumber!=null && (homeDeviceSerialNumber.startsWith("SRD-11") || homeDeviceSerialNumber.startsWith("SRD-22")))
					gotoHelpTopic("123457");
				else if(homeDeviceSerialNumber!=null && homeDeviceSerialNumber.startsWith("SRD-33"))
					gotoHelpTopic("12345678");
				else if(homeDeviceSerialNumber!=null &&  (homeDeviceSerialNumber.startsWith("SAF-11") || homeDeviceSerialNumber.startsWith("SAF-22")))
					gotoHelpTopic("12345678");
				else
					gotoHelpTopic("1234567");
			}
		});


		txtSave.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
			}
		});

	}


	private void gotoHelpTopic(String errorCode) {
		Intent intent = new Intent(Advertisement_Interval_Activity.this, HelpTopicActivity.class);
		intent.putExtra("errorCode", errorCode);
		startActivity(intent);


	}


	private class IntervalAdapter extends BaseAdapter
	{
		/**
		 * Starts from the stored index, default 4, but setComponent overwrites it right after
		 * construction.
		 */
		private int currentPosition = mSharedPreferences.getInt("adv_interval_pos", 4);


		public void setCurrentPosition(int currentPosition) {
			this.currentPosition = currentPosition;
		}

		public int getCurrentPosition() {
			return currentPosition;
		}

		@Override
		public int getCount() {
			return mlstInterval.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolderItem viewHolder;
			if(convertView==null)
			{
				LayoutInflater mInflater=getLayoutInflater();
				convertView=mInflater.inflate(R.layout.custom_interval_screen,parent,false);
				viewHolder=new ViewHolderItem();
				viewHolder.txt_file=(TextView)convertView.findViewById(R.id.txt_file);
				viewHolder.img_true=(ImageView)convertView.findViewById(R.id.img_true);	
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder=(ViewHolderItem)convertView.getTag();
			}
			viewHolder.txt_file.setText(mlstInterval.get(position));

			// Recycled rows keep their previous drawable, so every non-selected row clears it
			// explicitly.
			if(getCurrentPosition()==position)
			{
				viewHolder.img_true.setImageDrawable(getResources().getDrawable(R.drawable.tick));
			}
			else{
				viewHolder.img_true.setImageDrawable(null);
			}


			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentPosition(position);
					String selectedTime = mlstInterval.get(mIntervalAdapter.getCurrentPosition());
					// Save is enabled only when the newly picked label differs from the incoming
					// one after trimming and ignoring case, so tapping back to the original row
					// disables it again.
					if((advTime != null && selectedTime != null) && (!advTime.trim().equalsIgnoreCase(selectedTime.trim())))
						toggleSave(true);
					else
						toggleSave(false);
					
					// Redraws all rows so the tick moves to the tapped one.
					notifyDataSetChanged();
				}
			});
			return convertView;

		}

		class ViewHolderItem
		{
			TextView txt_file;
			ImageView img_true;
		}
	}



}
