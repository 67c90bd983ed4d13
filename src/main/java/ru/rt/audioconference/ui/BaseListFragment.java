package ru.rt.audioconference.ui;

import android.support.v4.app.ListFragment;

import ru.rt.audioconference.network.CustomSpiceManager;

/**
 * Runs the fragment's requests through a spice manager that lives between onStart and onStop, so
 * no answer reaches a stopped fragment.
 */
public class BaseListFragment extends ListFragment {

    protected CustomSpiceManager spiceManager = new CustomSpiceManager();

    @Override
    public void onStart() {
        super.onStart();
        // The manager takes the host activity as its context, which is set while started.
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }
}
