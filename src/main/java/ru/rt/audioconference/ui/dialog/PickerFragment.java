package ru.rt.audioconference.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

import ru.rt.audioconference.util.TimeUtils;

/**
 * Common part of the pickers: the start value travels as "millis", and a confirmed value goes to
 * the target fragment's onActivityResult with result code 1 and a "millis" extra. Cancel sends
 * nothing.
 */
abstract class PickerFragment extends DialogFragment {

    /**
     * Returns the same fragment, so newInstance can return the call directly.
     */
    static <T extends PickerFragment> T withMillis(T fragment, long millis) {
        Bundle args = new Bundle();
        args.putLong("millis", millis);
        fragment.setArguments(args);
        return fragment;
    }

    Calendar getCalendar() {
        // the form shows times in the user's chosen zone, so the pickers do too
        Calendar calendar = Calendar.getInstance(TimeUtils.getTimeZone());
        // The start value is read from "millis" on every call, so each caller gets a fresh
        // Calendar.
        calendar.setTimeInMillis(getArguments().getLong("millis"));
        return calendar;
    }

    void sendResult(long millis) {
        // setTargetFragment must be called before showing; with no target, this throws. Result
        // code 1 is the only one sent.
        getTargetFragment().onActivityResult(getTargetRequestCode(), 1, new Intent().putExtra("millis", millis));
    }
}
