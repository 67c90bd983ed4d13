/*
 * Shows a bottom-anchored dialog without a title that offers to send a conference invitation by
 * SMS or e-mail. The conference comes from the arguments; when it has a leader, a radio group lets
 * the user send to the leader instead. A send button reports the choice to the target fragment by
 * calling its onActivityResult with result code 1, an "action" extra and a "toLeader" flag. Every
 * button then closes the dialog.
 */
package ru.rt.audioconference.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import ru.rt.audioconference.R;
import ru.rt.audioconference.model.Conference;
import ru.rt.audioconference.util.LogUtils;

public class SendInviteFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = LogUtils.makeLogTag(SendInviteFragment.class);

    /**
     * Values of the "action" extra passed to the target fragment.
     */
    public static final int ACTION_SEND_SMS = 1;
    public static final int ACTION_SEND_EMAIL = 2;

    private Conference conference;
    private RadioGroup radioGroup;

    static SendInviteFragment newInstance(Conference conference) {
        SendInviteFragment f = new SendInviteFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("payload", conference);
        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the arguments set by newInstance; the conference is read again on every create.
        conference = getArguments().getParcelable("payload");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before the dialog gets its content, which
        // DialogFragment sets after onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);       //Remove title of this dialog
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());      //Make back color transparent
        // The full-screen flag hides the status bar while the dialog is shown.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_invite, container, false);

        radioGroup = (RadioGroup) layout.findViewById(R.id.radioGroup);

        if (conference.hasLeader()) {
            radioGroup.setVisibility(View.VISIBLE);
        } else {
            radioGroup.setVisibility(View.GONE);
        }

        layout.findViewById(R.id.send_email).setOnClickListener(this);
        layout.findViewById(R.id.send_sms).setOnClickListener(this);
        layout.findViewById(R.id.cancel).setOnClickListener(this);

        return layout;
    }

    @Override
    public void onClick(View v) {
        // False whenever the conference has no leader, even if a button in the hidden group is
        // checked.
        final boolean toLeader = conference.hasLeader() && radioGroup.getCheckedRadioButtonId() == R.id.radioToLeader;

        Intent intent;
        // Cancel has no case, so it only dismisses and the target gets nothing.
        switch (v.getId()) {
            case R.id.send_sms:
                intent = new Intent();
                intent.putExtra("action", ACTION_SEND_SMS);
                intent.putExtra("toLeader", toLeader);
                // A target fragment must have been set, because its onActivityResult is called
                // directly.
                getTargetFragment().onActivityResult(getTargetRequestCode(), 1, intent);
                break;
            case R.id.send_email:
                intent = new Intent();
                intent.putExtra("action", ACTION_SEND_EMAIL);
                intent.putExtra("toLeader", toLeader);
                getTargetFragment().onActivityResult(getTargetRequestCode(), 1, intent);
                break;
        }

        dismiss();
    }
}
