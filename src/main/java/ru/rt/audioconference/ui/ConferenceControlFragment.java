/*
 * Shows a running conference, lists its active calls and lets the user mute, unmute or drop
 * participants and extend the conference time. A CountDownTimer ticks each second to redraw the
 * time bar and, every fifth tick, asks the server for the call list. Replies to the monitor, mute
 * and disconnect requests all go to ConferenceMonitorRequestListener, which refills the shared
 * callList, drops inactive calls, sets the mute buttons and refreshes the adapter that wraps that
 * same list. On a phone the time views live in the layout and the timer starts in onResume. On a
 * tablet they live in the action bar view and the timer starts in onPrepareOptionsMenu.
 */
package ru.rt.audioconference.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.rt.audioconference.App;
import ru.rt.audioconference.Helper;
import ru.rt.audioconference.R;
import ru.rt.audioconference.model.CallMonitor;
import ru.rt.audioconference.model.Conference;
import ru.rt.audioconference.model.Contact;
import ru.rt.audioconference.network.request.ChangeMicAllRequest;
import ru.rt.audioconference.network.request.ChangeMicByIdRequest;
import ru.rt.audioconference.network.request.ConferenceDetailRequest;
import ru.rt.audioconference.network.request.ConferenceExtendTimeRequest;
import ru.rt.audioconference.network.request.ConferenceMonitorRequest;
import ru.rt.audioconference.network.request.ContactsRequest;
import ru.rt.audioconference.network.request.DisconnectAllRequest;
import ru.rt.audioconference.network.request.DisconnectByIdRequest;
import ru.rt.audioconference.network.response.ConferenceDetailResponse;
import ru.rt.audioconference.network.response.ConferenceMonitorResponse;
import ru.rt.audioconference.network.response.ContactsResponse;
import ru.rt.audioconference.network.response.ResultResponse;
import ru.rt.audioconference.util.Constants.Conf;
import ru.rt.audioconference.util.LogUtils;
import ru.rt.audioconference.util.TimeUtils;

/**
 * Needs a Conference under the "payload" argument, so it should be built through newInstance. The
 * "payload" key is also reused for the saved call list.
 */
public class ConferenceControlFragment extends BaseFragment {

	private static final String TAG = LogUtils.makeLogTag(ConferenceControlFragment.class);

	/**
	 * Read from the arguments in onCreate and updated in place by the detail and monitor replies.
	 */
	private Conference conference;

	/**
	 * The backing list of callAdapter: ArrayAdapter keeps this list rather than a copy, so
	 * clearing and refilling it and then calling notifyDataSetChanged is enough to redraw the
	 * rows.
	 */
	private ArrayList<CallMonitor> callList;
	private CallsAdapter callAdapter;
	private ListView callListView;
	/**
	 * Kept from onCreateView so the tablet info popup can inflate its layout later.
	 */
	private LayoutInflater inflater;

	private TextView membersAmountView;

	private ProgressBar progressBarView;
	private TextView timeElapsedView;
	private TextView timeRemainingView;
	// for phone
	private TextView timeDurationView;

	private Button micOnButton;
	private Button micOffButton;

	static ConferenceControlFragment newInstance(Conference conference) {
		ConferenceControlFragment f = new ConferenceControlFragment();
		Bundle args = new Bundle();
		args.putParcelable("payload", conference);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping the reference lets a new instance build a fresh timer instead of reusing one
		// whose callbacks touch views of a destroyed layout.
		countDownTimer = null;
		if (!App.getInstance().isTablet())
			((ActionBarActivity)getActivity()).getSupportActionBar().show();
	}

	private CountDownTimer countDownTimer;

	private void stopTimer() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	private void startTimer() {
		if (countDownTimer == null) {
			// The timer runs for 60 seconds at 1-second ticks, and onFinish restarts it, which
			// gives an endless one-second tick until stopTimer cancels it.
			countDownTimer = new CountDownTimer(1 * 60 * 1000, 1000) {

				private static final int NETWORK_MONITOR_INTERVAL_SEC = 5;
				// Counts ticks across restarts, so the monitor request fires on ticks 0, 5, 10 and
				// so on. The first tick therefore polls at once.
				private long counter = 0;

				@Override
				public void onTick(long millis) {

					long now = TimeUtils.now();
					final long finishTime = conference.getFinishTime();
					final long startTime = conference.getStartTime();
					// Percent of the scheduled span already used, e.g. start 0, finish 3,600,000
					// ms and now 900,000 ms gives 100*900000/3600000 = 25.
					int progress = (int) (100 * (now - startTime) / (finishTime - startTime));
					progressBarView.setProgress(progress);
					timeElapsedView.setText(TimeUtils.formatTimeDuration(conference.getElapsedLimitedTime()));
					timeRemainingView.setText(TimeUtils.formatTimeDuration(conference.getRemainingTime()));

					if (counter % NETWORK_MONITOR_INTERVAL_SEC == 0)
						monitorCalls();
					++counter;
				}

				@Override
				public void onFinish() {
					start();
				}

			};
		}
		countDownTimer.start();
	}

	private Map<String, String> contactNames;

	private void monitorCalls() {
		spiceManager.execute(new ConferenceMonitorRequest(conference.getId()), new ConferenceMonitorRequestListener());

	}

	@Override
	public void onPause() {
		super.onPause();
		// Stopping here on both layouts means no ticks or polls run while the fragment is not in
		// the foreground.
		stopTimer();
	}

	@Override
	public void onResume() {
		super.onResume();
		// On tablets the timer is started from onPrepareOptionsMenu instead, because the time
		// views only exist once the action bar view is ready.
		if (!App.getInstance().isTablet())
			startTimer();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contactNames = new HashMap<String, String>();

		// After recreation the last known call list comes back from onSaveInstanceState, so rows
		// show before the first poll returns.
		if (savedInstanceState != null)
			callList = savedInstanceState.getParcelableArrayList("payload");
		else
			callList = new ArrayList<CallMonitor>();

		conference = getArguments().getParcelable("payload");

		// Only tablets contribute menu items, since on phones the action bar is hidden and the
		// layout carries its own controls.
		if (App.getInstance().isTablet())
			setHasOptionsMenu(true);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// On tablets the menu is cleared first so only the ab_control action view is shown.
		if (App.getInstance().isTablet())
			menu.clear();
		inflater.inflate(R.menu.ab_control, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		View actionViewConf = MenuItemCompat.getActionView(menu.findItem(R.id.item));
		if (App.getInstance().isTablet()) {

			actionViewConf.findViewById(R.id.action_info).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					View popLayout = inflater.inflate(R.layout.popup_info, null);

					String nope = getString(R.string.nope);
					((TextView) popLayout.findViewById(R.id.conference_pin))
					.setText(conference.hasPin() ? conference.getUserPin() : nope);
					((TextView) popLayout.findViewById(R.id.leader_pin)).setText(conference.hasLeader() ? conference
							.getFullPin() : nope);
					((TextView) popLayout.findViewById(R.id.presentation_pin)).setText(conference.hasPresentation() ? conference
							.getFullPin() : nope);

					PopupWindow popWindow = new PopupWindow(getActivity());
					popWindow.setContentView(popLayout);
					popWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
					popWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
					popWindow.setOutsideTouchable(true);
					popWindow.setFocusable(true);
					// A background drawable is needed for a PopupWindow to dismiss on outside
					// touches.
					popWindow.setBackgroundDrawable(new ColorDrawable());
					popWindow.showAsDropDown(v);

				}
			});

			// The tablet time views are bound to the action bar view, and the timer can only start
			// after these assignments.
			progressBarView = (ProgressBar) actionViewConf.findViewById(R.id.progressBar);
			timeElapsedView = (TextView) actionViewConf.findViewById(R.id.time_elapsed);
			timeRemainingView = (TextView) actionViewConf.findViewById(R.id.time_remaining);
			// A menu prepared again must not start a second tick chain.
			stopTimer();
			startTimer();

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.inflater = inflater;

		View view = inflater.inflate(R.layout.fragment_conference_control, container, false);

		TextView conferenceTitle = (TextView) view.findViewById(R.id.conferenceTitle);
		// The title, creator and add-time views may be absent from a given layout variant, hence
		// the null checks.
		if (conferenceTitle != null)
			conferenceTitle.setText(conference.getSubject());

		TextView conferencePerson = (TextView) view.findViewById(R.id.conferencePerson);
		if (conferencePerson != null)
			conferencePerson.setText(conference.getCreator());

		View addTimeView = view.findViewById(R.id.conference_add_time);
		if (addTimeView != null)
			addTimeView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					extendTimeRequest();

				}
			});

		view.findViewById(R.id.conference_drop_all).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reply is handled as a monitor response, so a successful reply replaces the
				// call list with the server's view.
				spiceManager.execute(new DisconnectAllRequest(conference.getId()),
						new ConferenceMonitorRequestListener());
			}
		});

		micOnButton = (Button) view.findViewById(R.id.conference_mic_on);
		micOnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Applies the change locally first: it unmutes every row and recomputes the button
				// states, then sends one request for the whole conference.
				micOnButton.setEnabled(false);
				micOffButton.setEnabled(true);

				setMicEnabled(true);
				filterCallListWithViewsUpdate();
				callAdapter.notifyDataSetChanged();
				spiceManager.execute(new ChangeMicAllRequest(conference.getId(), (byte) 1),
						new ConferenceMonitorRequestListener());
			}
		});

		micOffButton = (Button) view.findViewById(R.id.conference_mic_off);
		micOffButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				micOnButton.setEnabled(true);
				micOffButton.setEnabled(false);

				setMicEnabled(false);
				filterCallListWithViewsUpdate();
				callAdapter.notifyDataSetChanged();
				spiceManager.execute(new ChangeMicAllRequest(conference.getId(), (byte) 0),
						new ConferenceMonitorRequestListener());
			}
		});

		membersAmountView = (TextView) view.findViewById(R.id.members_amount);
		// Shows the count known from the conference object until the first monitor reply recounts
		// it.
		membersAmountView.setText(conference.getMembersAmountFormatted());

		callListView = (ListView) view.findViewById(R.id.listCalls);

		// phone mode
		if (!App.getInstance().isTablet()) {
			progressBarView = (ProgressBar) view.findViewById(R.id.progressBar);
			timeElapsedView = (TextView) view.findViewById(R.id.time_elapsed);
			timeRemainingView = (TextView) view.findViewById(R.id.time_remaining);
			timeDurationView = (TextView) view.findViewById(R.id.time_duration);

			// Phone-only view, which ConferenceDetailRequestListener also updates after a time
			// extension.
			timeDurationView.setText(TimeUtils.formatDuration(conference.getDurationInMillis()));

			view.findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getFragmentManager().popBackStack();
				}
			});

			view.findViewById(R.id.action_info).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					InfoFragment.newInstance(conference).show(getFragmentManager(), InfoFragment.TAG);
				}
			});

			view.findViewById(R.id.conference_connect).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ConnectFragment.newInstance(conference).show(getFragmentManager(), ConnectFragment.TAG);
				}
			});
		}

		return view;
	}

	private void extendTimeRequest() {
		// Asks the server to add Conf.EXTEND_TIME_IN_MINUTES. The new duration is fetched only if
		// the reply reports success.
		spiceManager.execute(new ConferenceExtendTimeRequest(conference.getId(),
				Conf.EXTEND_TIME_IN_MINUTES), new ConferenceExtendTimeRequestListener(conference));
	}

	@Override
	public void onStart() {
		super.onStart();

		// Loads the address book used to name rows. It runs on each start, and a failed load
		// leaves the previous names in place.
		spiceManager.execute(new ContactsRequest(), new ContactsRequestListener());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (!App.getInstance().isTablet())
			((ActionBarActivity) getActivity()).getSupportActionBar().hide();

		// Must run after onCreateView because it sets the mute buttons, and before the adapter is
		// built, so restored inactive calls never show.
		filterCallListWithViewsUpdate();

		callAdapter = new CallsAdapter(getActivity(), R.layout.list_time_item, callList);
		callListView.setAdapter(callAdapter);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("payload", callList);
	}

	/**
	 * Removes inactive calls from callList in place. From the remaining ones it enables "mic on"
	 * only if some call is muted and "mic off" only if some call is unmuted. For example, two
	 * calls with one muted and one not leave both buttons enabled, while an empty list disables
	 * both.
	 */
	private void filterCallListWithViewsUpdate() {
		boolean atLeastOneOn = false;
		boolean atLeastOneOff = false;
		for (Iterator<CallMonitor> iter = callList.iterator(); iter.hasNext();) {
			CallMonitor cm = iter.next();
			if (!cm.isActive()) {
				iter.remove();
			} else {
				atLeastOneOn |= cm.isMic();
				atLeastOneOff |= !cm.isMic();
			}
		}

		micOnButton.setEnabled(atLeastOneOff);
		micOffButton.setEnabled(atLeastOneOn);
		LogUtils.LOGV(TAG, String.format("atLeastOneOn:%b, atLeastOneOff:%b", atLeastOneOn, atLeastOneOff));
		LogUtils.LOGV(TAG, String.format("onEnabled:%b, offEnabled:%b", micOnButton.isEnabled(), micOffButton.isEnabled()));
	}

	/**
	 * Changes only the local CallMonitor objects. The server is told separately by the caller.
	 */
	private void setMicEnabled(boolean cmd) {
		for (CallMonitor cm : callList)
			cm.setMic(cmd);
	}

	/**
	 * Renders one row per call, with a name, a mic state checkbox and text, a leader icon and a
	 * disconnect button.
	 */
	private class CallsAdapter extends ArrayAdapter<CallMonitor> {

		private final String MIC_STATE_ON_DESC;
		private final String MIC_STATE_OFF_DESC;

		public CallsAdapter(Context context, int textViewResourceId, List<CallMonitor> objects) {
			super(context, textViewResourceId, objects);

			// Index 0 of member_status_array is the "mic on" text and index 1 the "mic off" text.
			String[] statusTexts = getResources().getStringArray(R.array.member_status_array);
			MIC_STATE_ON_DESC = statusTexts[0];
			MIC_STATE_OFF_DESC = statusTexts[1];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CallMonitor cm = getItem(position);

			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_call_item, parent, false);

				holder = new ViewHolder();
				holder.micStateView = (CheckBox) convertView.findViewById(R.id.micState);
				holder.leaderView = (ImageView) convertView.findViewById(R.id.leader);
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.subtitleView = (TextView) convertView.findViewById(R.id.subtitle);

				View disconnView = convertView.findViewById(R.id.disconnect);
				// Attached once when the row is inflated. This is enough because the listener
				// finds the call from the view's position at click time, not from a captured item.
				disconnView.setOnClickListener(disconnectClickListener);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.leaderView.setVisibility(cm.isAdmin() ? View.VISIBLE : View.GONE);

			final String phoneNumber = cm.getPhone();
			final String callerName = cm.getDesc();

			String title;
			// Contact names are keyed by normalized numbers, and monitor replies normalize phones
			// the same way. A name is used first, then a caller description that is neither empty
			// nor "-", then the raw number.
			String contactName = contactNames.get(phoneNumber);
			if (contactName != null) {
				title = contactName;
			} else {
				if (!TextUtils.isEmpty(callerName) && !"-".equals(callerName)) {
					title = callerName;
				} else {
					title = phoneNumber;
				}
			}
			holder.titleView.setText(title);

			holder.subtitleView.setText(cm.isMic() ? MIC_STATE_ON_DESC : MIC_STATE_OFF_DESC);

			// The listener is detached while the checkbox is set to the call's state, so reused or
			// refreshed rows do not fire micChangeListener and send a request.
			holder.micStateView.setOnCheckedChangeListener(null);
			holder.micStateView.setChecked(cm.isMic());
			holder.micStateView.setOnCheckedChangeListener(micChangeListener);

			return convertView;
		}
	}

	private static class ViewHolder {

		CheckBox micStateView;
		ImageView leaderView;
		TextView titleView;
		TextView subtitleView;
	}

	public class ConferenceExtendTimeRequestListener implements RequestListener<ResultResponse> {

		private Conference conference;

		public ConferenceExtendTimeRequestListener(Conference conference) {
			super();
			this.conference = conference;
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {

		}

		@Override
		public void onRequestSuccess(ResultResponse response) {
			// Only a res of 1 triggers reloading the conference details. Other results and
			// failures leave the duration unchanged.
			if (response.getData().result.res == 1) {
				spiceManager.execute(new ConferenceDetailRequest(conference.getId()), new ConferenceDetailRequestListener());
			}
		}
	}

	public class ConferenceDetailRequestListener implements RequestListener<ConferenceDetailResponse> {

		@Override
		public void onRequestSuccess(ConferenceDetailResponse response) {
			// Takes the new duration from the first returned row.
			conference.setDuration(response.getData().row[0].getDurationInMillis());
			if (!App.getInstance().isTablet())
				timeDurationView.setText(TimeUtils.formatDuration(conference.getDurationInMillis()));
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {

		}

	}

	public class ContactsRequestListener implements RequestListener<ContactsResponse> {

		@Override
		public void onRequestSuccess(ContactsResponse response) {
			if (response.getExecStatus() == 1 && response.getData() != null) {

				// The map is replaced only on a successful reply with data. Numbers that do not
				// normalize are skipped. The adapter is not notified here, so names appear on the
				// next list refresh, at the latest after the next poll.
				contactNames.clear();
				for (Contact contact : response.getData()) {
					final String fmtNumber = Helper.normalizePhoneNumberFormatted(contact.getPnumber());
					if (fmtNumber != null)
						contactNames.put(fmtNumber, contact.getNote());
				}

			}
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {

		}
	}

	public class ConferenceMonitorRequestListener implements RequestListener<ConferenceMonitorResponse> {

		@Override
		public void onRequestSuccess(ConferenceMonitorResponse response) {
			// Only the calls that stay after filtering removes the inactive ones are counted as
			// members.
			if (response.getExecStatus() == 1) {
				// Normalizing phones here keeps them matching the contactNames keys.
				for (CallMonitor cm : response.getData().calls)
					cm.setPhone(Helper.normalizePhoneNumberFormatted(cm.getPhone()));

				callList.clear();
				callList.addAll(response.getData().calls);

				filterCallListWithViewsUpdate();
				// Stored as a short, as the conference model expects.
				conference.setMembersAmount((short) callList.size());
				membersAmountView.setText(conference.getMembersAmountFormatted());
				callAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {

		}
	}

	private View.OnClickListener disconnectClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Finds the call from the row holding the clicked view. Rows not attached to the list
			// give INVALID_POSITION and are ignored.
			final int pos = callListView.getPositionForView(v);
			if (pos != ListView.INVALID_POSITION) {
				CallMonitor cm = callAdapter.getItem(pos);
				spiceManager.execute(new DisconnectByIdRequest(cm.getId()), new ConferenceMonitorRequestListener());
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener micChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			final int pos = callListView.getPositionForView(buttonView);
			if (pos != ListView.INVALID_POSITION) {
				final CallMonitor cm = callAdapter.getItem(pos);
				// Updates the row's call and button states before the request, so the UI reflects
				// the change before the server reply replaces the list.
				cm.setMic(isChecked);

				filterCallListWithViewsUpdate();
				callAdapter.notifyDataSetChanged();
				spiceManager.execute(new ChangeMicByIdRequest(cm.getId(), Helper.toByte(cm.isMic())),
						new ConferenceMonitorRequestListener());
			}
		}
	};
}
