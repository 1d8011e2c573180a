/*
 * Presents a one-choice option list whose header, options and hint depend on intent flags: a side
 * choice (RHS/LHS), transmit power levels, a validation method (Email/FingerPrint), or an antenna
 * type (Chip/UFL). onCreate reads the flags, builds the options with getTxPowerModeList, seeds the
 * adapter's current position from a mode-specific extra and binds the adapter to the list. Leaving
 * through the back text reports the adapter's current position, under a key that matches the mode,
 * as the activity result. toggleSave reacts to a newly chosen position. Choosing the second
 * validation option checks for enrolled fingerprints and falls back to the first option if there
 * are none.
 */
package com.pelmeren.securemotesmartapp.main;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.adapter.TxPowerValueAdapter;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.model.DevKitModel;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;

import java.util.ArrayList;

public class TxPowerSettingsActivity extends BaseActivity implements View.OnClickListener {
    private TextView txtBack;
    private TextView txtHintStr;
    private TextView txtDone;
    private ListView txPowerList;
    private TxPowerValueAdapter txPowerValueAdapter;
    private MessagesModel messagesModel;
    /**
     * Starts false. It gates the Done text: when false, Done is hidden and the back text returns
     * the result instead.
     */
    private boolean isAllowSaveEnable = false;
    private boolean isTxPowerValue = false;
    private boolean isValidateSelection = false;
    private ArrayList<DevKitModel> arrayList;
    private boolean isLHSRHSSelection;
    private SecuRemoteSmartApp appStorage;
    /**
     * Position the screen opened with, taken from the intent. toggleSave compares new picks
     * against it.
     */
    int valuePos = 0;

    /**
     * Options are added in a fixed order, so adapter positions map to them: for transmit power 0
     * is Proximity, 1 Low, 2 Medium and 3 High. The flag precedence here matches the title choice
     * in onCreate.
     */
    private ArrayList<DevKitModel> getTxPowerModeList() {
        ArrayList<DevKitModel> arrayList = new ArrayList<>();
        if (isLHSRHSSelection) {
            DevKitModel model = new DevKitModel();
            model.setName("RHS");
            arrayList.add(model);
            model = new DevKitModel();
            model.setName("LHS");
            arrayList.add(model);
        } else if (isTxPowerValue) {
            DevKitModel model = new DevKitModel();
            model.setName("Proximity");
            arrayList.add(model);

            model = new DevKitModel();
            model.setName("Low");
            arrayList.add(model);

            model = new DevKitModel();
            model.setName("Medium");
            arrayList.add(model);

            model = new DevKitModel();
            model.setName("High");
            arrayList.add(model);
        } else if (isValidateSelection) {
            DevKitModel model = new DevKitModel();
            model.setName("Email");
            arrayList.add(model);

            model = new DevKitModel();
            model.setName("FingerPrint");
            arrayList.add(model);
        } else {
            DevKitModel model = new DevKitModel();
            model.setName("Chip");
            arrayList.add(model);

            model = new DevKitModel();
            model.setName("UFL");
            arrayList.add(model);
        }
        return arrayList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.txpower_value_settings);
        // The result starts as canceled, so leaving through onBackPressed, which only finishes,
        // discards the selection.
        setResult(RESULT_CANCELED);
        messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
        appStorage = (SecuRemoteSmartApp) getApplicationContext();
        // istxpower defaults to true, so a caller wanting the validation or antenna list must pass
        // false. isLHSRHS is checked first and wins over both.
        isTxPowerValue = getIntent().getBooleanExtra("istxpower", true);
        isValidateSelection = getIntent().getBooleanExtra("isValidateSelection", false);
        isLHSRHSSelection = getIntent().getBooleanExtra("isLHSRHS", false);
        TextView screenTile = (TextView) findViewById(R.id.txtHeaderTitle);
        if (isLHSRHSSelection) {
            screenTile.setText(getString(R.string.tx_lharhs));
        } else if (isTxPowerValue) {
            screenTile.setText(getString(R.string.tx_power));
        } else if (isValidateSelection) {
            screenTile.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15); // set screen title size
            screenTile.setText(getString(R.string.validate_method));
        } else {
            screenTile.setText(getString(R.string.tx_antenna));
        }
        // Must run before the adapter setup below, which uses txtHintStr and txPowerList looked up
        // here.
        initComponent();
        arrayList = getTxPowerModeList();
        if (arrayList != null && arrayList.size() > 0) {
            txPowerValueAdapter = new TxPowerValueAdapter(this);
            if (isLHSRHSSelection) {
                valuePos = getIntent().getIntExtra("lhsrhsValue", 0);
                txtHintStr.setVisibility(View.GONE);
            } else if (isTxPowerValue) {
                valuePos = getIntent().getIntExtra("txvalues", 0);
                txtHintStr.setVisibility(View.VISIBLE);
            } else if (isValidateSelection) {
                // The stored value is a name, not an index: "Email" in any case maps to 0, any
                // other non-empty text maps to 1 (FingerPrint), and null or empty keeps 0.
                String strPos = getIntent().getStringExtra("validateValue");
                if (strPos != null && strPos.length() > 0) {
                    if (strPos.equalsIgnoreCase("Email")) {
                        valuePos = 0;
                    } else {
                        valuePos = 1;
                    }
                }
                txtHintStr.setVisibility(View.GONE);
            } else {
                valuePos = getIntent().getIntExtra("antenavalue", 0);
                txtHintStr.setVisibility(View.GONE);
            }
            // The position is set before the data and the adapter is attached last, so the first
            // draw already shows the stored selection.
            txPowerValueAdapter.setCurrentPosition(valuePos);
            txPowerValueAdapter.setArrayList(arrayList);
            txPowerList.setAdapter(txPowerValueAdapter);
            txPowerValueAdapter.notifyDataSetChanged();
        }
    }

    private void initComponent() {
        txtBack = (TextView) findViewById(R.id.txtBack);
        txtBack.setOnClickListener(this);
        txtDone = (TextView) findViewById(R.id.txtDone);
        txtHintStr = (TextView) findViewById(R.id.txtInfos);
        if (isAllowSaveEnable) {
            txtDone.setOnClickListener(this);
            txtDone.setVisibility(View.VISIBLE);
            toggleSave(valuePos);
        } else {
            txtDone.setVisibility(View.INVISIBLE);
        }
        txPowerList = (ListView) findViewById(R.id.txPowerList);
    }


    /**
     * With saving enabled, Done is active only when the pick differs from the opening position;
     * for example, opened at 2 (Medium), picking 2 again disables it. Separately, in validation
     * mode position 1 runs the fingerprint check.
     */
    public void toggleSave(int pos) {
        if (isAllowSaveEnable) {
            if (valuePos != pos) {
                txtDone.setEnabled(true);
                txtDone.setTextColor(getResources().getColor(R.color.blue));
            } else {
                txtDone.setEnabled(false);
                txtDone.setTextColor(getResources().getColor(R.color.colorNewDark));
            }
        }
        if (isValidateSelection && pos == 1) {
            proceedForFingerPrint();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtDone:
                if (isAllowSaveEnable) {
                    Intent intent = new Intent();
                    intent.putExtra("txPower", txPowerValueAdapter.getCurrentPosition());
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            case R.id.txtBack:
                if (!isAllowSaveEnable) {
                    Intent intent = new Intent();
                    if (isLHSRHSSelection) {
                        intent.putExtra("lhsrhsValue", txPowerValueAdapter.getCurrentPosition());
                    } else if (isTxPowerValue) {
                        intent.putExtra("txPower", txPowerValueAdapter.getCurrentPosition());
                    } else if (isValidateSelection) {
                        // Validation mode returns the option's name rather than its index, the
                        // same form onCreate reads back from "validateValue".
                        intent.putExtra("validateValue", arrayList.get(txPowerValueAdapter.getCurrentPosition()).getName());
                    } else {
                        intent.putExtra("antenavalue", txPowerValueAdapter.getCurrentPosition());
                    }
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        appStorage.SRAppActive();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // onBackPressed is not dispatched by the framework before Eclair, so the key is routed by
        // hand. The repeat-count check ignores auto-repeats from a held key.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void proceedForFingerPrint() {
        try {
            ServerMessages serverMessage = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_finger_lock_enable");
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            if (fingerprintManager != null && !fingerprintManager.hasEnrolledFingerprints()) {
                displayAlert(serverMessage.getHeader(), serverMessage.getValue(), true);
                if (txPowerValueAdapter != null && txPowerValueAdapter.getCount() > 0) {
                    valuePos = 0;
                    txPowerValueAdapter.setCurrentPosition(valuePos);
                    txPowerValueAdapter.notifyDataSetChanged();
                }
            }
        } catch (SecurityException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows nothing unless appStorage reports the app as running. Otherwise it starts
     * DialogActivity in a new task, passing the title, content and single-button flag as extras.
     */
    private void displayAlert(String title, String msg, boolean isSingleButton) {
        if (appStorage.isAppRunning()) {
            Intent notificationActivityIntent = new Intent(this, DialogActivity.class);
            notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationActivityIntent.putExtra("Title", title);
            notificationActivityIntent.putExtra("Content", msg);
            notificationActivityIntent.putExtra("isSingleButton", isSingleButton);
            startActivity(notificationActivityIntent);
        }
    }
}
