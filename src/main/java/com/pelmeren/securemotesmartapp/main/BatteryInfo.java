/*
 * Shows details of a device's current and previous battery, decoded from the raw byte array
 * returned by Utils.getDeviceData(). onCreate calls initScreen first, because the device name it
 * checks sets isNewKeeler. That flag picks the byte layout parseBatteryData reads, and the labels
 * and number formats displayBatteryInfo writes. parseBatteryData fills an SRDeviceBatteryInfo and
 * shows the optional reset counters; displayBatteryInfo then copies the model into the views and
 * picks icons through showBattery. A battery at 11 to 20 percent makes its icon flash once a
 * second, using a Handler and Runnable pair that blinkingLowBattery restarts or stops from
 * onResume and onPause.
 */
package com.pelmeren.securemotesmartapp.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.model.SRDeviceBatteryInfo;

/**
 * Holds view references looked up once, the parsed model and the blink state. isNewKeeler must be
 * settled before any parsing or display, because both read it to choose byte offsets and text
 * formats.
 */
@SuppressWarnings("deprecation")
public class BatteryInfo extends BaseActivity {

    /**
     * Labels for both batteries. The two life heading views of each battery get new text in
     * initScreen for the new layout, and the reset counter title and value stay null until
     * intResetCount looks them up.
     */
    private TextView txt_back = null, txtcurrent_battery_type = null, txtcurrent_battery_life = null, txtcurrent_battery_life_remaining_voltage = null,
            txtcurrent_battery_life_value = null, txt_prebattery_type = null, txt_prebattery_life_value = null, txtcurrent_total_operation_value = null,
            txtcurrent_battery_life_remaining_value = null, txtprevious_battery_life = null, txtprevious_battery_life_remaining_voltage = null,
            txt__prebattery_life_remaining_value = null, txt_pretotal_operation_value = null, txtbatteryinfoscreen_reset_counter_title=null,txtbatteryinfoscreen_reset_counter_value=null;
    /**
     * Looked up only by displayPicResetCount, and only when the PIC counter byte is not negative.
     */
    private TextView txtbatteryinfoscreen_reset_counter_value_pic=null,txtbatteryinfoscreen_reset_counter_title_pic=null;
    /**
     * Rows around the two reset counters, made visible only when a counter is shown.
     */
    private RelativeLayout relreset_counter = null,relreset_counter_pic= null;
    /**
     * Battery icons set by showBattery and later swapped by the blink runnable while a low level
     * is flagged.
     */
    private ImageView imgcurret_Battery = null, imgpre_Battery = null;
    private SecuRemoteSmartApp appStorage = null;

    /**
     * Replaced by parseBatteryData's local model only when the data array is not null; otherwise
     * the empty model from onCreate is displayed.
     */
    private SRDeviceBatteryInfo batteryInfoModel = null;
    /**
     * True when the device name selects the newer byte layout, which has a single voltage byte and
     * reset counters, instead of the 28 byte layout with remaining life.
     */
    private boolean isNewKeeler = false;
    /**
     * -1 marks the counter as not read, so intResetCount keeps its views hidden; any parsed value
     * is 0 or more.
     */
    private int resetCounter=-1;

    /**
     * The _0 flags record whether an icon currently shows battery_0, so the next tick switches to
     * battery_20. The Blinking flags are set by displayBatteryInfo for levels from 11 to 20 and
     * gate every tick.
     */
    public boolean isPreviousLowBattery_0 = false, isCurrentLowBattery_0 = false, isCurrentLowBatteryBlinking = false,
            isPreviousLowBatteryBlinking = false;

    /**
     * Created while the activity is built on the main thread, so posted callbacks run on the UI
     * thread and may touch views.
     */
    private Handler lowBatteryHandler = new Handler();
    /**
     * Each tick swaps every flagged icon between battery_0 and battery_20. Because the _0 flags
     * start false, the first tick shows battery_0, replacing the battery_10 or battery_20 icon
     * that showBattery chose.
     */
    private Runnable lowBatteryrunnable = new Runnable() {
        public void run() {

            /* Invert the batter symbol icon for Low Battery */
            if (imgcurret_Battery != null && isCurrentLowBatteryBlinking) {
                if (isCurrentLowBattery_0) {
                    isCurrentLowBattery_0 = false;
                    imgcurret_Battery.setImageResource(R.drawable.battery_20);
                } else {
                    isCurrentLowBattery_0 = true;
                    imgcurret_Battery.setImageResource(R.drawable.battery_0);
                }
            }

            if (imgpre_Battery != null && isPreviousLowBatteryBlinking) {
                if (isPreviousLowBattery_0) {
                    isPreviousLowBattery_0 = false;
                    imgpre_Battery.setImageResource(R.drawable.battery_20);
                } else {
                    isPreviousLowBattery_0 = true;
                    imgpre_Battery.setImageResource(R.drawable.battery_0);
                }
            }

            // Reschedules through blinkingLowBattery, which first removes any pending copy, so
            // only one tick is ever queued. The loop ends when onPause calls it with false or both
            // Blinking flags are false.
            blinkingLowBattery(true);
        }

    };

    /**
     * Builds the screen in a fixed order: find views and decide the layout, parse the shared
     * bytes, display them, then clear the shared data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler every time this activity is created, so
        // uncaught errors on any thread go to this ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(BatteryInfo.this));
        setContentView(R.layout.battery_info);
        // Must run before parseBatteryData, since it sets isNewKeeler, which decides every byte
        // offset read there.
        initScreen();
        batteryInfoModel = new SRDeviceBatteryInfo();
        parseBatteryData(Utils.getDeviceData());
        displayBatteryInfo();
        // The bytes have already been copied into batteryInfoModel, so the shared data is cleared
        // right after parsing.
        Utils.setDeviceData(null);

        if (SecuRemoteSmart.BDA != null) {
            SecuRemoteSmart.opeType = "";
        }
    }

    /**
     * Writes the model into the views in two mirrored halves, current and then previous. Each half
     * branches on battery type 0, 1 or 2, or on absence. A type outside 0 to 2 on a present
     * battery matches no branch, so those views keep their layout text. Blinking starts at the end
     * if either half flagged a low level.
     */
    private void displayBatteryInfo() {
        if (batteryInfoModel != null && batteryInfoModel.isIscBattery()) {

            // Type 0, labelled Alkaline. The icon is made visible only for a level above 0, but
            // showBattery still picks its image.
            if (batteryInfoModel.getIscBatteryType() == 0) {
                String type = "Alkaline";
                if (batteryInfoModel.getIscBatteryLife() > 0) {
                    imgcurret_Battery.setVisibility(View.VISIBLE);
                }

                showBattery(batteryInfoModel.getIscBatteryLife(), true);

                // Only levels 11 to 20 blink; for example 15 blinks, while 10 stays a steady
                // battery_10 icon.
                if ((batteryInfoModel.getIscBatteryLife() > 10) && (batteryInfoModel.getIscBatteryLife() < 21)) {
                    isCurrentLowBatteryBlinking = true;

                }

                // For a level of 45 this produces "Alkaline 45%".
                type += (" " + batteryInfoModel.getIscBatteryLife() + "%");
                txtcurrent_battery_type.setText(type);

                // In the old layout a stored 0 means no reading, so it is shown as "-" instead of
                // 0.
                if (!isNewKeeler) {
                    if (batteryInfoModel.getIscTotalLife() == 0) {
                        txtcurrent_battery_life_value.setText("-");
                    } else {
                        txtcurrent_battery_life_value.setText("" + batteryInfoModel.getIscTotalLife());
                    }

                    if (batteryInfoModel.getIscRemainingLife() == 0) {
                        txtcurrent_battery_life_remaining_value.setText("-");
                    } else {
                        txtcurrent_battery_life_remaining_value.setText("" + batteryInfoModel.getIscRemainingLife());
                    }
                } else {
                    // In the new layout total life is printed as stored, including 0.
                    txtcurrent_battery_life_value.setText("" + batteryInfoModel.getIscTotalLife());
                    /* Round off battery life remaining voltage */
                    if (batteryInfoModel.getIscRemainingLife() > 0) {
                        // The voltage byte counts tenths of a volt, so a raw 36 prints as "3.60".
                        // String.format uses the default locale, so the separator may be a comma.
                        txtcurrent_battery_life_remaining_value.setText(String.format("%.02f",
                                ((float) batteryInfoModel.getIscRemainingLife() / 10f)));
                    } else {
                        // A zero reading prints through float conversion as "0.0" rather than "-".
                        float v = batteryInfoModel.getIscRemainingLife();
                        txtcurrent_battery_life_remaining_value.setText("" + v);
                    }
                }

                txtcurrent_total_operation_value.setText("" + String.valueOf(batteryInfoModel.getIscNumberOperation()));

            } else if (batteryInfoModel.getIscBatteryType() == 1) {
                // Lithium does not check isNewKeeler, so in the new layout the voltage byte is
                // printed raw; 36 shows as 36, not 3.60.
                String type = "Lithium";
                if (batteryInfoModel.getIscBatteryLife() > 0) {
                    imgcurret_Battery.setVisibility(View.VISIBLE);
                }
                showBattery(batteryInfoModel.getIscBatteryLife(), true);

                if ((batteryInfoModel.getIscBatteryLife() > 10) && (batteryInfoModel.getIscBatteryLife() < 21)) {
                    isCurrentLowBatteryBlinking = true;

                }

                type += (" " + batteryInfoModel.getIscBatteryLife() + "%");
                txtcurrent_battery_type.setText(type);

                if (batteryInfoModel.getIscTotalLife() == 0) {
                    txtcurrent_battery_life_value.setText("-");
                } else {
                    txtcurrent_battery_life_value.setText("" + batteryInfoModel.getIscTotalLife());
                }

                if (batteryInfoModel.getIscRemainingLife() == 0) {
                    txtcurrent_battery_life_remaining_value.setText("-");
                } else {
                    txtcurrent_battery_life_remaining_value.setText("" + batteryInfoModel.getIscRemainingLife());
                }

                txtcurrent_total_operation_value.setText("" + batteryInfoModel.getIscNumberOperation());

            } else if (batteryInfoModel.getIscBatteryType() == 2) {
                // Mains has no charge level, so the icon is hidden and the type text carries no
                // percentage.
                imgcurret_Battery.setVisibility(View.INVISIBLE);
                txtcurrent_battery_type.setText("Mains");
                if (!isNewKeeler) {
                    txtcurrent_battery_life_value.setText("-");
                    txtcurrent_battery_life_remaining_value.setText("-");

                } else {
                    txtcurrent_battery_life_value.setText("" + batteryInfoModel.getIscTotalLife());
                    /* Round off battery life remaining voltage */
                    if (batteryInfoModel.getIscRemainingLife() > 0) {
                        txtcurrent_battery_life_remaining_value.setText(String.format("%.02f",
                                ((float) batteryInfoModel.getIscRemainingLife() / 10f)));
                    } else {
                        float v = batteryInfoModel.getIscRemainingLife();
                        txtcurrent_battery_life_remaining_value.setText("" + v);
                    }
                }
                // The operation count is shown for mains in both layouts.
                txtcurrent_total_operation_value.setText("" + batteryInfoModel.getIscNumberOperation());
            }

        } else {
            /* Current battery is not available. */
            isCurrentLowBatteryBlinking = false;
            // Reached when the model says no current battery (type byte -1). The dashes overwrite
            // any layout text and the blink flag is cleared.
            imgcurret_Battery.setVisibility(View.INVISIBLE);
            txtcurrent_battery_type.setText("-    ");
            txtcurrent_battery_life_value.setText("-");
            txtcurrent_battery_life_remaining_value.setText("-");
            txtcurrent_total_operation_value.setText("-");
        }

        // Previous battery: mirrors the current branch using the Isp fields, the imgpre_Battery
        // icon and the previous labels.
        if (batteryInfoModel != null && batteryInfoModel.isIspBattery()) {
            if (batteryInfoModel.getIspBatteryType() == 0) {
                String type = "Alkaline";

                if (batteryInfoModel.getIspBatteryLife() > 0) {
                    imgpre_Battery.setVisibility(View.VISIBLE);
                }

                showBattery(batteryInfoModel.getIspBatteryLife(), false);

                if ((batteryInfoModel.getIspBatteryLife() > 10) && (batteryInfoModel.getIspBatteryLife() < 21)) {
                    isPreviousLowBatteryBlinking = true;

                }

                type += (" " + batteryInfoModel.getIspBatteryLife() + "%");
                txt_prebattery_type.setText(type);

                if (!isNewKeeler) {
                    if (batteryInfoModel.getIspTotalLife() == 0) {
                        txt_prebattery_life_value.setText("-");
                    } else {
                        txt_prebattery_life_value.setText("" + String.valueOf(batteryInfoModel.getIspTotalLife()));
                    }

                    if (batteryInfoModel.getIspRemainingLife() == 0) {
                        txt__prebattery_life_remaining_value.setText("-");
                    } else {
                        txt__prebattery_life_remaining_value.setText("" + String.valueOf(batteryInfoModel.getIspRemainingLife()));
                    }
                } else {
                    txt_prebattery_life_value.setText("" + String.valueOf(batteryInfoModel.getIspTotalLife()));
                    /* Round off battery life remaining voltage */
                    if (batteryInfoModel.getIspRemainingLife() > 0) {
                        txt__prebattery_life_remaining_value.setText(String.format("%.02f",
                                ((float) batteryInfoModel.getIspRemainingLife() / 10f)));
                    } else {
                        float v = batteryInfoModel.getIspRemainingLife();
                        txt__prebattery_life_remaining_value.setText("" + v);
                    }
                }

                txt_pretotal_operation_value.setText("" + String.valueOf(batteryInfoModel.getIspNumberOperation()));
            } else if (batteryInfoModel.getIspBatteryType() == 1) {
                String type = "Lithium";
                if (batteryInfoModel.getIspBatteryLife() > 0) {
                    imgpre_Battery.setVisibility(View.VISIBLE);
                }
                showBattery(batteryInfoModel.getIspBatteryLife(), false);
                if ((batteryInfoModel.getIspBatteryLife() > 10) && (batteryInfoModel.getIspBatteryLife() < 21)) {
                    isPreviousLowBatteryBlinking = true;

                }

                type += (" " + batteryInfoModel.getIspBatteryLife() + "%");
                txt_prebattery_type.setText(type);

                if (batteryInfoModel.getIspTotalLife() == 0) {
                    txt_prebattery_life_value.setText("-");
                } else {
                    txt_prebattery_life_value.setText("" + batteryInfoModel.getIspTotalLife());
                }

                if (batteryInfoModel.getIspRemainingLife() == 0) {
                    txt__prebattery_life_remaining_value.setText("-");
                } else {
                    txt__prebattery_life_remaining_value.setText("" + batteryInfoModel.getIspRemainingLife());
                }

                txt_pretotal_operation_value.setText("" + String.valueOf(batteryInfoModel.getIspNumberOperation()));
            } else if (batteryInfoModel.getIspBatteryType() == 2) {
                imgpre_Battery.setVisibility(View.INVISIBLE);
                txt_prebattery_type.setText("Mains");
                if (!isNewKeeler) {
                    txt_prebattery_life_value.setText("-");
                    txt__prebattery_life_remaining_value.setText("-");
                } else {
                    txt_prebattery_life_value.setText("" + String.valueOf(batteryInfoModel.getIspTotalLife()));
                    /* Round off battery life remaining voltage */
                    if (batteryInfoModel.getIspRemainingLife() > 0) {
                        txt__prebattery_life_remaining_value.setText(String.format("%.02f",
                                ((float) batteryInfoModel.getIspRemainingLife() / 10f)));
                    } else {
                        float v = batteryInfoModel.getIspRemainingLife();
                        txt__prebattery_life_remaining_value.setText("" + v);
                    }
                }
                // Unlike the other branches, no empty string is prepended here; the text is the
                // same.
                txt_pretotal_operation_value.setText(String.valueOf(batteryInfoModel.getIspNumberOperation()));
            }
        } else {
            /* Previous battery is not available. */
            isPreviousLowBatteryBlinking = false;
            // No previous battery is reported only in the new layout (byte 11 equal to -1). In the
            // old layout parseBatteryData always marks a previous battery as present.
            imgpre_Battery.setVisibility(View.INVISIBLE);
            txt_prebattery_type.setText("-    ");
            txt_prebattery_life_value.setText("-");
            txt__prebattery_life_remaining_value.setText("-");
            txt_pretotal_operation_value.setText("-");
        }

        // Starts the first one second tick here; onResume calls it again later, but the removal
        // inside blinkingLowBattery prevents a second queued tick.
        if (isCurrentLowBatteryBlinking || isPreviousLowBatteryBlinking) {
            blinkingLowBattery(true);
        }
    }

    /**
     * Looks up the fixed views, wires the back label and decides isNewKeeler from
     * SecuRemoteSmart.home_screen_device_name. If the name is null the flag stays false and the
     * old layout is used.
     */
    private void initScreen() {
        appStorage = (SecuRemoteSmartApp) getApplicationContext();
        txt_back = (TextView) findViewById(com.pelmeren.securemotesmartapp.R.id.batteryinfo_screen_backscreen);
        txtcurrent_battery_type = (TextView) findViewById(com.pelmeren.securemotesmartapp.R.id.txtbatteryinfoscreen_battery_type);
        txtcurrent_battery_life_value = (TextView) findViewById(com.pelmeren.securemotesmartapp.R.id.txtbatteryinfoscreen_battery_life_value);
        txtcurrent_battery_life_remaining_value = (TextView) findViewById(com.pelmeren.securemotesmartapp.R.id.txtbatteryinfoscreen_battery_life_remaining_value);
        txtcurrent_battery_life = (TextView) findViewById(com.pelmeren.securemotesmartapp.R.id.txtbatteryinfoscreen_battery_life);
        txtcurrent_battery_life_remaining_voltage = (TextView) findViewById(com.pelmeren.securemotesmartapp.R.id.txtbatteryinfoscreen_battery_Remaining_life);
        txtprevious_battery_life = (TextView) findViewById(com.pelmeren.securemotesmartapp.R.id.txtbatteryinfoscreen_prebattery_life);
        txtprevious_battery_life_remaining_voltage = (TextView) findViewById(com.pelmeren.securemotesmartapp.R.id.txtbatteryinfoscreen_prebattery_Remaining_life);
        txtcurrent_total_operation_value = (TextView) findViewById(com.pelmeren.securemotesmartapp.R.id.txtbatteryinfoscreen_total_operation_value);
        imgcurret_Battery = (ImageView) findViewById(com.pelmeren.securemotesmartapp.R.id.batteryinfoscreen_battery_symbol);
        txt_prebattery_type = (TextView) findViewById(com.pelmeren.securemotesmartapp.R.id.txtbatteryinfoscreen_prebattery_type);
        txt_prebattery_life_value = (TextView) findViewById(com.pelmeren.securemotesmartapp.R.id.txtbatteryinfoscreen_prebattery_life_value);
        txt__prebattery_life_remaining_value = (TextView) findViewById(com.pelmeren.securemotesmartapp.R.id.txtbatteryinfoscreen_prebattery_life_remaining_value);
        txt_pretotal_operation_value = (TextView) findViewById(com.pelmeren.securemotesmartapp.R.id.txtbatteryinfoscreen_pretotal_operation_value);
        imgpre_Battery = (ImageView) findViewById(com.pelmeren.securemotesmartapp.R.id.batteryinfoscreen_prebattery_symbol);

        // The back label only closes the activity, the same as onBackPressed.
        txt_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        /* set status is new keeler for display remaining battery life exact voltage */
        if (SecuRemoteSmart.home_screen_device_name != null) {
            // Any name starting with one of these prefixes always uses the new layout, regardless
            // of software version.
            if (SecuRemoteSmart.home_screen_device_name.startsWith("RAS")
                    || (SecuRemoteSmart.home_screen_device_name.startsWith("SRD-11"))
                    || (SecuRemoteSmart.home_screen_device_name.startsWith("SRD-22"))
                    || (SecuRemoteSmart.home_screen_device_name.startsWith("SRD-33"))
                    || (SecuRemoteSmart.home_screen_device_name.startsWith("SAF-11"))
                    || (SecuRemoteSmart.home_screen_device_name.startsWith("SAF-22"))
                    || (SecuRemoteSmart.home_screen_device_name.startsWith("PDQ-00"))) {
                isNewKeeler = true;
            } else {
                /* For DOOR-33 */
                if ((SecuRemoteSmart.home_screen_device_name.startsWith("DOOR-33")) && (SecuRemoteSmart.BDA != null)) {
                    // DOOR-33 names use the new layout only when SecuRemoteSmart.BDA exists and
                    // checksoftwareVer() returns true; without BDA the flag stays false.
                    isNewKeeler = SecuRemoteSmart.BDA.checksoftwareVer();
                }
            }
        }

        // The chosen layout is written to the log file and the debug log, so decoding problems can
        // be traced to it.
        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BatteryInfo",
                "Is new keeler? = " + isNewKeeler);
        ApacheUtils.printDebugLog(Log.DEBUG, "is new keeler battery info " + isNewKeeler);

        // The new layout reports hours used and a voltage instead of total and remaining life, so
        // both headings of each battery are retitled.
        if (isNewKeeler) {
            /* set text for total hour used for new keelers */
            txtcurrent_battery_life.setText(R.string.totalhourused);
            txtcurrent_battery_life_remaining_voltage.setText(R.string.batteryvoltage);
            txtprevious_battery_life.setText(R.string.totalhourused);
            txtprevious_battery_life_remaining_voltage.setText(R.string.batteryvoltage);
        }
    }

    /**
     * Shows the reset counter row only once parseBatteryData has stored a value of 0 or more; with
     * the -1 default nothing is looked up or shown.
     */
    private void intResetCount(){
        if(resetCounter>=0){
            txtbatteryinfoscreen_reset_counter_title = (TextView) findViewById(com.pelmeren.securemotesmartapp.R.id.txtbatteryinfoscreen_reset_counter_title);
            txtbatteryinfoscreen_reset_counter_title.setVisibility(View.VISIBLE);
            relreset_counter = (RelativeLayout) findViewById(com.pelmeren.securemotesmartapp.R.id.relreset_counter);
            relreset_counter.setVisibility(View.VISIBLE);
            txtbatteryinfoscreen_reset_counter_value = (TextView) findViewById(com.pelmeren.securemotesmartapp.R.id.txtbatteryinfoscreen_reset_counter_value);
            txtbatteryinfoscreen_reset_counter_value.setText(""+resetCounter);
        }
    }

    /**
     * Decodes the battery bytes into a fresh SRDeviceBatteryInfo, then stores it in
     * batteryInfoModel. New layout: current type 0, level 1, total 2 to 5, operations 6 to 9,
     * voltage 10; previous type 11, level 12, total 13 to 16, operations 17 to 20, voltage 21;
     * reset counter 22 to 23; PIC counter 24. Old layout: current type 0, level 1, total 2 to 5,
     * remaining 6 to 9, operations 10 to 13; previous type 14, level 15, total 16 to 19, remaining
     * 20 to 23, operations 24 to 27.
     */
    private void parseBatteryData(byte[] data) {
        /* Reset counter is stored in bytes 22 and 23 */
        if (isNewKeeler && data != null && data.length > 23) {
            // Requires more than 23 bytes. The two bytes are turned into hex text by
            // Utils.byteArrayToHex and parsed base 16, with byte 22 as the high part.
            byte[] resetcountbyte = new byte[2];
            resetcountbyte[0] = data[22];
            resetcountbyte[1] = data[23];
            String resetCountstr = Utils.byteArrayToHex(resetcountbyte);
            resetCounter = Integer.parseInt(resetCountstr,16);
            if(resetCounter>0)
                resetCounter=resetCounter/256;
            intResetCount();
        }


        /* PIC reset counter */
        if(isNewKeeler && data != null && data.length>24) {
            // The byte is signed, so stored values above 127 arrive negative and
            // displayPicResetCount leaves the PIC counter hidden.
            int picResetCount = data[24];
            displayPicResetCount(picResetCount);
        }

        // Null data skips all parsing, so batteryInfoModel keeps the empty model created in
        // onCreate.
        if (data == null) {
            return;
        }

        // Each battery counts as present unless its type byte is -1; an unknown type leaves the
        // type unset but still counts as present.
        boolean isCheckMorec = true;
        boolean isCheckMorep = true;
        int index = 0;
        SRDeviceBatteryInfo batterymode = new SRDeviceBatteryInfo();

        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BatteryInfo",
                "Current - Battery Type = " + data[0]);

        if (data[0] == 0) {
            batterymode.setIscBatteryType(0);

            // Bytes are signed, so a level byte above 127 is negative and is stored as 0, like an
            // explicit 0.
            if (data[1] > 0) {
                batterymode.setIscBatteryLife(data[1]);
            } else {
                batterymode.setIscBatteryLife(0);
            }
        } else if (data[0] == 1) {
            batterymode.setIscBatteryType(1);

            if (data[1] > 0) {
                batterymode.setIscBatteryLife(data[1]);
            } else {
                batterymode.setIscBatteryLife(0);
            }
        } else if (data[0] == 2) {
            batterymode.setIscBatteryLife(0);
            batterymode.setIscBatteryType(2);
        } else if (data[0] == -1) {
            // A type byte of -1 marks no current battery, so the life and operation fields below
            // are not read.
            isCheckMorec = false;
        }

        batterymode.setIscBattery(isCheckMorec);
        if (isCheckMorec) {
            // Total life is always at bytes 2 to 5 in both layouts and is decoded by
            // Utils.convertirOctetEnEntierLsb.
            byte[] cTotalLife = new byte[4];
            for (int j = 2; j <= 5; j++) {
                cTotalLife[index] = data[j];
                index++;
            }
            int life = Utils.convertirOctetEnEntierLsb(cTotalLife);
            batterymode.setIscTotalLife(life);
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BatteryInfo",
                    "Current - Total Life = " + life);

            // The old layout has a 4 byte remaining life at 6 to 9, which moves the operation
            // count to 10 to 13.
            if (!isNewKeeler) {
                index = 0;
                byte[] cRemainingLife = new byte[4];
                for (int j = 6; j <= 9; j++) {
                    cRemainingLife[index] = data[j];
                    index++;
                }

                int remainingLife = Utils.convertirOctetEnEntierLsb(cRemainingLife);
                batterymode.setIscRemainingLife(remainingLife);

                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BatteryInfo",
                        "!isNewKeeler: Current - Remaining Life = " + remainingLife);

                index = 0;
                byte[] cNumberOp = new byte[4];
                for (int j = 10; j <= 13; j++) {
                    cNumberOp[index] = data[j];
                    index++;
                }
                int totelOpe = Utils.convertirOctetEnEntierLsb(cNumberOp);

                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BatteryInfo",
                        "!isNewKeeler: Current - Total Operation = " + totelOpe);
                batterymode.setIscNumberOperation(totelOpe);
            } else {
                // The new layout puts the operation count at 6 to 9 and a single voltage byte at
                // 10, which displayBatteryInfo shows in tenths for alkaline and mains.
                index = 0;
                byte[] cNumberOp = new byte[4];
                for (int j = 6; j <= 9; j++) {
                    cNumberOp[index] = data[j];
                    index++;
                }
                int totelOpe = Utils.convertirOctetEnEntierLsb(cNumberOp);

                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BatteryInfo",
                        "Current - Total Operation = " + totelOpe);
                batterymode.setIscNumberOperation(totelOpe);
                batterymode.setIscRemainingLife(data[10]);
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BatteryInfo",
                        "Current - Voltage = " + data[10]);

            }
        }

        // Old previous block starts at byte 14; this branch has no -1 case, so isCheckMorep stays
        // true and the previous fields are always read.
        if (!isNewKeeler) {
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BatteryInfo",
                    "@!isNewKeeler: Previous - Battery Type = " + data[14]);
            if (data[14] == 0) {
                batterymode.setIspBatteryType(0);
                if (data[15] > 0) {
                    batterymode.setIspBatteryLife(data[15]);
                } else {
                    batterymode.setIspBatteryLife(0);
                }
            } else if (data[14] == 1) {
                batterymode.setIspBatteryType(1);
                if (data[15] > 0) {
                    batterymode.setIspBatteryLife(data[15]);
                } else {
                    batterymode.setIspBatteryLife(0);
                }
            } else if (data[14] == 2) {
                batterymode.setIspBatteryType(2);
                batterymode.setIspBatteryLife(0);
            }
        } else {
            // New previous block starts at byte 11, straight after the current voltage byte.
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BatteryInfo",
                    "Previous - Battery Type = " + data[11]);
            if (data[11] == 0) {
                batterymode.setIspBatteryType(0);
                if (data[12] > 0) {
                    batterymode.setIspBatteryLife(data[12]);
                } else {
                    batterymode.setIspBatteryLife(0);
                }
            } else if (data[11] == 1) {
                batterymode.setIspBatteryType(1);
                if (data[12] > 0) {
                    batterymode.setIspBatteryLife(data[12]);
                } else {
                    batterymode.setIspBatteryLife(0);
                }
            } else if (data[11] == 2) {
                batterymode.setIspBatteryType(2);
                batterymode.setIspBatteryLife(0);
            } else if (data[11] == -1) {
                isCheckMorep = false;
            }
        }

        batterymode.setIspBattery(isCheckMorep);
        if (isCheckMorep) {
            // Reads up to byte 27, so in the old layout the array must hold at least 28 bytes.
            if (!isNewKeeler) {
                index = 0;
                byte[] pTotalLife = new byte[4];
                for (int j = 16; j <= 19; j++) {
                    pTotalLife[index] = data[j];
                    index++;
                }
                int life = Utils.convertirOctetEnEntierLsb(pTotalLife);

                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BatteryInfo",
                        "@!isNewKeeler: Previous - Total Life = " + life);

                batterymode.setIspTotalLife(life);
                index = 0;
                byte[] pRemainingLife = new byte[4];
                for (int j = 20; j <= 23; j++) {
                    pRemainingLife[index] = data[j];
                    index++;
                }
                int remainingLife = Utils.convertirOctetEnEntierLsb(pRemainingLife);

                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BatteryInfo",
                        "@!isNewKeeler: Previous - Remaining Life = " + remainingLife);
                batterymode.setIspRemainingLife(remainingLife);
                index = 0;
                byte[] pNumberOp = new byte[4];
                for (int j = 24; j <= 27; j++) {
                    pNumberOp[index] = data[j];
                    index++;
                }
                int totelOpe = Utils.convertirOctetEnEntierLsb(pNumberOp);

                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BatteryInfo",
                        "@!isNewKeeler: Previous - Total Operation = " + totelOpe);

                batterymode.setIspNumberOperation(totelOpe);
            } else {
                // Reads up to byte 21; the reset counters read earlier lie beyond this block.
                index = 0;
                byte[] pTotalLife = new byte[4];

                for (int j = 13; j <= 16; j++) {
                    pTotalLife[index] = data[j];
                    index++;
                }
                int life = Utils.convertirOctetEnEntierLsb(pTotalLife);
                batterymode.setIspTotalLife(life);

                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BatteryInfo",
                        "Previous - Total Life = " + life);

                index = 0;
                byte[] cNumberOp = new byte[4];
                for (int j = 17; j <= 20; j++) {
                    cNumberOp[index] = data[j];
                    index++;
                }
                int totelOpe = Utils.convertirOctetEnEntierLsb(cNumberOp);
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BatteryInfo",
                        "Previous - Total Operation = " + totelOpe);

                batterymode.setIspNumberOperation(totelOpe);
                batterymode.setIspRemainingLife(data[21]);
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BatteryInfo",
                        "Previous - Voltage = " + data[21]);

            }
        }
            // The model is assigned only after both halves are decoded, so displayBatteryInfo
            // never sees a half-filled model.
            batteryInfoModel = batterymode;

    }


    /**
     * Looks up and shows the PIC counter row only for a count of 0 or more; the views stay null
     * otherwise.
     */
    private void displayPicResetCount(int picResetCount){
        if(picResetCount>=0){

            txtbatteryinfoscreen_reset_counter_title_pic= (TextView) findViewById(R.id.txtbatteryinfoscreen_reset_counter_title_pic);
            txtbatteryinfoscreen_reset_counter_title_pic.setVisibility(View.VISIBLE);
            relreset_counter_pic = (RelativeLayout) findViewById(R.id.relreset_counter_pic);
            relreset_counter_pic.setVisibility(View.VISIBLE);
            txtbatteryinfoscreen_reset_counter_value_pic = (TextView) findViewById(R.id.txtbatteryinfoscreen_reset_counter_value_pic);
            txtbatteryinfoscreen_reset_counter_value_pic.setText(""+picResetCount);

        }
    }


    /**
     * Rounds a percentage to the nearest ten, capped at 100, and sets that icon on the current or
     * the previous image. For example 44 plus 5 is 49 and becomes 40; 45 becomes 50; 97 becomes
     * 100. Levels 0 to 4 give battery_0, 5 to 14 battery_10 and 15 to 20 battery_20.
     */
    public void showBattery(int level, boolean isCurrent) {
        int batt_10s = level + 5;
        if (batt_10s > 100)
            batt_10s = 100;
        batt_10s = (batt_10s / 10) * 10;

        // Levels 21 to 30 are forced to the 30 icon, so 24, which would otherwise round to 20,
        // shows battery_30. battery_20 is thus kept for levels of 20 or less, the blinking range.
        if (level > 20 && level <= 30) {
            batt_10s = 30;
        }
        // Every value reaching here is a multiple of ten from 0 to 100 for levels from 0 to 100,
        // so one case always matches.
        switch (batt_10s) {
            case 0:
                if (isCurrent)
                    imgcurret_Battery.setImageResource(R.drawable.battery_0);
                else
                    imgpre_Battery.setImageResource(R.drawable.battery_0);
                break;
            case 10:
                if (isCurrent)
                    imgcurret_Battery.setImageResource(R.drawable.battery_10);
                else
                    imgpre_Battery.setImageResource(R.drawable.battery_10);
                break;
            case 20:
                if (isCurrent)
                    imgcurret_Battery.setImageResource(R.drawable.battery_20);
                else
                    imgpre_Battery.setImageResource(R.drawable.battery_20);
                break;
            case 30:
                if (isCurrent)
                    imgcurret_Battery.setImageResource(R.drawable.battery_30);
                else
                    imgpre_Battery.setImageResource(R.drawable.battery_30);
                break;
            case 40:
                if (isCurrent)
                    imgcurret_Battery.setImageResource(R.drawable.battery_40);
                else
                    imgpre_Battery.setImageResource(R.drawable.battery_40);
                break;
            case 50:
                if (isCurrent)
                    imgcurret_Battery.setImageResource(R.drawable.battery_50);
                else
                    imgpre_Battery.setImageResource(R.drawable.battery_50);
                break;
            case 60:
                if (isCurrent)
                    imgcurret_Battery.setImageResource(R.drawable.battery_60);
                else
                    imgpre_Battery.setImageResource(R.drawable.battery_60);
                break;
            case 70:
                if (isCurrent)
                    imgcurret_Battery.setImageResource(R.drawable.battery_70);
                else
                    imgpre_Battery.setImageResource(R.drawable.battery_70);
                break;
            case 80:
                if (isCurrent)
                    imgcurret_Battery.setImageResource(R.drawable.battery_80);
                else
                    imgpre_Battery.setImageResource(R.drawable.battery_80);
                break;
            case 90:
                if (isCurrent)
                    imgcurret_Battery.setImageResource(R.drawable.battery_90);
                else
                    imgpre_Battery.setImageResource(R.drawable.battery_90);
                break;
            case 100:
                if (isCurrent)
                    imgcurret_Battery.setImageResource(R.drawable.battery_100);
                else
                    imgpre_Battery.setImageResource(R.drawable.battery_100);
                break;
        }
    }

    /**
     * Always cancels any queued tick first, then queues one tick a second later only if starting
     * is asked for and either battery is flagged low. Calling it with false only stops the loop.
     */
    public void blinkingLowBattery(boolean isStartBlinking) {

        if (lowBatteryrunnable != null) {
            lowBatteryHandler.removeCallbacks(lowBatteryrunnable);

        }
        if (isStartBlinking && (isCurrentLowBatteryBlinking || isPreviousLowBatteryBlinking)) {
            lowBatteryHandler.postDelayed(lowBatteryrunnable, (long) 1000);
        }

    }

    /**
     * Restarts blinking on return to the screen, because onPause removed the queued tick;
     * SRAppActive is also reported to the application object.
     */
    @Override
    protected void onResume() {
        super.onResume();
        appStorage.SRAppActive();
        blinkingLowBattery(true);
    }

    /**
     * Stops the blink loop while the screen is not in front, so no ticks run in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        blinkingLowBattery(false);
    }

    /**
     * Closes the screen directly, the same as the back label.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Nothing is released here; the blink callback was already removed in onPause, which runs
     * before destruction.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
