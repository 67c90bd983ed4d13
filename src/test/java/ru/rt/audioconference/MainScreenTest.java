/*
 * Tests MainActivity's conference list and the screens around it: row contents, removal of an
 * ended conference, reload by pull-to-refresh and after 30 seconds, the form shown for an empty
 * list, the long-press menus for extend, connect, edit and delete, taps that open info or control,
 * and the side drawer with sign-out. Rows are reached through row(), which CreateConferenceTest
 * also uses. Server changes are made by editing the JSON in server.state(), and the main looper's
 * clock is advanced with idleFor so timers fire.
 */
package ru.rt.audioconference;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import host.AppHost;
import ru.rt.audioconference.model.Conference;
import ru.rt.audioconference.ui.ConferenceControlFragment;
import ru.rt.audioconference.ui.ConferenceCreateFragment;
import ru.rt.audioconference.ui.ConferenceInfoFragment;
import ru.rt.audioconference.ui.ConferenceListFragment;
import ru.rt.audioconference.ui.ConnectFragment;
import ru.rt.audioconference.ui.CreateStep1Fragment;
import ru.rt.audioconference.ui.LoginActivity;
import ru.rt.audioconference.ui.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestCase {

    private static ListView list(MainActivity main) {
        // The cast holds only while the conference list fragment is the one shown.
        return ((ConferenceListFragment) shown(main)).getListView();
    }

    /** The row view of list position {@code position} (0 is the pull-to-refresh header), scrolled into view. */
    static View row(ListView listView, int position) {
        // setSelection scrolls the position into view and idle() lets the layout run; a ListView
        // has child views only for visible rows, numbered from the first visible one, so with
        // first visible position 2 the row at position 3 is child 1.
        listView.setSelection(position);
        idle();
        return listView.getChildAt(position - listView.getFirstVisiblePosition());
    }

    /** Long-presses list row {@code position} and picks menu item {@code item}. */
    private static void longPressAndPick(MainActivity main, int position, int item) {
        // The long click opens an alert dialog; the latest one is taken and its item clicked by
        // index.
        row(list(main), position).performLongClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    private void addServerConference(long id, long startTime) {
        // Adds a conference with the fields the list reads; callers pick an id and a start time so
        // it is counted as planned or active.
        JsonObject conf = new JsonObject();
        conf.addProperty("id", id);
        conf.addProperty("startTime", startTime);
        conf.addProperty("duration", 30);
        conf.addProperty("subject", "Новая с сервера");
        conf.addProperty("creator", "Сервер");
        conf.addProperty("capacity", 3);
        conf.addProperty("startType", 2);
        conf.addProperty("userPin", "999999");
        server.state().getAsJsonArray("conferences").add(conf);
    }

    @Test
    public void listShowsActiveAndPlannedConferences() {
        MainActivity main = signIn();
        String screen = screen(main);
        assertTrue(screen.contains("Активные конференции"));
        assertTrue(screen.contains("Запланированные конференции"));
        // A row's texts are joined by newlines in screen order: subject, creator, the PIN label
        // and the PIN itself.
        assertTrue(screen.contains("Планёрка отдела продаж\nИванов И.И.\nPIN: \n123456"));
        assertTrue(screen.contains("1 ч 30 мин\n3 / 10"));
        assertTrue(screen.contains("Обсуждение бюджета"));
        // the planned row: time, duration, capacity, then date
        assertTrue(screen.matches("(?s).*654321\n\\d\\d:\\d\\d\n1 ч 0 мин\n5\n\\d\\d\\.\\d\\d\\.\\d{4}\n.*"));
        ListView listView = list(main);
        // the lock marks the closed list only; no PIN shows as "нет"
        assertEquals(View.GONE, row(listView, 1).findViewById(R.id.lock).getVisibility());
        assertEquals(View.VISIBLE, row(listView, 2).findViewById(R.id.lock).getVisibility());
        assertEquals("нет", ((android.widget.TextView) row(listView, 3).findViewById(R.id.pin)).getText().toString());
    }

    @Test
    public void endedConferenceLeavesListWithinASecond() {
        MainActivity main = signIn();
        Conference active = App.getInstance().getConferences().get(0);
        // With the active conference's 90 minutes, the start is set to now minus 5,400,000 ms
        // minus 1 ms, so its end lies one millisecond in the past; advancing one second must then
        // drop it, leaving 2 of 3.
        active.setStartTime(System.currentTimeMillis() - active.getDurationInMillis() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, App.getInstance().getConferences().size());
        assertFalse(screen(main).contains("Планёрка отдела продаж"));
    }

    @Test
    public void pullToRefreshAndNetworkTimerReload() {
        final MainActivity main = signIn();
        // Starting an hour ahead makes the added conference a planned one, not an ended one.
        addServerConference(777, System.currentTimeMillis() + 3600000L);
        final PullToRefreshListView refresh = findRefresh(main);
        pullDown(main, refresh);
        waitFor(new AppHost.Condition() {
            public boolean holds() {
                return App.getInstance().getConferences().size() == 4 && !refresh.isRefreshing();
            }
        });
        assertShows(main, "Новая с сервера");

        // Changing the first conference's id on the server shows when a reload without pulling has
        // picked up server data.
        server.state().getAsJsonArray("conferences").get(0).getAsJsonObject().addProperty("id", 1);
        // Advancing the main looper 30 seconds lets the reload timer fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(new AppHost.Condition() {
            public boolean holds() {
                return App.getInstance().getConferences().get(0).getId() == 1;
            }
        });

        // a failed load ends the spinner too
        server.stop();
        pullDown(main, refresh);
        waitFor(new AppHost.Condition() {
            public boolean holds() {
                return !refresh.isRefreshing();
            }
        });
    }

    /** Shows the spinner and calls the list's refresh listener, as pulling the list down does. */
    private static void pullDown(MainActivity main, PullToRefreshListView refresh) {
        // In this library setRefreshing's flag is whether to scroll to the header, so false enters
        // the refreshing state without the scroll animation.
        refresh.setRefreshing(false);
        ((ConferenceListFragment) shown(main)).onRefresh(refresh);
        assertTrue(refresh.isRefreshing());
    }

    private static PullToRefreshListView findRefresh(MainActivity main) {
        // The ListView sits two levels below the PullToRefreshListView, so two getParent calls
        // reach it.
        return (PullToRefreshListView) list(main).getParent().getParent();
    }

    @Test
    public void emptyScreenOpensFormAndGivesWayToList() {
        server.state().add("conferences", new JsonArray());
        MainActivity main = signIn();
        assertTrue(shown(main) instanceof ConferenceCreateFragment);
        click(main, R.id.create_c);
        assertTrue(shown(main) instanceof CreateStep1Fragment);
        main.getSupportFragmentManager().popBackStack();
        assertTrue(shown(main) instanceof ConferenceCreateFragment);

        addServerConference(778, System.currentTimeMillis() + 3600000L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The anonymous condition needs a final variable, so the activity is copied into one.
        final MainActivity activity = main;
        waitFor(new AppHost.Condition() {
            public boolean holds() {
                return shown(activity) instanceof ConferenceListFragment;
            }
        });
        assertShows(main, "Новая с сервера");
    }

    @Test
    public void longPressExtendsAndConnectsToActiveConference() {
        MainActivity main = signIn();
        final Conference active = App.getInstance().getConferences().get(0);
        longPressAndPick(main, 1, 0);
        waitFor(new AppHost.Condition() {
            public boolean holds() {
                return active.getDuration() == 100;
            }
        });
        assertShows(main, "1 ч 40 мин");
        assertEquals(100, server.state().getAsJsonArray("conferences").get(0).getAsJsonObject().get("duration").getAsInt());

        longPressAndPick(main, 1, 1);
        DialogFragment connect = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(ConnectFragment.TAG);
        connect.getDialog().findViewById(R.id.leader_toggle).performClick();
        connect.getDialog().findViewById(R.id.conference_connect).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The tel URI joins the number, the conference PIN and, since leader_toggle was pressed, a
        // leader PIN with commas, which dialers read as pauses.
        assertEquals("tel:+74951234567,123456,5678", call.getData().toString());
    }

    @Test
    public void longPressEditsAndDeletesPlannedConference() {
        MainActivity main = signIn();
        longPressAndPick(main, 2, 0);
        assertTrue(shown(main) instanceof CreateStep1Fragment);
        assertEquals("Обсуждение бюджета", ((EditText) main.findViewById(R.id.subject)).getText().toString());
        main.getSupportFragmentManager().popBackStack();

        // a refusal leaves the list as it was
        server.state().getAsJsonArray("conferences").get(1).getAsJsonObject().addProperty("id", 1);
        longPressAndPick(main, 2, 1);
        letAnswersArrive();
        assertEquals(3, App.getInstance().getConferences().size());
        // Restoring the id lets the second delete match the server's entry.
        server.state().getAsJsonArray("conferences").get(1).getAsJsonObject().addProperty("id", 34722);

        longPressAndPick(main, 2, 1);
        waitFor(new AppHost.Condition() {
            public boolean holds() {
                return App.getInstance().getConferences().size() == 2;
            }
        });
        assertFalse(screen(main).contains("Обсуждение бюджета"));
        // The deletion reached the server too, leaving 2 of its 3 entries.
        assertEquals(2, server.state().getAsJsonArray("conferences").size());
    }

    @Test
    public void tapOpensInfoOrControl() {
        MainActivity main = signIn();
        ListView listView = list(main);
        listView.performItemClick(row(listView, 2), 2, listView.getItemIdAtPosition(2));
        assertTrue(shown(main) instanceof ConferenceInfoFragment);
        main.getSupportFragmentManager().popBackStack();
        listView = list(main);
        listView.performItemClick(row(listView, 1), 1, listView.getItemIdAtPosition(1));
        assertTrue(shown(main) instanceof ConferenceControlFragment);
    }

    /** Runs the drawer's slide animation frames, which the host does not draw. */
    private static void settle(android.support.v4.widget.DrawerLayout drawer) {
        // Each computeScroll call advances the drawer's slide by one step and idle() runs what it
        // posts, repeated twenty times.
        for (int i = 0; i < 20; i++) {
            drawer.computeScroll();
            idle();
        }
    }

    @Test
    public void sideMenuOpensSectionsAndSignsOut() {
        MainActivity main = signIn();
        android.support.v4.widget.DrawerLayout drawer = (android.support.v4.widget.DrawerLayout) main.findViewById(R.id.drawer_layout);
        ListView menu = (ListView) main.findViewById(R.id.menu);
        click(main, R.id.action_menu);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(menu));
        click(main, R.id.action_menu);
        settle(drawer);
        assertFalse(drawer.isDrawerVisible(menu));

        // A null view is passed since only the position is used to choose the section.
        menu.performItemClick(null, 1, 0);
        assertTrue(shown(main) instanceof ru.rt.audioconference.ui.TimeSettingsFragment);
        menu.performItemClick(null, 0, 0);
        assertTrue(shown(main) instanceof ConferenceListFragment);
        // rows: 3 headers, 2 favourites, then add, account, exit
        menu.performItemClick(null, 3, 0);
        assertTrue(shown(main) instanceof ru.rt.audioconference.ui.FavouriteCitySettingsFragment);
        menu.performItemClick(null, 5, 0);
        assertTrue(shown(main) instanceof ru.rt.audioconference.ui.SelectCountryCityFragment);
        menu.performItemClick(null, 6, 0);
        assertTrue(shown(main) instanceof ru.rt.audioconference.ui.AccountFragment);

        // The exit row must finish the activity, start LoginActivity, clear the stored user name,
        // and leave the new login form empty and without errors.
        menu.performItemClick(null, 7, 0);
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", App.getInstance().getUsername());
        LoginActivity login = org.robolectric.Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("", ((EditText) login.findViewById(R.id.login)).getText().toString());
        assertNull(((EditText) login.findViewById(R.id.password)).getError());
    }
}
