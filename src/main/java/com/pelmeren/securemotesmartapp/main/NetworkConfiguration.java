/*
 * Shows and edits a bridge's network settings: DHCP or static, with a static address, subnet mask
 * and default gateway of four octets each. On creation it fills twelve number fields and the radio
 * group from the byte record returned by Utils.getDeviceData(). Tapping Configure validates the
 * fields into requestData, registers mGattUpdateReceiver and queues a write and then a read
 * operation on SecuRemoteSmart.BDA. The receiver closes the progress dialog and unregisters itself
 * when a ReadConfigBridgeDone, error, not-found, disconnect-timer or remove-progress broadcast
 * arrives. After ReadConfigBridgeDone it also reloads the fields from the device data.
 */
package com.pelmeren.securemotesmartapp.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;

public class NetworkConfiguration extends BaseActivity {

    /**
     * 14-byte payload built by isValid() only when every field passes; it is queued as the
     * WriteConfigureBridge data and passed straight to deviceIsReadyForCommunication.
     */
    private byte[] requestData;
    /**
     * Octet values in 0..255, first loaded by parseData and then overwritten by isValid() each
     * time Configure is tapped.
     */
    int staticIp1, staticIp2, staticIp3, staticIp4, subnetIp1, subnetIp2, subnetIp3, subnetIp4, defGateIp1,
            defGateIp2, defGateIp3, defGateIp4;
    /**
     * True for static mode. It drives byte 1 of requestData and, through checkType, whether the
     * address fields can be edited.
     */
    private boolean isStatic = false;
    private EditText edtStaticIp1, edtStaticIp2, edtStaticIp3, edtStaticIp4, edtSubmask1, edtSubmask2, edtSubmask3,
            edtSubmask4, edtDefGate1, edtDefGate2, edtDefGate3, edtDefGate4;
    private RadioGroup rdGroup;
    private RadioButton rdBtnDhcp, rdBtnstatic;
    private Button btnConfigure;
    private ProgressColors progressColors;
    private MessagesModel messagesModel, messagesModelProgress;
    /**
     * Sticky flag: isValidValue only ever sets it to false, so it must be set back to true before
     * each new validation. The Configure failure branch and the mode change listener both do this.
     */
    private boolean isDataValid = true;
    /**
     * Mode byte taken from index 1 of the device record; 0x00 selects DHCP and any other value
     * selects static.
     */
    int type = 0;
    private SecuRemoteSmartApp appStorage;

    /**
     * Installs the crash handler and loads message sets before settingComponents, because the
     * Configure click and the receiver look up progress and toast texts in messagesModelProgress.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.network_configuration);
        SecuRemoteSmart.currentActivityContext = this;
        appStorage = (SecuRemoteSmartApp) getApplicationContext();
        messagesModel = SecuRemoteSmartApp.get(NetworkConfiguration.this).getScreenMessages(
                "commonMessages");
        messagesModelProgress = SecuRemoteSmartApp.get(NetworkConfiguration.this).getScreenMessages(
                "ProgressAndToast");
        settingComponents();
    }

    private void settingComponents() {
        TextView txtBack = (TextView) findViewById(R.id.title_bar_back);
        TextView txtTitle = (TextView) findViewById(R.id.title_bar_header);
        TextView txtDone = (TextView) findViewById(R.id.title_bar_help);

        // adding text to label layout
        txtBack.setText(getString(R.string.smart_back));
        txtBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        txtTitle.setText(getString(R.string.sr_network_config_title));
        txtDone.setVisibility(View.INVISIBLE);
        edtStaticIp1 = (EditText) findViewById(R.id.edt_staticip_1);
        edtStaticIp2 = (EditText) findViewById(R.id.edt_staticip_2);
        edtStaticIp3 = (EditText) findViewById(R.id.edt_staticip_3);
        edtStaticIp4 = (EditText) findViewById(R.id.edt_staticip_4);

        edtSubmask1 = (EditText) findViewById(R.id.edt_subnetmask_1);
        edtSubmask2 = (EditText) findViewById(R.id.edt_subnetmask_2);
        edtSubmask3 = (EditText) findViewById(R.id.edt_subnetmask_3);
        edtSubmask4 = (EditText) findViewById(R.id.edt_subnetmask_4);

        edtDefGate1 = (EditText) findViewById(R.id.edt_defgate_1);
        edtDefGate2 = (EditText) findViewById(R.id.edt_defgate_2);
        edtDefGate3 = (EditText) findViewById(R.id.edt_defgate_3);
        edtDefGate4 = (EditText) findViewById(R.id.edt_defgate_4);

        rdGroup = (RadioGroup) findViewById(R.id.rdGroup);
        rdBtnDhcp = (RadioButton) findViewById(R.id.rd_btn_dhcp);
        rdBtnstatic = (RadioButton) findViewById(R.id.rd_btn_static);
        btnConfigure = (Button) findViewById(R.id.btn_configure);

        // The order matters: isValid() must run first, because it both checks the fields and fills
        // requestData, which is queued right after.
        btnConfigure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isValid()) {

                    // Registered on every valid tap. Only the terminal broadcasts handled in
                    // mGattUpdateReceiver unregister it again.
                    registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
                    // A "connecting" progress dialog is shown only when a BDA exists but is not
                    // yet connected. dismissProgress() later closes it.
                    if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isConnected()) {
                        progressColors = ProgressColors.show(NetworkConfiguration.this,
                                Utils.getMessagesByKey(messagesModelProgress.getMessages(),
                                        "smart_progrss_connecting_bridge").getValueBridge(), false, true);
                    }
                    // Internal operation starts for connecting with
                    // DeviceDataAccess layer....
                    OperationQueueModel model = new OperationQueueModel();
                    model.setOperationName("WriteConfigureBridge");
                    model.setData(requestData);
                    // Each queue step is skipped when BDA is null, so with no BDA the tap only
                    // registers the receiver.
                    if (SecuRemoteSmart.BDA != null)
                        SecuRemoteSmart.BDA.operationQueue.add(model);

                    // Internal operation starts for connecting with
                    // DeviceDataAccess layer....
                    byte[] bData = { 0x00 };
                    model = new OperationQueueModel();
                    model.setOperationName("ReadConfigureBridge");
                    model.setData(bData);
                    if (SecuRemoteSmart.BDA != null)
                        SecuRemoteSmart.BDA.operationQueue.add(model);

                    // Starts the write right away only when BDA reports no local operation
                    // running. Either way both entries stay in operationQueue.
                    if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isLocalOpeRunning())
                        SecuRemoteSmart.BDA.deviceIsReadyForCommunication("WriteConfigureBridge", requestData);
                } else {
                    // Resets the flag so the next tap validates from scratch instead of failing
                    // again on the stale false.
                    isDataValid = true;
                    displayAlert(getString(R.string.smart_alert), getString(R.string.sr_network_config_message), true);
                }
            }
        });

        // Switching mode updates isStatic, clears any earlier validation failure and re-applies
        // field enabling through checkType.
        rdGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rd_btn_dhcp) {
                    isStatic = false;
                } else if (checkedId == R.id.rd_btn_static) {
                    isStatic = true;
                }
                isDataValid = true;
                checkType(isStatic);
            }
        });

        // Fields start disabled because isStatic is still false. parseData then selects the
        // device's mode, and when that changes the group's selection the listener above re-enables
        // the fields for static.
        checkType(isStatic);
        byte[] decryptedData = Utils.getDeviceData();
        parseData(decryptedData);
    }

    /**
     * Expects at least 14 bytes laid out as index 1 = mode, 2-5 = static address, 6-9 = subnet
     * mask, 10-13 = gateway. This is the same layout isValid() writes into requestData.
     */
    private void parseData(byte[] decryptedData) {
        type = decryptedData[1];

        // Masking with 0xff turns the signed Java byte into its unsigned octet, for example byte
        // -64 becomes 192 rather than showing as -64.
        staticIp1 = decryptedData[2] & 0xff;
        staticIp2 = decryptedData[3] & 0xff;
        staticIp3 = decryptedData[4] & 0xff;
        staticIp4 = decryptedData[5] & 0xff;

        subnetIp1 = decryptedData[6] & 0xff;
        subnetIp2 = decryptedData[7] & 0xff;
        subnetIp3 = decryptedData[8] & 0xff;
        subnetIp4 = decryptedData[9] & 0xff;

        defGateIp1 = decryptedData[10] & 0xff;
        defGateIp2 = decryptedData[11] & 0xff;
        defGateIp3 = decryptedData[12] & 0xff;
        defGateIp4 = decryptedData[13] & 0xff;

        edtStaticIp1.setText("" + staticIp1);
        edtStaticIp2.setText("" + staticIp2);
        edtStaticIp3.setText("" + staticIp3);
        edtStaticIp4.setText("" + staticIp4);

        edtSubmask1.setText("" + subnetIp1);
        edtSubmask2.setText("" + subnetIp2);
        edtSubmask3.setText("" + subnetIp3);
        edtSubmask4.setText("" + subnetIp4);

        edtDefGate1.setText("" + defGateIp1);
        edtDefGate2.setText("" + defGateIp2);
        edtDefGate3.setText("" + defGateIp3);
        edtDefGate4.setText("" + defGateIp4);
        // Sets isStatic here as well as through the radio listener, so the flag matches the device
        // even if setChecked does not change the group's selection.
        if (type == 0x00) {
            isStatic = false;
            rdBtnDhcp.setChecked(true);
        } else {
            isStatic = true;
            rdBtnstatic.setChecked(true);
        }

    }

    /**
     * Fields are enabled when the argument is true; every caller passes isStatic, so the fields
     * are editable only in static mode.
     */
    private void checkType(boolean isDhcp) {

        edtStaticIp1.setEnabled(isDhcp);
        edtStaticIp2.setEnabled(isDhcp);
        edtStaticIp3.setEnabled(isDhcp);
        edtStaticIp4.setEnabled(isDhcp);

        edtSubmask1.setEnabled(isDhcp);
        edtSubmask2.setEnabled(isDhcp);
        edtSubmask3.setEnabled(isDhcp);
        edtSubmask4.setEnabled(isDhcp);

        edtDefGate1.setEnabled(isDhcp);
        edtDefGate2.setEnabled(isDhcp);
        edtDefGate3.setEnabled(isDhcp);
        edtDefGate4.setEnabled(isDhcp);

        // In static mode focus goes to the first address octet so typing can begin at once.
        if (isStatic) {
            edtStaticIp1.requestFocus();
        }

        // The watchers chain the twelve fields in order: a field moves focus forward once it holds
        // three characters and back when it is emptied. The last field of each group links to the
        // first of the next group, and group firsts have no previous field.
        edtStaticIp1.addTextChangedListener(new CustomTextWatcher(edtStaticIp2, null));
        edtStaticIp2.addTextChangedListener(new CustomTextWatcher(edtStaticIp3, edtStaticIp1));
        edtStaticIp3.addTextChangedListener(new CustomTextWatcher(edtStaticIp4, edtStaticIp2));
        edtStaticIp4.addTextChangedListener(new CustomTextWatcher(edtSubmask1, edtStaticIp3));

        edtSubmask1.addTextChangedListener(new CustomTextWatcher(edtSubmask2, null));
        edtSubmask2.addTextChangedListener(new CustomTextWatcher(edtSubmask3, edtSubmask1));
        edtSubmask3.addTextChangedListener(new CustomTextWatcher(edtSubmask4, edtSubmask2));
        edtSubmask4.addTextChangedListener(new CustomTextWatcher(edtDefGate1, edtSubmask3));

        edtDefGate1.addTextChangedListener(new CustomTextWatcher(edtDefGate2, null));
        edtDefGate2.addTextChangedListener(new CustomTextWatcher(edtDefGate3, edtDefGate1));
        edtDefGate3.addTextChangedListener(new CustomTextWatcher(edtDefGate4, edtDefGate2));
        edtDefGate4.addTextChangedListener(new CustomTextWatcher(null, edtDefGate3));

    }

    /**
     * All twelve fields are checked whatever the mode, so DHCP mode also needs every field filled
     * with 0..255. On success the payload is byte 0 = 0x01, byte 1 = mode (0x01 static, 0x00
     * DHCP), then the twelve octets in parseData's order.
     */
    protected boolean isValid() {

        staticIp1 = isValidValue(edtStaticIp1.getText().toString().trim());
        staticIp2 = isValidValue(edtStaticIp2.getText().toString().trim());
        staticIp3 = isValidValue(edtStaticIp3.getText().toString().trim());
        staticIp4 = isValidValue(edtStaticIp4.getText().toString().trim());

        subnetIp1 = isValidValue(edtSubmask1.getText().toString().trim());
        subnetIp2 = isValidValue(edtSubmask2.getText().toString().trim());
        subnetIp3 = isValidValue(edtSubmask3.getText().toString().trim());
        subnetIp4 = isValidValue(edtSubmask4.getText().toString().trim());

        defGateIp1 = isValidValue(edtDefGate1.getText().toString().trim());
        defGateIp2 = isValidValue(edtDefGate2.getText().toString().trim());
        defGateIp3 = isValidValue(edtDefGate3.getText().toString().trim());
        defGateIp4 = isValidValue(edtDefGate4.getText().toString().trim());

        // Assumes isDataValid was true on entry. Any field that failed during this call leaves it
        // false, and requestData then keeps its previous contents.
        if (isDataValid) {
            requestData = new byte[14];
            requestData[0] = (byte) 0x01;
            requestData[1] = (byte) (isStatic ? 0x01 : 0x00);

            // The int-to-byte cast keeps only the low 8 bits, for example 192 is stored as byte
            // -64, and parseData's 0xff mask reads it back as 192.
            requestData[2] = (byte) (staticIp1 & 0xFF);
            requestData[3] = (byte) (staticIp2 & 0xFF);
            requestData[4] = (byte) (staticIp3 & 0xFF);
            requestData[5] = (byte) (staticIp4 & 0xFF);

            requestData[6] = (byte) (subnetIp1 & 0xFF);
            requestData[7] = (byte) (subnetIp2 & 0xFF);
            requestData[8] = (byte) (subnetIp3 & 0xFF);
            requestData[9] = (byte) (subnetIp4 & 0xFF);

            requestData[10] = (byte) (defGateIp1 & 0xFF);
            requestData[11] = (byte) (defGateIp2 & 0xFF);
            requestData[12] = (byte) (defGateIp3 & 0xFF);
            requestData[13] = (byte) (defGateIp4 & 0xFF);

        }
        return isDataValid;
    }

    /**
     * Returns the parsed octet, or 0 with isDataValid cleared when the text is empty or above 255.
     * For example "256" gives 0 and false, and "10" gives 10. Text that is not a number makes
     * Integer.parseInt throw NumberFormatException, which is not caught here.
     */
    private int isValidValue(String string) {
        int value = 0;
        if (string != null && string.length() > 0) {
            value = Integer.parseInt(string);
            if (value > 255) {
                value = 0;
                isDataValid = false;
            }
        } else {
            value = 0;
            isDataValid = false;
        }

        return value;
    }

    /**
     * Moves focus between octet fields while typing; either neighbour may be null at the ends of a
     * group.
     */
    private class CustomTextWatcher implements TextWatcher {
        EditText nextView;
        EditText preView;

        public CustomTextWatcher(EditText nextView, EditText preView) {
            this.nextView = nextView;
            this.preView = preView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String onText = s.toString().trim();

            // Three characters is the most a 0..255 octet needs, so the cursor jumps on to the
            // next field.
            if (onText.length() == 3) {
                if (nextView != null) {
                    nextView.requestFocus();
                }

            }
            if (onText.length() == 0) {
                if (preView != null) {
                    preView.requestFocus();
                }

            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Safe to call when no dialog was ever shown, because the progress dialog is created only on
     * some Configure taps.
     */
    private void dismissProgress() {
        if (progressColors != null && progressColors.isShowing()) {
            progressColors.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports to the application object each time this screen comes to the foreground.
        appStorage.SRAppActive();
    }

    /**
     * Shown only when appStorage reports the app as running. It opens DialogActivity in a new
     * task, with the title, content and button mode passed as extras.
     */
    private void displayAlert(String title, String content, boolean isSingleButton) {
        if (appStorage.isAppRunning()) {
            Intent notificationActivityIntent = new Intent(NetworkConfiguration.this, DialogActivity.class);
            notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationActivityIntent.putExtra("Title", title);
            notificationActivityIntent.putExtra("Content", content);
            notificationActivityIntent.putExtra("isSingleButton", isSingleButton);
            startActivity(notificationActivityIntent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * and that is swallowed here. Several broadcasts can therefore each call this without failing.
     */
    private void Unregisterreciver() {
        try {
            if (mGattUpdateReceiver != null) {
                unregisterReceiver(mGattUpdateReceiver);
            }

        } catch (IllegalArgumentException e) {
        } catch (Exception e) {
        }
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.pelmeren.hickorysmart.ACTION_BRIDGE_NETWORK_CONFIGURATION".equals(action)) {
                // This local String shadows the int field type; the field is left untouched here.
                String type = "";
                if (intent.getStringExtra("type") != null) {
                    type = intent.getStringExtra("type");
                }
                if (type != null && type.length() > 0) {
                    // After the read-back completes, the fields and radio group are refreshed from
                    // the device data, so the screen shows what the bridge now reports.
                    if (type.equalsIgnoreCase("ReadConfigBridgeDone")) {

                        SecuRemoteSmart.BDA.checkLockStatus("");
                        Unregisterreciver();
                        dismissProgress();
                        ApacheUtils
                                .showToast(
                                        getApplicationContext(),
                                        Utils.getMessagesByKey(messagesModelProgress.getMessages(),
                                                "device_network_config_update_succfully").getValue(), 3000);
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "NetworkConfiguration",
                                "NetworkConfiguration is done. Broadcast is received.");

                        Utils.hideSoftKeyboard(NetworkConfiguration.this);
                        checkType(isStatic);
                        byte[] decryptedData = Utils.getDeviceData();
                        parseData(decryptedData);
                    }
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_SR_ERROR_CODE_MEG".equals(action)
                    || "com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND".equals(action)
                    || "com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {
                dismissProgress();
                Unregisterreciver();
                // Only the disconnect-timer case also stops BDA scanning, with both scanStartStop
                // flags false.
                if ("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {
                    if (SecuRemoteSmart.BDA != null) {

                        SecuRemoteSmart.BDA.scanStartStop(false, false);
                    }
                }

            } else if ("com.pelmeren.hickorysmart.ACTION_REMOVE_PROGRESSBAR".equals(action)) {

                Unregisterreciver();
                dismissProgress();
            }

        }
    };

}
