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

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.PelmerenDeviceActor;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.common.ValidateLogin;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.crashlytics.android.Crashlytics;
import java.util.Hashtable;
import java.util.List;

public class SecuRemoteSmart extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener, ValidateLogin.OnvalidateSuccessListener {

    // ---------------- initialising object ---------------//
    private SecuRemoteSmartApp appStorage;
    private LocationManager locationManager;
    private MessagesModel messagesModel, messagesModelScreen, messagesModelProgress, messagesModelScreenSettings;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private LayoutInflater inflater;
    private Dialog dialog;
    private Dialog warningDialog;
    public List<String> homeScreenSRDeviceListTemp;
    public PagesAdapter homePageAdapter;
    ProgressColors progressColors = null;
    public static PelmerenDeviceActor BDA;
    private static final int ITEMS_MAX_VALUE = 200;
    public static SharedPreferences mySharedPrefs;
    public static Activity currentActivityContext = null;
    public static Class currentActivity = SecuRemoteSmart.class;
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
    public static String user_passwd = "1234";
    public static int currentIndex = 0, dimmerChangeIntensity = 0;
    public static boolean forceFetch = false,
            isAllowRefereshIntensity = false;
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
    private boolean isAllowToShowProgress;
    private boolean isShowRetriveMsg;
    private ImageView ivMenu;
    private ImageView ivSwipeLeft;
    private ImageView ivSwipeRight;
    private LinearLayout ll_flip_layout;
    private ViewPager pager;
    private LinearLayout relBattery;
    private Switch swAccessMode;
    private TextView txtBatteryPercentage;
    private TextView txtIntensity;
    private TextView txtLogicalName;
    private float x1;
    private float x2;
    public final int CALLBACK_DEVICELIST = 10001;
    public final int CALLBACK_HELP = 10003;
    private final int DEVICE_NAME_CALLBACK = 10019;
    private final int CALLBACK_LOGIN = 4444;
    private final int CALLBACK_AUDIT_TRAIL_COUNT = 5555;
    private final int MIN_DISTANCE = 150;
    private int nextMoveBy = 0;
    private int actualNumCount = 0;
    private int totalItems = 0;
    private int totalBadgeCount = 0;
    private boolean isNavDialogShowing = false;
    private boolean isconnect = false;
    private Boolean mb_is_spinning = false;
    private boolean isViewFlipping = false;
    private boolean isFlipCanceled = false;
    private boolean isLowBattery_0 = false;
    private boolean isLowBatteryBlinking = false;
    private boolean isFlipViewVissible = false;
    private boolean isStatusSet = false;
    private Handler handlerStatusNormal = new Handler();
    private Handler lowBatteryHandler = new Handler();

    // blinks the battery icon every second while the battery level is low
    private Runnable lowBatteryrunnable = new Runnable() {
        @Override
        public void run() {
            if (isLowBatteryBlinking && BDA != null && batt != null && BDA.getBatteryLevel() <= 25) {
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
                if (lowBatteryrunnable != null) {
                    lowBatteryHandler.removeCallbacks(lowBatteryrunnable);
                }
                lowBatteryHandler.postDelayed(lowBatteryrunnable, 1000);
            } else if (lowBatteryrunnable != null) {
                lowBatteryHandler.removeCallbacks(lowBatteryrunnable);
            }
        }
    };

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

    private Hashtable<String, Boolean> htKeyValue = new Hashtable<>();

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

    private Runnable continuousCallingRunnable = new Runnable() {
        @Override
        public void run() {
            if (appStorage.getBluetoothAdapter().isEnabled()) {
                if (home_screen_device_name.startsWith("SRB-33")) {
                    if (BDA != null && BDA.isChildDevicePerform) {
                        ApacheUtils.printDebugLog(5, "ignore handler for " + BDA.isChildDevicePerform);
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
            if (continuousCallingRunnable != null) {
                continuousCallingHandler.removeCallbacks(continuousCallingRunnable);
            }
        }
    };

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
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.home_door);
        final StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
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
        stopRefreshScreen();
        // ---------------------------- Get values from preference
        // ---------------------------------//
        mySharedPrefs = getSharedPreferences("ISSKEY-prefs", Activity.MODE_PRIVATE);
        appStorage.isRestoreAccountRunning = false;
        Utils.isFirmwareButtonPressed = false;
        appStorage.isAskDeveloperPIN = false;
        appStorage.isCheckValidation = false;
        appStorage.isAllowUpdate = false;
        appStorage.isCalibrationAfterAutoFirmwareUpgrade = false;
        loadPreferences();
        getserialNo();
        loadSRDeviceList();
        validateCurrentAccount(home_screen_device_name);
        makeBDA();
        homeComponent();
        updateAskMarshmallow_permission();
        updateUserIDInPreference();
        initScreen(true, true, true);
        setListener();
        // ---------------updating Broadcast Receiver------------------------------
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelmeren.hickorysmart.ACTION_APP_UPDATE");
        registerReceiver(mGattUpdateReceiver,
                Utils.makeGattUpdateIntentFilter());
        // -------------- Firmware upgrade Receiver -----------------
        registerReceiver(mGattUpdateReceiver,Utils.makeFirmwareUpgradeIntentFilter());
        registerReceiver(mGattUpdateReceiver, new IntentFilter("com.pelmeren.hickorysmart.ACTION_TAP_STATUS_BUTTON"));
        registerReceiver(mAppUpdateReceiver, intentFilter);
        // -------------- show pages on Screen ------------------------------------//
        initBadge(false);
        setVersionBar();
        showRemoteNotificationAlert();
        checkIsConnect();
        padlockManageServiceList(false);
        SharedPreferences prefs = appStorage.getPreferences();
        if (prefs != null) {
            boolean isCrashCaught = prefs.getBoolean("IsCrashCaught", false);
            if (isCrashCaught) {
                //code to send crash log file
                Utils.displayAlertToReportCrash(this);
            }
        }
        showSRNetworkAndSRDeviceStatus(false,250);
        checkScreenWidth();
        componentManagement(home_screen_device_name);
        TextView tvVersionName=((TextView)findViewById(R.id.tv_app_version));
        tvVersionName.setText("App Version"+" "+
                getString(R.string.smart_app_version));
    }

    private void loadSRDeviceList() {
        appStorage.homeScreenSRDeviceList = appStorage.getDbhelper().existSRDevicesList(false);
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
        if (serial_Number.startsWith("SRB-33")
                ||serial_Number.startsWith("SRE-01")
                || (serial_Number.trim().startsWith("SRE-02"))
                || (serial_Number.startsWith("DEVKIT"))) {
            navigationView.getMenu().findItem(R.id.nav_third_party_product).setVisible(false);
        } else {
            navigationView.getMenu().findItem(R.id.nav_third_party_product).setVisible(true);
        }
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
        updateBadgeCount();
    }

    private void checkAndLoadEventTab(String serial_Number) {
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
        SharedPreferences.Editor edv = appStorage.getPreferences().edit();
        edv.putString("checkmarshmallowpermission", "0");
        edv.putString("backgroundsrdeviceremove", "0");
        edv.putBoolean("segmentuiupdate", false);
        edv.putBoolean("isAlreadyUser", true);
        edv.putBoolean("srsmartappstate", true);
        edv.apply();
    }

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
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            float previous = 0;

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                try {
                    if (slideOffset < previous) {
                        if (Build.VERSION.SDK_INT >= 21) {
                            Window window = SecuRemoteSmart.this.getWindow();
                            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            window.setStatusBarColor(SecuRemoteSmart.this.getResources().getColor(R.color.material_grey_600));
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= 21) {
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
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        imgAuditTrail = (ImageView) findViewById(R.id.home_bottom_row_audit_trail);
        imgAccessCode = (ImageView) findViewById(R.id.home_bottom_row_access_code);
        imgHelpCenter = (ImageView) findViewById(R.id.home_bottom_row_help_center);
        homePagerLayout = (LinearLayout) findViewById(R.id.pager_layout);
        homePagerLayout.setVisibility(View.VISIBLE);
        if (inflater == null)
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        pager = (ViewPager) findViewById(R.id.viewpager);
        ll_flip_layout = (LinearLayout) findViewById(R.id.ll_flip_layout);
        home_door_top_bar = (LinearLayout) findViewById(R.id.home_door_top_bar);
        ivSwipeLeft = (ImageView) findViewById(R.id.iv_swipe_left);
        ivSwipeRight = (ImageView) findViewById(R.id.iv_swipe_right);
    }

}
