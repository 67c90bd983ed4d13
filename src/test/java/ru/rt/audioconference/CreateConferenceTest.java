/*
 * Drives MainActivity's two-step conference form through Robolectric and checks both the screen
 * and the JSON held in server.state(). Small helpers type into fields, open a picker dialog
 * fragment by its tag and confirm it, and look up server conferences by subject or parties by
 * conference id. A test that creates or updates a conference reaches step 1 through openStep1 or
 * an existing conference's edit button, passes to step 2 with next or fillStepOne, optionally
 * builds the member list with openMembers, then clicks create. Server answers arrive
 * asynchronously, so results are awaited with waitFor and conditions whose holds() reads the
 * server state or the screen again on each call.
 */
package ru.rt.audioconference;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.shaubert.maskedinput.MaskedEditText;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

import host.AppHost;
import ru.rt.audioconference.model.Conference;
import ru.rt.audioconference.ui.ConferenceInfoFragment;
import ru.rt.audioconference.ui.CreateStep1Fragment;
import ru.rt.audioconference.ui.CreateStep2Fragment;
import ru.rt.audioconference.ui.MainActivity;
import ru.rt.audioconference.ui.MemberListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreateConferenceTest extends AppTestCase {
    /**
     * The contacts data table that the phone-book test queries and inserts into; the test expects
     * it to hold rows only while a contact pick is open.
     */
    private static final Uri CONTACTS_DATA = Uri.parse("content://com.android.contacts/data");

    /**
     * Focus is requested before the text is set, so the field that held focus loses it and any
     * check bound to losing focus runs, as after a real tap.
     */
    private static void type(Activity activity, int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    /**
     * idle() runs first so that the fragment transaction started by the click has executed;
     * otherwise findFragmentByTag can return null and the cast or getDialog call fails.
     */
    private static Dialog picker(MainActivity main, String tag) {
        idle();
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * Pressing the positive button fires the picker's set listener as a user would; the following
     * idle() lets the result reach the field before the caller reads it.
     */
    private static void ok(Dialog dialog) {
        ((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The assertion makes every later lookup of step 1's views fail early if the add action opened
     * some other screen.
     */
    private static MainActivity openStep1() {
        MainActivity main = signIn();
        click(main, R.id.action_add);
        assertTrue(shown(main) instanceof CreateStep1Fragment);
        return main;
    }

    /**
     * Scans the conferences array in order and returns the first entry whose subject matches
     * exactly, or null if none does; each entry scanned must have a subject, or get returns null
     * and getAsString throws.
     */
    private JsonObject serverConference(String subject) {
        for (JsonElement c : server.state().getAsJsonArray("conferences")) {
            if (c.getAsJsonObject().get("subject").getAsString().equals(subject)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Builds a new array of every party whose confId equals the given id, in server order; an id
     * with no parties gives an empty array.
     */
    private JsonArray serverParties(long confId) {
        JsonArray found = new JsonArray();
        for (JsonElement p : server.state().getAsJsonArray("parties")) {
            if (p.getAsJsonObject().get("confId").getAsLong() == confId) {
                found.add(p);
            }
        }
        return found;
    }

    /**
     * Sets each of the three pickers and checks the text it writes back: the date as dd.MM.yyyy,
     * the start as HH:mm and the duration in hours and minutes.
     */
    @Test
    public void pickersChangeStartAndDuration() {
        MainActivity main = openStep1();
        // Two days ahead keeps the chosen start in the future, so the past-time rule tested in
        // stepOneRulesHoldTheValues cannot reject it.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        click(main, R.id.date_picker);
        DatePickerDialog date = (DatePickerDialog) picker(main, "datePicker");
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ok(date);
        // The tm conversion is already 1-based and td and tm are zero-padded, so this gives
        // day.month.year as the field shows it, unlike the 0-based Calendar.MONTH passed to
        // updateDate.
        assertEquals(String.format("%1$td.%1$tm.%1$tY", day), text(main, R.id.date_start));

        click(main, R.id.time_picker);
        TimePickerDialog time = (TimePickerDialog) picker(main, "timePicker");
        // Hour 14 and minute 5 must come back zero-padded in 24-hour form as 14:05.
        time.updateTime(14, 5);
        ok(time);
        assertEquals("14:05", text(main, R.id.time_start));

        click(main, R.id.duration_picker);
        TimePickerDialog duration = (TimePickerDialog) picker(main, "durationPicker");
        // The duration reuses a TimePickerDialog: hour 2 and minute 30 are read as a length, shown
        // as 2 h 30 min.
        duration.updateTime(2, 30);
        ok(duration);
        assertEquals("2 ч 30 мин", text(main, R.id.duration));
    }

    /**
     * Checks that a start picked shortly after midnight in the user's zone reaches the server as
     * the same instant, whether the time is set before or after the date, both when editing and
     * when creating.
     */
    @Test
    public void startPickedAfterMidnightIsStoredAsShown() {
        // ivanov's zone is GMT+03:00 and the device's UTC: at 01:30 there, the date here is a day earlier
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("GMT+03:00"));
        // The calendar is built in the GMT+03:00 zone itself at 01:30:00.000 two days on; seconds
        // and milliseconds are zeroed because the pickers carry only hour and minute, so
        // getTimeInMillis is the exact value the server must store.
        start.add(Calendar.DAY_OF_MONTH, 2);
        start.set(Calendar.HOUR_OF_DAY, 1);
        start.set(Calendar.MINUTE, 30);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // Formatted from the GMT+03:00 calendar, so this is the day as seen in that zone, which
        // here differs from the device's day.
        String date = String.format("%1$td.%1$tm.%1$tY", start);

        // time, then date, on the planned conference three days ahead
        MainActivity main = signIn();
        // Position 0 is the pull-to-refresh header, so position 3 is the third conference row; the
        // subject assertion below confirms which one the edit opened.
        android.widget.ListView list = ((android.support.v4.app.ListFragment) shown(main)).getListView();
        list.performItemClick(MainScreenTest.row(list, 3), 3, 0);
        assertTrue(shown(main) instanceof ConferenceInfoFragment);
        click(main, R.id.conference_view_edit);
        assertEquals("Квартальный отчёт", text(main, R.id.subject));
        // Setting the time before the date checks that a later date pick keeps 01:30 and does not
        // move the start to another day.
        pickTime(main, 1, 30);
        pickDate(main, start);
        assertEquals(date + " 01:30", text(main, R.id.date_start) + " " + text(main, R.id.time_start));
        // On the edit path next leads to step 2, where create sends the update to the server.
        click(main, R.id.next);
        click(main, R.id.create);
        // The condition stays false until the server's conference carries exactly the expected
        // startTime in milliseconds.
        waitFor(startsAt("Квартальный отчёт", start));

        // date, then time, on a new conference
        main = openStep1();
        pickDate(main, start);
        pickTime(main, 1, 30);
        assertEquals(date + " 01:30", text(main, R.id.date_start) + " " + text(main, R.id.time_start));
        // fillStepOne keeps the date and time already picked and only fills subject, creator and
        // capacity before moving on.
        fillStepOne(main, "После полуночи");
        click(main, R.id.create);
        waitFor(startsAt("После полуночи", start));
    }

    /**
     * Year, month and day are read from the given calendar in its own zone, so a GMT+03:00
     * calendar yields that zone's date, not the device's.
     */
    private static void pickDate(MainActivity main, Calendar day) {
        click(main, R.id.date_picker);
        DatePickerDialog date = (DatePickerDialog) picker(main, "datePicker");
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ok(date);
    }

    private static void pickTime(MainActivity main, int hour, int minute) {
        click(main, R.id.time_picker);
        TimePickerDialog time = (TimePickerDialog) picker(main, "timePicker");
        time.updateTime(hour, minute);
        ok(time);
    }

    /**
     * Holds only once a conference with this subject exists on the server and its startTime equals
     * the calendar's instant; before creation serverConference returns null and the condition is
     * false.
     */
    private AppHost.Condition startsAt(final String subject, final Calendar start) {
        return new AppHost.Condition() {
            public boolean holds() {
                JsonObject conference = serverConference(subject);
                return conference != null && conference.get("startTime").getAsLong() == start.getTimeInMillis();
            }
        };
    }

    /**
     * Checks that each step 1 rule corrects or rejects input: a past date is refused with a
     * message and the old date kept, the duration is held between 1 min and 12 h, capacity is held
     * between 3 and 128, and next with an empty subject stays on step 1.
     */
    @Test
    public void stepOneRulesHoldTheValues() {
        MainActivity main = openStep1();
        String dateBefore = text(main, R.id.date_start);
        // Yesterday in the device zone always lies before now, so this pick must be refused and
        // the field keep dateBefore.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        click(main, R.id.date_picker);
        DatePickerDialog date = (DatePickerDialog) picker(main, "datePicker");
        date.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        ok(date);
        assertShows(main, "Установленное время раньше текущего");
        assertEquals(dateBefore, text(main, R.id.date_start));

        click(main, R.id.duration_picker);
        TimePickerDialog duration = (TimePickerDialog) picker(main, "durationPicker");
        duration.updateTime(0, 0);
        ok(duration);
        // A zero-length duration is raised to the minimum of one minute.
        assertEquals("1 мин", text(main, R.id.duration));
        // Clearing the earlier croutons ensures the next assertShows can pass only on the message
        // produced by the 13 h pick.
        de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons();
        click(main, R.id.duration_picker);
        duration = (TimePickerDialog) picker(main, "durationPicker");
        duration.updateTime(13, 0);
        ok(duration);
        // 13 h exceeds the 12 h maximum, so the field is set to exactly 12 h 0 min and a warning
        // shows.
        assertEquals("12 ч 0 мин", text(main, R.id.duration));
        assertShows(main, "Максимальная длительность 12 ч");

        type(main, R.id.capacity, "200");
        // Moving focus to the subject makes capacity lose focus, which is when its value is
        // corrected: 200 is lowered to 128 and, below, 1 is raised to 3.
        main.findViewById(R.id.subject).requestFocus();
        assertEquals("128", text(main, R.id.capacity));
        type(main, R.id.capacity, "1");
        main.findViewById(R.id.subject).requestFocus();
        assertEquals("3", text(main, R.id.capacity));

        // The creator is filled and the subject left empty, so only the subject check can block
        // next.
        type(main, R.id.creator, "Иванов");
        click(main, R.id.next);
        assertEquals(main.getString(R.string.error_field_required),
                ((EditText) main.findViewById(R.id.subject)).getError().toString());
        assertTrue(shown(main) instanceof CreateStep1Fragment);
    }

    /** Fills step 1 and goes on to step 2. */
    private static void fillStepOne(MainActivity main, String subject) {
        // Capacity 3 is the lowest value step 1 keeps; the final assertion fails the caller if any
        // field stops the move to step 2.
        type(main, R.id.subject, subject);
        type(main, R.id.creator, "Иванов/Петров");
        type(main, R.id.capacity, "3");
        click(main, R.id.next);
        assertTrue(shown(main) instanceof CreateStep2Fragment);
    }

    /**
     * Checks step 2's rules: a leader PIN below the minimum length is rejected, a closed list with
     * no members is refused, and the server never receives the conference.
     */
    @Test
    public void stepTwoValidatesPinsAndMembers() {
        MainActivity main = openStep1();
        fillStepOne(main, "Проверка правил");
        // The no-PIN option shows for the account signIn() uses;
        // noPinToggleHiddenForProfileWithoutIt covers a profile without it.
        assertTrue(main.findViewById(R.id.no_pin_group).isShown());
        click(main, R.id.leader_toggle);
        assertTrue(main.findViewById(R.id.leader_pin_group_1).isShown());
        type(main, R.id.leader_pin_1, "12");
        // Turning on presentation shows a second PIN field already filled from leader_pin_1.
        click(main, R.id.presentation_toggle);
        assertEquals("12", text(main, R.id.leader_pin_2));
        // Two digits are below the minimum, so create puts the min-length error on the first PIN
        // field and sends nothing.
        click(main, R.id.create);
        assertEquals(main.getString(R.string.error_min_length),
                ((EditText) main.findViewById(R.id.leader_pin_1)).getError().toString());

        // Four digits pass the length check, so the next create can fail only on the empty closed
        // member list.
        type(main, R.id.leader_pin_1, "1234");
        click(main, R.id.closed_toggle);
        assertTrue(main.findViewById(R.id.members_group).isShown());
        click(main, R.id.create);
        assertShows(main, "Не выбраны участники");
        assertTrue(shown(main) instanceof CreateStep2Fragment);
        assertNull(serverConference("Проверка правил"));
    }

    @Test
    public void noPinToggleHiddenForProfileWithoutIt() {
        // Signs in through AppHost with another account instead of signIn(); get() unwraps the
        // main activity that the sign-in opens.
        MainActivity main = AppHost.signIn(openLogin(), "test_user", "PASSWORD_PLACEHOLDER").get();
        click(main, R.id.action_add);
        fillStepOne(main, "Без PIN");
        assertFalse(main.findViewById(R.id.no_pin_group).isShown());
    }

    /** Opens the member list from step 2 (closed list on) and adds members with these numbers. */
    private static MemberListFragment openMembers(MainActivity main, String... numbers) {
        // The closed list is turned on first because the members group is shown only then, as
        // stepTwoValidatesPinsAndMembers checks.
        click(main, R.id.closed_toggle);
        click(main, R.id.members_group);
        MemberListFragment members = (MemberListFragment) shown(main);
        for (String number : numbers) {
            click(main, R.id.add_member);
            LinearLayout list = (LinearLayout) main.findViewById(R.id.members_list);
            // Each new row is the child three places from the end of members_list, so the layout
            // keeps three non-row children after the rows; inside a row, child 2 holds the number
            // field at its index 1. With no numbers given the loop does nothing and the list is
            // only opened.
            LinearLayout row = (LinearLayout) list.getChildAt(list.getChildCount() - 3);
            ((MaskedEditText) ((LinearLayout) row.getChildAt(2)).getChildAt(1)).setText(number);
        }
        return members;
    }

    /**
     * Creates a closed conference with a leader PIN and seven typed numbers, then checks the
     * stored conference, its parties and the info screen it opens.
     */
    @Test
    public void createsClosedConferenceWithMembers() {
        MainActivity main = openStep1();
        fillStepOne(main, "Новая/закрытая");
        click(main, R.id.leader_toggle);
        type(main, R.id.leader_pin_1, "2468");
        // The second number is the first written in +7 form and the third is too short;
        // 89034445566 is stored without its leading 8, as the party check below shows.
        openMembers(main, "9161112233", "+7 916 111-22-33", "12345", "89034445566", "9057778899", "9261234567", "9031234567");
        LinearLayout list = (LinearLayout) main.findViewById(R.id.members_list);
        // the third row's status: microphone off
        ((Spinner) ((LinearLayout) list.getChildAt(3)).getChildAt(1)).setSelection(1);
        // the last one is deleted again
        ((LinearLayout) list.getChildAt(4)).getChildAt(0).performClick();
        // Apply returns to step 2 with the count of kept numbers: 7 typed, less the deleted row,
        // the duplicate and the short one, gives 4.
        click(main, R.id.apply);
        assertTrue(shown(main) instanceof CreateStep2Fragment);
        // the bad number and the duplicate are dropped
        assertEquals("4", text(main, R.id.members_amount));

        click(main, R.id.create);
        // Sign-in loads three conferences, so a fourth in the app's list means the new one was
        // created and loaded back.
        waitFor(new AppHost.Condition() {
            public boolean holds() {
                return App.getInstance().getConferences().size() == 4;
            }
        });
        final JsonObject created = serverConference("Новая/закрытая");
        assertEquals("Иванов/Петров", created.get("creator").getAsString());
        assertEquals("2468", created.get("fullPin").getAsString());
        assertEquals(1, created.get("startType").getAsInt());
        assertEquals(1, created.get("whiteList").getAsInt());
        // the capacity of 3 is raised to the four members
        assertEquals(4, created.get("capacity").getAsInt());
        // Parties are stored after the conference, so a second wait is needed before they can be
        // counted.
        waitFor(new AppHost.Condition() {
            public boolean holds() {
                return serverParties(created.get("id").getAsLong()).size() == 4;
            }
        });
        // the parties are added in parallel, so in any order
        String parties = serverParties(created.get("id").getAsLong()).toString();
        // These substring checks rely on each serialized party writing status immediately before
        // pnumber; the first number keeps status 0 and the other shows the status 1 set through a
        // row spinner.
        assertTrue(parties, parties.contains("\"status\":0,\"pnumber\":\"9161112233\""));
        assertTrue(parties, parties.contains("\"status\":1,\"pnumber\":\"9034445566\""));

        assertTrue(shown(main) instanceof ConferenceInfoFragment);
        // The info screen shows the user PIN issued by the server, read back from the stored
        // conference rather than typed.
        assertEquals(created.get("userPin").getAsString(), text(main, R.id.conference_view_pin_code_conf_value));
        assertEquals("Новая/закрытая", text(main, R.id.conferenceTitle));
    }

    /** Waits until step 2 shows this member count, e.g. the members fetched for an edit. */
    private static void waitForMembers(final MainActivity main, final String amount) {
        waitFor(new AppHost.Condition() {
            public boolean holds() {
                return amount.equals(text(main, R.id.members_amount));
            }
        });
    }

    /** The text shows; time passes meanwhile, so that croutons waiting in turn show too. */
    private static AppHost.Condition showing(final MainActivity main, final String text) {
        return new AppHost.Condition() {
            public boolean holds() {
                idle();
                return AppHost.screenText(main).contains(text);
            }
        };
    }

    @Test
    public void failedMemberAdditionIsShownAfterTheScreenCloses() {
        MainActivity main = openStep1();
        fillStepOne(main, "Без участников");
        openMembers(main, "9161112233", "9034445566");
        click(main, R.id.apply);
        // the server cannot store parties
        server.state().addProperty("parties", "сбой");
        click(main, R.id.create);
        waitFor(showing(main, "Участник не добавлен: "));
        assertTrue(shown(main) instanceof ConferenceInfoFragment);
    }

    @Test
    public void failedMemberChangesAreShownAfterEdit() {
        MainActivity main = signIn();
        android.widget.ListView list = ((android.support.v4.app.ListFragment) shown(main)).getListView();
        list.performItemClick(MainScreenTest.row(list, 2), 2, 0);
        idle();
        click(main, R.id.conference_view_edit);
        click(main, R.id.next);
        // Waiting for both loaded members ensures create has old parties to delete; with an empty
        // list no deletion would be attempted.
        waitForMembers(main, "2");
        server.state().addProperty("parties", "сбой");
        click(main, R.id.create);
        waitFor(showing(main, "Участник не удалён"));
        waitFor(showing(main, "Участник не добавлен: "));
        assertTrue(shown(main) instanceof ConferenceInfoFragment);
    }

    @Test
    public void createdConferenceWhoseDetailsFailedIsNotCreatedAgain() {
        MainActivity main = openStep1();
        fillStepOne(main, "Один раз");
        // a past entry without an id: the list leaves it out, a search by id fails on it
        JsonObject broken = new JsonObject();
        broken.addProperty("startTime", 0);
        broken.addProperty("duration", 0);
        server.state().getAsJsonArray("conferences").add(broken);
        click(main, R.id.create);
        waitFor(showing(main, "Ошибка сети"));
        assertTrue(shown(main) instanceof CreateStep2Fragment);

        // The injected entry is removed through the iterator and matched by reference, so only
        // that object goes and any equal-looking entry stays.
        java.util.Iterator<JsonElement> conferences = server.state().getAsJsonArray("conferences").iterator();
        while (conferences.hasNext()) {
            if (conferences.next() == broken) {
                conferences.remove();
            }
        }
        click(main, R.id.create);
        // The subject showing on screen marks the info view being reached after the retry.
        waitFor(showing(main, "Один раз"));
        assertTrue(shown(main) instanceof ConferenceInfoFragment);
        int created = 0;
        for (JsonElement c : server.state().getAsJsonArray("conferences")) {
            created += c.getAsJsonObject().get("subject").getAsString().equals("Один раз") ? 1 : 0;
        }
        assertEquals(1, created);
    }

    @Test
    public void stepTwoOpensFromEachFactory() {
        MainActivity main = signIn();
        Conference planned = App.getInstance().getConferences().get(1);
        // the second replaces the first, which stops
        for (CreateStep2Fragment step : new CreateStep2Fragment[]{CreateStep2Fragment.newInstance(planned),
                CreateStep2Fragment.newInstance(planned, 20)}) {
            main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_main, step).addToBackStack(null).commit();
            assertTrue(shown(main) instanceof CreateStep2Fragment);
        }
        // The member count still arrives for the second fragment, although the first was replaced
        // while its load could still be running.
        waitForMembers(main, "2");
    }

    @Test
    public void closedListNeedsTwoMembersAndCancelKeepsOldList() {
        MainActivity main = openStep1();
        fillStepOne(main, "Мало участников");
        openMembers(main, "9161112233");
        click(main, R.id.apply);
        assertEquals("1", text(main, R.id.members_amount));
        openMembersAgainAndCancel(main);
        assertEquals("1", text(main, R.id.members_amount));
        click(main, R.id.create);
        assertShows(main, "Мин. количество участников: 2");
    }

    private static void openMembersAgainAndCancel(MainActivity main) {
        // Unlike openMembers this does not click closed_toggle, which is already on; a second
        // click would turn the closed list off.
        click(main, R.id.members_group);
        click(main, R.id.add_member);
        click(main, R.id.cancel);
        assertTrue(shown(main) instanceof CreateStep2Fragment);
    }

    @Test
    public void editReplacesFieldsAndParticipants() {
        final MainActivity main = signIn();
        android.widget.ListView list = ((android.support.v4.app.ListFragment) shown(main)).getListView();
        list.performItemClick(MainScreenTest.row(list, 2), 2, 0);
        assertTrue(shown(main) instanceof ConferenceInfoFragment);
        click(main, R.id.conference_view_edit);
        assertTrue(shown(main) instanceof CreateStep1Fragment);
        assertEquals("Обсуждение бюджета", text(main, R.id.subject));
        type(main, R.id.subject, "Бюджет на год");
        click(main, R.id.next);
        // Step 2 is preloaded from the edited conference: closed list on, the leader PIN in the
        // second field, and the button labelled for an update.
        assertTrue(((android.widget.ToggleButton) main.findViewById(R.id.closed_toggle)).isChecked());
        assertEquals("4321", text(main, R.id.leader_pin_2));
        assertEquals(main.getString(R.string.button_update), text(main, R.id.create));
        waitForMembers(main, "2");
        click(main, R.id.create);
        waitFor(new AppHost.Condition() {
            public boolean holds() {
                // both old parties deleted and both added anew (new ids are higher)
                JsonArray parties = serverParties(34722);
                // The new subject confirms the conference update, and two parties with ids above
                // the old ones confirm the party replacement.
                return serverConference("Бюджет на год") != null && parties.size() == 2
                        && parties.get(0).getAsJsonObject().get("id").getAsLong() > 502
                        && parties.get(1).getAsJsonObject().get("id").getAsLong() > 502;
            }
        });
        assertTrue(shown(main) instanceof ConferenceInfoFragment);
        assertEquals("Бюджет на год", text(main, R.id.conferenceTitle));
        // Index 1 of the app's list is the edited conference, so its subject is changed in memory
        // as well as on screen.
        assertEquals("Бюджет на год", App.getInstance().getConferences().get(1).getSubject());
    }

    @Test
    public void phoneBookContactBecomesMember() {
        MainActivity main = openStep1();
        fillStepOne(main, "Из телефонной книги");
        final MemberListFragment members = openMembers(main);
        letAnswersArrive();
        click(main, R.id.add_member_from);
        // The click must start an ACTION_PICK for a result; while it is open the contacts table
        // has rows, so the contact can be found by its number.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Cursor phones = main.getContentResolver().query(CONTACTS_DATA, new String[]{"_id", "display_name"},
                "data1 = ?", new String[]{"89031112233"}, null);
        assertTrue(phones.moveToFirst());
        assertEquals("Кузнецова Анна", phones.getString(1));
        // The picked URI is the data row's _id appended to the data URI, the form the picker
        // result carries.
        Uri picked = Uri.withAppendedPath(CONTACTS_DATA, phones.getString(0));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        // The confirmation shows the contact's name above the number mask and the number as
        // picked.
        assertShows(main, "Кузнецова Анна\n[+7(___)-___-__-__] 89031112233");
        // the phone book written for the picker is gone again
        assertEquals(0, main.getContentResolver().query(CONTACTS_DATA, null, null, null, null).getCount());

        // a cancelled pick also removes the phone book written for it
        click(main, R.id.add_member_from);
        // A second pick fills the table again before the cancelled result is delivered.
        assertTrue(main.getContentResolver().query(CONTACTS_DATA, null, null, null, null).getCount() > 0);
        pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(0, main.getContentResolver().query(CONTACTS_DATA, null, null, null, null).getCount());

        // a contact whose number does not normalize
        ContentValues row = new ContentValues();
        // 112 is too short to normalize into a member number; the phone mimetype makes the row
        // read as a phone number.
        row.put("data1", "112");
        row.put("mimetype", "vnd.android.cursor.item/phone_v2");
        Uri bad = main.getContentResolver().insert(CONTACTS_DATA, row);
        click(main, R.id.add_member_from);
        pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(bad));
        assertShows(main, "Неверный номер");

        click(main, R.id.apply);
        // Only the first contact became a member; the cancelled and refused picks added none.
        assertEquals("1", text(main, R.id.members_amount));
    }
}
