/*
 * Screen that shows three accelerometer axes read from a Bluetooth device, with a status label and
 * spinner for the link. onCreate registers a broadcast receiver for link-state changes, then
 * either queues the devkit command at once on a connected device or first runs device checks.
 * Those checks may go through RemoteOperationService and wait on the Otto bus for
 * remoteOpeResponse. Readings arrive through the static updateStatus and convertValue, which write
 * to static view fields filled in by intialize, so intialize must run before any update. The
 * receiver is unregistered once, either on back press or in onDestroy.
 */
package com.pelmeren.securemotesmartapp.devkit;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.bgservice.RemoteOperationService;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.main.DialogActivity;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import com.pelmeren.securemotesmartapp.model.RemoteOpeResponse;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class AccelerometerScreenActivity extends Activity {

    private SecuRemoteSmartApp appStorage;
    private Bus secuBus;
    byte[] data = null;
    static Context mcontext;
    /**
     * True only while this activity is registered on the bus, so remoteOpeResponse unregisters
     * once and only after performRemoteAndAutOpe registered it.
     */
    private boolean isBusRegi = false;
    /**
     * Set by onBackPressed so onDestroy does not unregister the receiver a second time.
     */
    private boolean isReceiverUnRegister = false;
    private MessagesModel messagesModel,messagesModelProgress;
    private ProgressColors progressColors;
    /**
     * Static so the static updateStatus, convertValue and UpdateAcclerometerUI can reach them;
     * they hold the views of the most recently created instance.
     */
    static TextView txtredval,txtgreenval,txtblueval;
    static ImageView imgred,imggreen,imgblue;
    static TextView txtsearch;
    static TextView txtback;
    static ProgressBar pgsearch;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accelerometer);
        // Records this screen as the current one in the shared static.
        SecuRemoteSmart.currentActivity = AccelerometerScreenActivity.class;
        mcontext=this;
        messagesModel = SecuRemoteSmartApp.get(AccelerometerScreenActivity.this).getScreenMessages("commonMessages");
        messagesModelProgress = SecuRemoteSmartApp.get(AccelerometerScreenActivity.this).getScreenMessages("ProgressAndToast");
        // Registered here and released in onBackPressed or onDestroy, whichever runs first.
        registerReceiver(mGattUpdateReceiver,Utils.makeGattUpdateIntentFilter());
        intialize();
        // Must follow intialize, because it reads appStorage and writes to txtsearch and pgsearch,
        // which intialize assigns.
        checkBluetoothForOperation();
    }
    private void intialize() {

        appStorage = (SecuRemoteSmartApp)getApplicationContext();
        txtredval = (TextView)findViewById(R.id.txtredvalue);
        txtgreenval = (TextView)findViewById(R.id.txtgreenvalue);
        txtblueval = (TextView)findViewById(R.id.txtbluevalue);
        imgred = (ImageView)findViewById(R.id.seekred);
        imggreen = (ImageView)findViewById(R.id.seekgreen);
        imgblue = (ImageView)findViewById(R.id.seekblue);
        txtsearch = (TextView)findViewById(R.id.txtseraching);


        txtback = (TextView)findViewById(R.id.accelerometerscreen_backscreen);
        txtback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        pgsearch = (ProgressBar)findViewById(R.id.pgsearching);
        txtsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries only when the label shows a disconnected text, so taps while searching
                // or connected do nothing.
                if(txtsearch.getText().toString() != null && txtsearch.getText().toString().startsWith("Disconnected"))
                {
                    checkBluetoothForOperation();
                }
            }
        });
    }
    /**
     * Picks one of three paths: an already connected device gets command "1" at once; an enabled
     * adapter goes through performCommandValidation; otherwise the label shows disconnected and
     * the user is asked to turn Bluetooth on.
     */
    private void checkBluetoothForOperation() {

        if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
            txtsearch.setText("Connected");
            pgsearch.setVisibility(View.GONE);
            // The connection flag comes from the device object's isConnectUsingSRO, not from a
            // fresh check.
            performCommand("1",SecuRemoteSmart.BDA.isConnectUsingSRO);
        }
        else if (appStorage.getBluetoothAdapter() != null && appStorage.getBluetoothAdapter().isEnabled())
        {
            performCommandValidation("1");
        }
        else {
            pgsearch.setVisibility(View.GONE);
            txtsearch.setText("Disconnected - Tap to Search Again");
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The label already reads disconnected, so once Bluetooth is on the user can tap it to
            // retry.
            startActivityForResult(enableIntent, 2001);
        }


    }
    /**
     * Does nothing unless both the shared device object and the home screen device name are set.
     * The checks run in order: a disabled device only shows a toast. A device allowed direct
     * access runs locally with local auth, or otherwise needs network for online authorization. An
     * adapter that is off is asked to be enabled. Any other case reports the device as not found.
     */
    private void performCommandValidation(String commandType){


        if(SecuRemoteSmart.BDA != null && SecuRemoteSmart.home_screen_device_name != null ) {
            if (appStorage.getDbhelper().isDisableSRDevice(SecuRemoteSmart.home_screen_device_name)) {
                deviceDisableToast();
            }
            else if (appStorage.getDbhelper().isAllowDirect(SecuRemoteSmart.home_screen_device_name)) {
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),"AccelerometerScreenActivity","Performing Local Operation = "+commandType+", isAllowDirect = True.");
                if (appStorage.getDbhelper().isLocalAuthEnabled(SecuRemoteSmart.home_screen_device_name)) {

                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AccelerometerScreenActivity", "Performing Local Operation = " + commandType + ", isLocalAuthEnabled = True.");
                    // The local-auth path passes false, so the queued operation is not allowed to
                    // open a connection, unlike the remote-authorized path in remoteOpeResponse.
                    performCommand(commandType, false);

                }
                else {
                    if (ApacheUtils.isNetworkAvailable(AccelerometerScreenActivity.this)) {
                        performRemoteAndAutOpe(commandType);
                    } else {
                        ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorInternetNotReachable_OnlineAuthorize");
                        displayAlert(serverMessages.getHeader(), serverMessages.getValue(), true);
                    }

                }
            }
            else if (appStorage.getBluetoothAdapter() != null && !appStorage.getBluetoothAdapter().isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, 2001);
            }
            else
            {
                // Clears the shared operation type before the not-found broadcast goes out.
                SecuRemoteSmart.opeType = "";
                broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND");
            }
        }
    }
    private void dismissProgress() {
        if (progressColors != null && progressColors.isShowing()) {
            progressColors.cancel();
        }
    }

    /**
     * Registers on the bus before starting the service, so the result can reach remoteOpeResponse.
     * It then shows the progress dialog and starts RemoteOperationService with this device name
     * and operation type. If the service is already running, no intent is sent, so these extras
     * are not passed to it.
     */
    private void performRemoteAndAutOpe(String opeType) {

        if (ApacheUtils.isNetworkAvailable(AccelerometerScreenActivity.this)) {

            secuBus = appStorage.provideBus();
            if (secuBus != null) {
                secuBus.register(this);
                isBusRegi = true;
            }

            progressColors = ProgressColors.show(
                    AccelerometerScreenActivity.this,
                    Utils.getMessagesByKey(messagesModelProgress.getMessages(),"smart_progrss_auth").getValue(),
                    false, false);
            boolean isRemoteOpeService = appStorage.isServiceRunning(RemoteOperationService.class);

            if (!isRemoteOpeService) {
                Intent RemoteOpeIntent = new Intent(AccelerometerScreenActivity.this,
                        RemoteOperationService.class);
                RemoteOpeIntent.putExtra("remoteopedevicename",SecuRemoteSmart.home_screen_device_name);
                RemoteOpeIntent.putExtra("operationtype",opeType);
                // Tells the service this is not a remote operation.
                RemoteOpeIntent.putExtra("isremoteope",false);
                startService(RemoteOpeIntent);
            }

        } else {
            // Without network the label is reset to the real link state before the alert is shown.
            setTextFromOpeType();
            ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorInternetNotReachable");
            displayAlert(serverMessages.getHeader(), serverMessages.getValue(), true);
        }

    }

    /**
     * Delivered by Otto after the service answers. It closes the progress dialog and drops the bus
     * registration once, and any exception from unregistering is swallowed. On success it runs the
     * returned operation type with connections allowed. On failure it resets the label and shows
     * the service's error title and message.
     */
    @Subscribe
    public void remoteOpeResponse(RemoteOpeResponse remoteOpeResponse) {
        dismissProgress();
        try{
            if(secuBus != null && isBusRegi) {
                isBusRegi = false;
                secuBus.unregister(this);
            }
        }catch (Exception e){}

        if (remoteOpeResponse.isResponse()) {
            performCommand(remoteOpeResponse.getOpeType(),true);
        } else {
            setTextFromOpeType();
            displayAlert(remoteOpeResponse.getErrorTitle(), remoteOpeResponse.getErrorMeg(), true);
        }

    }

    /**
     * Despite its name, it sets the label only from whether the shared device object is connected
     * and always hides the spinner.
     */
    private void setTextFromOpeType() {

        pgsearch.setVisibility(View.GONE);
        if(SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected())
        {
            txtsearch.setText("Connected");
        }
        else
        {
            txtsearch.setText("Disconnected - Tap to Search Again");
        }
    }
    /**
     * commandType is parsed with Integer.parseInt, so non-numeric text throws
     * NumberFormatException; only 1 does anything. With the adapter on, it shows Searching and
     * builds a ten-byte frame. It queues that frame as a DevkitOperation and starts it only when
     * no local operation is already running.
     */
    private void performCommand(String commandType,boolean isAllowConnection) {

        switch (Integer.parseInt(commandType)) {
            case 1:
                if (appStorage.getBluetoothAdapter() != null && appStorage.getBluetoothAdapter().isEnabled()) {

                    pgsearch.setVisibility(View.VISIBLE);
                    txtsearch.setText("Searching");
                    // Only the first two bytes are set; the remaining eight stay zero.
                    byte[] data = new byte[10];
                    data[0] = 0x06;
                    data[1] = 0x63;

                    OperationQueueModel model = new OperationQueueModel();
                    model.setOperationName("DevkitOperation");
                    model.setData(data);
                    // Marks the queued operation to skip authentication.
                    model.setAuthByPass(true);
                    model.setAllowConnection(isAllowConnection);

                    SecuRemoteSmart.BDA.operationQueue.add(model);
                    // If a local operation is running, the model just added waits in the queue
                    // instead of starting now.
                    if(SecuRemoteSmart.BDA != null &&!SecuRemoteSmart.BDA.isLocalOpeRunning()) {

                        SecuRemoteSmart.BDA.deviceIsReadyForCommunicationWithSRO("DevkitOperation", data, isAllowConnection);
                    }
                } else {
                    pgsearch.setVisibility(View.GONE);
                    txtsearch.setText("Disconnected - Tap to Search Again");
                    Intent enableIntent = new Intent(
                            BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent,
                            2001);

                }
                break;

            default:
                break;
        }
    }

    /**
     * Shows nothing when the app is not running. NEW_TASK is added and the title, content and
     * button mode are passed as extras to DialogActivity.
     */
    private void displayAlert(String title, String msg, boolean isSingleButton) {
        if (appStorage.isAppRunning()) {
            Intent notificationActivityIntent = new Intent(
                    AccelerometerScreenActivity.this, DialogActivity.class);
            notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationActivityIntent.putExtra("Title", title);
            notificationActivityIntent.putExtra("Content", msg);
            notificationActivityIntent.putExtra("isSingleButton", isSingleButton);
            startActivity(notificationActivityIntent);
        }
    }
    /**
     * Sends the device name under the "errorCode" extra, not an error code.
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        intent.putExtra("errorCode", SecuRemoteSmart.home_screen_device_name);
        sendBroadcast(intent);
    }

    /**
     * Acts only on the devkit online-operation action with a non-empty "type" extra. Types "1" and
     * "2" both show disconnected and hide the spinner, "4" shows connected, and any other type is
     * ignored.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        @SuppressLint("NewApi")
        @TargetApi(18)
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.pelmeren.hickorysmart.ACTION_DEVKIT_ONLINE_OPERATION"
                    .equals(action)) {
                String disconnected = null;
                if (intent.getStringExtra("type") != null) {
                    disconnected = intent.getStringExtra("type");
                }
                if (disconnected != null && disconnected.length() > 0) {
                    if (disconnected
                            .equalsIgnoreCase("1")) {
                        pgsearch.setVisibility(View.GONE);
                        txtsearch.setText("Disconnected - Tap to Search Again");
                    }
                    else if (disconnected
                            .equalsIgnoreCase("2")) {
                        pgsearch.setVisibility(View.GONE);
                        txtsearch.setText("Disconnected - Tap to Search Again");
                    }
                    else if (disconnected
                            .equalsIgnoreCase("4"))
                    {
                        txtsearch.setText("Connected");
                        pgsearch.setVisibility(View.GONE);
                    }
            }
        }
    }};

    /**
     * Sets each axis text, then picks a bar drawable by name from the value without its dot or
     * minus sign. "-0.5" gives "xbar_05" and "0.3" gives "xbar03". getIdentifier returns 0 when no
     * drawable has that name, and setBackgroundResource(0) then clears the background.
     */
    private static void UpdateAcclerometerUI(String xvalue,String yvalue,String zvalue)
    {
        txtredval.setText(xvalue);
        txtgreenval.setText(yvalue);
        txtblueval.setText(zvalue);

        if(xvalue != null) {
            String resource = "";
            if (xvalue.contains("-")) {
                resource = "xbar_" + xvalue.replace(".", "").replace("-", "").trim();
            } else {
                resource = "xbar" + xvalue.replace(".", "").trim();
            }
            Context ctx = imgred.getContext();
            int res = ctx.getResources().getIdentifier(
                    resource, "drawable", ctx.getPackageName());
            imgred.setBackgroundResource(res);
        }
        if(yvalue != null) {
            String resource = "";
            if (yvalue.contains("-")) {
                resource = "ybar_" + yvalue.replace(".", "").replace("-", "").trim();
            } else {
                resource = "ybar" + yvalue.replace(".", "").trim();
            }
            Context ctx = imggreen.getContext();
            int res = ctx.getResources().getIdentifier(
                    resource, "drawable", ctx.getPackageName());
            imggreen.setBackgroundResource(res);
        }
        if(zvalue != null) {
            String resource = "";
            if(zvalue.contains("-")){
                resource = "zbar_"+ zvalue.replace(".","").replace("-","").trim();
            }
            else {
                resource = "zbar" + zvalue.replace(".", "").trim();
            }
            Context ctx = imgblue.getContext();
            int res = ctx.getResources().getIdentifier(
                    resource, "drawable", ctx.getPackageName());
            imgblue.setBackgroundResource(res);
        }
    }
    // Interprets a 16-bit hex reading as signed thousandths and formats it with one decimal
    private static String getAccelerometerValue(String xvalue)
    {
        float accleroemterval=0;
        try {
            // The four hex digits are read as an unsigned 16-bit number, from 0 to 65535.
            accleroemterval = Integer.parseInt(xvalue, 16);

            // Values above 32767 are negative in two's complement. "FE0C" is 65036, 65536 - 65036
            // = 500, giving -0.5; "0320" is 800, giving 0.8.
            if (accleroemterval > 32767) {
                accleroemterval = (65536.0f - accleroemterval);
                if (accleroemterval != 0) {
                    accleroemterval = -(accleroemterval / 1000);
                } else {
                    accleroemterval = accleroemterval / 1000;
                }
            } else {
                accleroemterval = accleroemterval / 1000;
            }
            // Small negatives such as "FFD8" (65496, -0.04) would print as "-0.0". Any value from
            // -0.001 to -0.099 is forced to 0.0, so the text reads "0.0" and maps to the same
            // drawable as zero.
            if (String.valueOf(accleroemterval).startsWith("-0.0")) {
                accleroemterval = 0.0f;
            }

        } catch (NumberFormatException e) {
        }

        // Locale.US keeps the dot as decimal separator, which UpdateAcclerometerUI strips to build
        // drawable names. Text that fails to parse leaves the value 0 and returns "0.0".
        return String.format(Locale.US, "%.1f",accleroemterval);
    }

       /**
        * Static so it can be called without an instance; it writes to the views saved by the
        * latest intialize, and if intialize has not run those fields are null.
        */
       public static void updateStatus(boolean status, byte[] value)
    {

        // The progress bar is hidden whatever the status. Readings are applied only when value
        // holds all seven bytes.
        pgsearch.setVisibility(View.GONE);
        if (status) {
            txtsearch.setText("Connected");
        }
        else
        {
            txtsearch.setText("Disconnected - Tap to Search Again");

        }
        if(value!=null && value.length > 6)
        {
            convertValue( value);
        }


    }
    /**
     * Ignores byte 0 and reads three big-endian 16-bit values: bytes 1-2 for X, 3-4 for Y, 5-6 for
     * Z. Its own check only rejects empty arrays, so a direct caller must pass at least seven
     * bytes or indexing throws.
     */
    public static void convertValue(byte[] data) {
        if (data!= null && data.length> 0) {
            final StringBuilder stringBuilder = new StringBuilder(data.length);
            for (byte byteChar : data)
                stringBuilder.append(String.format("%02X ", byteChar));

            String Xvalue,Yvalue,Zvalue;
            // Formatting a Byte with %02X gives its unsigned two hex digits, so 0xFE and 0x0C give
            // "FE0C", which getAccelerometerValue turns into "-0.5".
            Xvalue = String.format("%02X", data[1])+String.format("%02X", data[2]);
            Yvalue = String.format("%02X", data[3])+ String.format("%02X", data[4]);
            Zvalue = String.format("%02X", data[5])+ String.format("%02X", data[6]);

            Xvalue = getAccelerometerValue(Xvalue);
            Yvalue = getAccelerometerValue(Yvalue);
            Zvalue = getAccelerometerValue(Zvalue);

            UpdateAcclerometerUI(Xvalue,Yvalue,Zvalue);
        }
    }
    /**
     * Uses the device's logical name in the message when it has one. A connected device then gets
     * the disconnect-timer broadcast, while an unconnected one only has its label set to
     * disconnected. It relies on performCommandValidation having already checked that the device
     * object is non-null.
     */
    private void deviceDisableToast() {

        String str ="";
        if (SecuRemoteSmart.BDA.getLogicalName() != null && SecuRemoteSmart.BDA.getLogicalName().length() > 0) {
            str= Messages.getAlisWithMessage(false, SecuRemoteSmart.BDA.getLogicalName(), Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_toast_disabled_srdevice").getValueDevice());
        }
        else {
            str = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_toast_disabled_srdevice").getValueDevice();
        }

        ApacheUtils.showToast(AccelerometerScreenActivity.this, str, Toast.LENGTH_SHORT);
        if(SecuRemoteSmart.BDA.isConnected())
        {
            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER");
        }
        else {

            pgsearch.setVisibility(View.GONE);
            txtsearch.setText("Disconnected - Tap to Search Again");
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app active on every resume, not only on first start.
        appStorage.SRAppActive();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try{
            // The receiver registered in onCreate is unregistered here, or else in onDestroy.
            // Unregistering one that is not registered throws IllegalArgumentException, which is
            // caught.
            isReceiverUnRegister = true;
            // The flag is already set, so onDestroy skips its own unregister even if this call
            // throws.
            if(mGattUpdateReceiver != null)
                unregisterReceiver(mGattUpdateReceiver);

        } catch (IllegalArgumentException e1) {

        }
        catch (Exception e1){

        }

    }

    @Override
    protected void onDestroy() {
        // Unregisters only if onBackPressed has not, for example when the screen closes some other
        // way.
        if (!isReceiverUnRegister) {
            unregisterReceiver(mGattUpdateReceiver);
        }
        super.onDestroy();
    }
}
