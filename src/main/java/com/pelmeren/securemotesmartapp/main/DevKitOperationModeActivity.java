/*
 * Shows a per-device list of dev-kit functions and stores the chosen mode of each in the private
 * preferences file "ISSKEY-prefs". onCreate sets up the views and a cancelled result. onResume
 * then reads each row's stored value into a fresh list of DevKitModel items and hands that list to
 * DevKitOperationModeAdapter. Save writes every row back under a key built from the row's name and
 * SecuRemoteSmart.home_screen_device_name, except when some row has checked id 1 and the database
 * shows no bridge for the device; in that case an alert is shown instead. The list field is shared
 * by onResume, onClick, saveSettings and onStop, and is only set between resume and stop.
 */
package com.pelmeren.securemotesmartapp.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.adapter.DevKitOperationModeAdapter;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.model.DevKitModel;

import java.util.ArrayList;

public class DevKitOperationModeActivity extends Activity implements View.OnClickListener{

    private ListView listView;
    private TextView txtSave;
    private SharedPreferences sharedPreferences;
    /**
     * Rows shown in the list; rebuilt in each onResume and set to null in onStop, so it holds data
     * only while the screen is visible.
     */
    private ArrayList<DevKitModel> arrayList;

    /**
     * Builds the twelve rows in a fixed display order, four of them visible. Each row's saved
     * value is read from preferences under the key formed by its name with all spaces removed, an
     * underscore and the current device name, so a name such as "Temp Sensor" on device D gives
     * "TempSensor_D".
     */
    private ArrayList<DevKitModel> generateDevKitOperationModeList()
    {
        DevKitModel devKitModel;
        ArrayList<DevKitModel> arrayList = new ArrayList<>();

        devKitModel = new DevKitModel();
        devKitModel.setName(getString(R.string.relay));
        devKitModel.setImageResource(R.drawable.relay);
        devKitModel.setVisible(true);
        devKitModel.setCheckedId(sharedPreferences.getInt(getString(R.string.relay).replaceAll(" ","")+"_"+SecuRemoteSmart.home_screen_device_name,0));
        arrayList.add(devKitModel);

        devKitModel = new DevKitModel();
        devKitModel.setName(getString(R.string.solenoid));
        devKitModel.setImageResource(R.drawable.solenoid);
        devKitModel.setVisible(true);
        devKitModel.setCheckedId(sharedPreferences.getInt(getString(R.string.solenoid).replaceAll(" ","")+"_"+SecuRemoteSmart.home_screen_device_name,0));
        arrayList.add(devKitModel);

        devKitModel = new DevKitModel();
        devKitModel.setName(getString(R.string.motor));
        devKitModel.setImageResource(R.drawable.motor1);
        devKitModel.setVisible(true);
        devKitModel.setCheckedId(sharedPreferences.getInt(getString(R.string.motor).replaceAll(" ","")+"_"+SecuRemoteSmart.home_screen_device_name,0));
        arrayList.add(devKitModel);

        devKitModel = new DevKitModel();
        devKitModel.setName(getString(R.string.status));
        devKitModel.setImageResource(R.drawable.statusicon);
        // Hidden rows default to -1 rather than 0 when nothing is stored under their key.
        devKitModel.setVisible(false);
        devKitModel.setCheckedId(sharedPreferences.getInt(getString(R.string.status).replaceAll(" ","")+"_"+SecuRemoteSmart.home_screen_device_name,-1));
        arrayList.add(devKitModel);

        devKitModel = new DevKitModel();
        devKitModel.setName(getString(R.string.tempsensor));
        devKitModel.setImageResource(R.drawable.sensors);
        devKitModel.setVisible(false);
        devKitModel.setCheckedId(sharedPreferences.getInt(getString(R.string.tempsensor).replaceAll(" ","")+"_"+SecuRemoteSmart.home_screen_device_name,-1));
        arrayList.add(devKitModel);

        devKitModel = new DevKitModel();
        devKitModel.setName(getString(R.string.lightcontrol));
        devKitModel.setImageResource(R.drawable.led);
        devKitModel.setVisible(true);
        devKitModel.setCheckedId(sharedPreferences.getInt(getString(R.string.lightcontrol).replaceAll(" ","")+"_"+SecuRemoteSmart.home_screen_device_name,0));
        arrayList.add(devKitModel);

        devKitModel = new DevKitModel();
        devKitModel.setName(getString(R.string.accelerometer));
        devKitModel.setImageResource(R.drawable.accelerometer);
        devKitModel.setVisible(false);
        devKitModel.setCheckedId(sharedPreferences.getInt(getString(R.string.accelerometer).replaceAll(" ","")+"_"+SecuRemoteSmart.home_screen_device_name,-1));
        arrayList.add(devKitModel);

        devKitModel = new DevKitModel();
        devKitModel.setName(getString(R.string.proximity));
        devKitModel.setImageResource(R.drawable.proximity);
        devKitModel.setVisible(false);
        devKitModel.setCheckedId(sharedPreferences.getInt(getString(R.string.proximity).replaceAll(" ","")+"_"+SecuRemoteSmart.home_screen_device_name,-1));
        arrayList.add(devKitModel);

        devKitModel = new DevKitModel();
        devKitModel.setName(getString(R.string.motion));
        devKitModel.setImageResource(R.drawable.motion);
        devKitModel.setVisible(false);
        devKitModel.setCheckedId(sharedPreferences.getInt(getString(R.string.motion).replaceAll(" ","")+"_"+SecuRemoteSmart.home_screen_device_name,-1));
        arrayList.add(devKitModel);

        devKitModel = new DevKitModel();
        devKitModel.setName(getString(R.string.watersensor));
        devKitModel.setImageResource(R.drawable.watersensor1);
        devKitModel.setVisible(false);
        devKitModel.setCheckedId(sharedPreferences.getInt(getString(R.string.watersensor).replaceAll(" ","")+"_"+SecuRemoteSmart.home_screen_device_name,-1));
        arrayList.add(devKitModel);

        devKitModel = new DevKitModel();
        devKitModel.setName(getString(R.string.battery));
        devKitModel.setImageResource(R.drawable.battery_300);
        devKitModel.setVisible(false);
        devKitModel.setCheckedId(sharedPreferences.getInt(getString(R.string.battery).replaceAll(" ","")+"_"+SecuRemoteSmart.home_screen_device_name,-1));
        arrayList.add(devKitModel);

        devKitModel = new DevKitModel();
        devKitModel.setName(getString(R.string.humidity));
        devKitModel.setImageResource(R.drawable.humidity);
        devKitModel.setVisible(false);
        devKitModel.setCheckedId(sharedPreferences.getInt(getString(R.string.humidity).replaceAll(" ","")+"_"+SecuRemoteSmart.home_screen_device_name,-1));
        arrayList.add(devKitModel);

        return arrayList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.devkit_operation_mode_settings);

        // Until Save finishes the screen, the caller receives RESULT_CANCELED, including when the
        // user leaves by Back.
        setResult(RESULT_CANCELED);

        // Must be assigned before onResume, which reads from it through
        // generateDevKitOperationModeList.
        sharedPreferences = getSharedPreferences("ISSKEY-prefs", MODE_PRIVATE);

        initComponent();
    }

    private SecuRemoteSmartApp appStorage;
    private void initComponent()
    {
        appStorage = SecuRemoteSmartApp.get(this);
        TextView txtBack;
        txtBack = (TextView)findViewById(R.id.txtBack);
        txtSave = (TextView)findViewById(R.id.txtSave);
        listView = (ListView) findViewById(R.id.listView);
        txtBack.setOnClickListener(this);
        txtSave.setOnClickListener(this);

        // Save starts disabled and dimmed; in this class only enableSaveButton turns it on.
        txtSave.setEnabled(false);
        txtSave.setTextColor(getResources().getColor(R.color.colorNewDark));
    }

    @Override
    protected void onResume() {
        super.onResume();
        appStorage.SRAppActive();
        // Rebuilding from preferences on every resume discards any row changes not yet saved
        // before the screen was stopped.
        arrayList = generateDevKitOperationModeList();
        if(arrayList!=null && arrayList.size()>0)
        {
            DevKitOperationModeAdapter devKitOperationModeAdapter;
            devKitOperationModeAdapter = new DevKitOperationModeAdapter(this);
            devKitOperationModeAdapter.setArrayList(arrayList);
            listView.setAdapter(devKitOperationModeAdapter);
            devKitOperationModeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Enables Save and colours it blue; the isEnabled check means repeated calls change nothing
     * after the first.
     */
    public void enableSaveButton()
    {
        if(!txtSave.isEnabled())
        {
            txtSave.setEnabled(true);
            txtSave.setTextColor(Color.parseColor("#519AEC"));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtBack:
                onBackPressed();
                break;
            case R.id.txtSave:
                // With no rows, nothing is written and the screen still finishes with RESULT_OK
                // below.
                if(arrayList!=null && arrayList.size()>0)
                {
                    // Bridge assignment is looked up in the database by device name each time Save
                    // is tapped.
                    boolean isAssignBridge = appStorage.getDbhelper().isBridge(SecuRemoteSmart.home_screen_device_name);
                    if(isAssignBridge)
                    {
                        saveSettings();
                    }
                    else
                    {
                        boolean isSetRemote = false;
                        for(DevKitModel item: arrayList)
                        {
                            // A checked id of 1 on any row is what requires a bridge; one match is
                            // enough, so the loop stops at the first.
                            if(item.getCheckedId()==1)
                            {
                                isSetRemote = true;
                                break;
                            }
                        }
                        if(isSetRemote)
                        {
                            // Fallback label used in the message when the device has no alias.
                            String deviceName = "SR Device";
                            if(SecuRemoteSmart.home_screen_device_alias!=null)
                            {
                                deviceName = SecuRemoteSmart.home_screen_device_alias;
                            }
                            deviceName = Messages.getBridgeNotAssignMessage(deviceName,this);
                            DisplayALert(getString(R.string.smart_alert),deviceName,true);
                            // Remote mode needs a bridge: stay on this screen without saving
                            break;
                        }
                        else
                        {
                            saveSettings();
                        }
                    }
                }
                // Reached after either call to saveSettings and also when the list is empty or
                // null, so in those cases the caller gets RESULT_OK.
                Intent in = new Intent();
                setResult(RESULT_OK, in);
                finish();
                break;
        }
    }

    private void saveSettings()
    {
        // Writes every row, hidden ones too, so a hidden row's -1 default becomes an explicitly
        // stored value after the first save.
        for(DevKitModel item: arrayList)
        {
            // The key must match the one read in generateDevKitOperationModeList; both remove
            // every space, so the trim changes nothing for ordinary spaces.
            savePreferenceData(item.getName().trim().replaceAll(" ","")+"_"+SecuRemoteSmart.home_screen_device_name,item.getCheckedId());
        }
        Intent in = new Intent();
        setResult(RESULT_OK, in);
        finish();
    }

    private void DisplayALert(String title, String msg, boolean isAlert) {
        // When the app is not marked as running, the alert is dropped; since onClick breaks
        // without finishing, the screen stays open with no message.
        if (appStorage.isAppRunning()) {
            // Starts DialogActivity in a new task, passing the title, the body text and a
            // single-button flag as extras.
            Intent notificationActivityIntent = new Intent(this, DialogActivity.class);
            notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationActivityIntent.putExtra("Title", title);
            notificationActivityIntent.putExtra("Content", msg);
            notificationActivityIntent.putExtra("isSingleButton", isAlert);
            startActivity(notificationActivityIntent);
        }
    }

    private void savePreferenceData(String key, int value)
    {
        SharedPreferences.Editor editor;
        editor = sharedPreferences.edit();
        editor.putInt(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the values may reach disk only after finish.
        editor.apply();
    }

    @Override
    protected void onStop() {
        // Pairs with onResume rebuilding the list; a Save click handled while it is null skips
        // saving and still finishes with RESULT_OK.
        arrayList.clear();
        arrayList = null;
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Before ECLAIR the framework does not call onBackPressed by itself, so the first
        // non-repeated Back press calls it here; on later versions the call to super reaches it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Finishing without setting a result leaves the RESULT_CANCELED set in onCreate.
        finish();
    }
}
