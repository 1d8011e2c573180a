package com.pelmeren.securemotesmartapp.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.adapter.HomeDoorDevKitAdapter;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.NestInterface;
import com.pelmeren.securemotesmartapp.common.ScanRegisterDevicesInBackground;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.common.ValidateLogin;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.CamInfo;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class FragmentHome extends Fragment implements View.OnClickListener, HomeDoorDevKitAdapter.itemClickListener,
		ValidateLogin.OnvalidateSuccessListener, NestInterface, ScanRegisterDevicesInBackground.ScanCompletedListener {

	/**
	 * Static fields are shared by every FragmentHome page, not held per device.
	 */
	public static int dimmerChangeIntensity = 0;
	public static boolean isEOFoccured = true;

	ImageView imgSRNetworkStatus;
	private ImageView imgSRPConnection;
	private SecuRemoteSmartApp appStorage;


    private Context fragmentContext;
    private InputMethodManager inputMethodManager;

    //-----------------------------------------------------------------------------------------------
	// Camera Related Variable
	//-----------------------------------------------------------------------------------------------

	private View pagerView;
	private MessagesModel messagesModel, messagesModelProgress;
	private ProgressColors progressColors;
	public boolean isvideotaskrunning = false;
	private LinearLayout layout_camera_progress;

	private boolean isCameraEnable = false;


	private boolean isVideorunn = false;
	private int preProgress = 0;
	private boolean isTracking = false;
	private String serialNumber = "";
	private byte[] deviceDiagnosticsData = null;


	public final long MSG_DELAY = 1000;

	/**
	 * The string holds a %s placeholder for a name plus HTML tags, so it needs formatting and HTML
	 * rendering before display.
	 */
	private final String MSG_ISSUE_IN_ROUTER_SETTINGS = "Please see your router settings. If your router has been configured to assign static ip to SR Bridge then please assign that static ip to %s <u><font color=#0000ff>here</font></u>";
	private ImageView ivMotion;

	private final String MSG_ETH_CABLE_NOT_CONNECTED 	  = "Please make sure the Ethernet cable is connected with %s.";
	private final String MSG_INTERNET_NOT_CONNECTED 	  = "There is no internet connectivity. Please check your internet connection.";
	
	private final String MSG_SR_PORTAL_NOT_CONNECTED 	  = "Please <u><font color=#0000ff>submit an issue</font></u>";
	
	
	/**
	 * Values are milliseconds: 0 means no wait, and 60000 is 60 s.
	 */
	public final long ETHERNET_DELAY					  = 0;
	public final long INTERNET_DELAY					  = 60000;
	public final long SRP_DELAY						  = 60000;
	
	
	private ScanRegisterDevicesInBackground objScanRegDevInBg = null;
	
	
	/**
	 * The key must match the one read in onCreate. Otherwise serialNumber stays "" and no receiver
	 * is registered.
	 */
	public static FragmentHome newInstance(String srNumber) {
		FragmentHome fragment = new FragmentHome();
		Bundle args = new Bundle();
		args.putString("srdeviceserialnumber", srNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The dialog is cancelled only when it exists and is showing.
	 */
	private void dismissProgress() {
		if (progressColors != null && progressColors.isShowing())
			progressColors.cancel();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This relies on appStorage from onAttach and serialNumber from onCreate, both of which
		// run before onCreateView.
		getCamStatus(serialNumber);

		messagesModelProgress = SecuRemoteSmartApp.get(getActivity()).getScreenMessages("ProgressAndToast");
		messagesModel         = SecuRemoteSmartApp.get(getActivity()).getScreenMessages("commonMessages");
		pagerView = inflater.inflate(R.layout.pager_home_layout_new, container, false);
		intPager(serialNumber);

		return pagerView;
	}

	private int totalDBChild = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is retained across activity recreation, so onCreate runs once per fragment
		// and the receiver is registered once. It is registered only when a serial number argument
		// was supplied.
		setRetainInstance(true);
		if (getArguments() != null) {
			if (getArguments().getString("srdeviceserialnumber") != null) {
				serialNumber = getArguments().getString("srdeviceserialnumber");
				getActivity().registerReceiver(mGattUpdateReceiver, Utils.makeFragmentIntentFilter());
			}
		}

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		fragmentContext = context;
		appStorage = SecuRemoteSmartApp.get(fragmentContext);

		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void getCamStatus(String serailNumber) {
		// Nest camera status takes precedence when a Nest login exists. Otherwise the stored
		// camera record decides, with "on" compared case-insensitively. camType changes only when
		// a record is found and otherwise keeps its previous value.
		if (appStorage.getDbhelper().getNestCameraStatus(serailNumber) && appStorage.isNestLogin()) {
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FragmentHome", "Nest Camera is enable for - " + serailNumber);
			isCameraEnable = true;
		} else {
			CamInfo camInfo = appStorage.getDbhelper().getcamParam(serailNumber, null, true);

			if (camInfo != null) {
				camType = camInfo.getCamType();
				if (camInfo.getCamstatus().equalsIgnoreCase("on")) {
					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FragmentHome", "Camera is enable for - " + serailNumber);
					isCameraEnable = true;
				} else {
					isCameraEnable = false;
				}

				ApacheUtils.printDebugLog(Log.INFO, "FragmentHome => Camera Type = " + camType);
			} else {
				isCameraEnable = false;
			}
		}
	}

	// Sends the dimmer level once the user has paused on the seek bar.
	private Handler handlerDimmerLit = new Handler();
	private Runnable runnableDimmerLit = new Runnable() {

		@Override
		public void run() {
			if (isTracking)
				performCommand("Unlock");
		}
	};

	private Handler progressBarHandler = new Handler();
	private Runnable progressbarRunnable = new Runnable() {
		@Override
		public void run() {
			// A reconnect is attempted only after the camera progress layout exists.
			if (layout_camera_progress != null) {

				reConnectCamera();

			}
		}
	};

	Runnable runnableChildDevice = new Runnable() {
		@Override
		public void run() {

			// The child status is polled every DELAY_CHILD_COMMAND ms only while the connection
			// checks pass. As soon as one fails, the runnable stops rescheduling itself, and
			// something must post it again to resume.
			if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected() && SecuRemoteSmart.BDA.isConectionDone) {

				if (runnableChildDevice != null) {
					goToChildDevices();
					handlerChildCommand.postDelayed(runnableChildDevice, DELAY_CHILD_COMMAND);
				}
			}
		}
	};
	Handler handlerChildCommand = new Handler();

	// Time delay while reading the child device status.
	long DELAY_CHILD_COMMAND = 3000;



	private Handler srpConnectionCallback = new Handler();
	/**
	 * what values 1 to 3 set the matching image level, and anything else, including 0, sets level
	 * 0.
	 */
	private Handler srpConnectionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				imgSRPConnection.setImageLevel(1);
				break;
			case 2:
				imgSRPConnection.setImageLevel(2);
				break;
			case 3:
				imgSRPConnection.setImageLevel(3);
				break;
			default:
				imgSRPConnection.setImageLevel(0);
				break;

			}

		}
	};

	private int count = -1;
	private Runnable srpConnectionRunnable = new Runnable() {
		@Override
		public void run() {
			// The counter cycles 0, 1, 2, 3, 0, … with one step per second. Resetting to -1 before
			// the increment makes the step after 3 send 0, which the handler shows as image level
			// 0. The runnable reposts itself, so it keeps running until its callbacks are removed.
			if (count == 3)
				count = -1;
			count++;
			srpConnectionHandler.sendEmptyMessage(count);
			srpConnectionCallback.postDelayed(srpConnectionRunnable, 1000);
		}
	};

	private String camType = "0";

	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			dimmerChangeIntensity = seekBar.getProgress();
			// The final value is sent directly on release. isTracking is cleared only after the
			// send, so a debounced runnable that fires later sees false and does not send a second
			// time.
			performCommand("Unlock");
			isTracking = false;
			seekBar.setProgress(dimmerChangeIntensity);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			isTracking = true;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// This is a debounce. Each new value cancels the pending send and schedules another
			// 300 ms later. A send happens only while connected, with local auth enabled, and when
			// the value actually changed, so holding still on one value sends it once.
			dimmerChangeIntensity = seekBar.getProgress();
			if (SecuRemoteSmart.BDA.isConnected()
					&& appStorage.getDbhelper().isLocalAuthEnabled(SecuRemoteSmart.home_screen_device_name)
					&& preProgress != progress) {
				preProgress = progress;
				handlerDimmerLit.removeCallbacks(runnableDimmerLit);
				handlerDimmerLit.postDelayed(runnableDimmerLit, 300);
			}
			if (isTracking)
				seekBar.setProgress(dimmerChangeIntensity);
		}
	};


	public int iIsREInNW 				   = 0;
	public boolean isFailerMsgDisplay   = false;
	public boolean isRequiredSetupPreocess = false;
	public boolean isGotSRPFailed		   = false;
	public boolean isDelayRunnnig		   = false;
	
	private boolean isEthernetCheckDone   = false;
	private boolean isInternetCheckDone   = false;
	private boolean isSRPConnectionDone   = false;
	private boolean isModuleStateChecked  = false;
	private boolean isSignalChecked       = false;
	private boolean isBridgeSearchingDone = false;


	private boolean isReAuthorized	   = false;
	Handler handlerDelay = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Messages are dispatched on the string in msg.obj, and messages without an obj are
			// ignored. Unrecognised strings only clear isDelayRunnnig. "Searching Devices" clears
			// isFailerMsgDisplay but leaves isDelayRunnnig as it was.
			if(msg != null && msg.obj != null){

				ApacheUtils.printDebugLog(Log.WARN, "MyTest: @addDelay: Timer called. Message = " + msg.obj);

				if(msg.obj.equals("Searching Devices")) {
					isFailerMsgDisplay = false;
				}else if(msg.obj.equals("CallBack")) {
					// Nothing happens until diagnostics data has arrived. Until then the message
					// is dropped and isDelayRunnnig stays set.
					if (SecuRemoteSmart.home_screen_device_name != null && SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33") && deviceDiagnosticsData != null) {
						isDelayRunnnig = false;
						if(getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(appStorage.getDbhelper().isBridgeEthrNetMode(SecuRemoteSmart.home_screen_device_name))
										displaySetupImages(deviceDiagnosticsData, SecuRemoteSmart.home_screen_device_name);
									else
										displayCellularSetupImages(deviceDiagnosticsData, SecuRemoteSmart.home_screen_device_name);
								}
							});
						}
					}

				}else if(msg.obj.equals("RECallBack")) {

					if (SecuRemoteSmart.home_screen_device_name != null && SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01")) {

						isDelayRunnnig = false;

						ApacheUtils.printDebugLog(Log.WARN, "RE: RECallBack - getActivity() = " + getActivity());
						if(getActivity() != null){
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									displaySetupImagesRepeater(iIsREInNW, SecuRemoteSmart.home_screen_device_name);
								}
							});
						}

					}

				}else if(msg.obj.equals("Bridge_NOT_Found")) {

					if (SecuRemoteSmart.home_screen_device_name != null && SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01")) {

						isDelayRunnnig = false;

						isFailerMsgDisplay = false;

						// completeRESetup runs only when iIsREInNW is exactly 16. Any other value
						// just clears the two flags.
						if(iIsREInNW == 16){
							completeRESetup();
						}


					}

				}else if(msg.obj.equals("RE_Searching_devices")) {

					if (SecuRemoteSmart.home_screen_device_name != null && SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01")) {

						isDelayRunnnig = false;

						isFailerMsgDisplay = false;

						// Pending delay messages are removed before the setup screen is cleared,
						// so a queued callback cannot redraw it afterwards.
						removeDelayCallbacks();
						if(getActivity() != null){
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									setCallingChildDeviceHandler(false);
									goToClearSetup();
								}
							});
						}

					}

				}else {

					isDelayRunnnig = false;

				}
			}

		}
	};



	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

		@Override
		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		public void onReceive(Context context, final Intent intent) {
			final String action = intent.getAction();

			try {
				if ("com.pelmeren.hickorysmart.ACTION_DEVICE_CHANGED".equals(action)) {

					appStorage.isAllowToShowChildDevice = false;
					appStorage.isCalibrationAfterAutoFirmwareUpgrade = false;

					String whichType = "";
					// whichType starts as "", so the equalsIgnoreCase calls below never run on
					// null.
					if (intent.getStringExtra("whichtype") != null) {
						whichType = intent.getStringExtra("whichtype");
					}

					if (whichType != null) {

						if (whichType.equalsIgnoreCase("stopnestcamera") || whichType.equalsIgnoreCase("stopcamera")) {

							// This is posted to the current thread's queue, so it runs after the
							// rest of onReceive, including finalStopCamera below, and only then
							// refreshes the status icons and Nest state.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {

									if (imgSRNetworkStatus != null) {
										imgSRNetworkStatus.clearAnimation();
									}
									if (SecuRemoteSmart.home_screen_device_name != null && SecuRemoteSmart.home_screen_device_name.equalsIgnoreCase(serialNumber)) {
										 showSRNetworkAndSRDeviceStatus(serialNumber, true);

										if (appStorage.isNestLogin()) {

											if (appStorage.getNestUpdate() != null) {

												appStorage.getNestUpdate().initializeNestVariable(serialNumber); //Refresh nest variables after stop camera

												 updateNestUI(appStorage.getNestUpdate().isThermostateEnable, appStorage.getNestUpdate().isProtectEnable);
											}
										}
									}
								}
							}, 10);

						}

						if (SecuRemoteSmart.currentActivityContext != null) {
							if (SecuRemoteSmart.currentActivityContext instanceof SecuRemoteSmart) {
								if (whichType.equalsIgnoreCase("stopnestcamera")) {
									isVideorunn = false;

									finalStopCamera(true, true);
									handlerProgressBar(2500);
								} else if (whichType.equalsIgnoreCase("restartcamera")) {

									if (SecuRemoteSmart.home_screen_device_name != null
											&& SecuRemoteSmart.home_screen_device_name.equalsIgnoreCase(serialNumber)) {

										SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FragmentHome", "Restart camera.");

										FragmentHome.this.stopCamera(serialNumber, true);

										if (layout_camera_progress != null && !layout_camera_progress.isShown())
											layout_camera_progress.setVisibility(View.VISIBLE);
										handlerProgressBar(15000);

									}
								} else if (whichType.equalsIgnoreCase("stopcamera")) {

									isVideorunn = false;
									isvideotaskrunning = false;
									isEOFoccured = true;
									finalStopCamera(false, true);
									handlerProgressBar(2500);

								}
							}
						}
					}
				} else {
					// Every other action is handled only by the page whose serial matches the home
					// screen device, so other pages ignore it.
					if (SecuRemoteSmart.home_screen_device_name != null
							&& SecuRemoteSmart.home_screen_device_name.equalsIgnoreCase(serialNumber)) {
						updateSmartReceive(action, intent);
					}
				}

			} catch (Exception e) {

			}

		}

	};

	private Hashtable<String, String> htChild_Status = new Hashtable<String, String>();

	Handler handlerMotion = new Handler();
	int motionCounter = 0;

	boolean flagMotion = false;

	// Toggles the motion icon once a second, four times.
	Runnable runMotion = new Runnable() {

		@Override
		public void run() {

				// Starting from false, the icon shows motion1, motion, motion1, motion and ends on
				// motion with flagMotion false again. The counter is reset to 0 so the next
				// trigger gets four full toggles.
				if(!flagMotion)
				{
					flagMotion = true;
					ivMotion.setImageResource(R.drawable.motion1);
				}
				else
				{
					flagMotion = false;
					ivMotion.setImageResource(R.drawable.motion);
				}

				motionCounter++;

				if(motionCounter != 4)
					handlerMotion.postDelayed(runMotion,1000);
				else
				{
					handlerMotion.removeCallbacks(runMotion);
					motionCounter =0;
				}
		}
	};


	Handler handlerSetupTimeOut = new Handler();
	private Runnable setupTimeOutRunnable = new Runnable() {

		@Override
		public void run() {
			setUpProcessClear();
		}
	};

	List<String> lsTotalDBChild = new ArrayList<String>();
	
}
