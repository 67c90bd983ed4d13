/*
 * Hosts the conference screen. onCreate builds the drawer menu as header and footer entries around
 * the favourites adapter, then puts either the create screen or the list into the main pane. Menu
 * clicks open sections through openSection, and child fragments call back through the listener
 * interfaces to change the conferences, favourites and time set held by App. After each change the
 * activity refreshes the list, swaps between the empty and list screens, updates the info fragment
 * and saves favourites or the time zone, keeping at most one pending save of each kind. Between
 * startNetworkTimer and stopNetworkTimer, a Handler reloads the conferences every 30 seconds.
 */
package ru.rt.audioconference.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

import ru.rt.audioconference.App;
import ru.rt.audioconference.R;
import ru.rt.audioconference.adapter.FavouritesAdapter;
import ru.rt.audioconference.model.Conference;
import ru.rt.audioconference.model.FavouriteItem;
import ru.rt.audioconference.model.TimeSet;
import ru.rt.audioconference.network.request.BaseRequest;
import ru.rt.audioconference.network.request.ConferencesRequest;
import ru.rt.audioconference.network.request.FavouritesSaveRequest;
import ru.rt.audioconference.network.request.TimeZoneIdSaveRequest;
import ru.rt.audioconference.network.response.ConferencesResponse;
import ru.rt.audioconference.network.response.ResultResponse;
import ru.rt.audioconference.util.LogUtils;
import ru.rt.audioconference.util.TimeUtils;

/**
 * Main screen: the conference list (or the empty screen) with a side menu; on tablets a detail
 * pane and the selection arrow sit beside the list.
 */
public class MainActivity extends BaseActivity implements CreateStep2Fragment.OnConferenceCreateListener,
        SelectCountryCityFragment.OnAddFavouriteListener, FavouriteCitySettingsFragment.OnRemoveFavouriteListener,
        TimeSettingsFragment.OnTimeSetChangeListener {

    private static final String TAG = LogUtils.makeLogTag(MainActivity.class);
    private static final String DIALOG_TAG = "dialogFragmentStep";
    /**
     * Reload period in milliseconds: 30 * 1000 = 30 s.
     */
    private static final long NETWORK_TIMER_INTERVAL = 30 * 1000;
    /**
     * Checked before the add-favourite section opens; once the list already holds 5 cities, a
     * message is shown instead.
     */
    private static final int MAX_FAVOURITES = 5;

    private DrawerLayout drawerLayout;
    private ListView menuView;
    private FavouritesAdapter favouritesAdapter;
    /**
     * The last save request of each kind, kept so that save() can cancel it when a newer value
     * arrives.
     */
    private TimeZoneIdSaveRequest timeZoneSave;
    private FavouritesSaveRequest favouritesSave;

    /**
     * Created together with the activity, so networkTask runs on the main thread's looper.
     */
    private final Handler networkHandler = new Handler();
    private final Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            getConferences();
            // The task posts itself again after each run, so reloads repeat until removeCallbacks
            // takes it off the queue.
            networkHandler.postDelayed(this, NETWORK_TIMER_INTERVAL);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        menuView = (ListView) findViewById(R.id.menu);
        // Fixed entries carry their title resource as data; the favourite rows carry FavouriteItem.
        addMenuEntry(R.string.menu_conferences, true);
        addMenuEntry(R.string.time_settings_title, true);
        addMenuEntry(R.string.menu_favourites, true);
        addMenuEntry(R.string.menu_add_favourite, false);
        addMenuEntry(R.string.account_settings_dialog_title, false);
        addMenuEntry(R.string.menu_exit, false);
        favouritesAdapter = new FavouritesAdapter(this, R.layout.list_time_item, App.getInstance().getFavourites());
        // Headers and footers are all added before setAdapter, which older ListView versions
        // require.
        menuView.setAdapter(favouritesAdapter);
        menuView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns a header's or footer's data object, which is its title
                // resource, or a FavouriteItem from the adapter; onMenuItemClick tells these
                // apart.
                onMenuItemClick(parent.getItemAtPosition(position));
            }
        });
        // Marks row 0, the conferences entry, as the current section.
        resetCurrentPosition();

        // On recreation the fragment manager restores the main pane by itself, so a fragment is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            Fragment fragment = App.getInstance().isConferencesEmpty()
                    ? ConferenceCreateFragment.newInstance() : ConferenceListFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_main, fragment).commit();
        }
    }

    private void addMenuEntry(int titleRes, boolean header) {
        TextView view = (TextView) getLayoutInflater().inflate(R.layout.menu_item, menuView, false);
        view.setText(titleRes);
        if (header) {
            // the favourites title only heads their rows
            menuView.addHeaderView(view, titleRes, titleRes != R.string.menu_favourites);
        } else {
            // Every footer entry is selectable.
            menuView.addFooterView(view, titleRes, true);
        }
    }

    private void onMenuItemClick(Object item) {
        // The drawer closes on every click, including clicks on favourites.
        drawerLayout.closeDrawer(menuView);
        if (item instanceof FavouriteItem) {
            openSection(FavouriteCitySettingsFragment.class, FavouriteCitySettingsFragment.TAG, (FavouriteItem) item);
            return;
        }
        // Every item that is not a favourite is an Integer title resource. The favourites header
        // is not selectable, so it has no case here.
        switch ((Integer) item) {
            case R.string.menu_conferences:
                // Clears the whole back stack so the pane returns to the list or create screen; on
                // tablets, sections are dialogs and never enter this stack.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            case R.string.time_settings_title:
                openSection(TimeSettingsFragment.class, TimeSettingsFragment.TAG, null);
                break;
            case R.string.menu_add_favourite:
                if (App.getInstance().getFavourites().size() < MAX_FAVOURITES) {
                    openSection(SelectCountryCityFragment.class, SelectCountryCityFragment.TAG, null);
                } else {
                    // No section opened, so the check goes back to the conferences row.
                    resetCurrentPosition();
                    makeCrouton("Можно выбрать не более " + MAX_FAVOURITES + " городов");
                }
                break;
            case R.string.account_settings_dialog_title:
                openSection(AccountFragment.class, AccountFragment.TAG, null);
                break;
            case R.string.menu_exit:
                // App is logged out before LoginActivity starts, and finish takes this activity
                // out of the task.
                App.getInstance().logOut();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
        }
    }

    /**
     * Phones show a section in the main pane on the back stack, tablets in a dialog.
     */
    private void openSection(Class<? extends Fragment> clazz, String tag, Parcelable payload) {
        if (App.getInstance().isTablet()) {
            DialogFragmentContainer.newInstance(clazz, tag, payload).show(getSupportFragmentManager(), DIALOG_TAG);
        } else {
            Bundle args = new Bundle();
            args.putParcelable("payload", payload);
            // The same tag names both the fragment and its back-stack entry; a null payload is
            // stored as is under "payload".
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_main, Fragment.instantiate(this, clazz.getName(), args), tag)
                    .addToBackStack(tag)
                    .commit();
        }
    }

    public void toggleMenu() {
        if (drawerLayout.isDrawerOpen(menuView)) {
            drawerLayout.closeDrawer(menuView);
        } else {
            drawerLayout.openDrawer(menuView);
        }
    }

    public void resetCurrentPosition() {
        // Row 0 is the first header, the conferences entry.
        menuView.setItemChecked(0, true);
    }

    public void getConferences() {
        // one day back, as at sign-in
        long dateTime = TimeUtils.now() - DateUtils.DAY_IN_MILLIS;
        // The request window runs from one day before now to TimeUtils.addYear of that same
        // instant.
        spiceManager.execute(new ConferencesRequest(dateTime, TimeUtils.addYear(dateTime)), new ConferencesRequestListener());
    }

    public void startNetworkTimer() {
        // Removing the task first keeps at most one copy queued, so a second start does not double
        // the reload rate.
        networkHandler.removeCallbacks(networkTask);
        // The first reload comes after 30 s, not at once.
        networkHandler.postDelayed(networkTask, NETWORK_TIMER_INTERVAL);
    }

    public void stopNetworkTimer() {
        networkHandler.removeCallbacks(networkTask);
    }

    public boolean removeConference(Conference conference) {
        // Returns false when App's list did not contain the conference.
        return App.getInstance().getConferences().remove(conference);
    }

    /**
     * Shows the empty screen in place of the list when there are no conferences, and the list again
     * when some come.
     */
    public void updateViewIfEmpty() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_main);
        Fragment replacement = null;
        // Only the list and the create screen are swapped; any other section in the main pane is
        // left alone.
        if (App.getInstance().isConferencesEmpty()) {
            if (fragment instanceof ConferenceListFragment) {
                replacement = ConferenceCreateFragment.newInstance();
            }
        } else if (fragment instanceof ConferenceCreateFragment) {
            replacement = ConferenceListFragment.newInstance();
        }
        if (replacement != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_main, replacement).commit();
        }
    }

    private void notifyConferenceAdapter() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_main);
        // A fragment whose view is not created, or already destroyed, is not notified.
        if (fragment instanceof ConferenceListFragment && fragment.getView() != null) {
            ((ConferenceListFragment) fragment).notifyConferenceAdapter();
        }
    }

    public void setSinglePaneLayout() {
        findViewById(R.id.fragment_detail).setVisibility(View.GONE);
        // INVISIBLE keeps the arrow's space in the layout; setDoublePaneLayout does not make it
        // visible again.
        findViewById(R.id.arrow).setVisibility(View.INVISIBLE);
    }

    public void setDoublePaneLayout() {
        findViewById(R.id.fragment_detail).setVisibility(View.VISIBLE);
    }

    @Override
    public void onConferenceCreate(Conference conference) {
        App.getInstance().addConference(conference);
        // The swap comes first, so the very first conference replaces the create screen with the
        // list before the list is refreshed.
        updateViewIfEmpty();
        notifyConferenceAdapter();
    }

    @Override
    public void onConferenceUpdate(Conference conference) {
        App.getInstance().updateConference(conference);
        notifyConferenceAdapter();
        // the tablet's detail pane shows the edited conference with its new values
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_detail) instanceof ConferenceInfoFragment) {
            // A new instance is built from the updated conference and keeps
            // ConferenceInfoFragment.TAG, so findConferenceInfoFragment still finds it.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_detail,
                    ConferenceInfoFragment.newInstance(conference), ConferenceInfoFragment.TAG).commit();
        }
    }

    @Override
    public void onAddFavourite(FavouriteItem favouriteItem) {
        // The menu refresh and save happen only when App accepted the item.
        if (App.getInstance().addFavourite(favouriteItem)) {
            onFavouritesChanged();
        }
    }

    @Override
    public void onUpdateFavourite(FavouriteItem oldItem, FavouriteItem newItem) {
        List<FavouriteItem> favourites = App.getInstance().getFavourites();
        // oldItem must be in the list; otherwise indexOfFavourite returns -1, and set rejects that
        // with IndexOutOfBoundsException.
        favourites.set(indexOfFavourite(oldItem), newItem);
        onFavouritesChanged();
    }

    @Override
    public void onRemoveFavourite(FavouriteItem favouriteCity) {
        // remove(int) is the overload used, so an item that is not found gives index -1, which
        // also throws.
        App.getInstance().getFavourites().remove(indexOfFavourite(favouriteCity));
        onFavouritesChanged();
    }

    // Items come back from parcels, so they are matched by their "countryId_cityId" key.
    private int indexOfFavourite(FavouriteItem item) {
        List<FavouriteItem> favourites = App.getInstance().getFavourites();
        for (int i = 0; i < favourites.size(); i++) {
            if (favourites.get(i).toString().equals(item.toString())) {
                return i;
            }
        }
        return -1;
    }

    private void onFavouritesChanged() {
        favouritesAdapter.notifyDataSetChanged();
        // Each favourite's toString key is joined with commas, so two items with keys a and b are
        // sent as "a,b".
        favouritesSave = save(favouritesSave, new FavouritesSaveRequest(TextUtils.join(",", App.getInstance().getFavourites())));
        ConferenceInfoFragment info = findConferenceInfoFragment();
        if (info != null) {
            info.updateFavouritesView();
        }
    }

    @Override
    public void onTimeSetChange(TimeSet timeSet) {
        App.getInstance().setTimeSet(timeSet);
        // Follows the same pattern as the favourites: the previous time-zone save is cancelled and
        // the new one replaces it.
        timeZoneSave = save(timeZoneSave, new TimeZoneIdSaveRequest(timeSet.toRequestString()));
        ConferenceInfoFragment info = findConferenceInfoFragment();
        if (info != null) {
            info.updateWidgetView();
        }
    }

    /**
     * The service's queue does not keep the order of waiting requests, so a newer value cancels
     * the save before it instead of racing it to the server.
     */
    private <T extends BaseRequest<ResultResponse>> T save(T previous, T request) {
        if (previous != null) {
            previous.cancel();
        }
        // Each request gets its own SaveRequestListener, which stays silent when the request is
        // cancelled.
        spiceManager.execute(request, new SaveRequestListener());
        return request;
    }

    private ConferenceInfoFragment findConferenceInfoFragment() {
        // Looks up the fragment by tag first, then takes whatever fills the main pane; the result
        // is null unless it is a ConferenceInfoFragment with a live view.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ConferenceInfoFragment.TAG);
        if (fragment == null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_main);
        }
        if (fragment instanceof ConferenceInfoFragment && fragment.getView() != null) {
            return (ConferenceInfoFragment) fragment;
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only contact-pick results are passed on, to the MemberListFragment found by its tag.
        if (requestCode == MemberListFragment.PICK_CONTACT_REQUEST) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (App.getInstance().isTablet()) {
                // on tablets the member list lives in the create dialog's child fragment manager
                DialogFragment container = (DialogFragment) fragmentManager.findFragmentByTag(DIALOG_TAG);
                fragmentManager = container.getChildFragmentManager();
            }
            Fragment fragment = fragmentManager.findFragmentByTag(MemberListFragment.TAG);
            // If the member list is gone by the time the result arrives, the result is dropped.
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public class ConferencesRequestListener implements RequestListener<ConferencesResponse> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // ends the pull-to-refresh spinner
            notifyConferenceAdapter();
        }

        @Override
        public void onRequestSuccess(ConferencesResponse response) {
            // On success, App's conferences are replaced by the response data, then the screen
            // swap and list refresh follow.
            App.getInstance().updateConferences(response.getData());
            updateViewIfEmpty();
            notifyConferenceAdapter();
        }
    }

    public class SaveRequestListener implements RequestListener<ResultResponse> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Cancellations come from save() replacing an older request, so they are not reported
            // to the user.
            if (!(spiceException instanceof RequestCancelledException)) {
                makeCrouton("Ошибка сети");
            }
        }

        @Override
        public void onRequestSuccess(ResultResponse response) {
        }
    }
}
