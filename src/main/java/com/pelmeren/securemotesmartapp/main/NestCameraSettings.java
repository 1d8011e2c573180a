/*
 * Lets the user paste a Nest access token, stores it, and then lists the Nest devices saved for
 * the home-screen device along with their current selection. Signing in writes the token to the
 * app preferences and starts the shared NestAPIUpdate behind a progress dialog. The result arrives
 * through mNestReceiver, which either lists the devices from the database or clears the token and
 * shows an alert. onCreate makes sure a NestAPIUpdate exists and registers the receiver before any
 * sign-in starts. onDestroy unregisters the receiver, turns the broadcast flag off and drops the
 * shared instance when this screen created it.
 */
package com.pelmeren.securemotesmartapp.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.adapter.NestDeviceListAdapter;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.NestAPIUpdate;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.model.NestDeviceListModel;

import java.util.ArrayList;

/**
 * Nest sign-in and the choice of the Nest camera, thermostat and Protect shown for the home
 * device (third-party products). The access token is kept in the preferences "token" and
 * "expiration" that NestAPIUpdate reads; signing in makes NestAPIUpdate authenticate, and its next
 * update stores the Nest devices and is broadcast here ("updatenest"), or "failed".
 */
public class NestCameraSettings extends BaseActivity {

    private SecuRemoteSmartApp appStorage;
    /**
     * The serial number of the home-screen device, read once in onCreate. It is the key for the
     * NestAPIUpdate setup and for every database read here.
     */
    private String serialNumber;
    /**
     * NestAPIUpdate is made by the home screen once a token exists. At the first sign-in this
     * screen makes it, and drops it again on leaving so that the home screen makes its own.
     */
    private boolean isNestUpdateCreatedHere = false;
    private LinearLayout llLogin, llDevices;
    private EditText edtToken;
    private ListView lvNestDevices;
    private ProgressColors progressColors;

    /**
     * Listens on the app's data broadcast action. Intents whose "updatenest" extra is missing or
     * holds any other value are ignored.
     */
    private final BroadcastReceiver mNestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String nestType = intent.getStringExtra("updatenest");
            if ("updatenest".equals(nestType)) {
                dismissProgress();
                // A successful update has already stored the devices, so the list is rebuilt from
                // the database rather than from the intent.
                loadNestDevices();
            } else if ("failed".equals(nestType)) {
                dismissProgress();
                // A failed sign-in drops the stored token and shows the login form again, so the
                // next attempt starts from an empty token.
                removeToken();
                displayAlert(getString(R.string.nest_sign_in_failed));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.nest_camera_settings);
        appStorage = (SecuRemoteSmartApp) getApplicationContext();
        serialNumber = SecuRemoteSmart.home_screen_device_name;

        TextView txtBack = (TextView) findViewById(R.id.title_bar_back);
        TextView txtTitle = (TextView) findViewById(R.id.title_bar_header);
        txtBack.setText(getString(R.string.smart_back));
        txtTitle.setText(getString(R.string.nest_settings_title));
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        llLogin = (LinearLayout) findViewById(R.id.ll_nest_login);
        llDevices = (LinearLayout) findViewById(R.id.ll_nest_devices);
        edtToken = (EditText) findViewById(R.id.edt_nest_token);
        lvNestDevices = (ListView) findViewById(R.id.lv_nest_devices);
        findViewById(R.id.txt_nest_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pasted text is trimmed, so a token made only of spaces counts as empty and
                // gets the alert instead.
                String token = edtToken.getText().toString().trim();
                if (token.length() == 0) {
                    displayAlert(getString(R.string.nest_enter_token));
                } else {
                    // A pasted token carries no expiry; NestAPIUpdate only needs one stored.
                    appStorage.getPreferences().edit().putString("token", token).putLong("expiration", 0).apply();
                    // The device list appears only when the broadcast comes back. Until then the
                    // progress dialog stays up.
                    startNestUpdate();
                }
            }
        });
        findViewById(R.id.txt_nest_sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signing out only forgets the token locally and returns to the login form.
                // Nothing in the database is touched here.
                removeToken();
            }
        });

        // A new instance is created only when the home screen has not made one. The flag lets
        // onDestroy remove just the instance this screen made.
        if (appStorage.getNestUpdate() == null) {
            appStorage.setNestUpdate(new NestAPIUpdate(appStorage, null));
            isNestUpdateCreatedHere = true;
        }
        // Points the shared instance at this home device before any sign-in or listing uses it.
        appStorage.getNestUpdate().initializeNestVariable(serialNumber);
        // Registered before startNestUpdate can run below, so the result broadcast of an immediate
        // sign-in is not missed.
        registerReceiver(mNestReceiver, new IntentFilter("com.pelmeren.hickorysmart.ACTION_SEND_DATA"));
        if (appStorage.isNestLogin()) {
            // When a token is already stored, the saved list shows at once. A new update then
            // runs, and its broadcast reloads the list.
            loadNestDevices();
            startNestUpdate();
        } else {
            showLogin();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        appStorage.SRAppActive();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is closed here so it does not stay on screen after the activity is gone.
        dismissProgress();
        unregisterReceiver(mNestReceiver);
        if (appStorage.getNestUpdate() != null) {
            // Stops the shared NestAPIUpdate from broadcasting to this screen once the screen is
            // destroyed.
            appStorage.getNestUpdate().isAllowNestCameraSettingsUpdate = false;
        }
        if (isNestUpdateCreatedHere) {
            appStorage.setNestUpdate(null);
        }
    }

    /**
     * Signs in with the stored token. While this screen is open, NestAPIUpdate reports its
     * updates by broadcast.
     */
    private void startNestUpdate() {
        // The dialog is kept in progressColors so that the receiver or onDestroy can close it
        // later.
        progressColors = ProgressColors.show(this, getString(R.string.nest_progress_signing_in), false, false);
        appStorage.getNestUpdate().isAllowNestCameraSettingsUpdate = true;
        // This call must come after the flag is set, so that the outcome of this sign-in is
        // broadcast back here.
        appStorage.getNestUpdate().initializeNest();
    }

    private void removeToken() {
        appStorage.getPreferences().edit().remove("token").remove("expiration").apply();
        // Resets the shared instance's isAuthSuccess flag together with the stored token.
        appStorage.getNestUpdate().isAuthSuccess = false;
        showLogin();
    }

    private void showLogin() {
        llDevices.setVisibility(View.GONE);
        llLogin.setVisibility(View.VISIBLE);
    }

    /**
     * Lists the stored Nest devices by type. The adapter's header and selection positions are
     * taken from the list: the header of each type, and the row the database marks selected.
     */
    private void loadNestDevices() {
        llLogin.setVisibility(View.GONE);
        llDevices.setVisibility(View.VISIBLE);
        // Rows come back in database order, with header rows mixed in among the device rows.
        ArrayList<NestDeviceListModel> nestList = appStorage.getDbhelper().getNestDevice(serialNumber);
        NestDeviceListAdapter adapter = new NestDeviceListAdapter(this, serialNumber);
        // Example: rows [camera header, cam A, cam B selected, thermostat header] give
        // setIndexCamSettings(0), setCurrentPosCam(2) and setIndexThermostatSettings(3). Rows
        // whose type is not 1, 2 or 3 are still listed but set no index.
        for (int i = 0; i < nestList.size(); i++) {
            NestDeviceListModel model = nestList.get(i);
            int type = model.getIsNestDeviceType();
            if (model.isHeader()) {
                if (type == 1) adapter.setIndexCamSettings(i);
                else if (type == 2) adapter.setIndexThermostatSettings(i);
                else if (type == 3) adapter.setIndexsProtectSettings(i);
            } else if (model.isItemSelect()) {
                // Positions are indices into the full list, headers included. When several rows of
                // one type are selected, the last one is the final value passed.
                if (type == 1) adapter.setCurrentPosCam(i);
                else if (type == 2) adapter.setCurrentPosThermostat(i);
                else if (type == 3) adapter.setCurrentPosProtect(i);
            }
        }
        // The indices are passed before the list and before setAdapter, so the adapter has them
        // when the ListView first asks for rows.
        adapter.setNestList(nestList);
        lvNestDevices.setAdapter(adapter);
    }

    private void dismissProgress() {
        // progressColors is null until the first sign-in. The isShowing check lets both the
        // receiver and onDestroy call this without closing a dialog twice.
        if (progressColors != null && progressColors.isShowing()) {
            progressColors.cancel();
        }
    }

    private void displayAlert(String msg) {
        // When the app is not running the message is dropped. Otherwise it is shown as a
        // one-button dialog.
        if (appStorage.isAppRunning()) {
            Intent notificationActivityIntent = new Intent(this, DialogActivity.class);
            notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationActivityIntent.putExtra("Title", getString(R.string.smart_alert));
            notificationActivityIntent.putExtra("Content", msg);
            notificationActivityIntent.putExtra("isSingleButton", true);
            startActivity(notificationActivityIntent);
        }
    }
}
