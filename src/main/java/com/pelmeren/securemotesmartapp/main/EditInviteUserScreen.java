/*
 * Shows one user device's access screen and lets the admin open its device details or remove it;
 * the device's name and ID come from the launching intent. Removal runs as a chain: the delete tap
 * checks the local database and either refuses or asks for confirmation, and confirming calls
 * deleteUser. deleteUser checks the network and admin state, then sends the request at once, runs
 * online login validation (answered in onValidateCompleted), or opens ValidateAdminDetails
 * (answered in onActivityResult). Each of these routes can end in deleteUserFromWeb, which sends
 * the request asynchronously. The progress and alert dialogs are shared fields that callbacks and
 * onDestroy close.
 */
package com.pelmeren.securemotesmartapp.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.common.ValidateLogin;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.pelmeren.securemotesmartapp.wrappers.RemoveUserDevice;
import com.pelmeren.securemotesmartapp.wrappers.Request;
import com.pelmeren.securemotesmartapp.wrappers.Requests;
import com.pelmeren.securemotesmartapp.wrappers.Result;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteRequest;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteResponse;
import com.pelmeren.securemotesmartapp.wrappers.UserDevice;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This activity is used to display user related access details.
 */
public class EditInviteUserScreen extends BaseActivity implements ValidateLogin.OnvalidateSuccessListener {

	/**
	 * Application object cast from the application context; it supplies the database helper, the
	 * admin and account state, and the request API used by the removal chain.
	 */
	private SecuRemoteSmartApp secuRemoteSmartApp;
	/**
	 * messagesModel holds the "commonMessages" alert texts, and messagesModelProgress holds the
	 * "ProgressAndToast" texts for the progress dialog and the toast; both are read by key through
	 * Utils.getMessagesByKey.
	 */
	private MessagesModel messagesModel,messagesModelProgress;
	/**
	 * Set only in deleteUserFromWeb, so it is null until the first removal attempt;
	 * dismissProgress checks for that.
	 */
	private ProgressColors progressColors;
	/**
	 * Holds the dialog from the latest five-argument displayAlert call; each call replaces it, so
	 * the button listeners and onDestroy act on the newest one.
	 */
	private Dialog dialog;
	/**
	 * Request code for ValidateAdminDetails; onActivityResult matches it to resume the removal.
	 */
	private static final int CALLBACK_VALIDATE_ADMIN_USER_DEVICE = 1001;
	
	/**
	 * Created only in validateLoginOnline; onActivityResult checks it for null before forwarding.
	 */
	ValidateLogin validateLogin = null;
	
	/**
	 * Set from the "UserDeviceID" extra and left as "" when the intent has no extras; it is both
	 * the removal target sent to the server and the local row deleted on success.
	 */
	private String userId = "";

	/**
	 * Dismiss the progress dialog.
	 */
	private void dismissProgress() {
		if (progressColors != null && progressColors.isShowing()) {
			progressColors.cancel();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installs the handler for the whole process, not just this activity, each time the screen
		// is created.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.edit_invite_user);
		
		secuRemoteSmartApp=(SecuRemoteSmartApp) getApplicationContext();
		// Both message models must be loaded before settingComponents, because the click handlers
		// it registers read them.
		messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
		messagesModelProgress=SecuRemoteSmartApp.get(this).getScreenMessages("ProgressAndToast");
		settingComponents();
	}

	/**
	 * This method used to initialize the components in this activity . 
	 */
	private void settingComponents() {

		TextView txtBack = (TextView) findViewById(R.id.title_bar_back);
		TextView txtTitle = (TextView) findViewById(R.id.title_bar_header);
		TextView txtHelp = (TextView) findViewById(R.id.title_bar_help);
		txtBack.setText(getString(R.string.smart_back));
		
		txtBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		txtTitle.setText(getString(R.string.smart_user_access));
		txtHelp.setVisibility(View.INVISIBLE);
		TextView txtName = (TextView) findViewById(R.id.about_name);
		// Without extras, the name keeps its layout text and userId stays "".
		if (getIntent().getExtras() != null) {
			txtName.setText(getIntent().getStringExtra("UserDeviceName"));
			userId = getIntent().getStringExtra("UserDeviceID");
		}

		TextView txtAboutAccessDevice = (TextView) findViewById(R.id.about_access_device);
		txtAboutAccessDevice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Passes the caller's four extras on unchanged; any that were never set arrive as
				// null.
				Intent intent = new Intent(EditInviteUserScreen.this, AboutAccessDeviceScreen.class);
				intent.putExtra("Type", getIntent().getStringExtra("Type"));
				intent.putExtra("Description", getIntent().getStringExtra("Description"));
				intent.putExtra("Model", getIntent().getStringExtra("Model"));
				intent.putExtra("Manufacturer", getIntent().getStringExtra("Manufacturer"));
				startActivity(intent);
			}
		});
		
		
		TextView txtDeleteAccessDevice = (TextView) findViewById(R.id.delete_access_device);
		txtDeleteAccessDevice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				
				// Admin status is looked up by the home screen device's serial and this user's ID.
				// An admin gets a single OK alert and cannot be removed; anyone else gets a Yes/No
				// alert where Yes leads to deleteUser.
				if(secuRemoteSmartApp.getDbhelper().isAdminUsingUUID(SecuRemoteSmart.home_screen_device_name, userId)){
					ServerMessages serverMessagesDontDelete = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_error_admin_not_deleted");
					displayAlert(serverMessagesDontDelete.getHeader(), serverMessagesDontDelete.getValue(), true,"OK","");
				}else{
					ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_removing_user_message");
					displayAlert(serverMessages.getHeader(), serverMessages.getValue(), false,"Yes","No");
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		secuRemoteSmartApp.SRAppActive();
	}

	/**
	 * This method used to display alert.
	 */
	private void displayAlert(String title, String message, final boolean isSingleButton,final String txtBtnYes,final String txtBtnNo) {

		// The dialog cannot be cancelled, so the back key does not close it; only its buttons do.
		dialog = new Dialog(this,R.style.DialogActivity);
		dialog.setContentView(R.layout.activity_dialog);
		dialog.setCancelable(false);

		TextView textViewTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		textViewTitle.setText(title);

		TextView textViewMessage = (TextView) dialog.findViewById(R.id.dialog_content);
		textViewMessage.setText(message);

		Button BtnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		BtnOk.setText(txtBtnYes);
		BtnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.cancel();
				// Only the two-button confirmation starts deleteUser; the single-button form is
				// informational and just closes.
				if (!isSingleButton) {
					deleteUser();
				}
			}
		});
		
		LinearLayout hideLayout = (LinearLayout) dialog.findViewById(R.id.dialog_hide_layout);

		// The single-button form hides the layout that holds the cancel button; that button is set
		// up only in the two-button case.
		if (isSingleButton) {
			hideLayout.setVisibility(View.GONE);
		} else {

			Button btnCancel = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
			btnCancel.setText(txtBtnNo);
			btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					dialog.cancel();
				}
			});
		}
		dialog.show();
	}

	/**
	 * This method used to remove the user.
	 */
	private void deleteUser() {
		// Checks run in order: network, then admin validation. A validated admin with
		// isCheckValidation set sends the request at once. A validated admin without it runs
		// online login validation first. An unvalidated admin is sent to ValidateAdminDetails.
		if (ApacheUtils.isNetworkAvailable(this)) {
			if(secuRemoteSmartApp.isAdminValidated()){

				if(secuRemoteSmartApp.isCheckValidation)
				{
					deleteUserFromWeb();
				}
				else
				{
					validateLoginOnline();
				}
				
			}else{
				Intent validateAdminIntent = new Intent(this, ValidateAdminDetails.class);
				startActivityForResult(validateAdminIntent, CALLBACK_VALIDATE_ADMIN_USER_DEVICE);
			}
		}else{
			ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorInternetNotReachable");
			displayAlert(serverMessages.getHeader(), serverMessages.getValue(), true,"OK","");
		}
	}

	/**
	 * This method used to remove the user from web.
	 */
	private void deleteUserFromWeb() {
		// Progress is shown before the request is built; the parameter-check failure and both
		// callbacks dismiss it.
		progressColors = ProgressColors.show(this,Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_deleting_user").getValue(), false, false);

		com.pelmeren.securemotesmartapp.wrappers.SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
		secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));

		UserDevice userDevice = new UserDevice();
		// The device ID strips dashes from the UDID, so "ab-cd" becomes "abcd"; the parameter
		// check further down tests the raw UDID.
		userDevice.setId(Utils.getUdid().replaceAll("-", ""));
		userDevice.setAppPlatform(getString(R.string.smart_device));
		userDevice.setAppVersion(getString(R.string.smart_app_version));
		secuRemoteRequest.setUserDevice(userDevice);
		
		Request newUserRequestObj = new Request();
		newUserRequestObj.setId(ApacheUtils.getRequestId());
		newUserRequestObj.setType("RemoveUserDevice");

		RemoveUserDevice removeUserDevice = new RemoveUserDevice();
		String newAccountId = secuRemoteSmartApp.getDbhelper().getFieldWebDevice("AccountID", SecuRemoteSmart.home_screen_device_name);
		String passingAdminId;
		// The admin ID comes from, in order: the app's in-memory admin ID when non-empty; the
		// stored AdminID for the home device; or, when that is null and an account ID is known,
		// the admin ID of that validated account. It can still end up null, in which case the
		// check below stops the call.
		if(secuRemoteSmartApp.getAdminId() !=null && secuRemoteSmartApp.getAdminId().length() > 0){
			passingAdminId =secuRemoteSmartApp.getAdminId();
		}else{
			passingAdminId =secuRemoteSmartApp.getDbhelper().getFieldWebDevice("AdminID", SecuRemoteSmart.home_screen_device_name);
			if(passingAdminId == null && newAccountId != null){
				passingAdminId =secuRemoteSmartApp.getDbhelper().getAdminIdValidatedAccounts(newAccountId);
			}
		}

		removeUserDevice.setAdminId(passingAdminId);
		
		// Account ID choice: if the app has an ID equal, ignoring case, to the stored one, the
		// app's is used ("A1" vs "a1" gives "A1"). If they differ, the stored one is used when
		// non-null ("A1" vs "B2" gives "B2"); if the stored one is null, setAccountId is never
		// called. With no app ID, the stored ID is used, or null.
		if(secuRemoteSmartApp.getAccountId() !=null){
			if(secuRemoteSmartApp.getAccountId().equalsIgnoreCase(newAccountId)){
				removeUserDevice.setAccountId(secuRemoteSmartApp.getAccountId());
			}else if(newAccountId !=null){
				removeUserDevice.setAccountId(newAccountId);
			}	
		}else if(newAccountId !=null){
			removeUserDevice.setAccountId(newAccountId);
		}else{
			removeUserDevice.setAccountId(secuRemoteSmartApp.getAccountId());
		}
		removeUserDevice.setUserDeviceId(userId);
		newUserRequestObj.setRemoveUserDevice(removeUserDevice);
		Requests requests = new Requests();
		requests.setRequest(newUserRequestObj);
		secuRemoteRequest.setRequests(requests);
	
		// The checks short-circuit at the first failure; if any fails, no request is sent and only
		// the progress dialog is dismissed.
		if (ApacheUtils.checkParam("secuRemoteSmartApp Device ID", Utils.getUdid(), this)
				&& ApacheUtils.checkParam("passingAdminId ID", passingAdminId, this)
				&& ApacheUtils.checkParam("User ID", userId, this)
				&& ApacheUtils.checkParam("removeUserDevice.getAccountId()", removeUserDevice.getAccountId(), this)
				&& ApacheUtils.checkParam("Apache Utils Request ID", ApacheUtils.getRequestId(), this)) {
			// Logs either a single line or a dump of the whole request.
			if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "EditInviteUserScreen","WS [RemoveUserDevice] : Called.");
			} else {
				ApacheUtils.webRequestLogPrint(secuRemoteRequest);
			}
			
			// The call is asynchronous, so the removal result is handled only in these callbacks.
			secuRemoteSmartApp.provideRequestApi().removeUserDevice(secuRemoteRequest, new Callback<SecuRemoteResponse>() {

				@Override
				public void success(SecuRemoteResponse secuRemoteResponse, Response response) {
					if (secuRemoteResponse != null) {
						
						ApacheUtils.webResponseLogPrint(secuRemoteResponse);
						  
						// Output root node .
						SecuRemoteResponse root = secuRemoteResponse;

						com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = root.getResponses().getResponse();
						dismissProgress();
						if(secuResponse != null){
							Result result = secuResponse.getResult();
							// The comparison is with the exact, case-sensitive string "True"; any
							// other value takes the error branch.
							if (result.getSuccess().equals("True")) {
								String successDeleteUserMessage = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_error_user_deleted_success").getValue();
								ApacheUtils.showToast(EditInviteUserScreen.this,successDeleteUserMessage,Toast.LENGTH_SHORT);
								Intent intent = new Intent();
								// The local row is removed before the screen finishes, and the
								// updateUserList extra tells the caller to refresh its list.
								secuRemoteSmartApp.getDbhelper().deleteUserDeviceFromUserList(userId);
								intent.putExtra("updateUserList",true);
								setResult(RESULT_OK, intent);
								finish();
							} else {

								if(result.getError()!=null)
								{
									// For this error, the code checks again whether the home
									// device is validated: if so, it reloads the admin details; if
									// not, it clears the stored admin flag, admin ID and account
									// ID. In every failure case the server's message is shown
									// after that.
									if(result.getError().equals("AdministratorInsufficientSecurity"))
									{
										String serialNumber=SecuRemoteSmart.home_screen_device_name;

										boolean isValidated = secuRemoteSmartApp.amIValidated(serialNumber);

										if(isValidated)
										{
											secuRemoteSmartApp.setAdminDetails(serialNumber);
										}
										else
										{
											secuRemoteSmartApp.setAdminValidated(false);
											secuRemoteSmartApp.setAdminId("");
											secuRemoteSmartApp.setAccountId("");
										}
									}
								}
								displayAlert("Server Alert", result.getErrorMessage(), true,"OK","");
							}
						}
					}
				}

				@Override
				public void failure(RetrofitError error) {
					// Falls back to this text when there is no error or no message; the text is
					// only logged, and the user sees the fixed network alert.
					String msg = "SRO Connection Failure";
					if (error != null && error.getMessage() != null) {
						msg = error.getMessage();
					}

					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "EditInviteUserScreen","WS [UserDeviceList] : Failure response = " + msg);

					dismissProgress();
					
					ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorNoWebPortalAccess");
					displayAlert(serverMessages.getHeader(), serverMessages.getValue(), true,"OK","");
				}
			});

		} else {
			dismissProgress();
		}

	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case CALLBACK_VALIDATE_ADMIN_USER_DEVICE:
			// Removal resumes only for RESULT_OK with data, and only if the app now reports the
			// admin as validated; otherwise nothing happens.
			if (resultCode == RESULT_OK && data != null) {
				if(secuRemoteSmartApp.isAdminValidated()){
					deleteUserFromWeb();
				}
			} 
			break;

		// Fingerprint sensor result forwarded to the login validation
		case 27:
			if(validateLogin!=null && validateLogin.validateFingerPrint!=null)
			{
				validateLogin.validateFingerPrint.activityResult(requestCode, resultCode, data);
			}
		    break;
		}
	}

	@Override
	public boolean onKeyDown (int keyCode, KeyEvent keyEvent){
		// Only below ECLAIR, and only on the first, non-repeated press, is back forwarded to
		// onBackPressed; super still receives the event afterwards.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& keyEvent.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	public void onBackPressed() {

		// Always returns RESULT_OK with updateUserList true, so the caller refreshes even when
		// nothing was removed.
		Intent intent = new Intent();
		intent.putExtra("updateUserList",true);
		setResult(RESULT_OK, intent);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {

		// Both dialogs are closed so that neither outlives the activity's window.
		dismissProgress();

		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}

		super.onDestroy();
	}
	/**
	 * Builds a new ValidateLogin for the home device each time, with this activity as its
	 * listener; the outcome arrives in onValidateCompleted. Exceptions are only printed and
	 * logged, and the user is not told.
	 */
	protected void validateLoginOnline() {
		try
		{
			validateLogin=new ValidateLogin(this, SecuRemoteSmart.home_screen_device_name, null);
			validateLogin.validateLoginOnline();
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "EditInviteUserScreen","Validate Login online: Exception = " + e.getMessage());
		}
	}
	/**
	 * Unlike the five-argument overload, this opens DialogActivity in a new task, and only while
	 * the app reports itself running; otherwise nothing is shown.
	 */
	private void displayAlert(String title, String msg, boolean isSingleButton) {

		if(secuRemoteSmartApp.isAppRunning())
		{
			Intent notificationActivityIntent=new Intent(this, DialogActivity.class);
			notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationActivityIntent.putExtra("Title", title);
			notificationActivityIntent.putExtra("Content", msg);
			notificationActivityIntent.putExtra("isSingleButton", isSingleButton);
			startActivity(notificationActivityIntent);

		}

	}
	@Override
	public void onValidateCompleted(boolean isValidated, String errorMsg) {

		ApacheUtils.printDebugLog(Log.WARN, "onValidateCompleted editenvite activity isValidated "+isValidated);
		// On success this goes straight to deleteUserFromWeb without checking the network again.
		// On failure an alert appears only when errorMsg is non-empty.
		if(isValidated){
			deleteUserFromWeb();

		}else{
			if(errorMsg !=null && errorMsg.length() > 0){
				displayAlert(getString(R.string.smart_alert),errorMsg,true);
			}

		}

	}
}
