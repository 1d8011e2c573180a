/*
 * Lets the user pick one of four preset timer values: an auto-lock delay in seconds or a LAN scan
 * interval in minutes, chosen by the "isautolock" intent extra. The current value is read from
 * static fields in Utils, mapped to a list row, and highlighted in an AulockTimelistAdapter.
 * Tapping a different row enables Save. Save, or the on-screen Back while a row is highlighted,
 * strips the unit suffix, writes the number and the row index back into Utils, and finishes with
 * RESULT_OK.
 */
package com.pelmeren.securemotesmartapp.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.adapter.AulockTimelistAdapter;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Utils;

import java.util.ArrayList;

public class DeviceLockTimer extends BaseActivity{

    private SecuRemoteSmartApp appStorage;
    private boolean isAutoLock = false;
    private ArrayList<String> arrayList;
    private AulockTimelistAdapter aulockTimelistAdapter;
    private TextView txtSave;

    /**
     * Builds the row labels for the current mode. Their order must match the value-to-row mapping
     * in getInitPosition, and each label's number is what gets stored once its suffix is removed.
     */
    private ArrayList<String> getArrayList() {
        ArrayList<String> arrayList = new ArrayList<>();
        if (isAutoLock) {
            arrayList.add("2 Seconds");
            arrayList.add("10 Seconds");
            arrayList.add("30 Seconds");
            arrayList.add("60 Seconds");

        } else {
            arrayList.add("15 Minutes");
            arrayList.add("30 Minutes");
            arrayList.add("45 Minutes");
            arrayList.add("60 Minutes");
        }
        return arrayList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.deviceautolocktimersetting);
        // Default result, so leaving without storing a value reports RESULT_CANCELED to the
        // caller.
        setResult(RESULT_CANCELED);
        appStorage = (SecuRemoteSmartApp) getApplicationContext();

        // A missing extra means auto-lock mode. This must be read before getArrayList and
        // getInitPosition, which both branch on it.
        isAutoLock = getIntent().getBooleanExtra("isautolock", true);
        TextView screenTile = findViewById(R.id.timerscreen);
        if (isAutoLock) {
            screenTile.setText(getString(R.string.autolocktimer));
        } else {
            screenTile.setText(getString(R.string.lanscantimer));
        }

        TextView txtBack = findViewById(R.id.deviceaulocktimescreen_backscreen);
        // When a row is highlighted, Back also stores it and reports RESULT_OK, just as Save does.
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (aulockTimelistAdapter.getSelectedPosition() < 0) {
                    finish();
                    return;
                }
                if(isAutoLock){
                    // Example: "30 Seconds" becomes "30", which getInitPosition later parses back
                    // to row 2.
                    Utils.autoLockTime = arrayList.get(aulockTimelistAdapter.getSelectedPosition()).replace(" Seconds","");
                }else{
                    Utils.lanScanTime = arrayList.get(aulockTimelistAdapter.getSelectedPosition()).replace(" Minutes","");
                }

                // The row index goes into the same field in both modes.
                Utils.autoLockTimePos = aulockTimelistAdapter.getSelectedPosition();
                DeviceLockTimer.this.setResult(RESULT_OK, new Intent());
                finish();
            }
        });

        txtSave = findViewById(R.id.autolocktimescreen_save);
        // Save starts hidden and disabled; enableDisableSave changes only its enabled state and
        // colour, never its visibility.
        txtSave.setVisibility(View.INVISIBLE);
        enableDisableSave(false);
        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save is enabled only after a row other than the initial one is tapped, so the
                // adapter holds a real selection here.
                if (arrayList != null) {
                    if(isAutoLock){
                        Utils.autoLockTime = arrayList.get(aulockTimelistAdapter.getSelectedPosition()).replace(" Seconds","");
                    }else{
                        Utils.lanScanTime = arrayList.get(aulockTimelistAdapter.getSelectedPosition()).replace(" Minutes","");
                    }

                    Utils.autoLockTimePos = aulockTimelistAdapter.getSelectedPosition();
                    DeviceLockTimer.this.setResult(RESULT_OK, new Intent());
                    finish();
                }

            }
        });

        ListView listView = findViewById(R.id.listView);
        arrayList = getArrayList();
        // getArrayList always returns four labels, so this block runs in both modes.
        if (arrayList != null && arrayList.size() > 0) {
            aulockTimelistAdapter = new AulockTimelistAdapter(this, arrayList);
            // initPosition is final so the click listener can compare against it; -1 leaves no row
            // highlighted.
            final int initPosition = getInitPosition();
            aulockTimelistAdapter.setSelectedPosition(initPosition);
            listView.setAdapter(aulockTimelistAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {
                    // Tapping the row that was already saved disables Save again, since saving
                    // would change nothing.
                    if (position == initPosition) {
                        enableDisableSave(false);
                    } else {
                        enableDisableSave(true);
                    }
                    aulockTimelistAdapter.setSelectedPosition(position);
                    aulockTimelistAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * false greys Save out with the dark theme colour; true enables it with blue text.
     */
    private void enableDisableSave(boolean isFalse) {
        if (!isFalse) {
            txtSave.setEnabled(false);
            txtSave.setTextColor(getResources().getColor(R.color.colorNewDark));
        } else {
            txtSave.setEnabled(true);
            txtSave.setTextColor(Color.parseColor("#519AEC"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls the application object's SRAppActive each time this screen comes to the
        // foreground.
        appStorage.SRAppActive();
    }

    /**
     * Maps the stored Utils string to a row index. Auto-lock values 0, 1 and 2 all map to row 0.
     * For LAN scan, 0 gives -1, so no row is highlighted and Back simply finishes. In either mode,
     * unlisted values fall back to row 0. Example: lanScanTime "45" gives row 2, "45 Minutes".
     */
    private int getInitPosition() {
        int pos = 0;
        if (isAutoLock) {
            switch (Integer.parseInt(Utils.autoLockTime)) {
                case 0:
                case 1:
                case 2:
                    pos = 0;
                    break;
                case 10:
                    pos = 1;
                    break;
                case 30:
                    pos = 2;
                    break;
                case 60:
                    pos = 3;
                    break;
                default:
                    break;
            }
        } else {
            switch (Integer.parseInt(Utils.lanScanTime)) {
                case 0:
                    pos = -1;
                    break;
                case 15:
                    pos = 0;
                    break;
                case 30:
                    pos = 1;
                    break;
                case 45:
                    pos = 2;
                    break;
                case 60:
                    pos = 3;
                    break;
                default:
                    break;
            }
        }


        return pos;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }
}
