/*
 * Shows one favourite city with a clock in its time zone, today's date and a detail string, plus
 * actions to pick another city or delete it. It runs either directly in the activity, where on
 * phones it adds its own action-bar item, or as the child of a dialog fragment, where it sets the
 * dialog title instead. Deleting goes through the activity's OnRemoveFavouriteListener, which
 * onAttach requires. The city arrives as a Parcelable under "payload" and is read in onCreate
 * before any view is built.
 */
package ru.rt.audioconference.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.rt.audioconference.App;
import ru.rt.audioconference.R;
import ru.rt.audioconference.model.FavouriteItem;
import ru.rt.audioconference.ui.widget.TextClock;
import ru.rt.audioconference.util.LogUtils;
import ru.rt.audioconference.util.TimeUtils;

public class FavouriteCitySettingsFragment extends BaseFragment {
    public static final String TAG = LogUtils.makeLogTag(FavouriteCitySettingsFragment.class);

    /**
     * Feeds the clock, the detail text, the replacement city picker and the delete callback.
     */
    private FavouriteItem favouriteItem;

    private TextClock widgetTime;
    private TextView widgetDate;
    private TextView widgetTimeZone;

    /**
     * Set in onAttach and called only from the delete button.
     */
    OnRemoveFavouriteListener callback;

    public interface OnRemoveFavouriteListener {
        void onRemoveFavourite(FavouriteItem favouriteCity);
    }

    /**
     * Uses the same "payload" key that DialogFragmentContainer stores, so this fragment finds its
     * city whether it is created here or through that container.
     */
    static FavouriteCitySettingsFragment newInstance(FavouriteItem favouriteCity) {
        FavouriteCitySettingsFragment f = new FavouriteCitySettingsFragment();
        Bundle args = new Bundle();
        args.putParcelable("payload", favouriteCity);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The cast runs at attach time, so a host without the listener fails at once rather
            // than on the first delete tap.
            callback = (OnRemoveFavouriteListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnRemoveFavouriteListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        favouriteItem = bundle.getParcelable("payload");

        // Tablets get no menu from this fragment, so onCreateOptionsMenu and onPrepareOptionsMenu
        // run only on phones.
        if (!App.getInstance().isTablet())
            setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.ab_menu_only, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The action view of R.id.item carries both the menu button and the title. The button
        // opens MainActivity's menu, so the host must be MainActivity.
        View view = MenuItemCompat.getActionView(menu.findItem(R.id.item));

        View menuView = view.findViewById(R.id.action_menu);

        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) FavouriteCitySettingsFragment.this.getActivity()).toggleMenu();
            }
        });

        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(getString(R.string.fav_settings_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set the title
        if (getParentFragment() != null)
            ((DialogFragment) getParentFragment()).getDialog().setTitle(R.string.fav_settings_title);

        View view = inflater.inflate(R.layout.fragment_favourite_city_settings, container, false);

        View selectOtherView = view.findViewById(R.id.select_other);
        selectOtherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On tablets the picker goes into fragment_container, the id used by
                // DialogFragmentContainer's layout; on phones it goes into fragment_main. For a
                // child fragment, getFragmentManager is the parent's child manager, so the swap
                // stays inside the dialog.
                int containerId = App.getInstance().isTablet() ? R.id.fragment_container : R.id.fragment_main;
                getFragmentManager().beginTransaction().replace(containerId, SelectCountryCityFragment.newInstance(favouriteItem)).addToBackStack(null).commit();

            }
        });

        View deleteView = view.findViewById(R.id.favourite_city_delete);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener removes the city first, and the UI unwinds afterwards. Inside a
                // dialog, the activity position is reset and the dialog dismissed, but the back
                // stack is still popped in both cases.
                callback.onRemoveFavourite(favouriteItem);

                if (getParentFragment() != null) {
                    ((MainActivity)getActivity()).resetCurrentPosition();
                    ((DialogFragment) getParentFragment()).dismiss();
                }

                getFragmentManager().popBackStack();
            }
        });

        widgetTime = (TextClock) view.findViewById(R.id.widget_time);
        widgetDate = (TextView) view.findViewById(R.id.widget_date);
        widgetTimeZone = (TextView) view.findViewById(R.id.widget_timezone);

        // The offset goes straight to the clock. The date text is formatted once from the current
        // time and only changes when the view is rebuilt.
        widgetTime.setTimeZone(favouriteItem.getOffset());
        widgetDate.setText(TimeUtils.formatCustom(TimeUtils.now()));
        widgetTimeZone.setText(favouriteItem.toDetailString());

        return view;
    }
}
