package com.pelmeren.securemotesmartapp.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.pelmeren.securemotesmartapp.adapter.HomeDoorDevKitAdapter;
import com.pelmeren.securemotesmartapp.common.NestInterface;
import com.pelmeren.securemotesmartapp.common.ScanRegisterDevicesInBackground;
import com.pelmeren.securemotesmartapp.common.ValidateLogin;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.data.MjpegView;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.kyleduo.switchbutton.SwitchButton;
import java.util.Hashtable;
import java.util.List;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.model.CamInfo;
import java.util.ArrayList;
import android.view.MotionEvent;
import android.widget.Toast;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.model.DevKitModel;
import java.util.Arrays;
import com.pelmeren.securemotesmartapp.common.ClickSpan;
import com.pelmeren.securemotesmartapp.main.SubmitIssueActivity;
import com.pelmeren.securemotesmartapp.main.ValidateAdminDetails;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import com.pelmeren.securemotesmartapp.main.DialogActivity;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import android.content.pm.PackageManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import com.pelmeren.securemotesmartapp.bgservice.RemoteOperationService;
import com.pelmeren.securemotesmartapp.common.NestAPIUpdate;
import com.pelmeren.securemotesmartapp.main.NetworkConfiguration;
import com.pelmeren.securemotesmartapp.main.SecuRemoteCameraSetting;
import com.pelmeren.securemotesmartapp.model.NestUpdateRecordModel;
import android.graphics.drawable.Drawable;
import android.os.StrictMode;
import com.pelmeren.securemotesmartapp.data.MjpegForceFetcher;
import com.pelmeren.securemotesmartapp.data.MjpegInputStream;
import com.pelmeren.securemotesmartapp.model.ScanDeviceModel;
import java.io.InputStream;
import java.net.URL;

/**
 * Home screen for the selected bridge or repeater. It shows setup, connectivity and child-device
 * state based on pairing and the live connection in SecuRemoteSmart.BDA.
 *
 * Home screen fragment that builds the bridge and repeater child-device lists at runtime. Each row
 * is a LinearLayout tagged with String[]{name, ANT serial}, and rows are separated by plain
 * divider Views. Lookup and removal find rows by tag[1] and tell rows from dividers by whether a
 * child is a LinearLayout.
 *
 * Home screen fragment. Device broadcasts are routed through updateSmartReceive and drive the
 * bridge, repeater and setup views.
 *
 * Home screen fragment showing the status of bridge and repeater devices.
 *
 * Home screen fragment. It shows the dimmer, smart plug and dev kit widgets for the device in
 * SecuRemoteSmart.home_screen_device_name, and it receives clicks, login validation, Nest and
 * background scan callbacks.
 */
// Home screen: views, device and network state, and background tasks.
public class FragmentHome extends Fragment implements View.OnClickListener,
		HomeDoorDevKitAdapter.itemClickListener, ValidateLogin.OnvalidateSuccessListener, NestInterface, ScanRegisterDevicesInBackground.ScanCompletedListener{

	/**
	 * The dev kit images (ivProxi, ivMotor, ivSolenoid, ivMotion, ivWater) are bound only in
	 * findImageViews, which intPager calls when the camera is disabled, so they stay null while a
	 * camera is enabled. imgmotion is bound in initDefaultViews. For SRP-01 devices at firmware
	 * 20103 or later it is rebound to the copy in the energy layout, and later motion updates then
	 * act on that copy.
	 */
	private ImageView imgmotion, ivProxi, ivMotor, ivSolenoid, ivMotion,
			ivWater, ivCameraOption, iv_setup_images, iv_re_images;

	private ImageView ivRelay;
	private LinearLayout ll_acce;
	/**
	 * Intensity slider for SRS-01 and SRL-01 devices. Its change listener is attached only for
	 * those prefixes. setCurrentIntensity moves it to the intensity stored in the database, and
	 * the listener sends new values to the device.
	 */
	private SeekBar dimmerSeekBar;

	/**
	 * Local/remote access switch, where checked means remote. isAccessModeRemote mirrors the last
	 * accepted state, so a touch that setSwAccessMode refuses can snap the switch back to it.
	 */
	private SwitchButton swAccessMode;

	private View pagerView;

	// Text
	private TextView tv_kwatt_text;

	/**
	 * Network status row, shown for bridge devices by showSRNetworkAndSRDeviceStatus.
	 * imgSRNetworkStatus inside it shows a signal icon chosen in showLinkStatus from the stored
	 * signal strength, or a link-down image.
	 */
	RelativeLayout SRNetworkLayout;
	ImageView imgSRNetworkStatus;
	/**
	 * Connected and disconnected child sections of the bridge panel.
	 * showAndCheckListViewVisibility keeps the disconnected section hidden unless the connected
	 * section is visible and the disconnected list holds at least one row.
	 */
	LinearLayout  lay_bridge_connected_devices, lay_bridge_disconnected_devices;
	private LinearLayout lay_repeater_disconnected_devices;
	private RelativeLayout ll_Home_Segment;

	// Widgets View
	private LinearLayout homeLitWidget, homeRepeaterWidgets,
			homeSmartPlugWidgets, homeDevkitWidgets, homeDoorWidgets,
			layout_camera_widgets,home_plug_plus_energy,ll_BT_Status,home_bridge_widget_new;
	private RelativeLayout homePlugTemprature, home_plug_plus_temprature_energy;

	/**
	 * Obtained in onAttach. It is used to reopen the soft keyboard on the PIN field after a wrong
	 * PIN has been entered.
	 */
	private InputMethodManager inputMethodManager;
	private ImageView ivLight;
	private TextView tvTemp, tvhumidity, tvBattery, txtCurrent, txtWatt,
			txtkWatt, txtVoltage, tvXValue, tvYValue, tvZValue,
			txtTempraturedata, tvhumiditytext;
	private LinearLayout lltemprature, llhumidity, llbattery, ll_home_widgets,ll_home_widgetpp,
			layout_camera_progress;
	private GridView devKitGrid;
	/**
	 * Alarm player for the dev kit water sensor. waterDetected creates it on the first detection
	 * and sets it to loop. When the sensor reports zero again it is stopped, released and set back
	 * to null, so the next detection builds a fresh player.
	 */
	private MediaPlayer mp = null;
	/**
	 * Application object fetched in onAttach. Because onAttach runs before onCreate and
	 * onCreateView, getCamStatus and intPager can already read the database helper and shared
	 * flags through it.
	 */
	private SecuRemoteSmartApp appStorage;
	/**
	 * Created by validateLoginOnline and kept as a field so that onActivityResult can pass request
	 * code 27 to its fingerprint validator.
	 */
	private ValidateLogin validateLogin = null;
	private Typeface myTypeface;
	/**
	 * Message sets loaded in onCreateView. messagesModelProgress holds toast and progress texts
	 * and messagesModel holds common alert texts. Utils.getMessagesByKey looks entries up by key
	 * string.
	 */
	private MessagesModel messagesModel,messagesModelProgress;
    /**
     * Progress dialog used by showProgressBar, which creates a new one only when none is showing.
     * dismissProgress cancels it, which happens for example on the disconnect timer and when a
     * repeater reports network code 0.
     */
    private ProgressColors progressColors;
	private LinearLayout ll_camera_panel;

	/**
	 * Running MJPEG start task. finalStopCamera cancels it only while its status is RUNNING.
	 */
	private VideoStreamStarterAsyncTask videotask = null;
	/**
	 * Set true by the stream task's constructor and by each snapshot download, and cleared by
	 * stopCamera and by task cancellation. doInBackground skips the stream pull when it is false,
	 * and the snapshot loop keeps going only while it is true.
	 */
	public boolean isvideotaskrunning = false;

	/**
	 * MJPEG preview view, bound only when the camera is enabled. The stream task feeds it frames,
	 * and the snapshot task sets the downloaded image as its background. The camera logo becomes
	 * its background whenever nothing is being shown.
	 */
	public MjpegView mv = null;

	/**
	 * User PIN dialog. It is kept as a field together with edtAskPin so that the invalid-PIN alert
	 * can clear and refocus the field after it closes.
	 */
	private Dialog userPinDialog;
	private Context fragmentContext;
	private EditText edtAskPin;

	/**
	 * Last slider value that scheduled a dimmer send. onProgressChanged reschedules the send only
	 * when the value differs from this one, so repeated callbacks for the same position do not
	 * reset the timer.
	 */
	private int preProgress = 0;
	private TextView txt_click_to_connect;
	/**
	 * Setup status texts for the bridge (tv_msgs) and the repeater (tv_re_msgs). tv_msgs carries
	 * an Integer tag holding the step number last shown. The setup stage checks compare that tag
	 * (below 2, 3 or 4) so a step is not shown again once a later one has been reached.
	 */
	private TextView tv_msgs, tv_re_msgs;
	/**
	 * Serial number of the device this fragment shows. It is read from the arguments in onCreate
	 * and stays empty until then. Every broadcast other than device-changed is acted on only when
	 * this value equals SecuRemoteSmart.home_screen_device_name.
	 */
	private String serialNumber = "";
	/**
	 * isCameraEnable is decided once, in getCamStatus. isTracking is true while the dimmer slider
	 * is being dragged. isVideorunn is true once a stream or snapshot loop has been started, and
	 * gotoLoadCamera checks it before starting another.
	 */
	private boolean isCameraEnable = false,isTracking = false,isVideorunn=false;
	/**
	 * Frame animation for the smart plug motion icon. animatePP replaces it on each detection, and
	 * a five-second timer stops it and restores the static icon.
	 */
	private AnimationDrawable animation;

	private ImageView ivStatus;
	// Proxy Data View
	private LinearLayout ll_proxy_association;
	/**
	 * Proxy association text for SRE-02 repeaters. It is filled from the database and refreshed in
	 * onResume, and the row holding it is shown only while the device is connected.
	 */
	private TextView txt_proxy_associated;
	private View view_divider_proxy_associated;

	// Re-Setup Button
	private LinearLayout ll_re_setup,ll_bridge_setup,ll_repeater_child_devices,ll_repeater_list_child_devices,ll_bridge_Device_list,  ll_bridge_disconnDevice_list, ll_bridge_info;


	/**
	 * Static so that the static updateStatus can set it from a status packet. onResume then passes
	 * it to updateStatusNonStatic to redraw the status image of a new dev kit.
	 */
	private static boolean isPressed = false;
	/**
	 * Last accepted access mode. setSwAccessMode writes it only when the change goes through, and
	 * segmentUILoad writes it whenever it sets the switch.
	 */
	private boolean isAccessModeRemote = false;

	/**
	 * Power factor from the energy packet. It is used only as a factor in aFloatWatt.
	 */
	private float dataPowerFact;

	/**
	 * Power shown in the watt field. displayEnergyData computes it as voltage times current times
	 * power factor and makes it non-negative. The disconnect timer resets it, together with the
	 * three values below, to zero.
	 */
	private float aFloatWatt = 0;
	private float dataVoltage = 0;
	private float dataCurrent = 0;
	private float dataWatt = 0;

	/**
	 * Last raw packet received for each dev kit sensor. onClick passes them as the "value" extra
	 * to the matching detail screen, so a screen opened before any packet arrives receives null.
	 */
	private byte[] convertValueStatus = null;
	private byte[] convertValueHumdity = null;
	private byte[] convertValueTemp = null;
	private byte[] convertValueAcc = null;
	private byte[] convertValuemotion = null;
	private byte[] convertValuewater = null;
	private byte[] convertValueBattery = null;
	/**
	 * Child-list bytes accumulated across packets by loadData. The first packet is kept whole,
	 * header included, and later packets add only their entries. It is set back to null after the
	 * list is applied and on the disconnect timer.
	 */
	private byte[] totalChildData = null;

	/**
	 * Last bridge diagnostics payload. The "CallBack" timer in handlerDelay re-runs the setup
	 * display with it, so it must be kept after parsing.
	 */
	private byte[] deviceDiagnosticsData=null;
	/**
	 * Repeater counterpart of deviceDiagnosticsData. The code shown never assigns it.
	 */
	private byte[] deviceRepeaterDiagnosticsData=null;

	/**
	 * isSetupRunning is true while a setup step is on screen. Many view updates check it so they
	 * do not disturb the setup panel, and goToClearSetup and timeOutSetupProcess reset it.
	 */
	boolean isPairedDone = false,  isSetupRunning = false;

	/**
	 * Parent entry (device type 1) from repeater and bridge notifications. It holds ANTRSSI as an
	 * int from 0 to 255, ParentName, IsDeviceInANTNetwork and AntSR. A copy is pushed to
	 * Utils.setChar2c08Data after every update.
	 */
	Hashtable<String, Object> htMasterKey_Value = new Hashtable<String, Object>();
	/**
	 * Per-child entries keyed by upper-case ANT serial, each holding ANTRSSI as a raw Byte, Alias,
	 * AntSR, IsDeviceInANTNetwork and ShowTower. Child rows read it to draw the signal icon or the
	 * dBm text. Tapping a row flips ShowTower here and pushes a copy to Utils.
	 */
	Hashtable<String,Hashtable<String,Object>> htSlaveKey_Value = new Hashtable<String,Hashtable<String,Object>>();
	/**
	 * Background scan started during setup. It is non-null only while a scan is active:
	 * stopBgScanning stops it and sets it back to null, and the setup code checks for null so it
	 * does not start a second scan.
	 */
	private ScanRegisterDevicesInBackground objScanRegDevInBg;


	/**
	 * Number of power or repeater children expected from the database, counted by
	 * timeOutSetupProcess. parseNotifiedData completes setup when the number of children found
	 * equals it and the found list contains every expected serial.
	 */
	private int totalDBChild;
	private LinearLayout homeBridgeWidgets;
	/**
	 * Placeholder texts shown instead of empty child lists. Each is visible exactly when its list
	 * has no rows, as set by updateBridgeChildListViews and updateChildData.
	 */
	private TextView txtRepeaterChildStatus,txt_bridge_child_status, txt_bridge_disconnectchild_status;

	public static boolean isNetworkEstablishedAlready = false;

	/**
	 * Dimmer intensity from 0 to 100, sent as a single byte. It is static, and is set by slider
	 * moves, by the dimmer toggle button and from the stored intensity.
	 */
	public static int dimmerChangeIntensity = 0;
	/**
	 * Static flag that is true when no MJPEG stream is delivering frames. stopCamera sets it, and
	 * a successful stream start clears it. gotoNavigate opens the camera settings only while a
	 * stream is running and this flag is false.
	 */
	public static boolean isEOFoccured = true;


	/**
	 * Layout shown in place of the camera widgets when the Nest camera is reported as not running.
	 * Tapping it opens the camera in the same way as tapping the preview.
	 */
	private LinearLayout layout_nest_camera_offline;
	/**
	 * Portal connection icon and message row of the bridge panel. setSRPortalConnectivity picks
	 * the icon, and showHideSRPConnection shows the row only when there is a message.
	 */
	private ImageView imgSRPConnection;
	private LinearLayout srpConnectionLayout;
	private TextView txtSRPConnection;
	/**
	 * Internet row of the bridge panel. showHideInternetConnectivity hides it whenever the message
	 * is blank.
	 */
	private LinearLayout internetConnectivityLayout;
	private ImageView imgInternetConnectivity;
	private TextView txtInternetConnectivity, txtInternetConnectivityStatus;
	private TextView txtEthernetNode;
	private ImageView imgRepeaterInNW,imgBTConnectivity;
	private ImageView imgRepeaterParent;
	private TextView txtRepeaterParent, txtRepeaterInNW;
	/**
	 * Ethernet details filled by parseData from the bridge network configuration. They are set to
	 * "-" when no configuration data is available.
	 */
	private TextView txtIpAddress, txtSubnetMask, txtDefaultGateway,txtRepeaterNWStatus;
	
	/**
	 * Row reused in ethernet mode to report cable connectivity. setConfigurations shows its status
	 * child only when the cable check fails.
	 */
	private TextView txtCellularModuleState;
	private LinearLayout ll_cellular_state,ll_cellular_state_status;


	/*Cellular Module*/
	
	private ImageView imgCellularModuleState;
	/**
	 * Cellular strength icon, stepped through image levels 0 to 5 by setConfigurations for bridges
	 * that are not in ethernet mode.
	 */
	private ImageView imgCellularModuleStrength;
	private TextView txtCellularModuleMeg;
	private TextView txtCellularModuleStrength;
	

	/**
	 * Pass flags for the setup stages. Each one is set on the first diagnostics pass that finds
	 * its stage healthy, and cleared when that stage or an earlier one fails. A later pass can
	 * therefore tell a fresh success, which waits for a one-second "CallBack", from one that has
	 * already been acknowledged.
	 */
	private boolean isEthernetCheckDone;
	private boolean isInternetCheckDone;
	private boolean isSRPConnectionDone;
	private boolean isModuleStateChecked;
	private boolean isSignalChecked;
	private boolean isBridgeSearchingDone;

	/**
	 * Set once the bridge has authorized the repeater (network code 0) or a child scan result has
	 * arrived. It is cleared on GATT connect, on code 16 and when authorization fails, and
	 * completing repeater setup requires it.
	 */
	private boolean isReAuthorized;

	/**
	 * Last network state byte from a repeater notification. The "RECallBack" and
	 * "Bridge_NOT_Found" timers read it, with code 16 finishing setup when the bridge is still not
	 * found.
	 */
	public int iIsREInNW;
	
	//This is for Nest camera
	public DownloadImageFromInternet nestCameraAsyncTask;

	/**
	 * Nest widgets, bound lazily by NestHomeSccrenLayoutSettgins the first time it runs.
	 */
	ImageView nestLedColor;
	RelativeLayout nestLayout;
	TextView txtNestTem;
	
	/**
	 * isFailerMsgDisplay is true while a setup or failure message fills the setup view.
	 * isRequiredSetupPreocess is decided by checkSetupProcessRequirement. isGotSRPFailed records
	 * that some stage failed since the last search, which decides whether a later success finishes
	 * setup directly or searches for devices first.
	 */
	public  boolean isFailerMsgDisplay,isRequiredSetupPreocess,isGotSRPFailed;
	/**
	 * True while a stage timer from addDelay is pending. Stage checks do not redraw while it is
	 * set, and handlerDelay clears it when most timers fire, letting the next diagnostics pass
	 * move on.
	 */
	public boolean isDelayRunnnig;
	/**
	 * Counter and toggle for runMotion. The counter counts icon swaps and the toggle picks which
	 * motion frame comes next.
	 */
	int motionCounter;
	boolean flagMotion;


	public final long MSG_DELAY = 1000;

	private final String MSG_ISSUE_IN_ROUTER_SETTINGS = "Please see your router settings. If your router has been configured to assign static ip to SR Bridge then please assign that static ip to %s <u><font color=#0000ff>here</font></u>";

	private final String MSG_ETH_CABLE_NOT_CONNECTED 	  = "Please make sure the Ethernet cable is connected with %s.";
	private final String MSG_INTERNET_NOT_CONNECTED 	  = "There is no internet connectivity. Please check your internet connection.";
	
	private final String MSG_SR_PORTAL_NOT_CONNECTED 	  = "Please <u><font color=#0000ff>submit an issue</font></u>";
	
	
	public final long ETHERNET_DELAY					  = 0;
	public final long INTERNET_DELAY					  = 60000;
	public final long SRP_DELAY						  = 60000;
	
	
	/**
	 * Stores the serial under "srdeviceserialnumber". onCreate reads it back and registers the
	 * receiver only when it is present, so a fragment created without this key never receives
	 * device broadcasts.
	 */
	public static FragmentHome newInstance(String srNumber) {
		FragmentHome fragment = new FragmentHome();
		Bundle args = new Bundle();
		args.putString("srdeviceserialnumber", srNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Cancels the progress dialog only when one exists and is showing, so calling it with no
	 * dialog does nothing.
	 */
	private void dismissProgress() {
		if (progressColors != null && progressColors.isShowing())
			progressColors.cancel();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getCamStatus must run before intPager because intPager chooses between the camera and
		// non-camera layouts from isCameraEnable. onCreate has already filled serialNumber, since
		// it runs before onCreateView.
		getCamStatus(serialNumber);

		// The message sets are loaded before the pager is built, so the click and touch listeners
		// set up there can look texts up by key.
		messagesModelProgress = SecuRemoteSmartApp.get(getActivity()).getScreenMessages("ProgressAndToast");
		messagesModel         = SecuRemoteSmartApp.get(getActivity()).getScreenMessages("commonMessages");
		pagerView = inflater.inflate(R.layout.pager_home_layout_new, container, false);
		intPager(serialNumber);

		return pagerView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setRetainInstance(true) keeps this instance, and therefore the registered receiver and
		// the handler timers, across configuration changes. The receiver is registered here and
		// unregistered in onDestroy.
		super.onCreate(savedInstanceState);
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

		// The context and application object are captured here. Every later step, including
		// getCamStatus in onCreateView, depends on appStorage being set before it runs.
		fragmentContext = context;
		appStorage = SecuRemoteSmartApp.get(fragmentContext);

		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Decides isCameraEnable for the serial. A Nest camera flagged in the database wins when the
	 * user is logged in to Nest. Otherwise the stored camera parameters enable the camera only
	 * when their status is "on", ignoring case, and camType is remembered for camera navigation.
	 * With no stored parameters the camera stays disabled.
	 */
	private void getCamStatus(String serailNumber) {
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
	/**
	 * Sends the dimmer level 300 ms after the last slider change. It sends only while the slider
	 * is still held, so releasing it before the delay leaves onStopTrackingTouch to send the final
	 * value. For example, dragging to 40, pausing and then releasing at 55 sends 40 and then 55.
	 */
	private Runnable runnableDimmerLit = new Runnable() {

		@Override
		public void run() {
			if (isTracking)
				performCommand("Unlock");
		}
	};

	private Handler progressBarHandler = new Handler();
	/**
	 * Camera retry step posted by handlerProgressBar. reConnectCamera reschedules it 32 s ahead
	 * for the home-screen device, so the retries repeat until a successful start removes the
	 * pending callback.
	 */
	private Runnable progressbarRunnable = new Runnable() {
		@Override
		public void run() {
			if (layout_camera_progress != null) {

				reConnectCamera();

			}
		}
	};

	/**
	 * Repeated child-list request for repeaters. Each run sends a request and reposts itself after
	 * DELAY_CHILD_COMMAND, but only while the device is connected and its connection is done.
	 * Otherwise it does not repost, which ends the loop. setCallingChildDeviceHandler starts and
	 * cancels it.
	 */
	Runnable runnableChildDevice = new Runnable() {
		@Override
		public void run() {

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



	/**
	 * srpConnectionRunnable and srpConnectionHandler cycle the portal icon through image levels 0
	 * to 3 once a second, a message at a time.
	 */
	private Handler srpConnectionCallback = new Handler();
	private Handler srpConnectionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Levels 1 to 3 are used as they are, and any other message code, including 0, shows
			// level 0.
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
			// count runs 0, 1, 2, 3 and then wraps: at 3 it is reset to -1 and the increment
			// brings it back to 0, so message codes repeat with a period of four seconds.
			if (count == 3)
				count = -1;
			count++;
			srpConnectionHandler.sendEmptyMessage(count);
			srpConnectionCallback.postDelayed(srpConnectionRunnable, 1000);
		}
	};

	private String camType = "0";

	/**
	 * Dimmer slider listener. Dragging schedules debounced sends, and releasing sends at once.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// On release the final position is stored and sent straight away, and then tracking is
			// cleared so that runnableDimmerLit, if it fires later, sends nothing more.
			dimmerChangeIntensity = seekBar.getProgress();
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
			// A send is rescheduled only when the device is connected, local authentication is
			// enabled for it and the value has changed. Each change cancels the pending send, so
			// only a 300 ms pause sends.
			dimmerChangeIntensity = seekBar.getProgress();
			if (SecuRemoteSmart.BDA.isConnected()
					&& appStorage.getDbhelper().isLocalAuthEnabled(SecuRemoteSmart.home_screen_device_name)
					&& preProgress != progress) {
				preProgress = progress;
				handlerDimmerLit.removeCallbacks(runnableDimmerLit);
				handlerDimmerLit.postDelayed(runnableDimmerLit, 300);
			}
			// While the user drags, the slider is pinned to the stored intensity value.
			if (isTracking)
				seekBar.setProgress(dimmerChangeIntensity);
		}
	};
	/**
	 * Stage timer for setup. addDelay posts messages whose obj is a label string. Labels not
	 * matched here, such as "Internet Wait" or "SRP Failed", fall to the last branch, which only
	 * clears isDelayRunnnig so the next diagnostics pass may move the setup on.
	 */
	Handler handlerDelay = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if(msg != null && msg.obj != null){

				ApacheUtils.printDebugLog(Log.WARN, "MyTest: @addDelay: Timer called. Message = " + msg.obj);

				// End of the 60-second device search. Clearing the failure flag lets the next
				// diagnostics pass finish setup instead of searching again.
				if(msg.obj.equals("Searching Devices")) {
					isFailerMsgDisplay = false;
				}else if(msg.obj.equals("CallBack")) {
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

					// Repeater follow-up: the stage display is run again with the last network
					// code reported by the repeater.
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

						// When the repeater still reports code 16 after the two-second wait, setup
						// is finished rather than left on the not-found message.
						if(iIsREInNW == 16){
							completeRESetup();
						}


					}

				}else if(msg.obj.equals("RE_Searching_devices")) {

					if (SecuRemoteSmart.home_screen_device_name != null && SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01")) {

						isDelayRunnnig = false;

						isFailerMsgDisplay = false;

						// End of the repeater device search. Pending timers are cancelled,
						// periodic child polling is stopped, and goToClearSetup restores the
						// normal panel and requests the child list.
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



	/**
	 * Receives every action in Utils.makeFragmentIntentFilter. Device-changed intents are handled
	 * for any serial. All other actions reach updateSmartReceive only when this fragment's serial
	 * is the current home-screen device, so other FragmentHome instances ignore them.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

		@Override
		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		public void onReceive(Context context, final Intent intent) {
			final String action = intent.getAction();

			try {
				if ("com.pelmeren.hickorysmart.ACTION_DEVICE_CHANGED".equals(action)) {

					// Every device change resets these two application flags before the
					// "whichtype" extra is examined.
					appStorage.isAllowToShowChildDevice = false;
					appStorage.isCalibrationAfterAutoFirmwareUpgrade = false;

					String whichType = "";
					if (intent.getStringExtra("whichtype") != null) {
						whichType = intent.getStringExtra("whichtype");
					}

					if (whichType != null) {

						// After a camera stop, and 10 ms later, this fragment refreshes the
						// network status and the Nest values and widgets, but only if it still
						// shows the home-screen device.
						if (whichType.equalsIgnoreCase("stopnestcamera") || whichType.equalsIgnoreCase("stopcamera")) {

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

						// Camera start and stop requests are applied only while the current
						// activity is SecuRemoteSmart.
						if (SecuRemoteSmart.currentActivityContext != null) {
							if (SecuRemoteSmart.currentActivityContext instanceof SecuRemoteSmart) {
								// Stops the snapshot loop. finalStopCamera shows the logo and
								// schedules a retry, and the next line moves that retry to 2.5 s.
								if (whichType.equalsIgnoreCase("stopnestcamera")) {
									isVideorunn = false;

									finalStopCamera(true, true);
									handlerProgressBar(2500);
								} else if (whichType.equalsIgnoreCase("restartcamera")) {

									if (SecuRemoteSmart.home_screen_device_name != null
											&& SecuRemoteSmart.home_screen_device_name.equalsIgnoreCase(serialNumber)) {

										SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FragmentHome", "Restart camera.");

										// Restart: the stream is stopped, the progress layout is
										// shown, and a new start is attempted 15 s later through
										// the retry runnable.
										FragmentHome.this.stopCamera(serialNumber, true);

										if (layout_camera_progress != null && !layout_camera_progress.isShown())
											layout_camera_progress.setVisibility(View.VISIBLE);
										handlerProgressBar(15000);

									}
								} else if (whichType.equalsIgnoreCase("stopcamera")) {

									// Plain stop: all stream flags are reset before the MJPEG view
									// is stopped, and a retry is scheduled after 2.5 s.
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
					if (SecuRemoteSmart.home_screen_device_name != null
							&& SecuRemoteSmart.home_screen_device_name.equalsIgnoreCase(serialNumber)) {
						updateSmartReceive(action, intent);
					}
				}

			} catch (Exception e) {

			}

		}

	};

	/**
	 * Child status by ANT serial, either "Active" or "InActive".
	 * addUpdateChildDeviceToViewBridgeConnected adds a new connected row only when the entry is
	 * "Active" or the data comes from the server list.
	 */
	private Hashtable<String, String> htChild_Status = new Hashtable<String, String>();

	Handler handlerMotion = new Handler();

	// Toggles the motion icon once a second, four times.
	Runnable runMotion = new Runnable() {

		@Override
		public void run() {

				// Swaps the motion icon between two frames. The counter stops the loop after four
				// runs, one second apart, and is reset to zero so that animateMotionTemp can start
				// it again.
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


	/**
	 * Timer for the setup timeout. startTimerForNetworkSetUp(true, ...) posts it,
	 * setUpProcessClear cancels it, and when it fires it runs setUpProcessClear.
	 */
	Handler handlerSetupTimeOut = new Handler();
	private Runnable setupTimeOutRunnable = new Runnable() {

		@Override
		public void run() {
			setUpProcessClear();
		}
	};

	/**
	 * Expected ANT serials of power and repeater children, filled by timeOutSetupProcess and
	 * compared with the found list in parseNotifiedData.
	 */
	List<String> lsTotalDBChild = new ArrayList<String>();
    /**
     * Command buttons. intPager swaps their images by device type, and they may be rebound to the
     * energy-layout copies for newer SRP-01 plugs.
     */
    private ImageView btnunlock, btnlock;

    /**
     * Initialize views(Component[Btn,txt,images etc]) objects for SmartPlug
     */

    private void initDefaultViews() {

        // Binds the views shared by every device type from pagerView. It must run before
        // initListeners and the rest of intPager, which use these fields.
        homeDoorWidgets = (LinearLayout) pagerView.findViewById(R.id.home_door_widgets);
        home_plug_plus_energy = (LinearLayout) pagerView.findViewById(R.id.home_plug_plus_energy);
        ll_home_widgetpp = (LinearLayout) pagerView.findViewById(R.id.ll_home_widgetpp);
        homeDevkitWidgets = (LinearLayout) pagerView.findViewById(R.id.home_devkit_grid);
        homeBridgeWidgets = (LinearLayout) pagerView.findViewById(R.id.home_bridge_widget);
        home_bridge_widget_new = (LinearLayout) pagerView.findViewById(R.id.home_bridge_widget_new);
        lay_bridge_connected_devices = (LinearLayout) pagerView.findViewById(R.id.lay_bridge_connected_devices);
        lay_bridge_disconnected_devices = (LinearLayout) pagerView.findViewById(R.id.lay_bridge_disconnected_devices);
        homeRepeaterWidgets = (LinearLayout) pagerView.findViewById(R.id.home_repeater_widget);
        SRNetworkLayout = (RelativeLayout) pagerView.findViewById(R.id.ll_home_network_status);
        homeSmartPlugWidgets = (LinearLayout) pagerView.findViewById(R.id.home_plug_plus);
        homePlugTemprature = (RelativeLayout) pagerView.findViewById(R.id.home_plug_plus_temprature);
        home_plug_plus_temprature_energy = (RelativeLayout) pagerView
                .findViewById(R.id.home_plug_plus_temprature_energy);
        ll_home_widgets = (LinearLayout) pagerView.findViewById(R.id.home_door);
        ll_camera_panel = (LinearLayout) pagerView.findViewById(R.id.ll_camera_panel);
        ll_Home_Segment = (RelativeLayout) pagerView.findViewById(R.id.home_ble_wifi_segment);
        homeLitWidget = (LinearLayout) pagerView.findViewById(R.id.home_intensity);
        dimmerSeekBar = (SeekBar) pagerView.findViewById(R.id.seekbar_intensity);
        ivCameraOption = (ImageView) pagerView.findViewById(R.id.iv_camera_option);
        btnunlock = (ImageView) pagerView.findViewById(R.id.unlockDoor);
        btnlock = (ImageView) pagerView.findViewById(R.id.lockDoor);
        imgmotion = (ImageView) pagerView.findViewById(R.id.plug_motion);
        imgSRNetworkStatus = (ImageView) pagerView.findViewById(R.id.iv_nw_status);
        txtTempraturedata = (TextView) pagerView.findViewById(R.id.txttempraturedata);
        swAccessMode = (SwitchButton) pagerView.findViewById(R.id.switch_access_mode);
        tv_msgs = (TextView) pagerView.findViewById(R.id.tv_msgs);
        // Tag 0 means that no setup step has been shown yet.
        tv_msgs.setTag(0);
        tv_re_msgs = (TextView) pagerView.findViewById(R.id.tv_re_msgs);
        iv_setup_images = (ImageView) pagerView.findViewById(R.id.iv_setup_images);
        iv_re_images = (ImageView) pagerView.findViewById(R.id.iv_re_images);
        txt_click_to_connect = (TextView) pagerView.findViewById(R.id.txt_repeater_click_to_connect);
        txt_proxy_associated = (TextView) pagerView.findViewById(R.id.txt_proxy_associated);
        ll_proxy_association = (LinearLayout) pagerView.findViewById(R.id.ll_proxy_association);
        view_divider_proxy_associated = pagerView.findViewById(R.id.divider_proxy_associated);

    }

    /**
     * Sets the click and touch listeners of the home widgets
     */
    private void initListeners() {

        // Attaches the listeners to the views bound in initDefaultViews. Views rebound later get
        // their listeners where they are rebound.
        ivCameraOption.setOnClickListener(this);
        btnlock.setOnClickListener(this);
        btnunlock.setOnClickListener(this);
        swAccessMode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // On finger-up the check waits 5 ms, so the switch has already toggled, and then
                // compares the new state with the last accepted mode. If they are equal the state
                // is asserted again; otherwise setSwAccessMode decides whether to accept it.
                // Returning false lets the switch handle the touch itself.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (swAccessMode.isChecked() == isAccessModeRemote) {
                                swAccessMode.setCheckedImmediately(isAccessModeRemote);
                                ApacheUtils.printDebugLog(Log.INFO, "Switch :: onTouch = No change Required :: Reset to - " + ((isAccessModeRemote) ? "Remote" : "Local"));
                            } else {
                                setSwAccessMode(swAccessMode.isChecked());
                                ApacheUtils.printDebugLog(Log.INFO, "Switch :: onTouch = State Changed :: Set to - " + ((swAccessMode.isChecked()) ? "Remote" : "Local"));
                            }
                        }
                    }, 5);
                }
                return false;
            }
        });
        // Tapping the repeater prompt broadcasts ACTION_TAP_STATUS_BUTTON for another component to
        // act on.
        txt_click_to_connect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_TAP_STATUS_BUTTON");
                getActivity().sendBroadcast(intent);
            }
        });
    }

    /**
     * Applies an access-mode change. "1" (remote) or "0" (local) is stored through
     * segmentSettings. Switching to remote is refused, with a toast and the switch reverted, when
     * the device is connected or a local operation is running but its connection is not yet done.
     * A remote operation in progress lets the change through at once.
     */
    private void setSwAccessMode(boolean isRemoteModeEnabled) {

        ApacheUtils.printDebugLog(Log.INFO, "Switch :: setSwAccessMode = State Changed :: Set to - " + ((isRemoteModeEnabled) ? "Remote" : "Local"));
        if (isRemoteModeEnabled) {
            if (appStorage.isRemoteOperationInProgress) {
                segmentSettings("1");
            } else {
                if (SecuRemoteSmart.BDA != null && (SecuRemoteSmart.BDA.isConnected() || SecuRemoteSmart.BDA.isLocalOpeRunning())) {
                    if (!SecuRemoteSmart.BDA.isConectionDone) {
                        ApacheUtils.showToast(fragmentContext, (Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_app_running_local_operation").getValue()), Toast.LENGTH_SHORT);
                        swAccessMode.setCheckedImmediately(isAccessModeRemote);
                        ApacheUtils.printDebugLog(Log.INFO, "Switch :: setSwAccessMode :: Local Operation is in Progress");
                        return;
                    } else {
                        segmentSettings("1");
                    }
                } else
                    segmentSettings("1");
            }
        } else
            segmentSettings("0");
        // Reached only when the change was accepted; the refused path returns early and leaves the
        // old mode in place.
        isAccessModeRemote = isRemoteModeEnabled;
    }

    /**
     * Builds the screen for one serial. It binds shared views and listeners, then either the
     * camera layout or the dev kit, bridge and repeater views. It then sets the segment-switch tag
     * and visibility, the SRP-01 energy panel, the per-prefix button images, and finally the
     * bridge or repeater panel, which overrides what was set before.
     */
    private void intPager(String serailNumber) {

        initDefaultViews();
        initListeners();
        if (isCameraEnable) {

            mv = (MjpegView) pagerView.findViewById(R.id.mjpegViewPreview);
            mv.setOnClickListener(this);

            // When the stored state says the camera panel is hidden, a click is simulated on the
            // option button so that onClick stores and applies the state. Otherwise the panel is
            // shown, and passing "CameraHidden" as the current state makes setUIWithCamera switch
            // it to shown and start the camera.
            if (!appStorage.getDbhelper().isCameraStateVisible(serialNumber)) {
                ivCameraOption.callOnClick();
            } else {
                ll_camera_panel.setVisibility(View.VISIBLE);

                if (serailNumber.startsWith("SRS-01") || serailNumber.startsWith("SRL-01")) {

                    ll_home_widgets.setOrientation(LinearLayout.VERTICAL);

                } else {

                    ll_home_widgets.setOrientation(LinearLayout.HORIZONTAL);

                }
                setUIWithCamera(true,
                        appStorage.getDbhelper().isCameraStateVisible(serialNumber) ? "CameraHidden" : "CameraVisible");
            }

            homeSmartPlugWidgets.setOrientation(LinearLayout.VERTICAL);
            layout_camera_progress = (LinearLayout) pagerView.findViewById(R.id.layout_progress_camera_snapshots);
            layout_camera_progress.setVisibility(View.GONE);
            cameraLayoutSettings(1);//Load Camera layout with widgets default.
        } else {

            homeSmartPlugWidgets.setOrientation(LinearLayout.HORIZONTAL);
            devKitGrid = (GridView) pagerView.findViewById(R.id.grid);
            findImageViews(pagerView);
            if (serailNumber.startsWith("SRB-33")) {
                initBridgeWidget(serailNumber);
            } else if (serailNumber.startsWith("SRE-01") || serailNumber.startsWith("SRE-02")) {
                initRepeaterWidget(serailNumber);
            }

        }

        // The "first" and "second" tags are read by segmentPlugPluseUIUpdate. "first" marks a
        // paired SRP-01 plug without a camera, whose first update only flips the tag instead of
        // changing the segment switch.
        if (!isCameraEnable && serailNumber.startsWith("SRP-01") && appStorage.getDbhelper().isPaired(serailNumber)) {

            ll_Home_Segment.setTag("first");
        } else {
            ll_Home_Segment.setTag("second");
        }

        // The access-mode switch is hidden for PAD and DEVKIT serials. Bridges and SRB-44 show it,
        // set from the stored Wi-Fi segment flag, and all other devices hide it.
        if (serailNumber.startsWith("PAD") || serailNumber.startsWith("DEVKIT")) {
            ll_Home_Segment.setVisibility(View.GONE);
        } else if (appStorage.getDbhelper().isBridge(serailNumber)
                || serailNumber.startsWith("SRB-44")) {

            segmentUILoad(appStorage.getDbhelper().isWifiSegment(serailNumber));
            ll_Home_Segment.setVisibility(View.VISIBLE);
        } else {
            ll_Home_Segment.setVisibility(View.GONE);
        }

        // SRP-01 plugs at firmware 20103 or later show the energy panel and use its own motion,
        // temperature and switch views instead of the default ones. displayEnergyData attaches
        // click listeners to these switch copies when the plug is paired.
        if (!isCameraEnable && serailNumber.startsWith("SRP-01") && SecuRemoteSmart.BDA != null
                && SecuRemoteSmart.BDA.getFirmwareVersion(serailNumber) >= 20103) {

            if (!isCameraEnable && serailNumber.startsWith("SRP-01") && SecuRemoteSmart.BDA != null) {
                /*
                 * txtWatt, txtVoltage, txtCurrent, txtkWatt
                 */

                txtVoltage = (TextView) pagerView.findViewById(R.id.tv_voltage);
                txtkWatt = (TextView) pagerView.findViewById(R.id.tv_kwatt_data);
                txtWatt = (TextView) pagerView.findViewById(R.id.tv_watt_data);
                txtCurrent = (TextView) pagerView.findViewById(R.id.tv_ampi);
                tv_kwatt_text = (TextView) pagerView.findViewById(R.id.tv_kwatt_text);

                if (SecuRemoteSmart.BDA.getFirmwareVersion(serailNumber) >= 20103) {
                    ll_home_widgetpp.setVisibility(View.VISIBLE);
                    home_plug_plus_energy.setVisibility(View.VISIBLE);
                    homeDoorWidgets.setVisibility(View.GONE);

                    imgmotion = (ImageView) pagerView.findViewById(R.id.plug_motion_energy);
                    txtTempraturedata = (TextView) pagerView.findViewById(R.id.txttempraturedata_energy);
                    btnunlock = (ImageView) pagerView.findViewById(R.id.unlockDoorpp);
                    btnlock = (ImageView) pagerView.findViewById(R.id.lockDoorpp);
                    // The display unit picks the label: "Wh", ignoring case, gives "Watt-Hr" and
                    // any other stored unit gives "kWatt-Hr". Padding differs so the colons line
                    // up.
                    String wattUnit = appStorage.getDbhelper().getDisplayUnit(serailNumber);
                    // TextViews data using optimized font are setting here.
                    if (wattUnit != null) {
                        if (wattUnit.equalsIgnoreCase("Wh")) {
                            wattUnit = "Watt-Hr";
                            tv_kwatt_text.setText(wattUnit + "    : ");
                        } else {
                            wattUnit = "kWatt-Hr";
                            tv_kwatt_text.setText(wattUnit + "  : ");
                        }
                    }
                    txtWatt.setTypeface(myTypeface);
                    txtVoltage.setTypeface(myTypeface);
                    txtCurrent.setTypeface(myTypeface);
                    txtkWatt.setTypeface(myTypeface);
                    TextView tv_a = (TextView) pagerView.findViewById(R.id.tv_ampi_a);
                    tv_a.setTypeface(myTypeface);
                    // With a "wh" display unit the stored watt figure is scaled by 1000 before it
                    // is shown.
                    if (appStorage.getDbhelper().getDisplayUnit(serialNumber).equalsIgnoreCase("wh")) {
                        aFloatWatt = aFloatWatt * 1000;
                    }
                    setEnergyValues();
                }
            }
        } else {
            ll_home_widgetpp.setVisibility(View.GONE);
            home_plug_plus_energy.setVisibility(View.GONE);
            homeDoorWidgets.setVisibility(View.VISIBLE);
        }

        // Dev kits show only the sensor grid. Everything else shows door or switch buttons whose
        // images depend on the serial prefix.
        if (serailNumber.startsWith("DEVKIT")) {
            homeDoorWidgets.setVisibility(View.GONE);
            homeSmartPlugWidgets.setVisibility(View.GONE);
            homeDevkitWidgets.setVisibility(View.VISIBLE);

            bindDevKitList();
        } else {
            if (!isCameraEnable && serailNumber.startsWith("SRP-01")
                    && SecuRemoteSmart.BDA.getFirmwareVersion(serailNumber) >= 20103) {
                homeDoorWidgets.setVisibility(View.GONE);
            } else {
                // this will show ble door_image and label
                homeDoorWidgets.setVisibility(View.VISIBLE);
            }
            // Lock-type devices show the lock and unlock images; SRB-44 and SRG-01 show garage
            // close and open; SRS-00 and SRP-00 show switch off and on.
            if (serailNumber.startsWith("RAS") || serailNumber.startsWith("PDQ-00")
                    || serailNumber.startsWith("SRD-11") || serailNumber.startsWith("SRD-22")
                    || serailNumber.startsWith("DOOR-33")
                    || serailNumber.startsWith("SRD-33")) {
                btnlock.setVisibility(View.VISIBLE);
                homeLitWidget.setVisibility(View.GONE);
                homeSmartPlugWidgets.setVisibility(View.GONE);
                btnlock.setImageResource(R.drawable.lock_button);
                btnunlock.setImageResource(R.drawable.unlock_button);
            } else if (serailNumber.startsWith("SRB-44") || serailNumber.startsWith("SRG-01")) {
                btnlock.setVisibility(View.VISIBLE);
                homeLitWidget.setVisibility(View.GONE);
                homeSmartPlugWidgets.setVisibility(View.GONE);
                btnlock.setImageResource(R.drawable.gdo_close);
                btnunlock.setImageResource(R.drawable.gdo_open);
            } else if (serailNumber.startsWith("SRS-00") || serailNumber.startsWith("SRP-00")) {
                btnlock.setVisibility(View.VISIBLE);
                homeLitWidget.setVisibility(View.GONE);
                homeSmartPlugWidgets.setVisibility(View.GONE);
                btnlock.setImageResource(R.drawable.home_switch_off);
                btnunlock.setImageResource(R.drawable.home_switch_on);
            } else if (serailNumber.startsWith("SRP-01")) {
                btnlock.setVisibility(View.VISIBLE);
                homeLitWidget.setVisibility(View.GONE);
                homeSmartPlugWidgets.setVisibility(View.VISIBLE);
                homePlugTemprature.setVisibility(View.VISIBLE);
                btnlock.setImageResource(R.drawable.home_switch_off);
                btnunlock.setImageResource(R.drawable.home_switch_on);

                homePlugTemprature.setOnClickListener(this);
            } else if (serailNumber.startsWith("SRS-01") || serailNumber.startsWith("SRL-01")) {
                btnlock.setVisibility(View.GONE);
                homeSmartPlugWidgets.setVisibility(View.GONE);
                btnunlock.setImageResource(R.drawable.dimmer);
                homeLitWidget.setVisibility(View.VISIBLE);
                // Dimmers hide the lock button, reuse the unlock button as an on/off toggle with
                // the dimmer image, and attach the slider listener.
                dimmerSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
            } else if (serailNumber.startsWith("PAD") || serailNumber.startsWith("SAF-11")
                    || serailNumber.startsWith("SAF-22")) {
                btnlock.setVisibility(View.GONE);
                homeSmartPlugWidgets.setVisibility(View.GONE);
                btnunlock.setImageResource(R.drawable.unlock_button);

            }
            cameraPanelSettings(serailNumber);
        }
        // Bridges and repeaters hide every control widget and show only their diagnostic panel,
        // then fill it through updateDeviceStatus. All other devices get their plug and dimmer
        // widgets from updateUiNew.
        if (serailNumber.startsWith("SRB-33")) {
            btnlock.setVisibility(View.GONE);
            btnunlock.setVisibility(View.GONE);
            homeDoorWidgets.setVisibility(View.GONE);
            homeSmartPlugWidgets.setVisibility(View.GONE);
            homeDevkitWidgets.setVisibility(View.GONE);
            homeRepeaterWidgets.setVisibility(View.GONE);
            homeBridgeWidgets.setVisibility(View.GONE);
            home_bridge_widget_new.setVisibility(View.VISIBLE);
            updateDeviceStatus(serailNumber, false, false);
        } else if (serailNumber.startsWith("SRE-01") || serailNumber.startsWith("SRE-02")) {
            btnlock.setVisibility(View.GONE);
            btnunlock.setVisibility(View.GONE);
            homeDoorWidgets.setVisibility(View.GONE);
            homeSmartPlugWidgets.setVisibility(View.GONE);
            homeDevkitWidgets.setVisibility(View.GONE);
            homeBridgeWidgets.setVisibility(View.GONE);
            home_bridge_widget_new.setVisibility(View.GONE);
            homeRepeaterWidgets.setVisibility(View.VISIBLE);
            updateDeviceStatus(serailNumber, false, false);
        } else {
            updateUiNew(serailNumber);
        }
    }

    private void cameraPanelSettings(String serailNumber) {

        // Bridge-type devices also show the network status row, and showSRNetworkAndSRDeviceStatus
        // may refresh the child lists from the database at the same time.
        if (serailNumber.startsWith("SRB-33") || serailNumber.startsWith("SRB-44")
                || appStorage.getDbhelper().isBridge(serailNumber)) {
            /*
             * For Network Status
             */
            showSRNetworkAndSRDeviceStatus(serailNumber, true);
        }
        // The Nest widgets are set up for every device; that method itself skips bridges and
        // repeaters and requires a Nest login.
        NestHomeSccrenLayoutSettgins(false, serailNumber);
        if (isCameraEnable) {

            if (!ivCameraOption.isShown())
                ivCameraOption.setVisibility(View.VISIBLE);

            if (layout_camera_progress != null) {
                layout_camera_progress.setVisibility(View.VISIBLE);
            }

            // A fragment that is not the current home-screen device does not stream; it only shows
            // the camera logo.
            if (!SecuRemoteSmart.home_screen_device_name.equalsIgnoreCase(serailNumber)) {
                ApacheUtils
                        .printDebugLog(Log.WARN, "not home screen so set only logo on home screen here " + serailNumber);
                isVideorunn = false;
                if (mv != null)
                    mv.setBackgroundResource(R.drawable.smart_camera_logo);
            }

        } else {
            ivCameraOption.setVisibility(View.GONE);
        }

    }

    /**
     * type 1: set up the camera layouts, 2: show the camera widgets,
     * 3: show the Nest camera offline layout
     */
    private void cameraLayoutSettings(int type) {

        // Type 1 must run before 2 or 3 because it binds the two layouts they toggle; before that,
        // both null checks simply skip. Any other value changes nothing.
        if (type == 1) {
            layout_camera_widgets = (LinearLayout) pagerView.findViewById(R.id.layout_camera_widgets);
            layout_camera_widgets.setVisibility(View.VISIBLE);

            layout_nest_camera_offline = (LinearLayout) pagerView.findViewById(R.id.ll_nest_camera_offline);

            layout_nest_camera_offline.setOnClickListener(this);
            layout_nest_camera_offline.setVisibility(View.GONE);
        }

        if (type == 2) {
            if (layout_camera_widgets != null) {
                layout_camera_widgets.setVisibility(View.VISIBLE);
            }

            if (layout_nest_camera_offline != null)
                layout_nest_camera_offline.setVisibility(View.GONE);
        }

        if (type == 3) {
            if (layout_camera_widgets != null)
                layout_camera_widgets.setVisibility(View.GONE);

            if (layout_nest_camera_offline != null)
                layout_nest_camera_offline.setVisibility(View.VISIBLE);
        }
    }

	
	/**
	 * Binds the bridge diagnostic panel. Tapping the child-device area sends a child-list request.
	 * Ethernet mode shows the network info block and reuses the cellular-state row for cable
	 * status, while cellular mode shows the strength row instead.
	 */
	private void initBridgeWidget(String serailNumber) {
		
		ll_bridge_setup = (LinearLayout)pagerView.findViewById(R.id.ll_bridge_setup);
		internetConnectivityLayout = (LinearLayout)pagerView.findViewById(R.id.lay_internet_connectivity_issue);
		srpConnectionLayout = (LinearLayout)pagerView.findViewById(R.id.srp_connection_layout);
		
		//image

 		imgBTConnectivity = (ImageView)pagerView.findViewById(R.id.img_bt_connectivity);
		imgCellularModuleState = (ImageView)pagerView.findViewById(R.id.img_cellular_state);
		imgCellularModuleStrength = (ImageView)pagerView.findViewById(R.id.img_cellular_strength);

		imgInternetConnectivity = (ImageView)pagerView.findViewById(R.id.img_internet_connectivity);
		imgSRPConnection = (ImageView)pagerView.findViewById(R.id.img_srp_connection);
		txtSRPConnection = (TextView)pagerView.findViewById(R.id.txt_srp_connection);

		
		ll_bridge_Device_list = (LinearLayout)pagerView.findViewById(R.id.ll_bridge_Device_list);
		ll_bridge_disconnDevice_list = (LinearLayout)pagerView.findViewById(R.id.ll_bridge_disconnDevice_list);
		txt_bridge_child_status  = (TextView)pagerView.findViewById(R.id.txt_bridge_child_status);
		txt_bridge_disconnectchild_status = (TextView)pagerView.findViewById(R.id.txt_bridge_disconnectchild_status);
		
		
		txtInternetConnectivity = (TextView)pagerView.findViewById(R.id.txt_internet_connectivity);
		txtInternetConnectivityStatus = (TextView)pagerView.findViewById(R.id.txt_internet_connectivity_status);
		txtCellularModuleStrength = (TextView)pagerView.findViewById(R.id.txt_cellular_strength);
		txtCellularModuleMeg = (TextView)pagerView.findViewById(R.id.txt_cellular_module_meg);
		txtEthernetNode= (TextView)pagerView.findViewById(R.id.txtEthernetNode);
	
		txtIpAddress= (TextView)pagerView.findViewById(R.id.txtIpAddress);
		txtSubnetMask= (TextView)pagerView.findViewById(R.id.txtSubnetMask);
		txtDefaultGateway= (TextView)pagerView.findViewById(R.id.txtDefaultGateway);
		txtCellularModuleState= (TextView)pagerView.findViewById(R.id.txtCellularModuleState);

		LinearLayout layChildDevices= (LinearLayout)pagerView.findViewById(R.id.layout_child_devices);
		layChildDevices.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToChildDevices();
			}
		});
		
		boolean isBridgeEthernetMode = appStorage.getDbhelper().isBridgeEthrNetMode(serailNumber);

		LinearLayout ll_celular_strenght = (LinearLayout)pagerView.findViewById(R.id.ll_celular_strenght);
		// The two blocks are exclusive: the strength row is visible only in cellular mode and the
		// network info only in ethernet mode.
		ll_celular_strenght.setVisibility(!isBridgeEthernetMode ? View.VISIBLE : View.GONE);
		ll_bridge_info = (LinearLayout)pagerView.findViewById(R.id.ll_bridge_info);
		ll_bridge_info.setVisibility(!isBridgeEthernetMode ? View.GONE : View.VISIBLE);

		ll_BT_Status = (LinearLayout)pagerView.findViewById(R.id.lay_bt_connectivity_issue);
		ll_cellular_state = (LinearLayout)pagerView.findViewById(R.id.lay_cellular_state);
		ll_cellular_state_status = (LinearLayout)pagerView.findViewById(R.id.lay_eth_cable_connectivity_issue);
		
		if(!isBridgeEthernetMode) {
			ll_cellular_state.setVisibility(View.GONE);
			txtInternetConnectivity.setText(getString(R.string.smart_help_device_diagnostic_gsm_internet_connectivity));
		}else {
			txtInternetConnectivity.setText(getString(R.string.smart_help_device_diagnostic_internet_connectivity));
			ll_cellular_state.setVisibility(View.VISIBLE);
			
			txtCellularModuleState.setText("ETH Cable Connectivity");
		}
	}
	
	
	/**
	 * Binds the repeater panel. The disconnected list starts hidden and the parent is always
	 * labelled "SR Bridge". The network label includes the alias stored for this serial.
	 */
	private void initRepeaterWidget(String strSerial) {
		
		ll_re_setup = (LinearLayout)pagerView.findViewById(R.id.ll_re_setup);
		ll_repeater_child_devices = (LinearLayout)pagerView.findViewById(R.id.lay_repeater_connected_devices);
		lay_repeater_disconnected_devices = (LinearLayout)pagerView.findViewById(R.id.lay_repeater_disconnected_devices);
		ll_repeater_list_child_devices = (LinearLayout)pagerView.findViewById(R.id.ll_repeater_Device_list);
		lay_repeater_disconnected_devices.setVisibility(View.GONE);
		
		ll_BT_Status = (LinearLayout)pagerView.findViewById(R.id.lay_repeater_bt_connectivity_issue);
		txtRepeaterInNW = (TextView)pagerView.findViewById(R.id.txt_repeater_SR_Network);
		txtRepeaterNWStatus= (TextView)pagerView.findViewById(R.id.txt_repeater_current_status);
		txtRepeaterParent = (TextView)pagerView.findViewById(R.id.txt_repeater_parent);
		
		txtRepeaterParent.setText("SR Bridge");
		
		txtRepeaterChildStatus = (TextView)pagerView.findViewById(R.id.txt_repeater_child_status);
		txtRepeaterInNW.setText(String.format(getString(R.string.smart_help_device_diagnostic_SR_Network), appStorage.getDbhelper().getAliasName(strSerial)));
		
		imgBTConnectivity = (ImageView)pagerView.findViewById(R.id.img_repeater_bt_connectivity);
		imgRepeaterInNW = (ImageView)pagerView.findViewById(R.id.img_repeater_nw_status);
		imgRepeaterParent = (ImageView)pagerView.findViewById(R.id.img_repeater_parent_status);
	}
	
	
	

	private void checkSetupProcessRequirement(){
		
		// Decides isRequiredSetupPreocess. A paired or connected device clears it, except that
		// SRE-01 clears it only after its connection is done and no ANT scan is running, and other
		// devices keep it while setup is running. An unpaired, unconnected device requires setup
		// only when it has a stored token that differs from the fixed value compared below.
		if(appStorage.getDbhelper().isPaired(SecuRemoteSmart.home_screen_device_name) ||
				(SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected())) {

			ApacheUtils.printDebugLog(Log.INFO, "SecuRemoteSmart.BDA.isConectionDone = "+SecuRemoteSmart.BDA.isConectionDone);
		
			if(!SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01")) {
				
				if(!isSetupRunning)
					isRequiredSetupPreocess = false;
			}else if(SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01") && SecuRemoteSmart.BDA.isConectionDone && !SecuRemoteSmart.BDA.isANTNwScanStarted){

				isRequiredSetupPreocess = false;
			}
				
		}  else  {
			
			String token = appStorage.getDbhelper().getSecurityToken(SecuRemoteSmart.home_screen_device_name);
			
			if(token != null && !token.equalsIgnoreCase("6666666666"))
				isRequiredSetupPreocess = true;
			else
				isRequiredSetupPreocess = false;
		}
	}
	
	
	
	public void updateDeviceStatus(String serialNumber, boolean isNotifiedData, boolean isFromDeviceDiag) {
		// The setup requirement is worked out first because the bridge and repeater branches below
		// read the flags it sets.
		checkSetupProcessRequirement();
		
		// The bridge panel changes only while no setup is running, so a running setup keeps its
		// view.
		if (serialNumber != null && serialNumber.startsWith("SRB-33") && !isSetupRunning) {
			
			if(!isFailerMsgDisplay)
				ll_bridge_setup.setVisibility(View.GONE);
			
			// An unpaired and unconnected bridge shows only a status text with its alias and hides
			// both child sections and the setup view.
			if(!appStorage.getDbhelper().isPaired(serialNumber) && (SecuRemoteSmart.BDA == null || !SecuRemoteSmart.BDA.isConnected())) {
				
				ll_bridge_setup.setVisibility(View.GONE);
				lay_bridge_connected_devices.setVisibility(View.GONE);
				lay_bridge_disconnected_devices.setVisibility(View.GONE);
				
				((TextView)pagerView.findViewById(R.id.txt_device_status_new)).setVisibility(View.VISIBLE);
				
				((TextView)pagerView.findViewById(R.id.txt_device_status_new)).setText(String.format(getString(R.string.smart_help_device_diagnostic_device_status), appStorage.getDbhelper().getAliasName(serialNumber)));
				
			}  else  {
				showAndCheckListViewVisibility(true);
				((TextView)pagerView.findViewById(R.id.txt_device_status_new)).setVisibility(View.GONE);
			}
			
		} else if (serialNumber != null && (serialNumber.startsWith("SRE-01") || serialNumber.startsWith("SRE-02"))) {

			// Repeater panel, likewise left alone during setup. A paired or connected repeater
			// shows its child section, and the tap-to-connect prompt stays visible until the
			// connection is done.
			if(!isSetupRunning) {
				
				LinearLayout layStatus = (LinearLayout)pagerView.findViewById(R.id.lay_repeater_status);
				LinearLayout layData = (LinearLayout)pagerView.findViewById(R.id.lay_repeater_diagnostic);
				
				if(!isFailerMsgDisplay)
					ll_re_setup.setVisibility(View.GONE);
				
				if(appStorage.getDbhelper().isPaired(serialNumber) || (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected())) {
					
					ll_repeater_child_devices.setVisibility(View.VISIBLE);
					txt_click_to_connect.setVisibility(SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected() && SecuRemoteSmart.BDA.isConectionDone ? View.GONE : View.VISIBLE);
					
					if(serialNumber.startsWith("SRE-02")) {
					
						ll_proxy_association.setVisibility(SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected() ?View.VISIBLE:View.GONE);
						
						txt_proxy_associated.setText(appStorage.getDbhelper().getProxyAssociatedSRDevice(false, SecuRemoteSmart.home_screen_device_name));
					}
				} else {
					// An unpaired, unconnected repeater shows only its status text and hides both
					// child sections.
					layData.setVisibility(View.GONE);
					layStatus.setVisibility(View.VISIBLE);
					((TextView)pagerView.findViewById(R.id.txt_repeater_status)).setText(String.format(getString(R.string.smart_help_device_diagnostic_device_status), appStorage.getDbhelper().getAliasName(serialNumber)));
							
					ll_repeater_child_devices.setVisibility(View.GONE);
					lay_repeater_disconnected_devices.setVisibility(View.GONE);
				}
			
				// Unless the call comes from a notification, the shared child list and the drawn
				// rows are cleared so that the next child-list packet rebuilds them.
				if(!isNotifiedData) {
					
					if(Utils.aListChildDevices != null)
						Utils.aListChildDevices.clear();
					
					ll_repeater_list_child_devices.removeAllViews();
				}
			}
		} 
	}
	
	
	
	/**
	 * Adds or refreshes a connected-bridge row. A child that appears in the connected set while
	 * the device is connected is first removed from the disconnected list. An existing row with
	 * the same ANT serial is updated in place. Otherwise a new row is added, but only for server
	 * data or a child whose status is "Active". The list visibility is recomputed in every case.
	 */
	private void addUpdateChildDeviceToViewBridgeConnected( String strDeviceName, String strAntSerialNo, boolean isServerData) {
		
		if(isAdded()) {
			if(strDeviceName != null) {
				
				ll_bridge_Device_list.setVisibility(View.VISIBLE);
				txt_bridge_child_status.setVisibility(View.GONE);
				// a connected child no longer belongs in the disconnected list

				if(strAntSerialNo != null && Utils.lsConnectedChildDevices.contains(strAntSerialNo) && SecuRemoteSmart.BDA != null &&  
						SecuRemoteSmart.BDA.isConnected()) {
					removeViewFrom("Disconnected", strDeviceName, strAntSerialNo, ll_bridge_disconnDevice_list);
				}

				if(!updateChildDeviceView( strDeviceName, strAntSerialNo)) {
					if(isServerData || (htChild_Status != null && htChild_Status.get(strAntSerialNo) != null 
							&& htChild_Status.get(strAntSerialNo).equalsIgnoreCase("Active"))) {

						addNewView(ll_bridge_Device_list, strDeviceName, strAntSerialNo);
					}
				} 
				
			}
			
			updateBridgeChildListViews();
		}
	}

/**
 * Adds a disconnected-bridge row. A child already known as connected while the device is connected
 * is removed from the disconnected list instead, and the method returns. Otherwise any connected
 * row for it is removed, a duplicate disconnected row is refused, and a divider is added before
 * the new row when the list already has rows.
 */
private void addChildDeviceToViewBridgeDisConnected(String strDeviceName,
			String strAntSerialNo) {

		if (isAdded()) {
			if (strDeviceName != null) {

				ll_bridge_disconnDevice_list
						.setVisibility(android.view.View.VISIBLE);

				txt_bridge_disconnectchild_status
						.setVisibility(android.view.View.GONE);

				if (strAntSerialNo != null) {
					if (SecuRemoteSmart.BDA != null
							&& SecuRemoteSmart.BDA.isConnected()
							&& Utils.lsConnectedChildDevices
									.contains(strAntSerialNo)) {
						removeViewFrom("Disconnected", strDeviceName,
								strAntSerialNo, ll_bridge_disconnDevice_list);
						return;
					} else {
						removeViewFrom("Connected", strDeviceName,
								strAntSerialNo, ll_bridge_Device_list);
					}
				}

				// Rows are matched on the ANT serial in tag slot 1. Dividers are plain Views and
				// are skipped by the LinearLayout check.
				String[] ss = null;
				if (ll_bridge_disconnDevice_list != null
						&& ll_bridge_disconnDevice_list.getChildCount() > 0) {
					for (int i = 0; i < ll_bridge_disconnDevice_list
							.getChildCount(); i++) {
						if (ll_bridge_disconnDevice_list.getChildAt(i) != null
								&& ll_bridge_disconnDevice_list.getChildAt(i) instanceof LinearLayout) {
							LinearLayout ll = (LinearLayout) ll_bridge_disconnDevice_list
									.getChildAt(i);

							ss = ll.getTag() == null ? null : (String[]) ll
									.getTag();
							if (ss != null && ss[1].equals(strAntSerialNo)) {
								SecuRemoteSmartApp
										.writeToFile(
												SecuRemoteSmartApp
														.getLogFilePath(),
												"FragmentHome",
												"@Disconnected :: Already in list ");
								return;
							}
						}
					}
				}

				// The divider goes before the row, so the first row in a list has none;
				// removeViewFrom depends on this order.
				if (ll_bridge_disconnDevice_list != null
						&& ll_bridge_disconnDevice_list.getChildCount() > 0) {
					View view_divider = new View(fragmentContext);
					view_divider
							.setLayoutParams(new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT, getResources()
											.getDimensionPixelSize(
													R.dimen.height_child_list_divider)));
					view_divider
							.setBackgroundColor(getResources().getColor(
									R.color._gray));

					if (ll_bridge_disconnDevice_list != null) {
						ll_bridge_disconnDevice_list.addView(view_divider);
						ll_bridge_disconnDevice_list.invalidate();
					}
				}

				try {

					LinearLayout layout = new LinearLayout(fragmentContext);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							getResources().getDimensionPixelSize(
									R.dimen.height_rLayout));
					layout.setLayoutParams(params);
					layout.setWeightSum(1);
					layout.setGravity(Gravity.CENTER_VERTICAL);
					// The tag, holding the name and the ANT serial, identifies this row for later
					// updates and removals.
					layout.setTag(new String[] { strDeviceName,
							strAntSerialNo });

					SecuRemoteSmartApp
							.writeToFile(
									SecuRemoteSmartApp.getLogFilePath(),
									"FragmentHome",
									"@Disconnected :: ADDING :: Name = "
											+ strDeviceName + ", ANT Sr = "
											+ strAntSerialNo);
					if (ll_bridge_disconnDevice_list != null) {
						ll_bridge_disconnDevice_list.addView(layout);
						ll_bridge_disconnDevice_list.invalidate();
					}

					TextView tv = new TextView(fragmentContext);
					LinearLayout.LayoutParams ptv = new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.MATCH_PARENT, 1);
					tv.setLayoutParams(ptv);
					tv.setGravity(Gravity.CENTER_VERTICAL);
					tv.setSingleLine(false);
					tv.setTextColor(getResources().getColor(R.color.black));
					tv.setTextSize(18);
					tv.setPadding(getResources().getDimensionPixelSize(
									R.dimen.padding_left_child_list), 0, 0, 0);
					tv.setTextAppearance(fragmentContext, 0);
					tv.setText(strDeviceName);

					// Serials beginning with "0x" skip the database lookup. Other serials get a "
					// (Disabled)" suffix when the database marks the device as not operable by the
					// user.
					if (!strAntSerialNo.startsWith("0x")) {
						String serialNo = appStorage
								.getDbhelper()
								.getSerialNumberFromAntSerial(strAntSerialNo);
						if (serialNo != null && serialNo.length() > 0) {
							boolean isOperableDevice = appStorage
									.getDbhelper()
									.getIsCurrentlyOperableByUserDevice(
											serialNo);
							if (!isOperableDevice) {
								tv.setText(strDeviceName + " (Disabled)");
							}
						}
					}

					if (layout != null) {
						layout.addView(tv);
						layout.invalidate();
					}

				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}

			}

			updateBridgeChildListViews();
		}
	}

/**
 * Each list shows its rows or its placeholder text. For example, an empty connected list with two
 * disconnected rows shows the "no connected" text and the disconnected list. The disconnected
 * section itself is re-checked only when no setup message or timer is active.
 */
private void updateBridgeChildListViews() {

		ll_bridge_Device_list
				.setVisibility(ll_bridge_Device_list.getChildCount() > 0 ? View.VISIBLE
						: View.GONE);
		txt_bridge_child_status
				.setVisibility(ll_bridge_Device_list.getChildCount() > 0 ? View.GONE
						: View.VISIBLE);
		ll_bridge_disconnDevice_list
				.setVisibility(ll_bridge_disconnDevice_list.getChildCount() > 0 ? View.VISIBLE
						: View.GONE);
		txt_bridge_disconnectchild_status
				.setVisibility(ll_bridge_disconnDevice_list.getChildCount() > 0 ? View.GONE
						: View.VISIBLE);
		if (!isFailerMsgDisplay && !isDelayRunnnig)
			showAndCheckListViewVisibility(false);
	}

/**
 * The disconnected section appears only when it has rows and the connected section is visible, so
 * it never shows on its own.
 */
private void showAndCheckListViewVisibility(boolean setVisibleForConnected) {
		if (setVisibleForConnected)
			lay_bridge_connected_devices.setVisibility(View.VISIBLE);

		if (ll_bridge_disconnDevice_list != null
				&& ll_bridge_disconnDevice_list.getChildCount() > 0
				&& lay_bridge_connected_devices.getVisibility() == View.VISIBLE)
			lay_bridge_disconnected_devices.setVisibility(View.VISIBLE);
		else
			lay_bridge_disconnected_devices.setVisibility(View.GONE);
	}

/**
 * Removes the first row whose tag slot 1 equals the ANT serial, together with its divider. For [A,
 * divider, B], removing B at index 2 also removes the divider at index 1 and leaves [A]. Removing
 * A at index 0 leaves [divider, B], and the leading divider is then dropped, leaving [B]. The
 * matching shared set in Utils is updated as well.
 */
private void removeViewFrom(String listType, String strDeviceName,
			String strAntSerialNo, LinearLayout ll_bridge_list) {
		if (ll_bridge_list != null && ll_bridge_list.getChildCount() > 0) {
			String[] tags = null;
			for (int i = 0; i < ll_bridge_list.getChildCount(); i++) {
				if (ll_bridge_list.getChildAt(i) != null
						&& ll_bridge_list.getChildAt(i) instanceof LinearLayout) {
					LinearLayout ll = (LinearLayout) ll_bridge_list
							.getChildAt(i);

					tags = ll.getTag() == null ? null : (String[]) ll.getTag();
					if (tags != null && tags[1].equals(strAntSerialNo)) {
						SecuRemoteSmartApp
								.writeToFile(
										SecuRemoteSmartApp.getLogFilePath(),
										"FragmentHome",
										"@removeViewFrom :: " + listType
												+ " :: Removing :: Name = "
												+ strDeviceName
												+ ", ANT Sr = " + strAntSerialNo);
						ll_bridge_list.removeViewAt(i);
						// Remove the divider that preceded the removed row
						if (i > 0
								&& !(ll_bridge_list.getChildAt(i - 1) instanceof LinearLayout)
								&& ll_bridge_list.getChildAt(i - 1) instanceof View)
							ll_bridge_list.removeViewAt(i - 1);

						ll_bridge_list.invalidate();

						if (ll_bridge_list.getChildCount() > 0
								&& !(ll_bridge_list.getChildAt(0) instanceof LinearLayout)
								&& ll_bridge_list.getChildAt(0) instanceof View) {
							ll_bridge_list.removeViewAt(0);
							ll_bridge_list.invalidate();
						}

						// The shared sets are kept in step with the drawn lists, and an emptied
						// disconnected list also hides its section.
						if (listType.equalsIgnoreCase("Disconnected")) {

							Utils.lsDisconnectedChildDevices
									.remove(strAntSerialNo);
							if (ll_bridge_disconnDevice_list != null
									&& ll_bridge_disconnDevice_list
											.getChildCount() == 0)
								lay_bridge_disconnected_devices
										.setVisibility(View.GONE);
						} else if (listType.equalsIgnoreCase("Connected"))
							Utils.lsConnectedChildDevices.remove(strAntSerialNo);

						break;
					}
				}
			}
		}
	}
/**
 * Repeater rows are drawn in the same way as bridge rows. For SRE-02 the divider under the proxy
 * row follows the visibility of that row.
 */
private void addChildDeviceToView(String strDeviceName, String strAntSerialNo) {

		if (isAdded()) {
			if (strDeviceName != null) {
				
				addNewView(ll_repeater_list_child_devices, strDeviceName,
							strAntSerialNo);
				
				try {
					if (SecuRemoteSmart.home_screen_device_name
							.startsWith("SRE-02")) {
						view_divider_proxy_associated
								.setVisibility(ll_proxy_association
										.getVisibility() == View.VISIBLE ? View.VISIBLE
										: View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
/**
 * Builds one child row: a LinearLayout tagged with the name and ANT serial, holding the name
 * TextView and then a RelativeLayout tagged with the ANT serial, which holds the tower ImageView
 * and then the RSSI TextView. updateChildDeviceView and the tap handler find these children by
 * index, so the order must stay as it is.
 */
private void addNewView(LinearLayout parentLayout, String strDeviceName,
			String strAntSerialNo) {

		try {

			// To add space between the list items
			if (parentLayout != null && parentLayout.getChildCount() > 0) {
				View view_divider = new View(fragmentContext);
				view_divider
						.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, getResources()
										.getDimensionPixelSize(
												R.dimen.height_child_list_divider)));
				view_divider
						.setBackgroundColor(getResources().getColor(
								R.color._gray));

				if (parentLayout != null) {
					parentLayout.addView(view_divider);
					parentLayout.invalidate();
				}
			}

			LinearLayout layout = new LinearLayout(fragmentContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					getResources()
							.getDimensionPixelSize(R.dimen.height_rLayout));
			layout.setLayoutParams(params);
			layout.setWeightSum(1);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			layout.setTag(new String[] { strDeviceName, strAntSerialNo });

			SecuRemoteSmartApp.writeToFile(
					SecuRemoteSmartApp.getLogFilePath(), "FragmentHome",
					"@Connected :: ADDING :: Name = " + strDeviceName
							+ ", ANT Sr = " + strAntSerialNo);
			if (parentLayout != null) {
				parentLayout.addView(layout);
				parentLayout.invalidate();
			}

			TextView tv = new TextView(fragmentContext);
			LinearLayout.LayoutParams ptv = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			tv.setLayoutParams(ptv);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setSingleLine(true);
			tv.setTextColor(getResources().getColor(R.color.black));
			tv.setTextSize(18);
			tv.setPadding(
					getResources().getDimensionPixelSize(
							R.dimen.padding_left_child_list), 0, 0, 0);
			tv.setTextAppearance(fragmentContext, 0);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setText(strDeviceName);

			if (!strAntSerialNo.startsWith("0x")) {
				String serialNo = appStorage.getDbhelper()
						.getSerialNumberFromAntSerial(strAntSerialNo);
				if (serialNo != null && serialNo.length() > 0) {
					boolean isOperableDevice = appStorage.getDbhelper()
							.getIsCurrentlyOperableByUserDevice(serialNo);
					if (!isOperableDevice) {
						tv.setText(strDeviceName + " (Disabled)");
					}
				}
			}

			if (layout != null) {
				layout.addView(tv);
				layout.invalidate();
			}

			Hashtable<String, Object> htData = null;

			if (strAntSerialNo != null && htSlaveKey_Value != null
					&& htSlaveKey_Value.get(strAntSerialNo) != null) {
				htData = htSlaveKey_Value.get(strAntSerialNo);
			}
			RelativeLayout rLayout = new RelativeLayout(fragmentContext);
			LinearLayout.LayoutParams rparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,getResources().getDimensionPixelSize(R.dimen.height_rLayout));
			rLayout.setLayoutParams(rparams);
			rLayout.setGravity(Gravity.CENTER_VERTICAL);
			// The signal area starts INVISIBLE, which keeps its space in the layout. It becomes
			// visible only for a child whose network state is 0 and that has a stored RSSI.
			rLayout.setVisibility(View.INVISIBLE);
			rLayout.setTag(strAntSerialNo);

			if (htData != null && htData.get("IsDeviceInANTNetwork") != null
					&& ((Integer) htData.get("IsDeviceInANTNetwork")) == 0) {
				if (htData.get("ANTRSSI") != null) {
					rLayout.setVisibility(View.VISIBLE);
				}
			}

			if (layout != null) {
				layout.addView(rLayout);
				layout.invalidate();
			}

			ImageView iv = new ImageView(fragmentContext);
			LinearLayout.LayoutParams piv = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dimen_rssi_iv), getResources().getDimensionPixelSize(R.dimen.dimen_rssi_iv), 0);
			iv.setLayoutParams(piv);
			iv.setAdjustViewBounds(true);
			iv.setContentDescription(getString(R.string.smart_app_name));
			iv.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_iv),getResources().getDimensionPixelSize(R.dimen.padding_iv),getResources().getDimensionPixelSize(R.dimen.padding_iv),getResources().getDimensionPixelSize(R.dimen.padding_iv));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setVisibility(View.GONE);

			if (htData != null && htData.get("IsDeviceInANTNetwork") != null
					&& ((Integer) htData.get("IsDeviceInANTNetwork")) == 0) {

				if (htData.get("ANTRSSI") != null) {
					// The RSSI byte is masked with 0xFF to give a value from 0 to 255 for
					// Utils.getImageForRSSI; for example, a stored byte of -60 becomes 196.
					iv.setImageResource((int) Utils
							.getImageForRSSI((0xFF & (Byte) htData
									.get("ANTRSSI"))));
					// A ShowTower value of false hides the icon; a missing value or true shows it.
					// The RSSI text below uses the opposite test, so exactly one of the two is
					// visible.
					iv.setVisibility(htData.get("ShowTower") != null
							&& ((Boolean) htData.get("ShowTower"))==false ? View.GONE
							: View.VISIBLE);
				}
			}

			if (rLayout != null) {
				rLayout.addView(iv);
				rLayout.invalidate();
			}

			TextView tvRssi = new TextView(fragmentContext);
			LinearLayout.LayoutParams ptvRssi = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0);
			tvRssi.setLayoutParams(ptvRssi);
			tvRssi.setGravity(Gravity.CENTER_VERTICAL);
			tvRssi.setSingleLine(false);
			tvRssi.setTextColor(getResources().getColor(R.color.black));
			tvRssi.setTextSize(18);
			tvRssi.setPadding(
					getResources().getDimensionPixelSize(
							R.dimen.padding_rssi_left),
					0,
					getResources()
							.getDimensionPixelSize(R.dimen.padding_iv), 0);
			tvRssi.setTextAppearance(fragmentContext, 0);
			tvRssi.setVisibility(View.GONE);
			// The text is "-" followed by the stored byte value and " dBm", so a stored 60 reads
			// "-60 dBm" and a missing value reads "-0 dBm".
			tvRssi.setText("-"
					+ (htData == null || htData.get("ANTRSSI") == null ? 0
							: (int) ((Byte) htData.get("ANTRSSI")).byteValue())
					+ " " + "dBm");

			if (htData != null && htData.get("IsDeviceInANTNetwork") != null
					&& ((Integer) htData.get("IsDeviceInANTNetwork")) == 0) {
				tvRssi.setVisibility(htData.get("ShowTower") != null
						&& ((Boolean) htData.get("ShowTower"))==false ? View.VISIBLE
						: View.GONE);
			}

			if (rLayout != null) {
				rLayout.addView(tvRssi);
				rLayout.invalidate();
			}

			// Tapping the signal area toggles between the tower icon and the RSSI value
			rLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Tapping a visible signal area flips ShowTower for that child, swaps the icon
					// and the text, and pushes a copy of the whole map to Utils so that later
					// rebuilds keep the choice.
					RelativeLayout tempLayout = (RelativeLayout) v;
					if (tempLayout.getVisibility() == View.VISIBLE) {

						String antSR = null;
						if (tempLayout.getTag() != null) {
							antSR = (String) tempLayout.getTag();
						}

						Hashtable<String, Object> htData = null;

						if (antSR != null && htSlaveKey_Value != null) {
							htData = htSlaveKey_Value.get(antSR);

						}

						if (htData != null && htData.get("ShowTower") != null) {
							htData.put("ShowTower",!(Boolean) htData.get("ShowTower"));
							// The swap runs only when the area holds exactly its two children, the
							// icon and the text.
							if(tempLayout.getChildCount() == 2){
							tempLayout.getChildAt(0)
									.setVisibility(
											((Boolean) htData
													.get("ShowTower")) ? View.VISIBLE
													: View.GONE);

							tempLayout.getChildAt(1)
									.setVisibility(
											((Boolean) htData
													.get("ShowTower")) ? View.GONE
													: View.VISIBLE);
							}
							htSlaveKey_Value.put(antSR, htData);
							Utils.setChar2c08ChildData(new Hashtable<>(htSlaveKey_Value));

						}

					}

				}
			});

		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

/**
 * Finds the row for an ANT serial in the bridge or repeater list, chosen by the home-screen
 * prefix, and refreshes its name suffix and signal area. It returns true when a matching row with
 * at least one child exists, even if there is no signal data. A false return tells the caller to
 * add a new row.
 */
private boolean updateChildDeviceView(String strDeviceName,
			String strAntSerialNo) {

		LinearLayout llParent = null;

		if (SecuRemoteSmart.home_screen_device_name
				.startsWith("SRB-33"))
			llParent = ll_bridge_Device_list;
		else if (SecuRemoteSmart.home_screen_device_name
				.startsWith("SRE-01")
				|| SecuRemoteSmart.home_screen_device_name
						.startsWith("SRE-02"))
			llParent = ll_repeater_list_child_devices;

		if (llParent != null && llParent.getChildCount() > 0) {
			for (int i = 0; i < llParent.getChildCount(); i++) {
				if (llParent.getChildAt(i) != null
						&& llParent.getChildAt(i) instanceof LinearLayout) {
					LinearLayout ll = (LinearLayout) llParent.getChildAt(i);
					String[] tags = ll.getTag() == null ? null
							: (String[]) ll.getTag();
					if (tags != null && tags[1].equals(strAntSerialNo)
							&& ll.getChildCount() > 0) {

						if (!strAntSerialNo.startsWith("0x")) {
							String serialNo = appStorage
									.getDbhelper()
									.getSerialNumberFromAntSerial(
											strAntSerialNo);
							if (serialNo != null && serialNo.length() > 0) {
								boolean isOperableDevice = appStorage
										.getDbhelper()
										.getIsCurrentlyOperableByUserDevice(
												serialNo);
								if (!isOperableDevice) {
									((TextView) ll.getChildAt(0))
											.setText(strDeviceName
													+ " (Disabled)");
								} else {
									((TextView) ll.getChildAt(0))
											.setText(strDeviceName);
								}
							}
						}

					// The signal area is refreshed only when the child data says the child is in
					// the network (state 0) and has an RSSI; otherwise the area is made invisible.
					if (ll.getChildCount() > 1) {
						RelativeLayout relativeLayout = (RelativeLayout) ll
								.getChildAt(1);
						if (relativeLayout != null
								&& relativeLayout.getChildCount() >= 2
								&& strAntSerialNo != null && htSlaveKey_Value != null
								&& htSlaveKey_Value.get(strAntSerialNo) != null )
						{
							Hashtable<String, Object> htData = htSlaveKey_Value
									.get(strAntSerialNo);

							if (htData != null
									&& htData.get("IsDeviceInANTNetwork") != null
									&& ((Integer) htData.get("IsDeviceInANTNetwork")) == 0
									&& htData.get("ANTRSSI") != null) {
									ImageView iv = (ImageView) relativeLayout
											.getChildAt(0);
									iv.setImageResource((int) Utils
											.getImageForRSSI((0xFF & (Byte) htData
													.get("ANTRSSI"))));
									iv.setVisibility(htData.get("ShowTower") != null
											&& (Boolean) htData
													.get("ShowTower")==false ? View.GONE
													: View.VISIBLE);

									iv.invalidate();

									TextView tvRssi = (TextView) relativeLayout
											.getChildAt(1);

									// Same "-" plus byte format as the new-row path, so a stored
									// 45 shows "-45 dBm".
									int val = htData == null
											|| htData.get("ANTRSSI") == null ? 0
											: (int) ((Byte) htData
													.get("ANTRSSI")).byteValue();
									tvRssi.setText("-" + val + " "
											+ "dBm");
									
									tvRssi
											.setVisibility(htData.get("ShowTower") != null
													&& (Boolean) htData
															.get("ShowTower") ==false ? View.VISIBLE
													: View.GONE);
									relativeLayout.setVisibility(View.VISIBLE);
								} else
									relativeLayout
											.setVisibility(View.INVISIBLE);

							relativeLayout.invalidate();

							// Writes the ANT serial back into the existing tag array and reapplies
							// the tag; the name in slot 0 is left as it was.
							tags[1] = strAntSerialNo;
							ll.setTag(tags);
							ll.invalidate();
							llParent.invalidate();
								
							}

						}

					return true;
					}
				}
			}
		}
		return false;
	}

	private void goToChildDevices() {
		// Queue a child device list request and send it to the connected device
		byte[] makeData = makeChildDeviceRequest(1);
		// Requests child-list packet 1. isChildDevicePerform marks a request as outstanding, and
		// the child-device receiver branch accepts a reply only while it is set. The request
		// bypasses authentication and is queued before the send method is called.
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

	protected byte[] makeChildDeviceRequest(int Index) {
		// Builds the two-byte request {1, index}. The index is masked to its low 8 bits, so packet
		// 2 gives {0x01, 0x02} and 257 would give {0x01, 0x01}.
		byte[] convertValue = new byte[2];
		convertValue[0] = 1;
		convertValue[1] = (byte) (Index & 0xFF);
		return convertValue;
	}

	/**
	 * Writes the energy values only when the energy text views were bound, which happens only for
	 * SRP-01 at firmware 20103 or later. Voltage and current show two decimals and the watt values
	 * three, so 120.456 shows as "120.46 ".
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
		ApacheUtils.printDebugLog(Log.WARN, "called onResume: "+serialNumber);
		// On return to the screen, a connected new dev kit redraws its status image from the
		// static flag, and an SRE-02 refreshes its proxy association text.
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
       // The camera loads only for the fragment showing the home-screen device. Other pages of the
       // same screen do nothing.
       if (serialNumber != null && serialNumber.length()>0 && SecuRemoteSmart.home_screen_device_name != null && SecuRemoteSmart.home_screen_device_name.length()>0 && serialNumber.equalsIgnoreCase(SecuRemoteSmart.home_screen_device_name)) {
           ApacheUtils.printDebugLog(Log.WARN, "load camera from handler "+serialNumber);
           gotoLoadCamera(SecuRemoteSmart.home_screen_device_name);
   		}
   	}

	@Override
	public void onStop() {
		super.onStop();
        callOnStop();

    }

    private void callOnStop(){
        // Clears the global failure-message flag, stops the stream or snapshot, and cancels any
        // pending retry so that nothing restarts while the screen is stopped.
        SecuRemoteSmartApp.cameraFailedMeg=false;
        ApacheUtils.printDebugLog(Log.DEBUG, "called onStop: "+serialNumber);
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
     * Cancels the retry and unregisters the receiver. Unregistering a receiver that is not
     * registered throws IllegalArgumentException, which is caught here, so calling it twice, for
     * example after gotoNavigate, does no harm.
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

		 // The connection state is captured once and passed to the detail screens as the "status"
		 // extra.
		 boolean connected = false;
		 if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
			 connected = true;
		 }

		 switch (view.getId()) {

			 case R.id.ll_nest_camera_offline:
			 case R.id.mjpegViewPreview:
				 // Opening the camera while a remote operation runs first asks for confirmation;
				 // showNavigateDialog stops that operation before navigating.
				 if (appStorage.isRemoteOperationInProgress) {
					 final ServerMessages serverMessages =  Utils.getMessagesByKey(messagesModel.getMessages(), "smart_alert_remote_navigation_meg");
					 showNavigateDialog(serverMessages.getHeader(), serverMessages.getValueDevice(), "openCamera");
					 return;
				 }
				 gotoNavigate("openCamera");
				 break;
			 case R.id.home_plug_plus_temprature:
				 if (SecuRemoteSmart.home_screen_device_name != null && SecuRemoteSmart.home_screen_device_name.startsWith("SRP-01")) {

					 // On an SRP-01 bridge plug with Bluetooth turned off, tapping the temperature
					 // area sets operation type "61" and asks for a remote operation.
					 if (appStorage.getDbhelper().isBridge(SecuRemoteSmart.home_screen_device_name) && appStorage.getBluetoothAdapter() != null && !appStorage.getBluetoothAdapter().isEnabled()) {
						 SecuRemoteSmart.opeType = "61";
						 SecuRemoteSmart.BDA.askRemoteOperation("remoteoperation", SecuRemoteSmart.opeType, false);
					 }
				 }
				 break;
			 case R.id.unlockDoor:
			 case R.id.unlockDoorpp:
				 if (SecuRemoteSmart.home_screen_device_name != null && SecuRemoteSmart.BDA != null) {
					 // For SRP-00, SRP-01 and SRS-00 the button with the "on" image is the unlock
					 // button, and it sends the "Lock" command. Other devices send "Unlock" from
					 // it.
					 if (SecuRemoteSmart.home_screen_device_name.startsWith("SRP-00") || SecuRemoteSmart.home_screen_device_name.startsWith("SRP-01") || SecuRemoteSmart.home_screen_device_name.startsWith("SRS-00")) {
						 performCommand("Lock");
					 } else {
						 if (SecuRemoteSmart.home_screen_device_name.startsWith("SRS-01") || SecuRemoteSmart.home_screen_device_name.startsWith("SRL-01")) {
							 // Toggle the dimmer between off and full intensity
							 if (dimmerChangeIntensity > 0) {
								 // The dimmer toggles between off and full: any level above 0
								 // becomes 0, and 0 becomes 100, before the "Unlock" command sends
								 // it.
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
					 // The reverse mapping of the unlock button: these switch prefixes send
					 // "Unlock" from the button with the off image.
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
				 // The humidity screen opens only when the humidity sensor preference is on;
				 // otherwise the tap does nothing.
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
				 // Choosing Wi-Fi (remote) mode is refused with a toast while a local operation
				 // has a connection that is not yet done. In every other case the mode is stored
				 // and the switch is updated.
				 if (appStorage.isRemoteOperationInProgress) {
					 segmentSettings("1");
					 segmentUILoad(true);
					 return;
				 }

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
				 // The button's tag holds the current panel state. A tag of "CameraHidden" stores
				 // the panel as visible, and a tag of "CameraVisible" makes setUIWithCamera hide
				 // the panel and stop the camera.
				 appStorage.getDbhelper().updateCameraViewState(serialNumber, view.getTag().toString().equalsIgnoreCase("CameraHidden"));
				 setUIWithCamera(view.getTag().toString().equalsIgnoreCase("CameraVisible")?false: true, view.getTag().toString());
				 break;
		 }
	 }

	 private void setUIWithCamera(final boolean showCameraView, final String currentState) {

		 // "CameraVisible" stops the camera and hides the panel, while "CameraHidden" starts a
		 // reconnect and shows it. The tag is then set to the new state so that the next tap does
		 // the opposite. A null state changes nothing.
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
			 // When the panel is shown, the widget row is horizontal except for dimmers, which
			 // stay vertical so the slider fits.
			 if (showCameraView) {
				 if (!serialNumber.startsWith("SRS-01") && !serialNumber.startsWith("SRL-01")) {
					 ll_home_widgets.setOrientation(LinearLayout.HORIZONTAL);
				 } else {
					 ll_home_widgets.setOrientation(LinearLayout.VERTICAL);
				 }
			 }
		 }
	 }

	 private void segmentSettings(final String cmdType) {
		 appStorage.getDbhelper().updateSegmentType(serialNumber, cmdType);
	 }

	 /**
	  * Sets the switch without its animation and records the mode, without storing it;
	  * segmentSettings does the storing.
	  */
	 private void segmentUILoad(final boolean isSetRemote) {
		 swAccessMode.setCheckedImmediately(isSetRemote);
		 isAccessModeRemote = isSetRemote;
	 }

	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 switch (requestCode) {
			 // 27 passes the result to the fingerprint validator. 9999 comes back from
			 // ValidateAdminDetails, launched by the router-settings link. 1111 comes back from
			 // the camera settings screen that gotoNavigate opened after unregistering the
			 // receiver, so the receiver is registered again here. 5555 drops any pending
			 // child-list request and clears the queue.
			 case 27:
				 if (validateLogin != null && validateLogin.validateFingerPrint != null)
					 validateLogin.validateFingerPrint.activityResult(requestCode, resultCode, data);
				 break;

			 case 9999:
				 if (appStorage.isAdminValidated())
					 performBridgeConficCommand();
				 break;

			 case 1111:
				 getActivity().registerReceiver(mGattUpdateReceiver, Utils.makeFragmentIntentFilter());
				 callOnStop();
				 break;

			 case 5555:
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

        // Copies the stored camera settings into SecuRemoteSmart's static camera fields, which the
        // stream task reads. With no stored settings the status becomes "off", so only a Nest
        // camera can be shown.
        final CamInfo camList = appStorage.getDbhelper().getcamParam(serialNumber, null, true);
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
        ApacheUtils.printDebugLog(Log.INFO, "FragmentHome => called loadCamonResume  with status is: " + SecuRemoteSmart.camerastatus + " Camera Type = " + camType);

        // Nothing starts while a stream or snapshot loop is already marked as running.
        if (!isVideorunn){
            if(!appStorage.isNestLogin()){
                cameraLayoutSettings(2);
            }else {
                // A Nest camera with a device ID and snapshot address starts the snapshot loop
                // when its device is reported as running. Otherwise the offline layout or the logo
                // is shown with a 32 s retry. Either way the method returns without trying MJPEG.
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
                // No Nest snapshot address applies, so the stored address is cleared before the
                // MJPEG path is tried.
                appStorage.nestCameraURL="";
            }

            if (SecuRemoteSmart.camerastatus != null && SecuRemoteSmart.camerastatus.equalsIgnoreCase("on")) {
                if (ApacheUtils.isNetworkAvailable(fragmentContext)){
                    if(layout_camera_progress!=null){
                        layout_camera_progress.setVisibility(View.VISIBLE);
                    }
                    // Streaming needs a network connection. It shows the progress layout, marks
                    // the stream as running and starts the task. Without a network a failure toast
                    // may appear and a retry is scheduled after 32 s.
                    MjpegView.isAllowFetchingCamera = true;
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
        // The pending retry is cancelled because the snapshot task reschedules its own downloads,
        // or a retry, after each result.
        if(progressbarRunnable!=null) {
            progressBarHandler.removeCallbacks(progressbarRunnable);
        }
        nestCameraAsyncTask = new DownloadImageFromInternet(serialNumber, appStorage.nestCameraURL);
        nestCameraAsyncTask.execute();
    }

    /**
     * Marks the stream as stopped, shows the progress layout and schedules a retry after 10 s. The
     * failure toast appears only when the global failure flag has been set elsewhere.
     */
    private void setCameraLogoImg(boolean isRestartCam){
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
        // The toast appears only when the application state flag is set, this fragment shows the
        // home-screen device and its camera is enabled. Showing it clears the global failure flag.
        if (!appStorage.checkSRAppState || !serialNumber.equalsIgnoreCase(SecuRemoteSmart.home_screen_device_name) || !FragmentHome.this.isCameraEnable) {
            return;
        }

        SecuRemoteSmartApp.cameraFailedMeg = false;


        try {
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

    public BitmapDrawable writeOnDrawable(int drawableId, String text) {
        // The decoded bitmap is copied as a mutable ARGB_8888 bitmap because a Canvas can draw
        // only on a mutable bitmap. The text baseline sits at one 5.5th of the height; for
        // example, a 110-pixel image puts it at 20.
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), drawableId).copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(getResources().getDimension(R.dimen.seek_text_size));
        Canvas canvas = new Canvas(bm);
        int txtwidth = (int) (bm.getHeight() / 5.5);
        if (text != null && text.length() > 0)
            canvas.drawText(text, getResources().getDimension(R.dimen.seek_text_left), txtwidth, paint);
        return new BitmapDrawable(bm);
    }

    /*
     * This method performs all operations - Lock / Unlock / Status / Dimmer one.
     */
    private void performCommand(String operationname) {
        boolean isUserPinEnabled;
        // Commands are refused with a toast while a remote operation runs. Any command other than
        // "Status" first checks the stored UserPinEnable field, where 1 routes through the PIN
        // prompt.
        if (appStorage.isRemoteOperationInProgress) {
            ApacheUtils.showToast(
                    fragmentContext,
                    Utils.getMessagesByKey(messagesModelProgress.getMessages(),
                            "smart_app_running_operation_any").getValue(),
                    Toast.LENGTH_SHORT);
        } else {
            if (!operationname.equalsIgnoreCase("Status")) {
                int isUserPinChecked = appStorage.getDbhelper()
                        .getIntFieldConnectedDevice("UserPinEnable", SecuRemoteSmart.home_screen_device_name);
                if (isUserPinChecked == 1)
                    isUserPinEnabled = true;
                else
                    isUserPinEnabled = false;

                if (isUserPinEnabled)
                    askUserPIN(operationname);
                else
                    operateDevice(operationname);
            } else {
                // A status request for DEVKIT, PDQ-00, PAD, SRS-01 or SRL-01 while connected only
                // shows an "already connected" toast, using the logical name when there is one.
                // Other status requests are sent.
                if ((SecuRemoteSmart.home_screen_device_name.startsWith("DEVKIT")
                        || SecuRemoteSmart.home_screen_device_name.startsWith("PDQ-00")
                        || SecuRemoteSmart.home_screen_device_name.startsWith("PAD")
						|| SecuRemoteSmart.home_screen_device_name.startsWith("SRS-01")
						|| SecuRemoteSmart.home_screen_device_name.startsWith("SRL-01"))
                        && SecuRemoteSmart.BDA.isConnected()) {

                    String msg;
                    if (SecuRemoteSmart.BDA.getLogicalName() != null
                            && SecuRemoteSmart.BDA.getLogicalName().length() > 0) {
                        msg = Messages
                                .getAlisWithMessage(
                                        false,
                                        SecuRemoteSmart.BDA.getLogicalName(),
                                        Utils.getMessagesByKey(
                                                messagesModelProgress
                                                        .getMessages(),
                                                "smart_Toast_already_connected")
                                                .getValueDevice());
                    } else {
                        msg = Utils.getMessagesByKey(messagesModelProgress
                                        .getMessages(),
                                "smart_Toast_already_connected")
                                .getValueDevice();
                    }
                    ApacheUtils.showToast(fragmentContext, msg,
                            Toast.LENGTH_SHORT);
                } else {
                    operateDevice(operationname);
                }
            }
        }
    }

    /*
     * Ask user pin to lock/unlock
     */
    private void askUserPIN(final String operationname) {
        // Shows a full-screen PIN prompt. The entry is checked automatically once its trimmed
        // length equals the stored PIN length, 4 by default. A match runs the command and a
        // mismatch shows the invalid-PIN alert. Back or cancel close the prompt, and for dimmers
        // they reset the slider to the stored intensity because the slider may already have moved.
        userPinDialog = new Dialog(fragmentContext,
                android.R.style.Theme_Light_NoTitleBar);
        userPinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        userPinDialog.setContentView(R.layout.activity_ask_pin);

        TextView txtAskBack = (TextView) userPinDialog
                .findViewById(R.id.txt_ask_back);
        TextView txtAskHeader = (TextView) userPinDialog
                .findViewById(R.id.txt_ask_title);
        TextView txtAskPin = (TextView) userPinDialog
                .findViewById(R.id.txt_ask_pin);
        edtAskPin = (EditText) userPinDialog.findViewById(R.id.edt_ask_pin);

        txtAskBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userPinDialog.cancel();
				if(SecuRemoteSmart.home_screen_device_name.startsWith("SRS-01")
						|| SecuRemoteSmart.home_screen_device_name.startsWith("SRL-01")){
					setCurrentIntensity(SecuRemoteSmart.home_screen_device_name);// now set intensity
				}
            }
        });
        txtAskHeader.setText("User PIN");
        txtAskPin
                .setText("Enter User PIN. \n\nDefault User PIN: 1234. Change the default to your own secure PIN.");
        edtAskPin.setHint("User PIN");

        final SharedPreferences sharedPreferences = appStorage
                .getPreferences();
        // The expected PIN comes from shared preferences under "user_passwd", with a built-in
        // default when none is stored.
        final String userPin = sharedPreferences.getString("user_passwd", "1234");
        final int adminPinLength = sharedPreferences.getInt("UserPinLength", 4);
        edtAskPin.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String adminPins = edtAskPin.getText().toString().trim();
                int length = adminPins.length();
                // For example, with a 4-digit PIN nothing happens after three digits, and the
                // fourth digit triggers the comparison.
                if (length == adminPinLength) {
                    if (userPin.trim().equals(adminPins)) {
                        userPinDialog.cancel();
                        operateDevice(operationname);
                    } else {
                        showKeyboardDialog(FragmentHome.this.getString(R.string.smart_alert), "Invalid User PIN", "userPin");
                    }

                }

            }
        });
        userPinDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    userPinDialog.dismiss();
					if(SecuRemoteSmart.home_screen_device_name.startsWith("SRS-01")
							|| SecuRemoteSmart.home_screen_device_name.startsWith("SRL-01")){
						setCurrentIntensity(SecuRemoteSmart.home_screen_device_name);// now set intensity
					}
                    return true;
                }
                return false;
            }
        });

        userPinDialog.show();
    }

    // Alert dialog; for a wrong user PIN it clears the PIN field and shows the keyboard again
    private void showKeyboardDialog(final String header, String errorMessage,
                                    final String type) {
        final Dialog dialog = new Dialog(fragmentContext, R.style.DialogActivity);
        dialog.setContentView(R.layout.activity_dialog);
        dialog.setCancelable(false);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.dialog_content);
        Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
        LinearLayout llHide = (LinearLayout) dialog.findViewById(R.id.dialog_hide_layout);
        llHide.setVisibility(View.GONE);

        txtTitle.setText(header);
        txtMessage.setText(errorMessage);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (type != null && type.equalsIgnoreCase("userPin")) {
                    // The 100 ms delay lets the alert close before the field is cleared and
                    // focused, so the keyboard opens on the PIN field.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            edtAskPin.setText("");
                            edtAskPin.requestFocus();
                            if (inputMethodManager != null)
                                inputMethodManager.showSoftInput(edtAskPin,
                                        InputMethodManager.SHOW_IMPLICIT);
                        }
                    }, 100);
                }
            }
        });
        dialog.show();
    }

    private void operateDevice(String operationname) {
        // Sends a command by one of three paths: general devices, dimmers, or SRB-44/SRG-01. Each
        // adds a queue entry when the queue may take one. It then either asks for a remote
        // operation when the Wi-Fi segment is on, or starts local communication when no local
        // operation is running.
        boolean isWifiSegmentEnable = appStorage.getDbhelper().isWifiSegment(
                SecuRemoteSmart.home_screen_device_name);
        OperationQueueModel operationQueueModel = new OperationQueueModel();
        if (!SecuRemoteSmart.home_screen_device_name.startsWith("SRB-44")
                && !SecuRemoteSmart.home_screen_device_name.startsWith("SRG-01")
                && !SecuRemoteSmart.home_screen_device_name.startsWith("SRS-01")
                && !SecuRemoteSmart.home_screen_device_name.startsWith("SRL-01")) {
            // A PAD that is not connected but has auto unlock enabled always sends "Unlock",
            // whatever command was asked for.
            if (SecuRemoteSmart.home_screen_device_name.startsWith("PAD")
                    && !SecuRemoteSmart.BDA.isConnected()
                    && SecuRemoteSmart.BDA.isAutoUnlockEnable())
                operationname = "Unlock";

            operationQueueModel.setOperationName(operationname);
            // The entry is queued when local mode is on and either no local operation is running
            // or the connection is done, or when the device is connected with MAC connection
            // allowed.
            if ((!isWifiSegmentEnable && (!SecuRemoteSmart.BDA.isLocalOpeRunning() || SecuRemoteSmart.BDA.isConectionDone))||(SecuRemoteSmart.BDA.isConnected() && SecuRemoteSmart.BDA.isMacConnectionAllow))
                SecuRemoteSmart.BDA.operationQueue.add(operationQueueModel);

            if (isWifiSegmentEnable) {
                SecuRemoteSmart.BDA.askRemoteOperation("allowsegment",
                        operationname, false);
            } else {
                if (!SecuRemoteSmart.BDA.isLocalOpeRunning()) {
                    SecuRemoteSmart.BDA.deviceIsReadyForCommunication(
                            operationname, null);
                }
            }
        } else if (SecuRemoteSmart.home_screen_device_name
				.startsWith("SRS-01")
				|| SecuRemoteSmart.home_screen_device_name
				.startsWith("SRL-01")) {
            byte[] command;
            if (operationname.equalsIgnoreCase("Unlock")) {
                command = new byte[1];
                // "Unlock" on a dimmer becomes SetDimmerIntensity with a one-byte payload; for
                // example, an intensity of 75 sends {0x4B}.
                command[0] = (byte) dimmerChangeIntensity;
				operationQueueModel.setOperationName("SetDimmerIntensity");
                operationQueueModel.setData(command);
				if (!isWifiSegmentEnable && (!SecuRemoteSmart.BDA.isLocalOpeRunning() || SecuRemoteSmart.BDA.isConectionDone))
					SecuRemoteSmart.BDA.operationQueue.add(operationQueueModel);
				//
				if (isWifiSegmentEnable) {
					SecuRemoteSmart.BDA.askRemoteOperation("allowsegment", operationname,
							false);
				}else{
					if (!SecuRemoteSmart.BDA.isLocalOpeRunning()) {
						SecuRemoteSmart.BDA.deviceIsReadyForCommunication("SetDimmerIntensity",
								command);
					}
				}
            } else if (operationname
                    .equalsIgnoreCase("Status")) {
				// "Status" on a dimmer becomes GetDimmerIntensity with no payload.
				operationQueueModel.setOperationName("GetDimmerIntensity");
                if (!isWifiSegmentEnable && (!SecuRemoteSmart.BDA.isLocalOpeRunning() || SecuRemoteSmart.BDA.isConectionDone))
                    SecuRemoteSmart.BDA.operationQueue.add(operationQueueModel);
				//
				if (isWifiSegmentEnable) {
					SecuRemoteSmart.BDA.askRemoteOperation("allowsegment", operationname,
							false);
				}else {
					if (!SecuRemoteSmart.BDA.isLocalOpeRunning()) {
						SecuRemoteSmart.BDA.deviceIsReadyForCommunication("GetDimmerIntensity",
								null);
					}
				}
            }
        }else {
			operationQueueModel.setOperationName(operationname);
			if (!isWifiSegmentEnable && (!SecuRemoteSmart.BDA.isLocalOpeRunning() || SecuRemoteSmart.BDA.isConectionDone))
				SecuRemoteSmart.BDA.operationQueue.add(operationQueueModel);
			//
			if(isWifiSegmentEnable){
				SecuRemoteSmart.BDA.askRemoteOperation("allowsegment",
						operationname, false);
			}else{
				// For SRB-44 and SRG-01 the local send starts when the device is neither connected
				// nor busy, or when its connection is done.
				if ((!SecuRemoteSmart.BDA.isConnected() && (!SecuRemoteSmart.BDA
						.isLocalOpeRunning())) || SecuRemoteSmart.BDA.isConectionDone) {
					SecuRemoteSmart.BDA.deviceIsReadyForCommunication(
							operationname, null);
				}
			}
		}
    }


    // Fills the dev kit grid
    private void bindDevKitList() {
        // Fills the dev kit grid from generateDevKitGrid. Item clicks arrive through the adapter's
        // callback (onItemClick with a DevKitModel); the AdapterView listener set here does
        // nothing.
        HomeDoorDevKitAdapter devkitadapter = new HomeDoorDevKitAdapter(getActivity(), this);
        ArrayList<DevKitModel> devKitModelArray = generateDevKitGrid();
        if (devKitModelArray != null && devKitModelArray.size() > 0) {
            devkitadapter.setArrayList(devKitModelArray);
            devKitGrid.setAdapter(devkitadapter);
            devkitadapter.notifyDataSetChanged();
            devKitGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                }
            });
        }
    }

    @Override
    public void onItemClick(DevKitModel dModel) {
        proceedDevkitModel(dModel);
    }

    private void proceedDevkitModel(DevKitModel dmodel) {
        Intent intent = null;
        // Items are matched by their localized names, so the names must match those set in
        // generateDevKitGrid. Humidity returns without opening anything when the sensor preference
        // is off.
        if (dmodel.getName().equals(getString(R.string.relay))) {
            intent = new Intent(this.fragmentContext, RelayScreenActivity.class);
        } else if (dmodel.getName().equals(
                getString(R.string.solenoid))) {
            intent = new Intent(this.fragmentContext,
                    SolenoidScreenActivity.class);
        } else if (dmodel.getName().equals(getString(R.string.motor))) {
            intent = new Intent(this.fragmentContext, MotorScreenActivity.class);
        } else if (dmodel.getName().equals(getString(R.string.status))) {
            intent = new Intent(this.fragmentContext, StatusScreenActivity.class);
        } else if (dmodel.getName().equals(
                getString(R.string.tempsensor))) {
            intent = new Intent(this.fragmentContext, TemperatureScreenActivity.class);
        } else if (dmodel.getName().equals(
                getString(R.string.lightcontrol))) {
            intent = new Intent(this.fragmentContext, LightScreenActivity.class);
        } else if (dmodel.getName().equals(
                getString(R.string.accelerometer))) {
            intent = new Intent(this.fragmentContext, AccelerometerScreenActivity.class);
        } else if (dmodel.getName().equals(
                getString(R.string.proximity))) {
            intent = new Intent(this.fragmentContext,
                    ProximityScreenAcitivty.class);
        } else if (dmodel.getName().equals(
                getString(R.string.motion))) {
            intent = new Intent(this.fragmentContext, MotionScreenActivity.class);
        } else if (dmodel.getName().equals(
                getString(R.string.watersensor))) {
            intent = new Intent(this.fragmentContext, WaterSensorScreenActivity.class);
        } else if (dmodel.getName().equals(
                getString(R.string.battery))) {
            intent = new Intent(this.fragmentContext, BatteryScreenActivity.class);
        } else if (dmodel.getName().equals(
                getString(R.string.humidity))) {
            boolean isHumiditySensorOn = appStorage
                    .getPreferences().getBoolean(
                            "isHumiditySensorOn", false);
            if (isHumiditySensorOn)
                intent = new Intent(this.fragmentContext, HumiditySensorScreenActivity.class);
            else
                return;
        }
        startActivity(intent);
    }

	private void reConnectCamera() {
		// The next retry is scheduled 32 s ahead first, so retries continue even if this start
		// fails. A stream that ended while still marked as running is stopped, and the start waits
		// 700 ms; otherwise the start is posted with no delay.
		if (serialNumber
				.equalsIgnoreCase(SecuRemoteSmart.home_screen_device_name)) {
			handlerProgressBar(32000);
		}

		if (appStorage.checkSRAppState) {
			// Stop camera
			long time = 0;
			if (isEOFoccured && isVideorunn) {
				time = 700;
				stopCamera(serialNumber, false);
			}

			// Start camera
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					callCameraFromHandler();
				}
			}, time);
		}
	}

	public void stopCamera(String serialNumber, boolean isRestartCam) {
		// The flags are always reset. The camera is actually stopped only for the home-screen
		// device with a known camera status: Nest when it is flagged and logged in, otherwise
		// MJPEG when the status is "on".
		isVideorunn = false;
		isvideotaskrunning = false;
		isEOFoccured = true;
		if (SecuRemoteSmart.home_screen_device_name != null
				&& serialNumber != null
				&& SecuRemoteSmart.home_screen_device_name
				.equalsIgnoreCase(serialNumber)) {
			if (SecuRemoteSmart.camerastatus != null) {

				if (appStorage.getDbhelper().getNestCameraStatus(serialNumber)
						&& appStorage.isNestLogin()) {
					finalStopCamera(true, isRestartCam);
				} else if (SecuRemoteSmart.camerastatus
						.equalsIgnoreCase("on")) {
					finalStopCamera(false, isRestartCam);

				}
			}
		}
	}

    /**
     * Keeps a single pending retry: any earlier post is removed before the new delay is posted.
     */
    private void handlerProgressBar(int milSec) {
        if (progressbarRunnable != null) {
            progressBarHandler.removeCallbacks(progressbarRunnable);
            progressBarHandler.postDelayed(progressbarRunnable, milSec);
        }
    }

    private void finalStopCamera(boolean isNest, boolean isRestartCam) {
        try {
            // Nest stops cancel the snapshot task while it is running. MJPEG stops halt playback,
            // allow fetching again and cancel the stream task. Both paths end by showing the logo
            // and scheduling a retry after 10 s.
            if (isNest) {
                if (nestCameraAsyncTask != null && nestCameraAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                    nestCameraAsyncTask.cancel(true);
                }

            } else {
                if (mv != null) {
                    mv.stopPlayback();
                }
                MjpegView.isAllowFetchingCamera = true;
                if (videotask != null && videotask.getStatus() == AsyncTask.Status.RUNNING) {
                    videotask.cancel(true);
                }

            }
            setCameraLogoImg(isRestartCam);

        } catch (NullPointerException e) {
        } catch (Exception e) {
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    // Temperature sensor
    private void displayTemprature(String deviceSrNo) {
        // Reads the stored temperature as an integer and shows it with a degree sign and a
        // superscript F through HTML; for example, 72 shows "72°F".
        int iTempratureValue = appStorage.getDbhelper().getIntFieldConnectedDevice("Temprature", deviceSrNo);
        String sTempratureValue = String.valueOf(iTempratureValue);
        txtTempraturedata.setTypeface(myTypeface);
        sTempratureValue += "\u00B0<sup><font><small>F</small></font></sup>";
        txtTempraturedata.setText(Html.fromHtml(sTempratureValue));
        txtTempraturedata.setVisibility(View.VISIBLE);

    }

    private void detectedMotionTemprature(boolean isMotion, boolean istemp) {
        // Shows the plug widget row when either sensor is enabled in the database and hides it,
        // together with the segment handling, when neither is. Motion animates only when this call
        // reports motion, and temperature is refreshed from the database.
        int isTempratureSensorEnable = appStorage.getDbhelper().getIntFieldConnectedDevice("IsTempratureSensorEnable", SecuRemoteSmart.home_screen_device_name);
        int isMotionEnable = appStorage.getDbhelper().getIntFieldConnectedDevice("IsMotionEnable", SecuRemoteSmart.home_screen_device_name);
        if (isTempratureSensorEnable == 1 || isMotionEnable == 1) {
            homeSmartPlugWidgets.setVisibility(View.VISIBLE);
            segmentPlugPluseUIUpdate(true, SecuRemoteSmart.home_screen_device_name);

            // handle Motion Sensor Operation
            if (isMotionEnable == 1) {
                imgmotion.setVisibility(View.VISIBLE);
                if (isMotion) {
                    try {
                        animatePP();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                imgmotion.setVisibility(View.INVISIBLE);
            }

            // handle Temperature Sensor Operation
            if (isTempratureSensorEnable == 1) {
                homePlugTemprature.setVisibility(View.VISIBLE);
                home_plug_plus_temprature_energy.setVisibility(View.VISIBLE);
                displayTemprature(SecuRemoteSmart.home_screen_device_name);
            } else {
                homePlugTemprature.setVisibility(View.INVISIBLE);
                home_plug_plus_temprature_energy.setVisibility(View.GONE);
            }
        } else {
            homeSmartPlugWidgets.setVisibility(View.GONE);
            segmentPlugPluseUIUpdate(false, SecuRemoteSmart.home_screen_device_name);
        }
    }

	@SuppressLint("NewApi")
	private void updateSmartReceive(String action, Intent intent) {

		String errorCode = "";
		// SRP-01 uses the "type" extra of this action: "1" reports motion, "2" temperature, "4" an
		// energy packet in "energyData", and anything else refreshes the sensor visibility only.
		// Other devices except SRL-01 redraw their widgets.
		if ("com.pelmeren.hickorysmart.ACTION_UPDATE_BATTERY_ICON".equalsIgnoreCase(action)) {
			if (SecuRemoteSmart.home_screen_device_name
					.equalsIgnoreCase(SecuRemoteSmart.BDA.getDeviceSerialNumber())) {
				if (SecuRemoteSmart.home_screen_device_name.startsWith("SRP-01")) {
					String type = "";
					if (intent.getStringExtra("type") != null) {
						type = intent.getStringExtra("type");
					}
					if (type != null) {
						if (type.equalsIgnoreCase("1")) {
							detectedMotionTemprature(true, false);
						} else if (type.equalsIgnoreCase("2")) {
							detectedMotionTemprature(false, true);
						} else if (type.equalsIgnoreCase("4")) {
							byte[] energyData = intent
									.getByteArrayExtra("energyData");
							displayEnergyData(energyData);
						} else {
							detectedMotionTemprature(false, false);
						}
					}
				} else if (!serialNumber.startsWith("SRL-01")) {
					updateUiNew(SecuRemoteSmart.home_screen_device_name);
				}
			}
		} else if ("com.pelmeren.hickorysmart.ACTION_COMMUNICATING_DEVICE".equalsIgnoreCase(action)) {
			String stopstart = "";
			if (errorCode != null
					&& (errorCode.equalsIgnoreCase("startsping") || errorCode
							.equalsIgnoreCase("stopsping"))) {
				stopstart = errorCode;
				if (stopstart.equalsIgnoreCase("stopsping")) {
					if (SecuRemoteSmart.home_screen_device_name.startsWith("SRP-01")) {
						displayTemprature(SecuRemoteSmart.home_screen_device_name);

						stopSpin("normal");
					} else {
						if (SecuRemoteSmart.home_screen_device_name.startsWith("SRS-01")
								|| SecuRemoteSmart.home_screen_device_name.startsWith("SRL-01")
								|| SecuRemoteSmart.home_screen_device_name.startsWith("PDQ-00")) {
							stopSpin("disconnected");
							if (SecuRemoteSmart.home_screen_device_name.startsWith("SRS-01")
									|| SecuRemoteSmart.home_screen_device_name
											.startsWith("SRL-01")) {
								setCurrentIntensity(SecuRemoteSmart.home_screen_device_name);
							}
						} else {
							stopSpin("normal");
						}
					}
				}
			}
		} else if ("com.pelmeren.hickorysmart.ACTION_STATUS".equals(action)) {

			if (intent.getStringExtra("errorCode") != null) {
				errorCode = intent.getStringExtra("errorCode");
			}
			// "showremotestatus" refreshes the network status row. A bridge that is in setup
			// refreshes it without rebuilding the child lists from the database.
			if (errorCode != null
					&& errorCode.equalsIgnoreCase("showremotestatus")) {

				if (SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33")) {// SRB-33
					if (isSetupRunning == false) {// Not Visible in Setup
													// Screen
						showSRNetworkAndSRDeviceStatus(serialNumber, true);

					} else { // Update SR Status only Without Sending Request
						showSRNetworkAndSRDeviceStatus(serialNumber, false);
					}
				} else if (SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01")) { // Repeater
					showSRNetworkAndSRDeviceStatus(serialNumber, true);
				} else { // Other Than Repeater And Hub
					showSRNetworkAndSRDeviceStatus(serialNumber, true);
				}

			} else if (SecuRemoteSmart.home_screen_device_name.startsWith("PAD")
					|| SecuRemoteSmart.home_screen_device_name.startsWith("SRS-01")
					|| SecuRemoteSmart.home_screen_device_name.startsWith("SRL-01")
					|| SecuRemoteSmart.home_screen_device_name.startsWith("PDQ-00")) {
				// For PAD, dimmers and PDQ-00 a status broadcast refreshes the dimmer position
				// according to the connection state.
				if (SecuRemoteSmart.BDA.isConnected()) {
					stopSpin("connected");
				} else {
					stopSpin("disconnected");
				}
			}

		} else if ("com.pelmeren.hickorysmart.ACTION_OPERATION_FAIL".equals(action)) {
			if (SecuRemoteSmart.home_screen_device_name.startsWith("PAD")
					|| SecuRemoteSmart.home_screen_device_name.startsWith("SRS-01")
					|| SecuRemoteSmart.home_screen_device_name.startsWith("SRL-01")
					|| SecuRemoteSmart.home_screen_device_name.startsWith("PDQ-00")) {
				stopSpin("connected");// operation failed
			}
		

			// A failed operation on a bridge rebinds its diagnostic panel views from the layout.
			if (SecuRemoteSmart.home_screen_device_name != null && SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33")) {
							initBridgeWidget(SecuRemoteSmart.home_screen_device_name);

			}
		} else if ("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {
			if (SecuRemoteSmart.home_screen_device_name != null) {
			

				// When the disconnect timer fires, any partly collected child packets are dropped
				// and the widgets are reset: energy values go to zero, a dev kit shows its
				// disconnected images, and bridges and repeaters clear their child data.
				dismissProgress();
				totalChildData = null;
				if (SecuRemoteSmart.home_screen_device_name.startsWith("SRP-01")
						&& SecuRemoteSmart.BDA.getFirmwareVersion(SecuRemoteSmart.home_screen_device_name) >= 20103) {

					dataVoltage = 0;// current
					dataCurrent = 0;// current
					dataWatt = 0;// current
					aFloatWatt = 0;// previous
					setEnergyValues();
				} else if (SecuRemoteSmart.home_screen_device_name.startsWith("DEVKIT")) {
					int isNewDev = appStorage
							.getDbhelper()
							.getIntFieldConnectedDevice(
									"isNewDevkit",
									SecuRemoteSmart.home_screen_device_name);
					if (isNewDev == 1) {
						manageConnectionState(false, true);
					} else {
						manageConnectionState(false, false);
					}
					
				}else if(SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33")){
					disconnectBridgeAndReData();
				}else if (SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01") 
						|| SecuRemoteSmart.home_screen_device_name.startsWith("SRE-02")) {
					disconnectBridgeAndReData();
				}
			}
		} else if ("com.pelmeren.hickorysmart.ACTION_DEVKIT_OPERATION".equals(action)) { 
			// Intents carrying a "keytype" extra are ignored here. Dev kit packets are applied
			// only while SecuRemoteSmart is the current activity, and an empty packet marks the
			// dev kit as connected. Bridge and repeater packets go to parseNotifiedData.
			if ((intent != null && intent.hasExtra("keytype"))
					|| SecuRemoteSmart.BDA == null) {
			} else {
				if (intent != null) { 

					if (SecuRemoteSmart.BDA.getDeviceSerialNumber().startsWith("DEVKIT")) {

						byte[] devkitdata = null;
						if (intent.getByteArrayExtra("devkitdata") != null) {
							devkitdata = intent.getByteArrayExtra("devkitdata");
						}
						if (devkitdata == null || devkitdata.length <= 0) {
							manageConnectionState(true,
									SecuRemoteSmart.BDA.isNewDevkit());// devkitdata is
														// null
						} else if (SecuRemoteSmart.currentActivity != null
								&& SecuRemoteSmart.currentActivity == SecuRemoteSmart.class) {							
							currentActivity(SecuRemoteSmart.currentActivity, true, devkitdata);
						}
					} else if (SecuRemoteSmart.BDA.getDeviceSerialNumber().startsWith("SRE-01") 
							|| SecuRemoteSmart.BDA.getDeviceSerialNumber().startsWith("SRE-02")
							|| SecuRemoteSmart.BDA.getDeviceSerialNumber().startsWith("SRB-33")) {
						byte[] devkitdata = null;
						if (intent.getByteArrayExtra("devkitdata") != null) {
							devkitdata = intent.getByteArrayExtra("devkitdata");
						}
						if (devkitdata == null || devkitdata.length <= 0) {
												// devkitdata is null
						} else {

							parseNotifiedData(devkitdata);
						}
					}
				}
			}

		} else if ("com.pelmeren.hickorysmart.ACTION_DEVICE_DIAGNOSTICS".equals(action)) {
			// Diagnostics are handled when the device is connected. If setup is required and not
			// yet running, the first step is shown: the ethernet wait at once, or the cellular
			// module check after 2 s. The payload is then parsed either way.
			if (SecuRemoteSmart.BDA == null || SecuRemoteSmart.BDA.isConnected()) {
				if (SecuRemoteSmart.home_screen_device_name != null) {
					if (SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33")) {
						if (intent.getByteArrayExtra("devkitdata") != null) {
							deviceDiagnosticsData = intent
									.getByteArrayExtra("devkitdata");
							if (isRequiredSetupPreocess && !isSetupRunning) {
								if(appStorage.getDbhelper().isBridgeEthrNetMode(SecuRemoteSmart.home_screen_device_name)){
									showSetupViewOnly(true);
									ApacheUtils.printDebugLog(Log.WARN,"MyTest: starting wait for setup");
									tv_msgs.setText(getString(R.string.smart_setup_connect_ethernet_msg));
									tv_msgs.setTag(1);
									((TextView) pagerView
											.findViewById(R.id.txt_device_status_new))
											.setVisibility(View.GONE);
									iv_setup_images
											.setImageResource(R.drawable.checking_ethernet);
									isDelayRunnnig = true;
									isFailerMsgDisplay = true;
									isSetupRunning = true;
								
									addDelay(0, "Ethernet Wait");
								}else{
								showSetupViewOnly(true);
								ApacheUtils.printDebugLog(Log.WARN,"MyTest: starting wait for GSM setup");
								tv_msgs.setText(getString(R.string.smart_setup_cellular_module_state));
								tv_msgs.setTag(1);
								((TextView) pagerView
										.findViewById(R.id.txt_device_status_new))
										.setVisibility(View.GONE);
								iv_setup_images
										.setImageResource(R.drawable.setup_cellular_checking_module_state);
								isDelayRunnnig = true;
								isFailerMsgDisplay = true;
								isSetupRunning = true;
							
								addDelay(2000L, "Module State Wait");
								}
							}
							// Parsing also queues the next command, either the child list or a
							// bridge configuration read.
							processDeviceDiagnostic();// devkitdat is not
														// null
						
						} else {
							
							// A diagnostics intent without a payload clears the diagnostic
							// display.
							parseDeviceDiagnostics(null, null);
						}
					}else if(SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01") 
							|| SecuRemoteSmart.home_screen_device_name.startsWith("SRE-02")){
						if (intent.getByteArrayExtra("devkitdata") != null) {
							if (Utils.getChar2c08Data() != null
									&& Utils.getChar2c08Data().size() > 0) {
								updateRepeaterUI(true);
							}
						}
					}
				}
			}

		} else if ("com.pelmeren.hickorysmart.ACTION_BRIDGE_NETWORK_CONFIGURATION".equals(action)) {
			if (SecuRemoteSmart.BDA == null || SecuRemoteSmart.BDA.isConnected()) {
				if (SecuRemoteSmart.home_screen_device_name != null) {
					if (SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33")) {

						// The bridge network configuration comes from the bytes held by Utils, not
						// from the intent.
						parseData(Utils.getDeviceData());

					}
				}
			}
		} else if ("com.pelmeren.hickorysmart.ACTION_BRIDGE_CHILD_DEVICE".equals(action)) {

			if (SecuRemoteSmart.home_screen_device_name == null
					|| SecuRemoteSmart.home_screen_device_name.trim().startsWith("SRE-01")
					|| SecuRemoteSmart.home_screen_device_name.startsWith("SRE-02")
					|| SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33")) {
				if (SecuRemoteSmart.BDA != null) {
					// A child-list reply is accepted only while a request is outstanding.
					// Accepting it clears the flag, and an unexpected reply returns without any
					// change.
					if (SecuRemoteSmart.BDA.isConnected() && SecuRemoteSmart.BDA.isChildDevicePerform) {
						SecuRemoteSmart.BDA.isChildDevicePerform = false;
					} else {
						return;
					}

				}
				byte[] childData = intent.getByteArrayExtra("devkitdata");
				if (childData != null) {
					int count;
					// Byte 1 is the packet number and byte 2 the total child count.
					count = childData[2] & 0xFF;
					int packetNo = childData[1] & 0xFF;

					// loadData appends this packet's entries to totalChildData.
					loadData(childData);

					// each packet carries up to 37 child devices
					int totalCount = count / 37;
					if (count / 37 != 0) {
						totalCount++;
					}

					// With 40 children the total is 40/37 = 1, which is nonzero, so it becomes 2,
					// and packet 1 requests packet 2. With 10 children the total is 0, so the
					// first packet ends the exchange.
					if (packetNo < totalCount) {
						if (SecuRemoteSmart.BDA != null) {
							// The next packet is requested by number. For bridges it is also
							// queued, and it is sent at once when no local operation is running.
							packetNo++;
								byte[] makeData = makeChildDeviceRequest(packetNo);
								SecuRemoteSmart.BDA.isChildDevicePerform = true;
								
								if (SecuRemoteSmart.home_screen_device_name != null
										&& SecuRemoteSmart.home_screen_device_name
												.startsWith("SRB-33")) {
									OperationQueueModel model = new OperationQueueModel();
									model.setOperationName("ChildDeviceList");
									model.setData(makeData);
									SecuRemoteSmart.BDA.operationQueue.add(model);
								}
								if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isLocalOpeRunning()) {

										SecuRemoteSmart.BDA.deviceIsReadyForCommunication(
											"ChildDeviceList", makeData);

								}
						}
					} else {
											
						if (SecuRemoteSmart.BDA != null) {
							// After the last packet the progress display is dismissed and the
							// outstanding-request flag is cleared before the collected list is
							// applied.
							SecuRemoteSmart.BDA.broadcastUpdate(
									"com.pelmeren.hickorysmart.ACTION_COMMUNICATING_DEVICE",
									"DismissProgress");
							SecuRemoteSmart.BDA.isChildDevicePerform = false;
						}
						if (SecuRemoteSmart.home_screen_device_name != null
								&& SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33")) {
							int childCount = 0;
							if (totalChildData != null
									&& totalChildData.length > 2) {
								childCount = totalChildData[2] & 0xFF;
							}

							ApacheUtils.printDebugLog(Log.WARN, "childCount "
									+ childCount);
							// A bridge that reports no children hides the setup view after one
							// second and drops the collected bytes. Otherwise the collected list
							// is drawn at once.
							if (childCount == 0) {
								final Handler childDelayHandler = new Handler();
								Runnable runnable = new Runnable() {
									public void run() {
										ll_bridge_setup
												.setVisibility(View.GONE);
										showAndCheckListViewVisibility(true);

									}
								};

								childDelayHandler.postDelayed(runnable, 1000);
								totalChildData = null;
							} else {
								ll_bridge_setup.setVisibility(View.GONE);
								showAndCheckListViewVisibility(true);
								updateChildDataBridge(totalChildData);
							}
						} else if (SecuRemoteSmart.home_screen_device_name != null
								&& (SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01")
										|| SecuRemoteSmart.home_screen_device_name.startsWith("SRE-02"))) {
							// Repeaters draw the collected list through updateChildData, which
							// also drops it afterwards.
							updateChildData(totalChildData);
						}
						

					}
				}
			}
		} else if ("com.pelmeren.hickorysmart.ACTION_ESTABLISH_NETWORK".equals(action)) {
			if (SecuRemoteSmart.currentActivityContext != null
					&& SecuRemoteSmart.currentActivityContext instanceof SecuRemoteSmart) {
				String startStop = "";
				if (intent.getStringExtra("errorCode") != null) {
					startStop = intent.getStringExtra("errorCode");
				}
				if (startStop != null
						&& startStop.equalsIgnoreCase("start")) {
					// When an ANT scan starts on SRE-01, the repeater setup view is shown with the
					// bridge-search message, and the repeater stage flags are reset so that the
					// network codes that follow walk through the stages from the start.
					if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isANTNwScanStarted) {
						if (SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01")) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showSetupViewOnly(true);
									ApacheUtils.printDebugLog(Log.WARN,"ACTION_ESTABLISH_NETWORK: Searching for SR Bridge");
									SecuRemoteSmartApp
											.writeToFile(
													SecuRemoteSmartApp
															.getLogFilePath(),
													"FragmentHome",
													"@ACTION_ESTABLISH_NETWORK :: Start setup process for RE - Searching for RE Devices.");
									tv_re_msgs
											.setText(getString(R.string.smart_setup_re_searching));
									iv_re_images
											.setImageResource(R.drawable.searching_bridge);
									isDelayRunnnig = true;
									isFailerMsgDisplay = true;
									isSetupRunning = true;
									isBridgeSearchingDone = false;
									isReAuthorized = false;
								}
							});
						}
					}
				} else {
						dismissProgress();
				}

			} else {
				// When the current activity is not SecuRemoteSmart, the scan flag is cleared.
				SecuRemoteSmart.BDA.isANTNwScanStarted = false;
			}

		} else if ("com.pelmeren.hickorysmart.ACTION_DEVICE_NAME_CHANGED".equals(action)) {
			// After a rename, the repeater's network label is rebuilt with the new alias.
			if (txtRepeaterInNW != null) {
				if (SecuRemoteSmart.home_screen_device_name != null
						&& (SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01") || SecuRemoteSmart.home_screen_device_name
								.startsWith("SRE-02"))) {
					txtRepeaterInNW
							.setText(String
									.format(getString(R.string.smart_help_device_diagnostic_SR_Network),
											appStorage
													.getDbhelper()
													.getAliasName(
															SecuRemoteSmart.home_screen_device_name)));
				}
			}
		} else if ("com.pelmeren.hickorysmart.ACTION_INTERNET_CONNECTION_LOST"
				.equalsIgnoreCase(action) ) { 
			showSRNetworkAndSRDeviceStatus(serialNumber, false);
		} else if ("com.pelmeren.hickorysmart.ACTION_GATT_CONNECTED".equals(action)) {
			if (SecuRemoteSmart.home_screen_device_name != null
					&& (SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33") 
							|| SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01")
							|| SecuRemoteSmart.home_screen_device_name.startsWith("SRE-02"))) {
				// A new GATT connection resets every stage flag, so the next diagnostics pass
				// restarts setup from the first stage.
				isFailerMsgDisplay = false;
				isEthernetCheckDone = false;
				isInternetCheckDone = false;
				isSRPConnectionDone = false;
				isBridgeSearchingDone = false;
				isReAuthorized = false;

			}
		} else if ("com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND".equals(action)) { 
			if (SecuRemoteSmart.home_screen_device_name != null
					&& SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33")) {
				// A bridge that disappears during setup or a stage wait has its child data and
				// setup cleared.
				if (isSetupRunning || isDelayRunnnig) {
					//Stop the Setup Process
					disconnectBridgeAndReData();
				}
			}
		} else if ("com.pelmeren.hickorysmart.ACTION_UPDATE_CHILD_DEVICE".equals(action)) {
			if (SecuRemoteSmart.home_screen_device_name != null
					&& SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33")) {
				// "AffectedSRSerials" is a comma-separated list of serials whose enabled state
				// changed; the matching rows in both bridge lists, or in the repeater list, have
				// their " (Disabled)" suffix refreshed.
				if (intent != null
						&& intent.hasExtra("AffectedSRSerials")
						&& intent.getStringExtra("AffectedSRSerials").length() > 0) {
					if (ll_bridge_Device_list != null
							&& ll_bridge_Device_list.getChildCount() > 0) {
						refreshChildDevices(ll_bridge_Device_list,
								intent.getStringExtra("AffectedSRSerials"));
					}
					if (ll_bridge_disconnDevice_list != null
							&& ll_bridge_disconnDevice_list.getChildCount() > 0) {
						refreshChildDevices(ll_bridge_disconnDevice_list,
								intent.getStringExtra("AffectedSRSerials"));
					}
				}
			} else if (SecuRemoteSmart.home_screen_device_name != null
					&& (SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01") || SecuRemoteSmart.home_screen_device_name
							.startsWith("SRE-02"))) {
				if (ll_repeater_list_child_devices != null
						&& ll_repeater_list_child_devices.getChildCount() > 0) {
					refreshChildDevices(ll_repeater_list_child_devices,
							intent.getStringExtra("AffectedSRSerials"));
				}
			}
		}

	}
	
	private void refreshChildDevices(LinearLayout llParentView, String affectedSRSerials) {
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),"FragmentHome", "@refreshChildDevices :: Affected Serials[Enable/Disable] = "+affectedSRSerials);
		// For example, "A,B" gives the list [A, B]. Each row's ANT serial is mapped to its serial
		// number, and only rows found in the list are relabelled.
		List<String> lsTemp = Arrays.asList(affectedSRSerials.split(","));
		if (llParentView != null && llParentView.getChildCount() > 0) {
			for (int i = 0; i < llParentView.getChildCount(); i++) {
				if (llParentView.getChildAt(i) instanceof LinearLayout) {
					LinearLayout ll = (LinearLayout) llParentView.getChildAt(i);
					if (ll != null && ll.getChildCount() > 0) {
						String[] tags =ll.getTag() == null ? null : (String[])ll.getTag();
						// Rows whose ANT serial begins with "0x" have no database serial and are
						// skipped.
						if (tags != null && tags[1] != null && !tags[1].startsWith("0x")) {
							String serialNo = appStorage.getDbhelper().getSerialNumberFromAntSerial(tags[1]);
							if (serialNo != null && serialNo.length() > 0 && lsTemp.contains(serialNo)) {
								boolean isOperableDevice = appStorage.getDbhelper().getIsCurrentlyOperableByUserDevice(serialNo);
								if (!isOperableDevice) {
									((TextView) ll.getChildAt(0)).setText(tags[0]+" (Disabled)");
								} else {
									((TextView) ll.getChildAt(0)).setText(tags[0]);
								}
								ll.invalidate();
							}
						}
					}
				}
			}
			llParentView.invalidate();
		}
	}


	private void updateChildDataBridge(byte[] arrBytChildData) {
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),"FragmentHome", "@updateChildDataBridge:: Connected = "+Utils.lsConnectedChildDevices+" | Disconnected = "+Utils.lsDisconnectedChildDevices);

		// A null payload resets everything: child statuses, the shared Utils lists and the
		// connected rows.
		if (arrBytChildData == null) {
			if(htChild_Status != null)
				htChild_Status.clear();
			Utils.aListChildDevices.clear();
			Utils.lsConnectedChildDevices.clear();
			Utils.lsDisconnectedChildDevices.clear();
			if (ll_bridge_Device_list != null) {
				ll_bridge_Device_list.removeAllViews();
			}
		}

		// Without a connection the lists come from the database. Bridge serials (SRB-33 and
		// SRB-44) are skipped. Children that are operable and in the connected database list are
		// drawn as connected using server data, and all others as disconnected.
		// Utils.ht_ServerChildStatus records 1 or 0 for each.
		if (SecuRemoteSmart.BDA == null || !SecuRemoteSmart.BDA.isConnected()) {
			// Load all devices
			if (ll_bridge_disconnDevice_list != null) {
				ll_bridge_disconnDevice_list.removeAllViews();
			}
			List<String> allSerialNumberList = appStorage.getDbhelper().getdeviceList(SecuRemoteSmart.home_screen_device_name, false);
			List<String> connectedSerialList = appStorage.getDbhelper().getdeviceList(SecuRemoteSmart.home_screen_device_name, true);

			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),"FragmentHome", "@updateChildDataBridge:: All serial  = "+allSerialNumberList+" | Connected serials = "+connectedSerialList);

			for (String serialNumner : allSerialNumberList) {
				if (serialNumner.startsWith("SRB-33") || serialNumner.startsWith("SRB-44")) { // If serial number starts with SRB-33 or SRB-44 do not add into list.
					continue;
				}
				String[] data = appStorage.getDbhelper().getAliasAndAntSR(serialNumner);
				String aliasName = data == null ? null : data[0];
				String AntSR = data == null ? null : data[1];

				if (aliasName != null && aliasName.length() > 0) {
					boolean isOpreable = showLinkStatus(false,serialNumner);
					if (isOpreable && connectedSerialList.contains(serialNumner)) {
						// Active
						if (!Utils.aListChildDevices.contains(AntSR)) {
							Utils.aListChildDevices.add(AntSR);
						}
						Utils.ht_ServerChildStatus.put(AntSR,1);
						addUpdateChildDeviceToViewBridgeConnected(aliasName, AntSR,true);
					} else {
						if (!Utils.aListChildDevices.contains(AntSR)) {
							Utils.aListChildDevices.add(AntSR);
						}
						Utils.ht_ServerChildStatus.put(AntSR,0);
						addChildDeviceToViewBridgeDisConnected(aliasName, AntSR);
					}
				}
			}
		}
		updateBridgeChildListViews();
		int startIndex = 3, lastIndexToCopy, childCount, count = 0, srDeviceStatus;
		String antSrNo, aliasName, serialNo;

		// Parses the collected packet. After a 3-byte header whose byte 2 is the count, each entry
		// takes 5 bytes: a 4-byte ANT serial and a status byte, where 2 means active and 3
		// inactive. The first entry uses bytes 3 to 6 for the serial and byte 7 for the status,
		// and the next starts at byte 8.
		if (arrBytChildData != null && arrBytChildData.length > 0) {
			childCount = arrBytChildData[2] & (0xFF);
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),"FragmentHome", "@updateChildDataBridge:: Child Call:: Child Count From BLE = "+childCount);
			// Load all devices
			List<String> allSerialNumberList = appStorage.getDbhelper().getdeviceList(SecuRemoteSmart.home_screen_device_name, false);
			// When the setup view is not showing, every database child is first marked "InActive"
			// and drawn as disconnected. The active entries in the packet then move into the
			// connected list.
			if (ll_bridge_setup.getVisibility()!= View.VISIBLE && !isSetupRunning) {
				if (ll_bridge_disconnDevice_list != null) {
					ll_bridge_disconnDevice_list.removeAllViews();
				}

				if (allSerialNumberList != null && allSerialNumberList.size()>0) {
					for (String serialNumner : allSerialNumberList) {
						String[] data = appStorage.getDbhelper().getAliasAndAntSR(serialNumner);
						aliasName = data == null ? null : data[0];
						String AntSR = data == null ? null : data[1];
						htChild_Status.put(AntSR,"InActive");
						//Add it to disconnected devices aListChild devices
						if (!Utils.lsDisconnectedChildDevices.contains(AntSR)) {
							Utils.lsDisconnectedChildDevices.add(AntSR);
						}
						//Remove from connected devices aListChild devices
						if (Utils.lsConnectedChildDevices.contains(AntSR)) {
							Utils.lsConnectedChildDevices.remove(AntSR);
						}

						if (!Utils.aListChildDevices.contains(AntSR)) {
							Utils.aListChildDevices.add(AntSR);
						}
						addChildDeviceToViewBridgeDisConnected(aliasName, AntSR);
					}
				}
			}

			for (int i = 0; i < childCount; i++) {
				lastIndexToCopy = startIndex + 5;
				// An entry that would run past the end of the array is skipped, and its start
				// index is not advanced.
				if (arrBytChildData.length >= lastIndexToCopy) {
					byte[] srNoData = Arrays.copyOfRange(arrBytChildData, startIndex, lastIndexToCopy - 1);
					antSrNo = Utils.byteArrayToHex(srNoData);
					antSrNo = antSrNo.toUpperCase();
					count = count + 1;
					aliasName = appStorage.getDbhelper().getAliasNameFromAntSerailNumber(String.valueOf(antSrNo));
					serialNo = appStorage.getDbhelper().getSerialNumberFromAntSerial(String.valueOf(antSrNo));
					if (aliasName == null || aliasName.trim().length() <= 0) {
						aliasName = antSrNo;
					}

					srDeviceStatus = arrBytChildData[lastIndexToCopy - 1] & 0xff;
					if (srDeviceStatus == 2) {
						// Active
						htChild_Status.put(antSrNo,"Active");
						if (!Utils.aListChildDevices.contains(antSrNo)) {
							Utils.aListChildDevices.add(antSrNo);
						}

						if (!Utils.lsConnectedChildDevices.contains(antSrNo)) {
							Utils.lsConnectedChildDevices.add(antSrNo);
						}

						if (Utils.lsDisconnectedChildDevices.contains(antSrNo)) {
							Utils.lsDisconnectedChildDevices.remove(antSrNo);
						}

						// A child that becomes active gets a minimal entry holding only its alias
						// when none exists, so its row can be drawn before any signal data
						// arrives.
						if (antSrNo != null && htSlaveKey_Value.get(antSrNo) == null) {
							Hashtable<String,Object> ht = new Hashtable<String,Object>();
							ht.put("Alias",  aliasName);
							htSlaveKey_Value.put(antSrNo, ht);
						}
						addUpdateChildDeviceToViewBridgeConnected(aliasName, antSrNo,false);
					} else if (srDeviceStatus == 3) {
						// InActive
						htChild_Status.put(antSrNo,"InActive");
						// Add it to disconnected devices aListChild devices
						if (!Utils.lsDisconnectedChildDevices.contains(antSrNo)) {
							Utils.lsDisconnectedChildDevices.add(antSrNo);
						}
						// Remove from connected devices aListChild devices
						if (Utils.lsConnectedChildDevices.contains(antSrNo)) {
							Utils.lsConnectedChildDevices.remove(antSrNo);
						}
						if (!Utils.aListChildDevices.contains(antSrNo)) {
							Utils.aListChildDevices.add(antSrNo);
						}

						addChildDeviceToViewBridgeDisConnected(aliasName, antSrNo);
					}
					//Remove from original list
					if (allSerialNumberList != null && allSerialNumberList.size()>0 && serialNo != null && allSerialNumberList.contains(serialNo)) {
						allSerialNumberList.remove(serialNo);
					}
					startIndex = lastIndexToCopy;
				}
			}
		}
		updateBridgeChildListViews();
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),"FragmentHome", "@updateChildDataBridge:: After GUI Update :: Connected = "+Utils.lsConnectedChildDevices+" | Disconnected = "+Utils.lsDisconnectedChildDevices);
	}
	private void setCallingChildDeviceHandler(boolean blnStart) {
		ApacheUtils.printDebugLog(Log.INFO, "@setCallingChildDeviceHandler = "+blnStart);
		// Any pending poll is always cancelled first. A new one is posted only for an SRE-01 home
		// device while the app is running, the device is connected and its connection is done.
		if (handlerChildCommand != null) {
			if (runnableChildDevice != null) {
				handlerChildCommand.removeCallbacks(runnableChildDevice);
			}
			if (appStorage.isAppRunning() && SecuRemoteSmart.home_screen_device_name != null && SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01") && blnStart && SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected() && SecuRemoteSmart.BDA.isConectionDone) {
				if (runnableChildDevice != null) {
					handlerChildCommand.postDelayed(runnableChildDevice, DELAY_CHILD_COMMAND);
				}
			}
		}
	}
	private void updateChildData(byte[] arrBytChildData) {
		int startIndex = 3, lastIndexToCopy, childCount, count = 0;
		String antSrNo, aliasName;
		// Repeater variant of the packet parser, using the same 5-byte entries. Only entries with
		// status 2 are drawn, and only when they are not already in the shared list, so a known
		// child is not drawn twice. The status panel is switched to the diagnostic view first.
		if (arrBytChildData != null && arrBytChildData.length > 0) {
			childCount = arrBytChildData[2] & (0xFF);
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),"FragmentHome", "@updateChildData :: Child Count = "+childCount);
			
			updateDeviceStatus(SecuRemoteSmart.home_screen_device_name,false,false);
			txt_click_to_connect.setVisibility(View.GONE);
			((LinearLayout) pagerView.findViewById(R.id.lay_repeater_status)).setVisibility(View.GONE);
			((LinearLayout) pagerView.findViewById(R.id.lay_repeater_diagnostic)).setVisibility(View.VISIBLE);
			if (childCount > 0) {
				ll_repeater_list_child_devices.setVisibility(View.VISIBLE);
				txtRepeaterChildStatus.setVisibility(View.GONE);
			} else {
				ll_repeater_list_child_devices.setVisibility(View.GONE);
				txtRepeaterChildStatus.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < childCount; i++) {
				lastIndexToCopy = startIndex + 5;
				if (arrBytChildData.length >= lastIndexToCopy) {
					byte[] srNoData = Arrays.copyOfRange(arrBytChildData, startIndex, lastIndexToCopy - 1);
					antSrNo = Utils.byteArrayToHex(srNoData);
					antSrNo = antSrNo.toUpperCase();
					count = count + 1;
					aliasName = appStorage.getDbhelper().getAliasNameFromAntSerailNumber(String.valueOf(antSrNo));
					if (aliasName == null || aliasName.trim().length() <= 0) {
						aliasName = antSrNo;
					}
					if ((arrBytChildData[lastIndexToCopy - 1] & 0xff) == 2) { // Active
						if (!Utils.aListChildDevices.contains(antSrNo)) {
							Utils.aListChildDevices.add(antSrNo);
							addChildDeviceToView(aliasName, antSrNo);
						}
					}
					startIndex = lastIndexToCopy;
				}
			}
		}
		// Unless the setup view is showing, the list and placeholder visibility is set again from
		// the actual row count.
		if (!isRequiredSetupPreocess || ll_re_setup.getVisibility() != View.VISIBLE) {
			if (ll_repeater_list_child_devices.getChildCount() <= 0) {
				ll_repeater_list_child_devices.setVisibility(View.GONE);
				txtRepeaterChildStatus.setVisibility(View.VISIBLE);
			} else {
				ll_repeater_list_child_devices.setVisibility(View.VISIBLE);
				txtRepeaterChildStatus.setVisibility(View.GONE);
			}

			if (SecuRemoteSmart.home_screen_device_name.startsWith("SRE-02")) {
				view_divider_proxy_associated.setVisibility(ll_proxy_association.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
			}
		}
		// The collected bytes are dropped once drawn, so the next exchange starts empty.
		totalChildData = null;
	}
	
	
	/**
	 * Clears the queue so that diagnostics is the only pending operation, then queues it with
	 * authentication bypassed, and sends it at once when no local operation is running.
	 */
	private void performDeviceDiagnosticCommand() {
		if(SecuRemoteSmart.BDA != null) {
			SecuRemoteSmart.opeType = "";
			OperationQueueModel model = new OperationQueueModel();
			model.setOperationName("DeviceDiagnostics");
			model.setAuthByPass(true);
			if (SecuRemoteSmart.BDA.operationQueue!=null) {
				SecuRemoteSmart.BDA.operationQueue.clear();
			}
			SecuRemoteSmart.BDA.operationQueue.add(model);

			if(!SecuRemoteSmart.BDA.isLocalOpeRunning()) {
				SecuRemoteSmart.BDA.deviceIsReadyForCommunicationWithSRO("DeviceDiagnostics",null,SecuRemoteSmart.BDA.isConnectUsingSRO);
			}
		}
	}


	/**
	 * Parses stored diagnostics and then clears the queue. It continues either with the child
	 * list, when a request is outstanding and showing children is allowed, or with a bridge
	 * configuration read using data byte 0. Without stored diagnostics it requests them instead.
	 */
	private void processDeviceDiagnostic() {
		if(deviceDiagnosticsData != null) {
			parseDeviceDiagnostics(deviceDiagnosticsData, Utils.byteArrayToHex(deviceDiagnosticsData));

			if (SecuRemoteSmart.BDA.operationQueue!=null) {
				SecuRemoteSmart.BDA.operationQueue.clear();
			}

			if (SecuRemoteSmart.BDA.isChildDevicePerform) {
				if (appStorage.isAllowToShowChildDevice) {
					goToChildDevices();
				}
			}
			else {
				if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
					byte[] bData = {0x00};
					OperationQueueModel model = new OperationQueueModel();
					model.setOperationName("ReadConfigureBridge");
					model.setData(bData);
					model.setAuthByPass(true);
					model.setAllowConnection(SecuRemoteSmart.BDA.isConnectUsingSRO);
					SecuRemoteSmart.BDA.operationQueue.add(model);
					if(SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isLocalOpeRunning()) {
						SecuRemoteSmart.BDA.deviceIsReadyForCommunicationWithSRO("ReadConfigureBridge", bData,SecuRemoteSmart.BDA.isConnectUsingSRO);
					}
				}
			}
		}
		else {
			performDeviceDiagnosticCommand();
		}
	}


	private void parseDeviceDiagnostics(byte[] deviceDiagnosticsData, String deviceDiagnosticsDataInHex) {
		int signalStrength = 0,internetConnectivity = 0,srpConnection = 0,deviceRegistered = 0,moduleState = 0,deviceFunction = 0;
		String ipAddress = "";

		// Bytes 0 to 5 are signal, internet, portal connection, registration, module state and
		// device function, taken as signed values. Bytes 6 to 9 give the IP address: each pair of
		// hex characters from position 12 on becomes one decimal octet, so "FF" gives 255.
		if (deviceDiagnosticsData != null) {
			signalStrength = (deviceDiagnosticsData[0]);
			internetConnectivity = (deviceDiagnosticsData[1]);
			srpConnection = (deviceDiagnosticsData[2]);
			deviceRegistered = (deviceDiagnosticsData[3]);
			moduleState = (deviceDiagnosticsData[4]);
			deviceFunction = (deviceDiagnosticsData[5]);

			int ipAddressPart1 = Integer.parseInt(String.valueOf(Long.parseLong(deviceDiagnosticsDataInHex.substring(12, 14), 16)));
			int ipAddressPart2 = Integer.parseInt(String.valueOf(Long.parseLong(deviceDiagnosticsDataInHex.substring(14, 16), 16)));
			int ipAddressPart3 = Integer.parseInt(String.valueOf(Long.parseLong(deviceDiagnosticsDataInHex.substring(16, 18), 16)));
			int ipAddressPart4 = Integer.parseInt(String.valueOf(Long.parseLong(deviceDiagnosticsDataInHex.substring(18, 20), 16)));
			ipAddress = String.format("%d.%d.%d.%d", ipAddressPart1, ipAddressPart2, ipAddressPart3, ipAddressPart4);
		}

		String strLog = SecuRemoteSmart.home_screen_device_name + ": ";
		strLog += "Signal Strength = " + signalStrength + ", ";
		strLog += "Internet Connectivity = " + internetConnectivity + ", ";
		strLog += "SRP Connectivity = " + srpConnection + ", ";
		strLog += "Device Registered = " + deviceRegistered + ", ";
		strLog += "CellularModuleState = " + moduleState + ", ";
		strLog += "DeviceFunction = " + deviceFunction + ", ";
		strLog += "Device IPAddress = " + ipAddress;
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),"FragmentHome", strLog);
		
		// The setup display runs only with real data, choosing the ethernet or cellular variant
		// from the stored mode.
		if(deviceDiagnosticsData != null) {
			if (appStorage.getDbhelper().isBridgeEthrNetMode(SecuRemoteSmart.home_screen_device_name)) {
				displaySetupImages(deviceDiagnosticsData,SecuRemoteSmart.home_screen_device_name);
			}
			else {
				displayCellularSetupImages(deviceDiagnosticsData,SecuRemoteSmart.home_screen_device_name);
			}
		}
		// The panel is refreshed only when no stage timer is pending, so a running stage message
		// stays on screen.
		if (!isDelayRunnnig) {
			if (deviceDiagnosticsData == null) {
				updateDeviceStatus(SecuRemoteSmart.home_screen_device_name,false,false);
			}
			else {
				updateDeviceStatus(SecuRemoteSmart.home_screen_device_name,false,true);
			}
		}
	}

	/**
	 * Ethernet-mode setup stages. Each stage has a failure branch that shows a message and a
	 * one-second timer, and a success branch. The first success sets the stage flag and posts a
	 * one-second "CallBack", then returns while setup is active. The second pass shows the next
	 * step and waits up to 60 s. The low 4 bits of bytes 0 to 2 are used.
	 */
	private void displaySetupImages(byte[] value, String bridgeSerialNo){
		int signalStrength = 0;
		int internetConnectivity = 0;
		int srpConnection = 0;

		if(value!= null){
			signalStrength = value[0] & 0x0F;
			internetConnectivity = value[1] & 0x0F;
			srpConnection = value[2] & 0x0F;
			ApacheUtils.printDebugLog(Log.WARN, "signalStrength = " + signalStrength +", internetConnectivity = "+ internetConnectivity +", srpConnection = "+srpConnection + ", is delay set? = " + isDelayRunnnig);
		}
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FragmentHome", "@displaySetupImages :: isDelayRunnnig? = "+isDelayRunnnig+
				"|  Message tag = " + tv_msgs.getTag() + " | isGotSRPFailed = "+isGotSRPFailed+" | isFailerMsgDisplay = "+isFailerMsgDisplay+" | isSetupPreocess = "+isRequiredSetupPreocess);
		ApacheUtils.printDebugLog(Log.WARN, "@displaySetupImages :: isDelayRunnnig? = "+isDelayRunnnig+
				"|  Message tag = " + tv_msgs.getTag() + " | isGotSRPFailed = "+isGotSRPFailed+" | isFailerMsgDisplay = "+isFailerMsgDisplay+" | isSetupPreocess = "+isRequiredSetupPreocess);

		if(appStorage.getDbhelper().isBridgeEthrNetMode(bridgeSerialNo)){
			// Value 8 takes the no-ethernet path: later stages are marked as not done, and the
			// failure message is shown unless a timer is already pending.
			if(signalStrength == 8){
				isGotSRPFailed = true;
				isInternetCheckDone = false;
				isSRPConnectionDone = false;
				if(isEthernetCheckDone && isDelayRunnnig)
					isDelayRunnnig = false;

				if(!isDelayRunnnig){
					showSetupViewOnly(true);
					stopBgScanning();
					tv_msgs.setText(getString(R.string.smart_setup_connect_no_ethernet));
					tv_msgs.setTag(0);
					iv_setup_images.setImageResource(R.drawable.checking_ethernet);
					isEthernetCheckDone = false;
					isSetupRunning = true;
					isDelayRunnnig =true;
					isFailerMsgDisplay = true;
					addDelay(1000,"Ethernet Failed");
				}
				return;
			}else if(signalStrength == 9){
				if( !isEthernetCheckDone ){
					isDelayRunnnig = false; 
					removeDelayCallbacks();
					isEthernetCheckDone = true;
					addDelay(1000,"CallBack");
					// setup view is active: wait for the next diagnostics update
					if(isRequiredSetupPreocess || isFailerMsgDisplay)
						return;
				}
				if(isEthernetCheckDone && !isDelayRunnnig && ((tv_msgs.getTag()== null || (Integer)tv_msgs.getTag()  < 2) && ( isRequiredSetupPreocess || isFailerMsgDisplay ))){
					showSetupViewOnly(true);
					ApacheUtils.printDebugLog(Log.WARN, "MyTest: step 2 of 4");
					tv_msgs.setText(getString(R.string.smart_setup_waiting_internet));
					tv_msgs.setTag(2);
					iv_setup_images.setImageResource(R.drawable.checking_internet);
					isSetupRunning = true;
					isDelayRunnnig =true;
					isFailerMsgDisplay = true;
					isEthernetCheckDone = true;
					addDelay(60000,"Internet Wait");
					return;
				}
			}
		}
		// Internet is treated as connected only when its value is 1. Anything else shows the
		// no-internet message, resets the tag to 0 and clears the portal stage.
		if(internetConnectivity != 1){
			ApacheUtils.printDebugLog(Log.WARN, "MyTest: internet not connected");
			tv_msgs.setTag(0);
			isGotSRPFailed = true;
			isSRPConnectionDone = false;
			if(isInternetCheckDone && isDelayRunnnig)
				isDelayRunnnig = false;
			if(!isDelayRunnnig){
				stopBgScanning();
				showSetupViewOnly(true);
				tv_msgs.setText(getString(R.string.smart_setup_no_internet));
				iv_setup_images.setImageResource(R.drawable.checking_internet);
				isInternetCheckDone = false;
				isDelayRunnnig =true;
				isSetupRunning = true;
				isFailerMsgDisplay = true;
				addDelay(1000,"Internet Failed");
			}
		}else{
			if( !isInternetCheckDone ){
				isDelayRunnnig = false;
				removeDelayCallbacks();
				isInternetCheckDone = true;
				addDelay(1000,"CallBack");
				// setup view is active: wait for the next diagnostics update
				if(isRequiredSetupPreocess || isFailerMsgDisplay)
					return;
			}
			// After the internet stage is acknowledged, the authorization step appears once, when
			// the tag is below 3, with a 60 s wait.
			if(isInternetCheckDone && !isDelayRunnnig && ((tv_msgs.getTag()== null || (Integer)tv_msgs.getTag()  < 3) && ( isRequiredSetupPreocess || isFailerMsgDisplay ))){
				showSetupViewOnly(true);
				ApacheUtils.printDebugLog(Log.WARN, "MyTest: step 3 of 4");

				tv_msgs.setText(String.format(getString(R.string.smart_setup_auth_msg),SecuRemoteSmart.home_screen_device_alias != null && !SecuRemoteSmart.home_screen_device_alias.trim().equalsIgnoreCase("")?SecuRemoteSmart.home_screen_device_alias:"SR Device"));
				tv_msgs.setTag(3);
				iv_setup_images.setImageResource(R.drawable.authorizing);
				isSetupRunning = true;
				isDelayRunnnig =true;
				isFailerMsgDisplay = true;
				addDelay(60000,"SRP Wait");
			}else if (isEthernetCheckDone && isInternetCheckDone){
				// The stored version string holds the BLE version in its first 6 digits and the
				// LPC version in the next 6; it must be longer than 6 characters, and a missing
				// LPC part counts as 0. A parse failure leaves both at 0.
				int bleVersion = 0, lpcVersion =0 ;
				try {
					String bleAppVerison = Utils.getDeviceSRBridgeVersion(0, bridgeSerialNo, appStorage);
					// first 6 digits: BLE version, next 6 digits: LPC version
					if(bleAppVerison != null && bleAppVerison.length() > 6){
						String srbVersion = bleAppVerison.substring(0, 6);
						bleVersion = Integer.parseInt(srbVersion);
						String lpcversionString = bleAppVerison.length() >= 12 ? bleAppVerison.substring(6, 12): "0"; 
						lpcVersion = Integer.parseInt(lpcversionString);

					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FragmentHome", "lpcVersion = "+lpcVersion+" | bleVersion = "+bleVersion );
				ApacheUtils.printDebugLog(Log.WARN, "MyTest: lpcVersion = "+lpcVersion+" | bleVersion = "+bleVersion);

				// the SRP "connected" status code depends on the bridge firmware versions
				if(((lpcVersion < 40106 && lpcVersion != 0) || bleVersion < 30105 || srpConnection != 8) && (lpcVersion >= 40106 || bleVersion >= 40105 || srpConnection != 2)){
					// The portal counts as connected when either the LPC version is at least 40106
					// or 0, the BLE version is at least 30105 and the code is 8; or the LPC
					// version is below 40106, the BLE version below 40105 and the code 2. Anything
					// else lands here and keeps showing the authorization step.
					ApacheUtils.printDebugLog(Log.WARN, "MyTest: srp not connected");
					isGotSRPFailed = true;
					if(!isDelayRunnnig){
						isSRPConnectionDone = false;
						showSetupViewOnly(true);
						ApacheUtils.printDebugLog(Log.WARN, "MyTest: Step 3 of 4 continue. ");
						tv_msgs.setText(String.format(getString(R.string.smart_setup_auth_msg),SecuRemoteSmart.home_screen_device_alias != null && !SecuRemoteSmart.home_screen_device_alias.trim().equalsIgnoreCase("")?SecuRemoteSmart.home_screen_device_alias:"SR Device"));
						tv_msgs.setTag(3);
						iv_setup_images.setImageResource(R.drawable.authorizing);
						isDelayRunnnig =true;
						isSetupRunning = true;
						isFailerMsgDisplay = true;
						stopBgScanning();
						addDelay(60000,"SRP Failed");

					}						
				}else{
					// The first portal success clears the timer and returns while setup is active,
					// waiting for the next diagnostics pass.
					if(!isSRPConnectionDone){
						isSRPConnectionDone = true;
						isDelayRunnnig = false;
						removeDelayCallbacks();
						if(isRequiredSetupPreocess || isFailerMsgDisplay)
							return;		
					}
					try {		
						boolean isSetupShow = false;		
						// With no setup required, and either no failure since the last search or
						// no failure message showing, setup is finished. Otherwise a device search
						// is started, unless one is already running.
						if(!isRequiredSetupPreocess && (!isGotSRPFailed || !isFailerMsgDisplay)){							
							ApacheUtils.printDebugLog(Log.WARN,"Go to perform ChildDeviceList command if not send once");
							SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FragmentHome",  "Setup Completed.");
							isSetupShow = true;

						}
						if(isSetupShow) {
							isDelayRunnnig = false;
							removeDelayCallbacks();
							stopBgScanning();
							tv_msgs.setTag(0);
							goToClearSetup();
						}else{
							appStorage.isAllowToShowChildDevice = false;
							if(SecuRemoteSmart.BDA != null && objScanRegDevInBg == null){
								startSearchingForDevice();

							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Cellular-mode setup, using the low 4 bits of bytes 0, 1, 2 and 4. Step 1 needs module state
	 * 1, where 2 and 3 show their own messages. Step 2 fails on signal values 1 or 7. Step 3 fails
	 * on internet values 2, 3 or 4. Step 4 applies the same version-dependent portal rule as the
	 * ethernet variant. Each success is acknowledged with a one-second CallBack before the next
	 * step appears.
	 */
	private void displayCellularSetupImages(byte[] deviceDiagnosticsData,String serialNo){
		int signalStrength = 0,internetConnectivity = 0,srpConnection = 0,moduleState = 0;
		if(deviceDiagnosticsData != null ){
			signalStrength = deviceDiagnosticsData[0] & 0x0F;
			internetConnectivity = deviceDiagnosticsData[1] & 0x0F;
			srpConnection = deviceDiagnosticsData[2] & 0x0F;
			moduleState = deviceDiagnosticsData[4] & 0x0F;
			String ss ="@displayCellularSetupImages ::"+" signalStrength = "+signalStrength+", internetConnectivity = "+internetConnectivity+", srpConnection = "+srpConnection+", moduleState = "+moduleState+", is delay set? = "+isDelayRunnnig;
			ApacheUtils.printDebugLog(Log.WARN,ss);
		}
		
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FragmentHome", "@displayCellularSetupImages :: isDelayRunning? = "+isDelayRunnnig+"|  Message tag = "+tv_msgs.getTag()+" | isGotSRPFailed = "+isGotSRPFailed+" | isFailerMsgDisplay = "+isFailerMsgDisplay+" | isSetupPreocess = "+isRequiredSetupPreocess);
		
		ApacheUtils.printDebugLog(Log.WARN,"@displayCellularSetupImages :: isDelayRunning? = "+isDelayRunnnig+"|  Message tag = "+tv_msgs.getTag()+" | isGotSRPFailed = "+isGotSRPFailed+" | isFailerMsgDisplay = "+isFailerMsgDisplay+" | isSetupPreocess = "+isRequiredSetupPreocess);
		// Step 1: Checking Module State
		if(moduleState != 1){
			
			// A module fault resets every later stage flag, so recovery starts again from step 1.
			isModuleStateChecked = false;
			isSignalChecked = false;
			isInternetCheckDone = false;
			isSRPConnectionDone = false;
			isGotSRPFailed = true;
			
			if(!isDelayRunnnig){
				stopBgScanning();
				showSetupViewOnly(true);
				tv_msgs.setTag(0);
				isDelayRunnnig = true;
				isSetupRunning = true;
				isFailerMsgDisplay = true;
				
				if(moduleState == 2){
					tv_msgs.setText(getString(R.string.smart_setup_cellular_module_state_off));
					iv_setup_images.setImageResource(R.drawable.setup_cellular_checking_module_state);
					addDelay(1000,"CELLULAR_MODULE_OFF");
				}else if(moduleState == 3){
					tv_msgs.setText(getString(R.string.smart_setup_cellular_module_state_sprint));
					iv_setup_images.setImageResource(R.drawable.setup_cellular_checking_module_state);
					addDelay(1000,"NOT_IN_SPRINT_NW");
				}
				
			}
		}else {
			// The first pass with the module in state 1 only acknowledges it and returns while
			// setup is active.
			if( !isModuleStateChecked ){
				isDelayRunnnig = false;
				removeDelayCallbacks();
				isModuleStateChecked = true;
				addDelay(1000,"CallBack");
				
				if(isRequiredSetupPreocess || isFailerMsgDisplay){
					return ;
				}
			}
			// Step 2: Checking Signal Strength
			if(isModuleStateChecked && !isSignalChecked && !isDelayRunnnig && 
					( tv_msgs.getTag() == null || (int)tv_msgs.getTag() < 2) &&
					(isRequiredSetupPreocess || isFailerMsgDisplay) ){
				// The signal step is shown once (tag below 2) and waits 20 s.
				showSetupViewOnly(true);
				ApacheUtils.printDebugLog(Log.WARN,"MyTest: step 2 of 5");
				tv_msgs.setText(getString(R.string.smart_setup_cellular_signal_strength));
				tv_msgs.setTag(2);
				iv_setup_images.setImageResource(R.drawable.setup_cellular_checking_module_state);
				isSetupRunning = true;
				isDelayRunnnig = true;
				isFailerMsgDisplay = true;
				addDelay(20000,"SIGNAL_STRENGTH");
			}else if(signalStrength != 1 && signalStrength != 7){
				if( !isSignalChecked ){
					isDelayRunnnig = false;
					removeDelayCallbacks();
					isSignalChecked = true;
					addDelay(1000,"CallBack");
					
					if(isRequiredSetupPreocess || isFailerMsgDisplay){
						return ;
					}
				}
				
				// Step 3: Checking Internet Connectivity
				if(isSignalChecked && isInternetCheckDone && !isDelayRunnnig && 
						( tv_msgs.getTag() == null || (int)tv_msgs.getTag() < 3) &&
						(isRequiredSetupPreocess || isFailerMsgDisplay) ){
					// The connectivity step is shown once (tag below 3) and waits 60 s.
					showSetupViewOnly(true);
					ApacheUtils.printDebugLog(Log.WARN,"MyTest: step 3 of 5");
					tv_msgs.setText(getString(R.string.smart_setup_cellular_connectivity));
					tv_msgs.setTag(3);
					iv_setup_images.setImageResource(R.drawable.setup_cellular_checking_internet_connectivity);
					isSetupRunning = true;
					isDelayRunnnig = true;
					isFailerMsgDisplay = true;
					addDelay(60000,"SIGNAL_STRENGTH");
				}else if(internetConnectivity != 2 && internetConnectivity != 3 && internetConnectivity != 4 ){
					if( !isInternetCheckDone ){
						isDelayRunnnig = false;
						removeDelayCallbacks();
						isInternetCheckDone = true;
						addDelay(1000,"CallBack");

						if(isRequiredSetupPreocess || isFailerMsgDisplay){
							return ;
						}
					}
					
					// Step 4: Checking SRP Connection
					if(isInternetCheckDone && !isDelayRunnnig && 
							( tv_msgs.getTag() == null || (int)tv_msgs.getTag() < 4) &&
							(isRequiredSetupPreocess || isFailerMsgDisplay) ){
						// The authorization step is shown once (tag below 4) and waits 60 s.
						showSetupViewOnly(true);
						ApacheUtils.printDebugLog(Log.WARN,"MyTest: step 4 of 5");
						tv_msgs.setText(getString(R.string.smart_setup_cellular_authorization));
						tv_msgs.setTag(4);
						iv_setup_images.setImageResource(R.drawable.authorizing);
						isSetupRunning = true;
						isDelayRunnnig = true;
						isFailerMsgDisplay = true;
						addDelay(60000,"AUTHORIZATION");
					}else if((isModuleStateChecked && isSignalChecked) && isInternetCheckDone ){
						//check for srp connection state
						
						int lpcVersion = 0,bleVersion = 0;
						// Same version parsing as the ethernet variant: BLE version from the first
						// 6 digits and LPC version from the next 6 when present.
						try {
							String srBridgeVer = Utils.getDeviceSRBridgeVersion(0,serialNo,appStorage);
							if(srBridgeVer != null && srBridgeVer.length() > 6){
								bleVersion = Integer.parseInt(srBridgeVer.substring(0,6));
								if(srBridgeVer.length() >= 12)
									lpcVersion = Integer.parseInt(srBridgeVer.substring(6,12));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FragmentHome", "lpcVersion = "+lpcVersion+" | bleVersion = "+bleVersion );
						
						ApacheUtils.printDebugLog(Log.WARN,"MyTest: lpcVersion = "+lpcVersion+" | bleVersion = "+bleVersion);
						
						if(((lpcVersion < 40106 && lpcVersion != 0) || bleVersion < 30105 || srpConnection != 8) &&
							( lpcVersion >= 40106 || bleVersion >= 40105 || srpConnection != 2)){
							ApacheUtils.printDebugLog(Log.WARN,"MyTest: srp not connected");
							
							isGotSRPFailed = true;
							
							if(!isDelayRunnnig){
								isSRPConnectionDone = false;
								
								showSetupViewOnly(true);
								ApacheUtils.printDebugLog(Log.WARN,"MyTest: Step 4 of 5 continue. ");
								tv_msgs.setText(getString(R.string.smart_setup_cellular_authorization));
								tv_msgs.setTag(4);
								iv_setup_images.setImageResource(R.drawable.authorizing);
								isDelayRunnnig = true;
								isSetupRunning = true;
								isFailerMsgDisplay = true;
								stopBgScanning();
								addDelay(60000,"SRP Failed");
							}
						}else{
							ApacheUtils.printDebugLog(Log.WARN,"MyTest: srp connected tag = "+tv_msgs.getTag()+" isSRPConnectionDone = "+isSRPConnectionDone+" isDelayRunnnig = "+isDelayRunnnig);
							// The first portal success only clears the timer and returns while
							// setup is active.
							if(!isSRPConnectionDone){
								isSRPConnectionDone = true;
								isDelayRunnnig = false;
								removeDelayCallbacks();
								
								if(isRequiredSetupPreocess || isFailerMsgDisplay){
									return ;
								}
							}
							
							try{
								ApacheUtils.printDebugLog(Log.WARN,"MyTest: isGotSRPFailed = "+isGotSRPFailed+" | isFailerMsgDisplay = "+isFailerMsgDisplay+" | isRequiredSetupPreocess = "+isRequiredSetupPreocess);
								/*
								 * SRP is found connected; so, start searching for devices or finish the setup
								 * */
								if(isRequiredSetupPreocess || (isGotSRPFailed && isFailerMsgDisplay) ){
									// When setup is required, or a failure message followed an
									// earlier failure, a device search starts. Otherwise setup is
									// finished at once.
									appStorage.isAllowToShowChildDevice = false;
									
									if( SecuRemoteSmart.BDA != null ) {
										if(objScanRegDevInBg == null){
											startSearchingForDevice();
										}
									}
								}else{
									ApacheUtils.printDebugLog(Log.WARN,"Go to perform ChildDeviceList command if not send once");
									SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FragmentHome", "Setup Completed.");
									
									isDelayRunnnig = false;
									removeDelayCallbacks();
									stopBgScanning();
									tv_msgs.setTag(0);
									goToClearSetup();
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}
				}else{
					ApacheUtils.printDebugLog(Log.WARN,"MyTest: internet not connected");
					
					isGotSRPFailed = true;
					isSRPConnectionDone = false;

					// Connectivity failure: the tag is reset to 3 so the connectivity step can
					// show again once the fault clears.
					if( isInternetCheckDone && isDelayRunnnig){
						isDelayRunnnig = false;
					}
					
					if ( !isDelayRunnnig ){

						stopBgScanning();
						showSetupViewOnly(true);
						tv_msgs.setTag(3);
						isInternetCheckDone = false;
						isDelayRunnnig = true;
						isSetupRunning = true;
						isFailerMsgDisplay = true;
						
						/**
						 *  Check Internet Connectivity - error codes
						 *  2 - No connectivity
						 *  3 - Not Configured In Sprint NW
						 *  4 - Not In Home NW
						 */
						
						if( internetConnectivity == 2 ){
							tv_msgs.setText(getString(R.string.smart_setup_cellular_no_connectivity));
							iv_setup_images.setImageResource(R.drawable.setup_cellular_checking_internet_connectivity);
							addDelay(1000,"NO_CONNECTIVITY");
						}
						else if( internetConnectivity == 3 ){
							tv_msgs.setText(getString(R.string.smart_setup_cellular_not_configured));
							iv_setup_images.setImageResource(R.drawable.setup_cellular_checking_internet_connectivity);
							addDelay(1000,"NOT_CONFIGURED_IN_SPRINT_NW");
						}
						else if( internetConnectivity == 4 ){
							tv_msgs.setText(getString(R.string.smart_setup_cellular_not_home_nw));
							iv_setup_images.setImageResource(R.drawable.setup_cellular_checking_internet_connectivity);
							addDelay(1000,"NOT_IN_HOME_NW");
						}
					}
				}
			}else{
				//If signal strength is not acceptable
				isSignalChecked = false;
				// Signal failure, value 1 or 7: the signal flag is cleared before the test below,
				// so a pending timer keeps this pass from redrawing, and the tag is reset to 2.
				ApacheUtils.printDebugLog(Log.WARN,"MyTest: internet not connected");
				
				isGotSRPFailed = true;
				isInternetCheckDone = false;
				isSRPConnectionDone = false;
				
				if( isSignalChecked && isDelayRunnnig){
					isDelayRunnnig = false;
				}
				
				if ( !isDelayRunnnig ){
					
					stopBgScanning();
					showSetupViewOnly(true);
					tv_msgs.setTag(2);
					isSignalChecked = false;
					isDelayRunnnig = true;
					isSetupRunning = true;
					isFailerMsgDisplay = true;
					
					if( signalStrength == 1 ){
						tv_msgs.setText(getString(R.string.smart_setup_cellular_no_signal_strength));
						iv_setup_images.setImageResource(R.drawable.setup_cellular_checking_module_state);
						addDelay(1000,"NO_SIGNAL");
					}
					else if( signalStrength == 7 ){
						tv_msgs.setText(getString(R.string.smart_setup_cellular_airplane_mode));
						iv_setup_images.setImageResource(R.drawable.setup_cellular_checking_module_state);
						addDelay(1000,"MODULE_IN_AIRPLANE_MODE");
					}
				}
			}
		}
	}
	private void startSearchingForDevice(){
		// The disconnected list is rebuilt from the database and the expected children counted,
		// without ending setup. The search then runs with a 60 s timeout. Tag 4 (ethernet) or 5
		// (cellular) sets the step. The background scan reports back through onScanCompleted.
		timeOutSetupProcess(false);
		
		addDelay(60000,"Searching Devices");
		
		if(appStorage.getDbhelper().isBridgeEthrNetMode(SecuRemoteSmart.home_screen_device_name)){
			tv_msgs.setText(getString(R.string.smart_setup_searching_device));
			tv_msgs.setTag(4);
		}else{
			tv_msgs.setText(getString(R.string.smart_setup_cellular_searching_device));
			tv_msgs.setTag(5);
		}
		
		iv_setup_images.setImageResource(R.drawable.searching_device);
		
		ApacheUtils.printDebugLog(Log.WARN,"MyTest: Go for scanning");
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FragmentHome", "Bridge reconnected. Go for device search..");
		objScanRegDevInBg = new ScanRegisterDevicesInBackground(fragmentContext,SecuRemoteSmart.home_screen_device_name,true,FragmentHome.this);
	}
	/**
	 * Repeater setup driven by the network code. 16 means the bridge was not found: the scan
	 * stops, and a two-second check follows. 13, before the bridge search is done, shows the
	 * authorizing message. 0 marks the bridge as found and authorized and starts the device
	 * search. 7 after authorization is treated as searching, and other codes after a search show
	 * the unauthorized message.
	 */
	private void displaySetupImagesRepeater(int code,String serialNo){
		ApacheUtils.printDebugLog(Log.WARN,"RE Setup: isRequiredSetupPreocess = "+isRequiredSetupPreocess+" | isSetupRunning = "+isSetupRunning+" | Code = "+code+" ***********************");
		ApacheUtils.printDebugLog(Log.WARN,"RE Setup: BDA.isANTNwScanStarted = "+(SecuRemoteSmart.BDA!= null && SecuRemoteSmart.BDA.isANTNwScanStarted)+" | isDelayRunnnig = "+isDelayRunnnig);
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FragmentHome", "RE Setup Done [Reported]: "+(SecuRemoteSmart.BDA== null || !SecuRemoteSmart.BDA.isANTNwScanStarted)+" | isBridgeSearchingDone = "+isBridgeSearchingDone+" | isReAuthorized = "+isReAuthorized+" | isRequiredSetupPreocess = "+isRequiredSetupPreocess+" | isSetupRunning = "+isSetupRunning+" | NW Code = "+code);
		// Code 16 resets both repeater flags and stops any ANT scan by writing the stop
		// configuration.
		if(code == 16){
			isBridgeSearchingDone = false;
			isReAuthorized = false;
			
			stopBgScanning();
			showSetupViewOnly(true);
			stopBgScanning();
			ApacheUtils.printDebugLog(Log.WARN,"RE: SR Bridge not found.");
			tv_re_msgs.setText(getString(R.string.smart_srbridge_not_found_meg));
			iv_re_images.setImageResource(R.drawable.searching_bridge);
			isSetupRunning = true;
			isDelayRunnnig = true;
			removeDelayCallbacks();
			addDelay(2000,"Bridge_NOT_Found");
			
			if( SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isANTNwScanStarted ){
				sendWriteConfigDataTostopAnt();
			}
		}
		else if(code == 13 && !isBridgeSearchingDone){
			ApacheUtils.printDebugLog(Log.WARN,"RE: Authorizing.");
			
			if(isRequiredSetupPreocess || isFailerMsgDisplay){
					showSetupViewOnly(true);
					
					tv_re_msgs.setText(String.format(getString(R.string.smart_alert_bridge_authorizing_re), (SecuRemoteSmart.home_screen_device_alias != null && !SecuRemoteSmart.home_screen_device_alias.trim().equalsIgnoreCase("")) ? SecuRemoteSmart.home_screen_device_alias : "SR Device"));
					iv_re_images.setImageResource(R.drawable.authorizing);
					isDelayRunnnig = true;
					isFailerMsgDisplay = true;
					isSetupRunning = true;
					isBridgeSearchingDone = true;
					isReAuthorized = false;
					
					stopBgScanning();
					
					removeDelayCallbacks();
					addDelay(2000,"RECallBack");
			}
		}else{
			if(code == 0){
				// The device search waits 77 s while an ANT scan is running and 72 s otherwise.
				int i = SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isANTNwScanStarted ? 77 : 72;
				isBridgeSearchingDone = true;
				isReAuthorized = true;
				if(isRequiredSetupPreocess || isFailerMsgDisplay){
					showSetupViewOnly(true);
					ApacheUtils.printDebugLog(Log.WARN,"RE: SR Bridge Found and Authorized");
					tv_re_msgs.setText(getString(R.string.smart_setup_searching_device_re));
					iv_re_images.setImageResource(R.drawable.re_searching_devices);
					isDelayRunnnig = true;
					isFailerMsgDisplay = true;
					isSetupRunning = true;
					
					addDelay(i*1000L,"RE_Searching_devices");
				}
				if( SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isANTNwScanStarted ){
					sendWriteConfigDataTostopAnt();
				}
			}
			
			if(isBridgeSearchingDone){
				// Once authorized with code 0 or below, or 7, a background scan starts while a
				// failure message is showing; otherwise setup completes.
				if(isReAuthorized && ( code <= 0 || code == 7)){
						if(isReAuthorized){
							if(isFailerMsgDisplay){
								if(objScanRegDevInBg == null){
									try{
									ApacheUtils.printDebugLog(Log.WARN,"RE: Scanning started for child devices");
									SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FragmentHome", "RE: Scanning started for child devices..");
									objScanRegDevInBg = new ScanRegisterDevicesInBackground(fragmentContext,SecuRemoteSmart.home_screen_device_name,true,FragmentHome.this);
									}catch(Exception e){
										e.printStackTrace();
									}
								}
							}else{
								SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FragmentHome", "RE: Completing Setup Process");
								completeRESetup();
							}
						}
				}else {
					stopBgScanning();
					// Codes other than 7 after a search show the authorizing message again with a
					// 60 s timer.
					if (code != 7){
						ApacheUtils.printDebugLog(Log.WARN,"RE: Un-authorized");
						isReAuthorized = false;
						isFailerMsgDisplay = true;
						if(isRequiredSetupPreocess || isFailerMsgDisplay){
							showSetupViewOnly(true);
							iv_re_images.setImageResource(R.drawable.authorizing);
							tv_re_msgs.setText(String.format(getString(R.string.smart_alert_bridge_authorizing_re), (SecuRemoteSmart.home_screen_device_alias != null && !SecuRemoteSmart.home_screen_device_alias.trim().equalsIgnoreCase("")) ? SecuRemoteSmart.home_screen_device_alias : "SR Device"));
							isDelayRunnnig = true;
							isSetupRunning = true;
							
							removeDelayCallbacks();
							addDelay(60000,"Authorization Failed");
						}
					}else if (isFailerMsgDisplay && !isReAuthorized){
							// Code 7 without authorization starts a search. "RECallBack" after 100
							// ms and "RE_Searching_devices" after 62 s are both pending, because
							// the second addDelay does not cancel the first.
							showSetupViewOnly(true);
							ApacheUtils.printDebugLog(Log.WARN,"RE: Searching for SR Devices in range");
							tv_re_msgs.setText(getString(R.string.smart_setup_searching_device_re));
							iv_re_images.setImageResource(R.drawable.re_searching_devices);
							isDelayRunnnig = true;
							isSetupRunning = true;
							
							removeDelayCallbacks();
							isReAuthorized = true;
							addDelay(100,"RECallBack");
							addDelay(62000,"RE_Searching_devices");
					}
				}
			}else{
				// Codes reported before the bridge search finished keep the searching-for-bridge
				// message on screen, without a timer.
				showSetupViewOnly(true);
				stopBgScanning();
				ApacheUtils.printDebugLog(Log.WARN,"RE: Searching for SR Bridge");
				tv_re_msgs.setText(getString(R.string.smart_setup_re_searching));
				iv_re_images.setImageResource(R.drawable.searching_bridge);
				isDelayRunnnig = true;
				isFailerMsgDisplay = true;
				isSetupRunning = true;
				isReAuthorized = false;
			}
		}
	}

	private void completeRESetup() {
		// Clearing the failure flag before clearing setup lets later diagnostics finish normally
		// rather than re-enter the failure path.
		isFailerMsgDisplay = false;

		goToClearSetup();
	}

	/**
	 * Update UI on either Setup Screen only or not
	 * 
	 * @param showSetupView whether only the setup view is shown
	 */
	private void showSetupViewOnly(boolean showSetupView) {
		if (SecuRemoteSmart.home_screen_device_name != null) {

			if (showSetupView) {
				if (SecuRemoteSmart.home_screen_device_name
						.startsWith("SRB-33")) {
					if (appStorage
							.getDbhelper()
							.isPaired(
									SecuRemoteSmart.home_screen_device_name)
							|| (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected())) {
						((TextView) pagerView.findViewById(R.id.txt_device_status_new))
								.setVisibility(View.GONE);
					}
					ll_bridge_setup.setVisibility(View.VISIBLE);
					lay_bridge_disconnected_devices.setVisibility(View.GONE);
					lay_bridge_connected_devices.setVisibility(View.GONE);
					// Showing the bridge setup view stops any running scan, so callers start a
					// scan only after this call.
					stopBgScanning();
				} else if (SecuRemoteSmart.home_screen_device_name
						.startsWith("SRE-01")
						|| SecuRemoteSmart.home_screen_device_name
								.startsWith("SRE-02")) {
					if (appStorage
							.getDbhelper()
							.isPaired(
									SecuRemoteSmart.home_screen_device_name)
							|| (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected())) {
						((LinearLayout) pagerView
								.findViewById(R.id.lay_repeater_status))
								.setVisibility(View.GONE);
						((LinearLayout) pagerView
								.findViewById(R.id.lay_repeater_diagnostic))
								.setVisibility(View.VISIBLE);
					}
					ll_re_setup.setVisibility(View.VISIBLE);
					ll_repeater_child_devices.setVisibility(View.GONE);
				}
			}
		}
	}

	private void stopBgScanning() {
		// isForceStop is set before stopping, and the field is set to null so that the next setup
		// step can start a new scan.
		if (objScanRegDevInBg != null) {
			objScanRegDevInBg.isForceStop = true;
			objScanRegDevInBg.stopScasn();
			objScanRegDevInBg = null;
		}
	}

	private void removeDelayCallbacks() {
		if (handlerDelay != null) {
			ApacheUtils.printDebugLog(Log.INFO, "@removeDelayCallbacks");
			// Removes every pending message on handlerDelay, whatever its label, so no stage timer
			// survives.
			handlerDelay.removeCallbacksAndMessages(null);
		}
	}

	private void addDelay (long delay, String msg) {
	
		// Every label except "RE_Searching_devices" first cancels all pending timers, so normally
		// only one stage timer is pending; the repeater search timer can coexist with a shorter
		// one. The label travels as msg.obj.
		if (msg == null || !msg.equalsIgnoreCase("RE_Searching_devices")) {
			removeDelayCallbacks();
		}
		SecuRemoteSmartApp.writeToFile(
				SecuRemoteSmartApp.getLogFilePath(), FragmentHome.class
						.getSimpleName(), delay + " Delay added for " + msg);
		ApacheUtils.printDebugLog(Log.WARN, "MyTest: @addDelay: Delay = " + delay + " Msg = " + msg);
		Message message = new Message();
		message.obj = msg;
		handlerDelay.sendMessageDelayed (message, delay);	

	}

	private void setConfigurations(int cell_strength,
			int internetConnectivity, int srpConnection, String ipAddress) {
		if (SecuRemoteSmart.home_screen_device_name != null
				&& SecuRemoteSmart.home_screen_device_name
						.startsWith("SRB-33")) {
			// A disconnected bridge shows "not applicable" for every diagnostic row and hides the
			// messages.
			if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isConnected()) {
				imgCellularModuleState.setImageResource(R.drawable.not_applicable);
				imgCellularModuleStrength.setImageLevel(0);
				hideShowModuleStrength(true, "");
				hideShowModuleMeg(null);
				imgInternetConnectivity.setImageResource(R.drawable.not_applicable);
				showHideInternetConnectivity("");
				imgSRPConnection.setImageResource(R.drawable.not_applicable);
				showHideSRPConnection("");
			} else {
				String msg = "";
				if (appStorage.getDbhelper().isBridgeEthrNetMode(
						SecuRemoteSmart.home_screen_device_name)) {
					// In ethernet mode 8 shows the cable failure with the alias in its message, 9
					// shows it as active, and other values show "not applicable". Internet 1 is
					// active and 2 shows the failure message.
					switch (cell_strength) {
					case 8:
						imgCellularModuleState.setImageResource(R.drawable.close);
						((TextView) pagerView
								.findViewById(R.id.txt_eth_cable_status))
								.setText(String
										.format("Please make sure the Ethernet cable is connected with %s.",
												appStorage
														.getDbhelper()
														.getAliasName(
																SecuRemoteSmart.home_screen_device_name)));
						ll_cellular_state_status.setVisibility(View.VISIBLE);
						break;

					case 9:
						imgCellularModuleState.setImageResource(R.drawable.active);
						((TextView) pagerView
								.findViewById(R.id.txt_eth_cable_status)).setText("");
						ll_cellular_state_status.setVisibility(View.GONE);
						break;
					default:
						imgCellularModuleState.setImageResource(R.drawable.not_applicable);
						break;
					}
					txtCellularModuleState.setText("ETH Cable Connectivity");

					String internetNetConMsg = "";
					switch (internetConnectivity) {
					case 1:
						imgInternetConnectivity
								.setImageResource(R.drawable.active);
						break;

					case 2:
						imgInternetConnectivity
								.setImageResource(R.drawable.close);
						internetNetConMsg = "There is no internet connectivity. Please check your internet connection.";

						break;

					default:
						imgInternetConnectivity
								.setImageResource(R.drawable.not_applicable);
						break;
					}
					showHideInternetConnectivity(internetNetConMsg);

				} else {
					// In cellular mode strength 0 hides the text, 1 and 2 show low signal with
					// antenna advice, 3 to 5 show Medium, Good and Strong at image levels 3 to 5,
					// and 6 and 7 show module errors with an issue link.
					switch (cell_strength) {
					case 0:
						imgCellularModuleStrength.setImageLevel(0);
						hideShowModuleStrength(true, "-");
						break;
					case 1:
					case 2:
						imgCellularModuleStrength.setImageLevel(cell_strength);
						hideShowModuleStrength(false, String
								.format("Please make sure the cellular antenna is fully tightened. Please rotate cellular antenna on the %s or Please move %s to some other place to access cellular network",
										SecuRemoteSmart.home_screen_device_alias,
										SecuRemoteSmart.home_screen_device_alias));
						break;
					case 3:
						imgCellularModuleStrength.setImageLevel(3);
						hideShowModuleStrength(false, "Medium");
						break;
					case 4:
						imgCellularModuleStrength.setImageLevel(4);
						hideShowModuleStrength(false, "Good");
						break;
					case 5:
						imgCellularModuleStrength.setImageLevel(5);
						hideShowModuleStrength(false, "Strong");
						break;
					case 6:
						msg = "Cannot turn on Cellular Module";
						imgCellularModuleStrength.setImageLevel(0);
						hideShowModuleStrength(false, "Please wait for a minute. If problem persist, please <u><font color=#0000ff>submit an issue</font></u>");
						break;
					case 7:
						msg = "Cannot Remove Module from Airplane Mode";
						imgCellularModuleStrength.setImageLevel(0);
						hideShowModuleStrength(false, "Please wait for a minute. If problem persist, please <u><font color=#0000ff>submit an issue</font></u>");
						break;
					default:
						imgCellularModuleStrength.setImageLevel(0);
						hideShowModuleStrength(true, "");
						break;
					}

					hideShowModuleMeg(msg);

					String internetNetConMsg = "";

					switch (internetConnectivity) {
					case 1:
						imgInternetConnectivity
								.setImageResource(R.drawable.active);

						break;

					case 2:
						imgInternetConnectivity
								.setImageResource(R.drawable.close);
						internetNetConMsg = String
								.format("Please turn OFF %s and turn it ON. Please wait for 15 mins. If problem persist, please <u><font color=#0000ff>submit an issue</font></u>",
										appStorage
												.getDbhelper()
												.getAliasName(
														SecuRemoteSmart.home_screen_device_name));
						break;

					default:
						imgInternetConnectivity
								.setImageResource(R.drawable.not_applicable);
						break;
					}
					showHideInternetConnectivity(internetNetConMsg);
				}
				// The portal row is updated for both modes.
				setSRPortalConnectivity(srpConnection);
			}
		}
	}
	
	private void setSRPortalConnectivity(int srpConnection) {
		String msg = "Please <u><font color=#0000ff>submit an issue</font></u>";
		// Only code 2 counts as connected and clears the message. Codes 1 and 3 show the close
		// icon with the issue link, and other codes show "not applicable" with the same link.
		switch (srpConnection) {
		case 1:
			imgSRPConnection.setImageResource(R.drawable.close);
			break;
		case 2:
			imgSRPConnection.setImageResource(R.drawable.active);
			msg = "";
			break;
		case 3:
			imgSRPConnection.setImageResource(R.drawable.close);
			break;

		default:
			imgSRPConnection.setImageResource(R.drawable.not_applicable);
			break;
		}
		showHideSRPConnection(msg);
	}

	private boolean isRssiSupported(byte nByte) {
		// Checks the eighth digit of the zero-padded binary form
		String string = Integer.toBinaryString(nByte);

		// Pads the binary form to 8 digits and tests the character at index 7, the lowest bit. For
		// example, 5 becomes "00000101" and gives true, and 4 gives false.
		for (int i = string.length(); i < 8; i++) {
			string = "0" + string;
		}

		return string.substring(7, 8).equalsIgnoreCase("1") ? true : false;
	}

	private void parseNotifiedData(byte[] arrBytRepeaterData) {

		int iIndex = 0;
		int iIsInNetwork = 0;
		int iANTRSSI = 0;
		int iDeviceType = 0; //1- parent ,2- child
		if(ApacheUtils.DEBUG){
			ApacheUtils.printDebugLog(Log.WARN, "@parseNotifiedData :: Data = " + Utils.byteArrayToHex(arrBytRepeaterData));
		}

		// Status is refreshed unless a bridge sent type 3 data or an SRE-01 connection is already done
		if (arrBytRepeaterData == null
				|| (!SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33") || arrBytRepeaterData[0] != 3)
				&& (!SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01") || !SecuRemoteSmart.BDA.isConectionDone)) {
			// The status refresh is skipped only for a bridge packet of type 3 or for an SRE-01
			// whose connection is done; every other packet, including null, refreshes the panel.
			updateDeviceStatus (SecuRemoteSmart.home_screen_device_name, true, true);
		}

		setBTConnectivity();

		if (arrBytRepeaterData != null) {

			// Packet layout: byte 0 is the device type (1 parent, 2 child), byte 1 the RSSI, byte
			// 2 the network state, and bytes 3 to 6 the ANT serial, read as hex.
			iDeviceType = arrBytRepeaterData[iIndex++];

			byte bytRSSI = arrBytRepeaterData[iIndex++];
			iANTRSSI = 0xFF & bytRSSI;

			iIsInNetwork = arrBytRepeaterData[iIndex++];

			String strANTSerial = Utils.byteArrayToHex(Arrays.copyOfRange(
					arrBytRepeaterData, iIndex, iIndex += 4));

			if (SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01")
					|| SecuRemoteSmart.home_screen_device_name
							.startsWith("SRE-02")) {
				// For repeaters, state 0 shows the network as active and any other state as
				// closed. The state is stored for the stage timers, and a parent packet during an
				// ANT scan drives the repeater setup stages.
				if (imgRepeaterInNW != null && iIsInNetwork == 0) {
					imgRepeaterInNW.setImageResource(R.drawable.active);
				} else if (imgRepeaterInNW != null && iIsInNetwork == 13) {
					imgRepeaterInNW.setImageResource(R.drawable.close);
				} else if (imgRepeaterInNW != null){
					imgRepeaterInNW.setImageResource(R.drawable.close);
				}

				iIsREInNW = iIsInNetwork;
				if (iDeviceType == 1 && SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isANTNwScanStarted) {
					displaySetupImagesRepeater(iIsInNetwork, SecuRemoteSmart.home_screen_device_name);
				}
				
				if (iIsInNetwork == 0) {
					dismissProgress();
				}
			}

			// A parent packet stores its RSSI as an unsigned int only for states 0 and 13 and
			// removes it otherwise, then records the parent alias, state and serial, and publishes
			// a copy through Utils.
			if (iDeviceType == 1) {

				if (htMasterKey_Value == null) {
					htMasterKey_Value = new Hashtable<String, Object>();
				}

				// ANTRSSI is kept only for network state 0 or 13
				if (iIsInNetwork == 0 || iIsInNetwork == 13) {
					htMasterKey_Value.put("ANTRSSI", iANTRSSI);

				} else {
					htMasterKey_Value.remove("ANTRSSI");
				}

				String strParentAlias = null;

				// A blank or all-zero serial looks the parent alias up by the home-screen device
				// instead of by ANT serial.
				if (strANTSerial == null || strANTSerial.length() <= 0
						|| strANTSerial.equalsIgnoreCase("00000000")) {
					// Without a serial number, look up the alias by
					// home_screen_device_name
					strParentAlias = appStorage.getDbhelper().getParentAlias(
							null, SecuRemoteSmart.home_screen_device_name);
				} else {
					strANTSerial = strANTSerial.toUpperCase();
					strParentAlias = appStorage.getDbhelper().getParentAlias(
							strANTSerial, null);
				}

				htMasterKey_Value.put("ParentName", strParentAlias);
				htMasterKey_Value.put("IsDeviceInANTNetwork", iIsInNetwork);
				htMasterKey_Value.put("AntSR", strANTSerial);

				Utils.setChar2c08Data(new Hashtable<String, Object>(
						htMasterKey_Value));

				if (SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01")
						|| SecuRemoteSmart.home_screen_device_name.startsWith("SRE-02")) {
					updateRepeaterUI(false);
				}

			} else if (iDeviceType == 2) {

				if (htSlaveKey_Value == null) {
					htSlaveKey_Value = new Hashtable<String, Hashtable<String, Object>>();
				}

				Hashtable<String, Object> htKey_Value = new Hashtable<String, Object>();
				// A child entry keeps the raw signed RSSI byte, and readers mask it with 0xFF.
				// ShowTower starts true, so the icon rather than the text is shown first.
				htKey_Value.put("ANTRSSI", bytRSSI);

				if (strANTSerial == null || strANTSerial.length() <= 0
						|| strANTSerial.equalsIgnoreCase("00000000")) {
					htKey_Value.remove("Alias");

				} else {
					strANTSerial = strANTSerial.toUpperCase();
					String strAlias = appStorage.getDbhelper().getParentAlias(
							strANTSerial, null);
					htKey_Value.put("Alias", strAlias);
				}

				htKey_Value.put("AntSR", strANTSerial);
				// A missing alias, or the generic "SR Bridge" alias, is replaced by the ANT serial
				// so that the row has a distinct label.
				if (htKey_Value.get("Alias") == null
						|| ((String)htKey_Value.get("Alias")).equalsIgnoreCase("SR Bridge")){
					if (strANTSerial != null) {
						htKey_Value.put("Alias", strANTSerial);
					}
				}
				
				htKey_Value.put("IsDeviceInANTNetwork", iIsInNetwork);
				htKey_Value.put("ShowTower", true);

				if (strANTSerial != null && strANTSerial.length() > 0 ) {

					if (SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01") || 
							SecuRemoteSmart.home_screen_device_name.startsWith("SRE-02")) {

						// Repeater children are stored, published as a copy through Utils, and
						// either added as a new row or updated in place. During the device search
						// each new alias is appended once to the setup text as "- Connected".
						htSlaveKey_Value.put(strANTSerial, htKey_Value);

						Utils.setChar2c08ChildData(new Hashtable<String, Hashtable<String, Object>>(
								htSlaveKey_Value));
						if (!Utils.aListChildDevices.contains(strANTSerial)) {
							Utils.aListChildDevices.add(strANTSerial);
							addChildDeviceToView ((String)htKey_Value.get("Alias"), strANTSerial);
						} else {
							updateChildDeviceView ((String)htKey_Value.get("Alias"), strANTSerial);
						}

						if (tv_re_msgs != null 
								&& tv_re_msgs.getText().toString().contains(SecuRemoteSmart.currentActivityContext.getString(R.string.smart_setup_searching_device_re))) {
							/* Display msg only if Alias is not updated already */
							if (!tv_re_msgs.getText().toString().contains((String)htKey_Value.get("Alias"))) {
							tv_re_msgs
							.append("\n" + (String)htKey_Value.get("Alias") 
									+ " - Connected");
							}
						} 
					} else if (SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33")) {
						// Bridge children in state 0 become active, move into the connected set
						// and may add a line to the search message. Any other state moves them to
						// the disconnected set and list.
						htSlaveKey_Value.put(strANTSerial, htKey_Value);

						if (!Utils.aListChildDevices.contains(strANTSerial)) {
							Utils.aListChildDevices.add(strANTSerial);
						}

						if (iIsInNetwork == 0) {

							htChild_Status.put(strANTSerial, "Active");							
							
							if (!Utils.lsConnectedChildDevices.contains(strANTSerial)){
								Utils.lsConnectedChildDevices.add(strANTSerial);
							}

							if (Utils.lsDisconnectedChildDevices.contains(strANTSerial)){
								Utils.lsDisconnectedChildDevices.remove(strANTSerial);
							}
							
							if (tv_msgs != null) { 
								
								if (tv_msgs
										.getText()
										.toString()
										.contains(SecuRemoteSmart.currentActivityContext
												.getString(R.string.smart_setup_searching_device)) 

										|| tv_msgs
										.getText()
										.toString()
										.contains(SecuRemoteSmart.currentActivityContext
												.getString(R.string.smart_setup_cellular_searching_device)))

										if (!tv_msgs.getText().toString().contains((String)htKey_Value.get("Alias"))){
											tv_msgs
											.append("\n" + (String) htKey_Value.get("Alias")
													+ " - Connected");
										}
							}

							addUpdateChildDeviceToViewBridgeConnected(
									(String) htKey_Value.get("Alias"),
									strANTSerial, false);
						} else {

							htChild_Status.put(strANTSerial,
									"InActive");
							if (!Utils.lsDisconnectedChildDevices
									.contains(strANTSerial)){
								Utils.lsDisconnectedChildDevices
										.add(strANTSerial);
							}

							if (Utils.lsConnectedChildDevices
									.contains(strANTSerial)){
								Utils.lsConnectedChildDevices
										.remove(strANTSerial);
							}

							addChildDeviceToViewBridgeDisConnected(
									(String) htKey_Value.get("Alias"),
									strANTSerial);
						}

						if(ApacheUtils.DEBUG){
						}
						SecuRemoteSmartApp.writeToFile(
								SecuRemoteSmartApp.getLogFilePath(),
								FragmentHome.class.getSimpleName(),
								"@parseNotifiedData :: Child Devices found = "
										+ Utils.aListChildDevices);
						SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp
								.getLogFilePath(), FragmentHome.class
								.getSimpleName(),
								"@parseNotifiedData :: DB Battery Operated devices = "
										+ lsTotalDBChild);

						// The bridge setup completes early, stopping the scan, when the number of
						// found children equals the expected count and the found list contains
						// every expected serial.
						if (objScanRegDevInBg != null
								&& totalDBChild == Utils.aListChildDevices
										.size()
								&& Utils.aListChildDevices
										.containsAll(lsTotalDBChild)) {
							stopBgScanning();
							completeSetupProcess();
						}
					}
				} 

				if (SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01")
						|| SecuRemoteSmart.home_screen_device_name.startsWith("SRE-02")) {
					updateRepeaterUI(false);
				}
			}
		}

	}
	
    private void sendWriteConfigDataTostopAnt (){
        byte strArray[] = new byte[1];
        // Queues a configuration write that stops the ANT scan and a configuration read. One and a
        // half seconds later a status broadcast is sent if the device is still connected. The scan
        // flag is cleared straight away.
        strArray[0] = getWriteConfigForStopAnt();                      

        OperationQueueModel model = new OperationQueueModel();
        model.setOperationName("WriteConfiguration");
        model.setData(strArray);
        
        OperationQueueModel modelRead1 = new OperationQueueModel();
        modelRead1.setOperationName("ReadConfiguration");
        
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected())
                    SecuRemoteSmart.BDA.broadcastUpdate("com.pelmeren.hickorysmart.ACTION_STATUS");
            }
        },1500);
        
        // Both operations are queued when no local operation is running or the connection is done,
        // and the write is sent at once when no local operation is running.
        if (!SecuRemoteSmart.BDA.isLocalOpeRunning() || SecuRemoteSmart.BDA.isConectionDone) {
            SecuRemoteSmart.BDA.operationQueue.add(model);
            SecuRemoteSmart.BDA.operationQueue.add(modelRead1);
        }
        if (!SecuRemoteSmart.BDA.isLocalOpeRunning())
            SecuRemoteSmart.BDA.deviceIsReadyForCommunication(
            		"WriteConfiguration", strArray);
        
        SecuRemoteSmart.BDA.isANTNwScanStarted = false;
        
    }

    // Builds the configuration byte from fixed leading bits and the stored antenna value
    private byte getWriteConfigForStopAnt() {
    	int value = appStorage.getDbhelper().getIntFieldConnectedDevice("AntenaValue", SecuRemoteSmart.home_screen_device_name);
    	String antsettings = "0000001";
    	// The stored antenna value is appended as the last bit: 0 gives "00000010", which is 2,
    	// and 1 gives "00000011", which is 3. Any value other than 0 or 1 makes the string
    	// non-binary, and parseInt throws.
    	return (byte) Integer.parseInt(antsettings+value, 2);
    }

	private void updateRepeaterUI(boolean isDataFetched) {
		setBTConnectivity();
		// When disconnected, the repeater list is cleared and hidden, the tap-to-connect prompt is
		// shown and the proxy row is reset to "N/A".
		if (SecuRemoteSmart.BDA == null || SecuRemoteSmart.BDA.isConnected() == false) {
			ll_repeater_list_child_devices.removeAllViews();
			ll_repeater_list_child_devices.setVisibility(View.GONE);
			txtRepeaterChildStatus.setVisibility(View.GONE);
			txt_click_to_connect.setVisibility(View.VISIBLE);
			ll_proxy_association.setVisibility(View.GONE);
			txt_proxy_associated.setText("N/A");
			view_divider_proxy_associated.setVisibility(View.GONE);
			return;
		}
		// With no children the placeholder text is shown, unless the tap-to-connect prompt is
		// already visible.
		if (Utils.aListChildDevices == null
				|| Utils.aListChildDevices.size() == 0) {
			ll_repeater_list_child_devices.removeAllViews();
			ll_repeater_list_child_devices.setVisibility(View.GONE);
			if (txt_click_to_connect.getVisibility() != View.VISIBLE) {
				txtRepeaterChildStatus.setVisibility(View.VISIBLE);
			}
		} else {
			if (isDataFetched) {
				ll_repeater_list_child_devices.setVisibility(View.VISIBLE);
				ll_repeater_list_child_devices.removeAllViews();
				txtRepeaterChildStatus.setVisibility(View.GONE);
				// Fetched data rebuilds every row from the shared child map in Utils, in the order
				// of the shared list. Every child in that list needs a map entry, or the lookup of
				// its alias fails.
				htSlaveKey_Value = Utils.getChar2c08ChildData();

				for (int len = 0; len < Utils.aListChildDevices.size(); len++) {
					addChildDeviceToView((String) htSlaveKey_Value
							.get(Utils.aListChildDevices.get(len)).get("Alias"),
							Utils.aListChildDevices.get(len)

					);

				}

			}
		}
	}

	private void setBTConnectivity() {
	}

	private void hideShowModuleMeg(String message) {

		// A non-empty message shows the module message and its spacer, and an empty or null
		// message hides both.
		if (message != null && message.length() > 0) {
			pagerView.findViewById(R.id.empty_view1).setVisibility(View.VISIBLE);
			if (txtCellularModuleMeg != null) {
				txtCellularModuleMeg.setVisibility(View.VISIBLE);
				txtCellularModuleMeg.setText(message);
			}

		} else {
			pagerView.findViewById(R.id.empty_view1).setVisibility(View.GONE);
			if (txtCellularModuleMeg != null)
				txtCellularModuleMeg.setVisibility(View.GONE);

		}
	}

	/**
	 * isHideShow true hides the strength text and spacer. Messages containing "</font>" are
	 * rendered as HTML, and the "submit an issue" phrase then becomes a link to
	 * SubmitIssueActivity.
	 */
	private void hideShowModuleStrength(boolean isHideShow, String message) {
		if (isHideShow) {
			pagerView.findViewById(R.id.empty_view2).setVisibility(View.GONE);
			txtCellularModuleStrength.setVisibility(View.GONE);
		} else {
			pagerView.findViewById(R.id.empty_view2).setVisibility(View.VISIBLE);
			txtCellularModuleStrength.setVisibility(View.VISIBLE);
		}
		txtCellularModuleStrength.setText(message.contains("</font>") ? Html.fromHtml(message):message);
		if(message.contains("</font>")){
			if(message.contains("submit an issue")){
				txtCellularModuleStrength.setLinkTextColor(Color.BLUE);
				clickify(txtCellularModuleStrength, "submit an issue", new ClickSpan.OnClickListener() {

					@Override
					public void onClick() {

						Intent intentSubmitIssue = new Intent(fragmentContext,
								SubmitIssueActivity.class);
						startActivity(intentSubmitIssue);

					}
				});
			}
		}
	}

	private void showHideInternetConnectivity(String message) {

		// A blank message hides the row. HTML messages with the issue phrase get a link in the
		// same way as the strength text.
		internetConnectivityLayout.setVisibility(message.trim().length() == 0 ? View.GONE : View.VISIBLE);
		txtInternetConnectivityStatus.setText(message.contains("</font>") ? Html.fromHtml(message):message);
		if(message.contains("</font>")){
			if(message.contains("submit an issue")){
				txtInternetConnectivityStatus.setLinkTextColor(Color.BLUE);
				clickify(txtInternetConnectivityStatus, "submit an issue", new ClickSpan.OnClickListener() {

					@Override
					public void onClick() {

						Intent intentSubmitIssue = new Intent(fragmentContext,
								SubmitIssueActivity.class);
						startActivity(intentSubmitIssue);

					}
				});
			}
		}

	}

	private void showHideSRPConnection(String message) {

		// Every HTML message here gets the issue link. A message without the phrase gets no span,
		// because clickify returns when the text is not found.
		srpConnectionLayout.setVisibility(message.trim().length() == 0 ? View.GONE : View.VISIBLE);
		txtSRPConnection.setText(message.contains("</font>") ? Html.fromHtml(message):message);
		if(message.contains("</font>")){
				txtSRPConnection.setLinkTextColor(Color.BLUE);
				clickify(txtSRPConnection, "submit an issue", new ClickSpan.OnClickListener() {

					@Override
					public void onClick() {

						Intent intentSubmitIssue = new Intent(fragmentContext,
								SubmitIssueActivity.class);
						startActivity(intentSubmitIssue);

					}
				});
		}

	}

	private void parseData(byte decryptedData[]) {
		if (decryptedData != null) {
			// Byte 1 is the DHCP flag (0 for DHCP, 1 for static IP); bytes 2 to 5 are the IP, 6 to
			// 9 the subnet mask and 10 to 13 the gateway, each masked to 0 to 255.
			int DHCPEnabled = decryptedData[1];
			int staticIPOne = decryptedData[2] & 0xFF;
			int staticIPTwo = decryptedData[3] & 0xFF;
			int staticIPThree = decryptedData[4] & 0xFF;
			int staticIPFour = decryptedData[5] & 0xFF;

			int subnetMaskOne = decryptedData[6] & 0xFF;
			int subnetMaskTwo = decryptedData[7] & 0xFF;
			int subnetMaskThree = decryptedData[8] & 0xFF;
			int subnetMaskFour = decryptedData[9] & 0xFF;

			int defaultgatewayOne = decryptedData[10] & 0xFF;
			int defaultgatewayTwo = decryptedData[11] & 0xFF;
			int defaultgatewayThree = decryptedData[12] & 0xFF;
			int defaultgatewayFour = decryptedData[13] & 0xFF;

			String strip = staticIPOne + "." + staticIPTwo + "."
					+ staticIPThree + "." + staticIPFour;
			String strSubnetMask = subnetMaskOne + "." + subnetMaskTwo + "."
					+ subnetMaskThree + "." + subnetMaskFour;
			String strdefaultgatewayFour = defaultgatewayOne + "."
					+ defaultgatewayTwo + "." + defaultgatewayThree + "."
					+ defaultgatewayFour;

			if (DHCPEnabled == 0x00) {
				txtEthernetNode.setText("DHCP");
				// DHCP with an all-zero IP shows the router-settings hint. Its "here" link needs
				// admin validation: an already validated admin goes straight to the network
				// settings when validation checking is on, or is validated online first, and
				// otherwise ValidateAdminDetails runs with request code 9999.
				if (strip != null && strip.equalsIgnoreCase("0.0.0.0")) {
					String routerSettingsIssueMessage = "Please see your router settings. If your router has been configured to assign static ip to SR Bridge then please assign that static ip to %s <u><font color=#0000ff>here</font></u>";
					TextView txt_router_settings_issue = (TextView) pagerView
							.findViewById(R.id.txt_router_settings_issue);
					txt_router_settings_issue.setText(Html
							.fromHtml(String
									.format(routerSettingsIssueMessage,
											appStorage
													.getDbhelper()
													.getAliasName(
															SecuRemoteSmart.home_screen_device_name))));
					if(routerSettingsIssueMessage.contains("</font>")){
						txt_router_settings_issue.setLinkTextColor(Color.BLUE);
						clickify(txt_router_settings_issue, "here", new ClickSpan.OnClickListener() {
							
							@Override
							public void onClick() {
								if(appStorage.isAdminValidated()){
									if(appStorage.isCheckValidation){
										performBridgeConficCommand();
									}else{
										validateLoginOnline(SecuRemoteSmart.home_screen_device_name);
									}
								}else{
									Intent validateAdminIntent = new Intent(
											getActivity(), ValidateAdminDetails.class);
									startActivityForResult(validateAdminIntent, 9999);
								}
							}
						});
					}
					pagerView.findViewById(R.id.lay_router_setting_issue).setVisibility(View.VISIBLE);
				}else{
					pagerView.findViewById(R.id.lay_router_setting_issue).setVisibility(View.GONE);
					((TextView) pagerView.findViewById(R.id.txt_router_settings_issue)).setText("");
				}
			} else if (DHCPEnabled == 0x01) {
				txtEthernetNode.setText("Static IP");
				pagerView.findViewById(R.id.lay_router_setting_issue).setVisibility(View.GONE);
				((TextView)pagerView.findViewById(R.id.txt_router_settings_issue)).setText("");
			}

			txtDefaultGateway.setText(strdefaultgatewayFour);
			txtSubnetMask.setText(strSubnetMask);
			txtIpAddress.setText(strip);
		} else {
			// Without data every network field shows "-" and the router hint is hidden.
			txtEthernetNode.setText("-");
			txtDefaultGateway.setText("-");
			txtSubnetMask.setText("-");
			txtIpAddress.setText("-");
			pagerView.findViewById(R.id.lay_router_setting_issue).setVisibility(View.GONE);
			((TextView) pagerView.findViewById(R.id.txt_router_settings_issue)).setText("");
		}

	}

	private void loadData(byte[] childData) {
		// The first packet is kept whole, and later ones are appended without their 3-byte header.
		// For example, a full first packet of 3 + 5×37 = 188 bytes followed by one of 18 bytes
		// gives 188 + 15 = 203 bytes.
		if (totalChildData == null) {
			totalChildData = childData;
		} else {
			// Append the new chunk without its 3-byte header
			byte[] tempData = new byte[totalChildData.length + childData.length - 3];
			int jndex = 0;
			for (int iindex = 0; iindex < totalChildData.length; iindex++) {
				tempData[jndex] = totalChildData[iindex];
				jndex++;
			}
			for (int iindex = 3; iindex < childData.length; iindex++) {
				tempData[jndex] = childData[iindex];
				jndex++;
			}
			totalChildData = tempData;
		}
	}

	private void segmentPlugPluseUIUpdate(boolean isPlugPluseSettingsEnable,
			String serialNumber) {

		// A device with an active camera only sets the segment switch visibility, shown for
		// bridges, and returns.
		if ((appStorage.isNestLogin()  && appStorage.getDbhelper().getNestCameraStatus(serialNumber))|| appStorage.getDbhelper().getCameraStatus(serialNumber)) {
			ll_Home_Segment.setVisibility(
					appStorage.getDbhelper().isBridge(serialNumber) ? View.VISIBLE : View.GONE);
			return;
		}
		
		if (ll_Home_Segment.getTag() != null) {
			// The "first" tag absorbs one call by flipping to "second". From "second", a
			// non-bridge, or a bridge with plug settings enabled, flips back to "first". Bridges
			// then show the switch set from the stored segment.
			if (ll_Home_Segment.getTag().equals("first")) {
				ll_Home_Segment
						.setTag("second");
			} else if (ll_Home_Segment.getTag().equals("second")) {
				if ((!appStorage.getDbhelper().isBridge(
						serialNumber))
						|| (appStorage.getDbhelper().isBridge(
								serialNumber) && isPlugPluseSettingsEnable)) {
					ll_Home_Segment
							.setTag("first");
				}

			}
			if (appStorage.getDbhelper().isBridge(
					serialNumber)) {
				segmentUILoad(appStorage.getDbhelper()
						.isWifiSegment(serialNumber));
				ll_Home_Segment.setVisibility(View.VISIBLE);
			} else {
				ll_Home_Segment.setVisibility(View.GONE);
			}
		}
	}

	private void showProgressBar(String message, boolean iscancelable) {

		// The home-screen alias is added to the message: in the bridge slot of the message helper
		// for SRB-33, and in the device slot otherwise. A dialog is created only when none is
		// showing.
		if (SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33")) {
			if(SecuRemoteSmart.home_screen_device_alias!=null && SecuRemoteSmart.home_screen_device_alias.length()>0)
				message=Messages.getAlisWithSRMessage(true, "", SecuRemoteSmart.home_screen_device_alias, message);
		}else{
			if(SecuRemoteSmart.home_screen_device_alias!=null && SecuRemoteSmart.home_screen_device_alias.length()>0)
				message=Messages.getAlisWithSRMessage(true, SecuRemoteSmart.home_screen_device_alias, "", message);
		}
		
		if (progressColors == null || progressColors.isShowing() == false) {
            progressColors = ProgressColors.show(getActivity(), message, false, iscancelable);
        }
	}

	public void currentActivity(Class cName, boolean viewValue, byte[] data) {
		byte currentCmdId = 0;
		if (data != null && data.length > 0) {
			currentCmdId = data[0];
		}
		// Dev kit packets are routed by command byte 0: 10 motion, 13 water, 14 battery, 12
		// humidity, 6 accelerometer, 1 temperature (which needs more than 2 bytes) and 8 status.
		// Each stores the raw packet for the detail screen before drawing.
		switch (currentCmdId) {

		case 10:
			if (data != null) {
				convertValuemotion = data;
				convertValueMotion(data);
			}

			break;
		case 13:
			if (data != null) {
				convertValuewater = data;
				waterDetected(data);
			}

			break;
		case 14:
			if (data != null) {
				convertValueBattery = data;
				convertValueBattery(data);
			}

			break;
		case 12:
			if (data != null) {
				convertValueHumdity = data;
				convertValueHumidity(data);
			}

			break;
		case 6:

			if (data != null) {
				convertValueAcc = data;
				convertValueAcce(data);
			}

			break;
		case 1:
			if (data != null && data.length > 2) {
				convertValueTemp = data;
				convertValueTemp(data);
			}

			break;
		case 8:
			if (data != null) {
				convertValueStatus = data;
				// A status byte of 0 shows the normal image and clears the static pressed flag;
				// any other value shows the pressed image.
				String value = String.format("%02X", data[1]);
				if (value.equalsIgnoreCase("00") || value.equalsIgnoreCase("0")) {
					ivStatus.setImageResource(R.drawable.statusicon);
					isPressed = false;
				} else {
					ivStatus.setImageResource(R.drawable.status_pressed);
					isPressed = true;
				}
			}

			break;
		}
	}

	public void convertValueMotion(byte[] data) {
		// Formatting as two hex digits and parsing back gives the unsigned byte value; 0 stops the
		// blinking motion icon, and anything else starts it.
		int status = Integer.parseInt(String.format("%02X", data[1]), 16);
		if (status == 0x00) {
			ivMotion.setImageResource(R.drawable.nomotion);
			if (runMotion != null)
				handlerMotion.removeCallbacks(runMotion);
		} else {
			animateMotionTemp();
		}
	}

	/**
	 * Water byte 1 equal to 0 restores the icon and stops and releases the alarm. Any other value
	 * shows the detected icon and starts the looping alarm when it is not already playing.
	 * Exceptions are caught and printed.
	 */
	private void waterDetected(byte[] data) {
		try {
			int status = Integer.parseInt(String.format("%02X", data[1]), 16);

			if (status == 0x00) {
				ivWater.setImageResource(R.drawable.watersensor);
				if (mp != null && mp.isPlaying()) {
					mp.stop();
					mp.release();
				}

				mp = null;

			} else {
				ivWater.setImageResource(R.drawable.water_sensor_detected);
				if (mp == null) {
					mp = MediaPlayer
							.create(fragmentContext, R.raw.alarmclock);
					mp.setLooping(true);
				}

				if (mp != null && !mp.isPlaying()) {
					mp.start();
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void convertValueBattery(byte[] data) {
		if (data != null && data.length > 0) {
			StringBuilder sb = new StringBuilder(data.length);
			for (byte element : data) {
				sb.append(String.format("%02X ", element));
			}
			// Byte 1, unsigned, holds tenths of a volt; for example, 0x21 = 33 gives "3.3 V".
			String value = String.format("%02X", data[1]);
			int batteryval = Integer.parseInt(value, 16);
			float f = Float.parseFloat(String.valueOf(batteryval));
			tvBattery.setText(String.valueOf(f / 10) + " V");
			tvBattery.setVisibility(View.VISIBLE);

		}

	}

	public void convertValueHumidity(byte[] data) {

		if (data != null && data.length > 0) {
			StringBuilder sb = new StringBuilder(data.length);
			for (byte element : data) {
				sb.append(String.format("%02X ", element));
			}
			String value = String.format("%02X", data[1]);
			int humditityval = Integer.parseInt(value, 16);
			// Byte 1 is the humidity percentage, and 0 shows the not-available text.
			if(humditityval >0){
				tvhumidity.setText(String.valueOf(humditityval) + " %");
			}
			else{
				tvhumidity.setText(R.string.not_available);
			}
			tvhumidity.setVisibility(View.VISIBLE);

		}
	}

	public void convertValueAcce(byte[] data) {

		if (data != null && data.length > 0) {
			StringBuilder sb = new StringBuilder(data.length);
			for (byte element : data) {
				sb.append(String.format("%02X ", element));
			}
			// Each axis is two bytes, high byte first: X from bytes 1 and 2, Y from 3 and 4, Z
			// from 5 and 6.
			String Xvalue = String.format("%02X", data[1])
					+ String.format("%02X", data[2]);
			String Yvalue = String.format("%02X", data[3])
					+ String.format("%02X", data[4]);
			String Zvalue = String.format("%02X", data[5])
					+ String.format("%02X", data[6]);

			Xvalue = getAccelerometerValue(Xvalue);
			Yvalue = getAccelerometerValue(Yvalue);
			Zvalue = getAccelerometerValue(Zvalue);
			
			UpdateAcclerometerUI(Xvalue, Yvalue, Zvalue);
		}
	}


	private String getAccelerometerValue(String xvalue) {
		float gValue = 0;
		try {
			float accleroemterval = Integer.parseInt(xvalue, 16);
			// 16-bit two's complement, in milli-g
			if (accleroemterval > 32767) {
				// Values above 32767 are negative. For example, "FC18" is 64536, which gives 65536
				// − 64536 = 1000 and so -1.0 g, while "01F4" is 500, which gives "0.5 g".
				accleroemterval = 65536 - accleroemterval;
				if (accleroemterval != 0) {
					gValue = -(accleroemterval / 1000);
				}

			} else {
				if (accleroemterval != 0) {
					gValue = accleroemterval / 1000;
				}

			}
			// Any value whose text begins with "-0.0", such as -0.05 from "FFCE", is shown as "0.0
			// g" rather than with a minus sign.
			if (String.valueOf(gValue).startsWith("-0.0")) {
				gValue = 0;
			}
		} catch (NumberFormatException nfe) {
		}
		return String.format("%.1f", gValue) + " g";

	}

	private void UpdateAcclerometerUI(String xvalue, String yvalue,
			String zvalue) {
		tvXValue.setText(xvalue);
		tvYValue.setText(yvalue);
		tvZValue.setText(zvalue);
	}


	private void convertValueTemp(byte[] data) {
		// The temperature is two bytes, high byte first, in hundredths of a degree Celsius.
		String msb = String.format("%02X", data[1]);
		String lsb = String.format("%02X", data[2]);
		String temp = msb + lsb;
		updateTemp(temp);

	}

	private void updateTemp(String value) {
		try {
			float temperatureval = Integer.parseInt(value, 16);
			float tempCheck = 0;
			// 16-bit two's complement, in hundredths of a degree Celsius
			if (temperatureval > 32767) {
				// Values above 32767 are negative. For example, "0A28" is 2600, which gives 26.00
				// °C and is shown as 78.8 ℉.
				tempCheck = -(((65536 - temperatureval) / 100));
			} else {
				tempCheck = temperatureval / 100;
			}
			calculateTemperature(false, tempCheck);
		} catch (NumberFormatException nfe) {
		}

	}

	private void calculateTemperature(boolean isCelsius, float temperatureValue) {

		if (isCelsius) {
			tvTemp.setText(String.format("%.1f", temperatureValue));
		} else {
			// Converts with F = 9C/5 + 32 and appends a superscript ℉ symbol.
			float tempInFaranhite = ((9 * temperatureValue) / 5) + 32;
			String strTemp = String.format("%.1f", tempInFaranhite)
					+ Html.fromHtml("<sup>\u2109</sup>");
			tvTemp.setText(strTemp);
		}
		tvTemp.setVisibility(View.VISIBLE);
	}

	private void animatePP() {

		if (imgmotion != null) {

			// Starts a looping two-frame animation with one second per frame on the plug motion
			// icon, and after five seconds stops it and restores the static icon, unless a newer
			// call has already replaced it.
			animation = new AnimationDrawable();

			// Added each frame with duration
			animation.addFrame(
					fragmentContext.getResources().getDrawable(
							R.drawable.motion), 1000);
			animation
					.addFrame(
							fragmentContext.getResources().getDrawable(
									R.drawable.motion1), 1000);
			animation.setOneShot(false);

			// And then set that animation for a ImageView
			imgmotion.setBackgroundDrawable(animation);

			// Start the animation
			animation.start();
			Handler h = new Handler();
			h.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (animation != null) {
						animation.stop();
						animation = null;
						imgmotion.setBackgroundResource(R.drawable.plug_motion);
					}

				}
			}, 5000);
		}
	}

	private void animateMotionTemp() {
		if (runMotion != null) {
			motionCounter = 0;
			handlerMotion.removeCallbacks(runMotion);
			// Restarts the four-step icon toggle from zero, one second from now, cancelling any
			// run in progress.
			handlerMotion.postDelayed(runMotion, 1000);
		}
	}

  /**
   * Refreshes the dimmer intensity of the home screen device when its connection state changes
   */

	public void stopSpin(String deviceConnectionState) {
		// Dimmers only. "connected" reloads the stored intensity. "normal" while disconnected is
		// treated as "disconnected", which reloads it unless SecuRemoteSmart allows intensity
		// refresh elsewhere.
		if (SecuRemoteSmart.home_screen_device_name.startsWith("SRS-01") ||
				SecuRemoteSmart.home_screen_device_name.startsWith("SRL-01")) {
			if (deviceConnectionState.equalsIgnoreCase("connected")) {
				setCurrentIntensity(SecuRemoteSmart.home_screen_device_name);
			} else if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isConnected()) {
				if (deviceConnectionState.equalsIgnoreCase("normal")) {
					deviceConnectionState = "disconnected";
				}
			}
			if (deviceConnectionState.equalsIgnoreCase("disconnected")) {
				if (!(SecuRemoteSmart.isAllowRefereshIntensity)) {
					setCurrentIntensity(SecuRemoteSmart.home_screen_device_name);
				}
			}
		}
	}

  /**
   * This method is used to update UI
   */
	public void updateUiNew(String deviceserialno) {

			if (deviceserialno != null) {
				// Lock, PAD and safe prefixes hide the plug widgets. SRL-01 reloads its intensity.
				// A paired SRP-01 shows the motion and temperature widgets according to the
				// database flags and then updates the segment switch. Any other device, and an
				// unpaired plug, hides the plug row.
				if (!(deviceserialno.startsWith("RAS") || deviceserialno.startsWith("PDQ-00")
						|| deviceserialno.startsWith("SRD-11") || deviceserialno.startsWith("SRD-22")
            || deviceserialno.startsWith("DOOR-33") || deviceserialno.startsWith("PAD") ||
                    deviceserialno.startsWith("SRD-33") || deviceserialno.startsWith("SAF-11") ||
                    deviceserialno.startsWith("SAF-22"))){
					int isPaired = appStorage.getDbhelper().getIntFieldConnectedDevice(
							"IsPaired", deviceserialno);
					if (deviceserialno.startsWith("SRL-01") || deviceserialno.startsWith("SRB-44")
							|| deviceserialno.startsWith("SRG-01")
                            || deviceserialno.startsWith("SRP-01")
                            || deviceserialno.startsWith("SRS-00")
							|| deviceserialno.startsWith("SRP-00")) {

						if (deviceserialno.startsWith("SRL-01")) {
							setCurrentIntensity(deviceserialno);
						} else if ((isPaired == 1) && deviceserialno.startsWith("SRP-01")) {
                                int isTemp = appStorage.getDbhelper()
                                        .getIntFieldConnectedDevice("IsTempratureSensorEnable", deviceserialno);
                                int isMotion = appStorage.getDbhelper()
                                        .getIntFieldConnectedDevice("IsMotionEnable", deviceserialno);
								boolean isenableSettgins = false;

								// Both sensors on shows both areas. Motion only hides the
								// temperature area while keeping its space, and temperature only
								// hides the motion icon in the same way.
								if (isTemp == 1
										|| isMotion == 1) {
									homeSmartPlugWidgets.setVisibility(View.VISIBLE);
									if (isMotion == 1
											&& isTemp == 1) {
										homePlugTemprature
												.setVisibility(View.VISIBLE);
										imgmotion.setVisibility(View.VISIBLE);
										home_plug_plus_temprature_energy
												.setVisibility(View.VISIBLE);
										displayTemprature(deviceserialno);
										isenableSettgins = true;
									} else if (isMotion == 1) {
										homePlugTemprature
												.setVisibility(View.INVISIBLE);
										home_plug_plus_temprature_energy.setVisibility(View.GONE);
										imgmotion.setVisibility(View.VISIBLE);
										isenableSettgins = true;
									} else if (isTemp == 1) {
										imgmotion.setVisibility(View.INVISIBLE);
										homePlugTemprature
												.setVisibility(View.VISIBLE);
										home_plug_plus_temprature_energy
												.setVisibility(View.VISIBLE);
										displayTemprature(deviceserialno);
										isenableSettgins = true;

									}
								} else {
									homeSmartPlugWidgets.setVisibility(View.GONE);
								}

								segmentPlugPluseUIUpdate(isenableSettgins,deviceserialno);
								segmentUILoad(appStorage.getDbhelper().isWifiSegment(deviceserialno));
						} else {
							homeSmartPlugWidgets.setVisibility(View.GONE);
						}
					}
			} else {
				homeSmartPlugWidgets.setVisibility(View.GONE);
			}

			} else {
				homeSmartPlugWidgets.setVisibility(View.GONE);
			}
	}

	/**
	 * Reads voltage, current, power factor and watt values from the energy packet
	 * (little-endian floats at offsets 1, 5, 25 and 33) and shows them.
	 *
	 * @param energyData raw energy packet received from the plug
	 */

	private void displayEnergyData(byte[] energyData) {
		// Shows the energy panel, hides the door widgets and reads four little-endian floats:
		// voltage from bytes 1 to 4, current from 5 to 8, power factor from 25 to 28 and watts
		// from 33 to 36. The packet must be at least 37 bytes long.
		if (home_plug_plus_energy != null)
			home_plug_plus_energy.setVisibility(View.VISIBLE);
		if (ll_home_widgetpp != null) {
			ll_home_widgetpp.setVisibility(View.VISIBLE);
		}

		homeDoorWidgets.setVisibility(View.GONE);

		dataVoltage = convertFromByteArrayToInt(Arrays.copyOfRange(
				energyData, 1, 5));

        dataCurrent = convertFromByteArrayToInt(Arrays.copyOfRange(
                energyData, 5, 9));

		dataPowerFact =	convertFromByteArrayToInt(Arrays.copyOfRange(
				energyData, 25, 29));

		dataWatt = convertFromByteArrayToInt(Arrays.copyOfRange(
				energyData, 33, 37));



		// For example, 120 V × 0.5 A × 0.9 gives 54.0, stored as a positive value.
		aFloatWatt = (dataVoltage * dataCurrent * dataPowerFact);

		if (aFloatWatt < 0)
			aFloatWatt = aFloatWatt * -1;

        aFloatWatt = Math.abs(aFloatWatt);

        // Rounding: two places for voltage and current, three for the watt values.
        dataVoltage = round(dataVoltage, 2);
        dataCurrent = round(dataCurrent,2);
        dataWatt = round(dataWatt, 3);
        aFloatWatt = round(aFloatWatt, 3);


		try {
			setEnergyValues();
			// The temperature area follows the database flag, and for a paired SRP-01 the
			// energy-layout switch buttons get their images and click listeners.
			int isTemp = appStorage.getDbhelper().getIntFieldConnectedDevice(
					"IsTempratureSensorEnable",
                    SecuRemoteSmart.home_screen_device_name);
			if (isTemp == 1) {
				if (!homePlugTemprature.isShown())
					homePlugTemprature.setVisibility(View.VISIBLE);
				if (!home_plug_plus_temprature_energy.isShown())
					home_plug_plus_temprature_energy.setVisibility(View.VISIBLE);

				displayTemprature(SecuRemoteSmart.home_screen_device_name);

			} else {
				if (homePlugTemprature.isShown())
					homePlugTemprature.setVisibility(View.INVISIBLE);
				if (home_plug_plus_temprature_energy.isShown())
					home_plug_plus_temprature_energy.setVisibility(View.GONE);

			}
			int isPaired = appStorage.getDbhelper().getIntFieldConnectedDevice(
					"IsPaired", SecuRemoteSmart.home_screen_device_name);
            if ((isPaired == 1)&& (SecuRemoteSmart.home_screen_device_name.startsWith("SRP-01"))) {

				btnunlock = (ImageView) pagerView.findViewById(R.id.unlockDoorpp);
				btnlock = (ImageView) pagerView.findViewById(R.id.lockDoorpp);

				if(btnunlock != null && btnlock != null) {
					btnlock.setImageResource(R.drawable.home_switch_off);
					btnunlock.setImageResource(R.drawable.home_switch_on);

					btnlock.setOnClickListener(this);
					btnunlock.setOnClickListener(this);
				}
			}
			} catch(Exception e){
				e.printStackTrace();
			}
	}

	public float round(float d, int decimalPlace) {
		// Rounds half-up through the decimal string form of the float, so 1.2345f at 3 places
		// gives 1.235.
		BigDecimal bd = new BigDecimal(Float.toString(d));
		bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
		return bd.floatValue();
	}

    /**
     * This method is used to read a little-endian float from the given byte array
     */
    float convertFromByteArrayToInt(byte[] bytes) {
        // Reads the first four bytes as a little-endian float; for example, 00 00 F0 42 gives
        // 120.0.
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        return byteBuffer.getFloat();
    }

    /**
     * This method is used to set the dimmer seek bar to the device's stored intensity
     * @param deviceSerailNo serial number of the device
     */

    private void setCurrentIntensity(String deviceSerailNo) {
        // Parses the stored "Intensity" field. A missing or non-numeric value makes parseInt
        // throw.
        dimmerChangeIntensity = Integer
                .parseInt(appStorage.getDbhelper()
                        .getFieldConnectedDevice(
                                "Intensity",
                                deviceSerailNo));
        dimmerSeekBar
                .setProgress(dimmerChangeIntensity);

    }

    /**
     * This method is used to populate dev kit grids with images and names.
     * The humidity entry is visible only when the humidity sensor preference is on.
     */
    private ArrayList<DevKitModel> generateDevKitGrid() {
        // The order of insertion is the order of the grid. Only the humidity entry depends on the
        // sensor preference.
        ArrayList<DevKitModel> devModelList = new ArrayList<DevKitModel>();

        DevKitModel model5 = new DevKitModel();
        model5.setName(getString(R.string.relay));
        model5.setImageResource(R.drawable.relay);
        model5.setVisible(true);
        devModelList.add(model5);

        DevKitModel model6 = new DevKitModel();
        model6.setName(getString(R.string.solenoid));
        model6.setImageResource(R.drawable.solenoid);
        model6.setVisible(true);
        devModelList.add(model6);

        DevKitModel model8 = new DevKitModel();
        model8.setName(getString(R.string.motor));
        model8.setImageResource(R.drawable.motor1);
        model8.setVisible(true);
        devModelList.add(model8);

        DevKitModel model7 = new DevKitModel();
        model7.setName(getString(R.string.status));
        model7.setImageResource(R.drawable.statusicon);
        model7.setVisible(true);
        devModelList.add(model7);

        DevKitModel model2 = new DevKitModel();
        model2.setName(getString(R.string.tempsensor));
        model2.setImageResource(R.drawable.sensors);
        model2.setVisible(true);
        devModelList.add(model2);

        DevKitModel model = new DevKitModel();
        model.setName(getString(R.string.lightcontrol));
        model.setImageResource(R.drawable.led);
        model.setVisible(true);
        devModelList.add(model);

		DevKitModel model3 = new DevKitModel();
		model3.setName(getString(R.string.accelerometer));
		model3.setImageResource(R.drawable.accelerometer);
		model3.setVisible(true);
		devModelList.add(model3);

		DevKitModel model10 = new DevKitModel();
		model10.setName(getString(R.string.proximity));
		model10.setImageResource(R.drawable.proximity2);
		model10.setVisible(true);
		devModelList.add(model10);

        DevKitModel model4 = new DevKitModel();
        model4.setName(getString(R.string.motion));
        model4.setImageResource(R.drawable.motion);
        model4.setVisible(true);
        devModelList.add(model4);

        DevKitModel model1 = new DevKitModel();
        model1.setName(getString(R.string.watersensor));
        model1.setImageResource(R.drawable.watersensor1);
        model1.setVisible(true);
        devModelList.add(model1);

        DevKitModel model9 = new DevKitModel();
        model9.setName(getString(R.string.battery));
        model9.setImageResource(R.drawable.battery_300);
        model9.setVisible(true);
        devModelList.add(model9);

        DevKitModel model11 = new DevKitModel();
        model11.setName(getString(R.string.humidity));
        model11.setImageResource(R.drawable.humidity);
        model11.setVisible(appStorage.getPreferences().getBoolean("isHumiditySensorOn", false));
        devModelList.add(model11);

        return devModelList;
    }



    /**
     * This method is used to find images of widgets sensors in dev kit control
     * @param pagerView view holding the dev kit widgets
     */

	private void findImageViews(View pagerView) {

		// Binds the dev kit sensor views, sends their clicks to onClick, hides humidity when its
		// preference is off, and sets the first motion image. It then draws the connection state
		// from the live device when that device is a connected dev kit, or from the stored flag
		// otherwise.
		ivLight = (ImageView) pagerView.findViewById(R.id.ivlightControl);
		ivMotion = (ImageView) pagerView.findViewById(R.id.ivmotion);
		ivMotor = (ImageView) pagerView.findViewById(R.id.ivMotor);
		ivWater = (ImageView) pagerView.findViewById(R.id.ivwater);
		ivRelay = (ImageView) pagerView.findViewById(R.id.ivrelay);
		ivStatus = (ImageView) pagerView.findViewById(R.id.ivstatus);
		ivProxi = (ImageView) pagerView.findViewById(R.id.ivproxi);
		ivSolenoid = (ImageView) pagerView.findViewById(R.id.ivSolenoid);
		tvXValue = (TextView) pagerView.findViewById(R.id.tvxvalue);
		tvYValue = (TextView) pagerView.findViewById(R.id.tvyvalue);
		tvZValue = (TextView) pagerView.findViewById(R.id.tvzvalue);
		tvTemp = (TextView) pagerView.findViewById(R.id.tvtemp);
		tvBattery = (TextView) pagerView.findViewById(R.id.tvBattery);
		tvhumidity = (TextView) pagerView.findViewById(R.id.tvhumidity);
		tvhumiditytext = (TextView) pagerView.findViewById(R.id.tvhumiditytext);
		ll_acce = (LinearLayout) pagerView.findViewById(R.id.ll_acce);
		lltemprature = (LinearLayout) pagerView.findViewById(R.id.lltemp);
		llbattery = (LinearLayout) pagerView.findViewById(R.id.llbattery);
		llhumidity = (LinearLayout) pagerView.findViewById(R.id.llhumidity);
		ll_acce.setOnClickListener(this);
		ivLight.setOnClickListener(this);
		ivMotion.setOnClickListener(this);
		ivMotor.setOnClickListener(this);
		ivWater.setOnClickListener(this);
		llbattery.setOnClickListener(this);
		lltemprature.setOnClickListener(this);
		ivRelay.setOnClickListener(this);
		ivStatus.setOnClickListener(this);
		ivProxi.setOnClickListener(this);
		ivSolenoid.setOnClickListener(this);
		llhumidity.setOnClickListener(this);

        boolean isHumidity = appStorage.getPreferences().getBoolean(
                "isHumiditySensorOn", false);
        if(!isHumidity){
            llhumidity.setVisibility(View.GONE);
            tvhumiditytext.setVisibility(View.GONE);
        }
        else{
            llhumidity.setVisibility(View.VISIBLE);
            tvhumiditytext.setVisibility(View.VISIBLE);
        }

        boolean isMotion = appStorage.getPreferences().getBoolean(
                "isMotionSensorOn", false);
        if(!isMotion){
            ivMotion.setImageResource(R.drawable.nomotion);
        }else{
            ivMotion.setImageResource(R.drawable.motion);
        }

		boolean isConnected = false;
		boolean isNewDevkit = false;
		if(SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.getDeviceSerialNumber().startsWith("DEVKIT")) {
			isConnected = SecuRemoteSmart.BDA.isConnected();
			if (isConnected) {
				isNewDevkit = SecuRemoteSmart.BDA.isNewDevkit();
			} else {
				int table_device_isNewdevkit = appStorage
						.getDbhelper().getIntFieldConnectedDevice(
								"isNewDevkit",
								SecuRemoteSmart.BDA
										.getDeviceSerialNumber());

				if (table_device_isNewdevkit == 1) {
					isNewDevkit = true;
				}
			}
		}
		manageConnectionState(isConnected,isNewDevkit);

	}

	private void manageConnectionState(boolean isConnected, boolean isNewDevkit) {
		// New dev kits show normal images and values while connected and the "disconnected"
		// images, with values hidden, otherwise. Old dev kits always show their own image set with
		// values hidden.
		if (isNewDevkit) {

			if (isConnected) {
				ivRelay.setImageResource(R.drawable.relay);
				ivSolenoid.setImageResource(R.drawable.solenoid);
				ivMotor.setImageResource(R.drawable.motor1);
				ivLight.setImageResource(R.drawable.led);
				llbattery.setBackgroundResource(R.drawable.battery_300);
				ll_acce.setBackgroundResource(R.drawable.accelerometer);
				ivProxi.setImageResource(R.drawable.proximity);
				llhumidity.setBackgroundResource(R.drawable.humidity);
				lltemprature.setBackgroundResource(R.drawable.sensors);
				ivWater.setImageResource(R.drawable.watersensor);
				ivStatus.setImageResource(R.drawable.statusicon);
				tvXValue.setVisibility(View.VISIBLE);
				tvYValue.setVisibility(View.VISIBLE);
				tvZValue.setVisibility(View.VISIBLE);
				tvBattery.setVisibility(View.VISIBLE);
				tvhumidity.setVisibility(View.VISIBLE);

				boolean isMotion = appStorage.getPreferences().getBoolean(
						"isMotionSensorOn", false);
				if(!isMotion){
					ivMotion.setImageResource(R.drawable.nomotion);
				}else{
					ivMotion.setImageResource(R.drawable.motion);
				}
			} else {

				ivRelay.setImageResource(R.drawable.relay_disconnected);
				ivSolenoid.setImageResource(R.drawable.solenoid_disconnect);
				ivMotor.setImageResource(R.drawable.motor1_disconnected);
				ivLight.setImageResource(R.drawable.led_disconnected);
				llbattery.setBackgroundResource(R.drawable.devkit_battery_disconnect);
				ll_acce.setBackgroundResource(R.drawable.accelerometer_disconnected);
				ivMotion.setImageResource(R.drawable.motion_disconnect);
				ivProxi.setImageResource(R.drawable.proximity_disconnected);
				llhumidity.setBackgroundResource(R.drawable.humidity_disconnected);
				lltemprature.setBackgroundResource(R.drawable.sensors_disconnect);
				ivWater.setImageResource(R.drawable.water_sensor_disconnect);
				ivStatus.setImageResource(R.drawable.status_disconnect);
				tvTemp.setVisibility(View.GONE);
				tvXValue.setVisibility(View.GONE);
				tvYValue.setVisibility(View.GONE);
				tvZValue.setVisibility(View.GONE);
				tvBattery.setVisibility(View.GONE);
				tvhumidity.setVisibility(View.GONE);
			}
		} else {
			ivRelay.setImageResource(R.drawable.relay);
			ivSolenoid.setImageResource(R.drawable.solenoid);
			ivMotor.setImageResource(R.drawable.motor1);
			ivLight.setImageResource(R.drawable.led);
			llbattery.setBackgroundResource(R.drawable.devkit_battery_olddevkit);
			ll_acce.setBackgroundResource(R.drawable.accelerometer_olddevkit);
			ivMotion.setImageResource(R.drawable.motion);
			ivProxi.setImageResource(R.drawable.proximity);
			llhumidity.setBackgroundResource(R.drawable.humidity_olddevkit);
			lltemprature.setBackgroundResource(R.drawable.sensors_olddevkit);
			ivWater.setImageResource(R.drawable.watersensor);
			ivStatus.setImageResource(R.drawable.statusicon);
			tvTemp.setVisibility(View.GONE);
			tvXValue.setVisibility(View.GONE);
			tvYValue.setVisibility(View.GONE);
			tvZValue.setVisibility(View.GONE);
			tvBattery.setVisibility(View.GONE);
			tvhumidity.setVisibility(View.GONE);
		}
	}
	public static void updateStatus(boolean isStatusOn, byte[] accessmessage) {
		if (accessmessage != null) {
			try {
				// A status byte of 0 clears the static pressed flag and any other value sets it.
				// The first argument is not read.
				String Status = String.format("%02X", accessmessage[1]);

				if (Status.equalsIgnoreCase("00") || Status.equalsIgnoreCase("0"))
					isPressed = false;
				else
					isPressed = true;
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	public void updateStatusNonStatic(boolean stat) {

		try {
			if (stat) {
				// Redraws the status image from the flag; any exception is caught and printed.
				ivStatus.setImageResource(R.drawable.status_pressed);
			} else {
				ivStatus.setImageResource(R.drawable.statusicon);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

		private void DisplayALert(String title,String message,boolean isSingleButton){
			// Shows the alert as a DialogActivity in a new task, and only while the app is
			// running.
			if (appStorage.isAppRunning()) {
			Intent intent = new Intent(getActivity(), DialogActivity.class);
			      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("Title", title);
				intent.putExtra("Content", message);
				intent.putExtra("isSingleButton", isSingleButton);
				startActivity(intent);
			}
		}

        public static void clickify(TextView view, final String clickableText,
                                    final ClickSpan.OnClickListener listener) {
                CharSequence text = view.getText();
                String string = text.toString();
                ClickSpan span = new ClickSpan(listener);

                // Only the first occurrence of the phrase becomes clickable. The text is wrapped
                // as a SpannableString when it is not already spannable, and LinkMovementMethod is
                // installed so the span receives taps.
                int start = string.indexOf(clickableText);
                int end = start + clickableText.length();
                if (start == -1)
                        return;

                if (text instanceof Spannable) {
                        ((Spannable) text).setSpan(span, start, end,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                } else {
                        SpannableString s = SpannableString.valueOf(text);
                        s.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        view.setText(s);
                }

                MovementMethod m = view.getMovementMethod();
                if ((m == null) || !(m instanceof LinkMovementMethod)) {
                        view.setMovementMethod(LinkMovementMethod.getInstance());
                }
        }

	private void performBridgeConficCommand() {
		// The network configuration screen opens only when the device is connected and its
		// connection is done.
		if (SecuRemoteSmart.BDA != null
				&& SecuRemoteSmart.BDA.isConnected()
				&& SecuRemoteSmart.BDA.isConectionDone) {
			Intent networkIntent = new Intent(fragmentContext,
					NetworkConfiguration.class);
			startActivity(networkIntent);
		}
	}

	protected void validateLoginOnline(String serialNumber) {
		try {
			// The result comes back through onValidateCompleted, which opens the network settings
			// or shows the error.
			validateLogin = new ValidateLogin(fragmentContext, serialNumber, this);
			validateLogin.validateLoginOnline();
		} catch (Exception e) {
			e.printStackTrace();
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),"FragmentHome", "Validate Login Online: Exception = " + e.getMessage());
		}
	}

	private void showNavigateDialog(String title,String message,final String typenavi) {
		final Dialog dialog = new Dialog(fragmentContext, R.style.DialogActivity);
		dialog.setContentView(R.layout.activity_dialog);
		dialog.setCancelable(false);

		TextView txtTitle = dialog.findViewById(R.id.dialog_title);
		TextView txtMessage = dialog.findViewById(R.id.dialog_content);
		Button btnOk = dialog.findViewById(R.id.dialog_btn_ok);
		Button btnDetail = dialog.findViewById(R.id.dialog_btn_cancel);



		txtTitle.setText(title);
		txtMessage.setText(message);
		btnDetail.setText(getString(R.string.smart_cancel));
		btnOk.setText(getString(R.string.smart_navigate));

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				// Confirming clears the remote-operation flag and stops the remote operation
				// service when it is running. It then navigates, drops the service intent and
				// broadcasts a status refresh.
				appStorage.isRemoteOperationInProgress = false;
				boolean isBleScanService = appStorage
						.isServiceRunning(RemoteOperationService.class);
				if (isBleScanService) {
					try {
						if (SecuRemoteSmart.BDA != null
								&& SecuRemoteSmart.BDA.remoteOpeServiceIntent != null) {
							fragmentContext
									.stopService(SecuRemoteSmart.BDA.remoteOpeServiceIntent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				dialog.cancel();


				gotoNavigate(typenavi);

				if (SecuRemoteSmart.BDA != null) {
					SecuRemoteSmart.BDA.remoteOpeServiceIntent = null;
					SecuRemoteSmart.BDA
							.broadcastUpdate("com.pelmeren.hickorysmart.ACTION_STATUS");
				}



			}
		});
		btnDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		dialog.show();


	}

	private void gotoNavigate(String typenavi) {
		if (typenavi.equalsIgnoreCase("openCamera")) {
			// Opening the camera first blocks MJPEG fetching. A Nest camera opens the Nest app
			// through its package launch intent, or shows a toast when there is none.
			MjpegView.isAllowFetchingCamera = false;
			if (appStorage.getDbhelper().getNestCameraStatus(serialNumber) && appStorage.isNestLogin()) {

				Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.nest.android");
				if (launchIntent != null) {
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(launchIntent);
				}else
				{
					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FragmentHome", "Is Nest Camera app installed? = false");
					ApacheUtils.showToast(fragmentContext, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_nest_app_not_found").getValue(), Toast.LENGTH_SHORT);
				}

			}else
			if (ApacheUtils.isNetworkAvailable(fragmentContext)) {
				// The MJPEG settings screen opens only while a stream is running. The receiver is
				// unregistered first and registered again on result code 1111. Otherwise the
				// progress layout and a failure toast are shown.
				if (isVideorunn && !isEOFoccured) {
					SecuRemoteSmartApp.writeToFile(
							SecuRemoteSmartApp.getLogFilePath(),
							"FragmentHome",
							"Navigate to Camera details.");
					MjpegView.isAllowFetchingCamera = false;
					clearBrodcasterMeg();
					Intent mIntent = new Intent(fragmentContext,
							SecuRemoteCameraSetting.class);
					mIntent.putExtra("device_name",
							SecuRemoteSmart.BDA.getLogicalName());
					mIntent.putExtra("camType", camType);
					startActivityForResult(mIntent, 1111);
				} else {
					if (layout_camera_progress != null) {
						if (!layout_camera_progress.isShown())
							layout_camera_progress.setVisibility(View.VISIBLE);
					}
					appStorage.cameraFailedMeg = false;
					ApacheUtils
							.showToast(
									fragmentContext,
									Utils.getMessagesByKey(
													messagesModelProgress
															.getMessages(),
													"cant_contact_server")
											.getValue(), Toast.LENGTH_SHORT);
				}

			} else {
				if (layout_camera_progress != null) {
					if (!layout_camera_progress.isShown())
						layout_camera_progress.setVisibility(View.VISIBLE);
				}
				appStorage.cameraFailedMeg = false;
				ApacheUtils
						.showToast(
								fragmentContext,
								Utils.getMessagesByKey(messagesModelProgress
												.getMessages(),
										"cant_contact_server").getValue(),
								Toast.LENGTH_SHORT);
			}
		}
	}
	private boolean appInstalledOrNot(String uri) {
		PackageManager pm = fragmentContext.getPackageManager();
		boolean app_installed = false;
		try
		{
			// Looks the package up with the package manager; NameNotFoundException means it is not
			// installed.
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			app_installed = false;
		}
		return app_installed ;
	}
	@Override
	public void onValidateCompleted(boolean isValidated, String errorMsg) {
		// A successful validation opens the network settings; a failure shows the error text when
		// there is one.
		if (isValidated) {
			performBridgeConficCommand();
		} else {
			if (errorMsg != null && errorMsg.length() > 0) {
				DisplayALert(getString(R.string.smart_alert), errorMsg, true);
			}
		}
	}
	public void NestHomeSccrenLayoutSettgins(boolean isNestFound, String serailNumber)
	{
		// Binds the Nest views on first use. For non-bridge, non-repeater devices with a Nest
		// login it creates the Nest updater when needed, and for the home-screen device it reloads
		// the Nest values, redraws them and starts Nest authentication when not yet authorized.
		if (nestLayout == null) {
			nestLayout = pagerView.findViewById(
					R.id.ll_home_nest);
		}
		if (txtNestTem == null) {
			txtNestTem = pagerView.findViewById(
					R.id.txtnesttem);
		}

		if(nestLedColor == null)
			nestLedColor = pagerView.findViewById(
					R.id.nestled);

		if(isNestFound) {
			nestLayout.setVisibility(View.VISIBLE);
		}
		else
		if((appStorage.isNestLogin() && !serailNumber.startsWith("SRB-33") && !serailNumber.startsWith("SRE-01") && !serailNumber.startsWith("SRE-02"))) {
			if (appStorage.getNestUpdate() == null) {
				appStorage.setNestUpdate(new NestAPIUpdate(fragmentContext, this));
			}
			if (SecuRemoteSmart.home_screen_device_name.equalsIgnoreCase(serailNumber)) {
				appStorage.getNestUpdate().initializeNestVariable(serailNumber);
				updateNestUI(appStorage.getNestUpdate().isThermostateEnable, appStorage.getNestUpdate().isProtectEnable);
				if (!appStorage.getNestUpdate().isAuthSuccess) {
					appStorage.getNestUpdate().initializeNest();
				}
			}
		}else
		{
			nestLayout.setVisibility(View.GONE);
		}

    }
	private void displayNestLed(String led)
	{
		// Maps colour names, ignoring case, to rounded images; unknown names leave the current
		// image.
		if (led.equalsIgnoreCase("green"))
			nestLedColor.setImageResource(R.drawable.rounded_green);
		else if (led.equalsIgnoreCase("yellow"))
			nestLedColor.setImageResource(R.drawable.rounded_yellow);
		else if (led.equalsIgnoreCase("red"))
			nestLedColor.setImageResource(R.drawable.rounded_red);
		else if (led.equalsIgnoreCase("lightGray"))
			nestLedColor.setImageResource(R.drawable.rounded_lightgray);
		else if (led.equalsIgnoreCase("blue"))
			nestLedColor.setImageResource(R.drawable.rounded_blue);
	}
	private void displayNestTem(float Tem)
	{
		String finalText="";
		// A value of 0 shows blank padding. Other values are truncated to whole degrees, so 71.6
		// shows "71℉".
		if(Tem==0) {
			finalText = "        ";
		}else {
			int temInt = (int) Tem;
			finalText = temInt + "" + Html.fromHtml("<sup>\u2109</sup>");
		}
		txtNestTem.setText(finalText);
	}

	@Override
	public void nestUpdateInfo(NestUpdateRecordModel record) {
		if(record!=null) {
			if(record.isCameraDeviceRemoved()) {

			}
			// Any record forces the Nest layout visible and then refines it with the thermostat
			// and protect results. A null record hides the layout.
			NestHomeSccrenLayoutSettgins(true,null);
			if (appStorage.getNestUpdate() != null) {
				updateNestUI(record.isThermostateFound(), record.isProtectFound());
			}
		}else
		{
			if(nestLayout!=null) {
				nestLayout.setVisibility(View.GONE);
			}
		}
	}

	public void updateNestUI(boolean isThermostatFound, boolean isProtectFound) {
		if (appStorage.getNestUpdate() != null) {
			// The layout shows when an enabled thermostat or protect was found. The temperature
			// shows for an enabled, found thermostat. For the protect, the online lookup gives 0
			// for the light-gray image, 1 for blue, and anything else uses the reported colour
			// name.
			if (appStorage.getNestUpdate().isThermostateEnable || appStorage.getNestUpdate().isProtectEnable) {
				if (isThermostatFound || isProtectFound) {
					if (nestLayout != null)
						nestLayout.setVisibility(View.VISIBLE);

					if (txtNestTem != null) {
						if (appStorage.getNestUpdate().isThermostateEnable) {
							if (isThermostatFound) {
								txtNestTem.setVisibility(View.VISIBLE);
								displayNestTem(appStorage.getNestUpdate().mNestObjAmbientTemperatureF);
							}
						} else {
							displayNestTem(0);
							txtNestTem.setVisibility(View.INVISIBLE);
						}

					}
					if (nestLedColor != null) {
						if (appStorage.getNestUpdate().isProtectEnable && appStorage.getNestUpdate().mNestObjUIColorState != null && appStorage.getNestUpdate().mNestObjUIColorState.length() > 0) {
							if (isProtectFound) {
								int currentSmokeCOAlarms = -1;
								if (appStorage.getNestUpdate().ProtectDeviceID != null && appStorage.getNestUpdate().ProtectDeviceID.length() > 0) {
									currentSmokeCOAlarms = appStorage.getDbhelper().isNestDeviceOnline(appStorage.getNestUpdate().ProtectDeviceID);
								}
								nestLedColor.setVisibility(View.VISIBLE);
								if(currentSmokeCOAlarms==0)
								{
									displayNestLed("lightGray");
								}
								else
								if(currentSmokeCOAlarms==1)
								{
									displayNestLed("blue");
								}
								else
									displayNestLed(appStorage.getNestUpdate().mNestObjUIColorState);

							}
						} else {
							nestLedColor.setVisibility(View.GONE);
						}
					}


				} else {

					if (nestLayout != null)
						nestLayout.setVisibility(View.GONE);
				}

			} else {

				if (nestLayout != null)
					nestLayout.setVisibility(View.GONE);

			}
		}
	}
	private void showSRNetworkAndSRDeviceStatus(final String serialNo,final boolean isCheckChildDevice)
	{
		// Runs on the UI thread, and only while SecuRemoteSmart is the current activity. A
		// disconnected bridge outside setup first rebuilds its child lists from the database when
		// isCheckChildDevice is true.
		if (SecuRemoteSmart.currentActivityContext != null
				&& SecuRemoteSmart.currentActivityContext instanceof SecuRemoteSmart
				&& getActivity()!=null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isCheckChildDevice
							&& serialNo.startsWith("SRB-33")
							&& SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA
							.isConnected() && !isRequiredSetupPreocess) {
						updateChildDataBridge(null);
					}
					boolean isShowStatus = false;
					// SRB-33 always shows the status row, SRB-44 only from hardware version 10109,
					// and other devices when the database marks them as bridges.
					if(serialNo.startsWith("SRB-33"))
					{
						 isShowStatus = true;
					}
					else
					if(serialNo.startsWith("SRB-44")) { // shown only from hardware version 10109 on
						if (Utils.getDeviceHardwareVersion(serialNo, appStorage) >= 10109) {
							isShowStatus = true;
						}
					}else {
						if (appStorage.getDbhelper().isBridge(serialNo)) {
							isShowStatus = true;
						}
					}
					if (SRNetworkLayout != null) {
						if (isShowStatus) {
							SRNetworkLayout.setVisibility(View.VISIBLE);
							showLinkStatus(true, serialNo);
						} else {
							SRNetworkLayout.setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}
	private boolean showLinkStatus(boolean isUpdateLinkStatus,String serialNo)
	{
		boolean isLinkStatusUp = false;
		try {
			String SRNetworkStatus = appStorage.getDbhelper().getFieldConnectedDevice("SRNetworkStatus", serialNo);
			if (isUpdateLinkStatus) {
				// The status string "true", ignoring case, marks the link as up. The signal text
				// has its minus sign removed, so "-65" becomes 65 and shows ic_signal_6. Values
				// above 80 show ic_signal_8 and report the link as down. Without redrawing, only
				// the true/false status is returned.
				if (SRNetworkStatus != null && SRNetworkStatus.length() > 0 && SRNetworkStatus.toLowerCase().equalsIgnoreCase("true")) {
					int signalInt = Integer.parseInt(appStorage.getDbhelper().getFieldConnectedDevice("SignalStrength", serialNo).replace("-",""));
					isLinkStatusUp = true;
					if (signalInt > 80) {// < -80
						isLinkStatusUp = false;
						imgSRNetworkStatus.setImageResource(R.drawable.ic_signal_8);
					} else if (signalInt > 70) { // check from -80 to -70
						imgSRNetworkStatus.setImageResource(R.drawable.ic_signal_7);
					} else if (signalInt > 60) { // check from -70 to -60
						imgSRNetworkStatus.setImageResource(R.drawable.ic_signal_6);
					} else if (signalInt > 50) { // check from -60 to -50
						imgSRNetworkStatus.setImageResource(R.drawable.ic_signal_5);
					} else { // > -50 Excellent
						imgSRNetworkStatus.setImageResource(R.drawable.ic_signal_3);
					}
				} else {
					imgSRNetworkStatus.setImageResource(R.drawable.link_status_down);
				}
			} else {
				if (SRNetworkStatus != null && SRNetworkStatus.length() > 0 && SRNetworkStatus.toLowerCase().equalsIgnoreCase("true")) {
					isLinkStatusUp = true;
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
    	return isLinkStatusUp;
	}
	private void blinkLinkStatus()
	{
		if(imgSRNetworkStatus!=null) {

			// Fades the status icon from opaque to clear over 500 ms, repeated 5 times in reverse
			// mode.
			Animation anim = new AlphaAnimation(1.0f, 0.0f);
			anim.setDuration(500); //You can manage the blinking time with this parameter
			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatCount(5);
			anim.setRepeatMode(Animation.REVERSE);
			imgSRNetworkStatus.startAnimation(anim);
		}
	}

	private void setUpProcessClear() {
		if (SecuRemoteSmart.currentActivityContext != null
				&& SecuRemoteSmart.currentActivityContext instanceof SecuRemoteSmart) {
			// Cancels the setup timeout. A repeater resets its flags and timers and restores the
			// status and child views. A bridge resets the tag and message and shows the child
			// view, and the network status refresh may then rebuild the lists.
			startTimerForNetworkSetUp(false,120000);
			if(SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01")||SecuRemoteSmart.home_screen_device_name.startsWith("SRE-02"))
			{
				isFailerMsgDisplay = false;
				isDelayRunnnig = false;
				removeDelayCallbacks();
				checkSetupProcessRequirement();
				if(appStorage.getDbhelper().isPaired(SecuRemoteSmart.home_screen_device_name) ||(SecuRemoteSmart.BDA!=null && SecuRemoteSmart.BDA.isConnected() ))
				{
					LinearLayout ll_repeater_status = (LinearLayout) pagerView.findViewById(
							R.id.lay_repeater_status);
					ll_repeater_status.setVisibility(View.GONE);
					LinearLayout ll_repeater_diagnostic = (LinearLayout) pagerView.findViewById(
							R.id.lay_repeater_diagnostic);
					ll_repeater_diagnostic.setVisibility(View.VISIBLE);
				}

				tv_re_msgs.setText( getString(R.string.smart_setup_re_searching));
				ll_re_setup.setVisibility(View.GONE);
				ll_repeater_child_devices.setVisibility(View.VISIBLE);

			}
			else if(SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33"))
			{
				isFailerMsgDisplay = false;
				isDelayRunnnig = false;
				checkSetupProcessRequirement();
				tv_msgs.setTag(0);
				tv_msgs.setText(getString(R.string.smart_setup_connect_ethernet_msg));
				showChildDeviceView(false);
				showSRNetworkAndSRDeviceStatus(serialNumber,true);
			}
		}
	}
	private void startTimerForNetworkSetUp(boolean isStartAllow,int delayTime)
	{
		// The pending timeout is always removed, and a new one is posted only when isStartAllow is
		// true.
		if(handlerSetupTimeOut!=null && setupTimeOutRunnable!=null)
		{
			handlerSetupTimeOut.removeCallbacks(setupTimeOutRunnable);
			if(isStartAllow)
			{
				handlerSetupTimeOut.postDelayed(setupTimeOutRunnable,delayTime);
			}

		}
	}

	private void showChildDeviceView(boolean forceShow)
	{
		// forceShow always hides the status text and setup view. Otherwise the setup view is
		// hidden only for a paired or connected device that is not in setup.
		if(forceShow)
		{
			TextView txt_device_status_new = (TextView) pagerView.findViewById(
					R.id.txt_device_status_new);
			txt_device_status_new.setVisibility(View.GONE);
			ll_bridge_setup.setVisibility(View.GONE);
			showAndCheckListViewVisibility(true);
		}else
		{
			if((appStorage.getDbhelper().isPaired(SecuRemoteSmart.home_screen_device_name) ||(SecuRemoteSmart.BDA!=null && SecuRemoteSmart.BDA.isConnected())) && !isSetupRunning)
			{
				ll_bridge_setup.setVisibility(View.GONE);
			}
			showAndCheckListViewVisibility(true);
		}
	}


	@Override
	public void onScanCompleted(final String message) {
		if (SecuRemoteSmart.currentActivityContext != null
				&& SecuRemoteSmart.currentActivityContext instanceof SecuRemoteSmart
				&& getActivity()!=null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// For repeaters a non-null message marks the repeater as authorized, allows
					// child display, requests the list and may start periodic polling while setup
					// is showing, and a null message clears setup. For bridges, results count only
					// while the search message is showing: null ends setup through the timeout
					// path, and non-null requests the child list.
					if(SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01")||SecuRemoteSmart.home_screen_device_name.startsWith("SRE-02"))
					{

						if(message!=null)
						{
							isReAuthorized = true;
							appStorage.isAllowToShowChildDevice = true;
							goToChildDevices();
							if((isSetupRunning|| isFailerMsgDisplay))
							{
								if(ll_re_setup.getVisibility()==View.VISIBLE) {
									setCallingChildDeviceHandler(true);
								}
							}

						}else
						{
							goToClearSetup();
						}

					}
					else
					if(SecuRemoteSmart.home_screen_device_name!=null && SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33"))
					{
						if(SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected() && ((tv_msgs.getText().toString().contains( SecuRemoteSmart.currentActivityContext
								.getString(R.string.smart_setup_searching_device)))||(tv_msgs
								.getText()
								.toString()
								.contains(
										SecuRemoteSmart.currentActivityContext
												.getString(R.string.smart_setup_cellular_searching_device))))
								){
							isGotSRPFailed = false;
							if(message==null)
							{
								timeOutSetupProcess(true);
								checkSetupProcessRequirement();
							}else
							{
								checkSetupProcessRequirement();
								appStorage.isAllowToShowChildDevice = true;
								goToChildDevices();
							}
						}
					}
				}
			});
		}
	}

    /**
     * The scan's per-device callback is not used here; results come through onScanCompleted.
     */
    @Override
    public void scanDevice(ScanDeviceModel objScanDeviceModel) {

    }

    private void timeOutSetupProcess(boolean isMainDevice) {


        // Ending setup (isMainDevice) resets its flags and stops the scan. In either case the
        // disconnected list is rebuilt from the database and the power and repeater children to
        // expect are counted.
        if (isMainDevice) {
            isSetupRunning = false;
            isDelayRunnnig = false;
            this.isFailerMsgDisplay = false;
            stopBgScanning();
        }

        List<String> temp = appStorage.getDbhelper().getdeviceList(
                SecuRemoteSmart.home_screen_device_name, false);
        ll_bridge_Device_list.removeAllViews();
        ll_bridge_disconnDevice_list.removeAllViews();
        if (temp != null && temp.size() > 0) {
            lsTotalDBChild.clear();
            Utils.lsConnectedChildDevices.clear();
            Utils.lsDisconnectedChildDevices.clear();
            for (int i = 0; i < temp.size(); i++) {
                String[] data = appStorage.getDbhelper().getAliasAndAntSR(
                        temp.get(i));
                String aliasName = data == null ? null : data[0];
                String childANT = data == null ? null : data[1];
                if (aliasName != null && aliasName.length() > 0) {
                    addChildDeviceToViewBridgeDisConnected(aliasName, childANT);
                    htChild_Status.put(childANT, "InActive");
                    Utils.lsDisconnectedChildDevices.add(childANT);
                }
                // Only power devices and SRE-01 repeaters count as expected children, so battery
                // devices do not hold up setup completion.
                if (Utils.isPowerDevice(temp.get(i))
                        || temp.get(i).startsWith("SRE-01")) {
                    lsTotalDBChild.add(childANT);
                }

            }
            totalDBChild = lsTotalDBChild.size();
        } else {
            totalDBChild = 0;
            if (isMainDevice) {
                ll_bridge_disconnDevice_list.setVisibility(View.GONE);
                txt_bridge_disconnectchild_status.setVisibility(View.VISIBLE);
                lay_bridge_disconnected_devices.setVisibility(View.GONE);
            }
        }

        // When setup ends, the setup view is hidden and the connected list starts empty with its
        // placeholder shown.
        if (isMainDevice) {
            ll_bridge_setup.setVisibility(View.GONE);
            showAndCheckListViewVisibility(true);
            ll_bridge_Device_list.setVisibility(View.GONE);
            txt_bridge_child_status.setVisibility(View.VISIBLE);// for displaying message if this list is empty
        }


    }


    public void goToClearSetup() {
        ApacheUtils.printDebugLog(Log.WARN, "goToClearSetup");
        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FragmentHome", "RE: Clearing setup process..");
        if (SecuRemoteSmart.currentActivityContext != null
                && SecuRemoteSmart.currentActivityContext instanceof SecuRemoteSmart
                && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    // Clears setup on the UI thread and then, when connected, requests the child
                    // list. A bridge does this only if showing children was not yet allowed; a
                    // repeater always does, after cancelling periodic polling.
                    isSetupRunning = false;

                    setUpProcessClear();

                    if (SecuRemoteSmart.home_screen_device_name != null && SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
                        if (SecuRemoteSmart.home_screen_device_name
                                .startsWith("SRB-33")) {
                            if (!appStorage.isAllowToShowChildDevice) {
                                appStorage.isAllowToShowChildDevice = true;
                                // flag for checking if auto devices detect is finished
                                goToChildDevices();
                            }
                        } else if (SecuRemoteSmart.home_screen_device_name
                                .startsWith("SRE-01")
                                || SecuRemoteSmart.home_screen_device_name
                                .startsWith("SRE-02")) {
                            setCallingChildDeviceHandler(false);
                            goToChildDevices();
                        }
                    }


                }
            });
        }

    }

    private void completeSetupProcess() {
        ApacheUtils.printDebugLog(Log.WARN, "@completeSetupProcess");
        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FragmentHome", "completeSetupProcess - " + SecuRemoteSmart.home_screen_device_name);

        // Cancels the stage timers, re-evaluates the setup requirement and shows the child lists
        // in place of the setup view.
        removeDelayCallbacks();

        checkSetupProcessRequirement();

        ll_bridge_setup.setVisibility(View.GONE);
        showAndCheckListViewVisibility(true);

    }


    private void disconnectBridgeAndReData() {
        // Empties every shared child list and map and publishes empty copies through Utils.
        // Bridges also clear diagnostics, network details and child rows, and repeaters redraw
        // their disconnected view. A setup in progress is cleared for both.
        if (Utils.aListChildDevices != null) {
            Utils.aListChildDevices.clear();
        }
        if (Utils.lsConnectedChildDevices != null) {
            Utils.lsConnectedChildDevices.clear();
        }
        if (Utils.lsDisconnectedChildDevices != null) {
            Utils.lsDisconnectedChildDevices.clear();
        }
        if (htMasterKey_Value != null) {
            htMasterKey_Value.clear();
        }
        if (htSlaveKey_Value != null) {
            htSlaveKey_Value.clear();
        }

        Utils.setChar2c08Data(new Hashtable<String, Object>());
        Utils.setChar2c08ChildData(new Hashtable<String, Hashtable<String, Object>>());

        if (SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33")) {
            stopBgScanning();
            parseDeviceDiagnostics(null, null);
            parseData(null);
            updateChildDataBridge(null);

            if (isSetupRunning) {
                isSetupRunning = false;

                setUpProcessClear();
            }
        } else if (SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01") || SecuRemoteSmart.home_screen_device_name.startsWith("SRE-02")) {
            stopBgScanning();
            updateRepeaterUI(false);
            if (isSetupRunning) {
                isSetupRunning = false;

                setUpProcessClear();
            }
        }
    }

    /* For Async Task - Mjpeg View */
    private class VideoStreamStarterAsyncTask extends
            AsyncTask<String, Void, String> {
        /**
         * MJPEG start task. Its constructor marks the task as running, and doInBackground pulls
         * the stream only if that flag is still set.
         */
        private Context mContext;

        public VideoStreamStarterAsyncTask(Context c) {
            isvideotaskrunning = true;
            mContext = c;
        }

        private void pullVideoStream() {

            // Builds an HTTP address from the stored camera host, port and path, using the
            // credentials from the stored camera settings.
            String completeURL = "http://" + SecuRemoteSmart.cameraAddress + ":"
                    + SecuRemoteSmart.cameraPort + "/" + SecuRemoteSmart.cameraPath;

            boolean shouldForceFetch = SecuRemoteSmart.forceFetch;

            // The thread policy for this thread is relaxed to permit all operations before the
            // stream is opened.
            StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(tp);

            boolean cancelTask = isCancelled();
            try {
                if (!cancelTask) {
                    mv.init(mContext, true);
                    // Force-fetch cameras get a frame fetcher and are marked as streaming at once.
                    // Stream cameras open an MJPEG input stream: success hides the progress layout
                    // and cancels the retry, and failure marks the end of the stream, clears the
                    // frame and shows the logo with a retry.
                    if (shouldForceFetch) {
                        mv.forceFramePull = true;
                        MjpegForceFetcher mjpegForceFetcher = new MjpegForceFetcher(
                                completeURL, SecuRemoteSmart.cameraUserName,
                                SecuRemoteSmart.cameraPassword);
                        mv.setForceFetcher(mjpegForceFetcher);
                        isEOFoccured = false;
                        if (layout_camera_progress != null)
                            layout_camera_progress.setVisibility(View.GONE);
                    } else {
                        mv.forceFramePull = false;
                        MjpegInputStream mis = MjpegInputStream.read(completeURL,
                                SecuRemoteSmart.cameraUserName,
                                SecuRemoteSmart.cameraPassword);
                        if (mis != null) {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    mv.setBackgroundResource(0); // Background disable
                                    if (layout_camera_progress != null)
                                        layout_camera_progress
                                                .setVisibility(View.GONE);// progress disable
                                }
                            });
                            if (progressbarRunnable != null) {
                                progressBarHandler
                                        .removeCallbacks(progressbarRunnable);
                            }
                            mv.setSource(mis);
                            isEOFoccured = false;

                        } else {
                            isEOFoccured = true;
                            mv.setBitMap(null);

                            if (SecuRemoteSmart.currentActivityContext != null
                                    && SecuRemoteSmart.currentActivityContext instanceof SecuRemoteSmart)
                                setCameraLogoImg(true);

                            return;
                        }
                    }
                    // Display mode and the hidden FPS counter are applied only after a source was
                    // set successfully.
                    mv.setDisplayMode(4);
                    mv.showFps(false);
                }
            } catch (NullPointerException e) {
            } catch (Exception e) {

            }
        }

        @Override
        protected void onCancelled() {
            // Cancelling clears the running flag so a later doInBackground or snapshot check
            // stops.
            isvideotaskrunning = false;
            if (videotask != null)
                videotask.cancel(true);
        }

        @Override
        protected void onPreExecute() {// Progress showing before the stream is requested
            // Shows the progress layout before the stream is requested; it is hidden again once
            // frames arrive.
            try {
                if (layout_camera_progress != null)
                    layout_camera_progress.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            if (isvideotaskrunning)
                pullVideoStream();
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            if (isCancelled()) {

            }

        }
    }

    private class DownloadImageFromInternet extends
            AsyncTask<String, Void, Drawable> {
        /**
         * Snapshot loop task. Each successful download starts the next one, and the loop ends when
         * a download fails or the running flag is cleared.
         */
        String serialNo = "";
        String imageURL = "";

        public DownloadImageFromInternet(String serail, String url) {
            imageURL = url;
            serialNo = serail;

        }

        @Override
        protected Drawable doInBackground(String... urls) {
            // Each download marks the camera task as running. A failed download is logged and
            // returns null.
            isvideotaskrunning = true;
            Drawable mDrawable = null;

            try {// Downloading a nest camera image throw url again and again
                // with pre-loader
                InputStream in = new URL(this.imageURL).openStream();
                Bitmap bimage = BitmapFactory.decodeStream(in);
                mDrawable = new BitmapDrawable(getResources(), bimage);
            } catch (Exception e) {
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FragmentHome", "Nest image downloading Error = " + e.getMessage());
                ApacheUtils.printDebugLog(Log.WARN,
                        "nest camera error" + e.getMessage());

            }
            return mDrawable;
        }

        @Override
        protected void onPostExecute(Drawable result) {// if all goes well set the
            // drawable in the ImageView
            if (result != null) {// if continue download the IMG
                // A successful image is shown as the preview background and the next download is
                // started, but only while the running flag is set. A failure schedules a retry
                // after 32 s and shows the logo.
                if (isvideotaskrunning) {
                    mv.setBackground(result);

                    if (layout_camera_progress != null)
                        layout_camera_progress.setVisibility(View.GONE);
                    // Downloading a nest camera image throw url again and again
                    // with pre-loader
                    nestCameraAsyncTask = new DownloadImageFromInternet(
                            serialNo, appStorage.nestCameraURL);
                    nestCameraAsyncTask.execute();
                }
            } else {
                handlerProgressBar(32000);
                if (layout_camera_progress != null)
                    layout_camera_progress.setVisibility(View.VISIBLE);
                mv.setBackgroundResource(R.drawable.smart_camera_logo); // on failure of connection set the camera logo as a background
            }
        }

        @Override
        protected void onCancelled() {
            // Cancelling clears the running flag, so a download already under way does not start
            // another.
            super.onCancelled();
            isvideotaskrunning = false;

        }
    }

}
