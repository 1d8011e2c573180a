/*
 * Posts an XML request string to the server on a background thread and delivers the outcome to the
 * context through ParseResponseClass. doInBackground fetches and logs the reply. onPostExecute
 * parses it with WebServiceParser, clears admin state for one error code, retitles errors on
 * failed results, and dispatches. The requestFailed flag is set on the background thread only when
 * the request throws, and onPostExecute reads it to tell an exception apart from an empty reply.
 * The arguments passed to execute are ignored, and the body comes from the constructor.
 */
package com.pelmeren.securemotesmartapp.webservice;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.WebResponseModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * WebAsyncTask class is for async calls with parsing.
 */
public class WebAsyncTask extends AsyncTask<String, Void, String> {

    /**
     * The body that is posted unchanged.
     */
    String request;
    /**
     * Also the listener that ParseResponseClass casts to WebInterfaceComplete.
     */
    Context context;

    private SecuRemoteSmartApp secuRemoteSmartApp;

    /**
     * Starts false and is set only by the catch blocks in postXMLRequestToServer.
     */
    private boolean requestFailed;

    public WebAsyncTask(Context context, String request) {
        this.context = context;
        this.request = request;
        // Throws ClassCastException unless the application context is a SecuRemoteSmartApp.
        secuRemoteSmartApp = (SecuRemoteSmartApp) context.getApplicationContext();
    }

    /**
     * To get the final response from SR server by posting request in doInBackground()
     */
    @Override
    protected String doInBackground(String... params) {

        // Never null, because every failure path returns "".
        String result = postXMLRequestToServer(request);

        if (result.length() > 0) {
            // A reply containing "CryptoKey1" gets only a short note in the log file instead of
            // its body.
            if (!result.contains("CryptoKey1")) {
                // The regex removes lines that hold only spaces or tabs. For example, "<a>\n
                // \n<b>" is logged as "<a>\n<b>".
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "WebAsyncTask", "Result = " + result.replaceAll("(?m)^[ \t]*\r?\n", ""));
            } else {
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "WebAsyncTask", "WS [SRDeviceInfo] : Got Response.");
                if (ApacheUtils.WEB_SERVICE_DEBUG) {
                    ApacheUtils.printDebugLog(Log.DEBUG, "WS SRDeviceInfo Response Got");
                }
            }
        }

        if (ApacheUtils.WEB_SERVICE_DEBUG) {
            // Unlike the file log, this debug output prints the whole reply whatever it contains.
            ApacheUtils.printDebugLog(Log.DEBUG, result.replaceAll("(?m)^[ \t]*\r?\n", ""));
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {

        // An empty result from a non-200 status or empty body produces no callback at all.
        // A non-empty reply that the parser turns into null, or a request that threw, yields the
        // "Network Error" response below.
        if (result != null && result.length() > 0) {

            WebServiceParser webServiceParser = new WebServiceParser(context);
            // A null model means the reply could not be parsed, and it becomes the Network Error
            // response.
            WebResponseModel webresponsemodel = webServiceParser.ParseWebResponse(result);

            if (webresponsemodel != null) {
                if (webresponsemodel.getError() != null && webresponsemodel.getError().trim().length() > 0) {

                    // This code clears admin validation, admin id and account id before dispatch,
                    // whatever the isresult flag is.
                    if ((webresponsemodel.getError().trim().equals("AdministratorInsufficientSecurity"))) {
                        secuRemoteSmartApp.setAdminValidated(false);
                        secuRemoteSmartApp.setAdminId("");
                        secuRemoteSmartApp.setAccountId("");
                    }
                }

                // Only failed results get their error text mapped to a display title.
                if (!webresponsemodel.isIsresult()) {
                    webresponsemodel = checkMessageTitle(webresponsemodel);
                }
                // Any exception during dispatch, such as a failed cast or a throwing listener, is
                // printed and the task ends without a callback.
                try {
                    // Calling ParseResponseclass to drive the response
                    new ParseResponseClass(webresponsemodel, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                networkErrorResponse();
            }

        } else if (requestFailed) {
            networkErrorResponse();
        }

    }

    /** Hands the listener the "Network Error" response. */
    private void networkErrorResponse() {
        // A fixed failure model with isresult false and the request type "FailureResponse". It is
        // sent through the same dispatch path as server replies.
        WebResponseModel webResponseModel = new WebResponseModel();
        webResponseModel.setRequestType("FailureResponse");
        webResponseModel.setIsresult(false);
        webResponseModel.setError("Network Error");
        webResponseModel.setErrorMessage("Unable to communicate to SR Server. Please try again later. If problem persists please contact customer support");
        // Calling ParseResponseclass to drive the response
        new ParseResponseClass(webResponseModel, context);
    }

    /**
     * Maps the server error code to the title shown to the user
     *
     * @param nWebResponseModel
     * @return WebResponseModel object
     */
    private WebResponseModel checkMessageTitle(WebResponseModel nWebResponseModel) {
        WebResponseModel s_WebResponseModel = new WebResponseModel();
        // The argument itself is changed and returned, so the caller's model carries the new
        // title.
        s_WebResponseModel = nWebResponseModel;

        // The four codes listed keep their text. "NotAuthorized" becomes "Unauthorized User", and
        // any other code, such as "Timeout", becomes "Server Alert". The NotAuthorized check is
        // not trimmed, so " NotAuthorized " ends up as "Server Alert".
        if (s_WebResponseModel.getError().trim().equalsIgnoreCase("UserDeviceNotAssociated")
                || s_WebResponseModel.getError().trim().equalsIgnoreCase("AdministratorNotFound")
                || s_WebResponseModel.getError().trim().equalsIgnoreCase("UserDeviceAlreadyAssociated")
                || s_WebResponseModel.getError().trim().equalsIgnoreCase("FactoryResetTokenMismatch")) {
            // these errors keep their own title
        } else if (s_WebResponseModel.getError().equalsIgnoreCase("NotAuthorized")) {
            s_WebResponseModel.setError("Unauthorized User");
        } else {
            s_WebResponseModel.setError("Server Alert");
        }

        return s_WebResponseModel;
    }

    /**
     * To get the response by posting the request string to server
     *
     * @param json
     * @return string response
     */
    public String postXMLRequestToServer(String json) {

        // Stays "" for a non-200 status, a null entity or a zero content length, without setting
        // requestFailed.
        String result = "";

        try {

            HttpPost httppost = new HttpPost("https://api.vendor.example/Interface/ProcessMessages/");

            StringEntity se = new StringEntity(json);
            httppost.setEntity(se);
            httppost.setHeader("Accept", "application/xml");
            httppost.setHeader("Content-type", "application/xml");

            HttpParams httpParameters = new BasicHttpParams();
            // 30 s each to connect and to wait for data. A timeout throws an IOException and so
            // sets requestFailed.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
            HttpConnectionParams.setSoTimeout(httpParameters, 30000);
            DefaultHttpClient defaultHttpClient = new DefaultHttpClient(httpParameters);
            HttpResponse httpResponse = defaultHttpClient.execute(httppost);
            int status_code = httpResponse.getStatusLine().getStatusCode();

            HttpEntity httpEntity = httpResponse.getEntity();
            // getContentLength is -1 when the length is unknown, such as a chunked reply, so that
            // reply is still read when the status is 200.
            if (httpEntity != null && httpEntity.getContentLength() != 0 && status_code == 200) {
                InputStream instream = httpEntity.getContent();

                // Reads through an 8 KB buffer with the platform's default charset.
                BufferedReader bufferReader = new BufferedReader(new InputStreamReader(instream), 1024 * 8);
                StringBuilder converted = new StringBuilder();
                String line;
                while ((line = bufferReader.readLine()) != null) {
                    // Lines are joined again with "\n", so CRLF endings become LF, and the trim
                    // below drops the final newline.
                    converted.append(line).append("\n");
                }
                instream.close();

                result = converted.toString();
                result = result.trim();
                // Strip NUL characters from the response
                result = result.replaceAll("\0", "");

                return result;
            }
        } catch (UnsupportedEncodingException e) {
            // All four catch blocks do the same thing. The last one also catches runtime
            // exceptions, so no request error reaches doInBackground.
            result = "";
            requestFailed = true;
        } catch (ClientProtocolException e) {
            result = "";
            requestFailed = true;
        } catch (IOException e) {
            result = "";
            requestFailed = true;
        } catch (Exception e) {
            result = "";
            requestFailed = true;
        }
        return result;
    }

}
