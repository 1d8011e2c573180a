/*
 * Shows a humidity reading from a Bluetooth dev-kit device and the connection state on one screen.
 * onCreate registers a broadcast receiver, loads message tables, wires the views and runs
 * checkBluetoothForOperation, which either queues the read command at once, routes it through
 * performCommandValidation, or asks the user to enable Bluetooth. When online authorization is
 * needed, the activity joins the Otto bus and starts RemoteOperationService, and remoteOpeResponse
 * resumes the command on success. Readings come back through the static updateStatus and
 * convertValue methods, which is why the views are kept in static fields.
 */
package com.pelmeren.securemotesmartapp.devkit;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.bgservice.RemoteOperationService;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.main.DialogActivity;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import com.pelmeren.securemotesmartapp.model.RemoteOpeResponse;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class HumiditySensorScreenActivity extends Activity {
	/**
	 * Static so that updateStatus and convertValue, which are static, can reach the views without
	 * an activity instance; they hold the views of the most recently created instance.
	 */
	static Button btnhumdityval;
	static TextView txtback,txtsearch;
	static ProgressBar pgsearch;
	byte[] data = null;
	private SecuRemoteSmartApp appStorage;
	private Bus secuBus;
	private MessagesModel messagesModel, messagesModelProgress;
	private ProgressColors progressColors;
	/**
	 * True only between bus registration in performRemoteAndAutOpe and the first response, so
	 * remoteOpeResponse unregisters at most once.
	 */
	private boolean isBusRegi=false;
	/**
	 * Set on back press so onDestroy does not unregister the receiver a second time.
	 */
	private boolean isReceiverUnRegister = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.humidityscreen);
		SecuRemoteSmart.currentActivity = HumiditySensorScreenActivity.class;
		
		// Registered before checkBluetoothForOperation runs, so status broadcasts sent while the
		// first command is in flight are not missed.
		registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
		
		messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
		messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages("ProgressAndToast");
		intialize();
		checkBluetoothForOperation();

		Intent intent = getIntent();

		// An optional initial reading can be passed in the launching intent under "value", with
		// the connection state under "status" (false if absent).
		if (intent.getByteArrayExtra("value") != null) {
			updateStatus(intent.getBooleanExtra("status", false),intent.getByteArrayExtra("value"));
		}
	}

	private void intialize() {
		
		appStorage = (SecuRemoteSmartApp) getApplicationContext();

		btnhumdityval = (Button) findViewById(R.id.btnHumidityval);
		txtsearch = (TextView) findViewById(R.id.txtseraching);

		txtback = (TextView) findViewById(R.id.humidityscreen_backscreen);
		txtback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				onBackPressed();
			}
		});
		pgsearch = (ProgressBar) findViewById(R.id.pgsearching);
		// Tapping the status text retries only when it currently reads the disconnected prompt;
		// "Connected" and "Searching" ignore taps.
		txtsearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if(txtsearch.getText().toString()!=null && txtsearch.getText().toString().startsWith("Disconnected")){
					checkBluetoothForOperation();	
				}
			}
		});

	}
	private void checkBluetoothForOperation() {
		// Three branches in order: a connected device gets the read command directly, keeping its
		// current connection mode; an enabled adapter without a connection goes through per-device
		// validation; otherwise the user is asked to enable Bluetooth under request code 2001.
		if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
			txtsearch.setText("Connected");
			pgsearch.setVisibility(View.GONE);
			performCommand("1",SecuRemoteSmart.BDA.isConnectUsingSRO);
		} else if (appStorage.getBluetoothAdapter() != null && appStorage.getBluetoothAdapter().isEnabled()) {
			performCommandValidation("1");
		} else {
			pgsearch.setVisibility(View.GONE);
			txtsearch.setText("Disconnected - Tap to Search Again");
			final Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 2001);
		}
	}
	
	private void performCommandValidation(String commandType) {
		// Does nothing unless both the device object and the home screen device name are set.
		if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.home_screen_device_name != null) {
			// The disabled check comes first, so a disabled device never reaches local or remote
			// authorization.
			if (appStorage.getDbhelper().isDisableSRDevice(SecuRemoteSmart.home_screen_device_name)) {
				deviceDisableToast();
			} else if (appStorage.getDbhelper().isAllowDirect(SecuRemoteSmart.home_screen_device_name)) {
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "HumiditySensorScreenActivity", "Performing Local Operation = " + commandType + ", isAllowDirect = True.");
				if (appStorage.getDbhelper().isLocalAuthEnabled(SecuRemoteSmart.home_screen_device_name)) {
					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "HumiditySensorScreenActivity", "Performing Local Operation = " + commandType + ", isLocalAuthEnabled = True.");
					// Local authorization runs the command with isAllowConnection false, skipping
					// the online step.
					performCommand(commandType,false);
				}  else if (ApacheUtils.isNetworkAvailable(this)) {
					performRemoteAndAutOpe(commandType);
				} else {
					ServerMessages sm=Utils.getMessagesByKey(messagesModel.getMessages(),"kMsgMegNetworkErrorInternetNotReachable_OnlineAuthorize");
					displayAlert(sm.getHeader(), sm.getValue(),true);
				}
			} else if (appStorage.getBluetoothAdapter() != null && !appStorage.getBluetoothAdapter().isEnabled()) {
				final Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, 2001);
			} else {
				// Clears the pending operation type before announcing that no device was found.
				SecuRemoteSmart.opeType="";
				broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND");
			}
		}

	}

	private void dismissProgress() {
		if(progressColors!=null && progressColors.isShowing()){
			progressColors.cancel();
		}
	}

	
	private void performRemoteAndAutOpe(String opeType){
		if (ApacheUtils.isNetworkAvailable(this)) {
			secuBus=appStorage.provideBus();
			// Registering on the bus is what lets remoteOpeResponse receive the service's answer;
			// if provideBus returns null, no response will arrive.
			if(secuBus!=null){
				secuBus.register(this);
				isBusRegi=true;
			}
			progressColors = ProgressColors.show(HumiditySensorScreenActivity.this,Utils.getMessagesByKey(messagesModelProgress.getMessages(),"smart_progrss_auth").getValue(), false, false);
			boolean isRemoteOpeService=appStorage.isServiceRunning(RemoteOperationService.class);
			// The service is started only when not already running; in that case no new device
			// name or operation type is passed and the activity waits for whatever the running
			// service posts on the bus.
			if(!isRemoteOpeService){
				Intent RemoteOpeIntent=new Intent(HumiditySensorScreenActivity.this,RemoteOperationService.class);
				RemoteOpeIntent.putExtra("remoteopedevicename", SecuRemoteSmart.home_screen_device_name);
				RemoteOpeIntent.putExtra("operationtype", opeType);
				RemoteOpeIntent.putExtra("isremoteope", false);
				startService(RemoteOpeIntent);
			}
		} else {
			setTextFromOpeType();
			ServerMessages sm=Utils.getMessagesByKey(messagesModel.getMessages(),"kMsgMegNetworkErrorInternetNotReachable");
			displayAlert(sm.getHeader(), sm.getValue(),true);
		}
	}
	
	/**
	 * Resets the status label after a failed or cancelled operation, using the live connection
	 * state rather than the last shown text.
	 */
	private void setTextFromOpeType(){
		pgsearch.setVisibility(View.GONE);
		if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
			txtsearch.setText("Connected");
		}else{
			txtsearch.setText("Disconnected - Tap to Search Again");
		}
		
	}
	
	@Subscribe
	public void remoteOpeResponse(RemoteOpeResponse remoteOpeResponse){
		dismissProgress();
		try{
			if(secuBus!=null && isBusRegi){
				isBusRegi=false;
				secuBus.unregister(this);
			}
		}catch(Exception e){
			
		}
		if(remoteOpeResponse.isResponse()){
			performCommand(remoteOpeResponse.getOpeType(),true);
		}else{
			setTextFromOpeType();
			displayAlert(remoteOpeResponse.getErrorTitle(), remoteOpeResponse.getErrorMeg() ,true);
		}
	}
	
	private void performCommand(String commandType , boolean isAllowConnection) {
		// commandType must be numeric or parseInt throws NumberFormatException; only "1" has an
		// action, and any other number does nothing.
		switch (Integer.parseInt(commandType)) {
		case 1:
			if (appStorage.getBluetoothAdapter() != null && appStorage.getBluetoothAdapter().isEnabled()) {

				pgsearch.setVisibility(View.VISIBLE);
				txtsearch.setText("Searching");
				
				// A 10-byte frame with only the first two bytes set; the remaining eight stay
				// zero.
				byte[] data = new byte[10];
			    int noOfByte = 0;
			    data[noOfByte++] = (byte) 0x0C;
			    data[noOfByte++] = (byte) 0x63;
			    
			    OperationQueueModel operationQueueModel=new OperationQueueModel();
			    operationQueueModel.setOperationName("DevkitOperation");
			    operationQueueModel.setData(data);
			    operationQueueModel.setAuthByPass(true);
			    operationQueueModel.setAllowConnection(isAllowConnection);
			    // The command is always queued; it is sent straight away only when no local
			    // operation is running, otherwise the queue is expected to carry it later.
			    SecuRemoteSmart.BDA.operationQueue.add(operationQueueModel);
			    
			    if(SecuRemoteSmart.BDA!=null && !SecuRemoteSmart.BDA.isLocalOpeRunning()){
			    	SecuRemoteSmart.BDA.deviceIsReadyForCommunicationWithSRO("DevkitOperation",data,isAllowConnection);
			    }
			    
				
			} else {
				pgsearch.setVisibility(View.GONE);
				txtsearch.setText("Disconnected - Tap to Search Again");
				final Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, 2001);

			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the app as active each time this screen returns to the foreground.
		appStorage.SRAppActive();
	}

	@Override
	protected void onDestroy() {
		if (!isReceiverUnRegister) {
			unregisterReceiver(mGattUpdateReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// The receiver is unregistered on back press or in onDestroy. A second unregister throws
		// IllegalArgumentException, which is ignored here.
		try {
			isReceiverUnRegister = true;
			if(mGattUpdateReceiver!=null){
				unregisterReceiver(mGattUpdateReceiver);
			}
		} catch (final IllegalArgumentException e) {
		} catch (Exception e){
		}
	}

	private void displayAlert(String title, String msg, boolean isSingleButton) {

		// The dialog is shown only while the app is running, so errors raised in the background
		// are dropped.
		if (appStorage.isAppRunning()) {

			final Intent notificationActivityIntent = new Intent(HumiditySensorScreenActivity.this,
					DialogActivity.class);
			// NEW_TASK is added to the dialog intent, starting it as a new task.
			notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationActivityIntent.putExtra("Title", title);
			notificationActivityIntent.putExtra("Content", msg);
			notificationActivityIntent.putExtra("isSingleButton", isSingleButton);
			startActivity(notificationActivityIntent);
		}
	}
	private void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		// The extra is named "errorCode" but carries the home screen device name.
		intent.putExtra("errorCode", SecuRemoteSmart.home_screen_device_name);
		sendBroadcast(intent);
	}

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			// Only the dev-kit online operation action is handled; type "1" or "2" means
			// disconnected, "4" means connected, and any other or missing type leaves the screen
			// unchanged.
			if ("com.pelmeren.hickorysmart.ACTION_DEVKIT_ONLINE_OPERATION".equals(action)) {
				String type=null;
                if(intent.getStringExtra("type")!=null){
                	type=intent.getStringExtra("type");
                }
				if(type!=null && type.length()>0){
					if(type.equalsIgnoreCase("1") || type.equalsIgnoreCase("2")){
						pgsearch.setVisibility(View.GONE);
						txtsearch.setText("Disconnected - Tap to Search Again");
					}else if(type.equalsIgnoreCase("4")){
						txtsearch.setText("Connected");
						pgsearch.setVisibility(View.GONE);
					}
				}
			}
			
		}

	};
	/**
	 * Hides the progress bar, updates the label and, when bytes are given, shows the reading;
	 * intent extras and outside callers reach the views through this method.
	 */
	public static void updateStatus(boolean status,byte[] value) {
		pgsearch.setVisibility(View.GONE);
		if (status) {
			txtsearch.setText("Connected");
		} else {
			txtsearch.setText("Disconnected - Tap to Search Again");
		}
		if(value!=null){
			convertValue(value);
		}
	}

	public static void convertValue(byte[] data) {

		// Callers must pass at least two bytes, since the reading is taken from data[1]; null or
		// empty input leaves the button unchanged.
		if (data != null && data.length > 0) {
			final StringBuilder stringBuilder = new StringBuilder(data.length);
			for (final byte byteChar : data) {
				stringBuilder.append(String.format("%02X ", byteChar));
			}
			// Formatting a byte with %02X gives its unsigned value as two hex digits, so parsing
			// back in base 16 yields 0..255. For example, 0x2D becomes "2D" and then 45, shown as
			// "45 %"; 0xC8 becomes 200 rather than -56.
			int humtempvalue = Integer.parseInt(String.format("%02X", data[1]), 16);
			// Zero is treated as no reading and shows the not-available text.
			if (humtempvalue > 0) {
				btnhumdityval.setText(String.valueOf(humtempvalue) + " %");
			} else {
				btnhumdityval.setText(R.string.not_available);
			}

		} 
	}
	
	private void deviceDisableToast() {
	    
	    String msg="";
	    
	    // A non-empty logical name is merged into the disabled-device message; otherwise the plain
	    // device message is shown.
	    if(SecuRemoteSmart.BDA.getLogicalName()!=null && SecuRemoteSmart.BDA.getLogicalName().length()>0){
	    	msg=Messages.getAlisWithMessage(false, SecuRemoteSmart.BDA.getLogicalName(), Utils.getMessagesByKey(messagesModelProgress.getMessages(),"smart_toast_disabled_srdevice").getValueDevice());
	    }else{
	    	msg=Utils.getMessagesByKey(messagesModelProgress.getMessages(),"smart_toast_disabled_srdevice").getValueDevice();
	    }

	    ApacheUtils.showToast(this, msg, Toast.LENGTH_SHORT);
	    // A connected device gets a disconnect-timer broadcast; an unconnected one just shows the
	    // disconnected prompt.
	    if(SecuRemoteSmart.BDA.isConnected()){
	    	broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER");
	    }else{
	    	pgsearch.setVisibility(View.GONE);
	    	txtsearch.setText("Disconnected - Tap to Search Again");
	    }
	}
}
