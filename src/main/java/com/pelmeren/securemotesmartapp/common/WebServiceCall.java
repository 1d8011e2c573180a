/*
 * Builds a device-registration request, checks its required fields, logs it and sends it
 * asynchronously through the API object supplied by the application class. The reply is turned
 * into a WebServiceResponseModel for the caller's WebResponseInterface. The constructor must run
 * first: it caches the application object, a log tag and the message sets that the request method
 * reads. When progress display is enabled, a ProgressColors dialog is shown before the request. It
 * is cancelled on a validation failure, on a transport failure and when a non-null reply body
 * arrives.
 */
package com.pelmeren.securemotesmartapp.common;

import android.content.Context;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.WebServiceResponseModel;
import com.pelmeren.securemotesmartapp.wrappers.RegisterSRDevice;
import com.pelmeren.securemotesmartapp.wrappers.Request;
import com.pelmeren.securemotesmartapp.wrappers.Requests;
import com.pelmeren.securemotesmartapp.wrappers.Result;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteRequest;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteResponse;
import com.pelmeren.securemotesmartapp.wrappers.UserDevice;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

// Securemote call which will connect to the SRO
public class WebServiceCall {

    /**
     * Context used for string resources, dialogs and the log tag; its application context must be
     * a SecuRemoteSmartApp or the constructor's cast throws ClassCastException.
     */
    Context mContext;
    public SecuRemoteSmartApp appStorage;
    public WebResponseInterface webResponse;
    /**
     * Log prefix built from the caller's class name, e.g. a context of class MainActivity gives
     * "MainActivity : ".
     */
    public String TAGNAME = "";
    public boolean isProgressShow = false;
    private MessagesModel messagesModel;
    private MessagesModel messagesModelProgress;
    /**
     * Dialog created by ShowProgress; it stays null when progress display is off, which
     * dismissProgress checks before cancelling.
     */
    public ProgressColors progressColors;

    public WebServiceCall(Context con, boolean isProgressShow, WebResponseInterface webResponseInterface) {
        this.mContext = con;
        appStorage = (SecuRemoteSmartApp) mContext.getApplicationContext();
        TAGNAME = mContext.getClass().getSimpleName() + " : ";
        this.webResponse = webResponseInterface;
        this.isProgressShow = isProgressShow;
        // Both message sets are looked up by screen key once, here, rather than on each request.
        messagesModel = SecuRemoteSmartApp.get(mContext).getScreenMessages("commonMessages");
        messagesModelProgress = SecuRemoteSmartApp.get(con).getScreenMessages("ProgressAndToast");
    }

    //call web api for Register
    public void registerSRDevice(final String adminId, String accountId, final String serialNumber, String token, String deviceName, String location, String resetToken) {
        if (isProgressShow) {
            // The progress text is found by key in the "ProgressAndToast" message set.
            ShowProgress(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_registering_srdevice").getValueDevice());
        }

        SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
        secuRemoteRequest.setProtocolVer(mContext.getString(R.string.smart_protocol));
        UserDevice userDevice = new UserDevice();
        // The device id sent is the UDID with every hyphen removed, e.g. "12-ab-3" becomes
        // "12ab3"; the check below runs on the unmodified UDID.
        userDevice.setId(Utils.getUdid().replaceAll("-",""));
        userDevice.setAppPlatform(mContext.getString(R.string.smart_device));
        userDevice.setAppVersion(mContext.getString(R.string.smart_app_version));
        secuRemoteRequest.setUserDevice(userDevice);
        // The payload nests as SecuRemoteRequest, then Requests, then one Request typed
        // "RegisterSRDevice" that carries the RegisterSRDevice fields.
        Request requestInner = new Request();
        requestInner.setId(ApacheUtils.getRequestId());
        requestInner.setType("RegisterSRDevice");
        RegisterSRDevice registerSRDevice = new RegisterSRDevice();
        registerSRDevice.setAdminId(adminId);
        registerSRDevice.setAccountId(accountId);
        registerSRDevice.setSerialNumber(serialNumber);
        registerSRDevice.setSecurityToken(token);
        registerSRDevice.setName(deviceName);
        registerSRDevice.setLocation(location);
        registerSRDevice.setFactoryResetToken(resetToken);
        requestInner.setRegisterSRDevice(registerSRDevice);
        Requests requestsInner = new Requests();
        requestsInner.setRequest(requestInner);
        secuRemoteRequest.setRequests(requestsInner);

        // The checks run left to right and stop at the first failure; location and resetToken are
        // not checked. On failure the built request is dropped, any progress dialog is cancelled
        // and the listener is never called.
        if (!ApacheUtils.checkParam("secuRemoteSmartApp Device ID", Utils.getUdid(), mContext) || !ApacheUtils.checkParam("account ID", accountId, mContext) || !ApacheUtils.checkParam("admin ID", adminId, mContext) || !ApacheUtils.checkParam("serial number", serialNumber, mContext) || !ApacheUtils.checkParam("Tokens", token, mContext) || !ApacheUtils.checkParam("device names", deviceName, mContext) || !ApacheUtils.checkParam("Apache Utils Request ID", ApacheUtils.getRequestId(), mContext)) {
            dismissProgress();
            return;
        }

        // One flag picks between a one-line log entry naming the serial number and a full dump of
        // the request.
        if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAGNAME, "WS RegisterSRDevice Called " + serialNumber);
        } else {
            ApacheUtils.webRequestLogPrint(secuRemoteRequest);
        }

        // The call returns at once; the outcome arrives later through success or failure.
        appStorage.provideRequestApi().registerSRDevice(secuRemoteRequest, new Callback<SecuRemoteResponse>() {
            @Override
            public void success(SecuRemoteResponse responsee, Response response) {
                // With a null body nothing else happens: the dialog is not cancelled and the
                // listener is not called.
                if (responsee != null) {
                    if (ApacheUtils.isShowSRDeviceInfoLog) {
                        ApacheUtils.webResponseLogPrint(responsee);
                    } else {
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAGNAME, "WS RegisterSRDevice Response Got " + serialNumber);
                    }
                    dismissProgress();
                    // getResponses() must be non-null here; only a non-null inner response reaches
                    // the listener.
                    com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = responsee.getResponses().getResponse();
                    if (secuResponse != null) {
                        Result result = secuResponse.getResult();
                        WebServiceResponseModel webResponseModel = new WebServiceResponseModel();
                        webResponseModel.setResponse(secuResponse);
                        // The success string must be non-null and is compared case-sensitively, so
                        // "True" gives true while "true" or "False" give false.
                        webResponseModel.setResult(result.getSuccess().equals("True") ? true : false);
                        webResponse.onWebResponse(webResponseModel);
                        // When full reply logging is off, a reply whose success is not "True" is
                        // still dumped in full, after the listener has run.
                        if (!ApacheUtils.isShowSRDeviceInfoLog && !result.getSuccess().equals("True")) {
                            ApacheUtils.webResponseLogPrint(responsee);
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                String meg = "SRO Connection Failure";
                // Falls back to the fixed text when Retrofit passes no error or no message. In both
                // cases the listener is not notified.
                if (error != null && error.getMessage() != null) {
                    meg = error.getMessage();
                }
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), TAGNAME, "RegisterSRDevice(WS) response error " + meg);
                dismissProgress();
            }
        });
    }

    /**
     * Shows a dialog that back press cannot cancel and that has no close button. It then cancels
     * the 120-second auto-dismiss timer that show scheduled, so the dialog stays until
     * dismissProgress closes it.
     */
    private void ShowProgress(String msg) {
        progressColors = ProgressColors.show(mContext, msg, false, false);
        if (progressColors != null) {
            ProgressColors.removedHander(true);
        }

    }

    /**
     * Does nothing when no dialog was created or it is already closed.
     */
    private void dismissProgress() {
        if (progressColors != null && progressColors.isShowing()) {
            progressColors.cancel();
        }
    }
}
