/*
 * Shows one conference's PINs, subject and creator in a bare, bottom-anchored dialog. newInstance
 * stores the conference as a Parcelable under "payload", onCreate reads it back, and onCreateView
 * fills the layout from it. The close button dismisses the dialog.
 */
package ru.rt.audioconference.ui;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import ru.rt.audioconference.R;
import ru.rt.audioconference.model.Conference;
import ru.rt.audioconference.util.LogUtils;

public class InfoFragment extends DialogFragment {
    public static final String TAG = LogUtils.makeLogTag(InfoFragment.class);

    /**
     * Set from the arguments in onCreate, which runs before onCreateView uses it.
     */
    private Conference conference;

    static InfoFragment newInstance(Conference conference) {
        InfoFragment f = new InfoFragment();
        Bundle args = new Bundle();
        args.putParcelable("payload", conference);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        conference = bundle.getParcelable("payload");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before the content is set, and the dialog only
        // receives the fragment's view after this method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // A ColorDrawable with no color is transparent, so the default dialog frame is replaced
        // and only the layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        // While the dialog is shown, its window is flagged fullscreen.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);

        // Each field falls back to this text when the conference lacks it. The leader and
        // presentation rows both show getFullPin but are gated by different flags.
        String noText = getString(R.string.nope);

        ((TextView) view.findViewById(R.id.conference_pin)).setText(conference.hasPin() ? conference.getUserPin() : noText);
        ((TextView) view.findViewById(R.id.leader_pin)).setText(conference.hasLeader() ? conference.getFullPin() : noText);
        ((TextView) view.findViewById(R.id.presentation_pin)).setText(conference.hasPresentation() ? conference.getFullPin() : noText);
        ((TextView) view.findViewById(R.id.subject)).setText(conference.getSubject());
        ((TextView) view.findViewById(R.id.creator)).setText(conference.getCreator());

        view.findViewById(R.id.action_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this button closes the dialog from inside; the usual dialog cancel paths
                // stay available.
                dismiss();
            }
        });

        return view;
    }
}
