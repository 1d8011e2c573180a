/*
 * Lists the user codes held in the ten slots of a connected device and lets the user add, edit or
 * delete them, starting from a raw byte dump passed in at launch. fillCodeList decodes that dump
 * into models and records the taken slot IDs in a static list. gotoAddUserCode and the item click
 * hand the data to AddEditUserCodeActivity, and onActivityResult merges the results back into
 * allCodes. Deleting is a two-step exchange: the Yes button queues a read, the broadcast receiver
 * builds a full 355-byte write with makeRequest from the fresh dump, and a write confirmation
 * removes the entry. The receiver is registered in onResume and unregistered before a child screen
 * opens or when leaving by back.
 */
package com.pelmeren.securemotesmartapp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.adapter.UserCodeListAdapter;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.main.DialogActivity;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.pelmeren.securemotesmartapp.model.UserCodeModel;
import com.pelmeren.securemotesmartapp.swipemenulistview.SwipeMenu;
import com.pelmeren.securemotesmartapp.swipemenulistview.SwipeMenuCreator;
import com.pelmeren.securemotesmartapp.swipemenulistview.SwipeMenuItem;
import com.pelmeren.securemotesmartapp.swipemenulistview.SwipeMenuListView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class FirstWatchUserCodeList extends Activity {

    /**
     * Eight dashes mark an empty slot: fillCodeList drops records carrying this code, and
     * makeRequest writes it into slots that have no user or are being deleted.
     */
    public static final String DEFAULT_USER_CODE = "--------";
    /**
     * Field widths in bytes within one 35-byte slot record: 1 ID byte, 8 code bytes, 16 name
     * bytes, 1 schedule type byte, 1 schedule value byte, then two 4-byte times.
     */
    public static final int LENGTH_USER_CODE = 8;
    public static final int LENGTH_DATE_TIME = 4;
    public static final int LENGTH_USER_NAME = 16;

    /**
     * Set by each fillCodeList call whose buffer holds at least 11 bytes, from bytes 3 to 10 read
     * as text and trimmed.
     */
    public static String masterCode;

    /**
     * Static, so it is shared across instances and is replaced whenever fillCodeList runs,
     * including from the receiver; the add and delete paths then edit it in place.
     */
    private static ArrayList<Integer> aListUsedIDs = new ArrayList<>();
    private ArrayList<UserCodeModel> allCodes = new ArrayList<>();

    /**
     * Pool of slot IDs 1 to 10; gotoAddUserCode subtracts aListUsedIDs from a copy of it to find a
     * free slot.
     */
    Integer[] IDs = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    private List<Integer> aListIDs = new ArrayList<>(Arrays.asList(IDs));

    private SecuRemoteSmartApp appStorage;


    private MessagesModel messagesModelProgress;

    private MessagesModel messagesModelScreen;

    private UserCodeListAdapter mAdapter;

    /**
     * Latest raw dump, taken from the launching intent or from a later ACTION_DEVKIT_OPERATION
     * broadcast, and forwarded unchanged to AddEditUserCodeActivity; it stays null if the intent
     * had no code_byte extra.
     */
    private byte[] bytCodes;

    private SimpleDateFormat formateDateAMPM;
    private SimpleDateFormat formatDate;
    private SimpleDateFormat formatTime;
    private ProgressColors progressColors;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs the process-wide default handler for uncaught exceptions, bound to this
        // activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_first_watch_user_code_list);

        messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages("ProgressAndToast");
        messagesModelScreen = SecuRemoteSmartApp.get(this).getScreenMessages("SecuRemoteSmart");

        formateDateAMPM = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.getDefault());
        formatDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        formatTime = new SimpleDateFormat("hh:mm a", Locale.getDefault());

        SecuRemoteSmart.currentActivityContext = this;
        appStorage = SecuRemoteSmartApp.get(this);

        // Without the code_byte extra, bytCodes stays null, so fillCodeList returns an empty list
        // and every ID stays free.
        if (getIntent() != null && getIntent().hasExtra("code_byte")) {
            bytCodes = getIntent().getByteArrayExtra("code_byte");
        }
        allCodes = fillCodeList(bytCodes, formateDateAMPM);

        // init gives the adapter this same allCodes list, so it has to run after the list is
        // filled.
        init();

    }

    @Override
    protected void onResume() {
        super.onResume();

        appStorage.SRAppActive();

        // From TIRAMISU on, the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
        // from other apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter(),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // The status broadcast goes out only when the link exists, is connected and its setup
            // has finished.
            if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected() && SecuRemoteSmart.BDA.isConectionDone) {
                SecuRemoteSmart.BDA.broadcastUpdate("com.pelmeren.hickorysmart.ACTION_STATUS");
            }

            // Wrapped so that a failure while broadcasting or unregistering is only logged, and
            // super.onBackPressed still runs.
            clearBroadcasters();
        } catch (Exception e) {
            ApacheUtils.printDebugLog(Log.WARN, "FirstWatchUserCodeList :: Exception  = " + e.getMessage());
        }

        super.onBackPressed();
    }

    /**
     * Called before AddEditUserCodeActivity is started, so this receiver does not handle device
     * broadcasts while the editor is open; onResume registers it again on return.
     */
    private void clearBroadcasters() {

        if (mGattUpdateReceiver != null) {
            unregisterReceiver(mGattUpdateReceiver);
        }
    }


    /**
     * Decodes a dump made of 3 skipped bytes, the 8-byte master code, then 35-byte slot records,
     * and returns only the non-empty slots. As a side effect it resets the static aListUsedIDs and
     * masterCode.
     */
    public static ArrayList<UserCodeModel> fillCodeList(byte[] bytCodes, SimpleDateFormat formateDateAMPM) {
        ArrayList<UserCodeModel> tempCodes = new ArrayList<>();
        aListUsedIDs = new ArrayList<>();

        int recordLength = 1 + LENGTH_USER_CODE + LENGTH_USER_NAME + 1 + 1 + LENGTH_DATE_TIME + LENGTH_DATE_TIME;

        // The buffer needs the 3 header bytes plus the master code; otherwise the result and
        // aListUsedIDs come back empty and masterCode keeps its old value.
        if (bytCodes != null && bytCodes.length >= 3 + LENGTH_USER_CODE) {
            int i = 3;

            byte[] bytMaster = new byte[LENGTH_USER_CODE];
            System.arraycopy(bytCodes, i, bytMaster, 0, bytMaster.length);
            i = i + LENGTH_USER_CODE;

            // The bytes go to hex and back to text; trim then drops characters up to U+0020 at
            // either end, including padding.
            masterCode = Utils.byteArrayToHex(bytMaster);

            masterCode = Utils.hexStringToAscii(masterCode).trim();
            ApacheUtils.printDebugLog(Log.WARN, "FirstWatchUserCodeList :: programing code = " + masterCode);

            // A record is read only when all 35 of its bytes are present, so a trailing partial
            // record is ignored. Example: a 361-byte dump gives (361 - 11) / 35 = 10 records.
            while (i + recordLength <= bytCodes.length) {

                UserCodeModel model = new UserCodeModel();

                // Masking with 0xFF reads the byte as unsigned, so 0x80 becomes 128 rather than
                // -128.
                model.setUserID(bytCodes[i++] & 0xFF);

                byte[] bytCode = new byte[LENGTH_USER_CODE];
                System.arraycopy(bytCodes, i, bytCode, 0, bytCode.length);
                i = i + LENGTH_USER_CODE;


                String strCode = Utils.byteArrayToHex(bytCode);
                strCode = Utils.hexStringToAscii(strCode).trim();
                model.setUsercode(strCode);

                byte[] bytUserName = new byte[LENGTH_USER_NAME];
                System.arraycopy(bytCodes, i, bytUserName, 0, bytUserName.length);
                i = i + LENGTH_USER_NAME;

                String strUserName = Utils.byteArrayToHex(bytUserName);
                strUserName = Utils.hexStringToAscii(strUserName).trim();
                model.setUsername(strUserName);

                model.setScheduleType(bytCodes[i++] & 0xFF);
                model.setScheduleValue(bytCodes[i++] & 0xFF);

                byte[] bytEpochStart = new byte[LENGTH_DATE_TIME];
                System.arraycopy(bytCodes, i, bytEpochStart, 0, LENGTH_DATE_TIME);
                i = i + LENGTH_DATE_TIME;

                // Each time field is a 4-byte little-endian signed int widened to long, so raw
                // values above 0x7FFFFFFF come out negative.
                long epochStart = ByteBuffer.wrap(bytEpochStart).order(ByteOrder.LITTLE_ENDIAN).getInt();
                String dtStart;

                // schedule type 3 stores seconds of the day instead of an epoch
                if(model.getScheduleType() != 3){
                    dtStart = Utils.getDateFromEpoch(epochStart, true, formateDateAMPM);
                }else {
                    Calendar calendar = Calendar.getInstance();
                    // The int cast applies before the division. Example: 30600 gives hour 30600 /
                    // 3600 = 8 and minute (30600 % 3600) / 60 = 30, shown with today's date as
                    // 08:30 AM.
                    calendar.set(Calendar.HOUR_OF_DAY, (int) epochStart / 3600);
                    calendar.set(Calendar.MINUTE, (int) (epochStart % 3600) / 60);
                    dtStart = formateDateAMPM.format(calendar.getTime());
                }

                model.setEpochStart(epochStart);
                model.setDtStartTime(dtStart);

                byte[] bytEpochEnd = new byte[LENGTH_DATE_TIME];
                System.arraycopy(bytCodes, i, bytEpochEnd, 0, LENGTH_DATE_TIME);
                i = i + LENGTH_DATE_TIME;

                long epochEnd = ByteBuffer.wrap(bytEpochEnd).order(ByteOrder.LITTLE_ENDIAN).getInt();

                String dtEnd;
                // Same rule as the start time: type 3 is read as seconds of the day on today's
                // date, and any other type as an epoch.
                if(model.getScheduleType() != 3){
                    dtEnd = Utils.getDateFromEpoch(epochEnd, true, formateDateAMPM);
                }else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, (int) epochEnd / 3600);
                    calendar.set(Calendar.MINUTE, (int) (epochEnd % 3600) / 60);
                    dtEnd = formateDateAMPM.format(calendar.getTime());
                }

                model.setEpochEnd(epochEnd);
                model.setDtEndTime(dtEnd);

                // Every record, empty slots included, is written to the app log file before
                // filtering.
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FWUserCodes: ", "Retrieved Data = " + model.toString());
                // Slots with the dash code, in any letter case, are dropped and their IDs stay
                // free. A repeated ID is recorded once in aListUsedIDs, but each matching record
                // is still added.
                if (model.getUsercode() != null && !model.getUsercode().equalsIgnoreCase(DEFAULT_USER_CODE)) {
                    if (!aListUsedIDs.contains(model.getUserID())) {
                        aListUsedIDs.add(model.getUserID());
                    }

                    tempCodes.add(model);
                }

            }
        }

        ApacheUtils.printDebugLog(Log.INFO, "FirstWatchUserCodeList :: aListUsedIDs = " + aListUsedIDs);

        return tempCodes;
    }

    /**
     * Builds the 355-byte write from tempCodes, keyed by user ID, so a later entry with the same
     * ID replaces an earlier one. The slot matching deleteModel's ID is overridden, and
     * deleteModel must not be null because it is read for every slot.
     */
    public static byte[] makeRequest(ArrayList<UserCodeModel> tempCodes, UserCodeModel deleteModel) {

        Hashtable<Integer, UserCodeModel> htID_Data = new Hashtable<>();

        if (tempCodes != null) {
            for (int i = 0; i < tempCodes.size(); i++) {
                htID_Data.put(tempCodes.get(i).getUserID(), tempCodes.get(i));
            }
        }

        // 355 = 5 header bytes + 10 slots × 35 bytes.
        byte[] mWriteStatusCodes = new byte[355];

        int i = 0;
        // request header
        mWriteStatusCodes[i++] = 0x04;
        mWriteStatusCodes[i++] = 0x05;
        mWriteStatusCodes[i++] = 0x01;
        mWriteStatusCodes[i++] = 0x02;
        // The fifth header byte equals the number of slots written below.
        mWriteStatusCodes[i++] = 10;

        for (int b = 1; b <= 10; b++) {

            byte[] bytDetail = new byte[LENGTH_USER_CODE + 1 + LENGTH_USER_NAME + 1 + 1 + LENGTH_DATE_TIME + LENGTH_DATE_TIME];
            Arrays.fill(bytDetail, (byte) 0);

            int index = 0;

            UserCodeModel mGetUserCodeModel = null;

            UserCodeModel model = htID_Data.get(b);
            // An ID with no record is written as an empty slot carrying the dash code.
            if (model == null) {
                mGetUserCodeModel = new UserCodeModel();
                mGetUserCodeModel.setUsercode(DEFAULT_USER_CODE);
                mGetUserCodeModel.setUserID(b);
            } else {
                mGetUserCodeModel = model;
            }

            // The slot being deleted is replaced by deleteModel as a whole, so its code becomes
            // the dashes and its name becomes empty.
            if (mGetUserCodeModel.getUserID() == deleteModel.getUserID()) {
                mGetUserCodeModel = deleteModel;
            }

            // The slot byte is b itself; it matches the model's ID because models were looked up
            // by that ID.
            bytDetail[index++] = (byte) b;

            // getBytes uses the platform default charset. A code longer than 8 bytes is cut, and a
            // shorter one is padded with the zeros already in the array.
            byte[] bytCode = mGetUserCodeModel.getUsercode().getBytes();
            System.arraycopy(bytCode, 0, bytDetail, index, Math.min(bytCode.length, LENGTH_USER_CODE));
            index = index + LENGTH_USER_CODE;

            // A null or blank name leaves the 16 name bytes zero; a longer name is cut to 16
            // bytes.
            if (mGetUserCodeModel.getUsername() != null && mGetUserCodeModel.getUsername().trim().length() > 0) {
                byte[] bytUserName = mGetUserCodeModel.getUsername().getBytes();
                System.arraycopy(bytUserName, 0, bytDetail, index, Math.min(bytUserName.length, LENGTH_USER_NAME));
            }
            // index moves past the name field even when nothing was copied, which keeps the later
            // fields at fixed offsets.
            index = index + LENGTH_USER_NAME;
            bytDetail[index++] = (byte) mGetUserCodeModel.getScheduleType();
            bytDetail[index++] = (byte) mGetUserCodeModel.getScheduleValue();

            // Only schedule types 3 and 4 carry times, each written as 4 big-endian bytes; for
            // other types both time fields stay zero.
            if (mGetUserCodeModel.getScheduleType() == 3 || mGetUserCodeModel.getScheduleType() == 4) {
                byte[] bytes = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt((int) mGetUserCodeModel.getEpochStart()).array();
                ApacheUtils.printDebugLog(Log.INFO, " Start Epoch = " + Utils.bytesToHex(bytes).toUpperCase());
                System.arraycopy(bytes, 0, bytDetail, index, bytes.length);
                index = index + LENGTH_DATE_TIME;

                bytes = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt((int) mGetUserCodeModel.getEpochEnd()).array();
                ApacheUtils.printDebugLog(Log.INFO, " End Epoch = " + Utils.bytesToHex(bytes).toUpperCase());
                System.arraycopy(bytes, 0, bytDetail, index, bytes.length);
            }

            ApacheUtils.printDebugLog(Log.INFO, "35 Data = " + Utils.byteArrayToHex(bytDetail));
            // Example: slot 3 lands at (3 - 1) * 35 + 5 = 75 through 109, and slot 10 ends at byte
            // 354, the last byte of the buffer.
            System.arraycopy(bytDetail, 0, mWriteStatusCodes, (b - 1) * 35 + 5, bytDetail.length);
            ApacheUtils.printDebugLog(Log.INFO, "Request Data = " + Utils.byteArrayToHex(mWriteStatusCodes));
        }

        return mWriteStatusCodes;
    }

    private void init() {

        SwipeMenuListView lstView = (SwipeMenuListView) findViewById(R.id.listView);

        findViewById(R.id.title_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.iv_header_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoAddUserCode();
            }
        });

        // The adapter is given allCodes itself, so the changes that onActivityResult and the
        // receiver make to that list appear after notifyDataSetChanged.
        mAdapter = new UserCodeListAdapter(this, allCodes);
        lstView.setAdapter(mAdapter);

        lstView.setOnItemClickListener(onItemClickListener);
        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(255, 255, 255)));
                // set item width
                deleteItem.setWidth(dp2px(60));
                // set a icon
                deleteItem.setIcon(R.drawable.close_small);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        // set creator
        lstView.setMenuCreator(creator);

        lstView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                // position indexes allCodes, the same list the adapter shows; nothing is deleted
                // until the dialog is confirmed.
                ApacheUtils.printDebugLog(Log.INFO, "detele item tap = " + allCodes.get(position).getUserID());

                // The dialog title and text come from this screen's message set under the
                // smart_delete_usercode key.
                ServerMessages serverMessages = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_delete_usercode");
                deleteDialog(serverMessages.getHeader(), serverMessages.getValue(), allCodes.get(position));

                return false;
            }
        });

        // set SwipeListener
        lstView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

        lstView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
            }

            @Override
            public void onMenuClose(int position) {
            }
        });

    }

    private void gotoAddUserCode() {

        // With all 10 slots already listed, an alert is shown instead of the editor.
        if (allCodes != null && allCodes.size() == 10) {
            ServerMessages serverMessages1 = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "Cannnot_Add_More");
            displayAlert(serverMessages1.getHeader(), serverMessages1.getValueDevice(), true);
            return;
        }

        // Free IDs are the pool minus aListUsedIDs, and the lowest remaining one is offered.
        // Example: used [1, 2, 4] leaves [3, 5, 6, 7, 8, 9, 10], so NewID is 3. If none is free,
        // nothing happens.
        ArrayList<Integer> tempIDsList = new ArrayList<>(aListIDs);
        tempIDsList.removeAll(aListUsedIDs);

        ApacheUtils.printDebugLog(Log.INFO, "gotoAddUserCode :: aListUsedIDs = " + aListUsedIDs + " | Available Ids = " + tempIDsList);

        if (!tempIDsList.isEmpty()) {

            clearBroadcasters();

            Intent intent = new Intent(FirstWatchUserCodeList.this, AddEditUserCodeActivity.class);
            intent.putExtra("NewID", tempIDsList.get(0));
            intent.putExtra("AllData", bytCodes);
            intent.putParcelableArrayListExtra("allcode", allCodes);

            // Request code 1111 is the add path in onActivityResult.
            startActivityForResult(intent, 1111);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For 1111, the returned model is appended and its ID marked as used; for 2222, the edited
        // fields are copied into the entry at the returned Position, which defaults to 0.
        if (resultCode == RESULT_OK) {

            if (requestCode == 1111) {

                // A result without a Data extra changes nothing except that, for 1111, the list is
                // refreshed.
                if (data != null && data.hasExtra("Data")) {


                    if (allCodes == null) {
                        allCodes = new ArrayList<>();
                    }

                    UserCodeModel temp = data.getParcelableExtra("Data");
                    if (temp != null) {
                        allCodes.add(temp);

                        if (!aListUsedIDs.contains(temp.getUserID())) {
                            aListUsedIDs.add(temp.getUserID());
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == 2222) {
                if (data != null && data.hasExtra("Data")) {

                    int pos = data.getIntExtra("Position", 0);
                    if (allCodes == null) {
                        allCodes = new ArrayList<>();
                    }

                    UserCodeModel newM = data.getParcelableExtra("Data");
                    // The stored object is updated in place, so the entry keeps its position in
                    // allCodes.
                    UserCodeModel model = allCodes.get(pos);

                    model.setUserID(newM.getUserID());
                    model.setScheduleType(newM.getScheduleType());
                    model.setScheduleValue(newM.getScheduleValue());

                    model.setUsercode(newM.getUsercode());
                    model.setUsername(newM.getUsername());

                    model.setDtStartTime(newM.getDtStartTime());
                    model.setDtEndTime(newM.getDtEndTime());

                    mAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Writes each byte as two lowercase hex digits followed by a space. Example: {0x0A, (byte)
     * 0xFF} gives "0a ff ", because a negative byte formats as its 8-bit value.
     */
    public static String bytesToHex(byte[] in) {
        StringBuilder builder = new StringBuilder();
        for (byte b : in) {
            builder.append(String.format("%02x", b) + " ");
        }
        return builder.toString();
    }

    /**
     * Shows the message through DialogActivity; FLAG_ACTIVITY_NEW_TASK lets the start succeed from
     * any context, and isSingleButton is passed along to it.
     */
    private void displayAlert(String title, String msg, boolean isSingleButton) {

        Intent notificationActivityIntent = new Intent(this, DialogActivity.class);
        notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationActivityIntent.putExtra("Title", title);
        notificationActivityIntent.putExtra("Content", msg);
        notificationActivityIntent.putExtra("isSingleButton", isSingleButton);

        startActivity(notificationActivityIntent);

    }

    /**
     * dialog is a field so the button listeners can close it. deleteModel is set by the Yes tap
     * and cleared only in the receiver's ACTION_WRITE_CONFIGURATION branch.
     */
    private Dialog dialog;
    private UserCodeModel deleteModel = null;

    /**
     * Asks for confirmation: Yes starts the delete sequence for model, and No just closes the
     * dialog.
     */
    private void deleteDialog(String title, String message, final UserCodeModel model) {

        dialog = new Dialog(this, R.style.DialogActivity);
        dialog.setContentView(R.layout.activity_dialog);
        // Not cancelable, so back or an outside tap cannot dismiss it; one of the two buttons has
        // to be pressed.
        dialog.setCancelable(false);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_title),
                txtMessage = (TextView) dialog.findViewById(R.id.dialog_content);
        Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok), btnDetail = (Button) dialog.findViewById(R.id.dialog_btn_cancel);

        txtTitle.setText(title);
        txtMessage.setText(message);

        btnDetail.setText(getString(R.string.smart_no));
        btnOk.setText(getString(R.string.smart_yes));
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();

                // The progress text says saving when the link is already up, and connecting
                // otherwise.
                if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
                    showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_user_code_saving").getValue(), true);
                } else {
                    showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(),
                            "smart_progrss_connecting").getValueDevice(), true);
                }
                // deleteModel keeps the slot's ID with the dash code, zero times and an empty
                // name; makeRequest later writes it over that slot.
                deleteModel = new UserCodeModel();
                deleteModel.setUsercode(DEFAULT_USER_CODE);
                deleteModel.setUserID(model.getUserID());
                deleteModel.setEpochStart(0L);
                deleteModel.setEpochEnd(0L);
                deleteModel.setUsername("");
                // The delete starts with a one-byte request; the reply arrives as
                // ACTION_DEVKIT_OPERATION carrying the full dump, which the receiver turns into
                // the write.
                byte[] data = {(byte) 1};

                goToUpdateUserCode(data);

            }
        });
        btnDetail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.cancel();

            }
        });

        dialog.show();

    }

    /**
     * Opens the editor for the tapped entry with request code 2222, passing its model, its
     * position, the whole list and the raw dump.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                                final int position, long id) {

            ApacheUtils.printDebugLog(Log.INFO, "list item tap=" + position);

            ApacheUtils.printDebugLog(Log.INFO, "list item data = " + allCodes.get(position));
            clearBroadcasters();

            Intent intent = new Intent(FirstWatchUserCodeList.this, AddEditUserCodeActivity.class);
            intent.putExtra("Data", (Parcelable) allCodes.get(position));
            intent.putExtra("Position", position);
            intent.putParcelableArrayListExtra("allcode", allCodes);
            intent.putExtra("AllData", bytCodes);

            startActivityForResult(intent, 2222);

        }
    };


    /**
     * Drives the delete sequence and the progress spinner from device broadcasts.
     */
    private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.pelmeren.hickorysmart.ACTION_DEVKIT_OPERATION".equals(action)) {
                if (intent.getExtras() != null && intent.getExtras().getByteArray("codes") != null) {
                    // A new dump replaces bytCodes and re-runs fillCodeList, which also resets
                    // aListUsedIDs and masterCode; allCodes itself is not rebuilt here.
                    bytCodes = intent.getExtras().getByteArray("codes");
                    ArrayList<UserCodeModel> tempCodes = fillCodeList(bytCodes, formateDateAMPM);
                    // The full write is built from this fresh read and queued only when a delete
                    // is pending.
                    if (deleteModel != null) {
                        byte[] newData = makeRequest(tempCodes, deleteModel);
                        ApacheUtils.printDebugLog(Log.INFO, " Final Data = " + Utils.bytesToHex(newData).toUpperCase());
                        if (newData != null) {
                            goToUpdateUserCode(newData);
                        }
                    }
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_WRITE_CONFIGURATION".equals(action)) {
                // Write confirmed: the first entry in allCodes whose ID matches deleteModel is
                // removed, and that ID becomes free again.
                dismissProgress();
                if (deleteModel != null) {

                    if (allCodes != null && allCodes.size() > 0) {
                        for (int i = 0; i < allCodes.size(); i++) {

                            if (allCodes.get(i) != null && allCodes.get(i).getUserID() == deleteModel.getUserID()) {
                                allCodes.remove(i);
                                break;
                            }
                        }
                    }

                    if (aListUsedIDs.contains(deleteModel.getUserID())) {
                        // Boxing to Integer makes remove work by value; remove with an int
                        // argument would remove by index instead.
                        aListUsedIDs.remove(Integer.valueOf(deleteModel.getUserID()));
                    }
                    deleteModel = null;
                    mAdapter.notifyDataSetChanged();
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_SR_ERROR_CODE_MEG".equals(action) || "com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND".equals(action)) {
                dismissProgress();
                // An error or a missing device ends the spinner and clears the padlock scanning
                // flag, and deleteModel is left as it is.
                appStorage.setPadLockGeneralScanning(false);

            } else if ("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {
                dismissProgress();
                if (SecuRemoteSmart.BDA != null) {
                    // The disconnect timer also asks the device layer to stop scanning before the
                    // scanning flag is cleared.
                    SecuRemoteSmart.BDA.scanStartStop(false, false);
                }
                appStorage.setPadLockGeneralScanning(false);
            } else if ("com.pelmeren.hickorysmart.ACTION_REMOVE_PROGRESSBAR".equals(action)) {
                dismissProgress();
            }
        }
    };

    private int dp2px(int dp) {
        // Converts density-independent pixels to pixels for the current screen and truncates the
        // result. Example: at density 2.0, 60 dp becomes 120 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }


    /**
     * queue a request to update the user codes on the device
     *
     * @param newRequestData request bytes
     */
    private void goToUpdateUserCode(byte[] newRequestData) {
        // When BDA exists, the operation is queued and is started at once only if no local
        // operation is running; when BDA is null, the request is dropped without notice.
        OperationQueueModel model = new OperationQueueModel();
        // Both the one-byte read and the 355-byte write use this same operation name; only the
        // data differs.
        model.setOperationName("ReadAllUserCode");
        model.setData(newRequestData);
        if (SecuRemoteSmart.BDA != null) {
            SecuRemoteSmart.BDA.operationQueue.add(model);
            if (!SecuRemoteSmart.BDA.isLocalOpeRunning()) {
                SecuRemoteSmart.BDA.deviceIsReadyForCommunication("ReadAllUserCode", newRequestData);
            }
        }
    }

    /**
     * show progress
     *
     * @param progressMeg message to show
     */
    private void showProgressBar(String progressMeg, boolean isShowCancel) {
        // A non-empty device alias is combined with the message by Messages.getAlisWithSRMessage
        // before it is shown.
        if (SecuRemoteSmart.home_screen_device_alias != null && SecuRemoteSmart.home_screen_device_alias.length() > 0) {
            progressMeg = Messages.getAlisWithSRMessage(true, SecuRemoteSmart.home_screen_device_alias, "", progressMeg);
        }
        // A spinner that is already showing has its text replaced, so repeated calls do not stack
        // dialogs.
        if (progressColors != null && progressColors.isShowing()) {
            progressColors.setMessage(progressMeg);
        } else {
            progressColors = ProgressColors.show(this, progressMeg, false, isShowCancel);
        }
    }

    /**
     * dismiss progress dialog
     */
    private void dismissProgress() {
        // Cancels only a spinner that is showing, so it can be called for every broadcast without
        // checks.
        if (progressColors != null && progressColors.isShowing()) {
            progressColors.cancel();
        }
    }
}
