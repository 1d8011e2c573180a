/*
 * Runs remote-control web calls in the background, one intent at a time. An intent whose operation
 * type is "GCM" sends the stored push registration id to the server. Otherwise the intent either
 * starts a device operation and polls its status, or asks the server to authorize the user for a
 * serial number. The serial number and operation type from the intent are kept in fields, which
 * the asynchronous Retrofit callbacks and sendResponse read later. Device operation results are
 * stored in Utils and announced by a broadcast, while authorization results are posted on the Otto
 * bus.
 */
package com.pelmeren.securemotesmartapp.bgservice;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.RemoteOpeResponse;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.pelmeren.securemotesmartapp.wrappers.OperateSRDevice;
import com.pelmeren.securemotesmartapp.wrappers.Operation;
import com.pelmeren.securemotesmartapp.wrappers.OperationStatus;
import com.pelmeren.securemotesmartapp.wrappers.OperationStatusResponse;
import com.pelmeren.securemotesmartapp.wrappers.Request;
import com.pelmeren.securemotesmartapp.wrappers.RequestAuthorization;
import com.pelmeren.securemotesmartapp.wrappers.Requests;
import com.pelmeren.securemotesmartapp.wrappers.Result;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteRequest;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteResponse;
import com.pelmeren.securemotesmartapp.wrappers.UpdateAppDetails;
import com.pelmeren.securemotesmartapp.wrappers.UserDevice;
import com.squareup.otto.Bus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RemoteOperationService extends IntentService {
	private Bus bus;
	private SecuRemoteSmartApp appStorage;
	/**
	 * messagesModel holds the "commonMessages" screen texts, whose header and value become alert
	 * titles and messages. messagesModelProgres holds the "ProgressAndToast" texts used for the
	 * processing toast.
	 */
	private MessagesModel messagesModel, messagesModelProgres;
	/**
	 * Set to true only when onCreate registers the service on the bus; the GCM branch reads it so
	 * that it unregisters at most once.
	 */
	private boolean isBusRegi = false;
	/**
	 * Both are copied from the intent extras in onHandleIntent, then read by the request builders
	 * and by sendResponse when the answer arrives.
	 */
	private String serialNumber = "", opetye = "";
	/**
	 * Taken from the OperateSRDevice response and used as the key for every status poll.
	 */
	private String instructionId = "";
	/**
	 * startTime is set once, when OperateSRDevice succeeds, and endTime on each pending status
	 * answer; their difference in milliseconds is checked against the 95000 ms window.
	 */
	private long startTime, endTime;

	/**
	 * A constructor is required, and must call the super IntentService(String)
	 * constructor with a name for the worker thread.
	 */

	public RemoteOperationService() {
		super("RemoteOperationService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The cast requires the application object to be a SecuRemoteSmartApp, which supplies the
		// bus, the request API and the shared progress flag.
		this.appStorage = (SecuRemoteSmartApp) getApplicationContext();
		this.bus = appStorage.provideBus();
		this.messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages(
				"commonMessages");
		this.messagesModelProgres = SecuRemoteSmartApp.get(this)
				.getScreenMessages("ProgressAndToast");
		if (bus != null) {
			isBusRegi = true;
			// Registration lets sendResponse post authorization results; it is undone in
			// sendResponse or in the GCM branch.
			bus.register(this);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// An intent without extras is ignored, and no request or response follows.
		if (intent.getExtras() != null) {
			this.serialNumber = intent.getStringExtra("remoteopedevicename");
			this.opetye = intent.getStringExtra("operationtype");
			// When the flag is missing it defaults to true, so the intent is treated as a device
			// operation rather than an authorization check.
			boolean isRemoteOpe = intent.getBooleanExtra("isremoteope", true);
			boolean isForceUpdate = intent.getBooleanExtra("isForceUpdate",
					false);
			ApacheUtils.printDebugLog(Log.DEBUG, "remote ope serial number "
					+ serialNumber);
			ApacheUtils.printDebugLog(Log.VERBOSE, "remote ope type " + opetye);

			// The GCM path never calls sendResponse, so the bus registration is dropped here
			// instead of after a result.
			if (opetye.equalsIgnoreCase("GCM")) {
				//If Boolean = TRUE, the boolean is registered on the bus and if FALSE the bus is unregistered.
				
				if (isBusRegi) {
					isBusRegi = false;
					// Any exception from unregister is swallowed so that registration still runs.
					try {
						if (bus != null)
							bus.unregister(this);
					} catch (Exception e) {
						//do nothing
					}
				}
				try {
					// Exceptions are written to the log file rather than passed up, so the worker
					// thread carries on with the next intent.
					performGCMCheckAndRegisterDevice(isForceUpdate);
				} catch (Exception e) {
					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "RemoteOperationService", "@onHandleIntent: Exception = " + e.getMessage());
				}
			} else {
				// The flag is cleared here, but the bus itself stays registered until sendResponse
				// unregisters it.
				isBusRegi = false;
				if (isRemoteOpe)
					sendRetroRequest();
				else
					authRequest();
			}
		}
	}

	/**
	 * Builds an OperateSRDevice envelope for serialNumber and opetye, sends it, and on success
	 * starts status polling through sendStatusRequest.
	 */
	private void sendRetroRequest() {
		// Clears any stored result first, so the response from an earlier operation is not left in
		// Utils while this one runs.
		Utils.setRemoteOpeResponse(null);
		SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
		secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));
		UserDevice userDevice = new UserDevice();
		userDevice.setId(Utils.getUdid());
		userDevice.setAppPlatform(getString(R.string.smart_device));
		userDevice.setAppVersion(getString(R.string.smart_app_version));
		secuRemoteRequest.setUserDevice(userDevice);

		Request request = new Request();
		request.setId(ApacheUtils.getRequestId());
		request.setType("OperateSRDevice");
		OperateSRDevice operateSRDevice = new OperateSRDevice();
		operateSRDevice.setSerialNumber(serialNumber);
		operateSRDevice.setOperationType(opetye);
		request.setOperateSRDevice(operateSRDevice);

		Requests requests = new Requests();
		requests.setRequest(request);

		secuRemoteRequest.setRequests(requests);

		// The call goes out only if all four checks pass. If one fails, nothing is sent and no
		// response or broadcast follows.
		if (ApacheUtils.checkParam("AppStorage Device ID", Utils.getUdid(),
				this)
				&& ApacheUtils.checkParam("Serial Number", serialNumber, this)
				&& ApacheUtils.checkParam("operation type", opetye, this)
				&& ApacheUtils.checkParam("Apache Utills Request Id",
						ApacheUtils.getRequestId(), this)) {
			
				// Logs either a one-line marker or the whole request, depending on the shared
				// logging switch.
				if (ApacheUtils.isAllowSingleLineLogForWebAPI){
					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "RemoteOperationService", "WS [OperateSRDevice] : Called.");
				}else{
					ApacheUtils.webRequestLogPrint(secuRemoteRequest);
				}

				// The call is asynchronous, so onHandleIntent returns before any answer; the rest
				// of the flow runs inside these callbacks.
				appStorage
					.provideRequestApi()
					.operateSRDevice(secuRemoteRequest,
							new Callback<SecuRemoteResponse>() {
								@Override
								public void success(
										SecuRemoteResponse secuRemoteResponse,
										Response response) {
									// If the app-wide progress flag is off when the answer
									// arrives, the answer is dropped and no response is sent.
									if (appStorage.isRemoteOperationInProgress) {
										if (secuRemoteResponse != null) {
											ApacheUtils.webResponseLogPrint(secuRemoteResponse);
											com.pelmeren.securemotesmartapp.wrappers.Response secuResponsen = secuRemoteResponse
													.getResponses()
													.getResponse();
											if (secuResponsen != null) {
												Result result = secuResponsen
														.getResult();
												// Success is an exact, case-sensitive match on the
												// string "True".
												if (result.getSuccess()
														.equals("True")) {
													Operation operation = secuRemoteResponse
															.getResponses()
															.getResponse()
															.getOperation();
													// If the operation block is missing, nothing further
													// happens: there is no toast, no polling and no
													// response.
													if (operation != null) {
														ApacheUtils
																.showToast(
																		RemoteOperationService.this,
																		Utils.getMessagesByKey(
																				messagesModelProgres
																						.getMessages(),
																				"smart_processing_request")
																				.getValue(),
																		Toast.LENGTH_SHORT);
														instructionId = operation
																.getInstructionId();
														// Marks the start of the 95-second polling window
														// measured in sendStatusRequest.
														startTime = System
																.currentTimeMillis();
														ApacheUtils
																.printDebugLog(
																		3,
																		"remote OperateSRDevice instructionId "
																				+ instructionId);
														sendStatusRequest(
																serialNumber,
																instructionId);
													}
												} else {
													// A rejection from the server is reported as a
													// failed device operation titled "Server Alert",
													// with an empty status.
													sendResponse(
															true,
															false,
															"Server Alert",
															result.getErrorMessage(),
															"");
												}
											}
										}
									}
								}

								@Override
								public void failure(RetrofitError error) {
									if (appStorage.isRemoteOperationInProgress) {	
									// This default text is logged only when Retrofit hands over a
									// null error.
									String meg = "SRO Connection Failure";
									if (error != null) {
										meg = error.getMessage();
									}
									SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "RemoteOperationService", "WS [OperateSRDevice] : Failure response = " + meg);
									// Every transport failure shows the same no-portal-access
									// message, whatever caused it.
									ServerMessages serverMessages = Utils
											.getMessagesByKey(
													messagesModel
															.getMessages(),
													"kMsgMegNetworkErrorNoWebPortalAccess");
									sendResponse(true,
											false,
											serverMessages.getHeader(),
											serverMessages.getValue(), "");
								 }
								}
							});
		}
	}

	/**
	 * Asks the server for the state of instructionCode. A pending answer makes it call itself
	 * again, so polling is a chain of callbacks, each sent as soon as the previous answer arrives,
	 * with no delay between them.
	 */
	private void sendStatusRequest(final String operationCode,
			final String instructionCode) {
		SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
		secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));
		UserDevice userDevice = new UserDevice();
		userDevice.setId(Utils.getUdid());
		userDevice.setAppPlatform(getString(R.string.smart_device));
		userDevice.setAppVersion(getString(R.string.smart_app_version));
		secuRemoteRequest.setUserDevice(userDevice);

		Request requestInner = new Request();
		requestInner.setId(ApacheUtils.getRequestId());
		requestInner.setType("OperationStatus");

		OperationStatus operationStatus = new OperationStatus();
		operationStatus.setInstructionId(instructionCode);
		requestInner.setOperationStatus(operationStatus);

		Requests requestsInner = new Requests();
		requestsInner.setRequest(requestInner);

		secuRemoteRequest.setRequests(requestsInner);

		// If a check fails, polling stops silently, and no response or broadcast is sent.
		if (ApacheUtils.checkParam("Instruction code", instructionCode, this)
				&& ApacheUtils.checkParam("AppStorage Device id",
						Utils.getUdid(), this)
				&& ApacheUtils.checkParam("ApacheUtils Request id",
						ApacheUtils.getRequestId(), this)) {
			
				if (ApacheUtils.isAllowSingleLineLogForWebAPI){
					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "RemoteOperationService", "WS [OperationStatus] : Called.");
				}else{
					ApacheUtils.webRequestLogPrint(secuRemoteRequest);
				}

				appStorage
					.provideRequestApi()
					.operationStatus(secuRemoteRequest,
							new Callback<SecuRemoteResponse>() {
								@Override
								public void success(
										SecuRemoteResponse secuRemoteResponseInner,
										Response response) {
									// Uses the same progress-flag guard as OperateSRDevice. Once
									// the flag is off, the chain ends with no response.
									if (appStorage.isRemoteOperationInProgress) {
										if (secuRemoteResponseInner != null) {
											ApacheUtils.webResponseLogPrint(secuRemoteResponseInner);
											com.pelmeren.securemotesmartapp.wrappers.Response secuResponseInner = secuRemoteResponseInner
													.getResponses()
													.getResponse();
											if (secuResponseInner != null) {
												Result resultInner = secuResponseInner
														.getResult();
												if (resultInner.getSuccess()
														.equals("True")) {
													OperationStatusResponse operationStatusResponse = secuResponseInner
															.getOperationStatusResponse();
													if (operationStatusResponse != null) {
														// Status and error are trimmed before comparison, so
														// a padded value such as " 0 " still counts as
														// pending.
														String status = operationStatusResponse
																.getStatus()
																.trim();
														String error = operationStatusResponse
																.getError()
																.trim();
														ApacheUtils
																.printDebugLog(
																		3,
																		"status and error "
																				+ status
																				+ " "
																				+ error);
														// Status "0" means still pending: keep polling until 95 seconds have passed
														if (status
																.equalsIgnoreCase("0")) {
															endTime = System
																	.currentTimeMillis();
															// Worked example: with startTime 10000 and endTime
															// 80000, 70000 is below 95000 and another poll is
															// sent. With endTime 106000, 96000 is not below the
															// limit, so the status becomes "95".
															if ((endTime - startTime) < 95000) {
																sendStatusRequest(
																		operationCode,
																		instructionCode);
																// The return keeps a pending status from reaching
																// the final mapping below.
																return;
															} else {
																ApacheUtils
																		.printDebugLog(
																				3,
																				"95 sec is over");
																// The status is rewritten to "95" so the app-timeout
																// branch below handles it like any other final
																// status.
																status = "95";
															}
														}
														// Final statuses map as follows: "99" reports
														// success with the server-timer texts, "95" a
														// failure with the app-timer texts, "3" a failure
														// with the server-busy texts, and any other value
														// reports success carrying the raw status and error.
														if (status
																.equalsIgnoreCase("99")) {
															ApacheUtils
																	.printDebugLog(
																			3,
																			"remote ope success");
															ServerMessages serverMessages = Utils
																	.getMessagesByKey(
																			messagesModel
																					.getMessages(),
																			"kMsgMegServerTimerExpired");

															// On the success path sendResponse stores the header
															// as the status and the message as the error. The
															// trailing status argument is not stored there.
															sendResponse(
																	true,
																	true,
																	serverMessages
																			.getHeader(),
																	serverMessages
																			.getValue(),
																	status);
														} else if (status
																.equalsIgnoreCase("95")) {
															ApacheUtils
																	.printDebugLog(
																			3,
																			"remote ope failed timer expired");
															ServerMessages serverMessages = Utils
																	.getMessagesByKey(
																			messagesModel
																					.getMessages(),
																			"kMsgMegAppTimerExpired");
															sendResponse(
																	true,
																	false,
																	serverMessages
																			.getHeader(),
																	serverMessages
																			.getValue(),
																	status);
														} else if (status
																.equalsIgnoreCase("3")) {
															ApacheUtils
																	.printDebugLog(
																			3,
																			"remote ope failed ");
															ServerMessages serverMessages = Utils
																	.getMessagesByKey(
																			messagesModel
																					.getMessages(),
																			"kMsgMegServerBusy");
															sendResponse(
																	true,
																	false,
																	serverMessages
																			.getHeader(),
																	serverMessages
																			.getValue(),
																	status);
														} else {
															ApacheUtils
																	.printDebugLog(
																			3,
																			"remote ope success");
															// Status and error are passed in the title and
															// message positions, so they end up in the
															// response's status and error fields.
															sendResponse(
																	true,
																	true,
																	status,
																	error,
																	status);
														}
													}

												} else {
													// The server's success flag was not "True", so
													// polling stops and the server's error message is
													// reported.
													ApacheUtils
															.printDebugLog(Log.DEBUG,
																	"remote ope failed");
													sendResponse(
															true,
															false,
															"Server Alert",
															resultInner.getErrorMessage(),
															"");
												}
											}

										}
									}
								}

								@Override
								public void failure(RetrofitError error) {
									// A transport failure during polling ends the chain and
									// reports the same no-portal-access texts as the first call.
									if (appStorage.isRemoteOperationInProgress) {
									String meg = "SRO Connection Failure";
									if (error != null) {
										meg = error.getMessage();
									}
									SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "RemoteOperationService", "WS [OperationStatus] : Failure response = " + meg);
									ApacheUtils.printDebugLog(Log.DEBUG,
											"remote ope failed");
									ServerMessages serverMessages = Utils
											.getMessagesByKey(
													messagesModel
															.getMessages(),
													"kMsgMegNetworkErrorNoWebPortalAccess");
									sendResponse(true,
											false,
											serverMessages.getHeader(),
											serverMessages.getValue(), "");
								}	
								}
							});
		}
	}

	/**
	 * Sends a RequestAuthorization for serialNumber. Unlike the device operation flow, its
	 * callbacks do not check the progress flag, and they report through the bus.
	 */
	private void authRequest() {
		SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
		secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));
		UserDevice userDevice = new UserDevice();
		userDevice.setId(Utils.getUdid());
		userDevice.setAppPlatform(getString(R.string.smart_device));
		userDevice.setAppVersion(getString(R.string.smart_app_version));
		secuRemoteRequest.setUserDevice(userDevice);

		Request request = new Request();
		request.setId(ApacheUtils.getRequestId());
		request.setType("RequestAuthorization");
		RequestAuthorization requestAuth = new RequestAuthorization();
		requestAuth.setSerialNumber(serialNumber);
		request.setRequestAuthorization(requestAuth);

		Requests requests = new Requests();
		requests.setRequest(request);

		secuRemoteRequest.setRequests(requests);

		if (ApacheUtils.checkParam("appStorage Device id", Utils.getUdid(),
				this)
				&& ApacheUtils.checkParam("Apache Utills Request id",
						ApacheUtils.getRequestId(), this)
				&& ApacheUtils.checkParam("Serial Number", serialNumber, this)) {
			
				if (ApacheUtils.isAllowSingleLineLogForWebAPI){
					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "RemoteOperationService", "WS [RequestAuthorization] : Called.");
				}else{
					ApacheUtils.webRequestLogPrint(secuRemoteRequest);
				}

				appStorage
					.provideRequestApi()
					.requestAuthorization(secuRemoteRequest,
							new Callback<SecuRemoteResponse>() {
								@Override
								public void success(
										SecuRemoteResponse secuRemoteResponse,
										Response response) {
									if (secuRemoteResponse != null) {
										ApacheUtils.webResponseLogPrint(secuRemoteResponse);
										com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse
												.getResponses()
												.getResponse();
										if (secuResponse != null) {
											Result result = secuResponse
													.getResult();
											if (result.getSuccess().equals(
													"True")) {
												ApacheUtils.printDebugLog(Log.DEBUG,
														"auth ope success ");
												// Success carries empty title and message texts;
												// only the true flag matters to the receiver.
												sendResponse(false, true, "",
														"", "");
											} else {
												ApacheUtils.printDebugLog(Log.DEBUG,
														"auth ope failed ");
												String title;
												// For example, an error value of "notauthorized"
												// matches case-insensitively and gives the title
												// "Unauthorized User"; a null or different error
												// gives "Server Alert".
												if (result.getError() != null
														&& result.getError()
																.equalsIgnoreCase(
																		"NotAuthorized"))
													title = "Unauthorized User";
												else
													title = "Server Alert";

												sendResponse(false, false,
														title,
														result.getErrorMessage(),
														"");
											}
										}
									}
								}

								@Override
								public void failure(RetrofitError error) {
									String meg = "SRO Connection Failure";
									if (error != null) {
										meg = error.getMessage();
									}
									SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "RemoteOperationService", "WS [RequestAuthorization] : Failure response = " + meg);
									ApacheUtils.printDebugLog(Log.DEBUG,
											"auth ope failed ");

									// This failure uses its own online-authorize message key
									// instead of the general network error.
									ServerMessages serverMessages = Utils
											.getMessagesByKey(
													messagesModel
															.getMessages(),
													"kMsgMegNetworkErrorNoWebPortalAccess_OnlineAuthorize");
									sendResponse(false,
											false,
											serverMessages.getHeader(),
											serverMessages.getValue(), "");
								}
							});
		}
	}

	/**
	 * @method : performGCMCheckAndRegisterDevice Sends the stored GCM
	 *         registration id to the server when the network is available.
	 * */
	private void performGCMCheckAndRegisterDevice(boolean isForceUpdate) {
		try {
			final SharedPreferences prefs = getApplicationContext()
					.getSharedPreferences("RegIdPref", MODE_PRIVATE);
			// Reads the registration id saved under "regId" in the private "RegIdPref"
			// preferences.
			String registrationId = prefs.getString("regId", null);
			// The id is sent only when it is non-null, non-empty and the network is available;
			// otherwise the method does nothing.
			if (registrationId != null && registrationId.length() != 0) {
				if (ApacheUtils.isNetworkAvailable(this))
					registeredOnServer(registrationId);
			}
		} catch (Exception e) {
			SecuRemoteSmartApp.writeToFile(
					SecuRemoteSmartApp.getLogFilePath(),
					"RemoteOperationService",
					"@performGCMCheckAndRegisterDevice: Exception = "
							+ e.getMessage());
		}
	}

	/**
	 * @method : registeredOnServer
	 * @param registrationId
	 */
	private void registeredOnServer(final String registrationId) {
		// Builds an UpdateAppDetails envelope carrying the registration id, sends it, and keeps
		// the id in app storage once the server confirms.
		ApacheUtils.printDebugLog(Log.INFO, "registrationId3=" + registrationId);

		SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
		secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));

		UserDevice userDevice = new UserDevice();
		// Dashes are stripped from the device id for this request only. The check below still
		// tests the unmodified id.
		userDevice.setId(Utils.getUdid().replaceAll("-", ""));
		userDevice.setAppPlatform(getString(R.string.smart_device));
		userDevice.setAppVersion(getString(R.string.smart_app_version));
		secuRemoteRequest.setUserDevice(userDevice);

		Request request = new Request();
		request.setId(ApacheUtils.getRequestId());
		request.setType("UpdateAppDetails");
		UpdateAppDetails updateAppDetail = new UpdateAppDetails();
		// App mode, platform and brand are fixed values; only the build version comes from
		// resources.
		updateAppDetail.setAppMode("AppStore");
		updateAppDetail.setAppPlatform("Android");
		updateAppDetail.setAppVersion(getString(R.string.smart_build_version));
		updateAppDetail.setAppBrand("1");
		updateAppDetail.setRegistrationId(registrationId);
		request.setUpdateAppDetails(updateAppDetail);

		Requests requests = new Requests();
		requests.setRequest(request);
		secuRemoteRequest.setRequests(requests);

		if (ApacheUtils.checkParam("AppStorage Device ID", Utils.getUdid(),
				this)
				&& ApacheUtils.checkParam("Apache Utills Request ID",
						ApacheUtils.getRequestId(), this)
				&& ApacheUtils.checkParam("Registaration id", registrationId,
						this)) {
			
				if (ApacheUtils.isAllowSingleLineLogForWebAPI){
					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "RemoteOperationService", "WS [UpdateAppDetails] : Called.");
				}else{
					ApacheUtils.webRequestLogPrint(secuRemoteRequest);
				}

				appStorage
					.provideRequestApi()
					.updateAppDetails(secuRemoteRequest,
							new Callback<SecuRemoteResponse>() {
								@Override
								public void success(
										SecuRemoteResponse secuRemoteResponse,
										Response response) {
									if (secuRemoteResponse != null) {
										ApacheUtils.webResponseLogPrint(secuRemoteResponse);
										com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse
												.getResponses()
												.getResponse();
										if (secuResponse != null) {
											Result result = secuResponse
													.getResult();
											if (result.getSuccess().equals(
													"True")) {
												// The id is saved only after the server confirms. A
												// rejection or a transport failure is only logged,
												// so the stored copy is not updated.
												appStorage
														.saveRegistrationID(registrationId);
											} else {
												ApacheUtils.printDebugLog(Log.DEBUG,
														"regi Id not registred on server");
											}
										}
									}
								}

								@Override
								public void failure(RetrofitError error) {
									String meg = "SRO Connection Failure";
									if (error != null) {
										meg = error.getMessage();
									}
									SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "RemoteOperationService", "WS [UpdateAppDetails] : Failure response = " + meg);
								}
							});
		}
	}

	/**
	 * isRemoteOpe chooses how the result is delivered, and b marks success. On a failed device
	 * operation the title, message and status go into errorTitle, errorMeg and status. On a
	 * successful one the title goes into status and the message into error, and the status
	 * argument is not used.
	 */
	private void sendResponse(Boolean isRemoteOpe, boolean b,
			String kmsgtitleserveralert, String errorMessage, String status) {
		RemoteOpeResponse response = new RemoteOpeResponse();
		response.setIsremoteope(isRemoteOpe);
		if (isRemoteOpe) {
			response.setOpeType(opetye);
			response.setSerailNumber(serialNumber);
			if (!b) {
				response.setResponse(false);
				response.setErrorTitle(kmsgtitleserveralert);
				response.setErrorMeg(errorMessage);
				response.setStauts(status);
			} else {
				response.setResponse(true);
				response.setStauts(kmsgtitleserveralert);
				response.setError(errorMessage);
			}
			ApacheUtils.printDebugLog(Log.DEBUG, "remote ope type " + response.getOpeType());
			ApacheUtils.printDebugLog(Log.DEBUG, "remote ope status " + response.getStauts());
			ApacheUtils.printDebugLog(Log.DEBUG, "remote ope error " + response.getError());
			ApacheUtils.printDebugLog(Log.DEBUG, "remote ope if errortitle "+ response.getErrorTitle());
			ApacheUtils.printDebugLog(Log.DEBUG, "remote ope if errormeg "+ response.getErrorMeg());
			
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "RemoteOperationService", 
							"Performing Remote Operation: Operation Type = " + response.getOpeType() + ", Operation Status = " + response.getStauts());
			
			// The response is stored in Utils before the broadcast is sent, so it is already in
			// place when the broadcast goes out. The intent carries only the "taskname" extra.
			Utils.setRemoteOpeResponse(response);
			Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_REMOTE_OPERATION_STOP");
			intent.putExtra("taskname", "remoteoperationresponse");
			sendBroadcast(intent);
			// Unregistering ends this service's bus subscription once the device operation result
			// is out; any failure is only logged.
			try {
				if (bus != null) {
					bus.unregister(this);
				}
			} catch (Exception e) {
				ApacheUtils.printDebugLog(Log.DEBUG,
						"remote service Exception for Remote " + e.getMessage());
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "RemoteOperationService", "@sendResponse: Exception for Remote Operation =  " + e.getMessage());
			}
		} else {
			// For authorization, the success flag and texts are copied as given, and the result
			// reaches bus subscribers only. If the bus is null, the result is not delivered at
			// all.
			response.setOpeType(opetye);
			response.setResponse(b);
			response.setErrorTitle(kmsgtitleserveralert);
			response.setErrorMeg(errorMessage);
			try {
				if (bus != null) {
					bus.post(response);
					bus.unregister(this);
				}
			} catch (Exception e) {
				ApacheUtils
						.printDebugLog(Log.DEBUG, "remote service Exception for Authentication "
								+ e.getMessage());
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "RemoteOperationService", "@sendResponse: Exception for Authentication = " + e.getMessage());
			}
		}
	}
}
