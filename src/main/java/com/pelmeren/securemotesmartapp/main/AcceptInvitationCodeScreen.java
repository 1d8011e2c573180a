/*
 * Reuses the whole set-up of AddSRDeviceScreen, then changes only which of its views are shown,
 * plus the title and the back link.
 */
package com.pelmeren.securemotesmartapp.main;

import android.os.Bundle;
import android.view.View;

import com.pelmeren.securemotesmartapp.R;

/**
 * Enter an invite code and join the account that sent it (home drawer "accept invitation",
 * AddSRDeviceScreen's invite code row). This is AddSRDeviceScreen's own invite-code path: its
 * code field, verfiyUserToServer and addUserViaInviteCode (AddUserDevice with the code, then
 * OperableSRDevices, SRDeviceInfo, SRDeviceUpdate, UserList and UserDeviceList, then the home
 * screen), on a screen that shows only that field.
 */
public class AcceptInvitationCodeScreen extends AddSRDeviceScreen {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This screen always opens on top of another one, so it has a back button and skips the
		// start-up alerts that the first-run screen shows.
		getIntent().putExtra("BackButton", true);
		// The view changes below act on the layout that the parent's onCreate sets up, so they
		// must come after it.
		super.onCreate(savedInstanceState);
		// Hides the QR scan, manual entry, login and scan list paths.
		layoutScanQR.setVisibility(View.GONE);
		layoutManually.setVisibility(View.GONE);
		llLogin.setVisibility(View.GONE);
		llScanList.setVisibility(View.GONE);
		txtEnterManually.setVisibility(View.GONE);
		// The row's own link opens this screen, so only the code field stays.
		txtInviteCode.setVisibility(View.GONE);
		// The code field and its info text are shown, and the info icon is hidden.
		layoutInvitecode.setVisibility(View.VISIBLE);
		txtInviteCodeInfo.setVisibility(View.VISIBLE);
		imgInfo.setVisibility(View.GONE);
		// The back link is shown, enabled and coloured blue so it reads as active.
		txtBack.setVisibility(View.VISIBLE);
		txtBack.setEnabled(true);
		txtBack.setTextColor(getResources().getColor(R.color.blue));
		txtTitle.setText(getString(R.string.nav_accept_invitation));
	}
}
