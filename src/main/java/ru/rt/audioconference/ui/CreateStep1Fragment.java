/*
 * Runs the first step of a wizard that creates or edits an audio conference: it collects the start
 * date and time, duration, capacity, subject and creator into a working Conference. Picker dialogs
 * are shown with this fragment as their target and send back a single "millis" value through
 * onActivityResult. That value is checked and merged into the conference's start time or duration,
 * and the matching label is refreshed. onNext validates the text fields and replaces this fragment
 * with CreateStep2Fragment, passing on the conference and the member list. Both the conference and
 * the member list are kept across recreation through the saved instance state.
 */
package ru.rt.audioconference.ui;

import static ru.rt.audioconference.util.LogUtils.LOGV;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import ru.rt.audioconference.App;
import ru.rt.audioconference.R;
import ru.rt.audioconference.model.Conference;
import ru.rt.audioconference.model.Member;
import ru.rt.audioconference.ui.dialog.DatePickerFragment;
import ru.rt.audioconference.ui.dialog.DateTimePickerFragment;
import ru.rt.audioconference.ui.dialog.DurationPickerFragment;
import ru.rt.audioconference.ui.dialog.TimePickerFragment;
import ru.rt.audioconference.ui.tool.ResetErrorTextWatcher;
import ru.rt.audioconference.util.Constants.Conf;
import ru.rt.audioconference.util.LogUtils;
import ru.rt.audioconference.util.TimeUtils;

public class CreateStep1Fragment extends BaseFragment implements OnClickListener {

	public static final String TAG = LogUtils.makeLogTag(CreateStep1Fragment.class);
	private static final int PICKER_RESULT_CODE = 1;
	private static final int TIME_PICKER_REQUEST_CODE = 0;
	private static final int DATE_PICKER_REQUEST_CODE = 1;
	private static final int DATE_TIME_PICKER_REQUEST_CODE = 2;
	public static final int DURATION_PICKER_REQUEST_CODE = 3;
	
	private EditText creatorView, subjectView, capacityView;
	private TextView timeStartView, dateStartView, durationView;
	
	/**
	 * Working copy that every picker and onNext write to, and the object handed to the second
	 * step.
	 */
	private Conference conference;
	
	/**
	 * Never filled here; it is only restored, saved and passed on to CreateStep2Fragment, so
	 * members chosen in later steps survive a return to this step.
	 */
	private ArrayList<Member> tempMembers;
	
	/**
	 * Set from the inflated layout in onCreateView, not from App.isTablet(). It picks the date
	 * picker type and the container used by onNext.
	 */
	private boolean isTablet;

	/**
	 * With no arguments, onCreate builds a default conference: start at the next whole hour,
	 * default duration and default capacity.
	 */
	static CreateStep1Fragment newInstance() {
		CreateStep1Fragment f = new CreateStep1Fragment();
		return f;
	}
	
	static CreateStep1Fragment newInstance(Conference conf) {
		CreateStep1Fragment f = new CreateStep1Fragment();
		// Supply input conf as an argument.
		Bundle args = new Bundle();
		// The "payload" key must match the one read back in onCreate.
		args.putParcelable("payload", conf);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		if (args != null) {
			Conference conf = args.getParcelable("payload");
			if (conf != null) {
				// The form works on a clone of the argument, so its edits go to the clone rather
				// than to the instance the caller passed.
				conference = (Conference) conf.clone();
			}
		}
		// Saved state comes after the argument and replaces it, so edits in progress survive
		// recreation instead of reverting to the original payload.
		if (savedInstanceState != null) {
			conference = savedInstanceState.getParcelable("conference");
			tempMembers = savedInstanceState.getParcelableArrayList("tempMembers");
		}
		if (tempMembers == null) {
			tempMembers = new ArrayList<Member>();
		}
		if (conference == null) {
			conference = new Conference();
			conference.setStartTime(timeStart());
			conference.setDuration(Conf.DURATION_DEF);
			conference.setCapacity(Conf.CAPACITY_DEF);
		}
		
		// Phones get the action bar back/next buttons. Tablets rely on the in-layout next and
		// cancel buttons.
		if (!App.getInstance().isTablet()) {
			setHasOptionsMenu(true);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Initialize the menu.
		inflater.inflate(R.menu.ab_step_1, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// The menu item's custom action view holds the back and next buttons; they lead to the
		// same onBack and onNext as the form's own buttons.
		View actionView = MenuItemCompat.getActionView(menu.findItem(R.id.item));
		actionView.findViewById(R.id.action_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		actionView.findViewById(R.id.action_next).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onNext();
			}
		});
		// A non-null user PIN marks an existing conference being edited rather than a new one.
		if (conference.getUserPin() != null) {
			// for editing we need to change the title
			TextView title = (TextView) actionView.findViewById(R.id.title);
			title.setText(getString(R.string.step_edit_conference));
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// The conference's capacity is updated only in onNext, so each start resets the field to
		// the last value stored there.
		capacityView.setText(String.valueOf(conference.getCapacity()));
	}

    // Called to retrieve per-instance state from an activity before being killed
	// so that the state can be restored in onCreate(Bundle) or onRestoreInstanceState(Bundle).
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Save the conference being edited and the temporary members
		savedInstanceState.putParcelable("conference", conference);
		savedInstanceState.putParcelableArrayList("tempMembers", tempMembers);
	}
	
	// called when one of the picker dialogs returns a value
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
		// A missing "millis" extra reads as 0.
		LOGV(TAG, String.format(
				"requestCode: %d, resultCode: %d, millis: %d",
				requestCode, resultCode, data.getLongExtra("millis", 0L)));
		LOGV(TAG, String.format(
				"formatted GMT: %s", TimeUtils.formatGMT(data.getLongExtra("millis", 0L))));
		
	    // Every picker returns one long under "millis": an instant for the date and time pickers,
	    // a length for the duration picker.
	    long pickerTime = data.getLongExtra("millis", 0L);
	    
	    switch(requestCode){
		case TIME_PICKER_REQUEST_CODE:
			validateTime(pickerTime);
			break;
		case DATE_PICKER_REQUEST_CODE:
			validateDate(pickerTime);
			break;
		case DATE_TIME_PICKER_REQUEST_CODE:
			validateDateTime(pickerTime);
			break;
		case DURATION_PICKER_REQUEST_CODE:
			validateDuration(pickerTime);
			break;
		}
	}
	
	/**
	 * The tablet date-time picker returns a complete instant, so it replaces the start time
	 * outright and refreshes both labels. A past instant only shows a message and changes nothing.
	 */
	private void validateDateTime(long pickerTime) {
		Time pickedTime = new Time();
	    pickedTime.set(pickerTime);
	    
		if (TimeUtils.isBeforeNow(pickedTime)) {
			makeCrouton("Установленное время раньше текущего");
		} else {
			conference.setStartTime(pickerTime);
			
			timeStartView.setText(TimeUtils.formatTime(pickerTime));
			dateStartView.setText(TimeUtils.formatDate(pickerTime));
		}
	}

	/**
	 * Takes only the hour and minute from the picker and keeps the date, seconds and milliseconds
	 * of the current start. For example, a start of 10 March 14:00 and a pick of 09:30 give 10
	 * March 09:30; if that is already past, the start stays unchanged.
	 */
	private void validateTime(long pickerTime) {
		Calendar pickedTime = inUserZone(pickerTime);
		Calendar start = inUserZone(conference.getStartTime());
	    start.set(Calendar.HOUR_OF_DAY, pickedTime.get(Calendar.HOUR_OF_DAY));
	    start.set(Calendar.MINUTE, pickedTime.get(Calendar.MINUTE));
		Time startTime = new Time();
		startTime.set(start.getTimeInMillis());
	    
	    if (TimeUtils.isBeforeNow(startTime)) {
			makeCrouton("Установленное время раньше текущего");
		} else {
			long startTimeMillis = startTime.toMillis(false);
			conference.setStartTime(startTimeMillis);
			timeStartView.setText(TimeUtils.formatTime(startTimeMillis));
		}
	}

	/**
	 * Mirrors validateTime: takes year, month and day from the picker and keeps the time of day.
	 * For example, a start of 10 March 14:00 and a pick of 12 March give 12 March 14:00.
	 */
	private void validateDate(long pickerTime) {
		Calendar pickedTime = inUserZone(pickerTime);
		// get start time and update off the new year/month/day
		Calendar start = inUserZone(conference.getStartTime());
		// Calendar.set(year, month, day) leaves the hour, minute and second fields as they were,
		// which is what keeps the time of day.
		start.set(pickedTime.get(Calendar.YEAR), pickedTime.get(Calendar.MONTH),
				pickedTime.get(Calendar.DAY_OF_MONTH));
		Time startTime = new Time();
		startTime.set(start.getTimeInMillis());
	    
	    if (TimeUtils.isBeforeNow(startTime)) {
			makeCrouton("Установленное время раньше текущего");
		} else {
			long startTimeMillis = startTime.toMillis(false);
			conference.setStartTime(startTimeMillis);
			dateStartView.setText(TimeUtils.formatDate(startTimeMillis));
		}
	}
	
	/** The pickers and the form show times in the user's chosen zone, so merges work in it too. */
	private static Calendar inUserZone(long millis) {
		// Each call returns a new Calendar, so callers can change fields without touching shared
		// state.
		Calendar calendar = Calendar.getInstance(TimeUtils.getTimeZone());
		calendar.setTimeInMillis(millis);
		return calendar;
	}
	
	/**
	 * Unlike the time checks, an out-of-range duration is not rejected: it is clamped to
	 * DURATION_MIN or DURATION_MAX, a message is shown, and the clamped value is stored.
	 */
	private void validateDuration(long durationPicker) {
		// update duration
		long durationClean = durationPicker;
		if (durationPicker < Conf.DURATION_MIN) {
			makeCrouton("Минимальная длительность 1 мин");
			durationClean = Conf.DURATION_MIN;
		} else if (durationPicker > Conf.DURATION_MAX) {
			makeCrouton("Максимальная длительность 12 ч");
			durationClean = Conf.DURATION_MAX;
		}
		conference.setDuration(durationClean);
		
		LOGV(TAG, String.format("durationClean: %d", durationClean));
		
		durationView.setText(TimeUtils.formatDuration(durationClean));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_create_step_1, container,
				false);
		
		// When hosted inside a dialog, outside touches must not cancel the wizard, and the title
		// tells editing apart from creating.
		if (this.getParentFragment() != null) {
			((DialogFragment) getParentFragment()).getDialog().setCanceledOnTouchOutside(false);
			
			if (conference.getUserPin() != null) {
				((DialogFragment) getParentFragment()).getDialog().setTitle(R.string.step_edit_conference);
			} else {
				((DialogFragment) getParentFragment()).getDialog().setTitle(R.string.step_new_conference);
			}
		}
		
		// Text
		long milli = conference.getStartTime();
		long durationMilli = conference.getDurationInMillis() ;

		dateStartView = (TextView) v.findViewById(R.id.date_start);
		dateStartView.setText(TimeUtils.formatDate(milli));
		timeStartView = (TextView) v.findViewById(R.id.time_start);
		timeStartView.setText(TimeUtils.formatTime(milli));
		durationView = (TextView) v.findViewById(R.id.duration);
		durationView.setText(TimeUtils.formatDuration(durationMilli));
		
		// capacity
		capacityView = (EditText) v.findViewById(R.id.capacity);
		capacityView.setText(String.valueOf(conference.getCapacity()));
		// On focus loss the text is replaced by validateRange's result. Empty or non-numeric input
		// becomes CAPACITY_MIN, and values outside the bounds become the nearer bound.
		capacityView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean gainFocus) {
				if (!gainFocus) { // focus removed
					EditText capacity = (EditText) view;
					Editable text = capacity.getText();
					capacity.setText(validateRange(text, Conf.CAPACITY_MIN, Conf.CAPACITY_MAX));
				}
			}
		});
		
		subjectView = (EditText) v.findViewById(R.id.subject);
		// The watcher is attached before the initial setText, so that text also passes through it.
		subjectView.addTextChangedListener(new ResetErrorTextWatcher(subjectView));
		subjectView.setText(conference.getSubject());
				
		creatorView = (EditText) v.findViewById(R.id.creator);
		creatorView.addTextChangedListener(new ResetErrorTextWatcher(creatorView));
		creatorView.setText(conference.getCreator());
		
		// Click
		v.findViewById(R.id.next).setOnClickListener(this);
		v.findViewById(R.id.cancel).setOnClickListener(this);
		// A layout without a separate time picker is treated as the tablet layout, where the date
		// picker sets both date and time.
		View timePicker = v.findViewById(R.id.time_picker);
		if (timePicker != null) {
			timePicker.setOnClickListener(this);
			isTablet = false;
		} else {
			isTablet = true;
		}
		v.findViewById(R.id.date_picker).setOnClickListener(this);
		v.findViewById(R.id.duration_picker).setOnClickListener(this);
		
		TextView timezoneText = (TextView) v.findViewById(R.id.conferenceInfo_Timezone);
		timezoneText.setText(App.getInstance().getTimeSet().toDetailString());
		
		// click to activate capacity EditText
		v.findViewById(R.id.capacity_group).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				((BaseActivity) getActivity()).showSoftKeyboard(capacityView); 
			}
		});
		
		return v;
	}

	/**
	 * Out-of-range values are written into the Editable in place and that same Editable is
	 * returned. In-range values come back re-formatted, so "007" becomes "7". Input that does not
	 * parse as an int, including numbers too large for int, yields min.
	 */
	private CharSequence validateRange(Editable text, int min, int max) {
		try {
			int value = Integer.parseInt(text.toString());
			
			if (value < min) {
				return text.replace(0, text.length(), Integer.toString(min));
			} else if (value > max) {
				return text.replace(0, text.length(), Integer.toString(max));
			} else {
				return Integer.toString(value);
			}
		} catch (NumberFormatException e) {
			return Integer.toString(min);
		}
	}
	
	/**
	 * Gives the next whole hour in local time: 14:25 becomes 15:00:00. At 23:40 the hour becomes
	 * 24, and toMillis(false) carries it over to 00:00 the next day.
	 */
	private long timeStart() {
		Time now = new Time();
		now.setToNow();
		now.hour = now.hour + 1;
		now.minute = 0;
		now.second = 0;
		return now.toMillis(false);
	}
	
	/**
	 * True if the capacity field is valid.
	 */
	private boolean isCapacityValid(String capacity) {
		// Empty text fails at once; parsing as Short also fails for numbers beyond the short
		// range, so the Short.valueOf in onNext always sees a parsable string.
		if (TextUtils.isEmpty(capacity)) {
			return false;
		}
		
		Short capacityVal;
		try {
			capacityVal = Short.valueOf(capacity);
		} catch (NumberFormatException e) {
			return false;
		}
		
		// The Short is unboxed to int for the inclusive bounds check.
		return isInRange(Conf.CAPACITY_MIN, Conf.CAPACITY_MAX, capacityVal);
	}
	
	@Override
	public void onClick(View v) {
		// get the corresponding fragment to show			
		switch (v.getId()) {
		case R.id.cancel:
			onBack();
			break;
		case R.id.date_picker:
			// Phones pick date and time in two dialogs; tablets use one combined date-time dialog.
			if (!isTablet) {
				DialogFragment datePickerDialog = DatePickerFragment.newInstance(conference.getStartTime());
		        datePickerDialog.setTargetFragment(this, DATE_PICKER_REQUEST_CODE);
		        datePickerDialog.show(getFragmentManager(), "datePicker");
			} else {
				DialogFragment datePickerDialog = DateTimePickerFragment.newInstance(conference.getStartTime());
				datePickerDialog.setTargetFragment(this, DATE_TIME_PICKER_REQUEST_CODE);
		        datePickerDialog.show(getFragmentManager(), "dateTimePicker");
			}
			break;
		case R.id.time_picker:
			DialogFragment timePickerDialog = TimePickerFragment.newInstance(conference.getStartTime());
	        timePickerDialog.setTargetFragment(this, TIME_PICKER_REQUEST_CODE);
	        timePickerDialog.show(getFragmentManager(), "timePicker");
			break;
		case R.id.duration_picker:
			DialogFragment durationPickerDialog = DurationPickerFragment.newInstance(conference.getDurationInMillis());
			durationPickerDialog.setTargetFragment(this, DURATION_PICKER_REQUEST_CODE);
			durationPickerDialog.show(getFragmentManager(), "durationPicker");
			break;
		case R.id.next:
			onNext();
			break;
		}
	}

	/**
	 * Shared by the in-form next button and the action bar next button; runs on every press, even
	 * if nothing changed.
	 */
	public void onNext() {
        // Hide soft keyboard, if visible
        final View currentFocus = getView().findFocus();
        ((BaseActivity) getActivity()).hideSoftKeyboard(currentFocus);
		
		// Clearing focus fires the capacity focus listener, which clamps the text before it is
		// read below.
		capacityView.clearFocus();
		subjectView.clearFocus();
		creatorView.clearFocus();
		
		// Reset errors.
		creatorView.setError(null);
		subjectView.setError(null);
		capacityView.setError(null);

		// Store the entered values.
		String subject = subjectView.getText().toString();
		String creator = creatorView.getText().toString();
		String capacity = capacityView.getText().toString();
		
		boolean cancel = false;
		View focusView = null;

		Time now = new Time();
		now.setToNow();
		
		Time startTime = new Time();
		startTime.set(conference.getStartTime());
		
		// Rechecked here because a start that was in the future when picked may have passed while
		// the form was open. This aborts before any field is checked.
		if (startTime.before(now)) {
			makeCrouton("Установленное время раньше текущего");
			return;
		}

		// Check for a non-empty creator.
		if (TextUtils.isEmpty(creator)) {
			focusView = creatorView;
			cancel = true;
		}
		// Check for a non-empty subject.
		if (TextUtils.isEmpty(subject)) {
			focusView = subjectView;
			cancel = true;
		}
		
		if (!isCapacityValid(capacity)) {
			focusView = capacityView;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't go to the next step and focus the
			// last checked form field with an error.
			focusView.requestFocus();
			((EditText) focusView).setError(getString(R.string.error_field_required));
		} else {
			conference.setSubject(subject);
			conference.setCreator(creator);
			// Cannot throw here, because isCapacityValid already parsed this same string as a
			// Short.
			conference.setCapacity(Short.valueOf(capacity));
			
			// replace this fragment with the next step
    		int container = isTablet ? R.id.fragment_container : R.id.fragment_main;
            // Added to the back stack, so popping it returns to this fragment, which keeps its
            // working conference.
            getFragmentManager().beginTransaction()
            .replace(container, CreateStep2Fragment.newInstance(conference, tempMembers))
            .addToBackStack(CreateStep2Fragment.TAG)
            .commit();
		}
	}
	
	/**
	 * Used by cancel and back. If the wizard is inside a dialog, the dialog is dismissed before
	 * the back stack is popped.
	 */
	private void onBack() {
        // Hide soft keyboard, if visible
        final View currentFocus = getView().findFocus();
        ((BaseActivity) getActivity()).hideSoftKeyboard(currentFocus);
        
	    if (this.getParentFragment() != null) {
			((DialogFragment) getParentFragment()).dismiss();
		}
	    getFragmentManager().popBackStack();
	}
	
	/**
	 * Return whether the given integer is in the given range, inclusive.
	 */
	private boolean isInRange(int min, int max, int value) {
		// Both bounds are inclusive: with min 2 and max 10, both 2 and 10 pass and 11 fails.
		return value >= min && value <= max;
	}
}
