/*
 * Opens a DatePickerDialog at the date of the "millis" argument in the user's time zone. onDateSet
 * writes the chosen year, month and day over a calendar built from that same value, so hour,
 * minute and second survive.
 */
package ru.rt.audioconference.ui.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Picks the date; the time of day of the given value is kept.
 */
public class DatePickerFragment extends PickerFragment implements DatePickerDialog.OnDateSetListener {

    public static DatePickerFragment newInstance(long millis) {
        return withMillis(new DatePickerFragment(), millis);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = getCalendar();
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar calendar = getCalendar();
        // Month is zero-based, like the Calendar.MONTH value the dialog was opened with.
        calendar.set(year, month, day);
        sendResult(calendar.getTimeInMillis());
    }
}
