/*
 * Builds one dialog with a DatePicker and a 24-hour TimePicker, both set from the "millis"
 * argument in the user's time zone. OK rebuilds a calendar from the argument and overwrites the
 * date, hour and minute with the pickers' values. Seconds and milliseconds of the start value are
 * kept. Cancel closes the dialog without a result.
 */
package ru.rt.audioconference.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Picks the date and the time of day in one dialog (tablets).
 */
public class DateTimePickerFragment extends PickerFragment {

    public static DateTimePickerFragment newInstance(long millis) {
        return withMillis(new DateTimePickerFragment(), millis);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = getCalendar();
        // Both pickers are final so the OK listener can read their values after the user edits
        // them.
        final DatePicker datePicker = new DatePicker(getActivity());
        // without the calendar view the time picker beside it keeps room for its minutes
        datePicker.setCalendarViewShown(false);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        final TimePicker timePicker = new TimePicker(getActivity());
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        // A LinearLayout is horizontal by default, so the date and time pickers sit side by side.
        LinearLayout layout = new LinearLayout(getActivity());
        layout.addView(datePicker);
        layout.addView(timePicker);

        return new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A fresh calendar is built from the argument instead of reusing the one
                        // above, so only the fields set next change.
                        Calendar picked = getCalendar();
                        // This five-argument set leaves seconds and milliseconds as they were in
                        // the start value.
                        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                        sendResult(picked.getTimeInMillis());
                    }
                })
                .setNegativeButton("Отмена", null)
                .create();
    }
}
