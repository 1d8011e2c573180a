/*
 * Turns a button into a date field. A click hides the keyboard and opens a date picker seeded from
 * a Calendar shared with the caller. The chosen date is written into that Calendar, shown on the
 * button through the given format, and followed at once by the SetTime time picker, while
 * SetEndDate reads this Calendar as its lower bound.
 */
package com.pelmeren.securemotesmartapp.customs;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.pelmeren.securemotesmartapp.listeners.CloseKeyBoardListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SetDate implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    private Button editText;
    private Calendar myCalendar;
    private Context ctx;
    private SetTime setTime;
    private CloseKeyBoardListener listener;
    private SimpleDateFormat formateDateAMPM;

    public Calendar getMyCalendar() {
        return myCalendar;
    }

    public void setMyCalendar(Calendar myCalendar) {
        this.myCalendar = myCalendar;
    }

    public SetDate(Button editText, Context ctx, SetTime setTime, Calendar myCalendar, CloseKeyBoardListener listener, SimpleDateFormat formateDateAMPM) {
        this.editText = editText;
        // Registering here means constructing the object is enough to wire the button.
        this.editText.setOnClickListener(this);
        this.myCalendar = myCalendar;
        this.ctx = ctx;
        this.setTime = setTime;
        this.listener = listener;
        this.formateDateAMPM = formateDateAMPM;
    }

    @Override
    public void onClick(View v) {
        listener.closeKeyBoard();
        int day = myCalendar.get(Calendar.DAY_OF_MONTH);
        // Calendar months are zero-based like the picker's, so the values pass through unchanged.
        int month = myCalendar.get(Calendar.MONTH);
        int year = myCalendar.get(Calendar.YEAR);
        new DatePickerDialog(ctx, this, year, month, day).show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, monthOfYear);
        // Only year, month and day change; the time of day stays as it was until SetTime sets it.
        myCalendar.set(Calendar.DATE, dayOfMonth);
        editText.setText(formateDateAMPM.format(myCalendar.getTime()));
        setTime.openTimeDialog();
    }

}
