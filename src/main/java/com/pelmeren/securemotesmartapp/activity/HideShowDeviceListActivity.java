/*
 * Lists every stored device by its alias, or by its serial number when it has none, in a
 * multiple-choice ListView, with a row ticked for each device that is not hidden. Row i of the
 * list always stands for allDevices.get(i): names is built in the same loop and order, and
 * saveHiddenStatus reads the checked state back by that index. Done writes the flags to the
 * database and rebuilds the app's home-screen list from it before finishing.
 */
package com.pelmeren.securemotesmartapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.main.BaseActivity;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.DeviceListModel;

import java.util.ArrayList;

/**
 * Chooses which of the user's devices SRDeviceListActivity and the home screen show. A ticked row
 * is shown; Done stores the rest as hidden (ConnectedDeviceInfo.isManualHide) and returns
 * RESULT_OK. Back leaves every device as it was.
 */
public class HideShowDeviceListActivity extends BaseActivity {

    private SecuRemoteSmartApp appStorage;
    private ArrayList<DeviceListModel> allDevices;
    private ListView deviceListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the default handler for uncaught exceptions on every thread of the process, not
        // only this activity's, to one built with this activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.hideshowdevicelist);
        appStorage = (SecuRemoteSmartApp) getApplicationContext();

        TextView txtBack = (TextView) findViewById(R.id.title_bar_back);
        TextView txtTitle = (TextView) findViewById(R.id.title_bar_header);
        TextView txtDone = (TextView) findViewById(R.id.title_bar_done);
        txtBack.setText(getString(R.string.smart_back));
        txtTitle.setText(getString(R.string.lbl_hide_show_devices));
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        txtDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveHiddenStatus();
            }
        });

        allDevices = appStorage.getDbhelper().getAllDeviceList();
        ArrayList<String> names = new ArrayList<>();
        for (DeviceListModel model : allDevices) {
            String alias = appStorage.getDbhelper().getAliasName(model.getSerialNo());
            // An alias that is null or empty falls back to the serial number, so a device with
            // serial "A1" and no alias shows "A1"; the chosen name is also stored on the model.
            model.setLogicalName(alias != null && alias.length() > 0 ? alias : model.getSerialNo());
            names.add(model.getLogicalName());
        }
        deviceListView = (ListView) findViewById(R.id.hide_show_device_list);
        deviceListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        deviceListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // Ticks follow the stored hidden flag, so a hidden device opens unticked, and Done with no
        // changes writes the same flags back.
        for (int i = 0; i < allDevices.size(); i++) {
            deviceListView.setItemChecked(i, !allDevices.get(i).isHidden());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        appStorage.SRAppActive();
    }

    /**
     * Stores the unticked devices as hidden and reloads the home screen's device list, as
     * SRDeviceListActivity does after hiding one device.
     */
    private void saveHiddenStatus() {
        for (int i = 0; i < allDevices.size(); i++) {
            allDevices.get(i).setHidden(!deviceListView.isItemChecked(i));
        }
        appStorage.getDbhelper().saveHiddenStatus(allDevices);
        // Runs after the save so the home-screen list is read from the newly stored flags.
        appStorage.homeScreenSRDeviceList = appStorage.getDbhelper().existSRDevicesList(false);
        // Back finishes with the default RESULT_CANCELED, so only Done reports RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }
}
