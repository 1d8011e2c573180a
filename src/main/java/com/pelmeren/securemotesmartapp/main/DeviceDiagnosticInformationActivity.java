/*
 * Shows the diagnostic records held by Utils.getDeviceDiagnosticInfo in a searchable list, or only
 * a no-records message when there are none. onCreate reads that shared list once and hands it to
 * DeviceDiagnosticInformationAdapter. Each change of the search text goes to the adapter's Filter,
 * so the rows narrow as the user types. The records must already be stored in Utils before this
 * screen starts. onResume marks this screen as the current activity and the app as active.
 */
package com.pelmeren.securemotesmartapp.main;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.adapter.DeviceDiagnosticInformationAdapter;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.model.DeviceDiagnosticInformationModel;

import java.util.ArrayList;

/**
 * Lists the device's diagnostic error and user records. DeveloperOptionsActivity and
 * SRSmartSettingsActivity read them with the BLE command DeviceDiagnosticInformation and store
 * them with Utils.setDeviceDiagnosticInfo before opening this screen; the search field filters
 * the user records by name or id. While this screen is in front, PelmerenDeviceActor skips the
 * proxy association.
 */
public class DeviceDiagnosticInformationActivity extends BaseActivity {

    private SecuRemoteSmartApp appStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uncaught exceptions on any thread are handed to an ExceptionHandler built with this
        // activity from here on, because the default handler is process-wide.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.device_diagnostic_information);
        // A static current-activity reference that other screens also set. It is set again in
        // onResume so it points here whenever this screen is in front.
        SecuRemoteSmart.currentActivityContext = this;
        appStorage = (SecuRemoteSmartApp) getApplicationContext();

        TextView txtBack = (TextView) findViewById(R.id.title_bar_back);
        TextView txtTitle = (TextView) findViewById(R.id.title_bar_header);
        txtBack.setText(getString(R.string.smart_back));
        txtTitle.setText(getString(R.string.smart_help_device_diagnostic));
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        EditText edtSearch = (EditText) findViewById(R.id.edt_diagnostic_search);
        ListView lvInformation = (ListView) findViewById(R.id.lv_diagnostic_information);
        TextView txtNoRecords = (TextView) findViewById(R.id.txt_diagnostic_no_records);
        ArrayList<DeviceDiagnosticInformationModel> modelList = Utils.getDeviceDiagnosticInfo();
        // Without records (or when the device could not be read) only the message shows.
        if (modelList == null || modelList.isEmpty()) {
            edtSearch.setVisibility(View.GONE);
            lvInformation.setVisibility(View.GONE);
            txtNoRecords.setVisibility(View.VISIBLE);
            // Returns before the adapter and the text watcher are set up, so in this case the
            // hidden search field is never wired to anything.
            return;
        }
        txtNoRecords.setVisibility(View.GONE);
        final DeviceDiagnosticInformationAdapter adapter = new DeviceDiagnosticInformationAdapter(this);
        // The adapter gets the same list object that Utils returned. The search filter works from
        // that list.
        adapter.setDevicedata(modelList);
        lvInformation.setAdapter(adapter);
        edtSearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change goes straight to the adapter's Filter, including clearing the
                // field. Android runs Filter.filter asynchronously, so the rows update after the
                // keystroke.
                adapter.getFilter().filter(s);
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SecuRemoteSmart.currentActivityContext = this;
        // This runs on every resume, not only the first one, so the application is told it is
        // active again each time the screen returns.
        appStorage.SRAppActive();
    }
}
