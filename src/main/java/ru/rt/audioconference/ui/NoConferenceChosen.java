/*
 * Shows the fixed layout fragment_no_conference_chosen and has no state, arguments or listeners;
 * newInstance simply calls the constructor.
 */
package ru.rt.audioconference.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.rt.audioconference.R;

public class NoConferenceChosen extends Fragment {
    static NoConferenceChosen newInstance() {
        return new NoConferenceChosen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_conference_chosen, container, false);
    }
}
