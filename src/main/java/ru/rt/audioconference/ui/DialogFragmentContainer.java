/*
 * Hosts another fragment inside a dialog. newInstance packs the child's class name, a tag and a
 * Parcelable payload into the arguments. onCreateView instantiates that class with the same
 * bundle, so the child reads "payload" from it, and places it in fragment_container of the dialog
 * layout. The dialog keeps the soft keyboard hidden at start, and cancelling it makes MainActivity
 * reset its current position.
 */
package ru.rt.audioconference.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import ru.rt.audioconference.R;
import ru.rt.audioconference.util.LogUtils;

/**
 * Dialog that hosts a child fragment, created by class name, with the given tag and payload.
 */
public class DialogFragmentContainer extends DialogFragment {
    private static final String TAG = LogUtils.makeLogTag(DialogFragmentContainer.class);

    /**
     * The three keys are read back in onCreateView. The child gets this same bundle as its
     * arguments, so its "payload" key must match what the child fragment reads.
     */
    public static DialogFragmentContainer newInstance(Class<? extends Fragment> clazz, String tag, Parcelable parcelable) {
        DialogFragmentContainer f = new DialogFragmentContainer();
        Bundle args = new Bundle();
        args.putString("className", clazz.getName());
        args.putString("tag", tag);
        args.putParcelable("payload", parcelable);
        f.setArguments(args);
        return f;
    }


    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Keeps the soft keyboard from opening by itself when the dialog first shows.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog, container, false);

        Bundle args = getArguments();
        // A new instance is built on every view creation, but it is only added when no fragment
        // with the tag exists yet. After recreation the restored child is kept instead of being
        // stacked twice.
        Fragment fragment = Fragment.instantiate(getActivity(), args.getString("className"), args);
        if (getChildFragmentManager().findFragmentByTag(args.getString("tag")) == null) {
            // Added to the child back stack, so the child can pop itself through its own fragment
            // manager.
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, args.getString("tag")).addToBackStack(null).commit();
        }

        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling by Back or an outside touch resets the position, which requires the host
        // activity to be MainActivity.
        super.onCancel(dialog);
        ((MainActivity) getActivity()).resetCurrentPosition();
    }
}
