/*
 * Shows a one-choice list picker whose options depend on the "WhichType" extra: auto-lock seconds,
 * auto-connect minutes, a watt display unit, or a scan timer in minutes as the fallback. onCreate
 * reads the type and current value, builds the options with getArrayList, and preselects the
 * matching row through getListPositionFromTime; the two methods must list values in the same
 * order. The chosen label is returned to the caller only when the title-bar back text is tapped,
 * since that handler is the one place that calls setResult.
 */
package com.pelmeren.securemotesmartapp.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.adapter.TimerAdapter;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;

import java.util.ArrayList;

public class SRSmartTimerActivity extends BaseActivity {

    private SecuRemoteSmartApp appStorage;
    private TextView txtHelp;
    private static final String TYPE_AUTO_LOCK = "AutoLock";
    private static final String TYPE_AUTO_CONNECT = "AutoConnect";
    private static final String TYPE_WATT = "Watt";
    private String whichType = "", whatTime = "";
    private ArrayList<String> arrayList;
    private TimerAdapter timerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler for uncaught exceptions on every creation of
        // this screen, tying crash handling to this activity instance.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(SRSmartTimerActivity.this));

        setContentView(R.layout.activity_sr_smart_timer);

        appStorage = (SecuRemoteSmartApp) getApplicationContext();

        // With no extras, whichType and whatTime stay "", so every type check below falls through
        // to the scan-timer branch and the first row is preselected.
        if (getIntent().getExtras() != null) {
            whichType = getIntent().getStringExtra("WhichType");
            whatTime = getIntent().getStringExtra("WhatTime");
        }

        TextView txtBack = (TextView) findViewById(R.id.title_bar_back);
        TextView txtTitle = (TextView) findViewById(R.id.title_bar_header);
        txtHelp = (TextView) findViewById(R.id.title_bar_help);

        txtHelp.setVisibility(View.INVISIBLE);

        txtBack.setText(getString(R.string.smart_back));
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Return the selected value to the caller
                Intent intent = new Intent();
                intent.putExtra("WhichType", whichType);
                // Sends back the list label, not the index: with AutoLock and the adapter at
                // position 2, "WhatTime" is "30".
                intent.putExtra("WhatTime", arrayList.get(timerAdapter.getCurrentPosition()));
                // The result has to be set before onBackPressed finishes the activity, or the
                // caller would not receive it.
                setResult(RESULT_OK, intent);
                onBackPressed();
            }
        });

        if (whichType.equals(TYPE_AUTO_LOCK)) {
            // Only the auto-lock title depends on the device name prefix; the option values for
            // auto-lock are the same either way.
            if (SecuRemoteSmart.home_screen_device_name.startsWith("DOOR-33")) {
                txtTitle.setText(getString(R.string.locktimer));
            } else {
                txtTitle.setText(getString(R.string.autolocktimer));
            }
        } else if (whichType.equals(TYPE_AUTO_CONNECT)) {
            txtTitle.setText(getString(R.string.device_k_auto_connect_time));
        } else if (whichType.equals(TYPE_WATT)) {
            txtTitle.setText(getString(R.string.app_watt_display_unit));
        } else {
            txtTitle.setText(getString(R.string.lanscantimer));
        }

        txtHelp.setText(getString(R.string.smart_save));
        // The save control starts disabled and greyed, so nothing looks saveable until
        // toggleSave(true) is called.
        toggleSave(false);

        ListView listView = (ListView) findViewById(R.id.timer_list);
        arrayList = getArrayList();

        if (arrayList != null) {
            int initPosition = getListPositionFromTime();

            timerAdapter = new TimerAdapter(SRSmartTimerActivity.this);

            timerAdapter.setArrayList(arrayList);
            // Current and previous positions both start on the incoming value, so the adapter
            // begins with no change between them.
            timerAdapter.setCurrentPosition(initPosition);
            timerAdapter.setPreviousPosition(initPosition);

            // Auto-lock values are labelled in seconds, watt units get no suffix, and auto-connect
            // and the scan-timer fallback share "Minutes".
            if (whichType.equals(TYPE_AUTO_LOCK)) {
                timerAdapter.setWhatTime("Seconds");
            } else if (whichType.equalsIgnoreCase(TYPE_WATT)) {
                timerAdapter.setWhatTime("");
            } else {
                timerAdapter.setWhatTime("Minutes");
            }

            listView.setAdapter(timerAdapter);
        }
    }

    /**
     * Returns the option labels for the current type, and the order here fixes the indices that
     * getListPositionFromTime hands out, so both must change together.
     */
    private ArrayList<String> getArrayList() {
        ArrayList<String> arrayList = new ArrayList<>();

        if (whichType.equals(TYPE_AUTO_LOCK)) {
            arrayList.add("2");
            arrayList.add("10");
            arrayList.add("30");
            arrayList.add("60");
        } else if (whichType.equalsIgnoreCase(TYPE_AUTO_CONNECT)) {
            arrayList.add("1");
            arrayList.add("2");
            arrayList.add("3");
            arrayList.add("4");
            arrayList.add("5");
            arrayList.add("6");
            arrayList.add("7");
            arrayList.add("8");
            arrayList.add("9");
            arrayList.add("10");
        } else if (whichType.equals(TYPE_WATT)) {
            arrayList.add("kWh");
            arrayList.add("Wh");
        } else {
            arrayList.add("15");
            arrayList.add("30");
            arrayList.add("45");
            arrayList.add("60");

            // The extra 120-minute option appears only for a device name with one of these
            // prefixes; without it the list has four entries and index 4 does not exist.
            if (SecuRemoteSmart.home_screen_device_name != null &&
                    (SecuRemoteSmart.home_screen_device_name.startsWith("SRD-11") ||
                    SecuRemoteSmart.home_screen_device_name.startsWith("SRD-22") ||
                    SecuRemoteSmart.home_screen_device_name.startsWith("SRD-33") ||
                    SecuRemoteSmart.home_screen_device_name.startsWith("SAF-11") ||
                    SecuRemoteSmart.home_screen_device_name.startsWith("SAF-22") ||
                    SecuRemoteSmart.home_screen_device_name.startsWith("PDQ-00"))) {
                arrayList.add("120");
            }
        }

        return arrayList;
    }

    // Maps the current value to its index in the list
    private int getListPositionFromTime() {
        // Starting at 0 means an unmatched or empty whatTime preselects the first option; for
        // example AutoConnect with "12" lands on "1".
        int position = 0;

        if (whichType.equals(TYPE_AUTO_LOCK)) {
            if (whatTime.equals("2")) {
                position = 0;
            } else if (whatTime.equals("10")) {
                position = 1;
            } else if (whatTime.equals("30")) {
                position = 2;
            } else if (whatTime.equals("60")) {
                position = 3;
            }
        } else if (whichType.equals(TYPE_AUTO_CONNECT)) {
            if (whatTime.equals("1")) {
                position = 0;
            } else if (whatTime.equals("2")) {
                position = 1;
            } else if (whatTime.equals("3")) {
                position = 2;
            } else if (whatTime.equals("4")) {
                position = 3;
            } else if (whatTime.equals("5")) {
                position = 4;
            } else if (whatTime.equals("6")) {
                position = 5;
            } else if (whatTime.equals("7")) {
                position = 6;
            } else if (whatTime.equals("8")) {
                position = 7;
            } else if (whatTime.equals("9")) {
                position = 8;
            } else if (whatTime.equals("10")) {
                position = 9;
            }
        } else if (whichType.equals(TYPE_WATT)) {
            if (whatTime.equals("kWh")) {
                position = 0;
            } else if (whatTime.equals("Wh")) {
                position = 1;
            }
        } else {
            if (whatTime.equals("15")) {
                position = 0;
            } else if (whatTime.equals("30")) {
                position = 1;
            } else if (whatTime.equals("45")) {
                position = 2;
            } else if (whatTime.equals("60")) {
                position = 3;
            } else if (whatTime.equals("120")) {
                position = 4;
            }
        }

        return position;
    }

    /**
     * Only the enabled state and text colour change here; the view's visibility stays as onCreate
     * set it, which is INVISIBLE.
     */
    public void toggleSave(boolean isVisible) {
        if (isVisible) {
            txtHelp.setEnabled(true);
            txtHelp.setTextColor(getResources().getColor(R.color.blue));
        } else {
            txtHelp.setEnabled(false);
            txtHelp.setTextColor(getResources().getColor(R.color.colorNewDark));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls the application object's SRAppActive hook each time this screen comes to the
        // foreground.
        appStorage.SRAppActive();
    }

    @Override
    public void onBackPressed() {
        // The system back path sets no result, so the caller sees no RESULT_OK unless the
        // title-bar back handler set one first.
        super.onBackPressed();
        finish();
    }
}
