/*
 * Runs as a background IntentService that fetches a version-info JSON list (live or test, chosen
 * by ApacheUtils.IS_LIVE) and acts on three of its entries, picked by type tags that depend on the
 * running package name. onCreate must run first, because it sets up the shared preferences, the
 * app object and the HTTP client that every later step uses. onHandleIntent stores every entry in
 * appStorage.firmwareInfoMap and broadcasts success. It then broadcasts an app-update notice when
 * the server's versionCode is higher than the installed one. Finally, for the hint and message
 * entries whose version beats the number stored in preferences, downloadJsonFile fetches the file,
 * writes it to internal storage, records the new version and asks appStorage to reload it.
 */
package com.pelmeren.securemotesmartapp.bgservice;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.pelmeren.securemotesmartapp.BuildConfig;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheckServiceFirmwareUpgrade extends IntentService {

    // The setting hickory.files.url points the app at another file server; the vendor's is the default.
    private static final String HINT_URL = System.getProperty("hickory.files.url", "https://files.example/version/");
    /**
     * Both info URLs share HINT_URL as their base, and downloadJsonFile prefixes it to the hint
     * and message file names too, so the one setting moves all three locations.
     */
    private static final String VERISION_INFO_URL = HINT_URL + "version_info.json";
    private static final String VERISION_INFO_URL_TEST = HINT_URL + "version_info_test.json";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String APPJSON = "application/json";
    private SecuRemoteSmartApp appStorage;
    SharedPreferences sharedPreferences;
    OkHttpClient okHttpClient;
    /**
     * The info request and every file download overwrite this field; IntentService handles intents
     * one at a time on its worker thread, so each request is built and executed before the next
     * replaces it.
     */
    Request request;
    private String currentPackgeName;
    private static final String TAG = VersionCheckServiceFirmwareUpgrade.class.getSimpleName();


    public VersionCheckServiceFirmwareUpgrade() {
        // IntentService uses this name for its worker thread.
        super("VersionCheckServiceFirmwareUpgrade");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appStorage = SecuRemoteSmartApp.get(this);
        sharedPreferences = appStorage.getPreferences();
        okHttpClient = new OkHttpClient();
        // Connect and read timeouts are each 30 * 1000 = 30000 ms; execute() on a slow server can
        // block the worker thread up to those limits.
        okHttpClient.setConnectTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        okHttpClient.setReadTimeout(30 * 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * 1.Check whether a newer app version exists -if yes, broadcast it.
     * 2.Check Hint file is updated  -if yes,download file to phone memory. else,skip.
     * 3.Check Message file is updated -if yes, download file to phone memory. else,skip
     * <p/>
     * This service will execute in background.
     * A successful check is reported via broadcast.
     */

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without a network no request is made; the failure "response" only logs, plus a line in
        // the app's log file.
        if (ApacheUtils.isNetworkAvailable(this)) {
            try {
                if (ApacheUtils.IS_LIVE) {
                    request = new Request.Builder().url(VERISION_INFO_URL)
                            .addHeader(CONTENT_TYPE, APPJSON).build();
                } else {
                    request = new Request.Builder().url(VERISION_INFO_URL_TEST)
                            .addHeader(CONTENT_TYPE, APPJSON).build();
                }

                //pick the version entry types that belong to the running app's package
                String videoTag = "androidHickory";
                // These defaults hold for any package not matched below; the first branch changes
                // only the hint and message tags and keeps videoTag as androidHickory.
                String hintTag = "hintVersion";
                String messageTag = "messages";
                currentPackgeName = getApplicationContext().getPackageName();
                if (currentPackgeName.equalsIgnoreCase("com.pelmeren.pdqsmart")) {
                    hintTag = "hintVersionPDQ";
                    messageTag = "messagesPDQ";
                } else if (currentPackgeName.equalsIgnoreCase("com.pelmeren.hickorysmart")) {
                    hintTag = "hintVersionHickory";
                    messageTag = "messagesHickory";
                }else if(currentPackgeName.equalsIgnoreCase("com.pelmeren.firstwatchlock")){
                    videoTag="androidFirstwatch";
                    hintTag="hintVersionFirstwatch";
                    messageTag="messagesFirstwatch";
                }

                // execute() is synchronous, which is allowed here because onHandleIntent already
                // runs off the main thread.
                Response response = okHttpClient.newCall(request).execute();
                // Only exactly 200 counts as success; any other code, including other 2xx codes,
                // just logs a failure.
                if (response.code() == 200) {
                    String resultJSONString = convertStreamToString(response.body().byteStream());
                    // convertStreamToString returns null when reading the body failed mid-stream.
                    if (resultJSONString == null) {
                        throw new IOException("version info read failed");
                    }
                    JSONObject jsonObj = new JSONObject(resultJSONString);
                    JSONArray jArray = jsonObj.getJSONArray("info");
                    // The map is replaced on every successful fetch and keyed by the entry's type
                    // string, so for a duplicate type the later entry wins; the tag matches below
                    // also keep the last matching entry.
                    appStorage.firmwareInfoMap = new HashMap<>();
                    // These empty objects stand in for tags the list lacks; calling getInt on one
                    // throws JSONException, which skips every later step but is caught and logged
                    // below.
                    JSONObject jobjAndroid = new JSONObject(),
                            jobjHint = new JSONObject(),
                            jobjMessage = new JSONObject();


                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jobjInner = jArray.getJSONObject(i);
                        appStorage.firmwareInfoMap.put(jobjInner.getString("type"), jobjInner.toString());
                        // Tag matching ignores case, so "HintVersion" and "hintVersion" both
                        // match.
                        if (jobjInner.getString("type").equalsIgnoreCase(videoTag)) {
                            jobjAndroid = jArray.getJSONObject(i);
                        }
                        if (jobjInner.getString("type").equalsIgnoreCase(hintTag)) {
                            jobjHint = jArray.getJSONObject(i);
                        }
                        if (jobjInner.getString("type").equalsIgnoreCase(messageTag)) {
                            jobjMessage = jArray.getJSONObject(i);
                        }
                    }

                    ApacheUtils.printDebugLog(Log.WARN, "androidTag=" + videoTag);
                    ApacheUtils.printDebugLog(Log.WARN, "hintTag=" + hintTag);
                    ApacheUtils.printDebugLog(Log.WARN, "messageTag=" + messageTag);

                    // Success is broadcast as soon as the list is parsed, before the version
                    // comparisons and downloads, so listeners can read firmwareInfoMap even if a
                    // later step fails.
                    createResponse(true);

                    ApacheUtils.printDebugLog(Log.DEBUG, "new versioncode=" + jobjAndroid.getInt("versionCode"));
                    ApacheUtils.printDebugLog(Log.DEBUG, " new buildversion=" + jobjAndroid.getString("buildVersion"));
                    ApacheUtils.printDebugLog(Log.DEBUG, "App version=" + getAppVersionCode());

                    // Example: installed 41, server 42 sends the broadcast with buildVersion; 42
                    // against 42 sends nothing. Since getAppVersionCode returns 0 on failure, any
                    // positive server code then triggers the notice.
                    if (getAppVersionCode() < jobjAndroid.getInt("versionCode")) {
                        sendMessageNewVersion(jobjAndroid.getString("buildVersion"));
                    }
                    // A missing preference reads as 0, so on a first run a server hint version of
                    // 1 or more causes a download.
                    int hintVerion = sharedPreferences.getInt("currentHintVersion", 0);
                    ApacheUtils.printDebugLog(Log.DEBUG, "CurrentHintVersion" + hintVerion);
                    ApacheUtils.printDebugLog(Log.DEBUG, "new hint version" + jobjHint.getInt("version"));


                    // downloadJsonFile catches its own exceptions, so a failed hint download does
                    // not stop the message check below.
                    if (hintVerion < jobjHint.getInt("version")) {
                        downloadHintFile(jobjHint.getInt("version"));
                    }

                    int messageVersion = sharedPreferences.getInt("currentMessageVersion", 0);
                    ApacheUtils.printDebugLog(Log.DEBUG, "currentMessageVersion=" + messageVersion);
                    ApacheUtils.printDebugLog(Log.DEBUG, "new Message version" + jobjMessage.getInt("version"));
                    if (messageVersion < jobjMessage.getInt("version")) {
                        downloadMessageFile(jobjMessage.getInt("version"));
                    }
                } else {
                    createResponse(false);
                }
            } catch (IOException e) {
                // Network and JSON errors end the run with a log line only; no failure broadcast
                // is sent on this path.
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "VersionCheckServiceFirmwareUpgrade", "Azure Firmware Upgrade (version_info.json): Exception = " + e.getMessage());
            } catch (JSONException e) {
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "VersionCheckServiceFirmwareUpgrade", "Azure Firmware Upgrade (version_info.json): Exception = " + e.getMessage());
            }
        } else {
            // createResponse(false) only logs, so listeners get no broadcast when the network is
            // down.
            createResponse(false);
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "VersionCheckServiceFirmwareUpgrade", "internet not available");
        }
    }

    private void downloadMessageFile(int serverVersion) {
        ApacheUtils.printDebugLog(Log.WARN,"downloadHintFile");
        // The server file name comes from the build configuration, not from the message tag chosen
        // for the package.
        String messageFileName=BuildConfig.MessageFileName;
        downloadJsonFile(messageFileName,"message",serverVersion);
    }

    private void downloadHintFile(int serverVersion) {
        ApacheUtils.printDebugLog(Log.WARN,"downloadHintFile");
        // The server's file is the build's own; the local file name stays the same whatever hint
        // tag was chosen for the package.
        String hintFileName=BuildConfig.HintFileName;
        downloadJsonFile(hintFileName,"hint",serverVersion);
    }

    private void downloadJsonFile(String fileName, String type, int serverVersion) {
        ApacheUtils.printDebugLog(Log.WARN,"downloadJsonFile");
        // The download URL is just the base plus the file name, e.g. HINT_URL +
        // BuildConfig.HintFileName.
        String ip_file_name = HINT_URL + fileName;
        ApacheUtils.printDebugLog(Log.WARN,"version url="+ip_file_name);

        request = new Request.Builder().url(ip_file_name)
                .addHeader(CONTENT_TYPE, APPJSON).build();

        FileOutputStream fout = null;
        try {

            Response response = okHttpClient.newCall(request).execute();
            if (response.code() == 200) {

                // The whole file is read into memory as text before anything is written to disk.
                String resultJSONString = convertStreamToString(response.body().byteStream());
                if (resultJSONString == null) {
                    throw new IOException("file read failed");
                }

                String destinationFileName = "";
                // Only "hint" (in any case) selects the hint file; any other type string writes
                // the messages file.
                if(type.equalsIgnoreCase("hint")){
                    destinationFileName = appStorage.getFilesDir().getPath() + File.separator + "dynamic_hints_hickory.json";
                }else{
                    destinationFileName = appStorage.getFilesDir().getPath() + File.separator + "messages_hickory.json";
                }
                ApacheUtils.printDebugLog(Log.WARN,"DestinationFile="+destinationFileName);

                File fDestination = new File(destinationFileName);
                // Deleting first means the append-mode stream opened below starts from an empty
                // file rather than adding to the old content.
                if (fDestination.exists()) {
                    boolean isDeleted = fDestination.delete();
                    ApacheUtils.printDebugLog(Log.WARN,isDeleted+" = isDeleted");
                }
                fout = new FileOutputStream(fDestination.getAbsolutePath(), true);
                // getBytes() encodes with the platform's default charset.
                fout.write(resultJSONString.getBytes());


                // Closing before the preferences update means the version is recorded only after
                // the write finished; if the write throws, the stored version stays old and the
                // next run retries the download.
                fout.close();

                //update shared prefs with new version number
                if(type.equalsIgnoreCase("hint")){
                    SharedPreferences sharedPreferences = appStorage.getPreferences();
                    SharedPreferences.Editor sharedPrefEditor = sharedPreferences.edit();
                    // apply() saves the new version asynchronously; the in-memory value is visible
                    // at once to later reads of these preferences.
                    sharedPrefEditor.putInt("currentHintVersion",serverVersion);
                    sharedPrefEditor.apply();

                    //update the hint json object
                    appStorage.prepareHintObject();
                }else{
                    SharedPreferences sharedPreferences = appStorage.getPreferences();
                    SharedPreferences.Editor sharedPrefEditor = sharedPreferences.edit();
                    sharedPrefEditor.putInt("currentMessageVersion",serverVersion);
                    sharedPrefEditor.apply();

                    //update the message json object
                    appStorage.prepareMessageObject();
                }

                Log.d(TAG, "downloadFile complete- memory updated");
            } else {
                // After a non-200 reply nothing is written and the stored version is unchanged, so
                // the next run tries again.
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "VersionCheckServiceFirmwareUpgrade", "  file download fail!=200");
            }

        } catch (Exception e) {
            Log.d(TAG,"Exception="+e.getMessage());
            // Any exception from request, read, write or the appStorage reload lands here and is
            // only logged.
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "VersionCheckServiceFirmwareUpgrade", "hint file download fail="+e.getMessage());

        } finally {
            // Runs on every outcome; closeStream also covers an exception thrown before the
            // explicit close above.
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "VersionCheckServiceFirmwareUpgrade", "finally block");
            ApacheUtils.closeStream(fout);
        }
    }

    /**
     * Get the installed app's version code, or 0 if it cannot be read
     *
     * @return the version code
     */
    private int getAppVersionCode() {

        // Stays 0 if the package lookup fails, which makes any positive server version look newer.
        int versionCode = 0;
        try {
            // The app's own package name is looked up, so the result is the installed build's
            // versionCode.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Send broadcast that a newer app version exists
     */
    private void sendMessageNewVersion(String info) {
        Log.d(TAG,"sendMessageNewVersion");
        Intent intent = new Intent();
        intent.setAction("com.pelmeren.hickorysmart.ACTION_APP_UPDATE");
        // Receivers get the server's buildVersion text under the "UpdatedVersion" extra, not the
        // numeric code.
        intent.putExtra("UpdatedVersion", info);
        sendBroadcast(intent);
    }

    /**
     * Send broadcast that the service ran successfully; on failure only log
     */
    private void createResponse(boolean response) {
        // Only true sends the broadcast; false is reported solely through the debug log.
        if (response) {
            Intent intent = new Intent();
            intent.setAction("com.pelmeren.hickorysmart.ACTION_FIRMWARE_SERVICE");
            sendBroadcast(intent);
        } else {
            ApacheUtils.printDebugLog(Log.WARN, "Firmware file check service fail");
        }
    }

    // Read the content of IS and create string
    private String convertStreamToString(InputStream is) {
        // InputStreamReader without a charset uses the platform default to decode the body.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                // Line endings are normalized and a '\n' follows every line, including the last;
                // e.g. "a\r\nb" becomes "a\nb\n".
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            // A read error mid-stream returns null so no partial text is used.
            e.printStackTrace();
            return null;
        } finally {
            try {
                // The stream is closed whether reading succeeded or failed, so callers never close
                // it themselves.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
