/*
 * Reuses a 24-hour TimePickerDialog to pick the hours and minutes of a duration from the "millis"
 * argument. The chosen length is returned in milliseconds, with no calendar or time zone involved.
 */
package ru.rt.audioconference.ui.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.TimePicker;

import ru.rt.audioconference.util.TimeUtils;

/**
 * Picks a duration as hours and minutes; the value is a length in milliseconds, not a time.
 */
public class DurationPickerFragment extends PickerFragment implements TimePickerDialog.OnTimeSetListener {

    public static DurationPickerFragment newInstance(long millis) {
        return withMillis(new DurationPickerFragment(), millis);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read straight from the arguments instead of through getCalendar, so no time-zone shift
        // is applied to a length.
        long duration = getArguments().getLong("millis");
        TimePickerDialog dialog = new TimePickerDialog(getActivity(), this,
                TimeUtils.getHours(duration), TimeUtils.getMinutes(duration), true);
        dialog.setTitle("Продолжительность");
        return dialog;
    }

    @Override
    public void onTimeSet(TimePicker view, int hours, int minutes) {
        // For example, 1 h 30 min gives 3 600 000 + 1 800 000 = 5 400 000 ms; the long constants
        // keep the multiplication in long.
        sendResult(hours * DateUtils.HOUR_IN_MILLIS + minutes * DateUtils.MINUTE_IN_MILLIS);
    }
}
