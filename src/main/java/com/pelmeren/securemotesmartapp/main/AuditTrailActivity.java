/*
 * Lists the audit trail records stored for one device. The serial comes from the
 * "deviceserialnumber" extra, otherwise from the home-screen device name. The rows are read from
 * the app's database helper into AuditTrailAdapter, and an empty result is shown as a single
 * placeholder row carrying the "kMsgMegNoAuditFound" server message. A broadcast receiver is
 * registered in onCreate and unregistered in onDestroy, and it reloads the list when the audit
 * trail action arrives with errorCode "updateAudit".
 */
package com.pelmeren.securemotesmartapp.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.adapter.AuditTrailAdapter;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.model.AuditClass;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;

import java.util.ArrayList;

public class AuditTrailActivity extends  BaseActivity {

	private ListView listView;
	private AuditTrailAdapter auditTrailAdapter;
	private ArrayList<AuditClass> listItems;
	private SecuRemoteSmartApp appStorage;
	private MessagesModel messagesModel;
	private String deviceSerail="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));	
		setContentView(R.layout.audittrail);
		// The receiver field is initialised when the object is constructed, so it already exists
		// here before the list is loaded; onDestroy unregisters it.
		registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
		appStorage = (SecuRemoteSmartApp) getApplicationContext();
		listView = (ListView) findViewById(R.id.mylist);
		messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
		TextView txtBack = (TextView) findViewById(R.id.accpetinvitationscreen_backscreen);
		txtBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if(listItems == null) {
			listItems = new ArrayList<AuditClass>();
		}
		if(getIntent().getExtras() !=null)
		{
			if(getIntent().getStringExtra("deviceserialnumber")!=null)
			{
				deviceSerail=getIntent().getStringExtra("deviceserialnumber");
			}
			else
			{
				// Extras that carry no serial fall back to the same home-screen device as having
				// no extras at all.
				deviceSerail=SecuRemoteSmart.home_screen_device_name;
			}
		}
		else
		{
			deviceSerail=SecuRemoteSmart.home_screen_device_name;
		}
		listItems = appStorage.getDbhelper().getAuditrialRecord(deviceSerail);
		auditTrailAdapter = new AuditTrailAdapter(this);
		// The placeholder stores the message in the username field, so the adapter shows it as an
		// ordinary row.
		if(listItems == null || listItems.size() <= 0) {
			AuditClass audit = new AuditClass();
			ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNoAuditFound");
			audit.setAud_username(serverMessages.getValue());
			listItems.add(audit);
		}
		auditTrailAdapter.setArrayList(listItems);
		listView.setAdapter(auditTrailAdapter);
		auditTrailAdapter.notifyDataSetChanged();
	}
	protected void onResume() {		
		super.onResume();		
		appStorage.SRAppActive();
	}
	@Override
	protected void onDestroy() {	
		if (mGattUpdateReceiver != null)
			unregisterReceiver(mGattUpdateReceiver);
		super.onDestroy();
	}
	
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		
		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Other actions matched by the shared GATT intent filter are ignored.
			if ("com.pelmeren.hickorysmart.ACTION_AUDIR_TRAIL".equals(action)) {
				String errorCode = "";
				if (intent.getStringExtra("errorCode") != null) {
					errorCode = intent.getStringExtra("errorCode");
				}

				// errorCode stays empty when the extra is missing, so only an "updateAudit" value,
				// in any letter case, triggers a reload.
				if (errorCode != null
						&& errorCode.equalsIgnoreCase("updateAudit")) {
					
					if(listItems !=null && listItems.size()>0)
						listItems.clear();
					
					listItems = appStorage.getDbhelper().getAuditrialRecord(deviceSerail);
					// The adapter is reset only when the reload returns rows; unlike onCreate, no
					// placeholder row is added here.
					if(listItems != null && listItems.size() > 0) {
						auditTrailAdapter.setArrayList(listItems);
						listView.setAdapter(auditTrailAdapter);
						auditTrailAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};
	
}
