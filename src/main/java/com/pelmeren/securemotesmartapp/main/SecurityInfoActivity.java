/*
 * Shows the current home-screen device name and the security token the database helper stores for
 * that name, with a back control that closes the screen and a help control that opens the help
 * topics. The name comes from a static field on SecuRemoteSmart, so it must be set before this
 * screen starts. The token is read once in onCreate and is not refreshed on resume.
 */
package com.pelmeren.securemotesmartapp.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;

public class SecurityInfoActivity extends BaseActivity implements View.OnClickListener {

	private SecuRemoteSmartApp appStorage = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(SecurityInfoActivity.this));
		setContentView(R.layout.activity_security_info);
		this.appStorage = (SecuRemoteSmartApp) getApplicationContext();
		this.initComponent();
		
		TextView txtSerialNo = (TextView) findViewById(R.id.about_serial);
		txtSerialNo.setText(SecuRemoteSmart.home_screen_device_name);
		
		TextView txtToken = (TextView) findViewById(R.id.about_token);
		String token = appStorage.getDbhelper().getSecurityToken(SecuRemoteSmart.home_screen_device_name);
		txtToken.setText(token);
	}

	/**
	 * This Function is Used to initialize the Elements of the
	 * View.
	 */
	private void initComponent()
	{
		
		TextView txtSettings = (TextView) findViewById(R.id.back);
		txtSettings.setOnClickListener(this);
		
		TextView txtHelp = (TextView) findViewById(R.id.help);
		txtHelp.setOnClickListener(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Runs on every resume, including the return from the help screen opened in onClick, not
		// only after onCreate.
		appStorage.SRAppActive();
		
	}
	
	@Override
	public void onClick(View view) {

		switch(view.getId())
		{
			case R.id.back :
				this.finish();
				break;
				
			case R.id.help :
				Intent helpIntent = new Intent(SecurityInfoActivity.this,HelpTopicActivity.class);
				startActivity(helpIntent);
				break;
		}
		
	}

}
