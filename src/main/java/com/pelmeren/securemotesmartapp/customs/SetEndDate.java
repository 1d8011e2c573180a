/*
 * Works like SetDate, but for an end date. The picker is seeded from its own shared Calendar, the
 * pick is written back and shown formatted on the button, and the SetEndTime picker opens next.
 * The earliest selectable date comes from the start Calendar held by the given SetDate.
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

public class SetEndDate implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    private Button editText;
    private Calendar myCalendar;
    private Context ctx;
    private SetEndTime setTime;
    private SetDate setFromDate;
    private CloseKeyBoardListener listener;
    private SimpleDateFormat formateDateAMPM;

    public Calendar getMyCalendar() {
        return myCalendar;
    }

    public void setMyCalendar(Calendar myCalendar) {
        this.myCalendar = myCalendar;
    }

    public SetEndDate(Button editText, Context ctx, SetEndTime setTime, Calendar myCalendar, SetDate setFromDate, CloseKeyBoardListener listener, SimpleDateFormat formateDateAMPM) {
        this.editText = editText;
        // Registering here wires the button as soon as the object is built.
        this.editText.setOnClickListener(this);
        this.myCalendar = myCalendar;
        this.ctx = ctx;
        this.setTime = setTime;
        this.setFromDate = setFromDate;
        this.listener = listener;
        this.formateDateAMPM = formateDateAMPM;
    }

    @Override
    public void onClick(View v) {
        listener.closeKeyBoard();
        int day = myCalendar.get(Calendar.DAY_OF_MONTH);
        int month = myCalendar.get(Calendar.MONTH);
        int year = myCalendar.get(Calendar.YEAR);
        DatePickerDialog datePickerDialog = new DatePickerDialog(ctx, this, year, month, day);
        // The end date may not be earlier than the start date
        datePickerDialog.getDatePicker().setMinDate(setFromDate.getMyCalendar().getTimeInMillis() - 1000);
        datePickerDialog.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, monthOfYear);
        // Only the date fields change, so the end time of day is kept until SetEndTime sets it.
        myCalendar.set(Calendar.DATE, dayOfMonth);
        editText.setText(formateDateAMPM.format(myCalendar.getTime()));
        setTime.openTimeDialog();
    }

}
