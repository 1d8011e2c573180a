/*
 * Turns a button into a start-time field. A click, or SetDate calling openTimeDialog after a date
 * is picked, opens a 12-hour time picker seeded from a shared Calendar. The chosen hour and minute
 * are written into it and shown on the button through the given format, and SetEndTime reads this
 * Calendar through getMyCalendar.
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

public class SetTime implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {
    private Button editText;
    private Calendar myCalendar;
    private Context ctx;
    private CloseKeyBoardListener listener;
    private SimpleDateFormat formateTime;

    public Calendar getMyCalendar() {
        return myCalendar;
    }

    public void setMyCalendar(Calendar myCalendar) {
        this.myCalendar = myCalendar;
    }

    public SetTime(Button editText, Context ctx, Calendar myCalendar, CloseKeyBoardListener listener, SimpleDateFormat formateTime) {
        this.editText = editText;
        // Registering here wires the button as soon as the object is built.
        this.editText.setOnClickListener(this);
        this.myCalendar = myCalendar;
        this.ctx = ctx;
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
        // false asks for a 12-hour picker with AM/PM, seeded with the Calendar's current hour and
        // minute.
        new TimePickerDialog(ctx, this, hour, minute, false).show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Only hour and minute change; the date picked through SetDate stays in the Calendar.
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
        // a" with 0:30 gives "12:30 AM".
        editText.setText(formateTime.format(myCalendar.getTime()));
    }
}
