/*
 * Shows a camera's live preview and lets the user flip or mirror its picture, keeping two toggle
 * buttons in step with the camera. On resume it copies the camera record for the stored
 * home-screen device from the app database into fields, checks whether that camera is on, asks the
 * camera for its current orientation to set the toggles, and after a delay starts a task that
 * attaches an MJPEG stream or frame fetcher to the preview view. Toggle clicks build a
 * type-specific HTTP request from the same fields and send it through the same settings task.
 * These fields are shared by the UI thread and the pool threads of both tasks, and isVideorunn
 * keeps a pending delayed start from launching a second stream. A connectivity receiver,
 * registered in onCreate and unregistered in onDestroy, schedules another start when the network
 * comes back.
 */
package com.pelmeren.securemotesmartapp.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.data.MjpegForceFetcher;
import com.pelmeren.securemotesmartapp.data.MjpegInputStream;
import com.pelmeren.securemotesmartapp.data.MjpegView;
import com.pelmeren.securemotesmartapp.model.CamInfo;
import com.pelmeren.securemotesmartapp.model.MessagesModel;

/**
 * Each camera field below holds a default only until getCameraParameter finds a database record
 * and overwrites it.
 */
public class SecuRemoteCameraSubSetting extends Activity {

    /**
     * Private preferences, read once in onCreate for the device name.
     */
    SharedPreferences mySharedPrefs;

    /**
     * Preview view that both tasks initialise; the logo background is shown whenever no stream is
     * attached.
     */
    MjpegView mv = null;

    /**
     * Set only by getCamStatus; onResume starts the stream only when it is true.
     */
    private boolean cameraON = false;

    /**
     * Both buttons send the combined state of the pair, so clicking either one sends the current
     * state of the other too.
     */
    ToggleButton toggle_btn_flip, toggle_btn_mirror;

    String cameraAddress = "0.0.0.0";
    String cameraPort = "1000";
    String cameraUserName = "admin";

    /**
     * Stays null when no record is found, and is then still sent to the stream reader and fetcher.
     */
    String cameraPassword = null;

    /**
     * Path of the video stream that pullVideoStream asks for.
     */
    String cameraPath = "videostream.cgi";

    /**
     * Command path for the numeric-value camera type; loadForscamSetting adds the query string to
     * it.
     */
    String cameraFoscam = "camera_control.cgi";
    /**
     * Used both to read and to write the on/off camera type's settings; writes add the mirror and
     * flip query.
     */
    String cameraDlink = "config/sensor.cgi";
    /**
     * Read-only parameter page for the numeric-value type, fetched by getCameraInfo.
     */
    String cameraFoscamInfo = "get_camera_params.cgi";

    /**
     * Starts from the launching intent's camType extra and may be replaced by the type stored in
     * the record.
     */
    String cameraType = "0";

    TextView txtBack;

    /**
     * The stored status string, checked against "on" before sending a setting or starting a
     * stream.
     */
    String camerastatus = "off";

    /**
     * cameraTName picks the request format: each branch compares it to one type name ignoring
     * case, and any other value sends nothing on a click.
     */
    String cameraModel = "0";
    String cameraMName = "FI9999";
    String cameraTName = "Foscam";

    /* when connectivity changed */
    ConnectivityChangeReceiver mConnectivityChangeReceiver;

    /* for Camera */
    CamInfo camInfo;

    /* for messages store */
    private MessagesModel messagesModelProgress;

    /* for Camera */
    SecuRemoteSmartApp appStorage;

    /* for active Camera task */
    VideoStreamStarterAsyncTask videotask = null;

    /**
     * True from when a delayed start launches a stream until pause, stop, lost network or a failed
     * stream clears it; loadCamOnResume skips while it is true.
     */
    boolean isVideorunn = false;

    /**
     * When true the view pulls single frames through a fetcher instead of reading one continuous
     * stream.
     */
    boolean forceFetch = false;

    /**
     * Key for the database lookups; empty when the preference was never saved.
     */
    String home_screen_device_name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide handler for uncaught exceptions, not just this screen's.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.camera_subsetting_screen);
        // Publishes this activity in the shared static field.
        SecuRemoteSmart.currentActivityContext = this;
        // Without the extra, cameraType keeps its default for the first database lookup.
        if (getIntent() != null && getIntent().hasExtra("camType")) {
            cameraType = getIntent().getStringExtra("camType");
        }

        messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages(
                "ProgressAndToast");

        toggle_btn_flip = (ToggleButton) findViewById(R.id.toggle_btn_flip);
        toggle_btn_mirror = (ToggleButton) findViewById(R.id.toggle_btn_mirror);

        // Clearing the text for both states leaves the buttons with no on/off caption.
        toggle_btn_flip.setText(null);
        toggle_btn_flip.setTextOn(null);
        toggle_btn_flip.setTextOff(null);

        toggle_btn_mirror.setText(null);
        toggle_btn_mirror.setTextOn(null);
        toggle_btn_mirror.setTextOff(null);

        mySharedPrefs = getSharedPreferences("ISSKEY-prefs",
                Context.MODE_PRIVATE);

        txtBack = (TextView) findViewById(R.id.txtBack);

        mv = (MjpegView) findViewById(R.id.mjpegViewPreview);

        // Read once here, so a change to the preference shows only after the activity is created
        // again.
        home_screen_device_name = mySharedPrefs.getString(
                "home_screen_device_name", "");

        mConnectivityChangeReceiver = new ConnectivityChangeReceiver();
        appStorage = (SecuRemoteSmartApp) getApplicationContext();

        // A failed registration is only logged, so onDestroy must allow for a receiver that was
        // never registered.
        try {
            registerReceiver(mConnectivityChangeReceiver, new IntentFilter(
                    "android.net.conn.CONNECTIVITY_CHANGE"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        txtBack.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });

        toggle_btn_flip.setOnClickListener(new View.OnClickListener() {

            // A ToggleButton changes its checked state before calling the click listener, so
            // isChecked here already shows the new choice.
            public void onClick(View v) {
                // Reloads the record first so the URL uses the latest address, credentials and
                // type name.
                getCameraParameter();
                if (cameraTName.equalsIgnoreCase("Foscam")) {
                    String url = "http://" + cameraAddress + ":" + cameraPort
                            + "/" + cameraFoscam;
                    String val = getFoscamValue();
                    // Example: with mirror on and flip off, getFoscamValue returns "2" and the
                    // request carries param=5&value=2.
                    loadForscamSetting(url, "5", val);
                } else if (cameraTName.equalsIgnoreCase("Dlink")) {
                    String url = "http://" + cameraAddress + ":" + cameraPort
                            + "/" + cameraDlink;
                    String mirror = "";
                    String flip = "";
                    if (toggle_btn_mirror.isChecked()) {
                        mirror = "on";
                    } else {
                        mirror = "off";
                    }
                    if (toggle_btn_flip.isChecked()) {
                        flip = "on";
                    } else {
                        flip = "off";
                    }

                    // Both toggles checked gives ...?mirror=on&flip=on; unchecked ones give off.
                    url = url + "?mirror=" + mirror + "&flip=" + flip;
                    loadDlinkSetting(url);
                }
            }
        });

        toggle_btn_mirror.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Same request building as the flip button, since both send the full pair.
                getCameraParameter();
                if (cameraTName.equalsIgnoreCase("Foscam")) {
                    String url = "http://" + cameraAddress + ":" + cameraPort
                            + "/" + cameraFoscam;
                    String val = getFoscamValue();
                    loadForscamSetting(url, "5", val);
                } else if (cameraTName.equalsIgnoreCase("Dlink")) {
                    String url = "http://" + cameraAddress + ":" + cameraPort
                            + "/" + cameraDlink;
                    String mirror = "";
                    String flip = "";
                    if (toggle_btn_mirror.isChecked()) {
                        mirror = "on";
                    } else {
                        mirror = "off";
                    }
                    if (toggle_btn_flip.isChecked()) {
                        flip = "on";
                    } else {
                        flip = "off";
                    }

                    url = url + "?mirror=" + mirror + "&flip=" + flip;
                    loadDlinkSetting(url);
                }
            }
        });

        if (mv != null)
            mv.setBackgroundResource(R.drawable.smart_camera_logo);

    }

    /**
     * Uses the third argument true, unlike getCameraParameter's false; a missing record or any
     * status other than "on" counts as off.
     */
    private void getCamStatus() {
        CamInfo camInfo = appStorage.getDbhelper().getcamParam(
                home_screen_device_name, cameraType, true);
        if (camInfo != null) {
            // Throws if the record's status is null; onResume does not catch it.
            if (camInfo.getCamstatus().equalsIgnoreCase("on")) {
                cameraON = true;
            } else {
                cameraON = false;
            }
        } else {
            cameraON = false;
        }

        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
                "SecuRemoteCameraSubSetting",
                "is camera ON for this device? = " + cameraON);
    }

    /**
     * Stopping the stream and clearing the flag lets the next onResume or connectivity change
     * start a new task.
     */
    protected void onPause() {
        if (mv != null) {
            mv.stopPlayback();
            mv.setBackgroundResource(R.drawable.smart_camera_logo);
        }
        isVideorunn = false;
        super.onPause();
    }

    /**
     * Repeats the stop in case playback was restarted between pause and stop.
     */
    protected void onStop() {
        super.onStop();
        isVideorunn = false;
        if (mv != null) {
            mv.stopPlayback();
        }
    }

    /**
     * Marks the app active before anything reads appStorage.checkSRAppState in the delayed start.
     */
    protected void onResume() {
        appStorage.SRAppActive();
        if (ApacheUtils.isNetworkAvailable(SecuRemoteCameraSubSetting.this)) {
            // Order matters: getCameraParameter fills the fields and may change cameraType,
            // getCamStatus looks up with that type, and getCameraInfo builds its URL from the
            // fields.
            getCameraParameter();
            getCamStatus();
            getCameraInfo();
            if (cameraON) {
                // Waits 10000 ms before starting the stream; the delayed run checks isVideorunn
                // again, so a start already made by the receiver is not repeated.
                loadCamOnResume(10000);
            } else {
                // With the camera off, only this message shows, but getCameraInfo has still
                // queried the camera for the toggle state.
                ApacheUtils
                        .showToast(
                                SecuRemoteCameraSubSetting.this,
                                Utils.getMessagesByKey(
                                        messagesModelProgress.getMessages(),
                                        "cameraOff").getValue(),
                                Toast.LENGTH_SHORT);
            }
        } else {
            if (mv != null)
                mv.setBackgroundResource(R.drawable.smart_camera_logo);
            ApacheUtils
                    .showToast(
                            SecuRemoteCameraSubSetting.this,
                            Utils.getMessagesByKey(
                                    messagesModelProgress.getMessages(),
                                    "kMsgMegNetworkErrorInternetNotReachable")
                                    .getValue(), Toast.LENGTH_SHORT);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which the catch absorbs.
            if (mConnectivityChangeReceiver != null)
                unregisterReceiver(mConnectivityChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Does nothing when no record matches, so earlier values or the defaults stay in place.
     */
    public void getCameraParameter() {
        if (home_screen_device_name != null) {
            camInfo = appStorage.getDbhelper().getcamParam(
                    home_screen_device_name, cameraType, false);
            if (camInfo != null) {
                cameraAddress = camInfo.getCameraAddress();
                cameraPort = camInfo.getCameraPort();
                cameraUserName = camInfo.getCameraUserName();
                camerastatus = camInfo.getCamstatus();
                cameraPassword = camInfo.getCameraPassword();
                cameraPath = camInfo.getCameraPath();
                forceFetch = camInfo.isForceFetch();
                // Later lookups in getCamStatus and on clicks use this stored type instead of the
                // intent's value.
                cameraType = camInfo.getCamType();
                cameraMName = camInfo.getCamModelName();
                cameraTName = camInfo.getCamTypeName();
            }
        }
    }

    /**
     * Reads the current orientation so CallCameraSettingWS can set the toggles; when the type name
     * matches neither branch the URL stays empty and the task is started anyway.
     */
    private void getCameraInfo() {
        String completeURL = "";
        if (cameraTName.equalsIgnoreCase("Foscam")) {
            completeURL = "http://" + cameraAddress + ":" + cameraPort + "/"
                    + cameraFoscamInfo;
        } else if (cameraTName.equalsIgnoreCase("Dlink")) {
            completeURL = "http://" + cameraAddress + ":" + cameraPort + "/"
                    + cameraDlink;
        }
        // THREAD_POOL_EXECUTOR lets this task run at the same time as a stream task instead of
        // queuing behind it on the serial executor.
        new CallCameraSettingWS(SecuRemoteCameraSubSetting.this, completeURL)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Takes the full URL with its query, unlike loadForscamSetting, which builds the query and
     * adds the credentials itself.
     */
    private void loadDlinkSetting(String url) {
        if (ApacheUtils.isNetworkAvailable(SecuRemoteCameraSubSetting.this)) {
            new CallCameraSettingWS(SecuRemoteCameraSubSetting.this, url)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ApacheUtils
                    .showToast(
                            SecuRemoteCameraSubSetting.this,
                            Utils.getMessagesByKey(
                                    messagesModelProgress.getMessages(),
                                    "kMsgMegNetworkErrorInternetNotReachable")
                                    .getValue(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * When the status is not "on" the call returns without a request or a message, while the
     * clicked toggle keeps its new checked state.
     */
    private void loadForscamSetting(String url, String param, String value) {
        if (camerastatus != null && camerastatus.equalsIgnoreCase("on")) {
            String completeURL = url;
            completeURL = completeURL + "?";
            completeURL = completeURL + "param=" + param;
            completeURL = completeURL + "&value=" + value;
            completeURL = completeURL + "&usr=" + cameraUserName;
            // The credentials travel as query parameters on every request of this type.
            completeURL = completeURL + "&pwd=" + cameraPassword;
            if (ApacheUtils
                    .isNetworkAvailable(SecuRemoteCameraSubSetting.this)) {
                new CallCameraSettingWS(SecuRemoteCameraSubSetting.this,
                        completeURL)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                ApacheUtils
                        .showToast(
                                SecuRemoteCameraSubSetting.this,
                                Utils.getMessagesByKey(
                                        messagesModelProgress.getMessages(),
                                        "kMsgMegNetworkErrorInternetNotReachable")
                                        .getValue(), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Returns the 0-3 code from the comment below; for example flip checked and mirror unchecked
     * reaches the last branch and gives "1".
     */
    private String getFoscamValue() {
        String value = "0";

        /* image_flip: 0 is none, 1 is up-down, 2 is left-right, 3 is both. */

        if (toggle_btn_mirror.isChecked() && toggle_btn_flip.isChecked()) {
            value = "3";
        } else if (!toggle_btn_mirror.isChecked()
                && !toggle_btn_flip.isChecked()) {
            // Both unchecked gives "0", the same as the starting value.
            value = "0";
        } else if (toggle_btn_mirror.isChecked()) {
            value = "2";
        } else if (toggle_btn_flip.isChecked()) {
            value = "1";
        }

        return value;
    }

    // VideoStreamStarterAsyncTask AsyncTask

    private class VideoStreamStarterAsyncTask extends
            AsyncTask<String, Void, String> {
        /**
         * Cleared by onCancelled; doInBackground reads it only once, before pulling.
         */
        boolean isvideotaskrunning = true;
        private Context mContext = null;

        public VideoStreamStarterAsyncTask(Context c) {
            this.mContext = c;
        }

        /**
         * Dialog shown in onPreExecute and dismissed in onPostExecute; the catch there leaves it
         * null if showing fails.
         */
        private ProgressColors progressColors;

        private void pullVideoStream() {

            // Built from the shared fields as they are when the pool thread runs, not when the
            // task was created.
            String completeURL = "http://" + cameraAddress + ":" + cameraPort
                    + "/" + cameraPath;
            // Local copy keeps the choice fixed for this run even if getCameraParameter changes
            // the field meanwhile.
            boolean shouldForceFetch = forceFetch;

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);

            // A task cancelled before this point returns without touching the view.
            if (!isCancelled()) {
                try {
                    mv.init(mContext, true);

                    // In the fetcher branch the logo background is not cleared here, unlike the
                    // stream branch.
                    if (shouldForceFetch) {

                        mv.forceFramePull = true;
                        MjpegForceFetcher fetcher = new MjpegForceFetcher(
                                completeURL, cameraUserName, cameraPassword);
                        mv.setForceFetcher(fetcher);
                    } else {
                        mv.forceFramePull = false;
                        final MjpegInputStream inputStream = MjpegInputStream
                                .read(completeURL, cameraUserName,
                                        cameraPassword);
                        // A null stream means the camera could not be read: the flag is cleared so
                        // a later start may try again, and the return skips the display setup
                        // below.
                        if (inputStream == null) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    isVideorunn = false;
                                    mv.setBackgroundResource(R.drawable.smart_camera_logo);
                                    ApacheUtils
                                            .showToast(
                                                    SecuRemoteCameraSubSetting.this,
                                                    Utils.getMessagesByKey(
                                                            messagesModelProgress
                                                                    .getMessages(),
                                                            "cant_contact_server")
                                                            .getValue(),
                                                    Toast.LENGTH_SHORT);
                                }
                            });
                            return;
                        }
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Resource 0 removes the logo background so frames drawn by the
                                // view show.
                                mv.setBackgroundResource(0);
                            }
                        });
                        mv.setSource(inputStream);
                    }
                    // Display mode and hidden FPS counter are set for both branches once a source
                    // is attached.
                    mv.setDisplayMode(4);
                    mv.showFps(false);

                } catch (NullPointerException e) {
                    isVideorunn = false;
                } catch (Exception e) {
                    isVideorunn = false;
                }
            }

        }

        @Override
        protected void onCancelled() {
            // Stops doInBackground from pulling if it has not yet read the flag.
            isvideotaskrunning = false;
            if (videotask != null) {
                videotask.cancel(true);
            }

        }

        @Override
        protected void onPreExecute() {

            try {
                progressColors = ProgressColors.show(
                        SecuRemoteCameraSubSetting.this, Utils
                                .getMessagesByKey(
                                        messagesModelProgress.getMessages(),
                                        "smart_progrss_retrieving_snapshots")
                                .getValue(), false, false);
                // The user can dismiss the dialog, which hides it but does not cancel the task.
                progressColors.setCancelable(true);

            } catch (Exception e) {
                e.printStackTrace();
            }

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            if (isvideotaskrunning) {
                pullVideoStream();
            }
            // The result is unused; the work is done through side effects on the view.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // isShowing guards against a dialog the user already dismissed.
                if (progressColors != null && progressColors.isShowing()) {
                    progressColors.cancel();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (isCancelled()) {

            }
        }
    }

    // CallCameraSettingWS AsyncTask

    private class CallCameraSettingWS extends AsyncTask<String, Void, String> {
        /**
         * Used only for mv.init during the settings read.
         */
        private Context mContext = null;
        /**
         * Full request URL chosen by the caller: a parameter page to read, or a command with its
         * query.
         */
        private String completeURL;

        public CallCameraSettingWS(Context c, String url) {
            this.mContext = c;
            completeURL = url;
        }

        private ProgressColors progressColors;
        /**
         * Both start empty, so when nothing is parsed onPostExecute matches no branch and leaves
         * the toggles as they are.
         */
        String flip = "";
        String mirror = "";

        /**
         * Reads the whole reply as text and picks out the flip and mirror values; a command
         * request gets the same parsing.
         */
        private void pullCameraSetting() {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
            if (!isCancelled()) {
                try {
                    mv.init(mContext, true);
                    final MjpegInputStream inputStream = MjpegInputStream.read(
                            completeURL, cameraUserName, cameraPassword);
                    if (inputStream != null) {
                        // For the numeric-value type, a reply containing "flip=2;" gives start_pos
                        // at the f, start_pos + 5 skipping "flip=", and the text up to ";" gives
                        // flip = "2".
                        String response = Utils.convertStreamToString(inputStream);
                        if (cameraTName.equalsIgnoreCase("Foscam")) {
                            if (response.contains("flip")) {
                                int start_pos = response.indexOf("flip");
                                // If no ";" follows, indexOf returns -1, substring throws, the
                                // catch logs it and flip stays empty.
                                int end_pos = response.indexOf(";", start_pos);
                                flip = response.substring(start_pos + 5, end_pos);
                            }
                        } else if (cameraTName.equalsIgnoreCase("Dlink")) {
                            if (response.contains("flip")) {
                                int start_pos = response.indexOf("flip");
                                // Example for the on/off type: with "flip=on" followed by one
                                // separator and then "exposuremode", the value runs from after
                                // "flip=" to one character before "exposuremode", giving "on".
                                int end_pos = response.indexOf("exposuremode",
                                        start_pos);
                                flip = response.substring(start_pos + 5,
                                        end_pos - 1);
                            }
                            if (response.contains("mirror")) {
                                int start_pos = response.indexOf("mirror");
                                // The search for "flip" starts at the mirror position, so with
                                // "mirror=off" then a separator then "flip", start_pos + 7 skips
                                // "mirror=" and end_pos - 1 drops the separator, giving "off".
                                int end_pos = response.indexOf("flip", start_pos);
                                mirror = response.substring(start_pos + 7,
                                        end_pos - 1);
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {

            try {
                progressColors = ProgressColors.show(
                        SecuRemoteCameraSubSetting.this, Utils
                                .getMessagesByKey(
                                        messagesModelProgress.getMessages(),
                                        "smart_progrss_retrieving_snapshots")
                                .getValue(), false, false);
                progressColors.setCancelable(true);

            } catch (Exception e) {
                e.printStackTrace();
            }

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            pullCameraSetting();
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (progressColors != null && progressColors.isShowing()) {
                    progressColors.cancel();
                }
                // setChecked does not run the click listeners, so showing the camera's state here
                // sends no new command.
                if (cameraTName.equalsIgnoreCase("Foscam")) {
                    // The inverse of getFoscamValue: "1" is flip only, "2" mirror only, "3" both;
                    // any other text leaves the toggles unchanged.
                    if (flip.equalsIgnoreCase("0")) {
                        toggle_btn_flip.setChecked(false);
                        toggle_btn_mirror.setChecked(false);
                    } else if (flip.equalsIgnoreCase("1")) {
                        toggle_btn_flip.setChecked(true);
                        toggle_btn_mirror.setChecked(false);
                    } else if (flip.equalsIgnoreCase("2")) {
                        toggle_btn_flip.setChecked(false);
                        toggle_btn_mirror.setChecked(true);
                    } else if (flip.equalsIgnoreCase("3")) {
                        toggle_btn_flip.setChecked(true);
                        toggle_btn_mirror.setChecked(true);
                    }
                } else if (cameraTName.equalsIgnoreCase("Dlink")) {
                    // Only the four exact on/off pairs change the toggles; an empty or partly
                    // parsed reply leaves them unchanged.
                    if (flip.equalsIgnoreCase("off")
                            && mirror.equalsIgnoreCase("off")) {
                        toggle_btn_flip.setChecked(false);
                        toggle_btn_mirror.setChecked(false);
                    } else if (flip.equalsIgnoreCase("on")
                            && mirror.equalsIgnoreCase("off")) {
                        toggle_btn_flip.setChecked(true);
                        toggle_btn_mirror.setChecked(false);
                    } else if (flip.equalsIgnoreCase("off")
                            && mirror.equalsIgnoreCase("on")) {
                        toggle_btn_flip.setChecked(false);
                        toggle_btn_mirror.setChecked(true);
                    } else if (flip.equalsIgnoreCase("on")
                            && mirror.equalsIgnoreCase("on")) {
                        toggle_btn_flip.setChecked(true);
                        toggle_btn_mirror.setChecked(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (isCancelled()) {

            }
        }
    }

    /* LOAD CAMERA ON RESUME */

    private void loadCamOnResume(long Delay) {
        // The Handler is tied to the calling thread's looper, and both callers run on the main
        // thread, so the delayed run executes there.
        Handler loadMiniWindowHandler = new Handler();
        loadMiniWindowHandler.postDelayed(new Runnable() {
            public void run() {
                // The check is made when the delay ends, not when it was scheduled, so two
                // scheduled runs start at most one stream while isVideorunn stays true.
                if (home_screen_device_name != null
                        && appStorage.checkSRAppState && !isVideorunn) {
                    // Set before launching so a second pending run skips even while this task is
                    // still connecting.
                    isVideorunn = true;
                    // Uses the record's status string, which getCameraParameter filled in before
                    // the delay started.
                    if (camerastatus != null
                            && camerastatus.equalsIgnoreCase("on")) {
                        videotask = new VideoStreamStarterAsyncTask(
                                SecuRemoteCameraSubSetting.this);
                        videotask
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        }, Delay);
    }

    /* FOR NETWORK CHANGE */

    public class ConnectivityChangeReceiver extends BroadcastReceiver {
        /**
         * Any connectivity broadcast resets the preview to the logo, whether the network was
         * gained or lost.
         */
        public void onReceive(Context context, Intent intent) {

            if (mv != null)
                mv.setBackgroundResource(R.drawable.smart_camera_logo);
            if (ApacheUtils
                    .isNetworkAvailable(SecuRemoteCameraSubSetting.this)) {
                // Uses a 1000 ms delay instead of the 10000 ms used on resume; the isVideorunn
                // check in loadCamOnResume stops it from starting a second stream.
                loadCamOnResume(1000);
            } else {
                // Clearing the flag lets the next broadcast or resume start the stream again.
                isVideorunn = false;
            }

        }
    }

}
