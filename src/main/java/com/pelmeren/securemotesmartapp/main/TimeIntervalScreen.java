/*
 * Lets the user view and change timing settings of the home device named in preferences
 * (advertisement interval, motor rotation time and operation timeout) and write them to that
 * device over Bluetooth. setComponent loads stored values from the database into labels and shows
 * or hides rows by serial-number prefix. Each row opens a picker activity, and onActivityResult
 * updates the matching label and enables Save. Save packs the labels and other stored settings
 * into a byte array whose layout depends on the prefix, queues it as a WriteConfiguration
 * operation on SecuRemoteSmart.BDA, and starts it when no local operation is running. The
 * broadcast receiver registered in onResume reports the outcome: a write confirmation persists the
 * new values, while errors or timeouts reload the stored values and discard unsaved edits.
 */
package com.pelmeren.securemotesmartapp.main;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import com.pelmeren.securemotesmartapp.model.SRDeviceInfoModel;
import com.pelmeren.securemotesmartapp.model.ScreenModel;

public class TimeIntervalScreen extends Activity {
    TextView txtBack, txtTitle, txtHelp, adv_interval_time, rotation_time,
            operation_time;
    private LinearLayout ll_advertisement_interval, ll_moter_rotation_time,
            ll_operation_timeout;
    private SecuRemoteSmartApp appStorage;
    private String homeDeviceSerialNumber = "";
    /**
     * Configuration bytes built by the last Save click, passed both in the queued operation and to
     * deviceIsReadyForCommunication.
     */
    byte[] makeData = null;
    /**
     * Advertisement interval as a count of 50 msec steps, as stored in the database, so 4 means
     * 200 msec. getKeelerConfigurationByte overwrites it with the count it sends, which the write
     * confirmation then stores for DOOR-33 devices.
     */
    private int adv_interval_time_value = 4;
    private int rotation_time_value = 1;
    private ProgressColors progressColors;
    private MessagesModel messagesModelProgress;
    private String homeDeviceAlisName = "";
    /**
     * Settings record filled by the PDQ and FuHsing byte builders alongside the bytes, and passed
     * to updateConfigurationValue when the write is confirmed; DOOR-33 saves don't touch it.
     */
    SRDeviceInfoModel model = null;
    /**
     * Hint texts that onInfoClick looks up by key.
     */
    private ScreenModel screenModel;
    /**
     * Loaded only for SRD-11 and SRD-22 devices and otherwise left at 0;
     * getFuHsingConfigurationByte copies it into the model.
     */
    private int IsSingleController = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Exception Handler
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        setContentView(R.layout.activity_time_interval_screen);
        screenModel = SecuRemoteSmartApp.get(this).getScreenHints("timeInterval");
        messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages("ProgressAndToast");
        // initComponent must run first, because setComponent uses the views and appStorage that it
        // binds.
        initComponent();
        setComponent();
    }

    private void initComponent() {
        appStorage = (SecuRemoteSmartApp) getApplicationContext();
        txtBack = (TextView) findViewById(R.id.title_bar_back);
        txtTitle = (TextView) findViewById(R.id.title_bar_header);
        txtHelp = (TextView) findViewById(R.id.title_bar_help);
        adv_interval_time = (TextView) findViewById(R.id.adv_interval_time);
        rotation_time = (TextView) findViewById(R.id.rotation_time);
        operation_time = (TextView) findViewById(R.id.operation_time);

        ll_advertisement_interval = (LinearLayout) findViewById(R.id.ll_advertisement_interval);
        ll_moter_rotation_time = (LinearLayout) findViewById(R.id.ll_moter_rotation_time);
        ll_operation_timeout = (LinearLayout) findViewById(R.id.ll_operation_timeout);
    }

    /**
     * The title-bar help view serves as the Save button. It stays disabled and greyed until a
     * picker returns a changed value, and it is disabled again after a confirmed write or a
     * reload.
     */
    private void toggleSave(boolean isEnabled) {
        if (isEnabled) {
            txtHelp.setEnabled(true);
            txtHelp.setTextColor(getResources().getColor(R.color.blue));
        } else {
            txtHelp.setEnabled(false);
            txtHelp.setTextColor(getResources().getColor(R.color.colorNewDark));
        }
    }

    /**
     * Also called to reset the screen after a refused Bluetooth request or a failed or cancelled
     * write. It rereads stored values, overwriting any unsaved label edits, disables Save and
     * registers the click listeners again.
     */
    private void setComponent() {
        txtBack.setText(getString(R.string.smart_back));
        txtHelp.setText(getString(R.string.smart_save));
        toggleSave(false);
        txtTitle.setText(getString(R.string.sr_smart_time_interval_title));

        txtBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        txtHelp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a Bluetooth manager and an enabled adapter; otherwise it asks the system
                // to enable Bluetooth under request code 2001, which onActivityResult handles.
                if (SecuRemoteSmart.BDA != null
                        && appStorage.getBluetoothAdapter().isEnabled()) {

                    // The serial prefix selects the byte layout. PDQ and FuHsing layouts also fill
                    // a fresh SRDeviceInfoModel, while DOOR-33 records only the advertisement
                    // interval.
                    if (homeDeviceSerialNumber.startsWith("PDQ-00")) {
                        model = new SRDeviceInfoModel();
                        makeData = getPDQConfigurationByte();
                    } else if (homeDeviceSerialNumber.startsWith("SRD-11")
                            || homeDeviceSerialNumber.startsWith("SRD-22")
                            || homeDeviceSerialNumber.startsWith("SRD-33")
                            || homeDeviceSerialNumber.startsWith("SAF-11")
                            || homeDeviceSerialNumber.startsWith("SAF-22")) {
                        model = new SRDeviceInfoModel();
                        makeData = getFuHsingConfigurationByte();
                    } else if (homeDeviceSerialNumber.startsWith("DOOR-33")) {
                        makeData = getKeelerConfigurationByte();
                    }
                    // This local variable shadows the model field, so the SRDeviceInfoModel filled
                    // by the builder stays intact for the write confirmation.
                    OperationQueueModel model = new OperationQueueModel();
                    model.setOperationName("WriteConfiguration");
                    model.setData(makeData);
                    // The operation is always queued first. If another local operation is running,
                    // the write waits in the queue and only a progress dialog is shown.
                    SecuRemoteSmart.BDA.operationQueue.add(model);
                    if (SecuRemoteSmart.BDA != null
                            && !(SecuRemoteSmart.BDA.isLocalOpeRunning())) {
                        SecuRemoteSmart.opeType = "";
                        SecuRemoteSmart.BDA.deviceIsReadyForCommunication("WriteConfiguration", makeData);
                    } else {
                        progressBar(getString(R.string.smart_progrss_save_srdevice_setting), true);
                    }
                } else {
                    Intent enableIntent = new Intent(
                            BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, 2001);
                }

            }
        });

        ll_advertisement_interval.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(TimeIntervalScreen.this,
                        Advertisement_Interval_Activity.class);
                // The label text is passed with its " msec" suffix. The picker's answer comes back
                // as advTime under request 123.
                mIntent.putExtra("WhichTime", adv_interval_time.getText()
                        .toString());
                startActivityForResult(mIntent, 123);

            }
        });

        ll_moter_rotation_time.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(TimeIntervalScreen.this,
                        Interval_Screen.class);
                // Shares request code 123 with the advertisement picker, and onActivityResult
                // tells the answers apart by extra name (WhatTime here). The suffix is stripped so
                // the picker receives digits only.
                mIntent.putExtra("options", "Rotation");
                mIntent.putExtra("RotationValue", rotation_time.getText()
                        .toString().replace(" msec", ""));
                startActivityForResult(mIntent, 123);

            }
        });


        // An empty serial matches none of the prefixes below, so no row visibility is changed for
        // it.
        homeDeviceSerialNumber = appStorage.getPreferences().getString("home_screen_device_name", "");
        homeDeviceAlisName = appStorage.getPreferences().getString("home_screen_device_alias", "");


        adv_interval_time_value = appStorage.getDbhelper().getIntFieldConnectedDevice("AdvInterval", homeDeviceSerialNumber);
        // The database holds a count of 50 msec steps, so a stored 4 shows as "200 msec". The save
        // builders divide by 50 to get the count back.
        adv_interval_time.setText(String.valueOf(adv_interval_time_value * 50) + " msec");

        rotation_time_value = appStorage.getDbhelper().getIntFieldConnectedDevice("MotorRotationTime", homeDeviceSerialNumber);
        // Rotation time is stored and shown in msec directly, with no scaling.
        rotation_time.setText(rotation_time_value + " msec");
        if (homeDeviceSerialNumber != null) {
            // SRD-11 and SRD-22 have no motor rotation row but show the operation timeout with its
            // stored value in seconds.
            if (homeDeviceSerialNumber.startsWith("SRD-11")
                    || homeDeviceSerialNumber.startsWith("SRD-22")) {
                ll_moter_rotation_time.setVisibility(View.GONE);
                IsSingleController = appStorage.getDbhelper().getIntFieldConnectedDevice("IsSingleController", homeDeviceSerialNumber);
                // Every serial that reaches this test starts with SRD-11 or SRD-22, so the test
                // always holds and the timeout row is always shown here.
                if (!homeDeviceSerialNumber.startsWith("SRD-33") && !homeDeviceSerialNumber.startsWith("SAF-11") && !homeDeviceSerialNumber.startsWith("SAF-22")) {
                    ll_operation_timeout.setVisibility(View.VISIBLE);
                    int OperationTime = appStorage.getDbhelper().getIntFieldConnectedDevice("OperationTime", homeDeviceSerialNumber);
                    operation_time.setText(String.valueOf(OperationTime) + " Seconds");

                    ll_operation_timeout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent mIntent = new Intent(TimeIntervalScreen.this, OperationTimeScreen.class);
                            mIntent.putExtra("WhatTime", operation_time.getText().toString().replace(" Seconds", ""));
                            startActivityForResult(mIntent, 124);
                        }
                    });
                }
                // Registers the same handler as above, replacing it; the picker answers under
                // request 124.
                ll_operation_timeout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mIntent = new Intent(TimeIntervalScreen.this, OperationTimeScreen.class);
                        mIntent.putExtra("WhatTime", operation_time.getText().toString().replace(" Seconds", ""));
                        startActivityForResult(mIntent, 124);
                    }
                });

            } else if (homeDeviceSerialNumber.startsWith("PDQ-00")) {
                // PDQ devices hide the rotation row only when checkPDQBoardType returns true for
                // the serial.
                if (appStorage.getDbhelper().checkPDQBoardType(homeDeviceSerialNumber) && ll_moter_rotation_time != null) {
                    ll_moter_rotation_time.setVisibility(View.GONE);
                }
            } else if (homeDeviceSerialNumber.startsWith("DOOR-33")) {
                ll_moter_rotation_time.setVisibility(View.GONE);
            } else if (homeDeviceSerialNumber.startsWith("SRD-33") || homeDeviceSerialNumber.startsWith("SAF-11") || homeDeviceSerialNumber.startsWith("SAF-22")) {
                // SRD-33 and SAF devices hide both rows. Their operation time is later taken from
                // the database instead of the label.
                ll_operation_timeout.setVisibility(View.GONE);
                ll_moter_rotation_time.setVisibility(View.GONE);
            }
        }

    }

    private void progressBar(String meg, boolean isShowCancel) {
        // Shows at most one dialog: while one is showing, later calls are ignored, their message
        // included. A non-empty alias is prefixed to the message.
        if (progressColors == null || !progressColors.isShowing()) {
            if (homeDeviceAlisName != null && homeDeviceAlisName.length() > 0) {
                meg = Messages.getAlisWithMessage(true, homeDeviceAlisName, meg);
            }
            progressColors = ProgressColors.show(TimeIntervalScreen.this, meg, false, isShowCancel);
        }
    }

    private void dismissProgress() {
        if (progressColors != null && progressColors.isShowing()) {
            progressColors.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        appStorage.SRAppActive();
        registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Together with onDestroy this can unregister the receiver twice; removeBrodcaster
        // swallows the resulting exception.
        removeBrodcaster();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeBrodcaster();
    }

    private void removeBrodcaster() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered.
        // That exception and any other are ignored.
        try {
            if (mGattUpdateReceiver != null) {
                unregisterReceiver(mGattUpdateReceiver);
            }
        } catch (IllegalArgumentException x) {
        } catch (Exception e) {
        }
    }

    /**
     * Builds the 10-byte layout: byte 0 holds flag bits, 3 the auto-lock timer, 5 the
     * advertisement steps, 6 the LAN scan timer and 9 the operation time, with all other bytes
     * left 0. Each value is also set on the model so the database can be updated once the device
     * confirms.
     */
    private byte[] getFuHsingConfigurationByte() {
        byte[] bees = new byte[10];

        int autolock = appStorage.getDbhelper().getIntFieldConnectedDevice("AutoLockTimer", homeDeviceSerialNumber);
        // The byte cast keeps only the low 8 bits of the stored timer.
        bees[3] = (byte) autolock;
        model.setAutoLockTimer(bees[3]);
        String adv_interval = adv_interval_time.getText().toString().trim()
                .replace(" msec", "");

        if (!adv_interval.equalsIgnoreCase("")) {
            // A label of "200 msec" becomes 200 / 50 = 4, and an empty label falls back to 4.
            // Non-numeric text would throw NumberFormatException.
            bees[5] = (byte) (Integer.parseInt(adv_interval) / 50);
        } else {
            bees[5] = 4;
        }

        model.setAdvInterval(bees[5]);

        // Only bridge devices send their LAN scan timer; all others send 0.
        if (appStorage.getDbhelper().isBridge(homeDeviceSerialNumber)) {
            String lanScanTime = String.valueOf(appStorage.getDbhelper().getSrLanScanTimer(homeDeviceSerialNumber));
            autolock = Integer.parseInt(lanScanTime);
            bees[6] = (byte) autolock;
        } else {
            bees[6] = 0;
        }
        model.setSRLanScanl(bees[6]);

        // set Operation time
        String ope_time = operation_time.getText().toString().trim()
                .replace(" Seconds", "");
        String makeByte = "0000";
        // Devices other than SRD-33 and SAF take the operation time from the label, defaulting to
        // 5 when it is empty. SRD-33 and SAF use the stored value instead, leaving 0 when it isn't
        // positive, and add the SPY protection flag to the upper flag bits.
        if (!(homeDeviceSerialNumber.startsWith("SRD-33") || homeDeviceSerialNumber.startsWith("SAF-11") || homeDeviceSerialNumber.startsWith("SAF-22"))) {
            if (!ope_time.equalsIgnoreCase("")) {
                bees[9] = (byte) Integer.parseInt(ope_time);
            } else {
                bees[9] = 5;
            }
        } else {
            int OperationTime = appStorage.getDbhelper().getIntFieldConnectedDevice("OperationTime", homeDeviceSerialNumber);
            if (OperationTime > 0) {
                bees[9] = (byte) OperationTime;
            }
            int IsSPYProtection = appStorage.getDbhelper().getIntFieldConnectedDevice("SPYProtection", homeDeviceSerialNumber);
            // With SPYProtection 1 the prefix becomes "0010", which sets bit 5 (value 32) of byte
            // 0.
            makeByte = "00" + IsSPYProtection + "0";

        }
        model.setOperationTime(bees[9]);

        int IsKeypadEnable = appStorage.getDbhelper().getIntFieldConnectedDevice("IsKeypadEnable", homeDeviceSerialNumber);
        int IsBuzzerEnable = appStorage.getDbhelper().getIntFieldConnectedDevice("IsBuzzerEnable", homeDeviceSerialNumber);
        int IsVacationEnable = appStorage.getDbhelper().getIntFieldConnectedDevice("IsVacationEnable", homeDeviceSerialNumber);
        int IsAutoLockEnable = appStorage.getDbhelper().getIntFieldConnectedDevice("IsAutoLockEnable", homeDeviceSerialNumber);

        // Flag byte built from a binary string
        bees[0] = (byte) Integer.parseInt(makeByte + IsVacationEnable
                + IsKeypadEnable + IsBuzzerEnable + IsAutoLockEnable, 2);
        model.setIsKeypadEnable(IsKeypadEnable);
        model.setIsBuzzerEnable(IsBuzzerEnable);
        model.setIsVacationEnable(IsVacationEnable);
        model.setIsAutoLockEnable(IsAutoLockEnable);
        model.setIsSingleController(IsSingleController);


        return bees;
    }

    /**
     * Builds the 16-byte layout: byte 0 holds auto-lock enable, 3–4 the auto-lock timer
     * big-endian, 5 the advertisement steps, 6 the LAN scan timer, and 9–10 the motor rotation
     * time in msec big-endian, with the rest left 0.
     */
    private byte[] getPDQConfigurationByte() {

        byte[] bees = new byte[16];

        int IsAutoLockEnable = appStorage.getDbhelper().getIntFieldConnectedDevice("IsAutoLockEnable", homeDeviceSerialNumber);
        bees[0] = (byte) IsAutoLockEnable;
        model.setIsAutoLockEnable(IsAutoLockEnable);

        String autoLockTimer = String.valueOf(appStorage.getDbhelper().getIntFieldConnectedDevice("AutoLockTimer", homeDeviceSerialNumber));
        byte[] result = new byte[2];
        int offset = 3;
        // String.valueOf of an int is never empty, so the timer is always encoded here.
        if (!autoLockTimer.equalsIgnoreCase("")) {
            // For example, 300 becomes {0x01, 0x2C}.
            result = intTo2ByteArray(Integer.parseInt(autoLockTimer));
        }
        bees[offset++] = result[0];
        bees[offset++] = result[1];

        String AutoLockTimeHex = Utils.byteArrayToHex(result);
        // The model gets the timer back by reading the two encoded bytes as hex, so it holds the
        // value as sent.
        int autolock = Integer.parseInt(AutoLockTimeHex, 16);
        model.setAutoLockTimer(autolock);

        String adv_interval = adv_interval_time.getText().toString().trim()
                .replace(" msec", "");

        if (!adv_interval.equalsIgnoreCase("")) {
            // offset is 5 here, so this is the same byte that bees[5] reads just below.
            bees[offset++] = (byte) (Integer.parseInt(adv_interval) / 50);
        } else {
            bees[offset++] = 4;
        }
        model.setAdvInterval(bees[5]);

        if (appStorage.getDbhelper().isBridge(homeDeviceSerialNumber)) {

            // set Lan scan time.
            String lanScanTime = String.valueOf(appStorage.getDbhelper().getSrLanScanTimer(homeDeviceSerialNumber));
            autolock = Integer.parseInt(lanScanTime);
            // offset is 6 here, matching the bees[6] read below.
            bees[offset++] = (byte) autolock;

        } else {
            bees[offset++] = 0;
        }

        model.setSRLanScanl(bees[6]);

        // Jumping to 9 leaves bytes 7 and 8 at 0.
        offset = 9;
        // After " msec" is stripped the label must hold a number; 1500 msec is sent as {0x05,
        // 0xDC}.
        result = intTo2ByteArray(Integer.parseInt(rotation_time
                .getText().toString().trim().replace(" msec", "")));
        bees[offset++] = result[0];
        bees[offset++] = result[1];
        String RotationHex = Utils.byteArrayToHex(result);
        autolock = Integer.parseInt(RotationHex, 16);
        model.setMotorRotationTime(autolock);

        return bees;
    }

    /**
     * Builds the 8-byte DOOR-33 layout without a model: byte 0 holds the battery-type bit, 3 the
     * auto-lock timer, 5 the advertisement steps and 6 the LAN scan timer, with byte 4 and the
     * rest set to 0.
     */
    private byte[] getKeelerConfigurationByte() {
        byte[] bees = new byte[8];
        String makeByte = "000000";

        // Byte 0 is "000000" plus one bit, 0 when the device manager reports an Alkaline battery
        // and 1 otherwise, so the byte is 0 or 1.
        if (SecuRemoteSmart.BDA.getKeelerBatteryType().equalsIgnoreCase("Alkaline")) {
            makeByte = makeByte + 0;
        } else {
            makeByte = makeByte + 1;
        }
        String autoLockTimer = String.valueOf(appStorage.getDbhelper().getIntFieldConnectedDevice("AutoLockTimer", homeDeviceSerialNumber));
        // A stored 0 is sent as 2.
        if (autoLockTimer.equalsIgnoreCase("0")) {
            autoLockTimer = "2";
        }
        bees[0] = (byte) Integer.parseInt(makeByte, 2);

        if (appStorage.getDbhelper().isBridge(homeDeviceSerialNumber)) {
            String lanScanTime = String.valueOf(appStorage.getDbhelper().getSrLanScanTimer(homeDeviceSerialNumber));
            bees[6] = (byte) Integer.parseInt(lanScanTime);
        } else {
            bees[6] = 0;
        }
        // Only 2, 10, 30 and 60 pass through unchanged; any other stored value, for example 45, is
        // sent as 2.
        bees[3] = (byte) (autoLockTimer.equalsIgnoreCase("2") ? 2 : autoLockTimer.equalsIgnoreCase("10") ? 10 : autoLockTimer.equalsIgnoreCase("30") ? 30 : autoLockTimer.equalsIgnoreCase("60") ? 60 : 2);
        bees[4] = 0;

        String adv_interval = adv_interval_time.getText().toString().trim()
                .replace(" msec", "");

        if (!adv_interval.equalsIgnoreCase("")) {
            bees[5] = (byte) (Integer.parseInt(adv_interval) / 50);
        } else {
            bees[5] = 4;
        }
        // Kept in the field so the write confirmation can store this step count for DOOR-33
        // devices.
        adv_interval_time_value = bees[5];

        return bees;
    }

    /**
     * Big-endian, high byte first, from the lower 16 bits only. Higher bits are dropped, so 70000
     * (0x11170) becomes {0x11, 0x70}.
     */
    public final byte[] intTo2ByteArray(int value) {
        return new byte[]{
                (byte) (value >>> 8),
                (byte) value};
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both pickers answer under 123, so each extra is checked and only a non-empty one changes
        // its label.
        if (requestCode == 123) {
            if (data != null) {
                String advTime = data.getStringExtra("advTime");
                String rotationTime = data.getStringExtra("WhatTime");
                if (advTime != null && !advTime.equalsIgnoreCase("")) {
                    // Save is enabled when the returned text differs from the label's current
                    // text.
                    if (!adv_interval_time.getText().toString().equalsIgnoreCase(advTime)) {
                        toggleSave(true);
                    }
                    adv_interval_time.setText(advTime);


                } else {
                    adv_interval_time.setText(adv_interval_time.getText());
                }
                if (rotationTime != null && !rotationTime.equalsIgnoreCase("")) {
                    if (!rotation_time.getText().toString().equalsIgnoreCase(rotationTime)) {
                        toggleSave(true);
                    }
                    // The rotation picker returns digits only; the suffix is added back for
                    // display and stripped again on save.
                    rotation_time.setText(rotationTime + " msec");
                } else {
                    rotation_time.setText(rotation_time.getText());
                }

            }
        } else if (requestCode == 124) {
            if (data != null) {
                String operationTime = data.getStringExtra("WhatTime");
                // " Seconds" is appended, matching the suffix that the FuHsing builder strips.
                operation_time.setText(operationTime + " Seconds");
                if (!operation_time.getText().toString().equalsIgnoreCase(operationTime)) {
                    toggleSave(true);
                }
            }
        } else if (requestCode == 2001) {
            // A refused Bluetooth enable request resets the screen to the stored values.
            if (resultCode != RESULT_OK) {
                setComponent();
            }
        }
    }

    /**
     * Registered in onResume with the filter from Utils.makeGattUpdateIntentFilter, and reacts to
     * the progress and outcome of the queued write.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.pelmeren.hickorysmart.ACTION_COMMUNICATING_DEVICE".equals(action)) {
                // Shows the progress dialog only while the device manager reports no connection.
                if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isConnected()) {
                    progressBar(getString(R.string.smart_progrss_save_srdevice_setting), true);
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_WRITE_CONFIGURATION".equals(action)) {
                String msg;
                if (homeDeviceAlisName != null && homeDeviceAlisName.length() > 0) {
                    // The success toast text comes from the ProgressAndToast messages and is
                    // prefixed with the alias when there is one.
                    msg = Messages.getAlisWithMessage(false, homeDeviceAlisName, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_Toast_SRDevice_setting_changed").getValueDevice());
                } else {
                    msg = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_Toast_SRDevice_setting_changed").getValueDevice();
                }
                dismissProgress();
                if (txtHelp != null) {
                    toggleSave(false);
                }
                SecuRemoteSmart.opeType = "";
                ApacheUtils.showToast(TimeIntervalScreen.this, msg, Toast.LENGTH_SHORT);

                // DOOR-33 stores only the advertisement step count kept by
                // getKeelerConfigurationByte; other devices store the whole model built at Save
                // time.
                if (homeDeviceSerialNumber.startsWith("DOOR-33")) {
                    appStorage.getDbhelper().updateCommanConnectedDeviceData("AdvInterval", adv_interval_time_value, homeDeviceSerialNumber);
                } else {

                    appStorage.getDbhelper().updateConfigurationValue(model, homeDeviceSerialNumber);
                }

            } else if ("com.pelmeren.hickorysmart.ACTION_SR_ERROR_CODE_MEG".equals(action)
                    || "com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND".equals(action) ||
                    "com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {
                // Error, not-found and disconnect-timer events all drop the progress dialog and
                // reload stored values, and the disconnect timer also stops scanning.
                dismissProgress();
                setComponent();
                if ("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {
                    if (SecuRemoteSmart.BDA != null) {
                        SecuRemoteSmart.BDA.scanStartStop(false, false);
                    }
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_REMOVE_PROGRESSBAR".equals(action)) {
                // Reloads stored values, which also disables Save, then closes any progress
                // dialog.
                setComponent();
                dismissProgress();
            }


        }
    };

    /**
     * Chooses the hint text by the clicked info view's id. Any other view gets the
     * operation-timeout hint, with its device wording swapped for SRD-33 and SAF serials.
     */
    public void onInfoClick(View view) {
        Log.d("TAG", "onInfoClick");
        String message;
        switch (view.getId()) {
            case R.id._advertisement_interval_info:
                message = Utils.getHintsByKey(screenModel.getHints(), "advertisementInterval").getValue();
                break;
            case R.id._moter_rotation_info:
                message = Utils.getHintsByKey(screenModel.getHints(), "motorRotationTime").getValue();
                break;
            case R.id._operation_timeout_info:
                message = Utils.getHintsByKey(screenModel.getHints(), "operationTimeout").getValue();
                break;
            default:
                message = Utils.getHintsByKey(screenModel.getHints(), "operationTimeout").getValue();
                if (homeDeviceSerialNumber.startsWith("SRD-33")) {
                    message = message.replace("Electronic Keypad","FirstWatch");
                }else if (homeDeviceSerialNumber.startsWith("SAF-11") || homeDeviceSerialNumber.startsWith("SAF-22")) {
                    message = message.replace("Electronic Keypad","Safe");
                }
                break;
        }
        displayAlert("Info", message, true);
    }

    private void displayAlert(String title, String msg, boolean isSingleButton) {
        // The dialog opens only while the app reports it is running; otherwise the hint is
        // dropped.
        if (appStorage.isAppRunning()) {
            Intent notificationActivityIntent = new Intent(TimeIntervalScreen.this, DialogActivity.class);
            notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationActivityIntent.putExtra("Title", title);
            notificationActivityIntent.putExtra("Content", msg);
            notificationActivityIntent.putExtra("isSingleButton", isSingleButton);
            startActivity(notificationActivityIntent);
        }
    }
}
