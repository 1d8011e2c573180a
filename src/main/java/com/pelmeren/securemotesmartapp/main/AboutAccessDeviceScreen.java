/*
 * Shows a read-only description of one access device. onCreate installs a crash handler, inflates
 * the layout and calls settingComponents, which fills the title bar and four fields from the
 * launching intent's "Type", "Description", "Model" and "Manufacturer" string extras. Tapping the
 * back title and pressing the back key both lead to onBackPressed, which closes the screen.
 * onResume relies on appStorage, which settingComponents sets during onCreate.
 */
package com.pelmeren.securemotesmartapp.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;

/**
 * @file AboutAccessDeviceScreen.java
 * @brief This class contains about information.
 */
public class AboutAccessDeviceScreen extends BaseActivity {
    /**
     * Instance of SecuRemote application.
     */
    private SecuRemoteSmartApp appStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the layout is inflated, so an uncaught exception while binding views also
        // reaches this handler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(AboutAccessDeviceScreen.this));
        setContentView(R.layout.aboutaccessdevice);
        settingComponents();
    }

    /**
     * This method is used to initialize all the components in this screen and also used to set
     * listeners to components.
     *
     * @return Nothing.
     */
    private void settingComponents() {
        // Kept in a field because onResume calls SRAppActive on it after every return to this
        // screen.
        appStorage = (SecuRemoteSmartApp) getApplicationContext();
        TextView txtBack = (TextView) findViewById(R.id.title_bar_back);
        TextView txtTitle = (TextView) findViewById(R.id.title_bar_header);
        TextView txtHelp = (TextView) findViewById(R.id.title_bar_help);
        txtBack.setText(getString(R.string.smart_back));
        txtBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        txtTitle.setText(getString(R.string.smart_user_about_device));
        // INVISIBLE rather than GONE keeps the help view's space in the title bar layout.
        txtHelp.setVisibility(View.INVISIBLE);
        TextView txtType = (TextView) findViewById(R.id.about_type);
        TextView txtDescription = (TextView) findViewById(R.id.about_desc);
        TextView txtModelNumber = (TextView) findViewById(R.id.about_model);
        TextView txtManufacturer = (TextView) findViewById(R.id.about_manufacturer);
        // With no extras, the fields keep their layout text; a single missing key gives null,
        // which TextView shows as empty.
        if (AboutAccessDeviceScreen.this.getIntent().getExtras() != null) {
            Intent gettingUSerData = AboutAccessDeviceScreen.this.getIntent();
            txtType.setText(gettingUSerData.getStringExtra("Type"));
            txtDescription.setText(gettingUSerData.getStringExtra("Description"));
            txtModelNumber.setText(gettingUSerData.getStringExtra("Model"));
            txtManufacturer.setText(gettingUSerData.getStringExtra("Manufacturer"));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before API level 5 the back key is not routed to onBackPressed automatically, so it is
        // done here; repeat count 0 skips auto-repeats while the key is held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        appStorage.SRAppActive();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
