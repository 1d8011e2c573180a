/*
 * Shows a support list of five rows whose values are looked up by key in the "Support" screen
 * messages. A tap on a row dispatches on the row's type: 1 opens the dialer, 2 an email composer,
 * 3 a browser, and 4 the feedback screen. onCreate loads the messages first, then wires the views,
 * fills aListData and attaches the adapter. fillValue reads the messages, and refreshList needs
 * lvData from initComponent.
 */
package com.pelmeren.securemotesmartapp.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.adapter.SupportListAdapter;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.model.ListItemModel;
import com.pelmeren.securemotesmartapp.model.MessagesModel;

import java.util.ArrayList;

public class HelpSupportActivity extends Activity {
	TextView tvCall,tvDays,tvEmail,tvInfoLink;
	String phoneno = "1-555-555-0100";
	ListView lvData;
	private SupportListAdapter adapter;
	private ArrayList<ListItemModel> aListData;
	private MessagesModel messagesModelScreen;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_support);
		// Must be loaded before fillValue, which reads every row value from these messages by key.
		messagesModelScreen = SecuRemoteSmartApp.get(this).getScreenMessages("Support");  
		initComponent();
		fillValue();
		refreshList();
	}
	/**
	 * Builds a new adapter over the current aListData each time, so a call after fillValue shows
	 * the refilled rows.
	 */
	private void refreshList() {
		adapter = new SupportListAdapter(this, aListData);
		if (lvData != null) {
			lvData.setAdapter(adapter);
		}
	}
	
	private void initComponent() {
		
		TextView txtBack = (TextView) findViewById(R.id.title_bar_back);
		TextView txtTitle = (TextView) findViewById(R.id.title_bar_header);
		TextView txtHelp = (TextView) findViewById(R.id.title_bar_help);
		
		txtBack.setText(getString(R.string.smart_back));
		txtBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HelpSupportActivity.this.onBackPressed();
			}
		});
		txtTitle.setText(getString(R.string.smart_help_support));
		txtHelp.setVisibility(View.INVISIBLE);
		lvData = (ListView)findViewById(R.id.lv_support);
		lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes aListData directly, which relies on the adapter showing
				// aListData rows in the same order.
				ListItemModel item = aListData.get(position);
				if(item != null){
					if(item.getType() == 1){
						goToCall(item.getStrValue());
					}else if(item.getType() == 2){
						ApacheUtils.printDebugLog(Log.INFO, "email");
						goToEmail(item.getStrValue());
					}else if(item.getType() == 3){
						ApacheUtils.printDebugLog(Log.INFO, "browser");
						goToLink(item.getStrValue());
					}else if(item.getType() == 4){
						ApacheUtils.printDebugLog(Log.INFO, "FEEDBACK");
						// A type-4 row acts only when its label is "Feedback", ignoring case.
						if(item.getStrLabel().equalsIgnoreCase("Feedback")){
							feedback(item.getStrValue());
						}
					}
				}
			}
		});
	}
	/**
	 * Clears an existing list rather than appending, so repeated calls never duplicate rows.
	 */
	private void fillValue() {
		if (aListData == null) {
			aListData = new ArrayList<ListItemModel>();
		} else {
			aListData.clear();
		}
		ListItemModel ListItemModel = new ListItemModel();
		ListItemModel.setStrLabel("Call");
		ListItemModel.setStrValue(Utils.getMessagesByKey(messagesModelScreen.getMessages(),"support_call").getValue());
		ListItemModel.setType(1);
		aListData.add(ListItemModel);
		
		ListItemModel = new ListItemModel();
		ListItemModel.setStrLabel("Email");
		ListItemModel.setStrValue(Utils.getMessagesByKey(messagesModelScreen.getMessages(),"support_email").getValue());
		ListItemModel.setType(2);
		aListData.add(ListItemModel);
		
		ListItemModel = new ListItemModel();
		// This row gets no setType call, so a tap acts only if ListItemModel's default type
		// happens to be 1 to 4.
		ListItemModel.setStrLabel("Operation(M-F)");
		ListItemModel.setStrValue(Utils.getMessagesByKey(messagesModelScreen.getMessages(),"support_day_of_operation_new").getValue());
		aListData.add(ListItemModel);
		
		ListItemModel = new ListItemModel();
		ListItemModel.setStrLabel("More Information");
		ListItemModel.setStrValue(Utils.getMessagesByKey(messagesModelScreen.getMessages(),"support_more_information").getValue());
		ListItemModel.setType(3);
		aListData.add(ListItemModel);
		
		ListItemModel = new ListItemModel();
		ListItemModel.setStrLabel("Feedback");
		// Reuses the support_email value, so the feedback screen receives the same address as the
		// Email row.
		ListItemModel.setStrValue(Utils.getMessagesByKey(messagesModelScreen.getMessages(),"support_email").getValue());
		ListItemModel.setType(4);
		aListData.add(ListItemModel);
	}
	public void feedback(String emailID){
		goToFeedbackScreen(emailID);
	}
	/**
	 * A null address starts nothing; otherwise SubmitIssueActivity opens in feedback mode with the
	 * address as "EmailID".
	 */
	private void goToFeedbackScreen(String emailID){
		if(emailID != null){
			Intent intent = new Intent(this, SubmitIssueActivity.class);
			intent.putExtra("IsForFeedback", true);
			intent.putExtra("EmailID", emailID);
			startActivity(intent);
		}
	}
	public void goToCall(String strCall){
		if(strCall != null){
			// ACTION_DIAL only fills in the number in the dialer, and the user still places the
			// call.
			Intent theIntent = new Intent(Intent.ACTION_DIAL);
			theIntent.setData(Uri.parse("tel:"+strCall));
			startActivity(theIntent);	
		}
	}
	
	public void goToEmail(String emailID){
		if(emailID != null){
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
				// Adds the fixed support address as BCC unless the recipient already is that
				// address (trimmed, ignoring case), so it is never both recipient and BCC.
				if(!emailID.trim().equalsIgnoreCase("support@helpdesk.example")){
					emailIntent.putExtra(Intent.EXTRA_BCC, new String[]{"support@helpdesk.example"});
				}
			
			// ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle mailto:
			// URIs.
			emailIntent.setData(Uri.parse("mailto:"+emailID));
			startActivity(emailIntent);	
		}
	}
	public void goToLink(String link){
		if(link != null){
			if(!link.startsWith("https://")){
				link = "https://"+link;
			}
			Intent i = new Intent(Intent.ACTION_VIEW); 
			i.setData(Uri.parse(link)); 
			startActivity(i);
		}
	}
}
