package com.pelmeren.securemotesmartapp.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.PelmerenDeviceActor;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.common.ValidateLogin;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import java.util.Hashtable;

/*
 * Main screen activity.
 */
public class SecuRemoteSmart extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener,
		ValidateLogin.OnvalidateSuccessListener {

	private Dialog dialog;

	private MessagesModel messagesModel;
	private MessagesModel messagesModelScreenSettings;

	public static PelmerenDeviceActor BDA = null;

	public static Hashtable<String, PelmerenDeviceActor> bdahas = null;
	public static Hashtable<String, PelmerenDeviceActor> bdahasStatusAll = null;
	public static String home_screen_device_name = "";
	private int nextMoveBy;
	private boolean isNavDialogShowing;
	private Boolean mb_is_spinning;

	private boolean isFlipCanceled;
	private boolean isFlipViewVissible;
	private LinearLayout ll_flip_layout, home_door_top_bar;
	private ImageView btnStatus;
	private boolean isStatusSet;
	private SecuRemoteSmartApp appStorage;
	private ViewPager pager;

	/**
	 * implement swipe events for next and previous product
	 */
	public void checkAndPerformSwipe(View view) {

		if (view != null) {

			// Views other than the two swipe arrows leave this at 0, so the pager stays on its
			// current item.
			nextMoveBy = 0;

			switch (view.getId()) {
				case R.id.iv_swipe_right:
					nextMoveBy = 1;
					break;
				case R.id.iv_swipe_left:
					nextMoveBy = -1;
					break;
				default:
					break;
			}

			// During a remote operation the page never changes here, and no second navigation
			// dialog opens while one is showing.
			if (appStorage.isRemoteOperationInProgress) {
				if (!isNavDialogShowing) {
					ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),
							"smart_alert_remote_navigation_meg");
					showNavigateDialog(serverMessages.getHeader(), serverMessages.getValue(), "AllowSwipe");
				}
			} else {
				if (BDA != null) {
					if (!BDA.isConnected()) {
						BDA.isConectionDone = false;
					}
					if (!mb_is_spinning) {
						pager.setCurrentItem(pager.getCurrentItem() + nextMoveBy);
					}
				}
			}
		}
	}

	/**
	 * Shows the device status reported through the SR network, after the given
	 * delay in milliseconds.
	 */
	private void showSRNetworkAndSRDeviceStatus(final boolean isLatestStatus, int delay) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				boolean isAssignBridge = appStorage.getDbhelper().isBridge(home_screen_device_name);
				// Serial names starting with SRB-44 are handled as bridges even when the database
				// does not list them as one.
				if (home_screen_device_name.startsWith("SRB-44")) {
					isAssignBridge = true;
				}
				// These checks run when the delayed task fires, not when it is posted, so a
				// connection or operation started during the delay suppresses the status update.
				if (BDA != null && !BDA.isLocalOpeRunning() && !BDA.isConnected()
						&& !appStorage.isRemoteOperationInProgress
						&& !Messages.isConnectedDisconnectedStatus(home_screen_device_name)) {
					if (isAssignBridge) {

						boolean isUpdateStatus = false;
						// Stays "-1" when SRNetworkStatus is not "true" or the device status
						// matches none of the known words; isUpdateStatus then stays false.
						String statusMessage = "-1";
						String snNo = appStorage.getDbhelper().getFieldConnectedDevice("SRNetworkStatus",
								home_screen_device_name);
						if (snNo != null && snNo.length() > 0 && snNo.toLowerCase().equalsIgnoreCase("true")) {
							snNo = appStorage.getDbhelper().getFieldConnectedDevice("SRDeviceStatus",
									home_screen_device_name);
							if (snNo != null && snNo.length() > 0) {
								snNo = Messages.getStatusFromSROMeg(snNo);

								if (snNo != null && snNo.length() > 0) {
									if (snNo.toLowerCase().equalsIgnoreCase("unlocked")
											|| snNo.toLowerCase().equalsIgnoreCase("opened")
											|| snNo.toLowerCase().equalsIgnoreCase("off")) {
										isUpdateStatus = true;
										statusMessage = "1";
									} else if (snNo.toLowerCase().equalsIgnoreCase("locked")
											|| snNo.toLowerCase().equalsIgnoreCase("closed")
											|| snNo.toLowerCase().equalsIgnoreCase("on")) {
										isUpdateStatus = true;
										statusMessage = "2";
									} else if (snNo.toLowerCase().equalsIgnoreCase("unknown")) {
										isUpdateStatus = true;
										statusMessage = "5";
									} else {
										statusMessage = "-1";
									}
								} else {
									statusMessage = "-1";
								}
							} else {
								statusMessage = "-1";
							}
						}

						showCurrentStatus(home_screen_device_name, statusMessage);
						// The blink is stopped unless a status word was recognized and the caller
						// asked for the latest status, so a missing or unreadable status never
						// keeps blinking.
						if (!isUpdateStatus || !isLatestStatus) {
							btnStatus.clearAnimation();
						}

						// isStatusSet is cleared one second later, not at once.
						if (isStatusSet) {
							new Handler().postDelayed(new Runnable() {
								public void run() {
									isStatusSet = false;
								}
							}, 1000);
						}
					} else {
						// Devices that are not bridges get an empty status.
						showCurrentStatus(home_screen_device_name, "");
					}
				}
			}
		}, delay);
	}

	private void blinkDeviceStatus() {
		// One run plus 5 reversed repeats gives six passes of 500 ms, about 3 seconds; an even
		// pass count ends back at full opacity.
		Animation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(500); // blinking time
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(5);
		anim.setRepeatMode(Animation.REVERSE);
		btnStatus.startAnimation(anim);

	}

	// Alternates the top bar with the firmware view every 3 seconds until canceled
	private void flipFimrwareView() {

		// The firmware flip is skipped in the com.pelmeren.pdqsmart package.
		if (!getApplicationContext().getPackageName().equalsIgnoreCase("com.pelmeren.pdqsmart")) {
			if (isFlipViewVissible && ((!isFlipCanceled))) {
				ll_flip_layout.setVisibility(View.GONE);
				home_door_top_bar.setVisibility(View.VISIBLE);
				isFlipViewVissible = false;
			} else if ((!isFlipCanceled)) {
				isFlipViewVissible = true;
				home_door_top_bar.setVisibility(View.GONE);
				ll_flip_layout.setVisibility(View.VISIBLE);
			}
			// Only the step that shows the firmware view schedules another call, so each call
			// shows it for 3 seconds and then returns to the top bar. If canceled while shown, the
			// view stays and this check repeats every 3 seconds.
			if (isFlipViewVissible) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						flipFimrwareView();
					}
				}, 3000);
			}

			// The listener is set again on every call; a tap opens AboutSRDevice with request code
			// 1111.
			ll_flip_layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(SecuRemoteSmart.this, AboutSRDevice.class);
					startActivityForResult(i, 1111);
				}
			});
		}

	}

	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem item) {
		// Handle navigation view item clicks here.
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SecuRemoteSmart",
				"Menu Item Selected = " + item.getTitle());

		switch (item.getItemId()) {
		case R.id.nav_setup_sr_product:
			checkAndPerformNavigation("SetupSRProduct");
			break;

		case R.id.nav_sr_devices:
			checkAndPerformNavigation("Devices");
			break;

		case R.id.nav_accept_invitation:
			checkAndPerformNavigation("AcceptInvitation");
			break;

		case R.id.nav_app_settings:
			checkAndPerformNavigation("SRAppSettings");
			break;

		case R.id.nav_third_party_product:
			checkAndPerformNavigation("ThirdPartyProduct");
			break;

		case R.id.nav_login:
			checkAndPerformNavigation("Login");
			break;

		case R.id.nav_logout:
			performLogout();
			break;

		case R.id.nav_help:
			checkAndPerformNavigation("Help");
			break;
		default:
			break;
		}

		// The drawer closes for every item, including unknown ones.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	/**
	 * perform logout operation
	 */
	private void performLogout() {
		ServerMessages serverMessages = Utils.getMessagesByKey(messagesModelScreenSettings.getMessages(),
				"logout_message");
		String meg = serverMessages.getValue();

		String accountID = appStorage.getDbhelper().getAccountIDFromSerialNumber(home_screen_device_name);
		String emailAddress = appStorage.getDbhelper().getFieldWebDeviceFromAccountID("EmailAddress", accountID);
		if (emailAddress != null && emailAddress.length() > 0) {
			meg = meg + " " + emailAddress;
		}

		showLogoutWarningDialog(serverMessages.getHeader(), meg);
	}

	/**
	 * show dialog to logout
	 * 
	 * @param title
	 *            dialog title
	 * @param message
	 *            dialog message
	 */
	private void showLogoutWarningDialog(final String title, final String message) {
		dialog = new Dialog(this, R.style.DialogActivity);
		dialog.setContentView(R.layout.activity_dialog);
		dialog.setCancelable(false);
		TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView txtMessage = (TextView) dialog.findViewById(R.id.dialog_content);
		Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		Button btnDetail = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
		txtTitle.setText(title);

		txtMessage.setText(message);
		btnDetail.setText(getString(R.string.camcancel));
		btnOk.setText(getString(R.string.logout));
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				appStorage.isCheckValidation = false;
				String accountId = appStorage.getDbhelper().getFieldWebDevice("AccountID", home_screen_device_name);
				// Without an account ID the dialog still closes, but only isCheckValidation is
				// reset and the menu is left as it is.
				if (accountId != null && accountId.length() > 0) {
					String adminUserId = appStorage.getDbhelper().getAdminIdValidatedAccounts(accountId);
					appStorage.getDbhelper().saveValidatedAccounts(adminUserId, accountId, 0);
					appStorage.setAdminValidated(false);
					appStorage.setAdminId("");
					appStorage.setAccountId("");
					updateNavigationMenu();
				}
			}
		});
		btnDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	private void initScreen(boolean isOnCreate, boolean isUpdatePagerAdapter, boolean isAllowSetCurrentItem) {

		appStorage.setPadLockGeneralScanning(false);
		// The shared static tables and actor are created only when absent, so entries from an
		// earlier screen survive re-initialization.
		if (null == bdahas) {
			bdahas = new Hashtable<>();
		}

		if (null == bdahasStatusAll) {
			bdahasStatusAll = new Hashtable<>();
		}

		if (BDA == null) {
			BDA = new PelmerenDeviceActor();
		}

		intTopButtomBar(isOnCreate, isUpdatePagerAdapter, isAllowSetCurrentItem);
	}

}
