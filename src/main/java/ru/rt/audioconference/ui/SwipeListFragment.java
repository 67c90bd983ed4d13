/*
 * Shows the device's installed non-system, enabled apps in a left-swipe list and lets the user
 * swipe rows away. The list and its adapter are created once in onCreate and hold the same list
 * instance. Each time the view is built, ListAppTask reads installed packages on a background
 * thread and then replaces that list's contents on the main thread. A dismiss removes rows from
 * the same list, and both paths then call notifyDataSetChanged so the list view redraws.
 */
package ru.rt.audioconference.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.rt.audioconference.R;
import ru.rt.audioconference.ui.adapters.PackageAdapter;
import ru.rt.audioconference.ui.adapters.PackageItem;
import ru.rt.audioconference.util.LogUtils;

public class SwipeListFragment extends Fragment {

    private static final String TAG = LogUtils.makeLogTag(SwipeListFragment.class);

    private SwipeListView swipeListView;

    private PackageAdapter adapter;

    private List<PackageItem> data;

    public SwipeListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built over this very list instance, so later changes to data show up
        // after notifyDataSetChanged without a new adapter.
        data = new ArrayList<PackageItem>();
        adapter = new PackageAdapter(getActivity(), data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.swipe_list_view_fragment, container, false);

        swipeListView = (SwipeListView) view.findViewById(R.id.example_lv_list);

        // With left-only swipes, rows open or dismiss only when dragged to the left.
        swipeListView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);

        swipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onOpened(int position, boolean toRight) {
            }

            @Override
            public void onClosed(int position, boolean fromRight) {
            }

            @Override
            public void onListChanged() {
            }

            @Override
            public void onMove(int position, float x) {
            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
            }

            @Override
            public void onStartClose(int position, boolean right) {
            }

            @Override
            public void onClickFrontView(int position) {
            }

            @Override
            public void onClickBackView(int position) {
            }

            // Positions come sorted from highest to lowest, so each removal leaves the lower
            // indices still to be removed unchanged; for example, removing 5 then 2 deletes the
            // intended rows.
            @Override
            public void onDismiss(int[] reverseSortedPositions) {
                //remove the dismissed items
                for (int position : reverseSortedPositions) {
                    data.remove(position);
                }
                adapter.notifyDataSetChanged();
            }

        });

        swipeListView.setAdapter(adapter);


        // A new load starts each time the view is created, and its result replaces whatever the
        // list held before.
        new ListAppTask().execute();


        return view;
    }


    /**
     * Scales by the ratio to the 160 dpi baseline and truncates toward zero; for example, 10 dp at
     * 320 dpi gives 10 × 2 = 20 px, and 1.5 dp at 240 dpi gives 2.25, which becomes 2.
     */
    public int convertDpToPixel(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    /**
     * Reads and filters the installed apps off the main thread, then hands the result to the main
     * thread in onPostExecute.
     */
    public class ListAppTask extends AsyncTask<Void, Void, List<PackageItem>> {

        // Taken when the task is built on the main thread; the fragment may have left its
        // activity by the time the background work runs.
        private final PackageManager pm = getActivity().getPackageManager();

        @Override
        protected List<PackageItem> doInBackground(Void... strings) {


            List<ApplicationInfo> apps = pm.getInstalledApplications(0);

            // Apps are sorted by their display label, so the list appears in alphabetical label
            // order.
            Collections.sort(apps,
                    new ApplicationInfo.DisplayNameComparator(pm));

            List<PackageItem> objects = new ArrayList<PackageItem>();
            for (int i = 0; i < apps.size(); ++i) {
                try {
                    ApplicationInfo ai = apps.get(i);
                    // System apps, apps with no icon resource (0) and disabled apps are left out.
                    if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && ai.enabled && ai.icon != 0) {
                        PackageItem app = new PackageItem();
                        app.setName(pm.getApplicationLabel(ai).toString());
                        app.setPackageName(ai.packageName);
                        app.setIcon(pm.getDrawable(ai.packageName, ai.icon, ai));
                        objects.add(app);
                    }

                } catch (Exception e) {
                    // packages that fail to load are skipped
                }
            }


            return objects;
        }

        @Override
        protected void onPostExecute(List<PackageItem> packageItems) {

            // This runs on the main thread, so clearing and refilling the adapter's list here
            // keeps all changes to the adapter's data on one thread.
            data.clear();
            data.addAll(packageItems);
            adapter.notifyDataSetChanged();

        }
    }


}
