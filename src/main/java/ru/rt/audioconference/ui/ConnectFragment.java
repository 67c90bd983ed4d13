/*
 * Dials into a conference from a titleless, full-screen dialog pinned to the bottom of the screen.
 * The conference comes in through the fragment arguments and is read in onCreate. Pressing connect
 * builds a tel: URI from the user's phone, the conference's user PIN and, if chosen, its full PIN,
 * then starts a phone call with it. The leader toggle is shown only for conferences that have a
 * leader.
 */
package ru.rt.audioconference.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ToggleButton;

import ru.rt.audioconference.App;
import ru.rt.audioconference.R;
import ru.rt.audioconference.model.Conference;
import ru.rt.audioconference.util.LogUtils;

public class ConnectFragment extends DialogFragment {

    public static final String TAG = LogUtils.makeLogTag(ConnectFragment.class);

    private Conference conference;

    private ToggleButton asLeaderToggle;

    static ConnectFragment newInstance(Conference conference) {
        ConnectFragment fragment = new ConnectFragment();

        Bundle args = new Bundle();
        // Passed through the arguments so the conference survives when the system recreates the
        // fragment.
        args.putParcelable("payload", conference);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        conference = args.getParcelable("payload");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = dialog.getWindow();
        // put the window on the bottom of the screen
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // A ColorDrawable made without a color is transparent, so only the inflated layout is
        // visible.
        window.setBackgroundDrawable(new ColorDrawable());
        // set fullscreen
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return dialog;
    }

    /**
     * Commas in a tel: URI are passed to the dialer, which sends the following digits after the
     * call connects. The result is tel:phone, then ",userPin" if the conference has a PIN, then
     * ",fullPin" only when leader is requested and the conference has a leader.
     */
    private String buildPhone(boolean isLeader) {
        StringBuilder phone = new StringBuilder();
        phone.append("tel:");
        String userPhone = App.getInstance().getUserProfile().getPhone();
        phone.append(userPhone);
        if (conference.hasPin()) {
            phone.append(",")
                    .append(conference.getUserPin());
        }
        if (isLeader && conference.hasLeader()) {
            phone.append(",")
                    .append(conference.getFullPin());
        }
        return phone.toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_connect, container, false);

        View.OnClickListener cancelEvent = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        };

        rootView.findViewById(R.id.cancel).setOnClickListener(cancelEvent);
        View leaderGroup = rootView.findViewById(R.id.leader_group);
        // The toggle is looked up even when the leader group stays hidden, because the connect
        // handler always reads its checked state.
        asLeaderToggle = (ToggleButton) leaderGroup.findViewById(R.id.leader_toggle);
        if (conference.hasLeader()) {
            leaderGroup.setVisibility(View.VISIBLE);
        }

        View.OnClickListener connectEvent = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dials into the conference, as leader if the toggle is checked
                String phone = buildPhone(asLeaderToggle.isChecked());
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse(phone));
                try {
                    // The dialog closes only after the call activity has started; if no activity
                    // handles the call, the error is logged and the dialog stays open.
                    startActivity(callIntent);
                    dismiss();
                } catch (ActivityNotFoundException e) {
                    LogUtils.LOGE(TAG, "Failed to start callIntent activity", e);
                }
            }
        };

        rootView.findViewById(R.id.conference_connect).setOnClickListener(connectEvent);

        return rootView;
    }
}
