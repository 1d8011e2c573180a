/*
 * Shows details of one child device, decoded from a byte record passed in the launching intent
 * under "devkitdata", with an optional display name under "DeviceName". onCreate installs a crash
 * handler, inflates the layout and reads the home device identity, then initComponent fills the
 * views. It decodes the record field by field, and each read is guarded by a length check, so a
 * short record shows defaults or leaves fields as the layout has them. Alias and operability
 * lookups go through the database helper held by the application object, which is also notified on
 * every resume.
 */
package com.pelmeren.securemotesmartapp.main;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Utils;

import java.util.Arrays;

public class ChildDeviceDetailActivity extends BaseActivity {
    /**
     * Application object cast in onCreate. It supplies preferences and the database helper, so it
     * must be set before checkHomeSerialNumber and initComponent run, because both dereference it.
     */
    private SecuRemoteSmartApp appStorage;
    /**
     * Both fields start empty and are filled only by checkHomeSerialNumber.
     */
    private String homeDeviceSerialNumber = "";
    private String homeDeviceAlisName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the process-wide default handler, so uncaught exceptions on any thread, not
        // only this screen's, reach ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        setContentView(R.layout.childdevicedetail);

        // The cast succeeds only when the manifest names SecuRemoteSmartApp as the application
        // class; otherwise it throws ClassCastException.
        appStorage = (SecuRemoteSmartApp) getApplicationContext();

        checkHomeSerialNumber();

        initComponent();
    }

    /**
     * Resolves the home serial and alias, each in up to three steps: the saved preference, then
     * the static home-screen value on SecuRemoteSmart, then the value from SecuRemoteSmart.BDA. An
     * empty value moves on to the next step, and if every step fails the field stays empty.
     */
    private void checkHomeSerialNumber() {
        homeDeviceSerialNumber = appStorage.getPreferences().getString("home_screen_device_name", "");
        if (homeDeviceSerialNumber == null || homeDeviceSerialNumber.length() <= 0) {
            if (SecuRemoteSmart.home_screen_device_name != null && SecuRemoteSmart.home_screen_device_name.length() > 0) {
                homeDeviceSerialNumber = SecuRemoteSmart.home_screen_device_name;
            } else if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.getDeviceSerialNumber() != null) {
                homeDeviceSerialNumber = SecuRemoteSmart.BDA.getDeviceSerialNumber();
            }
        }

        homeDeviceAlisName = appStorage.getPreferences().getString("home_screen_device_alias", "");
        if (homeDeviceAlisName == null || homeDeviceAlisName.length() <= 0) {
            if (SecuRemoteSmart.home_screen_device_alias != null && SecuRemoteSmart.home_screen_device_alias.length() > 0) {
                homeDeviceAlisName = SecuRemoteSmart.home_screen_device_alias;
            } else if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.getLogicalName() != null) {
                homeDeviceAlisName = SecuRemoteSmart.BDA.getLogicalName();
            }
        }
    }

    private void initComponent() {
        TextView txtBack = (TextView) findViewById(R.id.title_bar_back);
        TextView txtTitle = (TextView) findViewById(R.id.title_bar_header);
        TextView txtHelp = (TextView) findViewById(R.id.title_bar_help);

        txtBack.setText(getString(R.string.smart_back));
        txtTitle.setText(getString(R.string.sr_smart_child_device_detail_title));
        txtHelp.setVisibility(View.INVISIBLE);

        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        LinearLayout llDeviceName = (LinearLayout) findViewById(R.id.ll_device_name);
        TextView txtDeviceName = (TextView) findViewById(R.id.txtsrnameValue);
        TextView txtDeviceAntSr = (TextView) findViewById(R.id.txtsrnoValue);
        TextView txtDeviceParentAntSr = (TextView) findViewById(R.id.txtsrparentAntValue);
        TextView txtConnStatus = (TextView) findViewById(R.id.txtsrConneStatus);
        TextView txtParentLayer = (TextView) findViewById(R.id.txtsrparentLayer);
        TextView txtDeviceSharedAddr = (TextView) findViewById(R.id.txtsrDeviceSharedAddr);
        TextView txtParentSharedAddr = (TextView) findViewById(R.id.txtsrparentSharedAddr);
        TextView txtparentsrDevice = (TextView) findViewById(R.id.txtparentsrDevice);
        TextView txtdevicestatus = (TextView) findViewById(R.id.txtdevicestatus);
        // Null when the extra is absent, in which case the whole decode block below is skipped.
        byte[] childListData = getIntent().getByteArrayExtra("devkitdata");
        String deviceName = getIntent().getStringExtra("DeviceName");
        if (deviceName != null && deviceName.length() > 0) {
            llDeviceName.setVisibility(View.VISIBLE);
            txtDeviceName.setText("" + deviceName);
            // Names starting with "0" skip the lookup, so the status view keeps whatever
            // visibility the layout gives it.
            if (!deviceName.startsWith("0")) {
                // The alias is mapped back to a serial. "(Disabled)" shows only when that serial
                // is found and the helper reports it as not operable.
                String serialNo = appStorage.getDbhelper().getSerialNumberFromAlias(deviceName);
                if (serialNo != null && serialNo.length() > 0) {
                    boolean isOperableDevice = appStorage.getDbhelper().getIsCurrentlyOperableByUserDevice(serialNo);
                    if (!isOperableDevice) {
                        txtdevicestatus.setText("(Disabled)");
                        txtdevicestatus.setVisibility(View.VISIBLE);
                    } else
                        txtdevicestatus.setVisibility(View.GONE);
                } else
                    txtdevicestatus.setVisibility(View.GONE);
            }
        } else
            llDeviceName.setVisibility(View.GONE);
        // Record layout: bytes 1-4 own ANT serial, 5-8 parent ANT serial, 9 status,
        // 10 parent layer, 11 device shared address, 12 parent shared address
        if (childListData != null && childListData.length > 0) {
            if (childListData.length > 4) {
                // The end index is exclusive, so this copies indices 1 through 4. That needs a
                // length of at least 5, which is what the check above tests.
                byte[] srNoData = Arrays.copyOfRange(childListData, 1, (1 + 4));
                String antSrNo = Utils.byteArrayToHex(srNoData);
                txtDeviceAntSr.setText("" + antSrNo.toUpperCase());
            } else
                txtDeviceAntSr.setText("00000000");
            // Index 8 must exist. Otherwise the parent label and value keep their layout text.
            if (childListData.length > 8) {
                byte[] parentAntSrData = Arrays.copyOfRange(childListData, 5, (5 + 4));
                String parentSrNo = Utils.byteArrayToHex(parentAntSrData);
                parentSrNo = parentSrNo.toUpperCase();
                // The upper-cased hex serves as the lookup key. A found alias replaces the raw
                // serial, and the label switches to the parent-device-name string.
                String aliasName = appStorage.getDbhelper().getAliasNameFromAntSerailNumber(String.valueOf(parentSrNo));
                if (aliasName != null && aliasName.length() > 0) {
                    txtDeviceParentAntSr.setText("" + aliasName);
                    txtparentsrDevice.setText("" + getString(R.string.sr_smart_child_device_detail_parent_device_name));
                } else {
                    txtparentsrDevice.setText("" + getString(R.string.sr_smart_child_device_detail_parent_ant_sr));
                    txtDeviceParentAntSr.setText("" + parentSrNo.toUpperCase());
                }
            }
            if (childListData.length > 9) {
                // The mask turns the signed byte into 0 to 255. For example, byte -1 becomes 255,
                // which falls outside 1 to 6 and is shown as "255".
                int srDeviceStatus = 0xFF & childListData[9];
                String status = "" + srDeviceStatus;
                if (srDeviceStatus == 1)
                    status = "Registered";
                else if (srDeviceStatus == 2)
                    status = "Active";
                else if (srDeviceStatus == 3)
                    status = "InActive";
                else if (srDeviceStatus == 4)
                    status = "Not In Database";
                else if (srDeviceStatus == 5)
                    status = "In Database";
                else if (srDeviceStatus == 6)
                    status = "Authorisation Pending";

                txtConnStatus.setText(status);
            } else
                txtConnStatus.setText("Undefine");

            // These three fields print the raw signed byte, so 0x80 shows as "-128", and a missing
            // byte shows as 0.
            if (childListData.length > 10)
                txtParentLayer.setText("" + childListData[10]);
            else
                txtParentLayer.setText("" + 0);
            if (childListData.length > 11)
                txtDeviceSharedAddr.setText("" + childListData[11]);
            else
                txtDeviceSharedAddr.setText("" + 0);
            if (childListData.length > 12)
                txtParentSharedAddr.setText("" + childListData[12]);
            else
                txtParentSharedAddr.setText("" + 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including returns from another activity, not only after onCreate.
        appStorage.SRAppActive();
    }
}
