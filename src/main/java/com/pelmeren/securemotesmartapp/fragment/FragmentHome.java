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

// Home screen: views, device and network state, and background tasks.
public class FragmentHome extends Fragment implements View.OnClickListener,
		HomeDoorDevKitAdapter.itemClickListener, ValidateLogin.OnvalidateSuccessListener, NestInterface, ScanRegisterDevicesInBackground.ScanCompletedListener{

	private ImageView imgmotion, ivProxi, ivMotor, ivSolenoid, ivMotion,
			ivWater, ivCameraOption, iv_setup_images, iv_re_images;

	private ImageView ivRelay;
	private LinearLayout ll_acce;
	private SeekBar dimmerSeekBar;

	private SwitchButton swAccessMode;

	private View pagerView;

	// Text
	private TextView tv_kwatt_text;

	RelativeLayout SRNetworkLayout;
	ImageView imgSRNetworkStatus;
	LinearLayout  lay_bridge_connected_devices, lay_bridge_disconnected_devices;
	private LinearLayout lay_repeater_disconnected_devices;
	private RelativeLayout ll_Home_Segment;

	// Widgets View
	private LinearLayout homeLitWidget, homeRepeaterWidgets,
			homeSmartPlugWidgets, homeDevkitWidgets, homeDoorWidgets,
			layout_camera_widgets,home_plug_plus_energy,ll_BT_Status,home_bridge_widget_new;
	private RelativeLayout homePlugTemprature, home_plug_plus_temprature_energy;

	private InputMethodManager inputMethodManager;
	private ImageView ivLight;
	private TextView tvTemp, tvhumidity, tvBattery, txtCurrent, txtWatt,
			txtkWatt, txtVoltage, tvXValue, tvYValue, tvZValue,
			txtTempraturedata, tvhumiditytext;
	private LinearLayout lltemprature, llhumidity, llbattery, ll_home_widgets,ll_home_widgetpp,
			layout_camera_progress;
	private GridView devKitGrid;
	/**
	 * Null until a player is created.
	 */
	private MediaPlayer mp = null;
	private SecuRemoteSmartApp appStorage;
	private ValidateLogin validateLogin = null;
	private Typeface myTypeface;
	private MessagesModel messagesModel,messagesModelProgress;
    private ProgressColors progressColors;
	private LinearLayout ll_camera_panel;

	/**
	 * Null until a task is assigned. The public flag below is kept separately and is not derived
	 * from this reference.
	 */
	private VideoStreamStarterAsyncTask videotask = null;
	public boolean isvideotaskrunning = false;

	/**
	 * Public and null until assigned, so code outside this class has to check for null before
	 * using it.
	 */
	public MjpegView mv = null;

	private Dialog userPinDialog;
	private Context fragmentContext;
	private EditText edtAskPin;

	private int preProgress = 0;
	private TextView txt_click_to_connect;
	private TextView tv_msgs, tv_re_msgs;
	/**
	 * Starts as an empty string rather than null, so string methods called on it before it is set
	 * do not throw.
	 */
	private String serialNumber = "";
	private boolean isCameraEnable = false,isTracking = false,isVideorunn=false;
	private AnimationDrawable animation;

	private ImageView ivStatus;
	// Proxy Data View
	private LinearLayout ll_proxy_association;
	private TextView txt_proxy_associated;
	private View view_divider_proxy_associated;

	// Re-Setup Button
	private LinearLayout ll_re_setup,ll_bridge_setup,ll_repeater_child_devices,ll_repeater_list_child_devices,ll_bridge_Device_list,  ll_bridge_disconnDevice_list, ll_bridge_info;


	/**
	 * Static, so one value is shared by every FragmentHome instance and outlives any single
	 * fragment within the same process.
	 */
	private static boolean isPressed = false;
	private boolean isAccessModeRemote = false;

	private float dataPowerFact;

	private float aFloatWatt = 0;
	private float dataVoltage = 0;
	private float dataCurrent = 0;
	private float dataWatt = 0;

	/**
	 * Each of these arrays is null until filled, so check for null before reading its length or
	 * indexing it.
	 */
	private byte[] convertValueStatus = null;
	private byte[] convertValueHumdity = null;
	private byte[] convertValueTemp = null;
	private byte[] convertValueAcc = null;
	private byte[] convertValuemotion = null;
	private byte[] convertValuewater = null;
	private byte[] convertValueBattery = null;
	private byte[] totalChildData = null;

	private byte[] deviceDiagnosticsData=null;
	private byte[] deviceRepeaterDiagnosticsData=null;

	boolean isPairedDone = false,  isSetupRunning = false;

	/**
	 * Hashtable throws NullPointerException on a null key or value, so nothing null can be stored
	 * here. Its methods are synchronized.
	 */
	Hashtable<String, Object> htMasterKey_Value = new Hashtable<String, Object>();
	/**
	 * The same null rule applies to the outer table and to every inner table.
	 */
	Hashtable<String,Hashtable<String,Object>> htSlaveKey_Value = new Hashtable<String,Hashtable<String,Object>>();

	/**
	 * These final strings have no initializer, so every constructor must assign each of them
	 * exactly once or the class does not compile. They cannot change after construction.
	 */
	private final String MSG_ETH_CABLE_NOT_CONNECTED;
	private final String MSG_INTERNET_NOT_CONNECTED;
	private final String MSG_ISSUE_IN_ROUTER_SETTINGS;
	private final String MSG_SR_PORTAL_NOT_CONNECTED;

	/**
	 * The same rule holds for these four final delays. They are public, so other classes can read
	 * them but never reassign them.
	 */
	public final long MSG_DELAY;
	public final long ETHERNET_DELAY;
	public final long INTERNET_DELAY;
	public final long SRP_DELAY;
	private ScanRegisterDevicesInBackground objScanRegDevInBg;


	private int totalDBChild;
	private LinearLayout homeBridgeWidgets;
	private TextView txtRepeaterChildStatus,txt_bridge_child_status, txt_bridge_disconnectchild_status;

	// Delaration of Runnables and Handlers..........
	private Handler handlerDimmerLit;
	private Runnable runnableDimmerLit;

	private Handler progressBarHandler;
	private Runnable progressbarRunnable;

	private Handler srpConnectionCallback;
	private Handler srpConnectionHandler;
	private Runnable srpConnectionRunnable;

	/**
	 * Public and static, so any class can write it, and a newly created fragment sees whatever an
	 * earlier instance left here.
	 */
	public static boolean isNetworkEstablishedAlready = false;

	private int count;

	/**
	 * Static like the flag below. Their starting values of 0 and true apply once per process, not
	 * once per fragment.
	 */
	public static int dimmerChangeIntensity = 0;
	public static boolean isEOFoccured = true;


	private LinearLayout layout_nest_camera_offline;
	private ImageView imgSRPConnection;
	private LinearLayout srpConnectionLayout;
	private TextView txtSRPConnection;
	private LinearLayout internetConnectivityLayout;
	private ImageView imgInternetConnectivity;
	private TextView txtInternetConnectivity, txtInternetConnectivityStatus;
	private TextView txtEthernetNode;
	private ImageView imgRepeaterInNW,imgBTConnectivity;
	private ImageView imgRepeaterParent;
	private TextView txtRepeaterParent, txtRepeaterInNW;
	private TextView txtIpAddress, txtSubnetMask, txtDefaultGateway,txtRepeaterNWStatus;
	
	private TextView txtCellularModuleState;
	private LinearLayout ll_cellular_state,ll_cellular_state_status;
	
	private String camType;

	private SeekBar.OnSeekBarChangeListener seekBarChangeListener;


	/*Cellular Module*/
	
	private ImageView imgCellularModuleState;
	private ImageView imgCellularModuleStrength;
	private TextView txtCellularModuleMeg;
	private TextView txtCellularModuleStrength;
	

	private boolean isEthernetCheckDone;
	private boolean isInternetCheckDone;
	private boolean isSRPConnectionDone;
	private boolean isModuleStateChecked;
	private boolean isSignalChecked;
	private boolean isBridgeSearchingDone;

	private boolean isReAuthorized;

	public int iIsREInNW;

	private Hashtable<String, String> htChild_Status;
	
	//This is for Nest camera
	public DownloadImageFromInternet nestCameraAsyncTask;

	ImageView nestLedColor;
	RelativeLayout nestLayout;
	TextView txtNestTem;

	/**
	 * This final receiver must also be assigned in the constructor and cannot be replaced
	 * afterwards.
	 */
	private final BroadcastReceiver mGattUpdateReceiver;
	
	public  boolean isFailerMsgDisplay,isRequiredSetupPreocess,isGotSRPFailed;
	public boolean isDelayRunnnig;
	Handler handlerDelay;
	Runnable runnableChildDevice;
	Handler handlerChildCommand;
	long DELAY_CHILD_COMMAND;
	int motionCounter;
	boolean flagMotion;
	Handler handlerMotion;
	Runnable runMotion;

	Handler handlerSetupTimeOut;
	private Runnable setupTimeOutRunnable;

	List<String> lsTotalDBChild;

}
