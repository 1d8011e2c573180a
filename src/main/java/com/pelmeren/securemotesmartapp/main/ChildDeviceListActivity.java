/*
 * Lists the child devices that the home device reports, parsed from a byte buffer passed in the
 * launching intent, and lets the user filter them and open one. Tapping a row queues a
 * single-device request (type 2 plus the 4-byte serial) on the shared SecuRemoteSmart.BDA
 * operation queue. The reply arrives on mGattUpdateReceiver and opens ChildDeviceDetailActivity.
 * On return from that screen the buffer is cleared and rebuilt by requesting type-1 packets from
 * packet 1 onward, appending each to totalChildData until the header's device count is covered,
 * then the list is reparsed. The progress dialog and the receiver registration flags are shared
 * between the lifecycle callbacks and the receiver.
 */
package com.pelmeren.securemotesmartapp.main;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.adapter.ChildDeviceListAdapter;
import com.pelmeren.securemotesmartapp.common.PelmerenDeviceActor;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.model.ChildDeviceModel;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * This Class used to show the List of the Found child device from SR Bridge. 
 */
public class ChildDeviceListActivity extends BaseActivity {
    private ListView lvDeviceList;
    private ChildDeviceListAdapter childAdapter;
    private SecuRemoteSmartApp appStoarge;
    private EditText edtChlid;
    /**
     * Built only by makeandconnectBDA; performCommand uses null here to mean no actor has been
     * loaded yet on this screen.
     */
    private PelmerenDeviceActor BDASRBridge;
    /**
     * Starts empty rather than null, so the startsWith("SRB-33") checks in loadprogressMeg and
     * showProgressBar can run even when no serial was found.
     */
    private String homeDeviceSerialNumber="";
    private String homeDeviceAlisName="";
    private MessagesModel messagesModelProgress;
    /**
     * Set true only when a type-2 reply opens the detail screen, so onPause and onDestroy
     * unregister the receiver just in that case.
     */
    private boolean isReceiverUnRegister=false;
    /**
     * Set when onPause or onDestroy has unregistered the receiver, so onResume knows to register
     * it again.
     */
    private boolean isReceiverRegister=false;
    private TextView txtNoDeviceMsg;
    private String selectedDeviceName="";

    private ProgressColors progressColors;
    /**
     * Raw list buffer: byte 0 is the reply type, byte 1 the packet number, byte 2 the total device
     * count, then 5-byte records of a 4-byte serial and 1 status byte.
     */
    private byte[] totalChildData;
    /**
     * Filled only by loadAdapter; it is also the list the filter and row taps read through
     * childAdapter.
     */
    private ArrayList<ChildDeviceModel> childList;
    private RelativeLayout relativeLayoutSearch;


    private void dismissProgress() {
        // Cancels only a dialog that is still showing, so repeated calls from different broadcasts
        // do nothing extra.
        if (progressColors != null && progressColors.isShowing()) {
            progressColors.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler, so uncaught exceptions on any thread go to
        // ExceptionHandler while this screen is the latest to set it.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.childdevicelist);
        // Shared static context, reset again in onResume so other code reaches whichever screen is
        // in front.
        SecuRemoteSmart.currentActivityContext=this;
        appStoarge=((SecuRemoteSmartApp)getApplicationContext());
        // Registered before any request is sent, so replies to getChildDevices are not missed;
        // onBackPressed and the onPause/onResume flags manage it afterwards.
        registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
        lvDeviceList=(ListView)findViewById(R.id.lvDeviceList);
        messagesModelProgress=SecuRemoteSmartApp.get(ChildDeviceListActivity.this).getScreenMessages("ProgressAndToast");
        checkHomeSerialNumber();
        initComponent();
    }

    /**
     * this Function used to check home device String and Alis name.
     */
    private void checkHomeSerialNumber() {
        // getting serial number of home screen device.
        homeDeviceSerialNumber = appStoarge.getPreferences().getString("home_screen_device_name", "");

        // Fallback order for the serial: stored preference, then the static home-screen name, then
        // the connected actor's serial; if none is set the value stays empty.
        if ((homeDeviceSerialNumber == null || homeDeviceSerialNumber.length() <= 0)) {
            if (SecuRemoteSmart.home_screen_device_name != null
                    && SecuRemoteSmart.home_screen_device_name.length() > 0) {
                homeDeviceSerialNumber = SecuRemoteSmart.home_screen_device_name;

            } else if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.getDeviceSerialNumber() != null) {
                homeDeviceSerialNumber = SecuRemoteSmart.BDA.getDeviceSerialNumber();
            }
        }

        // getting Alias Name of home screen device.
        homeDeviceAlisName = appStoarge.getPreferences().getString("home_screen_device_alias", "");

        // Same three-step fallback for the alias, ending with the actor's logical name.
        if ((homeDeviceAlisName == null || homeDeviceAlisName.length() <= 0)) {
            if (SecuRemoteSmart.home_screen_device_alias != null
                    && SecuRemoteSmart.home_screen_device_alias.length() > 0) {
                homeDeviceAlisName = SecuRemoteSmart.home_screen_device_alias;
            } else if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.getLogicalName() != null) {
                homeDeviceAlisName = SecuRemoteSmart.BDA.getLogicalName();
            }
        }
    }

    /**
     * This Method Used to Initialization the components.
     */
    private void initComponent() {

        TextView  txtBack= (TextView) findViewById(R.id.title_bar_back);
        TextView  txtTitle= (TextView) findViewById(R.id.title_bar_header);
        TextView  txtHelp= (TextView) findViewById(R.id.title_bar_help);

        txtBack.setText(getString(R.string.smart_back));
        txtTitle.setText(getString(R.string.sr_smart_child_device_title));
        txtHelp.setVisibility(View.INVISIBLE);

        //Back Toolbar button On Click Operation.
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        relativeLayoutSearch=(RelativeLayout)findViewById(R.id.relchilddevicesearch);
        edtChlid=(EditText)findViewById(R.id.edt_child);
        edtChlid.clearFocus();
        txtNoDeviceMsg=(TextView)findViewById(R.id.tvNoDevive);

        // childList is filled only by loadAdapter, so when this runs from onCreate the else branch
        // parses the buffer handed in under "devkitdata".
        if(childList !=null && childList.size() > 0){
            childAdapter= new ChildDeviceListAdapter(this);
            childAdapter.setChildDeviceList(childList);
            lvDeviceList.setAdapter(childAdapter);
        }else{
            totalChildData=getIntent().getByteArrayExtra("devkitdata");
            loadAdapter();
        }
        //Based On serach childlist find the searched child
        edtChlid.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering goes through the adapter; positions passed later to performCommand are
                // those of the rows currently shown.
                childAdapter.getFilter().filter(s); //Filter the text from ChildDeviceListAdapter Filter
            }

            public void afterTextChanged(Editable s) { }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        });

        //ListView Item Selection.
        lvDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is turned into a string here and parsed back to an int in
                // performCommand.
                performCommand(""+position);
            }
        });
    }

    /**
     * this Function used to Load list view based on AntSerialNumber.
     */
    private void loadAdapter() {
        if (totalChildData != null && totalChildData.length > 0) {
            relativeLayoutSearch.setVisibility(View.VISIBLE);
            txtNoDeviceMsg.setVisibility(View.GONE);
            childList= new ArrayList<>();
            // Byte 2 holds the device count; after several packets are merged by loadData it is
            // still the first packet's count, because the later headers are dropped.
            int childCount = (totalChildData[2] & 0xff);
            int startIndex = 3;
            int count=0;

            byte[] srNoData = null;
            for (int i = 0; i < childCount; i++) {
                // Each record is 5 bytes. Example: with two devices, record one spans indexes 3..7
                // (serial 3..6, status 7) and record two spans 8..12.
                int lastIndexToCopy = startIndex + 5;

                // A record that would run past the end is skipped; startIndex is then not
                // advanced, so every later record is skipped too.
                if (totalChildData.length >= lastIndexToCopy) {
                    // The end index is exclusive, so this copies exactly the 4 serial bytes;
                    // makeChildDeviceRequest depends on that length.
                    srNoData = Arrays.copyOfRange(totalChildData, startIndex, lastIndexToCopy - 1);
                    String antSrNo = Utils.byteArrayToHex(srNoData);
                    antSrNo = antSrNo.toUpperCase();
                    int srDeviceStatus = (totalChildData[lastIndexToCopy - 1] & 0xff);

                    // Status codes 1 to 6 map to text; any other code is shown as its decimal
                    // number, for example "9".
                    String status = "" + srDeviceStatus;
                    if (srDeviceStatus == 1) {
                        status = "Registered";
                    } else if (srDeviceStatus == 2) {
                        status = "Active";
                    } else if (srDeviceStatus == 3) {
                        status = "InActive";
                    } else if (srDeviceStatus == 4) {
                        status = "Not In Database";
                    } else if (srDeviceStatus == 5) {
                        status = "In Database";
                    }else if (srDeviceStatus == 6) {
                        status = "Authorisation Pending";
                    }
                    // count is 1-based and increases only for records that were actually parsed.
                    count++;
                    ChildDeviceModel childModel= new ChildDeviceModel();
                    childModel.setCount(count);
                    childModel.setDeviceStatus(status);
                    childModel.setDeviceANTSrNo(srNoData);
                    // A stored alias replaces the upper-case hex serial as the shown name; a null
                    // or empty alias falls back to the serial.
                    String aliasName= appStoarge.getDbhelper().getAliasNameFromAntSerailNumber(String.valueOf(antSrNo));
                    if(aliasName != null && aliasName.length() > 0){
                        childModel.setDeviceName(""+aliasName);
                    }else{
                        childModel.setDeviceName(""+antSrNo);
                    }
                    childList.add(childModel);
                    startIndex = lastIndexToCopy;
                }
            }
            // When all records are skipped or the count is zero, the search box is hidden and the
            // no-device message is shown instead.
            if(childList !=null && childList.size() > 0){
                childAdapter= new ChildDeviceListAdapter(this);
                childAdapter.setChildDeviceList(childList);
                lvDeviceList.setAdapter(childAdapter);
            }else{
                relativeLayoutSearch.setVisibility(View.GONE);
                txtNoDeviceMsg.setVisibility(View.VISIBLE);
            }
        } else {
            relativeLayoutSearch.setVisibility(View.GONE);
            txtNoDeviceMsg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * this Function used perform the Child Device request.
     *          @param position list position of the selected child device
     */
    private void performCommand(String position) {
        // With the actor connected the request is sent at once; otherwise an actor is loaded from
        // stored data on the first tap and used only if that succeeded.
        if(SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()){
            getChildDevices(Integer.parseInt(position));
        }else{
            // Runs at most once per screen, because BDASRBridge stays set after a successful load.
            if(homeDeviceSerialNumber != null && BDASRBridge == null)
                makeandconnectBDA(homeDeviceSerialNumber);

            if (BDASRBridge != null && SecuRemoteSmart.BDA != null){
                getChildDevices(Integer.parseInt(position));
            }
        }
    }

    /**
     * this Function used to add operation queue for getting child device.
     *          @param position list position of the selected child device
     */
    protected void getChildDevices(int position) {
        // The progress text depends on the connection state read here, before the request is
        // queued.
        loadprogressMeg();

        // Clears the shared operation type before this screen's request takes over the queue.
        SecuRemoteSmart.opeType = "";
        byte[] data = makeChildDeviceRequest(false, position);
        if (data != null) {
            // The name is taken now so the reply handler can pass it to the detail screen; it
            // reads the same adapter position as the request.
            selectedDeviceName=childAdapter.getItem(position).getDeviceName();
            OperationQueueModel operationQueue = new OperationQueueModel();
            operationQueue.setOperationName("ChildDeviceList");
            operationQueue.setData(data);
            SecuRemoteSmart.BDA.operationQueue.add(operationQueue);

            // When another operation is running, the request is only added to the queue here and
            // not started.
            if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isLocalOpeRunning()) {
                SecuRemoteSmart.BDA.deviceIsReadyForCommunication("ChildDeviceList", data);
            }

        }
    }

    private void loadprogressMeg() {
        // With Bluetooth missing or off, no dialog is shown at all.
        if(appStoarge.getBluetoothAdapter() != null && appStoarge.getBluetoothAdapter().isEnabled()){
            if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
                // Serials starting with "SRB-33" pick the bridge wording (getValueBridge); all
                // others pick the device wording.
                if(homeDeviceSerialNumber.startsWith("SRB-33")){
                    showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_bridge_retrive_child_device_sr_bridge").getValueBridge(),true);
                }else{
                    showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_bridge_retrive_child_device_sr_device").getValueDevice(),true);
                }
            } else {
                if(homeDeviceSerialNumber.startsWith("SRB-33")){
                    showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_connecting_bridge").getValueBridge(),true);
                }else{
                    showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_connecting").getValueDevice(),true);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        appStoarge.SRAppActive();
        SecuRemoteSmart.currentActivityContext=this;

        // Re-registers only after onPause or onDestroy unregistered it, so a normal resume does
        // not register the receiver a second time.
        if(isReceiverRegister){
            try {
                isReceiverRegister = false;
                if (mGattUpdateReceiver != null)
                    this.registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());

            } catch (IllegalArgumentException ie) {

            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters only while the detail screen is being opened, so the list screen stops
        // handling broadcasts while that screen is in front.
        if(isReceiverUnRegister){
            isReceiverRegister = true;
            isReceiverUnRegister = false;
            unregisterBroadcaster();
        }
    }

    /**
     * Function used to unregister Broadcaster
     */
    private void unregisterBroadcaster(){
        // Exceptions are swallowed, so calling this when the receiver is already unregistered, as
        // onBackPressed can, has no effect.
        try {
            if (mGattUpdateReceiver != null)
                unregisterReceiver(mGattUpdateReceiver);
        } catch (IllegalArgumentException ie) {

        } catch (Exception e) {

        }
    }

    /**
     * This Methods used to request the whole child device list again, starting from the first packet.
     */
    private void gotoChildDevice() {
        // Cleared before the null check; onActivityResult calls this only after checking BDA for
        // null.
        SecuRemoteSmart.BDA.isChildDevicePerform = false;
        loadprogressMeg();
        byte[] data;

        if(SecuRemoteSmart.BDA != null){
            // Type-1 request starting at packet 1; the receiver asks for the next packets itself.
            data = makeChildDeviceRequest(true, 1);

            if (data != null) {
                OperationQueueModel operationQueue = new OperationQueueModel();
                operationQueue.setOperationName("ChildDeviceList");
                operationQueue.setData(data);
                // Unlike the single-device request, list requests are marked to bypass
                // authorization and are started without checking isLocalOpeRunning.
                operationQueue.setAuthByPass(true);
                SecuRemoteSmart.BDA.operationQueue.add(operationQueue);
                if (SecuRemoteSmart.BDA != null) {
                    SecuRemoteSmart.opeType = "";
                    SecuRemoteSmart.BDA.deviceIsReadyForCommunicationWithSRO("ChildDeviceList", data, SecuRemoteSmart.BDA.isConnectUsingSRO);
                }
            }
        }
    }

    /**
     * Function to build child device Request.
     */
    protected byte[] makeChildDeviceRequest(boolean isAllChildDevice, int index) {

        byte[] data;
        // List request: two bytes, type 1 and the packet number truncated to 8 bits, for example
        // [1, 2] for packet 2.
        if (isAllChildDevice) {
            data = new byte[2];
            data[0] = 1;
            data[1] = ((byte) (index & 0xff));
        } else {
            // Single-device request: type 2 followed by the 4-byte serial parsed by loadAdapter,
            // which fills exactly bytes 1..4.
            data = new byte[5];
            data[0] = 2;
            byte[] antSrNoData = childAdapter.getItem(index).getDeviceANTSrNo();
            System.arraycopy(antSrNoData, 0, data, 1, antSrNoData.length);
        }

        return data;
    }

    /*
     * load Continuous data
     */
    private void loadData(byte[] data) {

        // The first packet is kept whole, header included, so loadAdapter can read the device
        // count at byte 2.
        if (totalChildData == null) {
            totalChildData = data;
        } else {
            // Later packets lose their 3-byte header. Example: a 188-byte buffer plus a 33-byte
            // packet gives 188 + 33 - 3 = 218 bytes.
            byte[] tempData = new byte[(totalChildData.length + data.length) - 3];

            int index = 0;
            for (int i = 0; i < totalChildData.length; i++) {
                tempData[index++] = totalChildData[i];
            }

            for (int i = 3; i < data.length; i++) {
                tempData[index++] = data[i];
            }

            totalChildData = tempData;
        }
    }

    /**
     * this Methods used to make BDA and Connect.
     */
    private void makeandconnectBDA(String serialnumber) {
        // Replaced below by the stored actor when one is found; if none is found an empty actor
        // stays here and SecuRemoteSmart.BDA is left unchanged.
        BDASRBridge = new PelmerenDeviceActor();

        Hashtable<String, PelmerenDeviceActor>  tableBDA=null;

        // Looks up stored connection info keyed by serial; the actor for this serial is taken from
        // the returned table.
        tableBDA=appStoarge.getDbhelper().getConnectedDeviceInfo(true, serialnumber);

        if(tableBDA !=null && tableBDA.size() > 0){
            BDASRBridge=tableBDA.get(serialnumber);

            if(BDASRBridge !=null){
                // Re-initializes the stored actor and feeds back its own stored values; the device
                // id comes from the "RAS" entry.
                BDASRBridge.initializVariable(appStoarge);

                BDASRBridge.setvariable(serialnumber, BDASRBridge.getmBluetoothGatt(), BDASRBridge.isExteriorEnable(),
                        BDASRBridge.isAutoUnlockEnable(), BDASRBridge.isPaired(), BDASRBridge.getLogicalName(),
                        BDASRBridge.getDeviceMacAddress());

                BDASRBridge.setDeviceId(appStoarge.getDbhelper().getDeviceId("RAS"));
                // Installs the actor as the shared one, which is what performCommand then checks
                // before sending.
                SecuRemoteSmart.BDA = BDASRBridge;
            }
        }
    }

    /**
     * this methods used to SHow Progressbar.
     */
    private void showProgressBar(String progressMeg, boolean showCanel) {
        //Adding Device Alis Name to show Bluetooth progress message
        if (homeDeviceSerialNumber.startsWith("SRB-33")) {
            // this is for Adding Sr Bridge Message.
            if (homeDeviceAlisName != null && homeDeviceAlisName.length() > 0) {
                // For bridge serials the alias goes in the third argument, for other devices in
                // the second.
                progressMeg = Messages.getAlisWithSRMessage(true, "", homeDeviceAlisName, progressMeg);
            }

        } else {// this is for adding SR device.
            if (homeDeviceAlisName != null && homeDeviceAlisName.length() > 0) {
                progressMeg = Messages.getAlisWithSRMessage(true, homeDeviceAlisName, "", progressMeg);
            }
        }

        // A dialog already on screen is kept, so a later call does not change the message shown.
        if (progressColors == null || !progressColors.isShowing()) {
            progressColors = ProgressColors.show(ChildDeviceListActivity.this, progressMeg, false, showCanel);
        }
    }

    /**
     * On return from the child device detail screen, reloads the child device list,
     * or asks to enable Bluetooth when it is off.
     *          @param requestCode
     *          @param resultCode
     *          @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Code 1111 is the detail screen started by the receiver; the list is cleared and
            // fetched again only when an actor exists and Bluetooth is on.
            case 1111:

                if(SecuRemoteSmart.BDA != null && appStoarge.getBluetoothAdapter().isEnabled()){
                    totalChildData=null;
                    gotoChildDevice();
                }else{
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // Code 2222 has no case here, so the result of the enable prompt falls to
                    // default.
                    startActivityForResult(enableIntent, 2222);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Broadcaster Receiver used to Receive Data from Service.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            if ("com.pelmeren.hickorysmart.ACTION_BRIDGE_CHILD_DEVICE".equals(action)) {
                byte[] data = intent.getByteArrayExtra("devkitdata");

                if (data != null && data.length > 0) {
                    // Type 0x01 is a packet of the device list, 0x02 is one device's detail; any
                    // other type only closes the progress dialog.
                    if (data[0] == 0x01) {
                        // Byte 2 is read as the total device count and byte 1 as this packet's
                        // number.
                        int totalPacket = (data[2] & 0xff);
                        int packetNumber = (data[1] & 0xff);
                        loadData(data);

                        // number of packets needed for all devices, 37 devices per packet
                        int count=totalPacket/37;
                        if(totalPacket%37 != 0){
                            count++;
                        }

                        // Packets are numbered from 1, so packet 3 of 3 ends the loop and the
                        // merged buffer is parsed.
                        if (packetNumber < count) {
                            packetNumber = packetNumber + 1;
                            byte[] newdata = makeChildDeviceRequest(true, packetNumber);

                            OperationQueueModel operationQueue = new OperationQueueModel();
                            operationQueue.setOperationName("ChildDeviceList");
                            operationQueue.setData(newdata);
                            operationQueue.setAuthByPass(true);
                            SecuRemoteSmart.BDA.operationQueue.add(operationQueue);
                            if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isLocalOpeRunning()) {
                                SecuRemoteSmart.BDA.deviceIsReadyForCommunicationWithSRO("ChildDeviceList", newdata, SecuRemoteSmart.BDA.isConnectUsingSRO);
                            }

                        } else {
                            dismissProgress();
                            loadAdapter();
                        }
                    } else if (data[0] == 0x02) {

                        dismissProgress();
                        // Marks that onPause should unregister the receiver while the detail
                        // screen is shown.
                        isReceiverUnRegister=true;// registered Receiver Status.

                        Intent inetntChild = new Intent(appStoarge,ChildDeviceDetailActivity.class);
                        inetntChild.putExtra("devkitdata", data);
                        // Names beginning with "0x" are not passed, so the detail screen gets no
                        // DeviceName for them.
                        if(!selectedDeviceName.startsWith("0x")){
                            inetntChild.putExtra("DeviceName", selectedDeviceName);
                        }
                        startActivityForResult(inetntChild, 1111);
                    } else {
                        dismissProgress();
                    }
                }else{
                    // An empty list reply is treated as no devices.
                    relativeLayoutSearch.setVisibility(View.GONE);
                    txtNoDeviceMsg.setVisibility(View.VISIBLE);
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND".equals(action) || "com.pelmeren.hickorysmart.ACTION_SR_ERROR_CODE_MEG".equals(action)
                    || "com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {
                dismissProgress();
                // Only the disconnect-timer broadcast also stops the scan; the other two only
                // close the dialog.
                if("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)){
                    if(SecuRemoteSmart.BDA!=null){
                        SecuRemoteSmart.BDA.scanStartStop(false, false);
                    }
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_REMOVE_PROGRESSBAR".equals(action)) {
                dismissProgress();
            }

        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same unregister step as onPause, in case the screen is destroyed while the flag is still
        // set.
        if(isReceiverUnRegister){
            isReceiverRegister = true;
            isReceiverUnRegister = false;
            unregisterBroadcaster();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Unregisters after the back navigation; an already-unregistered receiver is ignored by
        // unregisterBroadcaster.
        unregisterBroadcaster();
    }
}
