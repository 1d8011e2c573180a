/*
 * Lets the user pick a locally stored account, or a trailing add-in-other entry, and passes on the
 * serial number, token, device name, start flag and location it received. The trailing entry, or
 * an account whose remember status is not 1, goes to ValidateAdminDetails; a remembered account
 * triggers an AdministratorLookup with its stored credentials. A successful lookup opens
 * ChooseExistingAccountActivity with the server's accounts. Other outcomes end in an alert or a
 * bypass dialog, and in start mode that dialog's Yes returns the email and decoded password as
 * this activity's result.
 */
package com.pelmeren.securemotesmartapp.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.adapter.AccountListAdapter;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.dbhelper.BleDbHelper;
import com.pelmeren.securemotesmartapp.model.DevKitModel;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.PassingObject;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.pelmeren.securemotesmartapp.wrappers.AccountInformation;
import com.pelmeren.securemotesmartapp.wrappers.Accounts;
import com.pelmeren.securemotesmartapp.wrappers.AdministratorInformation;
import com.pelmeren.securemotesmartapp.wrappers.AdministratorLookup;
import com.pelmeren.securemotesmartapp.wrappers.Request;
import com.pelmeren.securemotesmartapp.wrappers.Requests;
import com.pelmeren.securemotesmartapp.wrappers.Result;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteRequest;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteResponse;
import com.pelmeren.securemotesmartapp.wrappers.UserDevice;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SelectAccount extends Activity {
	private ListView lvAccount;
	private SecuRemoteSmartApp secuRemoteSmartApp;
	private BleDbHelper bleDbHelper;
	private ArrayList<DevKitModel> accountList;
	/**
	 * These values come from intent extras in onCreate and are forwarded unchanged to the next
	 * screen. They stay empty strings only when the intent has no extras at all; a missing key
	 * among present extras yields null instead.
	 */
	private String serialNumber = "";
	private String token = "";
	private String deviceName = "";
	private String location = "";
	/**
	 * When true, the bypass dialog shows Yes and No buttons, and Yes hands the credentials back to
	 * the caller through setResult.
	 */
	private boolean isStart = false;

	/**
	 * Its current position is the selected row. It starts at 0, and the footer's Continue button
	 * reads it.
	 */
	private AccountListAdapter acclistAdapter;

	/**
	 * Progress dialog for the lookup. It stays null until the first lookup starts, which
	 * dismissProgress allows for.
	 */
	private ProgressColors progressColors;

	/**
	 * Two message sets are loaded by key: commonMessages supplies the alert texts and
	 * ProgressAndToast supplies the progress caption.
	 */
	private MessagesModel messagesModel;
	private MessagesModel messagesModelProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				SelectAccount.this));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_account);

		this.messagesModel = SecuRemoteSmartApp.get(SelectAccount.this)
				.getScreenMessages("commonMessages");
		this.messagesModelProgress = SecuRemoteSmartApp
				.get(SelectAccount.this).getScreenMessages(
						"ProgressAndToast");
		this.secuRemoteSmartApp = (SecuRemoteSmartApp) getApplicationContext();
		this.bleDbHelper = this.secuRemoteSmartApp.getDbhelper();

		// Extras are read only when the intent carries a bundle; otherwise the empty defaults
		// above remain.
		if (getIntent().getExtras() != null) {
			this.serialNumber = getIntent().getStringExtra("SerialNumbers");
			this.token = getIntent().getStringExtra("Tokens");
			this.deviceName = getIntent().getStringExtra("DeviceNames");
			this.isStart = getIntent().getBooleanExtra("isStart", false);
			this.location = getIntent().getStringExtra("srDeviceLocation");
		}

		TextView txtBack = (TextView) findViewById(R.id.title_bar_back);
		txtBack.setText(getString(R.string.smart_back));
		txtBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		TextView txtHeader = (TextView) findViewById(R.id.title_bar_header);
		txtHeader.setText(getString(R.string.selectaccountheader));

		TextView txtHelp = (TextView) findViewById(R.id.title_bar_help);
		txtHelp.setVisibility(View.INVISIBLE);

		this.accountList = new ArrayList<DevKitModel>();
		// The database list replaces the empty list created just above, so every later step uses
		// the list that getAccountList returned.
		this.accountList = this.bleDbHelper.getAccountList();

		// A model with only an email set is appended as the last row, and
		// processWithSelectedAccount treats the adapter's last position as this entry. With two
		// stored accounts, positions 0 and 1 are accounts and position 2 is the add-in-other row.
		DevKitModel devmodel = new DevKitModel();
		devmodel.setEmail(getString(R.string.sr_smart_add_in_other));
		this.accountList.add(devmodel);

		this.lvAccount = (ListView) findViewById(R.id.lv_acc_list);
		if (this.accountList != null) {
			// set Footer
			View footerView = getLayoutInflater().inflate(
					R.layout.activity_list_footer_button, null);
			if (footerView != null) {
				int footerCount = this.lvAccount.getFooterViewsCount();

				// The footer is added only while the list has none, so the Continue button is not
				// added twice.
				if (footerCount == 0) {
					TextView textView = (TextView) footerView
							.findViewById(R.id.list_footer);
					textView.setText(getString(R.string.accountsselectes));
					textView.setPadding(20, 15, 0, 15);
					textView.setVisibility(View.VISIBLE);

					TextView txtSelectAccount = (TextView) footerView
							.findViewById(R.id.choose_register);
					txtSelectAccount
							.setText(getString(R.string.smart_continue));
					txtSelectAccount
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View views) {
									// Continue acts on whatever row the adapter currently marks,
									// falling back to the first row preset below.
									int currentSelectedPos = SelectAccount.this.acclistAdapter
											.getCurrentPosition();
									SelectAccount.this
											.processWithSelectedAccount(currentSelectedPos);
								}
							});

					this.lvAccount.addFooterView(footerView);
				}
			}
			this.acclistAdapter = new AccountListAdapter(SelectAccount.this);
			this.acclistAdapter.setArrayList(this.accountList);
			// Preselecting row 0 gives Continue a position to act on even if the user never taps a
			// row.
			this.acclistAdapter.setCurrentPosition(0);

			this.lvAccount.setAdapter(this.acclistAdapter);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called on every resume, including the return from ValidateAdminDetails or
		// ChooseExistingAccountActivity.
		this.secuRemoteSmartApp.SRAppActive();
	}

	protected void processWithSelectedAccount(final int currentSelectedPos) {

		// The last position is the appended add-in-other row, so ValidateAdminDetails opens with
		// empty email and password for fresh entry.
		if (currentSelectedPos == this.acclistAdapter.getCount() - 1) {
			Intent validateAdminIntent = new Intent(this,
					ValidateAdminDetails.class);
			validateAdminIntent.putExtra("SerialNumbers", this.serialNumber);
			validateAdminIntent.putExtra("Tokens", this.token);
			validateAdminIntent.putExtra("DeviceNames", this.deviceName);
			validateAdminIntent.putExtra("isStart", this.isStart);
			validateAdminIntent.putExtra("Email", "");
			validateAdminIntent.putExtra("Passsword", "");
			validateAdminIntent.putExtra("isFromSelectAccount", true);
			validateAdminIntent.putExtra("srDeviceLocation", this.location);
			startActivity(validateAdminIntent);
		} else {

			// The remember status is looked up by the selected account's ID. Only the value 1
			// leads to the direct server lookup. Any other value sends the stored email, password
			// and account ID to ValidateAdminDetails to be confirmed there.
			int rememberMe = this.secuRemoteSmartApp.getDbhelper()
					.getRememberStatus(
							this.accountList.get(currentSelectedPos)
									.getAccountID());
			if (rememberMe == 1) {
				// Credentials are remembered: look up the administrator
				// directly on the server
				callAdminLookupForAccountList(rememberMe,
						this.accountList.get(currentSelectedPos).getEmail(),
						this.accountList.get(currentSelectedPos).getPassword(),
						this.accountList.get(currentSelectedPos).getAccountID());
			} else {

				Intent validateAdminIntent = new Intent(this,
						ValidateAdminDetails.class);
				validateAdminIntent.putExtra("SerialNumbers",
						this.serialNumber);
				validateAdminIntent.putExtra("Tokens", this.token);
				validateAdminIntent.putExtra("DeviceNames", this.deviceName);
				validateAdminIntent.putExtra("isStart", this.isStart);
				validateAdminIntent.putExtra("Email",
						this.accountList.get(currentSelectedPos).getEmail());
				validateAdminIntent.putExtra("Password",
						this.accountList.get(currentSelectedPos).getPassword());
				validateAdminIntent.putExtra("AccountId",
						this.accountList.get(currentSelectedPos).getAccountID());
				validateAdminIntent.putExtra("isFromSelectAccount", true);
				validateAdminIntent.putExtra("srDeviceLocation", this.location);
				startActivity(validateAdminIntent);
			}
		}
	}
	
	/**
	 * Builds one AdministratorLookup request from the device ID, platform, app version, the given
	 * email and the stored password, then posts it asynchronously. rememberMe, password and
	 * accountID are captured so the success callback can pass them to the next screen.
	 */
	private void callAdminLookupForAccountList(final int rememberMe, final String email,
			final String password, final String accountID) {
		// With no network, no request is built and the internet-not-reachable alert is shown
		// instead.
		if (ApacheUtils.isNetworkAvailable(SelectAccount.this)) {
			// The progress dialog is shown before the parameter checks, so every later path has to
			// close it: the two callbacks, the failed-check branch, or displayAlert.
			this.progressColors = ProgressColors.show(
					SelectAccount.this,
					Utils.getMessagesByKey(
							this.messagesModelProgress.getMessages(),
							"smart_progrss_validating_administrator")
							.getValue(), false, false);
			this.progressColors.removedHander(true);

			SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
			secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));

			// set UserDevices
			UserDevice userDevice = new UserDevice();
			// Hyphens are stripped from the UDID in the request body, while the check below
			// validates the unstripped value.
			userDevice.setId(Utils.getUdid().replaceAll("-", ""));
			userDevice.setAppPlatform(getString(R.string.smart_device));
			userDevice.setAppVersion(getString(R.string.smart_app_version));
			secuRemoteRequest.setUserDevice(userDevice);

			// set Requests object
			Request request = new Request();
			request.setId(ApacheUtils.getRequestId());
			request.setType("AdministratorLookup");

			AdministratorLookup administratorLookup = new AdministratorLookup();
			administratorLookup.setEmailAddress(email);
			administratorLookup.setPassword(password);

			request.setAdministratorLookup(administratorLookup);

			Requests requests = new Requests();
			requests.setRequest(request);
			secuRemoteRequest.setRequests(requests);

			// The checks run in order and stop at the first failure. If any check fails, nothing
			// is sent and only the progress dialog is dismissed.
			if (ApacheUtils.checkParam("secuRemoteSmartApp Device ID",
					Utils.getUdid(), SelectAccount.this)
					&& ApacheUtils.checkParam("edt email getText",
							email, SelectAccount.this)

					&& ApacheUtils.checkParam("encodedPassword",
							password, SelectAccount.this)

					&& ApacheUtils.checkParam("Apache Utils Request ID",
							ApacheUtils.getRequestId(), SelectAccount.this)) {

				if (ApacheUtils.isShowSRDeviceInfoLog) {
					// WEBSERVICE REQUEST LOG
					ApacheUtils.webRequestLogPrint(secuRemoteRequest);
				} else {
					// ONLY PREFIX IS PRINT ON LOG
					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
							"SelectAccount", "WS [AdministratorLookup] : Called.");
				}

				// Callback For Response of Admin Lookup
				this.secuRemoteSmartApp.provideRequestApi().administratorLookup(
						secuRemoteRequest, new Callback<SecuRemoteResponse>() {
							@Override
							public void success(
									SecuRemoteResponse secuRemoteResponse,
									Response response) {
								// If the body or its inner response is null, the callback does
								// nothing further.
								if (secuRemoteResponse != null) {
									// Printing Response Log
									ApacheUtils
											.webResponseLogPrint(secuRemoteResponse);

									com.pelmeren.securemotesmartapp.wrappers.Response resp = secuRemoteResponse
											.getResponses().getResponse();
									if (resp != null) {
										// The progress dialog is closed here only while the
										// application's restore-account flag is clear.
										if (!SelectAccount.this.secuRemoteSmartApp.isRestoreAccountRunning)
											dismissProgress();

										Result result = resp.getResult();
										// Success means exactly the string True. Any other value
										// shows the server's error message in a single-button
										// alert.
										if (result.getSuccess().equals(
												"True")) {

											AdministratorInformation administratorInformation = resp
													.getAdministratorInformation();
											// A missing administrator block, or a null account
											// list inside the accounts block, ends the callback
											// with no new screen and no alert.
											if (administratorInformation != null) {
												String adminId = administratorInformation
														.getAdminId();
												String emailAddress = administratorInformation
														.getEmailAddress();

												Accounts accounts = administratorInformation
														.getAccounts();
												if (accounts != null) {
													List<AccountInformation> accountInformationList = accounts
															.getAccountInformationList();
													if (accountInformationList != null) {

														// The application records whether the selected local
														// account ID appears among the server's accounts.
														// The chooser opens whether or not it matched.
														boolean isFoundMe = false;

														for (AccountInformation accInfo : accountInformationList) {
															if (accInfo
																	.getAccountId().equals(
																			accountID)) {
																isFoundMe = true;
																break;
															}
														}

														SelectAccount.this.secuRemoteSmartApp.isCheckValidation = isFoundMe;

														// DevKitModel
														ArrayList<DevKitModel> arrayList = new ArrayList<DevKitModel>();
														for (AccountInformation accInfoModel : accountInformationList) {
															arrayList
																	.add(new DevKitModel(
																			accInfoModel
																					.getName(),
																			accInfoModel
																					.getAccountId()));
														}

														Intent chooseExistingIntent = new Intent(
																SelectAccount.this,
																ChooseExistingAccountActivity.class);
														// The email is the one the server returned. The
														// password is the stored value passed in, in the
														// same form the request used, and its decoded form
														// is sent separately as plainPassword.
														PassingObject passingObject = new PassingObject(
																SelectAccount.this.serialNumber,
																SelectAccount.this.token,
																SelectAccount.this.deviceName,
																emailAddress,
																password,
																adminId,
																arrayList);
														chooseExistingIntent
																.putExtra(
																		"PassingObjects",
																		passingObject);

														chooseExistingIntent
																.putExtra(
																		"RememberMe",
																		rememberMe);
														chooseExistingIntent
																.putExtra(
																		"plainPassword",
																		Utils.decodeBase64pass(password));
														chooseExistingIntent
																.putExtra(
																		"isForAddUser",
																		false);
														chooseExistingIntent
																.putExtra(
																		"srDeviceLocation",
																		SelectAccount.this.location);

														SelectAccount.this
																.startActivity(chooseExistingIntent);
													}
												} else if (SelectAccount.this.isStart) {

													// Reached when the administrator has no accounts
													// block and the screen runs in start mode. The
													// account-not-found message is shown in the bypass
													// dialog, where Yes can return the credentials.
													ServerMessages serverMessages = Utils
															.getMessagesByKey(
																	SelectAccount.this.messagesModel
																			.getMessages(),
																	"smart_error_account_not_found");
													SelectAccount.this
															.showBypassDialog(
																	serverMessages
																			.getHeader(),
																	serverMessages
																			.getValue(),
																	emailAddress,
																	Utils.decodeBase64pass(password));

												} else {
													// With no accounts block outside start mode, the
													// invalid-admin message is used. Its device text is
													// combined with BDA's logical name when that name is
													// non-empty, and is shown alone otherwise.
													ServerMessages serverMessages = Utils
															.getMessagesByKey(
																	SelectAccount.this.messagesModel
																			.getMessages(),
																	"smart_invalide_admin_info");
													String str = "";

													if (SecuRemoteSmart.BDA
															.getLogicalName() != null
															&& SecuRemoteSmart.BDA
																	.getLogicalName()
																	.length() > 0) {

														str = Messages
																.getAlisWithMessage(
																		false,
																		SecuRemoteSmart.BDA
																				.getLogicalName(),
																		serverMessages
																				.getValueDevice());
													} else {
														str = serverMessages
																.getValueDevice();
													}

													SelectAccount.this
															.showBypassDialog(
																	serverMessages
																			.getHeader(),
																	str,
																	emailAddress,
																	Utils.decodeBase64pass(password));
												}
											}
										} else {
											SelectAccount.this.displayAlert(
													"Server Alert",
													result.getErrorMessage(),
													true);
										}
									}
								}
							}

							@Override
							public void failure(RetrofitError error) {

								// The fixed text is logged only when Retrofit supplies no error
								// object. The alert uses the no-web-portal-access message in every
								// failure case.
								String meg = "SRO Connection Failure";
								if (error != null) {
									meg = error.getMessage();
								}
								SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
										"ValidateAdminDetails",
										"WS [AdministratorLookup] : Failure response = "
												+ meg);
								dismissProgress();

								ServerMessages serverMessages = Utils
										.getMessagesByKey(
												SelectAccount.this.messagesModel
														.getMessages(),
												"kMsgMegNetworkErrorNoWebPortalAccess");
								SelectAccount.this.displayAlert(
										serverMessages.getHeader(),
										serverMessages.getValue(), true);
							}
						});
			} else {
				dismissProgress();
			}
		} else {
			ServerMessages serverMessages = Utils
					.getMessagesByKey(
							this.messagesModel.getMessages(),
							"kMsgMegNetworkErrorInternetNotReachable");
			displayAlert(serverMessages.getHeader(),
					serverMessages.getValue(), true);
		}
	}
	
	/**
	 * This Method is used to dismissProgress.
	 */
	private void dismissProgress() {
		// Does nothing when no lookup has created the dialog yet or when it is already closed, so
		// several paths can call it in a row.
		if (this.progressColors != null) {
			if (this.progressColors.isShowing()) {
				this.progressColors.cancel();
			}
		}
	}

	/**
	 * Function is Used to Display a warning Message when any problem is occurred
	 * which display to user an nothing can be done.
	 * 
	 * @param isSingleBtnVisible
	 */
	private void displayAlert(String title, String message,
			boolean isSingleBtnVisible) {

		dismissProgress();

		// The alert opens as a separate DialogActivity in a new task, and only while the
		// application reports itself running. Otherwise the message is dropped once the progress
		// dialog is closed.
		if (this.secuRemoteSmartApp.isAppRunning()) {

			Intent notificationActivityIntent = new Intent(
					SelectAccount.this, DialogActivity.class);
			notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationActivityIntent.putExtra("Title", title);
			notificationActivityIntent.putExtra("Content", message);
			notificationActivityIntent.putExtra("isSingleButton",
					isSingleBtnVisible);
			SelectAccount.this.startActivity(notificationActivityIntent);
		}
	}
	
	/**
	 * Function is Used to Display a Alert Box; when started with isStart the admin
	 * is asked whether to continue, and the credentials are returned on Yes.
	 * @param title
	 * @param msg
	 */
	private void showBypassDialog(String title, String msg,
			final String emailAddress, final String plainPassword) {
		final Dialog dialog = new Dialog(SelectAccount.this,
				R.style.DialogActivity);
		dialog.setContentView(R.layout.activity_dialog);
		// The dialog cannot be cancelled, so it closes only through its buttons.
		dialog.setCancelable(false);

		TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView txtMessage = (TextView) dialog
				.findViewById(R.id.dialog_content);

		txtTitle.setText(title);
		txtMessage.setText(msg);

		Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		LinearLayout hideLayout = (LinearLayout) dialog
				.findViewById(R.id.dialog_hide_layout);

		// Outside start mode only an OK button shows, and pressing it just closes the dialog and
		// leaves this screen open.
		if (!this.isStart) {
			btnOk.setText(SelectAccount.this.getString(R.string.smart_ok));
			hideLayout.setVisibility(View.GONE);

		} else {
			btnOk.setText(SelectAccount.this.getString(R.string.smart_yes));
			hideLayout.setVisibility(View.VISIBLE);

			Button btnCancel = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
			btnCancel.setText(SelectAccount.this.getString(R.string.smart_no));
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// No closes the dialog and goes back without setting a result, so the caller
					// gets no credentials.
					dialog.cancel();
					SelectAccount.this.onBackPressed();
				}
			});
		}

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();

				// Yes sets RESULT_OK with the email and decoded password before going back, so the
				// caller receives them in its activity-result handler.
				if (SelectAccount.this.isStart) {
					Intent passingIntent = new Intent();
					passingIntent.putExtra("PressedYes", true);
					passingIntent.putExtra("PassingEmail", emailAddress);
					passingIntent.putExtra("PassingPassword", plainPassword);

					SelectAccount.this.setResult(Activity.RESULT_OK,
							passingIntent);
					SelectAccount.this.onBackPressed();
				}

			}
		});

		dialog.show();
	}

}
