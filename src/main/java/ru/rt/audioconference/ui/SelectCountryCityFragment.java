/*
 * Lets the user pick a country and then a city, and turns the pair into a FavouriteItem. Choosing
 * a country reveals the city spinner and fills it with that country's cities. Choosing a city
 * builds the item and hands it to the host activity, which must implement OnAddFavouriteListener,
 * either as a new favourite or as a replacement for the item passed in the arguments. The screen
 * is then replaced with FavouriteCitySettingsFragment for the new item. When nested in a parent
 * DialogFragment, it sets that dialog's title and dismisses it on cancel.
 */
package ru.rt.audioconference.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import ru.rt.audioconference.App;
import ru.rt.audioconference.R;
import ru.rt.audioconference.adapter.CustomSpinnerAdapter;
import ru.rt.audioconference.model.City;
import ru.rt.audioconference.model.Country;
import ru.rt.audioconference.model.FavouriteItem;
import ru.rt.audioconference.util.LogUtils;

public class SelectCountryCityFragment extends BaseFragment {
    /**
     * Callbacks the host activity must provide; onAttach enforces this.
     */
    public interface OnAddFavouriteListener {
        void onAddFavourite(FavouriteItem favouriteItem);
        void onUpdateFavourite(FavouriteItem oldItem, FavouriteItem newItem);
    }

    public static final String TAG = LogUtils.makeLogTag(SelectCountryCityFragment.class);

    /**
     * Set in onAttach to the host activity.
     */
    OnAddFavouriteListener callback;

    private Spinner countrySpinner;
    private Spinner citySpinner;

    /**
     * Null when started through the no-argument newInstance, which means add mode; otherwise it
     * holds the item being replaced.
     */
    private FavouriteItem favouriteItem;

    static SelectCountryCityFragment newInstance() {
        return new SelectCountryCityFragment();
    }

    static SelectCountryCityFragment newInstance(FavouriteItem item) {
        SelectCountryCityFragment f = new SelectCountryCityFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("payload", item);
        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are null for the plain newInstance, so favouriteItem stays null.
        if (getArguments() != null) {
            favouriteItem = getArguments().getParcelable("payload");
        }

        // The options menu is only added on phones.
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

        // The menu item's action view holds a menu button and a title; clicking the button
        // requires the host to be MainActivity.
        final MenuItem item = menu.findItem(R.id.item);
        final View actionView = MenuItemCompat.getActionView(item);

        final View actionBarMenu = actionView.findViewById(R.id.action_menu);
        actionBarMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                activity.toggleMenu();
            }
        });

        final TextView title = (TextView) actionView.findViewById(R.id.title);
        title.setText(getString(R.string.select_country_city_title));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The cast fails at attach time with a clear message, instead of later at the first
            // city choice.
            callback = (OnAddFavouriteListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnAddFavouriteListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getParentFragment() != null) {
            // Assumes any parent fragment is a DialogFragment whose dialog already exists.
            final DialogFragment fragment = (DialogFragment) getParentFragment();
            fragment.getDialog().setTitle(R.string.select_country_city_title);
        }

        final View layout = inflater.inflate(R.layout.fragment_select_country_city, container, false);

        countrySpinner = ((Spinner) layout.findViewById(R.id.country));
        citySpinner = ((Spinner) layout.findViewById(R.id.city));

        // Hidden until a country is chosen.
        citySpinner.setVisibility(View.GONE);

        final ArrayAdapter<Country> countryAdapter = new ArrayAdapter<Country>(getActivity(), android.R.layout.simple_spinner_item, App.getInstance().getCountries());
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Wraps the plain adapter with a dummy row layout; getItem can return null, which the
        // check below treats as no country chosen.
        final CustomSpinnerAdapter customCountryAdapter = new CustomSpinnerAdapter(countryAdapter, R.layout.spinner_country_dummy_row, getActivity());

        countrySpinner.setAdapter(customCountryAdapter);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, final long countryId) {
                final Country country = (Country) customCountryAdapter.getItem(position);
                if (country != null) {
                    citySpinner.setVisibility(View.VISIBLE);

                    // A new city adapter and listener are built on every country selection,
                    // replacing the previous ones.
                    final ArrayAdapter<City> cityAdapter = new ArrayAdapter<City>(getActivity(), android.R.layout.simple_spinner_item, country.cities);
                    cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    final CustomSpinnerAdapter customCityAdapter = new CustomSpinnerAdapter(cityAdapter, R.layout.spinner_city_dummy_row, getActivity());

                    citySpinner.setAdapter(customCityAdapter);
                    citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            final City city = (City) customCityAdapter.getItem(position);
                            if (city != null) {
                                final FavouriteItem favouriteItem =
                                        new FavouriteItem((int) countryId, (int) id, country.caption, city.name, city.offset);

                                // A null favouriteItem field means adding; otherwise the old item
                                // is swapped for the new one.
                                if (SelectCountryCityFragment.this.favouriteItem == null) {
                                    callback.onAddFavourite(favouriteItem);
                                } else {
                                    // A null name with POP_BACK_STACK_INCLUSIVE pops every back
                                    // stack entry before the update callback and the new settings
                                    // screen.
                                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    callback.onUpdateFavourite(SelectCountryCityFragment.this.favouriteItem, favouriteItem);
                                }

                                // Tablets show the settings in fragment_container and phones in
                                // fragment_main; the replacement is added to the back stack.
                                final int fragmentContainer = App.getInstance().isTablet() ? R.id.fragment_container : R.id.fragment_main;
                                getFragmentManager()
                                        .beginTransaction()
                                        .replace(fragmentContainer, FavouriteCitySettingsFragment.newInstance(favouriteItem))
                                        .addToBackStack(null)
                                        .commit();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        layout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In dialog mode the activity's current position is reset and the parent dialog is
                // dismissed; the back stack is popped in both modes.
                if (getParentFragment() != null) {   //If it's dialog
                    ((MainActivity)getActivity()).resetCurrentPosition();
                    ((DialogFragment) getParentFragment()).dismiss();
                }
                getFragmentManager().popBackStack();
            }
        });

        return layout;
    }
}
