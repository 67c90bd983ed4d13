/*
 * Runs the main screen in a large landscape configuration. There the conference list and a detail
 * pane sit side by side, and creating, editing and settings open in a dialog instead of replacing
 * the screen. The helpers read the detail fragment, the list fragment's ListView and the fragment
 * inside the dialog tagged dialogFragmentStep, each running idle first so pending fragment
 * transactions have finished. Tests follow rows into the detail pane, use action bar items and
 * their popup menus, and wait for server round trips with waitFor. The last test switches to large
 * portrait and rotates LoginActivity during a sign-in.
 */
package ru.rt.audioconference;

import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;
import ru.rt.audioconference.model.Conference;
import ru.rt.audioconference.ui.ConferenceControlFragment;
import ru.rt.audioconference.ui.ConferenceInfoFragment;
import ru.rt.audioconference.ui.ConferenceListFragment;
import ru.rt.audioconference.ui.CreateStep1Fragment;
import ru.rt.audioconference.ui.CreateStep2Fragment;
import ru.rt.audioconference.ui.LoginActivity;
import ru.rt.audioconference.ui.MainActivity;
import ru.rt.audioconference.ui.MemberListFragment;
import ru.rt.audioconference.ui.NoConferenceChosen;
import ru.rt.audioconference.ui.TimeSettingsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test uses these qualifiers unless it overrides them, as the rotation test does.
 */
@Config(qualifiers = "large-land")
public class TabletTest extends AppTestCase {

    private static Fragment detail(MainActivity main) {
        // idle first, so the fragment found is the one placed by the last click.
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_detail);
    }

    private static ListView list(MainActivity main) {
        idle();
        return ((ConferenceListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_main)).getListView();
    }

    private static void choose(MainActivity main, int position) {
        ListView list = list(main);
        // The row view from MainScreenTest.row is passed so the click listener receives a real
        // view for that position.
        list.performItemClick(MainScreenTest.row(list, position), position, 0);
        idle();
    }

    /** The fragment shown in the create / settings dialog. */
    private static Fragment inDialog(MainActivity main) {
        idle();
        DialogFragment container = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialogFragmentStep");
        // Null when no dialog is open, which the waits use to see that it has closed. Otherwise
        // this is the fragment hosted in the dialog's own child manager.
        return container == null ? null : container.getChildFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void pickFromPopup(int itemId) {
        // appcompat's popup menu lists its items in a popup window
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getCount(); i++) {
            // Clicks every entry with a matching item id, passing the index as both position and
            // id.
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) {
                items.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void plannedConferenceInDetailPane() {
        final MainActivity main = signIn();
        // The large qualifiers make the app treat the device as a tablet.
        assertTrue(App.getInstance().isTablet());
        // Before any choice the pane shows NoConferenceChosen and the arrow is invisible; choosing
        // a conference makes the arrow visible.
        assertTrue(detail(main) instanceof NoConferenceChosen);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.arrow).getVisibility());
        choose(main, 2);
        assertTrue(detail(main) instanceof ConferenceInfoFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.arrow).getVisibility());
        assertEquals("Обсуждение бюджета", ((TextView) detail(main).getView().findViewById(R.id.conferenceTitle)).getText().toString());

        click(main, R.id.action_remind);
        // The reminder is written as an event through the calendar content provider, so one click
        // gives one event.
        Cursor events = main.getContentResolver().query(Uri.parse("content://com.android.calendar/events"), null, null, null, null);
        assertEquals(1, events.getCount());

        click(main, R.id.action_send);
        pickFromPopup(R.id.send_to_members);
        // Sending to members starts an email intent of type message/rfc822.
        assertEquals("message/rfc822", shadowOf(main).getNextStartedActivity().getType());

        click(main, R.id.action_edit);
        // Edit opens the dialog's first step, filled in with the chosen conference.
        CreateStep1Fragment step1 = (CreateStep1Fragment) inDialog(main);
        assertEquals("Обсуждение бюджета", ((TextView) step1.getView().findViewById(R.id.subject)).getText().toString());
        ((EditText) step1.getView().findViewById(R.id.subject)).setText("Бюджет на квартал");
        ((EditText) step1.getView().findViewById(R.id.capacity)).setText("8");
        step1.getView().findViewById(R.id.next).performClick();
        final CreateStep2Fragment step2 = (CreateStep2Fragment) inDialog(main);
        // Step two fills in the member count asynchronously, so the test waits until it shows 2.
        waitFor(new AppHost.Condition() {
            public boolean holds() {
                return "2".equals(((TextView) step2.getView().findViewById(R.id.members_amount)).getText().toString());
            }
        });
        step2.getView().findViewById(R.id.create).performClick();
        waitFor(new AppHost.Condition() {
            public boolean holds() {
                // The detail fragment's view is checked for null before its title is read, since
                // the pane may not have a view yet after saving.
                return inDialog(main) == null && detail(main).getView() != null
                        && "Бюджет на квартал".equals(((TextView) detail(main).getView().findViewById(R.id.conferenceTitle)).getText().toString());
            }
        });
        assertEquals("8", ((TextView) detail(main).getView().findViewById(R.id.conference_view_count_person_value)).getText().toString());

        click(main, R.id.action_remove);
        pickFromPopup(R.id.remove_conference);
        waitFor(new AppHost.Condition() {
            public boolean holds() {
                return detail(main) instanceof NoConferenceChosen;
            }
        });
        // The seed has three conferences, so two remain after the removal.
        assertEquals(2, App.getInstance().getConferences().size());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.arrow).getVisibility());
    }

    @Test
    public void activeConferenceInDetailPaneAndStateChange() {
        MainActivity main = signIn();
        // Row 1 holds the active conference, which opens the control fragment rather than the info
        // one.
        choose(main, 1);
        assertTrue(detail(main) instanceof ConferenceControlFragment);
        assertTrue(main.getSupportActionBar().isShowing());
        // the timers run in the action bar
        assertTrue(((TextView) main.findViewById(R.id.time_elapsed)).getText().toString().matches("00:\\d\\d:\\d\\d"));
        click(main, R.id.action_info);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The info popup shows the conference's leader PIN.
        assertEquals("5678", ((TextView) popup.getContentView().findViewById(R.id.leader_pin)).getText().toString());
        popup.dismiss();

        // the chosen conference ends: the pane goes back to "choose one"
        Conference active = App.getInstance().getConferences().get(0);
        // Moving the start back by the duration plus 1 ms makes the conference already over. For
        // example, a 60-minute conference gets start = now − 3,600,001 ms.
        active.setStartTime(System.currentTimeMillis() - active.getDurationInMillis() - 1);
        idle();
        idle();
        assertTrue(detail(main) instanceof NoConferenceChosen);
    }

    @Test
    public void createInDialogWithCombinedPickerAndMemberDialog() {
        final MainActivity main = signIn();
        click(main, R.id.action_add);
        CreateStep1Fragment step1 = (CreateStep1Fragment) inDialog(main);
        // In this configuration step one has no separate time picker; the date button opens one
        // dialog tagged dateTimePicker.
        assertNull(step1.getView().findViewById(R.id.time_picker));
        step1.getView().findViewById(R.id.date_picker).performClick();
        idle();
        assertTrue(step1.getFragmentManager().findFragmentByTag("dateTimePicker") instanceof DialogFragment);
        ((DialogFragment) step1.getFragmentManager().findFragmentByTag("dateTimePicker")).dismiss();

        ((EditText) step1.getView().findViewById(R.id.subject)).setText("Планшетная");
        ((EditText) step1.getView().findViewById(R.id.creator)).setText("Иванов");
        step1.getView().findViewById(R.id.next).performClick();
        CreateStep2Fragment step2 = (CreateStep2Fragment) inDialog(main);
        step2.getView().findViewById(R.id.closed_toggle).performClick();
        step2.getView().findViewById(R.id.members_group).performClick();
        idle();
        FragmentManager dialogFragments = step2.getFragmentManager();
        // The member list is its own dialog, found by MemberListFragment.TAG in the same fragment
        // manager as step two.
        MemberListFragment members = (MemberListFragment) dialogFragments.findFragmentByTag(MemberListFragment.TAG);
        assertTrue(members.getDialog().isShowing());
        members.getDialog().findViewById(R.id.cancel).performClick();
        idle();
        step2.getView().findViewById(R.id.closed_toggle).performClick();

        step2.getView().findViewById(R.id.create).performClick();
        waitFor(new AppHost.Condition() {
            public boolean holds() {
                // With three seeded conferences, the wait ends when a fourth exists and the dialog
                // has closed.
                return App.getInstance().getConferences().size() == 4 && inDialog(main) == null;
            }
        });
        assertShows(main, "Планшетная");
    }

    @Test
    public void emptyScreenIsSinglePaneAndCreatesInDialog() {
        // Gson's add replaces the server's conferences with an empty array before signing in.
        server.state().add("conferences", new com.google.gson.JsonArray());
        MainActivity main = signIn();
        // With no conferences the detail pane is not shown, yet create_c still opens the dialog.
        assertFalse(main.findViewById(R.id.fragment_detail).isShown());
        click(main, R.id.create_c);
        assertTrue(inDialog(main) instanceof CreateStep1Fragment);
    }

    @Test
    public void settingsOpenAsDialogsAndCancelResetsMenu() {
        MainActivity main = signIn();
        ListView menu = (ListView) main.findViewById(R.id.menu);
        menu.performItemClick(null, 1, 0);
        // performItemClick does not check the row, so the test checks it as a tap would, in order
        // to see the cancel reset it.
        menu.setItemChecked(1, true);
        assertTrue(inDialog(main) instanceof TimeSettingsFragment);
        DialogFragment container = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialogFragmentStep");
        container.getDialog().cancel();
        idle();
        // Cancelling the dialog returns the checked menu row to 0, the conferences row.
        assertEquals(0, menu.getCheckedItemPosition());
    }

    @Test
    @Config(qualifiers = "large-port")
    public void loginKeepsItsStateAcrossRotation() {
        // setup takes the activity through create, start and resume.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.login)).setText("ivanov");
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.sign_in_button).performClick();
        // The button stays disabled while the sign-in is in progress.
        assertFalse(login.findViewById(R.id.sign_in_button).isEnabled());

        // The new configuration copies the current one and changes only the orientation, so the
        // other qualifiers stay as they are.
        Configuration landscape = new Configuration(login.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertEquals("ivanov", ((EditText) login.findViewById(R.id.login)).getText().toString());
        assertEquals("secret1", ((EditText) login.findViewById(R.id.password)).getText().toString());
        assertTrue(login.findViewById(R.id.progressBar).isShown());
        assertFalse(login.findViewById(R.id.sign_in_button).isEnabled());
        // the eye works on the new layout
        login.findViewById(R.id.password_visibility).performClick();
        // After the eye is tapped, the password is shown as plain text through the
        // visible-password input type.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) login.findViewById(R.id.password)).getInputType());
    }
}
