package com.pelmeren.securemotesmartapp.fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.adapter.HomeDoorDevKitAdapter;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.NestInterface;
import com.pelmeren.securemotesmartapp.common.ScanRegisterDevicesInBackground;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.common.ValidateLogin;
import com.pelmeren.securemotesmartapp.data.MjpegForceFetcher;
import com.pelmeren.securemotesmartapp.data.MjpegInputStream;
import com.pelmeren.securemotesmartapp.data.MjpegView;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.ScanDeviceModel;

import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;

public class FragmentHome extends Fragment implements View.OnClickListener,
        HomeDoorDevKitAdapter.itemClickListener, ValidateLogin.OnvalidateSuccessListener, NestInterface,
        ScanRegisterDevicesInBackground.ScanCompletedListener {
    /* UI */
    private LinearLayout ll_bridge_setup, ll_bridge_Device_list,
            ll_bridge_disconnDevice_list;
    private TextView txt_bridge_child_status, txt_bridge_disconnectchild_status;
    LinearLayout lay_bridge_disconnected_devices;
    private SecuRemoteSmartApp appStorage;
    private VideoStreamStarterAsyncTask videotask = null;
    // Video loading
    private LinearLayout layout_camera_progress;

    public DownloadImageFromInternet nestCameraAsyncTask;
    // Video loading
    public boolean isvideotaskrunning = false;

    public MjpegView mv = null;

    boolean isSetupRunning = false;
    private Hashtable<String, String> htChild_Status;
    public static boolean isEOFoccured = true;

    private Runnable progressbarRunnable;
    private Handler progressBarHandler;
    private int totalDBChild;
    public boolean isFailerMsgDisplay;
    public boolean isDelayRunnnig;
    List<String> lsTotalDBChild;

    @Override
    public void scanDevice(ScanDeviceModel objScanDeviceModel) {

    }

    private void timeOutSetupProcess(boolean isMainDevice) {


        if (isMainDevice) {
            isSetupRunning = false;
            isDelayRunnnig = false;
            this.isFailerMsgDisplay = false;
            stopBgScanning();
        }

        List<String> temp = appStorage.getDbhelper().getdeviceList(
                SecuRemoteSmart.home_screen_device_name, false);
        ll_bridge_Device_list.removeAllViews();
        ll_bridge_disconnDevice_list.removeAllViews();
        if (temp != null && temp.size() > 0) {
            lsTotalDBChild.clear();
            Utils.lsConnectedChildDevices.clear();
            Utils.lsDisconnectedChildDevices.clear();
            for (int i = 0; i < temp.size(); i++) {
                String[] data = appStorage.getDbhelper().getAliasAndAntSR(
                        temp.get(i));
                String aliasName = data == null ? null : data[0];
                String childANT = data == null ? null : data[1];
                if (aliasName != null && aliasName.length() > 0) {
                    addChildDeviceToViewBridgeDisConnected(aliasName, childANT);
                    htChild_Status.put(childANT, "InActive");
                    Utils.lsDisconnectedChildDevices.add(childANT);
                }
                if (Utils.isPowerDevice(temp.get(i))
                        || temp.get(i).startsWith("SRE-01")) {
                    lsTotalDBChild.add(childANT);
                }

            }
            totalDBChild = lsTotalDBChild.size();
        } else {
            totalDBChild = 0;
            if (isMainDevice) {
                ll_bridge_disconnDevice_list.setVisibility(View.GONE);
                txt_bridge_disconnectchild_status.setVisibility(View.VISIBLE);
                lay_bridge_disconnected_devices.setVisibility(View.GONE);
            }
        }

        if (isMainDevice) {
            ll_bridge_setup.setVisibility(View.GONE);
            showAndCheckListViewVisibility(true);
            ll_bridge_Device_list.setVisibility(View.GONE);
            txt_bridge_child_status.setVisibility(View.VISIBLE);// for displaying message if this list is empty
        }


    }


    public void goToClearSetup() {
        ApacheUtils.printDebugLog(Log.WARN, "goToClearSetup");
        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FragmentHome", "RE: Clearing setup process..");
        if (SecuRemoteSmart.currentActivityContext != null
                && SecuRemoteSmart.currentActivityContext instanceof SecuRemoteSmart
                && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    isSetupRunning = false;

                    setUpProcessClear();

                    if (SecuRemoteSmart.home_screen_device_name != null && SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
                        if (SecuRemoteSmart.home_screen_device_name
                                .startsWith("SRB-33")) {
                            if (!appStorage.isAllowToShowChildDevice) {
                                appStorage.isAllowToShowChildDevice = true;
                                // flag for checking if auto devices detect is finished
                                goToChildDevices();
                            }
                        } else if (SecuRemoteSmart.home_screen_device_name
                                .startsWith("SRE-01")
                                || SecuRemoteSmart.home_screen_device_name
                                .startsWith("SRE-02")) {
                            setCallingChildDeviceHandler(false);
                            goToChildDevices();
                        }
                    }


                }
            });
        }

    }

    private void completeSetupProcess() {
        ApacheUtils.printDebugLog(Log.WARN, "@completeSetupProcess");
        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FragmentHome", "completeSetupProcess - " + SecuRemoteSmart.home_screen_device_name);

        removeDelayCallbacks();

        checkSetupProcessRequirement();

        ll_bridge_setup.setVisibility(View.GONE);
        showAndCheckListViewVisibility(true);

    }

    Hashtable<String, Object> htMasterKey_Value = new Hashtable<String, Object>();
    Hashtable<String, Hashtable<String, Object>> htSlaveKey_Value = new Hashtable<String, Hashtable<String, Object>>();


    private void disconnectBridgeAndReData() {
        if (Utils.aListChildDevices != null) {
            Utils.aListChildDevices.clear();
        }
        if (Utils.lsConnectedChildDevices != null) {
            Utils.lsConnectedChildDevices.clear();
        }
        if (Utils.lsDisconnectedChildDevices != null) {
            Utils.lsDisconnectedChildDevices.clear();
        }
        if (htMasterKey_Value != null) {
            htMasterKey_Value.clear();
        }
        if (htSlaveKey_Value != null) {
            htSlaveKey_Value.clear();
        }

        Utils.setChar2c08Data(new Hashtable<String, Object>());
        Utils.setChar2c08ChildData(new Hashtable<String, Hashtable<String, Object>>());

        if (SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33")) {
            stopBgScanning();
            parseDeviceDiagnostics(null, null);
            parseData(null);
            updateChildDataBridge(null);

            if (isSetupRunning) {
                isSetupRunning = false;

                setUpProcessClear();
            }
        } else if (SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01") || SecuRemoteSmart.home_screen_device_name.startsWith("SRE-02")) {
            stopBgScanning();
            updateRepeaterUI(false);
            if (isSetupRunning) {
                isSetupRunning = false;

                setUpProcessClear();
            }
        }
    }

    /* For Async Task - Mjpeg View */
    private class VideoStreamStarterAsyncTask extends
            AsyncTask<String, Void, String> {
        private Context mContext;

        public VideoStreamStarterAsyncTask(Context c) {
            isvideotaskrunning = true;
            mContext = c;
        }

        private void pullVideoStream() {

            String completeURL = "http://" + SecuRemoteSmart.cameraAddress + ":"
                    + SecuRemoteSmart.cameraPort + "/" + SecuRemoteSmart.cameraPath;

            boolean shouldForceFetch = SecuRemoteSmart.forceFetch;

            StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(tp);

            boolean cancelTask = isCancelled();
            try {
                if (!cancelTask) {
                    mv.init(mContext, true);
                    if (shouldForceFetch) {
                        mv.forceFramePull = true;
                        MjpegForceFetcher mjpegForceFetcher = new MjpegForceFetcher(
                                completeURL, SecuRemoteSmart.cameraUserName,
                                SecuRemoteSmart.cameraPassword);
                        mv.setForceFetcher(mjpegForceFetcher);
                        isEOFoccured = false;
                        if (layout_camera_progress != null)
                            layout_camera_progress.setVisibility(View.GONE);
                    } else {
                        mv.forceFramePull = false;
                        MjpegInputStream mis = MjpegInputStream.read(completeURL,
                                SecuRemoteSmart.cameraUserName,
                                SecuRemoteSmart.cameraPassword);
                        if (mis != null) {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    mv.setBackgroundResource(0); // Background disable
                                    if (layout_camera_progress != null)
                                        layout_camera_progress
                                                .setVisibility(View.GONE);// progress disable
                                }
                            });
                            if (progressbarRunnable != null) {
                                progressBarHandler
                                        .removeCallbacks(progressbarRunnable);
                            }
                            mv.setSource(mis);
                            isEOFoccured = false;

                        } else {
                            isEOFoccured = true;
                            mv.setBitMap(null);

                            if (SecuRemoteSmart.currentActivityContext != null
                                    && SecuRemoteSmart.currentActivityContext instanceof SecuRemoteSmart)
                                setCameraLogoImg(true);

                            return;
                        }
                    }
                    mv.setDisplayMode(4);
                    mv.showFps(false);
                }
            } catch (NullPointerException e) {
            } catch (Exception e) {

            }
        }

        @Override
        protected void onCancelled() {
            isvideotaskrunning = false;
            if (videotask != null)
                videotask.cancel(true);
        }

        @Override
        protected void onPreExecute() {// Progress showing before the stream is requested
            try {
                if (layout_camera_progress != null)
                    layout_camera_progress.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            if (isvideotaskrunning)
                pullVideoStream();
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            if (isCancelled()) {

            }

        }
    }

    private class DownloadImageFromInternet extends
            AsyncTask<String, Void, Drawable> {
        String serialNo = "";
        String imageURL = "";

        public DownloadImageFromInternet(String serail, String url) {
            imageURL = url;
            serialNo = serail;

        }

        @Override
        protected Drawable doInBackground(String... urls) {
            isvideotaskrunning = true;
            Drawable mDrawable = null;

            try {// Downloading a nest camera image throw url again and again
                // with pre-loader
                InputStream in = new URL(this.imageURL).openStream();
                Bitmap bimage = BitmapFactory.decodeStream(in);
                mDrawable = new BitmapDrawable(getResources(), bimage);
            } catch (Exception e) {
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FragmentHome", "Nest image downloading Error = " + e.getMessage());
                ApacheUtils.printDebugLog(Log.WARN,
                        "nest camera error" + e.getMessage());

            }
            return mDrawable;
        }

        @Override
        protected void onPostExecute(Drawable result) {// if all goes well set the
            // drawable in the ImageView
            if (result != null) {// if continue download the IMG
                if (isvideotaskrunning) {
                    mv.setBackground(result);

                    if (layout_camera_progress != null)
                        layout_camera_progress.setVisibility(View.GONE);
                    // Downloading a nest camera image throw url again and again
                    // with pre-loader
                    nestCameraAsyncTask = new DownloadImageFromInternet(
                            serialNo, appStorage.nestCameraURL);
                    nestCameraAsyncTask.execute();
                }
            } else {
                handlerProgressBar(32000);
                if (layout_camera_progress != null)
                    layout_camera_progress.setVisibility(View.VISIBLE);
                mv.setBackgroundResource(R.drawable.smart_camera_logo); // on failure of connection set the camera logo as a background
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            isvideotaskrunning = false;

        }
    }
}
