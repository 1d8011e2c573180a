package com.pelmeren.securemotesmartapp.fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.kyleduo.switchbutton.SwitchButton;

public class FragmentHome extends Fragment
        implements View.OnClickListener, HomeDoorDevKitAdapter.itemClickListener,
        ValidateLogin.OnvalidateSuccessListener, NestInterface, ScanRegisterDevicesInBackground.ScanCompletedListener {

    /**
     * Layout on Fragment
     */

    private View pagerView;
    private LinearLayout homeDoorWidgets;

    /**
     * For Fragment
     */

    private Context fragmentContext;

    private SecuRemoteSmartApp appStorage;
    ImageView imgSRNetworkStatus;
    RelativeLayout SRNetworkLayout;
    LinearLayout lay_bridge_connected_devices, lay_bridge_disconnected_devices;
    /**
     * SmartPlug Components
     */

    private LinearLayout ll_home_widgetpp, home_plug_plus_energy, ll_home_widgets;
    private ImageView btnunlock, imgmotion, btnlock, ivCameraOption;
    private TextView txtTempraturedata, tv_msgs, tv_re_msgs, tv_kwatt_text;
    private ImageView iv_setup_images, iv_re_images;
    private LinearLayout homeSmartPlugWidgets;
    private RelativeLayout homePlugTemprature;
    private LinearLayout ll_camera_panel;
    private RelativeLayout home_plug_plus_temprature_energy;
    private LinearLayout layout_camera_widgets, layout_nest_camera_offline, layout_camera_progress;
    /*
     * for SR-Energy - plug PP
     */

    private TextView txtWatt, txtVoltage, txtCurrent, txtkWatt;

    /**
     * SmartLit Components
     */

    private LinearLayout homeLitWidget;
    private SeekBar dimmerSeekBar;
    /* Devkit Variables */

    private LinearLayout homeDevkitWidgets;
    private GridView devKitGrid;
    private LinearLayout home_bridge_widget_new;
    private Typeface myTypeface;
    /* Widgets For Bridge */
    private LinearLayout homeBridgeWidgets;
    private RelativeLayout ll_Home_Segment;
    /* Widgets For Repeater */
    private LinearLayout homeRepeaterWidgets;
    private TextView txt_click_to_connect;
    private SwitchButton swAccessMode;
    private TextView txt_proxy_associated;
    private LinearLayout ll_proxy_association;
    private View view_divider_proxy_associated;
    /**
     * Stays null unless the camera is enabled, so callers check it before use.
     */
    public MjpegView mv = null;
    private String serialNumber = "";
    private boolean isCameraEnable = false;
    private boolean isVideorunn = false;
    private boolean isAccessModeRemote = false;

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener;


    private float aFloatWatt = 0;
    private MessagesModel messagesModelProgress;

    /**
     * Initialize views(Component[Btn,txt,images etc]) objects for SmartPlug
     */

    private void initDefaultViews() {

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

        ivCameraOption.setOnClickListener(this);
        btnlock.setOnClickListener(this);
        btnunlock.setOnClickListener(this);
        // The switch handles the toggle itself, because this listener returns false. On ACTION_UP
        // the check is posted 5 ms later so that isChecked() reads the state after the switch has
        // applied the tap, not before.
        swAccessMode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If the tap left the switch on the mode already stored, it is snapped
                            // back without animation and nothing is sent. Otherwise the new state
                            // goes through setSwAccessMode, which may still revert it.
                            if (swAccessMode.isChecked() == isAccessModeRemote) {
                                swAccessMode.setCheckedImmediately(isAccessModeRemote);
                                ApacheUtils.printDebugLog(4, "Switch :: onTouch = No change Required :: Reset to - " + ((isAccessModeRemote) ? "Remote" : "Local"));
                            } else {
                                setSwAccessMode(swAccessMode.isChecked());
                                ApacheUtils.printDebugLog(4, "Switch :: onTouch = State Changed :: Set to - " + ((swAccessMode.isChecked()) ? "Remote" : "Local"));
                            }
                        }
                    }, 5);
                }
                // Returning false lets the SwitchButton consume the event and toggle normally.
                // Returning true would block every user toggle.
                return false;
            }
        });
        txt_click_to_connect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_TAP_STATUS_BUTTON");
                getActivity().sendBroadcast(intent);
            }
        });
    }

    /**
     * Sends segment "1" for remote or "0" for local, then records the mode in isAccessModeRemote.
     * The one early return (a local BLE operation still connecting) reverts the switch and leaves
     * isAccessModeRemote unchanged, so the switch and the field stay in step.
     */
    private void setSwAccessMode(boolean isRemoteModeEnabled) {

        ApacheUtils.printDebugLog(4, "Switch :: setSwAccessMode = State Changed :: Set to - " + ((isRemoteModeEnabled) ? "Remote" : "Local"));
        if (isRemoteModeEnabled) {
            // A remote operation already running does not block the change; the remote segment is
            // applied straight away.
            if (appStorage.isRemoteOperationInProgress) {
                segmentSettings("1");
            } else {
                // Only a BDA that is connected, or running a local operation, and has not finished
                // connecting (isConectionDone false) blocks the switch to remote. With BDA null
                // the remote segment is applied directly.
                if (SecuRemoteSmart.BDA != null && (SecuRemoteSmart.BDA.isConnected() || SecuRemoteSmart.BDA.isLocalOpeRunning())) {
                    if (!SecuRemoteSmart.BDA.isConectionDone) {
                        // messagesModelProgress must be non-null here and hold the key
                        // "smart_app_running_local_operation", or this line throws.
                        ApacheUtils.showToast(fragmentContext, (Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_app_running_local_operation").getValue()), Toast.LENGTH_SHORT);
                        swAccessMode.setCheckedImmediately(isAccessModeRemote);
                        ApacheUtils.printDebugLog(4, "Switch :: setSwAccessMode :: Local Operation is in Progress");
                        return;
                    } else {
                        segmentSettings("1");
                    }
                } else
                    segmentSettings("1");
            }
        } else
            segmentSettings("0");
        isAccessModeRemote = isRemoteModeEnabled;
    }

    /**
     * serailNumber (the parameter) chooses the widgets, while the camera-state lookups use the
     * field serialNumber. Views must be found before listeners are attached, so initDefaultViews
     * runs first.
     */
    private void intPager(String serailNumber) {

        initDefaultViews();
        initListeners();
        if (isCameraEnable) {

            mv = (MjpegView) pagerView.findViewById(R.id.mjpegViewPreview);
            mv.setOnClickListener(this);

            // When the stored camera state is not visible, the camera-option click handler is run
            // as if tapped, instead of showing the panel here.
            if (!appStorage.getDbhelper().isCameraStateVisible(serialNumber)) {
                ivCameraOption.callOnClick();
            } else {
                ll_camera_panel.setVisibility(View.VISIBLE);

                // Dimmer and light devices stack their widgets vertically beside the camera panel;
                // every other device lays them out in a row.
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
            // Type 1 looks up and caches the camera layouts. Types 2 and 3 only change visibility
            // when these fields are non-null, so this call must come first.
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

        if (!isCameraEnable && serailNumber.startsWith("SRP-01") && appStorage.getDbhelper().isPaired(serailNumber)) {

            // Only a paired SRP-01 without a camera gets the "first" tag; every other case is
            // tagged "second".
            ll_Home_Segment.setTag("first");
        } else {
            ll_Home_Segment.setTag("second");
        }

        // PAD and DEVKIT never show the BLE/Wi-Fi segment. Bridges and SRB-44 show it, loaded from
        // the stored Wi-Fi segment flag.
        if (serailNumber.startsWith("PAD") || serailNumber.startsWith("DEVKIT")) {
            ll_Home_Segment.setVisibility(View.GONE);
        } else if (appStorage.getDbhelper().isBridge(serailNumber)
                || serailNumber.startsWith("SRB-44")) {

            segmentUILoad(appStorage.getDbhelper().isWifiSegment(serailNumber));
            ll_Home_Segment.setVisibility(View.VISIBLE);
        } else {
            ll_Home_Segment.setVisibility(View.GONE);
        }

        // The energy panel appears only for a camera-less SRP-01 whose firmware version is at
        // least 20103. Every other device falls through to the plain door widget at the else
        // branch.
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

                    // These fields are re-pointed to the views in the energy layout. The icon and
                    // visibility changes later in this method then act on these views, not on the
                    // ones found in initDefaultViews.
                    imgmotion = (ImageView) pagerView.findViewById(R.id.plug_motion_energy);
                    txtTempraturedata = (TextView) pagerView.findViewById(R.id.txttempraturedata_energy);
                    btnunlock = (ImageView) pagerView.findViewById(R.id.unlockDoorpp);
                    btnlock = (ImageView) pagerView.findViewById(R.id.lockDoorpp);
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
                    // For a "wh" display unit the stored value is multiplied by 1000 before
                    // display, e.g. 1.5 becomes 1500. This must stay ahead of setEnergyValues.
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

        if (serailNumber.startsWith("DEVKIT")) {
            homeDoorWidgets.setVisibility(View.GONE);
            homeSmartPlugWidgets.setVisibility(View.GONE);
            homeDevkitWidgets.setVisibility(View.VISIBLE);

            bindDevKitList();
        } else {
            // This repeats the test at the energy-panel check, so the energy panel keeps replacing
            // the door widget for capable plugs.
            if (!isCameraEnable && serailNumber.startsWith("SRP-01")
                    && SecuRemoteSmart.BDA.getFirmwareVersion(serailNumber) >= 20103) {
                homeDoorWidgets.setVisibility(View.GONE);
            } else {
                // this will show ble door_image and label
                homeDoorWidgets.setVisibility(View.VISIBLE);
            }
            // The serial-number prefix picks the icon pair: lock and unlock, garage close and open
            // (SRB-44, SRG-01), switch off and on, or the dimmer. Dimmers and PAD/SAF show only
            // the single unlock-side button.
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
                // The dimmer listener is attached only for SRS-01 and SRL-01, so no other device
                // reacts to the seek bar.
                dimmerSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
            } else if (serailNumber.startsWith("PAD") || serailNumber.startsWith("SAF-11")
                    || serailNumber.startsWith("SAF-22")) {
                btnlock.setVisibility(View.GONE);
                homeSmartPlugWidgets.setVisibility(View.GONE);
                btnunlock.setImageResource(R.drawable.unlock_button);

            }
            cameraPanelSettings(serailNumber);
        }
        // Bridge and repeater checks run last so that their visibility settings override
        // everything set above. All other devices are refreshed through updateUiNew instead.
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

    /**
     * Bridges also show network and device status. With the camera enabled, a device that is not
     * the current home-screen device stops its video flag and shows only the camera logo.
     */
    private void cameraPanelSettings(String serailNumber) {

        if (serailNumber.startsWith("SRB-33") || serailNumber.startsWith("SRB-44")
                || appStorage.getDbhelper().isBridge(serailNumber)) {
            /*
             * For Network Status
             */
            showSRNetworkAndSRDeviceStatus(serailNumber, true);
        }
        NestHomeSccrenLayoutSettgins(false, serailNumber);
        if (isCameraEnable) {

            if (!ivCameraOption.isShown())
                ivCameraOption.setVisibility(View.VISIBLE);

            if (layout_camera_progress != null) {
                layout_camera_progress.setVisibility(View.VISIBLE);
            }

            // SecuRemoteSmart.home_screen_device_name must be non-null here; the comparison
            // ignores case.
            if (!SecuRemoteSmart.home_screen_device_name.equalsIgnoreCase(serailNumber)) {
                ApacheUtils
                        .printDebugLog(5, "not home screen so set only logo on home screen here " + serailNumber);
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
}
