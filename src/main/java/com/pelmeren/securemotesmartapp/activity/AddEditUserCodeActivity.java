/*
 * Runs a form for adding or editing one user code entry: a name, a 6 to 8 digit code stored padded
 * to 8 characters, an optional phone number, and a schedule. The schedule is one of four kinds:
 * unrestricted, a limited opening count, chosen weekdays with an optional time window, or a
 * date-time range. All choices collect in userCodeModel, whose schedule value is either a day bit
 * field (day id n as bit position n, all-day box as bit 7) or the opening count. Tapping the add
 * view validates the form and queues a ReadAllUserCode operation on SecuRemoteSmart.BDA. The
 * broadcast carrying the device's current code bytes lets FirstWatchUserCodeList merge this entry
 * into a write request. Once the write is confirmed, the screen may offer to text the code, then
 * returns the model and its list position as the RESULT_OK data.
 */
package com.pelmeren.securemotesmartapp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.customs.SetDate;
import com.pelmeren.securemotesmartapp.customs.SetEndDate;
import com.pelmeren.securemotesmartapp.customs.SetEndTime;
import com.pelmeren.securemotesmartapp.customs.SetTime;
import com.pelmeren.securemotesmartapp.listeners.CloseKeyBoardListener;
import com.pelmeren.securemotesmartapp.main.CheckPermission;
import com.pelmeren.securemotesmartapp.main.DialogActivity;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.DayModel;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.pelmeren.securemotesmartapp.model.UserCodeModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements CloseKeyBoardListener through closeKeyBoard at the end. The activity is also handed
 * to each time and date picker helper built in initData.
 */
public class AddEditUserCodeActivity extends Activity implements
        CloseKeyBoardListener {
    private static final String TAG = AddEditUserCodeActivity.class.getSimpleName();
    /**
     * Placeholders in the server-provided SMS templates that getInviteCodeMessage swaps for the
     * admin name, the device alias, the unpadded code and the day text. The other placeholders,
     * such as $Opening$ and $StartTime$, are replaced with inline literals instead.
     */
    private static final String REPLACE_USERDEVICE = "$UserDevice$";
    private static final String REPLACE_SRDEVICE = "$SRDevice$";
    private static final String REPLACE_USERCODE = "$UserCode$";
    private static final String REPLACE_DAYS = "$Day$";
    /**
     * Index of the edited entry within allCodesModel. It exempts that entry from the
     * duplicate-code check and is sent back with the result so the caller knows which row changed.
     * It stays 0 when the intent has no Position extra.
     */
    int Position = 0;
    private EditText edtUserName;
    private EditText edtUserCode;
    private EditText edtOpeninTime;
    private RadioGroup radioGroupCodeType;
    private RadioGroup radioGroupScheType;
    private RadioGroup radioGroupSchedule;
    private RadioButton rBtnAllDay;
    private RadioButton rBtnTotalOpt;
    private RadioButton rBtnSchedule;
    private RadioButton rBtnScheduleDay;
    private RadioButton rBtnScheduleDateRange;
    private RadioButton rBtnDaily;
    private LinearLayout llDayView;
    private RelativeLayout relTimeDuration;
    /**
     * Day label views in Sunday-to-Saturday order. Index n matches day id n in userCodeModel's day
     * list, and each view's tag holds that index as a string.
     */
    private ArrayList<TextView> allDaysView;
    /**
     * Codes already on the device, taken from the allcode extra and used to reject a duplicate
     * code. The list is empty when that extra is absent.
     */
    private ArrayList<UserCodeModel> allCodesModel;
    /**
     * Presets for setDays: all seven days, Monday to Friday, or Sunday and Saturday. These values
     * stay on this screen and are never written into the model.
     */
    private static final int SCH_DAILY = 0;
    private static final int SCH_WEEKDAYS = 1;
    private static final int SCH_WEEKENDS = 2;
    /**
     * The entry being built. Every handler reads and writes it, and setData returns it to the
     * caller.
     */
    private UserCodeModel userCodeModel;
    /**
     * Schedule types stored in the model: 1 unrestricted, 2 limited opening count, 3 day-of-week
     * schedule, 4 date-time range.
     */
    public static final int SCH_TYPE_24X7 = 1;
    public static final int SCH_TYPE_OPERATION = 2;
    public static final int SCH_TYPE_DAY = 3;
    public static final int SCH_TYPE_DATE_RANGE = 4;
    private Button btnStartTime;
    private Button btnEndTime;
    private Button btnFromTime;
    private Button btnToTime;
    private Button btnFromDate;
    private Button btnToDate;
    /**
     * Picker helpers created in initData over the buttons above. The start/end pair gives the
     * daily time window and the from/to pairs build the date range; their calendars are read back
     * when the form is saved.
     */
    private SetEndDate setToDate;
    private SetDate setFromDate;
    private SetEndTime setToTime;
    private SetEndTime setTimeEnd;
    private SetTime setFromTime;
    private SetTime setTimeStart;
    private LinearLayout llDateRange;
    private CheckBox chkAllDay;
    /**
     * formateDateAMPM is the storage format for the start and end strings in the model, and it is
     * also handed to FirstWatchUserCodeList to parse device codes. Changing its pattern therefore
     * changes both what is saved and what is read. formatDate and formatTime only label buttons.
     */
    private SimpleDateFormat formateDateAMPM;
    private SimpleDateFormat formatDate;
    private SimpleDateFormat formatTime;
    private EditText edtPhone;
    private ImageView btnContact;
    private CheckBox chkPhoneNo;
    private Dialog alertDialog;
    private RelativeLayout rlPhoneNumber;
    /**
     * Message bundles from three screen keys: common messages, progress and toast texts, and this
     * screen's validation texts. onCreate loads them before any handler that looks up a key can
     * run.
     */
    private MessagesModel messagesModel;
    private MessagesModel messagesModelProgress;
    private MessagesModel messagesModelScreen;
    /**
     * Request codes that tell results apart in onActivityResult: the contact picker itself, and
     * the CheckPermission screen asked for contacts or for SMS.
     */
    private static final int REQUEST_CONTACT_CODE = 1001;
    private static final int REQUEST_CONTACT_PERMISSION_CODE = 1002;
    private static final int REQUEST_PHONE_PERMISSION_CODE = 1003;
    private SecuRemoteSmartApp appStorage;
    /**
     * True when the intent carried an existing entry under Data. This makes initData fill the
     * fields from that entry and lets the entry keep its own code in the duplicate check.
     */
    private boolean isEdit = false;
    /**
     * Raw code list bytes. They are seeded from the AllData extra and replaced by the bytes the
     * device broadcasts before a write is built.
     */
    private byte[] bytCodes;
    /**
     * Progress dialog kept here so repeated showProgressBar calls update one dialog instead of
     * stacking new ones.
     */
    private ProgressColors progressColors;
    /**
     * Click handler for every schedule radio button. callOnClick runs it without checking the
     * button, so cases reached that way check their own buttons explicitly. The date range case is
     * reached only by a real tap, which has already checked the button.
     */
    private View.OnClickListener onRadioButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.radio_all_day:
                    // Switching to unrestricted changes only the type and the visible views; the
                    // schedule value keeps whatever bits it had.
                    rBtnAllDay.setChecked(true);
                    updateScheduleType(SCH_TYPE_24X7);
                    break;
                case R.id.radio_total_opening:
                    rBtnTotalOpt.setChecked(true);
                    updateScheduleType(SCH_TYPE_OPERATION);
                    break;
                case R.id.radio_schedule:
                    rBtnSchedule.setChecked(true);
                    // Choosing schedule falls through to the day option, so a fresh schedule opens
                    // as every day, all day.
                    rBtnScheduleDay.callOnClick();
                    break;
                case R.id.radio_day:
                    // Resets the day schedule to the daily preset with the all-day box ticked.
                    // setDays changes the day flags and views here but not the bits of the
                    // schedule value.
                    rBtnScheduleDay.setChecked(true);
                    rBtnDaily.setChecked(true);
                    updateScheduleType(SCH_TYPE_DAY);
                    chkAllDay.setChecked(true);
                    setDays(SCH_DAILY);
                    break;
                case R.id.radio_date_range:
                    // The tap has already checked this button; switching the type shows the
                    // from/to date and time pickers.
                    updateScheduleType(SCH_TYPE_DATE_RANGE);
                    break;
                case R.id.radio_daily:
                    // Each preset first sets the seven day flags and views, then updateDaysOnValue
                    // copies those flags into bits 0-6 and leaves bit 7 as it was. Example:
                    // weekdays from 255 clears bits 0 and 6, giving 190.
                    setDays(SCH_DAILY);
                    updateDaysOnValue();
                    break;
                case R.id.radio_weekdays:
                    setDays(SCH_WEEKDAYS);
                    updateDaysOnValue();
                    break;
                case R.id.radio_weekends:
                    setDays(SCH_WEEKENDS);
                    updateDaysOnValue();
                    break;
            }
        }
    };
    RadioGroup.OnCheckedChangeListener onCheckScheduleTypeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.radio_day) {
                updateScheduleType(SCH_TYPE_DAY);
            } else if (checkedId == R.id.radio_date_range) {
                updateScheduleType(SCH_TYPE_DATE_RANGE);
            }
        }

    };
    RadioGroup.OnCheckedChangeListener onCheckedDailyListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            updateSchedule(checkedId);
        }
    };
    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.radio_all_day) {
                ApacheUtils.printDebugLog(Log.INFO, "all day");
                updateScheduleType(SCH_TYPE_24X7);
                userCodeModel.setScheduleValue(0);
            } else if (checkedId == R.id.radio_total_opening) {
                ApacheUtils.printDebugLog(Log.INFO, "total opening");
                updateScheduleType(SCH_TYPE_OPERATION);
            } else if (checkedId == R.id.radio_schedule) {
                ApacheUtils.printDebugLog(Log.INFO, "schedule");
                if (radioGroupScheType.getCheckedRadioButtonId() == R.id.radio_day) {
                    if (!isEdit)
                        userCodeModel.setScheduleValue(255);
                    updateScheduleType(SCH_TYPE_DAY);
                }
                radioGroupScheType.check(R.id.radio_day);
            }
        }
    };
    /**
     * Carries the save forward after the form's first request. The device answers with its codes,
     * then with a write confirmation, and any of the error actions ends the wait at any point.
     */
    private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The device sent its current code list. The dialog switches to the saving text
            // without a cancel button, the list is rebuilt from the bytes, and makeRequest merges
            // userCodeModel into it. The result is queued under the same operation name as the
            // first request; a null request sends nothing.
            if ("com.pelmeren.hickorysmart.ACTION_DEVKIT_OPERATION".equals(action)) {
                if (intent.getExtras() != null) {
                    if (intent.getExtras().getByteArray("codes") != null) {
                        showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_user_code_saving").getValue(), false);
                        bytCodes = intent.getExtras().getByteArray("codes");
                        ArrayList<UserCodeModel> ls = FirstWatchUserCodeList.fillCodeList(bytCodes, formateDateAMPM);
                        byte[] request = FirstWatchUserCodeList.makeRequest(ls, userCodeModel);
                        ApacheUtils.printDebugLog(Log.INFO, " Final Data = " + Utils.bytesToHex(request).toUpperCase());
                        if (request != null)
                            goToUpdateUserCode(request);
                    }
                }
            } else if ("com.pelmeren.hickorysmart.ACTION_WRITE_CONFIGURATION".equals(action)) {
                // The write was confirmed. With the phone box ticked, the admin's name is looked
                // up by this device's id and the account id before the SMS text is built. In that
                // case setData runs from the dialog's buttons instead of here.
                dismissProgress();
                if (chkPhoneNo.isChecked()) {
                    String adminName = appStorage.getDbhelper().getUserNameUsinguuid(Utils.getUdid(), appStorage.getAccountId());
                    String body = getInviteCodeMessage(adminName, SecuRemoteSmart.home_screen_device_alias, userCodeModel);
                    showUserPermissionAskDialog(body, edtPhone.getText().toString().trim());
                } else
                    setData();
            } else if ("com.pelmeren.hickorysmart.ACTION_SR_ERROR_CODE_MEG".equals(action) || "com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND".equals(action) || "com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {
                // Error, device-not-found and disconnect-timer all close the progress dialog and
                // clear general padlock scanning. Only the disconnect timer also stops the scan.
                dismissProgress();
                if ("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {
                    if (SecuRemoteSmart.BDA != null)
                        SecuRemoteSmart.BDA.scanStartStop(false, false);
                }
                appStorage.setPadLockGeneralScanning(false);
            } else if ("com.pelmeren.hickorysmart.ACTION_REMOVE_PROGRESSBAR".equals(action)) {
                // Some other part of the app asked for the progress dialog to be removed.
                dismissProgress();
            }
        }
    };
    /**
     * Validates the form in a fixed order and stops at the first failure with an alert. The order
     * is: name, phone when ticked, code present, code length, duplicate code, then the schedule
     * fields. After the checks, the name and padded code go into the model and the device read
     * starts.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ApacheUtils.printDebugLog(Log.INFO, "add button called ");
            final String makeUserName = edtUserName.getText().toString().trim();
            String makeUserCode = edtUserCode.getText().toString().trim();
            ServerMessages serverMessages;
            // checking  for user name
            if (makeUserName.length() == 0) {
                ApacheUtils.printDebugLog(Log.INFO, "error 1 ");
                serverMessages = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_username_blank");
                displayAlert(serverMessages.getHeader(),
                        serverMessages.getValue(), true);
                return;
            } else if (chkPhoneNo.isChecked()
                    && edtPhone.getText().toString().trim().length() == 0) {
                ApacheUtils.printDebugLog(Log.INFO, "error 2 ");
                displayAlert(getString(R.string.smart_alert),
                        "Please provide Phone Number", true);
                return;
            }
            // checking for add code
            if (makeUserCode.length() == 0) {
                ApacheUtils.printDebugLog(Log.INFO, "error 3 ");
                serverMessages = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_usercode_blank");
                displayAlert(serverMessages.getHeader(),
                        serverMessages.getValue(), true);
                return;
            }

            // checking for usercode digits
            else if (makeUserCode.length() < 6 || makeUserCode.length() > 8) {
                ApacheUtils.printDebugLog(Log.INFO, "error 4 ");
                serverMessages = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_usercode_digit");
                displayAlert(serverMessages.getHeader(),
                        serverMessages.getValue(), true);
                return;
            } else {
                // Left-pads the code to 8 characters with '-', so stored codes have a fixed width:
                // "123456" becomes "--123456". Duplicate checks compare this padded form; the
                // dashes are stripped again when the code is shown or texted.
                makeUserCode = String.format("%8s", makeUserCode).replace(' ', '-');
                // check for same usercode
                boolean isFound = false;
                // A code clashes if it equals any listed code or the master code held by
                // FirstWatchUserCodeList.
                if (allCodesModel != null) {
                    for (UserCodeModel code : allCodesModel) {
                        if (code.getUsercode().equals(makeUserCode)) {
                            isFound = true;
                            break;
                        }
                    }
                }
                if (FirstWatchUserCodeList.masterCode != null && FirstWatchUserCodeList.masterCode.equals(makeUserCode))
                    isFound = true;
                // When editing, keeping the entry's own current code is not a clash. This reads
                // allCodesModel at Position, so an edit needs that list to hold the entry at that
                // index.
                if (isEdit && allCodesModel.get(Position).getUsercode().equals(makeUserCode))
                    isFound = false;
                if (isFound) {
                    ApacheUtils.printDebugLog(Log.INFO, "error limit 5 ");
                    serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "sr_code_added");
                    displayAlert(serverMessages.getHeader(),
                            serverMessages.getValue(), true);
                    return;
                } else {
                    // setting schedule
                    if (radioGroupCodeType.getCheckedRadioButtonId() == R.id.radio_total_opening) {
                        // total opening checking for blank opening count
                        if (edtOpeninTime.getText().toString().trim().length() == 0) {
                            ApacheUtils.printDebugLog(Log.INFO, "error total opening blank ");
                            serverMessages = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_total_opening");
                            displayAlert(serverMessages.getHeader(),
                                    serverMessages.getValue(), true);
                            return;
                        }
                        // checking invalid opening
                        int val = Integer.parseInt(edtOpeninTime.getText().toString().trim());
                        if (val < 1 || val > 10) {
                            ApacheUtils.printDebugLog(Log.INFO, "error 5 ");
                            serverMessages = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_invalid_total_opening");
                            displayAlert(serverMessages.getHeader(),
                                    serverMessages.getValue(), true);
                            return;
                        } else
                            userCodeModel.setScheduleValue(val);
                    } else if (radioGroupCodeType.getCheckedRadioButtonId() == R.id.radio_schedule) {
                        // checking schedule type
                        if (radioGroupScheType.getCheckedRadioButtonId() == R.id.radio_day) {
                            // Bit 7 of the schedule value records the all-day box, while bits 0-6
                            // already hold the days set through the day buttons. Example: Monday
                            // to Friday with all day ticked gives 62 | 128 = 190.
                            userCodeModel.setScheduleValue(Utils.updateBitAt(userCodeModel.getScheduleValue(), chkAllDay.isChecked(), 7));
                            if (!chkAllDay.isChecked()) {
                                Calendar calendarStart = setTimeStart.getMyCalendar();
                                Calendar calendarEnd = setTimeEnd.getMyCalendar();
                                // Calendar.compareTo gives 1 when the end is strictly later, so an
                                // equal or earlier end is rejected. The full calendar instants are
                                // compared, not just their clock times.
                                int i = calendarEnd.compareTo(calendarStart);
                                if (i == 1) {
                                    // Day-window epochs are seconds since midnight, ignoring the
                                    // seconds field: 9:30 gives 9*3600 + 30*60 = 34200. The
                                    // formatted strings are also stored, and initData parses them
                                    // when the entry is edited again.
                                    userCodeModel.setEpochStart(calendarStart.get(Calendar.HOUR_OF_DAY) * 60 * 60 + calendarStart.get(Calendar.MINUTE) * 60);
                                    userCodeModel.setEpochEnd(calendarEnd.get(Calendar.HOUR_OF_DAY) * 60 * 60 + calendarEnd.get(Calendar.MINUTE) * 60);

                                    String dtStart = formateDateAMPM.format(calendarStart.getTime());
                                    userCodeModel.setDtStartTime(dtStart);

                                    String dtEnd = formateDateAMPM.format(calendarEnd.getTime());
                                    userCodeModel.setDtEndTime(dtEnd);
                                    ApacheUtils.printDebugLog(Log.WARN, " endtime is greater");
                                } else {
                                    serverMessages = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_start_end_time_valid");
                                    displayAlert(serverMessages.getHeader(),
                                            serverMessages.getValue(), true);
                                    return;
                                }
                            }
                        } else if (radioGroupScheType.getCheckedRadioButtonId() == R.id.radio_date_range) {
                            // A date range is saved with the fixed schedule value 5.
                            userCodeModel.setScheduleValue(5);
                            try {
                                SimpleDateFormat utcFormat = (SimpleDateFormat) formateDateAMPM.clone();
                                utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                // Joins the from date with the from time at minute precision,
                                // zeroing seconds, and does the same for the to side. Both
                                // formatted strings are written into the model before the range is
                                // checked.
                                Calendar calendarFrom = setFromDate.getMyCalendar();
                                Calendar calendarTime = setFromTime.getMyCalendar();
                                calendarFrom.set(Calendar.HOUR_OF_DAY,
                                        calendarTime.get(Calendar.HOUR_OF_DAY));
                                calendarFrom.set(Calendar.MINUTE,
                                        calendarTime.get(Calendar.MINUTE));
                                calendarFrom.set(Calendar.SECOND, 0);
                                ApacheUtils.printDebugLog(Log.INFO, "Start Local = " + calendarFrom.getTimeInMillis());
                                String dtStart = formateDateAMPM.format(calendarFrom.getTime());
                                userCodeModel.setDtStartTime(dtStart);
                                Calendar calendarTO = setToDate.getMyCalendar();
                                calendarTime = setToTime.getMyCalendar();
                                calendarTO.set(Calendar.HOUR_OF_DAY,
                                        calendarTime.get(Calendar.HOUR_OF_DAY));
                                calendarTO.set(Calendar.MINUTE,
                                        calendarTime.get(Calendar.MINUTE));
                                calendarTO.set(Calendar.SECOND, 0);
                                ApacheUtils.printDebugLog(Log.INFO, "End Local = " + calendarTO.getTimeInMillis());
                                String dtEnd = formateDateAMPM.format(calendarTO.getTime());
                                userCodeModel.setDtEndTime(dtEnd);
                                // The range passes only if its end is strictly later. Epochs come
                                // from parsing the formatted strings back in the default time zone
                                // and dividing the milliseconds by 1000. That gives whole seconds
                                // since the Unix epoch at minute precision.
                                int i = calendarTO.compareTo(calendarFrom);
                                if (i == 1) {
                                    long epochStart = formateDateAMPM.parse(dtStart).getTime() / 1000;
                                    long epochEnd = formateDateAMPM.parse(dtEnd).getTime() / 1000;
                                    userCodeModel.setEpochStart(epochStart);
                                    userCodeModel.setEpochEnd(epochEnd);

                                    ApacheUtils.printDebugLog(Log.INFO, "GMT start = " + epochStart + " | End = " + epochEnd);
                                    ApacheUtils.printDebugLog(Log.WARN, " enddatetime is greater");
                                } else {
                                    serverMessages = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_start_end_date_valid");
                                    displayAlert(serverMessages.getHeader(),
                                            serverMessages.getValue(), true);
                                    return;
                                }
                            } catch (Exception e) {
                                ApacheUtils.printDebugLog(Log.WARN, TAG + " :: Exception  = " + e.getMessage());
                            }
                        }
                    }
                    // Name and code are written only after every check has returned, so a rejected
                    // form leaves the model's name and code as they were.
                    userCodeModel.setUsername(makeUserName.trim());

                    userCodeModel.setUsercode(makeUserCode);
                    ApacheUtils.printDebugLog(Log.INFO, "All good go for add usercode = " + userCodeModel.toString());
                    // The first request sends the single byte {1} under ReadAllUserCode, with a
                    // cancellable connecting dialog. The device's code list then arrives in
                    // mGattUpdateReceiver, which builds the write request.
                    showProgressBar(Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_connecting").getValueDevice(), true);
                    byte[] bees = {0b1};
                    goToUpdateUserCode(bees);
                }
            }
        }
    };

    /**
     * Loads the message bundles and date formats, reads the entry and its context from the intent,
     * builds the views and pickers, then registers the receiver. setResult(CANCELED) at the end
     * makes any exit other than setData report a cancel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs ExceptionHandler as the default for uncaught exceptions on every thread in the
        // process, not only for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_add_edit_user_code);
        // Published through a static field as the app's current activity.
        SecuRemoteSmart.currentActivityContext = this;
        appStorage = SecuRemoteSmartApp.get(this);
        messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages("ProgressAndToast");
        messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
        messagesModelScreen = SecuRemoteSmartApp.get(this).getScreenMessages("SecuRemoteSmart");

        formateDateAMPM = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.getDefault());
        formatDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        formatTime = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        // Starts as an empty list so the size log and the duplicate loop work when no allcode
        // extra is passed.
        allCodesModel = new ArrayList<UserCodeModel>();
        userCodeModel = new UserCodeModel();

        if (getIntent() != null) {
            if (getIntent().hasExtra("Data")) {
                // An existing entry puts the screen into edit mode. Only the listed fields are
                // copied into the fresh model, and that model is the one edited and returned.
                UserCodeModel dbData = getIntent().getParcelableExtra("Data");
                if (dbData != null) {
                    isEdit = true;
                    userCodeModel.setUserID(dbData.getUserID());
                    userCodeModel.setUsercode(dbData.getUsercode());
                    userCodeModel.setUsername(dbData.getUsername());
                    userCodeModel.setScheduleType(dbData.getScheduleType());
                    userCodeModel.setScheduleValue(dbData.getScheduleValue());
                    userCodeModel.setDtStartTime(dbData.getDtStartTime());
                    userCodeModel.setDtEndTime(dbData.getDtEndTime());
                    userCodeModel.setAllDays(dbData.getAllDays());
                }
            }
            // NewID supplies the id for a new entry; Position is the list index of the entry being
            // edited.
            if (getIntent().hasExtra("NewID"))
                userCodeModel.setUserID(getIntent().getIntExtra("NewID", 0));
            if (getIntent().hasExtra("Position"))
                Position = getIntent().getIntExtra("Position", 0);
            // AllData seeds bytCodes; the receiver replaces it with fresh device bytes before
            // building the write.
            if (getIntent().hasExtra("AllData")) {
                bytCodes = getIntent().getByteArrayExtra("AllData");
            }
            if (getIntent().hasExtra("allcode"))
                allCodesModel = getIntent().getParcelableArrayListExtra("allcode");
        }
        ApacheUtils.printDebugLog(Log.WARN, "all code size is : " + allCodesModel.size());
        // init must run before initData, because initData writes into the views and picker buttons
        // that init finds.
        init();
        ApacheUtils.printDebugLog(Log.INFO, "Values to be set = " + userCodeModel.toString());
        initData(userCodeModel);
        // From Android 13 the receiver is registered as not exported, so other apps cannot send
        // broadcasts to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter(),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
        }
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        appStorage.SRAppActive();
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The catch logs that case and lets destroy finish.
        super.onDestroy();
        try {
            if (mGattUpdateReceiver != null)
                unregisterReceiver(mGattUpdateReceiver);
        } catch (Exception e) {
            ApacheUtils.printDebugLog(Log.WARN, TAG + ":: Exception  = " + e.getMessage());
        }
    }

    /**
     * Finds the views, binds every schedule radio button to onRadioButtonClick and the add view to
     * onClickListener. It also wires the all-day box, the contact button and the phone checkbox.
     */
    private void init() {
        findViewById(R.id.title_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        edtUserName = (EditText) findViewById(R.id.edt_username);
        edtUserCode = (EditText) findViewById(R.id.edt_usercode);
        edtOpeninTime = (EditText) findViewById(R.id.edt_openingtime);
        radioGroupCodeType = (RadioGroup) findViewById(R.id.code_type);
        radioGroupScheType = (RadioGroup) findViewById(R.id.schedule_type);
        radioGroupSchedule = (RadioGroup) findViewById(R.id.daily_schedule_type);
        rBtnAllDay = (RadioButton) findViewById(R.id.radio_all_day);
        rBtnTotalOpt = (RadioButton) findViewById(R.id.radio_total_opening);
        rBtnSchedule = (RadioButton) findViewById(R.id.radio_schedule);
        rBtnScheduleDay = (RadioButton) findViewById(R.id.radio_day);
        rBtnScheduleDateRange = (RadioButton) findViewById(R.id.radio_date_range);
        rBtnDaily = (RadioButton) findViewById(R.id.radio_daily);
        RadioButton rBtnWeekdays = (RadioButton) findViewById(R.id.radio_weekdays);
        RadioButton rBtnWeekends = (RadioButton) findViewById(R.id.radio_weekends);
        rBtnAllDay.setOnClickListener(onRadioButtonClick);
        rBtnTotalOpt.setOnClickListener(onRadioButtonClick);
        rBtnSchedule.setOnClickListener(onRadioButtonClick);
        rBtnScheduleDay.setOnClickListener(onRadioButtonClick);
        rBtnScheduleDateRange.setOnClickListener(onRadioButtonClick);
        rBtnDaily.setOnClickListener(onRadioButtonClick);
        rBtnWeekdays.setOnClickListener(onRadioButtonClick);
        rBtnWeekends.setOnClickListener(onRadioButtonClick);

        TextView txAddUserCode = (TextView) findViewById(R.id.txt_add_user_code);
        txAddUserCode.setOnClickListener(onClickListener);
        llDayView = (LinearLayout) findViewById(R.id.ll_day);
        relTimeDuration = (RelativeLayout) findViewById(R.id.rel_time_duration);
        // Adding all days in arraylist
        allDaysView = new ArrayList<>();
        allDaysView.add((TextView) findViewById(R.id.day_sun));
        allDaysView.add((TextView) findViewById(R.id.day_mon));
        allDaysView.add((TextView) findViewById(R.id.day_tus));
        allDaysView.add((TextView) findViewById(R.id.day_wen));
        allDaysView.add((TextView) findViewById(R.id.day_thu));
        allDaysView.add((TextView) findViewById(R.id.day_fri));
        allDaysView.add((TextView) findViewById(R.id.day_sat));

        btnStartTime = (Button) findViewById(R.id.edt_starttime);
        btnEndTime = (Button) findViewById(R.id.edt_stoptime);
        btnFromTime = (Button) findViewById(R.id.btn_from_time);
        btnToTime = (Button) findViewById(R.id.btn_to_time);
        btnFromDate = (Button) findViewById(R.id.btn_from_date);
        btnToDate = (Button) findViewById(R.id.btn_to_date);
        llDateRange = (LinearLayout) findViewById(R.id.ll_date_range);

        // checkbox all dat button listner
        chkAllDay = (CheckBox) findViewById(R.id.chk_all_day);
        // Ticking all day hides the start/end time row; unticking shows it so a time window can be
        // chosen.
        chkAllDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (!isChecked) {
                    relTimeDuration.setVisibility(View.VISIBLE);
                } else {
                    relTimeDuration.setVisibility(View.GONE);
                }
            }

        });
        edtPhone = (EditText) findViewById(R.id.edt_phone);
        rlPhoneNumber = (RelativeLayout) findViewById(R.id.ll_phone);
        btnContact = (ImageView) findViewById(R.id.iv_select_contact);
        // The contact button stays disabled until the phone checkbox path enables the phone row.
        btnContact.setEnabled(false);
        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Above Android 5.1, the CheckPermission screen must grant contacts access first;
                // its OK result opens the picker in onActivityResult.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    Intent permissionIntent = new Intent(AddEditUserCodeActivity.this,
                            CheckPermission.class);
                    permissionIntent.putExtra("permissiontype", "contact");
                    startActivityForResult(permissionIntent, REQUEST_CONTACT_PERMISSION_CODE);
                } else {
                    gotoOpenContactScreen();
                }
            }
        });
        chkPhoneNo = (CheckBox) findViewById(R.id.check_box_phone);
        chkPhoneNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking asks for SMS permission on Android 6 and later and enables the phone row
                // only after an OK result; earlier versions enable it at once. Unticking clears,
                // disables and dims the row. A refused permission unticks the box in
                // onActivityResult, which runs the unticked branch again.
                if (chkPhoneNo.isChecked()) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        Intent permissionIntent = new Intent(AddEditUserCodeActivity.this,
                                CheckPermission.class);
                        permissionIntent.putExtra("permissiontype", "sms");
                        startActivityForResult(permissionIntent, REQUEST_PHONE_PERMISSION_CODE);
                    } else {
                        edtPhone.setEnabled(true);
                        btnContact.setEnabled(true);
                        rlPhoneNumber.setAlpha(1);
                    }
                } else {
                    edtPhone.setText("");
                    edtPhone.setEnabled(false);
                    btnContact.setEnabled(false);
                    rlPhoneNumber.setAlpha(0.5f);
                }
            }
        });

    }

    /**
     * Fills the form from the model: name and code in edit mode, the day buttons, the schedule
     * radios, the opening count, and the four picker pairs. Any exception, such as a stored date
     * that will not parse, is logged and ends the setup at that point.
     */
    private void initData(final UserCodeModel model) {
        try {
            if (model != null) {
                if (isEdit) {
                    edtUserName.setText(model.getUsername());
                    edtUserName.setSelection(model.getUsername().length());
                    // Stored codes carry the padding dashes, so they are removed for display:
                    // "--123456" shows as 123456.
                    edtUserCode.setText(model.getUsercode().replace("-", ""));
                }
                // Builds the day list first, so setDays has a list to work on when the simulated
                // clicks below reach it.
                addDaysIntoUserCode();
                // For a new entry, a click on the matching radio button runs its handler to set
                // the type and views. Type 2 picks total opening, type 1 all day, and any other
                // type schedule. For an edit, updateViewFor only sets checks and visibility.
                if (!isEdit) {
                    if (model.getScheduleType() == SCH_TYPE_OPERATION) {
                        if (model.getScheduleType() == SCH_TYPE_24X7)
                            rBtnAllDay.callOnClick();
                        else
                            rBtnTotalOpt.callOnClick();
                    } else {
                        if (model.getScheduleType() == SCH_TYPE_24X7)
                            rBtnAllDay.callOnClick();
                        else
                            rBtnSchedule.callOnClick();
                    }
                } else {
                    updateViewFor(model.getScheduleType());
                }
                // The opening field shows the stored count for type 2 and 5 otherwise. New entries
                // then get schedule value 255, with every bit set: all seven days plus all day.
                if (model.getScheduleType() == SCH_TYPE_OPERATION)
                    edtOpeninTime.setText(String.valueOf(model.getScheduleValue()));
                else {
                    edtOpeninTime.setText(String.valueOf(5));
                    if (!isEdit)
                        model.setScheduleValue(255);
                }
                // A new window defaults to now and now plus 5 minutes, with seconds zeroed below:
                // at 14:03:27 the pickers show 02:03 PM and 02:08 PM.
                Calendar calendarStartTime = Calendar.getInstance();
                Calendar calendarEndTime = Calendar.getInstance();
                calendarEndTime.add(Calendar.MINUTE, 5);

                Calendar calendarStartDt = Calendar.getInstance();
                Calendar calendarEndDt = Calendar.getInstance();
                Date dt = Calendar.getInstance().getTime();
                Date dt1 = Calendar.getInstance().getTime();
                // When both stored start and end strings exist, they replace the defaults of the
                // picker pair that matches the schedule type. The other pair keeps the current
                // time.
                if (model.getDtStartTime() != null && model.getDtEndTime() != null) {
                    dt = formateDateAMPM.parse(model.getDtStartTime());
                    dt1 = formateDateAMPM.parse(model.getDtEndTime());
                }
                if (model.getScheduleType() == SCH_TYPE_DAY) {
                    calendarStartTime.setTime(dt);
                    calendarEndTime.setTime(dt1);
                    radioGroupScheType.check(R.id.radio_day);
                } else if (model.getScheduleType() == SCH_TYPE_DATE_RANGE) {
                    calendarStartDt.setTime(dt);
                    calendarEndDt.setTime(dt1);
                    radioGroupScheType.check(R.id.radio_date_range);
                }
                calendarStartTime.set(Calendar.SECOND, 0);
                calendarEndTime.set(Calendar.SECOND, 0);
                calendarStartDt.set(Calendar.SECOND, 0);
                calendarEndDt.set(Calendar.SECOND, 0);
                // Each end picker is given its start picker, and each date picker its time picker.
                // The from time and from date share calendarStartDt, and the to pair shares
                // calendarEndDt.
                setTimeStart = new SetTime(btnStartTime, this, calendarStartTime, this, formatTime);
                setTimeEnd = new SetEndTime(btnEndTime, this, calendarEndTime, setTimeStart, this, formatTime);

                setFromTime = new SetTime(btnFromTime, this, calendarStartDt, this, formatTime);
                setToTime = new SetEndTime(btnToTime, this, calendarEndDt, setFromTime, this, formatTime);

                setFromDate = new SetDate(btnFromDate, this, setFromTime, calendarStartDt, this, formateDateAMPM);
                setToDate = new SetEndDate(btnToDate, this, setToTime, calendarEndDt, setFromDate, this, formateDateAMPM);

                // The buttons show time only or date only from these calendars, while the stored
                // strings carry both.
                btnStartTime.setText(formatTime.format(setTimeStart.getMyCalendar().getTime()));
                btnEndTime.setText(formatTime.format(setTimeEnd.getMyCalendar().getTime()));

                btnFromDate.setText(formatDate.format(setFromDate.getMyCalendar().getTime()));
                btnFromTime.setText(formatTime.format(setFromTime.getMyCalendar().getTime()));

                btnToDate.setText(formatDate.format(setToDate.getMyCalendar().getTime()));
                btnToTime.setText(formatTime.format(setToTime.getMyCalendar().getTime()));
                // For an edited day or range entry, a task posted 50 ms later rebuilds the day
                // list from the stored value and sets the all-day box from bit 7. It then writes
                // the day flags back into bits 0-6, after the setup above has finished. (value >>
                // 7) & 0xFF is 1 for values 128 to 255: 190 gives 1 and 62 gives 0.
                if (isEdit && (model.getScheduleType() == SCH_TYPE_DAY || model.getScheduleType() == SCH_TYPE_DATE_RANGE))
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addDaysIntoUserCode();
                                    chkAllDay.setChecked(((model.getScheduleValue() >> 7) & 0xFF) == 1);
                                    updateDaysOnValue();
                                }
                            });
                        }
                    }, 50);
            }
        } catch (Exception e) {
            ApacheUtils.printDebugLog(Log.WARN, TAG + " :: Exception  = " + e.getMessage());
        }
    }

    /**
     * Shows the section for the given type and checks its radio buttons without writing the type
     * into the model. Edit mode calls it directly, so no click handler runs and the stored days
     * are not replaced by a preset.
     */
    private void updateViewFor(int scheduleType) {
        if (scheduleType == SCH_TYPE_24X7) {
            rBtnAllDay.setChecked(true);
            edtOpeninTime.setVisibility(View.GONE);
            radioGroupScheType.setVisibility(View.GONE);
            llDayView.setVisibility(View.GONE);
            llDateRange.setVisibility(View.GONE);
        } else if (scheduleType == SCH_TYPE_OPERATION) {
            rBtnTotalOpt.setChecked(true);
            edtOpeninTime.setVisibility(View.VISIBLE);
            radioGroupScheType.setVisibility(View.GONE);
            llDayView.setVisibility(View.GONE);
            llDateRange.setVisibility(View.GONE);
        } else if (scheduleType == SCH_TYPE_DAY) {
            rBtnSchedule.setChecked(true);
            rBtnScheduleDay.setChecked(true);
            edtOpeninTime.setVisibility(View.GONE);
            radioGroupScheType.setVisibility(View.VISIBLE);
            llDayView.setVisibility(View.VISIBLE);
            llDateRange.setVisibility(View.GONE);
        } else if (scheduleType == SCH_TYPE_DATE_RANGE) {
            rBtnSchedule.setChecked(true);
            rBtnScheduleDateRange.setChecked(true);
            edtOpeninTime.setVisibility(View.GONE);
            radioGroupScheType.setVisibility(View.VISIBLE);
            llDayView.setVisibility(View.GONE);
            llDateRange.setVisibility(View.VISIBLE);
        }
    }

    // show progress bar with single button
    private void showProgressBar(String progressMeg, boolean isShowCancel) {
        ApacheUtils.printDebugLog(Log.WARN, "AddEditUserCodeActivity  called  showProgressBar ");
        String str = progressMeg;
        if (SecuRemoteSmart.home_screen_device_alias != null && SecuRemoteSmart.home_screen_device_alias.length() > 0) {
            str = Messages.getAlisWithSRMessage(true, SecuRemoteSmart.home_screen_device_alias, "", progressMeg);
        }
        if (progressColors != null && progressColors.isShowing())
            progressColors.setMessage(str);
        else
            progressColors = ProgressColors.show(this, str, false, isShowCancel);
    }

    private void dismissProgress() {
        // Does nothing when no dialog has been shown yet or it is already closed.
        if (progressColors != null && progressColors.isShowing())
            progressColors.cancel();
    }

    /**
     * Queues a ReadAllUserCode operation carrying request and starts it at once when no local
     * operation is running; otherwise it waits in the queue. When SecuRemoteSmart.BDA is null,
     * nothing is queued or sent.
     */
    private void goToUpdateUserCode(byte[] request) {
        OperationQueueModel model = new OperationQueueModel();
        model.setOperationName("ReadAllUserCode");
        model.setData(request);
        if (SecuRemoteSmart.BDA != null) {
            SecuRemoteSmart.BDA.operationQueue.add(model);
            if (!SecuRemoteSmart.BDA.isLocalOpeRunning())
                SecuRemoteSmart.BDA.deviceIsReadyForCommunication("ReadAllUserCode", request);
        }
    }

    /**
     * is called from XML
     *
     * @param view
     */
    public void onClickDays(View view) {
        ApacheUtils.printDebugLog(Log.INFO, "onClickDays --------------");
        // The view's tag is the day index as a string, from 0 for Sunday to 6 for Saturday,
        // matching the order of the day list.
        String idString = (String) view.getTag();
        DayModel day = userCodeModel.getAllDays().get(Integer.parseInt(idString));
        ApacheUtils.printDebugLog(Log.INFO, "id = " + day.getId());
        // Toggles the day, repaints it, and flips the bit named by the day id. Example: Saturday
        // off from 255 clears bit 6 and gives 191. checkForDailySchedule then finds no preset,
        // since 191 & 0x7f is 0b0111111.
        day.setEnable(!(day.isEnable()));
        setDaySelected((TextView) view, day.isEnable());
        int value = userCodeModel.getScheduleValue();
        ApacheUtils.printDebugLog(Log.INFO, "Prev Value = " + value + " | bitString = " + Utils.getBitString(value, 8));
        value = Utils.updateBitAt(value, day.isEnable(), day.getId());
        ApacheUtils.printDebugLog(Log.INFO, "New Value = " + value + "  | bitString = " + Utils.getBitString(value, 8));
        userCodeModel.setScheduleValue(value);
        checkForDailySchedule();
    }

    private void checkForDailySchedule() {
        ApacheUtils.printDebugLog(Log.INFO, "Selected days = " + Utils.getBitString(userCodeModel.getScheduleValue(), 8));
        // Checks the preset radio whose pattern matches bits 0-6 exactly: 0b0111110 is Monday to
        // Friday, 0b1000001 Sunday and Saturday, 0b1111111 all days. Any other pattern leaves the
        // radio as it was.
        if ((userCodeModel.getScheduleValue() & 0x7f) == 0b0111110)
            ((RadioButton) radioGroupSchedule.findViewById(R.id.radio_weekdays)).setChecked(true);
        else if ((userCodeModel.getScheduleValue() & 0x7f) == 0b1000001)
            ((RadioButton) radioGroupSchedule.findViewById(R.id.radio_weekends)).setChecked(true);
        else if ((userCodeModel.getScheduleValue() & 0x7f) == 0b1111111)
            ((RadioButton) radioGroupSchedule.findViewById(R.id.radio_daily)).setChecked(true);
    }

    /**
     * Shows the section for the type and records the type in the model; the day type also resets
     * the preset radio to daily. The schedule value is left unchanged here.
     */
    private void updateScheduleType(int type) {
        if (type == SCH_TYPE_24X7) {
            edtOpeninTime.setVisibility(View.GONE);
            radioGroupScheType.setVisibility(View.GONE);
            llDayView.setVisibility(View.GONE);
            llDateRange.setVisibility(View.GONE);
            userCodeModel.setScheduleType(SCH_TYPE_24X7);
        } else if (type == SCH_TYPE_OPERATION) {
            edtOpeninTime.setVisibility(View.VISIBLE);
            radioGroupScheType.setVisibility(View.GONE);
            llDayView.setVisibility(View.GONE);
            llDateRange.setVisibility(View.GONE);
            userCodeModel.setScheduleType(SCH_TYPE_OPERATION);
        } else {
            edtOpeninTime.setVisibility(View.GONE);
            radioGroupScheType.setVisibility(View.VISIBLE);
            if (type == SCH_TYPE_DAY) {
                ApacheUtils.printDebugLog(Log.INFO, "Day");
                userCodeModel.setScheduleType(SCH_TYPE_DAY);
                radioGroupSchedule.check(R.id.radio_daily);
                llDayView.setVisibility(View.VISIBLE);
                llDateRange.setVisibility(View.GONE);
            } else if (type == SCH_TYPE_DATE_RANGE) {
                ApacheUtils.printDebugLog(Log.INFO, "date range");
                llDayView.setVisibility(View.GONE);
                llDateRange.setVisibility(View.VISIBLE);
                userCodeModel.setScheduleType(SCH_TYPE_DATE_RANGE);
            }
        }
    }

    private void updateSchedule(int checkId) {
        if (checkId == R.id.radio_daily) {
            ApacheUtils.printDebugLog(Log.INFO, "daily");
            setDays(SCH_DAILY);
        } else if (checkId == R.id.radio_weekdays) {
            ApacheUtils.printDebugLog(Log.INFO, "weekday");
            setDays(SCH_WEEKDAYS);
        } else if (checkId == R.id.radio_weekends) {
            ApacheUtils.printDebugLog(Log.INFO, "weekends");
            setDays(SCH_WEEKENDS);
        }
    }

    /**
     * Applies a preset to the day flags and views: weekdays clears indices 0 and 6, weekends
     * clears 1 to 5, and daily sets all seven. Nothing happens unless the views and the day list
     * have the same size. The schedule value bits are not touched, which is why the preset clicks
     * follow with updateDaysOnValue.
     */
    private void setDays(int scheuleType) {
        ArrayList<DayModel> allDays = userCodeModel.getAllDays();
        if (allDays != null && allDaysView != null && allDaysView.size() == allDays.size()) {
            for (int index = 0; index < allDaysView.size(); index++) {
                if ((scheuleType == SCH_WEEKDAYS && (index == 0 || index == 6)) || (scheuleType == SCH_WEEKENDS && (index > 0 && index < 6))) {
                    allDays.get(index).setEnable(false);
                    setDaySelected(allDaysView.get(index), false);
                } else {
                    allDays.get(index).setEnable(true);
                    setDaySelected(allDaysView.get(index), true);
                }
            }
        }
    }

    private void addDaysIntoUserCode() {
        // Rebuilds the seven-day list from the schedule value, then repaints the views and syncs
        // the preset radio. Character 7 of the 8-character bit string feeds Sunday and character 1
        // Saturday, mirroring the ids; character 0, the all-day bit, is not read. Example: 190 is
        // 10111110, giving Monday to Friday on and Sunday and Saturday off.
        String bitsDays = Utils.getBitString(userCodeModel.getScheduleValue(), 8);
        ArrayList<DayModel> daysModle = new ArrayList<>();
        DayModel sun = new DayModel();
        sun.setDay("Sunday");
        sun.setId(0);
        sun.setEnable(bitsDays.charAt(7) == '1');
        daysModle.add(sun);

        DayModel mon = new DayModel();
        mon.setDay("Monday");
        mon.setId(1);
        mon.setEnable(bitsDays.charAt(6) == '1');
        daysModle.add(mon);

        DayModel tus = new DayModel();
        tus.setDay("Tuesday");
        tus.setId(2);
        tus.setEnable(bitsDays.charAt(5) == '1');
        daysModle.add(tus);

        DayModel wen = new DayModel();
        wen.setDay("Wednesday");
        wen.setId(3);
        wen.setEnable(bitsDays.charAt(4) == '1');
        daysModle.add(wen);

        DayModel thu = new DayModel();
        thu.setDay("Thursday");
        thu.setId(4);
        thu.setEnable(bitsDays.charAt(3) == '1');
        daysModle.add(thu);

        DayModel fri = new DayModel();
        fri.setDay("Friday");
        fri.setId(5);
        fri.setEnable(bitsDays.charAt(2) == '1');

        daysModle.add(fri);

        DayModel sat = new DayModel();
        sat.setDay("Saturday");
        sat.setId(6);
        sat.setEnable(bitsDays.charAt(1) == '1');
        daysModle.add(sat);

        userCodeModel.setAllDays(daysModle);
        updateDays();
        checkForDailySchedule();
    }

    private void updateDays() {
        // Finds each view's day through its tag index rather than through the view's position in
        // allDaysView.
        for (TextView tv : allDaysView) {
            int position = Integer.parseInt((String) tv.getTag());
            setDaySelected(tv, userCodeModel.getAllDays().get(position).isEnable());
        }
    }

    private void updateDaysOnValue() {
        // Writes every day flag into its own bit, one update per day, so bits 0-6 mirror the list
        // while bit 7 keeps its value.
        if (userCodeModel.getAllDays() != null) {
            for (DayModel day : userCodeModel.getAllDays()) {
                int value = userCodeModel.getScheduleValue();
                value = Utils.updateBitAt(value, day.isEnable(), day.getId());
                userCodeModel.setScheduleValue(value);
            }
            ApacheUtils.printDebugLog(Log.INFO, "@updateDaysOnValue :: New Value = " + userCodeModel.getScheduleValue() + "  | bitString = " + Utils.getBitString(userCodeModel.getScheduleValue(), 8));
        }
    }

    private void setDaySelected(TextView tv, boolean isSelected) {
        // Selected days get white text on the selected circle; other days get dark gray text on
        // the plain circle.
        tv.setTextColor(isSelected ? getResources().getColor(R.color.white) : getResources().getColor(R.color.darkGray));
        tv.setBackground(isSelected ? getResources().getDrawable(R.drawable.circle_alphabat_selected) : getResources().getDrawable(R.drawable.circle_alphabat));
    }

    private void displayAlert(String title, String msg, boolean isSingleButton) {
        // Shown only while appStorage reports the app running. It closes the progress dialog and
        // opens DialogActivity as a new task with the title, text and button mode.
        if (appStorage.isAppRunning()) {
            dismissProgress();
            Intent notificationActivityIntent = new Intent(this,
                    DialogActivity.class);
            notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationActivityIntent.putExtra("Title", title);
            notificationActivityIntent.putExtra("Content", msg);
            notificationActivityIntent.putExtra("isSingleButton", isSingleButton);
            startActivity(notificationActivityIntent);
        }
    }

    private void setData() {
        // Returns the model and its Position as the RESULT_OK data, replacing the cancel set in
        // onCreate, and closes the screen through onBackPressed.
        final Intent intent = new Intent();
        intent.putExtra("Data", userCodeModel);
        intent.putExtra("Position", Position);
        setResult(Activity.RESULT_OK, intent);
        onBackPressed();
    }

    private void showUserPermissionAskDialog(final String body, final String passingNumber) {
        // Asks in a dialog that cannot be cancelled whether to text the code to passingNumber. No
        // returns the result at once; Yes opens an SMS app with the number and body, then returns
        // the result.
        ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_srdevice_sendsms_meg_usercode");
        alertDialog = new Dialog(this, R.style.DialogActivity);
        alertDialog.setContentView(R.layout.activity_dialog);
        alertDialog.setCancelable(false);
        TextView txtTitle = (TextView) alertDialog.findViewById(R.id.dialog_title);
        TextView txtMessage = (TextView) alertDialog.findViewById(R.id.dialog_content);
        Button btnOk = (Button) alertDialog.findViewById(R.id.dialog_btn_ok);
        btnOk.setText("Yes");
        LinearLayout hideLayout = (LinearLayout) alertDialog.findViewById(R.id.dialog_hide_layout);
        hideLayout.setVisibility(View.VISIBLE);
        Button btnCancel = (Button) alertDialog.findViewById(R.id.dialog_btn_cancel);
        btnCancel.setText("No");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                setData();
            }
        });

        txtTitle.setText(getString(R.string.smart_srdevice_sendsms_title));
        txtMessage.setText(serverMessages.getValue());
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                try {
                    // On Android 4.4 and later the smsto: intent targets the default SMS app when
                    // one is set; older versions use the MMS/SMS view type. If starting the app
                    // throws, only the toast is shown and setData is not reached, so the screen
                    // stays open.
                    Uri uri = Uri.parse("smsto:" + passingNumber);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(AddEditUserCodeActivity.this);
                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                        intent.putExtra("sms_body", body);
                        if (defaultSmsPackageName != null) {
                            intent.setPackage(defaultSmsPackageName);
                        }
                        startActivity(intent);
                        setData();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setType("vnd.android-dir/mms-sms");
                        intent.putExtra("address", passingNumber);
                        intent.putExtra("sms_body", body);
                        startActivity(intent);
                        setData();
                    }
                } catch (Exception e) {
                    ApacheUtils.printDebugLog(Log.WARN, "AddEditUserCodeList :: Exception  = " + e.getMessage());
                    ApacheUtils.showToast(AddEditUserCodeActivity.this, Utils.getMessagesByKey(messagesModelProgress
                            .getMessages(), "smart_error_no_app_found").getValue(), Toast.LENGTH_SHORT);
                }
            }
        });
        alertDialog.show();
    }

    // INVITE BODY

    private String getInviteCodeMessage(String username, String deviceName, UserCodeModel model) {
        // Picks the template by schedule type and fills its placeholders; an unknown type returns
        // an empty string. The padding dashes are stripped first, so "--123456" is texted as
        // 123456.
        String userCode = model.getUsercode().replace("-", "");
        String message = "";
        if (model.getScheduleType() == SCH_TYPE_24X7) {
            message = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_user_code_sms_24*7").getValue();
            ApacheUtils.printDebugLog(Log.WARN, "" + "message" + "=" + message);
            message = message.replace(REPLACE_USERDEVICE, username)
                    .replace(REPLACE_SRDEVICE, deviceName)
                    .replace(REPLACE_USERCODE, userCode);
            ApacheUtils.printDebugLog(Log.WARN, "" + "message" + "=" + message);

        } else if (model.getScheduleType() == SCH_TYPE_OPERATION) {
            message = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_user_code_sms_opening").getValue();
            ApacheUtils.printDebugLog(Log.WARN, "" + "message" + "=" + message);

            message = message.replace(REPLACE_USERDEVICE, username)
                    .replace(REPLACE_SRDEVICE, deviceName)
                    .replace(REPLACE_USERCODE, userCode)
                    .replace("$Opening$", "" + model.getScheduleValue());
            ApacheUtils.printDebugLog(Log.WARN, "" + "message" + "=" + message);

        } else if (model.getScheduleType() == SCH_TYPE_DAY) {
            // Day schedules use the all-day template, or the time template filled from the start
            // and end button labels. Both then get their day text from replaceMessages.
            if (chkAllDay.isChecked()) {
                message = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_user_code_sms_scheduleday").getValue().replace(REPLACE_USERDEVICE, username).replace(REPLACE_SRDEVICE, deviceName).replace(REPLACE_USERCODE, userCode);
                message = replaceMessages(message, model);
            } else {
                message = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_user_code_sms_scheduleTime").getValue().replace(REPLACE_USERDEVICE, username).replace(REPLACE_SRDEVICE, deviceName).replace(REPLACE_USERCODE, userCode).replace("$StartTime$", btnStartTime.getText().toString()).replace("$EndTime$", btnEndTime.getText().toString());
                message = replaceMessages(message, model);
            }
        } else if (model.getScheduleType() == SCH_TYPE_DATE_RANGE) {
            // Date ranges use the stored start and end strings as written by formateDateAMPM.
            message = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_user_code_sms_scheduleDateTime").getValue().replace(REPLACE_USERDEVICE, username).replace(REPLACE_SRDEVICE, deviceName).replace(REPLACE_USERCODE, userCode).replace("$StartDateTime$", model.getDtStartTime()).replace("$EndDateTime$", model.getDtEndTime());
        }
        return message;
    }

    private String replaceMessages(String message, UserCodeModel model) {
        String s;
        // Needs a day list of seven entries, and the tests run in order. Monday to Friday all on
        // reads "Weekday" even when one weekend day is also on. Sunday and Saturday read "Weekend"
        // when Monday to Friday are not all on. Otherwise the enabled names are joined by commas,
        // e.g. "Monday,Wednesday", or left empty when none is on.
        ArrayList<DayModel> allDays = model.getAllDays();
        if (allDays.get(0).isEnable() && allDays.get(1).isEnable() && allDays.get(2).isEnable() && allDays.get(3).isEnable() && allDays.get(4).isEnable() && allDays.get(5).isEnable() && allDays.get(6).isEnable()) {
            s = message.replace(REPLACE_DAYS, "every day");
        } else if (allDays.get(1).isEnable() && allDays.get(2).isEnable() && allDays.get(3).isEnable() && allDays.get(4).isEnable() && allDays.get(5).isEnable()) {
            s = message.replace(REPLACE_DAYS, "Weekday");
        } else if (allDays.get(0).isEnable() && allDays.get(6).isEnable()) {
            s = message.replace(REPLACE_DAYS, "Weekend");
        } else {
            StringBuilder daysName = new StringBuilder();
            for (DayModel day : allDays) {
                if (day.isEnable())
                    daysName.append(day.getDay() + ",");
            }
            // Cuts the final character to drop the trailing comma.
            s = message.replace(REPLACE_DAYS, daysName.length() > 0 ? daysName.toString().substring(0, daysName.toString().length() - 1) : "");
        }

        return s;
    }

    // Read contact functionality code are below
    private void gotoOpenContactScreen() {
        // Sets the allow-reset-admin-info flag before leaving for the picker; an OK pick that
        // returns data clears it again in onActivityResult.
        appStorage.setAllowResetAdminInfo(true);
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(contactPickerIntent, REQUEST_CONTACT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // OK results are handled by request code. Among other results, only the SMS permission
        // request is handled, by unticking the box and disabling the phone row.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CONTACT_CODE: {
                    if (data != null) {

                        appStorage.setAllowResetAdminInfo(false);
                        Uri result = data.getData();
                        if (result != null) {
                            // The picked contact URI ends in the contact id, which selects that
                            // contact's rows in the phone table. The first row's number fills the
                            // phone field.
                            String id = result.getLastPathSegment();
                            if (id != null && id.trim().length() > 0) {
                                Cursor cursorPhone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id},
                                        null);
                                if (cursorPhone != null && cursorPhone.getCount() > 0) {
                                    cursorPhone.moveToFirst();
                                    String number = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                                    cursorPhone.close();
                                    edtPhone.setText(number);

                                }
                            }
                        }
                    }
                    break;
                }
                case REQUEST_CONTACT_PERMISSION_CODE: {
                    // OK from the permission screen means contacts may be read, so the picker
                    // opens.
                    gotoOpenContactScreen();
                    break;
                }
                case REQUEST_PHONE_PERMISSION_CODE: {
                    // SMS permission was granted, so the phone field and contact button become
                    // usable and the row is shown at full opacity.
                    edtPhone.setEnabled(true);
                    btnContact.setEnabled(true);
                    rlPhoneNumber.setAlpha(1);
                    break;
                }
            }
        } else if (requestCode == REQUEST_PHONE_PERMISSION_CODE) {
            // Unticking here also fires the checkbox listener's unticked branch, which clears the
            // phone text.
            chkPhoneNo.setChecked(false);
            edtPhone.setEnabled(false);
            btnContact.setEnabled(false);
            rlPhoneNumber.setAlpha(0.5f);
        }
    }

    @Override
    public void closeKeyBoard() {
        // Hides the soft keyboard for the focused view. With nothing focused there is no window
        // token to pass, so nothing happens.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
