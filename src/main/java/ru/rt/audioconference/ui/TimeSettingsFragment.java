/*
 * Lets the user choose between automatic local time and a fixed time zone picked from a spinner of
 * named locations. The spinner items come from App's time zones, with one item per location name,
 * and each item's id is its 1-based place within its zone. The first item whose name contains
 * SEARCH_STRING becomes the default position. On creation, the saved TimeSet picks the toggle
 * state and the spinner row. Each later change, from the toggle or the spinner, builds a new
 * TimeSet, reports it to the host activity through OnTimeSetChangeListener and refreshes the
 * clock, date and zone text.
 */
package ru.rt.audioconference.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

import ru.rt.audioconference.App;
import ru.rt.audioconference.R;
import ru.rt.audioconference.model.TimeSet;
import ru.rt.audioconference.model.TimeZone;
import ru.rt.audioconference.model.TimeZoneItem;
import ru.rt.audioconference.ui.widget.TextClock;
import ru.rt.audioconference.util.LogUtils;
import ru.rt.audioconference.util.TimeUtils;

/**
 * {@link BaseFragment} for changing timezone settings
 */
public class TimeSettingsFragment extends BaseFragment {
    public static final String TAG = LogUtils.makeLogTag(TimeSettingsFragment.class);
    private static final String SEARCH_STRING = "Москва";

    private TextClock widgetTime;
    private TextView widgetDate;
    private Spinner widgetTimeZone;
    private TextView widgetTimeZoneText;
    private ToggleButton isAutoToggle;
    private ViewGroup timeSettingsGroup;

    /**
     * Stays -1 until buildTimeZoneProvider runs, and stays -1 afterwards if no location name
     * contains SEARCH_STRING.
     */
    private int defaultPosition = -1;

    private ArrayAdapter<TimeZoneItem> timeZoneAdapter;

    /**
     * Set in onAttach from the host activity, which receives every TimeSet change this fragment
     * makes.
     */
    OnTimeSetChangeListener callback;

    static TimeSettingsFragment newInstance() {
        return new TimeSettingsFragment();
    }

    public interface OnTimeSetChangeListener {
        public void onTimeSetChange(TimeSet timeSet);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnTimeSetChangeListener; otherwise attaching fails with
        // a ClassCastException whose message names the activity.
        try {
            callback = (OnTimeSetChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnTimeSetChangeListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment adds its own action-bar menu only on devices that App does not report as
        // tablets.
        if (!App.getInstance().isTablet()) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.ab_menu_only, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The menu item's custom action view supplies both a menu button and a title. The button's
        // click casts the host to MainActivity to toggle its menu.
        View customView = MenuItemCompat.getActionView(menu.findItem(R.id.item));
        View button = customView.findViewById(R.id.action_menu);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).toggleMenu();
            }
        });

        TextView title = ((TextView) customView.findViewById(R.id.title));
        title.setText(getString(R.string.time_settings_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // When nested inside a parent fragment, that parent is taken to be a DialogFragment, and
        // its dialog gets the settings title.
        if (getParentFragment() != null) {
            DialogFragment dialogFragment = (DialogFragment) getParentFragment();
            Dialog dialog = dialogFragment.getDialog();
            dialog.setTitle(R.string.time_settings_title);
        }

        TimeSet timeSet = App.getInstance().getTimeSet();
        View view = inflater.inflate(R.layout.fragment_time_settings, container, false);
        widgetTime = (TextClock) view.findViewById(R.id.widget_time);
        widgetDate = (TextView) view.findViewById(R.id.widget_date);
        widgetTimeZone = (Spinner) view.findViewById(R.id.widget_timezone);
        widgetTimeZoneText = (TextView) view.findViewById(R.id.widget_timezone_text);
        isAutoToggle = (ToggleButton) view.findViewById(R.id.time_auto);
        timeSettingsGroup = (ViewGroup) view.findViewById(R.id.time_settings_choose);

        // This must run before the selection logic below, because it sets defaultPosition.
        ArrayList<TimeZoneItem> items = buildTimeZoneProvider();
        timeZoneAdapter = new ArrayAdapter<TimeZoneItem>(
                getActivity(), R.layout.spinner_item_widget_timezone, items);
        timeZoneAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        widgetTimeZone.setAdapter(timeZoneAdapter);

        int selection;

        // A local TimeSet always shows the default row. Otherwise the row must match on both gmt
        // and id, because every location of one zone shares that zone's gmt. For example, a zone
        // with three names yields ids 1, 2 and 3 with the same gmt. If nothing matches, the
        // default row is used.
        if (timeSet.isLocal()) {
            selection = defaultPosition;
        } else {
            String gmt = timeSet.getTimeZone();
            int id = timeSet.getId();
            selection = -1;

            final int size = items.size();
            for (int i = 0; i < size; i++) {
                TimeZoneItem timeZoneItem = items.get(i);
                if (timeZoneItem.gmt.equals(gmt) && timeZoneItem.id == id) {
                    selection = i;
                    break;
                }
            }
            if (selection == -1) {
                selection = defaultPosition;
            }
        }
        // The initial row is set with no animation, before the selection listener is attached.
        widgetTimeZone.setSelection(selection, false);
        widgetTimeZone.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                TimeZoneItem timeZoneItem = timeZoneAdapter.getItem(i);

                TimeSet timeSet = toTimeSet(timeZoneItem);

                callback.onTimeSetChange(timeSet);
                updateWidget(timeSet);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The checked state is set before the change listener is attached, so restoring the saved
        // state here does not call changeTimeSet.
        isAutoToggle.setChecked(timeSet.isLocal());
        if (isAutoToggle.isChecked()) {
            widgetTimeZone.setVisibility(View.GONE);
            widgetTimeZoneText.setVisibility(View.VISIBLE);
            timeSettingsGroup.setVisibility(View.GONE);
        } else {
            widgetTimeZone.setVisibility(View.VISIBLE);
            widgetTimeZoneText.setVisibility(View.GONE);
            timeSettingsGroup.setVisibility(View.VISIBLE);
        }
        isAutoToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                changeTimeSet(checked);
            }
        });

        updateWidget(timeSet);

        // This view opens the spinner's choices by simulating a tap on the spinner.
        view.findViewById(R.id.select_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                widgetTimeZone.performClick();
            }
        });

        return view;
    }

    private TimeSet toTimeSet(TimeZoneItem timeZoneItem) {
        return new TimeSet(timeZoneItem.gmt, timeZoneItem.id, timeZoneItem.name);
    }

    /**
     * Turning automatic time on uses a default TimeSet and resets the spinner to the default row.
     * Turning it off switches to the TimeSet of the default row's location. Either way the new
     * TimeSet goes to the host, and the widgets refresh.
     */
    private void changeTimeSet(boolean isLocal) {
        TimeSet timeSet;
        if (isLocal) {
            timeSet = new TimeSet();
            widgetTimeZone.setVisibility(View.GONE);
            widgetTimeZone.setSelection(defaultPosition);
            widgetTimeZoneText.setVisibility(View.VISIBLE);
            timeSettingsGroup.setVisibility(View.GONE);
        } else {
            timeSet = toTimeSet(timeZoneAdapter.getItem(defaultPosition));
            widgetTimeZone.setVisibility(View.VISIBLE);
            widgetTimeZoneText.setVisibility(View.GONE);
            timeSettingsGroup.setVisibility(View.VISIBLE);
        }
        callback.onTimeSetChange(timeSet);
        updateWidget(timeSet);
    }

    /**
     * The date shows the current moment, while the clock follows the given TimeSet's zone.
     */
    private void updateWidget(TimeSet timeSet) {
        long now = TimeUtils.now();
        widgetDate.setText(TimeUtils.formatCustom(now));
        widgetTime.setTimeZone(timeSet.getTimeZone());
        widgetTimeZoneText.setText(timeSet.toDetailString());
    }

    /**
     * Flattens each zone's location names into separate items, with ids starting at 1 in each
     * zone, and records the first name containing SEARCH_STRING. For example, if the first zone
     * has two names and the second zone's first name matches, the items sit at indexes 0, 1 and 2,
     * and defaultPosition becomes 2 for an item with id 1.
     */
    private ArrayList<TimeZoneItem> buildTimeZoneProvider() {
        ArrayList<TimeZoneItem> items = new ArrayList<TimeZoneItem>();

        int tempPosition = -1;
        for (TimeZone item : App.getInstance().getTimeZones()) {
            String[] locations = item.name;
            final int size = locations.length;

            for (int i = 0; i < size; i++) {
                items.add(new TimeZoneItem(i + 1, item.gmt, locations[i]));
                if (tempPosition == -1 && locations[i].contains(SEARCH_STRING)) {
                    // The just-added item is the last one in the list, so its index is size minus
                    // one. The -1 check keeps only the first match.
                    tempPosition = items.size() - 1;
                }
            }
        }
        defaultPosition = tempPosition;
        return items;
    }
}
