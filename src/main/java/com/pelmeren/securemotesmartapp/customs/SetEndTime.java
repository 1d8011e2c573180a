/*
 * Turns a button into an end-time field. A click, or a call to openTimeDialog from SetEndDate,
 * opens a 12-hour time picker seeded from a shared Calendar. The chosen hour and minute are
 * written into that Calendar and shown on the button through the given format, and the start
 * Calendar is taken from a SetTime when this object is built.
 */
package com.pelmeren.securemotesmartapp.customs;

import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.pelmeren.securemotesmartapp.listeners.CloseKeyBoardListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SetEndTime implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {
    private Button editText;
    private Calendar myCalendar;
    private Context ctx;
    /**
     * Same Calendar object the SetTime held at construction; a later setMyCalendar on that SetTime
     * is not seen here.
     */
    private Calendar startCalendar;
    private CloseKeyBoardListener listener;
    private SimpleDateFormat formateTime;

    public Calendar getMyCalendar() {
        return myCalendar;
    }

    public void setMyCalendar(Calendar myCalendar) {
        this.myCalendar = myCalendar;
    }

    public SetEndTime(Button editText, Context ctx, Calendar myCalendar, SetTime setTime, CloseKeyBoardListener listener, SimpleDateFormat formateTime) {
        this.editText = editText;
        // Registering here wires the button as soon as the object is built.
        this.editText.setOnClickListener(this);
        this.myCalendar = myCalendar;
        this.ctx = ctx;
        this.startCalendar = setTime.getMyCalendar();
        this.listener = listener;
        this.formateTime = formateTime;
    }

    @Override
    public void onClick(View v) {
        listener.closeKeyBoard();
        openTimeDialog();
    }

    public void openTimeDialog() {
        int hour = myCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = myCalendar.get(Calendar.MINUTE);
        // false asks for a 12-hour picker with AM/PM.
        new TimePickerDialog(ctx, this, hour, minute, false).show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        int startHour = startCalendar.get(Calendar.HOUR_OF_DAY);
        int startMinute = startCalendar.get(Calendar.MINUTE);
        // Only hour and minute change; the date and seconds in the Calendar stay as they were.
        myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        myCalendar.set(Calendar.MINUTE, minute);
        String set = "";
        if (hourOfDay > 12) {
            hourOfDay -= 12;
            set = "PM";
        } else if (hourOfDay == 0) {
            hourOfDay += 12;
            set = "AM";
        } else if (hourOfDay == 12)
            set = "PM";
        else
            set = "AM";

        String min = "";
        if (minute < 10)
            min = "0" + minute;
        else
            min = String.valueOf(minute);

        String aTime = (hourOfDay < 10 ? "0" + hourOfDay : hourOfDay) + ":" + min + " " + set;
        // The text comes from formateTime applied to the whole Calendar, e.g. a pattern of "hh:mm
        // a" with 13:05 gives "01:05 PM".
        editText.setText(formateTime.format(myCalendar.getTime()));
    }
}
