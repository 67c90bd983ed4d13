/*
 * Runs the second step of creating or editing a conference, where the user sets the leader and
 * presentation PINs, the no-PIN option and a closed participant list, then sends the result to the
 * server. The conference object and a temporary member list come in through the fragment
 * arguments. A non-null user PIN on the conference means editing, so onStart fetches the existing
 * participants into oldMembers and, if no temporary members exist, into newMembers. onStop writes
 * the toggles and PINs back into the same conference object so the state survives leaving and
 * returning to this step. The create button validates the form and starts an edit, a detail or a
 * create request, and the request listeners then notify the activity and navigate away.
 */
package ru.rt.audioconference.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;

import ru.rt.audioconference.App;
import ru.rt.audioconference.Helper;
import ru.rt.audioconference.R;
import ru.rt.audioconference.model.Conference;
import ru.rt.audioconference.model.Member;
import ru.rt.audioconference.network.request.AddParticipantRequest;
import ru.rt.audioconference.network.request.ConferenceCreateRequest;
import ru.rt.audioconference.network.request.ConferenceDetailRequest;
import ru.rt.audioconference.network.request.ConferenceEditRequest;
import ru.rt.audioconference.network.request.DeleteParticipantRequest;
import ru.rt.audioconference.network.request.ParticipantsRequest;
import ru.rt.audioconference.network.response.ConfResultResponse;
import ru.rt.audioconference.network.response.ConferenceDetailResponse;
import ru.rt.audioconference.network.response.ParticipantsResponse;
import ru.rt.audioconference.network.response.PartyResultResponse;
import ru.rt.audioconference.network.response.ResultResponse;
import ru.rt.audioconference.ui.tool.CustomTextWatcher;
import ru.rt.audioconference.util.Constants.Conf;
import ru.rt.audioconference.util.LogUtils;

/**
 * The fragment listens both to its three option toggles and to clicks on the back button, the
 * create button and the members row.
 */
public class CreateStep2Fragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {

    public static final String TAG = LogUtils.makeLogTag(CreateStep2Fragment.class);
    /**
     * Passed as the request code when the member list is opened, so its result can be told apart
     * in onActivityResult.
     */
    private static final int MEMBERS_REQUEST_CODE = 0;
    private static final int EDIT_REQUEST_CODE = 1;

    /**
     * Set in onAttach from the host activity, and called only after the server confirms a create
     * or an edit.
     */
    private OnConferenceCreateListener callback;
    /**
     * onConferenceCreate runs after the detail request fills in the user PIN of a new conference,
     * and onConferenceUpdate runs after a successful edit.
     */
    public interface OnConferenceCreateListener {
        void onConferenceCreate(Conference conference);
        void onConferenceUpdate(Conference conference);
    }

    private Button buttonCreateOrUpdate;
    private ToggleButton leaderToggle;
    private ToggleButton presentationToggle;
    private ToggleButton closedToggle;
    private ViewGroup membersGroup;
    private ViewGroup leaderPinGroup1;
    private ViewGroup leaderPinGroup2;
    private ToggleButton pinToggle;
    private boolean isTablet;
    private EditText leaderPin1;
    private EditText leaderPin2;
    private TextView membersAmountView;
    private ProgressBar membersProgress;
    /**
     * The argument object itself: onStop and the create click both change it in place, and the
     * create listener stores the new id on it.
     */
    private Conference conference;
    /**
     * Participants the server returned for an edited conference; a successful edit deletes each of
     * them on the server.
     */
    private ArrayList<Member> oldMembers;
    /**
     * The working member list that the member picker edits and that the server receives on create
     * or edit.
     */
    private ArrayList<Member> newMembers;
    /**
     * The list taken from the arguments; onStop copies newMembers into it so the selection can be
     * restored when the step is built again.
     */
    private ArrayList<Member> tempMembers;

    // flag for updating members list on backStack pops
    private boolean wasUpdated;

    /**
     * Starts with an empty temporary member list, so in edit mode the fetched participants fill
     * newMembers.
     */
    public static CreateStep2Fragment newInstance(Conference conference) {
        final CreateStep2Fragment fragment = new CreateStep2Fragment();
        final Bundle args = new Bundle();
        args.putParcelable("payload", conference);
        args.putParcelableArrayList("tempMembers", new ArrayList<Member>());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Carries a member selection in from outside; when it isn't empty, the participant fetch
     * leaves newMembers as this list.
     */
    public static CreateStep2Fragment newInstance(Conference conference, ArrayList<Member> tempMembers) {
        final CreateStep2Fragment fragment = new CreateStep2Fragment();
        final Bundle args = new Bundle();
        args.putParcelable("payload", conference);
        args.putParcelableArrayList("tempMembers", tempMembers);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the same arguments as the single-argument factory, with an empty temporary member
     * list.
     */
    public static CreateStep2Fragment newInstance(Conference conference, int capacity) {
        final CreateStep2Fragment fragment = new CreateStep2Fragment();
        final Bundle args = new Bundle();
        args.putParcelable("payload", conference);
        args.putParcelableArrayList("tempMembers", new ArrayList<Member>());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Throws ClassCastException when the host activity doesn't implement
     * OnConferenceCreateListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callback = (OnConferenceCreateListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnAddFavouriteListener");
        }
    }

    /**
     * Takes the member picker's result and replaces newMembers with it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.LOGV(TAG, String.format("requestCode: %d, resultCode: %d, payload: %s",
                requestCode, resultCode, data.getParcelableArrayListExtra("payload")));
        switch (requestCode) {
            case MEMBERS_REQUEST_CODE:
                // The picker puts the member list under the "payload" extra.
                final ArrayList<Member> selectedItems = data.getParcelableArrayListExtra("payload");
                // selectedItems may be empty, if all the members were deleted
                // in this case we must still clear this list
                newMembers.clear();
                newMembers.addAll(selectedItems);
                // The result can arrive when no view exists yet, and then the count is drawn later
                // by onCreateView.
                if (membersAmountView != null) {
                    updateMembersAmountView();
                }
                break;
            default:
                break;
        }
    }

    /**
     * wasUpdated stops a second fetch when the step is shown again from the back stack or after a
     * restore, so edits to newMembers aren't overwritten.
     */
    @Override
    public void onStart() {
        super.onStart();
        // if this is conference editing, request the members list from the server
        if (conference.getUserPin() != null && !wasUpdated) {
            membersProgress.setVisibility(View.VISIBLE);
            // Clicks on the members row are turned off until ParticipantsRequestListener turns
            // them back on, so the picker can't open with a list that is still loading.
            membersGroup.setOnClickListener(null);
            spiceManager.execute(new ParticipantsRequest(conference.getId()),
                    new ParticipantsRequestListener());
        }
    }

    /**
     * Saves the form state, even if invalid, into tempMembers and the conference object, so
     * rebuilding the step from these shows the same choices.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Clearing first keeps tempMembers an exact copy of newMembers, including when newMembers
        // is empty.
        tempMembers.clear();
        tempMembers.addAll(newMembers);

        final boolean hasLeader = leaderToggle.isChecked();
        final boolean hasPresentation = presentationToggle.isChecked();
        final boolean hasWhiteList = closedToggle.isChecked();
        // The leader PIN wins over the presentation PIN because it is read last. For example, with
        // both toggles on, "1234" in the first field and "5678" in the second, fullPin becomes
        // "1234".
        String fullPin = Conf.NO_PIN;
        if (hasPresentation) {
            fullPin = leaderPin2.getText().toString();
        }
        if (hasLeader) {
            fullPin = leaderPin1.getText().toString();
        }
        if (hasWhiteList) {
            // if white list has more members than conference capacity, then
            // raise the capacity to the members count, but not above 128
            final int whiteListSize = newMembers.size();
            // For example, a capacity of 10 with 15 listed members raises the capacity to 15, and
            // a count above Conf.CAPACITY_MAX is capped at that value.
            if (whiteListSize > conference.getCapacity()) {
                conference.setCapacity(whiteListSize > Conf.CAPACITY_MAX ? Conf.CAPACITY_MAX : (short) whiteListSize);
            }
        }
        // save temporary data into conference object

        conference.setFullPin(fullPin);
        // if no leader toggled, then set short pin (2) else set leader pin (1)
        conference.setStartType((byte) (hasLeader ? 1 : 2));
        conference.setPresentation(Helper.toByte(hasPresentation));
        // pin command is in inverse logic but non-existing pin button is set to have pin anyway
        conference.setNoPin(pinToggle == null ? 0 : Helper.toByte(pinToggle.isChecked()));
        conference.setWhiteList(Helper.toByte(closedToggle.isChecked()));
    }

    /**
     * On a restore, both member lists and wasUpdated come from the saved state. Otherwise
     * newMembers starts as a copy of tempMembers, so the picker's edits don't change tempMembers
     * until onStop.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = App.getInstance().isTablet();

        // Read before the branch, because ParticipantsRequestListener and onStop both need it in
        // either case.
        tempMembers = getArguments().getParcelableArrayList("tempMembers");
        if (savedInstanceState != null) {
            oldMembers = savedInstanceState.getParcelableArrayList("oldMembers");
            newMembers = savedInstanceState.getParcelableArrayList("newMembers");
            wasUpdated = savedInstanceState.getBoolean("wasUpdated");
        } else {
            oldMembers = new ArrayList<Member>();
            newMembers = new ArrayList<Member>(tempMembers);
            wasUpdated = false;
        }

        conference = getArguments().getParcelable("payload");
        // Only phones use the action bar menu; on tablets the step sits in a dialog with its own
        // title.
        if (!isTablet) {
            setHasOptionsMenu(true);
        }
    }

    /**
     * The menu holds a custom action view that has a back button and a title.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.ab_step_2, menu);
    }

    /**
     * The back listener is attached each time the menu is prepared, because the action view is
     * reached through the menu item.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        final View actionView = MenuItemCompat.getActionView(menu.findItem(R.id.item));
        actionView.findViewById(R.id.action_back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBack();
                    }
                });
        // In edit mode the title changes; otherwise the layout's own title stays.
        if (conference.getUserPin() != null) {
            ((TextView) actionView.findViewById(R.id.title)).setText(getString(R.string.step_edit_conference));
        }
    }

    /**
     * Wires up the views, then loads the conference values into them. When nested in a parent
     * DialogFragment, the dialog ignores outside touches and its title shows create or edit mode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // setDialog title
        if (getParentFragment() != null) {
            ((DialogFragment) getParentFragment()).getDialog()
                    .setCanceledOnTouchOutside(false);
            if (conference.getUserPin() != null) {
                ((DialogFragment) getParentFragment()).getDialog()
                        .setTitle(R.string.step_edit_conference);
            } else {
                ((DialogFragment) getParentFragment()).getDialog()
                        .setTitle(R.string.step_new_conference);
            }
        }

        final View view = inflater.inflate(R.layout.fragment_create_step_2, container, false);

        // if there is no 'no pin' parameter, then hide the 'no pin' toggle
        if (App.getInstance().getUserProfile().getNoPinOff() != 0) {
            // When the profile turns the no-PIN option off, the toggle is hidden and pinToggle
            // stays null, and the save code then writes 0 for no-PIN.
            view.findViewById(R.id.no_pin_group).setVisibility(View.GONE);
            view.findViewById(R.id.no_pin_divider).setVisibility(View.GONE);
        } else {
            // The toggle shows the inverse of hasPin, so checked means the conference has no PIN.
            pinToggle = (ToggleButton) view.findViewById(R.id.pin_toggle);
        }

        // Listeners are attached before the toggles are loaded, so a state change from the
        // conference values also shows or hides the matching PIN or member group.
        leaderToggle = (ToggleButton) view.findViewById(R.id.leader_toggle);
        leaderToggle.setOnCheckedChangeListener(this);
        presentationToggle = (ToggleButton) view.findViewById(R.id.presentation_toggle);
        presentationToggle.setOnCheckedChangeListener(this);
        closedToggle = (ToggleButton) view.findViewById(R.id.closed_toggle);
        closedToggle.setOnCheckedChangeListener(this);

        view.findViewById(R.id.back).setOnClickListener(this);
        buttonCreateOrUpdate = (Button) view.findViewById(R.id.create);
        if (conference.getUserPin() != null) {
            buttonCreateOrUpdate.setText(R.string.button_update);
        }

        buttonCreateOrUpdate.setOnClickListener(this);
        leaderPinGroup1 = (ViewGroup) view.findViewById(R.id.leader_pin_group_1);
        leaderPinGroup2 = (ViewGroup) view.findViewById(R.id.leader_pin_group_2);
        membersGroup = (ViewGroup) view.findViewById(R.id.members_group);
        membersGroup.setOnClickListener(this);
        membersProgress = (ProgressBar) view.findViewById(R.id.members_progress);
        membersAmountView = (TextView) membersGroup.findViewById(R.id.members_amount);
        // Needs newMembers, which onCreate has already filled.
        updateMembersAmountView();

        leaderPin1 = (EditText) view.findViewById(R.id.leader_pin_1);
        leaderPin2 = (EditText) view.findViewById(R.id.leader_pin_2);

        // set the data from conference model
        leaderToggle.setChecked(conference.hasLeader());
        if (pinToggle != null) {
            pinToggle.setChecked(!conference.hasPin());
        }
        presentationToggle.setChecked(conference.hasPresentation());
        closedToggle.setChecked(conference.hasWhiteList());
        String fullPin = conference.getFullPin();
        // Both fields get the same saved PIN, since a single fullPin serves the leader and the
        // presentation cases.
        if (!Conf.NO_PIN.equals(fullPin)) {
            leaderPin1.setText(fullPin);
            leaderPin2.setText(fullPin);
        }
        // set the default text watchers
        leaderPin1.addTextChangedListener(new CustomTextWatcher(leaderPin1, leaderPin2));
        leaderPin2.addTextChangedListener(new CustomTextWatcher(leaderPin2, leaderPin1));

        return view;
    }

    /**
     * Each toggle only shows or hides its own input group; the values are read when saving.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.leader_toggle:
                leaderPinGroup1.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.presentation_toggle:
                leaderPinGroup2.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.closed_toggle:
                membersGroup.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Handles the back button, the members row and the create button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBack();
                break;
            case R.id.members_group:
                // The picker gets newMembers, and the target fragment with MEMBERS_REQUEST_CODE
                // lets its result come back to onActivityResult.
                DialogFragment fragment = MemberListFragment.newInstance(newMembers);
                fragment.setTargetFragment(this, MEMBERS_REQUEST_CODE);
                // Tablets show the picker as a dialog over this step; phones replace the main
                // container and put the step on the back stack.
                if (isTablet) {
                    fragment.show(getFragmentManager(), MemberListFragment.TAG);
                } else {
                    getFragmentManager().beginTransaction()
                            .replace(R.id.fragment_main, fragment, MemberListFragment.TAG)
                            .addToBackStack(null)
                            .commit();
                }
                break;
            case R.id.create:

                ((BaseActivity) getActivity()).hideSoftKeyboard(getView().findFocus());
                // Old errors are cleared so that only the error from this check is shown.
                leaderPin1.clearFocus();
                leaderPin2.clearFocus();
                leaderPin1.setError(null);
                leaderPin2.setError(null);
                final boolean hasLeader = leaderToggle.isChecked();
                final boolean hasPresentation = presentationToggle.isChecked();
                final boolean hasWhiteList = closedToggle.isChecked();
                View errorView = null;
                // Without either PIN toggle, Conf.NO_PIN is sent.
                String fullPin = Conf.NO_PIN;
                boolean isErrorHappened = false;
                // Each enabled PIN needs at least four characters. When both are too short,
                // errorView ends as leaderPin1 because it is checked last, so only that field
                // shows the error.
                if (hasPresentation) {
                    fullPin = leaderPin2.getText().toString();
                    if (fullPin.length() < 4) {
                        errorView = leaderPin2;
                        isErrorHappened = true;
                    }
                }
                if (hasLeader) {
                    fullPin = leaderPin1.getText().toString();
                    if (fullPin.length() < 4) {
                        errorView = leaderPin1;
                        isErrorHappened = true;
                    }
                }
                // Returns before any request, leaving the create button enabled.
                if (isErrorHappened) {
                    errorView.requestFocus();
                    ((EditText) errorView).setError(getString(R.string.error_min_length));
                    return;
                }
                // A closed conference needs at least two members: with 0 or 1 in the list the user
                // sees a message and nothing is sent.
                if (hasWhiteList) {
                    final int whiteListSize = newMembers.size();
                    if (whiteListSize < 1) {
                        makeCrouton("Не выбраны участники");
                        return;
                    } else if (whiteListSize < 2) {
                        makeCrouton("Мин. количество участников: 2");
                        return;
                    }
                    // if white list has more members than conference capacity, then
                    // raise the capacity to the members count, but not above 128
                    if (whiteListSize > conference.getCapacity()) {
                        conference.setCapacity(whiteListSize > Conf.CAPACITY_MAX ? Conf.CAPACITY_MAX : (short) whiteListSize);
                    }
                }
                // Disabled so a second tap can't send a duplicate request; every success and
                // failure path of the three listeners enables it again.
                buttonCreateOrUpdate.setEnabled(false);
                // save temporary data into conference object
                conference.setFullPin(fullPin);
                // if no leader toggled, then set short pin (2) else set leader pin (1)
                conference.setStartType((byte) (hasLeader ? 1 : 2));
                conference.setPresentation(Helper.toByte(hasPresentation));
                // pin command is in inverse logic but non-existing pin button is set to have pin anyway
                conference.setNoPin(pinToggle == null ? 0 : Helper.toByte(pinToggle.isChecked()));
                conference.setWhiteList(Helper.toByte(closedToggle.isChecked()));

                // A user PIN means edit. An id without a user PIN means the create request
                // succeeded earlier but the detail request failed, so only the details are fetched
                // again. Otherwise a new conference is created.
                if (conference.getUserPin() != null) {
                    spiceManager.execute(new ConferenceEditRequest(conference), new EditRequestListener(conference));
                } else if (conference.getId() != 0) {
                    // already created, only its details failed to arrive
                    spiceManager.execute(new ConferenceDetailRequest(conference.getId()), new ConferenceDetailRequestListener());
                } else {
                    spiceManager.execute(new ConferenceCreateRequest(conference), new CreateRequestListener(conference));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hides the keyboard, then pops the step off the fragment back stack.
     */
    private void onBack() {
        ((BaseActivity) getActivity()).hideSoftKeyboard(getView().findFocus());
        getFragmentManager().popBackStack();
    }

    /**
     * Saves both member lists and the fetch flag, so a restore doesn't refetch or lose the current
     * selection.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("oldMembers", oldMembers);
        outState.putParcelableArrayList("newMembers", newMembers);
        outState.putBoolean("wasUpdated", wasUpdated);
    }


    /**
     * Shows nothing for an empty list and the count otherwise; for example, three members show
     * "3".
     */
    private void updateMembersAmountView() {
        membersAmountView.setText(newMembers.isEmpty() ? "" : Integer.toString(newMembers.size()));
    }

    /**
     * Ends the create flow: it needs the created id already set on the conference, and it reads
     * the user PIN from the first row of the response.
     */
    public class ConferenceDetailRequestListener implements RequestListener<ConferenceDetailResponse> {
        // this listener is used in case of conference creation

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            buttonCreateOrUpdate.setEnabled(true);
            makeCrouton("Ошибка сети");
        }

        @Override
        public void onRequestSuccess(ConferenceDetailResponse response) {
            // Enabled again so a failed navigation still leaves the form usable.
            buttonCreateOrUpdate.setEnabled(true);
            // get user pin
            conference.setUserPin(response.getData().row[0].getUserPin());
            // notify the activity about the created conference
            callback.onConferenceCreate(conference);
            // Tablets clear the whole back stack and dismiss the parent dialog; phones push the
            // conference info screen on top of this step.
            if (isTablet) {
                // pop the whole back stack
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                ((BaseActivity) getActivity()).hideSoftKeyboard(getView().findFocus());
                if (getParentFragment() != null) {
                    ((DialogFragment) getParentFragment()).dismiss();
                }
            } else {
                // show conference detail
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_main, ConferenceInfoFragment.newInstance(conference))
                        .addToBackStack(ConferenceInfoFragment.TAG)
                        .commit();
            }
        }
    }

    /**
     * Handles the create response. Success needs both an exec status of 1 and a result code of 1.
     */
    public class CreateRequestListener implements RequestListener<ConfResultResponse> {

        /**
         * Holds the same conference object that the create click passed in, so the id set here is
         * visible to the fragment too.
         */
        private Conference conference;

        public CreateRequestListener(Conference conference) {
            this.conference = conference;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            buttonCreateOrUpdate.setEnabled(true);
            makeCrouton("Ошибка сети");
        }

        @Override
        public void onRequestSuccess(ConfResultResponse response) {
            buttonCreateOrUpdate.setEnabled(true);
            if (response.getExecStatus() == 1) {
                if (response.getData().result.res == 1) {
                    // The id is stored before the detail request, so a retry after a failed detail
                    // request takes the id branch in onClick instead of creating a duplicate.
                    final long confId = response.getData().result.confId;
                    conference.setId(confId);
                    // The callback and navigation wait for this detail request, because the user
                    // PIN only arrives there.
                    spiceManager.execute(new ConferenceDetailRequest(confId), new ConferenceDetailRequestListener());
                    // Members are added through the activity's spice manager, so these requests
                    // can outlive this fragment; each has its own listener that reports failure by
                    // phone number.
                    if (conference.hasWhiteList()) {
                        for (Member member : newMembers) {
                            ((BaseActivity) getActivity()).spiceManager.execute(new AddParticipantRequest(member, confId), new AddParticipantRequestListener(member));
                        }
                    }
                } else {
                    Helper.showAlertDialog(getActivity(), "Ошибка сервера", "Конференция не создана");
                }
            } else {
                Helper.showAlertDialog(getActivity(), "Ошибка сервера", "Конференция не создана");
            }
        }
    }

    /**
     * Handles the edit response with the same status checks as creation, then tells the activity
     * and replaces the participant list.
     */
    public class EditRequestListener implements RequestListener<ResultResponse> {

        private Conference conference;

        public EditRequestListener(Conference conference) {
            this.conference = conference;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            buttonCreateOrUpdate.setEnabled(true);
            makeCrouton("Ошибка сети");
        }

        @Override
        public void onRequestSuccess(ResultResponse response) {
            buttonCreateOrUpdate.setEnabled(true);
            if (response.getExecStatus() == 1) {
                if (response.getData().result.res == 1) {
                    // notify the activity about the updated conference
                    callback.onConferenceUpdate(conference);

                    // replace the old participants with the new ones on the server
                    if (conference.hasWhiteList()) {
                        // The participants aren't compared: each fetched participant is deleted by
                        // id and each current member is added again under the same conference id.
                        final long confId = conference.getId();
                        for (Member oldMember : oldMembers) {
                            ((BaseActivity) getActivity()).spiceManager.execute(new DeleteParticipantRequest(oldMember.getId(), confId), new DeleteParticipantRequestListener());
                        }
                        for (Member newMember : newMembers) {
                            ((BaseActivity) getActivity()).spiceManager.execute(new AddParticipantRequest(newMember, confId), new AddParticipantRequestListener(newMember));
                        }
                    }
                    // Navigation matches the create flow: the tablet dialog closes, or the phone
                    // pushes the info screen.
                    if (isTablet) {
                        // pop the whole back stack
                        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        ((BaseActivity) getActivity()).hideSoftKeyboard(getView().findFocus());
                        if (getParentFragment() != null) {
                            ((DialogFragment) getParentFragment()).dismiss();
                        }
                    } else {
                        // show conference detail
                        getFragmentManager().beginTransaction()
                                .replace(R.id.fragment_main, ConferenceInfoFragment.newInstance(conference))
                                .addToBackStack(ConferenceInfoFragment.TAG)
                                .commit();
                    }
                } else {
                    Helper.showAlertDialog(getActivity(), "Ошибка сервера", "Не удалось изменить конференцию");
                }
            } else {
                Helper.showAlertDialog(getActivity(), "Ошибка сервера", "Не удалось изменить конференцию");
            }
        }
    }
    
    /**
     * Fills the member lists for an edited conference. On failure the members row stays
     * unclickable and the progress bar stays visible.
     */
    public class ParticipantsRequestListener implements RequestListener<ParticipantsResponse> {
        @Override
        public void onRequestFailure(SpiceException exception) {
            // just leave newMembers as they are
        }

        @Override
        public void onRequestSuccess(ParticipantsResponse response) {
            // Only members whose note is exactly "-" are marked editable.
            for (Member member : response.getData()) {
                member.setEditable("-".equals(member.getNote()));
            }
            // add fetched members to the list of members
            oldMembers.clear();
            // oldMembers always mirrors the server list, so a later edit deletes exactly these
            // participants.
            oldMembers.addAll(response.getData());
            // if there are no temporary members, then
            // also add fetched members to newMembers
            if (tempMembers.isEmpty()) {
                // A non-empty temporary list holds the user's earlier selection, which is kept
                // over the server list.
                newMembers.clear();
                newMembers.addAll(response.getData());
            }
            // update newMembers amount view
            updateMembersAmountView();
            // Hides the progress bar and makes the members row clickable again, ending the lock
            // set in onStart.
            membersProgress.setVisibility(View.GONE);
            membersGroup.setOnClickListener(CreateStep2Fragment.this);

            // disable members updating for all later calls of step 2
            wasUpdated = true;
        }
    }

    /**
     * Reports failed deletions through the activity; a successful deletion needs no action.
     */
    public class DeleteParticipantRequestListener implements RequestListener<ResultResponse> {
        // Like the additions below, the deletions may answer after this step has closed.
        private final BaseActivity activity = (BaseActivity) getActivity();

        @Override
        public void onRequestFailure(SpiceException exception) {
            // Uses the activity captured when the listener was built, not the fragment.
            activity.makeCrouton("Участник не удалён");
        }

        @Override
        public void onRequestSuccess(ResultResponse response) {
            // nothing to do
        }
    }

    /**
     * Writes the server's party id onto the added member.
     */
    public class AddParticipantRequestListener implements RequestListener<PartyResultResponse> {

        /**
         * The same Member instance as in newMembers, so the id set on success also shows in that
         * list.
         */
        private Member member;
        // The additions run in the activity's spice manager and may answer after this step has
        // closed, so the activity shows a failure.
        private final BaseActivity activity = (BaseActivity) getActivity();

        public AddParticipantRequestListener(Member member) {
            this.member = member;
        }

        @Override
        public void onRequestFailure(SpiceException exception) {
            // Shows the member's phone number so the user can tell which addition failed.
            activity.makeCrouton("Участник не добавлен: " + member.getPnumber());
        }

        @Override
        public void onRequestSuccess(PartyResultResponse response) {
            // A party id of -1 is skipped, and the member keeps its previous id.
            final long partyId = response.getData().result.partyId;
            if (partyId != -1) {
                member.setId(partyId);
            }
        }
    }

}
