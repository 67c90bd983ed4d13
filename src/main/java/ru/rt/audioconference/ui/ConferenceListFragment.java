/*
 * Shows the conference list held by App in a pull-to-refresh list, and asks MainActivity for fresh
 * data when the user pulls. While the fragment is resumed, a self-restarting timer ticks once a
 * second. Each tick removes stale conferences and redraws the list. On tablets the list is
 * single-choice: the clicked row fills the detail pane and an arrow image follows the checked row.
 * currentPosition, currentConference and currentState track that selection and are saved across
 * recreation. On phones a long press opens a context menu whose extend and delete actions go
 * through spiceManager, and their listeners refresh the list through notifyConferenceAdapter.
 */
package ru.rt.audioconference.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.MenuItemCompat;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Iterator;
import java.util.List;

import ru.rt.audioconference.App;
import ru.rt.audioconference.R;
import ru.rt.audioconference.adapter.ConferencesAdapter;
import ru.rt.audioconference.model.Conference;
import ru.rt.audioconference.network.request.ConferenceDeleteRequest;
import ru.rt.audioconference.network.request.ConferenceExtendTimeRequest;
import ru.rt.audioconference.network.response.ResultResponse;
import ru.rt.audioconference.util.Constants.Conf;
import ru.rt.audioconference.util.LogUtils;

/**
 * A fragment which displays list of conferences
 */
public class ConferenceListFragment extends BaseListFragment
        implements PullToRefreshBase.OnRefreshListener<ListView> {

    public static final String TAG = LogUtils.makeLogTag(ConferenceListFragment.class);

    private boolean isTablet;

    /**
     * Adapter index of the selected conference on tablets, or -1 when nothing is selected.
     */
    int currentPosition = -1;
    // if using for item position resolving
    // conf = listAdapter.getItem(position)

    // this conference is useful when rebuilding array
    Conference currentConference;
    /**
     * State the selected conference had when it was clicked; trackingSelectedItem compares it with
     * the conference's present state to find out when the selection has changed kind.
     */
    byte currentState = ConferencesAdapter.STATE_UNKNOWN;

    // interface buttons
    private ImageView arrowView;

    /**
     * These keys are written in onSaveInstanceState and read back in onActivityCreated, so the two
     * methods must use the same ones.
     */
    static final String ARG_POSITION = "position";
    static final String ARG_STATE = "state";
    static final String ARG_CURRENT_CONFERENCE = "currentConference";

    /**
     * Created on the first call to startTimer and reused after that; stopTimer dereferences it
     * without a check, so it relies on onResume having run before onPause.
     */
    private CountDownTimer countDownTimer;

    // datasource for list view
    private ConferencesAdapter conferencesAdapter;

    // widgets
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;

    // the field stores a conference object which is
    // touched during contextual menu
    private Conference selectedConference;

    public static ConferenceListFragment newInstance() {
        return new ConferenceListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = App.getInstance().isTablet();

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // reset position from index to 0-based value
        info.position--;
        // Kept in a field because onContextItemSelected receives only the MenuItem and must act on
        // this same conference.
        selectedConference = conferencesAdapter.getItem(info.position);
        // Active conferences get the default menu; planned ones get their own menu instead.
        int menuRes = R.menu.list_active_item;
        if (selectedConference.isPlanned()) {
            menuRes = R.menu.list_planned_item;
        }

        getActivity().getMenuInflater().inflate(menuRes, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.extend_time:
                // The listener captures the conference so that, on success, it can extend the
                // duration of that exact object.
                spiceManager.execute(new ConferenceExtendTimeRequest(selectedConference.getId(), Conf.EXTEND_TIME_IN_MINUTES),
                        new ConferenceExtendTimeRequestListener(selectedConference));
                return true;
            case R.id.connect:
                ConnectFragment dialog = ConnectFragment.newInstance(selectedConference);
                dialog.show(getFragmentManager(), ConnectFragment.TAG);
                return true;
            case R.id.edit:
                // The edit screen replaces the whole main pane and is put on the back stack, so
                // Back returns to this list.
                getFragmentManager()
                        .beginTransaction()
                            .replace(R.id.fragment_main, CreateStep1Fragment.newInstance(selectedConference))
                            .addToBackStack(CreateStep1Fragment.TAG)
                            .commit();
                return true;
            case R.id.delete:
                // The conference leaves the local list only after the server confirms, inside
                // ConferenceDeleteRequestListener.
                spiceManager.execute(new ConferenceDeleteRequest(selectedConference.getId()),
                        new ConferenceDeleteRequestListener(selectedConference));
                return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // On tablets the menu is cleared first, so only ab_main's items remain after inflation.
        if (isTablet) {
            menu.clear();
        }
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.ab_main, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Both buttons live inside the custom action view of the R.id.item menu entry, and their
        // listeners are attached again each time the menu is prepared.
        MenuItem itemRefresh = menu.findItem(R.id.item);
        View view = MenuItemCompat.getActionView(itemRefresh);

        View menuButton = view.findViewById(R.id.action_menu);
        // The menu button may be missing from the action view, so it is null-checked; the add
        // button is not, so the layout must contain it.
        if (menuButton != null) {
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) getActivity()).toggleMenu();
                }
            });
        }

        View addButton = view.findViewById(R.id.action_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tablets open the first creation step as a dialog over the two panes; phones swap
                // it into the main pane with a back-stack entry.
                if (isTablet) {
                    DialogFragmentContainer.newInstance(CreateStep1Fragment.class,
                                    CreateStep1Fragment.TAG, null)
                            .show(getFragmentManager(), "dialogFragmentStep");
                } else {
                    getFragmentManager()
                            .beginTransaction()
                                .replace(R.id.fragment_main, CreateStep1Fragment.newInstance())
                                .addToBackStack(CreateStep1Fragment.TAG)
                                .commit();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // On tablets the arrow belongs to the activity layout, and its horizontal place depends on
        // the container's width, which is only known after layout.
        if (isTablet) {
            arrowView = (ImageView) getActivity().findViewById(R.id.arrow);

            container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The width is read first and the listener is then removed, so the placement
                    // runs once; Jelly Bean introduced the removeOnGlobalLayoutListener name, and
                    // older versions need the deprecated one.
                    int w = container.getWidth();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
                    // 2dp converted to pixels; for a 400px-wide container at density 2 this gives
                    // 4, so leftMargin becomes 396 and the arrow sits 2dp inside the container's
                    // right edge.
                    int arrowLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            2, getResources().getDisplayMetrics());
                    w -= arrowLeft;
                    lp.leftMargin = w;
                    lp.topMargin = 0;
                    arrowView.setLayoutParams(lp);
                }
            });
        }

        // The base class builds the standard list layout; its ListView is then swapped for a
        // pull-to-refresh list.
        ViewGroup fragmentRoot = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        // Here we do work to replace ListView with PullToRefreshListView
        // maintaining the same position within layout
        ListView lv = (ListView) fragmentRoot.findViewById(android.R.id.list);
        ViewGroup parent = (ViewGroup)lv.getParent();

        // Remove ListView and add PullToRefreshListView in its place
        int lvLoc = parent.indexOfChild(lv);
        parent.removeViewAt(lvLoc);
        if (isTablet) {
            // This subclass sets flags around onReset and onRefreshing, so scroll changes caused
            // by those animations are ignored in onScrollChanged.
            pullToRefreshListView = new PullToRefreshListView(getActivity()) {
                // the arrow is not moved while the list is refreshing or resetting
                private boolean refreshingStarted;
                private boolean resetStarted;

                {
                    refreshingStarted = false;
                    resetStarted = false;
                }

                @Override
                protected void onReset() {
                    resetStarted = true;
                    super.onReset();
                    resetStarted = false;
                }

                @Override
                protected void onRefreshing(boolean b) {
                    refreshingStarted = true;
                    super.onRefreshing(b);
                    refreshingStarted = false;
                }

                @Override
                protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                    super.onScrollChanged(l, t, oldl, oldt);
                    if (refreshingStarted || resetStarted) return;
                    updateArrowPosition();
                }
            };

            // Scrolling the list rows also moves the checked row on screen, so the arrow is
            // repositioned on every scroll callback.
            pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {
                    // do nothing
                }

                @Override
                public void onScroll(AbsListView absListView,
                                     int firstVisibleItem,
                                     int visibleItemCount,
                                     int totalItemCount) {
                    updateArrowPosition();
                }
            });
        } else {
            pullToRefreshListView = new PullToRefreshListView(getActivity());
        }

        // Inserting at the old index with the old layout params puts the new list exactly where
        // the removed one was.
        parent.addView(pullToRefreshListView, lvLoc, lv.getLayoutParams());
        // Set the Refreshable listener
        pullToRefreshListView.setOnRefreshListener(this);

        return fragmentRoot;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        ((MainActivity)getActivity()).getConferences();
    }

    // moves the arrow next to the checked item
    private void updateArrowPosition() {
        // The checked position is an adapter index, while the ListView children include the
        // pull-to-refresh header at the top, hence the shifts by one below.
        int pos = listView.getCheckedItemPosition();
        if (pos == ListView.INVALID_POSITION) return;

        int firstVisible = listView.getFirstVisiblePosition();
        int lastVisible = listView.getLastVisiblePosition();
        // The row counts as visible when its adapter index lies between firstVisible-1 and
        // lastVisible-1; otherwise the arrow is left where it is.
        if ( !(pos >= firstVisible - 1  && pos <= lastVisible - 1)) {
            // item is invisible
            return;
        }

        // Converts the adapter index to a child index: with firstVisible 3 and pos 5 the child is
        // 5-3+1 = 3; with firstVisible 0 and pos 0 it is 1, past the header.
        if (firstVisible == 0 && firstVisible == pos) pos = pos + 1;
        else pos = pos - firstVisible + 1;

        ViewGroup item = (ViewGroup) listView.getChildAt(pos);

        // The arrow is aligned with the row's second child: if that child's window y is 500, the
        // top margin becomes 500-32 = 468 pixels.
        View view = item.getChildAt(1);
        int[] loc = new int[2];
        view.getLocationInWindow(loc);

        int top = loc[1];
        int delta = 32;
        top -= delta;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
        // Returning early when the margin is unchanged avoids a new layout pass on every scroll
        // callback.
        if (lp.topMargin == top) return;

        lp.topMargin = top;
        arrowView.setLayoutParams(lp);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cached for updateArrowPosition, trackingSelectedItem and updateCheckedPosition.
        listView = getListView();
        // register listView for contextual menu
        if (!isTablet) {
            // The context menu is registered only on phones; on tablets a click already opens the
            // detail pane.
            registerForContextMenu(listView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The per-second timer runs only between onResume and onPause.
        stopTimer();
    }

    @Override
    public void onStop() {
        // The activity's network timer is paired with onStart/onStop instead of onResume/onPause.
        super.onStop();
        ((MainActivity) getActivity()).stopNetworkTimer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MainActivity) getActivity()).startNetworkTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        startTimer();
    }

    private void stopTimer() {
        countDownTimer.cancel();
    }

    /**
     * Removal goes through the iterator, because removing from the list inside a for-each loop
     * would throw ConcurrentModificationException. The caller then calls notifyDataSetChanged.
     */
    private void removeStaleConferences() {
        // remove stale conferences from datasource
        List<Conference> conferences = App.getInstance().getConferences();
        Iterator<Conference> iterator = conferences.iterator();
        while (iterator.hasNext()) {
            Conference conference = iterator.next();
            if (conference.isStale()) {
                iterator.remove();
            }
        }

        // When pruning leaves no conferences, the activity is asked to switch to its empty-state
        // view.
        if (App.getInstance().isConferencesEmpty()) {
            ((MainActivity) getActivity()).updateViewIfEmpty();
        }
    }

    /**
     * Recomputes the selected conference's state: stale gives UNKNOWN, planned gives PLANNED,
     * otherwise ACTIVE. Example: a planned conference clicked with currentState PLANNED that has
     * since started now yields ACTIVE, which differs, so the selection is cleared and the detail
     * pane shows NoConferenceChosen. The detail pane shown for a planned conference would not fit
     * once it is active. Out-of-range positions, including -1, are skipped.
     */
    private void trackingSelectedItem() {
        if (currentPosition >= 0 && currentPosition < conferencesAdapter.getCount()) {
            currentConference = conferencesAdapter.getItem(currentPosition);

            byte state = ConferencesAdapter.STATE_UNKNOWN;
            if (currentConference.isStale())
                // conf has been expired
                state = ConferencesAdapter.STATE_UNKNOWN;
            else {
                state = ConferencesAdapter.STATE_ACTIVE;
                if (currentConference.isPlanned())
                    state = ConferencesAdapter.STATE_PLANNED;
            }

            if (state != currentState) {
                LogUtils.LOGV(TAG, "___ACHTUNG____");

                currentPosition = -1;
                currentConference = null;

                // currentPosition is already -1 here, so this passes -1 as the position to check.
                listView.setItemChecked(currentPosition, true);
                arrowView.setVisibility(View.INVISIBLE);
                // replace detail fragment
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_detail, NoConferenceChosen.newInstance())
                        .commit();
            }
        }
    }

    /**
     * A 60-second countdown with 1-second ticks whose onFinish starts it again, so onTick keeps
     * firing about once a second until stopTimer cancels it.
     */
    private void startTimer() {
        if (countDownTimer == null) {
            long timerSeconds = 60;
            countDownTimer = new CountDownTimer(timerSeconds * 1000, 1000) {
                @Override
                public void onTick(long l) {
                    // Pruning comes first so the tablet selection checks and the adapter refresh
                    // below all see the pruned list.
                    removeStaleConferences();

                    if (isTablet) {
                        updateCheckedPosition();
                        trackingSelectedItem();
                    }

                    conferencesAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFinish() {
                    start();
                }
            };
        }

        countDownTimer.start();
    }

    /**
     * Finds currentConference again in the adapter, since removals shift indices. Example: a
     * selection at 3 becomes 2 after an earlier row is pruned, so the check mark and arrow move up
     * one row. A result of -1 means the conference is gone, so the selection is cleared and the
     * placeholder detail is shown.
     */
    private void updateCheckedPosition() {
        int oldPos = currentPosition;
        currentPosition = conferencesAdapter.getPosition(currentConference);
        if (currentPosition != oldPos) {
            listView.setItemChecked(currentPosition, true);
            if (currentPosition == -1) {
                currentConference = null;
                arrowView.setVisibility(View.INVISIBLE);
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_detail, NoConferenceChosen.newInstance())
                        .commit();
            }
            else
                updateArrowPosition();
        }
    }

    /**
     * Called by MainActivity and by the request listeners after the data changes. On tablets the
     * position is updated before the state check, because trackingSelectedItem reads
     * currentPosition. The adapter refresh then redraws the rows, and the last call ends any
     * running pull-to-refresh.
     */
    public void notifyConferenceAdapter() {
        if (isTablet) {
            updateCheckedPosition();
            trackingSelectedItem();
        }

        conferencesAdapter.notifyDataSetChanged();
        pullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // called after the containing activity's
        // onCreate has returned
        super.onActivityCreated(savedInstanceState);

        int layout = R.layout.list_conf_item;
        List<Conference> conferences = App.getInstance().getConferences();
        // The adapter is created here, so conferencesAdapter is null until onActivityCreated has
        // run; the timer and the listeners use it only later.
        conferencesAdapter = new ConferencesAdapter(getActivity(), layout, conferences);
        setListAdapter(conferencesAdapter);

        if (isTablet) {
            if (savedInstanceState != null) {
                // The saved selection is restored before the detail pane is decided below; without
                // a saved state, currentPosition stays -1 and the placeholder is shown.
                currentPosition = savedInstanceState.getInt(ARG_POSITION, -1);
                currentState = savedInstanceState.getByte(ARG_STATE, ConferencesAdapter.STATE_UNKNOWN);
                currentConference = savedInstanceState.getParcelable(ARG_CURRENT_CONFERENCE);
            }

            ((MainActivity)getActivity()).setDoublePaneLayout();

            // we tune listView
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (currentPosition == -1)
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_detail, NoConferenceChosen.newInstance())
                        .commit();
            else {
                // The arrow is shown again for a restored selection, but updateArrowPosition moves
                // it only if a row is already checked and visible.
                arrowView.setVisibility(View.VISIBLE);
                updateArrowPosition();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only tablets save the selection, matching the tablet-only restore in onActivityCreated.
        if (isTablet) {
            outState.putInt(ARG_POSITION, currentPosition);
            outState.putByte(ARG_STATE, currentState);
            outState.putParcelable(ARG_CURRENT_CONFERENCE, currentConference);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // position and id are being brought from the list

        // reset position from index to 0-based value
        position--;

        // Planned conferences open ConferenceInfoFragment and all others open
        // ConferenceControlFragment. On tablets these go to the detail pane without a back-stack
        // entry; on phones they replace the main pane and can be popped.
        currentConference = conferencesAdapter.getItem(position);
        if (currentConference.isPlanned()) {
            if (isTablet) {
                // currentState is recorded only on tablets, where trackingSelectedItem uses it.
                currentState = ConferencesAdapter.STATE_PLANNED;
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_detail, ConferenceInfoFragment.newInstance(currentConference), ConferenceInfoFragment.TAG)
                        .commit();
            } else {
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_main, ConferenceInfoFragment.newInstance(currentConference))
                        .addToBackStack(ConferenceInfoFragment.TAG)
                        .commit();
            }
        } else {
            if (isTablet) {
                currentState = ConferencesAdapter.STATE_ACTIVE;
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_detail, ConferenceControlFragment.newInstance(currentConference))
                        .commit();
            } else {
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_main, ConferenceControlFragment.newInstance(currentConference))
                        .addToBackStack(null)
                        .commit();
            }
        }

        if (isTablet) {
            // The check mark, currentPosition and arrow are all set after the detail transaction,
            // so the arrow lines up with the newly checked row.
            getListView().setItemChecked(position, true);
            currentPosition = position;
            arrowView.setVisibility(View.VISIBLE);
            updateArrowPosition();
        }
    }


    /**
     * inner classes
     */

    public class ConferenceDeleteRequestListener implements RequestListener<ResultResponse> {

        /**
         * Conference to drop from the list once the server confirms the deletion.
         */
        private Conference conference;

        public ConferenceDeleteRequestListener(Conference conference) {
            this.conference = conference;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {

        }

        @Override
        public void onRequestSuccess(ResultResponse resultResponse) {
            // A result of 1 is treated as success; any other value leaves the list unchanged.
            int res = resultResponse.getData().result.res;
            if (res == 1) {
                // check if the conference has been deleted
                // inside removeConference()
                if (((MainActivity) getActivity()).removeConference(conference)) {
                    notifyConferenceAdapter();
                }
            }
        }
    }

    public class ConferenceExtendTimeRequestListener implements RequestListener<ResultResponse> {

        /**
         * The conference whose stored duration is lengthened once the server confirms.
         */
        private Conference conference;

        public ConferenceExtendTimeRequestListener(Conference conference) {
            this.conference = conference;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {

        }

        @Override
        public void onRequestSuccess(ResultResponse resultResponse) {
            // Only a result of 1 changes the duration, and it changes the referenced conference
            // object in place, so the list shows the new length after notifyConferenceAdapter.
            int res = resultResponse.getData().result.res;
            if (res == 1) {
                // The minutes the server added are added to the stored duration too.
                conference.setDuration(
                        conference.getDurationInMillis() + Conf.EXTEND_TIME_IN_MILLIS);
                notifyConferenceAdapter();
            }
        }
    }
}
