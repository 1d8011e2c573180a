/*
 * Lets the user pick one of two network options, shown as a list from string resources, and
 * returns the choice to the calling screen. The caller's "type" extra, default "0", is parsed as
 * the initially selected list position. The title bar back link writes the adapter's current
 * position back into the same intent as "type" and finishes with RESULT_OK.
 */
package com.pelmeren.securemotesmartapp.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.adapter.AccountListAdapter;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.model.DevKitModel;

import java.util.ArrayList;

public class NetworkConfigurationDimmerLit extends BaseActivity {

    private ArrayList<DevKitModel> arrayList;
    private ListView lvNetwork;
    private AccountListAdapter listAdapter;
    /**
     * Holds a list position as a string. It must parse as an integer, or settingComponents throws
     * NumberFormatException.
     */
    private String type = "0";
    private SecuRemoteSmartApp appStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.network_configuration_diimerlit);
        appStorage = (SecuRemoteSmartApp) getApplicationContext();
        if (getIntent().getExtras() != null) {
            if (getIntent().getStringExtra("type") != null) {
                type = getIntent().getStringExtra("type");
            }
        }
        ApacheUtils.printDebugLog(Log.DEBUG, "type network screen get " + type);
        settingComponents();
    }

    private void settingComponents() {
        TextView txtBack = (TextView) findViewById(R.id.title_bar_back);
        TextView txtTitle = (TextView) findViewById(R.id.title_bar_header);
        TextView txtDone = (TextView) findViewById(R.id.title_bar_help);

        // adding text to label layout
        txtBack.setText(getString(R.string.smart_back));
        // Returns the current choice as a string, such as "1" for the second row, in the intent
        // this activity was started with.
        txtBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intData = getIntent();
                intData.putExtra("type", String.valueOf(listAdapter.getCurrentPosition()));
                setResult(RESULT_OK, intData);
                finish();
            }
        });

        txtTitle.setText(getString(R.string.sr_sr_network_config_title));
        txtDone.setVisibility(View.INVISIBLE);

        arrayList = new ArrayList<DevKitModel>();

        DevKitModel devmodel = new DevKitModel();
        devmodel.setEmail(getString(R.string.sr_network_join_all));
        arrayList.add(devmodel);

        devmodel = new DevKitModel();
        devmodel.setEmail(getString(R.string.sr_network_connect_with_coo));
        arrayList.add(devmodel);

        lvNetwork = (ListView) findViewById(R.id.lv_nw_list);
        if (arrayList != null) {
            listAdapter = new AccountListAdapter(NetworkConfigurationDimmerLit.this);
            listAdapter.setArrayList(arrayList);
            // Marks the caller's choice as selected; the list order gives position 0 to the first
            // item and 1 to the second.
            listAdapter.setCurrentPosition(Integer.parseInt(type));
            lvNetwork.setAdapter(listAdapter);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        appStorage.SRAppActive();
    }

    /**
     * System back only calls super, so unlike the title bar back link it sets no result, and the
     * caller gets Android's default RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
