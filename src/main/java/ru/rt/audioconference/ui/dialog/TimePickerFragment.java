/*
 * Shows a 24-hour time dialog preset to the hour and minute of the calendar that getCalendar
 * returns. On confirmation it sends that calendar to sendResult as epoch milliseconds, with only
 * the hour and minute replaced.
 */
package ru.rt.audioconference.ui.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Picks the time of day in 24-hour form; the date of the given value is kept.
 */
public class TimePickerFragment extends PickerFragment implements TimePickerDialog.OnTimeSetListener {

    public static TimePickerFragment newInstance(long millis) {
        return withMillis(new TimePickerFragment(), millis);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = getCalendar();
        return new TimePickerDialog(getActivity(), this, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        Calendar calendar = getCalendar();
        // Only the hour and minute change; seconds and every other field stay as getCalendar gave
        // them.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        sendResult(calendar.getTimeInMillis());
    }
}
