/*
 * Drives the conference control screen of the active conference, reached by tapping it in the
 * list. It checks the header, timers, caller names and mic states, then mic on and off for
 * everyone and for one caller, disconnecting, extra time, and the info and connect dialogs. Each
 * action is checked twice: on screen, and in the server's JSON state read through serverCall. The
 * tests depend on the order of the call rows.
 */
package ru.rt.audioconference;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;

import host.AppHost;
import ru.rt.audioconference.ui.ConferenceControlFragment;
import ru.rt.audioconference.ui.ConferenceListFragment;
import ru.rt.audioconference.ui.ConnectFragment;
import ru.rt.audioconference.ui.InfoFragment;
import ru.rt.audioconference.ui.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A phone of 360 x 720 dp, so that the call list has room below the controls. */
@Config(qualifiers = "w360dp-h720dp")
public class ConferenceControlTest extends AppTestCase {

    private static ListView calls(MainActivity main) {
        // getChildCount on this list counts rows laid out on screen, not adapter items, so every
        // count-based wait relies on all rows fitting.
        return (ListView) main.findViewById(R.id.listCalls);
    }

    /** Signs in, taps the active conference and waits for the first call monitor answer. */
    private static MainActivity openControl() {
        final MainActivity main = signIn();
        ListView list = ((ListFragment) shown(main)).getListView();
        list.performItemClick(MainScreenTest.row(list, 1), 1, 0);
        assertTrue(shown(main) instanceof ConferenceControlFragment);
        // Three rows are the seeded calls still connected when the first call monitor answer
        // arrives.
        waitFor(new AppHost.Condition() {
            public boolean holds() {
                return calls(main).getChildCount() == 3;
            }
        });
        return main;
    }

    /**
     * Scans the server's calls array for the id and returns null if there is none; the conditions
     * below dereference the result directly.
     */
    private JsonObject serverCall(String id) {
        for (JsonElement call : server.state().getAsJsonArray("calls")) {
            if (call.getAsJsonObject().get("id").getAsString().equals(id)) {
                return call.getAsJsonObject();
            }
        }
        return null;
    }

    private static void waitForCalls(final MainActivity main, final int count) {
        waitFor(new AppHost.Condition() {
            public boolean holds() {
                return calls(main).getChildCount() == count;
            }
        });
    }

    @Test
    public void showsTimesAndActiveCallsByName() {
        // the phone book writes this number with the domestic 8
        server.state().getAsJsonArray("contacts").get(0).getAsJsonObject().addProperty("pnumber", "8 (916) 123-45-67");
        // The contact edit above happens before the screen opens, so the first load already sees
        // the reformatted number.
        MainActivity main = openControl();
        // The action bar is hidden on this screen and shown again after leaving it.
        assertFalse(main.getSupportActionBar().isShowing());
        assertEquals("Планёрка отдела продаж", text(main, R.id.conferenceTitle));
        assertEquals("Иванов И.И.", text(main, R.id.conferencePerson));
        // A 90-minute duration is shown as one hour and thirty minutes.
        assertEquals("1 ч 30 мин", text(main, R.id.time_duration));
        // the caller who hung up is not counted
        assertEquals("3 / 10", text(main, R.id.members_amount));
        String elapsed = text(main, R.id.time_elapsed);
        // The real sleep moves the clock more than a second forward, and idling the looper for
        // five seconds runs the delayed updates, so the elapsed text should differ.
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        letAnswersArrive();
        assertNotEquals(elapsed, text(main, R.id.time_elapsed));
        // names come from the phone book, else the caller's description, else the number
        assertShows(main, "Сидоров Иван\nМикрофон включён");
        assertShows(main, "Гость\nМикрофон выключен");
        assertShows(main, "+79267778899\nМикрофон включён");
        // Only the first row carries the leader mark.
        assertEquals(View.VISIBLE, calls(main).getChildAt(0).findViewById(R.id.leader).getVisibility());
        assertEquals(View.GONE, calls(main).getChildAt(1).findViewById(R.id.leader).getVisibility());
        // With microphones both on and off among the calls, both buttons stay enabled.
        assertTrue(main.findViewById(R.id.conference_mic_on).isEnabled());
        assertTrue(main.findViewById(R.id.conference_mic_off).isEnabled());

        click(main, R.id.action_back);
        assertTrue(shown(main) instanceof ConferenceListFragment);
        assertTrue(main.getSupportActionBar().isShowing());
    }

    @Test
    public void microphonesChangeForAllAndForOne() {
        final MainActivity main = openControl();
        click(main, R.id.conference_mic_off);
        // All-off is confirmed on the server for call-1 and call-3, and by the buttons: mic-on
        // enabled, mic-off disabled.
        waitFor(new AppHost.Condition() {
            public boolean holds() {
                return !serverCall("call-1").get("mic").getAsBoolean() && !serverCall("call-3").get("mic").getAsBoolean()
                        && main.findViewById(R.id.conference_mic_on).isEnabled()
                        && !main.findViewById(R.id.conference_mic_off).isEnabled();
            }
        });

        ((CheckBox) calls(main).getChildAt(1).findViewById(R.id.micState)).performClick();
        // Turning on the second row's microphone turns on call-2 on the server, and mic-off
        // becomes enabled again.
        waitFor(new AppHost.Condition() {
            public boolean holds() {
                return serverCall("call-2").get("mic").getAsBoolean() && main.findViewById(R.id.conference_mic_off).isEnabled();
            }
        });

        click(main, R.id.conference_mic_on);
        // All-on makes call-1 active on the server and disables mic-on.
        waitFor(new AppHost.Condition() {
            public boolean holds() {
                return serverCall("call-1").get("mic").getAsBoolean() && !main.findViewById(R.id.conference_mic_on).isEnabled();
            }
        });
    }

    @Test
    public void disconnectsOneAndAll() {
        MainActivity main = openControl();
        calls(main).getChildAt(2).findViewById(R.id.disconnect).performClick();
        // The disconnected row leaves the list, and the member count falls from 3 to 2.
        waitForCalls(main, 2);
        assertFalse(serverCall("call-3").get("active").getAsBoolean());
        assertEquals("2 / 10", text(main, R.id.members_amount));

        click(main, R.id.conference_drop_all);
        // With no calls left, both mic buttons are disabled.
        waitForCalls(main, 0);
        assertEquals("0 / 10", text(main, R.id.members_amount));
        assertFalse(serverCall("call-1").get("active").getAsBoolean());
        assertFalse(main.findViewById(R.id.conference_mic_on).isEnabled());
        assertFalse(main.findViewById(R.id.conference_mic_off).isEnabled());
    }

    @Test
    public void addsTimeAndOpensInfoAndConnect() {
        final MainActivity main = openControl();
        click(main, R.id.conference_add_time);
        // One tap adds ten minutes: 90 becomes 100, on screen as one hour forty minutes and in the
        // server's duration field.
        waitFor(new AppHost.Condition() {
            public boolean holds() {
                return "1 ч 40 мин".equals(text(main, R.id.time_duration));
            }
        });
        assertEquals(100, server.state().getAsJsonArray("conferences").get(0).getAsJsonObject().get("duration").getAsInt());

        click(main, R.id.action_info);
        DialogFragment info = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(InfoFragment.TAG);
        // The dialog is found by its tag and read through its own views; the missing presentation
        // PIN shows the same no-value text as the info screen.
        assertEquals("123456", ((TextView) info.getDialog().findViewById(R.id.conference_pin)).getText().toString());
        assertEquals("5678", ((TextView) info.getDialog().findViewById(R.id.leader_pin)).getText().toString());
        assertEquals("нет", ((TextView) info.getDialog().findViewById(R.id.presentation_pin)).getText().toString());
        info.getDialog().findViewById(R.id.action_close).performClick();
        // The info dialog is closed and the looper idled before the next click on the main screen.
        idle();

        click(main, R.id.conference_connect);
        DialogFragment connect = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(ConnectFragment.TAG);
        assertTrue(connect.getDialog().findViewById(R.id.leader_group).isShown());
        connect.getDialog().findViewById(R.id.conference_connect).performClick();
        // The dial URI carries the service number and then the conference PIN after a comma.
        assertEquals("tel:+74951234567,123456", shadowOf(main).getNextStartedActivity().getData().toString());
    }
}
