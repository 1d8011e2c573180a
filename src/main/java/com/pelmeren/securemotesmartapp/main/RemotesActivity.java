/*
 * Lets the user set up a Foscam or D-Link camera for the current home-screen device and turn it on
 * or off. initCameraParams loads the stored settings into static fields on SecuRemoteSmart, and
 * setCameraType, setCameraModel and setPath turn those into the labels, stream path and forceFetch
 * flag. setHPUPValues then fills the input fields. Field edits, the on/off image and the model
 * picker decide when Save shows. Save, the toggle, back navigation and the failure path write
 * camera state back through the app's database helper, keyed by
 * SecuRemoteSmart.home_screen_device_name. Turning this camera on also clears the Nest camera URL
 * and the Nest token preferences.
 */
package com.pelmeren.securemotesmartapp.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.model.CamInfo;
import com.pelmeren.securemotesmartapp.model.MessagesModel;

/**
 * 
 * This class lets the user configure a non-Nest (Foscam / D-Link) camera for the device.
 * 
 */
public class RemotesActivity extends BaseActivity {

	private SecuRemoteSmartApp appStorage;
	private ImageView imgHelpCamera;
	private TextView txtSave;
	private TextView txtCameraType, txtCameraModel;
	private EditText edtHost, edtPort, edtUsername, edtPassword;
	/**
	 * isCameraOn starts inverse to the stored status because toggleCameraButton flips it once in
	 * onCreate. After that it is true exactly when the settings layout is hidden and the off_btn
	 * image shows.
	 */
	private boolean isCameraOn = false, isAllowSaveEnable = false;
	private String cameraType = "Foscam";
	/**
	 * Either "0" or "1", passed to updatecamState to choose which camera record gets the new
	 * status.
	 */
	private String currCameraType = "0";
	private LinearLayout visInvisLayout;
	/**
	 * Set by the touch listeners: true only after the port field was touched last, which makes
	 * textWatcher run its range check.
	 */
	private boolean isAllowPort = false;
	/**
	 * Parsed from SecuRemoteSmart.cameraType in setCameraType: 0 means Foscam, any other value
	 * Dlink.
	 */
	private int camType = 0;
	private String cameraModelName = "";
	private MessagesModel messagesModelProgress;
	/**
	 * Stays false until the user touches a field, so the text set by setHPUPValues on load does
	 * not reveal Save.
	 */
	private boolean isTouched = false;
	/**
	 * Last port value that passed the 65535 check; textWatcher restores it when a typed port is
	 * out of range.
	 */
	private String postValues = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installed as the default for all threads, so it also covers uncaught exceptions from
		// background threads.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.activity_help_camera_settings);
		appStorage = (SecuRemoteSmartApp) getApplicationContext();
		
		// Without the extra, the default "Foscam" stays in place.
		if(getIntent() != null && getIntent().hasExtra("CameraType")){
			cameraType = getIntent().getStringExtra("CameraType");
		}
		
		// Only "Dlink", in any case, maps to "1"; every other type name maps to "0".
		currCameraType = cameraType.equalsIgnoreCase("Dlink") ? "1" : "0";
		
		// Must run before the views are filled, since setCameraType and setHPUPValues read the
		// static fields it sets.
		initCameraParams();
		intCamLayout();

		TextView txtTitle = (TextView) findViewById(R.id.title_bar_header);
		txtTitle.setText(cameraType + " " + getString(R.string.smart_help_camera));

		TextView txtBack = (TextView) findViewById(R.id.title_bar_back);
		txtBack.setText(getString(R.string.smart_back));
		txtBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Kept for showFailureMessage, which looks up the disabled-camera toast text in these
		// messages.
		messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages("ProgressAndToast");
		
		txtSave = (TextView) findViewById(R.id.title_bar_help);
		txtSave.setText(getString(R.string.smart_save));
		// Save stays hidden until an edit, a picker result or the toggle makes it visible.
		txtSave.setVisibility(View.INVISIBLE);
		txtSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String hostVa=edtHost.getText().toString().trim();
				String portVa=edtPort.getText().toString().trim();
				String userName=edtUsername.getText().toString().trim();
				String passVa=edtPassword.getText().toString().trim();
				
				// Checks run in order host, port, user name, and only the first empty one is
				// reported. An empty password is accepted.
				if(hostVa.length()==0) { 
					displayAlert(getString(R.string.smart_alert), getString(R.string.smart_error_please_enter_host_name), true);
					edtHost.requestFocus();
				} else if(portVa.length()==0) {
					displayAlert(getString(R.string.smart_alert), getString(R.string.smart_error_please_enter_port_no), true);
					edtPort.requestFocus();
				} else if(userName.length()==0) {
					displayAlert(getString(R.string.smart_alert), getString(R.string.smart_error_enter_user_name_meg), true);
					edtUsername.requestFocus();
				} else {
					onOffSaveCam(true,true);
					CamInfo camInfo = new CamInfo();
					camInfo.setCameraAddress(hostVa);
					camInfo.setCameraPort(portVa);
					camInfo.setCameraPath(SecuRemoteSmart.cameraPath);
					camInfo.setCameraUserName(userName);
					camInfo.setCameraPassword(passVa);
					// A still-image path such as one containing "jpeg" forces fetching on,
					// overriding the value setPath chose.
					if(SecuRemoteSmart.cameraPath.contains("jpeg") || SecuRemoteSmart.cameraPath.contains("image") || SecuRemoteSmart.cameraPath.contains("Image")) {
						SecuRemoteSmart.forceFetch= true;
					}
				    camInfo.setForceFetch(SecuRemoteSmart.forceFetch);
				    camInfo.setCamstatus(SecuRemoteSmart.camerastatus);
				    camInfo.setCamType(String.valueOf(camType));
				    if(camType == 0){
				    	camInfo.setCamTypeName("Foscam");
				    } else {
				    	camInfo.setCamTypeName("Dlink");
				    }
					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "RemotesActivity", "Camera turned ON for - " + camInfo.getCamTypeName());
				    camInfo.setCamModel(SecuRemoteSmart.cameraModel);
				    camInfo.setCamModelName(cameraModelName);
				    // Saves the settings under the current device name; the activity then closes.
				    appStorage.getDbhelper().insertCamSetting(camInfo, SecuRemoteSmart.home_screen_device_name);
					finish();
				}
			}
		});

		imgHelpCamera = (ImageView) findViewById(R.id.help_camera);
		visInvisLayout = (LinearLayout) findViewById(R.id.help_vis_in);
		
		boolean isAllowSettings = false;
		// With a Nest camera active and a Nest login, the toggle below only shows the off state
		// and writes nothing. Otherwise the stored status drives it.
		if(appStorage.getDbhelper().getNestCameraStatus(SecuRemoteSmart.home_screen_device_name) && appStorage.isNestLogin()){
			isCameraOn = false;
		} else {
			isCameraOn = SecuRemoteSmart.camerastatus.equals("on");
			isAllowSettings = true;
		}
		
		// Runs before setHPUPValues, so the input fields are still empty here. In the "on" case
		// this means no status is written, and in the "off" case only the static status is reset.
		toggleCameraButton(isAllowSettings, false);
		
		// A user tap writes the new on/off state to the database, unlike the initial call above.
		imgHelpCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleCameraButton(true, true);	
			}
		});
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.help_camera_type_c);
		txtCameraType = (TextView) findViewById(R.id.help_camera_type);
		
		LinearLayout cameraModelLayout = (LinearLayout) findViewById(R.id.help_camera_model_c);
		
		txtCameraModel = (TextView) findViewById(R.id.help_camera_model);
		
		// Needs txtCameraType and txtCameraModel assigned first, since it sets their text and
		// chains into setCameraModel and setPath.
		setCameraType();
		
		cameraModelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker gets the current brand in "Which"; its result comes back through
				// onActivityResult with request code 2222.
				Intent cameraTypeIntent = new Intent(RemotesActivity.this, HelpCameraSettingsActivity.class);
				cameraTypeIntent.putExtra("Type", "Model");
				cameraTypeIntent.putExtra("Which", camType);
				startActivityForResult(cameraTypeIntent, 2222);
			}
		});
		final Button btnShow=(Button) findViewById(R.id.btn_show_hide);
		// The show/hide button is hidden on creation, so its handler only runs if something makes
		// it visible again.
		btnShow.setVisibility(View.GONE);
		btnShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(btnShow.getText().toString().trim().equals("Show")) {
					btnShow.setText("Hide");
					edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					btnShow.setText("Show");
					edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				// Moves the cursor to the end of the text after the transformation method changes.
				edtPassword.setSelection(edtPassword.getText().toString().trim().length());
			}
		});
		// Runs last, with isTouched still false, so the watcher ignores these programmatic changes
		// and Save stays hidden.
		setHPUPValues();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		appStorage.SRAppActive();
	}

	/**
	 * Each touch listener returns false so the EditText still handles the touch itself. It only
	 * records which field the user is working in.
	 */
	private void intCamLayout(){
		edtHost = (EditText) findViewById(R.id.help_camera_host);	
		edtPort= (EditText) findViewById(R.id.help_camera_port);
		edtUsername= (EditText) findViewById(R.id.help_camera_user);
		edtPassword= (EditText) findViewById(R.id.help_camera_pass);
		
		edtHost.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				isTouched = true;
				isAllowPort = false;
		        return false;
		    }
		});
		edtPort.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				isTouched = true;
				isAllowPort = true;
		        return false;
		    }
		});
		edtUsername.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				isTouched = true;
				isAllowPort = false;
		        return false;
		    }
		});
		edtPassword.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				isTouched = true;
				isAllowPort = false;
		        return false;
		    }
		});
		
		// All four fields share one watcher, so its state reflects whichever field changed most
		// recently.
		edtHost.addTextChangedListener(textWatcher);
		edtPort.addTextChangedListener(textWatcher);
		edtUsername.addTextChangedListener(textWatcher);
		edtPassword.addTextChangedListener(textWatcher);
	}
	
	// Enables Save on user edits; the port field is reverted to its last value when it exceeds 65535.
	private TextWatcher textWatcher = new TextWatcher() {
		 // Trimmed length of the text that just changed. afterTextChanged reads it to show Save
		 // only for non-blank edits in non-port fields.
		 int length = 0;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			length = s.toString().trim().length();
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Example: postValues "8080" and the user types "80809". 80809 > 65535, so the text is
			// reset to "8080". That re-runs the watcher, which now accepts 8080 and shows Save.
			if(isAllowPort){
				String ss = edtPort.getText().toString().trim();
				if(ss != null && ss.length() > 0){
					if(Integer.parseInt(ss) <= 65535){
						postValues = ss;
						isAllowSaveEnable = true;
						txtSave.setVisibility(TextView.VISIBLE);
						txtSave.setEnabled(true);
						txtSave.setTextColor(getResources().getColor(R.color.lightgray));
					} else {
						edtPort.setText(postValues);
						edtPort.setSelection(edtPort.getText().toString().trim().length());
					}
				}
			} else if(isTouched && length > 0){
				isAllowSaveEnable = true;
				txtSave.setVisibility(TextView.VISIBLE);
				txtSave.setEnabled(true);
				txtSave.setTextColor(getResources().getColor(R.color.lightgray));
			}
		}
	};


	private void initCameraParams() {
		// Any type other than "Foscam", ignoring case, looks up record type "1".
		String temp = cameraType != null && !cameraType.equalsIgnoreCase("Foscam")  ? "1" : "0";
		CamInfo camInfoDB = appStorage.getDbhelper().getcamParam(SecuRemoteSmart.home_screen_device_name, temp, false);
		ApacheUtils.printDebugLog(Log.INFO, "Test Camera Info = " + camInfoDB);
		CamInfo camInfo=camInfoDB;
		// A stored record whose type does not match the requested one is replaced by a fresh
		// CamInfo for this camera type.
		if(camInfoDB == null || (camInfoDB.getCamType() != null && !camInfoDB.getCamType().trim().equalsIgnoreCase(temp))) {
			camInfo = new CamInfo(cameraType);
		}
		
		ApacheUtils.printDebugLog(Log.INFO, "Updated Camera Info = " + camInfo);
		
		if(camInfo != null){
			// Null values become "" (status "off") so the later trim, parseInt and setText calls
			// get non-null strings.
			SecuRemoteSmart.cameraAddress = (camInfo.getCameraAddress() == null ? "" : camInfo.getCameraAddress());
			SecuRemoteSmart.cameraPort =  (camInfo.getCameraPort() == null ? "" : camInfo.getCameraPort());
			SecuRemoteSmart.cameraUserName =  (camInfo.getCameraUserName() == null ? "" : camInfo.getCameraUserName());
			SecuRemoteSmart.cameraPassword =  (camInfo.getCameraPassword() == null ? "" : camInfo.getCameraPassword());
			SecuRemoteSmart.cameraPath =  (camInfo.getCameraPath() == null ? "" : camInfo.getCameraPath());
			SecuRemoteSmart.forceFetch = camInfo.isForceFetch();
			SecuRemoteSmart.camerastatus =  (camInfo.getCamstatus() == null ? "off" : camInfo.getCamstatus());
			// Foscam defaults to type "0", model "0" and model name FI8910W.
			if(cameraType.equalsIgnoreCase("Foscam")){
				SecuRemoteSmart.cameraType =  (camInfo.getCamType() == null ? "0" : camInfo.getCamType());  
				SecuRemoteSmart.cameraModel =  (camInfo.getCamModel() == null ? "0" : camInfo.getCamModel()); 
				SecuRemoteSmart.cameraMName =  (camInfo.getCamModelName() == null ? "FI8910W" : camInfo.getCamModelName());  
				SecuRemoteSmart.cameraTName =  (camInfo.getCamTypeName() == null ? "Foscam" : camInfo.getCamTypeName());  
			} else {
				// The non-Foscam branch defaults to type "1", model "1" and DCS-930L. The type
				// name is kept only when the stored model name starts with "DCS-".
				SecuRemoteSmart.cameraType =  (camInfo.getCamType() == null || camInfo.getCamType() == "0" ? "1" : camInfo.getCamType());
				SecuRemoteSmart.cameraModel =  (camInfo.getCamModel() == null || camInfo.getCamModel() == "0" ? "1" : camInfo.getCamModel()); 
				SecuRemoteSmart.cameraMName =  (camInfo.getCamModelName() == null || !camInfo.getCamModelName().startsWith("DCS-") ? "DCS-930L" : camInfo.getCamModelName()); 
				SecuRemoteSmart.cameraTName =  (camInfo.getCamTypeName() == null || camInfo.getCamModelName() == null || !camInfo.getCamModelName().startsWith("DCS-") ? "Dlink" : camInfo.getCamTypeName());
			}
		}
	}

	/**
	 * Each call flips isCameraOn. When the flag was true, it shows on_btn and the settings layout,
	 * and saves status on only if updating is allowed and host, port and user are filled. When it
	 * was false, it hides Save and the layout, shows off_btn, and records status off if updating
	 * is allowed.
	 */
	private void toggleCameraButton(boolean isUpdateSettings, boolean updateDB) {
		if(isCameraOn) {
			isCameraOn = false;
			String hostVa=edtHost.getText().toString().trim();
			String portVa=edtPort.getText().toString().trim();
			String userNameVa=edtUsername.getText().toString().trim();
			// Save reappears only if an earlier port edit accepted a value, since only that sets
			// isAllowSaveEnable.
			if(isAllowSaveEnable) {
				txtSave.setVisibility(TextView.VISIBLE);
			}
			if(isUpdateSettings && hostVa.length()>0 && portVa.length()>0 && userNameVa.length()>0){
				onOffSaveCam(true,updateDB);
			}
			imgHelpCamera.setImageResource(R.drawable.on_btn);
			visInvisLayout.setVisibility(LinearLayout.VISIBLE);
		} else {
			txtSave.setVisibility(View.INVISIBLE);
			isCameraOn = true;
			imgHelpCamera.setImageResource(R.drawable.off_btn);
			visInvisLayout.setVisibility(View.INVISIBLE);
			if(isUpdateSettings){
				onOffSaveCam(false,updateDB);
			}
		}
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "RemotesActivity", "is Non-Nest Camera on? = " + isCameraOn);
	}

	/**
	 * The on path always writes the view state and clears the Nest session, even when updateDB is
	 * false. updateDB only controls the updatecamState write.
	 */
	private void onOffSaveCam(boolean isOn, boolean updateDB) {
		CamInfo camInfo = new CamInfo();
		
		if(isOn)
		{
			SecuRemoteSmart.camerastatus = "on";
			camInfo.setCamstatus("on");
			appStorage.getDbhelper().updateCameraViewState(SecuRemoteSmart.home_screen_device_name,true);
			offNestCamera();
		} else {
			SecuRemoteSmart.camerastatus = "off";
			camInfo.setCamstatus("off");
		}
		
		if(updateDB) {
			appStorage.getDbhelper().updatecamState(SecuRemoteSmart.home_screen_device_name,camInfo,currCameraType);
		}
	}
	
	private void offNestCamera(){
		appStorage.nestCameraURL = "";
		// commit() writes the removal synchronously, so the Nest token, expiration and user id are
		// gone before the method returns.
		appStorage.getPreferences().edit().remove("token").remove("expiration").remove("user_id").commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK leave the labels and Save unchanged.
		if (resultCode == RESULT_OK) {
			boolean isChangesEnable = true;
			// Without result data, changes count as allowed; with data, the "isallowchanges" extra
			// must be true.
			if(data != null){
				isChangesEnable = data.getBooleanExtra("isallowchanges", false);
			}
			switch (requestCode) {
				case 1111:
					setCameraType();
					if(isChangesEnable){
						txtSave.setVisibility(TextView.VISIBLE);
						txtSave.setEnabled(true);
						txtSave.setTextColor(getResources().getColor(R.color.lightgray));
					}
					break;
				
				case 2222:
					setCameraModel();
					if(isChangesEnable){
						txtSave.setVisibility(TextView.VISIBLE);
						txtSave.setEnabled(true);
						txtSave.setTextColor(getResources().getColor(R.color.lightgray));
					}
					break;
	
				default:
					break;
			}
		}
	}

	/**
	 * Brand sets the default fetch mode: Foscam disables forceFetch and Dlink enables it. setPath,
	 * run through setCameraModel, may turn it off again for a known DCS model.
	 */
	private void setCameraType() {
		camType = Integer.parseInt(SecuRemoteSmart.cameraType.trim());
		if(camType == 0){
			txtCameraType.setText("Foscam");
			SecuRemoteSmart.forceFetch = false;
		} else {
			txtCameraType.setText("Dlink");
			SecuRemoteSmart.forceFetch = true;
		}
		setCameraModel();
	}
	
	private void setCameraModel() {
		// Example: camType 1 and model "1" give DCS-933L. setPath then picks "video.cgi" with
		// forceFetch false.
		int camModel = Integer.parseInt(SecuRemoteSmart.cameraModel);
		if(camType == 0){
			if(camModel == 0){
				cameraModelName = "FI8910W";
				txtCameraModel.setText(cameraModelName);
			} else {
				cameraModelName = "FI8918W";
				txtCameraModel.setText(cameraModelName);
			}
		} else {
			if(camModel == 0){
				cameraModelName = "DCS-930L"; 
				txtCameraModel.setText(cameraModelName);
			} else if(camModel == 1){
				cameraModelName = "DCS-933L"; 
				txtCameraModel.setText(cameraModelName);
			} else if(camModel == 2){
				cameraModelName = "DCS-942L"; 
				txtCameraModel.setText(cameraModelName);
			} else if(camModel == 3){
				cameraModelName = "DCS-2132L"; 
				txtCameraModel.setText(cameraModelName);
			}
		}
		setPath();
	}
	
	/**
	 * Matches on the label text set just before, ignoring case. A label matching none of the
	 * listed models keeps the previous path and forceFetch value.
	 */
	private void setPath() {
		if(txtCameraModel.getText().toString().equalsIgnoreCase("FI8910W") || txtCameraModel.getText().toString().equalsIgnoreCase("FI8918W")){
			SecuRemoteSmart.cameraPath = "videostream.cgi";
		} else if(txtCameraModel.getText().toString().equalsIgnoreCase("FI9821W V2")) {
			SecuRemoteSmart.cameraPath = "cgi-bin/CGIStream.cgi?cmd=GetMJStream";
		} else if(txtCameraModel.getText().toString().equalsIgnoreCase("DCS-2132L")){
			SecuRemoteSmart.cameraPath = "video1.mjpg"; SecuRemoteSmart.forceFetch = false;
		} else if(txtCameraModel.getText().toString().equalsIgnoreCase("DCS-930L") || txtCameraModel.getText().toString().equalsIgnoreCase("DCS-942L")){
			SecuRemoteSmart.cameraPath = "video/mjpg.cgi"; SecuRemoteSmart.forceFetch = false;
		} else if(txtCameraModel.getText().toString().equalsIgnoreCase("DCS-933L")){
			SecuRemoteSmart.cameraPath = "video.cgi"; SecuRemoteSmart.forceFetch = false;
		}
	}

	private void setHPUPValues() {
		edtHost.setText(SecuRemoteSmart.cameraAddress);
		edtPort.setText(SecuRemoteSmart.cameraPort);
		edtUsername.setText(SecuRemoteSmart.cameraUserName);
		edtPassword.setText(SecuRemoteSmart.cameraPassword);
		// Seeds the port fallback with the stored port, so an out-of-range first edit reverts to
		// it.
		postValues = SecuRemoteSmart.cameraPort;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Only on platforms older than Eclair is the back key routed to onBackPressed by hand.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	public void onBackPressed() {
		String hostVa=edtHost.getText().toString().trim();
		String portVa=edtPort.getText().toString().trim();
		String userNameVa=edtUsername.getText().toString().trim();
		// Leaving with the settings layout shown (isCameraOn false) and a required field empty
		// records the camera as off and shows a toast.
		if(!isCameraOn && (hostVa.length()==0 || portVa.length()==0 || userNameVa.length()==0)) {
			showFailureMessage();
		}
		finish();
	}

	private void showFailureMessage(){
		CamInfo camInfo = new CamInfo();
		camInfo.setCamstatus("off");
		appStorage.getDbhelper().updatecamState(SecuRemoteSmart.home_screen_device_name,camInfo,currCameraType);
		// The toast text comes from the "smart_toast_camera_disabled" entry of the
		// ProgressAndToast screen messages.
		ApacheUtils.showToast(this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_toast_camera_disabled").getValue(), Toast.LENGTH_SHORT);
	}
	
	private void displayAlert(String title, String message, boolean isSingleButton) {
		// Alerts show only while the app reports itself running; otherwise nothing is displayed.
		if(appStorage.isAppRunning()){
			Intent notificationActivityIntent = new Intent(this, DialogActivity.class);
			// NEW_TASK is set on the intent, and the dialog receives the title, content and button
			// mode as extras.
			notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationActivityIntent.putExtra("Title", title);
			notificationActivityIntent.putExtra("Content", message);
			notificationActivityIntent.putExtra("isSingleButton", isSingleButton);
			startActivity(notificationActivityIntent);
		}
	}
}
