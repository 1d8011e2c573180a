/*
 * Shows an invite code and setup instructions, and can offer to text that code to the invited
 * user. settingComponents reads the code, the admin name, the phone number and the NotifyUser flag
 * from the launching Intent's extras, then fills the views. When NotifyUser is true, it builds the
 * SMS text with getInviteCodeLinkMessage and shows a Yes/No dialog. Yes opens the SMS app
 * prefilled and finishes this screen, and No only closes the dialog. The dialog field is shared by
 * the button listeners and onDestroy, which closes it if it is still showing.
 */
package com.pelmeren.securemotesmartapp.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class InviteUserScreenCode extends BaseActivity {

	/**
	 * Set in settingComponents, which onCreate runs before onResume calls SRAppActive on it.
	 */
	private SecuRemoteSmartApp appStorage;
	/**
	 * Kept as a field so the button listeners and onDestroy can close the same dialog.
	 */
	private Dialog dialog;
	/**
	 * Holds the dialog text under "smart_srdevice_sendsms_meg", while messagesModelProgress holds
	 * the toast text under "smart_error_no_app_found".
	 */
	private MessagesModel messagesModel;
	private MessagesModel messagesModelProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installed before any view setup, so a crash while the screen is built also reaches
		// ExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		setContentView(R.layout.showinvitecode_dlg);
		messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages(
				"commonMessages");
		messagesModelProgress = SecuRemoteSmartApp.get(this)
				.getScreenMessages("ProgressAndToast");
		// Nothing in this class sets another result, so the caller sees RESULT_CANCELED whether
		// the user leaves with Back or after the SMS app opens.
		setResult(Activity.RESULT_CANCELED);
		settingComponents();
	}

	private void settingComponents() {
		appStorage = (SecuRemoteSmartApp) getApplicationContext();
		TextView txtBack = (TextView) findViewById(R.id.title_bar_back);// titlebar
																		// back
																		// button
		TextView txtTitle = (TextView) findViewById(R.id.title_bar_header);// titlebar
																			// Header
		TextView txtHelp = (TextView) findViewById(R.id.title_bar_help);// titlebar
																		// help
																		// button

		txtBack.setText(getString(R.string.smart_back));
		txtBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		txtTitle.setText(getString(R.string.smart_user_invitation_code));
		txtHelp.setText(getString(R.string.smart_help));
		txtHelp.setVisibility(View.INVISIBLE);

		// These defaults apply only when the Intent has no extras at all, and then no dialog is
		// shown.
		String code = "";
		String passingName = "";
		String phoneNumber = "";
		boolean isNotifyUser = false;

		if (getIntent().getExtras() != null) {
			code = getIntent().getStringExtra("Code");
			isNotifyUser = getIntent().getBooleanExtra("NotifyUser", false);
			passingName = getIntent().getStringExtra("AdminName");
			phoneNumber = getIntent().getStringExtra("passingNumberForSMS");
		}

		TextView setCode = (TextView) findViewById(R.id.invite_code);
		setCode.setText(code);

		// The dialog is raised from onCreate, so it appears as soon as the screen opens, before
		// the user does anything.
		if (isNotifyUser) {
			//Send an SMS/MMS message
			String body = getInviteCodeLinkMessage(code, passingName);
			showUserPermissionAskDialog(body, phoneNumber);
		}

		TextView txtInst = (TextView) findViewById(R.id.txt_inst);
		txtInst.setText(String.format(getString(R.string.smart_user_code_inst),
				"Acme Lock"));

		TextView txtLink = (TextView) findViewById(R.id.txt_link);
		txtLink.setText("https://portal.vendor.example/DownloadApp");
		txtLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent browseIntent = new Intent(Intent.ACTION_VIEW);
				browseIntent.setData(Uri
						.parse("https://portal.vendor.example/DownloadApp"));
				startActivity(browseIntent);
			}
		});

		TextView txtInstAccept = (TextView) findViewById(R.id.txt_inst_accept);
		txtInstAccept.setText(String.format(
				getString(R.string.smart_user_code_inst_), "Acme Lock"));
	}

	/**
	 * The two placeholders are positional: %1$s takes adminName and %2$s takes code. For example,
	 * admin "A" and code "1234" give "A has invited you …" ending with "enter 1234". Because both
	 * values are format arguments, a '%' inside them is printed as it stands.
	 */
	private String getInviteCodeLinkMessage(String code, String adminName) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("%1$s has invited you to access his/her SR Device. ");
		buffer.append("Download the Acme Lock App at ");
		buffer.append("https://portal.vendor.example/DownloadApp");
		buffer.append(" Setup Product via Invite Code Option and enter %2$s");
		return String.format(buffer.toString(), adminName, code);
	}

	/**
	 * Function to show the dialog that asks user to permission for sending sms to 
	 * another user who is invited to access SR device 
	 * 
	 * @param body message to be sent via sms
	 * @param passingNumber Phone number of the user who is invited to access SR device 
	 */
	private void showUserPermissionAskDialog(final String body,
			final String passingNumber) {

		// Key for getting the send sms message
		ServerMessages serverMessages = Utils.getMessagesByKey(
				messagesModel.getMessages(),
				"smart_srdevice_sendsms_meg");

		// Not cancelable, so Back and outside touches do not close it; only Yes, No or onDestroy
		// do.
		dialog = new Dialog(this, R.style.DialogActivity);
		dialog.setContentView(R.layout.activity_dialog);
		dialog.setCancelable(false);

		// /////// Defining dialog components //////////////
		TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView txtMessage = (TextView) dialog
				.findViewById(R.id.dialog_content);
		Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		btnOk.setText("Yes");
		// Layout to show the ok and cancel buttons
		LinearLayout hide_Layout = (LinearLayout) dialog
				.findViewById(R.id.dialog_hide_layout);
		// Shows the row that holds both Yes and No, which this dialog needs.
		hide_Layout.setVisibility(View.VISIBLE);

		Button btnCancel = (Button) dialog
				.findViewById(R.id.dialog_btn_cancel);
		btnCancel.setText("No");
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		// ////////////////////////////////////////////

		txtTitle.setText(getString(R.string.smart_srdevice_sendsms_title));
		txtMessage.setText(serverMessages.getValue());

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is closed before launching, so it is already gone when finish()
				// destroys the activity.
				dialog.cancel();
				// If anything in this block throws, for example when no app can handle the Intent,
				// a short toast is shown and the screen stays open.
				try {
					// The "smsto:" scheme carries the recipient, so ACTION_SENDTO opens a composer
					// addressed to passingNumber.
					Uri smsUri = Uri.parse("smsto:" + passingNumber);
					// Telephony.Sms.getDefaultSmsPackage exists from KitKat. When it returns a
					// package, the Intent goes to that app; when it returns null, the system
					// chooses the app.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // At least KitKat
						String defaultSmsPackageName = Telephony.Sms
								.getDefaultSmsPackage(InviteUserScreenCode.this);
						Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
								smsUri);
						sendIntent.putExtra("sms_body", body);
						if (defaultSmsPackageName != null) {
							sendIntent.setPackage(defaultSmsPackageName);
						}
						startActivity(sendIntent);
						finish();

					} else { // For earlier versions
						// On older platforms, the composer is picked by the mms-sms MIME type, and
						// the number goes in the "address" extra.
						Intent sendIntent = new Intent(Intent.ACTION_VIEW);
						sendIntent.setType("vnd.android-dir/mms-sms");
						sendIntent.putExtra("address", passingNumber);
						sendIntent.putExtra("sms_body", body);
						startActivity(sendIntent);
						finish();

					}
				} catch (Exception e) { // There is no app available to send a
										// SMS/MMS message
					ApacheUtils
							.showToast(
									InviteUserScreenCode.this,
									Utils.getMessagesByKey(
											messagesModelProgress.getMessages(),
											"smart_error_no_app_found")
											.getValue(), Toast.LENGTH_SHORT);
				}
			}
		});
		dialog.show();
	}

	// Handle the hardware back key on old platforms
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Below Eclair the framework does not route Back to onBackPressed, so it is called by
		// hand; super.onKeyDown still runs afterwards.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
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
		// super.onBackPressed already finishes the activity, so the extra finish() has no further
		// effect.
		super.onBackPressed();
		finish();
	}

	// Destroy dialog if it is showing and activity has been changed
	@Override
	protected void onDestroy() {
		// Closing a dialog that is still showing keeps its window from outliving the destroyed
		// activity.
		if(dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
		super.onDestroy();
	}
}
