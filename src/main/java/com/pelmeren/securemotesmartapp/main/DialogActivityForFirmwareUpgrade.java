/*
 * Shows one non-cancelable dialog over a transparent activity and reports the chosen button back
 * through the activity result. The "whichtype" extra picks the mode. Types 2 and 3 show a titled
 * message alert with "Don't Show Again" and "Ok". Any other type offers a firmware upgrade path
 * through NWC, BLE or cancel. Each button, and the Back key, closes both the dialog and the
 * activity.
 */
package com.pelmeren.securemotesmartapp.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;

public class DialogActivityForFirmwareUpgrade extends Activity {
    private Dialog dialog;
    private String meg = "";
    private String Title = "";
    private SecuRemoteSmartApp appStorage;

    /**
     * 0 means the firmware upgrade choice; 2 and 3 are the alert modes, which differ only in what
     * their buttons report.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_transparent);
        appStorage = SecuRemoteSmartApp.get(this);
        // With no extras, type stays 0 and the title and message stay empty.
        if (getIntent().getExtras() != null) {
            type = getIntent().getIntExtra("whichtype", 0);
            if(getIntent().getStringExtra("title")!=null){
                Title = getIntent().getStringExtra("title");
            }

            // The message text is read only for the two alert modes, the only ones that display
            // it.
            if ((type ==2 || type==3) && getIntent().getStringExtra("meg")!=null) {
                meg = getIntent().getStringExtra("meg");
            }
        }
        showNavigateDialog();
    }

    private void showNavigateDialog() {
        dialog = new Dialog(this, R.style.DialogActivity);
        dialog.setContentView(R.layout.activity_dialog_factory_reset);
        // Because the dialog is not cancelable, touching outside does nothing; the Back key is
        // handled by the key listener below instead.
        dialog.setCancelable(false);
        TextView textViewTitle = dialog.findViewById(R.id.dialog_title);
        textViewTitle.setTypeface(textViewTitle.getTypeface(), Typeface.NORMAL);
        TextView textViewMessage =  dialog.findViewById(R.id.dialog_content);
        Button btnNWC =  dialog.findViewById(R.id.dialog_btn_scan);
        Button btnBLE =  dialog.findViewById(R.id.dialog_btn_enter_manualy);
        Button btnCancel =  dialog.findViewById(R.id.dialog_btn_cancel);

        if (type == 2 || type == 3 ) {
            textViewTitle.setText("Alert");

            btnBLE.setText("Ok");
            btnNWC.setText("Don't Show Again");
            textViewMessage.setVisibility(View.VISIBLE);
            textViewMessage.setText(meg);

            btnCancel.setVisibility(View.GONE);
            // Replaces the "Alert" text set above with the "title" extra, which is empty when none
            // was sent.
            textViewTitle.setText(Title);

        }else{
            btnNWC.setText("NWC");
            btnBLE.setText("BLE");
            textViewMessage.setVisibility(View.GONE);
            textViewTitle.setTextColor(getResources().getColor(R.color.darkGray));
            btnCancel.setText(getString(R.string.smart_cancel));
            textViewTitle.setText(getString(R.string.smart_firmware_upgrade_option));
        }

        btnNWC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Type 3 records the choice in the app preferences under "isShowlocationalert"
                // instead of returning it. It sets no result, so the caller sees RESULT_CANCELED.
                if(type == 3){
                    SharedPreferences.Editor editor  = appStorage.getPreferences().edit();
                    editor.putBoolean("isShowlocationalert",false);
                    editor.apply();
                    finish();
                }else if(type == 2){
                    Intent myIntent = new Intent();
                    myIntent.putExtra("notshowrssialert", true);
                    setResult(RESULT_OK, myIntent);
                    finish();
                }else {
                    Intent myIntent = new Intent();
                    myIntent.putExtra("firmwareupgradetype", "Server");
                    setResult(RESULT_OK, myIntent);
                    finish();
                }
            }
        });

        btnBLE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Intent myIntent = new Intent();
                // Type 3 just closes without touching preferences, type 2 returns notshowrssialert
                // false, and upgrade mode returns "BLE".
                if(type==3){
                    finish();
                }else
                if(type == 2){
                    myIntent.putExtra("notshowrssialert", false);
                    setResult(RESULT_OK, myIntent);
                    finish();
                }else {
                    myIntent.putExtra("firmwareupgradetype", "BLE");
                    setResult(RESULT_OK, myIntent);
                    finish();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // No result is set, so the caller gets RESULT_CANCELED.
                type = 0;
                finish();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Back closes the dialog and the activity with no result set; returning true
                // consumes the key so no other handling runs.
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    finish();
                    return true;
                }
                return false;
            }
        });
        dialog.show();

    }
}
