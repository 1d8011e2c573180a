/*
 * Runs the home screen: a swipeable pager of the stored SR devices, with one shared static
 * PelmerenDeviceActor (BDA) bound to the device on screen, and taps turned into queued device
 * commands. Broadcasts from the device layer reach mGattUpdateReceiver and then
 * updateSmartReceive. That method redraws the status spinner, battery, badges and alerts, and
 * sends the next entry of the actor's operationQueue after each operation ends. Static fields such
 * as home_screen_device_name, currentIndex and opeType are shared with other screens and saved
 * through savePreferences and loadPreferences. onCreate must restore the device and run makeBDA
 * before homeComponent and initScreen, since those read the selected device; onBackPressed closes
 * connections and receivers.
 */
package com.pelmeren.securemotesmartapp.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GravityCompat;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.PelmerenDeviceActor;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.common.ValidateLogin;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.activity.AddEditUserCodeActivity;
import com.pelmeren.securemotesmartapp.activity.DeviceHistoryActivity;
import com.pelmeren.securemotesmartapp.activity.FirstWatchUserCodeList;
import com.pelmeren.securemotesmartapp.activity.SRDeviceListActivity;
import com.pelmeren.securemotesmartapp.bgservice.RemoteOperationService;
import com.pelmeren.securemotesmartapp.common.ConnectionTimer;
import com.pelmeren.securemotesmartapp.common.IntGoogleApiClient;
import com.pelmeren.securemotesmartapp.common.PadLockScanning;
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
import com.pelmeren.securemotesmartapp.dfus.DfuActivity;
import com.pelmeren.securemotesmartapp.fragment.FragmentHome;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import com.pelmeren.securemotesmartapp.model.RemoteOpeResponse;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.crashlytics.android.Crashlytics;
import java.util.Hashtable;
import java.util.List;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Main screen activity.
 */
/**
 * This is the home screen activity. Its static fields hold the device actor, the current screen
 * and the selected device, and the broadcast handling below reads and changes them.
 */
/**
 * Main screen. Turns remote operation responses into device state broadcasts and alert dialogs.
 */
public class SecuRemoteSmart extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener, ValidateLogin.OnvalidateSuccessListener {

    // ---------------- initialising object ---------------//
    private SecuRemoteSmartApp appStorage;
    /**
     * Read only in the ACTION_PAIR branch. There the GPS provider state chooses between a location
     * prompt for bridges and the runtime permission or location client path.
     */
    private LocationManager locationManager;
    /**
     * Message tables fetched in onCreate by screen key: common, this screen, progress and toast,
     * and settings. Dialog, toast and alert texts below are looked up in them by key, so they must
     * be loaded before any receiver or click handler runs.
     */
    private MessagesModel messagesModel, messagesModelScreen, messagesModelProgress, messagesModelScreenSettings;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private LayoutInflater inflater;
    /**
     * Shared by the logout and navigation dialogs. Each show replaces the reference, and the
     * button listeners read this field when clicked, so they act on the most recent dialog.
     */
    private Dialog dialog;
    /**
     * Shared by the retry, battery-replace and app-update dialogs. Each of those methods assigns a
     * new dialog here, and listeners cancel whichever dialog the field holds at click time.
     */
    private Dialog warningDialog;
    /**
     * Pager backing list built in viewPagerIndexUpdate: the device list repeated so that page i
     * holds device i % count. The adapter's getItem and onPageSelected both index it by page
     * position, so its size must match totalItems.
     */
    public List<String> homeScreenSRDeviceListTemp;
    /**
     * Created in intTopButtomBar whenever the adapter is rebuilt. viewPagerIndexUpdate and the
     * notification path in getserialNo call notifyDataSetChanged on it after moving the pager.
     */
    public PagesAdapter homePageAdapter;
    /**
     * The single progress dialog of this screen. showProgressBar only changes its text while it is
     * showing, dismissProgress cancels it, and it is never set back to null.
     */
    ProgressColors progressColors = null;
    /**
     * This field is shared by all screens and is null between destroyBDA() and the creation of the
     * next actor.
     */
    /**
     * Static, so one actor is shared by every instance of this activity and outlives any single
     * instance.
     */
    public static PelmerenDeviceActor BDA;
    private static final int ITEMS_MAX_VALUE = 200;
    /**
     * Opened in onCreate from the ISSKEY-prefs file in private mode. savePreferences and
     * loadPreferences are static and dereference it, so they can only run after this activity has
     * been created at least once.
     */
    public static SharedPreferences mySharedPrefs;
    /**
     * Checked so the firmware update prompt opens only while this screen is the current one.
     */
    public static Activity currentActivityContext = null;
    /**
     * Class of the screen in front. onResume sets it to this class. The receiver compares it with
     * the devkit screen classes to route packets, and forwards DEVKIT broadcasts only when another
     * screen is in front.
     */
    public static Class currentActivity = SecuRemoteSmart.class;
    /**
     * Serial number to device actor map. makeBDA replaces bdahas with the database's
     * connected-device table each time it runs; initScreen creates empty tables only when they are
     * still null.
     */
    public static Hashtable<String, PelmerenDeviceActor> bdahas = null,
            bdahasStatusAll = null;
    // Door variables
    public static String home_screen_device_name = "",
            home_screen_device_alias = "", opeType = "",
            cameraAddress = "0.0.0.0",
            cameraPort = "1000", cameraUserName = "admin",
            cameraPassword = null, cameraPath = "videostream.cgi",
            cameraType = "0", camerastatus = "off", cameraModel = "0",
            cameraMName = "FI9999", cameraTName = "Foscam";
    /**
     * Saved and restored together with the device name and alias by savePreferences and
     * loadPreferences, so it survives restarts through the ISSKEY-prefs file.
     */
    public static String user_passwd = "1234";
    /**
     * currentIndex is the pager page of the device on screen. With one device it equals the list
     * index; otherwise it lies in the repeated range, e.g. 3 devices put list index 1 on page 301.
     * dimmerChangeIntensity is the dimmer level operateDevice sends as one byte.
     */
    public static int currentIndex = 0, dimmerChangeIntensity = 0;
    /**
     * isAllowRefereshIntensity is cleared by startSpin and set when a not-found SRS-01 or SRL-01
     * falls back to a remote operation. While it is set, stopSpin does not reload the stored
     * intensity on a disconnected status.
     */
    public static boolean forceFetch = false,
            isAllowRefereshIntensity = false;
    // Delay in milliseconds before the next continuous call to an SRB-33 device.
    private static long DELAY_ = 3000;

    private ImageView batt;
    private ImageView btnStatus;
    private LinearLayout homePagerLayout;
    private LinearLayout home_door_top_bar;
    private ImageView imgAccessCode;
    private ImageView imgAuditTrail;
    private ImageView imgHelpCenter;
    private ImageView imgSettings;
    private ImageView imguserlist;
    /**
     * Set when a user code read is queued. When the operation queue drains, ACTION_OPERATION_QUEUE
     * clears it and dismisses progress, but only while isShowRetriveMsg is false.
     */
    private boolean isAllowToShowProgress;
    /**
     * Chooses the retrieving-code progress text over the connecting text. performProgressBar and
     * gotoScreen recompute it from the connection state before use, and performProgressBar clears
     * it after showing the retrieving text.
     */
    private boolean isShowRetriveMsg;
    private ImageView ivMenu;
    private ImageView ivSwipeLeft;
    private ImageView ivSwipeRight;
    private LinearLayout ll_flip_layout;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private LinearLayout relBattery;
    private Switch swAccessMode;
    private TextView txtBatteryPercentage;
    private TextView txtIntensity;
    private TextView txtLogicalName;
    /**
     * Touch-down X of the current gesture. Both dispatchTouchEvent and the pager's touch listener
     * write it, and the listener resets x1 and x2 to 0 after each release.
     */
    private float x1;
    private float x2;
    public final int CALLBACK_DEVICELIST = 10001;
    public final int CALLBACK_HELP = 10003;
    private final int DEVICE_NAME_CALLBACK = 10019;
    private final int CALLBACK_LOGIN = 4444;
    private final int CALLBACK_AUDIT_TRAIL_COUNT = 5555;
    private final int MIN_DISTANCE = 150;
    /**
     * Page offset for the next move: +1, -1 or 0. The arrows and the pager touch listener set it.
     * It is applied at once, or by gotoNavigate after the navigation dialog returns AllowSwipe.
     */
    private int nextMoveBy = 0;
    /**
     * Number of stored devices, copied from homeScreenSRDeviceList when the page list is rebuilt.
     * The edge jump in onPageScrollStateChanged divides totalItems by it.
     */
    private int actualNumCount = 0;
    /**
     * Page count returned by getCount. It equals the device count for one device and is 200 times
     * the count otherwise, e.g. 600 for 3 devices.
     */
    private int totalItems = 0;
    /**
     * Devices with newer firmware, rebuilt from zero by initBadge. updateBadgeCount shows it on
     * the devices menu item, and checkForAutoFirmewareUpdate prompts only while it is positive.
     */
    private int totalBadgeCount = 0;
    /**
     * True while the navigation dialog is open, so swipes and arrow taps during a remote operation
     * do not open another one on top.
     */
    private boolean isNavDialogShowing = false;
    private boolean isconnect = false;
    /**
     * True while the status button shows the spin animation. startSpin ignores calls while it is
     * set and stopSpin clears it. While it is true and no remote operation runs, the pager's touch
     * listener consumes touches and the arrows keep the page.
     */
    private Boolean mb_is_spinning = false;
    /**
     * onPageSelected starts the firmware flip only while this is false.
     */
    private boolean isViewFlipping = false;
    /**
     * Stops flipFimrwareView from changing views. It is set when swiping to a device not listed
     * for upgrade and cleared before a new flip starts.
     */
    private boolean isFlipCanceled = false;
    /**
     * Blink phase: true while the empty icon is on screen, so the next tick restores the 10% or
     * 20% icon.
     */
    private boolean isLowBattery_0 = false;
    /**
     * Set by showBattery when the level is below the device's blink threshold. Both the blink
     * runnable and blinkingLowBattery require it before posting a tick.
     */
    private boolean isLowBatteryBlinking = false;
    /**
     * True while the firmware layout is the visible one. flipFimrwareView toggles it, and
     * onPageSelected cancels the flip only while it is true.
     */
    private boolean isFlipViewVissible = false;
    /**
     * Set when a lock, garage or switch state icon is shown while disconnected.
     * runnableStatusNormal acts only if it is still set 30 seconds later, and several paths clear
     * it to drop that reset.
     */
    private boolean isStatusSet = false;
    private Handler handlerStatusNormal = new Handler();
    /**
     * Posts the one-second low battery ticks. It is kept apart from handlerStatusNormal so
     * removing one kind of callback never touches the other.
     */
    private Handler lowBatteryHandler = new Handler();

    // blinks the battery icon every second while the battery level is low
    private Runnable lowBatteryrunnable = new Runnable() {
        @Override
        public void run() {
            // The level is read again on every tick, so blinking stops by itself once the actor
            // reports more than 25, the flag is cleared, or the actor or icon is gone.
            if (isLowBatteryBlinking && BDA != null && batt != null && BDA.getBatteryLevel() <= 25) {
                // Ticks alternate: the empty icon on one, the level icon on the next. The level
                // icon is the 10% one at 10 or below and the 20% one otherwise.
                if (isLowBattery_0) {
                    isLowBattery_0 = false;
                    if (BDA.getBatteryLevel() <= 10) {
                        batt.setImageResource(R.drawable.battery_10);
                    } else {
                        batt.setImageResource(R.drawable.battery_20);
                    }
                } else {
                    isLowBattery_0 = true;
                    batt.setImageResource(R.drawable.battery_0);
                }
                // Removing before posting keeps at most one pending tick, even when
                // blinkingLowBattery has posted one as well.
                if (lowBatteryrunnable != null) {
                    lowBatteryHandler.removeCallbacks(lowBatteryrunnable);
                }
                lowBatteryHandler.postDelayed(lowBatteryrunnable, 1000);
            } else if (lowBatteryrunnable != null) {
                // Once the condition fails, the pending tick is removed and the loop ends until
                // blinkingLowBattery posts again.
                lowBatteryHandler.removeCallbacks(lowBatteryrunnable);
            }
        }
    };

    /**
     * Posted 30 seconds after stopSpin shows a state icon while the device is disconnected. If the
     * device is still not connected, the stored status is dropped and checkStatus redraws the
     * button, so an old lock state does not stay on screen.
     */
    private Runnable runnableStatusNormal = new Runnable() {
        @Override
        public void run() {
            if (isStatusSet) {
                isStatusSet = false;
                if (BDA != null && !BDA.isConnected()) {
                    BDA.currentStatus = "";
                    checkStatus();
                }
            }
        }
    };

    /**
     * Flags for AuditTrail, Settings and AccessCode. A true one makes the next dialog clear them
     * all and dismiss progress.
     */
    private Hashtable<String, Boolean> htKeyValue = new Hashtable<>();

    /**
     * Registered three times in onCreate: for the GATT filter, the firmware-upgrade filter and the
     * tap-status action. Every delivery goes to updateSmartReceive with its action.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        @SuppressLint("NewApi")
        @TargetApi(18)
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            updateSmartReceive(action, intent);
        }
    };

    private Handler continuousCallingHandler = new Handler();

    /**
     * One polling tick for bridge devices: SRB-33 runs a diagnostic, and SRE-01/SRE-02 request
     * DebugInformation while connected. It never reposts itself; the diagnostics and network
     * configuration broadcasts queue the next tick through setContinuousCallingHandler(true).
     */
    private Runnable continuousCallingRunnable = new Runnable() {
        @Override
        public void run() {
            if (appStorage.getBluetoothAdapter().isEnabled()) {
                if (home_screen_device_name.startsWith("SRB-33")) {
                    // While a child-device operation runs, the diagnostic is skipped and the tick
                    // is queued again DELAY_ (3000 ms) later instead.
                    if (BDA != null && BDA.isChildDevicePerform) {
                        ApacheUtils.printDebugLog(Log.WARN, "ignore handler for " + BDA.isChildDevicePerform);
                        setContinuousCallingHandler(true);
                        return;
                    }
                    performDeviceDiagnosticCommand();
                } else if ((home_screen_device_name.startsWith("SRE-01")
                        || home_screen_device_name.trim().startsWith("SRE-02"))
                        && BDA != null && BDA.isConnected()) {
                    BDA.checkAndPerformCommand("DebugInformation");
                }
            }
            // Any tick still queued is removed, so this run is the last one until a broadcast
            // schedules the next.
            if (continuousCallingRunnable != null) {
                continuousCallingHandler.removeCallbacks(continuousCallingRunnable);
            }
        }
    };

    /**
     * Handles only the app-update action. Its dialog shows the UpdatedVersion extra. The first
     * button dismisses it and opens the store page for this package; the second only dismisses it.
     */
    private final BroadcastReceiver mAppUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.pelmeren.hickorysmart.ACTION_APP_UPDATE")) {
                showDialog("Good News!!",
                        "Hickory Smart App Version " + intent.getStringExtra("UpdatedVersion") + " is available.",
                        "Update Now", "Remind Me Later", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (warningDialog != null) {
                                    warningDialog.dismiss();
                                }
                                gotoPlayStore();
                            }
                        });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the layout and setup below, so an uncaught exception on a thread without its
        // own handler during the rest of onCreate already reaches ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.home_door);
        // permitAll lifts StrictMode checks for the main thread, so the database work this
        // activity does synchronously on that thread is not flagged.
        final StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Set before any receiver is registered, because performProgressBar and the firmware
        // prompt act only while this holds the home screen.
        currentActivityContext = this;
        appStorage = SecuRemoteSmartApp.get(this);
        messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages(
                "commonMessages");
        messagesModelScreen = SecuRemoteSmartApp.get(this)
                .getScreenMessages("SecuRemoteSmart");
        messagesModelProgress = SecuRemoteSmartApp.get(this)
                .getScreenMessages("ProgressAndToast");
        messagesModelScreenSettings = SecuRemoteSmartApp.get(this)
                .getScreenMessages("SRSmartSettingsActivity");
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Resets the removal, permission-deny and segment refresh markers in preferences before
        // anything below reads them.
        stopRefreshScreen();
        // ---------------------------- Get values from preference
        // ---------------------------------//
        mySharedPrefs = getSharedPreferences("ISSKEY-prefs", Activity.MODE_PRIVATE);
        // Per-app flags reset on every creation of this screen. Restore, firmware button,
        // developer PIN, validation, deferred update and calibration states from an earlier run
        // therefore do not carry over.
        appStorage.isRestoreAccountRunning = false;
        Utils.isFirmwareButtonPressed = false;
        appStorage.isAskDeveloperPIN = false;
        appStorage.isCheckValidation = false;
        appStorage.isAllowUpdate = false;
        appStorage.isCalibrationAfterAutoFirmwareUpgrade = false;
        // Order matters: loadPreferences restores the stored device, getserialNo lets intent
        // extras override it, loadSRDeviceList makes sure it is listed, and makeBDA then binds the
        // actor to it.
        loadPreferences();
        getserialNo();
        loadSRDeviceList();
        validateCurrentAccount(home_screen_device_name);
        makeBDA();
        // homeComponent finds the views that initScreen, setListener and componentManagement use,
        // so it must run before them.
        homeComponent();
        updateAskMarshmallow_permission();
        updateUserIDInPreference();
        // Builds the page list, creates the adapter and moves the pager to the stored device's
        // page.
        initScreen(true, true, true);
        setListener();
        // ---------------updating Broadcast Receiver------------------------------
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelmeren.hickorysmart.ACTION_APP_UPDATE");
        // The same receiver is registered once per filter. unregisterReceiver removes all its
        // filters in one call, so removeBrocaster needs a single call per receiver.
        registerReceiver(mGattUpdateReceiver,
                Utils.makeGattUpdateIntentFilter());
        // -------------- Firmware upgrade Receiver -----------------
        registerReceiver(mGattUpdateReceiver,Utils.makeFirmwareUpgradeIntentFilter());
        registerReceiver(mGattUpdateReceiver, new IntentFilter("com.pelmeren.hickorysmart.ACTION_TAP_STATUS_BUTTON"));
        registerReceiver(mAppUpdateReceiver, intentFilter);
        // -------------- show pages on Screen ------------------------------------//
        initBadge(false);
        setVersionBar();
        // The preference-flagged alerts are checked 1200 ms after creation.
        showRemoteNotificationAlert();
        // Runs after makeBDA and initScreen because it reads BDA and the intent flags to connect
        // or to open the device list.
        checkIsConnect();
        padlockManageServiceList(false);
        // A crash flag left in preferences brings up the crash-report prompt on the next creation.
        SharedPreferences prefs = appStorage.getPreferences();
        if (prefs != null) {
            boolean isCrashCaught = prefs.getBoolean("IsCrashCaught", false);
            if (isCrashCaught) {
                //code to send crash log file
                Utils.displayAlertToReportCrash(this);
            }
        }
        // The remote status of a bridged device is drawn 250 ms later, after the rest of onCreate
        // has finished.
        showSRNetworkAndSRDeviceStatus(false,250);
        checkScreenWidth();
        componentManagement(home_screen_device_name);
        // The label text is built from the smart_app_version string resource.
        TextView tvVersionName=((TextView)findViewById(R.id.tv_app_version));
        tvVersionName.setText("App Version"+" "+
                getString(R.string.smart_app_version));
    }

    /**
     * Fills the app-wide device list that the pager repeats.
     */
    private void loadSRDeviceList() {
        appStorage.homeScreenSRDeviceList = appStorage.getDbhelper().existSRDevicesList(false);
        // With a non-empty list, a home device that Messages.isNonHomeScreenDevice accepts but the
        // list lacks is appended, so the pager can still show it. An empty or null result is
        // loaded again with existSRDevicesList(true).
        if (appStorage.homeScreenSRDeviceList != null&&appStorage.homeScreenSRDeviceList.size()>0) {
            if(!(appStorage.homeScreenSRDeviceList.contains(home_screen_device_name))
                    && home_screen_device_name != null
                    && Messages.isNonHomeScreenDevice(home_screen_device_name)) {
                appStorage.homeScreenSRDeviceList.add(home_screen_device_name);
            }
        }else {
            appStorage.homeScreenSRDeviceList = appStorage.getDbhelper().existSRDevicesList(true);
        }
    }

    /**
     * Writes Utils.getUdid() under AppUDID once. A stored non-blank value is never replaced, and a
     * null or empty UDID writes nothing.
     */
    private void updateUserIDInPreference() {
        String userIDString = appStorage.getPreferences().getString("AppUDID","");
        if (userIDString.trim().length() == 0 && Utils.getUdid() != null && Utils.getUdid().length() > 0) {
            SharedPreferences.Editor editor = appStorage.getPreferences().edit();
            editor.putString("AppUDID", Utils.getUdid());
            editor.apply();
        }
    }

    //control visibility of components as per SR devices
    private void componentManagement(String serial_Number) {
        // SRD-11/22/33 and SAF-11/22 show the access code button instead of help and keep Events
        // enabled. Others show help: SRB-33 enables Events by pairing or connection, SRE-01/SRE-02
        // always dim it, and every other family keeps it enabled.
        if ((serial_Number.startsWith("SRD-11"))
                || (serial_Number.startsWith("SRD-22"))
                || (serial_Number.startsWith("SRD-33"))
                || (home_screen_device_name.startsWith("SAF-11"))
                || (home_screen_device_name.startsWith("SAF-22"))
        ) {
            imgAccessCode.setVisibility(View.VISIBLE);
            imgHelpCenter.setVisibility(View.GONE);
            imgAuditTrail.setEnabled(true);
            imgAuditTrail.setAlpha(1f);
        } else {
            imgAccessCode.setVisibility(View.GONE);
            imgHelpCenter.setVisibility(View.VISIBLE);
            if (serial_Number.startsWith("SRB-33")) {
                checkAndLoadEventTab(serial_Number);
            } else if (serial_Number.startsWith("SRE-01")
                    || (serial_Number.trim().startsWith("SRE-02"))) {
                imgAuditTrail.setEnabled(false);
                imgAuditTrail.setAlpha(0.5f);
            } else {
                imgAuditTrail.setEnabled(true);
                imgAuditTrail.setAlpha(1f);
            }

        }
        // The third-party product menu entry is hidden for the bridge families and DEVKIT, and
        // shown for everything else.
        if (serial_Number.startsWith("SRB-33")
                ||serial_Number.startsWith("SRE-01")
                || (serial_Number.trim().startsWith("SRE-02"))
                || (serial_Number.startsWith("DEVKIT"))) {
            navigationView.getMenu().findItem(R.id.nav_third_party_product).setVisible(false);
        } else {
            navigationView.getMenu().findItem(R.id.nav_third_party_product).setVisible(true);
        }
        // SRS-01 and SRL-01 dimmers swap the battery block for the intensity label, which
        // setCurrentIntensity refills from the database.
        if ((BDA.getDeviceSerialNumber().startsWith("SRS-01"))
                || (BDA.getDeviceSerialNumber().startsWith("SRL-01"))) {
            relBattery.setVisibility(View.GONE);
            if (txtIntensity != null) {
                txtIntensity.setVisibility(View.VISIBLE);
            }
            setCurrentIntensity();
        } else {
            if (txtIntensity != null) {
                txtIntensity.setVisibility(View.GONE);
            }
        }
        // The badge is redrawn on every call from the last totalBadgeCount.
        updateBadgeCount();
    }

    private void checkAndLoadEventTab(String serial_Number) {
        // Events stays usable for an SRB-33 that is paired in the database or connected right now.
        // Only when both fail is it disabled and drawn at half alpha.
        if(!(appStorage.getDbhelper().isPaired(serial_Number))
                && (BDA==null || !BDA.isConnected())) {
            imgAuditTrail.setEnabled(false);
            imgAuditTrail.setAlpha(0.5f);
        }else {
            imgAuditTrail.setEnabled(true);
            imgAuditTrail.setAlpha(1f);
        }
    }

    //update notification count on left panel
    private void updateBadgeCount() {
        // The count text lives in the action view of the devices menu item, and a count of 0 hides
        // that whole view. For example, 2 outdated devices show "2".
        if (navigationView != null) {
            if (totalBadgeCount > 0) {
                navigationView.getMenu()
                        .findItem(R.id.nav_sr_devices).getActionView().setVisibility(View.VISIBLE);
                MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_sr_devices);
                FrameLayout root = (FrameLayout) menuItem.getActionView();
                AppCompatTextView tv = (AppCompatTextView) root.findViewById(R.id.view_alert_count_textview);
                tv.setText(totalBadgeCount + "");
            } else {
                navigationView.getMenu()
                        .findItem(R.id.nav_sr_devices).getActionView().setVisibility(View.GONE);
            }
        }
    }

    //update menu of navigation
    private void updateNavigationMenu() {
        // Exactly one of login and logout is visible, chosen by isAdminValidated.
        if (navigationView != null) {
            navigationView.getMenu()
                    .findItem(R.id.nav_login)
                    .setVisible(!(appStorage.isAdminValidated()));
            navigationView.getMenu()
                    .findItem(R.id.nav_logout)
                    .setVisible(appStorage.isAdminValidated());
        }
    }

    private void checkScreenWidth() {
        Utils.getScreenHieght(this);
    }

    // Update marshmallow permission
    private void updateAskMarshmallow_permission() {
        // Fixed startup values written on every creation: the permission check and device-removal
        // markers go back to 0, segmentuiupdate to false, and the existing-user and app-state
        // flags to true. With segmentuiupdate false, updateSegmentSettings in onResume does
        // nothing unless the flag is set again.
        SharedPreferences.Editor edv = appStorage.getPreferences().edit();
        edv.putString("checkmarshmallowpermission", "0");
        edv.putString("backgroundsrdeviceremove", "0");
        edv.putBoolean("segmentuiupdate", false);
        edv.putBoolean("isAlreadyUser", true);
        edv.putBoolean("srsmartappstate", true);
        edv.apply();
    }

    /**
     * Looks up every view the rest of the class uses and wires the drawer. Later methods use these
     * fields, so this runs before initScreen, setListener and componentManagement.
     */
    private void homeComponent() {
        imgSettings = (ImageView) findViewById(R.id.home_bottom_row_settings);
        imguserlist = (ImageView) findViewById(R.id.home_bottom_row_users);

        relBattery = (LinearLayout) findViewById(R.id.relBattery);
        txtLogicalName = (TextView) findViewById(R.id.tv_device_name);
        txtBatteryPercentage = (TextView) findViewById(R.id.battery_percentage);
        txtIntensity = (TextView) findViewById(R.id.dimmer_intensity);
        batt = (ImageView) findViewById(R.id.battery);
        btnStatus = (ImageView) findViewById(R.id.btnHomeStatus);
        ivMenu = (ImageView) findViewById(R.id.iv_menu);
        ivMenu.setVisibility(View.VISIBLE);
        // The menu icon is the only way to open the drawer, because the drawer is locked closed
        // below.
        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawerLayout.openDrawer(Gravity.START);
            }
        });
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // On Lollipop and later the status bar color follows the slide direction. A shrinking
        // offset (closing) sets grey; a growing or equal one sets transparent. previous keeps the
        // last offset between callbacks.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            float previous = 0;

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                try {
                    if (slideOffset < previous) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Window window = SecuRemoteSmart.this.getWindow();
                            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            window.setStatusBarColor(SecuRemoteSmart.this.getResources().getColor(R.color.material_grey_600));
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Window window = SecuRemoteSmart.this.getWindow();
                            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            window.setStatusBarColor(SecuRemoteSmart.this.getResources().getColor(R.color._transparent_status));
                        }
                    }
                    previous = slideOffset;
                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        // LOCK_MODE_LOCKED_CLOSED blocks edge swipes, but openDrawer from the menu icon still
        // opens the drawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        imgAuditTrail = (ImageView) findViewById(R.id.home_bottom_row_audit_trail);
        imgAccessCode = (ImageView) findViewById(R.id.home_bottom_row_access_code);
        imgHelpCenter = (ImageView) findViewById(R.id.home_bottom_row_help_center);
        homePagerLayout = (LinearLayout) findViewById(R.id.pager_layout);
        homePagerLayout.setVisibility(View.VISIBLE);
        if (inflater == null)
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The swipe arrows, flip layout and top bar are kept as fields because
        // viewPagerIndexUpdate and flipFimrwareView change their visibility.
        pager = (ViewPager) findViewById(R.id.viewpager);
        ll_flip_layout = (LinearLayout) findViewById(R.id.ll_flip_layout);
        home_door_top_bar = (LinearLayout) findViewById(R.id.home_door_top_bar);
        ivSwipeLeft = (ImageView) findViewById(R.id.iv_swipe_left);
        ivSwipeRight = (ImageView) findViewById(R.id.iv_swipe_right);
    }

	/**
	 * implement swipe events for next and previous product
	 */
	public void checkAndPerformSwipe(View view) {

		if (view != null) {

			// Views other than the two swipe arrows leave this at 0, so the pager stays on its
			// current item.
			nextMoveBy = 0;

			switch (view.getId()) {
				case R.id.iv_swipe_right:
					nextMoveBy = 1;
					break;
				case R.id.iv_swipe_left:
					nextMoveBy = -1;
					break;
				default:
					break;
			}

			// During a remote operation the page never changes here, and no second navigation
			// dialog opens while one is showing.
			if (appStorage.isRemoteOperationInProgress) {
				if (!isNavDialogShowing) {
					ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),
							"smart_alert_remote_navigation_meg");
					showNavigateDialog(serverMessages.getHeader(), serverMessages.getValue(), "AllowSwipe");
				}
			} else {
				// Without BDA nothing happens. A disconnected actor gets isConectionDone reset
				// before the move, so the next device starts a fresh connection.
				if (BDA != null) {
					if (!BDA.isConnected()) {
						BDA.isConectionDone = false;
					}
					// While the status spinner runs, the current page is kept.
					if (!mb_is_spinning) {
						pager.setCurrentItem(pager.getCurrentItem() + nextMoveBy);
					}
				}
			}
		}
	}

	/**
	 * Shows the device status reported through the SR network, after the given
	 * delay in milliseconds.
	 */
	private void showSRNetworkAndSRDeviceStatus(final boolean isLatestStatus, int delay) {
		// new Handler() binds to the calling thread's looper. The callers here run on the main
		// thread, so the checks and UI updates happen there.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// The bridge flag is read from the database for the device that is current when
				// the task runs.
				boolean isAssignBridge = appStorage.getDbhelper().isBridge(home_screen_device_name);
				// Serial names starting with SRB-44 are handled as bridges even when the database
				// does not list them as one.
				if (home_screen_device_name.startsWith("SRB-44")) {
					isAssignBridge = true;
				}
				// These checks run when the delayed task fires, not when it is posted, so a
				// connection or operation started during the delay suppresses the status update.
				if (BDA != null && !BDA.isLocalOpeRunning() && !BDA.isConnected()
						&& !appStorage.isRemoteOperationInProgress
						&& !Messages.isConnectedDisconnectedStatus(home_screen_device_name)) {
					if (isAssignBridge) {

						boolean isUpdateStatus = false;
						// Stays "-1" when SRNetworkStatus is not "true" or the device status
						// matches none of the known words; isUpdateStatus then stays false.
						String statusMessage = "-1";
						// The status comes from two stored fields. SRNetworkStatus must read true,
						// then Messages.getStatusFromSROMeg turns SRDeviceStatus into a word. For
						// example, the word locked gives code 2, which showCurrentStatus draws as
						// the locked icon.
						String snNo = appStorage.getDbhelper().getFieldConnectedDevice("SRNetworkStatus",
								home_screen_device_name);
						if (snNo != null && snNo.length() > 0 && snNo.toLowerCase().equalsIgnoreCase("true")) {
							snNo = appStorage.getDbhelper().getFieldConnectedDevice("SRDeviceStatus",
									home_screen_device_name);
							if (snNo != null && snNo.length() > 0) {
								snNo = Messages.getStatusFromSROMeg(snNo);

								if (snNo != null && snNo.length() > 0) {
									if (snNo.toLowerCase().equalsIgnoreCase("unlocked")
											|| snNo.toLowerCase().equalsIgnoreCase("opened")
											|| snNo.toLowerCase().equalsIgnoreCase("off")) {
										isUpdateStatus = true;
										statusMessage = "1";
									} else if (snNo.toLowerCase().equalsIgnoreCase("locked")
											|| snNo.toLowerCase().equalsIgnoreCase("closed")
											|| snNo.toLowerCase().equalsIgnoreCase("on")) {
										isUpdateStatus = true;
										statusMessage = "2";
									} else if (snNo.toLowerCase().equalsIgnoreCase("unknown")) {
										isUpdateStatus = true;
										statusMessage = "5";
									} else {
										statusMessage = "-1";
									}
								} else {
									statusMessage = "-1";
								}
							} else {
								statusMessage = "-1";
							}
						}

						// "-1" reaches showCurrentStatus's default case, which draws the normal
						// (blank) icon.
						showCurrentStatus(home_screen_device_name, statusMessage);
						// The blink is stopped unless a status word was recognized and the caller
						// asked for the latest status, so a missing or unreadable status never
						// keeps blinking.
						if (!isUpdateStatus || !isLatestStatus) {
							btnStatus.clearAnimation();
						}

						// isStatusSet is cleared one second later, not at once.
						if (isStatusSet) {
							new Handler().postDelayed(new Runnable() {
								public void run() {
									isStatusSet = false;
								}
							}, 1000);
						}
					} else {
						// Devices that are not bridges get an empty status.
						showCurrentStatus(home_screen_device_name, "");
					}
				}
			}
		}, delay);
	}

	private void blinkDeviceStatus() {
		// One run plus 5 reversed repeats gives six passes of 500 ms, about 3 seconds; an even
		// pass count ends back at full opacity.
		Animation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(500); // blinking time
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(5);
		anim.setRepeatMode(Animation.REVERSE);
		btnStatus.startAnimation(anim);

	}

	// Alternates the top bar with the firmware view every 3 seconds until canceled
	private void flipFimrwareView() {

		// The firmware flip is skipped in the com.pelmeren.pdqsmart package.
		if (!getApplicationContext().getPackageName().equalsIgnoreCase("com.pelmeren.pdqsmart")) {
			// Each call flips once: a visible firmware layout goes back to the top bar, and
			// otherwise the firmware layout replaces the top bar.
			if (isFlipViewVissible && ((!isFlipCanceled))) {
				ll_flip_layout.setVisibility(View.GONE);
				home_door_top_bar.setVisibility(View.VISIBLE);
				isFlipViewVissible = false;
			} else if ((!isFlipCanceled)) {
				isFlipViewVissible = true;
				home_door_top_bar.setVisibility(View.GONE);
				ll_flip_layout.setVisibility(View.VISIBLE);
			}
			// Only the step that shows the firmware view schedules another call, so each call
			// shows it for 3 seconds and then returns to the top bar. If canceled while shown, the
			// view stays and this check repeats every 3 seconds.
			if (isFlipViewVissible) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						flipFimrwareView();
					}
				}, 3000);
			}

			// The listener is set again on every call; a tap opens AboutSRDevice with request code
			// 1111.
			ll_flip_layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(SecuRemoteSmart.this, AboutSRDevice.class);
					startActivityForResult(i, 1111);
				}
			});
		}

	}

	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem item) {
		// Handle navigation view item clicks here.
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SecuRemoteSmart",
				"Menu Item Selected = " + item.getTitle());

		// Menu items become action names for checkAndPerformNavigation, which asks first during
		// remote operations. Logout skips that check and opens its own confirmation.
		switch (item.getItemId()) {
		case R.id.nav_setup_sr_product:
			checkAndPerformNavigation("SetupSRProduct");
			break;

		case R.id.nav_sr_devices:
			checkAndPerformNavigation("Devices");
			break;

		case R.id.nav_accept_invitation:
			checkAndPerformNavigation("AcceptInvitation");
			break;

		case R.id.nav_app_settings:
			checkAndPerformNavigation("SRAppSettings");
			break;

		case R.id.nav_third_party_product:
			checkAndPerformNavigation("ThirdPartyProduct");
			break;

		case R.id.nav_login:
			checkAndPerformNavigation("Login");
			break;

		case R.id.nav_logout:
			performLogout();
			break;

		case R.id.nav_help:
			checkAndPerformNavigation("Help");
			break;
		default:
			break;
		}

		// The drawer closes for every item, including unknown ones.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	/**
	 * perform logout operation
	 */
	private void performLogout() {
		// Builds the logout prompt from the settings screen's logout_message and opens the
		// confirmation. Nothing is cleared until the user confirms.
		ServerMessages serverMessages = Utils.getMessagesByKey(messagesModelScreenSettings.getMessages(),
				"logout_message");
		String meg = serverMessages.getValue();

		// The email stored for the device's account is appended, so the prompt names the account
		// being signed out.
		String accountID = appStorage.getDbhelper().getAccountIDFromSerialNumber(home_screen_device_name);
		String emailAddress = appStorage.getDbhelper().getFieldWebDeviceFromAccountID("EmailAddress", accountID);
		if (emailAddress != null && emailAddress.length() > 0) {
			meg = meg + " " + emailAddress;
		}

		showLogoutWarningDialog(serverMessages.getHeader(), meg);
	}

	/**
	 * show dialog to logout
	 * 
	 * @param title
	 *            dialog title
	 * @param message
	 *            dialog message
	 */
	private void showLogoutWarningDialog(final String title, final String message) {
		// Not cancelable, so only Logout or Cancel closes it.
		dialog = new Dialog(this, R.style.DialogActivity);
		dialog.setContentView(R.layout.activity_dialog);
		dialog.setCancelable(false);
		TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView txtMessage = (TextView) dialog.findViewById(R.id.dialog_content);
		Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		Button btnDetail = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
		txtTitle.setText(title);

		txtMessage.setText(message);
		btnDetail.setText(getString(R.string.camcancel));
		btnOk.setText(getString(R.string.logout));
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				appStorage.isCheckValidation = false;
				String accountId = appStorage.getDbhelper().getFieldWebDevice("AccountID", home_screen_device_name);
				// Without an account ID the dialog still closes, but only isCheckValidation is
				// reset and the menu is left as it is.
				if (accountId != null && accountId.length() > 0) {
					// The validated-account row is saved with 0 and the in-memory admin state is
					// cleared. The login and logout menu items are then refreshed.
					String adminUserId = appStorage.getDbhelper().getAdminIdValidatedAccounts(accountId);
					appStorage.getDbhelper().saveValidatedAccounts(adminUserId, accountId, 0);
					appStorage.setAdminValidated(false);
					appStorage.setAdminId("");
					appStorage.setAccountId("");
					updateNavigationMenu();
				}
			}
		});
		btnDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	private void initScreen(boolean isOnCreate, boolean isUpdatePagerAdapter, boolean isAllowSetCurrentItem) {

		// Padlock general scanning is turned off each time the screen is initialised.
		appStorage.setPadLockGeneralScanning(false);
		// The shared static tables and actor are created only when absent, so entries from an
		// earlier screen survive re-initialization.
		if (null == bdahas) {
			bdahas = new Hashtable<>();
		}

		if (null == bdahasStatusAll) {
			bdahasStatusAll = new Hashtable<>();
		}

		if (BDA == null) {
			BDA = new PelmerenDeviceActor();
		}

		// The pager, its adapter and its listeners are set up by intTopButtomBar.
		intTopButtomBar(isOnCreate, isUpdatePagerAdapter, isAllowSetCurrentItem);
	}


	/** Manage the indexing and other initialization details
	 * of view pager.
	 * @param setIndex true to set the currentItem
	 */
	private void viewPagerIndexUpdate(boolean isAllowSetCurrentItem, boolean setIndex, boolean isMakeIndex){
		// Rebuild only when the stored device is in the list. Otherwise the current pages and
		// counts are kept.
		if(isMakeIndex && appStorage.homeScreenSRDeviceList!=null && home_screen_device_name!=null &&
				appStorage.homeScreenSRDeviceList.contains(home_screen_device_name)){

			actualNumCount = appStorage.homeScreenSRDeviceList.size();

			//clear existing pager data
			if (homeScreenSRDeviceListTemp != null)
				homeScreenSRDeviceListTemp.clear();
			if(homeScreenSRDeviceListTemp==null)
				homeScreenSRDeviceListTemp = new ArrayList<>();
			// A single device is not repeated, and the swipe arrows are hidden.
			if(actualNumCount==1){
				totalItems  = actualNumCount;
				ivSwipeLeft.setVisibility(View.GONE);
				ivSwipeRight.setVisibility(View.GONE);
			}else{
				// With more than one device the list repeats 200 times, so the pager seems endless
				// in both directions. For example, 3 devices give 600 pages.
				totalItems  = actualNumCount * 200;
				ivSwipeLeft.setVisibility(View.VISIBLE);
				ivSwipeRight.setVisibility(View.VISIBLE);
			}
			for(int i=0;i<totalItems;i++){
				// Page i shows device i % actualNumCount, so every block keeps the stored device
				// order.
				int posToInsert = i%actualNumCount;
				// For example, devices [A, B, C] give A, B, C, A, B, C, and so on for 600 entries.
				homeScreenSRDeviceListTemp.add(appStorage.homeScreenSRDeviceList.get(posToInsert));
			}
		}

		// The index is recomputed only when the page list holds the home device; otherwise
		// currentIndex keeps its old value.
		if(isAllowSetCurrentItem && homeScreenSRDeviceListTemp!=null && home_screen_device_name!=null && homeScreenSRDeviceListTemp.contains(home_screen_device_name)){

			ApacheUtils.printDebugLog(Log.WARN, "Home SR NO " + home_screen_device_name + " index is: " + currentIndex);
			if(actualNumCount==1){
				 currentIndex = appStorage.homeScreenSRDeviceList.indexOf(home_screen_device_name);
			}else{
				int currentIndexTemp = appStorage.homeScreenSRDeviceList.indexOf(home_screen_device_name);
				// Start in the middle block so there is room to swipe either way. For example, 3
				// devices with the current one at index 2 give page 302, and 302 % 3 = 2 maps back
				// to that device.
				currentIndex = actualNumCount*100 + currentIndexTemp;
			}
			// With setIndex false only currentIndex changes, and the pager stays where it is.
			if(setIndex)
				pager.setCurrentItem(currentIndex);

			// Needs homePageAdapter. intTopButtomBar creates it before the first call that can
			// reach this line.
			homePageAdapter.notifyDataSetChanged();

		}
	}
	/**Initialize the top and bottom bar for pager
	 * if isOnCreate == true it will cover view pager initialization and all the components*/
	private void intTopButtomBar(boolean isOnCreate, boolean isPagerAdapterUpdate, boolean isAllowSetCurrentItem){
		// On create, the page list is built before the adapter is attached, so the adapter sees
		// the full count.
		if(isOnCreate) {
			viewPagerIndexUpdate(false, false, true);
			if (isPagerAdapterUpdate)
				homePageAdapter = new PagesAdapter(getSupportFragmentManager());
			// setAdapter makes the pager read getCount, so totalItems is final before this line.
			pager.setAdapter(homePageAdapter);
			// Keeps only one page on each side alive.
			pager.setOffscreenPageLimit(1);
		}

		// Runs on every call. It recomputes currentIndex and, when allowed, moves the pager there.
		viewPagerIndexUpdate(isAllowSetCurrentItem, isAllowSetCurrentItem, false);
		// A new touch listener replaces the old one on every call.
		pager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// willProvideScrollFunctionality is the return value, where true consumes the
				// touch. willEnableSwipe records whether the finger moved at all.
				boolean willProvideScrollFunctionality = false;
				boolean willEnableSwipe= false;
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {

						// Camera fetching stays paused while a finger is down or moving. It is
						// re-enabled only on release.
						MjpegView.isAllowFetchingCamera=false;
						x1 = event.getX();
						break;
					}
					case MotionEvent.ACTION_UP: {
						x2 = event.getX();
						float deltaX = x2 - x1;
						// Example: down at x 400 and up at x 200 give moveDis 200. Camera fetching
						// resumes, and because 200 > 150 and x1 > x2, nextMoveBy becomes 1.
						int moveDis =(int) Math.abs(deltaX);
						// Swipes of 700 px or more keep camera fetching off. Only moves over 150
						// px set a direction.
						if(moveDis<700)
							MjpegView.isAllowFetchingCamera=true;
						else
							MjpegView.isAllowFetchingCamera=false;
						if (moveDis != 0) {
							willEnableSwipe = true;
						}
						if(moveDis >150)
						{
							if (x1 > x2) { // swipe left
								nextMoveBy = 1;
							} else if(x1 < x2) {// swipe right
								nextMoveBy = -1;
							}
						}
						// Reset so the next gesture starts from fresh coordinates.
						x1 = x2 = 0;
						break;
					}
					case MotionEvent.ACTION_MOVE:
						MjpegView.isAllowFetchingCamera=false;
						break;
				}
				// While a remote operation runs, any touch that moved shows the navigation dialog,
				// unless one is already showing.
				if (appStorage.isRemoteOperationInProgress) {
					willProvideScrollFunctionality = true;
					if (!isNavDialogShowing && willEnableSwipe) {
						ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),"smart_alert_remote_navigation_meg");
						showNavigateDialog(serverMessages.getHeader(),serverMessages.getValue(),"AllowSwipe");
					}
				}else if(BDA!=null){
					// A dropped link means a new connection must be made before the next
					// operation.
					if(!BDA.isConnected())
						BDA.isConectionDone = false;

					if (mb_is_spinning){
						willProvideScrollFunctionality=true;
					}else{
						willProvideScrollFunctionality=false;
					}
				}

				// Returning true consumes the touch and stops the pager from paging. This happens
				// while a remote operation is running, or when mb_is_spinning is true with BDA
				// set.
				return willProvideScrollFunctionality;
			}
		});

		// The previous listener is removed because intTopButtomBar runs on every initScreen.
		// Otherwise each rebuild would add another copy, and one page change would be handled
		// several times.
		if (pageChangeListener != null) {
			pager.removeOnPageChangeListener(pageChangeListener);
		}
		pageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Ignore reselection of the same page and events that come before the list is
				// built.
				if(currentIndex!=position && (homeScreenSRDeviceListTemp != null && homeScreenSRDeviceListTemp.size() >0)) {
					// Unless only non-operable devices exist, leaving a non-operable home device
					// marks the screen for a rebuild once the pager is idle. The old device's
					// camera stream is also stopped.
					if(!appStorage.getPreferences().getBoolean("isOnlyNonOperableDevice",false)) {
						if (Messages.isNonHomeScreenDevice(home_screen_device_name) &&
								appStorage.getDbhelper().isHomeScreenDeviceFound())
							appStorage.isHomeNonOperableDevice = true;
						else
							appStorage.isHomeNonOperableDevice = false;
						cameraLoadingStop();
					}
					// Update the name first. makeBDA, showBattery and the checks below all read
					// home_screen_device_name.
					home_screen_device_name = homeScreenSRDeviceListTemp
							.get(position);
					home_screen_device_alias = appStorage.getDbhelper()
							.getAliasName(home_screen_device_name);
					txtLogicalName.setText(home_screen_device_alias);
					// The new device is persisted, so a later start reopens it.
					savePreferences();
					currentIndex = position;
					// makeBDA switches the shared actor only if the new device has a
					// connected-device row. showBattery and componentManagement then redraw for
					// that device.
					makeBDA();
					showBattery();
					componentManagement(home_screen_device_name);
					try {
						// The firmware flip starts for a device listed for upgrade and is
						// cancelled when moving to one that is not.
						validateCurrentAccount(home_screen_device_name);
						if(appStorage.firmwareUpgradeDevices!=null && appStorage.firmwareUpgradeDevices.size() >0){
							if(appStorage.firmwareUpgradeDevices.contains(home_screen_device_name)
									&& !isViewFlipping){
								isFlipCanceled = false;
								flipFimrwareView();
							}
							else if (isFlipViewVissible){
								isFlipCanceled = true;
								clearFlipAnim();
							}
						}
					}catch (Exception e){
						SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SecuRemoteSmart", "@intTopButtomBar: Exception = "+e.getMessage());
					}
					// Login and logout visibility is refreshed because validateCurrentAccount may
					// have changed the admin state.
					updateNavigationMenu();
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// In SETTLING the pager is moving to a new device. The queued operations, scanning
				// and the GATT link of the old device are dropped here.
				if (state == ViewPager.SCROLL_STATE_SETTLING) {
					try {
						// SRB-33 polling for the old device stops before the device is released.
						setContinuousCallingHandler(false);
						// The disconnect-timer broadcast is posted 100 ms later and carries
						// whatever device name is current by then.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								updateBroadCast("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER",home_screen_device_name);
							}
						}, 100);

						// The old device's queued operations are dropped, and scanning and new BLE
						// connections are blocked while the pager moves.
						if(BDA!=null) {
							if (BDA.operationQueue != null)
								BDA.operationQueue.clear();

							appStorage.setScanAllow(false);
							appStorage.isAllowBLEConnection = false;
							BDA.scanDeviceObject(false, false);
							// A live link is torn down here. A disconnected one instead has its
							// pending 30-second status reset cancelled.
							if (BDA.isConnected()) {
								try {
									if (BDA.getmBluetoothGatt() != null) {
										// The getter is checked again before close because
										// disconnect may already have cleared the GATT.
										BDA.getmBluetoothGatt().disconnect();
										if (BDA.getmBluetoothGatt() != null)
											BDA.getmBluetoothGatt().close();

										BDA.setConnected(false);
										BDA.setmBluetoothGatt(null);
									}
								} catch (Exception e) {

								}
								if (BDA.isSoundPlay()) {
									BDA.setSoundPlay(false);
									playSound(R.raw.disconnect);
								}
							} else {
								if (isStatusSet && runnableStatusNormal != null) {
									handlerStatusNormal.removeCallbacks(runnableStatusNormal);
								}
								isStatusSet = false;
							}
						}

						// cameraFailedMeg is set here, while cameraLoadingStop clears it. The
						// developer PIN and validation flags are reset so the next device is
						// checked afresh, and a pending background web service call is made.
						SecuRemoteSmartApp.cameraFailedMeg = true;

						appStorage.isAskDeveloperPIN = false;
						appStorage.isCheckValidation = false;
						if (appStorage.isCalledBackgroundWebService)
							appStorage.callWebService();
					}catch (Exception e){

					}
				}
				if(state == ViewPager.SCROLL_STATE_IDLE && homeScreenSRDeviceListTemp!=null && homeScreenSRDeviceListTemp.contains(home_screen_device_name)) {
					// Once the pager is idle, a device marked non-operable forces a reload of the
					// list and a rebuild of the screen.
					if(appStorage.isHomeNonOperableDevice){
						appStorage.isHomeNonOperableDevice = false;
						appStorage.homeScreenSRDeviceList =	appStorage.getDbhelper().existSRDevicesList(false);
						initScreen(true,true,true);
						// The remote status of the rebuilt screen is drawn at once.
						showSRNetworkAndSRDeviceStatus(false,0);
					} else {
						// When the pager settles on the first or last page, it jumps without
						// animation so swiping can go on. The false argument keeps the jump from
						// being seen.
						int lastPosition = pager.getAdapter().getCount()-1;
						// Example with 3 devices: the last page is 599, and settling there moves
						// the pager to 200 plus the device's list index. Settling on page 0 moves
						// it to 599.
						if(currentIndex == lastPosition ){
							currentIndex = totalItems/actualNumCount;
							int currentIndexTemp = appStorage.homeScreenSRDeviceList.indexOf(home_screen_device_name);
							currentIndex = currentIndex + currentIndexTemp;
							pager.setCurrentItem(currentIndex,false);
						}else 	if(currentIndex == 0 ) {
							pager.setCurrentItem(lastPosition, false);
						}
					}

				}
			}
		};
		pager.addOnPageChangeListener(pageChangeListener);
	}

	private void cameraLoadingStop(){
		// cameraFailedMeg is cleared before the stop broadcast is sent.
		SecuRemoteSmartApp.cameraFailedMeg = false;

		// The device name goes with the broadcast so its camera stream is the one stopped. Nest
		// cameras get their own stop type when logged in.
		Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_DEVICE_CHANGED");
		intent.putExtra("type",home_screen_device_name);
		if(appStorage.getDbhelper().getNestCameraStatus(home_screen_device_name) && appStorage.isNestLogin())
			intent.putExtra("whichtype","stopnestcamera");
		else
			intent.putExtra("whichtype","stopcamera");

		this.sendBroadcast(intent);
	}
	/**
	 * Hides the firmware layout and brings back the top bar. isFlipViewVissible is left as it is.
	 */
	private void clearFlipAnim(){
		ll_flip_layout.clearAnimation();
		home_door_top_bar.clearAnimation();
		ll_flip_layout.setVisibility(View.GONE);
		home_door_top_bar.setVisibility(View.VISIBLE);
	}
	/**
	 * Set the click listeners of the top and bottom bar controls
	 **/
	private void setListener() {


		// All seven views share this activity's onClick, which dispatches by view id.
		btnStatus.setOnClickListener(SecuRemoteSmart.this);
		imguserlist.setOnClickListener(SecuRemoteSmart.this);
		imgSettings.setOnClickListener(SecuRemoteSmart.this);
		txtLogicalName.setOnClickListener(SecuRemoteSmart.this);
		imgAuditTrail.setOnClickListener(SecuRemoteSmart.this);
		imgAccessCode.setOnClickListener(SecuRemoteSmart.this);
		imgHelpCenter.setOnClickListener(SecuRemoteSmart.this);

	}


	/**
	 * Helper method to save the preferences for further use
	 **/
	public static void savePreferences() {
		// apply() updates the in-memory preferences at once, so the loadPreferences call right
		// after reads back the values just saved.
		SharedPreferences.Editor editor = mySharedPrefs.edit();
		editor.putString("home_screen_device_alias", home_screen_device_alias);
		editor.putString("home_screen_device_name", home_screen_device_name);
		editor.putString("user_passwd", user_passwd);
		editor.apply();
		loadPreferences();
	}

	/**
	 * Helper method to load the preferences for further use
	 **/
	public static void loadPreferences() {

		// Missing values load as empty strings, and getserialNo then picks the first stored
		// device.
		home_screen_device_name = mySharedPrefs.getString(
				"home_screen_device_name", "");
		home_screen_device_alias = mySharedPrefs.getString(
				"home_screen_device_alias", "");
		// With nothing stored, the password falls back to the same default as the field.
		user_passwd = mySharedPrefs.getString("user_passwd", "1234");

	}

	/**
	 * Function to check and validate the user account
	 */
	private void validateCurrentAccount(String serialNumber) {
		// Admin details are loaded only for a validated account.
		boolean isValidated = appStorage.amIValidated(serialNumber);
		if (isValidated) {
			appStorage.setAdminDetails(serialNumber);
		}
	}


	private void showRemoteNotificationAlert() {
		// These checks run 1200 ms after the call, not at once.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				// The alert text comes from the meg preference, and is empty if that is absent.
				boolean isalert = mySharedPrefs.getBoolean("isdisplayremoteopealert", false);
				if (isalert) {
					SharedPreferences.Editor editor;
					editor = mySharedPrefs.edit();
					// The flag is cleared before the alert is shown, so it appears only once.
					editor.putBoolean("isdisplayremoteopealert", false);
					editor.apply();
					displayAlertSingleButton(getString(R.string.smart_alert_sro_remotemode_title), mySharedPrefs.getString("meg", ""), true);
				}
				// These alerts default to on until the preference is written.
				boolean isalertSRDevice = appStorage.getPreferences().getBoolean("isDisplayAlertForAddRemoveSRDevice", true);
				if (isalertSRDevice) {
					Utils.checkGiveMegAddRemoveSRDevice(SecuRemoteSmart.this, appStorage);
				}
				boolean isalertEnableDiable = appStorage.getPreferences().getBoolean("isDisplayAlertForEnableDisableSRDevice", true);
				if (isalertEnableDiable && appStorage.getDbhelper().isdeviceAvailable()) {
					Utils.checkGiveMegEnableDisableSRDevice(SecuRemoteSmart.this, appStorage);
				}
			}
		}, 1200);
	}


	/**
	 * Helper method to get the shortcut click event serialnumber to find device
	 * name
	 */
	private void getserialNo() {

		// Intent extras override the stored device: serialnumber replaces the name and devicename
		// the alias. Without devicename, the alias is read from the database.
		if (getIntent().getExtras() != null) {

			if (getIntent().getStringExtra("serialnumber") != null) {
				home_screen_device_name = getIntent().getStringExtra(
						"serialnumber");
			}

			// A notification extra names a device, and the pager is moved to that device.
			if (getIntent().getStringExtra("notification") != null) {

				// With one device there is no repeated list, so the plain index is the page.
				if(appStorage.homeScreenSRDeviceList.size() ==1){
					currentIndex = appStorage.homeScreenSRDeviceList.indexOf(home_screen_device_name);
				}else {
					// A notification for another device disconnects the current one first, then
					// moves the pager to the device in the notification.
					if(!home_screen_device_name.trim().equals(getIntent().getStringExtra("notification").trim())) {
						// The current device's GATT is torn down: disconnect, close, mark as
						// disconnected and drop the handle. A disconnected device instead has its
						// pending status reset cancelled.
						if (BDA != null && BDA.isConnected()) {
							try {
								if (BDA.getmBluetoothGatt() != null) {
									BDA.getmBluetoothGatt().disconnect();

									if (BDA.getmBluetoothGatt() != null)
										BDA.getmBluetoothGatt().close();

									BDA.setConnected(false);
									BDA.setmBluetoothGatt(null);
								}
							} catch (Exception e) {

							}
							if (BDA.isSoundPlay()) {
								BDA.setSoundPlay(false);
								playSound(R.raw.disconnect);
							}
						} else {
							if (isStatusSet && runnableStatusNormal != null) {
								handlerStatusNormal.removeCallbacks(runnableStatusNormal);
							}
							isStatusSet = false;
						}
						// The pager change is posted, so it runs after this method has returned.
						new Handler().post(new Runnable() {

							@Override
							public void run() {

								// This task runs after onCreate returns, so the pager and adapter
								// built by initScreen exist by then.
								SecuRemoteSmart.home_screen_device_name = getIntent().getStringExtra("notification");

								int currentIndexTemp = appStorage.homeScreenSRDeviceList.indexOf(home_screen_device_name);
								// Uses the same middle-block formula as viewPagerIndexUpdate: list
								// size * 100 + device index.
								currentIndexTemp = currentIndexTemp + (appStorage.homeScreenSRDeviceList.size()*100);
								pager.setCurrentItem(currentIndexTemp,false);
								homePageAdapter.notifyDataSetChanged();
							}
						});
					} else {
						// When the notification names the current device, the same teardown runs
						// but the pager is not moved.
						if (BDA != null && BDA.isConnected()) {
							try {
								if(BDA.getmBluetoothGatt()!=null) {
									BDA.getmBluetoothGatt().disconnect();
									if(BDA.getmBluetoothGatt()!=null)
										BDA.getmBluetoothGatt().close();
									BDA.setConnected(false);
									BDA.setmBluetoothGatt(null);
								}
							}catch (Exception e) {
							}
							if (BDA.isSoundPlay()) {
								BDA.setSoundPlay(false);
								playSound(R.raw.disconnect);
							}
						}else{
							if(isStatusSet && runnableStatusNormal!=null){
								handlerStatusNormal.removeCallbacks(runnableStatusNormal);
							}
							isStatusSet = false;
						}

					}
				}
			}


			if (getIntent().getStringExtra("devicename") != null) {
				home_screen_device_alias = getIntent().getStringExtra(
						"devicename");
			} else {
				home_screen_device_alias = appStorage.getDbhelper()
						.getAliasName(home_screen_device_name);
			}
		}else {
			// With no stored device and no intent extras, the first existing device becomes the
			// home device.
			if(home_screen_device_name.trim().equalsIgnoreCase("") || home_screen_device_name.length()==0) {
				List<String> existlist = appStorage.getDbhelper().existSRDevicesList(false);
				if (existlist != null && existlist.size() > 0) {
					home_screen_device_name = existlist.get(0);
					home_screen_device_alias = appStorage.getDbhelper().getAliasName(home_screen_device_name);
				}
			}
		}


	}

    /**
     * Updates the spinner, intensity and battery views from the connection status of the device.
     */
    public void checkStatus() {
        if (null != BDA) {
            // A local operation still waiting for a connection restarts the spinner.
            // mb_is_spinning is cleared first because startSpin ignores calls while it is set.
            if (BDA.isLocalOpeRunning() && !BDA.isConnected()) {
                mb_is_spinning = false;
                startSpin();
            } else {
                // SRS-01/SRL-01 dimmers show intensity instead of battery.
                if (Messages.isConnectedDisconnectedStatus(BDA.getDeviceSerialNumber())) {
                    // DEVKIT is checked first and hides both intensity and battery.
                    if (BDA.getDeviceSerialNumber().startsWith("DEVKIT")) {
                        // Intensity
                        if (null != txtIntensity) {
                            txtIntensity.setVisibility(View.GONE);
                        }
                        // Battery level
                        relBattery.setVisibility(View.INVISIBLE);
                        txtBatteryPercentage.setVisibility(View.INVISIBLE);
                    } else if (BDA.getDeviceSerialNumber().startsWith("SRS-01") || BDA.getDeviceSerialNumber().startsWith("SRL-01")) {
                        relBattery.setVisibility(View.GONE);
                        if (null != txtIntensity) {
                            txtIntensity.setVisibility(View.VISIBLE);
                        }
                        setCurrentIntensity();
                    } else {
                        if (null != txtIntensity) {
                            txtIntensity.setVisibility(View.GONE);
                        }
                    }
                    if (BDA.isConnected()) {
                        // When connected, the spinner is stopped only if a local operation is
                        // running and the connection is done. Otherwise it is left as it is.
                        if (BDA.isLocalOpeRunning() && BDA.isConectionDone) {
                            stopSpin("connected");
                        }
                    } else {
                        stopSpin("disconnected");
                    }
                } else {
                    if (null != txtIntensity) {
                        txtIntensity.setVisibility(View.GONE);
                    }
                    // Devices without connect/disconnect status replay the last known lock status.
                    // The spinner is stopped as "normal" only when no status is stored.
                    if (null != BDA.currentStatus && BDA.currentStatus.length() > 0) {
                        // checkLockStatus redraws the button from the stored status code.
                        BDA.checkLockStatus(BDA.currentStatus);
                    } else {
                        stopSpin("normal");
                    }
                }
            }
        } else {
            // Without an actor, only the intensity label is hidden.
            if (null != txtIntensity) {
                txtIntensity.setVisibility(View.GONE);
            }
        }

    }

    private void manageStatus(boolean isStsrtOpe) {
        // true starts an operation spinner. false stops it with the icon for the device's
        // connection state, or with the normal icon for devices that have no connection status.
        if (isStsrtOpe) {
            // During a remote operation the local-operation flag is left unset, but the spinner
            // still starts.
            if (!appStorage.isRemoteOperationInProgress) {
                BDA.setLocalOpeRunning(true);
            }
            startSpin();
        } else {
            if (Messages.isConnectedDisconnectedStatus(BDA.getDeviceSerialNumber())) {
                if (BDA != null && BDA.isConnected()) {
                    stopSpin("connected");
                } else {
                    stopSpin("disconnected");
                }
            } else {
                stopSpin("normal");
            }
        }
    }

    private void setCurrentIntensity() {
        // Reads the Intensity field of the connected-device row. A null or empty value shows an
        // empty label and leaves dimmerChangeIntensity unchanged.
        String currentIntensity = appStorage.getDbhelper().getFieldConnectedDevice("Intensity", BDA.getDeviceSerialNumber());
        if (null != currentIntensity && currentIntensity.length() > 0) {
            // The stored intensity is also kept in the static dimmerChangeIntensity. It throws
            // NumberFormatException on non-numeric text.
            SecuRemoteSmart.dimmerChangeIntensity = Integer.parseInt(currentIntensity);
            // E.g. "75" becomes the label followed by " : 75". An empty or null value is shown
            // without the label.
            currentIntensity = getString(R.string.smart_dimmer_intensity) + " : " + currentIntensity;
        }
        txtIntensity.setText(currentIntensity);
    }

    private void setVersionBar() {
        String s = getString(R.string.smart_app_v) + " " + getString(R.string.smart_app_version);
    }

    /**
     * Starts or stops blinking the low battery indicator.
     *
     * @param isStartBlinking true to start blinking when the battery is low, false to stop
     */
    public void blinkingLowBattery(boolean isStartBlinking) {
        // Posts the blink runnable only when both the caller asks for it and showBattery has
        // flagged the level as low. Any other call cancels a pending blink.
        if (isStartBlinking && isLowBatteryBlinking) {
            lowBatteryHandler.postDelayed(lowBatteryrunnable, 1000);
        } else {
            if (lowBatteryrunnable != null) {
                lowBatteryHandler.removeCallbacks(lowBatteryrunnable);
            }
        }
    }

    public void showBattery() {
        if (null != home_screen_device_name && null != BDA) {
            // The paired state is refreshed from the database first, because the hide test below
            // uses it.
            BDA.setPaired(appStorage.getDbhelper().isPaired(home_screen_device_name));
            // Blinking is reset before the level is evaluated again, so a device no longer low
            // stops blinking. On every path the flag is only set again below the device's low
            // level.
            isLowBatteryBlinking = false;
            blinkingLowBattery(false);
            // Check particular device allow to show battery level.
            if (Messages.isAllowToShowBattery(home_screen_device_name)) {
                boolean isAssignBridge = appStorage.getDbhelper().isBridge(home_screen_device_name);
                // SRB-44 is always treated as bridged, whatever the database says.
                if (home_screen_device_name.startsWith("SRB-44")) {
                    isAssignBridge = true;
                }
                String batterylavel = appStorage.getDbhelper().getBatteryLevel(home_screen_device_name, 1);
                // A bridged device that is neither connected nor running a local operation takes
                // the server level when the server has one. Otherwise it keeps the local level.
                if (isAssignBridge && null != BDA && !BDA.isLocalOpeRunning() && !BDA.isConnected() && Messages.isAllowToShowBattery(home_screen_device_name)) {
                    // Bridged device not connected locally: prefer the battery level reported by the server.
                    String serverBatteryLevel = appStorage.getDbhelper().getBatteryLevelFromServer(home_screen_device_name);
                    if (serverBatteryLevel != null && serverBatteryLevel.length() > 0) {
                        batterylavel = serverBatteryLevel;
                    }
                }
                // If not paired and no level known then hide battery
                if (!BDA.isPaired() && (null == batterylavel || batterylavel.length() <= 0)) {
                    // INVISIBLE keeps the space of the battery block, so the layout does not
                    // shift.
                    relBattery.setVisibility(View.INVISIBLE);
                } else {
                    relBattery.setVisibility(View.VISIBLE);
                    // Hide the battery for mains-powered DOOR-33 and PDQ-00
                    if (home_screen_device_name.startsWith("DOOR-33") || home_screen_device_name.startsWith("PDQ-00")) {
                        String batteryType = BDA.KeelerBattery;
                        if (null != batteryType && batteryType.length() > 0) {
                            if (batteryType.equalsIgnoreCase("Mains")) {
                                batt.setVisibility(View.INVISIBLE);
                                txtBatteryPercentage.setVisibility(View.GONE);
                                // Returns early for mains-powered units, leaving blinking stopped
                                // and both the icon and the percentage hidden.
                                return;
                            }
                        }
                    }
                    // Stays 0 when no level text is known, e.g. a paired device with no stored
                    // level. That case shows the 0% icon and starts blinking.
                    int level = 0;
                    if (null != batterylavel && batterylavel.length() > 0) {
                        // Throws NumberFormatException if the stored level is not a plain integer.
                        level = Integer.parseInt(batterylavel);
                        BDA.setBatteryLevel(level);
                        batt.setVisibility(View.VISIBLE);
                        txtBatteryPercentage.setVisibility(View.VISIBLE);
                        txtBatteryPercentage.setText(batterylavel + "%");
                    }
                    if (null != batt) {
                        // Rounds to the nearest ten before picking an icon, e.g. 44 gives 40 and
                        // 45 gives 50. Only results 0 to 100 match a case, so a level of 105 or
                        // more leaves the current icon unchanged.
                        int batt_10s = (level + 5) / 10 * 10;
                        // Levels 21-30 show the 30% icon
                        if ((level > 20) && (level <= 30)) {
                            batt_10s = 30;
                        }
                        // The device blinks when its level is below this value. Most devices blink
                        // at 20 and below, and the listed SRD and SAF models at 25 and below. For
                        // those models, levels 21 to 25 show the 30% icon and still blink.
                        int blinks_level = 21;
                        if (home_screen_device_name.startsWith("SRD-11") || home_screen_device_name.startsWith("SRD-22") || home_screen_device_name.startsWith("SRD-33")
                                || home_screen_device_name.startsWith("SAF-11") || home_screen_device_name.startsWith("SAF-22")) {
                            blinks_level = 26;
                        }
                        // Blink the battery below the device's low level.
                        if (level < blinks_level) {
                            isLowBatteryBlinking = true;
                            blinkingLowBattery(true);
                        }
                        // Example: an SRD-11 at 24% gets batt_10s 30 and blinks, since 24 < 26.
                        // Another lock at 24% also shows 30 but does not blink, since 24 is not
                        // below 21.
                        switch (batt_10s) {
                            case 0:
                                batt.setImageResource(R.drawable.battery_0);
                                break;
                            case 10:
                                batt.setImageResource(R.drawable.battery_10);
                                break;
                            case 20:
                                batt.setImageResource(R.drawable.battery_20);
                                break;
                            case 30:
                                batt.setImageResource(R.drawable.battery_30);
                                break;
                            case 40:

                                batt.setImageResource(R.drawable.battery_40);
                                break;
                            case 50:

                                batt.setImageResource(R.drawable.battery_50);
                                break;
                            case 60:

                                batt.setImageResource(R.drawable.battery_60);
                                break;
                            case 70:
                                batt.setImageResource(R.drawable.battery_70);
                                break;
                            case 80:

                                batt.setImageResource(R.drawable.battery_80);
                                break;
                            case 90:

                                batt.setImageResource(R.drawable.battery_90);
                                break;
                            case 100:

                                batt.setImageResource(R.drawable.battery_100);
                                break;
                        }
                    }
                }
            } else {
                isLowBatteryBlinking = false;
                // Devices without a battery display hide the block; the checks below decide
                // whether the percentage text is hidden as well.
                relBattery.setVisibility(View.INVISIBLE);
                if (home_screen_device_name.startsWith("SRB-44") || home_screen_device_name.startsWith("SRG-01")
                        || home_screen_device_name.startsWith("SRP-01") || home_screen_device_name.startsWith("SRS-00")
                        || home_screen_device_name.startsWith("SRP-00")) {
                    // Only a paired SRP-01 keeps its battery text.
                    if (!BDA.isPaired() || !home_screen_device_name.startsWith("SRP-01")) {
                        txtBatteryPercentage.setVisibility(View.GONE);
                    }
                } else if (home_screen_device_name.startsWith("SRS-01") || home_screen_device_name.startsWith("SRL-01")) {
                    relBattery.setVisibility(View.GONE);
                }
            }
        } else {
            isLowBatteryBlinking = false;
        }
    }

    /**
     * Builds the device actors from the connected devices and selects the home screen device.
     */
    private void makeBDA() {
        // bdahas is replaced with the database's connected-device table every time. BDA switches
        // only when the home device is in that table; otherwise the previous actor stays.
        bdahas = appStorage.getDbhelper().getConnectedDeviceInfo(false, "");
        if (null != bdahas && !bdahas.isEmpty()) {
            // Utils keeps its own reference to this table, and destroyBDA later walks it to close
            // every connection.
            Utils.setHashconnectedbda(bdahas);
            appStorage.backgroundScanSRDeviceList = appStorage.getDbhelper().getPadDevicesList();
            if (null != home_screen_device_name && bdahas.containsKey(home_screen_device_name.trim())) {
                // The background scan list is refreshed only when no actor was selected before,
                // i.e. the first time this screen picks a device.
                if (BDA == null) {
                    padlockManageServiceList(false);
                }
                // The actor is re-initialised from its own current values and bound to this
                // activity.
                BDA = bdahas.get(home_screen_device_name);
                BDA.initializVariable(this);
                BDA.setvariable(home_screen_device_name, BDA.getmBluetoothGatt(), BDA.isExteriorEnable(), BDA.isAutoUnlockEnable(), BDA.isPaired(), BDA.getLogicalName(), BDA.getDeviceMacAddress());
                // Drops any operations queued before this screen took the actor, so they are not
                // run here.
                if (null != BDA.operationQueue) {
                    BDA.operationQueue.clear();
                }
                // Set deviceId which is required for audit trail.
                BDA.setDeviceId(appStorage.getDbhelper().getDeviceId("RAS"));
                // The stored name is replaced by the actor's serial number, and the alias is
                // replaced by its logical name.
                home_screen_device_name = BDA.deviceSerialNumber;
                home_screen_device_alias = BDA.getLogicalName();
            }

        }
    }

    /**
     * Starts the connection, status or diagnostic operation on the home screen device when the intent asks for it,
     * otherwise opens the device list.
     */
    private void checkIsConnect() {
        if (null != home_screen_device_name) {
            // isForAddUserOrAccept and isFromBackground default to true. "isForConnect" is
            // therefore added only when the caller sets both to false.
            final boolean isMoveDeviceScreen = getIntent().getBooleanExtra("ismultidevice", false);
            final boolean isForAddUserOrAccept = getIntent().getBooleanExtra("isForAddUserOrAccept", true);
            final boolean isFromBackground = getIntent().getBooleanExtra("isFromBackground", true);;
            // The ismultidevice extra, or a device that Messages.isNonHomeScreenDevice accepts,
            // opens the device list instead of connecting.
            if (isMoveDeviceScreen || Messages.isNonHomeScreenDevice(home_screen_device_name.trim())) {
                Intent iHomeDevices = new Intent(SecuRemoteSmart.this, SRDeviceListActivity.class);
                if (!isForAddUserOrAccept && !isFromBackground) {
                    iHomeDevices.putExtra("isForConnect", true);
                }
                // The device list opens with request code 10001.
                startActivityForResult(iHomeDevices, 10001);
            } else {
                // isconnect stays true while a connect request is pending. deviceNotFoundMessage
                // uses it to offer a scan retry and then resets it.
                isconnect = getIntent().getBooleanExtra("isconnect", false);
                if (isconnect && null != BDA) {
                    // A disabled device must not perform any operation.
                    if (appStorage.getDbhelper().isDisableSRDevice(home_screen_device_name)) {
                        isconnect = false;
                        String msg = "";
                        // Device Not supported/disabled.
                        if (null != home_screen_device_alias && home_screen_device_alias.length() > 0) {
                            msg = Messages.getAlisWithMessage(false, home_screen_device_alias, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_toast_disabled_srdevice").getValueDevice());
                        } else {
                            msg = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_toast_disabled_srdevice").getValueDevice();
                        }
                        // Notify UI
                        ApacheUtils.showToast(SecuRemoteSmart.this, msg, Toast.LENGTH_SHORT);
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SecuRemoteSmart", "Performing Connection but isDisable = True.");
                    } else {
                        // When isAllowDirect is false the request falls back to
                        // performCommand("Status").
                        if (appStorage.getDbhelper().isAllowDirect(home_screen_device_name)) {
                            // Run the operation after a short delay.
                            if (appStorage.getBluetoothAdapter() != null && appStorage.getBluetoothAdapter().isEnabled()) {
                                // The command runs 500 ms later on the main thread.
                                // home_screen_device_name and BDA are read when it runs, not when
                                // it is posted.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The command is chosen when the task runs: Status by
                                        // default, GetDimmerIntensity for dimmers, and Unlock for
                                        // a disconnected PAD with auto unlock.
                                        if (appStorage.getDbhelper().isLocalAuthEnabled(home_screen_device_name)) {
                                            String command = "Status";
                                            if (home_screen_device_name.startsWith("SRS-01") || home_screen_device_name.startsWith("SRL-01")) {
                                                command = "GetDimmerIntensity";
                                            } else if (home_screen_device_name.startsWith("PAD") && !BDA.isConnected()) {
                                                // PAD devices with auto-unlock get an Unlock command to learn their lock status.
                                                if (BDA.isAutoUnlockEnable()) {
                                                    command = "Unlock";
                                                }
                                            }
                                            // SRB-33 runs diagnostic, SRE-01/SRE-02 start a device scan.
                                            else if (home_screen_device_name.startsWith("SRB-33") || home_screen_device_name.startsWith("SRE-01") || home_screen_device_name.trim().startsWith("SRE-02")) {
                                                appStorage.setScanAllow(false);
                                                if (home_screen_device_name.startsWith("SRB-33")) {
                                                    performDeviceDiagnosticCommand();
                                                    // SRB-33 and SRE devices return here, so nothing is
                                                    // added to the operation queue for them.
                                                    return;
                                                } else if (home_screen_device_name.startsWith("SRE-01") || home_screen_device_name.trim().startsWith("SRE-02")) {
                                                    if (null != BDA) {
                                                        BDA.scanDeviceObject(true, false);
                                                    }
                                                    return;
                                                }
                                            }
                                            OperationQueueModel oQueue = new OperationQueueModel();
                                            oQueue.setOperationName(command);
                                            // The queued command skips authentication. This path
                                            // runs only when local authentication is enabled for
                                            // the device.
                                            oQueue.setAuthByPass(true);
                                            // The command is queued before the SRO call, so the
                                            // ACTION_OPERATION_QUEUE branch can remove it when it
                                            // completes.
                                            BDA.operationQueue.add(oQueue);
                                            BDA.deviceIsReadyForCommunicationWithSRO(command, null, false);
                                        } else {
                                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SecuRemoteSmart", "Performing Connection but isLocalAuthEnabled = False.");
                                            performCommand("Status");
                                        }
                                    }
                                }, 500);
                            } else {
                                // With Bluetooth off or absent, the connect request is dropped.
                                // The user is asked to enable Bluetooth with request code 2001.
                                isconnect = false;
                                final Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivityForResult(enableIntent, 2001);
                            }
                        } else {
                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SecuRemoteSmart", "Performing Connection but isAllowDirect = False.");
                            performCommand("Status");

                        }
                    }
                }
            }
        }
    }

    /**
     * Resets the pad serial, optionally reloads the background scan device list and starts or stops the background scan
     * depending on the Bluetooth state.
     */
    private void padlockManageServiceList(boolean isUpdateList) {
        // Sets the four-letter string "null", not a null reference.
        Utils.setpadserial("null");
        // Add latest device list to list.
        if (isUpdateList) {
            appStorage.backgroundScanSRDeviceList = appStorage.getDbhelper().getPadDevicesList();
        }
        // Bluetooth on starts or restarts the background scan; off or absent stops it.
        if (appStorage.getBluetoothAdapter() != null && appStorage.getBluetoothAdapter().isEnabled()) {
            startStopBackgroundScan(true);
        } else {
            startStopBackgroundScan(false);
        }
    }

    /**
     * Starts or stops the background scan for the background scan device list.
     *
     * @param startScan true to start the scan, false to stop it
     */
    public void startStopBackgroundScan(boolean startScan) {
        // When background devices exist then the scan starts in background.
        if (startScan) {
            // With an empty or null device list, nothing happens: a scan already running is
            // neither stopped nor restarted.
            if ((null != appStorage.backgroundScanSRDeviceList) && (appStorage.backgroundScanSRDeviceList.size() > 0)) {
                if (null == appStorage.padlockScan) {
                    // The first call only constructs PadLockScanning. Later calls stop the
                    // existing scanner and restart it a second later.
                    appStorage.padlockScan = new PadLockScanning(appStorage);
                } else {
                    // Stop scan, then start it again after 1 sec.
                    if (null != appStorage.padlockScan) {
                        // The scan is stopped first and restarted 1 s later. padlockScan is
                        // non-null in this branch, so the delayed restart can use it.
                        appStorage.padlockScan.scanLEDevicesStop();
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            appStorage.padlockScan.scanLEDevices();
                        }
                    }, 1000);
                }
            }
        } else {
            if (null != appStorage.padlockScan) {
                appStorage.padlockScan.scanLEDevicesStop();
            }
        }
    }

    @Override
    protected void onResume() {
        // Marks this screen as current, which performProgressBar, the firmware prompt and several
        // receiver branches check.
        super.onResume();
        currentActivity = SecuRemoteSmart.class;
        currentActivityContext = SecuRemoteSmart.this;
        appStorage.SRAppActive();
        // save preferences
        savePreferences();
        // Resumes the blink that onPause stopped. It only posts if showBattery flagged the level
        // as low.
        blinkingLowBattery(true);
        txtLogicalName.setText(home_screen_device_alias);
        // Continuous contacting device with tracking for 'SRB-33' device.
        setContinuousCallingHandler(true);
        updateSegmentSettings();
        updateNavigationMenu();
    }

    // Requests a one-time refresh of the device list when the segment UI update flag is set.
    private void updateSegmentSettings() {
        // The flag defaults to true, so on first use the refresh is requested unless isAllowUpdate
        // is set.
        if (appStorage.getPreferences().getBoolean("segmentuiupdate", true) && !appStorage.isAllowUpdate) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again after the 250 ms delay and cleared before broadcasting. Two
                    // quick resumes therefore send only one refresh.
                    if (appStorage.getPreferences().getBoolean("segmentuiupdate", true)) {
                        SharedPreferences.Editor pin = appStorage.getPreferences().edit();
                        pin.putBoolean("segmentuiupdate", false);
                        pin.apply();
                        updateBroadCastErroCode("com.pelmeren.hickorysmart.ACTION_AUTO_UNLOCK", "refreshdevucelist");
                    }
                }
            }, 250);
        }
    }

    @Override
    protected void onPause() {
        // Blinking battery
        blinkingLowBattery(false);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The SRB-33 polling is cancelled when the screen is no longer visible. onResume schedules
        // it again.
        setContinuousCallingHandler(false);
    }

    /**
     * Continuous contacting device with tracking for 'SRB-33' device.
     *
     * @param blnStart true to schedule the next call, false to only cancel it
     */
    private void setContinuousCallingHandler(boolean blnStart) {
        // Any pending call is always cancelled first, so at most one callback is queued. A false
        // argument only cancels.
        if (continuousCallingRunnable != null) {
            continuousCallingHandler.removeCallbacks(continuousCallingRunnable);
        }
        // The next call is queued only for a connected SRB-33 whose connection is done while the
        // app runs. Any other state ends the cycle until the next resume.
        if (appStorage.isAppRunning() && home_screen_device_name != null && home_screen_device_name.startsWith("SRB-33")
                && blnStart && BDA != null && BDA.isConnected() && BDA.isConectionDone) {
            if (null != continuousCallingHandler) {
                continuousCallingHandler.postDelayed(continuousCallingRunnable, DELAY_);
            }
        }
    }

    /**
     * Retry dialog for a failed BLE command.
     *
     * @param tile    dialog title
     * @param meg     dialog message
     * @param command command to retry; empty to scan for the device again
     */
    private void showRetryBLECommandDialog(String tile, String meg, final String command) {
        // Clear pending navigation flags and the progress before showing the retry dialog.
        if (htKeyValue != null && ((htKeyValue.get("AuditTrail") != null && htKeyValue.get("AuditTrail")) || (htKeyValue.get("Settings") != null && htKeyValue.get("Settings")) || (htKeyValue.get("AccessCode") != null && htKeyValue.get("AccessCode")))) {
            htKeyValue.clear();
            dismissProgress();
        }
        warningDialog = new Dialog(SecuRemoteSmart.this, R.style.DialogActivity);
        warningDialog.setContentView(R.layout.activity_dialog);
        // Not cancelable, so only the two buttons close it.
        warningDialog.setCancelable(false);
        TextView txtTitle = warningDialog.findViewById(R.id.dialog_title);
        TextView txtMessage = warningDialog.findViewById(R.id.dialog_content);
        Button btnOk = warningDialog.findViewById(R.id.dialog_btn_ok);
        btnOk.setText("Retry");
        Button btnDetail = warningDialog.findViewById(R.id.dialog_btn_cancel);
        txtTitle.setText(tile);
        txtMessage.setText(meg);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                warningDialog.cancel();
                // A null or empty command means a fresh device scan instead of a retry.
                if (null != command && command.length() > 0) {
                    // A retry goes straight to deviceIsReadyForCommunication without being queued.
                    BDA.deviceIsReadyForCommunication(command, null);
                } else {
                    appStorage.setScanAllow(false);
                    BDA.scanDeviceObject(true, false);
                }
            }
        });
        btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warningDialog.cancel();
            }
        });
        warningDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Every click clears all navigation flags before handling the new one.
        htKeyValue.clear();
        switch (v.getId()) {
            case R.id.tv_device_name:
                checkAndPerformNavigation("DeviceName");
                break;
            case R.id.btnHomeStatus:
                if (null != home_screen_device_name && null != BDA) {
                    // Only when no local operation is running, or the device is connected.
                    if (!BDA.isLocalOpeRunning() || BDA.isConnected() && BDA.isConectionDone) {
                        // performCommand refuses during remote operations and answers
                        // already-connected devices with a toast.
                        performCommand("Status");
                    }
                }
                break;
            case R.id.home_bottom_row_settings:
                /* Settings row clicked, going to Settings screen */
                checkAndPerformNavigation("Settings");
                break;
            case R.id.home_bottom_row_audit_trail:
                /* Audit Trail row clicked, going to Audit Trail screen */
                checkAndPerformNavigation("AuditTrail");
                break;
            case R.id.home_bottom_row_users: // Users
                checkAndPerformNavigation("Users");
                break;

            case R.id.home_bottom_row_access_code:
                // Open AccessCode Screen
                checkAndPerformNavigation("AccessCode");
                break;

            case R.id.home_bottom_row_help_center:
                /* Help Center row clicked, going to Help Center screen */
                checkAndPerformNavigation("Help");
                break;
        }
    }

    private void checkAndPerformNavigation(String action) {
        // A remote operation in progress takes precedence: any navigation first asks the user
        // through a dialog.
        if (appStorage.isRemoteOperationInProgress) {
            ServerMessages serMes = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_alert_remote_navigation_meg");
            showNavigateDialog(serMes.getHeader(), serMes.getValue(), action);
        } else if (action.equalsIgnoreCase("Devices") && BDA != null && BDA.isLocalOpeRunning()) {
            // Local op running, so only notify.
            ApacheUtils.showToast(SecuRemoteSmart.this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_app_running_local_operation").getValue(), Toast.LENGTH_SHORT);
        } else {
            // Other actions go straight to gotoNavigate. For Users, AccessCode, AuditTrail and
            // Settings, gotoNavigate records the flag and starts validation.
            gotoNavigate(action);
        }
    }

	private void checkValidationRequired(String str) {
		// Without validated admin details the admin screen opens first (request 9999). With
		// validation already checked, the screen opens at once; otherwise an online check runs and
		// onValidateCompleted continues.
		if (appStorage.isAdminValidated()) {
			if (appStorage.isCheckValidation) {
				gotoScreen();

			} else {
				validateLoginOnline(home_screen_device_name);
			}
		} else {
			Intent validateAdminIntent = new Intent(SecuRemoteSmart.this, ValidateAdminDetails.class);
			startActivityForResult(validateAdminIntent, 9999);
		}
	}

	protected void gotoScreen() {

		// htKeyValue holds the single section recorded by gotoNavigate.
		if (htKeyValue != null) {
			// Checks run in order, so AccessCode wins over AuditTrail, Users and Settings when
			// more than one flag is set.
			if (htKeyValue.get("AccessCode") != null && htKeyValue.get("AccessCode")) {
				// Access codes are read only for these device families; any other device does
				// nothing here.
				if (home_screen_device_name != null && (home_screen_device_name.startsWith("SRD-11")
						|| home_screen_device_name.startsWith("SRD-22") || home_screen_device_name.startsWith("SRD-33")
						|| home_screen_device_name.startsWith("SAF-11") || home_screen_device_name.startsWith("SAF-22"))) {
					if (BDA != null && (BDA.isConnected() || BDA.isLocalOpeRunning())) {
						isShowRetriveMsg = true;
					} else {
						isShowRetriveMsg = false;
					}
					/* SRD-33 and SAF devices read all user codes, the others a single one */
					if (home_screen_device_name.startsWith("SRD-33")
							|| home_screen_device_name.startsWith("SAF-11")
							|| home_screen_device_name.startsWith("SAF-22")) {
						performCommand("ReadAllUserCode");
					} else {
						performCommand("UserCode");
					}

				}

			} else if (htKeyValue.get("AuditTrail") != null && htKeyValue.get("AuditTrail")) {
				gotoAuditTrail();
			} else if (htKeyValue.get("Users") != null && htKeyValue.get("Users")) {
				// Users needs no connection and opens at once under request code 10004, whose
				// result redraws the status on return.
				Intent userListIntent = new Intent(SecuRemoteSmart.this, UserListScreen.class);
				startActivityForResult(userListIntent, 10004);
			} else if (htKeyValue.get("Settings") != null && htKeyValue.get("Settings")) {
				if (BDA != null) {
					if (BDA.isPaired() || BDA.isConnected()
							|| appStorage.getDbhelper().isPaired(home_screen_device_name)) {
						if (htKeyValue != null) {
							// Clearing the flags first stops stopSpin from reopening a progress
							// dialog after leaving for settings.
							htKeyValue.clear();
						}
						Intent settingIntent = new Intent(SecuRemoteSmart.this, SRSmartDeviceSettingsActivity.class);
						startActivityForResult(settingIntent, 10004);
					} else {
						// Not paired: scan for the device unless a local operation already holds
						// it.
						if (!BDA.isLocalOpeRunning()) {
							BDA.scanDeviceObject(true, false);
						}
					}
				}
			}
		}
	}

	private boolean performProgressBar() {
		// htKeyValue is never reassigned, so the result is in effect whether this screen is
		// current. The connecting branch of the receiver shows a toast only when this returns
		// false.
		boolean flag = false;
		// Progress is shown only while this screen is the current activity.
		if (currentActivityContext != null && currentActivityContext instanceof SecuRemoteSmart) {
			if (htKeyValue != null) {
				if ((htKeyValue.get("AuditTrail") != null && htKeyValue.get("AuditTrail"))
						|| (htKeyValue.get("AccessCode") != null && htKeyValue.get("AccessCode"))) {

					if (BDA != null && BDA.isConnected()) {
						isShowRetriveMsg = true;
					} else {
						isShowRetriveMsg = false;
					}
					if (isShowRetriveMsg && (home_screen_device_name.startsWith("SRD-11")
							|| home_screen_device_name.startsWith("SRD-22"))) {
						// The retrieving message is shown once per connection, then the flag is
						// cleared so later calls show the connecting message.
						isShowRetriveMsg = false;
						showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(),
								"smart_progrss_retrieving_code").getValue(), true);

					} else if (isShowRetriveMsg && (home_screen_device_name.startsWith("SRD-33")
							|| home_screen_device_name.startsWith("SAF-11")
							|| home_screen_device_name.startsWith("SAF-22"))) {
						isShowRetriveMsg = false;
						showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(),
								"smart_progrss_retrieving_usercode").getValue(), true);

					} else if (home_screen_device_name.startsWith("SRB-33")) {
						// SRB-33 uses the bridge form of the connecting text; every other family
						// uses the device form.
						showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(),
								"smart_progrss_connecting_bridge").getValueBridge(), true);

					} else {
						showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(),
								"smart_progrss_connecting").getValueDevice(), true);
					}

				} else if (htKeyValue.get("Settings") != null && htKeyValue.get("Settings")) {
					if (home_screen_device_name.startsWith("SRB-33")) {
						showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(),
								"smart_progrss_connecting_bridge").getValueBridge(), true);
					} else {
						showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(),
								"smart_progrss_connecting").getValueDevice(), true);
					}
				}
				// True whenever a flag table exists, even when no flag matched and no dialog was
				// shown.
				flag = true;
			}
		}

		return flag;
	}

	private void showProgressBar(String progressMeg, boolean isShowCancel) {
		String strMessage = "";
		if (home_screen_device_name.startsWith("SRB-33")) {
			// A bridge alias goes in the second slot of the message, any other device alias in the
			// first.
			if (home_screen_device_alias != null && home_screen_device_alias.length() > 0) {
				strMessage = Messages.getAlisWithSRMessage(true, "", home_screen_device_alias, progressMeg);
			} else {
				strMessage = progressMeg;
			}
		} else {
			if (home_screen_device_alias != null && home_screen_device_alias.length() > 0) {
				strMessage = Messages.getAlisWithSRMessage(true, home_screen_device_alias, "", progressMeg);
			} else {
				strMessage = progressMeg;
			}
		}

		// An open dialog only gets its text replaced, so repeated calls never stack dialogs.
		if (progressColors != null && progressColors.isShowing()) {
			progressColors.setMessage(strMessage);
		} else {
			progressColors = ProgressColors.show(SecuRemoteSmart.this, strMessage, false, isShowCancel);
		}

	}

	/**
	 * Queue a user code read command and send it when no local operation is running
	 * 
	 * @param name
	 *            command name
	 */
	private void userCodePro(String name) {
		OperationQueueModel operationQueue = new OperationQueueModel();
		// The user code request always carries the single byte 0x01.
		byte data[] = { 0x01 };
		operationQueue.setOperationName(name);
		operationQueue.setData(data);
		// The request is always queued; it is sent at once only when no local operation is
		// running.
		BDA.operationQueue.add(operationQueue);
		if (BDA != null && !BDA.isLocalOpeRunning()) {
			opeType = "";
			BDA.deviceIsReadyForCommunication(name, data);
		}
	}

	/**
	 * validate Login online
	 * 
	 * @param passingSerialNumber
	 *            device number
	 */
	protected void validateLoginOnline(String passingSerialNumber) {
		// The result comes back through onValidateCompleted, since this activity is passed as the
		// listener. A failure while starting the check is only logged.
		try {
			ValidateLogin validateLogin = new ValidateLogin(SecuRemoteSmart.this, passingSerialNumber, this);
			validateLogin.validateLoginOnline();
		} catch (Exception e) {
			e.printStackTrace();
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SecuRemoteSmart",
					"Validate login Online: Exception = " + e.getMessage());
		}
	}

	@Override
	public void onValidateCompleted(boolean isValidated, String status) {
		// A successful check continues to the recorded section through gotoScreen.
		if (isValidated) {
			gotoScreen();
		} else {
			// A failed check with a null or empty status shows no alert.
			if (status != null && status.length() > 0)
				displayAlert(getString(R.string.smart_alert), status, true);
		}

	}

	private void displayAlert(String title, String msg, boolean isSingleButton) {
		// Alerts are shown only while the app is running. Pending audit trail, settings or access
		// code requests are dropped and their progress closed first.
		if (appStorage.isAppRunning()) {
			if (htKeyValue != null) {
				if ((htKeyValue.get("AuditTrail") != null && htKeyValue.get("AuditTrail"))
						|| (htKeyValue.get("Settings") != null && htKeyValue.get("Settings"))
						|| (htKeyValue.get("AccessCode") != null && htKeyValue.get("AccessCode"))) {
					htKeyValue.clear();
					dismissProgress();
				}
			}
			Intent notificationActivityIntent = new Intent(SecuRemoteSmart.this, DialogActivity.class);
			// Needed because the dialog may be started while this activity is not in front.
			notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationActivityIntent.putExtra("Title", title);
			notificationActivityIntent.putExtra("Content", msg);
			notificationActivityIntent.putExtra("isSingleButton", isSingleButton);
			startActivity(notificationActivityIntent);
		}

	}

	/**
	 * Go to audit trail
	 */
	private void gotoAuditTrail() {
		// Clearing the flags keeps stopSpin from reopening progress for this finished request.
		htKeyValue.clear();
		dismissProgress();
		// The device serial and the Events title go along as extras, and the result returns under
		// 5555.
		Intent intent = new Intent(SecuRemoteSmart.this, DeviceHistoryActivity.class);
		intent.putExtra("deviceserialnumber", home_screen_device_name);
		intent.putExtra("Title", "Events");
		intent.putExtra("Url", "https://portal.smartlock.example/Authenticate?redirectAfterLogin=Events");
		startActivityForResult(intent, 5555);
	}

	private void gotoAccessCode(byte[] mCodeByte) {
		htKeyValue.clear();
		dismissProgress();
		// Devices at firmware version 8257 or above that support the FirstWatch changes get
		// FirstWatchUserCodeList; the rest get AccessCodeActivity.
		if (BDA != null && BDA.getFirmwareVersion(home_screen_device_name) >= 8257
           && Utils.isSupportFirstWatchChanges(home_screen_device_name)) {

			Intent noteIntent = new Intent(SecuRemoteSmart.this, FirstWatchUserCodeList.class);
			// code_byte may be null when the broadcast carried no codes extra.
			noteIntent.putExtra("code_byte", mCodeByte);
			startActivity(noteIntent);

		} else {
			Intent noteIntent = new Intent(SecuRemoteSmart.this, AccessCodeActivity.class);
			noteIntent.putExtra("set_title", getString(R.string.sr_key_codes));
			noteIntent.putExtra("code_byte", mCodeByte);
			startActivity(noteIntent);
		}
	}

	/**
	 * @param cmd
	 *            command to perform on the home screen device
	 */
	private void performCommand(String cmd) {

		// While a remote operation is in progress every command is refused with a toast.
		if (appStorage.isRemoteOperationInProgress) {
			ApacheUtils.showToast(SecuRemoteSmart.this,
					Utils.getMessagesByKey(messagesModelProgress.getMessages(),
							"smart_app_running_operation_any").getValue(),
					Toast.LENGTH_SHORT);
		} else if (cmd.equalsIgnoreCase("Status")) {
			// If connected with a local operation running, a Status request does nothing.
			if (BDA.isConnected()) {
				if (!BDA.isLocalOpeRunning()) {
					String strMessage = "";
					// These families answer a Status on a live connection with an
					// already-connected toast, using the logical name when one is set.
					if (home_screen_device_name.startsWith("DEVKIT")
							|| home_screen_device_name.startsWith("PDQ-00")
							|| home_screen_device_name.startsWith("SAF-11")
							|| home_screen_device_name.startsWith("SAF-22") || home_screen_device_name.startsWith("PAD")
							|| home_screen_device_name.startsWith("SRS-01") || home_screen_device_name.startsWith("SRL-01")) {
						if (BDA.getLogicalName() != null && BDA.getLogicalName().length() > 0) {
							strMessage = Messages.getAlisWithMessage(false, BDA.getLogicalName(), Utils
									.getMessagesByKey(messagesModelProgress.getMessages(),
											"smart_Toast_already_connected")
									.getValueDevice());

						} else {
							strMessage = Utils.getMessagesByKey(messagesModelProgress.getMessages(),
									"smart_Toast_already_connected").getValueDevice();
						}
						ApacheUtils.showToast(SecuRemoteSmart.this, strMessage, Toast.LENGTH_SHORT);
					} else if (home_screen_device_name.startsWith("SRB-33")
							|| home_screen_device_name.startsWith("SRE-01")
							|| home_screen_device_name.trim().startsWith("SRE-02")) {
						if (BDA.isConnected()) {
							if (BDA.getLogicalName() != null && BDA.getLogicalName().length() > 0) {
								strMessage = Messages.getAlisWithMessage(false, BDA.getLogicalName(), Utils
										.getMessagesByKey(messagesModelProgress.getMessages(),
												"smart_Toast_already_connected_Bridge")
										.getValueDevice());

							} else {
								strMessage = Utils.getMessagesByKey(messagesModelProgress.getMessages(),
										"smart_Toast_already_connected_Bridge").getValueDevice();
							}
							ApacheUtils.showToast(SecuRemoteSmart.this, strMessage, Toast.LENGTH_SHORT);
						} else {
							operateDevice(cmd);
						}
					} else {
						operateDevice(cmd);
					}
				}
			} else {
				// A device that is not connected always goes to operateDevice.
				operateDevice(cmd);
			}
		} else if (cmd.equalsIgnoreCase("UserCode")) {
			isAllowToShowProgress = true;
			userCodePro("UserCode");

		} else if (cmd.equalsIgnoreCase("ReadAllUserCode")) {
			isAllowToShowProgress = true;
			userCodePro("ReadAllUserCode");

		} else {
			// Other commands go out only when UserPinEnable is not 1. For example, Unlock is sent
			// for a device whose field is 0.
			int isActiveNumber = appStorage.getDbhelper().getIntFieldConnectedDevice("UserPinEnable",
					home_screen_device_name);
			boolean isUserPinEnable = isActiveNumber == 1 ? true : false;
			// When UserPinEnable is 1 the command is not sent from here.
			if (!isUserPinEnable) {
				operateDevice(cmd);
			}
		}
	}

	/**
	 * @param cmd
	 *            command to send to the device
	 */
	private void operateDevice(String cmd) {
		// Devices in a Wi-Fi segment always go through askRemoteOperation. Others are queued and,
		// when no local operation runs, sent at once.
		boolean isWifiSegmentEnable = appStorage.getDbhelper().isWifiSegment(home_screen_device_name);
		OperationQueueModel operationQueue = new OperationQueueModel();
		// The garage families SRB-44 and SRG-01 pass cmd through unchanged.
		if (home_screen_device_name.startsWith("SRB-44") || home_screen_device_name.startsWith("SRG-01")) {
			if (home_screen_device_name == null || BDA == null) {
				return;
			}
			operationQueue.setOperationName(cmd);
			if (!isWifiSegmentEnable) {
				// Queued only for local (non-segment) sends, and only when no local operation is
				// running or the connection is already done; otherwise the command is not queued.
				if (!BDA.isLocalOpeRunning() || BDA.isConectionDone) {
					BDA.operationQueue.add(operationQueue);
				}
			}
			// In a Wi-Fi segment the command goes through a remote operation request instead of
			// the local queue.
			if (isWifiSegmentEnable) {
				BDA.askRemoteOperation("allowsegment", cmd, false);
			} else {
				if (!BDA.isLocalOpeRunning()) {
					BDA.deviceIsReadyForCommunication(cmd, null);
				}
			}
		}
		else if (home_screen_device_name.startsWith("SRS-01") || home_screen_device_name.startsWith("SRL-01")) {
			// For dimmers, Unlock becomes SetDimmerIntensity and Status becomes
			// GetDimmerIntensity; any other command sends nothing.
			if (cmd.equalsIgnoreCase("Unlock")) {
				// The dimmer level is sent as one byte, so only its low 8 bits survive, e.g. 200
				// is sent as 0xC8.
				byte dimmer[] = { (byte) dimmerChangeIntensity };
				operationQueue.setOperationName("SetDimmerIntensity");
				operationQueue.setData(dimmer);
				if (!isWifiSegmentEnable) {
					if (!BDA.isLocalOpeRunning() || BDA.isConectionDone) {
						BDA.operationQueue.add(operationQueue);
					}
				}
				if (isWifiSegmentEnable) {
					BDA.askRemoteOperation("allowsegment", cmd, false);
				} else {
					if (!BDA.isLocalOpeRunning()) {
						BDA.deviceIsReadyForCommunication("SetDimmerIntensity", dimmer);
					}
				}
			} else if (cmd.equalsIgnoreCase("Status")) {
				// On a dimmer, Status asks for the current intensity instead.
				operationQueue.setOperationName("GetDimmerIntensity");
				if (!isWifiSegmentEnable) {
					if (!BDA.isLocalOpeRunning() || BDA.isConectionDone) {
						BDA.operationQueue.add(operationQueue);
					}
				}
				if (isWifiSegmentEnable) {
					BDA.askRemoteOperation("allowsegment", cmd, false);
				} else {
					if (!BDA.isLocalOpeRunning()) {
						BDA.deviceIsReadyForCommunication("GetDimmerIntensity", null);
					}
				}
			}
		} else if (home_screen_device_name.startsWith("SRB-33") || home_screen_device_name.startsWith("SRE-01")
				|| home_screen_device_name.trim().startsWith("SRE-02")) {
			if (home_screen_device_name.startsWith("SRB-33")) {
				performDeviceDiagnosticCommand();
			} else if (home_screen_device_name.startsWith("SRE-01")
					|| home_screen_device_name.trim().startsWith("SRE-02")) {
				// The debug request skips authentication and is queued and sent at once, but only
				// when no local operation is running; otherwise nothing is sent.
				if (BDA != null && !BDA.isLocalOpeRunning()) {
					operationQueue = new OperationQueueModel();
					operationQueue.setAuthByPass(true);
					operationQueue.setOperationName("DebugInformation");
					BDA.operationQueue.add(operationQueue);
					BDA.deviceIsReadyForCommunication("DebugInformation", null);
				}

			}
		} else {
			if (home_screen_device_name.startsWith("PAD") && BDA != null) {
				if (!BDA.isConnected()) {
					if (BDA.isAutoUnlockEnable()) {
						// A PAD lock that is not connected and has auto unlock enabled gets
						// Unlock, whatever command was asked for.
						cmd = "Unlock";
					}
				}
			}
			operationQueue.setOperationName(cmd);

			if (!isWifiSegmentEnable) {
				if (!BDA.isLocalOpeRunning() || BDA.isConectionDone) {
					BDA.operationQueue.add(operationQueue);
				}
			}
			if (isWifiSegmentEnable) {
				BDA.askRemoteOperation("allowsegment", cmd, false);
			} else {
				if (!BDA.isLocalOpeRunning()) {
					BDA.deviceIsReadyForCommunication(cmd, null);
				}
			}
		}
	}

	private void performDeviceDiagnosticCommand() {
		// Used both for the first SRB-33 connection and for each polling tick.
		OperationQueueModel operationQueue = new OperationQueueModel();
		operationQueue.setOperationName("DeviceDiagnostics");

		// opeType is cleared, so a later not-found event does not fall back to a remote operation
		// for the diagnostic.
		opeType = "";
		// The diagnostics request skips authentication and goes through SRO only when the bridge
		// is connected and the connection is done; otherwise it is a plain local send.
		if (BDA.isConnected() && BDA.isConectionDone) {
			// connected: send the request through SRO
			operationQueue.setAuthByPass(true);
			// While a local operation runs, the request is only queued so it does not interrupt
			// that operation.
			if (!BDA.isLocalOpeRunning()) {
				BDA.deviceIsReadyForCommunicationWithSRO("DeviceDiagnostics", null, BDA.isConnectUsingSRO);
			} else {
				BDA.operationQueue.add(operationQueue);
			}
		} else {
			if (!BDA.isLocalOpeRunning()) {
				BDA.deviceIsReadyForCommunication("DeviceDiagnostics", null);
			} else {
				BDA.operationQueue.add(operationQueue);
			}
		}
	}

	/**
	 * to start wait rotation method
	 */
	public void startSpin() {
		// A new spin clears the intensity refresh permission and the status set flag before the
		// animation starts.
		isAllowRefereshIntensity = false;
		isStatusSet = false;
		startSpin(R.drawable.animations);
	}

	/**
	 * Start rotate status button
	 * 
	 * @param anim_id
	 *            Animation id
	 */
	public void startSpin(int anim_id) {
		// Ignored while already spinning, so the progress dialog and animation start only once.
		if (!mb_is_spinning) {
			// performProgressBar runs before the animation, so a pending navigation shows its
			// progress dialog when the work starts.
			performProgressBar();
			btnStatus.clearAnimation();
			mb_is_spinning = true;
			if (btnStatus != null) {
				btnStatus.setImageResource(anim_id);
				// anim_id must be an animation-list drawable, because getDrawable is cast to
				// AnimationDrawable.
				AnimationDrawable frameAnimation = (AnimationDrawable) btnStatus.getDrawable();
				frameAnimation.start();
			}
		}
	}

	public void stopSpin(String status) {
		// The local operation flag is released when the device is not connected or the connection
		// handshake is done.
		if (BDA != null && (!BDA.isConnected() || BDA.isConectionDone)) {
			BDA.setLocalOpeRunning(false);
		}
		// A pending audit trail or access code request keeps its progress dialog unless the device
		// dropped; Settings always keeps it. With no pending request the dialog closes.
		if (htKeyValue != null
				&& ((htKeyValue.get("AuditTrail") != null && htKeyValue.get("AuditTrail"))
						|| (htKeyValue.get("AccessCode") != null && htKeyValue.get("AccessCode")))
				&& !status.equals("disconnected")) {
			if (appStorage.isCheckValidation) {
				performProgressBar();
			}
		} else if (htKeyValue != null && htKeyValue.get("Settings") != null && htKeyValue.get("Settings")) {
			performProgressBar();
		} else {

			dismissProgress();
		}

		// Garage door families report lock states, shown here as close for locked and open for
		// unlocked.
		if (home_screen_device_name.startsWith("SRB-44") || home_screen_device_name.startsWith("SRG-01")) {
			if (status.equals("locked.")) {
				status = "close";
			}
			if (status.equals("unlocked.")) {
				status = "open";
			}
		} else if (home_screen_device_name.startsWith("SRS-00") || home_screen_device_name.startsWith("SRP-00")
				|| home_screen_device_name.startsWith("SRP-01")) {
			// Switch families show locked as on and unlocked as off.
			if (status.equals("locked.")) {
				status = "on";
			}
			if (status.equals("unlocked.")) {
				status = "off";
			}
		} else if (home_screen_device_name.startsWith("SRS-01") || home_screen_device_name.startsWith("SRL-01")) {
			if (status.equalsIgnoreCase("connected")) {
				setCurrentIntensity();
				if (btnStatus.getResources().getDrawable(R.drawable.status_connected)
						.equals(R.drawable.status_connected) && !mb_is_spinning)
					return;
			} else if ((BDA != null && !BDA.isConnected()) && status.equalsIgnoreCase("normal")) {
				// do not show intensity as connected
				status = "disconnected";
			}
			if (status.equalsIgnoreCase("disconnected") && !isAllowRefereshIntensity)
				setCurrentIntensity();
		}

		// Cleared before the icon is drawn, so a later startSpin starts the animation again.
		mb_is_spinning = false;
		if (btnStatus != null) {
			boolean flag = false;
			// A status matching none of these strings leaves the icon unchanged. Only state icons
			// set flag, which arms the reset timer below.
			if (status.equals("locked.")) {
				flag = true;
				btnStatus.setImageResource(R.drawable.home_door_locked);
			} else if (status.equals("unlocked.")) {
				flag = true;
				btnStatus.setImageResource(R.drawable.home_door_unlocked);
			} else if (status.equals("unknown")) {
				flag = true;
				btnStatus.setImageResource(R.drawable.status_na);
			} else if (status.equals("normal")) {
				btnStatus.setImageResource(0);
			} else if (status.equals("connected")) {
				btnStatus.setImageResource(R.drawable.status_connected);
			} else if (status.equals("disconnected")) {
				btnStatus.setImageResource(R.drawable.status_disconnected);
			} else if (status.equals("open")) {
				flag = true;
				btnStatus.setImageResource(R.drawable.gdo_status_open);
			} else if (status.equals("close")) {
				flag = true;
				btnStatus.setImageResource(R.drawable.gdo_status_close);
			} else if (status.equals("on")) {
				flag = true;
				btnStatus.setImageResource(R.drawable.status_switch_on);
			} else if (status.equals("off")) {
				flag = true;
				btnStatus.setImageResource(R.drawable.status_switch_off);
			}
			// Only state icons arm the 30-second reset, and only when the device is not connected;
			// a connected device keeps its icon.
			if (flag) {
				if (!BDA.isConnected()) {
					isStatusSet = true;
					if (runnableStatusNormal != null) {
						handlerStatusNormal.removeCallbacks(runnableStatusNormal);
					}
					// Only one reset is pending at a time: an earlier one is removed first. Thirty
					// seconds (30000 ms) after a door, garage or switch state icon is shown while
					// disconnected, runnableStatusNormal runs.
					handlerStatusNormal.postDelayed(runnableStatusNormal, 30000L);

				}

			}
		}

	}

    /**
     * Reacts to the actions broadcast by the device layer and updates the home screen,
     * the device actor and the pending operations accordingly.
     *
     * @param action the received broadcast action.
     * @param intent the received broadcast intent.
     */
    @SuppressLint("NewApi")
    private void updateSmartReceive(String action, Intent intent) {

        if ("com.pelmeren.hickorysmart.ACTION_INTERNET_CONNECTION_LOST"
                .equalsIgnoreCase(action)) {
            // Losing the internet connection shows the offline status and stops the camera loader.
            showSRNetworkAndSRDeviceStatus(false, 0);
            // cameraLoadingStop also broadcasts ACTION_DEVICE_CHANGED with the device name, so
            // that device's stream stops.
            cameraLoadingStop();
        } else if ("com.pelmeren.hickorysmart.ACTION_FIRMWARE_SERVICE".equals(action)) {
            try {
                // errorCode defaults to an empty string, so "checkautofirmwareupgrade" is the only
                // value that hides the badge.
                String errorCode = "";
                if (intent.getStringExtra("errorCode") != null) {
                    errorCode = intent.getStringExtra("errorCode");
                } else {
                    errorCode = "";
                }
                if (errorCode != null && errorCode.equalsIgnoreCase("checkautofirmwareupgrade")) {
                    initBadge(false);
                } else {
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SecuRemoteSmart", "Broadcaster of Firmware service at Home screen.");
                    initBadge(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // errorCode is a general string extra whose meaning depends on the action; when absent
            // it is empty.
            String errorCode = "";
            if (intent.getStringExtra("errorCode") != null) {
                errorCode = intent.getStringExtra("errorCode");
            } else {
                errorCode = "";
            }
            // devkitdata stays null when the extra is absent, and it is passed on as-is to
            // currentActivity().
            byte[] devkitdata = null;
            if (intent.getByteArrayExtra("devkitdata") != null) {
                devkitdata = intent.getByteArrayExtra("devkitdata");
            }
            if ("com.pelmeren.hickorysmart.ACTION_GATT_CONNECTED".equals(action)) {

                // On connect, the background scan is restarted and padlock general scanning is
                // turned off.
                startStopBackgroundScan(true);
                appStorage.setPadLockGeneralScanning(false);

                // A pending connect request is fulfilled once the GATT connects.
                isconnect = false;

            } else if ("com.pelmeren.hickorysmart.ACTION_AUTO_UNLOCK".equals(action)) {

                if (errorCode != null && errorCode.equalsIgnoreCase("padlocklistupdate")) {

                    // padlocklistupdate restarts the background scan with the current list,
                    // without reloading it from the database.
                    padlockManageServiceList(false);

                } else if (errorCode != null && errorCode.equalsIgnoreCase("refreshdevucelist")) {

                    ApacheUtils.printDebugLog(Log.WARN, "refreshdevucelist");


                    // While an SRB-33 is connected, the refresh is deferred by setting
                    // isAllowUpdate. The disconnect-timer branch consumes that flag and
                    // re-broadcasts "refreshdevucelist", which then takes the else path below.
                    if (home_screen_device_name.startsWith("SRB-33") && (BDA != null && BDA.isConnected())) {

                        appStorage.isAllowUpdate = true;

                    } else {

                        // The segment UI flag is cleared before the screen is rebuilt by the two
                        // calls below.
                        SharedPreferences.Editor editer = appStorage.getPreferences().edit();
                        editer.putBoolean("segmentuiupdate", false);
                        editer.apply();
                        if (BDA != null && BDA.isConnected() && home_screen_device_name != null && (home_screen_device_name.startsWith("SRE-01") ||
                                home_screen_device_name.trim().startsWith("SRE-02"))) {
                            // DebugInformation is requested only when no local operation is
                            // running. Otherwise the child-device flag is set only once the
                            // connection is done, so the running operation is left to finish.
                            if (!BDA.isLocalOpeRunning()) {
                                BDA.isChildDevicePerform = true;
                                BDA.checkAndPerformCommand("DebugInformation");

                            } else {
                                if (BDA.isConectionDone)
                                    BDA.isChildDevicePerform = true;
                            }
                        }
                        // The page list is rebuilt and the index recomputed without moving the
                        // pager. initScreen then creates a new adapter and moves to the device.
                        viewPagerIndexUpdate(true, false, true);
                        initScreen(true, true, true);

                    }
                } else {
                    if (home_screen_device_name != null) {

                        // Any other code reloads the pad list and rescans for PAD devices. For
                        // SRP-01 it rebuilds the screen without a new adapter.
                        if (home_screen_device_name.startsWith("PAD")) {

                            padlockManageServiceList(true);

                        } else if (home_screen_device_name.startsWith("SRP-01")) {
                            initScreen(true, false, true);
                            setListener();
                        }
                    }
                }

            } else if ("com.pelmeren.hickorysmart.ACTION_PAIR".equals(action)) {

                // For ACTION_PAIR, errorCode carries the device serial number, not an error.
                String tempSN = errorCode;

                // The GPS state decides the path. GPS off prompts for location only for bridges;
                // GPS on goes through the permission screen or straight to the location client.
                boolean isGPSEnabled = locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);

                // With GPS off, only bridge devices prompt, and only while the app is running and
                // the "isShowlocationalert" preference (default true) is set.
                if (!isGPSEnabled) {
                    if (appStorage.getDbhelper().isBridge(tempSN)) {
                        if (appStorage.isAppRunning() && appStorage.getPreferences().getBoolean("isShowlocationalert", true)) {
                            ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_current_location_ask");
                            Intent askFirmwareIntent = new Intent(this, DialogActivityForFirmwareUpgrade.class);
                            askFirmwareIntent.putExtra("title", serverMessages.getHeader());
                            askFirmwareIntent.putExtra("meg", serverMessages.getValue());
                            askFirmwareIntent.putExtra("whichtype", 3);
                            startActivity(askFirmwareIntent);
                        }
                    }
                } else {
                    // API 23 and above needs the runtime location permission first. The result
                    // comes back through onActivityResult with request code 10005.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        Intent permissionIntent = new Intent(this, CheckPermission.class);
                        permissionIntent.putExtra("permissiontype", "location");
                        permissionIntent.putExtra("setlocationserialnumber", tempSN);
                        startActivityForResult(permissionIntent, 10005);
                    } else {
                        intGoogleClient(tempSN);
                    }
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {

                // Pending navigation keys are dropped, so a later DEVKIT_OPERATION broadcast
                // cannot open Audit Trail, Access Code or Settings for a connection that no longer
                // exists.
                htKeyValue.clear();
                // The disconnecting device defaults to the home screen device, and the
                // "deviceserail" extra overrides it.
                String serialNumber = home_screen_device_name;
                if (intent.getStringExtra("deviceserail") != null)
                    serialNumber = intent.getStringExtra("deviceserail");
                // Without BDA the connection state is left alone, but the progress, alert and scan
                // steps below still run.
                if (BDA != null) {
                    appStorage.setScanAllow(false);

                    // Every connection flag is reset to its idle value. isProxyAlreadyAsso is the
                    // only one set to true.
                    BDA.scanDeviceObject(false, false);
                    BDA.isConectionDone = false;
                    BDA.setLocalOpeRunning(false);
                    BDA.isConnectUsingSRO = false;
                    BDA.islocalindirect = false;
                    BDA.isMacConnectionAllow = false;
                    BDA.isChildDevicePerform = false;
                    BDA.isProxyAlreadyAsso = true;
                    BDA.isViaProxy = false;
                    BDA.SRDeviceCurrentFrequency = "";
                    BDA.isExplicitRemove = false;
                    BDA.isExplicitGetProxyCommand = false;
                    BDA.isConnectDevicePerformed = false;

                    // The actor is pointed back at the home screen device and reloads that
                    // device's MAC from the database, so the next connect targets the device being
                    // shown.
                    if (!home_screen_device_name.equalsIgnoreCase(BDA.getDeviceSerialNumber())) {
                        BDA.setDeviceSerialNumber(home_screen_device_name);
                    }
                    BDA.setDeviceMacAddress(appStorage.getDbhelper().getMacFromSerailNumber(BDA.getDeviceSerialNumber()));

                    BDA.setConnected(false);

                    // The status is reset only when no retry is pending and a spinning remote
                    // operation is not in progress. mb_is_spinning is unboxed only when
                    // isRemoteOperationInProgress is true, and then it must be non-null.
                    if (BDA.retryCount == 0 && (!appStorage.isRemoteOperationInProgress || !mb_is_spinning)) {
                        manageStatus(false);
                    } else if (serialNumber.startsWith("DEVKIT")) {
                        stopSpin("disconnected");
                    }
                    BDA.currentStatus = "";

                    // All three command queues are emptied, so nothing queued for the lost link is
                    // sent after a reconnect.
                    if (BDA.bdaCommandQueue != null && BDA.bdaCommandQueue.size() > 0) {
                        BDA.bdaCommandQueue.clear();
                    }
                    if (BDA.descriptorWriteQueue != null && BDA.descriptorWriteQueue.size() > 0) {
                        BDA.descriptorWriteQueue.clear();
                    }
                    if (BDA.operationQueue != null) {
                        BDA.operationQueue.clear();
                    }
                }

                dismissProgress();
                isconnect = false;

                // Showing error message once disconnected
                if (BDA != null && BDA.isOpeRunning && !SecuRemoteSmartApp.isCancelledPressed) {
                    BDA.isOpeRunning = false;
                    BDA.refreshBluetoothStackCounter(false);
                    // No alert is shown while the help screen is in front after the user chose to
                    // submit an issue.
                    if (appStorage.isClickSubmitIssueClick && currentActivityContext != null && currentActivityContext instanceof HelpActivity) {
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SecuRemoteSmart", "Don't show 258 message bcz user click on submit issue");
                    } else {
                        // The serial number is copied to a final local because the anonymous
                        // Runnable can only capture final variables.
                        final String finalSerialNumber = serialNumber;
                        // new Handler() binds to the looper of the calling thread. The alert
                        // appears 500 ms after the disconnect handling has finished.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                String title = "Error 258";
                                String msg = Messages.getRemoteOperationMessages(Integer.parseInt("258"), false, finalSerialNumber, SecuRemoteSmart.this);
                                displayAlertSingleButton(title, msg, false);
                            }
                        }, 500);
                    }
                }


                // When the home screen is not in front, the DEVKIT screen gets code "2" through
                // ACTION_DEVKIT_ONLINE_OPERATION.
                if (serialNumber.startsWith("DEVKIT")) {
                    if (currentActivity != SecuRemoteSmart.class) {
                        updateBroadCast("com.pelmeren.hickorysmart.ACTION_DEVKIT_ONLINE_OPERATION", "2");
                    }
                }
                // Bridge families stop showing child devices after a disconnect, and SRB-33
                // re-checks whether Events stays enabled.
                if (home_screen_device_name.startsWith("SRB-33") || home_screen_device_name.startsWith("SRE-01") || home_screen_device_name.startsWith("SRE-02")) {

                    appStorage.isAllowToShowChildDevice = false;
                    if (home_screen_device_name.startsWith("SRB-33")) {
                        checkAndLoadEventTab(home_screen_device_name);
                    }

                }
                appStorage.isErrorMsgProxy = false;

                // The current and remote serial numbers and opeType are cleared before the actor
                // is destroyed, so no later broadcast treats the old device as active.
                Utils.REMOTE_DEVICE_SERIAL_NUMBER = "";
                Utils.CURRENT_SERIAL_NUMBER = "";
                opeType = "";
                // destroyBDA closes every stored connection, not only the home device.
                destroyBDA();

                // Start scan
                startStopBackgroundScan(true);
                // Background scanning resumes once nothing is connected.
                appStorage.setPadLockGeneralScanning(false);
                setContinuousCallingHandler(false);
                showSRNetworkAndSRDeviceStatus(false, 0);
                // The flag is cleared before re-broadcasting so that the refresh runs only once
                // per deferral.
                if (appStorage.isAllowUpdate) {
                    appStorage.isAllowUpdate = false;
                    updateBroadCastErroCode("com.pelmeren.hickorysmart.ACTION_AUTO_UNLOCK", "refreshdevucelist");
                }

            } else if ("com.pelmeren.hickorysmart.ACTION_STATUS".equals(action)) {

                if (errorCode != null && errorCode.equalsIgnoreCase("showremotestatus")) {

                    // showremotestatus redraws from the stored remote status and allows the blink
                    // to continue.
                    showSRNetworkAndSRDeviceStatus(true, 0);
                } else {

                    // BDA is dereferenced without a null check in this branch.
                    showCurrentStatus(home_screen_device_name, BDA.currentStatus);

                    try {

                        initBadge(false);
                        checkForAutoFirmewareUpdate();
                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                }

            } else if ("com.pelmeren.hickorysmart.ACTION_UPDATE_BATTERY_ICON".equalsIgnoreCase(action)) {

                // Only the home device's own battery event is drawn, and SRP-01 ignores battery
                // events.
                if (home_screen_device_name.equalsIgnoreCase(BDA.getDeviceSerialNumber()) && !home_screen_device_name.startsWith("SRP-01")) {
                    showBattery();
                }

            } else if ("com.pelmeren.hickorysmart.ACTION_OPERATION_FAIL".equals(action)) {
                // The spinner's end state depends on the device family. Bridge-type devices end
                // "connected" only while the actor is still connected.
                if (home_screen_device_name.startsWith("DEVKIT")) {
                    stopSpin("connected");
                    if (Utils.getTimer() != null) {
                        Utils.getTimer().cancel();
                    }
                    if (currentActivity != SecuRemoteSmart.class) {
                        updateBroadCast("com.pelmeren.hickorysmart.ACTION_DEVKIT_ONLINE_OPERATION", "4");
                    }
                } else if (home_screen_device_name.startsWith("PAD") || home_screen_device_name.startsWith("SRS-01") || home_screen_device_name.startsWith("SRL-01") || home_screen_device_name.startsWith("PDQ-00") || home_screen_device_name.startsWith("SAF-11") || home_screen_device_name.startsWith("SAF-22")) {
                    stopSpin("connected");
                } else if (home_screen_device_name.startsWith("SRB-33") || home_screen_device_name.startsWith("SRE-01") || home_screen_device_name.trim().startsWith("SRE-02")) {

                    if (BDA != null && BDA.isConnected()) {
                        stopSpin("connected");
                        performProgressBar();
                    } else {
                        stopSpin("disconnected");
                    }
                } else {
                    stopSpin("normal");
                }

                try {

                    initBadge(false);
                    checkForAutoFirmewareUpdate();
                } catch (Exception e) {

                    e.printStackTrace();

                }
            } else if ("com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND".equals(action)) {

                // Despite its name, this flag decides whether the not-found message may be shown.
                boolean isDeviceScreenList = true;

                // No device-not-found message while the device list screen is in front
                if (currentActivityContext != null && currentActivityContext instanceof SRDeviceListActivity) {
                    isDeviceScreenList = false;
                }

                // SRS-01 and SRL-01 skip this reset because they are reset after the operation
                // queue is cleared at the end of this branch.
                if (!home_screen_device_name.startsWith("SRS-01") && !home_screen_device_name.startsWith("SRL-01")) {
                    manageStatus(false);
                }

                // In status-all mode, the event is only forwarded to the thumbnail list. The retry
                // counter, scan restart and messages are skipped.
                if (appStorage.isStatusAll()) {
                    Intent intentList = new Intent("com.pelmeren.hickorysmart.ACTION_STATUS_THUMB_DEVICE_LIST");
                    sendBroadcast(intentList);
                } else {
                    // This counts every failed attempt to find the device.
                    appStorage.bleConnectionCounter += 1;

                    if (Utils.getTimer() != null) {
                        Utils.getTimer().cancel();
                    }
                    startStopBackgroundScan(true);
                    appStorage.setPadLockGeneralScanning(false);
                    Utils.CURRENT_SERIAL_NUMBER = "";
                    Utils.REMOTE_DEVICE_SERIAL_NUMBER = "";
                    if (BDA != null) {
                        BDA.islocalindirect = false;
                        BDA.isAdvDataCommandDone = false;
                        if (!home_screen_device_name.equalsIgnoreCase(BDA.getDeviceSerialNumber())) {
                            BDA.setDeviceSerialNumber(home_screen_device_name);
                        }
                        BDA.setDeviceMacAddress(appStorage.getDbhelper().getMacFromSerailNumber(BDA.getDeviceSerialNumber()));

                    }
                    if (home_screen_device_name != null && isDeviceScreenList) {
                        boolean isDeviceIsInBridge = appStorage.getDbhelper().isBridge(home_screen_device_name);
                        // DEVKIT first tells the screen in front with code "1" and hands it the
                        // packet.
                        if (home_screen_device_name.startsWith("DEVKIT")) {
                            if (currentActivity != SecuRemoteSmart.class) {
                                updateBroadCast("com.pelmeren.hickorysmart.ACTION_DEVKIT_ONLINE_OPERATION", "1");
                                currentActivity(currentActivity, false, devkitdata);
                            }

                            // For DEVKIT bridge devices, the message is suppressed only while one
                            // of the four devkit control screens is current.
                            if (isDeviceIsInBridge) {
                                if (!(currentActivity == RelayScreenActivity.class || currentActivity == SolenoidScreenActivity.class || currentActivity == MotorScreenActivity.class || currentActivity == LightScreenActivity.class)) {
                                    isDeviceIsInBridge = false;
                                }
                            }

                            if (!isDeviceIsInBridge && !Utils.isFirmwareButtonPressed) {
                                deviceNotFoundMessage();
                            }

                        } else {
                            // A remote fallback needs both a pending opeType and a BDA operation
                            // type. Otherwise the not-found message is shown, unless the firmware
                            // button was pressed.
                            if (opeType != null && opeType.length() > 0 && !Utils.isFirmwareButtonPressed && BDA.OperationType != null) {
                                // SRB-44 devices always fall through to a remote operation. Other
                                // devices go remote only when they belong to a bridge and are not
                                // PAD devices, and in every other case the not-found message is
                                // shown.
                                if (!home_screen_device_name.startsWith("SRB-44") && (!isDeviceIsInBridge || home_screen_device_name.startsWith("PAD"))) {
                                    deviceNotFoundMessage();
                                } else {
                                    boolean isAskRemote = true;
                                    if (home_screen_device_name.startsWith("SRL-01")) {
                                        isAllowRefereshIntensity = true;
                                        // On SRL-01, opeType "99" shows the not-found message and
                                        // does not ask for a remote operation.
                                        if (opeType.equalsIgnoreCase("99")) {
                                            isAskRemote = false;
                                            deviceNotFoundMessage();
                                        }
                                    } else if (home_screen_device_name.startsWith("SRS-01")) {
                                        isAllowRefereshIntensity = true;
                                    }
                                    if (isAskRemote)
                                        BDA.askRemoteOperation("remoteoperation", BDA.OperationType, false);
                                }
                            } else {
                                if (!Utils.isFirmwareButtonPressed) {
                                    deviceNotFoundMessage();
                                }
                            }
                        }
                    } else {

                        if (isDeviceScreenList)
                            deviceNotFoundMessage();
                    }

                }

                // The operation queue is always emptied after a not-found event, whichever path
                // was taken above.
                if (BDA != null) {
                    if (BDA.operationQueue != null) {
                        BDA.operationQueue.clear();
                    }
                }

                if (home_screen_device_name.startsWith("SRS-01") || home_screen_device_name.startsWith("SRL-01")) {
                    manageStatus(false);
                } else {
                    showSRNetworkAndSRDeviceStatus(false, 0);
                }

            } else if ("com.pelmeren.hickorysmart.ACTION_SR_ERROR_CODE_MEG".equals(action)) {
                // An error code message ends the local operation, so new commands are not held
                // back.
                if (BDA != null)
                    BDA.setLocalOpeRunning(false);

            } else if ("com.pelmeren.hickorysmart.ACTION_LOCAL_INDIRECT_OPERATION".equals(action)) {

                // performlocalindirect rescans for the device, scanproxydevice scans for any
                // proxy, and an SRE-02 serial scans for that proxy.
                if (errorCode != null && BDA != null) {

                    if (errorCode.equalsIgnoreCase("performlocalindirect")) {
                        BDA.goForScanning(true);
                    } else if (errorCode.equalsIgnoreCase("scanproxydevice")) {

                        BDA.gotoProxyDeviceScan(true, "");

                    } else if (errorCode.startsWith("SRE-02")) {
                        BDA.gotoProxyDeviceScan(true, errorCode);
                    }
                }

            } else if ("com.pelmeren.hickorysmart.ACTION_DEVKIT_OPERATION".equals(action)) {

                if (intent != null && intent.hasExtra("keytype")) {

                    if (intent.getStringExtra("keytype") != null && intent.getStringExtra("keytype").equalsIgnoreCase("proxyrssi")) {

                        String value = intent.getStringExtra("keyvalue");
                        // The value is hex text. The first 32 characters decode to a 16-character
                        // ASCII serial number, and the next two characters are one RSSI byte. For
                        // example, "...C4" gives the byte 0xC4, which is -60 as a signed byte and
                        // becomes 60 after Math.abs.
                        if (value != null && value.length() > 0 && value.length() >= 33) {
                            String srdeviceSerialNumber = Utils.hexStringToAscii(value.substring(0, 32));
                            byte[] tempRssi = (Utils.hexStringToByteArray(value.substring(32, 34)));
                            int rssi = 0;
                            if (tempRssi.length > 0) {
                                rssi = tempRssi[0];

                            }
                            rssi = Math.abs(rssi);
                            // The old RSSI is read before the update below, so the alert test
                            // compares the new reading with the previously stored one.
                            // Integer.parseInt throws if the stored field is not numeric, and that
                            // exception is not caught here.
                            String oldRssi = appStorage.getDbhelper().getFieldConnectedDevice("Rssi", home_screen_device_name);
                            // Only readings of 40 or less, or above 70, are stored. A reading from
                            // 41 to 70 leaves the old value in place, so the alert below fires
                            // when the signal moves from a stored 40 or less to above 70, or when
                            // IsAllowToShowAlert is 1.
                            if (rssi <= 40 || rssi > 70) {
                                appStorage.getDbhelper().updateCommanConnectedDeviceDataString("Rssi", String.valueOf(rssi), home_screen_device_name);

                            }
                            ApacheUtils.printDebugLog(Log.WARN, "BLE rssi " + rssi + " oldRssi " + oldRssi);

                            // Example: a stored 35 followed by a reading of 80 shows the alert. A
                            // stored 80 followed by 75 shows it only when IsAllowToShowAlert is 1.
                            if (rssi > 70 && (((Integer.parseInt(oldRssi) <= 40)
                                    || appStorage.getDbhelper().getIntFieldConnectedDevice("IsAllowToShowAlert", home_screen_device_name) == 1))
                                    && appStorage.isAppRunning()) {

                                // The alert names the proxy by its alias. If there is no alias it
                                // uses the serial number, and if there is no associated proxy it
                                // uses the literal "Proxy device".
                                String proxySR = appStorage.getDbhelper().getAssociateDeviceSRno(BDA.getDeviceSerialNumber());

                                if (proxySR == null || proxySR.length() == 0) {
                                    proxySR = "Proxy device";
                                } else {
                                    String proxyAlis = appStorage.getDbhelper().getAliasName(proxySR);
                                    if (proxyAlis == null || proxyAlis.length() == 0) {
                                        proxyAlis = proxySR;
                                    }
                                    proxySR = proxyAlis;
                                }
                                String srdeviceAlis = appStorage.getDbhelper().getAliasName(srdeviceSerialNumber);
                                if (srdeviceAlis != null && srdeviceAlis.length() > 0) {
                                    srdeviceSerialNumber = srdeviceAlis;
                                }
                                ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "proxy_rssi_msg");
                                String meg = serverMessages.getValue().replace("$ProxyDevice$", proxySR).replace("$SRDevice$", srdeviceSerialNumber);

                                if (appStorage.isAppRunning()) {
                                    Intent askFirmwareIntent = new Intent(SecuRemoteSmart.this, DialogActivityForFirmwareUpgrade.class);
                                    askFirmwareIntent.putExtra("meg", meg);
                                    askFirmwareIntent.putExtra("title", serverMessages.getHeader());
                                    askFirmwareIntent.putExtra("whichtype", 2);
                                    // 3333 returns to onActivityResult, which stores whether the
                                    // user wants further RSSI alerts.
                                    startActivityForResult(askFirmwareIntent, 3333);

                                }

                            }

                            // The log keeps the signed value with its unit, for example "-60dBm",
                            // while the stored value is the absolute number.
                            srdeviceSerialNumber = srdeviceSerialNumber + " " + (tempRssi.length > 0 ? (int) tempRssi[0] : 0) + "dBm";
                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SecuRemoteSmart", "Proxy and SR device rssi = " + srdeviceSerialNumber);


                        }
                    }

                } else if (htKeyValue != null && ((htKeyValue.get("AuditTrail") != null && htKeyValue.get("AuditTrail")) || (htKeyValue.get("AccessCode") != null && htKeyValue.get("AccessCode")))) {

                    String operationType = "";
                    if (intent.getStringExtra("programmingcodematch") != null) {
                        operationType = intent.getStringExtra("programmingcodematch");
                    }
                    // Only "gotonextscreen" navigates. Any other value drops the pending
                    // navigation keys.
                    if (operationType != null && operationType.length() > 0 && operationType.equalsIgnoreCase("gotonextscreen")) {


                        // On a live connection, the remaining commands run before navigating.
                        // Audit Trail wins over Access Code when both keys are set.
                        if (BDA != null && BDA.isConnected()) {
                            BDA.remainingCommandPerform();
                            if (htKeyValue != null && htKeyValue.get("AuditTrail") != null && htKeyValue.get("AuditTrail")) {
                                gotoAuditTrail();

                            } else if (htKeyValue != null && htKeyValue.get("AccessCode") != null && htKeyValue.get("AccessCode")) {

                                byte[] mCodeByte = null;
                                if (intent.getExtras() != null) {
                                    if (intent.getExtras().getByteArray("codes") != null) {
                                        mCodeByte = intent.getExtras().getByteArray("codes");
                                    }
                                }
                                gotoAccessCode(mCodeByte);
                            }
                        } else {

                            // Without a connection, navigation goes through gotoScreen().
                            gotoScreen();

                        }


                    } else {
                        htKeyValue.clear();
                    }

                } else if (home_screen_device_name.startsWith("DEVKIT")) {
                    if (Utils.getTimer() != null) {
                        Utils.getTimer().cancel();
                    }
                    // Other DEVKIT packets are routed to the screen in front as a forced update.
                    currentActivity(currentActivity, true, devkitdata);
                }


            } else if ("com.pelmeren.hickorysmart.ACTION_COMMUNICATING_DEVICE".equalsIgnoreCase(action)) {

                if (errorCode != null && (errorCode.equalsIgnoreCase("startsping") || errorCode.equalsIgnoreCase("stopsping"))) {

                    if (errorCode.equalsIgnoreCase("startsping")) {
                        manageStatus(true);
                        // The progress bar is shown only when a navigation key is pending and
                        // progress display is allowed.
                        if (((htKeyValue != null && ((htKeyValue.get("AuditTrail") != null && htKeyValue.get("AuditTrail")) || (htKeyValue.get("AccessCode") != null && htKeyValue.get("AccessCode"))||
                                (htKeyValue.get("Settings") != null && htKeyValue.get("Settings"))))) && isAllowToShowProgress) {
                            performProgressBar();
                        }
                    } else if (errorCode.equalsIgnoreCase("stopsping")) {

                        if (home_screen_device_name.startsWith("SRP-01")) {

                            // SRP-01 always returns to the normal icon. Dimmers, PDQ and SAF
                            // return to disconnected, and dimmers also reload the intensity.
                            stopSpin("normal");
                        } else if (home_screen_device_name.startsWith("SRS-01") || home_screen_device_name.startsWith("SRL-01") || home_screen_device_name.startsWith("PDQ-00") || home_screen_device_name.startsWith("SAF-11") || home_screen_device_name.startsWith("SAF-22")) {
                            stopSpin("disconnected");
                            if (home_screen_device_name.startsWith("SRS-01") || home_screen_device_name.startsWith("SRL-01")) {
                                setCurrentIntensity();
                            }
                        } else {

                            stopSpin("normal");
                        }
                    }
                } else if (errorCode != null && errorCode.equalsIgnoreCase("DismissProgress")) {
                    // DismissProgress closes the dialog and asks for a status redraw through
                    // ACTION_STATUS.
                    dismissProgress();
                    updateBroadCastErroCode("com.pelmeren.hickorysmart.ACTION_STATUS", "");

                } else if (errorCode != null && errorCode.equalsIgnoreCase("StartProgress")) {
                    performProgressBar();

                } else {
                    if (Utils.getTimer() != null) {
                        Utils.getTimer().cancel();
                    }

                    // The connecting status and toast are skipped while any of these settings or
                    // list screens is in front.
                    if (!(currentActivityContext instanceof SRDeviceListActivity) && !(currentActivityContext instanceof DeveloperOptionsActivity)
                            && !(currentActivityContext instanceof SRSmartAppSettingsActivity) && !(currentActivityContext instanceof SRSmartDeviceSettingsActivity)
                            && !(currentActivityContext instanceof DfuActivity) && !(currentActivityContext instanceof SRSmartSettingsActivity) && !(currentActivityContext instanceof UserListScreen) && !(currentActivityContext instanceof HelpActivity)
                            && !(currentActivityContext instanceof DevKitSettingsActivity) && !(currentActivityContext instanceof AboutSRDevice) && !(currentActivityContext instanceof ChildDeviceListActivity)
                            && !(currentActivityContext instanceof NetworkConfiguration) && !(currentActivityContext instanceof AddUSBKey) && !(currentActivityContext instanceof AccessCodeActivity)
                            && !(currentActivityContext instanceof FirstWatchUserCodeList) && !(currentActivityContext instanceof AddEditUserCodeActivity)) {

                        // Only the first attempt (retryCount 0) shows a toast, so retries stay
                        // silent.
                        if (BDA != null && BDA.retryCount == 0) {
                            String alis = "";

                            if (errorCode != null) {
                                // When the link goes via a proxy, errorCode is the proxy's serial
                                // number. It is swapped for the associated device so the alias
                                // names the target.
                                boolean isProxy = appStorage.getDbhelper().isProxyDevice(errorCode);
                                if (BDA.isViaProxy && isProxy) {
                                    errorCode = appStorage.getDbhelper().getAssociateDeviceSRno(errorCode);
                                }
                                alis = appStorage.getDbhelper().getAliasName(errorCode);
                            }

                            // A toast is shown only when performProgressBar() returns false.
                            if (!performProgressBar()) {
                                if (!BDA.isViaProxy && (Utils.REMOTE_DEVICE_SERIAL_NUMBER != null && Utils.REMOTE_DEVICE_SERIAL_NUMBER.length() > 0) && home_screen_device_alias != null) {

                                    String str = Messages.getRemoteIndirectMessage(home_screen_device_alias, alis, SecuRemoteSmart.this);
                                    ApacheUtils.showToast(SecuRemoteSmart.this, str, Toast.LENGTH_SHORT);
                                } else {

                                    if (alis != null && alis.length() > 0) {
                                        ApacheUtils.showToast(SecuRemoteSmart.this, Messages.getAlisWithMessage(false, alis, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_connecting").getValueDevice()), Toast.LENGTH_SHORT);

                                    } else {

                                        ApacheUtils.showToast(SecuRemoteSmart.this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_connecting").getValueDevice(), Toast.LENGTH_SHORT);

                                    }
                                }
                            }
                        }

                        // The spinner starts even when the toast is skipped.
                        manageStatus(true);
                    }
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_VERY_LOW_BATTERY".equals(action)) {

                // Both texts are loaded, and BDA.getKeelerBatteryType decides which one is used.
                ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_alert_low_battery_alkline_10");
                ServerMessages serverMessages1 = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_alert_low_battery_lithum_10");
                String str = "";
                // Lithium batteries use the lithium message in a warning dialog. Every other
                // battery type uses the alkaline message in a single-button alert.
                if (BDA.getKeelerBatteryType() != null && BDA.getKeelerBatteryType().length() > 0 && BDA.getKeelerBatteryType().equalsIgnoreCase("Lithium")) {
                    if (BDA.getLogicalName() != null && BDA.getLogicalName().length() > 0) {
                        str = Messages.getAlisWithMessage(false, BDA.getLogicalName(), serverMessages1.getValueDevice());
                    } else {
                        str = serverMessages1.getValueDevice();
                    }
                    commanWarningDialog(serverMessages1.getHeader(), str);

                } else {

                    if (BDA.getLogicalName() != null && BDA.getLogicalName().length() > 0) {
                        str = Messages.getAlisWithMessage(false, BDA.getLogicalName(), serverMessages.getValueDevice());
                    } else {
                        str = serverMessages.getValueDevice();
                    }
                    displayAlertSingleButton(serverMessages.getHeader(), str, true);
                }

            } else if ("com.pelmeren.hickorysmart.ACTION_DEVICE_DIAGNOSTICS".equals(action)) {

                // A DEVKIT diagnostic result ends the spinner as connected, cancels the idle timer
                // and refreshes the badge.
                if (home_screen_device_name.startsWith("DEVKIT")) {
                    stopSpin("connected");
                    if (Utils.getTimer() != null) {
                        Utils.getTimer().cancel();
                    }
                    try {
                        initBadge(false);

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                } else {

                    // For bridge-type devices, periodic calls are started only while the home
                    // screen is in front.
                    if (home_screen_device_name != null && (home_screen_device_name.startsWith("SRB-33") || home_screen_device_name.startsWith("SRE-01") || home_screen_device_name.trim().startsWith("SRE-02"))) {

                        if (currentActivityContext != null && currentActivityContext instanceof SecuRemoteSmart) {
                            setContinuousCallingHandler(true);
                        }
                    }

                }
            } else if ("com.pelmeren.hickorysmart.ACTION_OPERATION_QUEUE".equals(action)) {

                if (BDA != null) {
                    if (BDA.operationQueue != null) {
                        // The head of the queue is the operation that just finished, so it is
                        // removed. For an SRB-33 child-device run on the home screen, the last
                        // entry is kept, which means a queue of one is dispatched again below.
                        if (BDA.operationQueue != null && BDA.operationQueue.size() > 0) {

                            if (BDA.isChildDevicePerform && home_screen_device_name.startsWith("SRB-33") && (currentActivityContext != null && currentActivityContext instanceof SecuRemoteSmart)) {
                                if ((BDA.operationQueue.size()) != 1) {
                                    BDA.operationQueue.remove(0);
                                }

                            } else {

                                BDA.operationQueue.remove(0);
                            }

                        }

                        // If work remains, the new head is dispatched and the method returns
                        // early. That skips the Settings navigation and
                        // allowProxyAssociationOR2SecDisconnect until the queue drains. For
                        // example, with a queue of [A, B], A is removed, B is sent, and the method
                        // returns.
                        if (BDA.operationQueue != null && BDA.operationQueue.size() > 0) {
                            // Auth-bypass operations go through the SRO path with their own
                            // connection flag. All other operations use the normal path.
                            if (BDA.operationQueue.get(0).isAuthByPass()) {

                                BDA.deviceIsReadyForCommunicationWithSRO(BDA.operationQueue.get(0).getOperationName(), BDA.operationQueue.get(0).getData(), BDA.operationQueue.get(0).isAllowConnection());

                            } else {
                                if (BDA.operationQueue.get(0).getOperationName().equalsIgnoreCase("SetDimmerIntensity") || (BDA.operationQueue.get(0).getOperationName().equalsIgnoreCase("GetDimmerIntensity"))) {
                                    byte[] configData = BDA.operationQueue.get(0).getData();
                                    if (configData != null && configData.length > 0) {
                                        // The intensity is the first data byte read as a signed
                                        // Java byte. For example, 0x64 gives 100, and any byte
                                        // above 0x7F comes out negative.
                                        dimmerChangeIntensity = configData[0];
                                    }
                                }
                                BDA.deviceIsReadyForCommunication(BDA.operationQueue.get(0).getOperationName(), BDA.operationQueue.get(0).getData());
                                // Local sends clear isAllow2SecDisconnect, so the idle disconnect
                                // is not armed while queued work runs.
                                BDA.isAllow2SecDisconnect = false;
                            }

                            ApacheUtils.printDebugLog(Log.WARN, "ignore 2 sec timer ");
                            return;
                        } else {
                            // Queue drained: the connection is marked done, audit completion is
                            // reported, and the local-operation flag is released. Progress is
                            // dismissed only when no retrieve message is showing.
                            BDA.isConectionDone = true;
                            showStatus();
                            updateBroadCastErroCode("com.pelmeren.hickorysmart.ACTION_AUDIR_TRAIL", "auditDone");
                            BDA.setLocalOpeRunning(false);
                            if (isAllowToShowProgress && !isShowRetriveMsg) {
                                isAllowToShowProgress = false;
                                dismissProgress();
                            }
                        }
                    } else {
                        BDA.isConectionDone = true;
                        BDA.setLocalOpeRunning(false);
                    }

                    // A pending Settings request continues once the queue drains, provided the
                    // admin is validated and checked.
                    if (htKeyValue != null && htKeyValue.get("Settings") != null && htKeyValue.get("Settings")) {
                        if (this.appStorage.isAdminValidated() && this.appStorage.isCheckValidation) {
                            gotoScreen();
                        }
                    }

                    allowProxyAssociationOR2SecDisconnect();
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_REMOTE_OPERATION_STOP".equals(action)) {
                try {
                    // A response is processed only while a remote operation is in progress. The
                    // flag is cleared only when a response exists, but the queue is cleared in
                    // every case.
                    if (appStorage.isRemoteOperationInProgress) {
                        String tasktype = "";
                        if (intent.getStringExtra("taskname") != null)
                            tasktype = intent.getStringExtra("taskname");

                        // Only a remoteoperationresponse task is processed. Any other task name
                        // still clears the queue below.
                        if (tasktype != null && tasktype.length() > 0 && tasktype.equalsIgnoreCase("remoteoperationresponse")) {
                            if (home_screen_device_name != null && Utils.getResponseRemoteOpe() != null) {

                                if (home_screen_device_name.startsWith("DEVKIT")) {
                                    devkitRemoteOperation(Utils.getResponseRemoteOpe());
                                } else {
                                    remoteOperationResponseProcess(Utils.getResponseRemoteOpe());
                                }
                                appStorage.isRemoteOperationInProgress = false;

                            }
                        }

                        if (BDA.operationQueue != null) {
                            BDA.operationQueue.clear();
                        }


                    }
                } catch (Exception e) {
                    // Any failure in this branch is logged and does not propagate out of the
                    // receiver.
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SecuRemoteSmart", "Receiver: Processing response of Remote Operation Stop: Exception = " + e.getMessage());
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_BRIDGE_NETWORK_CONFIGURATION".equals(action)) {

                // Periodic calls are started only while the home screen is in front.
                if (currentActivityContext != null && currentActivityContext instanceof SecuRemoteSmart) {
                    setContinuousCallingHandler(true);
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_REMOVE_PROGRESSBAR".equals(action)) {

                // Pending navigation keys are dropped together with the progress dialog, and a
                // status refresh is requested.
                htKeyValue.clear();
                dismissProgress();
                updateBroadCastErroCode("com.pelmeren.hickorysmart.ACTION_STATUS", "");
                // The child-device flag is dropped too, so SRB-33 polling goes back to plain
                // diagnostics.
                BDA.isChildDevicePerform = false;
            } else if (!"com.pelmeren.hickorysmart.ACTION_BRIDGE_CHILD_DEVICE".equals(action)
                    && "com.pelmeren.hickorysmart.ACTION_TAP_STATUS_BUTTON".equals(action)) {

                // A tap-status broadcast acts as a click on the status button.
                btnStatus.callOnClick();

            }


        }
    }


    // Starts a pending proxy association, otherwise schedules a disconnect after 2 seconds when the device is idle
    private void allowProxyAssociationOR2SecDisconnect() {

        // A proxy in the middle of association takes priority over disconnecting. Its connecting
        // thread is started once, guarded by isConnectingRunning.
        if (BDA.getProxyBDA() != null && BDA.getProxyBDA().isAssocitionProcessRunning) {

            // Proxy association is skipped, and only logged, when the device skips factory reset
            // and its serial number is listed for firmware upgrade.
            if (BDA.isFactoryResetSkip && appStorage.firmwareUpgradeDevices != null
                    && appStorage.firmwareUpgradeDevices.contains(BDA.getDeviceSerialNumber())) {

                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA: ", "ignore proxy association due to auto firmware upgrade");
            } else {

                if (!BDA.getProxyBDA().isConnectingRunning) {// proxy is not connecting yet
                    // The flag is set before startThread so a repeated call cannot start a second
                    // connecting thread.
                    BDA.getProxyBDA().isConnectingRunning = true;
                    BDA.getProxyBDA().startThread();
                }
            }

        } else {

            ApacheUtils.printDebugLog(Log.WARN, "call 2 sec timer for disconnect " + BDA.isAllow2SecDisconnect);

            // The timer is armed only while isAllow2SecDisconnect is set; the queue path clears it
            // for local sends.
            if (BDA.isAllow2SecDisconnect) {

                if (BDA.isConnected()) {

                    if (!BDA.isLocalOpeRunning()) {
                        // A null queue counts as empty.
                        if (BDA.operationQueue == null ||
                                (BDA.operationQueue != null && BDA.operationQueue.size() == 0)) {
                            // No disconnect timer is scheduled while the firmware button flag is
                            // set.
                            if (!Utils.isFirmwareButtonPressed) {
                                // The idle checks are repeated inside run() because state can
                                // change during the 2000 ms delay. The disconnect broadcast fires
                                // only if, after the delay, disconnect is still allowed, the
                                // device is still connected, no local operation or queued work
                                // exists, and no proxy association has begun.
                                new android.os.Handler().postDelayed(
                                        new Runnable() {
                                            public void run() {

                                                ApacheUtils.printDebugLog(Log.WARN, "stop 2 sec timer " + BDA.isAllow2SecDisconnect);

                                                if (BDA.isAllow2SecDisconnect) {

                                                    if (BDA.isConnected()) {

                                                        if (!BDA.isLocalOpeRunning()) {

                                                            if (BDA.operationQueue == null ||
                                                                    (BDA.operationQueue != null && BDA.operationQueue.size() == 0)) {

                                                                // A proxy association that started during the delay
                                                                // takes precedence over the disconnect.
                                                                if (BDA.getProxyBDA() == null
                                                                        || !BDA.getProxyBDA().isAssocitionProcessRunning) {

                                                                    // isOpeRunning is cleared before the
                                                                    // disconnect-timer action is broadcast for this
                                                                    // serial number.
                                                                    BDA.isOpeRunning = false;
                                                                    ApacheUtils.printDebugLog(Log.WARN, "call 2 sec timer for disconnect ");

                                                                    // This broadcast reaches the ACTION_DISCONNECTTIMER
                                                                    // branch of updateSmartReceive, which tears the
                                                                    // connection down.
                                                                    BDA.broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", BDA.getDeviceSerialNumber());

                                                                }
                                                            }
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                        , 2000);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Opens AboutSRDevice with askForFirmwareUpdate only when this screen is current, factory
     * reset is skipped, the badge count is positive and the home screen device is listed for
     * upgrade. Request code 1111 is the one returned to onActivityResult.
     */
    private void checkForAutoFirmewareUpdate() {

        if (currentActivityContext != null && currentActivityContext instanceof SecuRemoteSmart) {

            if (BDA != null && BDA.isFactoryResetSkip) {

                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA: ", "check for auto firmware upgrade " + BDA.isFactoryResetSkip + " " + totalBadgeCount);

                if (totalBadgeCount > 0 && appStorage.firmwareUpgradeDevices != null &&
                        appStorage.firmwareUpgradeDevices.contains(home_screen_device_name)) {

                    // A proxy's scan is stopped before leaving for the upgrade screen.
                    if (BDA.getProxyBDA() != null) {
                        BDA.getProxyBDA().scanDeviceObject(false, false);
                    }
                    // Progress is dismissed and htKeyValue emptied before leaving this screen, so
                    // pending screen flags do not carry over.
                    dismissProgress();

                    if(htKeyValue!=null){
                        htKeyValue.clear();
                    }

                    ApacheUtils.printDebugLog(Log.WARN, "BDA.isFactoryResetSkip=" + BDA.isFactoryResetSkip);

                    Intent i = new Intent(this, AboutSRDevice.class);
                    i.putExtra("askForFirmwareUpdate", true);
                    startActivityForResult(i, 1111);
                }
            }
        }
    }

    // Shows the connection state or the lock status of the device
    private void showCurrentStatus(String serailNo, String status) {

        // Connection-status serial numbers take priority over any status value.
        if (Messages.isConnectedDisconnectedStatus(serailNo)) {
            if (BDA.isConnected()) {
                stopSpin("connected");
            } else {
                stopSpin("disconnected");
            }
        } else if (status != null && status.length() > 0) {
            // The status must be numeric text, because parseInt throws NumberFormatException for
            // anything else. Codes 1 and 3 show unlocked, 2 and 4 locked, 5 unknown, and any other
            // number normal.
            switch (Integer.parseInt(status)) {
                case 1:
                case 3:
                    stopSpin("unlocked.");
                    break;

                case 2:
                case 4:
                    stopSpin("locked.");
                    break;

                case 5:
                    stopSpin("unknown");
                    break;

                default:
                    stopSpin("normal");
                    break;

            }
        } else {
            // With no status, a disconnected device's currentStatus is reset to empty before
            // checkStatus runs.
            if (BDA != null) {
                if (!BDA.isConnected()) {
                    BDA.currentStatus = "";
                }
            }
            // checkStatus redraws from the connection state and the stored status code.
            checkStatus();
        }
    }

    /**
     * Shows the result of a remote dev kit operation and clears the stored response.
     *
     * @param remoteOpeResponse response of the remote operation
     */
    private void devkitRemoteOperation(RemoteOpeResponse remoteOpeResponse) {

        // Non-remote responses are left stored and untouched.
        if (remoteOpeResponse.isIsremoteope()) {

            // A response with isResponse false is shown with its own error title and text.
            if (remoteOpeResponse.isResponse()) {

                String errormsg = "", title = "";

                String errormeg1 = remoteOpeResponse.getError().trim();
                // An error of "0" is success. Any other error text goes to the failure branch and
                // must parse as an int.
                if (errormeg1 != null && errormeg1.length() > 0 && errormeg1.equalsIgnoreCase("0")) {

                    // Operation types map to message keys: 5 momentary, 6 maintain, 7 solenoid, 8
                    // and 9 motor forward and reverse, 10 and 11 light on and off. Other types
                    // leave title and message empty, yet the alert is still shown.
                    if (remoteOpeResponse.getOpeType().equalsIgnoreCase("5") || remoteOpeResponse.getOpeType().equalsIgnoreCase("6")) {

                        if (remoteOpeResponse.getOpeType().equalsIgnoreCase("5")) {
                            title = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_devkit_relay_momentary_meg").getHeader();
                            errormsg = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_devkit_relay_momentary_meg").getValue();
                        } else if (remoteOpeResponse.getOpeType().equalsIgnoreCase("6")) {
                            title = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_devkit_relay_maintain_meg").getHeader();
                            errormsg = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_devkit_relay_maintain_meg").getValue();
                        }

                        // Relay buttons are switched only when the relay screen views exist and no
                        // press is in progress. isPush "0" shows release, and any other value
                        // shows push.
                        if (!RelayScreenActivity.ispress && RelayScreenActivity.relpush != null && RelayScreenActivity.relrelease != null) {
                            if (RelayScreenActivity.isPush.equalsIgnoreCase("0")) {
                                RelayScreenActivity.relpush.setVisibility(View.GONE);
                                RelayScreenActivity.relrelease.setVisibility(View.VISIBLE);
                            } else {
                                RelayScreenActivity.relrelease.setVisibility(View.GONE);
                                RelayScreenActivity.relpush.setVisibility(View.VISIBLE);
                            }
                        }

                    } else if (remoteOpeResponse.getOpeType().equalsIgnoreCase("7")) {

                        title = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_devkit_relay_solenoid_meg").getHeader();
                        errormsg = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_devkit_relay_solenoid_meg").getValue();

                    } else if (remoteOpeResponse.getOpeType().equalsIgnoreCase("8") || remoteOpeResponse.getOpeType().equalsIgnoreCase("9")) {

                        if (remoteOpeResponse.getOpeType().equalsIgnoreCase("8")) {

                            title = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_devkit_relay_motor_forward_meg").getHeader();
                            errormsg = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_devkit_relay_motor_forward_meg").getValue();

                        } else if (remoteOpeResponse.getOpeType().equalsIgnoreCase("9")) {

                            title = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_devkit_relay_motor_reverse_meg").getHeader();
                            errormsg = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_devkit_relay_motor_reverse_meg").getValue();
                        }

                    } else if (remoteOpeResponse.getOpeType().equalsIgnoreCase("10") ||
                            remoteOpeResponse.getOpeType().equalsIgnoreCase("11")) {

                        // If the light screen views are null, no message is chosen for types 10
                        // and 11.
                        if (LightScreenActivity.btnlighton != null && LightScreenActivity.btnlightoff != null) {

                            if (remoteOpeResponse.getOpeType().equalsIgnoreCase("10")) {

                                LightScreenActivity.btnlighton.setBackgroundResource(R.drawable.circlefilled);
                                LightScreenActivity.btnlighton.setTextColor(Color.WHITE);

                                LightScreenActivity.btnlightoff.setBackgroundResource(R.drawable.circle);
                                LightScreenActivity.btnlightoff.setTextColor(Color.parseColor("#0281A4"));

                                title = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_devkit_relay_light_on_meg").getHeader();
                                errormsg = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_devkit_relay_light_on_meg").getValue();

                            } else if (remoteOpeResponse.getOpeType().equalsIgnoreCase("11")) {

                                LightScreenActivity.btnlightoff.setBackgroundResource(R.drawable.circlefilled);
                                LightScreenActivity.btnlightoff.setTextColor(Color.WHITE);

                                LightScreenActivity.btnlighton.setBackgroundResource(R.drawable.circle);
                                LightScreenActivity.btnlighton.setTextColor(Color.parseColor("#0281A4"));

                                title = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_devkit_relay_light_off_meg").getHeader();
                                errormsg = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_devkit_relay_light_off_meg").getValue();
                            }
                        }
                    }
                } else {


                    // A failed response uses a fixed title and the message for its numeric error.
                    title = "Failed";
                    errormsg = Messages.getRemoteOperationMessages(Integer.parseInt(remoteOpeResponse.getError().trim()), false, home_screen_device_name, this);

                }

                displayAlertSingleButton(title, errormsg, true);
            } else {

                displayAlertSingleButton(remoteOpeResponse.getErrorTitle(), remoteOpeResponse.getErrorMeg(), true);
            }

            // The response is cleared after the alert, so each stored response is shown once.
            Utils.setRemoteOpeResponse(null);
        }
    }


    /**
     * Shows the remote-operation dialog. An empty status forces a single button and leaves status
     * at 0.
     */
    private void DisplayALertRemote(String errorTitle, String errorMeg, boolean b, String stauts) {

        int status = 0;

        if (stauts != null && stauts.length() > 0) {
            // Non-numeric status text throws NumberFormatException.
            status = Integer.parseInt(stauts);
        } else {
            b = true;
        }

        int errorCode = 0;

        // Status 99 maps to 262, 95 to 261 and 3 to 263. Any other status sends error code 0.
        if (status == 99) {
            errorCode = 262;
        } else if (status == 95) {
            errorCode = 261;
        } else if (status == 3) {
            errorCode = 263;
        }

        // Nothing is shown while the app is not running.
        if (appStorage.isAppRunning()) {

            if(htKeyValue!=null){
                // Each Boolean is null-checked before unboxing. If any of AuditTrail, Settings or
                // AccessCode is true, all flags are cleared and progress is dismissed.
                if((htKeyValue.get("AuditTrail")!=null && htKeyValue.get("AuditTrail")) ||
                        (htKeyValue.get("Settings")!=null && htKeyValue.get("Settings")) ||
                        (htKeyValue.get("AccessCode")!=null && htKeyValue.get("AccessCode"))){
                    htKeyValue.clear();
                    dismissProgress();
                }
            }

            Intent notificationActivityIntent = new Intent(SecuRemoteSmart.this, DialogActivity.class);
            notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationActivityIntent.putExtra("Title", errorTitle);
            notificationActivityIntent.putExtra("Content", errorMeg);
            notificationActivityIntent.putExtra("isSingleButton", b);
            // The mapped code goes as a string extra, e.g. "261" for status 95 and "0" for
            // anything unmapped.
            notificationActivityIntent.putExtra("ErrorCodeRemote", "" + errorCode);
            startActivity(notificationActivityIntent);
        }
    }

    private void remoteOperationResponseProcess(RemoteOpeResponse remoteOpeResponse) {
        int error = 0;
        int status = 0;
        // Cleared before anything is parsed. If parseInt then throws on a non-numeric status or
        // error, no pending response is left behind.
        Utils.setRemoteOpeResponse(null);
        // Without a response, the else branch redraws the status and shows the response's own
        // title and text.
        if (remoteOpeResponse.isResponse()) {
            status = Integer.parseInt(remoteOpeResponse.getStauts().trim());
            error = Integer.parseInt(remoteOpeResponse.getError().trim());
            // Status 99 redraws the status and shows the remote dialog with error code 262 and two
            // buttons.
            if (status == 99) {
                if (BDA != null && BDA.isConnected())
                    updateBroadCastErroCode("com.pelmeren.hickorysmart.ACTION_STATUS", "");
                else
                    manageStatus(false);
                DisplayALertRemote(remoteOpeResponse.getErrorTitle(), remoteOpeResponse.getErrorMeg(), false, "99");
            } else {
                boolean isNotificationSend = false;

                // Status, temperature and intensity responses carry their result in the error code
                if (!((remoteOpeResponse.getOpeType().equalsIgnoreCase("99")) || (remoteOpeResponse.getOpeType().equalsIgnoreCase("61")) ||
                        ((Integer.parseInt(remoteOpeResponse.getOpeType()) > 100 && Integer.parseInt(remoteOpeResponse.getOpeType()) < 202)
                                && remoteOpeResponse.getSerailNumber() != null &&
                                (remoteOpeResponse.getSerailNumber().startsWith("SRS-01") || remoteOpeResponse.getSerailNumber().startsWith("SRL-01"))
                                && error == 0))) {
                    // On this path only a status of 1 updates the state. Codes 10 and 11 map onto
                    // states 2 and 3.
                    if ((remoteOpeResponse.getOpeType().equalsIgnoreCase("1")) && status == 1) {
                        // Example: opeType 2 with status 1 stores state "2" and marks the status
                        // for broadcast.
                        isNotificationSend = true;
                        BDA.currentStatus = "1";
                    } else if ((remoteOpeResponse.getOpeType().equalsIgnoreCase("2")) && status == 1) {
                        isNotificationSend = true;
                        BDA.currentStatus = "2";
                    } else if ((remoteOpeResponse.getOpeType().equalsIgnoreCase("3")) && status == 1) {
                        isNotificationSend = true;
                        BDA.currentStatus = "3";
                    } else if ((remoteOpeResponse.getOpeType().equalsIgnoreCase("4")) && status == 1) {
                        isNotificationSend = true;
                        BDA.currentStatus = "4";
                    } else if ((remoteOpeResponse.getOpeType().equalsIgnoreCase("10")) && status == 1) {
                        isNotificationSend = true;
                        BDA.currentStatus = "2";
                    } else if ((remoteOpeResponse.getOpeType().equalsIgnoreCase("11")) && status == 1) {
                        isNotificationSend = true;
                        BDA.currentStatus = "3";
                    }
                } else {
                    // On this path the error code is the reported state. 10 and 11 map onto states
                    // 2 and 3, as on the other path.
                    if ((error == 1)) {
                        isNotificationSend = true;
                        BDA.currentStatus = "1";
                    } else if ((error == 2)) {
                        isNotificationSend = true;
                        BDA.currentStatus = "2";
                    } else if ((error == 3)) {
                        isNotificationSend = true;
                        BDA.currentStatus = "3";
                    } else if ((error == 4)) {
                        isNotificationSend = true;
                        BDA.currentStatus = "4";
                    } else if ((error == 5)) {
                        isNotificationSend = true;
                        BDA.currentStatus = "5";
                    } else if ((error == 10)) {
                        isNotificationSend = true;
                        BDA.currentStatus = "2";
                    } else if ((error == 11)) {
                        isNotificationSend = true;
                        BDA.currentStatus = "3";
                    } else if ((error > 100 && error < 202) ||
                            (Integer.parseInt(remoteOpeResponse.getOpeType()) > 100 && Integer.parseInt(remoteOpeResponse.getOpeType()) < 202) && remoteOpeResponse.getSerailNumber() != null && (remoteOpeResponse.getSerailNumber().startsWith("SRS-01") || remoteOpeResponse.getSerailNumber().startsWith("SRL-01"))) {
                        // Reached when error is 101 to 201 for any serial, or when the operation
                        // type is 101 to 201 on an SRS-01 or SRL-01 serial. Since && binds tighter
                        // than ||, the serial test covers only the second case. A serial matching
                        // none of the prefixes below gets no alert but still returns.
                        String succesMessage;
                        if (remoteOpeResponse.getSerailNumber() != null && remoteOpeResponse.getSerailNumber().startsWith("SRP-01")) {
                            /* Temperature values are offset by 101 */
                            ApacheUtils.printDebugLog(Log.DEBUG, "remote temprature " + error);
                            // Temperature arrives in the error code offset by 101. Above 151 the
                            // result is 151 minus error, which gives a negative value. For
                            // example, 121 gives 20 and 160 gives -9.
                            if (error > 151)
                                error = 151 - error;
                            else
                                error = error - 101;

                            // The cast applies to error * 9 before dividing, so the division is
                            // done in float. 20 gives 68, then 66 after subtracting 2. -9 gives
                            // 15.8, then 13.8.
                            float aFloatVal = (float) (error * 9) / 5 + 32;
                            aFloatVal = aFloatVal - 2;

                            // Readings below -58 are held at -58.
                            if (aFloatVal < (-58))
                                aFloatVal = -58;

                            // The cast truncates toward zero, so 13.8 is stored as 13.
                            error = (int) aFloatVal;
                            ApacheUtils.printDebugLog(Log.DEBUG, "remote temprature1 " + error);
                            // The converted value is stored in the Temprature field of the
                            // connected-device row.
                            appStorage.getDbhelper().updateCommanConnectedDeviceData("Temprature", error, remoteOpeResponse.getSerailNumber());

                            succesMessage = getSuccessMessage(Integer.parseInt(remoteOpeResponse.getOpeType()), remoteOpeResponse.getSerailNumber());
                            displayAlertSingleButton("Success", succesMessage, true);
                        } else if (remoteOpeResponse.getSerailNumber() != null && (remoteOpeResponse.getSerailNumber().startsWith("SRS-01") || remoteOpeResponse.getSerailNumber().startsWith("SRL-01"))) {
                            if (remoteOpeResponse.getOpeType().equalsIgnoreCase("99")) {

                                // For a status reply the intensity comes back in the error code.
                                // For example, 151 stores 50.
                                error = error - 101;

                                succesMessage = getSuccessMessage(Integer.parseInt(remoteOpeResponse.getOpeType()), remoteOpeResponse.getSerailNumber());
                                if (home_screen_device_alias != null && home_screen_device_alias.length() > 0)
                                    succesMessage = Messages.getAlisWithMessage(false, home_screen_device_alias, succesMessage);
                            } else {
                                // For a set-intensity request the level is taken from the
                                // operation type, not the error. For example, 126 stores 25.
                                error = Integer.parseInt(remoteOpeResponse.getOpeType()) - 101;

                                ServerMessages serverMessages1 = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_alert_remote_operation_set_intensity");
                                if (home_screen_device_alias != null && home_screen_device_alias.length() > 0)
                                    succesMessage = Messages.getAlisWithMessage(false, home_screen_device_alias, serverMessages1.getValueDevice());
                                else
                                    succesMessage = serverMessages1.getValueDevice();
                            }
                            // The level is stored in the Intensity field that setCurrentIntensity
                            // reads.
                            appStorage.getDbhelper().updateCommanConnectedDeviceData("Intensity", error, remoteOpeResponse.getSerailNumber());
                            displayAlertSingleButton("Success", succesMessage, true);
                        }

                        if (isNotificationSend)
                            updateBroadCastErroCode("com.pelmeren.hickorysmart.ACTION_STATUS", "");
                        else
                            manageStatus(false);
                        // Value replies end here, after the status redraw and before the generic
                        // handling below.
                        return;
                    }
                    // These codes carry the device state rather than a failure, so they are reset
                    // to 0 and reported as success below.
                    if ((error == 1)
                            || (error == 2)
                            || (error == 3)
                            || (error == 4)
                            || (error == 5)) {
                        error = 0;
                    } else if ((error == 10)) {
                        error = 0;
                    } else if ((error == 11)) {
                        error = 0;
                    }
                }

                // On the first path error is never reset, so a reply to operation 1 to 4 with
                // error 3 still marks state 3 here.
                if (((remoteOpeResponse.getOpeType().equalsIgnoreCase("1")) || (remoteOpeResponse.getOpeType().equalsIgnoreCase("2"))
                        || (remoteOpeResponse.getOpeType().equalsIgnoreCase("3")) || (remoteOpeResponse.getOpeType().equalsIgnoreCase("4")) || (remoteOpeResponse.getOpeType().equalsIgnoreCase("99")))
                        && (error == 3)) {
                    isNotificationSend = true;
                    BDA.currentStatus = "3";
                }

                // Failure codes 52, 53, 63, 64, 66 and 67 still report a state. Any other code
                // leaves currentStatus as it was. Either way a broadcast is then attempted.
                if (!isNotificationSend) {
                    if ((error == 52)) {
                        BDA.currentStatus = "2";
                    } else if ((error == 53)) {
                        BDA.currentStatus = "1";
                    } else if ((error == 63)) {
                        BDA.currentStatus = "1";
                    } else if ((error == 64)) {
                        BDA.currentStatus = "2";
                    } else if ((error == 66)) {
                        BDA.currentStatus = "2";
                    } else if ((error == 67)) {
                        BDA.currentStatus = "1";
                    }
                    isNotificationSend = true;
                }

                // This method never clears currentStatus, so a value left by an earlier response
                // also allows the broadcast.
                if ((isNotificationSend) && BDA.currentStatus != null && BDA.currentStatus.length() > 0)
                    updateBroadCastErroCode("com.pelmeren.hickorysmart.ACTION_STATUS", "");
                else
                    manageStatus(false);
                String title = "";
                String message = "";
                // Example: error 0 for opeType 3 on an SRB-44 gives Success with the open text.
                if (error == 0) {
                    title = "Success";
                    message = getSuccessMessage(Integer.parseInt(remoteOpeResponse.getOpeType()), remoteOpeResponse.getSerailNumber());
                } else {
                    title = "Remote Operation Failed";
                    // These failures are shown only as a short toast, and the method returns
                    // without an alert dialog.
                    if ((error == 52) ||
                            (error == 53) ||
                            (error == 63) ||
                            (error == 64) ||
                            (error == 66) ||
                            (error == 67)) {
                        if ((error == 52) || (error == 53)) {
                            message = Messages.getRemoteOperationMessages(error, false, remoteOpeResponse.getSerailNumber(), this);
                        } else if ((error == 63) || (error == 64)) {
                            message = Messages.getRemoteOperationMessages(error, true, remoteOpeResponse.getSerailNumber(), this);
                        } else if ((error == 66) || (error == 67)) {
                            message = Messages.getRemoteOperationMessages(error, true, remoteOpeResponse.getSerailNumber(), this);
                        }
                        ApacheUtils.showToast(this, message, Toast.LENGTH_SHORT);
                        return;
                    } else if (remoteOpeResponse.getSerailNumber() != null && remoteOpeResponse.getSerailNumber().startsWith("SRB-44")) {
                        // On SRB-44, every failure except 62 offers a retry of the same operation.
                        // 62 shows the kMsgAlertTwoConsecutiveFailed text with no retry.
                        if (error != 62) {
                            ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgAlertPleaseRetryOrOperateDoorManually");
                            // The retry sends the same operation type again through
                            // askRemoteOperation.
                            showRetryDialog(serverMessages.getHeader(), serverMessages.getValue(), remoteOpeResponse.getOpeType());
                            return;
                        } else {

                            title = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgAlertTwoConsecutiveFailed").getHeader();
                            message = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgAlertTwoConsecutiveFailed").getValue();
                        }
                    } else {
                        // error is unchanged on this path, so parsing the raw string again yields
                        // the same code.
                        message = Messages.getRemoteOperationMessages(Integer.parseInt(remoteOpeResponse.getError()), false, remoteOpeResponse.getSerailNumber(), this);
                    }
                }
                // A null or blank message shows no dialog.
                if (message != null && message.trim().length() > 0)
                    displayAlertSingleButton(title, message, true);
            }
        } else {
            if (BDA != null && BDA.isConnected())
                updateBroadCastErroCode("com.pelmeren.hickorysmart.ACTION_STATUS", "");
            else
                manageStatus(false);
            // Without a response, the status string itself is passed as the alert code.
            DisplayALertRemote(remoteOpeResponse.getErrorTitle(), remoteOpeResponse.getErrorMeg(), false, remoteOpeResponse.getStauts());
        }

    }

    private void showRetryDialog(String tile, String meg, final String operationCode) {


        // get returns null for an absent key, hence the null checks before unboxing. Any one true
        // flag clears all three and dismisses the progress indicator before the dialog appears.
        if( htKeyValue != null && (htKeyValue.get("AuditTrail") != null && htKeyValue.get("AuditTrail") ||
                htKeyValue.get("Settings") != null && htKeyValue.get("Settings") ||
                htKeyValue.get("AccessCode") != null && htKeyValue.get("AccessCode")) ) {

            htKeyValue.clear();
            dismissProgress();
        }

        warningDialog = new Dialog(this,
                R.style.DialogActivity);
        warningDialog.setContentView(R.layout.activity_dialog);
        // Not cancelable, so the user must pick Retry or the second button.
        warningDialog.setCancelable(false);
        TextView txtTitle = (TextView) warningDialog.findViewById(R.id.dialog_title);

        TextView txtMessage = (TextView) warningDialog.findViewById(R.id.dialog_content);

        Button btnOk = (Button) warningDialog.findViewById(R.id.dialog_btn_ok);
        btnOk.setText("Retry");
        Button btnDetail = (Button) warningDialog.findViewById(R.id.dialog_btn_cancel);

        txtTitle.setText(tile);
        txtMessage.setText(meg);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listeners read the warningDialog field at click time, so if a newer dialog
                // was created meanwhile, that one is cancelled.
                warningDialog.cancel();
                appStorage.setScanAllow(false);
                if (BDA != null) {
                    // The code is stored in the static opeType before resending. Nothing is sent
                    // if BDA is null.
                    opeType = operationCode;
                    BDA.askRemoteOperation("remoteoperation", opeType, true);
                }
            }
        });

        btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                warningDialog.cancel();
                onBackPressed();
            }
        });

        warningDialog.show();
    }

    private String getSuccessMessage(int strCode, String deviceSerialNumber) {
        String succesMessage = "";
        if (deviceSerialNumber != null) {
            ServerMessages serverMessagesOpen = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_alert_remote_operation_open");
            ServerMessages serverMessagesLock = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_alert_remote_operation_unlock");
            ServerMessages serverMessagesClose = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_alert_remote_operation_close");
            ServerMessages serverMessagesNonLock = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_alert_remote_operation_lock");
            // Codes 1 and 3 share text, as do 2 and 4. SRB-44 and SRG-01 get the open and close
            // texts. Other serials get the texts stored under the unlock and lock keys
            // respectively. Unknown codes give an empty string.
            if (strCode == 1) {
                if (deviceSerialNumber.startsWith("SRB-44") || deviceSerialNumber.startsWith("SRG-01"))
                    succesMessage = serverMessagesOpen.getValue();
                else
                    succesMessage = serverMessagesLock.getValue();
            } else if (strCode == 2) {
                if (deviceSerialNumber.startsWith("SRB-44") || deviceSerialNumber.startsWith("SRG-01"))
                    succesMessage = serverMessagesClose.getValue();
                else
                    succesMessage = serverMessagesNonLock.getValue();
            } else if (strCode == 3) {
                if (deviceSerialNumber.startsWith("SRB-44") || deviceSerialNumber.startsWith("SRG-01"))
                    succesMessage = serverMessagesOpen.getValue();
                else
                    succesMessage = serverMessagesLock.getValue();
            } else if (strCode == 4) {
                if (deviceSerialNumber.startsWith("SRB-44") || deviceSerialNumber.startsWith("SRG-01"))
                    succesMessage = serverMessagesClose.getValue();
                else
                    succesMessage = serverMessagesNonLock.getValue();
            } else if (strCode == 99) {
                ServerMessages serverMessages5 = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_alert_remote_operation_status");
                succesMessage = serverMessages5.getValue();
            } else if (strCode == 10) {
                ServerMessages serverMessages5 = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_alert_remote_operation_on");
                succesMessage = serverMessages5.getValue();
                // Only these two texts have the $SRDevice$ placeholder replaced.
                succesMessage = succesMessage.replace("$SRDevice$", "SR Device");
            } else if (strCode == 11) {
                ServerMessages serverMessages5 = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_alert_remote_operation_off");
                succesMessage = serverMessages5.getValue();
                succesMessage = succesMessage.replace("$SRDevice$", "SR Device");
            } else if (strCode == 61) {//Temprature
                ServerMessages serverMessages5 = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_alert_remote_operation_temprature");
                succesMessage = serverMessages5.getValue();
            }
        }
        // The alias is applied even when the serial is null or the code is unknown.
        if (home_screen_device_alias != null && home_screen_device_alias.length() > 0)
            succesMessage = Messages.getAlisWithMessage(false, home_screen_device_alias, succesMessage);
        return succesMessage;
    }


    private void deviceNotFoundMessage() {
        // Cleared on every call, including when the message is suppressed.
        opeType = "";
        // While the user is submitting an issue from HelpActivity, the message is only logged.
        // Otherwise the flag is cleared here.
        if (appStorage.isClickSubmitIssueClick && (currentActivityContext != null && currentActivityContext instanceof HelpActivity))
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SecuremoteSmart", "Don't show message bcz user click on submit issue");
        else {
            appStorage.isClickSubmitIssueClick = false;
            // All message texts are looked up before a branch is chosen, because several branches
            // share the proxy_error_73 header.
            ServerMessages deviceFoundMessage = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_alert_device_not_found");
            ServerMessages proxy_error_73 = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "proxy_error_73");
            ServerMessages proxy_error_74 = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "proxy_error_74");
            ServerMessages proxy_error_75 = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "proxy_error_75");
            String message = "";
            // The actor's logical name decides whether the alias form of the message is used.
            if (BDA.getLogicalName() != null && BDA.getLogicalName().length() > 0) {
                message = Messages.getAlisWithMessage(false, BDA.getLogicalName(), deviceFoundMessage.getValueDevice());
                // A pending proxy error 73, 74 or 75 replaces the text and is consumed once. It
                // stays pending when the device has no logical name.
                if (appStorage.isErrorMsgProxy) {
                    appStorage.isErrorMsgProxy = false;
                    if (appStorage.errorCodeProxy == 73)
                        message = Messages.getAlisWithMessage(false, BDA.getLogicalName(), proxy_error_73.getValueDevice());
                    else if (appStorage.errorCodeProxy == 74)
                        message = Messages.getAlisWithMessage(false, BDA.getLogicalName(), proxy_error_74.getValueDevice());
                    else if (appStorage.errorCodeProxy == 75)
                        message = Messages.getAlisWithMessage(false, BDA.getLogicalName(), proxy_error_75.getValueDevice());
                }
            } else
                message = deviceFoundMessage.getValueDevice();

            // Checked in this order: a pending isconnect wins over the failure count, which wins
            // over the operation retry. Each of the first two is reset when used.
            if (isconnect) {
                isconnect = false;
                showRetryBLECommandDialog(proxy_error_73.getHeader(), message, "");
            } else if (appStorage.bleConnectionCounter >= 3) {
                // The failure counter resets when the Bluetooth reset alert is shown, so the next
                // three misses show it again.
                appStorage.bleConnectionCounter = 0;
                deviceFoundMessage = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_alert_device_not_found_bluetooth_reset");
                message = Messages.getAlisWithMessage(false, BDA.getLogicalName(), deviceFoundMessage.getValue());

                displayAlertSingleButton(deviceFoundMessage.getHeader(), message, true);
            } else if (currentActivityContext != null && currentActivityContext instanceof SecuRemoteSmart && BDA.OperationType != null && BDA.OperationType.length() > 0 && (BDA.OperationType.equalsIgnoreCase("Status") || BDA.OperationType.equalsIgnoreCase("Lock") || BDA.OperationType.equalsIgnoreCase("Unlock"))) {
                // A Status, Lock or Unlock that failed on the home screen offers a retry of that
                // same command.
                showRetryBLECommandDialog(proxy_error_73.getHeader(), message, BDA.OperationType);
            } else {
                // Every branch except the Bluetooth reset uses the proxy_error_73 header.
                displayAlertSingleButton(proxy_error_73.getHeader(), message, true);
            }
        }
    }

    private void intGoogleClient(final String serailNum) {
        // Construction and Intialize always run on the main thread. runOnUiThread runs them at
        // once when already on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IntGoogleApiClient intGoogleApiClient = new IntGoogleApiClient(SecuRemoteSmart.this, serailNum);
                intGoogleApiClient.Intialize();
            }
        });
    }

    private void displayAlertSingleButton(String title, String msg, boolean isalert) {
        // While DfuActivity is current, only an alert titled "Error 258" is shown. All others are
        // dropped.
        if (currentActivityContext != null && currentActivityContext instanceof DfuActivity) {
            if (appStorage.isAppRunning() && title != null && title.equalsIgnoreCase("Error 258")) {
                Intent notificationActivityIntent = new Intent(this, DialogActivity.class);
                notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notificationActivityIntent.putExtra("Title", title);
                notificationActivityIntent.putExtra("Content", msg);
                notificationActivityIntent.putExtra("isSingleButton", isalert);
                startActivity(notificationActivityIntent);
            }
            return;
        }
        // Alerts are dropped when the app is not running. The flag clearing matches
        // showRetryDialog.
        if (appStorage.isAppRunning()) {
            if( htKeyValue != null && (htKeyValue.get("AuditTrail") != null && htKeyValue.get("AuditTrail") ||
                    htKeyValue.get("Settings") != null && htKeyValue.get("Settings") ||
                    htKeyValue.get("AccessCode") != null && htKeyValue.get("AccessCode")) ) {

                htKeyValue.clear();
                dismissProgress();
            }
            Intent notificationActivityIntent = new Intent(this, DialogActivity.class);
            notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationActivityIntent.putExtra("Title", title);
            notificationActivityIntent.putExtra("Content", msg);
            notificationActivityIntent.putExtra("isSingleButton", isalert);
            startActivity(notificationActivityIntent);
        }
    }

    private void playSound(int SelectedPos) {
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Request codes returned to this screen; 27 is only logged.
		switch (requestCode) {
			case 27:
				ApacheUtils.printDebugLog(Log.WARN, "finger request");
				break;
			case 3333:
				boolean isNotShowRssi;
				if (resultCode == RESULT_OK) {
					if (data != null) {
						// notshowrssialert true stores IsAllowToShowAlert 0, so the RSSI alert
						// then needs a move from 40 or less to above 70. false stores 1, which
						// shows it on every reading above 70.
						isNotShowRssi = data.getBooleanExtra("notshowrssialert", false);
						appStorage.getDbhelper().updateCommanConnectedDeviceData("IsAllowToShowAlert", isNotShowRssi ? 0 : 1, home_screen_device_name);

					}
				}
				break;
			case 2001:
				// When Bluetooth is enabled from the request, the pad list is reloaded and
				// background scanning restarted.
				if (resultCode == RESULT_OK) {
					padlockManageServiceList(true);
				}
				break;

			case 4444:
				if (resultCode == RESULT_OK) {
					// A successful login refreshes the login and logout menu items.
					updateNavigationMenu();
				}
				break;
			case 9999:
				if (resultCode == RESULT_CANCELED) {
					// The stored value is a Boolean, so it is checked for null before unboxing.
					if (htKeyValue != null && htKeyValue.get("Settings") != null && htKeyValue.get("Settings")) {
						dismissProgress();
					}
					if (htKeyValue != null)
						htKeyValue.clear();
				}
				// This runs for any result code, so navigation continues whenever the admin has
				// been validated and a check was requested.
				if (appStorage.isAdminValidated() && appStorage.isCheckValidation) {
					gotoScreen();
				}
				break;
			case 10001:
				// Returning from the device list refreshes the badges and the paired state for
				// every result code.
				initBadge(false);
				if (BDA != null) {
					BDA.setPaired(appStorage.getDbhelper().isPaired(home_screen_device_name));
				}
				if (resultCode == RESULT_OK) {
					// With RESULT_OK this request expects a non-null intent that carries extras. A
					// missing flag reads as false.
					Boolean isBridge = data.getExtras().getBoolean("isbridge");
					if (isBridge) {
						onBackPressed();
					} else {
						final Boolean updateuserlist = data.getExtras().getBoolean("ischange");

						if (updateuserlist) {
							appStorage.isCalibrationAfterAutoFirmwareUpgrade = false;
							opeType = "";

							// The actor is rebuilt before the screen, the status and the
							// listeners, because those steps use BDA.
							makeBDA();
							initScreen(true, true, true);
							showSRNetworkAndSRDeviceStatus(false,500);
							setListener();
							componentManagement(home_screen_device_name);
							if (appStorage.isCalledBackgroundWebService)
								appStorage.callWebService();
						} else {

							// With no change, only the battery is redrawn.
							showBattery();
						}
					}
				}
				break;
			case 10003:
				// Devices whose names start with these prefixes skip the refresh and the Nest
				// re-initialisation.
				if(!home_screen_device_name.startsWith("SRB-33") && !home_screen_device_name.startsWith("SRE-01") && !home_screen_device_name.startsWith("SRE-02")) {
					// The screen is rebuilt without a new adapter, so the current pages are kept.
					initScreen(true, false, true);
					if (appStorage.isNestLogin() && appStorage.getNestUpdate()!=null && !appStorage.getNestUpdate().isAuthSuccess) {
						if(appStorage.getNestUpdate().isNestCameraEnable || appStorage.getNestUpdate().isThermostateEnable || appStorage.getNestUpdate().isProtectEnable)
							appStorage.getNestUpdate().initializeNest();
					}
					showSRNetworkAndSRDeviceStatus(false,100);
				}

				break;
			case 10004:
				// Returning from users or settings redraws the lock status of a connected device.
				showStatus();
				break;
			case 10005:
				if (resultCode == RESULT_OK) {
					// The serial passed to CheckPermission comes back, so the location client
					// starts for the same device.
					if (data != null && data.getExtras() != null) {
						String serialNumber = data.getStringExtra("setlocationserialnumber");

						if (serialNumber != null && serialNumber.length() > 0) {
							intGoogleClient(serialNumber);
						}
					}
				}
				break;
			case 10019:
				// The name settings screen may have changed the static alias, so the label is
				// redrawn from it.
				txtLogicalName.setText(home_screen_device_alias);
				break;
		}
	}

	private void showStatus() {
		if (BDA != null && BDA.isConnected()) {
			// While a local operation is still spinning and the connection is not finished, no
			// status check is started. Otherwise the current status is checked again.
			if ((mb_is_spinning && BDA.isLocalOpeRunning() && !BDA.isConectionDone)) {
				return;
			} else {
				BDA.checkLockStatus(BDA.currentStatus);
			}
		}

	}

	public void currentActivity(Class activityVar, boolean isForced, byte[] value) {
		byte labTemp = 0;
		// A packet starting with 0x0F is a hardware configuration report. It is read at indexes 2
		// to 5, so such a packet must be at least 6 bytes long.
		if (value != null && value.length > 0 && value[0] == (byte) 0x0F) {
			SharedPreferences.Editor pedit = appStorage.getPreferences().edit();
			labTemp = value[2];
			boolean isHumiditySensorOnApp = appStorage.getPreferences().getBoolean("isHumiditySensorOn", false);
			boolean isHumiditySensorOnMobile;
			// Only the exact byte 0x01 counts as on. Any other value switches the stored flag off.
			if (labTemp == 0x01 || labTemp == (byte) 0x01) {
				pedit.putBoolean("isHumiditySensorOn", true);
				isHumiditySensorOnMobile = true;
			} else {
				pedit.putBoolean("isHumiditySensorOn", false);
				isHumiditySensorOnMobile = false;
			}

			boolean isMotionSensorOnApp = appStorage.getPreferences().getBoolean("isMotionSensorOn", false);
			boolean isMotionSensorOnMobile;
			labTemp = value[4];
			if (labTemp == 0x01 || labTemp == (byte) 0x01) {
				pedit.putBoolean("isMotionSensorOn", true);
				isMotionSensorOnMobile = true;
			} else {
				pedit.putBoolean("isMotionSensorOn", false);
				isMotionSensorOnMobile = false;
			}

			labTemp = value[3];
			// The signed byte is widened to an int before it is stored. A raw byte 0xF6 is saved
			// as -10, not 246.
			pedit.putInt("TxPowerValue", labTemp);
			labTemp = value[5];
			pedit.putInt("AntennaValue", labTemp);
			pedit.apply();

			// The hardware configuration packet is forwarded only when the screen passed in is
			// DevKitSettingsActivity.
			if (value[0] == (byte) 0x0F) {
				if (activityVar == DevKitSettingsActivity.class) {
					broadcastUpdatewithValue("com.pelmeren.hickorysmart.ACTION_DEVKIT_OPERATION_HARDWARE_CONFIGURATION", value);
				}
			}
			
			/* refresh screen if a sensor was switched on/off */
			if ((isHumiditySensorOnApp != isHumiditySensorOnMobile) || (isMotionSensorOnApp != isMotionSensorOnMobile)) {
				// The old flags were read before apply(), so this compares the previous state with
				// the new packet. The screen is rebuilt only when a sensor was actually switched
				// on or off.
				initScreen(true, false, true);
			}
		} else {

			// For a null or empty packet, labTemp stays 0 and no screen below that needs a nonzero
			// code is updated. The proximity screen is updated whatever the first byte is.
			if (activityVar != SecuRemoteSmart.class) {
				if (value != null && value.length > 0) {
					labTemp = value[0];
				}
				// Each devkit screen takes only packets whose first byte is its own code: 5 relay,
				// 2 solenoid, 3 motor, 8 status, 1 temperature, 4 light, 6 accelerometer, 12
				// humidity, 13 water, 14 battery and 10 motion.
				if (activityVar == RelayScreenActivity.class) {
					if (labTemp == 5) {
						RelayScreenActivity.updateStatus(isForced, value);
					}
				} else if (activityVar == SolenoidScreenActivity.class) {
					if (labTemp == 2) {
						SolenoidScreenActivity.updateStatus(isForced, value);
					}
				} else if (activityVar == MotorScreenActivity.class) {
					if (labTemp == 3) {
						MotorScreenActivity.updateStatus(isForced, value);
					}
				} else if (activityVar == StatusScreenActivity.class) {
					if (labTemp == 8) {
						StatusScreenActivity.updateStatus(isForced, value);
						FragmentHome.updateStatus(isForced, value);
					}
				} else if (activityVar == TemperatureScreenActivity.class) {
					if (labTemp == 1) {
						TemperatureScreenActivity.updateStatus(isForced, value);
					}
				} else if (activityVar == LightScreenActivity.class) {
					if (labTemp == 4) {
						LightScreenActivity.updateStatus(isForced, value);
					}
				} else if (activityVar == AccelerometerScreenActivity.class) {
					if (labTemp == 6) {
						AccelerometerScreenActivity.updateStatus(isForced, value);
					}
				} else if (activityVar == ProximityScreenAcitivty.class) {
					ProximityScreenAcitivty.updateStatus(isForced, value);
				} else if (activityVar == HumiditySensorScreenActivity.class) {
					if (labTemp == 12) {
						HumiditySensorScreenActivity.updateStatus(isForced, value);
					}
				} else if (activityVar == WaterSensorScreenActivity.class) {
					if (labTemp == 13) {
						WaterSensorScreenActivity.updateStatus(isForced, value);
					}
				} else if (activityVar == BatteryScreenActivity.class) {
					if (labTemp == 14) {
						BatteryScreenActivity.updateStatus(isForced, value);
					}
				} else if (activityVar == MotionScreenActivity.class) {
					if (labTemp == 10) {
						MotionScreenActivity.updateStatus(isForced, value);
					}
				} else if (Utils.getTimer() != null) {
					Utils.getTimer().cancel();
				}
	   		} else {
				if (Utils.getTimer() != null) {
					Utils.getTimer().cancel();
				}
			}
		}
	}

	public void commanWarningDialog(String title, String message){
		warningDialog = new Dialog(SecuRemoteSmart.this, R.style.DialogActivity);
		warningDialog.setContentView(R.layout.activity_dialog);
		warningDialog.setCancelable(false);

		TextView txtTitle = (TextView) warningDialog.findViewById(R.id.dialog_title);
		TextView txtMessage = (TextView) warningDialog.findViewById(R.id.dialog_content);
		Button btnOk = (Button) warningDialog.findViewById(R.id.dialog_btn_ok);
		btnOk.setText("Yes");
		Button btnDetail = (Button) warningDialog.findViewById(R.id.dialog_btn_cancel);
		btnDetail.setText("No");
		txtTitle.setText(title);
		txtMessage.setText(message);

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				warningDialog.cancel();
				// The spinner starts before BatteryReplace is queued.
				startSpin();
				OperationQueueModel model = new OperationQueueModel();
				model.setOperationName("BatteryReplace");

				// The operation is always queued. Communication starts here only when no local
				// operation is running.
				BDA.operationQueue.add(model);
				if (BDA != null && !BDA.isLocalOpeRunning()) {
					BDA.deviceIsReadyForCommunication("BatteryReplace", null);
				}
			}
		});

		btnDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				warningDialog.cancel();

			}
		});

		warningDialog.show();
	}

	private void showNavigateDialog(String title, String message, final String typenavi) {

		dialog = new Dialog(SecuRemoteSmart.this, R.style.DialogActivity);

		dialog.setContentView(R.layout.activity_dialog);

		dialog.setCancelable(false);

		// This flag stays true until one of the two buttons is pressed, because the dialog cannot
		// be cancelled any other way.
		isNavDialogShowing = true;

		TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView txtMessage = (TextView) dialog.findViewById(R.id.dialog_content);
		Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		Button btnDetail = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
		txtTitle.setText(title);
		txtMessage.setText(message);
		btnDetail.setText(getString(R.string.smart_cancel));
		btnOk.setText(getString(R.string.smart_navigate));
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The remote operation service is stopped before navigating, so the new screen
				// does not run alongside it.
				appStorage.isRemoteOperationInProgress = false;
				boolean isBleScanService = appStorage.isServiceRunning(RemoteOperationService.class);
				if (isBleScanService) {
					try {
						if (BDA != null && BDA.remoteOpeServiceIntent != null) {
							stopService(BDA.remoteOpeServiceIntent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// For a swipe, the disconnect timer broadcast is sent before the pager moves.
				if (typenavi.equalsIgnoreCase("AllowSwipe")) {

					updateBroadCast("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", home_screen_device_name);

				}
				dialog.cancel();
				// gotoNavigate runs after the dialog closes and the remote operation flag is
				// cleared.
				gotoNavigate(typenavi);
				isNavDialogShowing = false;
				if (BDA != null) {
					// The intent is cleared after the service has been stopped, so later teardown
					// does not stop it again.
					BDA.remoteOpeServiceIntent = null;
					// ACTION_STATUS makes the receiver redraw the status for the device now shown.
					BDA.broadcastUpdate("com.pelmeren.hickorysmart.ACTION_STATUS");
				}

			}
		});

		btnDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				isNavDialogShowing = false;
			}
		});

		dialog.show();

	}

	private void gotoNavigate(String typenavi) {
		// Camera fetching stops on every navigation request, including types that match no branch.
		MjpegView.isAllowFetchingCamera = false;
		if (typenavi.equalsIgnoreCase("SetupSRProduct")) {
			Intent intentSetup = new Intent(this, AddSRDeviceScreen.class);
			intentSetup.putExtra("isalreadyaddedsrdevice", true);
			intentSetup.putExtra("BackButton", true);
			// SetupSRProduct opens the add-device screen marked as already added, with a back
			// button.
			startActivityForResult(intentSetup, 2222);

		} else if (typenavi.equalsIgnoreCase("Devices")) {
			Intent iHomeDevices = new Intent(SecuRemoteSmart.this, SRDeviceListActivity.class);
			iHomeDevices.putExtra("forbridge", false);
			startActivityForResult(iHomeDevices, 10001);

		} else if (typenavi.equalsIgnoreCase("Users") || typenavi.equalsIgnoreCase("AccessCode") || typenavi.equalsIgnoreCase("AuditTrail")
				|| typenavi.equalsIgnoreCase("Settings")) {
			// The table holds exactly one key, the section last requested. The RESULT_CANCELED
			// branch of request 9999 reads "Settings" from it to decide whether to dismiss the
			// progress indicator.
			htKeyValue.clear();
			htKeyValue.put(typenavi, true);
			checkValidationRequired(typenavi);
		} else if (typenavi.equalsIgnoreCase("ThirdPartyProduct")) {
			Intent intent = new Intent(this, DeveloperOptionsActivity.class);
			intent.putExtra("MenuCall", true);
			// The third-party and help screens return under 10003. For non-bridge devices the
			// screen is rebuilt on return.
			startActivityForResult(intent, 10003);
		} else if (typenavi.equalsIgnoreCase("Help")) {
			Intent sndMsgIntent2 = new Intent(this, HelpActivity.class);
			startActivityForResult(sndMsgIntent2, 10003);
		} else if (typenavi.equalsIgnoreCase("DeviceName")) {
			Intent nameIntent = new Intent(SecuRemoteSmart.this, SRDeviceNameSettings.class);
			nameIntent.putExtra("isFromHome", true);
			startActivityForResult(nameIntent, 10019);
		} else if (typenavi.equalsIgnoreCase("AllowSwipe")) {
			// nextMoveBy is a page offset. From page 2 with nextMoveBy = -1 the pager moves to
			// page 1.
			pager.setCurrentItem(pager.getCurrentItem() + nextMoveBy);
		} else if (typenavi.equalsIgnoreCase("AcceptInvitation")) {
			Intent intent = new Intent(this, AcceptInvitationCodeScreen.class);
			startActivity(intent);
		} else if (typenavi.equalsIgnoreCase("SRAppSettings")) {
			Intent intent = new Intent(this, SRSmartAppSettingsActivity.class);
			// App settings return under 5555.
			startActivityForResult(intent, 5555);

		} else if (typenavi.equalsIgnoreCase("Login")) {
			Intent validateAdminIntent = new Intent(this, ValidateAdminDetails.class);
			// Login returns under 4444, which refreshes the menu on success.
			startActivityForResult(validateAdminIntent, 4444);
		}

	}



	private void updateBroadCast(String action, String value) {
		try {

			Intent intent = new Intent(action);
			// The value travels in the type extra.
			intent.putExtra("type", value);
			// Broadcast failures are caught here. updateBroadCastErroCode and
			// broadcastUpdatewithValue do not catch them.
			sendBroadcast(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void updateBroadCastErroCode(String action, String value) {

		// The value travels in the errorCode extra that updateSmartReceive reads, so this is how
		// the screen signals its own receiver. For example, ACTION_STATUS with an empty code
		// redraws the status.
		Intent intent = new Intent(action);
		intent.putExtra("errorCode", value);
		sendBroadcast(intent);
	}

	private void broadcastUpdatewithValue(final String action, byte[] value) {
		// The packet travels in the devkitdata extra, the key updateSmartReceive reads.
		final Intent intent = new Intent(action);
		intent.putExtra("devkitdata", value);
		sendBroadcast(intent);
	}

	private void completeDisconnect() {
		// The idle connection timer is stopped first, so it cannot fire during teardown.
		if (Utils.getTimer() != null) {
			Utils.getTimer().cancel();
		}

		try {
			// Disconnect comes first, then the optional cache refresh, then close. The refresh
			// needs the handle before close() releases it.
			if (BDA.getmBluetoothGatt() != null) {
				BDA.getmBluetoothGatt().disconnect();

				if (appStorage.isBleCacheClear) {
					refreshDeviceCache(BDA.getmBluetoothGatt());
				}
				BDA.getmBluetoothGatt().close();

				// The disconnect-timer broadcast is sent only when a GATT handle existed.
				updateBroadCast("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", home_screen_device_name);
			}
		} catch (Exception e) {

		}
		// This runs outside the try, so BDA must be non-null when completeDisconnect is called.
		BDA.setmBluetoothGatt(null);
		// The fail timer and its task are cancelled together, and only when both exist.
		if (BDA != null && BDA.failerTask != null && BDA.failTimer != null) {
			BDA.failerTask.cancel();
			BDA.failTimer.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		// The base class handles the back press first. The cleanup below still runs, and finish()
		// closes the activity at the end.
		super.onBackPressed();
		appStorage.checkSRAppState = false;
		Utils.setDeviceData(null);
		appStorage.isRemoteOperationInProgress = false;
		if (BDA != null) {
			// The actor is pointed back at the home device before its MAC is looked up, because
			// the lookup uses the actor's serial number.
			if (!home_screen_device_name.equalsIgnoreCase(BDA.getDeviceSerialNumber())) {
				BDA.setDeviceSerialNumber(home_screen_device_name);
			}
			BDA.setDeviceMacAddress(appStorage.getDbhelper().getMacFromSerailNumber(BDA.getDeviceSerialNumber()));

			BDA.setConnected(false);
			BDA.remoteOpeServiceIntent = null;
			appStorage.setScanAllow(false);
			BDA.scanDeviceObject(false, false);
			BDA.isConnectUsingSRO = false;
			// performDisconnectBLE(false) runs after scanning has stopped and the SRO flag is
			// cleared.
			BDA.performDisconnectBLE(false);

		}
		appStorage.setPadLockGeneralScanning(false);
		try {
			// Failures in the teardown are ignored, so the receivers are still removed and
			// finish() still runs.
			destroyBDA();
			// The remote operation service is stopped only when it is running.
			boolean isRemoteServiceRunning = appStorage.isServiceRunning(RemoteOperationService.class);
			if (isRemoteServiceRunning) {
				Intent remoteService = new Intent(SecuRemoteSmart.this, RemoteOperationService.class);
				stopService(remoteService);
			}

			manageStatus(false);

		} catch (Exception ex) {

		}
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SecuRemoteSmart", "SR App Closed.");
		// Receivers are removed before finish, so late broadcasts do not reach a closing screen.
		removeBrocaster();

		Utils.REMOTE_DEVICE_SERIAL_NUMBER = "";
		Utils.CURRENT_SERIAL_NUMBER = "";
		opeType = "";
		if (htKeyValue != null) {
			htKeyValue.clear();
		}
		// appGoesInBackground runs just before finish, after all receivers are gone.
		appStorage.appGoesInBackground();
		finish();

	}

	@SuppressLint("NewApi")
	private void destroyBDA() {
		// The LPC upgrade flag, pad serial and both characteristic caches are reset before any
		// connection is closed.
		appStorage.isLPCFirmwareUpgrade = false;
		Utils.setpadserial("null");
		Utils.setChar2c08Data(new Hashtable<>());
		Utils.setChar2c08ChildData(new Hashtable<>());
		if (BDA != null && BDA.isSoundPlay()) {

			BDA.setSoundPlay(false);
			// The disconnect sound plays only once, because the flag is cleared before the
			// connections are torn down.
			playSound(R.raw.disconnect);
		}
		// The home actor is closed first, then every actor in the connected table.
		completeDisconnect();
		if (Utils.getHashconnectedbda() != null && Utils.getHashconnectedbda().size() > 0) {

			Enumeration e = Utils.getHashconnectedbda().keys();

			// Each connected actor is closed in its own try. A failure on one device does not stop
			// the remaining ones from being closed and cleared.
			while (e.hasMoreElements()) {
				Object object = e.nextElement();

				PelmerenDeviceActor bda = Utils.getHashconnectedbda().get(object);
				BluetoothGatt mbluetoothgatt = bda.getmBluetoothGatt();
				if (mbluetoothgatt != null) {
					try {
						mbluetoothgatt.disconnect();
						if (appStorage.isBleCacheClear) {
							refreshDeviceCache(mbluetoothgatt);
						}
						mbluetoothgatt.close();
						bda.setmBluetoothGatt(null);
						// Every closed device sends the disconnect-timer broadcast with the home
						// device's serial number, not its own.
						updateBroadCast("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", home_screen_device_name);
					} catch (Exception ignored) {

					}
				}

			}

		}

	}

	@Override
	protected void onDestroy() {
		// removeBrocaster catches the IllegalArgumentException from unregistering a receiver
		// twice, so running it again after onBackPressed does not throw.
		removeBrocaster();
		super.onDestroy();
	}

	private void removeBrocaster() {
		try {
			// The home actor is disconnected before the receivers are removed.
			if (BDA != null) {
				// The retry count is reset before disconnecting, so the disconnect does not start
				// with a leftover count.
				BDA.retryCount = 0;
				BDA.disconnectBle();
			}
			if (mGattUpdateReceiver != null) {
				unregisterReceiver(mGattUpdateReceiver);
			}
			if (mAppUpdateReceiver != null) {
				unregisterReceiver(mAppUpdateReceiver);
			}

		} catch (IllegalArgumentException e) {

		} catch (Exception ignored) {

		}
	}

	/**
	 * Fragment pager over homeScreenSRDeviceListTemp, where each page is a FragmentHome for the
	 * serial at that position. FragmentStatePagerAdapter keeps only saved state for pages outside
	 * the offscreen limit of 1.
	 */
	public class PagesAdapter extends FragmentStatePagerAdapter {
		FragmentManager fragMgr;
		/**
		 * Weak references let getFragment return pages that are still alive without holding them
		 * in memory after the pager releases them.
		 */
		private final SparseArray<WeakReference<Fragment>> instantiatedFragments = new SparseArray<>();

		/**
		 * fragMgr keeps the same manager the state adapter is built with.
		 */
		public PagesAdapter(FragmentManager fm) {
		    super(fm);
			fragMgr = fm;
		}

        @Override
        public int getCount() {
            // This must stay in step with homeScreenSRDeviceListTemp, because getItem indexes that
            // list by position.
            return totalItems;
        }
        
        // This loads the view pager.
        @Override
        public Fragment getItem(int position) {
            String setailFromList = "";
            if(appStorage.homeScreenSRDeviceList != null && appStorage.homeScreenSRDeviceList.size() > 0) {
                setailFromList = homeScreenSRDeviceListTemp.get(position);
                // When the page being built belongs to the device currently shown, its battery and
                // status are refreshed. With an empty list, the fragment gets an empty serial.
                if(setailFromList.equalsIgnoreCase(home_screen_device_name)) {
                    showBattery();
                    checkStatus();
                }
            }
            // FragmentHome.newInstance gets the page's serial, or an empty string when no devices
            // are stored.
            return FragmentHome.newInstance(setailFromList);
        }

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super returns a restored fragment when the state adapter still has one, so the map
			// tracks the object actually shown.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			instantiatedFragments.put(position, new WeakReference<>(fragment));
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The entry is removed before the superclass destroys the page, so getFragment never
			// returns a fragment that has been destroyed.
			instantiatedFragments.remove(position);
			super.destroyItem(container, position, object);
		}

		@Nullable
		public Fragment getFragment(int position) {
			WeakReference<Fragment> wr = instantiatedFragments.get(position);
			if (wr != null) {
				return wr.get();
			} else {
				return null;
			}
		}
	}

	/**
	 * BluetoothGatt.refresh is not public API, so it is reached through reflection. Any failure
	 * leaves the result false. The flag is reset first, so it never stays set from an earlier
	 * attempt.
	 */
	private boolean refreshDeviceCache(BluetoothGatt gatt) {
        // call BluetoothGatt.refresh () using reflection
		appStorage.isBleCacheClear = false;
        boolean isClear = false;
        BluetoothGatt gattHandle = gatt;
        try {
            Method refreshMethod = gattHandle.getClass().getMethod("refresh");
            if(refreshMethod != null) {
                isClear = ((Boolean) refreshMethod.invoke(gattHandle)).booleanValue();
                // The stack counter is advanced only after the reflective call has run without
                // throwing.
                if(BDA != null)
                	BDA.refreshBluetoothStackCounter(true);
            }
        }
        catch (Exception ignored) {}
        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SecuRemoteSmart","Is BLE Cache Cleared? = "+isClear);
        return isClear;
	}

    /**
     * Rebuilds the upgrade list and badge count from scratch on every call. Nothing is counted
     * unless firmwareInfoMap is non-null and non-empty and the device list is non-null. Any
     * exception is logged, and the badge update and flip that follow are skipped.
     */
    private void initBadge(boolean isAllowAllowFlipView) {
        try {
            // The full device list is fetched with existSRDevicesList(true).
            List<String> deviceList = appStorage.getDbhelper().existSRDevicesList(true);
            String appVersion = "";
            String bootVersion = "";
            String networkVersion = "";
            // A new list is made on each run, so a device that no longer has newer firmware drops
            // out of the upgrade list.
            appStorage.firmwareUpgradeDevices = new ArrayList<>();
            totalBadgeCount = 0;
            if (appStorage.firmwareInfoMap != null) {
                if(deviceList != null) {
                    if (appStorage.firmwareInfoMap.size() > 0) {
                        for (int i = 0; i < deviceList.size(); i++) {
                            // BDA.getDeviceId() is passed for every device, so BDA must be set
                            // before this runs.
                            Hashtable<String, String> list = appStorage.getDbhelper().getDeviceProperties(deviceList.get(i), BDA.getDeviceId());
                            if (list != null && list.size() > 0) {
                                // Utils.getDeviceContainer names the firmwareInfoMap entry, such
                                // as RAS, keeler or devkit. For SRB-33, checkisLpc may switch it
                                // to the LPC entry.
                                String infoStr = Utils.getDeviceContainer(deviceList.get(i));
                                if(deviceList.get(i).startsWith("SRB-33")) {
                                    //checking whether device need to compare application and boot loader
                                    //version or Lpc version
                                    infoStr = checkisLpc(deviceList.get(i), list, infoStr);
                                }
                                if (infoStr != null && infoStr.length() > 0) {
                                    String jsonStrValue = appStorage.firmwareInfoMap.get(infoStr);
                                    // Devices whose container has no firmware entry are skipped.
                                    if (jsonStrValue != null && jsonStrValue.length() > 0) {
                                        try {
                                            JSONObject jobj = new JSONObject(jsonStrValue);
                                            if (jobj.has("versions")) {
                                                JSONArray jInside = jobj.getJSONArray("versions");
                                                // extract application, boot and network version.
                                                String versionText = Utils.hexStringToAscii(Utils.padIt(list.get("softwareRevision"))).trim();
                                                // softwareRevision is hex text turned into ASCII.
                                                // Characters 0-7 are the application version.
                                                // Characters 8-15 are the boot version, except on
                                                // SRB-33, where they are the network version and
                                                // 16-23 hold the boot version.
                                                if (versionText.length() > 7)
                                                    appVersion = versionText.substring(0, 8);

                                                if(deviceList.get(i).startsWith("SRB-33")){
                                                    if(versionText.length() >= 16)
                                                        networkVersion = versionText.substring(8, 16);
                                                    if (versionText.length() >= 24)
                                                        bootVersion = versionText.substring(16, 24);
                                                }else{
                                                    if (versionText.length() >= 16)
                                                        bootVersion = versionText.substring(8, 16);
                                                }
                                                // A "versions" array with a single element is never
                                                // compared, so such devices get no badge from this
                                                // branch.
                                                if (jInside.length() > 1) { //do not compare if only one element in JSON array.
                                                    for (int j = 0; j < jInside.length(); j++) {
                                                        //RAS; bootloader and application are compared for badge count
                                                        if (infoStr.equalsIgnoreCase("RAS")) {
                                                            JSONObject jobjVersion = jInside.getJSONObject(j);
                                                            if (jobjVersion.has("version")) {
                                                                String strVersion = jobjVersion.getString("version");
                                                                if (isHigherVersion(strVersion, appVersion)) {
                                                                    //if any of application and boot loader Higher showing badge count
                                                                    if(checkHigherVersion(jobjVersion, appVersion, bootVersion)){
                                                                        totalBadgeCount++;
                                                                        appStorage.firmwareUpgradeDevices.add(deviceList.get(i));
                                                                    }
                                                                }
                                                            }
                                                        } else if (infoStr.equalsIgnoreCase("keeler")) {//keeler; boot loader is ignored unless application is above 30100
                                                            JSONObject jobjVersion = jInside.getJSONObject(j);
                                                            if (jobjVersion.has("version")) {
                                                                String strVersion = jobjVersion.getString("version");
                                                                if (isHigherVersion(strVersion, appVersion)) { //check new version is higher than current firmware
                                                                    boolean isIgnoreBadseCount = false;
                                                                    // For keeler devices, an application version at or
                                                                    // below 30100 suppresses the badge completely.
                                                                    // bootVersion is also cleared here, before
                                                                    // checkHigherVersion runs.
                                                                    if(!isHigherVersion(appVersion, "30100")){
                                                                       isIgnoreBadseCount = true;
                                                                       bootVersion = "";
                                                                    }
                                                                    //if application or boot loader Higher showing badge count
                                                                    if(!isIgnoreBadseCount && checkHigherVersion(jobjVersion, appVersion, bootVersion)){
                                                                        totalBadgeCount++;
                                                                        appStorage.firmwareUpgradeDevices.add(deviceList.get(i));
                                                                    }
                                                                }
                                                            }
                                                        } else if(infoStr.equalsIgnoreCase("devkit")) {//Devkit
                                                            JSONObject jobjVersion = jInside.getJSONObject(j);
                                                            if (jobjVersion.has("version")) {
                                                                String strVersion = jobjVersion.getString("version");
                                                                // Devkit has no application threshold, so any higher
                                                                // entry goes straight to the application and
                                                                // bootloader check.
                                                                if (isHigherVersion(strVersion, appVersion)) { //check new version is higher than current firmware
                                                                    boolean isIgnoreBadseCount = false;
                                                                    //if application or boot loader Higher showing badge count
                                                                    if(!isIgnoreBadseCount && checkHigherVersion(jobjVersion, appVersion, bootVersion)){
                                                                        totalBadgeCount++;
                                                                        appStorage.firmwareUpgradeDevices.add(deviceList.get(i));
                                                                    }
                                                                }
                                                            }
                                                        } else if(infoStr.equalsIgnoreCase(Utils.lpcFirmwareVersionCheck)) {
                                                            JSONObject jobjVersion = jInside.getJSONObject(j);
                                                            if (jobjVersion.has("version")) {
                                                                String strVersion = jobjVersion.getString("version");
                                                                // Once one entry has a higher network version, the
                                                                // device is checked and the loop breaks. This means
                                                                // an LPC device is counted at most once from this
                                                                // array.
                                                                if (isHigherVersion(strVersion, networkVersion)) { //check new version is higher than current network firmware
                                                                    //if any of lpc or app and boot loader Higher showing badge count
                                                                    boolean isAnyVersionHigher = checkHigherVersionLPC(jobjVersion, networkVersion);
                                                                    // The application and bootloader versions are
                                                                    // compared against the device's own container entry,
                                                                    // not against the LPC entry.
                                                                    String infoStrTemp = Utils.getDeviceContainer(deviceList.get(i));
                                                                    String jsonStrValueTemp = appStorage.firmwareInfoMap.get(infoStrTemp);
                                                                    JSONObject jobjTemp = new JSONObject(jsonStrValueTemp);
                                                                    boolean isAppBootHigher = checkAppBootVersion(list, deviceList.get(i), jobjTemp);
                                                                    if(isAnyVersionHigher || isAppBootHigher){
                                                                        totalBadgeCount++;
                                                                        appStorage.firmwareUpgradeDevices.add(deviceList.get(i));
                                                                    }
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }else if(list.get("softwareRevision") != null){
                                                String versionText = Utils.hexStringToAscii(Utils.padIt(list.get("softwareRevision"))).trim();
                                                if (versionText.length() > 7)
                                                    appVersion = versionText.substring(0, 8);
                                                if(deviceList.get(i).startsWith("SRB-33") || deviceList.get(i).startsWith("SRB-44")) {
                                                    if (versionText.length() >= 16)
                                                        networkVersion = versionText.substring(8, 16);
                                                    if (versionText.length() >= 24)
                                                        bootVersion = versionText.substring(16, 24);
                                                }else {
                                                    if (versionText.length() >= 16)
                                                        bootVersion = versionText.substring(8, 16);
                                                }
                                                boolean isAnyVersionHigher = checkHigherVersion(jobj, appVersion, bootVersion);
                                                if(infoStr.equalsIgnoreCase(Utils.lpcFirmwareVersionCheck) && !isAnyVersionHigher){
                                                    isAnyVersionHigher = checkHigherVersionLPC(jobj, networkVersion);
                                                }
                                                if(isAnyVersionHigher){
                                                    totalBadgeCount++;
                                                    appStorage.firmwareUpgradeDevices.add(deviceList.get(i));
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                        //users current device contains firmware update available; so auto flip to firmware screen
                        if(totalBadgeCount > 0 && isAllowAllowFlipView && appStorage.firmwareUpgradeDevices!= null && appStorage.firmwareUpgradeDevices.contains(home_screen_device_name)) {
                            flipFimrwareView();
                        }
                        // The badge is redrawn and logged only on this non-empty firmware path.
                        updateBadgeCount();
                        if(ApacheUtils.isAllowShowExtraLog)
                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SecuRemoteSmart","Badge count = "+totalBadgeCount);
                    } else {
                        ApacheUtils.printDebugLog(Log.WARN, "appStorage.firmwareInfoMap size "+appStorage.firmwareInfoMap.size());
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SecuRemoteSmart","Badge count: Exception = "+e.getMessage());
        }
    }

    /**
     * Reads the boot version from 16-24, the three-field layout used by SRB-33. The network field
     * at 8-16 is skipped here because the LPC check covers it.
     */
    private boolean checkAppBootVersion(Hashtable<String, String> list, String serialNo, JSONObject jobj){
        String currVersion = list.get("softwareRevision");
        String paddedText = Utils.padIt(currVersion);
        String versionText = Utils.hexStringToAscii(paddedText).trim();
        String appVersion = "";
        String bootVersion = "";
        if(versionText.length()>7)
            appVersion = versionText.substring(0,8);
        if(versionText.length()>=24) {
            bootVersion = versionText.substring(16, 24);
        }
        return checkHigherVersion(jobj, appVersion, bootVersion);
    }

	/**
	 * Switches the firmware lookup key to the LPC entry when checkVerForLPC accepts the device's
	 * network and application versions. Otherwise the key from the device container is kept.
	 */
	private String checkisLpc(String serialNo, Hashtable<String, String> list, String infoStr){
	    String currVersion = list.get("softwareRevision");
        String paddedText = Utils.padIt(currVersion);
        String versionText = Utils.hexStringToAscii(paddedText).trim();
        String appVersion = "";
        String networkVersion = "";
        if(versionText.length()>7)
            appVersion = versionText.substring(0,8);
        if(versionText.length()>=16) {
            networkVersion = versionText.substring(8, 16);
        }
        boolean isValid = checkVerForLPC(serialNo, networkVersion, appVersion);
        return isValid ? Utils.lpcFirmwareVersionCheck : infoStr;
    }

    /**
     * Returns true only when an "lpc" entry exists and is numerically above a non-empty current
     * network version.
     */
    private boolean checkHigherVersionLPC(JSONObject jobjVersion, String networkVersion){
        boolean isHigherNetwork = false;
        try {
            //Checking is any version in server is higher than current version.
            if(jobjVersion.has("lpc") && networkVersion != null && networkVersion.length() > 0)
                isHigherNetwork = isHigherVersion(jobjVersion.getString("lpc"), networkVersion);
            if(isHigherNetwork){
                return true;
             }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true if either the application or the bootloader on the server is newer. A missing
     * key or an empty current version counts as not newer.
     */
    private boolean checkHigherVersion(JSONObject jobjVersion, String appVersion, String bootVersion){
        boolean isHigherApp = false;
        try {
            //Checking is any version in server is higher than current version.
            if(jobjVersion.has("application") && appVersion != null && appVersion.length() > 0)
                isHigherApp = isHigherVersion(jobjVersion.getString("application"), appVersion);
            boolean isHigherBoot = false;
            if(jobjVersion.has("bootloader") && bootVersion != null && bootVersion.length() > 0)
                isHigherBoot = isHigherVersion(jobjVersion.getString("bootloader"), bootVersion);

            if(isHigherApp || isHigherBoot){
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //Checking is any version in server is higher than current version.
	private boolean isHigherVersion(String jsonVersion, String passedVersion){
		// Dots are removed and the digits compared as integers, e.g. 3.01.05 becomes 30105 and
		// beats 3.01.04 (30104). Non-numeric text is caught and counts as not higher.
		boolean result = false;
		
		if (jsonVersion != null) {
			// Check to see if the version retrieved from the JSON file is above passed version(Current version).
			if (jsonVersion.contains(".")) 
				jsonVersion = jsonVersion.replace(".", "");
			
			if (passedVersion.contains("."))
				passedVersion = passedVersion.replace(".", "");
	
			if (!jsonVersion.equalsIgnoreCase("") && !passedVersion.equalsIgnoreCase("") && passedVersion != null) {
				try {
					if (Integer.parseInt(jsonVersion) > Integer.parseInt(passedVersion))
						result = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

    /******************************************************************************************************************
     * Method to check the Version values for the update to the device.
     * @param serailNo - serial no of the device
     * @param networkVersion - Version of the network
     * @param appVersion - Application Version
     */
    public boolean checkVerForLPC(String serailNo, String networkVersion,String appVersion) {
        // Only SRB-33 serials can qualify. Both thresholds must be met: network at least 30103 and
        // application at least 20106, compared after the dots are removed. A non-numeric version
        // throws NumberFormatException to the caller.
        if(serailNo != null && serailNo.startsWith("SRB-33")) {
            // Example: network 3.01.03 becomes 30103 and app 2.01.06 becomes 20106, so both
            // thresholds are met.
            boolean isLPCUpdateAvail=false;
            if(networkVersion != null && networkVersion.length() > 0) {
                String networkDigits = networkVersion.replace(".", "").trim();
                if(Integer.parseInt(networkDigits) >= 30103) {
                    if(appVersion != null && appVersion.length() > 0) {
                        //convert into number by removing all the dots from the app version.
                        String appNumber = appVersion.replace(".", "").trim();
                        if(Integer.parseInt(appNumber) >= 20106)
                            isLPCUpdateAvail = true;
                        }
                    }
                }
            return isLPCUpdateAvail;
        }
        return false;
    }

	private void stopRefreshScreen() {
		// apply() writes asynchronously, so the reset flags may not be on disk yet when this
		// returns.
		SharedPreferences.Editor editor = appStorage.getPreferences().edit();
		editor.putString("backgroundsrdeviceremove", "0");
		editor.putString("marshmallowpermissiondeny", "0");
		editor.putBoolean("segmentuiupdate", false);
		editor.apply();
	}

    public void isVersionResponse(boolean isLatest){

    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		// Every touch-down restarts a 30-second idle timer with 1-second ticks. This happens only
		// for a connected device that is not DEVKIT. The previous timer is cancelled first, so
		// only one timer counts down. Auto-connect is turned off while the user is active.
		case MotionEvent.ACTION_DOWN:
			// The touch-down X position is kept for swipe detection.
			x1 = ev.getX();
			// restart the connection timer on every touch
			if(home_screen_device_name != null && BDA != null && BDA.isConnected() && !home_screen_device_name.startsWith("DEVKIT")) {
				if(Utils.getTimer() != null) {
					Utils.getTimer().cancel();
				}
				BDA.setIsautoConnect(false);
				// ConnectionTimer gets the app, 30000 ms in total and 1000 ms ticks. Utils keeps
				// it, so other handlers can cancel it.
				CountDownTimer connectionTimer = new ConnectionTimer((SecuRemoteSmartApp)getApplicationContext(), 30000L, 1000L, home_screen_device_name).start();
				Utils.setTimer(connectionTimer);
			}
			break;
		default:
			break;
		}
		// The event is always passed on, so child views still receive every touch.
		return super.dispatchTouchEvent(ev);
	}

    private void dismissProgress(){
        // Only a dialog that is showing is cancelled.
        if (progressColors != null && progressColors.isShowing()) {
            progressColors.cancel();
        }
    }

    private void gotoPlayStore(){
        // Builds the store page address from the package name. A failure to start the view is only
        // logged.
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            String name = "https://play.google.com/store/apps/details?id=";
            String url = name + this.getPackageName();
            intent.setData(Uri.parse(url));
            startActivity(intent);

        }catch(Exception e) {
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                    "SecuRemoteSmart", "play store fails="+e.getMessage());

        }
    }

    /**
     * Method to show dialog
     */
    private void showDialog(String tile, String meg, String firstLable, String secondLable, View.OnClickListener firstButton) {
        warningDialog = new Dialog(this, R.style.DialogActivity);
        warningDialog.setContentView(R.layout.custom_dialog_app_update);
        // The dialog cannot be cancelled, so only its buttons close it. The second button always
        // dismisses it. The first button's listener must dismiss it itself.
        warningDialog.setCancelable(false);
        TextView txtTitle = (TextView) warningDialog.findViewById(R.id.dialog_title);
        txtTitle.setText(tile);
        TextView txtMessage = (TextView) warningDialog.findViewById(R.id.dialog_content);
        txtMessage.setText(meg);
        Button btnFirst = (Button) warningDialog.findViewById(R.id.dialog_btn_ok);
        btnFirst.setText(firstLable);
        // The caller's listener is set on the first button as given.
        btnFirst.setOnClickListener(firstButton);

        Button btnSecond = (Button) warningDialog.findViewById(R.id.dialog_btn_cancel);
        btnSecond.setText(secondLable);
        btnSecond.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                warningDialog.dismiss();
            }
        });
        warningDialog.show();
    }

}
