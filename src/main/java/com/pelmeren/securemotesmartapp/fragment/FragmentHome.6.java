package com.pelmeren.securemotesmartapp.fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.adapter.HomeDoorDevKitAdapter;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.NestInterface;
import com.pelmeren.securemotesmartapp.common.ScanRegisterDevicesInBackground;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.common.ValidateLogin;
import com.pelmeren.securemotesmartapp.data.MjpegView;
import com.pelmeren.securemotesmartapp.devkit.AccelerometerScreenActivity;
import com.pelmeren.securemotesmartapp.devkit.BatteryScreenActivity;
import com.pelmeren.securemotesmartapp.devkit.HumiditySensorScreenActivity;
import com.pelmeren.securemotesmartapp.devkit.LightScreenActivity;
import com.pelmeren.securemotesmartapp.devkit.MotionScreenActivity;
import com.pelmeren.securemotesmartapp.devkit.MotorScreenActivity;
import com.pelmeren.securemotesmartapp.devkit.ProximityScreenAcitivty;
import com.pelmeren.securemotesmartapp.devkit.RelayScreenActivity;
import com.pelmeren.securemotesmartapp.devkit.SolenoidScreenActivity;
import com.pelmeren.securemotesmartapp.devkit.StatusScreenActivity;
import com.pelmeren.securemotesmartapp.devkit.TemperatureScreenActivity;
import com.pelmeren.securemotesmartapp.devkit.WaterSensorScreenActivity;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.CamInfo;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.kyleduo.switchbutton.SwitchButton;

public class FragmentHome extends Fragment implements  View.OnClickListener,
													   HomeDoorDevKitAdapter.itemClickListener,
                                                       ValidateLogin.OnvalidateSuccessListener,
                                                       NestInterface,
                                                       ScanRegisterDevicesInBackground.ScanCompletedListener
 {

    /**
     * Static, so the pressed state is shared by every instance of this fragment.
     */
    private static boolean isPressed = false;

    private SecuRemoteSmartApp appStorage;

    private ValidateLogin validateLogin = null;

	private View pagerView;

    private ImageView ivCameraOption;
	private LinearLayout ll_home_widgets;

	private MessagesModel messagesModel;
	private MessagesModel messagesModelProgress;

	private VideoStreamStarterAsyncTask videotask = null;
	public DownloadImageFromInternet nestCameraAsyncTask;
    public MjpegView mv = null;

     private String serialNumber = "";

    private boolean isCameraEnable = false;

     private boolean isVideorunn = false;

	private boolean isAccessModeRemote = false;

	private TextView txt_proxy_associated;

	private Context fragmentContext;

	private SwitchButton swAccessMode;

	private float aFloatWatt = 0f;
	private float dataVoltage = 0.0f;
	private float dataCurrent = 0.0f;
	private float dataWatt = 0.0f;

	private TextView txtWatt ,txtkWatt, txtVoltage, txtCurrent;
	/**
	 * Public and static, so every instance and any other class reading it share one intensity.
	 */
	public static int dimmerChangeIntensity = 0;
	private byte[] convertValueStatus = null;
	private byte[] convertValueHumdity = null;
	private byte[] convertValueTemp = null;
	private byte[] convertValueAcc = null;
	private byte[] convertValuemotion = null;
	private byte[] convertValuewater = null;
	private byte[] convertValueBattery = null;

	private  String camType;


	private Runnable progressbarRunnable;
	private Handler progressBarHandler;
	private LinearLayout layout_camera_progress;

	private final BroadcastReceiver mGattUpdateReceiver;

	/**
	 * Only runs when BDA is set. The child-device flag and local-operation flag are raised before
	 * the request is queued and sent. The operation type is cleared so no earlier remote type
	 * travels with it.
	 */
	private void goToChildDevices() {
		// Queue a child device list request and send it to the connected device
		byte[] makeData = makeChildDeviceRequest(1);
		if (SecuRemoteSmart.BDA != null && makeData != null) {
			SecuRemoteSmart.BDA.isChildDevicePerform = true;
			final OperationQueueModel operationQueueModel = new OperationQueueModel();
			operationQueueModel.setOperationName("ChildDeviceList");
			operationQueueModel.setData(makeData);
			operationQueueModel.setAuthByPass(true);
			SecuRemoteSmart.BDA.setLocalOpeRunning(true);
			SecuRemoteSmart.BDA.operationQueue.add(operationQueueModel);
			SecuRemoteSmart.opeType = "";
			SecuRemoteSmart.BDA.deviceIsReadyForCommunicationWithSRO("ChildDeviceList", makeData,
					SecuRemoteSmart.BDA.isConnectUsingSRO);
		}
	}

	/**
	 * The index is masked to its low 8 bits, so Index 1 gives {1, 1} and Index 257 also gives {1,
	 * 1}. The first byte is always 1. The result is never null, so the null check in
	 * goToChildDevices only guards BDA.
	 */
	protected byte[] makeChildDeviceRequest(int Index) {
		byte[] convertValue = new byte[2];
		convertValue[0] = 1;
		convertValue[1] = (byte) (Index & 0xFF);
		return convertValue;
	}

	/**
	 * Only txtVoltage is null-checked, so the four fields must be bound together. For example,
	 * 230.456 becomes "230.46 " with a trailing space. String.format uses the default locale, so
	 * the decimal separator can be a comma.
	 */
	private void setEnergyValues(){
		if (txtVoltage != null) {
			txtVoltage.setText(""+String.format("%.2f ", dataVoltage));
			txtCurrent.setText("" + String.format("%.2f ", dataCurrent));
			txtkWatt.setText("" + String.format("%.3f ", dataWatt));
			txtWatt.setText("" + String.format("%.3f ", aFloatWatt));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ApacheUtils.printDebugLog(5, "called onResume: "+serialNumber);
		// The devkit status is refreshed only for a connected new devkit. The proxy label is
		// refreshed only for SRE-02.
		if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
			if (SecuRemoteSmart.BDA.getDeviceSerialNumber().startsWith("DEVKIT")
					&& SecuRemoteSmart.BDA.isNewDevkit()) {
				updateStatusNonStatic(isPressed);
			}
			if (serialNumber.startsWith("SRE-02"))
				txt_proxy_associated.setText(appStorage.getDbhelper().getProxyAssociatedSRDevice(false,SecuRemoteSmart.home_screen_device_name));
		}

	}

	private void callCameraFromHandler() {
       // The camera loads only for the device currently on the home screen. Serials are compared
       // ignoring case, and empty or null names never match.
       if (serialNumber != null && serialNumber.length()>0 && SecuRemoteSmart.home_screen_device_name != null && SecuRemoteSmart.home_screen_device_name.length()>0 && serialNumber.equalsIgnoreCase(SecuRemoteSmart.home_screen_device_name)) {
           ApacheUtils.printDebugLog(5, "load camera from handler "+serialNumber);
           gotoLoadCamera(SecuRemoteSmart.home_screen_device_name);
   		}
   	}

	@Override
	public void onStop() {
		super.onStop();
        callOnStop();

    }

    private void callOnStop(){
        // The failure flag is cleared before stopping the camera. A later setCameraLogoImg then
        // shows no failure toast until something sets the flag again.
        SecuRemoteSmartApp.cameraFailedMeg=false;
        ApacheUtils.printDebugLog(3, "called onStop: "+serialNumber);
        stopCamera(serialNumber, true);
        if (progressbarRunnable != null) {
            progressBarHandler.removeCallbacks(progressbarRunnable);
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		clearBrodcasterMeg();
	}

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
     * Registration happens only on request 1111, so both exceptions are swallowed here. That
     * includes a missing activity after detach.
     */
    private void clearBrodcasterMeg(){
        try{
        if (progressbarRunnable != null) {
            progressBarHandler.removeCallbacks(progressbarRunnable);
        }
        if (mGattUpdateReceiver != null) {
					getActivity().unregisterReceiver(mGattUpdateReceiver);
				}
		}catch(IllegalArgumentException ex){

		}catch(Exception ex){

		}
    }


	 @Override
	 public void onClick(View view) {

		 // Every sensor screen receives this connection state, taken once at click time.
		 boolean connected = false;
		 if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
			 connected = true;
		 }

		 switch (view.getId()) {

			 case R.id.ll_nest_camera_offline:
			 case R.id.mjpegViewPreview:
				 // While a remote operation runs, the camera does not open directly. A navigation
				 // dialog is shown instead.
				 if (appStorage.isRemoteOperationInProgress) {
					 final ServerMessages serverMessages =  Utils.getMessagesByKey(messagesModel.getMessages(), "smart_alert_remote_navigation_meg");
					 showNavigateDialog(serverMessages.getHeader(), serverMessages.getValueDevice(), "openCamera");
					 return;
				 }
				 gotoNavigate("openCamera");
				 break;
			 case R.id.home_plug_plus_temprature:
				 // A remote operation is requested only for an SRP-01 bridge while Bluetooth is
				 // off.
				 if (SecuRemoteSmart.home_screen_device_name != null && SecuRemoteSmart.home_screen_device_name.startsWith("SRP-01")) {

					 if (appStorage.getDbhelper().isBridge(SecuRemoteSmart.home_screen_device_name) && appStorage.getBluetoothAdapter() != null && !appStorage.getBluetoothAdapter().isEnabled()) {
						 SecuRemoteSmart.opeType = "61";
						 SecuRemoteSmart.BDA.askRemoteOperation("remoteoperation", SecuRemoteSmart.opeType, false);
					 }
				 }
				 break;
			 case R.id.unlockDoor:
			 case R.id.unlockDoorpp:
				 if (SecuRemoteSmart.home_screen_device_name != null && SecuRemoteSmart.BDA != null) {
					 if (SecuRemoteSmart.home_screen_device_name.startsWith("SRP-00") || SecuRemoteSmart.home_screen_device_name.startsWith("SRP-01") || SecuRemoteSmart.home_screen_device_name.startsWith("SRS-00")) {
						 performCommand("Lock");
					 } else {
						 if (SecuRemoteSmart.home_screen_device_name.startsWith("SRS-01") || SecuRemoteSmart.home_screen_device_name.startsWith("SRL-01")) {
							 // Toggle the dimmer between off and full intensity
							 if (dimmerChangeIntensity > 0) {
								 dimmerChangeIntensity = 0;
							 } else {
								 dimmerChangeIntensity = 100;
							 }
						 }
						 performCommand("Unlock");
					 }
				 }
				 break;
			 case R.id.lockDoor:
			 case R.id.lockDoorpp:
				 if (SecuRemoteSmart.home_screen_device_name != null && SecuRemoteSmart.BDA != null) {
					 // For SRP-00, SRP-01 and SRS-00 the lock button sends "Unlock", and the
					 // unlock button sends "Lock". Keep this case and the unlock case in step when
					 // changing either one.
					 if (SecuRemoteSmart.home_screen_device_name.startsWith("SRP-00") || SecuRemoteSmart.home_screen_device_name.startsWith("SRP-01") || SecuRemoteSmart.home_screen_device_name.startsWith("SRS-00")) {
						 performCommand("Unlock");
					 } else {
						 performCommand("Lock");
					 }
				 }

				 break;

			 case R.id.ivrelay:
				 final Intent intentRelay = new Intent(fragmentContext, RelayScreenActivity.class);
				 startActivity(intentRelay);
				 break;

			 case R.id.ivSolenoid:
				 final Intent intentSolenoid = new Intent(fragmentContext, SolenoidScreenActivity.class);
				 startActivity(intentSolenoid);
				 break;
			 case R.id.ivMotor:
				 final Intent intentMotor = new Intent(fragmentContext, MotorScreenActivity.class);
				 startActivity(intentMotor);
				 break;

			 case R.id.ivlightControl:
				 final Intent intentlight = new Intent(fragmentContext, LightScreenActivity.class);
				 startActivity(intentlight);
				 break;

			 case R.id.lltemp:
				 final Intent intentTemp = new Intent(fragmentContext, TemperatureScreenActivity.class);
				 intentTemp.putExtra("value", convertValueTemp);
				 intentTemp.putExtra("status", connected);
				 startActivity(intentTemp);
				 break;

			 case R.id.ivstatus:
				 final Intent intentstatus = new Intent(fragmentContext, StatusScreenActivity.class);
				 intentstatus.putExtra("value", convertValueStatus);

				 intentstatus.putExtra("status", connected);
				 startActivity(intentstatus);
				 break;
			 case R.id.ll_acce:
				 final Intent intentacc = new Intent(fragmentContext, AccelerometerScreenActivity.class);
				 intentacc.putExtra("value", convertValueAcc);
				 intentacc.putExtra("status", connected);
				 startActivity(intentacc);
				 break;
			 case R.id.ivproxi:
				 final Intent intentpro = new Intent(fragmentContext, ProximityScreenAcitivty.class);
				 startActivity(intentpro);
				 break;

			 case R.id.ivmotion:
				 final Intent intentmotion = new Intent(fragmentContext, MotionScreenActivity.class);
				 intentmotion.putExtra("value", convertValuemotion);
				 intentmotion.putExtra("status", connected);
				 startActivity(intentmotion);
				 break;

			 case R.id.ivwater:
				 final Intent intentwater = new Intent(fragmentContext, WaterSensorScreenActivity.class);
				 intentwater.putExtra("status", connected);
				 intentwater.putExtra("value", convertValuewater);
				 startActivity(intentwater);
				 break;

			 case R.id.llbattery:
				 final Intent intentbattery = new Intent(fragmentContext, BatteryScreenActivity.class);
				 intentbattery.putExtra("value", convertValueBattery);
				 intentbattery.putExtra("status", connected);
				 startActivity(intentbattery);
				 break;

			 case R.id.llhumidity:
				 Intent intent = null;
				 // The humidity screen opens only when the preference is true. The default is
				 // false.
				 if (appStorage.getPreferences().getBoolean("isHumiditySensorOn", false)) {
					 intent = new Intent(fragmentContext, HumiditySensorScreenActivity.class);
					 intent.putExtra("value", convertValueHumdity);
					 intent.putExtra("status", connected);
				 }
				 if (intent != null) {
					 startActivity(intent);
				 }
				 break;
			 case R.id.imgble_plug_plus:
				 segmentSettings("0");
				 segmentUILoad(false);
				 break;

			 case R.id.imgwifi_plug_plus:
				 // While a remote operation runs, the switch to remote happens at once, skipping
				 // the connection checks.
				 if (appStorage.isRemoteOperationInProgress) {
					 segmentSettings("1");
					 segmentUILoad(true);
					 return;
				 }

				 // With a live or local Bluetooth session, remote mode is allowed only after the
				 // connection completes. Otherwise a toast is shown and the mode stays unchanged.
				 if (SecuRemoteSmart.BDA != null && (SecuRemoteSmart.BDA.isConnected() || SecuRemoteSmart.BDA.isLocalOpeRunning())) {
					 if (SecuRemoteSmart.BDA.isConectionDone) {
						 segmentSettings("1");
						 segmentUILoad(true);
						 break;
					 } else {
						 ApacheUtils.showToast(fragmentContext, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_app_running_local_operation").getValue(), Toast.LENGTH_SHORT);
						 break;
					 }
				 }

				 segmentSettings("1");
				 segmentUILoad(true);
				 break;

			 case R.id.iv_camera_option:
				 // The tag holds the state before the tap. The stored view state is true when the
				 // camera was hidden and is now being shown.
				 appStorage.getDbhelper().updateCameraViewState(serialNumber, view.getTag().toString().equalsIgnoreCase("CameraHidden"));
				 setUIWithCamera(view.getTag().toString().equalsIgnoreCase("CameraVisible")?false: true, view.getTag().toString());
				 break;
		 }
	 }

	 /**
	  * A null or unrecognised state changes nothing. Hiding stops the camera before the panel goes
	  * away. For SRS-01 and SRL-01 the widgets stay vertical even with the camera shown.
	  */
	 private void setUIWithCamera(final boolean showCameraView, final String currentState) {

		 if (currentState != null) {
			 if (currentState.equalsIgnoreCase("CameraVisible")) {
				 callOnStop();
				 ((LinearLayout) pagerView.findViewById(R.id.ll_camera_panel)).setVisibility(View.GONE);
				 ivCameraOption.setImageDrawable(getResources().getDrawable(R.drawable.ic_webcam_enable));
				 ivCameraOption.setTag("CameraHidden");

				 ll_home_widgets.setOrientation(LinearLayout.VERTICAL);
			 } else if (currentState.equalsIgnoreCase("CameraHidden")) {
				 reConnectCamera();
				 ((LinearLayout) pagerView.findViewById(R.id.ll_camera_panel)).setVisibility(View.VISIBLE);
				 ivCameraOption.setImageDrawable(getResources().getDrawable(R.drawable.ic_webcam_disable));
				 ivCameraOption.setTag("CameraVisible");
			 }
			 if (showCameraView) {
				 if (!serialNumber.startsWith("SRS-01") && !serialNumber.startsWith("SRL-01")) {
					 ll_home_widgets.setOrientation(LinearLayout.HORIZONTAL);
				 } else {
					 ll_home_widgets.setOrientation(LinearLayout.VERTICAL);
				 }
			 }
		 }
	 }

	 /**
	  * "0" is always stored with local access mode and "1" with remote access mode.
	  */
	 private void segmentSettings(final String cmdType) {
		 appStorage.getDbhelper().updateSegmentType(serialNumber, cmdType);
	 }

	 private void segmentUILoad(final boolean isSetRemote) {
		 swAccessMode.setCheckedImmediately(isSetRemote);
		 isAccessModeRemote = isSetRemote;
	 }

	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 switch (requestCode) {
			 case 27:
				 if (validateLogin != null && validateLogin.validateFingerPrint != null)
					 validateLogin.validateFingerPrint.activityResult(requestCode, resultCode, data);
				 break;

			 case 9999:
				 if (appStorage.isAdminValidated())
					 performBridgeConficCommand();
				 break;

			 case 1111:
				 // The receiver is registered again when this request returns, and any running
				 // camera is then stopped.
				 getActivity().registerReceiver(mGattUpdateReceiver, Utils.makeFragmentIntentFilter());
				 callOnStop();
				 break;

			 case 5555:
				 // This undoes the state set by goToChildDevices. It clears the child-device flag
				 // and drops every queued operation, not only the child list request.
				 SecuRemoteSmart.BDA.isChildDevicePerform = false;
				 if (SecuRemoteSmart.BDA.operationQueue != null) {
					 SecuRemoteSmart.BDA.operationQueue.clear();
				 }
				 break;

		 }
	 }


    /*
     * Loads the stored camera settings for the device, then shows the Nest
     * snapshot or starts the video stream when the camera is on.
     */
    private void gotoLoadCamera(String serialNumber) {

        final CamInfo camList = appStorage.getDbhelper().getcamParam(serialNumber, null, true);
        // Without stored camera settings the shared status becomes "off" and camType keeps its
        // earlier value. The MJPEG stream then does not start.
        if(camList!=null){
            camType = camList.getCamType();
            SecuRemoteSmart.cameraAddress = camList.getCameraAddress();
            SecuRemoteSmart.cameraPort = camList.getCameraPort();
            SecuRemoteSmart.cameraUserName = camList.getCameraUserName();
            SecuRemoteSmart.cameraPassword = camList.getCameraPassword();
            SecuRemoteSmart.cameraPath = camList.getCameraPath();
            SecuRemoteSmart.forceFetch = camList.isForceFetch();
            SecuRemoteSmart.cameraType = camList.getCamType();
            SecuRemoteSmart.camerastatus = camList.getCamstatus();
            SecuRemoteSmart.cameraModel = camList.getCamModel();
            SecuRemoteSmart.cameraMName = camList.getCamModelName();
            SecuRemoteSmart.cameraTName = camList.getCamTypeName();
        }else{
            SecuRemoteSmart.camerastatus = "off";
        }
        ApacheUtils.printDebugLog(4, "FragmentHome => called loadCamonResume  with status is: " + SecuRemoteSmart.camerastatus + " Camera Type = " + camType);

        // Nothing restarts while a stream or snapshot is marked running. isVideorunn is cleared
        // only by the failure paths, loadNestCamera's caller or setCameraLogoImg.
        if (!isVideorunn){
            if(!appStorage.isNestLogin()){
                cameraLayoutSettings(2);
            }else {
                // Once Nest login, camera status, device id and snapshot URL are all present, this
                // branch returns. The MJPEG path below is never reached for that device, whatever
                // the network state.
                if(appStorage.getDbhelper().getNestCameraStatus(serialNumber)){
                    final String nestDeviceId = appStorage.getDbhelper().getFieldConnectedDevice("CameraDeviceID", serialNumber);
                    if(nestDeviceId!=null && nestDeviceId.length()>0){
                        final String url = appStorage.getDbhelper().getNestCameraSnapshotURL(nestDeviceId);
                        if(url!=null && url.length()>0){
                            appStorage.nestCameraURL = url;
                            if (ApacheUtils.isNetworkAvailable(fragmentContext)) {
                                if (appStorage.getDbhelper().isNestDeviceRunning(nestDeviceId)) {
                                    cameraLayoutSettings(2);
                                    loadNestCamera(serialNumber);
                                } else {
                                    isVideorunn = false;
                                    // This waits longer than the 10000 used by setCameraLogoImg.
                                    handlerProgressBar(32000);
                                    cameraLayoutSettings(3);
                                }
                            } else {
                                showCameraFailedMeg(false);
                                handlerProgressBar(32000);
                                isVideorunn =false;
                                if (mv != null) {
                                    mv.setBackgroundResource(R.drawable.smart_camera_logo);
                                }
                            }
                            return;
                        }
                    }
                }
                // The stored Nest URL is blanked whenever the Nest snapshot path is not taken.
                appStorage.nestCameraURL="";
            }

            if (SecuRemoteSmart.camerastatus != null && SecuRemoteSmart.camerastatus.equalsIgnoreCase("on")) {
                if (ApacheUtils.isNetworkAvailable(fragmentContext)){
                    if(layout_camera_progress!=null){
                        layout_camera_progress.setVisibility(View.VISIBLE);
                    }
                    MjpegView.isAllowFetchingCamera = true;
                    // The flag is set before execute so a second call cannot start a second stream
                    // task.
                    isVideorunn = true;
                    videotask = new VideoStreamStarterAsyncTask(fragmentContext);
                    videotask.execute();
                }else{
                    showCameraFailedMeg(false);
                    handlerProgressBar(32000);
                    isVideorunn =false;
                    if (mv != null) {
                        mv.setBackgroundResource(R.drawable.smart_camera_logo);
                    }
                }
            }
        }

    }

    private void loadNestCamera(String serialNumber){
        isVideorunn = true;
        // A pending progress runnable is removed so it cannot fire while the snapshot loads.
        if(progressbarRunnable!=null) {
            progressBarHandler.removeCallbacks(progressbarRunnable);
        }
        nestCameraAsyncTask = new DownloadImageFromInternet(serialNumber, appStorage.nestCameraURL);
        nestCameraAsyncTask.execute();
    }

    private void setCameraLogoImg(boolean isRestartCam){
        // Clearing the running flag lets the next gotoLoadCamera start the camera again.
        isVideorunn = false;
        if (layout_camera_progress != null && !layout_camera_progress.isShown()) {
            layout_camera_progress.setVisibility(View.VISIBLE);
        }
        handlerProgressBar(10000);
        if (SecuRemoteSmartApp.cameraFailedMeg) {
            showCameraFailedMeg(isRestartCam);
        }
        if (mv != null) {
            mv.setBackgroundResource(R.drawable.smart_camera_logo);
        }
    }

    private void showCameraFailedMeg(boolean isRestartCam) {
        if (layout_camera_progress != null) {
            layout_camera_progress.setVisibility(View.VISIBLE);
        }
        // The progress layout is shown even when this returns early. The toast appears only while
        // the app-state flag is set, this fragment's device is the home screen device and its
        // camera is enabled.
        if (!appStorage.checkSRAppState || !serialNumber.equalsIgnoreCase(SecuRemoteSmart.home_screen_device_name) || !FragmentHome.this.isCameraEnable) {
            return;
        }

        // Cleared so the message shows once until the flag is set again.
        SecuRemoteSmartApp.cameraFailedMeg = false;


        try {
            // Posted to the UI thread because this may run off it. A missing activity throws, and
            // that is swallowed.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ApacheUtils.showToast(fragmentContext, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "cant_contact_server").getValue(), Toast.LENGTH_SHORT);
                }
            });
        }
        catch (Exception exception){

        }

        }
 }
